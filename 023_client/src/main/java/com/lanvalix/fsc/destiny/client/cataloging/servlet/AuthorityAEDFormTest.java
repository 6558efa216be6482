/*
 * Tests the static AuthorityAEDForm.processTracingTagAndType method. It takes a request parameter
 * name and value, and when the name matches a tracing pattern it writes the value into an
 * AuthorityMarcLineItem of a tracing-tag list. Each test builds an authority record with fixed tag
 * 8, a 110 heading and eleven 410/510 subfield tags, wraps it in AuthorityMarcVO, and edits the
 * list from getTracingTags() in place. The static setup is assigned in suite() and supplies the
 * admin session store that setUp prepares before each test.
 */
package com.lanvalix.fsc.destiny.client.cataloging.servlet;

import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.AllPermissions;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.AuthorityMarc;
import com.lanvalix.fsc.destiny.util.marc.AuthorityMarcLineItem;
import com.lanvalix.fsc.destiny.util.marc.AuthorityMarcVO;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * <b>Description:</b>
 * <p> Unit tests for com.lanvalix.fsc.destiny.client.cataloging.servlet.AuthorityAEDForm</p>
 */

public final class AuthorityAEDFormTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /* Constructor method of this class. */
    public AuthorityAEDFormTest(String testName) {
        super(testName);
    }

    /**
     * Assigned only in suite(). A test run without going through suite() finds it null and fails
     * in setUp.
     */
    private static BaseTestSetup setup;

    Long districtCatUser = null;

    @Override
    public void setUp() throws Exception {
        super.setUp();
        // Before each test, gives the shared admin session store a site ID of 0 and an
        // AllPermissions object.
        SessionStoreProxy store = setup.getDestinyAdminSessionStore();
        store.setProperty("destiny.site.ID", new Long(0));
        store.setPermissions(new AllPermissions());
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }

    // ------------------------------------------------------------
    // Test Methods
    // ------------------------------------------------------------

    public void testProcessTracingTag() throws Exception {
        AuthorityMarc authMarc = new AuthorityMarc();
        authMarc.addTag(authMarc.createFixedTag(8, "Dummy8"));
        authMarc.addTag(authMarc.createSubfieldTag(110, '1', '0', 'a',
                "Brotherhood of Sleeping Car Porters"));

        authMarc.addTag(authMarc.createSubfieldTag(410, '1', '0', 'a', "asdf1"));
        authMarc.addTag(authMarc.createSubfieldTag(410, '1', '0', 'a', "asdf2"));
        authMarc.addTag(authMarc.createSubfieldTag(410, '1', '0', 'a', "asdf3"));
        authMarc.addTag(authMarc.createSubfieldTag(410, '1', '0', 'a', "asdf4"));
        authMarc.addTag(authMarc.createSubfieldTag(410, '1', '0', 'a', "asdf5"));
        authMarc.addTag(authMarc.createSubfieldTag(410, '1', '0', 'a', "asdf6"));
        authMarc.addTag(authMarc.createSubfieldTag(410, '1', '0', 'a', "asdf7"));
        authMarc.addTag(authMarc.createSubfieldTag(410, '1', '0', 'a', "asdf8"));
        authMarc.addTag(authMarc.createSubfieldTag(410, '1', '0', 'a', "asdf9"));
        authMarc.addTag(authMarc.createSubfieldTag(410, '1', '0', 'a', "asdf10"));
        authMarc.addTag(authMarc.createSubfieldTag(510, '1', '0', 'a', "asdf11"));

        AuthorityMarcVO vo = new AuthorityMarcVO(authMarc);
        // The tests change this list directly, so later assertions read line items that earlier
        // calls have already changed. Indexes 0 to 6 are used below and must exist in it.
        ArrayList tags = vo.getTracingTags();

        // Names are read as tracingTagData_<valueIndex>_<tagIndex>. A prefix that does not match
        // returns false, and a non-numeric index also returns false instead of throwing.
        assertTrue("should not be considered a tracing tag", !AuthorityAEDForm
                .processTracingTagAndType("cingTagData_0_0", "xxx", tags));
        assertTrue("Eating number format exceptions and such because they shouldn't happen",
                !AuthorityAEDForm.processTracingTagAndType("tracingTagData_1asdf_1", "zzz", tags));
        // For example, tracingTagData_0_6 with xxx sets value 0 of tags.get(6) to xxx and returns
        // true.
        assertTrue("should be considered a tracing tag", AuthorityAEDForm.processTracingTagAndType(
                "tracingTagData_0_6", "xxx", tags));
        AuthorityMarcLineItem line = (AuthorityMarcLineItem) tags.get(6);
        assertEquals("new value should be picked up from parameter", "xxx", line.getValue(0));

        assertTrue("should be considered a tracing tag", AuthorityAEDForm.processTracingTagAndType(
                "tracingTagData_0_0", "xxx", tags));
        line = (AuthorityMarcLineItem) tags.get(0);
        assertEquals("new value should be picked up from parameter", "xxx", line.getValue(0));

        // The first number picks the value inside the line item and the second picks the list
        // entry, so tracingTagData_1_2 changes value 1 of tags.get(2).
        assertTrue("should be considered a tracing tag", AuthorityAEDForm.processTracingTagAndType(
                "tracingTagData_1_2", "xxx", tags));
        line = (AuthorityMarcLineItem) tags.get(2);
        assertEquals("new value should be picked up from parameter", "xxx", line.getValue(1));
    } // end of test case

    public void testProcessTracingTagType() throws Exception {
        AuthorityMarc authMarc = new AuthorityMarc();
        authMarc.addTag(authMarc.createFixedTag(8, "Dummy8"));
        authMarc.addTag(authMarc.createSubfieldTag(110, '1', '0', 'a',
                "Brotherhood of Sleeping Car Porters"));
        authMarc.addTag(authMarc.createSubfieldTag(410, '1', '0', 'a', "asdf1"));
        authMarc.addTag(authMarc.createSubfieldTag(410, '1', '0', 'a', "asdf2"));
        authMarc.addTag(authMarc.createSubfieldTag(410, '1', '0', 'a', "asdf3"));
        authMarc.addTag(authMarc.createSubfieldTag(410, '1', '0', 'a', "asdf4"));
        authMarc.addTag(authMarc.createSubfieldTag(410, '1', '0', 'a', "asdf5"));
        authMarc.addTag(authMarc.createSubfieldTag(410, '1', '0', 'a', "asdf6"));
        authMarc.addTag(authMarc.createSubfieldTag(410, '1', '0', 'a', "asdf7"));
        authMarc.addTag(authMarc.createSubfieldTag(410, '1', '0', 'a', "asdf8"));
        authMarc.addTag(authMarc.createSubfieldTag(410, '1', '0', 'a', "asdf9"));
        authMarc.addTag(authMarc.createSubfieldTag(410, '1', '0', 'a', "asdf10"));
        authMarc.addTag(authMarc.createSubfieldTag(510, '1', '0', 'a', "asdf11"));

        AuthorityMarcVO vo = new AuthorityMarcVO(authMarc);
        ArrayList tags = vo.getTracingTags();

        // Type parameters use seeType_<tagIndex>. An unmatched prefix or a non-numeric index
        // returns false.
        assertTrue("should not be considered a type tag", !AuthorityAEDForm
                .processTracingTagAndType("eeType_0", "xxx", tags));
        assertTrue("Eating number format exceptions and such because they shouldn't happen",
                !AuthorityAEDForm.processTracingTagAndType("seeType_1asdf", "zzz", tags));
        // The value string becomes the line item's type, so seeType_6 with 2 makes
        // tags.get(6).getType() return 2.
        assertTrue("should be considered a type tag", AuthorityAEDForm.processTracingTagAndType(
                "seeType_6", "2", tags));
        AuthorityMarcLineItem line = (AuthorityMarcLineItem) tags.get(6);
        assertEquals("new value should be picked up from parameter", 2, line.getType());

        assertTrue("should be considered a type tag", AuthorityAEDForm.processTracingTagAndType(
                "seeType_1", "1", tags));
        line = (AuthorityMarcLineItem) tags.get(1);
        assertEquals("new value should be picked up from parameter", 1, line.getType());

        // Sending seeType_1 again with 2 replaces the type 1 written just above, so a later
        // parameter overwrites an earlier one for the same entry.
        assertTrue("should be considered a seeType tag - null should be ignored",
                AuthorityAEDForm.processTracingTagAndType("seeType_1", "2", tags));
        line = (AuthorityMarcLineItem) tags.get(1);
        assertEquals("new value should be picked up from parameter", 2, line.getType());
    } // end of test case

    // ------------------------------------------------------------
    // Main
    // ------------------------------------------------------------

    /*  This method is used to run the test cases in the class. */
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = { AuthorityAEDFormTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /* This method returns a test */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // newSuite is new and empty here, so countTestCases() is 0 and this branch always runs.
        // The suite is therefore always built by getSpecificTestMethods, whatever test_type holds.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            // methods enabled by AllTests.TEST_ALL_TEST_TYPE.
            newSuite = getSpecificTestMethods(AuthorityAEDFormTest.class);
        }
        // The wrapper is both returned and kept in the static field, so setUp and the tests can
        // reach its session stores.
        setup = new BaseTestSetup(newSuite);
        return setup;
    }
} // end of test case
