package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Login result: the session token to pass on later calls and the user it belongs to. Either field
 * stays null until its setter or unmarshalling fills it.
 */
@StripInvalidXml
@XmlRootElement(name = "security")
public class SecurityVO implements Serializable {
	private static final long serialVersionUID = 1L;

    /**
     * When a user successfully logs in, this is the token handle used to
     * validate all future web service call.
     */
    protected String sessionToken;
    /**
     * Bound to the XML element "user" through the getter's annotation, not through this field.
     */
    protected UserVO user;

	 /**
     * When a user successfully logs in, this is the token handle used to
     * validate all future web service call.
     */
	@XmlElement(name = "sessionToken")
    public String getSessionToken() {
        return sessionToken;
    }

    /**
     * When a user successfully logs in, this is the token handle used to
     * validate all future web service call.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSessionToken(String value) {
        this.sessionToken = value;
    }
    /**
     * Gets the value of the user property.
     *
     * @return
     *     possible object is
     *     {@link UserVO }
     *
     */
    @XmlElement(name = "user")
    public UserVO getUser() {
        return user;
    }
    /**
     * Sets the value of the user property.
     *
     * @param value
     *     allowed object is
     *     {@link UserVO }
     *
     */
    public void setUser(UserVO value) {
        this.user = value;
    }
}
