/*
 * Exercises the static helpers of ApplicationHelper, from property expansion and input validation
 * to file, process, lock, port and database-role operations, mostly as independent JUnit 3 tests.
 * The port tests share one pattern: getConsecutiveAvailablePorts picks a random run of free ports,
 * some are occupied with server sockets, and the test checks which replacement numbers
 * autoFindAvailablePorts assigns. suite() chooses which tests run and wraps them in a
 * BaseTestSetup kept in the static setup field, which testIsPortInUse needs for adding and
 * removing its socket. The process and disk-space tests run cmd commands, and the role test needs
 * an sa database connection.
 */
package com.lanvalix.fsc.destiny.client.apps.common;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSocket;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * Test methods are run by JUnit 3 by name; some are declared static and use the shared static
 * logger instead of instance state.
 */
public final class ApplicationHelperTest extends DestinyTestCase {
	/**
	 * Shared by the static lock test and by the cacls call in the space test, which pass it into
	 * ApplicationHelper.
	 */
	static Logger logger = Logger.getLogger(ApplicationHelperTest.class);
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Assigned only inside suite(); if the class is run without going through suite(), this stays
     * null and testIsPortInUse cannot register its socket.
     */
    public static BaseTestSetup setup = null;
    /**
     * testName picks the single test method that this instance runs, which is how suite()
     * hand-picks the role test.
     */
    public ApplicationHelperTest (String testName) {
        super(testName);
    }

    public void setUp() throws Exception {
        super.setUp();
    }

    public void tearDown() throws Exception {
        super.tearDown();
    }

    public void testGetJDBCUrlFromProperties() throws Exception {

	    Properties props = new Properties();
	    
	    props.setProperty( "JDBC_URL", "jdbc:microsoft:sqlserver://${DB_HOST};DatabaseName=${DB_NAME}");
	    props.setProperty( "DB_HOST", "${DB_IP}${DB_PORT}");
	    props.setProperty( "DB_PORT", ":1433");
	    props.setProperty( "DB_IP", "127.0.0.1");
	    props.setProperty( "DB_NAME", "destiny");

	    String url = ApplicationHelper.getJDBCUrlFromProperties(props);
	    assertEquals("jdbc:microsoft:sqlserver://127.0.0.1:1433;DatabaseName=destiny", url);
	}
    
	public void testSetRemoveRemoteProperty() throws Exception {
		
		Logger l = Logger.getLogger(ApplicationHelperTest.class);
		
		ApplicationHelper.setRemoteGlobalProperty(l, "MY_PROP", "Yes");
		assertEquals("Yes", ApplicationHelper.getRemoteProperty(l, "MY_PROP"));
		
		ApplicationHelper.removeRemoteGlobalProperty(l, "MY_PROP");
		// After removal the getter is expected to return an empty string, not null.
		assertEquals("", ApplicationHelper.getRemoteProperty(l, "MY_PROP"));		
	
	}
    
    /**
     * Builds two identical trees under the temp dir; the only difference is that the good one gets
     * an empty fsc/bin/config.properties, so that file decides validity when the FSC-Destiny root
     * is passed in.
     */
    public void testIsValidFSCDestinyDir() throws Exception {
        // windows: c:\Windows\Temp
        // linux: /tmp/fscDestinyDirTest
        String tempDir =
                FileHelper.getTmpDir() +
                "/fscDestinyDirTest/";

        String fakeDestinyFolder =
                "/bad/FSC-Destiny/fsc/bin/";

        String realDestinyFolder =
                "/good/FSC-Destiny/fsc/bin/";

        File fakeDestinyDir = null;
        File realDestinyDir = null;
        try {
            // mkdir fake and real dirs
            fakeDestinyDir = new File(tempDir + fakeDestinyFolder);
            fakeDestinyDir.mkdirs();

            realDestinyDir = new File(tempDir + realDestinyFolder);
            realDestinyDir.mkdirs();

            // touch the bin/config.properties file before running the test
            File configProp = new File(
                    realDestinyDir +  "/config.properties");
            configProp.createNewFile();

            // Null, empty and nonexistent paths must all come back false instead of throwing.
            assertTrue("Not valid FSC-Destiny dir", !ApplicationHelper.isValidFSCDirectory(null));
            assertTrue("Not valid FSC-Destiny dir", !ApplicationHelper.isValidFSCDirectory(""));
            assertTrue("Not valid FSC-Destiny dir", !ApplicationHelper.isValidFSCDirectory("/kasjdhfkjsdhf"));

            // The path given is the FSC-Destiny root, not the bin folder, so the helper has to
            // look below it for fsc/bin/config.properties.
            assertTrue("Not valid FSC-Destiny dir",
                    !ApplicationHelper.isValidFSCDirectory(tempDir + "/bad/FSC-Destiny/"));

            assertTrue("Valid FSC-Destiny dir",
                    ApplicationHelper.isValidFSCDirectory(tempDir + "/good/FSC-Destiny/"));
        } finally {
            // Runs even when an assertion fails, so the next run finds no leftover good tree.
            FileHelper.deleteDirectoryAndContents(tempDir);
        }
    }

    public void testIsValidPhoneNumber() throws Exception {
        // Accepted forms cover an international prefix with spaces, ten bare digits, dots, a
        // parenthesized area code and a trailing extension.
        assertEquals(true, ApplicationHelper.isValidPhoneNumber("+1 815 999 9999"));
        assertEquals(true, ApplicationHelper.isValidPhoneNumber("8159999999"));
        assertEquals(true, ApplicationHelper.isValidPhoneNumber("815.999.9999"));
        assertEquals(true, ApplicationHelper.isValidPhoneNumber("(815)999-9999"));
        assertEquals(true, ApplicationHelper.isValidPhoneNumber("(815)999-9999 ext. 2100"));
        assertEquals(true, ApplicationHelper.isValidPhoneNumber("+33 43 221 89471"));

        // A country code alone, only nine digits ("815.999.999"), letters and punctuation-only
        // input must all be rejected.
        assertEquals(false, ApplicationHelper.isValidPhoneNumber("+33"));
        assertEquals(false, ApplicationHelper.isValidPhoneNumber("815.999.999"));
        assertEquals(false, ApplicationHelper.isValidPhoneNumber("+1 ABC DEF GHIJ"));
        assertEquals(false, ApplicationHelper.isValidPhoneNumber(".wekjfa(*)"));
    }

    /**
     * A second lock attempt must fail while the first is held, and succeeding again after
     * releaseLock shows the release really frees it; releaseLock takes no directory, only the
     * logger.
     */
    public static void testOnlySingleInstanceOfUpgraderCanRun() throws Exception {
        try {
            assertTrue(ApplicationHelper.lockApplication(FileHelper.getTmpDir(), logger));
            assertFalse(ApplicationHelper.lockApplication(FileHelper.getTmpDir(), logger));
            ApplicationHelper.releaseLock(logger);
            assertTrue(ApplicationHelper.lockApplication(FileHelper.getTmpDir(), logger));
        } finally {
            // Releasing in finally keeps a failed assertion from leaving the lock held for later
            // tests or runs.
            ApplicationHelper.releaseLock(logger);
        }
    }

    public static void testCompressFile() throws Exception {
        File f = null;
        File f1 = null;
        try {
            // Writes 4000 random ASCII characters to a temp file; compressFile returns the path of
            // a separate output file, which must exist and be smaller than the input.
            f = FileHelper.createTempFileFromString(
                    RandomHelper.getASCII7String(4000), "windows-1252");

            String pathToCompressedFile = ApplicationHelper.compressFile(f.getAbsolutePath());

            assertNotNull("Compressed File name is null", pathToCompressedFile);

            f1 = new File(pathToCompressedFile);

            assertEquals(true, f1.exists());

            assertTrue("Compressed file size bigger than original file", f1.length() < f.length());
        } finally {
            FileHelper.deleteNoThrow(f);
            FileHelper.deleteNoThrow(f1);
        }
    }

    public void testGetProcessOutput() throws Exception {
        // CMD /C SET prints the environment on Windows, so PATH should appear in the captured
        // output; the null second argument means no logger.
        String output = ApplicationHelper.getProcessOutput("CMD /C SET", null).getOutput();

        assertNotNull(output);
        assertTrue("Should have found PATH environment variable: " + output, output.indexOf("PATH") != -1);
    }
    
    /**
     * Layout is rootPath holding a 2024-byte file, middlePath holding a 4048-byte file, and an
     * empty lowerPath made unreadable, so the helper should throw IllegalArgumentException rather
     * than return 6072.
     */
    public void testGetDestinySpaceUsed() throws Exception{
    	
    	File topLevelDir = new File(FileHelper.getTmpDir() + "/rootPath");
    	
    
    	File middleLevelDir = new File(topLevelDir.getAbsolutePath() + "/middlePath");
    
    	
    	File lowerLevelDir = new File(topLevelDir.getAbsolutePath() + "/lowerPath");

    	
    	//Create the test dirs
    	topLevelDir.mkdir();
    	// Both subdirectories are direct children of rootPath, which must already exist because
    	// mkdir does not create parents.
    	middleLevelDir.mkdir();
    	lowerLevelDir.mkdir();
    	
    	
    	
    	String topLevel = topLevelDir.getAbsolutePath() + "/" + "textfile1.txt";
    	// Clears any file already sitting at these paths before they are written at their exact
    	// sizes.
    	FileHelper.deleteNoThrow(topLevel);
    	String midLevel = middleLevelDir.getAbsolutePath() + "/" + "textfile2.txt";
    	FileHelper.deleteNoThrow(midLevel);

    	
    	//Writes file to the folder..  
    	FileHelper.makeFileWithSpecificSize(topLevel, 2024);
    	FileHelper.makeFileWithSpecificSize(midLevel, 4048);
    	
    	//Couldnt' get the readonly permission to work properly so doing this way
    	// later need to set back to full control lower level dir..
    	ApplicationHelper.getProcessOutput("cmd /c cacls " + lowerLevelDir.getAbsolutePath() + " /e /p administrators:N", logger); 
    	
    	// If the size is returned, fail() throws an AssertionFailedError, which the
    	// IllegalArgumentException catch below does not swallow, so the test fails as intended.
    	try{
    		//Make sure we get what we expect
    		assertEquals("Wrong total size returned", (2024 + 4048) , ApplicationHelper.getDestinySpaceUsed(topLevelDir.getAbsolutePath(), topLevelDir.list()));
    		
    		//If we made it this far it didn't catch our error throw an exception...
    		fail("Should have failed on read permission not being set correctly");
    	}catch(IllegalArgumentException ex) {
    		//If we caught an exception for unreadable we should be here...
    	}finally{
    		// Full control must be granted back before deleting, or deleteDirectoryAndContents
    		// could not remove lowerPath.
    		Runtime.getRuntime().exec("cmd /c cacls " + lowerLevelDir.getAbsolutePath() + " /e /p administrators:F");
    		// Runtime.exec does not wait for cacls to finish, so the pause gives the permission
    		// change time before the tree is deleted.
    		Thread.currentThread().sleep(1000);
    		FileHelper.deleteDirectoryAndContents(topLevelDir);
    	}
    	
    	
    	
    }
    
	/**
	 * ports[0] is blocked and ports[1] is free next to it, so the expected result shows a taken
	 * port moving to the next free number above it, while an unrelated free port stays as it was.
	 */
	public void testAutoFindAvailablePorts() throws Exception {
		
		ServerSocket blockPort = null;
		try {
			
			//Get two port numbers
	    	int ports[] = getConsecutiveAvailablePorts(2);
	    	
	    	// Make a random other port...
	    	int otherPort[] = getConsecutiveAvailablePorts(1);

	    	
	     	//Block the first socket
	   		blockPort = URLHelper.startServerSocket(1, ports[0]);

	   		Map<String, Integer> inPortMap = new HashMap<String, Integer>();
	   		
	   		inPortMap.put("Port 1", new Integer(ports[0]));
	    	inPortMap.put("Port 2", new Integer(otherPort[0]));
	    	
	   		//run test
	    	Map<String, Integer> fixedPortMap = ApplicationHelper.autoFindAvailablePorts(inPortMap, null);

	    	
			assertEquals("Should have fixed " + ports[0] + " to " + ports[1], new Integer(ports[1]), fixedPortMap.get("Port 1"));
			assertEquals("Should have kept " + otherPort[0], new Integer(otherPort[0]), fixedPortMap.get("Port 2"));
			

		
    	} finally {
    		// The empty catch also covers blockPort still being null when the test stopped before
    		// the socket was opened.
    		try {
		    	blockPort.close();
    		} catch (Exception ex) {
    			
    		}
    	}

	}	
	
	/**
	 * ports[1] is free but excluded, so the search from the blocked ports[0] must step past it and
	 * land on ports[2].
	 */
	public void testAutoFindAvailablePorts_withExcludes() throws Exception {
		
		ServerSocket blockPort = null;

		try {
			//Get three port numbers
	    	int ports[] = getConsecutiveAvailablePorts(3);
	    	
	    	
	     	//Block the first
	   		blockPort = URLHelper.startServerSocket(1, ports[0]);

	   		Map<String, Integer> inPortMap = new HashMap<String, Integer>();
	   		
	   		inPortMap.put("Port 1", new Integer(ports[0]));

	    	// make list of excludes
	    	List<Integer> exclude = new ArrayList<Integer>();
	    	// should skip this port so should get ports[2] ..
	   		exclude.add(new Integer(ports[1]));
	    	
	   		//run test
	    	Map<String, Integer> fixedPortMap = ApplicationHelper.autoFindAvailablePorts(inPortMap, exclude);

			assertEquals("Should have fixed " + ports[0] + " to " + ports[2], new Integer(ports[2]), fixedPortMap.get("Port 1"));

			
	
		
    	} finally {
    		try {
		    	blockPort.close();
    		} catch (Exception ex) {
    			
    		}
    	}

	}	

	/**
	 * ports[1] is free but already requested by Port 2, so Port 1 must not take it and moves to
	 * ports[2], whichever entry the HashMap yields first.
	 */
	public void testAutoFindAvailablePorts_withPortConflict_scenario1() throws Exception {

		ServerSocket blockPort = null;

		try {
			//Get three port numbers
	    	int ports[] = getConsecutiveAvailablePorts(3);
	    	
	    	
	     	//Block the first
	   		blockPort = URLHelper.startServerSocket(1, ports[0]);

	   		Map<String, Integer> inPortMap = new HashMap<String, Integer>();
	   		
	   		inPortMap.put("Port 1", new Integer(ports[0]));
	   		inPortMap.put("Port 2", new Integer(ports[1]));

	   		//run test
	    	Map<String, Integer> fixedPortMap = ApplicationHelper.autoFindAvailablePorts(inPortMap, null);

	    	
			assertEquals("Should have fixed " + ports[0] + " to " + ports[2], new Integer(ports[2]), fixedPortMap.get("Port 1"));
			assertEquals("Should have kept " + ports[1], new Integer(ports[1]), fixedPortMap.get("Port 2"));
						
	
		
    	} finally {
    		try {
		    	blockPort.close();
    		} catch (Exception ex) {
    			
    		}
    	}

	}	
	
	/**
	 * Both requested ports are blocked; the LinkedHashMap fixes the order, so Port 1 is reassigned
	 * first to ports[2], and Port 2 must then skip ports[2] and take ports[3].
	 */
	public void testAutoFindAvailablePorts_withPortConflict_scenario2() throws Exception {
		
		ServerSocket blockPort = null;
		ServerSocket blockPort2 = null;

		try {
			//Get four port numbers
	    	int ports[] = getConsecutiveAvailablePorts(4);
	    	
	    	
	     	//Block two .. the first and second
	   		blockPort = URLHelper.startServerSocket(1, ports[0]);
	   		blockPort2 = URLHelper.startServerSocket(1, ports[1]);

	   		Map<String, Integer> inPortMap = new LinkedHashMap<String, Integer>();
	   		
	   		inPortMap.put("Port 1", new Integer(ports[0]));
	   		inPortMap.put("Port 2", new Integer(ports[1]));

	   		//run test
	    	Map<String, Integer> fixedPortMap = ApplicationHelper.autoFindAvailablePorts(inPortMap, null);

	    	
			assertEquals("Should have fixed " + ports[0] + " to " + ports[2], new Integer(ports[2]), fixedPortMap.get("Port 1"));
			assertEquals("Should have kept " + ports[1] + " to " + ports[3], new Integer(ports[3]), fixedPortMap.get("Port 2"));
						
	
		
    	} finally {
    		try {
		    	blockPort.close();
    		} catch (Exception ex) {
    			
    		}
    		try {
		    	blockPort2.close();
    		} catch (Exception ex) {
    			
    		}
    	}

	}	
	

	/**
	 * Port 2's own request, ports[1], is excluded even though it is free, so both entries move:
	 * Port 1 skips blocked ports[0] and excluded ports[1] to ports[2], then Port 2 takes ports[3]
	 * because ports[2] is now claimed.
	 */
	public void testAutoFindAvailablePorts_withPortConflict_scenario3() throws Exception {
		
		ServerSocket blockPort = null;

		try {
			//Get four port numbers
	    	int ports[] = getConsecutiveAvailablePorts(4);
	    	
	    	
	     	//Block one 
	   		blockPort = URLHelper.startServerSocket(1, ports[0]);

	        // make list of excludes
	    	List<Integer> exclude = new ArrayList<Integer>();
	    	// should skip this port so should get ports[2] ..
	   		exclude.add(new Integer(ports[1]));

	   		Map<String, Integer> inPortMap = new LinkedHashMap<String, Integer>();

	   		inPortMap.put("Port 1", new Integer(ports[0]));
	   		inPortMap.put("Port 2", new Integer(ports[1]));

	   		//run test
	    	Map<String, Integer> fixedPortMap = ApplicationHelper.autoFindAvailablePorts(inPortMap, exclude);

	    	
			assertEquals("Should have fixed " + ports[0] + " to " + ports[2], new Integer(ports[2]), fixedPortMap.get("Port 1"));
			assertEquals("Should have kept " + ports[1] + " to " + ports[3], new Integer(ports[3]), fixedPortMap.get("Port 2"));
						
	
		
    	} finally {
    		try {
		    	blockPort.close();
    		} catch (Exception ex) {
    			
    		}
    	}

	}	
	
	/**
	 * With the retry limit set to 3, blocked ports[0] and excluded ports[1] and ports[2] still
	 * leave ports[3] reachable; excluding ports[3] as well pushes the count to four tries, which
	 * must raise ApplicationException with the exact message below.
	 */
	public void testAutoFindAvailablePorts_maxRetriesPerPort() throws Exception {
		
		ServerSocket blockPort = null;
		
		try {
			
			System.setProperty("max.auto.assign.retries", "3");
			        
			//Get four port numbers
	    	int ports[] = getConsecutiveAvailablePorts(4);
	    	
	    	
	     	//Block the first
	   		blockPort = URLHelper.startServerSocket(1, ports[0]);

	        // make list of excludes
	    	List<Integer> exclude = new ArrayList<Integer>();
	    	// should skip these ports so should get ports[3] ..
	   		exclude.add(new Integer(ports[1]));
	   		exclude.add(new Integer(ports[2]));

	   		Map<String, Integer> inPortMap = new LinkedHashMap<String, Integer>();
	   		
	   		inPortMap.put("Port 1", new Integer(ports[0]));

	   		//run test
	    	Map<String, Integer> fixedPortMap = ApplicationHelper.autoFindAvailablePorts(inPortMap, exclude);

	    	
			assertEquals("Should have fixed " + ports[0] + " to " + ports[3], new Integer(ports[3]), fixedPortMap.get("Port 1"));
					
			// now exclude the 4th one and run again => should blow up
			exclude.add(new Integer(ports[3]));
			
			try {
				//run test
				fixedPortMap = ApplicationHelper.autoFindAvailablePorts(inPortMap, exclude);
				
				fail("Should have blown up with Application exception for exceeding max limit of retries");
			}
			catch (ApplicationException ex) {
				assertEquals("Wrong exception", "Auto-assign port retries max limit reached [Tried 4 times, exceeding max of 3]", ex.getMessage());
			}
			
		}  finally {
	    	// Cleared in finally so the lowered limit does not carry over to other tests in the
	    	// same JVM.
	    	System.clearProperty("max.auto.assign.retries");
    		try {
		    	blockPort.close();
    		} catch (Exception ex) {
    			
    		}
    	}

	}

	/**
	 * Relies on the static setup from suite(): trackAdds records what is added so removeAdds in
	 * finally can undo it even if an assertion fails.
	 */
	public void testIsPortInUse() throws Exception {
    	//Create a socket, no need to use DB transaction stuff
    	// Also let system assign a port #
		TestSocket socket = new TestSocket(20000);
    	try {
    		setup.trackAdds();    		
    		setup.add(socket);
    		//Test to see that port is NOT available
    		//the socket will automatically try to connect
    		assertEquals("Port " + socket.getPort() + " should not be available", false, ApplicationHelper.isPortAvailable(socket.getPort()));
    		
    		//close the socket connection       
        	setup.remove(socket);
        	
    		//Test to see that port is available
    		assertEquals("Port " + socket.getPort() + " should be available", true, ApplicationHelper.isPortAvailable(socket.getPort()));
    		
    	} finally {
            setup.removeAdds();
    	}
	}

    /**
     * Picks a random base between 4000 and 50000 and checks base through base+count-1; one busy
     * port resets numAssigned to 0 and breaks out to try a new base. With count 3 and base 12000,
     * a busy 12001 discards the run; three free ports fill result and end the loop.
     */
    private int[] getConsecutiveAvailablePorts(int count) {
    	int[] result = new int[count];    	
    	int numAssigned = 0; 
    	int retries = 1000;

    	while (numAssigned < count) {
        	//Find a port number that is NOT being used
        	int port = RandomHelper.getInteger(4000, 50000);
        	
       		for (int j = 0; j < count; j ++) {
       			if (!ApplicationHelper.isPortAvailable(port + j)) {
       				// reset as unavailable one cannot be part of available consecutive ones
       				numAssigned = 0; 
       				break;
       			}

       			result[j] = port + j;
       			numAssigned ++;
       		}
      		
       		// Each base tried costs one retry, whether or not its run was complete; after 1000
       		// bases the test fails instead of looping forever.
       		retries --;
       		if (retries <= 0) {
       			fail("Could not find " + count + " available ports within 1000 retries");
       		}

    	
    	
    	}
    	
    	
    	return result;
    }
    
    /**
     * Needs an sa connection; IS_SRVROLEMEMBER returns 1 when CircCatAdmin holds bulkadmin, so the
     * role is dropped first to make the helper actually grant it.
     */
    public void testSetBulkAdminForCircCatAdmin() throws Exception{
    	
    	Connection saConn = DbUtil.getSaConnectionForTesting();
    	long origBulkAdmin = DbUtil.getQueryCount(saConn, "SELECT IS_SRVROLEMEMBER('bulkadmin', 'CircCatAdmin')");
    	
    	if(origBulkAdmin == 1){
    		//Lets deny them, so we can run the test
    		DbUtil.executeUpdate(saConn, "sp_dropsrvrolemember 'CircCatAdmin', 'bulkadmin'");
    	}
    	
    	try{
    		//Run the test
    		ApplicationHelper.setBulkAdminForCircCatAdmin(saConn);
        	
    		long bulkAdmin = DbUtil.getQueryCount(saConn, "SELECT IS_SRVROLEMEMBER('bulkadmin', 'CircCatAdmin')");
    		assertEquals("BulkAdmin Role is set if 1 is returned.", 1, bulkAdmin);
    	}finally{
    		
    		//Ok if it wasn't set originally, lets set it back to the way it was  
    		if(origBulkAdmin == 0){
            		DbUtil.executeUpdate(saConn, "sp_dropsrvrolemember 'CircCatAdmin', 'bulkadmin'");    		
    		}
    	}
    }
    
    public static void main (String[] args) {
        // Sets up log4j before handing this class to the project runner.
        DestinyConfigurator.configure();
        String[] testCaseName = new String[] {ApplicationHelperTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
    	String testType = System.getProperty("test_type");
    	
    	TestSuite newSuite = new TestSuite();
    	// By default only the role test is hand-picked.
    	newSuite.addTest(new ApplicationHelperTest("testSetBulkAdminForCircCatAdmin"));

    	// Any requested test type runs all test methods instead of the single hand-picked test
    	if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
        	newSuite = (TestSuite)DestinyTestCase.getSpecificTestMethods(
                    ApplicationHelperTest.class);    		
    	}
    	
    	// Kept in the static field so testIsPortInUse can add and remove its socket through the
    	// same setup that wraps the suite.
    	setup = new BaseTestSetup(newSuite);
        return setup;
    }

}
