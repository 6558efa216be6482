package com.lanvalix.fsc.destiny.util.lookup;

import java.io.Serializable;

/**
 * An id with its description, as a pick list shows it.
 */
public class LongStringLookup implements Serializable {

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
}
