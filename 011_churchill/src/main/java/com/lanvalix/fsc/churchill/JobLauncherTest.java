/*
 * Exercises the JobLauncher's timer-driven scheduling with real sleeps, so each assertion depends
 * on launches landing after the startup delay and then every delay seconds. Most tests use
 * TestLauncher or TestWithExceptionLauncher, which count launch() calls on their own daemon Timer
 * instead of doing work. One test records the district context active at each launch, and another
 * wires a real JobLauncher to TestJobMonitor to count the wrappers created and started. setUp
 * swaps in the mock consortium context manager and tearDown restores the original, so every test
 * runs against mock district contexts.
 */
package com.lanvalix.fsc.churchill;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.MockConsortiumContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * 
 * @see DestinyTestCase
 * 
 * @see DestinyTestRunner
 * 
 */
public class JobLauncherTest extends DestinyTestCase  {
   
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";

    private static Logger logger = Logger.getLogger(JobLauncherTest.class);
    
    /**
     * Set in setUp from the mock manager; the context test creates and removes its district
     * contexts through it.
     */
    private ContextManager contextManager = null;
    
    public JobLauncherTest(String name) {
        super(name);
    }

    protected void setUp() throws Exception {
        super.setUp();
        // Installs the mock context manager for the duration of one test; tearDown must undo it.
        contextManager = MockConsortiumContextManager.useAsContextManager();
    }

    protected void tearDown() throws Exception {
        // Restored before the superclass teardown so later tests see the original manager again.
        MockConsortiumContextManager.useOriginalContextManager();
        super.tearDown();
    }

     
     public void testLauncherCyclesThroughDistrictContexts() 
     throws Exception {
         final String CONTEXT_A = "KSDRRT";
         final String CONTEXT_B = "SJSDER";

         try {
             contextManager.getOrCreateDistrictContext(CONTEXT_A);
             contextManager.getOrCreateDistrictContext(CONTEXT_B);
             // Snapshot of the contexts the launcher is expected to visit, taken after both test
             // contexts exist.
             DistrictContext[] ctx = contextManager.getDistrictContextArray(false);

             
             TestLauncherWithContextRecord launcher = 
                     new TestLauncherWithContextRecord();
             launcher.setDelaySeconds(1);
             // With a one-second startup delay and a one-second period, the four-second sleep
             // allows about four ticks, enough for each context to be launched and for the
             // starting context to move on.
             launcher.start(1);
             
             Thread.sleep(4000);
             
             launcher.stop();
             
             // Prints each recorded context and its hash code to stderr, which helps when the set
             // size does not match the expected count.
             Iterator itr = launcher.contexts.iterator();
             while(itr.hasNext()) {
                 Object obj = itr.next();
                 System.err.println(obj + " " + obj.hashCode());
             }
             assertEquals("Should have launched for each context", ctx.length, 
                     launcher.contexts.size());
             
             for (int i = 0; i < ctx.length; i++) {
                 assertTrue("Context: " + ctx[i] + " should have been launched",
                         launcher.contexts.contains(ctx[i]));
             }
             
             // firstCalled holds the context launched first in each burst, so it reaches
             // ctx.length only if successive ticks begin with different contexts, for example A
             // then B on one tick and B then A on the next.
             assertEquals("Round-Robin launcher did not seem to work", 
                     ctx.length, launcher.firstCalled.size());
         } finally {
             // Removed in finally so a failed assertion does not leave the extra contexts in the
             // mock manager for other tests.
             contextManager.removeDistrictContext(CONTEXT_A);
             contextManager.removeDistrictContext(CONTEXT_B);
         }

     }
     

     
     
    /** Verify the basic configuration works.  Seconds only, no minutes. **/
     public void testLaunchDelay() 
     throws Exception {
         TestLauncher launcher = 
             new TestLauncher();
         launcher.setDelaySeconds(2);
         launcher.start(2);
        // Launches are expected at 2s and 4s, so one has happened by 3s and two by 5s.
        Thread.sleep(3000);
        assertEquals("Number of launches", 1, launcher.launchCount);
        Thread.sleep(2000);
        assertEquals("Number of launches", 2, launcher.launchCount);
     }

    /** Verify that a stopped timer does not launch jobs. **/
    public void testStop() 
    throws Exception {
        TestLauncher launcher = 
            new TestLauncher();
        launcher.setDelaySeconds(2);
        launcher.start(2);
        Thread.sleep(3000);
        assertEquals("Number of launches", 1, launcher.launchCount);
        // Stopping at about 3s cancels the runner before the 4s tick, so the count stays at 1.
        launcher.stop();
        Thread.sleep(2000);
        assertEquals("Number of launches", 1, launcher.launchCount);
    }
    
     /** Verify that the additional startup delay is working correctly. **/
     public void testLauncherStartupDelay() 
     throws Exception {
         TestLauncher launcher = 
             new TestLauncher();
         launcher.setDelaySeconds(2);
         // The five-second startup delay replaces the two-second period for the first run only:
         // nothing by 2s, one launch at 5s, the next not until 7s, so the count is 1 at 6s.
         launcher.start(5);
         Thread.sleep(2000);
        assertEquals("Number of launches", 0, launcher.launchCount);
        Thread.sleep(4000);
        assertEquals("Number of launches", 1, launcher.launchCount);
     }

    /** Verify that setting the delay resets the timer. **/
    public void testUpdateDelay() 
    throws Exception {
        TestLauncher launcher = 
            new TestLauncher();
        launcher.setDelaySeconds(2);
        launcher.start(2);
        Thread.sleep(3000);
        assertEquals("Number of launches", 1, launcher.launchCount);
        // Changing the delay while running restarts the schedule with the new value as its startup
        // delay too, so the next launch moves from 4s to about 3+4=7s; the count is still 1 at 5s
        // and becomes 2 at 7.5s.
        launcher.setDelaySeconds(4);
        Thread.sleep(2000);
        assertEquals("Number of launches", 1, launcher.launchCount);
        Thread.sleep(2500);
        assertEquals("Number of launches", 2, launcher.launchCount);
    }

    /** Verify that a sensible default for the delay is set. **/
    public void testDefaultDelay() 
    throws Exception {
        TestLauncher launcher = 
            new TestLauncher();
        // The 60 comes from TestLauncher's own delaySeconds field initializer.
        assertEquals("Default delay seconds", 60, launcher.getDelaySeconds());
    }
    
     /** Verify that setting a negative delay is ignored. **/
    public void testSetNegativeDelay()
    throws Exception {
        TestLauncher launcher = 
            new TestLauncher();
        launcher.setDelaySeconds(10);
        // Rejected because values of zero or less only log a warning, so the earlier 10 stays.
        launcher.setDelaySeconds(-2);
        assertEquals("Delay seconds should not be modified by bad value", 10, 
                launcher.getDelaySeconds());
    }
    
     /** Verify that an exception thrown by a launch does not stop the launcher. **/
    public void testIgnoresException() 
    throws Exception {
        TestWithExceptionLauncher launcher = 
            new TestWithExceptionLauncher();
        launcher.setDelaySeconds(1);
        // launch() throws on every call, yet the launches at 1s and 2s must both happen for the
        // count to be 2 at 2.5s, so the runner has to keep going after the first exception.
        launcher.start(1);
        Thread.sleep(2500);
        assertEquals("Number of launches", 2, launcher.launchCount);
    }
    
    public void testSetJobMonitorAndLaunch() 
    throws Exception {
        TestJobMonitor monitor = new TestJobMonitor();
        JobLauncher launcher = new JobLauncher();
        launcher.setJobMonitor(monitor);
        launcher.setDelaySeconds(1);
        // Two ticks fit in 2.5s, and the test expects each tick to ask the monitor for one wrapper
        // and start it, giving 2 and 2.
        launcher.start(1);
        Thread.sleep(2500);
        assertEquals("Number of calls to newJobWrapper", 2, monitor.newJobWrapperCount);
        assertEquals("Number of calls to JobWrapper.start", 2, monitor.startCount);
    }
    
    public static void main(String[] args) {
        // Sends log4j output to the console before the run; the system properties are dumped for
        // diagnosis.
        BasicConfigurator.configure();
        System.err.println(System.getProperties());
        
        String testCaseName[] = { JobLauncherTest.class.getName() };
        DestinyTestRunner.main(testCaseName); 
    }
        
  public static Test suite() {
      //run the specific test methods when a test type is set or the suite is empty
      String testType = System.getProperty("test_type");
      
      TestSuite newSuite = new TestSuite();
      if ((testType != null)
              || (newSuite == null)
              || (newSuite.countTestCases() < 1)) {
          // Returns the suite built by getSpecificTestMethods for this class.
          newSuite = getSpecificTestMethods(JobLauncherTest.class);
      } 
      
      return newSuite;
    }
     
     
      /**
       * Records which district context was current for each launch() call, reading it from the
       * thread's UserContext, which the launcher is expected to set per context.
       */
      static class TestLauncherWithContextRecord extends JobLauncher {
          /**
           * Starts at construction time rather than null, so a launch within 100 ms of
           * construction would not count as first; the one-second startup delay stays clear of
           * that.
           */
          Long lastLaunchCall = new Long(System.currentTimeMillis());
          Set contexts = new HashSet();
          Set firstCalled = new HashSet();
          
          protected void launch() {
              DistrictContext ctx = UserContext.getMyThreadUserContext().getDistrictContext();
              long now = System.currentTimeMillis();
              // A gap of more than 100 ms since the previous call marks the start of a new tick's
              // burst: calls at 1000 and 1005 ms belong to one burst, a call at 2000 ms starts the
              // next.
              if ((lastLaunchCall == null) ||  
                       (now > (lastLaunchCall.longValue() + 100))) {
                   firstCalled.add(ctx);
              }
              lastLaunchCall = new Long(now);
              contexts.add(ctx);
          }
      }

      /**
       * Counts launch() calls and declares its own timer, runner, delay and start/stop, so
       * scheduling in these tests runs on a daemon Timer thread that does not keep the VM alive.
       */
      static class TestLauncher extends JobLauncher {
          int launchCount = 0;
          
          private Timer timer = new Timer(true);
          private JobLauncherBase.Runner runner = null;
          private int delaySeconds = 60;

          private int defaultStartupDelay = 120;

          protected void launch() {
              launchCount ++;
          }

          public synchronized int getDelaySeconds() {
              return delaySeconds;
          }
          
          /**
           * Zero or negative values only log a warning. A positive value restarts a running
           * schedule, using the new delay as both startup delay and period; when the launcher is
           * not started it only takes effect on the next start.
           */
          public synchronized void setDelaySeconds(int delaySeconds) {
              if (delaySeconds <= 0) {
                  logger.warn("Delay must be set to a positive number");
              } else {
                  this.delaySeconds = delaySeconds;
                  if (runner != null) {
                      stop();
                      start(delaySeconds);
                  }
              }
          }
          
          public void start() {
              start(defaultStartupDelay);
          }
          
          public synchronized void start(int startupDelay) {
              runner = new Runner(this);
              // Both arguments are seconds converted to milliseconds: the first run comes after
              // startupDelay, later ones every delaySeconds.
              timer.schedule(runner, startupDelay*1000, delaySeconds*1000);
              if (logger.isInfoEnabled())
                  logger.info("Job Launcher Started");
          }
          
          public synchronized void stop() {
              // Requires a prior start(); the cancelled Runner is dropped so setDelaySeconds can
              // tell the launcher is stopped.
              runner.cancel();
              runner = null;
              if (logger.isDebugEnabled()) 
                  logger.debug("Job Launcher Stopped");
          }
      }

      /**
       * Same scheduling as TestLauncher, but launch() counts and then throws, to check that a
       * failing launch does not end the schedule.
       */
      static class TestWithExceptionLauncher extends JobLauncher {
          int launchCount = 0;
          
          private Timer timer = new Timer(true);
          private JobLauncherBase.Runner runner = null;
          private int delaySeconds = 60;

          private int defaultStartupDelay = 120;

          protected void launch() {
              launchCount ++;
              throw new NullPointerException("THIS IS GARBAGE");
          }

          public synchronized int getDelaySeconds() {
              return delaySeconds;
          }
          
          public synchronized void setDelaySeconds(int delaySeconds) {
              if (delaySeconds <= 0) {
                  logger.warn("Delay must be set to a positive number");
              } else {
                  this.delaySeconds = delaySeconds;
                  if (runner != null) {
                      stop();
                      start(delaySeconds);
                  }
              }
          }
          
          public void start() {
              start(defaultStartupDelay);
          }
          
          public synchronized void start(int startupDelay) {
              runner = new Runner(this);
              timer.schedule(runner, startupDelay*1000, delaySeconds*1000);
              if (logger.isInfoEnabled())
                  logger.info("Job Launcher Started");
          }
          
          public synchronized void stop() {
              runner.cancel();
              runner = null;
              if (logger.isDebugEnabled()) 
                  logger.debug("Job Launcher Stopped");
          }
      }
      
      /**
       * Minimal wrapper that reports start() to its monitor; getJob returns null and stop does
       * nothing.
       */
      static class TestJobWrapper implements JobWrapperInterface{
          TestJobMonitor monitor;
          private DistrictContext districtContext;
          
          TestJobWrapper(TestJobMonitor monitor) {
              this.monitor = monitor;
          
              // Captures the district context of the thread that creates the wrapper, which
              // getDistictContext later reports.
              this.districtContext = UserContext.getMyThreadUserContext().getDistrictContext();
          }
          

          public void start() {
              monitor.startCount++;
          }

          public ChurchillJob getJob() {
              return null;
          }

          public void stop() {
              return;
          }

          public DistrictContext getDistictContext() {
              return districtContext;
          }
      }
      
      
      /**
       * Counts wrapper creations and starts, always reports zero running jobs and keeps no record
       * of registered wrappers.
       */
      public static class TestJobMonitor implements JobMonitorInterface {
          int newJobWrapperCount = 0;
          int startCount = 0;
          
          public JobWrapperInterface newJobWrapper() {
              newJobWrapperCount++;
              // Every call returns a new wrapper, never null.
              return new TestJobWrapper(this);
          }

          public int getRunningJobCount() {
              return 0;
          }

          public void registerJobWrapper(JobWrapperInterface wrapper) {
          }

          public void unregisterJobWrapper(JobWrapperInterface wrapper) {
          }
          
      }
}
