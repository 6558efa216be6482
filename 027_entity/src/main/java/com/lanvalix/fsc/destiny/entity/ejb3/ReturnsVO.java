/*
 * Abstract, serializable value object for a return, declaring accessors for its sender, contact
 * details, reason, box counts, status, dates and carrier, plus a flag for whether a note exists.
 * Concrete subclasses store these fields and exchange data with a Returns entity through
 * initialize and merge. Its key is the return ID, the same ID a ReturnNoteVO carries in its
 * returnID field.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

@SuppressWarnings("serial")
public abstract class ReturnsVO implements EntityVO, Serializable {

   private static final long serialVersionUID = 1L;

   public abstract void initialize(Returns r);
   
   public abstract void merge(Returns rt);
	
	public abstract Long getReturnID();

	public abstract void setReturnID(Long returnID);

	public abstract Long getStateReturnID();

	public abstract void setStateReturnID(Long stateReturnID);

	public abstract Long getUserID();

	public abstract void setUserID(Long userID);

	public abstract Long getFromMemberID();

	public abstract void setFromMemberID(Long fromMemberID);

	public abstract Long getFromSiteID();

	public abstract void setFromSiteID(Long fromSiteID);
	
	/**
	 * Unlike the Long IDs and counts, status is a primitive int and so can never be null.
	 */
	public abstract int getStatus();

	public abstract void setStatus(int status);

	public abstract Long getNumberOfBoxes();

	public abstract void setNumberOfBoxes(Long numberOfBoxes);

	public abstract String getName();

	public abstract void setName(String name);

	public abstract String getPhoneNumber();

	public abstract void setPhoneNumber(String phoneNumber);

	public abstract String getFaxNumber();

	public abstract void setFaxNumber(String faxNumber);

	public abstract String getEmail();

	public abstract void setEmail(String email);

	public abstract String getReasonForReturn();

	public abstract void setReasonForReturn(String reasonForReturn);

	public abstract String getRma();

	public abstract void setRma(String rma);
	
   public abstract Timestamp getCreated();

   public abstract void setCreated(Timestamp created);

   public abstract Timestamp getCurrentStatusDate();

   public abstract void setCurrentStatusDate(Timestamp currentStatusDate);

   public abstract void setNumberOfBoxesReceived(Long numberOfBoxesReceived);
   public abstract Long getNumberOfBoxesReceived();

   public abstract void setStateCarrierID(Long stateCarrierID);
   public abstract Long getStateCarrierID();

   /**
    * A primitive boolean, so the flag is always either true or false, never null.
    */
   public abstract boolean isNoteExists();

   public abstract void setNoteExists(boolean noteExists);
   
   /**
    * Fulfils EntityVO's key lookup with the return ID, so the key is null whenever getReturnID
    * returns null.
    */
   public Serializable getPK() {
      return this.getReturnID();
   }
   
}
