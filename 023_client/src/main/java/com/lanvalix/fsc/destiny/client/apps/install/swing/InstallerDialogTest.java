/*
 * Checks the installer dialog's port fields, its port verifier, the port overrides loaded from a
 * barcode file through InstallSpecs, and how the dialog builds a SQLExpressVO from its SQL fields.
 * Each test builds a new InstallDialog, writes its public text fields and check box directly, and
 * asserts on what the dialog returns. InstallSpecs is reached only through static calls, so any
 * property a test loads or sets stays visible to every dialog built later. tearDown clears those
 * properties after each test so that tests can run in any order.
 */
package com.lanvalix.fsc.destiny.client.apps.install.swing;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.client.apps.install.InstallSpecs;
import com.lanvalix.fsc.destiny.client.apps.install.data.SQLExpressVO;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Class to test the Destiny Installer Dialog Box class
 */
public final class InstallerDialogTest extends DestinyTestCase {

    /**
     * Unit test indicator
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Simple constructor, calls DestinyTestCase Constructor
     *
     * @param testName test name
     */
    public InstallerDialogTest(final String testName) {
        super(testName);
    }


    /**
     * @see junit.framework.TestCase#setUp()
     */
    public void setUp() throws Exception {
        super.setUp();
    }

    /**
     * reset all of the installer parameters to their original values
     *
     * @see junit.framework.TestCase#tearDown()
     */
    public void tearDown() throws Exception {
        // Clears properties set by testGetSQLExpressVO and loaded by
        // testPortOverrideFlagsAreHonored. Without this, a dialog built in a later test would
        // start from those values instead of the defaults.
        InstallSpecs.TEST_ONLY_ResetProperties();
        super.tearDown();
    }


    /*
    *
    * Test Cases start here
    */

    /**
     * Test method
     * {@link InstallDialog#getPortMap()}.
     *
     * @throws Exception
     */
    public void testGetPortMap() throws Exception {

        InstallDialog d = new InstallDialog("hi", null);

        d.txtWebServer.setText("1001");
        d.txtSSL.setText("8088");
        d.txtJNDI.setText("1100");
        d.txtRMI.setText("1111");
        d.txtTomcatAJP.setText("1160");
        d.txtEJB3Connector.setText("3877");

        // Expects exactly six entries, one per port field, each holding the field's text parsed to
        // an Integer under a fixed key. For example, "1001" in txtWebServer comes back as
        // TOMCAT_PORT 1001.
        final Map<String, Integer> portMap = d.getPortMap();

        assertEquals("Map size", 6, portMap.size());

        assertEquals("Web server port", 1001, portMap.get("TOMCAT_PORT").intValue());
        assertEquals("SSL port", 8088, portMap.get("SECURE_TOMCAT_PORT").intValue());
        assertEquals("JNDI port", 1100, portMap.get("JNDI_PORT").intValue());
        assertEquals("RMI port", 1111, portMap.get("RMI_OBJECT_PORT").intValue());
        assertEquals("JNDI RMI port", 1160, portMap.get("TOMCAT_AJP_PORT").intValue());
        assertEquals("EJB3 Connector Port", 3877, portMap.get("EJB3_CONNECTOR_PORT").intValue());

    }

    /**
     * Test method {@link InstallDialog} InputVerifer
     * {@link InstallDialog#serverPortVerifier}
     *
     * @throws Exception
     */
    public void testInputVerifier() throws Exception {

        InstallDialog d = new InstallDialog("hello", null);

        // Both verifier tests set this flag on the instance before any call to verify.
        d.SHOW_NO_DIALOG_TEST_ONLY = true;

        d.txtWebServer.setText("100000");
        d.txtSSL.setText("444");

        // The test only shows that 100000 is rejected and 444 is accepted. The verifier's exact
        // upper bound is not pinned down here.
        assertFalse("Number too large, should not verify", d.serverPortVerifier.verify(d.txtWebServer));
        assertTrue("Should verify just fine", d.serverPortVerifier.verify(d.txtSSL));
    }

    /**
     * Make sure it is not possible to duplicate port numbers, for instance by using the
     * same port number for two different items on the dialog.
     *
     * @throws Exception
     */
    public void testInputVerifier_DetectsDuplicates() throws Exception {

        InstallDialog d = new InstallDialog("hello", null);

        d.SHOW_NO_DIALOG_TEST_ONLY = true;

        d.txtWebServer.setText("1");
        d.txtSSL.setText("2");
        d.txtJNDI.setText("3");
        d.txtRMI.setText("4");

        // Four distinct values pass, whichever of the four fields is handed to verify.
        assertTrue("Should verify just fine", d.serverPortVerifier.verify(d.txtWebServer));
        assertTrue("Should verify just fine", d.serverPortVerifier.verify(d.txtSSL));
        assertTrue("Should verify just fine", d.serverPortVerifier.verify(d.txtJNDI));
        assertTrue("Should verify just fine", d.serverPortVerifier.verify(d.txtRMI));

        d.txtWebServer.setText("1");
        d.txtSSL.setText("2");
        d.txtJNDI.setText("3");
        d.txtRMI.setText("3");

        // Only JNDI and RMI share "3", yet verify fails for all four fields, including web server
        // and SSL, whose own values are unique. The duplicate check therefore looks across the
        // whole set of port fields, not just the one being verified.
        assertFalse("Should not verify - duplicate number", d.serverPortVerifier.verify(d.txtWebServer));
        assertFalse("Should not verify - duplicate number", d.serverPortVerifier.verify(d.txtSSL));
        assertFalse("Should not verify - duplicate number", d.serverPortVerifier.verify(d.txtJNDI));
        assertFalse("Should not verify - duplicate number", d.serverPortVerifier.verify(d.txtRMI));

    }

    /**
     * Test that when the {@link InstallDialog} class is instantiated, the port numbers
     * can be overridden by the content of the barcode file once it has been loaded.
     *
     * @throws Exception
     */
    public void testPortOverrideFlagsAreHonored() throws Exception {

        final String OVERRIDE_TAG = "override.port.";
        // Writes CRLF-separated lines of the form override.port.<name>=<value> for five ports.
        // There is no EJB3 connector entry, so that field is not checked after the load.
        final File temp = FileHelper.createTempBarcodeFile(OVERRIDE_TAG + "webserver" + "=" + "2" + "\r\n"
                + OVERRIDE_TAG + "ssl" + "=" + "3" + "\r\n"
                + OVERRIDE_TAG + "jndi" + "=" + "9999" + "\r\n"
                + OVERRIDE_TAG + "rmi" + "=" + "56" + "\r\n"
                + OVERRIDE_TAG + "tomcat.ajp" + "=" + "1150" + "\r\n");

        final FileInputStream fis = new FileInputStream(temp);

        // Before the file is loaded, the fields hold their defaults: 80, 443, 1099, 4444 and 8009.
        InstallDialog d = new InstallDialog("hi", null);
        assertEquals("Webserver port overridden", "80", d.txtWebServer.getText());
        assertEquals("ssl port overridden", "443", d.txtSSL.getText());
        assertEquals("jndi port overridden", "1099", d.txtJNDI.getText());
        assertEquals("rmi port overridden", "4444", d.txtRMI.getText());
        assertEquals("jndi tomcat ajp overridden", "8009", d.txtTomcatAJP.getText());

        // Reads the stream opened above into InstallSpecs. Only dialogs constructed after this
        // call show the overrides, which is why a second dialog is built instead of rechecking d.
        InstallSpecs.load(fis);

        d = new InstallDialog("hi again", null);
        assertEquals("Webserver port not overridden", "2", d.txtWebServer.getText());
        assertEquals("ssl port not overridden", "3", d.txtSSL.getText());
        assertEquals("jndi port not overridden", "9999", d.txtJNDI.getText());
        assertEquals("rmi port not overridden", "56", d.txtRMI.getText());
        assertEquals("jndi rmi port not overridden", "1150", d.txtTomcatAJP.getText());

    }

    public void testGetSQLExpressVO() throws Exception {

        // Set before the dialog is constructed, since only the VO fields that come from these
        // properties are checked later.
        InstallSpecs.setProperty("sql.ip.address","192.168.1.5");
        InstallSpecs.setProperty("sql.mdf.path","D:\\logs");
        InstallDialog d = new InstallDialog("hi", null);
        d.cbSQLSkipInstall.setSelected(true);
        d.txtSQLAdminUserName.setText("sa");
        d.txtSQLInstanceName.setText("Destiny");
        d.txtSQLLDFPath.setText("E:\\data");
        d.txtSQLPort.setText("1234");
        d.txtSQLSAPassword.setText("stuffy");
        d.txtSQLSAPasswordConfirm.setText("stuffy2");
        d.txtSQLCircCatAdminPassword.setText("chuck");
        d.txtSQLCircCatAdminPasswordConfirm.setText("chuck2");
        // With skip-install selected, the VO describes an existing server. The install flag is
        // false, and the IP and MDF path come from the InstallSpecs properties. The admin user is
        // null even though the field holds "sa". The instance name, LDF path and port come from
        // the fields, with "1234" parsed to Integer 1234.
        SQLExpressVO vo = d.getSQLExpressVO();
        assertEquals(false, vo.isInstallSQLExpress());
        assertEquals("192.168.1.5", vo.getServerIP());
        assertEquals("D:\\logs",vo.getMdfPath());
        assertEquals(null, vo.getAdminUser());
        assertEquals("Destiny", vo.getInstanceName());
        assertEquals("E:\\data", vo.getLdfPath());
        assertEquals(1234, vo.getServerPort().intValue());
        assertEquals("stuffy", vo.getSaPassword());
        assertEquals("stuffy2",vo.getSaPasswordConfirm());
        assertEquals("chuck", vo.getCirccatAdminPassword());
        assertEquals("chuck2",vo.getCirccatAdminPasswordConfirm());
        // The same dialog is reused with only the check box changed, so every difference in the
        // second VO comes from that flag alone.
        d.cbSQLSkipInstall.setSelected(false);
        // With install selected, the server IP, MDF path, instance name, LDF path and port are all
        // null, and the admin user is taken from the field. In both modes, the passwords and their
        // confirmations are copied as typed, even though they do not match.
        vo = d.getSQLExpressVO();
        assertEquals(true,vo.isInstallSQLExpress());
        assertEquals(null, vo.getServerIP());
        assertEquals(null, vo.getMdfPath());
        assertEquals("sa",vo.getAdminUser());
        assertEquals(null,vo.getInstanceName());
        assertEquals(null,vo.getLdfPath());
        assertEquals(null, vo.getServerPort());
        assertEquals("stuffy", vo.getSaPassword());
        assertEquals("stuffy2",vo.getSaPasswordConfirm());
        assertEquals("chuck", vo.getCirccatAdminPassword());
        assertEquals("chuck2",vo.getCirccatAdminPasswordConfirm());
    }

    /**
     * main method, allows test class to be invoked from the command line
     *
     * @param args command line arguments
     */
    public static void main(final String[] args) {

        // Sets up logging before the runner starts the tests.
        DestinyConfigurator.configure();
        final String[] testCaseName = {InstallerDialogTest.class.getName()};

        DestinyTestRunner.main(testCaseName);
    } // main

    /**
     * Need to add the List to an empty test suite
     *
     * @return Test to be executed
     */
    public static Test suite() {
        final String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();

        // newSuite was just created empty, so countTestCases() is 0 and this condition is always
        // true. The returned suite is therefore always the one from getSpecificTestMethods,
        // whatever test_type holds.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = (TestSuite) getSpecificTestMethods(InstallerDialogTest.class);
        }

        return newSuite;
    } // suite
}
