package com.lanvalix.fsc.common;

/**
 * Base64 utility class.
 *
 * @see com.lanvalix.fsc.commons.util.Base64
 */
public class Base64 extends com.lanvalix.fsc.commons.util.Base64 
{
}
