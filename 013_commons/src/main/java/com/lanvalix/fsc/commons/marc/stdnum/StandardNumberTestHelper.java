package com.lanvalix.fsc.commons.marc.stdnum;

/**
 * Standard number forms that tests compare screens and records with.
 */
public class StandardNumberTestHelper
{
    protected StandardNumberTestHelper() {
        super();
    }

    public static String getDisplayableISBN(String isbn) {
        return new ISBN(isbn).getDisplayable();
    }
}
