/*
 * Persists a directed link from one user ID to another, keyed by the pair held in an embedded
 * QuestFriendJoinPK, with an integer status and added and updated timestamps. Both create methods
 * build the key through the private constructor, set the fields and pass the object to
 * EJBHelper.create. The named queries let callers list links by either side of the pair,
 * optionally narrowed by status. Hibernate's dynamic insert and update settings make the SQL name
 * only the columns that are non-null on insert or changed on update.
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

import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true, dynamicInsert = true)
@NamedQueries( {
  // Each query's named parameters must match the map keys that the finder methods below put, such
  // as myUserID and status.
  @NamedQuery(name = QuestFriendJoin.FIND_BY_MYUSERID,
              query = "FROM QuestFriendJoin WHERE myUserID = :myUserID"),
  @NamedQuery(name = QuestFriendJoin.FIND_BY_FRIENDUSERID,
              query = "FROM QuestFriendJoin WHERE friendUserID = :friendUserID"),
  @NamedQuery(name = QuestFriendJoin.FIND_BY_MYUSERID_AND_STATUS,
              query = "FROM QuestFriendJoin WHERE myUserID = :myUserID AND status = :status"),
  @NamedQuery(name = QuestFriendJoin.FIND_BY_FRIENDUSERID_AND_STATUS,
              query = "FROM QuestFriendJoin WHERE friendUserID = :friendUserID AND status = :status"),
  @NamedQuery(name = QuestFriendJoin.FIND_BY_PK,
              query = "FROM QuestFriendJoin WHERE myUserID = :myUserID AND friendUserID = :friendUserID")
})
public class QuestFriendJoin extends ConsortiumEntity implements Serializable {

  private static final long serialVersionUID = 1L;

  public static final String FIND_BY_MYUSERID = "QuestFriendJoin.findByMyUserID";

  public static final String FIND_BY_MYUSERID_AND_STATUS = "QuestFriendJoin.findByMyUserIDAndStatus";

  public static final String FIND_BY_FRIENDUSERID = "QuestFriendJoin.findByFriendUserID";

  public static final String FIND_BY_FRIENDUSERID_AND_STATUS = "QuestFriendJoin.findByFriendUserIDAndStatus";

  public static final String FIND_BY_PK = "QuestFriendJoin.findByPK";

  // The overrides map the key class's two fields to the myUserID and friendUserID columns. The
  // field starts as an empty key, so even a no-argument instance holds a non-null pk whose IDs are
  // null.
  @Id
  @AttributeOverrides( {
    @AttributeOverride(name = "myUserID",
                       column = @Column(name = "myUserID")),
    @AttributeOverride(name = "friendUserID",
                       column = @Column(name = "friendUserID"))
  })
  private QuestFriendJoinPK pk = new QuestFriendJoinPK();

  // status of the join
  private int status;
  private Timestamp added;
  private Timestamp updated;

  public QuestFriendJoin() {}

  // Private, so outside code makes links through the static create methods, which also persist
  // them; replaces the empty default key with one built from the two IDs.
  private QuestFriendJoin(Long myUserID, Long friendUserID) {
    this.pk = new QuestFriendJoinPK(myUserID, friendUserID);
  }

  public static QuestFriendJoin create(Long myUserID, Long friendUserID)
    throws BaseException {
    QuestFriendJoin qfj = new QuestFriendJoin(myUserID, friendUserID);
    try {
      // Only added is set here. With dynamic insert, updated stays null and is left out of the
      // INSERT, while status goes in as 0, the default for an int.
      qfj.setAdded(TimestampHelper.getNow());
      qfj = EJBHelper.create(qfj);
    } catch (BaseException e) {
      // The wrapped exception's whole stack trace is flattened into the new message text.
      throw new BaseException("Unable to create QuestFriendJoin -- "
                              + StringHelper.stackTraceToString(e));
    }
    return qfj;
  }

  // Unlike the two-argument form, the added time comes from the caller instead of the current
  // clock, and status and updated are set too.
  public static QuestFriendJoin create(Long myUserID, Long friendUserID,
                                       int status, Timestamp updated,
                                       Timestamp dateAdded) throws BaseException {
    QuestFriendJoin qfj = new QuestFriendJoin(myUserID, friendUserID);
    try {
      qfj.setAdded(dateAdded);
      qfj.setUpdated(updated);
      qfj.setStatus(status);
      qfj = EJBHelper.create(qfj);
    } catch (BaseException e) {
      throw new BaseException("Unable to create QuestFriendJoin -- "
                              + StringHelper.stackTraceToString(e));
    }
    return qfj;
  }

  public static Collection<QuestFriendJoin> findByMyUserID(Long myUserID) {
    HashMap<String, Object> vals = new HashMap<String, Object>(1);
    vals.put("myUserID", myUserID);
    return EJBHelper.findAll(FIND_BY_MYUSERID, vals);
  }

  public static Collection<QuestFriendJoin> findByMyUserIDAndStatus(Long myUserID,
                                                                    int status) {
    HashMap<String, Object> vals = new HashMap<String, Object>(1);
    vals.put("myUserID", myUserID);
    // Boxed because the parameter map holds objects.
    vals.put("status", Integer.valueOf(status));
    return EJBHelper.findAll(FIND_BY_MYUSERID_AND_STATUS, vals);
  }

  public static Collection<QuestFriendJoin> findByFriendUserID(Long friendUserID) {
    HashMap<String, Object> vals = new HashMap<String, Object>(1);
    vals.put("friendUserID", friendUserID);
    return EJBHelper.findAll(FIND_BY_FRIENDUSERID, vals);
  }

  public static Collection<QuestFriendJoin> findByFriendUserIDAndStatus(Long friendUserID,
                                                                        int status) {
    HashMap<String, Object> vals = new HashMap<String, Object>(1);
    vals.put("friendUserID", friendUserID);
    vals.put("status", Integer.valueOf(status));
    return EJBHelper.findAll(FIND_BY_FRIENDUSERID_AND_STATUS, vals);
  }

  public static QuestFriendJoin findByPrimaryKey(QuestFriendJoinPK pk)
    throws FinderException {
    return (QuestFriendJoin) EJBHelper.findByPK(QuestFriendJoin.class, pk);
  }

  public static QuestFriendJoin findByPrimaryKey(Long myUserID,
                                                 Long friendUserID)
    throws FinderException {
    // Argument order matters: (a, b) and (b, a) are different keys, because equals compares
    // myUserID with myUserID and friendUserID with friendUserID.
    return (QuestFriendJoin) EJBHelper.findByPK(QuestFriendJoin.class,
      new QuestFriendJoinPK(myUserID, friendUserID));
  }

  public void remove() throws RemoveException {
    EJBHelper.delete(this);
  }

  public QuestFriendJoinVO getQuestFriendJoinValue() throws BaseException {
    // getInstance supplies a concrete VO, and initialize lets it read this entity.
    QuestFriendJoinVO value = QuestFriendJoinVO.getInstance();
    value.initialize(this);
    return value;
  }

  /**
   * Setters and getters
   */
  // status of the join
  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public Timestamp getAdded() {
    return added;
  }

  public void setAdded(Timestamp added) {
    this.added = added;
  }

  public Timestamp getUpdated() {
    return updated;
  }

  public void setUpdated(Timestamp updated) {
    this.updated = updated;
  }

  public Serializable getPK() {
    // Returns the embedded key object itself, so changing its fields changes this entity's key.
    return this.pk;
  }
}
