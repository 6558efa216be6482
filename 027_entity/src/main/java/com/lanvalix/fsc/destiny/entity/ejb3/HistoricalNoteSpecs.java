/*
 * Holds a fixed upper bound of 120 for historical note text length.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public class HistoricalNoteSpecs { 
	public static final int MAX_NOTE_TEXT_LENGTH = 120;

}
