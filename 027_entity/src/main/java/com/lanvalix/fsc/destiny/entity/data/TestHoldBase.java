package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.Hold;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestHold;

import java.sql.Connection;
import java.sql.Timestamp;

import javax.ejb.FinderException;

import junit.framework.Assert;

/**
 * Tests that interact with this class and its children operate directly
 * on the Hold EJBs.
 */
public abstract class TestHoldBase extends TestHoldObjectBase implements ITestHold
{
  private long type = 0;
  private Long holdID = null;
  private Long siteID = null;
  private Long patronID = null;
  private Long bibID = null;
  private Long copyID = null;
  private boolean isReady = false;
  private boolean isPulled = false;
  private long priority = 2;
  private Timestamp dateExpire = null;
  private Timestamp datePlaced = null;
  private Timestamp dateReserveStart = null;
  private Timestamp dateUnavailable;
  private Timestamp dateDeclined = null;
  private String declinedNote = null;
  private boolean districtHold = false;
  private boolean autoFulfill = false;
  private long deliveryMethod = 0L;
  private Long holdGroupID = null;
  private boolean approved = true;

  /**
   * When true, add writes a null site ID whatever site is passed in.
   */
  private boolean mustSetSiteIDToNull = false;
  /**
   * Has the same effect in add as mustSetSiteIDToNull; either flag alone forces a null site ID.
   */
  private boolean specialCaseUnapprovedReserve_6_5 = false;

  /**
   * Computed once when the class loads, as 21 days after that moment, so every hold using it
   * shares one value; setDateExpire later moves it to the last second of that day.
   */
  public static final Timestamp DEFAULT_EXPIRE_DATE = TimestampHelper.addDaysToNow(21, true);
  
  /**
   * Create a new TestHoldBase object with default field values.
   */
  protected TestHoldBase()
  {    
    // Initialize all field values to defaults.
    setSiteID(null);
    // The placed date is the time this object is built, not the time add writes the row.
    setDatePlaced(TimestampHelper.getNow());
    setApproved(true);
    setType(0);
    setPriority(2);
    setPatronID(null);
    setBibID(null);
    setCopyID(null);
    setReady(false);
    setPulled(false);
    setDateReserveStart(null);
    setDateExpire(null);
    setDateDeclined(null);
    setDateUnavailable(null);
    setDistrictHold(false);
    setAutoFulfill(false);
    // holdGroupID is not reset here and stays null until a subclass or caller sets it.
    setDeliveryMethod(0L);
  }
  
  /**
   * Each state-specific subclass will implement this method to validate
   * the row in the "hold" table corresponding to this hold.  This 
   * validation requires the ability to re-run queries against the database
   * and is not something that this base class can do; the state-specific
   * children must do this for themselves.
   */
  protected abstract void validate() throws Exception;
  
  /**
   * Each state-specific subclass will implement this method to validate
   * whether a state transition can be made from the current state to the
   * new state; pass the state code of the new state.
   * 
   * The child class implementation of this method should throw an exception
   * if the transition is invalid (not allowed).
   */
  protected abstract void validateStateTransition(int newObjectState) throws Exception;
  
  /**
   * Hook with an empty default; subclasses override it when entering a state needs extra field
   * changes.
   */
  protected void postProcessForNewState(int newObjectState)
  {
  }

  /**
   * Writes a new hold row from the current fields, then checks it against the current object
   * state. The siteID argument is ignored when either special-case flag is set.
   */
  public void add(Long siteID, Connection conn) throws Exception
  {
    Long tempSiteID = siteID;
    if (isSpecialCaseUnapprovedReserve_6_5()) {
      tempSiteID = null;
    } else if (isMustSetSiteIDToNull()) {
      tempSiteID = null;
    }
    // Only site, patron, bib and expire date go through create; every other column is set below
    // before the single update.
    Hold obj = Hold.create(tempSiteID, getPatronID(), getBibID(), getDateExpire());
    
    obj.setDatePlaced(getDatePlaced());
    obj.setCopyID(getCopyID());
    obj.setDeclineDate(getDateDeclined());
    // Booleans are stored as 1 or 0; reloadHoldRow treats only 1 as true.
    obj.setIsReady(isReady() ? 1L : 0L);
    obj.setPulledStatus(isPulled() ? 1L : 0L);
    obj.setPriority(getPriority());
    obj.setType(getType());
    obj.setReserveStartDate(getDateReserveStart());
    obj.setDeclinedNote(getDeclinedNote());
    obj.setUnavailableDate(getDateUnavailable());
    obj.setAutoFulfill(isAutoFulfill());
    obj.setDistrictHold(isDistrictHold());
    obj.setDeliveryMethod(getDeliveryMethod());
    obj.setHoldGroupID(getHoldGroupID());
    obj.setApproved(isApproved());
    // The entity returned by update is kept because the generated hold ID is read from it.
    obj = EJBHelper.update(obj);
    
    // Records the site actually written, so a forced null is what later checks compare against.
    this.siteID = tempSiteID;
    this.holdID = obj.getHoldID();
    
    // Must run after holdID is set, since subclasses validate by hold ID.
    validate();
  }
  
  public void remove()
  {
    // Deletes by the ID recorded in add or passed to setHoldID.
    EJBHelper.deleteNoThrow(Hold.class, holdID);
  }
  
  /**
   * Reload the row previously expected to have the data for this hold from the
   * database, and re-create state that matches the EJB's state.
   * <p>
   * Note that this method does NOT modify the database.
   */
  protected void reloadRowsForState(int newObjectState) throws Exception {
    // The base class reloads only the hold row; subclasses that track other rows override this.
    reloadHoldRow();
  }
  
  /**
   * Overwrites every field from the stored entity except holdGroupID, which keeps its current
   * value. Dates pass through the same setters, so expire and reserve start are normalized again
   * on reload.
   */
  protected final void reloadHoldRow() throws Exception {
    Hold obj = Hold.findByPrimaryKey(holdID);
    setSiteID(obj.getSiteID());
    setPatronID(obj.getPatronID());
    setBibID(obj.getBibID());
    setCopyID(obj.getCopyID());
    setDatePlaced(obj.getDatePlaced());
    setDateExpire(obj.getExpireDate());
    setReady(obj.getIsReady() == 1L);
    setPulled(obj.getPulledStatus() == 1L);
    setPriority(obj.getPriority());
    setType(obj.getType());
    setDateReserveStart(obj.getReserveStartDate());
    setDeclinedNote(obj.getDeclinedNote());
    setDateDeclined(obj.getDeclineDate());
    setDateUnavailable(obj.getUnavailableDate());
    setAutoFulfill(obj.isAutoFulfill());
    setDistrictHold(obj.isDistrictHold());
    setDeliveryMethod(obj.getDeliveryMethod());
    setApproved(obj.isApproved());
  }
  
  public Long getBibID()
  {
    return bibID;
  }

  protected void setBibID(Long bibID)
  {
    this.bibID = bibID;
  }

  public Long getCopyID()
  {
    return copyID;
  }

  protected void setCopyID(Long copyID)
  {
    this.copyID = copyID;
  }

  public Timestamp getDateExpire()
  {
    return dateExpire;
  }

  protected void setDateExpire(Timestamp expireDate)
  {
    // Stored at the last second of its day, so expiry covers the whole day.
    dateExpire = TimestampHelper.setToLastSecondOfDay(expireDate);
  }

  public boolean isPulled()
  {
    return isPulled;
  }

  protected void setPulled(boolean isPulled)
  {
    this.isPulled = isPulled;
  }

  public boolean isReady()
  {
    return isReady;
  }

  protected void setReady(boolean isReady)
  {
    this.isReady = isReady;
  }

  public Long getPatronID()
  {
    return patronID;
  }

  protected void setPatronID(Long patronID)
  {
    this.patronID = patronID;
  }

  public long getPriority()
  {
    return priority;
  }

  protected void setPriority(long priority)
  {
    this.priority = priority;
  }

  public Long getSiteID()
  {
    return siteID;
  }

  protected void setSiteID(Long siteID)
  {
    this.siteID = siteID;
  }

  public Timestamp getDatePlaced()
  {
    return datePlaced;
  }

  protected void setDatePlaced(Timestamp datePlaced)
  {
    this.datePlaced = datePlaced;
  }

  public Timestamp getDateReserveStart()
  {
    return dateReserveStart;
  }

  protected void setDateReserveStart(Timestamp dateReserveStart)
  {
    // Stored at the first second of its day, the opposite bound to the expire date.
    this.dateReserveStart = TimestampHelper.setToFirstSecondOfDay(dateReserveStart);
  }

  /**
   * Reserve end and expire date are one field; setting either changes both.
   */
  public Timestamp getDateReserveEnd()
  {
    return dateExpire;
  }

  protected void setDateReserveEnd(Timestamp dateReserveEnd)
  {
    setDateExpire(dateReserveEnd);
  }

  public Timestamp getDateUnavailable()
  {
    return dateUnavailable;
  }

  protected void setDateUnavailable(Timestamp dateUnavailable)
  {
    this.dateUnavailable = dateUnavailable;
  }

  public String getDeclinedNote()
  {
    return declinedNote;
  }

  protected void setDeclinedNote(String declinedNote)
  {
    this.declinedNote = declinedNote;
  }

  public Long getHoldID()
  {
    return holdID;
  }

  protected void setHoldID(Long holdID)
  {
    this.holdID = holdID;
  }

  protected long getType()
  {
    return type;
  }

  protected void setType(long type)
  {
    this.type = type;
  }

  public Timestamp getDateDeclined()
  {
    return dateDeclined;
  }

  protected void setDateDeclined(Timestamp dateDeclined)
  {
    this.dateDeclined = dateDeclined;
  }
  
  public boolean isAutoFulfill()
  {
    return autoFulfill;
  }

  protected void setAutoFulfill(boolean autoFulfill)
  {
    this.autoFulfill = autoFulfill;
  }

  public long getDeliveryMethod()
  {
    return deliveryMethod;
  }

  protected void setDeliveryMethod(long deliveryMethod)
  {
    this.deliveryMethod = deliveryMethod;
  }

  public boolean isDistrictHold()
  {
    return districtHold;
  }

  protected void setDistrictHold(boolean districtHold)
  {
    this.districtHold = districtHold;
  }
  
  public Long getHoldGroupID()
  {
    return holdGroupID;
  }

  protected void setHoldGroupID(Long holdGroupID)
  {
      this.holdGroupID = holdGroupID;
  }

  public boolean isApproved() {
    return approved;
  }

  protected void setApproved(boolean approved) {
    this.approved = approved;
  }

  /**
   * Special case: when set, the hold is created with a null site ID.
   */
  protected boolean isMustSetSiteIDToNull() {
    return mustSetSiteIDToNull;
  }

  /**
   * Special case: when set, the hold is created with a null site ID.
   */
  protected void setMustSetSiteIDToNull(boolean hasNullSiteID) {
    this.mustSetSiteIDToNull = hasNullSiteID;
  }

  /**
   * Special case for an unapproved reserve hold; when set, the hold is
   * created with a null site ID.
   */
  protected boolean isSpecialCaseUnapprovedReserve_6_5() {
    return specialCaseUnapprovedReserve_6_5;
  }

  /**
   * Special case for an unapproved reserve hold; when set, the hold is
   * created with a null site ID.
   */
  protected void setSpecialCaseUnapprovedReserve_6_5(boolean specialCaseUnapprovedReserve_6_5) {
    this.specialCaseUnapprovedReserve_6_5 = specialCaseUnapprovedReserve_6_5;
  }
  
  /**
   * Passes only when the lookup throws FinderException. Assert.fail throws an assertion error,
   * which this catch does not take, so a row that still exists fails the test.
   */
  public void validateNoLongerExists() throws Exception
  {
    Long theHoldID = getHoldID();
    try {
      Hold.findByPrimaryKey(theHoldID);
      Assert.fail("Hold row for " + getCleanupName() + " (ID: " + theHoldID + ") should no longer exist.");
    } catch (FinderException ex) {
      // OK: can expect no rows.
    }
  }
}
