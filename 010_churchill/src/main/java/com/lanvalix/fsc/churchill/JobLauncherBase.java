package com.lanvalix.fsc.churchill;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * The {@link com.lanvalix.fsc.churchill.JobLauncherBase} is the abstract
 * class used to launch {@link com.lanvalix.fsc.churchill.ChurchillJob} threads.
 * Call the {@link #start} method to start the thread scanning. The delay
 * between scans can be changed by calling {@link #setDelaySeconds}. To stop
 * the launcher thread, call the {@link #stop} method.
 * 
 */
abstract public class JobLauncherBase {
    private static Logger logger = Logger.getLogger(JobLauncherBase.class);
    
    protected JobMonitorInterface jobMonitor = null;
    
    //
    // Object Members.
    //
    private Timer timer = new Timer(true);
    private Runner runner = null;
    private int delaySeconds = 60;
    
    // this is a hack - the context manager has no mechanism to track "the
    // most least started context" - we need to add round robin-ness to the
    // launch scanner so this is a way to track across successive calls to
    // launch() with the runner.
    private int runnerLastStartOffset = 0;

    /**
     *  Constructor
     */
    public JobLauncherBase() {
    }
    
    /**
     * Returns the number of seconds to delay between each job
     * launch scans.
     * @see #start
     * @see #setDelaySeconds
     * @return  int the number of seconds to delay between job launch
     * scans.
     */
    synchronized public int getDelaySeconds() {
        return delaySeconds;
    } 

    /**
     * Sets the number of seconds to delay between each job
     * scan. If the job launcher is running, it
     * will be restarted to use the new delay time.
     * @see #start
     * @see #getDelaySeconds
     * @param delaySeconds  int delay seconds.
     */
    synchronized public void setDelaySeconds(int delaySeconds) {
        // Timer rejects a non-positive period, so such values are logged and the old delay is
        // kept.
        if(delaySeconds <= 0) {
            logger.warn("Delay must be set to a positive number");
        } else if(this.delaySeconds != delaySeconds) {
            this.delaySeconds = delaySeconds;
            // A scheduled task's period cannot be changed, so a running launcher is stopped and
            // restarted, and the new delay is also used as the wait before the first scan.
            if(runner != null) {
                stop();
                start(delaySeconds);
            }
        }
    }

    /**
     * Starts the job launcher thread using the default delay seconds.
     * The first job launch scan
     * will be performed after the delay seconds have passed.
     */
    public void start() {
        // The startup delay equals the scan delay, so the first scan waits one full period.
        start(delaySeconds);
    }

    /**
     * Starts the job launcher thread using the provided startup delay seconds and
     * the default delay seconds between scans.
     * @param startupDelaySeconds The number of seconds delay to wait for
     * the first scan.
     * @see #getDelaySeconds
     * @see #setDelaySeconds
     */
    synchronized public void start(int startupDelaySeconds) {
        //
        // Schedule the job launch thread, repeating every delaySeconds
        //
        runner = new Runner(this);
        // TimerTask instances cannot be rescheduled once scheduled or cancelled, so each start
        // builds a fresh Runner. Both times are in milliseconds, so 60 seconds gives 60000 for the
        // first run and 60000 between runs.
        timer.schedule(runner, startupDelaySeconds*1000, delaySeconds*1000);
        if(logger.isInfoEnabled()) {
            logger.info("Job Launcher Started");
        }
    }
    
    /**
     * Stops the job launch thread if running.
     */
    synchronized public void stop() {
        if(runner != null) {
            // Cancelling keeps a scan already in progress running and stops later ones; the shared
            // timer stays usable for the next start.
            runner.cancel();
        }
        runner = null;
        logger.debug("Job Launcher Stopped");
    }


    /** Returns true if job launches are active for the specified context */
    public boolean isLaunchEnabledForContext(DistrictContext ctx) {
    	boolean result=true;
    	// With no monitor, or one that is not a JobMonitor, every context is treated as enabled.
    	if (jobMonitor != null && jobMonitor instanceof JobMonitor) {
    		result = ((JobMonitor) jobMonitor).isStartedForContext(ctx);
    	}
		return result;
	}

	/**
     * Launch a {@link com.lanvalix.fsc.churchill.ChurchillJob}
     * thread if one is to be run. 
     */
    protected abstract void launch();
    
    
    /**
     * Defaults to true, so the no-argument constructor scans every context on each tick.
     */
    private boolean runMultipleContextsOnLaunch = true;
    
    public JobLauncherBase(boolean runMultipleContextsOnLaunch) {
    	this.runMultipleContextsOnLaunch = runMultipleContextsOnLaunch;
    }
    
    // Timer task that scans the district contexts and launches jobs
    class Runner extends TimerTask {

        private final JobLauncherBase launcher;
        
        public Runner(JobLauncherBase launcher) {
            this.launcher = launcher;
        }
        
        public void run() {
            try {
                DistrictContext ctx[] = ContextManager.getContextManager().getDistrictContextArray(false);
            
                int newStartOffset = 0;
                
            	// When false, each tick launches for one context only, and the saved offset
            	// rotates which one across ticks.
            	int numContextsToRun = runMultipleContextsOnLaunch ? ctx.length : 1;
            	for ( int i = 0 ; i < numContextsToRun ; i++ ) {
            		// The offset of the first context tried is saved and passed back on the next
            		// tick as the round-robin base.
            		int offsetToUse = ContextManager.adjustOffsetForRoundRobinStart(launcher.runnerLastStartOffset,i,ctx.length);
                	if(i == 0 ) {
                    	newStartOffset = offsetToUse;
                    }
                    
                    if ( isLaunchEnabledForContext(ctx[offsetToUse]) ) {
	                    // The thread's district context is swapped so launch() runs as the scanned
	                    // context, and the finally block restores it even if launch throws.
	                    // Nothing is launched while the current context is not bound to the
	                    // context manager.
	                    DistrictContext currentContext = UserContext.getMyThreadUserContext().getDistrictContext();
	                    if(currentContext.isBoundToContextManager()) {
	                        try {
	                            UserContext.getMyThreadUserContext().setDistrictContext(ctx[offsetToUse]);
	                            launch();
	                        } finally {
	                            UserContext.getMyThreadUserContext().setDistrictContext(currentContext);
	                        }
	                    }
                    }
                }
            	// The offset only advances after a full pass; if anything throws, the next tick
            	// starts from the same base.
            	launcher.runnerLastStartOffset = newStartOffset;
            } catch(Throwable t) {
                logger.error("Unable to launch Job thread", t);
            }
        }
    }

    public String toString() {
        return getClass().getSimpleName() + "@" + hashCode();
    }
    
    public void setJobMonitor(JobMonitorInterface jobMonitor) {
        this.jobMonitor = jobMonitor;
    }

    public JobMonitorInterface getJobMonitor() {
        return jobMonitor;
    }
}
