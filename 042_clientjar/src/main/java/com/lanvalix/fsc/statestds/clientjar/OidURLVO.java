/*
 * Pairs an oid with its URL; JAXB writes the oid as an attribute and the URL as the element's
 * text.
 */
package com.lanvalix.fsc.statestds.clientjar;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

public class OidURLVO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public OidURLVO()
	{
		// Constructor intentionally empty
	}
	
	/**
	 * Builds the URL as base plus '/' plus oid; a null oid leaves the URL equal to the base.
	 */
	public OidURLVO(Long oid_, String baseUrl)
	{
		setOid(oid_);
		// the url is the base url followed by the oid, separated by a '/'
		if (oid_ != null)
		{
		    if (baseUrl != null)
		    {
		        int length = baseUrl.length();
		        if (length > 0)
		        {
		            if (baseUrl.charAt(length-1) != '/')
		            {
		                baseUrl += '/';
		            }
		        }
		    }
		    setUrl(baseUrl + oid_);
		}
		else 
		{
		    setUrl(baseUrl);
		}
	}
	
	// Instance variable and methods
	private Long oid;
	private String url;
	
	@XmlAttribute(name = "oid")
	public Long getOid() {
		return oid;
	}
	public void setOid(Long oid) {
		this.oid = oid;
	}
	@XmlValue
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

}
