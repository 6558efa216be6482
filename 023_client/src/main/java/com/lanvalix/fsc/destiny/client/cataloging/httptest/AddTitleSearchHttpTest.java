package com.lanvalix.fsc.destiny.client.cataloging.httptest;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebResponse;
import com.meterware.httpunit.WebTable;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * HTTP test that sends a title with non-ASCII characters through the Add Title search, the title
 * edit form and the title detail page, and expects it back unchanged at every step.
 */
public class AddTitleSearchHttpTest
extends DestinyTestCase
{
    /**
     * Constant test type definition.  All tests in this test case will be
     * included in the UNIT test.
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";


    /**
     * Setup for running Destiny tests.
     */
    static BaseTestSetup setup;


    /**
     * Constructor.
     *
     * @param name - The name of this test case.
     */
    public AddTitleSearchHttpTest(String name)
    {
        super(name);
    }


    @Override
    protected void setUp()
    throws Exception
    {
        // Z sources are cleared and reloaded from the database before the base class setup runs.
        setup.removeAllZSources();
        setup.refreshZSourcesFromDatabase();

        super.setUp();
    }


    public void testUnicode()
    throws Exception
    {
        // The escapes are non-ASCII, and the second lies above U+00FF, so a single-byte Latin-1
        // round trip cannot pass this test.
        final String TITLE = "Unicode \u00FD\u015F.";

        try
        {
            // Paired with removeAdds in the finally block, so the site and title added here are
            // removed even when an assertion fails.
            setup.trackAdds();

            TestSiteLibrary site = new TestSiteLibrary();
            setup.add(site);

            WebConversation wc = new WebConversation();
            WebResponse response = HttpTestUtil.login(wc, site.getSiteID(), UtilTestSetup.getSiteAdmin(site.getSiteID()));

            // Navigate to the add title search page.
            response = wc.getResponse(response.getLinkWithID("TopLevelCatalog").getRequest());
            assertNotNull("Couldn't get a response from the " + "TopLevelCatalog" + " menu tab",
                          response);
            response = wc.getResponse(response.getLinkWithID("Add Title").getRequest());
            assertNotNull("Couldn't get a response from the " + "Add Title" + " menu tab",
                          response);

            // Search for a title with unicode in it.
            WebForm form = HttpTestUtil.getForm(response, "cataloging_servlet_AddTitleSearchForm");
            form.setParameter("keywordText", TITLE);
            form.setParameter("searchOption", "0");  // Title
            form.setParameter("searchMaterial", "2");  // Print
            response = form.submit(form.getSubmitButton("go"));

            // Title gets populated, save it.
            form = HttpTestUtil.getForm(response, "cataloging_servlet_TitleEditForm");
            // The search result pre-fills the edit form with the keyword, so the title must
            // already match before it is saved.
            assertEquals("Title should be populated", TITLE, form.getParameterValue("title"));
            response = form.submit(form.getSubmitButton("saveTitle"));

            // Title detail page shows the right title.
            form = HttpTestUtil.getForm(response, "cataloging_servlet_TitleDetailForm");
            WebTable table = HttpTestUtil.getTable(response, "titleDetail");
            // Cell (0, 1) of the titleDetail table holds the saved title; whitespace around it is
            // trimmed before comparing.
            Assert.assertEquals("Wrong title after save!", TITLE, StringHelper.trimEnds(table.getCellAsText(0, 1)));

        }
        finally
        {
            setup.removeAdds();
        }
    }


    /**
     * The method that is called when this test case is invoked from the
     * command line.
     *
     * @param args - Any Arguments from the command line.
     */
    public static void main(String[] args)
    {
        String[] testCaseName =
        {
            AddTitleSearchHttpTest.class.getName()
        };
        DestinyTestRunner.main(testCaseName);
    }


    /**
     * <code>TestSuite</code> that includes all the tests
     * for this test case
     *
     * @return The <code>TestSuite</code>.
     */
    public static Test suite()
    {
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();

        // newSuite is never null and starts empty, so this branch always runs and the suite always
        // comes from getSpecificTestMethods.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = (TestSuite)getSpecificTestMethods(AddTitleSearchHttpTest.class);
        }

        // setUp and the tests read this static field, so the tests only work when run through
        // suite().
        setup = new BaseTestSetup(newSuite);

        return setup;
    }
}
