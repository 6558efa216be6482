package com.lanvalix.fsc.common.threadmanagement;

/**
 * Interface for managed, re-running tasks.  Tasks submitted to the
 * RerunnableThreadPool implement this interface rather than plain Runnable,
 * since the pool only accepts Rerunnable instances.
 * 
 */
public interface Rerunnable extends Runnable 
{
	
	/**
	 * Set this to -1 for one single shot execution.  Set it to 0 for an infinite,
	 * continuous loop of execution.  Set it to any positive number for the number
	 * of milliseconds to wait between invocations of the Runnable.
	 */
	public long getRerunPeriodMilliseconds();
	
	/**
	 * Number of milliseconds allowed for this instance to be running before
	 * violently terminating it.  Set it to 0 to disable time-out support.
	 */
	public long getTimeoutMilliseconds();
	
}
