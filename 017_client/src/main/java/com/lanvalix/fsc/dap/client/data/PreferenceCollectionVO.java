/*
 * Wraps a list of PreferenceVO entries under the preferences root element, with one preference
 * element per entry.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "preferences")
public class PreferenceCollectionVO  implements Serializable {
	private static final long serialVersionUID = -4010791705856382550L;
	/**
	 * Starts empty, so the no-argument constructor yields a usable list.
	 */
	private List <PreferenceVO> preferences = new ArrayList<PreferenceVO>();

	public PreferenceCollectionVO() {
	}

	/**
	 * Goes through setPreferences and keeps the caller's list reference.
	 */
	public PreferenceCollectionVO(List<PreferenceVO> preferences) {
		setPreferences(preferences);
	}

	@XmlElement(name = "preference")
	public List<PreferenceVO> getPreferences() {
		return preferences;
	}

	public void setPreferences(List<PreferenceVO> preferences) {
		this.preferences = preferences;
	}

    /**
     * The list part of the text comes from the list's own toString.
     */
    @Override
    public String toString() {
        return "PreferenceCollectionVO [preferences=" + preferences + "]";
    }
}
