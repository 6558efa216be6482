/*
 * Stores one line of an order: the quantities tracked for a single bib within a single order,
 * keyed by the composite OrderBibPK of order ID and bib ID. The static create method copies the
 * bib's replacement price from BibTextbook, then stores the new row through EJBHelper. A callback
 * that runs before insert and update keeps the currency unit in step with that price. Finders and
 * removal also go through EJBHelper, value objects carry data in and out, and the order and bib ID
 * accessors read and write through the embedded key object rather than through fields of their
 * own.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import org.hibernate.CallbackException;
import org.hibernate.annotations.Proxy;

/**
 * dynamicUpdate makes Hibernate write only the changed columns on UPDATE, and the lazy proxy lets
 * Hibernate return a placeholder that loads on first access.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@NamedQueries( {
        // Sorting by bibID returns the lines of one order in a stable order.
        @NamedQuery(name = "OrderBib.findByOrderID", query = "FROM OrderBib WHERE orderID = :orderID ORDER BY bibID"), })
@Proxy(lazy = true)
public class OrderBib extends ConsortiumEntity {

    // The key object is built eagerly, so setOrderID and setBibID can write into it on a fresh
    // instance without hitting null; create replaces it with a fully populated key.
    @Id
    @AttributeOverrides( {
            // Maps the embedded key's two properties to the orderID and bibID columns of this
            // table.
            @AttributeOverride(name = "orderID", column = @Column(name = "orderID")),
            @AttributeOverride(name = "bibID", column = @Column(name = "bibID")) })
    private OrderBibPK orderBibPK = new OrderBibPK();

    // The primitive quantity fields default to 0 and can never be null.
    private long quantityRequested;

    // Unlike the other quantities this is a Long, so it can hold null as well as 0.
    private Long quantityOrdered;

    private long quantityShipped;

    private long estimatedEnrollment;

    private long quantityCancelled;

    // Whether this is null decides whether updateCurrencyUnitID keeps or clears the currency unit.
    private Long bibReplacementPrice;

    private long quantityReceived;

    private long quantityIncomplete;

    private boolean bibComplete;
    
    // After a flush this is null exactly when bibReplacementPrice is null; otherwise it holds the
    // unit it was set to, or the region default if none was set.
    private Long currencyUnitID;

    // Fails fast with CreateException if the bib cannot be found, so no row is created without a
    // price lookup.
    public static OrderBib create(Long orderID, Long bibID)
            throws javax.ejb.CreateException {
        BibTextbook txt = null;
        try {
            // The FinderException is folded into a CreateException carrying its stack trace as
            // text, so callers handle a single exception type.
            txt = BibTextbook.findByPrimaryKey(bibID);
        } catch (FinderException ex) {
            throw new CreateException(
                    "Unable to get replacement price (bibIDID: " + bibID
                            + ") -- "
                            + StringHelper.stackTraceToString(ex));
        }

        OrderBib orderBib = new OrderBib();
        orderBib.setOrderBibPK(new OrderBibPK(orderID, bibID));
        // The price is copied once at creation, so later changes on the BibTextbook do not reach
        // this row unless it is set again.
        orderBib.setBibReplacementPrice(txt.getReplacementPrice());
        try {
            // A BaseException from storing the row is also wrapped, with the key in the message.
            return EJBHelper.create(orderBib);
        } catch (BaseException ex) {
            throw new CreateException("Unable to create OrderBib with PK: "
                    + orderBib.getOrderBibPK() + " -- "
                    + StringHelper.stackTraceToString(ex));
        }
    }

    // Runs before both insert and update, so the rule holds however the price was changed.
    @PrePersist
    @PreUpdate
    private void updateCurrencyUnitID() {
   	 // With no price, any unit is cleared, so a unit is never stored without a price.
   	 if(this.getBibReplacementPrice()==null) {
       	  setCurrencyUnitID(null);
       	  return;
         }
   	 // An existing unit is kept; only a missing one is filled from the region default.
   	 if(this.getCurrencyUnitID()==null) {
   		 try {
   			setCurrencyUnitID(CurrencyUnitSpecs.defaultRegionFormatCurrencyUnitID());
   		 } catch (BaseException e) {
   			 // CallbackException is unchecked, so it escapes the callback and stops the flush
   			 // instead of saving a priced row with no unit.
   			 throw new CallbackException("Could not get default currency unit",e);
   		 }
   	 }
    }

    // For example, findByOrderID(7) returns every line of order 7 in bibID order; the map holds
    // the single named parameter.
    public static Collection<OrderBib> findByOrderID(Long orderID) {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("orderID", orderID);
        return EJBHelper.findAll("OrderBib.findByOrderID", vals);
    }

    public OrderBibVO getOrderBibValue() {
        // Builds a fresh value object and fills it from this entity's current fields.
        OrderBibVO vo = OrderBibVO.getInstance();
        vo.initialize(this);
        return vo;
    }

    public void setOrderBibValue(OrderBibVO orderBibVO) {
        // Data flows from the value object into this entity, the reverse of getOrderBibValue.
        orderBibVO.merge(this);
    }

    // Returns the same composite key as getPrimaryKey, typed as Serializable for generic callers.
    public Serializable getPK() {
        return getOrderBibPK();
    }

    public OrderBibPK getPrimaryKey() {
        return getOrderBibPK();
    }

    public static OrderBib findByPrimaryKey(OrderBibPK orderBibPK)
            throws javax.ejb.FinderException {
        return (OrderBib) EJBHelper.findByPrimaryKey(OrderBib.class,
                orderBibPK);
    }

    public void remove() throws javax.ejb.RemoveException {
        EJBHelper.delete(this);
    }

    /**
     * Get accessor for persistent field orderID
     */
    public Long getOrderID() {
        // Delegates to the key object, since the order ID lives only there.
        return getOrderBibPK().getOrderID();
    }

    /**
     * Set accessor for persistent field orderID
     */
    public void setOrderID(Long orderID) {
        // Writes into the key object, so this changes the entity's identifier.
        getOrderBibPK().setOrderID(orderID);
    }

    /**
     * Get accessor for persistent field bibID
     */
    public Long getBibID() {
        return getOrderBibPK().getBibID();
    }

    /**
     * Set accessor for persistent field bibID
     */
    public void setBibID(Long bibID) {
        getOrderBibPK().setBibID(bibID);
    }

    /**
     * Get accessor for persistent field orderBibPK
     */
    public OrderBibPK getOrderBibPK() {
        return orderBibPK;
    }

    /**
     * Set accessor for persistent field orderBibPK
     */
    public void setOrderBibPK(OrderBibPK orderBibPK) {
        // Replaces the key object; later setOrderID and setBibID calls modify the new object.
        this.orderBibPK = orderBibPK;
    }

    /**
     * Get accessor for persistent field quantityRequested
     */
    public long getQuantityRequested() {
        return quantityRequested;
    }

    /**
     * Set accessor for persistent field quantityRequested
     */
    public void setQuantityRequested(long quantityRequested) {
        this.quantityRequested = quantityRequested;
    }

    /**
     * Get accessor for persistent field quantityOrdered
     */
    public Long getQuantityOrdered() {
        return quantityOrdered;
    }

    /**
     * Set accessor for persistent field quantityOrdered
     */
    public void setQuantityOrdered(Long quantityOrdered) {
        this.quantityOrdered = quantityOrdered;
    }

    /**
     * Get accessor for persistent field quantityShipped
     */
    public long getQuantityShipped() {
        return quantityShipped;
    }

    /**
     * Set accessor for persistent field quantityShipped
     */
    public void setQuantityShipped(long quantityShipped) {
        this.quantityShipped = quantityShipped;
    }

    /**
     * Get accessor for persistent field estimatedEnrollment
     */
    public long getEstimatedEnrollment() {
        return estimatedEnrollment;
    }

    /**
     * Set accessor for persistent field estimatedEnrollment
     */
    public void setEstimatedEnrollment(long estimatedEnrollment) {
        this.estimatedEnrollment = estimatedEnrollment;
    }

    /**
     * Get accessor for persistent field quantityCancelled
     */
    public long getQuantityCancelled() {
        return quantityCancelled;
    }

    /**
     * Set accessor for persistent field quantityCancelled
     */
    public void setQuantityCancelled(long quantityCancelled) {
        this.quantityCancelled = quantityCancelled;
    }

    /**
     * Get accessor for persistent field bibReplacementPrice
     */
    public Long getBibReplacementPrice() {
        return bibReplacementPrice;
    }

    /**
     * Set accessor for persistent field bibReplacementPrice
     */
    public void setBibReplacementPrice(Long bibReplacementPrice) {
        this.bibReplacementPrice = bibReplacementPrice;
    }

    /**
     * Get accessor for persistent field quantityReceived
     */
    public long getQuantityReceived() {
        return quantityReceived;
    }

    /**
     * Set accessor for persistent field quantityReceived
     */
    public void setQuantityReceived(long quantityReceived) {
        this.quantityReceived = quantityReceived;
    }

    /**
     * Get accessor for persistent field quantityIncomplete
     */
    public long getQuantityIncomplete() {
        return quantityIncomplete;
    }

    /**
     * Set accessor for persistent field quantityIncomplete
     */
    public void setQuantityIncomplete(long quantityIncomplete) {
        this.quantityIncomplete = quantityIncomplete;
    }

    /**
     * Get accessor for persistent field bibComplete
     */
    public boolean isBibComplete() {
        return bibComplete;
    }

    /**
     * Set accessor for persistent field bibComplete
     */
    public void setBibComplete(boolean bibComplete) {
        this.bibComplete = bibComplete;
    }

public Long getCurrencyUnitID() {
	 return currencyUnitID;
 }
 
 public void setCurrencyUnitID(Long currencyUnitID) {
	 this.currencyUnitID = currencyUnitID;
 }
 
 // Pairs the raw price with currencyUnitID, which is filled by updateCurrencyUnitID only when the
 // entity is flushed; a BaseException from building the value is passed to the caller.
 public CurrencyValue getBibReplacementPriceCurrencyValue() throws BaseException {	 
	 return  CurrencyUnitSpecs.buildCurrencyValue(this.bibReplacementPrice,this.currencyUnitID,0);
 }

}
