/*
 * Tests the translation of Z39.50 RPN queries, read from XML files, into Lucene and SQL strings by
 * acting as the QueryEngine given to RPNQueryToDestiny. Each query test parses a file, clears the
 * recording fields, calls performQuery, and compares the Lucene and SQL strings sent to
 * performLuceneSearch and performSQLSearch with expected text. Some tests also check the order of
 * those calls. The engine methods return fixed data: six Lucene hit ids, three SQL hit ids, four
 * scan headings, and MARC bytes read from files under the working directory. Field names in
 * expected SQL come from the ZDestinyMapping bundle, with built-in defaults.
 */
package com.lanvalix.fsc.Z3950.test;

import com.lanvalix.fsc.Z3950.server.Res;
import com.lanvalix.fsc.Z3950.server.ScanTerm;
import com.lanvalix.fsc.Z3950.server.interfaces.QueryEngine;
import com.lanvalix.fsc.Z3950.server.util.DatabeanException;
import com.lanvalix.fsc.Z3950.server.util.RPNQueryToDestiny;
import com.lanvalix.fsc.common.FileHelper;

import java.io.File;
import java.io.IOException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Logger;

/**
 * This class tests the RPN query to Lucene and SQL translation of the Z3950 code.
 * <p>
 * The test acts as its own query engine and records the generated queries instead of searching any data.
 */
public class RPNQueryToDestinyTest
        extends TestCase
        implements QueryEngine {
    private static Logger log = Logger.getLogger(RPNQueryToDestinyTest.class);

    /**
     * The resource bundle that contains the mapping for Z3950 attributes to destiny fields (defaults to ZDestinyMapping)
     */
    public static ResourceBundle b =
            ResourceBundle.getBundle("com.lanvalix.fsc.Z3950.server.databeans.ZDestinyMapping");

    /**
     * The database to be used for searching (defaults to "")
     */
    public static String DATABASE_TO_USE = "";

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Characters that escapeLucene prefixes with a backslash, including the backslash itself.
     */
    public static final String LUCENE_ESCAPE_CHARS = "+-&|!(){}[]^\"~*?:\\";

    /**
     * Working directory in forward-slash form. It is prefixed to dataroot and testroot to build
     * the paths of the MARC files and the XML query files.
     */
    static String curDir = null;

    static String dataroot = "/src/com/follett/fsc/Z3950/examples/data/";

    static String testroot = "/src/com/follett/fsc/Z3950/test/xml/";

    static {
        try {
            // Replacing backslashes keeps a Windows path consistent with the forward-slash roots.
            // If the path cannot be resolved, curDir becomes "", so the data paths start at the
            // filesystem root.
            curDir = new File(".").getCanonicalPath();
            curDir = curDir.replace('\\', '/');
        } catch (IOException ioe) {
            curDir = "";
        }
    }

    /**
     * Default hits returned by every Lucene search. Expected SQL strings show them as "BibID in (
     * 1, 2, 3, 4, 5, 6 )" wherever a Lucene result is combined with an SQL condition.
     */
    private static final long LUCENE_SEARCH_RESULTS[] = {1L, 2L, 3L, 4L, 5L, 6L};

    /**
     * Kept per instance so that a test can set it to null to simulate a Lucene search with no
     * hits.
     */
    private long luceneSearchResults[] = LUCENE_SEARCH_RESULTS;

    private long bibSetSQL[] = null;

    /**
     * Every Lucene query received during one performQuery run, joined with "~" in call order. It
     * stays null if no Lucene search happened.
     */
    private String queryLucene = null;

    /**
     * Every SQL query received during one run, joined with "~". It stays null if no SQL search
     * happened.
     */
    private String querySQL = null;

    /**
     * One letter per search call, "L" for Lucene and "S" for SQL, in call order. For example, "LS"
     * means a Lucene search followed by an SQL search. It is reset to "" before each run.
     */
    private String sequence = null;

    /**
     * Constructor for RPNQueryToDestinyTest.
     *
     * @param name the name of the test
     */
    public RPNQueryToDestinyTest(String name) {
        super(name);
    }


    public String escapeHeadingsSearchTerm(String term) {
        // Heading search terms pass through unchanged.
        return term;
    }

    public String escapeLucene(String text, String searchField) {
        // Builds an escaped copy of text. For example, "a*b*" gives "a\*b*" and "C++" gives
        // "C\+\+". A null text gives an empty string, because the loop condition tests for null
        // first. searchField does not affect the result.
        StringBuffer sb = new StringBuffer();

        for (int i = 0; (text != null) && (i < text.length()); i++) {
            char c = text.charAt(i);

            // '*' is left unescaped only as the last character, so a trailing wildcard still works.
            if (LUCENE_ESCAPE_CHARS.indexOf(c) != -1) {
                //if this is a wildcard character then make sure it is not the last character in the set
                if ((c != '*') || ((i < text.length() - 1))) {
                    sb.append("\\");
                }
            }

            sb.append(c);
        }

        return sb.toString();
    }

    public String escapeSQL(String text) {
        // SQL text is returned unchanged. testEscapeSQLSpecials expects the special characters to
        // appear as typed inside the quotes.
        return text;
    }

    /**
     * The main method to run the test cases (used to test individual unit tests)
     *
     * @param args	the command-line arguments
     */
    public static void main(String[] args) {
        // Hands this class name to JUnit's text runner, which loads and runs its suite.
        String[] s = {"-noloading", RPNQueryToDestinyTest.class.getName()};
        TestRunner.main(s);

    }

    /* (non-Javadoc)
     * @see junit.framework.TestCase#setUp()
     */
    public void setUp() throws Exception {
        super.setUp();
    }

    /**
     * This is the main test suite for JUnit to run
     *
     * @return	the Test object to run
     */
    public static Test suite() {
        // Without a test_type system property, only the debug tests added below run. Any value of
        // test_type replaces them with every test method of the class.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        //put any tests into this that you wish to run as a DEBUG
        newSuite.addTest(new RPNQueryToDestinyTest("testSubjectWordSearch"));

        //if a specific test type was requested or we didn't find any DEBUG tests
        // then just add all of the tests
        if ((testType != null) || (newSuite.countTestCases() < 1)) {
            //remove any currently added tests and add all tests
            newSuite = new TestSuite(RPNQueryToDestinyTest.class);
        }

        return newSuite;
    }

    /* (non-Javadoc)
     * @see junit.framework.TestCase#tearDown()
     */
    public void tearDown() throws Exception {
        super.tearDown();
    }


    public long[] getBibSetSQL() {
        // Ids stored by the latest performSQLSearch, or null if none happened since the last
        // reset.
        return bibSetSQL;
    }

	/* (non-Javadoc)
	 * @see com.lanvalix.fsc.Z3950.server.interfaces.QueryEngine#getMARC21(java.lang.String, long)
	 */

    public byte[] getMARC21(String database, long bibID) {
        byte[] buf = null;
        String filename = null;

        try {
            // For example, bibID 3 reads curDir + dataroot + "MARC_3.001". The database argument
            // is not used.
            filename = curDir + dataroot + "MARC_" + bibID + ".001";
            buf = FileHelper.readAll(filename);
        } catch (IOException ioe) {
            // On a read failure the method returns null. testGetMARC21_BadID relies on this for
            // ids 7 to 10.
            log.debug("Unable to open MARC data file " + filename);
        }

        return buf;
    }


    /**
     * Builds a where clause fragment from the given term, comparator and value
     */

    public String getNormalizedWhereClause(String term, String comparator, String value)
            throws DatabeanException {
        String result;

        //the BibType value is not quoted
        if (term.equals("BibType")) {
            result = term + " " + comparator + " " + value;
        } else {
            result = term + " " + comparator + " '" + value + "'";
        }

        return result;
    }


    public String getQueryProperty(String property, String defValue) {
        String result;

        try {
            // A missing key yields defValue. So a test expecting "S_AUTHOREQ" gets "AUTHOREQ" when
            // the bundle lacks that key. A null property key makes getString throw
            // NullPointerException, which yields "" rather than the default.
            result = b.getString(property);
        } catch (MissingResourceException mre) {
            result = defValue;
        } catch (NullPointerException npe) {
            result = "";
        }

        return result;
    }


    public ScanTerm[] performHeadingSearch(String database,
                                           int searchField,
                                           String searchTerm,
                                           int bufferSize,
                                           int maxBufferSize) throws DatabeanException {
        // All arguments are ignored and the same four headings always come back. The scan tests
        // therefore check only that four results are returned.
        ScanTerm scanTerms[] = new ScanTerm[4];

        scanTerms[0] = new ScanTerm("", "Adams, Douglas", 5);
        scanTerms[1] = new ScanTerm("", "Adams, James", 2);
        scanTerms[2] = new ScanTerm("", "Adams, John", 1);
        scanTerms[3] = new ScanTerm("", "Adams, William", 62);

        return scanTerms;
    }


    public long[] performLuceneSearch(String database, String query) throws DatabeanException {
        // Records the call, then returns luceneSearchResults, which some tests set to null to
        // simulate no hits.
        sequence = sequence + "L";
        queryLucene = (queryLucene == null) ? (query) : (queryLucene + "~" + query);

        return luceneSearchResults;
    }


    public long[] performSQLSearch(String database, String query) throws DatabeanException {
        // Always returns the same three ids and keeps them for getBibSetSQL. querySQL records the
        // query text.
        long[] results = {1L, 2L, 3L};

        sequence = sequence + "S";
        querySQL = (querySQL == null) ? (query) : (querySQL + "~" + query);

        bibSetSQL = results;

        return bibSetSQL;
    }

    /**
     * Reads in query file on disk and parses it as XML and then performs the query to test if it parses correctly
     * <p>
     * This does not actually do any querying of data
     *
     * @param xmlName the filename of the query to test
     * @param rLucene the expected lucene query result
     * @param rSQL	  the expected SQL query result
     */
    private void processQuery(String xmlName, String rLucene, String rSQL) {
        String filename = "";

        // The translator calls back into this object for every search and property lookup. A parse
        // failure ends the test, because fail throws.
        RPNQueryToDestiny rpn = new RPNQueryToDestiny(this);
        try {
            filename = curDir + testroot + xmlName;
            rpn.parseFromFile(filename);
        } catch (IOException ioe) {
            fail("Unable to read XML query file " + filename);
        } catch (DatabeanException dbe) {
            fail("Invalid attributes found in XML query file (" + xmlName + "): " + dbe.getMessage());
        }


        // Clearing happens after parsing, so the assertions see only what performQuery sends. A
        // null expected string asserts that no search of that kind happened, because the field
        // then stays null.
        queryLucene = null;
        querySQL = null;
        bibSetSQL = null;
        sequence = "";
        try {
            rpn.performQuery(DATABASE_TO_USE);

            assertEquals("Lucene:", rLucene, queryLucene);
            assertEquals("SQL:", rSQL, querySQL);
        } catch (DatabeanException dbe) {
            fail("Query error (" + xmlName + "): " + dbe.getMessage());
        }
    }

    /**
     * Reads in query file on disk and parses it as XML and then performs the query, passing query errors on
     * to the caller
     * <p>
     * This does not actually do any querying of data
     *
     * @param xmlName the filename of the query to test
     * @param rLucene the expected lucene query result
     * @param rSQL	  the expected SQL query result
     */
    private void processQueryEx(String xmlName, String rLucene, String rSQL)
            throws DatabeanException {
        String filename = "";

        // Same setup as processQuery, except that a DatabeanException from parsing or from
        // performQuery reaches the caller. The expected strings are not compared here. The
        // Unsupported tests use this to require that an error is raised.
        RPNQueryToDestiny rpn = new RPNQueryToDestiny(this);
        try {
            filename = curDir + testroot + xmlName;
            rpn.parseFromFile(filename);
        } catch (IOException ioe) {
            fail("Unable to read XML query file " + filename);
        }

        queryLucene = null;
        querySQL = null;
        bibSetSQL = null;
        sequence = "";

        rpn.performQuery(DATABASE_TO_USE);
    }

    /**
     * This test case checks that getMARC21 returns data for the test records
     */
    public void testGetMARC21_GoodID() {
        // Ids that have MARC files under dataroot.
        int[] list = {1, 2, 3, 4, 5, 6};
        int id;
        for (int i = 0; i < list.length; i++) {
            id = list[i];

            assertNotNull("MARC21 test data is missing", this.getMARC21(DATABASE_TO_USE, id));
        }
    }


    /**
     * This test case checks that getMARC21 returns null for records that have no test data
     */
    public void testGetMARC21_BadID() {
        // Ids for which no data file exists.
        int[] list = {7, 8, 9, 10};
        int id;
        for (int i = 0; i < list.length; i++) {
            id = list[i];

            assertNull("MARC21 temporary records are present", this.getMARC21(DATABASE_TO_USE, id));
        }
    }

// -- Queries -------------------------------------------------------------------------------------

    /**
     * This tests the ability to process NOT's.
     */
    public void testNOT() {
        // A null SQL expectation means the whole query went to Lucene and no SQL search ran.
        processQuery("Not.xml", "ANY:Twain NOT ANY:biography", null);
    }

    public void testBP0_1() {
        processQuery("BP0_1.xml", "AUTHOR:Adams", null);
    }

    public void testBP0_2() {
        processQuery("BP0_2.xml", "TITLE:Hitchhiker's Guide to the Galaxy", null);
    }

    public void testBP0_3() {
        processQuery("BP0_3.xml", "SUBJECT:humor", null);
    }

    public void testBP0_4() {
        processQuery("BP0_4.xml", "ANY:hitchhiker", null);
    }

    public void testBP1_1() {
        processQuery("BP1_1.xml", "AUTHOR:Adams*", null);
    }

    public void testBP1_2() {
        // The expected column name comes from the mapping bundle, or the default when the key is
        // missing, so the test holds either way.
        String field = this.getQueryProperty("S_AUTHOREQ", "AUTHOREQ");

        processQuery("BP1_2.xml", null, field + " = 'Adams, Douglas'");
    }

    public void testBP1_3() {
        // The term keeps its space before the trailing "*", unlike the truncated form in
        // testBP1_4.
        processQuery("BP1_3.xml", "AUTHORSW:Adams, Douglas *", null);
    }

    public void testBP1_4() {
        processQuery("BP1_4.xml", "AUTHORSW:Adams, D*", null);
    }

    public void testBP1_5() {
        processQuery("BP1_5.xml", "TITLE:Galaxy*", null);
    }

    public void testBP1_6() {
        String field = this.getQueryProperty("S_TITLEEQ", "TITLEEQ");

        processQuery("BP1_6.xml", null, field + " = 'Hitchhiker's Guide To The Galaxy'");
    }

    public void testBP1_7() {
        processQuery("BP1_7.xml", "TITLESW:Hitchhiker's Guide *", null);
    }

    public void testBP1_8() {
        processQuery("BP1_8.xml", "TITLESW:Hitchhiker's Gui*", null);
    }

    public void testBP1_9() {
        processQuery("BP1_9.xml", "SUBJECT:humor*", null);
    }

    public void testBP1_10() {
        String field = this.getQueryProperty("S_SUBJECTEQ", "SUBJECTEQ");

        processQuery("BP1_10.xml", null, field + " = 'science fiction'");
    }

    public void testBP1_11() {
        processQuery("BP1_11.xml", "SUBJECTSW:science fiction *", null);
    }

    public void testBP1_12() {
        processQuery("BP1_12.xml", "SUBJECTSW:science fic*", null);
    }

    public void testBP1_13() {
        processQuery("BP1_13.xml", "ANY:Vogon*", null);
    }

    public void testBP1_14() {
        // One term is expected to be compared against four identifier columns in a single OR
        // group, with no Lucene search.
        processQuery("BP1_14.xml", null, "( ISBN = '0517542099' OR ISSN = '0517542099' OR LCCN = '0517542099' OR ControlNumber = '0517542099' )");
    }

    public void testBP1_15() {
        String field = this.getQueryProperty("S_PUBLICATION_DATE", "PUBLICATION_DATE");

        // The expected SQL joins the Lucene hits, written as a BibID list of the six default ids,
        // with the publication-date limiter.
        processQuery("BP1_15.xml", "AUTHOR:Adams*",
                "( BibID in ( 1, 2, 3, 4, 5, 6 ) AND " + field + " = '1989' )");
    }

    public void testBP1_15_LimiterOnly() {
        String field = this.getQueryProperty("S_PUBLICATION_DATE", "PUBLICATION_DATE");

        // With only a limiter, no Lucene search is expected, so no BibID list appears.
        processQuery("BP1_15_LimiterOnly.xml", null, field + " = '1989'");
    }

    public void testUS1_1() {
        processQuery("US1_1.xml", null, "ISBN = '0345391802'");
    }

    public void testUS1_2() {
        processQuery("US1_2.xml", null, "ISSN = '1087-6944'");
    }

    public void testUS1_3() {
        String field = this.getQueryProperty("S_LOCAL_NUMBER", "LOCAL_NUMBER");

        processQuery("US1_3.xml", null, field + " = '545655'");
    }

    public void testUS1_4() {
        String field = this.getQueryProperty("S_CODE_LANGUAGE", "CODE_LANGUAGE");

        processQuery("US1_4.xml", "AUTHOR:Adams*", "( BibID in ( 1, 2, 3, 4, 5, 6 ) AND " + field + " = 'eng' )");
    }

    public void testUS1_4_LimiterOnly() {
        String field = this.getQueryProperty("S_CODE_LANGUAGE", "CODE_LANGUAGE");

        processQuery("US1_4_LimiterOnly.xml", null, field + " = 'eng'");
    }

    public void testUS1_5() {
        // BibType appears unquoted, matching getNormalizedWhereClause.
        processQuery("US1_5.xml", "AUTHOR:Adams*", "( BibID in ( 1, 2, 3, 4, 5, 6 ) AND ( BibType = 2 ) )");
    }

    public void testUS1_5_LimiterOnly() {
        processQuery("US1_5_LimiterOnly.xml", null, "( BibType = 2 )");
    }

    /**
     * This tests the ability to express scans.
     */
    public void testBP1_SCAN_1() {
        try {
            // This calls this class's own stub, so the result size is 4 whatever field or term is
            // given. The same holds for the other scan tests.
            ScanTerm[] results = performHeadingSearch("Site1", SCAN_AUTHOR, "Adams", 10, 5);

            if (results.length != 4) {
                fail("performHeadingSearch failed");
            }
        } catch (DatabeanException dbe) {
            fail("DatabeanException " + dbe.getCondition() + " " + dbe.getAddedInfo());
        }
    }


    /**
     * This tests the ability to express scans.
     */
    public void testBP1_SCAN_2() {
        try {
            ScanTerm[] results = performHeadingSearch("Site1", 4, "Hitchhiker's Guide To The " +
                    "Galaxy", 10, 5);

            if (results.length != 4) {
                fail("performHeadingSearch failed");
            }
        } catch (DatabeanException dbe) {
            fail("DatabeanException " + dbe.getCondition() + " " + dbe.getAddedInfo());
        }
    }

    /**
     * This tests the ability to express scans.
     */
    public void testBP1_SCAN_3() {
        try {
            ScanTerm[] results = performHeadingSearch("Site1", 21, "science fiction", 10, 5);

            if (results.length != 4) {
                fail("performHeadingSearch failed");
            }
        } catch (DatabeanException dbe) {
            fail("DatabeanException " + dbe.getCondition() + " " + dbe.getAddedInfo());
        }
    }

    /**
     * This tests the ability to express scans.
     */
    public void testBP2_SCAN_4() {
        try {
            ScanTerm[] results = performHeadingSearch("Site1", SCAN_ANY, "98156914", 10, 5);

            if (results.length != 4) {
                fail("performHeadingSearch failed");
            }
        } catch (DatabeanException dbe) {
            fail("DatabeanException " + dbe.getCondition() + " " + dbe.getAddedInfo());
        }
    }

    /**
     * This tests the ability to express scans.
     */
    public void testBP2_SCAN_5() {
        try {
            ScanTerm[] results = performHeadingSearch("Site1", 5, "Magic School Bus", 10, 5);

            if (results.length != 4) {
                fail("performHeadingSearch failed");
            }
        } catch (DatabeanException dbe) {
            fail("DatabeanException " + dbe.getCondition() + " " + dbe.getAddedInfo());
        }
    }

    public void testBP2_27() {
        processQuery("BP2_27.xml", "NOTE:satire", null);
    }

    public void testBP2_28() {
        processQuery("BP2_28.xml", "NOTE:satir*", null);
    }

    public void testUS2_15() {
        String field = this.getQueryProperty("S_MATERIAL_TYPE", "MATERIAL_TYPE");
        // The key is read from Res.b under "nsr", then looked up in the mapping bundle with the
        // key itself as default. The expected value is unquoted.
        String key = Res.b.getString("nsr");
        String val = this.getQueryProperty(key, key);

        processQuery("US2_15.xml", "AUTHOR:Adams*",
                "( BibID in ( 1, 2, 3, 4, 5, 6 ) AND " + field + " = " + val + " )");
    }

    public void testUS2_15_LimiterOnly() {
        String field = this.getQueryProperty("S_MATERIAL_TYPE", "MATERIAL_TYPE");
        String key = Res.b.getString("nsr");
        String val = this.getQueryProperty(key, key);

        processQuery("US2_15_LimiterOnly.xml", null, field + " = " + val);
    }

    public void testUS2_16() {
        processQuery("US2_16.xml", null, "LCCN = '98156914'");
    }

    /****************************************************************************************/
    /**************************** BEGIN COMPLEX EXPRESSION TESTS ****************************/
    /****************************************************************************************/

    public void testComplexSearches() {
        String field = this.getQueryProperty("S_PUBLICATION_DATE", "PUBLICATION_DATE");

        processQuery("Author_PubYrRange.xml", "AUTHOR:Adams",
                "( ( BibID in ( 1, 2, 3, 4, 5, 6 ) AND " + field + " < '2000' ) AND " + field + " >= '1990' )");
        // "LS" checks that the Lucene search ran before the SQL search, whose text contains the
        // Lucene hits.
        assertEquals("Improper searching sequence", "LS", sequence);
    }

    public void testComplexSearches1() {
        String field = this.getQueryProperty("S_PUBLICATION_DATE", "PUBLICATION_DATE");

        processQuery("Author_PubYrRange1.xml", "AUTHOR:Adams",
                "( ( " + field + " >= '1990' AND " + field + " < '2000' ) " +
                        "AND BibID in ( 1, 2, 3, 4, 5, 6 ) )");
        assertEquals("Improper searching sequence", "LS", sequence);
    }

    public void testComplexSearches2() {
        String field = this.getQueryProperty("S_PUBLICATION_DATE", "PUBLICATION_DATE");

        processQuery("Author_PubYrRange2.xml", "AUTHOR:Adams",
                "( ( " + field + " >= '1990' AND " + field + " < '2000' ) " +
                        "AND BibID in ( 1, 2, 3, 4, 5, 6 ) )");
        assertEquals("Improper searching sequence", "LS", sequence);
    }

    public void testComplexSearches3() {
        String field = this.getQueryProperty("S_PUBLICATION_DATE", "PUBLICATION_DATE");

        processQuery("Author_PubYrRange3.xml", "AUTHOR:Adams OR AUTHOR:Cleese",
                "( ( " + field + " >= '1990' AND " + field + " < '2000' ) " +
                        "AND ( BibID in ( 1, 2, 3, 4, 5, 6 ) ) )");
        // Two Lucene terms in one OR query produce a single Lucene search, so there is still only
        // one "L".
        assertEquals("Improper searching sequence", "LS", sequence);
    }

    public void testComplexSearches4() {
        processQuery("Author_ISBN.xml", "AUTHOR:Adams", "( BibID in ( 1, 2, 3, 4, 5, 6 ) OR ISBN = '0345391802' )");
        assertEquals("Improper searching sequence", "LS", sequence);
    }

    public void testComplexSearches5() {
        processQuery("Author_ISBN1.xml", "AUTHOR:Adams", "( ISBN = '0345391802' OR BibID in ( 1, 2, 3, 4, 5, 6 ) )");
        assertEquals("Improper searching sequence", "LS", sequence);
    }

    public void testComplexSearches6() {
        // Two separate Lucene searches are expected, joined with "~" in queryLucene, giving
        // sequence "LL" and no SQL.
        processQuery("Author_Title.xml", "TITLE:Phantom AND AUTHOR:Juster~TITLE:Redwall OR AUTHOR:Adams", null);
        assertEquals("Improper searching sequence", "LL", sequence);
    }


    /****************************************************************************************/
    /************************************** BEGIN MISC TESTS ********************************/
    /****************************************************************************************/

    public void testUnsupportedRelation() {
        boolean ok;

        try {
            this.processQueryEx("Unsupported_Relation.xml", null, null);
            // This line is reached only when no exception occurred, which makes the test fail
            // below.
            ok = false;
        } catch (DatabeanException dbe) {
            ok = true;
        }

        if (!ok) {
            fail("An unsupported RELATION attribute was not detected");
        }
    }

    public void testUnsupportedStructure() {
        boolean ok;

        try {
            this.processQueryEx("Unsupported_Structure.xml", null, null);
            ok = false;
        } catch (DatabeanException dbe) {
            ok = true;
        }

        if (!ok) {
            fail("An unsupported STRUCTURE attribute was not detected");
        }
    }

    public void testUnsupportedUse() {
        boolean ok;

        try {
            this.processQueryEx("Unsupported_Use.xml", null, null);
            ok = false;
        } catch (DatabeanException dbe) {
            ok = true;
        }

        if (!ok) {
            fail("An unsupported USE attribute was not detected");
        }
    }

    /****************************************************************************************/
    /******************************* BEGIN ESCAPE CHARACTER TESTS ***************************/
    /****************************************************************************************/

    public void testEscapeLuceneSpecials() {
        // Every special character is escaped, including the "*", because it is not the last
        // character. The input ends with a backslash, so the expected string ends with an escaped
        // backslash.
        processQuery("LuceneSpecials.xml", "AUTHOR:Look\\:\\+\\-\\&\\|\\!\\(\\)\\{\\}\\[\\]\\^\\\"\\~\\*\\?\\:\\\\",
                null);
    }

    public void testEscapeSQLSpecials() {
        // Special characters stay as typed, because escapeSQL returns its input unchanged.
        processQuery("SQLSpecials.xml", null, "ISBN = 'Look:+-&|!(){}[]^\"~*?:\\'");
    }

    /****************************************************************************************/
    /*************************************** BEGIN BUG TESTS ********************************/
    /****************************************************************************************/
    public void testImbededAndSearch() {
        // With Lucene returning null, the expected SQL holds "1=0" where a BibID list would
        // otherwise appear. The two Lucene queries are expected joined with "~".
        this.luceneSearchResults = null;
        processQuery("multiple_and_search.xml", "ANY:animals AND ANY:pictures~ANY:rights",
                "( ( 1=0 ) AND 1=0 )");
        // Puts back the default hits.
        this.luceneSearchResults = LUCENE_SEARCH_RESULTS;
    }

    public void testImbededNOTSearch() {
        this.luceneSearchResults = null;
        processQuery("and_not_search.xml", "ANY:animal AND ANY:rights~NOT ANY:pictures",
                "( ( 1=0 ) AND 1=0 )");
        this.luceneSearchResults = LUCENE_SEARCH_RESULTS;
    }

    public void testSubjectWordSearch() {
        // This is the one test that suite() runs alone when test_type is not set.
        processQuery("subject_word_search.xml", "SUBJECT:rock", null);
    }
}
