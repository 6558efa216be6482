package com.lanvalix.fsc.howk.provider.api;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A patron's user name and password, for the provider to validate.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginCredentialsVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String username;
	private String password;

	public LoginCredentialsVO() {
	}

	public LoginCredentialsVO(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
