/*
 * HttpUnit tests for the offline circulation page reached from the Circulation tab.
 * loginToRemoteCirc logs in and opens that page; testValidateEmptyDate uses it to submit the form
 * without a transaction date. testValidateRemoteCircPermissions changes permissions on the shared
 * admin role and checks whether the Offline Circulation link appears after each change. Tests
 * share the static setup built in suite(), and the permission test alters that shared role,
 * putting CIRC_CHECKIN and CIRC_CHECKOUT back in its finally block.
 */
package com.lanvalix.fsc.destiny.client.circulation.httptest;

import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebLink;
import com.meterware.httpunit.WebRequest;
import com.meterware.httpunit.WebResponse;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

public class RemoteCircFormTest extends DestinyTestCase {



    public final static String  TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Assigned in suite(); tests read the site ID, admin user and admin role from it, so they rely
     * on suite() having run.
     */
    private static BaseTestSetup setup = null;

    public RemoteCircFormTest(String name) {
        super(name);
    }

    /**
     * Logs in as the site admin's test patron with the literal password "password" and expects the
     * server to reject a request that carries no transactionDate parameter.
     */
    public void testValidateEmptyDate() throws Exception {
        WebConversation wc = new WebConversation();
        WebResponse response = loginToRemoteCirc(wc, setup.getSiteID(),
                setup.getSiteAdminTestPatron().getLoginName(), "password");
        WebForm form = response.getFormWithName("circulation_servlet_RemoteCircForm");
        Assert.assertNotNull("Could not find the form", form);
        WebRequest request = form.getRequest("action");
        Assert.assertNotNull("Could not get the request", request);
        // Removing the parameter entirely, rather than blanking it, tests the case where the field
        // is absent from the submission.
        request.removeParameter("transactionDate");
        response = wc.getResponse(request);
        HttpTestUtil.validateMessageBox(response, "A transaction date is required.");
    }
    
    /**
     * Each phase changes the admin role's permissions, then logs in again on the same conversation
     * before looking at the Circulation page, so each link check follows the role as just changed.
     */
    public void testValidateRemoteCircPermissions() throws Exception {

        WebConversation wc = new WebConversation();
        Long siteID = setup.getSiteID();
        // userName and password appear only in failure messages; the logins in this test go
        // through setup.getSiteAdmin().
        String userName = setup.getSiteAdminTestPatron().getLoginName();
        String password = "password";
        WebResponse response = null;
        WebLink link = null;
        
        try {
            // check that the "Offline Circulation" link is available to user with all direct circ permissions
            setup.addPermissionToRole(setup.getAdminRoleID(), Permission.CIRC_CHECKIN);
            setup.addPermissionToRole(setup.getAdminRoleID(), Permission.CIRC_CHECKOUT);
            response = HttpTestUtil.login(wc, siteID, setup.getSiteAdmin());
            Assert.assertNotNull("Couldn't login " + userName + "  " + password, response);
            response = HttpTestUtil.followLinkWithID(response, "TopLevelCirculation");
            assertNotNull("Circulation tab should still be available", response);
            // Only this first phase follows the link, so the link must be present and usable; the
            // later phases just look it up and expect null.
            response = HttpTestUtil.followLinkWithID(response, "Offline Circulation");
            assertNotNull("Remote Circ link should still be available", response);

            // check that the "Offline Circulation" link is NOT available to user with no permissions
            setup.removePermission(setup.getAdminRoleID(), Permission.CIRC_CHECKIN);
            setup.removePermission(setup.getAdminRoleID(), Permission.CIRC_CHECKOUT);
            // The textbook permissions are removed as well, and none of the later phases add them
            // back, so the last three checks run without either textbook permission.
            setup.removePermission(setup.getAdminRoleID(), Permission.CIRC_CHECKIN_TEXTBOOK);
            setup.removePermission(setup.getAdminRoleID(), Permission.CIRC_CHECKOUT_TEXTBOOK);
            response = HttpTestUtil.login(wc, siteID, setup.getSiteAdmin());
            Assert.assertNotNull("Couldn't login " + userName + "  " + password, response);
            response = HttpTestUtil.followLinkWithID(response, "TopLevelCirculation");
            assertNotNull("Circulation tab should still be available", response);
            link = response.getLinkWithID("Offline Circulation");
            Assert.assertNull("Remote Circ link should NOT be available", link);
            
            // check that the "Offline Circulation" link is NOT available to user with CIRC_CHECKIN permission
            setup.removePermission(setup.getAdminRoleID(), Permission.CIRC_CHECKOUT);
            setup.addPermissionToRole(setup.getAdminRoleID(), Permission.CIRC_CHECKIN);
            response = HttpTestUtil.login(wc, siteID, setup.getSiteAdmin());
            Assert.assertNotNull("Couldn't login " + userName + "  " + password, response);
            response = HttpTestUtil.followLinkWithID(response, "TopLevelCirculation");
            assertNotNull("Circulation tab should still be available", response);
            link = response.getLinkWithID("Offline Circulation");
            Assert.assertNull("Remote Circ link should NOT be available", link);
            
            // check that the "Offline Circulation" link is NOT available to user with CIRC_CHECKOUT permission
            setup.removePermission(setup.getAdminRoleID(), Permission.CIRC_CHECKIN);
            setup.addPermissionToRole(setup.getAdminRoleID(), Permission.CIRC_CHECKOUT);
            response = HttpTestUtil.login(wc, siteID, setup.getSiteAdmin());
            Assert.assertNotNull("Couldn't login " + userName + "  " + password, response);
            response = HttpTestUtil.followLinkWithID(response, "TopLevelCirculation");
            assertNotNull("Circulation tab should still be available", response);
            link = response.getLinkWithID("Offline Circulation");
            Assert.assertNull("Remote Circ link should NOT be available", link);
            
        }
        finally {
            // Runs whether or not an assertion failed, so the shared admin role ends with both
            // direct circulation permissions for the tests that follow.
            setup.addPermissionToRole(setup.getAdminRoleID(), Permission.CIRC_CHECKIN);
            setup.addPermissionToRole(setup.getAdminRoleID(), Permission.CIRC_CHECKOUT);
        }
    }

    /**
     * Unlike the fine helpers, this takes a raw login name and password and returns whatever page
     * the Offline Circulation link leads to, without checking that page itself.
     */
    public static WebResponse loginToRemoteCirc(WebConversation wc, Long siteID, String userName, String password) throws Exception {
        WebResponse response = HttpTestUtil.login(wc, siteID, userName, password);
        Assert.assertNotNull("Couldn't login " + userName + "  " + password, response);
        response = HttpTestUtil.followLinkWithID(response, "TopLevelCirculation");
        response = HttpTestUtil.followLinkWithID(response, "Offline Circulation");
        return response;
    }

    /**
     * Lets the class run on its own: configuration runs first, then DestinyTestRunner is given
     * this class's name.
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();

        String[] testCaseName = { RemoteCircFormTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // Without the test_type system property the suite holds only testValidateEmptyDate;
        // because one test is added, the count check below cannot trigger, and
        // testValidateRemoteCircPermissions is not part of this default suite.
        newSuite.addTest(new RemoteCircFormTest("testValidateEmptyDate"));

        // A non-null test_type replaces the hand-built suite with the result of
        // getSpecificTestMethods.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1 ) {
            newSuite = getSpecificTestMethods(RemoteCircFormTest.class);
        }

        // Wraps whichever suite was chosen and stores the wrapper in the static field the tests
        // read.
        setup = new BaseTestSetup(newSuite);

        return setup;
    }

}
