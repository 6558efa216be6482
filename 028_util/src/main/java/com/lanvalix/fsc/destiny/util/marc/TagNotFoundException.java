package com.lanvalix.fsc.destiny.util.marc;

/** Thrown when a MARC record lacks a tag that the caller requires. */
public class TagNotFoundException extends com.lanvalix.fsc.destiny.util.BaseException {

    private static final long serialVersionUID = 1L;

    public TagNotFoundException(String message) {
        super(message);
    }

    public TagNotFoundException(int tagNumber) {
        super("Tag " + tagNumber + " not found");
    }
}
