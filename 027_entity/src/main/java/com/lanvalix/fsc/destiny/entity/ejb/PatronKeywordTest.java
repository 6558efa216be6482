package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.data.TestHomeroom;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSitePatron;
import com.lanvalix.fsc.destiny.entity.data.TestUser2;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatron;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatronPK;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestPatronHelper;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.lucenehelper.BadKeywordSearchException;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.ServerSideTest;

import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Server-side tests of the PatronKeyword bean: indexing patrons singly, offline and in full,
 * removing index entries, and searching with and without a site ID. Every search returns a map
 * keyed by patron ID, and the asserts count its entries and check its keys.
 */
@ServerSideTest
public final class PatronKeywordTest extends DestinyTestCase 
{
	public final static String TEST_ALL_TEST_TYPE = "UNIT";	
	/**
	 * Assigned only in suite(), so these tests work only when run through that suite. Run any
	 * other way, every use of setup meets null. It supplies the site ID and connection the tests
	 * use.
	 */
	private static EntityTestSetup setup = null;
	
	private PatronKeyword pkRemote;

	public PatronKeywordTest(String name)
	{
		super(name);
	}

    @Override
	protected void setUp() throws Exception 
    {
        super.setUp();
        // A fresh PatronKeyword reference is looked up before each test.
        pkRemote = (PatronKeyword) EJBFactory.lookup(
                PatronKeywordBean.class);
    }
	
    @Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	/**
	 * test the index method variant that accepts a single Patron bean ID as an argument
	 * @throws Exception
	 */
	public void testIndexPatronID() throws Exception
	{
	    
	    Patron p1 = null;
	    Map<Long,Float> returnStuff = null;
	    
	    try {
	        // Precondition: no indexed patron may contain "Manure", since the later asserts count
	        // exact hits.
	        returnStuff = pkRemote.searchDocuments(null,"Manure");
	        assertNotNull(returnStuff);
	        assertEquals(0, returnStuff.size());

	        Patron vo = Patron.create(setup.getSiteID(), "P 12109232837");
	        vo.setFirstName("Index");
	        vo.setMiddleName("Manure");
	        vo.setLastName("Franistan");
	        p1 = EJBHelper.update(vo);

	        // index the keyword
	        pkRemote.index(p1.getPatronID());

	        // should be 1 patron in here
	        returnStuff = pkRemote.searchDocuments(null,"Manure");
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());

	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());

	    }
	    finally {
	        EJBHelper.delete(p1);
	    }

	    // after it is deleted, it should be gone
	    returnStuff = pkRemote.searchDocuments(null,"Manure");
	    assertNotNull(returnStuff);
	    assertEquals("Should be gone now",0, returnStuff.size());


	}
	/**
	 * test rebuilding the index for all patrons  
	 * @throws Exception
	 */
	public void testRebuildEntireIndex() throws Exception
	{
	    Patron p1 = null;
	    Map<Long,Float> returnStuff = null;
	    
	    // make the keyword have some characters to make it sure it is NOT a valid keyworld on it's
	    // own
	    String searchTerm = "Manure" + RandomHelper.getChars(5);
	    
	    // rebuildEntireIndex reindexes every patron in the database, and the test waits for it to
	    // end. With 200 or more patrons this assert fails the test rather than skipping it.
	    long count = DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT count(*) FROM Patron");
	    assertTrue("DUH - skipping this test because too many patrons in the database - will take forever"
	    		,count < 200);
	    		    
	    try {
	    	
	        // verify that we can't find it before we put it in the database
	        returnStuff = pkRemote.searchDocuments(null,searchTerm);
	        assertNotNull(returnStuff);
	        assertEquals(0, returnStuff.size());

	        // setup the index
	        Patron vo = Patron.create(setup.getSiteID(), "P 12109232837");
	        vo.setFirstName("Index");
	        vo.setMiddleName(searchTerm);
	        vo.setLastName("Franistan");
	        p1 = EJBHelper.update(vo);

	        // index the keyword
	        pkRemote.index(p1.getPatronID());

	        // should be 1 patron in here
	        returnStuff = pkRemote.searchDocuments(null,KeywordUtil.filterSearchString(searchTerm, false));
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());

	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());
	        
	        // remove the patron from the index only
	        pkRemote.deleteDocument(p1.getPatronID());
	        
	     // Verify that we can't find it in the index anymore
	        returnStuff = pkRemote.searchDocuments(null,searchTerm);
	        assertNotNull(returnStuff);
	        assertEquals("We removed the patron - keyword should NOT be found",0, returnStuff.size());

	        // rebuild the index
	        pkRemote.rebuildEntireIndex();
	        
	        // wait for it to finish
	        TestKeywordHelper.waitForOfflinePatronKeywordProcess();

	        // now it is back in the index
	        returnStuff = pkRemote.searchDocuments(null,KeywordUtil.filterSearchString(searchTerm, false));
	        assertNotNull(returnStuff);
	        assertEquals(" After reindexing, keyword should be found again", 1, returnStuff.size());

	    }
	    finally {
	        EJBHelper.delete(p1);
	    }
	}
	
	    
	
	/**
	 * test the index method variant that accepts a single Patron bean as an argument
	 * @throws Exception
	 */
	public void testIndexPatronObject () throws Exception
	{
	    Patron p1 = null;
	    Map<Long,Float> returnStuff = null;
	    TestUser2 u1 = null;
	    
	    try {
	    	// Everything passed to setup.add from here on is removed by removeAdds in the finally
	    	// block. p1 is made through Patron.create, not setup.add, so it is deleted separately.
	    	setup.trackAdds();
	    	
	    	// make sure the name does NOT already exist
	        returnStuff = pkRemote.searchDocuments(null,"Lucifer");
	        assertNotNull(returnStuff);
	        assertEquals(0, returnStuff.size());
	        
	        Patron p = Patron.create(setup.getSiteID(), "P 923283ff7");
	        p.setFirstName("Lucifer");
	        p.setMiddleName("McDonald");
	        p.setLastName("Farfergnugen");
	        p.setGradeLevel("gradelevel");
	        // This is the SitePatron of the new patron in the test site. Its five user fields hold
	        // the values searched for as "one" to "five" below.
	        SitePatron sp =  SitePatron.findByPrimaryKey(new SitePatronPK(setup.getSiteID(), p.getPatronID()));
	        sp.setUserField1("one");
	        sp.setUserField2("two");
	        sp.setUserField3("three");
	        sp.setUserField4("four");
	        sp.setUserField5("five");

	        
	        // update the vo   
	        p1 = EJBHelper.update(p);

	        // create a valid homeroom -and homeroom string will be ignored
        	TestHomeroom th = TestHomeroom.getInstance("homeroom");
    		setup.add(th);
	        SitePatron sp1 =  SitePatron.findByPrimaryKey(new SitePatronPK(setup.getSiteID(), p1.getPatronID()));
	        sp1.setHomeroomID(th.getHomeroomID());
	        sp1 = EJBHelper.update(sp1);
	        
	        // associate a nick name with the account
	        p1.setNickname("nickname");
	        p1 = EJBHelper.update(p1);
	        
	        // associate a user with this patron
	        u1 = new TestUser2();
	        u1.setLoginID("logmename");
	        u1.setPassword("passoff");
	        setup.add(u1);
	        p1.setUserID(u1.getUserID());
	        p1 = EJBHelper.update(p1);
	        
	        // Find the Name
	        pkRemote.index(p1);
	        
		    // look for name "Search by patron - Name"
	        returnStuff = pkRemote.searchDocuments(null,p1.getFirstName() + " " + p1.getLastName() + 
	        		" " + p1.getMiddleName() + " " + p1.getNickname());
		    assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());

		    // look for grade level "Search by patron - Name"
	        returnStuff = pkRemote.searchDocuments(null,"gradelevel");  
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());
	        
		    // look for homeroom "Search by patron - Name"
	        returnStuff = pkRemote.searchDocuments(null,"homeroom");  
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());
	        
		    // look for nicknname "Search by patron - Name"
	        returnStuff = pkRemote.searchDocuments(null,"nickname");  
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());
	        
		    // look for first name "Search by patron - Name"
	        returnStuff = pkRemote.searchDocuments(null,"Lucifer");
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());
	        
		    // look for middle name "Search by patron - Name"
	        returnStuff = pkRemote.searchDocuments(null,"McDonald");
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());
	        
		    // look for lastname "Search by patron - Name"
	        returnStuff = pkRemote.searchDocuments(null,"Farfergnugen");
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());

	        // look for userfield1 "Search by patron - All field"
	        returnStuff = pkRemote.searchDocuments(null,"one");  
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());

	        // look for userfield2 "Search by patron - All field"
	        returnStuff = pkRemote.searchDocuments(null,"two");  
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());

	        // look for userfield3 "Search by patron - All field"
	        returnStuff = pkRemote.searchDocuments(null,"three");  
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());

	        // look for userfield4 "Search by patron - All field"
	        returnStuff = pkRemote.searchDocuments(null,"four");  
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());

	        // look for userfield5 "Search by patron - All field"
	        returnStuff = pkRemote.searchDocuments(null,"five");  
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());

	        // look for loginid "Search by patron - All field"
	        returnStuff = pkRemote.searchDocuments(null,"logmename");  
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());

	        // look for "loginid:" field
	        returnStuff = pkRemote.searchDocuments(null,"LOGINID: logmename");  
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());
	        
	        
	    }
	    finally {
	    	setup.removeAdds();
	        EJBHelper.delete(p1);
	    }

	    // after it is deleted, it should be gone
	    returnStuff = pkRemote.searchDocuments(null,"Lucifer");
	    assertNotNull(returnStuff);
	    assertEquals(0, returnStuff.size());


	}
	
	
	/**
	 * testIndexPatronObject_associationWithdifferentSite verifies
	 * the logic for associations across sites is working fine.
	 * Meaning no matter which site object is searching on,
	 * the object should be returned with data from
	 * the correct site
	 * Setup 
	 * 1. setup site -- Done by EntityTestSetup 
	 * 2. setup a 2nd site
	 * 3. setup homeroom for site and SitePatron
	 * Associate the site and SitePatron with the data that is used later to search
	 * run these against the keyword search to validate it's working correctly 
	 * vairiables used for site data differ from the first site in each case to ensure we 
	 * grabbed the supplemental data from the 2nd site and not the first. 
	 * query the indexes making sure to use a specific site when passed in but also
	 * to make sure a null site id does not cause issues.
	 * 
	 * @throws Exception
	 */
	public void testIndexPatronObject_associationWithdifferentSite () throws Exception
	{
	    Patron p1 = null;
	    Map<Long,Float> returnStuff = null;
	    TestUser2 u1 = null;
	    TestSite site2 = new TestSite();
	    try {
	    	// Everything passed to setup.add from here on, including the second site, is removed
	    	// by removeAdds in the finally block. p1 is deleted separately.
	    	setup.trackAdds();
	    	setup.add(site2);

	    	// make sure the name does NOT already exist
	        returnStuff = pkRemote.searchDocuments(null,"Lucifer");
	        assertNotNull(returnStuff);
	        assertEquals(0, returnStuff.size());
	        
	        Patron p = Patron.create(setup.getSiteID(), "P 923283ff7");
	        p.setFirstName("Lucifer");
	        p.setMiddleName("McDonald");
	        p.setLastName("Farfergnugen");
	        p.setGradeLevel("gradelevel");
	        SitePatron sp =  SitePatron.findByPrimaryKey(new SitePatronPK(setup.getSiteID(), p.getPatronID()));
	        // User field 1 is "red" in this site and "blue" in the second site's SitePatron below,
	        // so a hit shows which site's data was read.
	        sp.setUserField1("red");
	        sp.setUserField2("two");
	        sp.setUserField3("three");
	        sp.setUserField4("four");
	        sp.setUserField5("five");

	        
	        // update the vo   
	        p1 = EJBHelper.update(p);
	        //associate a SitePatron for site 2
	        TestHomeroom homeRoom2 = TestHomeroom.getInstance("lib");
			setup.add(homeRoom2, site2);
			TestSitePatron tsp4 = TestSitePatron.getInstance(site2);
			tsp4.setPatronID(p.getPatronID());
			EJBHelper.create(tsp4);
			tsp4.setBarcode("P 1002");
			tsp4.setUserField1("blue");
			tsp4.setHomeroomID(homeRoom2.getHomeroomID());
			 EJBHelper.update(tsp4);

	        // create a valid homeroom -and homeroom string will be ignored
        	TestHomeroom th = TestHomeroom.getInstance("homeroom");
    		setup.add(th);
	        SitePatron sp1 =  SitePatron.findByPrimaryKey(new SitePatronPK(setup.getSiteID(), p1.getPatronID()));
	        sp1.setHomeroomID(th.getHomeroomID());
	        sp1 = EJBHelper.update(sp1);

	        
	        // associate a nick name with the account
	        p1.setNickname("nickname");
	        p1 = EJBHelper.update(p1);
	        
	        // associate a user with this patron
	        u1 = new TestUser2();
	        u1.setLoginID("logmename");
	        u1.setPassword("passoff");
	        setup.add(u1);
	        p1.setUserID(u1.getUserID());
	        p1 = EJBHelper.update(p1);
	        
	        // Find the Name
	        pkRemote.index(p1);
	        
		    // look for name "Search by patron - Name"
	        returnStuff = pkRemote.searchDocuments(null,p1.getFirstName() + " " + p1.getLastName() + 
	        		" " + p1.getMiddleName() + " " + p1.getNickname());
		    assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());

		    // look for grade level "Search by patron - Name"
	        returnStuff = pkRemote.searchDocuments(null,"gradelevel");  
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());
	        
		    // look for homeroom "Search by patron - Name"
	        returnStuff = pkRemote.searchDocuments(null,"homeroom");  
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());
	        
		    // look for nicknname "Search by patron - Name"
	        returnStuff = pkRemote.searchDocuments(null,"nickname");  
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());
	        
		    // look for first name "Search by patron - Name"
	        returnStuff = pkRemote.searchDocuments(null,"Lucifer");
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());
	        
		    // look for middle name "Search by patron - Name"
	        returnStuff = pkRemote.searchDocuments(null,"McDonald");
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());
	        
		    // look for lastname "Search by patron - Name"
	        returnStuff = pkRemote.searchDocuments(null,"Farfergnugen");
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());

	        // look for userfield1 "Search by patron - All field"
	        returnStuff = pkRemote.searchDocuments(null,"red");  
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());
	        
	        // look for userfield2 "Search by patron - All field"
	        returnStuff = pkRemote.searchDocuments(null,"two");  
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());

	        // look for userfield3 "Search by patron - All field"
	        returnStuff = pkRemote.searchDocuments(null,"three");  
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());

	        // look for userfield4 "Search by patron - All field"
	        returnStuff = pkRemote.searchDocuments(null,"four");  
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());

	        // look for userfield5 "Search by patron - All field"
	        returnStuff = pkRemote.searchDocuments(null,"five");  
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());

	        // look for loginid "Search by patron - All field"
	        returnStuff = pkRemote.searchDocuments(null,"logmename");  
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());

	        // look for "loginid:" field
	        returnStuff = pkRemote.searchDocuments(null,"LOGINID: logmename");  
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());
	        
	        
		    // look for userfield1 of site 1 "Search by patron - All field"
	        returnStuff = pkRemote.searchDocuments(null,"red");  
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());

	        // look for userfield1 in site 2 "Search by patron - All field"
	        returnStuff = pkRemote.searchDocuments(site2.getSiteID(),"blue");  
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        // validateing that the data being chacked is accessed correctly
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());

	        //validate "red" is not found in site 2
	        returnStuff = pkRemote.searchDocuments(site2.getSiteID(),"red");  
	        assertNotNull(returnStuff);
	        assertEquals(0, returnStuff.size());

	        //validate "red" is found in site 1 (the test site)
	        returnStuff = pkRemote.searchDocuments(setup.getSiteID(),"red");  
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	       

	        // look for the site 2 homeroom within site 2 "Search by patron - All field"
	        returnStuff = pkRemote.searchDocuments(site2.getSiteID(),"lib");  
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());
	        // make sure the ID is what we think it is
	        // validateing that the data being chacked is accessed correctly
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());


	    }
	    finally {
	    	setup.removeAdds();
	        EJBHelper.delete(p1);
	    }

	    // after it is deleted, it should be gone
	    returnStuff = pkRemote.searchDocuments(null,"Lucifer");
	    assertNotNull(returnStuff);
	    assertEquals(0, returnStuff.size());


	}
	
	/**
	 * Tests weather or not a bad keyword search expression
	 * properly throws a BadKeywordSearchException.
	 * 
	 * Leading operators (*, ?, etc) and lone boolean operators
	 * are bad Lucene expressions; this test case verifies that
	 * those cases are still throwing the correct exception.
	 * 
	 * @throws Exception
	 */
	public void testBadKeywordSearchException() throws Exception{
		String[] badSearches = {
			    "*a",
			    "OR",
			    "ANY: *a",
			    "ANY: AND"
		    };

		for (int i = 0; i < badSearches.length; i++)
		{
		    try
		    {

		        pkRemote.searchDocuments(null,badSearches[i]);
		        // fail throws an assertion error, which the catch below does not match, so a
		        // search that returns normally fails the test. Only BadKeywordSearchException
		        // counts as success.
		        fail("Expected a bad keyword search exception for term: " + badSearches[i]);
		    }
		    catch (BadKeywordSearchException bex)
		    {
		        // yes! that is what we wanted
		    }
		}
	}
	
	/**
	 * Tests that search expressions which used to be considered bad
	 * (like a OR b, a AND b, or very long strings) no longer throw
	 * a BadKeywordSearchException.
	 * 
	 * @throws Exception
	 */
	public void testFormerlyBadKeywordSearchNoLongerException() throws Exception{
		String[] fixedSearches = {
			    "a OR b",
			    "a AND b",
			    "a OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b ORb OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b ORb OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b ORb OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b ORb OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b ORb OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b ORb OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b ORb OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b ORb OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b ORb OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b ORb OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b ORb OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b ORb OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b ORb OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b ORb OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b ORb OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b ORb OR b OR b OR b OR b OR b",
			    		    	
					"TITLE: (on the title Catcher in the rye. "
					+ "The first title displayed was in french "
					+ "xxxxxxxxxxxxxx, however it appears the the character after the beginning " 
					+ "L might be a spacing character rather than the normal character denoting a " 
					+ "contraction. This is causing a display issue in Internet Explorer. We were " 
					+ "curious d asdf)"
					
		    };

		// No exception is caught, so any exception from a search fails the test. The results
		// themselves are not checked.
		for (int i = 0; i < fixedSearches.length; i++)
		{
//			this has the potential to fail so it is not in a try / catch block
			pkRemote.searchDocuments(null,fixedSearches[i]);
		  
		}
	}	
	

	/**
     * this is a test for indexOffline(Long[] patronIDs) 
     * 
     * here we duplicate some patronIDs, one patron is also associated
     * with a second site, and we test that nothing fails and all
     * the patrons are still found. 
     * @throws Exception
     */
    public void testIndexPatronsOfflineWithDuplicatesAndMultipleAssociations() throws Exception 
    {
    	
    	try
    	{
    		setup.trackAdds();
    		    		
    		TestSite otherSite = new TestSite();
    		setup.add(otherSite);
    		
    		String commonTerm = "butch";

    		
    		// create 3 patron
    		TestPatron[] patrons = TestPatron.createArray(3);
    		
    		// give all the patrons a common term
    		for (int i= 0; i < patrons.length; i++)
    		{
    			patrons[i].setMiddleName(commonTerm);
    		}
    		
    		// add the objects up here so they're removed in finally
    		setup.add(patrons);

    		// patrons[0] gets a second SitePatron in otherSite, giving it associations in two
    		// sites.
    		TestSitePatron sp = TestSitePatron.getInstance(patrons[0]);
    		setup.add(sp, otherSite);
    		
    		// Five IDs name three patrons: patrons[0] and patrons[2] appear twice, and patrons[0]
    		// also belongs to otherSite. indexOffline must still report 0 failures.
    		Long[] patronIDs = new Long[] {
    				
    				patrons[0].getPatronID(),
    				patrons[1].getPatronID(),
    				patrons[2].getPatronID(),
    				patrons[0].getPatronID(),
    				patrons[2].getPatronID(),

    		};
    		
            // The patrons are already searchable before indexOffline runs, so the same count of 3
            // afterwards shows that the repeated IDs did not add extra documents.
            Map<Long,Float> returnStuff = 
            	pkRemote.searchDocuments(null,KeywordUtil.filterSearchString(commonTerm, false));
            assertNotNull(returnStuff);
            assertEquals(3, returnStuff.size());

            // index them offline
            int numFailures = pkRemote.indexOffline(patronIDs);
            assertEquals("num failures - nothing should fail", 0, numFailures);


    	    // wait for it to finish
            while (pkRemote.getOfflineJobCount() > 0)
            {
                Thread.currentThread();
                Thread.sleep(250);
            }

            // make sure they're all there
            returnStuff = 
            	pkRemote.searchDocuments(null,KeywordUtil.filterSearchString(commonTerm, false));
            assertNotNull(returnStuff);
            assertEquals(3, returnStuff.size());
            
            for(TestPatron pat : patrons)
            {
                assertEquals("did not find patron: " + pat.getPatronID(),
                		true, returnStuff.keySet().contains(pat.getPatronID()));        	
            }
		}
    	finally
    	{
    		setup.removeAdds();
    	}
    }         
    
	/**
	 * index several patrons offline by ID and search for them
	 * @throws Exception
	 */
	public void testIndexManyPatronsOffline () throws Exception
	{
	    Patron p1 = null;
	    Patron p2 = null;
	    Patron p3 = null;
	    Map<Long,Float> returnStuff = null;
	    
	    // Random 6-character terms keep the exact hit counts free of other patrons' data.
	    String searchString = RandomHelper.getChars(6);
	    String searchString2 = RandomHelper.getChars(6);

	    try {
	        returnStuff = pkRemote.searchDocuments(null,KeywordUtil.filterSearchString(searchString, false));
	        assertNotNull(returnStuff);
	        assertEquals(0, returnStuff.size());

	        Patron vo = Patron.create(setup.getSiteID(), "P aa9873");
	        vo.setFirstName("Last");
	        vo.setMiddleName("House");
	        vo.setLastName(searchString);
	        p1 = EJBHelper.update(vo);

	        // p1 carries searchString in its last name. p2 carries searchString2 in both its last
	        // and middle names, and p3 in its middle name. searchString2 must therefore give 2
	        // hits, with p2 counted once.
	        vo = Patron.create(setup.getSiteID(), "P aa9874");
	        vo.setFirstName("George");
	        vo.setLastName(searchString2);
	        vo.setMiddleName(searchString2);
	        p2 = EJBHelper.update(vo);

	        vo = Patron.create(setup.getSiteID(), "P aa9875");
	        vo.setFirstName("Billy");
	        vo.setLastName("Eddie");
	        vo.setMiddleName(searchString2);
	        p3 = EJBHelper.update(vo);


	        Long[] patrons = {
	        		new Long(p1.getPatronID().longValue()),
	        		new Long(p2.getPatronID().longValue()),
	        		new Long(p3.getPatronID().longValue())};
	        
	        // index them offline
	        int numFailures = pkRemote.indexOffline(patrons);
	        assertEquals("num failures - nothing should fail", 0, numFailures);

	        
	    	// wait for it to finish
	        while (pkRemote.getOfflineJobCount() > 0) {
	            Thread.currentThread();
	            Thread.sleep(250);
	        }
	        
	        // there should be 1 patron with the first search string
	        returnStuff = pkRemote.searchDocuments(null,KeywordUtil.filterSearchString(searchString, false));
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());

	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());

	        // there should be 2 patrons with the second search string
	        returnStuff = pkRemote.searchDocuments(null,KeywordUtil.filterSearchString(searchString2, false));
	        assertNotNull(returnStuff);
	        assertEquals(2, returnStuff.size());

	        // make sure the ID is what we think it is
	        assertTrue(returnStuff.containsKey(p2.getPatronID()));
	        assertTrue(returnStuff.containsKey(p3.getPatronID()));

	    }
	    finally {
	        EJBHelper.delete(p1);
	        EJBHelper.delete(p2);
	        EJBHelper.delete(p3);
	    }

	    // after it is deleted, it should be gone
	    returnStuff = pkRemote.searchDocuments(null,KeywordUtil.filterSearchString(searchString, false));
	    assertNotNull(returnStuff);
	    assertEquals(0, returnStuff.size());


	}    
	
	/**
	 * one patron in the list of IDs to index offline no longer exists - the
	 * other patrons should still be indexed and only the bad one counted as failed
	 * 
	 * @throws Exception
	 */
	public void testIndexOfflineBadPatronDoesntBlowItUp () throws Exception
	{
	    TestPatron[] patrons = TestPatron.createArray(3);
	    Long[] patronIDs = new Long[3];
	    
	    
	    String NAME = RandomHelper.getChars(9);
	    try {
	        
	        for (int i=0; i < patrons.length; i++) {
	            // set the name
	            patrons[i].setLastName(NAME);
	        }
	        
	        // place entries in the DB
	        setup.add(patrons);
	        
	        for (int i=0; i < patrons.length; i++) {
	            patronIDs[i] = patrons[i].getPatronID();
	            
	        }
	        
	        // The middle patron is deleted from the database after being added, but its ID stays
	        // in the array. indexOffline therefore sees one missing patron among three and must
	        // report exactly 1 failure while still indexing the other 2.
	        TestPatronHelper.removePatron(patronIDs[1]);
	        
	        
	        int failedCount = pkRemote.indexOffline(patronIDs);
	        assertEquals("should have indexed all the patrons that didn't fail - should not blow up", 1, failedCount);
	        
            // now we wait for it to finish
            while (pkRemote.getOfflineJobCount() > 0) {
                Thread.currentThread();
                Thread.sleep(250);
            }

	        Map<Long,Float> returnStuff = 
	            pkRemote.searchDocuments(null,KeywordUtil.filterSearchString(NAME, false));
	        assertNotNull(returnStuff);
	        assertEquals("the good records should have been indexed, only the bad one should not be in the list", 
	                2, returnStuff.size());        
	    }
	    finally {
	        setup.remove(patrons);
	    }
	    
	}

	/**
	 * index several patrons offline by Patron array and search for them
	 * @throws Exception
	 */
	public void testIndexManyPatronsOffline2 () throws Exception
	{
	    Patron p1 = null;
	    Patron p2 = null;
	    Patron p3 = null;
	    Map<Long,Float> returnStuff = null;
	    Patron[] patrons = new Patron[6];
	    
	    String searchString = RandomHelper.getChars(6);
	    String searchString2 = RandomHelper.getChars(6);

	    try {
	        returnStuff = pkRemote.searchDocuments(null,KeywordUtil.filterSearchString(searchString, false));
	        assertNotNull(returnStuff);
	        assertEquals(0, returnStuff.size());

	        Patron vo = Patron.create(setup.getSiteID(), "P aa9873");
	        vo.setFirstName("Last");
	        vo.setMiddleName("House");
	        vo.setLastName(searchString);
	        p1 = EJBHelper.update(vo);
	        patrons[0] = p1;

	        // As in testIndexManyPatronsOffline, searchString2 sits in two fields of p2 and one of
	        // p3, so it must give 2 hits.
	        vo = Patron.create(setup.getSiteID(), "P aa9874");
	        vo.setFirstName("George");
	        vo.setLastName(searchString2);
	        vo.setMiddleName(searchString2);
	        p2 = EJBHelper.update(vo);
	        patrons[1] = p2;

	        vo = Patron.create(setup.getSiteID(), "P aa9875");
	        vo.setFirstName("Billy");
	        vo.setLastName("Eddie");
	        vo.setMiddleName(searchString2);
	        p3 = EJBHelper.update(vo);
	        patrons[2] = p3;


	        // index the first 3 patrons offline
	        pkRemote.indexOffline(patrons, 3);

	        
	    	// wait for it to finish
	        while (pkRemote.getOfflineJobCount() > 0) {
	            Thread.currentThread();
	            Thread.sleep(250);
	        }
	        
	        // there should be 1 patron with the first search string
	        returnStuff = pkRemote.searchDocuments(null,KeywordUtil.filterSearchString(searchString, false));
	        assertNotNull(returnStuff);
	        assertEquals(1, returnStuff.size());

	        // make sure the ID is what we think it is
	        assertEquals(p1.getPatronID(), returnStuff.keySet().iterator().next());

	        // there should be 2 patrons with the second search string
	        returnStuff = pkRemote.searchDocuments(null,KeywordUtil.filterSearchString(searchString2, false));
	        assertNotNull(returnStuff);
	        assertEquals(2, returnStuff.size());

	        // make sure the ID is what we think it is
	        assertTrue(returnStuff.containsKey(p2.getPatronID()));
	        assertTrue(returnStuff.containsKey(p3.getPatronID()));

	    }
	    finally {
	        EJBHelper.delete(p1);
	        EJBHelper.delete(p2);
	        EJBHelper.delete(p3);
	    }

	    // after it is deleted, it should be gone
	    returnStuff = pkRemote.searchDocuments(null,KeywordUtil.filterSearchString(searchString, false));
	    assertNotNull(returnStuff);
	    assertEquals(0, returnStuff.size());


	}
	
    /**
     * testing that deleting documents removes them from the index
     * @throws Exception
     */
    public void testDeleteDocument() throws Exception
    {
        Patron p1 = null;
        Patron p2 = null;
        Patron p3 = null;
        Map<Long,Float> returnStuff = null;
        
        String searchString = RandomHelper.getChars(5);
        
        try {
            returnStuff = pkRemote.searchDocuments(null,KeywordUtil.filterSearchString(searchString, false));
            assertNotNull(returnStuff);
            assertEquals(0, returnStuff.size());

            Patron vo = Patron.create(setup.getSiteID(), "P aa98434473");
            vo.setFirstName("Last");
            vo.setMiddleName("House");
            vo.setLastName(searchString);
            p1 = EJBHelper.update(vo);

            vo = Patron.create(setup.getSiteID(), "P aa98asd74");
            vo.setFirstName("George");
            vo.setLastName(searchString);
            vo.setMiddleName("Porge");
            p2 = EJBHelper.update(vo);

            // searchString sits in the last names of p1 and p2 and the first name of p3, so it
            // gives 3 hits. Each deleteDocument below lowers the count by one: 3, 2, 1, 0.
            vo = Patron.create(setup.getSiteID(), "P aa9sdg875");
            vo.setFirstName(searchString);
            vo.setLastName("Eddie");
            vo.setMiddleName("Porge");
            p3 = EJBHelper.update(vo);


            Long[] patrons = {
                    new Long(p1.getPatronID().longValue()),
                    new Long(p2.getPatronID().longValue()),
                    new Long(p3.getPatronID().longValue())};
            
            // index them offline
            pkRemote.indexOffline(patrons);

            
            // now we wait for it to finish
            while (pkRemote.getOfflineJobCount() > 0) {
                Thread.currentThread();
                Thread.sleep(250);
            }
            
            // there should be 3 "things" in here
            returnStuff = pkRemote.searchDocuments(null,KeywordUtil.filterSearchString(searchString, false));
            assertNotNull(returnStuff);
            assertEquals("finding: " + searchString, 3, returnStuff.size());

            // deleteDocument removes only the index entry. The patrons stay in the database until
            // the finally block.
            pkRemote.deleteDocument(p2.getPatronID());
            
            // now we should have 2
            returnStuff = pkRemote.searchDocuments(null,KeywordUtil.filterSearchString(searchString, false));
            assertNotNull(returnStuff);
            assertEquals(2, returnStuff.size());

            // remove 3
            pkRemote.deleteDocument(p3.getPatronID());
            
            // now we should have 1
            returnStuff = pkRemote.searchDocuments(null,KeywordUtil.filterSearchString(searchString, false));
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
            
            // remove 1
            pkRemote.deleteDocument(p1.getPatronID());
            
            // now we should have none!!!
            returnStuff = pkRemote.searchDocuments(null,KeywordUtil.filterSearchString(searchString, false));
            assertNotNull(returnStuff);
            assertEquals(0, returnStuff.size());
        }
        finally 
        {
            EJBHelper.delete(p1);
            EJBHelper.delete(p2);
            EJBHelper.delete(p3);
        }

        // after they are deleted, nothing should be found
        returnStuff = pkRemote.searchDocuments(null,KeywordUtil.filterSearchString(searchString, false));
        assertNotNull(returnStuff);
        assertEquals(0, returnStuff.size());        
    }

    /**
     * testing the helper methods that get the patron values for keywording
     * @throws Exception
     */
    public void testGetLastPatronIDForKeywording() throws Exception
    {

        TestPatron[] patrons = TestPatron.createArray(4);
        
        try {
            setup.add(patrons);
            
            // The query returns the highest PatronID after the four test patrons are added.
            // getLastAddedPatronForKeywording must return that same value.
            Long lastPatronID = new Long(DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT MAX(PatronID) FROM Patron"));
            
            // The bean is built directly with new, not looked up, to call its keywording helper
            // methods.
            PatronKeywordBean bean = new PatronKeywordBean();
            
            Long largestPatronID = bean.getLastAddedPatronForKeywording();
            
            assertEquals("Did not get last title added.", lastPatronID, largestPatronID);
        }
        finally {
            setup.remove(patrons);
            
        }
        
    }

    /**
     * testing the helper methods that get the patron values for keywording
     * @throws Exception
     */
    public void testGetNextPatronListForKeywording() throws Exception
    {
        TestPatron[] patrons = TestPatron.createArray(6);
        TestPatron siteGuy = TestPatron.getSiteAdmin(setup.getSiteID());
        
        try {
        	// remove the site admin so it doesn't show up in the chunks
        	EJBHelper.delete(Patron.class,siteGuy.getPatronID());
            PatronKeywordTest.setup.trackAdds();
            setup.add(patrons);

            final Long lastPatronID = patrons[4].getPatronID();
            
            PatronKeywordBean bean = new PatronKeywordBean();
            
            // The start ID is exclusive, so it is set one below patrons[0] to include that patron.
            // The end ID, patrons[4], is inclusive, so patrons[5] never appears. With IDs 101 to
            // 106 and a chunk size of 2, the calls return 101 and 102, then 103 and 104, then only
            // 105, then nothing. The asserts rely on the patrons' IDs rising in array order with
            // no other patron between them.
            List patronList = bean.getNextChunkOfPatronListsForKeywording(new Long(patrons[0].getPatronID().longValue()-1), lastPatronID, 2);
            assertEquals(2, patronList.size());
            assertEquals(patrons[0].getPatronID(), patronList.get(0));
            assertEquals(patrons[1].getPatronID(), patronList.get(1));
            
            patronList = bean.getNextChunkOfPatronListsForKeywording(patrons[1].getPatronID(), lastPatronID, 2);
            assertEquals(2, patronList.size());
            assertEquals(patrons[2].getPatronID(), patronList.get(0));
            assertEquals(patrons[3].getPatronID(), patronList.get(1));
            
            patronList = bean.getNextChunkOfPatronListsForKeywording(patrons[3].getPatronID(), lastPatronID, 2);
            assertEquals(1, patronList.size());
            assertEquals(patrons[4].getPatronID(), patronList.get(0));
            
            patronList = bean.getNextChunkOfPatronListsForKeywording(patrons[4].getPatronID(), lastPatronID, 2);
            assertEquals(0, patronList.size());
        }
        finally {
        	setup.removeAdds();
            // now make sure we can look up the admin guy
        	EntityTestSetup.addSiteAdminAccount(setup.getSiteID(), "admin" + setup.getSiteID(),"password");
        }

    }

    /**
     * looking for patrons should only return patrons in the correct siteID
     * @throws Exception
     */
    public void testSearchDocumentsLimitsBySite() throws Exception
    {
        TestSite[] sites = TestSite.createArray(2);
        TestPatron[] patrons = TestPatron.createArray(2); 
        TestPatron[] adminPats = TestPatron.createArray(2); 
        PatronKeywordTest.setup.trackAdds();
        try
        {
            setup.add(sites);
            adminPats[0] = TestPatron.getSiteAdmin(sites[0]);
            adminPats[1] = TestPatron.getSiteAdmin(sites[1]);
            
            // Both patrons share one last name, so each search below matches two indexed
            // documents, and only the site ID brings the result down to one. Each search uses the
            // other patron's name to make that plain.
            patrons[0].setLastName(patrons[1].getLastName());
            
            setup.add(patrons[0], sites[0]);
            
            setup.add(patrons[1], sites[1]);

            // index the patrons individually
            pkRemote.index(patrons[0].getPatronID());
            pkRemote.index(patrons[1].getPatronID());

            
            Map<Long,Float> set = pkRemote.searchDocuments(sites[0].getSiteID(),
            		KeywordUtil.filterSearchString(patrons[1].getLastName(), false));
            assertEquals("number of rows",1,set.size());
            assertTrue("wrong patron found", set.containsKey(patrons[0].getPatronID()));

            set = pkRemote.searchDocuments(sites[1].getSiteID(),
            		KeywordUtil.filterSearchString(patrons[0].getLastName(), false));
            assertEquals("number of rows",1,set.size());
            assertTrue("wrong patron found", set.containsKey(patrons[1].getPatronID()));
            
        }
        finally
        {
            // The site admin patrons of the two new sites are fetched rather than passed to
            // setup.add, so they are removed here before the tracked adds.
            setup.remove(adminPats);
            PatronKeywordTest.setup.removeAdds();
        }
    }
    
    /**
     * hyphenated names should be found by each part and by the joined parts
     * @throws Exception
     */
    public void testSearchDocumentsFindHyphenated() throws Exception
    {
        TestSite site = new TestSite();
        TestPatron patron = TestPatron.getInstance();
        try
        {
        	setup.trackAdds();
            
            setup.add(site);
            // The hyphenated names must be found by each part and by the parts joined without the
            // hyphen. For the first name, its second part alone is searched.
            patron.setLastName("Walker-Lartigue");
            patron.setFirstName("Jim-Bob");
            setup.add(patron, site);

            // index the patron individually
            pkRemote.index(patron.getPatronID());

            
            Map<Long,Float> set = pkRemote.searchDocuments(site.getSiteID(),
            		KeywordUtil.filterSearchString("Walker", false));
            assertEquals("number of rows",1,set.size());
            assertTrue("wrong patron found", set.containsKey(patron.getPatronID()));
            
            set = pkRemote.searchDocuments(site.getSiteID(),
            		KeywordUtil.filterSearchString("Lartigue", false));
            assertEquals("number of rows",1,set.size());
            assertTrue("wrong patron found", set.containsKey(patron.getPatronID()));

            set = pkRemote.searchDocuments(site.getSiteID(),
            		KeywordUtil.filterSearchString("WalkerLartigue", false));
            assertEquals("number of rows",1,set.size());
            assertTrue("wrong patron found", set.containsKey(patron.getPatronID()));

            set = pkRemote.searchDocuments(site.getSiteID(),
            		KeywordUtil.filterSearchString("Bob", false));
            assertEquals("number of rows",1,set.size());
            assertTrue("wrong patron found", set.containsKey(patron.getPatronID()));
            
        }
        finally
        {
            setup.removeAdds();
        }
    }

	
	/**
	 * This method will execute all the methods in this test class on a server
	 * 
	 * @param args
	 */
	public static void main(String[] args)
	{
	    // The connection property is set before DestinyConfigurator.configure and the test runner
	    // start, so both see it.
	    System.setProperty("connection", UtilTestSetup.DESTINY_LOCAL_MACHINE);
		DestinyConfigurator.configure();
		String[] testCaseName = { PatronKeywordTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}
	
	public static Test suite()
	{		
		// get the type of test we should be running (IE UNIT, REGRESSION, ETC.)
		String testType = System.getProperty("test_type");
		
		TestSuite newSuite = new TestSuite();
		if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
		{
			// just run the test we want (if they did not specify what test to run - we will use the default)
		    newSuite = getSpecificTestMethods(PatronKeywordTest.class);
		}

		// setup the test cases
		setup = new EntityTestSetup(newSuite);
		
		return setup;
	}
}
