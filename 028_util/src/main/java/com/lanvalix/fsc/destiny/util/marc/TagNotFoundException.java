package com.lanvalix.fsc.destiny.util.marc;

/** Thrown when a MARC record lacks a tag that the caller requires. */
public class TagNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public TagNotFoundException(String message) {
        super(message);
    }

    public TagNotFoundException(int tagNumber) {
        super("Tag " + tagNumber + " not found");
    }
}
