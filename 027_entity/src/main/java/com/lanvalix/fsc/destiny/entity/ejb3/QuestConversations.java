/*
 * Persists a conversation record that links two user IDs to an audit ID and a creation time, and
 * takes its primary key from a database sequence through a Hibernate generator. New rows come
 * through the static create methods. These fill the fields, log entry and exit, and pass the
 * object to EJBHelper.create, returning the object that call hands back rather than the one they
 * built. Lookups go by primary key or by the audit-ID named query, and conversion to and from
 * QuestConversationsVO goes through that class's initialize and merge.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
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
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@org.hibernate.annotations.Entity(dynamicInsert = true)
@GenericGenerator(name = "HibernateSequenceCache",
                  strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
                  parameters = @Parameter(name = "seqName",
                                          value = QuestConversations.SEQ_NAME))
@NamedQueries({
  // Results are in ascending created order, so the earliest conversation for an audit ID comes
  // first.
  @NamedQuery(name = QuestConversations.FIND_BY_AUDITID,
              query = "FROM QuestConversations WHERE originalAuditID = "
                      + ":originalAuditID ORDER BY created")
})
@Table(name = "QuestConversations")
public class QuestConversations extends ConsortiumEntity implements
  Serializable {

  private static final DestinyLogger logger = new DestinyLogger("questconversations",
    QuestConversations.class);

  // The generator annotation reads this constant as its seqName parameter, so changing it changes
  // which sequence supplies conversationID values.
  public static final String SEQ_NAME = "sQuestConversationsID";

  public static final String FIND_BY_AUDITID = "QuestConversations.findByOriginalAuditID";

  // Null on a new object; the HibernateSequenceCache generator declared on the class fills it when
  // the entity is persisted.
  @Id
  @GeneratedValue(generator = "HibernateSequenceCache")
  private Long conversationID;

  private Long user1ID;
  private Long user2ID;

  private Long originalAuditID;

  private Timestamp created;

  public QuestConversations() {}

  public void remove() throws RemoveException {
    EJBHelper.delete(this);
  }

  public static QuestConversations findByPrimaryKey(Long conversationID)
    throws FinderException {
    return (QuestConversations) EJBHelper.findByPK(QuestConversations.class,
      conversationID);
  }

  // The map key must match the :originalAuditID parameter name in the FIND_BY_AUDITID query text
  // exactly.
  public static Collection<QuestConversations> findByOriginalAuditID(Long auditID) {
    HashMap<String, Object> params = new HashMap<String, Object>();

    params.put("originalAuditID", auditID);
    return EJBHelper.findAll(FIND_BY_AUDITID, params);
  }

  // factory method for creating a new Conversation with the current timestamp
  public static QuestConversations create(Long user1, Long user2,
                                          Long auditID) throws CreateException {
    // Delegates to the four-argument form, so logging, error wrapping and persistence are shared
    // by both paths.
    return create(user1, user2, auditID, TimestampHelper.getNow());
  }

  public static QuestConversations create(Long user1, Long user2,
                                          Long auditID, Timestamp created)
    throws CreateException {
    // If creation fails, the exception leaves before logExit, so only successful calls log an
    // exit.
    logger.logEnter("ejbCreate");

    QuestConversations conversation = new QuestConversations();
    try {
      conversation.setUser1ID(user1);
      conversation.setUser2ID(user2);
      conversation.setOriginalAuditID(auditID);
      conversation.setCreated(created);

      // Reassigned so that the instance returned by EJBHelper.create is the one given back to the
      // caller.
      conversation = EJBHelper.create(conversation);
    } catch (Exception e) {
      // Any exception from the setters or from persistence becomes a CreateException that carries
      // only the original message text.
      throw new CreateException("Failed to create Quest Conversation: "
                                + e.getMessage());
    }

    logger.logExit("ejbCreate");
    return conversation;
  }

  public QuestConversationsVO getQuestConversationsValue()
    throws BaseException {
    // getInstance asks EJBHelper for a concrete subclass of the abstract VO, and initialize then
    // fills it from this entity.
    QuestConversationsVO value = QuestConversationsVO.getInstance();
    value.initialize(this);
    return value;
  }

  public void setQuestConversationsValue(QuestConversationsVO value)
    throws BaseException {
    value.merge(this);
  }

  // need a convenient reference to the primary key of the entity
  public Long getPrimaryKey() {
    return getConversationID();
  }

  public Serializable getPK() {
    // Returns the same conversationID as getPrimaryKey, typed as Serializable.
    return getConversationID();
  }

  public Long getConversationID() {
    return conversationID;
  }

  public void setConversationID(Long conversationID) {
    this.conversationID = conversationID;
  }

  public Long getUser1ID() {
    return user1ID;
  }

  public void setUser1ID(Long user1ID) {
    this.user1ID = user1ID;
  }

  public Long getUser2ID() {
    return user2ID;
  }

  public void setUser2ID(Long user2ID) {
    this.user2ID = user2ID;
  }

  public Long getOriginalAuditID() {
    return originalAuditID;
  }

  public void setOriginalAuditID(Long auditID) {
    originalAuditID = auditID;
  }

  public Timestamp getCreated() {
    return created;
  }

  public void setCreated(Timestamp created) {
    this.created = created;
  }
}
