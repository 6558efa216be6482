package com.lanvalix.fsc.ws.server.servlet;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.WebServiceUtils;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Filter used to log accesses to web services
 *
 */
public abstract class LogFilter implements Filter {
	/**
	 * The name of the request attribute used to stash the request ID
	 */
	public static final String ATTRIBUTE_REQUEST_ID = "REQUEST_ID";
	
	/**
	 * Header containing address of original requestor (provided when proxied)
	 */
	public static final String HEADER_X_FORWARDED_FOR = "X-Forwarded-For";
	
	/**
	 * Stores the value used to label the current instance.  This string is used to help
	 * disambiguate multiple LogFilter instantiations with the application context.
	 */
	private String logLabel = null;
	
	/**
	 * The logger used when beginning the request.
	 */
	private Logger beginRequestLogger = null;
	
	/**
	 * The logger used when ending a request.
	 */
	private Logger completeRequestLogger = null;

	/**
	 * Initializes the filter, which can be optionally provided a 
	 * "logLabel" init parameter containing the label value used
	 * to identify the filter.
	 * 
	 * @param filterConfig The configuration to use in initializing it.
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterConfig) {
		// Stores the log label
		logLabel = filterConfig.getInitParameter("logLabel");
		if (logLabel == null) {
			logLabel = "";
		}

		// Configures the loggers to use the log label to identify itself.
		beginRequestLogger = LoggerFactory.getLogger("request.begin." + logLabel);
		completeRequestLogger = LoggerFactory.getLogger("request.end." + logLabel);
	}

	/** @see javax.servlet.Filter#destroy() */
	public void destroy() {}

	/** @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain) */
	public void doFilter(ServletRequest servletRequest, ServletResponse response, FilterChain chain) throws ServletException, IOException {
		// Assumes an HTTP request; any other request type fails this cast with a
		// ClassCastException.
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		long startTime = System.currentTimeMillis();
		
		// The identity is put on the thread before the chain runs so downstream code can read it.
		// It is cleared in the inner finally so a pooled container thread does not carry it into
		// its next request.
		ApplicationIdentity identity = ApplicationIdentity.fromRequest(request);
		ApplicationIdentity.setThreadLocalIdentity(identity);
		String refID = request.getParameter("refID");
		// Stays null if logStartOfRequest throws, and logEndOfRequest still runs with that null
		// ID.
		String requestID = null;
		try {
			// Logs the beginning of the request
			requestID = logStartOfRequest(identity, request, refID);
			
			// allow request to be processed
			chain.doFilter(request, response);
		} finally {
			// The nested finally clears the MDC and the thread-local identity even when
			// logEndOfRequest or endRequest throws.
			try {
				// Logs the end of the request
				logEndOfRequest(identity, request, refID, requestID, startTime);				
			} finally {
				// Clear from MDC
				MDC.remove("REQUEST_ID");				
				
				// clear from thread local
				ApplicationIdentity.clearThreadLocalIdentity();
			}
		}
	}

	
	/**
	 * A null ID from beginRequest suppresses the MDC entry, the request attribute and the begin
	 * log line.
	 */
	private String logStartOfRequest(ApplicationIdentity identity, HttpServletRequest request, String refID) {
		String requestID = beginRequest(identity, request, refID, getSessionID(request));
		if (requestID != null) {
			// This MDC key must stay equal to the literal removed in doFilter, or the entry
			// outlives the request.
			MDC.put(ATTRIBUTE_REQUEST_ID, requestID.toString());
			request.setAttribute(ATTRIBUTE_REQUEST_ID, requestID);
			if(beginRequestLogger.isInfoEnabled()) {
				beginRequestLogger.info("Begin Request: " +requestID);
			}
		}
		return requestID;
	}

	private void logEndOfRequest(ApplicationIdentity identity, HttpServletRequest request, String refID, String requestID, long startTime) {
		// Wall-clock milliseconds, covering beginRequest, the rest of the chain and endRequest's
		// caller up to here.
		long duration = System.currentTimeMillis() - startTime;				
		// The session is read again because the chain may have created or invalidated one since
		// the request began.
		String sessionID = getSessionID(request);
		endRequest(identity, request, refID, requestID, sessionID, duration);  		

		// Produces a line such as "\t<addr>( RID: 42 SID: abc ) <identity>\t[15] GET /svc?a=1".
		// Each optional part appears only when its value is non-null.
		if(request != null && completeRequestLogger.isInfoEnabled()) {
			StringBuilder sb = new StringBuilder();
			sb.append("\t").append(request.getRemoteAddr());
			sb.append("(");
			String xForwardedFor = request.getHeader(HEADER_X_FORWARDED_FOR);
			if(xForwardedFor != null) {
				sb.append(" FOR: ").append(xForwardedFor);
			}
			if(requestID != null) {
				sb.append(" RID: ").append(requestID);
			}
			if(sessionID != null) {
				sb.append(" SID: ").append(sessionID);
			}
			sb.append(" )");			
			if(identity != null) {
				sb.append(" ").append(identity.toString());
			}
			sb.append("\t[").append(duration).append("]");
			sb.append(" ").append(getMethod(request));
			sb.append(" ").append(getRequestURL(request));
			
			completeRequestLogger.info(sb.toString());
		}
	}

	/**
	 * Returns the session ID associated with the supplied request.  This
	 * method is attempting to indicate if a session is associated with
	 * the current request (without creating one).
	 * 
	 * @param request The request to inspect
	 * @return The session ID associated
	 */
	private String getSessionID(HttpServletRequest request) {
		String sessionID = null;
		// Passing false inspects the current session without creating one as a side effect of
		// logging.
		HttpSession session = request.getSession(false);
		if (session != null) {
			sessionID = session.getId();
		}
		return sessionID;
	}

	/**
	 * A null method is logged as "???"; any other method is upper-cased.
	 */
	private String getMethod(HttpServletRequest request) {
		String method = request.getMethod();
		if (request.getMethod() != null) {
			method = method.toUpperCase();
		} else {
			method = "???";
		}
		return method;
	}
	
	private String getRequestURL(HttpServletRequest request) {
		StringBuffer sb = new StringBuffer(1024);
		if(request != null) {
			String requestURI = request.getRequestURI();
			if(requestURI != null) {
				sb.append(requestURI);
			}
			
			// The "?" separator is added only when at least one parameter value exists.
			String query = getRequestQuery(request);
			if(query.length() > 0) {
				sb.append("?");
			}
			sb.append(query);
		}
		return sb.toString();
	}	
	
	/**
	 * Obtains the query portion of the request.
	 * 
	 * @param request The request to process.
	 * @return The query portion of the request.
	 */
	@SuppressWarnings("rawtypes")
	private String getRequestQuery(HttpServletRequest request) {
		// The query is rebuilt from the parsed parameters, so it also contains form body
		// parameters. A repeated name appears once per value, in getParameterNames order.
		StringBuilder query = new StringBuilder();
		Enumeration paramNames = request.getParameterNames();
		while (paramNames.hasMoreElements()) {
			String name = (String) paramNames.nextElement();
			String[] values = request.getParameterValues(name);		
			// Falls back to UTF-8 when the request declares no character encoding.
			String encoding = request.getCharacterEncoding();
			if (encoding == null) {
				encoding = "UTF-8";
			}
			for (int i = 0; i < values.length; i++) {
				WebServiceUtils.appendParam(query, name, values[i], encoding, true);
			}
		}
		return query.toString();
	}	

	/**
	 * Callback when a request is begun.
	 * 
	 * @param identity Identity of the requester
	 * @param request The request made (by identity)
	 * @param refID The reference ID supplied with the request (if any)
	 * @param sessionID the ID of the session asociated with the current
	 * request (if any).
	 * @return the ID of the request, or null if it's to be suppressed.
	 */
	public abstract String beginRequest(ApplicationIdentity identity, HttpServletRequest request, String refID, String sessionID);
	
	/**
	 * Callback when a request has been completed.
	 * 
	 * @param identity The requester's identity
	 * @param request The request made
	 * @param refID The reference ID supplied with the request (if any)
	 * @param requestID ID assigned to the request (if any)
	 * @param sessionID ID of the session associated with the request (if any)
	 * @param duration The time spent processing the request.
	 */
	public abstract void endRequest(ApplicationIdentity identity, HttpServletRequest request, String refID, String requestID, String sessionID, long duration);
}
