/*
 * Mockito unit tests of DestinyFilter's SSO handling with peek (quiet) mode enabled. Each test
 * mocks the request, response and chain, lets SSOMockTestHelper configure SSO, the session, an
 * optional session store and the request path, calls doFilter once, and then verifies one of two
 * outcomes. Launch cases must record the return URL in the session, send a redirect to the AASP
 * authenticate URL and never call the chain. Pass-through cases must set neither attribute, send
 * no redirect and call the chain exactly once. setUp records the quiet-mode flag, and tearDown
 * restores it in the district context and reloads the consumer configuration.
 */
package com.lanvalix.fsc.destiny.client.filters;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.common.SSOServiceHelper;
import com.lanvalix.fsc.destiny.client.rest.aasp.SSOMockTestHelper;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fss.sso.consumer.ConsumerConfiguration;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.mockito.Mockito;

public class DestinyFilterSSOTest extends DestinyTestCase {

  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  public static final boolean RUNS_STANDALONE = true;

	/**
	 * Quiet-mode flag seen before the test; tearDown uses it to decide between restoring and
	 * removing the district object.
	 */
	private boolean prevQuietMode = false;
	
	public DestinyFilterSSOTest(String name) {
		super(name);
	}

	@Override
	public void setUp() {
		// Only records the flag and does not call super.setUp.
		prevQuietMode = SSOServiceHelper.isSSOQuietMode();
	}
	
	@Override
	public void tearDown() {
		// The quiet-mode flag lives as an object in this context's district context, so restoring
		// it means editing that object directly.
		DistrictContext dc = ContextManager.getContextManager().getDistrictContext(UserContext.getMyContextName());
		if (prevQuietMode) {
		  // If quiet mode was on before the test it is put back as a Boolean; otherwise the key is
		  // removed so nothing set by the test remains.
		  dc.putObject("sso.quiet.mode.configured", new Boolean(prevQuietMode));
		} else {
		  dc.removeObject("sso.quiet.mode.configured");
		}
		// Reloads the consumer configuration for this context after the district object has been
		// restored.
		ConsumerConfiguration.forceReloadOfProperties(UserContext.getMyContextName(), true);                
	}
	
	/**
	 * Test launch to AASP when no session store exists yet.
	 */
  
	public void testSSO_PeekModeEnabled_NoSessionStore_LaunchToAASP() throws Exception {
  
		DestinyFilter filter = new DestinyFilter();
		String expectedReturnURL = "/text/foo";
  
		HttpServletRequest request = (HttpServletRequest) Mockito.mock(HttpServletRequest.class);
		HttpServletResponse response = (HttpServletResponse) Mockito.mock(HttpServletResponse.class);
		FilterChain chain = (FilterChain) Mockito.mock(FilterChain.class);
  
		// this enabled Peek mode
		SSOMockTestHelper.configureSSO(request, true);  
		HttpSession session = SSOMockTestHelper.getSession(request);
		
		// With no session store configured, the only site value supplied is this cookie with the
		// value 100.
		Mockito.when(request.getCookies()).thenReturn(new Cookie[]{ new Cookie("siteIDCookie", "100") });
		
    Map<String, String> params = new LinkedHashMap<String, String>();
		// An empty parameter map, so the expected return URL carries no query string.
		SSOMockTestHelper.configureRequest(request, expectedReturnURL, params);
  
		// A single filter pass; every verify below checks what this call did on the mocks.
		filter.doFilter(request, response, chain);
  
		// make sure we pushed the return URL into the session
	  Mockito.verify(session).setAttribute(Mockito.eq("sessionStoreProxyKey"), Mockito.anyObject());
		// The return URL stored must be the request path exactly.
		Mockito.verify(session).setAttribute("ssoConsumerReturnToUrl", expectedReturnURL);
  
		// make sure we didn't continue into FSC
		Mockito.verify(response).sendRedirect("https://127.0.0.1:8889/aasp/service/sso/authenticate?appId=&params=quietMode%7Etrue");
		// The redirect carries an empty appId and quietMode~true percent-encoded, and the chain
		// must not run, so the request stops at the launch.
		Mockito.verify(chain, Mockito.never()).doFilter(request, response);
  }
  
 
  
  public void testSSO_PeekModeEnabled_NotLoggedIn_LaunchToAASP_ReturnWithQueryParams() throws Exception {
  
		DestinyFilter filter = new DestinyFilter();
		// The expected query keeps insertion order, keeps the empty def value as def= and passes
		// 5%3f through unchanged.
		String expectedReturnURL = "/text/foo?abc=123&def=&ghi=5%3f";
  
		HttpServletRequest request = (HttpServletRequest) Mockito.mock(HttpServletRequest.class);
		HttpServletResponse response = (HttpServletResponse) Mockito.mock(HttpServletResponse.class);
		FilterChain chain = (FilterChain) Mockito.mock(FilterChain.class);
  
		// this enabled Peek mode
		SSOMockTestHelper.configureSSO(request, true);  
		HttpSession session = SSOMockTestHelper.getSession(request);
		// The session store is configured with the value 100, a non-zero site.
		SessionStoreProxy store = SSOMockTestHelper.configureSessionStore(request, new Long(100));
  
		// return URL with query parameters
    Map<String, String> params = new LinkedHashMap<String, String>();
    params.put("abc", "123");
    params.put("def", "");
    params.put("ghi", "5%3f");
    // LinkedHashMap keeps abc, def, ghi in order, which the exact string match on the return URL
    // depends on.
    SSOMockTestHelper.configureRequest(request, "/text/foo", params);
  
		filter.doFilter(request, response, chain);

		// launch recorded in the session store
  	Mockito.verify(store).setProperty("ssoContinueLoggedInAsGuest", Boolean.TRUE);  
  	// The stored return URL must be the path with the query rebuilt from the map.
  	Mockito.verify(session).setAttribute("ssoConsumerReturnToUrl", expectedReturnURL);
  
		// make sure we didn't continue into FSC
		Mockito.verify(response).sendRedirect("https://127.0.0.1:8889/aasp/service/sso/authenticate?appId=&params=quietMode%7Etrue");
		// Same AASP redirect as the no-store case; the chain must not run.
		Mockito.verify(chain, Mockito.never()).doFilter(request, response);
  }

  public void testSSO_PeekModeEnabled_NotLoggedIn_LaunchToAASP_ReturnWithoutQueryParams() throws Exception {
  
		DestinyFilter filter = new DestinyFilter();
		// With no parameters the return URL is just the path.
		String expectedReturnURL = "/text/foo";
  
		HttpServletRequest request = (HttpServletRequest) Mockito.mock(HttpServletRequest.class);
		HttpServletResponse response = (HttpServletResponse) Mockito.mock(HttpServletResponse.class);
		FilterChain chain = (FilterChain) Mockito.mock(FilterChain.class);
  
		// this enabled Peek mode
		SSOMockTestHelper.configureSSO(request, true);  
		HttpSession session = SSOMockTestHelper.getSession(request);
		// Same non-zero site 100 as the query-parameter case; only the request parameters differ.
		SessionStoreProxy store = SSOMockTestHelper.configureSessionStore(request, new Long(100));
  
		// return URL with no query parameters
    Map<String, String> params = new LinkedHashMap<String, String>();
   // An empty map must not add a trailing question mark to the return URL.
   SSOMockTestHelper.configureRequest(request, "/text/foo", params);
  
		filter.doFilter(request, response, chain);

		// launch recorded in the session store
  	Mockito.verify(store).setProperty("ssoContinueLoggedInAsGuest", Boolean.TRUE);  
  	// The session store flag and the return URL must both be recorded before the redirect.
  	Mockito.verify(session).setAttribute("ssoConsumerReturnToUrl", expectedReturnURL);
  
		// make sure we didn't continue into FSC
		Mockito.verify(response).sendRedirect("https://127.0.0.1:8889/aasp/service/sso/authenticate?appId=&params=quietMode%7Etrue");
		// Only the redirect happens; the chain is never called.
		Mockito.verify(chain, Mockito.never()).doFilter(request, response);
  }
  
    

  /**
   * Same peek-mode setup as the launch cases, but the /rest path must pass through without a
   * launch.
   */
  public void testSSO_PeekModeEnabled_AccessRestURL_DoNotLaunchToAasp() throws Exception {

	  DestinyFilter filter = new DestinyFilter();
 
	  HttpServletRequest request = (HttpServletRequest) Mockito.mock(HttpServletRequest.class);
	  HttpServletResponse response = (HttpServletResponse) Mockito.mock(HttpServletResponse.class);
	  FilterChain chain = (FilterChain) Mockito.mock(FilterChain.class);
 
	  // this enabled Peek mode
	  SSOMockTestHelper.configureSSO(request, true);  
	  HttpSession session = SSOMockTestHelper.getSession(request);
	  // A site of 100 would launch on a normal path, so only the path decides this case.
	  SessionStoreProxy store = SSOMockTestHelper.configureSessionStore(request, new Long(100));

	  // this is rest!
	  SSOMockTestHelper.configureRequest(request, "/rest/text/foo", null);
 
	  // The parameter map is null here instead of empty.
	  filter.doFilter(request, response, chain);

		// session get nothing
  	Mockito.verify(store, Mockito.never()).setProperty("ssoContinueLoggedInAsGuest", Boolean.TRUE);  
  	// Neither the store flag nor the return URL may be set for a REST path.
  	Mockito.verify(session, Mockito.never()).setAttribute(Mockito.eq("ssoConsumerReturnToUrl"), Mockito.anyString());

	  // make sure we continued into FSC
		Mockito.verify(response, Mockito.never()).sendRedirect(Mockito.anyString());
	  // The request must go on down the chain exactly once, with no redirect.
	  Mockito.verify(chain).doFilter(request, response);
  }
  
  /**
   * A session store value of 0 must pass through without a launch.
   */
  public void testSSO_PeekModeEnabled_AtDistrict_DoNotLaunchToAasp() throws Exception {

	  DestinyFilter filter = new DestinyFilter();
 
	  HttpServletRequest request = (HttpServletRequest) Mockito.mock(HttpServletRequest.class);
	  HttpServletResponse response = (HttpServletResponse) Mockito.mock(HttpServletResponse.class);
	  FilterChain chain = (FilterChain) Mockito.mock(FilterChain.class);
 
	  // this enabled Peek mode
	  SSOMockTestHelper.configureSSO(request, true);  
	  HttpSession session = SSOMockTestHelper.getSession(request);
	  // Site 0 in the store, as the comment below states; only the site differs from the launch
	  // cases.
	  SessionStoreProxy store = SSOMockTestHelper.configureSessionStore(request, new Long(0));

	  // this is site 0
	  SSOMockTestHelper.configureRequest(request, "/text/foo", null);
 
	  filter.doFilter(request, response, chain);

		// session get nothing
  	Mockito.verify(store, Mockito.never()).setProperty("ssoContinueLoggedInAsGuest", Boolean.TRUE);  
	  // No return URL may be stored when the site is 0.
	  Mockito.verify(session, Mockito.never()).setAttribute(Mockito.eq("ssoConsumerReturnToUrl"), Mockito.anyString());

		// make sure we continued into FSC
		Mockito.verify(response, Mockito.never()).sendRedirect(Mockito.anyString());
	  // The chain runs and no redirect is sent.
	  Mockito.verify(chain).doFilter(request, response);
  }
  
  /**
   * A null site value in the session store must also pass through without a launch.
   */
  public void testSSO_PeekModeEnabled_InvalidUserSiteState_DoNotLaunchToAasp() throws Exception {

	  DestinyFilter filter = new DestinyFilter();
 
	  HttpServletRequest request = (HttpServletRequest) Mockito.mock(HttpServletRequest.class);
	  HttpServletResponse response = (HttpServletResponse) Mockito.mock(HttpServletResponse.class);
	  FilterChain chain = (FilterChain) Mockito.mock(FilterChain.class);
 
	  // this enabled Peek mode
	  SSOMockTestHelper.configureSSO(request, true);  
	  HttpSession session = SSOMockTestHelper.getSession(request);
	  // The store is configured with a null Long, unlike the 100 and 0 used elsewhere.
	  SessionStoreProxy store = SSOMockTestHelper.configureSessionStore(request, null);

	  SSOMockTestHelper.configureRequest(request, "/text/foo", null);
 
	  filter.doFilter(request, response, chain);

		// session get nothing
  	Mockito.verify(store, Mockito.never()).setProperty("ssoContinueLoggedInAsGuest", Boolean.TRUE);  
	  // Neither session value may be written when the site is null.
	  Mockito.verify(session, Mockito.never()).setAttribute(Mockito.eq("ssoConsumerReturnToUrl"), Mockito.anyString());
  
		// make sure we continued into FSC
		Mockito.verify(response, Mockito.never()).sendRedirect(Mockito.anyString());
	  // The filter must fall through to the chain rather than redirect.
	  Mockito.verify(chain).doFilter(request, response);
  }
    
	public static void main(String[] args) {
	  // Configures logging before handing the class name to the runner.
	  DestinyConfigurator.configure();
    String testCaseName[] = { DestinyFilterSSOTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Returns the plain suite without a setup wrapper, since these tests use only mocks and the
	 * district context.
	 */
	public static Test suite() {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    // The freshly built suite is empty, so this branch always runs and loads the specific test
    // methods.
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
      newSuite = DestinyTestCase.getSpecificTestMethods(DestinyFilterSSOTest.class);
    }
    return newSuite;
	}
  
}
