/*
 * Wraps a single url string so JAXB can marshal it as an XML root element.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class LanvalixShelfRedirectResponse
{

	private String url;
	

	public String getUrl()
	{
		return url;
	}

	
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	

}
