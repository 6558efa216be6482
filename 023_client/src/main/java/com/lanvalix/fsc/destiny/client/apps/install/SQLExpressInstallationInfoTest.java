/*
 * Checks that SQLExpressInstallationInfo.detect() decides, from version overrides held in
 * InstallSpecs, whether IE, MSI and PowerShell must be installed, and exposes each decision as a
 * boolean field. Each test reuses one instance and calls detect again after changing an override.
 * The flags must therefore be recomputed on every call, not set once.
 */
package com.lanvalix.fsc.destiny.client.apps.install;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public class SQLExpressInstallationInfoTest extends DestinyTestCase {
    /**
     * Handed to each SQLExpressInstallationInfo under test.
     */
    private static final Logger logger = Logger.getLogger(SQLExpressInstallationInfoTest.class);

    public final static String TEST_ALL_TEST_TYPE = "UNIT";

    public SQLExpressInstallationInfoTest(String name) {
        super(name);
    }

    public void setUp() throws Exception {
        super.setUp();
    }

    public void tearDown() throws Exception {
        super.tearDown();
    }

    public void testOverride_Detected_IE_Version() throws Exception {
        SQLExpressInstallationInfo s = new SQLExpressInstallationInfo(logger);

        // IE 6.0 requires an install and 8.0 does not; versions between them are not checked.
        InstallSpecs.setOverrideDetectedIEVersion("6.0");
        s.detect();
        assertEquals(true, s.installIE);

        InstallSpecs.setOverrideDetectedIEVersion("8.0");
        s.detect();
        assertEquals(false, s.installIE);
    }

    public void testOverride_Detected_MSI_Version() throws Exception {
        SQLExpressInstallationInfo s = new SQLExpressInstallationInfo(logger);

        // MSI 3.0 requires an install, while 4.5 and 4.6 do not, so 4.5 already counts as recent
        // enough for detect.
        InstallSpecs.setOverrideDetectedMSIVersion("3.0");
        s.detect();
        assertEquals(true, s.installMSI);

        InstallSpecs.setOverrideDetectedMSIVersion("4.5");
        s.detect();
        assertEquals(false, s.installMSI);

        InstallSpecs.setOverrideDetectedMSIVersion("4.6");
        s.detect();
        assertEquals(false, s.installMSI);
    }

    public void testOverride_Detected_PowerShell_Version() throws Exception {
        SQLExpressInstallationInfo s = new SQLExpressInstallationInfo(logger);

        // A PowerShell version of 0.0 requires an install, while 1.0 and 1.1 do not.
        InstallSpecs.setOverrideDetectedPowerShellVersion("0.0");
        s.detect();
        assertEquals(true, s.installPowerShell);

        InstallSpecs.setOverrideDetectedPowerShellVersion("1.0");
        s.detect();
        assertEquals(false, s.installPowerShell);

        InstallSpecs.setOverrideDetectedPowerShellVersion("1.1");
        s.detect();
        assertEquals(false, s.installPowerShell);
    }

    public static void main(String[] args) throws Exception {

        DestinyConfigurator.configure();

        String[] testCaseName = { SQLExpressInstallationInfoTest.class.getName()};

        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {

        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = (TestSuite) getSpecificTestMethods(SQLExpressInstallationInfoTest.class);
        }
        // The suite is wrapped in a TestSetup that overrides neither setUp nor tearDown, so it
        // runs the same tests as the plain suite.
        return new TestSetup(newSuite);
    }
}
