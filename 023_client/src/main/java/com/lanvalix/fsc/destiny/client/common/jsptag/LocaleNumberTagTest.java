package com.lanvalix.fsc.destiny.client.common.jsptag;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.client.common.servlet.DestinyMockPageContext;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * LocaleNumberTag test
 * @see com.lanvalix.fsc.destiny.client.common.jsptag.LocaleNumberTag
 */
public final class LocaleNumberTagTest extends DestinyTestCase
{
    /**
     * Test type of this test class
     */   
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

   /**
    * Constructor 
    * Passes up to the Base test case to complete initialization based on parameters
    * @param testName name of the test
    */
    public LocaleNumberTagTest(String testName)
    {
        super(testName);
    }

    /**
     * TestSetup shared by the tests of this class.
     * To keep tests independant, the policy is to use the trackAdds and 
     * removeAdds methods in each test.   
     */
    private static BaseTestSetup setup = null;
    /**
     *  this method returns the setup constructed for this test
     * @return BaseTestSetup provides the TestSetup and wraps the suite 
     */    
    public BaseTestSetup getSetup()
    {
            return setup;
    }
    
    /**
     * Setup for each testcase 
     * @throws Exception in case of problems setting up DB
     */        
    @Override
    public void setUp() throws Exception
    { 
        super.setUp(); 
    }

    /**
     * tearDown after each testcase 
     * @throws Exception in case of problems setting up DB
     */        
    @Override
    public void tearDown() throws Exception
    { 
        super.tearDown();
    }

    /**
     * tests LocaleNumberTagTest with US locale
     */     
    public void testUSLocaleNumberTag() throws Exception
    {
        // Create Tag
        LocaleNumberTag myRow = new LocaleNumberTag();
        
        // need page context and attribute for mode
        DestinyMockPageContext context = new DestinyMockPageContext();

        // Each test adds its own district configuration and removes it in finally, which keeps
        // tests independent. The static setup is only assigned in suite(), so this method must run
        // through that suite.
        try
        {
            // Set up DB for test
            setup.trackAdds();
            // trackAdds has to run before this add so that removeAdds can undo it. The string
            // names the language and country the expected text below follows.
            setup.add(TestConfigDistrict.getInstance("en,US, "));

            // Create Store for session Bean
            SessionStoreProxy theStore = setup.getDestinyAdminSessionStore();
            // Fails before the tag runs if the shared setup cannot supply an admin session store.
            assertNotNull("store", theStore);

            // Finish setup of page context   
            context.setAttribute("districtMode", "true", PageContext.REQUEST_SCOPE);
            myRow.setPageContext(context);

            // set tag parameter
            myRow.setNumber(new Long(1234));

            // test
            myRow.doStartTag();
            int action = myRow.doEndTag();
            // EVAL_PAGE tells the container to keep processing the rest of the page after the tag.
            assertEquals ("EVAL_PAGE", Tag.EVAL_PAGE, action); 

            // check results
            String result = context.getOutput();
            assertNotNull (result);

            // Whole numbers are printed as given, with locale grouping: 1234 becomes 1,234 here.
            // contains is used, so surrounding markup still passes.
            final String EXPECTED_PERCENT_FORMAT = "1,234";
            assertTrue ("Number not formatted properly for LOCALE_ENGLISH_UNITEDSTATES", StringHelper.contains(result, EXPECTED_PERCENT_FORMAT));
        }
        finally
        {
            // Runs even when an assertion fails, and removes only what was added since trackAdds.
            setup.removeAdds();
        }
    }

    /**
     * tests LocaleNumberTagTest with ES locale
     */     
    public void testESLocaleNumberTag() throws Exception
    {
        // Create Tag
        LocaleNumberTag myRow = new LocaleNumberTag();
        
        // need page context and attribute for mode
        DestinyMockPageContext context = new DestinyMockPageContext();

        try
        {
            // Set up DB for test
            setup.trackAdds();
            setup.add(TestConfigDistrict.getInstance("ca,ES, "));

            // Create Store for session Bean
            SessionStoreProxy theStore = setup.getDestinyAdminSessionStore();
            assertNotNull("store", theStore);

            // Finish setup of page context   
            context.setAttribute("districtMode", "true", PageContext.REQUEST_SCOPE);
            myRow.setPageContext(context);
           
            // set tag parameter
            myRow.setNumber(new Long(1234));

            // test
            myRow.doStartTag();
            int action = myRow.doEndTag();
            assertEquals ("EVAL_PAGE", Tag.EVAL_PAGE, action); 
            // check results
            String result = context.getOutput();
            assertNotNull (result);

            // The same 1234 in this locale uses a period as the thousands separator.
            final String EXPECTED_PERCENT_FORMAT = "1.234";
            assertTrue ("Number not formatted properly for LOCALE_CATALAN_SPAIN", StringHelper.contains(result, EXPECTED_PERCENT_FORMAT));
        }
        finally
        {
            setup.removeAdds();
        }
    }  

    /**
     * tests LocaleNumberTagTest with CA locale
     */     
    public void testCALocaleNumberTag() throws Exception
    {
        // Create Tag
        LocaleNumberTag myRow = new LocaleNumberTag();
        
        // need page context and attribute for mode
        DestinyMockPageContext context = new DestinyMockPageContext();

        try
        {
            // Set up DB for test
            setup.trackAdds();
            setup.add(TestConfigDistrict.getInstance("fr,CA, "));

            // Create Store for session Bean
            SessionStoreProxy theStore = setup.getDestinyAdminSessionStore();
            assertNotNull("store", theStore);

            // Finish setup of page context   
            context.setAttribute("districtMode", "true", PageContext.REQUEST_SCOPE);
            myRow.setPageContext(context);
            
            // set tag parameter
            myRow.setNumber(new Long(1234));

            // test
            myRow.doStartTag();
            int action = myRow.doEndTag();
            assertEquals ("EVAL_PAGE", Tag.EVAL_PAGE, action); 
           
            // check results
            String result = context.getOutput();
            assertNotNull (result);

            // In this locale the grouping space is written as an &nbsp; entity, not a plain space.
            final String EXPECTED_PERCENT_FORMAT = "1&nbsp;234";
            assertTrue ("Number not formatted properly for LOCALE_FRENCH_CANADA", StringHelper.contains(result, EXPECTED_PERCENT_FORMAT));  
        }
        finally
        {
            setup.removeAdds();
        }
    }  

    /**
     * main
     * Allows interactive use of TestRunner
     */ 
    public static void main(String[] args) 
    {
        // Logging is configured first, because main runs the suite directly rather than through
        // ant.
        DestinyConfigurator.configure();
        String[] testCaseName = {  LocaleNumberTagTest.class.getName() };
        DestinyTestRunner.main(testCaseName); 
    }
    /** 
     * Builds the suite of test methods and wraps it in the shared test setup.
     *      
     * @see com.lanvalix.fsc.test.DestinyTestCase#getSpecificTestMethods
     *
     * @return the suite of tests to run
     */   
    public static Test suite()
    {
        // ant passes the test_type property
        String testType = System.getProperty("test_type");        
        TestSuite newSuite = new TestSuite();
        // A freshly created suite has no test cases, so this branch always runs.
        // getSpecificTestMethods decides which methods are included, whether or not test_type is
        // set.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = getSpecificTestMethods(LocaleNumberTagTest.class);
        }                     
        // The static setup used by every test method is assigned only here.
        setup = new BaseTestSetup(newSuite);
        return setup;
    }  

}
