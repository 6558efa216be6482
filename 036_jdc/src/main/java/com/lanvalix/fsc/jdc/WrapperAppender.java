package com.lanvalix.fsc.jdc;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.spi.AppenderAttachable;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Sends each event to every attached appender, lending them this appender's layout for that one
 * call.
 */
public class WrapperAppender extends AppenderSkeleton implements AppenderAttachable
{
	private List<Appender> appenders = new ArrayList<Appender>();
	
	protected void append(LoggingEvent evt)
	{
		Layout layout = getLayout();
		
		Iterator<Appender> itr = appenders.iterator();
		while (itr.hasNext() == true)
		{
			Appender appender = itr.next();
			
			//Save the old layout of each appender
			Layout prevLayout = appender.getLayout();
			
			//We must copy the Layout from this appender over to the real appender to 
			//make sure it is formatted the same as the master.
			//However, we must be careful to reset the appender afterwards so we don't
			//screw up any settings on the slaves appender
			if (layout != null) appender.setLayout(layout);
			// If doAppend throws, the borrowed layout stays on the appender because the reset
			// below is skipped.
			appender.doAppend(evt);

			//Reset Layout
			appender.setLayout(prevLayout);
		}
	}

	public void close()
	{
	}

	/**
	 * A layout is optional; with none, each appender keeps its own.
	 */
	public boolean requiresLayout()
	{
		return false;
	}

	public void addAppender(Appender appender)
	{
		appenders.add(appender);
	}

	/**
	 * Returns null, not an empty enumeration. Appenders can only be added: lookup and removal do
	 * nothing.
	 */
	public Enumeration getAllAppenders()
	{
		//Not Supported
		return null;
	}

	public Appender getAppender(String name)
	{
		//Not Supported
		return null;
	}

	public boolean isAttached(Appender appender)
	{
		//Not Supported
		return false;
	}

	public void removeAllAppenders()
	{
		//Not Supported
	}

	public void removeAppender(Appender appender)
	{
		//Not Supported
	}

	public void removeAppender(String name)
	{
		//Not Supported
	}
}
