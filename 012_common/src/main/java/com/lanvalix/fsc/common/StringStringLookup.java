package com.lanvalix.fsc.common;

/**
 * A code and its description, under the name the server code uses.
 */
public class StringStringLookup extends com.lanvalix.fsc.commons.string.StringStringLookup
{
    private static final long serialVersionUID = 1L;

    public StringStringLookup(String newStringCode, String newStringDesc) {
        super(newStringCode, newStringDesc);
    }
}
