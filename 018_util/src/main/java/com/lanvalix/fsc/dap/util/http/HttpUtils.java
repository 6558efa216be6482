package com.lanvalix.fsc.dap.util.http;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Utilities for HTTP requests.
 * 
 *
 */
public abstract class HttpUtils {

    /**
     * Returns the IP address of the originator of the given request object.
     * If running behind a load balancer or proxy server, the IP may be
     * returned as a set of IP's separated by commas.  If so, the first
     * IP is the originator.
     * @param request object
     * @return ip address String
     */
    public static final String getRequestIP(final HttpServletRequest request) {

        String requestIP = null;
        if (request != null) {
                @SuppressWarnings("unchecked")
                final
                Enumeration<String> forwardIPs = request.getHeaders("X-Forwarded-For");
                // Only the first X-Forwarded-For header is read. Any later headers of the same
                // name are ignored.
                if (forwardIPs != null && forwardIPs.hasMoreElements()) {
                    requestIP = forwardIPs.nextElement();
                }
            if (requestIP != null) {
                final String[] requestIPs = StringUtils.split(requestIP, ',');
                requestIP = requestIPs.length > 0 ? requestIPs[0].trim() : null;
            }
            if (requestIP == null) {
                requestIP = request.getRemoteAddr();
            }
        }
        if (requestIP == null) {
            // Returned when the request is null or no address was found.
            requestIP = "0.0.0.0";
        }
        return requestIP;
    }
    
    /**
     * Try to retrieve the node for the sticky session from the mod_cluster.  If null, then
     * it isn't running in a clustered environment and therefore the node is taken from the
     * request server name instead.
     * @param request
     * @return the node from the mod_cluster or the server name
     */
    public final static String getNodeIP(final HttpServletRequest request) {
        // When this property is unset, request must be non-null, or getServerName throws
        // NullPointerException.
        String nodeIP = System.getProperty("jboss.mod_cluster.jvmRoute");
        if (nodeIP == null) {
            // No mod_cluster route is set; fall back to the server name of the request.
            nodeIP = request.getServerName();
        }
        return nodeIP;
    }
    
    /**
     * Returns the User-Agent header string from the given request object.
     * @param request object
     * @return user-agent string
     */
    public static final String getUserAgent(final HttpServletRequest request) {

        String userAgent = null;
        if (request != null) {
            // Prefer a browser agent passed as a request parameter; otherwise
            // get it from the header.
            userAgent = request.getParameter("browserAgent");
            if (userAgent == null) {
                userAgent = request.getHeader("User-Agent");
            }
        }
        return userAgent;
    }
}
