/*
 * Holds public string constants used as field keys, such as provider ID, title, ISBN or subject;
 * the class declares nothing else.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public class DigitalContentSpecs {

	public static final String FIELD_PROVIDER_ID = "providerid";
	public static final String FIELD_TITLE = "title";
	public static final String FIELD_URL = "url";
	public static final String FIELD_AUTHOR = "author";
	public static final String FIELD_PUB_INFO = "publicationinfo";
	/**
	 * Unlike the other keys this one is mixed case, and its text, like bibtype and extent below,
	 * differs from the constant name, so use the constants rather than deriving keys from names.
	 */
	public static final String FIELD_PUB_YEAR = "pubDate";
	public static final String FIELD_GRADE_LEVEL_START = "gradelevelstart";
	public static final String FIELD_GRADE_LEVEL_END = "gradelevelend";
	public static final String FIELD_GENERAL_FORMAT = "bibtype";
	public static final String FIELD_SPECIFIC_FORMAT = "specificformat";
	public static final String FIELD_SUMMARY = "summary";
	public static final String FIELD_PHYSICAL_DESCRIPTION = "extent";
	public static final String FIELD_ISBN = "isbn";
	public static final String FIELD_SUBJECT = "subject";
	public static final String FIELD_SERIES = "series";

}
