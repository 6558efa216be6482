/*
 * Unit tests for the port-check upgrade step. Each test holds ports busy with a TestSocket and
 * writes a one- or two-line properties file using one of those ports under the install path kept
 * in the static UpgradeInfo. It then runs PortCheckStep in test mode and reads the file back to
 * check the port value. setUp resets UpgradeInfo and deletes recover.properties so each test
 * starts from fresh static state, and each test's finally block hands the socket back through the
 * shared setup and deletes the temporary install tree. The tests dereference the static setup
 * field, which only suite() assigns, so they have to be run through suite().
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.PortCheckStep;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.UpgradeConfigPropertiesStep;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.TestSocket;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class PortCheckStepTest extends DestinyTestCase {
	public final static String TEST_ALL_TEST_TYPE = "UNIT"; 
	public final static boolean RUNS_STANDALONE = true;
	
	/**
	 * Assigned only in suite(); if a test method runs without suite() having been called, this is
	 * still null and the first setup.trackAdds() call throws a NullPointerException.
	 */
	public static BaseTestSetup setup = null;
	
	public PortCheckStepTest(String testName) {
		super(testName);
	}
	
	/**
	 * UpgradeInfo is static and shared by every test in the JVM, so it is reset before each test
	 * rather than once, and recover.properties is removed by its relative name before
	 * super.setUp() runs.
	 */
	public void setUp() throws Exception {
		// Reset the upgrade info
		UpgradeInfo.reset();
		FileHelper.deleteNoThrow("recover.properties");
		super.setUp();
	}
	
	public void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testPortCheckRun_JNDI()throws Exception{
		
		PortCheckStep step = new PortCheckStep();
		step.setTestMode_TEST_ONLY(true);
		
		//open a test socket
		TestSocket socket = new TestSocket(20000,10);//open 10 sockets starting on port 20000
		
		File configPropsFile = null;
		try {
			
			// trackAdds is called before the socket is added so that removeAdds in the finally
			// block pairs with it and undoes this test's additions.
			setup.trackAdds();
			setup.add(socket);
			
			// The socket keeps this port busy, so writing it into the file gives the step a port
			// that is already in use, which the assertion below expects it to change.
			int boundPort = socket.getPort();
			
			// The trailing CRLF makes the setting one complete line, and it is read back as
			// results[0] after the step has run.
			configPropsFile = FileHelper.createTempFileFromString(
					"JNDI_PORT="+boundPort+"\r\n","windows-1252");
			
			UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir()+"/JNDIPORTCHECK/");
			
			//create a directory structure 
			new File(UpgradeInfo.getFscDestinyPath()+"/fsc/bin/").mkdirs();
			
			String configPropsAbsoluteFileName = UpgradeInfo.getFscDestinyPath()+"/fsc/bin/config.properties";
			
			// File.renameTo reports failure by returning false rather than throwing, so the result
			// is asserted. The variable is then re-pointed at the new path because the old File
			// object still names the temp location.
			boolean renamed = configPropsFile.renameTo(new File(configPropsAbsoluteFileName));
			
			assertTrue("Was unable to rename config.properties",renamed);
			configPropsFile = new File(configPropsAbsoluteFileName);
			
			assertTrue("The file must exist",configPropsFile.exists());
			
			// run() reports success as a boolean; the file is read only after it returns true.
			assertTrue("Step should succeed",step.run());
			
			String[] results = FileHelper.readAllLinesFromFile(configPropsFile,"windows-1252");
			
			int row = 0;
			
			//assert the JNDI port is now different
			String[] jndiArray = UpgradeConfigPropertiesStep.getKeyValuePair(results[row++]);
			int jndi = Integer.parseInt(jndiArray[1]);
			// Both bounds are exclusive. With boundPort 20003, only 20004 through 20102 pass, so
			// an unchanged 20003 fails.
			assertTrue("JNDI Port should be greater than "+boundPort+" and less than "+ (boundPort+100)+" but was: "+jndi,socket.getPort()<jndi && jndi<socket.getPort()+100);
			
		}finally {
			// This runs even when an assertion fails, so the socket is released through the setup
			// and the directory is deleted before the next test reuses the same static
			// UpgradeInfo.
			setup.removeAdds();
			FileHelper.deleteDirectoryAndContentsNoThrow(new File(UpgradeInfo.getFscDestinyPath()));
		}
	}
	
	public void testPortCheckRun_RMI()throws Exception{
		
		PortCheckStep step = new PortCheckStep();
		step.setTestMode_TEST_ONLY(true);
		
		//open a test socket
		TestSocket socket = new TestSocket(20000,10);//open 10 sockets starting on port 20000
		
		File configPropsFile = null;
		try {
			
			setup.trackAdds();
			setup.add(socket);
			
			int boundPort = socket.getPort();
			
			configPropsFile = FileHelper.createTempFileFromString(
					"RMI_OBJECT_PORT="+boundPort+"\r\n","windows-1252");
			
			// The recover and alpha tests later reuse this same RMIPORTCHECK directory, so each of
			// them depends on the previous test's finally block having deleted it.
			UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir()+"/RMIPORTCHECK/");
			
			//create a directory structure 
			new File(UpgradeInfo.getFscDestinyPath()+"/fsc/bin/").mkdirs();
			
			String configPropsAbsoluteFileName = UpgradeInfo.getFscDestinyPath()+"/fsc/bin/config.properties";
			
			boolean renamed = configPropsFile.renameTo(new File(configPropsAbsoluteFileName));
			
			assertTrue("Was unable to rename config.properties",renamed);
			configPropsFile = new File(configPropsAbsoluteFileName);
			
			assertTrue("The file must exist",configPropsFile.exists());
			
			assertTrue("Step should succeed",step.run());
			
			String[] results = FileHelper.readAllLinesFromFile(configPropsFile,"windows-1252");
			
			int row = 0;
			
			//assert the RMI port is now different
			String[] rmiArray = UpgradeConfigPropertiesStep.getKeyValuePair(results[row++]);
			int rmi = Integer.parseInt(rmiArray[1]);
			// Same exclusive window as the JNDI case: with boundPort 20000, the rewritten RMI port
			// must fall between 20001 and 20099.
			assertTrue("RMI Port should be greater than "+boundPort+" and less than "+ (boundPort+100)+" but was: "+rmi,socket.getPort()<rmi && rmi<socket.getPort()+100);
			
		}finally {
			setup.removeAdds();
			FileHelper.deleteDirectoryAndContentsNoThrow(new File(UpgradeInfo.getFscDestinyPath()));
		}
	}
	
	public void testPortCheckRun_EJB3_CONNECTOR()throws Exception{
		
		PortCheckStep step = new PortCheckStep();
		step.setTestMode_TEST_ONLY(true);
		
		//open a test socket
		TestSocket socket = new TestSocket(20000,10);//open 10 sockets starting on port 20000
		
		File defaultPropsFile = null;
		try {
			
			setup.trackAdds();
			setup.add(socket);
			
			int boundPort = socket.getPort();
			
			defaultPropsFile = FileHelper.createTempFileFromString(
					"EJB3_CONNECTOR_PORT="+boundPort+"\r\n","windows-1252");
			
			UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir()+"/EJB3PORTCHECK/");
			
			//create a directory structure 
			new File(UpgradeInfo.getFscDestinyPath()+"/fsc/bin/").mkdirs();
			
			// Both fsc/bin and jboss/bin are created, but the EJB3 setting goes into
			// jboss/bin/default.properties rather than config.properties, and that file is the one
			// read back.
			new File(UpgradeInfo.getFscDestinyPath()+"/jboss/bin/").mkdirs();
			
			String defaultPropsAbsoluteFileName = UpgradeInfo.getFscDestinyPath()+"/jboss/bin/default.properties";
			
			boolean renamed = defaultPropsFile.renameTo(new File(defaultPropsAbsoluteFileName));
			
			assertTrue("Was unable to rename default.properties",renamed);
			defaultPropsFile = new File(defaultPropsAbsoluteFileName);
			
			assertTrue("The file must exist",defaultPropsFile.exists());
			
			assertTrue("Step should succeed",step.run());
			
			String[] results = FileHelper.readAllLinesFromFile(defaultPropsFile,"windows-1252");
			
			int row = 0;
			
			//assert the EJB3 port is now different
			String[] ejb3PortArray = UpgradeConfigPropertiesStep.getKeyValuePair(results[row++]);
			int ejb3Port = Integer.parseInt(ejb3PortArray[1]);
			// Same exclusive window of 99 ports above the bound port, checked on the first line of
			// default.properties.
			assertTrue("EJB3 Port should be greater than "+boundPort+" and less than "+ (boundPort+100)+" but was: "+ejb3Port,socket.getPort()<ejb3Port && ejb3Port<socket.getPort()+100);
			
		}finally {
			setup.removeAdds();
			FileHelper.deleteDirectoryAndContentsNoThrow(new File(UpgradeInfo.getFscDestinyPath()));
		}
	}
	
	public void testPortCheckRun_RecoversConfigPropertiesIfMergeFails()throws Exception{
		
		PortCheckStep step = new PortCheckStep();
		step.setTestMode_TEST_ONLY(true);
		
		//open a test socket
		TestSocket socket = new TestSocket(20000,10);//open 10 sockets starting on port 20000
		
		File configPropsFile = null;
		try {
			
			setup.trackAdds();
			setup.add(socket);
			
			int boundPort = socket.getPort();
			
			// Two lines with distinct values, for example 20000 and 20001, and no newline after
			// the second. After the failed run both lines must still be readable and unchanged.
			configPropsFile = FileHelper.createTempFileFromString(
					"RMI_OBJECT_PORT="+boundPort+"\r\n"+
					"JNDI_PORT="+(boundPort+1),"windows-1252");
			
			UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir()+"/RMIPORTCHECK/");
			
			//create a directory structure 
			new File(UpgradeInfo.getFscDestinyPath()+"/fsc/bin/").mkdirs();
			
			String configPropsAbsoluteFileName = UpgradeInfo.getFscDestinyPath()+"/fsc/bin/config.properties";
			
			boolean renamed = configPropsFile.renameTo(new File(configPropsAbsoluteFileName));
			
			assertTrue("Was unable to rename config.properties",renamed);
			configPropsFile = new File(configPropsAbsoluteFileName);
			
			assertTrue("The file must exist",configPropsFile.exists());
			
			//force a failure
			UpgradeInfo.getUpgradeProperties().setProperty("ConfigProperties.forceFailMergeSettings", "true");
			
			// With the forced merge failure run() has to return false, and the assertions below
			// check that the file still holds its original values.
			assertFalse("Step should fail",step.run());
			
			String[] results = FileHelper.readAllLinesFromFile(configPropsFile,"windows-1252");
			
			int row = 0;
			
			//assert the port is still the same
			String[] rmiArray = UpgradeConfigPropertiesStep.getKeyValuePair(results[row++]);
			int rmi = Integer.parseInt(rmiArray[1]);
			
			//assert JNDI is still the same
			String[] jndiArray = UpgradeConfigPropertiesStep.getKeyValuePair(results[row++]);
			int jndi = Integer.parseInt(jndiArray[1]);
			
			// Exact equality, not a range: with boundPort 20000 the file must still read 20000 for
			// RMI and 20001 for JNDI.
			assertEquals("RMI PORT", boundPort, rmi);
			assertEquals("JNDI PORT", boundPort+1, jndi);
			
		}finally {
			setup.removeAdds();
			FileHelper.deleteDirectoryAndContentsNoThrow(new File(UpgradeInfo.getFscDestinyPath()));
		}
	}
	
	public void testPortCheckRun_PortSetToAlphaCharacter()throws Exception{
		
		PortCheckStep step = new PortCheckStep();
		step.setTestMode_TEST_ONLY(true);
		
		//open a test socket
		TestSocket socket = new TestSocket(20000,10);//open 10 sockets starting on port 20000
		
		File configPropsFile = null;
		try {
			
			setup.trackAdds();
			setup.add(socket);
			
			int boundPort = socket.getPort();
			
			// The RMI value is non-numeric, while JNDI holds the busy port and should be the only
			// value the step moves.
			configPropsFile = FileHelper.createTempFileFromString(
					"RMI_OBJECT_PORT=FIVE\r\n"+
					"JNDI_PORT="+boundPort,"windows-1252");
			
			UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir()+"/RMIPORTCHECK/");
			
			//create a directory structure 
			new File(UpgradeInfo.getFscDestinyPath()+"/fsc/bin/").mkdirs();
			
			String configPropsAbsoluteFileName = UpgradeInfo.getFscDestinyPath()+"/fsc/bin/config.properties";
			
			boolean renamed = configPropsFile.renameTo(new File(configPropsAbsoluteFileName));
			
			assertTrue("Was unable to rename config.properties",renamed);
			configPropsFile = new File(configPropsAbsoluteFileName);
			
			assertTrue("The file must exist",configPropsFile.exists());
			
			// A non-numeric port value must not make the step report failure.
			assertTrue("Step should succeed",step.run());
			
			String[] results = FileHelper.readAllLinesFromFile(configPropsFile,"windows-1252");
			
			int row = 0;
			
			//assert the RMI port matches expected value
			String[] rmiArray = UpgradeConfigPropertiesStep.getKeyValuePair(results[row++]);
			// Compared as a string because parseInt would throw NumberFormatException on FIVE. The
			// value must be left exactly as written.
			assertEquals("RMI PORT","FIVE",rmiArray[1]);
			
			//assert the JNDI port is now different
			String[] jndiArray = UpgradeConfigPropertiesStep.getKeyValuePair(results[row++]);
			int jndi = Integer.parseInt(jndiArray[1]);
			assertTrue("JNDI Port should be greater than "+boundPort+" and less than "+ (boundPort+100)+" but was: "+jndi,socket.getPort()<jndi && jndi<socket.getPort()+100);
			
		}finally {
			setup.removeAdds();
			FileHelper.deleteDirectoryAndContentsNoThrow(new File(UpgradeInfo.getFscDestinyPath()));
		}
	}
	
	
	
	/**
	 * Configures logging first, then hands the class name to DestinyTestRunner.
	 */
	public static void main(String[]args){
		DestinyConfigurator.configure();
		String[] testCaseName = { PortCheckStepTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}
	
	public static Test suite() {
		
		String testType = System.getProperty("test_type");
		
		TestSuite newSuite = new TestSuite();
		
		// newSuite was just created empty, so countTestCases() is 0 and the else branch is taken
		// even when test_type is unset.
		if(testType == null && newSuite != null && newSuite.countTestCases() > 0){
		  //use this suite
		}else{
			//must load only the one method that is specified by test type
			newSuite = DestinyTestCase.getSpecificTestMethods(PortCheckStepTest.class);
		}
		
		// Kept in the static field the test methods use to register their sockets, and returned as
		// the wrapper around the selected tests.
		setup = new BaseTestSetup(newSuite);
		return setup;
		
	}

}
