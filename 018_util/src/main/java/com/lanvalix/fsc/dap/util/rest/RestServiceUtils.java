/*
 * Reads client-supplied values (session token, device GUID, platform and version strings) from an
 * HTTP request, and decides whether the reader app version is new enough for EPUB. Every public
 * getter goes through getRequestProperty, which tries the header, then the parameter, then a
 * cookie of the same name. The session token checks a request attribute before all of these. A
 * null request yields null or false rather than an exception.
 */
package com.lanvalix.fsc.dap.util.rest;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility methods for Rest resource services.
 * 
 */
public class RestServiceUtils {
    public static final String SESSION_TOKEN_KEY = "sessionToken";
    public static final String DEVICE_GUID_KEY = "deviceGuid";
    public static final String PLATFORM_KEY = "Reader-Platform";
    public static final String APP_VERSION_KEY = "Reader-AppVersion";
    public static final String JS_VERSION_KEY = "Reader-JsVersion";

    private RestServiceUtils() {
    }

    /**
     * A request attribute under this key takes priority over anything the client sent in headers,
     * parameters or cookies.
     */
    public static String getSessionTokenFromRequest(HttpServletRequest request) {
        String sessionToken = null;
        if (request != null) {
            sessionToken = (String) request.getAttribute(SESSION_TOKEN_KEY);
            if (sessionToken == null) {
                sessionToken = getRequestProperty(request, SESSION_TOKEN_KEY);
            }
        }
        return sessionToken;
    }

    public static String getDeviceGuidFromRequest(HttpServletRequest request) {
        return getRequestProperty(request, DEVICE_GUID_KEY);
    }

    /**
     * The first non-null source wins, so a header hides a parameter or cookie of the same name,
     * and an empty header string still counts as found.
     */
    private static String getRequestProperty(HttpServletRequest request, String name) {
        String result = null;
        if (request != null) {
            result = request.getHeader(name);
            if (result == null) {
                result = request.getParameter(name);
            }
            if (result == null) {
                result = getCookieValue(request, name);
            }
        }
        return result;
    }

    private static String getCookieValue(HttpServletRequest request, String cookieName) {
        String cookieValue = null;
        if (request != null) {
            Cookie[] cookies = request.getCookies();
            if (cookies == null) {
                return null;
            }
            // Names are compared case-sensitively, and if several cookies share a name the first
            // one is used.
            for (int i = 0; i < cookies.length; i++) {
                if (cookies[i].getName().equals(cookieName)) {
                    cookieValue = cookies[i].getValue();
                    break;
                }
            }
        }
        return cookieValue;
    }

    public static String getPlatformFromRequest(HttpServletRequest request) {
        return getRequestProperty(request, PLATFORM_KEY);
    }

    public static String getAppVersionFromRequest(HttpServletRequest request) {
        return getRequestProperty(request, APP_VERSION_KEY);
    }

    public static String getJsVersionFromRequest(HttpServletRequest request) {
        return getRequestProperty(request, JS_VERSION_KEY);
    }

    /**
     * Parses the app version as major.minor: "2.5" and "3" give true, "1.9" gives false. A missing
     * or non-numeric part counts as 0, so "2" and "2.x" also pass.
     */
    public static boolean isReaderVersionEpubCompatible(HttpServletRequest request) {
        String appVersion = getAppVersionFromRequest(request);
        if (StringUtils.isNotBlank(appVersion)) {
            String[] appVersionTokens = appVersion.split("\\.");
            int appVersionM = 0;
            int appVersionN = 0;
            try {
                appVersionM = Integer.parseInt(appVersionTokens[0]);
            } catch (Throwable t) {
            }
            // Catching Throwable also covers the index error when the version has no second
            // component.
            try {
                appVersionN = Integer.parseInt(appVersionTokens[1]);
            } catch (Throwable t) {
            }
            if (appVersionM > 2 || appVersionM == 2 && appVersionN >= 0) {
                return true;
            }
        }
        return false;
    }
}
