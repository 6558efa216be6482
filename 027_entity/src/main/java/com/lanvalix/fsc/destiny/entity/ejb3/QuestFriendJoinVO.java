/*
 * Abstract, serializable value object for a QuestFriendJoin entity. Callers get a concrete
 * instance from getInstance, fill it with initialize or merge, and read or set its composite key,
 * status and added and updated timestamps.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class QuestFriendJoinVO implements EntityVO, Serializable {

	private static final long serialVersionUID = 1L;

	public static QuestFriendJoinVO getInstance() {
		// Lookup is delegated to EJBHelper, keyed by this abstract class; the result is cast, so
		// the helper must return a subclass.
		return (QuestFriendJoinVO)EJBHelper.getVO(QuestFriendJoinVO.class);
	}

	// inbound
	public abstract void initialize(QuestFriendJoin questFriendJoin) throws BaseException;
	public abstract void merge(QuestFriendJoin questFriendJoin) throws BaseException;

	// key
	public Serializable getPK() {
		return getQuestFriendJoinPK();
	}
	public abstract void setQuestFriendJoinPK(QuestFriendJoinPK pk);
	public abstract QuestFriendJoinPK getQuestFriendJoinPK();

	// accessors

	public abstract int getStatus();
	public abstract void setStatus(int status);

	public abstract Timestamp getAdded();
	public abstract void setAdded(Timestamp added);

	public abstract Timestamp getUpdated();
	public abstract void setUpdated(Timestamp updated);

}
