/*
 * Stores free-text notes attached to a copy ID, each flagged urgent or not and stamped with its
 * last change time. New notes get their ID from the sCopyNoteID sequence generator. create cuts
 * the text and stamps the time before saving. A JPA pre-update callback repeats both steps on
 * every later update. Notes for a copy can be read unsorted through a named query, or through a
 * native query that can keep only urgent notes and sorts urgent first, then newest first. Notes
 * convert to CopyNoteVO through getVO.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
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
import javax.persistence.PreUpdate;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@NamedQueries({
    @NamedQuery(name = "CopyNote.findByPrimaryKey", query = "FROM CopyNote WHERE copyNoteID = :copyNoteID"),
    @NamedQuery(name = "CopyNote.findByCopyID", query = "FROM CopyNote WHERE copyID = :copyID")
})
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = {@Parameter(name = "seqName", value = "sCopyNoteID")})
public class CopyNote extends ConsortiumEntity {

  private static final long    serialVersionUID = 1L;
  // The ID is filled in by the HibernateSequenceCache generator declared on the class, so create
  // never sets it.
  @Id
  @GeneratedValue(generator = "HibernateSequenceCache")
  private Long                 copyNoteID;
  private Long                 copyID;
  private Timestamp            updated;
  private boolean              urgent;
  private String               noteText;

  public Serializable getPK() {
    return copyNoteID;
  }

  // There is no @PrePersist callback, so this method cuts noteText itself before EJBHelper.create
  // saves the note. A note persisted by some other route keeps its text as given on insert. The
  // exception message carries all three arguments plus the stack trace text.
  public static CopyNote create(Long copyID, boolean urgent, String noteText) throws CreateException {
    CopyNote note = new CopyNote();
    note.setCopyID(copyID);
    note.setUrgent(urgent);
    note.setNoteText(noteText);
    note.truncateNoteTextForDb();
    note.setUpdated(TimestampHelper.getNow());
    try {
      note = EJBHelper.create(note);
    } catch (Exception ex) {
      throw new CreateException("CopyNote.ejbCreate() exception ( copyID: " + copyID + ", urgent: " + urgent + ", noteText: " + noteText + ") -- " + StringHelper.stackTraceToString(ex));
    }
    return note;
  }

  public static CopyNote findByPrimaryKey(Long copyNoteID) throws FinderException {
    return (CopyNote) EJBHelper.findByPK(CopyNote.class, copyNoteID);
  }

  // Runs the CopyNote.findByCopyID named query, which adds no ORDER BY, so the order of results is
  // not fixed.
  public static Collection<CopyNote> findByCopyID(Long copyID) {
    HashMap<String, Object> vals = new HashMap<String, Object>(1);
    vals.put("copyID", copyID);
    return EJBHelper.findAll("CopyNote.findByCopyID", vals);
  }

  // Builds native SQL whose column list comes from EJBHelper.getSelectColumnsString, with copyID
  // bound as a prepared parameter. When justUrgentNotes is true, only rows with a nonzero Urgent
  // column are returned; when false, all of the copy's notes are returned. Sorting by Urgent DESC,
  // then Updated DESC, puts urgent notes first and the newest first within each group.
  public static Collection<CopyNote> findByCopyIDUrgent(Long copyID, boolean justUrgentNotes) {
    QueryBuffer sqlBuffer = new QueryBuffer();
    sqlBuffer.append("SELECT " + EJBHelper.getSelectColumnsString("CopyNote", "cn"))
             .append(" FROM CopyNote cn")
             .append(" WHERE CopyID = ").addParameter(copyID);
    if (justUrgentNotes) {
      sqlBuffer.append(" AND Urgent <> 0");
    }

    sqlBuffer.append(" ORDER BY Urgent DESC, Updated DESC");
    return EJBHelper.findAll(sqlBuffer.toPreparedString(), CopyNote.class, sqlBuffer.getParameters());
  }

  // Runs before each update, so any edit to an existing note re-caps its text and refreshes
  // updated to the current time.
  @PreUpdate
  private void preUpdate() {
    truncateNoteTextForDb();
    setUpdated(TimestampHelper.getNow());
  }

  // Text that StringHelper.isEmpty reports as empty is left untouched. Otherwise it goes through
  // StringHelper.leftMost with a limit of 1000.
  private void truncateNoteTextForDb() {
    if (!StringHelper.isEmpty(noteText)) {
      setNoteText(StringHelper.leftMost(noteText, 1000));
    }
  }

  public void remove() throws RemoveException {
    EJBHelper.delete(this);
  }

  public static CopyNoteVO getBlankVO() {
    return (CopyNoteVO) EJBHelper.getVO(CopyNoteVO.class);
  }

  public static CopyNoteVO getVO(CopyNote copyNote) {
    CopyNoteVO vo = getBlankVO();
    vo.initialize(copyNote);
    return vo;
  }

  public CopyNoteVO getVO() {
    return getVO(this);
  }

  public Long getCopyNoteID() {
    return copyNoteID;
  }

  public void setCopyNoteID(Long copyNoteID) {
    this.copyNoteID = copyNoteID;
  }

  public Long getCopyID() {
    return copyID;
  }

  public void setCopyID(Long copyID) {
    this.copyID = copyID;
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
    this.noteText = noteText;
  }

}
