/*
 * Unit tests for QuestDAO.parseArgumentsFromRequest, which turns the parameters of a servlet
 * request into the argument array for a reflected method. Each test builds a
 * SimpleMockHttpServletRequest, sets positional parameters named arg0, arg1 and so on, and hands
 * the request to a new QuestDAO through setRequest. It then parses against a method signature
 * declared on the nested TestClass. The expectations fix the conversion rules: Strings pass
 * through, and other types are built through a String constructor. Comma-separated text fills
 * arrays, and missing or blank values become null. Unparsable text, types without a usable String
 * constructor, and surplus parameters raise BaseException. suite() wraps the selected tests in
 * BaseTestSetup.
 */
package com.lanvalix.fsc.destiny.client.quest.servlet;

import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.data.SimpleMockHttpServletRequest;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class QuestDAOTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
	/**
	 * Holds the BaseTestSetup built in suite(), which wraps the whole selected suite rather than
	 * single tests.
	 */
	private static BaseTestSetup setup = null;

	/**
	 * Public constructor required to extend TestCase class
	 * 
	 * @param testName
	 *            String value that is the name of the test
	 */
	public QuestDAOTest(String testName) {
		super(testName);
	}

	/**
	 * Sets up the test fixture. (Called before every test case method.)
	 */
	public void setUp() throws Exception {
		super.setUp();

	}

	/**
	 * Tears down the test fixture. (Called after every test case method.)
	 */
	public void tearDown() throws Exception {
		super.tearDown();

	}
	
	public void testParseArgumentsNoArguments() throws Exception {
		// Every test here builds its mock request from null and starts with no parameters.
		SimpleMockHttpServletRequest request = new SimpleMockHttpServletRequest(null);
		
		QuestDAO dao = new QuestDAO();		
		dao.setRequest(request);
				
		// With no parameters and a zero-argument method, the result is an empty array rather than
		// null.
		Object[] args = dao.parseArgumentsFromRequest(TestClass.class.getMethod("methodNoArguments"));	
		assertEquals(0, args.length);
		
		// more parameters on the request than the method declares must be rejected
		request.setParameter("arg0", "someValue");
		try {
			args = dao.parseArgumentsFromRequest(TestClass.class.getMethod("methodNoArguments"));
			fail("Should not be allowed to call a method with no arguments when you specify arguments on the request.");
		} catch (BaseException ex) {
			// The message states the expected count, here 0, and lists the parameter names found,
			// here [arg0].
			assertContains(ex.getMessage(), "Too many arguments specified on request. Expected number of parameters: 0. Parameter names on request: [arg0]");						
		}
	}

	public void testParseArgumentsStandardArguments() throws Exception {
		SimpleMockHttpServletRequest request = new SimpleMockHttpServletRequest(null);
		QuestDAO dao = new QuestDAO();
		request.setParameter("arg0", "someValue");
		request.setParameter("arg1", "1");
		dao.setRequest(request);
				
		// arg0 maps to the String parameter unchanged, and arg1 is converted to the declared
		// Integer type, so "1" becomes Integer 1.
		Object[] args = dao.parseArgumentsFromRequest(TestClass.class.getMethod("methodWithArguments", new Class[] {String.class, Integer.class}));	
		assertEquals(2, args.length);
		assertEquals("someValue", args[0]);
		assertEquals(Integer.valueOf(1), args[1]);
		
		// The new request lacks arg1, which shows that fewer parameters than the method declares
		// is accepted: the absent trailing one comes back as null.
		request = new SimpleMockHttpServletRequest(null);
		request.setParameter("arg0", "someValue");
		dao.setRequest(request);
		
		args = dao.parseArgumentsFromRequest(TestClass.class.getMethod("methodWithArguments", new Class[] {String.class, Integer.class}));	
		assertEquals(2, args.length);
		assertEquals("someValue", args[0]);
		assertEquals(null, args[1]);		
	}

	public void testParseArgumentsStringArray() throws Exception {
		SimpleMockHttpServletRequest request = new SimpleMockHttpServletRequest(null);		
		QuestDAO dao = new QuestDAO();
		request.setParameter("arg0", "1,2,3");
		request.setParameter("arg1", "1,2,3");
		dao.setRequest(request);
				
		// Both parameters get the same text. The String parameter keeps "1,2,3" whole, while the
		// String[] parameter is split on commas into three elements.
		Object[] args = dao.parseArgumentsFromRequest(TestClass.class.getMethod("methodWithStringAndStringArray", new Class[] {String.class, String[].class}));	
		assertEquals(2, args.length);
		assertEquals("1,2,3", args[0]);
		String[] args1 = (String[]) args[1];
		assertEquals(3, args1.length);
		assertEquals("1", args1[0]);
		assertEquals("2", args1[1]);
		assertEquals("3", args1[2]);		
	}	
	
	public void testParseArgumentsIntegerArray() throws Exception {
		SimpleMockHttpServletRequest request = new SimpleMockHttpServletRequest(null);		
		QuestDAO dao = new QuestDAO();
		request.setParameter("arg0", "1,2,3");
		request.setParameter("arg1", "1,2,3");
		dao.setRequest(request);
				
		// For an Integer[] parameter each comma-separated piece is converted on its own, giving
		// Integer 1, 2 and 3.
		Object[] args = dao.parseArgumentsFromRequest(TestClass.class.getMethod("methodWithStringAndIntegerArray", new Class[] {String.class, Integer[].class}));	
		assertEquals(2, args.length);
		assertEquals("1,2,3", args[0]);
		Integer[] args1 = (Integer[]) args[1];
		assertEquals(3, args1.length);
		assertEquals(Integer.valueOf(1), args1[0]);
		assertEquals(Integer.valueOf(2), args1[1]);
		assertEquals(Integer.valueOf(3), args1[2]);		
	}	
	
	public void testParseArgumentsWithBlankArgument() throws Exception {
		SimpleMockHttpServletRequest request = new SimpleMockHttpServletRequest(null);		
		QuestDAO dao = new QuestDAO();

		request.setParameter("arg0", "");
		request.setParameter("arg1", "checkItOut");		
		dao.setRequest(request);
				
		// An empty string for the Long parameter becomes null instead of a parse failure, and arg1
		// still maps to the second parameter.
		Object[] args = dao.parseArgumentsFromRequest(TestClass.class.getMethod("methodWithLongArgument", new Class[] {Long.class, String.class}));	
		assertEquals(2, args.length);
		assertEquals(null, args[0]);
		assertEquals("checkItOut", args[1]);
		
		request = new SimpleMockHttpServletRequest(null);
		request.setParameter("arg0", "someValue");
		dao.setRequest(request);
		
		// This repeats the missing-arg1 case with a fresh request, confirming that a value left
		// out entirely also yields null.
		args = dao.parseArgumentsFromRequest(TestClass.class.getMethod("methodWithArguments", new Class[] {String.class, Integer.class}));	
		assertEquals(2, args.length);
		assertEquals("someValue", args[0]);
		assertEquals(null, args[1]);		
	}	
	
	public void testParseArgumentsParseException() throws Exception {
		SimpleMockHttpServletRequest request = new SimpleMockHttpServletRequest(null);
		QuestDAO dao = new QuestDAO();
		request.setParameter("arg0", "someValue");
		request.setParameter("arg1", "i'm not a number");		
		dao.setRequest(request);
		try {			
			// Text that cannot be converted to Integer is expected to make the call throw
			// BaseException whose message contains "parameter parsing error".
			dao.parseArgumentsFromRequest(TestClass.class.getMethod("methodWithArguments", new Class[] {String.class, Integer.class}));
			fail("Expected exception");
		} catch (BaseException ex) {
			assertContains(ex.getMessage(), "parameter parsing error");
		}	
	}	
	
	public void testParseArgumentsNoConstructorWithString() throws Exception {
		SimpleMockHttpServletRequest request = new SimpleMockHttpServletRequest(null);
		QuestDAO dao = new QuestDAO();
		request.setParameter("arg0", "10/31/2009");		
		dao.setRequest(request);
		try {			
			// java.sql.Timestamp has no constructor taking a String, so there is no way to build
			// it from "10/31/2009", and the error names the type.
			dao.parseArgumentsFromRequest(TestClass.class.getMethod("methodWithInvalidArgument", new Class[] {Timestamp.class}));
			fail("Expected exception");
		} catch (BaseException ex) {
			assertContains(ex.getMessage(), "No constructor on " + Timestamp.class.getName() + " with java.lang.String parameter");
		}	
	}
	
	public void testParseArgumentsWithInterface() throws Exception {
		SimpleMockHttpServletRequest request = new SimpleMockHttpServletRequest(null);
		QuestDAO dao = new QuestDAO();
		request.setParameter("arg0", "someData");		
		dao.setRequest(request);
		try {			
			// An interface has no constructors at all, so it fails with the same "No constructor"
			// message.
			dao.parseArgumentsFromRequest(TestClass.class.getMethod("methodWithInterfaceArgument", new Class[] {TestInterface.class}));
			fail("Expected exception");
		} catch (BaseException ex) {
			assertContains(ex.getMessage(), "No constructor on " + TestInterface.class.getName() + " with java.lang.String parameter");
		}		
	}	
	
	public void testParseArgumentsWithAbstractClass() throws Exception {
		SimpleMockHttpServletRequest request = new SimpleMockHttpServletRequest(null);
		QuestDAO dao = new QuestDAO();
		request.setParameter("arg0", "someData");		
		dao.setRequest(request);
		try {			
			// TestAbstractClass declares a String constructor, yet the same "No constructor" error
			// is expected. As a non-static inner class, that constructor also takes the enclosing
			// QuestDAOTest instance, so its reflected signature is not a lone String.
			dao.parseArgumentsFromRequest(TestClass.class.getMethod("methodWithAbstractClassArgument", new Class[] {TestAbstractClass.class}));
			fail("Expected exception");
		} catch (BaseException ex) {
			assertContains(ex.getMessage(), "No constructor on " + TestAbstractClass.class.getName() + " with java.lang.String parameter");
		}		
	}	
		
	public void testParseArgumentsWithVarargs() throws Exception {
		SimpleMockHttpServletRequest request = new SimpleMockHttpServletRequest(null);
		QuestDAO dao = new QuestDAO();
		request.setParameter("arg0", "someData");		
		dao.setRequest(request);

		// Reflection sees a varargs String... parameter as a String[], so the single value
		// "someData" arrives as a one-element array.
		Object[] args = dao.parseArgumentsFromRequest(TestClass.class.getMethod("methodWithVarargs", new Class[] {String[].class}));
		String[] args0 = (String[]) args[0];
		assertEquals("someData", args0[0]);	
	}	
	
	public void testParseArgumentsWithPrivateConstructor() throws Exception {
		SimpleMockHttpServletRequest request = new SimpleMockHttpServletRequest(null);
		QuestDAO dao = new QuestDAO();
		request.setParameter("arg0", "someData");		
		dao.setRequest(request);

		try {			
			// TestSecretClass's String constructor is private, and as an inner class it also takes
			// the enclosing instance; the test expects it to count as missing.
			dao.parseArgumentsFromRequest(TestClass.class.getMethod("methodWithPrivateClassArgument", new Class[] {TestSecretClass.class}));
			fail("Expected exception");
		} catch (BaseException ex) {
			assertContains(ex.getMessage(), "No constructor on " + TestSecretClass.class.getName() + " with java.lang.String parameter");
		}		

		
	}		
	
	/**
	 * Holds only signatures. Its methods are never invoked, just looked up by name and parameter
	 * types with getMethod, which finds them because each is public.
	 */
	private class TestClass {
		public void methodNoArguments() {}
		
		public void methodWithArguments(String myString, Integer myInteger) {}
		
		public void methodWithStringAndStringArray(String myString, String[] myStringArray) {}
		
		public void methodWithStringAndIntegerArray(String myString, Integer[] myIntegerArray) {}
		
		public void methodWithInvalidArgument(Timestamp myTs) {}
		
		public void methodWithInterfaceArgument(TestInterface myInterface) {}
		
		public void methodWithAbstractClassArgument(TestAbstractClass myAbstract) {}
		
		public void methodWithPrivateClassArgument(TestSecretClass mySecret) {}
		
		public void methodWithVarargs(String ... myArgs) {}
		
		public void methodWithLongArgument(Long myLong, String description) {}
	}
	
	/**
	 * Empty interface used as a parameter type with no constructor.
	 */
	private interface TestInterface {} 
	
	/**
	 * Abstract parameter type that still declares a String constructor, used to check that such a
	 * type is rejected.
	 */
	private abstract class TestAbstractClass {
		public TestAbstractClass(String arg) {
			
		}		
		public abstract void implementMe();
	}
	
	/**
	 * Parameter type whose only String constructor is private.
	 */
	private class TestSecretClass {
		private TestSecretClass(String arg) {
			
		}	
	}
		
	/**
	 * Main test runner
	 * 
	 * @param args
	 *            String array of command line arguments
	 */
	public static void main(String[] args) {
		DestinyConfigurator.configure();
		String[] testCaseName = { QuestDAOTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Suite method to setup tests
	 * 
	 * @return Test
	 */
	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// The new suite is empty, so countTestCases() < 1 holds and getSpecificTestMethods always
		// supplies the tests, whatever test_type is set to.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = DestinyTestCase.getSpecificTestMethods(QuestDAOTest.class);
		}
		// The selected tests are wrapped in BaseTestSetup, which is kept in the static field and
		// returned in place of the bare suite.
		setup = new BaseTestSetup(newSuite);
		return setup;
	}

}
