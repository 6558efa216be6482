package com.lanvalix.fsc.commons.marc.stdnum;

import java.io.Serializable;

/**
 * A standard number of a MARC record (ISBN, ISSN, LCCN) as entered, with its normalized forms.
 * Two numbers are equal when they are of the same kind and their sortable forms match.
 */
public abstract class StandardNumber implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** getErrNo: the number is valid. */
    public static final int ERR_NONE = 0;
    /** getErrNo: no number was given. */
    public static final int ERR_EMPTY = 1;
    /** getErrNo: the number has the wrong length or characters. */
    public static final int ERR_FORMAT = 2;
    /** getErrNo: the check digit does not match. */
    public static final int ERR_CHECK_DIGIT = 3;

    private final String raw;
    private final String sortable;
    private final int errNo;

    protected StandardNumber(String raw) {
        this.raw = raw;
        this.sortable = normalize(raw == null ? "" : raw.trim());
        this.errNo = this.sortable.length() == 0 ? ERR_EMPTY : validate(this.sortable);
    }

    /** The number alone, without separators or qualifiers. */
    protected abstract String normalize(String trimmed);

    /** ERR_NONE, ERR_FORMAT or ERR_CHECK_DIGIT for a normalized, non-empty number. */
    protected abstract int validate(String normalized);

    /** The MARC tag that holds this kind of number. */
    public abstract int getTagNumber();

    public String getRaw() {
        return raw;
    }

    public int getErrNo() {
        return errNo;
    }

    public boolean isValid() {
        return errNo == ERR_NONE;
    }

    /** The normalized number, valid or not. */
    public String getSortable() {
        return sortable;
    }

    /** The form numbers are searched and matched by, or null if the number is not valid. */
    public String getSortableExtended() {
        return isValid() ? sortable : null;
    }

    /** The number as shown to users. */
    public String getDisplayable() {
        return sortable;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass().equals(getClass()) && sortable.equals(((StandardNumber) obj).sortable);
    }

    @Override
    public int hashCode() {
        return sortable.hashCode();
    }

    @Override
    public String toString() {
        return getDisplayable();
    }

    /** The characters of text up to its first qualifier ("(", ":" or ";"), less spaces and hyphens, upper case. */
    static String numberPart(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '(' || c == ':' || c == ';') {
                break;
            }
            if (c != '-' && c != ' ') {
                sb.append(Character.toUpperCase(c));
            }
        }
        return sb.toString();
    }
}
