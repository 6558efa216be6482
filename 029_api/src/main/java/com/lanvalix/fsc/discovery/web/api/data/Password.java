/*
 * Serializable, JAXB-mapped bean for a password change: user name, current and new password, a
 * success flag and message strings. These are set through the full constructor or through the
 * setters.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Password implements Serializable {
	private String userName;

	private String currentPassword;
	private String newPassword;

	private boolean success;
	private String[] message;

	/**
	 * JAXB needs this no-argument constructor to create the object while unmarshalling; all fields
	 * start null or false.
	 */
	public Password() {
	}

	/**
	 * Any arguments after success become the message array. Giving none stores an empty array, not
	 * null.
	 */
	public Password(String userName, String currentPassword, String newPassword, boolean success, String... message) {
		this.setUserName(userName);
		this.setCurrentPassword(currentPassword);
		this.setNewPassword(newPassword);
		this.setSuccess(success);
		this.setMessage(message);

	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	/**
	 * Stores the given array itself, so later writes to the caller's array show up in getMessage.
	 */
	public void setMessage(String... message) {
		this.message = message;
	}

	public String[] getMessage() {
		return message;
	}

	public void setCurrentPassword(String currentPassword) {
		this.currentPassword = currentPassword;
	}

	public String getCurrentPassword() {
		return currentPassword;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

}
