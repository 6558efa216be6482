/*
 * Tests ServerCollector by building the static AppInfo, UpgradeInfo and PostAppInfo state by hand
 * and running the collector. The test then checks that the XML contains the expected fragments for
 * district names, member count, server, SQL Server, memory and free drive space. setUp registers
 * databases for either consortium or single-district mode. In consortium mode the test adds one
 * more consortium member and tracks it so its finally block can remove it. The four static holders
 * AppInfo, UpgradeInfo, UpgradeHelper and PostAppInfo are reset before and after each test, so no
 * database list or property set carries over. The static setup built in suite() supplies
 * connections, district and consortium names, and add tracking.
 */
package com.lanvalix.fsc.destiny.client.apps.postinfo.collectors.test;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.apps.common.AppInfo;
import com.lanvalix.fsc.destiny.client.apps.postinfo.OverrideProperties;
import com.lanvalix.fsc.destiny.client.apps.postinfo.PostAppInfo;
import com.lanvalix.fsc.destiny.client.apps.postinfo.collectors.ServerCollector;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.UpgradeHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestSuite;

public final class ServerCollectorTest
    extends DestinyTestCase
{
    /**
     * unused, use annotations here
     */
    public static final String  TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * unused, use annotations here
     */
    public static final boolean RUNS_STANDALONE    = true;

    /**
     * Assigned only in suite(). setUp and the test call it for connections and names, so the test
     * must run through that suite.
     */
    private static BaseTestSetup setup = null;

    /**
     * Creates a new instance of ServerCollectorTest
     * 
     * @param s
     *            name of one of the unit test methods.
     */
    public ServerCollectorTest(final String s)
    {
        super(s);
    }

    private Database db = null;

    /**
     * The resets come first so the databases below are added to an empty AppInfo; super.setUp()
     * runs last, after the static state is in place.
     */
    public void setUp() throws Exception
    {
        AppInfo.reset();
        UpgradeInfo.reset();
        UpgradeHelper.reset();
        PostAppInfo.reset();

        String url = DbUtil.getJDBCUrl();
        PostAppInfo.setFscDestinyPath("d:\\deploy\\fsc-destiny");

        // In consortium mode the default district gets its own CIRCCATADMIN connection and
        // distributed mode on. Otherwise the suite's shared connection and the user's own database
        // are used, with distributed mode off.
        if(ContextManager.getContextManager().isInConsortiumMode())
        {
            // Add a database
            db = new Database();
            db.getConnectionInfo().setConnection_TestingOnly(DbUtilCommon.getConnectionNoWrapper(null,
                url,
                DbUtil.CIRCCATADMIN_LOGIN,
                DbUtil.CIRCCATADMIN_PASSWORD));
            db.setDbName(ContextManager.getContextManager().getDefaultDistrictContext().getDbName());
            // A USE statement switches the new connection to the default district's database, and
            // that same connection is then passed to getConsortiumName.
            DbUtil.executeUpdate(db.getConnection(), "use " + db.getDbName());
            AppInfo.addDatabase(db);
            AppInfo.setDistributedMode(true);
            UpgradeInfo.setSaConn(DbUtil.getSaConnectionForTesting());

            db.setDisplayName(setup.getConsortiumName(db.getConnection()));

            // Add additional databases for consortium
            DistrictContext[] dc = ContextManager.getContextManager().getDistrictContextArray();
            // Entries from index 1 onward each get a fresh connection and their own Database, so
            // AppInfo ends with one database per district context. With one context, or none, only
            // the first database is registered.
            if(dc != null && dc.length > 1)
            {
                for(int i = 1; i < dc.length; i++)
                {
                    Connection conn = DbUtilCommon.getConnectionNoWrapper(null, url,
                        DbUtil.CIRCCATADMIN_LOGIN, DbUtil.CIRCCATADMIN_PASSWORD);
                    Database db1 = new Database();
                    db1.setConnection_TestingOnly(conn);
                    db1.setDbName(dc[i].getDbName());
                    db1.setDisplayName(dc[i].getDistrictName());
                    AppInfo.addDatabase(db1);
                }
            } // End - additional consortium members

        } // end of consortium
        else
        {
            db = new Database();
            db.getConnectionInfo().setConnection_TestingOnly(setup.getConnection());
            db.setDbName(UserContext.getMyDbName());
            db.setDisplayName(setup.getDistrictName());
            AppInfo.addDatabase(db);
            AppInfo.setDistributedMode(false);
            UpgradeInfo.setSaConn(DbUtil.getSaConnectionForTesting());

        } // end of non distributed mode

        super.setUp();
    }

    public void tearDown() throws Exception
    {
        AppInfo.reset();
        UpgradeInfo.reset();
        UpgradeHelper.reset();
        PostAppInfo.reset();
        super.tearDown();
    }

    /**
     * Tests that the server collector collects every district and reports the server details.
     * 
     * @throws Exception
     */
    public void testServerCollectionGetsMultipleDistricts()
        throws Exception
    {
        try
        {
            // trackAdds starts recording what setup.add registers. The finally block's removeAdds
            // undoes those adds even when an assertion fails, so the test consortium member is not
            // left behind.
            setup.trackAdds();

            AppInfo.setLocalDBServer(true);

            // These defaults describe single-district mode: one district, distributed='false', and
            // a customer name taken from the default district.
            int expectedMemberCount = 1;
            boolean distributed = false;
            Connection conn = null;

            String customerName = 
                ContextManager.getContextManager().getDefaultDistrictContext().getDistrictName();

            String defaultDistrictName = setup.getDistrictName();
            String mem1DistrictName = null;
            if(ContextManager.getContextManager().isInConsortiumMode())
            {
                // The thread's context is switched to the default district only while the
                // consortium name is read, then put back, so later calls see the original context.
                String curContext = UserContext.getMyThreadUserContext().getContextName();
                UserContext.getMyThreadUserContext().setContextName(
                    ContextManager.getContextManager().getDefaultDistrictContext().getContextName());

                customerName = setup.getConsortiumName(setup.getConnection());
                UserContext.getMyThreadUserContext().setContextName(curContext);

                distributed = true;

                // Counted before the member is added, so the expected count is this number plus
                // one; for example, two existing contexts give an expected memberCount of 3.
                int startingMemberCount = ContextManager.getContextManager().getDistrictContextArray().length;

                // Add an additional member so there is more than one
                String url = DbUtil.getJDBCUrl();
                conn = DbUtilCommon.getConnectionNoWrapper(null, url, DbUtil.CIRCCATADMIN_LOGIN,
                    DbUtil.CIRCCATADMIN_PASSWORD);

                // Both the current user's database and the new member's database are registered,
                // each with its own connection.
                Database db = new Database();
                db.setConnection_TestingOnly(conn);
                db.setDbName(UserContext.getMyDbName());
                db.setDisplayName(setup.getDistrictName());
                AppInfo.addDatabase(db);

                TestConsortiumMember mem1 = TestConsortiumMember.getInstance();
                setup.add(mem1);

                mem1DistrictName = mem1.getDistrictName();

                Connection conn1 = DbUtilCommon.getConnectionNoWrapper(null, url, DbUtil.CIRCCATADMIN_LOGIN,
                    DbUtil.CIRCCATADMIN_PASSWORD);
                db = new Database();
                db.setConnection_TestingOnly(conn1);
                db.setDbName(mem1.getDatabaseName());
                db.setDisplayName(mem1.getDistrictName());
                AppInfo.addDatabase(db);
                expectedMemberCount = 1 + startingMemberCount;
            }

            // SQL Server
            UpgradeInfo.getUpgradeProperties().setProperty("sql.found.version", "9.01");
            UpgradeInfo.getUpgradeProperties().setProperty("sql.std.edition", "Express");
            UpgradeInfo.getUpgradeProperties().setProperty("service.pack.sql", "3");

            // RAM for App, OS
            UpgradeInfo.getUpgradeProperties().setProperty("app.precheck.memory", "5000000");
            UpgradeInfo.getUpgradeProperties().setProperty("pre.detected.os", "16777728");
            UpgradeInfo.getUpgradeProperties().setProperty("service.pack.windows", "2");

            UpgradeInfo.getUpgradeProperties().setProperty("server.name", "Chicken");
            UpgradeInfo.getUpgradeProperties().setProperty("server.ip", "203.0.113.25");

            // RAM for App and DB
            UpgradeInfo.getUpgradeProperties().setProperty("app.precheck.memory", "104857600");
            // app.precheck.memory was already set above, and this later value replaces it. The
            // expected XML reports bytes as MB: 104857600 / 1048576 = 100 gives 100MB, and
            // 209715200 / 1048576 = 200 gives 200MB.
            UpgradeInfo.getUpgradeProperties().setProperty("db.precheck.memory", "209715200");

            // Set up overrides
            OverrideProperties props = new OverrideProperties();

            // c = windows, sql temp db; d = fsc-destiny; e = temp directory
            props.setProperty("windows.DriveLetter", "c");
            props.setProperty("fscDestiny.DriveLetter", "d");
            props.setProperty("tempDirectory.DriveLetter", "e");
            // Windows and the SQL temp database share drive c, so they are expected in one entry
            // described 'windows, sqltempdb'; drives d and e each hold one location.
            props.setProperty("tempDB.DriveLetter", "c");
            // Sizes are stored in MB and expected in KB: 100 × 1024 = 102400, 2000 × 1024 =
            // 2048000 and 3000 × 1024 = 3072000.
            props.put("sizeDriveC", "100");
            props.put("sizeDriveD", "2000");
            props.put("sizeDriveE", "3000");

            // A new OverrideProperties object is handed to PostAppInfo here, rather than keys
            // being added to its existing one as in the drive-space test.
            PostAppInfo.setOverrideProperties(props);
            PostAppInfo.setFscDestinyPath("d:\\destiny");

            ServerCollector collector = new ServerCollector();

            collector.run();

            // getDistricts() reflects what run() collected and is checked against 1, or against
            // the consortium count worked out above.
            assertEquals("Wrong # of districts collected.", expectedMemberCount, collector.getDistricts()
                .size());

            // Only actXML is stripped of whitespace here. Every expected fragment must therefore
            // be stripped too, or written with no whitespace, or the contains check cannot match.
            String actXML = collector.toXML();
            // Compare with white space removed
            actXML = StringHelper.removeWhitespace(actXML);

            // <DestinyServer distributed='false'>
            String expDestDistributed = StringHelper.removeWhitespace("<DestinyServer distributed='"
                + distributed + "'>");
            assertContains("Destiny version wrong. ", expDestDistributed, actXML);

            // Default District name
            String expDistrictName = StringHelper
                .removeWhitespace("<districtName>" + defaultDistrictName + "</districtName>");
            assertContains("Default District wrong. ", expDistrictName, actXML);

            if(!StringHelper.isEmpty(mem1DistrictName))
            {
                String expMem1Name = StringHelper.removeWhitespace("<districtName>" + mem1DistrictName
                    + "</districtName>");
                assertContains("Default District wrong. ", expMem1Name, actXML);
            }

            // Only the leading part of the version string is matched
            String expDestVersion = "<destiny>" + StringHelper.leftMost(UpgradeHelper
                .getDestinyLongVersionString(), 75);
            assertContains("Destiny version wrong. ", expDestVersion, actXML);

            // <OS>WindowsVistaUltimate2</OS>
            String expOS = "<OS>" + "WindowsVistaUltimate2" + "</OS>";
            assertContains(expOS, actXML);

            // <SQLServer separateDbServer='false'><version>9.01</version><edition>Express</edition>
            // <servicePack>3</servicePack></SQLServer>
            String expSql = "<SQLServer separateDbServer='false'><version>9.01</version>"
                + "<edition>Express</edition><servicePack>3</servicePack></SQLServer>";
            // separateDbServer='false' is expected with the local DB server flag set to true at
            // the start of the test.
            assertContains("Sql server tag incorrect", StringHelper.removeWhitespace(expSql), actXML);

            // <memberCount>1</memberCount>
            String expMemCount = "<memberCount>" + expectedMemberCount + "</memberCount>";
            assertContains("member count wrong", expMemCount, actXML);

            // <serverName>Chicken</serverName>
            String expServerName = "<serverName>Chicken</serverName>";
            assertContains("server name wrong", expServerName, actXML);

            // Customer name
            String expCustName = "<customerName>" + StringHelper.removeWhitespace(customerName)
                + "</customerName>";
            // The customer name is stripped because actXML was; a name with spaces would otherwise
            // never match.
            assertContains("customer name wrong", expCustName, actXML);

            // <serverIP>203.0.113.25</serverIP>
            String expServerIP = "<serverIP>203.0.113.25</serverIP>";
            assertContains("server IP wrong", expServerIP, actXML);

            // <appRam>100MB</appRam> and <dbRam>200MB</dbRam>
            String expAppRam = "<appRam>100MB</appRam>";
            assertContains("app ram wrong", expAppRam, actXML);
            String expDbRam = "<dbRam>200MB</dbRam>";
            assertContains("db ram wrong", expDbRam, actXML);

            // 'sqltempdb' is written without a space; once whitespace is removed it equals the
            // 'sql tempdb' form used in the drive-space test.
            String expDriveSpace = "<freeDriveSpace>" + "    <drive letter='C'>" + "\r\n"
                + "        <description>windows, sqltempdb</description>" + "\r\n"
                + "        <sizeInKB>102400</sizeInKB>"
                + "\r\n"
                + "    </drive>"
                + "    <drive letter='D'>"
                + "\r\n"
                + "        <description>fsc-destiny</description>"
                + "\r\n"
                + "        <sizeInKB>2048000</sizeInKB>"
                + "\r\n"
                + "    </drive>"
                + "    <drive letter='E'>"
                + "\r\n"
                + "        <description>temp directory</description>"
                + "\r\n"
                + "        <sizeInKB>3072000</sizeInKB>"
                + "\r\n"
                + "    </drive>"
                + "</freeDriveSpace>";

            // Drive sizes come from the override properties
            assertContains("free drive space wrong", StringHelper.removeWhitespace(expDriveSpace), actXML);
        } finally
        {
            // Undo database adds.
            setup.removeAdds();
        }
    }

    /**
     * Asserts that one string contains another.
     * 
     * @param expFindString
     * @param actTextToSearch
     */
    private void assertContains(final String expFindString, final String actTextToSearch)
    {
        // Delegates with an empty message, so a failure reports only the fragment searched for and
        // the text searched.
        assertContains("", expFindString, actTextToSearch);
    }

    /**
     * Catches the bare assertTrue failure and throws a new one whose message carries both the
     * expected fragment and the whole searched XML, which a plain assertTrue would not show.
     */
    private void assertContains(final String message, final String expFindString, final String actTextToSearch)
    {
        try
        {
            assertTrue(StringHelper.contains(actTextToSearch, expFindString));
        }
        catch(AssertionFailedError e)
        {
            throw new AssertionFailedError(message + expFindString + " was not found within text "
                + actTextToSearch);
        }
    }

    // ----------> RUNNING AND SUITE METHOD <---------

    public static void main(String[] args)
    {
        // Configures logging and runs this class through DestinyTestRunner. Unlike the drive-space
        // test, it does not set the leftover-data property.
        DestinyConfigurator.configure();

        String[] testCaseName = { ServerCollectorTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        final String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        newSuite.addTest(new ServerCollectorTest("testServerCollectionGetsMultipleDistricts"));
              
        // When the test_type system property is set, or the hand-built list is empty, the named
        // test is replaced by the methods getSpecificTestMethods picks for this class.
        if(testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = getSpecificTestMethods(ServerCollectorTest.class);
        }

        // Keeping the BaseTestSetup in the static field is what lets setUp and the test reach its
        // connection, names and add tracking.
        setup = new BaseTestSetup(newSuite);

        return setup;
    }
}
