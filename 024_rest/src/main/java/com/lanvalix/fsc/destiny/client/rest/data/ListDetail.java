/*
 * Carries a list of TitleRecord objects, marshalled as a titles wrapper with titleRecord children,
 * plus a title count and a dcpiError flag.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ListDetail    
{
	List<TitleRecord> titles = new ArrayList<TitleRecord>();
	
	
    @XmlElementWrapper(name="titles")
    @XmlElement(name="titleRecord")
	public List<TitleRecord> getTitles()
    {
	    return titles;
    }

	
    /**
     * Keeps the passed list itself; a null list makes addTitleRecord throw NullPointerException.
     */
    public void setTitles(List<TitleRecord> titles)
    {
    	this.titles = titles;
    }
	

	public void addTitleRecord(TitleRecord titleResult)
	{
		this.titles.add(titleResult);
	}
	
	
	/**
	 * Set independently of titles: addTitleRecord never updates it, so callers must set it and it
	 * need not equal titles.size().
	 */
	private int titleCount;
	
	
	public int getTitleCount() 
	{
		return titleCount;
	}
	
	
	public void setTitleCount(int titleCount)
	{
		this.titleCount = titleCount;
	}
	
	private boolean dcpiError;
	
	
	public boolean isDcpiError() 
	{
		return dcpiError;
	}
	
	
	public void setDcpiError(boolean dcpiError)
	{
		this.dcpiError = dcpiError;
	}
	
	
}
