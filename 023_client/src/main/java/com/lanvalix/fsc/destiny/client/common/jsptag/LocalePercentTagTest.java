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
 * LocalePercentTag test
 * @see com.lanvalix.fsc.destiny.client.common.jsptag.LocalePercentTag
 */
public final class LocalePercentTagTest extends DestinyTestCase
{   /**
     * Test type of this test class
     */   
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

   /**
    * Constructor 
    * Passes up to the Base test case to complete initialization based on parameters
    * @param testName name of the test
    */
    public LocalePercentTagTest(String testName)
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
     * tests LocalePercentTagTest with US locale
     */     
    public void testUSLocalePercentTag() throws Exception
    {
        // Create Tag
        LocalePercentTag myRow = new LocalePercentTag();
        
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
            myRow.setNumber(12.34);

            // test
            myRow.doStartTag();
            int action = myRow.doEndTag();
            // EVAL_PAGE tells the container to keep processing the rest of the page after the tag.
            assertEquals ("EVAL_PAGE", Tag.EVAL_PAGE, action); 

            // check results
            String result = context.getOutput();
            assertNotNull (result);

            // The number is already a percentage: 12.34 prints as 12.34%, not multiplied by 100.
            // Two decimals are kept.
            final String EXPECTED_PERCENT_FORMAT = "12.34%";
            assertTrue ("Precent not formatted properly for LOCALE_ENGLISH_UNITEDSTATES", StringHelper.contains(result, EXPECTED_PERCENT_FORMAT));
        }
        finally
        {
            // Runs even when an assertion fails, and removes only what was added since trackAdds.
            setup.removeAdds();
        }
    }

    /**
     * tests LocalePercentTagTest with ES locale
     */     
    public void testESLocalePrecentTag() throws Exception
    {
        // Create Tag
        LocalePercentTag myRow = new LocalePercentTag();
        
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
            myRow.setNumber(12.34);

            // test
            myRow.doStartTag();
            int action = myRow.doEndTag();
            assertEquals ("EVAL_PAGE", Tag.EVAL_PAGE, action); 

            // check results
            String result = context.getOutput();
            assertNotNull (result);

            // The same 12.34 with a comma as the decimal mark and no space before the percent
            // sign.
            final String EXPECTED_PERCENT_FORMAT = "12,34%";
            assertTrue ("Precent not formatted properly for LOCALE_CATALAN_SPAIN: " + result, StringHelper.contains(result, EXPECTED_PERCENT_FORMAT));
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * tests LocalePercentTagTest with CA locale
     */     
    public void testCALocalePrecentTag() throws Exception
    {
        // Create Tag
        LocalePercentTag myRow = new LocalePercentTag();
        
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
            
            // set parameter
            myRow.setNumber(1212.34);

            // test
            myRow.doStartTag();
            int action = myRow.doEndTag();
            assertEquals ("EVAL_PAGE", Tag.EVAL_PAGE, action); 
           
            // check results
            String result = context.getOutput();
            assertNotNull (result);

            // 1212.34 in this locale groups with a space and puts a space before %. Both are
            // written as &nbsp; entities.
            final String EXPECTED_PERCENT_FORMAT = "1&nbsp;212,34&nbsp;%";
            assertTrue ("Precent not formatted properly for LOCALE_FRENCH_CANADA", StringHelper.contains(result, EXPECTED_PERCENT_FORMAT));  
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
        String[] testCaseName = {  LocalePercentTagTest.class.getName() };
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
            newSuite = getSpecificTestMethods(LocalePercentTagTest.class);
        }                     
        // The static setup used by every test method is assigned only here.
        setup = new BaseTestSetup(newSuite);
        return setup;
    }  

}
