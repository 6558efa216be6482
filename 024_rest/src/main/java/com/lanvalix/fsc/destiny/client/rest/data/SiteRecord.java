/*
 * JAXB bean for one site, holding its name, short name, boxed ID and four independent type flags
 * that default to false. The two name getters pass their fields through
 * StringHelper.convertNullToBlank instead of returning them raw, while siteID is returned
 * unchanged and may be null.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.commons.string.StringHelper;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="siteRecord")
public class SiteRecord {
	
	private String siteName = null;
	private String siteShortName = null; 
	/**
	 * Boxed so an unassigned site keeps a null ID rather than 0.
	 */
	private Long siteID = null;
	
	private boolean media;
	private boolean library;
	private boolean textbook;
	private boolean asset;

	public SiteRecord() {
		super();
	}

	/**
	 * Reads through StringHelper.convertNullToBlank, so the getter is not a plain echo of what the
	 * setter stored.
	 */
	public String getSiteName() {
		return StringHelper.convertNullToBlank(siteName);
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getSiteShortName() {
		return StringHelper.convertNullToBlank(siteShortName);
	}

	public void setSiteShortName(String siteShortName) {
		this.siteShortName = siteShortName;
	}

	public Long getSiteID() {
		return siteID;
	}

	public void setSiteID(Long siteID) {
		this.siteID = siteID;
	}

	public boolean isMedia() {
		return media;
	}

	public void setMedia(boolean media) {
		this.media = media;
	}

	public boolean isLibrary() {
		return library;
	}

	public void setLibrary(boolean library) {
		this.library = library;
	}

	public boolean isTextbook() {
		return textbook;
	}

	public void setTextbook(boolean textbook) {
		this.textbook = textbook;
	}

	public boolean isAsset() {
		return asset;
	}

	public void setAsset(boolean asset) {
		this.asset = asset;
	}
}
