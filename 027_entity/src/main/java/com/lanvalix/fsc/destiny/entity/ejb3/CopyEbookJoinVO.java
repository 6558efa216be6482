/*
 * Declares the value-object contract for a copy-ebook join: a copy ID, a UUID, a last-checked
 * timestamp and a checkout method ID, with initialize and merge methods taking a CopyEbookJoin.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public interface CopyEbookJoinVO extends EntityVO, Serializable
{
	public void initialize(CopyEbookJoin e);
	public void merge(CopyEbookJoin e);
	
	@Override
	public Serializable getPK();
	
	public void setCopyID(Long copyID);
	public Long getCopyID();
	
	public String getUUID();
	public void setUUID(String uuid);
	
	public Timestamp getDateLastChecked(); 
	public void setDateLastChecked(Timestamp dateChecked);
	
	public Long getCheckoutMethod();
	public void setCheckoutMethod(Long methodID);
}
