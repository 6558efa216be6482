/*
 * Declares the abstract value-object form of a QuestComments row. Concrete instances come only
 * from EJBHelper.getVO, and the entity converts to and from it through initialize and merge.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class QuestCommentsVO implements EntityVO, Serializable
{

    private static final long serialVersionUID = 1L;

    public static QuestCommentsVO getInstance()
    {
        return (QuestCommentsVO) EJBHelper.getVO(QuestCommentsVO.class);
    }

    public static QuestCommentsVO getInstance(Long conversationID, Long userID, String data, Timestamp created, Boolean hidden, boolean approved)
    {
        // Sets every property except commentID, which stays unset until it is copied from a
        // persisted entity. Whether the 255-character limit applies to data here depends on the
        // concrete VO.
        QuestCommentsVO vo = (QuestCommentsVO) EJBHelper.getVO(QuestCommentsVO.class);
        vo.setConversationID(conversationID);
        vo.setUserID(userID);
        vo.setData(data);
        vo.setCreated(created);
        vo.setHidden(hidden);
        vo.setApproved(approved);
        return vo;
    }

    /**
     * Called by QuestComments.getQuestCommentsValue on a fresh VO, while merge is called by
     * setQuestCommentsValue with the entity as its target.
     */
    public abstract void initialize(QuestComments entity) throws BaseException;

    public abstract void merge(QuestComments entity) throws BaseException;

    public abstract Long getCommentID();

    public abstract void setCommentID(Long commentID);

    public abstract Long getConversationID();

    public abstract void setConversationID(Long conversationID);

    public abstract Long getUserID();

    public abstract void setUserID(Long userID);

    public abstract Timestamp getCreated();

    public abstract void setCreated(Timestamp created);

    public abstract String getData();

    public abstract void setData(String data);

    public abstract void setHidden(Boolean hidden);

    public abstract Boolean getHidden();

    public abstract void setApproved(boolean approved);

    public abstract boolean getApproved();

}
