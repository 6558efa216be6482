package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * Limits for patron notes, applied by PatronNote.setNoteText.
 */
public final class PatronNoteSpecs {
    public static final int MAX_NOTE_TEXT_LENGTH = 1000; //we silently truncate whatever exceeds this.
}
