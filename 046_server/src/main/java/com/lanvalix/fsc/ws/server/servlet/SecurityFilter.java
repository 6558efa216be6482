package com.lanvalix.fsc.ws.server.servlet;

import com.lanvalix.fsc.crypto.FSCBase64;
import com.lanvalix.fsc.ws.client.SecurityUtils;
import com.lanvalix.fsc.ws.client.WebServiceException;
import com.lanvalix.fsc.ws.client.WebServiceUtils;
import com.lanvalix.fsc.ws.client.plugin.CipherKey;
import com.lanvalix.fsc.ws.server.security.plugin.SecurityVerifier;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unchecked")
public class SecurityFilter<T> implements Filter {
	private static Logger log = LoggerFactory.getLogger(SecurityFilter.class);
	
	public static final String PROPERTY_VERIFIER_CLASS = "verifierClass";
	
    /**
     * Set either by the constructor or by init. A non-empty verifierClass parameter replaces a
     * verifier supplied by the constructor.
     */
    private SecurityVerifier<T> verifier = null;

    /**
     * No-args constructor.  The verifier is then loaded in init.
     */
    public SecurityFilter() {
    }
    
    public SecurityFilter(SecurityVerifier<T> verifier) {
    	this.verifier = verifier;
    }

	/**
	 * Initializes the filter with the security verifier as per the 
	 * parameters provided in the filter config.  It accepts the
	 * "verifierClass" config parameter to indicate which class to use.
	 * 
	 * @param filterConfig The configuration to use in initializing it.
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		StringBuilder exceptionMessage = new StringBuilder();
		String className = filterConfig.getInitParameter(PROPERTY_VERIFIER_CLASS); 
		// Without a class name, init succeeds only if a verifier was already supplied through the
		// constructor.
		if(className != null && className.length() > 0) {
			try {
				// New instance of the class by reflection
				Class<?> clazz = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
				if(SecurityVerifier.class.isAssignableFrom(clazz)) {
					// Requires an accessible no-argument constructor; otherwise
					// InstantiationException or IllegalAccessException is caught below.
					verifier = (SecurityVerifier<T>) clazz.newInstance();
				} else {
					exceptionMessage.append("Could not initialize security verifier \"" + className + "\".");
				}
			} catch (ClassNotFoundException ex) {
				exceptionMessage.append("Could not initialize security verifier \"" + className + "\".");				
			} catch (InstantiationException e) {
				exceptionMessage.append("Could not initialize security verifier \"" + className + "\".");
			} catch (IllegalAccessException e) {
				exceptionMessage.append("Could not initialize security verifier \"" + className + "\".");
			}
		}
		
		// Fails if no verifier is available
		if(verifier == null) {
			// Appends exception message separator semantically delimiting
			// thrown error from prior ones generated as a consequence of this.
			if(exceptionMessage.length() > 0) {
				// Two spaces separate the messages, e.g. "Could not initialize security verifier
				// "X".  Init parameter verifierClass must ...".
				exceptionMessage.append("  ");
			}
			exceptionMessage.append("Init parameter " + PROPERTY_VERIFIER_CLASS + " must represent a class implementing SecurityVerifier.");
			// Load errors are reported only when no verifier remains; with a constructor-supplied
			// verifier they are dropped.
			throw new ServletException(exceptionMessage.toString());
		}
	}

	/**
	 * Implements the filter, which tests and translates the security parameters
	 * supplied via secure parameters passed along secure_ prefixed parameters.
	 * Note, the secure parameters are processed but are left in place.
	 * 
	 * @param request
	 *            the servlet request.
	 * @param response
	 *            the servlet response.
	 * @param chain
	 *            the filter chain to proceed to.
	 * @throws IOException
	 *             upon I/O errors or servlet errors during
	 *             {@link FilterChain#doFilter(ServletRequest, ServletResponse)}.
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest servletRequest = (HttpServletRequest) request;
		HttpServletResponse servletResponse = (HttpServletResponse) response;
		
		// Deny by default: every path that does not set this to true answers 401.
		boolean verified = false;
		try {
			// A ServletException from header decoding is not caught here and propagates out of the
			// filter.
			Map<String, String> secureParams = getAuthorizationParams(servletRequest);
			// Each secure value is taken from the Authorization header first and from request
			// parameters only when the header lacks it.
			String identityKey = getSecureParam(servletRequest, secureParams, "secure_identity_key");
			String signatureMethod = getSecureParam(servletRequest, secureParams, "secure_signature_method");
			String digitalSignature = getSecureParam(servletRequest, secureParams, "secure_signature");
			String nonce = getSecureParam(servletRequest, secureParams, "secure_nonce");
			String version = getSecureParam(servletRequest, secureParams, "secure_version");
			// Timestamp and package are not part of the null check. A missing timestamp makes
			// Long.valueOf throw NumberFormatException, which leaves the request unverified.
			String timestamp = getSecureParam(servletRequest, secureParams, "secure_timestamp");
			String encryptedPack = getSecureParam(servletRequest, secureParams, "secure_package");

			if (signatureMethod != null && digitalSignature != null && nonce != null && version != null && identityKey != null) {
				// identityKey names the parameter or header that carries the identity; its own
				// value is not the identity.
				String identity = request.getParameter(identityKey);
				if (identity == null) {
					identity = servletRequest.getHeader(identityKey);
				}
				if (identity != null) {
					T secretKey = null; 
					String refID = servletRequest.getParameter("refID");
					try {
						// An exception from the lookup is logged and treated like a null secret.
						secretKey = verifier.lookupSecret(identity);
					} catch (Exception ex) {
						log.error("Could not validate security credentials for identity: " + identity + " (refID: " + refID + ")", ex);
				    }
					if (secretKey != null) {
						CipherKey cipherKey = verifier.createCipherKey(signatureMethod, secretKey);
						// Decryption runs before signing so the base signature covers decrypted
						// parameters together with the plain ones.
						servletRequest = decryptParams(servletRequest, cipherKey, encryptedPack);
						String baseSignature = generateBaseSignature(servletRequest, secureParams);
						
						verified = cipherKey.verify(baseSignature, digitalSignature) && verifier.verifyTimestampAndNonce(Long.valueOf(timestamp), nonce);
					} else {
						log.error("Could not validate security credentials (null translation) for identity: " + identity + " (refID: " + refID + ")");
					}
				}
			}
		} catch (NumberFormatException e) {
			// missing or malformed timestamp: the request stays unverified
		}

		// allow request to be processed
		if (verified) {
			// Downstream filters receive the possibly wrapped request and therefore see the
			// decrypted parameters.
			chain.doFilter(servletRequest, servletResponse);
		} else {
			// Only the status is set; the chain is not called and no body is written.
			servletResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		}
		
	}
	

	/**
	 * Obtains a base signature for the supplied request.
	 * 
	 * @param request The request to access.
	 * @param secureParams Additional secured params.
	 * @return A base signature to use.
	 */
    protected String generateBaseSignature(HttpServletRequest request, Map<String, String> secureParams) {
    	// Signs the URI together with the request parameters and the header parameters;
    	// secureParams may be null here.
    	return SecurityUtils.generateBaseSignature(request.getRequestURI(), new Map[]{request.getParameterMap(), secureParams});
    }
	
	/**
	 * Decrypts the parameters uses for the service if provided.
	 * 
	 * @param request The original request
	 * @param digitalKey The key to use in unpacking the package.
	 * @param encryptedPack The encrypted package to be unpacked.
	 * @return The request to use after decrypting parameters.
	 */
	HttpServletRequest decryptParams(HttpServletRequest request, CipherKey digitalKey, String encryptedPack) {
		// Without a package the original request is returned unwrapped.
		HttpServletRequest result = request;
		if(encryptedPack != null && encryptedPack.length() > 0) {
			MutableHttpServletRequest mutableRequest = new MutableHttpServletRequest(request);
			try {
				byte[] decoded = FSCBase64.decode(encryptedPack);
				byte[] decrypted = digitalKey.decrypt(decoded);
				// The decrypted bytes are read as a UTF-8 parameter string and added to the copied
				// parameters.
				String extraParams = new String(decrypted, "UTF-8");
				WebServiceUtils.populateParamsMap(extraParams, mutableRequest.getParameters(), null);
				result = mutableRequest;
			} catch (UnsupportedEncodingException ex) {
				throw new WebServiceException(WebServiceException.Reason.UNSUPPORTED_ENCODING, "Failed to decrypt parameters for request", ex);
			}
		}
		return result;
	}
	
	/**
	 * Obtains and extracts the security parameters from the authorization header(s).
	 * These are identified as the collection of parameters provided after the
	 * "FSCWS" authorization method are obtained.
	 * 
	 * @param request The request to inspect
	 * @return The map associating parameters to values contained within the authorization 
	 * header(s).  Null if no such parameters are found.
	 * @throws ServletException If an error occurs.
	 */
    static Map<String, String> getAuthorizationParams(HttpServletRequest request) throws ServletException {
    	Map<String, String> map = null;
		// Every Authorization header is scanned, and each is split on commas into key=value pairs.
		Enumeration<String> enumer = request.getHeaders("Authorization");
		boolean schemeFound = false;
		while(enumer != null && enumer.hasMoreElements()) {
			String superElement = enumer.nextElement();
			String[] parts = superElement.split(",");
			for (int i = 0; i < parts.length; i++) {
				String element = parts[i];
				// The limit of 2 keeps any further '=' in the value, e.g. "sig=ab==" gives key
				// "sig" and value "ab==".
				String[] array = element.split("=",2);
				if (array.length==2) {
					String encoding = request.getCharacterEncoding();
					String key = decode(array[0], encoding == null ? "UTF-8" : encoding).trim();
					String value = decode(array[1], encoding == null ? "UTF-8" : encoding);
					
					// Each FSCWS marker starts a fresh map, discarding pairs from any earlier
					// marker. Pairs before the first marker are ignored. E.g. FSCWS
					// secure_nonce="n1" yields secure_nonce -> n1.
					if (key.startsWith("FSCWS")) {
						map = new HashMap<String, String>();
						schemeFound = true;
						key = key.substring("FSCWS".length()).trim();
					}
					if (schemeFound) {
						int beginIndex = 0;
						int endIndex = value.length();
						if (value.startsWith("\"")) {
							beginIndex = 1;
						}
						if (value.endsWith("\"") ) {
							endIndex = value.length() - 1;
						}
						map.put(key, value.substring(beginIndex, endIndex));
					}
				}
			}
		}
	    // Null when no key beginning with FSCWS was found.
	    return map;
	}


    /**
     * Returns the value of the requested secure parameter.
     * 
     * @param request The request to inspect
     * @param secureParams The parameters to also inspect.
     * @param paramName The parameter name to search for.
     * 
     * @return The value extracted.
     */
	private static String getSecureParam(HttpServletRequest request, Map<String, String> secureParams, String paramName) {
		String value = null;
		
		if (secureParams != null) {
			value = secureParams.get(paramName);
		}

		if (value == null) {
			value = request.getParameter(paramName);
		}
		
		return value;
	}

    
	/**
     * Decodes the string provided using the specified character encoding.  This
     * method turns an unsupported encoding into a ServletException.
     * 
     * @param string          the URL-encoded string to decode
     * @param encoding        the encoding in which the string was encoded
     * @return                the decoded string
     * @throws ServletException if decoding fails
     */
    private static String decode(String string, String encoding) throws ServletException {
        String result = null;
        try {
			// URL-decoding turns '+' into a space and %XX escapes into characters of the given
			// encoding.
			result = URLDecoder.decode(string, encoding);
		} catch (UnsupportedEncodingException ex) {
			throw new ServletException("Failed to decode " + string, ex);
 		}
    	return result;  
    }  	

	/** @see javax.servlet.Filter#destroy() */
	public void destroy() {
	}
	
	public SecurityVerifier<T> getVerifier() {
		return verifier;
	}
}
