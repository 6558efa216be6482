/*
 * Runs a ChurchillJob on a daemon thread in a shared thread group, and refuses to create a thread
 * once the group's active count reaches a configurable cap. A wrapper built with a job runs it
 * directly without storing or registering it. A wrapper built with a monitor and store instead
 * pulls its job from the store inside its thread, starts a replacement wrapper, registers itself,
 * and on finishing unregisters and starts another wrapper, so a chain of wrappers keeps draining
 * the store. Each job goes through a start time and save, setup, a switch to RUNNING if the status
 * is still PENDING_START, run, a final status of FAILED, STOPPED or COMPLETE, tearDown, and an end
 * time and save. Stopping sets STOPPING first, and if the job has not reacted within 500 ms a
 * shared timer later forces the thread down and marks the job abandoned if it still has not
 * stopped.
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
 * This class isn't for general purpose use, but for use
 * as a 'helper' class when developing an implementation 
 * of a job wrapper.  Take care in implementing
 * custom job wrappers.  See comment on start();
 *
 */
public class JobWrapper implements JobWrapperInterface, Runnable {
	
	// private static =======================================================================================
    private static volatile int wrapperCount = 0;
	private static final Logger logger = 
    	Logger.getLogger(JobWrapper.class);
    /**
     * When the system property named by either key is set, checkAndHeldTestingLock holds the
     * worker thread at the pending or running point until the property is cleared.
     */
    public static final String  LOCK_JOBS_WHILE_PENDING = "LOCK_JOBS_WHILE_PENDING";
    public static final String  LOCK_JOBS_WHILE_RUNNING = "LOCK_JOBS_WHILE_RUNNING";
	// members ==============================================================================================
    private JobMonitorInterface jobMonitor;
	private JobStore jobStore;
	/**
	 * Becomes true only after runJobWrapper's finally block; it stays false when run skips an
	 * unbound context or the thread was never started.
	 */
	private boolean done;
	/**
	 * Set at construction for direct runs; for store-driven wrappers it stays null until the
	 * worker thread fetches a job.
	 */
	private ChurchillJob job;	
    private Thread thread;
	/**
	 * Captured from the constructing thread's UserContext; stopNowAndIReallyMeanIt uses it to save
	 * the abandoned status under the job's own context.
	 */
	private DistrictContext districtContext;
	
	@Override
	public DistrictContext getDistictContext() {
		return this.districtContext;
	}
	// private static =======================================================================================		
	private static Timer timer = new Timer(true);
    /**
     * Every wrapper thread joins this group, and start compares its active count against the cap.
     */
    private static ThreadGroup jobWrapperGroup = new ThreadGroup("JobWrapper");    
    static final String PROPERTY_KEY_THREAD_STOP_SLEEP_DELAY = "churchillThreadStopDelay";
    static final String PROPERTY_KEY_MAX_CONCURRENT_JOB_WRAPPERS = "churchillMaxConcurrnetJobWrappers";
    private static int DEFAULT_MAX_CONCURRENT_JOB_WRAPPERS = 150;
    /**
     * Read once from the system property at class load with a default of 150;
     * setMaximumConcurrentJobWrappers can change it later.
     */
    private static int maximumConcurrentJobWrappers =       
        Integer.getInteger(PROPERTY_KEY_MAX_CONCURRENT_JOB_WRAPPERS, DEFAULT_MAX_CONCURRENT_JOB_WRAPPERS);
    /**
     * Seconds between the cooperative stop request and the forced stop.
     */
    private static int hardStopDelaySeconds = 60;
        
	// constructor ==========================================================================================
	JobWrapper(ChurchillJob job)
	{    
		this.job = job;
		this.districtContext = UserContext.getMyThreadUserContext().getDistrictContext();
	}

    JobWrapper(JobMonitorInterface jobMonitor, JobStore jobStore)
    {
    	this.jobMonitor = jobMonitor;
		this.jobStore = jobStore;
		this.districtContext = UserContext.getMyThreadUserContext().getDistrictContext();
    }

    // public ===============================================================================================

    /**
     * DO NOT REMOVE THIS KEYWORD, 'FINAL', UNLESS YOU ABSOLUTELY
     *  KNOW WHAT YOU ARE DOING!!!!!!!  
     */
    public final void start()
    {
        // The calling thread's context info is captured here and embedded in the thread name, for
        // example "JobWrapper-5-(…)".
        String CURRENT_CONTEXT = "(" + UserContext.getContextLoggingInfo() + ")";
        logger.debug("Enter: start " + CURRENT_CONTEXT);
        
        // At the cap, no thread is created and this wrapper never runs: only a warning is logged,
        // and isAlive stays false. ThreadGroup.activeCount is an estimate, so the cap is
        // approximate.
        if (JobWrapper.jobWrapperGroup.activeCount() < JobWrapper.maximumConcurrentJobWrappers)        
        {
            String threadName = "JobWrapper-" + (++wrapperCount) + "-" + CURRENT_CONTEXT;
            this.thread = new Thread(
                    JobWrapper.jobWrapperGroup, 
                    this, 
                    threadName);   
            
            // Daemon threads do not keep the JVM alive at shutdown.
            thread.setDaemon(true);
            
            logger.debug("Starting new thread " + threadName);
            this.thread.start();
        }
        else
        {
            logger.warn("Maximum conccurent wrapper thread limit reached... Unable to launch another wrapper thread");
        }
        
        logger.debug("Exit: start");        	
    }
    
	private void saveJob(ChurchillJob job) throws JobException
	{
		logger.debug("Enter: saveJob");
        
		// A direct-run wrapper has no store, so saving is skipped and job state lives only in
		// memory.
		if (this.jobStore != null)
			this.jobStore.saveJob(job);
        
		logger.debug("Exit: saveJob");
	}
    	
    public void run()
    {
    	try {
    		// This NDC entry covers the whole run; NDC.remove in the finally drops the thread's
    		// diagnostic context when the thread ends.
    		NDC.push("(" + UserContext.getContextLoggingInfo() + ")");
    		DistrictContext context = UserContext.getMyThreadUserContext().getDistrictContext();
    		// The job runs only while the thread's district context is still bound; otherwise the
    		// wrapper logs and returns without registering, unregistering or setting done.
    		if (context.isBoundToContextManager())
    			this.runJobWrapper();
    		else {
    			// a pooled wrapper has no job yet at this point
    			logger.error("Skipping JobID: " + (this.job != null ? this.job.getJobID() : null) + " for Job class: '"
    					+ (this.job != null ? this.job.getClass().getName() : null) + 
    					"' because the context is not bound. " + UserContext.getContextLoggingInfo());
    		}
        }
        finally{
    		NDC.remove();
    	}
    }
    
    private void runJobWrapper() {
        logger.debug("Enter: runJobWrapper");
        
        boolean failed = false;
        boolean runningDirect = false;
        String runningModeInfo = "";
        boolean addedNDC = false;
	        
        try 
        {  
        	if (logger.isDebugEnabled())
        	    logger.debug("In run for thread " + Thread.currentThread().getName());
            if (this.jobStore == null)
            {
                runningDirect = true;
                runningModeInfo = " (Running Direct) ";
                
                if (logger.isDebugEnabled())
                     logger.debug("Run mode " + runningDirect);
            }
            
        	if (!runningDirect)
        	{
                logger.debug("Not running direct");
        		// When the store has no job, the body below is skipped, but the finally block
        		// still calls unregisterJobWrapper and done becomes true.
        		this.job = this.jobStore.getNextJobToRun();
        		if (this.job == null)
        		{
        			logger.debug("jobStore did not return a job to run");
        		}
            }            

        	if (this.job != null)
        	{   
                // This may block here for as long as the LOCK_JOBS_WHILE_PENDING property is set.
                checkAndHeldTestingLock(LOCK_JOBS_WHILE_PENDING);
                        			
				NDC.push("Job: " + job.toString() + " " + UserContext.getContextLoggingInfo()); addedNDC = true;
        		if (logger.isDebugEnabled()) logger.debug("Found job to run: " + job);
        		
                if (!runningDirect)
                {
                    // A replacement wrapper is started before this one registers, so the next job
                    // can be fetched while this one runs; a null from the monitor means no
                    // replacement is launched.
                    JobWrapperInterface wrapper = jobMonitor.newJobWrapper();
                    if (wrapper != null)
                    {    
                        if (logger.isDebugEnabled()) logger.debug("Starting new wrapper for " + this.job);
                        wrapper.start();
                    }	
                    
                    if (logger.isDebugEnabled()) logger.debug("Registering wrapper for " + this.job);
                    // Registration lets the monitor find and stop this wrapper; the finally block
                    // undoes it.
                    this.jobMonitor.registerJobWrapper(this);                    
                }
                
				// The start time is saved before setup, so it is recorded even if setup throws.
				job.setJobStartTime(new Timestamp(System.currentTimeMillis()));
				saveJob(job);
				
				if (logger.isDebugEnabled()) logger.debug(runningModeInfo + "Invoking setup on job: " + job);
				// stop() can change the status while setup runs; in that case run is skipped and
				// the finally block maps the status to STOPPED.
				job.setup();
				
				// status 7: initializing; anything else means the job was stopped during setup
				if (this.job.getJobStatus() == ChurchillJob.JOB_STATUS_PENDING_START)
				{	
					// status 2: running
					this.job.setJobStatus(ChurchillJob.JOB_STATUS_RUNNING);
					saveJob(job);
					
					if (logger.isInfoEnabled()) logger.info(runningModeInfo + "Invoking run on job: " + job); 
					
					// This may block here while LOCK_JOBS_WHILE_RUNNING is set, after the status
					// is already saved as RUNNING.
					checkAndHeldTestingLock(LOCK_JOBS_WHILE_RUNNING);
					this.job.configureLocale();
					this.job.run();
				}	
			}
        }
        catch (ContextNotFoundException ex)
        {
        	// The wrapper is not marked failed here, so the finally block sets STOPPED or COMPLETE
        	// depending on the current status.
        	logger.error(UserContext.getContextLoggingInfo() + " was unbound while JobWrapper was still accessing it");
        }
        catch (JobException ex) {
        	// This job could have exceptioned out when the run was stopped (status 3: stopping, 8: abandoned)
        	if (this.job != null && (this.job.getJobStatus() == ChurchillJob.JOB_STATUS_STOPPING || this.job.getJobStatus() == ChurchillJob.JOB_STATUS_STOPPING_ABANDONED))
        	{
        		logger.debug(runningModeInfo + "Exception thrown while stopping job: " + job, ex);        		
        	}
        	else
        	{
        		logger.error(runningModeInfo + "Error running job: " + job, ex);   
        		failed = true;         		
        	}
        }
        catch (Throwable ex)
		{
        	// This job could have exceptioned out when the run was stopped (status 3: stopping, 8: abandoned)
        	if (this.job != null && (this.job.getJobStatus() == ChurchillJob.JOB_STATUS_STOPPING || this.job.getJobStatus() == ChurchillJob.JOB_STATUS_STOPPING_ABANDONED))
        	{
        		logger.debug(runningModeInfo + "Exception thrown while stopping job: " + job, ex);        		
        	}
        	else
        	{
        		logger.error(runningModeInfo + "Runtime exception running job: " + job, ex);         		
        		failed = true;         		
        	}
        }
        finally 
        {
        	// The wrapper unregisters before tearDown, so the monitor's running count drops as
        	// soon as the job body ends.
        	if (!runningDirect)
            {
            	logger.debug("Unregistering job wrapper");
            	this.jobMonitor.unregisterJobWrapper(this);             		
            }
            if (this.job != null)            	
            {
            	if (failed)
    			{
    				if (logger.isDebugEnabled()) logger.debug("Setting job status to failed " + this.job);    				
            		this.job.setJobStatus(ChurchillJob.JOB_STATUS_FAILED);    				
    			}
    			else
    			{
    				// failed becomes FAILED; STOPPING or abandoned becomes STOPPED; any other
    				// status, including one that skipped run after setup, becomes COMPLETE.
    				int status = this.job.getJobStatus();

    				if (status == ChurchillJob.JOB_STATUS_STOPPING || status == ChurchillJob.JOB_STATUS_STOPPING_ABANDONED)
    				{
            	        if (logger.isDebugEnabled()) logger.debug("Setting job status to stopped " + this.job);    				
            	        this.job.setJobStatus(ChurchillJob.JOB_STATUS_STOPPED);            					
    				}
    				else
    				{
            	        if (logger.isDebugEnabled()) logger.debug("Setting job status to complete " + this.job);    				
						this.job.setJobStatus(ChurchillJob.JOB_STATUS_COMPLETE);    				
    				}
    			}
    			
    			try
    			{
                	if (logger.isDebugEnabled()) logger.debug(runningModeInfo + "Invoking tearDown on job: " + this.job);    				
                	// tearDown errors are logged only, so the end time is still saved afterwards.
                	this.job.tearDown();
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
					this.job.setJobEndTime(new Timestamp(System.currentTimeMillis()));										
					saveJob(job);
					
					if (!runningDirect)
                    {
						// A second wrapper is launched after finishing so that the store keeps
						// being drained once this thread exits.
						JobWrapperInterface wrapper = jobMonitor.newJobWrapper();
						if (wrapper != null)
						{                    	
							logger.debug("Starting a new wrapper");
							wrapper.start();
						}                    
                    }
					
        			if (logger.isInfoEnabled())
        				logger.info(runningModeInfo + "Done running job: " + job);
                }
                catch(JobException ex)
                {
                	logger.error(runningModeInfo + "Error setting job to complete", ex);
                }
                catch (Throwable ex)
                {
                	logger.error(runningModeInfo + "Runtime exception setting job to complete", ex);                	
                }
            }			
            // This pops only the job entry pushed above; the outer context entry is cleared in
            // run.
            if (addedNDC) NDC.pop();
        }
        
        // Reached after any caught failure, because every catch and finally branch above swallows
        // its exceptions.
        done = true;
        
		logger.debug("Exit: runWrapper");
	}
	
	public boolean isDone()
	{
		return done;
	}

	
	public ChurchillJob getJob()
	{
		return this.job;
	}
	
	/**
	 * Reports the same figure that start compares against the cap.
	 */
	public static int getWrapperActiveThreadCount()
	{
	    return JobWrapper.jobWrapperGroup.activeCount();
	}

	/**
	 * Attempts to stop job.  If a job does not stop when this method is
	 * encountered, it will be forced to stop after a configured
	 * number of seconds.
	 * 
	 * If you have implemented a custom job wrapper, do not
	 * call this method.
	 */
	public void stop()
	{	
        logger.debug("Enter: stop");
        
		// A store-driven wrapper that has not fetched a job yet has nothing to stop, so the call
		// does nothing.
		if (this.job != null)
		{
			logger.info("Invoking stop on job: " + job + " Context: " + UserContext.getContextLoggingInfo());			    
			 
			int status = this.job.getJobStatus();
			
			// status 2: running, 1: new, 7: initializing
			if (status == ChurchillJob.JOB_STATUS_RUNNING ||
			    status == ChurchillJob.JOB_STATUS_PENDING ||
            	status == ChurchillJob.JOB_STATUS_PENDING_START ) 
            {	
				//set the job to stopping
				this.job.setJobStatus(ChurchillJob.JOB_STATUS_STOPPING);
        		try
        		{
        			// The STOPPING status is saved so the store reflects the request; a save
        			// failure is logged and the stop continues.
        			saveJob(this.job);				
        		}
        		catch (JobException je)
        		{
        			logger.error("Unable to update job state", je);
        		} 

        		try
        		{
        		    // This blocks the caller for 500 ms so the job has a chance to react before a
        		    // forced stop is scheduled.
        		    Thread.sleep(500);
        		} 
        		catch (InterruptedException ie) { }
        		
        		//if job status is still STOPPING, the job isn't responding to our 
        		//request to stop... give it a little time to stop and then stop the job
        		if (this.job.getJobStatus() == ChurchillJob.JOB_STATUS_STOPPING)
        		{
        			// Schedules a forced stop after hardStopDelaySeconds * 1000 ms, 60000 ms by
        			// default; if the job left STOPPING within the 500 ms, nothing is scheduled.
        			JobWrapper.timer.schedule(new Runner(), (JobWrapper.hardStopDelaySeconds * 1000));
        		}
            }
            else 
            {
                logger.warn("Stop invoked on a job that is no longer running.  STATUS: " + 
                    this.job.getJobStatus()); 
            }		    		    
		}					
		
		logger.debug("Exit: stop");		
	}

	/**
	 * This is false when start never created a thread, either because the cap was reached or
	 * because this is a direct-run wrapper.
	 */
	public boolean isAlive()
    {
        if(this.thread != null)
            return this.thread.isAlive();
        else
            return false;
    }

    /**
     * This method should be reserved as the last resort 
     * when trying to stop a running job.  The danger in using
     * this method is that the thread is stopped mid-stream, which
     * can leave the system in a bad state and result in system
     * instability.
     */
    @SuppressWarnings("deprecation")
	public void stopNowAndIReallyMeanIt()
    {
        logger.debug("Enter: stopNowAndIReallyMeanIt");
        
	    // status 3: stopping
	    if (this.job != null && this.job.getJobStatus() == ChurchillJob.JOB_STATUS_STOPPING ) 
        {    	    
	        if (this.thread != null && this.thread.isAlive())
	        {    	        
	            logger.info("Forcing stop on job: " + job + " Context: " + UserContext.getContextLoggingInfo()); 
	            // Thread.stop makes ThreadDeath be thrown in the worker thread, which
	            // runJobWrapper catches, so its finally block can still record STOPPED.
	            this.thread.stop();
	        }
	        
	        //give the thread a little time to react and 
	        //die a more graceful death
	        
	        long threadStopSleepDelay = 
	            Long.getLong(JobWrapper.PROPERTY_KEY_THREAD_STOP_SLEEP_DELAY, new Long(30 * 1000));	        
	        
    		try
    		{
    		    Thread.sleep(threadStopSleepDelay);
    		} 
    		catch (InterruptedException ex) { }	        
    		
	        
	        // A status that is still STOPPING after the wait means the worker never reached its
	        // finally block, so the job is recorded as abandoned.
	        if (this.job != null && this.job.getJobStatus() == ChurchillJob.JOB_STATUS_STOPPING ) 
            {	            
	            logger.info("Force stop failed for job " + job + 
	                "\nSetting status to abandoned. Context: " + UserContext.getContextLoggingInfo());
	            
				// The stopped thread may have left this thread's district context pointing elsewhere,
				// so save the abandoned status under the job's own district context.
            	UserContext userContext = UserContext.getMyThreadUserContext();
            	// The caller's context is saved and restored in the finally block, so the
            	// temporary switch does not leak into the timer thread.
            	DistrictContext oldContext = userContext.getDistrictContext();
            	try {
            		// The switch happens only if the captured context is still bound; otherwise
            		// the save runs under whatever context the thread already has.
            		if (this.districtContext != null && this.districtContext.isBoundToContextManager())
            			userContext.setDistrictContext(this.districtContext);
            		// status 8: abandoned
            		this.job.setJobStatus(ChurchillJob.JOB_STATUS_STOPPING_ABANDONED);
            		this.saveJob(job);
            	}
            	catch (JobException je){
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
	 * Polls every 250 ms while the property is set and ignores interrupts; it reads job.getJobID,
	 * so it is only called once a job is present.
	 */
	private void checkAndHeldTestingLock(String key){
		if (System.getProperty(key) != null)
        {
        	logger.warn("Initializing testing lock on " + job.getJobID());
				do{
					try {
						Thread.sleep(250);
					} catch (InterruptedException ex) {}
				}while(System.getProperty(key) != null);
			}
	}
	
	/**
	 * This is static, so a new cap applies to every later start call on any wrapper.
	 */
	static void setMaximumConcurrentJobWrappers(int newMax)
	{
	    JobWrapper.maximumConcurrentJobWrappers = newMax;
	}
	
	static int getMaximumConcurrentJobWrappers()
	{
	    return JobWrapper.maximumConcurrentJobWrappers;
	}
	
	/**
	 * This affects only stop calls made after the change, since the delay is read when the task is
	 * scheduled.
	 */
	static void setHardStopDelaySeconds(int newDelay)
	{
	    JobWrapper.hardStopDelaySeconds = newDelay;
	}
	
	static int getHardStopDelaySeconds()
	{
	    return JobWrapper.hardStopDelaySeconds;
	}
	
	// public static ========================================================================================
	public static JobWrapper getWrapperForDirectRun(ChurchillJob job)
	{
	    return new JobWrapper(job);
	}

	// Runner - private =====================================================================================
	private class Runner extends TimerTask 
    {					
		public void run() { 		    
			try
			{
			    JobWrapper.this.stopNowAndIReallyMeanIt();				
			}		    
			catch(Throwable t)
			{
				logger.error("Unable to force stop job thread", t);
			}		    
		} 
	}
}
