/*
 * JAXB root element districtRecord carrying a district name and a context name, both plain strings
 * set through setters.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.commons.string.StringHelper;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="districtRecord")
public class DistrictRecord
{

	private String districtName = null;
	private String contextName = null;
	
	
    /**
     * Returns districtName after StringHelper.convertNullToBlank rather than the raw field, which
     * starts as null; the setters store values unchanged.
     */
    public String getDistrictName()
    {
	    return StringHelper.convertNullToBlank(districtName);
    }
	
	
    public void setDistrictName(String districtName)
    {
    	this.districtName = districtName;
    }
	

	public String getContextName()
    {
	    return StringHelper.convertNullToBlank(contextName);
    }
	
	
    public void setContextName(String contextName)
    {
    	this.contextName = contextName;
    }

	
	
}
