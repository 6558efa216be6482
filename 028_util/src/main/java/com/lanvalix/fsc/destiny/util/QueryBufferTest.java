package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Title: QueryBufferTest Description: Tests the QueryBuffer class.
 * 
 */
public class QueryBufferTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Assigned only in suite(). Tests that call setup.getConnection() throw NullPointerException
     * if run without it.
     */
    private static UtilTestSetup setup = null;

    /**
     * Constructs the test case called name.
     * 
     * @param name The name of the test case.
     */
    public QueryBufferTest(String name) {
        super(name);
    }

    /*
     * @see TestCase#setUp()
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    /*
     * @see junit.framework.TestCase#tearDown()
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * testMakeSafeSQLLIKEString() - tests the makeSafeSQLLIKEString methods
     */
    public void testMakeSafeSQLLIKEString() throws Exception {
        // Test each method with null
        assertNull(QueryBuffer.makeSafeSQLLIKEString(null));
        // Test a string without single quotes
        assertEquals("Test", QueryBuffer.makeSafeSQLLIKEString("Test"));
        // Test a string with one quote
        assertEquals("O''Regan", QueryBuffer.makeSafeSQLLIKEString("O'Regan"));
        // Test a string with multiple quotes
        assertEquals("O''Rega''n", QueryBuffer.makeSafeSQLLIKEString("O'Rega'n"));
        // Test a string without escaping the single quotes
        assertEquals("O'Rega'n", QueryBuffer.makeSafeSQLLIKEString("O'Rega'n", true));
        // Test escaping wildcards
        assertEquals("O''Reg[%]", QueryBuffer.makeSafeSQLLIKEString("O'Reg%"));
        // % and _ are wrapped in brackets, and a [ becomes [[] while ] is left as is. Quotes are
        // still doubled, so "O'R_g[a-d]%n" becomes "O''R[_]g[[]a-d][%]n".
        assertEquals("O''R[_]ga[%]n", QueryBuffer.makeSafeSQLLIKEString("O'R_ga%n"));
        assertEquals("O''R[_]g[[]a-d][%]n", QueryBuffer.makeSafeSQLLIKEString("O'R_g[a-d]%n"));
        // Create test sites to search.

        Connection conn = setup.getConnection();
        Statement stmt = null;
        ResultSet rs = null;
        Long[] siteID = new Long[2];

        try {
            // site to search for
            siteID[0] = setup.addSite("O'R_g[a-d]%n", "Weird");
            // site not to find
            siteID[1] = setup.addSite("O'Regbjumn", "Other");

            // Test for our site.
            StringBuffer buffer = new StringBuffer();
            // "O'Regbjumn" would match the unescaped pattern (_ matches e, [a-d] matches b, %
            // matches jum). Exactly one row proves the wildcards were taken literally.
            buffer.append("SELECT siteID FROM ConfigSite ").append("WHERE siteName LIKE '").append(QueryBuffer.makeSafeSQLLIKEString("O'R_g[a-d]%n"))
                    .append("'");
            stmt = conn.createStatement();
            rs = stmt.executeQuery(buffer.toString());

            int count = 0;

            // There is only one row in the query. Get the first site.
            while (rs.next()) {
                count++;
                assertEquals("Expected only the first site.", siteID[0], new Long(rs.getLong("siteID")));
            }
            assertEquals("Expected one site", 1, count);

        } finally {
            // always remove both test sites
            setup.removeSiteBackDoor(siteID[0]);
            setup.removeSiteBackDoor(siteID[1]);
        }
    }

    /**
     * testUnicode() - tests appendSafeSQLLimiter with unicode data
     */
    public void testUnicode() throws Exception {
        Long siteID = null;
        Connection conn = setup.getConnection();
        Statement stmt = null;
        ResultSet rs = null;
        // Turkish - 2 characters
        final String SITENAME = "\u00fd\u015f";

        try {
            siteID = setup.addSite(SITENAME, "ABC");

            // The two non-ASCII characters must survive appendSafeSQLLimiter and come back
            // unchanged from the database.
            QueryBuffer query = new QueryBuffer("SELECT SiteName FROM ConfigSite WHERE");
            query.appendSafeSQLLimiter("SiteName", "LIKE", SITENAME);

            stmt = conn.createStatement();
            rs = stmt.executeQuery(query.toString());
            rs.next();
            assertEquals(SITENAME, rs.getString(1));

        } finally {
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
            // always destroy the test site
            setup.removeSiteBackDoor(siteID);
        }
    }

    /**
     * testApostropheDoesntBlowUp() - tests that an apostrophe in a limiter value does not break the query
     */
    public void testApostropheDoesntBlowUp() throws Exception {
        Long siteID = null;
        Connection conn = setup.getConnection();
        // String with an apostrophe in the middle
        final String SITENAME = RandomHelper.getChars(4) + "'" + RandomHelper.getChars(4);
        try {

            siteID = setup.addSite(SITENAME, SITENAME);
            // This calls appendSafeSQLLimiter which should make the query safe for the apostrophe
            QueryBuffer query = new QueryBuffer("SELECT COUNT(*) FROM ConfigSite WHERE");
            // A count of 1 shows the apostrophe was escaped inside the string literal. An
            // unescaped quote would end the literal early.
            query.appendLimiter("SiteID", "=", siteID).append(" AND ").appendSafeSQLLimiter("siteShortName", "=", SITENAME);
            assertEquals(1, DbUtilCommon.getQueryCount(conn, query.toString())); // this should blow
                                                                                 // up if it's
                                                                                 // thrown

            // Now try it using appendLimiter to make sure that would not blow up.
            query.clear();
            // clear() empties the buffer, so this query starts from scratch instead of appending
            // to the previous one.
            query.append("SELECT COUNT(*) FROM ConfigSite WHERE");
            query.appendLimiter("SiteID", "=", siteID);
            assertEquals(1, DbUtilCommon.getQueryCount(conn, query.toString()));

        } finally {
            // always destroy the test site
            setup.removeSiteBackDoor(siteID);
        }
    }

    /**
     * Tests to make sure the parameters are reported correctly and that the prepared statement responds correctly.
     * 
     * @throws Exception Any failure.
     */
    public void testAddParameter() throws Exception {
        QueryBuffer query = new QueryBuffer();
        // Uses its own login instead of the shared setup connection.
        Connection conn = DbUtilCommon.getConnection(null, DbUtilCommon.CIRCCATADMIN_LOGIN, DbUtilCommon.CIRCCATADMIN_PASSWORD);
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Each addParameter adds a placeholder. getParameters returns the values in the order they
        // were added.
        query.append("SELECT ").addParameter(new Long(1)).append(" AS Param1, ").addParameter(new Integer(2)).append(" AS Param2, ").addParameter("ABC")
                .append(" AS Param3");

        try {
            // The parameters are listed in the order they were added.
            Object[] params = query.getParameters();
            assertEquals("number of parameters", 3, params.length);
            assertEquals("wrong parameter", new Long(1), params[0]);
            assertEquals("wrong parameter", new Integer(2), params[1]);
            assertEquals("wrong parameter", "ABC", params[2]);

            // The statement will be ready to execute so execute the query so we can check that it
            // will work.
            stmt = query.prepareStatement(conn);
            rs = stmt.executeQuery();
            assertTrue(rs.next());
            assertEquals("wrong parameter", 1, rs.getLong("Param1"));
            assertEquals("wrong parameter", 2, rs.getInt("Param2"));
            assertEquals("wrong parameter", "ABC", rs.getString("Param3"));
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, null);
        }

    }

    /**
     * Simply run this to run the tests in this class.
     * 
     * @param args Command line arguments.
     */
    public static void main(String[] args) {
        String[] testCaseName = {QueryBufferTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * The suite() is the first function called from the junit task and must return Test.
     * 
     * @return The Test instance containing the tests to run.
     */
    public static Test suite() {
        // Turn logging settings back to normal.
        DestinyConfigurator.configure();
        // newSuite starts empty, so it is always replaced by getSpecificTestMethods.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(QueryBufferTest.class);
        }
        // suite() runs before any test, so the static setup is assigned before the tests use it.
        setup = new UtilTestSetup(newSuite);
        return setup;
    }
}
