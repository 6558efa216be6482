/*
 * Carries one user's guid and a list of preferences, marshalled as preference elements inside a
 * preferences wrapper.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="UserPreferencesRequest")
public class UserPreferencesRequestVO  extends BaseVO {
    private static final long serialVersionUID = 1L;

    private String guid;
    private List<PreferenceVO> preferences = new ArrayList<PreferenceVO>();
        
    public UserPreferencesRequestVO() {    
    }
    
    @XmlElement(name="guid")
    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    
    @XmlElementWrapper(name="preferences")
    @XmlElement(name="preference")
    public List<PreferenceVO> getPreferences() {
        // When the field has been set to null, this returns a new empty list without storing it,
        // so anything added to that list is lost. addPreference uses the field directly and throws
        // NullPointerException in that state.
        if (preferences == null) {
            return new ArrayList<PreferenceVO>(0);
        }
        return preferences;
    }

    public void setPreferences(List<PreferenceVO> preferences) {
        this.preferences = preferences;
    }
    
    public void addPreference(PreferenceVO pref) {
        this.preferences.add(pref);
    }
      
}
