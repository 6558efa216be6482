/*
 * An embeddable composite key made of two Long site ids. Equality requires both ids to match. The
 * hash is computed from the two ids' decimal strings joined together, so (12, 3) and (1, 23) both
 * hash "123" but are not equal.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class DeliverySchedulePK implements Serializable {

  private static final long serialVersionUID = 1L;
  
  public Long scheduleSiteID;

  public Long shipToSiteID;
  
  /**
   * The no-argument constructor lets JPA instantiate the embeddable before filling its fields.
   */
  public DeliverySchedulePK(){}

  public DeliverySchedulePK(Long scheduleSiteID, Long shipToSiteID) {
    this.scheduleSiteID = scheduleSiteID;
    this.shipToSiteID = shipToSiteID;
  }

  @Override
  public boolean equals(Object obj) {
    // The classes are compared exactly, so an instance of a subclass never equals an instance of
    // this class.
    if ((obj == null) || (!this.getClass().equals(obj.getClass()))) {
      return false;
    }
    DeliverySchedulePK that = (DeliverySchedulePK) obj;
    return (this.scheduleSiteID.equals(that.scheduleSiteID))
      && (this.shipToSiteID.equals(that.shipToSiteID));

  }

  @Override
  public int hashCode() {
    return ((scheduleSiteID.toString() +shipToSiteID.toString()).hashCode());
  }

  @Override
  public String toString() {
    return "ScheduleSiteID=[" + scheduleSiteID + "], ShipToSiteID=[" + shipToSiteID + "]";
  }
  
  public Long getScheduleSiteID() {
    return scheduleSiteID;
  }
  
  public void setScheduleSiteID(Long scheduleSiteID){
    this.scheduleSiteID = scheduleSiteID;
  }
  
  public Long getShipToSiteID(){
    return shipToSiteID;
  }
  
  public void setShipToSiteID(Long shipToSiteID) {
    this.shipToSiteID = shipToSiteID;
  }
}
