/*
 * JUnit tests that drive the SQL Server step of the installer through SQLExpress.validate. Each
 * test builds an InstallDialog, puts SQLExpressVO and SystemConfigurationVO values on it, wraps it
 * in an SQLExpress component, and checks two outcomes. Either validate throws
 * InstallValidationException pointing at the SQL Server tab, or it copies the install flag, sa
 * password and admin user into the component. Tests change one VO, set it back on the dialog and
 * validate again, so the same component is checked against a series of inputs.
 * testValidationSQLConnectionAndFiles needs a reachable database and the DB_IP, DB_PORT and
 * DB_INSTANCE system properties. It also relies on static InstallSpecs overrides for the detected
 * version, edition and service pack.
 */
package com.lanvalix.fsc.destiny.client.apps.install;

import com.lanvalix.fsc.destiny.client.apps.install.data.SQLExpressVO;
import com.lanvalix.fsc.destiny.client.apps.install.data.SystemConfigurationVO;
import com.lanvalix.fsc.destiny.client.apps.install.swing.InstallDialog;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public class SQLExpressTest extends DestinyTestCase {

    private static final Logger logger = Logger.getLogger(SQLExpressTest.class);

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Fed to InstallSpecs as the detected version in testValidationSQLConnectionAndFiles, where
     * validate must reject it with the SQL Server tab index.
     */
    public  static final String PREVIOUSLY_LOWEST_ACCEPTED_SQL2000_VERSION ="8.00.2039";

    public SQLExpressTest(String theName) {
        super(theName);
    }

    public void setUp() throws Exception {
        super.setUp();
    }

    public void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Checks that a mismatched sa password confirmation fails in install mode. Once the
     * confirmation matches, validate passes even though the Destiny admin passwords are empty, and
     * it copies the install flag, sa password and admin user into the component.
     */
    public void testValidationPassword() throws Exception {
        InstallDialog dlg = new InstallDialog("xxx", null);

        SystemConfigurationVO sysVO = dlg.getSystemConfigurationVO();
        // Empty Destiny admin passwords are left in place for all three validations, so the later
        // passing calls show they are not checked in install mode.
        sysVO.setDestinyAdminPassword("");
        sysVO.setDestinyAdminPasswordConfirm("");
        dlg.setSystemConfigurationVO(sysVO);

        SQLExpressVO vo = new SQLExpressVO();
        vo.setInstallSQLExpress(true);
        vo.setSaPassword("stuffy");
        // "stuffy" against "stuffy2" is the only mismatch in this setup, and the first validate
        // must reject it.
        vo.setSaPasswordConfirm("stuffy2");
        vo.setCirccatAdminPassword("makeitso");
        vo.setCirccatAdminPasswordConfirm("makeitso");
        dlg.setSQLExpressVO(vo);
        SQLExpress component = new SQLExpress(dlg);
        try {
            component.validate();
            fail("should have failed with validation exception");
        } catch (InstallValidationException ex) {
            assertEquals(InstallDialog.TAB_INDEX_SQL_SERVER, ex.getTabIndex());
        }

        vo.setSaPasswordConfirm("stuffy");
        // A domain-qualified user; the Java literal holds a single backslash, giving xxx\admin.
        vo.setAdminUser("xxx\\admin");
        dlg.setSQLExpressVO(vo);
        try {
            component.validate();
        } catch (InstallValidationException ex) {
            fail("should not have failed with validation exception");
        }
        assertEquals("Step should be set to install SQL at this point", true, component.isInstallSQL());
        assertEquals("Step should have password set at this point", vo.getSaPassword(), component.getSaPassword());
        assertEquals("Step should have SQL Admin User set at this point", vo.getAdminUser(), component.getSqlAdminUser());

        vo.setSaPassword("something");
        vo.setSaPasswordConfirm("something");
        // An empty admin user still validates, and the component must then report the empty string
        // rather than keep the earlier xxx\admin.
        vo.setAdminUser("");
        dlg.setSQLExpressVO(vo);
        try {
            component.validate();
        } catch (InstallValidationException ex) {
            fail("should not have failed with validation exception");
        }
        assertEquals("Step should be set to install SQL at this point", true, component.isInstallSQL());
        assertEquals("Step should have password set at this point", vo.getSaPassword(), component.getSaPassword());
        assertEquals("Step should have SQL Admin User set at this point", vo.getAdminUser(), component.getSqlAdminUser());

    }

    /**
     * this test shows that if a user is installing SQL Express, a mismatched Destiny admin
     * password does not fail the validation of this step, while it does once SQL is not installed.
     * 
     * @throws Exception
     */
    public void testDestinyAdminPasswordUsedForInstallSQLMode() throws Exception {
        InstallDialog dlg = new InstallDialog("xxx", null);
        SQLExpressVO vo = new SQLExpressVO();
        // Port 0 is set so the VO has a non-null port for the later non-install validation.
        vo.setServerPort(Long.valueOf(0));
        vo.setInstallSQLExpress(true);
        vo.setSaPassword("something");
        vo.setSaPasswordConfirm("something");
        vo.setCirccatAdminPassword("makeitso");
        vo.setCirccatAdminPasswordConfirm("makeitso");
        dlg.setSQLExpressVO(vo);

        SystemConfigurationVO sysVO = new SystemConfigurationVO();
        sysVO.setDestinyAdminPassword("stuffy");
        // Mismatched Destiny confirmation ("stuffy" against "stuffy2"), which the first validate
        // must tolerate while SQL install is on.
        sysVO.setDestinyAdminPasswordConfirm("stuffy2");
        dlg.setSystemConfigurationVO(sysVO);

        SQLExpress component = new SQLExpress(dlg);

        // same password, so it should not throw exception
        try {
            component.validate();
        } catch (InstallValidationException ex) {
            fail("should not have failed with validation exception");
        }

        // now, when install SQL is not chosen, values are server ip, port and instance
        vo.setInstallSQLExpress(false);
        dlg.setSQLExpressVO(vo);
        // The Destiny passwords now match, and the VO has no server IP set, so the non-install
        // validation must still reject it on the SQL Server tab.
        sysVO.setDestinyAdminPasswordConfirm("stuffy");
        dlg.setSystemConfigurationVO(sysVO);

        try {
            component.validate();
            fail("should have failed with validation exception");
        } catch (InstallValidationException ex) {
            assertEquals(InstallDialog.TAB_INDEX_SQL_SERVER, ex.getTabIndex());
        }

    }

    /**
     * this test shows that the validate method of the step sets the following properties correctly when SQL installation is not required: installSQL, saPassword
     * and sqlAdminUser
     * 
     * @throws Exception
     */
    public void testValidationSQLConnectionAndFiles() throws Exception {
        InstallDialog dlg = new InstallDialog("xxx", null);

        // pretend a supported SQL Server version is detected
        InstallSpecs.setOverrideDetectedSQLVersion("10.50.2500.0");
        InstallSpecs.setOverrideDetectedSQLEdition("Enterprise Edition");
        InstallSpecs.setOverrideDetectedSQLServicePack("SP1");

        // Candidate sa passwords tried in order until one lets validate succeed against the test
        // server; DbUtil.SQL_SA_PASSWORD is tried first.
        String[] passwords = { DbUtil.SQL_SA_PASSWORD, "password", "stuffy" };
        SQLExpressVO vo = new SQLExpressVO();
        vo.setInstallSQLExpress(false); // !! false
        // A server that the first validate must fail against, since install mode is off and no
        // real connection details are set yet.
        vo.setServerIP("bugger");
        vo.setServerPort(Long.valueOf(1000));
        vo.setSaPassword("stuffy");
        vo.setSaPasswordConfirm("stuffy");
        vo.setCirccatAdminPassword("makeitso");
        vo.setCirccatAdminPasswordConfirm("makeitso");
        dlg.setSQLExpressVO(vo);
        SQLExpress component = new SQLExpress(dlg);
        try {
            component.validate();
            fail("should have failed with validation exception");
        } catch (InstallValidationException ex) {
            assertEquals(InstallDialog.TAB_INDEX_SQL_SERVER, ex.getTabIndex());
        }

        // find a data file location
        // we have to try this because it is SQL version dependant
        String dataFilePath = null;
        // The master.mdf directory depends on the server version, so the sys.master_files query is
        // tried first and the older sysaltfiles query is the fallback on SQLException. Both cut
        // the physical name just before master.mdf, so C:\Data\master.mdf yields C:\Data\.
        Connection conn = null;
        try {
            conn = DbUtil.getSaConnectionForTesting();
            dataFilePath = DbUtil
                    .getQueryString(conn, "SELECT SUBSTRING(physical_name, 1, CHARINDEX(N'master.mdf', LOWER(physical_name)) - 1) FROM master.sys.master_files WHERE database_id = 1 AND file_id = 1");
        } catch (SQLException ex) {
            dataFilePath = DbUtil
                    .getQueryString(conn, "SELECT SUBSTRING(filename, 1, CHARINDEX(N'master.mdf', LOWER(filename)) - 1) FROM master.dbo.sysaltfiles WHERE dbid = 1 AND fileid = 1");
        } finally {
            // Closes the connection on either path without letting a close failure end the test.
            DbUtil.closeNoThrow(conn);
        }

        // find a password from the given list that works...
        boolean connectionOK = false;
        // The loop stops at the first password that validates, and the forced-failure checks below
        // run only for that password.
        for (int i = 0; i < passwords.length && !connectionOK; i++) {
            // SQLExpress step.validate() uses dlg.vo
            vo.setSaPassword(passwords[i]);
            vo.setSaPasswordConfirm(passwords[i]);
            vo.setServerIP(System.getProperty("DB_IP"));
            // The first character of DB_PORT is dropped before parsing, so the digits must start
            // at the second character.
            vo.setServerPort(Long.valueOf(System.getProperty("DB_PORT").substring(1)));
            vo.setInstanceName(System.getProperty("DB_INSTANCE"));
            vo.setMdfPath(new File(dataFilePath).getAbsolutePath());
            vo.setLdfPath(new File(dataFilePath).getAbsolutePath());
            String dbName = InstallSpecs.getDEFAULT_SQL_DB_NAME();
            // MdfPathWithFile appends a backslash, the default database name and _Data.mdf; with
            // path C:\Data and name X it gives C:\Data\X_Data.mdf. LdfPathWithFile does the same
            // with _Log.ldf.
            assertEquals(vo.getMdfPath() + "\\" + dbName + "_Data.mdf", vo.getMdfPathWithFile());
            assertEquals(vo.getLdfPath() + "\\" + dbName + "_Log.ldf", vo.getLdfPathWithFile());
            dlg.setSQLExpressVO(vo);
            try {
                component.validate();
                connectionOK = true;
            } catch (InstallValidationException ex) {
                connectionOK = false;
            }

            // force upgrade errors
            if (connectionOK) {
                // With the connection known to work, the detected version alone is changed so that
                // validate has to reject it.
                InstallSpecs.setOverrideDetectedSQLVersion(PREVIOUSLY_LOWEST_ACCEPTED_SQL2000_VERSION);
                try {
                    component.validate();
                    fail("should have failed with validation exception");
                } catch (InstallValidationException ex) {
                    assertEquals(InstallDialog.TAB_INDEX_SQL_SERVER, ex.getTabIndex());
                }

                // use same values, but force the wrong edition and version
                InstallSpecs.setOverrideDetectedSQLVersion("9.00.5000.00");
                InstallSpecs.setOverrideDetectedSQLEdition("Desktop Engine");
                try {
                    component.validate();
                    fail("should have failed with validation exception");
                } catch (InstallValidationException ex) {
                    assertEquals(InstallDialog.TAB_INDEX_SQL_SERVER, ex.getTabIndex());
                }

                // force file not found error
                InstallSpecs.setOverrideDetectedSQLEdition("Enterprise Edition"); // fix edition!
                // Mixed separators and a trailing backslash: the expected values below show
                // forward slashes turned into backslashes and no doubled separator before the file
                // name.
                vo.setMdfPath("X:\\some\\path\\that\\doesnt/exist\\");
                vo.setLdfPath("X:\\some\\path\\that\\doesnt/exist\\");
                assertEquals("X:\\some\\path\\that\\doesnt\\exist\\" + dbName + "_Data.mdf", vo.getMdfPathWithFile());
                assertEquals("X:\\some\\path\\that\\doesnt\\exist\\" + dbName + "_Log.ldf", vo.getLdfPathWithFile());
                dlg.setSQLExpressVO(vo);
                try {
                    component.validate();
                    fail("should have failed with validation exception");
                } catch (InstallValidationException ex) {
                    assertEquals(InstallDialog.TAB_INDEX_SQL_SERVER, ex.getTabIndex());
                }

                // clear MDF path, make sure it errors
                vo.setMdfPath("");
                vo.setLdfPath("");
                // An empty directory gives an empty full path, not a bare file name, and validate
                // must reject it.
                assertEquals("", vo.getMdfPathWithFile());
                assertEquals("", vo.getLdfPathWithFile());
                dlg.setSQLExpressVO(vo);
                try {
                    component.validate();
                    fail("should have failed with validation exception");
                } catch (InstallValidationException ex) {
                    assertEquals(InstallDialog.TAB_INDEX_SQL_SERVER, ex.getTabIndex());
                }

            }
        }
        // connectionOK is true only if some password validated. The component's state reflects the
        // last validate call, and the VO still holds the last password tried, so the two are
        // compared directly.
        assertEquals("should not have failed with validation exception", true, connectionOK);
        assertEquals("Step should be set to not install SQL at this point", false, component.isInstallSQL());
        assertEquals("Step should have password set at this point", vo.getSaPassword(), component.getSaPassword());
        assertEquals("Step should have SQL Admin User set at this point", vo.getAdminUser(), component.getSqlAdminUser());
    }

    /**
     * this test shows that exactly one of SQL port and instance name must be specified, and that an IP address is
     * required when SQL Server is not installed
     */
    public void testValidatePortAndInstance() {
        InstallDialog dlg = new InstallDialog("xxx", null);
        SQLExpress component = new SQLExpress(dlg);

        // when install SQL is not chosen, values are server ip, port and instance
        SQLExpressVO vo = new SQLExpressVO();
        vo.setServerIP("127.0.0.1");
        vo.setInstallSQLExpress(false);
        vo.setServerPort(null);
        vo.setInstanceName(null);
        vo.setSaPassword("stuffy");
        vo.setSaPasswordConfirm("stuffy");
        vo.setCirccatAdminPassword("makeitso");
        vo.setCirccatAdminPasswordConfirm("makeitso");
        vo.setMdfPath("C:\\eatme");
        vo.setLdfPath("C:\\eatme");
        dlg.setSQLExpressVO(vo);

        // they must specify a port or an instance (both empty)
        try {
            component.validate();
            fail("should have failed with validation error");
        } catch (InstallValidationException ex) {
            assertEquals("wrong validation message", "You must specify either a SQL Port or SQL Instance Name.", ex.getMessage());
        }

        // they may not specify both a port and an instance
        vo.setServerPort(Long.valueOf(555));
        vo.setInstanceName("555");
        dlg.setSQLExpressVO(vo);
        try {
            component.validate();
            fail("should have failed with validation error");
        } catch (InstallValidationException ex) {
            assertEquals("wrong validation message", "You may not specify both SQL Port and SQL Instance Name.", ex.getMessage());
        }

        // they may not leave out IP and not install SQL
        vo.setServerIP(null);
        vo.setServerPort(null);
        vo.setInstanceName("555");
        dlg.setSQLExpressVO(vo);
        try {
            component.validate();
            fail("should have failed with validation error");
        } catch (InstallValidationException ex) {
            assertEquals("wrong validation message", "You must specify a SQL IP Address when skipping SQL Server Install.", ex.getMessage());
        }
    }

    //
    // Exercise code below
    //

    public static void main(java.lang.String[] args) throws Exception {
        // Sets up logging before the runner executes this class by name.
        DestinyConfigurator.configure();
        String testCaseName[] = { SQLExpressTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();


        // newSuite is created empty just above, so countTestCases is 0 and the condition always
        // holds; which test methods run is always decided by getSpecificTestMethods.
        if ((null != testType) || (null == newSuite) || (newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(SQLExpressTest.class);
        }

        // A plain TestSetup adds no suite-level setup or teardown; it only wraps the chosen tests.
        return new TestSetup(newSuite);
    }
}
