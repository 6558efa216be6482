/*
 * Holds the maximum lengths allowed for a textbook subject's name and name sort key.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public class TextbookSubjectSpecs
{
    public static final int MAX_LENGTH_NAME = 50;
    public static final int MAX_LENGTH_NAMESORTKEY = 255;
}
