/*
 * Persists user comments in the QuestComments table, keyed by a generated commentID and grouped by
 * conversationID. Rows are added through the create overloads. The shorter overloads fill in
 * defaults (current time, hidden FALSE, not approved) and pass everything to the six-argument
 * create, which sets the fields and saves through EJBHelper. Reads go through findByPrimaryKey or
 * the two named queries, which return a conversation's comments, optionally for one user, in order
 * of creation time. Conversion to and from QuestCommentsVO follows the same initialize and merge
 * pairing as the audit entity.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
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
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Dynamic insert leaves null columns out of the INSERT, and the comment ID comes from the
 * sQuestCommentsID sequence through HibernateSequenceCache.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicInsert = true)
@GenericGenerator(
    name = "HibernateSequenceCache", 
    strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
    parameters = { @Parameter(name = "seqName", value = "sQuestCommentsID") }
)
@NamedQueries({
    // Both queries sort by the created column, so comments with equal timestamps have no defined
    // relative order.
    @NamedQuery(name = "QuestComments.findByConversationID", query = 
        "FROM QuestComments " +
         "WHERE conversationID = :conversationID " +
         "ORDER BY created"),
    @NamedQuery(name = "QuestComments.findByConversationIDAndUserID", query = 
        "FROM QuestComments " +
         "WHERE conversationID = :conversationID " +
          "AND userID = :userID " +
        "ORDER BY created")
})
@Table(name = "QuestComments")
public class QuestComments extends ConsortiumEntity implements Serializable
{

    private static final DestinyLogger logger = new DestinyLogger("questcomments", QuestComments.class);

    // Null until EJBHelper.create persists the entity.
    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    private Long commentID;

    private Long conversationID;

    private Long userID;

    private Timestamp created;

    private String data;

    // hidden is a nullable Boolean, while approved is a primitive that is always false or true;
    // create passes hidden through unchecked, so a null from the six-argument overload is stored
    // as given.
    private Boolean hidden;

    private boolean approved;

    /**
     * Remove the QuestComments record.
     * @throws RemoveException 
     */
    public void remove() throws RemoveException
    {
        EJBHelper.delete(this);
    }

    public static QuestComments findByPrimaryKey(Long pk) throws FinderException
    {
        return EJBHelper.findByPK(QuestComments.class, pk);
    }

    /**
     * Find the comments of a conversation, ordered by creation time.
     */
    public static Collection<QuestComments> findByConversationID(Long conversationID)
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The map keys must match the :conversationID parameter name in the named query.
        params.put("conversationID", conversationID);
        return EJBHelper.findAll("QuestComments.findByConversationID", params);
    }

    /**
     * Find the comments of one user in a conversation, ordered by creation time.
     */
    public static Collection<QuestComments> findByConversationIDAndUserID(Long conversationID, Long userID)
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("conversationID", conversationID);
        // Both keys, conversationID and userID, must match the parameter names in
        // QuestComments.findByConversationIDAndUserID.
        params.put("userID", userID);
        return EJBHelper.findAll("QuestComments.findByConversationIDAndUserID", params);
    }
 
    public static QuestComments create(Long conversationID, Long userID, String data) throws CreateException
    {
        // Uses the current time as the creation timestamp.
        return create(conversationID, userID, data, TimestampHelper.getNow());
    }

    public static QuestComments create(Long conversationID, Long userID, String data, Timestamp created) throws CreateException
    {
        // New comments default to hidden FALSE and approved false unless the six-argument overload
        // is called directly.
        return create(conversationID, userID, data, created, Boolean.FALSE, false);
    }

    public static QuestComments create(Long conversationID, Long userID, String data, Timestamp created, Boolean hidden, boolean approved) throws CreateException
    {
        logger.logEnter("ejbCreate");
        QuestComments entity = new QuestComments();
        try
        {
            entity.setConversationID(conversationID);
            entity.setUserID(userID);
            // Goes through setData, so the text is already cut to the 255 limit before it is
            // persisted.
            entity.setData(data);
            entity.setCreated(created);
            entity.setHidden(hidden);
            entity.setApproved(approved);
            // As in the audit entity, the reference returned by EJBHelper.create is what the
            // caller gets, and logExit is skipped if creation fails.
            entity = EJBHelper.create(entity);
        }
        catch (Exception ex)
        {
            // Only the message of the original exception survives in the CreateException.
            throw new CreateException("Failed to create Quest Comment: " + ex.getMessage());
        }
        logger.logExit("ejbCreate");
        return entity;
    }

    public QuestCommentsVO getQuestCommentsValue() throws BaseException
    {
        QuestCommentsVO vo = QuestCommentsVO.getInstance();
        // Gets a VO from EJBHelper.getVO and hands this entity to its initialize method.
        vo.initialize(this);
        return vo;
    }

    public void setQuestCommentsValue(QuestCommentsVO vo) throws BaseException
    {
        // The VO's merge method receives this entity.
        vo.merge(this);
    }

    public Long getPrimaryKey()
    {
        // Both key accessors return commentID.
        return getCommentID();
    }

    public Serializable getPK()
    {
        return getCommentID();
    }

    public Long getConversationID()
    {
        return conversationID;
    }

    public void setConversationID(Long conversationID)
    {
        this.conversationID = conversationID;
    }

    public Long getUserID()
    {
        return userID;
    }

    public void setUserID(Long userID)
    {
        this.userID = userID;
    }

    public Timestamp getCreated()
    {
        return created;
    }

    public void setCreated(Timestamp created)
    {
        this.created = created;
    }

    public Long getCommentID()
    {
        return commentID;
    }

    public void setCommentID(Long commentID)
    {
        this.commentID = commentID;
    }

    public String getData()
    {
        return data;
    }

    public void setData(String data)
    {
        // StringHelper.leftMost with 255 limits the stored text, so longer input passed to create
        // or setData is cut before it is persisted.
        this.data = StringHelper.leftMost(data, 255);
    }

    public Boolean getHidden()
    {
        return hidden;
    }

    public void setHidden(Boolean hidden)
    {
        this.hidden = hidden;
    }

    public boolean getApproved()
    {
        return approved;
    }

    public void setApproved(boolean approved)
    {
        this.approved = approved;
    }

}
