package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebResponse;

import java.io.File;

import junit.framework.AssertionFailedError;

/**
 * Tests for the checks and link-following helpers in HttpTestUtil. Each test writes a small HTML
 * page to a temp file and loads it through a file URL. Failures come back as JUnit
 * AssertionFailedError, and their messages are compared after chopStartingCR.
 */
public class HttpTestUtilTest extends DestinyTestCase {

    /**
     * refresh must reject a page that still holds the raw "<%" of a server-side expression. This
     * page has no system error text, so the "<%" check is the only one that can fire.
     */
    public void testRefresh_ContainsUncompiledServletCode() throws Exception {
        File file = null;
        try {
            String newline = "\r\n";
            StringBuilder buffer = new StringBuilder();
            buffer.append("<html>").append(newline);
            buffer.append("  <head><title>test</title></head>").append(newline);
            buffer.append("  <body>").append(newline);
            buffer.append("    <form name=\"common_servlet_ProductViewTypeForm\">").append(newline);
            buffer.append("    </form>").append(newline);
            buffer.append("    <form name=\"ThisIsMyForm\">").append(newline);
            buffer.append("      <input type=\"hidden\" name=\"formParamXXXX\" value=\"570004\">").append(newline);
            buffer.append("      <table id=\"stuff\">").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("        <tr><td>").append(newline);
            // This is the only "<%" on the page. Without it refresh has nothing to reject, and the
            // test ends at the message mismatch explained below.
            buffer.append("          <%= Oh - This is SOOOOO bad!!! %>").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("      </table>").append(newline);
            buffer.append("    </form>").append(newline);
            buffer.append("  </body>").append(newline);
            buffer.append("</html>");
            String HTML = buffer.toString();
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            // The starting page is read from a file URL, so no server has to be running for this
            // step.
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            try {
                HttpTestUtil.refresh(wc, response);
                // fail() also throws AssertionFailedError, and the catch below takes it. So if
                // refresh returns normally, the test fails on the message comparison, not with
                // this text.
                fail("Should have caused an AssertionFailedError exception");
            } catch (AssertionFailedError ex) {
                // The exact wording is shared with HttpTestUtil. Rewording the message there
                // breaks this assertion.
                assertEquals("wrong message", "Should NOT have found '<%' within the response", chopStartingCR(ex.getLocalizedMessage()));
            }
        } finally {
            // This runs even when an assertion fails, so the temp file is removed on every path.
            // file is still null here if creating the temp file threw.
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * refresh must reject a page that shows the system error text. The page has no "<%", so the
     * "<%" check cannot be the one that fires.
     */
    public void testRefresh_ContainsSystemErrorMessage() throws Exception {
        File file = null;
        try {
            String newline = "\r\n";
            StringBuilder buffer = new StringBuilder();
            buffer.append("<html>").append(newline);
            buffer.append("  <head><title>test</title></head>").append(newline);
            buffer.append("  <body>").append(newline);
            buffer.append("    <form name=\"common_servlet_ProductViewTypeForm\">").append(newline);
            buffer.append("    </form>").append(newline);
            buffer.append("    <form name=\"ThisIsMyForm\">").append(newline);
            buffer.append("      <input type=\"hidden\" name=\"formParamXXXX\" value=\"570004\">").append(newline);
            buffer.append("      <table id=\"stuff\">").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("        <tr><td>").append(newline);
            // Both lines of the error text are kept. This test does not show which phrase refresh
            // looks for, so dropping either line may stop the failure.
            buffer.append("          The system has encountered an error").append(newline);
            buffer.append("          If this condition persists, contact your System Administrator.").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("      </table>").append(newline);
            buffer.append("    </form>").append(newline);
            buffer.append("  </body>").append(newline);
            buffer.append("</html>");
            String HTML = buffer.toString();
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            try {
                HttpTestUtil.refresh(wc, response);
                fail("Should have caused an AssertionFailedError exception");
            } catch (AssertionFailedError ex) {
                assertEquals("wrong message", "Should NOT have found system errors within the response", chopStartingCR(ex.getLocalizedMessage()));
            }
        } finally {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The page holds the system error text, yet no AssertionFailedError may escape, so this helper
     * must not reject the starting page for it. The NoAssert variant also returns quietly when the
     * link is missing, so this test passes whether or not "ohboy" is found.
     */
    public void testFollowLinkWithImageTextNoAssert_Success() throws Exception {
        File file = null;
        try {
            String newline = "\r\n";
            StringBuilder buffer = new StringBuilder();
            buffer.append("<html>").append(newline);
            buffer.append("  <head><title>test</title></head>").append(newline);
            buffer.append("  <body>").append(newline);
            buffer.append("    <form name=\"common_servlet_ProductViewTypeForm\">").append(newline);
            buffer.append("    </form>").append(newline);
            buffer.append("    <form name=\"ThisIsMyForm\">").append(newline);
            buffer.append("      <input type=\"hidden\" name=\"formParamXXXX\" value=\"570004\">").append(newline);
            buffer.append("      <table id=\"stuff\">").append(newline);
            buffer.append("        <tr><td>").append(newline);
            // alt and title are both "ohboy", so these pages cannot show which attribute the image
            // text lookup matches. Give them different values to test one alone.
            buffer.append("          <a href=\"http:oh.boy.com\" id=\"GoofyLink\"><img src=\"/images/stuff/blah.gif\" alt=\"ohboy\" title=\"ohboy\"></a>").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          The system has encountered an error").append(newline);
            buffer.append("          If this condition persists, contact your System Administrator.").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("      </table>").append(newline);
            buffer.append("    </form>").append(newline);
            buffer.append("  </body>").append(newline);
            buffer.append("</html>");
            String HTML = buffer.toString();
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            // The result is not inspected. Only the absence of an exception is tested.
            HttpTestUtil.followLinkWithImageTextNoAssert(response, "ohboy");
        } finally {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * Each argument is made null on its own while the other stays valid. The case where both are
     * null is not covered, so which message wins is not fixed here.
     */
    public void testFollowLinkWithImageTextNoAssert_ParameterIsNull() throws Exception {
        try {
            // A null response needs no page, so this check runs before any temp file exists.
            HttpTestUtil.followLinkWithImageTextNoAssert(null, "ohboy");
            fail("Should have caused an AssertionFailedError exception");
        } catch (AssertionFailedError ex) {
            assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }

        File file = null;
        try {
            String newline = "\r\n";
            StringBuilder buffer = new StringBuilder();
            buffer.append("<html>").append(newline);
            buffer.append("  <head><title>test</title></head>").append(newline);
            buffer.append("  <body>").append(newline);
            buffer.append("    <form name=\"common_servlet_ProductViewTypeForm\">").append(newline);
            buffer.append("    </form>").append(newline);
            buffer.append("    <form name=\"ThisIsMyForm\">").append(newline);
            buffer.append("      <input type=\"hidden\" name=\"formParamXXXX\" value=\"570004\">").append(newline);
            buffer.append("      <table id=\"stuff\">").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          <a href=\"http:oh.boy.com\" id=\"GoofyLink\"><img src=\"/images/stuff/blah.gif\" alt=\"ohboy\" title=\"ohboy\"></a>").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          The system has encountered an error").append(newline);
            buffer.append("          If this condition persists, contact your System Administrator.").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("      </table>").append(newline);
            buffer.append("    </form>").append(newline);
            buffer.append("  </body>").append(newline);
            buffer.append("</html>");
            String HTML = buffer.toString();
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            try {
                // The response is valid here, so the only failure possible is the one about
                // imageText.
                HttpTestUtil.followLinkWithImageTextNoAssert(response, null);
                fail("Should have caused an AssertionFailedError exception");
            } catch (AssertionFailedError ex) {
                assertEquals("wrong message", "imageText must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
        } finally {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The NoAssert variant must return quietly when no link carries the image text. There is no
     * catch, so any AssertionFailedError fails the test.
     */
    public void testFollowLinkWithImageTextNoAssert_LinkIsNotThere() throws Exception {
        File file = null;
        try {
            String newline = "\r\n";
            StringBuilder buffer = new StringBuilder();
            buffer.append("<html>").append(newline);
            buffer.append("  <head><title>test</title></head>").append(newline);
            buffer.append("  <body>").append(newline);
            buffer.append("    <form name=\"common_servlet_ProductViewTypeForm\">").append(newline);
            buffer.append("    </form>").append(newline);
            buffer.append("    <form name=\"ThisIsMyForm\">").append(newline);
            buffer.append("      <input type=\"hidden\" name=\"formParamXXXX\" value=\"570004\">").append(newline);
            buffer.append("      <table id=\"stuff\">").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          <a href=\"http:oh.boy.com\" id=\"GoofyLink\"><img src=\"/images/stuff/blah.gif\" alt=\"ohboy\" title=\"ohboy\"></a>").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          The system has encountered an error").append(newline);
            buffer.append("          If this condition persists, contact your System Administrator.").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("      </table>").append(newline);
            buffer.append("    </form>").append(newline);
            buffer.append("  </body>").append(newline);
            buffer.append("</html>");
            String HTML = buffer.toString();
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            HttpTestUtil.followLinkWithImageTextNoAssert(response, "notthere");
        } finally {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * These are the same null checks as for the NoAssert variant, with the same messages.
     */
    public void testFollowLinkWithImageText_ResponseAndImageText_ParameterIsNull() throws Exception {
        try {
            // The cast fixes which followLinkWithImageText overload is called. A bare null could
            // be ambiguous among overloads that take a reference type first.
            HttpTestUtil.followLinkWithImageText((WebResponse) null, "ohboy");
            fail("Should have caused an AssertionFailedError exception");
        } catch (AssertionFailedError ex) {
            assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }

        File file = null;
        try {
            String newline = "\r\n";
            StringBuilder buffer = new StringBuilder();
            buffer.append("<html>").append(newline);
            buffer.append("  <head><title>test</title></head>").append(newline);
            buffer.append("  <body>").append(newline);
            buffer.append("    <form name=\"common_servlet_ProductViewTypeForm\">").append(newline);
            buffer.append("    </form>").append(newline);
            buffer.append("    <form name=\"ThisIsMyForm\">").append(newline);
            buffer.append("      <input type=\"hidden\" name=\"formParamXXXX\" value=\"570004\">").append(newline);
            buffer.append("      <table id=\"stuff\">").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          <a href=\"http:oh.boy.com\" id=\"GoofyLink\"><img src=\"/images/stuff/blah.gif\" alt=\"ohboy\" title=\"ohboy\"></a>").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          The system has encountered an error").append(newline);
            buffer.append("          If this condition persists, contact your System Administrator.").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("      </table>").append(newline);
            buffer.append("    </form>").append(newline);
            buffer.append("  </body>").append(newline);
            buffer.append("</html>");
            String HTML = buffer.toString();
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            try {
                HttpTestUtil.followLinkWithImageText(response, null);
                fail("Should have caused an AssertionFailedError exception");
            } catch (AssertionFailedError ex) {
                assertEquals("wrong message", "imageText must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
        } finally {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * Unlike the NoAssert variant, this one must fail when the link is missing, and its message
     * ends with the image text that was searched for.
     */
    public void testFollowLinkWithImageText_ResponseAndImageText_LinkIsNotThere() throws Exception {
        File file = null;
        try {
            String newline = "\r\n";
            StringBuilder buffer = new StringBuilder();
            buffer.append("<html>").append(newline);
            buffer.append("  <head><title>test</title></head>").append(newline);
            buffer.append("  <body>").append(newline);
            buffer.append("    <form name=\"common_servlet_ProductViewTypeForm\">").append(newline);
            buffer.append("    </form>").append(newline);
            buffer.append("    <form name=\"ThisIsMyForm\">").append(newline);
            buffer.append("      <input type=\"hidden\" name=\"formParamXXXX\" value=\"570004\">").append(newline);
            buffer.append("      <table id=\"stuff\">").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          <a href=\"http:oh.boy.com\" id=\"GoofyLink\"><img src=\"/images/stuff/blah.gif\" alt=\"ohboy\" title=\"ohboy\"></a>").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          The system has encountered an error").append(newline);
            buffer.append("          If this condition persists, contact your System Administrator.").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("      </table>").append(newline);
            buffer.append("    </form>").append(newline);
            buffer.append("  </body>").append(newline);
            buffer.append("</html>");
            String HTML = buffer.toString();
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            try {
                HttpTestUtil.followLinkWithImageText(response, "notthere");
                fail("Should have caused an AssertionFailedError exception");
            } catch (AssertionFailedError ex) {
                // Example: searching for "notthere" gives "could not find link with image text:
                // notthere".
                assertEquals("wrong message", "could not find link with image text: notthere", chopStartingCR(ex.getLocalizedMessage()));
            }
        } finally {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * No AssertionFailedError may escape, even though the page holds the system error text. The
     * NoAssert variant also returns quietly for a missing id, so this test passes whether or not
     * "GoofyLink" is found.
     */
    public void testFollowLinkWithIDNoAssert_Success() throws Exception {
        File file = null;
        try {
            String newline = "\r\n";
            StringBuilder buffer = new StringBuilder();
            buffer.append("<html>").append(newline);
            buffer.append("  <head><title>test</title></head>").append(newline);
            buffer.append("  <body>").append(newline);
            buffer.append("    <form name=\"common_servlet_ProductViewTypeForm\">").append(newline);
            buffer.append("    </form>").append(newline);
            buffer.append("    <form name=\"ThisIsMyForm\">").append(newline);
            buffer.append("      <input type=\"hidden\" name=\"formParamXXXX\" value=\"570004\">").append(newline);
            buffer.append("      <table id=\"stuff\">").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          <a href=\"http:oh.boy.com\" id=\"GoofyLink\"><img src=\"/images/stuff/blah.gif\" alt=\"ohboy\" title=\"ohboy\"></a>").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          The system has encountered an error").append(newline);
            buffer.append("          If this condition persists, contact your System Administrator.").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("      </table>").append(newline);
            buffer.append("    </form>").append(newline);
            buffer.append("  </body>").append(newline);
            buffer.append("</html>");
            String HTML = buffer.toString();
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            HttpTestUtil.followLinkWithIDNoAssert(response, "GoofyLink");
        } finally {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * This follows the image text null checks, with "id" in the second message.
     */
    public void testFollowLinkWithIDNoAssert_ParameterIsNull() throws Exception {
        try {
            HttpTestUtil.followLinkWithIDNoAssert(null, "GoofyLink");
            fail("Should have caused an AssertionFailedError exception");
        } catch (AssertionFailedError ex) {
            assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }

        File file = null;
        try {
            String newline = "\r\n";
            StringBuilder buffer = new StringBuilder();
            buffer.append("<html>").append(newline);
            buffer.append("  <head><title>test</title></head>").append(newline);
            buffer.append("  <body>").append(newline);
            buffer.append("    <form name=\"common_servlet_ProductViewTypeForm\">").append(newline);
            buffer.append("    </form>").append(newline);
            buffer.append("    <form name=\"ThisIsMyForm\">").append(newline);
            buffer.append("      <input type=\"hidden\" name=\"formParamXXXX\" value=\"570004\">").append(newline);
            buffer.append("      <table id=\"stuff\">").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          <a href=\"http:oh.boy.com\" id=\"GoofyLink\"><img src=\"/images/stuff/blah.gif\" alt=\"ohboy\" title=\"ohboy\"></a>").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          The system has encountered an error").append(newline);
            buffer.append("          If this condition persists, contact your System Administrator.").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("      </table>").append(newline);
            buffer.append("    </form>").append(newline);
            buffer.append("  </body>").append(newline);
            buffer.append("</html>");
            String HTML = buffer.toString();
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            try {
                HttpTestUtil.followLinkWithIDNoAssert(response, null);
                fail("Should have caused an AssertionFailedError exception");
            } catch (AssertionFailedError ex) {
                assertEquals("wrong message", "id must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
        } finally {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * A missing id must not make the NoAssert variant fail.
     */
    public void testFollowLinkWithIDNoAssert_LinkIsNotThere() throws Exception {
        File file = null;
        try {
            String newline = "\r\n";
            StringBuilder buffer = new StringBuilder();
            buffer.append("<html>").append(newline);
            buffer.append("  <head><title>test</title></head>").append(newline);
            buffer.append("  <body>").append(newline);
            buffer.append("    <form name=\"common_servlet_ProductViewTypeForm\">").append(newline);
            buffer.append("    </form>").append(newline);
            buffer.append("    <form name=\"ThisIsMyForm\">").append(newline);
            buffer.append("      <input type=\"hidden\" name=\"formParamXXXX\" value=\"570004\">").append(newline);
            buffer.append("      <table id=\"stuff\">").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          <a href=\"http:oh.boy.com\" id=\"GoofyLink\"><img src=\"/images/stuff/blah.gif\" alt=\"ohboy\" title=\"ohboy\"></a>").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          The system has encountered an error").append(newline);
            buffer.append("          If this condition persists, contact your System Administrator.").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("      </table>").append(newline);
            buffer.append("    </form>").append(newline);
            buffer.append("  </body>").append(newline);
            buffer.append("</html>");
            String HTML = buffer.toString();
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            // Passing here only shows that no exception escapes.
            HttpTestUtil.followLinkWithIDNoAssert(response, "idNotThere");
        } finally {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The asserting id variant must reject a null response and a null id, each with its own
     * message.
     */
    public void testFollowLinkWithID_ResponseAndId_ParameterIsNull() throws Exception {
        try {
            // The cast has the same overload reason as the one for followLinkWithImageText.
            HttpTestUtil.followLinkWithID((WebResponse) null, "GoofyLink");
            fail("Should have caused an AssertionFailedError exception");
        } catch (AssertionFailedError ex) {
            assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }

        File file = null;
        try {
            String newline = "\r\n";
            StringBuilder buffer = new StringBuilder();
            buffer.append("<html>").append(newline);
            buffer.append("  <head><title>test</title></head>").append(newline);
            buffer.append("  <body>").append(newline);
            buffer.append("    <form name=\"common_servlet_ProductViewTypeForm\">").append(newline);
            buffer.append("    </form>").append(newline);
            buffer.append("    <form name=\"ThisIsMyForm\">").append(newline);
            buffer.append("      <input type=\"hidden\" name=\"formParamXXXX\" value=\"570004\">").append(newline);
            buffer.append("      <table id=\"stuff\">").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          <a href=\"http:oh.boy.com\" id=\"GoofyLink\"><img src=\"/images/stuff/blah.gif\" alt=\"ohboy\" title=\"ohboy\"></a>").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          The system has encountered an error").append(newline);
            buffer.append("          If this condition persists, contact your System Administrator.").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("      </table>").append(newline);
            buffer.append("    </form>").append(newline);
            buffer.append("  </body>").append(newline);
            buffer.append("</html>");
            String HTML = buffer.toString();
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            try {
                HttpTestUtil.followLinkWithID(response, null);
                fail("Should have caused an AssertionFailedError exception");
            } catch (AssertionFailedError ex) {
                assertEquals("wrong message", "id must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
        } finally {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The asserting id variant must fail when no link has the id and must name the id, e.g. "could
     * not find link with ID: idNotThere". "ID" is capitalised in this message but not in the "id
     * must NOT be null" message.
     */
    public void testFollowLinkWithID_ResponseAndId_LinkIsNotThere() throws Exception {
        File file = null;
        try {
            String newline = "\r\n";
            StringBuilder buffer = new StringBuilder();
            buffer.append("<html>").append(newline);
            buffer.append("  <head><title>test</title></head>").append(newline);
            buffer.append("  <body>").append(newline);
            buffer.append("    <form name=\"common_servlet_ProductViewTypeForm\">").append(newline);
            buffer.append("    </form>").append(newline);
            buffer.append("    <form name=\"ThisIsMyForm\">").append(newline);
            buffer.append("      <input type=\"hidden\" name=\"formParamXXXX\" value=\"570004\">").append(newline);
            buffer.append("      <table id=\"stuff\">").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          <a href=\"http:oh.boy.com\" id=\"GoofyLink\"><img src=\"/images/stuff/blah.gif\" alt=\"ohboy\" title=\"ohboy\"></a>").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("        <tr><td>").append(newline);
            buffer.append("          The system has encountered an error").append(newline);
            buffer.append("          If this condition persists, contact your System Administrator.").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("      </table>").append(newline);
            buffer.append("    </form>").append(newline);
            buffer.append("  </body>").append(newline);
            buffer.append("</html>");
            String HTML = buffer.toString();
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            try {
                HttpTestUtil.followLinkWithID(response, "idNotThere");
                fail("Should have caused an AssertionFailedError exception");
            } catch (AssertionFailedError ex) {
                assertEquals("wrong message", "could not find link with ID: idNotThere", chopStartingCR(ex.getLocalizedMessage()));
            }
        } finally {
            FileHelper.deleteNoThrow(file);
        }
    }

}
