/*
 * Carries two independent authorization flags with plain getters and setters.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;

/**
 *
 * This object holds authorization information for OneSearch and Reading paths.
 *
 */
public class ServiceAuthorizationVO implements Serializable {

	/**
	 * Both flags default to false, so a service counts as unauthorized until its setter is called
	 * with true.
	 */
	private boolean oneSearchAuthorized;
	private boolean webPathAuthorized;
	
	public boolean isOneSearchAuthorized() {
		return oneSearchAuthorized;
	}
	public void setOneSearchAuthorized(boolean oneSearchAuthorized) {
		this.oneSearchAuthorized = oneSearchAuthorized;
	}
	public boolean isWebPathAuthorized() {
		return webPathAuthorized;
	}
	public void setWebPathAuthorized(boolean webPathAuthorized) {
		this.webPathAuthorized = webPathAuthorized;
	}
	
	
}
