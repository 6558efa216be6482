/*
 * Tests a helper that caches Universal Discovery versions in per-district maps: browse versions
 * keyed by site ID and MARC site info versions keyed by document ID. Most tests first empty the
 * map they use, either with a destroy method or by storing a fresh map in the district context, so
 * entries left by earlier tests cannot change the result. They then set one or more versions, call
 * a clear method, and read the versions back. suite() creates the shared EntityTestSetup that
 * supplies the site ID, and tests that add bibs wrap their work in trackAdds/removeAdds so those
 * records are removed even when an assertion fails.
 */
package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibType;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

public class UniversalDiscoveryMcFeelyVersionHelperTest extends DestinyTestCase {
	
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	/**
	 * Assigned only in suite(); every test reads its site ID from it, so the class must run
	 * through suite() or the tests fail with a NullPointerException.
	 */
	private static EntityTestSetup setup = null; 
	
	public UniversalDiscoveryMcFeelyVersionHelperTest(String Name_) {
		super(Name_);
	}
	@Override
	public void setUp() throws Exception {
		super.setUp();
	}

	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	}	
	
	public void testGetBrowserVersion() throws Exception
	{
		try
		{
			setup.trackAdds();
		
			
			// With the map emptied and nothing set, the lookup below has nothing to find.
			UniversalDiscoveryMcFeelyVersionHelper.destroyBrowseVersionMap();
			
			Long version = UniversalDiscoveryMcFeelyVersionHelper.getBrowseVersion(setup.getSiteID()); 

			assertNull("Should have no browser version", version);
		}
			finally 
		{
			setup.removeAdds();
		}
	}
	
	public void testClearUDBrowseVersion() throws Exception
	{
		try
		{
			setup.trackAdds();
		
			// Add a new bibliography with a copy
			TestBibAndCopy ebook = TestBibAndCopy.getInstance(BibType.Type.EBOOK);
			// An e-book bib is added so that clearUDBrowseVersion receives a bib that is digital
			// material.
			setup.add(ebook);


			UniversalDiscoveryMcFeelyVersionHelper.destroyBrowseVersionMap();
			
			// The site is seeded with 1000, so a null result later shows that the clear call
			// removed the entry.
			UniversalDiscoveryMcFeelyVersionHelper.setBrowseVersion(setup.getSiteID(), new Long(1000)); 

			// fetch the bib
			BibMaster bm =BibMaster.findByPrimaryKey(ebook.getBibID());
			
			// Now clear the version
			UniversalDiscoveryMcFeelyVersionHelper.clearUDBrowseVersion(bm);			
			
			
			Long version = UniversalDiscoveryMcFeelyVersionHelper.getBrowseVersion(setup.getSiteID());			

			// Clearing an e-book bib drops the cached browse version of its site.
			assertNull("version should be removed from map because row is dirty", version);
		}
		finally 
		{
			setup.removeAdds();
		}
	}
	
	
	public void testClearUDBrowseVersionForSite() throws Exception
	{
		Long FAKE_SITEID = new Long(9999);
		Long FAKE_SITE_VERSION = new Long(2000);
		
		UniversalDiscoveryMcFeelyVersionHelper.destroyBrowseVersionMap();
		
		UniversalDiscoveryMcFeelyVersionHelper.setBrowseVersion(setup.getSiteID(), new Long(1000));
		// A second, fake site with version 2000 shows that the clear affects only the site it is
		// given.
		UniversalDiscoveryMcFeelyVersionHelper.setBrowseVersion(FAKE_SITEID, FAKE_SITE_VERSION);
		
		UniversalDiscoveryMcFeelyVersionHelper.clearUDBrowseVersionForSite(setup.getSiteID());	
		
		Long version = UniversalDiscoveryMcFeelyVersionHelper.getBrowseVersion(setup.getSiteID());			

		assertNull("version should be removed from map because row is dirty", version);
		
		version = UniversalDiscoveryMcFeelyVersionHelper.getBrowseVersion(FAKE_SITEID);			

		// The fake site's entry is untouched and still reads 2000.
		assertEquals("Existing version", FAKE_SITE_VERSION, version);

	}

	public void testClearUDBrowseVersionWithBook() throws Exception
	{
		Long browseVersion = new Long(1000);
		
		try
		{
			setup.trackAdds();
		
			// Add a new bibliography with a copy
			TestBibAndCopy book = TestBibAndCopy.getInstance(BibType.Type.BOOK);
			setup.add(book);


			UniversalDiscoveryMcFeelyVersionHelper.destroyBrowseVersionMap();
			
			// Same steps as the e-book test, but with a book, to show the opposite outcome.
			UniversalDiscoveryMcFeelyVersionHelper.setBrowseVersion(setup.getSiteID(), browseVersion); 

			// fetch the bib
			BibMaster bm =BibMaster.findByPrimaryKey(book.getBibID());
			
			// Now clear the version
			UniversalDiscoveryMcFeelyVersionHelper.clearUDBrowseVersion(bm);			
			
			
			Long version = UniversalDiscoveryMcFeelyVersionHelper.getBrowseVersion(setup.getSiteID());			

			// A book is not digital material, so the cached 1000 must survive the clear.
			assertEquals("version should not be removed from map because change is to a non digital material", browseVersion, version);
		}
		finally 
		{
			setup.removeAdds();
		}
	}
		
	
	public void testClearAllUDBrowseVersion() throws Exception
	{
		try
		{
			setup.trackAdds();
		
			// Add a new bibliography with a copy
			TestBibAndCopy ebook = TestBibAndCopy.getInstance(BibType.Type.EBOOK);
			setup.add(ebook);


			UniversalDiscoveryMcFeelyVersionHelper.destroyBrowseVersionMap();
			
			// The exact value does not matter; the test only checks that it is gone after
			// clearAllUDBrowseVersions.
			UniversalDiscoveryMcFeelyVersionHelper.setBrowseVersion(setup.getSiteID(), new Long(System.currentTimeMillis())); 

			// fetch the bib
			BibMaster bm =BibMaster.findByPrimaryKey(ebook.getBibID());
			
			// Now clear all versions
			UniversalDiscoveryMcFeelyVersionHelper.clearAllUDBrowseVersions(bm);			
			
			
			Long version = UniversalDiscoveryMcFeelyVersionHelper.getBrowseVersion(setup.getSiteID());			

			assertNull("version should be removed from map because row is dirty", version);
		}
		finally 
		{
			setup.removeAdds();
		}
	}
	
	
	
	public void testClearMarcInfoVersion() throws Exception
	{
		// A random 40-character key stands for a second document whose version must survive
		// clearing the bib's version.
		String FAKE_DOCUMENTID = RandomHelper.getASCII7String(40);
		Long FAKE_SITE_VERSION = new Long(2000);
		
		try
		{
			setup.trackAdds();
		
			// Add a new bibliography
			TestBib bib = TestBib.getInstance();
			setup.add(bib);
			// The bib's SHA-1 hash serves as its document ID in the MARC site info map.
			String documentID = bib.getSha1();

				
			UniversalDiscoveryMcFeelyVersionHelper.destroyMarcSiteInfoVersionMap();
		
			UniversalDiscoveryMcFeelyVersionHelper.setMarcSiteInfoVersion(documentID, new Long(1000));
			UniversalDiscoveryMcFeelyVersionHelper.setMarcSiteInfoVersion(FAKE_DOCUMENTID, FAKE_SITE_VERSION);

			// Now clear the version
			UniversalDiscoveryMcFeelyVersionHelper.clearMarcSiteInfoVersion(documentID);			

			Long version =  UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(documentID);
			

			assertNull("version should be removed from map because row is dirty", version);
			
			version = UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(FAKE_DOCUMENTID);			

			// Only the cleared document ID loses its entry; the other keeps 2000.
			assertEquals("Existing version", FAKE_SITE_VERSION, version);
		}
		finally 
		{
			setup.removeAdds();
		}
	}
	
	
	public void testSetBrowserVersion() throws Exception
	{
		try
		{
			setup.trackAdds();
		
			
			UserContext userContext = UserContext.getMyThreadUserContext();
			DistrictContext dc = userContext.getDistrictContext();
			
			Map<Long, Long> versionMap= new HashMap<Long, Long>();
			
			// Stores an empty map under this name in the thread's district context before the
			// set/get round trip, instead of calling destroyBrowseVersionMap.
			dc.putObject("UNIVERSAL_DISCOVERY_BROWSE_VERSION_MAP", versionMap);
			
			Long time = new Long(System.currentTimeMillis());
	
			UniversalDiscoveryMcFeelyVersionHelper.setBrowseVersion(setup.getSiteID(),time); 
			
			Long version = UniversalDiscoveryMcFeelyVersionHelper.getBrowseVersion(setup.getSiteID()); 

			assertEquals("version should be set", time, version);
		}
		finally 
		{
			setup.removeAdds();
		}
	}
	
	public void testSetMarcSiteInfoVersion() throws Exception
	{
		try
		{
			setup.trackAdds();

			UserContext userContext = UserContext.getMyThreadUserContext();
			DistrictContext dc = userContext.getDistrictContext();
			
			Map<String, Long> versionMap= new HashMap<String, Long>();
			
			// Same approach as the browse test, using a String-keyed map for the MARC site info
			// versions.
			dc.putObject("UNIVERSAL_DISCOVERY_MARC_SITE_INFO_VERSION_MAP", versionMap);			

			Long time = new Long(System.currentTimeMillis());
			String docID = "daslf";
			UniversalDiscoveryMcFeelyVersionHelper.setMarcSiteInfoVersion(docID, time);
			
			Long version = UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(docID); 

			assertEquals("version should be set", time, version);
		}
		finally 
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * Configures logging before handing this class to DestinyTestRunner, so the tests can run
	 * outside a build.
	 */
	public static void main(String[] args) {
			DestinyConfigurator.configure();
			String testCaseName[] = { UniversalDiscoveryMcFeelyVersionHelperTest.class.getName() }; 
			DestinyTestRunner.main(testCaseName); 
	    
	  }
	
	    
	    public static Test suite() 
	    {
	    	String testType = System.getProperty("test_type");
			TestSuite newSuite = new TestSuite(); 
			  // A new TestSuite holds 0 tests, so this condition is always true and
			  // getSpecificTestMethods always builds the suite, whether or not test_type is set.
			  if(testType != null || newSuite == null || newSuite.countTestCases() < 1) {
				   newSuite = getSpecificTestMethods(UniversalDiscoveryMcFeelyVersionHelperTest.class);
			   }
			  // Wrapping the suite in EntityTestSetup and keeping it in the static field lets
			  // every test share the same site and connection.
			  setup = new EntityTestSetup(newSuite);
		    
			  return setup;
		    
	       
	    }   
}
