/*
 * Exercises DbBase's SQL script handling. The tests cover {0} parameter substitution,
 * block-comment stripping, the AUTOREMOVE FOR UNIT TESTS marker and its dependence on the
 * TEST_FOR_RELEASE property, PRINT messages returned as text, use of a destination folder,
 * collation replacement and collation case sensitivity. Database tests write a windows-1252 temp
 * script, add a throwaway site through DbUpgradeHelper when they need one, and undo both in
 * finally blocks. The connection comes from the static UtilTestSetup that suite() creates.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.commons.database.dbupgrade.DbBase;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.sql.Connection;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class DbBaseTest extends DestinyTestCase {

    public DbBaseTest(String name) {
        super(name);
    }

    /**
     * JUnit standard method that gets called before each test case. Performs
     * all of the setup steps required for those test cases.
     *
     * @throws Exception 
     */
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * Tear down the test.
     *
     * @throws Exception 
     */
    protected void tearDown() throws Exception {
        super.tearDown();
    }
    
    public void testProcessScriptWithNormalTickMarks() throws Exception {
        Connection conn = setup.getConnection();
        Long siteID = null;
        File script = null;
        try {
            siteID = DbUpgradeHelper.addSite(conn, "Something");
            // {0} is replaced by the first element of the parameter array, "Something", so the
            // script renames the site just added to 'Dell'. The trailing GO line closes the batch.
            script = FileHelper.createTempFileFromString("UPDATE ConfigSite SET siteName = 'Dell' "
                    + "WHERE siteName = '{0}'\nGO", "windows-1252");
            DbBase.processScriptFromFile(conn, script.getAbsolutePath(), new String[]{ "Something" }, true, true);
            // Restricting the count to the new siteID keeps any other site already named 'Dell'
            // from affecting the result.
            String sql = "SELECT count(*) FROM ConfigSite WHERE siteName = 'Dell' AND siteID = " + siteID;
            long count = DbUtil.getQueryCount(conn, sql);
            assertEquals("Should have been renamed", 1, count);
        }finally {
            // Cleanup runs whether or not the script or the assertion failed.
            DbUpgradeHelper.removeSite(conn, siteID);
            FileHelper.deleteNoThrow(script);
        }
    }
    
    public void testRemoveBlockComments() throws Exception{
        String[] INPUT = {   "/*******COMMENT**/\nmy line",
                             "/*\n******COMMENT*\n*/\nmy line",
                             "my line",
                             "my/* ***/ li/* comment */ne"  };
        String[] EXPECTED = {   "\nmy line",
                                "\nmy line",
                                "my line",
                                "my line"  };
        for (int index=0; index < INPUT.length; index++){
            String result = DbBase.removeBlockComments(INPUT[index]);
            assertEquals("input #" + index, EXPECTED[index], result );
        }
    }
    
    public void testProcessScriptHonors_AUTOREMOVE_FOR_UNIT_TESTS() throws Exception {
        Connection conn = setup.getConnection();
        Long siteID = null;
        File script = null;
        // The current value is saved so the finally block can restore it, leaving the system
        // property as other tests found it.
        String prevSetting = System.getProperty("TEST_FOR_RELEASE");
        try {
            siteID = DbUpgradeHelper.addSite(conn, "Something");
            // The second UPDATE ends with the AUTOREMOVE marker comment, so whether it runs
            // depends on TEST_FOR_RELEASE.
            script = FileHelper.createTempFileFromString("UPDATE ConfigSite SET siteName = 'Changed' "
                    + "WHERE siteName = '{0}'\n"
                    + "UPDATE ConfigSite SET siteName = 'FinalName' WHERE siteName = 'Changed' "
                    + "-- AUTOREMOVE FOR UNIT TESTS\nGO", "windows-1252");
            // With the property absent, the marked line is dropped and the site stops at
            // 'Changed'.
            System.getProperties().remove("TEST_FOR_RELEASE");
            DbBase.processScriptFromFile(conn, script.getAbsolutePath(), new String[]{ "Something" }, true, true);
            assertEquals("Should have been renamed to 'Changed' but not to 'FinalName'", 1, DbUtil.getQueryCount(conn, 
                    "SELECT count(*) FROM ConfigSite WHERE siteName = 'Changed' AND siteID = " + siteID));
            // Resets the name to 'Something' so that {0} matches again on the second run. This
            // resets every site named 'Changed', not only the test's own site.
            DbUtil.executeUpdate(conn, "UPDATE ConfigSite SET siteName = 'Something' WHERE siteName = 'Changed'");

            // With the property set to "true", both updates run, so the site goes from 'Something'
            // to 'Changed' to 'FinalName'.
            System.setProperty("TEST_FOR_RELEASE", "true");
            DbBase.processScriptFromFile(conn, script.getAbsolutePath(), new String[]{ "Something" }, true, true);
            assertEquals("Should have been renamed to 'FinalName'", 1, DbUtil.getQueryCount(conn, 
                    "SELECT count(*) FROM ConfigSite WHERE siteName = 'FinalName' AND siteID = " + siteID));
        }finally {
            if( prevSetting == null) {
                System.getProperties().remove("TEST_FOR_RELEASE");
            }
            else {
                System.setProperty("TEST_FOR_RELEASE", prevSetting);
            }
            DbUpgradeHelper.removeSite(conn, siteID);
            FileHelper.deleteNoThrow(script);
        }
    }
    
    public void testProcessScriptReturnsMessages() throws Exception {
        Connection conn = setup.getConnection();
        File script = null;
        try {
            // Two GO-separated batches each PRINT one message. The expected result is those
            // messages joined by "\n", with RETURN stopping the second batch after its PRINT.
            script = FileHelper.createTempFileFromString("PRINT N'msg1' \nGO \nPRINT N'my message' \nRETURN \nGO", "windows-1252");
            String message = DbBase.processScriptFromFile(conn, script.getAbsolutePath(), new String[]{ "Something" }, true, true);
            assertEquals("msg1\nmy message", message);
        }finally {
            FileHelper.deleteNoThrow(script);
        }
    }
    
    public void testProcessScriptUsesDestinationFolder() throws Exception {
        Connection conn = setup.getConnection();
        File destDir = new File(FileHelper.getTmpDir() + "/processScript");
        try {
            destDir.mkdir();
            // The only check is in the catch block, so the assertion runs only when processScript
            // throws. If it succeeds, the test passes without checking the folder.
            DbBase.processScript(conn, "com/lanvalix/fsc/destiny/util/database/data/destinyviews.sql", new String[]{ "Something" }, 
                    destDir.getAbsolutePath(), true, true);
        }catch(Exception ex) {
            // Expects exactly one file in the destination folder that matches the 'destinyviews'
            // prefix or the '.sql' suffix. The finally block still deletes the folder after the
            // return.
            List<File> expectedFile = FileHelper.getFilesStartingOrEndingWith(destDir, "destinyviews", ".sql");
            assertTrue("should have temp file", expectedFile.size() == 1);
            return;
        } finally {
            FileHelper.deleteNoThrow(destDir);
        }
    }

    public void testReplaceCollationAndProcessScript() throws Exception {
        Connection conn = setup.getConnection();
        File script = null;
        try {
            // The first line of the returned message equals the collation passed in, here
            // "Arabic_CI_AS".
            String message = DbBase.replaceCollationAndProcessScript(conn, "com/lanvalix/fsc/destiny/util/database/data/testFileForInternational.sql", "Arabic_CI_AS");
            assertEquals("Arabic_CI_AS\nSome Other Character Set", message);
        }finally {
            FileHelper.deleteNoThrow(script);
        }

    }

    public void testIsCollationCaseInsensitive() throws Exception {
        final String[] COLLATIONS = { "SQL_Latin1_General_Cp437_BIN" , "SQL_Latin1_General_CP1_CI_AS" , "SQL_1xCompat_Cp850_CI_AS_KI_WI" ,
                "SQL_Latin1_General_1254_BIN" };
        // Pairs with COLLATIONS by index. The two names containing _CI_ are expected to be
        // case-insensitive, and the two _BIN names are not.
        final boolean[] CASE_INSENSITIVE = { false , true , true , false };
        for (int index = 0; index < COLLATIONS.length; index++) {
            assertEquals(COLLATIONS[index] + " case-insensitivity", CASE_INSENSITIVE[index], DbBase
                    .isCollationCaseInsensitive(COLLATIONS[index]));
        }
    }

    /**
     * JUnit standard method that provides for easy invocation of the suite of
     * test cases.
     */
    public static void main(String[] args) {
        String[] testCaseName = { DbBaseTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * JUnit standard method that declares all of the methods in this class
     * which are "test cases" (ie. the test_ methods) to be executed.
     *
     * @return the junit suite for the DbBaseTest.
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

         // Only this test is added by name. The other tests join the suite only when test_type is
         // set and getSpecificTestMethods chooses them.
         newSuite.addTest(new DbBaseTest(
        "testProcessScriptUsesDestinationFolder"));

        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) newSuite = getSpecificTestMethods(DbBaseTest.class);

        DbBaseTest.setup = new UtilTestSetup(newSuite);

        return DbBaseTest.setup;
    }

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    /**
     * Set in suite() and read by each database test for its connection.
     */
    private static UtilTestSetup setup;
    
    /**
     * The same resource path that testReplaceCollationAndProcessScript passes inline.
     */
    final String TEST_FILE = "com/lanvalix/fsc/destiny/util/database/data/testFileForInternational.sql";
}
