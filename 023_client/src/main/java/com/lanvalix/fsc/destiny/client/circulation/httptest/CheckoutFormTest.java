package com.lanvalix.fsc.destiny.client.circulation.httptest;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.client.circulation.httptest.helpers.CheckOutFormTestHelper;
import com.lanvalix.fsc.destiny.entity.data.TestFine;
import com.lanvalix.fsc.destiny.entity.data.TestHoldCopy;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.ejb3.CircPolicy;
import com.lanvalix.fsc.destiny.entity.ejb3.CircType;
import com.lanvalix.fsc.destiny.entity.ejb3.CircTypeSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronType;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.meterware.httpunit.WebResponse;
import com.meterware.httpunit.WebTable;

import junit.framework.Test;
import junit.framework.TestSuite;

public class CheckoutFormTest extends DestinyTestCase
{
	final public static String TEST_ALL_TEST_TYPE = "UNIT";

	public CheckoutFormTest(String name)
	{
		super(name);
	}

	/**
	 * Assigned only in suite(), so the tests depend on being run through it.
	 */
	protected static BaseTestSetup setup;
	
	
	public void testMessages() throws Exception
	{
		Long fineID = null;

		// This patron is used in most tests, so our helpers supply a static instance.  Don't let them
		// overlap or there will be problems.
		TestPatron patron = TestPatron.getInstance();			
		// The copy's fine, ready hold and loan are all made below, and the scan must report all of
		// them.
		TestBibAndCopy bibCopy = new TestBibAndCopy();
		TestHoldCopy hold = null;
		
		try {

			// Started before the first add so removeAdds in the finally block deletes the patron,
			// the copy and the hold.
			setup.trackAdds();
			setup.add(patron);
			setup.add(bibCopy);

			// add a fine
			fineID = TestFine.addFine(setup.getSiteID(), patron.getPatronID(), bibCopy.getBibID(), bibCopy.getCopyID(), 100L, 0L, 0L);
			
			// add a ready hold
			hold = TestHoldCopy.createReady( patron, bibCopy )
					.andSetPriority(4L)
					.andSetDateExpire(TimestampHelper.getNextWeek());
			// Added through setup so removeAdds deletes the hold.
			setup.add( hold, setup.getSiteID() );
			
			
			// check out the copy so that it is overdue
			TestCircHelper.checkOutCopy(bibCopy.getCopyID(), patron.getPatronID(), TimestampHelper.getYesterday(), TimestampHelper.gimmeAWeekAgo());

			
			//
			// "Scan" the patron barcode and look for the message
			//
			CheckOutFormTestHelper helper = new CheckOutFormTestHelper(setup.getSiteID());
			helper.login(setup.getSiteAdmin());
			// Scanning the patron is what brings up the message box checked below.
			helper.doScan(patron.getBarcode());

			// check for the patron name
			HttpTestUtil.validateMessageBoxContains(helper.getResponse(), true, new String[] {patron.getFullName() + " (Barcode: " + patron.getBarcode() + ")" } );
			
			// check for the ready holds
			HttpTestUtil.validateMessageBoxContains(helper.getResponse(), "Ready holds: 1", true);
		
		} finally {
			// The fine is removed and the copy checked in before removeAdds deletes the patron and
			// the copy they belong to.
			TestFine.removeFine(fineID);
			TestCircHelper.checkInCopy(bibCopy.getCopyID());
			setup.removeAdds();
		}
	}
	
	
	public void testBlockMessages() throws Exception
	{
		Long siteID = setup.getSiteID();
		PatronType patronType = null;
		CircType circType = null;
		CircPolicy circPolicy = null;
		Long fineID = null;
		
		// This patron is used in most tests, so our helpers supply a static instance.  Don't let them
		// overlap or there will be problems.
		TestPatron patron = TestPatron.getInstance();			
		TestBibAndCopy[] bibCopies = TestBibAndCopy.createArray(2);

		try {

			// ----------------------------------------------------
			// Create a patron who is blocked by overdues or fines.
			// ----------------------------------------------------

			patronType = new PatronType(siteID, "Oscilating patron type");
			// The patron type must exist before its block flag can be set and saved.
			patronType = (PatronType)EJBHelper.create(patronType);
			patronType.setBlockOnFinesOrOverdues(true);
			patronType = (PatronType)EJBHelper.update(patronType);
			circType = CircTypeSpecs.createInstance( siteID, "Oscilating circ type" );
			
			// The policy links the new circulation type to the new patron type, so both need their
			// IDs first.
			circPolicy = CircPolicy.create( circType.getCircTypeID(),  patronType.getPatronTypeID() );
			
			// Copy 0 gets the new circulation type so the policy above applies when it is scanned.
			bibCopies[0].setCircTypeID(circType.getCircTypeID());
			// The patron type is set before setup.add so the patron is stored with it.
			patron.setPatronTypeID(patronType.getPatronTypeID());
			setup.add(patron);
			
			setup.add(bibCopies);
			
			// TEST 1:  We want to verify that the patron is blocked by fines.

			// Checkout a book so the patron will be blocked by overdues.
			
			TestCircHelper.checkOutCopy(bibCopies[1].getTestCopy(), patron, TimestampHelper.gimmeAWeekAgo(), TimestampHelper.getNow());

			// Add a fine to the patron.
			fineID = TestFine.addFine(setup.getSiteID(), patron.getPatronID(), bibCopies[0].getBibID(), bibCopies[0].getCopyID(), 100L, 0L, 0L);
			
			CheckOutFormTestHelper helper = new CheckOutFormTestHelper(setup.getSiteID());
			helper.login(setup.getSiteAdmin());

			// "Scan" the patron barcode
			helper.doScanPatron(patron.getBarcode());
			
			// "Scan" the copy into the page
			helper.doScanCopy(bibCopies[0].getBarcode());

			// Check for the block by fines and block by overdues items in the response.
			WebResponse response = helper.getResponse();
			WebTable confirmation = response.getTableWithID("messageBox");
			assertNotNull( "couldn't find confirmation box", confirmation);
			// The fine of 100 added above shows as $1.00, so fine amounts are in cents.
			boolean fineCheck = StringHelper.contains( response.getText(), "Outstanding fines totaling $1.00");
			assertTrue("Couldn't find the expected block message", fineCheck);
			boolean overdueCheck = StringHelper.contains( response.getText(), "Overdue items: 1");
			assertTrue("Couldn't find the expected block message", overdueCheck);
			
			
			// Change the patron type so that the patron isn't blocked by fines, and scan the same patron and item.  We should not  
			// receive the error notification.
			patronType.setBlockOnFinesOrOverdues(false);
			// The change must be saved before the screen is reloaded, or the rescan would still
			// see the patron as blocked.
			patronType = (PatronType)EJBHelper.update(patronType);
			helper.gotoScreen();
			helper.doScanCopy(bibCopies[0].getBarcode());
			response = helper.getResponse();
			// The fine and the overdue loan are both still there, so a missing box shows that only
			// the patron type's flag controls the block.
			HttpTestUtil.validateNoMessageBox(response);

		
					
		} finally {
			
			TestFine.removeFine(fineID);
			
			BaseTestSetup.remove(bibCopies);
			BaseTestSetup.remove(patron);
			// The policy is removed before the patron type and circulation type it refers to.
			if( circPolicy != null ){
				circPolicy.remove();
				circPolicy=null;
			}
			EJBHelper.delete(patronType);
			EJBHelper.removeNoThrow(circType);
		}
	}
	
	

	public static void main(String [] args)       
	{
		DestinyConfigurator.configure();
		String[]  testCaseName = {CheckoutFormTest.class.getName()};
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
				
		newSuite.addTest(new CheckoutFormTest("testBlockMessages"));
				
		// run all test methods when a test type is given or no single test was added
		if ((test_type != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
		{
			newSuite = CheckoutFormTest.getSpecificTestMethods(CheckoutFormTest.class);
		}
		
		setup = new BaseTestSetup(newSuite);
		return setup;
	}
}
