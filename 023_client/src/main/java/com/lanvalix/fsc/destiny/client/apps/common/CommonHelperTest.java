package com.lanvalix.fsc.destiny.client.apps.common;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestAutoUpdate;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;

/**
 * Test the Common helper class in the apps package.
 * 
 */
public final class CommonHelperTest extends DestinyTestCase {
    /**
    * The constant indicates what kind of tests are to be run from this class
    * when running <code>ant run-server-tests</code> or <code>ant run-clients-tests</code> . 
    */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    /**
     * Assigned only by suite(). testDestinyUpdateCheck dereferences it, so running that test
     * outside the suite fails with a NullPointerException.
     */
    public static BaseTestSetup setup = null;

    /**
     * Constructor that does nothing
     */
    public CommonHelperTest(String sTestName)
    {
        super(sTestName);
    }

    /**
     * Setup the tests.
     */
    public void setUp() throws Exception{
        // Static upgrade state is cleared before the base setup runs, so each test starts from it
        // fresh.
        UpgradeInfo.reset();
        super.setUp();
    }

    /**
     * The teardown method for JUnit
     * 
     * 
     * @exception Exception
     */
    public void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Test the load of a properties file
     * 
     */
    public void testLoadProperties() throws Exception {
        Properties props = new Properties();
        // The line ends in CRLF, and the asserted value has no trailing carriage return, so the
        // loader must treat CRLF as a single line end.
        File tempFile = FileHelper.createTempFileFromString("SUPER_KEY=stuff\r\n", "windows-1252");
        props = CommonHelper.loadProperties(tempFile.getAbsolutePath());
        assertEquals("Props wrong!", "stuff", props.getProperty("SUPER_KEY"));
    }
    
    /**
     * Test the load  of a properties file  with leading whitespace before value
     * 
     */
    public void testLoadPropertiesTrimsWhitespace() throws Exception {
        Properties props = new Properties();
        // java.util.Properties drops leading whitespace of a value but keeps trailing whitespace.
        // Getting "stuff" back means loadProperties also trims the trailing space.
        File tempFile = FileHelper.createTempFileFromString("SUPER_KEY= stuff \r\n", "windows-1252");
        props = CommonHelper.loadProperties(tempFile.getAbsolutePath());
        assertEquals("Props wrong!", "stuff", props.getProperty("SUPER_KEY"));
    }
    
    public void testLoadPropertiesDoesNotHoldHandleToFileOpen() throws Exception {
        File tempFile = FileHelper.createTempFileFromString("SUPER_KEY=stuff\r\n", "windows-1252");
        CommonHelper.loadProperties(tempFile.getAbsolutePath());
        // On Windows, delete() returns false while a stream on the file is still open. True here
        // shows that loadProperties closed its reader.
        assertEquals(true,tempFile.delete());
    }
    
    /**
     * Test the load of a properties file that contains encrypted values
     * 
     */
    public void testLoadProperties_Encrypted() throws Exception {
        Properties props = new Properties();
        // The value is wrapped in $ENC{...}. loadProperties must return the decrypted text, not
        // the wrapper.
        File tempFile = FileHelper.createTempFileFromString("DB_PASSWORD=$ENC{TDNUMkdpU1FxR0xYT3BKOUtJZWxiZw}\r\n", "windows-1252");
        props = CommonHelper.loadProperties(tempFile.getAbsolutePath());
        assertEquals("Wrong value", "makeitso", props.getProperty("DB_PASSWORD"));
    }
    
    /**
     * Test of the isDBServerLocal
     * 
     */
    public void testIsDbServerLocal() throws Exception {
    	Database db = new Database();
        // The database is registered once. Each case below only changes DB_IP on this same object.
        AppInfo.addDatabase(db);
        
        // check localhost
        db.getConfigProperties().setProperty("DB_IP","localhost");
        // isLocalDBServer reflects the last updateVariables call, so every DB_IP change is
        // followed by a fresh call.
        CommonHelper.updateVariables();
        assertEquals(true, AppInfo.isLocalDBServer());
        
        // check a real IP address
        db.getConfigProperties().setProperty("DB_IP","203.0.113.10");
        CommonHelper.updateVariables();
        assertEquals(false, AppInfo.isLocalDBServer());

        // check loopback address
        db.getConfigProperties().setProperty("DB_IP","127.0.0.1");
        // Both the name localhost and the loopback address must count as local.
        CommonHelper.updateVariables();
        assertEquals(true, AppInfo.isLocalDBServer());
    }
    
    /**
     * Test verifying destiny update check 
     * @throws Exception
     */
    public void testDestinyUpdateCheck() throws Exception{	
        //Setup Variables
        final String FILE_CONTENT = RandomHelper.getChars(1000);
        // Every run writes under this same fixed temp directory, and the finally block deletes it
        // whole.
        final String TEST_LOCATION = FileHelper.getTmpDir() + "commonHelperTest";       
        File testFile = new File(TEST_LOCATION +"/test.txt");
        final String zipFileName = "zipData1.zip";
        String zipFilePath = null;
	   
        // trackAdds runs before the first setup.add so that removeAdds in finally can undo the
        // system properties and the servlet added here.
        try{
            //create a test file 
            setup.trackAdds();
            testFile.getParentFile().mkdir();
            FileHelper.write(FILE_CONTENT, testFile, "UTF-8", false);    
           
            // Points auto-update at the HTTP port of the local test server, which is where the
            // servlet added below answers.
            setup.add(new TestSystemProperty("PROPERTY_AUTO_UPDATE_HOST", "127.0.0.1"));
            setup.add(new TestSystemProperty("PROPERTY_AUTO_UPDATE_PORT", HttpTestUtil.getDestinyHttpPortRaw()));
            setup.add(new TestSystemProperty("PROPERTY_AUTO_UPDATE_PROTOCOL", "http"));
           
            TestAutoUpdate servlet = new TestAutoUpdate();
            setup.add(servlet);
            // Old zip files are removed first, so only the zip created below can satisfy the
            // update checks.
            BaseTestSetup.removeAllZipFiles();
           
            // Dots are escaped as "[.]" so the version matches literally as a pattern: 1.2.3
            // becomes 1[.]2[.]3. The unescaped form below is the one passed to the checks.
            String currentDestinyVersion = StringHelper.replaceAll(DestinySystemProperties.getDestinyVersion(), ".", "[.]");
            String actDestinyVersion = DestinySystemProperties.getDestinyVersion();
           
            //Create a zip file for the current Destiny version
            zipFilePath = BaseTestSetup.createAndSendZipFileWithDestinyVersion(currentDestinyVersion, DestinySystemProperties.getDestinyVersion(), zipFileName);
           
           
            final String host = "127.0.0.1";
            final String protocol = "http";
            // These repeat the values of the system properties above, because checkDestinyUpdates
            // takes host, port and protocol as arguments.
            final String port = HttpTestUtil.getDestinyHttpPortRaw();

            //Set Logging Level to DEBUG
            AppInfo.logger.setLevel(Level.DEBUG);
           
//            TEST CASE 1 - try verifying an update is found for Destiny installer
            assertTrue("Should find an update for installer.", CommonHelper.checkDestinyUpdates(host, port, protocol, actDestinyVersion, "1206579", CommonHelper.DESTINY_UPDATE_INSTALL, AppInfo.logger));

//            TEST CASE 2 - try verifying an update is found for Destiny upgrader
            assertTrue("Should find an update for upgrader", CommonHelper.checkDestinyUpdates(host, port, protocol, actDestinyVersion, "1206579", CommonHelper.DESTINY_UPDATE_UPGRADE, AppInfo.logger));
           
//          TEST CASE 3 - check with a NULL Destiny version  - should return false
            assertFalse("Should NOT find an update with null version",CommonHelper.checkDestinyUpdates(host, port, protocol, null, "1206579", CommonHelper.DESTINY_UPDATE_UPGRADE, AppInfo.logger));
         
//          TEST CASE 4 - check with a non-existing update version  - should return false
          assertFalse("Should NOT find an update with version that does not have an update",CommonHelper.checkDestinyUpdates(host, port, protocol, "10."+actDestinyVersion, "1206579", CommonHelper.DESTINY_UPDATE_UPGRADE, AppInfo.logger));
         
//          TEST CASE 5 - check with an invalid port
            CommonHelper.checkDestinyUpdates(host, "goofy port", protocol, "10."+actDestinyVersion, "1206579", CommonHelper.DESTINY_UPDATE_UPGRADE, AppInfo.logger);
           
           
        }finally{
           
            //Remove testing files
            BaseTestSetup.removeAllZipFiles();
            // The NoThrow variant keeps a cleanup failure from skipping removeAdds and the zip
            // deletion.
            FileHelper.deleteDirectoryAndContentsNoThrow(new File(TEST_LOCATION));
            setup.removeAdds();      
            // zipFilePath stays null when the test fails before the zip is created.
            if(zipFilePath!= null){                	
                FileHelper.deleteDirectoryAndContents(zipFilePath);
            }
        }
       
           
    }
    
    


    /**
     * A test runner for this test case
     * 
     * @param args
     *            The command line arguments
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = { CommonHelperTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Test suite method statically defines what tests are to run.
     * 
     * 
     * @return a junit suite.
     */
	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = DestinyTestCase.getSpecificTestMethods(CommonHelperTest.class);
		}
		// Kept in the static field so test methods can reach it. The returned suite runs inside
		// this wrapper.
		setup = new BaseTestSetup(newSuite);
		return setup;
	}
}
