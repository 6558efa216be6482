package com.lanvalix.fsc.destiny.util.lookup;

import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;

import java.io.Serializable;
import java.text.Collator;
import java.util.Collection;

/**
 * An id with its description, as a pick list shows it.
 */
public class LongStringLookup implements Serializable, Comparable<LongStringLookup> {

    private static final long serialVersionUID = 1L;

    private final Long longID;
    private final String stringDesc;

    public LongStringLookup(Long longID, String stringDesc) {
        this.longID = longID;
        this.stringDesc = stringDesc;
    }

    public Long getLongID() {
        return longID;
    }

    public String getStringDesc() {
        return stringDesc;
    }

    @Override
    public String toString() {
        return longID + "=" + stringDesc;
    }

    /** @return the lookup of the collection with the id, null when none has it. */
    public static LongStringLookup locateByCode(Collection lookups, Long id) {
        for (Object o : lookups) {
            LongStringLookup lookup = (LongStringLookup) o;
            if (ObjectHelper.equals(lookup.getLongID(), id)) {
                return lookup;
            }
        }
        return null;
    }

    /** Orders by description, as the collation locale sorts words. */
    public int compareTo(LongStringLookup other) {
        return Collator.getInstance(LocaleHelper.getCollationLocale()).compare(String.valueOf(stringDesc),
                                                                              String.valueOf(other.stringDesc));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LongStringLookup)) {
            return false;
        }
        LongStringLookup other = (LongStringLookup) o;
        return ObjectHelper.equals(longID, other.longID) && ObjectHelper.equals(stringDesc, other.stringDesc);
    }

    @Override
    public int hashCode() {
        return ObjectHelper.getHashCode(longID) * 31 + ObjectHelper.getHashCode(stringDesc);
    }
}
