/*
 * Holds the shared 50-character limit for textbook class names.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public class TextbookClassesSpecs {

	public static final int CLASS_NAME_MAX_LENGTH = 50;
}
