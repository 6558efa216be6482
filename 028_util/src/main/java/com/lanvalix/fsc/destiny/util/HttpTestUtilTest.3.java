package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.meterware.httpunit.AuthorizationRequiredException;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebLink;
import com.meterware.httpunit.WebResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Timestamp;

import junit.framework.AssertionFailedError;

/**
 * Tests for HttpTestUtil. The front page and JMX console tests need a web server on localhost. The
 * link tests load static HTML from temp files, so they need no server.
 */
public class HttpTestUtilTest extends DestinyTestCase
{
    /**
     * Fetches the front page over a live connection. It expects an OK status and a final URL path
     * of "/".
     */
    public void testGimmeMiniFrontPage() throws Exception
	{
		String expectedURI = "http://localhost/";
		if(ContextManager.getContextManager().isInConsortiumMode())
		{
			expectedURI = URLHelper.addHREFParam(expectedURI, "context", UserContext.getMyContextName());
		}
		WebConversation wc = new WebConversation();
		WebResponse response = HttpTestUtil.gimmeMiniFrontPage(wc);
		assertEquals("response message", "OK", response.getResponseMessage());
		// Only the path is compared, so host, port and any query parameter on the final URL don't
		// affect the result.
		assertEquals("wrong path", "/", response.getURL().getPath());
	}
    
    public void testGimmeMiniFrontPage_ParameterIsNull() throws Exception
    {
        try
        {
            @SuppressWarnings("unused")
			WebResponse response = HttpTestUtil.gimmeMiniFrontPage(null);
            fail("Should have caused an AssertionFailedError exception");
        }
        catch(AssertionFailedError ex)
        {
            // If the call returns instead of throwing, the AssertionFailedError from fail() lands
            // in this catch. The message check below then fails, so the test still fails, only
            // with a different message.
            assertEquals("wrong message", "wc must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }
    }     
    
	/**
	 * Bogus credentials are passed on purpose. The server must challenge for basic authentication
	 * before it looks at them.
	 */
	public void testLoginToJMXConsole() throws Exception
	{
		try
		{
			HttpTestUtil.loginToJMXConsole("bogusUserName", "bogusPassword");
			fail("login to JMX Console should require destiny admin login basic authentication");
		}
		catch(AuthorizationRequiredException ex)
		{
			// The realm name is part of the expected message. A change to the server's realm would
			// fail this test even when the challenge itself still happens.
			assertEquals("wrong message", "Basic authentication required: realm=\"destiny-admin-login\"", chopStartingCR(ex.getLocalizedMessage()));
		}
	}
		
	/**
	 * Each null argument is checked in its own try block. Each message names the parameter, so
	 * both checks must fire independently.
	 */
	public void testLoginToJMXConsole_ParameterIsNull() throws Exception
	{
		try
		{
			HttpTestUtil.loginToJMXConsole(null, "bogusPassword");
			fail("Should have caused an AssertionFailedError exception");
		}
		catch(AssertionFailedError ex)
		{
			assertEquals("wrong message", "userName must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
		}
		
		try
		{
			HttpTestUtil.loginToJMXConsole("bogusUserName", null);
			fail("Should have caused an AssertionFailedError exception");
		}
		catch(AssertionFailedError ex)
		{
			assertEquals("wrong message", "password must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
		}
	}
	 				
	/**
	 * A plain name must produce a file. Both an empty name and a name made only of path
	 * separators, quotes, a colon and a NUL must raise FileNotFoundException instead.
	 */
	public void testCreateTestFile() throws Exception 
	{
		String prototype = "xxx";		
		File file = HttpTestUtil.createTestFile(prototype);
		assertNotNull("file", file);
		
		prototype = "";
		try
		{
			file = HttpTestUtil.createTestFile(prototype); 
			fail("should not create file with empty file name");
		}
		catch (FileNotFoundException ex)
		{
		}
		
		// Backslash, slash, colon, both quote marks and the NUL character are packed into one
		// name. At least one of them is rejected as a file name on common file systems.
		prototype = "\\/:'\"\0";
		try
		{
			file = HttpTestUtil.createTestFile(prototype); 
			fail("should not create file with invalid file name");
		}
		catch (FileNotFoundException ex)
		{
		}
	}
	
	public void testCreateTestFile_ParameterIsNull() throws Exception 
	{
		String prototype = null;
		try
		{
			@SuppressWarnings("unused")
			File file = HttpTestUtil.createTestFile(prototype);
			fail("Should have caused an AssertionFailedError exception");
		}
		catch(AssertionFailedError ex)
		{
			assertEquals("wrong message", "fileName must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
		}
	}
	
    public void testGetLinkWithExactText_ExactlyOneLinkThere() throws Exception
    {	
        File file = null;
        
        try
        {
            // The page has two forms. The single anchor sits in a table inside the second form, so
            // the lookup must find links nested in forms and tables, not just top-level ones.
            final String HTML = 
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                "    </form>\r\n" +
                "    <form name=\"ThisIsMyForm\">\r\n" +
                "      <table id=\"stuff\">\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"take me away\" id=\"Logout\">Logout</a>\r\n" +
                "        </td></tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";
            // The page is written to a temp file and read back through a file URL. This lets
            // HttpUnit parse it without a server. The finally block removes the file even when an
            // assertion fails.
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");
            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            
            WebLink link = HttpTestUtil.getLinkWithExactText(response, "Logout");
            assertNotNull("should have returned the link", link);
        }
        finally
        {
            // file is still null here if the temp file could not be created.
            FileHelper.deleteNoThrow(file);
        }
    }
    
	/**
	 * The response check is made before any page exists. A real response is then built so that the
	 * text check can be reached with a non-null response.
	 */
	public void testGetLinkWithExactText_ParameterIsNull() throws Exception
	{
		try
		{
			@SuppressWarnings("unused")
			WebLink link = HttpTestUtil.getLinkWithExactText(null, "Logout");
			fail("Should have caused an AssertionFailedError exception");
		}
		catch(AssertionFailedError ex)
		{
			assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
		}
		
        File file = null;
        
        try
        {
            final String HTML = 
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                "    </form>\r\n" +
                "    <form name=\"ThisIsMyForm\">\r\n" +
                "      <table id=\"stuff\">\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"take me away\" id=\"Logout\">Logout</a>\r\n" +
                "        </td></tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");
            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            
    		try
    		{
    			@SuppressWarnings("unused")
    			WebLink link = HttpTestUtil.getLinkWithExactText(response, null);
    			fail("Should have caused an AssertionFailedError exception");
    		}
    		catch(AssertionFailedError ex)
    		{
    			assertEquals("wrong message", "text must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
    		}
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
	}
    
    /**
     * Both anchors read "Logoutx". That starts with "Logout" but does not equal it, so an
     * exact-text search must count zero matches here.
     */
    public void testGetLinkWithExactText_NoLinksThere() throws Exception
    {
        File file = null;
        
        try
        {
            final String HTML = 
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                "    </form>\r\n" +
                "    <form name=\"ThisIsMyForm\">\r\n" +
                "      <table id=\"stuff\">\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"take me away\" id=\"Logout\">Logoutx</a>\r\n" +
                "        </td></tr>\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"take me somewhere else\" id=\"Another place\">Logoutx</a>\r\n" +
                "        </td></tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");
            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            
    		try
    		{
    			@SuppressWarnings("unused")
    			WebLink link = HttpTestUtil.getLinkWithExactText(response, "Logout");
    			fail("Should have caused an AssertionFailedError exception");
    		}
    		catch(AssertionFailedError ex)
    		{
    			// The message ends in JUnit's "expected:<1> but was:<0>" form. The exact-text
    			// lookup therefore demands a count of exactly one, and this message shape and
    			// wording must stay as is.
    			assertEquals("wrong message", "Should only find one link when searching for an EXACT link with \"Logout\" expected:<1> but was:<0>", chopStartingCR(ex.getLocalizedMessage()));
    		}
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
	}
    
    /**
     * Two anchors carry the identical text "Logout" but have different ids and hrefs. An
     * exact-text search must count two.
     */
    public void testGetLinkWithExactText_TwoLinksThere() throws Exception
    {
        File file = null;
        
        try
        {
            final String HTML = 
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                "    </form>\r\n" +
                "    <form name=\"ThisIsMyForm\">\r\n" +
                "      <table id=\"stuff\">\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"take me away\" id=\"Logout\">Logout</a>\r\n" +
                "        </td></tr>\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"take me somewhere else\" id=\"Another place\">Logout</a>\r\n" +
                "        </td></tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");
            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            
    		try
    		{
    			@SuppressWarnings("unused")
    			WebLink link = HttpTestUtil.getLinkWithExactText(response, "Logout");
    			fail("Should have caused an AssertionFailedError exception");
    		}
    		catch(AssertionFailedError ex)
    		{
    			// Same message as the zero case except for the count. Too many matches fails the
    			// same way as none.
    			assertEquals("wrong message", "Should only find one link when searching for an EXACT link with \"Logout\" expected:<1> but was:<2>", chopStartingCR(ex.getLocalizedMessage()));
    		}
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
	}
    
    /**
     * The NoThrow variant must agree with the throwing one when exactly one link matches.
     */
    public void testGetLinkWithExactTextNoThrow_ExactlyOneLinkThere() throws Exception
    {	
        File file = null;
        
        try
        {
            final String HTML = 
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                "    </form>\r\n" +
                "    <form name=\"ThisIsMyForm\">\r\n" +
                "      <table id=\"stuff\">\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"take me away\" id=\"Logout\">Logout</a>\r\n" +
                "        </td></tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");
            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            
            WebLink link = HttpTestUtil.getLinkWithExactTextNoThrow(response, "Logout");
            assertNotNull("should have returned the link", link);
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }
    
	/**
	 * Null arguments are still rejected with an assertion failure. Only a wrong match count is
	 * tolerated by the NoThrow variant.
	 */
	public void testGetLinkWithExactTextNoThrow_ParameterIsNull() throws Exception
	{
		try
		{
			@SuppressWarnings("unused")
			WebLink link = HttpTestUtil.getLinkWithExactTextNoThrow(null, "Logout");
			fail("Should have caused an AssertionFailedError exception");
		}
		catch(AssertionFailedError ex)
		{
			assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
		}
		
        File file = null;
        
        try
        {
            final String HTML = 
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                "    </form>\r\n" +
                "    <form name=\"ThisIsMyForm\">\r\n" +
                "      <table id=\"stuff\">\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"take me away\" id=\"Logout\">Logout</a>\r\n" +
                "        </td></tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");
            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            
    		try
    		{
    			@SuppressWarnings("unused")
    			WebLink link = HttpTestUtil.getLinkWithExactTextNoThrow(response, null);
    			fail("Should have caused an AssertionFailedError exception");
    		}
    		catch(AssertionFailedError ex)
    		{
    			assertEquals("wrong message", "text must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
    		}
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
	}
    
    public void testGetLinkWithExactTextNoThrow_NoLinksThere() throws Exception
    {
        File file = null;
        
        try
        {
            final String HTML = 
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                "    </form>\r\n" +
                "    <form name=\"ThisIsMyForm\">\r\n" +
                "      <table id=\"stuff\">\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"take me away\" id=\"Logout\">Logoutx</a>\r\n" +
                "        </td></tr>\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"take me somewhere else\" id=\"Another place\">Logoutx</a>\r\n" +
                "        </td></tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");
            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            
        	// With no exact match the NoThrow variant returns null instead of failing.
        	WebLink link = HttpTestUtil.getLinkWithExactTextNoThrow(response, "Logout");
        	assertNull("should have returned null for the link", link);
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
	}
    
    public void testGetLinkWithExactTextNoThrow_TwoLinksThere() throws Exception
    {
        File file = null;
        
        try
        {
            final String HTML = 
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                "    </form>\r\n" +
                "    <form name=\"ThisIsMyForm\">\r\n" +
                "      <table id=\"stuff\">\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"take me away\" id=\"Logout\">Logout</a>\r\n" +
                "        </td></tr>\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"take me somewhere else\" id=\"Another place\">Logout</a>\r\b" +
                "        </td></tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");
            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            
        	// Unlike the throwing variant, two matches are accepted here and a link is still
        	// returned.
        	WebLink link = HttpTestUtil.getLinkWithExactTextNoThrow(response, "Logout");
        	assertNotNull("should have returned non-null link", link);
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }      
	}
	
    /**
     * Looks a link up by its id attribute rather than its text. In this page both happen to be
     * "Logout".
     */
    public void testGetLinkWithIDNoThrow_ExactlyOneLinkThere() throws Exception
    {	
        File file = null;
        
        try
        {
            final String HTML = 
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                "    </form>\r\n" +
                "    <form name=\"ThisIsMyForm\">\r\n" +
                "      <table id=\"stuff\">\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"take me away\" id=\"Logout\">Logout</a>\r\n" +
                "        </td></tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");
            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            
            WebLink link = HttpTestUtil.getLinkWithIDNoThrow(response, "Logout");
            assertNotNull("should have returned the link", link);
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }
    
	public void testGetLinkWithIDNoThrow_ParameterIsNull() throws Exception
	{
		try
		{
			@SuppressWarnings("unused")
			WebLink link = HttpTestUtil.getLinkWithIDNoThrow(null, "Logout");
			fail("Should have caused an AssertionFailedError exception");
		}
		catch(AssertionFailedError ex)
		{
			assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
		}
		
        File file = null;
        
        try
        {
            final String HTML = 
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                "    </form>\r\n" +
                "    <form name=\"ThisIsMyForm\">\r\n" +
                "      <table id=\"stuff\">\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"take me away\" id=\"Logout\">Logout</a>\r\n" +
                "        </td></tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");
            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            
    		try
    		{
    			@SuppressWarnings("unused")
    			WebLink link = HttpTestUtil.getLinkWithIDNoThrow(response, null);
    			fail("Should have caused an AssertionFailedError exception");
    		}
    		catch(AssertionFailedError ex)
    		{
    			// The null-id message names the parameter "id", not "text".
    			assertEquals("wrong message", "id must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
    		}
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
	}
    
    /**
     * The ids are "Logoutx" and "Another place". The test requires that a search for "Logout"
     * matches neither, so a prefix of an id is not enough.
     */
    public void testGetLinkWithIDNoThrow_NoLinksThere() throws Exception
    {
        File file = null;
        
        try
        {
            final String HTML = 
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                "    </form>\r\n" +
                "    <form name=\"ThisIsMyForm\">\r\n" +
                "      <table id=\"stuff\">\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"take me away\" id=\"Logoutx\">Logoutx</a>\r\n" +
                "        </td></tr>\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"take me somewhere else\" id=\"Another place\">Logoutx</a>\r\n" +
                "        </td></tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");
            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            
        	WebLink link = HttpTestUtil.getLinkWithIDNoThrow(response, "Logout");
        	assertNull("should have returned null for the link", link);
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
	}
    
    /**
     * Both anchors read "Logout", but only the first has the id "Logout". The second has the id
     * "Another place".
     */
    public void testGetLinkWithIDNoThrow_TwoLinksThere() throws Exception
    {
        File file = null;
        
        try
        {
            final String HTML = 
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                "    </form>\r\n" +
                "    <form name=\"ThisIsMyForm\">\r\n" +
                "      <table id=\"stuff\">\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"take me away\" id=\"Logout\">Logout</a>\r\n" +
                "        </td></tr>\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"take me somewhere else\" id=\"Another place\">Logout</a>\r\n" +
                "        </td></tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");
            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            
        	WebLink link = HttpTestUtil.getLinkWithIDNoThrow(response, "Logout");
        	assertNotNull("should have returned non-null link", link);
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }      
	}
	
    /**
     * Only the null checks of followLinkWithTimestampText are exercised. No link is actually
     * followed.
     */
    public void testFollowLinkWithTimestampText_ParameterIsNull() throws Exception
    {
        // The timestamp is built from the current time, so the anchor text changes from run to
        // run. The assertions below never depend on that text.
        Timestamp timestamp = TimestampHelper.getTimestampWithTime(TimestampHelper.getNow(), 16, 23);

        try
        {
            HttpTestUtil.followLinkWithTimestampText(null, timestamp, 0);
            fail("Should have caused an AssertionFailedError exception");
        }
        catch(AssertionFailedError ex)
        {
            assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }
        
        // This href only fills the anchor. The test expects the null-timestamp check to fail, so
        // the address is not expected to be fetched.
        String url = "http://www.cnn.com";
        File file = null;
        
        try
        {
            // The anchor text comes from HttpTestUtil.timestampToLocalizedDateWithTimeString. It
            // therefore follows the same locale formatting as the lookup it sits beside.
            final String HTML = 
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                "    </form>\r\n" +
                "    <form name=\"ThisIsMyForm\">\r\n" +
                "      <table id=\"stuff\">\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"" + url + "\" id=\"Now\">" + HttpTestUtil.timestampToLocalizedDateWithTimeString(timestamp) + "</a>\r\n" +
                "        </td></tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");
            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            
    		try
    		{
    		    // A null timestamp with a valid response must be rejected with its own message,
    		    // separate from the null-response case above.
    		    HttpTestUtil.followLinkWithTimestampText(response, null, 0);
    			fail("Should have caused an AssertionFailedError exception");
    		}
    		catch(AssertionFailedError ex)
    		{
    			assertEquals("wrong message", "timestamp must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
    		}
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
	}
    
}
