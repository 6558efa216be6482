/*
 * Holds flags, keys and a url describing one user for JAXB under a userInfo root, extending
 * BaseVO. The fields are protected, so subclasses can read and set them directly without going
 * through the setters.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * User info.
 */
@StripInvalidXml
@XmlRootElement(name = "userInfo")
public class UserInfoVO extends BaseVO {
	private static final long serialVersionUID = 1L;

    /**
     * Every property carries an explicit element name, so renaming a getter or field leaves the
     * XML unchanged. urlLanvalixShelf stays lower-case even though the getter is
     * getURLLanvalixShelf.
     */
    protected String urlLanvalixShelf;
    /**
     * The flags are primitive booleans, so each is always written when marshalling, and an absent
     * element leaves it false on unmarshal.
     */
    protected boolean userPreviewOnly;
	protected boolean internalUser;
	/**
	 * isTemporary and isTeacher keep the is prefix in the field name, but JAXB goes by the
	 * annotated getters, so the elements are temporary and teacher.
	 */
	protected boolean isTemporary;
	protected boolean isTeacher;
	protected boolean classroomSubscriptionEnabled;
	/**
	 * These strings and the url have no default, so they stay null and are left out of the XML
	 * until set.
	 */
	protected String findawaySessionKey;
	protected String findawayAccountId;
    protected String consumerKey;
    
	/**
	 * The url to lanvalix$helf
	 */
	@XmlElement(name="urlLanvalixShelf")
	public String getURLLanvalixShelf() {
        return urlLanvalixShelf;
    }

    public void setURLLanvalixShelf(String urlLanvalixShelf) {
        this.urlLanvalixShelf = urlLanvalixShelf;
    }
		
	@XmlElement(name="userPreviewOnly")
    public boolean isUserPreviewOnly() {
        return userPreviewOnly;
    }

    public void setUserPreviewOnly(boolean userPreviewOnly) {
        this.userPreviewOnly = userPreviewOnly;
    }

	@XmlElement(name="internalUser")
	public boolean isInternalUser() {
		return internalUser;
	}

	public void setInternalUser(boolean internalUser) {
		this.internalUser = internalUser;
	}

	@XmlElement(name="temporary")
	public boolean isTemporary() {
		return isTemporary;
	}

    /**
     * setTemporary pairs with isTemporary through the shared property name temporary, which is why
     * the setter drops the is prefix as well.
     */
    public void setTemporary(boolean isTemporary) {
        this.isTemporary = isTemporary;
    }

    @XmlElement(name="teacher")
    public boolean isTeacher() {
        return isTeacher;
    }

    public void setTeacher(boolean isTeacher) {
        this.isTeacher = isTeacher;
    }

	@XmlElement(name="classroomSubscriptionEnabled")
	public boolean isClassroomSubscriptionEnabled() {
		return classroomSubscriptionEnabled;
	}

	public void setClassroomSubscriptionEnabled(boolean classroomSubscriptionEnabled) {
		this.classroomSubscriptionEnabled = classroomSubscriptionEnabled;
	}
	
	
	
	@XmlElement(name="findawaySessionKey")
	public String getFindawaySessionKey() {
		return findawaySessionKey;
	}

	public void setFindawaySessionKey(String findawaySessionKey) {
		this.findawaySessionKey = findawaySessionKey;
	}

	@XmlElement(name="findawayAccountId")
	public String getFindawayAccountId() {
		return findawayAccountId;
	}

	public void setFindawayAccountId(String findawayAccountId) {
		this.findawayAccountId = findawayAccountId;
	}

    @XmlElement(name="consumerKey")
    public String getConsumerKey() {
        return consumerKey;
    }

    public void setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
    }

	
}
