/*
 * Fixes maximum lengths, 240 each, for an inactive site's name and sort key.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public class InactiveSiteSpecs {

    public static final int MAX_LENGTH_SITENAME = 240;

    public static final int MAX_LENGTH_SITENAMESORTKEY = 240;
}
