/*
 * Pairs a numeric oid with a URL that, when the oid is given, ends with that oid as its last path
 * segment; JAXB writes the oid as an attribute and the URL as the element text.
 */
package com.lanvalix.fsc.webpath.clientjar;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * 
 * Bean to let us send the oid thru the XML as an Attribute while the text is put into the body of the XML element.
 * 
 *
 */
public class OidURLVO implements Serializable {


	/**
	 * 
	 * Serial number for the object as it can be passable.
	 * 
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This is the id of the object that is returned from the WebPath Express server.
	 */
	private Long oid;

	/** The text or the data that will be returned as the URL call from the WebPath Express server. */
	private String url;
	
	public OidURLVO(){
		//default constructor, used for serialization.
	}
	
	public OidURLVO(Long oid, String url) {
		setOid(oid);
		if (oid != null) {
			if (url != null) {
				// make sure the url ends with a '/' character and then tack on the oid at the end
				int length = url.length();
				if ((length > 0) && (url.charAt(length-1) != '/')) {
					url += '/';
				}
			}
			setUrl(url+oid);
		} else {
			setUrl(url);
		}
	}
	
	
	@XmlAttribute(name="oid")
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
