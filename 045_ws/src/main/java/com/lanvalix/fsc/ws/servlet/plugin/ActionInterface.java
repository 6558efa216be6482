/*
 * Contract for a named action that handles an HTTP request with session, URL, payload and
 * parameter names, returning a string.
 */
package com.lanvalix.fsc.ws.servlet.plugin;

import com.lanvalix.fsc.ws.servlet.UserSession;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public interface ActionInterface {
	String getName();
	String doRequest(HttpServletRequest request, UserSession session, String url, Object payload, Collection<String> paramNames) throws Exception;
}
