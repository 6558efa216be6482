/*
 * Signs outgoing requests and checks that the configured SSL mode is allowed for the secured
 * service method being called. configure finds the @Secured annotation on the method or its class,
 * and lets "security" properties for the canonical path override its identity key and allowed SSL
 * modes. It then rejects a configuration whose SSL mode is not allowed. secureRequest collects the
 * signing parameters in sorted order, signs a base string built from the request, and writes the
 * results as Authorization header values. configure must run before secureRequest, which needs
 * identityKey.
 */
package com.lanvalix.fsc.ws.client.impl;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientRequest;
import com.lanvalix.fsc.ws.client.Normalizer;
import com.lanvalix.fsc.ws.client.Secured;
import com.lanvalix.fsc.ws.client.SecurityUtils;
import com.lanvalix.fsc.ws.client.WebServiceException;
import com.lanvalix.fsc.ws.client.plugin.CipherKey;
import com.lanvalix.fsc.ws.client.plugin.SecurityInterface;
import com.lanvalix.fsc.ws.ssl.SSLMode;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class DefaultSecurity implements SecurityInterface {

    /**
     * SSL modes restricted by the interface
     */
    public static final String PROPERTY_RESTRICT_SSL = "restrictSSL";
    
    /**
     * Identity key for signature
     */
    public static final String PROPERTY_IDENTITY = "identityKey";
    
    
	private ClientConfiguration config = null;
	/**
	 * Null until configure runs; an empty array means any SSL mode is accepted.
	 */
	private SSLMode[] restrictSSLModes = null;
	private String identityKey = null;
	private boolean destroyed = false;
	
	public DefaultSecurity(ClientConfiguration config) {
		this.config = config;
	}
	
    public void configure(String canonicalPath, Method method) throws WebServiceException {
        
        Secured securedAnnotation;
        
        // A method-level annotation wins over the class-level one; with neither present,
        // configuration fails.
        securedAnnotation = method.getAnnotation(Secured.class);
        if (securedAnnotation == null) {
            securedAnnotation = method.getDeclaringClass().getAnnotation(Secured.class);
            if (securedAnnotation == null) {
                throw new WebServiceException(
                        WebServiceException.Reason.CONFIGURE_SECURITY_FAILED, 
                        "Method or declaring class must be annotated with @Secured" );
            }
        }
        
        // The annotation's identity is the default, used only when no per-path identityKey
        // property exists.
        identityKey = config.getProperty(securedAnnotation.identity(), "security", canonicalPath, PROPERTY_IDENTITY); 
        
        String temp = config.getProperty(null, "security", canonicalPath, PROPERTY_RESTRICT_SSL);
        if (temp != null) {
            // A CSV property such as "STRICT,AUTH" replaces the annotation's list entirely instead
            // of adding to it.
            restrictSSLModes = SSLMode.valuesFor(Normalizer.convertCSVToArray(temp));
        }
        else {
            restrictSSLModes = securedAnnotation.restrictSSL();
        }
        
        // The check runs against the client's configured SSL mode, so a disallowed setting fails
        // at configuration time rather than on each request.
        if (! supportsSSLMode(config.getSSLMode())) {
            throw new WebServiceException(
                    WebServiceException.Reason.SECURITY_VIOLATION,
                    "Service provider requires that communication be established " 
                    + "using the following ssl modes " + Arrays.toString(restrictSSLModes) );
        }
    }

	public void secureRequest(ClientRequest request, CipherKey digitalKey) throws WebServiceException {

        // The timestamp and nonce make each signature different even for identical requests.
        long timestamp = SecurityUtils.createTimestampUTCInSeconds();
        String nonce = SecurityUtils.createNonce();
        
        // By storing properties in a TreeMap, the properties will be retrieved in the proper "alphabetical" order.
        Map<String,String> params = new TreeMap<String,String>();
        params.put("secure_signature_method", digitalKey.getSignatureMethod());
        params.put("secure_timestamp", String.valueOf(timestamp));
        params.put("secure_nonce",nonce);
        params.put("secure_version","1.0");
        params.put("realm",config.getDomain());
        params.put("secure_identity_key", identityKey);
        
        // Computed before secure_signature is added, so the signature never covers itself.
        String baseSignature = SecurityUtils.generateBaseSignature(request, params);
        
        // Added to the same sorted map, so in the header it falls between secure_nonce and
        // secure_signature_method.
        params.put("secure_signature", digitalKey.sign(baseSignature));
        
        buildAuthorizationHeader(request, params);
    }
	
	private boolean supportsSSLMode(SSLMode mode) {
	    
	    // An empty restriction list accepts every mode; otherwise the loop stops at the first
	    // match, and a non-null mode is needed.
	    boolean supports = (restrictSSLModes.length == 0);
	    
	    if (! supports) {
	        
	        for (int i = 0; i < restrictSSLModes.length && ! supports; i++) {
	            supports = mode.equals(restrictSSLModes[i]);
	        }
	    }
	    
	    return supports;
	}
	
	public boolean isDestroyed() {
		return destroyed;
	}
	
	public void destroy() throws WebServiceException {
		destroyed = true;
	}

    //------------------------------------------------------------------------
    //         Supporting Methods
    //------------------------------------------------------------------------
    
    void setIdentity(String identity) {
        this.identityKey = identity;
    }
    
    public SSLMode[] getRestrictSSLModes() {
        return restrictSSLModes;
    }
	
    /*
     * Adds the "Authorization" header values to the request: first "FSCWS", followed by the
     * realm if one is given, then one encoded name="value" entry per remaining parameter, e.g.
     * 
     * Authorization: FSCWS realm="...", secure_signature_method="...", secure_timestamp="...", ...
     */
    static void buildAuthorizationHeader(ClientRequest request, Map<String,String> params) {
        
        // Removed from the map so it appears only once, inside the leading "FSCWS" value; an empty
        // realm is omitted.
        String realm = params.remove("realm");
        String realmValue = "";
        if (realm != null && realm.length() > 0) {
            realmValue = " realm=\"" + realm + "\"";
        }
        
        // Every entry is appended as a separate value of the same Authorization header, so the
        // order of the calls sets the header's order.
        request.addHeaderParamArrayValue("Authorization", "FSCWS" + realmValue);
        
        Iterator<String> itr = params.keySet().iterator();
        
        while (itr.hasNext()) {
            String name  = itr.next();
            String value = params.get(name);
            

            request.addHeaderParamArrayValue("Authorization", buildAuthorizationHeaderValue(name,value));
            
        }
        
    }
    
    private static String buildAuthorizationHeaderValue(String name, String value) {
        StringBuilder v = new StringBuilder();
        // Both the name and the value go through SecurityUtils.encode before being quoted.
        v.append(SecurityUtils.encode(name));
        v.append("=");
        v.append("\"");
        v.append(SecurityUtils.encode(value));
        v.append("\"");
        return v.toString();
    }
    
    public String getIdentityKey() {
        return identityKey;
    }  

}
