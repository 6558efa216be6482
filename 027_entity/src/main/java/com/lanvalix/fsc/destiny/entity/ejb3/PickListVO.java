/*
 * Describes pick list data as an abstract, serializable value object whose concrete class is not
 * chosen here: getInstance asks EJBHelper for the implementation registered for this type. Each
 * instance is then paired with a PickList entity through initialize or merge, and either step can
 * fail with BaseException.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * ValueObject for PickList entity bean.
 */
public abstract class PickListVO implements EntityVO, Serializable {
	private static final long serialVersionUID = 1L;

	public static PickListVO getInstance() {
		// The cast assumes EJBHelper returns a PickListVO subclass for this key; any other object
		// fails here with ClassCastException.
		return (PickListVO)EJBHelper.getVO(PickListVO.class);
	}

	public abstract void initialize(PickList entity) throws BaseException;

	public abstract void merge(PickList entity) throws BaseException;
	
	public abstract Long getPickListID();

	public abstract void setPickListID(Long pickListID);

	public abstract Long getSiteID();

	public abstract void setSiteID(Long siteID);

	public abstract Timestamp getDateCreated();

	public abstract void setDateCreated(Timestamp dateCreated);

	public abstract Timestamp getDateFor();

	public abstract void setDateFor(Timestamp dateFor);

	public abstract Long getGroupBy();

	public abstract void setGroupBy(Long groupBy);

	public abstract Long getDeliveryMethod();

	public abstract void setDeliveryMethod(Long deliveryMethod);

	public abstract Long getShipJobID();

	public abstract void setShipJobID(Long shipJobID);
}
