package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestPublisher;
import com.lanvalix.fsc.destiny.entity.data.TestSitePatron;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookBudgetCategory;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookVendor;
import com.lanvalix.fsc.destiny.entity.ejb.MarcKeywordSpecs;
import com.lanvalix.fsc.destiny.entity.ejb.PatronKeyword;
import com.lanvalix.fsc.destiny.entity.ejb.PatronKeywordBean;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.lucenehelper.BadKeywordSearchException;
import com.lanvalix.fsc.lucenehelper.SearchResults;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests for the various KeywordUtil keyword methods.
 *
 */
public final class KeywordUtilTest extends DestinyTestCase {
    //~ Static/Instance fields ---------------------------------------------------------------------

    /**
     * <code>TEST_ALL_TEST_TYPE</code> final string
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * <code>setup</code> which is the setup class for unit test
     */
    private static EntityTestSetup setup = null;

    /** <code>pkRemote</code> patron keyword EJB used to index patrons */
    private PatronKeyword pkRemote;

    //~ Constructors -------------------------------------------------------------------------------

    /**
     * Creates a new KeywordUtilTest object.
     *
     * @param name test name
     */
    public KeywordUtilTest(String name) {
        super(name);
    }

    //~ Methods ------------------------------------------------------------------------------------

    @Override
    protected void setUp()
            throws Exception {
        super.setUp();

        // Indexing is turned on for every test, because the rebuild tests turn it off while they
        // run.
        TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
        pkRemote = (PatronKeyword) EJBFactory.lookup(PatronKeywordBean.class);
    }

    @Override
    protected void tearDown()
            throws Exception {
        super.tearDown();
    }

    /**
     * Tests building the keyword temp table from keyword search results, and that a duplicate ID
     * is not added twice.
     *
     * @throws Exception on error
     */
    public void testBuildKeywordTempTable()
            throws Exception {
        int lotsOfHits = 1600;
        int idStartNum = 10000;

        // arbitrary starting relevance, also used as the increment
        float relevanceStartNum = (float) .00100;

        // key=ID, value=relevance
        Map<Long, Float> keywordResults = new HashMap<Long, Float>(lotsOfHits + 1);

        Connection con = setup.getConnection();
        int cnt;
        float relevance = relevanceStartNum;

        // The bound repeats the value of lotsOfHits. It inserts IDs 10000 through 11599, with
        // relevance rising by 0.001 each time (0.001, 0.002, … 1.600).
        for (cnt = idStartNum; (cnt - idStartNum) < 1600; cnt++) {
            keywordResults.put(new Long(cnt), new Float(relevance));
            relevance += relevanceStartNum;
        }

        // put an existing ID in again to make sure it is not added twice
        keywordResults.put(new Long(10000), new Float(.001));

        // The map keeps one entry per key, so the second put for 10000 replaced the first. Exactly
        // 1600 IDs reach buildKeywordTempTable, and ID 10000 carries relevance 0.001.
        try {
            KeywordUtil.buildKeywordTempTable(con, keywordResults);
            assertEquals("Wrong number if ID's added", 1600L,
                DbUtilCommon.getQueryCount(con, "Select Count(*) From #TempTable;"));
            assertEquals("Should have not found the same id twice", 1L,
                DbUtilCommon.getQueryCount(con,
                    "Select Count(*) From #TempTable Where ID = " + Integer.toString(10000) + ";"));
        } finally {
            // explicitly drop the table!
            Statement stmt = con.createStatement();
            // The # prefix names a session-scoped temp table. Dropping it here means a later test
            // on the same connection starts without one.
            stmt.execute("Drop Table #TempTable");
            DbUtilCommon.closeNoThrow(stmt);
        }
    }

    /**
     * Validate that a token list matches the expectation.
     *
     * @param tokenList list of tokens from Lucene
     * @param expectedTokens array of expected tokens
     */
    private void validateTokenList(List tokenList, String[] expectedTokens) {
        // The size is checked first, so the loop below cannot index past the end of the token
        // list.
        assertEquals("Token list size", expectedTokens.length, tokenList.size());

        for (int ii = 0; ii < expectedTokens.length; ++ii) {
            assertEquals(new StringBuilder().append("Token ").append(ii).toString(),
                expectedTokens[ii], tokenList.get(ii));
        }
    }

    /**
     * Test that the query parser is parsing tokens correctly, including a ? at the end of a term.
     *
     * @exception Exception on error
     */
    public void testGetTokenList()
            throws Exception {
        List tokens;

        // test simple tokens first
        tokens = KeywordUtil.getTokenList("dog?");
        // getTokenList keeps a trailing ?, whereas filterSearchString drops one trailing ? per
        // term.
        validateTokenList(tokens, new String[] {"dog?"});
    }

    /**
     * Test that the code correctly sorts by the best hits first.
     *
     * @throws Exception
     */
    public void testBuildKeywordTempTableSortByRelevance()
            throws Exception {
        Connection conn = setup.getConnection();
        Statement stmt = null;
        ResultSet rs = null;
        
        // test for two hits with the same relevance; ties are ordered by ID
        Map<Long,Float> stuff = new HashMap<Long,Float>();
        stuff.put(new Long(100L), new Float(1.0));
        stuff.put(new Long(20L), new Float(.86578548574584));
        stuff.put(new Long(1L), new Float(.86578548574584));
        try {
            KeywordUtil.buildKeywordTempTable(conn, stuff);
            // first part -- make sure we can read the data in ORDER BY ID
        	stmt = conn.createStatement();
        	rs = stmt.executeQuery("SELECT ID FROM #TempTable ORDER BY ID");
        	rs.next();
        	assertEquals(1, rs.getInt("ID"));
        	rs.next();
        	assertEquals(20, rs.getInt("ID"));
        	rs.next();
        	assertEquals(100, rs.getInt("ID"));
        	DbUtilCommon.closeNoThrow(rs);
        	// Rows 1 and 20 tie on relevance, so the secondary ID sort puts 1 before 20. Without
        	// it their order is not fixed.
        	rs = stmt.executeQuery("SELECT ID, Relevance FROM #TempTable ORDER BY " +
        			"Relevance DESC, ID");
        	
        	rs.next();
        	assertEquals(100, rs.getInt("ID"));
        	// Relevance is read back as an int scaled by 1000: 1.0 becomes 1000, and
        	// 0.86578548574584 × 1000 = 865.79 is expected as 866, so the stored value is not
        	// simply truncated.
        	assertEquals(1000, rs.getInt("Relevance"));
        	rs.next();
        	assertEquals(1, rs.getInt("ID"));
        	assertEquals(866, rs.getInt("Relevance"));
        	rs.next();
        	assertEquals(20, rs.getInt("ID"));
        	assertEquals(866, rs.getInt("Relevance"));
        } finally {
        	// The temp table is dropped before the result set and statement are closed. This runs
        	// even when an assertion fails partway through.
        	DbUtilCommon.executeUpdate(conn, "DROP TABLE #TempTable");
    	    DbUtilCommon.closeNoThrow(rs);
    	    DbUtilCommon.closeNoThrow(stmt);
        }
    }
    
    /**
     * Validate that some bad searches are caught by our code.
     *
     * @throws Exception on error
     */
    public void testBadKeywordSearchException()
            throws Exception {
        String[] badSearches = {
                "*a",
                "AND",
                "ANY: *a",
                "ANY: AND"
            };
        for (int ii = 0; ii < badSearches.length; ++ii) {
            try {
                // A null site ID searches across all sites. Each term must throw
                // BadKeywordSearchException; the fail() is not caught because it throws a
                // different type.
                KeywordUtil.doPatronKeywordSearch(null, badSearches[ii]);
                fail("Expected a bad keyword search exception for term: " + badSearches[ii]);
            } catch (BadKeywordSearchException bex) {
                // expected!
            }
        }
    }

    /**
     * Test adding to and searching the patron Lucene keyword index using the
     * doPatronKeywordSearch() method, including wildcard (* and ?) searches.
     *
     * @throws Exception on error
     */
    public void testIndexPatrons()
            throws Exception {
        Map<Long, Float> returnStuff = null;
        // now create some patrons
        Patron[] patrons = new Patron[4];

        try {
            // create patrons and index them
            for (int ii = 0; ii < patrons.length; ii++) {
                Patron patron =
                    Patron.create(setup.getSiteID(),
                        "P" + RandomHelper.getNumber(1000L, 10000L, 0));
                patron.setFirstName(RandomHelper.getChars(10));
                patron.setMiddleName(RandomHelper.getChars(10));
                patron.setLastName(RandomHelper.getChars(10));
                patron = EJBHelper.update(patron);

                patrons[ii] = patron;
            }
            // patron 2 gets patron 1's last name as its middle name
            patrons[2].setMiddleName(patrons[1].getLastName());
            // TITLE is used as a plain last name. A bare TITLE search hits only patron 2, and
            // after the deletes it must hit nothing.
            patrons[2].setLastName("TITLE");
            patrons[2] = EJBHelper.update(patrons[2]);
            // set up a patron whose name is a randomly generated number
            patrons[3].setLastName(Double.toString(RandomHelper.getNumber(1000L, 9999L, 0)).substring(0,
                    4));
            patrons[3] = EJBHelper.update(patrons[3]);

            Long[] patronIDs =
                new Long[] {
                    new Long(patrons[0].getPatronID().longValue()),
                    new Long(patrons[1].getPatronID().longValue()),
                    new Long(patrons[2].getPatronID().longValue()),
                    new Long(patrons[3].getPatronID().longValue())
                };
            // Indexing runs offline. The wait must come before any search, or the searches can run
            // before the index holds these patrons.
            pkRemote.indexOffline(patronIDs);
            TestKeywordHelper.waitForOfflinePatronKeywordProcess();

            // searches that should not match anything
            returnStuff =
                KeywordUtil.doPatronKeywordSearch(null,
                    new StringBuilder().append(patrons[2].getFirstName()).append(" AND ").append("TITLE").append(": xx")
                                       .toString());
            assertNotNull(returnStuff);
            assertEquals(0, returnStuff.size());

            // A query with only a NOT clause matches no document in Lucene, so 0 hits are
            // expected.
            returnStuff =
                KeywordUtil.doPatronKeywordSearch(null, "TITLE: (NOT " + patrons[1].getMiddleName() +
                    ")");
            assertNotNull(returnStuff);
            assertEquals(0, returnStuff.size());

            returnStuff =
                KeywordUtil.doPatronKeywordSearch(null,
                    patrons[2].getFirstName() + " AND TITLE");
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());

            // test the leading portion of any string
            String subSearch = patrons[0].getMiddleName().substring(0, 5) + "*";
            returnStuff = KeywordUtil.doPatronKeywordSearch(null, subSearch);
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());

            // no patron matches both patron 0's middle name prefix and patron 2's first name
            returnStuff =
                KeywordUtil.doPatronKeywordSearch(null, subSearch + " AND " +
                    patrons[2].getFirstName());
            assertNotNull(returnStuff);
            assertEquals(0, returnStuff.size());

            // first 5 chars of patron 1's last name
            String subSearch1 = patrons[1].getLastName().substring(0, 5) + "*";

            // Patron 0's middle-name prefix and patron 2's first name never meet in one patron, so
            // the left side matches nothing. The right side matches patron 1 and also patron 2,
            // whose middle name is patron 1's last name: 2 hits.
            String complexSearch =
                "(" + subSearch + " AND " + patrons[2].getFirstName() + ") OR " + subSearch1;
            returnStuff = KeywordUtil.doPatronKeywordSearch(null, complexSearch);
            assertNotNull(returnStuff);
            assertEquals(2, returnStuff.size());

            // Patron 2 is the only one with the last name TITLE, so NOT TITLE drops it. Only
            // patron 1 is left of the 2 hits above.
            returnStuff =
                KeywordUtil.doPatronKeywordSearch(null, complexSearch + " NOT TITLE");
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());

            // get patron0 by lastname
            returnStuff = KeywordUtil.doPatronKeywordSearch(null, patrons[0].getLastName());
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
            assertEquals(patrons[0].getPatronID(), returnStuff.keySet().iterator().next());

            // get patron2 & patron1 by lastname
            returnStuff = KeywordUtil.doPatronKeywordSearch(null, patrons[1].getLastName());
            assertNotNull(returnStuff);
            assertEquals(2, returnStuff.size());

            // change a character to '?'
            StringBuffer withWildCard = new StringBuffer(patrons[1].getLastName());
            // The 4th character (index 3) becomes the single-character wildcard. The search must
            // still hit both patrons 1 and 2.
            withWildCard.replace(3, 4, "?");
            returnStuff = KeywordUtil.doPatronKeywordSearch(null, withWildCard.toString());
            assertNotNull(returnStuff);
            assertEquals(2, returnStuff.size());
            assertTrue(returnStuff.containsKey(patrons[1].getPatronID()));
            assertTrue(returnStuff.containsKey(patrons[2].getPatronID()));

            // QUERY: search using firstname --> returns anything with this patron name
            returnStuff = KeywordUtil.doPatronKeywordSearch(null, patrons[3].getFirstName());
            assertEquals(1, returnStuff.size());
            assertEquals(patrons[3].getPatronID(), returnStuff.keySet().iterator().next());

            // QUERY: search using LAST name
            returnStuff = KeywordUtil.doPatronKeywordSearch(null, patrons[3].getLastName());
            assertEquals(
                "If you are seeing this line fail with a much larger size\n " +
                "than expected, something may be very wierd with Lucene since this test\n" +
                " generates a random number (" + patrons[3].getLastName() +
                ")1000->9999 and does a search on it -- AB",
                1, returnStuff.size());
            assertEquals(patrons[3].getPatronID(), returnStuff.keySet().iterator().next());

            // QUERY: search using LASTNAME and FIRSTNAME
            returnStuff =
                KeywordUtil.doPatronKeywordSearch(null,
                    patrons[3].getLastName() + " AND " + patrons[3].getFirstName());
            assertEquals(1, returnStuff.size());
            assertEquals(patrons[3].getPatronID(), returnStuff.keySet().iterator().next());

            // QUERY: search using middle name
            returnStuff = KeywordUtil.doPatronKeywordSearch(null, patrons[3].getMiddleName());
            assertEquals(1, returnStuff.size());
            assertEquals(patrons[3].getPatronID(), returnStuff.keySet().iterator().next());
        } catch (Throwable e) {
            // remove patrons
            for (int ii = 0; ii < patrons.length; ii++) {
                EJBHelper.delete(patrons[ii]);
            }

            // rethrow the error
            throw e;
        }

        // remove patrons
        for (int ii = 0; ii < patrons.length; ii++) {
            EJBHelper.delete(patrons[ii]);
        }

        // QUERY: the removed patron's last name should no longer be found
        returnStuff = KeywordUtil.doPatronKeywordSearch(null, "TITLE");
        assertNotNull(returnStuff);
        assertEquals(0, returnStuff.size());
    }

    /* Test the filtering of the search string */
    public void testFilterSearchString()
            throws Exception {
        // make sure string is upper case and no special char
        // trim
        assertEquals("Did not trim", "LOOP", KeywordUtil.filterSearchString("  loop\t", false));

        // special char should keep
        assertEquals("Did not trim", ":LOOP", KeywordUtil.filterSearchString(":loop", false));
        // Query syntax characters + and * pass through unchanged; only the letters are
        // upper-cased.
        assertEquals("Did not trim", "+LOOP", KeywordUtil.filterSearchString("+loop", false));
        assertEquals("Did not trim", "LOOP*", KeywordUtil.filterSearchString("loop*", false));

        // should not filter out ^
        assertEquals("Should not trim ^", "LOOP^150", KeywordUtil.filterSearchString("loop^150", false));

        // should trim a single trailing ?
        assertEquals("should trim trailing ?", "LOOP", KeywordUtil.filterSearchString("loop?", false));
    	// Only one trailing ? is removed from each term: "loop??" becomes "LOOP?" and "loop???"
    	// becomes "LOOP??". Leading and interior ? are kept.
    	assertEquals("should trim trailing ? only", "LOOP?", KeywordUtil.filterSearchString("loop??", false));
    	assertEquals("should trim trailing ? only", "LOOP??", KeywordUtil.filterSearchString("loop???", false));
    	assertEquals("should trim trailing ? only", "LO?OP??", KeywordUtil.filterSearchString("lo?op???", false));
    	assertEquals("should trim trailing ? only", "?LOOP", KeywordUtil.filterSearchString("?loop", false));
    	// The rule applies to each space-separated term: "?loop??" becomes "?LOOP?", "asdf?"
    	// becomes "ASDF" and "a?" becomes "A".
    	assertEquals("should trim trailing ? only", "?LOOP? ASDF A", KeywordUtil.filterSearchString("?loop?? asdf? a?", false));

    	// what happens if whole string is gone after ? trim?
    	assertEquals("bad char+question only", "X?", KeywordUtil.filterSearchString("X??", false));
    	// The same one-trailing-? rule covers short input: "X?" becomes "X" and "??" becomes "?".
    	assertEquals("bad char+question only", "X", KeywordUtil.filterSearchString("X?", false));
    	// A ? right before a closing paren still counts as trailing. The paren itself is kept.
    	assertEquals("in real live will have paren trailing ?", "(X)", KeywordUtil.filterSearchString("(X?)", false));
    	assertEquals("bad question only", "?", KeywordUtil.filterSearchString("??", false));

        // hyphen replaced with space
        assertEquals("Did not trim", "A B", KeywordUtil.filterSearchString("a-b", false));

        // repeated wildcard * collapses to one
        assertEquals("Should not trim one instance of wildcard *", "A*", KeywordUtil.filterSearchString("a*", false));
        // A run of * after a term collapses to one, separately for each term.
        assertEquals("Should trim multiple instances of wildcard *", "A*", KeywordUtil.filterSearchString("a*******", false));
        assertEquals("Should trim multiple instances of wildcard *", "A* B*", KeywordUtil.filterSearchString("a******* b*****", false));
        assertEquals("Should trim multiple instances of wildcard *", "A* B*", KeywordUtil.filterSearchString("a* b*****", false));
        assertEquals("Should trim multiple instances of wildcard *", "A* B*", KeywordUtil.filterSearchString("a****** b*", false));

        // leading wildcard asterisks collapse to one as well
        assertEquals("Should trim multiple instances of wildcard *", "*", KeywordUtil.filterSearchString("*", false));
        // Runs of * also collapse when they lead the term or make up the whole string.
        assertEquals("Should trim multiple instances of wildcard *", "*", KeywordUtil.filterSearchString("******", false));
        assertEquals("Should trim multiple instances of wildcard *", "*B", KeywordUtil.filterSearchString("******b", false));
        assertEquals("Should trim multiple instances of wildcard *", "*B", KeywordUtil.filterSearchString("*b", false));

        // replace hyphens with spaces
        assertEquals("Should replace hyphens with space", "MC HENRY", KeywordUtil.filterSearchString("mc-henry", false));

        assertEquals("Should have colon in title", "COOLEST DUDE: PAT MENDEL", KeywordUtil.filterSearchString("coolest dude: pat mendel", false));
        // A true second argument drops the colon; false keeps it.
        assertEquals("Should not have colon in title", "COOLEST DUDE PAT MENDEL", KeywordUtil.filterSearchString("coolest dude: pat mendel", true));

        // non-ASCII characters are normalized
        assertEquals("Did not trim", "YS", KeywordUtil.filterSearchString("\u00FD\u015F", false));
    }

    /* Test the filtering of the search string and inserting booleans*/
    public void testInsertDefaultBooleanBetweenTerms()
            throws Exception {
        // simple case
        assertEquals("cat OR hat", KeywordUtil.insertDefaultBooleanBetweenTerms("cat hat", "OR", true, MarcKeywordSpecs.makeIndexName()));

        // default removal of ignored words
        assertEquals("mice", KeywordUtil.insertDefaultBooleanBetweenTerms("of mice", "OR", true, MarcKeywordSpecs.makeIndexName()));
        // With the stopword flag false, "of" survives and the operator goes between every term.
        assertEquals("of OR mice", KeywordUtil.insertDefaultBooleanBetweenTerms("of mice", "OR", false, MarcKeywordSpecs.makeIndexName()));
        // The overload without the flag behaves like passing false.
        assertEquals("of OR mice", KeywordUtil.insertDefaultBooleanBetweenTerms("of mice", "OR", MarcKeywordSpecs.makeIndexName()));
        assertEquals("horse OR pig OR cow", KeywordUtil.insertDefaultBooleanBetweenTerms("horse into pig this cow", "OR", true, MarcKeywordSpecs.makeIndexName()));
        assertEquals("horse OR into OR pig OR this OR cow", KeywordUtil.insertDefaultBooleanBetweenTerms("horse into pig this cow", "OR", MarcKeywordSpecs.makeIndexName()));
        assertEquals("", KeywordUtil.insertDefaultBooleanBetweenTerms("this", "OR", true, MarcKeywordSpecs.makeIndexName()));
        // When the flag is true, an "or" already in the input is dropped like a stopword rather
        // than doubled.
        assertEquals("mice", KeywordUtil.insertDefaultBooleanBetweenTerms("of or mice", "OR", true, MarcKeywordSpecs.makeIndexName()));
        assertEquals("", KeywordUtil.insertDefaultBooleanBetweenTerms("or this or is", "OR", true, MarcKeywordSpecs.makeIndexName()));
        assertEquals("house", KeywordUtil.insertDefaultBooleanBetweenTerms("house is", "OR", true, MarcKeywordSpecs.makeIndexName()));
        assertEquals("house", KeywordUtil.insertDefaultBooleanBetweenTerms("house is this", "OR", true, MarcKeywordSpecs.makeIndexName()));

        // Input made only of operator words yields an empty string, the same as all-stopword
        // input.
        assertEquals("", KeywordUtil.insertDefaultBooleanBetweenTerms("and or and not and", "OR", true, MarcKeywordSpecs.makeIndexName()));

        // We do not want to remove the +/* at the end even these are stopwords
        assertEquals("a+", KeywordUtil.insertDefaultBooleanBetweenTerms("a+", "OR", true, MarcKeywordSpecs.makeIndexName()));
        // A term ending in * or + is kept even though its stem is a stopword.
        assertEquals("a*", KeywordUtil.insertDefaultBooleanBetweenTerms("a*", "OR", true, MarcKeywordSpecs.makeIndexName()));
    } // insert ops between terms

    /**
     * Tests that unwanted chars are stripped out of search String.
     *
     * @throws Exception
     */
    public void testStripUnwantedSearchChars() throws Exception {
        // Colons survive only after a recognized search type such as title or author, matched
        // regardless of case. Spaces between such a type and its colon are removed. Other colons
        // become spaces, and runs of spaces and colons collapse to one space, so leading and
        // trailing space remain as one. Null and empty input come back unchanged.
        final String[][] TEST_CASES = {
            // given, expected
            {"asdf: asdf",       "asdf asdf"},                           // colon not attached to search type
            {"dog:cat",          "dog cat"},                             // colon with no search type
            {null,               null},                                  // null input
            {"",                 ""},                                    // empty string input
            {":",                " "},                                   // single colon
            {"::",               " "},                                   // double colon
            {":dog:",            " dog "},                               // unknown search types with text
            {"   dog: : :cat   "," dog cat "},                            // leading & trailing spaces, spaces between search types, spaces between text
            {"title:dog",        "title:dog"},                           // standard search type and text
            {"title:dog cat:dog","title:dog cat dog"},                   // mixture of search types and unknown search types
            {"title:dog author:cat","title:dog author:cat"},             // mixture of standard search types
            {"title :dog author   : cat","title:dog author: cat"},       // mixture of standard search types with spaces
            {"title:(world series:1927)",
                                 "title:(world series:1927)"},           // standard search type with parens, colon inside parens
            {"Title:(World Series:1927)",
                                 "Title:(World Series:1927)"},           // standard search type with capitals

            {"neverafter: the movie",
                                 "neverafter: the movie"},              // unknown search type
        };

        for (int ii = 0; ii < TEST_CASES.length; ii++) {
            // The row index in the message identifies which table row failed.
            assertEquals("Failed on test case " + ii, TEST_CASES[ii][1], KeywordUtil.stripUnwantedSearchChars(TEST_CASES[ii][0]));
        }
    }

    /**
     * Test keyword searches that match WebPath Express bibs and normal bibs at this site and
     * at another site.
     *
     * @throws Exception on error
     */
    public void testWebPathSearch() throws Exception {
        Long[] bibs = new Long[4];
        final int WP1_IDX = 0;
        final int WP2_IDX = 1;
        final int SITEBIB_IDX = 2;
        final int DISTBIB_IDX = 3;
        Long siteID = setup.getSiteID();
        Long siteID2 = null;
        boolean origAllowWebPathExpress = false;
        try {
            siteID2 = TestSiteHelper.addSite(RandomHelper.getSiteName());
            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            // get matches before we created ours
            queryData.search1 = "WebPath";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "all";
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;
            SearchResults res = KeywordUtil.doMarcKeywordSearch(queryData,
                    100000, true, MediaSearchOptions.getNoMediaSearch());
            // Existing WebPath hits are counted first, so the later assertion adds 2 to this count
            // instead of assuming an empty index.
            int origMatches = res.getPrimaryKeys().size();

            // make sure site allows webpathexpress
            origAllowWebPathExpress = setup.getAllowWebPathExpress(setup.getConnection(), siteID);
            setup.setAllowWebPathExpress(setup.getConnection(), siteID, true);

            // create WebPathExpress bibs
            String uniqueToken = "green" + RandomHelper.getChars(6);
            String TITLE1 = "The " + uniqueToken + " plant";
            final String URL1 = "http://www.webpath.example/express.dll/856?h=00000016501";
            bibs[WP1_IDX] = TestBibHelper.addWebPathExpressBib(TITLE1, URL1);
            String eggs = "eggs" + RandomHelper.getChars(5);
            String TITLE2 = uniqueToken + " " + eggs + " and ham";
            final String URL2 = "http://www.webpath.example/express.dll/856?h=00000015511";
            bibs[WP2_IDX] = TestBibHelper.addWebPathExpressBib(TITLE2, URL2);

            // add two normal bibs, 1 at each site!
            bibs[SITEBIB_IDX] = EntityTestSetup.addBib(siteID, TITLE1, RandomHelper.getAuthor(), 2);
            bibs[DISTBIB_IDX] = EntityTestSetup.addBib(siteID2, TITLE2, RandomHelper.getAuthor(), 2);

            // search for 'WebPath' again at this site
            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "WebPath";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "all";
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;
            res = KeywordUtil.doMarcKeywordSearch(queryData, 100000, true, MediaSearchOptions.getNoMediaSearch());
            List bibIDs = res.getPrimaryKeys();
            // sb=2 since we added two and they should match 'WebPath' anywhere
            assertEquals(2 + origMatches, bibIDs.size());
            assertTrue(bibIDs.contains(bibs[WP1_IDX]));
            assertTrue(bibIDs.contains(bibs[WP2_IDX]));

            // search on the unique word in the second title
            queryData.search1 = eggs;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;
            // The eggs word occurs only in TITLE2. The normal bib at the second site has that
            // title, yet only the WebPath Express bib may match at this site.
            res = KeywordUtil.doMarcKeywordSearch(queryData, 100000, true, MediaSearchOptions.getNoMediaSearch());
            bibIDs = res.getPrimaryKeys();
            // sb=1 since the bib at the other site should not match
            assertEquals(1, bibIDs.size());
            assertTrue(bibIDs.contains(bibs[WP2_IDX]));
        } finally {
            // Cleanup also puts back the site's WebPath Express flag and removes the second site.
            TestBibHelper.removeBib(bibs[SITEBIB_IDX]);
            TestBibHelper.removeBib(bibs[DISTBIB_IDX]);
            setup.removeWebPathExpressBib(bibs[WP1_IDX]);
            setup.removeWebPathExpressBib(bibs[WP2_IDX]);
            setup.setAllowWebPathExpress(setup.getConnection(), siteID, origAllowWebPathExpress);
            setup.removeSiteBackDoor(siteID2);
        }
    }

    /**
     * Tests that patrons with unicode data in their name are indexed and can be found, with
     * plain and quoted searches. In other words, the search results are reasonable and don't get
     * errors in the indexing or searching.
     *
     * @throws Exception doesn't matter
     */
    public void testIndexPatronSupportsUnicode_Quoted()
            throws Exception {
        final String FIRST_NAME_UNICODE = "\u00C2\u00E0\u011F"; // Âàğ
        // unicode last name
        final String LAST_NAME_UNICODE = "\u00D1\u00DF\u015F"; // Ñßş
        final String FIRST_NAME_UNICODE_ALL_UPPERCASE = "\u00C2\u00C0\u011E"; // ÂÀĞ
        final String FIRST_NAME_UNICODE_ALL_LOWERCASE = "\u00C2\u00C0\u011E"; // ÂÀĞ

        final String LAST_NAME_UNICODE_ALL_UPPERCASE =
            "NSSS"; // Ñßş -- Eszett ß turns into SS
        final String LAST_NAME_UNICODE_ALL_LOWERCASE = "\u00F1\u00DF\u015F";
        TestPatron unicodePatron = TestPatron.getInstance();

        unicodePatron.setBarcode("UNICODE");
        unicodePatron.setFirstName(FIRST_NAME_UNICODE);
        unicodePatron.setMiddleName(null);
        unicodePatron.setLastName(LAST_NAME_UNICODE);

        final String FIRST_NAME_UNICODE_ALTERNATE = "\u00C1\u00C4\u011F";
        final String LAST_NAME_UNICODE_ALTERNATE = "\u00D1\u0161\u015F";
        TestPatron alternateUnicodePatron = TestPatron.getInstance();

        alternateUnicodePatron.setBarcode("ALTERNATE");
        alternateUnicodePatron.setFirstName(FIRST_NAME_UNICODE_ALTERNATE);
        alternateUnicodePatron.setMiddleName(null);
        alternateUnicodePatron.setLastName(LAST_NAME_UNICODE_ALTERNATE);

        final String FIRST_NAME_ASCII = "Aag";
        final String FIRST_NAME_ASCII_ALL_UPPERCASE = "AAG";
        final String LAST_NAME_ASCII = "Nss";
        final String LAST_NAME_ASCII_ALL_UPPERCASE = "NSS";
        final String LAST_NAME_ASCII_ALL_LOWERCASE = "nss";
        TestPatron asciiPatron = TestPatron.getInstance();

        asciiPatron.setBarcode("ASCII");
        asciiPatron.setFirstName(FIRST_NAME_ASCII);
        asciiPatron.setMiddleName(null);
        asciiPatron.setLastName(LAST_NAME_ASCII);

        final String FIRST_NAME_MIXED = "\u00C2\u00E6\u011F";
        TestPatron mixedPatron = TestPatron.getInstance();

        mixedPatron.setBarcode("MIXED");
        mixedPatron.setFirstName(FIRST_NAME_MIXED);
        mixedPatron.setMiddleName(null);
        mixedPatron.setLastName(LAST_NAME_ASCII);

        TestPatron extraPatron1;
        TestPatron extraPatron2;

        try {
            // With adds tracked, the removeAdds call in finally deletes every patron added here,
            // including the two extra ones.
            setup.trackAdds();

            setup.add(unicodePatron);
            setup.add(alternateUnicodePatron);
            setup.add(asciiPatron);
            setup.add(mixedPatron);

            // we'll need to have some more patrons in the index

            extraPatron1 = TestPatron.getInstance();
            extraPatron2 = TestPatron.getInstance();
            setup.add(extraPatron1);
            setup.add(extraPatron2);

            // we should now have 6 patrons added
            // search for the patrons in the keyword db and see what happens

            Map<Long, Float> s = null;
            Long unicodePatronID = unicodePatron.getPatronID();
            Long alternateUnicodePatronID = alternateUnicodePatron.getPatronID();
            Long asciiPatronID = asciiPatron.getPatronID();
            Long mixedPatronID = mixedPatron.getPatronID();
            Long[] patronIDs =
                new Long[] {
                    new Long(unicodePatron.getPatronID().longValue()),
                    new Long(alternateUnicodePatron.getPatronID().longValue()),
                    new Long(asciiPatron.getPatronID().longValue()),
                    new Long(mixedPatron.getPatronID().longValue()),
                    new Long(extraPatron1.getPatronID().longValue()),
                    new Long(extraPatron2.getPatronID().longValue())
                };
            pkRemote.indexOffline(patronIDs);
            TestKeywordHelper.waitForOfflinePatronKeywordProcess();

            // SEARCH: Âàğ
            s = KeywordUtil.doPatronKeywordSearch(null, FIRST_NAME_UNICODE);
            // The accented forms fold to the same first name as "Aag", so the ascii, alternate and
            // unicode patrons all hit. The mixed patron's first name does not fold to it and is
            // not found.
            assertEquals("Number of hits", 3, s.size());
            assertTrue("ascii patron not found", s.containsKey(asciiPatronID));
            assertTrue("alternate unicode patron not found", s.containsKey(
                    alternateUnicodePatronID));
            assertTrue("unicode patron not found", s.containsKey(unicodePatronID));

            // SEARCH: ÂÀĞ
            // These should give the same results as above
            s = KeywordUtil.doPatronKeywordSearch(null, FIRST_NAME_UNICODE_ALL_UPPERCASE);
            assertEquals("Number of hits", 3, s.size());
            assertTrue("ascii patron not found", s.containsKey(asciiPatronID));
            assertTrue("alternate unicode patron not found", s.containsKey(
                    alternateUnicodePatronID));
            assertTrue("unicode patron not found", s.containsKey(unicodePatronID));

            // SEARCH: ÂÀĞ
            s = KeywordUtil.doPatronKeywordSearch(null, FIRST_NAME_UNICODE_ALL_LOWERCASE);
            assertEquals("Number of hits", 3, s.size());
            assertTrue("ascii patron not found", s.containsKey(asciiPatronID));
            assertTrue("alternate unicode patron not found", s.containsKey(
                    alternateUnicodePatronID));
            assertTrue("unicode patron not found", s.containsKey(unicodePatronID));

            // SEARCH: Ñßş
            s = KeywordUtil.doPatronKeywordSearch(null, LAST_NAME_UNICODE);
            assertEquals("Number of hits", 1, s.size());
            assertTrue("unicode patron not found", s.containsKey(unicodePatronID));

            // SEARCH: NSSS
            s = KeywordUtil.doPatronKeywordSearch(null, LAST_NAME_UNICODE_ALL_UPPERCASE);
            // ß folds to SS, so "NSSS" matches only the unicode patron. The other last names fold
            // to "NSS", a different term.
            assertEquals("Number of hits", 1, s.size());
            assertTrue("unicode patron not found", s.containsKey(unicodePatronID));

            // SEARCH: ñßş
            s = KeywordUtil.doPatronKeywordSearch(null, LAST_NAME_UNICODE_ALL_LOWERCASE);
            assertEquals("Number of hits", 1, s.size());
            assertTrue("unicode patron not found", s.containsKey(unicodePatronID));

            // SEARCH: ÁÄğ AND Ñšş
            s =
                KeywordUtil.doPatronKeywordSearch(null,
                    FIRST_NAME_UNICODE_ALTERNATE + " AND " + LAST_NAME_UNICODE_ALTERNATE);
            // Only the ascii and alternate patrons have both the folded first name and the folded
            // last name NSS. The unicode last name folds to NSSS and the mixed first name differs.
            assertEquals("Number of hits", 2, s.size());
            assertTrue("ascii patron not found", s.containsKey(asciiPatronID));
            assertTrue("alternate unicode patron not found", s.containsKey(
                    alternateUnicodePatronID));

            // SEARCH: "ÁÄğ Ñšş"
            s =
                KeywordUtil.doPatronKeywordSearch(null,
                    "\"" + FIRST_NAME_UNICODE_ALTERNATE + " " + LAST_NAME_UNICODE_ALTERNATE +
                    "\"");
            // The quoted phrase must give the same two hits as the AND search above.
            assertEquals("Number of hits", 2, s.size());
            assertTrue("ascii patron not found", s.containsKey(asciiPatronID));
            assertTrue("alternate unicode patron not found", s.containsKey(
                    alternateUnicodePatronID));

            // SEARCH: Âæğ AND NSS
            s = KeywordUtil.doPatronKeywordSearch(null, FIRST_NAME_MIXED + " AND " +
                    LAST_NAME_ASCII_ALL_UPPERCASE);
            assertEquals("Number of hits", 1, s.size());
            assertTrue("mixed patron not found", s.containsKey(mixedPatronID));

            // SEARCH: "Âæğ nss"
            s =
                KeywordUtil.doPatronKeywordSearch(null,
                    "\"" + FIRST_NAME_MIXED + " " + LAST_NAME_ASCII_ALL_LOWERCASE + "\"");
            assertEquals("Number of hits", 1, s.size());
            assertTrue("mixed patron not found", s.containsKey(mixedPatronID));

            // SEARCH: Aag
            s = KeywordUtil.doPatronKeywordSearch(null, FIRST_NAME_ASCII);
            assertEquals("Number of hits", 3, s.size());
            assertTrue("ascii patron not found", s.containsKey(asciiPatronID));
            assertTrue("alternate unicode patron not found", s.containsKey(
                    alternateUnicodePatronID));
            assertTrue("unicode patron not found", s.containsKey(unicodePatronID));

            // SEARCH: Nss
            s = KeywordUtil.doPatronKeywordSearch(null, LAST_NAME_ASCII);
            // "Nss" matches ascii ("Nss"), alternate (folds to NSS) and mixed (last name "Nss").
            // It does not match unicode, whose last name folds to NSSS.
            assertEquals("Number of hits", 3, s.size());
            assertTrue("ascii patron not found", s.containsKey(asciiPatronID));
            assertTrue("alternate unicode patron not found", s.containsKey(
                    alternateUnicodePatronID));
            assertTrue("mixed patron not found", s.containsKey(mixedPatronID));

            // SEARCH: NSS
            s = KeywordUtil.doPatronKeywordSearch(null, LAST_NAME_ASCII_ALL_UPPERCASE);
            assertEquals("Number of hits", 3, s.size());
            assertTrue("ascii patron not found", s.containsKey(asciiPatronID));
            assertTrue("alternate unicode patron not found", s.containsKey(
                    alternateUnicodePatronID));
            assertTrue("mixed patron not found", s.containsKey(mixedPatronID));

            // SEARCH: nss
            s = KeywordUtil.doPatronKeywordSearch(null, LAST_NAME_ASCII_ALL_LOWERCASE);
            assertEquals("Number of hits", 3, s.size());
            assertTrue("ascii patron not found", s.containsKey(asciiPatronID));
            assertTrue("alternate unicode patron not found", s.containsKey(
                    alternateUnicodePatronID));
            assertTrue("mixed patron not found", s.containsKey(mixedPatronID));

            // SEARCH: Aag AND Nss
            s =
                KeywordUtil.doPatronKeywordSearch(null,
                    FIRST_NAME_ASCII + " AND " + LAST_NAME_ASCII);
            assertEquals("Number of hits", 2, s.size());
            assertTrue("ascii patron not found", s.containsKey(asciiPatronID));
            assertTrue("alternate unicode patron not found", s.containsKey(
                    alternateUnicodePatronID));

            // SEARCH: Aag AND NSS
            s =
                KeywordUtil.doPatronKeywordSearch(null,
                    FIRST_NAME_ASCII + " AND " + LAST_NAME_ASCII_ALL_UPPERCASE);
            assertEquals("Number of hits", 2, s.size());
            assertTrue("ascii patron not found", s.containsKey(asciiPatronID));
            assertTrue("alternate unicode patron not found", s.containsKey(
                    alternateUnicodePatronID));

            // SEARCH: Aag AND nss
            s =
                KeywordUtil.doPatronKeywordSearch(null,
                    FIRST_NAME_ASCII + " AND " + LAST_NAME_ASCII_ALL_LOWERCASE);
            assertEquals("Number of hits", 2, s.size());
            assertTrue("ascii patron not found", s.containsKey(asciiPatronID));
            assertTrue("alternate unicode patron not found", s.containsKey(
                    alternateUnicodePatronID));

            // SEARCH: AAG AND NSSS
            s =
                KeywordUtil.doPatronKeywordSearch(null,
                    FIRST_NAME_ASCII_ALL_UPPERCASE + " AND " + LAST_NAME_UNICODE_ALL_UPPERCASE);
            // Only the unicode patron has a last name that folds to NSSS, so 1 hit is expected.
            assertEquals("Number of hits", 1, s.size());
            assertTrue("unicode patron not found", s.containsKey(unicodePatronID));

            // SEARCH: "Aag Nss"
            s = KeywordUtil.doPatronKeywordSearch(null,
                    "\"" + FIRST_NAME_ASCII + " " + LAST_NAME_ASCII + "\"");
            assertEquals("Number of hits", 2, s.size());
            assertTrue("ascii patron not found", s.containsKey(asciiPatronID));
            assertTrue("alternate unicode patron not found", s.containsKey(
                    alternateUnicodePatronID));

            // SEARCH: "AAG NSSS"
            s =
                KeywordUtil.doPatronKeywordSearch(null,
                    "\"" + FIRST_NAME_ASCII_ALL_UPPERCASE + " " + LAST_NAME_UNICODE_ALL_UPPERCASE +
                    "\"");
            assertEquals("Number of hits", 1, s.size());
            assertTrue("unicode patron not found", s.containsKey(unicodePatronID));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Tests that a patron with unicode data in the last name is indexed and can be found by
     * either the unicode or the ASCII form of the name.
     *
     * @throws Exception doesn't matter
     */
    public void testIndexPatronSupportsUnicode()
            throws Exception {
        TestPatron patron = TestPatron.getInstance();
        TestPatron patron1 = TestPatron.getInstance();

        final String MY_SAMPLE = "\u00FD\u015F"; // ýş
        final String MY_SAMPLE_SORT_KEY = "YS";

        // set the lastname to the sample string above
        patron.setLastName(MY_SAMPLE);
        patron1.setLastName(MY_SAMPLE_SORT_KEY);

        try {
            // add the patrons to the DB and make sure they are indexed.
            setup.add(patron);
            setup.add(patron1);

            Long[] patronIDs = { new Long(patron.getPatronID().longValue()),
                new Long(patron1.getPatronID().longValue())
            };
            pkRemote.indexOffline(patronIDs);
            TestKeywordHelper.waitForOfflinePatronKeywordProcess();

            // The sample folds to "YS", so both the unicode last name and the plain "YS" last name
            // match either search.
            Map<Long, Float> s = KeywordUtil.doPatronKeywordSearch(null, MY_SAMPLE_SORT_KEY);
            assertEquals("Number of hits", 2, s.size());
            assertTrue("specific patron", s.containsKey(patron.getPatronID()));
            assertTrue("specific patron", s.containsKey(patron1.getPatronID()));

            // search with the unicode form
            s = KeywordUtil.doPatronKeywordSearch(null, MY_SAMPLE);
            assertEquals("Number of hits", 2, s.size());
            assertTrue("specific patron", s.containsKey(patron.getPatronID()));
            assertTrue("specific patron", s.containsKey(patron1.getPatronID()));
        } finally {
            setup.remove(patron);
            setup.remove(patron1);
        }
    }

	/**
     * Tests that a bib with international chars is indexed correctly in Lucene.
     *
     * @throws Exception doesn't matter
     */
    public void testMarcKeywordSearchWithUnicode()
            throws Exception {
        final String MY_SAMPLE = "\u00FD\u015F"; // ýş
        final String MY_SAMPLE_SORT_KEY = "YS";
        TestBib bib = new TestBib();

        bib.title = "TITLE " + MY_SAMPLE;
        bib.author = "AUTHOR " + MY_SAMPLE;

        // create a bib with a title of the sample sort key
        TestBib bib1 = new TestBib();

        bib1.title = MY_SAMPLE_SORT_KEY;
        bib1.author = MY_SAMPLE_SORT_KEY;

        Long siteID = setup.getSiteID();

        try {
            // add the bibs to the DB
            EntityTestSetup.addBib(siteID, bib);
            EntityTestSetup.addBib(siteID, bib1);

            // Both bibs must be found whether the search uses the folded "YS" or the sample with
            // accents.
            List list =
                KeywordUtil.doMarcKeywordSearch_TESTONLY(MY_SAMPLE_SORT_KEY, "all", siteID,
                    0, 500,
                    SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY, true).getPrimaryKeys();
            assertEquals("Bibs found", 2, list.size());
            list =
                KeywordUtil.doMarcKeywordSearch_TESTONLY(MY_SAMPLE, "all", siteID,
                    0, 500,
                    SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY, true).getPrimaryKeys();
            assertEquals("Bibs found", 2, list.size());
        } finally {
            TestBibHelper.removeBib(bib);
            TestBibHelper.removeBib(bib1);
        }
    }

    /**
     * Tests that a search term with < and > around it still finds the bib.
     *
     * @throws Exception
     */
    public void testBracketedKeyword() throws Exception {
    	Long siteID = setup.getSiteID();
    	TestBib bib = new TestBib();
    	try {
	    	bib.title = "Title";
	    	EntityTestSetup.addBib(siteID, bib);
	    	// The search must wait for offline MARC indexing to finish, or it would miss the new
	    	// bib.
	    	TestKeywordHelper.waitForOfflineMarcKeywordProcess();
            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
	    	// Angle brackets around the term must still find exactly the one bib.
	    	queryData.search1 = "<Title>";
	    	queryData.searchType1 = 1;
	    	queryData.searchPhrasing1 = "any";
	    	queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
	    	queryData.siteID = siteID;
	    	SearchResults res = KeywordUtil.doMarcKeywordSearch(queryData, 10, true, MediaSearchOptions.getNoMediaSearch());
	    	assertEquals(1, res.getPrimaryKeys().size());
    	} finally {
    		TestBibHelper.removeBib(bib);
    	}
    }

    /**
     * Tests that given a query string, the appropriate dictionary terms are returned, or null
     * when the query cannot be reduced to dictionary terms.
     *
     * @throws Exception on error
     */
    public void testGetDictionaryTerms()
            throws Exception {
        final String[] SEARCHES =
            new String[] {
                "(apple AND banana OR carrot)", // Proper
                "(apple AND (banana OR carrot))", // nested parens
                "(apple) AND banana OR carrot", // parens around a single term
                "apple AND (banana) OR carrot",
                "apple AND banana OR carrot",
                "apple AND * OR carrot", // wildcard *
                "apple AND b* OR carrot", // wildcard *
                "ap?le AND banana OR carrot", // wildcard ?
                "apple NOT banana OR carrot", // NOT
                "(apple AND \"banana boat\" OR carrot)" // phrase
            };
        // Null is expected for nested or inner parens, wildcards and NOT. A single outer pair of
        // parens is accepted, as rows 0 and 4 give the same terms. A quoted phrase is split into
        // its words without quotes.
        final String[][] EXPECTED =
            new String[][] {
                {
                    "apple", "AND", "banana", "OR", "carrot"
                }, null, null, null,
                {
                    "apple", "AND", "banana", "OR", "carrot"
                }, null,
                null, null, null,
                {
                    "apple", "AND", "banana", "boat", "OR", "carrot"
                }
            };

        for (int ii = 0; ii < SEARCHES.length; ii++) {
            String[] terms = KeywordUtil.getDictionaryTerms(SEARCHES[ii]);

            if (EXPECTED[ii] == null) {
                assertNull("Should have returned null for row " + ii, terms);
            } else {
                assertEquals("Incorrect number of results", EXPECTED[ii].length, terms.length);

                for (int jj = 0; jj < terms.length; jj++) {
                    assertEquals("Expected different terms in row " + ii,
                        EXPECTED[ii][jj],
                        terms[jj]);
                }
            }
        }
    }
    
    public void testNormalizationWithTurkishChars()
    throws Exception
    {
    	// include upper case forms as well
    	final String[] stringA = new String[] {"\u00E2","\u00C2"};
    	final String[] stringC = new String[] {"\u00E7","\u00C7"};
    	final String[] stringG = new String[] {"\u011F","\u011E"};
    	// Dotless ı and dotted İ must both filter to plain I, like the circumflex forms.
    	final String[] stringI = new String[] {"\u00EE","\u00CE","\u0131","\u0130"};
    	final String[] stringO = new String[] {"\u00F6","\u00D6"};
    	final String[] stringS = new String[] {"\u015F","\u015E"};
    	final String[] stringU = new String[] {"\u00FB","\u00DB","\u00FC"};

    	validateArray(stringA,"A");
    	validateArray(stringC,"C");
    	validateArray(stringG,"G");
    	validateArray(stringI,"I");
    	validateArray(stringO,"O");
    	validateArray(stringS,"S");
    	validateArray(stringU,"U");
    	
    }
   


	/**
	 * Each variant must filter to exactly the single upper-case ASCII letter given.
	 */
	private void validateArray(String[] testString, String expectedString )
	{
		for (int ii = 0; ii < testString.length; ii++) {
    		assertEquals(
    					 "Should be " + expectedString + ".",
    					  expectedString,
    					  KeywordUtil.filterSearchString(testString[ii],false));
    	}
	}
	
	public void testNoteKeywordsAndAdditionalInformation()
	throws Exception
	{
		// create a textbook, and get the MARC record for it..
		TestTextbook tb = new TestTextbook();
		TestPublisher pub = TestPublisher.getInstance();
		TestTextbookVendor vendor = TestTextbookVendor.getInstance();
        TestTextbookBudgetCategory butcat = TestTextbookBudgetCategory.getInstance();
		
		try {
			setup.trackAdds();
			setup.add(pub);
			setup.add(vendor);
	        setup.add(butcat);
	        // The URL is set so that it is present in the MARC, which lets the test check that it
	        // is not a note keyword.
	        tb.setLanvalixEBookURL_TextbookManagerOnly("www.ebooks.example");			
			
			tb.gradeLevelFrom = "Kindergarten";
			tb.gradeLevelTo = "SeniorLevel";
			tb.note = "ThisIsANote";
			tb.textbookPublisherID = pub.getPublisherID();
			tb.textbookVendorID = vendor.getVendorID();
			tb.publisherCatalogNumber = "PublisherCatalogNumber";
			tb.vendorCatalogNumber = "VendorCatalogNumber";
            tb.setAdditionalInfo("AdditionalInformation");
            tb.setTextbookBudgetCategoryID(butcat.getTextbookBudgetCategoryID());
			
			setup.add(tb);
			
			TextbookMarc marc = (TextbookMarc) BibMaster.findByPrimaryKey(tb.getBibID()).retrieveMARCData();
			assertNotNull("The MARC should exist", marc);
            
			// now check which fields made it into the note keywords
			ArrayList keywords = new ArrayList();

			keywords.add(tb.getLanvalixEBookURL_TextbookManagerOnly());
			List keywordList = marc.getNoteKeywords();
			
			// Note keywords are held upper-cased, so every lookup upper-cases the value first.
			assertFalse("Should not find the keyword for URL", keywordList.contains(tb.getLanvalixEBookURL_TextbookManagerOnly().toUpperCase()));
			assertFalse("Should not find the keyword for GradeFrom", keywordList.contains("KINDERGARTEN"));
			assertFalse("Should not find the keyword for GradeTo", keywordList.contains("SENIORLEVEL"));
			// Only the note, vendor name, publisher name and budget category name sort key become
			// note keywords. The URL, grade levels, catalog numbers and additional info do not.
			assertTrue("Should find the keyword for Note", keywordList.contains("THISISANOTE"));
            assertTrue("Should find the keyword for Vendor", keywordList.contains(vendor.getName().toUpperCase()));
            assertTrue("Should find the keyword for Publisher", keywordList.contains(pub.getName().toUpperCase()));
            assertTrue("Should find the keyword for Budget Category Description", keywordList.contains(butcat.getNameSortKey().toUpperCase()));
			assertFalse("Should not find the keyword for subfield n for Publisher", keywordList.contains("PUBLISHER"));
			assertFalse("Should not find the keyword for Additional Info", keywordList.contains(tb.getAdditionalInfo().toUpperCase()));
			assertFalse("Should not find the keyword for subfield n for Vendor", keywordList.contains("VENDOR"));
			assertFalse("Should not find the keyword for Vendor Catalog Number", keywordList.contains(tb.vendorCatalogNumber.toUpperCase()));
			assertFalse("Should not find the keyword for Publisher Catalog Number", keywordList.contains(tb.publisherCatalogNumber.toUpperCase()));
            
            // Now the special check for Additional Information
            String additionalInfoList = marc.getAdditionalInfoKeywords();
            // Additional info goes into its own keyword string instead of the note keywords.
            assertTrue("Should find the keyword for Additional Info", additionalInfoList.contains(tb.getAdditionalInfo().toUpperCase()));
		} finally{
			setup.removeAdds();
		}	
	}
	
    /**
     * Test that we can rebuild just the library indexes.
     *
     * @throws Exception on error
     */
	public void testRebuildKeywordLibraryOnly()
	throws Exception
	{
		try {
			// Indexing is turned off before anything is added, so the only index entries come from
			// the selective rebuild. The finally block turns it back on for the other tests.
			TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
			setup.trackAdds();

			// create a library bib, a textbook and an asset at one site
			TestSite site = TestSite.createCombo_ALL();
	        setup.add(site);
	        TestBibAndCopy lib = new TestBibAndCopy();
	        setup.add(lib, site);
			TestTextbookBibAndCopy txt = new TestTextbookBibAndCopy();
	        setup.add(txt, site);
			TestAssetAndItem ast = new TestAssetAndItem();
	        setup.add(ast, site);

	        // rebuild the library indexes
	        KeywordUtil.rebuildSelectedMarcIndexes(1, 1, null, 0);
            TestKeywordHelper.waitForOfflineMarcKeywordProcess();
            
            // search
            List list = KeywordUtil.doMarcKeywordSearch_TESTONLY("TITLE: (" + lib.getTitle() + ")", "all",
                    site.getSiteID(), 0, KeywordUtil.MAX_KEYWORD_RESULTS,
                    SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY, true).getPrimaryKeys();
            assertNotNull(list);
            assertEquals(1, list.size());
            // After a library-only rebuild, only the library bib is found. The textbook and asset
            // searches below must return nothing.
            assertEquals(lib.getBibID(), list.get(0));
            list = KeywordUtil.doMarcKeywordSearch_TESTONLY("TITLE: (" + txt.getTitle() + ")", "all",
                    site.getSiteID(), 1, KeywordUtil.MAX_KEYWORD_RESULTS,
                    SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY, true).getPrimaryKeys();
            assertNotNull(list);
            assertEquals(0, list.size());
            list = KeywordUtil.doMarcKeywordSearch_TESTONLY("TITLE: (" + ast.getAssetName() + ")", "all",
                    site.getSiteID(), 4, KeywordUtil.MAX_KEYWORD_RESULTS,
                    SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY, true).getPrimaryKeys();
            assertNotNull(list);
            assertEquals(0, list.size());
		}
		finally {
			TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
			setup.removeAdds();
		}
	}

    /**
     * Test that we can rebuild just the textbook indexes.
     *
     * @throws Exception on error
     */
	public void testRebuildKeywordTextbookOnly()
	throws Exception
	{
		try {
			TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
			setup.trackAdds();

			// create a library bib, a textbook and an asset at one site
			TestSite site = TestSite.createCombo_ALL();
	        setup.add(site);
	        TestBibAndCopy lib = new TestBibAndCopy();
	        setup.add(lib, site);
			TestTextbookBibAndCopy txt = new TestTextbookBibAndCopy();
	        setup.add(txt, site);
			TestAssetAndItem ast = new TestAssetAndItem();
	        setup.add(ast, site);

	        // rebuild the textbook indexes
	        KeywordUtil.rebuildSelectedMarcIndexes(1, 1, null, 1);
            TestKeywordHelper.waitForOfflineMarcKeywordProcess();
	        
	        // search
            List list = KeywordUtil.doMarcKeywordSearch_TESTONLY("TITLE: (" + lib.getTitle() + ")", "all",
                    site.getSiteID(), 0, KeywordUtil.MAX_KEYWORD_RESULTS,
                    SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY, true).getPrimaryKeys();
            assertNotNull(list);
            assertEquals(0, list.size());
            list = KeywordUtil.doMarcKeywordSearch_TESTONLY("TITLE: (" + txt.getTitle() + ")", "all",
                    site.getSiteID(), 1, KeywordUtil.MAX_KEYWORD_RESULTS,
                    SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY, true).getPrimaryKeys();
            assertNotNull(list);
            // After a textbook-only rebuild, only the textbook bib is found.
            assertEquals(1, list.size());
            assertEquals(txt.getBibID(), list.get(0));
            list = KeywordUtil.doMarcKeywordSearch_TESTONLY("TITLE: (" + ast.getAssetName() + ")", "all",
                    site.getSiteID(), 4, KeywordUtil.MAX_KEYWORD_RESULTS,
                    SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY, true).getPrimaryKeys();
            assertNotNull(list);
            assertEquals(0, list.size());
		}
		finally {
			TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
			setup.removeAdds();
		}
	}

    /**
     * Test that we can rebuild just the asset indexes.
     *
     * @throws Exception on error
     */
	public void testRebuildKeywordAssetOnly()
	throws Exception
	{
		try {
			TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
			setup.trackAdds();

			// create a library bib, a textbook and an asset at one site
			TestSite site = TestSite.createCombo_ALL();
	        setup.add(site);
	        TestBibAndCopy lib = new TestBibAndCopy();
	        setup.add(lib, site);
			TestTextbookBibAndCopy txt = new TestTextbookBibAndCopy();
	        setup.add(txt, site);
			TestAssetAndItem ast = new TestAssetAndItem();
	        setup.add(ast, site);

	        // rebuild the asset indexes
	        KeywordUtil.rebuildSelectedMarcIndexes(1, 1, null, 4);
            TestKeywordHelper.waitForOfflineMarcKeywordProcess();
	        
	        // search
            List list = KeywordUtil.doMarcKeywordSearch_TESTONLY("TITLE: (" + lib.getTitle() + ")", "all",
                    site.getSiteID(), 0, KeywordUtil.MAX_KEYWORD_RESULTS,
                    SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY, true).getPrimaryKeys();
            assertNotNull(list);
            assertEquals(0, list.size());
            list = KeywordUtil.doMarcKeywordSearch_TESTONLY("TITLE: (" + txt.getTitle() + ")", "all",
                    site.getSiteID(), 1, KeywordUtil.MAX_KEYWORD_RESULTS,
                    SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY, true).getPrimaryKeys();
            assertNotNull(list);
            assertEquals(0, list.size());
            list = KeywordUtil.doMarcKeywordSearch_TESTONLY("TITLE: (" + ast.getAssetName() + ")", "all",
                    site.getSiteID(), 4, KeywordUtil.MAX_KEYWORD_RESULTS,
                    SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY, true).getPrimaryKeys();
            assertNotNull(list);
            // After an asset-only rebuild, only the asset's bib is found.
            assertEquals(1, list.size());
            assertEquals(ast.getBibID(), list.get(0));
		}
		finally {
			TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
			setup.removeAdds();
		}
	}

    /**
     * Test indexing and searching of patrons with site patron data at different sites.
     *
     * @throws Exception on error
     */
    public void testIndexSitePatrons()
            throws Exception {
        Map<Long, Float> returnStuff = null;

        try {
        	setup.trackAdds();
            TestSite[] site = TestSite.createArray(new String[] {"SiteA", "SiteB"});
            setup.add(site);
            TestPatron[] patron = TestPatron.createArray(2);
            patron[0].setUserField1("Tom");
            patron[1].setUserField1("Michael");
            // Patrons belong to site A with their own user field. Their site patron records at
            // site B carry different values.
            setup.add(patron, site[0]);
            TestSitePatron[] sitePatron = TestSitePatron.createArray(patron);
            sitePatron[0].setUserField1("Howk");
            sitePatron[1].setUserField1("Feldmann");
            setup.add(sitePatron, site[1]);
            Long[] patronIDs =
                new Long[] { patron[0].getPatronID(),
                    patron[1].getPatronID()
                };
            pkRemote.indexOffline(patronIDs);
            TestKeywordHelper.waitForOfflinePatronKeywordProcess();

            // Patron 0 is only in site 0
            returnStuff = KeywordUtil.doPatronKeywordSearch(site[0].getSiteID(), "Tom");
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
            assertEquals(patron[0].getPatronID(), returnStuff.keySet().iterator().next());

            // Should get both patrons back
            returnStuff = KeywordUtil.doPatronKeywordSearch(null, "Tom OR Feldmann");
            assertNotNull(returnStuff);
            assertEquals(2, returnStuff.size());
            assertTrue(returnStuff.containsKey(patron[0].getPatronID()));
            assertTrue(returnStuff.containsKey(patron[1].getPatronID()));

            // Patron 0 is only in site 0 -- test case where it is not found in another site
            returnStuff = KeywordUtil.doPatronKeywordSearch(setup.getSiteID(), "Tom");
            assertNotNull(returnStuff);
            assertEquals(0, returnStuff.size());

            // Howk is only on the site patron at site 1
            returnStuff = KeywordUtil.doPatronKeywordSearch(site[0].getSiteID(), "Howk");
            assertNotNull(returnStuff);
            assertEquals(0, returnStuff.size());

            // remove the site patron
            setup.remove(sitePatron[1]);
            TestKeywordHelper.waitForOfflinePatronKeywordProcess();

            // Since we removed the site patron, Feldmann should no longer be found
            returnStuff = KeywordUtil.doPatronKeywordSearch(null, "Tom OR Feldmann");
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
            assertTrue(returnStuff.containsKey(patron[0].getPatronID()));

            // patron[1] is still found by its own data
            returnStuff = KeywordUtil.doPatronKeywordSearch(null, "Michael");
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
            assertTrue(returnStuff.containsKey(patron[1].getPatronID()));

            // Verify Feldmann is not there
            returnStuff = KeywordUtil.doPatronKeywordSearch(null, "Feldmann");
            assertNotNull(returnStuff);
            assertEquals(0, returnStuff.size());
        } finally {
        	setup.removeAdds();
        }
    }

    //~ Methods ------------------------------------------------------------------------------------

    /**
     * This method does the setup for the tests.
     *
     * @param args Not used
     */
    public static void main(String[] args) {
        // The connection property must be set before logging is configured and the runner starts.
        System.setProperty("connection", UtilTestSetup.DESTINY_LOCAL_MACHINE);
        DestinyConfigurator.configure();

        // Setup for the TestRunner
        String[] testCaseName = { KeywordUtilTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * This method builds the test suite.
     *
     * @return TestSuite the test suit to be run.
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // load the test methods of this class into the suite
        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(KeywordUtilTest.class);
        }

        // Tests read the static setup field, so suite() must run before any test method, or the
        // field is still null.
        setup = new EntityTestSetup(newSuite);

        return setup;
    }
}
