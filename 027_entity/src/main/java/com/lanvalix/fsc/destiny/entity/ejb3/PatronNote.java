/*
 * Persists a free-text note attached to a patron and a site, with an urgency flag and a
 * last-updated time. IDs come from the HibernateSequenceCache generator, and equality and hashing
 * rest on that ID alone. The named query backs findByPatronID. create fills a new instance and
 * hands it to EJBHelper.create, and the PrePersist/PreUpdate callback restamps updated on every
 * insert and update. getBlankVO, getVO(PatronNote) and getVO() chain together to turn an entity
 * into a PatronNoteVO.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@NamedQueries(
    {
      @NamedQuery(
          name = "PatronNote.findByPatronID",
          query = "FROM PatronNote WHERE patronID = :patronID")
    }
)
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@GenericGenerator(name="HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
    parameters = {@Parameter(name = "seqName", value = "sPatronNoteID")}
  )
public class PatronNote extends ConsortiumEntity {
  private static final long serialVersionUID = 1L;
  // The ID is drawn through the generator configured with sequence name sPatronNoteID, and it
  // stays null until the note is persisted.
  @Id @GeneratedValue(generator="HibernateSequenceCache")
  private Long     patronNoteID;
  private Long     patronID;
  private Timestamp updated;
  private boolean  urgent;
  private String   noteText;
  private Long     siteID;

  public PatronNote() {
  }

  /**
   * EJB callback , resolving the type of the key
   */
  public Serializable getPK() {
    return patronNoteID;
  }


  // Two notes are equal when ObjectHelper.equals judges their IDs equal; text, patron, site and
  // urgency are ignored.
  public boolean equals(Object obj) {
    boolean retval = false;

    if (obj instanceof PatronNote) {
      PatronNote rhs = (PatronNote)obj;

      retval = ObjectHelper.equals(this.getPatronNoteID(), rhs.getPatronNoteID());

    }

    return retval;
  }
  
  // Matches equals by hashing only the ID, with 0 for a null ID. The hash of a note therefore
  // changes once persisting assigns its ID, so a note placed in a hash-based collection before
  // persisting is filed under the old hash.
  public int hashCode(){
    return patronNoteID != null ? patronNoteID.hashCode() : 0;
   }

  /**
   * Creates and persists a new patron note.
   */
  public static PatronNote create(Long patronID, boolean urgent, String noteText, Long siteID)
      throws CreateException {
    PatronNote pn = new PatronNote();
    pn.setPatronID(patronID);
    pn.setUrgent(urgent);
    pn.setNoteText(noteText);
    // Also set here, but the PrePersist callback restamps it when the insert happens.
    pn.setUpdated(TimestampHelper.getNow());
    pn.setSiteID(siteID);
    try {
      // The caller receives whatever instance EJBHelper.create returns, not necessarily the one
      // built above.
      pn = EJBHelper.create(pn);
    }
    catch (BaseException ex) {
      // The BaseException becomes a CreateException whose message carries every input plus the
      // stack trace as text.
      throw new CreateException("PatronNote.ejbCreate() (patronID: " + patronID + ", urgent: " + urgent + ", noteText: " + noteText + ", siteID: " + siteID + ") -- " + StringHelper.stackTraceToString(ex));
    }
    return pn;
  }

  public void remove() throws RemoveException {
    EJBHelper.delete(this);
  }

  /**
   *
   * EJB callback run before inserting or updating this value.
   */
  @PrePersist @PreUpdate
  private void updateTimestamp() {
    // Runs before every insert and update, so a value given to setUpdated is replaced by the
    // current time on the next write.
    setUpdated(TimestampHelper.getNow());
  }

  /**
   *
   * EJB finder
   */
  public static PatronNote findByPrimaryKey(Long key) throws FinderException{
        return (PatronNote) EJBHelper.findByPrimaryKey(PatronNote.class, key);
  }


  public static Collection<PatronNote> findByPatronID(Long patronID) {
      // One entry, bound to the :patronID parameter of the PatronNote.findByPatronID query.
      HashMap<String, Object> vals = new HashMap<String, Object>(1);
      vals.put("patronID", patronID);
      @SuppressWarnings("unchecked")
      Collection<PatronNote> coll = EJBHelper.findAll("PatronNote.findByPatronID", vals);
      return coll;
  }

  /**
   * Gets an empty PatronNoteVO
   */
  public static PatronNoteVO getBlankVO() {
    return (PatronNoteVO) EJBHelper.getVO(PatronNoteVO.class);
  }

    /**
     * Gets a PatronNoteVO value for the given PatronNote.
     */
    public static PatronNoteVO getVO(PatronNote pn) {
        // Starts from a blank VO and lets the VO copy its fields from the entity.
        PatronNoteVO vo = getBlankVO();
        vo.initialize(pn);
        return vo;
    }

    /**
     * Returns a VO value for this entity.
     *
     * @return a PatronNoteVO value
     */
    public PatronNoteVO getVO() {
        return PatronNote.getVO(this);
    }

    public Long getPatronNoteID() {
      return patronNoteID;
    }

    public void setPatronNoteID(Long patronNoteID) {
      this.patronNoteID = patronNoteID;
    }

    public Long getPatronID() {
      return patronID;
    }

    public void setPatronID(Long patronID) {
      this.patronID = patronID;
    }

    public Timestamp getUpdated() {
      return updated;
    }

    public void setUpdated(Timestamp updated) {
      this.updated = updated;
    }

    public boolean isUrgent() {
      return urgent;
    }

    public void setUrgent(boolean urgent) {
      this.urgent = urgent;
    }

    public String getNoteText() {
      return noteText;
    }

    public void setNoteText(String noteText) {
      // The text passes through StringHelper.leftMost with a limit of 1000 before it is stored, so
      // every path that sets it, create included, goes through this bound.
      this.noteText = StringHelper.leftMost(noteText, 1000);
    }

    public Long getSiteID() {
      return siteID;
    }

    public void setSiteID(Long siteID) {
      this.siteID = siteID;
    }

}
