/*
 * Tests BaseSearchResultsForm.getAllBibIDsFromList, which turns a list of KeywordSearchRecord
 * objects into a string of their record IDs, given the site admin session store from the static
 * setup. The suite is normally built from the one named test, and the static setup is created in
 * suite() before any test can use it.
 */
package com.lanvalix.fsc.destiny.client.cataloging.servlet;

import com.lanvalix.fsc.destiny.session.cataloging.data.KeywordSearchRecord;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Arrays;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * <b>Description:</b> <p>unit tests for BasicSearchForm.java </p>
 */
public class BasicSearchFormTest extends DestinyTestCase {
    
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Assigned in suite(). testGetAllBibIDsFromList reads its site admin session store.
     */
    private static BaseTestSetup setup;
    
    public static final String FORWARD_BASIC_SEARCH_TO_SELF = "success";
    
    /**
     * Constructor method of the class.
     * 
     * @param testName the name of the test method to run
     */
    public BasicSearchFormTest(String testName) {
        super(testName);
    }
    
    /**
     * @see junit.framework.TestCase#setUp()
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();
    }
    
    public void testGetAllBibIDsFromList() throws Exception {
        SessionStoreProxy store = setup.getSiteAdminSessionStore();
        Assert.assertEquals("should be empty if null list", "", BaseSearchResultsForm
                .getAllBibIDsFromList(store, null));
        // Null and empty lists must both give an empty string, not a lone separator.
        KeywordSearchRecord[] recArray = new KeywordSearchRecord[0];
        Assert.assertEquals("should be empty if empty list", "", BaseSearchResultsForm
                .getAllBibIDsFromList(store, Arrays.asList(recArray)));
        KeywordSearchRecord rec1 = new KeywordSearchRecord();
        rec1.setRecID(new Long(77));
        recArray = new KeywordSearchRecord[] { rec1 };
        // A single record gives its ID followed by one semicolon, so ID 77 gives 77;.
        Assert.assertEquals("list built wrong", "77;", BaseSearchResultsForm
                .getAllBibIDsFromList(store, Arrays.asList(recArray)));
        KeywordSearchRecord rec2 = new KeywordSearchRecord();
        rec2.setRecID(new Long(33));
        recArray = new KeywordSearchRecord[] { rec1, rec2 };
        // IDs come out in list order, joined by commas and ended by one semicolon, so records 77
        // then 33 give 77,33;.
        Assert.assertEquals("list built wrong", "77,33;", BaseSearchResultsForm
                .getAllBibIDsFromList(store, Arrays.asList(recArray)));
        
    }
    
    /**
     * This method is used to run the test cases in the class.
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = { BasicSearchFormTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }
    
    /* This method returns a test */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // Add the code to add specific test cases (methods) below.
        newSuite.addTest(new BasicSearchFormTest("testGetAllBibIDsFromList"));
        
        // The named test makes countTestCases() return 1, so this branch runs only when the
        // test_type system property is set. In that case the hand-built suite is replaced by the
        // one from getSpecificTestMethods.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            //methods enabled by AllTests.TEST_ALL_TEST_TYPE.
            newSuite = DestinyTestCase.getSpecificTestMethods(BasicSearchFormTest.class);
        }
        // The returned wrapper is also stored in the static field so the test can reach its
        // session store.
        setup = new BaseTestSetup(newSuite);
        return setup;
    }
    
}
