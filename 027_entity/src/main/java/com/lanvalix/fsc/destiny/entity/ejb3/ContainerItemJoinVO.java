/*
 * Abstract serializable value object linking a parent copy ID to a child copy ID, keyed by a
 * container item ID.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class ContainerItemJoinVO implements EntityVO, Serializable {

	/**
	 * @see java.io.Serializable
	 */
	private static final long serialVersionUID = 1L;

	/* (non-Javadoc)
	 * @see com.lanvalix.fsc.destiny.util.ejb3.EntityVO#getPK()
	 */
	@Override
	public Serializable getPK() {
		// The primary key is the container item ID, so getPK returns null until that ID is set.
		return getContainerItemID();
	}
	
	public abstract void initialize(ContainerItemJoin containerItemJoin);
	
	public abstract void merge(ContainerItemJoin containerItemJoin);
	
	public abstract Long getContainerItemID();
	
	public abstract void setContainerItemID(Long containerItemID);
	
	public abstract Long getParentCopyID();
	
	public abstract void setParentCopyID(Long parentCopyID);
	
	public abstract Long getChildCopyID();
	
	public abstract void setChildCopyID(Long childCopyID);

}
