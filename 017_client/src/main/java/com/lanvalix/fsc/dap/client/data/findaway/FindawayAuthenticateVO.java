/*
 * Holds an authentication result made of an external listener id and a key, with no logic beyond
 * getters and setters.
 */
package com.lanvalix.fsc.dap.client.data.findaway;

import java.io.Serializable;

public class FindawayAuthenticateVO implements Serializable {

	private static final long serialVersionUID = 1L;

	String external_listener_id;
	String key;

	public FindawayAuthenticateVO() {}

	/**
	 * Sets only the key, so external_listener_id stays null until its setter is called.
	 */
	public FindawayAuthenticateVO(String key) {
		this.key = key;
	}

	public String getExternal_listener_id() {
		return external_listener_id;
	}

	public void setExternal_listener_id(String external_listener_id) {
		this.external_listener_id = external_listener_id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	
}
