/*
 * Tracks the JobWrappers of running jobs in one list and decides whether new ones may be created.
 * A global started flag and a per-district-context flag together gate newJobWrapper and
 * registerJobWrapper, and a VM-wide limit caps how many wrappers are handed out. Wrappers join the
 * list through registerJobWrapper and leave through unregisterJobWrapper, and each scan or change
 * of the list in those methods and in stopContext is done under lockToken. stopContext clears a
 * flag, asks the matching wrappers to stop, then polls once a second until their count drops to
 * zero or the wait runs out. Lookups by job ID only match wrappers from the calling thread's
 * district context.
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
 * This class monitors running jobs.
 *
 */
public class JobMonitor implements JobMonitorInterface {

    private static Logger logger = Logger.getLogger(JobMonitor.class);
    
    private JobStore jobStore;
    //All the running jobs
    private List<JobWrapperInterface> runningJobs = new ArrayList<JobWrapperInterface>();

    //The number of seconds to wait for job to finish before force shutdown.
    private int shutdownWaitSeconds = 120;
    
    //if true, this object is allowed to create JobWrapper objects
    private boolean started = false;
    
    /**
     * Holds the per-context started flag read through booleanValue() or booleanValue(ctx); it is
     * combined with the global started flag, so clearing either one blocks the context.
     */
    private ContextAwareBoolean startedForContext = 
        new ContextAwareBoolean(true);
    
    //Locking token
    private Object lockToken = new Object();
    
    //System property that overrides the maximum number of parallel jobs per VM
    static final String PROPERTY_KEY_MAX_NUMBER_JOB_PER_VM = "PROPERTY_KEY_MAX_NUMBER_JOB_PER_VM" ;
    //Default max number of parallel jobs per VM
    private static int DEFAULT_MAX_NUMBER_JOB_PER_VM = 30;
    /**
     * Integer.getInteger reads the named system property as an int once, at construction, and
     * falls back to 30 when it is missing or not a number.
     */
    private int maximumNumberOfJobsPerVM = 
        Integer.getInteger(PROPERTY_KEY_MAX_NUMBER_JOB_PER_VM, 
        DEFAULT_MAX_NUMBER_JOB_PER_VM);
    
    
    public int getActiveNumberOfJobsInVM() {
        // Counts every registered wrapper, whatever its context.
        return runningJobs.size();
    }
    
    public JobMonitor() {
        this(true);
    }
    
    /**
     * With false the monitor refuses new wrappers until start() is called.
     */
    public JobMonitor(boolean start) {
        //start the job monitor so that it can create JobWrapper objects
        if (start) this.start();
    }
    
    public boolean isStarted() {
        return started;
    }
   
    public boolean isStartedForContext() {
        return (started && startedForContext.booleanValue());
    }
    
    public boolean isStartedForContext(DistrictContext ctx) {
        return (started && startedForContext.booleanValue(ctx));
    }
    
    public JobStore getJobStore() {
        return jobStore;
    }

    public void setJobStore(JobStore jobStore) {
        this.jobStore = jobStore;
    }
    
    //create a new JobWrapper
    public JobWrapperInterface newJobWrapper() {
        JobWrapperInterface result = null;
        // Returns null in two cases: the VM-wide limit is already reached (for example 30
        // registered wrappers with the default), or the monitor is not started for the calling
        // thread's context; only the first case is logged.
        if (getActiveNumberOfJobsInVM() < maximumNumberOfJobsPerVM) {
            if (isStartedForContext()) {
                result = new JobWrapper(this, jobStore);
            }
        } else {
            logger.debug("Maximum number of jobs per VM reached.");
        }
        return result;
    }
    
    //set this to true so that it can create JobWrappers
    public void start() {
        if (logger.isDebugEnabled())
            logger.debug("Enter: start");
        
        started = true;

        if (logger.isDebugEnabled())
            logger.debug("Exit: start");
        
    }
    
    public void startForContext() throws JobException{
        // Uses the district context of the calling thread.
        startForContext(UserContext.getMyThreadUserContext().getDistrictContext());
    }
    

    
    public void startForContext(DistrictContext ctx) throws JobException {
        // The per-context flag can only be raised while the global flag is set; after
        // stopContext(null) clears it, this throws until start() is called again.
        if (! started) {
            throw new JobException("Can not start for context global montior is not started");
        }
        startedForContext.setValue(true, ctx);
        if (logger.isInfoEnabled())
            logger.info("Starting " + buildJobMonitorName(ctx) + "...");
    }
    
    public int getRunningJobCountForContext() {
        return getRunningJobCountForContext(UserContext.getMyThreadUserContext().getDistrictContext());
    }

    public int getRunningJobCountForContext(DistrictContext ctx) {
        if (logger.isDebugEnabled())
            logger.debug("Enter: getRunningJobCountForContext ctx: " + ctx);
        
        int result = -1;
        synchronized (lockToken) {
            // A null context counts every running job; otherwise only wrappers whose context
            // equals ctx count, so three running jobs of which two belong to ctx give 2.
            if (ctx == null) {
                result = runningJobs.size();
            } else {
                
                result = 0;
                Iterator<JobWrapperInterface> itr = runningJobs.iterator();
                while(itr.hasNext()) {
                    if (ctx.equals(itr.next().getDistictContext())) {
                        result++;
                    }
                }
            }
        }
        
        if (logger.isDebugEnabled())
            logger.debug("Exit: getRunningJobCountWorker");
                
        return result;    
    }

    public int getRunningJobCount() {
        return getRunningJobCountForContext(null);
    }
    
    public JobProgressInfo getInProgressInfo(Long jobID) {
        if (logger.isDebugEnabled())
            logger.debug("Enter: getInProgressInfo");
        
        JobProgressInfo result = null;
        JobWrapperInterface jobWrapper = getWrapperViaJobID(jobID);
        if (jobWrapper != null) {
            // A wrapper is only found when its job is non-null, so getJob() here returns a job.
            result = jobWrapper.getJob().getInProgressInfo();
        }
        
        if (logger.isDebugEnabled())
            logger.debug("Exit: getInProgressInfo");
        
        return result;
    }
        
    //Stores the running jobs in the list
    public void registerJobWrapper(JobWrapperInterface wrapper)
    throws JobException {
        if (logger.isDebugEnabled())
            logger.debug("Enter: registerJobWrapper");

        // The check uses the calling thread's district context rather than the wrapper's, so the
        // caller must run in the context the job belongs to.
        if (! isStartedForContext()) {
            throw new JobException("Job monitor is not started");
        }
        
        synchronized (lockToken) {
            // Duplicates, judged by the wrapper's equals, are logged and ignored, so a wrapper
            // appears at most once in the list.
            if (!runningJobs.contains(wrapper)) {
                if (logger.isDebugEnabled())
                    logger.debug("Added wrapper " + wrapper.getJob());
                runningJobs.add(wrapper);
            }
            else {
                logger.info("duplicate job was submitted");
            }
        }
        
        if (logger.isDebugEnabled())
            logger.debug("Exit: registerJobWrapper");
        
    }
    
    //Removes the wrapper from the list of running jobs
    public void unregisterJobWrapper(JobWrapperInterface wrapper) {
        if (logger.isDebugEnabled())
            logger.debug("Enter: unregisterJobWrapper");
        
        synchronized (lockToken) {
            // Removing a wrapper that is not in the list does nothing; the running counts that
            // stopContext polls drop only through this method.
            runningJobs.remove(wrapper);
        }

        if (logger.isDebugEnabled())
            logger.debug("Exit: unregisterJobWrapper");
    }
    
    public void stopJob(Long jobID) {
        if (logger.isDebugEnabled())
            logger.debug("Enter: stopJob");
        
        //find the wrapper of the job with the given ID
        JobWrapperInterface wrapper = getWrapperViaJobID(jobID);
        
        //stop job with specified ID
        logger.debug("Stopping job " + jobID);
        
        //stop wrapper for the job
        if (wrapper != null) {
            // Nothing happens when no wrapper with this ID is found in the caller's context.
            wrapper.stop();
        }
        
        if (logger.isDebugEnabled())
            logger.debug("Exit: stopJob");
    
    }
    
    public void stop() {
        // Null means all contexts: clears the global flag and stops every running job.
        stopContext(null);
    }
    
    public void stopContext() {
        //stop the jobs of the current thread's district context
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
        if (logger.isDebugEnabled())
            logger.debug("Enter: stopContext ctx: " + ctx);

 
        //stop all the jobs which are associated with the context ctx
        if (ctx == null) {
            // Clearing the global flag blocks every context; a non-null ctx only clears that
            // context's flag, leaving other contexts able to create wrappers.
            started = false;
        } else {
            startedForContext.setValue(false, ctx);
        }
                
        if (logger.isInfoEnabled())
            logger.info("Stopping " + buildJobMonitorName(ctx) + "...");
        
        //iterate through all the running jobs and stop them (send interrupts)
        synchronized (lockToken) {
            Iterator<JobWrapperInterface> iter = runningJobs.iterator();
            while (iter.hasNext()) {
                JobWrapperInterface jobWrapper = iter.next();
                if (ctx != null) {
                    if (! ctx.equals(jobWrapper.getDistictContext())) {
                        continue;
                    }
                }
                
                // Only signals the wrapper; the list shrinks through unregisterJobWrapper, so the
                // lock is held just for this pass.
                jobWrapper.stop();            
            }
        }

        //wait for the stopped jobs to finish
        
        int waitCount = shutdownWaitSeconds < 1 ? 1 : shutdownWaitSeconds;
        // With the default 120 seconds, waitCount starts at 120 and the loop sleeps at most 119
        // times, because the final decrement to 0 rechecks without sleeping; a setting below 1 is
        // raised to 1, giving one recount and no sleep.
        int jobsRunning = getRunningJobCountForContext(ctx);
        
        //wait a maximum of this.shutdownWaitSeconds for jobs to finish
        while (jobsRunning > 0 && waitCount > 0) {
            //decrement all counters           
            waitCount --;
            

            //check the running job count
            jobsRunning = getRunningJobCountForContext(ctx);
            // The count is taken again each second without holding the lock between checks, so
            // wrappers can unregister while this waits.
            if (jobsRunning > 0 && waitCount > 0) {
                
                //still have jobs running, waiting for them to die
                logger.info(buildJobMonitorName(ctx) + " waiting " + waitCount + " seconds" +
                        " to stop " + jobsRunning + " job(s)");
                
                //sleep a second
                try { Thread.sleep(1000); } catch (InterruptedException ex) { }
            }
        }
       
        // Jobs still counted here are not waited for any longer; the method returns and only logs
        // how many remain.
        if (jobsRunning > 0) {
            logger.info(buildJobMonitorName(ctx) + " is stopped.  Terminating with " + 
                    jobsRunning + " running job(s)");
        } else {
            logger.info(buildJobMonitorName(ctx) + " is stopped");
        }
        
        if (logger.isDebugEnabled())
            logger.debug("Exit: stopContext");        
    }

    /**
     * Null-safe equality: two nulls are equal, and a null first argument never equals a non-null
     * second.
     */
    private static boolean objectEquals(Object a, Object b) {
        boolean result = false;
        if (a == null && b == null) {
            result = true;
        } else if (a != null) {
            result = a.equals(b);
        }
        return result;   
    }
    //goes through the runningJobs list and looks for the job thread with given 
    //jobID returns null if there is no job wrapper defined for the given jobId
    JobWrapperInterface getWrapperViaJobID(Long jobID) {
        if (logger.isDebugEnabled())
            logger.debug("Enter: getWrapperViaJobID");
        
        JobWrapperInterface wrapper = null;
        //Need to synchronized to avoid concurrent modification exception
        //during iterating through the list of running jobs
        synchronized(lockToken) {
            Iterator iter = runningJobs.iterator();
            while (iter.hasNext()) {
                JobWrapperInterface jobWrapper = (JobWrapperInterface)iter.next();
                ChurchillJob job = jobWrapper.getJob();

                if (logger.isDebugEnabled())
                    logger.debug("Searching all running jobs, looking at "
                            + (job != null ? job.getJobID() : null));
                
                if (job != null && objectEquals(job.getJobID(), jobID)) {
                    
                    // A matching job ID is not enough: the wrapper must also belong to the calling
                    // thread's district context, so stopJob and getInProgressInfo only see jobs
                    // from the caller's context.
                    if (objectEquals(
                            UserContext.getMyThreadUserContext().getDistrictContext(),
                            jobWrapper.getDistictContext())) {
                        if (logger.isDebugEnabled())
                            logger.debug("Found wrapper for " + jobID);
                        wrapper = jobWrapper;
                        // The first match ends the search.
                        break;
                    }
                }
            }
        }
        
        if (logger.isDebugEnabled())
            logger.debug("Exit: getWrapperViaJobID");
        
        return wrapper;
    }

    public void setShutdownWaitSeconds(int shutdownWaitSeconds) {
        // No range check here; stopContext treats values below 1 as 1.
        this.shutdownWaitSeconds = shutdownWaitSeconds;
    }
    
    public int getShutdownWaitSeconds() {
        return this.shutdownWaitSeconds;
    }

    public int getMaximumNumberOfJobsPerVM() {
        return maximumNumberOfJobsPerVM;
    }

    public List<String> getListOfRunningJobNames(){
    	List<String> jobList = new ArrayList<String>();
        synchronized (lockToken) {
            Iterator itr = runningJobs.iterator();
            while(itr.hasNext()){
            	// Each entry is cast to JobWrapper and named by the simple class name of its job.
            	JobWrapper job = (JobWrapper)itr.next();
            	jobList.add(job.getJob().getClass().getSimpleName());
            }
        }
    	return jobList;
    }
    public void setMaximumNumberOfJobsPerVM(int maximumNumberOfJobsPerVM) {
        // Takes effect on the next newJobWrapper call; wrappers already registered stay in the
        // list.
        this.maximumNumberOfJobsPerVM = maximumNumberOfJobsPerVM;
    }

}
