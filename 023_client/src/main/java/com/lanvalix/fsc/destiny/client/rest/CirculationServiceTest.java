/*
 * Drives the circulation REST calls (check-in, checkout, patron status, copy status and patron
 * scan) against a live test site, then asserts on the result objects they return. A few tests
 * instead call the static message normaliser directly. The static DCPITestSetup that suite()
 * builds is shared: setUp adjusts district and site configuration through it before each test, and
 * each test records its own fixtures between trackAdds and removeAdds. A typical test builds
 * fixtures, logs a site administrator into a fresh RestSession pinned to version 3, makes one or
 * more helper calls and compares result fields with the fixtures. The helpers take a collection
 * selector; these tests pair 0 with library copies, 1 with textbooks and 4 with assets.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.destiny.client.common.PassThroughServlet;
import com.lanvalix.fsc.destiny.client.common.TitlePeekManager;
import com.lanvalix.fsc.destiny.client.rest.data.CheckinResult;
import com.lanvalix.fsc.destiny.client.rest.data.CheckoutResult;
import com.lanvalix.fsc.destiny.client.rest.data.CheckoutValue;
import com.lanvalix.fsc.destiny.client.rest.data.CopyInfoResult;
import com.lanvalix.fsc.destiny.client.rest.data.NoteResult;
import com.lanvalix.fsc.destiny.client.rest.data.PatronInfoResult;
import com.lanvalix.fsc.destiny.client.rest.data.ScanPatronResult;
import com.lanvalix.fsc.destiny.client.rest.data.TitleRecord;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestCircType;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestDepartment;
import com.lanvalix.fsc.destiny.entity.data.TestFine;
import com.lanvalix.fsc.destiny.entity.data.TestLocation;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestPatronType;
import com.lanvalix.fsc.destiny.entity.data.TestSitePatron;
import com.lanvalix.fsc.destiny.entity.data.TestSystemDate;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatron;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.session.circulation.data.CircMessage;
import com.lanvalix.fsc.destiny.session.common.DCPITestSetup;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.titlepeek.MockTitlepeekServer;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class CirculationServiceTest extends DestinyTestCase
{

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";

	/**
	 * Only suite() assigns this field. setUp dereferences it before every test, so the class has
	 * to be run through suite(); otherwise setUp fails with a NullPointerException.
	 */
	private static DCPITestSetup setup = null;

	/**
	 * Only the two tests that plant a cached cover image create this mock server, and both stop it
	 * in their finally blocks. Other tests never touch it.
	 */
	MockTitlepeekServer tpServer = null;

	/**
	 * District configuration captured in setUp and passed to DCPITestSetup.remove in tearDown.
	 */
	private TestConfigDistrict cd;

	/**
	 * Site configuration captured in setUp with the title peek, asset and textbook features on,
	 * and removed again in tearDown.
	 */
	private TestConfigSite cs;

	public CirculationServiceTest(String testName)
	{
		super(testName);
	}

	/**
	 * Runs before each test. It stamps the same customer number on the district and site
	 * configuration, enables title peek, asset and textbook features for the site, and registers
	 * both objects with the shared setup. It then opens the site on all days. Tests that adjust
	 * the site configuration again start from this state.
	 */
	@Override
	public void setUp() throws Exception
	{
		super.setUp();
		cd = TestConfigDistrict.getCurrentDistrict();
		cd.setCustomerNumber("9999999");
		setup.add(cd);

		cs = TestConfigSite.getCurrentSite(setup.getSiteID());
		cs.setCustomerNumber("9999999");
		cs.setAllowTitlePeek(true);
		cs.setAssetSite(true);
		cs.setTextbookSite(true);
		setup.add(cs);

		setup.openAllDays(setup.getSiteID());

	}

	/**
	 * The parent teardown runs first, then the two configuration objects from setUp are removed.
	 * Each test has already cleaned its own fixtures in its finally block by this point, because
	 * that block runs inside the test method.
	 */
	@Override
	public void tearDown() throws Exception
	{
		super.tearDown();
		DCPITestSetup.remove(cd);
		DCPITestSetup.remove(cs);
	}

	/**
	 * An asset item is checked out to a fresh patron directly through TestCircHelper, then checked
	 * back in over REST with selector 4. Assets get the default cover path, and the due date comes
	 * back as an empty string once the item is returned. The material type is 0 rather than a bib
	 * type, which is how every asset assertion in this class reads it.
	 */
	public void testCheckinAsset_Basic() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		// A new session per test, bound to the site setUp configured. The version is set before
		// any call, so every request below is made at API version 3.
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		Timestamp DUE_DATE = TimestampHelper.getTomorrow();

		try
		{
			// begin test Setup
			setup.trackAdds();
			// The asset flag is set again here and the config is added after trackAdds, so this
			// test records it among its own fixtures. setUp already sets the same flag for the
			// whole run.
			TestConfigSite tcs = TestConfigSite.getCurrentSite(setup.getSiteID());
			tcs.setAssetSite(true);
			setup.add(tcs);
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			TestAssetAndItem asset = TestAssetAndItem.getInstance();
			setup.add(asset);
			// Due tomorrow and checked out now, so the check-in finds a current loan that is not
			// overdue and is expected to produce no messages.
			TestCircHelper.checkOutCopy(asset.getCopyID(), patron.getPatronID(), DUE_DATE, TimestampHelper.getNow());
			// end test setup
			// Execution
			// Login API service
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			// Login has to come before the check-in call. testCheckoutLibrary_Unauthorized shows
			// that an unauthenticated circulation call throws instead of returning a result.
			DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(), admin.getPassword(), false);
			// Selector 4 sends the barcode to the asset collection. The trailing false is the flag
			// that testCheckinLibrary_inLibraryUse sets to true for an in-library-use check-in.
			CheckinResult result = CirculationServiceTestHelper.doCheckin(session, true, CTX_NAME, SITE, 4, asset.getBarcode(), false);
			// test asserts
			assertNotNull("item info", result.getInfo());
			assertEquals("title", asset.getAssetName(), result.getInfo().getTitle());
			assertEquals("barcode", asset.getBarcode(), result.getInfo().getBarcode());
			// Assets carry no cover image, so the fixed default cover path is expected even though
			// setUp enables title peek for the site.
			assertEquals("cover url", "/images/template/cognite_default_cover_large.png", result.getInfo().getCoverURL());
			assertEquals("due date", "", result.getInfo().getDueDate());
			assertEquals("bibID", asset.getBibID(), result.getInfo().getBibID());
			assertEquals("materialType", 0, result.getInfo().getMaterialType());
			assertTrue("success", result.isSuccess());
			assertTrue("error message", result.getMessages().isEmpty());

		} finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Adds one plain and one urgent note to a copy, checks the copy out to the admin, then checks
	 * it in. The check-in result carries only the urgent note, so a count of 1 shows that
	 * non-urgent notes are dropped on this path. Copy status, by contrast, returns both.
	 */
	public void testCheckinLibrary_Notes() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		Timestamp DUE_DATE = TimestampHelper.getTomorrow();

		try
		{
			// Conditions: none
			// begin test Setup
			setup.trackAdds();
			TestBibAndCopy bnc = new TestBibAndCopy();
			setup.add(bnc);

			// add note and notes
			TestCopyHelper.addCopyNote(bnc.getCopyID(), "Copy is belligerent", false);
			TestCopyHelper.addCopyNote(bnc.getCopyID(), "Copy has tourettes", true);
			//check out given copy
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			// Checked out to the same admin who performs the check-in. The borrower's identity
			// plays no part in the note assertions.
			TestCircHelper.checkOutCopy(bnc.getCopyID(), admin.getPatronID(), DUE_DATE, TimestampHelper.getNow());
			// end test setup
			// Execution
			// Login As API Service
			DistrictServiceTestHelper.doLogin(session, true, CTX_NAME, SITE, admin.getLoginName(), admin.getPassword(), false);
			// Selector 0 targets the library collection. The copy is on loan, so this check-in is
			// expected to succeed.
			CheckinResult result = CirculationServiceTestHelper.doCheckin(session, true, CTX_NAME, SITE, 0, bnc.getBarcode(), false);
			// test asserts
			assertTrue("success", result.isSuccess());
			List<NoteResult> notes = result.getNotes();
			assertEquals("Note count", 1, notes.size());
			assertEquals("Note #1", "Copy has tourettes", notes.get(0).getText());
			assertEquals("Note #1 is urgent?", true, notes.get(0).isUrgent());

		} finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Same two notes as the previous test, but the copy is never checked out. Check-in is refused
	 * with a single "Copy is already available." message, yet the urgent note is still returned,
	 * so notes reach the result even when the check-in itself fails.
	 */
	public void testCheckinLibrary_AlreadyCheckedInWithNotes() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);

		try
		{
			// Conditions: none
			// begin test Setup
			setup.trackAdds();
			TestBibAndCopy bnc = new TestBibAndCopy();
			setup.add(bnc);
			// add note and notes		
			TestCopyHelper.addCopyNote(bnc.getCopyID(), "Copy is belligerent", false);
			TestCopyHelper.addCopyNote(bnc.getCopyID(), "Copy has tourettes", true);
			// end test setup
			// Execution
			// Login as Site Admin User
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, true, CTX_NAME, SITE, admin.getLoginName(), admin.getPassword(), false);
			// Ordinary check-in (last flag false) of a copy that is already available. This is the
			// failing case the assertions below describe.
			CheckinResult result = CirculationServiceTestHelper.doCheckin(session, true, CTX_NAME, SITE, 0, bnc.getBarcode(), false);

			// test asserts		
			assertFalse("success", result.isSuccess());
			List<CircMessage> messages = result.getMessages();
			assertEquals("messages", 1, messages.size());
			assertEquals("message", "Copy is already available.", messages.get(0).getMessage());
			// The message code is pinned at 0 for this failure. The restricted-patron checkout
			// tests later in this class expect code 3 on their messages.
			assertEquals("message", 0, messages.get(0).getCode());
			List<NoteResult> notes = result.getNotes();
			assertEquals("Note count", 1, notes.size());
			assertEquals("Note #1", "Copy has tourettes", notes.get(0).getText());
			assertEquals("Note #1 is urgent?", true, notes.get(0).isUrgent());

		} finally
		{
			setup.removeAdds();
		}
	}

	///Test PatronStatus
	public void testPatronStatus_Basic() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		try
		{
			// Conditions: none
			// begin test Setup
			setup.trackAdds();
			TestPatron patron = TestPatron.getInstance();
			// Set before setup.add so the stored patron row carries the picture name that the
			// status call later expands into a path.
			patron.setPictureName("pickles.jpg");
			setup.add(patron);
			// end test setup
			// Execution
			// Login as Site Admin User
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(), admin.getPassword(), false);
			PatronInfoResult result = CirculationServiceTestHelper.doPatronStatus(session, true, CTX_NAME, SITE, patron.getBarcode());
			// test asserts
			assertNotNull("patron", result);
			assertEquals("barcode", patron.getBarcode(), result.getBarcode());
			assertEquals("first name", patron.getFirstName(), result.getFirstName());
			assertEquals("last name", patron.getLastName(), result.getLastName());
			assertEquals("picture", "/imagestore/patrons/pickles.jpg", result.getPictureName());
			assertTrue("success", result.isSuccess());

		} finally
		{
			setup.removeAdds();
		}
	}

	///Test PatronStatusBlankBarcode
	public void testPatronStatus_BlankBarcode() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		try
		{
			// begin test Setup
			setup.trackAdds();
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			// end test setup
			// Execution
			// Login service with User
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(), admin.getPassword(), false);
			// The fixture patron exists, but the empty string is what gets sent, so the failure
			// comes from the blank barcode and not from a missing patron.
			PatronInfoResult result = CirculationServiceTestHelper.doPatronStatus(session, true, CTX_NAME, SITE, "");
			// test asserts
			assertNotNull("patron", result);
			assertFalse("success", result.isSuccess());

		} finally
		{
			setup.removeAdds();
		}
	}

	///Test PatronStatusWithAssetCheckouts
	public void testPatronStatus_AssetCheckouts() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		Timestamp DUE_DATE = TimestampHelper.getTomorrow();

		try 
		{
			// Conditions: none
			// begin test Setup
			setup.trackAdds();
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			// The system date has to be added before it is attached below, because the attach call
			// uses its generated ID.
			TestSystemDate sysDate = TestSystemDate.createDueDateForAsset(DUE_DATE);
			setup.add(sysDate);
			TestAssetAndItem assetItem = TestAssetAndItem.getInstance();
			setup.add(assetItem);
			// The link is keyed by the patron's type and the asset's template, so a patron of
			// another type or an asset of another template would not pick up this date.
			TestSystemDate.attachSystemDateToAssetPolicy(setup.getConnection(), patron.getPatronTypeID(), assetItem.asset.getAssetTemplateID(), sysDate.getSystemDateID());
			// check out asset to given patron
			TestCircHelper.checkOutCopy(assetItem.getCopyID(), patron.getPatronID(), DUE_DATE, TimestampHelper.getNow());
			// end test setup
			// Execution
			// Login as site Admin
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(), admin.getPassword(), false);
			PatronInfoResult result = CirculationServiceTestHelper.doPatronStatus(session, true, CTX_NAME, SITE, patron.getBarcode());
			// test asserts	
			assertNotNull("patron", result);
			assertTrue("success", result.isSuccess());
			assertEquals("barcode", patron.getBarcode(), result.getBarcode());
			List<TitleRecord> checkouts = result.getAssetCheckOuts();
			assertNotNull("checkouts", checkouts);
			assertEquals("empty checkouts", 1, checkouts.size());
			TitleRecord assetTitle = checkouts.get(0);
			assertEquals("title", assetItem.getAssetName(), assetTitle.getTitle());
			// Formatted through the context locale helper. A raw Timestamp toString would not
			// match the string the API returns.
			String dateString = UserContext.getMyContextLocaleHelper().formatDate(DUE_DATE);
			assertEquals("due date", dateString, assetTitle.getDueDate());
			assertEquals("barcode", assetItem.getBarcode(), assetTitle.getCopyBarcode());

		} finally
		{
			setup.removeAdds();
		}
	}

	///Test PatronStatusWithUnlimitedAssetCheckouts
	public void testPatronStatus_AssetCheckouts_UnlimitedDueDate() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		try
		{
			// Conditions: none
			// begin test Setup
			setup.trackAdds();
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			TestSystemDate sysDate = TestSystemDate.createUnlimitedForAsset();
			setup.add(sysDate);
			TestAssetAndItem assetItem = TestAssetAndItem.getInstance();
			setup.add(assetItem);
			TestSystemDate.attachSystemDateToAssetPolicy(setup.getConnection(), patron.getPatronTypeID(), assetItem.asset.getAssetTemplateID(), sysDate.getSystemDateID());
			// check out asset to given patron
			TestCircHelper.checkOutCopy(assetItem.getCopyID(), patron.getPatronID(), null, TimestampHelper.getNow());
			// end test setup
			// Execution
			// Login as Site Admin User
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(), admin.getPassword(), false);
			PatronInfoResult result = CirculationServiceTestHelper.doPatronStatus(session, true, CTX_NAME, SITE, patron.getBarcode());
			// test asserts
			assertNotNull("patron", result);
			assertTrue("success", result.isSuccess());
			assertEquals("barcode", patron.getBarcode(), result.getBarcode());
			List<TitleRecord> checkouts = result.getAssetCheckOuts();
			assertNotNull("checkouts", checkouts);
			assertEquals("empty checkouts", 1, checkouts.size());
			TitleRecord assetTitle = checkouts.get(0);
			assertEquals("title", assetItem.getAssetName(), assetTitle.getTitle());
			assertEquals("due date", "Unlimited", assetTitle.getDueDate());

		} finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Adds a plain note, then an urgent one. Patron status returns both, with the urgent note
	 * first even though it was added second, so urgent notes are ordered ahead of insertion order.
	 */
	public void testPatronStatus_Notes() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		try
		{
			// Conditions: none
			// begin test Setup
			setup.trackAdds();
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			// Notes are added after setup.add because they attach to the stored patron.
			patron.addNote("Patron is belligerent", false);
			patron.addNote("Patron has tourettes", true);
			// end test setup
			// Exection
			// login as Site admin
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(), admin.getPassword(), false);
			PatronInfoResult result = CirculationServiceTestHelper.doPatronStatus(session, true, CTX_NAME, SITE, patron.getBarcode());
			// test asserts
			assertNotNull("patron", result);
			assertEquals("Note count", 2, result.getNotes().size());
			assertEquals("Note #1", "Patron has tourettes", result.getNotes().get(0).getText());
			assertEquals("Note #1 is urgent?", true, result.getNotes().get(0).isUrgent());
			assertEquals("Note #2", "Patron is belligerent", result.getNotes().get(1).getText());
			assertEquals("Note #2 is urgent?", false, result.getNotes().get(1).isUrgent());

		} finally
		{
			setup.removeAdds();
		}
	}

	///Test Patron_NotFound
	public void testPatronStatus_NotFound() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		try
		{
			// Conditions: none
			// begin test Setup
			setup.trackAdds();
			// end test setup	
			// Execution 
			// login as site admin
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(), admin.getPassword(), false);
			PatronInfoResult result = CirculationServiceTestHelper.doPatronStatus(session, true, CTX_NAME, SITE, "ASDG");

			// test asserts
			assertFalse("success", result.isSuccess());

		} finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * The patron is added to a second site, then looked up while logged in to the first. A barcode
	 * that exists only at another site is reported as not found, so patron status is limited to
	 * the logged-in site.
	 */
	public void testPatronStatus_OffSiteNotFound() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);

		try
		{
			// Conditions: none
			// begin test Setup
			setup.trackAdds();
			TestSite site2 = TestSite.getInstance(true, true, true);
			setup.add(site2);
			TestPatron patron = TestPatron.getInstance();
			// The two-argument add places the patron at site2 instead of the default site.
			setup.add(patron, site2);
			// end test setup
			// Execution
			// login as admin
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(), admin.getPassword(), false);
			PatronInfoResult result = CirculationServiceTestHelper.doPatronStatus(session, true, CTX_NAME, SITE, patron.getPatronBarcode());
			// test asserts
			assertFalse("success", result.isSuccess());

		} finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Gives a library copy a location and checks it out to the admin. Copy status reports the
	 * borrower's barcode. The location is null even though one was assigned, because the assertion
	 * pins that location stays empty for library materials.
	 */
	public void testCopyStatus_LocationAndPatronBarcode() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		try
		{
			// Conditions: none
			// begin test Setup
			setup.trackAdds();
			TestLocation location = TestLocation.getInstance();
			setup.add(location);
			TestBibAndCopy bibCopy = new TestBibAndCopy();
			// The location is set on the copy before setup.add, so the stored copy row carries it.
			bibCopy.getTestCopy().setLocationID(location.getLocationID());
			setup.add(bibCopy);
			// login as site admin
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			// checkout copy to admin and assign copy a location
			TestCircHelper.checkOutCopy(bibCopy.getCopyID(), admin.getPatronID());
			// end test setup
			// Execution
			// login admin
			DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(), admin.getPassword(), false);

			// create service request based  on user and copy
			CopyInfoResult result = CirculationServiceTestHelper.doCopyStatus(session, true, CTX_NAME, SITE, 0, bibCopy.getBarcode());
			// test asserts
			assertNotNull("copy", result);
			assertEquals("patron barcode", admin.getBarcode(), result.getCurrentCheckout().getCheckedOutToBarcode());
			assertNull("location is empty for library materials", result.getLocation());
			assertEquals("bibID", bibCopy.getBibID(), result.getBibID());

		} finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * The copy lives at site 1, and its borrower is created at site 2 with a TestSitePatron record
	 * built from that patron. Login and lookup use site 1. The expected borrower barcode is taken
	 * from the TestSitePatron record, not from the patron fixture.
	 */
	public void testCopyStatus_TwoSites_PreferredSiteIsOther_ShouldUseLoggedInSite() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		try
		{
			// Conditions: none
			// begin test Setup
			setup.trackAdds();
			TestSite site2 = TestSite.getInstance(true, true, true);
			setup.add(site2);
			// add copy to site 1
			TestBibAndCopy bibCopy = new TestBibAndCopy();
			setup.add(bibCopy);
			// create a patron for site 2
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron, site2);
			// The site-patron record is created from the patron after the patron has been added,
			// and is registered so that removeAdds covers it too.
			TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
			setup.add(sitePatron);
			// site Admin for site 1
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			// check out copy to site2 patron
			TestCircHelper.checkOutCopy(bibCopy.getCopyID(), patron.getPatronID());
			// end test setup
			// Execution
			// login as site admin
			DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, SITE, admin.getLoginName(), admin.getPassword(), false);
			CopyInfoResult result = CirculationServiceTestHelper.doCopyStatus(session, true, CTX_NAME, SITE, 0, bibCopy.getBarcode());
			// test asserts	
			assertNotNull("copy", result);
			assertEquals("patron barcode", sitePatron.getBarcode(), result.getCurrentCheckout().getCheckedOutToBarcode());

		} finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Minimal copy lookup. An available library copy found by barcode with selector 0 returns its
	 * barcode, title, author and bib ID.
	 */
	public void testCopyStatus_Basic() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		try
		{
			// Conditions: none
			// begin test Setup
			setup.trackAdds();
			TestBibAndCopy bibCopy = new TestBibAndCopy();
			setup.add(bibCopy);
			// end test setup
			// Execution
			// login as admin
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(), admin.getPassword(), false);

			// create service request based on bibCopy
			CopyInfoResult result = CirculationServiceTestHelper.doCopyStatus(session, true, CTX_NAME, SITE, 0, bibCopy.getBarcode());
			// test asserts
			assertNotNull("copy", result);
			assertTrue("should find it", result.isSuccess());
			assertEquals("barcode", bibCopy.getBarcode(), result.getBarcode());
			assertEquals("title", bibCopy.getTitle(), result.getTitle());
			assertEquals("author", bibCopy.getAuthor(), result.getAuthor());
			assertEquals("bibID", bibCopy.getBibID(), result.getBibID());

		} finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Gives an asset item a department and a custodian patron before adding it. Copy status with
	 * selector 4 returns the department's name and the custodian formatted as last, first and
	 * middle name, matching getLastFirstMiddleName on the fixture.
	 */
	public void testCopyStatus_DepartmentAndCustodian() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		try
		{
			// Conditions: none
			// begin test Setup
			setup.trackAdds();
			TestConfigSite tcs = TestConfigSite.getCurrentSite(setup.getSiteID());
			setup.add(tcs);
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			TestDepartment dept = TestDepartment.getInstance();
			setup.add(dept);
			TestAssetAndItem assetItem = TestAssetAndItem.getInstance();
			// Department and custodian are set on the item before setup.add, so both are stored
			// with it; setting them afterwards would not reach the row the service reads.
			assetItem.item.setSiteDeptID(dept.getSiteDeptID());
			assetItem.item.setCustodian(patron);
			setup.add(assetItem);
			// end test setup
			// Execution
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(), admin.getPassword(), false);
			// create service request based on assetItem
			CopyInfoResult result = CirculationServiceTestHelper.doCopyStatus(session, true, CTX_NAME, SITE, 4, assetItem.getBarcode());

			// test asserts
			assertNotNull("copy", result);
			assertTrue("should find it", result.isSuccess());
			assertEquals("title", assetItem.getAssetName(), result.getTitle());
			assertEquals("barcode", assetItem.getBarcode(), result.getBarcode());
			assertEquals("department", dept.getName(), result.getDepartment());
			assertEquals("custodian", patron.getLastFirstMiddleName(), result.getCustodian());
			assertEquals("bibID", assetItem.getBibID(), result.getBibID());

		} finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Checks the asset out to a department instead of a patron. The checkout value names the
	 * department with a " [Department]" suffix, and the borrower barcode is the empty string, not
	 * null.
	 */
	public void testCopyStatus_CheckoutToDept() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		try
		{
			// Conditions: none
			// begin test Setup
			setup.trackAdds();
			TestConfigSite tcs = TestConfigSite.getCurrentSite(setup.getSiteID());
			tcs.setAssetSite(true);
			setup.add(tcs);
			TestDepartment dept = TestDepartment.getInstance();
			setup.add(dept);
			TestAssetAndItem assetItem = TestAssetAndItem.getInstance();
			setup.add(assetItem);
			// check out asset to department
			TestCircHelper.checkOutItemToDepartment(assetItem.getCopyID(), dept.getSiteDeptID(setup.getConnection(), setup.getSiteID()));
			// end test setup 

			// Execution
			// login as admin
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(), admin.getPassword(), false);
			// create service request asset

			CopyInfoResult result = CirculationServiceTestHelper.doCopyStatus(session, true, CTX_NAME, SITE, 4, assetItem.getBarcode());
			// test asserts
			assertNotNull("copy", result);
			assertTrue("should find it", result.isSuccess());
			assertEquals("barcode", assetItem.getBarcode(), result.getBarcode());
			assertEquals("title", assetItem.getAssetName(), result.getTitle());
			assertEquals("bibID", assetItem.getBibID(), result.getBibID());

			CheckoutValue cv = result.getCurrentCheckout();
			assertNotNull("checkout value", cv);
			assertEquals("checked out to name", dept.getName() + " [Department]", cv.getCheckedOutToName());
			assertEquals("checked out to barcode", "", cv.getCheckedOutToBarcode());

		} finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Like the department case but with a location. The name gets a " [Location]" suffix, and
	 * unlike a department the borrower barcode is the location's own barcode.
	 */
	public void testCopyStatus_CheckoutToLocation() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		try
		{
			// Conditions: none
			// begin test Setup
			setup.trackAdds();
			TestConfigSite tcs = TestConfigSite.getCurrentSite(setup.getSiteID());
			tcs.setAssetSite(true);
			setup.add(tcs);
			TestLocation loc = TestLocation.getInstance();
			setup.add(loc);
			TestAssetAndItem assetItem = TestAssetAndItem.getInstance();
			setup.add(assetItem);
			// set up check out for location
			TestCircHelper.checkOutItemToLocation(assetItem.getCopyID(), loc.getLocationID());
			// end test setup 

			// Execution
			// login as admin
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(), admin.getPassword(), false);
			CopyInfoResult result = CirculationServiceTestHelper.doCopyStatus(session, true, CTX_NAME, SITE, 4, assetItem.getBarcode());

			// test asserts
			assertNotNull("copy", result);
			assertTrue("should find it", result.isSuccess());
			assertEquals("barcode", assetItem.getBarcode(), result.getBarcode());
			assertEquals("title", assetItem.getAssetName(), result.getTitle());
			assertEquals("bibID", assetItem.getBibID(), result.getBibID());

			CheckoutValue cv = result.getCurrentCheckout();
			assertNotNull("checkout value", cv);
			assertEquals("checked out to name", loc.getName() + " [Location]", cv.getCheckedOutToName());
			assertEquals("checked out to barcode", loc.getBarcode(), cv.getCheckedOutToBarcode());

		} finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Copy status returns both notes, urgent first. Check-in and checkout return only the urgent
	 * one, which is why the expected counts here and in those tests differ.
	 */
	public void testCopyStatus_Notes() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		try
		{
			// Conditions: none
			// begin test Setup
			setup.trackAdds();
			TestBibAndCopy bibCopy = new TestBibAndCopy();
			setup.add(bibCopy);
			TestCopyHelper.addCopyNote(bibCopy.getCopyID(), "Copy is belligerent", false);
			TestCopyHelper.addCopyNote(bibCopy.getCopyID(), "Copy has tourettes", true);
			// end test setup 
			// Execution
			// login as admin
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(), admin.getPassword(), false);
			CopyInfoResult result = CirculationServiceTestHelper.doCopyStatus(session, true, CTX_NAME, SITE, 0, bibCopy.getBarcode());

			// test asserts
			assertNotNull("copy", result);
			assertEquals("Note count", 2, result.getNotes().size());
			assertEquals("Note #1", "Copy has tourettes", result.getNotes().get(0).getText());
			assertEquals("Note #1 is urgent?", true, result.getNotes().get(0).isUrgent());
			assertEquals("Note #2", "Copy is belligerent", result.getNotes().get(1).getText());
			assertEquals("Note #2 is urgent?", false, result.getNotes().get(1).isUrgent());

		} finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * No fixture is created; the barcode ASDG is expected to match no copy, so the lookup fails.
	 */
	public void testCopyStatus_NotFound() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		try
		{
			// begin test Setup
			setup.trackAdds();
			// end test setup  
			// Execution
			// login as admin
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(), admin.getPassword(), false);
			CopyInfoResult result = CirculationServiceTestHelper.doCopyStatus(session, true, CTX_NAME, SITE, 0, "ASDG");

			// test asserts
			assertFalse("should not be found", result.isSuccess());

		} finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * The copy is added to a second site. Copy status from the first site fails, so copy lookup is
	 * limited to the logged-in site, as patron status is.
	 */
	public void testCopyStatus_OffSiteCopyNotFound() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		try
		{
			// begin test Setup
			setup.trackAdds();
			TestSite site2 = TestSite.getInstance(true, true, true);
			setup.add(site2);
			TestBibAndCopy bibCopy = new TestBibAndCopy();
			setup.add(bibCopy, site2);
			// end test setup 
			// Execution
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(), admin.getPassword(), false);
			CopyInfoResult result = CirculationServiceTestHelper.doCopyStatus(session, true, CTX_NAME, SITE, 0, bibCopy.getBarcode());

			// test asserts
			assertFalse("should not be found", result.isSuccess());

		} finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Creates three items whose barcodes differ only by prefix: a library copy "T 1", a textbook
	 * "X 1" and an asset "1". Scanning the bare text "1" with selector 0 returns "T 1", with 1
	 * returns "X 1" and with 4 returns "1". The same scanned text therefore resolves to a
	 * different item for each selector.
	 */
	public void testCopyStatus_SpecifyCollectionType() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		try
		{
			// Conditions: none
			// begin test Setup
			setup.trackAdds();
			TestConfigSite tcs = TestConfigSite.getCurrentSite(setup.getSiteID());
			tcs.setTextbookSite(true);
			tcs.setAssetSite(true);
			tcs.setLibrarySite(true);
			TestBibAndCopy bibCopy = new TestBibAndCopy();
			// Barcodes are set before setup.add so the stored rows carry these exact values, which
			// the three lookups below depend on.
			bibCopy.setBarcode("T 1");
			setup.add(bibCopy);

			TestTextbookBibAndCopy tbc = new TestTextbookBibAndCopy();
			tbc.setBarcode("X 1");
			setup.add(tbc);

			TestAssetAndItem tai = new TestAssetAndItem();
			tai.setBarcode("1");
			setup.add(tai);

			// end test setup 
			// Execution
			// login as admin
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(), admin.getPassword(), false);

			// Selector 0 is expected to resolve to the library copy "T 1", not to the asset whose
			// barcode is literally "1".
			CopyInfoResult result = CirculationServiceTestHelper.doCopyStatus(session, true, CTX_NAME, SITE, 0, "1");
			// test asserts
			assertNotNull("copy", result);
			assertTrue("should find it", result.isSuccess());
			assertEquals("barcode", bibCopy.getBarcode(), result.getBarcode());
			assertEquals("bibID", bibCopy.getBibID(), result.getBibID());

			// The same text with selector 1 is expected to find the textbook "X 1".
			result = CirculationServiceTestHelper.doCopyStatus(session, true, CTX_NAME, SITE, 1, "1");
			// test asserts
			assertNotNull("copy", result);
			assertTrue("should find it", result.isSuccess());
			assertEquals("barcode", tbc.getBarcode(), result.getBarcode());
			assertEquals("bibID", tbc.getBibID(), result.getBibID());

			// With selector 4 the bare "1" matches the asset's barcode exactly.
			result = CirculationServiceTestHelper.doCopyStatus(session, true, CTX_NAME, SITE, 4, "1");
			// test asserts
			assertNotNull("copy", result);
			assertTrue("should find it", result.isSuccess());
			assertEquals("barcode", tai.getBarcode(), result.getBarcode());
			assertEquals("bibID", tai.getBibID(), result.getBibID());

		} finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * An available copy is checked in with the in-library-use flag set to true. This succeeds with
	 * item info and no messages even though the copy was never checked out. A second, ordinary
	 * check-in of the same copy then fails with "Copy is already available." and null item info,
	 * so the in-library use left the copy available.
	 */
	public void testCheckinLibrary_inLibraryUse() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);

		try
		{
			// Conditions: none 
			// begin test Setup
			setup.trackAdds();
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			TestBibAndCopy bnc = new TestBibAndCopy();
			setup.add(bnc);
			//end test setup
			// Execution
			// login user
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(), admin.getPassword(), false);
			// in-library use checkin
			CheckinResult result = CirculationServiceTestHelper.doCheckin(session, true, CTX_NAME, SITE, 0, bnc.getBarcode(), true);
			// test asserts
			assertNotNull("item info", result.getInfo());
			assertEquals("title", bnc.getTitle(), result.getInfo().getTitle());
			assertEquals("barcode", bnc.getBarcode(), result.getInfo().getBarcode());
			assertEquals("cover url", "/images/template/cognite_default_cover_large.png", result.getInfo().getCoverURL());
			assertEquals("due date", "", result.getInfo().getDueDate());
			assertEquals("bibID", bnc.getBibID(), result.getInfo().getBibID());
			// For library copies the material type echoes the bib's type, whereas asset results
			// report 0.
			assertEquals("materialType", bnc.getBibType(), result.getInfo().getMaterialType());
			assertTrue("success", result.isSuccess());
			assertTrue("error message", result.getMessages().isEmpty());

			// The last flag is false this time, so this is an ordinary check-in of a copy that is
			// already available.
			result = CirculationServiceTestHelper.doCheckin(session, true, CTX_NAME, SITE, 0, bnc.getBarcode(), false);
			// test asserts
			assertNull("item info", result.getInfo());
			assertFalse("success", result.isSuccess());
			List<CircMessage> messages = result.getMessages();
			assertEquals("messages", 1, messages.size());
			assertEquals("message", "Copy is already available.", messages.get(0).getMessage());
			assertEquals("message", 0, messages.get(0).getCode());

		} finally
		{
			setup.removeAdds();
		}
	}

	///Test CheckinLibrary_Overdue
	public void testCheckinLibrary_Overdue() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		Timestamp DUE_DATE = TimestampHelper.addDaysToNow(-5);
		Timestamp OUT_DATE = TimestampHelper.addDaysToNow(-7);
		try 
		{
			// Conditions: None
			// begin test Setup
			setup.trackAdds();
			TestPatron patron = TestPatron.getInstance();
			// The status has to be set before setup.add so the stored patron is already restricted
			// when the copy is returned.
			patron.setStatus(SitePatron.Status.RESTRICTED);
			setup.add(patron);
			TestBibAndCopy bnc = new TestBibAndCopy();
			setup.add(bnc);
			TestCircHelper.checkOutCopy(bnc.getCopyID(), patron.getPatronID(), DUE_DATE, OUT_DATE);
			// end test setup
			// Execution
			// login as admin
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(), admin.getPassword(), false);
			CheckinResult result = CirculationServiceTestHelper.doCheckin(session, true, CTX_NAME, SITE, 0, bnc.getBarcode(), false);
			// test asserts
			assertNotNull("item info", result.getInfo());			
			assertTrue("success", result.isSuccess());
			List<CircMessage> messages = result.getMessages();
			assertEquals("messages", 2, messages.size());
			// The title is wrapped in double quotes and followed by the barcode in parentheses;
			// the restriction warning is always first in the list.
			assertEquals("message", "\"" + bnc.getTitle() + "\" (Barcode: " + bnc.getBarcode() + ") had been checked out to a patron with an inactive or restricted status.", messages.get(0).getMessage());
			// The amount is fixed at 25 USD and formatted with HttpTestUtil, so the expected text
			// uses the same currency formatting as the service.
			String fineAmount = HttpTestUtil.currencyToLocalizedString(new CurrencyValue(25, "USD"));
			assertEquals("message", patron.getFirstAndLastName() + " has been charged an overdue fine of " + fineAmount + ".", messages.get(1).getMessage());

		} finally
		{
			setup.removeAdds();
		}
	}

	///Test CheckinLibrary_Lost
	public void testCheckinLibrary_Lost() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		Timestamp DUE_DATE = TimestampHelper.addDaysToNow(-5);
		Timestamp OUT_DATE = TimestampHelper.addDaysToNow(-7);
		try
		{
			// Conditions: none
			// begin test Setup
			setup.trackAdds();
			TestPatron patron = TestPatron.getInstance();
			patron.setLastName("Dunmore");
			patron.setMiddleName("Ko'Vel");
			patron.setFirstName("Ta'Ren");
			setup.add(patron);
			TestBibAndCopy bnc = new TestBibAndCopy();
			setup.add(bnc);
			TestCircHelper.checkOutCopy(bnc.getCopyID(), patron.getPatronID(), DUE_DATE, OUT_DATE);
			// This must run after the checkout, because it marks the copy lost against the
			// borrowing patron and creates that patron's fine.
			TestCopyHelper.makeCopyLostAndCreateFine(setup.getSiteID(), patron.getPatronID(), bnc.getCopyID(), 1000, 0);
			// end test setup
			// Execution
			// login as admin
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(), admin.getPassword(), false);
			// send the bibnew checkin
			CheckinResult result = CirculationServiceTestHelper.doCheckin(session, true, CTX_NAME, SITE, 0, bnc.getBarcode(), false);
			assertNotNull("item info", result.getInfo());
			// test asserts	
			assertTrue("success", result.isSuccess());
			List<CircMessage> messages = result.getMessages();
			assertEquals("messages", 1, messages.size());
			assertEquals("message", "\"" + bnc.getTitle() + "\" (Barcode: " + bnc.getBarcode() + ") had been marked as lost. The fine assigned to Ta'Ren Ko'Vel Dunmore (Barcode: " + patron.getBarcode() + ") has been deleted.", messages.get(0).getMessage());

		} finally
		{
			setup.removeAdds();
		}
	}

	/////Test ScanPatron
	public void testScanPatron_Basic() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		try 
		{
			// Conditions: none
			// begin test Setup
			setup.trackAdds();
			TestPatron patron = TestPatron.getInstance();
			patron.setStatus(SitePatron.Status.RESTRICTED);
			setup.add(patron);
			// end test setup
			// Execution
			// login as admin
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(), admin.getPassword(), false);
			ScanPatronResult result = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron.getBarcode());
			assertNotNull("result", result);

			//header tab
			assertEquals("last first middle", patron.getLastFirstMiddleName(), result.getLastFirstMiddleName());
			assertEquals("barcode", patron.getBarcode(), result.getBarcode());
			
			
			// details tab
			assertEquals("Patron picture", URLHelper.getPatronPictureURL(patron.getPictureName(), null), result.getPatronPictureFileName());
			assertEquals("patron type", patron.getPatronTypeDescription(), result.getPatronType());
		
			// Zero amounts are still localized currency strings, not empty strings or plain
			// numbers, for each of the three collections.
			assertEquals("library fine", HttpTestUtil.currencyToLocalizedString(new CurrencyValue(0, "USD")), result.getLibraryFines());
			assertEquals("textbook fine", HttpTestUtil.currencyToLocalizedString(new CurrencyValue(0, "USD")), result.getTextbookFines());
			assertEquals("asset fine", HttpTestUtil.currencyToLocalizedString(new CurrencyValue(0, "USD")), result.getAssetFines());
			
			assertEquals("library checkouts", 0, result.getLibraryCheckouts());
			assertEquals("textbook checkouts", 0, result.getTextbookCheckouts());
			assertEquals("asset checkouts", 0, result.getAssetCheckouts());
			assertEquals("library overdues",0,result.getLibraryOverdues());
			assertEquals("textbook overdues",0,result.getTextbookOverdues());
			assertEquals("asset overdues",0,result.getAssetOverdues());
			
			assertEquals("patronID", patron.getPatronID(), result.getPatronID());
					
			assertTrue("messages", result.getMessages().isEmpty());
			assertTrue("notes", result.getPatronNotes().isEmpty());

		} finally
		{
			setup.removeAdds();
		}
	}
		 
	/////Test ScanPatron
	public void testScanPatron_Refunds() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		try
		{
			setup.trackAdds();
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			TestBibAndCopy bnc = TestBibAndCopy.getInstance();
			setup.add(bnc);
			
			 // Add a refunded fine:
			TestFine.addRefund(setup.getSiteID(), patron, bnc, 1000, 500, 0, 500, 100);
			
			//end test setup
			// login as admin
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(), admin.getPassword(), false);
			ScanPatronResult result = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron.getBarcode());
			assertNotNull("result", result);

			//header tab
			assertEquals("last first middle", patron.getLastFirstMiddleName(), result.getLastFirstMiddleName());
			assertEquals("barcode", patron.getBarcode(), result.getBarcode());
		
			// Only the library total is checked. The refund is attached to a library copy, so the
			// textbook and asset totals are not part of this case.
			assertEquals("library fine", "(" + HttpTestUtil.currencyToLocalizedString(new CurrencyValue(400, "USD"))+ ")", result.getLibraryFines());

		} finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Same restricted patron as the basic scan, plus one urgent and one regular note. The scan
	 * returns only the urgent note's text as a plain string list, and one message made of the
	 * patron's full name and barcode with code 0. The basic test, with the same status and no
	 * notes, expects no messages at all.
	 */
	public void testScanPatron_Notes() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		try
		{ 
			// begin test Setup
			setup.trackAdds();
			TestPatron patron = TestPatron.getInstance();
			patron.setStatus(SitePatron.Status.RESTRICTED);
			setup.add(patron);
			// Added after setup.add because the notes attach to the stored patron.
			patron.addNote("this is an urgent note", true);
			patron.addNote("this is a regular note", false);
			// end test setup
			// Execution
			// login as admin
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(), admin.getPassword(), false);
			ScanPatronResult result = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron.getBarcode());
			assertNotNull("result", result);

			//header tab
			assertEquals("last first middle", patron.getLastFirstMiddleName(), result.getLastFirstMiddleName());
			assertEquals("barcode", patron.getBarcode(), result.getBarcode());
			
			
			// details tab
			assertEquals("Patron picture", URLHelper.getPatronPictureURL(patron.getPictureName(), null), result.getPatronPictureFileName());
			assertEquals("patron type", patron.getPatronTypeDescription(), result.getPatronType());
		
			assertEquals("library fine", HttpTestUtil.currencyToLocalizedString(new CurrencyValue(0, "USD")), result.getLibraryFines());
			assertEquals("textbook fine", HttpTestUtil.currencyToLocalizedString(new CurrencyValue(0, "USD")), result.getTextbookFines());
			assertEquals("asset fine", HttpTestUtil.currencyToLocalizedString(new CurrencyValue(0, "USD")), result.getAssetFines());
			
			assertEquals("library checkouts", 0, result.getLibraryCheckouts());
			assertEquals("textbook checkouts", 0, result.getTextbookCheckouts());
			assertEquals("asset checkouts", 0, result.getAssetCheckouts());
			assertEquals("library overdues",0,result.getLibraryOverdues());
			assertEquals("textbook overdues",0,result.getTextbookOverdues());
			assertEquals("asset overdues",0,result.getAssetOverdues());
			
			assertEquals("patronID", patron.getPatronID(), result.getPatronID());
		
			List<CircMessage> messages = result.getMessages();
			assertEquals("messages",1,messages.size());
			// Uses getFullName, whereas the header field above uses getLastFirstMiddleName, so the
			// two name formats must stay distinct.
			assertEquals("message",patron.getFullName()+" (Barcode: "+patron.getBarcode()+")",messages.get(0).getMessage());
			assertEquals("code",0,messages.get(0).getCode());
						
			List<String> notes = result.getPatronNotes();
			assertEquals("notes",1,notes.size());
			assertEquals("note","this is an urgent note",notes.get(0));
	
		} finally
		{
			setup.removeAdds();
		}
	}

	///Test ScanPatron
	public void testScanPatron_Offsite() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		try
		{
			// Conditions: none
			// begin test Setup
			setup.trackAdds();
			// create second site
			TestSite site2 = TestSite.getInstance(true, true, true);
			setup.add(site2);
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron, site2);
			// end test setup
			// Execution
			// login as admin
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(), admin.getPassword(), false);
			ScanPatronResult result = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron.getBarcode());
			assertFalse("success",result.isSuccess());
			
			
			List<CircMessage> messages = result.getMessages();
			assertEquals("error message",1,messages.size());
			assertEquals("message","Patron \""+patron.getPatronBarcode()+"\" not found.",messages.get(0).getMessage());
			assertEquals("code",0,messages.get(0).getCode());

		} finally
		{
			setup.removeAdds();
		}
	}


	///Test ScanPatron
	public void testScanPatron_NotFound() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		String barcode1 = "12345";
		String barcode2 = "54321";
		try
		{ 
			// begin test Setup
			setup.trackAdds();
			TestPatron patron = TestPatron.getInstance();
			// Set before setup.add so the stored barcode is the fixed value 12345, which differs
			// from the unused 54321 scanned later.
			patron.setPatronBarcode(barcode1);
			setup.add(patron);
			// end test setup
			
			// Execution
			// login as admin
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(), admin.getPassword(), false);
			ScanPatronResult result = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron.getBarcode());
			assertNotNull("result", result);

			//header tab
			assertEquals("last first middle", patron.getLastFirstMiddleName(), result.getLastFirstMiddleName());
			assertEquals("barcode", patron.getBarcode(), result.getBarcode());
						
			// details tab
			assertEquals("Patron picture", URLHelper.getPatronPictureURL(patron.getPictureName(), null), result.getPatronPictureFileName());
			assertEquals("patron type", patron.getPatronTypeDescription(), result.getPatronType());
		
			assertEquals("library fine", HttpTestUtil.currencyToLocalizedString(new CurrencyValue(0, "USD")), result.getLibraryFines());
			assertEquals("textbook fine", HttpTestUtil.currencyToLocalizedString(new CurrencyValue(0, "USD")), result.getTextbookFines());
			assertEquals("asset fine", HttpTestUtil.currencyToLocalizedString(new CurrencyValue(0, "USD")), result.getAssetFines());
			
			assertEquals("library checkouts", 0, result.getLibraryCheckouts());
			assertEquals("textbook checkouts", 0, result.getTextbookCheckouts());
			assertEquals("asset checkouts", 0, result.getAssetCheckouts());
			assertEquals("library overdues",0,result.getLibraryOverdues());
			assertEquals("textbook overdues",0,result.getTextbookOverdues());
			assertEquals("asset overdues",0,result.getAssetOverdues());
			
			assertEquals("patronID", patron.getPatronID(), result.getPatronID());
					
			assertTrue("messages", result.getMessages().isEmpty());
			assertTrue("notes", result.getPatronNotes().isEmpty());
			assertTrue("sucess",result.isSuccess());
			

			
			// Same session as the successful scan above; the null fields asserted below show that
			// nothing from that scan carries into this result.
			result = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, barcode2);
			assertNotNull("result", result);
			
			assertFalse("sucess",result.isSuccess());
			List<CircMessage> messages = result.getMessages();
			assertEquals("error message",1,messages.size());
			assertEquals("message","Patron \""+barcode2+"\" not found.",messages.get(0).getMessage());
			assertEquals("code",0,messages.get(0).getCode());

			assertNull("last first middle", result.getLastFirstMiddleName());
			assertNull("barcode", result.getBarcode());
			
			
		} finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * The most complete checkout setup: all days open, a circulation type with a one-day default
	 * loan, and a cover image planted in the file cache so the cover URL can be checked. The
	 * expected due date is tomorrow moved to its last second and formatted by the context locale
	 * helper.
	 */
	public void testCheckoutLibrary_Basic() throws Exception
	{
		// LIB conditions: we'd like no conditions but every checkout will generate a AHH!
		// so lets set a dayinfo for all days of week
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		Timestamp DUE_DATE = TimestampHelper.setToLastSecondOfDay(TimestampHelper.getTomorrow());

		try
		{
			// LIB conditions: all days of week
			setup.trackAdds();
			// Runs right after trackAdds, so the open-day setting is recorded with this test's
			// other fixtures.
			setup.setAllDaysOpen(setup.getSite());
			// send titlepeek requests to the testing server instead of the real one
			tpServer = new MockTitlepeekServer();
			// recreate filecache to reset all cachedURL has been called
			URLHelper.TESTONLY_Clear_File_Cache();

			// begin test Setup
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			TestCircType circType = TestCircType.getInstance();
			circType.setDefaultLoanPeriod(1);//loan day is tomorrow
			setup.add(circType);
			TestBibAndCopy bnc = new TestBibAndCopy();
			bnc.setCircTypeID(circType.getCircTypeID());
			setup.add(bnc);

			// prep titlepeek caching requests
			ISBN isbn = new ISBN(bnc.getIsbn());
			// The request path under which both caches are seeded. It must be identical in the two
			// put calls below so both caches map it to the same key.
			String path = "titlepeek.fsc.lanvalix.com/tp/query";

			// create an request path in cache
			(((UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class))).setFileCacheElement(path, "54321");
			// One copy of the entry is seeded through the facade looked up via EJBFactory and one
			// in URLHelper's cache, so both views agree. The key 54321 reappears in the cache
			// directory and in the expected cover URL.
			URLHelper.getFileCache().put(path, "54321");

			// create the cache with a gif
			String cachePath = URLHelper.getFSCPath() + "\\tmp\\cache\\" + PassThroughServlet.getServicePathFromKey("54321");
			TitlePeekManager.getTitlePeekManager().createCacheDirIfItDoesntExist(true);
			// The image file is named by the ISBN's sortable form; the expected cover URL below
			// uses the same form, and the two must agree.
			File cachedTPImage = new File(cachePath + "\\" + isbn.getSortable() + ".gif");
			// Any small image served by the test web server will do. Only the file's presence in
			// the cache matters, because no assertion inspects its bytes.
			byte[] gifdata = URLHelper.downloadFromURL(HttpTestUtil.getTomcatURI() + "/images/buttons/small/add.gif", 1, 5000);
			// After writing, the test waits for the manager to see the file, using the raw ISBN,
			// so the checkout does not race the cache write.
			FileHelper.write(gifdata, cachedTPImage, false);

			// ensure the file has been cached and we can serve it
			TitlePeekManager.testWaitForCachedISBNExistence(isbn.getRaw(), 2, true);

			// end test setup

			// login with user
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, true, CTX_NAME, SITE, admin.getLoginName(), admin.getPassword(), false);
			// The scan result is discarded. It mirrors a client scanning the patron before
			// checkout, which testCheckoutLibrary_SimulateTimedOutSession shows is not required.
			CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron.getBarcode());
			// send the bibnew checkout
			CheckoutResult result1 = CirculationServiceTestHelper.doCheckout(session, true, CTX_NAME, SITE, 0, bnc.getBarcode(), false, patron.getPatronID());

			// test asserts
			assertTrue("success", result1.isSuccess());
			assertTrue("error message", result1.getMessages().isEmpty());
			assertNotNull("item info", result1.getInfo());
			assertEquals("title", bnc.getTitle(), result1.getInfo().getTitle());
			// The next assertion expects a pass-through URL such as
			// /passthrough?image=54321/<sortable ISBN>.gif, which shows that the cached image was
			// chosen over the default cover.
			assertEquals("barcode", bnc.getBarcode(), result1.getInfo().getBarcode());

			// make sure that title peek returns correct response
			assertEquals("cover url", "/passthrough?image=54321/" + isbn.getSortable() + ".gif", result1.getInfo().getCoverURL());
			String dateString = UserContext.getMyContextLocaleHelper().formatDate(DUE_DATE);
			assertEquals("due date", dateString, result1.getInfo().getDueDate());

			assertEquals("bibID", bnc.getBibID(), result1.getInfo().getBibID());
			assertEquals("materialType", bnc.getBibType(), result1.getInfo().getMaterialType());

		} finally
		{
			// The mock server is stopped before fixtures are removed. tpServer is assigned near
			// the top of the try, so failures later in the setup still reach this call.
			tpServer.stopServer();
			setup.removeAdds();
		}
	}

	/**
	 * Checkout without logging in must throw the API exception with the authentication error code.
	 * fail() sits inside the try, but it throws an assertion error that the catch does not match,
	 * so a missing exception still fails the test.
	 */
	public void testCheckoutLibrary_Unauthorized() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);

		try
		{
			// begin test Setup
			setup.trackAdds();
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			TestBibAndCopy bnc = new TestBibAndCopy();
			setup.add(bnc);

			// end test setup
			// Execution
			// send the bibnew checkout without logging in
		
			try
			{
				CirculationServiceTestHelper.doCheckout(session, true, CTX_NAME, SITE, 0, bnc.getBarcode(), false, patron.getPatronID());
				fail("should have thrown exception");
			} catch (CogniteAPIException ex)
			{
				assertEquals("error code", CogniteAPIException.CogniteAPIErrorCode.AuthenticationError, ex.getCogniteAPIError());
			}
		} finally
		{
			setup.removeAdds();
		}
	}


	/**
	 * Uses a separate site with every feature enabled and a session bound to it instead of the
	 * default site. Checking out one library copy, one asset and one textbook in turn shows that
	 * each result carries running totals for all three collections: 1/0/0, then 1/1/0, then 1/1/1
	 * (library/asset/textbook).
	 */
	public void testCheckout_UpdateCheckoutCounts() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();

		try
		{
			setup.trackAdds();
			// begin test Setup
			//Create site with asset and textbook feature enabled
			TestSite comboSite = TestSite.createCombo_ALL();
			setup.add(comboSite);
			// Prepares the new site's asset policy rows before anything is checked out there.
			TestSystemDate.fixUpAssetPolicyRootTemplateRowsForSite(comboSite.getSiteID());
			String SITE = setup.getSiteShortName(comboSite.getSiteID());
			// Session and short name both come from comboSite, so every call below addresses the
			// new site rather than the one setUp configured.
			RestSession session = new RestSession(comboSite.getSiteID());
			session.setVersion(3);
	
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron, comboSite);
			TestBibAndCopy bnc = new TestBibAndCopy();
			setup.add(bnc, comboSite);

			// Textbook
			TestTextbookBibAndCopy textbook = new TestTextbookBibAndCopy();
			setup.add(textbook, comboSite);

			// Asset
			TestAssetAndItem asset = new TestAssetAndItem();
			setup.add(asset, comboSite);
			TestPatron admin = TestPatron.getSiteAdmin(comboSite);
			DistrictServiceTestHelper.doLogin(session, true, CTX_NAME, SITE, admin.getLoginName(), admin.getPassword(), false);
			CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron.getBarcode());

			// Checkout library item
			CheckoutResult result1 = CirculationServiceTestHelper.doCheckout(session, true, CTX_NAME, SITE, 0, bnc.getBarcode(), false, patron.getPatronID());
			assertTrue("success", result1.isSuccess());
			// After the first checkout only the library count has moved. Later results must keep
			// this 1 while the other counts rise.
			assertEquals("library", 1, result1.getLibraryCheckouts());
			assertEquals("asset", 0, result1.getAssetCheckouts());
			assertEquals("textbook", 0, result1.getTextbookCheckouts());

			// Checkout asset
			result1 = CirculationServiceTestHelper.doCheckout(session, true, CTX_NAME, SITE, 4, asset.getBarcode(), false, patron.getPatronID());
			assertTrue("success", result1.isSuccess());
			assertEquals("library", 1, result1.getLibraryCheckouts());
			assertEquals("asset", 1, result1.getAssetCheckouts());
			assertEquals("textbook", 0, result1.getTextbookCheckouts());

			// Checkout textbook
			result1 = CirculationServiceTestHelper.doCheckout(session, true, CTX_NAME, SITE, 1, textbook.getBarcode(), false, patron.getPatronID());
			assertTrue("success", result1.isSuccess());
			assertEquals("library", 1, result1.getLibraryCheckouts());
			assertEquals("asset", 1, result1.getAssetCheckouts());
			assertEquals("textbook", 1, result1.getTextbookCheckouts());
		} finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Asset checkout with a dated policy, using the same system-date wiring as
	 * testPatronStatus_AssetCheckouts, but the checkout goes through REST with no due date
	 * supplied. The returned due date matches the attached policy date, the cover is the default
	 * one and the material type is 0.
	 */
	public void testCheckoutAsset_Basic() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		Timestamp DUE_DATE = TimestampHelper.getTomorrow();

		try
		{
		
			// begin test Setup
			setup.trackAdds();
			TestSystemDate sysDate = TestSystemDate.createDueDateForAsset(DUE_DATE);
			setup.add(sysDate);
			TestConfigSite tcs = TestConfigSite.getCurrentSite(setup.getSiteID());
			tcs.setAssetSite(true);
			setup.add(tcs);
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			TestAssetAndItem asset = TestAssetAndItem.getInstance();
			setup.add(asset);
			// The policy link must be in place before the REST checkout, because the request
			// itself carries no due date.
			TestSystemDate.attachSystemDateToAssetPolicy(setup.getConnection(), patron.getPatronTypeID(), asset.asset.getAssetTemplateID(), sysDate.getSystemDateID());
			// end test setup
			// login as admin
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, true, CTX_NAME, SITE, admin.getLoginName(), admin.getPassword(), false);
			CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron.getBarcode());
			// send the asset checkout
			CheckoutResult result1 = CirculationServiceTestHelper.doCheckout(session, true, CTX_NAME, SITE, 4, asset.getBarcode(), false, patron.getPatronID());

			// test asserts
			assertTrue("success", result1.isSuccess());
			assertTrue("error message", result1.getMessages().isEmpty());
			assertNotNull("item info", result1.getInfo());
			assertEquals("title", asset.getAssetName(), result1.getInfo().getTitle());
			assertEquals("barcode", asset.getBarcode(), result1.getInfo().getBarcode());

			// assets get the default cover
			assertEquals("cover url", "/images/template/cognite_default_cover_large.png", result1.getInfo().getCoverURL());
			String dateString = UserContext.getMyContextLocaleHelper().formatDate(DUE_DATE);
			assertEquals("due date", dateString, result1.getInfo().getDueDate());

			assertEquals("bibID", asset.getBibID(), result1.getInfo().getBibID());
			assertEquals("materialType", 0, result1.getInfo().getMaterialType());

		} finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * With an unlimited system date attached, a REST asset checkout reports the due date as
	 * Unlimited, matching how patron status shows the same kind of loan.
	 */
	public void testCheckoutAsset_UnlimitedLoanPolicy() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);

		try
		{
			// AST conditions: unlimited checkout 
			// begin test Setup
			setup.trackAdds();
			TestSystemDate sysDate = TestSystemDate.createUnlimitedForAsset();
			setup.add(sysDate);
			TestConfigSite tcs = TestConfigSite.getCurrentSite(setup.getSiteID());
			tcs.setAssetSite(true);
			setup.add(tcs);
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			TestAssetAndItem asset = TestAssetAndItem.getInstance();
			setup.add(asset);
			TestSystemDate.attachSystemDateToAssetPolicy(setup.getConnection(), patron.getPatronTypeID(), asset.asset.getAssetTemplateID(), sysDate.getSystemDateID());
			// end test setup 
			// Execution
			// login as admin
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());

			DistrictServiceTestHelper.doLogin(session, true, CTX_NAME, SITE, admin.getLoginName(), admin.getPassword(), false);
			CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron.getBarcode());
			// send the asset checkout
			CheckoutResult result1 = CirculationServiceTestHelper.doCheckout(session, true, CTX_NAME, SITE, 4, asset.getBarcode(), false, patron.getPatronID());
			// test asserts
			assertTrue("success", result1.isSuccess());
			assertTrue("error message", result1.getMessages().isEmpty());
			assertNotNull("item info", result1.getInfo());
			assertEquals("title", asset.getAssetName(), result1.getInfo().getTitle());
			assertEquals("barcode", asset.getBarcode(), result1.getInfo().getBarcode());

			// assets get the default cover
			assertEquals("cover url", "/images/template/cognite_default_cover_large.png", result1.getInfo().getCoverURL());
			assertEquals("due date", "Unlimited", result1.getInfo().getDueDate());

			assertEquals("bibID", asset.getBibID(), result1.getInfo().getBibID());
			assertEquals("materialType", 0, result1.getInfo().getMaterialType());

		} finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Same setup and assertions as testCheckoutAsset_Basic. It pins that this plain asset checkout
	 * returns an empty message list.
	 */
	public void testCheckoutAsset_Messages() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		Timestamp DUE_DATE = TimestampHelper.getTomorrow();

		try
		{
			// begin test Setup
			setup.trackAdds();
			TestSystemDate sysDate = TestSystemDate.createDueDateForAsset(DUE_DATE);
			setup.add(sysDate);
			TestConfigSite tcs = TestConfigSite.getCurrentSite(setup.getSiteID());
			tcs.setAssetSite(true);
			setup.add(tcs);
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			TestAssetAndItem asset = TestAssetAndItem.getInstance();
			setup.add(asset);
			TestSystemDate.attachSystemDateToAssetPolicy(setup.getConnection(), patron.getPatronTypeID(), asset.asset.getAssetTemplateID(), sysDate.getSystemDateID());
			// end test setup
			// Execution
			// Login with admin user
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());

			DistrictServiceTestHelper.doLogin(session, true, CTX_NAME, SITE, admin.getLoginName(), admin.getPassword(), false);

			CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron.getBarcode());
			// send the asset checkout
			CheckoutResult result1 = CirculationServiceTestHelper.doCheckout(session, true, CTX_NAME, SITE, 4, asset.getBarcode(), false, patron.getPatronID());
			// test asserts
			assertTrue("success", result1.isSuccess());
			assertTrue("error message", result1.getMessages().isEmpty());
			assertNotNull("item info", result1.getInfo());
			assertEquals("title", asset.getAssetName(), result1.getInfo().getTitle());
			assertEquals("barcode", asset.getBarcode(), result1.getInfo().getBarcode());

			// assets get the default cover
			assertEquals("cover url", "/images/template/cognite_default_cover_large.png", result1.getInfo().getCoverURL());
			String dateString = UserContext.getMyContextLocaleHelper().formatDate(DUE_DATE);
			assertEquals("due date", dateString, result1.getInfo().getDueDate());

			assertEquals("bibID", asset.getBibID(), result1.getInfo().getBibID());
			assertEquals("materialType", 0, result1.getInfo().getMaterialType());
		
		} finally
		{
			setup.removeAdds();
		}
	}

	///Test CheckoutLibrary_CopyNotFound
	public void testCheckoutLibrary_CopyNotFound() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		try
		{
			// begin test Setup
			setup.trackAdds();
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			TestPatron patron2 = TestPatron.getInstance();
			setup.add(patron2);
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());

			DistrictServiceTestHelper.doLogin(session, true, CTX_NAME, SITE, admin.getLoginName(), admin.getPassword(), false);
			CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron.getBarcode());
			// end test setup
			// Execution
			CheckoutResult result1 = CirculationServiceTestHelper.doCheckout(session, true, CTX_NAME, SITE, 0, "T 12345", false, patron.getPatronID());
			
			// test asserts
			assertFalse("success", result1.isSuccess());
			List<CircMessage> messages = result1.getMessages();
			assertEquals("error message", 1, messages.size());
			// The message echoes the scanned text unchanged, quotes included, e.g. Copy "T 12345"
			// not found.
			assertEquals("error message", "Copy \"T 12345\" not found.", messages.get(0).getMessage());
		
			result1 = CirculationServiceTestHelper.doCheckout(session, true, CTX_NAME, SITE, 0, "12345", false, patron.getPatronID());
			// test asserts
			assertFalse("success", result1.isSuccess());
			messages = result1.getMessages();
			assertEquals("error message", 1, messages.size());
			assertEquals("error message", "Copy \"12345\" not found.", messages.get(0).getMessage());
		
			// a patron barcode is not a copy barcode
			result1 = CirculationServiceTestHelper.doCheckout(session, true, CTX_NAME, SITE, 0, patron2.getBarcode(), false, patron.getPatronID());
			// test asserts
			assertFalse("success", result1.isSuccess());
			messages = result1.getMessages();
			assertEquals("error message", 1, messages.size());
			assertEquals("error message", "Copy \"" + patron2.getBarcode() + "\" not found.", messages.get(0).getMessage());

		} finally
		{
			setup.removeAdds();
		}
	}

	///Test CheckoutLibrary_Notes
	public void testCheckoutLibrary_Notes() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		try
		{
			// Don't need any LIB conditions, just a LIB Site
			// begin test Setup
			setup.trackAdds();
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			TestBibAndCopy bnc = new TestBibAndCopy();
			setup.add(bnc);
			TestCopyHelper.addCopyNote(bnc.getCopyID(), "Copy is belligerent", false);
			TestCopyHelper.addCopyNote(bnc.getCopyID(), "Copy has tourettes", true);

			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());

			DistrictServiceTestHelper.doLogin(session, true, CTX_NAME, SITE, admin.getLoginName(), admin.getPassword(), false);
			CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron.getBarcode());

			// end test setup
			//checkout item with notes
			CheckoutResult result1 = CirculationServiceTestHelper.doCheckout(session, true, CTX_NAME, SITE, 0, bnc.getBarcode(), false, patron.getPatronID());

			// test asserts
			assertTrue("success", result1.isSuccess());
			assertEquals("error message", 1, result1.getMessages().size());
			// The expected text is built from getBarcodeDisplayable, not getBarcode, and has no
			// quotes around the title, unlike the check-in messages.
			assertEquals("message", bnc.getTitle() + " (Barcode: " + bnc.getBarcodeDisplayable() + ")", result1.getMessages().get(0).getMessage());
	
			List<NoteResult> notes = result1.getNotes();
			assertEquals("Note count", 1, notes.size());
			assertEquals("Note #1", "Copy has tourettes", notes.get(0).getText());
			assertEquals("Note #1 is urgent?", true, notes.get(0).isUrgent());

		} finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * A first attempt without override fails with two code-3 messages, the patron's name and
	 * barcode and then the restriction reason; there is no item info and the copy still has no
	 * patron. Repeating with the override flag true succeeds with no messages, and the copy then
	 * belongs to the patron.
	 */
	public void testCheckoutLibrary_RestrictedPatron() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		Timestamp DUE_DATE = TimestampHelper.setToLastSecondOfDay(TimestampHelper.getTomorrow());
		try
		{
			// LIB conditions: we'd like no conditions but every checkout will generate a AHH!
			// so lets set a dayinfo for all days of week
			// begin test Setup
			setup.trackAdds();
			setup.setAllDaysOpen(setup.getSite());
			TestPatron patron = TestPatron.getInstance();
			patron.setStatus(SitePatron.Status.RESTRICTED);
			setup.add(patron);
			TestCircType circType = TestCircType.getInstance();
			circType.setDefaultLoanPeriod(1);
			setup.add(circType);
			TestBibAndCopy bnc = new TestBibAndCopy();
			bnc.setCircTypeID(circType.getCircTypeID());
			setup.add(bnc);
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, true, CTX_NAME, SITE, admin.getLoginName(), admin.getPassword(), false);
			// send scan patron request
			ScanPatronResult patronScanResult = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron.getBarcode());
			assertTrue("patron success", patronScanResult.isSuccess());

			// end test setup
			// Execution
			//checkout item to restricted patron, check message and item status
			CheckoutResult result = CirculationServiceTestHelper.doCheckout(session, true, CTX_NAME, SITE, 0, bnc.getBarcode(), false, patron.getPatronID());
			// test asserts
			assertFalse("success", result.isSuccess());
			List<CircMessage> messages = result.getMessages();
			assertEquals("error message", 2, messages.size());
			assertEquals("message", patron.getFullName() + " (Barcode: " + patron.getBarcode() + ")", messages.get(0).getMessage());
			assertEquals("code", 3, messages.get(0).getCode());
			assertEquals("message", "Inactive or restricted patron.", messages.get(1).getMessage());
			assertEquals("code", 3, messages.get(1).getCode());
			assertNull("item info", result.getInfo());
			// The copy is re-read from the database, so the assertion checks stored state and not
			// only the response.
			Copy copy = Copy.findByPrimaryKey(bnc.getCopyID());
			assertNull("copy should not be checkedout to patron", copy.getPatronID());
		
			// The same copy again, now with the override flag (the argument before the patron ID)
			// set to true.
			result = CirculationServiceTestHelper.doCheckout(session, true, CTX_NAME, SITE, 0, bnc.getBarcode(), true, patron.getPatronID());
			// test asserts
			assertTrue("success", result.isSuccess());
			assertTrue("error message", result.getMessages().isEmpty());
			assertNotNull("item info", result.getInfo());

			assertEquals("title", bnc.getTitle(), result.getInfo().getTitle());
			assertEquals("barcode", bnc.getBarcode(), result.getInfo().getBarcode());

			assertNotNull("cover url", result.getInfo().getCoverURL());
			String dateString = UserContext.getMyContextLocaleHelper().formatDate(DUE_DATE);
			assertEquals("due date", dateString, result.getInfo().getDueDate());

			assertEquals("bibID", bnc.getBibID(), result.getInfo().getBibID());
			assertEquals("materialType", bnc.getBibType(), result.getInfo().getMaterialType());

			copy = Copy.findByPrimaryKey(bnc.getCopyID());
			assertEquals("copy checkedout to patron", copy.getPatronID(), patron.getPatronID());

		} finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Skips the scan-patron call that the other checkout tests make first. The checkout still
	 * succeeds, so it works from the patron ID in the request without a prior scan in the session.
	 */
	public void testCheckoutLibrary_SimulateTimedOutSession() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		Timestamp DUE_DATE = TimestampHelper.setToLastSecondOfDay(TimestampHelper.getTomorrow());
		try
		{
			// LIB conditions: we'd like no conditions but every checkout will generate a AHH!
			// so lets set a dayinfo for all days of week
			// begin test Setup
			setup.trackAdds();
			setup.setAllDaysOpen(setup.getSite());
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			TestCircType circType = TestCircType.getInstance();
			circType.setDefaultLoanPeriod(1);//loan day is tomorrow
			setup.add(circType);
			TestBibAndCopy bnc = new TestBibAndCopy();
			bnc.setCircTypeID(circType.getCircTypeID());
			setup.add(bnc);
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, true, CTX_NAME, SITE, admin.getLoginName(), admin.getPassword(), false);

			//skip requesting scan patron information
			// end test setup
			// Execution
			CheckoutResult result = CirculationServiceTestHelper.doCheckout(session, true, CTX_NAME, SITE, 0, bnc.getBarcode(), false, patron.getPatronID());
			// test asserts
			assertTrue("success", result.isSuccess());
			assertTrue("error message", result.getMessages().isEmpty());
			assertNotNull("item info", result.getInfo());

			assertEquals("title", bnc.getTitle(), result.getInfo().getTitle());
			assertEquals("barcode", bnc.getBarcode(), result.getInfo().getBarcode());
			String dateString = UserContext.getMyContextLocaleHelper().formatDate(DUE_DATE);
			assertEquals("due date", dateString, result.getInfo().getDueDate());

			assertEquals("bibID", bnc.getBibID(), result.getInfo().getBibID());
			assertEquals("materialType", bnc.getBibType(), result.getInfo().getMaterialType());

			Copy copy = Copy.findByPrimaryKey(bnc.getCopyID());
			assertEquals("copy checkedout to patron", copy.getPatronID(), patron.getPatronID());

		} finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * A restricted patron whose type allows one checkout, and three copies of one title. Copy 1 is
	 * blocked by the restriction and then overridden. Copy 2 is blocked by the maximum, with no
	 * restriction message, and overridden. Copy 3 then checks out without override or messages,
	 * although the patron is still restricted and already holds two copies against a limit of one.
	 */
	public void testCheckoutLibrary_MultipleBlocks() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		Timestamp DUE_DATE = TimestampHelper.setToLastSecondOfDay(TimestampHelper.getTomorrow());
		try
		{
			// LIB conditions: we'd like no conditions but every checkout will generate a AHH!
			// so lets set a dayinfo for all days of week
			// begin test Setup
			setup.trackAdds();
			setup.setAllDaysOpen(setup.getSite());
			TestPatronType type = TestPatronType.getInstance();
			// A limit of 1 makes the second copy the first to hit the maximum, because the first
			// copy is already on loan by then.
			type.setMaxCheckouts(1);
			setup.add(type);
			TestPatron patron = TestPatron.getInstance();
			patron.setStatus(SitePatron.Status.RESTRICTED);
			patron.setPatronType(type);
			setup.add(patron);
			TestCircType circType = TestCircType.getInstance();
			circType.setDefaultLoanPeriod(1);//loan day is tomorrow
			setup.add(circType);

			// All three copies share one bib, so title and bib ID assertions use bnc while
			// barcodes and copy IDs come from copies[i].
			TestBibAndCopies bnc = TestBibAndCopies.create(3);
			bnc.copies[0].setCircTypeID(circType.getCircTypeID());
			bnc.copies[1].setCircTypeID(circType.getCircTypeID());
			bnc.copies[2].setCircTypeID(circType.getCircTypeID());
			setup.add(bnc);
			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, true, CTX_NAME, SITE, admin.getLoginName(), admin.getPassword(), false);
			ScanPatronResult patronScanResult = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron.getBarcode());
			assertTrue("patron success", patronScanResult.isSuccess());
			// end test setup
			// Execution
			// first copy is blocked by the restricted status
			CheckoutResult result = CirculationServiceTestHelper.doCheckout(session, true, CTX_NAME, SITE, 0, bnc.copies[0].getBarcode(), false, patron.getPatronID());
			// test asserts
			assertFalse("success", result.isSuccess());
			List<CircMessage> messages = result.getMessages();
			assertEquals("error message", 2, messages.size());
			assertEquals("message", patron.getFullName() + " (Barcode: " + patron.getBarcode() + ")", messages.get(0).getMessage());
			assertEquals("code", 3, messages.get(0).getCode());
			assertEquals("message", "Inactive or restricted patron.", messages.get(1).getMessage());
			assertEquals("code", 3, messages.get(1).getCode());
			assertNull("item info", result.getInfo());
			Copy copy = Copy.findByPrimaryKey(bnc.copies[0].getCopyID());
			assertNull("copy should not be checkedout to patron", copy.getPatronID());
		
			// override the block for the first copy
			result = CirculationServiceTestHelper.doCheckout(session, true, CTX_NAME, SITE, 0, bnc.copies[0].getBarcode(), true, patron.getPatronID());
			// test asserts
			assertTrue("success", result.isSuccess());
			assertTrue("error message", result.getMessages().isEmpty());
			assertNotNull("item info", result.getInfo());

			assertEquals("title", bnc.getTitle(), result.getInfo().getTitle());
			assertEquals("barcode", bnc.copies[0].getBarcode(), result.getInfo().getBarcode());
			assertNotNull("cover url", result.getInfo().getCoverURL());
			String dateString = UserContext.getMyContextLocaleHelper().formatDate(DUE_DATE);
			assertEquals("due date", dateString, result.getInfo().getDueDate());

			assertEquals("bibID", bnc.getBibID(), result.getInfo().getBibID());
			assertEquals("materialType", bnc.getBibType(), result.getInfo().getMaterialType());
			copy = Copy.findByPrimaryKey(bnc.copies[0].getCopyID());
			assertEquals("copy checkedout to patron", copy.getPatronID(), patron.getPatronID());
		
			// second copy is blocked by max checkouts
			result = CirculationServiceTestHelper.doCheckout(session, true, CTX_NAME, SITE, 0, bnc.copies[1].getBarcode(), false, patron.getPatronID());
			// test asserts
			assertFalse("success", result.isSuccess());
			messages = result.getMessages();
			assertEquals("error message", 2, messages.size());
			assertEquals("message", patron.getFullName() + " (Barcode: " + patron.getBarcode() + ")", messages.get(0).getMessage());
			assertEquals("code", 3, messages.get(0).getCode());
			// The text is the patron type's description followed by " Max Checkouts reached.", and
			// it takes the place of the restriction message seen for the first copy.
			assertEquals("message", type.getPatronTypeDescription() + " Max Checkouts reached.", messages.get(1).getMessage());
			assertEquals("code", 3, messages.get(1).getCode());
			assertNull("item info", result.getInfo());
			copy = Copy.findByPrimaryKey(bnc.copies[1].getCopyID());
			assertNull("copy should not be checkedout to patron", copy.getPatronID());
			
			// override the block for the second copy
			result = CirculationServiceTestHelper.doCheckout(session, true, CTX_NAME, SITE, 0, bnc.copies[1].getBarcode(), true, patron.getPatronID());
			// test asserts
			assertTrue("success", result.isSuccess());
			assertTrue("error message", result.getMessages().isEmpty());
			assertNotNull("item info", result.getInfo());

			assertEquals("title", bnc.getTitle(), result.getInfo().getTitle());
			assertEquals("barcode", bnc.copies[1].getBarcode(), result.getInfo().getBarcode());
			assertNotNull("cover url", result.getInfo().getCoverURL());
			assertEquals("due date", dateString, result.getInfo().getDueDate());

			assertEquals("bibID", bnc.getBibID(), result.getInfo().getBibID());
			assertEquals("materialType", bnc.getBibType(), result.getInfo().getMaterialType());
			copy = Copy.findByPrimaryKey(bnc.copies[1].getCopyID());
			assertEquals("copy checkedout to patron", copy.getPatronID(), patron.getPatronID());
		
			// third copy checks out without an override
			result = CirculationServiceTestHelper.doCheckout(session, true, CTX_NAME, SITE, 0, bnc.copies[2].getBarcode(), false, patron.getPatronID());
			// test asserts
			assertTrue("success", result.isSuccess());
			assertTrue("error message", result.getMessages().isEmpty());
			assertNotNull("item info", result.getInfo());

			assertEquals("title", bnc.getTitle(), result.getInfo().getTitle());
			assertEquals("barcode", bnc.copies[2].getBarcode(), result.getInfo().getBarcode());
			assertNotNull("cover url", result.getInfo().getCoverURL());
			assertEquals("due date", dateString, result.getInfo().getDueDate());

			assertEquals("bibID", bnc.getBibID(), result.getInfo().getBibID());
			assertEquals("materialType", bnc.getBibType(), result.getInfo().getMaterialType());
			copy = Copy.findByPrimaryKey(bnc.copies[2].getCopyID());
			assertEquals("copy checkedout to patron", copy.getPatronID(), patron.getPatronID());
		
		} finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Calls the static normaliser directly, with no session, login or fixtures. The list-item
	 * wrapper is stripped, each <br> becomes a newline, and a lowercase anchor is removed together
	 * with its link text, leaving three lines.
	 */
	public void testNormalizeMessages_CheckoutWithFineAssessedInHTMLisFiltered() throws Exception
	{
		// HTML Line break converted, link removed
		List<CircMessage> messages = new ArrayList<CircMessage>();
		messages.add(new CircMessage(100, "<li>Overdue item \"Harry Potter\" (Barcode: T 2)"+
				"<br>Days overdue: 17"+
				"<br>Bilbo Baggins has been charged an overdue fine of $0.85."+
				"<a href=\"/circulation/service/blah/blah/blah\">Pay/Waive&nbsp;Fine</a>"+
				"</li>"));

		String result = CirculationService.normalizeMessages(messages).get(0).getMessage();
		// The link text holding &nbsp; disappears entirely, so an entity inside a removed link
		// never reaches the output.
		assertEquals("bad copy msg", "Overdue item \"Harry Potter\" (Barcode: T 2)\nDays overdue: 17\nBilbo Baggins has been charged an overdue fine of $0.85.", result);
	}

	/**
	 * The anchor survives whole when either of its tags is uppercase: the second case below keeps
	 * a lowercase opening tag with an uppercase closing tag, and the anchor is kept there too.
	 * Removal therefore needs a lowercase pair.
	 */
	public void testNormalizeMessages_CheckoutWithFineAssessedInUpperCaseHTMLisNotFiltered() throws Exception
	{
		List<CircMessage> messages = new ArrayList<CircMessage>();
		messages.add(new CircMessage(100, "<li>Overdue item \"Harry Potter\" (Barcode: T 2)"+
				"<br>Days overdue: 17"+
				"<br>Bilbo Baggins has been charged an overdue fine of $0.85."+
				"<A href=\"/circulation/service/blah/blah/blah\">Pay/Waive&nbsp;Fine</a>"+
				"</li>"));

		// With an uppercase opening tag the anchor is kept verbatim, while the li and br handling
		// still applies. Only the entity inside it is unescaped, so &nbsp; comes back as U+00A0.
		String result = CirculationService.normalizeMessages(messages).get(0).getMessage();
		assertEquals("bad copy msg", "Overdue item \"Harry Potter\" (Barcode: T 2)\nDays overdue: 17\nBilbo Baggins has been charged an overdue fine of $0.85.<A href=\"/circulation/service/blah/blah/blah\">Pay/Waive\u00A0Fine</a>", result);

		messages = new ArrayList<CircMessage>();
		messages.add(new CircMessage(100, "<li>Overdue item \"Harry Potter\" (Barcode: T 2)"+
				"<br>Days overdue: 17"+
				"<br>Bilbo Baggins has been charged an overdue fine of $0.85."+
				"<a href=\"/circulation/service/blah/blah/blah\">Pay/Waive&nbsp;Fine</A>"+
				"</li>"));

		result = CirculationService.normalizeMessages(messages).get(0).getMessage();
		assertEquals("bad copy msg", "Overdue item \"Harry Potter\" (Barcode: T 2)\nDays overdue: 17\nBilbo Baggins has been charged an overdue fine of $0.85.<a href=\"/circulation/service/blah/blah/blah\">Pay/Waive\u00A0Fine</A>", result);
	}

	/**
	 * A closing tag that comes before the opening tag is not treated as a link. Both tags and the
	 * trailing text stay; only <li>, <br> and the &nbsp; entity are transformed.
	 */
	public void testNormalizeMessages_CheckoutWithFineAssessedInUpperCaseHTML_ShouldNotFilter_WhenMisorderedOpenCloseTags() throws Exception
	{
		List<CircMessage> messages = new ArrayList<CircMessage>();
		messages.add(new CircMessage(100, "<li>Overdue item \"Harry Potter\" (Barcode: T 2)"+
				"<br>Days overdue: 17"+
				"<br>Bilbo Baggins has been charged an overdue fine of $0.85."+
				"</a><a href=\"/circulation/service/blah/blah/blah\">Pay/Waive&nbsp;Fine"+
				"</li>"));

		String result = CirculationService.normalizeMessages(messages).get(0).getMessage();
		assertEquals("bad copy msg", "Overdue item \"Harry Potter\" (Barcode: T 2)\nDays overdue: 17\nBilbo Baggins has been charged an overdue fine of $0.85.</a><a href=\"/circulation/service/blah/blah/blah\">Pay/Waive\u00A0Fine", result);
	}

	/**
	 * The first anchor is never closed, so removal runs from it to the lowercase closing tag at
	 * the very end. The whole second notice is discarded with it, and the output ends after the
	 * first fine line.
	 */
	public void testNormalizeMessages_CheckoutWithFineAssessedInUpperCaseHTML_ShouldFilter_WithMultipleLinks() throws Exception
	{
		List<CircMessage> messages = new ArrayList<CircMessage>();
		messages.add(new CircMessage(100, "<li>Overdue item \"Harry Potter\" (Barcode: T 2)"+
				"<br>Days overdue: 17"+
				"<br>Bilbo Baggins has been charged an overdue fine of $0.85."+
				"<a href=\"/circulation/service/blah/blah/blah\">Pay/Waive&nbsp;Fine"+
				"Lost item \"Potter Harry \" (Barcode: T 42)"+
				"<br>Days overdue: 1"+
				"<br>Xaggins has been charged an overdue fine of $0.10."+
				"<a href=\"/circulation/shamus/blah/blah/blah\">Pay NOW!</a>"+
				"</li>"));

		String result = CirculationService.normalizeMessages(messages).get(0).getMessage();
		assertEquals("bad copy msg", "Overdue item \"Harry Potter\" (Barcode: T 2)\nDays overdue: 17\nBilbo Baggins has been charged an overdue fine of $0.85.", result);
	}

	/**
	 * &quot; around the title becomes a plain double quote. The second notice sits inside the
	 * unclosed first anchor, so it is removed just as in the previous test.
	 */
	public void testNormalizeMessages_unescapesHTMLEntities() throws Exception
	{
		List<CircMessage> messages = new ArrayList<CircMessage>();
		messages.add(new CircMessage(100, "<li>Overdue item &quot;Harry Potter&quot; (Barcode: T 2)"+
				"<br>Days overdue: 17&lt;br&gt;Bilbo Baggins has been charged an overdue fine of $0.85."+
				"<a href=\"/circulation/service/blah/blah/blah\">Pay/Waive&nbsp;Fine"+
				"Lost item \"Potter Harry \" (Barcode: T 42)"+
				"<br>Days overdue: 1"+
				"<br>Xaggins has been charged an overdue fine of $0.10."+
				"<a href=\"/circulation/shamus/blah/blah/blah\">Pay NOW!</a>"+
				"</li>"));

		// The escaped &lt;br&gt; must come out as a literal <br>, not as a newline. So entity
		// unescaping has to run after the line-break conversion; swapping those two steps would
		// turn the escaped tag into a second newline.
		String result = CirculationService.normalizeMessages(messages).get(0).getMessage();
		assertEquals("bad copy msg", "Overdue item \"Harry Potter\" (Barcode: T 2)\nDays overdue: 17<br>Bilbo Baggins has been charged an overdue fine of $0.85.", result);
	}

	/**
	 * Repeats the cover-cache setup of testCheckoutLibrary_Basic with key 12345 and
	 * createCacheDirIfItDoesntExist(false), then checks in a copy due tomorrow. Unlike the
	 * checkout test it does not check the cover URL; it checks identity fields, the empty due date
	 * after return and an empty message list.
	 */
	public void testCheckinLibrary_Basic() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		session.setVersion(3);
		Timestamp DUE_DATE = TimestampHelper.getTomorrow();

		try
		{
			// begin test Setup
			setup.trackAdds();
			// send titlepeek requests to the testing server instead of the real one
			tpServer = new MockTitlepeekServer();
			// recreate filecache to reset all cachedURL has been called
			URLHelper.TESTONLY_Clear_File_Cache();
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			TestBibAndCopy bnc = new TestBibAndCopy();
			setup.add(bnc);

			// prep titlepeek caching requests
			ISBN isbn = new ISBN(bnc.getIsbn());
			String path = "titlepeek.fsc.lanvalix.com/tp/query";

			// create an request path in cache
			(((UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class))).setFileCacheElement(path, "12345");
			URLHelper.getFileCache().put(path, "12345");

			// create the cache with a gif
			String cachePath = URLHelper.getFSCPath() + "\\tmp\\cache\\" + PassThroughServlet.getServicePathFromKey("12345");
			TitlePeekManager.getTitlePeekManager().createCacheDirIfItDoesntExist(false);
			File cachedTPImage = new File(cachePath + "\\" + isbn.getSortable() + ".gif");
			byte[] gifdata = URLHelper.downloadFromURL(HttpTestUtil.getTomcatURI() + "/images/buttons/small/add.gif", 1, 5000);
			FileHelper.write(gifdata, cachedTPImage, false);

			// ensure the file has been cached and we can serve it
			TitlePeekManager.testWaitForCachedISBNExistence(isbn.getRaw(), 2, true);

			// Conditions: none
			// now we'll check out the item that needs to be checked back in
			TestCircHelper.checkOutCopy(bnc.getCopyID(), patron.getPatronID(), DUE_DATE, TimestampHelper.getNow());

			// Execution
			// begin testing checkinservice
			// login as admin

			TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
			DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(), admin.getPassword(), false);

			CheckinResult result = CirculationServiceTestHelper.doCheckin(session, true, CTX_NAME, SITE, 0, bnc.getBarcode(), false);
			
			// test asserts
			assertNotNull("item info", result.getInfo());
			assertEquals("title", bnc.getTitle(), result.getInfo().getTitle());
			assertEquals("barcode", bnc.getBarcode(), result.getInfo().getBarcode());
			
			assertEquals("due date", "", result.getInfo().getDueDate());
			assertEquals("bibID", bnc.getBibID(), result.getInfo().getBibID());
			assertEquals("materialType", bnc.getBibType(), result.getInfo().getMaterialType());

			assertTrue("success", result.isSuccess());
			assertTrue("error message", result.getMessages().isEmpty());

		} finally
		{
			// Same order as the checkout test: the mock server stops before fixtures are removed.
			tpServer.stopServer();
			setup.removeAdds();
		}
	}
	 
	///Test ScanForCheckout_ISBN_NotAllowedInMobileAppAPIs
	public void testScanForCheckout_ISBN_NotAllowedInMobileAppAPIs() throws Exception
	{
		try
		{
			// begin test Setup
			setup.trackAdds();
			TestSiteTextbook site = TestSiteTextbook.getInstance();

			site.setAllowTextbookCheckoutByISBN(true);
			setup.add(site);

			// Create a book to check out with an ISBN
			String ISBN = RandomHelper.getISBN();
			TestTextbookBibAndCopy textbookWithCopy = TestTextbookBibAndCopy.getInstance();
			// Clearing the barcode leaves the ISBN as the only value that could identify this
			// copy.
			textbookWithCopy.setBarcode(null);
			textbookWithCopy.setIsbn(ISBN);
			// The copy, the patron and the session below all belong to the new textbook site, so
			// nothing here touches the site that setUp configured.
			setup.add(textbookWithCopy, site);
			TestPatron patron = TestPatron.getInstance();
			
			setup.add(patron, site);
			TestPatron admin = TestPatron.getSiteAdmin(site);

			RestSession session = new RestSession(site.getSiteID());
			session.setVersion(3);
			String CTX_NAME = UserContext.getMyContextName();
			String SITE = setup.getSiteShortName(site.getSiteID());
		
			DistrictServiceTestHelper.doLogin(session, true, CTX_NAME, SITE, admin.getLoginName(), admin.getPassword(), false);
			CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron.getBarcode());

			// end test setup
			// Execution
			// Make sure that we do *not* get a valid title info object for the isbn
			CheckoutResult result1 = CirculationServiceTestHelper.doCheckout(session, true, CTX_NAME, SITE, 1, ISBN, false, patron.getPatronID());
	
			assertFalse("success", result1.isSuccess());
			assertFalse("error message", result1.getMessages().isEmpty());
			CircMessage circMessage = result1.getMessages().get(0);
			assertEquals("we get the right message", "Copy \"" + ISBN + "\" not found.", circMessage.getMessage());

		} finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Calling suite makes sure that setup gets loaded
	 * before the test methods are called.
	 */
	public static Test suite()
	{
		// Reads the test_type property and then fills the suite from getSpecificTestMethods; the
		// new TestSuite starts with no tests, so the methods always come from that call. Wrapping
		// the suite in DCPITestSetup and storing it in the static field gives setUp and the tests
		// their shared setup object.
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		if(testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
			newSuite = DestinyTestCase.getSpecificTestMethods(CirculationServiceTest.class);
		}
		setup = new DCPITestSetup(newSuite);
		return setup;
	}

	public static void main(String[] args)
	{
		// Sets TEST_DETECT_LEFTOVER_DATA before anything runs, configures logging, then passes
		// this class's name to the test runner's main.
		System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
		String[] testCaseName = new String[] { CirculationServiceTest.class.getName() };

		DestinyConfigurator.configure();

		DestinyTestRunner.main(testCaseName);
	}

}
