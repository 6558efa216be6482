package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Value object for the <code>CircPolicy</code> EJB3 entity
 */
public abstract class CircPolicyVO implements EntityVO, Serializable
{
	/**
	 * Factory method to create instances of this value object 
	 */
	public static CircPolicyVO getInstance()
	{
		// The concrete subclass comes from EJBHelper.getVO. This abstract class is never
		// instantiated directly.
		return (CircPolicyVO)EJBHelper.getVO(CircPolicyVO.class);
	}
	
	/**
	 * Factory method to create instances of this value object 
	 */
	public static final CircPolicyVO getInstance(
		Long circTypeID, Long patronTypeID, Integer maxCheckouts, long maxRenewals, long periodType, long loanPeriod,           
		Timestamp fixedDueDate, long fineIncrement, long gracePeriod , long maximumFine, Long currencyUnitID
	)
	{
		// The parameter order differs from CircPolicy.create. Here maxCheckouts comes third, and
		// gracePeriod precedes maximumFine, so positional arguments copied from create would swap
		// those two values silently.
		CircPolicyVO vo = (CircPolicyVO)EJBHelper.getVO(CircPolicyVO.class);
		vo.setCircTypeID(circTypeID);
		vo.setPatronTypeID(patronTypeID);
		vo.setMaxCheckouts(maxCheckouts);
		vo.setMaxRenewals(maxRenewals);
		vo.setPeriodType(periodType);
		vo.setLoanPeriod(loanPeriod);
		vo.setFixedDueDate(fixedDueDate);
		vo.setFineIncrement(fineIncrement);
		vo.setGracePeriod(gracePeriod);
		vo.setMaximumFine(maximumFine);
		vo.setCurrencyUnitID(currencyUnitID);
		
		return vo;
	}

	/**
	 * Initializes this VO from a non-transient instance
	 */
	public abstract void initialize(CircPolicy instance);

	/**
	 * Updates a non-transient instance from this VO's values
	 */
	public abstract void merge(CircPolicy instance);
	
	/**
	 * Creates a copy of this VO
	 */
	public abstract CircPolicyVO copyThisVO();

	/** See CircPolicy.getCircTypeID */
	public abstract Long getCircTypeID();

	/** See CircPolicy.setCircTypeID */
	public abstract void setCircTypeID(Long circTypeID);

	/** See CircPolicy.getPatronTypeID */
	public abstract Long getPatronTypeID();

	/** See CircPolicy.setPatronTypeID */
	public abstract void setPatronTypeID(Long patronTypeID);

	/** See CircPolicy.getMaxCheckouts */
	public abstract Integer getMaxCheckouts();

	/** See CircPolicy.setMaxCheckouts */
	public abstract void setMaxCheckouts(Integer maxCheckouts);

	/** See CircPolicy.getMaxRenewals */
	public abstract long getMaxRenewals();

	/** See CircPolicy.setMaxRenewals */
	public abstract void setMaxRenewals(long maxRenewals);

	/** See CircPolicy.getPeriodType */
	public abstract long getPeriodType();

	/** See CircPolicy.setPeriodType */
	public abstract void setPeriodType(long periodType);

	/** See CircPolicy.getLoanPeriod */
	public abstract long getLoanPeriod();

	/** See CircPolicy.setLoanPeriod */
	public abstract void setLoanPeriod(long loanPeriod);

	/** See CircPolicy.getFixedDueDate */
	public abstract Timestamp getFixedDueDate();

	/** See CircPolicy.setFixedDueDate */
	public abstract void setFixedDueDate(Timestamp fixedDueDate);

	/** See CircPolicy.getFineIncrement */
	public abstract long getFineIncrement();

	/** See CircPolicy.setFineIncrement */
	public abstract void setFineIncrement(long fineIncrement);
	
	/** See CircPolicy.setGracePeriod */
	public abstract void setGracePeriod(long gracePeriod);

	/** See CircPolicy.getGracePeriod */
	public abstract long getGracePeriod();

	/** See CircPolicy.setMaximumFine */
	public abstract void setMaximumFine(long maximumFine);

	/** See CircPolicy.getMaximumFine */
	public abstract long getMaximumFine();

	/** See CircPolicy.getCurrencyUnitID */
	public abstract Long getCurrencyUnitID();

	/** See CircPolicy.setCurrencyUnitID */
	public abstract void setCurrencyUnitID(Long currencyUnitID);
	
	/**
	 * Updates this object's fields according to the given dirty field list
	 */
	public abstract void updateDirtyFields(String[] dirtyVOList,boolean isDirty);
	
	/** See EntityVO.getPK() */
	public Serializable getPK()
	{
		// Builds a new key on each call from the current IDs, so it reflects later setter changes.
		// It equals the entity's key by value, not by identity.
		return new CircPolicyPK(getCircTypeID(), getPatronTypeID());
	}
	
	/** Gets the primary key for this VO */
	public CircPolicyPK getPrimaryKey()
	{
		// The same key as getPK, typed as CircPolicyPK.
		return new CircPolicyPK(getCircTypeID(), getPatronTypeID());
	}
}
