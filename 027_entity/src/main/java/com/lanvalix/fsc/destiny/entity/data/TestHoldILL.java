/*
 * Builds interlibrary-loan hold fixtures for tests, one per hold state in the range 3000 to 3011.
 * Each static factory creates an instance, sets its object state and the flags that say whether a
 * hold row and a copy routing row are wanted, and fills patron, bib, copy, site and date fields.
 * Factories that take a copy also write the copy's new status to the database at once through
 * EJBHelper. The fluent "and..." methods adjust the result afterwards; auto-fulfill and declined
 * notes exclude each other through markedAsAutoFulfill and hasHoldDeclinedRows. validate
 * dispatches each state to a HoldStateHelper check, and reloadRowsForState picks which stored rows
 * to reload first.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.HoldStateHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestBibAndCopy;
import com.lanvalix.fsc.destiny.util.ITestCopy;
import com.lanvalix.fsc.destiny.util.ITestHasSite;
import com.lanvalix.fsc.destiny.util.ITestPatron;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

/**
 * The constructor is protected, so the static factories and validateHoldRowState are the only ways
 * to build an instance from outside the class hierarchy.
 */
public class TestHoldILL extends TestILLBase implements ITestWrapper, ITestHasSite {

   /**
    * STATE_MINIMUM and STATE_MAXIMUM appear only in validate's error message; the actual range
    * check is that switch's default branch.
    */
   private static final int STATE_MINIMUM = 3000;
   public static final int STATE_UNAPPROVED = 3000;
   public static final int STATE_DECLINED = 3001;
   public static final int STATE_PENDING = 3002;
   public static final int STATE_TO_BE_PULLED = 3003;
   public static final int STATE_READY = 3004;
   public static final int STATE_EN_ROUTE = 3005;
   public static final int STATE_EN_ROUTE_LOST = 3006;
   public static final int STATE_RECEIVED = 3007;
   public static final int STATE_CHECKED_OUT = 3008;
   public static final int STATE_CHECKED_BACK_IN = 3009;
   public static final int STATE_CHECKED_BACK_IN_LOST = 3010;
   /**
    * No factory in this class produces this state; validate and reloadRowsForState still handle it
    * alongside the states that only use the hold row.
    */
   public static final int STATE_TO_BE_PULLED_SPECIAL_CASE_LOCAL_SITE_FULFILLED_ME = 3011;
   private static final int STATE_MAXIMUM = 3011;

   /**
    * Set by andMakeAutoFulfill and resynced from the hold row in reloadRowsForState; validate
    * passes it to the per-state checks, and andSetDeclinedNote refuses to run once it is true.
    */
   private boolean markedAsAutoFulfill = false;

   /**
    * Site ID nulling starts off; only createUnapproved turns it on at creation, and
    * andMakeAutoFulfill turns it on for a pending hold.
    */
   protected TestHoldILL() {
      super();
      setMustSetSiteIDToNull(false);
      setDateExpire(DEFAULT_EXPIRE_DATE);
   }

   /**
    * Like the other interface-typed overloads, this only unwraps the IDs and delegates to the Long
    * version.
    */
   public static final TestHoldILL createUnapproved(final ITestPatron patron, final ITestBib bib)
         throws Exception {
      return createUnapproved(patron.getPatronID(), bib.getBibID());
   }

   /**
    * No requesting site, not approved, and auto-fulfill and district flags cleared explicitly; no
    * copy is involved, so no copy row is touched.
    */
   public static final TestHoldILL createUnapproved(final Long patronID, final Long bibID) throws Exception {
      final TestHoldILL holdILL = new TestHoldILL();
      holdILL.setObjectState(STATE_UNAPPROVED);
      holdILL.setMustAddHold(true);
      holdILL.setMustAddCopyRouting(false);
      holdILL.setMustSetSiteIDToNull(true);
      holdILL.setRequestingSiteID(null);
      holdILL.setApproved(false);
      holdILL.setPatronID(patronID);
      holdILL.setBibID(bibID);
      holdILL.setAutoFulfill(false);
      holdILL.setDistrictHold(false);
      return holdILL;
   }

   public static final TestHoldILL createDeclined(final ITestPatron patron, final ITestBib bib, final Timestamp dateDeclined)
         throws Exception {
      return createDeclined(patron.getPatronID(), bib.getBibID(), dateDeclined);
   }

   /**
    * Approved is set to true even though the hold is declined; the requesting site stays null and
    * only the decline date marks the state.
    */
   public static final TestHoldILL createDeclined(final Long patronID, final Long bibID, final Timestamp dateDeclined)
         throws Exception {
      final TestHoldILL holdILL = new TestHoldILL();
      holdILL.setObjectState(STATE_DECLINED);
      holdILL.setMustAddHold(true);
      holdILL.setMustAddCopyRouting(false);
      holdILL.setRequestingSiteID(null);
      holdILL.setApproved(true);
      holdILL.setPatronID(patronID);
      holdILL.setBibID(bibID);
      holdILL.setDateDeclined(dateDeclined);
      return holdILL;
   }

   public static final TestHoldILL createPending(final ITestPatron patron, final ITestBib bib,
         final long holdSpecs_DeliveryMethod) throws Exception {
      return createPending(patron.getPatronID(), bib.getBibID(), holdSpecs_DeliveryMethod);
   }

   /**
    * The requesting site comes from the patron's preferred site, so patronID must refer to a
    * stored patron that has one; the delivery method is passed through unchanged.
    */
   public static final TestHoldILL createPending(final Long patronID, final Long bibID,
         final long holdSpecs_DeliveryMethod) throws Exception {
      final TestHoldILL holdILL = new TestHoldILL();
      holdILL.setObjectState(STATE_PENDING);
      holdILL.setMustAddHold(true);
      holdILL.setMustAddCopyRouting(false);
      final Patron thePatron = Patron.findByPrimaryKey_TEST_ONLY(patronID);
      holdILL.setRequestingSiteID(thePatron.getPreferredSitePatron().getSiteID());
      holdILL.setApproved(true);
      holdILL.setPatronID(patronID);
      holdILL.setBibID(bibID);
      holdILL.setDeliveryMethod(holdSpecs_DeliveryMethod);
      return holdILL;
   }

   public static final TestHoldILL createToBePulled(final ITestPatron patron, final ITestBibAndCopy bibCopy,
         final long holdSpecs_DeliveryMethod)
         throws Exception {
      return createToBePulled(patron.getPatronID(), bibCopy.getBibID(), bibCopy.getCopyID(), holdSpecs_DeliveryMethod);
   }

   public static final TestHoldILL createToBePulled(final ITestPatron patron, final ITestBib bib, final ITestCopy copy,
         final long holdSpecs_DeliveryMethod)
         throws Exception {
      return createToBePulled(patron.getPatronID(), bib.getBibID(), copy.getCopyID(), holdSpecs_DeliveryMethod);
   }

   /**
    * Hold fields are only set on this object here, but the copy row is updated in the database
    * right away, so the copy must already exist.
    */
   public static final TestHoldILL createToBePulled(final Long patronID, final Long bibID, final Long copyID,
         final long holdSpecs_DeliveryMethod) throws Exception {
      final TestHoldILL holdILL = new TestHoldILL();
      holdILL.setObjectState(STATE_TO_BE_PULLED);
      holdILL.setMustAddHold(true);
      holdILL.setMustAddCopyRouting(false);
      final Patron thePatron = Patron.findByPrimaryKey_TEST_ONLY(patronID);
      holdILL.setRequestingSiteID(thePatron.getPreferredSitePatron().getSiteID());
      holdILL.setApproved(true);
      // Ready with pulled false is what separates this state from createReady, which sets both to
      // true.
      holdILL.setReady(true); // all To Be Pulled copies are actually marked as Ready
      holdILL.setPulled(false); // but they aren't pulled yet
      holdILL.setPatronID(patronID);
      holdILL.setBibID(bibID);
      holdILL.setCopyID(copyID);
      holdILL.setDeliveryMethod(holdSpecs_DeliveryMethod);
      Copy copy = Copy.findByPrimaryKey(copyID);
      // The copy is marked on hold so its status agrees with a hold that has a copy assigned.
      copy.setStatus(CopySpecs.STATUS_ON_HOLD);
      copy = EJBHelper.update(copy);
      return holdILL;
   }

   public static final TestHoldILL createReady(final ITestPatron patron, final ITestBibAndCopy bibCopy)
         throws Exception {
      return createReady(patron.getPatronID(), bibCopy.getBibID(), bibCopy.getCopyID());
   }

   public static final TestHoldILL createReady(final ITestPatron patron, final ITestBib bib, final ITestCopy copy)
         throws Exception {
      return createReady(patron.getPatronID(), bib.getBibID(), copy.getCopyID());
   }

   /**
    * Same as createToBePulled except pulled is true and the delivery method is fixed at 2 instead
    * of taken as a parameter.
    */
   public static final TestHoldILL createReady(final Long patronID, final Long bibID, final Long copyID)
         throws Exception {
      final TestHoldILL reserveILL = new TestHoldILL();
      reserveILL.setObjectState(STATE_READY);
      reserveILL.setMustAddHold(true);
      reserveILL.setMustAddCopyRouting(false);
      final Patron thePatron = Patron.findByPrimaryKey_TEST_ONLY(patronID);
      reserveILL.setRequestingSiteID(thePatron.getPreferredSitePatron().getSiteID());
      reserveILL.setApproved(true);
      reserveILL.setReady(true);
      reserveILL.setPulled(true);
      reserveILL.setPatronID(patronID);
      reserveILL.setBibID(bibID);
      reserveILL.setCopyID(copyID);
      reserveILL.setDeliveryMethod(2L);
      Copy copy = Copy.findByPrimaryKey(copyID);
      copy.setStatus(CopySpecs.STATUS_ON_HOLD);
      copy = EJBHelper.update(copy);
      return reserveILL;
   }

   public static final TestHoldILL createEnRoute(final ITestPatron requestingPatron, final ITestBibAndCopy bibCopy,
         final Timestamp dateShipped) throws Exception {
      return createEnRoute(requestingPatron.getPatronID(), bibCopy.getBibID(), bibCopy.getCopyID(), dateShipped);
   }

   public static final TestHoldILL createEnRoute(final ITestPatron requestingPatron, final ITestBib bib,
         final ITestCopy copy, final Timestamp dateShipped) throws Exception {
      return createEnRoute(requestingPatron.getPatronID(), bib.getBibID(), copy.getCopyID(), dateShipped);
   }

   /**
    * First state that asks for a copy routing row as well as the hold row; delivery method is
    * fixed at 1 and the ship date is recorded.
    */
   public static final TestHoldILL createEnRoute(final Long requestingPatronID, final Long bibID, final Long copyID,
         final Timestamp dateShipped) throws Exception {
      final TestHoldILL holdILL = new TestHoldILL();
      holdILL.setObjectState(STATE_EN_ROUTE);
      holdILL.setMustAddHold(true);
      holdILL.setMustAddCopyRouting(true);
      final Patron thePatron = Patron.findByPrimaryKey_TEST_ONLY(requestingPatronID);
      holdILL.setRequestingSiteID(thePatron.getPreferredSitePatron().getSiteID());
      holdILL.setApproved(true);
      holdILL.setReady(true);
      holdILL.setPulled(true);
      holdILL.setPatronID(requestingPatronID);
      holdILL.setBibID(bibID);
      holdILL.setCopyID(copyID);
      holdILL.setDeliveryMethod(1L);
      holdILL.setDateShipped(dateShipped);
      Copy copy = Copy.findByPrimaryKey(copyID);
      copy.setStatus(CopySpecs.STATUS_ON_HOLD);
      copy = EJBHelper.update(copy);
      return holdILL;
   }

   public static final TestHoldILL createEnRouteLost(final ITestPatron requestingPatron, final ITestCopy copy,
         final Timestamp dateShipped)
         throws Exception {
      return createEnRouteLost(requestingPatron.getPatronID(), copy.getCopyID(), dateShipped);
   }

   /**
    * Asks for a copy routing row but no hold row, so bib, approved, ready and pulled are left
    * unset; the routing patron is the requester, and the copy is marked lost.
    */
   public static final TestHoldILL createEnRouteLost(final Long requestingPatronID, final Long copyID,
         final Timestamp dateShipped)
         throws Exception {
      final TestHoldILL reserveILL = new TestHoldILL();
      reserveILL.setObjectState(STATE_EN_ROUTE_LOST);
      reserveILL.setMustAddHold(false);
      reserveILL.setMustAddCopyRouting(true);
      final Patron thePatron = Patron.findByPrimaryKey_TEST_ONLY(requestingPatronID);
      reserveILL.setRequestingSiteID(thePatron.getPreferredSitePatron().getSiteID());
      reserveILL.setPatronID(requestingPatronID);
      reserveILL.setCopyID(copyID);
      reserveILL.setDateShipped(dateShipped);
      // validate checks this state by copy ID and copy routing patron ID, so the routing patron
      // must be set here.
      reserveILL.setCopyRoutingPatronID(requestingPatronID);
      Copy copy = Copy.findByPrimaryKey(copyID);
      copy.setStatus(CopySpecs.STATUS_LOST);
      copy = EJBHelper.update(copy);
      return reserveILL;
   }

   public static final TestHoldILL createReceived(final ITestPatron requestingPatron, final ITestBibAndCopy bibCopy,
         final Timestamp dateShipped, final Timestamp dateReceived)
         throws Exception {
      return createReceived(requestingPatron.getPatronID(), bibCopy.getBibID(), bibCopy.getCopyID(), dateShipped,
            dateReceived);
   }

   public static final TestHoldILL createReceived(final ITestPatron requestingPatron, final ITestBib bib,
         final ITestCopy copy, final Timestamp dateShipped, final Timestamp dateReceived) throws Exception {
      return createReceived(requestingPatron.getPatronID(), bib.getBibID(), copy.getCopyID(), dateShipped, dateReceived);
   }

   /**
    * Same as createEnRoute plus the receive date; the copy stays on hold until it is checked out.
    */
   public static final TestHoldILL createReceived(final Long requestingPatronID, final Long bibID, final Long copyID,
         final Timestamp dateShipped, final Timestamp dateReceived) throws Exception {
      final TestHoldILL reserveILL = new TestHoldILL();
      reserveILL.setObjectState(STATE_RECEIVED);
      reserveILL.setMustAddHold(true);
      reserveILL.setMustAddCopyRouting(true);
      final Patron thePatron = Patron.findByPrimaryKey_TEST_ONLY(requestingPatronID);
      reserveILL.setRequestingSiteID(thePatron.getPreferredSitePatron().getSiteID());
      reserveILL.setApproved(true);
      reserveILL.setReady(true);
      reserveILL.setPulled(true);
      reserveILL.setPatronID(requestingPatronID);
      reserveILL.setBibID(bibID);
      reserveILL.setCopyID(copyID);
      reserveILL.setDeliveryMethod(1L);
      reserveILL.setDateShipped(dateShipped);
      reserveILL.setDateReceived(dateReceived);
      Copy copy = Copy.findByPrimaryKey(copyID);
      copy.setStatus(CopySpecs.STATUS_ON_HOLD);
      copy = EJBHelper.update(copy);
      return reserveILL;
   }

   public static final TestHoldILL createCheckedOut(final ITestPatron requestingPatron, final ITestCopy copy,
         final Timestamp dateDue, final Timestamp dateShipped, final Timestamp dateReceived) throws Exception {
      return createCheckedOut(requestingPatron.getPatronID(), copy.getCopyID(), dateDue, dateShipped, dateReceived);
   }

   /**
    * Only a copy routing row is wanted; dateDue is not stored on the hold object at all, only on
    * the copy, which is checked out to the requesting patron.
    */
   public static final TestHoldILL createCheckedOut(final Long requestingPatronID, final Long copyID,
         final Timestamp dateDue,
         final Timestamp dateShipped, final Timestamp dateReceived) throws Exception {
      final TestHoldILL reserveILL = new TestHoldILL();
      reserveILL.setObjectState(STATE_CHECKED_OUT);
      reserveILL.setMustAddHold(false);
      reserveILL.setMustAddCopyRouting(true);
      final Patron thePatron = Patron.findByPrimaryKey_TEST_ONLY(requestingPatronID);
      reserveILL.setRequestingSiteID(thePatron.getPreferredSitePatron().getSiteID());
      reserveILL.setPatronID(requestingPatronID);
      reserveILL.setCopyID(copyID);
      reserveILL.setDateShipped(dateShipped);
      reserveILL.setDateReceived(dateReceived);
      reserveILL.setCopyRoutingPatronID(requestingPatronID);
      Copy theCopy = Copy.findByPrimaryKey(copyID);
      theCopy.setStatus(CopySpecs.STATUS_CHECKED_OUT);
      theCopy.setPatronID(requestingPatronID);
      // The due date is moved to the last second of its day, so a due date given at any time of
      // day falls due at the end of that day.
      theCopy.setDateDue(TimestampHelper.setToLastSecondOfDay(dateDue));
      theCopy = EJBHelper.update(theCopy);
      return reserveILL;
   }

   public static final TestHoldILL createCheckedBackIn(final ITestPatron requestingPatron, final ITestCopy copy,
         final Timestamp dateShipped, final Timestamp dateReceived, final Timestamp dateCheckedIn)
         throws Exception {
      return createCheckedBackIn(requestingPatron.getPatronID(), copy.getCopyID(), dateShipped, dateReceived,
            dateCheckedIn);
   }

   /**
    * The check-in time is stored as the ship-back date, and the copy's status goes back to on hold
    * rather than available.
    */
   public static final TestHoldILL createCheckedBackIn(final Long requestingPatronID, final Long copyID,
         final Timestamp dateShipped, final Timestamp dateReceived, final Timestamp dateCheckedIn)
         throws Exception {
      final TestHoldILL reserveILL = new TestHoldILL();
      reserveILL.setObjectState(STATE_CHECKED_BACK_IN);
      reserveILL.setMustAddHold(false);
      reserveILL.setMustAddCopyRouting(true);
      final Patron thePatron = Patron.findByPrimaryKey_TEST_ONLY(requestingPatronID);
      reserveILL.setRequestingSiteID(thePatron.getPreferredSitePatron().getSiteID());
      reserveILL.setPatronID(requestingPatronID);
      reserveILL.setCopyID(copyID);
      reserveILL.setDateShipped(dateShipped);
      reserveILL.setDateReceived(dateReceived);
      reserveILL.setDateShippedBack(dateCheckedIn);
      reserveILL.setCopyRoutingPatronID(requestingPatronID);
      Copy copy = Copy.findByPrimaryKey(copyID);
      copy.setStatus(CopySpecs.STATUS_ON_HOLD);
      copy = EJBHelper.update(copy);
      return reserveILL;
   }

   public static final TestHoldILL createCheckedBackInLost(final ITestPatron requestingPatron, final ITestCopy copy,
         final Timestamp dateShipped, final Timestamp dateReceived, final Timestamp dateCheckedIn)
         throws Exception {
      return createCheckedBackInLost(requestingPatron.getPatronID(), copy.getCopyID(), dateShipped, dateReceived,
            dateCheckedIn);
   }

   /**
    * Identical to createCheckedBackIn except the copy is marked lost instead of on hold.
    */
   public static final TestHoldILL createCheckedBackInLost(final Long requestingPatronID, final Long copyID,
         final Timestamp dateShipped, final Timestamp dateReceived, final Timestamp dateCheckedIn)
         throws Exception {
      final TestHoldILL reserveILL = new TestHoldILL();
      reserveILL.setObjectState(STATE_CHECKED_BACK_IN_LOST);
      reserveILL.setMustAddHold(false);
      reserveILL.setMustAddCopyRouting(true);
      final Patron thePatron = Patron.findByPrimaryKey_TEST_ONLY(requestingPatronID);
      reserveILL.setRequestingSiteID(thePatron.getPreferredSitePatron().getSiteID());
      reserveILL.setPatronID(requestingPatronID);
      reserveILL.setCopyID(copyID);
      reserveILL.setDateShipped(dateShipped);
      reserveILL.setDateReceived(dateReceived);
      reserveILL.setDateShippedBack(dateCheckedIn);
      reserveILL.setCopyRoutingPatronID(requestingPatronID);
      Copy copy = Copy.findByPrimaryKey(copyID);
      copy.setStatus(CopySpecs.STATUS_LOST);
      copy = EJBHelper.update(copy);
      return reserveILL;
   }

   /**
    * Only the hold ID is set before the inherited reload-and-validate runs; reloadRowsForState
    * would fill routing keys from the copy and patron IDs, which this method leaves unset.
    */
   public static TestHoldILL validateHoldRowState(final Long holdID, final int state) throws Exception {
      final TestHoldILL holdILL = new TestHoldILL();
      holdILL.setHoldID(holdID);
      holdILL.reloadFromEntityAndValidate(state);
      return holdILL;
   }

   /**
    * The and-setters return this so they chain on a factory result, e.g. createPending(p, b,
    * m).andSetPriority(5).andSetDatePlaced(t).
    */
   public TestHoldILL andSetPriority(final long newPriority) {
      this.setPriority(newPriority);
      return this;
   }

   public TestHoldILL andSetDateExpire(final Timestamp dateExpire) {
      this.setDateExpire(dateExpire);
      return this;
   }

   public TestHoldILL andSetDatePlaced(final Timestamp datePlaced) {
      this.setDatePlaced(datePlaced);
      return this;
   }

   /**
    * Picks the stored auto-fulfill and district flags by state: unapproved clears both, pending
    * sets both and nulls the site ID, the other hold states set auto-fulfill only, and states with
    * no hold row throw.
    */
   public TestHoldILL andMakeAutoFulfill() throws Exception {

      // Auto-fulfill and declined notes exclude each other; sites that have already declined are
      // recorded instead through the list overload.
      if (this.hasHoldDeclinedRows()) {
         throw new Exception("andSetDeclinedNote already called on this object; cannot use that API for auto-fulfill ILLs");
      }

      boolean theAutoFulfillFlag = false;
      boolean theDistrictHoldFlag = false;

      switch (this.getObjectState()) {

         case TestHoldILL.STATE_UNAPPROVED: {
            theAutoFulfillFlag = false;
            theDistrictHoldFlag = false;
            break;
         }

         case TestHoldILL.STATE_DECLINED: {
            theAutoFulfillFlag = true;
            theDistrictHoldFlag = false;
            break;
         }

         // Pending is the only state where the district flag is set, and the only one where this
         // method changes site ID nulling.
         case TestHoldILL.STATE_PENDING: {
            theAutoFulfillFlag = true;
            theDistrictHoldFlag = true;
            this.setMustSetSiteIDToNull(true);
            break;
         }

         case TestHoldILL.STATE_TO_BE_PULLED: {
            theAutoFulfillFlag = true;
            theDistrictHoldFlag = false;
            break;
         }

         case TestHoldILL.STATE_READY: {
            theAutoFulfillFlag = true;
            theDistrictHoldFlag = false;
            break;
         }

         case TestHoldILL.STATE_EN_ROUTE: {
            theAutoFulfillFlag = true;
            theDistrictHoldFlag = false;
            break;
         }

         // En-route lost and the three checked states have no hold row, so there is nothing to
         // mark and the call is rejected.
         case TestHoldILL.STATE_EN_ROUTE_LOST: {
            throw new Exception("An 'en-route lost' hold ILL no longer has a entry in the Hold table" +
                  " and thus doesn't need to be marked as autofulfill");
         }

         case TestHoldILL.STATE_RECEIVED: {
            theAutoFulfillFlag = true;
            theDistrictHoldFlag = false;
            break;
         }

         case TestHoldILL.STATE_CHECKED_OUT: {
            throw new Exception("A 'checked out' hold ILL no longer has a entry in the Hold table" +
                  " and thus doesn't need to be marked as autofulfill");
         }

         case TestHoldILL.STATE_CHECKED_BACK_IN: {
            throw new Exception("A 'checked back in' hold ILL no longer has a entry in the Hold table" +
                  " and thus doesn't need to be marked as autofulfill");
         }

         case TestHoldILL.STATE_CHECKED_BACK_IN_LOST: {
            throw new Exception("A 'checked back in lost' hold ILL no longer has a entry in the Hold table" +
                  " and thus doesn't need to be marked as autofulfill");
         }
      }

      // Reached for any state without a throwing case, including 3011 and unknown values; for
      // those both flags stay false while the marker is still set.
      this.setMarkedAsAutoFulfill(true);
      this.setAutoFulfill(theAutoFulfillFlag);
      this.setDistrictHold(theDistrictHoldFlag);

      return this;
   }

   /**
    * A null list is rejected, but an empty list is accepted and behaves like the no-argument
    * version.
    */
   public TestHoldILL andMakeAutoFulfill(final List<TestHoldDeclinedNoteVO> sitesThatHaveAlreadyDeclined) throws Exception {

      if (sitesThatHaveAlreadyDeclined == null) {
         throw new Exception("If there are no sites that have already declined our hold ILL, use the andMakeAutoFulfill()" +
               " API instead.");
      }

      // This check runs before any field changes, so a rejected call leaves the object untouched.
      if (this.hasHoldDeclinedRows()) {
         throw new Exception("andSetDeclinedNote already called on this object; cannot use that API for auto-fulfill ILLs");
      }

      // The no-argument call must come before the rows are added; otherwise its own
      // hasHoldDeclinedRows check would see them and throw.
      this.andMakeAutoFulfill();

      // Record a hold declined row for each site that has already declined
      final Iterator<TestHoldDeclinedNoteVO> iterator = sitesThatHaveAlreadyDeclined.iterator();

      while (iterator.hasNext()) {
         final TestHoldDeclinedNoteVO noteVO = iterator.next();
         // Each row gets the note's own site ID, whereas andSetDeclinedNote always records a null
         // site.
         this.addHoldDeclinedRow(noteVO.getSiteID(),
               noteVO.getDeclinedNote(),
               noteVO.getUserID(),
               noteVO.getCreated());
      }

      return this;
   }

   /**
    * Null notes are rejected, and the call is refused once auto-fulfill is marked; repeated calls
    * are allowed and each adds another declined row.
    */
   public TestHoldILL andSetDeclinedNote(final String declinedNote, final Long userID, final Timestamp created)
         throws Exception {

      if (declinedNote == null) {
         throw new Exception("If calling andSetDeclinedNote, you must pass a non-null value.");
      }

      if (this.isMarkedAsAutoFulfill()) {
         throw new Exception("For auto-fulfill ILLs, you must use andMakeAutoFulfill instead.");
      }

      this.addHoldDeclinedRow(null, declinedNote, userID, created); // pass null for siteID
      return this;
   }

   /**
    * States that keep a hold row are checked by hold ID plus the auto-fulfill marker; states
    * without one are checked by copy ID and copy routing patron ID. Any other value throws, e.g.
    * 2999 gives "(2999) not valid; should be in range [3000..3011]".
    */
   @Override
   protected void validate() throws Exception {

      final int theObjectState = this.getObjectState();
      final Long theHoldID = this.getHoldID();
      final Long theCopyID = this.getCopyID();
      // This is the copy routing patron, not the hold's patron; the factories set it to the
      // requester, and reloadRowsForState defaults it from the patron ID.
      final Long thePatronID = this.getCopyRoutingPatronID();
      final boolean theIsAutoFulfillFlag = this.isMarkedAsAutoFulfill();

      switch (theObjectState) {

         // The unapproved check takes no auto-fulfill argument, since andMakeAutoFulfill always
         // clears both flags in this state.
         case TestHoldILL.STATE_UNAPPROVED: {
            HoldStateHelper.validateHoldILLUnapproved(theHoldID);
            break;
         }

         case TestHoldILL.STATE_DECLINED: {
            HoldStateHelper.validateHoldILLDeclined(theHoldID, theIsAutoFulfillFlag);
            break;
         }

         case TestHoldILL.STATE_PENDING: {
            HoldStateHelper.validateHoldILLPending(theHoldID, theIsAutoFulfillFlag);
            break;
         }

         case TestHoldILL.STATE_TO_BE_PULLED: {
            HoldStateHelper.validateHoldILLToBePulled(theHoldID, theIsAutoFulfillFlag);
            break;
         }

         case TestHoldILL.STATE_READY: {
            HoldStateHelper.validateHoldILLReady(theHoldID, theIsAutoFulfillFlag);
            break;
         }

         case TestHoldILL.STATE_EN_ROUTE: {
            HoldStateHelper.validateHoldILLEnRoute(theHoldID, theIsAutoFulfillFlag);
            break;
         }

         case TestHoldILL.STATE_EN_ROUTE_LOST: {
            HoldStateHelper.validateHoldILLEnRouteLost(theCopyID, thePatronID);
            break;
         }

         case TestHoldILL.STATE_RECEIVED: {
            HoldStateHelper.validateHoldILLReceived(theHoldID, theIsAutoFulfillFlag);
            break;
         }

         case TestHoldILL.STATE_CHECKED_OUT: {
            HoldStateHelper.validateHoldILLCheckedOut(theCopyID, thePatronID);
            break;
         }

         case TestHoldILL.STATE_CHECKED_BACK_IN: {
            HoldStateHelper.validateHoldILLCheckedBackIn(theCopyID, thePatronID);
            break;
         }

         case TestHoldILL.STATE_CHECKED_BACK_IN_LOST: {
            HoldStateHelper.validateHoldILLCheckedBackInLost(theCopyID, thePatronID);
            break;
         }

         case TestHoldILL.STATE_TO_BE_PULLED_SPECIAL_CASE_LOCAL_SITE_FULFILLED_ME: {
            HoldStateHelper.validateHoldILLSpecialCaseToBePulledLocalSiteFulfilledMe(theHoldID, theIsAutoFulfillFlag);
            break;
         }

         default:
            throw new Exception("TestHoldILL object state (" + theObjectState +
                  ") not valid; should be in range [" + TestHoldILL.STATE_MINIMUM + ".." + TestHoldILL.STATE_MAXIMUM + "]");
      }

   }

   /**
    * Every state change is accepted; only validate checks the resulting rows.
    */
   @Override
   protected void validateStateTransition(final int newObjectState) throws Exception {
      // no-op
   }

   /**
    * Kept separate from the stored auto-fulfill flag, which can be false while this marker is
    * true, as in the unapproved case.
    */
   private boolean isMarkedAsAutoFulfill() {
      return this.markedAsAutoFulfill;
   }

   private void setMarkedAsAutoFulfill(final boolean markedAsAutoFulfill) {
      this.markedAsAutoFulfill = markedAsAutoFulfill;
   }

   /**
    * Hold-only states reload just the hold row, en-route and received reload both, and states
    * without a hold row reload only the copy routing row. An unknown state matches no case and
    * reloads nothing, without throwing.
    */
   @Override
   protected void reloadRowsForState(final int newObjectState) throws Exception {

      boolean reloadHoldRow = false;
      boolean reloadCopyRoutingRow = false;

      switch (newObjectState) {

         case TestHoldILL.STATE_UNAPPROVED:
         case TestHoldILL.STATE_DECLINED:
         case TestHoldILL.STATE_PENDING:
         case TestHoldILL.STATE_TO_BE_PULLED:
         case TestHoldILL.STATE_READY:
         case TestHoldILL.STATE_TO_BE_PULLED_SPECIAL_CASE_LOCAL_SITE_FULFILLED_ME: {
            reloadHoldRow = true;
            reloadCopyRoutingRow = false;
            break;
         }

         case TestHoldILL.STATE_EN_ROUTE:
         case TestHoldILL.STATE_RECEIVED: {
            reloadHoldRow = true;
            reloadCopyRoutingRow = true;
            break;
         }

         case TestHoldILL.STATE_EN_ROUTE_LOST:
         case TestHoldILL.STATE_CHECKED_OUT:
         case TestHoldILL.STATE_CHECKED_BACK_IN:
         case TestHoldILL.STATE_CHECKED_BACK_IN_LOST: {
            reloadHoldRow = false;
            reloadCopyRoutingRow = true;
            break;
         }

      }

      // Default the copy routing keys to the copy and patron when they are not set
      if (reloadCopyRoutingRow) {
         if (this.getCopyRoutingID() == null) {
            this.setCopyRoutingID(this.getCopyID());
         }
         if (this.getCopyRoutingPatronID() == null) {
            this.setCopyRoutingPatronID(this.getPatronID());
         }
      }

      // Sync the auto-fulfill marker with the reloaded hold row
      if (reloadHoldRow) {
         this.reloadHoldRow();
         // Resyncing the marker from the reloaded flag means validate sees the stored value rather
         // than whatever a factory or andMakeAutoFulfill set.
         this.setMarkedAsAutoFulfill(this.isAutoFulfill());
      }

      if (reloadCopyRoutingRow) {
         this.reloadCopyRoutingRow();
      }

   }

   /**
    * Label used by the cleanup mechanism for this fixture type; it stays the same whatever the
    * object's state.
    */
   @Override
   public String getCleanupName() {
      return "Hold ILL";
   }

}
