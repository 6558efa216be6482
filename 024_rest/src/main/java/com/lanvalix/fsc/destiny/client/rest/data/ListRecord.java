/*
 * JAXB root element listRecord identifying one list by a nullable Long ID and a name, plus an
 * ownership flag that defaults to false.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="listRecord")
public class ListRecord    
{

	/**
	 * Boxed, so an unset ID stays null and JAXB omits it.
	 */
	private Long listID;
	private String listName;
	private boolean publicListIOwn;  //public list owned by the current user
	
	
	public Long getListID()
	{
		return listID;
	}
	

	public void setListID(Long listID)
	{
		this.listID = listID;
	}
	

	public String getListName()
	{
		return listName;
	}
	

	public void setListName(String listName)
	{
		this.listName = listName;
	}

	
	public boolean isPublicListIOwn()
	{
		return publicListIOwn;
	}

	
	public void setPublicListIOwn(boolean publicListIOwn)
	{
		this.publicListIOwn = publicListIOwn;
	}
	

	
}
