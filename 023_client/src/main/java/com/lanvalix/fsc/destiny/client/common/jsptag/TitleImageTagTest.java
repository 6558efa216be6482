/*
 * Tests TitleImageTag.getTitlePeekImageForCirculation, which builds the cover HTML shown in
 * circulation from a session store and a bib ID. Each test seeds data through the shared setup,
 * and most also add a site config, prime the passthrough key in both file caches and cache a cover
 * for the ISBN before making the call. The expected result is either "&nbsp;" (null ID, deleted
 * bib, or TitlePeek disabled for the site) or an img tag pointing at the passthrough cover or at
 * the bib's own image file. Every test calls removeAdds in finally, and the tests that create a
 * MockTitlepeekServer also stop it and remove the image cache there.
 */
package com.lanvalix.fsc.destiny.client.common.jsptag;

import com.lanvalix.fsc.destiny.client.common.TitlePeekManager;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.titlepeek.MockTitlepeekServer;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/*
 * TitleImageTag Tester.
 */
public final class TitleImageTagTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public TitleImageTagTest(String testName)
    {
    	super(testName);
    }

    @Override
    public void setUp() throws Exception
    {
    	super.setUp();
    }

    @Override
    public void tearDown() throws Exception
    {
    	super.tearDown();
    }
    /**
     * Built by suite() and shared by all tests. It is null unless the class runs through suite().
     */
    private static BaseTestSetup setup = null;
	public BaseTestSetup getSetup() { return setup; }   

    public void testGetTitlePeekImageForCirculation_nullBibID() throws Exception
    {
	    try
		{	    	
			SessionStoreProxy store = setup.getDestinyAdminSessionStore();
			TestBib b = TestBib.getInstance();
			// The bib is added but never passed to the method, so the result depends only on the
			// null ID.
			setup.add(b);
			String result = TitleImageTag.getTitlePeekImageForCirculation(store, null);
			assertEquals("no image found", "&nbsp;", result);
		}
		finally
		{
			setup.removeAdds();
		}    	
    }

    public void testGetTitlePeekImageForCirculation_titlePeekImage() throws Exception
    {
		// Created before the try block so the finally block can always stop it, even when an
		// earlier step throws.
		MockTitlepeekServer server = new MockTitlepeekServer();
		final String TEST_ISBN = "9781932183214";
	    try
		{	    	
			// Called before any add so that removeAdds in finally has the site and bib changes to
			// undo.
			setup.trackAdds();				
		    TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
		    // TitlePeek must be allowed for the site. The titlePeekTurnedOff test shows the result
		    // is "&nbsp;" when it is not.
		    cs.setAllowTitlePeek(true);
	    	cs.setCustomerNumber("1206579");
	    	setup.add(cs);
			SessionStoreProxy store = setup.getDestinyAdminSessionStore();
			TestBib bib = TestBib.getInstance();
			bib.setIsbn(TEST_ISBN);
			setup.add(bib,setup.getSiteID());

			// The passthrough key is read from the file cache through the test facade. If none
			// exists, "12345" is stored there so a known key is present.
			String passthroughKey = ((UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class)).getFileCacheElement("titlepeek.fsc.lanvalix.com/tp/query");
			if (passthroughKey == null)
			{
				passthroughKey = "12345";
				((UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class)).setFileCacheElement("titlepeek.fsc.lanvalix.com/tp/query", passthroughKey);
			}
			
			// The same key is also put into URLHelper's local file cache, so both caches hold the
			// same value before the tag builds its URL.
			URLHelper.getFileCache().put("titlepeek.fsc.lanvalix.com/tp/query", passthroughKey);

			TitlePeekManager.getTitlePeekManager().createCacheDirIfItDoesntExist(false);
	    	// The cache directory must exist first, which the line above makes sure of. This call
	    	// then places a cached cover for TEST_ISBN in it.
	    	TitlePeekManager.testCreateCachedISBN(TEST_ISBN, 1, false, 1000, 80, 70);
	    	
			String result = TitleImageTag.getTitlePeekImageForCirculation(store, bib.getBibID());
			// The key is read back after the call instead of reusing passthroughKey, so the
			// expected URL matches what the facade holds when the HTML is built.
			String cacheElem = ((UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class)).getFileCacheElement("titlepeek.fsc.lanvalix.com/tp/query");
			// For example, with key 12345 the src would be
			// /passthrough?image=12345/9781932183214_thumbnail.gif.
			String expected = "<img src=\"/passthrough?image="+cacheElem+"/"+TEST_ISBN+"_thumbnail.gif\" border=\"0\" alt=\"Cover image\" title=\"Cover image\">";
			assertEquals("wrong html", expected, result);
		}
		finally
		{
			setup.removeAdds();
			server.stopServer();
			BaseTestSetup.removeImageCache();
		}    	
    }

    public void testGetTitlePeekImageForCirculation_customImage() throws Exception
    {
		MockTitlepeekServer server = new MockTitlepeekServer();
		final String TEST_ISBN = "9781932183214";
	    try
		{	    	
			setup.trackAdds();				
		    TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
		    cs.setAllowTitlePeek(true);
	    	cs.setCustomerNumber("1206579");
	    	setup.add(cs);
			SessionStoreProxy store = setup.getDestinyAdminSessionStore();
			TestBib bib = TestBib.getInstance();
			bib.setIsbn(TEST_ISBN);
			// A custom image filename on the bib takes precedence over the cached cover. The
			// expected src is the image store path ending in test.gif, not the passthrough URL.
			bib.setImageFilename("test.gif");
			setup.add(bib,setup.getSiteID());

			String passthroughKey = ((UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class)).getFileCacheElement("titlepeek.fsc.lanvalix.com/tp/query");
			if (passthroughKey == null)
			{
				passthroughKey = "12345";
				((UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class)).setFileCacheElement("titlepeek.fsc.lanvalix.com/tp/query", passthroughKey);
			}
			
			URLHelper.getFileCache().put("titlepeek.fsc.lanvalix.com/tp/query", passthroughKey);

			TitlePeekManager.getTitlePeekManager().createCacheDirIfItDoesntExist(false);
	    	TitlePeekManager.testCreateCachedISBN(TEST_ISBN, 2, false, 1000, 80, 70);
	    	
			String result = TitleImageTag.getTitlePeekImageForCirculation(store, bib.getBibID());
			String expected = "<img src=\"/imagestore/library//test.gif\" border=\"0\" alt=\"Cover image\" title=\"Cover image\">";
			assertEquals("wrong html", expected, result);
		}
		finally
		{
			setup.removeAdds();
			server.stopServer();
			BaseTestSetup.removeImageCache();
		}    	
    }

    public void testGetTitlePeekImageForCirculation_tempTitle() throws Exception
    {
		MockTitlepeekServer server = new MockTitlepeekServer();
		final String TEST_ISBN = "9781932183214";
	    try
		{	    	
			setup.trackAdds();				
		    TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
		    cs.setAllowTitlePeek(true);
	    	cs.setCustomerNumber("1206579");
	    	setup.add(cs);
			SessionStoreProxy store = setup.getDestinyAdminSessionStore();
			TestBib bib = TestBib.getInstance();
			bib.setIsbn(TEST_ISBN);
			bib.setImageFilename("test.gif");
			setup.add(bib,setup.getSiteID());
			// The ID is captured before the bib is deleted. The lookup then gets an ID with no bib
			// behind it and must return "&nbsp;".
			Long bibID = bib.getBibID();
			BaseTestSetup.remove(bib);

			String passthroughKey = ((UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class)).getFileCacheElement("titlepeek.fsc.lanvalix.com/tp/query");
			if (passthroughKey == null)
			{
				passthroughKey = "12345";
				((UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class)).setFileCacheElement("titlepeek.fsc.lanvalix.com/tp/query", passthroughKey);
			}
			
			URLHelper.getFileCache().put("titlepeek.fsc.lanvalix.com/tp/query", passthroughKey);

			TitlePeekManager.getTitlePeekManager().createCacheDirIfItDoesntExist(false);
	    	TitlePeekManager.testCreateCachedISBN(TEST_ISBN, 2, false, 1000, 80, 70);
	    	
			// The custom image name and the cached cover are both still set up, so "&nbsp;" here
			// can come only from the bib being gone.
			String result = TitleImageTag.getTitlePeekImageForCirculation(store, bibID);
			assertEquals("no image should be found for temp or missing bib", "&nbsp;", result);
		}
		finally
		{
			setup.removeAdds();
			server.stopServer();
			BaseTestSetup.removeImageCache();
		}    	
    }

    /**
     * With TitlePeek disallowed for the site, the result is "&nbsp;". This holds even though the
     * bib names a custom image file and a cover is cached.
     */
    public void testGetTitlePeekImageForCirculation_titlePeekTurnedOff() throws Exception
    {
		MockTitlepeekServer server = new MockTitlepeekServer();
		final String TEST_ISBN = "9781932183214";
	    try
		{	    	
			setup.trackAdds();
			// titlepeek not allowed at site level
			TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
			cs.setAllowTitlePeek(false);
	    	cs.setCustomerNumber("1206579");
	    	setup.add(cs);
			SessionStoreProxy store = setup.getDestinyAdminSessionStore();
			TestBib bib = TestBib.getInstance();
			bib.setIsbn(TEST_ISBN);
			bib.setImageFilename("test.gif");
			setup.add(bib,setup.getSiteID());
			
			// pretend that the cover image is already cached
			TitlePeekManager.getTitlePeekManager().createCacheDirIfItDoesntExist(false);
	    	TitlePeekManager.testCreateCachedISBN(TEST_ISBN, 1, false, 1000, 80, 70);
	    	
			// No passthrough key is primed in this test, because the expected result never
			// contains a passthrough URL.
			String result = TitleImageTag.getTitlePeekImageForCirculation(store, bib.getBibID());
			String expected = "&nbsp;";
			assertEquals("wrong html", expected, result);
		}
		finally
		{
			setup.removeAdds();
			server.stopServer();
			BaseTestSetup.removeImageCache();
		}    	
    }

	public static void main(String [] args)
	{
		DestinyConfigurator.configure();
		String[] testCaseName = { TitleImageTagTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		
		TestSuite newSuite = new TestSuite();
		// A freshly built TestSuite has no test cases, so this branch always runs and the tests
		// come from getSpecificTestMethods.
		if(testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
			newSuite = DestinyTestCase.getSpecificTestMethods(TitleImageTagTest.class);
		}
		// Storing the wrapped suite in the static field is what gives the test methods their
		// setup, session store and site ID.
		setup = new BaseTestSetup(newSuite);
	
		return setup;
	}

}
