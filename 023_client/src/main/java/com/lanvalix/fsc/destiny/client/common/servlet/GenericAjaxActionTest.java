/*
 * Unit tests for GenericAjaxAction that hand the request and response of a mock page context
 * straight to execute, then read back the headers the action wrote. Some tests call execute as
 * Struts would. Others call executeAjaxMethod on a TestAjaxForm to check what a named form method
 * returns. The tests that need a site ID or test rows use the static setup built in suite(), so
 * suite() must run before them.
 */
package com.lanvalix.fsc.destiny.client.common.servlet;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.client.cataloging.servlet.BasicSearchForm;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.config.ForwardConfig;

public class GenericAjaxActionTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Built by suite(), not by setUp(). It stays null if a test that needs it runs without going
	 * through suite().
	 */
	private static BaseTestSetup setup = null;

	public GenericAjaxActionTest(String testName) {
		super(testName);
	}

	public void setUp() throws Exception {
		super.setUp();
	}

	public void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Simple test to check to make sure our default caching headers are set.
	 * 
	 * 
	 * @throws Exception
	 */
	public void testNoCachingHeaders() throws Exception {

		GenericAjaxAction action = new GenericAjaxAction();

		DestinyMockPageContext pageContext =
			new DestinyMockPageContext(setup.getSiteID());

		ActionMapping mapping = new ActionMapping();

		// A bare ActionMapping and a null form are enough here. The test only checks that the
		// three no-cache headers end up on the mock response.
		action.execute(
			mapping,
			null,
			(ServletRequest) pageContext.getRequest(),
			(ServletResponse) pageContext.getResponse());

		HttpServletResponse response =
			(HttpServletResponse) pageContext.getResponse();
		assertNotNull(response);

		assertTrue(response.containsHeader("Cache-control"));
		assertTrue(response.containsHeader("Expires"));
		assertTrue(response.containsHeader("Pragma"));

	}

	/**
	 * Runs the action while the System Unavailable Message is set.
	 * 
	 * @throws Exception
	 */
	public void testServiceUnavailable() throws Exception {

		// -- create an entry in the system property table
		TestSystemProperty prop =
			new TestSystemProperty(
				"SYSTEM_UNAVAIL_MESSAGE",
				"too bad so sad");

		try {
			// trackAdds is called before add so that removeAdds in the finally block deletes the
			// system property again, even if the action throws.
			setup.trackAdds();
			setup.add(prop);

			GenericAjaxAction action = new GenericAjaxAction();

			DestinyMockPageContext pageContext =
				new DestinyMockPageContext(setup.getSiteID());

			ActionMapping mapping = new ActionMapping();
			// Registers a forward named reportSystemCondition on the mapping so that a lookup by
			// that name during execute can find it. Its path is not checked.
			ForwardConfig forward =
				new ForwardConfig("reportSystemCondition", ".", true);
			mapping.addForwardConfig(forward);

			ActionForm form = new BasicSearchForm();

			// --> an assertion failure while running the action is tolerated
			try {

				// The test passes as long as execute raises nothing other than an assertion
				// failure. The returned forward is not examined.
				action.execute(
					mapping,
					form,
					(ServletRequest) pageContext.getRequest(),
					(ServletResponse) pageContext.getResponse());

			} catch (AssertionFailedError afe) {

			}

		} finally {
			setup.removeAdds();

		}
	}

	public void testAjaxMethodWithStringReturn() throws Exception {

		GenericAjaxAction action = new GenericAjaxAction();

		TestAjaxForm form = new TestAjaxForm();

		// -- get back a string
		Object result =
			action.executeAjaxMethod(form, "aMethodThatReturnsAString");
		assertTrue(result instanceof String);
		assertEquals("I am the string", result);

	}

	public void testAjaxMethodWithActionForwardReturn() throws Exception {

		GenericAjaxAction action = new GenericAjaxAction();

		TestAjaxForm form = new TestAjaxForm();

		// -- get back an ActionForward
		Object result =
			action.executeAjaxMethod(form, "aMethodThatReturnsAForward");
		assertTrue(result instanceof ActionForward);
		assertEquals(
			"/path/to/some/page",
			((ActionForward) result).getPath());

	}

	public void testAjaxMethodThatBlowsUp() throws Exception {

		GenericAjaxAction action = new GenericAjaxAction();

		DestinyMockPageContext page =
			new DestinyMockPageContext(setup.getSiteID());
		DestinyMockHttpServletRequest request =
			(DestinyMockHttpServletRequest) page.getRequest();
		TestAjaxForm form = new TestAjaxForm();
		DestinyMockHttpServletResponse response =
			(DestinyMockHttpServletResponse) page.getResponse();
		// The form gets the same mock response that the action writes to, so headers set by either
		// are visible through response below.
		form.response = (HttpServletResponse) page.getResponse();

		// - tell the action method which /form Ajax method to run
		request.addParameter("ajaxcall", "aMethodThatBlowsUp");

		// → run the action method on our test form
		action.execute(null, form, request, response);

		// → get the header that should have the ajax method responses,
		// --- should have error report
		String exc = response.getHeader("JSON");
		assertNotNull("Should have gotten error", exc);

		// Only substrings are checked. The brief message must appear exactly, but the full message
		// is matched only up to the method name, so any text after it may vary.
		String expectedBrief =
			"\"briefError\": \"An unexpected error has occurred. Please contact your system administrator if it persists.\"";
		assertTrue(
			"Couldn't find \"" + expectedBrief + "\" in " + exc,
			StringHelper.contains(exc, expectedBrief));

		String expectedFull =
			"\"fullError\": \"java.lang.Exception: Invocation TargetException on form: Destiny Application method: aMethodThatBlowsUp";
		assertTrue(
			"Couldn't find \"" + expectedFull + "\" in " + exc,
			StringHelper.contains(exc, expectedFull));

	}

	/**
	 * Configures logging first, then runs this class through DestinyTestRunner.
	 */
	public static void main(String[] args) {
		DestinyConfigurator.configure();
		String[] testCaseName = { GenericAjaxActionTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		// A freshly built TestSuite counts zero cases, so this branch is always taken and
		// getSpecificTestMethods supplies the tests whatever test_type holds.
		if ((testType != null)
			|| (newSuite == null)
			|| (newSuite.countTestCases() < 1)) {

			newSuite = getSpecificTestMethods(GenericAjaxActionTest.class);
		}

		// Wrapping the suite in BaseTestSetup and storing it in the static field is what gives the
		// test methods their setup object.
		setup = new BaseTestSetup(newSuite);

		return setup;
	}

}
