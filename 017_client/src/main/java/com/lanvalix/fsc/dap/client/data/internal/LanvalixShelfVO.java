/*
 * Holds one site's settings as a JAXB-bound, serializable record: a domain prefix, a numeric site
 * id, a site name and two URLs. Unmarshalling goes through the no-argument constructor and the
 * setters, while code that builds an instance by hand can pass all five values at once.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Site details under the root element LanvalixShelfVO.
 */
@StripInvalidXml
@XmlRootElement(name="LanvalixShelfVO")
public class LanvalixShelfVO implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private String lanvalixShelfDomainPrefix;
	private Long lanvalixShelfSiteID;
	private String lanvalixShelfSiteName;
	private String lanvalixShelfBaseURL;
	private String lanvalixShelfReaderPickerURL;
	
	/**
	 * JAXB requires a no-argument constructor, and declaring the five-argument one removes the
	 * implicit default, so this one must stay. Its super() call only runs Object's constructor.
	 */
	public LanvalixShelfVO() {
		super();
	}
	
	public LanvalixShelfVO(
			String lanvalixShelfDomainPrefix
			, Long lanvalixShelfSiteID
			, String lanvalixShelfSiteName
			, String lanvalixShelfBaseURL
			, String lanvalixShelfReaderPickerURL) {
		this();
		// Assigns the fields directly rather than through the setters, so logic added to a setter
		// later will not run for objects built here. Null arguments are stored as given.
		this.lanvalixShelfDomainPrefix = lanvalixShelfDomainPrefix;
		this.lanvalixShelfSiteID = lanvalixShelfSiteID;
		this.lanvalixShelfSiteName = lanvalixShelfSiteName;
		this.lanvalixShelfBaseURL = lanvalixShelfBaseURL;
		this.lanvalixShelfReaderPickerURL = lanvalixShelfReaderPickerURL;
	}
	
	@XmlElement(name="lanvalixShelfDomainPrefix")
	public String getLanvalixShelfDomainPrefix() {
		return lanvalixShelfDomainPrefix;
	}
	public void setLanvalixShelfDomainPrefix(String lanvalixShelfDomainPrefix) {
		this.lanvalixShelfDomainPrefix = lanvalixShelfDomainPrefix;
	}
	/**
	 * This element name uses a capitalized ID, matching the property. HiddenTitleResponseVO spells
	 * its site id element lanvalixShelfSiteId, so the two are not interchangeable in XML.
	 */
	@XmlElement(name="lanvalixShelfSiteID")
	public Long getLanvalixShelfSiteID() {
		return lanvalixShelfSiteID;
	}
	public void setLanvalixShelfSiteID(Long lanvalixShelfSiteID) {
		this.lanvalixShelfSiteID = lanvalixShelfSiteID;
	}
	@XmlElement(name="lanvalixShelfSiteName")
	public String getLanvalixShelfSiteName() {
		return lanvalixShelfSiteName;
	}
	public void setLanvalixShelfSiteName(String lanvalixShelfSiteName) {
		this.lanvalixShelfSiteName = lanvalixShelfSiteName;
	}
	@XmlElement(name="lanvalixShelfBaseURL")
	public String getLanvalixShelfBaseURL() {
		return lanvalixShelfBaseURL;
	}
	public void setLanvalixShelfBaseURL(String lanvalixShelfBaseURL) {
		this.lanvalixShelfBaseURL = lanvalixShelfBaseURL;
	}
	@XmlElement(name="lanvalixShelfReaderPickerURL")
	public String getLanvalixShelfReaderPickerURL() {
		return lanvalixShelfReaderPickerURL;
	}
	public void setLanvalixShelfReaderPickerURL(String lanvalixShelfReaderPickerURL) {
		this.lanvalixShelfReaderPickerURL = lanvalixShelfReaderPickerURL;
	}
	
}
