package com.lanvalix.fsc.destiny.client.cataloging.jsptag;

import com.lanvalix.fsc.destiny.client.cataloging.servlet.BookListForm;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestMyList;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.lookup.LongStringLookup;
import com.lanvalix.fsc.destiny.util.lookup.LongStringLookupList;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit Testcases for the MyList action jsp tag.
 */
public final class MyListActionTagTest extends DestinyTestCase {

    /** The type of test being run. */

    public static final String    TEST_ALL_TEST_TYPE = "UNIT";

    public MyListActionTagTest(String testName) {
        super(testName);
    }

    private static BaseTestSetup setup = null;

    public BaseTestSetup getSetup() {
        return setup;
    }

    public void setUp() throws Exception {
        super.setUp();
    }

    public void tearDown() throws Exception {
        super.tearDown();
    }
    
    /**
     * A district cataloger who owns one public list holding a single bib should be offered exactly
     * three actions, in this order.
     */
    public void testGetOptionsDistrictCataloger() throws Exception {
      MyListActionTag tag = new MyListActionTag();
      try{
        setup.trackAdds();
        TestDistrictUser du = TestDistrictUser.createCataloger();
        setup.add(du);
        SessionStoreProxy store = BaseTestSetup.getDistrictUserSessionStore(du);
        
        TestBibAndCopy bib = new TestBibAndCopy();
        setup.add(bib);
        
        TestMyList list = TestMyList.createPublicList("My Test List", "test list", bib, du);
        setup.add(list);
        
        BookListForm form = new BookListForm();
        // The store is set on the tag directly, so getOptions runs without a page context.
        tag.setStore(store);
        // Collection type 0 is the only type covered; option lists for other types are not
        // asserted.
        tag.setCollectionType(0);
        LongStringLookupList selectList = tag.getOptions(form);
        // The size is checked first, so an extra or missing option fails here rather than through
        // an out-of-range get().
        assertEquals("Size of list", 3, selectList.size());
        
        LongStringLookup listItem = (LongStringLookup)selectList.get(0);
        assertEquals("first option", "Save as text", listItem.getStringDesc());
        
        listItem = (LongStringLookup)selectList.get(1);
        assertEquals("second option", "Add to this List", listItem.getStringDesc());
        
        listItem = (LongStringLookup)selectList.get(2);
        assertEquals("second option", "Copy this List", listItem.getStringDesc());
      }finally{
        // Removes the user, bib and list even when an assertion fails, so they don't leak into
        // other tests sharing the fixture.
        setup.removeAdds();
      }
      
    }

    /**
     * Allows testing from the cmdline - Just run this junit test class.
     */
    public static void main(String[] args) {
        // Setup the Log4j Test Configuration
        DestinyConfigurator.configure();

        String testCaseName[] = { MyListActionTagTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Setup a test suite for this test class, from which all tests will be ran.
     * 
     * @return The testing suite for this test class
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();

        // If the test_type has been passed in on the command line
        // or if the testCases haven't been added to the suite, use
        // the getSpecificTestMethods to add the test cases.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = (TestSuite) getSpecificTestMethods(MyListActionTagTest.class);
        }

        // Tests rely on this static fixture, so they need to run through suite().
        setup = new BaseTestSetup(newSuite);

        return setup;
    }
}
