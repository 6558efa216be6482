/*
 * Tests the upgrade pre-check step SQLInfoStep, both against a live SQL Server test database and
 * against values placed in the static UpgradeInfo store. setUp installs a one-entry database list
 * and an sa connection in UpgradeInfo. Each test then writes upgrade properties such as the
 * detected SQL version, edition, service pack or OS value, calls one check on a fresh SQLInfoStep
 * and reads the StepInfo entries it produced. tearDown resets UpgradeInfo so the next test starts
 * from setUp's state again. suite() must build the BaseTestSetup wrapper before any test runs,
 * because setUp reads its connection from the static setup field.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.checker.test;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.apps.common.SystemSpecs;
import com.lanvalix.fsc.destiny.client.apps.common.data.ConnectionInfo;
import com.lanvalix.fsc.destiny.client.apps.common.data.SQLServerUserOptions;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.UpgradeHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.DatabaseFile;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.StepInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.checker.SQLInfoStep;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * The StepInfo.status values asserted below follow one pattern. 0 comes with a plain passing
 * message, 1 with a failure explanation, 2 with an advisory text that still lets the upgrade go
 * on, and 3 with the backup reminder. Most checks run on a new SQLInfoStep so that entry 0 of
 * getHtmlOutputInfo belongs to the check just called; the size-one assertions in
 * testCheckSQLServerSettings show that one check adds one entry.
 */
public final class SQLInfoStepTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final boolean RUNS_STANDALONE = true;

    public SQLInfoStepTest(String name) {
        super(name);
    }

    /**
     * Static because suite() assigns it once for the whole run and instance methods read it later.
     * It stays null if the test methods run without suite(), and then setUp fails at
     * setup.getConnection().
     */
    private static BaseTestSetup setup = null;

    /**
     * Runs before each test. It builds the single Database entry that tests reach through
     * getDatabases().get(0) or getDatabase(0), points it at the shared test connection and the
     * current user's database name, and stores the list and an sa connection in UpgradeInfo. Names
     * that the backup tests write onto this entry last only until tearDown.
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();

        //TODO maybe we should test multiple databases, too.
        List<Database> databases = new ArrayList<Database>();
        // The entry goes into the list before its fields are set. The list holds a reference to
        // the same object, so the setters below still show through it.
        Database database = new Database();
        databases.add(database);
        database.setConnection_TestingOnly(setup.getConnection());
        database.setDbName(UserContext.getMyDbName());
        database.setDisplayName("testdb_forSqlInfoStepTest");

        UpgradeHelper.loadJDBCDriver_ForTesting();

        // Tests read index 0 as the entry built here and append further databases after it,
        // through getDatabases().add or addDatabase.
        UpgradeInfo.setDatabases(databases);
        UpgradeInfo.setSaConn(DbUtil.getSaConnectionForTesting());
    }

    /**
     * The base teardown runs first and UpgradeInfo.reset last. This resets the properties and
     * databases the test put into the static UpgradeInfo before the next setUp fills it again.
     */
    @Override
    public void tearDown() throws Exception {
        super.tearDown();
        UpgradeInfo.reset();
    }


    /**
     * Treats isValidServer2005Version as a threshold check. Rejected: a major part below 9,
     * malformed strings, null, "", and 9.00 builds 800 through 3044. Accepted: 9.00.5000.00, every
     * 9.00 build from 5000 to 9998, and any major part of 10 or more, whatever follows it. Builds
     * 3045 to 4999 are not covered by these loops.
     */
    public void testIsValidServerVersion() throws Exception {
// Blank Cases
// ValidSql2005Prefix Check
// Invalid Versions less than the current version
// error throw conditions
// Acceptable versions
        String ValidSql2005Prefix = "9.00.";
        // Every entry has a major part of 8 or lower, or does not parse. So trailing text such as
        // " (hot fix 321)" or a letter suffix cannot lift an 8.00 build into the accepted range.
        // null and "" are here to check that the method answers false instead of throwing.
        String[] InValidVersions = {
            "8.00.759", "8.00.760", "1", null, "", "abc", "8.00.810",
            "8.00", "8.00.700",
            "8.00.817 999", "8.00.817-999", "8.00.817+999", "8.00.817 .999", "8.00.817 X",
            "0", "8a.00.999",
            "7.50.198", "8.00.047",
            "8.00.759",
            "8.00.818", "8.00.819", "8.00.2038", "8.00.2037",
            "8.10", "8.10.15", "8.10.000", "8.01", "8.01.111",
            "8.00.2039", "8.00.2039A", "8.00.2039 Z", "8.00.2039 (hot fix 321)",
            "8.00.2040", "8.00.2095", "8.00.2043",
            "8.00.3000",
        };

        // Once the major part exceeds 9, only that part matters: "10" with no minor or build
        // passes, and so do oversized parts like 123456.
        String[] ValidVersions = {
            "12345.12345.12345", "123456.123456.123456",
            "10", "10.00.811",
            "11", "11.00.818",
            "12.23.091",
        };

        // Builds "9.00.800" through "9.00.3044" by appending the counter to the prefix. Unlike the
        // accepted loop below, these have no fourth component.
        for (int u = 800; u < 3045; u++) {
            String newestVersion = ValidSql2005Prefix + u;
            assertFalse("\n" + newestVersion + " is supposed to be less than " + "9.00.5000.00", SQLInfoStep.isValidServer2005Version(newestVersion));
        }

        for (int u = 0; u < InValidVersions.length; u++) {
            assertFalse("\n" + InValidVersions[u] + " is supposed to be less than " + "9.00.5000.00", SQLInfoStep.isValidServer2005Version(InValidVersions[u]));
        }

        assertTrue("Invalid version. Update this if the lowest sql version changes", SQLInfoStep.isValidServer2005Version("9.00.5000.00"));

        // Appends ".00" so each candidate runs from "9.00.5000.00" to "9.00.9998.00". The println
        // writes one line per candidate, 4999 lines in all.
        for (int u = 5000; u < 9999; u++) {
            String newestVersion = ValidSql2005Prefix + u + ".00";
            System.out.println("Comparing: " + newestVersion);
            assertTrue("\n" + newestVersion + " is supposed to be greater than " + "9.00.5000.00", SQLInfoStep.isValidServer2005Version(newestVersion));
        }

        for (int u = 0; u < ValidVersions.length; u++) {
            assertTrue("\n" + ValidVersions[u] + " is supposed to be greater than " + "9.00.5000.00", SQLInfoStep.isValidServer2005Version(ValidVersions[u]));
        }

        assertEquals("Invalid version. Update this if the lowest sql version changes", "9.00.5000.00", "9.00.5000.00");
    }

    /**
     * TEST the parsing of the String REturned using parseVersionString() method
     *
     * @throws Exception
     */
    public void testParseVersion() throws Exception {
        // Inputs for parseVersionString, paired by index with the rows of returnData. Both arrays
        // must keep the same length and order, or row i is checked against the wrong expectation.
        String[] testData = new String[]{
            "8.00.760",
            "1",
            "0",
            null,
            "",
            "abc",
            "8.00.817 999",
            "8.00.817-999",
            "8.00.817+999",
            "8.00.817 .999",
            "8.00.817 X",
            "9.00.000",
            "10.00.000",
            "11.230.000",
            "8.100.000",
            "8.00.99999",
            "8.00.818 (sp 2)",
            "8.00.818 (hot fix 321)",
            "8.00.818 (hot fic 81.28)",
            "8.00.818 9",
            "8.00.818 X",
            "8.00.818A",
            "8.0.123456",
            "12345.12345.12345",
            "123456.123456.123456",
            "8a.0.999",
            "8.023.0456",
            "8.00.078",
            "8.00.047",
            "8.00.2039",
        };

        // Expected major, minor and build for each input. "1" gives {1,0,0} because missing parts
        // default to 0. "8.00.817 999" and "8.00.818A" keep only the leading digits of the build,
        // 817 and 818. "8.023.0456" drops leading zeros to 23 and 456. null, "", "abc" and
        // "8a.0.999" all give {0,0,0}, so a non-numeric major zeroes the whole result, not only
        // the first part.
        int[][] returnData = new int[][]{
            {8, 0, 760},
            {1, 0, 0},
            {0, 0, 0},
            {0, 0, 0},
            {0, 0, 0},
            {0, 0, 0},
            {8, 0, 817},
            {8, 0, 817},
            {8, 0, 817},
            {8, 0, 817},
            {8, 0, 817},
            {9, 0, 0},
            {10, 0, 0},
            {11, 230, 0},
            {8, 100, 0},
            {8, 0, 99999},
            {8, 0, 818},
            {8, 0, 818},
            {8, 0, 818},
            {8, 0, 818},
            {8, 0, 818},
            {8, 0, 818},
            {8, 0, 123456},
            {12345, 12345, 12345},
            {123456, 123456, 123456},
            {0, 0, 0},
            {8, 23, 456},
            {8, 0, 78},
            {8, 0, 47},
            {8, 0, 2039},
        };

        // Each returned Integer[] is compared with the expected row element by element through
        // intValue(). The failure text prints the whole expected row together with the input
        // string.
        for (int i = 0; i < testData.length; i++) {
            Integer[] stringArray = SQLInfoStep.parseVersionString(testData[i]);
            int[] versionRow = returnData[i];
            // Requires a three-element array for every input, including null and "". So
            // parseVersionString is expected to return zeros rather than null or a shorter array.
            assertEquals("invalid length", versionRow.length, stringArray.length);
            for (int x = 0; x < versionRow.length; x++)
                assertEquals("\nmismatch on entry! Row " + i + " expected : [" + versionRow[0] + ","
                    + versionRow[1] + "," + versionRow[2] + "] for test data '" + testData[i] + "'", versionRow[x], stringArray[x].intValue());
        }
    }

    /**
     * TEST the Validation of the Service Pack.  Do NOT change the entries of the test data.  If the
     * behavior of checkServicePack is changed and the test data does not assert, fix the code and not the test data.
     *
     * @throws Exception
     */
    public void testServicePack() throws Exception {
        // Paired by index with the booleans below. For version code 2, SP1 to SP3a fail and SP4
        // upward pass. "SP10" and "SP14" pass, so the number is compared as a number (10 > 4), not
        // as text, where "SP10" would sort before "SP4". A letter suffix such as "a" does not
        // change the outcome.
        String[] servicePacks = new String[]{
            "SP3",
            "SP3a",
            "SP2",
            "SP2a",
            "SP1",
            "SP14",
            "SP4",
            "SP4a",
            "SP5",
            "SP9",
            "SP10",
                      };

        boolean[] results = new boolean[]{
            false,
            false,
            false,
            false,
            false,
            true,
            true,
            true,
            true,
            true,
            true,
        };

        // One SQLInfoStep is reused for every row, because the assertion is on checkServicePack's
        // boolean result and not on the collected output entries.
        SQLInfoStep ssi = new SQLInfoStep();
        for (int i = 0; i < servicePacks.length; i++) {
            // checkServicePack reads the service pack from UpgradeInfo's upgrade properties, not
            // from an argument, so the property is written before each call. The argument 2
            // selects the SQL Server 2005 rules, as the later messages show.
            UpgradeInfo.getUpgradeProperties().put("service.pack.sql", servicePacks[i]);
            assertEquals(servicePacks[i], results[i], ssi.checkServicePack(2));
        }
    }


    public void testStripSecondsOffTimestamp() throws Exception {
        // Drops the seconds and fraction ":10.0" from a "yyyy-MM-dd HH:mm:ss.S" timestamp, leaving
        // the minute-precision text.
        String time = "2004-09-29 09:12:10.0";
        assertEquals("2004-09-29 09:12", SQLInfoStep.stripSecondsOffTimestamp(time));
    }


    public void testIsValidServerEdition() throws Exception {
        // Every accepted value begins with "Standard Edition", "Enterprise Edition" or "Express
        // Edition". Text after the phrase, such as " (64-bit)", is allowed.
        String[] ValidServerEditions = {
            "Standard Edition",
            "Enterprise Edition",
            "Express Edition with Some cool gibberish",
            "Standard Edition (64-bit)",
            "Enterprise Edition (64-bit)",
            "Enterprise Edition some crap after"
        };

        // The rejected cases are null and "", a bare "Standard" or "Edition" without the full
        // phrase, and editions outside the three accepted ones. "Express-o Edition" is also
        // rejected because the extra characters break the phrase.
        String[] InvalidServerEditions = {
            null,
            "Standard",
            "Edition",
            "",
            "Desktop Engine",
            "Desktop Engine (64-bit)",
            "Developer Edition",
            "Express-o Edition with Some cool gibberish"
        };

        // isValidServerEdition is an instance method. Later tests call it on the step before
        // checkServicePack: with the same OS value and service pack, Express and Enterprise lead
        // to different download names, so the step keeps the edition it last checked.
        SQLInfoStep ssi = new SQLInfoStep();
        for (int i = 0; i < ValidServerEditions.length; i++) {
            assertTrue(ValidServerEditions[i] + " should pass.", ssi.isValidServerEdition(ValidServerEditions[i]));
        }

        for (int i = 0; i < InvalidServerEditions.length; i++) {
            assertTrue(InvalidServerEditions[i] + " should not pass.", !ssi.isValidServerEdition(InvalidServerEditions[i]));
        }
    }

    /**
     * Each case feeds SQLServerUserOptions into checkSQLServerSettings and checks the single entry
     * the call adds. Every case carrying 512, in the constructor or through setRun_value, fails
     * with the 'No Count' message. Cases built with 0 and never given 512 pass, whether or not
     * arithabort is set. A null argument fails with its own message.
     */
    public void testCheckSQLServerSettings() throws Exception {
        SQLServerUserOptions userOptions = new SQLServerUserOptions(512);
        userOptions.setArithabort(true);
        userOptions.setQuotedIdentifier(true);

        // The ConnectionInfo holds a new PooledConnection, which the finally block closes. The
        // checks below are called without it.
        ConnectionInfo ci = new ConnectionInfo();
        try {
            Properties pr = new Properties();
            ci.setConn(new PooledConnection());
            pr.setProperty("VERSION_ID", "1.0");
            SQLInfoStep ssi = new SQLInfoStep();

            ssi.checkSQLServerSettings(userOptions);
            List steps = ssi.getHtmlOutputInfo();
            assertEquals(1, steps.size());
            assertEquals(1, ((StepInfo) steps.get(0)).status);
            assertEquals("User options are not set correctly. 'No Count' should be set to OFF. Please contact Technical Support.", ((StepInfo) steps.get(0)).message);

            // The run value is set to 0 here as well as in the constructor. This case passes even
            // though neither arithabort nor quoted identifier is set.
            userOptions = new SQLServerUserOptions(0);
            userOptions.setRun_value(0);

            // A new step for each case keeps getHtmlOutputInfo at exactly one entry, which the
            // size assertions rely on.
            ssi = new SQLInfoStep();
            // Appends a second entry, so from here the UpgradeInfo list holds the setUp entry and
            // this one, both named with the current database name.
            Database db = new Database();
            db.setDbName(UserContext.getMyDbName());
            UpgradeInfo.getDatabases().add(db);

            ssi.checkSQLServerSettings(userOptions);
            steps = ssi.getHtmlOutputInfo();
            assertEquals(1, steps.size());
            assertEquals(0, ((StepInfo) steps.get(0)).status);


            userOptions = new SQLServerUserOptions(0);
            // Failing case
            userOptions.setQuotedIdentifier(true);
            userOptions.setRun_value(512);

            ssi = new SQLInfoStep();

            ssi.checkSQLServerSettings(userOptions);
            steps = ssi.getHtmlOutputInfo();
            assertEquals(1, steps.size());
            assertEquals(1, ((StepInfo) steps.get(0)).status);
            assertEquals("User options are not set correctly. 'No Count' should be set to OFF. Please contact Technical Support.", ((StepInfo) steps.get(0)).message);

            //Failing case
            userOptions = new SQLServerUserOptions(0);
            userOptions.setRun_value(512);
            userOptions.setArithabort(true);

            ssi = new SQLInfoStep();
            ssi.checkSQLServerSettings(userOptions);
            steps = ssi.getHtmlOutputInfo();
            assertEquals(1, steps.size());
            assertEquals(1, ((StepInfo) steps.get(0)).status);
            assertEquals("User options are not set correctly. 'No Count' should be set to OFF. Please contact Technical Support.", ((StepInfo) steps.get(0)).message);

            //Passing case
            userOptions = new SQLServerUserOptions(0);
            userOptions.setArithabort(true);
            userOptions.setQuotedIdentifier(true);

            ssi = new SQLInfoStep();
            ssi.checkSQLServerSettings(userOptions);
            steps = ssi.getHtmlOutputInfo();
            assertEquals(1, steps.size());
            assertEquals(0, ((StepInfo) steps.get(0)).status);

            //Passing case
            userOptions = new SQLServerUserOptions(0);
            userOptions.setQuotedIdentifier(true);

            ssi = new SQLInfoStep();
            ssi.checkSQLServerSettings(userOptions);
            steps = ssi.getHtmlOutputInfo();
            assertEquals(1, steps.size());
            assertEquals(0, ((StepInfo) steps.get(0)).status);
            assertEquals("User options are set correctly.", ((StepInfo) steps.get(0)).message);

            // Null argument
            ssi = new SQLInfoStep();
            // A null argument is handled: the step records a failure entry with "Unable to
            // determine user options." and does not throw.
            ssi.checkSQLServerSettings(null);
            steps = ssi.getHtmlOutputInfo();
            assertEquals(1, steps.size());
            assertEquals(1, ((StepInfo) steps.get(0)).status);
            assertEquals("Unable to determine user options.", ((StepInfo) steps.get(0)).message);
        } finally {
            // Runs even when an assertion fails, so the PooledConnection is released on every
            // path.
            DbUtil.closeNoThrow(ci.getConn());
        }
    }

    public void testIsBeforeLastWeek() throws Exception {
        // A timestamp long before any test run, in the same minute-precision form that
        // stripSecondsOffTimestamp produces. isBeforeLastWeek is expected to report it as older
        // than last week.
        String timeResults = "2003-08-16 14:17";
        assertTrue(SQLInfoStep.isBeforeLastWeek(timeResults));
    }

    public void testCheckEditionValidEdition() throws Exception {
        SQLInfoStep step = new SQLInfoStep();

        // checkEdition reads the edition from the sql.std.edition property. An accepted edition
        // passes with the edition text itself as the message.
        UpgradeInfo.getUpgradeProperties().put("sql.std.edition", "Enterprise Edition");
        step.checkEdition();
        List steps = step.getHtmlOutputInfo();

        StepInfo info = (StepInfo) steps.get(0);
        assertEquals("Step should pass", 0, info.status);
        assertEquals("Incorrect step message", "Enterprise Edition", info.message);
    }

    public void testCheckEditionInvalidEdition() throws Exception {
        SQLInfoStep step = new SQLInfoStep();

        // An unrecognised edition fails. The expected message embeds the detected text and names
        // the three accepted editions in a fixed order.
        UpgradeInfo.getUpgradeProperties().put("sql.std.edition", "Bob's Edition");

        step.checkEdition();
        List steps = step.getHtmlOutputInfo();

        StepInfo info = (StepInfo) steps.get(0);
        assertEquals("Step should fail", 1, info.status);
        String expectedMsg = "We have detected SQL Server Bob's Edition. Destiny installation requires ";
        expectedMsg += "Standard Edition, Enterprise Edition, or Express Edition";
        expectedMsg += ". Please contact your System Administrator to obtain the correct edition.";
        assertEquals("Incorrect step message", expectedMsg, info.message);
    }

    public void testCheckOpenXMLNeeded() throws Exception {
        SQLInfoStep step = new SQLInfoStep();
        // The force property decides the expected outcome: "true" makes checkOPENXML fail with the
        // installation notice, and "false" in the next test makes it pass with "OPENXML
        // detected.". Boolean.toString yields exactly "true" or "false".
        UpgradeInfo.getUpgradeProperties().put("upgrade.precheck.force.needsOpenXML",
            new Boolean (true).toString());

        step.checkOPENXML();
        List steps = step.getHtmlOutputInfo();

        StepInfo info = (StepInfo) steps.get(0);
        assertEquals("Step should fail", 1, info.status);

        String expectedMsg = "OPENXML is not installed on your system and is required for Destiny to function properly." +
            " Please visit <a href=\"http://support.microsoft.com/default.aspx?scid=kb;en-us;823490\" target=\"_other\">Microsoft</a>" +
            " for instructions on installing.";
        assertEquals("Incorrect step message", expectedMsg, info.message);
    }

    public void testCheckOpenXMLNotNeeded() throws Exception {
        SQLInfoStep step = new SQLInfoStep();
        UpgradeInfo.getUpgradeProperties().put("upgrade.precheck.force.needsOpenXML",
            new Boolean (false).toString());

        step.checkOPENXML();
        List steps = step.getHtmlOutputInfo();

        StepInfo info = (StepInfo) steps.get(0);
        assertEquals("Step should pass", 0, info.status);

        String expectedMsg = "OPENXML detected.";
        assertEquals("Incorrect step message", expectedMsg, info.message);
    }

    public void testCheckRAMSettings() throws Exception {
        SQLInfoStep step = new SQLInfoStep();
        // The unrecognised edition set here does not stop the pass expected below; this check is
        // judged on the memory values.
        UpgradeInfo.getUpgradeProperties().put("sql.std.edition", "Bob's Edition");

        // Writes the memory limits into the config properties of the database at index 0, the one
        // built in setUp. The message joins them as "SQL_MIN_MEMORY = 512 ; SQL_MAX_MEMORY =
        // 2048".
        UpgradeInfo.getDatabase(0).getConfigProperties().put("SQL_MIN_MEMORY", "512");
        UpgradeInfo.getDatabase(0).getConfigProperties().put("SQL_MAX_MEMORY", "2048");

        // checkRAMSettings returns its StepInfo directly, so this test reads the result without
        // getHtmlOutputInfo.
        StepInfo info = step.checkRAMSettings();

        assertEquals("Step should pass", 0, info.status);
        String expectedMsg = "SQL_MIN_MEMORY = 512 ; SQL_MAX_MEMORY = 2048";
        assertEquals("Incorrect step message", expectedMsg, info.message);
    }

    public void testCheckServicePack2005NoSP() throws Exception {
        SQLInfoStep step = new SQLInfoStep();

        // pre.detected.os holds the OS value as the decimal string from String.valueOf, and the
        // failure message takes its download name from it. Tests storing 0x10020080 expect the x64
        // file names, where this value gives the x86 ones.
        final int windows2000Edition = 0x00020080;
        UpgradeInfo.getUpgradeProperties().put("pre.detected.os",
            String.valueOf(windows2000Edition));

        // An empty service pack counts as none detected. The message opens with "We have detected
        // no Service Pack installed" and asks for Service Pack 4 under version code 2.
        UpgradeInfo.getUpgradeProperties().put("service.pack.sql", "");
        // The edition is checked first so the step knows which download to name. Enterprise leads
        // to the 2005 SP4 package rather than the Express download.
        step.isValidServerEdition("Enterprise Edition");
        step.checkServicePack(2);

        List steps = step.getHtmlOutputInfo();

        StepInfo info = (StepInfo) steps.get(0);
        assertEquals("Should fail", 1, info.status);

        String expectedMsg = "We have detected no Service Pack installed. Service Pack 4 is required for Destiny installation. Please visit the Microsoft website and download "
            + "<a href=\"http://www.microsoft.com/download/en/details.aspx?id=7218\" target=\"_other\">SQLServer2005SP4-KB2463332-x86-ENU.exe</a>. "
            + "IMPORTANT: Install the Service Pack to the server where SQL Server is installed."
			+ "<br/>Click <a href=\"http://help.vendor.example/content/destiny_administration/sql_server/Applying_SQL_SPs.htm\" target=\"_other\">Here</a>"
			+ " for specific instructions to apply the service pack to the correct location."
            + " The Upgrade Checker will continue to fail until this service pack is applied to the proper"
            + " SQL Server instance.";

        assertEquals("Incorrect step message", expectedMsg, info.message);
    }

    /**
     * tests the various 2008 service pack scenario's to ensure we are not having regression testing
     *
     * @throws Exception
     */
    public void testCheckServicePack2008() throws Exception {

        // Rows hold {version code, edition, detected service pack}. Version code 3 is SQL Server
        // 2008, as the "Service Pack 3 is required" message shows. Rows pair by index with
        // shouldPass, so both arrays must stay aligned.
        Object[][] spCases = new Object[][]{
            //array of pass & fail scenarios on 2008 service pack/sql server types
            //0    =  SQL version for the test case
            //1    =  SQL Server Type
            //2    =  Service Pack Detected
            {new Integer(3), "Standard Edition", ""},   //fail
            {new Integer(3), "Enterprise Edition", ""},   //fail
            {new Integer(3), "Express Edition", ""},   //fail
            {new Integer(3), "Standard Edition", "SP4"},   //pass
            {new Integer(3), "Enterprise Edition", ""},   //fail
            {new Integer(3), "Express Edition", ""},   //fail
            {new Integer(3), "Standard Edition", "SP3"},   //pass
            {new Integer(3), "Enterprise Edition", "SP3"},   //pass
            {new Integer(3), "Express Edition", "SP3"},   //pass

        };

        //build a boolean array containing the pass/fail expectation
        boolean[] shouldPass = new boolean[]{
            false,    // Standard                   SP= ""
            false,    // Enterprise               SP= ""
            false,    // Express                    SP= ""
            true,      // Standard           SP= 4
            false,    // Enterprise               SP= ""
            false,    // Express                    SP= ""
            true,      // Standard           SP= 3
            true,      // Enterprise               SP= 3
            true      // Express                    SP= 3
        };

        // Each row uses a new step and rewrites both properties, because UpgradeInfo keeps the
        // previous row's values until tearDown.
        for (int index = 0; index < spCases.length; index++) {
            String detectedSP = (String) spCases[index][2];
            String detectedEdition = (String) spCases[index][1];
            SQLInfoStep step = new SQLInfoStep();
            final int windows98 = 0x00020080;
            UpgradeInfo.getUpgradeProperties().put("pre.detected.os",
                String.valueOf(windows98));

            UpgradeInfo.getUpgradeProperties().put("service.pack.sql", detectedSP);
            // The edition result is asserted on both branches. All three editions are accepted, so
            // a failing row fails on the service pack alone.
            boolean result = step.isValidServerEdition(detectedEdition);
            step.checkServicePack((Integer) spCases[index][0]);

            List steps = step.getHtmlOutputInfo();

            StepInfo info = (StepInfo) steps.get(0);

            // On a pass the message is just the detected service pack text, e.g. "SP4". On a fail
            // it asks for Service Pack 3 and names the x86 2008 SP3 package for every edition,
            // Express included.
            if (shouldPass[index]) {
                //the 2008 SP cases
                assertEquals("Should pass - " + index, 0, info.status);
                assertEquals("Should pass - " + index, detectedSP, info.message);
                assertEquals("Should pass - " + index, true, result);
            } else {
                String expAnchor = "<a href=\"http://www.microsoft.com/download/en/details.aspx?id=27594\" target=\"_other\">SQLServer2008SP3-KB2546951-x86-ENU.exe</a>";
                if (index == 2)
                    expAnchor = "<a href=\"http://www.microsoft.com/download/en/details.aspx?id=27594\" target=\"_other\">SQLServer2008SP3-KB2546951-x86-ENU.exe</a>";

                assertEquals("Should fail - " + index, 1, info.status);
                assertEquals("Wrong message", "We have detected no Service Pack installed. Service Pack 3 is required for Destiny installation."
                    + " Please visit the Microsoft website and download " + expAnchor + ". "
                    + "IMPORTANT: Install the Service Pack to the server where SQL Server is installed."
					+ "<br/>Click <a href=\"http://help.vendor.example/content/destiny_administration/sql_server/Applying_SQL_SPs.htm\" target=\"_other\">Here</a>"
					+ " for specific instructions to apply the service pack to the correct location."
                    + " The Upgrade Checker will continue to fail until this service pack is applied to the proper"
                    + " SQL Server instance.", info.message);
                assertEquals("Should be valid server edition", true, result);
            }
        }
    }


    /**
     * tests the various 2008 R2 service pack scenario's to ensure we are not having regression testing.
     *
     * @throws Exception
     */
    public void testCheckServicePack2008R2() throws Exception {

        // Same layout with version code 4, SQL Server 2008 R2. SP1 through SP4 pass, and only a
        // missing service pack fails, with a message asking for Service Pack 1.
        Object[][] spCases = new Object[][]{
            //array of pass & fail scenarios on 2008 R2 service pack/sql server types
            //0    =  SQL version for the test case
            //1    =  SQL Server Type
            //2    =  Service Pack Detected
            {new Integer(4), "Standard Edition", ""},   //fail
            {new Integer(4), "Enterprise Edition", ""},   //fail
            {new Integer(4), "Express Edition", ""},   //fail
            {new Integer(4), "Standard Edition", "SP4"},   //pass
            {new Integer(4), "Enterprise Edition", ""},   //fail
            {new Integer(4), "Express Edition", ""},   //fail
            {new Integer(4), "Standard Edition", "SP3"},   //pass
            {new Integer(4), "Enterprise Edition", "SP3"},   //pass
            {new Integer(4), "Express Edition", "SP3"},   //pass
            {new Integer(4), "Express Edition", "SP2"},   //pass
            {new Integer(4), "Express Edition", "SP1"},    //pass
        };

        //build a boolean array containing the pass/fail expectation
        boolean[] shouldPass = new boolean[]{
            false,    // Standard                   SP= ""
            false,    // Enterprise               SP= ""
            false,    // Express                    SP= ""
            true,      // Standard           SP= 4
            false,    // Enterprise               SP= ""
            false,    // Express                    SP= ""
            true,      // Standard           SP= 3
            true,      // Enterprise               SP= 3
            true,      // Express                    SP= 3
            true,      // Express                    SP= 2
            true       // Express                    SP= 1
        };

        for (int index = 0; index < spCases.length; index++) {
            String detectedSP = (String) spCases[index][2];
            String detectedEdition = (String) spCases[index][1];
            SQLInfoStep step = new SQLInfoStep();
            final int windows98 = 0x00020080;
            UpgradeInfo.getUpgradeProperties().put("pre.detected.os",
                String.valueOf(windows98));

            UpgradeInfo.getUpgradeProperties().put("service.pack.sql", detectedSP);
            boolean result = step.isValidServerEdition(detectedEdition);
            step.checkServicePack((Integer) spCases[index][0]);

            List steps = step.getHtmlOutputInfo();

            StepInfo info = (StepInfo) steps.get(0);

            if (shouldPass[index]) {
                //the 2008 R2 SP cases
                assertEquals("Should pass - " + index, 0, info.status);
                assertEquals("Should pass - " + index, detectedSP, info.message);
                assertEquals("Should pass - " + index, true, result);
            } else {
                String expAnchor = "<a href=\"http://www.microsoft.com/download/en/details.aspx?id=26727\" target=\"_other\">SQLServer2008R2SP1-KB2528583-x86-ENU.exe</a>";
                if (index == 2)
                    expAnchor = "<a href=\"http://www.microsoft.com/download/en/details.aspx?id=26727\" target=\"_other\">SQLServer2008R2SP1-KB2528583-x86-ENU.exe</a>";

                assertEquals("Should fail - " + index, 1, info.status);
                assertEquals("Wrong message", "We have detected no Service Pack installed. Service Pack 1 is required for Destiny installation."
                    + " Please visit the Microsoft website and download " + expAnchor + ". "
                    + "IMPORTANT: Install the Service Pack to the server where SQL Server is installed."
					+ "<br/>Click <a href=\"http://help.vendor.example/content/destiny_administration/sql_server/Applying_SQL_SPs.htm\" target=\"_other\">Here</a>"
					+ " for specific instructions to apply the service pack to the correct location."
                    + " The Upgrade Checker will continue to fail until this service pack is applied to the proper"
                    + " SQL Server instance.", info.message);
                assertEquals("Should be valid server edition", true, result);
            }
        }
    }

    /*
      * tests the various 2014 service pack scenarios to ensure we are not having regression testing.    */
     public void testCheckServicePack2014() throws Exception {

        // Version code 6, SQL Server 2014. Every edition passes even with no service pack
        // detected, and the message is the empty string. Only the passing branch is written
        // because every row expects a pass.
        Object[][] spCases = new Object[][]{

            //0    =  SQL version for the test case
            //1    =  SQL Server Type
            //2    =  Service Pack Detected
            {new Integer(6), "Standard Edition", ""},
            {new Integer(6), "Enterprise Edition", ""},
            {new Integer(6), "Express Edition", ""}
        };

        //build a boolean array containing the (hard coded) pass/fail expectation
        boolean[] shouldPass = new boolean[]{
            true, // Standard       SP= ""
            true, // Enterprise   SP= ""
            true  // Express        SP= ""
        };
        for (int index = 0; index < spCases.length; index++) {
            String detectedSP = (String) spCases[index][2];
            String detectedEdition = (String) spCases[index][1];
            SQLInfoStep step = new SQLInfoStep();
            final int windows98 = 0x00020080;
            UpgradeInfo.getUpgradeProperties().put("pre.detected.os",
                String.valueOf(windows98));

            UpgradeInfo.getUpgradeProperties().put("service.pack.sql", detectedSP);
            boolean result = step.isValidServerEdition(detectedEdition);
            step.checkServicePack((Integer) spCases[index][0]);

            List steps = step.getHtmlOutputInfo();

            StepInfo info = (StepInfo) steps.get(0);

            if (shouldPass[index]) {
                assertEquals("Should pass - " + index, 0, info.status);
                assertEquals("Should pass - " + index, detectedSP, info.message);
                assertEquals("Should pass - " + index, true, result);
            }
        }
    }
	

     /**
     * tests the various 2012 service pack scenario's to ensure we are not having regression testing
     *
     * @throws Exception
     */
    public void testCheckServicePack2012() throws Exception {

        // Version code 5, SQL Server 2012. Every row, including those with an empty service pack,
        // is expected to pass with the detected string echoed back as the message.
        Object[][] spCases = new Object[][]{
            //array of pass scenarios on 2012 service pack/sql server types
            //0    =  SQL version for the test case
            //1    =  SQL Server Type
            //2    =  Service Pack Detected
            {new Integer(5), "Standard Edition", ""},   //pass
            {new Integer(5), "Enterprise Edition", ""},   //pass
            {new Integer(5), "Express Edition", ""},   //pass
            {new Integer(5), "Standard Edition", "SP4"},   //pass
            {new Integer(5), "Enterprise Edition", ""},   //pass
            {new Integer(5), "Express Edition", ""},   //pass
            {new Integer(5), "Standard Edition", "SP3"},   //pass
            {new Integer(5), "Enterprise Edition", "SP3"},   //pass
            {new Integer(5), "Express Edition", "SP3"},   //pass
            {new Integer(5), "Express Edition", "SP2"},   //pass
            {new Integer(5), "Express Edition", "SP1"},   //pass
        };                                                                        

        //build a boolean array containing the pass/fail expectation
        boolean[] shouldPass = new boolean[]{
            true,     // Standard   SP= ""
            true,     // Enterprise SP= ""
            true,     // Express    SP= ""
            true,     // Standard   SP= 4
            true,     // Enterprise SP= "" 
            true,     // Express    SP= ""
            true,     // Standard   SP= 3
            true,     // Enterprise SP= 3
            true,     // Express    SP= 3
            true,     // Express    SP= 2
            true      // Express    SP= 1
        };

        for (int index = 0; index < spCases.length; index++) {
            String detectedSP = (String) spCases[index][2];
            String detectedEdition = (String) spCases[index][1];
            SQLInfoStep step = new SQLInfoStep();
            final int windows98 = 0x00020080;
            UpgradeInfo.getUpgradeProperties().put("pre.detected.os",
                String.valueOf(windows98));

            UpgradeInfo.getUpgradeProperties().put("service.pack.sql", detectedSP);
            boolean result = step.isValidServerEdition(detectedEdition);
            step.checkServicePack((Integer) spCases[index][0]);

            List steps = step.getHtmlOutputInfo();

            StepInfo info = (StepInfo) steps.get(0);

            if (shouldPass[index]) {
                //the 2012 SP cases
                assertEquals("Should pass - " + index, 0, info.status);
                assertEquals("Should pass - " + index, detectedSP, info.message);
                assertEquals("Should pass - " + index, true, result);
            }
        }
    }

    /**
     * same as test case testCheckServicePack2008 but modified for the 64-bit scenarios
     * see testCheckServicePack2008 for additional details
     *
     * @throws Exception
     */
    public void testCheckServicePack2008_X64() throws Exception {

        // The failures are the three rows with no service pack. SP3 and SP4 pass for every
        // edition.
        Object[][] spCases = new Object[][]{
            {new Integer(3), "Standard Edition", ""},   //fail
            {new Integer(3), "Enterprise Edition", ""},   //fail
            {new Integer(3), "Express Edition", ""},   //fail
            {new Integer(3), "Standard Edition", "SP3"},   //pass
            {new Integer(3), "Enterprise Edition", "SP3"},   //pass
            {new Integer(3), "Express Edition", "SP4"},   //pass
            {new Integer(3), "Standard Edition", "SP3"},   //pass
            {new Integer(3), "Enterprise Edition", "SP3"},   //pass
            {new Integer(3), "Express Edition", "SP3"},   //pass
        };

        //build a boolean array containing the pass/fail expectation
        boolean[] shouldPass = new boolean[]{
            false,
            false,
            false,
            true,
            true,
            true,
            true,
            true,
            true,
        };

        for (int index = 0; index < spCases.length; index++) {
            String detectedSP = (String) spCases[index][2];
            String detectedEdition = (String) spCases[index][1];
            SQLInfoStep step = new SQLInfoStep();
            // This OS value differs from the one in testCheckServicePack2008, and the failure
            // message below accordingly names the x64 package.
            final int windows98 = 0x10020080;
            UpgradeInfo.getUpgradeProperties().put("pre.detected.os",
                String.valueOf(windows98));

            UpgradeInfo.getUpgradeProperties().put("service.pack.sql", detectedSP);
            boolean result = step.isValidServerEdition(detectedEdition);
            step.checkServicePack((Integer) spCases[index][0]);

            List steps = step.getHtmlOutputInfo();

            StepInfo info = (StepInfo) steps.get(0);

            if (shouldPass[index]) {
                assertEquals("Should pass", 0, info.status);
                assertEquals("Should pass", detectedSP, info.message);
                assertEquals("Should pass", true, result);
            } else {
                String expAnchor = "<a href=\"http://www.microsoft.com/download/en/details.aspx?id=27594\" target=\"_other\">SQLServer2008SP3-KB2546951-x64-ENU.exe</a>";
                if (index == 2)
                    expAnchor = "<a href=\"http://www.microsoft.com/download/en/details.aspx?id=27594\" target=\"_other\">SQLServer2008SP3-KB2546951-x64-ENU.exe</a>";

                assertEquals("Should fail", 1, info.status);
                assertEquals("Wrong message", "We have detected no Service Pack installed. Service Pack 3 is required for Destiny installation."
                    + " Please visit the Microsoft website and download " + expAnchor + ". "
                    + "IMPORTANT: Install the Service Pack to the server where SQL Server is installed."
					+ "<br/>Click <a href=\"http://help.vendor.example/content/destiny_administration/sql_server/Applying_SQL_SPs.htm\" target=\"_other\">Here</a>"
					+ " for specific instructions to apply the service pack to the correct location."
                    + " The Upgrade Checker will continue to fail until this service pack is applied to the proper"
                    + " SQL Server instance.", info.message);

                assertEquals("Should be valid server edition", true, result);
            }
        }
    }

    /**
     * The same empty-service-pack case as testCheckServicePack2005NoSP but with the other OS
     * value. Only the package name changes, to the x64 file.
     */
    public void testCheckServicePack2005NoSP64() throws Exception {
        SQLInfoStep step = new SQLInfoStep();

        final int windows2003_64Edition = 0x10020080;
        UpgradeInfo.getUpgradeProperties().put("pre.detected.os",
            String.valueOf(windows2003_64Edition));

        UpgradeInfo.getUpgradeProperties().put("service.pack.sql", "");
        step.isValidServerEdition("Enterprise Edition");
        step.checkServicePack(2);

        List steps = step.getHtmlOutputInfo();

        StepInfo info = (StepInfo) steps.get(0);
        assertEquals("Should fail", 1, info.status);

        String expectedMsg = "We have detected no Service Pack installed. Service Pack 4 is required for Destiny installation. Please visit the Microsoft website and download "
            + "<a href=\"http://www.microsoft.com/download/en/details.aspx?id=7218\" target=\"_other\">SQLServer2005SP4-KB2463332-x64-ENU.exe</a>. "
            + "IMPORTANT: Install the Service Pack to the server where SQL Server is installed."
            + "<br/>Click <a href=\"http://help.vendor.example/content/destiny_administration/sql_server/Applying_SQL_SPs.htm\" target=\"_other\">Here</a>"
            + " for specific instructions to apply the service pack to the correct location."
            + " The Upgrade Checker will continue to fail until this service pack is applied to the proper"
            + " SQL Server instance.";

        assertEquals("Incorrect step message", expectedMsg, info.message);
    }

    /**
     * A service pack below the required one changes the opening to "We have detected SQL Service
     * Pack SP1."; the rest matches the message for a missing pack.
     */
    public void testCheckServicePack2005WrongSP() throws Exception {
        SQLInfoStep step = new SQLInfoStep();

        final int windows2000Edition = 0x00020080;
        UpgradeInfo.getUpgradeProperties().put("pre.detected.os",
            String.valueOf(windows2000Edition));

        UpgradeInfo.getUpgradeProperties().put("service.pack.sql", "SP1");
        step.isValidServerEdition("Enterprise Edition");
        step.checkServicePack(2);

        List steps = step.getHtmlOutputInfo();

        StepInfo info = (StepInfo) steps.get(0);
        assertEquals("Should fail", 1, info.status);

        String expectedMsg = "We have detected SQL Service Pack SP1. Service Pack 4 is required for Destiny installation. Please visit the Microsoft website and download "
            + "<a href=\"http://www.microsoft.com/download/en/details.aspx?id=7218\" target=\"_other\">SQLServer2005SP4-KB2463332-x86-ENU.exe</a>. "
            + "IMPORTANT: Install the Service Pack to the server where SQL Server is installed."
            + "<br/>Click <a href=\"http://help.vendor.example/content/destiny_administration/sql_server/Applying_SQL_SPs.htm\" target=\"_other\">Here</a>"
            + " for specific instructions to apply the service pack to the correct location."
            + " The Upgrade Checker will continue to fail until this service pack is applied to the proper"
            + " SQL Server instance.";

        assertEquals("Incorrect step message", expectedMsg, info.message);
    }


    /**
     * With Express checked as the edition, the 2005 message names the Express download instead of
     * the service pack package. With this OS value it is "SQLEXPR.EXE".
     */
    public void testCheckServicePack2005ExpressWrongSPOn64BitBox() throws Exception {
        SQLInfoStep step = new SQLInfoStep();

        final int windows2003_64Edition = 0x10020080;
        UpgradeInfo.getUpgradeProperties().put("pre.detected.os",
            String.valueOf(windows2003_64Edition));

        UpgradeInfo.getUpgradeProperties().put("service.pack.sql", "SP1");
        step.isValidServerEdition("Express Edition");
        step.checkServicePack(2);

        List steps = step.getHtmlOutputInfo();

        StepInfo info = (StepInfo) steps.get(0);
        assertEquals("Should fail", 1, info.status);

        String expectedMsg = "We have detected SQL Service Pack SP1. Service Pack 4 is required for Destiny installation. Please visit the Microsoft website and download "
            + "<a href=\"http://www.microsoft.com/download/en/details.aspx?id=184\" target=\"_other\">SQLEXPR.EXE</a>. "
            + "IMPORTANT: Install the Service Pack to the server where SQL Server is installed."
            + "<br/>Click <a href=\"http://help.vendor.example/content/destiny_administration/sql_server/Applying_SQL_SPs.htm\" target=\"_other\">Here</a>"
            + " for specific instructions to apply the service pack to the correct location."
            + " The Upgrade Checker will continue to fail until this service pack is applied to the proper"
            + " SQL Server instance.";

        assertEquals("Incorrect step message", expectedMsg, info.message);
    }

    public void testCheckServicePack2005EnterpriseWrongSPOn64BitBox() throws Exception {
        SQLInfoStep step = new SQLInfoStep();

        final int windows2003_64Edition = 0x10020080;
        UpgradeInfo.getUpgradeProperties().put("pre.detected.os",
            String.valueOf(windows2003_64Edition));

        UpgradeInfo.getUpgradeProperties().put("service.pack.sql", "SP1");
        step.isValidServerEdition("Enterprise Edition");
        step.checkServicePack(2);

        List steps = step.getHtmlOutputInfo();

        StepInfo info = (StepInfo) steps.get(0);
        assertEquals("Should fail", 1, info.status);

        String expectedMsg = "We have detected SQL Service Pack SP1. Service Pack 4 is required for Destiny installation. Please visit the Microsoft website and download "
            + "<a href=\"http://www.microsoft.com/download/en/details.aspx?id=7218\" target=\"_other\">SQLServer2005SP4-KB2463332-x64-ENU.exe</a>. "
            + "IMPORTANT: Install the Service Pack to the server where SQL Server is installed."
            + "<br/>Click <a href=\"http://help.vendor.example/content/destiny_administration/sql_server/Applying_SQL_SPs.htm\" target=\"_other\">Here</a>"
            + " for specific instructions to apply the service pack to the correct location."
            + " The Upgrade Checker will continue to fail until this service pack is applied to the proper"
            + " SQL Server instance.";

        assertEquals("Incorrect step message", expectedMsg, info.message);
    }

    /**
     * Compared with the 64-bit Express test, this OS value gives "SQLEXPR32.EXE"; the rest of the
     * message is identical.
     */
    public void testCheckServicePack2005ExpressWrongSP() throws Exception {
        SQLInfoStep step = new SQLInfoStep();

        final int windows2000Edition = 0x00020080;
        UpgradeInfo.getUpgradeProperties().put("pre.detected.os",
            String.valueOf(windows2000Edition));

        UpgradeInfo.getUpgradeProperties().put("service.pack.sql", "SP1");
        step.isValidServerEdition("Express Edition");
        step.checkServicePack(2);

        List steps = step.getHtmlOutputInfo();

        StepInfo info = (StepInfo) steps.get(0);
        assertEquals("Should fail", 1, info.status);

        String expectedMsg = "We have detected SQL Service Pack SP1. Service Pack 4 is required for Destiny installation. Please visit the Microsoft website and download "
            + "<a href=\"http://www.microsoft.com/download/en/details.aspx?id=184\" target=\"_other\">SQLEXPR32.EXE</a>. "
            + "IMPORTANT: Install the Service Pack to the server where SQL Server is installed."
            + "<br/>Click <a href=\"http://help.vendor.example/content/destiny_administration/sql_server/Applying_SQL_SPs.htm\" target=\"_other\">Here</a>"
            + " for specific instructions to apply the service pack to the correct location."
            + " The Upgrade Checker will continue to fail until this service pack is applied to the proper"
            + " SQL Server instance.";

        assertEquals("Incorrect step message", expectedMsg, info.message);
    }

    /**
     * For SQL Server 2008, Express gets no separate download. The message names the same 2008 SP3
     * package as Standard or Enterprise.
     */
    public void testCheckServicePack2008ExpressWrongSP() throws Exception {
        SQLInfoStep step = new SQLInfoStep();

        final int windows2000Edition = 0x00020080;
        UpgradeInfo.getUpgradeProperties().put("pre.detected.os",
            String.valueOf(windows2000Edition));

        UpgradeInfo.getUpgradeProperties().put("service.pack.sql", "");
        step.isValidServerEdition("Express Edition");
        step.checkServicePack(3);

        List steps = step.getHtmlOutputInfo();

        StepInfo info = (StepInfo) steps.get(0);
        assertEquals("Should fail", 1, info.status);
        String expectedMsg = "We have detected no Service Pack installed. Service Pack 3 is required for Destiny installation."
        + " Please visit the Microsoft website and download <a href=\"http://www.microsoft.com/download/en/details.aspx?id=27594\" target=\"_other\">SQLServer2008SP3-KB2546951-x86-ENU.exe</a>. "
        + "IMPORTANT: Install the Service Pack to the server where SQL Server is installed."
        + "<br/>Click <a href=\"http://help.vendor.example/content/destiny_administration/sql_server/Applying_SQL_SPs.htm\" target=\"_other\">Here</a>"
        + " for specific instructions to apply the service pack to the correct location."
        + " The Upgrade Checker will continue to fail until this service pack is applied to the proper"
        + " SQL Server instance.";
        assertEquals("Incorrect step message", expectedMsg, info.message);
    }

    /**
     * Same as the previous test with the other OS value, so the x64 2008 SP3 package is expected.
     */
    public void testCheckServicePack2008x64() throws Exception {
        SQLInfoStep step = new SQLInfoStep();

        final int windows2003_64Edition = 0x10020080;
        UpgradeInfo.getUpgradeProperties().put("pre.detected.os",
            String.valueOf(windows2003_64Edition));

        UpgradeInfo.getUpgradeProperties().put("service.pack.sql", "");
        step.isValidServerEdition("Express Edition");
        step.checkServicePack(3);

        List steps = step.getHtmlOutputInfo();

        StepInfo info = (StepInfo) steps.get(0);
        assertEquals("Should fail", 1, info.status);

        String expectedMsg = "We have detected no Service Pack installed. Service Pack 3 is required for Destiny installation."
            + " Please visit the Microsoft website and download <a href=\"http://www.microsoft.com/download/en/details.aspx?id=27594\" target=\"_other\">SQLServer2008SP3-KB2546951-x64-ENU.exe</a>. "
            + "IMPORTANT: Install the Service Pack to the server where SQL Server is installed."
            + "<br/>Click <a href=\"http://help.vendor.example/content/destiny_administration/sql_server/Applying_SQL_SPs.htm\" target=\"_other\">Here</a>"
            + " for specific instructions to apply the service pack to the correct location."
            + " The Upgrade Checker will continue to fail until this service pack is applied to the proper"
            + " SQL Server instance.";

        assertEquals("Incorrect step message", expectedMsg, info.message);
    }

    /**
     * pre.detected.os is not set here. The expected failure message is worked out from the machine
     * running the test, not fixed.
     */
    public void testCheckServicePack2005CorrectSP() throws Exception {
        SQLInfoStep step = new SQLInfoStep();

        //test correct service pack on supported OS and edition
        UpgradeInfo.getUpgradeProperties().put("service.pack.sql", "SP4");

        UpgradeInfo.getUpgradeProperties().put("upgrade.precheck.detected.datamodel", "64");
        step = new SQLInfoStep();
        step.isValidServerEdition("Enterprise Edition");
        step.checkServicePack(2);

        List steps = step.getHtmlOutputInfo();
        StepInfo info = (StepInfo) steps.get(0);
        assertEquals("Should pass", 0, info.status);

        assertEquals("Incorrect step message", "SP4", info.message);

        //test wrong service pack
        step = new SQLInfoStep();
        UpgradeInfo.getUpgradeProperties().put("service.pack.sql", "SP3");
        step.isValidServerEdition("Enterprise Edition");
        step.checkServicePack(2);

        steps = step.getHtmlOutputInfo();
        info = (StepInfo) steps.get(0);
        assertEquals("Should Fail", 1, info.status);

        // Picks the package the message should name from the OS data model of the machine running
        // the test: "64" selects the x64 package, anything else the x86 one.
        boolean is64BitBox = ("64".equals(SystemSpecs.getOSDataModel(UpgradeHelper.getWindowsOS())));

        String expectedMsg = "We have detected SQL Service Pack SP3. Service Pack 4 is required for Destiny installation. Please visit the Microsoft website and download "
            + (is64BitBox ? "<a href=\"http://www.microsoft.com/download/en/details.aspx?id=7218\" target=\"_other\">SQLServer2005SP4-KB2463332-x64-ENU.exe</a>"
                          : "<a href=\"http://www.microsoft.com/download/en/details.aspx?id=7218\" target=\"_other\">SQLServer2005SP4-KB2463332-x86-ENU.exe</a>")
            + ". IMPORTANT: Install the Service Pack to the server where SQL Server is installed."
            + "<br/>Click <a href=\"http://help.vendor.example/content/destiny_administration/sql_server/Applying_SQL_SPs.htm\" target=\"_other\">Here</a>"
			+ " for specific instructions to apply the service pack to the correct location."
            + " The Upgrade Checker will continue to fail until this service pack is applied to the proper"
            + " SQL Server instance.";
        assertEquals("Incorrect step message", expectedMsg, info.message);

        //test supported service pack
        step = new SQLInfoStep();
        // SP5 is above the required SP4, so it passes and "SP5" comes back as the message.
        UpgradeInfo.getUpgradeProperties().put("service.pack.sql", "SP5");
        step.isValidServerEdition("Enterprise Edition");
        step.checkServicePack(2);

        steps = step.getHtmlOutputInfo();
        info = (StepInfo) steps.get(0);
        assertEquals("Should pass", 0, info.status);

        assertEquals("Incorrect step message", "SP5", info.message);

    }

    /* tests incorrect version 2005 version
    */
    public void testCheckVersionSQL2005InvalidVersion() throws Exception {
        // checkVersion(2) compares sql.found.version with the 2005 minimum 9.00.5000.00.
        // 9.00.3045.00 is below it, so the step fails and the message names both versions.
        SQLInfoStep step = new SQLInfoStep();

        final int windows2000Edition = 0x00020080;
        UpgradeInfo.getUpgradeProperties().put("pre.detected.os",
            String.valueOf(windows2000Edition));

        UpgradeInfo.getUpgradeProperties().put("sql.found.version", "9.00.3045.00");
        // VERSION_ID is copied into the failure text as the target version, here "10.0 rc1".
        UpgradeInfo.getUpgradeProperties().put("VERSION_ID", "10.0 rc1");

        step.checkVersion(2);

        StepInfo info = (StepInfo) step.getHtmlOutputInfo().get(0);
        assertEquals("expected failure", 1, info.status);

        String expected = "We have detected SQL Version 2005 (9.00.3045.00). Version 9.00.5000.00 is required for upgrading to Destiny version 10.0 rc1. Please visit the Microsoft web site and download "
            + "<a href=\"http://www.microsoft.com/download/en/details.aspx?id=7218\" target=\"_other\">SQLServer2005SP4-KB2463332-x86-ENU.exe</a>. IMPORTANT: Install the security update to the server where SQL Server is installed.";
        assertEquals("wrong failure message", expected, info.message);
    }
    
    /* tests incorrect version 2005 version on a 64-bit box
     */
     public void testCheckVersionSQL2005InvalidVersionOn64BitBox() throws Exception {
         // Same version as the previous test, but the 64-bit OS value turns the link into the x64
         // SP4 package.
         SQLInfoStep step = new SQLInfoStep();

         final int windows2003_64Edition = 0x10020080;
         UpgradeInfo.getUpgradeProperties().put("pre.detected.os",
             String.valueOf(windows2003_64Edition));

         UpgradeInfo.getUpgradeProperties().put("sql.found.version", "9.00.3045.00");
         UpgradeInfo.getUpgradeProperties().put("VERSION_ID", "10.0 rc1");

         step.checkVersion(2);

         StepInfo info = (StepInfo) step.getHtmlOutputInfo().get(0);
         assertEquals("expected failure", 1, info.status);

         String expected = "We have detected SQL Version 2005 (9.00.3045.00). Version 9.00.5000.00 is required for upgrading to Destiny version 10.0 rc1. Please visit the Microsoft web site and download "
       	  	+ "<a href=\"http://www.microsoft.com/download/en/details.aspx?id=7218\" target=\"_other\">SQLServer2005SP4-KB2463332-x64-ENU.exe</a>. IMPORTANT: Install the security update to the server where SQL Server is installed.";
         assertEquals("wrong failure message", expected, info.message);
     }
    
    /*
    tests correct version 2005 versions
    */
    public void testCheckVersionSQL2005ValidVersion() throws Exception {
        // At or above 9.00.5000.00, SQL Server 2005 is accepted with status 2. The upgrade may go
        // on, but the message warns that the version is no longer supported. 9.00.8040.00 below
        // gets the same status and text with its own version.
        SQLInfoStep step = new SQLInfoStep();

        UpgradeInfo.getUpgradeProperties().put("sql.found.version", "9.00.5000.00");
        UpgradeInfo.getUpgradeProperties().put("VERSION_ID", "10.0 rc1");

        step.checkVersion(2);

        StepInfo info = (StepInfo) step.getHtmlOutputInfo().get(0);
        assertEquals("expected pass", 2, info.status);

        String expected = "2005 (9.00.5000.00) is no longer supported by Microsoft.  You may upgrade Destiny, but please be aware that future releases of Destiny may require you to switch to a more current database.  Please contact Technical Support for more information (800-555-0100)";
        assertEquals("wrong pass message", expected, info.message);

        step = new SQLInfoStep();
        UpgradeInfo.getUpgradeProperties().put("sql.found.version", "9.00.8040.00");
        UpgradeInfo.getUpgradeProperties().put("VERSION_ID", "10.0 rc1");

        step.checkVersion(2);

        info = (StepInfo) step.getHtmlOutputInfo().get(0);
        assertEquals("expected pass", 2, info.status);

        expected = "2005 (9.00.8040.00) is no longer supported by Microsoft.  You may upgrade Destiny, but please be aware that future releases of Destiny may require you to switch to a more current database.  Please contact Technical Support for more information (800-555-0100)";
        assertEquals("wrong pass message", expected, info.message);
    }

    /* tests 2008 versions
    */
   public void testCheckVersionSQL2008() throws Exception {
       SQLInfoStep step = new SQLInfoStep();
       UpgradeInfo.getUpgradeProperties().put("sql.found.version", "10.00.5500.00");
       UpgradeInfo.getUpgradeProperties().put("VERSION_ID", "10.0 au1");

       step.checkVersion(3);

       StepInfo info = (StepInfo) step.getHtmlOutputInfo().get(0);
       assertEquals("expected pass", 0, info.status);
       String expected = "2008 (10.00.5500.00)";
       assertEquals("wrong pass message", expected, info.message);

       //should pass too (just a higher version)
       step = new SQLInfoStep();
       UpgradeInfo.getUpgradeProperties().put("sql.found.version", "10.00.6969.69");
       UpgradeInfo.getUpgradeProperties().put("VERSION_ID", "10.0 au1");
       step.checkVersion(3);
       info = (StepInfo) step.getHtmlOutputInfo().get(0);
       assertEquals("expected pass", 0, info.status);
       expected = "2008 (10.00.6969.69)";
       assertEquals("wrong pass message", expected, info.message);

       //should fail (just a lower version))
       step = new SQLInfoStep();
       UpgradeInfo.getUpgradeProperties().put("sql.found.version", "10.00.012.32");
       UpgradeInfo.getUpgradeProperties().put("VERSION_ID", "10.0 au1");
       step.checkVersion(3);

       info = (StepInfo) step.getHtmlOutputInfo().get(0);
       assertEquals("expected fail", 1, info.status);
       //build the message based on whether we're running on 64bit box or not...should pass either way
       String expAnchor64 = "<a href=\"http://www.microsoft.com/download/en/details.aspx?id=27594\" target=\"_other\">SQLServer2008SP3-KB2546951-x64-ENU.exe</a>";
       String expAnchor32 = "<a href=\"http://www.microsoft.com/download/en/details.aspx?id=27594\" target=\"_other\">SQLServer2008SP3-KB2546951-x86-ENU.exe</a>";


       // The two expected texts take the target version from UpgradeInfo.getDestinyVersion() and
       // differ only in the package anchor.
       String expected_64 = "We have detected SQL Version 2008 (10.00.012.32). Version 10.00.5500.00 is required for upgrading to Destiny version "
                        + UpgradeInfo.getDestinyVersion() + ". Please visit the Microsoft web site and download "
                        + expAnchor64
                        + ". IMPORTANT: Install the security update to the server where SQL Server is installed.";


       String expected_32 = "We have detected SQL Version 2008 (10.00.012.32). Version 10.00.5500.00 is required for upgrading to Destiny version "
                        + UpgradeInfo.getDestinyVersion() + ". Please visit the Microsoft web site and download "
                        + expAnchor32
                        + ". IMPORTANT: Install the security update to the server where SQL Server is installed.";

       expected = null;
       // The anchor is chosen by asking the test server through the static setup connection. If
       // its @@version text contains "X64", the x64 message is expected; otherwise the x86 one.
       String dbVersion = DbUtil.getQueryString(setup.getConnection(), "SELECT @@version");
       if(dbVersion.contains("X64")) {
           expected = expected_64 ;
       } else {
           expected = expected_32;
       }
       assertEquals("wrong pass message", expected, info.message);
   }


    /*
    tests 2008 R2 versions
    */
    public void testCheckVersionSQL2008R2() throws Exception {
        SQLInfoStep step = new SQLInfoStep();
        UpgradeInfo.getUpgradeProperties().put("sql.found.version", "10.50.2500.0");
        UpgradeInfo.getUpgradeProperties().put("VERSION_ID", "9.5 rc7");

        step.checkVersion(4);

        StepInfo info = (StepInfo) step.getHtmlOutputInfo().get(0);
        assertEquals("expected pass", 0, info.status);
        String expected = "2008 R2 (10.50.2500.0)";
        assertEquals("wrong pass message", expected, info.message);

        //should pass too
        step = new SQLInfoStep();
        UpgradeInfo.getUpgradeProperties().put("sql.found.version", "10.50.1600.2");
        UpgradeInfo.getUpgradeProperties().put("VERSION_ID", "9.5 rc7");
        step.checkVersion(4);
        info = (StepInfo) step.getHtmlOutputInfo().get(0);
        assertEquals("expected pass", 0, info.status);
        expected = "2008 R2 (10.50.1600.2)";
        assertEquals("wrong pass message", expected, info.message);

        //a lower version passes as well
        step = new SQLInfoStep();
        UpgradeInfo.getUpgradeProperties().put("sql.found.version", "10.50.0.0");
        UpgradeInfo.getUpgradeProperties().put("VERSION_ID", "9.5 rc7");
        step.checkVersion(4);

        info = (StepInfo) step.getHtmlOutputInfo().get(0);
        assertEquals("expected fail", 0, info.status);
        expected = "2008 R2 (10.50.0.0)";
        assertEquals("wrong pass message", expected, info.message);
    }

    /**
     * tests 2012 versions
     */
    public void testCheckVersionSQL2012() throws Exception {
        // Version code 5 accepts 11.0.2000.60, 11.0.2100.60 and 11.0.5100.30, each reported as
        // "2012 (" + version + ")".
        SQLInfoStep step = new SQLInfoStep();
        UpgradeInfo.getUpgradeProperties().put("sql.found.version", "11.0.2100.60");
        UpgradeInfo.getUpgradeProperties().put("VERSION_ID", "10.1 au2");

        step.checkVersion(5);

        StepInfo info = (StepInfo) step.getHtmlOutputInfo().get(0);
        assertEquals("expected pass", 0, info.status);
        String expected = "2012 (11.0.2100.60)";
        assertEquals("wrong pass message", expected, info.message);

        //should pass too
        step = new SQLInfoStep();
        UpgradeInfo.getUpgradeProperties().put("sql.found.version", "11.0.2000.60");
        UpgradeInfo.getUpgradeProperties().put("VERSION_ID", "10.1 au2");
        step.checkVersion(5);
        info = (StepInfo) step.getHtmlOutputInfo().get(0);
        assertEquals("expected pass", 0, info.status);
        expected = "2012 (11.0.2000.60)";
        assertEquals("wrong pass message", expected, info.message);

        //should pass too (just a higher version)
        step = new SQLInfoStep();
        UpgradeInfo.getUpgradeProperties().put("sql.found.version", "11.0.5100.30");
        UpgradeInfo.getUpgradeProperties().put("VERSION_ID", "10.1 au2");
        step.checkVersion(5);

        info = (StepInfo) step.getHtmlOutputInfo().get(0);
        assertEquals("expected pass", 0, info.status);
        expected = "2012 (11.0.5100.30)";
        assertEquals("wrong pass message", expected, info.message);
    }

	/**
     * tests 2014 versions
     */
    public void testCheckVersionSQL2014() throws Exception {
        // Version code 6 with 12.0.2000.8 passes with "2014 (12.0.2000.8)".
        SQLInfoStep step = new SQLInfoStep();

        UpgradeInfo.getUpgradeProperties().put("sql.found.version", "12.0.2000.8");
        UpgradeInfo.getUpgradeProperties().put("VERSION_ID", "12.5");

        step.checkVersion(6);

        StepInfo info = (StepInfo) step.getHtmlOutputInfo().get(0);
        assertEquals("expected pass", 0, info.status);
        String expected = "2014 (12.0.2000.8)";
        assertEquals("wrong pass message", expected, info.message);
    }

    /*
    tests no backup
    */
    public void testCheckBackupInformationNoBackup() throws Exception {
        // With no backup record for the named database, the step gives status 3 and lists the
        // database as "Unknown" under the reminder text.
        SQLInfoStep step = new SQLInfoStep();

        String expected = "Please make sure that you have backed up your database(s) immediately before upgrading Destiny. "
                        + "The following list contains the date of the most recent backup for each database:<ul>";

        ((Database) UpgradeInfo.getDatabases().get(0)).setDisplayName("My Destiny");
        ((Database) UpgradeInfo.getDatabases().get(0)).setDbName("dummy_dbname");

        // Each entry is the display name, then the database name in parentheses, then " - " and
        // either the last backup date or "Unknown".
        expected += "<li>My Destiny (dummy_dbname) - Unknown</li>";
        expected += "</ul>";
        
        step.checkBackupInformation();

        StepInfo info = (StepInfo) step.getHtmlOutputInfo().get(0);
        assertEquals("expected important", 3, info.status);
        // removeWhitespace is applied to both sides, so spacing and line breaks in the step's HTML
        // do not affect the comparison.
        assertEquals("wrong message",
            StringHelper.removeWhitespace(expected), 
            StringHelper.removeWhitespace(info.message));
    }

    /*
    tests backup
    */
    public void testCheckBackupInformationWithBackup() throws Exception {
        // Takes a real backup of the current test database so that the step finds a finish date
        // and shows a timestamp instead of "Unknown". It needs sa rights, write access next to the
        // data file and, for cleanup, xp_cmdshell.
        SQLInfoStep step = new SQLInfoStep();

        final String databaseName = UserContext.getMyDbName();
        ((Database) UpgradeInfo.getDatabases().get(0)).setDisplayName("My Destiny");
        ((Database) UpgradeInfo.getDatabases().get(0)).setDbName(databaseName);

        // Clears backup_finish_date for every backupset row of this database in msdb. This runs
        // once before the backup, so older records cannot satisfy the test, and again in the
        // finally block, so later runs start without a finish date.
        final String sqlResetLastBackup = "UPDATE msdb..backupset set backup_finish_date = NULL where database_name = N'" + databaseName
                                        + "'";

        String backupFile = null;
        // One sa connection is kept for the statements, the backup and the cleanup below.
        Connection conn = DbUtil.getSaConnectionForTesting();
        try {
            DbUtil.executeUpdate(DbUtil.getSaConnectionForTesting(), sqlResetLastBackup);

            String dbPart =  "<li>My Destiny (" + UserContext.getMyDbName() + ")";

            Statement stmt = null;
            ResultSet rs = null;
            try {
                stmt = conn.createStatement();

                // sp_helpfile lists the files of the database. The first row's filename column
                // gives a path on the server, and the backup goes into the same directory.
                String sqlLoc = "exec [" + databaseName + "]..sp_helpfile";
                rs = stmt.executeQuery(sqlLoc);
                rs.next();
                String location = rs.getString("filename");
                File f = new File(location);
                String backupPath = f.getParent();
                // Backslash separator: the path is a Windows path on the SQL Server host, and File
                // is used only to take its parent directory.
                backupFile = backupPath + "\\testBackup.bak";

                String sql =
                    "BACKUP DATABASE [" + databaseName + " ] TO DISK = N'" + backupFile + "' "
                  + "WITH INIT, NOUNLOAD, NAME=N'Destiny Upgrade', NOSKIP, STATS=10, DESCRIPTION=N'Backup of Destiny', NOFORMAT";

                // WITH INIT overwrites any earlier backup sets in testBackup.bak instead of
                // appending to them.
                stmt.executeUpdate(sql);
            } finally {
                DbUtil.closeNoThrow(rs, stmt, null);
            }

            step.checkBackupInformation();

            StepInfo info = (StepInfo) step.getHtmlOutputInfo().get(0);
            assertEquals("expected important", 3, info.status);

            // Only the display-and-name prefix is matched, because the timestamp that follows
            // varies from run to run.
            assertTrue("expected our database (" + dbPart + ") in the message (" + info.message + ")",
                StringHelper.contains(info.message, dbPart));

            // The entry must not be followed by " - Unknown", which is what a database without a
            // finish date produces.
            assertFalse("expected a timestamp instead of Unknown",
                StringHelper.contains(info.message, dbPart + " - Unknown"));
        } finally {
            // Runs whether or not the assertions passed, removing the finish date this backup
            // recorded.
            DbUtil.executeUpdate(conn, sqlResetLastBackup);
            if (backupFile != null) {

                // TODO this should be a test that conditionally runs when xp_cmdshell is enabled or we should have our own
                // utility for enabling and disabling the commandshell.
                String currentXPCmdShellConfig = DbUtil.getSQLServerConfigurationOption(DbUtil.getSaConnectionForTesting(), "xp_cmdshell");
                // The current xp_cmdshell setting comes back as a string. If it is "0", the option
                // is switched on with sp_configure and RECONFIGURE so the file can be deleted, and
                // the inner finally switches it back only in that case.
                if ("0".equals(currentXPCmdShellConfig)) {
                    DbUtil.executeUpdateNoThrow(DbUtil.getSaConnectionForTesting(), "EXEC sp_configure 'xp_cmdshell', 1");
                    DbUtil.executeUpdateNoThrow(DbUtil.getSaConnectionForTesting(), "RECONFIGURE");
                }
                try {
                    // del runs on the server host through xp_cmdshell, because the backup file
                    // sits on the server's disk, which need not be where the test runs.
                    DbUtil.executeUpdate(conn, "EXEC master..xp_cmdshell 'del " + backupFile + "'");
                } finally {
                    if ("0".equals(currentXPCmdShellConfig)) {
                        DbUtil.executeUpdateNoThrow(DbUtil.getSaConnectionForTesting(), "EXEC sp_configure 'xp_cmdshell', 0");
                        DbUtil.executeUpdateNoThrow(DbUtil.getSaConnectionForTesting(), "RECONFIGURE");
                    }
                }
            }
        }
    }

    /*
    tests many databases but only some backups
    */
    public void testCheckBackupInformationWithMultipleDatabases() throws Exception {
        // Adds a second database whose name does not exist on the server. The step is expected to
        // list both in list order, each with "Unknown".
        SQLInfoStep step = new SQLInfoStep();
        ((Database) UpgradeInfo.getDatabases().get(0)).setDisplayName("My Destiny");
        ((Database) UpgradeInfo.getDatabases().get(0)).setDbName("a_database_name");


        Database db = new Database();
        db.setDisplayName("Another Database");
        db.setDbName("some_database_that_doesnt_exist");
        UpgradeInfo.getDatabases().add(db);

        String expected = "Please make sure that you have backed up your database(s) immediately before upgrading Destiny. "
                        + "The following list contains the date of the most recent backup for each database:<ul>";

        expected += "<li>My Destiny (a_database_name) - Unknown</li>";
        expected += "<li>Another Database (some_database_that_doesnt_exist) - Unknown</li>";
        expected += "</ul>";
        
        step.checkBackupInformation();

        StepInfo info = (StepInfo) step.getHtmlOutputInfo().get(0);

        assertEquals("expected important", 3, info.status);

        assertEquals("wrong message",
            StringHelper.removeWhitespace(expected), 
            StringHelper.removeWhitespace(info.message));
    }

    /**
     * Verifies that the recovery model reported by the step matches the one set on the database.
     *
     * @throws Exception
     */
    public void testCheckRecoverModel() throws Exception {
        // checkRecoveryModel returns its StepInfo directly. The expected message is the recovery
        // model read for the same database with the sa connection.
        SQLInfoStep step = new SQLInfoStep();
        Connection saConn = DbUtil.getSaConnectionForTesting();
        // Takes the last entry of the list, which is the setUp entry since this test adds none.
        Database db = (Database) UpgradeInfo.getDatabases().get(UpgradeInfo.getDatabases().size() - 1);
        String originalRecoveryMode = DbUtil.getRecoveryMode(saConn, db.getDbName());

        StepInfo info = step.checkRecoveryModel();
        assertEquals("Should have passed", info.status, 0);
        assertEquals("wrong message", originalRecoveryMode, info.message);
    }

    /**
     * Test that the expected message is displayed when a version below 2005 is run.
     * @throws Exception
     */
    public void testInvalidSqlVersionMessage() throws Exception {
        // run() executes the whole step. With sql.found.version below SQL Server 2005 (7.00 and
        // 8.00 here), the first output entry is the unsupported-version failure, and only that
        // entry is checked.
        UpgradeInfo.getUpgradeProperties().put("sql.found.version", "7.00.2039");
        SQLInfoStep step = new SQLInfoStep();
        StepInfo info = null;
        step.run();
        info = (StepInfo) step.getHtmlOutputInfo().get(0);
        assertEquals("Step should have failed", 1, info.status);
    assertEquals("Incorrect message",
        "Destiny currently does not support any version of SQL Server other than SQL Server 2005, 2008, 2008 R2, 2012, and 2014.",
        info.message
    );

        UpgradeInfo.getUpgradeProperties().put("sql.found.version", "8.00.2039");
        step = new SQLInfoStep();
        info = null;
        step.run();
        info = (StepInfo) step.getHtmlOutputInfo().get(0);
        assertEquals("Step should have failed", 1, info.status);
    assertEquals("Incorrect message",
        "Destiny currently does not support any version of SQL Server other than SQL Server 2005, 2008, 2008 R2, 2012, and 2014.",
        info.message
    );
    }

    /**
     * checkDataSize(2) is expected to report the total of this database's file sizes in GB. On
     * Express, 1 + 1 = 2 GB passes; adding 0.5 GB plus one byte gives 2.5 GB and status 2; adding
     * another 0.5 GB gives just over 3 GB and status 1. So for version code 2 the warning begins
     * above 2 GB and the failure at or below 3 GB.
     */
    public void testCheckDataFileSizeForExpressWithOver3GBMax() throws Exception {
        Database db = new Database();
        // 1024*1024*1024 is computed in int arithmetic: 1073741824 fits below Integer.MAX_VALUE
        // and is then widened. Later products such as GIG*2 are long because GIG is.
        long GIG = 1024*1024*1024;
        DatabaseFile mdfFile = new DatabaseFile(DatabaseFile.Type.DATA, "/some/path/to.mdf", (GIG)); 
        // ldfFile is also typed DATA, so its gigabyte counts toward the total.
        DatabaseFile ldfFile = new DatabaseFile(DatabaseFile.Type.DATA, "/some/path/to.ldf", (GIG)); 
        DatabaseFile mdfFile2 = new DatabaseFile(DatabaseFile.Type.DATA, "/some/path/to2.mdf", (GIG/2) + 1); 
        DatabaseFile mdfFile3 = new DatabaseFile(DatabaseFile.Type.DATA, "/some/path/to2.mdf", (GIG/2)); 
        DatabaseFile mdfFile4 = new DatabaseFile(DatabaseFile.Type.DATA, "/some/path/to2.mdf", (GIG*2)); 
        List dbFiles = new ArrayList();
        dbFiles.add(mdfFile);
        dbFiles.add(ldfFile);
        db.setDataFiles(dbFiles);
        UpgradeInfo.getUpgradeProperties().setProperty("sql.std.edition",
            "Express Edition");
        // This database is appended after the setUp entry, which has no data files set.
        UpgradeInfo.addDatabase(db);

        SQLInfoStep step = new SQLInfoStep();
        step = new SQLInfoStep();
        step.checkDataSize(2);  // 2005
        List steps = step.getHtmlOutputInfo();
        StepInfo info = (StepInfo) steps.get(0);
        assertEquals(0, info.status);
        assertEquals("2 GB", info.message);

        // The same list object is extended and passed to setDataFiles again before each check, so
        // the database holds the updated list.
        dbFiles.add(mdfFile2); 
        db.setDataFiles(dbFiles);
        step = new SQLInfoStep();
        step.checkDataSize(2);
        steps = step.getHtmlOutputInfo();
        info = (StepInfo) steps.get(0);
        assertEquals(2, info.status);
        assertEquals("Your database size of 2.5 GB is nearing the maximum allowed database size "
            + "of 4 GB for SQL Server Express Edition.", info.message);

        dbFiles.add(mdfFile3); 
        db.setDataFiles(dbFiles);
        step = new SQLInfoStep();
        step.checkDataSize(2);
        steps = step.getHtmlOutputInfo();
        info = (StepInfo) steps.get(0);
        assertEquals(1, info.status);
        assertEquals("Your database size of 3 GB is greater than the maximum allowed database threshold of 4 GB for SQL Server Express Edition."
            + " A database of this size may encounter exceptions during the upgrade, causing the upgrade to fail.\r\n\r\n"
            + "For step by step instructions on what to do next, please visit "
            + "<a href=\"http://help.vendor.example/content/r_sql_svr_2008_r2.htm\" target=\"_other\">Installing SQL Server 2008 R2 Express.</a>.",
            info.message);

        // In-Express Edition failure, pass on other Editions

        UpgradeInfo.getUpgradeProperties().setProperty("sql.std.edition",
            "Standard Edition");
        // Standard and Enterprise get no Express size limit in these expectations. The same 3 GB,
        // and later 5 GB, pass with the size alone as the message.
        step = new SQLInfoStep();
        step.checkDataSize(2);
        steps = step.getHtmlOutputInfo();
        info = (StepInfo) steps.get(0);
        assertEquals(0, info.status);
        assertEquals("3 GB", info.message);


        UpgradeInfo.getUpgradeProperties().setProperty("sql.std.edition",
            "Enterprise Edition");
        step = new SQLInfoStep();
        step.checkDataSize(2);
        steps = step.getHtmlOutputInfo();
        info = (StepInfo) steps.get(0);
        assertEquals(0, info.status);
        assertEquals("3 GB", info.message);

        dbFiles.add(mdfFile4);
        db.setDataFiles(dbFiles);
        UpgradeInfo.getUpgradeProperties().setProperty("sql.std.edition",
            "Standard Edition");
        step = new SQLInfoStep();
        step.checkDataSize(2);
        steps = step.getHtmlOutputInfo();
        info = (StepInfo) steps.get(0);
        assertEquals(0, info.status);
        assertEquals("5 GB", info.message);

        UpgradeInfo.getUpgradeProperties().setProperty("sql.std.edition",
            "Enterprise Edition");
        step = new SQLInfoStep();
        step.checkDataSize(2);
        steps = step.getHtmlOutputInfo();
        info = (StepInfo) steps.get(0);
        assertEquals(0, info.status);
        assertEquals("5 GB", info.message);
    }

    /**
     * Version codes 4, 5 and 6 share a larger Express limit. 6 + 1 = 7 GB passes on all three, and
     * adding 2.5 GB plus one byte gives 9.5 GB, a status 2 warning that names a 10 GB maximum.
     */
    public void testCheckDataFileSizeForExpressWithOver9GBMax() throws Exception {
        Database db = new Database();
        long GIG = 1024*1024*1024;
        DatabaseFile mdfFile = new DatabaseFile(DatabaseFile.Type.DATA, "/some/path/to.mdf", (GIG*6)); 
        DatabaseFile ldfFile = new DatabaseFile(DatabaseFile.Type.DATA, "/some/path/to.ldf", (GIG)); 
        // (GIG*2) + (GIG/2) + 1 is 2684354561 bytes, beyond int range, so this arithmetic has to
        // stay in long.
        DatabaseFile mdfFile2 = new DatabaseFile(DatabaseFile.Type.DATA, "/some/path/to2.mdf", (GIG*2) + (GIG/2) + 1); 
        List dbFiles = new ArrayList();
        dbFiles.add(mdfFile);
        dbFiles.add(ldfFile);
        db.setDataFiles(dbFiles);
        UpgradeInfo.getUpgradeProperties().setProperty("sql.std.edition",
            "Express Edition");
        UpgradeInfo.addDatabase(db);

        SQLInfoStep step = new SQLInfoStep();
        step = new SQLInfoStep();
        step.checkDataSize(4);  // 2008 R2
        List steps = step.getHtmlOutputInfo();
        StepInfo info = (StepInfo) steps.get(0);
        assertEquals(0, info.status);
        assertEquals("7 GB", info.message);

        step = new SQLInfoStep();
        step.checkDataSize(5);
        steps = step.getHtmlOutputInfo();
        info = (StepInfo) steps.get(0);
        assertEquals(0, info.status);
        assertEquals("7 GB", info.message);

        step = new SQLInfoStep();
        step.checkDataSize(6);
        steps = step.getHtmlOutputInfo();
        info = (StepInfo) steps.get(0);
        assertEquals(0, info.status);
        assertEquals("7 GB", info.message);

        dbFiles.add(mdfFile2); 
        db.setDataFiles(dbFiles);
        step = new SQLInfoStep();
        step.checkDataSize(4);  // 2008 R2
        steps = step.getHtmlOutputInfo();
        info = (StepInfo) steps.get(0);
        assertEquals(2, info.status);
        assertEquals("Your database size of 9.5 GB is nearing the maximum allowed "
            + "database size of 10 GB for SQL Server Express Edition.",
            info.message);

        step = new SQLInfoStep();
        step.checkDataSize(5);
        steps = step.getHtmlOutputInfo();
        info = (StepInfo) steps.get(0);
        assertEquals(2, info.status);
        assertEquals("Your database size of 9.5 GB is nearing the maximum allowed "
            + "database size of 10 GB for SQL Server Express Edition.",
            info.message);

        step = new SQLInfoStep();
        step.checkDataSize(6);
        steps = step.getHtmlOutputInfo();
        info = (StepInfo) steps.get(0);
        assertEquals(2, info.status);
        assertEquals("Your database size of 9.5 GB is nearing the maximum allowed "
            + "database size of 10 GB for SQL Server Express Edition.",
            info.message);
    }

    /**
     * TEST Service Pack Check
     *
     * @throws Exception
     */
    public void testIsValidSQLServerServicePack() throws Exception {
        // isValidSQLServerServicePack returns null for an acceptable service pack and otherwise a
        // message naming the required one. The required packs are SP4 for code 2, SP3 for code 3
        // and SP1 for code 4, and null or "" count as missing.
        assertNull("SQL Server 2005 SP4", SQLInfoStep.isValidSQLServerServicePack("SP4", 2));
        assertNull("SQL Server 2005 SP5", SQLInfoStep.isValidSQLServerServicePack("SP5", 2));
        assertEquals("SQL Server 2005 SP2", "Service Pack " + "SP4" + " is required for SQL Server 2005.",
            SQLInfoStep.isValidSQLServerServicePack("SP1", 2));
        assertEquals("SQL Server 2005 SP1", "Service Pack " + "SP4" + " is required for SQL Server 2005.",
            SQLInfoStep.isValidSQLServerServicePack("SP1", 2));
        assertEquals("SQL Server 2005 SP1", "Service Pack " + "SP4" + " is required for SQL Server 2005.",
            SQLInfoStep.isValidSQLServerServicePack(null, 2));
        assertEquals("SQL Server 2005 blank service pack", "Service Pack " + "SP4" + " is required for SQL Server 2005.",
            SQLInfoStep.isValidSQLServerServicePack("", 2));

        //TESTS FOR 2008 SP
        assertNull("SQL Server 2008 SP3", SQLInfoStep.isValidSQLServerServicePack("SP3", 3));
        assertNull("SQL Server 2008 SP4", SQLInfoStep.isValidSQLServerServicePack("SP4", 3));

        assertEquals("SQL Server 2008 SP2", "Service Pack " + "SP3" + " is required for SQL Server 2008.",
            SQLInfoStep.isValidSQLServerServicePack("SP2", 3));
        assertEquals("SQL Server 2008 SP1", "Service Pack " + "SP3" + " is required for SQL Server 2008.",
            SQLInfoStep.isValidSQLServerServicePack("SP1", 3));

        assertEquals("SQL Server 2008 no service pack","Service Pack " + "SP3" + " is required for SQL Server 2008.",
            SQLInfoStep.isValidSQLServerServicePack(null, 3));

        assertEquals("SQL Server 2008 blank service pack", "Service Pack " + "SP3" + " is required for SQL Server 2008.",
            SQLInfoStep.isValidSQLServerServicePack("", 3));

        //TESTS FOR 2008 R2
        //valid service pack for 2008 R2
        assertNull("SQL Server 2008 R2 SP2", SQLInfoStep.isValidSQLServerServicePack("SP2", 4));
        assertNull("SQL Server 2008 R2 SP3", SQLInfoStep.isValidSQLServerServicePack("SP2", 4));
        assertNull("SQL Server 2008 R2 SP1", SQLInfoStep.isValidSQLServerServicePack("SP1", 4));

        //incorrect service pack for 2008 R2
        assertEquals("SQL Server 2008 R2 no service pack", "Service Pack " + "SP1" + " is required for SQL Server 2008R2.",
            SQLInfoStep.isValidSQLServerServicePack(null, 4));

        assertEquals("SQL Server 2008 R2 blank service pack", "Service Pack " + "SP1" + " is required for SQL Server 2008R2.",
            SQLInfoStep.isValidSQLServerServicePack("", 4));

        //TESTS FOR 2012
        //valid service pack for 2012 SP1, SP2 or SP3
        assertNull("SQL Server 2012 SP2", SQLInfoStep.isValidSQLServerServicePack("SP2", 5));
        assertNull("SQL Server 2012 SP3", SQLInfoStep.isValidSQLServerServicePack("SP2", 5));
        assertNull("SQL Server 2012 SP1", SQLInfoStep.isValidSQLServerServicePack("SP1", 5));
        // For code 5 a missing service pack, null or "", is acceptable, and the same holds for
        // code 6 below.
        assertNull("SQL Server 2012 no service pack", SQLInfoStep.isValidSQLServerServicePack(null, 5));
        assertNull("SQL Server 2012 blank service pack", SQLInfoStep.isValidSQLServerServicePack("", 5));

        //TESTS FOR 2014
        //all SPs are valid for 2014
        assertNull("SQL Server 2014 no service pack", SQLInfoStep.isValidSQLServerServicePack(null, 6));
        assertNull("SQL Server 2014 blank service pack", SQLInfoStep.isValidSQLServerServicePack("", 6));
    }

    /**
     * Runs this class from the command line. Logging is configured first, then DestinyTestRunner
     * receives the class name.
     */
    public static void main(String args[]) {
        DestinyConfigurator.configure();
        String[] arr = {SQLInfoStepTest.class.getName()};
        DestinyTestRunner.main(arr);
    }

    /**
     * Builds the suite to run.  When the "test_type" system property is set (-Dtest_type=<Unit|Integration|System>),
     * the test methods selected for that type are run; otherwise only the test added below is run.
     */
    public static Test suite() {
        // test_type comes from the system properties, e.g. -Dtest_type=Unit.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        newSuite.addTest(new SQLInfoStepTest("testCheckVersionSQL2005ValidVersion"));
        // Right after one addTest the suite is non-null and counts one case. So in practice only a
        // set test_type swaps in the methods that getSpecificTestMethods chooses.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = DestinyTestCase.getSpecificTestMethods(SQLInfoStepTest.class);  // We do this so that if we run specific tests, they take precedence.
                                                                                            //    If just testType then it turns into a suite of all tests for the testType
        }

        //This always needs to be here
        setup = new BaseTestSetup(newSuite);

        // Returning the BaseTestSetup wrapper instead of the bare suite lets it run around the
        // whole suite. The static field assigned just before is what setUp reads its connection
        // from.
        return setup;
    }   
    
}
