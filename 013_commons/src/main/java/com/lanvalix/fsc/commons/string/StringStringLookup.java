/*
 * Pairs a code string with a description; equality, hashing, ordering and lookup all go by the
 * code alone, and the description plays no part in any of them.
 */
package com.lanvalix.fsc.commons.string;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

/**
 * Class that represents a pair of related strings.  One string is considered a code for another string.
 *
 */
@SuppressWarnings({ "deprecation", "unchecked" })
public class StringStringLookup implements Serializable, Comparable<StringStringLookup> {
    private static final long serialVersionUID = 1L;

    private String stringCode;
    private String stringDesc;

    public StringStringLookup(String newStringCode, String newStringDesc) {
        stringCode = newStringCode;
        stringDesc = newStringDesc;
    }

    public String getStringCode() {
        return stringCode;
    }
    public String getStringDesc() {
        return stringDesc;
    }

    // Both fields go through default serialization; these hooks add no steps of their own.
    private void readObject(ObjectInputStream ois)
    throws ClassNotFoundException, IOException {
        ois.defaultReadObject();
    }
    private void writeObject(ObjectOutputStream oos)
    throws IOException {
        oos.defaultWriteObject();
    }

    // Scans the raw collection in iteration order and stops at the first element whose code equals
    // what, returning it, or null when none matches or the collection is empty. Elements must be
    // StringStringLookup instances or the cast fails.
    public static StringStringLookup locateByCode(Collection col, String what) {
        StringStringLookup lookup = null;
        StringStringLookup item = null;
        for (Iterator iter = col.iterator(); iter.hasNext() && (lookup == null); /* noop */) {
            item = (StringStringLookup) iter.next();
            if (item.getStringCode().equals(what)) {
                lookup = item;
            }
        }
        return lookup;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        // The getClass comparison means a subclass instance never equals a base instance, and a
        // null code on this side yields false.
        if ((null!=obj) && this.getClass().equals(obj.getClass())) {
            StringStringLookup ssl = (StringStringLookup)obj;
            if (null != this.getStringCode()) {
                result = this.getStringCode().equals(ssl.getStringCode());
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return stringCode.hashCode();
    }

    @Override
    public int compareTo(StringStringLookup o) {
        int result = 0;
        if (null == o) {
            result = 1;
        }
        else {
            // Codes are ordered by the shared locale-aware collator, so case and accents sort by
            // language rules rather than by char values; a null argument sorts this instance after
            // it.
            result = ThreadSafeCollator.getInstance().compare(stringCode, o.stringCode);
        }
        return result;
    }
}
