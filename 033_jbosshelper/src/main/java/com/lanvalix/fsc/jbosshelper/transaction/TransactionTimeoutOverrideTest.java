package com.lanvalix.fsc.jbosshelper.transaction;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.util.HashMap;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * TransactionTimeoutOverrideTest is the unit test for the TransactionTimeoutOverride
 * class.
 */
public class TransactionTimeoutOverrideTest extends DestinyTestCase {

	private static Logger logCat=Logger.getLogger(TransactionTimeoutOverrideTest.class);

	public static final String TEST_ALL_TEST_TYPE = "UNIT";


	/** Constructs a TransactionTimeoutOverrideTest */
	public TransactionTimeoutOverrideTest(String name) {
		super(name);
	}

	/* (non-Javadoc)
	 * @see com.lanvalix.fsc.test.DestinyTestCase#setUp()
	 */
	@Override
	public void setUp() throws Exception {
		super.setUp();
	}

	/* (non-Javadoc)
	 * @see com.lanvalix.fsc.test.DestinyTestCase#tearDown()
	 */
	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	}
	
	/**
	 * testReloadFromFileDoesNotException will create an instance of the
	 * TransactionTimeoutOVerride and set the file name just like JMX would
	 * do from the MBean.  Then, the method reloadFromFile() will be called.
	 * This method should not throw an exception.
	 */
	public void testReloadFromFileDoesNotException() throws Exception {
		TransactionTimeoutOverride tto = null;
		tto = new TransactionTimeoutOverride();
		tto.setFileName("bogusfilename.dat");
		
		try {
			// The FileNotFoundException is caught inside reloadFromFile, which returns a message
			// instead of throwing.
			tto.reloadFromFile();
		} catch (Exception ex) {
			fail("Should not exception on bad file name!");
		}
	}
	
	/**
	 * testReloadFromFile will make sure the reload method works.
	 */
	public void testReloadFromFile() throws Exception {
		TransactionTimeoutOverride tto = null;
		File f = null;
		try {
			tto = new TransactionTimeoutOverride();
			// "Freddy=1" should load key "Freddy" with timeout 1. Properties.load accepts the CRLF
			// line ending.
			f = FileHelper.createTempFileFromString("Freddy=1\r\n","windows-1252");
			tto.setFileName(f.getAbsolutePath());
			tto.reloadFromFile();
			
			HashMap testMap = tto.getCopyOfMapForUnitTesting();
			assertNotNull("Key \"Freddy\" not found", testMap.get("Freddy"));
			
		} finally {
			FileHelper.deleteNoThrow(f);
		}
	}
	
	/**
	 * testEJB3InterceptorGetsMapOnAttach will make sure that the TransactionTimeoutOverride
	 * utilizes the DestinyEjb3TxPolicy correctly.
	 */
	public void testEJB3InterceptorGetsMapOnAttach() throws Exception {
		TransactionTimeoutOverride tto = null;
		File f = null;
		File emptyFile = null;
		try {
			tto = new TransactionTimeoutOverride();
			f = FileHelper.createTempFileFromString("Freddy=1\r\n","windows-1252");
			tto.setFileName(f.getAbsolutePath());

			
            // timeoutOverride is static, so the following assertNull holds only if no earlier
            // reload in the same JVM left overrides attached. Constructing a policy does not reset
            // it.
            new DestinyEjb3TxPolicy();
			
			//Make sure it is null!
			assertNull(DestinyEjb3TxPolicy.timeoutOverride);

			tto.reloadFromFile();
			assertNotNull(DestinyEjb3TxPolicy.timeoutOverride);
			
			
			HashMap testMap = tto.getCopyOfMapForUnitTesting();
			assertNotNull("Key \"Freddy\" not found", testMap.get("Freddy"));			

			// Make sure when empty, the timeoutOverride is nulled again.
			emptyFile = FileHelper.createTempFileFromString("","windows-1252");
			tto.setFileName(emptyFile.getAbsolutePath());
			
			tto.reloadFromFile();
			assertNull("Policy transaction override should have been nulled out", DestinyEjb3TxPolicy.timeoutOverride);			
			
		} finally {
			FileHelper.deleteNoThrow(f);
			FileHelper.deleteNoThrow(emptyFile);
		}
	}	
	
	/**
	 * main method runs all the specific test cases set in suite().
	 * @param args String[]
	 */
	public static void main(String[] args) throws Exception {
		String[] testCaseName = {TransactionTimeoutOverrideTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Gets the suite of test cases to run.
	 * @return a Test
	 */

	public static Test suite() {

		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// A fresh TestSuite has no test cases, so this branch always runs regardless of the
		// test_type property.
		if (testType!=null || (newSuite==null || newSuite.countTestCases()<1)){
			newSuite = getSpecificTestMethods(TransactionTimeoutOverrideTest.class);
			}
		return newSuite;
	}
	
}
