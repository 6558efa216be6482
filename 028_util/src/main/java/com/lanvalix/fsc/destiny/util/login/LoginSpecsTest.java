package com.lanvalix.fsc.destiny.util.login;

import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This is the unit test class for com.lanvalix.fsc.destiny.util.login.LoginSpecs
 */
public final class LoginSpecsTest extends DestinyTestCase {

	// Test case specific constants
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final boolean RUNS_STANDALONE = true;

	/**
	 * @param name
	 */
	public LoginSpecsTest(String name) {
		super(name);
	}

	@Override
	public void setUp() throws Exception {
		super.setUp();
	}

	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	}

	public void testAllowInsecurePasswordsPropertyOverrides() throws Exception {

		/*
		 * This is one big test method that covers all combinations of the
		 * properties.
		 */

		/*
		 * Save off the originals first and restore them later
		 */
		String origInternalToFsc = System.getProperty("InternalToFSC");
		// System properties are shared by the whole JVM, so the originals are saved here and put
		// back in the finally block to keep later tests from seeing these values.
		String origAllowInsecure = System.getProperty("ALLOW_INSECURE_PASSWORDS");
		try {
			// Nulls
			System.clearProperty("InternalToFSC");
			System.clearProperty("ALLOW_INSECURE_PASSWORDS");
			// With neither property set, insecure passwords must be refused by default.
			assertFalse("Should not allow insecure passwords", LoginSpecs.isAllowInsecurePasswords());

			// InternalToFSC not set and ALLOW_INSECURE_PASSWORDS set to something invalid
			System.clearProperty("InternalToFSC");
			System.setProperty("ALLOW_INSECURE_PASSWORDS", "this is not true");
			assertFalse(
					"Should not allow insecure passwords, value for prop needs to be true",
					LoginSpecs.isAllowInsecurePasswords());

			// InternalToFSC not set and ALLOW_INSECURE_PASSWORDS set to true
			System.clearProperty("InternalToFSC");
			System.setProperty("ALLOW_INSECURE_PASSWORDS", "true");
			assertTrue("Should allow insecure passwords", LoginSpecs.isAllowInsecurePasswords());

			// InternalToFSC set and ALLOW_INSECURE_PASSWORDS not set
			System.setProperty("InternalToFSC", "anything works");
			// Any value of InternalToFSC turns the allowance on when ALLOW_INSECURE_PASSWORDS is
			// absent.
			System.clearProperty("ALLOW_INSECURE_PASSWORDS");
			assertTrue("Should allow insecure passwords", LoginSpecs.isAllowInsecurePasswords());

			// InternalToFSC set and ALLOW_INSECURE_PASSWORDS set to FALSE
			// (ALLOW_INSECURE_PASSWORDS takes precedence)
			System.setProperty("InternalToFSC", "anything works");
			// An explicit ALLOW_INSECURE_PASSWORDS overrides InternalToFSC, and "FALSE" in upper
			// case must still count as false.
			System.setProperty("ALLOW_INSECURE_PASSWORDS", "FALSE");
			assertFalse("Should not allow insecure passwords", LoginSpecs.isAllowInsecurePasswords());

			// InternalToFSC set and ALLOW_INSECURE_PASSWORDS set to TRUE
			System.setProperty("InternalToFSC", "anything works");
			// Upper-case "TRUE" must be accepted just like "true" above.
			System.setProperty("ALLOW_INSECURE_PASSWORDS", "TRUE");
			assertTrue("Should allow insecure passwords", LoginSpecs.isAllowInsecurePasswords());

		} finally {
			// Back to where we started
			if (origInternalToFsc == null) {
				// System.setProperty rejects a null value, so a property that was unset at the
				// start is cleared rather than set back.
				System.clearProperty("InternalToFSC");
			} else {
				System.setProperty("InternalToFSC", origInternalToFsc);
			}
			if (origAllowInsecure == null) {
				System.clearProperty("ALLOW_INSECURE_PASSWORDS");
			} else {
				System.setProperty("ALLOW_INSECURE_PASSWORDS", origAllowInsecure);
			}
		}
	}

	public void testIsPasswordInsecureWithoutSSOMode() throws Exception {

		/*
		 * Save off the originals first and restore them later
		 */
		String origInternalToFsc = System.getProperty("InternalToFSC");
		// Same save and restore as the test above, since these cases change the same JVM-wide
		// properties.
		String origAllowInsecure = System.getProperty("ALLOW_INSECURE_PASSWORDS");

		try {
			// Nulls
			System.clearProperty("InternalToFSC");
			System.clearProperty("ALLOW_INSECURE_PASSWORDS");
			// While insecure passwords are refused, "password" must be flagged and "passwor" must
			// not, so these two inputs pin down the check.
			assertTrue(LoginSpecs.isPasswordInsecure("password", false));
			assertFalse(LoginSpecs.isPasswordInsecure("passwor", false));
			
			// InternalToFSC not set and ALLOW_INSECURE_PASSWORDS set to something invalid 
			System.clearProperty("InternalToFSC");
			System.setProperty("ALLOW_INSECURE_PASSWORDS", "this is not true");
			assertTrue(LoginSpecs.isPasswordInsecure("password", false));
			assertFalse(LoginSpecs.isPasswordInsecure("passwor", false));
			
			// InternalToFSC not set and ALLOW_INSECURE_PASSWORDS set to true
			System.clearProperty("InternalToFSC");
			System.setProperty("ALLOW_INSECURE_PASSWORDS", "true");
			// Once insecure passwords are allowed, neither input is flagged, even "password".
			assertFalse(LoginSpecs.isPasswordInsecure("password", false));
			assertFalse(LoginSpecs.isPasswordInsecure("passwor", false));

			// InternalToFSC set and ALLOW_INSECURE_PASSWORDS not set
			System.setProperty("InternalToFSC", "anything works");
			System.clearProperty("ALLOW_INSECURE_PASSWORDS");
			assertFalse(LoginSpecs.isPasswordInsecure("password", false));
			assertFalse(LoginSpecs.isPasswordInsecure("passwor", false));
			
			// InternalToFSC set and ALLOW_INSECURE_PASSWORDS set to FALSE
			// (ALLOW_INSECURE_PASSWORDS takes precedence)
			System.setProperty("InternalToFSC", "anything works");
			System.setProperty("ALLOW_INSECURE_PASSWORDS", "FALSE");
			// The explicit "FALSE" wins over InternalToFSC here too, so "password" is flagged
			// again.
			assertTrue(LoginSpecs.isPasswordInsecure("password", false));
			assertFalse(LoginSpecs.isPasswordInsecure("passwor", false));
			
			// InternalToFSC set and ALLOW_INSECURE_PASSWORDS set to TRUE
			System.setProperty("InternalToFSC", "anything works");
			System.setProperty("ALLOW_INSECURE_PASSWORDS", "TRUE");
			assertFalse(LoginSpecs.isPasswordInsecure("password", false));
			assertFalse(LoginSpecs.isPasswordInsecure("passwor", false));
		
		} finally {
			// Back to where we started
			if (origInternalToFsc == null) {
				System.clearProperty("InternalToFSC");
			} else {
				System.setProperty("InternalToFSC", origInternalToFsc);
			}
			if (origAllowInsecure == null) {
				System.clearProperty("ALLOW_INSECURE_PASSWORDS");
			} else {
				System.setProperty("ALLOW_INSECURE_PASSWORDS", origAllowInsecure);
			}
		}

	}

	public void testIsTrackAnalytics() throws Exception {

		// TRACK_ANALYTICS
		if (System.getProperty("TRACK_ANALYTICS") == null) {
			// Nothing set, so this should be false in our test environment
			assertFalse("Checking no config parameters", LoginSpecs.isTrackAnalytics());
		}
		// The unset case above is only checked when nothing is set already, so a value given to
		// the JVM does not fail the test. The explicit values below are always checked.
		System.setProperty("TRACK_ANALYTICS", "false");
		assertFalse("Checking false", LoginSpecs.isTrackAnalytics());
		System.setProperty("TRACK_ANALYTICS", "true");
		assertTrue("Checking true", LoginSpecs.isTrackAnalytics());

	}

	public static void main(String[] args) throws Exception {

		// Initialize the logging system
		DestinyConfigurator.configure();

		// JUnit test
		String[] testCaseName = new String[] {LoginSpecsTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}

	private static UtilTestSetup setup;
	
	public static Test suite() {

		/*
		 Starts from an empty suite; if no tests are in it, or a test_type
		 system property is set, the test methods of this class are
		 collected with getSpecificTestMethods.
		*/
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite(); // Initially empty
		// Both a set test_type and an empty suite lead to collecting this class's test methods.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(LoginSpecsTest.class);
		}

		/*
		 * Wrap the suite in the utility test setup.
		 */
		setup = new UtilTestSetup(newSuite);
		return setup;
	}

}
