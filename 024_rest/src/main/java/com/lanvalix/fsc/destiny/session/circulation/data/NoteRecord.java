package com.lanvalix.fsc.destiny.session.circulation.data;

import java.io.Serializable;

/**
 * A note shown at the circulation desk (a patron's or a copy's): its ID, its text and whether it
 * is urgent.
 */
public class NoteRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long noteID;
    private final String text;
    private final boolean urgencyFlag;

    public NoteRecord(Long noteID, String text, boolean urgencyFlag) {
        this.noteID = noteID;
        this.text = text;
        this.urgencyFlag = urgencyFlag;
    }

    public Long getNoteID() {
        return noteID;
    }

    public String getText() {
        return text;
    }

    public boolean isUrgencyFlag() {
        return urgencyFlag;
    }
}
