/*
 * Has the same XML shape as MyLists: ListRecord entries as "listRecord" elements under a "lists"
 * wrapper plus an optional active list ID, and only the root element name, publicLists, differs.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PublicLists {
	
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
