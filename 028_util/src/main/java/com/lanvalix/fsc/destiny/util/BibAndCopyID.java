package com.lanvalix.fsc.destiny.util;

/**
 * The IDs of a title and of its copy, as a test helper that adds both returns them.
 */
public class BibAndCopyID {
    public Long bibID;
    public Long copyID;
}
