/*
 * Abstract serializable value object for a patron note, with accessors for its ID, patron ID, site
 * ID, update timestamp, urgency flag and text, plus initialize and merge methods that pair it with
 * a PatronNote.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class PatronNoteVO implements EntityVO, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Delegates to getPatronNoteID, so the primary key is whatever note ID the subclass holds.
     */
    public Serializable getPK() {
        return getPatronNoteID();
    }

    public abstract void initialize(PatronNote note);
    public abstract void merge(PatronNote note);

    public abstract Long getPatronNoteID();
    public abstract void setPatronNoteID(Long pk);

    public abstract Long getPatronID();
    public abstract void setPatronID(Long patronID);

    public abstract Timestamp getUpdated();
    public abstract void setUpdated(Timestamp updated);

    public abstract boolean isUrgent();
    public abstract void setUrgent(boolean urgent);

    public abstract String getNoteText();
    public abstract void setNoteText(String noteText);

    public abstract Long getSiteID();
    public abstract void setSiteID(Long siteID);
}
