package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebResponse;

import java.io.File;
import java.sql.Timestamp;

import junit.framework.AssertionFailedError;

/**
 * Each test writes a small page to a temp file and loads it through an HttpUnit WebConversation by
 * its file URL. No server is needed. Failure paths are checked by catching AssertionFailedError
 * and comparing its message after chopStartingCR.
 */
public class HttpTestUtilTest extends DestinyTestCase {

    public void testFollowLinkWithTimestampText_NotWithinBoundaryLimit() throws Exception {
        // Stays null until the temp file is created, so the finally block may be handed null if
        // creation throws.
        File file = null;
        String url = "http://www.cnn.com";
        // Both timestamps take today's date from getNow(), so only the hour and minute tell them
        // apart.
        Timestamp timestamp = TimestampHelper.getTimestampWithTime(TimestampHelper.getNow(), 16, 23);
        // The window around 16:23 runs from 16:04 to 16:42. The link below shows 16:44 (23 + 19 +
        // 2), two minutes outside it. The minute argument stays under 60 only while the limit is
        // at most 34 (23 + 34 + 2 = 59).
        int boundaryLimitInMinutes = 19;
        // This timestamp should be 2 minutes too far away in time to pass
        Timestamp timestampNotWithinBoundaryLimit = TimestampHelper.getTimestampWithTime(TimestampHelper.getNow(), 16,
                23 + boundaryLimitInMinutes + 2);

        try {
            // The link text is the rendering of the out-of-range timestamp from the same formatter
            // the expected message uses. A format change therefore moves both sides together.
            String HTML = new StringBuilder().append("<html>\r\n" + "  <head><title>test</title></head>\r\n"
                    + "  <body>\r\n"
                    + "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n"
                    + "    </form>\r\n" + "    <form name=\"ThisIsMyForm\">\r\n"
                    + "      <table id=\"stuff\">\r\n" + "        <tr><td>\r\n" + "          <a href=\"").append(url)
                    .append("\" id=\"Now\">").append(
                            HttpTestUtil.timestampToLocalizedDateWithTimeString(timestampNotWithinBoundaryLimit))
                    .append("</a>\r\n").append("        </td></tr>\r\n")
                    .append("      </table>\r\n").append("    </form>\r\n").append("  </body>\r\n")
                    .append("</html>").toString();

            // The page is written as UTF-8 before loading.
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");
            WebConversation wc = new WebConversation();
            // The page is read from a file: URL built from the temp file.
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            try {
                HttpTestUtil.followLinkWithTimestampText(response, timestamp, boundaryLimitInMinutes);
                // fail() itself throws AssertionFailedError, so the catch below also traps it. The
                // test still fails, but through the message comparison, because "Should have
                // caused..." never equals the expected text.
                fail("Should have caused an AssertionFailedError exception");
            } catch (AssertionFailedError ex) {
                // The expected message names the centre timestamp and the limit, not the time
                // shown in the link. A match against the link's own text would hide a wrong
                // centre.
                assertEquals(
                        "wrong message",
                        "Could not find link with expected time "
                                + HttpTestUtil.timestampToLocalizedDateWithTimeString(timestamp) + " +/- "
                                + boundaryLimitInMinutes + " minutes.",
                        chopStartingCR(ex.getLocalizedMessage()));
            }
        } finally {
            // Runs whether the assertions pass or fail, so every path removes the temp file.
            FileHelper.deleteNoThrow(file);
        }
    }

    public void testFollowLinkWithExactText_ParameterIsNull() throws Exception {
        // test for null response
        try {
            // The null response is checked on its own, with valid text, so only the response check
            // can produce the message.
            WebResponse response = null;
            HttpTestUtil.followLinkWithExactText(response, "TEXT");
            fail("Should have caused an AssertionFailedError exception");
        } catch (AssertionFailedError ex) {
            assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }

        // setup the test for the rest of the tests
        File file = null;
        String url = "http://www.cnn.com";

        try {

            // this HTML has a <tr><td><a href="...">
            String HTML = new StringBuilder().append("<html>\r\n" + "  <head><title>test</title></head>\r\n"
                    + "  <body>\r\n"
                    + "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n"
                    + "    </form>\r\n" + "    <form name=\"ThisIsMyForm\">\r\n"
                    + "      <table id=\"stuff\">\r\n" + "        <tr><td>\r\n" + "          <a href=\"").append(url)
                    .append("\" id=\"Now\">").append("TEXT").append("</a>\r\n").append("        </td></tr>\r\n")
                    .append("      </table>\r\n").append("    </form>\r\n").append("  </body>\r\n")
                    .append("</html>").toString();
            // The same page shape as the other tests, with the literal link text "TEXT".
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");
            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            // test for null text
            try {
                // The response here is valid, so only the text check can fire. Its message is the
                // one expected.
                HttpTestUtil.followLinkWithExactText(response, null);
                fail("Should have caused an AssertionFailedError exception");
            } catch (AssertionFailedError ex) {
                assertEquals("wrong message", "text must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }

        } finally {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * Happy path: the link text matches exactly. Passing means the call returned without throwing.
     */
    public void testValidateLinkWithExactTextExists_LinkWithTextIsThere() throws Exception {
        File file = null;

        try {

            // this HTML has a <tr><td><a href="...">
            String HTML = "<html>\r\n" + "  <head><title>test</title></head>\r\n" + "  <body>\r\n"
                    + "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n"
                    + "    </form>\r\n" + "    <form name=\"ThisIsMyForm\">\r\n"
                    + "      <table id=\"stuff\">\r\n" + "        <tr><td>\r\n"
                    + "          <a href=\"www.somewhere.com\" id=\"Now\">TEXT</a>\r\n"
                    + "        </td></tr>\r\n" + "      </table>\r\n" + "    </form>\r\n" + "  </body>\r\n"
                    + "</html>";
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            // link exists with matching text

            HttpTestUtil.validateLinkWithExactTextExists(response, "TEXT");
        } finally {
            FileHelper.deleteNoThrow(file);
        }
    }

    public void testValidateLinkWithExactTextExists_ParameterIsNull() throws Exception {
        // test for response null
        try {
            // Null response with valid text, so the response check is the one under test.
            HttpTestUtil.validateLinkWithExactTextExists(null, "TEXT");
            fail("Should have caused an AssertionFailedError exception");
        } catch (AssertionFailedError ex) {
            assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }

        // setup the test for the rest of the tests
        File file = null;
        try {

            // this HTML has a <tr><td><a href="...">
            String HTML = "<html>\r\n" + "  <head><title>test</title></head>\r\n" + "  <body>\r\n"
                    + "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n"
                    + "    </form>\r\n" + "    <form name=\"ThisIsMyForm\">\r\n"
                    + "      <table id=\"stuff\">\r\n" + "        <tr><td>\r\n"
                    + "          <a href=\"www.somewhere.com\" id=\"Now\">TEXT</a>\r\n"
                    + "        </td></tr>\r\n" + "      </table>\r\n" + "    </form>\r\n" + "  </body>\r\n"
                    + "</html>";
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            // test for text null
            try {
                // The response is valid here, so the failure must come from the text argument.
                HttpTestUtil.validateLinkWithExactTextExists(response, null);
                fail("Should have caused an AssertionFailedError exception");
            } catch (AssertionFailedError ex) {
                assertEquals("wrong message", "text must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
        } finally {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * Negative case for the exact-match rule: the page's only link reads "TEXTXXXX".
     */
    public void testValidateLinkWithExactTextExists_LinkWithTextIsNotThere() throws Exception {
        File file = null;

        try {

            // this HTML has a <tr><td><a href="...">
            String HTML = "<html>\r\n" + "  <head><title>test</title></head>\r\n" + "  <body>\r\n"
                    + "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n"
                    + "    </form>\r\n" + "    <form name=\"ThisIsMyForm\">\r\n"
                    + "      <table id=\"stuff\">\r\n" + "        <tr><td>\r\n"
                    + "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n"
                    + "        </td></tr>\r\n" + "      </table>\r\n" + "    </form>\r\n" + "  </body>\r\n"
                    + "</html>";
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            // link should exist but does not
            try {
                // "TEXTXXXX" starts with "TEXT" but must not count as a match. This pins the
                // lookup to exact text, not a prefix or substring.
                HttpTestUtil.validateLinkWithExactTextExists(response, "TEXT");
                fail("Should have caused an AssertionFailedError exception");
            } catch (AssertionFailedError ex) {
                assertEquals("wrong message", "No link found", chopStartingCR(ex.getLocalizedMessage()));
            }

        } finally {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The same page as the failing exists-test. Here the absence of an exact "TEXT" link is the
     * expected outcome, and no exception means a pass.
     */
    public void testValidateLinkWithExactTextDoesNotExist_LinkWithTextIsNotThere() throws Exception {
        File file = null;

        try {

            // this HTML has a <tr><td><a href="...">
            String HTML = "<html>\r\n" + "  <head><title>test</title></head>\r\n" + "  <body>\r\n"
                    + "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n"
                    + "    </form>\r\n" + "    <form name=\"ThisIsMyForm\">\r\n"
                    + "      <table id=\"stuff\">\r\n" + "        <tr><td>\r\n"
                    + "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n"
                    + "        </td></tr>\r\n" + "      </table>\r\n" + "    </form>\r\n" + "  </body>\r\n"
                    + "</html>";
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            // link does not exist with matching text

            HttpTestUtil.validateLinkWithExactTextDoesNotExist(response, "TEXT");

        } finally {
            FileHelper.deleteNoThrow(file);
        }
    }

    public void testValidateLinkWithExactTextDoesNotExist_ParameterIsNull() throws Exception {
        // test for response null
        try {
            HttpTestUtil.validateLinkWithExactTextExists(null, "TEXT");
            fail("Should have caused an AssertionFailedError exception");
        } catch (AssertionFailedError ex) {
            assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }

        // setup the test for the rest of the tests
        File file = null;
        try {

            // this HTML has a <tr><td><a href="...">
            String HTML = "<html>\r\n" + "  <head><title>test</title></head>\r\n" + "  <body>\r\n"
                    + "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n"
                    + "    </form>\r\n" + "    <form name=\"ThisIsMyForm\">\r\n"
                    + "      <table id=\"stuff\">\r\n" + "        <tr><td>\r\n"
                    + "          <a href=\"www.somewhere.com\" id=\"Now\">TEXT</a>\r\n"
                    + "        </td></tr>\r\n" + "      </table>\r\n" + "    </form>\r\n" + "  </body>\r\n"
                    + "</html>";
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            // test for text null
            try {
                // A real page is loaded first so that a null text, not a null response, triggers
                // the message.
                HttpTestUtil.validateLinkWithExactTextDoesNotExist(response, null);
                fail("Should have caused an AssertionFailedError exception");
            } catch (AssertionFailedError ex) {
                assertEquals("wrong message", "text must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
        } finally {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The page has exactly one exact "TEXT" link, so the does-not-exist check must fail with a
     * count of one.
     */
    public void testValidateLinkWithExactTextDoesNotExist_LinkWithTextIsThere() throws Exception {
        File file = null;

        try {

            // this HTML has a <tr><td><a href="...">
            String HTML = "<html>\r\n" + "  <head><title>test</title></head>\r\n" + "  <body>\r\n"
                    + "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n"
                    + "    </form>\r\n" + "    <form name=\"ThisIsMyForm\">\r\n"
                    + "      <table id=\"stuff\">\r\n" + "        <tr><td>\r\n"
                    + "          <a href=\"www.somewhere.com\" id=\"Now\">TEXT</a>\r\n"
                    + "        </td></tr>\r\n" + "      </table>\r\n" + "    </form>\r\n" + "  </body>\r\n"
                    + "</html>";
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            // link exists with matching text

            try {
                HttpTestUtil.validateLinkWithExactTextDoesNotExist(response, "TEXT");
                fail("Should have caused an AssertionFailedError exception");
            } catch (AssertionFailedError ex) {
                // The helper asserts that the count of exact-text links equals 0. The page holds
                // one "TEXT" link, which gives expected 0 but was 1.
                assertEquals("wrong message", "Link found expected:<0> but was:<1>",
                        chopStartingCR(ex.getLocalizedMessage()));
            }

        } finally {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The only text input is named "formParamXXXX". A lookup of "formParam" must therefore treat
     * the longer name as absent.
     */
    public void testValidateFormParameterDoesNotExist_FormAndParam_ParamIsNotThere() throws Exception {
        File file = null;
        try {
            // this HTML has a <form name="ThisIsMyForm">
            String HTML = "<html>\r\n" + "  <head><title>test</title></head>\r\n" + "  <body>\r\n"
                    + "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n"
                    + "    </form>\r\n" + "    <form name=\"ThisIsMyForm\">\r\n"
                    + "      <input name=\"formParamXXXX\" value=\"570004\">\r\n"
                    + "      <table id=\"stuff\">\r\n" + "        <tr><td>\r\n"
                    + "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n"
                    + "        </td></tr>\r\n" + "        <tr><td>\r\n"
                    + "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n"
                    + "        </td></tr>\r\n" + "      </table>\r\n" + "    </form>\r\n" + "  </body>\r\n"
                    + "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            // The page has two forms. Selecting by name skips the empty first form, so the
            // parameter checks see this form's inputs.
            WebForm form = response.getFormWithName("ThisIsMyForm");

            HttpTestUtil.validateFormParameterDoesNotExist(form, "formParam");

        } finally {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * Form and parameter are each checked for null. The form comes first, with a valid parameter
     * name.
     */
    public void testValidateFormParameterDoesNotExist_FormAndParam_ParameterIsNull() throws Exception {
        try {
            HttpTestUtil.validateFormParameterDoesNotExist(null, "formParam");
            fail("Should have caused an AssertionFailedError exception");
        } catch (AssertionFailedError ex) {
            assertEquals("wrong message", "form must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }
        File file = null;
        try {
            String HTML = "<html>\r\n" + "  <head><title>test</title></head>\r\n" + "  <body>\r\n"
                    + "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n"
                    + "    </form>\r\n" + "    <form name=\"ThisIsMyForm\">\r\n"
                    + "      <input name=\"formParam\" value=\"570004\">\r\n"
                    + "      <table id=\"stuff\">\r\n" + "        <tr><td>\r\n"
                    + "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n"
                    + "        </td></tr>\r\n" + "        <tr><td>\r\n"
                    + "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n"
                    + "        </td></tr>\r\n" + "      </table>\r\n" + "    </form>\r\n" + "  </body>\r\n"
                    + "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            WebForm form = response.getFormWithName("ThisIsMyForm");

            try {
                // The form here is real and holds "formParam", so only the null parameter can
                // cause the failure.
                HttpTestUtil.validateFormParameterDoesNotExist(form, null);
                fail("Should have caused an AssertionFailedError exception");
            } catch (AssertionFailedError ex) {
                assertEquals("wrong message", "param must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
        } finally {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * Unlike the sibling tests, the input is named exactly "formParam".
     */
    public void testValidateFormParameterDoesNotExist_FormAndParam_ParamIsThere() throws Exception {
        File file = null;
        try {

            String HTML = "<html>\r\n" + "  <head><title>test</title></head>\r\n" + "  <body>\r\n"
                    + "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n"
                    + "    </form>\r\n" + "    <form name=\"ThisIsMyForm\">\r\n"
                    + "      <input name=\"formParam\" value=\"570004\">\r\n"
                    + "      <table id=\"stuff\">\r\n" + "        <tr><td>\r\n"
                    + "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n"
                    + "        </td></tr>\r\n" + "        <tr><td>\r\n"
                    + "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n"
                    + "        </td></tr>\r\n" + "      </table>\r\n" + "    </form>\r\n" + "  </body>\r\n"
                    + "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");
            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            // form has parameter
            WebForm form = response.getFormWithName("ThisIsMyForm");
            try {
                HttpTestUtil.validateFormParameterDoesNotExist(form, "formParam");
                fail("Should have caused an AssertionFailedError exception");
            } catch (AssertionFailedError ex) {
                // The message ends with the parameter name, so a different name changes the
                // expected text.
                assertEquals("wrong message", "Should not find parameter: formParam",
                        chopStartingCR(ex.getLocalizedMessage()));
            }

        } finally {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The three-argument form looks the form up by name in the response before checking the
     * parameter.
     */
    public void testValidateFormParameterDoesNotExist_ResponseAndFormNameAndParam_ParamIsNotThere() throws Exception {
        File file = null;

        try {
            // this HTML has a <form name="ThisIsMyForm">
            String HTML = "<html>\r\n" + "  <head><title>test</title></head>\r\n" + "  <body>\r\n"
                    + "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n"
                    + "    </form>\r\n" + "    <form name=\"ThisIsMyForm\">\r\n"
                    + "      <input name=\"formParamXXXX\" value=\"570004\">\r\n"
                    + "      <table id=\"stuff\">\r\n" + "        <tr><td>\r\n"
                    + "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n"
                    + "        </td></tr>\r\n" + "        <tr><td>\r\n"
                    + "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n"
                    + "        </td></tr>\r\n" + "      </table>\r\n" + "    </form>\r\n" + "  </body>\r\n"
                    + "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");
            WebConversation wc = new WebConversation();
            // The file input "fileToUpload" and the link sit inside the same form. They must not
            // be taken for "formParam".
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            // form does not have parameter but page has form

            HttpTestUtil.validateFormParameterDoesNotExist(response, "ThisIsMyForm", "formParam");
        } finally {
            FileHelper.deleteNoThrow(file);
        }

    }

    public void testValidateFormParameterDoesNotExist_ResponseAndFormNameAndParam_ParameterIsNull() throws Exception {
        try {
            HttpTestUtil.validateFormParameterDoesNotExist(null, "formParam");
            fail("Should have caused an AssertionFailedError exception");
        } catch (AssertionFailedError ex) {
            assertEquals("wrong message", "form must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }
        File file = null;
        try {
            String HTML = "<html>\r\n" + "  <head><title>test</title></head>\r\n" + "  <body>\r\n"
                    + "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n"
                    + "    </form>\r\n" + "    <form name=\"ThisIsMyForm\">\r\n"
                    + "      <input name=\"formParam\" value=\"570004\">\r\n"
                    + "      <table id=\"stuff\">\r\n" + "        <tr><td>\r\n"
                    + "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n"
                    + "        </td></tr>\r\n" + "        <tr><td>\r\n"
                    + "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n"
                    + "        </td></tr>\r\n" + "      </table>\r\n" + "    </form>\r\n" + "  </body>\r\n"
                    + "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            try {
                // The form name resolves to a real form, so the null parameter is what triggers
                // the message.
                HttpTestUtil.validateFormParameterDoesNotExist(response, "ThisIsMyForm", null);
                fail("Should have caused an AssertionFailedError exception");
            } catch (AssertionFailedError ex) {
                assertEquals("wrong message", "param must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
        } finally {
            FileHelper.deleteNoThrow(file);
        }
    }

    public void testValidateFormParameterDoesNotExist_ResponseAndFormNameAndParam_ParamIsThere() throws Exception {
        File file = null;
        try {
            String HTML = "<html>\r\n" + "  <head><title>test</title></head>\r\n" + "  <body>\r\n"
                    + "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n"
                    + "    </form>\r\n" + "    <form name=\"ThisIsMyForm\">\r\n"
                    + "      <input name=\"formParam\" value=\"570004\">\r\n"
                    + "      <table id=\"stuff\">\r\n" + "        <tr><td>\r\n"
                    + "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n"
                    + "        </td></tr>\r\n" + "        <tr><td>\r\n"
                    + "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n"
                    + "        </td></tr>\r\n" + "      </table>\r\n" + "    </form>\r\n" + "  </body>\r\n"
                    + "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");
            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            // form has parameter
            try {
                // The form is found by name and holds "formParam", so the check must fail with the
                // parameter named in the message.
                HttpTestUtil.validateFormParameterDoesNotExist(response, "ThisIsMyForm", "formParam");
                fail("Should have caused an AssertionFailedError exception");
            } catch (AssertionFailedError ex) {
                assertEquals("wrong message", "Should not find parameter: formParam",
                        chopStartingCR(ex.getLocalizedMessage()));
            }

        } finally {
            FileHelper.deleteNoThrow(file);
        }

    }

    /**
     * Positive counterpart of the does-not-exist tests, on the same page with "formParam" present.
     */
    public void testValidateFormParameterExists_FormAndParam_ParamIsThere() throws Exception {
        File file = null;
        try {

            String HTML = "<html>\r\n" + "  <head><title>test</title></head>\r\n" + "  <body>\r\n"
                    + "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n"
                    + "    </form>\r\n" + "    <form name=\"ThisIsMyForm\">\r\n"
                    + "      <input name=\"formParam\" value=\"570004\">\r\n"
                    + "      <table id=\"stuff\">\r\n" + "        <tr><td>\r\n"
                    + "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n"
                    + "        </td></tr>\r\n" + "        <tr><td>\r\n"
                    + "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n"
                    + "        </td></tr>\r\n" + "      </table>\r\n" + "    </form>\r\n" + "  </body>\r\n"
                    + "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");
            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            WebForm form = response.getFormWithName("ThisIsMyForm");

            // Passing means the call returned without throwing.
            HttpTestUtil.validateFormParameterExists(form, "formParam");

        } finally {
            FileHelper.deleteNoThrow(file);
        }

    }
}
