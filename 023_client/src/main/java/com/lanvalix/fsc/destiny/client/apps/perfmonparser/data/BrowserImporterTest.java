package com.lanvalix.fsc.destiny.client.apps.perfmonparser.data;

import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.session.backoffice.data.xml.systemhealth.Browser;
import com.lanvalix.fsc.destiny.session.backoffice.data.xml.systemhealth.UserAgent;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.ejb.PerfMonBrowserInfoFacade;
import com.lanvalix.fsc.destiny.session.common.ejb.PerfMonBrowserInfoFacadeBean;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit tests for BrowserImporter.
 *
 */
public final class BrowserImporterTest
        extends DestinyTestCase
{
    /**
     * Defines the test-type of all possible tests in this class.
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Defines whether all tests in this test case can be run standalone.
     */
    public static final boolean RUNS_STANDALONE = true;

    /**
     * Only suite() sets this. The test methods call setup.getConnection(), so they fail unless
     * they run inside that wrapper.
     */
    private static BaseTestSetup setup;


    /**
     * Constructor
     *
     * @param testName the name of the test
     */
    public BrowserImporterTest(String testName)
    {
        super(testName);
    }


    /**
     *  @see com.lanvalix.fsc.test.DestinyTestCase#setUp()
     */
    @Override
    public void setUp() throws Exception
    {
        super.setUp();
    }


    /**
     *  @see com.lanvalix.fsc.test.DestinyTestCase#tearDown()
     */
    @Override
    public void tearDown() throws Exception
    {
        super.tearDown();
    }


    /**
     * Test importing a null, an empty and a browser with an empty user agent.
     *
     * @throws Exception on error
     */
    public void testEmptyBrowserImport()
        throws Exception
    {
        // This test passes as long as none of the three imports throws: a null browser, one with
        // no user agents, and one with a single blank agent. Nothing is read back, and there is no
        // clearing, cleanup or context switch here.
        Browser browser = new Browser();

        // This should not puke
        BrowserImporter.importBrowser(setup.getConnection(), (Browser)null, "20070101");
        BrowserImporter.importBrowser(setup.getConnection(), browser, "20070101");

        UserAgent user = new UserAgent();

        browser.addUserAgent(user);

        // This should not puke
        BrowserImporter.importBrowser(setup.getConnection(), browser, "20070101");
    }


    /**
     * Test importing a browser object works as expected.
     *
     * @throws Exception on error
     */
    public void testBrowserImport()
        throws Exception
    {
        String myContext = null;

        try
        {
            // Tracking starts before the property is added, so the removeAdds in the finally block
            // reverts it.
            setup.trackAdds();
            setup.add(new TestSystemProperty("PerfMonSqlAppender_DoNotWrite", "true"));
            setup.clearPerfMonData();

            UserAgent agent1 = new UserAgent();
            agent1.setDescription("firefox");
            agent1.setCount("123");

            UserAgent agent2 = new UserAgent();
            agent2.setDescription("IE");
            agent2.setCount("321");

            Browser browser = new Browser();

            List<UserAgent> userAgentList = new ArrayList<UserAgent>();
            userAgentList.add(agent1);
            userAgentList.add(agent2);

            // The whole Browser is compared as XML below. Both agents, their counts and the
            // firefox-then-IE order must therefore come back unchanged.
            browser.setUserAgent(userAgentList);

            Timestamp now = TimestampHelper.getNow();
            // The date is derived from the same now that is passed to getBrowserData, so the
            // import and the read agree on the day.
            String perfDate = LocaleHelper.formatNormalizedDate(now);

            if (ContextManager.getContextManager().isInConsortiumMode())
            {
                // Saved before useConsortium changes it and restored in the finally block. It
                // stays null when not in consortium mode.
                myContext = UserContext.getMyThreadUserContext().getContextName();

                BaseTestSetup.useConsortium();
            }

            BrowserImporter.importBrowser(setup.getConnection(), browser, perfDate);

            Browser out = ((PerfMonBrowserInfoFacade)EJBFactory.lookup(PerfMonBrowserInfoFacadeBean.class)).getBrowserData(now);

            assertEquals(browser.toXML(), out.toXML());
        }
        finally
        {
            setup.removeAdds();

            if (myContext != null)
                UserContext.getMyThreadUserContext().setContextName(myContext);
        }
    }


    /**
     * Entry point if you want to run this test only.
     *
     * @param   args  command line arguments
     */
    public static void main(String[] args)
    {
        DestinyConfigurator.configure();

        String[] testCaseName = {BrowserImporterTest.class.getName()};

        DestinyTestRunner.main(testCaseName);
    }


    /**
     * Builds the test suite, wrapped in the base test setup.
     *
     * @return  the test
     */
    public static Test suite()
    {
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();

        // A new TestSuite is always empty, so this branch always runs and loads every test method.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            // add all test methods like normal
            newSuite = DestinyTestCase.getSpecificTestMethods(BrowserImporterTest.class);
        }
        // wrap our test into a wrapper to set up some exta stuff for the test
        setup = new BaseTestSetup(newSuite);

        return setup;
    }
}
