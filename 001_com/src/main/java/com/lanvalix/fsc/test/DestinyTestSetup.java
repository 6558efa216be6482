/*
 * Wraps a test in a JUnit TestSetup whose run picks one of three paths. A SMALL-only size limit
 * runs the wrapped test under a mock ContextManager and restores the previous manager afterwards.
 * A test whose class carries ServerSideTest, run outside the app server, is sent as class bytes
 * over JMX and its remote results are replayed locally. Otherwise, setUp, the test and tearDown
 * run locally, and an incomplete run is reported as an error. Static helpers fetch the current
 * setup from the thread's user context and invoke setUp or tearDown reflectively.
 */
package com.lanvalix.fsc.test;

import com.lanvalix.fsc.common.DestinyJMXConnector;
import com.lanvalix.fsc.common.EJBHelperBase;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.MockConsortiumContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.test.testsizes.Size;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.ObjectName;

import junit.extensions.TestSetup;
import junit.framework.AssertionFailedError;
import junit.framework.Protectable;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;

public abstract class DestinyTestSetup extends TestSetup {

	/**
	 * Plain flags that are only stored and returned by the accessors below; nothing else in this
	 * class reads them.
	 */
	private boolean checkDatabaseDirty;
	private boolean performDatabaseCleanup;


	public DestinyTestSetup(Test test) {
		super(test);
	}

	@Override
	public void run(TestResult result) {
		// Every branch runs inside this Protectable, so an exception from any of them is recorded
		// by result.runProtected as an error against this setup instead of escaping run.
		Protectable p = new Protectable() {
			public void protect() throws Exception {
				Test test = getTest();
				Set<Size> limitingSizes = DestinyTestSuite.getConfiguredSizesToLimitBy();
				// Only a configuration of exactly one size, SMALL, takes this path; SMALL together
				// with any other size, or an empty set, goes to the else branch.
				if(limitingSizes.size() == 1 && limitingSizes.contains(Size.SMALL)) {
					// The current manager is saved only if one exists, so the finally block
					// restores it, or sets null when none had been created.
					ContextManager orig = null;
					if (ContextManager.hasContextManagerBeenInstantiated()) {
						orig = ContextManager.getContextManager();
					}
					try {
						// install an easy-to-use ContextManager for SMALL only test runs
						ContextManager.setContextManager_TEST_ONLY(new MockConsortiumContextManager());
						// basicRun only runs the wrapped test, so this class's setUp and tearDown
						// are not called on this path.
						basicRun(result);
					} finally {
						ContextManager.setContextManager_TEST_ONLY(orig);
					}
				} else {
					if(isServerSideTest(test)) {
						runTestServerSide((TestSuite) test, result);
					} else {
						runTestClientSide(test, result);
					}
				}
			}
		};
		result.runProtected(this, p);
	}

	private boolean isServerSideTest(Test test) {
		boolean result = false;
		// Inside the app server this stays false, so a test received there runs through the
		// client-side path.
		if(!EJBHelperBase.isRunningInAppServer()) {
			//We only need to look for the server side annotation if we are running on the client.
			Test foundTest = DestinyTestRunner.getTestFromSuiteWrappers(test);
			Class clazz = foundTest.getClass();
			result = clazz.getAnnotation(ServerSideTest.class) != null;
		}
		return result;
	}

	void runTestServerSide(TestSuite test, TestResult result) {
		DestinyJMXConnector conn = null;
		Test actualTest = DestinyTestRunner.getTestFromSuiteWrappers(test);
		// Forwarded as the third argument to the remote call; it is null when the property is
		// unset.
		String testType = System.getProperty("test_type");
		try {
			// Suppression is switched on for the remote call and switched off in finally, so it is
			// reset even when the call fails.
			DestinyTestRunner.setSuppressServerSideLogger(true);
			conn = EJBHelperBase.getJMXConnection();
			byte[] classData = getClassByteData(actualTest);
			// The arguments are the test class name, its class-file bytes and the test type; the
			// signature array must list their types in the same order for the JMX invoke to match
			// the operation.
			ServerRemoteTestResult remoteResult = (ServerRemoteTestResult) conn.invoke(new ObjectName("Destiny:service=DebuggingService"), "runTest",
					new Object[] {actualTest.getClass().getName(), classData, testType}, new String[] {String.class.getName(), byte[].class.getName(), String.class.getName()});
			integrateTestResults(test, remoteResult, result);
		} catch (Exception ex) {
			// Any failure here, whether from connecting, invoking or casting the reply, marks the
			// whole suite as failed with the stack trace, rather than failing individual tests.
			DestinyTestRunner.failTestSuite(result, test, "Failed to run test on server side.\n" + StringHelper.stackTraceToString(ex));
		} finally {
			EJBHelperBase.closeNoThrow(conn);
			DestinyTestRunner.setSuppressServerSideLogger(false);
		}
	}

	void runTestClientSide(Test test, TestResult result) {
		Throwable testException = null;
		Throwable tearDownException = null;
		String testName = null;
		try {
			// The name only feeds the incomplete-run message; if it cannot be obtained, that
			// message shows null.
			testName = DestinyTestRunner.getTestName(test);
		} catch (Throwable ex) {
			// ignore, testName stays null
		}
		try {
			try {
				setUp(); //when running locally, call setUp() directly so we don't wrap exceptions in Protectables.
				basicRun(result);
			} catch (Throwable th) { // logic for rethrowing is in the finally block below.
				testException = th;
				try {
					tearDown();
				} catch (Throwable th1) {
					tearDownException = th1;
				}
				return;
			}
			try {
				tearDown();
			} catch (Throwable th) {
				tearDownException = th;
			}
		} finally {
			try {
				int totalTests = countTestCases();
				int runCount = result.runCount();
				// Example: setUp throws before any of 5 tests runs, so runCount is 0 against 5,
				// and an error reading "Ran 0 out of 5 tests" is added together with the caught
				// exceptions.
				if (runCount < totalTests) {
					String message = "-------------------Incomplete run for '" + testName + "': Ran " + runCount + " out of " + totalTests + " tests.\n"
					+ (testException == null ? "" : "-------------------Got Exception: " + StringHelper.exceptionToString(testException) + "\n---------------------------------")
					+ (tearDownException == null ? "" : "\n-------------------Got Exception in tearDown: " + StringHelper.exceptionToString(tearDownException) + "\n---------------------------------");
					result.addError(getTest(), new Exception(message));
					System.err.println("\n" + message);
				}
			} finally {
				// internalRethrow lets a checked Throwable leave this method undeclared and
				// unwrapped, so runProtected records the original exception.
				if (testException != null) {
					// rethrow the original exception unchecked so it is not wrapped
					internalRethrow(testException);
				}
			}
		}
	}

	/**
	 * Matches each remote test name to a local test by class name plus method name and replays
	 * start, failure, error and end on the final result. It then reports any errors still held by
	 * the remote result under UnknownFailedTestWrapper.
	 */
	private void integrateTestResults(TestSuite testSuite, ServerRemoteTestResult testResult, TestResult finalResult) {
		Map<String, Test> testCases = getTestCases(testSuite);
		List<String> tests = testResult.tests();
		for(String name : tests) {
			String actualName = name;
			// A suffix after the last dash is dropped, e.g. "pkg.FooTest.testBar-2" becomes
			// "pkg.FooTest.testBar"; a dash at position 0 is kept, since idx must be above 0.
			int idx = name.lastIndexOf('-');
			if(idx > 0) {
				actualName = name.substring(0, idx);
			}
			Test testCase = testCases.get(actualName);
			if(testCase == null) {
				System.err.println(
						"Could not find test " + actualName + " in the list of intended test cases to run.  "
						+ "The server may have fallen out of sync with changes in the test file.  "
						+ "Make sure you are debugging jboss within eclipse.  "
						+ "If so then do a quick save on the test file and try again.");
				// Unknown names are logged and skipped, so none of their events reach the final
				// result in this loop.
				continue;
			}
			if (testCase instanceof DestinyTestCase) {
				((DestinyTestCase) testCase).modifyTimings(testResult.removeTimings(name));
			}
			// startTest, addFailure or addError, and endTest are called in the order JUnit uses
			// locally, so listeners and runCount see each remote test as if it ran here.
			finalResult.startTest(testCase);
			Throwable failure = testResult.removeFailure(name);
			if(failure != null) {
				// TestResult.addFailure takes an AssertionFailedError, hence the cast.
				finalResult.addFailure(testCase, (AssertionFailedError)failure);
			}
			Throwable error = testResult.removeError(name);
			if(error != null) {
				finalResult.addError(testCase, error);
			}
			finalResult.endTest(testCase);
		}
		if(testResult.errorCount() > 0) {
			Map<String, Throwable> errors = testResult.getErrors();
			Iterator<String> i = errors.keySet().iterator();
			while(i.hasNext()) {
				String key = i.next();
				finalResult.addError(new UnknownFailedTestWrapper(key), errors.get(key));
			}
		}
	}

	// reads the raw bytes of the object's class file from its class loader
	private byte[] getClassByteData(Object obj) throws Exception {
		byte[] byteData = null;
		Class clazz = obj.getClass();
		ClassLoader loader = clazz.getClassLoader();
		InputStream is = null;
		ByteArrayOutputStream bos = null;

		try {
			// For example, "pkg.FooTest" becomes "pkg/FooTest.class".
			String resourcePath = convertClassToResourcePath(clazz.getName());
			URL url = loader.getResource(resourcePath);
			// A class the loader cannot find as a resource yields null rather than an exception.
			if (url != null) {
				is = url.openStream();
				bos = new ByteArrayOutputStream();

				byte chunk[] = new byte[1024];
				int length = is.read(chunk);
				// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
				while (length > 0) {
					bos.write(chunk, 0, length);
					length = is.read(chunk);
				}
				byteData = bos.toByteArray();
			}
		} finally {
			FileHelper.closeNoThrow(is);
			FileHelper.closeNoThrow(bos);
		}

		return byteData;
	}

	private static String convertClassToResourcePath(String className) {
		StringBuilder builder = new StringBuilder(className);
		for (int i = 0; i < builder.length(); ++i) {
			if (builder.charAt(i) == '.') {
				builder.setCharAt(i, '/');
			}
		}
		builder.append(".class");
		return builder.toString();
	}

	/**
	 * Flattens nested setups and suites into a map keyed as class name, dot, test name; when two
	 * leaves share a key the later one wins, and tests of any other kind are left out.
	 */
	private Map<String, Test> getTestCases(Test test) {
		Map<String, Test> testCases = new HashMap<String, Test>();
		if(test instanceof TestSetup) {
			testCases = getTestCases(((TestSetup)test).getTest());
		} else if(test instanceof TestSuite) {
			TestSuite testSuite = (TestSuite)test;
			int numTests = testSuite.testCount();
			for(int i = 0; i < numTests; ++i) {
				testCases.putAll(getTestCases(testSuite.testAt(i)));
			}
		} else if(test instanceof TestCase) {
			testCases.put(test.getClass().getName() + "." + ((TestCase)test).getName(), test);
		}
		return testCases;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void internalRethrow(Throwable t) throws T {
		throw (T)t;
	}

	/**
	 * Empty here; subclasses may override them.
	 */
	public void initializeDatabaseCounts() throws Exception {}
	public void compareDatabaseCounts() throws Exception {}

	public boolean isPerformDatabaseCleanup() {
		return performDatabaseCleanup;
	}

	public void setPerformDatabaseCleanup(boolean performDatabaseCleanup) {
		this.performDatabaseCleanup = performDatabaseCleanup;
	}

	public static TestSetup getTestSetup() {
		UserContext.getMyThreadUserContext();
		// Returns the object stored under the TEST_SETUP key in the thread's user context; an
		// object of another type stored there would fail the cast with ClassCastException.
		Object obj = UserContext.getMyTransientObject(DestinyTestProperties.PROPERTY_TEST_SETUP);
		return (TestSetup)obj;
	}

	public boolean isCheckDatabaseDirty() {
		return checkDatabaseDirty;
	}

	public void setCheckDatabaseDirty(boolean checkDatabaseDirty) {
		this.checkDatabaseDirty = checkDatabaseDirty;
	}

	public abstract void allocateConnectionForTestWithTransaction();

	public abstract void closeConnectionForTestWithTransaction();

	public static void runSetup(TestSetup setup) throws Exception {
		try {
			// getDeclaredMethod looks only at the runtime class itself, so a setup class that
			// inherits setUp without declaring it gets NoSuchMethodException; setAccessible is
			// needed because setUp is protected in TestSetup.
			Method method = setup.getClass().getDeclaredMethod("setUp");
			method.setAccessible(true);
			method.invoke(setup);
		} catch (InvocationTargetException ex) {
			// rethrow the target exception directly instead of the reflection wrapper
			Throwable targetException = ex.getTargetException();
			// An Exception thrown by setUp is rethrown as it is, while an Error is rethrown still
			// wrapped in the InvocationTargetException.
			if (targetException instanceof Exception) {
				throw (Exception)targetException;
			} else {
				throw ex;
			}
		}
	}

	public static void runTeardown(TestSetup setup) throws Exception {
		try {
			// Same lookup rule as runSetup: tearDown must be declared on the runtime class itself.
			Method method = setup.getClass().getDeclaredMethod("tearDown");
			method.setAccessible(true);
			method.invoke(setup);
		} catch (InvocationTargetException ex) {
			// rethrow the target exception directly instead of the reflection wrapper
			Throwable targetException = ex.getTargetException();
			if (targetException instanceof Exception) {
				throw (Exception)targetException;
			} else {
				throw ex;
			}
		}
	}
}
