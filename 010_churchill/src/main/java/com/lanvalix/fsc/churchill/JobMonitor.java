/*
 * Limits and tracks running jobs across district contexts. newJobWrapper hands out a JobWrapper
 * only while the VM-wide running count is below the cap and the monitor is started for the calling
 * thread's district context. registerJobWrapper and unregisterJobWrapper add and remove entries in
 * the shared runningJobs list, and every scan of it takes lockToken. Launching needs two switches:
 * the global started flag set by start(), and a per-context ContextAwareBoolean. stopContext
 * clears one of them, asks the matching wrappers to stop, then polls their count about once a
 * second until it reaches zero or the wait runs out.
 */
package com.lanvalix.fsc.churchill;

import com.lanvalix.fsc.common.consortium.ContextAwareBoolean;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The JobMonitor is responsible for launching and stopping instances of
 * ChurchillJobs.  JobWrappers are used to interact with the JobStore to get the actual
 * job to run and to manage the status transitions of a job.  Note that JobWrappers
 * are intended to be short lived.  After a job is completed its wrapper can be discarded.
 *
 */
public class JobMonitor implements JobMonitorInterface {
	private static Logger logger = Logger.getLogger(JobMonitor.class);

    private JobStore jobStore;

	// track all jobs that are running...
	private List<JobWrapperInterface> runningJobs = new ArrayList<JobWrapperInterface>();

	private int shutdownWaitSeconds = 120;

	private boolean started = false;
	/**
	 * Starting at true means any context never stopped counts as started, as long as the global
	 * flag is also set.
	 */
	private ContextAwareBoolean startedForContext = new ContextAwareBoolean(true);

	//
	// MUST protect all access to runningJobs
	//
	private Object lockToken = new Object();

    // the maximum number of jobs a single VM will run at once
    static final String PROPERTY_KEY_MAX_NUMBER_JOB_PER_VM = 
    	"PROPERTY_KEY_MAX_NUMBER_JOB_PER_VM";
    
    private static int DEFAULT_MAX_NUMBER_JOB_PER_VM = 30;
    /**
     * Read once per instance from the system property named by the key; Integer.getInteger falls
     * back to 30 when the property is missing or not an integer.
     */
    private int maximumNumberOfJobsPerVM =
    	Integer.getInteger(PROPERTY_KEY_MAX_NUMBER_JOB_PER_VM,DEFAULT_MAX_NUMBER_JOB_PER_VM);
    
    /**
     * Counts wrappers from every context, so the per-VM cap in newJobWrapper is shared by all
     * districts.
     */
    public int getActiveNumberOfJobsInVM() {
    	return this.runningJobs.size();
    }
    
	public JobMonitor() {
		this(true);
	}

	/**
	 * With start false the global flag stays off, so newJobWrapper returns null and
	 * registerJobWrapper throws until start() is called.
	 */
	public JobMonitor(boolean start) {
		if(start) {
			start();
		}
	}

	public boolean isStarted() {
	    return started;
	}

	public boolean isStartedForContext() {
	    return started && startedForContext.booleanValue();
	}

	public boolean isStartedForContext(DistrictContext ctx) {
	    return started && startedForContext.booleanValue(ctx);
	}

	public JobStore getJobStore() {
	    return jobStore;
	}

	public void setJobStore(JobStore jobStore) {
	    this.jobStore = jobStore;
	}

	/**
	 * Returns null instead of throwing when the cap is reached or the current context is stopped,
	 * so callers must check for null; with the default cap of 30 and 30 wrappers listed, only a
	 * debug message is logged.
	 */
	public JobWrapperInterface newJobWrapper() {
		JobWrapperInterface result = null;
	    	
		// only hand out new job wrappers while the # active jobs is below our max
		if (getActiveNumberOfJobsInVM() < maximumNumberOfJobsPerVM) {	
			if ( isStartedForContext() ) {
				result = new JobWrapper(this, jobStore);
			}
		} else {
	    	logger.debug("Maximum number of jobs per VM reached.");
	    }
	    
		return result;
	}

	public void start() {
	    logger.debug("Enter: start");
	    started = true;
	    logger.debug("Exit: start");
	 }

	public void startForContext() throws JobException{
	    startForContext(UserContext.getMyThreadUserContext().getDistrictContext());
	}

	/**
	 * The global flag is checked first because the per-context flag cannot enable launching on its
	 * own.
	 */
	public void startForContext(DistrictContext ctx) throws JobException {
	    if (!started) {
	        throw new JobException("Can not start for context global montior is not started");
	    }
	    startedForContext.setValue(true, ctx);
		if(logger.isInfoEnabled()) {
			logger.info("Starting " + buildJobMonitorName(ctx) + "...");
		}
	}

    public int getRunningJobCountForContext() {
        return getRunningJobCountForContext(UserContext.getMyThreadUserContext().getDistrictContext());
    }

    /**
     * A null ctx counts every running job; otherwise only wrappers whose district context equals
     * ctx are counted, so the initial -1 is always overwritten.
     */
    public int getRunningJobCountForContext(DistrictContext ctx) {
        logger.debug("Enter: getRunningJobCountForContext ctx: " + ctx);
        int result = -1;
        
        synchronized (lockToken) { 
            if (ctx == null) {
                result = runningJobs.size();
            } else {
                Iterator<JobWrapperInterface> itr = runningJobs.iterator();
                result = 0;
                while(itr.hasNext()) {
                    if(ctx.equals(itr.next().getDistictContext())) {
                        result++;
                    }
                }
            }
        }
        
        logger.debug("Exit: getRunningJobCountWorker");
        return result;
    }

	public int getRunningJobCount() {
	    return getRunningJobCountForContext(null);
	}

	/**
	 * Returns null when no wrapper with this ID runs in the calling thread's context.
	 */
	public JobProgressInfo getInProgressInfo(Long jobID) {
	    logger.debug("Enter: getInProgressInfo");
        
	    JobProgressInfo result = null;

	    JobWrapperInterface jobWrapper = getWrapperViaJobID(jobID);
	    if (jobWrapper != null) {
	    	result = jobWrapper.getJob().getInProgressInfo();
	    }

	    logger.debug("Exit: getInProgressInfo");
	    return result;
	}

	/**
	 * A wrapper already in the list, by equals, is not added a second time; the duplicate is only
	 * logged.
	 */
	public void registerJobWrapper(JobWrapperInterface wrapper) throws JobException {
	    logger.debug("Enter: registerJobWrapper");
	    if (!isStartedForContext()) {
	        throw new JobException("Job monitor is not started");
	    }
	    synchronized (lockToken) { 
    	    if(!runningJobs.contains(wrapper)) {
    	        if (logger.isDebugEnabled()) {
    	            logger.debug("Added wrapper " + wrapper.getJob());
    	        }
    	        runningJobs.add(wrapper);
    	    } else {
    			logger.info("duplicate job was submitted");
    	    }
	    }
	    logger.debug("Exit: registerJobWrapper");
	}

	/**
	 * Removing a wrapper that is not listed leaves the list unchanged.
	 */
	public void unregisterJobWrapper(JobWrapperInterface wrapper) {
	    logger.debug("Enter: unregisterJobWrapper");
		synchronized (lockToken) { 
			runningJobs.remove(wrapper);
		}
	    logger.debug("Exit: unregisterJobWrapper");
	}
	
	/**
	 * IDs that are unknown, or that belong to another context, are ignored without error.
	 */
	public void stopJob(Long jobID) {
	    logger.debug("Enter: stopJob");
	    JobWrapperInterface wrapper = getWrapperViaJobID(jobID);
	    logger.debug("Stopping job " + jobID);
	    if(wrapper != null) {
	        wrapper.stop();
	    }
	    logger.debug("Exit: stopJob");
	}

	/**
	 * A null context clears the global flag, signals every wrapper and waits for all jobs in the
	 * VM.
	 */
	public void stop() {
	    stopContext(null);
	}

	public void stopContext() {
	    stopContext(UserContext.getMyThreadUserContext().getDistrictContext());
	}

	private String buildJobMonitorName(DistrictContext ctx) {
	    String result = "JobMonitor";
	    if (ctx != null) {
	        result += "(Context: " + ctx + ")";
	    }
	    return result;
	}

	public void stopContext(DistrictContext ctx) {
	    logger.debug("Enter: stopContext ctx: " + ctx);
	    if (ctx == null) {
	        // The per-context flags are left as they were, so a later start() re-enables every
	        // context that was not stopped on its own.
	        started = false;
	    } else {
	        startedForContext.setValue(false, ctx);
	    }
	
	    if(logger.isInfoEnabled()) {
	        logger.info("Stopping " + buildJobMonitorName(ctx) + "...");
	    }
    
	    // Wrappers are only asked to stop here; the count below falls only as unregisterJobWrapper
	    // removes entries.
	    synchronized (lockToken) {
    	    Iterator<JobWrapperInterface> iter = runningJobs.iterator();
    	    while(iter.hasNext()) {
    	        JobWrapperInterface jobWrapper = iter.next();
    	        if (ctx == null || ctx.equals(jobWrapper.getDistictContext())) {
    	            jobWrapper.stop();
    	        }
    	    }
	    }
	    // Wait at most "shutdownWaitSeconds" at least one second
	    int waitCount = shutdownWaitSeconds < 1 ? 1 : shutdownWaitSeconds;
	    // With 120 seconds, waitCount starts at 120 and each pass decrements it before recounting,
	    // so at most 119 one-second sleeps happen; a setting of 0 or less still gives one recount
	    // with no sleep.
	    int jobsRunning = getRunningJobCountForContext(ctx);
	    while(jobsRunning > 0 && waitCount > 0) {
	        waitCount --;
	        jobsRunning = getRunningJobCountForContext(ctx);
	        if(jobsRunning > 0 && waitCount > 0) {
	            logger.info(buildJobMonitorName(ctx) + " waiting " + waitCount + " seconds to stop " + jobsRunning + " job(s)");
	            // An interrupt only cuts the current sleep short; the countdown continues.
	            try {Thread.sleep(1000);} catch(InterruptedException ex) {
	    	}
	    	}
	    }
	    // The method returns even when jobs remain; they stay in the list and keep running.
	    if(jobsRunning > 0) {
		    logger.info(buildJobMonitorName(ctx) + " is stopped.  Terminating with " + jobsRunning + " running job(s)");
	    } else {
	        logger.info(buildJobMonitorName(ctx) + " is stopped");
	    }
	    logger.debug("Exit: stopContext");
	}
	
	/**
	 * If a==null then returns true if b==null
	 * else a.equals(b)
	 */
	private static boolean objectEquals(Object a, Object b) {
	    boolean result = false;
	    if ((a == null) && (b == null)) {
	        result = true;
	    } else if (a != null) {
	        result = a.equals(b);
	    }
	    return result;
	}

	/**
	 * Linear scan under lockToken that needs both a matching job ID and the calling thread's
	 * district context, so the same ID in another context is not found; wrappers with a null job
	 * are skipped and the first match wins.
	 */
	JobWrapperInterface getWrapperViaJobID(Long jobID)
	{
	  logger.debug("Enter: getWrapperViaJobID");
	  JobWrapperInterface wrapper = null;
      synchronized (lockToken) {
		  Iterator iter = runningJobs.iterator();
		  while(iter.hasNext()) {
		    JobWrapperInterface jobWrapper = (JobWrapperInterface)iter.next();
		    ChurchillJob job = jobWrapper.getJob();
		    logger.debug("Searching all running jobs, looking at " + (job != null ? job.getJobID() : null));
		    if (job != null && objectEquals(job.getJobID(), jobID) &&
		    		objectEquals(UserContext.getMyThreadUserContext().getDistrictContext(), jobWrapper.getDistictContext())) {
		        logger.debug("Found wrapper for " + jobID);
		        wrapper = jobWrapper;
		        break;
			}
		}
        }
	  logger.debug("Exit: getWrapperViaJobID");
	  return wrapper;
	}

	/**
	 * stopContext treats values below 1 as 1.
	 */
	public void setShutdownWaitSeconds(int shutdownWaitSeconds) {
		this.shutdownWaitSeconds = shutdownWaitSeconds;
	}

	public int getShutdownWaitSeconds() {
		return shutdownWaitSeconds;
	}

    public int getMaximumNumberOfJobsPerVM() {
		return maximumNumberOfJobsPerVM;
	}

	/**
	 * Builds a new list of the simple class names of running jobs from every context, copied while
	 * holding lockToken.
	 */
	public List<String> getListOfRunningJobNames() {
		List<String> jobList = new ArrayList<String>();
		synchronized (lockToken) {
			Iterator itr = runningJobs.iterator();
			while(itr.hasNext()) {
				JobWrapper job = (JobWrapper)itr.next();
				jobList.add(job.getJob().getClass().getSimpleName());
			}
		}
		
		return jobList;
	}

	/**
	 * The new cap applies from the next newJobWrapper call; jobs already running are not affected.
	 */
	public void setMaximumNumberOfJobsPerVM(int maximumNumberOfJobsPerVM) {
		this.maximumNumberOfJobsPerVM = maximumNumberOfJobsPerVM;
	}

}
