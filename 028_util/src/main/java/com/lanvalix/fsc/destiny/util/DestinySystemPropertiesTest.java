/*
 * Checks how DestinySystemProperties turns JVM system properties into typed settings. Each test
 * saves the current value of one key, then sets parsable text, garbage text or nothing, and
 * asserts on the getter's result. The key is then reset in a finally block, so the reset runs even
 * when an assert fails. The asserts pin down per-getter fallback rules: some getters return a
 * fixed default on missing or unparsable input, while others return null. suite() decides which of
 * these methods actually run, based on the test_type property.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit 3 style case: tests are public no-arg methods named test..., each picked by its method
 * name.
 */
public final class DestinySystemPropertiesTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     *  Constructor
     *
     *  @param sName the name of the test
     */
    public DestinySystemPropertiesTest(String sName) {
        // The name given here is the method that runs, which is how suite() builds tests from
        // plain strings.
        super(sName);
    }

    /**
     * Covers three port cases: a numeric value is returned as given, and both a missing key and
     * non-numeric text give 80.
     */
    public void testGetAOLPort() throws Exception {
        int DEFAULT_AOL_PORT = 80;
        // Saved before any change; null means the key was absent, which the finally block uses to
        // choose between removing the key and resetting it.
        String currentProp = System.getProperty("AOL_PORT");

        try {
            int newPort = 3000;
            // Concatenating with "" turns 3000 into the string "3000", since system properties
            // hold text only.
            System.setProperty("AOL_PORT", newPort+"");
            assertEquals("Did not get correct port", newPort, DestinySystemProperties.getAOLPort());

            // Removing through the Properties map has the same effect as System.clearProperty,
            // leaving the getter with no value.
            System.getProperties().remove("AOL_PORT");
            assertEquals("Did not get correct port", DEFAULT_AOL_PORT, DestinySystemProperties.getAOLPort());

            System.setProperty("AOL_PORT", "bogus");
            assertEquals("Did not get correct port", DEFAULT_AOL_PORT, DestinySystemProperties.getAOLPort());
        } finally {
            // Putting back the exact prior state matters because System properties are shared by
            // every test in the JVM.
            if (currentProp == null) {
                System.getProperties().remove("AOL_PORT");
            } else {
                System.setProperty("AOL_PORT", currentProp);
            }
        }
    }

    /**
     * With "500" the getter returns 500; with "junk" it falls back to 5000 rather than throwing,
     * so bad configuration yields the default.
     */
    public void testGetMaxQuizzesToSearchForOnSearchResults() throws Exception {
        final int DEFAULT = 5000;

        String orig = System.getProperty(DestinySystemProperties.MAX_QUIZZES_TO_SEARCH_FOR_ON_SEARCH_RESULTS);

        try {
            System.setProperty(DestinySystemProperties.MAX_QUIZZES_TO_SEARCH_FOR_ON_SEARCH_RESULTS, "500");
            assertEquals(500, DestinySystemProperties.getMaxQuizzesToSearchForOnSearchResults());

            System.setProperty(DestinySystemProperties.MAX_QUIZZES_TO_SEARCH_FOR_ON_SEARCH_RESULTS, "junk");
            assertEquals(DEFAULT, DestinySystemProperties.getMaxQuizzesToSearchForOnSearchResults());
        } finally {
            // The original value is put back only when it has text; StringHelper.isEmpty is used
            // here instead of a plain null check.
            if (!StringHelper.isEmpty(orig)) {
                System.setProperty(DestinySystemProperties.MAX_QUIZZES_TO_SEARCH_FOR_ON_SEARCH_RESULTS, orig);
            }
        }
    }

    /**
     * Same pattern with a default of 500: "300" parses to 300 and "junk" gives 500. The getter's
     * name lacks the Max prefix that the key constant has.
     */
    public void testGetMaxBibReviewsCutoff() throws Exception {
        final int DEFAULT = 500;

        String orig = System.getProperty(DestinySystemProperties.MAX_BIB_REVIEWS_CUTOFF);

        try {
            System.setProperty(DestinySystemProperties.MAX_BIB_REVIEWS_CUTOFF, "300");
            assertEquals(300, DestinySystemProperties.getBibReviewsCutoff());

            System.setProperty(DestinySystemProperties.MAX_BIB_REVIEWS_CUTOFF, "junk");
            assertEquals(DEFAULT, DestinySystemProperties.getBibReviewsCutoff());
        } finally {
            if (!StringHelper.isEmpty(orig)) {
                System.setProperty(DestinySystemProperties.MAX_BIB_REVIEWS_CUTOFF, orig);
            }
        }
    }

    /**
     * Adds the absent-key case: clearing the key first shows the getter returns 1000 when nothing
     * is set, as it does for "junk".
     */
    public void testGetMaximumTransferArchiveResults() throws Exception {
        final int DEFAULT = 1000;

        String orig = System.getProperty(DestinySystemProperties.MAX_TRANSFER_ARCHIVE_RESULTS);

        try {
            System.clearProperty(DestinySystemProperties.MAX_TRANSFER_ARCHIVE_RESULTS);
            assertEquals(DEFAULT, DestinySystemProperties.getMaximumTransferArchiveResults());

            System.setProperty(DestinySystemProperties.MAX_TRANSFER_ARCHIVE_RESULTS, "300");
            assertEquals(300, DestinySystemProperties.getMaximumTransferArchiveResults());

            System.setProperty(DestinySystemProperties.MAX_TRANSFER_ARCHIVE_RESULTS, "junk");
            assertEquals(DEFAULT, DestinySystemProperties.getMaximumTransferArchiveResults());
        } finally {
            // An empty or null original means the key is cleared, so the property does not keep
            // the last test value.
            if (StringHelper.isEmpty(orig)) {
                System.clearProperty(DestinySystemProperties.MAX_TRANSFER_ARCHIVE_RESULTS);
            } else {
                System.setProperty(DestinySystemProperties.MAX_TRANSFER_ARCHIVE_RESULTS, orig);
            }
        }
    }

    /**
     * The flag defaults to false: it is false when cleared, true for "true", and false again for
     * the non-boolean text "1234".
     */
    public void testGetTextbookDistrictFineReportSuppress() throws Exception {
        final boolean DEFAULT = false;

        String orig = System.getProperty(DestinySystemProperties.TEXTBOOK_DISTRICT_FINE_REPORT_SUPPRESS);

        try {
            System.clearProperty(DestinySystemProperties.TEXTBOOK_DISTRICT_FINE_REPORT_SUPPRESS);
            assertEquals(DEFAULT, DestinySystemProperties.getTextbookDistrictFineReportSuppress());

            System.setProperty(DestinySystemProperties.TEXTBOOK_DISTRICT_FINE_REPORT_SUPPRESS, "true");
            assertEquals(true, DestinySystemProperties.getTextbookDistrictFineReportSuppress());

            System.setProperty(DestinySystemProperties.TEXTBOOK_DISTRICT_FINE_REPORT_SUPPRESS, "1234");
            assertEquals(DEFAULT, DestinySystemProperties.getTextbookDistrictFineReportSuppress());
        } finally {
            if (StringHelper.isEmpty(orig)) {
                System.clearProperty(DestinySystemProperties.TEXTBOOK_DISTRICT_FINE_REPORT_SUPPRESS);
            } else {
                System.setProperty(DestinySystemProperties.TEXTBOOK_DISTRICT_FINE_REPORT_SUPPRESS, orig);
            }
        }
    }

    /**
     * Unlike the int getters, this one returns a Long that is null on unparsable text, so callers
     * must check for null instead of relying on a default.
     */
    public void testGetDigitalResourceDriveSpaceLimitInKilobytes() throws Exception {
        String orig = System.getProperty("DIGITAL_RESOURCE_DRIVE_SPACE_LIMIT_IN_KILOBYTES");

        try {
            System.setProperty("DIGITAL_RESOURCE_DRIVE_SPACE_LIMIT_IN_KILOBYTES", "300");
            // new Long(300) is compared with equals, so the getter must box the value as a Long,
            // not an Integer, for this to pass.
            assertEquals(new Long(300), DestinySystemProperties.getDigitalResourceDriveSpaceLimitInKilobytes());

            System.setProperty("DIGITAL_RESOURCE_DRIVE_SPACE_LIMIT_IN_KILOBYTES", "junk");
            assertNull(DestinySystemProperties.getDigitalResourceDriveSpaceLimitInKilobytes());
        } finally {
            if (!StringHelper.isEmpty(orig)) {
                System.setProperty("DIGITAL_RESOURCE_DRIVE_SPACE_LIMIT_IN_KILOBYTES", orig);
            } else {
                // Without an original, the key is left set to an empty string rather than removed.
                System.setProperty("DIGITAL_RESOURCE_DRIVE_SPACE_LIMIT_IN_KILOBYTES", "");
            }
        }
    }

    public void testGetServerNameForSocialMediaLinks() throws Exception {
        String orig = System.getProperty("DESTINY_SERVER_NAME_SOCIAL_MEDIA_LINKS");

        try {
            // The value is plain text and comes back unchanged; no parsing or fallback is checked
            // for this key.
            System.setProperty("DESTINY_SERVER_NAME_SOCIAL_MEDIA_LINKS", "desitny.mysite.org");
            assertEquals("desitny.mysite.org", DestinySystemProperties.getServerNameForSocialMediaLinks());
        } finally {
            if (!StringHelper.isEmpty(orig)) {
                System.setProperty("DESTINY_SERVER_NAME_SOCIAL_MEDIA_LINKS", orig);
            } else {
                System.setProperty("DESTINY_SERVER_NAME_SOCIAL_MEDIA_LINKS", "");
            }
        }
    }

    public void testGetServerPortForSocialMediaLinks() throws Exception {
        String orig = System.getProperty("DESTINY_SERVER_PORT_SOCIAL_MEDIA_LINKS");

        try {
            System.setProperty("DESTINY_SERVER_PORT_SOCIAL_MEDIA_LINKS", "8500");
            // Port text "8500" gives Long 8500 and "junk" gives null, the same null-on-failure
            // rule as the drive space limit.
            assertEquals(new Long(8500), DestinySystemProperties.getServerPortForSocialMediaLinks());

            System.setProperty("DESTINY_SERVER_PORT_SOCIAL_MEDIA_LINKS", "junk");
            assertNull(DestinySystemProperties.getServerPortForSocialMediaLinks());
        } finally {
            if (!StringHelper.isEmpty(orig)) {
                System.setProperty("DESTINY_SERVER_PORT_SOCIAL_MEDIA_LINKS", orig);
            } else {
                System.setProperty("DESTINY_SERVER_PORT_SOCIAL_MEDIA_LINKS", "");
            }
        }
    }

    /**
     * The expected name depends on ContextManager's consortium mode, where a longer name with a
     * distributed suffix is expected. No property is set, so the result reflects the running
     * context.
     */
    public void testGetProductName() throws Exception {
        if (ContextManager.getContextManager().isInConsortiumMode()) {
        	assertEquals("Product name", "Destiny Resource Manager - Distributed", DestinySystemProperties.getProductName());
        } else {
        	assertEquals("Product name", "Destiny Resource Manager", DestinySystemProperties.getProductName());
        }
    }

    /**
     * Pins down what counts as set: a key holding an empty string is treated as not set. A null
     * array, an empty array or an array holding only null all give false.
     */
    public void testIsAnySystemPropertySet() throws Exception {
        String origBob = null;
        String origMary = null;
        String origSue = null;
        String origClark = null;

        try {
            // System.setProperty and System.clearProperty return the previous value, which is how
            // the originals are captured while the fixture is set up.
            origBob = System.setProperty("bob", "bob");
            origMary = System.setProperty("mary", "mary");
            origSue = System.clearProperty("sue");
            // clark holds "" so the asserts can show that an empty value does not count as set.
            origClark = System.setProperty("clark", "");

            assertFalse(DestinySystemProperties.isAnySystemPropertySet(new String[] {}));
            assertFalse(DestinySystemProperties.isAnySystemPropertySet(new String[] { null }));
            assertFalse(DestinySystemProperties.isAnySystemPropertySet((String[]) null));

            assertFalse(DestinySystemProperties.isAnySystemPropertySet(new String[] { "sue" } ));
            assertFalse(DestinySystemProperties.isAnySystemPropertySet(new String[] { "clark" } ));

            // One set key is enough: sue is cleared but bob holds "bob", so the result is true.
            assertTrue(DestinySystemProperties.isAnySystemPropertySet(new String[] { "sue", "bob" } ));
            assertTrue(DestinySystemProperties.isAnySystemPropertySet(new String[] { "mary", "bob" } ));
            assertTrue(DestinySystemProperties.isAnySystemPropertySet(new String[] { "clark", "mary", "bob" } ));
        } finally {
            // Each key is reset only when it held a value before the test.
            if (origBob != null) {
                System.setProperty("bob", origBob);
            }
            if (origMary != null) {
                System.setProperty("mary", origMary);
            }
            if (origSue != null) {
                System.setProperty("sue", origSue);
            }
            if (origClark != null) {
                System.setProperty("clark", origClark);
            }

        }
    }

    /**
     * Uses the TestSystemProperty wrapper instead of a manual save and reset. Both wrappers start
     * with a null value, and remove is called in finally so it runs even when an assert fails.
     */
    public void testAllianceLexileSettings() throws Exception {
        TestSystemProperty errorsInMins = TestSystemProperty.createGlobal("ALLIANCE_LEXILE_PAUSE_FOR_ERRORS_IN_MINS", null);
        TestSystemProperty pauseInMillis = TestSystemProperty.createGlobal("ALIANCE_LEXILE_PAUSE_IN_MILLIS", null);
        try {
            errorsInMins.add();
            pauseInMillis.add();

            // With no value set, the pause getter gives 500 milliseconds and the error pause gives
            // 30 minutes. Numeric values replace them, and "JUNK" brings the defaults back.
            assertEquals(500l, DestinySystemProperties.getDefaultAllianceLexileReconJobPauseInMillis());
            assertEquals(30, DestinySystemProperties.getDefaultAllianceLexileReconJobPauseForErrorsInMins());

            errorsInMins.setValue(3);
            assertEquals(3, DestinySystemProperties.getDefaultAllianceLexileReconJobPauseForErrorsInMins());

            pauseInMillis.setValue(400);
            assertEquals(400l, DestinySystemProperties.getDefaultAllianceLexileReconJobPauseInMillis());

            errorsInMins.setValue("JUNK");
            assertEquals(30, DestinySystemProperties.getDefaultAllianceLexileReconJobPauseForErrorsInMins());

            pauseInMillis.setValue("JUNK");
            assertEquals(500l, DestinySystemProperties.getDefaultAllianceLexileReconJobPauseInMillis());
        } finally {
            errorsInMins.remove();
            pauseInMillis.remove();
        }
    }

    /**
     * Unlike the transfer archive limit, this getter returns null both when the key is cleared and
     * when it holds "junk"; with "300" it returns a number whose intValue is 300.
     */
    public void testGetMaximumDistrictFineResults() throws Exception {
        String orig = System.getProperty(DestinySystemProperties.MAX_DISTRICT_FINE_REPORT_RESULTS);

        try {
            System.clearProperty(DestinySystemProperties.MAX_DISTRICT_FINE_REPORT_RESULTS);
            assertNull(DestinySystemProperties.getMaximumDistrictFineReportResults());

            System.setProperty(DestinySystemProperties.MAX_DISTRICT_FINE_REPORT_RESULTS, "300");
            assertEquals(300, DestinySystemProperties.getMaximumDistrictFineReportResults().intValue());

            System.setProperty(DestinySystemProperties.MAX_DISTRICT_FINE_REPORT_RESULTS, "junk");
            assertNull(DestinySystemProperties.getMaximumDistrictFineReportResults());
        } finally {
            if (StringHelper.isEmpty(orig)) {
                System.clearProperty(DestinySystemProperties.MAX_DISTRICT_FINE_REPORT_RESULTS);
            } else {
                System.setProperty(DestinySystemProperties.MAX_DISTRICT_FINE_REPORT_RESULTS, orig);
            }
        }
    }

    /**
     * Same null-when-absent-or-invalid rule for the fine increment. intValue is called only after
     * a valid value is set, since calling it on null would throw a NullPointerException.
     */
    public void testGetMaxFineIncrement() throws Exception {
        String orig = System.getProperty(DestinySystemProperties.MAX_FINE_INCREMENT);

        try {
            System.clearProperty(DestinySystemProperties.MAX_FINE_INCREMENT);
            assertNull(DestinySystemProperties.getMaximumFineIncrement());

            System.setProperty(DestinySystemProperties.MAX_FINE_INCREMENT, "300");
            assertEquals(300, DestinySystemProperties.getMaximumFineIncrement().intValue());

            System.setProperty(DestinySystemProperties.MAX_FINE_INCREMENT, "junk");
            assertNull(DestinySystemProperties.getMaximumFineIncrement());
        } finally {
            if (StringHelper.isEmpty(orig)) {
                System.clearProperty(DestinySystemProperties.MAX_FINE_INCREMENT);
            } else {
                System.setProperty(DestinySystemProperties.MAX_FINE_INCREMENT, orig);
            }
        }
    }

    /**
     * A cleared key gives false and "true" gives true; other text is not tested here.
     */
    public void testIsAllowAddStateOwnedCopies() throws Exception {
        String orig = System.getProperty("ALLOW_ADD_STATE_OWNED_COPIES");

        try {
            System.clearProperty("ALLOW_ADD_STATE_OWNED_COPIES");

            assertFalse(DestinySystemProperties.isAllowAddStateOwnedCopies());

            System.setProperty("ALLOW_ADD_STATE_OWNED_COPIES", "true");

            assertTrue(DestinySystemProperties.isAllowAddStateOwnedCopies());
        } finally {
            if (StringHelper.isEmpty(orig)) {
                System.clearProperty("ALLOW_ADD_STATE_OWNED_COPIES");
            } else {
                System.setProperty("ALLOW_ADD_STATE_OWNED_COPIES", orig);
            }
        }
    }

    /**
     * Long threshold: "500" gives 500 and "junk" falls back to 1000.
     */
    public void testGetPatronRemoveSiteAssociationsRemovedLinesThreshhold() throws Exception {

        String orig = System.getProperty("PROPERTY_PATRON_REMOVE_SITE_ASSOCIATIONS_REMOVED_LINES_THRESHOLD");

        try {
            System.setProperty("PROPERTY_PATRON_REMOVE_SITE_ASSOCIATIONS_REMOVED_LINES_THRESHOLD", "500");
            assertEquals(500L, DestinySystemProperties.getPatronRemoveSiteAssociationsRemovedLinesThreshhold());

            System.setProperty("PROPERTY_PATRON_REMOVE_SITE_ASSOCIATIONS_REMOVED_LINES_THRESHOLD", "junk");
            assertEquals(1000L, DestinySystemProperties.getPatronRemoveSiteAssociationsRemovedLinesThreshhold());
        } finally {
            if (!StringHelper.isEmpty(orig)) {
                System.setProperty("PROPERTY_PATRON_REMOVE_SITE_ASSOCIATIONS_REMOVED_LINES_THRESHOLD", orig);
            }
        }
    }

    /**
     * Int threshold for consecutive failures: "50" gives 50 and "junk" falls back to 10.
     */
    public void testGetPatronRemoveSiteAssociationsThresholdOfConsecutiveFailuresForJobAbort() throws Exception {

        String orig = System.getProperty("PROPERTY_PATRON_REMOVE_SITE_ASSOCIATIONS_THRESHOLD_OF_CONSECUTIVE_FAILURES_FOR_JOB_ABORT");

        try {
            System.setProperty("PROPERTY_PATRON_REMOVE_SITE_ASSOCIATIONS_THRESHOLD_OF_CONSECUTIVE_FAILURES_FOR_JOB_ABORT", "50");
            assertEquals(50, DestinySystemProperties.getPatronRemoveSiteAssociationsThresholdOfConsecutiveFailuresForJobAbort());

            System.setProperty("PROPERTY_PATRON_REMOVE_SITE_ASSOCIATIONS_THRESHOLD_OF_CONSECUTIVE_FAILURES_FOR_JOB_ABORT", "junk");
            assertEquals(10, DestinySystemProperties.getPatronRemoveSiteAssociationsThresholdOfConsecutiveFailuresForJobAbort());
        } finally {
            if (!StringHelper.isEmpty(orig)) {
                System.setProperty("PROPERTY_PATRON_REMOVE_SITE_ASSOCIATIONS_THRESHOLD_OF_CONSECUTIVE_FAILURES_FOR_JOB_ABORT", orig);
            }
        }
    }

    ///////////////////////////////////////////////////////////////
    // Don't add any tests after this method.
    ///////////////////////////////////////////////////////////////
    public static void main(String[] args) {
        // DestinyTestRunner.main receives this class name as its only argument, after
        // DestinyConfigurator.configure has run.
        String[] testCaseName = { DestinySystemPropertiesTest.class.getName() };
        DestinyConfigurator.configure();
        DestinyTestRunner.main(testCaseName);
    }

    /** Runs the test
     *  @return The suite of tests for this class
     * */
    public static Test suite() {
        //The test_type is read from the system properties
        String testType = System.getProperty("test_type");
        // Without a test_type property, only the two social media tests added on the next line
        // run. When test_type is set, the suite is rebuilt from this class instead.
        TestSuite newSuite = new TestSuite();
        newSuite.addTest(new DestinySystemPropertiesTest("testGetServerNameForSocialMediaLinks"));newSuite.addTest(new DestinySystemPropertiesTest("testGetServerPortForSocialMediaLinks"));

        //When a test type is given or no tests were added, the test methods are picked from the class.
        if ((testType != null) || ((newSuite == null) || (newSuite.countTestCases() < 1))) {
            // The hand-built suite is discarded and replaced by whatever getSpecificTestMethods
            // selects from this class.
            newSuite = getSpecificTestMethods(DestinySystemPropertiesTest.class);
        }
        return newSuite;
    }

}
