/*
 * Unit test that drives DestinyAuthAPIFilter with mock servlet requests and uses a stub
 * FilterChain to record whether each request was passed down the chain. With the
 * DESTINYAUTHAPI_PORT system property removed, a request to /rest/destinyauthapi/authenticate on
 * port 7777 passes and one with an empty path does not. After the property is set to 8787 and a
 * fresh filter is initialized, on port 8787 only that authenticate path passes. On port 8888 the
 * authenticate path is blocked and other paths pass. Property changes are added to the static
 * BaseTestSetup built in suite(), between trackAdds and removeAdds.
 */
package com.lanvalix.fsc.destiny.client.filters;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.data.SimpleMockHttpServletRequest;
import com.lanvalix.fsc.destiny.session.common.data.SimpleMockHttpServletResponse;
import com.lanvalix.fsc.destiny.session.common.data.SimpleMockHttpSession;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class DestinyAuthAPIFilterTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";
	/**
	 * Assigned only in suite(), so the test method needs the suite to have been built first;
	 * otherwise setup is null when the test dereferences it.
	 */
	private static BaseTestSetup setup;

	public DestinyAuthAPIFilterTest(String name)
	{
			super(name);
	}

	protected void setUp() throws Exception
	{
		super.setUp();
	}

	protected void tearDown() throws Exception
	{
		super.tearDown();
	}

    public void testDestinyAuthAPIFilter() throws Exception
    {
        // Scratch file handed to the mock response; the finally block deletes it whether or not an
        // assertion fails.
        final File fakeOS = new File(FileHelper.getTmpDir() + "/fakeos.txt");
        SimpleMockHttpServletResponse response = new SimpleMockHttpServletResponse(fakeOS);
        // A one-element array lets the anonymous FilterChain set the flag, since a plain local
        // boolean cannot be assigned from inside the inner class; each case resets it to false
        // before calling doFilter.
        final boolean[] filterCalled = new boolean[]{ false };

        DestinyAuthAPIFilter daaf = new DestinyAuthAPIFilter();
        try
        {
            // trackAdds opens the scope that removeAdds in the finally block closes, so everything
            // added to setup in between belongs to this test.
            setup.trackAdds();
            // The filter is initialized with a null FilterConfig.
            daaf.init(null);

            FilterChain chain = new FilterChain(){
                public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse) throws IOException, ServletException
                {
                    filterCalled[0] = true;
                }
            };


            // Removes DESTINYAUTHAPI_PORT for the first group of checks; the returned
            // TestSystemProperty is added to setup so it is tracked with later additions.
            TestSystemProperty tsp = TestSystemProperty.removePropery("DESTINYAUTHAPI_PORT");
            setup.add(tsp);

            // new Long(7777L).intValue() is just the int 7777; with no port property, a request on
            // 7777 to the authenticate path must reach the chain.
            SimpleMockHttpServletRequest request = new SimpleMockHttpServletRequest
            (
                new SimpleMockHttpSession(),
                "localhost",
                "/rest/destinyauthapi/authenticate",
                new Long(7777L).intValue()
            );

        	daaf.doFilter(request, response, chain);
            assertTrue("filter pass", filterCalled[0]);

            filterCalled[0] = false;
            // Same host and port but an empty path, which must not reach the chain.
            request = new SimpleMockHttpServletRequest
            (
                new SimpleMockHttpSession(),
                "localhost",
                "",
                new Long(7777L).intValue()
            );
        	daaf.doFilter(request, response, chain);
            assertFalse("filter pass", filterCalled[0]);


            filterCalled[0] = false;
            // Sets DESTINYAUTHAPI_PORT to 8787, then builds and initializes a new filter so the
            // remaining checks run against a filter created after the change.
            tsp = new TestSystemProperty("DESTINYAUTHAPI_PORT", 8787L);
            setup.add(tsp);
            daaf = new DestinyAuthAPIFilter();
            daaf.init(null);

            request = new SimpleMockHttpServletRequest
            (
                    new SimpleMockHttpSession(),
                    "localhost",
                    "/rest/destinyauthapi/authenticate",
                    8787
            );

            daaf.doFilter(request, response, chain);
            assertTrue("filter pass", filterCalled[0]);

            filterCalled[0] = false;
            request = new SimpleMockHttpServletRequest
            (
                    new SimpleMockHttpSession(),
                    "localhost",
                    "",
                    8787
            );
            daaf.doFilter(request, response, chain);
            assertFalse("filter pass", filterCalled[0]);

            filterCalled[0] = false;
            // On the configured port 8787 only the exact authenticate path passes; deauthenticate,
            // a longer first segment and an unrelated segment are all refused.
            request = new SimpleMockHttpServletRequest
            (
                    new SimpleMockHttpSession(),
                    "localhost",
                    "/rest/destinyauthapi/deauthenticate",
                    8787
            );
            daaf.doFilter(request, response, chain);
            assertFalse("filter pass", filterCalled[0]);

            filterCalled[0] = false;
            request = new SimpleMockHttpServletRequest
            (
                    new SimpleMockHttpSession(),
                    "localhost",
                    "/rest/destinyauthapislkdjflksdj/authenticate",
                    8787
            );
            daaf.doFilter(request, response, chain);
            assertFalse("filter fail", filterCalled[0]);

            filterCalled[0] = false;
            request = new SimpleMockHttpServletRequest
            (
                    new SimpleMockHttpSession(),
                    "localhost",
                    "/rest/blarg/authenticate",
                    8787
            );
            daaf.doFilter(request, response, chain);
            assertFalse("filter fail", filterCalled[0]);

            filterCalled[0] = false;
            // On another port, 8888, the result inverts: the authenticate path is refused, while
            // the two paths refused on 8787 are passed through.
            request = new SimpleMockHttpServletRequest
            (
                    new SimpleMockHttpSession(),
                    "localhost",
                    "/rest/destinyauthapi/authenticate",
                    8888
            );
            daaf.doFilter(request, response, chain);
            assertFalse("filter fail", filterCalled[0]);

            filterCalled[0] = false;
            request = new SimpleMockHttpServletRequest
            (
                    new SimpleMockHttpSession(),
                    "localhost",
                    "/rest/destinyauthapislkdjflksdj/authenticate",
                    8888
            );
            daaf.doFilter(request, response, chain);
            assertTrue("filter pass", filterCalled[0]);

            filterCalled[0] = false;
            request = new SimpleMockHttpServletRequest
            (
                    new SimpleMockHttpSession(),
                    "localhost",
                    "/rest/blarg/authenticate",
                    8888
            );
            daaf.doFilter(request, response, chain);
            assertTrue("filter pass", filterCalled[0]);


        } finally
        {
            // Runs even when an assertion fails; the file is removed without throwing and
            // removeAdds closes the trackAdds scope.
            FileHelper.deleteNoThrow(fakeOS);
            setup.removeAdds();
        }
        
    }


	/**
	 * Runs this class alone through DestinyTestRunner after DestinyConfigurator.configure().
	 */
	public static void main(String[] args)
	{
		DestinyConfigurator.configure();
		String[] testCaseName =
		{
			DestinyAuthAPIFilterTest.class.getName()
		};
        DestinyTestRunner.main(testCaseName);
	}

	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// The suite was just created, so countTestCases() is 0 and the bracketed condition is
		// false; the negation is therefore always true and the suite is replaced by
		// getSpecificTestMethods for this class whatever test_type holds.
		if(!(testType == null && newSuite != null && newSuite.countTestCases() > 0)){
			newSuite = DestinyTestCase.getSpecificTestMethods(DestinyAuthAPIFilterTest.class);
		}
		// Wraps the suite in BaseTestSetup and keeps it in the static field the test method uses.
		setup = new BaseTestSetup(newSuite);
		return setup;
	}
}
