package com.lanvalix.fsc.ws.client.mock;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientRequest;
import com.lanvalix.fsc.ws.client.WebServiceException;
import com.lanvalix.fsc.ws.client.plugin.CipherKey;
import com.lanvalix.fsc.ws.client.plugin.SecurityInterface;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MockSecurityInterface implements SecurityInterface {

	private ClientConfiguration config;
	/**
	 * Holds requests in the order secureRequest received them; getRequests hands out this same
	 * list.
	 */
	private List<ClientRequest> requests = new ArrayList<ClientRequest>();
	/**
	 * Keyed by name, so adding a name a second time replaces its earlier value.
	 */
	private Map<String, String> queryParams = new HashMap<String, String>();
	private Map<String, String> formParams = new HashMap<String, String>();
	private boolean destroyed = false;
	
	public MockSecurityInterface(ClientConfiguration config) {
		this.config = config;
	}
	
	@Override
	public void configure(String canonicalPath, Method method) throws WebServiceException {
		
	}

	@Override
	public void secureRequest(ClientRequest request, CipherKey signer) throws WebServiceException {
		// The signer argument is ignored; only the stored parameters change the request.
		Iterator<String> itr = queryParams.keySet().iterator();
		while (itr.hasNext()) {
			String name = itr.next();
			String value = queryParams.get(name);
			request.addQueryParamArrayValue(name, value);
		}

		itr = formParams.keySet().iterator();
		while (itr.hasNext()) {
			String name = itr.next();
			String value = formParams.get(name);
			request.addFormParamArrayValue(name, value);
		}

		// The request is recorded after the parameters are added, so recorded requests include
		// them.
		requests.add(request);
	}

	@Override
	public void destroy() throws WebServiceException {
		destroyed = true;
	}

	@Override
	public boolean isDestroyed() {
		return destroyed;
	}

	public ClientConfiguration getConfig() {
		return config;
	}
	
	public List<ClientRequest> getRequests() {
		return requests;
	}

	public void addQueryParam(String name, String value) {
		queryParams.put(name, value);
	}

	public void addFormParam(String name, String value) {
		formParams.put(name, value);
	}

	/**
	 * True if the name is stored as either a query or a form parameter.
	 */
	public boolean isSecurityParam(String name) {
		return (queryParams.containsKey(name) || formParams.containsKey(name));
	}

}
