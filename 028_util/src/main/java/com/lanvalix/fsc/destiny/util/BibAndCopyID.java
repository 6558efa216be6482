package com.lanvalix.fsc.destiny.util;

/**
 * The IDs of a title and one of its copies.
 */
public class BibAndCopyID {

    public Long bibID;
    public Long copyID;

    public Long getBibID() {
        return bibID;
    }

    public Long getCopyID() {
        return copyID;
    }
}
