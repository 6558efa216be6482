package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.ReflectionHelper;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.meterware.httpunit.TableCell;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebResponse;
import com.meterware.httpunit.WebTable;

import java.io.File;

import junit.framework.AssertionFailedError;

/**
 * Tests for HttpTestUtil. Most tests parse a small HTML page written to a temp file and read
 * through a file URL, so they do not need a running server. The base-URI and front-page tests
 * instead go through the thread's UserContext and a real page fetch.
 */
public class HttpTestUtilTest extends DestinyTestCase
{
	public void testValidateCellDoesNotContainText_TextIsThere() throws Exception
	{
		// Declared outside the try so the finally block can delete the temp file whether the test
		// passes, fails or throws.
		File file = null;
		try
		{
			// The page has two forms, and the target table sits in the second one. getTable must
			// find it by id "stuff" no matter which form holds it.
			final String HTML =
				"<html>\r\n" +
				"  <head><title>test</title></head>\r\n" +
				"  <body>\r\n"  +
				"    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
				"    </form>\r\n" +
				"    <form name=\"ThisIsMyForm\">\r\n" +
				"      <table id=\"stuff\">\r\n" +
				"        <tr><td>\r\n          TEXT\r\n        </td></tr>\r\n" +
				"      </table>\r\n" +
				"    </form>\r\n" +
				"  </body>\r\n" +
				"</html>";

			// The page is written as UTF-8, and the same temp file is then fetched through its
			// file: URL.
			file = FileHelper.createTempFileFromString( HTML, "UTF-8" );
			WebConversation wc = new WebConversation();
	        WebResponse response = wc.getResponse( file.toURI().toURL().toString() );
	        WebTable table = HttpTestUtil.getTable( response, "stuff" );
	        // Row 0, column 0 is the only cell in the table.
	        TableCell cell = table.getTableCell( 0, 0 );
	        // fail() throws AssertionFailedError itself, so if the helper does not throw, the
	        // catch below still runs. The message check then fails, because it finds "Should have
	        // caused..." instead of the helper's text.
	        try
	        {
	        	HttpTestUtil.validateCellDoesNotContainText( cell, "TEXT" );
	        	fail( "Should have caused an AssertionFailedError exception" );
	        }
	        catch( AssertionFailedError ex )
	        {
	        	// The cell holds "TEXT" with CRLFs and indentation around it, yet the expected
	        	// message shows "Cell was: TEXT". This test relies on the reported cell text being
	        	// trimmed. Lines in the message are separated by CRLF, and the message is compared
	        	// only after chopStartingCR.
	        	assertEquals(
	        	        "wrong message",
	        	        "Cell didn't contain right data:\r\nCell was: TEXT\r\nExpected: TEXT",
	        	        chopStartingCR( ex.getLocalizedMessage() ) );
	        }
		}
		finally
		{
			FileHelper.deleteNoThrow( file );
		}
	}

	public void testValidateCellDoesNotContainText_ParameterIsNull() throws Exception
	{
		// A null cell is checked on its own, with no page built, so only the cell message can
		// appear.
		try
		{
        	HttpTestUtil.validateCellDoesNotContainText( null, "TEXT" );
        	fail( "Should have caused an AssertionFailedError exception" );
		}
		catch( AssertionFailedError ex )
		{
			assertEquals( "wrong message", "cell must NOT be null", chopStartingCR( ex.getLocalizedMessage() ) );
		}
		
		File file = null;
		try
		{
			// A real page and cell are built here so that only the text argument is null. That way
			// the text-specific message is the one checked.
			final String HTML =
				"<html>\r\n" +
				"  <head><title>test</title></head>\r\n" +
				"  <body>\r\n"  +
				"    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
				"    </form>\r\n" +
				"    <form name=\"ThisIsMyForm\">\r\n" +
				"      <table id=\"stuff\">\r\n" +
				"        <tr><td>\r\n          blah\r\n        </td></tr>\r\n" +
				"      </table>\r\n" +
				"    </form>\r\n" +
				"  </body>\r\n" +
				"</html>";

			file = FileHelper.createTempFileFromString( HTML, "UTF-8" );
			WebConversation wc = new WebConversation();
	        WebResponse response = wc.getResponse( file.toURI().toURL().toString() );
	        WebTable table = HttpTestUtil.getTable( response, "stuff" );
	        TableCell cell = table.getTableCell( 0, 0 );
	        try
	        {
	        	HttpTestUtil.validateCellDoesNotContainText( cell, null );
	        	fail( "Should have caused an AssertionFailedError exception" );
	        }
	        catch( AssertionFailedError ex )
	        {
	        	assertEquals( "wrong message", "text must NOT be null", chopStartingCR( ex.getLocalizedMessage() ) );
	        }
		}
		finally
		{
			FileHelper.deleteNoThrow( file );
		}
	}

	public void testValidateCellDoesNotContainText_TextIsNotThere() throws Exception
	{
		File file = null;
		try
		{
			final String HTML =
				"<html>\r\n" +
				"  <head><title>test</title></head>\r\n" +
				"  <body>\r\n"  +
				"    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
				"    </form>\r\n" +
				"    <form name=\"ThisIsMyForm\">\r\n" +
				"      <table id=\"stuff\">\r\n" +
				"        <tr><td>\r\n          Something else\r\n        </td></tr>\r\n" +
				"      </table>\r\n" +
				"    </form>\r\n" +
				"  </body>\r\n" +
				"</html>";

			file = FileHelper.createTempFileFromString( HTML, "UTF-8" );
			WebConversation wc = new WebConversation();
	        WebResponse response = wc.getResponse( file.toURI().toURL().toString() );
	        WebTable table = HttpTestUtil.getTable( response, "stuff" );
	        TableCell cell = table.getTableCell( 0, 0 );
	        try
	        {
	        	// The helper is expected to return quietly. Turning an assertion error into fail()
	        	// gives a clearer reason than letting it propagate.
	        	HttpTestUtil.validateCellDoesNotContainText( cell, "TEXT" );
	        }
	        catch( AssertionFailedError ex )
	        {
                fail( "Should NOT have caused an AssertionFailedError exception" );
	        }
		}
		finally
		{
			FileHelper.deleteNoThrow( file );
		}
	}

	public void testValidateCellContainsText_TextIsNotThere() throws Exception
	{
		File file = null;
		try
		{
			final String HTML =
				"<html>\r\n" +
				"  <head><title>test</title></head>\r\n" +
				"  <body>\r\n"  +
				"    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
				"    </form>\r\n" +
				"    <form name=\"ThisIsMyForm\">\r\n" +
				"      <table id=\"stuff\">\r\n" +
				"        <tr><td>\r\n          Something else\r\n        </td></tr>\r\n" +
				"      </table>\r\n" +
				"    </form>\r\n" +
				"  </body>\r\n" +
				"</html>";

			file = FileHelper.createTempFileFromString( HTML, "UTF-8" );
			WebConversation wc = new WebConversation();
	        WebResponse response = wc.getResponse( file.toURI().toURL().toString() );
	        WebTable table = HttpTestUtil.getTable( response, "stuff" );
	        TableCell cell = table.getTableCell( 0, 0 );
	        try
	        {
	        	HttpTestUtil.validateCellContainsText( cell, "TEXT" );
	        	fail( "Should have caused an AssertionFailedError exception" );
	        }
	        catch( AssertionFailedError ex )
	        {
	        	// The reported cell text is the trimmed "Something else", while the expected value
	        	// is the argument "TEXT".
	        	assertEquals(
	        	        "wrong message",
	        	        "Cell didn't contain right data:\r\nCell was: Something else\r\nExpected: TEXT",
	        	        chopStartingCR( ex.getLocalizedMessage() ) );
	        }
		}
		finally
		{
			FileHelper.deleteNoThrow( file );
		}
	}

	public void testValidateCellContainsText_ParameterIsNull() throws Exception
	{
		try
		{
        	HttpTestUtil.validateCellContainsText( null, "TEXT" );
        	fail( "Should have caused an AssertionFailedError exception" );
		}
		catch( AssertionFailedError ex )
		{
			assertEquals( "wrong message", "cell must NOT be null", chopStartingCR( ex.getLocalizedMessage() ) );
		}
		
		File file = null;
		try
		{
			final String HTML =
				"<html>\r\n" +
				"  <head><title>test</title></head>\r\n" +
				"  <body>\r\n"  +
				"    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
				"    </form>\r\n" +
				"    <form name=\"ThisIsMyForm\">\r\n" +
				"      <table id=\"stuff\">\r\n" +
				"        <tr><td>\r\n          TEXT\r\n        </td></tr>\r\n" +
				"      </table>\r\n" +
				"    </form>\r\n" +
				"  </body>\r\n" +
				"</html>";

			file = FileHelper.createTempFileFromString( HTML, "UTF-8" );
			WebConversation wc = new WebConversation();
	        WebResponse response = wc.getResponse( file.toURI().toURL().toString() );
	        WebTable table = HttpTestUtil.getTable( response, "stuff" );
	        TableCell cell = table.getTableCell( 0, 0 );
	        try
	        {
	        	HttpTestUtil.validateCellContainsText( cell, null );
	        	fail( "Should have caused an AssertionFailedError exception" );
	        }
	        catch( AssertionFailedError ex )
	        {
	        	// The cell is valid here, so this message can only come from the null text
	        	// argument.
	        	assertEquals( "wrong message", "text must NOT be null", chopStartingCR( ex.getLocalizedMessage() ) );
	        }
		}
		finally
		{
			FileHelper.deleteNoThrow( file );
		}
	}

	public void testValidateCellContainsText_TextIsThere() throws Exception
	{
		File file = null;
		try
		{
			final String HTML =
				"<html>\r\n" +
				"  <head><title>test</title></head>\r\n" +
				"  <body>\r\n"  +
				"    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
				"    </form>\r\n" +
				"    <form name=\"ThisIsMyForm\">\r\n" +
				"      <table id=\"stuff\">\r\n" +
				"        <tr><td>\r\n          TEXT\r\n        </td></tr>\r\n" +
				"      </table>\r\n" +
				"    </form>\r\n" +
				"  </body>\r\n" +
				"</html>";

			file = FileHelper.createTempFileFromString( HTML, "UTF-8" );
			WebConversation wc = new WebConversation();
	        WebResponse response = wc.getResponse( file.toURI().toURL().toString() );
	        WebTable table = HttpTestUtil.getTable( response, "stuff" );
	        TableCell cell = table.getTableCell( 0, 0 );
	        try
	        {
	        	HttpTestUtil.validateCellContainsText( cell, "TEXT" );
	        }
	        catch( AssertionFailedError ex )
	        {
                fail( "Should NOT have caused an AssertionFailedError exception" );
	        }
		}
		finally
		{
			FileHelper.deleteNoThrow( file );
		}
	}

	public void testLoginAsGuest() throws Exception
	{
		// TODO test this
	}

	public void testValidateLoginImage_ExpectedImageAndImageNotThere() throws Exception
	{
		File file = null;
		try
		{
			final String HTML =
				"<html>\r\n" +
				"  <head><title>test</title></head>\r\n" +
				"  <body>\r\n"  +
				"    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
				"    </form>\r\n" +
				"    <form name=\"ThisIsMyForm\">\r\n" +
				"      <table id=\"stuff\">\r\n" +
				"        <tr><td>\r\n          TEXT\r\n        </td></tr>\r\n" +
				"      </table>\r\n" +
				"    </form>\r\n" +
				"  </body>\r\n" +
				"</html>";

			file = FileHelper.createTempFileFromString( HTML, "UTF-8" );
			WebConversation wc = new WebConversation();
	        WebResponse response = wc.getResponse( file.toURI().toURL().toString() );
	        try
	        {
	        	// The page has no element with id "Login", so asking for the link to be present
	        	// must fail.
	        	HttpTestUtil.validateLoginImage( response, true );
	        	fail( "Should have caused an AssertionFailedError exception" );
	        }
	        catch( AssertionFailedError ex )
	        {
	        	// This follows the JUnit assertEquals(message, expected, actual) format. Expected
	        	// true and found false gives "Login link should have appeared expected:<true> but
	        	// was:<false>".
	        	assertEquals(
	        	        "wrong message",
	        	        "Login link should have appeared expected:<true> but was:<false>",
	        	        chopStartingCR( ex.getLocalizedMessage() ) );
	        }
		}
		finally
		{
			FileHelper.deleteNoThrow( file );
		}
	}

	public void testValidateLoginImage_ParameterIsNull() throws Exception
	{
		try
		{
			HttpTestUtil.validateLoginImage( null, true );
			fail( "Should have caused an AssertionFailedError exception" );
		}
		catch( AssertionFailedError ex )
		{
			// Only the response is checked here, so no page is needed.
			assertEquals( "wrong message", "response must NOT be null", chopStartingCR( ex.getLocalizedMessage() ) );
		}
	}

	public void testValidateLoginImage_ExpectedNoImageAndImageNotThere() throws Exception
	{
		File file = null;
		try
		{
			final String HTML =
				"<html>\r\n" +
				"  <head><title>test</title></head>\r\n" +
				"  <body>\r\n"  +
				"    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
				"    </form>\r\n" +
				"    <form name=\"ThisIsMyForm\">\r\n" +
				"      <table id=\"stuff\">\r\n" +
				"        <tr><td>\r\n          TEXT\r\n        </td></tr>\r\n" +
				"      </table>\r\n" +
				"    </form>\r\n" +
				"  </body>\r\n" +
				"</html>";

			file = FileHelper.createTempFileFromString( HTML, "UTF-8" );
			WebConversation wc = new WebConversation();
	        WebResponse response = wc.getResponse( file.toURI().toURL().toString() );
	        try
	        {
	        	// The link is absent and not wanted, so the helper must not throw.
	        	HttpTestUtil.validateLoginImage( response, false );
	        }
	        catch( AssertionFailedError ex )
	        {
                fail( "Should NOT have caused an AssertionFailedError exception" );
	        }
		}
		finally
		{
			FileHelper.deleteNoThrow( file );
		}
	}

	public void testValidateLoginImage_ExpectedNoImageAndImageThere() throws Exception
	{
		File file = null;
		try
		{
			// The cell's anchor carries id "Login", so the login link counts as present on this
			// page.
			final String HTML =
				"<html>\r\n" +
				"  <head><title>test</title></head>\r\n" +
				"  <body>\r\n"  +
				"    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
				"    </form>\r\n" +
				"    <form name=\"ThisIsMyForm\">\r\n" +
				"      <table id=\"stuff\">\r\n" +
				"        <tr><td>\r\n          <a href=\"take me away\" id=\"Login\">Login</a>\r\b        </td></tr>\r\n" +
				"      </table>\r\n" +
				"    </form>\r\n" +
				"  </body>\r\n" +
				"</html>";

			file = FileHelper.createTempFileFromString( HTML, "UTF-8" );
			WebConversation wc = new WebConversation();
	        WebResponse response = wc.getResponse( file.toURI().toURL().toString() );
	        try
	        {
	        	HttpTestUtil.validateLoginImage( response, false );
	        	fail( "Should have caused an AssertionFailedError exception" );
	        }
	        catch( AssertionFailedError ex )
	        {
	        	// Expected false and found true, so the message reverses. It reads "should NOT
	        	// have appeared expected:<false> but was:<true>".
	        	assertEquals(
	        	        "wrong message",
	        	        "Login link should NOT have appeared expected:<false> but was:<true>",
	        	        chopStartingCR( ex.getLocalizedMessage() ) );
	        }
		}
		finally
		{
			FileHelper.deleteNoThrow( file );
		}
	}

	public void testValidateLoginImage_ExpectedImageAndImageThere() throws Exception
	{
		File file = null;
		try
		{
			// Same page as the previous test, with the Login anchor present. Here the helper is
			// asked to expect it.
			final String HTML =
				"<html>\r\n" +
				"  <head><title>test</title></head>\r\n" +
				"  <body>\r\n"  +
				"    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
				"    </form>\r\n" +
				"    <form name=\"ThisIsMyForm\">\r\n" +
				"      <table id=\"stuff\">\r\n" +
				"        <tr><td>\r\n          <a href=\"take me away\" id=\"Login\">Login</a>\r\n" +
				"        </td></tr>\r\n" + "      </table>\r\n" +
				"    </form>\r\n" +
				"  </body>\r\n" +
				"</html>";

			file = FileHelper.createTempFileFromString( HTML, "UTF-8" );
			WebConversation wc = new WebConversation();
	        WebResponse response = wc.getResponse( file.toURI().toURL().toString() );
	        try
	        {
	        	HttpTestUtil.validateLoginImage( response, true );
	        }
	        catch( AssertionFailedError ex )
	        {
                fail( "Should NOT have caused an AssertionFailedError exception" );
	        }
		}
		finally
		{
			FileHelper.deleteNoThrow( file );
		}
	}

	public void testValidateLogoutImage_ExpectedImageAndImageNotThere() throws Exception
	{
		File file = null;
		try
		{
			final String HTML =
				"<html>\r\n" +
				"  <head><title>test</title></head>\r\n" +
				"  <body>\r\n"  +
				"    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
				"    </form>\r\n" +
				"    <form name=\"ThisIsMyForm\">\r\n" +
				"      <table id=\"stuff\">\r\n" +
				"        <tr><td>\r\n          TEXT\r\n        </td></tr>\r\n" +
				"      </table>\r\n" +
				"    </form>\r\n" +
				"  </body>\r\n" +
				"</html>";

			file = FileHelper.createTempFileFromString( HTML, "UTF-8" );
			WebConversation wc = new WebConversation();
	        WebResponse response = wc.getResponse( file.toURI().toURL().toString() );
	        try
	        {
	        	// The page has no element with id "Logout", so asking for the link to be present
	        	// must fail.
	        	HttpTestUtil.validateLogoutImage( response, true );
	        	fail( "Should have caused an AssertionFailedError exception" );
	        }
	        catch( AssertionFailedError ex )
	        {
	        	assertEquals(
	        	        "wrong message",
	        	        "Logout link should have appeared expected:<true> but was:<false>",
	        	        chopStartingCR( ex.getLocalizedMessage() ) );
	        }
		}
		finally
		{
			FileHelper.deleteNoThrow( file );
		}
	}

	public void testValidateLogoutImage_ParameterIsNull() throws Exception
	{
		try
		{
			HttpTestUtil.validateLogoutImage( null, true );
			fail( "Should have caused an AssertionFailedError exception" );
		}
		catch( AssertionFailedError ex )
		{
			assertEquals( "wrong message", "response must NOT be null", chopStartingCR( ex.getLocalizedMessage() ) );
		}
	}

	public void testValidateLogoutImage_ExpectedNoImageAndImageNotThere() throws Exception
	{
		File file = null;
		try
		{
			final String HTML =
				"<html>\r\n" +
				"  <head><title>test</title></head>\r\n" +
				"  <body>\r\n"  +
				"    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
				"    </form>\r\n" +
				"    <form name=\"ThisIsMyForm\">\r\n" +
				"      <table id=\"stuff\">\r\n" +
				"        <tr><td>\r\n          TEXT\r\n        </td></tr>\r\n" +
				"      </table>\r\n" +
				"    </form>\r\n" +
				"  </body>\r\n" +
				"</html>";

			file = FileHelper.createTempFileFromString( HTML, "UTF-8" );
			WebConversation wc = new WebConversation();
	        WebResponse response = wc.getResponse( file.toURI().toURL().toString() );
	        try
	        {
	        	HttpTestUtil.validateLogoutImage( response, false );
	        }
	        catch( AssertionFailedError ex )
	        {
                fail( "Should NOT have caused an AssertionFailedError exception" );
	        }
		}
		finally
		{
			FileHelper.deleteNoThrow( file );
		}
	}

	public void testValidateLogoutImage_ExpectedNoImageAndImageThere() throws Exception
	{
		File file = null;
		try
		{
			// The cell's anchor carries id "Logout", which is what the logout check looks for.
			final String HTML =
				"<html>\r\n" +
				"  <head><title>test</title></head>\r\n" +
				"  <body>\r\n"  +
				"    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
				"    </form>\r\n" +
				"    <form name=\"ThisIsMyForm\">\r\n" +
				"      <table id=\"stuff\">\r\n" +
				"        <tr><td>\r\n          <a href=\"take me away\" id=\"Logout\">Logout</a>\r\n" +
				"        </td></tr>\r\n" +
				"      </table>\r\n" +
				"    </form>\r\n" +
				"  </body>\r\n" +
				"</html>";

			file = FileHelper.createTempFileFromString( HTML, "UTF-8" );
			WebConversation wc = new WebConversation();
	        WebResponse response = wc.getResponse( file.toURI().toURL().toString() );
	        try
	        {
	        	HttpTestUtil.validateLogoutImage( response, false );
	        	fail( "Should have caused an AssertionFailedError exception" );
	        }
	        catch( AssertionFailedError ex )
	        {
	        	// Same message format as the login variant, with "Logout" in front.
	        	assertEquals(
	        	        "wrong message",
	        	        "Logout link should NOT have appeared expected:<false> but was:<true>",
	        	        chopStartingCR( ex.getLocalizedMessage() ) );
	        }
		}
		finally
		{
			FileHelper.deleteNoThrow( file );
		}
	}

	public void testValidateLogoutImage_ExpectedImageAndImageThere() throws Exception
	{
		File file = null;
		try
		{
			final String HTML =
				"<html>\r\n" +
				"  <head><title>test</title></head>\r\n" +
				"  <body>\r\n"  +
				"    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
				"    </form>\r\n" +
				"    <form name=\"ThisIsMyForm\">\r\n" +
				"      <table id=\"stuff\">\r\n" +
				"        <tr><td>\r\n          <a href=\"take me away\" id=\"Logout\">Logout</a>\r\n" +
				"        </td></tr>\r\n" + "      </table>\r\n" +
				"    </form>\r\n" +
				"  </body>\r\n" +
				"</html>";

			file = FileHelper.createTempFileFromString( HTML, "UTF-8" );
			WebConversation wc = new WebConversation();
	        WebResponse response = wc.getResponse( file.toURI().toURL().toString() );
	        try
	        {
	        	HttpTestUtil.validateLogoutImage( response, true );
	        }
	        catch( AssertionFailedError ex )
	        {
                fail( "Should NOT have caused an AssertionFailedError exception" );
	        }
		}
		finally
		{
			FileHelper.deleteNoThrow( file );
		}
	}

	public void testGetBaseURI() throws Exception
	{
	    // The current values are saved before anything changes, so the finally block can put them
	    // back. The thread's UserContext outlives this test and would otherwise carry "myContext"
	    // and 666 into later tests on the same thread.
	    UserContext context = UserContext.getMyThreadUserContext();
	    DistrictContext districtContext = null;
	    Long memberID = null;
	    String contextName = null;
	    if (context != null)
	    {
	        districtContext = context.getDistrictContext();
	        if (districtContext != null)
	        {
	            contextName = districtContext.getContextName();
	            memberID = districtContext.getMemberID();
	        }
	    }
		try
		{
			// This first check runs before the context is changed. It expects the plain welcome
			// page with no query string.
			String baseURI = HttpTestUtil.getBaseURI();
			assertTrue("wrong base URI", StringHelper.startsWith(baseURI, "http://localhost"));
			assertTrue("wrong base URI", StringHelper.endsWith(baseURI,   "/common/welcome.jsp"));

			// The district context is changed through reflection, since the test sets its private
			// fields directly.
			ReflectionHelper.setPrivateMember(districtContext, "contextName", "myContext");
			ReflectionHelper.setPrivateMember(districtContext, "memberID", 666L);

            baseURI = HttpTestUtil.getBaseURI();
            assertTrue("wrong base URI", StringHelper.startsWith(baseURI, "http://localhost"));
            // With contextName "myContext", the URI ends "/common/welcome.jsp?context=myContext".
            // The memberID of 666 does not show up in the expected suffix.
            assertTrue("wrong base URI", StringHelper.endsWith(baseURI,   "/common/welcome.jsp?context=myContext"));
		}
		finally
		{
            // The saved values are restored even when an assertion above fails. Null values are
            // written back as they were captured.
            ReflectionHelper.setPrivateMember(districtContext, "contextName", contextName);
            ReflectionHelper.setPrivateMember(districtContext, "memberID", memberID);
		}
	}

	public void testGimmeFrontPage() throws Exception
	{
		WebConversation wc = new WebConversation();
		WebResponse response = HttpTestUtil.gimmeFrontPage( wc );
        // The response must report "OK", and its URL path must be exactly /common/welcome.jsp.
        // Landing on any other path fails the second check.
        assertEquals( "response message", "OK", response.getResponseMessage() );
        assertEquals( "wrong path", "/common/welcome.jsp", response.getURL().getPath() );
	}

	public void testGimmeFrontPage_ParameterIsNull() throws Exception
	{
		try
		{
			HttpTestUtil.gimmeFrontPage( null );
			fail( "Should have caused an AssertionFailedError exception" );
		}
		catch( AssertionFailedError ex )
		{
			// The null check on the conversation is expected to raise an assertion error, not a
			// NullPointerException.
			assertEquals( "wrong message", "wc must NOT be null", chopStartingCR( ex.getLocalizedMessage() ) );
		}
	}

	public void testGimmeFrontPageConsortium() throws Exception
	{
        // Same save-and-restore pattern as testGetBaseURI, so the consortium context set below
        // does not leak to other tests on this thread.
        UserContext context = UserContext.getMyThreadUserContext();
        DistrictContext districtContext = null;
        Long memberID = null;
        String contextName = null;
        if (context != null)
        {
            districtContext = context.getDistrictContext();
            if (districtContext != null)
            {
                contextName = districtContext.getContextName();
                memberID = districtContext.getMemberID();
            }
        }
        try
        {
            // The context name and member ID are set before the conversation is created and the
            // page requested. This lets gimmeFrontPageConsortium see the consortium values.
            ReflectionHelper.setPrivateMember(districtContext, "contextName", "myContext");
            ReflectionHelper.setPrivateMember(districtContext, "memberID", 666L);
		    WebConversation wc = new WebConversation();
		    WebResponse response = HttpTestUtil.gimmeFrontPageConsortium( wc );
            assertEquals( "response message", "OK", response.getResponseMessage() );
            // Even with a context set, the path must still be /common/welcome.jsp, since a query
            // string is not part of getPath().
            assertEquals( "wrong path", "/common/welcome.jsp", response.getURL().getPath() );
        }
		finally
		{
        	ReflectionHelper.setPrivateMember(districtContext, "contextName", contextName);
        	ReflectionHelper.setPrivateMember(districtContext, "memberID", memberID);
		}
	}

	public void testGimmeFrontPageConsortium_ParameterIsNull() throws Exception
	{
		try
		{
	        HttpTestUtil.gimmeFrontPageConsortium( null );
			fail( "Should have caused an AssertionFailedError exception" );
		}
		catch( AssertionFailedError ex )
		{
			assertEquals( "wrong message", "wc must NOT be null", chopStartingCR( ex.getLocalizedMessage() ) );
		}
	}
	
}
