/*
 * Declares a serializable value-object contract for a patron type, covering site and ID keys,
 * description, checkout and hold limits, hold-expiry values, due-date caps and LDAP source IDs.
 * Values pass to and from a PatronType through initialize and merge, and copyThisVO returns
 * another PatronTypeVO.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public interface PatronTypeVO extends EntityVO, Serializable {
   
	/**
	 * The key is exposed only as Serializable and is paired with setPK below.
	 */
	@Override
	public Serializable getPK();
	
	public void setPK(Serializable pPK);
	
	/**
	 * The IDs are boxed Long and may be null, while the primitive long limits below always hold a
	 * value.
	 */
	public Long getPatronTypeID();
	public void setPatronTypeID(Long pPatronTypeID);
	
	public Long getSiteID();
	public void setSiteID(Long pSiteID);
	
	public String getPatronTypeDescription();
	public void setPatronTypeDescription(String pPatronTypeDescription);
	
	public long getDefaultPriority();
	public void setDefaultPriority(long pDefaultPriority);
	
	public long getMaxCheckouts();	
	public void setMaxCheckouts(long pMaxCheckouts);
	
	public long getMaxHolds();
	public void setMaxHolds(long pMaxHolds);

	public long getPendingHoldExpire();
	public void setPendingHoldExpire(long pPendingHoldExpire);
	
	public long getReadyHoldExpire();
	public void setReadyHoldExpire(long pReadyHoldExpire);

	public Timestamp getCeilingDueDate();
	/**
	 * This is the only setter declared to throw BaseException, so callers must handle a rejected
	 * ceiling date.
	 */
	public void setCeilingDueDate(Timestamp pCeilingDate) throws BaseException;
	
	/**
	 * There is no setter for the sort key, so it is read-only through this interface.
	 */
	public String getPatronTypeSortKey();
	
	public boolean isBlockOnFinesOrOverdues();
	public void setBlockOnFinesOrOverdues(boolean pBlockOnFinesOrOverdues);
	
	public long getSifType();
	public void setSifType(long pSifType);
	
	public Timestamp getFixedDueDate();
	public void setFixedDueDate(Timestamp pFixedDueDate);
	
	public Long getLdapPrimarySourceID();
	public void setLdapPrimarySourceID(Long pLdapPRimarySourceID);
	
	public Long getLdapSecondarySourceID();
	public void setLdapSecondarySourceID(Long pLdapSecondarySourceID);
	
	public boolean isIncludeInTopTen();
	public void setIncludeInTopTen(boolean pIncludeInTopTen);
	public boolean isIncludeInTopTenDirty();
	/**
	 * This takes the flag's new value rather than only clearing it.
	 */
	public void resetIncludeInTopTenDirty(boolean pIncludeInTopTenDirty);
	
	public void initialize(PatronType pFrom);
	public PatronTypeVO copyThisVO();
	/**
	 * Unlike initialize, merge declares BaseException, so writing into a PatronType may fail.
	 */
	public void merge(PatronType pInto) throws BaseException;
}
