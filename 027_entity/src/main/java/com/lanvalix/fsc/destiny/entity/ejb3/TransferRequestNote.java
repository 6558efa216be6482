/*
 * Persists threaded notes on a transfer request, each tied to a site and user, with parentNoteID
 * linking a reply to the note it answers. Two create methods build a note, from arguments or from
 * a TransferRequestNoteVO, default the date to now and persist through EJBHelper. One finder uses
 * a named query; two build native SQL by concatenation to pick top-level notes or a site's notes
 * plus unanswered notes from site 0, newest first. Value objects copy fields out and in, and getPK
 * reaches the generated ID through getPrimaryKey.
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
import javax.ejb.FinderException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@NamedQueries(
{
    // Returns every note of the request with no ORDER BY, so the row order is left to the
    // database.
    @NamedQuery(name = "TransferRequestNote.findByTransferRequestID", query = "FROM TransferRequestNote WHERE transferRequestID = :transferRequestID")
})
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = {@Parameter(name = "seqName", value = "sTransferRequestNoteID"),})
@Table(name = "TransferRequestNote")
public class TransferRequestNote extends ConsortiumEntity {

    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    // Filled by the HibernateSequenceCache generator using the sequence sTransferRequestNoteID
    // when the note is persisted.
    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    private Long transferRequestNoteID;
    
    private Long transferRequestID;
    
    private Long siteID;
    
    private String note;
    
    private Long userID;
    
    private Timestamp dateAdded;

    // Null for a top-level note; findNotesForDistrictOrRequestingSite selects on IS NULL, and the
    // district branch of findByTransferRequestIDAndSiteID treats a note as answered when another
    // row's parentNoteID points at it.
    private Long parentNoteID;

    /** Construct a TransferRequestNote. */
    public TransferRequestNote () {
    }

    /** Create method */
    public static TransferRequestNote create (Long transferRequestID, Long siteID, String note,
                                               Long parentNoteID, Long userID) throws CreateException {
        // Declared outside the try so the catch block can include its fields in the message.
        TransferRequestNote trn = new TransferRequestNote();
        try
        {
            trn.setTransferRequestID(transferRequestID); 
            trn.setSiteID(siteID);
            trn.setUserID(userID);
            trn.setNote(note);
            trn.setParentNoteID(parentNoteID);
            // The date is always the current time in this method.
            trn.setDateAdded(TimestampHelper.getNow());
            trn = EJBHelper.create(trn);
            return trn;
        }
        catch(Exception ex)
        {
            // Catches any Exception and rethrows it as a CreateException carrying the note's
            // fields and the stack trace as text.
            throw new CreateException("Unable to create " +trn + " -- " + StringHelper.stackTraceToString(ex));
        }
    }

    /** create method with valueObject parameter */
    public static TransferRequestNote create (TransferRequestNoteVO vo)throws CreateException
    {
    	TransferRequestNote trn = new TransferRequestNote();
        try
        {
        	// The value object is merged first; the setters below then set the key fields from it
        	// explicitly, and dateAdded falls back to now when the object has none.
        	vo.merge(trn);
            trn.setTransferRequestID(vo.getTransferRequestID()); 
            trn.setSiteID(vo.getSiteID());
            trn.setUserID(vo.getUserID());
            trn.setNote(vo.getNote());
            trn.setParentNoteID(vo.getParentNoteID());
            trn.setDateAdded(vo.getDateAdded());
            if (trn.getDateAdded() == null)
            {
            	trn.setDateAdded(TimestampHelper.getNow());
            }
            trn = EJBHelper.create(trn);
            return trn;
        }
        catch(Exception ex)
        {
            throw new CreateException("Unable to create " +trn + " -- " + StringHelper.stackTraceToString(ex));
        }
    }
    
    /** Finder Method */
    public static TransferRequestNote findByPrimaryKey (Long transferRequestNoteID) throws FinderException
    {
        // EJBHelper.findByPK returns a general type, so the cast is needed.
        return (TransferRequestNote)EJBHelper.findByPK(TransferRequestNote.class, transferRequestNoteID);
    }

    /** Finder Method */
    public static Collection<TransferRequestNote> findByTransferRequestID (Long transferRequestID)
    {
        HashMap<String,Object> vals = new HashMap<String, Object>(1);
        // The key must match :transferRequestID in the named query.
        vals.put("transferRequestID", transferRequestID);
        return EJBHelper.findAll("TransferRequestNote.findByTransferRequestID", vals);
    }

    /** 
     * Returns the notes of the transfer request that have no parent note,
     * newest first.
     * @param transferRequestID
     * @return the collection of transferRequestNotes 
     */
    public static Collection<TransferRequestNote> findNotesForDistrictOrRequestingSite(Long transferRequestID)
    {  
        // The select list comes from EJBHelper.getSelectColumnsString for table
        // TransferRequestNote under alias trn. Only notes with a null parentNoteID are kept, so
        // replies are left out, and the highest note ID comes first.
        String sql = " SELECT " + EJBHelper.getSelectColumnsString("TransferRequestNote", "trn") +     
                     " FROM TransferRequestNote trn" +
                        " LEFT JOIN ConfigSite cs" +
                              " ON cs.SiteID = trn.SiteID, ConfigDistrict cd" +
                     " WHERE transferRequestID = " + transferRequestID  +
                     "       AND trn.parentNoteID IS NULL " +
                     " ORDER BY trn.transferRequestNoteID DESC" ;        
        // This overload runs the SQL text and maps each row to a TransferRequestNote.
        return EJBHelper.findAll(sql, TransferRequestNote.class );
    }
    
    /** Get the notes for this site (siteID) of the transfer request
     * @return the collection of notes for the selected siteID,
     *  order by dateAdded DESC, transferRequestNoteID DESC */
    public static Collection<TransferRequestNote> findByTransferRequestIDAndSiteID(Long transferRequestID, Long siteID)
    {
        // Passes FALSE, so only the given site's notes are returned.
        return findByTransferRequestIDAndSiteID(transferRequestID, siteID, Boolean.FALSE);
    }

    /** 
     * Returns the notes for the selected siteID; if includeDistrictNote is true, also the
     *  notes added by the district (siteID 0) that have no reply (no note has them as parentNoteID).
     *  
     * @param transferRequestID
     * @param siteID
     * @param includeDistrictNote
     * @return the collection of notes, order by dateAdded DESC, transferRequestNoteID DESC 
     */
    public static Collection<TransferRequestNote> findByTransferRequestIDAndSiteID(Long transferRequestID, Long siteID, Boolean includeDistrictNote)
    {    
        String queryLimter = "";
        // Boolean.TRUE.equals treats a null flag like false.
        if (Boolean.TRUE.equals(includeDistrictNote))
        {
            // Adds site 0 notes that no other note names as its parent, that is notes from site 0
            // that have no reply yet.
            queryLimter = " OR\r\n" + 
                            "(siteID = 0 \r\n" + 
                            " AND NOT EXISTS \r\n" +
                            "   (SELECT transferRequestNoteID\r\n" + 
                            "       FROM TransferRequestNote trn2 \r\n" +  
                            "       WHERE trn.transferRequestNoteID = trn2.parentNoteID \r\n" +
                            "   )\r\n" +
                            ")"; 
        }
        // With transferRequestID 7, siteID 3 and the flag set, the filter reads transferRequestID
        // = 7 AND (siteID = 3 OR (siteID = 0 AND NOT EXISTS reply)); without the flag it ends at
        // siteID = 3. Ties on dateAdded are broken by note ID, newest first.
        String sql = " SELECT " + EJBHelper.getSelectColumnsString("TransferRequestNote", "trn") +     
                     " FROM TransferRequestNote trn " +
                     " WHERE transferRequestID = " + transferRequestID +
                     " AND (" +
                     "siteID "  + " = " + siteID  +
                     queryLimter + 
                     ") " +
                     " ORDER BY dateAdded DESC, transferRequestNoteID DESC" ;

        return EJBHelper.findAll(sql, TransferRequestNote.class);
    }
    
    /** Get a Value Object representing this Entity's fields */
    public TransferRequestNoteVO getTransferRequestNoteValue ()
        throws BaseException
    {
        // Builds the value object through TransferRequestNoteVO.getInstance and lets it copy this
        // entity's fields.
        TransferRequestNoteVO vo = TransferRequestNoteVO.getInstance();
        vo.initialize(this);
        return vo;
    }

    /** Set entity fields from the Value Object */
    public void setTransferRequestNoteValue (TransferRequestNoteVO inVal)
        throws BaseException
    {
        // A null value object leaves the entity unchanged.
        if (inVal != null) inVal.merge(this);
    }

    /** Returns the primary key that identifies this object */
    public Serializable getPK ()
    {
        // getPK returns getPrimaryKey, which in turn returns transferRequestNoteID.
        return getPrimaryKey();
    }

    /** DBPROPERTY ColumnName="transferRequestNoteID" */
    public Long getPrimaryKey()
    {
        return getTransferRequestNoteID();
    }
    /** DBPROPERTY ColumnName="TransferRequestID" */
    public Long getTransferRequestID() {
        return transferRequestID;
    }
    /** DBPROPERTY ColumnName="TransferRequestID" */
    private void setTransferRequestID(Long transferRequestID) {
        // Private so outside code cannot move a note to another request; the create methods set
        // it.
        this.transferRequestID = transferRequestID;
    }

    /** DBPROPERTY ColumnName="SiteID" */
    public Long getSiteID()
    {
        return siteID;
    }

    /** DBPROPERTY ColumnName="SiteID" */
    public void setSiteID(Long siteID)
    {
        this.siteID = siteID;
    }

    /** DBPROPERTY ColumnName="TransferRequestNoteID" PrimaryKeyField="true" GeneratorType="Custom" GeneratorName="sTransferRequestNoteID" */
    public Long getTransferRequestNoteID()
    {
        return transferRequestNoteID;
    }
    /** DBPROPERTY ColumnName="TransferRequestNoteID" PrimaryKeyField="true" GeneratorType="Custom" GeneratorName="sTransferRequestNoteID" */
    public void setTransferRequestNoteID(Long transferRequestNoteID)
    {
        this.transferRequestNoteID = transferRequestNoteID;
    }

    /** DBPROPERTY ColumnName="note" */
    public String getNote()
    {
        return note;
    }

    /** DBPROPERTY ColumnName="note" */
    public void setNote(String note)
    {
        this.note = note;
    }

    /** DBPROPERTY ColumnName="userID" */
    public Long getUserID()
    {
        return userID;
    }
    /** DBPROPERTY ColumnName="userID" */
    public void setUserID(Long userID)
    {
        this.userID = userID;
    }

    /** DBPROPERTY ColumnName="dateAdded" */
    public Timestamp getDateAdded()
    {
        return dateAdded;
    }
    /** DBPROPERTY ColumnName="dateAdded" */
    public void setDateAdded(Timestamp dateAdded)
    {
        this.dateAdded = dateAdded;
    }

    /** DBPROPERTY ColumnName="parentNoteID" */
    public Long getParentNoteID()
    {
        return parentNoteID;
    }
    /** DBPROPERTY ColumnName="parentNoteID" */
    public void setParentNoteID(Long parentNoteID)
    {
        this.parentNoteID = parentNoteID;
    }

    // Used in the CreateException messages of both create methods, so it prints the fields even
    // when no ID has been generated yet.
    @Override
    public String toString ()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(" TransferRequestNote = { ");
        sb.append("transferRequestNoteID: ").append(this.transferRequestNoteID);
        sb.append(", transferRequestID: ").append(this.transferRequestID);
        sb.append(", siteID: ").append(this.siteID);
        sb.append(", note: ").append(this.note);
        sb.append(", userID: ").append(this.userID);
        sb.append(", dateAdded: ").append(this.dateAdded);
        sb.append(", parentNoteID: ").append(this.parentNoteID);
        sb.append(" } "); 
        return sb.toString();
    } 

}
