package com.lanvalix.fsc.destiny.util.database;

import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.SQLException;

import javax.ejb.EJBException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit tests for SQLErrors.
 */
public final class SQLErrorsTest extends DestinyTestCase {
	public final static String TEST_ALL_TEST_TYPE = "UNIT";
	
	private static UtilTestSetup setup = null;
	
	/**
	 * Constructor
	 * @param Name_
	 */
	public SQLErrorsTest(String Name_){
		super(Name_);
	}

	/**
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	public void setUp() throws Exception {
		super.setUp();
	}
	
	/**
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Tests that isCausedBy works for SQLExceptions with vendor error codes.
	 */
	public void testIsCausedBy_SQLExceptionVendorCode() {
		// The vendor code is the third constructor argument. With no bracketed code in the
		// message, only 105 matches.
		final SQLException ex = new SQLException("boo", /*sqlState*/null, 105);
		assertFalse(SQLErrors.isCausedBy(ex, new int[]{100}));
		assertTrue (SQLErrors.isCausedBy(ex, new int[]{105}));
	}
	
	/**
	 * Tests that isCausedBy works for custom errors thrown with custom error codes,
	 * which are sniffed out of the exception message.
	 */
	 public void testIsCausedBy_SQLCustomErrorCode() {
		 SQLException ex;
		 
		 // Should pick up custom error code at the start of the message:
		 //   [105]some message
		 ex = new SQLException("[135]boo", /*sqlState*/null, 105);
		 // A bracketed code in the message wins over the vendor code: "[135]" with vendor 105
		 // matches 135 but not 105.
		 assertFalse(SQLErrors.isCausedBy(ex, new int[]{105}));
		 assertTrue (SQLErrors.isCausedBy(ex, new int[]{135}));

		 // Should also pick up custom error code preceded by other text,
		 // i.e. "... some bad error ... [188] ..."
		 ex = new SQLException("a [136] boo");
		 // The bracketed code may sit at the start, the middle or the end of the message.
		 assertTrue(SQLErrors.isCausedBy(ex, new int[]{136}));

		 // Should also pick up error codes at the end of the message,
		 // i.e. "...[101]"
		 ex = new SQLException("a [136]");
		 assertTrue(SQLErrors.isCausedBy(ex, new int[]{136}));
		 
		 ex = new SQLException("[137]");
		 assertTrue(SQLErrors.isCausedBy(ex, new int[]{137}));
		 
		 // Empty brackets, an empty message and non-digit content give no code. "[a1b]" does not
		 // match 1 despite containing that digit.
		 ex = new SQLException("[]");
		 assertFalse(SQLErrors.isCausedBy(ex, new int[]{137}));

		 ex = new SQLException("");
		 assertFalse(SQLErrors.isCausedBy(ex, new int[]{137}));

		 ex = new SQLException("");
		 assertFalse(SQLErrors.isCausedBy(ex, new int[]{137}));
		 
		 ex = new SQLException("[a1b]");
		 assertFalse(SQLErrors.isCausedBy(ex, new int[]{1}));
		 
		 // ...as opposed to the vendor error code:
		 ex = new SQLException("[101]", /*sqlState*/null, 102);
		 assertTrue(SQLErrors.isCausedBy(ex, new int[]{101}));
		 assertFalse(SQLErrors.isCausedBy(ex, new int[]{102}));
		 
		 // Should pick up any one of several custom error codes if the exception
		 // contains one of them.
		 ex = new SQLException("[101]");
		 // The array lists alternatives, so any one code present in the exception gives true.
		 assertTrue(SQLErrors.isCausedBy(ex, new int[]{101, 103}));
		 assertFalse(SQLErrors.isCausedBy(ex, new int[]{103, 104}));
	 }
	 
	/**
	 * Tests that isCausedBy works when a legit exception is buried two or three levels.
	 */
	public void testIsCausedBy_NestedExceptions() {
		// A leading space and trailing text around the code still match.
		final SQLException sqlException = new SQLException(" [104] ABC");
		assertTrue (SQLErrors.isCausedBy(sqlException, new int[]{104}));

		final EJBException ejbException = new EJBException("wrapped 1", sqlException);			
		// The cause chain is searched through any wrapper type, here up to three levels deep.
		assertTrue (SQLErrors.isCausedBy(ejbException, new int[]{104}));

		final RuntimeException runtimeException = new RuntimeException("wrapped 2", ejbException);
		assertTrue (SQLErrors.isCausedBy(runtimeException, new int[]{104}));		
	
		final Exception exception = new Exception("wrapped 3", runtimeException);
		assertTrue (SQLErrors.isCausedBy(exception, new int[]{104}));
		
		// A cause chain that loops back on itself must end the search with false rather than
		// recursing forever.
		final NastyException nastyException = new NastyException();
		assertFalse(SQLErrors.isCausedBy(nastyException, new int[]{106}));
	}
	
	/**
	 * Simple Exception subclass whose {@link Exception#getCause() getCause()} returns
	 * itself, causing a stack overflow in buggy preprocessing code.
	 */
	private static final class NastyException extends Exception {
		/**
		 * Returning this makes the cause chain a cycle of length one.
		 */
		@Override
		public Throwable getCause(){ return this; }
	}
	
	// =======================================================================
	//                   	          main and suite
	// =======================================================================
	
	/**
	 * Runs this test case.
	 */
	public static void main(String[] args) {
		// configure Destiny's logger
		DestinyConfigurator.configure();

		// set the name of the test case to run 
		// (from command line or programatically)
		final String[] nameOfTestCaseToRun = {SQLErrorsTest.class.getName()};

		// call Destiny test runner, which will call the static
		// method "suite()" in this class.
		DestinyTestRunner.main(nameOfTestCaseToRun);
	}
	
	/**
	 * Setup the test suite
	 * @return Returns the test suite.
	 */
	public static Test suite() {
		// check for test type passed from test script
		// this property will be decided from a build file
		final String testType = System.getProperty("test_type");
				
        // run all tests if test type passed from build or there are no tests defined by default
		TestSuite suite = new TestSuite();				
		if(testType != null || suite == null || suite.countTestCases() < 1){
			suite = getSpecificTestMethods(SQLErrorsTest.class);
		}
		
		// The static setup is only assigned here, so the tests depend on suite() having run first.
		setup = new UtilTestSetup(suite);
		
		return setup;
	}
}
