/*
 * Declares the abstract value-object form of a QuestAudit row. Concrete instances come only from
 * EJBHelper.getVO, and entity and VO are linked through initialize and merge. It has no
 * dcpiRecordGUID property, so that column is not carried by this VO.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class QuestAuditVO implements EntityVO, Serializable
{

    private static final long serialVersionUID = 1L;

    public static QuestAuditVO getInstance()
    {
        // Returns an empty VO; callers fill it themselves or through initialize.
        return (QuestAuditVO) EJBHelper.getVO(QuestAuditVO.class);
    }

    public static QuestAuditVO getInstance(Long ownerUserID, int type, Long bibID, Long targetUserID, Long reviewID, 
            Long recommendationID, Long shelfNumber, Long conversationID, Long commentID)
    {
        // Leaves auditID unset and always stamps dateAdded with the current time, because this
        // factory takes no timestamp parameter.
        QuestAuditVO vo = (QuestAuditVO) EJBHelper.getVO(QuestAuditVO.class);
        vo.setOwnerUserID(ownerUserID);
        vo.setType(type);
        vo.setBibID(bibID);
        vo.setTargetUserID(targetUserID);
        vo.setReviewID(reviewID);
        vo.setRecommendationID(recommendationID);
        vo.setShelfNumber(shelfNumber);
        vo.setDateAdded(TimestampHelper.getNow());
        vo.setCommentID(commentID);
        vo.setConversationID(conversationID);
        return vo;
    }

    /**
     * Called by QuestAudit.getQuestAuditValue on a fresh VO.
     */
    public abstract void initialize(QuestAudit questAudit) throws BaseException;

    /**
     * Called by QuestAudit.setQuestAuditValue with the entity as its target.
     */
    public abstract void merge(QuestAudit questAudit) throws BaseException;

    public abstract Long getAuditID();

    public abstract void setAuditID(Long auditID);

    public abstract Long getOwnerUserID();

    public abstract void setOwnerUserID(Long ownerUserID);

    public abstract int getType();

    public abstract void setType(int type);

    public abstract Long getBibID();

    public abstract void setBibID(Long bibID);

    public abstract Long getTargetUserID();

    public abstract void setTargetUserID(Long targetUserID);

    public abstract Long getReviewID();

    public abstract void setReviewID(Long reviewID);

    public abstract Long getCommentID();

    public abstract void setCommentID(Long commentID);

    public abstract Long getConversationID();

    public abstract void setConversationID(Long conversationID);

    public abstract Long getRecommendationID();

    public abstract void setRecommendationID(Long recommendationID);

    public abstract Long getShelfNumber();

    public abstract void setShelfNumber(Long shelfNumber);

    public abstract Timestamp getDateAdded();

    public abstract void setDateAdded(Timestamp dateAdded);
}
