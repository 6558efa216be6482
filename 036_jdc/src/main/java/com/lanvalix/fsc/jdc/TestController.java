package com.lanvalix.fsc.jdc;

import java.util.Properties;

/**
 * The slave controller of the JDC tests (JDCHighLevelTest's Thrasher): it runs until it is shut down and holds
 * properties that the master sets and reads through Slave.invoke.
 */
public class TestController extends StoppableSlaveController
{
	private static final long serialVersionUID = 1L;

	private String name = null;
	private Properties properties = new Properties();

	public TestController(String name)
	{
		this.name = name;
	}

	public void setProperty(String key, String value)
	{
		properties.setProperty(key, value);
	}

	public String getProperty(String key)
	{
		return properties.getProperty(key);
	}

	protected void start() throws ControllerException
	{
		// Nothing to start
	}

	protected void stop() throws ControllerException
	{
		// Nothing to stop
	}

	public int getMinMemory()
	{
		return 16;
	}

	public int getMaxMemory()
	{
		return 64;
	}

	public String getName()
	{
		return name;
	}
}
