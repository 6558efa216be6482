/*
 * Abstract value object for a state carrier, declaring accessors for ID, name and deleted flag and
 * exposing the carrier ID as its key; instances come from EJBHelper.getVO.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class StateCarrierVO implements java.io.Serializable, EntityVO 
{
	public abstract void initialize(StateCarrier entity);

	public abstract void merge(StateCarrier entity);

	public static StateCarrierVO getInstance()
	{
		// The cast throws ClassCastException if getVO returns something not extending this class.
		return (StateCarrierVO)EJBHelper.getVO( StateCarrierVO.class );
	}

	public abstract java.lang.Long getCarrierID();
	public abstract void setCarrierID(java.lang.Long carrierID);

	public abstract java.lang.String getName();
	public abstract void setName(java.lang.String name);

	public abstract boolean isDeleted();
	public abstract void setDeleted(boolean deleted);
	
	/**
	 * The boxed carrier ID is returned unchanged as the primary key.
	 */
	public Serializable getPK()
	{
		return getCarrierID();
	}
}
