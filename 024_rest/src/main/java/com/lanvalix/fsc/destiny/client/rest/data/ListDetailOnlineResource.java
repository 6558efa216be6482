/*
 * Same shape as ListDetail for OnlineResourceRecord items, which JAXB writes as a records wrapper
 * with onlineResourceRecord children, plus a title count.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ListDetailOnlineResource    
{
	List<OnlineResourceRecord> titles = new ArrayList<OnlineResourceRecord>();
	
	
    @XmlElementWrapper(name="records")
    @XmlElement(name="onlineResourceRecord")
	public List<OnlineResourceRecord> getTitles()
    {
	    return titles;
    }

	
    public void setTitles(List<OnlineResourceRecord> titles)
    {
    	this.titles = titles;
    }
	

	public void addTitleRecord(OnlineResourceRecord titleResult)
	{
		this.titles.add(titleResult);
	}
	
	
	/**
	 * Not derived from titles; addTitleRecord leaves it unchanged, so callers set it separately.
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
	
}
