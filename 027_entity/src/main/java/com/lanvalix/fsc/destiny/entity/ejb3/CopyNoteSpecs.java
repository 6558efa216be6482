/*
 * Holds the copy note text length limit, 1000, as a shared constant.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public class CopyNoteSpecs {
	public static final int MAX_NOTE_TEXT_LENGTH = 1000;
}
