/*
 * Wraps a servlet request and copies its parameters into an editable multivalued map, so that
 * changes made through getParameters are seen by later reads. Every parameter getter here reads
 * that map rather than the wrapped request.
 */
package com.lanvalix.fsc.ws.server.servlet;

import com.lanvalix.fsc.ws.client.MultiValuedMapImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.ws.rs.core.MultivaluedMap;

public class MutableHttpServletRequest extends HttpServletRequestWrapper {

	private MultivaluedMap<String, String> parameters = null;
	
	@SuppressWarnings("unchecked")
	public MutableHttpServletRequest(HttpServletRequest request) {
		super(request);
		parameters = new MultiValuedMapImpl();
    	Map<String, String[]> parameterMap = request.getParameterMap();
    	for (String key : parameterMap.keySet()) {
    		// Each key keeps all of its values, in their original order.
    		parameters.put(key, Arrays.asList(parameterMap.get(key)));
    	}
	}
	
	public String getParameter(String name) {
		return parameters.getFirst(name);
	}

	
	public Map getParameterMap() {
		Map<String, String[]> newParams = new LinkedHashMap<String, String[]>();
		for (String key : parameters.keySet()) {
			// A new map and new arrays are built on each call, so edits to the returned map do not
			// reach the stored parameters.
			newParams.put(key, parameters.get(key).toArray(new String[0]));
		}
		return newParams;
	}

	
	public Enumeration getParameterNames() {
		return Collections.enumeration(parameters.keySet());
	}

	
	public String[] getParameterValues(String name) {
		String[] result = null;
		List<String> values = parameters.get(name);
		if (values != null) {
			// Unknown names yield null rather than an empty array.
			result = values.toArray(new String[0]);
		}
		return result;
	}

	public MultivaluedMap<String, String> getParameters() {
		// Returns the live map, not a copy, so entries added here show up in every getter above.
		return parameters;
	}

}
