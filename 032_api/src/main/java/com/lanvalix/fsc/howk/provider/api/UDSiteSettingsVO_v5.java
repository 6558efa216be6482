/*
 * Wraps a site's browse settings in one object for JSON and XML binding, with a plain getter and
 * setter; unknown JSON properties are skipped.
 */
package com.lanvalix.fsc.howk.provider.api;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@XmlRootElement
public class UDSiteSettingsVO_v5 {

	private UDBrowseSettingsVO_v5 browseSettings;

	/**
	 * Default constructor
	 */
	public UDSiteSettingsVO_v5() {
	}

	public UDSiteSettingsVO_v5(UDBrowseSettingsVO_v5 browseSettings) {
		this.browseSettings = browseSettings;
	}

	public UDBrowseSettingsVO_v5 getBrowseSettings() {
		return browseSettings;
	}

	public void setBrowseSettings(UDBrowseSettingsVO_v5 browseSettings) {
		this.browseSettings = browseSettings;
	}
}
