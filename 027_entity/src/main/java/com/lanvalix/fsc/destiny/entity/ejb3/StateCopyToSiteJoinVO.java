/*
 * Abstract value object for StateCopyToSiteJoin, with the four persisted fields as abstract
 * accessors and initialize and merge to copy data to and from an entity. Concrete instances are
 * never created directly: both getInstance overloads get one from EJBHelper.getVO.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class StateCopyToSiteJoinVO implements EntityVO, Serializable {

	private static final long serialVersionUID = 1L;
	
	// Class behavior
	abstract public void initialize(StateCopyToSiteJoin e) throws BaseException;
	/**
	 * Copies this object's fields onto the given entity; the entity's setStateCopyToSiteJoinVO
	 * calls it.
	 */
	abstract public void merge(StateCopyToSiteJoin e) throws BaseException;
	
	// Class methods
    public static StateCopyToSiteJoinVO getInstance() {
        // The concrete subclass is chosen by EJBHelper.getVO; this method only casts the result.
        return (StateCopyToSiteJoinVO)EJBHelper.getVO(StateCopyToSiteJoinVO.class);
    }

    /**
     * Builds a value object through the no-argument getInstance and then sets each field, so the
     * result is ready to pass to StateCopyToSiteJoin.create.
     */
    public static StateCopyToSiteJoinVO getInstance(Long stateCopyID, long status, Long stateSiteID, Timestamp dateLost) {
    	StateCopyToSiteJoinVO vo = StateCopyToSiteJoinVO.getInstance();
    	vo.setStateCopyID(stateCopyID);
		vo.setStatus(status);
		vo.setStateSiteID(stateSiteID);
		vo.setDateLost(dateLost);
		return vo;
	}

	// Instance methods
	public abstract StateCopyToSiteJoinVO copyThisVO();
	
	// Accessors
	public abstract Long getStateCopyID();
	public abstract void setStateCopyID(Long stateCopyID);
	
	public abstract long getStatus();
	public abstract void setStatus(long status);
	
	public abstract Long getStateSiteID();
	public abstract void setStateSiteID(Long stateSiteID);
	
	public abstract Timestamp getDateLost();
	public abstract void setDateLost(Timestamp dateLost);
	
}
