/*
 * Holds what a session request returns, bound by JAXB under a SessionResponse root. It carries a
 * session token, an external URL, an error code and message, a user scope key, a customer number,
 * a division id and a shelf record. The two-argument constructor fills only the token and the URL,
 * and every other field keeps its default until a setter runs.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "SessionResponse")
public class SessionResponse implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private String sessionToken;
	private String externalDapUrl;
	/**
	 * A primitive, so a response whose error code was never set reports 0.
	 */
	private int errorCode;
	private String errorMessage;
	private String userScopeKey;
	private String flrCustomerNumber;
	/**
	 * An Integer, so an unset division stays null rather than 0.
	 */
	private Integer divisionID;
	private LanvalixShelfVO lanvalixShelfVO;

	/**
	 * JAXB needs this no-argument constructor to create instances while reading XML.
	 */
	public SessionResponse(){}
	
	public SessionResponse(String sessionToken, String externalDapUrl){
		// Chains to the no-argument constructor before assigning, so any setup added there also
		// applies here.
		this();
		this.sessionToken = sessionToken;
		this.externalDapUrl = externalDapUrl;
	}

	@XmlElement(name = "sessionToken")
	public String getSessionToken() {
		return sessionToken;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	@XmlElement(name = "externalDapUrl")
	public String getExternalDapUrl() {
		return externalDapUrl;
	}

	public void setExternalDapUrl(String externalDapUrl) {
		this.externalDapUrl = externalDapUrl;
	}

	@XmlElement(name = "flrCustomerNumber")
	public String getFlrCustomerNumber() {
		return flrCustomerNumber;
	}

	public void setFlrCustomerNumber(String flrCustomerNumber) {
		this.flrCustomerNumber = flrCustomerNumber;
	}

	@XmlElement(name = "divisionID")
	public Integer getDivisionID() {
		return divisionID;
	}

	public void setDivisionID(Integer divisionID) {
		this.divisionID = divisionID;
	}
	
	@XmlElement(name = "lanvalixShelfVO")
	public LanvalixShelfVO getLanvalixShelfVO() {
		return lanvalixShelfVO;
	}

	public void setLanvalixShelfVO(LanvalixShelfVO lanvalixShelfVO) {
		this.lanvalixShelfVO = lanvalixShelfVO;
	}

	@XmlElement(name = "errorCode")
	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	@XmlElement(name = "errorMessage")
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@XmlElement(name = "userScopeKey")
	public String getUserScopeKey() {
		return userScopeKey;
	}

	public void setUserScopeKey(String userScopeKey) {
		this.userScopeKey = userScopeKey;
	}

}
