/*
 * Abstract value object holding one copy's vendor, funding source, copy number, three
 * descriptions, three enumerations, sublocation, overflow 852 text and last import job, keyed by
 * copy ID. Implementations come from getInstance and exchange state with a CopyLibrary entity
 * through initialize and merge, both of which may throw BaseException.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class CopyLibraryVO implements EntityVO, Serializable{
	private static final long serialVersionUID = 1L;

	public static CopyLibraryVO getInstance() {
		// EJBHelper.getVO picks the concrete class, and the cast throws ClassCastException if it
		// returns some other type.
		return (CopyLibraryVO) EJBHelper.getVO(CopyLibraryVO.class);
	}

	public abstract void initialize(CopyLibrary entity) throws BaseException;

	public abstract void merge(CopyLibrary entity) throws BaseException;

	public abstract Long getCopyID();

	public abstract void setCopyID(Long copyID);

	@Override
	public Serializable getPK() {
		return getCopyID();
	}
	
	public abstract String getVendor();

	public abstract void setVendor(String vendor);

	public abstract String getFundingSource();

	public abstract void setFundingSource(String fundingSource);

	public abstract String getCopyNumber();

	public abstract void setCopyNumber(String copyNumber);

	public abstract String getDescription1();

	public abstract void setDescription1(String description1);

	public abstract String getDescription2();

	public abstract void setDescription2(String description2);

	public abstract String getDescription3();

	public abstract void setDescription3(String description3);

	public abstract String getEnumeration1();

	public abstract void setEnumeration1(String enumeration1);

	public abstract String getEnumeration2();

	public abstract void setEnumeration2(String enumeration2);

	public abstract String getEnumeration3();

	public abstract void setEnumeration3(String enumeration3);

	public abstract String getSublocation();

	public abstract void setSublocation(String sublocation);

	public abstract String getOverflow852();

	public abstract void setOverflow852(String overflow852);

	public abstract Long getLastImportJobID();

	public abstract void setLastImportJobID(Long importJobID);
	
	public abstract boolean isDirty();

	/**
	 * Declared to return a CopyLibraryVO, so callers can duplicate one without knowing the
	 * concrete class.
	 */
	public abstract CopyLibraryVO copyThisVO();
}
