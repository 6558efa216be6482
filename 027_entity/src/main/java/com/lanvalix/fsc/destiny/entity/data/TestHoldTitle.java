/*
 * Builds in-memory title-level hold fixtures for tests in one of three states: pending,
 * to-be-pulled or ready. The static create methods set the approval, copy, ready and pulled flags
 * for the requested state. The to-be-pulled and ready creators also mark the chosen copy as on
 * hold in the database. The group creators repeat a single-hold creator once per requested hold
 * and tag each hold with a shared hold group ID. validate() later checks the stored hold against
 * the object's current state through HoldStateHelper.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.HoldStateHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestBibAndCopies;
import com.lanvalix.fsc.destiny.util.ITestBibAndCopy;
import com.lanvalix.fsc.destiny.util.ITestCopy;
import com.lanvalix.fsc.destiny.util.ITestPatron;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Timestamp;

public class TestHoldTitle extends TestHoldBase implements ITestWrapper {
  
  /**
   * Only used, together with STATE_MAXIMUM, to print the allowed range in validate()'s error
   * message; it equals STATE_PENDING, so the three states form the range 1000..1002.
   */
  private static final int STATE_MINIMUM = 1000;
  
  public static final int STATE_PENDING = 1000;
  public static final int STATE_TO_BE_PULLED = 1001;
  public static final int STATE_READY = 1002;

  private static final int STATE_MAXIMUM = STATE_READY;
  
  /**
   * validateQuantity accepts from 1 to 99 holds per group call, inclusive at both ends.
   */
  private static final int MINIMUM_QUANTITY = 1;
  private static final int MAXIMUM_QUANTITY = 99;
  
  /**
   * Passing this as the copy count makes validateQuantity skip the copy check; createPendingGroup
   * does so because pending holds carry no copy.
   */
  private static final int QUANITY_VALIDATION_COPY_COUNT_IGNORED = -1;
  
  /*
   * Use #isPartOfAGroup to determine whether to use HoldGroup validation API's or not
   */
  private boolean partOfAGroup = false;
  
  /**
   * Every hold starts with type 0 and DEFAULT_EXPIRE_DATE; the create methods and the andSet*
   * methods adjust the rest.
   */
  protected TestHoldTitle() {
    super();
    setType(0L);
    setDateExpire(DEFAULT_EXPIRE_DATE);
  }
  
  public static final TestHoldTitle createPending(ITestPatron patron, ITestBib bib) throws Exception {
    return createPending(patron.getPatronID(), bib.getBibID());
  }
  
  /**
   * Only sets fields on a new wrapper and touches no database rows; the hold has no copy and is
   * neither ready nor pulled.
   */
  public static final TestHoldTitle createPending(Long patronID, Long bibID) throws Exception {
    
    TestHoldTitle hold = new TestHoldTitle();
    
    hold.setObjectState(STATE_PENDING);
    hold.setApproved(true);
    hold.setPatronID(patronID);
    hold.setBibID(bibID);
    hold.setCopyID(null);
    hold.setReady(false);
    hold.setPulled(false);
    
    return hold;
  }
  
  public static final TestHoldTitle[] createPendingGroup(ITestPatron patron, ITestBib bib, int quantity, long holdGroupID) throws Exception {
    return createPendingGroup(patron.getPatronID(), bib.getBibID(), quantity, holdGroupID);
  }

  /**
   * Quantity 1 returns one ungrouped hold with no hold group ID; for quantity 2 or more, every
   * hold gets the same holdGroupID and is flagged as part of a group.
   */
  public static final TestHoldTitle[] createPendingGroup(Long patronID, Long bibID, int quantity, long holdGroupID) throws Exception {
    
    validateQuantity(quantity, QUANITY_VALIDATION_COPY_COUNT_IGNORED);
    
    TestHoldTitle[] result = new TestHoldTitle[quantity];
    
    for (int i = 0; i < result.length; i++) {
      result[i] = createPending(patronID, bibID);
      if (quantity > 1) {
        result[i].setHoldGroupID(new Long(holdGroupID));
        result[i].setPartOfAGroup(true);
      }
    }
    
    return result;
  }
  
  public static final TestHoldTitle createToBePulled(ITestPatron patron, ITestBibAndCopy bibCopy) throws Exception {
    return createToBePulled(patron.getPatronID(), bibCopy.getBibID(), bibCopy.getCopyID());
  }
  
  public static final TestHoldTitle createToBePulled(ITestPatron patron, ITestBib bib, ITestCopy copy) throws Exception {
    return createToBePulled(patron.getPatronID(), bib.getBibID(), copy.getCopyID());
  }

  /**
   * Unlike createPending, this has a database side effect: the copy is looked up by copyID and
   * saved with status on hold. A missing copy makes the lookup fail before the hold is returned.
   */
  public static final TestHoldTitle createToBePulled(Long patronID, Long bibID, Long copyID) throws Exception {
    
    TestHoldTitle hold = new TestHoldTitle();
    
    hold.setObjectState(STATE_TO_BE_PULLED);
    hold.setApproved(true);
    hold.setPatronID(patronID);
    hold.setBibID(bibID);
    hold.setCopyID(copyID);
    hold.setReady(true);
    hold.setPulled(false);
    
    Copy copy = Copy.findByPrimaryKey(copyID);
    copy.setStatus(CopySpecs.STATUS_ON_HOLD);
    copy = EJBHelper.update(copy);
    
    return hold;
  }
  
  /**
   * Takes the first quantity copy IDs from bibCopies in index order; the overload then checks the
   * quantity.
   */
  public static final TestHoldTitle[] createToBePulledGroup(ITestPatron patron, ITestBibAndCopies bibCopies, int quantity, long holdGroupID) throws Exception {
    Long[] copyIDs = new Long[quantity];
    for (int i = 0; i < copyIDs.length; i++) {
      copyIDs[i] = bibCopies.getCopyID(i);
    }
    return createToBePulledGroup(patron.getPatronID(), bibCopies.getBibID(), copyIDs, quantity, holdGroupID);
  }
  
  /**
   * Hold i is bound to copyIDs[i], so extra copies are ignored. For example, quantity 2 with 4 IDs
   * uses only the first two. Grouping follows the same rule as createPendingGroup: only when
   * quantity is above 1.
   */
  public static final TestHoldTitle[] createToBePulledGroup(Long patronID, Long bibID, Long[] copyIDs, int quantity, long holdGroupID) throws Exception {
    
    validateQuantity(quantity, copyIDs.length);
    
    TestHoldTitle[] result = new TestHoldTitle[quantity];
    
    for (int i = 0; i < result.length; i++) {
      result[i] = createToBePulled(patronID, bibID, copyIDs[i]);
      
      if (quantity > 1) {
        result[i].setHoldGroupID(new Long(holdGroupID));
        result[i].setPartOfAGroup(true);
      }
    }
    
    return result;
  }
  
  
  public static final TestHoldTitle createReady(ITestPatron patron, ITestBibAndCopy bibCopy) throws Exception {
    return createReady(patron.getPatronID(), bibCopy.getBibID(), bibCopy.getCopyID());
  }
  
  public static final TestHoldTitle createReady(ITestPatron patron, ITestBib bib, ITestCopy copy) throws Exception {
    return createReady(patron.getPatronID(), bib.getBibID(), copy.getCopyID());
  }

  /**
   * Same as createToBePulled except that pulled is also true, and the copy is likewise saved as on
   * hold.
   */
  public static final TestHoldTitle createReady(Long patronID, Long bibID, Long copyID) throws Exception {
    
    TestHoldTitle hold = new TestHoldTitle();
    
    hold.setObjectState(STATE_READY);
    hold.setApproved(true);
    hold.setPatronID(patronID);
    hold.setBibID(bibID);
    hold.setCopyID(copyID);
    hold.setReady(true);
    hold.setPulled(true);
    
    Copy copy = Copy.findByPrimaryKey(copyID);
    copy.setStatus(CopySpecs.STATUS_ON_HOLD);
    copy = EJBHelper.update(copy);
    
    return hold;
  }
  
  public static final TestHoldTitle[] createReadyGroup(ITestPatron patron, ITestBibAndCopies bibCopies, int quantity, long holdGroupID) throws Exception {
    
    // Checked against the bib's own copy count before any copy ID is read, so a quantity above
    // that count throws here.
    validateQuantity(quantity, bibCopies.getNumberOfCopies());
    
    Long[] copyIDs = new Long[quantity];
    for (int i = 0; i < copyIDs.length; i++) {
      copyIDs[i] = bibCopies.getCopyID(i);
    }
   
    return createReadyGroup(patron.getPatronID(), bibCopies.getBibID(), copyIDs, quantity, holdGroupID);
  }
  
  /**
   * Unlike the pending and to-be-pulled group creators, this sets the group flag and hold group ID
   * on every hold, even when quantity is 1.
   */
  public static final TestHoldTitle[] createReadyGroup(Long patronID, Long bibID, Long[] copyIDs, int quantity, long holdGroupID) throws Exception {
   
    validateQuantity(quantity, copyIDs.length);
    
    TestHoldTitle[] result = new TestHoldTitle[quantity];
    
    for (int i = 0; i < result.length; i++) {
      result[i] = createReady(patronID, bibID, copyIDs[i]);
      result[i].setPartOfAGroup(true);
      result[i].setHoldGroupID(new Long(holdGroupID));
    }
    
    return result;
  }
  
  /**
   * Shortcut to <code>TestHoldTitle.reloadFromEntityAndValidate(int)</code>
   * for quicker object-calling syntax <br>
   * 
   * <code>TestHoldTitle.validateHoldRowState(holdID, expectedObjectState)</code><br>
   * 
   * If the object state validates ok, then your expected state is true.
   * No assertion required unless you want one. <br><br>
   * 
   * @param holdID - the primary key you wish to populate the <code>TestHoldTitle</code> with.
   * @param state - the expectedObjectState e.g., <code>TestHoldTitle.STATE_TO_BE_PULLED</code>
   * @return - returns the reloaded <code>TestHoldTitle</code> after validating the state 
   * @throws Exception
   */
  public static TestHoldTitle validateHoldRowState(Long holdID, int state) throws Exception {
    // The new wrapper holds only the ID; reloadFromEntityAndValidate fills in the rest and checks
    // it against the expected state before the hold is returned.
    TestHoldTitle hold = new TestHoldTitle();
    hold.setHoldID(holdID);
    hold.reloadFromEntityAndValidate(state);
    return hold;
  }
  
  /**
   * Returns this so that calls can be chained onto a create method, e.g. createPending(p,
   * b).andSetPriority(2).
   */
  public TestHoldTitle andSetPriority(long newPriority) {
    setPriority(newPriority);
    return this;
  }
  
  public TestHoldTitle andSetDateExpire(Timestamp dateExpire) {
    setDateExpire(dateExpire);
    return this;
  }

  public TestHoldTitle andSetDatePlaced(Timestamp datePlaced) {
    setDatePlaced(datePlaced);
    return this;
  }
  
  /*
   * Determines whether this resource is district-level (site ID = null)
   */
  public boolean isDistrictObject() {
    // Reports district level exactly when the hold is flagged to have its site ID set to null.
    return isMustSetSiteIDToNull();
  }

  protected void validate() throws Exception {
    
    int theObjectState = getObjectState();
    
    Long theHoldID = getHoldID();
    
    // Dispatches on the current object state. Any other value, including STATE_UNKNOWN (-1) on a
    // wrapper that was never created or reloaded, reaches default and throws "(-1) not valid;
    // should be in range [1000..1002]".
    switch (theObjectState) {
      
      case (STATE_PENDING) :
        
        HoldStateHelper.validateHoldTitlePending(theHoldID);
        break;
        
      case (STATE_TO_BE_PULLED) :
        HoldStateHelper.validateHoldTitleToBePulled(theHoldID);
        break;
        
      case (STATE_READY) : 
        HoldStateHelper.validateHoldTitleReady(theHoldID);
        break;
        
      default:
        throw new Exception("TestHoldTitle object state ("+ theObjectState + ") not valid; " + "should be in range ["+ STATE_MINIMUM + ".." + STATE_MAXIMUM + "]");    
       
    }
    
  }
  
  /**
   * Has no body, so every transition passes and reloadFromEntityAndValidate relies on validate()
   * alone for its check.
   */
  protected void validateStateTransition(int newObjectState) throws Exception {

  }

  public boolean isPartOfAGroup() {
    return partOfAGroup;
  }

  protected void setPartOfAGroup(boolean partOfAGroup) {
    this.partOfAGroup = partOfAGroup;
  }
  
  /**
   * Range is checked first, then copy count unless that count is -1. Example: quantity 5 with 3
   * copies passes the range test but throws "Requested to create 5 holds, but only 3 copies are
   * being provided"; quantity 0 or 100 fails the range test.
   */
  private static void validateQuantity(int quantityOfHoldsToCreate, int numberOfCopiesProvided) throws Exception {
    if (quantityOfHoldsToCreate < MINIMUM_QUANTITY || quantityOfHoldsToCreate > MAXIMUM_QUANTITY) {
    	throw new Exception("quantity ("+ quantityOfHoldsToCreate + ") not in the range ["+ MINIMUM_QUANTITY + ".." + MAXIMUM_QUANTITY + "]"); 
    }
    if ((numberOfCopiesProvided != QUANITY_VALIDATION_COPY_COUNT_IGNORED) && quantityOfHoldsToCreate > numberOfCopiesProvided) {
      throw new Exception("Requested to create " + quantityOfHoldsToCreate + " holds, but only " + numberOfCopiesProvided + " copies are being provided");
    }
  }

  /**
   * Also names this hold type in the base class message when reloadFromEntityAndValidate is
   * refused.
   */
  public String getCleanupName() {
    return "Title-Level Hold";
  }
  
}
