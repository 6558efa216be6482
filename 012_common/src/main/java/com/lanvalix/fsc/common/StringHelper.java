package com.lanvalix.fsc.common;

/**
 * The string helpers under the name the server code uses; all members are those of
 * com.lanvalix.fsc.commons.string.StringHelper.
 */
public class StringHelper extends com.lanvalix.fsc.commons.string.StringHelper
{
    protected StringHelper() {
        super();
    }
}
