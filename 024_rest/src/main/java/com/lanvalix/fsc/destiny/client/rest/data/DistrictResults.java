/*
 * Collects DistrictRecord objects in a list that JAXB writes as a districts wrapper element with
 * one districtRecord child per entry.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class DistrictResults
{

	Collection<DistrictRecord> districtList = new ArrayList<DistrictRecord>();

    @XmlElementWrapper(name="districts")
    @XmlElement(name="districtRecord")
	public Collection<DistrictRecord> getDistrictList()
    {
	    return districtList;
    }

	
    /**
     * Keeps the passed collection itself, so later addDistrictRecord calls append to the caller's
     * collection; passing null makes those calls throw NullPointerException.
     */
    public void setDistrictList(Collection<DistrictRecord> list)
    {
    	this.districtList = list;
    }
	

	public void addDistrictRecord(DistrictRecord record)
	{
		this.districtList.add(record);
	}
	
}
