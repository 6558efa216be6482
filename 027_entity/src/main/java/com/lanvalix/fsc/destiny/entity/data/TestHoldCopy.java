/*
 * Test fixture for a copy-level hold that lives in the Hold table. The static factories build an
 * object in memory only, set to the pending or ready state. createReady is the exception: it also
 * changes the Copy row's status right away. Calling add() from the base class writes the Hold row
 * from the object's fields and then runs validate(), which picks a HoldStateHelper check by the
 * object state. validateHoldRowState goes the other way: it starts from an existing hold ID and
 * checks that row against a state.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.HoldStateHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestBibAndCopy;
import com.lanvalix.fsc.destiny.util.ITestCopy;
import com.lanvalix.fsc.destiny.util.ITestPatron;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Timestamp;

public class TestHoldCopy extends TestHoldBase implements ITestWrapper
{
  // Hold Copy States
  private static final int STATE_MINIMUM = 2000;
  public static final int STATE_PENDING = 2000;
  public static final int STATE_READY = 2001;
  private static final int STATE_MAXIMUM = 2001;
      
  protected TestHoldCopy()
  {    
    // add() writes type 1 for every hold of this class. The expire date starts at
    // DEFAULT_EXPIRE_DATE, and setDateExpire moves it to the last second of that day.
    setType(1);
    setDateExpire(DEFAULT_EXPIRE_DATE);
  }
  
  /**
   * Create a new copy-level hold in the pending state.
   * 
   * @param patron
   * @param bibAndCopy
   * @return TestHoldCopy
   * @throws Exception
   */
  public final static TestHoldCopy createPending(
    ITestPatron patron, 
    ITestBibAndCopy bibAndCopy)
    throws Exception
  {
    return createPending(patron.getPatronID(), bibAndCopy.getBibID(), bibAndCopy.getCopyID());
  }
  public final static TestHoldCopy createPending(
      ITestPatron patron, 
      ITestBib bib,
      ITestCopy copy)
      throws Exception
  {
    return createPending(patron.getPatronID(), bib.getBibID(), copy.getCopyID());
  }
  public final static TestHoldCopy createPending(
    Long patronID, 
    Long bibID, 
    Long copyID)
    throws Exception
  {
    TestHoldCopy hold = new TestHoldCopy();
    // Only the object state is set here; no Hold row exists until the caller runs add().
    hold.setObjectState(STATE_PENDING);
    hold.setApproved(true);
    hold.setPatronID(patronID);
    hold.setBibID(bibID);
    hold.setCopyID(copyID);
    hold.setReady(false);
    hold.setPulled(false);

    return hold;
  }
  
  public static TestHoldCopy createReady(
    ITestPatron patron, 
    ITestBibAndCopy bibAndCopy)
    throws Exception
  {
    return createReady(patron.getPatronID(), bibAndCopy.getBibID(), bibAndCopy.getCopyID());
  }
  
  public static TestHoldCopy createReady(
      ITestPatron patron, 
      ITestBib bib,
      ITestCopy copy)
      throws Exception
  {
    return createReady(patron.getPatronID(), bib.getBibID(), copy.getCopyID());
  }
  
  public static TestHoldCopy createReady(
    Long patronID, 
    Long bibID, 
    Long copyID)
    throws Exception
  {
    TestHoldCopy hold = new TestHoldCopy();
    // A ready hold is both ready and pulled in the row that add() writes. validate() then checks
    // it with validateHoldCopyReady.
    hold.setObjectState(STATE_READY);
    hold.setApproved(true);
    hold.setPatronID(patronID);
    hold.setBibID(bibID);
    hold.setCopyID(copyID);
    hold.setReady(true);
    hold.setPulled(true);
    
    // This writes to the database before the hold row exists. remove() deletes only the hold, so
    // the copy keeps the on-hold status afterwards.
    Copy copy = Copy.findByPrimaryKey(copyID);
    copy.setStatus(CopySpecs.STATUS_ON_HOLD);
    copy = EJBHelper.update(copy);
    
    return hold;
  }
  
  /**
   * Create a new hold copy object for the specified hold, reload it from the
   * entity and validate it against the given state.
   *  
   * @param holdID
   * @param state
   * @return TestHoldCopy
   */
  public static TestHoldCopy validateHoldRowState(Long holdID, int state) throws Exception
  {
    TestHoldCopy hold = new TestHoldCopy();
    hold.setHoldID(holdID);
    // The returned object carries the hold ID, so the caller can use it for later checks or for
    // remove().
    hold.reloadFromEntityAndValidate(state);
    return hold;
  }  
  
  /* ***********************************************
   * Sugar methods to succinctly support modifying attributes where otherwise a single property is affected.
   * 
   * Note that these return the object itself, to allow method chaining
   * *********************************************** */
  public TestHoldCopy andSetPriority(long newPriority) {
    setPriority(newPriority);
    return this;
  }
  /**
   * Each setter returns this, so calls can be chained before add(), for example createPending(p,
   * b, c).andSetPriority(1).andSetApproved(false).
   */
  public TestHoldCopy andSetDateExpire(Timestamp dateExpire) {
    setDateExpire(dateExpire);
    return this;
  }
  public TestHoldCopy andSetDatePlaced(Timestamp datePlaced) {
    setDatePlaced(datePlaced);
    return this;
  }
  public TestHoldCopy andSetApproved(boolean approved) {
    setApproved(approved);
    return this;
  }


  public boolean isDistrictObject()
  {
    return false;
  }

  // ============================
  // Validate hold object
  // ============================

  protected void validate() throws Exception
  {
    int theObjectState = getObjectState();
    Long theHoldID = getHoldID();
    // Only the two defined states are accepted. A state of 2002, for example, falls to the default
    // branch and throws with the range [2000..2001].
    switch (theObjectState) {
    case STATE_PENDING:
      HoldStateHelper.validateHoldCopyPending(theHoldID);
      break;
    case STATE_READY:
      HoldStateHelper.validateHoldCopyReady(theHoldID);
      break;
    default:
      throw new Exception("TestHoldCopy object state (" + theObjectState + 
        ") not valid; should be in range [" + STATE_MINIMUM + 
        ".." + STATE_MAXIMUM + "]");
    }
  }

  /**
   * Every transition is accepted, so any state change goes through without a check.
   */
  protected void validateStateTransition(int newObjectState) throws Exception
  {
    // No transition checks for copy-level holds.
  }

  public String getCleanupName()
  {
    // This label is used in messages such as the failure raised by validateNoLongerExists.
    return "Copy-Level Hold";
  }
}
