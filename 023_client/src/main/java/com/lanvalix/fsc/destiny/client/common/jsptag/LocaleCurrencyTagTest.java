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
 * LocaleCurrencyTag test
 * @see com.lanvalix.fsc.destiny.client.common.jsptag.LocaleCurrencyTag
 */
public final class LocaleCurrencyTagTest extends DestinyTestCase
{   /**
     * Test type of this test class
     */   
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

   /**
    * Constructor 
    * Passes up to the Base test case to complete initialization based on parameters
    * @param testName name of the test
    */
    public LocaleCurrencyTagTest(String testName)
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
     * tests LocaleCurrencyTagTest with US locale
     */     
    public void testUSLocaleCurrencyTag() throws Exception
    {
        // Create Tag
        LocaleCurrencyTag myTag = new LocaleCurrencyTag();
        
        // need page context and attribute for mode
        DestinyMockPageContext context = new DestinyMockPageContext();

        // Each test adds its own district configuration and removes it in finally, so a failed
        // assertion cannot leave a locale behind for the next test. The static setup is only
        // assigned in suite(), so this method must run through that suite.
        try
        {
            // Set up DB for test
            setup.trackAdds();
            // trackAdds has to run before this add so that removeAdds can undo it. The string
            // names the language and country whose format the expected text below matches.
            setup.add(TestConfigDistrict.getInstance("en,US, "));

            // Create Store for session Bean
            SessionStoreProxy theStore = setup.getDestinyAdminSessionStore();
            // Fails before the tag runs if the shared setup cannot supply an admin session store.
            assertNotNull("store", theStore);

            // Finish setup of page context   
            context.setAttribute("districtMode", "true", PageContext.REQUEST_SCOPE);
            myTag.setPageContext(context);

            // set tag parameter
            myTag.setPrice(new Long(123456));

            // test
            myTag.doStartTag();
            int action = myTag.doEndTag();
            // EVAL_PAGE tells the container to keep processing the rest of the page after the tag.
            assertEquals ("EVAL_PAGE", Tag.EVAL_PAGE, action); 

            // check results
            String result = context.getOutput();
            assertNotNull (result);

            // The price is given in minor units, so 123456 is shown as 1,234.56 with two decimals.
            // contains is used, so any surrounding markup in the output still passes.
            final String EXPECTED_PERCENT_FORMAT = "$1,234.56";
            assertTrue ("Currency not formatted properly for LOCALE_ENGLISH_UNITEDSTATES", StringHelper.contains(result, EXPECTED_PERCENT_FORMAT));
        }
        finally
        {
            // Runs even when an assertion fails, and removes only what was added since trackAdds.
            setup.removeAdds();
        }
    }

    /**
     * tests LocaleCurrencyTagTest with ES locale
     */     
    public void testESLocaleCurrencyTag() throws Exception
    {
        // Create Tag
        LocaleCurrencyTag myTag = new LocaleCurrencyTag();
        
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
            myTag.setPageContext(context);
            
            // set tag parameter
            myTag.setPrice(new Long(123456));

            // test
            myTag.doStartTag();
            int action = myTag.doEndTag();
            assertEquals ("EVAL_PAGE", Tag.EVAL_PAGE, action); 
            // check results
            String result = context.getOutput();
            assertNotNull (result);

            // The same 123456 in this locale: a period groups thousands and a comma marks
            // decimals. The euro sign comes before the amount, separated by an HTML &nbsp; entity
            // rather than a plain space.
            final String EXPECTED_PERCENT_FORMAT = "\u20ac&nbsp;1.234,56";
            assertTrue ("Currency not formatted properly for LOCALE_CATALAN_SPAIN", StringHelper.contains(result, EXPECTED_PERCENT_FORMAT));
        }
        finally
        {
            setup.removeAdds();
        }
    }  

    /**
     * tests LocaleCurrencyTagTest with CA locale
     */     
    public void testCALocaleCurrencyTag() throws Exception
    {
        // Create Tag
        LocaleCurrencyTag myTag = new LocaleCurrencyTag();
        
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
            myTag.setPageContext(context);
            
            // set tag parameter
            myTag.setPrice(new Long(123456));

            // test
            myTag.doStartTag();
            int action = myTag.doEndTag();
            assertEquals ("EVAL_PAGE", Tag.EVAL_PAGE, action); 
           
            // check results
            String result = context.getOutput();
            assertNotNull (result);

            // Here the symbol follows the number. Both the grouping space and the space before the
            // dollar sign are written as &nbsp; entities.
            final String EXPECTED_PERCENT_FORMAT = "1&nbsp;234,56&nbsp;$";
            assertTrue ("Currency not formatted properly for LOCALE_FRENCH_CANADA", StringHelper.contains(result, EXPECTED_PERCENT_FORMAT));  
        }
        finally
        {
            setup.removeAdds();
        }
    }  

    /**
     * tests LocaleCurrencyTagTest with AR locale
     */    
    public void testARLocaleCurrencyTag() throws Exception
    {
        // Create Tag
        LocaleCurrencyTag myTag = new LocaleCurrencyTag();
        
        // need page context and attribute for mode
        DestinyMockPageContext context = new DestinyMockPageContext();

        try
        {
            // Set up DB for test
            setup.trackAdds();
            setup.add(TestConfigDistrict.getInstance("ar,BH, "));

            // Create Store for session Bean
            SessionStoreProxy theStore = setup.getDestinyAdminSessionStore();
            assertNotNull("store", theStore);
         
            // Finish setup of page context   
            context.setAttribute("districtMode", "true", PageContext.REQUEST_SCOPE);
            myTag.setPageContext(context);
            
            // set tag parameter
            myTag.setPrice(new Long(1234567)); // 3 decimal point currency

            // test
            myTag.doStartTag();
            int action = myTag.doEndTag();
            assertEquals ("EVAL_PAGE", Tag.EVAL_PAGE, action); 

            // check results
            String result = context.getOutput();
            assertNotNull (result);

            // With three decimals, 1234567 minor units is 1,234.567. The expected text begins with
            // the exact symbol characters this locale produces, followed by an &nbsp; entity.
            final String EXPECTED_PERCENT_FORMAT = "\u062f.\u0628.\u200f&nbsp;1,234.567"; // there are symbols in the first characters before the numbers
            assertTrue ("Currency not formatted properly for LOCALE_ARABIC_BAHRAIN", StringHelper.contains(result, EXPECTED_PERCENT_FORMAT)); 
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * tests LocaleCurrencyTagTest with ES locale and a zero price shown as blank
     */     
    public void testESLocaleBlankCurrencyTag() throws Exception
    {
        // Create Tag
        LocaleCurrencyTag myTag = new LocaleCurrencyTag();
        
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
            myTag.setPageContext(context);
            
            // set tag parameter
            myTag.setPrice(new Long(0));
            // With displayZeroAsBlank set, a zero price should produce no digits in the output.
            myTag.setDisplayZeroAsBlank(true);

            // test
            myTag.doStartTag();
            int action = myTag.doEndTag();
            assertEquals ("EVAL_PAGE", Tag.EVAL_PAGE, action); 
            // check results
            String result = context.getOutput();
            assertNotNull (result);

            // This only checks that no '0' appears, so output such as a lone currency symbol would
            // still pass.
            assertFalse ("Currency should be blank", StringHelper.contains(result, "0"));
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
        String[] testCaseName = {  LocaleCurrencyTagTest.class.getName() };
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
            newSuite = getSpecificTestMethods(LocaleCurrencyTagTest.class);
        }                     
        // The static setup used by every test method is assigned only here.
        setup = new BaseTestSetup(newSuite);
        return setup;
    }  

}
