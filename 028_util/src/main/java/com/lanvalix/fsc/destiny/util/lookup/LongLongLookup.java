package com.lanvalix.fsc.destiny.util.lookup;

import java.io.Serializable;

/**
 * An id with a number that belongs to it (such as a count).
 */
public class LongLongLookup implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long longID;
    private final Long longVal;

    public LongLongLookup(Long longID, Long longVal) {
        this.longID = longID;
        this.longVal = longVal;
    }

    public Long getLongID() {
        return longID;
    }

    public Long getLongVal() {
        return longVal;
    }

    @Override
    public String toString() {
        return longID + "=" + longVal;
    }
}
