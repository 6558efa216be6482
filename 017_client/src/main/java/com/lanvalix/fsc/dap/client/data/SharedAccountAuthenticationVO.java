/*
 * Reports the outcome of a shared-account login: a success flag, a onesearchEnabled flag, the
 * SessionResponse and any error messages. It is bound to XML under the
 * "SharedAccountAuthentication" root.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.dap.client.data.internal.SessionResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "SharedAccountAuthentication")
public class SharedAccountAuthenticationVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean loginSuccess;
	private boolean onesearchEnabled;
	private SessionResponse sessionResponse;
	private List<String> errorMessages;

	public boolean isLoginSuccess() {
		return loginSuccess;
	}
	public void setLoginSuccess(boolean loginSuccess) {
		this.loginSuccess = loginSuccess;
	}
	public boolean isOnesearchEnabled() {
		return onesearchEnabled;
	}
	public void setOnesearchEnabled(boolean onesearchEnabled) {
		this.onesearchEnabled = onesearchEnabled;
	}
	
	/**
	 * Creates the list on first use and also after setErrorMessages(null), so this getter never
	 * returns null. Callers can add messages to the returned list directly.
	 */
	public List<String> getErrorMessages() {
		if(this.errorMessages == null){
			this.errorMessages = new ArrayList<String>();
		}
		return this.errorMessages;
	}
	public void setErrorMessages(List<String> errorMessages) {
		this.errorMessages = errorMessages;
	}
	
	public SessionResponse getSessionResponse() {
		return sessionResponse;
	}
	public void setSessionResponse(SessionResponse sessionResponse) {
		this.sessionResponse = sessionResponse;
	}	
	

}
