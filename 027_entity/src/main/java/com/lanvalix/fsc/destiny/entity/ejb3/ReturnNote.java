/*
 * Stores timestamped notes attached to a return as rows of the ReturnNote table. Each note holds
 * its text, the writing user's name and a site ID. create fills a new instance, stamps it with the
 * current time and saves it through EJBHelper, wrapping any BaseException in a CreateException.
 * findByReturnID lists a return's notes by descending noteID. Conversion to and from ReturnNoteVO
 * goes through the VO's initialize and merge methods, and remove deletes the row through
 * EJBHelper.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;

/**
 * Main Hibernate Entity Bean class for the ReturnNote table.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name="HibernateSequenceCache",
        strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
        parameters={@Parameter(name="seqName", value="sReturnNoteID")})
@NamedQueries(
        @NamedQuery(name = "ReturnNote.findByReturnID", query = "FROM ReturnNote WHERE returnID = :returnID ORDER BY noteID DESC")
)
@Proxy(lazy=true)
public class ReturnNote extends ConsortiumEntity{

    // Drawn from the sReturnNoteID sequence through the cached generator, so create leaves it
    // unset.
    @Id
    @GeneratedValue(generator="HibernateSequenceCache")
    private Long noteID;
    private Long returnID;
    private Timestamp created;
    private Long siteID;
    private String noteText;
    private String userName;


    public ReturnNote() {
    }

    /**
     * @param returnID Long
     * @param text String
     * @param userName String
     * @param siteID Long
     * @return the created ReturnNote
     * @throws CreateException
     */
    public static ReturnNote create(Long returnID, String text,
                                    String userName, Long siteID)
            throws CreateException {
        // The setters run before saving, so the text and user name pass through their 500- and
        // 50-character limits before the insert. Created is taken from TimestampHelper.getNow and
        // is not supplied by the caller.
        ReturnNote note = new ReturnNote();
        note.setCreated(TimestampHelper.getNow());
        note.setReturnID(returnID);
        note.setNoteText(text);
        note.setSiteID(siteID);
        note.setUserName(userName);
        try {
            return EJBHelper.create(note);
        }
        catch (BaseException ex) {
            // The message carries the note ID as it stood at failure and the whole stack trace
            // rendered as a string, because only a message is passed to CreateException and not
            // the cause.
            throw new CreateException("Unable to create ReturnNote with PK: " +
                                      note.getNoteID() + " -- " +
                                      StringHelper.stackTraceToString(ex));
        }
    }

    public static Collection<ReturnNote> findByReturnID(Long returnID) {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("returnID", returnID);

        // Results are sorted by noteID descending, not by the created timestamp, so the highest
        // IDs come first.
        return EJBHelper.findAll("ReturnNote.findByReturnID", vals);
    }

        /**
     * @return ReturnNoteVO
     */
    public ReturnNoteVO getReturnNoteValue() {
        // Obtains a VO from ReturnNoteVO.getInstance and lets its initialize method fill it from
        // this entity.
        ReturnNoteVO vo = ReturnNoteVO.getInstance();
        vo.initialize(this);
        return vo;
    }

    /**
     * @param returnNoteVO ReturnNoteVO
     */
    public void setReturnNoteValue(ReturnNoteVO returnNoteVO) {
        // Hands this entity to the VO's merge method, so ReturnNoteVO decides which fields change.
        returnNoteVO.merge(this);
    }

    //remove
    public void remove() throws RemoveException {
        EJBHelper.delete(this);
    }

    /**
     * 
     * @return Timestamp
     */
    public Timestamp getCreated() {
        return created;
    }

    /**
     * 
     * @param created Timestamp
     */
    public void setCreated(Timestamp created) {
        this.created = created;
    }

    /**
     * 
     * @return Long
     */
    public Long getSiteID() {
        return siteID;
    }

    /**
     * 
     * @param siteID Long
     */
    public void setSiteID(Long siteID) {
        this.siteID = siteID;
    }

    /**
     * 
     * @return String
     */
    public String getNoteText() {
        return noteText;
    }

    /**
     * 
     * @param noteText String
     */
    public void setNoteText(String noteText) {
        this.noteText = StringHelper.truncate(noteText, 500, false);
    }

    /**
     * 
     * @return String
     */
    public String getUserName() {
        return userName;
    }

    /**
     * 
     * @param userName String
     */
    public void setUserName(String userName) {
        this.userName = StringHelper.truncate(userName, 50, false);
    }

    public Long getReturnID() {
        return returnID;
    }

    public void setReturnID(Long returnID) {
        this.returnID = returnID;
    }

    public Serializable getPK() {
        return getNoteID();
    }

    // Returns the same value as getPK, but typed as Long for callers that need the numeric ID.
    public Long getPrimaryKey() {
        return getNoteID();
    }

    public Long getNoteID() {
        return noteID;
    }

    public void setNoteID(Long noteID) {
        this.noteID = noteID;
    }

}
