/*
 * Tests a servlet filter that sets caching and content-type headers on responses, chosen by
 * request path. Each test builds a mock request for a path and a mock response that writes to a
 * temporary file, then runs the filter with a chain that does nothing, so only headers the filter
 * sets itself appear. The test reads those headers back through the response's test map. It then
 * overrides a system property or a static switch on the filter and checks the headers again. The
 * shared static setup object is created only in suite(). Each test calls trackAdds before adding
 * properties and removeAdds in its finally block.
 */
package com.lanvalix.fsc.destiny.client.filters;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.ReflectionHelper;
import com.lanvalix.fsc.common.TimestampHelper;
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
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class CacheFilterTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";

    /**
     * Assigned only in suite(), so every test that calls trackAdds, add or removeAdds needs the
     * class to be run through suite(); a bare constructor call leaves it null.
     */
    private static BaseTestSetup setup;
    
    /**
     * Default Constructor
     * 
     * @param name
     *            the name of the test
     */
    public CacheFilterTest(String name) {

        super(name);
    }

    /**
     * {@inheritDoc}
     */
    protected void setUp() throws Exception {

        super.setUp();
    }

    /**
     * {@inheritDoc}
     */
    protected void tearDown() throws Exception {

        super.tearDown();
    }
    
    /**
     * Returns minus the local UTC offset, in minutes, including daylight saving. For example, in a
     * zone five hours behind UTC with no DST, ZONE_OFFSET is -18000000 ms, so the result is
     * 18000000 / 60000 = 300. At one hour ahead with one hour of DST, it is -(3600000 + 3600000) /
     * 60000 = -120.
     */
    private int getTimezoneOffset() {
        // -(zone offset + DST offset)
        Calendar cal = Calendar.getInstance();
        return -(cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / (60 * 1000);
    }
    
    @SuppressWarnings("unchecked")
    public void testImageCacheFilter() throws Exception {
        // The path ends in .jpg under an images folder, so the filter should treat it as an image
        // and apply the image lifetime.
        SimpleMockHttpServletRequest request = new SimpleMockHttpServletRequest(new SimpleMockHttpSession(), "/path/to/images/img.jpg");
        File fakeOS = new File(FileHelper.getTmpDir() + "/fakeos.txt");
        SimpleMockHttpServletResponse response = new SimpleMockHttpServletResponse(fakeOS);
        CacheFilter cf = new CacheFilter();
        try {
            // Must come before any setup.add in this test so that removeAdds in the finally block
            // is paired with it.
            setup.trackAdds();
            // The chain does nothing, so nothing downstream can add or overwrite headers; every
            // header checked below comes from the filter.
            FilterChain chain = new FilterChain() {
                public void doFilter(ServletRequest request, ServletResponse response) throws IOException, ServletException {
                    // do nothing
                }
            };
            cf.doFilter(request, response, chain);
            
            Map<String, String> headers = (Map<String, String>)response.TESTONLY_getHeaders();
            assertTrue("Should have an expires header", headers.containsKey("Expires"));
            String expires = headers.get("Expires");
            
            // The literal 'GMT' in the pattern is only matched as text, so the time is parsed in
            // the JVM's default zone. The parsed instant is therefore off by the local offset, and
            // the expected time is shifted by the same amount below.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'");
            java.sql.Timestamp expiresTS = new java.sql.Timestamp(sdf.parse(expires).getTime());
            
            // The timestamp does not take into account timezone
            java.sql.Timestamp expected = TimestampHelper.addDaysToNow(30);
            // Shifting now+30 days by getTimezoneOffset() moves it the same way as the parse
            // above. At UTC-5, a header of 12:00 GMT parses as 17:00 UTC, and the expected value
            // gains 300 minutes, so the two line up.
            expected = TimestampHelper.addMinutes(expected, getTimezoneOffset());
            // The comparison allows a tolerance of 3660, so small clock drift between the filter's
            // call and this check does not fail the test.
            assertTrue("Expires header should be about a day from now (" + expected + ") but was: " + expiresTS.toString(), TimestampHelper.compareTimestamps(expiresTS, expected, 3660));
    
            assertTrue("Should have a Cache-Control header", headers.containsKey("Cache-control"));
            String cacheControl = headers.get("Cache-control");
            // 30 days of 86400 seconds each gives 2592000, the default image lifetime that matches
            // the Expires check above.
            assertEquals("max-age=2592000", cacheControl);
            
            // Now lower the expiration time from the default
            setup.add(new TestSystemProperty("IMAGE_CACHE_TTL_DAYS", "5"));
            // A fresh response is needed so headers from the first call are not read again. It
            // reuses the same temp file path.
            response = new SimpleMockHttpServletResponse(fakeOS);
            // The same filter instance is reused after the property change, so the 5-day
            // assertions below expect the image lifetime to be read per request, not fixed when
            // the filter is built.
            cf.doFilter(request, response, chain);
            headers = (Map<String, String>)response.TESTONLY_getHeaders();
            assertTrue("Should have an expires header", headers.containsKey("Expires"));
            expires = headers.get("Expires");
    
            // Parse it out again, since we need to re-process it
            expiresTS = new Timestamp(sdf.parse(expires).getTime());        
            // The offset is -(zone offset + DST offset)
            expected = TimestampHelper.addDaysToNow(5);
            expected = TimestampHelper.addMinutes(expected, getTimezoneOffset());
            // Uses a tighter tolerance of 120, compared with 3660 for the default case above.
            assertTrue("Expires header should be about five hours from now but was: " + expiresTS.toString(), TimestampHelper.compareTimestamps(expiresTS, expected, 120));
    
            assertTrue("Should have a Cache-Control header", headers.containsKey("Cache-control"));
            cacheControl = headers.get("Cache-control");
            // 5 days × 86400 = 432000.
            assertEquals("max-age=432000", cacheControl);
        } finally {
            // Runs on pass or fail, so the filter is destroyed, the temp file removed and any
            // added properties undone even when an assertion throws.
            cf.destroy();
            FileHelper.deleteNoThrow(fakeOS);
            
            setup.removeAdds();
        }
    }

    @SuppressWarnings("unchecked")
    public void testCssCacheFilter() throws Exception {
        // A .css path selects the script and style lifetime rather than the image one.
        SimpleMockHttpServletRequest request = new SimpleMockHttpServletRequest(new SimpleMockHttpSession(), "/path/to/style.css");
        File fakeOS = new File(FileHelper.getTmpDir() + "/fakeos.txt");
        SimpleMockHttpServletResponse response = new SimpleMockHttpServletResponse(fakeOS);
        CacheFilter cf = new CacheFilter();
        try {
            setup.trackAdds();
            FilterChain chain = new FilterChain() {
                public void doFilter(ServletRequest request, ServletResponse response) throws IOException, ServletException {
                    // do nothing
                }
            };
            cf.doFilter(request, response, chain);
            Map<String, String> headers = (Map<String, String>)response.TESTONLY_getHeaders();
            assertTrue("Should have an expires header", headers.containsKey("Expires"));
            String expires = headers.get("Expires");
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'");
            java.sql.Timestamp expiresTS = new java.sql.Timestamp(sdf.parse(expires).getTime());
            
            // The default for style sheets is 45 days, shifted by the local offset for the same
            // parsing reason as in the image test.
            java.sql.Timestamp expected = TimestampHelper.addDaysToNow(45);
            expected = TimestampHelper.addMinutes(expected, getTimezoneOffset());
            assertTrue("Expires header should be about a week from now (" + expected + ") but was: " + expiresTS.toString(), TimestampHelper.compareTimestamps(expiresTS, expected, 3660));
            assertTrue("Should have a Cache-Control header", headers.containsKey("Cache-control"));
            String cacheControl = headers.get("Cache-control");
            // 45 × 86400 = 3888000.
            assertEquals("max-age=3888000", cacheControl);

            // Now lower the expiration time from the default
            setup.add(new TestSystemProperty("JS_CSS_CACHE_TTL_DAYS", "5"));
            response = new SimpleMockHttpServletResponse(fakeOS);
            cf.doFilter(request, response, chain);
            headers = (Map<String, String>)response.TESTONLY_getHeaders();
            assertTrue("Should have an expires header", headers.containsKey("Expires"));
            expires = headers.get("Expires");
    
            // Parse it out again, since we need to re-process it
            expiresTS = new Timestamp(sdf.parse(expires).getTime());        
            // The offset is -(zone offset + DST offset)
            expected = TimestampHelper.addDaysToNow(5);
            expected = TimestampHelper.addMinutes(expected, getTimezoneOffset());
            // Keeps the wider tolerance of 3660, unlike the image and script variants that use 120
            // for the lowered value.
            assertTrue("Expires header should be about five hours from now (" + expected + ") but was: " + expiresTS.toString(), TimestampHelper.compareTimestamps(expiresTS, expected, 3660));
    
            assertTrue("Should have a Cache-Control header", headers.containsKey("Cache-control"));
            cacheControl = headers.get("Cache-control");
            assertEquals("max-age=432000", cacheControl);
        } finally {
            cf.destroy();
            FileHelper.deleteNoThrow(fakeOS);
            
            setup.removeAdds();
        }
    }
    
    @SuppressWarnings("unchecked")
    public void testJsCacheFilter() throws Exception {
        // A .js path goes through the same script and style branch as the .css test, so the
        // expected numbers are the same.
        SimpleMockHttpServletRequest request = new SimpleMockHttpServletRequest(new SimpleMockHttpSession(), "/path/to/script.js");
        File fakeOS = new File(FileHelper.getTmpDir() + "/fakeos.txt");
        SimpleMockHttpServletResponse response = new SimpleMockHttpServletResponse(fakeOS);
        CacheFilter cf = new CacheFilter();
        try { 
            setup.trackAdds();
            FilterChain chain = new FilterChain() {
                public void doFilter(ServletRequest request, ServletResponse response) throws IOException, ServletException {
                    // do nothing
                }
            };
            cf.doFilter(request, response, chain);
            Map<String, String> headers = (Map<String, String>)response.TESTONLY_getHeaders();
            assertTrue("Should have an expires header", headers.containsKey("Expires"));
            String expires = headers.get("Expires");
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'");
            java.sql.Timestamp expiresTS = new java.sql.Timestamp(sdf.parse(expires).getTime());
            java.sql.Timestamp expected = TimestampHelper.addDaysToNow(45);
            expected = TimestampHelper.addMinutes(expected, getTimezoneOffset());
            assertTrue("Expires header should be about a week from now (" + expected + ") but was: " + expiresTS.toString(), TimestampHelper.compareTimestamps(expiresTS, expected, 3660));
            assertTrue("Should have a Cache-Control header", headers.containsKey("Cache-control"));
            String cacheControl = headers.get("Cache-control");
            assertEquals("max-age=3888000", cacheControl);
    
            // Now lower the expiration time from the default
            setup.add(new TestSystemProperty("JS_CSS_CACHE_TTL_DAYS", "5"));
            response = new SimpleMockHttpServletResponse(fakeOS);
            cf.doFilter(request, response, chain);
            headers = (Map<String, String>)response.TESTONLY_getHeaders();
            assertTrue("Should have an expires header", headers.containsKey("Expires"));
            expires = headers.get("Expires");
    
            // Parse it out again, since we need to re-process it
            expiresTS = new Timestamp(sdf.parse(expires).getTime());        
            // The offset is -(zone offset + DST offset)
            expected = TimestampHelper.addDaysToNow(5);
            expected = TimestampHelper.addMinutes(expected, getTimezoneOffset());
            // 5 days again. The same filter instance is reused, so the lowered property must take
            // effect without rebuilding the filter.
            assertTrue("Expires header should be about five hours from now but was: " + expiresTS.toString(), TimestampHelper.compareTimestamps(expiresTS, expected, 120));
    
            assertTrue("Should have a Cache-Control header", headers.containsKey("Cache-control"));
            cacheControl = headers.get("Cache-control");
            assertEquals("max-age=432000", cacheControl);
        } finally {
            cf.destroy();
            FileHelper.deleteNoThrow(fakeOS);
            
            setup.removeAdds();
        }
    }
    
    @SuppressWarnings("unchecked")
    public void testJsCacheFilterAntiSniff() throws Exception {
        // first test the default, which is adding the anti-sniff header
        final String CONTENT_TYPE_HEADER = "X-Content-Type-Options";
        // The default run with no property set must add X-Content-Type-Options: nosniff to a
        // script response.
        SimpleMockHttpServletRequest request = new SimpleMockHttpServletRequest(new SimpleMockHttpSession(), "/path/to/script.js");
        File fakeOS = new File(FileHelper.getTmpDir() + "/fakeos.txt");
        SimpleMockHttpServletResponse response = new SimpleMockHttpServletResponse(fakeOS);
        CacheFilter cf = new CacheFilter();
        try {
            setup.trackAdds();
            FilterChain chain = new FilterChain() {
                public void doFilter(ServletRequest request, ServletResponse response) throws IOException, ServletException {
                    // do nothing
                }
            };
            cf.doFilter(request, response, chain);
            Map<String, String> headers = (Map<String, String>)response.TESTONLY_getHeaders();
            assertTrue("Should have anti sniff", headers.containsKey(CONTENT_TYPE_HEADER));
            assertEquals("Set correctly", "nosniff", headers.get(CONTENT_TYPE_HEADER));
            
            // The property alone is not relied on here. The static field is also set directly
            // below, because the existing comment notes a static member drives this behavior.
            setup.add(new TestSystemProperty("DISABLE_CONTENT_TYPE_NO_SNIFF_HEADER", "true"));
            // Need a new filter to pick up this change because this is being driven by a static member which
            // doesn't get picked up if the test infrastructure uses an existing class
            cf.destroy();
            cf = new CacheFilter(); 
            CacheFilter filter = cf;
            // Being static, this switch affects every filter instance in the JVM until the finally
            // block resets it.
            CacheFilter.DISABLE_CONTENT_TYPE_NO_SNIFF_HEADER = true;
            
            response = new SimpleMockHttpServletResponse(fakeOS);
            // With the switch on, the nosniff header must be absent entirely, not just set to
            // another value.
            cf.doFilter(request,response,chain);
            headers = (Map<String, String>)response.TESTONLY_getHeaders();
            assertFalse("Should not have anti sniff header", headers.containsKey(CONTENT_TYPE_HEADER));
        } finally {
            try {
                // Resets the static switch through reflection on the instance so later tests see
                // the default again. A missing field is ignored, so cleanup never hides the test's
                // own result.
                ReflectionHelper.setMember(cf, "DISABLE_CONTENT_TYPE_NO_SNIFF_HEADER", Boolean.FALSE);
            } catch (NoSuchFieldException ex) {}
            cf.destroy();
            FileHelper.deleteNoThrow(fakeOS);
            setup.removeAdds();
        }
    }

    @SuppressWarnings("unchecked")
    public void testJsCacheFilterNoCacheHeader() throws Exception {
        // A .do request gets the no-cache headers. The /images/ text in the query string must not
        // make it count as an image, since no-cache is still expected.
        SimpleMockHttpServletRequest request = new SimpleMockHttpServletRequest(new SimpleMockHttpSession(), "/path/to/script.do?foo=/images/car");
        File fakeOS = new File(FileHelper.getTmpDir() + "/fakeos.txt");
        SimpleMockHttpServletResponse response = new SimpleMockHttpServletResponse(fakeOS);
        CacheFilter cf = new CacheFilter();
        try { 
            setup.trackAdds();
            FilterChain chain = new FilterChain() {
                public void doFilter(ServletRequest request, ServletResponse response) throws IOException, ServletException {
                    // do nothing
                }
            };
            cf.doFilter(request, response, chain);
            Map<String, String> headers = (Map<String, String>)response.TESTONLY_getHeaders();
            assertTrue("Should have cache header", headers.containsKey("Cache-control"));
            assertEquals("Set correctly", "no-cache, no-store, must-revalidate, private", headers.get("Cache-control"));
            assertTrue("Should have  pragma header", headers.containsKey("pragma"));
            assertEquals("Set correctly", "no-cache", headers.get("pragma"));
            
            // Now make sure we can disable this by using the system property
            setup.add(new TestSystemProperty("DISABLE_NO_CACHE_HEADER", "true"));
            // Need a new filter to pick up this change because this is being driven by a static member which
            // doesn't get picked up if the test infrastructure uses an existing class
            cf.destroy();
            cf = new CacheFilter(); 
            CacheFilter filter = cf;
            CacheFilter.DISABLE_NO_CACHE_HEADER = true;
            response = new SimpleMockHttpServletResponse(fakeOS);
            cf.doFilter(request,response,chain);
            headers = (Map<String, String>)response.TESTONLY_getHeaders();
            // Disabling no-cache removes Cache-control as well for this path. No max-age value is
            // put in its place.
            assertFalse("Should not have cache header", headers.containsKey("Cache-control"));
            assertFalse("Should not have cache header", headers.containsKey("pragma"));
        } finally {
            try {
                // Puts the static switch back to false so later tests in the same JVM get the
                // no-cache headers again.
                ReflectionHelper.setMember(cf, "DISABLE_NO_CACHE_HEADER", Boolean.FALSE);
            } catch (NoSuchFieldException ex) {}
            cf.destroy();
            FileHelper.deleteNoThrow(fakeOS);
            setup.removeAdds();
        }
    }
    

    @SuppressWarnings("unchecked")
    public void testJsCacheFilterImageCacheHeader() throws Exception {
        SimpleMockHttpServletRequest request = new SimpleMockHttpServletRequest(new SimpleMockHttpSession(), "/path/images/car.gif");
        File fakeOS = new File(FileHelper.getTmpDir() + "/fakeos.txt");
        SimpleMockHttpServletResponse response = new SimpleMockHttpServletResponse(fakeOS);
        CacheFilter cf = new CacheFilter();
        try { 
            setup.trackAdds();
            FilterChain chain = new FilterChain() {
                public void doFilter(ServletRequest request, ServletResponse response) throws IOException, ServletException {
                    // do nothing
                }
            };
            cf.doFilter(request, response, chain);
            Map<String, String> headers = (Map<String, String>)response.TESTONLY_getHeaders();
            assertTrue("Should have cache header", headers.containsKey("Cache-control"));
            assertFalse("no no-cache header", headers.get("Cache-control").contains("no-cache"));
            assertTrue("max-age", headers.get("Cache-control").contains("max-age="));
            assertFalse("Should not have pragma header", headers.containsKey("pragma"));
            
            // Only the system property is set here, not the static field, and the same filter is
            // reused. The checks below expect image headers to be the same either way.
            setup.add(new TestSystemProperty("DISABLE_NO_CACHE_HEADER", "true"));

            response = new SimpleMockHttpServletResponse(fakeOS);
            cf.doFilter(request, response, chain);
            headers = (Map<String, String>)response.TESTONLY_getHeaders();
            assertTrue("Should  have cache header", headers.containsKey("Cache-control"));
            assertFalse("no no-cache header", headers.get("Cache-control").contains("no-cache"));
            assertTrue("max-age", headers.get("Cache-control").contains("max-age="));
            assertFalse("Should not have pragma header", headers.containsKey("pragma"));

        } finally {
            cf.destroy();
            FileHelper.deleteNoThrow(fakeOS);
            setup.removeAdds();
        }
    }
    
    @SuppressWarnings("unchecked")
    public void testNoSniffNotAddedToImagestorePath() throws Exception {
        // The no sniff header should not be added to the /imagestore path
        final String CONTENT_TYPE_HEADER = "X-Content-Type-Options";
        // Paths under /imagestore are excluded from the nosniff header, although other paths get
        // it by default as the script test shows.
        SimpleMockHttpServletRequest request = new SimpleMockHttpServletRequest(new SimpleMockHttpSession(),
                "/imagestore/image.jpeg");
        File fakeOS = new File(FileHelper.getTmpDir() + "/fakeos.txt");
        SimpleMockHttpServletResponse response = new SimpleMockHttpServletResponse(fakeOS);
        CacheFilter cf = new CacheFilter();
        try {
            setup.trackAdds();
            FilterChain chain = new FilterChain() {
                public void doFilter(ServletRequest request, ServletResponse response) throws IOException, ServletException {
                    // do nothing
                }
            };
            cf.doFilter(request, response, chain);
            Map<String, String> headers = (Map<String, String>)response.TESTONLY_getHeaders();
            // Only the absence of the header is checked; cache headers for this path are not
            // examined.
            assertFalse("Should not have anti sniff for imagestore path", headers.containsKey(CONTENT_TYPE_HEADER));
        } finally {
            try {
                // Resets the static anti-sniff switch as a precaution, so this test leaves the
                // same state as the others whether or not anything changed it.
                ReflectionHelper.setMember(cf, "DISABLE_CONTENT_TYPE_NO_SNIFF_HEADER", Boolean.FALSE);
            } catch (NoSuchFieldException ex) {}
            cf.destroy();
            FileHelper.deleteNoThrow(fakeOS);
            setup.removeAdds();
        }
    }

    /**
     * For running the tests using the command line.
     */
    public static void main(String[] args) {
        // Logging is configured before the runner starts, because running from the command line
        // does not go through the JUnit entry point.
        DestinyConfigurator.configure();
        String[] testCaseName = { CacheFilterTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * For running the tests using JUnit.
     * 
     * @return the Junit suite in which the tests are contained
     */
    public static Test suite() {

        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A newly built TestSuite has no test cases, so countTestCases() < 1 holds and the suite
        // always comes from getSpecificTestMethods, whether or not test_type is set.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            // did a test get passed via a system property?
            newSuite = DestinyTestCase.getSpecificTestMethods(CacheFilterTest.class);
        }
        
        // Wraps the suite in BaseTestSetup and stores it in the static field that each test uses
        // to add and remove system properties.
        setup = new BaseTestSetup(newSuite);
        return setup;
    }
}
