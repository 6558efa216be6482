/*
 * Holds the composite key of an OrderBib row and compares it by value on orderID and bibID, either
 * of which may be null.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.jbosshelper.ejb3.EJB3CompositePK;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class OrderBibPK implements EJB3CompositePK, Serializable {

	private static final long serialVersionUID = 1L;
	
	private Long orderID;
    private Long bibID;
    
    /**
     * Embeddable classes need a no-argument constructor so the persistence provider can
     * instantiate them.
     */
    public OrderBibPK() {
        super();
    }
    
    public OrderBibPK(Long orderID, Long bibID) {
        this.orderID = orderID;
        this.bibID = bibID;
    }
    
    /**
     * Get accessor for persistent field orderID
     */
    public Long getOrderID() {
        return orderID;
    }
    
    /**
     * Set accessor for persistent field orderID
     */
    public void setOrderID(Long orderID) {
        this.orderID = orderID;
    }
    
    /**
     * Get accessor for persistent field bibID
     */
    public Long getBibID() {
        return bibID;
    }
    
    /**
     * Set accessor for persistent field bibID
     */
    public void setBibID(Long bibID) {
        this.bibID = bibID;
    }
    
		/**
		 * Keys are equal when both IDs match, with two nulls counting as a match; bibID is
		 * compared only once orderID matches.
		 */
		public boolean equals(Object obj) {
        
        boolean isEquals = false;
        if (obj instanceof OrderBibPK) {
        		OrderBibPK that = (OrderBibPK)obj;
            isEquals = (this.getOrderID() == null) ?
            		that.getOrderID() == null : this.getOrderID().equals(((OrderBibPK) obj).getOrderID());
            if (isEquals) {
                isEquals = (this.getBibID() == null) ?
                		that.getBibID() == null : this.getBibID().equals(((OrderBibPK) obj).getBibID());
            }
        }
        
        return isEquals;
    }
    
    /**
     * Hashes the concatenated text, so orderID 12 and bibID 345 give "12345"; null parts become
     * "null" instead of throwing, and equal keys always produce equal strings.
     */
    public int hashCode() {
        return (orderID + "" + bibID).hashCode();
    }
    
    public String toString() {
        return "OrderPK -- orderID: " + this.getOrderID() +
                ", siteID: " + this.getBibID();
    }
    
}
