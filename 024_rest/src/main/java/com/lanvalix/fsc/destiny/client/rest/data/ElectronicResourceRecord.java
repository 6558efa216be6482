/*
 * JAXB root element electronicResource pairing a url with its description; the no-argument
 * constructor lets JAXB create instances when unmarshalling.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.commons.string.StringHelper;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="electronicResource")
public class ElectronicResourceRecord
{

	private static final long serialVersionUID = 1L;

	private String url;
	private String urlDescription;

	
	public ElectronicResourceRecord()
	{
		this.url = null;
		this.urlDescription = null;
	}
	
	
	public ElectronicResourceRecord(String url, String urlDescription)
	{
		this.url = url;
		this.urlDescription = urlDescription;
	}
	
	
    /**
     * Both getters pass the stored field through StringHelper.convertNullToBlank, so callers get
     * the helper's result for the null left by the no-argument constructor rather than the field
     * itself; setters store values unchanged.
     */
    public String getUrl()
    {
	    return StringHelper.convertNullToBlank(url);
    }
	
	
    public void setUrl(String url)
    {
    	this.url = url;
    }
	

    public String getUrlDescription()
    {
	    return StringHelper.convertNullToBlank(urlDescription);
    }
	
	
    public void setUrlDescription(String urlDescription)
    {
    	this.urlDescription = urlDescription;
    }
	

	
	
}
