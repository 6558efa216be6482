/*
 * Checks that ServerUptimeImporter writes server uptime rows that PerfMonServerUptimeInfoFacade
 * can read back. Each test adds a system property that switches off the perfmon SQL appender,
 * clears perfmon data and imports through the shared setup's connection. It then queries the
 * facade bean looked up through EJBFactory. In consortium mode the thread's user context is
 * switched and then restored in the finally block. The static setup is built by suite(), so the
 * tests rely on running inside that suite.
 */
package com.lanvalix.fsc.destiny.client.apps.perfmonparser.data;

import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.session.backoffice.data.xml.systemhealth.ServerUptime;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.ejb.PerfMonServerUptimeInfoFacade;
import com.lanvalix.fsc.destiny.session.common.ejb.PerfMonServerUptimeInfoFacadeBean;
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

public final class ServerUptimeImporterTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final boolean RUNS_STANDALONE = true;
	
	/**
	 * Assigned only in suite(); the test methods use it without a null check, so they must run
	 * inside the suite it wraps.
	 */
	private static BaseTestSetup setup;
	
	public ServerUptimeImporterTest(String testName)
	{
		super(testName);
	}

	public void setUp() throws Exception
	{
		super.setUp();
	}

	public void tearDown() throws Exception
	{
		super.tearDown();
	}

	public void testEmptyServerUptime() throws Exception
	{
		String myContext = null;
		List<ServerUptime> l = new ArrayList<ServerUptime>();
		ServerUptime uptime = new ServerUptime();
		try
		{
			// The property added next is paired with removeAdds in the finally block, which runs
			// even when an assertion or import fails.
			setup.trackAdds();
			setup.add(new TestSystemProperty("PerfMonSqlAppender_DoNotWrite", "true")); //Turn off Perfmon in this unit test
			setup.clearPerfMonData();
			// Three imports cover a null list, an empty list and a list holding one ServerUptime
			// with no fields set; the assertion below expects none of them to leave a row.
			ServerUptimeImporter.importServerUptime(setup.getConnection(), null, "20070101");
			ServerUptimeImporter.importServerUptime(setup.getConnection(), l, "20070101");
			l.add(uptime);
			ServerUptimeImporter.importServerUptime(setup.getConnection(), l, "20070101");
			
			// Here the context switch comes after the imports, so they run in the original context
			// and only the facade query runs after useConsortium.
			if (ContextManager.getContextManager().isInConsortiumMode())
			{
				myContext = UserContext.getMyThreadUserContext().getContextName();
				BaseTestSetup.useConsortium();
			}
			
			List<ServerUptime> out = ((PerfMonServerUptimeInfoFacade) EJBFactory.lookup(PerfMonServerUptimeInfoFacadeBean.class)).getServerUptimeData(TimestampHelper.getNow());
			assertEquals(0, out.size());
		}
		finally
		{
			setup.removeAdds();
			// myContext stays null unless the consortium branch ran, so the context name is
			// restored only when it was changed.
			if (myContext != null)
			{
				UserContext.getMyThreadUserContext().setContextName(myContext);
			}
		}
	}
	
	public void testServerUptimeImport() throws Exception
	{
		String myContext = null;
		try
		{
			setup.trackAdds();
			setup.add(new TestSystemProperty("PerfMonSqlAppender_DoNotWrite", "true")); //Turn off Perfmon in this unit test
			setup.clearPerfMonData();
			
			ServerUptime uptime1 = new ServerUptime();
			uptime1.setDownTime("00:00:01");
			uptime1.setUpTime("02:00:00");
			uptime1.setMinutesDown("123");
			
			List<ServerUptime> serverUptimeList = new ArrayList<ServerUptime>();
			serverUptimeList.add(uptime1);
			
			Timestamp now = TimestampHelper.getNow();
			// perfDate is formatted from the same now that is passed to getServerUptimeData, so
			// the imported row and the query refer to the same date.
			String perfDate = LocaleHelper.formatNormalizedDate(now);
			
			if (ContextManager.getContextManager().isInConsortiumMode())
			{
				myContext = UserContext.getMyThreadUserContext().getContextName();
				// Unlike the empty-input test, the switch happens before the import, so the import
				// and the query run in the same context.
				BaseTestSetup.useConsortium();
			}
			
			ServerUptimeImporter.importServerUptime(setup.getConnection(), serverUptimeList, perfDate);

			List<ServerUptime> out = ((PerfMonServerUptimeInfoFacade) EJBFactory.lookup(PerfMonServerUptimeInfoFacadeBean.class)).getServerUptimeData(now);
			assertEquals(1, out.size());
			// Compares the XML forms of the written object and the one read back, which covers the
			// down time, up time and minutes-down values set above.
			assertEquals(uptime1.toXML(), out.get(0).toXML()); //Weak test, but at least test something
		}
		finally
		{
			setup.removeAdds();
			if (myContext != null)
			{
				UserContext.getMyThreadUserContext().setContextName(myContext);
			}
		}
	}
	
	public static void main(String[] args)
	{
		DestinyConfigurator.configure();
		String[] testCaseName = new String[]{ServerUptimeImporterTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}
	
	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		
		// The new suite is empty, so countTestCases() is below 1 and the suite is always replaced
		// by getSpecificTestMethods.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
			newSuite = DestinyTestCase.getSpecificTestMethods(ServerUptimeImporterTest.class);
		}
		
		// Wrapping the suite in BaseTestSetup also fills the static setup field that the tests
		// read.
		setup = new BaseTestSetup(newSuite);
		return setup;
	}
}
