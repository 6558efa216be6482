/*
 * Base class for slave controllers: run calls the subclass's start, blocks until shutdown is
 * called from another thread, and then calls stop. shouldStop is set under the stopToken lock, so
 * a shutdown that arrives before run starts waiting is not lost, and afterwards isRunning returns
 * false. setup and teardown do nothing, and terminate only logs.
 */
package com.lanvalix.fsc.jdc;

import java.io.Serializable;

import org.apache.log4j.Logger;

public abstract class StoppableSlaveController implements SlaveController
{
	private static final Logger logger = Logger.getLogger(SlaveController.class);
	private Object stopToken = new Serializable() {};
	private boolean shouldStop = false;

	public void run()
		throws ControllerException
	{
		start();

		synchronized (stopToken)
		{
			if (shouldStop == false)
			{
				try
				{
					stopToken.wait(Long.MAX_VALUE);
				}
				catch (InterruptedException ex)
				{
					// Nothing to do
				}
			}
		}

		stop();
	}


	public void shutdown()
	{
		logger.info("Shutting down " + getName());

		synchronized (stopToken)
		{
			shouldStop = true;
			stopToken.notifyAll();
		}
	}


	public void terminate()
	{
		logger.info("Terminating " + getName());
	}


	public void setup()
		throws ControllerException
	{
		// Do Nothing
	}


	public void teardown()
		throws ControllerException
	{
		// Do Nothing
	}


	public boolean isRunning()
	{
		return !shouldStop;
	}


	abstract protected void start()
		throws ControllerException;


	abstract protected void stop()
		throws ControllerException;
}
