/*
 * Integration tests that fill the DestinyFilter guest or external thread limit and check that one
 * more request is refused with 503 while the held requests go on to succeed. Each test registers
 * filter system properties and two remote latches through the shared static setup between
 * trackAdds and removeAdds, then builds a fixed number of HttpConnectionThread workers. It waits
 * on a connect latch sized to the worker count, probes with extra requests, releases the workers
 * through the other latch, joins them and expects a 200 from each. setUp saves and removes the
 * SUPER_USER_DISALLOW_DISTRICT_ACCESS remote property, and tearDown resets the filter and restores
 * that property. The static setup is only assigned in suite(), so the tests must be run through
 * it.
 */
package com.lanvalix.fsc.destiny.client.filters;

import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.TestRemoteLatch;
import com.lanvalix.fsc.destiny.util.ejb.UtilFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilFacadeBean;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.meterware.httpunit.HttpException;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebResponse;

import java.net.InetAddress;

import javax.servlet.http.HttpServletResponse;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.jboss.tm.JBossTransactionRolledbackException;

/**
 * UNIT test <code>DestinyFilterExternalTest</code> for the DestinyFilter guest and external thread limits.
 * 
 * 
 */
public final class DestinyFilterExternalTest extends DestinyTestCase {
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final boolean RUNS_STANDALONE = true;
 
	/**
	 * Rebuilt for every test in setUp from the current port, context name and site ID.
	 */
	private String URL_LOCALHOST = null;
	private String URL_IP = null;
	/**
	 * Value of SUPER_USER_DISALLOW_DISTRICT_ACCESS read in setUp; null means there is nothing to
	 * put back in tearDown.
	 */
	private String oldProp = null;

	/**
	 * Constructor
	 * 
	 * @param name
	 */
	public DestinyFilterExternalTest(String name) {
		super(name);
	}

	/**
	 * 
	 * @see com.lanvalix.fsc.test.DestinyTestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();

		// The port text is appended directly after the host, so it must carry its own leading
		// colon.
		URL_LOCALHOST = "http://localhost" + HttpTestUtil.getDestinyHttpPort() + "/common/welcome.jsp?context=" + UserContext.getMyContextName() + "&site=" + setup.getSiteID();
		URL_IP = "http://" + InetAddress.getLocalHost().getHostAddress() + HttpTestUtil.getDestinyHttpPort() + "/common/welcome.jsp?context=" + UserContext.getMyContextName() + "&site=" + setup.getSiteID();

		// Read before the removal on the next line so tearDown can restore the same value.
		oldProp = ((UtilFacade) EJBFactory.lookup(UtilFacadeBean.class)).getRemoteProperty("SUPER_USER_DISALLOW_DISTRICT_ACCESS");
		((UtilFacade) EJBFactory.lookup(UtilFacadeBean.class)).removeRemoteProperty("SUPER_USER_DISALLOW_DISTRICT_ACCESS");
	}

	/**
	 * 
	 * @see com.lanvalix.fsc.test.DestinyTestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		// Returns the filter to its system-property configuration once the test's limit overrides
		// are done.
		DestinyFilterJMXConsole.resetDestinyFilterWithSystemProperties_TEST_ONLY();
		super.tearDown();

		// When the property was absent at setUp it stays removed.
		if (oldProp != null) {
			((UtilFacade) EJBFactory.lookup(UtilFacadeBean.class)).setRemoteProperty("SUPER_USER_DISALLOW_DISTRICT_ACCESS", oldProp); // restore data
		}
	}

	/**
	 * 
	 * Test that guest connections beyond the thread limit are refused while the running threads are held, and that the running threads complete once released.
	 * 
	 */
	public void testLimitGuestConnections() throws Exception {

		WebConversation wc = new WebConversation();
		WebResponse response = null;
		// Used both as the configured limit and as the number of worker threads, so the workers
		// fill the guest limit exactly.
		int guestThreadLimit = 5;

		try {
			// Must come before any add so that removeAdds in the finally block undoes every
			// property and latch registered below.
			setup.trackAdds();

			setup.add(new DestinyFilterTest.TestDestinyFilterSystemProperty("InternalToFSC", "true"));

			// reset the configuration with thread limit set
			DestinyFilterTest.TestDestinyFilterSystemProperty limitGuestThreads = new DestinyFilterTest.TestDestinyFilterSystemProperty("DESTINY_FILTER_GUEST_LIMIT_THREADS", "" + guestThreadLimit);
			setup.add(limitGuestThreads);

			// The external limit gets a null value, so this test sets only the guest limit.
			DestinyFilterTest.TestDestinyFilterSystemProperty limitExternalThreads = new DestinyFilterTest.TestDestinyFilterSystemProperty("DESTINY_FILTER_EXTERNAL_LIMIT_THREADS", null);
			setup.add(limitExternalThreads);

			// get a SDSession
			response = HttpTestUtil.login(wc, setup.getSiteID());

			// launch filled guest threads

			ThreadGroup guestThreadGroup = new ThreadGroup("testLimitGuestConnections");
			DestinyFilterTest.HttpConnectionThread[] guestThreads = new DestinyFilterTest.HttpConnectionThread[guestThreadLimit];

			TestRemoteLatch rLatch = new TestRemoteLatch();
			setup.add(rLatch);
			// Counts one per worker: with 5 workers, await returns after 5 count-downs.
			TestRemoteLatch connectLatch = new TestRemoteLatch(guestThreads.length);
			setup.add(connectLatch);

			for (int i = 0; i < guestThreads.length; i++) {
				// No start() call follows, so the latch wait below relies on each constructed
				// thread running on its own.
				guestThreads[i] = new DestinyFilterTest.HttpConnectionThread(guestThreadGroup, i, rLatch, connectLatch);
			}

			try {
				// A JBossTransactionRolledbackException here is treated as a latch failure rather
				// than a refused connection.
				connectLatch.await();
			} catch (JBossTransactionRolledbackException ex) {
				// there was an external failure
				for (int i = 0; i < guestThreads.length; i++) {
					// A response code of 0 means the thread has not received a response yet, which
					// is what a held worker should show.
					assertEquals("A guest thread that should have been waiting has exited with message [" + guestThreads[i].getResponseMessage() + "]", 0, guestThreads[i].getResponseCode());
				}

				fail("All threads are still connected to the server, but the remote latch was not counted down properly.  The remote latch status is: " + connectLatch.getRemoteStatus());
			}

			// Tallies worker state while they are held: 0 is still waiting, 503 is refused,
			// anything else fails the test.
			int workingThreads = 0;
			int deniedThreads = 0;
			for (int i = 0; i < guestThreads.length; i++) {
				switch (guestThreads[i].getResponseCode()) {
				case 0:
					workingThreads++;
					break;
				case HttpServletResponse.SC_SERVICE_UNAVAILABLE:
					deniedThreads++;
					break;
				default:
					fail("Unexpected response Code [" + guestThreads[i].getResponseCode() + "]");
				}
			}
			// All 5 workers must be held inside the limit and none turned away.
			assertEquals("Expected all threads active", guestThreadLimit, workingThreads);
			assertEquals("Expected no Service Unavailable", 0, deniedThreads);

			// verify guest connection fails

			response = HttpTestUtil.followLinkWithID(response, "TopLevelCirculation");
			// With every guest slot taken, the logged-in conversation must still get 200 on both
			// links.
			assertEquals("Expected sucess", HttpServletResponse.SC_OK, response.getResponseCode());
			response = HttpTestUtil.followLinkWithID(response, "TopLevelCatalog");
			assertEquals("Expected sucess", HttpServletResponse.SC_OK, response.getResponseCode());
			// loginAsGuest can either return the 503 response or throw HttpException for it; both
			// paths assert the same code.
			try {
				response = HttpTestUtil.loginAsGuest(wc, response, setup.getSiteID());
				assertEquals("Expected Service Unavailable", HttpServletResponse.SC_SERVICE_UNAVAILABLE, response.getResponseCode());
			} catch (HttpException ex) {
				assertEquals("Expected Service Unavailable", HttpServletResponse.SC_SERVICE_UNAVAILABLE, ex.getResponseCode());
			}

			// Releases the held workers so their requests can complete.
			rLatch.countDown();

			// Join loop: enumerate into a one-slot array returns at most 1, so each pass joins one
			// live thread until the group reports none. With 5 live threads the loop runs 5 joins
			// and then exits on a 0.
			int activeCount = guestThreadGroup.activeCount();
			// wait for everyone to finish
			while (activeCount > 0) {
				Thread[] threads = new Thread[1];
				activeCount = guestThreadGroup.enumerate(threads, false);
				if (activeCount > 0) {
					System.out.println("Thread count at " + guestThreadGroup.activeCount() + " waiting until they are done");
					threads[0].join();
				}
			}

			// After release each worker must report 200; a 503 or any other code fails the test.
			int serviceOKCount = 0;
			int serviceUnavailableCount = 0;

			for (int i = 0; i < guestThreads.length; i++) {
				switch (guestThreads[i].getResponseCode()) {
				case HttpServletResponse.SC_OK:
					serviceOKCount++;
					break;
				case HttpServletResponse.SC_SERVICE_UNAVAILABLE:
					serviceUnavailableCount++;
					break;
				default:
					fail("Unexpected response Code [" + guestThreads[i].getResponseCode() + "]");
				}
			}
			assertEquals("Expected Service OK", guestThreadLimit, serviceOKCount);
			assertEquals("Expected no Service Unavailable", 0, serviceUnavailableCount);
		} finally {
			// Undoes every add made since trackAdds, even when an assertion failed.
			setup.removeAdds();
		}
	}

	/**
	 * 
	 * Test that external connections beyond the thread limit are refused while the running threads are held, and that the running threads complete once released.
	 * 
	 */
	public void testLimitExternalConnections() throws Exception {

		WebConversation wc = new WebConversation();
		WebResponse response = null;
		// Number of workers, and also the external thread limit set below.
		int externalThreads = 5;
		String myIPFilter = InetAddress.getLocalHost().getHostAddress();

		int secondPeriod = myIPFilter.indexOf(".", myIPFilter.indexOf(".") + 1);
		// get the host IP adddress to be the 'non-wildcard' part of the filter
		myIPFilter = myIPFilter.substring(0, secondPeriod) + ".*";

		try {
			setup.trackAdds();

			setup.add(new DestinyFilterTest.TestDestinyFilterSystemProperty("InternalToFSC", "true"));

			// Only the loopback address is on the default allow list.
			DestinyFilterTest.TestDestinyFilterSystemProperty extranlThreadsIPList = new DestinyFilterTest.TestDestinyFilterSystemProperty("DESTINY_FILTER_DEFAULT_ALLOW_IP_LIST", "127.0.0.1");
			setup.add(extranlThreadsIPList);

			// reset the configuration with thread limit set
			DestinyFilterTest.TestDestinyFilterSystemProperty limitExtranlThreads = new DestinyFilterTest.TestDestinyFilterSystemProperty("DESTINY_FILTER_EXTERNAL_LIMIT_THREADS", "" + externalThreads);
			setup.add(limitExtranlThreads);

			// The guest limit is set 5 above the external limit (10 here), so the external limit
			// is reached first.
			DestinyFilterTest.TestDestinyFilterSystemProperty limitGuestThreads = new DestinyFilterTest.TestDestinyFilterSystemProperty("DESTINY_FILTER_GUEST_LIMIT_THREADS", "" + (externalThreads + 5));
			setup.add(limitGuestThreads);

			// launch filled guest threads

			ThreadGroup externalGuestThreadGroup = new ThreadGroup("testLimitExtrnalConnections");
			// Filled to the external limit, so these workers take every external slot.
			DestinyFilterTest.HttpConnectionThread[] externalGuestThreads = new DestinyFilterTest.HttpConnectionThread[externalThreads];

			TestRemoteLatch rLatch = new TestRemoteLatch();
			setup.add(rLatch);
			TestRemoteLatch connectLatch = new TestRemoteLatch(externalGuestThreads.length);
			setup.add(connectLatch);

			for (int i = 0; i < externalGuestThreads.length; i++) {
				externalGuestThreads[i] = new DestinyFilterTest.HttpConnectionThread(externalGuestThreadGroup, i, rLatch, connectLatch);
			}

			try {
				connectLatch.await();
			} catch (JBossTransactionRolledbackException ex) {
				// there was an external failure
				for (int i = 0; i < externalGuestThreads.length; i++) {
					assertEquals("A guest thread that should have been waiting has exited with message [" + externalGuestThreads[i].getResponseMessage() + "]", 0, externalGuestThreads[i].getResponseCode());
				}
				fail("All threads are still connected to the server, but the remote latch was not counted down properly.  The remote latch status is: " + connectLatch.getRemoteStatus());
			}
			int workingThreads = 0;
			int deniedThreads = 0;
			for (int i = 0; i < externalGuestThreads.length; i++) {
				switch (externalGuestThreads[i].getResponseCode()) {
				case 0:
					workingThreads++;
					break;
				case HttpServletResponse.SC_SERVICE_UNAVAILABLE:
					deniedThreads++;
					break;
				default:
					fail("Unexpected response Code [" + externalGuestThreads[i].getResponseCode() + "]");
				}
			}
			// All workers must be held and none refused before the probes run.
			assertEquals("Expected all threads active", externalThreads, workingThreads);
			assertEquals("Expected no denied threads", 0, deniedThreads);

			// verify a further external connection is NACK'd
			WebConversation nackWc = new WebConversation();
			try {
				// Uses the host's own address rather than loopback, so this counts as external;
				// the expected 503 arrives as HttpException and fail() runs only if the request
				// succeeds.
				nackWc.getResponse("http://" + InetAddress.getLocalHost().getHostAddress() + HttpTestUtil.getDestinyHttpPort() + "/?site=0&context=" + UserContext.getMyContextName()).getResponseCode();
				fail("expected a 503 error");
			} catch (HttpException ex) {
				assertEquals("Connection should have been NACKed", HttpServletResponse.SC_SERVICE_UNAVAILABLE, ex.getResponseCode());
			}

			// public allowed and connected
			response = wc.getResponse("http://127.0.0.1" + HttpTestUtil.getDestinyHttpPort() + "/common/sleep.jsp?site=0&sleep=1");
			// Loopback is on the default allow list, so it gets 200 even though the external slots
			// are full.
			assertEquals("Expected sucess", HttpServletResponse.SC_OK, response.getResponseCode());

			// Sets the external allow list to the host's first-two-octet pattern built above.
			DestinyFilterTest.TestDestinyFilterSystemProperty overrideIPList = new DestinyFilterTest.TestDestinyFilterSystemProperty("DESTINY_FILTER_EXTERNAL_ALLOW_IP_LIST", myIPFilter);
			setup.add(overrideIPList);

			try {
				// After that override the same loopback page, now with a context parameter, must
				// be refused with 503.
				response = wc.getResponse("http://127.0.0.1" + HttpTestUtil.getDestinyHttpPort() + "/common/sleep.jsp?site=0&sleep=1&context=" + UserContext.getMyContextName());
				fail("expected an exception");
			} catch (HttpException ex) {
				assertEquals("Expected failure", HttpServletResponse.SC_SERVICE_UNAVAILABLE, ex.getResponseCode());
			}

			// Releases the held external workers.
			rLatch.countDown();

			// Same one-at-a-time join loop as in the guest test.
			int activeCount = externalGuestThreadGroup.activeCount();
			// wait for everyone to finish
			while (activeCount > 0) {
				Thread[] threads = new Thread[1];
				activeCount = externalGuestThreadGroup.enumerate(threads, false);
				if (activeCount > 0) {
					System.out.println("Thread count at " + externalGuestThreadGroup.activeCount() + " waiting until they are done");
					threads[0].join();
				}
			}

			// After release every external worker must report 200.
			int serviceOKCount = 0;
			int serviceUnavailableCount = 0;

			for (int i = 0; i < externalGuestThreads.length; i++) {
				switch (externalGuestThreads[i].getResponseCode()) {
				case HttpServletResponse.SC_OK:
					serviceOKCount++;
					break;
				case HttpServletResponse.SC_SERVICE_UNAVAILABLE:
					serviceUnavailableCount++;
					break;
				default:
					fail("Unexpected response Code [" + externalGuestThreads[i].getResponseCode() + "]");
				}
			}
			// 5 successes and no 503s are required.
			assertEquals("Expected Service OK", externalThreads, serviceOKCount);
			assertEquals("Expected no Service Unavailable", 0, serviceUnavailableCount);
		} finally {
			// Removes the allow lists, limits and latches added in this test.
			setup.removeAdds();
		}
	}

	/**
	 * main method
	 * 
	 * @param args
	 */
	public static void main(String args[]) {
		// Sets up logging before the runner starts the suite.
		DestinyConfigurator.configure();
		String testCaseName[] = { DestinyFilterExternalTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Assigned only in suite() and read by every test method, so running a method outside suite()
	 * leaves it null.
	 */
	private static BaseTestSetup setup;

	/**
	 * Test Suite
	 * 
	 * @return
	 */
	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// The new suite is empty, so countTestCases() < 1 is always true and the specific test
		// methods are always loaded.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = DestinyTestCase.getSpecificTestMethods(DestinyFilterExternalTest.class);
		}
		// Wraps the suite and keeps it in the static field that the tests use for adds and site
		// IDs.
		setup = new BaseTestSetup(newSuite);
		return setup;
	}
}
