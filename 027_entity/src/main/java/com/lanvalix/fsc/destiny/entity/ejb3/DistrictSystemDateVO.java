/*
 * Declares a serializable value-object contract for a district system date. initialize fills it
 * from a DistrictSystemDate entity, merge takes such an entity and may throw BaseException, and
 * accessors cover the date range, due date, checkout start days, collection type and fixed loan
 * period.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public interface DistrictSystemDateVO extends EntityVO, Serializable {
	
	public void initialize(DistrictSystemDate de);
	
	public void merge(DistrictSystemDate de) throws BaseException;

	/**
	 * The key is typed only as Serializable, so this contract does not fix its concrete class.
	 */
	public Serializable getPK();

	public void setPK(Serializable pk);
	
	public Long getSystemDateID();
	
	public void setSystemDateID(Long systemDateID) ;
	
	public String getDescription(); 
	
	public void setDescription(String description); 
	
	/**
	 * There is no matching setter here, so the sort key is read-only through this interface.
	 */
	public String getDescriptionSortKey() ;
	
	public Timestamp getStartDate() ;
	
	public void setStartDate(Timestamp startDate) ;
	
	public Timestamp getEndDate(); 
	
	public void setEndDate(Timestamp endDate);
	
	public Timestamp getDueDate();
	
	public void setDueDate(Timestamp dueDate) ;
	
	public int getCheckoutStartDays() ;
	
	public void setCheckoutStartDays(int checkoutStartDays); 
	
	public int getCollectionType();
	
	public void setCollectionType(int collectionType);
	
	/**
	 * This is a boxed Long, so unlike the int fields above it can hold null.
	 */
	public Long getLoanPeriodFixedDays(); 
	
	public void setLoanPeriodFixedDays( Long loanPeriodFixedDays );
		
	public DistrictSystemDateVO copyThisVO();

}
