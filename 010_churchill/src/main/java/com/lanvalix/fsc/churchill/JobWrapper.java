/*
 * Runs a single job through setup, run and tearDown on a daemon thread, recording start and end
 * times and each status change in a JobStore when one is present. A wrapper built with only a job
 * runs directly, with no store or monitor. A wrapper built with a monitor and store fetches the
 * next job from the store, asks the monitor for another wrapper and starts it, registers itself
 * while the job runs, then starts one more wrapper when finished, so store-driven wrappers chain
 * from job to job. stop() marks the job STOPPING, and a shared timer later forces the thread to
 * stop and marks the job abandoned if it never stopped. All wrapper threads share one ThreadGroup,
 * whose active count is capped.
 */
package com.lanvalix.fsc.churchill;

import com.lanvalix.fsc.common.consortium.ContextNotFoundException;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.sql.Timestamp;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

/**
 *
 * Wraps jobs by calling setup(), run() and tearDown()
 */
public class JobWrapper implements JobWrapperInterface, Runnable {

    /**
     * Pre-incremented once per launched thread only to number thread names, so the first thread is
     * named like "JobWrapper-1-(...)".
     */
    private static volatile int wrapperCount = 0;
    private static final Logger logger = Logger.getLogger(JobWrapper.class);

    /**
     * Names of system properties; when one is set, the job thread waits at the matching point in
     * runJobWrapper until it is cleared.
     */
    public static final String LOCK_JOBS_WHILE_PENDING = "LOCK_JOBS_WHILE_PENDING";
    public static final String LOCK_JOBS_WHILE_RUNNING = "LOCK_JOBS_WHILE_RUNNING";

    private JobMonitorInterface jobMonitor;
    private JobStore jobStore;
    /**
     * Set at the end of runJobWrapper, including when the store had no job; it stays false when
     * run() skips an unbound context.
     */
    private boolean done;
    /**
     * Set by the constructor in direct mode; in store mode it stays null until runJobWrapper
     * assigns the store's next job.
     */
    private ChurchillJob job;
    /**
     * Assigned only when start() launches a thread, so a wrapper whose run() is called directly,
     * or one refused by the limit, keeps null here.
     */
    private Thread thread;
    /**
     * Captured from the constructing thread so stopNowAndIReallyMeanIt can save the abandoned
     * status under the job's own district context.
     */
    private DistrictContext districtContext;

    @Override
    @SuppressWarnings({"UseOfSystemOutOrSystemErr","CallToThreadDumpStack"})
    public DistrictContext getDistictContext ()
    {
    		return districtContext;
    }
    /**
     * Timer task that is scheduled to forceable halt a stopped job.
     */
    private class Runner extends TimerTask
    {

        /**
         * Runs on the shared Timer thread; catching Throwable matters because an uncaught
         * exception in a TimerTask ends the Timer thread and cancels every later hard stop.
         */
        @Override
        @SuppressWarnings("CallToThreadDumpStack")
        public void run()
        {
            try
            {
                stopNowAndIReallyMeanIt();
            }
            catch (Throwable t)
            {
                logger.error("Unable to force stop job thread", t);
            }
        }
    }

    /**
     * One daemon Timer serves all wrappers, and its tasks run one after another, so each forced
     * stop's sleep (30000 ms by default) delays the next forced stop.
     */
    private static Timer timer = new Timer(true);

    /**
     * Every thread started by start() joins this group, and its activeCount() is the figure
     * checked against the concurrency limit.
     */
    private static ThreadGroup jobWrapperGroup = new ThreadGroup("JobWrapper");

    /**
     * Delay, in milliseconds, to allow for pending Thread.stop() to fail after
     */
    final static String PROPERTY_KEY_THREAD_STOP_SLEEP_DELAY = "churchillThreadStopDelay";

    /**
     * Parameter to override default maximum concurrnet job wrappers
     */
    final static String PROPERTY_KEY_MAX_CONCURRENT_JOB_WRAPPERS = "churchillMaxConcurrnetJobWrappers";

    private static int DEFAULT_MAX_CONCURRENT_JOB_WRAPPERS = 150;

    /**
     * Read once at class load; Integer.getInteger falls back to 150 when the property is absent or
     * not an integer.
     */
    private static int maximumConcurrentJobWrappers = Integer.getInteger(PROPERTY_KEY_MAX_CONCURRENT_JOB_WRAPPERS,
                                                                         DEFAULT_MAX_CONCURRENT_JOB_WRAPPERS);

    /**
     * Wait between stop() and the forced stop; stop() multiplies it by 1000, so 60 becomes 60000
     * ms.
     */
    private static int hardStopDelaySeconds = 60;

    JobWrapper(ChurchillJob job)
    {
        this.job = job;
        // Requires the calling thread to carry a user context; with no JobStore, runJobWrapper
        // treats this wrapper as a direct run.
        districtContext = UserContext.getMyThreadUserContext().getDistrictContext();
    }

    /**
     * A running configuration of the JobWrapper
     */
    JobWrapper(JobMonitorInterface jobMonitor, JobStore jobStore)
    {
        // No job yet; runJobWrapper asks the store for one once the thread runs.
        this.jobMonitor = jobMonitor;
        this.jobStore = jobStore;
        districtContext = UserContext.getMyThreadUserContext().getDistrictContext();
    }

    @Override
    public final void start()
    {
        String CURRENT_CONTEXT = "(" + UserContext.getContextLoggingInfo() + ")";

        logger.debug("Enter: start " + CURRENT_CONTEXT);

        // At or above the limit, for example 150 active threads with the default of 150, nothing
        // starts and no exception is thrown, so the wrapper never runs and thread stays null.
        if (jobWrapperGroup.activeCount() < maximumConcurrentJobWrappers)
        {
            String threadName = "JobWrapper-" + ++wrapperCount + "-" + CURRENT_CONTEXT;

            thread = new Thread(jobWrapperGroup, this, threadName);
            // Daemon threads do not keep the JVM alive when only job threads remain.
            thread.setDaemon(true);

            logger.debug("Starting new thread " + threadName);

            thread.start();
        }
        else
        {
            logger.warn("Maximum conccurent wrapper thread limit reached... Unable to launch another wrapper thread");
        }

        logger.debug("Exit: start");
    }

    private void saveJob(ChurchillJob job)
            throws JobException
    {
        logger.debug("Enter: saveJob");

        // In direct mode this is a no-op, so status and time changes stay only on the job object.
        if (jobStore != null)
        {
            jobStore.saveJob(job);
        }

        logger.debug("Exit: saveJob");
    }

    @Override
    public void run()
    {

        try {
            // Add user context to NDC for logging
            NDC.push("(" + UserContext.getContextLoggingInfo() + ")");

            // Do not run a job if the user context is no longer bound to the context
            // manager.
            if (UserContext.getMyThreadUserContext().getDistrictContext().isBoundToContextManager())
            {
                // When the context is unbound, the job's status is left untouched and done stays
                // false.
                runJobWrapper();
            }
            else if (job != null)
            {
                logger.error("Skipping JobID: "
                        + job.getJobID()
                        + " for Job class: '"
                        + job.getClass().getName()
                        + "' because the context is not bound. "
                        + UserContext.getContextLoggingInfo());
            }
            else
            {
                logger.error("Skipping job because the context is not bound. "
                        + UserContext.getContextLoggingInfo());
            }
        }
        finally
        {
            // Clears the whole NDC for this thread, not just the entry pushed above.
            NDC.remove();
        }
    }

    private void runJobWrapper()
    {
    	logger.debug("Enter: runJobWrapper");
        boolean failed = false;

        // Direct mode is decided only by the absence of a store; it controls whether the monitor
        // is used and whether progress is saved.
        boolean runningDirect = false;
        String runningModeInfo = "";

        boolean addedNDC = false;

        try
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("In run for thread " + Thread.currentThread().getName());
            }

            if (jobStore == null)
            {
                runningDirect = true;
                runningModeInfo = " (Running Direct) ";
                if (logger.isDebugEnabled())
                {
                    logger.debug("Run mode " + runningDirect);
                }
            }

            if (!runningDirect)
            {
                logger.debug("Not running direct");

                // When the store returns null, the flow falls through to finally, which
                // unregisters, starts no further wrapper and sets done, so the chain of wrappers
                // ends here.
                job = jobStore.getNextJobToRun();

                if (job == null)
                {
                    logger.debug("jobStore did not return a job to run");
                }
            }

            if (job != null)
            {
                // Called only after the null check, because the lock logs the job's ID.
                checkAndHeldTestingLock(LOCK_JOBS_WHILE_PENDING);

                /*
                 * Add job info to NDC stack
                 */
                NDC.push("Job: " + job.toString() + " " + UserContext.getContextLoggingInfo());
                // Tracks the push so the pop in finally happens only if this entry was added.
                addedNDC = true;

                if (logger.isDebugEnabled())
                {
                    logger.debug("Found job to run: " + job);
                }

                if (!runningDirect)
                {
                    // Starting another wrapper before this job runs lets the store's next job
                    // start in parallel; a null return starts nothing.
                    JobWrapperInterface wrapper = jobMonitor.newJobWrapper();

                    if (wrapper != null)
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("Starting new wrapper for " + job);
                        }
                        wrapper.start();
                    }

                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Registering wrapper for " + job);
                    }

                    // Registered before the job starts and unregistered in finally on every
                    // store-mode path, including failures.
                    jobMonitor.registerJobWrapper(this);
                }

                job.setJobStartTime(new Timestamp(System.currentTimeMillis()));
                saveJob(job);

                if (logger.isDebugEnabled())
                {
                    logger.debug(runningModeInfo + "Invoking setup on job: " + job);
                }

                job.setup();

                // setup, or a concurrent stop() that sets STOPPING, can change the status; run is
                // then skipped, and finally marks the job STOPPED or COMPLETE.
                if (job.getJobStatus() == ChurchillJob.JOB_STATUS_PENDING_START)
                {
                    job.setJobStatus(ChurchillJob.JOB_STATUS_RUNNING);

                    saveJob(job);

                    if (logger.isInfoEnabled())
                    {
                        logger.info(runningModeInfo + "Invoking run on job: " + job);
                    }

                    checkAndHeldTestingLock(LOCK_JOBS_WHILE_RUNNING);

                    // The locale is configured just before run and after the RUNNING status is
                    // saved.
                    job.configureLocale();
                    job.run();
                }
            }
        }
        catch (ContextNotFoundException ex)
        {
            // failed is not set here, so finally marks the job COMPLETE or STOPPED rather than
            // FAILED.
            logger.error(UserContext.getContextLoggingInfo()
                    + " was unbound while JobWrapper was still accessing it");
        }
        catch (JobException ex)
        {
            // Exceptions raised while a stop is in progress are expected, so they are only
            // debug-logged and the job ends as STOPPED instead of FAILED.
            if (job == null
                    || (job.getJobStatus() != ChurchillJob.JOB_STATUS_STOPPING
                    && job.getJobStatus() != ChurchillJob.JOB_STATUS_STOPPING_ABANDONED))
            {
                logger.error(runningModeInfo + "Error running job: " + job, ex);

                failed = true;
            }
            else
            {
                logger.debug(runningModeInfo + "Exception thrown while stopping job: " + job, ex);
            }
        }
        catch (Throwable ex)
        {
            // ThreadDeath thrown into this thread by stopNowAndIReallyMeanIt lands here; with
            // status STOPPING it is treated as a stop, not a failure.
            if (job == null
                    || (job.getJobStatus() != ChurchillJob.JOB_STATUS_STOPPING
                    && job.getJobStatus() != ChurchillJob.JOB_STATUS_STOPPING_ABANDONED))
            {
                logger.error(runningModeInfo + "Runtime exception running job: " + job, ex);

                failed = true;
            }
            else
            {
                logger.debug(runningModeInfo + "Exception thrown while stopping job: " + job, ex);
            }
        }
        finally
        {
            if (!runningDirect)
            {
                logger.debug("Unregistering job wrapper");
                jobMonitor.unregisterJobWrapper(this);
            }

            // Final status order: failed gives FAILED, STOPPING or STOPPING_ABANDONED gives
            // STOPPED, and anything else gives COMPLETE, including a job that setup moved out of
            // PENDING_START.
            if (job != null)
            {
                if (failed)
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Setting job status to failed " + job);
                    }
                    job.setJobStatus(ChurchillJob.JOB_STATUS_FAILED);
                }
                else
                {
                    int status = job.getJobStatus();

                    if (status == ChurchillJob.JOB_STATUS_STOPPING
                            || status == ChurchillJob.JOB_STATUS_STOPPING_ABANDONED)
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("Setting job status to stopped " + job);
                        }
                        job.setJobStatus(ChurchillJob.JOB_STATUS_STOPPED);
                    }
                    else
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("Setting job status to complete " + job);
                        }

                        job.setJobStatus(ChurchillJob.JOB_STATUS_COMPLETE);
                    }
                }

                // tearDown runs after the final status is set, and its errors are only logged, so
                // the end time below is still saved.
                try
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug(runningModeInfo + "Invoking tearDown on job: " + job);
                    }

                    job.tearDown();
                }
                catch (JobException ex)
                {
                    logger.error(runningModeInfo + "Error during job tearDown: " + job, ex);
                }
                catch (Throwable ex)
                {
                    logger.error(runningModeInfo + "Runtime exception during job tearDown: " + job, ex);
                }

                try
                {
                    job.setJobEndTime(new Timestamp(System.currentTimeMillis()));
                    saveJob(job);

                    if (!runningDirect)
                    {
                        // Each finished job starts one more wrapper, which keeps store-driven
                        // processing going without an outside scheduler.
                        JobWrapperInterface wrapper = jobMonitor.newJobWrapper();

                        if (wrapper != null)
                        {
                            logger.debug("Starting a new wrapper");
                            wrapper.start();
                        }
                    }

                    if (logger.isInfoEnabled())
                    {
                        logger.info(runningModeInfo + "Done running job: " + job);
                    }
                }
                catch (JobException ex)
                {
                    logger.error(runningModeInfo + "Error setting job to complete", ex);
                }
                catch (Throwable ex)
                {
                    logger.error(runningModeInfo + "Runtime exception setting job to complete", ex);
                }
            }

            if (addedNDC)
            {
                NDC.pop();
            }
        }

        // Not reached if the finally block itself throws.
        done = true;

        logger.debug("Exit: runWrapper");
    }

    public boolean isDone()
    {
        return done;
    }

    @Override
    public ChurchillJob getJob()
    {
        return job;
    }

    /**
     * Reports the same count that start() compares against the limit.
     */
    public static int getWrapperActiveThreadCount()
    {
        return jobWrapperGroup.activeCount();
    }

    @Override
    @SuppressWarnings("CallToThreadDumpStack")
    public void stop()
    {

        logger.debug("Enter: stop");

        if (job != null)
        {
            logger.info("Invoking stop on job: " + job + " Context: " + UserContext.getContextLoggingInfo());

            int status = job.getJobStatus();

            // Only RUNNING, PENDING and PENDING_START jobs are stopped; any other status just logs
            // a warning.
            if (status != ChurchillJob.JOB_STATUS_RUNNING
                    && status != ChurchillJob.JOB_STATUS_PENDING
                    && status != ChurchillJob.JOB_STATUS_PENDING_START)
            {
                logger.warn("Stop invoked on a job that is no longer running.  STATUS: "
                            + job.getJobStatus());
            }
            else
            {
                job.setJobStatus(ChurchillJob.JOB_STATUS_STOPPING);

                try
                {
                    saveJob(job);
                }
                catch (JobException je)
                {
                    logger.error("Unable to update job state", je);
                }

                // This is here to give a bit of breathing room, not the most concurrently
                // safe operatoin but it covers the really short jobs
                try
                {
                    // A job that ends within the 500 ms has its STOPPING status turned into
                    // STOPPED by runJobWrapper, so no hard stop is scheduled; this sleep blocks
                    // the caller of stop().
                    Thread.sleep(500);
                }
                catch (InterruptedException ie)
                {
                }

                if (job.getJobStatus() == ChurchillJob.JOB_STATUS_STOPPING)
                {
                    // Example: with the default delay of 60, the forced stop runs 60000 ms later
                    // on the shared timer.
                    timer.schedule(new Runner(), hardStopDelaySeconds * 1000);
                }
            }
        }

        logger.debug("Exit: stop");
    }

    public boolean isAlive()
    {
        // False for a wrapper whose thread was never started, such as one refused by the
        // concurrency limit.
        return thread != null && thread.isAlive();
    }

    /**
     * Acts only if the job is still STOPPING; a job that already finished is now STOPPED and is
     * left alone.
     */
    public void stopNowAndIReallyMeanIt()
    {
        logger.debug("Enter: stopNowAndIReallyMeanIt");

        if (job != null && job.getJobStatus() == ChurchillJob.JOB_STATUS_STOPPING)
        {

            //  If the thread is dead it may be an issue with the context binding
            //  in that case we just want to release the bound thread, so do nothing here.
            if (thread != null && thread.isAlive())
            {
                logger.info("Forcing stop on job: " + job + " Context: " + UserContext.getContextLoggingInfo());
                thread.stop();
            }

            // Give the thread some time to completely finish dying... this can be tuned via
            // system properties for a server's specific needs.
            long threadStopSleepDelay = Long.getLong(PROPERTY_KEY_THREAD_STOP_SLEEP_DELAY, new Long(30000));
            // The delay comes from churchillThreadStopDelay, read on every call with a default of
            // 30000 ms, and it blocks the timer thread for that long.
            try
            {
                Thread.sleep(threadStopSleepDelay);
            }
            catch (InterruptedException ex)
            {
            }

            // In the event it did not stop, mark the job as abandoned if it remains
            // in the stopping state
            if (job != null
                    && job.getJobStatus() == ChurchillJob.JOB_STATUS_STOPPING)
            {
                logger.info("Force stop failed for job " + job + "\n" +
                            "Setting status to abandoned. Context: " + UserContext.getContextLoggingInfo());

                // The timer thread's own district context is swapped for the wrapper's captured
                // one while saving, then restored in finally, even if the save fails.
                UserContext userContext = UserContext.getMyThreadUserContext();

                DistrictContext oldContext = userContext.getDistrictContext();

                try
                {
                    if (districtContext != null && districtContext.isBoundToContextManager())
                    {
                        userContext.setDistrictContext(districtContext);
                    }

                    // If the job thread later reaches its finally block, it still sees a stopping
                    // status and records STOPPED.
                    job.setJobStatus(ChurchillJob.JOB_STATUS_STOPPING_ABANDONED);

                    saveJob(job);
                }
                catch (JobException je)
                {
                    logger.error("Unable to update job state", je);
                }
                finally
                {
                    userContext.setDistrictContext(oldContext);
                }
            }
        }

        logger.debug("Exit: stopNowAndIReallyMeanIt");
    }

    /**
     * Manual testing lock to handle locking job thread activity during set up and
     * when engaging the run method.  The thread stays held until the System property
     * for the given key is cleared.  This allows test cases to coordinate locking
     * and unlocking job activity across multiple jobs.
     */
    private void checkAndHeldTestingLock(String key)
    {
        // Polls every 250 ms and ignores interrupts, so the thread stays held until the property
        // is cleared.
        if (System.getProperty(key) != null)
        {
            logger.warn("Initializing testing lock on " + job.getJobID());

            do
            {
                try
                {
                    Thread.sleep(250);
                }
                catch (InterruptedException ex)
                {
                }
            }
            while (System.getProperty(key) != null);
        }
    }

    /**
     * Unit Testing Support
     */
    static void setMaximumConcurrentJobWrappers(int newMax)
    {
        // Affects only later start() calls; threads already running are not checked again.
        maximumConcurrentJobWrappers = newMax;
    }

    static int getMaximumConcurrentJobWrappers()
    {
        return maximumConcurrentJobWrappers;
    }

    static void setHardStopDelaySeconds(int newDelay)
    {
        // Affects only stop() calls made afterwards, since the delay is read when the timer task
        // is scheduled.
        hardStopDelaySeconds = newDelay;
    }

    static int getHardStopDelaySeconds()
    {
        return hardStopDelaySeconds;
    }

    public static JobWrapper getWrapperForDirectRun(ChurchillJob job)
    {
        // Returns a direct-mode wrapper with no store or monitor, whose run() can be invoked on
        // the caller's thread or launched through start().
        return new JobWrapper(job);
    }
}
