/*
 * Integration tests for the request-size, login-by-IP and session-creation rules of the web
 * filter, driven by HttpUnit against a running server. The static setup built in suite() must
 * exist before setUp runs, because setUp and every test read the site ID from it. Each test calls
 * trackAdds, registers filter properties whose add and remove re-read the filter settings from
 * system properties, and calls removeAdds in a finally block so the properties are undone even
 * when an assertion fails. tearDown resets the filter once more and restores the district-access
 * property that setUp cleared.
 */
package com.lanvalix.fsc.destiny.client.filters;

import com.lanvalix.fsc.common.DestinyJMXConnector;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestRemoteLatch;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.ejb.UtilFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilFacadeBean;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.meterware.httpunit.HttpException;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebLink;
import com.meterware.httpunit.WebRequest;
import com.meterware.httpunit.WebResponse;

import java.io.File;
import java.net.InetAddress;
import java.sql.Connection;

import javax.management.ObjectName;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class DestinyFilterTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final boolean RUNS_STANDALONE = true;

	/**
	 * Both URLs are rebuilt in setUp and point at the same welcome page; they differ only in host,
	 * so the server sees one request from loopback and the other from this machine's own address,
	 * which the allow-list tests rely on.
	 */
	private String URL_LOCALHOST = null;
	private String URL_IP = null;

	/**
	 * Assigned only by suite(); if the class is run without suite(), setUp fails when it calls
	 * setup.getSiteID().
	 */
	private static BaseTestSetup setup;

	public DestinyFilterTest(String name)
	{
		super(name);
	}

	/**
	 * Holds the district-access property value read in setUp; null means it was not set, and
	 * tearDown then leaves it removed.
	 */
	private String oldProp = null;

	protected void setUp() throws Exception
	{
		super.setUp();
		
		// The port string from HttpTestUtil is appended directly after the host name, so it has to
		// carry any separator itself.
		URL_LOCALHOST = "http://localhost" + HttpTestUtil.getDestinyHttpPort() + "/common/welcome.jsp?context="
				+ UserContext.getMyContextName() + "&site=" + setup.getSiteID();
		URL_IP = "http://" + InetAddress.getLocalHost().getHostAddress()
				+ HttpTestUtil.getDestinyHttpPort() + "/common/welcome.jsp?context=" +
				UserContext.getMyContextName() +
				"&site=" + setup.getSiteID();

		// Clear SUPER_USER_DISALLOW_DISTRICT_ACCESS - remember originally set value.

		oldProp = ((UtilFacade) EJBFactory.lookup( UtilFacadeBean.class )).getRemoteProperty( "SUPER_USER_DISALLOW_DISTRICT_ACCESS" );
		((UtilFacade) EJBFactory.lookup( UtilFacadeBean.class )).removeRemoteProperty( "SUPER_USER_DISALLOW_DISTRICT_ACCESS" );
	}

	// reset the filter from the system properties so it does not interfere with other tests

	protected void tearDown() throws Exception
	{
		// The filter is reset before super.tearDown so later tests start from plain system
		// properties; the district-access value is written back only when setUp found one.
		DestinyFilterJMXConsole.resetDestinyFilterWithSystemProperties_TEST_ONLY();
		super.tearDown();
		
		// Restore old value of SUPER_USER_DISALLOW_DISTRICT_ACCESS
		
		if( oldProp != null )
			((UtilFacade) EJBFactory.lookup( UtilFacadeBean.class )).setRemoteProperty( "SUPER_USER_DISALLOW_DISTRICT_ACCESS", oldProp );
	}

	/**
	 * Checks that a GET query string is limited by the external unauthenticated size: the home
	 * page loads before and after a 100-character limit is set, then a 150-character parameter
	 * pushes the URI over the limit.
	 */
	public void testMaxRequestSizeFilterOnGet() throws Exception
	{
		WebConversation wc = new WebConversation();
		WebResponse response = null;
		try
		{
			setup.trackAdds();

			// The first request runs before any limit is added and gives a baseline 200, so a
			// later 414 can only come from the new property.
			String URI = HttpTestUtil.getHomePageURI( new Long(0) );

			response = wc.getResponse( URI );
			assertEquals( 200, response.getResponseCode() );

			// The boolean true goes through the deprecated constructor and maps to Scope.GLOBAL.
			TestDestinyFilterSystemProperty prop = new TestDestinyFilterSystemProperty( "MAX_REQUEST_SIZE_EXTERNAL_NONAUTH", 100, true );
			setup.add( prop );
			response = wc.getResponse( URI );
			assertEquals( 200, response.getResponseCode() );
			// 150 random characters already exceed the 100 limit on their own, whatever the length
			// of the base URI.
			URI = URLHelper.addHREFParam( URI, "bigString", RandomHelper.getChars( 150 ) );

			try
			{
				response = wc.getResponse( URI );
				fail( "should have thrown exception" );
			}
			catch( com.meterware.httpunit.HttpException hex )
			{
				//414 is the return code for "Request-URI Too Large".
				assertEquals( 414, hex.getResponseCode() );
			}
		}
		finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * there is a filter to stop super large requests being posted
	 */
	public void testMaxRequestSizeFilterOnPost() throws Exception
	{
		WebConversation wc = new WebConversation();
		WebResponse response = null;
		try
		{
			setup.trackAdds();

			// A 500 limit on authenticated requests; the check-in form is reached only after
			// login, so this is the limit that applies to the post.
			TestDestinyFilterSystemProperty prop = new TestDestinyFilterSystemProperty( "MAX_REQUEST_SIZE_EXTERNAL_AUTH", 500, true );
			setup.add( prop );

			// log in as site admin
			response = HttpTestUtil.login( wc, setup.getSiteID(), TestPatron.getSiteAdmin( setup.getSiteID() ).getLoginName(), "password" );

			// circ/check in link

			response = HttpTestUtil.followLinkWithID( response, "TopLevelCirculation" );
			response = HttpTestUtil.followLinkWithID( response, "Check In" );

			// post small string to "go"
			WebRequest request = HttpTestUtil.getForm( response ).getRequest( "go" );
			// A short barcode keeps the body under 500 and must pass, which shows the form and
			// session work before the oversize post is tried.
			request.setParameter( "barcode", "T 1" );
			response = wc.getResponse( request );

			assertEquals( 200, response.getResponseCode() );

			// post too large value to "go"
			request.setParameter( "barcode", RandomHelper.getChars( 550 ) );
			try
			{
				// The barcode of 550 characters alone is over 500. An oversize POST body is
				// refused with 413, while an oversize GET URI is refused with 414.
				response = wc.getResponse( request );
				fail( "Should throw exception" );
			}
			catch( com.meterware.httpunit.HttpException hex )
			{
				//413 is the return code for "Payload Too Large".
				assertEquals( 413, hex.getResponseCode() );
			}
		}
		finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Checks that login switches the limit from 500 (unauthenticated) to 1000 (authenticated) on
	 * the same conversation.
	 */
	public void testMaxRequestSizeFilterOnAuthenticated() throws Exception
	{
		WebConversation wc = new WebConversation();
		WebResponse response = null;
		try
		{
			setup.trackAdds();

			TestDestinyFilterSystemProperty prop = new TestDestinyFilterSystemProperty( "MAX_REQUEST_SIZE_EXTERNAL_NONAUTH", 500, true );
			setup.add( prop );

			TestDestinyFilterSystemProperty prop2 = new TestDestinyFilterSystemProperty( "MAX_REQUEST_SIZE_EXTERNAL_AUTH", 1000, true );
			setup.add( prop2 );

			String URI = HttpTestUtil.getHomePageURI( new Long(0) );

			// 513 characters exceed the unauthenticated 500, so the home-page request fails before
			// login.
			URI = URLHelper.addHREFParam( URI, "mischief", RandomHelper.getASCII7String( 513 ) );
			try
			{
				response = wc.getResponse( URI );
				fail( "Exception should be thrown" );
			}
			catch( com.meterware.httpunit.HttpException ex )
			{
				assertEquals( 414, ex.getResponseCode() );
			}

			// once logged in, the larger authenticated limit applies

			response = HttpTestUtil.login( wc, setup.getSiteID(), TestPatron.getSiteAdmin( setup.getSiteID() ).getLoginName(), "password" );

			WebLink link = response.getLinkWithID( "TopLevelCirculation" );

			// circ link

			WebRequest request = link.getRequest();
			// The circulation link is turned into an absolute URL string so extra query parameters
			// can be appended to it.
			URI = request.getURL().toExternalForm();
			URI = URLHelper.addHREFParam( URI, "mischief", RandomHelper.getASCII7String( 513 ) );
			
			// The same 513 characters now fit, because the authenticated limit of 1000 is in
			// force.
			response = wc.getResponse( URI );
			assertEquals( 200, response.getResponseCode() );

			// Appending 600 more characters gives at least 513 + 600 = 1113, over 1000, so the
			// authenticated limit rejects it as well.
			URI = URLHelper.addHREFParam( URI, "mischiefPart2", RandomHelper.getASCII7String( 600 ) );
			try
			{
				response = wc.getResponse( URI );
				fail( "Exception should be thrown" );
			}
			catch( com.meterware.httpunit.HttpException ex )
			{
				assertEquals( 414, ex.getResponseCode() );
			}
		}
		finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Checks that a multipart file upload is counted against the authenticated size limit of 2000.
	 */
	public void testMaxRequestSizeFilterOnMultipartPost() throws Exception
	{
		WebConversation wc = new WebConversation();
		WebResponse response = null;

		int max_request_size = 2000;

		try
		{
			setup.trackAdds();

			TestDestinyFilterSystemProperty prop = new TestDestinyFilterSystemProperty( "MAX_REQUEST_SIZE_EXTERNAL_AUTH", max_request_size, true );
			setup.add( prop );

			// log in as site admin
			response = HttpTestUtil.login( wc, setup.getSiteID(), TestPatron.getSiteAdmin( setup.getSiteID() ).getLoginName(), "password" );

			// catalog/update copies link

			response = HttpTestUtil.followLinkWithID( response, "TopLevelCatalog" );
			response = HttpTestUtil.followLinkWithID( response, "Update Copies" );

			// follow the "Batch Update" link
			response = HttpTestUtil.followLinkWithExactText( response, "Batch Update" );

			// A 5-character file stays far below 2000, so the first upload must succeed.
			File smallFile = FileHelper.createTempFileFromString( RandomHelper.getASCII7String( 5 ), "windows-1252" );
			// 2000 + 500 = 2500 characters written as UTF-8 take at least 2500 bytes, which is
			// over the limit.
			File largeFile = FileHelper.createTempFileFromString( RandomHelper.getChars( max_request_size + 500 ), "UTF-8" );

			// Submit the form with small file selected.
			WebRequest request = HttpTestUtil.getForm( response ).getRequest( "updateCopies" );
			request.selectFile( "fileToUpload", smallFile );
			response = wc.getResponse( request );

			assertEquals( 200, response.getResponseCode() );

			// The same request object is reused with only the file swapped, so the size of the
			// file is the only change between the passing and failing posts.
			request.selectFile( "fileToUpload", largeFile );
			try
			{
				response = wc.getResponse( request );
				fail( "Should throw exception" );
			}
			catch( com.meterware.httpunit.HttpException hex )
			{
				//413 is the return code for "Payload Too Large".
				assertEquals( 413, hex.getResponseCode() );
			}

		}
		finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Checks that clients matching the size allow list get the internal limit of 1000 while other
	 * clients get the external limit of 500.
	 */
	public void testMaxRequestSizeFilterInternalVsExternalIP() throws Exception
	{
		WebConversation wc = new WebConversation();
		WebResponse response = null;
		try
		{
			setup.trackAdds();

			String myIP = InetAddress.getLocalHost().getHostAddress();

			int secondPeriod = myIP.indexOf( ".", myIP.indexOf( "." ) + 1 );
			myIP = myIP.substring( 0, secondPeriod ) + ".*";
			TestDestinyFilterSystemProperty ipList = new TestDestinyFilterSystemProperty( "MAX_REQUEST_SIZE_IP_ALLOW_LIST",
					"10.10.10.1," + myIP );
			setup.add( ipList );

			TestDestinyFilterSystemProperty prop = new TestDestinyFilterSystemProperty( "MAX_REQUEST_SIZE_INTERNAL_NONAUTH", 1000 );
			setup.add( prop );

			TestDestinyFilterSystemProperty prop2 = new TestDestinyFilterSystemProperty( "MAX_REQUEST_SIZE_EXTERNAL_NONAUTH", 500 );
			setup.add( prop2 );

			String URI = URL_LOCALHOST;
			// A 500-character parameter plus the base URL is over 500 but under 1000, so the
			// result depends only on which limit applies.
			URI = URLHelper.addHREFParam( URI, "stuff", RandomHelper.getASCII7String( 500 ) );

			// localhost is external 		
			try
			{
				response = wc.getResponse( URI );
				fail( "Should throw exception" );
			}
			catch( com.meterware.httpunit.HttpException hex )
			{
				assertEquals( 414, hex.getResponseCode() );
			}

			// this computer's IP is in the internal allow list
			URI = URL_IP;
			// The host's address matches the wildcard entry, so the internal 1000 limit applies
			// and the request passes.
			URI = URLHelper.addHREFParam( URI, "stuff", RandomHelper.getASCII7String( 500 ) );
			response = wc.getResponse( URI );
			assertEquals( 200, response.getResponseCode() );

			// A second 500-character parameter is added to the URI that already carries one,
			// giving over 1000 characters, so even the internal limit rejects it.
			URI = URLHelper.addHREFParam( URI, "stuff", RandomHelper.getASCII7String( 500 ) );

			// now the request exceeds the internal limit

			try
			{
				response = wc.getResponse( URI );
				fail( "Should throw exception" );
			}
			catch( com.meterware.httpunit.HttpException hex )
			{
				assertEquals( 414, hex.getResponseCode() );
			}
		}
		finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Checks that, without a size-specific allow list, the default allow list decides internal
	 * versus external, and that a size-specific list then replaces it.
	 */
	public void testMaxRequestSizeFilterExternalIPUsesMasterList() throws Exception
	{
		WebConversation wc = new WebConversation();
		WebResponse response = null;
		try
		{
			setup.trackAdds();

			//change default list to the current computer's IP
			String myIP = InetAddress.getLocalHost().getHostAddress();

			// The default list holds only the host's exact address, so loopback requests count as
			// external.
			TestDestinyFilterSystemProperty ipList = new TestDestinyFilterSystemProperty( "DESTINY_FILTER_DEFAULT_ALLOW_IP_LIST",
					myIP );
			setup.add( ipList );

			//clear the external allow list
			TestDestinyFilterSystemProperty extAllowList = new TestDestinyFilterSystemProperty( "DESTINY_FILTER_EXTERNAL_ALLOW_IP_LIST", null );
			// A null value clears the external allow list, so it cannot let the loopback request
			// through.
			setup.add( extAllowList );

			TestDestinyFilterSystemProperty prop2 = new TestDestinyFilterSystemProperty( "MAX_REQUEST_SIZE_EXTERNAL_NONAUTH", 500 );
			setup.add( prop2 );

			String URI = URL_LOCALHOST;

			URI = URLHelper.addHREFParam( URI, "stuff", RandomHelper.getASCII7String( 500 ) );

			// localhost is not in the master list of allowed IPs, so it should be blocked
			try
			{
				response = wc.getResponse( URI );
				fail( "Should throw exception" );
			}
			catch( com.meterware.httpunit.HttpException hex )
			{
				assertEquals( 414, hex.getResponseCode() );
			}

			//it is listed in the IP list 
			URI = URL_IP;
			URI = URLHelper.addHREFParam( URI, "stuff", RandomHelper.getASCII7String( 500 ) );
			response = wc.getResponse( URI );
			assertEquals( 200, response.getResponseCode() );

			//
			// Add a size specific allow list, which replaces the master list for this filter
			//
			setup.add( new TestDestinyFilterSystemProperty( "MAX_REQUEST_SIZE_IP_ALLOW_LIST", "127.0.0.1" ) );

			// With the size list set to loopback only, the host's address is external again; the
			// URI still holds the URL_IP request from before and now fails.
			try
			{
				response = wc.getResponse( URI );
				fail( "Should throw exception" );
			}
			catch( com.meterware.httpunit.HttpException hex )
			{
				assertEquals( 414, hex.getResponseCode() );
			}

			//it is listed in the IP list 
			URI = URL_LOCALHOST;
			URI = URLHelper.addHREFParam( URI, "stuff", RandomHelper.getASCII7String( 500 ) );
			// Loopback is on the size list, so the 500 limit no longer applies to it.
			response = wc.getResponse( URI );
			assertEquals( 200, response.getResponseCode() );

		}
		finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Checks that the Login link appears only for clients on the login allow list once login
	 * limiting is turned on.
	 */
	public void testAllowLogingFromIpList() throws Exception
	{
		WebConversation wc = new WebConversation();
		WebResponse response = null;
		try
		{
			setup.trackAdds();

			String myIPFilter = InetAddress.getLocalHost().getHostAddress();
			int secondPeriod = myIPFilter.indexOf( ".", myIPFilter.indexOf( "." ) + 1 );
			myIPFilter = myIPFilter.substring( 0, secondPeriod ) + ".*";

			setup.add( new TestDestinyFilterSystemProperty( "DESTINY_FILTER_LOGIN_LIMIT_BY_IP", null ) );

			// With login limiting cleared, both hosts must show Login, which gives a baseline
			// before the limit is switched on.
			response = wc.getResponse( URL_LOCALHOST );
			HttpTestUtil.validateLinkWithIDExists( response, "Login" );
			response = wc.getResponse( URL_IP );
			HttpTestUtil.validateLinkWithIDExists( response, "Login" );

			setup.add( new TestDestinyFilterSystemProperty( "DESTINY_FILTER_LOGIN_LIMIT_BY_IP", "true" ) );

			// Try to log in from localhost - should not work since the allow IP list is by "10.10.10.1," + myIPFilter
			TestDestinyFilterSystemProperty allowLogingFromIpListProp = new TestDestinyFilterSystemProperty( "DESTINY_FILTER_LOGIN_ALLOW_IP_LIST",
					"10.10.10.1," + myIPFilter );
			// The list holds a fixed entry and the host's wildcard prefix, so only URL_IP matches
			// it.
			setup.add( allowLogingFromIpListProp );

			//Make sure the external and guest thread limit properties are not set

			TestDestinyFilterSystemProperty extranlThreadsIPList = new TestDestinyFilterSystemProperty( "DESTINY_FILTER_EXTERNAL_ALLOW_IP_LIST", null );
			// These three properties are cleared so that only the login allow list decides whether
			// the Login link is shown.
			setup.add( extranlThreadsIPList );

			TestDestinyFilterSystemProperty limitExtranlThreads = new TestDestinyFilterSystemProperty( "DESTINY_FILTER_EXTERNAL_LIMIT_THREADS", null );
			setup.add( limitExtranlThreads );

			TestDestinyFilterSystemProperty limitGuestThreads = new TestDestinyFilterSystemProperty( "DESTINY_FILTER_GUEST_LIMIT_THREADS", null );
			setup.add( limitGuestThreads );

			//there should now be no login for localhost but there should be for the IP

			response = wc.getResponse( URL_LOCALHOST );
			HttpTestUtil.validateLinkWithIDDoesNotExist( response, "Login" );

			response = wc.getResponse( URL_IP );
			HttpTestUtil.validateLinkWithIDExists( response, "Login" );
		}
		finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Reads the number of active sessions from the web container's session manager for the root
	 * path over JMX; the connector is closed in finally even when the lookup throws.
	 */
	private int getActiveSessionCount() throws Exception
	{
		Integer result = null;
		DestinyJMXConnector connector = null;

		try
		{
			connector = EJBHelper.getJMXConnection();
			// The attribute is cast to Integer, so the managed bean has to report activeSessions
			// as an integer.
			result = (Integer) connector.getAttribute( new ObjectName( "jboss.web:host=localhost,path=/,type=Manager" ), "activeSessions" );
		}
		finally
		{
			EJBHelper.closeNoThrow( connector );
		}

		return result.intValue();
	}

	/**
	 * Make sure SessionCreationGovernor behaves correctly for two batches of sessions
	 * @throws Exception
	 */
	public void testSessionCreationGovernor_DifferentSessions() throws Exception
	{
		WebResponse response = null;
		try
		{
			setup.trackAdds();

			// The window is 1 second and allows 5 new sessions; a deny queue of 0 makes the sixth
			// new session in the window fail at once instead of waiting.
			TestDestinyFilterSystemProperty maxSessionsInterval = new TestDestinyFilterSystemProperty( "DESTINY_FILTER_MAX_NEW_SESSIONS_INTERVAL_SECONDS", "1" );
			setup.add( maxSessionsInterval );

			TestDestinyFilterSystemProperty maxSessionsPerInterval = new TestDestinyFilterSystemProperty( "DESTINY_FILTER_MAX_NEW_SESSIONS_PER_INTERVAL", "5" );
			setup.add( maxSessionsPerInterval );

			TestDestinyFilterSystemProperty sessionDenyQueueLength = new TestDestinyFilterSystemProperty( "DESTINY_FILTER_SESSIONS_DENY_QUEUE_LENGTH", "0" );
			setup.add( sessionDenyQueueLength );

			// remember the session count before the test
			int originalActiveSessions = getActiveSessionCount();

			// create five sessions, up to the limit
			WebConversation wc = new WebConversation();
			// Each fresh WebConversation carries no session cookie, so every request here creates
			// a new session and the count should rise by one. The count assertions hold only if
			// nothing else opens or ends sessions meanwhile.
			String url = "http://localhost" + HttpTestUtil.getDestinyHttpPort() + "/";
			response = wc.getResponse( url );
			assertEquals( "Expected sucess", 200, response.getResponseCode() );
			assertEquals( "activeSessionCount", ++originalActiveSessions, getActiveSessionCount() );

			wc = new WebConversation();
			response = wc.getResponse( url );
			assertEquals( "Expected sucess", 200, response.getResponseCode() );
			assertEquals( "activeSessionCount", ++originalActiveSessions, getActiveSessionCount() );

			wc = new WebConversation();
			response = wc.getResponse( url );
			assertEquals( "Expected sucess", 200, response.getResponseCode() );
			assertEquals( "activeSessionCount", ++originalActiveSessions, getActiveSessionCount() );

			wc = new WebConversation();
			response = wc.getResponse( url );
			assertEquals( "Expected sucess", 200, response.getResponseCode() );
			assertEquals( "activeSessionCount", ++originalActiveSessions, getActiveSessionCount() );

			wc = new WebConversation();
			response = wc.getResponse( url );
			assertEquals( "Expected sucess", 200, response.getResponseCode() );
			assertEquals( "activeSessionCount", ++originalActiveSessions, getActiveSessionCount() );

			// this session should fail since we've created 5 sessions in this interval and the deny queue is 0 long
			wc = new WebConversation();
			try
			{
				// This is the sixth new session within the same 1-second window, so the governor
				// answers 503 and the count must stay at original + 5.
				response = wc.getResponse( url );
				fail( "Should have recieved 503 error" );
			}
			catch( HttpException e )
			{
				assertEquals( "Should have received 503 error", 503, e.getResponseCode() );
			}
			assertEquals( "Should not have created a session", originalActiveSessions, getActiveSessionCount() );

			// now wait a bit, then try again and make sure we've been allowed to create a session
			Thread.sleep( 1500 );
			// The 1500 ms sleep outlasts the 1-second window, so the counter has started over and
			// a new session is allowed.
			wc = new WebConversation();
			url = "http://localhost" + HttpTestUtil.getDestinyHttpPort() + "/?site=0";
			response = wc.getResponse( url );
			assertEquals( "Expected sucess", 200, response.getResponseCode() );
			assertEquals( "activeSessionCount", ++originalActiveSessions, getActiveSessionCount() );
		}
		finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * make sure that a user creating the same session multiple times isn't throttled.
	 * @throws Exception
	 */
	public void testSessionCreationGovernor_SameSession() throws Exception
	{
		WebResponse response = null;
		try
		{

			setup.trackAdds();

			TestDestinyFilterSystemProperty maxSessionsInterval = new TestDestinyFilterSystemProperty( "DESTINY_FILTER_MAX_NEW_SESSIONS_INTERVAL_SECONDS", "1" );
			setup.add( maxSessionsInterval );

			TestDestinyFilterSystemProperty maxSessionsPerInterval = new TestDestinyFilterSystemProperty( "DESTINY_FILTER_MAX_NEW_SESSIONS_PER_INTERVAL", "5" );
			setup.add( maxSessionsPerInterval );

			// remember the session count before the test
			int originalActiveSessions = getActiveSessionCount();

			// the same conversation reuses one session
			WebConversation wc = new WebConversation();
			String url;
			// Twelve requests on one conversation exceed the limit of 5, but the session cookie is
			// reused, so only one session is created and the count stays at original + 1 on every
			// pass.
			for( int i = 0; i < 12; i++ )
			{
				url = "http://localhost" + HttpTestUtil.getDestinyHttpPort() + "/";
				response = wc.getResponse( url );
				assertEquals( "Expected sucess", 200, response.getResponseCode() );
				assertEquals( "activeSessionCount", originalActiveSessions + 1, getActiveSessionCount() );
			}
		}
		finally
		{
			setup.removeAdds();
		}
	}

	/** 
	 * make sure that the sessions governor is off by default.
	 * @throws Exception
	 */
	public void testSessionCreationGovernorOffByDefault() throws Exception
	{
		WebResponse response = null;
		try
		{
			// create 100 sessions
			setup.trackAdds();

			// No governor properties are added here, so 100 new sessions, far more than any limit
			// used above, must all succeed.
			String url = null;
			for( int i = 0; i < 100; i++ )
			{
				WebConversation wc = new WebConversation();
				url = "http://localhost" + HttpTestUtil.getDestinyHttpPort() + "/?site=0";
				response = wc.getResponse( url );
				assertEquals( "Expected sucess", 200, response.getResponseCode() );
			}
		}
		finally
		{
			setup.removeAdds();
		}
	}

	public void testIPList()
	{
		DestinyFilter.IPList ipList = new DestinyFilter.IPList( "10.10.10.1, 127.0.0.1" );
		assertTrue( ipList.hasMatch( "127.0.0.1" ) );
		assertTrue( ipList.hasMatch( "10.10.10.1" ) );
		assertFalse( ipList.hasMatch( "10.10.3.1" ) );
		assertFalse( ipList.hasMatch( "127.0.0.212" ) );

		DestinyFilter.IPList ipListWithWildCards = new DestinyFilter.IPList( "10.10.*, 127.0.0.* " );
		assertTrue( ipListWithWildCards.hasMatch( "10.10.3.1" ) );
		assertTrue( ipListWithWildCards.hasMatch( "127.0.0.212" ) );
		assertFalse( ipListWithWildCards.hasMatch( "10.11.3.1" ) );
		assertFalse( ipListWithWildCards.hasMatch( "127.0.1.1" ) );
	}

	/**
	 * Checks that, with login limiting on and no login allow list, the default allow list decides
	 * who sees Login, and that a login list then takes its place.
	 */
	public void testLimitLoginByIPDefaultsToMasterList() throws Exception
	{
		WebConversation wc = new WebConversation();
		try
		{
			setup.trackAdds();

			TestDestinyFilterSystemProperty limitLoginByIP = new TestDestinyFilterSystemProperty( "DESTINY_FILTER_LOGIN_LIMIT_BY_IP", "true" );
			setup.add( limitLoginByIP );

			TestDestinyFilterSystemProperty masterIPAllowList = new TestDestinyFilterSystemProperty( "DESTINY_FILTER_DEFAULT_ALLOW_IP_LIST",
					InetAddress.getLocalHost().getHostAddress() );
			setup.add( masterIPAllowList );

			//the master allow list does not include localhost
			WebResponse response = wc.getResponse( URL_LOCALHOST );
			// The default list holds only the host's address, so the loopback request gets no
			// Login link.
			HttpTestUtil.validateLinkWithIDDoesNotExist( response, "Login" );

			//this computers IP will allow login
			response = wc.getResponse( URL_IP );
			HttpTestUtil.validateLinkWithIDExists( response, "Login" );

			// Once set, the login list replaces the default list entirely, so the results for the
			// two hosts swap.
			TestDestinyFilterSystemProperty loginFromIPAllowList = new TestDestinyFilterSystemProperty( "DESTINY_FILTER_LOGIN_ALLOW_IP_LIST",
					"127.0.0.1" );
			setup.add( loginFromIPAllowList );

			//the login allow list now only includes localhost
			response = wc.getResponse( URL_LOCALHOST );
			HttpTestUtil.validateLinkWithIDExists( response, "Login" );

			//this computers IP will no longer allow login
			response = wc.getResponse( URL_IP );
			HttpTestUtil.validateLinkWithIDDoesNotExist( response, "Login" );
		}
		finally
		{
			setup.removeAdds();
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////                     CLASSES      ///////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static class TestDestinyFilterSystemProperty extends TestSystemProperty
	{
		/**
		 * Every property made by these constructors uses global scope; each add or remove
		 * immediately makes the running filter re-read its settings, so a test sees the change on
		 * its very next request.
		 */
		public TestDestinyFilterSystemProperty( String key, String value )
		{
			super( key, value, Scope.GLOBAL );
		}

		public TestDestinyFilterSystemProperty( String key, int value )
		{
			super( key, value, Scope.GLOBAL );
		}

		@Deprecated
		public TestDestinyFilterSystemProperty( String key, String value, boolean global )
		{
			// Kept for callers that pass a flag: true gives global scope and false gives local
			// scope.
			super( key, value, ( global ) ? Scope.GLOBAL : Scope.LOCAL );
		}

		@Deprecated
		public TestDestinyFilterSystemProperty( String key, int value, boolean global )
		{
			super( key, value, ( global ) ? Scope.GLOBAL : Scope.LOCAL );
		}

		/**
		 * The property is written first and the filter is reset after, so the reset reads the new
		 * value.
		 */
		public void add( Long siteID, Connection conn ) throws Exception
		{
			super.add( siteID, conn );
			DestinyFilterJMXConsole.resetDestinyFilterWithSystemProperties_TEST_ONLY();
		}

		/**
		 * remove() throws no checked exceptions, so a failed reset is only printed and cleanup
		 * goes on.
		 */
		public void remove()
		{
			super.remove();
			try
			{
				DestinyFilterJMXConsole.resetDestinyFilterWithSystemProperties_TEST_ONLY();
			}
			catch( Exception ex )
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Sends one request to the sleep page on its own thread and keeps the status code. Both
	 * constructors set their fields and then start the thread, so run() sees them. Callers should
	 * join the thread before reading the results.
	 */
	static class HttpConnectionThread extends Thread
	{
		private WebConversation wc = new WebConversation();
		private int sleepMillis = 0;
		/**
		 * -1 means run has not started; run sets 0 first, and the value stays 0 if a non-HTTP
		 * exception ends the request.
		 */
		private int responseCode = -1;
		private String responseMessage = "";
		private TestRemoteLatch rLatch;
		private TestRemoteLatch connectLatch;
		
		HttpConnectionThread( ThreadGroup group, int threadID, int sleepMillis )
		{
			super( group, "threadID-" + threadID );
			this.sleepMillis = sleepMillis;
			// start() is called last, after the fields are set, because run reads them.
			this.start();
		}

		HttpConnectionThread( ThreadGroup group, int threadID, TestRemoteLatch rLatch, TestRemoteLatch connectLatch )
		{
			super( group, "threadID-" + threadID );
			this.rLatch = rLatch;
			this.connectLatch = connectLatch;
			this.start();
		}
		
		public void run()
		{
			try
			{
				// With a latch, the page is given both latch IDs; without one, it is given the
				// sleep time in milliseconds.
				responseCode = 0;
				if( rLatch != null )
					responseCode = wc.getResponse( "http://" + InetAddress.getLocalHost().getHostAddress()
							+ HttpTestUtil.getDestinyHttpPort() + "/common/sleep.jsp?site=0&latchID=" + rLatch.getLatchID() + "&connectLatchID=" + connectLatch.getLatchID() +
							"&context=" + UserContext.getMyContextName() )
							.getResponseCode();
				else
					responseCode = wc.getResponse( "http://" + InetAddress.getLocalHost().getHostAddress()
							+ HttpTestUtil.getDestinyHttpPort() + "/common/sleep.jsp?site=0&sleep=" + sleepMillis +
							"&context=" + UserContext.getMyContextName() )
							.getResponseCode();
			}
			catch( com.meterware.httpunit.HttpException ex )
			{
				// An HTTP error such as 503 arrives as an exception, so its code and message are
				// recorded here in place of a normal response.
				responseCode = ex.getResponseCode();
				responseMessage = ex.getResponseMessage();
			}
			catch( Exception ex ) //other exceptions are ignored
			{
			}
		}

		public int getResponseCode()
		{
			return responseCode;
		}

		public String getResponseMessage()
		{
			return responseMessage;
		}
	}

	/**
	 * Runs the class stand-alone through the project's test runner, with logging set up before any
	 * test runs.
	 */
	public static void main(String[] args)
	{
		DestinyConfigurator.configure(); //get the logging set up first
		String[] testCaseName = { DestinyFilterTest.class.getName() };
		DestinyTestRunner.main( testCaseName );
	}

	/**
	 * suite method
	 * @return Test
	 */
	public static Test suite()
	{
		String testType = System.getProperty( "test_type" );
		TestSuite newSuite = new TestSuite();

		// A new TestSuite counts zero cases, so this branch is taken whether test_type is set or
		// not, and the methods come from getSpecificTestMethods.
		if( ( testType != null ) || ( newSuite == null ) || ( newSuite.countTestCases() < 1 ) )
		{
			newSuite = DestinyTestCase.getSpecificTestMethods( DestinyFilterTest.class );
		}

		// The suite is wrapped in BaseTestSetup and kept in the static field, which the instance
		// methods use for the site ID and to track and remove added properties.
		setup = new BaseTestSetup( newSuite );
		return setup;
	}

}
