package com.lanvalix.fsc.destiny.client.apps.perfmonparser.data;

import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.session.backoffice.data.xml.systemhealth.BandwidthSummary;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.ejb.PerfMonBandwidthSummaryFacade;
import com.lanvalix.fsc.destiny.session.common.ejb.PerfMonBandwidthSummaryFacadeBean;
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
 * Unit tests for BandwidthSummaryImporter.
 */
public final class BandwidthSummaryImporterTest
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

    /** singleton instance of the base test setup */
    private static BaseTestSetup setup;
    
    
    /**
     * Constructor
     *
     * @param testName the name of the test
     */
    public BandwidthSummaryImporterTest(String testName)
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
     *  Test importing a empty bandwidth summary.
     *
     * @throws Exception on error
     */
    public void testEmptyBandwidthSummary()
            throws Exception
    {
        String myContext = null;
        List<BandwidthSummary> l = new ArrayList<BandwidthSummary>();
        BandwidthSummary bwsum = new BandwidthSummary();

        try
        {
            // trackAdds comes before add, so the removeAdds in the finally block also undoes the
            // system property when an assertion fails.
            setup.trackAdds();
            setup.add(new TestSystemProperty("PerfMonSqlAppender_DoNotWrite", "true"));
            setup.clearPerfMonData();

            // This should not puke, but obviously doesn't do anything.
            BandwidthSummaryImporter.importBandwidthSummary(setup.getConnection(), null, "20070101");
            // The null list above, this empty list and the list with one blank summary below are
            // each expected to return without throwing.
            BandwidthSummaryImporter.importBandwidthSummary(setup.getConnection(), l, "20070101");

            l.add(bwsum);
            BandwidthSummaryImporter.importBandwidthSummary(setup.getConnection(), l, "20070101");
    
            if (ContextManager.getContextManager().isInConsortiumMode())
            {
                // Saved before useConsortium switches the context and put back in the finally
                // block. Outside consortium mode it stays null and nothing is restored.
                myContext = UserContext.getMyThreadUserContext().getContextName();

                BaseTestSetup.useConsortium();
            }
            
            List<BandwidthSummary> out = ((PerfMonBandwidthSummaryFacade) EJBFactory.lookup(PerfMonBandwidthSummaryFacadeBean.class)).getBandwithData(TimestampHelper.getNow());
            // This reads data for now, while the imports above all used the fixed date 20070101.
            assertEquals(0, out.size());
        }
        finally
        {
            setup.removeAdds();
            
            if (myContext != null)
                UserContext.getMyThreadUserContext().setContextName(myContext);
        }
    }
    

    /**
     *  Test importing a bandwidth summary object works as expected.
     *
     * @throws Exception on error
     */
    public void testBandwidthSummaryImport()
            throws Exception
    {
        String myContext = null;

        try
        {
            setup.trackAdds();
            setup.add(new TestSystemProperty("PerfMonSqlAppender_DoNotWrite", "true"));
            setup.clearPerfMonData();

            // Build fake bandwithSummary
            BandwidthSummary summary1 = new BandwidthSummary();
            // summary1 sets only active and the two times. The XML comparison below therefore also
            // checks that the counters left unset come back unset.
            summary1.setActive("false");
            summary1.setStartTime("00:01:00");
            summary1.setEndTime("00:01:59");

            BandwidthSummary summary2 = new BandwidthSummary();
            summary2.setActive("true");
            summary2.setStartTime("00:02:00");
            summary2.setEndTime("00:02:59");
            summary2.setBytesReceived("5");
            summary2.setBytesSent("50");
            summary2.setErrorCount("10");
            summary2.setProcessingTime("3251");
            summary2.setRequestCount("5314");

            List<BandwidthSummary> bandwithSumList = new ArrayList<BandwidthSummary>();
            bandwithSumList.add(summary1);
            bandwithSumList.add(summary2);

            Timestamp now = TimestampHelper.getNow();
            // perfDate and the read below both come from the same now, so the imported date and
            // the queried date agree even if the clock moves on meanwhile.
            String perfDate = LocaleHelper.formatNormalizedDate(now);
    
            if (ContextManager.getContextManager().isInConsortiumMode())
            {
                myContext = UserContext.getMyThreadUserContext().getContextName();

                BaseTestSetup.useConsortium();
            }
            
            // The import runs after any consortium switch, so it uses the same context as the read
            // that follows.
            BandwidthSummaryImporter.importBandwidthSummary(setup.getConnection(), bandwithSumList, perfDate);
            List<BandwidthSummary> out = ((PerfMonBandwidthSummaryFacade) EJBFactory.lookup(PerfMonBandwidthSummaryFacadeBean.class)).getBandwithData(now);
            
            // Order matters: index 0 must be the 00:01 summary and index 1 the 00:02 one, as they
            // were added to the list.
            assertEquals(2, out.size());
            assertEquals(summary1.toXML(), out.get(0).toXML());
            assertEquals(summary2.toXML(), out.get(1).toXML());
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

            String[] testCaseName = { BandwidthSummaryImporterTest.class.getName() };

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

            // newSuite was just created and holds no tests, so this condition is always true and
            // every test method is loaded whatever test_type says. The BaseTestSetup built below
            // is stored in the static setup field that the test methods read, so they must be run
            // through suite().
            if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
            {
                // add all test methods like normal
                newSuite = DestinyTestCase.getSpecificTestMethods(BandwidthSummaryImporterTest.class);
            }
            // wrap our test into a wrapper to set up some exta stuff for the test
            setup = new BaseTestSetup(newSuite);

            return setup;
    }
}
