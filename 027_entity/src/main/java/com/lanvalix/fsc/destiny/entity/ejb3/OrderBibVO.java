/*
 * Abstract value object for one order-bib record, whose concrete implementation is obtained
 * through the static factory. Subclasses load state from an OrderBib bean via initialize and write
 * it back via merge. The key is built from the order ID and the bib ID together.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/*
 * Implementations must provide both
 * merge() and initialize()
 */
public abstract class OrderBibVO 
implements EntityVO, java.io.Serializable
{
	/**
	 * Use this class to get a new instance of the vo
	 * without knowing what it actually is
	 */
	public static OrderBibVO getInstance()
	{
		// The helper picks the concrete class from the abstract type, so callers never name it; if
		// it returns another type, the cast throws ClassCastException.
		return (OrderBibVO) EJBHelper.getVO(OrderBibVO.class);
	}
	
    /**
     * initialize
     */
    public abstract void initialize(OrderBib bean);
    
    
    /**
     * merge
     */
    public abstract void merge(OrderBib bean);
    
    
    /**
     * copyThisVO
     * 
     * Copy this vo
     */
    public abstract OrderBibVO copyThisVO();
    
    
	// 
	// Primary Key Methods
	//
    @Override
    public Serializable getPK()
    {
        // The key is rebuilt from the current IDs on each call, so it follows later setOrderID or
        // setBibID calls, and null IDs pass through unchanged.
        return new OrderBibPK(this.getOrderID(), this.getBibID());
    }
    
    
    public OrderBibPK getPrimaryKey()
    {
        // Gives the same key as getPK but typed as OrderBibPK, so callers avoid a cast.
        return new OrderBibPK(this.getOrderID(), this.getBibID());
    }
	
    
    public abstract Long getOrderID();
    public abstract void setOrderID(Long orderID);
    
    
    public abstract Long getBibID();
    public abstract void setBibID(Long bibID);
    
    
    public abstract long getQuantityRequested();
    public abstract void setQuantityRequested(long quantityRequested);
    
    
    /**
     * Unlike the primitive long quantities, this boxed Long can be null, so callers must check
     * before unboxing.
     */
    public abstract Long getQuantityOrdered();
    public abstract void setQuantityOrdered(Long quantityOrdered);
    
    
    public abstract long getQuantityShipped();
    public abstract void setQuantityShipped(long quantityShipped);

    
    public abstract long getEstimatedEnrollment();
    public abstract void setEstimatedEnrollment(long estimatedEnrollment);

    
    public abstract long getQuantityCancelled();
    public abstract void setQuantityCancelled(long quantityCancelled);

    
    /**
     * Boxed like the IDs, so it may be null where the primitive counts cannot.
     */
    public abstract Long getBibReplacementPrice();
    public abstract void setBibReplacementPrice(Long bibReplacementPrice);

    
    public abstract long getQuantityReceived();
    public abstract void setQuantityReceived(long quantityReceived);

    
    public abstract long getQuantityIncomplete();
    public abstract void setQuantityIncomplete(long quantityIncomplete);

    
    public abstract boolean isBibComplete();
    public abstract void setBibComplete(boolean bibComplete);

    
    public abstract Long getCurrencyUnitID();
    public abstract void setCurrencyUnitID(Long currencyUnitID);

    
    public abstract void updateDirtyFields(String[] dirtyFieldArray, boolean asNewVO);

}
