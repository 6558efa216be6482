package com.lanvalix.fsc.destiny.bcconnector.data;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.xml.bind.annotation.XmlElement;

/**
 * Codes fall into three ranges: negative for errors, 0 up to STATUS_UNDEFINED's 1073741822 for OK,
 * and above that for warnings. Codes are not unique: WARNING_UNDEFINED and
 * WARNING_INCOMPLETE_RESULTS both use Integer.MAX_VALUE, so a code cannot pick out a single
 * constant.
 */
public enum DataConnectorStatus {
	// Success messages
	SUCCESS(0, "success"),
	SUCCESS_ANY(1, "success.any"),
	SUCCESS_NO_RESULTS(2, "success.no_results"),

	// Upper bound of the OK range; warnings lie above it
	STATUS_UNDEFINED(1073741822, "status.ok"),

	// Warning messages
	WARNING(STATUS_UNDEFINED.code + 1, "warning"),
	/**
	 * WARNING is 1073741823 and WARNING_ANY is 1073741824, just past the OK range.
	 */
	WARNING_ANY(STATUS_UNDEFINED.code + 2, "warning.any"),

	WARNING_UNDEFINED(Integer.MAX_VALUE, "warning"),
	WARNING_INCOMPLETE_RESULTS(Integer.MAX_VALUE, "warning.incomplete_results"),

	// Error messages (negative numbers)
	ERROR(-1, "error"),
	ERROR_ANY(-2, "error.any"),
	ERROR_NOT_SUPPORTED(-3, "error.not_supported"),
	
	ERROR_CONTEXT_EMPTY(-100, "error.context_empty"),
	ERROR_CONTEXT_UNKNOWN(-101, "error.context_unknown"),
	ERROR_RANGE(-102, "error.range"),
	ERROR_TOKEN_INVALID(-103, "error.token_invalid"),

	ERROR_UNDEFINED(Integer.MIN_VALUE, "error");
	
	private final int		code;
	private final String	key;
	
	/**
	 * getBundle throws if the bundle cannot be found, and loading the whole enum then fails.
	 */
	private static ResourceBundle resourceStrings = ResourceBundle.getBundle("DataConnectorStatusMessages");
	
	DataConnectorStatus(int code, String key) {
		this.code = code;
		this.key = key;
	}
	
	@XmlElement(name="name")
	public String getName() {
		return this.name();
	}
	
	@XmlElement(name="code")
	public int getCode() {
		return this.code;
	}
	
	@XmlElement(name="key")
	public String getKey() {
		return this.key;
	}
	
	/**
	 * Return the message string associated with this message key
	 * @return the message string
	 */
	public String getStatusAsString() {
		// A missing key or a non-string value falls back to the key itself, so callers always get
		// a string.
		String text = "";
		try {
			text = resourceStrings.getString(this.key);
		} catch (MissingResourceException mre) {
			text = this.key;
		} catch (ClassCastException cce) {
			text = this.key;
		}
		return text;
	}
	
	/**
	 * @param args
	 * @return a formatted message string
	 */
	public String getStatusAsFormattedString(Object... args) {
		// args fill MessageFormat placeholders such as {0}; a single quote in the message text
		// acts as a quote character.
		return MessageFormat.format(this.getStatusAsString(), args);
	}
	
	/**
	 * @param status DataConnectorStatus
	 * @return a formated message string
	 */
	public static String getStatusAsFormattedString(DataConnectorStatus status, Object... args) {
		return MessageFormat.format(status.getStatusAsString(), args);
	}
	
	/**
	 * Method to ensure that all enums have a corresponding properties entry.
	 * @throws MissingResourceException
	 */
	public static void validateEnumsWithProperties() throws MissingResourceException {
		for (DataConnectorStatus s :  DataConnectorStatus.values()) {
			// Relies on the fallback above: an entry is reported missing when its lookup equals
			// its key, so a properties value identical to its key also fails.
			if (s.getStatusAsString().equals(s.key)) {
				throw new MissingResourceException((new StringBuilder()).append("\nMessage string for code '")
								.append(s.key)
								.append("' is missing").toString(),
								DataConnectorStatus.class.getName(), s.key);
			}
		}
	}

	/**
	 * @param newStatus
	 * @return the status that takes priority
	 */
	public DataConnectorStatus getPriorityStatus(DataConnectorStatus newStatus) {
		if (newStatus == null) {
			return this;
		}

		int currentStatusInt = this.getCode();
		int newStatusInt = newStatus.getCode();

		// Any new error wins, even over an earlier error. A new status at or above
		// STATUS_UNDEFINED's code replaces any non-error current one. A lower non-negative one
		// replaces the current only when that is below that code.
		if (newStatusInt < 0) {  // Error, always allowed.
			return newStatus;
		}
		else if (newStatusInt >= DataConnectorStatus.STATUS_UNDEFINED.getCode()) { // new status is a warning
			if (currentStatusInt >= 0) { // Current is not an error, so allow this.
				return newStatus;
			}
		}
		else if (currentStatusInt >= 0 && currentStatusInt < DataConnectorStatus.STATUS_UNDEFINED.getCode()) {
			return newStatus;
		}

		return this;
	}

	/**
	 * @return true if this DataConnectorStatus is an error status
	 */
	public static boolean isError(DataConnectorStatus status) {
		if (status == null) {
			return false;
		}
		if (status.code < 0) {
			return true;
		}
		return false;
	}

	/**
	 * @return true if this DataConnectorStatus is a warning status
	 */
	public static boolean isWarning(DataConnectorStatus status) {
		if (status == null) {
			return false;
		}
		if (status.code > DataConnectorStatus.STATUS_UNDEFINED.getCode() && status.code <= DataConnectorStatus.WARNING_UNDEFINED.getCode()) {
			return true;
		}
		return false;
	}

	/**
	 * @return true if this DataConnectorStatus is an ok status
	 */
	public static boolean isOK(DataConnectorStatus status) {
		if (status == null) {
			return false;
		}
		// STATUS_UNDEFINED itself counts as OK here, while isWarning starts one above it.
		if (status.code >= 0 && status.code <= DataConnectorStatus.STATUS_UNDEFINED.getCode()) {
			return true;
		}
		return false;
	}

	/**
	 * @param childStatus
	 * @return
	 *   OK + error returns error.
	 *   warning + error returns error.
	 *   OK + warning returns warning.
	 */
	public DataConnectorStatus getWorseStatus(DataConnectorStatus childStatus) {
		// A null child keeps this status. When this is OK the child is returned even if it is also
		// OK; an error here is never replaced.
		DataConnectorStatus result = this;
		if (childStatus != null) {
			if (isOK(this))	{
				result = childStatus;
			} 
			else if (isWarning(this) && isError(childStatus)) {
				result = childStatus;
			}
		}

		return result;
	}
}
