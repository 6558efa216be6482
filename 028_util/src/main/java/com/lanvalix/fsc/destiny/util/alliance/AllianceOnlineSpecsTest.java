/*
 * Exercises AllianceOnlineSpecs through the state it reads and writes: the
 * ALLIANCE_SAGEBRUSH_RP_EMAIL_ADDRESS and AWOL_EMULATION system properties, and the
 * ALLIANCE_LAUSD_CUSTOMER entry in the current thread's UserContext. testValidateLAUSDCustomer
 * sets the configured address and calls validateLAUSDCustomer. It checks the returned boolean and
 * also whether the thread entry was stored as Boolean.TRUE or removed.
 * testShouldAllowReadingPrograms sets that entry and the emulation property directly, then checks
 * shouldAllowReadingProgramsInAllianceResults for each combination. setUp and tearDown clear the
 * thread entry and the emulation property so that no test sees values left by another.
 */
package com.lanvalix.fsc.destiny.util.alliance;

import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests for {@link AllianceOnlineSpecs}.
 */
public final class AllianceOnlineSpecsTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public AllianceOnlineSpecsTest(String name) {
        super(name);
    }

    /**
     * Clearing happens before super.setUp, so the base setup and each test start with no customer
     * flag and no emulation property on this thread.
     */
    @Override
    public void setUp() throws Exception {
        UserContext.getMyThreadUserContext().remove("ALLIANCE_LAUSD_CUSTOMER");
        System.getProperties().remove("AWOL_EMULATION");
        super.setUp();
    }

    /**
     * The same two keys are cleared after each test, because the thread-bound flag would otherwise
     * carry into a later test run on the same thread.
     */
    @Override
    public void tearDown() throws Exception {
        UserContext.getMyThreadUserContext().remove("ALLIANCE_LAUSD_CUSTOMER");
        System.getProperties().remove("AWOL_EMULATION");
        super.tearDown();
    }

    /**
     * Each call must return the right answer and also leave the thread flag in step with it. The
     * flag is Boolean.TRUE after a match and absent after any miss, even when the previous call
     * matched.
     */
    public void testValidateLAUSDCustomer()
    throws Exception {
        // An empty configured address means no input matches, not even a well-formed one. setUp
        // and tearDown do not clear this property, so the test sets it itself.
        System.setProperty("ALLIANCE_SAGEBRUSH_RP_EMAIL_ADDRESS", "");

        assertFalse("without a configured email address to look for we should not find an lausd customer",
                AllianceOnlineSpecs.validateLAUSDCustomer("user@school.example"));
        assertNull("property should be removed when current thread is not a valid lausd customer",
                UserContext.getMyObject("ALLIANCE_LAUSD_CUSTOMER"));

        System.setProperty("ALLIANCE_SAGEBRUSH_RP_EMAIL_ADDRESS", "user@school.example");
        assertTrue("With a configured email addres to look for we should find an lausd customer",
                AllianceOnlineSpecs.validateLAUSDCustomer("user@school.example"));
        assertEquals("once configured, it should stick for the current thread", Boolean.TRUE,
                UserContext.getMyObject("ALLIANCE_LAUSD_CUSTOMER"));
        // This miss must drop the flag stored by the match just above.
        assertFalse("blank email always false", AllianceOnlineSpecs.validateLAUSDCustomer(""));
        assertNull("property should be removed when current thread is not a valid lausd customer",
                UserContext.getMyObject("ALLIANCE_LAUSD_CUSTOMER"));

        assertFalse("null email always false", AllianceOnlineSpecs.validateLAUSDCustomer(null));
        assertNull("property should be removed when current thread is not a valid lausd customer",
                UserContext.getMyObject("ALLIANCE_LAUSD_CUSTOMER"));

        // Mixed case still matches the configured lower-case address and sets the flag again.
        assertTrue("email validation should be case insensitive",
                AllianceOnlineSpecs.validateLAUSDCustomer("UsEr@ScHoOl.ExAmPlE"));
        assertEquals("once configured, it should stick for the current thread", Boolean.TRUE,
                UserContext.getMyObject("ALLIANCE_LAUSD_CUSTOMER"));

        // A different local part fails, so near matches are not accepted.
        assertFalse("email validation should be exact match",
                AllianceOnlineSpecs.validateLAUSDCustomer("user1@school.example"));
        assertNull("property should be removed when current thread is not a valid lausd customer",
                UserContext.getMyObject("ALLIANCE_LAUSD_CUSTOMER"));

        // A different domain fails in the same way.
        assertFalse("email validation should be exact match",
                AllianceOnlineSpecs.validateLAUSDCustomer("user@school1.example"));
        assertNull("property should be removed when current thread is not a valid lausd customer",
                UserContext.getMyObject("ALLIANCE_LAUSD_CUSTOMER"));

        // With nothing configured, an empty input is still false, so two empty strings do not
        // count as a match.
        System.setProperty("ALLIANCE_SAGEBRUSH_RP_EMAIL_ADDRESS", "");
        assertFalse("blank email always false", AllianceOnlineSpecs.validateLAUSDCustomer(""));
        assertNull("property should be removed when current thread is not a valid lausd customer",
                UserContext.getMyObject("ALLIANCE_LAUSD_CUSTOMER"));
        // Leaves the address empty for any later test in the same JVM.
        System.setProperty("ALLIANCE_SAGEBRUSH_RP_EMAIL_ADDRESS", "");
    }

    /**
     * Walks all nine pairs of emulation property (absent, "false", "true") and thread flag
     * (absent, FALSE, TRUE). Each pair sets both values, so the result of one check does not
     * depend on the one before.
     */
    public void testShouldAllowReadingPrograms() {
        System.getProperties().remove("AWOL_EMULATION");
        UserContext.getMyThreadUserContext().remove("ALLIANCE_LAUSD_CUSTOMER");
        assertFalse(AllianceOnlineSpecs.shouldAllowReadingProgramsInAllianceResults());
        System.getProperties().remove("AWOL_EMULATION");
        UserContext.getMyThreadUserContext().putObject("ALLIANCE_LAUSD_CUSTOMER", Boolean.TRUE);
        assertFalse(AllianceOnlineSpecs.shouldAllowReadingProgramsInAllianceResults());
        System.getProperties().remove("AWOL_EMULATION");
        UserContext.getMyThreadUserContext().putObject("ALLIANCE_LAUSD_CUSTOMER", Boolean.FALSE);
        assertFalse(AllianceOnlineSpecs.shouldAllowReadingProgramsInAllianceResults());
        System.setProperty("AWOL_EMULATION", "false");
        UserContext.getMyThreadUserContext().putObject("ALLIANCE_LAUSD_CUSTOMER", Boolean.TRUE);
        assertFalse(AllianceOnlineSpecs.shouldAllowReadingProgramsInAllianceResults());
        System.setProperty("AWOL_EMULATION", "false");
        UserContext.getMyThreadUserContext().putObject("ALLIANCE_LAUSD_CUSTOMER", Boolean.FALSE);
        assertFalse(AllianceOnlineSpecs.shouldAllowReadingProgramsInAllianceResults());
        System.setProperty("AWOL_EMULATION", "false");
        UserContext.getMyThreadUserContext().remove("ALLIANCE_LAUSD_CUSTOMER");
        assertFalse(AllianceOnlineSpecs.shouldAllowReadingProgramsInAllianceResults());
        System.setProperty("AWOL_EMULATION", "true");
        UserContext.getMyThreadUserContext().remove("ALLIANCE_LAUSD_CUSTOMER");
        assertFalse(AllianceOnlineSpecs.shouldAllowReadingProgramsInAllianceResults());
        System.setProperty("AWOL_EMULATION", "true");
        UserContext.getMyThreadUserContext().putObject("ALLIANCE_LAUSD_CUSTOMER", Boolean.FALSE);
        assertFalse(AllianceOnlineSpecs.shouldAllowReadingProgramsInAllianceResults());
        System.setProperty("AWOL_EMULATION", "true");
        UserContext.getMyThreadUserContext().putObject("ALLIANCE_LAUSD_CUSTOMER", Boolean.TRUE);
        // The only pair of the nine that is expected to allow reading programs: emulation "true"
        // and the flag Boolean.TRUE.
        assertTrue(AllianceOnlineSpecs.shouldAllowReadingProgramsInAllianceResults());
    }

    /**
     * Runs this class on its own from the command line, after calling
     * DestinyConfigurator.configure().
     */
    public static void main(String [] args) throws Exception {
        DestinyConfigurator.configure();
        String[] testCaseName = { AllianceOnlineSpecsTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A freshly built TestSuite holds no tests, so countTestCases() is 0 and this branch is
        // taken whatever test_type is. The suite therefore always comes from
        // getSpecificTestMethods.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(AllianceOnlineSpecsTest.class);
        }
        return newSuite;
    }
}
