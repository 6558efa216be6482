package com.lanvalix.fsc.jdc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class monitors the commands that have been sent to the slave.  If a command does not complete
 * within its timeout, this object removes it and notifies the callback that the command has timed out.
 */
public class CommandMonitor
{
	/** Log4j logger */
	private static Logger logger = Logger.getLogger(CommandMonitor.class);
	
	/** Object used for synchronizing state changes */
	private Object syncToken = new Serializable() {};
	
	/** Class to receive notifications when commands time-out */
	private Callback callback = null;
	
	/** Commands being monitored, keyed by command ID */
	private Map<String, Command> commands = null;
	
	/** Thread used for monitoring commands */
	private Thread thread = null;
	
	/** Indicates if this monitor is running */
	private boolean running = false;

	/** The default thread sleep interval in milliseconds */
	private long defaultSleepInterval = 0;

	/** The thread sleep interval in milliseconds; this is adjusted when commands are added to prevent wasteful sleep() */
	private long sleepInterval = 0;

	/** The property that defines the maximum amount of time to sleep between checks on running commands */
	private final static String PROPERTY_MAX_SLEEP_INTERVAL = "COMMAND_MONITOR_SLEEP_INTERVAL";
	
	/**
	 * Create a new instance of this class.
	 * @param callback  receives notifications when commands time-out
	 */
	public CommandMonitor(Callback callback)
	{
		this.callback = callback;
		commands = new HashMap<String, Command>();
		defaultSleepInterval = Long.getLong(PROPERTY_MAX_SLEEP_INTERVAL, 60000L);
		sleepInterval = defaultSleepInterval;
		running = false;
	}
	
	/**
	 * Start monitoring requests to be processed by the slave.
	 */
	public void run()
	{
		thread = Thread.currentThread();

		while (running)
		{
			List<Command> timedOutCommands = new ArrayList<Command>();
			
			synchronized (syncToken)
			{
				long maxSleepInterval = defaultSleepInterval;				
				
				// loop through and find commands that have timed out
				for (Iterator<Command> itr = commands.values().iterator(); itr.hasNext();)
				{
					Command command = itr.next();
					long timeout = command.getTimeout();
					long threadStartTime = command.getThreadStartTime();
					
					if (System.currentTimeMillis() - threadStartTime > timeout)
					{
						timedOutCommands.add(command);
						itr.remove();
					}
					else
					{
						timeout /= 2;
						if (timeout < maxSleepInterval)
						{
							maxSleepInterval = timeout;
						}
					}
				}

				// notify callback that the command has timed out
				for (Iterator<Command> itr = timedOutCommands.iterator(); itr.hasNext();)
				{
					callback.notifyCommandTimedOut(itr.next());
				}

				timedOutCommands.clear();
				
				// wait for a period of time; if the wait is ended through notify()
				// the checking loop will run again
				sleepInterval = maxSleepInterval;
				
				try
				{
					syncToken.wait(sleepInterval);
				}
				catch (InterruptedException ex)
				{
				}
			}
		}

		logger.info("Command monitor stopped");
	}
	
	/**
	 * Start the command monitor.
	 */
	public void start()
	{
		logger.info("Starting command monitor");
		running = true;
		
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				CommandMonitor.this.run();
			}
		};
		
		new Thread(runnable, "Command Monitor").start();
	}

	/** 
	 * Notify the monitor that it should stop working.
	 */
	public void stop()
	{
		logger.info("Stopping command monitor");
		
		synchronized (syncToken)
		{
			running = false;
			syncToken.notify();
			
			for (Iterator<String> itr = new ArrayList<String>(commands.keySet()).iterator(); itr.hasNext();)
			{
				String commandID = itr.next();
				Command cmd = commands.get(commandID);
				logger.warn("interrupting command in prograss "+cmd.toString());
				cmd.getThread().interrupt();
				commands.remove(commandID);
			}
		
		}
		
		if (thread != null)
		{
			try
			{
				thread.join(30000L);
			}
			catch (InterruptedException ex)
			{
			}
		}
	}

	/**
	 * Add a command for monitoring.
	 */
	public void addCommand(Command command)
	{
		// A timeout of 0 means that the sender waits for no result, so the command cannot time out
		if (command.getTimeout() <= 0)
		{
			return;
		}

		synchronized (syncToken)
		{
			commands.put(command.getCommandID(), command);
			
			long timeout = command.getTimeout() / 2;
			
			if (sleepInterval > timeout)
			{
				sleepInterval = timeout;
				syncToken.notify();
			}
		}		
	}
	
	/**
	 * Remove a command from monitoring.
	 */
	public void removeCommand(String commandID)
	{
		synchronized (syncToken)
		{
			commands.remove(commandID);
		}
	}
	
	/**
	 * Get a command.
	 */
	public Command getCommand(String commandID)
	{
		Command command = null;
		
		synchronized (syncToken)
		{
			command = commands.get(commandID);
		}
		
		return command;
	}

	/*
	 * Callback	
	 */
	
	interface Callback
	{
		/**
		 * Notify the implementor that a command has timed out.
		 */
		public void notifyCommandTimedOut(Command command);
	}
}
