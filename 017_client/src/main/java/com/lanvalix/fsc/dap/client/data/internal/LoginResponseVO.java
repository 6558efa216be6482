/*
 * Carries the result of a login as the JAXB root element LoginResponse. It holds a session token
 * written as an XML attribute, the user, customer and division ids, a site name, an external URL,
 * a second session token and an error message. The two-argument constructor fills only the token
 * and the user; everything else is set afterwards through setters.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.dap.client.data.UserVO;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="LoginResponse")
public class LoginResponseVO implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String sessionToken;
	private UserVO user;
	private String flrCustomerNumber;
	private Integer divisionID;
	private String fsSiteName;
	private String externalDapUrl;

	private String findawaySessionToken;
	
	/**
	 * This is populated with an error message when the login request has failed.
	 */
	private String errorMessage;

	/**
	 * JAXB needs this for unmarshalling, because the two-argument constructor removes the implicit
	 * default.
	 */
	public LoginResponseVO() {}

	public LoginResponseVO(String sessionToken, UserVO user) {
		this.sessionToken = sessionToken;
		this.user = user;
	}

	/**
	 * With no name given, the attribute takes the property name sessionToken. It sits on the
	 * LoginResponse element itself rather than in a child element.
	 */
	@XmlAttribute
	public String getSessionToken() {
		return sessionToken;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	@XmlElement
	public UserVO getUser() {
		return user;
	}

	public void setUser(UserVO user) {
		this.user = user;
	}

	@XmlElement(name="flrCustomerNumber")	
	public String getFlrCustomerNumber() {
		return flrCustomerNumber;
	}

	public void setFlrCustomerNumber(String flrCustomerNumber) {
		this.flrCustomerNumber = flrCustomerNumber;
	}

	@XmlElement(name="divisionID")
	public Integer getDivisionID() {
		return divisionID;
	}

	public void setDivisionID(Integer divisionID) {
		this.divisionID = divisionID;
	}

	@XmlElement(name="fsSiteName")
	public String getFsSiteName() {
		return fsSiteName;
	}

	public void setFsSiteName(String fsSiteName) {
		this.fsSiteName = fsSiteName;
	}

	@XmlElement(name="errorMessage")
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@XmlElement(name="externalDapUrl")
	public String getExternalDapUrl() {
		return externalDapUrl;
	}

	public void setExternalDapUrl(String externalDapUrl) {
		this.externalDapUrl = externalDapUrl;
	}

	
	public String getFindawaySessionToken() {
		return findawaySessionToken;
	}


	
	public void setFindawaySessionToken(String findawaySessionToken) {
		this.findawaySessionToken = findawaySessionToken;
	}
	
	
}
