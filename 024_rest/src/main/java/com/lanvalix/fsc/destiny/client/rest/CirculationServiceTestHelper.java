/*
 * Test client that calls the circulation REST endpoints over HTTP on the local host and parses
 * each reply into a typed result. Every method builds the URL from the session's version path and
 * the endpoint name, then appends its arguments as query parameters. It sends the session's
 * JSESSIONID cookie when one is known and requests JSON through the Accept header when useJSON is
 * set. A status from 200 to 399 stores the response's session cookie back into the RestSession and
 * parses the body into the result type. Any other status parses the body into an error that is
 * thrown. Because the cookie is carried forward, calls made in order with one RestSession share
 * the same server session.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.destiny.client.rest.data.CheckinResult;
import com.lanvalix.fsc.destiny.client.rest.data.CheckoutResult;
import com.lanvalix.fsc.destiny.client.rest.data.CopyInfoResult;
import com.lanvalix.fsc.destiny.client.rest.data.PatronInfoResult;
import com.lanvalix.fsc.destiny.client.rest.data.ScanPatronResult;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.URLHelper;

import java.net.HttpURLConnection;
import java.net.URL;

import org.hibernate.util.StringHelper;

public class CirculationServiceTestHelper extends BaseRestServiceTestHelper {
	
	/**
	 * The int and boolean arguments are sent as their String.valueOf text. For example,
	 * collectionType 1 and inLibraryUse false become the parameters collectionType=1 and
	 * inLibraryUse=false.
	 */
	public static CheckinResult doCheckin(RestSession session, boolean useJSON, String contextName, String site, int collectionType, String barcode, boolean inLibraryUse) throws Exception {
		// The version path is concatenated directly before "circulation/", so it has to end in a
		// slash. For example, "v4/" yields /rest/v4/circulation/checkin, which reaches the
		// version-4 service.
		String urlAddress = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "circulation/checkin";
		urlAddress = URLHelper.addHREFParam(urlAddress, "contextName", contextName);
		urlAddress = URLHelper.addHREFParam(urlAddress, "site", site);
		urlAddress = URLHelper.addHREFParam(urlAddress, "collectionType", String.valueOf(collectionType));
		urlAddress = URLHelper.addHREFParam(urlAddress, "barcode", barcode);
		urlAddress = URLHelper.addHREFParam(urlAddress, "inLibraryUse", String.valueOf(inLibraryUse));
		URL url = new URL(urlAddress);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// The cookie is added only for a non-empty session ID, so the first call on a fresh
		// session goes without one and picks up the ID from the response.
		if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
			conn.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
		}
		if (useJSON) {
			// Without this header the server's default representation is returned, and parseResult
			// has to be told the same format through useJSON.
			conn.setRequestProperty("Accept", "application/json");
		}

		// The body is read before the status is checked, and the same text feeds either
		// parseResult or parseCogniteError.
		String text = URLHelper.parseHttpURLConnectionBodyContents(conn);

		// Redirect statuses count as success here because the accepted range is 200 up to but not
		// including 400.
		if (conn.getResponseCode() >= 200 && conn.getResponseCode() < 400) {
			if (session != null) {
				// The session ID from the response replaces the stored one so that the next call
				// continues the same server session.
				setSessionCookieFromResponse(conn, session);
			}
			return parseResult(text, useJSON, CheckinResult.class);
		} else {
			throw parseCogniteError(text, useJSON);
		}
	}
	
	/**
	 * Targets the scanpatron endpoint. With a "v4/" version path, this is
	 * CirculationService4.scanPatron, which may return a single patron, a hit list or an
	 * unsuccessful result, all with a success status.
	 */
	public static ScanPatronResult doScanPatron(RestSession session, boolean useJSON, String contextName, String site, String barcode) throws Exception {
		String urlAddress = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "circulation/scanpatron";
		urlAddress = URLHelper.addHREFParam(urlAddress, "contextName", contextName);
		urlAddress = URLHelper.addHREFParam(urlAddress, "site", site);
		urlAddress = URLHelper.addHREFParam(urlAddress, "barcode", barcode);
		URL url = new URL(urlAddress);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
			conn.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
		}
		if (useJSON) {
			conn.setRequestProperty("Accept", "application/json");
		}

		String text = URLHelper.parseHttpURLConnectionBodyContents(conn);

		if (conn.getResponseCode() >= 200 && conn.getResponseCode() < 400) {
			if (session != null) {
				setSessionCookieFromResponse(conn, session);
			}
			return parseResult(text, useJSON, ScanPatronResult.class);
		} else {
			throw parseCogniteError(text, useJSON);
		}
	}
	
	/**
	 * Targets patronstatus, which returns a success status both for a hit list and for
	 * patronNotFound. Only backend exceptions lead to the thrown error.
	 */
	public static PatronInfoResult doPatronStatus(RestSession session, boolean useJSON, String contextName, String site, String barcode) throws Exception {
		String urlAddress = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "circulation/patronstatus";
		urlAddress = URLHelper.addHREFParam(urlAddress, "contextName", contextName);
		urlAddress = URLHelper.addHREFParam(urlAddress, "site", site);
		urlAddress = URLHelper.addHREFParam(urlAddress, "barcode", barcode);
		URL url = new URL(urlAddress);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
			conn.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
		}
		if (useJSON) {
			conn.setRequestProperty("Accept", "application/json");
		}

		String text = URLHelper.parseHttpURLConnectionBodyContents(conn);

		if (conn.getResponseCode() >= 200 && conn.getResponseCode() < 400) {
			if (session != null) {
				setSessionCookieFromResponse(conn, session);
			}
			return parseResult(text, useJSON, PatronInfoResult.class);
		} else {
			throw parseCogniteError(text, useJSON);
		}
	}
	
	/**
	 * Same request flow as checkin, but without inLibraryUse, and parsed into CopyInfoResult.
	 */
	public static CopyInfoResult doCopyStatus(RestSession session, boolean useJSON, String contextName, String site, int collectionType, String barcode) throws Exception {
		String urlAddress = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "circulation/copystatus";
		urlAddress = URLHelper.addHREFParam(urlAddress, "contextName", contextName);
		urlAddress = URLHelper.addHREFParam(urlAddress, "site", site);
		urlAddress = URLHelper.addHREFParam(urlAddress, "collectionType", String.valueOf(collectionType));
		urlAddress = URLHelper.addHREFParam(urlAddress, "barcode", barcode);
		URL url = new URL(urlAddress);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
			conn.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
		}
		if (useJSON) {
			conn.setRequestProperty("Accept", "application/json");
		}

		String text = URLHelper.parseHttpURLConnectionBodyContents(conn);

		if (conn.getResponseCode() >= 200 && conn.getResponseCode() < 400) {
			if (session != null) {
				setSessionCookieFromResponse(conn, session);
			}
			return parseResult(text, useJSON, CopyInfoResult.class);
		} else {
			throw parseCogniteError(text, useJSON);
		}
	}
	
	/**
	 * Sends overrideBlocks as "true" or "false". A null patronID goes through
	 * String.valueOf(Object) and is sent as the text "null".
	 */
	public static CheckoutResult doCheckout(RestSession session, boolean useJSON, String contextName, String site, int collectionType, String barcode, boolean overrideBlocks, Long patronID) throws Exception {
		String urlAddress = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "circulation/checkout";
		urlAddress = URLHelper.addHREFParam(urlAddress, "contextName", contextName);
		urlAddress = URLHelper.addHREFParam(urlAddress, "site", site);
		urlAddress = URLHelper.addHREFParam(urlAddress, "collectionType", String.valueOf(collectionType));
		urlAddress = URLHelper.addHREFParam(urlAddress, "barcode", barcode);
		urlAddress = URLHelper.addHREFParam(urlAddress, "overrideBlocks", String.valueOf(overrideBlocks));
		urlAddress = URLHelper.addHREFParam(urlAddress, "patronID", String.valueOf(patronID));
		URL url = new URL(urlAddress);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
			conn.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
		}
		if (useJSON) {
			conn.setRequestProperty("Accept", "application/json");
		}

		String text = URLHelper.parseHttpURLConnectionBodyContents(conn);

		if (conn.getResponseCode() >= 200 && conn.getResponseCode() < 400) {
			if (session != null) {
				setSessionCookieFromResponse(conn, session);
			}
			return parseResult(text, useJSON, CheckoutResult.class);
		} else {
			throw parseCogniteError(text, useJSON);
		}
	}
	
}
