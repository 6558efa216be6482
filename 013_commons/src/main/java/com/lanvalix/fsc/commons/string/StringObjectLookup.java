/*
 * Holds a String key paired with a value of any type, with equality and hashing defined over both
 * fields so instances can serve as set members or map keys.
 */
package com.lanvalix.fsc.commons.string;

import java.io.Serializable;

/**
 * Convenience class to represent a key/value pair in which the value is not required to be a String.
 *
 */
public class StringObjectLookup implements Serializable {
    private static final long serialVersionUID = 1L;


    protected String key;
    protected Object value;

    public StringObjectLookup(String newKey, Object newValue) {
        key = newKey;
        value = newValue;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }


    /**
     * Null-aware comparison: two nulls match, and a null never matches a non-null.
     */
    private static boolean equals(final Object lhs, final Object rhs) {
        if (null != lhs) return lhs.equals(rhs);
        return null == rhs;
    }

    @Override
    public String toString() {
        return "StringObjectLookup[key="+key+",value="+value+"]";
    }

    @Override
    public boolean equals(Object obj) {
        boolean retVal = false;
        // instanceof also accepts subclasses, so a StringURLValue with the same key and value
        // equals a plain lookup.
        if (null != obj && obj instanceof StringObjectLookup) {
            StringObjectLookup rhs = (StringObjectLookup)obj;
            retVal = equals(this.key, rhs.key) && equals(this.value, rhs.value);
        }
        return retVal;
    }

    @Override
    public int hashCode() {
        int hashCode = 0;
        if (null != key) hashCode = key.hashCode();
        // Null fields add nothing, so key "a" with a null value hashes to 97, which agrees with
        // equals treating nulls as equal.
        if (null != value) hashCode += value.hashCode();
        return hashCode;
    }
    
}
