/*
 * JUnit 3 tests that check ApplicationHelper's system-availability switch and its remote global
 * property setters, reading each result back through a UtilTestFacade obtained from EJBFactory.
 * Every test dereferences the static BaseTestSetup that suite() creates and returns as the
 * wrapping test, so the tests rely on suite() having run first. Tests register a
 * TestConsortiumMember through that setup and move between consortium and member scope with
 * useConsortium and useConsortiumMember. Each finally block undoes the added member and resets the
 * property to null, so the next run's starting checks can pass.
 */
package com.lanvalix.fsc.destiny.client.apps.common;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 *
 * @see DestinyTestRunner
 *
 * Supported System Properties:
 * <li>
 *   test_type
 * </li>
 */
public final class ApplicationHelperCPTest extends DestinyTestCase {
    //~ Static fields/initializers =============================================

    static Logger logger = Logger.getLogger(ApplicationHelperCPTest.class);
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "CONSORTIUM";
    public static final boolean RUNS_STANDALONE = true;
    /**
     * Shared between suite() and the test methods; it stays null until suite() assigns it, and the
     * tests call it without a null check.
     */
    public static BaseTestSetup setup = null;

    //~ Constructors ===========================================================


    public ApplicationHelperCPTest(String testName) {
        super(testName);
    }

    //~ Methods ================================================================

    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }


    /**
     * Checks the round trip: the message passed to setSystemUnavailable is stored verbatim under
     * SYSTEM_UNAVAIL_MESSAGE and makes isSystemAvail false, and setSystemAvailable empties it
     * again so isSystemAvail returns true.
     */
    public void testIsSystemAvailable() throws Exception {
        TestConsortiumMember mem1 = TestConsortiumMember.getInstance();
        // Kept null until the lookup succeeds, so the finally block skips the remote reset when
        // the lookup itself throws.
        UtilTestFacade testFacade = null;
        try {
            testFacade = (UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class);
            // trackAdds comes before add, and removeAdds in finally is paired with it to take back
            // the member added here.
            setup.trackAdds();
            setup.add(mem1);

            // sanity check
            String orig = testFacade.remoteGetRemoteProperty("SYSTEM_UNAVAIL_MESSAGE");
            // The test assumes the property starts empty; a value left by an earlier run that was
            // interrupted would fail here, which is why finally clears it.
            assertTrue("Should not be set!", StringHelper.isEmpty(orig));
            assertTrue("System should be avail", ApplicationHelper.isSystemAvail(logger));

            ApplicationHelper.setSystemUnavailable(logger,"testIsSystemUnavailable");
            String remotePropValue = testFacade.remoteGetRemoteProperty("SYSTEM_UNAVAIL_MESSAGE");
            assertEquals("Prop should be set","testIsSystemUnavailable",remotePropValue);
            assertFalse("System should be avail", ApplicationHelper.isSystemAvail(logger));

            ApplicationHelper.setSystemAvailable(logger);
            remotePropValue = testFacade.remoteGetRemoteProperty("SYSTEM_UNAVAIL_MESSAGE");
            assertTrue("Prop should not be set",StringHelper.isEmpty(remotePropValue));
            assertTrue("System should be avail", ApplicationHelper.isSystemAvail(logger));
        }
        finally {
            setup.removeAdds();
            if (testFacade != null) {
                // Writing null at consortium scope returns the property to its empty starting
                // state for the next test.
                testFacade.remoteSetConsortiumGlobalRemoteProperty("SYSTEM_UNAVAIL_MESSAGE", null);
            }
            // just in case this got set
            System.clearProperty("SYSTEM_UNAVAIL_MESSAGE");
        }
    }

    /**
     * Same flow as the previous test with a null message: instead of storing null, the property is
     * expected to hold the default text "System is currently unavailable." and still mark the
     * system unavailable.
     */
    public void testIsSystemAvailableTakesNull() throws Exception {
        TestConsortiumMember mem1 = TestConsortiumMember.getInstance();
        UtilTestFacade testFacade = null;
        try {
            testFacade = (UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class);
            setup.trackAdds();
            setup.add(mem1);

            // sanity check
            String orig = testFacade.remoteGetRemoteProperty("SYSTEM_UNAVAIL_MESSAGE");
            assertTrue("Should not be set!", StringHelper.isEmpty(orig));
            assertTrue("System should be avail", ApplicationHelper.isSystemAvail(logger));

            ApplicationHelper.setSystemUnavailable(logger,null);
            String remotePropValue = testFacade.remoteGetRemoteProperty("SYSTEM_UNAVAIL_MESSAGE");
            assertEquals("Prop should be set","System is currently unavailable.",remotePropValue);
            assertFalse("System should be avail", ApplicationHelper.isSystemAvail(logger));

            ApplicationHelper.setSystemAvailable(logger);
            remotePropValue = testFacade.remoteGetRemoteProperty("SYSTEM_UNAVAIL_MESSAGE");
            assertTrue("Prop should not be set",StringHelper.isEmpty(remotePropValue));
            assertTrue("System should be avail", ApplicationHelper.isSystemAvail(logger));
        }
        finally {
            setup.removeAdds();
            if (testFacade != null) {
                testFacade.remoteSetConsortiumGlobalRemoteProperty("SYSTEM_UNAVAIL_MESSAGE", null);
            }
            // just in case this got set
            System.clearProperty("SYSTEM_UNAVAIL_MESSAGE");
        }
    }

    /**
     * Shows that consortium and member share one value: the consortium's write is visible to the
     * member, and the member's later write replaces it at consortium scope too, rather than
     * shadowing it per member.
     */
    public void testSetRemoteGlobalProperty() throws Exception {
        TestConsortiumMember mem1 = TestConsortiumMember.getInstance();
        UtilTestFacade testFacade = null;
        String key = "testSetRemoteProperty";
        try {
            testFacade = (UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class);
            setup.trackAdds();
            setup.add(mem1);

            // sanity check
            setup.useConsortium();
            String orig = testFacade.remoteGetRemoteProperty(key);
            // A key that was never set reads as null here, while after removal the other test
            // expects an empty string.
            assertNull("Property should start off as null",orig);
            ApplicationHelper.setRemoteGlobalProperty(logger,key,"testing");
            orig = testFacade.remoteGetRemoteProperty(key);
            assertEquals("testing",orig);

            setup.useConsortiumMember(mem1);
            orig = testFacade.remoteGetRemoteProperty(key);
            // should still be the value set at the consortium level
            assertEquals("testing",orig);
            ApplicationHelper.setRemoteGlobalProperty(logger,key,"member testing");
            // should be the new value for the property
            orig = testFacade.remoteGetRemoteProperty(key);
            assertEquals("member testing",orig);

            setup.useConsortium();

            // consortium sees the value set by the member
            orig = testFacade.remoteGetRemoteProperty(key);
            assertEquals("member testing",orig);
        }
        finally {
            setup.removeAdds();
            if (testFacade != null) {
                testFacade.remoteSetConsortiumGlobalRemoteProperty(key, null);
            }
        }
    }

    /**
     * After removeRemoteGlobalProperty, reads return an empty string at both consortium and member
     * scope, and a removal made by the member also clears what the consortium sees.
     */
    public void testRemoveRemoteGlobalProperty() throws Exception {
        TestConsortiumMember mem1 = TestConsortiumMember.getInstance();
        UtilTestFacade testFacade = null;
        String key = "testSetRemoteProperty";
        try {
            testFacade = (UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class);
            setup.trackAdds();
            setup.add(mem1);

            // sanity check
            setup.useConsortium();
            String orig = testFacade.remoteGetRemoteProperty(key);
            assertNull("Property should start off as null",orig);
            ApplicationHelper.setRemoteGlobalProperty(logger,key,"testing");
            orig = testFacade.remoteGetRemoteProperty(key);
            assertEquals("testing",orig);

            ApplicationHelper.removeRemoteGlobalProperty(logger,key);
            orig = testFacade.remoteGetRemoteProperty(key);
            // Removal leaves "" rather than null, so a removed key reads differently from one that
            // was never set.
            assertEquals("Property should be empty", "", orig);

            setup.useConsortiumMember(mem1);
            orig = testFacade.remoteGetRemoteProperty(key);
            // should still be empty
            assertEquals("Property should be empty", "", orig);
            ApplicationHelper.setRemoteGlobalProperty(logger,key,"member testing");
            // Set then remove while at member scope, so the consortium read below checks that a
            // member-level removal reaches the shared value.
            ApplicationHelper.removeRemoteGlobalProperty(logger,key);
            orig = testFacade.remoteGetRemoteProperty(key);
            assertEquals("Property should be empty", "", orig);

            setup.useConsortium();

            // consortium value should be empty as well
            orig = testFacade.remoteGetRemoteProperty(key);
            assertEquals("Property should be empty", "", orig);
        }
        finally {
            setup.removeAdds();
            if (testFacade != null) {
                // Both property tests use the key "testSetRemoteProperty", so resetting it to null
                // keeps the other test's opening assertNull valid.
                testFacade.remoteSetConsortiumGlobalRemoteProperty(key, null);
            }
        }
    }

    /**
     * Configures log4j through DestinyConfigurator, then hands this class's name to
     * DestinyTestRunner to run standalone.
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = { ApplicationHelperCPTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A freshly created TestSuite counts zero test cases, so this condition is true whether or
        // not test_type is set, and the methods always come from getSpecificTestMethods.
        if (testType != null || newSuite == null || newSuite
                .countTestCases() < 1) {
            newSuite = DestinyTestCase.getSpecificTestMethods(
                    ApplicationHelperCPTest.class);
        }
        // Storing the wrapper in the static field gives the test methods the same BaseTestSetup
        // instance that runs around them.
        setup = new BaseTestSetup(newSuite);
        return setup;
    }
}
