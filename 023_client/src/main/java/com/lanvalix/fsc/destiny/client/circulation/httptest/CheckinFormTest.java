package com.lanvalix.fsc.destiny.client.circulation.httptest;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.client.circulation.httptest.helpers.CheckInFormTestHelper;
import com.lanvalix.fsc.destiny.entity.data.TestHoldCopy;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibAndCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestPatronHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.BibAndCopyID;
import com.lanvalix.fsc.destiny.util.DueDateHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebLink;
import com.meterware.httpunit.WebRequest;
import com.meterware.httpunit.WebResponse;

import java.sql.Timestamp;

import junit.framework.Test;
import junit.framework.TestSuite;

public class CheckinFormTest extends DestinyTestCase
{
	final public static String TEST_ALL_TEST_TYPE = "UNIT";

	public CheckinFormTest(String name)
	{
		super(name);
	}

	private static CheckinFormTestSetup setup;
	
	public void setUp() throws Exception 
	{
		super.setUp();
		// Records everything added from here so tearDown's removeAdds can delete it; the two calls
		// must stay paired.
		setup.trackAdds();
		//we need one copy of "who cares" title on loan
		setup.changeAllCalendarDays(setup.getSiteID(), true);
	}
	public void tearDown() throws Exception 
	{
		setup.removeAdds();
		super.tearDown();
	}

		
	public void testCheckinOverdueItem() throws Exception
	{
		
		WebConversation wc = new WebConversation();

		WebResponse response = HttpTestUtil.login(wc, setup.getSiteID(),  setup.getSiteAdmin());
		WebLink link;

		// make "who cares", on loan, overdue
		Copy whoCares = Copy.findByPrimaryKey(setup.newCopyID[0]);
		// Counting open days back from today gives the checkout three open days ago and the due
		// date one open day ago, so the check-in shows exactly 1 day overdue.
		java.sql.Timestamp dateOut = DueDateHelper.goBackNOpenDays(setup.getConnection(), setup.getSiteID(), 3); 
		java.sql.Timestamp dateDue = DueDateHelper.goBackNOpenDays(setup.getConnection(), setup.getSiteID(), 1);
		whoCares.setPatronID(setup.newPatronID[0]);
		whoCares.setStatus(Long.valueOf(100));
		// The due date is pushed to the last second of its day so the due day itself does not
		// count as overdue; 1 day gives the $0.10 fine the message below expects.
		whoCares.setDateDue(TimestampHelper.setToLastSecondOfDay(dateDue));
		whoCares.setDateOut(dateOut);
		EJBHelper.update(whoCares);

		// go to circulation
		link = response.getLinkWithID("TopLevelCirculation");
		response = wc.getResponse(link.getRequest());
		
		// go to checkin
		link = response.getLinkWithID("Check In");
		response = wc.getResponse(link.getRequest());

		// enter a barcode and submit
		WebForm checkInForm = response.getFormWithName("circulation_servlet_CheckinForm");
		// Fail here with a clear message rather than with a null error on the next line.
		assertNotNull("Could not find check in form", checkInForm);
		WebRequest goRequest1 = checkInForm.getRequest("go");
		assertNotNull("Could not find 'go' button on form", goRequest1);
		goRequest1.setParameter("barcode", "T 1");
		response = wc.getResponse(goRequest1);

		// validate the message box that appears
		HttpTestUtil.validateMessageBox(response, "Please note...\nOverdue item \"who cares\" (Barcode: T 1)\nDays overdue: 1\nA B has been charged an overdue fine of $0.10. Pay/Waive Fine", true);

		// validate that the buzzer failure sound error exists
		HttpTestUtil.validateFailureSoundExists(response);
		
	}
	public void testCheckinWithFine() throws Exception
	{
		// Test a firestorm of check in scenarios

		WebConversation wc = new WebConversation();
		String message;
		Long newPatronID = null;
		BibAndCopyID newBCID = null;
		Long siteID = setup.getSiteID();
		
		// Set closed days 4 and 5 days ago
		setup.setClosedDaysTo4And5DaysAgo();		
		
		// Both dates are taken once so the finally block restores the same two days it changed.
		Timestamp yesterday = TimestampHelper.getYesterday();
		Timestamp today = TimestampHelper.getNow();
	
		// Preserve the open status of both dates so we can leave things in their original
		// state when we are done
		boolean yesterdaysStatus = DueDateHelper.isOpenDate(setup.getConnection(), setup.getSiteID(), yesterday);
		// Captured before the try so the finally block can always put both days back.
		boolean todaysStatus = DueDateHelper.isOpenDate(setup.getConnection(), setup.getSiteID(), today);

		// some stuff
		WebResponse response;
		WebLink link;
		
		// make a patron and a checked out copy + bib with a pending hold
		TestHoldCopy hold1 = null;
		// The finally block undoes calendar, circulation and record changes even when an assertion
		// fails part way.
		try {
			setup.trackAdds();
			
			// set autocalculate fines to YES because that is the value we want to test
			TestSiteHelper.setAutoCalcFines(setup.getSiteID(), true );
			
			newPatronID = TestPatronHelper.addPatron(siteID,"P 1023424","Raymond", "Buzzard",RandomHelper.getLoginname(),"BILLYRAY");
			newBCID = TestBibAndCopyHelper.addBibAndCheckedOutCopy( siteID,  "Ray Saw Billy Kick a Cow", "Billy Ray", 2, "T 173840", "FIC BR", newPatronID,  TimestampHelper.gimmeAWeekAgo(true), TimestampHelper.gimmeEndOfLastYear());
			// Set the hold with an arbitrary expiration a week out, just to make sure the code doesn't have a problem with it.
			hold1 = TestHoldCopy.createPending(newPatronID, newBCID.bibID, newBCID.copyID).andSetDateExpire(TimestampHelper.getNextWeek());
			// Added through setup so removeAdds deletes the hold along with the other tracked
			// records.
			setup.add( hold1, siteID );
			
			// login
			response = HttpTestUtil.login(wc,  setup.getSiteID(),  setup.getSiteAdmin());

			// go to checkin
			link = response.getLinkWithID("TopLevelCirculation");
			response = link.click();
			link = response.getLinkWithID("Check In");
			response = link.click();

			// Check in the overdue hold
			response = HttpTestUtil.setFieldAndHitButton(response, "circulation_servlet_CheckinForm", "barcode", "T 173840", "go");
			
			// These numbers depend on the closed days set above and on fines being
			// auto-calculated: 5 days at $0.10 gives $0.50.
			message = "Please note...\nOverdue item \"Ray Saw Billy Kick a Cow\" (Barcode: T 173840)\nDays overdue: 5\nRaymond Buzzard has been charged an overdue fine of $0.50. Pay/Waive Fine" +
			"This copy of \"Ray Saw Billy Kick a Cow\" should be held for Raymond Buzzard (Barcode: P 1023424).Please notify the patron that this hold is ready to be picked up.";
			HttpTestUtil.validateMessageBox(response, message, true );					
			
			
			//
			// Turn off autocalculate for the rest of the tests so we don't need to worry about fine messages
			//
			TestSiteHelper.setAutoCalcFines(setup.getSiteID(), false );
						
			// checkout the copy to the patron again and check it in
			TestCircHelper.checkOutCopy(newBCID.copyID, newPatronID,  TimestampHelper.gimmeAWeekAgo(), TimestampHelper.getNow());

			// go to checkin
			link = response.getLinkWithID("TopLevelCirculation");
			response = link.click();
			link = response.getLinkWithID("Check In");
			response = link.click();

			// check in the valid, non-overdue item
			response = HttpTestUtil.setFieldAndHitButton(response, "circulation_servlet_CheckinForm", "barcode", "T 173840", "go");
			// Fines are no longer auto-calculated and the item is not overdue, so no message box
			// is expected.
			HttpTestUtil.validateNoMessageBox(response);

			// make due dates yesterday and today open, then check out item with due date of yesterday and return today
			// so that the item is overdue other than today
			DueDateHelper.setDate(setup.getConnection(), setup.getSiteID(), yesterday, true);
			DueDateHelper.setDate(setup.getConnection(), setup.getSiteID(), today, true);
			// The item is due at the end of yesterday and both days are open, so it is one day
			// overdue. Fines are still off, so no message is expected below.
			TestCircHelper.checkOutCopy(newBCID.copyID, newPatronID,  TimestampHelper.setToLastSecondOfDay(yesterday), today);

			// go to checkin
			link = response.getLinkWithID("TopLevelCirculation");
			response = link.click();
			link = response.getLinkWithID("Check In");
			response = link.click();

			// check in the overdue item
			response = HttpTestUtil.setFieldAndHitButton(response, "circulation_servlet_CheckinForm", "barcode", "T 173840", "go");
			HttpTestUtil.validateNoMessageBox(response);
			
		} finally {
			// restore the original open status of both dates so we don't affect other tests
			DueDateHelper.setDate(setup.getConnection(), setup.getSiteID(), yesterday, yesterdaysStatus);
			// This restores the open or closed state captured before the try.
			DueDateHelper.setDate(setup.getConnection(), setup.getSiteID(), today, todaysStatus);
			
			// The copy is checked in before the patron and the bib are removed, so no loan still
			// refers to them.
			if (newBCID != null && newBCID.copyID != null) {
				TestCircHelper.checkInCopy(newBCID.copyID);
			}
			TestPatronHelper.removePatron(newPatronID);
			TestBibAndCopyHelper.removeBibAndCopy(newBCID);
			
			// This clears the hold and anything else tracked since trackAdds.
			setup.removeAdds();
			
		}
	}
	
	public void testCheckInMediaSite() throws Exception
	{
		TestSiteMedia site = new TestSiteMedia();
		TestPatron patron = TestPatron.getInstance();
		TestBibAndCopy bibCopy = new TestBibAndCopy();

		try
		{
			setup.add(site);
			setup.add(patron, site.getSiteID());
			setup.add(bibCopy, site.getSiteID());
			// The copy must be on loan to the patron before the scan, or the status check below
			// proves nothing.
			TestCircHelper.checkOutCopy(bibCopy, patron);


			CheckInFormTestHelper helper = new CheckInFormTestHelper(site.getSiteID());
			helper.login(CheckinFormTestSetup.getSiteAdmin(site.getSiteID()));
			helper.validateCollectionType(2);
			
			// Scan the copy: ensure that the item is checked back in
			helper.doScan(bibCopy.getBarcode());
			Copy c = Copy.findByPrimaryKey(bibCopy.getCopyID());
			// Status 0 is the value this test expects once the scan has checked the copy in.
			assertEquals("Copy status", 0L, c.getStatus());
			
		} finally {
			// Records are removed in reverse order of creation: copy and patron before the site
			// they were added to.
			CheckinFormTestSetup.remove(bibCopy);
			CheckinFormTestSetup.remove(patron);
			CheckinFormTestSetup.remove(site);
		}
	}

	public static void main(String [] args)       
	{
		DestinyConfigurator.configure();
		String[]  testCaseName = {CheckinFormTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite()
	{
		
		String test_type = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		
		/*
		 *  *** IMPORTANT ***
		 *  
		 *  DO NOT DELETE THIS COMMENT
		 *  
		 *  If you modify or delete this method YOU WILL NOT BE ABLE TO DEBUG EVEN A SINGLE TEST!  
		 *  
		 *  Even if you remove the TestCase, or some Suite constants, leave THIS just intact.
		 *  
		 *  Edit the suite contents using the following if you have specific tests to run
		 */
				
		newSuite.addTest(new CheckinFormTest("testCheckinWithFine"));
				
		// run all test methods when a test type is given or no single test was added
		if ((test_type != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
		{
			// This replaces the single hand-picked test with every test method of the class.
			newSuite = CheckinFormTest.getSpecificTestMethods(CheckinFormTest.class);
		}
		
		// setUp and every test read this static field, so the tests only work when they run
		// through suite().
		setup = new CheckinFormTestSetup(newSuite);
		return setup;
	}
}
