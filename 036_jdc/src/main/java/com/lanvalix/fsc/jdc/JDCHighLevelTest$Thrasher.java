package com.lanvalix.fsc.jdc;

import java.net.InetAddress;
import java.net.UnknownHostException;

import junit.framework.Assert;

/**
 * Thrash class for use with the thrasher.
 */
final class Thrasher implements Runnable
{
	private final static long SHORT_SLEEP = 1000L;
	private final static long LONG_SLEEP = 30000L;

	/** The listener services used in this test */
	private ListenerService[] listeners = null;
	
	/** The slave manager */
	private SlaveManager manager = null;
	
	/** Indicates if this thrasher is running or not */
	private boolean running = false;
	
	/** The thread running this thrasher */
	private Thread thread = null;
	
	/** A count of errors */
	private int errorCount = 0;
	
	/** The hostname obtained from the OS */
	private String hostName = null;

	/**
	 * Create a new instance of this class.
	 */
	public Thrasher(ListenerService[] listeners)
	{
		this.listeners = listeners;
		this.manager = new SlaveManager();
		this.running = false;
		
		try
		{
			hostName = InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Thrash with the slave.
	 */
	@Override
	public void run()
	{
		thread = Thread.currentThread();
		manager.start();
		running = true;
		
		while (running)
		{
			Slave slave = null;
			
			try
			{
				ListenerService listener = listeners[(int)(Math.random() * (double)listeners.length)];
				TestController controller = new TestController(Thread.currentThread().getName());
				
				long startTime = System.currentTimeMillis();
				slave = manager.createSlave(hostName, listener.getListenPort(), controller, LONG_SLEEP);
				long stopTime = System.currentTimeMillis();
				
				if ((LONG_SLEEP - Math.abs((stopTime - startTime))) <= SHORT_SLEEP)
				{
					throw new Exception("It appears that createSlave blocked for an excessive amount of time");
				}
				
				String value = String.valueOf(Math.random());
				slave.invoke("setProperty", new Class[] {String.class, String.class}, new Object[] {"key", value});
				Thread.sleep(SHORT_SLEEP);
				
				String foundValue = (String)slave.invoke("getProperty", new Class[] {String.class}, new Object[] {"key"});
				Assert.assertEquals("property should match", value, foundValue);
				Thread.sleep(SHORT_SLEEP);
				
				if (Math.random() < 0.5)
				{
					startTime = System.currentTimeMillis();
					slave.destroy(LONG_SLEEP);
					stopTime = System.currentTimeMillis();
					
					if ((LONG_SLEEP - Math.abs((stopTime - startTime))) <= SHORT_SLEEP)
					{
						throw new Exception("It appears that destroySlave blocked for an excessive amount of time");
					}
				}
				else
				{
					startTime = System.currentTimeMillis();
					slave.shutdown(LONG_SLEEP);
					stopTime = System.currentTimeMillis();
					
					if ((LONG_SLEEP - Math.abs((stopTime - startTime))) <= SHORT_SLEEP)
					{
						throw new Exception("It appears that shutdownSlave blocked for an excessive amount of time");
					}
				}
				
				Thread.sleep(SHORT_SLEEP);
			}
			catch (Exception ex)
			{
				System.err.println("**********");
				ex.printStackTrace();
				
				errorCount++;
			}
			finally
			{
				if (slave != null)
				{
					slave.destroyNoThrow();
				}
				
			}
		}	
	}

	public void stop()
	{
		running = false;
		
		try
		{
			thread.join();
		}
		catch (InterruptedException ex)
		{
		}
	}

	public SlaveManager getSlaveManager()
	{
		return manager;
	}
	
	public int getErrorCount()
	{
		return errorCount;
	}
}
