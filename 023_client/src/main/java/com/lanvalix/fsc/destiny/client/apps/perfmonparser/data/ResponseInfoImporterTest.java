/*
 * Checks ResponseInfoImporter by importing ResponseInfo lists through the shared test connection
 * and reading them back through the PerfMonResponseInfoFacade EJB. suite() builds the
 * BaseTestSetup wrapper and stores it in the static setup field, so it must run before any test,
 * which then relies on it for the connection, property overrides and clearing perf-mon data. Each
 * test calls trackAdds, adds the PerfMonSqlAppender_DoNotWrite property, clears data, imports,
 * switches to the consortium context when in consortium mode, reads back and asserts. The finally
 * block always calls removeAdds and restores the thread's context name if one was saved.
 */
package com.lanvalix.fsc.destiny.client.apps.perfmonparser.data;

import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.session.backoffice.data.xml.systemhealth.Completions;
import com.lanvalix.fsc.destiny.session.backoffice.data.xml.systemhealth.Duration;
import com.lanvalix.fsc.destiny.session.backoffice.data.xml.systemhealth.Median;
import com.lanvalix.fsc.destiny.session.backoffice.data.xml.systemhealth.ResponseInfo;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.ejb.PerfMonResponseInfoFacade;
import com.lanvalix.fsc.destiny.session.common.ejb.PerfMonResponseInfoFacadeBean;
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
 * Unit tests for ResponseInfoImporter.
 */
public final class ResponseInfoImporterTest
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
    public ResponseInfoImporterTest(String testName)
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
     *  Test importing a empty response info.
     *
     * @throws Exception on error
     */
    public void testEmptyResponseInfo()
            throws Exception
    {
        // Stays null outside consortium mode, which tells the finally block there is no context
        // name to restore.
        String myContext = null;
        List<ResponseInfo> l = new ArrayList<ResponseInfo>();
        ResponseInfo ri = new ResponseInfo();

        try
        {
            setup.trackAdds();
            // Added after trackAdds so that removeAdds in the finally block is paired with it.
            setup.add(new TestSystemProperty("PerfMonSqlAppender_DoNotWrite", "true"));
            setup.clearPerfMonData();

            // This should not puke, but obviously doesn't do anything.
            ResponseInfoImporter.importResponseInfo(setup.getConnection(), (List<ResponseInfo>)null, "20070101");
            // Three inputs are imported in turn: a null list, an empty list, and a list holding
            // one ResponseInfo with no fields set.
            ResponseInfoImporter.importResponseInfo(setup.getConnection(), l, "20070101");

            l.add(ri);
            ResponseInfoImporter.importResponseInfo(setup.getConnection(), l, "20070101");
    
            // The context switch happens only after the imports, just before reading back.
            if (ContextManager.getContextManager().isInConsortiumMode())
            {
                // Saved before useConsortium so the finally block can set the thread's context
                // name back.
                myContext = UserContext.getMyThreadUserContext().getContextName();
    
                BaseTestSetup.useConsortium();
            }
    
            List<ResponseInfo> out = ((PerfMonResponseInfoFacade) EJBFactory.lookup(PerfMonResponseInfoFacadeBean.class)).getResponseInfoData(TimestampHelper.getNow());
            // Expects a non-null, empty list, so none of the three imports may leave a row for
            // today.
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
     *  Test importing a response info list works as expected.
     *
     * @throws Exception on error
     */
    public void testResponseInfoImport()
            throws Exception
    {
        // Same role as myContext in the empty test: non-null only when a context name must be
        // restored.
        String origContext = null;

        try
        {
            setup.trackAdds();
            setup.add(new TestSystemProperty("PerfMonSqlAppender_DoNotWrite", "true"));
            setup.clearPerfMonData();

            // Build fake responseInfo
            ResponseInfo response1 = new ResponseInfo();
            // response1 sets only active, monitor name and times, so a sparse inactive record must
            // also round-trip.
            response1.setActive("false");
            response1.setMonitorName("webrequest");
            response1.setStartTime("00:01:00");
            response1.setEndTime("00:01:59");

            ResponseInfo response2 = new ResponseInfo();
            response2.setActive("true");
            response2.setMonitorName("webrequest.backoffice");
            response2.setStartTime("00:02:00");
            response2.setEndTime("00:02:59");
            response2.setMaxThreads("5");
            response2.setThroughput("50.00");
            response2.setTotalHits("10");
            // Nested Duration and Completions values are part of the toXML output, so they must
            // survive the import unchanged.
            response2.setDuration(new Duration("2933", "0", new Median("0", "400"), "1236", "161243"));
            response2.setCompletions(new Completions("1532", "1", "3", "65"));

            List<ResponseInfo> responseInfoList = new ArrayList<ResponseInfo>();
            responseInfoList.add(response1);
            responseInfoList.add(response2);

            // One timestamp drives both the perfDate string passed to the importer and the date
            // queried at read time, so both refer to the same moment.
            Timestamp now = TimestampHelper.getNow();
            String perfDate = LocaleHelper.formatNormalizedDate(now);

            // Unlike the empty test, the switch comes before the import, so the import and the
            // read run in the same context.
            if (ContextManager.getContextManager().isInConsortiumMode())
            {
                origContext = UserContext.getMyThreadUserContext().getContextName();

                BaseTestSetup.useConsortium();
            }

            ResponseInfoImporter.importResponseInfo(setup.getConnection(), responseInfoList, perfDate);
            List<ResponseInfo> out = ((PerfMonResponseInfoFacade) EJBFactory.lookup(PerfMonResponseInfoFacadeBean.class)).getResponseInfoData(now);
            
            // The read must return the records in import order: response1 at index 0, response2 at
            // index 1.
            assertEquals(2, out.size());
            // toXML comparison covers every field at once, including the ones left unset.
            assertEquals(response1.toXML(), out.get(0).toXML());
            assertEquals(response2.toXML(), out.get(1).toXML());
        }
        finally
        {
            setup.removeAdds();

            if (origContext != null)
                UserContext.getMyThreadUserContext().setContextName(origContext);
        }
    }


    /**
     * Entry point if you want to run this test only.
     *
     * @param   args  command line arguments
     */
    public static void main(String[] args)
    {
            // Logging is configured before the runner starts this class alone.
            DestinyConfigurator.configure();

            String[] testCaseName = { ResponseInfoImporterTest.class.getName() };

            DestinyTestRunner.main(testCaseName);
    }


    /**
     * Builds the test suite, wrapped in the base test setup.
     *
     * @return  the test
     */
    public static Test suite()
    {
            // Read only to decide whether to rebuild the suite from getSpecificTestMethods.
            String testType = System.getProperty("test_type");

            TestSuite newSuite = new TestSuite();

            // A newly built TestSuite holds no tests, so this branch is taken and the suite is
            // filled from getSpecificTestMethods.
            if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
            {
                // add all test methods like normal
                newSuite = DestinyTestCase.getSpecificTestMethods(ResponseInfoImporterTest.class);
            }
            // wrap our test into a wrapper to set up some exta stuff for the test
            setup = new BaseTestSetup(newSuite);

            // The returned wrapper is the same object the tests reach through the static setup
            // field.
            return setup;
    }
}
