/*
 * Test-support checks that a hold, reserve, ILL, booking or eBook booking stored under a given ID
 * is in one expected lifecycle state. Each public validator loads its record through a private
 * finder, asserts field by field what the state requires, and then checks the related site, copy,
 * patron and copy routing through shared private helpers. Field mismatches raise JUnit
 * AssertionFailedError, helper checks raise plain Exception, and failed lookups raise
 * BaseException. No state is kept between calls, so the validators can run in any order.
 * identifyHold tries several hold validators in a fixed order and turns the first one that passes
 * into a numeric state code.
 */
package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyRouting;
import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.LanvalixEBookBooking;
import com.lanvalix.fsc.destiny.entity.ejb3.Hold;
import com.lanvalix.fsc.destiny.entity.ejb3.HoldSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;

import javax.ejb.FinderException;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

/**
 * Holds only static members, and every check reads fresh entities through the finders, so a
 * validator sees whatever the data store holds at the moment it is called.
 */
public class HoldStateHelper
{
	/**
	 * The constructor is private and never called here, so the class is used only through its
	 * static methods.
	 */
	private HoldStateHelper() {}

	/**
	 * Pending title-level hold: no copy is assigned yet, so this validator checks the hold's own
	 * fields, its site and the patron's preferred site, but no copy. Fields that title-level holds
	 * never use must be empty, false or DELIVERY_METHOD_UNASSIGNED.
	 */
	public static void validateHoldTitlePending(Long inHoldID) throws Exception
	{
		
		Hold theHold = getHold(inHoldID);
		
		Assert.assertEquals("type of title-level hold should always be 'HOLD_TYPE_TITLE'", HoldSpecs.HOLD_TYPE_TITLE, theHold.getType());
		Assert.assertNotNull("siteID must be set for pending title-level holds", theHold.getSiteID());
		Assert.assertNotNull("patronID must be set for pending title-level holds", theHold.getPatronID());
		Assert.assertNotNull("bibID must be set for pending title-level holds", theHold.getBibID());
		Assert.assertNotNull("expireDate must be set for pending title-level holds", theHold.getExpireDate());
		Assert.assertNotNull("datePlaced must be set for pending title-level holds", theHold.getDatePlaced());
		// Title and ILL holds carry a normal queue priority, so the value goes through the 0 to 4
		// range check. Reserves and bookings instead need the single value HOLD_PRIORITY_RESERVED.
		validateHoldPriority(theHold.getPriority(), "pending title-level");
		// A null copyID together with NOT_READY is what separates this state from to-be-pulled and
		// ready. identifyHold depends on that split.
		Assert.assertNull("copyID must NOT be set for pending title-level holds", theHold.getCopyID());
		Assert.assertEquals("isReady must be 'HOLD_STATUS_NOT_READY' for pending title-level holds", HoldSpecs.HOLD_STATUS_NOT_READY, theHold.getIsReady());
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_NOT_PULLED' for pending title-level holds", HoldSpecs.HOLD_PULLED_STATUS_NOT_PULLED, theHold.getPulledStatus());
		Assert.assertNull("reserveStartDate must never be set for title-level holds", theHold.getReserveStartDate());
		Assert.assertNull("unavailableDate must never be set for title-level holds", theHold.getUnavailableDate());
		Assert.assertNull("declineDate must never be set for title-level holds", theHold.getDeclineDate());
		Assert.assertNull("declinedNote must never be set for title-level holds", theHold.getDeclinedNote());
		Assert.assertFalse("autoFufill must never be set for title-level holds", theHold.isAutoFulfill());
		Assert.assertFalse("disctrictHold must never be set for title-level holds", theHold.isDistrictHold());
		Assert.assertEquals("deliveryMethod is not used by title-level holds; should always be 'DELIVERY_METHOD_UNASSIGNED'", HoldSpecs.DELIVERY_METHOD_UNASSIGNED, theHold.getDeliveryMethod());
		// Runs only after every field assert has passed. A site that is not a library site raises
		// a plain Exception, not AssertionFailedError, and identifyHold treats those two kinds of
		// failure differently.
		validateIsOnLibrarySite(theHold.getSiteID());

		// getPatron goes through the patron finder and wraps a missing patron in BaseException. It
		// is reached only after the hold's patronID was asserted non-null.
		Patron thePatron = getPatron(theHold.getPatronID());
		// Title-level holds need the patron's preferred site to equal the hold's site. The ILL
		// validators assert the opposite. The getPreferredSitePatron() chain assumes that record
		// exists, because a null there ends in NullPointerException.
		validatePatronLivesOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theHold.getSiteID(), "title-level hold's");

	}
	/**
	 * To-be-pulled title-level hold: a copy has been picked and the hold is READY, but
	 * pulledStatus is still NOT_PULLED. Because a copy now exists, it is loaded and checked for
	 * site and status after the hold's own fields pass.
	 */
	public static void validateHoldTitleToBePulled(Long inHoldID) throws Exception
	{
		Hold theHold = getHold(inHoldID);
		
		Assert.assertEquals("type of title-level hold should always be 'HOLD_TYPE_TITLE'", HoldSpecs.HOLD_TYPE_TITLE, theHold.getType());
		Assert.assertNotNull("siteID must be set for to-be-pulled title-level holds", theHold.getSiteID());
		Assert.assertNotNull("patronID must be set for to-be-pulled title-level holds", theHold.getPatronID());
		Assert.assertNotNull("bibID must be set for to-be-pulled title-level holds", theHold.getBibID());
		Assert.assertNotNull("expireDate must be set for to-be-pulled title-level holds", theHold.getExpireDate());
		Assert.assertNotNull("datePlaced must be set for to-be-pulled title-level holds", theHold.getDatePlaced());
		validateHoldPriority(theHold.getPriority(), "to-be-pulled title-level");
		// Unlike the pending state, copyID must now be present, because the copy lookup further
		// down depends on it.
		Assert.assertNotNull("copyID must be set for to-be-pulled title-level holds", theHold.getCopyID());
		Assert.assertEquals("isReady must be 'HOLD_STATUS_READY' for to-be-pulled title-level holds", HoldSpecs.HOLD_STATUS_READY, theHold.getIsReady());
		// pulledStatus is the only hold field that separates this state from
		// validateHoldTitleReady. READY with NOT_PULLED passes here, and READY with PULLED passes
		// there.
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_NOT_PULLED' for to-be-pulled title-level holds", HoldSpecs.HOLD_PULLED_STATUS_NOT_PULLED, theHold.getPulledStatus());
		Assert.assertNull("reserveStartDate must never be set for title-level holds", theHold.getReserveStartDate());
		Assert.assertNull("unavailableDate must never be set for title-level holds", theHold.getUnavailableDate());
		Assert.assertNull("declineDate must never be set for title-level holds", theHold.getDeclineDate());
		Assert.assertNull("declinedNote must never be set for title-level holds", theHold.getDeclinedNote());
		Assert.assertFalse("autoFufill must never be set for title-level holds", theHold.isAutoFulfill());
		Assert.assertFalse("disctrictHold must never be set for title-level holds", theHold.isDistrictHold());
		Assert.assertEquals("deliveryMethod is not used by title-level holds; should always be 'DELIVERY_METHOD_UNASSIGNED'", HoldSpecs.DELIVERY_METHOD_UNASSIGNED, theHold.getDeliveryMethod());
		validateIsOnLibrarySite(theHold.getSiteID());

		// copyID was asserted non-null above, so getCopy receives a real key. A copy missing from
		// storage comes back as BaseException.
		Copy theCopy = getCopy(theHold.getCopyID());
		// The copy's siteID must equal the hold's siteID. The check uses Long.equals on the copy's
		// value, so a null copy site raises NullPointerException rather than the helper's message.
		validateCopyLivesOnOurSite(theCopy.getSiteID(), theHold.getSiteID(), "title-level hold's");
		// The copy must already carry STATUS_ON_HOLD while it waits to be pulled.
		validateCopyStatusIsOnHold(theCopy.getStatus());

		Patron thePatron = getPatron(theHold.getPatronID());
		validatePatronLivesOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theHold.getSiteID(), "title-level hold's");
		
	}
	/**
	 * Ready title-level hold: the copy has been pulled, so isReady is READY and pulledStatus is
	 * PULLED. The copy and patron checks are the same as in the to-be-pulled state.
	 */
	public static void validateHoldTitleReady(Long inHoldID) throws Exception
	{

		Hold theHold = getHold(inHoldID);
		Assert.assertEquals("type of title-level hold should always be 'HOLD_TYPE_TITLE'", HoldSpecs.HOLD_TYPE_TITLE, theHold.getType());
		Assert.assertNotNull("siteID must be set for ready title-level holds", theHold.getSiteID());
		Assert.assertNotNull("patronID must be set for ready title-level holds", theHold.getPatronID());
		Assert.assertNotNull("bibID must be set for ready title-level holds", theHold.getBibID());
		Assert.assertNotNull("expireDate must be set for ready title-level holds", theHold.getExpireDate());
		Assert.assertNotNull("datePlaced must be set for ready title-level holds", theHold.getDatePlaced());
		validateHoldPriority(theHold.getPriority(), "ready title-level");
		Assert.assertNotNull("copyID must be set for ready title-level holds", theHold.getCopyID());
		Assert.assertEquals("isReady must be 'HOLD_STATUS_READY' ready title-level holds", HoldSpecs.HOLD_STATUS_READY, theHold.getIsReady());
		// A hold that is READY but still NOT_PULLED fails this assert with AssertionFailedError.
		// identifyHold then moves on and later finds it as to-be-pulled.
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_PULLED' for ready title-level holds", HoldSpecs.HOLD_PULLED_STATUS_PULLED, theHold.getPulledStatus());
		Assert.assertNull("reserveStartDate must never be set for title-level holds", theHold.getReserveStartDate());
		Assert.assertNull("unavailableDate must never be set for title-level holds", theHold.getUnavailableDate());
		Assert.assertNull("declineDate must never be set for title-level holds", theHold.getDeclineDate());
		Assert.assertNull("declinedNote must never be set for title-level holds", theHold.getDeclinedNote());
		Assert.assertFalse("autoFufill must never be set for title-level holds", theHold.isAutoFulfill());
		Assert.assertFalse("disctrictHold must never be set for title-level holds", theHold.isDistrictHold());
		Assert.assertEquals("deliveryMethod is not used by title-level holds; should always be 'DELIVERY_METHOD_UNASSIGNED'", HoldSpecs.DELIVERY_METHOD_UNASSIGNED, theHold.getDeliveryMethod());
		validateIsOnLibrarySite(theHold.getSiteID());

		Copy theCopy = getCopy(theHold.getCopyID());
		validateCopyLivesOnOurSite(theCopy.getSiteID(), theHold.getSiteID(), "title-level hold's");
		validateCopyStatusIsOnHold(theCopy.getStatus());

		Patron thePatron = getPatron(theHold.getPatronID());
		validatePatronLivesOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theHold.getSiteID(), "title-level hold's");

	}
	/**
	 * Pending copy-level hold: the hold names its copy from the start, so copyID is required even
	 * though isReady is NOT_READY. The copy's site is compared with the hold's site, but the
	 * copy's status is not checked in this state.
	 */
	public static void validateHoldCopyPending(Long inHoldID) throws Exception
	{

		Hold theHold = getHold(inHoldID);
		Assert.assertEquals("type of copy-level hold should always be 'HOLD_TYPE_COPY'", HoldSpecs.HOLD_TYPE_COPY, theHold.getType());
		Assert.assertNotNull("siteID must be set for pending copy-level holds", theHold.getSiteID());
		Assert.assertNotNull("patronID must be set for pending copy-level holds", theHold.getPatronID());
		Assert.assertNotNull("bibID must be set for pending copy-level holds", theHold.getBibID());
		// Copy-level holds differ from title-level ones here. The copy is fixed when the hold is
		// placed, so a null copyID fails even while pending.
		Assert.assertNotNull("copyID must be set for pending copy-level holds", theHold.getCopyID());
		Assert.assertNotNull("expireDate must be set for pending copy-level holds", theHold.getExpireDate());
		Assert.assertNotNull("datePlaced must be set for pending copy-level holds", theHold.getDatePlaced());
		validateHoldPriority(theHold.getPriority(), "pending copy-level");
		Assert.assertEquals("isReady must be 'HOLD_STATUS_NOT_READY' for pending copy-level holds", HoldSpecs.HOLD_STATUS_NOT_READY, theHold.getIsReady());
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_NOT_PULLED' for pending copy-level holds", HoldSpecs.HOLD_PULLED_STATUS_NOT_PULLED, theHold.getPulledStatus());
		Assert.assertNull("reserveStartDate must never be set for copy-level holds", theHold.getReserveStartDate());
		Assert.assertNull("unavailableDate must never be set for copy-level holds", theHold.getUnavailableDate());
		Assert.assertNull("declineDate must never be set for copy-level holds", theHold.getDeclineDate());
		Assert.assertNull("declinedNote must never be set for copy-level holds", theHold.getDeclinedNote());
		Assert.assertFalse("autoFufill must never be set for copy-level holds", theHold.isAutoFulfill());
		Assert.assertFalse("disctrictHold must never be set for copy-level holds", theHold.isDistrictHold());
		Assert.assertEquals("deliveryMethod is not used by copy-level holds; should always be 'DELIVERY_METHOD_UNASSIGNED'", HoldSpecs.DELIVERY_METHOD_UNASSIGNED, theHold.getDeliveryMethod());
		// Copy-level holds must never join a hold group. The title-level validators never look at
		// holdGroupID.
		Assert.assertNull("copy-level holds are never part of a group", theHold.getHoldGroupID());
		validateIsOnLibrarySite(theHold.getSiteID());

		Copy theCopy = getCopy(theHold.getCopyID());
		// Only the copy's site is checked. Its status may be anything while the hold is pending,
		// and validateCopyStatusIsOnHold is added only in the ready state.
		validateCopyLivesOnOurSite(theCopy.getSiteID(), theHold.getSiteID(), "copy level hold's");

		Patron thePatron = getPatron(theHold.getPatronID());
		validatePatronLivesOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theHold.getSiteID(), "copy-level hold's");
		
	}
	/**
	 * Ready copy-level hold: the same shape as the pending copy-level check, except that isReady
	 * must be READY, pulledStatus must be PULLED, and the copy must now be on hold.
	 */
	public static void validateHoldCopyReady(Long inHoldID) throws Exception
	{

		Hold theHold = getHold(inHoldID);
		Assert.assertEquals("type of copy-level hold should always be 'HOLD_TYPE_COPY'", HoldSpecs.HOLD_TYPE_COPY, theHold.getType());
		Assert.assertNotNull("siteID must be set for ready copy-level holds", theHold.getSiteID());
		Assert.assertNotNull("patronID must be set for ready copy-level holds", theHold.getPatronID());
		Assert.assertNotNull("bibID must be set for ready copy-level holds", theHold.getBibID());
		Assert.assertNotNull("copyID must be set for ready copy-level holds", theHold.getCopyID());
		Assert.assertNotNull("expireDate must be set for ready copy-level holds", theHold.getExpireDate());
		Assert.assertNotNull("datePlaced must be set for ready copy-level holds", theHold.getDatePlaced());
		validateHoldPriority(theHold.getPriority(), "ready copy-level");
		Assert.assertEquals("isReady must be 'HOLD_STATUS_READY' for ready copy-level holds", HoldSpecs.HOLD_STATUS_READY, theHold.getIsReady());
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_PULLED' for ready copy-level holds", HoldSpecs.HOLD_PULLED_STATUS_PULLED, theHold.getPulledStatus());
		Assert.assertNull("reserveStartDate must never be set for copy-level holds", theHold.getReserveStartDate());
		Assert.assertNull("unavailableDate must never be set for copy-level holds", theHold.getUnavailableDate());
		Assert.assertNull("declineDate must never be set for copy-level holds", theHold.getDeclineDate());
		Assert.assertNull("declinedNote must never be set for copy-level holds", theHold.getDeclinedNote());
		Assert.assertFalse("autoFufill must never be set for copy-level holds", theHold.isAutoFulfill());
		Assert.assertFalse("disctrictHold must never be set for copy-level holds", theHold.isDistrictHold());
		Assert.assertEquals("deliveryMethod is not used by copy-level holds; should always be 'DELIVERY_METHOD_UNASSIGNED'", HoldSpecs.DELIVERY_METHOD_UNASSIGNED, theHold.getDeliveryMethod());
		Assert.assertNull("copy-level holds are never part of a group", theHold.getHoldGroupID());
		validateIsOnLibrarySite(theHold.getSiteID());

		Copy theCopy = getCopy(theHold.getCopyID());
		validateCopyLivesOnOurSite(theCopy.getSiteID(), theHold.getSiteID(), "copy-level hold's");
		// This status check is what the pending copy-level validator leaves out. For example, a
		// copy still marked checked out passes the pending check but fails here with a plain
		// Exception.
		validateCopyStatusIsOnHold(theCopy.getStatus());

		Patron thePatron = getPatron(theHold.getPatronID());
		validatePatronLivesOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theHold.getSiteID(), "copy-level hold's");

	}
	/**
	 * Unapproved hold ILL: no site has been assigned yet, so siteID must be null and approved
	 * false. For that reason the site, patron and copy helpers are not called, since each needs a
	 * non-null siteID or copyID.
	 */
	public static void validateHoldILLUnapproved(Long inHoldID) throws Exception
	{

		Hold theHoldILL = getHold(inHoldID);
		Assert.assertEquals("type of hold ILL should always be 'HOLD_TYPE_TITLE'", HoldSpecs.HOLD_TYPE_TITLE, theHoldILL.getType());
		Assert.assertNotNull("bibID must be set for unapproved hold ILLs", theHoldILL.getBibID());
		Assert.assertNotNull("patronID must be set for unapproved hold ILLs", theHoldILL.getPatronID());
		Assert.assertNotNull("datePlaced must be set for unapproved hold ILLs", theHoldILL.getDatePlaced());
		Assert.assertNotNull("expireDate must be set for unapproved hold ILLs", theHoldILL.getExpireDate());
		validateHoldPriority(theHoldILL.getPriority(), "unapproved hold ILL");
		// siteID must be null here, so calling validateIsOnLibrarySite afterwards would pass a
		// null key to ConfigSite.findByPrimaryKey.
		Assert.assertNull("siteID must NOT be set for unapproved hold ILLs", theHoldILL.getSiteID());
		Assert.assertFalse("approved must NOT be set for unapproved hold ILLs", theHoldILL.isApproved());
		Assert.assertFalse("autoFufill must NOT be set for unapproved hold ILLs", theHoldILL.isAutoFulfill());
		Assert.assertFalse("disctrictHold must NOT be set for unapproved hold ILLs", theHoldILL.isDistrictHold());
		Assert.assertNull("copyID must NOT be set for unapproved hold ILLs", theHoldILL.getCopyID());
		Assert.assertEquals("isReady must be 'HOLD_STATUS_NOT_READY' for unapproved hold ILLs", HoldSpecs.HOLD_STATUS_NOT_READY, theHoldILL.getIsReady());
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_NOT_PULLED' for unapproved hold ILLs", HoldSpecs.HOLD_PULLED_STATUS_NOT_PULLED, theHoldILL.getPulledStatus());
		Assert.assertEquals("deliveryMethod must be set to 'DELIVERY_METHOD_UNASSIGNED' for unapproved hold ILLs", HoldSpecs.DELIVERY_METHOD_UNASSIGNED, theHoldILL.getDeliveryMethod());
		Assert.assertNull("declineDate must NOT be set for unapproved hold ILLs", theHoldILL.getDeclineDate());
		Assert.assertNull("reserveStartDate must never be set for hold ILLs", theHoldILL.getReserveStartDate());
		Assert.assertNull("unavailableDate must never be set for hold ILLs", theHoldILL.getUnavailableDate());
		Assert.assertNull("declinedNote must never be set for hold ILLs", theHoldILL.getDeclinedNote());
		// Hold ILLs, like copy-level holds, must have no holdGroupID in every state these
		// validators cover.
		Assert.assertNull("hold ILLs are never part of a group", theHoldILL.getHoldGroupID());

		// 1: cannot validate copy because it is not set
		// 2: cannot validate copy routing because it is not set

	}
	/**
	 * Declined hold ILL: it was approved and assigned to a site, then declined, so approved is
	 * true and declineDate is set. inIsAutoFulfilled tells which autoFulfill value to expect.
	 * isReady, deliveryMethod and copyID are not checked in this state.
	 */
	public static void validateHoldILLDeclined(Long inHoldID, boolean inIsAutoFulfilled) throws Exception
	{

		Hold theHoldILL = getHold(inHoldID);
		Assert.assertEquals("type of hold ILL should always be 'HOLD_TYPE_TITLE'", HoldSpecs.HOLD_TYPE_TITLE, theHoldILL.getType());
		Assert.assertNotNull("bibID must be set for declined hold ILLs", theHoldILL.getBibID());
		Assert.assertNotNull("patronID must be set for declined hold ILLs", theHoldILL.getPatronID());
		Assert.assertNotNull("datePlaced must be set for declined hold ILLs", theHoldILL.getDatePlaced());
		Assert.assertNotNull("expireDate must be set for declined hold ILLs", theHoldILL.getExpireDate());
		validateHoldPriority(theHoldILL.getPriority(), "declined hold ILL");
		Assert.assertNotNull("siteID must be set for declined hold ILLs", theHoldILL.getSiteID());
		Assert.assertTrue("approved must be set for declined hold ILLs", theHoldILL.isApproved());
		// The caller's flag decides the expected autoFulfill value. With inIsAutoFulfilled true, a
		// hold whose isAutoFulfill() is false fails, and with false, the reverse.
		if (inIsAutoFulfilled)
			Assert.assertTrue("autoFufill must be set for declined hold ILLs that are auto-fulfilled", theHoldILL.isAutoFulfill());
		else
			Assert.assertFalse("autoFufill must NOT be set for declined hold ILLs that are manually fulfilled", theHoldILL.isAutoFulfill());
		Assert.assertFalse("disctrictHold must NOT be set for declined hold ILLs", theHoldILL.isDistrictHold());
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_NOT_PULLED' for declined hold ILLs", HoldSpecs.HOLD_PULLED_STATUS_NOT_PULLED, theHoldILL.getPulledStatus());
		// declineDate must be set, while declinedNote must stay null. This differs from declined
		// bookings, which need both.
		Assert.assertNotNull("declineDate must be set for declined hold ILLs", theHoldILL.getDeclineDate());
		Assert.assertNull("reserveStartDate must never be set for hold ILLs", theHoldILL.getReserveStartDate());
		Assert.assertNull("unavailableDate must never be set for hold ILLs", theHoldILL.getUnavailableDate());
		Assert.assertNull("declinedNote must never be set for hold ILLs", theHoldILL.getDeclinedNote());
		Assert.assertNull("hold ILLs are never part of a group", theHoldILL.getHoldGroupID());
		// siteID was asserted non-null above, so the site lookup gets a real key.
		validateIsOnLibrarySite(theHoldILL.getSiteID());

		Patron thePatron = getPatron(theHoldILL.getPatronID());
		// For an ILL the patron's preferred site must differ from the hold's site, because the
		// item comes from another site. Equal site IDs raise a plain Exception that points to the
		// non-ILL test helpers.
		validatePatronDoesNotLiveOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theHoldILL.getSiteID(), "hold ILL's");

		// cannot validate "copyID" because it's not supposed to be set
		// cannot validate copy routing because it's not needed

	}
	/**
	 * Pending hold ILL, approved but not yet filled. It has two allowed shapes, chosen by
	 * inIsAutoFulfilled. The site and patron checks run only in the manually fulfilled shape.
	 */
	public static void validateHoldILLPending(Long inHoldID, boolean inIsAutoFulfilled) throws Exception
	{

		Hold theHoldILL = getHold(inHoldID);
		Assert.assertEquals("type of hold ILL should always be 'HOLD_TYPE_TITLE'", HoldSpecs.HOLD_TYPE_TITLE, theHoldILL.getType());
		Assert.assertNotNull("bibID must be set for pending hold ILLs", theHoldILL.getBibID());
		Assert.assertNotNull("patronID must be set for pending hold ILLs", theHoldILL.getPatronID());
		Assert.assertNotNull("datePlaced must be set for pending hold ILLs", theHoldILL.getDatePlaced());
		Assert.assertNotNull("expireDate must be set for pending hold ILLs", theHoldILL.getExpireDate());
		validateHoldPriority(theHoldILL.getPriority(), "pending hold ILL");
		Assert.assertTrue("approved must be set for pending hold ILLs", theHoldILL.isApproved());
		// Auto-fulfilled: siteID is null, and autoFulfill and districtHold are both true. Manually
		// fulfilled: siteID is set, and both flags are false. For example, a hold with a site ID
		// and districtHold true matches neither shape.
		if (inIsAutoFulfilled)
		{
			Assert.assertNull("siteID must NOT be set for pending hold ILLs that are auto-fulfilled", theHoldILL.getSiteID());
			Assert.assertTrue("autoFufill must be set for pending hold ILLs that are auto-fulfilled", theHoldILL.isAutoFulfill());
			Assert.assertTrue("disctrictHold must be set for pending hold ILLs that are auto-fulfilled", theHoldILL.isDistrictHold());
		}
		else
		{
			Assert.assertNotNull("siteID must be set for pending hold ILLs that are manually fulfilled", theHoldILL.getSiteID());
			Assert.assertFalse("autoFufill must NOT be set for pending hold ILLs that are manually fulfilled", theHoldILL.isAutoFulfill());
			Assert.assertFalse("disctrictHold must NOT be set for pending hold ILLs that are manually fulfilled", theHoldILL.isDistrictHold());
		}
		// No copy has been chosen in either shape, so the copy and routing checks are left out
		// entirely.
		Assert.assertNull("copyID must NOT be set for pending hold ILLs", theHoldILL.getCopyID());
		Assert.assertEquals("isReady must be 'HOLD_STATUS_NOT_READY' for pending hold ILLs", HoldSpecs.HOLD_STATUS_NOT_READY, theHoldILL.getIsReady());
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_NOT_PULLED' for pending hold ILLs", HoldSpecs.HOLD_PULLED_STATUS_NOT_PULLED, theHoldILL.getPulledStatus());
		Assert.assertNull("declineDate must NOT be set for pending hold ILLs", theHoldILL.getDeclineDate());
		Assert.assertNull("reserveStartDate must never be set for hold ILLs", theHoldILL.getReserveStartDate());
		Assert.assertNull("unavailableDate must never be set for hold ILLs", theHoldILL.getUnavailableDate());
		Assert.assertNull("declinedNote must never be set for hold ILLs", theHoldILL.getDeclinedNote());
		Assert.assertNull("hold ILLs are never part of a group", theHoldILL.getHoldGroupID());
		// The guard matters because in the auto-fulfilled shape siteID was asserted null, and
		// validateIsOnLibrarySite would then look up a null key.
		if (!inIsAutoFulfilled)
		{
			validateIsOnLibrarySite(theHoldILL.getSiteID());
			Patron thePatron = getPatron(theHoldILL.getPatronID());
			validatePatronDoesNotLiveOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theHoldILL.getSiteID(), "hold ILL's");
		}
		// 1: cannot validate copy because it is not set
		// 2: cannot validate copy routing because it is not set

	}
	/**
	 * To-be-pulled hold ILL: a copy has been picked at the lending site but not pulled. Unlike the
	 * pending state, siteID is required and districtHold must be false whatever inIsAutoFulfilled
	 * is. Only autoFulfill follows the flag.
	 */
	public static void validateHoldILLToBePulled(Long inHoldID, boolean inIsAutoFulfilled) throws Exception
	{

		Hold theHoldILL = getHold(inHoldID);
		Assert.assertEquals("type of hold ILL should always be 'HOLD_TYPE_TITLE'", HoldSpecs.HOLD_TYPE_TITLE, theHoldILL.getType());
		Assert.assertNotNull("bibID must be set for to-be-pulled hold ILLs", theHoldILL.getBibID());
		Assert.assertNotNull("patronID must be set for to-be-pulled hold ILLs", theHoldILL.getPatronID());
		Assert.assertNotNull("datePlaced must be set for to-be-pulled hold ILLs", theHoldILL.getDatePlaced());
		Assert.assertNotNull("expireDate must be set for to-be-pulled hold ILLs", theHoldILL.getExpireDate());
		validateHoldPriority(theHoldILL.getPriority(), "to-be-pulled hold ILL");
		Assert.assertNotNull("siteID must be set for to-be-pulled hold ILLs", theHoldILL.getSiteID());
		Assert.assertTrue("approved must be set for to-be-pulled hold ILLs", theHoldILL.isApproved());
		if (inIsAutoFulfilled)
			Assert.assertTrue("autoFufill must be set for to-be-pulled hold ILLs that are auto-fulfilled", theHoldILL.isAutoFulfill());
		else
			Assert.assertFalse("autoFufill must NOT be set for to-be-pulled hold ILLs that are manually fulfilled", theHoldILL.isAutoFulfill());
		// districtHold is true only in the auto-fulfilled pending shape. From to-be-pulled onward
		// it must be false even for auto-fulfilled ILLs.
		Assert.assertFalse("disctrictHold must NOT be set for to-be-pulled hold ILLs", theHoldILL.isDistrictHold());
		Assert.assertNotNull("copyID must be set for to-be-pulled hold ILLs", theHoldILL.getCopyID());
		Assert.assertEquals("isReady must be 'HOLD_STATUS_READY' for to-be-pulled hold ILLs", HoldSpecs.HOLD_STATUS_READY, theHoldILL.getIsReady());
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_NOT_PULLED' for to-be-pulled hold ILLs", HoldSpecs.HOLD_PULLED_STATUS_NOT_PULLED, theHoldILL.getPulledStatus());
		Assert.assertNull("declineDate must NOT be set for to-be-pulled hold ILLs", theHoldILL.getDeclineDate());
		Assert.assertNull("reserveStartDate must never be set for hold ILLs", theHoldILL.getReserveStartDate());
		Assert.assertNull("unavailableDate must never be set for hold ILLs", theHoldILL.getUnavailableDate());
		Assert.assertNull("declinedNote must never be set for hold ILLs", theHoldILL.getDeclinedNote());
		Assert.assertNull("hold ILLs are never part of a group", theHoldILL.getHoldGroupID());
		validateIsOnLibrarySite(theHoldILL.getSiteID());

		Patron thePatron = getPatron(theHoldILL.getPatronID());
		// The patron check runs before the copy is loaded. A patron living on the hold's site
		// therefore raises its Exception before any copy lookup happens.
		validatePatronDoesNotLiveOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theHoldILL.getSiteID(), "hold ILL's");

		// The copy must belong to the hold's site, the lending site, and be on hold. No copy
		// routing exists yet in this state, so none is read.
		Copy theCopy = getCopy(theHoldILL.getCopyID());
		validateCopyLivesOnOurSite(theCopy.getSiteID(), theHoldILL.getSiteID(), "hold ILL's");
		validateCopyStatusIsOnHold(theCopy.getStatus());
		// 1: cannot validate copy routing because it is not set

	}
	/**
	 * Ready hold ILL: the copy has been pulled at the lending site, so isReady is READY and
	 * pulledStatus is PULLED, but no copy routing is expected yet. Apart from pulledStatus, its
	 * checks match the to-be-pulled ILL check.
	 */
	public static void validateHoldILLReady(Long inHoldID, boolean inIsAutoFulfilled) throws Exception
	{

		Hold theHoldILL = getHold(inHoldID);
		Assert.assertEquals("type of hold ILL should always be 'HOLD_TYPE_TITLE'", HoldSpecs.HOLD_TYPE_TITLE, theHoldILL.getType());
		Assert.assertNotNull("bibID must be set for ready hold ILLs", theHoldILL.getBibID());
		Assert.assertNotNull("patronID must be set for ready hold ILLs", theHoldILL.getPatronID());
		Assert.assertNotNull("datePlaced must be set for ready hold ILLs", theHoldILL.getDatePlaced());
		Assert.assertNotNull("expireDate must be set for ready hold ILLs", theHoldILL.getExpireDate());
		validateHoldPriority(theHoldILL.getPriority(), "ready hold ILL");
		Assert.assertNotNull("siteID must be set for ready hold ILLs", theHoldILL.getSiteID());
		Assert.assertTrue("approved must be set for ready hold ILLs", theHoldILL.isApproved());
		if (inIsAutoFulfilled)
			Assert.assertTrue("autoFufill must be set for ready hold ILLs that are auto-fulfilled", theHoldILL.isAutoFulfill());
		else
			Assert.assertFalse("autoFufill must NOT be set for ready hold ILLs that are manually fulfilled", theHoldILL.isAutoFulfill());
		Assert.assertFalse("disctrictHold must NOT be set for ready hold ILLs", theHoldILL.isDistrictHold());
		Assert.assertNotNull("copyID must be set for pending hold ILLs", theHoldILL.getCopyID());
		Assert.assertEquals("isReady must be 'HOLD_STATUS_READY' for pending hold ILLs", HoldSpecs.HOLD_STATUS_READY, theHoldILL.getIsReady());
		// A PULLED status is what moves an ILL from to-be-pulled to ready. identifyHold tries this
		// validator before the pending ILL one and returns 3004 when it passes.
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_PULLED' for pending hold ILLs", HoldSpecs.HOLD_PULLED_STATUS_PULLED, theHoldILL.getPulledStatus());
		Assert.assertNull("declineDate must NOT be set ready for hold ILLs", theHoldILL.getDeclineDate());
		Assert.assertNull("reserveStartDate must never be set for hold ILLs", theHoldILL.getReserveStartDate());
		Assert.assertNull("unavailableDate must never be set for hold ILLs", theHoldILL.getUnavailableDate());
		Assert.assertNull("declinedNote must never be set for hold ILLs", theHoldILL.getDeclinedNote());
		Assert.assertNull("hold ILLs are never part of a group", theHoldILL.getHoldGroupID());
		validateIsOnLibrarySite(theHoldILL.getSiteID());

		Copy theCopy = getCopy(theHoldILL.getCopyID());
		validateCopyLivesOnOurSite(theCopy.getSiteID(), theHoldILL.getSiteID(), "hold ILL's");
		validateCopyStatusIsOnHold(theCopy.getStatus());

		Patron thePatron = getPatron(theHoldILL.getPatronID());
		validatePatronDoesNotLiveOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theHoldILL.getSiteID(), "hold ILL's");

		// 1: cannot validate copy routing because it is not set

	}
	/**
	 * En-route hold ILL: the copy has been shipped toward the patron's site. The hold fields match
	 * the ready state, and a copy routing record must also describe the shipment.
	 */
	public static void validateHoldILLEnRoute(Long inHoldID, boolean inIsAutoFulfilled) throws Exception
	{

		Hold theHoldILL = getHold(inHoldID);
		Assert.assertEquals("type of hold ILL should always be 'HOLD_TYPE_TITLE'", HoldSpecs.HOLD_TYPE_TITLE, theHoldILL.getType());
		Assert.assertNotNull("bibID must be set for en-route hold ILLs", theHoldILL.getBibID());
		Assert.assertNotNull("patronID must be set for en-route hold ILLs", theHoldILL.getPatronID());
		Assert.assertNotNull("datePlaced must be set for en-route hold ILLs", theHoldILL.getDatePlaced());
		Assert.assertNotNull("expireDate must be set for en-route hold ILLs", theHoldILL.getExpireDate());
		validateHoldPriority(theHoldILL.getPriority(), "en-route hold ILL");
		Assert.assertNotNull("siteID must be set for en-route hold ILLs", theHoldILL.getSiteID());
		Assert.assertTrue("approved must be set for en-route hold ILLs", theHoldILL.isApproved());
		if (inIsAutoFulfilled)
			Assert.assertTrue("autoFufill must be set for en-route hold ILLs that are auto-fulfilled", theHoldILL.isAutoFulfill());
		else
			Assert.assertFalse("autoFufill must NOT be set for en-route hold ILLs that are manually fulfilled", theHoldILL.isAutoFulfill());
		Assert.assertFalse("disctrictHold must NOT be set for en-route hold ILLs", theHoldILL.isDistrictHold());
		Assert.assertNotNull("copyID must be set for en-route hold ILLs", theHoldILL.getCopyID());
		Assert.assertEquals("isReady must be 'HOLD_STATUS_READY' for en-route hold ILLs", HoldSpecs.HOLD_STATUS_READY, theHoldILL.getIsReady());
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_PULLED' for en-route hold ILLs", HoldSpecs.HOLD_PULLED_STATUS_PULLED, theHoldILL.getPulledStatus());
		Assert.assertNull("declineDate must NOT be set en-route for hold ILLs", theHoldILL.getDeclineDate());
		Assert.assertNull("reserveStartDate must never be set for hold ILLs", theHoldILL.getReserveStartDate());
		Assert.assertNull("unavailableDate must never be set for hold ILLs", theHoldILL.getUnavailableDate());
		Assert.assertNull("declinedNote must never be set for hold ILLs", theHoldILL.getDeclinedNote());
		Assert.assertNull("hold ILLs are never part of a group", theHoldILL.getHoldGroupID());
		validateIsOnLibrarySite(theHoldILL.getSiteID());

		Copy theCopy = getCopy(theHoldILL.getCopyID());
		validateCopyLivesOnOurSite(theCopy.getSiteID(), theHoldILL.getSiteID(), "hold ILL's");
		validateCopyStatusIsOnHold(theCopy.getStatus());

		Patron thePatron = getPatron(theHoldILL.getPatronID());
		validatePatronDoesNotLiveOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theHoldILL.getSiteID(), "hold ILL's");

		// The copy routing is looked up by the copy's ID, not the hold's ID, so each copy has at
		// most one routing record that these checks can read.
		CopyRouting theCopyRouting = getCopyRouting(theHoldILL.getCopyID());
		// The routing's from-site must equal the copy's own site. With the copy-site check above,
		// this ties the from-site to the hold's site as well.
		Assert.assertEquals("copy routing 'from site' must be same as copy's site", theCopy.getSiteID(), theCopyRouting.getFromSiteID());
		// The routing's to-site must be the patron's preferred site. Since that site differs from
		// the hold's site, a from-site equal to the to-site cannot pass both checks.
		Assert.assertEquals("copy routing 'to site' must be same as patron's site", thePatron.getPreferredSitePatron().getSiteID(), theCopyRouting.getToSiteID());
		// The three routing dates show how far the shipment has gone. En-route means shipped is
		// set, while received and shipped-back are both null.
		Assert.assertNotNull("copy routing must have a shipped date when state of hold ILL is en-route", theCopyRouting.getDateShipped());
		Assert.assertNull("copy routing must not have a received date when state of hold ILL is en-route", theCopyRouting.getDateReceived());
		Assert.assertNull("copy routing must not have a shipped-back date when state of hold ILL is en-route", theCopyRouting.getDateShippedBack());

	}
	/**
	 * Lost-en-route ILL check. The hold is not read, so the copy and patron IDs are passed in
	 * directly and the state is read from the copy and its routing. The copy must be LOST and the
	 * routing must be shipped but neither received nor shipped back.
	 */
	public static void validateHoldILLEnRouteLost(Long inCopyID, Long inPatronID) throws Exception
	{

		// Null IDs are rejected with a plain Exception before any lookup, so a missing argument
		// gives a clear message instead of a finder failure.
		if (inCopyID == null)
			throw new Exception("must supply a copyID");

		if (inPatronID == null)
			throw new Exception("must supply a patronID");

		Copy theCopy = getCopy(inCopyID);
		Patron thePatron = getPatron(inPatronID);
		// STATUS_LOST, together with a routing that has no received date, is what separates this
		// state from checked-back-in-lost. The latter also needs received and shipped-back dates.
		validateCopyStatusIsLost(theCopy.getStatus());

		CopyRouting theCopyRouting = getCopyRouting(inCopyID);
		// With no hold to read, the routing's from-site takes the hold's place for the
		// library-site check and the patron-site check below.
		validateIsOnLibrarySite(theCopyRouting.getFromSiteID());
		// The patron's preferred site must differ from the lending site recorded in the routing,
		// just as it must differ from the hold's site in the hold-based ILL checks.
		validatePatronDoesNotLiveOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theCopyRouting.getFromSiteID(), "hold ILLs");
		Assert.assertEquals("copy routing 'from site' must be same as copy's site", theCopy.getSiteID(), theCopyRouting.getFromSiteID());
		Assert.assertEquals("copy routing 'to site' must be same sas patron's site", thePatron.getPreferredSitePatron().getSiteID(), theCopyRouting.getToSiteID());
		Assert.assertNotNull("copy routing must have a shipped date when state of hold ILL is lost en-route", theCopyRouting.getDateShipped());
		Assert.assertNull("copy routing must not have a received date when state of hold ILL is lost en-route", theCopyRouting.getDateReceived());
		Assert.assertNull("copy routing must not have a shipped-back date when state of hold ILL is lost en-route", theCopyRouting.getDateShippedBack());

	}
	/**
	 * Received hold ILL: the shipped copy has arrived at the patron's site. The hold fields match
	 * the en-route state, and the routing must now also have a received date. The copy's site is
	 * not compared with the hold's site in this state.
	 */
	public static void validateHoldILLReceived(Long inHoldID, boolean inIsAutoFulfilled) throws Exception
	{

		Hold theHoldILL = getHold(inHoldID);
		Assert.assertEquals("type of hold ILL should always be 'HOLD_TYPE_TITLE'", HoldSpecs.HOLD_TYPE_TITLE, theHoldILL.getType());
		Assert.assertNotNull("bibID must be set for received hold ILLs", theHoldILL.getBibID());
		Assert.assertNotNull("patronID must be set for received hold ILLs", theHoldILL.getPatronID());
		Assert.assertNotNull("datePlaced must be set for received hold ILLs", theHoldILL.getDatePlaced());
		Assert.assertNotNull("expireDate must be set for received hold ILLs", theHoldILL.getExpireDate());
		validateHoldPriority(theHoldILL.getPriority(), "received hold ILL");
		Assert.assertNotNull("siteID must be set for received hold ILLs", theHoldILL.getSiteID());
		Assert.assertTrue("approved must be set for ready hold ILLs", theHoldILL.isApproved());
		if (inIsAutoFulfilled)
			Assert.assertTrue("autoFufill must be set for received hold ILLs that are auto-fulfilled", theHoldILL.isAutoFulfill());
		else
			Assert.assertFalse("autoFufill must NOT be set for received hold ILLs that are manually fulfilled", theHoldILL.isAutoFulfill());
		Assert.assertFalse("disctrictHold must NOT be set for received hold ILLs", theHoldILL.isDistrictHold());
		Assert.assertNotNull("copyID must be set for received hold ILLs", theHoldILL.getCopyID());
		Assert.assertEquals("isReady must be 'HOLD_STATUS_READY' for received hold ILLs", HoldSpecs.HOLD_STATUS_READY, theHoldILL.getIsReady());
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_PULLED' for received hold ILLs", HoldSpecs.HOLD_PULLED_STATUS_PULLED, theHoldILL.getPulledStatus());
		Assert.assertNull("declineDate must NOT be set for received hold ILLs", theHoldILL.getDeclineDate());
		Assert.assertNull("reserveStartDate must never be set for hold ILLs", theHoldILL.getReserveStartDate());
		Assert.assertNull("unavailableDate must never be set for hold ILLs", theHoldILL.getUnavailableDate());
		Assert.assertNull("declinedNote must never be set for hold ILLs", theHoldILL.getDeclinedNote());
		Assert.assertNull("hold ILLs are never part of a group", theHoldILL.getHoldGroupID());
		validateIsOnLibrarySite(theHoldILL.getSiteID());

		// Only the copy's status is checked here. There is no validateCopyLivesOnOurSite call, so
		// the copy's site is compared only with the routing's from-site below.
		Copy theCopy = getCopy(theHoldILL.getCopyID());
		validateCopyStatusIsOnHold(theCopy.getStatus());

		Patron thePatron = getPatron(theHoldILL.getPatronID());
		validatePatronDoesNotLiveOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theHoldILL.getSiteID(), "hold ILL's");

		CopyRouting theCopyRouting = getCopyRouting(theHoldILL.getCopyID());
		Assert.assertEquals("copy routing 'from site' must be same as copy's site", theCopy.getSiteID(), theCopyRouting.getFromSiteID());
		Assert.assertEquals("copy routing 'to site' must be same as patron's site", thePatron.getPreferredSitePatron().getSiteID(), theCopyRouting.getToSiteID());
		Assert.assertNotNull("copy routing must have a shipped date when state of hold ILL is received", theCopyRouting.getDateShipped());
		// A received date set while shipped-back stays null marks the received state. A
		// shipped-back date would instead point to one of the checked-back-in checks.
		Assert.assertNotNull("copy routing must have a received date when state of hold ILL is received", theCopyRouting.getDateReceived());
		Assert.assertNull("copy routing must not have a shipped-back date when state of hold ILL is received", theCopyRouting.getDateShippedBack());

	}
	/**
	 * Checked-out ILL: the hold is no longer consulted, so copy and patron IDs are passed in. The
	 * copy must be checked out, and its routing must be shipped and received but not shipped back.
	 */
	public static void validateHoldILLCheckedOut(Long inCopyID, Long inPatronID) throws Exception
	{

		if (inCopyID == null)
			throw new Exception("must supply a copyID");

		if (inPatronID == null)
			throw new Exception("must supply a patronID");

		Copy theCopy = getCopy(inCopyID);
		Patron thePatron = getPatron(inPatronID);
		// STATUS_CHECKED_OUT separates this state from received, which expects STATUS_ON_HOLD with
		// the same routing dates.
		validateCopyStatusIsCheckedOut(theCopy.getStatus());

		CopyRouting theCopyRouting = getCopyRouting(inCopyID);
		validateIsOnLibrarySite(theCopyRouting.getFromSiteID());
		validatePatronDoesNotLiveOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theCopyRouting.getFromSiteID(), "hold ILLs");
		Assert.assertEquals("copy routing 'from site' must be same as copy's site", theCopy.getSiteID(), theCopyRouting.getFromSiteID());
		Assert.assertEquals("copy routing 'to site' must be same sas patron's site", thePatron.getPreferredSitePatron().getSiteID(), theCopyRouting.getToSiteID());
		Assert.assertNotNull("copy routing must have a shipped date when state of hold ILL is checked-out", theCopyRouting.getDateShipped());
		Assert.assertNotNull("copy routing must have a received date when state of hold ILL is checked-out", theCopyRouting.getDateReceived());
		Assert.assertNull("copy routing must not have a shipped-back date when state of hold ILL is checked-out", theCopyRouting.getDateShippedBack());

	}
	/**
	 * Checked-back-in ILL: the copy is on hold again and its routing has all three dates set. This
	 * shows the copy has gone back toward the lending site.
	 */
	public static void validateHoldILLCheckedBackIn(Long inCopyID, Long inPatronID) throws Exception
	{

		if (inCopyID == null)
			throw new Exception("must supply a copyID");

		if (inPatronID == null)
			throw new Exception("must supply a patronID");

		Copy theCopy = getCopy(inCopyID);
		Patron thePatron = getPatron(inPatronID);
		// Expects STATUS_ON_HOLD again, the same status as the received state. The routing's
		// shipped-back date is what tells these two states apart.
		validateCopyStatusIsOnHold(theCopy.getStatus());

		CopyRouting theCopyRouting = getCopyRouting(inCopyID);
		validateIsOnLibrarySite(theCopyRouting.getFromSiteID());
		validatePatronDoesNotLiveOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theCopyRouting.getFromSiteID(), "hold ILLs");
		Assert.assertEquals("copy routing 'from site' must be same as copy's site", theCopy.getSiteID(), theCopyRouting.getFromSiteID());
		Assert.assertEquals("copy routing 'to site' must be same sas patron's site", thePatron.getPreferredSitePatron().getSiteID(), theCopyRouting.getToSiteID());
		Assert.assertNotNull("copy routing must have a shipped date when state of hold ILL is checked-back-in", theCopyRouting.getDateShipped());
		Assert.assertNotNull("copy routing must have a received date when state of hold ILL is checked-back-in", theCopyRouting.getDateReceived());
		Assert.assertNotNull("copy routing must have a shipped-back date when state of hold ILL is checked-back-in", theCopyRouting.getDateShippedBack());

	}
	/**
	 * Checked-back-in-lost ILL: the routing has all three dates, as in checked-back-in, but the
	 * copy must be LOST. The copy status is the only check that differs from
	 * validateHoldILLCheckedBackIn.
	 */
	public static void validateHoldILLCheckedBackInLost(Long inCopyID, Long inPatronID) throws Exception
	{

		if (inCopyID == null)
			throw new Exception("must supply a copyID");

		if (inPatronID == null)
			throw new Exception("must supply a patronID");

		Copy theCopy = getCopy(inCopyID);
		Patron thePatron = getPatron(inPatronID);
		validateCopyStatusIsLost(theCopy.getStatus());

		CopyRouting theCopyRouting = getCopyRouting(inCopyID);
		validateIsOnLibrarySite(theCopyRouting.getFromSiteID());
		validatePatronDoesNotLiveOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theCopyRouting.getFromSiteID(), "hold ILLs");
		Assert.assertEquals("copy routing 'from site' must be same as copy's site", theCopy.getSiteID(), theCopyRouting.getFromSiteID());
		Assert.assertEquals("copy routing 'to site' must be same sas patron's site", thePatron.getPreferredSitePatron().getSiteID(), theCopyRouting.getToSiteID());
		Assert.assertNotNull("copy routing must have a shipped date when state of hold ILL is checked-back-in lost", theCopyRouting.getDateShipped());
		Assert.assertNotNull("copy routing must have a received date when state of hold ILL is checked-back-in lost", theCopyRouting.getDateReceived());
		// A set shipped-back date separates this from the lost-en-route check, which needs both
		// received and shipped-back to be null.
		Assert.assertNotNull("copy routing must have a shipped-back date when state of hold ILL is checked-back-in lost", theCopyRouting.getDateShippedBack());

	}
	/**
	 * Special to-be-pulled hold ILL, where a copy on the patron's own site is used. The caller's
	 * flag must be true, the patron must live on the hold's site (reversing the usual ILL rule),
	 * and neither copy status nor routing is checked.
	 */
	public static void validateHoldILLSpecialCaseToBePulledLocalSiteFulfilledMe(Long inHoldID, boolean isAutoFulfilled) throws Exception
	{
		
		Hold theHoldILL = getHold(inHoldID);
		// The caller's flag is asserted true right after the hold loads, so passing false fails at
		// once whatever the stored hold contains.
		Assert.assertTrue("Hold ILLs of state 'STATE_TO_BE_PULLED_SPECIAL_CASE_LOCAL_SITE_FULFILLED_ME' must be marked as auto-fulfill", isAutoFulfilled);
		Assert.assertEquals("type of hold ILL should always be 'HOLD_TYPE_TITLE'", HoldSpecs.HOLD_TYPE_TITLE, theHoldILL.getType());
		Assert.assertNotNull("bibID must be set for special-case to-be-pulled hold ILLs", theHoldILL.getBibID());
		Assert.assertNotNull("patronID must be set for special-case to-be-pulled hold ILLs", theHoldILL.getPatronID());
		Assert.assertNotNull("datePlaced must be set for special-case to-be-pulled hold ILLs", theHoldILL.getDatePlaced());
		Assert.assertNotNull("expireDate must be set for special-case to-be-pulled hold ILLs", theHoldILL.getExpireDate());
		validateHoldPriority(theHoldILL.getPriority(), "special-case to-be-pulled hold ILL");
		Assert.assertNotNull("siteID must be set for special-case to-be-pulled hold ILLs", theHoldILL.getSiteID());
		Assert.assertTrue("approved must be set for special-case to-be-pulled hold ILLs", theHoldILL.isApproved());
		Assert.assertTrue("autoFufill must be set for special-case to-be-pulled hold ILLs that are auto-fulfilled", theHoldILL.isAutoFulfill());
		Assert.assertFalse("disctrictHold must NOT be set for special-case to-be-pulled hold ILLs", theHoldILL.isDistrictHold());
		Assert.assertNotNull("copyID must be set for special-case to-be-pulled hold ILLs", theHoldILL.getCopyID());
		Assert.assertEquals("isReady must be 'HOLD_STATUS_READY' for special-case to-be-pulled hold ILLs", HoldSpecs.HOLD_STATUS_READY, theHoldILL.getIsReady());
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_NOT_PULLED' for special-case to-be-pulled hold ILLs", HoldSpecs.HOLD_PULLED_STATUS_NOT_PULLED, theHoldILL.getPulledStatus());
		Assert.assertNull("declineDate must NOT be set for special-case to-be-pulled hold ILLs", theHoldILL.getDeclineDate());
		Assert.assertNull("reserveStartDate must never be set for hold ILLs", theHoldILL.getReserveStartDate());
		Assert.assertNull("unavailableDate must never be set for hold ILLs", theHoldILL.getUnavailableDate());
		Assert.assertNull("declinedNote must never be set for hold ILLs", theHoldILL.getDeclinedNote());
		Assert.assertNull("hold ILLs are never part of a group", theHoldILL.getHoldGroupID());
		validateIsOnLibrarySite(theHoldILL.getSiteID());

		Patron thePatron = getPatron(theHoldILL.getPatronID());
		// Unlike every other hold ILL validator, this one requires the patron's site to equal the
		// hold's site.
		validatePatronLivesOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theHoldILL.getSiteID(), "hold ILL's");

		Copy theCopy = getCopy(theHoldILL.getCopyID());
		// The copy must be on the hold's site, but its status is not read, so a copy not yet
		// marked on hold still passes.
		validateCopyLivesOnOurSite(theCopy.getSiteID(), theHoldILL.getSiteID(), "hold ILL's");
		// 1: copy status is NOT set
		// 2: cannot validate copy routing because it is not set

	}
	/**
	 * Unapproved reserve: the priority must equal HOLD_PRIORITY_RESERVED, a reserveStartDate must
	 * be set, and approval is still false. isPartOfAGroup decides whether holdGroupID must be
	 * present. The patron must live on the reserve's site.
	 */
	public static void validateReserveUnapproved(Long inHoldID, boolean isPartOfAGroup) throws Exception
	{

		Hold theReserve = getHold(inHoldID);
		// Reserves use one fixed priority instead of validateHoldPriority's range check, so an
		// ordinary hold priority fails this assert.
		Assert.assertEquals("priority must be 'HOLD_PRIORITY_RESERVED' for unapproved reserves", HoldSpecs.HOLD_PRIORITY_RESERVED, theReserve.getPriority());
		Assert.assertNotNull("patronID must be set for unapproved reserves", theReserve.getPatronID());
		Assert.assertNotNull("bibID must be set for unapproved reserves", theReserve.getBibID());
		// reserveStartDate is required for every reserve and booking state checked here. The hold
		// and hold ILL validators instead require it to be null.
		Assert.assertNotNull("reserveStartDate must be set for unapproved reserves", theReserve.getReserveStartDate());
		Assert.assertNotNull("expireDate must be set for unapproved reserves", theReserve.getExpireDate());
		Assert.assertNotNull("datePlaced must be set for unapproved reserves", theReserve.getDatePlaced());
		Assert.assertFalse("approved must NOT be set for unapproved reserves", theReserve.isApproved());
		Assert.assertNotNull("siteID must be set for unapproved reserves", theReserve.getSiteID());
		Assert.assertNull("copyID must NOT be set for unapproved reserves", theReserve.getCopyID());
		Assert.assertEquals("isReady must be 'HOLD_STATUS_NOT_READY' for unapproved reserves", HoldSpecs.HOLD_STATUS_NOT_READY, theReserve.getIsReady());
		// A reserve must be PULLED even while unapproved and NOT_READY. This differs from title
		// holds, where pending means NOT_PULLED.
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_PULLED' for unapproved reserves", HoldSpecs.HOLD_PULLED_STATUS_PULLED, theReserve.getPulledStatus());
		// The caller states whether the reserve belongs to a group. True requires a non-null
		// holdGroupID and false requires null, so a wrong flag fails even when the record is
		// consistent.
		if (isPartOfAGroup)
			Assert.assertNotNull("when unapproved reserves are part of a group (2 or more), HoldGroupID must be set", theReserve.getHoldGroupID());
		else
			Assert.assertNull("when unapproved reserves are not part of a group (i.e. single reserve), HoldGroupID must NOT be set", theReserve.getHoldGroupID());
		Assert.assertEquals("type of reserve should always be 'HOLD_TYPE_TITLE'", HoldSpecs.HOLD_TYPE_TITLE, theReserve.getType());
		Assert.assertNull("unavailableDate should never be set for reserves", theReserve.getUnavailableDate());
		Assert.assertNull("declineDate should never be set for reserves", theReserve.getDeclineDate());
		Assert.assertNull("declinedNote should never be set for reserves", theReserve.getDeclinedNote());
		Assert.assertFalse("autoFufill should never be set for reserves", theReserve.isAutoFulfill());
		Assert.assertFalse("disctrictHold should never be set for reserves", theReserve.isDistrictHold());
		Assert.assertEquals("deliveryMethod for reserves should always be 'DELIVERY_METHOD_UNASSIGNED'", HoldSpecs.DELIVERY_METHOD_UNASSIGNED, theReserve.getDeliveryMethod());
		validateIsOnLibrarySite(theReserve.getSiteID());

		Patron thePatron = getPatron(theReserve.getPatronID());
		validatePatronLivesOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theReserve.getSiteID(), "reserve's");

	}
	/**
	 * Unapproved reserve in the _SpecialCase_6_5 variant: siteID must be null and holdGroupID must
	 * be null, so there is no group flag to pass. Because siteID is null, none of the site or
	 * patron helpers are called.
	 */
	public static void validateReserveUnapproved_SpecialCase_6_5(Long inHoldID) throws Exception
	{

		Hold theReserve = getHold(inHoldID);
		Assert.assertEquals("priority must be 'HOLD_PRIORITY_RESERVED' for unapproved 6.5 reserves", HoldSpecs.HOLD_PRIORITY_RESERVED, theReserve.getPriority());
		Assert.assertNotNull("patronID must be set for unapproved 6.5 reserves", theReserve.getPatronID());
		Assert.assertNotNull("bibID must be set for unapproved 6.5 reserves", theReserve.getBibID());
		Assert.assertNotNull("reserveStartDate must be set for unapproved 6.5 reserves", theReserve.getReserveStartDate());
		Assert.assertNotNull("expireDate must be set for unapproved 6.5 reserves", theReserve.getExpireDate());
		Assert.assertNotNull("datePlaced must be set for unapproved 6.5 reserves", theReserve.getDatePlaced());
		Assert.assertFalse("approved must NOT be set for unapproved 6.5 reserves", theReserve.isApproved());
		// This is the main difference from validateReserveUnapproved, which needs siteID to be
		// set.
		Assert.assertNull("siteID must NOT be set for unapproved 6.5 reserves", theReserve.getSiteID());
		Assert.assertNull("copyID must NOT be set for unapproved 6.5 reserves", theReserve.getCopyID());
		Assert.assertEquals("isReady must be 'HOLD_STATUS_NOT_READY' for unapproved 6.5 reserves", HoldSpecs.HOLD_STATUS_NOT_READY, theReserve.getIsReady());
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_PULLED' for unapproved 6.5 reserves", HoldSpecs.HOLD_PULLED_STATUS_PULLED, theReserve.getPulledStatus());
		Assert.assertNull("unapproved 6.5 reserves can never be part of a group", theReserve.getHoldGroupID());
		Assert.assertEquals("type of reserve should always be 'HOLD_TYPE_TITLE'", HoldSpecs.HOLD_TYPE_TITLE, theReserve.getType());
		Assert.assertNull("unavailableDate should never be set for reserves", theReserve.getUnavailableDate());
		Assert.assertNull("declineDate should never be set for reserves", theReserve.getDeclineDate());
		Assert.assertNull("declinedNote should never be set for reserves", theReserve.getDeclinedNote());
		Assert.assertFalse("autoFufill should never be set for reserves", theReserve.isAutoFulfill());
		Assert.assertFalse("disctrictHold should never be set for reserves", theReserve.isDistrictHold());
		// The method ends after the field asserts. With siteID null, calling
		// validateIsOnLibrarySite here would look up a null key.
		Assert.assertEquals("deliveryMethod for reserves should always be 'DELIVERY_METHOD_UNASSIGNED'", HoldSpecs.DELIVERY_METHOD_UNASSIGNED, theReserve.getDeliveryMethod());

	}
	/**
	 * Pending reserve: approved but no copy yet, so approved is true, copyID is null and isReady
	 * is NOT_READY. Site and patron checks follow as for unapproved reserves.
	 */
	public static void validateReservePending(Long inHoldID, boolean isPartOfAGroup) throws Exception
	{

		Hold theReserve = getHold(inHoldID);
		Assert.assertEquals("priority must be 'HOLD_PRIORITY_RESERVED' for pending reserves", HoldSpecs.HOLD_PRIORITY_RESERVED, theReserve.getPriority());
		Assert.assertNotNull("patronID must be set for pending reserves", theReserve.getPatronID());
		Assert.assertNotNull("bibID must be set for pending reserves", theReserve.getBibID());
		Assert.assertNotNull("reserveStartDate must be set for pending reserves", theReserve.getReserveStartDate());
		Assert.assertNotNull("expireDate must be set for pending reserves", theReserve.getExpireDate());
		Assert.assertNotNull("datePlaced must be set for pending reserves", theReserve.getDatePlaced());
		Assert.assertTrue("approved must be set for pending reserves", theReserve.isApproved());
		Assert.assertNotNull("siteID must be set for pending reserves", theReserve.getSiteID());
		Assert.assertNull("copyID must NOT be set for pending reserves", theReserve.getCopyID());
		Assert.assertEquals("isReady must be 'HOLD_STATUS_NOT_READY' for pending reserves", HoldSpecs.HOLD_STATUS_NOT_READY, theReserve.getIsReady());
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_PULLED' for pending reserves", HoldSpecs.HOLD_PULLED_STATUS_PULLED, theReserve.getPulledStatus());
		if (isPartOfAGroup)
			Assert.assertNotNull("when pending reserves are part of a group (2 or more), HoldGroupID must be set", theReserve.getHoldGroupID());
		else
			Assert.assertNull("when pending reserves are not part of a group (i.e. single reserve), HoldGroupID must NOT be set", theReserve.getHoldGroupID());
		Assert.assertEquals("type of reserve should always be 'HOLD_TYPE_TITLE'", HoldSpecs.HOLD_TYPE_TITLE, theReserve.getType());
		Assert.assertNull("unavailableDate should never be set for reserves", theReserve.getUnavailableDate());
		Assert.assertNull("declineDate should never be set for reserves", theReserve.getDeclineDate());
		Assert.assertNull("declinedNote should never be set for reserves", theReserve.getDeclinedNote());
		Assert.assertFalse("autoFufill should never be set for reserves", theReserve.isAutoFulfill());
		Assert.assertFalse("disctrictHold should never be set for reserves", theReserve.isDistrictHold());
		Assert.assertEquals("deliveryMethod for reserves should always be 'DELIVERY_METHOD_UNASSIGNED'", HoldSpecs.DELIVERY_METHOD_UNASSIGNED, theReserve.getDeliveryMethod());
		validateIsOnLibrarySite(theReserve.getSiteID());

		Patron thePatron = getPatron(theReserve.getPatronID());
		validatePatronLivesOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theReserve.getSiteID(), "reserve's");

	}
	/**
	 * To-be-pulled reserve: the reserve is READY and NOT_PULLED, yet copyID must still be null.
	 * This differs from to-be-pulled title holds, which need a copy, so no copy lookup happens
	 * here.
	 */
	public static void validateReserveToBePulled(Long inHoldID, boolean isPartOfAGroup) throws Exception
	{

		Hold theReserve = getHold(inHoldID);
		Assert.assertEquals("priority must be 'HOLD_PRIORITY_RESERVED' for to-be-pulled reserves", HoldSpecs.HOLD_PRIORITY_RESERVED, theReserve.getPriority());
		Assert.assertNotNull("patronID must be set for to-be-pulled reserves", theReserve.getPatronID());
		Assert.assertNotNull("bibID must be set for to-be-pulled reserves", theReserve.getBibID());
		Assert.assertNotNull("reserveStartDate must be set for to-be-pulled reserves", theReserve.getReserveStartDate());
		Assert.assertNotNull("expireDate must be set for to-be-pulled reserves", theReserve.getExpireDate());
		Assert.assertNotNull("datePlaced must be set for to-be-pulled reserves", theReserve.getDatePlaced());
		Assert.assertTrue("approved must be set for to-be-pulled reserves", theReserve.isApproved());
		Assert.assertNotNull("siteID must be set for to-be-pulled reserves", theReserve.getSiteID());
		// A reserve keeps copyID null until it is ready. Checking the copy's site or status is
		// left to validateReserveReady.
		Assert.assertNull("copyID must NOT be set for to-be-pulled reserves", theReserve.getCopyID());
		Assert.assertEquals("isReady must be 'HOLD_STATUS_READY' for to-be-pulled reserves", HoldSpecs.HOLD_STATUS_READY, theReserve.getIsReady());
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_NOT_PULLED' for to-be-pulled reserves", HoldSpecs.HOLD_PULLED_STATUS_NOT_PULLED, theReserve.getPulledStatus());
		if (isPartOfAGroup)
			Assert.assertNotNull("when to-be-pulled reserves are part of a group (2 or more), HoldGroupID must be set", theReserve.getHoldGroupID());
		else
			Assert.assertNull("when to-be-pulled reserves are not part of a group (i.e. single reserve), HoldGroupID must NOT be set", theReserve.getHoldGroupID());
		Assert.assertEquals("type of reserve should always be 'HOLD_TYPE_TITLE'", HoldSpecs.HOLD_TYPE_TITLE, theReserve.getType());
		Assert.assertNull("unavailableDate should never be set for reserves", theReserve.getUnavailableDate());
		Assert.assertNull("declineDate should never be set for reserves", theReserve.getDeclineDate());
		Assert.assertNull("declinedNote should never be set for reserves", theReserve.getDeclinedNote());
		Assert.assertFalse("autoFufill should never be set for reserves", theReserve.isAutoFulfill());
		Assert.assertFalse("disctrictHold should never be set for reserves", theReserve.isDistrictHold());
		Assert.assertEquals("deliveryMethod for reserves should always be 'DELIVERY_METHOD_UNASSIGNED'", HoldSpecs.DELIVERY_METHOD_UNASSIGNED, theReserve.getDeliveryMethod());
		validateIsOnLibrarySite(theReserve.getSiteID());

		Patron thePatron = getPatron(theReserve.getPatronID());
		validatePatronLivesOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theReserve.getSiteID(), "reserve's");

	}
	/**
	 * Ready reserve: a copy is assigned, the status is READY and PULLED, and the copy must be on
	 * the reserve's site and on hold. The group flag still decides holdGroupID.
	 */
	public static void validateReserveReady(Long inHoldID, boolean isPartOfAGroup) throws Exception
	{
		
		Hold theReserve = getHold(inHoldID);
		Assert.assertEquals("priority must be 'HOLD_PRIORITY_RESERVED' for ready reserves", HoldSpecs.HOLD_PRIORITY_RESERVED, theReserve.getPriority());
		Assert.assertNotNull("patronID must be set for ready reserves", theReserve.getPatronID());
		Assert.assertNotNull("bibID must be set for ready reserves", theReserve.getBibID());
		Assert.assertNotNull("reserveStartDate must be set for ready reserves", theReserve.getReserveStartDate());
		Assert.assertNotNull("expireDate must be set for ready reserves", theReserve.getExpireDate());
		Assert.assertNotNull("datePlaced must be set for ready reserves", theReserve.getDatePlaced());
		Assert.assertTrue("approved must be set for ready reserves", theReserve.isApproved());
		Assert.assertNotNull("siteID must be set for ready reserves", theReserve.getSiteID());
		Assert.assertNotNull("copyID must be set for ready reserves", theReserve.getCopyID());
		Assert.assertEquals("isReady must be 'HOLD_STATUS_READY' for ready reserves", HoldSpecs.HOLD_STATUS_READY, theReserve.getIsReady());
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_PULLED' for ready reserves", HoldSpecs.HOLD_PULLED_STATUS_PULLED, theReserve.getPulledStatus());
		if (isPartOfAGroup)
			Assert.assertNotNull("when ready reserves are part of a group (2 or more), HoldGroupID must be set", theReserve.getHoldGroupID());
		else
			Assert.assertNull("when ready reserves are not part of a group (i.e. single reserve), HoldGroupID must NOT be set", theReserve.getHoldGroupID());
		Assert.assertEquals("type of reserve should always be 'HOLD_TYPE_TITLE'", HoldSpecs.HOLD_TYPE_TITLE, theReserve.getType());
		Assert.assertNull("unavailableDate should never be set for reserves", theReserve.getUnavailableDate());
		Assert.assertNull("declineDate should never be set for reserves", theReserve.getDeclineDate());
		Assert.assertNull("declinedNote should never be set for reserves", theReserve.getDeclinedNote());
		Assert.assertFalse("autoFufill should never be set for reserves", theReserve.isAutoFulfill());
		Assert.assertFalse("disctrictHold should never be set for reserves", theReserve.isDistrictHold());
		Assert.assertEquals("deliveryMethod for reserves should always be 'DELIVERY_METHOD_UNASSIGNED'", HoldSpecs.DELIVERY_METHOD_UNASSIGNED, theReserve.getDeliveryMethod());
		validateIsOnLibrarySite(theReserve.getSiteID());

		Copy theCopy = getCopy(theReserve.getCopyID());
		validateCopyLivesOnOurSite(theCopy.getSiteID(), theReserve.getSiteID(), "reserve's");
		// In this file copy checks run only once copyID is asserted non-null, so getCopy never
		// receives a null key from this validator.
		validateCopyStatusIsOnHold(theCopy.getStatus());

		Patron thePatron = getPatron(theReserve.getPatronID());
		validatePatronLivesOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theReserve.getSiteID(), "reserve's");

	}
	/**
	 * Unapproved reserve ILL: a site is set but approval is still false. The patron must live on a
	 * different site, and declineDate must be null because nothing has been declined yet.
	 */
	public static void validateReserveILLUnapproved(Long inHoldID, boolean isPartOfAGroup) throws Exception
	{
		
		Hold theReserveILL = getHold(inHoldID);
		Assert.assertEquals("priority must be 'HOLD_PRIORITY_RESERVED' for unapproved reserve ILLs", HoldSpecs.HOLD_PRIORITY_RESERVED, theReserveILL.getPriority());
		Assert.assertNotNull("patronID must be set for unapproved reserve ILLs", theReserveILL.getPatronID());
		Assert.assertNotNull("bibID must be set for unapproved reserve ILLs", theReserveILL.getBibID());
		Assert.assertNotNull("reserveStartDate must be set for unapproved reserve ILLs", theReserveILL.getReserveStartDate());
		Assert.assertNotNull("expireDate must be set for unapproved reserve ILLs", theReserveILL.getExpireDate());
		Assert.assertNotNull("datePlaced must be set for unapproved reserve ILLs", theReserveILL.getDatePlaced());
		Assert.assertFalse("approved must NOT be set for unapproved reserve ILLs", theReserveILL.isApproved());
		Assert.assertNotNull("siteID must be set for unapproved reserve ILLs", theReserveILL.getSiteID());
		Assert.assertNull("copyID must NOT be set for unapproved reserve ILLs", theReserveILL.getCopyID());
		Assert.assertEquals("isReady must be 'HOLD_STATUS_NOT_READY' for unapproved reserve ILLs", HoldSpecs.HOLD_STATUS_NOT_READY, theReserveILL.getIsReady());
		// In the reserve ILL checks declineDate is asserted per state, not in the shared never-set
		// block, because the declined state sets it.
		Assert.assertNull("declineDate must NOT be set for unapproved reserve ILLs", theReserveILL.getDeclineDate());
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_PULLED' for unapproved reserve ILLs", HoldSpecs.HOLD_PULLED_STATUS_PULLED, theReserveILL.getPulledStatus());
		if (isPartOfAGroup)
			Assert.assertNotNull("when unapproved reserve ILLs are part of a group (2 or more), HoldGroupID must be set", theReserveILL.getHoldGroupID());
		else
			Assert.assertNull("when unapproved reserve ILLs are not part of a group (i.e. single reserve), HoldGroupID must NOT be set", theReserveILL.getHoldGroupID());
		Assert.assertEquals("type of reserve ILL should always be 'HOLD_TYPE_TITLE'", HoldSpecs.HOLD_TYPE_TITLE, theReserveILL.getType());
		Assert.assertNull("unavailableDate should never be set for reserve ILLs", theReserveILL.getUnavailableDate());
		Assert.assertNull("declinedNote should never be set for reserve ILLs", theReserveILL.getDeclinedNote());
		Assert.assertFalse("autoFufill should never be set for reserve ILLs", theReserveILL.isAutoFulfill());
		Assert.assertFalse("disctrictHold should never be set for reserve ILLs", theReserveILL.isDistrictHold());
		Assert.assertEquals("deliveryMethod for reserve ILLs should always be 'DELIVERY_METHOD_UNASSIGNED'", HoldSpecs.DELIVERY_METHOD_UNASSIGNED, theReserveILL.getDeliveryMethod());
		validateIsOnLibrarySite(theReserveILL.getSiteID());

		Patron thePatron = getPatron(theReserveILL.getPatronID());
		// The reserve ILL validators use the does-not-live check, the opposite of the plain
		// reserve validators.
		validatePatronDoesNotLiveOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theReserveILL.getSiteID(), "reserve ILL's");

	}
	/**
	 * Unapproved reserve ILL in the _SpecialCase_6_5 variant: siteID and holdGroupID must both be
	 * null, so the method ends without site or patron checks, like its plain reserve counterpart.
	 */
	public static void validateReserveILLUnapproved_SpecialCase_6_5(Long inHoldID) throws Exception
	{

		Hold theReserveILL = getHold(inHoldID);
		Assert.assertEquals("priority must be 'HOLD_PRIORITY_RESERVED' for unapproved 6.5 reserve ILLs", HoldSpecs.HOLD_PRIORITY_RESERVED, theReserveILL.getPriority());
		Assert.assertNotNull("patronID must be set for unapproved 6.5 reserve ILLs", theReserveILL.getPatronID());
		Assert.assertNotNull("bibID must be set for unapproved 6.5 reserve ILLs", theReserveILL.getBibID());
		Assert.assertNotNull("reserveStartDate must be set for unapproved 6.5 reserve ILLs", theReserveILL.getReserveStartDate());
		Assert.assertNotNull("expireDate must be set for unapproved 6.5 reserve ILLs", theReserveILL.getExpireDate());
		Assert.assertNotNull("datePlaced must be set for unapproved 6.5 reserve ILLs", theReserveILL.getDatePlaced());
		Assert.assertFalse("approved must NOT be set for unapproved 6.5 reserve ILLs", theReserveILL.isApproved());
		Assert.assertNull("siteID must NOT be set for unapproved 6.5 reserve ILLs", theReserveILL.getSiteID());
		Assert.assertNull("copyID must NOT be set for unapproved 6.5 reserve ILLs", theReserveILL.getCopyID());
		Assert.assertEquals("isReady must be 'HOLD_STATUS_NOT_READY' for unapproved 6.5 reserve ILLs", HoldSpecs.HOLD_STATUS_NOT_READY, theReserveILL.getIsReady());
		Assert.assertNull("declineDate must NOT be set for unapproved 6.5 reserve ILLs", theReserveILL.getDeclineDate());
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_PULLED' for unapproved 6.5 reserve ILLs", HoldSpecs.HOLD_PULLED_STATUS_PULLED, theReserveILL.getPulledStatus());
		Assert.assertNull("unapproved 6.5 reserve ILLs can never be part of a group", theReserveILL.getHoldGroupID());
		Assert.assertEquals("type of reserve ILL should always be 'HOLD_TYPE_TITLE'", HoldSpecs.HOLD_TYPE_TITLE, theReserveILL.getType());
		Assert.assertNull("unavailableDate should never be set for reserve ILLs", theReserveILL.getUnavailableDate());
		Assert.assertNull("declinedNote should never be set for reserve ILLs", theReserveILL.getDeclinedNote());
		Assert.assertFalse("autoFufill should never be set for reserve ILLs", theReserveILL.isAutoFulfill());
		Assert.assertFalse("disctrictHold should never be set for reserve ILLs", theReserveILL.isDistrictHold());
		Assert.assertEquals("deliveryMethod for reserve ILLs should always be 'DELIVERY_METHOD_UNASSIGNED'", HoldSpecs.DELIVERY_METHOD_UNASSIGNED, theReserveILL.getDeliveryMethod());

	}
	/**
	 * Declined reserve ILL: the ILL was approved and then declined, so approved is true and
	 * declineDate is set. declinedNote must stay null. The group flag still applies, and the
	 * patron must live on another site.
	 */
	public static void validateReserveILLDeclined(Long inHoldID, boolean isPartOfAGroup) throws Exception
	{
		
		Hold theReserveILL = getHold(inHoldID);
		Assert.assertEquals("priority must be 'HOLD_PRIORITY_RESERVED' for declined reserve ILLs", HoldSpecs.HOLD_PRIORITY_RESERVED, theReserveILL.getPriority());
		Assert.assertNotNull("patronID must be set for declined reserve ILLs", theReserveILL.getPatronID());
		Assert.assertNotNull("bibID must be set for declined reserve ILLs", theReserveILL.getBibID());
		Assert.assertNotNull("reserveStartDate must be set for declined reserve ILLs", theReserveILL.getReserveStartDate());
		Assert.assertNotNull("expireDate must be set for declined reserve ILLs", theReserveILL.getExpireDate());
		Assert.assertNotNull("datePlaced must be set for declined reserve ILLs", theReserveILL.getDatePlaced());
		Assert.assertTrue("approved must be set for declined reserve ILLs", theReserveILL.isApproved());
		Assert.assertNotNull("siteID must be set for declined reserve ILLs", theReserveILL.getSiteID());
		Assert.assertNull("copyID must NOT be set for declined reserve ILLs", theReserveILL.getCopyID());
		Assert.assertEquals("isReady must be 'HOLD_STATUS_NOT_READY' for declined reserve ILLs", HoldSpecs.HOLD_STATUS_NOT_READY, theReserveILL.getIsReady());
		// declineDate set with declinedNote null matches the declined hold ILL rule. Declined
		// bookings are the only records here that need a note.
		Assert.assertNotNull("declineDate must be set for declined reserve ILLs", theReserveILL.getDeclineDate());
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_PULLED' for declined reserve ILLs", HoldSpecs.HOLD_PULLED_STATUS_PULLED, theReserveILL.getPulledStatus());
		if (isPartOfAGroup)
			Assert.assertNotNull("when declined reserve ILLs are part of a group (2 or more), HoldGroupID must be set", theReserveILL.getHoldGroupID());
		else
			Assert.assertNull("when declined reserve ILLs are not part of a group (i.e. single reserve), HoldGroupID must NOT be set", theReserveILL.getHoldGroupID());
		Assert.assertEquals("type of reserve ILL should always be 'HOLD_TYPE_TITLE'", HoldSpecs.HOLD_TYPE_TITLE, theReserveILL.getType());
		Assert.assertNull("unavailableDate should never be set for reserve ILLs", theReserveILL.getUnavailableDate());
		Assert.assertNull("declinedNote should never be set for reserve ILLs", theReserveILL.getDeclinedNote());
		Assert.assertFalse("autoFufill should never be set for reserve ILLs", theReserveILL.isAutoFulfill());
		Assert.assertFalse("disctrictHold should never be set for reserve ILLs", theReserveILL.isDistrictHold());
		Assert.assertEquals("deliveryMethod for reserve ILLs should always be 'DELIVERY_METHOD_UNASSIGNED'", HoldSpecs.DELIVERY_METHOD_UNASSIGNED, theReserveILL.getDeliveryMethod());
		validateIsOnLibrarySite(theReserveILL.getSiteID());

		Patron thePatron = getPatron(theReserveILL.getPatronID());
		validatePatronDoesNotLiveOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theReserveILL.getSiteID(), "reserve ILL's");

	}
	/**
	 * Pending reserve ILL: approved, no copy, NOT_READY and PULLED, checked in a different order
	 * from the plain reserve validators. deliveryMethod and reserveStartDate are not checked in
	 * this state.
	 */
	public static void validateReserveILLPending(Long inHoldID, boolean isPartOfAGroup) throws Exception
	{
		
		Hold theReserveILL = getHold(inHoldID);
		Assert.assertNotNull("siteID must be set for pending reserve ILL", theReserveILL.getSiteID());
		Assert.assertNotNull("patronID must be set for pending reserve ILL", theReserveILL.getPatronID());
		Assert.assertNotNull("bibID must be set for pending reserve ILL", theReserveILL.getBibID());
		Assert.assertNull("copyID must NOT be set for pending reserve ILL", theReserveILL.getCopyID());
		Assert.assertEquals("isReady must be 'HOLD_STATUS_NOT_READY' for pending reserve ILL", HoldSpecs.HOLD_STATUS_NOT_READY, theReserveILL.getIsReady());
		Assert.assertEquals("priority must be 'HOLD_PRIORITY_RESERVED' for pending reserve ILL", HoldSpecs.HOLD_PRIORITY_RESERVED, theReserveILL.getPriority());
		Assert.assertNotNull("datePlaced must be set for pending reserve ILL", theReserveILL.getDatePlaced());
		Assert.assertNotNull("expireDate must be set for pending reserve ILL", theReserveILL.getExpireDate());
		Assert.assertNull("unavailableDate must NOT be set for pending reserve ILL", theReserveILL.getUnavailableDate());
		Assert.assertNull("declineDate must NOT be set for pending reserve ILL", theReserveILL.getDeclineDate());
		Assert.assertNull("declinedNote must NOT be set for pending reserve ILL", theReserveILL.getDeclinedNote());
		Assert.assertTrue("approved must be set for pending reserve ILL", theReserveILL.isApproved());
		// Group membership still follows the caller's flag while pending. The ready and later
		// reserve ILL states instead need the group to be cleared.
		if (isPartOfAGroup)
			Assert.assertNotNull("when a pending reserve ILL is part of a group (2 or more), HoldGroupID must be set", theReserveILL.getHoldGroupID());
		else
			Assert.assertNull("when a pending reserve ILL is not part of a group (i.e. single reserve), HoldGroupID must NOT be set", theReserveILL.getHoldGroupID());
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_PULLED' for pending reserve ILL", HoldSpecs.HOLD_PULLED_STATUS_PULLED, theReserveILL.getPulledStatus());
		Assert.assertEquals("type of reserve ILL should always be 'HOLD_TYPE_TITLE'", HoldSpecs.HOLD_TYPE_TITLE, theReserveILL.getType());
		Assert.assertFalse("autoFufill should never be set for reserve ILLs", theReserveILL.isAutoFulfill());
		Assert.assertFalse("disctrictHold should never be set for reserve ILLs", theReserveILL.isDistrictHold());
		validateIsOnLibrarySite(theReserveILL.getSiteID());

		Patron thePatron = getPatron(theReserveILL.getPatronID());
		validatePatronDoesNotLiveOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theReserveILL.getSiteID(), "reserve ILL's");
		
	}
	/**
	 * To-be-pulled reserve ILL: READY and NOT_PULLED with copyID still null, mirroring the plain
	 * reserve to-be-pulled state, with the patron on another site.
	 */
	public static void validateReserveILLToBePulled(Long inHoldID, boolean isPartOfAGroup) throws Exception
	{

		Hold theReserveILL = getHold(inHoldID);
		Assert.assertNotNull("siteID must be set for to-be-pulled reserve ILL", theReserveILL.getSiteID());
		Assert.assertNotNull("patronID must be set for to-be-pulled reserve ILL", theReserveILL.getPatronID());
		Assert.assertNotNull("bibID must be set for to-be-pulled reserve ILL", theReserveILL.getBibID());
		Assert.assertNull("copyID must NOT be set for to-be-pulled reserve ILL", theReserveILL.getCopyID());
		Assert.assertEquals("isReady must be 'HOLD_STATUS_READY' for to-be-pulled reserve ILL", HoldSpecs.HOLD_STATUS_READY, theReserveILL.getIsReady());
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_NOT_PULLED' for to-be-pulled reserve ILL", HoldSpecs.HOLD_PULLED_STATUS_NOT_PULLED, theReserveILL.getPulledStatus());
		Assert.assertEquals("priority must be 'HOLD_PRIORITY_RESERVED' for to-be-pulled reserve ILL", HoldSpecs.HOLD_PRIORITY_RESERVED, theReserveILL.getPriority());
		Assert.assertNotNull("datePlaced must be set for to-be-pulled reserve ILL", theReserveILL.getDatePlaced());
		Assert.assertNotNull("expireDate must be set for to-be-pulled reserve ILL", theReserveILL.getExpireDate());
		Assert.assertNull("unavailableDate must NOT be set for to-be-pulled reserve ILL", theReserveILL.getUnavailableDate());
		Assert.assertNull("declineDate must NOT be set for to-be-pulled reserve ILL", theReserveILL.getDeclineDate());
		Assert.assertNull("declinedNote must NOT be set for to-be-pulled reserve ILL", theReserveILL.getDeclinedNote());
		Assert.assertTrue("approved must be set for to-be-pulled reserve ILL", theReserveILL.isApproved());
		if (isPartOfAGroup)
			Assert.assertNotNull("when a to-be-pulled reserve ILL is part of a group (2 or more), HoldGroupID must be set", theReserveILL.getHoldGroupID());
		else
			Assert.assertNull("when a to-be-pulled reserve ILL is not part of a group (i.e. single reserve), HoldGroupID must NOT be set", theReserveILL.getHoldGroupID());
		Assert.assertEquals("type of reserve ILL should always be 'HOLD_TYPE_TITLE'", HoldSpecs.HOLD_TYPE_TITLE, theReserveILL.getType());
		Assert.assertFalse("autoFufill should never be set for reserve ILLs", theReserveILL.isAutoFulfill());
		Assert.assertFalse("disctrictHold should never be set for reserve ILLs", theReserveILL.isDistrictHold());
		validateIsOnLibrarySite(theReserveILL.getSiteID());

		Patron thePatron = getPatron(theReserveILL.getPatronID());
		validatePatronDoesNotLiveOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theReserveILL.getSiteID(), "reserve ILL's");

	}
	/**
	 * Ready reserve ILL for patron pickup: a copy is assigned, the delivery method must be
	 * PATRON_PICKUP, and the group link must be gone. The copy must be on the reserve's site and
	 * on hold.
	 */
	public static void validateReserveILLReady(Long inHoldID, boolean isPartOfAGroup) throws Exception
	{

		Hold theReserveILL = getHold(inHoldID);
		Assert.assertNotNull("siteID must be set for ready reserve ILL", theReserveILL.getSiteID());
		Assert.assertNotNull("patronID must be set for ready reserve ILL", theReserveILL.getPatronID());
		Assert.assertNotNull("bibID must be set for ready reserve ILL", theReserveILL.getBibID());
		Assert.assertNotNull("copyID must be set for ready reserve ILL", theReserveILL.getCopyID());
		Assert.assertEquals("isReady must be 'HOLD_STATUS_READY' for ready reserve ILL", HoldSpecs.HOLD_STATUS_READY, theReserveILL.getIsReady());
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_PULLED' for ready reserve ILL", HoldSpecs.HOLD_PULLED_STATUS_PULLED, theReserveILL.getPulledStatus());
		Assert.assertEquals("priority must be 'HOLD_PRIORITY_RESERVED' for ready reserve ILL", HoldSpecs.HOLD_PRIORITY_RESERVED, theReserveILL.getPriority());
		Assert.assertNotNull("datePlaced must be set for ready reserve ILL", theReserveILL.getDatePlaced());
		Assert.assertNotNull("expireDate must be set for ready reserve ILL", theReserveILL.getExpireDate());
		Assert.assertNull("unavailableDate must NOT be set for ready reserve ILL", theReserveILL.getUnavailableDate());
		Assert.assertNull("declineDate must NOT be set for ready reserve ILL", theReserveILL.getDeclineDate());
		Assert.assertNull("declinedNote must NOT be set for ready reserve ILL", theReserveILL.getDeclinedNote());
		Assert.assertTrue("approved must be set for ready reserve ILL", theReserveILL.isApproved());
		// A ready reserve ILL is picked up by the patron, while the en-route and received states
		// need DELIVERY_METHOD_SHIP_IT. The delivery method therefore separates ready from
		// en-route before the routing is even read.
		Assert.assertEquals("deliveryMethod must be set to 'DELIVERY_METHOD_PATRON_PICKUP' for ready reserve ILL", HoldSpecs.DELIVERY_METHOD_PATRON_PICKUP, theReserveILL.getDeliveryMethod());
		// holdGroupID must be null here however the reserve started out, so a grouped reserve ILL
		// has left its group by this state.
		Assert.assertNull("Regardless if our reserve ILL was part of a group or not, when ready, it's no longer attached to a group", theReserveILL.getHoldGroupID());
		// The caller's flag must also be false. Passing true fails at once, even when the stored
		// record is correct.
		Assert.assertFalse("caller must understand that ready reserve ILLs are not part of a group", isPartOfAGroup);
		Assert.assertEquals("type of reserve ILL should always be 'HOLD_TYPE_TITLE'", HoldSpecs.HOLD_TYPE_TITLE, theReserveILL.getType());
		Assert.assertFalse("autoFufill should never be set for reserve ILLs", theReserveILL.isAutoFulfill());
		Assert.assertFalse("disctrictHold should never be set for reserve ILLs", theReserveILL.isDistrictHold());
		validateIsOnLibrarySite(theReserveILL.getSiteID());

		Copy theCopy = getCopy(theReserveILL.getCopyID());
		validateCopyLivesOnOurSite(theCopy.getSiteID(), theReserveILL.getSiteID(), "reserve ILL's");
		validateCopyStatusIsOnHold(theCopy.getStatus());

		Patron thePatron = getPatron(theReserveILL.getPatronID());
		validatePatronDoesNotLiveOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theReserveILL.getSiteID(), "reserve ILL's");

}
	/**
	 * En-route reserve ILL: shipped to the patron's site, so deliveryMethod is SHIP_IT, the group
	 * link is gone, and a routing record must show shipped but neither received nor shipped back.
	 */
	public static void validateReserveILLEnRoute(Long inHoldID, boolean isPartOfAGroup) throws Exception
	{

		Hold theReserveILL = getHold(inHoldID);
		Assert.assertNotNull("siteID must be set for en-route reserve ILL", theReserveILL.getSiteID());
		Assert.assertNotNull("patronID must be set for en-route reserve ILL", theReserveILL.getPatronID());
		Assert.assertNotNull("bibID must be set for en-route reserve ILL", theReserveILL.getBibID());
		Assert.assertNotNull("copyID must be set for en-route reserve ILL", theReserveILL.getCopyID());
		Assert.assertEquals("isReady must be 'HOLD_STATUS_READY' for en-route reserve ILL", HoldSpecs.HOLD_STATUS_READY, theReserveILL.getIsReady());
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_PULLED' for en-route reserve ILL", HoldSpecs.HOLD_PULLED_STATUS_PULLED, theReserveILL.getPulledStatus());
		Assert.assertEquals("priority must be 'HOLD_PRIORITY_RESERVED' for en-route reserve ILL", HoldSpecs.HOLD_PRIORITY_RESERVED, theReserveILL.getPriority());
		Assert.assertNotNull("datePlaced must be set for en-route reserve ILL", theReserveILL.getDatePlaced());
		Assert.assertNotNull("expireDate must be set for en-route reserve ILL", theReserveILL.getExpireDate());
		Assert.assertNull("unavailableDate must NOT be set for en-route reserve ILL", theReserveILL.getUnavailableDate());
		Assert.assertNull("declineDate must NOT be set for en-route reserve ILL", theReserveILL.getDeclineDate());
		Assert.assertNull("declinedNote must NOT be set for en-route reserve ILL", theReserveILL.getDeclinedNote());
		Assert.assertTrue("approved must be set for en-route reserve ILL", theReserveILL.isApproved());
		Assert.assertEquals("deliveryMethod must be set to 'DELIVERY_METHOD_SHIP_IT' for en-route reserve ILL", HoldSpecs.DELIVERY_METHOD_SHIP_IT, theReserveILL.getDeliveryMethod());
		Assert.assertNull("Regardless if our reserve ILL was part of a group or not, when en-route, it's no longer attached to a group", theReserveILL.getHoldGroupID());
		Assert.assertFalse("caller must understand that en-route reserve ILLs are not part of a group", isPartOfAGroup);
		Assert.assertEquals("type of reserve ILL should always be 'HOLD_TYPE_TITLE'", HoldSpecs.HOLD_TYPE_TITLE, theReserveILL.getType());
		Assert.assertFalse("autoFufill should never be set for reserve ILLs", theReserveILL.isAutoFulfill());
		Assert.assertFalse("disctrictHold should never be set for reserve ILLs", theReserveILL.isDistrictHold());
		validateIsOnLibrarySite(theReserveILL.getSiteID());

		Copy theCopy = getCopy(theReserveILL.getCopyID());
		validateCopyLivesOnOurSite(theCopy.getSiteID(), theReserveILL.getSiteID(), "reserve ILL's");
		validateCopyStatusIsOnHold(theCopy.getStatus());

		Patron thePatron = getPatron(theReserveILL.getPatronID());
		validatePatronDoesNotLiveOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theReserveILL.getSiteID(), "reserve ILL's");

		// As in the hold ILL check, the routing is read by copy ID. Its from-site must be the
		// copy's site and its to-site the patron's preferred site.
		CopyRouting theCopyRouting = getCopyRouting(theReserveILL.getCopyID());
		Assert.assertEquals("copy routing 'from site' must be same as copy's site", theCopy.getSiteID(), theCopyRouting.getFromSiteID());
		Assert.assertEquals("copy routing 'to site' must be same sas patron's site", thePatron.getPreferredSitePatron().getSiteID(), theCopyRouting.getToSiteID());
		Assert.assertNotNull("copy routing must have a shipped date when state of reserve ILL is en-route", theCopyRouting.getDateShipped());
		Assert.assertNull("copy routing must not have a received date when state of reserve ILL is en-route", theCopyRouting.getDateReceived());
		Assert.assertNull("copy routing must not have a shipped-back date when state of reserve ILL is en-route", theCopyRouting.getDateShippedBack());

	}
	/**
	 * Lost-en-route reserve ILL: the same copy and routing rules as validateHoldILLEnRouteLost.
	 * Only the object name in failure messages differs, and no reserve record is read.
	 */
	public static void validateReserveILLEnRouteLost(Long inCopyID, Long inPatronID) throws Exception
	{

		if (inCopyID == null)
			throw new Exception("must supply a copyID");

		if (inPatronID == null)
			throw new Exception("must supply a patronID");

		Copy theCopy = getCopy(inCopyID);
		Patron thePatron = getPatron(inPatronID);
		validateCopyStatusIsLost(theCopy.getStatus());

		CopyRouting theCopyRouting = getCopyRouting(inCopyID);
		validateIsOnLibrarySite(theCopyRouting.getFromSiteID());
		validatePatronDoesNotLiveOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theCopyRouting.getFromSiteID(), "reserve ILLs");
		Assert.assertEquals("copy routing 'from site' must be same as copy's site", theCopy.getSiteID(), theCopyRouting.getFromSiteID());
		Assert.assertEquals("copy routing 'to site' must be same sas patron's site", thePatron.getPreferredSitePatron().getSiteID(), theCopyRouting.getToSiteID());
		Assert.assertNotNull("copy routing must have a shipped date when state of reserve ILL is lost en-route", theCopyRouting.getDateShipped());
		Assert.assertNull("copy routing must not have a received date when state of reserve ILL is lost en-route", theCopyRouting.getDateReceived());
		Assert.assertNull("copy routing must not have a shipped-back date when state of reserve ILL is lost en-route", theCopyRouting.getDateShippedBack());

	}
	/**
	 * Received reserve ILL: the shipped copy has arrived, so the routing has shipped and received
	 * dates but no shipped-back date. deliveryMethod stays SHIP_IT and there is no group.
	 */
	public static void validateReserveILLReceived(Long inHoldID, boolean isPartOfAGroup) throws Exception
	{

		Hold theReserveILL = getHold(inHoldID);
		Assert.assertNotNull("siteID must be set for received reserve ILL", theReserveILL.getSiteID());
		Assert.assertNotNull("patronID must be set for received reserve ILL", theReserveILL.getPatronID());
		Assert.assertNotNull("bibID must be set for received reserve ILL", theReserveILL.getBibID());
		Assert.assertNotNull("copyID must be set for received reserve ILL", theReserveILL.getCopyID());
		Assert.assertEquals("isReady must be 'HOLD_STATUS_READY' for received reserve ILL", HoldSpecs.HOLD_STATUS_READY, theReserveILL.getIsReady());
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_PULLED' for received reserve ILL", HoldSpecs.HOLD_PULLED_STATUS_PULLED, theReserveILL.getPulledStatus());
		Assert.assertEquals("priority must be 'HOLD_PRIORITY_RESERVED' for received reserve ILL", HoldSpecs.HOLD_PRIORITY_RESERVED, theReserveILL.getPriority());
		Assert.assertNotNull("datePlaced must be set for received reserve ILL", theReserveILL.getDatePlaced());
		Assert.assertNotNull("expireDate must be set for received reserve ILL", theReserveILL.getExpireDate());
		Assert.assertNull("unavailableDate must NOT be set for received reserve ILL", theReserveILL.getUnavailableDate());
		Assert.assertNull("declineDate must NOT be set for received reserve ILL", theReserveILL.getDeclineDate());
		Assert.assertNull("declinedNote must NOT be set for received reserve ILL", theReserveILL.getDeclinedNote());
		Assert.assertTrue("approved must be set for received reserve ILL", theReserveILL.isApproved());
		Assert.assertEquals("deliveryMethod must be set to 'DELIVERY_METHOD_SHIP_IT' for received reserve ILL", HoldSpecs.DELIVERY_METHOD_SHIP_IT, theReserveILL.getDeliveryMethod());
		Assert.assertNull("Regardless if our reserve ILL was part of a group or not, when en-route, it's no longer attached to a group", theReserveILL.getHoldGroupID());
		Assert.assertFalse("caller must understand that en-route reserve ILLs are not part of a group", isPartOfAGroup);
		Assert.assertEquals("type of reserve ILL should always be 'HOLD_TYPE_TITLE'", HoldSpecs.HOLD_TYPE_TITLE, theReserveILL.getType());
		Assert.assertFalse("autoFufill should never be set for reserve ILLs", theReserveILL.isAutoFulfill());
		Assert.assertFalse("disctrictHold should never be set for reserve ILLs", theReserveILL.isDistrictHold());
		validateIsOnLibrarySite(theReserveILL.getSiteID());

		Copy theCopy = getCopy(theReserveILL.getCopyID());
		// As in the received hold ILL check, only the copy's status is checked. Its site is
		// checked only through the routing's from-site below.
		validateCopyStatusIsOnHold(theCopy.getStatus());

		Patron thePatron = getPatron(theReserveILL.getPatronID());
		validatePatronDoesNotLiveOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theReserveILL.getSiteID(), "reserve ILL's");

		CopyRouting theCopyRouting = getCopyRouting(theReserveILL.getCopyID());
		Assert.assertEquals("copy routing 'from site' must be same as copy's site", theCopy.getSiteID(), theCopyRouting.getFromSiteID());
		Assert.assertEquals("copy routing 'to site' must be same as patron's site", thePatron.getPreferredSitePatron().getSiteID(), theCopyRouting.getToSiteID());
		Assert.assertNotNull("copy routing must have a shipped date when state of reserve ILL is received", theCopyRouting.getDateShipped());
		Assert.assertNotNull("copy routing must have a received date when state of reserve ILL is received", theCopyRouting.getDateReceived());
		Assert.assertNull("copy routing must not have a shipped-back date when state of reserve ILL is received", theCopyRouting.getDateShippedBack());

	}
	/**
	 * Checked-out reserve ILL: the same rules as validateHoldILLCheckedOut. The copy must be
	 * checked out and its routing shipped and received but not shipped back.
	 */
	public static void validateReserveILLCheckedOut(Long inCopyID, Long inPatronID) throws Exception
	{

		if (inCopyID == null)
			throw new Exception("must supply a copyID");

		if (inPatronID == null)
			throw new Exception("must supply a patronID");

		Copy theCopy = getCopy(inCopyID);
		Patron thePatron = getPatron(inPatronID);
		validateCopyStatusIsCheckedOut(theCopy.getStatus());

		CopyRouting theCopyRouting = getCopyRouting(inCopyID);
		validateIsOnLibrarySite(theCopyRouting.getFromSiteID());
		validatePatronDoesNotLiveOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theCopyRouting.getFromSiteID(), "reserve ILLs");
		Assert.assertEquals("copy routing 'from site' must be same as copy's site", theCopy.getSiteID(), theCopyRouting.getFromSiteID());
		Assert.assertEquals("copy routing 'to site' must be same sas patron's site", thePatron.getPreferredSitePatron().getSiteID(), theCopyRouting.getToSiteID());
		Assert.assertNotNull("copy routing must have a shipped date when state of reserve ILL is checked-out", theCopyRouting.getDateShipped());
		Assert.assertNotNull("copy routing must have a received date when state of reserve ILL is checked-out", theCopyRouting.getDateReceived());
		Assert.assertNull("copy routing must not have a shipped-back date when state of reserve ILL is checked-out", theCopyRouting.getDateShippedBack());

	}
	/**
	 * Checked-back-in reserve ILL: the copy is on hold again and its routing has all three dates,
	 * mirroring the hold ILL version.
	 */
	public static void validateReserveILLCheckedBackIn(Long inCopyID, Long inPatronID) throws Exception
	{

		if (inCopyID == null)
			throw new Exception("must supply a copyID");

		if (inPatronID == null)
			throw new Exception("must supply a patronID");

		Copy theCopy = getCopy(inCopyID);
		Patron thePatron = getPatron(inPatronID);
		validateCopyStatusIsOnHold(theCopy.getStatus());

		CopyRouting theCopyRouting = getCopyRouting(inCopyID);
		validateIsOnLibrarySite(theCopyRouting.getFromSiteID());
		validatePatronDoesNotLiveOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theCopyRouting.getFromSiteID(), "reserve ILLs");
		Assert.assertEquals("copy routing 'from site' must be same as copy's site", theCopy.getSiteID(), theCopyRouting.getFromSiteID());
		Assert.assertEquals("copy routing 'to site' must be same sas patron's site", thePatron.getPreferredSitePatron().getSiteID(), theCopyRouting.getToSiteID());
		Assert.assertNotNull("copy routing must have a shipped date when state of reserve ILL is checked-back-in", theCopyRouting.getDateShipped());
		Assert.assertNotNull("copy routing must have a received date when state of reserve ILL is checked-back-in", theCopyRouting.getDateReceived());
		Assert.assertNotNull("copy routing must have a shipped-back date when state of reserve ILL is checked-back-in", theCopyRouting.getDateShippedBack());

	}
	/**
	 * Checked-back-in-lost reserve ILL: all three routing dates set and the copy LOST. Compared
	 * with the lost-en-route check, it is the received and shipped-back dates that differ.
	 */
	public static void validateReserveILLCheckedBackInLost(Long inCopyID, Long inPatronID) throws Exception
	{

		if (inCopyID == null)
			throw new Exception("must supply a copyID");

		if (inPatronID == null)
			throw new Exception("must supply a patronID");

		Copy theCopy = getCopy(inCopyID);
		Patron thePatron = getPatron(inPatronID);
		validateCopyStatusIsLost(theCopy.getStatus());

		CopyRouting theCopyRouting = getCopyRouting(inCopyID);
		validateIsOnLibrarySite(theCopyRouting.getFromSiteID());
		validatePatronDoesNotLiveOnOurSite(thePatron.getPreferredSitePatron().getSiteID(), theCopyRouting.getFromSiteID(), "reserve ILLs");
		Assert.assertEquals("copy routing 'from site' must be same as copy's site", theCopy.getSiteID(), theCopyRouting.getFromSiteID());
		Assert.assertEquals("copy routing 'to site' must be same sas patron's site", thePatron.getPreferredSitePatron().getSiteID(), theCopyRouting.getToSiteID());
		Assert.assertNotNull("copy routing must have a shipped date when state of reserve ILL is checked-back-in lost", theCopyRouting.getDateShipped());
		Assert.assertNotNull("copy routing must have a received date when state of reserve ILL is checked-back-in lost", theCopyRouting.getDateReceived());
		Assert.assertNotNull("copy routing must have a shipped-back date when state of reserve ILL is checked-back-in lost", theCopyRouting.getDateShippedBack());

	}
	/**
	 * Pending booking: approved with no copy yet. Priority is HOLD_PRIORITY_RESERVED, the delivery
	 * method is one of two values, and the site must be a media site. Bookings check no patron
	 * site.
	 */
	public static void validateBookingPending(Long inBookingID, boolean isPartOfAGroup) throws Exception
	{

		Hold theBooking = getHold(inBookingID);
		Assert.assertEquals("priority must be 'HOLD_PRIORITY_RESERVED' for pending bookings", HoldSpecs.HOLD_PRIORITY_RESERVED, theBooking.getPriority());
		Assert.assertNotNull("patronID must be set for pending bookings", theBooking.getPatronID());
		Assert.assertNotNull("bibID must be set for pending bookings", theBooking.getBibID());
		Assert.assertNotNull("siteID must be set for pending bookings", theBooking.getSiteID());
		Assert.assertNotNull("reserveStartDate must be set for pending bookings", theBooking.getReserveStartDate());
		Assert.assertNotNull("expireDate must be set for pending bookings", theBooking.getExpireDate());
		Assert.assertNotNull("datePlaced must be set for pending bookings", theBooking.getDatePlaced());
		Assert.assertTrue("approved must be set for pending bookings", theBooking.isApproved());
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_PULLED' for pending bookings", HoldSpecs.HOLD_PULLED_STATUS_PULLED, theBooking.getPulledStatus());
		// True only when the delivery method equals DELIVERY_METHOD_SHIP_IT or
		// DELIVERY_METHOD_PATRON_PICKUP. For example, DELIVERY_METHOD_UNASSIGNED makes both
		// comparisons false and the next assert fails.
		boolean isValidDeliveryMethod = theBooking.getDeliveryMethod() == HoldSpecs.DELIVERY_METHOD_SHIP_IT || theBooking.getDeliveryMethod() == HoldSpecs.DELIVERY_METHOD_PATRON_PICKUP;
		Assert.assertTrue("deliveryMethod for pending bookings must either be 'DELIVERY_METHOD_SHIP_IT' or 'DELIVERY_METHOD_PATRON_PICKUP'", isValidDeliveryMethod);
		Assert.assertNull("copyID must NOT be set for pending bookings", theBooking.getCopyID());
		Assert.assertEquals("isReady must be 'HOLD_STATUS_NOT_READY' for pending bookings", HoldSpecs.HOLD_STATUS_NOT_READY, theBooking.getIsReady());
		Assert.assertNull("unavailableDate must NOT be set for pending bookings", theBooking.getUnavailableDate());
		Assert.assertNull("declineDate must NOT be set for pending bookings", theBooking.getDeclineDate());
		Assert.assertNull("declinedNote must NOT be set for pending bookings", theBooking.getDeclinedNote());
		if (isPartOfAGroup)
			Assert.assertNotNull("when pending bookings are part of a group (2 or more), HoldGroupID must be set", theBooking.getHoldGroupID());
		else
			Assert.assertNull("when pending bookings are not part of a group (i.e. single booking), HoldGroupID must NOT be set", theBooking.getHoldGroupID());
		Assert.assertEquals("type of booking should always be 'HOLD_TYPE_TITLE'", HoldSpecs.HOLD_TYPE_TITLE, theBooking.getType());
		Assert.assertFalse("autoFufill should never be set for bookings", theBooking.isAutoFulfill());
		Assert.assertFalse("disctrictHold should never be set for bookings", theBooking.isDistrictHold());
		// Bookings belong to media sites, so this uses validateIsOnMediaSite instead of the
		// library-site check used for holds and reserves.
		validateIsOnMediaSite(theBooking.getSiteID());

	}
	/**
	 * Declined booking: the same as pending, except that declineDate and declinedNote must both be
	 * set.
	 */
	public static void validateBookingDeclined(Long inBookingID, boolean isPartOfAGroup) throws Exception
	{

		Hold theBooking = getHold(inBookingID);
		Assert.assertEquals("priority must be 'HOLD_PRIORITY_RESERVED' for declined bookings", HoldSpecs.HOLD_PRIORITY_RESERVED, theBooking.getPriority());
		Assert.assertNotNull("patronID must be set for declined bookings", theBooking.getPatronID());
		Assert.assertNotNull("bibID must be set for declined bookings", theBooking.getBibID());
		Assert.assertNotNull("siteID must be set for declined bookings", theBooking.getSiteID());
		Assert.assertNotNull("reserveStartDate must be set for declined bookings", theBooking.getReserveStartDate());
		Assert.assertNotNull("expireDate must be set for declined bookings", theBooking.getExpireDate());
		Assert.assertNotNull("datePlaced must be set for declined bookings", theBooking.getDatePlaced());
		Assert.assertTrue("approved must be set for declined bookings", theBooking.isApproved());
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_PULLED' for declined bookings", HoldSpecs.HOLD_PULLED_STATUS_PULLED, theBooking.getPulledStatus());
		boolean isValidDeliveryMethod = theBooking.getDeliveryMethod() == HoldSpecs.DELIVERY_METHOD_SHIP_IT || theBooking.getDeliveryMethod() == HoldSpecs.DELIVERY_METHOD_PATRON_PICKUP;
		Assert.assertTrue("deliveryMethod for declined bookings must either be 'DELIVERY_METHOD_SHIP_IT' or 'DELIVERY_METHOD_PATRON_PICKUP'", isValidDeliveryMethod);
		Assert.assertNull("copyID must NOT be set for declined bookings", theBooking.getCopyID());
		Assert.assertEquals("isReady must be 'HOLD_STATUS_NOT_READY' for declined bookings", HoldSpecs.HOLD_STATUS_NOT_READY, theBooking.getIsReady());
		Assert.assertNull("unavailableDate must NOT be set for declined bookings", theBooking.getUnavailableDate());
		Assert.assertNotNull("declineDate must be set for declined bookings", theBooking.getDeclineDate());
		// Bookings are the only records in this file whose declined state needs a declinedNote.
		// Hold ILLs and reserve ILLs require it to be null.
		Assert.assertNotNull("declinedNote must be set for declined bookings", theBooking.getDeclinedNote());
		if (isPartOfAGroup)
			Assert.assertNotNull("when declined bookings are part of a group (2 or more), HoldGroupID must be set", theBooking.getHoldGroupID());
		else
			Assert.assertNull("when declined bookings are not part of a group (i.e. single booking), HoldGroupID must NOT be set", theBooking.getHoldGroupID());
		Assert.assertEquals("type of booking should always be 'HOLD_TYPE_TITLE'", HoldSpecs.HOLD_TYPE_TITLE, theBooking.getType());
		Assert.assertFalse("autoFufill should never be set for bookings", theBooking.isAutoFulfill());
		Assert.assertFalse("disctrictHold should never be set for bookings", theBooking.isDistrictHold());
		validateIsOnMediaSite(theBooking.getSiteID());

	}
	/**
	 * Unavailable booking: the same as pending, except that unavailableDate must be set while both
	 * decline fields stay null.
	 */
	public static void validateBookingUnavailable(Long inBookingID, boolean isPartOfAGroup) throws Exception
	{

		Hold theBooking = getHold(inBookingID);
		Assert.assertEquals("priority must be 'HOLD_PRIORITY_RESERVED' for unavailable bookings", HoldSpecs.HOLD_PRIORITY_RESERVED, theBooking.getPriority());
		Assert.assertNotNull("patronID must be set for unavailable bookings", theBooking.getPatronID());
		Assert.assertNotNull("bibID must be set for unavailable bookings", theBooking.getBibID());
		Assert.assertNotNull("siteID must be set for unavailable bookings", theBooking.getSiteID());
		Assert.assertNotNull("reserveStartDate must be set for unavailable bookings", theBooking.getReserveStartDate());
		Assert.assertNotNull("expireDate must be set for unavailable bookings", theBooking.getExpireDate());
		Assert.assertNotNull("datePlaced must be set for unavailable bookings", theBooking.getDatePlaced());
		Assert.assertTrue("approved must be set for unavailable bookings", theBooking.isApproved());
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_PULLED' for unavailable bookings", HoldSpecs.HOLD_PULLED_STATUS_PULLED, theBooking.getPulledStatus());
		boolean isValidDeliveryMethod = theBooking.getDeliveryMethod() == HoldSpecs.DELIVERY_METHOD_SHIP_IT || theBooking.getDeliveryMethod() == HoldSpecs.DELIVERY_METHOD_PATRON_PICKUP;
		Assert.assertTrue("deliveryMethod for unavailable bookings must either be 'DELIVERY_METHOD_SHIP_IT' or 'DELIVERY_METHOD_PATRON_PICKUP'", isValidDeliveryMethod);
		Assert.assertNull("copyID must NOT be set for unavailable bookings", theBooking.getCopyID());
		Assert.assertEquals("isReady must be 'HOLD_STATUS_NOT_READY' for unavailable bookings", HoldSpecs.HOLD_STATUS_NOT_READY, theBooking.getIsReady());
		// The dates tell apart three states with the same other fields. Unavailable sets
		// unavailableDate, declined sets declineDate and declinedNote, and pending sets neither.
		Assert.assertNotNull("unavailableDate must be set for unavailable bookings", theBooking.getUnavailableDate());
		Assert.assertNull("declineDate must NOT be set for unavailable bookings", theBooking.getDeclineDate());
		Assert.assertNull("declinedNote must NOT be set for unavailable bookings", theBooking.getDeclinedNote());
		if (isPartOfAGroup)
			Assert.assertNotNull("when unavailable bookings are part of a group (2 or more), HoldGroupID must be set", theBooking.getHoldGroupID());
		else
			Assert.assertNull("when unavailable bookings are not part of a group (i.e. single booking), HoldGroupID must NOT be set", theBooking.getHoldGroupID());
		Assert.assertEquals("type of booking should always be 'HOLD_TYPE_TITLE'", HoldSpecs.HOLD_TYPE_TITLE, theBooking.getType());
		Assert.assertFalse("autoFufill should never be set for bookings", theBooking.isAutoFulfill());
		Assert.assertFalse("disctrictHold should never be set for bookings", theBooking.isDistrictHold());
		validateIsOnMediaSite(theBooking.getSiteID());

	}
	/**
	 * Picked booking: a copy has been assigned and the booking is READY. The copy must belong to
	 * the booking's site and be on hold.
	 */
	public static void validateBookingPicked(Long inBookingID, boolean isPartOfAGroup) throws Exception
	{

		Hold theBooking = getHold(inBookingID);
		Assert.assertEquals("priority must be 'HOLD_PRIORITY_RESERVED' for picked bookings", HoldSpecs.HOLD_PRIORITY_RESERVED, theBooking.getPriority());
		Assert.assertNotNull("patronID must be set for picked bookings", theBooking.getPatronID());
		Assert.assertNotNull("bibID must be set for picked bookings", theBooking.getBibID());
		Assert.assertNotNull("siteID must be set for picked bookings", theBooking.getSiteID());
		Assert.assertNotNull("reserveStartDate must be set for picked bookings", theBooking.getReserveStartDate());
		Assert.assertNotNull("expireDate must be set for picked bookings", theBooking.getExpireDate());
		Assert.assertNotNull("datePlaced must be set for picked bookings", theBooking.getDatePlaced());
		Assert.assertTrue("approved must be set for picked bookings", theBooking.isApproved());
		Assert.assertEquals("pulledStatus must be 'HOLD_PULLED_STATUS_PULLED' for picked bookings", HoldSpecs.HOLD_PULLED_STATUS_PULLED, theBooking.getPulledStatus());
		boolean isValidDeliveryMethod = theBooking.getDeliveryMethod() == HoldSpecs.DELIVERY_METHOD_SHIP_IT || theBooking.getDeliveryMethod() == HoldSpecs.DELIVERY_METHOD_PATRON_PICKUP;
		Assert.assertTrue("deliveryMethod for picked bookings must either be 'DELIVERY_METHOD_SHIP_IT' or 'DELIVERY_METHOD_PATRON_PICKUP'", isValidDeliveryMethod);
		Assert.assertNotNull("copyID must be set for picked bookings", theBooking.getCopyID());
		Assert.assertEquals("isReady must be 'HOLD_STATUS_READY' for picked bookings", HoldSpecs.HOLD_STATUS_READY, theBooking.getIsReady());
		Assert.assertNull("unavailableDate must NOT be set for picked bookings", theBooking.getUnavailableDate());
		Assert.assertNull("declineDate must NOT be set for picked bookings", theBooking.getDeclineDate());
		Assert.assertNull("declinedNote must NOT be set for picked bookings", theBooking.getDeclinedNote());
		if (isPartOfAGroup)
			Assert.assertNotNull("when picked bookings are part of a group (2 or more), HoldGroupID must be set", theBooking.getHoldGroupID());
		else
			Assert.assertNull("when picked bookings are not part of a group (i.e. single booking), HoldGroupID must NOT be set", theBooking.getHoldGroupID());
		Assert.assertEquals("type of booking should always be 'HOLD_TYPE_TITLE'", HoldSpecs.HOLD_TYPE_TITLE, theBooking.getType());
		Assert.assertFalse("autoFufill should never be set for bookings", theBooking.isAutoFulfill());
		Assert.assertFalse("disctrictHold should never be set for bookings", theBooking.isDistrictHold());
		validateIsOnMediaSite(theBooking.getSiteID());

		Copy theCopy = getCopy(theBooking.getCopyID());
		validateCopyLivesOnOurSite(theCopy.getSiteID(), theBooking.getSiteID(), "booking's");
		// This is the only booking state with a copy. Its status must be STATUS_ON_HOLD, the same
		// rule used for ready holds and reserves.
		validateCopyStatusIsOnHold(theCopy.getStatus());

	}

	/**
	 * Pending eBook booking: reads a separate booking entity that has only patron, bib, copy, site
	 * and date fields. It checks that no copy is assigned, that the site is a media site and that
	 * the bib is an eBook.
	 */
	public static void validateLanvalixEBookBookingPending(Long inLanvalixEBookBookingID) throws Exception
	{
		
		LanvalixEBookBooking theBooking = getLanvalixEBooking(inLanvalixEBookBookingID);
		Assert.assertNotNull("patronID must be set for pending Lanvalix eBook bookings", theBooking.getPatronID());
		Assert.assertNotNull("bibID must be set for pending Lanvalix eBook bookings", theBooking.getBibID());
		Assert.assertNull("copyID must NOT be set for pending Lanvalix eBook bookings", theBooking.getCopyID());
		Assert.assertNotNull("siteID must be set for pending Lanvalix eBook bookings", theBooking.getSiteID());
		Assert.assertNotNull("datePlaced must be set for pending Lanvalix eBook bookings", theBooking.getDatePlaced());
		Assert.assertNotNull("dateFrom must be set for pending Lanvalix eBook bookings", theBooking.getDateFrom());
		Assert.assertNotNull("dateTo must be set for pending Lanvalix eBook bookings", theBooking.getDateTo());
		validateIsOnMediaSite(theBooking.getSiteID());
		// Loads the bib through getBib and asserts its eBook flag. Being a media site is not
		// enough on its own.
		validateBibIsALanvalixEBook(theBooking.getBibID());

	}
	/**
	 * Checked-out eBook booking: the booking must now name a copy on its site. That copy must hold
	 * a download URL containing one of the defining strings, be checked out, and agree with the
	 * booking on patron and dates.
	 */
	public static void validateLanvalixEBookBookingCheckedOut(Long inLanvalixEBookBookingID) throws Exception
	{
		
		LanvalixEBookBooking theBooking = getLanvalixEBooking(inLanvalixEBookBookingID);
		Assert.assertNotNull("patronID must be set for checked-out Lanvalix eBook bookings", theBooking.getPatronID());
		Assert.assertNotNull("bibID must be set for checked-out Lanvalix eBook bookings", theBooking.getBibID());
		Assert.assertNotNull("copyID must be set for checked-out Lanvalix eBook bookings", theBooking.getCopyID());
		Assert.assertNotNull("siteID must be set for checked-out Lanvalix eBook bookings", theBooking.getSiteID());
		Assert.assertNotNull("datePlaced must be set for checked-out Lanvalix eBook bookings", theBooking.getDatePlaced());
		Assert.assertNotNull("dateFrom must be set for checked-out Lanvalix eBook bookings", theBooking.getDateFrom());
		Assert.assertNotNull("dateTo must be set for checked-out Lanvalix eBook bookings", theBooking.getDateTo());
		validateIsOnMediaSite(theBooking.getSiteID());
		validateBibIsALanvalixEBook(theBooking.getBibID());

		Copy theCopy = getCopy(theBooking.getCopyID());
		validateCopyLivesOnOurSite(theCopy.getSiteID(), theBooking.getSiteID(), "booking's");

		// validate that we are checked-out
		Assert.assertNotNull("download URL", theCopy.getLanvalixEBookURL());
		// The URL passes if it contains any entry of BibMarc's defining-strings array. The loop
		// does not stop early, and once set the flag stays true. For example, if the second of
		// three entries matches, the flag is true after the loop.
		boolean foundAShelfURL = false;
		for (int i = 0; i < BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS.length; i++)
		{
			if (StringHelper.contains(theCopy.getLanvalixEBookURL(), BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS[i]))
				foundAShelfURL = true;
		}
		// An empty defining-strings array would leave the flag false, and this assert would then
		// fail for every URL.
		Assert.assertTrue("download URL contents", foundAShelfURL);
		// This compares the status with STATUS_CHECKED_OUT through an assert, so a mismatch gives
		// AssertionFailedError rather than the plain Exception from
		// validateCopyStatusIsCheckedOut.
		Assert.assertEquals("copy status", CopySpecs.STATUS_CHECKED_OUT, theCopy.getStatus());
		// The copy's dateOut goes through TimestampHelper.setToFirstSecondOfDay before it is
		// compared with the booking's dateFrom. dateDue is compared with dateTo unchanged.
		Assert.assertEquals("date out", theBooking.getDateFrom(), TimestampHelper.setToFirstSecondOfDay(theCopy.getDateOut()));
		Assert.assertEquals("date due", theBooking.getDateTo(), theCopy.getDateDue());
		// The copy's patronID must be the booking's patron, which ties the checkout to the person
		// who booked.
		Assert.assertEquals("patron ID", theBooking.getPatronID(), theCopy.getPatronID());

	}

	// ==========================================================================================
	// private API
	// ==========================================================================================

	private static Hold getHold(Long inHoldID) throws BaseException
	{
		Hold theHold = null;
		try
		{
			// A FinderException for an unknown ID is turned into BaseException naming the ID. That
			// exception is neither AssertionFailedError nor caught by identifyHold.
			theHold = Hold.findByPrimaryKey(inHoldID);
			return theHold;
		}
		catch (FinderException ex)
		{
			throw new BaseException("validation failed; could not find holdID " + inHoldID, ex);
		}
	}
	private static LanvalixEBookBooking getLanvalixEBooking(Long inLanvalixEBookingID) throws BaseException
	{
		try
		{
			// Same lookup pattern for eBook bookings. A missing ID becomes BaseException with the
			// requested ID in the message.
			return LanvalixEBookBooking.findByPrimaryKey(inLanvalixEBookingID);
		}
		catch (FinderException ex)
		{
			throw new BaseException("validation failed; could not find lanvalixEBookingID " + inLanvalixEBookingID, ex);
		}
	}
	private static Patron getPatron(Long inPatronID) throws BaseException
	{
		Patron thePatron = null;
		try
		{
			// Patrons are read through findByPrimaryKey_TEST_ONLY, not findByPrimaryKey. A
			// FinderException is wrapped like the others.
			thePatron = Patron.findByPrimaryKey_TEST_ONLY(inPatronID);
			return thePatron;
		}
		catch (FinderException ex)
		{
			throw new BaseException("validation failed; could not find patronID " + inPatronID, ex);
		}
	}
	/**
	 * Used only by validateBibIsALanvalixEBook.
	 */
	private static BibMaster getBib(Long inBibID) throws BaseException
	{
		BibMaster theBib = null;
		try
		{
			theBib = BibMaster.findByPrimaryKey(inBibID);
			return theBib;
		}
		catch (FinderException ex)
		{
			throw new BaseException("validation failed; could not find bibID " + inBibID, ex);
		}
	}
	private static Copy getCopy(Long inCopyID) throws BaseException
	{
		try
		{
			// Callers in this file pass only copy IDs that were asserted non-null or null-checked
			// first. A missing copy surfaces as BaseException.
			return Copy.findByPrimaryKey(inCopyID);
		}
		catch (FinderException ex)
		{
			throw new BaseException("validation failed; could not find copyID " + inCopyID, ex);
		}
	}
	private static CopyRouting getCopyRouting(Long inCopyID) throws BaseException
	{
		CopyRouting theCopyRouting = null;
		try
		{
			// CopyRouting's primary key is the copy's ID, which is why every routing lookup here
			// passes a copy ID.
			theCopyRouting = CopyRouting.findByPrimaryKey(inCopyID);
			return theCopyRouting;
		}
		catch (FinderException ex)
		{
			throw new BaseException("validation failed; could not find copy routing with copyID " + inCopyID, ex);
		}
	}
	/**
	 * Looks the site up directly with ConfigSite.findByPrimaryKey, with no wrapping, so any
	 * exception from that finder leaves this method as is.
	 */
	private static void validateIsOnLibrarySite(Long inSiteID) throws Exception
	{
		ConfigSite theConfigSite = ConfigSite.findByPrimaryKey(inSiteID);
		// Passes only for a library site that is not also a media site. For example, isLibrarySite
		// true and isMediaSite true gives true && false = false, and a plain Exception is thrown.
		boolean theIsLibrarySiteFlag = theConfigSite.isLibrarySite() && !theConfigSite.isMediaSite();
		if (!theIsLibrarySiteFlag)
			throw new Exception("site must be a library site");
	}
	private static void validateIsOnMediaSite(Long inSiteID) throws Exception
	{
		ConfigSite theConfigSite = ConfigSite.findByPrimaryKey(inSiteID);
		// Only the media flag is read, so a site flagged as both library and media passes here
		// while failing validateIsOnLibrarySite.
		if (!theConfigSite.isMediaSite())
			throw new Exception("site must be a media site");
	}
	private static void validateCopyLivesOnOurSite(Long inCopySiteID, Long inReserveSiteID, String inObjectName) throws Exception
	{
		// Long.equals compares values, so two equal IDs held in different Long objects still
		// match. A null first argument raises NullPointerException, and a null second argument
		// with a non-null first one fails the check.
		if (!inCopySiteID.equals(inReserveSiteID))
			throw new Exception("copy's siteID must match the " + inObjectName + " siteID");
	}
	/**
	 * Only STATUS_ON_HOLD passes.
	 */
	private static void validateCopyStatusIsOnHold(long inCopyStatus) throws Exception
	{
		// Compares the primitive status with STATUS_ON_HOLD and throws a plain Exception on any
		// other value. Callers use it for to-be-pulled, ready, received and checked-back-in
		// states.
		if (inCopyStatus != CopySpecs.STATUS_ON_HOLD)
			throw new Exception("Copy's status must be set to 'STATUS_ON_HOLD'");
	}
	/**
	 * Only STATUS_CHECKED_OUT passes. The eBook checkout check also compares the copy status with it.
	 */
	private static void validateCopyStatusIsCheckedOut(long inCopyStatus) throws Exception
	{
		// The ILL checked-out validators use this helper and get a plain Exception on mismatch.
		if (inCopyStatus != CopySpecs.STATUS_CHECKED_OUT)
			throw new Exception("Copy's status must be set to 'STATUS_CHECKED_OUT'");
	}
	/**
	 * Only STATUS_LOST passes. It is used for the lost-en-route and checked-back-in-lost states.
	 */
	private static void validateCopyStatusIsLost(long inCopyStatus) throws Exception
	{
		// Any status other than STATUS_LOST, including STATUS_ON_HOLD, raises a plain Exception
		// here.
		if (inCopyStatus != CopySpecs.STATUS_LOST)
			throw new Exception("Copy's status must be set to 'STATUS_LOST'");
	}
	private static void validatePatronLivesOnOurSite(Long inPatronSiteID, Long inReserveSiteID, String inObjectName) throws Exception
	{
		// Used for title holds, copy holds, reserves and the special local-site ILL case. A
		// mismatch raises a plain Exception whose message points to the ILL test helpers.
		if (!inPatronSiteID.equals(inReserveSiteID))
			throw new Exception("patron's siteID must match the " + inObjectName + " siteID (perhaps you need to use TestHoldILL or TestReserveILL)");
	}
	private static void validatePatronDoesNotLiveOnOurSite(Long inPatronSiteID, Long inReserveSiteID, String inObjectName) throws Exception
	{
		// The reverse of the check above, used by the ILL validators. Equal site IDs raise a plain
		// Exception that points to the non-ILL test helpers.
		if (inPatronSiteID.equals(inReserveSiteID))
			throw new Exception("patron's siteID must NOT match the " + inObjectName + " siteID (perhaps you need to use TestHoldCopy, TestHoldTitle or TestReserve)");
	}
	private static void validateHoldPriority(long inPriority, String inHoldDescription) throws Exception
	{
		boolean thePriorityIsValidFlag;
		// Accepts exactly the five long values 0, 1, 2, 3 and 4. For example, a priority of 3 sets
		// the flag true, while 5 or -1 sets it false.
		if (inPriority == 0L || inPriority == 1L || inPriority == 2L
				|| inPriority == 3L || inPriority == 4L)
			thePriorityIsValidFlag = true;
		else
			thePriorityIsValidFlag = false;
		// A false flag fails through JUnit's assertTrue, so an out-of-range priority gives
		// AssertionFailedError, which identifyHold catches.
		Assert.assertTrue("priority must be in [HOLD_PRIORITY_LOWEST..HOLD_PRIORITY_URGENT] for " + inHoldDescription + " holds", thePriorityIsValidFlag);
	}
	private static void validateBibIsALanvalixEBook(Long inBibID) throws Exception
	{
		// getBib wraps a missing bib in BaseException, so an unknown bibID fails before the eBook
		// flag is read.
		BibMaster bib = getBib(inBibID);
		// The eBook test relies on BibMaster.isLanvalixEBook() for the bib. Any false result fails
		// with AssertionFailedError.
		Assert.assertTrue("bib must be a Lanvalix eBook (call 'setLanvalixEBookURL' API with a param typically set to 'TestBib.REAL_LANVALIX_EBOOK_URL')", bib.isLanvalixEBook());
	}

	/*
		Returns the state that the given hold currently matches, trying a fixed set of title, copy and hold ILL states in turn.

		If 0 is returned, the hold matched none of the checked states.
	*/
	public static int identifyHold(Long inHoldID) throws Exception
	{
		// Each candidate validator is tried in turn. Only AssertionFailedError moves the search
		// on, while a plain Exception or BaseException from site, copy, patron or lookup checks
		// leaves identifyHold at once.
		try
		{
			// Ready title-level is tried first and returns 1002 if every check passes.
			validateHoldTitleReady(inHoldID);
			return 1002;

		}
		catch (AssertionFailedError ex)
		{

			// Runs only when the ready check failed an assert. A pass returns 1000, and a failure
			// falls through to the to-be-pulled check.
			try
			{
				validateHoldTitlePending(inHoldID);
				return 1000;

			}
			catch (AssertionFailedError er1)
			{
				// continue

			}

		}

		// Reached after both title ready and title pending failed their asserts. A pass returns
		// 1001.
		try
		{
			validateHoldTitleToBePulled(inHoldID);
			return 1001;

		}
		catch (AssertionFailedError ex)
		{
			// continue

		}

		// Copy-level ready is tried before copy-level pending and returns 2001. The two differ in
		// isReady and pulledStatus, so a hold can pass only one of them.
		try
		{
			validateHoldCopyReady(inHoldID);
			return 2001;

		}
		catch (AssertionFailedError ex)
		{
			// continue

		}

		// Pending copy-level returns 2000. Its field asserts accept any copy status, so the copy's
		// status is not what decides this match.
		try
		{
			validateHoldCopyPending(inHoldID);
			return 2000;

		}
		catch (AssertionFailedError ex)
		{
			// continue

		}

		// Hold ILL ready is tried first with inIsAutoFulfilled false, which expects autoFulfill
		// false.
		try
		{
			validateHoldILLReady(inHoldID, false);
			return 3004;

		}
		catch (AssertionFailedError ex)
		{
			// continue

		}

		// A second try with true, expecting autoFulfill true. Both tries return 3004, so the code
		// does not show which flag matched.
		try
		{
			validateHoldILLReady(inHoldID, true);
			return 3004;

		}
		catch (AssertionFailedError ex)
		{
			// continue

		}

		// Pending hold ILL, manually fulfilled shape: siteID set and both flags false. A pass
		// returns 3002.
		try
		{
			validateHoldILLPending(inHoldID, false);
			return 3002;

		}
		catch (AssertionFailedError ex)
		{
			// continue

		}

		// Pending hold ILL, auto-fulfilled shape: siteID null and both flags true. It also returns
		// 3002.
		try
		{
			validateHoldILLPending(inHoldID, true);
			return 3002;

		}
		catch (AssertionFailedError ex)
		{
			// continue

		}

		// Reached only when every candidate failed with AssertionFailedError. States such as
		// to-be-pulled, en-route or received hold ILLs, reserves and bookings are never tried, so
		// they also end here with 0.
		return 0;
		
	}

}
