/*
 * Maps a dated text note attached to a transfer, with the site and user that wrote it, as a
 * Hibernate entity whose ID comes from the HibernateSequenceCache generator given the sequence
 * name sTransferNoteID. create stamps the current time, fills the fields through the setters so
 * the length limits apply, and persists through EJBHelper. findByTransferID reads a transfer's
 * notes back through the named query declared on the class. The value-object methods copy fields
 * out and in, and remove deletes through EJBHelper.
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
 * dynamicUpdate makes Hibernate write only the changed columns in an UPDATE, and the lazy proxy
 * lets references load the row on first access.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = {@Parameter(name = "seqName", value = "sTransferNoteID"),})
@NamedQueries(
{
    // Sorted by noteID descending, so the highest ID comes first.
    @NamedQuery(name = "TransferNote.findByTransferID", query = "FROM TransferNote WHERE transferID = :transferID ORDER BY noteID DESC"),
})
@Proxy(lazy = true)
public class TransferNote extends ConsortiumEntity
{

    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    private Long noteID;
    
    private Long transferID;
    
    private Timestamp created;
    
    private Long siteID;
    
    private String noteText;
    
    private String userName;

    /** Construct a TransferNote. */
    public TransferNote ()
    {
    }

    /** Create method */
    public static TransferNote create
        ( Long transferID
        , String text
        , String userName
        , Long siteID
        ) throws CreateException
    {
        TransferNote note = new TransferNote();
        // The creation time is always the current time; callers cannot supply it.
        note.setCreated(TimestampHelper.getNow());
        note.setTransferID(transferID);
        // Going through the setter means text longer than 500 characters is cut by
        // StringHelper.truncate before saving.
        note.setNoteText(text);
        note.setSiteID(siteID);
        note.setUserName(userName);
        try
        {
            // Returns what EJBHelper.create hands back rather than the local instance.
            return EJBHelper.create(note);
        }
        catch (BaseException ex)
        {
            // The BaseException is flattened into the message text, with the note ID and the full
            // stack trace, because CreateException is built here from a message only.
            throw new CreateException("Unable to create TransferNote with PK: " + note.getNoteID()
                    + " -- " + StringHelper.stackTraceToString(ex));
        }
    }

    /** Finder Method */
    public static Collection<TransferNote> findByTransferID (Long transferID)
    {
        // Sized for the single parameter; the key must match :transferID in the named query.
        HashMap<String,Object> vals = new HashMap<String, Object>(1);
        vals.put("transferID", transferID);
        return EJBHelper.findAll("TransferNote.findByTransferID", vals);
    }

    /** Get a Value Object representing this Entity's fields */
    public TransferNoteVO getTransferNoteValue ()
    {
    	TransferNoteVO vo = TransferNoteVO.getInstance();
        vo.initialize(this);
        return vo;
    }

    /** Set entity fields from the Value Object */
    public void setTransferNoteValue (TransferNoteVO inVal)
    {
        inVal.merge(this);
    }

    /** Remove method */
    public void remove () throws RemoveException {
        EJBHelper.delete(this);
    }

    public Timestamp getCreated()
    {
        return created;
    }

    public void setCreated(Timestamp created)
    {
        this.created = created;
    }

    public Long getSiteID()
    {
        return siteID;
    }

    public void setSiteID(Long siteID)
    {
        this.siteID = siteID;
    }

    public String getNoteText()
    {
        return noteText;
    }

    public void setNoteText(String noteText)
    {
        // Keeps the stored text within 500 characters, for create and for any later update.
        this.noteText = StringHelper.truncate(noteText, 500, false);
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        // Keeps the stored user name within 50 characters.
        this.userName = StringHelper.truncate(userName, 50, false);
    }


    public Long getTransferID()
    {
        return transferID;
    }

    public void setTransferID(Long transferID)
    {
        this.transferID = transferID;
    }

    // Both getPK and getPrimaryKey return noteID; getPK gives it as Serializable.
    public Serializable getPK()
    {
        return getNoteID();
    }

    public Long getPrimaryKey()
    {
        return getNoteID();
    }

    /**
     * @return the noteID
     */
    public Long getNoteID()
    {
        return noteID;
    }

    /**
     * @param noteID the noteID to set
     */
    public void setNoteID(Long noteID)
    {
        this.noteID = noteID;
    }

}
