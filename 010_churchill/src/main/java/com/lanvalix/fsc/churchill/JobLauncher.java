/*
 * Starts job wrappers for the job service, with a default start delay of 120 seconds. Each
 * launch() call does nothing unless the thread's district context is bound to the context manager;
 * otherwise it starts at most one wrapper from the job monitor and then pauses the calling thread
 * for jobMsDelayAfterWrapperStart milliseconds. In the default context it also logs memory use
 * every RAM_INFO_FREQUENCY calls.
 */
package com.lanvalix.fsc.churchill;

import com.lanvalix.fsc.common.consortium.UserContext;

import org.apache.log4j.Logger;

/**
 * This class is responsible for launching the Job Wrapper threads
 */
public class JobLauncher extends JobLauncherBase {

	static private Logger logger = Logger.getLogger(JobLauncher.class);
	/**
	 * Only calls made in the default context increase this counter.
	 */
	private int requestsSinceLastRamInfo = 0;
	public static final String PROPERTY_KEY_JOB_RAM_INFO_FREQUENCY = "PROPERTY_KEY_JOB_RAM_INFO_FREQUENCY";
	private static final int DEFAULT_RAM_INFO_FREQUENCY = 10;
	/**
	 * Read once from a system property when the class loads; the default is 10, and it also falls
	 * back to 10 if the property is not an integer.
	 */
	private static final int RAM_INFO_FREQUENCY = 
			Integer.getInteger(PROPERTY_KEY_JOB_RAM_INFO_FREQUENCY, DEFAULT_RAM_INFO_FREQUENCY);

	/**
	 * Logs free and total JVM memory in bytes.
	 */
	public static void logRAMInfo(Logger logCat) {
		// get memory information
		StringBuffer memoryUsage = new StringBuffer("RAM UPDATE: \t");
		memoryUsage.append("free Memory: ");
		memoryUsage.append(Runtime.getRuntime().freeMemory());
		memoryUsage.append("\ttotal Memory: ");
		memoryUsage.append(Runtime.getRuntime().totalMemory());
		logCat.info(memoryUsage);
	}

	private int defaultStartupDelay = 120; //seconds
	static final String PROPERTY_KEY_JOB_MS_DELAY_AFTER_WRAPPER_START = 
			"PROPERTY_KEY_JOB_MS_DELAY_AFTER_WRAPPER_START";
	private static long DEFAULT_JOB_MS_DELAY_AFTER_WRAPPER_START = 500L;
	/**
	 * Read from a system property for each instance, with a default of 500 ms; ChurchillService
	 * can change it later through the setter.
	 */
	private long jobMsDelayAfterWrapperStart = 
			Long.getLong(PROPERTY_KEY_JOB_MS_DELAY_AFTER_WRAPPER_START, 
					DEFAULT_JOB_MS_DELAY_AFTER_WRAPPER_START);
	
	/**
	 *  Default constructor.
	 */
	public JobLauncher(){
		super();
	}

	/**
	 * Starts with the default initial delay.
	 */
	public void start( ){
		this.start(defaultStartupDelay);
	}

	protected void launch(){
		if (logger.isDebugEnabled()) {
			logger.debug("JobManger launch invoked " + ChurchillService.getContextDescriptionForLogging());
		}
		// only launch while the thread's district context is still bound to the context manager
		if (UserContext.getMyThreadUserContext().getDistrictContext().isBoundToContextManager()) {
			if (UserContext.isMyContextDefaultContext()) {
				requestsSinceLastRamInfo++;
				// With debug logging on, memory is logged on every call; otherwise it is logged on
				// every Nth call. With the default of 10, the counter reaches 10 on the tenth
				// call, which logs and resets it to 0.
				if (logger.isDebugEnabled() || requestsSinceLastRamInfo >= RAM_INFO_FREQUENCY ) {
					requestsSinceLastRamInfo = 0;
					logRAMInfo(logger);
				}
			}
			if (jobMonitor != null) {
				JobWrapperInterface wrapper = jobMonitor.newJobWrapper();
				if (wrapper != null) {
					wrapper.start();
					try {
						// Blocks the launching thread so that wrapper starts are spaced apart; an
						// interrupt ends the pause early and is swallowed.
						Thread.sleep(jobMsDelayAfterWrapperStart);
					} catch (InterruptedException e) {
						// quiet
					}
				}
			} else {
				logger.warn("jobMonitor not defined for launcher");
			}
		}
	}

	public long getJobMsDelayAfterWrapperStart() {
		return jobMsDelayAfterWrapperStart;
	}

	public void setJobMsDelayAfterWrapperStart(long jobLaunchMsDelay) {
		this.jobMsDelayAfterWrapperStart = jobLaunchMsDelay;
	}
}
