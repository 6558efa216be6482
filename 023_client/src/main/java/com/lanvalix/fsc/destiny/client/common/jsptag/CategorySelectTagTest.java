/*
 * Checks that CategorySelectTag, run against a mock page context that holds a site admin session
 * store, writes a heading naming the selected category type, followed by the category's
 * description. The site and category are created through the static BaseTestSetup assigned in
 * suite(), tracked with trackAdds and deleted in the finally block. The tag's start and end return
 * codes are asserted before its output is searched.
 */
package com.lanvalix.fsc.destiny.client.common.jsptag;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.client.common.servlet.DestinyMockPageContext;
import com.lanvalix.fsc.destiny.entity.data.TestCategory;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class CategorySelectTagTest extends DestinyTestCase
{

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    public CategorySelectTagTest(String testName)
    {
        super(testName);
    }

    private static BaseTestSetup setup = null;
    
    public BaseTestSetup getSetup()
    {
        return setup;
    }

    @Override
    public void setUp() throws Exception
    {
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception
    {
        super.tearDown();
    }
       
    public void testOutputCellFormatsPercent() throws Exception {
        try {
            setup.trackAdds();

            TestSiteMedia site = new TestSiteMedia();
            setup.add(site);

            TestCategory cat = TestCategory.getInstance();
            // The category is stored with collection type 2 while the tag is given 0. The expected
            // heading still reads "Selected Copy Category:" followed by this category's
            // description.
            cat.setCollectionType(2);
            setup.add(cat, site);
            
            // A session store for the site's administrator, which the tag reaches through the page
            // context.
            SessionStoreProxy store = setup.getSiteAdminSessionStore(site);

            CategorySelectTag tag = new CategorySelectTag();
            DestinyMockPageContext context = new DestinyMockPageContext();
            // The store goes into session scope under "sessionStoreProxyKey", the key the tag is
            // expected to read.
            context.setAttribute("sessionStoreProxyKey", store, PageContext.SESSION_SCOPE);     
            tag.setCollectionType(0);
            tag.setSelectedCategoryID(CategorySelectTag.SELECT_A_CATEGORY_ID);
            tag.setSiteID(site.getSiteID());
            tag.setName("MyTag");
            tag.setPageContext(context);

            // Start must return EVAL_BODY_INCLUDE and end EVAL_PAGE. The mock context collects
            // whatever the tag writes, which getOutput then returns.
            int action = tag.doStartTag();
            assertEquals("EVAL_BODY_INCLUDE", Tag.EVAL_BODY_INCLUDE, action);

            action = tag.doEndTag();
            assertEquals("EVAL_PAGE", Tag.EVAL_PAGE, action);

            String result = context.getOutput();
            assertNotNull(result);

            String EXPECTED = 
                "<b>" + 
                "Selected " + 
                "Copy" + " " + 
                "Category: " +
                "</b>" + cat.getDescription();

            assertTrue("Expecting: <" + EXPECTED + "> within: <" + result + ">", 
                    StringHelper.contains(result, EXPECTED, false));

        } finally {
            // Deletes the site and category even when an assertion fails.
            setup.removeAdds();
        }
    }

    public static void main(String[] args) 
    {
        DestinyConfigurator.configure();
        String[] testCaseName = { CategorySelectTagTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }
    
    /**
     * This method is used by the harness to dynamically get our suite of tests
     */
    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        
        // The new suite is always empty, so the test methods always come from
        // getSpecificTestMethods.
        if ((testType != null) || ( (newSuite == null) || (newSuite.countTestCases() < 1) ) )
        {
            newSuite = getSpecificTestMethods(CategorySelectTagTest.class);
        }
        
        // Stores the setup statically, so the tests can reach it through setup and getSetup.
        setup = new BaseTestSetup(newSuite);
        
        return setup;
    }

}
