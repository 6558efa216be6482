/*
 * Tests for the service installer: a failed install into a directory that does not exist, the
 * port-availability check, and the Destiny.url internet shortcut written for the browser. Each
 * test gets a fresh InstallDialog from setUp. The install test sets the destination directory and
 * uninstall mode through static InstallSpecs setters before building the component, and the
 * shortcut test changes the web server port on the dialog between two writes.
 */
package com.lanvalix.fsc.destiny.client.apps.install;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.client.apps.common.ApplicationException;
import com.lanvalix.fsc.destiny.client.apps.common.ServiceInstaller;
import com.lanvalix.fsc.destiny.client.apps.install.swing.InstallDialog;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.net.ServerSocket;

import junit.extensions.TestSetup;
import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public class ServiceInstallerComponentTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Recreated in setUp before every test; the shortcut test relies on a port change made through
     * it reaching the writer.
     */
    InstallDialog dlg = null;

    public ServiceInstallerComponentTest(String theName) {
        super(theName);
    }

    public void setUp() throws Exception {
        super.setUp();
        dlg = new InstallDialog("hi", null);
    }

    public void tearDown() throws Exception {
        super.tearDown();
    }

    public void testInstallWithDirectoryThatDoesNotExist() throws Exception {
        ServiceInstallerComponent component = null;

        // Five random path characters make it unlikely that the directory already exists.
        final String NON_EXISTING_DIRECTORY = "C:/buckwheat" + RandomHelper.getPathnameChars(5) + "darren";
        try {
            InstallSpecs.setInstallDestinationDir(NON_EXISTING_DIRECTORY);
            InstallSpecs.setUninstallMode(false);
            component = new ServiceInstallerComponent(null);
            component._installInternal();

            // Should not reach the assert
            fail("Should have caught an InstallerException!");

        } catch (ApplicationException ex) {
            String msg = ex.getMessage();
            String separator = "/";
            // The expected message is the destination, then /FSC-Destiny/fsc/bin/config.bat, in
            // single quotes.
            Assert.assertEquals("Could not execute '" + NON_EXISTING_DIRECTORY + separator + "FSC-Destiny" + "/" + "fsc/" + "bin/" + "config.bat'", msg);

            // clean up in case _installInternal() created the directory
            FileHelper.deleteDirectoryAndContents(NON_EXISTING_DIRECTORY);
        }
    }

    public void testValidatePortClosed() throws Exception {
        ServerSocket socket = null;
        Logger logger = Logger.getLogger(ServiceInstallerComponentTest.class);
        try {
            // start listening on a port
            socket = new ServerSocket(0);
            int port = socket.getLocalPort();

            // make sure service fails if port is used
            assertEquals(false, ServiceInstaller.validatePortClosed(logger, port, 1, 10));

            // close the port
            socket.close();
            // Cleared so that the finally block does not close the socket a second time.
            socket = null;

            // make sure it now validates
            assertEquals(true, ServiceInstaller.validatePortClosed(logger, port, 1, 10));
        } finally {

            if (socket != null) {
                socket.close();
            }
        }
    }

    public void testGetIconPathHonorsOS() {
    }

    
    public void testWriteDestinyShortcut() throws Exception {
    	File destination = null;
    	try {
    		destination = new File(FileHelper.getTmpDir(), "testWriteDestinyShortcut");
    		destination.mkdirs();
    		ServiceInstallerComponent sic = new ServiceInstallerComponent(dlg);
    		sic.writeDestinyShortcut(destination.getAbsolutePath());
    		// The shortcut is read back as windows-1252 text. Only the first four lines are
    		// compared, so extra lines in the file would not fail the test.
    		String[] contents = FileHelper.readAllLinesFromFile(new File(destination,"Destiny.url"),"windows-1252");
    		String[] expected = new String[] {
    				"[InternetShortcut]",
    				"URL=http://127.0.0.1",
    				"IconFile=http://127.0.0.1/images/destiny.ico",
    				"IconIndex=1"
    		};
    		
    		for(int i=0;i<expected.length;i++) {
    			assertEquals("Incorrect line in Destiny.url file", expected[i], contents[i]);
    		}
    		
        // check again with port supplied
        
    	  dlg.setPortWebServer("8080");
    	  sic.writeDestinyShortcut(destination.getAbsolutePath());
    	  contents = FileHelper.readAllLinesFromFile(new File(destination,"Destiny.url"),"windows-1252");
    	  expected = new String[] {
    	    "[InternetShortcut]",
    	    "URL=http://127.0.0.1:8080",
    	    "IconFile=http://127.0.0.1:8080/images/destiny.ico",
    	    "IconIndex=1"
    	  };

    	  for(int i=0;i<expected.length;i++) {
    	    assertEquals("Incorrect line in Destiny.url file", expected[i], contents[i]);
    	  }
    	} finally {
     // Deletes the temporary directory even when an assertion fails.
     FileHelper.deleteDirectoryAndContentsNoThrow(destination);
    	}
    }
    
    //
    // Exercise code below
    //

    public static void main(java.lang.String[] args) throws Exception {
        DestinyConfigurator.configure();
        String testCaseName[] = { ServiceInstallerComponentTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        newSuite.addTest(new ServiceInstallerComponentTest("testGetIconPathHonorsOS"));

        // The suite already holds testGetIconPathHonorsOS, so countTestCases is 1. It is replaced
        // by getSpecificTestMethods only when the test_type property is set.
        if ((null != testType) || (null == newSuite) || (newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(ServiceInstallerComponentTest.class);
        }

        return new TestSetup(newSuite);
    }
}
