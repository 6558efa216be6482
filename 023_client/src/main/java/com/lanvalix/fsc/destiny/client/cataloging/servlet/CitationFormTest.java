/*
 * Tests that CitationForm.validate reports a missing title and a missing medium. Each test builds
 * a mock session holding the site admin's session store under "sessionStoreProxyKey", then a mock
 * request on that session with the site ID and a save.x/save.y pair. It fills in some form fields,
 * calls validate, and checks the error count and each message's text. The tests read the static
 * setup that suite() assigns, so they rely on being run through suite().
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

public class CitationFormTest extends DestinyTestCase 
{

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String FORWARD_BASIC_SEARCH_TO_SELF = "success";

    /**
     * Assigned only in suite() and read by every test to get the site ID and its admin session
     * store; it stays null if suite() is never called.
     */
    private static BaseTestSetup setup;
    
    public CitationFormTest(String testName) 
    {
        super(testName);
    }


    public void setUp() throws Exception
    {
        super.setUp();
    }


    public void testValidateNoRequiredFieldsEntered() throws Exception
    {
        SessionStoreProxy store = setup.getSiteAdminSessionStore(setup.getSiteID());
        CitationForm form = new CitationForm();
    	HttpSession session = new SimpleMockHttpSession();
    	session.setAttribute("sessionStoreProxyKey", store);
        DestinyMockHttpServletRequest request = new DestinyMockHttpServletRequest(session);
        request.setAttribute("site", String.valueOf(setup.getSiteID()));
        // The request carries save.x and save.y, the coordinate pair a browser sends for an image
        // submit named save.
        request.addParameter("save.x", "123");
        request.addParameter("save.y", "123");
        
        ActionErrors errors = form.validate(new ActionMapping(), request);
        assertNotNull( "should have errors", errors );
        assertEquals( "wrong error count", 2, errors.size() );
        Iterator<ActionMessage> it = errors.get();
        // The checks rely on the title error coming before the medium error when the errors are
        // iterated.
        assertEquals( "bad message", "errors.anystring[<li>Title is required.</li>]", it.next().toString() );
        assertEquals( "bad message", "errors.anystring[<li>Medium is required.</li>]", it.next().toString() );
    }
    

    public void testValidateRequiredFieldsEntered_NoMedium() throws Exception
    {
        SessionStoreProxy store = setup.getSiteAdminSessionStore(setup.getSiteID());
        CitationForm form = new CitationForm();
        HttpSession session = new SimpleMockHttpSession();
        session.setAttribute("sessionStoreProxyKey", store);
    	
        DestinyMockHttpServletRequest request = new DestinyMockHttpServletRequest(session);
        request.setAttribute("site", String.valueOf(setup.getSiteID()));
        form.setTitle("title");
        request.addParameter("save.x", "123");
        request.addParameter("save.y", "123");
        
        ActionErrors errors = form.validate(new ActionMapping(), request);
        assertNotNull( "should have errors", errors );
        // With the title set, only the medium error remains, so one error is expected.
        assertEquals( "wrong error count", 1, errors.size() );
        Iterator<ActionMessage> it = errors.get();
        assertEquals( "bad message", "errors.anystring[<li>Medium is required.</li>]", it.next().toString() );
    }
    

    public void testValidateRequiredFieldsEntered() throws Exception
    {
        SessionStoreProxy store = setup.getSiteAdminSessionStore(setup.getSiteID());
        CitationForm form = new CitationForm();
        HttpSession session = new SimpleMockHttpSession();
        session.setAttribute("sessionStoreProxyKey", store);
    	
        DestinyMockHttpServletRequest request = new DestinyMockHttpServletRequest(session);
        request.setAttribute("site", String.valueOf(setup.getSiteID()));
        form.setTitle("title");
        form.setMedium("fred");
        request.addParameter("save.x", "123");
        request.addParameter("save.y", "123");

        ActionErrors errors = form.validate(new ActionMapping(), request);
        // When both required fields are set, validate still returns an ActionErrors object, just
        // an empty one.
        assertNotNull( "should have no errors", errors );
        assertEquals( "wrong error count", 0, errors.size() );
    }


    public static void main( String[] args ) 
    {
    	DestinyConfigurator.configure();
        String[] testCaseName = { CitationFormTest.class.getName() };
        DestinyTestRunner.main( testCaseName );
    }

    public static Test suite()
    {
        TestSuite newSuite = null;
        String testType = System.getProperty("test_type");
        
        newSuite = new TestSuite();
        
        // A newly built TestSuite counts zero tests, so this branch is taken whether or not
        // test_type is set.
        if (testType != null ||
            newSuite == null || 
            newSuite.countTestCases() < 1)
        {
            
            newSuite = DestinyTestCase.getSpecificTestMethods(CitationFormTest.class);
        }

        // The suite is wrapped and kept in the static field so the tests can reach the same setup
        // object that the runner receives.
        setup = new BaseTestSetup(newSuite);
        
        return setup;
    }
}
