/*
 * A persisted weekly delivery schedule for one pair of sites: a schedule site and a ship-to site,
 * which together form the embedded composite key. Seven boolean flags mark the weekdays on which
 * delivery happens. Static methods create, look up and query rows through EJBHelper, and `remove`
 * deletes the current instance. Data moves to and from `DeliveryScheduleVO` with `initialize`
 * (entity to VO) and `merge` (VO to entity).
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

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

/**
 * The seven day flags are OR'd together, so a schedule with every flag false is never returned.
 * The parameter name `shiptositeID` must match the map key used in
 * findMediaSitesThatCanBeSearched.
 */
@NamedQueries({
  @NamedQuery( 
      name = "DeliverySchedule.FindMediaSitesThatCanBeSearched", 
      query = " FROM DeliverySchedule WHERE ( Monday = 1 OR Tuesday = 1 OR Wednesday = 1 OR Thursday = 1 OR Friday = 1"
        +"\n  OR Saturday = 1 OR Sunday = 1) AND shiptositeID =:shiptositeID"
  )
  })

@Entity
@org.hibernate.annotations.Entity
public class DeliverySchedule extends ConsortiumEntity implements Serializable {

  // The identifier is the whole embedded key. Each override maps one key property to a column of
  // the same name.
  @Id
  @AttributeOverrides({
    @AttributeOverride(name="scheduleSiteID", column = @Column(name = "scheduleSiteID")),   
    @AttributeOverride(name="shipToSiteID", column = @Column(name = "shipToSiteID")) })
    private DeliverySchedulePK deliverySchedulePK;
  // These flags are the only non-key state. The named query compares each one to 1.
  private boolean monday;
  private boolean tuesday;
  private boolean wednesday;
  private boolean thursday;
  private boolean friday;
  private boolean saturday;
  private boolean sunday;

  public DeliverySchedulePK getDeliverySchedulePK() {
    return this.deliverySchedulePK;
  }

  // This reads through the composite key, so the key must be set first. With a null key, this
  // getter and getShipToSiteID throw NullPointerException.
  public Long getScheduleSiteID() {
    return this.deliverySchedulePK.getScheduleSiteID();
  }

  public Long getShipToSiteID() {
    return this.deliverySchedulePK.getShipToSiteID();
  }

  public void setDeliverySchedulePK(DeliverySchedulePK deliverySchedulePK) {
    this.deliverySchedulePK = deliverySchedulePK;
  }

  public boolean getMonday() {
    return this.monday;
  }

  public void setMonday(boolean monday) {
    this.monday = monday;
  }

  public boolean getTuesday() {
    return this.tuesday;
  }

  public void setTuesday(boolean tuesday) {
    this.tuesday = tuesday;
  }

  public boolean getWednesday() {
    return this.wednesday;
  }

  public void setWednesday(boolean wednesday) {
    this.wednesday = wednesday;
  }

  public boolean getThursday() {
    return this.thursday;
  }

  public void setThursday(boolean thursday) {
    this.thursday = thursday;
  }

  public boolean getFriday() {
    return this.friday;
  }

  public void setFriday(boolean friday) {
    this.friday = friday;
  }

  public boolean getSaturday() {
    return this.saturday;
  }

  public void setSaturday(boolean saturday) {
    this.saturday = saturday;
  }

  public boolean getSunday() {
    return this.sunday;
  }

  public void setSunday(boolean sunday) {
    this.sunday = sunday;
  }

  // The key has to be set before EJBHelper.create because the identifier is not generated. Any
  // exception from building or persisting is rethrown as CreateException, with the cause's
  // toString appended to the message. The caller gets the instance returned by EJBHelper.create,
  // not necessarily the one built here.
  public static DeliverySchedule create(Long scheduleSiteID, Long shipToSiteID) 
  throws CreateException {
    DeliverySchedule ds = new DeliverySchedule();
    try {
      ds.setDeliverySchedulePK(new DeliverySchedulePK(scheduleSiteID, shipToSiteID));
      //TODO not sure if this is correct.
      ds = EJBHelper.create(ds);
    }
    catch (Exception ex) {
      throw new CreateException("Unable to create DeliverySchedule " + ex);
    }
    return ds;
  }

  // This is the entity-to-VO direction: a fresh instance from getInstance is filled from this
  // entity.
  public DeliveryScheduleVO getDeliveryScheduleValue() throws BaseException {
    DeliveryScheduleVO vo = DeliveryScheduleVO.getInstance();
    vo.initialize(this);
    return vo;
  }

  // This is the VO-to-entity direction: the VO copies its values onto this entity. Nothing here
  // calls EJBHelper, so no persistence call is made.
  public void setDeliveryScheduleValue(DeliveryScheduleVO deliveryScheduleVO) throws BaseException {
    deliveryScheduleVO.merge(this);
  }

  public void remove() throws RemoveException {
    EJBHelper.delete(this);
  }

  // siteID is bound to the ship-to half of the key. For example, siteID 7 returns every schedule
  // whose shipToSiteID is 7 and which has at least one delivery day.
  public static Collection findMediaSitesThatCanBeSearched(Long siteID) {
    HashMap<String,Object> vals = new HashMap<String,Object>(1);
    vals.put("shiptositeID", siteID);
    return EJBHelper.findAll("DeliverySchedule.FindMediaSitesThatCanBeSearched", vals);
  }

  public static DeliverySchedule findByPrimaryKey(DeliverySchedulePK key) 
  throws FinderException {
    return (DeliverySchedule) EJBHelper.findByPrimaryKey(DeliverySchedule.class, key);
  }

  // Exposes the composite key as the entity's Serializable identifier.
  public Serializable getPK() {
    return this.getDeliverySchedulePK();
  }
}
