/*
 * JAXB root that writes TitleRecord entries as "titleRecord" elements inside a "titles" wrapper;
 * addTitleRecord appends to whichever list setTitles last supplied.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class NewArrivalsResults {
	
	private List<TitleRecord> titles = new ArrayList<TitleRecord>();

	@XmlElementWrapper(name="titles")
	@XmlElement(name="titleRecord")
	public List<TitleRecord> getTitles(){ return titles; }
	public void setTitles(List<TitleRecord> _titles){ titles = _titles; }
	public void addTitleRecord(TitleRecord _title){ titles.add(_title); }

	/**
	 * JAXB needs this no-argument constructor to create instances.
	 */
	public NewArrivalsResults() {
	}

}
