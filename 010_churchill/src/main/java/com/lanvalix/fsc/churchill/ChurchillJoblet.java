package com.lanvalix.fsc.churchill;

import com.lanvalix.fsc.common.DestinyJMXConnector;
import com.lanvalix.fsc.common.EJBHelperBase;
import com.lanvalix.fsc.common.FailoverConstants;
import com.lanvalix.fsc.common.MiscHelper;
import com.lanvalix.fsc.common.consortium.ContextAwareBoolean;
import com.lanvalix.fsc.common.consortium.ContextAwareInteger;
import com.lanvalix.fsc.common.consortium.ContextAwareLong;
import com.lanvalix.fsc.common.consortium.ContextAwareTimestamp;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.SingletonContextData;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.jbosshelper.consortium.ConsortiumSpecificMethod;
import com.lanvalix.fsc.jbosshelper.consortium.ContextSpecificMethod;
import com.lanvalix.fsc.jbosshelper.consortium.JMXContextManager;
import com.lanvalix.fsc.jbosshelper.consortium.JMXContextSingletonWithParentRegistration;

import java.sql.Timestamp;

import javax.management.ObjectName;

import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

/**
 * 
 * A light-weight job-let that may be scheduled to execute for a context at a
 * regular interval.
 * 
 * Each run cycle of a job-let instance is:
 * <ol>
 * <li>The run is skipped if the job-let is shut down, disabled (for scheduled
 * runs), the node is in passive failover mode, it is already running, or the
 * server is unavailable or too busy.</li>
 * <li>The <code>setup</code> method is invoked, followed by the
 * <code>run</code> method. An exception thrown by either is logged and
 * counted as a failure.</li>
 * <li>The <code>tearDown</code> method is invoked. An exception thrown by it
 * is logged.</li>
 * <li>Run statistics and the next scheduled run time are updated.</li>
 * </ol>
 * 
 */
public abstract class ChurchillJoblet implements JMXContextSingletonWithParentRegistration, SingletonContextData {
	/**
	 * A value of 100 turns off the load check, because canRunBasedOnServerThreshold only applies a
	 * threshold below 100.
	 */
	static private Logger logger		= Logger.getLogger( ChurchillJoblet.class );
	private int serverRunThreshold=100;
	/**
	 * Zero or less turns off the timeout check in canRunBasedOnTimeout.
	 */
	private int maxRunTimeMillis=0;
	private int intervalSeconds;
	private boolean shutdown = false;
	private ContextAwareTimestamp nextScheduledRunTime = new ContextAwareTimestamp();
	private ContextAwareTimestamp lastRunTime = new ContextAwareTimestamp();
	private ContextAwareLong lastRunDuration = new ContextAwareLong();
	private ContextAwareInteger totalNumberOfRuns = new ContextAwareInteger();
	private ContextAwareInteger numberOfFailures = new ContextAwareInteger();
	private ContextAwareInteger skippedCount = new ContextAwareInteger();
	private ContextAwareLong maximumDuration = new ContextAwareLong();
	private ContextAwareInteger skippedDueToServerLoadCount = new ContextAwareInteger();
	private ContextAwareInteger skippedDueToServerUnavailableCount = new ContextAwareInteger();
	private ContextAwareInteger truncatedDueToServerLoadCount = new ContextAwareInteger();
	private ContextAwareInteger truncatedDueToServerUnavailableCount = new ContextAwareInteger();
	private ContextAwareInteger truncatedDueToMaxRunTimeExceededCount = new ContextAwareInteger();
	private ServerMonitor workloadMonitor=null;
	private ContextAwareLong startTime = new ContextAwareLong();
	/**
	 * Defaults to true, so the timeout check stays off until a scheduled cycle sets it to false.
	 */
	private ContextAwareBoolean directRunMode = new ContextAwareBoolean(true);
	private ContextAwareBoolean running = new ContextAwareBoolean(false);
	private ContextAwareBoolean enabled =  new ContextAwareBoolean(true);
	private String domainName = "Destiny";
	
	/**
	 * Creates a new instance.
	 * @throws Exception
	 */
	public ChurchillJoblet() throws Exception
	{
	}
	
	/**
	 * The domain is stored even when no JMX context manager is present, because getObjectName uses
	 * it either way.
	 */
	public void register(String domainName) throws Exception
   {
      this.domainName = domainName;
      ContextManager contextManager = ContextManager.getContextManager();
      if (contextManager instanceof JMXContextManager)
      {
         JMXContextManager mgr = (JMXContextManager) contextManager;
         mgr.registerContextSingleton(this);
      }
   }
	
	public void unRegister() throws Exception
   {
      ContextManager contextManager = ContextManager.getContextManager();
      if (contextManager instanceof JMXContextManager)
      {
         JMXContextManager mgr = (JMXContextManager) contextManager;
         mgr.unRegisterContextSingleton(this);
      }
   }	
	
	/**
	 * Subclasses must call super.setup() if they override this method. Does nothing.
	 * @throws JobException
	 */
	public void setup() throws JobException
   {
   }

	/**
	 * Subclasses must implement the method. If a job that supports periodic
	 * scheduling needs to determine if the run request is coming from timer
	 * service, this is the place to do it.
	 * 
	 * @param scheduledRun
	 *            - true if run is invoked from timer service;
	 * @throws JobException
	 */
	public abstract void run(boolean scheduledRun) throws JobException;

   /**
    * Subclasses must call super.tearDown() if they override this method.
    * Does nothing.
    * @throws JobException
    */
   public void tearDown() throws JobException
   {
   }

	/**
	 * Runs one cycle in the current context. The NDC push happens before the try so that the
	 * finally always pops exactly one entry.
	 */
	void doRunCycle(boolean scheduledRun,ServerMonitor workloadMonitor)
	{
		NDC.push(UserContext.getContextLoggingInfo() + " Joblet: " + getClass().getName());
		boolean startedCycle = false;
		try
		{
			// Being disabled only blocks scheduled runs, and direct runs ignore it. Shutdown and
			// passive failover mode block both kinds.
			if (!shutdown && (enabled.booleanValue()||!scheduledRun) && !FailoverConstants.isPassiveMode())
			{
                  if (!running.booleanValue())
                  {
                  	// This is set before the availability check, so canRunBasedOnTimeout sees the
                  	// mode of the current attempt. Direct runs never time out.
                  	directRunMode.setValue(!scheduledRun);
                  	if (workloadMonitor==null || workloadMonitor.isServerAvailable(getClass().getName()))
                  	{
                  		// This is set before setup, so a second call in the same context sees the
                  		// cycle as already running.
                  		running.setValue(true);
                  		startedCycle = true;
	                     // The stored monitor is what canKeepRunning and
	                     // getPercentageOfServerActivity poll. A null monitor turns off the load
	                     // and availability checks.
	                     setWorkloadMonitor(workloadMonitor);                  		
	                     // This start time is the basis for both the timeout check and
	                     // lastRunDuration.
	                     startTime.setValue(System.currentTimeMillis());
	
	                     boolean failed = false;
	                     boolean runSkippedBasedOnLoad = false;
	
	                     try
	                     {
	                        try
	                        {
	                           if (logger.isDebugEnabled())
	                              logger.debug("Context:" + UserContext.getMyContextName() + ", Invoking setup on joblet: " + this);
	                           // Passing false here makes an over-threshold server count as a
	                           // skipped run, not a truncated one.
	                           runSkippedBasedOnLoad=!canRunBasedOnServerThreshold(false);
	                           if (runSkippedBasedOnLoad)
	                           {
	                        	   setSkippedDueToServerLoadCount(getSkippedDueToServerLoadCount() + 1);
	                        	   if (logger.isDebugEnabled())
	                        		   logger.debug("Context:" + UserContext.getMyContextName() + ", Joblet run skipped - server load: " + this);                            
	                           }
                        	   else
                        	   {
                        		   setup();
	                           
                        		   if (logger.isDebugEnabled())
                        			   logger.debug("Context:" + UserContext.getMyContextName() + ", Invoking run on joblet: " + this);
	
                        		   run(scheduledRun);
                        	   }
	                        }
	                        catch (Throwable ex)
	                        {
	                           // Catching Throwable means Errors also count. A failure in setup or
	                           // in run adds one failure for the cycle.
	                           failed = true;
	                           logger.error("Context:" + UserContext.getMyContextName() + ", Error running joblet: " + this, ex);
	                        }
	                     }
	                     finally
	                     {
	                        try
	                        {
	                           if (logger.isDebugEnabled())
	                              logger.debug("Context:" + UserContext.getMyContextName() + ", Invoking tearDown on joblet: " + this);
                              // tearDown runs whenever setup was attempted, including when setup
                              // itself threw. It is skipped only for a load skip.
                              if (!runSkippedBasedOnLoad)
                              {
                                 tearDown();
                              }
	                        }
	                        catch (Throwable ex)
	                        {
	                           logger.error("Context:" + UserContext.getMyContextName() + ", Error during tearDown of joblet: " + this, ex);
	                        }
	                        finally
	                        {
	                           if (logger.isDebugEnabled())
	                              logger.debug("Context:" + UserContext.getMyContextName() + ", Completed run cycle on joblet: " + this);
	
	                           long now = System.currentTimeMillis();
	
	                           // A load-skipped cycle does not change the run count, the failures,
	                           // the duration or the last run time.
	                           if (!runSkippedBasedOnLoad)
	                           {
	                              setLastRunDuration(now - startTime.longValue());
	                              setTotalNumberOfRuns(getTotalNumberOfRuns() + 1);
	                              if (failed)
	                              {
	                                 setNumberOfFailures(getNumberOfFailures() + 1);
	                              }
	                              setLastRunTime(new Timestamp(now));
	                           }
	
	                           // The next run time advances even after a load skip. For example,
	                           // an interval of 60 seconds gives now + 60000 ms.
	                           setNextScheduledRunTime(new Timestamp(now + getIntervalSeconds() * 1000));
	                           running.setValue(false);
	
	                        }
	                     }
                  	}
                  	else
                  	{
                  		setSkippedDueToServerUnavailableCount(getSkippedDueToServerUnavailableCount() + 1);
                  		if (logger.isDebugEnabled())
                  			logger.debug("Context:" + UserContext.getMyContextName() + ", Joblet run skipped - server is unavailable: " + this);                            
                  	}
                  }
                  else
                  {
                     // A direct call that finds a run in progress is logged but not added to
                     // skippedCount.
                     if (scheduledRun)
                     {
                        setSkippedCount(getSkippedCount() + 1);
                     }
                     if (logger.isDebugEnabled())
                        logger.debug("Context:" + UserContext.getMyContextName() + ", Joblet run skipped - it is already running: " + this);
                  }
			}
			else
			{
				if (logger.isDebugEnabled())
					logger.debug("Context:" + UserContext.getMyContextName() + ", Joblet run skipped - shutdown=true: " + this);
			}
		}
		finally
		{
			// Clears the running flag on every exit path of a call that started a cycle, and
			// leaves it alone for calls that skipped the run.
			if (startedCycle)
			{
				running.setValue(false);
			}
			NDC.pop();			
		}
	}

	@ContextSpecificMethod
	public Timestamp getNextScheduledRunTime()
   {
      return nextScheduledRunTime.getTimestamp();
   }

	void setNextScheduledRunTime(Timestamp nextScheduledRunTime)
   {
      this.nextScheduledRunTime.setTimestamp(nextScheduledRunTime);
   }

	@ConsortiumSpecificMethod
	public int getIntervalSeconds()
   {
      return intervalSeconds;
   }

	@ConsortiumSpecificMethod
	public void setIntervalSeconds(int intervalSeconds)
   {
      this.intervalSeconds = intervalSeconds;
   }

	@ContextSpecificMethod
	public long getLastRunDuration()
   {
      return lastRunDuration.longValue();
   }

	void setLastRunDuration(long lastRunDuration)
   {
		// Raises the maximum before storing the new value, so maximumDuration is never below the
		// last recorded duration.
		if (lastRunDuration > getMaximumDuration())
		{
			setMaximumDuration(lastRunDuration);
		}
		
      this.lastRunDuration.setValue(lastRunDuration);
   }

	@ContextSpecificMethod
	public Timestamp getLastRunTime()
   {
      return lastRunTime.getTimestamp();
   }

	void setLastRunTime(Timestamp lastRunTime)
   {
      this.lastRunTime.setTimestamp(lastRunTime);
   }

	@ContextSpecificMethod
	public int getNumberOfFailures()
   {
      return numberOfFailures.intValue();
   }

	void setNumberOfFailures(int numberOfFailures)
   {
      this.numberOfFailures.setValue(numberOfFailures);
   }

	@ContextSpecificMethod
	public boolean isRunning()
   {
      return running.booleanValue();
   }

	/**
	 * Counts district contexts whose running flag is true. A context with no stored value counts
	 * as not running.
	 */
	public int getRunningContextCount()
	{
		int count = 0;
		ContextManager manager = ContextManager.getContextManager();
		DistrictContext[] contexts = manager.getDistrictContextArray(false);		
		for (DistrictContext ctx : contexts)
		{
			Boolean value = running.getContextValue(ctx); 			
			if (value!=null && value)
			{
				++count;
			}
		}
		return count;
	}
	
	void setRunning(boolean running)
	{
		this.running.setValue(running);
	}
	
	/**
	 * Returns the previous value so that callers can restore it.
	 */
	boolean setEnabled(boolean enabled)
	{
		boolean oldValue = this.enabled.getValue();
		this.enabled.setValue(enabled);
		return oldValue;
	}

	@ContextSpecificMethod
	public int getTotalNumberOfRuns()
   {
      return totalNumberOfRuns.intValue();
   }

	void setTotalNumberOfRuns(int totalNumberOfRuns)
   {
      this.totalNumberOfRuns.setValue(totalNumberOfRuns);
   }

	@ContextSpecificMethod
	public long getMaximumDuration()
	{
		return maximumDuration.longValue();
	}

	void setMaximumDuration(long maximumDuration)
	{
		this.maximumDuration.setValue(maximumDuration);
	}

	@ContextSpecificMethod
	public int getSkippedCount()
   {
      return skippedCount.intValue();
   }

	void setSkippedCount(int skippedCount)
   {
      this.skippedCount.setValue(skippedCount);
   }

	@ContextSpecificMethod
	public String getExtraInfo()
   {
      return "";
   }

	void restart()
   {
		this.shutdown=false;
	}
	
	void shutdown()
   {
		this.shutdown=true;
	}
	
	/**
	 * Provides a simple mechanism to allow terminating long running, in-progress job.
	 * Should be usually invoked inside a loop during each iteration of the job.
	 *
	 * @return true if the job has been signaled to shutdown, false otherwise
	 */
	protected boolean isShutdownRequested()
   {
      return shutdown;
   }

	/**
	 * True only once shutdown has been requested and no cycle is running in the current context.
	 */
	protected boolean isShutdown()
	{
      return shutdown && !running.booleanValue();
	}
	
	/**
	 * Allows subclasses to poll the system and determine if the system 
	 * or some server in the system wants the joblet to stop running.
	 */
	public final boolean canKeepRunning()
   {
      // Checks are evaluated in order and stop at the first false result. Only the failing check
      // increments its truncated counter.
      return canRunBasedOnServerAvailability() && canRunBasedOnTimeout() && canRunBasedOnServerThreshold(true);
   }

	boolean canRunBasedOnServerThreshold(boolean incrementTruncated)
   {
      boolean result = true;
		// Example: with a threshold of 80 and activity of 85, the result is false. With a
		// threshold of 100 or more, the check never fails.
		if (workloadMonitor!=null && getServerRunThreshold()<100 && 
			 workloadMonitor.getPercentageOfServerActivity()>getServerRunThreshold())
		{
			result=false;
			if (incrementTruncated)
			{
			   this.truncatedDueToServerLoadCount.increment();
			}
		}
      return result;
   }

	boolean canRunBasedOnTimeout()
   {
      boolean result = true;
		// Example: with a maximum of 30000 ms and a cycle that started 31000 ms ago, the result is
		// false.
		if (getMaxRunTimeMillis()>0 && !directRunMode.booleanValue())
		{
			long currentTime = System.currentTimeMillis();
			if ((currentTime-startTime.longValue())>getMaxRunTimeMillis())
			{
				result=false;
				this.truncatedDueToMaxRunTimeExceededCount.increment();				
			}
		}
      return result;
   }

	boolean canRunBasedOnServerAvailability()
   {
      boolean result = true;
		if (workloadMonitor!=null && !workloadMonitor.isServerAvailable(getClass().getName()))
		{
			result = false;
			this.truncatedDueToServerUnavailableCount.increment();
		}
      return result;
   }
	
	private void setWorkloadMonitor(ServerMonitor workloadMonitor)
	{
		this.workloadMonitor = workloadMonitor;
	}

	@ContextSpecificMethod
	public int getSkippedDueToServerLoadCount()
   {
      return skippedDueToServerLoadCount.intValue();
   }

	private void setSkippedDueToServerLoadCount(int skippedDueToServerLoadCount)
   {
      this.skippedDueToServerLoadCount.setValue(skippedDueToServerLoadCount);
   }

	@ContextSpecificMethod
	public int getTruncatedDueToServerLoadCount()
   {
      return truncatedDueToServerLoadCount.intValue();
   }

	private void setTruncatedDueToServerLoadCount(int truncatedDueToServerLoadCount)
   {
      this.truncatedDueToServerLoadCount.setValue(truncatedDueToServerLoadCount);
   }
	
	/**
	 * Disables the joblet for any further runs and waits for any already running instances to complete. 
	 * 
	 * This method is only included in the framework for TESTING PURPOSES.
	 * 
	 */
	@ContextSpecificMethod
	public void disableJobletAndWaitForCurrentlyRunningJobletToCompleteForTest()
	{
		// Scheduled runs are disabled on the server first, so no new scheduled cycle starts while
		// this method waits.
		setEnabledOnServer(false);
		if (isRunning() || isRunningInServer())
		{
			logger.warn("Waiting for another instance of joblet '"+getClass().getName()+"' to stop.");		
			// Polls every 100 ms for up to five minutes, then throws.
			long stopTime = System.currentTimeMillis()+5*60*1000; //Wait for 5 minutes
			while(isRunning() || isRunningInServer())
			{			
				if (System.currentTimeMillis()>=stopTime)	
				{
					throw new RuntimeException("Timed out waiting for joblet '"+getClass().getName()+"' to finish running");
				}
				
				MiscHelper.sleep(100);
			}
		}			
	}
	
	/**
	 * Executes the run cycle of the joblet. If the joblet is currently running it 
	 * will wait for that invocation to complete before continuing.
	 * 
	 * This method is only included in the framework for TESTING PURPOSES.	 
	 */
	@ContextSpecificMethod
	public void runNowForTest()
	{
		// Captures the original enabled state here, because the method called next disables the
		// joblet again and would report false as the old value.
		boolean origEnabled = setEnabledOnServer(false);
		try
		{
			disableJobletAndWaitForCurrentlyRunningJobletToCompleteForTest();
			// A null monitor skips the availability and load checks. Passing false makes this a
			// direct run, which ignores the enabled flag and the timeout.
			doRunCycle(false,null);
		}
		finally
		{
			// Restored even when the wait times out and throws.
			setEnabledOnServer(origEnabled);
		}
	}
	
	@ContextSpecificMethod
	public void runNowForTest(ServerMonitor monitor)
	{
		doRunCycle(false,monitor);		
	}

	@ConsortiumSpecificMethod
	public void setServerRunThreshold(int threshold)
	{
		this.serverRunThreshold=threshold;
	}
	
	@ConsortiumSpecificMethod
	public int getServerRunThreshold()
	{
		return this.serverRunThreshold;
	}

	/**
	 * Resets the counters only. nextScheduledRunTime and lastRunTime keep their values.
	 */
	@ContextSpecificMethod
	public void resetCounts()
	{
		setLastRunDuration(0);
		setTotalNumberOfRuns(0);
		setNumberOfFailures(0);
		setSkippedCount(0);
		setMaximumDuration(0);
		setSkippedDueToServerLoadCount(0);
		setTruncatedDueToServerLoadCount(0);
		setSkippedDueToServerUnavailableCount(0);
		setTruncatedDueToServerUnavailableCount(0);
		setTruncatedDueToMaxRunTimeExceededCount(0);		
	}

	@ContextSpecificMethod
	public int getSkippedDueToServerUnavailableCount()
   {
      return skippedDueToServerUnavailableCount.intValue();
   }

	void setSkippedDueToServerUnavailableCount(int skippedDueToServerUnavailableCount)
   {
      this.skippedDueToServerUnavailableCount.setValue(skippedDueToServerUnavailableCount);
   }

	@ContextSpecificMethod
	public int getTruncatedDueToServerUnavailableCount()
   {
      return truncatedDueToServerUnavailableCount.intValue();
   }

	void setTruncatedDueToServerUnavailableCount(int truncatedDueToServerUnavailableCount)
   {
      this.truncatedDueToServerUnavailableCount.setValue(truncatedDueToServerUnavailableCount);
   }
	
	@ConsortiumSpecificMethod
	public int getMaxRunTimeMillis()
	{
		return this.maxRunTimeMillis;
	}
	
	@ConsortiumSpecificMethod
	public void setMaxRunTimeMillis(int maxRunTimeMillis)
	{
		this.maxRunTimeMillis = maxRunTimeMillis;
	}

	@ContextSpecificMethod
	public int getTruncatedDueToMaxRunTimeExceededCount()
   {
      return truncatedDueToMaxRunTimeExceededCount.intValue();
   }

	void setTruncatedDueToMaxRunTimeExceededCount(int truncatedDueToMaxRunTimeExceededCount)
   {
      this.truncatedDueToMaxRunTimeExceededCount.setValue(truncatedDueToMaxRunTimeExceededCount);
   }

	/**
	 * The domain comes from register, or is "Destiny" by default, and the key includes the
	 * concrete class name. An invalid name is rethrown as a RuntimeException.
	 */
	public ObjectName getObjectName()
   {
		try
      {
         return new ObjectName(domainName + ":type=ChurchillJoblet,class=" + getClass().getName());
      }
      catch (Exception ex)
      {
         throw new RuntimeException("Error building object name",ex);
      }
   }

	/**
	 * Returns false for consortium contexts, so joblets are enabled only in district contexts.
	 */
	public boolean isEnabled( DistrictContext districtContext )
   {
      //no joblet runs in consortium contexts
      return !districtContext.isConsortiumContext(); 
   }

	/**
	 * The joblet itself serves as the context data. Per-context state lives in its ContextAware
	 * fields.
	 */
	public SingletonContextData createDefaultSingletonContextData( DistrictContext context )
   {
      return this;
   }
	
	/**
	 * Returns true if this joblet can run concurrently with other joblets
	 * and can run concurrently with itself. Returns true by default; override 
	 * this method to return false if it cannot.
	 */
	public boolean canRunConcurrent()
	{
		return true;
	}	
	
	/**
	 * Returns true if the joblet is currently running in the server.
	 */
	private boolean isRunningInServer()
	{	
		// Any failure of the JMX call is logged and reported as not running.
		boolean running = false;
		try
		{
			ObjectName objectName = new ObjectName("Destiny:service=JobService");
			DestinyJMXConnector connector = EJBHelperBase.getJMXConnection();
			try
			{
				Boolean result = (Boolean) connector.invoke(objectName, "isJobletRunning", new Object[]{getClass().getName()}, new String[]{String.class.getName()});
				running = result!=null  && result;
			}
			finally
			{
				if (connector!=null)				
				{
					connector.close();
				}
			}	
		}
		catch (Exception ex)
		{
			logger.error("Failed to determine if joblet '"+getClass().getName()+"' is running in server side",ex);
		}				
		return running;
	}

	/**
	 * Enables or disables the joblet.
	 * 
	 * @param enabled
	 * @return the old enabled value
	 */
	private boolean setEnabledOnServer(boolean enabled)
	{	
		// Any failure returns false as the old value, so a caller restoring it would leave the
		// joblet disabled.
		boolean oldEnabled = false;
		try
		{
			ObjectName objectName = new ObjectName("Destiny:service=JobService");
			DestinyJMXConnector connector = EJBHelperBase.getJMXConnection();
			try
			{
				Boolean result = (Boolean) connector.invoke(objectName, "setJobletEnabledForMyContext", new Object[]{getClass().getName(),enabled}, new String[]{String.class.getName(),boolean.class.getName()});
				oldEnabled = result!=null  && result;
			}
			finally
			{
				if (connector!=null)				
				{
					connector.close();
				}
			}	
		}
		catch (Exception ex)
		{
			logger.error("Failed to set joblet '"+getClass().getName()+"' enabled = "+enabled,ex);
		}				
		return oldEnabled;
	}

	/**
	 * Returns the percentage of activity on the server. Returns null if the information is unavailable
	 */
	protected Integer getPercentageOfServerActivity()
	{
	   // Null until a cycle has stored a monitor, or after a cycle that ran with a null monitor.
	   Integer result = null;
	   
	   if (workloadMonitor!=null)
      {
         result = workloadMonitor.getPercentageOfServerActivity();
      }
	   return result;
	}
	
}
