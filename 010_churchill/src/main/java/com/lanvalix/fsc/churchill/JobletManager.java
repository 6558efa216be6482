/*
 * Schedules registered joblets for each district context on a shared pool of rerunnable threads.
 * start() sizes a RerunnableThreadPool from system properties and the district count, then
 * registers one LauncherRunnable for the default district context. A launcher whose thread starts
 * out in the default context also registers launchers for any other launch-enabled district
 * contexts it finds. Each launcher pass switches its thread to its own context, walks the shared
 * joblet list, runs each enabled joblet that is due, and then restores the thread's earlier
 * context. Joblets that cannot run concurrently pass through a static FIFO queue keyed by class
 * and context: canRunNonConcurrent must come before a run and doneNonConcurrent after it. stop()
 * shuts the joblets down, waits a bounded time for them to finish, and then shuts down the pool.
 */
package com.lanvalix.fsc.churchill;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.common.threadmanagement.Rerunnable;
import com.lanvalix.fsc.common.threadmanagement.RerunnableThreadPool;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class JobletManager {

    private static Logger logger = Logger.getLogger(JobletManager.class);

    /**
     * Returns defaultValue when the property is absent or does not parse as an int; a parse
     * failure is printed and otherwise ignored, so "abc" yields the default.
     */
    private static int getPropertyAsInt(String propertyName, int defaultValue) {
        int result = defaultValue;
        String strValue = System.getProperty(propertyName);
        if (strValue != null) {
            try {
                result = Integer.parseInt(strValue);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static final String PROPERTY_JOBLETS_NEXT_RUNTIME_DELAY_MILLIS = "JOBLETS_NEXT_RUNTIME_DELAY_MILLIS";
    public static final int DEFAULT_JOBLETS_NEXT_RUNTIME_DELAY_MILLIS = 30 * 1000;
    public static final String PROPERTY_JOBLETS_OVERRIDE_NUMBER_OF_DISTRICT_THREADS = "JOBLETS_OVERRIDE_NUMBER_OF_DISTRICT_THREADS";
    public static final String PROPERTY_JOBLETS_MAX_NUMBER_OF_DISTRICT_THREADS = "JOBLETS_MAX_NUMBER_OF_DISTRICT_THREADS";
    public static final int DEFAULT_JOBLETS_MAX_NUMBER_OF_DISTRICT_THREADS = 10;
    public static final String PROPERTY_JOBLETS_FACTOR_DISTRICT_THREADS = "FACTOR_DISTRICT_THREADS";
    public static final int DEFAULT_FACTOR_DISTRICT_THREADS = 10;
    public static final String PROPERTY_CONCURRENT_RETRY_INTERVAL_MILLIS = "JOBLET_CONCURRENT_RETRY_INTERVAL_MILLIS";
    public static final int CONCURRENT_RETRY_INTERVAL_MILLIS_DEFAULT = 1000;

	public static final String CHURCHILL_JOBLET_MANAGER_DELAY_SECONDS = "CHURCHILL_JOBLET_MANAGER_DELAY_SECONDS";

	public static final String CHURCHILL_JOBLET_MANAGER_SHUTDOWN_TOTAL_WAIT = "CHURCHILL_JOBLET_MANAGER_SHUTDOWN_TOTAL_WAIT";
	/**
	 * Read once at class load: the number of seconds stop() waits for running joblets before it
	 * gives up, 5 unless the property overrides it.
	 */
	private static final int SHUTDOWN_TOTAL_WAIT_DEFAULT_SECONDS = getPropertyAsInt(
			CHURCHILL_JOBLET_MANAGER_SHUTDOWN_TOTAL_WAIT, 5);
	public static final int CHURCHILL_JOBLET_MANAGER_RESTART_THREAD_MINIMUM_ALLOWED_MINUTES = 30;
	public static final String CHURCHILL_JOBLET_MANAGER_RESTART_THREAD_MINUTES = "CHURCHILL_JOBLET_MANAGER_RESTART_THREAD_MINUTES";
	/**
	 * Read once at class load: the minutes a launcher pass may run before it counts as hung, 4 *
	 * 60 = 240 by default; the forceRestart field falls back to 240 minutes when this is not
	 * positive.
	 */
	private static final int RESTART_THREAD_DEFAULT_MINUTES = getPropertyAsInt(CHURCHILL_JOBLET_MANAGER_RESTART_THREAD_MINUTES, (4 * 60));

	public static final String DISABLE_CHURCHILL_JOBLET_MANAGER = "DISABLE_CHURCHILL_JOBLET_MANAGER";

    /**
     * Spreads a one-minute cycle across the district contexts using integer division, with at
     * least 1 district and a floor of 5 seconds; the property overrides the result. For example, 4
     * districts give 60 / 4 = 15 seconds, and 20 districts give 3, which is raised to 5.
     */
    private static final int getDefaultDelaySeconds() {
        int def = (60 / Math.max(1, ContextManager.getContextManager().getDistrictContextArray(false).length));
        def = Math.max(5, def);
        return getPropertyAsInt(CHURCHILL_JOBLET_MANAGER_DELAY_SECONDS, def);
    }

    /**
     * start() replaces this pool and stop() nulls it; registerContext and unregisterContext call
     * it directly, so they assume start() has already run.
     */
    RerunnableThreadPool threadPool = null;
    /**
     * Keys are lower-cased context names, so every lookup must lower-case the name too; it holds
     * at most one launcher per context.
     */
    private HashMap<String, Rerunnable> registeredContexts = new HashMap<String, Rerunnable>();
    protected JobMonitorInterface jobMonitor = null;
    private ServerMonitor workloadMonitor = null;
    /**
     * Joblets in registration order; launcher threads iterate this list while registerJoblet and
     * unregisterJoblet add to and remove from it.
     */
    List joblets = new ArrayList();
    private String domainName = "Destiny";
    static int RESTART_JOBLET_THREAD_MINIMUM_MINUTES = JobletManager.CHURCHILL_JOBLET_MANAGER_RESTART_THREAD_MINIMUM_ALLOWED_MINUTES;
	private int hungJobletThreadRestartCount = 0;
	
    /**
     * The delay time, in milliseconds, for restarting a joblet thread
     */
	int forceRestartOnHungJobletThreadMillis = (RESTART_THREAD_DEFAULT_MINUTES > 0 ? (RESTART_THREAD_DEFAULT_MINUTES * 60 * 1000) : (240 * 60 * 1000));

    public JobletManager() {
        this("Destiny");
    }

    public JobletManager(String domainName) {
        this(domainName, null);
    }

    public JobletManager(String domainName, ServerMonitor workloadMonitor) {
        this.domainName = domainName;
        this.workloadMonitor = workloadMonitor;
    }

    public JobletManager(ServerMonitor workloadMonitor) {
        this();
        this.workloadMonitor = workloadMonitor;
    }

    /**
     * Synchronized on the manager; stop() polls this count to decide when every joblet has
     * finished.
     */
    public synchronized int getRunningJobletCount() {
        int runningCount = 0;
        for (Iterator itr = joblets.iterator(); itr.hasNext();) {
            ChurchillJoblet joblet = (ChurchillJoblet) itr.next();
            if (joblet.isRunning()) {
                runningCount++;
            }
        }

        return runningCount;
    }

    /**
     * Can be called again: it clears the non-concurrent queue and discards the old pool and
     * launcher registrations, so launchers are created fresh and joblets left shut down by stop()
     * are restarted.
     */
    public synchronized void start() {
        clearNonConcurrentQueue();
        if (this.threadPool != null) {
            this.threadPool.shutdown();
            this.threadPool = null;
        }
        this.registeredContexts.clear();

        // A value of -1 means no override is set. Without an override, the count is districts /
        // factor, capped at the maximum. For example, 45 districts with factor 10 give 4 threads,
        // and 250 districts give 25, which is capped to 10.
        int numThreads = getIntegerProperty(PROPERTY_JOBLETS_OVERRIDE_NUMBER_OF_DISTRICT_THREADS, -1);
        if (numThreads == -1) {
            int maxAllowedThreads = getIntegerProperty(PROPERTY_JOBLETS_MAX_NUMBER_OF_DISTRICT_THREADS, DEFAULT_JOBLETS_MAX_NUMBER_OF_DISTRICT_THREADS);
            if (maxAllowedThreads <= 0) {
                maxAllowedThreads = 1;
            }
            int factor = getIntegerProperty(PROPERTY_JOBLETS_FACTOR_DISTRICT_THREADS, DEFAULT_FACTOR_DISTRICT_THREADS);
            if (factor <= 0) {
                factor = 1;
            }
            int districts = ContextManager.getContextManager().getDistrictContextArray(false).length;

            numThreads = districts / factor;
            if (numThreads > maxAllowedThreads) {
                numThreads = maxAllowedThreads;
            }
        }

        // Also covers an override of 0 or less, and the case where there are fewer districts than
        // the factor, since integer division then yields 0.
        if (numThreads <= 0) {
            numThreads = 1;
        }

        logger.debug("Starting JobletManager with " + numThreads + " threads");

        this.threadPool = new RerunnableThreadPool(numThreads);

        // Only joblets left shut down are restarted; joblets that were never shut down are not
        // touched.
        for (Iterator itr = joblets.iterator(); itr.hasNext();) {
            ChurchillJoblet joblet = (ChurchillJoblet) itr.next();
            if (joblet.isShutdown()) {
                joblet.restart();
            }
        }

        // always register Default district context
        registerContext(ContextManager.getContextManager().getDefaultDistrictContext().getContextName());
    }

    /**
     * Signals every joblet first, then polls once a second, so all joblets wind down in parallel
     * rather than one after another.
     */
    public synchronized void stop() {
        Iterator itr = joblets.iterator();
        while (itr.hasNext()) {
            ChurchillJoblet joblet = (ChurchillJoblet) itr.next();
            joblet.shutdown();
        }

        int runningCount = 0;
        long totalWait = (SHUTDOWN_TOTAL_WAIT_DEFAULT_SECONDS * 1000);
        long startTime = System.currentTimeMillis();
        long currentWait = 0;
        // The do-while checks at least once. currentWait is measured before each one-second sleep,
        // so the loop can run up to about one second past totalWait; with the 5-second default it
        // makes roughly six checks at most.
        do {
            currentWait = System.currentTimeMillis() - startTime;
            if ((runningCount = getRunningJobletCount()) > 0) {
                logger.info("JobletManager waiting " + (totalWait - currentWait) + " ms" + " to stop " + runningCount + " joblet(s)");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                }
            }
        } while (runningCount > 0 && currentWait < totalWait);

        if (runningCount > 0) {
            logger.info("There are still " + runningCount + " joblets that have not shutdown.  Completing shutdown anyway.");
        }

        // Runs whether or not joblets are still running, so a joblet that is still busy loses its
        // pool.
        if (this.threadPool != null) {
            this.threadPool.shutdown();
        }
        this.threadPool = null;
        clearNonConcurrentQueue();
    }

    /**
     * Does nothing when a launcher is already registered under the lower-cased name, so repeated
     * discovery passes never start a second launcher for the same context.
     */
    private void registerContext(String contextName) {
        contextName = contextName.toLowerCase();
        if (!this.registeredContexts.containsKey(contextName)) {
            Rerunnable rerunnable = new LauncherRunnable(contextName);
            this.registeredContexts.put(contextName, rerunnable);
            this.threadPool.registerAndStart(rerunnable);
        }
    }
    
    /**
     * Returns null when no launcher is registered for the context, compared without regard to
     * case.
     */
    Rerunnable getRunnableForContext(String contextName) {
    		return this.registeredContexts.get(contextName.toLowerCase());
    }

    /**
     * Also drops non-concurrent queue entries ending in "~" plus the lower-cased name, so entries
     * for a context that has gone away stop holding the head of the queue.
     */
    private void unregisterContext(String contextName) {
        contextName = contextName.toLowerCase();
        Rerunnable rerunnable = this.registeredContexts.remove(contextName);
        if (rerunnable != null) {
            this.threadPool.unregister(rerunnable, false);
        }
        unregisterNonConcurrentContext(contextName);
    }

    /**
     * Launching is allowed by default; only a JobMonitor implementation can turn it off for a
     * given context.
     */
    public boolean isLaunchEnabledForContext(DistrictContext ctx) {
        boolean result = true;
        if ((this.jobMonitor != null) && (this.jobMonitor instanceof JobMonitor)) {
            result = ((JobMonitor) this.jobMonitor).isStartedForContext(ctx);
        }
        return result;
    }

    public void setJobMonitor(JobMonitorInterface jobMonitor) {
        this.jobMonitor = jobMonitor;
    }

    public JobMonitorInterface getJobMonitor() {
        return this.jobMonitor;
    }

    /**
     * A value of 0 or less makes launchers fall back to the JOBLETS_NEXT_RUNTIME_DELAY_MILLIS
     * property, or 30,000 ms by default.
     */
    private int delaySeconds = 0;

    public void setDelaySeconds(int delaySeconds) {
        this.delaySeconds = delaySeconds;
    }

    public int getDelaySeconds() {
        return this.delaySeconds;
    }

    /**
     * Same parsing as getPropertyAsInt, except that a malformed value falls back to the default
     * without printing anything.
     */
    private int getIntegerProperty(String propName, int defaultValue) {
        int result = defaultValue;
        String prop = System.getProperty(propName);
        if (prop != null) {
            try {
                result = Integer.parseInt(prop);
            } catch (NumberFormatException ex) {
            }
        }
        return result;
    }

    /**
     * Static, so every manager instance in the JVM shares it. Entries have the form
     * "className~contextName", and only the entry at index 0 may run.
     */
    private static List<String> nonConcurrentQueue = new ArrayList<String>();

    /**
     * Joblets that can run concurrently always pass. Any other joblet is queued once and may run
     * only while its entry is at the head. For example, with A~d1 queued before B~d1, B gets false
     * on each call until A's doneNonConcurrent removes the head.
     */
    static boolean canRunNonConcurrent(ChurchillJoblet joblet) {
        boolean result = joblet.canRunConcurrent();
        if (!result) {
            String jobletAndContextName = joblet.getClass().getName() + "~" + UserContext.getMyContextName();
            String onDeckJobletAndContextName = null;
            synchronized (nonConcurrentQueue) {
                if (!nonConcurrentQueue.contains(jobletAndContextName)) {
                    nonConcurrentQueue.add(jobletAndContextName);
                    logger.debug("Added " + jobletAndContextName + " to non-concurrent queue");
                }
                onDeckJobletAndContextName = nonConcurrentQueue.get(0);
                if (onDeckJobletAndContextName.equals(jobletAndContextName)) {
                    result = true;
                }
            }
            if (!result) {
                logger.debug("Skipping concurrent run of " + jobletAndContextName + " currently running "
                        + onDeckJobletAndContextName);
            }
        }
        return result;
    }

    /**
     * Removes the head only when it belongs to this joblet and the calling thread's context, so a
     * joblet that was skipped cannot remove another joblet's turn; the launcher calls this in a
     * finally block.
     */
    static void doneNonConcurrent(ChurchillJoblet joblet) {
        synchronized (nonConcurrentQueue) {
            if (!nonConcurrentQueue.isEmpty()) {
                String jobletAndContextName = joblet.getClass().getName() + "~" + UserContext.getMyContextName();
                String onDeckJobletAndContextName = nonConcurrentQueue.get(0);
                if (onDeckJobletAndContextName.equals(jobletAndContextName)) {
                    nonConcurrentQueue.remove(0);
                    logger.debug("Removed " + jobletAndContextName + " from non-concurrent queue");
                }
            }
        }
    }

    private static void clearNonConcurrentQueue() {
        synchronized (nonConcurrentQueue) {
            nonConcurrentQueue.clear();
        }
    }

    /**
     * Removes this class's entries for every context; matching on "className~" keeps a class such
     * as Foo from also removing FooBar's entries.
     */
    private static void unregisterNonConcurrent(ChurchillJoblet joblet) {
        if (!joblet.canRunConcurrent()) {
            String jobletName = joblet.getClass().getName() + "~";
            synchronized (nonConcurrentQueue) {
                Iterator iterator = nonConcurrentQueue.iterator();
                while (iterator.hasNext()) {
                    String jobletAndContextName = (String) iterator.next();
                    if (jobletAndContextName.startsWith(jobletName)) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Matches on the "~" suffix, so an entry is removed only when its whole context part equals
     * the name.
     */
    private static void unregisterNonConcurrentContext(String contextName) {
        contextName = "~" + contextName;
        synchronized (nonConcurrentQueue) {
            Iterator iterator = nonConcurrentQueue.iterator();
            while (iterator.hasNext()) {
                String jobletAndContextName = (String) iterator.next();
                if (jobletAndContextName.endsWith(contextName)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * One launcher per district context, which the pool reruns after each rerun period; the
     * period, the timeout and the joblet list all come from the enclosing manager.
     */
    class LauncherRunnable implements Rerunnable {
        /**
         * A one-shot period override used after a skipped non-concurrent run; -1 means no override
         * is pending.
         */
        private long runPeriodDelayMillisecondsOverride = -1;
        private long lastPeriodDelayMilliseconds = 0;
        private String contextName = null;

        LauncherRunnable(String contextName) {
            this.contextName = contextName;
        }

        public String getContextName() {
            return this.contextName;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.lanvalix.fsc.common.threadmanagement.Rerunnable#
         * getRerunPeriodMilliseconds()
         */
        public long getRerunPeriodMilliseconds() {
            // A pending override is returned once and then reset to -1. Otherwise the period is
            // delaySeconds * 1000, or the property default of 30,000 ms when delaySeconds is 0 or
            // less. For example, after a skip sets 1000, the next period is 1000 ms and the one
            // after that returns to 30,000.
            long result = this.runPeriodDelayMillisecondsOverride;
            if (result < 0) {
                result = (JobletManager.this.delaySeconds * 1000);
                if (JobletManager.this.delaySeconds <= 0) {
                    result = JobletManager.this.getIntegerProperty(PROPERTY_JOBLETS_NEXT_RUNTIME_DELAY_MILLIS,
                            DEFAULT_JOBLETS_NEXT_RUNTIME_DELAY_MILLIS);
                }
            } else {
                this.runPeriodDelayMillisecondsOverride = -1;
            }
            this.lastPeriodDelayMilliseconds = result;
            return result;
        }

        public long getLastPeriodDelayMilliseconds() {
            return this.lastPeriodDelayMilliseconds;
        }
        
        public long getTimeoutMilliseconds() {
        		// The pool timeout is the hung-thread threshold, 240 minutes (14,400,000 ms)
        		// unless it has been changed.
        		return JobletManager.this.forceRestartOnHungJobletThreadMillis;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Runnable#run()
         */
        public void run() {
            // Saves the thread's own context so the finally block can put it back after the pass
            // switches to this launcher's context.
            DistrictContext currentContext = UserContext.getMyThreadUserContext().getDistrictContext();
            DistrictContext ctx = ContextManager.getContextManager().getDistrictContext(getContextName());

            // When the context is missing or no longer bound, the launcher unregisters itself
            // instead of running any joblets.
            boolean contextAvailable = ((ctx != null) && ctx.isBoundToContextManager());
            if (!contextAvailable) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Unegistering Launcher Runnable thread for context: " + getContextName());
                }
                unregisterContext(getContextName());
            } else {
                // Only a launcher whose thread started out in the default context looks for new
                // contexts, so discovery happens in one place.
                if (currentContext.isDefaultContext()) {
                    DistrictContext[] contexts = ContextManager.getContextManager().getDistrictContextArray(true);
                    for (int i = 0; i < contexts.length; i++) {
                        DistrictContext currentCtx = contexts[i];
                        // Lower-cases the name to match the keys that registerContext stores.
                        if (!registeredContexts.containsKey(currentCtx.getContextName().toLowerCase())) {
                            if (!isLaunchEnabledForContext(currentCtx)) {
                                continue;
                            }
                            if (logger.isDebugEnabled()) {
                                logger.debug("Registering new Launcher Runnable thread for context: " + currentCtx.getContextName());
                            }
                            registerContext(currentCtx.getContextName());
                        }
                    }
                }
                if (isLaunchEnabledForContext(ctx)) {
                    try {
                        UserContext.getMyThreadUserContext().setDistrictContext(ctx);
                        if (logger.isDebugEnabled()) {
                            logger.debug("Launcher Runnable thread running on " + ChurchillService.getContextDescriptionForLogging());
                        }
                        
                    		// Any non-empty value of this system property skips every joblet; it
                    		// is read on each pass, so it takes effect without a restart.
                    		if(StringHelper.isEmpty(System.getProperty(DISABLE_CHURCHILL_JOBLET_MANAGER))) {
                    				Iterator iter = joblets.iterator();
                    				while (iter.hasNext()) {
                    						ChurchillJoblet element = (ChurchillJoblet) iter.next();
                    						if (element.isEnabled(ctx)) {
                    								Timestamp nextRunTime = element.getNextScheduledRunTime();
                    								// A joblet runs when it has no next run time or that
                    								// time has already passed; a time equal to the
                    								// current millisecond still counts as in the future.
                    								if ((nextRunTime != null) && (nextRunTime.getTime() >= System.currentTimeMillis())) {
                    										if (JobletManager.logger.isDebugEnabled()) {
                    												JobletManager.logger.debug("skipping runCycle on "
                    																+ element.getClass().getName() + ", nextRunTime="
                    																+ ((nextRunTime == null) ? "null" : "" + nextRunTime.getTime()));
                    										}
                    								} else {
                    										if (JobletManager.logger.isDebugEnabled()) {
                    												JobletManager.logger.debug("invoking runCycle on "
                    																+ element.getClass().getName());
                    										}
                    										// The finally block releases the queue head even
                    										// when doRunCycle throws, so one failing joblet
                    										// cannot hold up the others queued behind it.
                    										if (JobletManager.canRunNonConcurrent(element)) {
                    												try {
                    														element.doRunCycle(true, workloadMonitor);
                    												} finally {
                    														JobletManager.doneNonConcurrent(element);
                    												}
                    										} else {
                    												// Long.getLong reads the system property, using 1000
                    												// ms by default. This shortens only the next rerun
                    												// period so the blocked joblet retries soon, and the
                    												// loop goes on to the remaining joblets.
                    												this.runPeriodDelayMillisecondsOverride = Long.getLong(
                    																JobletManager.PROPERTY_CONCURRENT_RETRY_INTERVAL_MILLIS,
                    																CONCURRENT_RETRY_INTERVAL_MILLIS_DEFAULT);
                    										}
                    								}
                    						} else {
                    								if (JobletManager.logger.isDebugEnabled()) {
                    										JobletManager.logger.debug("Joblet '" + element.getClass().getName()
                    														+ "' is not enabled for context '" + ctx.getContextName() + "'");
                    								}
                    						}
                    				}
                    		} else {
                    				//used for disabling joblet manager
                    				logger.info("**************Churchill Joblet Manager Disabled, not running any joblets************");
                    		}
                        if (logger.isDebugEnabled()) {
                            logger.debug("Launcher Runnable thread ended. Context: " + ChurchillService.getContextDescriptionForLogging());
                        }
                    } finally {
                        // Restores the saved context even when a joblet throws, because the pool
                        // reuses this thread.
                        UserContext.getMyThreadUserContext().setDistrictContext(currentContext);
                    }
                } else {
                    logger.info("Joblets currently disabled for context " + this.getContextName());
                }
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj) {
            // Equality and hashCode both depend only on contextName, so two launchers for the same
            // name are interchangeable for the pool.
            boolean result = false;
            if (obj instanceof LauncherRunnable) {
                LauncherRunnable rhs = (LauncherRunnable) obj;
                if (this.contextName == null) {
                    result = rhs.contextName == null;
                } else {
                    result = this.contextName.equals(rhs.contextName);
                }
            }
            return result;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            return (this.contextName == null) ? -1 : this.contextName.hashCode();
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            return "LauncherRunnable(" + (this.contextName != null ? this.contextName : "null") + ")";
        }

    }

    /**
     * A linear search by fully qualified class name that returns the first match, or null when
     * nothing matches.
     */
    private ChurchillJoblet getJoblet(String className) {
        ChurchillJoblet result = null;
        Iterator iter = joblets.iterator();
        while (iter.hasNext()) {
            ChurchillJoblet element = (ChurchillJoblet) iter.next();
            if (element.getClass().getName().equals(className)) {
                result = element;
                break;
            }
        }
        return result;
    }

    /**
     * Creates the joblet through the thread context class loader and its no-arg constructor, and
     * wraps any Throwable, including class-loading errors, in a JobException. The joblet is added
     * to the list before register(domainName) is called, so it stays listed when registration
     * throws.
     */
    public void registerJoblet(String className, int intervalSeconds) throws JobException {
        if (getJoblet(className) == null) {
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("registerJoblet className=" + className + " intervalSeconds=" + intervalSeconds);
                }
                ChurchillJoblet joblet = ((ChurchillJoblet) Thread.currentThread().getContextClassLoader().loadClass(className)
                        .newInstance());
                joblet.setIntervalSeconds(intervalSeconds);
                this.joblets.add(joblet);
                joblet.register(this.domainName);

                return;
            } catch (Throwable ex) {
                throw new JobException("Unable to create jobletClass: " + className, ex);
            }
        } else {
            throw new JobException("Class '" + className + "' already registered.");
        }
    }

    /**
     * An unknown class name is ignored. The joblet leaves the list before unRegister is called;
     * when unRegister fails, the JobException is thrown before its queue entries are removed.
     */
    public void unregisterJoblet(String className) throws JobException {
        ChurchillJoblet element = getJoblet(className);
        if (element != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("unRegisterJoblet className=" + className);
            }
            this.joblets.remove(element);

            try {
                element.unRegister();
            } catch (Exception ex) {
                throw new JobException("Error removing registration from MBeanServer", ex);
            }
            unregisterNonConcurrent(element);
        }
    }

    /**
     * Returns setEnabled's previous value, or false when the class is not registered.
     */
    public boolean setJobletEnabledForMyContext(String className, boolean enabled) throws JobException {
        boolean oldValue = false;
        ChurchillJoblet element = getJoblet(className);
        if (element != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("setJobletEnabledForMyContext className=" + className + ", enabled=" + enabled);
            }
            oldValue = element.setEnabled(enabled);
        }
        return oldValue;
    }

    public boolean isJobletRunningInMyContext(String className) throws JobException {
        ChurchillJoblet element = getJoblet(className);
        boolean result = false;
        if (element != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("isJobletEnabledForMyContext className=" + className + ", running=" + element.isRunning());
            }
            result = element.isRunning();
        }
        return result;
    }

    /**
     * Runs the joblet on the calling thread in that thread's own context. This skips the schedule
     * check and the non-concurrent queue, and passes false with no workload monitor.
     */
    public void runJobletNowForTest(String name) {
        ChurchillJoblet joblet = getJoblet(name);
        if (joblet != null) {
            DistrictContext ctx = UserContext.getMyThreadUserContext().getDistrictContext();
            if (joblet.isEnabled(ctx)) {
                joblet.doRunCycle(false, null);
            } else if (logger.isDebugEnabled()) {
                logger.debug("Joblet '" + joblet.getClass().getName() + "' is not enabled for context '" + ctx.getContextName() + "'");
            }
        }
    }

    /**
     * A joblet running in more than one context adds "Name(count)", and a joblet whose isRunning
     * is true also adds its plain simple name. For example, a count of 3 with isRunning true gives
     * both "Foo(3)" and "Foo".
     */
    public List<String> getListOfRunningJobletNames() {
        List<String> jobletList = new ArrayList<String>();
        for (Iterator itr = joblets.iterator(); itr.hasNext();) {
            ChurchillJoblet joblet = (ChurchillJoblet) itr.next();
            int count = joblet.getRunningContextCount();
            if (count > 0) {
                String name = joblet.getClass().getSimpleName();
                if (count > 1) {
                        name = name + "(" + count + ")";
                        jobletList.add(name);
                }
            }
            if (joblet.isRunning()) {
                jobletList.add(joblet.getClass().getSimpleName());
            }
        }

        return jobletList;
    }

    /**
     * Builds one HTML table row per joblet, in list order; with no joblets it returns a plain
     * message instead of a table.
     */
    public String listJobletsViaHTML() {
        StringBuffer result = new StringBuffer();
        if (this.joblets.size() > 0) {
            result.append("<TABLE>\n");
            result.append("<TR><TH>ClassName</TH><TH>LastRunTime</TH><TH>NextRunTime</TH><TH>MaximumDuration</TH><TH>LastDuration</TH>"
                    + "<TH>Total Runs</TH><TH>Failures</TH><TH>Skipped</TH><TH>Truncated</TH><TH>Busy</TH><TH>Extra</TH></TR>\n");
            Iterator iter = this.joblets.iterator();
            while (iter.hasNext()) {
                result.append("<TR>");
                ChurchillJoblet element = (ChurchillJoblet) iter.next();
                result.append("<TD>" + element.getClass().getName() + "</TD>");
                result.append("<TD>" + formatTimestampForDisplay(element.getLastRunTime()) + "</TD>");
                result.append("<TD>" + formatTimestampForDisplay(element.getNextScheduledRunTime()) + "</TD>");
                result.append("<TD>" + element.getMaximumDuration() + "ms</TD>");
                result.append("<TD>" + element.getLastRunDuration() + "ms</TD>");
                result.append("<TD>" + element.getTotalNumberOfRuns() + "</TD>");
                result.append("<TD>" + element.getNumberOfFailures() + "</TD>");
                result.append("<TD>" + element.getSkippedDueToServerLoadCount() + "</TD>");
                result.append("<TD>" + element.getTruncatedDueToServerLoadCount() + "</TD>");
                result.append("<TD>" + element.getExtraInfo() + "</TD>");
                result.append("<TD>" + element.getSkippedCount() + "</TD>");
                result.append("</TR>\n");
            }
            result.append("</TABLE>\n");
        } else {
            result.append("No joblets have been registered.");
        }
        return result.toString();
    }

    /**
     * Creates a new SimpleDateFormat on each call, since SimpleDateFormat is not thread-safe; a
     * null timestamp becomes an empty string.
     */
    private String formatTimestampForDisplay(Timestamp ts) {
        String result = "";
        if (ts != null) {
            DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            result = dateFormat.format(ts);
        }
        return result;
    }

    /**
     * Returns the JMX names in the joblet list's order, with an empty array when no joblets are
     * registered.
     */
    public ObjectName[] getJobLets() throws JobException {
        ArrayList objectNames = new ArrayList(this.joblets.size());
        Iterator iter = this.joblets.iterator();
        while (iter.hasNext()) {
            ChurchillJoblet element = (ChurchillJoblet) iter.next();
            objectNames.add(element.getObjectName());
        }
        return (ObjectName[]) objectNames.toArray(new ObjectName[0]);
    }

    /**
     * Get the number of minutes a joblet thread can execute before considered hung.
     * 
     * @return <ul>
     *         <li><b>number of minutes:</b> <i>forceRestartOnHungJobletThreadMillis&gt;0</i></li>
     *         <li><b>never restart thread:</b> <i>-1</i></li>
     *         </ul>
     */
    public int getForceRestartOnHungJobletThreadMinutes() {
        // Integer division drops any partial minute, so 14,400,000 ms gives 240. A value that is
        // not positive is returned as it is, which is -1 after the setter disables restarts.
        return (this.forceRestartOnHungJobletThreadMillis>0 ? this.forceRestartOnHungJobletThreadMillis / (60 * 1000) : this.forceRestartOnHungJobletThreadMillis);
    }

    /**
     * Set the number of minutes a joblet thread can execute before considered hung.
     * Values below the minimum are raised to the minimum; values &lt;= 0 mean the
     * thread is never restarted.
     */
    public void setForceRestartOnHungJobletThreadMinutes(int forceRestartOnHungJobletThreadMinutes) {
        // For example, 10 is raised to 30, which is stored as 1,800,000 ms. The int multiplication
        // stays in range only up to 35,791 minutes.
        if (forceRestartOnHungJobletThreadMinutes > 0) {
        		if(forceRestartOnHungJobletThreadMinutes < RESTART_JOBLET_THREAD_MINIMUM_MINUTES) {
        			logger.info("Attempted to set ForceRestartOnHungJobletThreadMinutes to " + forceRestartOnHungJobletThreadMinutes 
        					+ " minutes.  Set to minimum value of " + RESTART_JOBLET_THREAD_MINIMUM_MINUTES + " minutes.");
        			forceRestartOnHungJobletThreadMinutes = RESTART_JOBLET_THREAD_MINIMUM_MINUTES;
        		}
        		this.forceRestartOnHungJobletThreadMillis = (forceRestartOnHungJobletThreadMinutes * 60 * 1000);       		
        } else {
        		this.forceRestartOnHungJobletThreadMillis = -1;
        }
    }

    /**
     * Get the count of joblet threads that were restarted due to being hung
     */
    public int getHungJobletThreadRestartCount() {
        return hungJobletThreadRestartCount;
    }
}
