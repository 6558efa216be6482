/*
 * Tests ContextRedirector in consortium mode. One test checks that resetDocBase recomputes the doc
 * base from whichever consortium context is current. The other checks that doGet on an image-store
 * request adds Expires and Cache-control headers whose lifetime follows the
 * IMAGESTORE_CACHE_TTL_HOURS system property, with one hour as the default. Fixtures, including
 * the property, go through the static setup assigned in suite() and are removed with removeAdds.
 */
package com.lanvalix.fsc.destiny.client.common.servlet;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.data.SimpleMockHttpServletRequest;
import com.lanvalix.fsc.destiny.session.common.data.SimpleMockHttpServletResponse;
import com.lanvalix.fsc.destiny.session.common.data.SimpleMockHttpSession;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class ContextRedirectorCPTest extends DestinyTestCase {
	
	/** Constant used to identify the TEST_ALL test */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "CONSORTIUM";
	
	/** static test setup and destroy routines */
	private static BaseTestSetup setup = null;
	
	/** constructor */
    public ContextRedirectorCPTest (String testName) {
        super(testName);        
    }

	/** 
	 * sets up a self-consistent testing environment 
	 */
    protected void setUp() throws Exception {
        super.setUp();
    }

	/** 
	 * tears down environment established for testing 
	 */
    protected void tearDown() throws Exception {
        super.tearDown();
    }
    
    private int getTimezoneOffset()
    {
    	Calendar cal = Calendar.getInstance();
    	// Returns the minutes to add to local time to get GMT, which is the negated zone offset
    	// plus the DST offset, converted from milliseconds; for example, UTC+2 with no DST gives
    	// -7,200,000 / 60,000 = -120.
    	return -(cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / (60 * 1000);
    }
    
	/** 
	 * test that the doc base of a ContextRedirector follows 
	 * the current consortium context 
	 * 
	 * @throws Exception 
	 */
	public void testResetDocBase() throws Exception {
		
		ContextRedirector cr = null;
		TestConsortiumMember cm[] = TestConsortiumMember.createArray(2);
		// The default district context name is the baseline the doc base must contain before any
		// member is selected.
		String CONTEXT = ContextManager.getContextManager().getDefaultDistrictContext().getContextName();

		//	Ensure cleanup
		try
		{
			//	Instantiate and set-up context re-director
			cr = new ContextRedirector ();
			
			//	Add fixtures
			setup.trackAdds();
			setup.add(cm );
			
			cr.resetDocBase(null);
			// Before any consortium member is selected, the doc base must point at the default
			// context's images folder.
			assertTrue("initial docbase is wrong", cr.getDocBase().contains("districtResources." + CONTEXT + "/images"));
			
			// Switching members does not update the doc base by itself; resetDocBase has to be
			// called again for the path to follow the new context.
			TestConsortiumMember.useConsortiumMember(cm[0]);
			cr.resetDocBase(null);
			assertTrue("docbase [" + cr.getDocBase()+ "] for context 1 is wrong", cr.getDocBase().contains("districtResources." + cm[0].getConsortiumContextName() + "/images"));
			
			TestConsortiumMember.useConsortiumMember(cm[1]);
			cr.resetDocBase(null);
			assertTrue("docbase [" + cr.getDocBase() + "] for context 2 is wrong", cr.getDocBase().contains("districtResources." + cm[1].getConsortiumContextName() + "/images"));
		}
		finally
		{
			setup.removeAdds();
		}	
	}
	
	public void testRedirectAddsCacheHeaders() throws Exception {
		
		// The overrides give a URI under the /imagestore servlet path, so the redirector resolves
		// testimage.gif relative to its doc base.
		SimpleMockHttpServletRequest request = new SimpleMockHttpServletRequest(new SimpleMockHttpSession())
		{
			@Override
			public String getRequestURI() {
				return "/imagestore/testimage.gif";
			}
			
			@Override
			public String getServletPath() {
				return "/imagestore";
			}
		};
		
		File fakeOS = new File(FileHelper.getTmpDir()+"/fakeos.txt");
		SimpleMockHttpServletResponse response = new SimpleMockHttpServletResponse(fakeOS);
		
		ContextRedirector cr = new ContextRedirector ();
		
		cr.resetDocBase(null);
		
		String docBase = cr.getDocBase();
		
		File docBaseFile = new File(docBase);
		// The image is written under the doc base, so the directory has to exist first.
		if(!docBaseFile.exists()){
			docBaseFile.mkdir();
		}
		File testImage = new File(docBase, "testimage.gif");
		final String imgData = "I am a gif";
		try
		{
			setup.trackAdds();
			
			FileHelper.write(new String(imgData).getBytes("windows-1252"), testImage, false);
			
			cr.doGet(request, response);
			
			Map<String,String> headers = response.TESTONLY_getHeaders();
			
			assertTrue("Should have an expires header", headers.containsKey("Expires"));
			
			String expires = headers.get("Expires");
			
			// No time zone is set on this format, so the literal 'GMT' text is parsed as local
			// time; the getTimezoneOffset adjustment to the expected value compensates for this.
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'");
			Timestamp expiresTS = new Timestamp(sdf.parse(expires).getTime());
			Timestamp expected = TimestampHelper.addHours(TimestampHelper.getNow(), 1);
			expected = TimestampHelper.addMinutes(expected, getTimezoneOffset());
			// The parsed header is compared with now plus one hour, using a tolerance argument of
			// 120.
			assertTrue("Expires header should be about an hour from now but was: " + expiresTS.toString(), TimestampHelper.compareTimestamps(expiresTS, expected, 120));
			
			assertTrue("Should have a Cache-Control header", headers.containsKey("Cache-control"));
			
			String cacheControl = headers.get("Cache-control");
			// The default lifetime of one hour appears as 3600 seconds.
			assertEquals("max-age=3600", cacheControl);
			
			// Added through setup so that removeAdds restores the property; five hours gives 5 ×
			// 3600 = 18000 seconds.
			setup.add(new TestSystemProperty("IMAGESTORE_CACHE_TTL_HOURS", "5"));
			
			// A fresh response is needed so that the headers from the first call are not read
			// again.
			response = new SimpleMockHttpServletResponse(fakeOS);
			cr.doGet(request, response);
			
			headers = response.TESTONLY_getHeaders();
			
			assertTrue("Should have an expires header", headers.containsKey("Expires"));
			
			expires = headers.get("Expires");
			
			expiresTS = new Timestamp(sdf.parse(expires).getTime());
			expected = TimestampHelper.addHours(TimestampHelper.getNow(), 5);
			expected = TimestampHelper.addMinutes(expected, getTimezoneOffset());
			assertTrue("Expires header should be about five hours from now but was: " + expiresTS.toString(), TimestampHelper.compareTimestamps(expiresTS, expected, 120));
			
			assertTrue("Should have a Cache-Control header", headers.containsKey("Cache-control"));
			
			cacheControl = headers.get("Cache-control");
			assertEquals("max-age=18000", cacheControl);
			
			
		}finally{
			// Deletes the image and the output file whether or not the assertions passed.
			FileHelper.deleteNoThrow(testImage);
			FileHelper.deleteNoThrow(fakeOS);
			setup.removeAdds();
		}
		
	}
	
	/**
	 * Runs the tests of this class
	 */
	public static void main(String[] args) {
		DestinyConfigurator.configure ();
        String[] testCaseName = {ContextRedirectorCPTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Builds up the test suite to run
	 * @throws Exception 
	 * @return the test setup wrapping the suite
	 */
	public static Test suite () throws Exception {
		final String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// The suite already holds this one test, so it is replaced by getSpecificTestMethods only
		// when test_type is set.
		newSuite.addTest( new ContextRedirectorCPTest("testRedirectAddsCacheHeaders"));
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods (ContextRedirectorCPTest.class);
		}
		
		setup = new BaseTestSetup (newSuite);
		
		return setup;		
	}
}
