/*
 * JAXB holder that writes ListRecord entries as "listRecord" elements inside a "lists" wrapper,
 * alongside an optional active list ID; addList appends to whichever list setLists last installed.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MyLists {
	
	List<ListRecord> lists = new ArrayList<ListRecord>();
	Long activeListID;
	
	@XmlElementWrapper(name="lists")
	@XmlElement(name="listRecord")
	public List<ListRecord> getLists() {
		return lists;
	}
	public void setLists(List<ListRecord> x) {
		lists = x;
	}
	public void addList(ListRecord x) {
		lists.add(x);
	}
	public Long getActiveListID() {
		return activeListID;
	}
	public void setActiveListID(Long activeListID) {
		this.activeListID = activeListID;
	}
}
