/*
 * A serializable holder for usage figures for one title. It keeps counts for checkouts,
 * read-onlines and holds, split into a site side and a provider side, plus copy, activation and
 * date fields. Values go in through the constructor that takes every field, or through the
 * setters, and come out through the getters. Nothing is computed or checked. Every field is a
 * wrapper or reference type, so any of them can be null. The fields are protected, so subclasses
 * can read them without the accessors.
 */
package com.lanvalix.fsc.dap.client.data;

import java.io.Serializable;
import java.sql.Timestamp;

public class CircTitleUsageVO implements Serializable {
   
   /**
    * Java serialization compares this value when reading a stream, and a mismatch makes
    * deserialization fail with InvalidClassException.
    */
   private static final long serialVersionUID = 1L;
   protected Integer ktsid;
   protected String siteCustNum;
   protected Integer siteDivID;
   /**
    * The counts are Integer, not int, so an unset count stays null, and unboxing it into an int
    * throws NullPointerException.
    */
   protected Integer numSiteCheckouts;
   protected Integer numSiteReadOnlines;
   protected Integer numSiteHolds;
   protected String providerCustNum;
   protected Integer providerDivID;
   /**
    * Here the provider read-onlines field is declared before provider checkouts, but the
    * constructor takes these two the other way round.
    */
   protected Integer numProviderReadOnlines;
   protected Integer numProviderCheckouts;
   protected Integer numProviderHolds;
   protected String copyID;
   protected String camActivatedSiteCustomerNumber;
   protected Integer remainingCheckouts;
   /**
    * The four Timestamp fields hold the references they are given. Timestamp is mutable, so a
    * caller who later changes the object it passed also changes this record.
    */
   protected Timestamp firstCirculationDate;
   protected Timestamp lastCirculationDate;
   protected Timestamp activationDate;
   protected Timestamp expirationDate;
   protected String recordType;
   
   /**
    * Leaves every field null, so the object can be filled in through setters.
    */
   public CircTitleUsageVO() {
      
   }

   /**
    * The arguments follow this parameter order, not the order the fields are declared in. Provider
    * checkouts come before provider read-onlines. Both are Integer, so passing them the wrong way
    * round still compiles and quietly swaps the two counts.
    */
   public CircTitleUsageVO(Integer ktsid,
          String siteCustNum,
          Integer siteDivID,
          Integer numSiteCheckouts,
          Integer numSiteReadOnlines,
          Integer numSiteHolds,
          String providerCustNum,
          Integer providerDivID,
          Integer numProviderCheckouts,
          Integer numProviderReadOnlines,
          Integer numProviderHolds,
          String copyID,
          String camActivatedSiteCustomerNumber,
          Integer remainingCheckouts,
          Timestamp firstCirculationDate,
          Timestamp lastCirculationDate,
          Timestamp activationDate,
          Timestamp expirationDate,
          String recordType) {       
       // Each argument is stored as given, with no null checks, defaults or range checks. For
       // example, a negative count is kept unchanged.
       this.ktsid = ktsid;
       this.siteCustNum = siteCustNum;
       this.siteDivID = siteDivID;
       this.numSiteCheckouts = numSiteCheckouts;
       this.numSiteReadOnlines = numSiteReadOnlines;
       this.numSiteHolds = numSiteHolds;
       this.providerCustNum = providerCustNum;
       this.providerDivID = providerDivID;
       this.numProviderCheckouts = numProviderCheckouts;
       this.numProviderReadOnlines = numProviderReadOnlines;
       this.numProviderHolds = numProviderHolds;
       this.copyID = copyID;
       this.camActivatedSiteCustomerNumber = camActivatedSiteCustomerNumber;
       this.remainingCheckouts = remainingCheckouts;
       this.firstCirculationDate = firstCirculationDate;
       this.lastCirculationDate = lastCirculationDate;
       this.activationDate = activationDate;
       this.expirationDate = expirationDate;
       this.recordType = recordType;
   }
   
   public Integer getKtsid() {
   
      return ktsid;
   }

   
   public void setKtsid(Integer ktsid) {
   
      this.ktsid = ktsid;
   }

   
   public String getSiteCustNum() {
   
      return siteCustNum;
   }

   
   public void setSiteCustNum(String siteCustNum) {
   
      this.siteCustNum = siteCustNum;
   }

   
   public Integer getSiteDivID() {
   
      return siteDivID;
   }

   
   public void setSiteDivID(Integer siteDivID) {
   
      this.siteDivID = siteDivID;
   }

   
   public Integer getNumSiteCheckouts() {
   
      return numSiteCheckouts;
   }

   
   public void setNumSiteCheckouts(Integer numSiteCheckouts) {
   
      this.numSiteCheckouts = numSiteCheckouts;
   }

   
   public Integer getNumSiteHolds() {
   
      return numSiteHolds;
   }

   
   public void setNumSiteHolds(Integer numSiteHolds) {
   
      this.numSiteHolds = numSiteHolds;
   }

   
   public String getProviderCustNum() {
   
      return providerCustNum;
   }

   
   public void setProviderCustNum(String providerCustNum) {
   
      this.providerCustNum = providerCustNum;
   }

   
   public Integer getProviderDivID() {
   
      return providerDivID;
   }

   
   public void setProviderDivID(Integer providerDivID) {
   
      this.providerDivID = providerDivID;
   }

   
   public Integer getNumProviderCheckouts() {
   
      return numProviderCheckouts;
   }

   
   public void setNumProviderCheckouts(Integer numProviderCheckouts) {
   
      this.numProviderCheckouts = numProviderCheckouts;
   }


   
   public Integer getNumProviderHolds() {
   
      return numProviderHolds;
   }

   
   public void setNumProviderHolds(Integer numProviderHolds) {
   
      this.numProviderHolds = numProviderHolds;
   }

   
   public Integer getNumSiteReadOnlines() {
   
      return numSiteReadOnlines;
   }

   
   public void setNumSiteReadOnlines(Integer numSiteReadOnlines) {
   
      this.numSiteReadOnlines = numSiteReadOnlines;
   }

   
   public Integer getNumProviderReadOnlines() {
   
      return numProviderReadOnlines;
   }

   
   public void setNumProviderReadOnlines(Integer numProviderReadOnlines) {
   
      this.numProviderReadOnlines = numProviderReadOnlines;
   }

   
   public String getCopyID() {
   
      return copyID;
   }

   
   public void setCopyID(String copyID) {
   
      this.copyID = copyID;
   }

   
   public String getCamActivatedSiteCustomerNumber() {
   
      return camActivatedSiteCustomerNumber;
   }

   
   public void setCamActivatedSiteCustomerNumber(
      String camActivatedSiteCustomerNumber) {
   
      this.camActivatedSiteCustomerNumber = camActivatedSiteCustomerNumber;
   }

   
   /**
    * Nothing in this class ties this value to the checkout counts. Each figure is set on its own.
    */
   public Integer getRemainingCheckouts() {
   
      return remainingCheckouts;
   }

   
   public void setRemainingCheckouts(Integer remainingCheckouts) {
   
      this.remainingCheckouts = remainingCheckouts;
   }

   
   /**
    * Returns the stored Timestamp itself, not a copy, so changing the result changes this object.
    */
   public Timestamp getFirstCirculationDate() {
   
      return firstCirculationDate;
   }

   
   /**
    * Stores the caller's reference, so it shares the object with the caller. Passing null clears
    * the date.
    */
   public void setFirstCirculationDate(Timestamp firstCirculationDate) {
   
      this.firstCirculationDate = firstCirculationDate;
   }

   
   public Timestamp getLastCirculationDate() {
   
      return lastCirculationDate;
   }

   
   public void setLastCirculationDate(Timestamp lastCirculationDate) {
   
      this.lastCirculationDate = lastCirculationDate;
   }

   
   public Timestamp getActivationDate() {
   
      return activationDate;
   }

   
   public void setActivationDate(Timestamp activationDate) {
   
      this.activationDate = activationDate;
   }

   
   public Timestamp getExpirationDate() {
   
      return expirationDate;
   }

   
   public void setExpirationDate(Timestamp expirationDate) {
   
      this.expirationDate = expirationDate;
   }
   
   public String getRecordType() {
   
      return recordType;
   }
   
   /**
    * Any string is accepted. No set of allowed record types is enforced here.
    */
   public void setRecordType(String recordType) {
   
      this.recordType = recordType;
   }   
}
