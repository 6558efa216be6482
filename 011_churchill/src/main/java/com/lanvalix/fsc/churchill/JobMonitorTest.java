/*
 * Exercises JobMonitor through JUnit 3 tests: registration counts and duplicates, progress lookup
 * by job ID, stopping single jobs or the whole monitor, opening and closing single district
 * contexts, and refusing registration after a stop. TestJob is a no-op job. TestJobWrapper counts
 * its stop calls and, when it is given a monitor, unregisters itself on its own daemon Timer after
 * stopWaitSeconds, so tests that check removal sleep before asserting. Several tests rebind the
 * thread's district context, and setUp and tearDown save and restore the thread's context name
 * around each test.
 */
package com.lanvalix.fsc.churchill;

import com.lanvalix.fsc.common.MiscHelper;
import com.lanvalix.fsc.common.URLHelperBase;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextManagerImpl;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.MockConsortiumContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Timer;
import java.util.TimerTask;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class JobMonitorTest extends DestinyTestCase  {
	
	// constants =================================================================
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";
	private static Logger logger = Logger.getLogger(JobMonitorTest.class);

	// members ===================================================================
	private ContextManager managerDefault = null;
	/**
	 * Holds the thread's context name captured in setUp so tearDown can put it back after tests
	 * switch district contexts.
	 */
	private String originalContextName = null;
	
	// constructor ===============================================================
	public JobMonitorTest(String name) {
		super(name);
	}
	
	@Override
	public void setUp() throws Exception {
		super.setUp();
		originalContextName = UserContext.getMyContextName();
	}	
	
	@Override
	public void tearDown() throws Exception {
		super.setUp();
		UserContext.setMyContextName(originalContextName);
	}	
	
	public void testRegisterUnregisterWrapper() throws Exception
	{
		JobMonitor monitor = new JobMonitor();
		
		TestJobWrapper wrapper = new TestJobWrapper();
		
		monitor.registerJobWrapper(wrapper);
		assertEquals("Running job count", 1, monitor.getRunningJobCount());
		
		// Registering the same wrapper instance again leaves the count at 1, so duplicates are not
		// counted twice.
		monitor.registerJobWrapper(wrapper);
		assertEquals("Running job count", 1, monitor.getRunningJobCount());
		
		monitor.unregisterJobWrapper(wrapper);
		assertEquals("Running job count", 0, monitor.getRunningJobCount());
		
		// Unregistering a wrapper that is already gone must not throw; the test passes only if
		// this call returns normally.
		monitor.unregisterJobWrapper(wrapper);
	}
	
	public void testGetProgressInfo() throws Exception
	{
		final Long JOBID = new Long(1);
		final String STATUS = "This is in progress";
		
		JobMonitor monitor = new JobMonitor();
		
		TestJobWrapper wrapper = new TestJobWrapper();
		monitor.registerJobWrapper(wrapper);
		
		// The ID and status are set after registration, so the lookup below must read the job's
		// live state rather than a snapshot taken at register time.
		wrapper.job.setJobID(JOBID);
		wrapper.job.setStatusString(STATUS);
		
		JobProgressInfo info = monitor.getInProgressInfo(JOBID);
		assertNotNull("progress info", info);
		assertEquals("Incorrect status", STATUS, info.getStatusString());
		
		// An ID with no registered job yields null rather than an exception.
		info = monitor.getInProgressInfo(new Long(2));
		assertNull("shouldReturnNull if job not found", info);
	}
	
	/**
	 * This test makes sure when a job is running in two random districs
	 * if we look at the monitor from either of the districts, 
	 * we recieve the correct Job Wrapper with the correct state
	 * (the bug is a wrapper in a different context was returned)
	 */
	public void testGetJobWrapperMatchesDistrictContext() throws Exception
	{
		final Long JOBID = new Long(1);
		final String CONTEXT_A = "Ajece+A";
		final String CONTEXT_B = "Ajece+B";

		// The cast gives access to getOrCreateDistrictContext and removeDistrictContext; the
		// finally block removes both contexts so later tests do not see them.
		ContextManagerImpl contextManager = (ContextManagerImpl)ContextManager.getContextManager();
		try
		{
			DistrictContext contextA = contextManager.getOrCreateDistrictContext(CONTEXT_A);
			DistrictContext contextB = contextManager.getOrCreateDistrictContext(CONTEXT_B);
			
			JobMonitor monitor = new JobMonitor();
		
			// TestJobWrapper captures the thread's district context in its constructor, so the
			// context must be set before each wrapper is created; both wrappers then share job ID
			// 1 and only the context can tell them apart.
			UserContext.getMyThreadUserContext().setDistrictContext(contextA);
			TestJobWrapper wrapperA = new TestJobWrapper();
			monitor.registerJobWrapper(wrapperA);
			wrapperA.job.setJobID(JOBID);
		
			UserContext.getMyThreadUserContext().setDistrictContext(contextB);
			TestJobWrapper wrapperB = new TestJobWrapper();
			monitor.registerJobWrapper(wrapperB);
			wrapperB.job.setJobID(JOBID);
			
			// Identity (==) is checked so that the exact wrapper for the current context is
			// returned, not just one with an equal job.
			assertTrue("Should return wrapper assocated with context B", monitor.getWrapperViaJobID(JOBID) == wrapperB);
			
			UserContext.getMyThreadUserContext().setDistrictContext(contextA);
			assertTrue("Should return wrapper assocated with context A", monitor.getWrapperViaJobID(JOBID) == wrapperA);
		}
		finally
		{
			contextManager.removeDistrictContext(CONTEXT_A);
			contextManager.removeDistrictContext(CONTEXT_B);
		}
	}
	
	public void testStopSingleJob() throws Exception
	{
		final Long JOBID = new Long(1);
		
		JobMonitor monitor = new JobMonitor();
		TestJobWrapper wrapper = new TestJobWrapper();
		monitor.registerJobWrapper(wrapper);
		wrapper.job.setJobID(JOBID);
		
		// This wrapper has no monitor, so stop only increments stopCount and the wrapper stays
		// registered.
		monitor.stopJob(JOBID);
		assertEquals("Monitor should have told our wrapper to stop", 1, wrapper.stopCount);
	}

	public void testStoppedJobIsRemoved() throws Exception
	{
		final Long JOBID1 = new Long(1);
		final Long JOBID2 = new Long(2);
		
		JobMonitor monitor = new JobMonitor();
		
		// Passing the monitor makes stop schedule an unregister on the wrapper's timer with a
		// delay of 0 seconds.
		TestJobWrapper wrapper1 = new TestJobWrapper(monitor);
		wrapper1.job.setJobID(JOBID1);
		monitor.registerJobWrapper(wrapper1);		
		
		TestJobWrapper wrapper2 = new TestJobWrapper(monitor);
		wrapper2.job.setJobID(JOBID2);
		monitor.registerJobWrapper(wrapper2);
		
		monitor.stopJob(JOBID1);
		assertEquals("Monitor should have told our wrapper to stop", 1, wrapper1.stopCount);
		
		// The sleep gives the timer thread time to unregister wrapper1, leaving only wrapper2
		// counted.
		Thread.sleep(1000);
		assertEquals("There should only be one job in the monitor", 1, monitor.getRunningJobCount());
	}
	
	public void testStopJobMonitor() throws Exception
	{
		JobMonitor monitor = new JobMonitor();
		// wrapper2 unregisters itself 3 seconds after being stopped, which is inside the 5-second
		// shutdown wait set here.
		monitor.setShutdownWaitSeconds(5);
		TestJobWrapper wrapper1 = new TestJobWrapper(monitor);
		monitor.registerJobWrapper(wrapper1);		
		
		TestJobWrapper wrapper2 = new TestJobWrapper(monitor);
		wrapper2.stopWaitSeconds = 3;
		monitor.registerJobWrapper(wrapper2);
		
		monitor.stop();
		
		assertEquals("Wrapper should be stopped", 1, wrapper1.stopCount);
		assertEquals("Wrapper should be stopped", 1, wrapper2.stopCount);
	}
	
	public void testStopJobForSingleContext() throws Exception
	{
		ContextManagerImpl contextManager = (ContextManagerImpl)MockConsortiumContextManager.getContextManager();
		DistrictContext contextA = contextManager.getOrCreateDistrictContext("Ajece+A");
		DistrictContext contextB = contextManager.getOrCreateDistrictContext("Ajece+B");
		UserContext userContext = UserContext.getMyThreadUserContext();
		
		// This monitor is built with true; the last test builds one with false and expects
		// newJobWrapper to return null.
		JobMonitor monitor = new JobMonitor(true);
		monitor.setShutdownWaitSeconds(5);
		
		userContext.setDistrictContext(contextA);
		// The no-argument stopContext acts on the thread's current context, contextA, while
		// contextB and the global state stay started, as the asserts check.
		monitor.stopContext();
		assertFalse("We should be stopped for contextA", monitor.isStartedForContext());
		assertTrue("We should still be started for contextB", monitor.isStartedForContext(contextB));
		assertTrue("We should still be stopped globaly", monitor.isStarted());
	
		try {
			// Registration under the stopped contextA must throw JobException; the empty catch is
			// the passing path.
			TestJobWrapper wrapper = new TestJobWrapper(monitor);
			monitor.registerJobWrapper(wrapper);
			fail("Should NOT be able to register job wrapper for closed context");
		}
		catch(JobException je)
		{		
		}
		
		userContext.setDistrictContext(contextB);
		try {
			TestJobWrapper wrapper = new TestJobWrapper(monitor);
			monitor.registerJobWrapper(wrapper);
		}
		catch(JobException je)
		{
			fail("Should be able to register job wrapper for open context");
		}

		userContext.setDistrictContext(contextA);
		// startForContext reopens the thread's current context, contextA, so registration succeeds
		// again.
		monitor.startForContext();
		try {
			TestJobWrapper wrapper = new TestJobWrapper(monitor);
			monitor.registerJobWrapper(wrapper);
		}
		catch(JobException je)
		{
			fail("Should be able to register job wrapper for open contextA");
		}
		
		// A global stop also closes contextB and the monitor itself.
		monitor.stop();
		assertFalse("We should be stopped for contextB", monitor.isStartedForContext(contextB));
		assertFalse("We should be stopped globaly", monitor.isStarted());
	}
	
	public void testStopJobMonitorForSingleContext() throws Exception
	{
		ContextManagerImpl contextManager = (ContextManagerImpl)ContextManager.getContextManager();
		DistrictContext contextA = contextManager.getOrCreateDistrictContext("Ajece+A");
		DistrictContext contextB = contextManager.getOrCreateDistrictContext("Ajece+B");
		UserContext userContext = UserContext.getMyThreadUserContext();
		
		JobMonitor monitor = new JobMonitor();
		monitor.setShutdownWaitSeconds(5);
		
		userContext.setDistrictContext(contextA);
		TestJobWrapper wrapperContextA = new TestJobWrapper(monitor);
		monitor.registerJobWrapper(wrapperContextA);		

		userContext.setDistrictContext(contextB);
		TestJobWrapper wrapperContextB = new TestJobWrapper(monitor);
		monitor.registerJobWrapper(wrapperContextB);		
		
		// Only contextA is named here, so wrapperContextA must see one stop call and
		// wrapperContextB none.
		monitor.stopContext(contextA);
		
		// The one-second pause comes before the counts are read, so the asserts tolerate stop
		// calls that arrive shortly after stopContext returns.
		MiscHelper.sleep(1000);
		assertEquals("Should have stopped wrapper on contextA", 1, wrapperContextA.stopCount);
		assertEquals("Should NOT have stopped wrapper on contextB", 0, wrapperContextB.stopCount);
	
		monitor.stop();
	}
	
	public void testAddWrapperAfterMonitorStopped() throws Exception
	{
		JobMonitor monitor = new JobMonitor();
		monitor.setShutdownWaitSeconds(1);
		// The monitor is started explicitly before a wrapper is registered, and then stopped.
		monitor.start();
				
		TestJobWrapper wrapper1 = new TestJobWrapper(monitor);
		monitor.registerJobWrapper(wrapper1);
		
		monitor.stop();
		
		TestJobWrapper wrapper2 = new TestJobWrapper(monitor);
		try
		{
			// After stop, registration must fail with JobException.
			monitor.registerJobWrapper(wrapper2);
			fail("This should have exceptioned out!");
		}
		catch(JobException je)
		{			
		}
	}
	
	public void testGetNewWrapperReturnsNullIfJobManagerStopped() throws Exception
	{
		JobMonitor monitor = new JobMonitor(false);
		assertNull("When job manager stopped, always return null - fixes a defect where during stopping more jobs tried to kick off", 
				monitor.newJobWrapper());	
	}
	
	/**
	 * Runs this class standalone: basic log4j console setup, the JBoss home directory set to ".",
	 * and a MockConsortiumContextManager installed before DestinyTestRunner runs the tests.
	 */
	public static void main(String[] args) {
		BasicConfigurator.configure();
		URLHelperBase.setJBossHomeDir_TEST_ONLY(".");
		ContextManager asdf = new MockConsortiumContextManager();
		ContextManager.setContextManager_TEST_ONLY(asdf);
		
		String[] testCaseName = new String[] {JobMonitorTest.class.getName()};
		DestinyTestRunner.main(testCaseName);		
	}
	
	// suite =====================================================================	
	public static Test suite() {
		// A new TestSuite has zero test cases, so the condition holds whatever test_type is, and
		// the suite always comes from getSpecificTestMethods.
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		if (testType != null || newSuite == null
				|| newSuite.countTestCases() < 1) {		
			newSuite = getSpecificTestMethods(JobMonitorTest.class);
		}

		return newSuite;
	}
	
	/**
	 * A job whose run and configureLocale do nothing; its progress info is built from itself, so a
	 * status set with setStatusString shows up in getInProgressInfo.
	 */
	static class TestJob extends ChurchillJob 
	{

		@Override
		public void run() throws JobException {			
		}

		@Override
		public void configureLocale() {
		}

		@Override
		public JobProgressInfo getInProgressInfo() 
		{
			return new JobProgressInfo(this);
		}
		
	}
	
	static class TestJobWrapper implements JobWrapperInterface
	{
		private final DistrictContext districtContext;
		/**
		 * A daemon Timer per wrapper, used only to run the delayed self-unregister.
		 */
		Timer timer = new Timer(true);
		private JobMonitorInterface jobMonitor = null;
		/**
		 * Package-visible so tests can assert how many times the monitor called stop.
		 */
		int stopCount = 0;
		/**
		 * Delay in seconds before a stopped wrapper unregisters itself; the default of 0
		 * unregisters as soon as the timer thread runs.
		 */
		int stopWaitSeconds = 0;
		TestJob job = new TestJob();
		public DistrictContext getDistictContext() {
			return this.districtContext;
		}
		
		TestJobWrapper()
		{
			this.districtContext = UserContext.getMyThreadUserContext().getDistrictContext();
		}
		
		TestJobWrapper(JobMonitorInterface jobMonitor)
		{
			this();
			this.jobMonitor = jobMonitor;
		}
		
		public void start() {
		}

		public ChurchillJob getJob() {
			return job;
		}

		/**
		 * Each call counts once; with a monitor set, it schedules unregisterJobWrapper after
		 * stopWaitSeconds * 1000 ms, for example 3 becomes 3000 ms.
		 */
		public void stop() {
			stopCount++;
			if(jobMonitor != null)
				timer.schedule(new UnregisterRunner(this), stopWaitSeconds * 1000);
		}
		
		/**
		 * Uses the outer wrapper's jobMonitor field, which is non-null whenever this task is
		 * scheduled.
		 */
		private class UnregisterRunner extends TimerTask 
        {
			private TestJobWrapper wrapper;

			private UnregisterRunner(TestJobWrapper wrapper) {
				this.wrapper = wrapper;
			}

			public void run() { 
				jobMonitor.unregisterJobWrapper(wrapper);
			}      
		} 
	}
	
}
