package com.lanvalix.fsc.destiny.datatransfer.data;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.xml.bind.annotation.XmlElement;

/**
 * Enumeration for status types used in the DataTransferResult object returned after
 * a data transfer or sync request completed processing.
 */
public enum DataTransferStatus {

    // when adding new values to this enum, be sure to add string entries
    // to the properties file used for displaying formatted messages
    SUCCESS(0, "success"),
    SUCCESS_ANY(1, "success.any"),
    /**
     * The code sets the class of a status. A negative code is an error, 0 up to STATUS_UNDEFINED
     * is OK, and anything above that up to Integer.MAX_VALUE is a warning. 0x8000_0000 is
     * Integer.MIN_VALUE as an int, so ERROR_UNDEFINED counts as an error.
     */
    STATUS_UNDEFINED(0x3fff_fffe, "status.ok"),
    WARNING(0x3fff_ffff, "warning"),
    WARNING_ANY(0x4000_0000, "warning.any"),
    WARNING_UNDEFINED(0x7fff_ffff, "warning"),
    ERROR(-1, "error"),
    ERROR_ANY(-2, "error.any"),
    ERROR_UNDEFINED(0x8000_0000, "error");

    /** Cache of property strings for status code values */
    private static ResourceBundle resourceStrings = ResourceBundle.getBundle("DataTransferStatusMessages");

    private final int code;
    private final String key;

    private DataTransferStatus(int code, String key) {
        this.code = code;
        this.key = key;
    }

    @XmlElement(name = "name")
    public String getName() {
        return name();
    }

    @XmlElement(name = "code")
    public int getCode() {
        return code;
    }

    @XmlElement(name = "key")
    public String getKey() {
        return key;
    }

    /**
     * Looks up the key in the DataTransferStatusMessages bundle and falls back to the key itself
     * when no message exists, so callers always get some text.
     */
    public String getStatusAsString() {

        String text = "";

        try {
            text = resourceStrings.getString(key);
        }
        catch (MissingResourceException mre) {
            text = key;
        }
        catch (ClassCastException cce) {
            text = key;
        }
        return text;
    }

    /**
     * The message is a MessageFormat pattern. {0} and up take the arguments, and a literal single
     * quote must be written twice.
     */
    public String getStatusAsFormattedString(Object... objects) {
        return MessageFormat.format(getStatusAsString(),objects);
    }

    public static String getStatusAsFormattedString(DataTransferStatus status, Object... objects) {
        return MessageFormat.format(status.getStatusAsString(),objects);
    }

    /**
     * Run validation task that goes through all enumerated values, checking for
     * consistency on the string format code set and the value code. An error will only
     * be thrown if a code is missing its string format representation (property setting).
     */
    public static void validateEnumsWithProperties() throws MissingResourceException {

        for (DataTransferStatus s : DataTransferStatus.values()) {

            // A message equal to its own key is taken as missing, since that is what
            // getStatusAsString returns when a lookup fails.
            if (s.getStatusAsString().equals(s.key)) {
                // message was not found; throw an exception to let dev know that they need to set it
                throw new MissingResourceException("\nMessage string for code '" + s.key + "' is missing",
                                                   DataTransferStatus.class.getName(), s.key);
            }
        }
    }

    /**
     * Returns the status that should be retained for the purpose of assigning to the status of a high
     * level object. The rules of priority are:
     *
     * 1. If the new status is null, the current status is returned.
     * 2. If the new status is an error, the new status is returned.
     * 3. If the new status is a warning, it is returned unless the current status is an error.
     * 4. If the new status is OK, it is returned only if the current status is OK.
     * 5. Otherwise the current status is returned.
     *
     * @param newStatus - the new status to test against
     * @return DataTransferStatus
     */
    public DataTransferStatus getPriorityStatus(DataTransferStatus newStatus) {

        // A null argument leaves this status unchanged. For example,
        // ERROR.getPriorityStatus(WARNING) stays ERROR, while SUCCESS.getPriorityStatus(WARNING)
        // gives WARNING.
        if (newStatus != null) {

            int currentStatusInt = getCode();
            int newStatusInt = newStatus.getCode();

            if (newStatusInt < 0) {
                return newStatus;
            }
            else if (newStatusInt >= DataTransferStatus.STATUS_UNDEFINED.getCode()) {
                // new status is a warning, if current status is an error...return this (no change)...else return new status
                if (currentStatusInt >= 0) {
                    return newStatus;
                }
            }
            else {
                // new status is OK, can only be applied to current status if current status is OK
                if (currentStatusInt >= 0 && currentStatusInt < DataTransferStatus.STATUS_UNDEFINED.getCode()) {
                    return newStatus;
                }
            }
        }

        return this;
    }

    public static boolean isError(DataTransferStatus status) {

        if (status == null) {
            return false;
        }
        return (status.code < 0);
    }

    public static boolean isWarning(DataTransferStatus status) {

        if (status == null) {
            return false;
        }
        return (status.code > STATUS_UNDEFINED.getCode() && status.code <= WARNING_UNDEFINED.getCode());
    }

    public static boolean isOK(DataTransferStatus status) {

        if (status == null) {
            return false;
        }
        return (status.code >= 0 && status.code <= STATUS_UNDEFINED.getCode());
    }

    /**
     * Returns the worse state of the child status given what the current status is.
     * If current state == OK and child status == error, then
     * return child status (error)
     *
     * If current state == Warning and child status == error, then
     * return child status (error)
     *
     * if current state == Error and child status == OK, then
     * return current status (error)
     *
     * @param childStatus - child status to compare
     */
    public DataTransferStatus getWorseStatus(DataTransferStatus childStatus) {

        // Unlike getPriorityStatus, an OK status always takes the child's status, even another OK
        // one. For example, WARNING.getWorseStatus(SUCCESS) stays WARNING, and
        // SUCCESS.getWorseStatus(ERROR) gives ERROR.
        DataTransferStatus result = this;

        if (childStatus != null) { // cannot compare against null

            if (isOK(this)) { // current status is ok...get the child status, no matter what it is
                result = childStatus;
            }
            else if (isWarning(this) && isError(childStatus)) { // If current state == Warning and child status == error, return child status
                result = childStatus;
            }
        }

        return result;
    }
}
