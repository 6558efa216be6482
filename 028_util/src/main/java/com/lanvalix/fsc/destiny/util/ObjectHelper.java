package com.lanvalix.fsc.destiny.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * Null-safe helpers for plain objects.
 */
public final class ObjectHelper {

    private ObjectHelper() {
    }

    /** @return true when both are null or equal. */
    public static boolean equals(Object a, Object b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    /** @return the object's hash code, 0 for null; lists hash by their elements. */
    public static int getHashCode(Object o) {
        return o == null ? 0 : o.hashCode();
    }

    /** @return the value as a Long: Numbers are converted, text is parsed, anything else is null. */
    public static Long makeLongFromObject(Object o) {
        if (o instanceof Long) {
            return (Long) o;
        }
        if (o instanceof Number) {
            return Long.valueOf(((Number) o).longValue());
        }
        if (o != null) {
            try {
                return Long.valueOf(o.toString().trim());
            } catch (NumberFormatException ex) {
                return null;
            }
        }
        return null;
    }

    /** @return the text of the value, null for null. */
    public static String makeStringFromObject(Object o) {
        return o == null ? null : o.toString();
    }

    /** Appends " name=value" when the value is neither null nor empty text. */
    public static void appendToStringIfNotEmpty(StringBuilder buffer, String name, Object value) {
        if (value != null && value.toString().length() > 0) {
            buffer.append(' ').append(name).append('=').append(value);
        }
    }

    /** @return true when the value is one of the array's. */
    public static boolean isIntInArray(int value, int[] values) {
        if (values != null) {
            for (int v : values) {
                if (v == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /** @return true when the value is one of the array's. */
    public static boolean isLongInArray(long value, long[] values) {
        if (values != null) {
            for (long v : values) {
                if (v == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /** @return true when an element of the array equals the object. */
    public static boolean isObjectInArray(Object[] values, Object o) {
        if (values != null) {
            for (Object v : values) {
                if (equals(v, o)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** @return an iterator over the collection, an empty one for null. */
    public static Iterator getIterator(Collection col) {
        return col == null ? Collections.emptyIterator() : col.iterator();
    }
}
