package com.lanvalix.fsc.destiny.client.apps.perfmonparser.data;

import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.session.backoffice.data.xml.systemhealth.ServerInfo;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.ejb.PerfMonServerInfoFacade;
import com.lanvalix.fsc.destiny.session.common.ejb.PerfMonServerInfoFacadeBean;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit tests for ServerInfoImporter.
 */
public final class ServerInfoImporterTest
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
    public ServerInfoImporterTest(String testName)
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
     * Test importing nothing
     *
     * @throws Exception on error
     */
    public void testEmptyServerInfo()
            throws Exception
    {
        // This test passes if neither import throws. Nothing is read back, and there is no
        // clearing or cleanup here.
        ServerInfo si = new ServerInfo();

        // This should not puke, but obviously doesn't do anything.
        ServerInfoImporter.importServerInfo(setup.getConnection(), (ServerInfo)null, "20070101");
        ServerInfoImporter.importServerInfo(setup.getConnection(), si, "20070101");
    }
   

    /**
     *  Test importing a server info object works as expected.
     *
     * @throws Exception on error
     */
    public void testServerInfoImport()
            throws Exception
    {
        String origContext = null;

        try
        {
            // Tracking starts before the property is added, so the removeAdds in the finally block
            // reverts it.
            setup.trackAdds();
            setup.add(new TestSystemProperty("PerfMonSqlAppender_DoNotWrite", "true"));
            setup.clearPerfMonData();

            // Build fake serverInfo
            ServerInfo serverInfo = new ServerInfo();
            // Each count gets a different value, 1 through 8. A value stored in or read from the
            // wrong column would then change the XML compared below.
            serverInfo.setAssetCopyCount("1");
            serverInfo.setLibraryCopyCount("2");
            serverInfo.setMediaCopyCount("3");
            serverInfo.setMemberCount("4");
            serverInfo.setNumSites("5");
            serverInfo.setPatronCount("6");
            serverInfo.setTextbookCopyCount("7");
            serverInfo.setTitleCount("8");
            serverInfo.setTime("00:02:00");

			// Unlike the other importer tests, the context switch comes before now is taken. Both
			// the import and the read therefore run in the switched context.
			if (ContextManager.getContextManager().isInConsortiumMode())
			{
			    origContext = UserContext.getMyThreadUserContext().getContextName();

				BaseTestSetup.useConsortium();
			}

            // The same now feeds perfDate and getServerInfoData, so the import and the read use
            // the same day.
            Timestamp now = TimestampHelper.getNow();
            String perfDate = LocaleHelper.formatNormalizedDate(now);
            ServerInfoImporter.importServerInfo(setup.getConnection(), serverInfo, perfDate);
            ServerInfo out = ((PerfMonServerInfoFacade) EJBFactory.lookup(PerfMonServerInfoFacadeBean.class)).getServerInfoData(now);

            assertEquals(serverInfo.toXML(), out.toXML());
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
        DestinyConfigurator.configure();

        String[] testCaseName = { ServerInfoImporterTest.class.getName() };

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

        // A fresh TestSuite is empty, so this condition always holds and all test methods are
        // loaded into the wrapper stored in setup.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            // add all test methods like normal
            newSuite = DestinyTestCase.getSpecificTestMethods(ServerInfoImporterTest.class);
        }
        // wrap our test into a wrapper to set up some exta stuff for the test
        setup = new BaseTestSetup(newSuite);

        return setup;
    }
}
