package com.lanvalix.fsc.churchill;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.MockConsortiumContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.common.threadmanagement.Rerunnable;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * JobletManagerTest is the unit test that exercises the JobletManager class
 ***/
public class JobletManagerTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static final String TEST_MODE = "DISTRICT";
    
    private static Logger logger = Logger.getLogger( JobletManagerTest.class );

    private ContextManager contextManager = null;

    public JobletManagerTest (String name)
    {
        super( name );
    }

    @Override
    public void setUp () throws Exception
    {
        super.setUp();

        // Counters and the time log are static and outlive each test case. They are reset here so
        // counts start at zero for every test.
        TestJoblet.count = 0;
        SimpleJoblet.counts.clear();

        // Replaces the context manager with the mock for this test. tearDown restores the
        // original.
        contextManager = MockConsortiumContextManager.useAsContextManager();
    }


    @Override
    protected void tearDown() throws Exception
    {
        MockConsortiumContextManager.useOriginalContextManager();
        // The delay property is global to the JVM. It is removed so a value set by one test does
        // not change the schedule of the next.
        System.getProperties().remove( "JOBLETS_NEXT_RUNTIME_DELAY_MILLIS" );
        super.tearDown();
    }

    public boolean isDistrictContained( List<Rerunnable> rerunnables, String contextName)
    {
        boolean ret = false;
        // Stops at the first case-insensitive match. Every registered Rerunnable is cast to
        // LauncherRunnable, so any other type in the list throws ClassCastException.
        for ( Iterator it = rerunnables.iterator(); it.hasNext() && !ret; )
        {
            JobletManager.LauncherRunnable runnable = (JobletManager.LauncherRunnable)it.next();
            ret = runnable.getContextName().equalsIgnoreCase( contextName );
        }
        return ret;
    }

    public void testManagerRegistersNewContexts () throws Exception
    {
        final String CONTEXT_A = "CONA";
        final JobletManager sut = new JobletManager();

        try
        {
            // A 1 ms delay lets the launcher pick up context changes well within the 100 ms sleeps
            // below.
            System.setProperty( "JOBLETS_NEXT_RUNTIME_DELAY_MILLIS", "1" );
            sut.start();

            Thread.sleep( 100 );

            List<Rerunnable> registered = sut.threadPool.getRegisteredRerunnables();
            // Only the default district context exists at this point.
            assertEquals(1, registered.size() );
            isDistrictContained( registered, contextManager.getDefaultDistrictContext().getContextName() );

            // Adding a new context should show up in the rerunnables.
            contextManager.getOrCreateDistrictContext( CONTEXT_A );
            Thread.sleep( 100 );

            registered = sut.threadPool.getRegisteredRerunnables();
            assertEquals( 2, registered.size() );
            assertTrue( isDistrictContained( registered, contextManager.getDefaultDistrictContext().getContextName() ) );
            assertTrue( isDistrictContained( registered, CONTEXT_A ) );
       }
       finally
       {
            sut.stop();
            // Runs even when an assertion fails, so later tests see only the default context.
            contextManager.removeDistrictContext( CONTEXT_A );
       }
    }

    public void testManagerUnregistersRemovedContexts () throws Exception
    {
        final String CONTEXT_A = "CONA";
        final JobletManager sut = new JobletManager();

        try
        {
            System.setProperty( "JOBLETS_NEXT_RUNTIME_DELAY_MILLIS", "5" );
            sut.start();

            Thread.sleep( 100 );

            List<Rerunnable> registered = sut.threadPool.getRegisteredRerunnables();
            assertEquals(1, registered.size() );
            isDistrictContained( registered, contextManager.getDefaultDistrictContext().getContextName() );

            // Adding a new context should show up in the rerunnables.
            contextManager.getOrCreateDistrictContext( CONTEXT_A );
            Thread.sleep( 100 );

            registered = sut.threadPool.getRegisteredRerunnables();
            assertEquals( 2, registered.size() );
            assertTrue( isDistrictContained( registered, contextManager.getDefaultDistrictContext().getContextName() ) );
            assertTrue( isDistrictContained( registered, CONTEXT_A ) );

            // Removing the context should cause it to disappear from the rerunnables list.
            contextManager.removeDistrictContext( CONTEXT_A );
            // A longer wait than for registration, giving the 5 ms launcher time to notice the
            // removal and unregister the runnable.
            Thread.sleep( 500 );

            registered = sut.threadPool.getRegisteredRerunnables();
            assertEquals( 1, registered.size() );
            assertTrue( isDistrictContained( registered, contextManager.getDefaultDistrictContext().getContextName() ) );
            assertFalse( isDistrictContained( registered, CONTEXT_A ) );
       }
       finally
       {
            // Removing a context that is already gone is expected to be harmless here, because the
            // normal path has already removed it.
            contextManager.removeDistrictContext( CONTEXT_A );
       }
    }

    public void testJobletTimerIntegrity() throws Exception
    {
        JobletManager sut = new JobletManager();
        sut.registerJoblet( ExceptionJoblet.class.getName(), 1 );
        sut.setDelaySeconds( 1 );

        try
        {
            final int RUN_MILLIS = 20000;
            sut.start();
            Thread.sleep( RUN_MILLIS / 2 );

            // At this point we should be running.
            ExceptionJoblet.thread.stop();
            final int countAfterStop = TestJoblet.count;
            Thread.sleep( RUN_MILLIS / 2 );

            // The manager must keep relaunching after its thread is stopped, so the shared counter
            // has to grow by at least one in the second 10 second half.
            assertTrue( "Should have kept running after stop and count kept going up.", TestJoblet.count >= countAfterStop + 1 );
        }
        finally
        {
            sut.stop();
            Thread.sleep( 1000 ); // Allow the runnable to exit gracefully.
        }
    }

    public void testForceRestartOnHungJobletThreadMinutesRespectsMinimum()
        throws Exception
    {
        JobletManager sut = new JobletManager();
        sut.setForceRestartOnHungJobletThreadMinutes(
            JobletManager.RESTART_JOBLET_THREAD_MINIMUM_MINUTES - 1);
        assertEquals( "Not set to minimum",
                      JobletManager.RESTART_JOBLET_THREAD_MINIMUM_MINUTES,
                      sut.getForceRestartOnHungJobletThreadMinutes() );
    }

    public void testJobletLauncherRecoversFromHungJoblet() throws Exception
    {
        JobletManager sut = new JobletManager();
        sut.registerJoblet( HungJoblet.class.getName(), 1 );
        sut.setDelaySeconds( 1 );

        try
        {
            final int RUN_MILLIS = 10000;
            final int EXPECTED_MINIMUM_RUN_COUNT = 4;

            // @todo - work hungup threads into the mock pool manager rather
            // than overriding this field
            sut.forceRestartOnHungJobletThreadMillis = 10;

            sut.start();

            Thread.sleep( RUN_MILLIS );

            // At this point we should be running the default number of times
            // but within our specified timeframe because threads are being
            // forced to stop and we're never actually seeing more than 1 thread
            // run concurrently.
            assertTrue( "Should have run at least " + EXPECTED_MINIMUM_RUN_COUNT +
                        " times because runaway threads should be killed - only" +
                        " ran " + TestJoblet.count + " times.",
                        TestJoblet.count >=  EXPECTED_MINIMUM_RUN_COUNT );
        }
        finally
        {
            sut.stop();
            Thread.sleep( 1000 ); // Allow the runnable to exit gracefully.
        }
    }

    
    public void testManagerHandlesNonConcurrentJoblets () throws Exception
    {
        final String CONTEXT_A = "CONA";
        final JobletManager sut = new JobletManager();

        try
        {
            sut.registerJoblet( NonConcurrentJoblet.class.getName(), 1 );
            sut.setDelaySeconds( 1 );
            contextManager.getOrCreateDistrictContext( CONTEXT_A );

            System.setProperty( "JOBLETS_NEXT_RUNTIME_DELAY_MILLIS", "1" );
            sut.start();

            // Two contexts exist (the default and CONA), and each run sleeps 1000 ms. With 2100
            // ms, the non-concurrent rule leaves room for exactly two runs, one per context, back
            // to back.
            Thread.sleep( 2100 );
            sut.stop();

            assertEquals( "time logs", 2, timeLog.size() );
            StartEndTime m1 = timeLog.get( 0 );
            StartEndTime m2 = timeLog.get( 1 );

            // Should be different contexts, and the second context shouldn't
            // start until the first context is done (non-concurrent).
            assertNotSame( "contexts", m1.contextName, m2.contextName );
            // Non-concurrent means the second run starts no earlier than the first run's end.
            assertTrue( "second should start after first finishes (start2=" + m2.startTime + ", end1=" + m1.endTime + ")", m2.startTime >= m1.endTime );
       }
       finally
       {
            sut.stop();
            contextManager.removeDistrictContext( CONTEXT_A );
        }
    }

    public void testEnableDisable_LaunchForContext_DefaultContext () throws Exception
    {
        JobletManager sut = new JobletManager();
        JobMonitor monitor = new JobMonitor();
        // Binds this thread to the default district, so getMyContextName() returns the same key
        // that SimpleJoblet counts under.
        UserContext.getMyThreadUserContext().setDistrictContext( ContextManager.getContextManager().getDefaultDistrictContext() );

        try
        {
            sut.registerJoblet( SimpleJoblet.class.getName(), 1 );

            sut.setJobMonitor( monitor );
            sut.setDelaySeconds( 1 );

            sut.start();

            Thread.sleep( 2500 );

            int count = SimpleJoblet.getCount( UserContext.getMyContextName() );
            assertTrue( "joblet should have run", count > 0 );

            monitor.stopContext(UserContext.getMyThreadUserContext().getDistrictContext());
            Thread.sleep( 2500 );

            // Make sure it has stopped running.
            count = SimpleJoblet.getCount( UserContext.getMyContextName() );
            Thread.sleep( 2500 );
            assertEquals( "joblet should have stopped", count, SimpleJoblet.getCount( UserContext.getMyContextName() ) );

            // Now make sure that it will start running again.
            monitor.startForContext( UserContext.getMyThreadUserContext().getDistrictContext() );
            Thread.sleep( 2500 );
            assertTrue( "joblet should be running agin", SimpleJoblet.getCount( UserContext.getMyContextName() ) > count );
       }
       finally
       {
            sut.stop();
        }
    }

    public void testEnableDisable_LaunchForContext_DistrictContext () throws Exception
    {
        final String CONTEXT = "othercontext";
        JobletManager sut = new JobletManager();
        JobMonitor monitor = new JobMonitor();
        try
        {
            sut.registerJoblet( SimpleJoblet.class.getName(), 1 );

            sut.setJobMonitor( monitor );
            sut.setDelaySeconds( 1 );

            sut.start();

            Thread.sleep( 2500 );

            // Simple test to make sure that the context count for this thread is 0 at first,
            // and after we contextize the current thread, it will begin to rise.
            int count = SimpleJoblet.getCount( CONTEXT );
            // CONTEXT has not been created yet, so no run could have counted under it.
            assertEquals( "joblet should not be running for context that is unregisterred", 0, count );

            DistrictContext dc = contextManager.getOrCreateDistrictContext( CONTEXT );
            Thread.sleep( 2500 );

            // Rise?
            count = SimpleJoblet.getCount( UserContext.getMyContextName() );
            assertTrue( "joblet should be running for context after being registerred", count > 0 );

            // Tell the monitor to stop and then validate that it is.
            monitor.stopContext( dc );
            Thread.sleep( 2500 );

            // Make sure it has stopped running in the context.
            count = SimpleJoblet.getCount( CONTEXT );
            Thread.sleep( 2500 );
            assertEquals( "joblet should have stopped in context", count, SimpleJoblet.getCount( CONTEXT ) );

            // Now make sure that it will start running again.
            monitor.startForContext( dc );
            Thread.sleep( 2500 );
            assertTrue( "joblet should be running agin", SimpleJoblet.getCount( CONTEXT ) > count );

            // Now delete the context and make sure we don't start a job for it.
            contextManager.removeDistrictContext( CONTEXT );
            Thread.sleep( 2500 );

            // Make sure it has stopped running in the context.
            count = SimpleJoblet.getCount( CONTEXT );
            Thread.sleep( 2500 );
            assertEquals( "joblet should have stopped in context", count, SimpleJoblet.getCount( CONTEXT ) );
       }
       finally
       {
            sut.stop();
        }
    }

    public void testCanRunConcurrent_Rescheduling () throws Exception
    {
        // This test should verify that when a joblet with canRunConcurrent == false
        // is running and another instance of the same joblet tries to run, it gets
        // rescheduled not on its regular schedule but on a short interval.

        // Create the contexts before the JobletManager starts.
        final String CONTEXTA = "contextA";
        final String CONTEXTB = "contextB";
        contextManager.getOrCreateDistrictContext( CONTEXTA );
        contextManager.getOrCreateDistrictContext( CONTEXTB );

        // Create the JobletManager
        JobletManager sut = new JobletManager();
        JobMonitor monitor = new JobMonitor();
        try
        {
            // Set up the properties so that each context runs after 500ms, and retries concurrency issues after 100ms.
            System.setProperty( "JOBLETS_NEXT_RUNTIME_DELAY_MILLIS", "500" );
            System.setProperty( "JOBLET_CONCURRENT_RETRY_INTERVAL_MILLIS", "100" );

            sut.registerJoblet( SimpleJoblet.class.getName(), 1 );

            sut.setJobMonitor( monitor );

            // Start the manager threads.
            sut.start();

            Thread.sleep( 1100 );

            // Switch to contextB and stop its joblets.
            UserContext.setMyContextName( CONTEXTB );
            monitor.stopContext();

            Thread.sleep( 1100 );

            // At this point the contextA runnable should still have a 500ms schedule.
            JobletManager.LauncherRunnable cra = (JobletManager.LauncherRunnable)sut.getRunnableForContext( CONTEXTA );
            assertNotNull( cra );
            assertEquals( "Next scheduled run time according to not having a concurrent block",
                          500, cra.getLastPeriodDelayMilliseconds() );
            
            // Run the joblet on contextB so that the system picks up that it can't run.
            UserContext.setMyContextName( CONTEXTB );
            // Marks SimpleJoblet as running under contextB. Until doneNonConcurrent is called,
            // contextA should fall back to the 100 ms retry interval instead of its 500 ms
            // schedule.
            JobletManager.canRunNonConcurrent( new SimpleJoblet() );

            // Make sure that time has passed to ensure the task got run.
            Thread.sleep( 1100 );

            // The contextA runnable should now run on only the retry
            // schedule, not the long schedule.
            cra = (JobletManager.LauncherRunnable)sut.getRunnableForContext( CONTEXTA );
            assertNotNull( cra );
            assertEquals( "Next scheduled run time according to having a concurrent block",
                          100, cra.getLastPeriodDelayMilliseconds() );
            
           // Finish the simulated joblet run and make sure that the schedule changes back to normal.
            UserContext.setMyContextName( CONTEXTB );
            // Releases the contextB claim, so contextA should return to the 500 ms period.
            JobletManager.doneNonConcurrent( new SimpleJoblet() );

            // JobletManager should have restored the 500ms schedule.
            Thread.sleep( 1100 );

            // At this point the contextA runnable should be back on a 500ms schedule.
            cra = (JobletManager.LauncherRunnable)sut.getRunnableForContext( CONTEXTA );
            assertNotNull( cra );
            assertEquals( "Next scheduled run time according to not having a concurrent block",
                          500, cra.getLastPeriodDelayMilliseconds() );
        }
        finally
        {
            // Restores the thread's context and removes both properties, so the settings do not
            // leak into later tests that run on the same thread.
            UserContext.setMyContextName( ContextManager.getContextManager().getDefaultDistrictContext().getContextName() );
            System.getProperties().remove( "JOBLETS_NEXT_RUNTIME_DELAY_MILLIS" );
            System.getProperties().remove( "JOBLET_CONCURRENT_RETRY_INTERVAL_MILLIS" );
            contextManager.removeDistrictContext( CONTEXTA );
            contextManager.removeDistrictContext( CONTEXTB );
            sut.stop();
        }
    }
        

    public abstract static class TestJoblet extends ChurchillJoblet
    {
        public TestJoblet () throws Exception
        {
            super();
        }

        static int count = 0;
    }
    
    /**
     * Shared by all NonConcurrentJoblet runs in the order they start. The test expects it to hold
     * only the entries from its own run.
     */
    public static List<StartEndTime> timeLog = new ArrayList<StartEndTime>();
    public static class StartEndTime
    {
        public long startTime;
        public long endTime;
        public String contextName;

        static public StartEndTime addStartEndTime ()
        {
           StartEndTime vals = new StartEndTime();
           vals.startTime = System.currentTimeMillis();
           vals.contextName = UserContext.getMyContextName();
           timeLog.add( vals );

           return vals;
        }
    }

    public static class SimpleJoblet extends TestJoblet
    {
        /**
         * Run counts per context name. A missing key means zero runs.
         */
        private static Map<String, Integer> counts = new HashMap<String, Integer>();
        
        public SimpleJoblet () throws Exception
        {
            super();
        }

        @Override
        public void run (boolean runImmediately) throws JobException
        {
            // Launcher threads for different contexts can run at the same time, so the map is
            // guarded by its own monitor.
            synchronized ( counts )
            {
                String key = UserContext.getMyContextName();

                Integer count = counts.get( key );
                if ( count == null )
                {
                    count = new Integer( 1 );
                }
                else
                {
                    count = new Integer(count.intValue() + 1 );
                }
                counts.put( key, count );
            }
        }

        public static int getCount(String contextName)
        {
            int result = 0;
            synchronized ( counts )
            {
                Integer value = counts.get( contextName );
                if ( value != null)
                {
                    result = value.intValue();          
                }
            }
            
            return result;
        }
        
        @Override
        public boolean canRunConcurrent ()
        {
            // Non-concurrent, so the rescheduling test can block it across contexts with
            // canRunNonConcurrent.
            return false;
        }
    }

    public static class NonConcurrentJoblet extends TestJoblet
    {
        public NonConcurrentJoblet () throws Exception
        {
            super();
        }

        @Override
        public void run (boolean runImmediately) throws JobException
        {
            StartEndTime timeVal = StartEndTime.addStartEndTime();
            try
            {
                Thread.sleep( 1000 );
            }
            catch ( InterruptedException ie )
            {
                return; // if interrupted, we're being shutdown.
            }
            finally
            {
               // endTime is set in finally, so an interrupted run during shutdown still records
               // when it ended.
               timeVal.endTime = System.currentTimeMillis();
            }
          }

        @Override
        public boolean canRunConcurrent ()
        {
            return false;
        }
    }

    public static class ExceptionJoblet extends TestJoblet
    {
        public ExceptionJoblet () throws Exception
        {
            super();
        }
        static Thread thread = null;
        @Override
        public void run (boolean runImmediately) throws JobException
        {
            thread = Thread.currentThread();
            // count is the shared TestJoblet counter, so successive runs throw in a fixed order.
            // With count starting at 0 from setUp, runs 0 to 4 throw RuntimeException, Error,
            // ThreadDeath (case 2 falls to default), JobException, then ThreadDeath from then on.
            switch( count++ )
            {
                case 0: throw new RuntimeException( "This is bad" );
                case 1: throw new Error( "This is bad" );
                case 3: throw new JobException();
                default: throw new ThreadDeath();
            }
       }
    }

    public static class HungJoblet extends TestJoblet
    {
        public HungJoblet () throws Exception
        {
            super();
        }

        @Override
        public void run (boolean runImmediately) throws JobException
        {
            count++;

            // Interrupts are swallowed, so this loop ends only when the manager forcibly stops the
            // thread.
            while (true) // Try to get forcibly stopped.
            {
                try
                {
                    Thread.sleep( 10 );
                }
                catch ( InterruptedException ex )
                {
                    // ignore interrupts, we're trying to get
                    // forcibly stopped
                }
            }
        }
    }

    public static void main(String[] args)
    {
        // Turns on debug logging for the manager, the joblets and this test before running it
        // standalone.
        Logger.getLogger( JobletManager.class ).setLevel( Level.DEBUG );
        Logger.getLogger( ChurchillJoblet.class ).setLevel( Level.DEBUG );
        Logger.getLogger( JobletManagerTest.class ).setLevel( Level.DEBUG );
        String[] testCaseName = {JobletManagerTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
   }

    public static Test suite()
    {
        String testType = System.getProperty( "test_type" );
        TestSuite newSuite = new TestSuite( );
        // A freshly built TestSuite holds no cases, so this branch is always taken. The suite
        // always comes from getSpecificTestMethods.
        if( (testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
        {
            newSuite = getSpecificTestMethods(JobletManagerTest.class);
        }

        return newSuite;
    }

}
