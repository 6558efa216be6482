package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.meterware.httpunit.TableCell;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebResponse;
import com.meterware.httpunit.WebTable;

import java.io.File;

import junit.framework.AssertionFailedError;

/**
 * Each test builds the same small page: the first row of table "stuff" holds a link with id
 * GoofyLink wrapping an image whose alt and title are "ohboy", and the second row holds a plain
 * text link with id Now.
 */
public class HttpTestUtilTest extends DestinyTestCase {
	/**
	 * Null arguments are passed one at a time, so each expected message names the single parameter
	 * that was rejected.
	 */
	public void testFollowLinkWithImageText_ResponseAndImageTextAndSkipAsserts_ParameterIsNull() throws Exception {
		try {
			HttpTestUtil.followLinkWithImageText((WebResponse) null, "ohboy", true);
			// fail() itself throws AssertionFailedError, which the catch below also receives. If
			// the call under test returns normally, the test still fails, but only because the
			// message comparison no longer matches.
			fail("Should have caused an AssertionFailedError exception");	
		} catch (AssertionFailedError ex) {
			// The caught message goes through chopStartingCR before comparison, so the expected
			// text is written without any leading line break.
			assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
		}
		try {
			// The same message is expected with the flag set to false, so the null check on
			// response does not depend on the third argument.
			HttpTestUtil.followLinkWithImageText((WebResponse) null, "ohboy", false);
			fail("Should have caused an AssertionFailedError exception");	
		} catch (AssertionFailedError ex) {
			assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
		}
	
		// file starts as null so it is definitely assigned when the finally block runs, even if
		// creating the temporary file throws.
		File file = null;
		try {
			// Rows are joined with \r\n, matching the line endings a served page would carry.
			String HTML =
				"<html>\r\n" +
				"  <head><title>test</title></head>\r\n" +
				"  <body>\r\n" +
				"    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
				"    </form>\r\n" +
				"    <form name=\"ThisIsMyForm\">\r\n" +
				"      <input type=\"hidden\" name=\"formParamXXXX\" value=\"570004\">\r\n" +
				"      <table id=\"stuff\">\r\n" +
				"        <tr><td>\r\n" +
				"          <a href=\"http:oh.boy.com\" id=\"GoofyLink\"><img src=\"/images/stuff/blah.gif\" alt=\"ohboy\" title=\"ohboy\"></a>\r\n" +
				"        </td></tr>\r\n" +
				"        <tr><td>\r\n" +
				"          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
				"        </td></tr>\r\n" +
				"        <tr><td>\r\n" +
				"          The system has encountered an error\r\n" +
				"          If this condition persists, contact your System Administrator.\r\n" +
				"        </td></tr>\r\n" +
				"      </table>\r\n" +
				"    </form>\r\n" +
				"  </body>\r\n" +
				"</html>";
			// The page is written to a temporary file and loaded through a file URL, so no server
			// has to run for these tests.
			file = FileHelper.createTempFileFromString(HTML, "UTF-8");
			WebConversation wc = new WebConversation();
			WebResponse response = wc.getResponse(file.toURI().toURL().toString());
			try {
				// A real response is needed here: with a null response the response check would
				// fire first and hide the imageText check.
				HttpTestUtil.followLinkWithImageText(response, null, true);
				fail("Should have caused an AssertionFailedError exception");	
			} catch (AssertionFailedError ex) {
				assertEquals("wrong message", "imageText must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
			}
			try {
				HttpTestUtil.followLinkWithImageText(response, null, false);
				fail("Should have caused an AssertionFailedError exception");	
			} catch (AssertionFailedError ex) {
				assertEquals("wrong message", "imageText must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
			}
		} finally {
			FileHelper.deleteNoThrow(file);
		}
	}
	
	/**
	 * Only the false flag is exercised; with it, a missing link must raise AssertionFailedError
	 * carrying the searched text.
	 */
	public void testFollowLinkWithImageText_ResponseAndImageTextAndSkipAsserts_LinkIsNotThere() throws Exception {
		File file = null;
		try {
			String HTML =
				"<html>\r\n" +
				"  <head><title>test</title></head>\r\n" +
				"  <body>\r\n" +
				"    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
				"    </form>\r\n" +
				"    <form name=\"ThisIsMyForm\">\r\n" +
				"      <input type=\"hidden\" name=\"formParamXXXX\" value=\"570004\">\r\n" +
				"      <table id=\"stuff\">\r\n" +
				"        <tr><td>\r\n" +
				"          <a href=\"http:oh.boy.com\" id=\"GoofyLink\"><img src=\"/images/stuff/blah.gif\" alt=\"ohboy\" title=\"ohboy\"></a>\r\n" +
				"        </td></tr>\r\n" +
				"        <tr><td>\r\n" +
				"          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
				"        </td></tr>\r\n" +
				"        <tr><td>\r\n" +
				"          The system has encountered an error\r\n" +
				"          If this condition persists, contact your System Administrator.\r\n" +
				"        </td></tr>\r\n" +
				"      </table>\r\n" +
				"    </form>\r\n" +
				"  </body>\r\n" +
				"</html>";
			file = FileHelper.createTempFileFromString(HTML, "UTF-8");
			WebConversation wc = new WebConversation();
			WebResponse response = wc.getResponse(file.toURI().toURL().toString());
			try {
				// "notthere" matches no image alt or title on the page. The "ohboy" image proves a
				// match is possible, so the failure comes from the lookup and not from an empty
				// page.
				HttpTestUtil.followLinkWithImageText(response, "notthere", false);
				fail("Should have caused an AssertionFailedError exception");	
			} catch (AssertionFailedError ex) {
				// The expected message ends with the exact text that was searched for, so renaming
				// the argument means changing it here too.
				assertEquals("wrong message", "could not find link with image text: notthere", chopStartingCR(ex.getLocalizedMessage()));
			}
		} finally {
			FileHelper.deleteNoThrow(file);
		}
	}
	
	/**
	 * This is the ID counterpart of the image-text null test above. A null response is checked
	 * before the id, even when a valid id such as GoofyLink is given.
	 */
	public void testFollowLinkWithID_ResponseAndImageTextAndSkipAsserts_ParameterIsNull() throws Exception {
		try {
			HttpTestUtil.followLinkWithID((WebResponse) null, "GoofyLink", true);
			fail("Should have caused an AssertionFailedError exception");	
		} catch (AssertionFailedError ex) {
			assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
		}
		try {
			HttpTestUtil.followLinkWithID((WebResponse) null, "GoofyLink", false);
			fail("Should have caused an AssertionFailedError exception");	
		} catch (AssertionFailedError ex) {
			assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
		}
	
		File file = null;
		try {
			String HTML =
				"<html>\r\n" +
				"  <head><title>test</title></head>\r\n" +
				"  <body>\r\n" +
				"    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
				"    </form>\r\n" +
				"    <form name=\"ThisIsMyForm\">\r\n" +
				"      <input type=\"hidden\" name=\"formParamXXXX\" value=\"570004\">\r\n" +
				"      <table id=\"stuff\">\r\n" +
				"        <tr><td>\r\n" +
				"          <a href=\"http:oh.boy.com\" id=\"GoofyLink\"><img src=\"/images/stuff/blah.gif\" alt=\"ohboy\" title=\"ohboy\"></a>\r\n" +
				"        </td></tr>\r\n" +
				"        <tr><td>\r\n" +
				"          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
				"        </td></tr>\r\n" +
				"        <tr><td>\r\n" +
				"          The system has encountered an error\r\n" +
				"          If this condition persists, contact your System Administrator.\r\n" +
				"        </td></tr>\r\n" +
				"      </table>\r\n" +
				"    </form>\r\n" +
				"  </body>\r\n" +
				"</html>";
			file = FileHelper.createTempFileFromString(HTML, "UTF-8");
			WebConversation wc = new WebConversation();
			WebResponse response = wc.getResponse(file.toURI().toURL().toString());
			try {
				HttpTestUtil.followLinkWithID(response, null, true);
				fail("Should have caused an AssertionFailedError exception");	
			} catch (AssertionFailedError ex) {
				assertEquals("wrong message", "id must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
			}
			try {
				HttpTestUtil.followLinkWithID(response, null, false);
				fail("Should have caused an AssertionFailedError exception");	
			} catch (AssertionFailedError ex) {
				assertEquals("wrong message", "id must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
			}
		} finally {
			FileHelper.deleteNoThrow(file);
		}
	}
	
	/**
	 * "notthere" is neither GoofyLink nor Now, the only link ids on the page.
	 */
	public void testFollowLinkWithID_ResponseAndImageTextAndSkipAsserts_LinkIsNotThere() throws Exception {
		File file = null;
		try {
			String HTML =
				"<html>\r\n" +
				"  <head><title>test</title></head>\r\n" +
				"  <body>\r\n" +
				"    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
				"    </form>\r\n" +
				"    <form name=\"ThisIsMyForm\">\r\n" +
				"      <input type=\"hidden\" name=\"formParamXXXX\" value=\"570004\">\r\n" +
				"      <table id=\"stuff\">\r\n" +
				"        <tr><td>\r\n" +
				"          <a href=\"http:oh.boy.com\" id=\"GoofyLink\"><img src=\"/images/stuff/blah.gif\" alt=\"ohboy\" title=\"ohboy\"></a>\r\n" +
				"        </td></tr>\r\n" +
				"        <tr><td>\r\n" +
				"          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
				"        </td></tr>\r\n" +
				"        <tr><td>\r\n" +
				"          The system has encountered an error\r\n" +
				"          If this condition persists, contact your System Administrator.\r\n" +
				"        </td></tr>\r\n" +
				"      </table>\r\n" +
				"    </form>\r\n" +
				"  </body>\r\n" +
				"</html>";
			file = FileHelper.createTempFileFromString(HTML, "UTF-8");
			WebConversation wc = new WebConversation();
			WebResponse response = wc.getResponse(file.toURI().toURL().toString());
			try {
				HttpTestUtil.followLinkWithID(response, "notthere", false);
				fail("Should have caused an AssertionFailedError exception");	
			} catch (AssertionFailedError ex) {
				assertEquals("wrong message", "could not find link with ID: notthere", chopStartingCR(ex.getLocalizedMessage()));
			}
		} finally {
			FileHelper.deleteNoThrow(file);
		}
	}
	
	/**
	 * These tests cover the TableCell overloads, which take no flag and search only within the
	 * given cell.
	 */
	public void testFollowLinkWithImageText_CellAndImageText_ParameterIsNull() throws Exception {
		try {
			// The cast pins the call to the TableCell overload, so the expected message names cell
			// and not response.
			HttpTestUtil.followLinkWithImageText((TableCell) null, "ohboy");
			fail("Should have caused an AssertionFailedError exception");	
		} catch (AssertionFailedError ex) {
			assertEquals("wrong message", "cell must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
		}
	
		File file = null;
		try {
			String HTML =
				"<html>\r\n" +
				"  <head><title>test</title></head>\r\n" +
				"  <body>\r\n" +
				"    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
				"    </form>\r\n" +
				"    <form name=\"ThisIsMyForm\">\r\n" +
				"      <input type=\"hidden\" name=\"formParamXXXX\" value=\"570004\">\r\n" +
				"      <table id=\"stuff\">\r\n" +
				"        <tr><td>\r\n" +
				"          <a href=\"http:oh.boy.com\" id=\"GoofyLink\"><img src=\"/images/stuff/blah.gif\" alt=\"ohboy\" title=\"ohboy\"></a>\r\n" +
				"        </td></tr>\r\n" +
				"        <tr><td>\r\n" +
				"          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
				"        </td></tr>\r\n" +
				"        <tr><td>\r\n" +
				"          The system has encountered an error\r\n" +
				"          If this condition persists, contact your System Administrator.\r\n" +
				"        </td></tr>\r\n" +
				"      </table>\r\n" +
				"    </form>\r\n" +
				"  </body>\r\n" +
				"</html>";
			file = FileHelper.createTempFileFromString(HTML, "UTF-8");
			WebConversation wc = new WebConversation();
			WebResponse response = wc.getResponse(file.toURI().toURL().toString());
			// Both the id "stuff" and the cell position must stay in step with the HTML above. A
			// wrong id or index would fail before the method under test is reached.
			WebTable table = response.getTableWithID("stuff");
			// Cell (0, 0) is the first row's only cell, the one holding the GoofyLink image link.
			TableCell cell = table.getTableCell(0, 0);
			try {
				HttpTestUtil.followLinkWithImageText(cell, null);
				fail("Should have caused an AssertionFailedError exception");	
			} catch (AssertionFailedError ex) {
				assertEquals("wrong message", "imageText must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
			}
		} finally {
			FileHelper.deleteNoThrow(file);
		}
	}
	
	/**
	 * The search is limited to cell (0, 0), so only the "ohboy" image is in scope, not the
	 * TEXTXXXX link in the next row.
	 */
	public void testFollowLinkWithImageText_CellAndImageText_LinkIsNotThere() throws Exception {
		File file = null;
		try {
			String HTML =
				"<html>\r\n" +
				"  <head><title>test</title></head>\r\n" +
				"  <body>\r\n" +
				"    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
				"    </form>\r\n" +
				"    <form name=\"ThisIsMyForm\">\r\n" +
				"      <input type=\"hidden\" name=\"formParamXXXX\" value=\"570004\">\r\n" +
				"      <table id=\"stuff\">\r\n" +
				"        <tr><td>\r\n" +
				"          <a href=\"http:oh.boy.com\" id=\"GoofyLink\"><img src=\"/images/stuff/blah.gif\" alt=\"ohboy\" title=\"ohboy\"></a>\r\n" +
				"        </td></tr>\r\n" +
				"        <tr><td>\r\n" +
				"          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
				"        </td></tr>\r\n" +
				"        <tr><td>\r\n" +
				"          The system has encountered an error\r\n" +
				"          If this condition persists, contact your System Administrator.\r\n" +
				"        </td></tr>\r\n" +
				"      </table>\r\n" +
				"    </form>\r\n" +
				"  </body>\r\n" +
				"</html>";
			file = FileHelper.createTempFileFromString(HTML, "UTF-8");
			WebConversation wc = new WebConversation();
			WebResponse response = wc.getResponse(file.toURI().toURL().toString());
			WebTable table = response.getTableWithID("stuff");
			TableCell cell = table.getTableCell(0, 0);
			try {
				// "notthere" differs from the cell's only image text, "ohboy".
				HttpTestUtil.followLinkWithImageText(cell, "notthere");
				fail("Should have caused an AssertionFailedError exception");	
			} catch (AssertionFailedError ex) {
				assertEquals("wrong message", "could not find link with image text: notthere", chopStartingCR(ex.getLocalizedMessage()));
			}
		} finally {
			FileHelper.deleteNoThrow(file);
		}
	}
	
	/**
	 * Only one argument is null per call. The cell check is seen here, and the id check below with
	 * a real cell.
	 */
	public void testFollowLinkWithID_CellAndId_ParameterIsNull() throws Exception {
		try {
			HttpTestUtil.followLinkWithID((TableCell) null, "GoofyLink");
			fail("Should have caused an AssertionFailedError exception");	
		} catch (AssertionFailedError ex) {
			assertEquals("wrong message", "cell must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
		}
	
		File file = null;
		try {
			String HTML =
				"<html>\r\n" +
				"  <head><title>test</title></head>\r\n" +
				"  <body>\r\n" +
				"    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
				"    </form>\r\n" +
				"    <form name=\"ThisIsMyForm\">\r\n" +
				"      <input type=\"hidden\" name=\"formParamXXXX\" value=\"570004\">\r\n" +
				"      <table id=\"stuff\">\r\n" +
				"        <tr><td>\r\n" +
				"          <a href=\"http:oh.boy.com\" id=\"GoofyLink\"><img src=\"/images/stuff/blah.gif\" alt=\"ohboy\" title=\"ohboy\"></a>\r\n" +
				"        </td></tr>\r\n" +
				"        <tr><td>\r\n" +
				"          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
				"        </td></tr>\r\n" +
				"        <tr><td>\r\n" +
				"          The system has encountered an error\r\n" +
				"          If this condition persists, contact your System Administrator.\r\n" +
				"        </td></tr>\r\n" +
				"      </table>\r\n" +
				"    </form>\r\n" +
				"  </body>\r\n" +
				"</html>";
			file = FileHelper.createTempFileFromString(HTML, "UTF-8");
			WebConversation wc = new WebConversation();
			WebResponse response = wc.getResponse(file.toURI().toURL().toString());
			WebTable table = response.getTableWithID("stuff");
			TableCell cell = table.getTableCell(0, 0);
			try {
				HttpTestUtil.followLinkWithID(cell, null);
				fail("Should have caused an AssertionFailedError exception");	
			} catch (AssertionFailedError ex) {
				assertEquals("wrong message", "id must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
			}
		} finally {
			FileHelper.deleteNoThrow(file);
		}
	}
	
	/**
	 * The cell holds only GoofyLink, so any other id must produce the not-found message.
	 */
	public void testFollowLinkWithID_CellAndId_LinkIsNotThere() throws Exception {
		File file = null;
		try {
			String HTML =
				"<html>\r\n" +
				"  <head><title>test</title></head>\r\n" +
				"  <body>\r\n" +
				"    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
				"    </form>\r\n" +
				"    <form name=\"ThisIsMyForm\">\r\n" +
				"      <input type=\"hidden\" name=\"formParamXXXX\" value=\"570004\">\r\n" +
				"      <table id=\"stuff\">\r\n" +
				"        <tr><td>\r\n" +
				"          <a href=\"http:oh.boy.com\" id=\"GoofyLink\"><img src=\"/images/stuff/blah.gif\" alt=\"ohboy\" title=\"ohboy\"></a>\r\n" +
				"        </td></tr>\r\n" +
				"        <tr><td>\r\n" +
				"          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
				"        </td></tr>\r\n" +
				"        <tr><td>\r\n" +
				"          The system has encountered an error\r\n" +
				"          If this condition persists, contact your System Administrator.\r\n" +
				"        </td></tr>\r\n" +
				"      </table>\r\n" +
				"    </form>\r\n" +
				"  </body>\r\n" +
				"</html>";
			file = FileHelper.createTempFileFromString(HTML, "UTF-8");
			WebConversation wc = new WebConversation();
			WebResponse response = wc.getResponse(file.toURI().toURL().toString());
			WebTable table = response.getTableWithID("stuff");
			TableCell cell = table.getTableCell(0, 0);
			try {
				// "idNotThere" is used rather than "notthere", and the expected message must
				// repeat it exactly.
				HttpTestUtil.followLinkWithID(cell, "idNotThere");
				fail("Should have caused an AssertionFailedError exception");	
			} catch (AssertionFailedError ex) {
				assertEquals("wrong message", "could not find link with ID: idNotThere", chopStartingCR(ex.getLocalizedMessage()));
			}
		} finally {
			FileHelper.deleteNoThrow(file);
		}
	}
	/**
	 * The prefix variant rejects a null cell before looking at the prefix. "Goofy" would match
	 * GoofyLink if the cell were real.
	 */
	public void testFollowLinkWithIDStartingWith_CellAndId_ParameterIsNull() throws Exception {
		try {
			// The expected message below names the parameter idPrefix, not id as in the
			// exact-match variant.
			HttpTestUtil.followLinkWithIDStartingWith((TableCell) null, "Goofy");
			fail("Should have caused an AssertionFailedError exception");	
		} catch (AssertionFailedError ex) {
			assertEquals("wrong message", "cell must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
		}
	
		File file = null;
		try {
			String HTML =
				"<html>\r\n" +
				"  <head><title>test</title></head>\r\n" +
				"  <body>\r\n" +
				"    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
				"    </form>\r\n" +
				"    <form name=\"ThisIsMyForm\">\r\n" +
				"      <input type=\"hidden\" name=\"formParamXXXX\" value=\"570004\">\r\n" +
				"      <table id=\"stuff\">\r\n" +
				"        <tr><td>\r\n" +
				"          <a href=\"http:oh.boy.com\" id=\"GoofyLink\"><img src=\"/images/stuff/blah.gif\" alt=\"ohboy\" title=\"ohboy\"></a>\r\n" +
				"        </td></tr>\r\n" +
				"        <tr><td>\r\n" +
				"          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
				"        </td></tr>\r\n" +
				"        <tr><td>\r\n" +
				"          The system has encountered an error\r\n" +
				"          If this condition persists, contact your System Administrator.\r\n" +
				"        </td></tr>\r\n" +
				"      </table>\r\n" +
				"    </form>\r\n" +
				"  </body>\r\n" +
				"</html>";
			file = FileHelper.createTempFileFromString(HTML, "UTF-8");
			WebConversation wc = new WebConversation();
			WebResponse response = wc.getResponse(file.toURI().toURL().toString());
			WebTable table = response.getTableWithID("stuff");
			TableCell cell = table.getTableCell(0, 0);
			try {
				HttpTestUtil.followLinkWithIDStartingWith(cell, null);
				fail("Should have caused an AssertionFailedError exception");	
			} catch (AssertionFailedError ex) {
				assertEquals("wrong message", "idPrefix must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
			}
		} finally {
			FileHelper.deleteNoThrow(file);
		}
	}
	
	/**
	 * "idNotThere" is not a prefix of GoofyLink, the only id in cell (0, 0), so no link qualifies.
	 */
	public void testFollowLinkWithIDStartingWith_CellAndId_LinkIsNotThere() throws Exception {
		File file = null;
		try {
			String HTML =
				"<html>\r\n" +
				"  <head><title>test</title></head>\r\n" +
				"  <body>\r\n" +
				"    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
				"    </form>\r\n" +
				"    <form name=\"ThisIsMyForm\">\r\n" +
				"      <input type=\"hidden\" name=\"formParamXXXX\" value=\"570004\">\r\n" +
				"      <table id=\"stuff\">\r\n" +
				"        <tr><td>\r\n" +
				"          <a href=\"http:oh.boy.com\" id=\"GoofyLink\"><img src=\"/images/stuff/blah.gif\" alt=\"ohboy\" title=\"ohboy\"></a>\r\n" +
				"        </td></tr>\r\n" +
				"        <tr><td>\r\n" +
				"          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
				"        </td></tr>\r\n" +
				"        <tr><td>\r\n" +
				"          The system has encountered an error\r\n" +
				"          If this condition persists, contact your System Administrator.\r\n" +
				"        </td></tr>\r\n" +
				"      </table>\r\n" +
				"    </form>\r\n" +
				"  </body>\r\n" +
				"</html>";
			file = FileHelper.createTempFileFromString(HTML, "UTF-8");
			WebConversation wc = new WebConversation();
			WebResponse response = wc.getResponse(file.toURI().toURL().toString());
			WebTable table = response.getTableWithID("stuff");
			TableCell cell = table.getTableCell(0, 0);
			try {
				// The expected message uses its own wording, "ID starting with", which sets it
				// apart from the exact-ID message.
				HttpTestUtil.followLinkWithIDStartingWith(cell, "idNotThere");
				fail("Should have caused an AssertionFailedError exception");	
			} catch (AssertionFailedError ex) {
				assertEquals("wrong message", "could not find link with ID starting with: idNotThere", chopStartingCR(ex.getLocalizedMessage()));
			}
		} finally {
			FileHelper.deleteNoThrow(file);
		}
	}
	
	/**
	 * The cases below pin the comparison rules: \n and \r\n count as the same line break, null
	 * equals null, and a lone trailing line break on the second string is accepted.
	 */
	public void testValidateMultiLineStrings() throws Exception {
		// An empty string is not equal to a one-character string, in either order.
		assertTrue(!HttpTestUtil.validateMultiLineStrings("a",""));
		assertTrue(!HttpTestUtil.validateMultiLineStrings("","a"));
		// A string of two lines does not match its first line alone.
		assertTrue(!HttpTestUtil.validateMultiLineStrings("la\r\nla","la"));
		// The line-break styles differ and the last line also differs ("la" against "a"), so the
		// result is false because of the text, not the breaks.
		assertTrue(!HttpTestUtil.validateMultiLineStrings("la\nla","la\r\na"));
		// Two nulls count as a match.
		assertTrue(  HttpTestUtil.validateMultiLineStrings(null,null));
		assertTrue(  HttpTestUtil.validateMultiLineStrings("",""));
		assertTrue(  HttpTestUtil.validateMultiLineStrings("a","a"));
		assertTrue(  HttpTestUtil.validateMultiLineStrings("la\nla","la\nla"));
		// Only the line-break style differs here, so the strings match.
		assertTrue(  HttpTestUtil.validateMultiLineStrings("la\nla","la\r\nla"));
		// A trailing \n on the second string is ignored: "la\nla" matches "la\r\nla\n".
		assertTrue(  HttpTestUtil.validateMultiLineStrings("la\nla","la\r\nla\n"));
	}
}
