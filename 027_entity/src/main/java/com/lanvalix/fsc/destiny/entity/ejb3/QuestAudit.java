/*
 * Stores one audit row per user action in the QuestAudit table. Each static addAudit helper picks
 * a fixed type code, fills only the reference columns that action needs, and passes null for the
 * rest. The helpers call the ten-argument create, which stamps the current time and hands off to
 * the eleven-argument create; that one sets every field and persists the row through EJBHelper. A
 * failed create reaches the helper's caller as a BaseException wrapping the CreateException.
 * Stored rows are loaded with findByPrimaryKey, deleted with remove, and exchanged with
 * QuestAuditVO through getQuestAuditValue and setQuestAuditValue.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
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
import javax.persistence.NamedQueries;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Hibernate dynamic insert leaves null properties out of the INSERT statement, which matters here
 * because most helpers set only two or three columns. The audit ID comes from the
 * HibernateSequenceCache generator using the sQuestAuditID sequence. No named queries are
 * declared, so findByPrimaryKey is the only finder in this class.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicInsert = true)
@GenericGenerator(
    name = "HibernateSequenceCache", 
    strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
    parameters = { @Parameter(name = "seqName", value = "sQuestAuditID") }
)
@Table(name = "QuestAudit")
@NamedQueries({
})
public class QuestAudit extends ConsortiumEntity implements Serializable
{

    // Used only by the eleven-argument create, which logs entry and exit under the name
    // "ejbCreate".
    private static final DestinyLogger logger = new DestinyLogger("questaudit", QuestAudit.class);

    // Left unset by create and filled by the generator when EJBHelper.create persists the entity,
    // so getPK and getPrimaryKey return null on an instance that has not been saved.
    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    private Long auditID;

    private Timestamp dateAdded;

    private Long ownerUserID;

    // Primitive int, so it is always written and defaults to 0 if never set. The helpers use 1 to
    // 4 for friend actions, 10 to 12 for reviews and recommendations, 20 to 22 for shelf actions
    // and 69 for comments.
    private int type;

    // Review helpers set either bibID or dcpiRecordGUID, never both. Book and DCPI variants share
    // type codes 10 and 12, so only the non-null column tells them apart.
    private Long bibID;

    private Long targetUserID;

    private Long reviewID;

    private Long recommendationID;

    private Long conversationID;

    private Long commentID;

    // Stored as Long even though the shelf helpers take an int and box it.
    private Long shelfNumber;
    
    private String dcpiRecordGUID;

    /**
     * Remove the QuestAudit record.
     * @throws RemoveException 
     */
    public void remove() throws RemoveException
    {
        // Deletes this instance through EJBHelper and passes any RemoveException on to the caller.
        EJBHelper.delete(this);
    }

    public static QuestAudit findByPrimaryKey(Long pk) throws FinderException
    {
        // Any FinderException from EJBHelper is passed through unchanged.
        return EJBHelper.findByPK(QuestAudit.class, pk);
    }

    // Stamps dateAdded with TimestampHelper.getNow at the moment of the call. The argument order
    // is positional: dcpiRecordGUID comes fourth and shelfNumber comes before conversationID, so
    // the null-filled calls in the helpers must follow this order exactly.
    public static QuestAudit create(Long ownerUserID, int type, Long bibID, String dcpiRecordGUID, Long targetUserID, Long reviewID,  
            Long recommendationID, Long shelfNumber, Long conversationID, Long commentID) throws CreateException
    {
        return create(ownerUserID, type, bibID, dcpiRecordGUID, targetUserID, reviewID, recommendationID, shelfNumber, conversationID, commentID,
                TimestampHelper.getNow());
    }

    public static QuestAudit create(Long ownerUserID, int type, Long bibID, String dcpiRecordGUID, Long targetUserID, Long reviewID, 
            Long recommendationID, Long shelfNumber, Long conversationID, Long commentID, Timestamp dateAdded) throws CreateException
    {
        // If creation throws, the logExit call below is skipped, so the log shows an entry with no
        // matching exit.
        logger.logEnter("ejbCreate");
        QuestAudit qAudit = new QuestAudit();
        try
        {
            qAudit.setOwnerUserID(ownerUserID);
            qAudit.setType(type);
            qAudit.setBibID(bibID);
            qAudit.setDcpiRecordGUID(dcpiRecordGUID);
            qAudit.setTargetUserID(targetUserID);
            qAudit.setReviewID(reviewID);
            qAudit.setRecommendationID(recommendationID);
            qAudit.setShelfNumber(shelfNumber);
            qAudit.setConversationID(conversationID);
            qAudit.setCommentID(commentID);
            qAudit.setDateAdded(dateAdded);
            // The reference returned by EJBHelper.create replaces the local one, and that returned
            // reference is what callers receive.
            qAudit = EJBHelper.create(qAudit);
        }
        catch (Exception ex)
        {
            // Any exception from the setters or from persisting becomes a CreateException that
            // carries only the original message text.
            throw new CreateException("Failed to create Quest Audit: " + ex.getMessage());
        }
        logger.logExit("ejbCreate");
        return qAudit;
    }

    public QuestAuditVO getQuestAuditValue() throws BaseException
    {
        // Gets a concrete VO from EJBHelper.getVO, then passes this entity to its initialize
        // method.
        QuestAuditVO vo = QuestAuditVO.getInstance();
        vo.initialize(this);
        return vo;
    }

    public void setQuestAuditValue(QuestAuditVO questAuditVO) throws BaseException
    {
        // Works in the opposite direction to getQuestAuditValue: the VO's merge method receives
        // this entity.
        questAuditVO.merge(this);
    }

    public static QuestAudit addAuditFriendRequested(Long myUserID, Long targetUserID) throws BaseException
    {
        try
        {
            // For example, addAuditFriendRequested(5L, 9L) yields ownerUserID 5, targetUserID 9,
            // type 1, dateAdded now and every other reference column null.
            return create(myUserID, 1, null, null, targetUserID, null, null, null, null, null);
        }
        catch (CreateException ex)
        {
            throw new BaseException("Unable to create friend request audit (myUserID: " + myUserID + ", targetUserID: " + targetUserID + ")", ex);
        }
    }

    public static QuestAudit addAuditFriendAccepted(Long myUserID, Long targetUserID) throws BaseException
    {
        try
        {
            // Same shape as the friend-requested helper, with type 2.
            return create(myUserID, 2, null, null, targetUserID, null, null, null, null, null);
        }
        catch (CreateException ex)
        {
            throw new BaseException("Unable to create friend accepted audit (myUserID: " + myUserID + ", targetUserID: " + targetUserID + ")", ex);
        }
    }

    public static QuestAudit addAuditFriendDenied(Long myUserID, Long targetUserID) throws BaseException
    {
        try
        {
            // Uses type 4, whereas the friend-removed helper uses 3, so the codes do not follow
            // the order of the methods.
            return create(myUserID, 4, null, null, targetUserID, null, null, null, null, null);
        }
        catch (CreateException ex)
        {
            throw new BaseException("Unable to create friend denied audit (myUserID: " + myUserID + ", targetUserID: " + targetUserID + ")", ex);
        }
    }

    public static QuestAudit addAuditFriendRemoved(Long myUserID, Long targetUserID) throws BaseException
    {
        try
        {
            return create(myUserID, 3, null, null, targetUserID, null, null, null, null, null);
        }
        catch (CreateException ex)
        {
            throw new BaseException("Unable to create friend removed audit (myUserID: " + myUserID + ", targetUserID: " + targetUserID + ")", ex);
        }
    }

    public static QuestAudit addAuditShelfRemoved(Long myUserID, Long bibID, int shelfNumber) throws BaseException
    {
        try
        {
            // Long.valueOf widens the int shelf number, so shelf 2 is stored as 2L alongside the
            // bibID, with type 21.
            return create(myUserID, 21, bibID, null, null, null, null, Long.valueOf(shelfNumber), null, null);
        }
        catch (CreateException ex)
        {
            throw new BaseException("Unable to create shelf removed audit (myUserID: " + myUserID + ", bibID: " + bibID + ", shelfNumber: " + shelfNumber + ")",
                    ex);
        }
    }

    public static QuestAudit addAuditShelfAdded(Long myUserID, Long bibID, int shelfNumber) throws BaseException
    {
        try
        {
            return create(myUserID, 20, bibID, null, null, null, null, Long.valueOf(shelfNumber), null, null);
        }
        catch (CreateException ex)
        {
            throw new BaseException("Unable to create shelf added audit (myUserID: " + myUserID + ", bibID: " + bibID + ", shelfNumber: " + shelfNumber + ")",
                    ex);
        }
    }

    public static QuestAudit addAuditShelfMoved(Long myUserID, Long bibID, int shelfNumber) throws BaseException
    {
        try
        {
            // A move records a single shelf number, the one passed in, under type 22.
            return create(myUserID, 22, bibID, null, null, null, null, Long.valueOf(shelfNumber), null, null);
        }
        catch (CreateException ex)
        {
            throw new BaseException("Unable to create shelf moved audit (myUserID: " + myUserID + ", bibID: " + bibID + ", shelfNumber: " + shelfNumber + ")",
                    ex);
        }
    }

    public static QuestAudit addAuditBookReviewedCommented(Long myUserID, Long bibID, Long reviewID) throws BaseException
    {
        try
        {
            // Book review comment, type 12: bibID and reviewID are set and dcpiRecordGUID is null.
            return create(myUserID, 12, bibID, null, null, reviewID, null, null, null, null);
        }
        catch (CreateException ex)
        {
            throw new BaseException("Unable to create bib review audit (myUserID: " + myUserID + ", bibID: " + bibID + ", reviewID: " + reviewID + ")", ex);
        }
    }

    public static QuestAudit addAuditBookReviewedRated(Long myUserID, Long bibID, Long reviewID) throws BaseException
    {
        try
        {
            return create(myUserID, 10, bibID, null, null, reviewID, null, null, null, null);
        }
        catch (CreateException ex)
        {
            throw new BaseException("Unable to create bib rated audit (myUserID: " + myUserID + ", bibID: " + bibID + ", reviewID: " + reviewID + ")", ex);
        }
    }

    public static QuestAudit addAuditDCPIReviewedCommented(Long myUserID, String dcpiRecordGUID, Long reviewID) throws BaseException
    {
        try
        {
            // Same type 12 as the book variant, but bibID is null and the DCPI record GUID is set
            // instead.
            return create(myUserID, 12, null, dcpiRecordGUID, null, reviewID, null, null, null, null);
        }
        catch (CreateException ex)
        {
            throw new BaseException("Unable to create DCPI review audit (myUserID: " + myUserID + ", dcpiRecordGUID: " + dcpiRecordGUID + ", reviewID: " + reviewID + ")", ex);
        }
    }

    public static QuestAudit addAuditDCPIReviewedRated(Long myUserID, String dcpiRecordGUID, Long reviewID) throws BaseException
    {
        try
        {
            return create(myUserID, 10, null, dcpiRecordGUID, null, reviewID, null, null, null, null);
        }
        catch (CreateException ex)
        {
            throw new BaseException("Unable to create DCPI rated audit (myUserID: " + myUserID + ", dcpiRecordGUID: " + dcpiRecordGUID + ", reviewID: " + reviewID + ")", ex);
        }
    }

    public static QuestAudit addAuditBookRecommended(Long myUserID, Long targetUserID, Long bibID, Long recommendationID) throws BaseException
    {
        try
        {
            // The only helper that sets recommendationID; it also records the target user and the
            // bib under type 11.
            return create(myUserID, 11, bibID, null, targetUserID, null, recommendationID, null, null, null);
        }
        catch (CreateException ex)
        {
            throw new BaseException("Unable to create bib recommendation audit (myUserID: " + myUserID + ", targetUserID: " + targetUserID + ", bibID: " + bibID
                    + ", recommendationID: " + recommendationID + ")", ex);
        }
    }

    public static QuestAudit addAuditComment(Long myUserID, Long bibID, Long reviewID, Long shelfNumber, Long conversationID, Long commentID, Timestamp dateAdded)
            throws BaseException
    {
        try
        {
            // The only helper that calls the eleven-argument create directly, so the caller
            // chooses dateAdded rather than getting the current time. It also carries the
            // conversation and comment IDs under type 69.
            return create(myUserID, 69, bibID, null, null, reviewID, null, shelfNumber, conversationID, commentID, dateAdded);
        }
        catch (CreateException ex)
        {
            throw new BaseException("Unable to create comment audit (myUserID: " + myUserID + ", bibID: " + bibID + ", reviewID: " + reviewID + ", conversationID: "
                    + conversationID + ", commentID: " + commentID + ")", ex);
        }
    }

    public Long getPrimaryKey()
    {
        // Both key accessors return auditID, so they agree, and both are null before the row is
        // persisted.
        return getAuditID();
    }

    public Serializable getPK()
    {
        return getAuditID();
    }

    public Long getAuditID()
    {
        return auditID;
    }

    public void setAuditID(Long auditID)
    {
        this.auditID = auditID;
    }

    public Timestamp getDateAdded()
    {
        return dateAdded;
    }

    public void setDateAdded(Timestamp dateAdded)
    {
        this.dateAdded = dateAdded;
    }

    public Long getOwnerUserID()
    {
        return ownerUserID;
    }

    public void setOwnerUserID(Long ownerUserID)
    {
        this.ownerUserID = ownerUserID;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public Long getBibID()
    {
        return bibID;
    }

    public void setBibID(Long bibID)
    {
        this.bibID = bibID;
    }

    public Long getTargetUserID()
    {
        return targetUserID;
    }

    public void setTargetUserID(Long targetUserID)
    {
        this.targetUserID = targetUserID;
    }

    public Long getReviewID()
    {
        return reviewID;
    }

    public void setReviewID(Long reviewID)
    {
        this.reviewID = reviewID;
    }

    public Long getCommentID()
    {
        return commentID;
    }

    public void setCommentID(Long commentID)
    {
        this.commentID = commentID;
    }

    public Long getConversationID()
    {
        return conversationID;
    }

    public void setConversationID(Long conversationID)
    {
        this.conversationID = conversationID;
    }

    public Long getRecommendationID()
    {
        return recommendationID;
    }

    public void setRecommendationID(Long recommendationID)
    {
        this.recommendationID = recommendationID;
    }

    public Long getShelfNumber()
    {
        return shelfNumber;
    }

    public void setShelfNumber(Long shelfNumber)
    {
        this.shelfNumber = shelfNumber;
    }

    public String getDcpiRecordGUID()
    {
        return dcpiRecordGUID;
    }

    public void setDcpiRecordGUID(String dcpiRecordGUID)
    {
        this.dcpiRecordGUID = dcpiRecordGUID;
    }
}
