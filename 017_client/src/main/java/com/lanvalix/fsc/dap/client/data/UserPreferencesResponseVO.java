package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The preferences of a user after an update.
 */
@StripInvalidXml
@XmlRootElement(name = "UserPreferencesResponse")
public class UserPreferencesResponseVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int statusCode;
	private List<PreferenceVO> preferences = new ArrayList<PreferenceVO>();

	@XmlElement(name = "statusCode")
	public int getStatusCode()
	{
		return statusCode;
	}

	public void setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
	}

	@XmlElement(name = "preference")
	public List<PreferenceVO> getPreferences()
	{
		return preferences;
	}

	public void setPreferences(List<PreferenceVO> preferences)
	{
		this.preferences = preferences;
	}
}
