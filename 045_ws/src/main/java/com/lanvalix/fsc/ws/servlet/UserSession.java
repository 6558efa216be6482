/*
 * Keeps a per-HTTP-session map of string attributes, stored in the servlet session under a fixed
 * key and created on first use by getSession.
 */
package com.lanvalix.fsc.ws.servlet;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class UserSession implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String ATTRIBUTE_USER_SESSION = "USER_SESSION";

	private Map<String, String> attributes = new HashMap<String, String>();

	/**
	 * request.getSession() creates the servlet session when none exists, so this always returns an
	 * instance that later requests in the same session will find.
	 */
	public static UserSession getSession(HttpServletRequest request) {
		HttpSession session = request.getSession();
		UserSession userSession = (UserSession)session.getAttribute(ATTRIBUTE_USER_SESSION);
		if (userSession == null) {
			userSession = new UserSession();
			session.setAttribute(ATTRIBUTE_USER_SESSION, userSession);
		}
		return userSession;
	}

	public String getAttribute(String key) {
		return attributes.get(key);
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

}
