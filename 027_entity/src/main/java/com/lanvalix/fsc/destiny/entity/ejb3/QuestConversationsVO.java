/*
 * Declares the abstract value object that carries a conversation's fields apart from the entity.
 * Concrete instances come from EJBHelper.getVO rather than direct construction. The entity passes
 * itself to initialize to produce a VO, and to merge when a VO is set on it, and the concrete
 * subclass defines what both do.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class QuestConversationsVO implements EntityVO, Serializable {

  private static final long serialVersionUID = 1L;

  public QuestConversationsVO() {}

  public static QuestConversationsVO getInstance() {
    return (QuestConversationsVO) EJBHelper.getVO(QuestConversationsVO.class);
  }

  public static QuestConversationsVO getInstance(Long user1ID, Long user2ID,
                                                 Long auditID, Timestamp created) {
    // Sets every field except conversationID, which keeps whatever value the concrete instance
    // starts with.
    QuestConversationsVO vo = (QuestConversationsVO) EJBHelper.getVO(QuestConversationsVO.class);
    vo.setUser1ID(user1ID);
    vo.setUser2ID(user2ID);
    vo.setAuditID(auditID);
    vo.setCreated(created);
    return vo;
  }

  public abstract void initialize(QuestConversations entity)
    throws BaseException;

  public abstract void merge(QuestConversations entity) throws BaseException;

  public abstract Long getConversationID();

  public abstract void setConversationID(Long conversationID);

  public abstract Long getUser1ID();

  public abstract void setUser1ID(Long user1ID);

  public abstract Long getUser2ID();

  public abstract void setUser2ID(Long user2ID);

  public abstract Long getAuditID();

  public abstract void setAuditID(Long auditID);

  public abstract Timestamp getCreated();

  public abstract void setCreated(Timestamp created);
}
