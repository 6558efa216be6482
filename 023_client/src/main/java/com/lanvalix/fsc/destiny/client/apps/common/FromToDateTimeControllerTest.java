package com.lanvalix.fsc.destiny.client.apps.common;

import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.testsizes.Size;
import com.lanvalix.fsc.test.testsizes.TestSize;
import com.meterware.httpunit.WebConversation;

import java.sql.Timestamp;
import java.util.Iterator;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.struts.action.ActionErrors;

/**
 * Tests for the FromToDateTimeController.
 * 
 *
 */
public class FromToDateTimeControllerTest extends DestinyTestCase {

	/**
	 * The constant indicates what kind of tests are to be run from this class
	 * when running <code>ant run-server-tests</code> or <code>run-clients-tests</code>.
	 */
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
	/**
	 * Flag which is used to indicate this class can be run as a 
	 * <em>stand-alone</em> TestCase. 
	 */
	public static final boolean RUNS_STANDALONE = true;
	
	/**
	 * Set only by suite(). The LARGE tests call setup.getSiteID() and need the suite to have run
	 * first.
	 */
	private static BaseTestSetup setup = null; 

	/**
	 * Create a new FromToDateTimeControllerTest
	 * 
	 * 
	 * @param name
	 */
	public FromToDateTimeControllerTest(String name) {
		super(name);
	}

	/**
     * Test validate date and time
     * @throws Exception
     */
    @TestSize(Size.LARGE)
    public void testValidteDateTime_emptyInput() throws Exception{
        ActionErrors e = new ActionErrors();
        
        WebConversation wc = new WebConversation();
        HttpTestUtil.login(wc, setup.getSiteID());
        
        FromToDateTimeController h = new FromToDateTimeController();
        // All four fields empty is accepted, and no error is added.
        h.validateDateTime(e, "", "", "", "");        
        Assert.assertEquals(0, e.size());
    }
    
    /**
     * Test validate date and time
     * @throws Exception
     */
    @TestSize(Size.LARGE)
    public void testValidateDateTime_fromTimeWithoutDate() throws Exception{
        ActionErrors e = new ActionErrors();
        
        WebConversation wc = new WebConversation();
        HttpTestUtil.login(wc, setup.getSiteID());
        
        FromToDateTimeController h = new FromToDateTimeController();
        // Arguments are fromDate, fromTime, toDate, toTime, as the error messages show. A time
        // without its date gives exactly one error.
        h.validateDateTime(e, "", "5:00 am", "", "");        
        Assert.assertEquals(1, e.size());
        
        Iterator errorIterator = e.get();
        // ActionMessage.toString gives key[values], so this compares the key and the full HTML
        // text. Any wording change breaks it.
        Assert.assertEquals("errors.anystring[<li>You must enter a valid from date.</li>]", errorIterator.next().toString());

    }
    
    /**
     * Test validate date and time
     * @throws Exception
     */
    @TestSize(Size.LARGE)
    public void testValidateDateTime_toTimeWithoutDate() throws Exception{
        ActionErrors e = new ActionErrors();
        
        WebConversation wc = new WebConversation();
        HttpTestUtil.login(wc, setup.getSiteID());
        
        FromToDateTimeController h = new FromToDateTimeController();
        h.validateDateTime(e, "9/1/2010", "5:00 am", "", "12:00 am");        
        Assert.assertEquals(1, e.size());
        
        Iterator errorIterator = e.get();
        Assert.assertEquals("errors.anystring[<li>You must enter a valid to date.</li>]", errorIterator.next().toString());

       
    }
    
    /**
     * Test Normalize timestamps - from date starts at 00:00:00 and end date
     * is set to 23:59:59
     * @throws Exception
     */
    public void testNormalizeTimestamps_addSecondsToDay() throws Exception{
    	ActionErrors e = new ActionErrors();
    	FromToDateTimeController h = new FromToDateTimeController();
    	// No times are given. The from date should become 00:00:00 and the to date 23:59:59, for
    	// example 8/1/2010 00:00:00 to 9/1/2010 23:59:59, so the whole last day is covered.
    	FromToDateTimeController.TimeStampContainer container = h.normalizeTimestamps("8/1/2010", "", "9/1/2010", ""); 
    	Assert.assertEquals(0, e.size());
    	
    	Timestamp from = container.getFrom();
    	// Setting the time to midnight leaves the value equal only if it already was midnight.
    	Assert.assertEquals(TimestampHelper.setTime(from,0,0,0), from);
    	Timestamp to = container.getTo();
    	Assert.assertEquals(TimestampHelper.setTime(to,23,59,59), to);
    	
    }
    
	
	/**
	 * Test Normalize timestamps - swap from and to dates if needed 
	 * @throws Exception
	 */
	public void testNormalizeTimestamps_swapFromTo() throws Exception{
		ActionErrors e = new ActionErrors();
		FromToDateTimeController h = new FromToDateTimeController();
		// Here from is a month after to. The container must come back ordered, with from before
		// to.
		FromToDateTimeController.TimeStampContainer container = h.normalizeTimestamps("9/1/2010", "1:00 PM", "8/1/2010", "11:00 PM"); 
		Assert.assertEquals(0, e.size());
		
		Timestamp from = container.getFrom();
		
		Timestamp to = container.getTo();
		Assert.assertTrue(from.before(to));
	}
	
	/**
	 * Test Normalize timestamps - no times given - swap from and to dates if needed 
	 * @throws Exception
	 */
	public void testNormalizeTimestamps_swapFromTo_withoutTime() throws Exception{
		ActionErrors e = new ActionErrors();
		FromToDateTimeController h = new FromToDateTimeController();
		FromToDateTimeController.TimeStampContainer container = h.normalizeTimestamps("9/1/2010", "", "8/1/2010", ""); 
		Assert.assertEquals(0, e.size());
		
		Timestamp from = container.getFrom();
		Timestamp to = container.getTo();
		Assert.assertTrue(from.before(to));
		// After the swap, the from date (8/1/2010) starts at midnight and the to date (9/1/2010)
		// ends at 23:59:59, so the time fill follows the swapped order.
		Assert.assertEquals(TimestampHelper.setTime(from,0,0,0), from);
		Assert.assertEquals(TimestampHelper.setTime(to,23,59,59), to);
		
	}
	
	/**
	 * Test Normalize timestamps - null or empty dates give null timestamps 
	 * @throws Exception
	 */
	public void testNormalizeTimestamps_nullOrEmptyDates() throws Exception{
		ActionErrors e = new ActionErrors();
		FromToDateTimeController h = new FromToDateTimeController();
		// A null from date and an empty to date both give null timestamps rather than an
		// exception.
		FromToDateTimeController.TimeStampContainer container = h.normalizeTimestamps(null, "", "", ""); 
		Assert.assertEquals(0, e.size());
		
		Timestamp from = container.getFrom();
		Timestamp to = container.getTo();
		Assert.assertNull("Null Input From Date expects null", from);
		Assert.assertNull("Empty Input To Date expects null", to);
		
	}
	
	


	/**
	 * A test runner for this test case
	 * 
	 * @param args
	 *            The command line arguments
	 */
	public static void main(String[] args) {
		DestinyConfigurator.configure();
		String[] testCaseName = { FromToDateTimeControllerTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Test suite method statically defines what tests are to run.
	 * 
	 * 
	 * @return a junit suite
	 */
	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = DestinyTestCase.getSpecificTestMethods(FromToDateTimeControllerTest.class);
		}
		// Stored statically so the test methods can reach the site ID.
		setup = new BaseTestSetup(newSuite);
		return setup;
	}

}
