/*
 * JAXB root element limiterValue holding a key, its display text and a count, filled either at
 * construction or through setters.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="limiterValue")
public class LimiterValue
{

	private String key;
	private String display;
	/**
	 * Stored as given; nothing here checks it against other data, and it is 0 after the empty
	 * constructor.
	 */
	private int count;
	
	
	public LimiterValue()
	{
		
	}
	

	public LimiterValue(String key, String display, int count)
	{
		this.key = key;
		this.display = display;
		this.count = count;
	}


	public String getKey()
	{
		return key;
	}


	public void setKey(String key)
	{
		this.key = key;
	}


	public String getDisplay()
	{
		return display;
	}


	public void setDisplay(String display)
	{
		this.display = display;
	}


	public int getCount()
	{
		return count;
	}


	public void setCount(int count)
	{
		this.count = count;
	}

	
}
