/*
 * Holds the maximum lengths for Lexile code and Lexile data values.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public final class LexileDataSpecs
	{
	public static final int LEXILE_CODE_MAX_LENGTH = 10;
	public static final int LEXILE_DATA_MAX_LENGTH = 15;
	}
