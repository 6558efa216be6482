/*
 * Exercises the catalog search narrowing API end to end, through CatalogViewServiceTestHelper
 * calls on a RestSession, against bib data built inside each test. It checks the limiters a search
 * offers, the values a limiter lists and the titles left after a value is applied. Most tests run
 * in the same order: create bibs that share a search term, search, confirm the limiter type is
 * listed with extractLimiter, populate it with getLimiter, then apply a value.
 * testApplyLimiter_ErrorConditions shows that an apply made before getLimiter fails with
 * LimiterNotReady. Several tests chain a second getLimiter and apply to walk a two-level limiter,
 * and the history tests check the breadcrumb list through limiterHistory_testImpl and
 * LimiterApplier. All tests share the static BaseTestSetup built by suite(), and most bracket
 * their data with trackAdds and removeAdds.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.rest.data.CatalogSearchLimiter;
import com.lanvalix.fsc.destiny.client.rest.data.CatalogSearchResults;
import com.lanvalix.fsc.destiny.client.rest.data.LimiterHistoryElement;
import com.lanvalix.fsc.destiny.client.rest.data.LimiterValue;
import com.lanvalix.fsc.destiny.client.rest.data.SearchLimiter;
import com.lanvalix.fsc.destiny.client.rest.data.TitleRecord;
import com.lanvalix.fsc.destiny.entity.churchill.UpdateVopacSubjectsJoblet;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestDigitalContentProvider;
import com.lanvalix.fsc.destiny.entity.data.TestPermissionOnRole;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterSubjectBaseTest;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestAwards;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubType;
import com.lanvalix.fsc.destiny.util.marc.BibType;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.titlepeek.MockTitlepeekServer;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests for the Catalog View REST service
 * The Default TestMode for this test: DISTRICT
 */
public class CatalogViewServiceNarrowingTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";	
	
	/**
	 * Shared by every test and assigned only in suite(). The tests therefore depend on being run
	 * through that suite: setUp, tearDown and every test method call it, and a run that skips
	 * suite() would find it null.
	 */
	private static BaseTestSetup setup = null;
	MockTitlepeekServer tpServer = null;
	
	// district and site configuration
	private TestConfigDistrict cd;
	/**
	 * Reloaded in each setUp from the current district and site, given the same customer number,
	 * saved through setup, and removed again in tearDown. Some tests declare a local cd or cs of
	 * their own, which hides these fields, so changes made there never touch these instances.
	 */
	private TestConfigSite cs;
	
	// guest role permission
	private TestPermissionOnRole guestDigitalResourceSearch;
	
	/**
	 * The term limiterHistory_testImpl searches on whenever it opens a new session. Any test that
	 * calls that helper without passing a session must therefore build its bibs with this term,
	 * and several error-case tests reuse it for their own searches.
	 */
	private static final String LIMITER_HISTORY_SEARCH_TERM = "limiterHistory";
	
	/**
	 * Default constructor
	 * @param testName the name of the test
	 */
	public CatalogViewServiceNarrowingTest(String testName) {
		super(testName);
	}
	
	/**
	 * Setup for tests in this class
	 */
	@Override
	public void setUp() throws Exception {
		super.setUp();
		// Grants the guest role the CAT_DIGITAL_RESOURCES_SEARCH permission for the length of one
		// test. It is added through setup here and removed by BaseTestSetup.remove in tearDown, so
		// it does not carry over from one test to the next.
		guestDigitalResourceSearch = new TestPermissionOnRole(setup.getGuestRoleID(), Permission.CAT_DIGITAL_RESOURCES_SEARCH);
		setup.add(guestDigitalResourceSearch);
		// The district and site records get the same customer number before being saved. Both
		// objects stay in fields because tearDown has to hand the same instances to
		// BaseTestSetup.remove.
		cd = TestConfigDistrict.getCurrentDistrict();
        cd.setCustomerNumber("9999999");
        setup.add(cd);
        cs = TestConfigSite.getCurrentSite(setup.getSiteID());
        cs.setCustomerNumber("9999999");
        setup.add(cs);
        // Clear the search history and search term data between tests
        DbUtil.executeUpdate( setup.getConnection(), "DELETE FROM SearchStatistics_SearchLimiter"  );
        DbUtil.executeUpdate( setup.getConnection(), "DELETE FROM SearchStatistics_SearchOccurance"  );
        DbUtil.executeUpdate( setup.getConnection(), "DELETE FROM SearchStatistics_SearchTerm"  );
	}
	
	/**
	 * Cleans up after all the tests in this class.  Removes generated data.
	 */
	@Override
	public void tearDown() throws Exception {
		// The base class tears down first, and then the three records added in setUp are removed.
		// Data a test creates itself is not handled here; its own trackAdds and removeAdds pair
		// deletes it.
		super.tearDown();
		BaseTestSetup.remove(guestDigitalResourceSearch);
		BaseTestSetup.remove(cd);
		BaseTestSetup.remove(cs);
	}
	
	/**
	 * Three bibs share the term "Author", and two of them end up with the same author. Limiter
	 * type 7, the type that applyAuthorLimiter names in its error message elsewhere in this class,
	 * should therefore list two values: the shared author with count 2 and the other author with
	 * count 1.
	 */
	public void testGetLimiter_Author() throws Exception {
		try {
		    // trackAdds starts recording what setup.add stores during the test. removeAdds in the
		    // finally block deletes it again even when an assertion fails. Nearly every test below
		    // uses the same pairing.
		    setup.trackAdds();
		    
		    // Create some specific test data
		    String commonTerm = "Author";
		    TestBib[] bibs = TestBib.createArray(3, commonTerm);
		    // The "A" and "B" prefixes make the two authors differ and fix their order, which
		    // matters because the test reads the values in sequence. bibs[2] then copies the "A"
		    // author, so it counts toward the first value.
		    bibs[0].setAuthor("A" + bibs[0].getAuthor());
		    bibs[1].setAuthor("B" + bibs[1].getAuthor());
		    bibs[2].setAuthor(bibs[0].getAuthor());
		    setup.add( bibs );
		    
		    RestSession session = new RestSession(setup.getSiteID());
		    // The search and every later getLimiter and apply call share one RestSession. The
		    // narrowing calls act on the search state held for that session, and
		    // testApplyLimiter_BeforeSearch_Error shows a session with no search refusing an
		    // apply.
		    CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), commonTerm);
		    assertEquals("Wrong number of results", 3, result.getTitleCount());
		    // The search result only reports which limiter types are available. The values of a
		    // limiter are fetched separately with getLimiter, so the test first makes sure type 7
		    // is offered.
		    assertNotNull("Should have an author limiter", extractLimiter(result.getLimiters(), 7));
		    
		    // Get the limiter
		    CatalogSearchLimiter limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 7);
		    assertNotNull("Should have a limiter result object", limiter);
		    Collection<LimiterValue> limiterValues = limiter.getLimiterValues();
		    // Worked counts: the authors are A-author, B-author and A-author again. That gives two
		    // distinct values, with counts 2 and 1 in that order.
		    assertEquals("Wrong number of limiter values", 2, limiterValues.size());
		    
		    Iterator<LimiterValue> iter = limiterValues.iterator();
		    LimiterValue val = iter.next();
		    // The key is the sortable form of the author, while the display is the author as
		    // stored. Code that applies an author value sends the key; testLimiterHistory_Author
		    // passes getAuthorSortable for the same reason.
		    assertEquals("wrong key", bibs[0].getAuthorSortable(), val.getKey());
		    assertEquals("wrong display", bibs[0].getAuthor(), val.getDisplay());
		    assertEquals("wrong count", 2, val.getCount());
		    
		    val = iter.next();
		    assertEquals("wrong key", bibs[1].getAuthorSortable(), val.getKey());
		    assertEquals("wrong display", bibs[1].getAuthor(), val.getDisplay());
		    assertEquals("wrong count", 1, val.getCount());
        } finally {
            setup.removeAdds();
        }
	}
	
	/**
	 * Two bibs with different authors. Applying the first author value leaves one title, and a
	 * result with a single title lists no limiters at all.
	 */
	public void testApplyLimiter_Author() throws Exception {
        try {
            setup.trackAdds();
            
            // Create some specific test data
            String commonTerm = "Author";
            TestBib[] bibs = TestBib.createArray(2, commonTerm);
            bibs[0].setAuthor("A" + bibs[0].getAuthor());
            bibs[1].setAuthor("B" + bibs[1].getAuthor());
            setup.add( bibs );
            
            RestSession session = new RestSession(setup.getSiteID());
            CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), commonTerm);
            assertEquals("Wrong number of results", 2, result.getTitleCount());
            assertNotNull("Should have an author limiter", extractLimiter(result.getLimiters(), 7));
            
            // Get the limiter
            CatalogSearchLimiter limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 7);
            // The first value is the "A" author, because values come back in the order the get
            // test checks. Applying it must therefore return bibs[0].
            LimiterValue lv = limiter.getLimiterValues().iterator().next();
            result = CatalogViewServiceTestHelper.applyAuthorLimiter(session, UserContext.getMyContextName(), lv);
            assertEquals("Wrong number of results", 1, result.getTitleCount());
            TitleRecord rec = result.getTitles().iterator().next();
            assertEquals("Wrong title returned after narrowing", bibs[0].getTitle(), rec.getTitle());
            assertNotNull("Should have returned limiter wrapper object", result.getLimiters());
            // A result with a single title carries an empty limiter collection, not null, which
            // the assertion just above checks first.
            assertEquals("Should not have any limiters for a single bib", 0, result.getLimiters().size());
        } finally {
            setup.removeAdds();
        }
	}
	
	/**
	 * The languages ENG, ENG and AZE give two values under type 9. The expected order is AZE
	 * before ENG even though ENG has the larger count, so the values are not ordered by count.
	 */
	public void testGetLimiter_Language() throws Exception {
	    try {
	        setup.trackAdds();
	        
	        // Create some specific test data
	        String commonTerm = "Language";
	        TestBib[] bibs = TestBib.createArray(3,1, commonTerm);
	        bibs[0].addLanguagePrimary("ENG");
	        bibs[1].addLanguagePrimary("ENG");
	        bibs[2].addLanguagePrimary("AZE");
	        setup.add( bibs );
	        
	        RestSession session = new RestSession(setup.getSiteID());
	        CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), commonTerm);
	        assertEquals("Wrong number of results", 3, result.getTitleCount());
	        assertNotNull("Should have an language limiter", extractLimiter(result.getLimiters(), 9));
	        
	        // Get the limiter
	        CatalogSearchLimiter limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 9);
	        assertNotNull("Should have a limiter result object", limiter);
	        Collection<LimiterValue> limiterValues = limiter.getLimiterValues();
	        assertEquals("Wrong number of limiter values", 2, limiterValues.size());
	        
	        Iterator<LimiterValue> iter = limiterValues.iterator();
	        LimiterValue val = iter.next();
	        assertEquals("wrong key", "AZE", val.getKey());
	        // The display is the full language name supplied by the service, while the key keeps
	        // the three-letter code passed to addLanguagePrimary. An apply call takes the key, as
	        // testLimiterHistory_Language does with "ENG".
	        assertEquals("wrong display", "Azerbaijani", val.getDisplay());
	        assertEquals("wrong count", 1, val.getCount());
	        
	        val = iter.next();
	        assertEquals("wrong key", "ENG", val.getKey());
	        assertEquals("wrong display", "English", val.getDisplay());
	        assertEquals("wrong count", 2, val.getCount());
	    } finally {
	        setup.removeAdds();
	    }
	}
	
	/**
	 * Two English bibs and one Spanish bib. Applying ENG keeps bibs[0] and bibs[1], and since
	 * every remaining title has the same language, the language limiter is no longer listed.
	 */
	public void testApplyLimiter_Language() throws Exception {
	    try {
	    	setup.trackAdds();
	        
	        // Create some specific test data
	        String commonTerm = "Language";
	        TestBib[] bibs = TestBib.createArray(3, 1, commonTerm);
	        bibs[0].addLanguagePrimary("ENG");
	        bibs[1].addLanguagePrimary("ENG");
	        bibs[2].addLanguagePrimary("SPA");
	        setup.add( bibs );
	        
	        RestSession session = new RestSession(setup.getSiteID());
	        CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), commonTerm);
	        assertEquals("Wrong number of results", 3, result.getTitleCount());
	        assertNotNull("Should have a language limiter", extractLimiter(result.getLimiters(), 9));
	        
	        // Get the limiter
	        CatalogSearchLimiter limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 9);
	        LimiterValue lv = limiter.getLimiterValues().iterator().next();
	        // Checks that the first value is ENG before applying it, because ENG sorts ahead of
	        // SPA. If the order changed, the narrowing counts below would be checked against the
	        // wrong value.
	        assertEquals("Wrong limiter", "ENG", lv.getKey());
	        result = CatalogViewServiceTestHelper.applyLanguageLimiter(session, UserContext.getMyContextName(), lv);
	        assertEquals("Wrong number of results", 2, result.getTitleCount());
	        
	        Iterator<TitleRecord> iter = result.getTitles().iterator();
	        TitleRecord rec = iter.next();
	        assertEquals("Wrong title returned after narrowing", bibs[0].getTitle(), rec.getTitle());
	        rec = iter.next();
	        assertEquals("Wrong title returned after narrowing", bibs[1].getTitle(), rec.getTitle());
	        
	        assertNotNull("Should have returned limiter wrapper object", result.getLimiters());
	        // Unlike the single-title case, the result still carries a limiter collection. Type 9
	        // is missing from it because only one language remains.
	        assertNull("Should not have a language limiter", extractLimiter(result.getLimiters(), 9));
	    } finally {
	        setup.removeAdds();
	    }
	}
	
	/**
	 * The extents "200 p.", "300 p.", "400 p." and "400 p." give the page limiter, type 17. It
	 * lists three values keyed by the number alone: 200 and 300 with count 1 each, and 400 with
	 * count 2.
	 */
	public void testGetLimiter_ExtentPages() throws Exception {
	    try {
	        setup.trackAdds();
	        
	        // Create some specific test data
	        String commonTerm = "ExtentPages";
	        TestBib[] bibs = TestBib.createArray(4, 1, commonTerm);
	        bibs[0].extent = "200 p.";
	        bibs[1].extent = "300 p.";
	        bibs[2].extent = "400 p.";
	        bibs[3].extent = "400 p.";
	        setup.add( bibs );
	        
	        RestSession session = new RestSession(setup.getSiteID());
	        CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), commonTerm);
	        assertEquals("Wrong number of results", 4, result.getTitleCount());
	        assertNotNull("Should have an language limiter", extractLimiter(result.getLimiters(), 17));
	        
	        // Get the limiter
	        CatalogSearchLimiter limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 17);
	        assertNotNull("Should have a limiter result object", limiter);
	        Collection<LimiterValue> limiterValues = limiter.getLimiterValues();
	        assertEquals("Wrong number of limiter values", 3, limiterValues.size());
	        
	        Iterator<LimiterValue> iter = limiterValues.iterator();
	        LimiterValue val = iter.next();
	        // The unit text is dropped from both key and display, so an extent of "200 p." yields
	        // "200" for each.
	        assertEquals("wrong key", "200", val.getKey());
	        assertEquals("wrong display", "200", val.getDisplay());
	        assertEquals("wrong count", 1, val.getCount());
	        
	        val = iter.next();
	        assertEquals("wrong key", "300", val.getKey());
	        assertEquals("wrong display", "300", val.getDisplay());
	        assertEquals("wrong count", 1, val.getCount());
	        
	        val = iter.next();
	        assertEquals("wrong key", "400", val.getKey());
	        assertEquals("wrong display", "400", val.getDisplay());
	        assertEquals("wrong count", 2, val.getCount());
	    } finally {
	        setup.removeAdds();
	    }
	}
	
	/**
	 * Narrows a range limiter twice over bibs with 200, 300 and 400 pages. Unlike the list
	 * limiters above, the page limiter stays on offer after one narrowing and can be applied again
	 * with a tighter range.
	 */
	public void testApplyLimiter_ExtentPages() throws Exception {
	    try {
	        setup.trackAdds();
	        
	        // Create some specific test data
	        String commonTerm = "Language";
	        TestBib[] bibs = TestBib.createArray(3, 1, commonTerm);
	        bibs[0].extent = "200 p.";
	        bibs[1].extent = "300 p.";
	        bibs[2].extent = "400 p.";
	        setup.add( bibs );
	        
	        RestSession session = new RestSession(setup.getSiteID());
	        CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), commonTerm);
	        assertEquals("Wrong number of results", 3, result.getTitleCount());
	        assertNotNull("Should have a pages limiter", extractLimiter(result.getLimiters(), 17));
	        
	        // Get the limiter
	        CatalogSearchLimiter limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 17);
	        
	        // Worked range: a minimum of 250 and a maximum of 400 drop the 200-page bib and keep
	        // the 300- and 400-page bibs. The 400-page bib stays, so the maximum is inclusive, and
	        // the result holds bibs[1] and then bibs[2].
	        final String min = "250";
	        final String max = "400";
	        // The getLimiter call above is kept even though its result is never read.
	        // testApplyLimiter_ErrorConditions shows an apply with no prior getLimiter failing
	        // with LimiterNotReady.
	        result = CatalogViewServiceTestHelper.applyExtentPagesLimiter(session, UserContext.getMyContextName(), min, max);
	        assertEquals("Wrong number of results", 2, result.getTitleCount());
	        
	        Iterator<TitleRecord> iter = result.getTitles().iterator();
	        TitleRecord rec = iter.next();
	        assertEquals("Wrong title returned after narrowing", bibs[1].getTitle(), rec.getTitle());
	        rec = iter.next();
	        assertEquals("Wrong title returned after narrowing", bibs[2].getTitle(), rec.getTitle());
	        
	        assertNotNull("Should have returned limiter wrapper object", result.getLimiters());
	        assertNotNull("Should have a pages limiter", extractLimiter(result.getLimiters(), 17));
	        
	        // Get the new limiter (2 values)
	        limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 17);
	        // After narrowing to 300 and 400 pages, the refreshed limiter lists only those two
	        // values, with count 1 each. The values are recomputed from the narrowed result, not
	        // carried over from the first getLimiter.
	        Collection<LimiterValue> limiterValues = limiter.getLimiterValues();
	        assertEquals("Wrong number of limiter values", 2, limiterValues.size());
	        
	        Iterator<LimiterValue> iter2 = limiterValues.iterator();
	        LimiterValue val = iter2.next();
	        assertEquals("wrong key", "300", val.getKey());
	        assertEquals("wrong display", "300", val.getDisplay());
	        assertEquals("wrong count", 1, val.getCount());
	        
	        val = iter2.next();
	        assertEquals("wrong key", "400", val.getKey());
	        assertEquals("wrong display", "400", val.getDisplay());
	        assertEquals("wrong count", 1, val.getCount());
	        
	        // Try again
	        final String min2 = "300";
            final String max2 = "300";
            // A range whose minimum equals its maximum, 300 to 300, keeps only the 300-page bib,
            // bibs[1]. With one title left, no limiters remain.
            result = CatalogViewServiceTestHelper.applyExtentPagesLimiter(session, UserContext.getMyContextName(), min2, max2);
            assertEquals("Wrong number of results", 1, result.getTitleCount());
            
            iter = result.getTitles().iterator();
            rec = iter.next();
            assertEquals("Wrong title returned after narrowing", bibs[1].getTitle(), rec.getTitle());
            
            assertNotNull("Should have returned limiter wrapper object", result.getLimiters());
            assertEquals("Should not have any limiters for a single bib", 0, result.getLimiters().size());
	    } finally {
	        setup.removeAdds();
	    }
	}
	
	/**
	 * Empty strings for the minimum, the maximum or both are each refused with
	 * InvalidParameterValue and the same message. Each attempt comes after a search and a
	 * getLimiter, so the failure is about the values and not about the limiter state.
	 */
	public void testApplyLimiter_ExtentPages_RequiredParams() throws Exception {
	    try {
	        setup.trackAdds();
	        
	        TestBib[] bibs = TestBib.createArray(2, 1, "bears");
	        bibs[0].extent = "200 p.";
	        bibs[1].extent = "400 p.";
	        setup.add( bibs );
	        
	        RestSession session = new RestSession(setup.getSiteID());
	        CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), "bears");
	        // Populates type 17 so that the failures below come from the parameters and not from a
	        // limiter that has not been fetched.
	        CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 17);
	        
	        try {
	            CatalogViewServiceTestHelper.applyExtentPagesLimiter(session, UserContext.getMyContextName(), "", "400");
	            fail("Expected an error when not passing in a min value");
	        } catch( CogniteAPIException ex ) {
	            assertEquals("Wrong message", "Invalid value specified for minimum or maximum.", ex.getMessage());
	            assertEquals("Wrong code", CogniteAPIException.CogniteAPIErrorCode.InvalidParameterValue, ex.getCogniteAPIError());
	        }
	        
	        try {
	            CatalogViewServiceTestHelper.applyExtentPagesLimiter(session, UserContext.getMyContextName(), "400", "");
                fail("Expected an error when not passing in a max value");
            } catch( CogniteAPIException ex ) {
                assertEquals("Wrong message", "Invalid value specified for minimum or maximum.", ex.getMessage());
                assertEquals("Wrong code", CogniteAPIException.CogniteAPIErrorCode.InvalidParameterValue, ex.getCogniteAPIError());
            }
	        
	        try {
                CatalogViewServiceTestHelper.applyExtentPagesLimiter(session, UserContext.getMyContextName(), "", "");
                fail("Expected an error when not passing in any values");
            } catch( CogniteAPIException ex ) {
                assertEquals("Wrong message", "Invalid value specified for minimum or maximum.", ex.getMessage());
                assertEquals("Wrong code", CogniteAPIException.CogniteAPIErrorCode.InvalidParameterValue, ex.getCogniteAPIError());
            }
	    } finally {
	        setup.removeAdds();
	    }
	}
	
	/**
	 * The same checks as the page test, but on minutes, type 18. The extents "200 min." through
	 * "400 min." give keys 200, 300 and 400 with counts 1, 1 and 2.
	 */
	public void testGetLimiter_ExtentMinutes() throws Exception {
        try {
            setup.trackAdds();
            
            // Create some specific test data
            String commonTerm = "ExtentMinutes";
            TestBib[] bibs = TestBib.createArray(4, 1, commonTerm);
            bibs[0].extent = "200 min.";
            bibs[1].extent = "300 min.";
            bibs[2].extent = "400 min.";
            bibs[3].extent = "400 min.";
            setup.add( bibs );
            
            RestSession session = new RestSession(setup.getSiteID());
            CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), commonTerm);
            assertEquals("Wrong number of results", 4, result.getTitleCount());
            assertNotNull("Should have a minutes limiter", extractLimiter(result.getLimiters(), 18));
            
            // Get the limiter
            CatalogSearchLimiter limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 18);
            assertNotNull("Should have a limiter result object", limiter);
            Collection<LimiterValue> limiterValues = limiter.getLimiterValues();
            assertEquals("Wrong number of limiter values", 3, limiterValues.size());
            
            Iterator<LimiterValue> iter = limiterValues.iterator();
            LimiterValue val = iter.next();
            assertEquals("wrong key", "200", val.getKey());
            assertEquals("wrong display", "200", val.getDisplay());
            assertEquals("wrong count", 1, val.getCount());
            
            val = iter.next();
            assertEquals("wrong key", "300", val.getKey());
            assertEquals("wrong display", "300", val.getDisplay());
            assertEquals("wrong count", 1, val.getCount());
            
            val = iter.next();
            assertEquals("wrong key", "400", val.getKey());
            assertEquals("wrong display", "400", val.getDisplay());
            assertEquals("wrong count", 2, val.getCount());
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Mirrors the page walk on minutes. The range 250 to 400 keeps the 300- and 400-minute bibs,
     * the refreshed limiter lists 300 and 400 with count 1 each, and the range 300 to 300 leaves
     * only bibs[1].
     */
    public void testApplyLimiter_ExtentMinutes() throws Exception {
        try {
            setup.trackAdds();
            
            // Create some specific test data
            String commonTerm = "ExtentMinutes";
            TestBib[] bibs = TestBib.createArray(3, 1, commonTerm);
            bibs[0].extent = "200 min.";
            bibs[1].extent = "300 min.";
            bibs[2].extent = "400 min.";
            setup.add( bibs );
            
            RestSession session = new RestSession(setup.getSiteID());
            CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), commonTerm);
            assertEquals("Wrong number of results", 3, result.getTitleCount());
            assertNotNull("Should have a minutes limiter", extractLimiter(result.getLimiters(), 18));
            
            // Get the limiter
            CatalogSearchLimiter limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 18);
            
            final String min = "250";
            final String max = "400";
            result = CatalogViewServiceTestHelper.applyExtentMinutesLimiter(session, UserContext.getMyContextName(), min, max);
            assertEquals("Wrong number of results", 2, result.getTitleCount());
            
            Iterator<TitleRecord> iter = result.getTitles().iterator();
            TitleRecord rec = iter.next();
            assertEquals("Wrong title returned after narrowing", bibs[1].getTitle(), rec.getTitle());
            rec = iter.next();
            assertEquals("Wrong title returned after narrowing", bibs[2].getTitle(), rec.getTitle());
            
            assertNotNull("Should have returned limiter wrapper object", result.getLimiters());
            assertNotNull("Should have a pages limiter", extractLimiter(result.getLimiters(), 18));
            
            // Get the new limiter (2 values)
            limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 18);
            Collection<LimiterValue> limiterValues = limiter.getLimiterValues();
            assertEquals("Wrong number of limiter values", 2, limiterValues.size());
            
            Iterator<LimiterValue> iter2 = limiterValues.iterator();
            LimiterValue val = iter2.next();
            assertEquals("wrong key", "300", val.getKey());
            assertEquals("wrong display", "300", val.getDisplay());
            assertEquals("wrong count", 1, val.getCount());
            
            val = iter2.next();
            assertEquals("wrong key", "400", val.getKey());
            assertEquals("wrong display", "400", val.getDisplay());
            assertEquals("wrong count", 1, val.getCount());
            
            // Try again
            final String min2 = "300";
            final String max2 = "300";
            result = CatalogViewServiceTestHelper.applyExtentMinutesLimiter(session, UserContext.getMyContextName(), min2, max2);
            assertEquals("Wrong number of results", 1, result.getTitleCount());
            
            iter = result.getTitles().iterator();
            rec = iter.next();
            assertEquals("Wrong title returned after narrowing", bibs[1].getTitle(), rec.getTitle());
            
            assertNotNull("Should have returned limiter wrapper object", result.getLimiters());
            assertEquals("Should not have any limiters for a single bib", 0, result.getLimiters().size());
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * The minutes apply rejects an empty minimum, an empty maximum, and both empty, with the same
     * InvalidParameterValue error and message as the page apply.
     */
    public void testApplyLimiter_ExtentMinutes_RequiredParams() throws Exception {
        try {
            setup.trackAdds();
            
            TestBib[] bibs = TestBib.createArray(2, 1, "bears");
            bibs[0].extent = "200 min.";
            bibs[1].extent = "400 min.";
            setup.add( bibs );
            
            RestSession session = new RestSession(setup.getSiteID());
            CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), "bears");
            CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 18);
            
            try {
                CatalogViewServiceTestHelper.applyExtentMinutesLimiter(session, UserContext.getMyContextName(), "", "400");
                fail("Expected an error when not passing in a min value");
            } catch( CogniteAPIException ex ) {
                assertEquals("Wrong message", "Invalid value specified for minimum or maximum.", ex.getMessage());
                assertEquals("Wrong code", CogniteAPIException.CogniteAPIErrorCode.InvalidParameterValue, ex.getCogniteAPIError());
            }
            
            try {
                CatalogViewServiceTestHelper.applyExtentMinutesLimiter(session, UserContext.getMyContextName(), "400", "");
                fail("Expected an error when not passing in a max value");
            } catch( CogniteAPIException ex ) {
                assertEquals("Wrong message", "Invalid value specified for minimum or maximum.", ex.getMessage());
                assertEquals("Wrong code", CogniteAPIException.CogniteAPIErrorCode.InvalidParameterValue, ex.getCogniteAPIError());
            }
            
            try {
                CatalogViewServiceTestHelper.applyExtentMinutesLimiter(session, UserContext.getMyContextName(), "", "");
                fail("Expected an error when not passing in any values");
            } catch( CogniteAPIException ex ) {
                assertEquals("Wrong message", "Invalid value specified for minimum or maximum.", ex.getMessage());
                assertEquals("Wrong code", CogniteAPIException.CogniteAPIErrorCode.InvalidParameterValue, ex.getCogniteAPIError());
            }
        } finally {
            setup.removeAdds();
        }
    }

	/**
	 * No search has been run on this new session, so type 7 is not available and the apply fails
	 * with LimiterNotAvailable. Nothing is added, which is why there is no trackAdds here.
	 */
	public void testApplyLimiter_BeforeSearch_Error() throws Exception {
		RestSession session = new RestSession(setup.getSiteID());
		try {
			CatalogViewServiceTestHelper.applyAuthorLimiter(session, UserContext.getMyContextName(), "BOB");
			fail("Expected failure for not searching before applying a limiter");
		} catch( CogniteAPIException ex ) {
			assertEquals("Wrong message", "Limiter type 7 is not available for the current search state", ex.getMessage());
			assertEquals("Wrong code", CogniteAPIException.CogniteAPIErrorCode.LimiterNotAvailable, ex.getCogniteAPIError());
		}
	}

	/**
	 * The series values generated by createArray are cleared, so the only series data comes from
	 * the added tags. Two bibs carry "Series A" and one carries "Series B", giving type 8 two
	 * values with counts 2 and 1.
	 */
	public void testGetLimiter_Series() throws Exception {
		try {
		    setup.trackAdds();
		    
		    // Create some specific test data
		    String commonTerm = "Author";
		    String SERIES_A = "Series A";
		    String SERIES_B = "Series B";
		    TestBib[] bibs = TestBib.createArray(3, 1, commonTerm);
		    bibs[0].series = null;
			bibs[1].series = null;
			bibs[2].series = null;
		    // Each bib gets a tag 440 whose subfield a holds the series name. The series limiter
		    // shows these names as its displays.
		    bibs[0].addSubfieldTagToList(new BibMarc().createSubfieldTag(440, ' ', ' ', new Subfield('a', "Series A")));
		    bibs[1].addSubfieldTagToList(new BibMarc().createSubfieldTag(440, ' ', ' ', new Subfield('a', "Series A")));
		    bibs[2].addSubfieldTagToList(new BibMarc().createSubfieldTag(440, ' ', ' ', new Subfield('a', "Series B")));
		    setup.add( bibs );
		    
		    RestSession session = new RestSession(setup.getSiteID());
		    CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), commonTerm);
		    assertEquals("Wrong number of results", 3, result.getTitleCount());
		    assertNotNull("Should have a series limiter", extractLimiter(result.getLimiters(), 8));
		    
		    // Get the limiter
		    CatalogSearchLimiter limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 8);
		    assertNotNull("Should have a limiter result object", limiter);
		    Collection<LimiterValue> limiterValues = limiter.getLimiterValues();
		    assertEquals("Wrong number of limiter values", 2, limiterValues.size());
		    
		    Iterator<LimiterValue> iter = limiterValues.iterator();
		    LimiterValue val = iter.next();
		    // The series key is StringHelper.makeSortKey applied to the name, with 10 as the
		    // second argument. testLimiterHistory_Series passes that same key to
		    // applySeriesLimiter.
		    assertEquals("wrong key", StringHelper.makeSortKey("Series A", 10), val.getKey());
		    assertEquals("wrong display", "Series A", val.getDisplay());
		    assertEquals("wrong count", 2, val.getCount());
		    
		    val = iter.next();
		    assertEquals("wrong key", StringHelper.makeSortKey("Series B", 10), val.getKey());
		    assertEquals("wrong display", "Series B", val.getDisplay());
		    assertEquals("wrong count", 1, val.getCount());
        } finally {
            setup.removeAdds();
        }
	}
	
	/**
	 * Applying the first series value, "Series A", keeps the two bibs tagged with it. With only
	 * one series left, type 8 is no longer listed.
	 */
	public void testApplyLimiter_Series() throws Exception {
        try {
            setup.trackAdds();
            
            // Create some specific test data
            String commonTerm = "Author";
            String SERIES_A = "Series A";
            String SERIES_B = "Series B";
            TestBib[] bibs = TestBib.createArray(3, 1, commonTerm);
            bibs[0].addSubfieldTagToList(new BibMarc().createSubfieldTag(440, ' ', ' ', new Subfield('a', "Series A")));
            bibs[1].addSubfieldTagToList(new BibMarc().createSubfieldTag(440, ' ', ' ', new Subfield('a', "Series A")));
            bibs[2].addSubfieldTagToList(new BibMarc().createSubfieldTag(440, ' ', ' ', new Subfield('a', "Series B")));
            setup.add( bibs );
            
            RestSession session = new RestSession(setup.getSiteID());
            CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), commonTerm);
            assertEquals("Wrong number of results", 3, result.getTitleCount());
            assertNotNull("Should have an author limiter", extractLimiter(result.getLimiters(), 8));
            
            // Get the limiter
            CatalogSearchLimiter limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 8);
            LimiterValue lv = limiter.getLimiterValues().iterator().next();
            assertEquals("Incorrect series limiter", "Series A", lv.getDisplay());
            result = CatalogViewServiceTestHelper.applySeriesLimiter(session, UserContext.getMyContextName(), lv);
            assertEquals("Wrong number of results", 2, result.getTitleCount());
            
            Iterator<TitleRecord> iter = result.getTitles().iterator();
            TitleRecord rec = iter.next();
            assertEquals("Wrong title returned after narrowing", bibs[0].getTitle(), rec.getTitle());
            rec = iter.next();
            assertEquals("Wrong title returned after narrowing", bibs[1].getTitle(), rec.getTitle());
            
            assertNotNull("Should have returned limiter wrapper object", result.getLimiters());
            assertNull("Should not have a series limiter", extractLimiter(result.getLimiters(), 8));
        } finally {
            setup.removeAdds();
        }
    }
	
	/**
	 * The subjects come from RandomHelper.getSubjectsSorted, and the test takes the array order as
	 * the order of the limiter values. SUBJECTS[0] is on two bibs and SUBJECTS[1] on one.
	 */
	public void testGetLimiter_Subject() throws Exception {
		try {
		    setup.trackAdds();
		    
		    // Create some specific test data
		    String commonTerm = "Subject";
		    String[] SUBJECTS = RandomHelper.getSubjectsSorted(2);
		    TestBib[] bibs = TestBib.createArray(3, commonTerm);
			bibs[0].subject = SUBJECTS[0];
			bibs[1].subject = SUBJECTS[1];
			bibs[2].subject = SUBJECTS[0];
		    setup.add( bibs );
		    // Called after setup.add and before the search and the getVopacHeadingID lookups, as
		    // in every subject and genre test in this class.
		    UpdateVopacSubjectsJoblet.waitForOfflineUpdateVopacSubjects();
		    
		    RestSession session = new RestSession(setup.getSiteID());
		    CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), commonTerm);
		    assertEquals("Wrong number of results", 3, result.getTitleCount());
		    assertNotNull("Should have a subject limiter", extractLimiter(result.getLimiters(), 13));
		    
		    // Get the limiter
		    CatalogSearchLimiter limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 13);
		    assertNotNull("Should have a limiter result object", limiter);
		    Collection<LimiterValue> limiterValues = limiter.getLimiterValues();
		    assertEquals("Wrong number of limiter values", 2, limiterValues.size());
		    
		    Iterator<LimiterValue> iter = limiterValues.iterator();
		    LimiterValue val = iter.next();
		    // The subject key is the heading ID that getVopacHeadingID returns for the subject
		    // text, with a null parent and 3 as the last argument, converted to a string.
		    assertEquals("wrong key", VopacLimiterSubjectBaseTest.getVopacHeadingID(setup.getConnection(), SUBJECTS[0], null, 3).toString(), val.getKey());
		    assertEquals("wrong display", SUBJECTS[0], val.getDisplay());
		    assertEquals("wrong count", 2, val.getCount());
		    
		    val = iter.next();
		    assertEquals("wrong key", VopacLimiterSubjectBaseTest.getVopacHeadingID(setup.getConnection(), SUBJECTS[1], null, 3).toString(), val.getKey());
		    assertEquals("wrong display", SUBJECTS[1], val.getDisplay());
		    assertEquals("wrong count", 1, val.getCount());
        } finally {
            setup.removeAdds();
        }
	}
	
	/**
	 * Builds a two-level subject tree. bibs[0] has S0 -- S1 and S0 -- S2, bibs[1] has S0 -- S2 and
	 * S0 -- S3, and bibs[2] has S4 alone. The first level lists S0 (two bibs) and S4 (one).
	 * Applying S0 leaves bibs[0] and bibs[1] and a second level of S1, S2 and S3 with counts 1, 2
	 * and 1.
	 */
	public void testApplyLimiter_Subject() throws Exception {
        try {
            setup.trackAdds();
            
            // Create some specific test data
            String[] SUBJECTS = RandomHelper.getSubjectsSorted(5);
            String commonTerm = "subject";
            TestBib[] bibs = TestBib.createArray(3, 1, commonTerm);
            // set up an extended nested subjects
            bibs[0].subject = null;
            // Each call adds a 650 field with the main subject in subfield a and the subdivision
            // in subfield x. A bib with two such fields counts under both subdivisions.
            bibs[0].addSubfieldTagToList( BibMarc.createNewSubFieldTag(650, ' ', '0', 
            		                                                   new char[] {'a', 'x'}, 
            				                                           new String[] {SUBJECTS[0], SUBJECTS[1]}) );
            bibs[0].addSubfieldTagToList( BibMarc.createNewSubFieldTag(650, ' ', '0', 
                    new char[] {'a', 'x'}, 
                    new String[] {SUBJECTS[0], SUBJECTS[2]}) );
            
            bibs[1].subject = null;
            bibs[1].addSubfieldTagToList( BibMarc.createNewSubFieldTag(650, ' ', '0', 
                    new char[] {'a', 'x'}, 
                    new String[] {SUBJECTS[0], SUBJECTS[2]}) );
            bibs[1].addSubfieldTagToList( BibMarc.createNewSubFieldTag(650, ' ', '0', 
                    new char[] {'a', 'x'}, 
                    new String[] {SUBJECTS[0], SUBJECTS[3]}) );
            
            // bibs[2] keeps a plain subject. That gives the first level a second top-level value,
            // so the limiter starts with no heading instead of opening on S0's subdivisions as in
            // the auto-expanded test.
            bibs[2].subject = SUBJECTS[4];
            
            setup.add( bibs );
            UpdateVopacSubjectsJoblet.waitForOfflineUpdateVopacSubjects();
            
            RestSession session = new RestSession(setup.getSiteID());
            // This search uses the helper overload that takes the term followed by 0 and 1,
            // instead of the context name used elsewhere.
            CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, commonTerm, 0, 1);
            assertEquals("Wrong number of results", 3, result.getTitleCount());
            assertNotNull("Should have a subject limiter", extractLimiter(result.getLimiters(), 13));
            
            // Get the limiter
            CatalogSearchLimiter limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 13);
            assertNotNull("Should have a limiter result object", limiter);
            // At the first level the limiter has no heading, because nothing has been narrowed
            // yet.
            assertNull("Should not have a heading value", limiter.getHeading());
            Collection<LimiterValue> limiterValues = limiter.getLimiterValues();
            assertEquals("Wrong number of limiter values", 2, limiterValues.size());
            LimiterValue lv = limiterValues.iterator().next();
            assertEquals("Wrong limiter", SUBJECTS[0], lv.getDisplay());
            
            // Apply the first level
            result = CatalogViewServiceTestHelper.applySubjectLimiter(session, UserContext.getMyContextName(), lv);
            assertEquals("Wrong number of results", 2, result.getTitleCount());
            Iterator<TitleRecord> titleIter = result.getTitles().iterator();
            TitleRecord title = titleIter.next();
            assertEquals("Wrong title", bibs[0].getTitle(), title.getTitle());
            title = titleIter.next();
            assertEquals("Wrong title", bibs[1].getTitle(), title.getTitle());
            
            // Get the new limiter
            assertNotNull("Should have a subject limiter", extractLimiter(result.getLimiters(), 13));
            limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 13);
            assertNotNull("Should have a limiter result object", limiter);
            // Second-level keys are heading IDs looked up with subject0ID as the parent argument,
            // not with the null parent used at the first level.
            Long subject0ID = VopacLimiterSubjectBaseTest.getVopacHeadingID(setup.getConnection(), SUBJECTS[0], null, 3);
            assertNotNull("Should have a heading value", limiter.getHeading());
            String heading = limiter.getHeading();
            assertEquals("Wrong heading display", SUBJECTS[0], heading);
            limiterValues = limiter.getLimiterValues();
            // After narrowing, the heading is SUBJECTS[0], and the three values are the
            // subdivisions found on bibs[0] and bibs[1]. S2 counts 2 because both bibs carry it.
            assertEquals("Wrong number of limiter values", 3, limiterValues.size());
            
            Iterator<LimiterValue> iter = limiterValues.iterator();
            LimiterValue val = iter.next();
            
            assertEquals("wrong key", VopacLimiterSubjectBaseTest.getVopacHeadingID(setup.getConnection(), SUBJECTS[1], subject0ID, 3).toString(), val.getKey());
            assertEquals("wrong display", SUBJECTS[1], val.getDisplay());
            assertEquals("wrong count", 1, val.getCount());
            
            val = iter.next();
            assertEquals("wrong key", VopacLimiterSubjectBaseTest.getVopacHeadingID(setup.getConnection(), SUBJECTS[2], subject0ID, 3).toString(), val.getKey());
            assertEquals("wrong display", SUBJECTS[2], val.getDisplay());
            assertEquals("wrong count", 2, val.getCount());
            
            val = iter.next();
            assertEquals("wrong key", VopacLimiterSubjectBaseTest.getVopacHeadingID(setup.getConnection(), SUBJECTS[3], subject0ID, 3).toString(), val.getKey());
            assertEquals("wrong display", SUBJECTS[3], val.getDisplay());
            assertEquals("wrong count", 1, val.getCount());
            
            // Apply the second level
            lv = limiterValues.iterator().next();
            // Applies the first second-level value, S1. Only bibs[0] carries S0 -- S1, so one
            // title remains and type 13 disappears from the result.
            result = CatalogViewServiceTestHelper.applySubjectLimiter(session, UserContext.getMyContextName(), lv);
            // Should only return a single bib since the first level forced narrow through
            assertEquals("Wrong number of results", 1, result.getTitleCount());
            assertNull("Should not have a subject limiter", extractLimiter(result.getLimiters(), 13));
            titleIter = result.getTitles().iterator();
            title = titleIter.next();
            assertEquals("Wrong title", bibs[0].getTitle(), title.getTitle());
        } finally {
            setup.removeAdds();
        }
    }
	
	/**
	 * Both bibs share "Common Base" with different subdivisions. The first getLimiter therefore
	 * already returns the second level: heading "Common Base", with the values "Subject A" and
	 * "Subject B" keyed under the Common Base heading ID.
	 */
	public void testApplyLimiter_Subject_AutoExpanded() throws Exception {
        try {
            setup.trackAdds();
            
            // Create some specific test data
            String commonTerm = "subject";
            TestBib[] bibs = TestBib.createArray(2, 1, commonTerm);
            // set up an extended nested subjects
            bibs[0].subject = null;
            bibs[0].addSubfieldTagToList( BibMarc.createNewSubFieldTag(650, ' ', '0', 
                                                                       new char[] {'a', 'x'}, 
                                                                       new String[] {"Common Base", "Subject A"}) );
            
            bibs[1].subject = null;
            bibs[1].addSubfieldTagToList( BibMarc.createNewSubFieldTag(650, ' ', '0', 
                                                                       new char[] {'a', 'x'}, 
                                                                       new String[] {"Common Base", "Subject B"}) );
            
            setup.add( bibs );
            UpdateVopacSubjectsJoblet.waitForOfflineUpdateVopacSubjects();
            
            RestSession session = new RestSession(setup.getSiteID());
            CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), commonTerm);
            assertEquals("Wrong number of results", 2, result.getTitleCount());
            assertNotNull("Should have a subject limiter", extractLimiter(result.getLimiters(), 13));
            
            // Get the limiter
            CatalogSearchLimiter limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 13);
            assertNotNull("Should have a limiter result object", limiter);
            assertEquals("Wrong heading", "Common Base", limiter.getHeading());
            Collection<LimiterValue> limiterValues = limiter.getLimiterValues();
            assertEquals("Wrong number of limiter values", 2, limiterValues.size());
            Long commonBaseID = VopacLimiterSubjectBaseTest.getVopacHeadingID(setup.getConnection(), "Common Base", null, 3);
            
            Iterator<LimiterValue> iter = limiterValues.iterator();
            LimiterValue val = iter.next();
            assertEquals("wrong key", VopacLimiterSubjectBaseTest.getVopacHeadingID(setup.getConnection(), "Subject A", commonBaseID, 3).toString(), val.getKey());
            assertEquals("wrong display", "Subject A", val.getDisplay());
            assertEquals("wrong count", 1, val.getCount());
            
            val = iter.next();
            assertEquals("wrong key", VopacLimiterSubjectBaseTest.getVopacHeadingID(setup.getConnection(), "Subject B", commonBaseID, 3).toString(), val.getKey());
            assertEquals("wrong display", "Subject B", val.getDisplay());
            assertEquals("wrong count", 1, val.getCount());
            
            LimiterValue lv = limiterValues.iterator().next();
            // A single apply of "Subject A" narrows straight to bibs[0]; no separate apply of the
            // shared heading is needed.
            result = CatalogViewServiceTestHelper.applySubjectLimiter(session, UserContext.getMyContextName(), lv);
            assertEquals("Wrong number of results", 1, result.getTitleCount());
            TitleRecord title = result.getTitles().iterator().next();
            assertEquals("Wrong title", bibs[0].getTitle(), title.getTitle());
            assertNull("Should not have an subject limiter", extractLimiter(result.getLimiters(), 13));
        } finally {
            setup.removeAdds();
        }
    }

	/**
	 * Once type 13 has been populated, applying a key that is not one of its values fails with
	 * InvalidParameterValue and the key message. Here the key is the text "SUBJECT A" instead of a
	 * heading ID.
	 */
	public void testApplyLimiter_InvalidInput() throws Exception {
		try {
			setup.trackAdds();
		    
		    // Create some specific test data
		    String commonTerm = "subject";
		    TestBib[] bibs = TestBib.createArray(2, 1, commonTerm);
		    bibs[0].subject = "Subject A";
		    bibs[1].subject = "Subject B";
		    setup.add( bibs );
		    UpdateVopacSubjectsJoblet.waitForOfflineUpdateVopacSubjects();
		    RestSession session = new RestSession(setup.getSiteID());
			CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), commonTerm);
			
			CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 13);
			try {
				CatalogViewServiceTestHelper.applySubjectLimiter(session, UserContext.getMyContextName(), "SUBJECT A");
				fail("Expected apply limiter to fail with invalid subject");
			} catch( CogniteAPIException ex ) {
				assertEquals("Wrong message", "Invalid value specified for key.", ex.getMessage());
				assertEquals("Wrong code", CogniteAPIException.CogniteAPIErrorCode.InvalidParameterValue, ex.getCogniteAPIError());
			}
		} finally {
			setup.removeAdds();
		}
	}
	
	/**
	 * The same layout as the subject get test, but on genres, type 16. Heading IDs are looked up
	 * with 8 as the last argument instead of the 3 used for subjects.
	 */
	public void testGetLimiter_Genre() throws Exception {
		try {
		    setup.trackAdds();
		    
		    // Create some specific test data
		    String commonTerm = "Genre";
		    // The genre names reuse RandomHelper.getSubjectsSorted, so the array order again gives
		    // the expected order of the values.
		    String[] GENRES = RandomHelper.getSubjectsSorted(2);
		    TestBib[] bibs = TestBib.createArray(3, commonTerm);
			bibs[0].genre = GENRES[0];
			bibs[1].genre = GENRES[1];
			bibs[2].genre = GENRES[0];
		    setup.add( bibs );
		    UpdateVopacSubjectsJoblet.waitForOfflineUpdateVopacSubjects();
		    
		    RestSession session = new RestSession(setup.getSiteID());
		    CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), commonTerm);
		    assertEquals("Wrong number of results", 3, result.getTitleCount());
		    assertNotNull("Should have a subject limiter", extractLimiter(result.getLimiters(), 16));
		    
		    // Get the limiter
		    CatalogSearchLimiter limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 16);
		    assertNotNull("Should have a limiter result object", limiter);
		    Collection<LimiterValue> limiterValues = limiter.getLimiterValues();
		    assertEquals("Wrong number of limiter values", 2, limiterValues.size());
		    
		    Iterator<LimiterValue> iter = limiterValues.iterator();
		    LimiterValue val = iter.next();
		    assertEquals("wrong key", VopacLimiterSubjectBaseTest.getVopacHeadingID(setup.getConnection(), GENRES[0], null, 8).toString(), val.getKey());
		    assertEquals("wrong display", GENRES[0], val.getDisplay());
		    assertEquals("wrong count", 2, val.getCount());
		    
		    val = iter.next();
		    assertEquals("wrong key", VopacLimiterSubjectBaseTest.getVopacHeadingID(setup.getConnection(), GENRES[1], null, 8).toString(), val.getKey());
            assertEquals("wrong display", GENRES[1], val.getDisplay());
            assertEquals("wrong count", 1, val.getCount());
        } finally {
            setup.removeAdds();
        }
	}
	
	/**
	 * The genre version of the two-level walk. Each 650 field has "BaseSubject" in subfield a and
	 * two v subfields, and the genre limiter builds its levels from the v values. bibs[0] has G0
	 * -- G1 and G0 -- G2, bibs[1] has G0 -- G2 and G0 -- G3, and bibs[2] has only G4. The first
	 * level is G0 (2) and G4 (1), and the second is G1, G2 and G3 with counts 1, 2 and 1.
	 */
	public void testApplyLimiter_Genre() throws Exception {
        try {
            setup.trackAdds();
            
            // Create some specific test data
            String[] GENRES = RandomHelper.getSubjectsSorted(5);
            String commonTerm = "genre";
            TestBib[] bibs = TestBib.createArray(3, 1, commonTerm);
            // set up an extended nested subjects
            bibs[0].genre = null;
            bibs[0].addSubfieldTagToList( BibMarc.createNewSubFieldTag(650, ' ', '0', 
                                                                       new char[] {'a', 'v', 'v'}, 
                                                                       new String[] {"BaseSubject", GENRES[0], GENRES[1]}) );
            bibs[0].addSubfieldTagToList( BibMarc.createNewSubFieldTag(650, ' ', '0', 
                            new char[] {'a', 'v', 'v'}, 
                            new String[] {"BaseSubject", GENRES[0], GENRES[2]}) );
            
            bibs[1].genre = null;
            bibs[1].addSubfieldTagToList( BibMarc.createNewSubFieldTag(650, ' ', '0', 
                    new char[] {'a', 'v', 'v'}, 
                    new String[] {"BaseSubject", GENRES[0], GENRES[2]}) );
            bibs[1].addSubfieldTagToList( BibMarc.createNewSubFieldTag(650, ' ', '0', 
                    new char[] {'a', 'v', 'v'}, 
                    new String[] {"BaseSubject", GENRES[0], GENRES[3]}) );
            
            bibs[2].genre = GENRES[4];
            
            setup.add( bibs );
            UpdateVopacSubjectsJoblet.waitForOfflineUpdateVopacSubjects();
            
            RestSession session = new RestSession(setup.getSiteID());
            CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, commonTerm, 0, 1);
            assertEquals("Wrong number of results", 3, result.getTitleCount());
            assertNotNull("Should have a genre limiter", extractLimiter(result.getLimiters(), 16));
            
            // Get the limiter
            CatalogSearchLimiter limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 16);
            assertNotNull("Should have a limiter result object", limiter);
            assertNull("Should not have a heading value", limiter.getHeading());
            Collection<LimiterValue> limiterValues = limiter.getLimiterValues();
            assertEquals("Wrong number of limiter values", 2, limiterValues.size());
            LimiterValue lv = limiterValues.iterator().next();
            assertEquals("Wrong limiter", GENRES[0], lv.getDisplay());
            
            // Apply the first level
            result = CatalogViewServiceTestHelper.applyGenreLimiter(session, UserContext.getMyContextName(), lv);
            assertEquals("Wrong number of results", 2, result.getTitleCount());
            Iterator<TitleRecord> titleIter = result.getTitles().iterator();
            TitleRecord title = titleIter.next();
            assertEquals("Wrong title", bibs[0].getTitle(), title.getTitle());
            title = titleIter.next();
            assertEquals("Wrong title", bibs[1].getTitle(), title.getTitle());
            
            // Get the new limiter
            assertNotNull("Should have a genre limiter", extractLimiter(result.getLimiters(), 16));
            limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 16);
            assertNotNull("Should have a limiter result object", limiter);
            // Second-level genre keys are looked up with genre0ID as the parent and 8 as the last
            // argument.
            Long genre0ID = VopacLimiterSubjectBaseTest.getVopacHeadingID(setup.getConnection(), GENRES[0], null, 8);
            assertNotNull("Should have a heading value", limiter.getHeading());
            String heading = limiter.getHeading();
            assertEquals("Wrong heading display", GENRES[0], heading);
            limiterValues = limiter.getLimiterValues();
            assertEquals("Wrong number of limiter values", 3, limiterValues.size());
            
            Iterator<LimiterValue> iter = limiterValues.iterator();
            LimiterValue val = iter.next();
            
            assertEquals("wrong key", VopacLimiterSubjectBaseTest.getVopacHeadingID(setup.getConnection(), GENRES[1], genre0ID, 8).toString(), val.getKey());
            assertEquals("wrong display", GENRES[1], val.getDisplay());
            assertEquals("wrong count", 1, val.getCount());
            
            val = iter.next();
            assertEquals("wrong key", VopacLimiterSubjectBaseTest.getVopacHeadingID(setup.getConnection(), GENRES[2], genre0ID, 8).toString(), val.getKey());
            assertEquals("wrong display", GENRES[2], val.getDisplay());
            assertEquals("wrong count", 2, val.getCount());
            
            val = iter.next();
            assertEquals("wrong key", VopacLimiterSubjectBaseTest.getVopacHeadingID(setup.getConnection(), GENRES[3], genre0ID, 8).toString(), val.getKey());
            assertEquals("wrong display", GENRES[3], val.getDisplay());
            assertEquals("wrong count", 1, val.getCount());
            
            // Apply the second level
            lv = limiterValues.iterator().next();
            // Applying G1 leaves only bibs[0], and the genre limiter disappears along with the
            // other titles.
            result = CatalogViewServiceTestHelper.applyGenreLimiter(session, UserContext.getMyContextName(), lv);
            // Should only return a single bib since the first level forced narrow through
            assertEquals("Wrong number of results", 1, result.getTitleCount());
            assertNull("Should not have a genre limiter", extractLimiter(result.getLimiters(), 16));
            titleIter = result.getTitles().iterator();
            title = titleIter.next();
            assertEquals("Wrong title", bibs[0].getTitle(), title.getTitle());
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Both bibs share "Common Subject" and "Common Base" as their first two parts. The genre
     * limiter opens with the heading "Common Base" and the values "Genre A" and "Genre B", and one
     * apply narrows to bibs[0].
     */
    public void testApplyLimiter_Genre_AutoExpanded() throws Exception {
        try {
            setup.trackAdds();
            
            // Create some specific test data
            String commonTerm = "genre";
            TestBib[] bibs = TestBib.createArray(2, 1, commonTerm);
            // set up an extended nested subjects
            bibs[0].genre = null;
            bibs[0].addSubfieldTagToList( BibMarc.createNewSubFieldTag(650, ' ', '0', 
                                                                       new char[] {'a', 'v', 'v'}, 
                                                                       new String[] {"Common Subject", "Common Base", "Genre A"}) );
            
            bibs[1].genre = null;
            bibs[1].addSubfieldTagToList( BibMarc.createNewSubFieldTag(650, ' ', '0', 
                                                                       new char[] {'a', 'v', 'v'}, 
                                                                       new String[] {"Common Subject", "Common Base", "Genre B"}) );
            
            setup.add( bibs );
            UpdateVopacSubjectsJoblet.waitForOfflineUpdateVopacSubjects();
            
            RestSession session = new RestSession(setup.getSiteID());
            CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), commonTerm);
            assertEquals("Wrong number of results", 2, result.getTitleCount());
            assertNotNull("Should have a genre limiter", extractLimiter(result.getLimiters(), 16));
            
            // Get the limiter
            CatalogSearchLimiter limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 16);
            assertNotNull("Should have a limiter result object", limiter);
            assertEquals("Wrong heading", "Common Base", limiter.getHeading());
            Collection<LimiterValue> limiterValues = limiter.getLimiterValues();
            assertEquals("Wrong number of limiter values", 2, limiterValues.size());
            Long commonBaseID = VopacLimiterSubjectBaseTest.getVopacHeadingID(setup.getConnection(), "Common Base", null, 8);
            
            Iterator<LimiterValue> iter = limiterValues.iterator();
            LimiterValue val = iter.next();
            assertEquals("wrong key", VopacLimiterSubjectBaseTest.getVopacHeadingID(setup.getConnection(), "Genre A", commonBaseID, 8).toString(), val.getKey());
            assertEquals("wrong display", "Genre A", val.getDisplay());
            assertEquals("wrong count", 1, val.getCount());
            
            val = iter.next();
            assertEquals("wrong key", VopacLimiterSubjectBaseTest.getVopacHeadingID(setup.getConnection(), "Genre B", commonBaseID, 8).toString(), val.getKey());
            assertEquals("wrong display", "Genre B", val.getDisplay());
            assertEquals("wrong count", 1, val.getCount());
            
            LimiterValue lv = limiterValues.iterator().next();
            result = CatalogViewServiceTestHelper.applyGenreLimiter(session, UserContext.getMyContextName(), lv);
            assertEquals("Wrong number of results", 1, result.getTitleCount());
            TitleRecord title = result.getTitles().iterator().next();
            assertEquals("Wrong title", bibs[0].getTitle(), title.getTitle());
            assertNull("Should not have an genre limiter", extractLimiter(result.getLimiters(), 16));
        } finally {
            setup.removeAdds();
        }
    }
	
    /**
     * Award limiter tests, type 10, first turn on setAllowAwardWinners for the district. This
     * local cd hides the field of the same name, and because it is added while tracking,
     * removeAdds undoes it.
     */
    public void testGetLimiter_Award() throws Exception {
		try {
		    setup.trackAdds();
		    
		    TestConfigDistrict cd = TestConfigDistrict.getCurrentDistrict();
	        cd.setAllowAwardWinners(true);
	        setup.add(cd);

		    // Create some specific test data
		    String commonTerm = "award";
		    TestBib[] bibs = TestBib.createArray(2, commonTerm);
		    setup.add( bibs );
		    
		    // otherBib is built separately, but its title is prefixed with the search term. The
		    // search therefore finds three titles: the two array bibs plus this one.
		    TestBib otherBib = new TestBib();
		    otherBib.setTitle(commonTerm + " " + otherBib.getTitle());
		    setup.add( otherBib );
		    
		    // The two array bibs go to "The Award Group" and otherBib goes to "Other Awards
		    // Group". Type 10 then lists the groups with counts 1 and 2, with "Other Awards Group"
		    // first.
		    TestAwards awards = new TestAwards();
	    	awards.addAward("The Award Group", "The Award", bibs);
            awards.addAward("Other Awards Group", "Other Award", otherBib);
	    	setup.add(awards);
		    
		    RestSession session = new RestSession(setup.getSiteID());
		    CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), commonTerm);
		    assertEquals("Wrong number of results", 3, result.getTitleCount());
		    assertNotNull("Should have an award limiter", extractLimiter(result.getLimiters(), 10));
		    
		    // Get the limiter
		    CatalogSearchLimiter limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 10);
		    assertNotNull("Should have a limiter result object", limiter);
		    Collection<LimiterValue> limiterValues = limiter.getLimiterValues();
		    assertEquals("Wrong number of limiter values", 2, limiterValues.size());
		    
		    Iterator<LimiterValue> iter = limiterValues.iterator();
		    LimiterValue val = iter.next();
		    // Group values are keyed by the award group ID that TestAwards returns, not by the
		    // group name.
		    assertEquals("wrong key", awards.getAwardGroupID("Other Awards Group").toString(), val.getKey());
		    assertEquals("wrong display", "Other Awards Group", val.getDisplay());
		    assertEquals("wrong count", 1, val.getCount());
		    
		    val = iter.next();
		    assertEquals("wrong key", awards.getAwardGroupID("The Award Group").toString(), val.getKey());
		    assertEquals("wrong display", "The Award Group", val.getDisplay());
		    assertEquals("wrong count", 2, val.getCount());
		    
        } finally {
            setup.removeAdds();
        }
	}

	/**
	 * Three bibs: two under "A Award Group" with different award names, and one under "B Award
	 * Group". Applying the first group keeps bibs[0] and bibs[1]. The refreshed limiter then has
	 * the heading "A Award Group" and lists the two award names, and applying "A Award" leaves
	 * only bibs[0].
	 */
	public void testApplyLimiter_Award() throws Exception {
        try {
            setup.trackAdds();
            
            TestConfigDistrict cd = TestConfigDistrict.getCurrentDistrict();
            cd.setAllowAwardWinners(true);
            setup.add(cd);
            
            // Create some specific test data
            String commonTerm = "award";
            TestBib[] bibs = TestBib.createArray(3, 1, commonTerm);
            setup.add( bibs );
            
            TestAwards awards = new TestAwards();
            awards.addAward("A Award Group", "A Award", bibs[0]);
            awards.addAward("A Award Group", "B Award", bibs[1]);
            awards.addAward("B Award Group", "Other Other Award", bibs[2]);
            setup.add(awards);
            
            RestSession session = new RestSession(setup.getSiteID());
            CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), commonTerm);
            assertEquals("Wrong number of results", 3, result.getTitleCount());
            assertNotNull("Should have an award limiter", extractLimiter(result.getLimiters(), 10));
            
            // Get the limiter
            CatalogSearchLimiter limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 10);
            assertNotNull("Should have a limiter result object", limiter);
            assertNull("Should not have a heading", limiter.getHeading());
            Collection<LimiterValue> limiterValues = limiter.getLimiterValues();
            assertEquals("Wrong number of limiter values", 2, limiterValues.size());
            LimiterValue lv = limiterValues.iterator().next();
            result = CatalogViewServiceTestHelper.applyAwardLimiter(session, UserContext.getMyContextName(), lv);
            assertEquals("Wrong number of results", 2, result.getTitleCount());
            // Checks both the reported title count and the size of the returned title collection,
            // since the result exposes them separately.
            assertEquals("Wrong number of results", 2, result.getTitles().size());
            Iterator<TitleRecord> titleIter = result.getTitles().iterator();
            TitleRecord title = titleIter.next();
            assertEquals("Wrong title", bibs[0].getTitle(), title.getTitle());
            title = titleIter.next();
            assertEquals("Wrong title", bibs[1].getTitle(), title.getTitle());
            assertNotNull("Should have an award limiter", extractLimiter(result.getLimiters(), 10));
            
            // Get the new limiter
            limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 10);
            assertNotNull("Should have a limiter result object", limiter);
            assertEquals("Wrong heading", "A Award Group", limiter.getHeading());
            limiterValues = limiter.getLimiterValues();
            assertEquals("Wrong number of limiter values", 2, limiterValues.size());
            Iterator<LimiterValue> iter = limiterValues.iterator();
            LimiterValue val = iter.next();
            // At the second level, keys are award name IDs, looked up by group and name together.
            assertEquals("wrong key", awards.getAwardNameID("A Award Group", "A Award").toString(), val.getKey());
            assertEquals("wrong display", "A Award", val.getDisplay());
            assertEquals("wrong count", 1, val.getCount());
            
            val = iter.next();
            assertEquals("wrong key", awards.getAwardNameID("A Award Group", "B Award").toString(), val.getKey());
            assertEquals("wrong display", "B Award", val.getDisplay());
            assertEquals("wrong count", 1, val.getCount());
            
            // Try again
            lv = limiterValues.iterator().next();
            result = CatalogViewServiceTestHelper.applyAwardLimiter(session, UserContext.getMyContextName(), lv);
            assertEquals("Wrong number of results", 1, result.getTitleCount());
            assertEquals("Wrong number of results", 1, result.getTitles().size());
            titleIter = result.getTitles().iterator();
            title = titleIter.next();
            assertEquals("Wrong title", bibs[0].getTitle(), title.getTitle());
            assertNull("Should not have an award limiter", extractLimiter(result.getLimiters(), 10));
        } finally {
            setup.removeAdds();
        }
    }

	/**
	 * With both bibs in one group, the first getLimiter already shows the award names under the
	 * heading "Award Group". Applying "A Award" then returns bibs[0] alone.
	 */
	public void testApplyLimiter_Award_AutoExpanded() throws Exception {
        try {
            setup.trackAdds();
            
            TestConfigDistrict cd = TestConfigDistrict.getCurrentDistrict();
            cd.setAllowAwardWinners(true);
            setup.add(cd);
            
            // Create some specific test data
            String commonTerm = "award";
            TestBib[] bibs = TestBib.createArray(2, 1, commonTerm);
            setup.add( bibs );
            
            TestAwards awards = new TestAwards();
            awards.addAward("Award Group", "A Award", bibs[0]);
            awards.addAward("Award Group", "B Award", bibs[1]);
            setup.add(awards);
            
            RestSession session = new RestSession(setup.getSiteID());
            CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), commonTerm);
            assertEquals("Wrong number of results", 2, result.getTitleCount());
            assertNotNull("Should have an award limiter", extractLimiter(result.getLimiters(), 10));
            
            // Get the limiter
            CatalogSearchLimiter limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 10);
            assertNotNull("Should have a limiter result object", limiter);
            assertEquals("Wrong heading", "Award Group", limiter.getHeading());
            Collection<LimiterValue> limiterValues = limiter.getLimiterValues();
            assertEquals("Wrong number of limiter values", 2, limiterValues.size());
            
            Iterator<LimiterValue> iter = limiterValues.iterator();
            LimiterValue val = iter.next();
            assertEquals("wrong key", awards.getAwardNameID("Award Group", "A Award").toString(), val.getKey());
            assertEquals("wrong display", "A Award", val.getDisplay());
            assertEquals("wrong count", 1, val.getCount());
            
            val = iter.next();
            assertEquals("wrong key", awards.getAwardNameID("Award Group", "B Award").toString(), val.getKey());
            assertEquals("wrong display", "B Award", val.getDisplay());
            assertEquals("wrong count", 1, val.getCount());
            
            LimiterValue lv = limiterValues.iterator().next();
            result = CatalogViewServiceTestHelper.applyAwardLimiter(session, UserContext.getMyContextName(), lv);
            assertEquals("Wrong number of results", 1, result.getTitleCount());
            TitleRecord title = result.getTitles().iterator().next();
            assertEquals("Wrong title", bibs[0].getTitle(), title.getTitle());
            assertNull("Should not have an award limiter", extractLimiter(result.getLimiters(), 10));
        } finally {
            setup.removeAdds();
        }
    }
	
	/**
	 * Bib types 2, 5 and 2 give the format limiter, type 6, two values: key "2" with count 2 and
	 * key "5" with count 1. The displays come from BibType.getBibTypeShortDescription.
	 */
	public void testGetLimiter_Format() throws Exception {
		try {
		    setup.trackAdds();
		    
		    // Create some specific test data
		    String commonTerm = "format";
		    TestBib[] bibs = TestBib.createArray(3, commonTerm);
			bibs[0].setBibType(2);
			bibs[1].setBibType(5);
			bibs[2].setBibType(2);
		    setup.add( bibs );
		    
		    RestSession session = new RestSession(setup.getSiteID());
		    CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), commonTerm);
		    assertEquals("Wrong number of results", 3, result.getTitleCount());
		    assertNotNull("Should have a format limiter", extractLimiter(result.getLimiters(), 6));
		    
		    // Get the limiter
		    CatalogSearchLimiter limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 6);
		    assertNotNull("Should have a limiter result object", limiter);
		    Collection<LimiterValue> limiterValues = limiter.getLimiterValues();
		    assertEquals("Wrong number of limiter values", 2, limiterValues.size());
		    
		    Iterator<LimiterValue> iter = limiterValues.iterator();
		    LimiterValue val = iter.next();
		    assertEquals("wrong key", String.valueOf(2), val.getKey());
		    assertEquals("wrong display", BibType.getBibTypeShortDescription(2), val.getDisplay());
		    assertEquals("wrong count", 2, val.getCount());
		    
		    val = iter.next();
		    assertEquals("wrong key", String.valueOf(5), val.getKey());
		    assertEquals("wrong display", BibType.getBibTypeShortDescription(5), val.getDisplay());
		    assertEquals("wrong count", 1, val.getCount());
        } finally {
            setup.removeAdds();
        }
	}
	
	/**
	 * The bibs have types 14, 15 and 14, and the two type-14 bibs get sub-types 134 and 121.
	 * Applying "14" keeps bibs[0] and bibs[2]. The next level has the type-14 description as its
	 * heading and the sub-type values 121 then 134, and applying 121 leaves bibs[2].
	 */
	public void testApplyLimiter_Format() throws Exception {
        try {
            setup.trackAdds();
            
            String commonTerm = "format";
            TestBib[] bibs = TestBib.createArray(3, 1, commonTerm);
            bibs[0].setBibType(14);
            bibs[0].setBibSubType(134);
            bibs[1].setBibType(15);
            bibs[2].setBibType(14);
            bibs[2].setBibSubType(121);
            setup.add( bibs );
            
            RestSession session = new RestSession(setup.getSiteID());
            CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), commonTerm);
            assertEquals("Wrong number of results", 3, result.getTitleCount());
            assertNotNull("Should have a format limiter", extractLimiter(result.getLimiters(), 6));
            
            // Get the limiter
            CatalogSearchLimiter limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 6);
            assertNotNull("Should have a limiter result object", limiter);
            assertNull("Should not have a heading", limiter.getHeading());
            Collection<LimiterValue> limiterValues = limiter.getLimiterValues();
            assertEquals("Wrong number of limiter values", 2, limiterValues.size());
            LimiterValue lv = limiterValues.iterator().next();
            assertEquals("Wrong limiter", String.valueOf(14), lv.getKey());
            result = CatalogViewServiceTestHelper.applyFormatLimiter(session, UserContext.getMyContextName(), lv);
            assertEquals("Wrong number of results", 2, result.getTitleCount());
            assertEquals("Wrong number of results", 2, result.getTitles().size());
            Iterator<TitleRecord> titles = result.getTitles().iterator();
            TitleRecord title = titles.next();
            assertEquals("Wrong title", bibs[0].getTitle(), title.getTitle());
            title = titles.next();
            assertEquals("Wrong title", bibs[2].getTitle(), title.getTitle());
            assertNotNull("Should have a format limiter", extractLimiter(result.getLimiters(), 6));
            
            // Get the new limiter
            limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 6);
            assertNotNull("Should have a limiter result object", limiter);
            assertEquals("Wrong heading", BibType.getBibTypeShortDescription(14), limiter.getHeading());
            limiterValues = limiter.getLimiterValues();
            assertEquals("Wrong number of limiter values", 2, limiterValues.size());
            Iterator<LimiterValue> iter = limiterValues.iterator();
            LimiterValue val = iter.next();
            // Sub-type values are keyed by the sub-type number and displayed with
            // BibSubType.getBibSubTypeText. They come back as 121 before 134, even though bibs[0],
            // with 134, was added first.
            assertEquals("wrong key", String.valueOf(121), val.getKey());
            assertEquals("wrong display", BibSubType.getBibSubTypeText(121), val.getDisplay());
            assertEquals("wrong count", 1, val.getCount());
            
            val = iter.next();
            assertEquals("wrong key", String.valueOf(134), val.getKey());
            assertEquals("wrong display", BibSubType.getBibSubTypeText(134), val.getDisplay());
            assertEquals("wrong count", 1, val.getCount());
            
            // Try again
            lv = limiterValues.iterator().next();
            result = CatalogViewServiceTestHelper.applyFormatLimiter(session, UserContext.getMyContextName(), lv);
            assertEquals("Wrong number of results", 1, result.getTitleCount());
            assertEquals("Wrong number of results", 1, result.getTitles().size());
            titles = result.getTitles().iterator();
            title = titles.next();
            assertEquals("Wrong title", bibs[2].getTitle(), title.getTitle());
            assertNull("Should not have a format limiter", extractLimiter(result.getLimiters(), 6));
        } finally {
            setup.removeAdds();
        }
	}
	
	/**
	 * All three bibs have type 2, so the limiter opens at the sub-type level with the type-2
	 * description as its heading. bibs[1] has no sub-type and appears under a "General" value
	 * listed first, and applying that value returns bibs[1] alone.
	 */
	public void testApplyLimiter_Format_GeneralFormat() throws Exception {
        try {
            setup.trackAdds();
            
            String commonTerm = "format";
            TestBib[] bibs = TestBib.createArray(3, 1, commonTerm);
            bibs[0].setBibType(2);
            bibs[0].setBibSubType(137);
            bibs[1].setBibType(2);
            bibs[2].setBibType(2);
            bibs[2].setBibSubType(138);
            setup.add( bibs );
            
            RestSession session = new RestSession(setup.getSiteID());
            CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), commonTerm);
            assertEquals("Wrong number of results", 3, result.getTitleCount());
            assertNotNull("Should have a format limiter", extractLimiter(result.getLimiters(), 6));
            
            // Get the limiter
            CatalogSearchLimiter limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 6);
            assertNotNull("Should have a limiter result object", limiter);
            assertEquals("Should not have a heading", BibType.getBibTypeShortDescription(2), limiter.getHeading());
            Collection<LimiterValue> limiterValues = limiter.getLimiterValues();
            assertEquals("Wrong number of limiter values", 3, limiterValues.size());
            Iterator<LimiterValue> iter = limiterValues.iterator();
            // the first is for the general search
            assertEquals("wrong limiter", "General", iter.next().getDisplay());
            assertEquals("wrong limiter", BibSubType.getBibSubTypeText(137), iter.next().getDisplay());
            assertEquals("wrong limiter", BibSubType.getBibSubTypeText(138), iter.next().getDisplay());
            LimiterValue lv = limiterValues.iterator().next();
            result = CatalogViewServiceTestHelper.applyFormatLimiter(session, UserContext.getMyContextName(), lv);
            assertEquals("Wrong number of results", 1, result.getTitleCount());
            assertEquals("Wrong number of results", 1, result.getTitles().size());
            Iterator<TitleRecord> titles = result.getTitles().iterator();
            TitleRecord title = titles.next();
            assertEquals("Wrong title", bibs[1].getTitle(), title.getTitle());
        } finally {
            setup.removeAdds();
        }
    }


	/**
	 * Both bibs share type 14, so the first getLimiter returns the sub-types 121 and 134 under the
	 * type-14 heading. Applying 121 gives bibs[1].
	 */
	public void testApplyLimiter_Format_AutoExpanded() throws Exception {
        try {
            setup.trackAdds();
            
            String commonTerm = "format";
            TestBib[] bibs = TestBib.createArray(2, 1, commonTerm);
            bibs[0].setBibType(14);
            bibs[0].setBibSubType(134);
            bibs[1].setBibType(14);
            bibs[1].setBibSubType(121);
            setup.add( bibs );
            
            RestSession session = new RestSession(setup.getSiteID());
            CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), commonTerm);
            assertEquals("Wrong number of results", 2, result.getTitleCount());
            assertNotNull("Should have a format limiter", extractLimiter(result.getLimiters(), 6));
            
            // Get the limiter
            CatalogSearchLimiter limiter = CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 6);
            assertNotNull("Should have a limiter result object", limiter);
            assertEquals("Wrong heading", BibType.getBibTypeShortDescription(14), limiter.getHeading());
            Collection<LimiterValue> limiterValues = limiter.getLimiterValues();
            assertEquals("Wrong number of limiter values", 2, limiterValues.size());
            
            Iterator<LimiterValue> iter = limiterValues.iterator();
            LimiterValue val = iter.next();
            assertEquals("wrong key", String.valueOf(121), val.getKey());
            assertEquals("wrong display", BibSubType.getBibSubTypeText(121), val.getDisplay());
            assertEquals("wrong count", 1, val.getCount());
            
            val = iter.next();
            assertEquals("wrong key", String.valueOf(134), val.getKey());
            assertEquals("wrong display", BibSubType.getBibSubTypeText(134), val.getDisplay());
            assertEquals("wrong count", 1, val.getCount());
            
            LimiterValue lv = limiterValues.iterator().next();
            result = CatalogViewServiceTestHelper.applyFormatLimiter(session, UserContext.getMyContextName(), lv);
            assertEquals("Wrong number of results", 1, result.getTitleCount());
            TitleRecord title = result.getTitles().iterator().next();
            assertEquals("Wrong title", bibs[1].getTitle(), title.getTitle());
            assertNull("Should not have a format limiter", extractLimiter(result.getLimiters(), 6));
        } finally {
            setup.removeAdds();
        }
    }

	/**
	 * A bare search, with no data added, still produces a history with one entry: index 0, the
	 * search term as its display, and type -1. Limiter entries, by contrast, carry their limiter
	 * type.
	 */
	public void testSearchBreadcrumb() throws Exception {
	    try {
	        setup.trackAdds();
	        RestSession session = new RestSession(setup.getSiteID());
            // Search the title
	        CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), "Bears");
	        // Make sure the breadcrumb is valid
	        List<LimiterHistoryElement> limiterHistory = result.getLimiterHistory();
	        assertNotNull("Should have a limiter history object", limiterHistory);
	        assertEquals("Should only have one element", 1, limiterHistory.size());
	        LimiterHistoryElement breadcrumb = limiterHistory.get(0);
	        assertNotNull("History element should exist", breadcrumb);
	        assertEquals("Wrong history element index", 0, breadcrumb.getIndex());
	        assertEquals("Wrong history element display", "Bears", breadcrumb.getDisplay());
	        assertEquals("Wrong history element display", -1, breadcrumb.getType());
	    } finally {
	        setup.removeAdds();
	    }
	}
	
	/**
	 * Applies the author of bibs[0] by its sortable key and expects the second breadcrumb to show
	 * the author as stored.
	 */
	public void testLimiterHistory_Author() throws Exception {
	    try {
	        setup.trackAdds();
	        
	        TestBib[] bibs = TestBib.createArray(2, LIMITER_HISTORY_SEARCH_TERM);
	        setup.add( bibs );
	      
	        // Runs the shared search, getLimiter and breadcrumb checks. The anonymous
	        // LimiterApplier supplies only the apply call, reading bibs from the enclosing method.
	        limiterHistory_testImpl(7, bibs[0].getAuthor(), new LimiterApplier() {
                @Override
                public CatalogSearchResults applyLimiter(RestSession session) throws Exception {
                    return CatalogViewServiceTestHelper.applyAuthorLimiter(session, UserContext.getMyContextName(), bibs[0].getAuthorSortable());
                }
            });
	    } finally {
	        setup.removeAdds();
	    }
	}
	
	public void testLimiterHistory_Series() throws Exception {
	    try {
	        setup.trackAdds();
	        
	        String SERIES_A = "Series A";
	        TestBib[] bibs = TestBib.createArray(2, 1, LIMITER_HISTORY_SEARCH_TERM);
	        bibs[0].addSubfieldTagToList(new BibMarc().createSubfieldTag(440, ' ', ' ', new Subfield('a', "Series A")));
	        bibs[1].addSubfieldTagToList(new BibMarc().createSubfieldTag(440, ' ', ' ', new Subfield('a', "Series A")));
	        
	        setup.add( bibs );
	        // The apply sends the same sort key that the series get test expects for "Series A",
	        // while the breadcrumb shows the plain name.
	        limiterHistory_testImpl(8, "Series A", new LimiterApplier() {
	            @Override
	            public CatalogSearchResults applyLimiter(RestSession session) throws Exception {
	                return CatalogViewServiceTestHelper.applySeriesLimiter(session, UserContext.getMyContextName(), StringHelper.makeSortKey("Series A", 10));
	            }
	        });
	    } finally {
	        setup.removeAdds();
	    }
	}
	
	public void testLimiterHistory_Language() throws Exception {
	    try {
	        setup.trackAdds();
	        
	        TestBib[] bibs = TestBib.createArray(2, 1, LIMITER_HISTORY_SEARCH_TERM);
	        bibs[0].addLanguagePrimary("ENG");
	        bibs[1].addLanguagePrimary("SPA");
	        setup.add( bibs );
	        
	        // The language breadcrumb shows the full name "English", while the apply sent the code
	        // "ENG".
	        limiterHistory_testImpl(9, "English", new LimiterApplier() {
                @Override
                public CatalogSearchResults applyLimiter(RestSession session) throws Exception {
                    return CatalogViewServiceTestHelper.applyLanguageLimiter(session, UserContext.getMyContextName(), "ENG");
                }
            });
	    } finally {
	        setup.removeAdds();
	    }
	}
	
	/**
	 * Three range applies on one session: 150 to 400, then 200 to 300, then 300 to 300. Each call
	 * checks that the history still has two entries, so a new page range replaces the previous one
	 * at index 1 instead of being appended after it.
	 */
	public void testLimiterHistory_ExtentPages() throws Exception {
	    try {
	        setup.trackAdds();
	        
	        TestBib[] bibs = TestBib.createArray(2, 1, LIMITER_HISTORY_SEARCH_TERM);
	        bibs[0].setExtent("200 p.");
	        bibs[1].setExtent("300 p.");
	        setup.add( bibs );
	        
	        // Passing null makes the helper open the session and run the search. The returned
	        // session is reused by the next two calls, which skip the search.
	        RestSession session = limiterHistory_testImpl(null, 17, "Pages: 150 - 400", new LimiterApplier() {
                @Override
                public CatalogSearchResults applyLimiter(RestSession session) throws Exception {
                    return CatalogViewServiceTestHelper.applyExtentPagesLimiter(session, UserContext.getMyContextName(), "150", "400");
                }
            });
	        
	        limiterHistory_testImpl(session, 17, "Pages: 200 - 300", new LimiterApplier() {
                @Override
                public CatalogSearchResults applyLimiter(RestSession session) throws Exception {
                    return CatalogViewServiceTestHelper.applyExtentPagesLimiter(session, UserContext.getMyContextName(), "200", "300");
                }
            });
	        
	        // When the minimum equals the maximum, the breadcrumb shows the single value, "Pages:
	        // 300", instead of a range.
	        limiterHistory_testImpl(session, 17, "Pages: 300", new LimiterApplier() {
                @Override
                public CatalogSearchResults applyLimiter(RestSession session) throws Exception {
                    return CatalogViewServiceTestHelper.applyExtentPagesLimiter(session, UserContext.getMyContextName(), "300", "300");
                }
            });
        } finally {
            setup.removeAdds();
        }
	}

	/**
	 * The minutes version of the range history test. It uses "Minutes:" as the breadcrumb prefix
	 * and shows the same replace-in-place behavior at index 1.
	 */
	public void testLimiterHistory_ExtentMinutes() throws Exception {
        try {
            setup.trackAdds();
            
            TestBib[] bibs = TestBib.createArray(2, 1, LIMITER_HISTORY_SEARCH_TERM);
            bibs[0].setExtent("200 min.");
            bibs[1].setExtent("300 min.");
            setup.add( bibs );
            
            RestSession session = limiterHistory_testImpl(null, 18, "Minutes: 150 - 400", new LimiterApplier() {
                @Override
                public CatalogSearchResults applyLimiter(RestSession session) throws Exception {
                    return CatalogViewServiceTestHelper.applyExtentMinutesLimiter(session, UserContext.getMyContextName(), "150", "400");
                }
            });
            
            limiterHistory_testImpl(session, 18, "Minutes: 200 - 300", new LimiterApplier() {
                @Override
                public CatalogSearchResults applyLimiter(RestSession session) throws Exception {
                    return CatalogViewServiceTestHelper.applyExtentMinutesLimiter(session, UserContext.getMyContextName(), "200", "300");
                }
            });
            
            limiterHistory_testImpl(session, 18, "Minutes: 300", new LimiterApplier() {
                @Override
                public CatalogSearchResults applyLimiter(RestSession session) throws Exception {
                    return CatalogViewServiceTestHelper.applyExtentMinutesLimiter(session, UserContext.getMyContextName(), "300", "300");
                }
            });
        } finally {
            setup.removeAdds();
        }
    }
	
	/**
	 * Applies the group "Award Group A" and then the name "Award Name A" within it. The history
	 * stays at two entries, and after the second call the breadcrumb shows the award name.
	 */
	public void testLimiterHistory_Award() throws Exception {
        try {
            setup.trackAdds();
            
            TestConfigDistrict cd = TestConfigDistrict.getCurrentDistrict();
            cd.setAllowAwardWinners(true);
            setup.add(cd);
            
            TestBib[] bibs = TestBib.createArray(3, 1, LIMITER_HISTORY_SEARCH_TERM);
            setup.add( bibs );
            
            TestAwards awards = new TestAwards();
            awards.addAward("Award Group A", "Award Name A", bibs[0]);
            awards.addAward("Award Group A", "Award Name A", bibs[1]);
            awards.addAward("Award Group B", "Award Name B", bibs[2]);
            setup.add(awards);
            
            RestSession session = limiterHistory_testImpl(null, 10, "Award Group A", new LimiterApplier() {
                @Override
                public CatalogSearchResults applyLimiter(RestSession session) throws Exception {
                    return CatalogViewServiceTestHelper.applyAwardLimiter(session, UserContext.getMyContextName(), awards.getAwardGroupID("Award Group A").toString());
                }
            });
            
            limiterHistory_testImpl(session, 10, "Award Name A", new LimiterApplier() {
                @Override
                public CatalogSearchResults applyLimiter(RestSession session) throws Exception {
                    return CatalogViewServiceTestHelper.applyAwardLimiter(session, UserContext.getMyContextName(), awards.getAwardNameID("Award Group A", "Award Name A").toString());
                }
            });
        } finally {
            setup.removeAdds();
        }
    }
	
	/**
	 * With both bibs in one group, the name can be applied after a single getLimiter, and the
	 * breadcrumb shows only "Award Name A".
	 */
	public void testLimiterHistory_Award_AutoExpanded() throws Exception {
        try {
            setup.trackAdds();
            
            TestConfigDistrict cd = TestConfigDistrict.getCurrentDistrict();
            cd.setAllowAwardWinners(true);
            setup.add(cd);
            
            TestBib[] bibs = TestBib.createArray(2, 1, LIMITER_HISTORY_SEARCH_TERM);
            setup.add( bibs );
            
            TestAwards awards = new TestAwards();
            awards.addAward("Award Group A", "Award Name A", bibs[0]);
            awards.addAward("Award Group A", "Award Name B", bibs[1]);
            setup.add(awards);
            
            limiterHistory_testImpl(10, "Award Name A", new LimiterApplier() {
                @Override
                public CatalogSearchResults applyLimiter(RestSession session) throws Exception {
                    return CatalogViewServiceTestHelper.applyAwardLimiter(session, UserContext.getMyContextName(), awards.getAwardNameID("Award Group A", "Award Name A").toString());
                }
            });
        } finally {
            setup.removeAdds();
        }
    }
	
	/**
	 * Two BibType.Type.BOOK bibs with sub-types 138 and 137, plus one BibType.Type.COMPUTER bib.
	 * The test applies type "2" and expects that type's short description as the breadcrumb, then
	 * applies sub-type "138" and expects its text.
	 */
	public void testLimiterHistory_Format() throws Exception {
        try {
            setup.trackAdds();
            
            TestBib[] bibs = TestBib.createArray(3, 1, LIMITER_HISTORY_SEARCH_TERM);
            bibs[0].setBibType(BibType.Type.BOOK);
            bibs[0].setBibSubType(138);
            bibs[1].setBibType(BibType.Type.BOOK);
            bibs[1].setBibSubType(137);
            bibs[2].setBibType(BibType.Type.COMPUTER);
            setup.add(bibs);
            
            RestSession session = limiterHistory_testImpl(null, 6, BibType.getBibTypeShortDescription(2), new LimiterApplier() {
                @Override
                public CatalogSearchResults applyLimiter(RestSession session) throws Exception {
                    return CatalogViewServiceTestHelper.applyFormatLimiter(session, UserContext.getMyContextName(), String.valueOf(2));
                }
            });
            
            limiterHistory_testImpl(session, 6, BibSubType.getBibSubTypeText(138), new LimiterApplier() {
                @Override
                public CatalogSearchResults applyLimiter(RestSession session) throws Exception {
                    return CatalogViewServiceTestHelper.applyFormatLimiter(session, UserContext.getMyContextName(), String.valueOf(138));
                }
            });
        } finally {
            setup.removeAdds();
        }
    }

	/**
	 * With both bibs of one type, sub-type 138 is applied directly, and the breadcrumb is just the
	 * sub-type text.
	 */
	public void testLimiterHistory_Format_AutoExpanded() throws Exception {
        try {
            setup.trackAdds();
            
            TestBib[] bibs = TestBib.createArray(2, 1, LIMITER_HISTORY_SEARCH_TERM);
            bibs[0].setBibType(BibType.Type.BOOK);
            bibs[0].setBibSubType(138);
            bibs[1].setBibType(BibType.Type.BOOK);
            bibs[1].setBibSubType(137);
            setup.add(bibs);
            
            limiterHistory_testImpl(6, BibSubType.getBibSubTypeText(138), new LimiterApplier() {
                @Override
                public CatalogSearchResults applyLimiter(RestSession session) throws Exception {
                    return CatalogViewServiceTestHelper.applyFormatLimiter(session, UserContext.getMyContextName(), String.valueOf(138));
                }
            });
        } finally {
            setup.removeAdds();
        }
    }

	/**
	 * First applies S0, with SUBJECTS[0] as the breadcrumb. Then applies S1 under S0 and expects
	 * "S0 -- S1": both levels joined with " -- " in the single entry at index 1.
	 */
	public void testLimiterHistory_Subject() throws Exception {
		try {
		    setup.trackAdds();
		    
		    String[] SUBJECTS = RandomHelper.getSubjectsSorted(4);
		    TestBib[] bibs = TestBib.createArray(3, 1, LIMITER_HISTORY_SEARCH_TERM);
			bibs[0].subject = null;
			bibs[0].addSubfieldTagToList( BibMarc.createNewSubFieldTag(650, ' ', '0', 
																	   new char[] {'a', 'x'}, 
																	   new String[] {SUBJECTS[0], SUBJECTS[1]}) );
			bibs[1].subject = null;
			bibs[1].addSubfieldTagToList( BibMarc.createNewSubFieldTag(650, ' ', '0', 
			                                                           new char[] {'a', 'x'}, 
			                                                           new String[] {SUBJECTS[0], SUBJECTS[2]}) );
			bibs[2].subject = SUBJECTS[3];
	        
	        setup.add( bibs );
	        UpdateVopacSubjectsJoblet.waitForOfflineUpdateVopacSubjects();
	        // Looked up once, after the subject update finishes, and captured by both appliers.
	        // The second applier uses it as the parent when it looks up S1's ID at run time.
	        final Long subject0ID = VopacLimiterSubjectBaseTest.getVopacHeadingID(setup.getConnection(), SUBJECTS[0], null, 3);
	        
	        RestSession session = limiterHistory_testImpl(null, 13, SUBJECTS[0], new LimiterApplier() {
                @Override
                public CatalogSearchResults applyLimiter(RestSession session) throws Exception {
                    return CatalogViewServiceTestHelper.applySubjectLimiter(session, UserContext.getMyContextName(), subject0ID.toString());
                }
            });
	        limiterHistory_testImpl(session, 13, SUBJECTS[0] + " -- " + SUBJECTS[1], new LimiterApplier() {
                @Override
                public CatalogSearchResults applyLimiter(RestSession session) throws Exception {
                    Long subject1ID = VopacLimiterSubjectBaseTest.getVopacHeadingID(setup.getConnection(), SUBJECTS[1], subject0ID, 3);
                    return CatalogViewServiceTestHelper.applySubjectLimiter(session, UserContext.getMyContextName(), subject1ID.toString());
                }
            });
        } finally {
            setup.removeAdds();
        }
	}
	
	/**
	 * A single apply of S1 under S0 still yields the joined breadcrumb "S0 -- S1", even though S0
	 * is never applied on its own.
	 */
	public void testLimiterHistory_Subject_AutoExpanded() throws Exception {
        try {
            setup.trackAdds();
            
            String[] SUBJECTS = RandomHelper.getSubjectsSorted(3);
            // Create some specific test data
            TestBib[] bibs = TestBib.createArray(2, 1, LIMITER_HISTORY_SEARCH_TERM);
            bibs[0].subject = null;
            bibs[0].addSubfieldTagToList( BibMarc.createNewSubFieldTag(650, ' ', '0', 
                                                                       new char[] {'a', 'x'}, 
                                                                       new String[] {SUBJECTS[0], SUBJECTS[1]}) );
            bibs[1].subject = null;
            bibs[1].addSubfieldTagToList( BibMarc.createNewSubFieldTag(650, ' ', '0', 
                                                                       new char[] {'a', 'x'}, 
                                                                       new String[] {SUBJECTS[0], SUBJECTS[2]}) );
            
            setup.add( bibs );
            
            UpdateVopacSubjectsJoblet.waitForOfflineUpdateVopacSubjects();
            
            // Both IDs are looked up inside the applier, so they are read only after the helper
            // has run its search and getLimiter.
            limiterHistory_testImpl(13, SUBJECTS[0] + " -- " + SUBJECTS[1], new LimiterApplier() {
                @Override
                public CatalogSearchResults applyLimiter(RestSession session) throws Exception {
                    Long subject0ID = VopacLimiterSubjectBaseTest.getVopacHeadingID(setup.getConnection(), SUBJECTS[0], null, 3);
                    Long subject1ID = VopacLimiterSubjectBaseTest.getVopacHeadingID(setup.getConnection(), SUBJECTS[1], subject0ID, 3);
                    return CatalogViewServiceTestHelper.applySubjectLimiter(session, UserContext.getMyContextName(), subject1ID.toString());
                }
            });
        } finally {
            setup.removeAdds();
        }
    }

	/**
	 * The genre version of the subject history test, using type 16 and 8 as the lookup argument.
	 * The breadcrumbs are GENRES[0] and then "G0 -- G1".
	 */
	public void testLimiterHistory_Genre() throws Exception {
		try {
		    setup.trackAdds();
		    
		    String[] GENRES = RandomHelper.getSubjectsSorted(4);
		    TestBib[] bibs = TestBib.createArray(3, 1, LIMITER_HISTORY_SEARCH_TERM);
			bibs[0].genre = null;
			bibs[0].addSubfieldTagToList( BibMarc.createNewSubFieldTag(650, ' ', '0', 
																	   new char[] {'a', 'v', 'v'}, 
																	   new String[] {"Base Subject", GENRES[0], GENRES[1]}) );
			bibs[1].genre = null;
			bibs[1].addSubfieldTagToList( BibMarc.createNewSubFieldTag(650, ' ', '0', 
			                                                           new char[] {'a', 'v', 'v'}, 
			                                                           new String[] {"Base Subject", GENRES[0], GENRES[2]}) );
			bibs[2].genre = GENRES[3];
	        
	        setup.add( bibs );
	        UpdateVopacSubjectsJoblet.waitForOfflineUpdateVopacSubjects();
	        final Long genre0ID = VopacLimiterSubjectBaseTest.getVopacHeadingID(setup.getConnection(), GENRES[0], null, 8);
	        
	        RestSession session = limiterHistory_testImpl(null, 16, GENRES[0], new LimiterApplier() {
                @Override
                public CatalogSearchResults applyLimiter(RestSession session) throws Exception {
                    return CatalogViewServiceTestHelper.applyGenreLimiter(session, UserContext.getMyContextName(), genre0ID.toString());
                }
            });
	        limiterHistory_testImpl(session, 16, GENRES[0] + " -- " + GENRES[1], new LimiterApplier() {
                @Override
                public CatalogSearchResults applyLimiter(RestSession session) throws Exception {
                    Long genre1ID = VopacLimiterSubjectBaseTest.getVopacHeadingID(setup.getConnection(), GENRES[1], genre0ID, 8);
                    return CatalogViewServiceTestHelper.applyGenreLimiter(session, UserContext.getMyContextName(), genre1ID.toString());
                }
            });
        } finally {
            setup.removeAdds();
        }
	}

	/**
	 * The genre version of the auto-expanded history test: one apply of G1 under G0 gives the
	 * breadcrumb "G0 -- G1".
	 */
	public void testLimiterHistory_Genre_AutoExpanded() throws Exception {
        try {
            setup.trackAdds();
            
            String[] GENRES = RandomHelper.getSubjectsSorted(3);
            // Create some specific test data
            TestBib[] bibs = TestBib.createArray(2, 1, LIMITER_HISTORY_SEARCH_TERM);
            bibs[0].genre = null;
            bibs[0].addSubfieldTagToList( BibMarc.createNewSubFieldTag(650, ' ', '0', 
                                                                       new char[] {'a', 'v', 'v'}, 
                                                                       new String[] {"Base Subject", GENRES[0], GENRES[1]}) );
            bibs[1].genre = null;
            bibs[1].addSubfieldTagToList( BibMarc.createNewSubFieldTag(650, ' ', '0', 
                                                                       new char[] {'a', 'v', 'v'}, 
                                                                       new String[] {"Base Subject", GENRES[0], GENRES[2]}) );
            
            setup.add( bibs );
            
            UpdateVopacSubjectsJoblet.waitForOfflineUpdateVopacSubjects();
            
            limiterHistory_testImpl(16, GENRES[0] + " -- " + GENRES[1], new LimiterApplier() {
                @Override
                public CatalogSearchResults applyLimiter(RestSession session) throws Exception {
                    Long genre0ID = VopacLimiterSubjectBaseTest.getVopacHeadingID(setup.getConnection(), GENRES[0], null, 8);
                    Long genre1ID = VopacLimiterSubjectBaseTest.getVopacHeadingID(setup.getConnection(), GENRES[1], genre0ID, 8);
                    return CatalogViewServiceTestHelper.applyGenreLimiter(session, UserContext.getMyContextName(), genre1ID.toString());
                }
            });
        } finally {
            setup.removeAdds();
        }
    }

	/**
	 * A callback that lets limiterHistory_testImpl run the common search, getLimiter and
	 * breadcrumb checks while each test supplies its own apply call. The anonymous subclasses read
	 * test locals such as bibs, awards or heading IDs.
	 */
	private static abstract class LimiterApplier {
	    public abstract CatalogSearchResults applyLimiter(RestSession session) throws Exception;
	}
	
	/**
	 * Starts from a new session by delegating with a null session.
	 */
	private RestSession limiterHistory_testImpl(int limiterType, String expectedDisplay, LimiterApplier applier) throws Exception {
	    return limiterHistory_testImpl(null, limiterType, expectedDisplay, applier);
	}
	
	/**
	 * With a null session, opens one, searches LIMITER_HISTORY_SEARCH_TERM and asserts that the
	 * limiter type is listed; with an existing session, continues from its current state. In both
	 * cases it calls getLimiter before the apply, then requires exactly two history entries, with
	 * entry 1 having index 1, the expected display and the limiter type. It returns the session so
	 * a caller can chain further applies.
	 */
	private RestSession limiterHistory_testImpl(RestSession session, int limiterType, String expectedDisplay, LimiterApplier applier) throws Exception {
	    // Search the title
        CatalogSearchResults result = null;
        // Only want to start a session and run the basic search if we are not passing in a session to continue on
	    if( session == null ) {
	        session = new RestSession(setup.getSiteID());
	        result = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), LIMITER_HISTORY_SEARCH_TERM);
	        assertNotNull("Result set did not have a limiter of type: " + limiterType, extractLimiter(result.getLimiters(), limiterType));
	    }
	    // get and apply the limiter
	    CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), limiterType);
	    // The result of getLimiter above is not read; the call is made so that this apply is
	    // allowed.
	    result = applier.applyLimiter(session);
	    
        // Make sure the breadcrumb is valid
        List<LimiterHistoryElement> limiterHistory = result.getLimiterHistory();
        assertNotNull("Should have a limiter history object", limiterHistory);
        // Two entries means the search at index 0 plus one limiter. Chained calls for the same
        // type also leave two, because a later limiter of that type takes over index 1.
        assertEquals("Should only have one element", 2, limiterHistory.size());
        
        LimiterHistoryElement breadcrumb = limiterHistory.get(1);
        assertNotNull("History element should exist", breadcrumb);
        assertEquals("Wrong history element index", 1, breadcrumb.getIndex() );
        assertEquals("Wrong history element display", expectedDisplay, breadcrumb.getDisplay());
        assertEquals("Wrong history element display", limiterType, breadcrumb.getType() );
        
        return session;
	}

	/**
	 * Bibs: Gerry/ENG, Peters/SPA, Peters/ENG. Author Peters leaves bibs[1] and bibs[2], and ENG
	 * then leaves bibs[2], with a history of search, author (type 7) and language (type 9).
	 * Removing the author entry keeps only ENG over the search, giving bibs[0] and bibs[2].
	 * Removing the language entry brings back all three.
	 */
	public void testRemoveLimiter() throws Exception {
	    try {
	        setup.trackAdds();
	        
	        // Create some test data
	        String commonTerm = "removeTerm";
	        TestBib[] bibs = TestBib.createArray(3, 1, commonTerm);
	        bibs[0].setAuthor("Gerry, Ryan");
	        bibs[0].addLanguagePrimary("ENG");
	        
	        bibs[1].setAuthor("Peters, Brian");
	        bibs[1].addLanguagePrimary("SPA");
	        
	        bibs[2].setAuthor("Peters, Brian");
	        bibs[2].addLanguagePrimary("ENG");
	        
	        setup.add( bibs );
	        
	        RestSession session = new RestSession(setup.getSiteID());
	        CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), commonTerm);
	        
	        // Apply the author limiter
	        CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 7);
	        result = CatalogViewServiceTestHelper.applyAuthorLimiter(session, UserContext.getMyContextName(), bibs[1].getAuthorSortable());
	        assertEquals("wrong number of results", 2, result.getTitles().size());
	        
	        Iterator<TitleRecord> titles = result.getTitles().iterator();
	        assertEquals(bibs[1].getTitle(), titles.next().getTitle());
	        assertEquals(bibs[2].getTitle(), titles.next().getTitle());
	        
	        // Apply the language limiter
	        CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 9);
	        result = CatalogViewServiceTestHelper.applyLanguageLimiter(session, UserContext.getMyContextName(), "ENG");
	        assertEquals("wrong number of results", 1, result.getTitles().size());
	        
	        titles = result.getTitles().iterator();
	        assertEquals(bibs[2].getTitle(), titles.next().getTitle());
	        
	        List<LimiterHistoryElement> history = result.getLimiterHistory();
	        assertEquals("wrong number of elements", 3, history.size());
	        assertEquals("wrong limiter at index 2", 7, history.get(1).getType());
	        assertEquals("wrong limiter at index 1", 9, history.get(2).getType());
	        
	        // Remove the author limiter
	        result = CatalogViewServiceTestHelper.removeLimiter(session, UserContext.getMyContextName(), history.get(1).getIndex());
	        // After index 1 is removed, the language entry moves down to index 1. That is why the
	        // next removal reads its index from the new history instead of reusing the old one.
	        assertEquals("wrong number of results", 2, result.getTitles().size());
	        
	        titles = result.getTitles().iterator();
            assertEquals(bibs[0].getTitle(), titles.next().getTitle());
            assertEquals(bibs[2].getTitle(), titles.next().getTitle());
	        
	        history = result.getLimiterHistory();
	        assertEquals("wrong number of elements", 2, history.size());
            assertEquals("wrong limiter at index 1", 9, history.get(1).getType());
            
	        // Remove the language limiter
            result = CatalogViewServiceTestHelper.removeLimiter(session, UserContext.getMyContextName(), history.get(1).getIndex());
            assertEquals("wrong number of results", 3, result.getTitles().size());
            
            titles = result.getTitles().iterator();
            assertEquals(bibs[0].getTitle(), titles.next().getTitle());
            assertEquals(bibs[1].getTitle(), titles.next().getTitle());
            assertEquals(bibs[2].getTitle(), titles.next().getTitle());
            
            history = result.getLimiterHistory();
            assertEquals("wrong number of elements", 1, history.size());
	    } finally {
	        setup.removeAdds();
	    }
	}
	
	/**
	 * The history holds the search at index 0 and one author limiter at index 1. Index 0 is
	 * refused because the search term cannot be removed, and index 2 is past the end. Both fail
	 * with InvalidParameterValue and a message naming the index.
	 */
	public void testRemoveLimiter_InvalidIndexes() throws Exception {
	    try {
	        setup.trackAdds();
	        
	        // Create some test data
	        String commonTerm = "removeTerm";
	        TestBib[] bibs = TestBib.createArray(3, 1, commonTerm);
	        setup.add( bibs );
	        
	        RestSession session = new RestSession(setup.getSiteID());
	        CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), commonTerm);
	        
	     // Apply the author limiter
            CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 7);
            CatalogViewServiceTestHelper.applyAuthorLimiter(session, UserContext.getMyContextName(), bibs[1].getAuthorSortable());
            
            try {
                CatalogViewServiceTestHelper.removeLimiter(session, UserContext.getMyContextName(), 0);
                fail("Expected an error when removing history at index 0 (search term)");
            } catch (CogniteAPIException ex) {
                assertEquals("Wrong message", "Can not remove history at index 0", ex.getMessage());
                assertEquals("Wrong code", CogniteAPIException.CogniteAPIErrorCode.InvalidParameterValue, ex.getCogniteAPIError());
            }
            
            try {
                CatalogViewServiceTestHelper.removeLimiter(session, UserContext.getMyContextName(), 2);
                fail("Expected an error when removing history at index 2 (out of bounds)");
            } catch (CogniteAPIException ex) {
                assertEquals("Wrong message", "Can not remove history at index 2", ex.getMessage());
                assertEquals("Wrong code", CogniteAPIException.CogniteAPIErrorCode.InvalidParameterValue, ex.getCogniteAPIError());
            }
            
	    } finally {
	        setup.removeAdds();
	    }
	}
	
	/**
	 * Walks type 7 through its states. After the search it is listed but not populated, so an
	 * apply fails with LimiterNotReady. After getLimiter the apply works. After that the type is
	 * no longer listed, so a second apply fails with LimiterNotAvailable.
	 */
	public void testApplyLimiter_ErrorConditions() throws Exception {
	    try {
	        setup.trackAdds();
	        
	        // Create some test data
	        TestBib[] bibs = TestBib.createArray(2, LIMITER_HISTORY_SEARCH_TERM);
	        setup.add( bibs );
	        
	        // The same applier is used for all three apply attempts, so each one sends the same
	        // author key.
	        LimiterApplier applier = new LimiterApplier() {
	            @Override
	            public CatalogSearchResults applyLimiter(RestSession session) throws Exception {
	                return CatalogViewServiceTestHelper.applyAuthorLimiter(session, UserContext.getMyContextName(), bibs[0].getAuthorSortable());
	            }
	        };
	        int limiterType = 7;
	        
	        RestSession session = new RestSession( setup.getSiteID() );
	        CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), LIMITER_HISTORY_SEARCH_TERM);
	        
	        // Test trying to apply a limiter that has not been populated yet
	        assertNotNull("Should have a limiter, type" + limiterType, extractLimiter(result.getLimiters(), limiterType));
	        try {
	            applier.applyLimiter(session);
	            fail("Expected an error when applying a limiter that was not ready");
	        } catch(CogniteAPIException ex) {
	            assertEquals("wrong error code", CogniteAPIException.CogniteAPIErrorCode.LimiterNotReady, ex.getCogniteAPIError());
	            assertEquals("wrong error message", "Limiter type " + limiterType + " is in an invalid state for this action", ex.getMessage());
	        }
	        
	        // Get the limiter
	        CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), limiterType);
	        
	        // Apply the limiter
	        result = applier.applyLimiter(session);
	        // Once the author value is applied, the type disappears from the result, which is what
	        // makes the next apply fail.
	        assertNull("should not have limiter of type " + limiterType, extractLimiter(result.getLimiters(), limiterType));
	        
	        // Try to apply the limiter again now that it is no longer available
	        try {
	            applier.applyLimiter(session);
	            fail("Expected an error when applying a limiter that was not ready");
	        } catch(CogniteAPIException ex) {
	            assertEquals("wrong error code", CogniteAPIException.CogniteAPIErrorCode.LimiterNotAvailable, ex.getCogniteAPIError());
	            assertEquals("wrong error message", "Limiter type " + limiterType + " is not available for the current search state", ex.getMessage());
	        }
	        
	    } finally {
	        setup.removeAdds();
	    }
	}
	
	// Not a valid limiter type for the catalog view service
	public void testApplyInvalidLimiter() throws Exception {
	    // Turns on setUseFountasAndPinnell for the site through a local cs that hides the field,
	    // and gives the bibs values from MarcHelper.fountasPinnellCodes. Type 4 is still not
	    // listed, and a generic apply by the name "fountaspinnell" is refused with
	    // LimiterNotAvailable.
	    try {
	        setup.trackAdds();
	        
	        // Set up the site for FandP
	        TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
	        cs.setUseFountasAndPinnell(true);
	        setup.add(cs);
	        
	        // Test data
	        TestBib[] bibs = TestBib.createArray(2, LIMITER_HISTORY_SEARCH_TERM);
	        bibs[0].fountasPinnell = MarcHelper.fountasPinnellCodes[26];
            bibs[1].fountasPinnell = MarcHelper.fountasPinnellCodes[25];
            setup.add( bibs );
            
            RestSession session = new RestSession( setup.getSiteID() );
            CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), LIMITER_HISTORY_SEARCH_TERM);
            
            assertNull("Should not have the non-cognite limiter fountas and pinnell", extractLimiter(result.getLimiters(), 4));
            
            try {
                // The generic applyLimiter identifies the limiter by name instead of by number.
                // For a name this API does not accept, the error is LimiterNotAvailable, with the
                // name in the message.
                CatalogViewServiceTestHelper.applyLimiter(session, UserContext.getMyContextName(), "fountaspinnell", bibs[0].fountasPinnell);
                fail("Expected an error trying to apply a non-cognite limiter");
            } catch (CogniteAPIException ex) {
                assertEquals("wrong error code", CogniteAPIException.CogniteAPIErrorCode.LimiterNotAvailable, ex.getCogniteAPIError());
                assertEquals("wrong error message", "Limiter fountaspinnell is not a valid limiter for this API", ex.getMessage());
            }
	    } finally {
	        setup.removeAdds();
	    }
	}
	
	// Not a valid limiter type for the catalog view service
    public void testGetInvalidLimiter() throws Exception {
        // Uses the same site setting and data as the apply case, but asks getLimiter for type 4.
        // The error here is InvalidParameterValue with "Unable to populate search limiter with
        // type 4", unlike the LimiterNotAvailable returned for type 18 in the next test.
        try {
            setup.trackAdds();
            
            // Set up the site for FandP
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setUseFountasAndPinnell(true);
            setup.add(cs);
            
            // Test data
            TestBib[] bibs = TestBib.createArray(2, LIMITER_HISTORY_SEARCH_TERM);
            bibs[0].fountasPinnell = MarcHelper.fountasPinnellCodes[26];
            bibs[1].fountasPinnell = MarcHelper.fountasPinnellCodes[25];
            setup.add( bibs );
            
            RestSession session = new RestSession( setup.getSiteID() );
            CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), LIMITER_HISTORY_SEARCH_TERM);
            
            assertNull("Should not have the non-cognite limiter fountas and pinnell", extractLimiter(result.getLimiters(), 4));
            
            try {
                CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 4);
                fail("Expected an error trying to get a non-cognite limiter");
            } catch (CogniteAPIException ex) {
                assertEquals("wrong error code", CogniteAPIException.CogniteAPIErrorCode.InvalidParameterValue, ex.getCogniteAPIError());
                assertEquals("wrong error message", "Unable to populate search limiter with type 4", ex.getMessage());
            }
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * The two plain bibs have no minutes extent, so type 18 is not listed. getLimiter for it fails
     * with LimiterNotAvailable and the same "not available for the current search state" message
     * used for applies.
     */
    public void testGetLimiter_NotReady() throws Exception {
        try {
            setup.trackAdds();
            
            TestBib[] bibs = TestBib.createArray(2, LIMITER_HISTORY_SEARCH_TERM);
            setup.add( bibs );
            
            RestSession session = new RestSession( setup.getSiteID() );
            CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), LIMITER_HISTORY_SEARCH_TERM);
            // Make sure there is no minutes limiter
            assertNull("Should not have the minutes limiter", extractLimiter(result.getLimiters(), 18));
            
            try {
                CatalogViewServiceTestHelper.getLimiter(session, UserContext.getMyContextName(), 18);
                fail("Expected an error trying to get a non-cognite limiter");
            } catch (CogniteAPIException ex) {
                assertEquals("wrong error code", CogniteAPIException.CogniteAPIErrorCode.LimiterNotAvailable, ex.getCogniteAPIError());
                assertEquals("wrong error message", "Limiter type 18 is not available for the current search state", ex.getMessage());
            }
        } finally {
            setup.removeAdds();
        }
    }
    
	/**
	 * Adds two plain bibs and two bibs tied to a digital content provider through its bib type and
	 * ID, all sharing the term. The default search lists limiters, while the overload with "LOCAL"
	 * as an extra argument returns none.
	 */
	public void testDigitalSearch_NoNarrowingOptions() throws Exception {
        try {
            setup.trackAdds();
            
            TestBib[] bibs = TestBib.createArray(2, LIMITER_HISTORY_SEARCH_TERM);
            setup.add( bibs );
            TestDigitalContentProvider safari = TestDigitalContentProvider.createSafariMontage();
            setup.add(safari);
            TestBib[] safariBibs = TestBib.createArray(2, LIMITER_HISTORY_SEARCH_TERM);
            safariBibs[0].setBibType(safari.getBibType());
            safariBibs[0].setDigitalContentProviderID(safari.getDigitalContentProviderID());
            safariBibs[1].setBibType(safari.getBibType());
            safariBibs[1].setDigitalContentProviderID(safari.getDigitalContentProviderID());
            setup.add( safariBibs );
            
            RestSession session = new RestSession( setup.getSiteID() );
            CatalogSearchResults results = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), LIMITER_HISTORY_SEARCH_TERM);
            // Only checks that some limiters are present, not which types they are.
            assertEquals("Should have some limiters", true, results.getLimiters().size() > 0);
            
            results = CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(), LIMITER_HISTORY_SEARCH_TERM, "LOCAL");
            assertEquals("Should have no limiters", true, results.getLimiters().size() == 0);
            
        } finally {
            setup.removeAdds();
        }
    }
	
	/**
	 * Extracts the limiter by type from the list of all limiters
	 * @param limiters the limiter collection
	 * @param type the type to extract
	 * @return the limiter with the specified type, or null if none can be found
	 */
	private SearchLimiter extractLimiter(Collection<SearchLimiter> limiters, int type) {
	    // The loop stops at the first match, so if two limiters had the same type, only the
	    // earlier one would be returned. An empty collection yields null, while a null collection
	    // would make the for-each throw NullPointerException. Tests assert on the null result to
	    // show that a type is no longer offered.
	    SearchLimiter result = null;
	    for( SearchLimiter searchLimiter : limiters ) {
	        if( searchLimiter.getType() == type ) {
	            result = searchLimiter;
	            break;
	        }
	    }
	    
	    return result;
	}
	
	/**
	 * Runs this class on its own. It sets the TEST_DETECT_LEFTOVER_DATA system property to "TRUE",
	 * calls DestinyConfigurator.configure(), and then passes the class name to
	 * DestinyTestRunner.main.
	 */
	public static void main(String[] args) {
		// Flag the run so that data left over by the tests is detected
		final String FLAG_LEFTOVERS_PTY = "TEST_DETECT_LEFTOVER_DATA";
        System.setProperty(FLAG_LEFTOVERS_PTY, "TRUE");
		String[] testCaseName = { CatalogViewServiceNarrowingTest.class.getName() };
		DestinyConfigurator.configure();
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Because newSuite is created empty, countTestCases() is below 1, and the test methods always
	 * come from DestinyTestCase.getSpecificTestMethods. The suite is then wrapped in a
	 * BaseTestSetup and stored in the static setup field that setUp, tearDown and every test read.
	 */
	public static Test suite(){
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		if (testType != null || newSuite == null
				|| newSuite.countTestCases() < 1)
		{
			newSuite = DestinyTestCase
					.getSpecificTestMethods(CatalogViewServiceNarrowingTest.class);
		}
		setup = new BaseTestSetup(newSuite);
		return setup;
	}
	
}
