/*
 * Persists one bibID entry on a user's shelf, identified by the userID and bibID pair through the
 * QuestShelfPK id class, with a shelf number and the time it was added. create fills the fields
 * directly, stamps the current time and persists through EJBHelper. Lookups by key use the same
 * composite class.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true, dynamicInsert = true)
@NamedQueries( { @NamedQuery(name = QuestShelf.FINDBY_USERID_AND_BIBID, query = "FROM QuestShelf WHERE userID = :userID AND bibID = :bibID")
})
@IdClass(QuestShelfPK.class)
public class QuestShelf extends ConsortiumEntity implements Serializable {

  private static final long serialVersionUID = 1L;

  public static final String FINDBY_USERID_AND_BIBID = "QuestShelf.findByUserIDAndBibID";

  @GeneratedValue(generator = "HibernateSequenceCache")
  @Id
  private Long userID;
  @Id
  private Long bibID;
  private Long shelfNumber;
  private Timestamp dateAdded;

  public Serializable getPK() {
    // Builds a new key object on each call from the current field values.
    return new QuestShelfPK(userID, bibID);
  }

  public static QuestShelf create(Long userID, Long shelfNumber, Long bibID)
    throws CreateException {
    QuestShelf qs = new QuestShelf();
    qs.userID = userID;
    qs.shelfNumber = shelfNumber;
    qs.bibID = bibID;
    // The added time is always the current time; create gives callers no way to supply it.
    qs.dateAdded = TimestampHelper.getNow();
    try {
      qs = EJBHelper.create(qs);
    } catch (BaseException ex) {
      // The message shows the unsaved object's text; the caught BaseException is not attached.
      throw new CreateException("Couldn't get Entity for (VALUE: "
                                + qs.toString() + ")");
    }
    return qs;
  }

  public void remove() throws RemoveException {
    EJBHelper.delete(this);
  }

  public static QuestShelf findByPrimaryKey(QuestShelfPK pk)
    throws FinderException {
    return (QuestShelf) EJBHelper.findByPrimaryKey(QuestShelf.class, pk);
  }

  public Long getUserID() {
    return userID;
  }

  public void setUserID(Long userID) {
    this.userID = userID;
  }

  public Long getBibID() {
    return bibID;
  }

  public void setBibID(Long bibID) {
    this.bibID = bibID;
  }

  public Long getShelfNumber() {
    return shelfNumber;
  }

  public void setShelfNumber(Long shelfNumber) {
    this.shelfNumber = shelfNumber;
  }

  public Timestamp getDateAdded() {
    return dateAdded;
  }

  public void setDateAdded(Timestamp dateAdded) {
    this.dateAdded = dateAdded;
  }
}
