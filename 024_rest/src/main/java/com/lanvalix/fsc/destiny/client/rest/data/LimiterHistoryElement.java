/*
 * JAXB root element history holding an index, display text and type code; the three-argument
 * constructor fills all of them, the empty one serves JAXB.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="history")
public class LimiterHistoryElement
{

	/**
	 * index and type both stay 0 when the empty constructor is used.
	 */
	private int index;
	private String display;
	private int type;
	
	
	public LimiterHistoryElement()
	{
		
	}
	

	public LimiterHistoryElement(int index, String display, int type)
	{
		this.index = index;
		this.display = display;
		this.type = type;
	}


	public int getIndex()
	{
		return index;
	}


	public void setIndex(int index)
	{
		this.index = index;
	}


	public String getDisplay()
	{
		return display;
	}


	public void setDisplay(String display)
	{
		this.display = display;
	}


	public int getType()
	{
		return type;
	}


	public void setType(int type)
	{
		this.type = type;
	}
	
	
}
