/*
 * Tests for the UtilTestSetup fixture: building MARC records from tag/subfield arrays, reading and
 * writing the district SMTP port, the testing system flags and a consortium setup, plus a
 * short-date parsing helper. suite() creates the UtilTestSetup that wraps the test methods and
 * stores it in the static field, so each test and setUp depend on suite() having run first. setUp
 * opens a Statement on that fixture's connection and tearDown closes it. Tests that change shared
 * settings save the prior value and put it back in a finally block.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.Marc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This is the default entry point for the test suite and 
 * will run UtilTestSetup as a suite
 */
public class UtilTestSetupTest extends DestinyTestCase {
    // This controls what tests get run by default
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Assigned only in suite(); null until then, so setUp would throw if the class were run
     * without going through suite().
     */
    static UtilTestSetup setup;

    Statement stmt = null;
    String junkBarcode = null;

    String[] editableColumn = { "description", "callNumber", null, "submitterName", "jobSpecName",
            "patronTypeDescription", "roleName", "password", "description", "noteText", "note", null, "lastName",
            "callNumber", "circTypeDescription", "title", "userField1Prompt" };

    public UtilTestSetupTest(String Name_) {
        super(Name_);
    }

    /**
     * Each test gets a new random copy barcode and a new Statement on the fixture's shared
     * connection; tearDown releases the Statement.
     */
    protected void setUp() throws Exception {
        super.setUp();
        System.out.println("Ignore all clean up messages within this test because they are doing this on purpose");
        junkBarcode = RandomHelper.getBarcodeCopy();
        stmt = setup.getConnection().createStatement();
    }

    public void tearDown() throws Exception {
        // The no-throw close keeps a close failure from hiding a test failure and still lets
        // super.tearDown run.
        DbUtilCommon.closeNoThrow(stmt);

        super.tearDown();
    }

    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = { UtilTestSetupTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Fails if any of the checked tables holds records, since the database needs to be empty.
     *
     * @throws Exception
     */
    public void failTestIfDbNotEmpty() throws Exception {
        final String STANDARD_MESSAGE = " table was not empty so this test was skiped because the database needs to be empty";
        final String[] TABLES_TO_CHECK = { "ConfigSite", "Users", "BibMaster", "AllianceSearch", "DistrictUsers" };
        // Tables are checked in array order, and the first non-empty one fails the assertion, so
        // later tables are not counted.
        for (int pos = 0; pos < TABLES_TO_CHECK.length; pos++) {

            final String sqlStr = "SELECT COUNT(*) FROM " + TABLES_TO_CHECK[pos];
            final long recordCount = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
            assertTrue(TABLES_TO_CHECK[pos] + STANDARD_MESSAGE, (recordCount == 0));
        }

    }

    public void testCreateMarc() throws Exception {
        Marc marc = null;
        SubfieldTag tag = null;
        Subfield subfield = null;
        /**
         * Creating a Marc record for various test cases
         */
        marc = setup.createMarc(new String[][] { { "245", "a", "Title" } });
        assertNotNull(marc);
        assertEquals(1, marc.getAllTags().size());
        assertEquals(1, marc.getAllTags(245).size());
        tag = (SubfieldTag) marc.getTag(245);
        assertNotNull(tag);
        /**
         * Test of creating a Marc which contains one SubfieldTag record
         */
        assertEquals(1, tag.getAllSubfields().size());
        assertEquals(1, tag.getSubfields('a').size());
        subfield = tag.getSubfield('a');
        assertNotNull(subfield);
        assertEquals("Title", subfield.getData());

        /**
         * Test a Marc containing null data
         */
        marc = setup.createMarc((String[][]) null);
        assertNull(marc);

        /**
         * Test a Marc with two SubfieldTag records of two different PrimaryTags
         */
        marc = setup.createMarc(new String[][] { { "245", "a", "Another title" }, { "600", "a", "Subject" } });
        assertNotNull(marc);
        assertEquals(2, marc.getAllTags().size());
        assertEquals(1, marc.getAllTags(245).size());
        tag = (SubfieldTag) marc.getTag(245);
        assertNotNull(tag);
        assertEquals(1, tag.getAllSubfields().size());
        assertEquals(1, tag.getSubfields('a').size());
        subfield = tag.getSubfield('a');
        assertNotNull(subfield);
        assertEquals("Another title", subfield.getData());

        /**
         * Ensure that there are two SubfieldTag records of two different PrimaryTags kept intact after adding
         * all this in an array
         */
        assertEquals(1, marc.getAllTags(600).size());
        tag = (SubfieldTag) marc.getTag(600);
        assertNotNull(tag);
        assertEquals(1, tag.getAllSubfields().size());
        assertEquals(1, tag.getSubfields('a').size());
        subfield = tag.getSubfield('a');
        assertNotNull(subfield);
        assertEquals("Subject", subfield.getData());

        /**
         * Test two SubfieldTag records in a marc with some null data
         */
        marc = setup.createMarc(new String[][] { { "245", "a", "Another title" }, { "600", "a", "Subject" },
                { null, "b", "Subfield B" } });
        assertNotNull(marc);
        assertEquals(2, marc.getAllTags().size());
        assertEquals(1, marc.getAllTags(245).size());
        tag = (SubfieldTag) marc.getTag(245);
        assertNotNull(tag);
        assertEquals(1, tag.getAllSubfields().size());
        assertEquals(1, tag.getSubfields('a').size());
        subfield = tag.getSubfield('a');
        assertNotNull(subfield);
        assertEquals("Another title", subfield.getData());

        /**
         * Intergrity test to make sure no relationships are lost
         */
        assertEquals(1, marc.getAllTags(600).size());
        tag = (SubfieldTag) marc.getTag(600);
        assertNotNull(tag);
        assertEquals(2, tag.getAllSubfields().size());
        assertEquals(1, tag.getSubfields('a').size());
        subfield = tag.getSubfield('a');
        assertNotNull(subfield);
        assertEquals("Subject", subfield.getData());
        assertEquals(1, tag.getSubfields('b').size());
        subfield = tag.getSubfield('b');
        assertNotNull(subfield);
        assertEquals("Subfield B", subfield.getData());
    }

    public void testSMTPPort() throws Exception {
        Connection conn = setup.getConnection();
        // The current port is read first so the finally block can restore it whatever the
        // assertions do.
        int originalSMTPPort = UtilTestSetup.getSMTPPort(conn);
        try {

            UtilTestSetup.setSMTPPort(conn, 8888);
            // The count of exactly one confirms the ConfigDistrict row was updated in place rather
            // than a second row being added.
            assertEquals("Expected SMTP Port", 1, DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM ConfigDistrict WHERE SMTPPort = 8888"));

            int result = UtilTestSetup.getSMTPPort(conn);
            assertEquals("getSMTPPort", 8888, result);

            // A second write to another value shows the setter overwrites the earlier 8888 and is
            // not a one-time set.
            UtilTestSetup.setSMTPPort(conn, 25);
            assertEquals("Expected SMTP Port", 1, DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM ConfigDistrict WHERE SMTPPort = 25"));
            result = UtilTestSetup.getSMTPPort(conn);
            assertEquals("getSMTPPort", 25, result);

        } finally {
            UtilTestSetup.setSMTPPort(conn, originalSMTPPort);
        }
    }

    public void testSetTestingFlags() throws Exception {
        // The returned value is kept and passed back in finally, so the JVM-wide property is left
        // as it was for later tests.
        String prev = setup.setTestingSystemProperty("DISABLE_HTTP_ONLY_COOKIE", "blah blah");
        try {

            assertEquals("property", "blah blah", System.getProperty("DISABLE_HTTP_ONLY_COOKIE"));
            // The property was first set to a dummy value so the switch to "true" can only come
            // from this call.
            setup.setTestingFlags();
            assertEquals("property", "true", System.getProperty("DISABLE_HTTP_ONLY_COOKIE"));
        } finally {
            setup.setTestingSystemProperty("DISABLE_HTTP_ONLY_COOKIE", prev);
        }

    }

    public void testPerformConsortiumSetup() throws Exception {
        String prev = setup.setTestingSystemProperty("DISABLE_HTTP_ONLY_COOKIE", "blah blah");
        try {

            assertEquals("property", "blah blah", System.getProperty("DISABLE_HTTP_ONLY_COOKIE"));
            // Same check as the flags test: the consortium setup is expected to set the cookie
            // flag to "true" as part of its work.
            setup.performConsortiumSetup();
            assertEquals("property", "true", System.getProperty("DISABLE_HTTP_ONLY_COOKIE"));
        } finally {
            setup.setTestingSystemProperty("DISABLE_HTTP_ONLY_COOKIE", prev);
        }
    }

    /**
     * Parses a date in the short date format, accepting '-' as well as '/' as separator
     * 
     * @param string
     *      the date in string form to be parsed
     * @return
     *      the parsed date, or null for a null or empty string
     */
    public static Timestamp convertStringToDate(String string) throws ParseException {
        Timestamp result = null;
        // The pattern comes from the JVM's default locale, so the accepted field order depends on
        // where the tests run.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        //reject dates that are not valid instead of rolling them over
        dateFormat.setLenient(false);
        // A null or empty input skips parsing and returns null; any other unparsable text throws
        // ParseException.
        if (string != null && string.length() > 0) {
            // Only '-' is rewritten, so a date written with dashes is parsed as if slashes were
            // used; other separators still fail.
            string = string.replace('-', '/');
            result = new Timestamp(dateFormat.parse(string).getTime());
        }
        return result;
    }

    public static Test suite() {

        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();
        // A freshly created TestSuite counts zero cases, so this condition always holds and the
        // suite always comes from getSpecificTestMethods.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
            newSuite = getSpecificTestMethods(UtilTestSetupTest.class);

        // The fixture wraps the selected methods and is kept in the static field that setUp and
        // each test use.
        setup = new UtilTestSetup(newSuite);

        return setup;
    }

}
