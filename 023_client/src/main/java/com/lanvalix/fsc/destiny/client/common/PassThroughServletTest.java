package com.lanvalix.fsc.destiny.client.common;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.data.TestCachedImage;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.data.SimpleMockHttpServletRequest;
import com.lanvalix.fsc.destiny.session.common.data.SimpleMockHttpServletResponse;
import com.lanvalix.fsc.destiny.session.common.data.SimpleMockHttpSession;
import com.lanvalix.fsc.destiny.util.DestinyFileHelper;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.destiny.util.titlepeek.MockTitlepeekServer;
import com.lanvalix.fsc.destiny.util.webpathsearch.WebPathSearch;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.commons.httpclient.Header;

public class PassThroughServletTest extends DestinyTestCase {

	public final static String TEST_ALL_TEST_TYPE = "UNIT";
	public static final boolean RUNS_STANDALONE = true;
    /**
     * Assigned only in suite(); tests call setup.getConnection(), trackAdds, add and removeAdds on
     * it, so a test run without going through suite() would hit a NullPointerException here.
     */
    public static BaseTestSetup setup = null;
    /**
     * Classpath resource that getISBNS copies to a temp file and reads line by line, taking one
     * ISBN per line.
     */
    private static final String ISBN_FILE = "com/lanvalix/fsc/destiny/client/common/data/titlepeekisbnlist.txt";
	
	/**
	 * Built fresh in setUp with no time zone set, so it formats in the JVM default zone; that is
	 * why expected values are first shifted with getUTCTimestamp before formatting.
	 */
	SimpleDateFormat expires_header_date_format = null;
	/**
	 * Used to compare two expirations as formatted strings, so a mismatch reports readable times
	 * instead of raw millisecond counts.
	 */
	SimpleDateFormat readableTestFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
	
	/**
	 * EJB facade looked up in setUp; in this class it is read only by ExceptionHandler, to write
	 * thread failures to the server log.
	 */
	UtilTestFacade util = null;

	public PassThroughServletTest(String name) {
		super(name);
	}
	
	@Override
    protected void setUp() throws Exception {
    	// The base setup runs first, so the lookup and cache clearing below happen in an already
    	// initialised test environment.
    	super.setUp();
        expires_header_date_format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'");
        util = (UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class);
        // Clearing URLHelper's cached state here means each test starts without entries left by an
        // earlier test.
        URLHelper.TESTONLY_Clear_File_Cache();
    }

	@Override
    protected void tearDown() throws Exception {
		// Cleared before the base teardown so nothing cached during this test can leak into the
		// next one.
		URLHelper.TESTONLY_Clear_File_Cache();
        super.tearDown();
    }

    /**
     * getDirectoryKey must be deterministic: two calls for the same URL have to give the same key,
     * or cached files could not be found again.
     */
    public void testGetDirectoryKey() throws Exception {
		String key = PassThroughServlet.getDirectoryKey(WebPathSearch.getWebpathVisualSearchBranchGraphicsURL());
		assertNotNull(key);	
		String newKey = PassThroughServlet.getDirectoryKey(WebPathSearch.getWebpathVisualSearchBranchGraphicsURL());
		assertEquals("Key should be the same between calls", key, newKey);

	}
    
	/**
	 * The key must map back to the service path without its scheme; a null key and a key never
	 * issued both give null instead of throwing.
	 */
	public void testGetServicePathFromKey() throws Exception {
		String key = PassThroughServlet.getDirectoryKey(WebPathSearch.getWebpathVisualSearchBranchGraphicsURL());
		String path = PassThroughServlet.getServicePathFromKey(key);
		assertNotNull(path);
		assertEquals("proper path should have been returned", "images.vendor.example/browse/images/gif/", path);
		assertNull(PassThroughServlet.getServicePathFromKey(null));
		assertNull(PassThroughServlet.getServicePathFromKey("no_one_here_by_that_name"));
	}

	public void testGetFileWhenItExistsInCache() throws Exception {
	    
	    // Cache paths throughout this class are joined with backslashes, and getCacheDir returns
	    // the directory without a trailing separator, so one is appended here.
	    String cachePath = getCacheDir(false) + "\\";
	    File cachedDir = null;
	    File cachedFile = null;
	    PassThroughServlet s = new PassThroughServlet();
	    try {
		    String path = WebPathSearch.getWebpathVisualSearchBranchGraphicsURL();
	        // The scheme is stripped from the service URL so the directory built below matches the
	        // host-and-path layout the servlet uses inside its cache.
	        path = StringHelper.replaceFirst(path, "http://", "");
	        path = StringHelper.replaceFirst(path, "https://", "");
		    cachedDir = new File(cachePath + path);
	        cachedDir.deleteOnExit();
	        cachedDir.mkdirs();
	        // The test writes this file itself straight into the cache, so a non-null result from
	        // getImageFile is expected to come from the cached copy rather than a download.
	        cachedFile = new File(cachePath + path + "donFileNotReal.gif");
	        cachedFile.deleteOnExit();
		    FileHelper.write("hello there", cachedFile, "windows-1252", false);
	        String dirKey = PassThroughServlet.getDirectoryKey(WebPathSearch.getWebpathVisualSearchBranchGraphicsURL());
	        File file = s.getImageFile(dirKey, "donFileNotReal.gif", null).file;
	        assertNotNull(file);
	    } finally {
		    // Runs even when an assertion fails, so a leftover cached file cannot satisfy a later
		    // cache-miss test.
		    FileHelper.deleteDirectoryAndContents(new File(getCacheDir(false)));
	    }
	}

    /**
     * Downloads a file, checks its expiry was set one hour ahead, backdates it to yesterday, and
     * expects the next request to download again and push the expiry one hour ahead of the new
     * time.
     */
    public void testGetFileWhenItExistsInCacheRefreshesFileIfItIsStale() throws Exception {

        String cachePath = getCacheDir(false) + "\\";
        File cachedDir = null;
        PassThroughServlet s = new PassThroughServlet();
        try {
            String path = WebPathSearch.getWebpathVisualSearchBranchGraphicsURL();
            path = StringHelper.replaceFirst(path, "http://", "");
            path = StringHelper.replaceFirst(path, "https://", "");
            cachedDir = new File(cachePath + path);
            cachedDir.deleteOnExit();
            cachedDir.mkdirs();
            String dirKey = PassThroughServlet.getDirectoryKey(WebPathSearch.getWebpathVisualSearchBranchGraphicsURL());

            // Guards the precondition that the file is not already cached; otherwise the first
            // getImageFile call would never download.
            assertFalse("File shouldn't exist before download", new File(cachePath + path + "\\cat621.gif").exists());
            File file = s.getImageFile(dirKey, "cat621.gif", null).file;
            assertTrue(file != null && file.exists());

            //Use seconds from now because this is what we told the file to expire at
            TestCachedImage.assertFileInformationExistsInDatabase(setup.getConnection(), file);

            // The file's last-modified time holds its expiry; the 2000 ms delta covers the time
            // spent between the download and this assertion.
            assertEquals("File should be set to an hour in the future.", file.lastModified(),TimestampHelper.addHours(TimestampHelper.getNow(),1).getTime(), 2000);

            //Mess with the expires timestamp to make it look stale
            file.setLastModified(TimestampHelper.getYesterday().getTime());

            //If it regets the picture, it should be set to an hour in the future
            file = s.getImageFile(dirKey, "cat621.gif", null).file;
            // Only a fresh download could move the last-modified time from yesterday back to about
            // one hour ahead, so this assertion shows the stale copy was refreshed.
            assertEquals("File should be set to an hour in the future.", file.lastModified(),TimestampHelper.addHours(TimestampHelper.getNow(),1).getTime(), 2000);

        } finally {
            FileHelper.deleteDirectoryAndContents(new File(getCacheDir(false)));
        }
    }


	/**
	 * On a cache miss the servlet must download the file, write it to the cache with a database
	 * row and a one-hour expiry, and return null for a key that does not name a known service.
	 */
	public void testGetFileWhenItDoesNotExistInCache() throws Exception {
	    
	    PassThroughServlet s = new PassThroughServlet();
	    try {
		    String path = WebPathSearch.getWebpathVisualSearchBranchGraphicsURL();
	        path = StringHelper.replaceFirst(path, "http://", "");
	        path = StringHelper.replaceFirst(path, "https://", "");
			String dirKey = PassThroughServlet.getDirectoryKey(WebPathSearch.getWebpathVisualSearchBranchGraphicsURL());
			// This check uses URLHelper.getCachePathForImages() while the ones below use
			// getCacheDir(false), so the test relies on both naming the same directory.
			assertFalse(new File(URLHelper.getCachePathForImages() + "\\" + path + "\\cat621.gif").exists());
			File file = s.getImageFile(dirKey, "cat621.gif", null).file;
			assertNotNull(file);
			assertTrue(new File(getCacheDir(false) + "\\" + path + "\\cat621.gif").exists());
            TestCachedImage.assertFileInformationExistsInDatabase(setup.getConnection(), new File(getCacheDir(false) + "\\" + path + "\\cat621.gif"));
			long lm = file.lastModified();
			// Converted to double so the delta overload of assertEquals is chosen; for example, if
			// now is T, the expected value is T + 3600000 ms, with 4000 ms allowed either way.
			double lmF = (double) lm;
			assertEquals("Last modified date should be 1 hour in future.", 3600000l + TimestampHelper.getNow().getTime(), lmF, 4000d);

			// getDirectoryKey hands out a key for any string, so the key is valid, but it does not
			// lead to a reachable service and getImageFile returns a null file.
			dirKey = PassThroughServlet.getDirectoryKey("badservicetype");
			file = s.getImageFile(dirKey, "catDonsPic.gif", null).file;
			assertNull("Shouldn't have found a file", file);
			
		} finally {
		    FileHelper.deleteDirectoryAndContents(new File(URLHelper.getCachePathForImages()));
		}
	}
	
	/**
	 * getImageFile returns both the File and its bytes, and both must agree on the first call
	 * (download) and on the second call (served from the cache).
	 */
	public void testGetFileReturnsFileAndByteArray() throws Exception {
		
	    PassThroughServlet s = new PassThroughServlet();
		try { 
			String path = WebPathSearch.getWebpathVisualSearchBranchGraphicsURL(); 
			path = StringHelper.replaceFirst(path, "http://", "");
			path = StringHelper.replaceFirst(path, "https://", "");
			String dirKey = PassThroughServlet.getDirectoryKey(WebPathSearch.getWebpathVisualSearchBranchGraphicsURL());
			assertFalse(new File(URLHelper.getCachePathForImages() + "\\" + path + "\\cat621.gif").exists());
			PassThroughServlet.ImageReturn result = s.getImageFile(dirKey, "cat621.gif", null);
            File file = result.file;
			assertNotNull(file);
            TestCachedImage.assertFileInformationExistsInDatabase(setup.getConnection(), file);

            byte[] image = result.image;
            assertNotNull(file);
            assertNotNull(image);
            byte[] imageFile = FileHelper.readAll(file);
            assertEquals("image and imageFile should have same length", image.length, imageFile.length);
            // Compared byte by byte so a failure names the first differing index instead of only
            // reporting unequal arrays.
            for (int i = 0; i < imageFile.length; i++) {
            	assertEquals("byte was not the same at index: " + i, imageFile[i], image[i]);
            }

            /* Make sure second time returns array */
            result = s.getImageFile(dirKey, "cat621.gif", null);
            file = result.file;
            image = result.image;

            assertNotNull(file);
            assertNotNull(image);
            imageFile = FileHelper.readAll(file);
            assertEquals("image and imageFile should have same length", image.length, imageFile.length);
            for (int i = 0; i < imageFile.length; i++) {
            	assertEquals("byte was not the same at index: " + i, imageFile[i], image[i]);
            }
			
		} finally {
		    FileHelper.deleteDirectoryAndContents(new File(URLHelper.getCachePathForImages()));
		}
	}
	
	public void testGetFileDoesNotCacheOnServerWhenPropertySet() throws Exception {

	    PassThroughServlet s = new PassThroughServlet();
		// The mixed-case "falSE" checks that CACHE_ON_SERVER is read without regard to case; the
		// property is set through setup so removeAdds can undo it.
		TestSystemProperty prop = new TestSystemProperty("CACHE_ON_SERVER","falSE");
		SimpleMockHttpServletRequest request = new SimpleMockHttpServletRequest(new SimpleMockHttpSession());
		final File fakeOS = new File(FileHelper.getTmpDir() + "/fakeos.txt");
		SimpleMockHttpServletResponse response = new SimpleMockHttpServletResponse(fakeOS);
		try {
			// trackAdds must come before add, so that removeAdds in the finally block can remove
			// exactly what this test added.
			setup.trackAdds();
			setup.add(prop);
			String path = WebPathSearch.getWebpathVisualSearchBranchGraphicsURL(); 
			path = StringHelper.replaceFirst(path, "http://", "");
			path = StringHelper.replaceFirst(path, "https://", "");
			String dirKey = PassThroughServlet.getDirectoryKey(path); 
			
			/* Now lets try to cache it when the property is false */
			request.setParameter("image", dirKey + "/cat621.gif");
			// With server caching off, doGet still streams the image to the response's file but
			// must leave nothing in the image cache.
			s.doGet(request, response);			
			assertFalse(new File(URLHelper.getCachePathForImages() + "\\" + path + "\\cat621.gif").exists());

			/* Now lets try to cache it when the property is true */
			prop.setValue("true");
			request.setParameter("image", dirKey + "/cat621.gif");
			s.doGet(request, response);		
			
			assertTrue(new File(getCacheDir(false) + "\\" + path + "\\cat621.gif").exists());
            TestCachedImage.assertFileInformationExistsInDatabase(setup.getConnection(), new File(getCacheDir(false) + "\\" + path + "\\cat621.gif"));

			/* Lets try a file that doesn't exist */
			request.setParameter("image", dirKey + "/filethatdoesntexist.gif");
			// An upstream miss must not leave an empty or partial file in the cache.
			s.doGet(request, response);
			assertFalse(new File(URLHelper.getCachePathForImages() + "\\" + dirKey + "\\filethatdoesntexist.gif").exists());
			
			/* Lets try a service that doesn't exist */
			dirKey = PassThroughServlet.getDirectoryKey("idontexistasaservice"); 
			request.setParameter("image", dirKey + "/filethatdoesntexist.gif");
			s.doGet(request, response);
			assertFalse(new File(URLHelper.getCachePathForImages() + "\\" + dirKey + "\\filethatdoesntexist.gif").exists());
		} finally {
		    FileHelper.deleteDirectoryAndContents(new File(URLHelper.getCachePathForImages()));
			FileHelper.deleteNoThrow(fakeOS);
			setup.removeAdds();
		}
	}

	
	/**
	 * The response content type must come from the upstream Content-Type header for both query
	 * variants, with server caching on and off.
	 */
	public void testDoGetSetsContentTypeFromHeader() throws Exception {
	    PassThroughServlet s = new PassThroughServlet();
		TestSystemProperty prop = new TestSystemProperty("CACHE_ON_SERVER","false");
		SimpleMockHttpServletRequest request = new SimpleMockHttpServletRequest(new SimpleMockHttpSession());
		final File fakeOS = new File(FileHelper.getTmpDir() + "/fakeos.txt");
		SimpleMockHttpServletResponse response = new SimpleMockHttpServletResponse(fakeOS);
		// The mock server is stopped in the finally block so its port is released even if an
		// assertion fails.
		MockTitlepeekServer tpServer = new MockTitlepeekServer();
		try {
			setup.trackAdds();
			setup.add(prop);

			// The service path is the mock host plus "/tp/query"; the "imagequery" parameter
			// supplies the query string sent to it.
			String path = MockTitlepeekServer.getTitlePeekHost() + "/tp/query"; 
			String dirKey = PassThroughServlet.getDirectoryKey(path);
			
			request.setParameter("image", dirKey + "/1562396862.gif");
			request.setParameter("imagequery", "action=2&subnumber=1206579&isbn=1562396862&appid=4");			
			s.doGet(request, response);			
			assertEquals("We should be getting an content type of image/gif", "image/gif", response.getContentType());
			// A fresh request and response keep the previous call's content type from satisfying
			// the next assertion.
			request = new SimpleMockHttpServletRequest(new SimpleMockHttpSession());
			response = new SimpleMockHttpServletResponse(fakeOS);
			request.setParameter("image", dirKey + "/1562396862.gif");
			request.setParameter("imagequery", "action=4&subnumber=1206579&isbn=1562396862&appid=4");			
			s.doGet(request, response);
			assertEquals("We should be getting an content type of image/gif", "image/gif", response.getContentType());

			prop.setValue("true");
			request = new SimpleMockHttpServletRequest(new SimpleMockHttpSession());
			request.setParameter("image", dirKey + "/1562396862.gif");
			request.setParameter("imagequery", "action=4&subnumber=1206579&isbn=1562396862&appid=4");			
			s.doGet(request, response);
			assertEquals("We should be getting an content type of image/gif", "image/gif", response.getContentType());
			
			// This request and response are reused from the previous call, so the last assertion
			// depends on doGet setting the content type again.
			request.setParameter("image", dirKey + "/1562396862.gif");
			request.setParameter("imagequery", "action=2&subnumber=1206579&isbn=1562396862&appid=4");			
			s.doGet(request, response);			
			assertEquals("We want this header set when caching on server.", "image/gif", response.getContentType());
		} finally {
			tpServer.stopServer();
		    FileHelper.deleteDirectoryAndContents(new File(URLHelper.getCachePathForImages()));
			FileHelper.deleteNoThrow(fakeOS);
			setup.removeAdds();
		}		
	}

	
	/**
	 * When caching on the server is off, the response must still carry client caching headers:
	 * Cache-control max-age=3600 and an Expires value one hour ahead in GMT; with caching on,
	 * exactly those two headers are expected.
	 */
	public void testGetFileWhenNotStoringOnServerSetsCacheOnHeaders() throws Exception {
		
	    PassThroughServlet s = new PassThroughServlet();
		TestSystemProperty prop = new TestSystemProperty("CACHE_ON_SERVER","falSE");
		SimpleMockHttpServletRequest request = new SimpleMockHttpServletRequest(new SimpleMockHttpSession());
		final File fakeOS = new File(FileHelper.getTmpDir() + "/fakeos.txt");
		SimpleMockHttpServletResponse response = new SimpleMockHttpServletResponse(fakeOS);
		try {
			setup.trackAdds();
			setup.add(prop);
		
			String path = WebPathSearch.getWebpathVisualSearchBranchGraphicsURL(); 
			path = StringHelper.replaceFirst(path, "http://", "");
			path = StringHelper.replaceFirst(path, "https://", "");
			String dirKey = PassThroughServlet.getDirectoryKey(path);
			
			/* Now lets try to cache it when the property is false */
			request.setParameter("image", dirKey + "/cat621.gif");
			s.doGet(request, response);			
			// Computed right after doGet and shifted to UTC, because expires_header_date_format
			// writes default-zone wall time with a literal "GMT" suffix.
			Timestamp oneHourFromNow = getUTCTimestamp(TimestampHelper.addHours(TimestampHelper.getNow(), 1));

			assertTrue("Output file not written.", fakeOS.exists());
			assertEquals("Content type not set correctly.", "image/gif", response.getContentType());
			assertEquals("Should have found a cache time on the response", "max-age=3600", response.TESTONLY_getHeaders().get("Cache-control"));
			
			String expectedExpire = expires_header_date_format.format(new Date (oneHourFromNow.getTime()));
			// The Expires value is parsed back and compared with TimestampHelper.compareTimestamps
			// instead of matching the string exactly.
			assertTrue("Should have found a cache time on the response", 
			        TimestampHelper.compareTimestamps(
			                oneHourFromNow, new Timestamp(expires_header_date_format.parse((String) response.TESTONLY_getHeaders().get("Expires")).getTime()), 
			                10));

			// Cleared so the header count checked below includes only what the second request
			// adds.
			response.TESTONLY_getHeaders().clear();

			/* Now lets try to cache it when the property is true */
			prop.setValue("true");
			request.setParameter("image", dirKey + "/cat621.gif");
			s.doGet(request, response);	
            oneHourFromNow = getUTCTimestamp(TimestampHelper.addHours(TimestampHelper.getNow(), 1));
			
			assertTrue(new File(getCacheDir(false) + "\\" + path + "\\cat621.gif").exists());
            TestCachedImage.assertFileInformationExistsInDatabase(setup.getConnection(), new File(getCacheDir(false) + "\\" + path + "\\cat621.gif"));

			// Exactly two headers are expected, Cache-control and Expires, so any additional
			// header set on a cached response would fail this test.
			assertEquals("Should have found headers on the response", 2, response.TESTONLY_getHeaders().size());
			assertEquals("Should have found a cache time on the response", "max-age=3600", response.TESTONLY_getHeaders().get("Cache-control"));
			
			expectedExpire = expires_header_date_format.format(new Date (oneHourFromNow.getTime()));
			// This one is an exact string match at one-second precision against the time computed
			// right after doGet.
			assertEquals("Should have found a cache time on the response", expectedExpire, response.TESTONLY_getHeaders().get("Expires"));
			
		} finally {
		    FileHelper.deleteDirectoryAndContents(new File(URLHelper.getCachePathForImages()));
			FileHelper.deleteNoThrow(fakeOS);
			setup.removeAdds();
		}
	}
	
	
	/**
	 * Fetching with a query string: the first file is deleted so the second call, with a different
	 * action value, must download again instead of reading the cache.
	 */
	public void testGetFileWithImageParameters() throws Exception {
		
	    
	    PassThroughServlet s = new PassThroughServlet();
		
		MockTitlepeekServer tpServer = new MockTitlepeekServer();
		try { 
		
			String path = MockTitlepeekServer.getTitlePeekHost() + "/tp/query"; 
			String dirKey = PassThroughServlet.getDirectoryKey(path);
			
			File file = s.getImageFile(dirKey, "0786280433.gif", "action=4&subnumber=1206579&isbn=0786280433&appid=4").file;
			assertNotNull("No file returned from title peek", file);
			
			//delete this file and force a different get
			FileHelper.deleteNoThrow(file);
			file = null;
			
			file = s.getImageFile(dirKey, "0786280433.gif", "action=2&subnumber=1206579&isbn=0786280433&appid=4").file;				
			assertNotNull(file);
			
		} finally {
			tpServer.stopServer();
		    FileHelper.deleteDirectoryAndContents(new File(URLHelper.getCachePathForImages()));
		}
	}
	
	
	/**
	 * Repeats the two query-string downloads against the mock server, each of which must produce a
	 * file.
	 */
	public void testGetFileWithImageParametersSetsContentType() throws Exception {
				    
		PassThroughServlet s = new PassThroughServlet();
		MockTitlepeekServer tpServer = new MockTitlepeekServer();
		try { 
		
			String path = MockTitlepeekServer.getTitlePeekHost() + "/tp/query"; 
			String dirKey = PassThroughServlet.getDirectoryKey(path);
			
			File file = s.getImageFile(dirKey, "0786280433.gif", "action=4&subnumber=1206579&isbn=0786280433&appid=4").file;
			assertNotNull(file);
			
			//delete this file and force a different get
			FileHelper.deleteNoThrow(file);
			file = null;
			
			file = s.getImageFile(dirKey, "0786280433.gif", "action=2&subnumber=1206579&isbn=0786280433&appid=4").file;				
			assertNotNull(file);
		} finally {
			tpServer.stopServer();
		    FileHelper.deleteDirectoryAndContents(new File(URLHelper.getCachePathForImages()));
		}
	}
	
	
	/**
	 * parseHeaders sets isImage when a Content-Type header names an image type, ignoring case in
	 * both name and value, or when Transfer-Encoding is chunked; null or blank values, a blank
	 * name, or an image type under some other header name give false.
	 */
	public void testParseHeadersDetectsImageFile() throws Exception {
		
		Header h = new Header("Content-Type", "text/html");
		List headerList = new ArrayList();
		headerList.add(h);
		PassThroughServlet s = new PassThroughServlet();
		PassThroughServlet.HeaderVO vo = s.new HeaderVO();
		vo = s.parseHeaders(headerList);
		assertFalse("Not an image", vo.isImage);
		
		h = new Header("Content-Type", "image/gif");
		headerList = new ArrayList();
		headerList.add(h);
		s = new PassThroughServlet();
		vo = s.parseHeaders(headerList);
		assertTrue("Should be an image", vo.isImage);
		
		// check that we detect this not having a content length and still 
		// assume it is an image
		h = new Header("Transfer-eNCoding", "CHUnked");
		headerList = new ArrayList();
		headerList.add(h);
		s = new PassThroughServlet();
		vo = s.parseHeaders(headerList);
		assertTrue("Should be an image", vo.isImage);
		
		// check case insensitivity
		h = new Header("content-type", "IMAGE/GIF");
		headerList = new ArrayList();
		headerList.add(h);
		s = new PassThroughServlet();
		vo = s.parseHeaders(headerList);
		assertTrue("Should be an image", vo.isImage);
		
		// check we handle nulls
		h = new Header("content-type", null);
		headerList = new ArrayList();
		headerList.add(h);
		s = new PassThroughServlet();
		vo = s.parseHeaders(headerList);
		assertFalse("Not an image", vo.isImage);
		
		// check we handle blank strings
		h = new Header("content-type", "   ");
		headerList = new ArrayList();
		headerList.add(h);
		s = new PassThroughServlet();
		vo = s.parseHeaders(headerList);
		assertFalse("Not an image", vo.isImage);
		
		// check we handle nulls
		h = new Header("  ", null);
		headerList = new ArrayList();
		headerList.add(h);
		s = new PassThroughServlet();
		vo = s.parseHeaders(headerList);
		assertFalse("Not an image", vo.isImage);
		
		// check we can handle several headers
		h = new Header("Something else", "whatever");
		Header h2 = new Header("Another one", "image/gif");
		headerList = new ArrayList();
		headerList.add(h);
		headerList.add(h2);
		s = new PassThroughServlet();
		vo = s.parseHeaders(headerList);
		assertFalse("Not an image", vo.isImage);
	}	
	
	
	/* This method just wraps up the test code necessary for parsing one header */
	private PassThroughServlet.HeaderVO headerHelper(String header, String value) throws Exception {
		// Wraps a single header in a list so single-header cases share the list path below.
		Header h = new Header(header, value);
		List headerList = new ArrayList();
		headerList.add(h);
		return headerHelper(headerList);
	}
	
	/**
	 * Each call builds a new servlet, so cases within one test never share a servlet instance.
	 */
	private PassThroughServlet.HeaderVO headerHelper(List headerList) throws Exception {
		PassThroughServlet s = new PassThroughServlet();
		PassThroughServlet.HeaderVO vo = s.new HeaderVO();
		vo = s.parseHeaders(headerList);
		return vo;
	} 

	
	/**
	 * Expected expiry rules: an empty, null, past, too-near or unparseable Expires header falls
	 * back to one hour from now; a far-future Expires is kept; and a Cache-Control max-age beats
	 * an unparseable Expires.
	 */
	public void testParseHeadersGetsExpiresTime() throws Exception {
		
		Timestamp oneHourFromNow = TimestampHelper.addHours(TimestampHelper.getNow(),1);
		PassThroughServlet.HeaderVO vo = headerHelper("Expires", "");
		
		assertEquals("Expiration Header", oneHourFromNow.getTime(), vo.expiration.getTime(), 2000);
		
		vo = headerHelper("expires", null);
		assertEquals("Expiration Header", oneHourFromNow.getTime(), vo.expiration.getTime(), 2000);
		
		/* Test a week ago */
		DateFormat testFormat = expires_header_date_format;
		// Shifted to UTC before formatting, because the formatter writes default-zone wall time
		// labelled GMT.
		Timestamp weekAgoUTC = getUTCTimestamp(TimestampHelper.gimmeAWeekAgo());
		String myformat = testFormat.format(new Long (weekAgoUTC.getTime()));
		vo = headerHelper("expires", myformat);
		assertEquals("Expiration Header", oneHourFromNow.getTime(), vo.expiration.getTime(), 2000);
		
		/* Check fifteen minutes from now */
		testFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'");
		Timestamp fifteenMinuesFromNowUTC = getUTCTimestamp(
				TimestampHelper.addMinutes(TimestampHelper.getNow(), 15));
		myformat = testFormat.format(new Long (fifteenMinuesFromNowUTC.getTime()));
		vo = headerHelper("expires", myformat);
		// Fifteen minutes ahead is shorter than the one-hour fallback, and the test expects the
		// fallback to win, acting as a minimum.
		assertEquals("Expiration Header", oneHourFromNow.getTime(), vo.expiration.getTime(), 2000);
		
		/* Do the final test with something in the future (8 hours) */
		testFormat = expires_header_date_format;
		Timestamp eightHoursFromNow = TimestampHelper.addHours(TimestampHelper.getNow(), 8);
		Timestamp eightHoursGMT = getUTCTimestamp(eightHoursFromNow);
		myformat = testFormat.format(new Long (eightHoursGMT.getTime()));
		vo = headerHelper("expires", myformat);
		// Eight hours ahead is longer than the fallback, so the parsed value itself must be kept;
		// the two are compared as formatted strings.
		String expected = readableTestFormat.format(new java.util.Date (eightHoursFromNow.getTime()));
		String actual = readableTestFormat.format(new java.util.Date (vo.expiration.getTime()));
		assertEquals("Expiration Header", expected, actual);
		
		/* If the header doesn't parse for some reason,
		 * it should fall back to hard coded 1 hour */
		vo = headerHelper("expires", "Wed, 3 jun 2007 24:91:23 GMT");
		assertEquals("Expiration Header", oneHourFromNow.getTime(), vo.expiration.getTime(), 2000);
		
		/* Check that cache-control wins over an unparseable expires header */
		Timestamp tenHoursAway = TimestampHelper.addHours(TimestampHelper.getNow(),10);
		
		Header h2 = new Header("Cache-Control", "max-age=36000");
		Header h = new Header("expires", "Wed, 3 jun 2007 24:91:23 GMT");
		List headerList = new ArrayList();
		headerList.add(h);
		headerList.add(h2);
		vo = headerHelper(headerList);
		// max-age=36000 seconds is 36000 / 3600 = 10 hours, which must replace the unparseable
		// Expires even though that header comes first in the list.
		assertEquals("Expiration Header", tenHoursAway.getTime(), vo.expiration.getTime());
	}
	
	/**
	 * Header dates use English day and month names; with an Italian default locale and a lowercase
	 * value the test expects parsing not to throw, so the conversion must not depend on the
	 * default locale or on case.
	 */
	public void testConvertHeaderValueBetweenLocalTimeZoneAndGMT() throws Exception {
		PassThroughServlet s = new PassThroughServlet();
		
		Locale oldLocale = null;
		try {
			/* Parsing the header should not depend on the default locale. */
			oldLocale = Locale.getDefault();			
			try {
				Locale.setDefault(Locale.ITALIAN);
				s.convertHeaderValueBetweenLocalTimeZoneAndGMT("mon, 14 jan 2008 09:17:00 gmt");
			} catch (Exception e) {
				fail("Should not get any parse exception:" + e.getMessage());
			}				
			
		} finally {
			// The locale is restored only if it was captured, so a failure before the capture
			// cannot set the default locale to null.
			if (oldLocale != null) {
				Locale.setDefault(oldLocale);
			};
		}		
	}
	
	/* Utility method because I need to simulate the getting of UTC time */
	private Timestamp getUTCTimestamp(Timestamp tsToConvert) {
		// getOffset uses the offset in force at that instant, so daylight saving is taken into
		// account; for example, America/Chicago in summer gives -18000000 ms.
		TimeZone tz = TimeZone.getDefault();
		long offsetInMillis = tz.getOffset(tsToConvert.getTime());
		// Integer division keeps whole hours only: -18000000 ms becomes -5, and the timestamp is
		// moved forward 5 hours, to the GMT wall time a zone-less formatter should print.
		long hours = offsetInMillis/1000/3600;
		return TimestampHelper.addHours(tsToConvert, (int) -hours);
	}
	
	/**
	 * isChunked is set only when the header name is exactly Transfer-encoding and the value is
	 * exactly chunked; a truncated name or value must give false.
	 */
	public void testParseHeadersSavesTransferEncoding() throws Exception {
		
		PassThroughServlet.HeaderVO vo = headerHelper("Transfer-encoding", "chunked");
		assertTrue("Header vo should be true", vo.isChunked);
		
		vo = headerHelper("Transfer-encoding", "nked");
		assertFalse("Header vo should be false", vo.isChunked);
		
		vo = headerHelper("ransfer-encoding", "chunked");
		assertFalse("Header vo should be false", vo.isChunked);
	}
	
	
	/**
	 * Cache-Control rules: empty, null, unparseable, negative, no max-age, no-cache, no-store, or
	 * a max-age below one hour all give one hour from now; a larger max-age is honoured regardless
	 * of case or other directives.
	 */
	public void testParseHeadersGetsCorrectCacheTime() throws Exception {
		
		Timestamp oneHourFromNow = TimestampHelper.addHours(TimestampHelper.getNow(),1);
		Timestamp twoHoursFromNow = TimestampHelper.addHours(TimestampHelper.getNow(),2);
		Timestamp tenHoursAway = TimestampHelper.addHours(TimestampHelper.getNow(),10);
		
		PassThroughServlet.HeaderVO vo = headerHelper("CACHE-CONTROL", "");
		assertEquals("CACHE-CONTROL", oneHourFromNow.getTime(), vo.expiration.getTime(), 2000);
		
		vo = headerHelper("CACHE-CONTROL", null);
		assertEquals("cache-control Header", oneHourFromNow.getTime(), vo.expiration.getTime(), 2000);
		
		// max-age=15 is below the one-hour minimum, so the fallback applies even though a valid
		// number is present.
		vo = headerHelper("cache-control", "hi there, max-Age=15");
		assertEquals("cache-control Header", oneHourFromNow.getTime(), vo.expiration.getTime(), 2000);
		
		vo = headerHelper("cache-control", "hi there, max-Age=7200");
		assertEquals("cache-control Header", twoHoursFromNow.getTime(), vo.expiration.getTime(), 2000);
		
		vo = headerHelper("cache-control", "hi there, max-Age=asdf ");
		assertEquals("cache-control Header", oneHourFromNow.getTime(), vo.expiration.getTime(), 2000);
		
		vo = headerHelper("cache-control", "max-Age=-150");
		assertEquals("cache-control Header", oneHourFromNow.getTime(), vo.expiration.getTime(), 2000);
		
		vo = headerHelper("cache-control", "whoa, no-cachE");
		assertEquals("cache-control Header", oneHourFromNow.getTime(), vo.expiration.getTime(), 2000);
		
		vo = headerHelper("cache-control", "no-sTore");
		assertEquals("cache-control Header", oneHourFromNow.getTime(), vo.expiration.getTime(), 2000);
		
		Timestamp eightHoursFromNow = TimestampHelper.addHours(TimestampHelper.getNow(),8);
		// 28800 / 3600 = 8 hours; the upper-case name and the extra must-revalidate directive must
		// not stop the max-age from being read.
		vo = headerHelper("CACHE-CONTROL", "MAX-AGE=28800, must-revalidate");
		assertEquals("cache-control Header", eightHoursFromNow.getTime(), vo.expiration.getTime(), 2000);
		
		vo = headerHelper("CACHE-CONTROL", "hi");
		assertEquals("cache-control Header", oneHourFromNow.getTime(), vo.expiration.getTime(), 2000);
		
		List headerList = new ArrayList();

		// 1000 random headers are added, with the Cache-Control header inserted after the 501st,
		// so parseHeaders has to find it among unrelated entries anywhere in the list.
		for (int i = 0; i < 1000; i++) {
			
			Header h = new Header(RandomHelper.getChars( 10 ), RandomHelper.getFunnyWord());
			headerList.add(h);
			if (i == 500) {
				Header h2 = new Header("Cache-Control", "max-age=36000");
				headerList.add(h2);
			}
		}
		
		vo = headerHelper(headerList);
		assertEquals("Expiration Header", tenHoursAway.getTime(), vo.expiration.getTime(), 2000);
	}
	
	
    
	/**
	 * Two threads create overlapping nested cache directories at the same time through one
	 * servlet; each records an IOException from writing its files, and neither may report one.
	 */
	public void testCreatingCacheDirPlaysWellWithOthers() throws Exception {
		try {
		    
			PassThroughServlet s = new PassThroughServlet();
			
			CreateDirs cd1 = new CreateDirs(s, "t1");
			CreateDirs cd2 = new CreateDirs(s, "t2");
			Thread t1 = new Thread(cd1);
			Thread t2 = new Thread(cd2);
			t1.start();
			t2.start();
			// Both threads are joined before their ex fields are read, so the checks below see
			// their final values.
			t1.join();
			t2.join();
			assertTrue("Got exception: " + cd1.ex, StringHelper.isEmpty(cd1.ex));
			assertTrue("Got exception: " + cd2.ex, StringHelper.isEmpty(cd2.ex));
		} finally {
		    FileHelper.deleteDirectoryAndContents(new File(URLHelper.getCachePathForImages()));
		}
	}
	
	/**
	 * Builds the cache path as the FSC path plus \tmp\cache, and creates the directory only when
	 * asked and missing; the returned string has no trailing separator.
	 */
	private String getCacheDir(boolean create) {
		String fscPath = URLHelper.getFSCPath();
		fscPath += "\\tmp\\cache";
		File cacheDir = new File(fscPath);
		if (create && !cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return fscPath;
	}

	/**
	 * Runnable that creates cache directories and writes one file into each, so two instances can
	 * race on the same parent chain.
	 */
	private class CreateDirs implements Runnable {
		public String ex = null;
		public PassThroughServlet s = null;
		public String threadName = null;

		public CreateDirs(PassThroughServlet servletToUse, String threadName) {
			this.threadName = threadName;
			s = servletToUse;
		}

		public void run() {
			// All deeper paths share a\b\c\d\e, so two threads create the same parent directories
			// at about the same time.
			String[] dirs = new String[] { "a", "a\\b\\c\\d\\e", "a\\b\\c\\d\\e\\f", "a\\b\\c\\d\\e\\f\\g\\h"};		
			String cachePath = getCacheDir(true);
			PassThroughServlet s = new PassThroughServlet();
			for (int i = 0; i < dirs.length; i++) {
				File curDir = new File(cachePath + "\\" + dirs[i]);
				// The thread name and index are in the file name, so the threads never write the
				// same file; only directory creation overlaps.
				File curFile = new File(curDir.getAbsoluteFile() + "\\" + threadName + "_" + i + "myfile.txt");
				System.out.println("Thread:  "+ threadName + "\n Trying to write to file: " + curFile.toString());
				// The directory has to exist before FileHelper.write, or the write would fail with
				// an IOException.
				s.createCacheDirIfItDoesntExist(curDir);
				try {
					FileHelper.write("file " + i, curFile, "windows-1252", false);
				} catch (IOException fex) {
					// Keeps only the last failure's text; null means every write succeeded.
					ex = fex.toString();
				}
			}

		}
	}

	/* This test ensures that each thread gets the same key 
	 * for the same service. */
	public void testGetDirectoryKeyWorksMultiThreaded() throws Exception {
	    
		PassThroughServlet s = new PassThroughServlet();
		URLHelper.TESTONLY_Clear_File_Cache();

		// Six threads share one servlet and each asks for keys for the same five names.
		Thread[] keyThread = new Thread[6];
		GetKeys[] gks = new GetKeys[keyThread.length];
		for (int x = 0; x < keyThread.length; x++) {
			gks[x] = new GetKeys(s, "Thread " + x);
			Thread t = new Thread(gks[x]);
			t.start();
		}
		
		// The threads are not joined; this 2000 ms sleep is the only wait before their sets are
		// read.
		Thread.sleep(2000);
		
		//  Make sure all the key codes printed out the same
		for (int i = 0; i < keyThread.length - 1; i++) {
			assertEquals("Set size should be 5", 5, gks[i].set.size());
			assertEquals("Set size should be 5", 5, gks[i + 1].set.size());
			assertTrue("All sets should contain the same values", gks[i].set.containsAll(gks[i + 1].set));
		}
	}

	/**
	 * Runnable that records the key returned for each of five fixed names, collecting them in a
	 * set for comparison across threads.
	 */
	private class GetKeys implements Runnable {
		public PassThroughServlet s = null;
		public String threadName = null;		
		public Set set = new HashSet();
		private String[] dirKeys = {"key1", "key2", "key3", "key4", "key5"};
		
		public GetKeys(PassThroughServlet servletToUse, String threadName) {
			this.threadName = threadName;
			s = servletToUse;
		}

		public void run() {
			for (int i = 0; i < dirKeys.length; i++) {
				// getDirectoryKey is static and is called through the instance reference here.
				String keyCode = s.getDirectoryKey(dirKeys[i]);
				set.add(keyCode);
				System.out.println("Thread:  "+ threadName + " : Service: " + dirKeys[i] + ": " + keyCode);
			}			
		}
	}

	
    /**
     * Copies the ISBN resource to a temp file, extracts one ISBN per line in file order, and fails
     * the test if any ISBN appears twice, by comparing the list size with the size of a HashSet
     * built from it.
     */
    private ArrayList getISBNS() throws Exception {
    	String curLine = "";
    	ArrayList isbnList = new ArrayList();
    	File tempFile = File.createTempFile("isbnList", ".txt");
    	DestinyFileHelper.copyResourceFile(this.getClass(), ISBN_FILE, tempFile, true);
        FileReader reader = new FileReader(tempFile);
        BufferedReader bf = new BufferedReader(reader);
        while ((curLine = bf.readLine()) != null) {
        	String curISBN = getISBNFromFileName(curLine);
         	isbnList.add(curISBN);
        }
        //make sure there are no duplicate isbns in the file
        Set set = new HashSet();
        set.addAll(isbnList);
        assertEquals(isbnList.size(), set.size());
        return isbnList;
    }

    private String getISBNFromFileName(String fileName) {
    	String result = null;
		// The ISBN is read from fixed positions 19 to 28, ten characters; a line shorter than 29
		// characters throws StringIndexOutOfBoundsException.
		result = fileName.substring(19, 29);
    	return result;
    }
    
	/**
	 * Retries recursive deletion up to 10 times, sleeping 3 seconds after each attempt, including
	 * a successful one, so the worst case is about 30 seconds; if the directory is already gone it
	 * returns false without trying, so callers check existence first.
	 */
	private boolean deleteAtAllCosts(File dirToDelete) {
		boolean success = false;
		for (int count = 0; dirToDelete.exists() && (!success && count < 10); count++) {
			System.out.print("\r\nAttempting to delete directory:" + dirToDelete + "...");
			success = FileHelper.deleteDirectoryAndContents(dirToDelete);
			System.out.print(success);
			
			try {
				Thread.sleep(3000); //for 3 seconds
			} catch (InterruptedException ex) {
				//won't do anything with this
			}
		}
		return success; 
	}
    
	/* This test makes sure that the title peek servlet can handle
	 * several concurrent threads downloading unique files at the same time. */
	public void testMultiThreadTitlePeekGetsImages() throws Exception {

	        // The mock server is stopped in the finally block, after both download threads have
	        // finished.
	        MockTitlepeekServer tpServer = new MockTitlepeekServer();
		PassThroughServlet s = new PassThroughServlet();

		/* Make sure files don't exist and clear the cache */
		String distRscPath = getCacheDir(false);
		File resultDirectory = new File(FileHelper.getTmpDir() + "\\testDoGet");

		// Old output and cache directories are cleared first, so leftover files cannot make the
		// existence checks below pass.
		if (resultDirectory.exists()) {
			assertTrue("Can't delete directory:" + resultDirectory, deleteAtAllCosts(resultDirectory));
		}
		if (new File(distRscPath).exists()) {
			assertTrue("Can't delete directory:" + distRscPath, deleteAtAllCosts(new File(distRscPath)));
		}

		try {
			resultDirectory.mkdirs();
			String path = MockTitlepeekServer.getTitlePeekHost() + "/tp/query/";
			String filePath = "/" + MockTitlepeekServer.getTitlePeekCachePath();
			URLHelper.TESTONLY_Clear_File_Cache();

			/* Verify that I have enough isbns for this test */
			int numberOfRecords = getISBNS().size() - 1;
			List isbnList = getISBNS();

			/* We will get two lists of isbn numbers */
			String[] isbns1 = new String[numberOfRecords / 2];
			String[] isbns2 = new String[numberOfRecords / 2];

			int x = 0;
			for (int curEntry = 0; curEntry < numberOfRecords; curEntry = curEntry + 2) {
				isbns1[x] = (String) isbnList.get(curEntry);
				isbns2[x] = (String) isbnList.get(curEntry + 1);
				x++;
			}

			Thread t1 = null;
			Thread t2 = null;

			/* setup the timing info */
			HashMap group1 = new HashMap();
			HashMap group2 = new HashMap();

			DoGetThread doGetThread1 = new DoGetThread(s, path, "thread1", isbns1, resultDirectory.getAbsolutePath(),
					group1);
			DoGetThread doGetThread2 = new DoGetThread(s, path, "thread2", isbns2, resultDirectory.getAbsolutePath(),
					group2);
			t1 = new Thread(doGetThread1);
			t2 = new Thread(doGetThread2);
			// An uncaught exception in a worker thread would not fail this test by itself, so it
			// is logged on the server, and the missing output files then fail the test.
			t1.setUncaughtExceptionHandler(new ExceptionHandler());
			t2.setUncaughtExceptionHandler(new ExceptionHandler());
			t1.start();
			t2.start();
			t1.join();
			t2.join();

			/* just to ensure we weren't confused... */
			assertFalse(t1.isAlive());
			assertFalse(t2.isAlive());

			// make sure both threads got their files
			String prefix1 = FileHelper.getTmpDir() + "\\testDoGet\\fakeos_thread1_";
			String prefix2 = FileHelper.getTmpDir() + "\\testDoGet\\fakeos_thread2_";
			boolean filesNotFound = false;
			String failureSummary = "";

			for (int i = 0; i < isbns1.length; i++) {
				File f1 = new File(prefix1 + isbns1[i] + ".txt");
				File f2 = new File(prefix2 + isbns2[i] + ".txt");

				boolean f1Exists = f1.exists();
				boolean f2Exists = f2.exists();
				if (!f1Exists) {
					filesNotFound = true;
					failureSummary += "\nFile " + f1 + " not found";
					// Reports whether the thumbnail reached the server cache, which separates a
					// failed download from a failure to write the response.
					if (new File(URLHelper.getCachePathForImages() + filePath + isbns1[i] + "_thumbnail.gif").exists()) {
						failureSummary += " The image does exist on the server cache.";
					}
					failureSummary += "\nThe above file file took " + group1.get(isbns1[i]) + " millis to download.";
				}
				if (!f2Exists) {
					filesNotFound = true;
					failureSummary += "\nFile " + f2 + " not found";
					if (new File(URLHelper.getCachePathForImages() + filePath + isbns2[i] + "_thumbnail.gif").exists()) {
						failureSummary += " The image does exist on the server cache.";
					}
					failureSummary += "\nThe above file file took " + group2.get(isbns2[i]) + " millis to download.";
				}
			}
			assertFalse("One or more files were not downloaded." + failureSummary, filesNotFound);
			// One output file per ISBN processed is expected; with 101 ISBNs that is 50 + 50 =
			// 100.
			assertEquals(numberOfRecords, resultDirectory.list().length);

		} finally {
			tpServer.stopServer();
			FileHelper.deleteDirectoryAndContents(new File(distRscPath + "\\cache"));
			FileHelper.deleteDirectoryAndContents(resultDirectory);
		}
	}

	/**
	 * Logs details of any exception thrown by a download thread to the
	 * logs on the server.
	 */
	private class ExceptionHandler implements Thread.UncaughtExceptionHandler {
		/**
		 * Writes the thread name, the exception text and its message to the server log; the
		 * exception is not rethrown.
		 */
		public void uncaughtException(Thread t, Throwable e) {
			util.debugLogOnServer("\n**************************testMultiThreadTitlePeekGetsImages caught exception*******************" + "\n\n"
						       + "***********************************************************************************************" + "\n\n"
						       + "Exception caught while running thread during passthrough suite:" + t.getName() + "\n"
						       + e.toString() + "\n" +  "Message=" + e.getMessage());				
		}
	}

	public void testGetExpiresHeader() throws Exception {
		
	    
		// The district time zone on the thread's user context is changed below and restored in the
		// outer finally block.
		UserContext uc = UserContext.getMyThreadUserContext();
		
		String originalTimeZone = uc.getDistrictContext().getTimeZone();
		try {

			// The checks run only when the district zone is already America/Chicago, because the
			// expected frozen strings assume that zone's offset.
			if ("America/Chicago".equals(uc.getDistrictContext().getTimeZone())) {

				uc.getDistrictContext().setTimeZone("America/Chicago");
				PassThroughServlet s = new PassThroughServlet();
				
				Timestamp NOW = TimestampHelper.getNow();
				Timestamp EIGHT_HOURS_FROM_NOW = TimestampHelper.addHours(TimestampHelper.getNow(), 8);
				
				Timestamp FROZEN_DATE_AM =  TimestampHelper.makeTimestamp(2008, 3, 3, 20, 33, 40);//  this makes it 03Apr2008 20:33:40
				String EXP_FROZEN_AM = "Fri, 04 Apr 2008 01:33:40 GMT";

				Timestamp FROZEN_DATE_PM =  TimestampHelper.makeTimestamp(2008, 3, 3, 15, 33, 40);//  this makes it 03Apr2008 15:33:40
				String EXP_FROZEN_PM = "Thu, 03 Apr 2008 20:33:40 GMT";

				// getExpiresHeader is expected to produce the GMT wall time of the given instant,
				// which these shifted timestamps give when formatted.
				Timestamp NOW_UTC = getUTCTimestamp(NOW);
				Timestamp EIGHT_HOURS_FROM_NOW_UTC = getUTCTimestamp(EIGHT_HOURS_FROM_NOW);
			
				Header h = s.getExpiresHeader(NOW.getTime());
				String exp = expires_header_date_format.format(new Date(NOW_UTC.getTime()));
				assertEquals("Expires header not found", "Expires", h.getName() );
				assertEquals("Expires header incorrect", exp, h.getValue() );
	
				h = null;
				h = s.getExpiresHeader(EIGHT_HOURS_FROM_NOW.getTime());
				exp = expires_header_date_format.format(new Date(EIGHT_HOURS_FROM_NOW_UTC.getTime()));
				assertEquals("Expires header not found", "Expires", h.getName() );
				assertEquals("Expires header incorrect", exp, h.getValue() );
	
			
				Locale oldLocale = Locale.getDefault();			
				try {
					// Under an Italian default locale the header must still use English day and
					// month names: 20:33:40 local becomes 01:33:40 GMT on the next day (a
					// five-hour shift crossing midnight), and 15:33:40 becomes 20:33:40 GMT.
					Locale.setDefault(Locale.ITALIAN);

					h = null;
					h = s.getExpiresHeader(FROZEN_DATE_AM.getTime());
					assertEquals("Expires header not found", "Expires", h.getName() );
					assertEquals("Expires header incorrect", EXP_FROZEN_AM, h.getValue() );
					
					h = null;
					h = s.getExpiresHeader(FROZEN_DATE_PM.getTime());
					assertEquals("Expires header not found", "Expires", h.getName() );
					assertEquals("Expires header incorrect", EXP_FROZEN_PM, h.getValue() );
					
					// Repeated under the US locale to show the value is the same whatever the
					// default locale is.
					Locale.setDefault(Locale.US);

					h = null;
					h = s.getExpiresHeader(FROZEN_DATE_AM.getTime());
					assertEquals("Expires header incorrect", EXP_FROZEN_AM, h.getValue() );

					h = null;
					h = s.getExpiresHeader(FROZEN_DATE_PM.getTime());
					assertEquals("Expires header not found", "Expires", h.getName() );
					assertEquals("Expires header incorrect", EXP_FROZEN_PM, h.getValue() );
	
				} finally {
					Locale.setDefault(oldLocale);
				}
			}
		} finally {
			uc.getDistrictContext().setTimeZone(originalTimeZone);
		}
	}
	
	/**
	 * For the VOPAC key a file missing from the cache must give a null file instead of any attempt
	 * to fetch it.
	 */
	public void testGetFileWhenItDoesNotExistInCacheIgnoresTITLEPEEK() throws Exception {
	    
	    PassThroughServlet s = new PassThroughServlet();
	    try {
		    String path = "VOPAC";
			String dirKey = PassThroughServlet.getDirectoryKey("VOPAC");
			assertFalse(new File(URLHelper.getCachePathForImages() + "\\" + path + "\\1234567890.gif").exists());
			File file = s.getImageFile(dirKey, "1234567890.gif", null).file;
			assertNull("Shouldn't have found a file", file);
			
		} finally {
		    FileHelper.deleteDirectoryAndContents(new File(URLHelper.getCachePathForImages()));
		}
	}
	
	/**
	 * A stale cached VOPAC file must be returned as is: its last-modified time, yesterday here,
	 * must not be changed by a refresh.
	 */
	public void testGetFileWhenItExistsInCacheRefreshesFileIfItIsStaleIgnoresTITLEPEEK() throws Exception {

	    String cachePath = getCacheDir(false) + "\\";
	    File cachedDir = null;
	    PassThroughServlet s = new PassThroughServlet();
	    try {
		    String path = "VOPAC";
		    cachedDir = new File(cachePath + path);
	        cachedDir.deleteOnExit();
	        cachedDir.mkdirs();
	        String dirKey = PassThroughServlet.getDirectoryKey("VOPAC");
			File file = new File(cachePath + path + "\\1234567890.gif");
			FileHelper.write(new byte[] { 1, 2, 3, 4 }, file, true);
			
			//mess with the file to make it look stale
			long ts = TimestampHelper.getYesterday().getTime();
			file.setLastModified(ts);

			file = s.getImageFile(dirKey, "1234567890.gif", null).file;
			assertNotNull("Should have returned expired file", file);
			assertEquals("File should not have timestamp changed.", ts, file.lastModified());
			
	    } finally {
		    FileHelper.deleteDirectoryAndContents(new File(getCacheDir(false)));
	    }
	}

	/**
	 * A service path containing host:port must produce a key that still resolves to the mock
	 * server, so the download succeeds.
	 */
	public void testGetFileHandlesPortSpecificationInURL() throws Exception {
		
		MockTitlepeekServer tpServer = new MockTitlepeekServer();
	    PassThroughServlet s = new PassThroughServlet();
	    
		try {
			String path = "http://localhost:" + tpServer.getPort() + "/tp/query"; 
			path = StringHelper.replaceFirst(path, "http://", "");
			path = StringHelper.replaceFirst(path, "https://", "");
			String dirKey = PassThroughServlet.getDirectoryKey(path);
			
			File file = s.getImageFile(dirKey, "0786280433.gif", "action=4&subnumber=1206579&isbn=0786280433&appid=4").file;
			assertNotNull("No file returned from title peek", file);
			
			//clean this file up 
			FileHelper.deleteNoThrow(file);
			
		} finally {
			tpServer.stopServer();
		    FileHelper.deleteDirectoryAndContents(new File(URLHelper.getCachePathForImages()));
		}
	}
	
	
	/**
	 * For a cached VOPAC file, doGet must derive the headers from the file's stored expiry: an
	 * expiry in the past gives max-age=0 with Expires equal to that expiry, and an expiry 45
	 * minutes ahead gives max-age=2700.
	 */
	public void testQuestTitlepeekHeaderHandling() throws Exception {

	    String cachePath = getCacheDir(false) + "\\";
	    File cachedDir = null;
		SimpleMockHttpServletRequest request = new SimpleMockHttpServletRequest(new SimpleMockHttpSession());
		final File fakeOS = new File(FileHelper.getTmpDir() + "/fakeos.txt");
		SimpleMockHttpServletResponse response = new SimpleMockHttpServletResponse(fakeOS);		
		PassThroughServlet s = new PassThroughServlet();
		
		try {
		    String path = "VOPAC";
		    cachedDir = new File(cachePath + path);
	        cachedDir.deleteOnExit();
	        cachedDir.mkdirs();
	        String dirKey = PassThroughServlet.getDirectoryKey("VOPAC");
	        
	        

			// Replaces the objects created above; this request is reused for all three doGet
			// calls, while headers are cleared before each call.
			request = new SimpleMockHttpServletRequest(new SimpleMockHttpSession());
			response = new SimpleMockHttpServletResponse(fakeOS);
			request.setParameter("image", dirKey + "/1562396862.gif");

			File file = new File(cachePath + path + "\\1562396862.gif");
			FileHelper.write(new byte[] { 1, 2, 3, 4 }, file, true);
			Timestamp loadedAt = TimestampHelper.addDaysToNow(-1);
			// Loaded a day ago with a one-hour lifetime, the expiry is 23 hours in the past, so no
			// client caching time is left.
			Timestamp expiresAt = getExpiresAtForSimulatedTitlepeekLoad(file, loadedAt);
			response.TESTONLY_getHeaders().clear();
			s.doGet(request, response);			
			assertEquals("Should have found a cache time on the response", "max-age=0", response.TESTONLY_getHeaders().get("Cache-control"));
			String expectedExpire = this.expires_header_date_format.format(getUTCTimestamp(expiresAt));
			System.out.println("expectedExpire:" + expectedExpire + " response." + response.TESTONLY_getHeaders().get("Expires"));
			assertEquals("Should have found a cache time on the response", expectedExpire, response.TESTONLY_getHeaders().get("Expires"));
			
			
			// Repeated with the same, already expired, file to show that the previous doGet did
			// not refresh it and the headers are unchanged.
			loadedAt = TimestampHelper.addDaysToNow(-1);
			expiresAt = getExpiresAtForSimulatedTitlepeekLoad(file, loadedAt);

			response.TESTONLY_getHeaders().clear();
			s.doGet(request, response);			
			assertEquals("Should have found a cache time on the response", "max-age=0", response.TESTONLY_getHeaders().get("Cache-control"));
			expectedExpire = this.expires_header_date_format.format(getUTCTimestamp(expiresAt));
			assertEquals("Should have found a cache time on the response", expectedExpire, response.TESTONLY_getHeaders().get("Expires"));
			
			Timestamp now = TimestampHelper.getNow();
			// Loaded 15 minutes ago, the file expires 45 minutes from now: 45 × 60 = 2700 seconds
			// of max-age.
			loadedAt = TimestampHelper.addMinutes(now, -15);
			expiresAt = getExpiresAtForSimulatedTitlepeekLoad(file, loadedAt);
			
			response.TESTONLY_getHeaders().clear();
			s.doGet(request, response);			
			assertEquals("Should have found a cache time on the response", "max-age=2700", response.TESTONLY_getHeaders().get("Cache-control"));
			expectedExpire = this.expires_header_date_format.format(getUTCTimestamp(TimestampHelper.addMinutes(now, 45)));
			assertEquals("Should have found a cache time on the response", expectedExpire, response.TESTONLY_getHeaders().get("Expires"));
			
		} finally {
		    FileHelper.deleteDirectoryAndContents(new File(getCacheDir(false)));
		}
	}
	

	/**
	 * Simulates a title peek image loaded at the given time by setting the
	 * file's expiry one hour after that time.
	 */
	private static Timestamp getExpiresAtForSimulatedTitlepeekLoad(File file, Timestamp loadedAt) throws Exception {
		//the cached image expires an hour after it was loaded
		file.setLastModified(loadedAt.getTime() + 3600000);
		return new Timestamp(loadedAt.getTime() + 3600000);
	}
	
	/* Downloads the title peek thumbnail of each isbn through doGet,
	 * recording how long each download took */
	private class DoGetThread implements Runnable {
		public PassThroughServlet servletToGetDirKeyFrom = null;
		public String threadName = null;
		public SimpleMockHttpServletRequest request;

		public SimpleMockHttpServletResponse response;
		public String[] isbn = null;
		private String tempDir = null;
		/**
		 * Each thread gets its own map and writes it only from its own run; the test thread reads
		 * it after join.
		 */
		private HashMap<String, Long> timingInfo = null;	
		private String urlPath = null;

		public DoGetThread(PassThroughServlet servletToUse, String urlPath, String threadName, String[] isbn, String dirName, HashMap timingInfo) {
			this.threadName = threadName;
			this.servletToGetDirKeyFrom = servletToUse;
			this.isbn = isbn;
			this.tempDir = dirName;
			this.timingInfo = timingInfo;
			this.urlPath = urlPath;
		}

		/**
		 * Uses its own servlet, requests each ISBN's thumbnail with an action=2 query into its own
		 * output file, and stops at the first null or empty ISBN.
		 */
		public void run() {
			PassThroughServlet s = new PassThroughServlet();	
			String dirKey = PassThroughServlet.getDirectoryKey(urlPath);
			for (int i = 0; i < isbn.length && !StringHelper.isEmpty(isbn[i]); i++) {
				File fakeOS = new File(this.tempDir + "/fakeos_" + threadName + "_" + isbn[i] + ".txt");
				// A new request and response per ISBN keep each output file and parameter set
				// separate.
				this.response = new SimpleMockHttpServletResponse(fakeOS);
				request = new SimpleMockHttpServletRequest(new SimpleMockHttpSession());
				request.setParameter("image", dirKey + "/" + isbn[i] + "_thumbnail.gif");
				request.setParameter("imagequery", "action=2&subnumber=1206599&isbn=" + isbn[i] + "&appid=4");			

				long start = System.currentTimeMillis();
		        s.doGet(request, response);
		        long end = System.currentTimeMillis();
		        this.timingInfo.put(isbn[i], new Long(end - start));	
		        // Progress output on stderr: the index on a new line every 80 downloads, and a dot
		        // for each download.
		        if (i % 80 == 0) {
		        	System.err.print("\n" + i);
		        }
		        System.err.print(".");
			}
		}
	}

	
    public static void main(String[] args) {
        // Runs this class through DestinyTestRunner, passing its fully qualified name.
        String[] testCaseName = { PassThroughServletTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }
    
    public static Test suite() {
    	// The test_type system property chooses between the single named test below and the
    	// methods picked by DestinyTestCase.getSpecificTestMethods.
    	String testType = System.getProperty("test_type");
    	
        TestSuite newSuite = new TestSuite();

        newSuite.addTest(new PassThroughServletTest("testGetFileWhenNotStoringOnServerSetsCacheOnHeaders"));
        
        
        // After the addTest above the suite holds one case, so in this method only a non-null
        // test_type triggers the replacement.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = DestinyTestCase.getSpecificTestMethods(PassThroughServletTest.class);
        }

        // The chosen suite is wrapped in BaseTestSetup and stored in the static field that the
        // tests use for the database connection and property tracking.
        setup = new BaseTestSetup(newSuite);
        return setup;
    }

}
