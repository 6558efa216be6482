package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestCopyTextbook;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class EntityTestSetupTest extends DestinyTestCase {

	
	public static final String TEST_ALL_TEST_TYPE="UNIT";
	/**
	 * Assigned only in suite(); the tests fail if run without it.
	 */
	private static EntityTestSetup setup = null;
    
	public EntityTestSetupTest(String name) {
		super( name );
	}
    
	protected void setUp() throws Exception {
		super.setUp();
		// Keyword indexing is switched on before every test, since adds here may create bibs that
		// get indexed.
		TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
	} 
	
    protected void tearDown() throws Exception {
        super.tearDown();
    } 
    
	/**
	 * Testing TestPatronutil should not be allowed at the entity level
	 * 
	 * I'm purposefully calling TestPatronUtil by name in the string below so that
	 * it does not create a chicken before the egg problem for the build/correctness test.
	 */
	
	
	  public void testAddTestPatronUtilTrowsException() throws Exception {
	  	try{
			// Tracked so that removeAdds cleans up anything the rejected add may have left behind.
			setup.trackAdds();
			
	  		// it will be added wrapped at the entity level and throw an exception
			// this is done by using a class.forname so that the compiler will not
			// make this time a compile error and we can make it a run time exception instead.
			ITestWrapper pUtil = (ITestWrapper)Class.forName("com.lanvalix.fsc.destiny.util.TestPatronUtil").newInstance();
			
			try{
		  		// An ITestWrapper of this kind must be refused at the entity level with
		  		// UnsupportedOperationException; any other outcome fails.
		  		setup.add(pUtil);
		  		fail("TestPatronUtil should NOT be allowed at entity level");
		  	}catch(java.lang.UnsupportedOperationException ex){
		  		// should throw this exception
		  	}
	  	}finally{
			setup.removeAdds();
		}
	  }
	  
	  /**
	   * Each way of adding copies, through setup.add or TestCopyHelper, must put them at the
	   * setup's own site.
	   */
	  public void testAddSetsTestCopySiteID() throws Exception{
	  	TestBibAndCopy bibCopy = new TestBibAndCopy();
	  	TestCopy copy = new TestCopy();
	  	TestTextbookBibAndCopy tbCopy = new TestTextbookBibAndCopy();
	  	TestCopyTextbook tbCopy2 = new TestCopyTextbook();
	  	// Three copies are made, but only copies[0] is checked below.
	  	TestBibAndCopies bibCopies = TestBibAndCopies.create(3);
	  	TestTextbookBibAndCopies tbCopies = TestTextbookBibAndCopies.create(3);
	  	// Read once before the adds; the asserts assume setup.getSiteID() returns the same value
	  	// throughout.
	  	Long siteID = setup.getSiteID();
	  	
	  	try{
		  	setup.add(bibCopy);
		  	assertEquals("siteID", siteID, bibCopy.getTestCopy().getSiteID());
		  	
		  	// This copy bypasses setup.add, so its site comes from the siteID passed here.
		  	TestCopyHelper.addCopy(siteID, bibCopy.getBibID(), copy);
		  	assertEquals("siteID", setup.getSiteID(), copy.getSiteID());
		  	
		  	setup.add(tbCopy);
		  	assertEquals("siteID", setup.getSiteID(), tbCopy.getTestCopy().getSiteID());
	
		  	TestCopyHelper.addCopy(siteID, tbCopy.getBibID(), tbCopy2);
		  	assertEquals("siteID", setup.getSiteID(), tbCopy2.getSiteID());
		  	
		  	setup.add(bibCopies);
		  	assertEquals("siteID", setup.getSiteID(), bibCopies.copies[0].getSiteID());
		  	
		  	setup.add(tbCopies);
		  	assertEquals("siteID", setup.getSiteID(), tbCopies.copies[0].getSiteID());
	
	  	}finally {
		  	EntityTestSetup.remove(bibCopy);
		  	EntityTestSetup.remove(copy);
		  	EntityTestSetup.remove(tbCopy);
		  	EntityTestSetup.remove(bibCopies);
		  	EntityTestSetup.remove(tbCopies);
	  	}
	  }
	  
	  /**
	   * Site user defined label flag should be defaulted to on (1) when 
	   * creating a new site via the set up.
	   */
	  public void testAddSiteSetsDefaultUserDefinedLabel() throws Exception{
	  	TestSite site = new TestSite();
	  	try{
	  		setup.trackAdds();
	  		setup.add(site);
	  		// Exactly one ConfigSite row must match, so a missing row or a wrong flag value both
	  		// give a count of 0.
	  		long count = DbUtil.getQueryCount(setup.getConnection(),
				"SELECT Count(*) FROM ConfigSite " + 
				"WHERE siteID = " + site.getSiteID() + " AND defaultUserDefinedLabel = 1");
	  		assertEquals("Site should have their defaultUserDefinedLabel flag set to 1",1,count);
	  	}finally{
	  		setup.removeAdds();
	  	}
	  }

	  /**
	   * Site allow AR Enterprise flag should be defaulted to off (0) when 
	   * creating a new site via the set up.
	   */
	  public void testAddSiteSetsAllowAREnterprise() throws Exception{
	  	TestSite site = new TestSite();
	  	try{
	  		setup.trackAdds();
	  		setup.add(site);
	  		long count = DbUtil.getQueryCount(setup.getConnection(),
				"SELECT Count(*) FROM ConfigSite " + 
				"WHERE siteID = " + site.getSiteID() + " AND allowAREnterprise = 0");
	  			  		
    		assertEquals("Site should have their allowAREnterprise flag set to 0",1,count);
	  	}finally{
	  		setup.removeAdds();
	  	}
	  }
	  
	  /**
	   * The allow title peek feature should be off by default for any site
	   * created via the setup.
	   */
	  public void testAddSiteSetsAllowTitlePeek() throws Exception{
	  	TestSite site = new TestSite();
	  	try{
	  		setup.trackAdds();
	  		setup.add(site);
	  		long count = DbUtil.getQueryCount(setup.getConnection(),
				"SELECT Count(*) FROM ConfigSite " + 
				"WHERE siteID = " + site.getSiteID() + " AND allowTitlePeek = 0");
	  			  		
    		assertEquals("Site should have their allowTitlePeek flag set to 0",1,count);
	  	}finally{
	  		setup.removeAdds();
	  	}
	  }
	  
    /**
     * The main method that runs the tests
     * 
     * @param args
     *            the string of command line arguments
     */
    public static void main( String[] args ) {    	    	
    	// Points the run at the local machine's database before the runner starts.
    	System.setProperty("connection",UtilTestSetup.DESTINY_LOCAL_MACHINE);
        String[] testCaseName = { EntityTestSetupTest.class.getName() };
        DestinyTestRunner.main( testCaseName );
    }

    // a suite of tests to be run
    public static Test suite() {

        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        
        // newSuite starts empty, so countTestCases() < 1 is always true and the suite always comes
        // from getSpecificTestMethods.
        if ( testType != null || newSuite == null || newSuite.countTestCases() < 1 ) {
        	newSuite = getSpecificTestMethods( EntityTestSetupTest.class );
        }

        // Also assigns the static setup that the tests use.
        setup = new EntityTestSetup( newSuite ) ;
        return setup;
    }    
}
