/*
 * Unit tests for WebSiteCitationForm.validate. Each test builds a mock request around a session
 * holding the site admin SessionStoreProxy, puts the site ID on the request and adds save button
 * coordinates. It then sets some of the form's fields and checks the ActionErrors that validate
 * returns. Document title, medium and access date are the required fields, and their messages come
 * back in that order. suite() must run first, since it assigns the static setup from which the
 * tests read the site ID and the store.
 */
package com.lanvalix.fsc.destiny.client.cataloging.servlet;

import com.lanvalix.fsc.destiny.client.common.servlet.DestinyMockHttpServletRequest;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.common.data.SimpleMockHttpSession;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Iterator;

import javax.servlet.http.HttpSession;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

public class WebSiteCitationFormTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static final String FORWARD_BASIC_SEARCH_TO_SELF = "success";

    /**
     * Assigned in suite(); until then it is null and the tests cannot get a site ID or store.
     */
    private static BaseTestSetup setup;

    public WebSiteCitationFormTest(String testName)
    {
        super(testName);
    }

    public void setUp() throws Exception
    {
        super.setUp();
    }

    public void testValidateRequiredFieldsEntered_AllMissing()
            throws Exception
    {
        SessionStoreProxy store = setup.getSiteAdminSessionStore(setup
                .getSiteID());
        WebSiteCitationForm form = new WebSiteCitationForm();

        /* make a mocked request */
        HttpSession session = new SimpleMockHttpSession();
        session.setAttribute( "sessionStoreProxyKey", store );

        // The session carrying the store under "sessionStoreProxyKey" is passed into the mock
        // request, so validate receives it only through the request.
        DestinyMockHttpServletRequest request = new DestinyMockHttpServletRequest(
                session );

        // The site ID is stored as a String request attribute, not as a number.
        request.setAttribute( "site", String
                .valueOf( setup.getSiteID() ) );

        // A browser sends name.x and name.y when an image input named save is clicked, so these
        // two parameters make the request look like a save submission. "save" + ".x" yields the
        // same name as the literal "save.x" used in the other tests.
        request.addParameter( "save" + ".x",
                "123" );
        request.addParameter( "save" + ".y",
                "123" );

        ActionErrors errors = form.validate( new ActionMapping(), request );

        assertNotNull( "should have errors", errors );
        // With no fields set, all three required-field messages appear.
        assertEquals( "wrong error count", 3, errors.size() );

        // The iterator returns messages in the order the form added them, which fixes the expected
        // order: title, then medium, then access date.
        Iterator<ActionMessage> it = errors.get();

        assertEquals( "bad message",
            "errors.anystring[<li>Document Title is required.</li>]", it
                    .next().toString() ); // the message
        assertEquals( "bad message",
            "errors.anystring[<li>Medium is required.</li>]",
            it.next().toString() ); // the message
        assertEquals( "bad message",
            "errors.anystring[<li>Access Date is required.</li>]",
            it.next().toString() ); // the message
    }

    public void testValidateRequiredFieldsEntered_someMissing()
            throws Exception
    {
        SessionStoreProxy store = setup.getSiteAdminSessionStore(setup
                .getSiteID());
        WebSiteCitationForm form = new WebSiteCitationForm();

        /* make a mocked request */
        HttpSession session = new SimpleMockHttpSession();
        session.setAttribute( "sessionStoreProxyKey", store );

        DestinyMockHttpServletRequest request = new DestinyMockHttpServletRequest(
                session );

        request.setAttribute( "site", String
                .valueOf( setup.getSiteID() ) );

        // Only the title is filled in, so its message drops out and the other two keep their
        // relative order.
        form.setDocumentTitle( "title" );

        request
                .addParameter( "save.x",
                    "123" );
        request
                .addParameter( "save.y",
                    "123" );

        ActionErrors errors = form.validate( new ActionMapping(), request );

        assertNotNull( "should have errors", errors );
        assertEquals( "wrong error count", 2, errors.size() );

        Iterator<ActionMessage> it = errors.get();

        assertEquals( "bad message",
            "errors.anystring[<li>Medium is required.</li>]",
            it.next().toString() ); // the message
        assertEquals( "bad message",
            "errors.anystring[<li>Access Date is required.</li>]",
            it.next().toString() ); // the message
    }

    public void testValidateRequiredFieldsEntered() throws Exception
    {
        SessionStoreProxy store = setup.getSiteAdminSessionStore(setup
                .getSiteID());
        WebSiteCitationForm form = new WebSiteCitationForm();

        /* make a mocked request */
        HttpSession session = new SimpleMockHttpSession();
        session.setAttribute( "sessionStoreProxyKey", store );

        DestinyMockHttpServletRequest request = new DestinyMockHttpServletRequest(
                session );

        request.setAttribute( "site", String
                .valueOf( setup.getSiteID() ) );

        // Setting all three required fields leaves nothing to report.
        form.setDocumentTitle( "title" );
        form.setAccessDate( "27 May 2009" );
        form.setMedium( "web" );

        request
                .addParameter( "save.x",
                    "123" );
        request
                .addParameter( "save.y",
                    "123" );

        ActionErrors errors = form.validate( new ActionMapping(), request );

        // validate still returns a non-null ActionErrors when there are no errors, just an empty
        // one.
        assertNotNull( "should have no errors", errors );
        assertEquals( "wrong error count", 0, errors.size() );
    }

    public static void main(String args[])
    {
        DestinyConfigurator.configure();
        String[] testCaseName = { WebSiteCitationFormTest.class.getName() };
        DestinyTestRunner.main( testCaseName );
    }

    public static Test suite()
    {
        String testType = (String) System.getProperty( "test_type" );

        TestSuite newSuite = new TestSuite();

        // A new TestSuite counts zero test cases, so this branch runs every time and
        // getSpecificTestMethods selects this class's test methods.
        if (testType != null || newSuite == null
                || newSuite.countTestCases() < 1)
        {
            newSuite = DestinyTestCase
                    .getSpecificTestMethods( WebSiteCitationFormTest.class );
        }

        setup = new BaseTestSetup( newSuite );

        return setup;
    }
}
