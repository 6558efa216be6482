/*
 * Reports the outcome of a reader login as a JAXB bean under the ReaderLoginResponse root element.
 * It carries a success flag, a message, the user and session identifiers, and site, temporary-user
 * and role details. Callers either use the empty constructor and setters, as JAXB does when
 * unmarshalling, or use the four-argument constructor for the core outcome and then setters for
 * the rest.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="ReaderLoginResponse") 
public class ReaderLoginResponseVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean success;
	private String message;
	private String userGuid;
	private String sessionToken;
	private String lanvalixShelfSiteName;
	private boolean temporaryUser;
	private String tempUserGuid;
	private String roleType;

	/**
	 * JAXB needs this no-argument constructor to create instances while unmarshalling.
	 */
	public ReaderLoginResponseVO() {}

	/**
	 * Sets only the four core fields. temporaryUser stays false, and the site name, tempUserGuid
	 * and roleType stay null until their setters run.
	 */
	public ReaderLoginResponseVO(boolean success, String message, 
			String userGuid, String sessionToken){
		this.success = success;
		this.message = message;
		this.userGuid = userGuid;
		this.sessionToken = sessionToken;
	}
	
	@XmlElement(name="success")
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
	@XmlElement(name="message")
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	@XmlElement(name="userGuid")
	public String getUserGuid() {
		return userGuid;
	}

	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}

	@XmlElement(name="sessionToken")
	public String getSessionToken() {
		return sessionToken;
	}
	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	/**
	 * Prints just the four constructor fields, so the site name, the temporary-user data and the
	 * role never show in this output.
	 */
	@Override
	public String toString() {
		return "ReaderLoginResponseVO [success=" + success + ", message="
				+ message + ", userGuid=" + userGuid + ", sessionToken="
				+ sessionToken + "]";
	}

	@XmlElement(name="lanvalixShelfSiteName")
	public String getLanvalixShelfSiteName() {
		return lanvalixShelfSiteName;
	}

	public void setLanvalixShelfSiteName(String lanvalixShelfSiteName) {
		this.lanvalixShelfSiteName = lanvalixShelfSiteName;
	}

	@XmlElement(name="temporaryUser")
	public boolean isTemporaryUser() {
		return temporaryUser;
	}

	public void setTemporaryUser(boolean temporaryUser){
		this.temporaryUser = temporaryUser;
	}

	@XmlElement(name="tempUserGuid")
	public String getTempUserGuid(){
		return tempUserGuid;
	}

	public void setTempUserGuid(String tempUserGuid) {
		this.tempUserGuid = tempUserGuid;
	}

	@XmlElement(name="roleType")
	public String getRoleType() {
		return roleType;
	}

	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}
	
}
