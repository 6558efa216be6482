/*
 * Exercises the SiteSpecificWebInfo entity, whose rows pair a site and a bib with an electronic
 * resource URI and its display text. Each test adds a TestBib and then creates rows, either
 * through setup.add with TestSiteSpecificWebInfo or directly with create. It reads them back with
 * findByPrimaryKey, findByBibID or findBySiteIDAndBibID and compares the fields. Tests bracket
 * their work with trackAdds and a finally removeAdds, and rely on suite() having set the static
 * setup, whose getSiteID() supplies the site the rows are checked against.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestSiteSpecificWebInfo;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.marc.BibType;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class SiteSpecificWebInfoTest extends DestinyTestCase
{
	/** Test type flag; used as part of the testing framework */
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	/** Test mode flag; used as part of the testing framework */
	public static final String TEST_MODE = "DISTRICT";
	
	/**
	 * Constructs a SiteSpecificWebInfoTest object
	 * 
	 * @param name
	 */
	public SiteSpecificWebInfoTest(String name)
	{
		super(name);
	}


	/** 
	 * 'setUP' for SiteSpecificWebInfoTest object.
	 *
	 */
	public void setUp() throws Exception
	{
		super.setUp();
	}

	/** 
	 * 'tearDown' for SiteSpecificWebInfoTest object.
	 * calls the 'tearDown()' of the super class. 
	 */
	public void tearDown() throws Exception
	{
		super.tearDown();
	}
	
	/**
	 * this is a test to verify that the orderings are correct
	 * 
	 * @throws Exception
	 */
	public void testFindBySiteAndBibOrdering() throws Exception {
		try
		{
			setup.trackAdds();
			
			// This test uses an EBOOK bib, while the other tests use the no-argument TestBib.
			TestBib bib = new TestBib(BibType.Type.EBOOK);
			setup.add(bib);
			
			String site1Display = "First web site";
			String site1Resource = "http://www.argyle.com";
			
			TestSiteSpecificWebInfo tsswi1 = TestSiteSpecificWebInfo.getInstance(bib, site1Resource, site1Display);
			setup.add(tsswi1);
			
			String site2Display = "Zebra web site";
			String site2Resource = "http://www.yahoo.com";
			TestSiteSpecificWebInfo tsswi2 = TestSiteSpecificWebInfo.getInstance(bib, site2Resource, site2Display);
			setup.add(tsswi2);
			
			String site3Display = "Third web site";
			String site3Resource = "http://www.monster.com";
			TestSiteSpecificWebInfo tsswi3 = TestSiteSpecificWebInfo.getInstance(bib, site3Resource, site3Display);
			setup.add(tsswi3);
			
			// The expected order is the order the rows were added: argyle, yahoo, monster.
			// Alphabetical order of either the URLs or the display texts would put monster second
			// instead.
			List<SiteSpecificWebInfo> l = SiteSpecificWebInfo.findBySiteIDAndBibID(setup.getSiteID(), bib.getBibID());
			
			assertNotNull(l);
			
			assertEquals(3, l.size());
			
			SiteSpecificWebInfo sswi;
			sswi = l.get(0);
			assertEquals(site1Resource, sswi.getElectronicResource());

			sswi = l.get(1);
			assertEquals(site2Resource, sswi.getElectronicResource());

			sswi = l.get(2);
			assertEquals(site3Resource, sswi.getElectronicResource());
			
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	public void testFindByPrimaryKey() throws Exception
	{
		try
		{
		setup.trackAdds();
		TestBib bib = new TestBib();
		setup.add(bib);
		String display = "A web site";
		String uri = "http://www.yahoo.com";
		TestSiteSpecificWebInfo tsswi = TestSiteSpecificWebInfo.getInstance(bib, uri, display);
		setup.add(tsswi);
		// The wrapper's web info ID is the key of the stored row. The found row must carry setup's
		// site ID, since setup.add was called without naming a site.
		SiteSpecificWebInfo info = SiteSpecificWebInfo.findByPrimaryKey(tsswi.getWebInfoID());
		assertEquals(setup.getSiteID(), info.getSiteID());
		assertEquals(bib.getBibID(), info.getBibID());
		assertEquals(uri, info.getElectronicResource());
		assertEquals(display, info.getElectronicResourceDisplayable());
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * tsswi is added with the one-argument add, and tsswi2 with libSite passed as well.
	 * findByBibID is expected to return both rows for the bib, two in all, with tsswi first and
	 * every field matching its wrapper.
	 */
	public void testFindByBibID() throws Exception {
		try
		{
		setup.trackAdds();		

		TestSiteLibrary libSite = new TestSiteLibrary();
		setup.add(libSite);
		
		TestBib bib = new TestBib();
		setup.add(bib);
		String display = "A web site";
		String uri = "http://www.yahoo.com";
		TestSiteSpecificWebInfo tsswi = TestSiteSpecificWebInfo.getInstance(bib, uri, display);
		setup.add(tsswi);
		
		TestSiteSpecificWebInfo tsswi2 = TestSiteSpecificWebInfo.getInstance(bib, uri, display);
		setup.add(tsswi2, libSite);
		
		Collection<SiteSpecificWebInfo> info = SiteSpecificWebInfo.findByBibID(bib.getBibID());
		
		assertNotNull(info);
		assertEquals(2, info.size());
		
		Iterator<SiteSpecificWebInfo> iter = info.iterator();
		SiteSpecificWebInfo sswi = iter.next();
		
		assertEquals(tsswi.getWebInfoID(), sswi.getWebInfoID());
		assertEquals(tsswi.getSiteID(), sswi.getSiteID());
		assertEquals(tsswi.getBibID(), sswi.getBibID());
		assertEquals(tsswi.getElectronicResource(), sswi.getElectronicResource());
		assertEquals(tsswi.getElectronicResourceDisplayable(), sswi.getElectronicResourceDisplayable());
		
		sswi = iter.next();
		assertEquals(tsswi2.getWebInfoID(), sswi.getWebInfoID());
		assertEquals(tsswi2.getSiteID(), sswi.getSiteID());
		assertEquals(tsswi2.getBibID(), sswi.getBibID());
		assertEquals(tsswi2.getElectronicResource(), sswi.getElectronicResource());
		assertEquals(tsswi2.getElectronicResourceDisplayable(), sswi.getElectronicResourceDisplayable());		
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * this tests SiteSpecificWebInfo.findBySiteIDAndBibID(). One bib,
	 * one site, two records in the table
	 * 
	 * @throws Exception
	 */
	public void testFindBySiteIDAndBibID() throws Exception
	{
		try
		{
		setup.trackAdds();
		
		TestBib bib = new TestBib();
		setup.add(bib);
		String display = "A web site";
		String uri = "http://www.yahoo.com";
		TestSiteSpecificWebInfo tsswi = TestSiteSpecificWebInfo.getInstance(bib, uri, display);
		setup.add(tsswi);
		
		// tsswi2 has the same bib, URI and display text as tsswi, so the two rows differ only by
		// web info ID. Both must be returned, in the order they were added.
		TestSiteSpecificWebInfo tsswi2 = TestSiteSpecificWebInfo.getInstance(bib, uri, display);
		setup.add(tsswi2);
		
		List<SiteSpecificWebInfo> info = SiteSpecificWebInfo.findBySiteIDAndBibID(setup.getSiteID(), bib.getBibID());
		
		assertNotNull(info);
		assertEquals(2, info.size());
		
		SiteSpecificWebInfo sswi = info.get(0);
		
		assertEquals(tsswi.getWebInfoID(), sswi.getWebInfoID());
		assertEquals(tsswi.getSiteID(), sswi.getSiteID());
		assertEquals(tsswi.getBibID(), sswi.getBibID());
		assertEquals(tsswi.getElectronicResource(), sswi.getElectronicResource());
		assertEquals(tsswi.getElectronicResourceDisplayable(), sswi.getElectronicResourceDisplayable());
		
		sswi = info.get(1);
		assertEquals(tsswi2.getWebInfoID(), sswi.getWebInfoID());
		assertEquals(tsswi2.getSiteID(), sswi.getSiteID());
		assertEquals(tsswi2.getBibID(), sswi.getBibID());
		assertEquals(tsswi2.getElectronicResource(), sswi.getElectronicResource());
		assertEquals(tsswi2.getElectronicResourceDisplayable(), sswi.getElectronicResourceDisplayable());		
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * test SiteSpecificWebInfo.create( siteID, bibID, electronicResource, electronicResourceDisplayable )
	 * verify you can find the resulting record
	 * 
	 * @throws Exception
	 */
	public void testCreateWithParams() throws Exception {
		try
		{
		setup.trackAdds();
		
		TestBib bib = new TestBib();
		setup.add(bib);
		String display = "A web site";
		String uri = "http://www.yahoo.com";
		// The row is made by create instead of setup.add, and the returned entity's web info ID is
		// used to read it back.
		SiteSpecificWebInfo sswi = SiteSpecificWebInfo.create(setup.getSiteID(), bib.getBibID(), uri, display);
		
		SiteSpecificWebInfo info = SiteSpecificWebInfo.findByPrimaryKey(sswi.getWebInfoID());
		assertEquals(setup.getSiteID(), info.getSiteID());
		assertEquals(bib.getBibID(), info.getBibID());
		assertEquals(uri, info.getElectronicResource());
		assertEquals(display, info.getElectronicResourceDisplayable());		
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * Same check as testCreateWithParams, but the values go in through a SiteSpecificWebInfoVO. No
	 * web info ID is set on the VO, so the ID used for the lookup comes from the created entity.
	 */
	public void testCreateWithVO() throws Exception
	{
		try
		{
		setup.trackAdds();
		
		TestBib bib = new TestBib();
		setup.add(bib);
		
		SiteSpecificWebInfoVO vo = SiteSpecificWebInfoVO.getInstance();
		vo.setBibID(bib.getBibID());
		vo.setSiteID(setup.getSiteID());
		
		String display = "A web site";
		String uri = "http://www.yahoo.com";
		vo.setElectronicResource(uri);
		vo.setElectronicResourceDisplayable(display);
		
		SiteSpecificWebInfo sswi = SiteSpecificWebInfo.create(vo);
		
		SiteSpecificWebInfo info = SiteSpecificWebInfo.findByPrimaryKey(sswi.getWebInfoID());
		assertEquals(setup.getSiteID(), info.getSiteID());
		assertEquals(bib.getBibID(), info.getBibID());
		assertEquals(uri, info.getElectronicResource());
		assertEquals(display, info.getElectronicResourceDisplayable());		
		}
		finally
		{
			setup.removeAdds();
		}
	}
	/*
	 * static main
	 */
	public static void main(String[] args) throws Exception
	{
		// Passes this class's name to DestinyTestRunner so the class can be run on its own.
		String[] testCaseName = {SiteSpecificWebInfoTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}
	/**
	 * Null until suite() assigns it; every test calls setup.trackAdds first, so the tests must run
	 * through suite().
	 */
	private static EntityTestSetup setup = null;
	/** 
	 * Construct the 'TestSuite' for 'SiteSpecificWebInfoTest' Test case( 
	 * calls the static method 'getSpecificTestMethods() of DestinyTestCase class 
	 * that passing 'SiteSpecificWebInfoTest' class as parameter.
	 *  
	 * @return Test
	 */
	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// With this one test added, the count is 1. getSpecificTestMethods therefore replaces the
		// suite only when the test_type property is set; otherwise only
		// testFindBySiteAndBibOrdering runs.
		newSuite.addTest(new SiteSpecificWebInfoTest("testFindBySiteAndBibOrdering"));
		if( (testType != null) || newSuite.countTestCases() < 1 ) 
		{
			newSuite = getSpecificTestMethods(SiteSpecificWebInfoTest.class);
		}
		// The static field is assigned here, before any test method runs, which is what the
		// setup.trackAdds calls in each test rely on.
		setup = new EntityTestSetup(newSuite);
		return setup;
	}



}
