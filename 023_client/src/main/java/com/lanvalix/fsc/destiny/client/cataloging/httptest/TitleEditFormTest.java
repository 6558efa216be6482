package com.lanvalix.fsc.destiny.client.cataloging.httptest;

import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.meterware.httpunit.SubmitButton;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebRequest;
import com.meterware.httpunit.WebResponse;

import java.sql.Connection;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Validate the title edit form navigation in the Cataloging system
 * 
 */
public class TitleEditFormTest extends DestinyTestCase
{
    /**
     * tag used to drive full suite of tests from test_all 
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    private static BaseTestSetup setup;
    
    /**
     * Creates an instance of <code>TitleEditFormTest</code>.  
     * @param name name of the test
     */
    public TitleEditFormTest(String name)
    {
        super(name);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // All Z sources are removed first, so the refresh rebuilds them from the database alone.
        BaseTestSetup.removeAllZSources();
        BaseTestSetup.refreshZSourcesFromDatabase();
    }

    /**
     * Do a simple add title that should result in no matching titles
     * and then end up on the Title Add (the screen to pick a data source)
     * @param wc
     * @param siteID
     * @param loginID
     * @param password
     * @return the response for the page to choose the data source to search (ie, Title Add)
     * @throws Exception
     */
    public static WebResponse logInToTitleAddWithGarbageTitle(WebConversation wc, Long siteID, String loginID, String password)
            throws Exception
    {
        WebResponse response = HttpTestUtil.login(wc, siteID, loginID, password);
        
        // I don't really care if this matches anything or not, as long as it 
        // ends up at the page we want
        String SOMETHING_THAT_SHOULD_NEVER_MATCH_ANYTHING = 
            "ShouldNeverMatchAnythingasdljwkuefhkskjdjdj" + RandomHelper.getChars(7);
                
// Follow the 'Add Title' link
        response = HttpTestUtil.followLinkWithID(response, "Add Title");
        Assert.assertNotNull(response);

// Fill out the form for the search
        WebForm form = HttpTestUtil.getForm(response, "cataloging_servlet_AddTitleSearchForm");
        WebRequest request = form.getRequest("go");
        Assert.assertNotNull("couldn't find search button", request);
        request.setParameter("keywordText", SOMETHING_THAT_SHOULD_NEVER_MATCH_ANYTHING);
        // The search must return no matches for the flow to land on the title add page this method
        // returns.
        request.setParameter("searchOption", "0");
        
        response = wc.getResponse(request);
        return response;
    }
    
    
    /**
     * Test to validate that the MARC Editor Tab is available when the system
     * is setup for a district customer
     * @throws Exception on technical failure running the test
     */
    public void testMarcFormatNavigation() throws Exception {
        WebConversation wc = new WebConversation();
        WebResponse response = null;
        String origCustomerNumber = null;
        Connection conn = setup.getConnection();
        TestSiteLibrary tsl = new TestSiteLibrary();
        Long siteID = null;
        
    	try {
    		// Tracking starts before the site is added, so removeAdds in the finally block can
    		// take it out again.
    		setup.trackAdds();
    		setup.add(tsl);
    		siteID = tsl.getSiteID();
    		
    		// The current customer number is saved before it is overwritten. It is only restored
    		// if one was read.
    		origCustomerNumber = BaseTestSetup.getDistrictCustomerNumber(conn);

        	// The district customer number is set because the MARC Editor tab is expected only for
        	// a district customer.
        	BaseTestSetup.setDistrictCustomerNumber(conn);
    
        	final String loginName = BaseTestSetup.getSiteAdmin(siteID).getLoginName();
    		response = logInToTitleAddWithGarbageTitle(wc, siteID, loginName, BaseTestSetup.getSiteAdmin(siteID).getPassword());

            WebForm form = HttpTestUtil.getForm(response, "cataloging_servlet_TitleEditForm");
            
            SubmitButton button = form.getSubmitButton("useMarcEditor");
            
            assertNotNull("Submit button for switching to MARC Format", button);
            
            final WebRequest request = form.getRequest(button);

            assertNotNull("Error looking up to request for the MARC Format page", request);
            
            request.setParameter("title", "I probably do not need to have a title here");
            // The ISBN is sent blank and the title is filled in, so the submit moves on to the
            // MARC Format page.
            request.setParameter("isbn", "");

            response = wc.getResponse(request);

            assertNotNull("Did get the response from server for the MARC Format tab", response);
            
            form = HttpTestUtil.getForm(response, "cataloging_servlet_TitleEditForm");
            
            final WebRequest requestForMarcFormatSaveTitle = form.getRequest("saveTitle");
            
            assertNotNull("Error looking up to request for the MARC Format page", requestForMarcFormatSaveTitle);
            
            // The saveTitle request on the MARC Format page must carry page "6". Any other value
            // means the navigation ended on a different tab.
            assertEquals("Did not find the correct page when going to the MARC Format tab", "6", requestForMarcFormatSaveTitle.getParameter("page"));
    	}
        finally {
            if (origCustomerNumber != null) {
                BaseTestSetup.setDistrictCustomerNumber(conn, origCustomerNumber);
            }

            setup.removeAdds();
    	}
    }
   
    /**
     * Runs the test specified on the command-line, or all of the tests in the
     * suite otherwise. Run This Test!
     */
    public static void main(String args[])
    {
        DestinyConfigurator.configure();
        String[] testCaseName = { TitleEditFormTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * @return the default suite of tests for this test case
     */
    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A newly created TestSuite holds no tests, so this branch is always taken and
        // getSpecificTestMethods supplies the tests.
        if (testType != null
            || newSuite == null
            || newSuite.countTestCases() < 1)
        {
            newSuite = getSpecificTestMethods(TitleEditFormTest.class);
        }

        // Create an initializer for the test suite first, and add tests to the end of the suite
        setup = new BaseTestSetup(newSuite);
        return setup;
    }
}
