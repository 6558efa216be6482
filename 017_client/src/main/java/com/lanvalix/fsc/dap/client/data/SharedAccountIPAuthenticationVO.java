/*
 * Result of an IP-based shared-account authentication. It holds the authenticated flag, session
 * token, user identifiers, division and scope key, plus error messages. No member has an
 * XmlElement annotation, so JAXB binds the public getter/setter pairs under its default naming.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "sharedAccountIPAuthenticationVO")
public class SharedAccountIPAuthenticationVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean authenticated;
	private String sessionToken;
	private String userName;
	private String userGuid;
	private String flrCustomerNumber;
	private Integer divisionID;
	private String userScopeKey;
	/**
	 * Starts as an empty list so callers can add messages without a null check.
	 */
	private List<String> errorMessages = new ArrayList<String>();
	
	public boolean isAuthenticated() {
		return authenticated;
	}
	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}
	public String getSessionToken() {
		return sessionToken;
	}
	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}	
	public String getUserGuid() {
		return userGuid;
	}
	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}
	public String getFlrCustomerNumber() {
		return flrCustomerNumber;
	}
	public void setFlrCustomerNumber(String flrCustomerNumber) {
		this.flrCustomerNumber = flrCustomerNumber;
	}
	
	public Integer getDivisionID() {
		return divisionID;
	}
	public void setDivisionID(Integer divisionID) {
		this.divisionID = divisionID;
	}
	/**
	 * Returns the stored reference as is. Unlike the lazy getter in SharedAccountAuthenticationVO,
	 * it returns null after setErrorMessages(null).
	 */
	public List<String> getErrorMessages() {
		return this.errorMessages;
	}
	public void setErrorMessages(List<String> errorMessages) {
		this.errorMessages = errorMessages;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserScopeKey() {
		return userScopeKey;
	}
	public void setUserScopeKey(String userScopeKey) {
		this.userScopeKey = userScopeKey;
	}
	
	
	
	
}
