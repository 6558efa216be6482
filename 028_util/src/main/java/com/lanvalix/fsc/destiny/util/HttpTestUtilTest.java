/*
 * Exercises the static helpers of HttpTestUtil as JUnit 3 test cases, mostly against small HTML
 * pages and in a few cases against a live local web server or database. Most tests build an HTML
 * string and write it to a temporary UTF-8 file. They load that file through an HttpUnit
 * WebConversation by its file: URL, hand the resulting WebResponse, WebForm or TableCell to one
 * helper, and delete the file in a finally block. Failure paths are checked by catching
 * AssertionFailedError and comparing its message after chopStartingCR has dropped one leading
 * newline. setUp selects the JTidy parser and turns scripting on, and tearDown turns scripting off
 * again. Tests that change the tomcat.base.uri system property, the thread's UserContext or
 * private DistrictContext fields save the old value first and put it back in finally.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.meterware.httpunit.HttpUnitOptions;
import com.meterware.httpunit.SubmitButton;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebResponse;
import com.meterware.httpunit.parsing.HTMLParserFactory;

import java.io.File;

import junit.framework.AssertionFailedError;
import com.lanvalix.fsc.common.ReflectionHelper;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.meterware.httpunit.TableCell;
import com.meterware.httpunit.WebTable;
import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.meterware.httpunit.AuthorizationRequiredException;
import com.meterware.httpunit.WebLink;
import java.io.FileNotFoundException;
import java.sql.Timestamp;
import java.lang.reflect.Field;
import junit.framework.ComparisonFailure;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestRunner;
import java.sql.Connection;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Each public void test method is one JUnit 3 case run on its own instance. suite() decides which
 * methods are collected, and main() configures DestinyConfigurator and then hands this class's
 * name to DestinyTestRunner. Nearly every test follows one of two shapes: a positive call that
 * must return normally or return a given value, or a call wrapped in try/catch that must throw
 * AssertionFailedError with an exact message.
 */
public class HttpTestUtilTest
    extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";


    /**
     * JUnit 3 builds one instance per test method and passes that method's name here.
     * DestinyTestCase receives the name unchanged, which is how the runner knows which test method
     * this instance executes.
     */
    public HttpTestUtilTest(String Name_)
    {
        super(Name_);
    }

    /**
     * Runs before every test method. The parent set-up comes first so the DestinyTestCase
     * environment exists before HttpUnit is changed. Then every page in the test is parsed with
     * JTidy, and JavaScript support is enabled for pages loaded from now on.
     */
    protected void setUp() throws Exception
    {
        super.setUp();

        // use JTidy as the parser for HttpUnit
        HTMLParserFactory.useJTidyParser();

        // need to turn on HttpUnit Javascript support.
        HttpUnitOptions.setScriptingEnabled(true);

    }


    /**
     * Runs after every test method, including failed ones. Scripting is switched off before the
     * parent tear-down because HttpUnitOptions keeps static settings that would otherwise stay
     * enabled for every later test in the same JVM.
     */
    public void tearDown()  throws Exception
    {
        // Turn off HttpUnit Javascript support.
        HttpUnitOptions.setScriptingEnabled(false);
        super.tearDown();
    }


    //
    // Test methods
    //

    public void testGetFormName() throws Exception
    {
        // Declared outside the try so the finally block can reach whatever temporary file the body
        // managed to create.
        File file = null;

        try
        {
            // The page holds two forms. The first, named common_servlet_ProductViewTypeForm, is
            // empty. The second, ThisIsMyForm, contains a select with two options, an empty
            // select, an uppercase SELECT and a hidden input. The same markup is reused by the
            // other form-name tests, with ThisIsMyForm taken out for the negative cases.
            String HTML =
          "<html>\r\n" +
          "  <head><title>test</title></head>\r\n" +
          "  <body>\r\n" +
          "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
          "    </form>\r\n" +
          "    <form name=\"ThisIsMyForm\">\r\n" +
          "      <table id=\"stuff\">\r\n" +
          "        <tr><td>\r\n" +
          "          <select name=\"withOptions\"><option value=\"A\">One</option><option value=\"B\">Two</option></select>\r\n" +
          "          <select name=\"withoutOptions\"></select>\r\n" +
          "          <SELECT NAME=\"UPPERCASE\"></select>\r\n" +
          "          <input type=\"hidden\" name=\"noSelect\" value=\"duh\"></select>\r\n" +
          "        </td></tr>\r\n" +
          "      </table>\r\n" +
          "    </form>\r\n" +
          "  </body>\r\n" +
          "</html>";

            // Writes the markup to a temporary file in UTF-8 so HttpUnit can load it like a served
            // page without any web server running.
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            // toURI().toURL() turns the temporary file into a file: URL string. The
            // WebConversation fetches it and parses it with the JTidy parser chosen in setUp,
            // producing the WebResponse the helper inspects.
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            // The expected result, ThisIsMyForm, shows that getFormName skips the form named
            // common_servlet_ProductViewTypeForm even though it comes first in the page, and
            // reports the other form.
            String formName = HttpTestUtil.getFormName(response);
            assertEquals("should have gotten the form name", "ThisIsMyForm", formName);
        }
        finally
        {
            // Runs whether the assertion passed or failed, so no temporary HTML file outlives the
            // test.
            FileHelper.deleteNoThrow(file);
        }
    }


    /**
     * A null response must be rejected through a JUnit assertion carrying the message 'response
     * must NOT be null', not through a NullPointerException. This null-check pattern repeats for
     * almost every helper below, each naming its own parameter.
     */
    public void testGetFormName_ParameterIsNull() throws Exception
    {
        try
        {
            HttpTestUtil.getFormName(null);
            // Reached only if getFormName returns normally. fail() throws its own
            // AssertionFailedError, which the catch below intercepts; its text 'Should have
            // caused...' then fails the message comparison, so the test still fails with a visible
            // difference.
            fail("Should have caused an AssertionFailedError exception");
        }
        catch (AssertionFailedError ex)
        {
            // getLocalizedMessage returns the assertion's message. chopStartingCR removes at most
            // one leading newline before the comparison, so a message that starts with a line
            // break still matches the expected text.
            assertEquals("wrong message", "response must NOT be null",
                         chopStartingCR(ex.getLocalizedMessage()));
        }
    }


    /**
     * The page keeps only the form named common_servlet_ProductViewTypeForm, which still contains
     * the table and selects. getFormName must refuse to report it and fail with 'Could not find
     * main form' instead of returning the only form present.
     */
    public void testGetFormName_NoFormThere() throws Exception
    {
        File file = null;

        try
        {
            // Same markup as the positive test, except that the ThisIsMyForm element has been
            // removed and its table moved into the remaining form.
            String HTML =
          "<html>\r\n" +
          "  <head><title>test</title></head>\r\n" +
          "  <body>\r\n" +
          "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
          "      <table id=\"stuff\">\r\n" +
          "        <tr><td>\r\n" +
          "          <select name=\"withOptions\"><option value=\"A\">One</option><option value=\"B\">Two</option></select>\r\n" +
          "          <select name=\"withoutOptions\"></select>\r\n" +
          "          <SELECT NAME=\"UPPERCASE\"></select>\r\n" +
          "          <input type=\"hidden\" name=\"noSelect\" value=\"duh\"></select>\r\n" +
          "        </td></tr>\r\n" +
          "      </table>\r\n" +
          "    </form>\r\n" +
          "  </body>\r\n" +
          "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            // The inner try isolates the expected failure, so the outer finally still deletes the
            // temporary file whether the assertion passes, fails or an I/O error occurs.
            try
            {
                HttpTestUtil.getFormName(response);
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                // Exact wording checked. Changing the message text inside getFormName breaks this
                // test and its getForm counterpart, which expect the same sentence.
                assertEquals("wrong message", "Could not find main form",
                             chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }


    /**
     * NoAssert variant on a page that has a main form. It must give the same answer as
     * getFormName, ThisIsMyForm, so the two methods agree on which form counts as the main one.
     */
    public void testGetFormNameNoAssert() throws Exception
    {
        File file = null;

        try
        {
            String HTML =
          "<html>\r\n" +
          "  <head><title>test</title></head>\r\n" +
          "  <body>\r\n" +
          "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
          "    </form>\r\n" +
          "    <form name=\"ThisIsMyForm\">\r\n" +
          "      <table id=\"stuff\">\r\n" +
          "        <tr><td>\r\n" +
          "          <select name=\"withOptions\"><option value=\"A\">One</option><option value=\"B\">Two</option></select>\r\n" +
          "          <select name=\"withoutOptions\"></select>\r\n" +
          "          <SELECT NAME=\"UPPERCASE\"></select>\r\n" +
          "          <input type=\"hidden\" name=\"noSelect\" value=\"duh\"></select>\r\n" +
          "        </td></tr>\r\n" +
          "      </table>\r\n" +
          "    </form>\r\n" +
          "  </body>\r\n" +
          "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            // Same response, same expected form name as getFormName. Only the behavior on bad
            // input differs between the two methods.
            String formName = HttpTestUtil.getFormNameNoAssert(response);
            assertEquals("should have gotten the form name", "ThisIsMyForm", formName);
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }


    /**
     * Where getFormName fails on a null response, getFormNameNoAssert returns null. A caller can
     * therefore probe for a form without wrapping the call in try/catch.
     */
    public void testGetFormNameNoAssert_ParameterIsNull() throws Exception
    {
        // No temporary file is needed here because the null check happens before any page is
        // touched.
        String formName = HttpTestUtil.getFormNameNoAssert(null);
        assertNull("returned form name should have been null", formName);
    }


    /**
     * With no main form on the page, the NoAssert variant yields null rather than failing with
     * 'Could not find main form'.
     */
    public void testGetFormNameNoAssert_NoFormThere() throws Exception
    {
        File file = null;

        try
        {
            String HTML =
          "<html>\r\n" +
          "  <head><title>test</title></head>\r\n" +
          "  <body>\r\n" +
          "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
          "      <table id=\"stuff\">\r\n" +
          "        <tr><td>\r\n" +
          "          <select name=\"withOptions\"><option value=\"A\">One</option><option value=\"B\">Two</option></select>\r\n" +
          "          <select name=\"withoutOptions\"></select>\r\n" +
          "          <SELECT NAME=\"UPPERCASE\"></select>\r\n" +
          "          <input type=\"hidden\" name=\"noSelect\" value=\"duh\"></select>\r\n" +
          "        </td></tr>\r\n" +
          "      </table>\r\n" +
          "    </form>\r\n" +
          "  </body>\r\n" +
          "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            // Null here means 'no main form found', the same value returned for a null response,
            // so a caller cannot tell the two cases apart from the result alone.
            String formName = HttpTestUtil.getFormNameNoAssert(response);
            assertNull("should not have found a form", formName);
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }


    /**
     * getForm returns the WebForm object itself rather than its name. Its getName() must be
     * ThisIsMyForm, the same form getFormName selects.
     */
    public void testGetForm() throws Exception
    {
        File file = null;

        try
        {
            String HTML =
          "<html>\r\n" +
          "  <head><title>test</title></head>\r\n" +
          "  <body>\r\n" +
          "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
          "    </form>\r\n" +
          "    <form name=\"ThisIsMyForm\">\r\n" +
          "      <table id=\"stuff\">\r\n" +
          "        <tr><td>\r\n" +
          "          <select name=\"withOptions\"><option value=\"A\">One</option><option value=\"B\">Two</option></select>\r\n" +
          "          <select name=\"withoutOptions\"></select>\r\n" +
          "          <SELECT NAME=\"UPPERCASE\"></select>\r\n" +
          "          <input type=\"hidden\" name=\"noSelect\" value=\"duh\"></select>\r\n" +
          "        </td></tr>\r\n" +
          "      </table>\r\n" +
          "    </form>\r\n" +
          "  </body>\r\n" +
          "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            // The returned object is used directly for getName(). A null return would surface as a
            // NullPointerException here rather than an assertion message.
            WebForm form = HttpTestUtil.getForm(response);
            assertEquals("should have gotten the form", "ThisIsMyForm", form.getName());
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }


    /**
     * getForm shares getFormName's guard: a null response fails with 'response must NOT be null'.
     */
    public void testGetForm_ParameterIsNull() throws Exception
    {
        try
        {
            HttpTestUtil.getForm(null);
            fail("Should have caused an AssertionFailedError exception");
        }
        catch (AssertionFailedError ex)
        {
            assertEquals("wrong message", "response must NOT be null",
                         chopStartingCR(ex.getLocalizedMessage()));
        }
    }


    /**
     * Without a main form, getForm fails with the same 'Could not find main form' text as
     * getFormName, so both lookups appear to share one failure rule.
     */
    public void testGetForm_NoFormThere() throws Exception
    {
        File file = null;

        try
        {
            String HTML =
          "<html>\r\n" +
          "  <head><title>test</title></head>\r\n" +
          "  <body>\r\n" +
          "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
          "      <table id=\"stuff\">\r\n" +
          "        <tr><td>\r\n" +
          "          <select name=\"withOptions\"><option value=\"A\">One</option><option value=\"B\">Two</option></select>\r\n" +
          "          <select name=\"withoutOptions\"></select>\r\n" +
          "          <SELECT NAME=\"UPPERCASE\"></select>\r\n" +
          "          <input type=\"hidden\" name=\"noSelect\" value=\"duh\"></select>\r\n" +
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
                // Expected to throw before returning. Any returned form would lead to fail() and a
                // mismatched message.
                HttpTestUtil.getForm(response);
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "Could not find main form",
                             chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }


    public void testGetTomcatURI_NoObjectInUserContextAndNoSystemProperty() throws Exception
    {
        String tomcatURI = HttpTestUtil.getTomcatURI();
        assertTrue("wrong TomcatURI", StringHelper.startsWith(tomcatURI, "http://localhost"));
    }


    public void testGetTomcatURI_NoObjectInUserContextButSystemPropertyDefined() throws Exception
    {
        // Saves the current property value, which is null when it was never set, so finally can
        // put the JVM back as it was.
        String tomcatBaseURI = System.getProperty("tomcat.base.uri");

        try
        {
            // System property is defined
            String tcbURI = "http://where.am.i.going.huh";
            // Overrides the property for the duration of this test only.
            System.setProperty("tomcat.base.uri", tcbURI);

            String tomcatURI = HttpTestUtil.getTomcatURI();
            assertEquals("wrong TomcatURI", tcbURI, tomcatURI);
        }
        finally
        {
            // System.setProperty throws NullPointerException for a null value, so a property that
            // was originally unset has to be restored by clearing it instead.
            if (tomcatBaseURI == null)
            {
                System.clearProperty("tomcat.base.uri");
            }
            else
            {
                System.setProperty("tomcat.base.uri", tomcatBaseURI);
            }
        }
    }


    /**
     * A transient object stored under tomcat.base.uri in the thread's UserContext must win over
     * the system property. The expected value is the context entry, not any property the JVM might
     * hold.
     */
    public void testGetTomcatURI_ObjectInUserContextDefined() throws Exception
    {
        UserContext context = null;
        String tomcatBaseURI = null;

        try
        {
            // If fetching the context throws, context stays null and finally skips the restore
            // step.
            context = UserContext.getMyThreadUserContext();
            // Remembers the earlier transient value, possibly null, before it is overwritten, so
            // the thread's context is handed back unchanged.
            tomcatBaseURI = (String) UserContext.getMyTransientObject("tomcat.base.uri");

            // This property in the User Context should override the property in the System properties file
            String tcbURI = "http://i.dont.know.where.i.am.going.huh";
            // Stored only on this thread's context, so other threads and the system property are
            // untouched.
            context.putMyTransientObject("tomcat.base.uri", tcbURI);

            String tomcatURI = HttpTestUtil.getTomcatURI();
            assertEquals("wrong TomcatURI", tcbURI, tomcatURI);
        }
        finally
        {
            if (context != null)
            {
                // Puts back exactly the value read before the test, null included.
                context.putMyTransientObject("tomcat.base.uri", tomcatBaseURI);
            }
        }
    }


    public void testIsTomcatURISecure_NoObjectInUserContextButSystemPropertyDefined_NotSecure() throws Exception
    {
        String tomcatBaseURI = System.getProperty("tomcat.base.uri");

        try
        {
            // System property is defined without 'https://'
            String tcbURI = "http://where.am.i.going.huh";
            System.setProperty("tomcat.base.uri", tcbURI);

            // The result is a Boolean object. assertNotNull runs first because assertFalse unboxes
            // it, and a null result would otherwise end in a NullPointerException instead of a
            // clear assertion message.
            Boolean isSecure = HttpTestUtil.isTomcatURISecure();
            assertNotNull("should have returned Boolean", isSecure);
            assertFalse("should NOT be secure", isSecure);
        }
        finally
        {
            if (tomcatBaseURI == null)
            {
                System.clearProperty("tomcat.base.uri");
            }
            else
            {
                System.setProperty("tomcat.base.uri", tomcatBaseURI);
            }
        }
    }


    public void testIsTomcatURISecure_NoObjectInUserContextButSystemPropertyDefined_IsSecure() throws Exception
    {
        String tomcatBaseURI = System.getProperty("tomcat.base.uri");

        try
        {
            // System property is defined with 'https://'
            String tcbURI = "https://";
            System.setProperty("tomcat.base.uri", tcbURI);

            Boolean isSecure = HttpTestUtil.isTomcatURISecure();
            assertNotNull("should have returned Boolean", isSecure);
            assertTrue("should be secure", isSecure);
        }
        finally
        {
            if (tomcatBaseURI == null)
            {
                System.clearProperty("tomcat.base.uri");
            }
            else
            {
                System.setProperty("tomcat.base.uri", tomcatBaseURI);
            }
        }
    }


    public void testGetDistrictTomcatURI_NoSystemProperty() throws Exception
    {
        String expectedURI = "http://localhost/";
        // In consortium mode the district URI carries a query parameter named context holding the
        // thread's context name, added through URLHelper.addHREFParam.
        if (ContextManager.getContextManager().isInConsortiumMode())
        {
            expectedURI = URLHelper.addHREFParam(expectedURI, "context", UserContext.getMyContextName());
        }

        String tomcatURI = HttpTestUtil.getDistrictTomcatURI();
        assertTrue("wrong TomcatURI", StringHelper.startsWith(tomcatURI, "http://localhost"));
    }


    public void testGetDistrictTomcatURI_SystemPropertyDefined() throws Exception
    {
        String tomcatBaseURI = System.getProperty("tomcat.base.uri");

        try
        {
            // System property is defined
            String tcbURI = "http://where.am.i.going.huh";
            System.setProperty("tomcat.base.uri", tcbURI);

            // Unlike getTomcatURI, which returns the base as is, the district form ends with a
            // slash after the base.
            String expectedURI = tcbURI + "/";
            if (ContextManager.getContextManager().isInConsortiumMode())
            {
                expectedURI = URLHelper.addHREFParam(expectedURI, "context", UserContext.getMyContextName());
            }

            String tomcatURI = HttpTestUtil.getDistrictTomcatURI();
            // Full equality, not a prefix check, so any change to how the slash or context
            // parameter is added breaks this test.
            assertEquals("wrong TomcatURI", expectedURI, tomcatURI);
        }
        finally
        {
            if (tomcatBaseURI == null)
            {
                System.clearProperty("tomcat.base.uri");
            }
            else
            {
                System.setProperty("tomcat.base.uri", tomcatBaseURI);
            }
        }
    }


    /**
     * The Update control is an input of type image. getButton must still return it as a
     * SubmitButton, because HttpUnit treats image inputs as submit buttons.
     */
    public void testGetButton() throws Exception
    {
        File file = null;

        try
        {
            // Attributes are written with spaces around the equals signs. The page still parses,
            // and the button is found by its name Update.
            String HTML =
          "<html>\r\n" +
          "  <head><title>test</title></head>\r\n" +
          "  <body>\r\n" +
          "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
          "    </form>\r\n" +
          "    <form name=\"ThisIsMyForm\">\r\n" +
          "      <table id=\"stuff\">\r\n" +
          "        <tr><td>\r\n" +
          "          <input type = \"image\" name = \"Update\" src = \"/images/en/buttons/large/update.gif\" border = \"0\" alt = \"Update\" title = \"Update\"/>\r\n" +
          "        </td></tr>\r\n" +
          "      </table>\r\n" +
          "    </form>\r\n" +
          "  </body>\r\n" +
          "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            // getForm picks ThisIsMyForm, the form that holds the button. getButton then searches
            // only inside that form.
            WebForm form = HttpTestUtil.getForm(response);

            SubmitButton button = HttpTestUtil.getButton(form, "Update");
            assertNotNull("should have gotten the button", button);
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }


    /**
     * Two guards in one test. A null form fails with 'form must NOT be null'; then, with a real
     * form loaded, a null buttonName fails with its own message, so each argument is checked
     * separately.
     */
    public void testGetButton_ParameterIsNull() throws Exception
    {
        try
        {
            HttpTestUtil.getButton(null, "Update");
            fail("Should have caused an AssertionFailedError exception");
        }
        catch (AssertionFailedError ex)
        {
            assertEquals("wrong message", "form must NOT be null",
                         chopStartingCR(ex.getLocalizedMessage()));
        }

        File file = null;

        try
        {
            String HTML =
          "<html>\r\n" +
          "  <head><title>test</title></head>\r\n" +
          "  <body>\r\n" +
          "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
          "    </form>\r\n" +
          "    <form name=\"ThisIsMyForm\">\r\n" +
          "      <table id=\"stuff\">\r\n" +
          "        <tr><td>\r\n" +
          "          <input type = \"image\" name = \"Update\" src = \"/images/en/buttons/large/update.gif\" border = \"0\" alt = \"Update\" title = \"Update\"/>\r\n" +
          "        </td></tr>\r\n" +
          "      </table>\r\n" +
          "    </form>\r\n" +
          "  </body>\r\n" +
          "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            // A real form is needed so that the second call gets past the form check and reaches
            // the buttonName check.
            WebForm form = HttpTestUtil.getForm(response);

            try
            {
                HttpTestUtil.getButton(form, null);
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "buttonName must NOT be null",
                             chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }

    }


    /**
     * Asking for a name no control carries must fail, and the message must include both the
     * requested button name and the form name. Worked: 'Unable to find submit button: HUH? on
     * form: ThisIsMyForm'.
     */
    public void testGetButton_NotThere() throws Exception
    {
        File file = null;

        try
        {
            String HTML =
          "<html>\r\n" +
          "  <head><title>test</title></head>\r\n" +
          "  <body>\r\n" +
          "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
          "    </form>\r\n" +
          "    <form name=\"ThisIsMyForm\">\r\n" +
          "      <table id=\"stuff\">\r\n" +
          "        <tr><td>\r\n" +
          "          <input type = \"image\" name = \"Update\" src = \"/images/en/buttons/large/update.gif\" border = \"0\" alt = \"Update\" title = \"Update\"/>\r\n" +
          "        </td></tr>\r\n" +
          "      </table>\r\n" +
          "    </form>\r\n" +
          "  </body>\r\n" +
          "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            WebForm form = HttpTestUtil.getForm(response);

            try
            {
                HttpTestUtil.getButton(form, "HUH?");
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                // The form name in the message comes from the form passed in, here ThisIsMyForm,
                // not from the page's first form.
                assertEquals("wrong message", "Unable to find submit button: HUH? on form: ThisIsMyForm",
                             chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }


    public void testGetHomePageURI_WithSiteIDOnly() throws Exception
    {
        String expectedHomePageURISuffix = "/common/welcome.jsp?site=666";

        // The getters are chained only after each object is known to be non-null. The context
        // parameter is expected only when the user context, its district context and that
        // district's member ID all exist.
        if ( (UserContext.getMyThreadUserContext() != null) &&
             (UserContext.getMyThreadUserContext().getDistrictContext() != null) &&
             (UserContext.getMyThreadUserContext().getDistrictContext().getMemberID() != null) )
        {
            UserContext context = UserContext.getMyThreadUserContext();
            // Worked: with a context named myContext the expected suffix becomes
            // /common/welcome.jsp?site=666&context=myContext.
            expectedHomePageURISuffix = expectedHomePageURISuffix + "&context=" + context.getContextName();
        }

        // The site ID is boxed as a Long because the parameter is an object type, which is what
        // allows the null case tested next.
        String homePageURI = HttpTestUtil.getHomePageURI(new Long(666));

        assertTrue("home page URI", StringHelper.startsWith(homePageURI, "http://localhost"));
        assertTrue("home page URI", StringHelper.endsWith(homePageURI, expectedHomePageURISuffix));
    }


    /**
     * A null site ID must fail with 'siteID must NOT be null' rather than producing site=null in
     * the URI.
     */
    public void testGetHomePageURI_WithSiteIDOnlyParameterIsNull() throws Exception
    {
        try
        {
            HttpTestUtil.getHomePageURI(null);
            fail("Should have caused an AssertionFailedError exception");
        }
        catch (AssertionFailedError ex)
        {
            assertEquals("wrong message", "siteID must NOT be null",
                         chopStartingCR(ex.getLocalizedMessage()));
        }
    }


    /**
     * An explicit context name is appended after the site, giving
     * /common/welcome.jsp?site=666&context=myContext regardless of the thread's own context.
     */
    public void testGetHomePageURI_WithSiteIDAndContextName() throws Exception
    {
        String homePageURI = HttpTestUtil.getHomePageURI(new Long(666), "myContext");

        assertTrue("home page URI", StringHelper.startsWith(homePageURI, "http://localhost"));
        assertTrue("home page URI", StringHelper.endsWith(homePageURI, "/common/welcome.jsp?site=666&context=myContext"));
    }


    /**
     * The two-argument form applies the same site ID guard, even though a context name is
     * supplied.
     */
    public void testGetHomePageURI_WithSiteIDAndContextNameParameterIsNull() throws Exception
    {
        try
        {
            HttpTestUtil.getHomePageURI(null, "myContext");
            fail("Should have caused an AssertionFailedError exception");
        }
        catch (AssertionFailedError ex)
        {
            assertEquals("wrong message", "siteID must NOT be null",
                         chopStartingCR(ex.getLocalizedMessage()));
        }
    }


    /**
     * An empty context name and a null one both leave the context parameter off. Worked: site 666
     * with an empty name gives ...?site=666, and site 777 with null gives ...?site=777.
     */
    public void testGetHomePageURI_WithSiteIDAndEmptyContextName() throws Exception
    {
        String homePageURI = HttpTestUtil.getHomePageURI(new Long(666), "");

        assertTrue("home page URI", StringHelper.startsWith(homePageURI, "http://localhost"));
        assertTrue("home page URI", StringHelper.endsWith(homePageURI, "/common/welcome.jsp?site=666"));

        // The second call changes both the site ID and the context argument, so the suffix check
        // also confirms that the site number really comes from the argument.
        homePageURI = HttpTestUtil.getHomePageURI(new Long(777), null);

        assertTrue("home page URI", StringHelper.startsWith(homePageURI, "http://localhost"));
        assertTrue("home page URI", StringHelper.endsWith(homePageURI, "/common/welcome.jsp?site=777"));
    }


    /**
     * The cell holds exactly TEXT, so validateCellDoesNotContainText must fail. The failure text
     * has three lines joined by CRLF: 'Cell didn't contain right data:', 'Cell was: ' followed by
     * the cell text, and 'Expected: ' followed by the searched text. This is the same wording the
     * contains check uses.
     */
    public void testValidateCellDoesNotContainText_TextIsThere() throws Exception
    {
        File file = null;
        try
        {
            // The cell's text sits between CRLF and indentation; only the word TEXT should count
            // as content.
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
            // getTable finds the table by its id, stuff. getTableCell(0, 0) is the first column of
            // the first row, the only cell in this table.
            WebTable table = HttpTestUtil.getTable( response, "stuff" );
            TableCell cell = table.getTableCell( 0, 0 );
            try
            {
                HttpTestUtil.validateCellDoesNotContainText( cell, "TEXT" );
                fail( "Should have caused an AssertionFailedError exception" );
            }
            catch( AssertionFailedError ex )
            {
                // 'Cell was: TEXT' has no surrounding spaces or line breaks, although the markup
                // puts whitespace around the word, so the reported cell text is trimmed.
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

    /**
     * Both arguments are guarded: a null cell fails first with 'cell must NOT be null', then a
     * real cell with null text fails with 'text must NOT be null'.
     */
    public void testValidateCellDoesNotContainText_ParameterIsNull() throws Exception
    {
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

    /**
     * The cell reads 'Something else', so the negative check must pass. Any AssertionFailedError
     * is turned into a fail() with a clearer message; other exception types propagate and still
     * fail the test.
     */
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

    /**
     * The cell reads 'Something else' and the expected text is TEXT, so the contains check fails.
     * Worked message: 'Cell was: Something else' followed by 'Expected: TEXT', showing the trimmed
     * cell content.
     */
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

    /**
     * The contains check has the same two guards as the negative one: 'cell must NOT be null',
     * then 'text must NOT be null'.
     */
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
                assertEquals( "wrong message", "text must NOT be null", chopStartingCR( ex.getLocalizedMessage() ) );
            }
        }
        finally
        {
            FileHelper.deleteNoThrow( file );
        }
    }

    /**
     * The cell's trimmed text is exactly TEXT, so validateCellContainsText must return normally.
     */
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

    /**
     * The page has no Login link, but the caller expects one. The helper compares presence against
     * the expected flag with assertEquals, so the message ends with JUnit's suffix
     * 'expected:<true> but was:<false>'.
     */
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
                HttpTestUtil.validateLoginImage( response, true );
                fail( "Should have caused an AssertionFailedError exception" );
            }
            catch( AssertionFailedError ex )
            {
                // The prefix 'Login link should have appeared' is used when true is expected; a
                // different prefix is used when false is expected, as the tests below show.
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

    /**
     * A null response fails before the expected flag is considered.
     */
    public void testValidateLoginImage_ParameterIsNull() throws Exception
    {
        try
        {
            HttpTestUtil.validateLoginImage( null, true );
            fail( "Should have caused an AssertionFailedError exception" );
        }
        catch( AssertionFailedError ex )
        {
            assertEquals( "wrong message", "response must NOT be null", chopStartingCR( ex.getLocalizedMessage() ) );
        }
    }

    /**
     * No Login link and none expected: the boolean comparison is false against false, so nothing
     * is thrown.
     */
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

    /**
     * The page carries an anchor with id and text Login while the caller expects none. The message
     * switches to 'should NOT have appeared' and the suffix flips to expected:<false> but
     * was:<true>.
     */
    public void testValidateLoginImage_ExpectedNoImageAndImageThere() throws Exception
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

    /**
     * An anchor with id and text Login is present and expected, so the check passes.
     */
    public void testValidateLoginImage_ExpectedImageAndImageThere() throws Exception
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

    /**
     * Logout mirrors Login: no Logout link while one is expected gives 'Logout link should have
     * appeared expected:<true> but was:<false>'.
     */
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

    /**
     * Same null guard as the login check, with the message 'response must NOT be null'.
     */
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

    /**
     * No Logout link and none expected, so the method returns normally.
     */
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

    /**
     * A Logout anchor is present although none is expected. Worked message: 'Logout link should
     * NOT have appeared expected:<false> but was:<true>'.
     */
    public void testValidateLogoutImage_ExpectedNoImageAndImageThere() throws Exception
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

    /**
     * A Logout anchor is present and expected, so no assertion fails.
     */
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

    /**
     * getBaseURI is checked twice. First with the thread's real district context it must end in
     * /common/welcome.jsp. Then, after contextName and memberID are forced through reflection, it
     * must end in /common/welcome.jsp?context=myContext.
     */
    public void testGetBaseURI() throws Exception
    {
        // The original context name and member ID are read first so finally can write them back.
        // Both stay null when there is no user context or district context.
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
            String baseURI = HttpTestUtil.getBaseURI();
            assertTrue("wrong base URI", StringHelper.startsWith(baseURI, "http://localhost"));
            assertTrue("wrong base URI", StringHelper.endsWith(baseURI,   "/common/welcome.jsp"));

            // Writes the private fields directly, bypassing whatever setters DistrictContext has,
            // so the second call sees a district with a context name and a member ID.
            ReflectionHelper.setPrivateMember(districtContext, "contextName", "myContext");
            // 666L autoboxes to a Long, the field's type, as the saved original value shows.
            ReflectionHelper.setPrivateMember(districtContext, "memberID", 666L);

            // Once a member ID and context name are set, the base URI gains ?context=myContext,
            // which is the only difference from the first call.
            baseURI = HttpTestUtil.getBaseURI();
            assertTrue("wrong base URI", StringHelper.startsWith(baseURI, "http://localhost"));
            assertTrue("wrong base URI", StringHelper.endsWith(baseURI,   "/common/welcome.jsp?context=myContext"));
        }
        finally
        {
            // Restores both fields even when an assertion failed, so later tests run against the
            // original district identity.
            ReflectionHelper.setPrivateMember(districtContext, "contextName", contextName);
            ReflectionHelper.setPrivateMember(districtContext, "memberID", memberID);
        }
    }

    /**
     * Needs a server reachable at the default Tomcat URI. The response's reason phrase must be OK,
     * and the final URL path must be /common/welcome.jsp, so any redirects must end on the welcome
     * page.
     */
    public void testGimmeFrontPage() throws Exception
    {
        WebConversation wc = new WebConversation();
        WebResponse response = HttpTestUtil.gimmeFrontPage( wc );
        assertEquals( "response message", "OK", response.getResponseMessage() );
        assertEquals( "wrong path", "/common/welcome.jsp", response.getURL().getPath() );
    }

    /**
     * A null WebConversation must fail with 'wc must NOT be null' before any request is made.
     */
    public void testGimmeFrontPage_ParameterIsNull() throws Exception
    {
        try
        {
            HttpTestUtil.gimmeFrontPage( null );
            fail( "Should have caused an AssertionFailedError exception" );
        }
        catch( AssertionFailedError ex )
        {
            assertEquals( "wrong message", "wc must NOT be null", chopStartingCR( ex.getLocalizedMessage() ) );
        }
    }

    /**
     * The consortium front page is requested with the district context forced to contextName
     * myContext and memberID 666. It must answer OK on /common/welcome.jsp, the same path as the
     * plain front page.
     */
    public void testGimmeFrontPageConsortium() throws Exception
    {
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
            // Overwrites the district fields before the request so the consortium variant has a
            // context name and member ID to work with.
            ReflectionHelper.setPrivateMember(districtContext, "contextName", "myContext");
            ReflectionHelper.setPrivateMember(districtContext, "memberID", 666L);
            WebConversation wc = new WebConversation();
            WebResponse response = HttpTestUtil.gimmeFrontPageConsortium( wc );
            assertEquals( "response message", "OK", response.getResponseMessage() );
            assertEquals( "wrong path", "/common/welcome.jsp", response.getURL().getPath() );
        }
        finally
        {
            // Puts back the saved district values whether or not the request succeeded.
            ReflectionHelper.setPrivateMember(districtContext, "contextName", contextName);
            ReflectionHelper.setPrivateMember(districtContext, "memberID", memberID);
        }
    }

    /**
     * The consortium variant shares the guard message 'wc must NOT be null'.
     */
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

    /**
     * The mini front page is expected at the server root: status OK and URL path '/', unlike the
     * full front page on /common/welcome.jsp.
     */
    public void testGimmeMiniFrontPage() throws Exception
    {
        String expectedURI = "http://localhost/";
        if(ContextManager.getContextManager().isInConsortiumMode())
        {
            expectedURI = URLHelper.addHREFParam(expectedURI, "context", UserContext.getMyContextName());
        }
        WebConversation wc = new WebConversation();
        // Requires the same running server as the other front-page tests.
        WebResponse response = HttpTestUtil.gimmeMiniFrontPage(wc);
        assertEquals("response message", "OK", response.getResponseMessage());
        assertEquals("wrong path", "/", response.getURL().getPath());
    }

    /**
     * A null conversation fails with 'wc must NOT be null'. The local exists only to receive the
     * return value, hence the unused-warning suppression.
     */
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
            assertEquals("wrong message", "wc must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }
    }     

    /**
     * Bogus credentials must be refused by HTTP Basic authentication. HttpUnit raises
     * AuthorizationRequiredException, whose message names the realm destiny-admin-login. Only that
     * exception type is caught, so an AssertionFailedError from fail() propagates and fails the
     * test.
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
            assertEquals("wrong message", "Basic authentication required: realm=\"destiny-admin-login\"", chopStartingCR(ex.getLocalizedMessage()));
        }
    }

    /**
     * Both credentials are guarded separately: a null user name fails with 'userName must NOT be
     * null', and a null password with 'password must NOT be null'.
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
     * A plain name, xxx, must yield a non-null file. An empty name, and a name made of backslash,
     * slash, colon, single quote, double quote and a NUL character, must each end in
     * FileNotFoundException.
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
            // If creation succeeds, fail() throws AssertionFailedError. The FileNotFoundException
            // catch does not intercept it, so the test reports the failure.
            fail("should not create file with empty file name");
        }
        catch (FileNotFoundException ex)
        {
        }

        // The escaped literal holds a backslash, a slash, a colon, a single quote, a double quote
        // and a NUL character.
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

    /**
     * A null name fails with 'fileName must NOT be null' rather than a FileNotFoundException.
     */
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

    /**
     * Exactly one anchor has the text Logout, so getLinkWithExactText returns that link.
     */
    public void testGetLinkWithExactText_ExactlyOneLinkThere() throws Exception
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

            WebLink link = HttpTestUtil.getLinkWithExactText(response, "Logout");
            assertNotNull("should have returned the link", link);
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * Both arguments are guarded: 'response must NOT be null' first, then 'text must NOT be null'
     * for a real page with a null search text.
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
     * Both anchors read Logoutx, which starts with Logout but does not equal it. The exact match
     * counts zero links, and the failure reports expected:<1> but was:<0>, so one match is the
     * only accepted count.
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
                // The message embeds the searched text in quotes and the found count in JUnit's
                // expected/actual suffix.
                assertEquals("wrong message", "Should only find one link when searching for an EXACT link with \"Logout\" expected:<1> but was:<0>", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * Two anchors with different ids both read exactly Logout, so the count is 2. The helper still
     * fails, reporting expected:<1> but was:<2>: duplicates are as wrong as a missing link.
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
                assertEquals("wrong message", "Should only find one link when searching for an EXACT link with \"Logout\" expected:<1> but was:<2>", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The NoThrow variant returns the single exact match just as the asserting one does.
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
     * NoThrow relaxes only the match-count rule. Null arguments still fail with 'response must NOT
     * be null' and 'text must NOT be null'.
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

    /**
     * No anchor's text equals Logout exactly, since both read Logoutx, so the NoThrow variant
     * returns null instead of failing.
     */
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

            WebLink link = HttpTestUtil.getLinkWithExactTextNoThrow(response, "Logout");
            assertNull("should have returned null for the link", link);
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * Two anchors read Logout, and the NoThrow variant returns a link rather than failing or
     * returning null. Which of the two it returns is not checked.
     */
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

            WebLink link = HttpTestUtil.getLinkWithExactTextNoThrow(response, "Logout");
            assertNotNull("should have returned non-null link", link);
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }      
    }

    /**
     * getLinkWithIDNoThrow looks up by id, here Logout, and returns the anchor carrying it.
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

    /**
     * The id lookup shares the response guard and adds 'id must NOT be null' for a missing id.
     */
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
                assertEquals("wrong message", "id must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The ids are Logoutx and 'Another place'; neither equals Logout, so the result is null.
     * Logoutx shows that a prefix match does not count.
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
     * Only the first anchor has id Logout. The second shares its text but not its id, and text
     * plays no part in an id lookup, so a link is returned.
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
     * The timestamp is today at 16:23. The anchor text is that time formatted by
     * timestampToLocalizedDateWithTimeString, the same formatter the tests use for the helper's
     * expected message, so the page and the expected text agree on format and locale.
     */
    public void testFollowLinkWithTimestampText_ParameterIsNull() throws Exception
    {
        Timestamp timestamp = TimestampHelper.getTimestampWithTime(TimestampHelper.getNow(), 16, 23);

        try
        {
            // A boundary of 0 minutes is passed, but the null response is rejected before the
            // boundary matters.
            HttpTestUtil.followLinkWithTimestampText(null, timestamp, 0);
            fail("Should have caused an AssertionFailedError exception");
        }
        catch(AssertionFailedError ex)
        {
            assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }

        // The anchor's href; the test only reaches the null-timestamp guard and never follows it.
        String url = "http://www.cnn.com";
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
                // With a real page, a null timestamp must fail with 'timestamp must NOT be null'.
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

    /**
     * Worked: the expected time is 16:23 and the boundary is 19 minutes, so links from 16:04 to
     * 16:42 would match. The only link shows 16:44 (23 + 19 + 2 minutes past 16:00), 21 minutes
     * away, so the helper must fail.
     */
    public void testFollowLinkWithTimestampText_NotWithinBoundaryLimit() throws Exception
    {
        File file = null;
        String url = "http://www.cnn.com";
        // Both timestamps take today's date from getNow(), so only the clock times differ.
        Timestamp timestamp = TimestampHelper.getTimestampWithTime(TimestampHelper.getNow(), 16, 23);
        int boundaryLimitInMinutes = 19;
        // This timestamp should be 2 minutes too far away in time to pass
        Timestamp timestampNotWithinBoundaryLimit = TimestampHelper.getTimestampWithTime(TimestampHelper.getNow(), 16,
                23 + boundaryLimitInMinutes + 2);

        try
        {
            // The page is built with a StringBuilder so the formatted out-of-range time can be
            // spliced into the anchor text.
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

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");
            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            try
            {
                HttpTestUtil.followLinkWithTimestampText(response, timestamp, boundaryLimitInMinutes);
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                // The message repeats the expected time in the same localized format and states
                // the tolerance. Worked: 'Could not find link with expected time <16:23 formatted>
                // +/- 19 minutes.'
                assertEquals(
                        "wrong message",
                        "Could not find link with expected time "
                                + HttpTestUtil.timestampToLocalizedDateWithTimeString(timestamp) + " +/- "
                                + boundaryLimitInMinutes + " minutes.",
                        chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * followLinkWithExactText is checked for both guards: a null response first, then a real page
     * with null text.
     */
    public void testFollowLinkWithExactText_ParameterIsNull() throws Exception
    {
        // test for null response
        try
        {
            // A typed local fixes the argument's static type as WebResponse when null is passed.
            WebResponse response = null;
            HttpTestUtil.followLinkWithExactText(response, "TEXT");
            fail("Should have caused an AssertionFailedError exception");
        }
        catch (AssertionFailedError ex)
        {
            assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }

        // setup the test for the rest of the tests
        File file = null;
        String url = "http://www.cnn.com";

        try
        {

            // this HTML has a <tr><td><a href="...">
            String HTML = new StringBuilder().append("<html>\r\n" + "  <head><title>test</title></head>\r\n"
                    + "  <body>\r\n"
                    + "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n"
                    + "    </form>\r\n" + "    <form name=\"ThisIsMyForm\">\r\n"
                    + "      <table id=\"stuff\">\r\n" + "        <tr><td>\r\n" + "          <a href=\"").append(url)
                    .append("\" id=\"Now\">").append("TEXT").append("</a>\r\n").append("        </td></tr>\r\n")
                    .append("      </table>\r\n").append("    </form>\r\n").append("  </body>\r\n")
                    .append("</html>").toString();
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");
            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            // test for null text
            try
            {
                // The page holds an anchor reading TEXT, so the only reason to fail here is the
                // null text.
                HttpTestUtil.followLinkWithExactText(response, null);
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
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
     * One anchor reads exactly TEXT, so validateLinkWithExactTextExists returns normally.
     */
    public void testValidateLinkWithExactTextExists_LinkWithTextIsThere() throws Exception
    {
        File file = null;

        try
        {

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
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The existence check fails on a null response, then on null text with a real page.
     */
    public void testValidateLinkWithExactTextExists_ParameterIsNull() throws Exception
    {
        // test for response null
        try
        {
            HttpTestUtil.validateLinkWithExactTextExists(null, "TEXT");
            fail("Should have caused an AssertionFailedError exception");
        }
        catch (AssertionFailedError ex)
        {
            assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }

        // setup the test for the rest of the tests
        File file = null;
        try
        {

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
            try
            {
                HttpTestUtil.validateLinkWithExactTextExists(response, null);
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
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
     * The only anchor reads TEXTXXXX. It contains TEXT but is not equal to it, so the exact check
     * fails with the short message 'No link found'.
     */
    public void testValidateLinkWithExactTextExists_LinkWithTextIsNotThere() throws Exception
    {
        File file = null;

        try
        {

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
            try
            {
                HttpTestUtil.validateLinkWithExactTextExists(response, "TEXT");
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "No link found", chopStartingCR(ex.getLocalizedMessage()));
            }

        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The anchor reads TEXTXXXX, so no link has the exact text TEXT and the absence check returns
     * normally.
     */
    public void testValidateLinkWithExactTextDoesNotExist_LinkWithTextIsNotThere() throws Exception
    {
        File file = null;

        try
        {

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

        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    public void testValidateLinkWithExactTextDoesNotExist_ParameterIsNull() throws Exception
    {
        // test for response null
        try
        {
            HttpTestUtil.validateLinkWithExactTextExists(null, "TEXT");
            fail("Should have caused an AssertionFailedError exception");
        }
        catch (AssertionFailedError ex)
        {
            assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }

        // setup the test for the rest of the tests
        File file = null;
        try
        {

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
            try
            {
                // With a real page, a null text must fail with 'text must NOT be null' in the
                // absence check too.
                HttpTestUtil.validateLinkWithExactTextDoesNotExist(response, null);
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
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
     * The anchor reads exactly TEXT, so the absence check fails. It counts matches with
     * assertEquals against 0, hence 'Link found expected:<0> but was:<1>'.
     */
    public void testValidateLinkWithExactTextDoesNotExist_LinkWithTextIsThere() throws Exception
    {
        File file = null;

        try
        {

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

            try
            {
                HttpTestUtil.validateLinkWithExactTextDoesNotExist(response, "TEXT");
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "Link found expected:<0> but was:<1>",
                        chopStartingCR(ex.getLocalizedMessage()));
            }

        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The form's only text input is named formParamXXXX. formParam is a prefix of it but not its
     * name, so validateFormParameterDoesNotExist must pass: parameter names are matched whole.
     */
    public void testValidateFormParameterDoesNotExist_FormAndParam_ParamIsNotThere() throws Exception
    {
        File file = null;
        try
        {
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
            // getFormWithName is HttpUnit's own lookup, so this overload is tested without relying
            // on the main-form selection rules.
            WebForm form = response.getFormWithName("ThisIsMyForm");

            HttpTestUtil.validateFormParameterDoesNotExist(form, "formParam");

        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The form guard says 'form must NOT be null'. Then, with a real form, a null parameter name
     * fails with 'param must NOT be null'.
     */
    public void testValidateFormParameterDoesNotExist_FormAndParam_ParameterIsNull() throws Exception
    {
        try
        {
            HttpTestUtil.validateFormParameterDoesNotExist(null, "formParam");
            fail("Should have caused an AssertionFailedError exception");
        }
        catch (AssertionFailedError ex)
        {
            assertEquals("wrong message", "form must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }
        File file = null;
        try
        {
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

            try
            {
                HttpTestUtil.validateFormParameterDoesNotExist(form, null);
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "param must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The form has an input named exactly formParam, so the absence check fails with 'Should not
     * find parameter: formParam'.
     */
    public void testValidateFormParameterDoesNotExist_FormAndParam_ParamIsThere() throws Exception
    {
        File file = null;
        try
        {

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
            try
            {
                HttpTestUtil.validateFormParameterDoesNotExist(form, "formParam");
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "Should not find parameter: formParam",
                        chopStartingCR(ex.getLocalizedMessage()));
            }

        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The overload taking a response and a form name finds ThisIsMyForm itself. Since the form
     * only has formParamXXXX, the absence check for formParam passes.
     */
    public void testValidateFormParameterDoesNotExist_ResponseAndFormNameAndParam_ParamIsNotThere() throws Exception
    {
        File file = null;

        try
        {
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
            // form does not have parameter but page has form

            HttpTestUtil.validateFormParameterDoesNotExist(response, "ThisIsMyForm", "formParam");
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }

    }

    public void testValidateFormParameterDoesNotExist_ResponseAndFormNameAndParam_ParameterIsNull() throws Exception
    {
        try
        {
            HttpTestUtil.validateFormParameterDoesNotExist(null, "formParam");
            fail("Should have caused an AssertionFailedError exception");
        }
        catch (AssertionFailedError ex)
        {
            assertEquals("wrong message", "form must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }
        File file = null;
        try
        {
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
            try
            {
                // With a real response and form name, a null parameter name fails with 'param must
                // NOT be null'.
                HttpTestUtil.validateFormParameterDoesNotExist(response, "ThisIsMyForm", null);
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "param must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The named form holds formParam, so the response-based absence check fails with the same text
     * as the form-based one.
     */
    public void testValidateFormParameterDoesNotExist_ResponseAndFormNameAndParam_ParamIsThere() throws Exception
    {
        File file = null;
        try
        {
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
            try
            {
                HttpTestUtil.validateFormParameterDoesNotExist(response, "ThisIsMyForm", "formParam");
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "Should not find parameter: formParam",
                        chopStartingCR(ex.getLocalizedMessage()));
            }

        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }

    }

    /**
     * validateFormParameterExists passes when the form has an input named exactly formParam,
     * whatever its value.
     */
    public void testValidateFormParameterExists_FormAndParam_ParamIsThere() throws Exception
    {
        File file = null;
        try
        {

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

            HttpTestUtil.validateFormParameterExists(form, "formParam");

        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }

    }

    /**
     * The existence check fails first on a null form, then on a null parameter name with a real
     * form.
     */
    public void testValidateFormParameterExists_FormAndParam_ParameterIsNull() throws Exception
    {
        try
        {
            HttpTestUtil.validateFormParameterExists(null, "formParam");
            fail("Should have caused an AssertionFailedError exception");
        }
        catch (AssertionFailedError ex)
        {
            assertEquals("wrong message", "form must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }

        File file = null;

        try
        {
            String HTML =
                    "<html>\r\n" +
                            "  <head><title>test</title></head>\r\n" +
                            "  <body>\r\n" +
                            "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                            "    </form>\r\n" +
                            "    <form name=\"ThisIsMyForm\">\r\n" +
                            "      <input name=\"formParam\" value=\"570004\">\r\n" +
                            "      <table id=\"stuff\">\r\n" +
                            "        <tr><td>\r\n" +
                            "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n" +
                            "        </td></tr>\r\n" +
                            "        <tr><td>\r\n" +
                            "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
                            "        </td></tr>\r\n" +
                            "      </table>\r\n" +
                            "    </form>\r\n" +
                            "  </body>\r\n"
                            +
                            "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            WebForm form = response.getFormWithName("ThisIsMyForm");

            try
            {
                HttpTestUtil.validateFormParameterExists(form, null);
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "param must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * Only formParamXXXX exists, so the existence check for formParam fails with 'Could not find
     * parameter: formParam'. A name that merely starts with the requested one is not enough.
     */
    public void testValidateFormParameterExists_FormAndParam_ParamIsNotThere() throws Exception
    {

        File file = null;

        try
        {
            String HTML =
                    "<html>\r\n" +
                            "  <head><title>test</title></head>\r\n" +
                            "  <body>\r\n" +
                            "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                            "    </form>\r\n" +
                            "    <form name=\"ThisIsMyForm\">\r\n" +
                            "      <input name=\"formParamXXXX\" value=\"570004\">\r\n" +
                            "      <table id=\"stuff\">\r\n" +
                            "        <tr><td>\r\n" +
                            "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n" +
                            "        </td></tr>\r\n" +
                            "        <tr><td>\r\n" +
                            "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
                            "        </td></tr>\r\n" +
                            "      </table>\r\n" +
                            "    </form>\r\n" +
                            "  </body>\r\n"
                            +
                            "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            WebForm form = response.getFormWithName("ThisIsMyForm");

            try
            {
                HttpTestUtil.validateFormParameterExists(form, "formParam");
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "Could not find parameter: formParam", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The response-based existence check looks up ThisIsMyForm by name, then finds formParam in
     * it, and must return normally.
     */
    public void testValidateFormParameterExists_ResponseAndFormNameAndParam_ParamIsThere() throws Exception
    {

        File file = null;

        try
        {
            String HTML =
                    "<html>\r\n" +
                            "  <head><title>test</title></head>\r\n" +
                            "  <body>\r\n" +
                            "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                            "    </form>\r\n" +
                            "    <form name=\"ThisIsMyForm\">\r\n" +
                            "      <input name=\"formParam\" value=\"570004\">\r\n" +
                            "      <table id=\"stuff\">\r\n" +
                            "        <tr><td>\r\n" +
                            "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n" +
                            "        </td></tr>\r\n" +
                            "        <tr><td>\r\n" +
                            "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
                            "        </td></tr>\r\n" +
                            "      </table>\r\n" +
                            "    </form>\r\n" +
                            "  </body>\r\n"
                            +
                            "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            HttpTestUtil.validateFormParameterExists(response, "ThisIsMyForm", "formParam");
            // fall through and exit normally
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    public void testValidateFormParameterExists_ResponseAndFormNameAndParam_ParameterIsNull() throws Exception
    {
        try
        {
            HttpTestUtil.validateFormParameterExists(null, "formParam");
            fail("Should have caused an AssertionFailedError exception");
        }
        catch (AssertionFailedError ex)
        {
            assertEquals("wrong message", "form must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }

        File file = null;

        try
        {
            String HTML =
                    "<html>\r\n" +
                            "  <head><title>test</title></head>\r\n" +
                            "  <body>\r\n" +
                            "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                            "    </form>\r\n" +
                            "    <form name=\"ThisIsMyForm\">\r\n" +
                            "      <input name=\"formParam\" value=\"570004\">\r\n" +
                            "      <table id=\"stuff\">\r\n" +
                            "        <tr><td>\r\n" +
                            "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n" +
                            "        </td></tr>\r\n" +
                            "        <tr><td>\r\n" +
                            "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
                            "        </td></tr>\r\n" +
                            "      </table>\r\n" +
                            "    </form>\r\n" +
                            "  </body>\r\n"
                            +
                            "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            try
            {
                // With the form found by name, a null parameter name fails with 'param must NOT be
                // null'.
                HttpTestUtil.validateFormParameterExists(response, "ThisIsMyForm", null);
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "param must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The response-based existence check reports the same 'Could not find parameter: formParam'
     * text as the form-based one when only formParamXXXX exists.
     */
    public void testValidateFormParameterExists_ResponseAndFormNameAndParam_ParamIsNotThere() throws Exception
    {

        File file = null;

        try
        {
            String HTML =
                    "<html>\r\n" +
                            "  <head><title>test</title></head>\r\n" +
                            "  <body>\r\n" +
                            "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                            "    </form>\r\n" +
                            "    <form name=\"ThisIsMyForm\">\r\n" +
                            "      <input name=\"formParamXXXX\" value=\"570004\">\r\n" +
                            "      <table id=\"stuff\">\r\n" +
                            "        <tr><td>\r\n" +
                            "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n" +
                            "        </td></tr>\r\n" +
                            "        <tr><td>\r\n" +
                            "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
                            "        </td></tr>\r\n" +
                            "      </table>\r\n" +
                            "    </form>\r\n" +
                            "  </body>\r\n"
                            +
                            "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            try
            {
                HttpTestUtil.validateFormParameterExists(response, "ThisIsMyForm", "formParam");
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "Could not find parameter: formParam", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * formParam is an input of type hidden inside ThisIsMyForm, so
     * validateFormParameterExistsAndIsHidden returns normally.
     */
    public void testValidateFormParameterExistsAndIsHidden_ResponseAndFormNameAndParamName_ParamIsThereAndIsHidden() throws Exception
    {
        File file = null;

        try
        {
            String HTML =
                    "<html>\r\n" +
                            "  <head><title>test</title></head>\r\n" +
                            "  <body>\r\n" +
                            "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                            "    </form>\r\n" +
                            "    <form name=\"ThisIsMyForm\">\r\n" +
                            "      <input type=\"hidden\" name=\"formParam\" value=\"570004\">\r\n" +
                            "      <table id=\"stuff\">\r\n" +
                            "        <tr><td>\r\n" +
                            "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n" +
                            "        </td></tr>\r\n" +
                            "        <tr><td>\r\n" +
                            "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
                            "        </td></tr>\r\n" +
                            "      </table>\r\n" +
                            "    </form>\r\n" +
                            "  </body>\r\n"
                            +
                            "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            HttpTestUtil.validateFormParameterExistsAndIsHidden(response, "ThisIsMyForm", "formParam");
            // fall through and exit normally
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    public void testValidateFormParameterExistsAndIsHidden_ResponseAndFormNameAndParamName_ParameterIsNull() throws Exception
    {
        try
        {
            // The cast is required. A three-argument overload taking a WebForm first also exists,
            // and a bare null would be ambiguous between the two at compile time.
            HttpTestUtil.validateFormParameterExistsAndIsHidden((WebResponse) null, "ThisIsMyForm", "formParam");
            fail("Should have caused an AssertionFailedError exception");
        }
        catch (AssertionFailedError ex)
        {
            assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }

        File file = null;

        try
        {
            String HTML =
                    "<html>\r\n" +
                            "  <head><title>test</title></head>\r\n" +
                            "  <body>\r\n" +
                            "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                            "    </form>\r\n" +
                            "    <form name=\"ThisIsMyForm\">\r\n" +
                            "      <input type=\"hidden\" name=\"formParam\" value=\"570004\">\r\n" +
                            "      <table id=\"stuff\">\r\n" +
                            "        <tr><td>\r\n" +
                            "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n" +
                            "        </td></tr>\r\n" +
                            "        <tr><td>\r\n" +
                            "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
                            "        </td></tr>\r\n" +
                            "      </table>\r\n" +
                            "    </form>\r\n" +
                            "  </body>\r\n"
                            +
                            "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            try
            {
                // A null form name is expected to fail with 'formName must NOT be null'.
                HttpTestUtil.validateFormParameterExistsAndIsHidden(response, null, "formParam");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "formName must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }

            try
            {
                // A null parameter name is expected to fail with 'paramName must NOT be null'.
                HttpTestUtil.validateFormParameterExistsAndIsHidden(response, "ThisIsMyForm", null);
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "paramName must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The only hidden input is formParamXXXX, so formParam does not exist. The helper uses one
     * message, 'Parameter either did not exist or was not hidden -->formParam', whether the input
     * is missing or visible.
     */
    public void testValidateFormParameterExistsAndIsHidden_ResponseAndFormNameAndParamName_ParamIsNotThere() throws Exception
    {

        File file = null;

        try
        {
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
                            "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n" +
                            "        </td></tr>\r\n" +
                            "        <tr><td>\r\n" +
                            "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
                            "        </td></tr>\r\n" +
                            "      </table>\r\n" +
                            "    </form>\r\n" +
                            "  </body>\r\n"
                            +
                            "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            try
            {
                HttpTestUtil.validateFormParameterExistsAndIsHidden(response, "ThisIsMyForm", "formParam");
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "Parameter either did not exist or was not hidden -->formParam",
                        chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The input here has no type attribute and the name formParamXXXX. The check still ends in the
     * same combined 'did not exist or was not hidden' message.
     */
    public void testValidateFormParameterExistsAndIsHidden_ResponseAndFormNameAndParamName_ParamIsThereAndIsNotHidden() throws Exception
    {

        File file = null;

        try
        {
            String HTML =
                    "<html>\r\n" +
                            "  <head><title>test</title></head>\r\n" +
                            "  <body>\r\n" +
                            "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                            "    </form>\r\n" +
                            "    <form name=\"ThisIsMyForm\">\r\n" +
                            "      <input name=\"formParamXXXX\" value=\"570004\">\r\n" +
                            "      <table id=\"stuff\">\r\n" +
                            "        <tr><td>\r\n" +
                            "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n" +
                            "        </td></tr>\r\n" +
                            "        <tr><td>\r\n" +
                            "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
                            "        </td></tr>\r\n" +
                            "      </table>\r\n" +
                            "    </form>\r\n" +
                            "  </body>\r\n"
                            +
                            "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            try
            {
                HttpTestUtil.validateFormParameterExistsAndIsHidden(response, "ThisIsMyForm", "formParam");
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "Parameter either did not exist or was not hidden -->formParam",
                        chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * Four-argument form: the hidden parameter must also carry the value 570004, which it does, so
     * the call returns normally.
     */
    public void testValidateFormParameterExistsAndIsHidden_ResponseAndFormNameAndParamNameAndValue_ParamIsThereAndIsHiddenAndValueIsEqual() throws Exception
    {
        File file = null;

        try
        {
            String HTML =
                    "<html>\r\n" +
                            "  <head><title>test</title></head>\r\n" +
                            "  <body>\r\n" +
                            "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                            "    </form>\r\n" +
                            "    <form name=\"ThisIsMyForm\">\r\n" +
                            "      <input type=\"hidden\" name=\"formParam\" value=\"570004\">\r\n" +
                            "      <table id=\"stuff\">\r\n" +
                            "        <tr><td>\r\n" +
                            "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n" +
                            "        </td></tr>\r\n" +
                            "        <tr><td>\r\n" +
                            "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
                            "        </td></tr>\r\n" +
                            "      </table>\r\n" +
                            "    </form>\r\n" +
                            "  </body>\r\n"
                            +
                            "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            HttpTestUtil.validateFormParameterExistsAndIsHidden(response, "ThisIsMyForm", "formParam", "570004");
            // fall through and exit normally
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The hidden input exists with value 570004 but foobar is expected. The value comparison
     * throws a ComparisonFailure, checked field by field by validateComparisonFailure.
     */
    public void testValidateFormParameterExistsAndIsHidden_ResponseAndFormNameAndParamNameAndValue_ParamIsThereAndIsHiddenAndValueIsNotEqual() throws Exception
    {
        File file = null;

        try
        {
            String HTML =
                    "<html>\r\n" +
                            "  <head><title>test</title></head>\r\n" +
                            "  <body>\r\n" +
                            "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                            "    </form>\r\n" +
                            "    <form name=\"ThisIsMyForm\">\r\n" +
                            "      <input type=\"hidden\" name=\"formParam\" value=\"570004\">\r\n" +
                            "      <table id=\"stuff\">\r\n" +
                            "        <tr><td>\r\n" +
                            "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n" +
                            "        </td></tr>\r\n" +
                            "        <tr><td>\r\n" +
                            "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
                            "        </td></tr>\r\n" +
                            "      </table>\r\n" +
                            "    </form>\r\n" +
                            "  </body>\r\n"
                            +
                            "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            try
            {
                HttpTestUtil.validateFormParameterExistsAndIsHidden(response, "ThisIsMyForm", "formParam", "foobar");
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                // Expected foobar, actual 570004. The detail text names the parameter after an
                // arrow: 'Value for hidden parameter -->formParam'.
                validateComparisonFailure(ex, "Value for hidden parameter -->formParam", "foobar", "570004");
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    public void testValidateFormParameterExistsAndIsHidden_ResponseAndFormNameAndParamNameAndValue_ParameterIsNull() throws Exception
    {
        try
        {
            // The cast picks the overload whose first parameter is a WebResponse, as opposed to
            // the one taking a WebForm.
            HttpTestUtil.validateFormParameterExistsAndIsHidden((WebResponse) null, "ThisIsMyForm", "formParam", "570004");
            fail("Should have caused an AssertionFailedError exception");
        }
        catch (AssertionFailedError ex)
        {
            assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }

        File file = null;

        try
        {
            String HTML =
                    "<html>\r\n" +
                            "  <head><title>test</title></head>\r\n" +
                            "  <body>\r\n" +
                            "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                            "    </form>\r\n" +
                            "    <form name=\"ThisIsMyForm\">\r\n" +
                            "      <input type=\"hidden\" name=\"formParam\" value=\"570004\">\r\n" +
                            "      <table id=\"stuff\">\r\n" +
                            "        <tr><td>\r\n" +
                            "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n" +
                            "        </td></tr>\r\n" +
                            "        <tr><td>\r\n" +
                            "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
                            "        </td></tr>\r\n" +
                            "      </table>\r\n" +
                            "    </form>\r\n" +
                            "  </body>\r\n"
                            +
                            "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            try
            {
                // A null form name is expected to fail with 'formName must NOT be null'.
                HttpTestUtil.validateFormParameterExistsAndIsHidden(response, null, "formParam", "570004");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "formName must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }

            try
            {
                // A null parameter name is expected to fail with 'paramName must NOT be null',
                // even though a value is supplied.
                HttpTestUtil.validateFormParameterExistsAndIsHidden(response, "ThisIsMyForm", null, "570004");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "paramName must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * When the named parameter is missing, the four-argument form fails on existence before any
     * value comparison, with the combined 'did not exist or was not hidden' text.
     */
    public void testValidateFormParameterExistsAndIsHidden_ResponseAndFormNameAndParamNameAndValue_ParamIsNotThere() throws Exception
    {

        File file = null;

        try
        {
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
                            "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n" +
                            "        </td></tr>\r\n" +
                            "        <tr><td>\r\n" +
                            "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
                            "        </td></tr>\r\n" +
                            "      </table>\r\n" +
                            "    </form>\r\n" +
                            "  </body>\r\n"
                            +
                            "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            try
            {
                HttpTestUtil.validateFormParameterExistsAndIsHidden(response, "ThisIsMyForm", "formParam", "570004");
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "Parameter either did not exist or was not hidden -->formParam",
                        chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The input is visible and named formParamXXXX, so the value 570004 is never compared and the
     * combined existence message is reported.
     */
    public void testValidateFormParameterExistsAndIsHidden_ResponseAndFormNameAndParamNameAndValue_ParamIsThereAndIsNotHidden() throws Exception
    {
        File file = null;
        try
        {
            String HTML =
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                "    </form>\r\n" +
                "    <form name=\"ThisIsMyForm\">\r\n" +
                "      <input name=\"formParamXXXX\" value=\"570004\">\r\n" +
                "      <table id=\"stuff\">\r\n" +
                "        <tr><td>\r\n" +
                "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n" +
                "        </td></tr>\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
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
                HttpTestUtil.validateFormParameterExistsAndIsHidden(response, "ThisIsMyForm", "formParam", "570004");
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "Parameter either did not exist or was not hidden -->formParam", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * Form-based variant, taking the form, parameter name and value. The hidden formParam holds
     * 570004, so the check passes.
     */
    public void testValidateFormParameterExistsAndIsHidden_FormAndParamNameAndValue_ParamIsThereAndIsHiddenAndValueIsEqual() throws Exception
    {
        File file = null;
        try
        {
            String HTML =
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                "    </form>\r\n" +
                "    <form name=\"ThisIsMyForm\">\r\n" +
                "      <input type=\"hidden\" name=\"formParam\" value=\"570004\">\r\n" +
                "      <table id=\"stuff\">\r\n" +
                "        <tr><td>\r\n" +
                "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n" +
                "        </td></tr>\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
                "        </td></tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");
            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            WebForm form = response.getFormWithName("ThisIsMyForm");

            HttpTestUtil.validateFormParameterExistsAndIsHidden(form, "formParam", "570004");
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * Form-based variant with a mismatched value. It yields the same ComparisonFailure details as
     * the response-based one: expected foobar, actual 570004.
     */
    public void testValidateFormParameterExistsAndIsHidden_FormAndParamNameAndValue_ParamIsThereAndIsHiddenAndValueIsNotEqual() throws Exception
    {
        File file = null;
        try
        {
            String HTML =
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                "    </form>\r\n" +
                "    <form name=\"ThisIsMyForm\">\r\n" +
                "      <input type=\"hidden\" name=\"formParam\" value=\"570004\">\r\n" +
                "      <table id=\"stuff\">\r\n" +
                "        <tr><td>\r\n" +
                "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n" +
                "        </td></tr>\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
                "        </td></tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");
            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            WebForm form = response.getFormWithName("ThisIsMyForm");

            try
            {
                HttpTestUtil.validateFormParameterExistsAndIsHidden(form, "formParam", "foobar");
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                validateComparisonFailure(ex, "Value for hidden parameter -->formParam",
                    "foobar",
                    "570004");
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * Checks the three parts of a JUnit 3 ComparisonFailure separately. getMessage would merge
     * them into one string with an expected/actual suffix, so the raw expected, actual and detail
     * values are read from private fields through reflection. A change to those JUnit or JDK field
     * names makes getDeclaredField throw NoSuchFieldException.
     */
    private void validateComparisonFailure(AssertionFailedError ex, String detailMessage, String expected, String actual) throws NoSuchFieldException, IllegalAccessException
    {
        // Only a ComparisonFailure has the fActual and fExpected fields read next. A plain
        // AssertionFailedError would make the Field.get calls throw IllegalArgumentException, so
        // the type is asserted first.
        assertTrue(ex instanceof ComparisonFailure);

        // But to validate the details of the exception, well we have to resort to tricks ...

        Field fActual = ComparisonFailure.class.getDeclaredField("fActual");
        // The field is private, so access has to be enabled before get() can read it.
        fActual.setAccessible(true);
        assertEquals("wrong actual value", actual, fActual.get(ex));
        Field fExpected = ComparisonFailure.class.getDeclaredField("fExpected");
        fExpected.setAccessible(true);
        assertEquals("Wrong expected value", expected, fExpected.get(ex));
        // Throwable.detailMessage holds the message exactly as passed to the constructor, without
        // the expected/actual suffix ComparisonFailure adds in getMessage.
        Field fDetailMessage = Throwable.class.getDeclaredField("detailMessage");
        fDetailMessage.setAccessible(true);
        // The raw detail may start with a newline, so it goes through chopStartingCR like every
        // other message check.
        assertEquals("Wrong details message", detailMessage, chopStartingCR((String)fDetailMessage.get(ex)));
    }

    /**
     * The cast selects the form-based overload. A null form fails with 'form must NOT be null',
     * and a null parameter name with 'paramName must NOT be null'.
     */
    public void testValidateFormParameterExistsAndIsHidden_FormAndParamNameAndValue_ParameterIsNull() throws Exception
    {
        try
        {
            HttpTestUtil.validateFormParameterExistsAndIsHidden((WebForm)null, "formParam", "570004");
            fail("Should have caused an AssertionFailedError exception");
        }
        catch (AssertionFailedError ex)
        {
            assertEquals("wrong message", "form must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }

        File file = null;
        try
        {
            String HTML =
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                "    </form>\r\n" +
                "    <form name=\"ThisIsMyForm\">\r\n" +
                "      <input type=\"hidden\" name=\"formParam\" value=\"570004\">\r\n" +
                "      <table id=\"stuff\">\r\n" +
                "        <tr><td>\r\n" +
                "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n" +
                "        </td></tr>\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
                "        </td></tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");
            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            WebForm form = response.getFormWithName("ThisIsMyForm");

            try
            {
                HttpTestUtil.validateFormParameterExistsAndIsHidden(form, null, "570004");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "paramName must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * Form-based variant where only formParamXXXX exists. It fails on existence with the combined
     * message, never reaching the value 570004.
     */
    public void testValidateFormParameterExistsAndIsHidden_FormAndParamNameAndValue_ParamIsNotThere() throws Exception
    {
        File file = null;
        try
        {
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
                "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n" +
                "        </td></tr>\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
                "        </td></tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            WebForm form = response.getFormWithName("ThisIsMyForm");

            try
            {
                HttpTestUtil.validateFormParameterExistsAndIsHidden(form, "formParam", "570004");
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "Parameter either did not exist or was not hidden -->formParam", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * Form-based variant with a visible, differently named input. It fails with the same combined
     * existence message.
     */
    public void testValidateFormParameterExistsAndIsHidden_FormAndParamNameAndValue_ParamIsThereAndIsNotHidden() throws Exception
    {
        File file = null;
        try
        {
            String HTML =
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                "    </form>\r\n" +
                "    <form name=\"ThisIsMyForm\">\r\n" +
                "      <input name=\"formParamXXXX\" value=\"570004\">\r\n" +
                "      <table id=\"stuff\">\r\n" +
                "        <tr><td>\r\n" +
                "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n" +
                "        </td></tr>\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
                "        </td></tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            WebForm form = response.getFormWithName("ThisIsMyForm");

            try
            {
                HttpTestUtil.validateFormParameterExistsAndIsHidden(form, "formParam", "570004");
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "Parameter either did not exist or was not hidden -->formParam", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * formParam is a plain input without type hidden, so validateFormParameterExistsAndIsNotHidden
     * passes.
     */
    public void testValidateFormParameterExistsAndIsNotHidden_ResponseAndFormNameAndParamName_ParamIsThereAndIsNotHidden() throws Exception
    {
        File file = null;
        try
        {
            String HTML =
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                "    </form>\r\n" +
                "    <form name=\"ThisIsMyForm\">\r\n" +
                "      <input name=\"formParam\" value=\"570004\">\r\n" +
                "      <table id=\"stuff\">\r\n" +
                "        <tr><td>\r\n" +
                "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n" +
                "        </td></tr>\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
                "        </td></tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            HttpTestUtil.validateFormParameterExistsAndIsNotHidden(response, "ThisIsMyForm", "formParam");
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    public void testValidateFormParameterExistsAndIsNotHidden_ResponseAndFormNameAndParamName_ParameterIsNull() throws Exception
    {
        try
        {
            // The cast to WebResponse keeps the call from being ambiguous with any overload whose
            // first parameter is a form.
            HttpTestUtil.validateFormParameterExistsAndIsNotHidden((WebResponse)null, "ThisIsMyForm", "formParam");
            fail("Should have caused an AssertionFailedError exception");
        }
        catch (AssertionFailedError ex)
        {
            assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }

        File file = null;
        try
        {
            String HTML =
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                "    </form>\r\n" +
                "    <form name=\"ThisIsMyForm\">\r\n" +
                "      <input name=\"formParam\" value=\"570004\">\r\n" +
                "      <table id=\"stuff\">\r\n" +
                "        <tr><td>\r\n" +
                "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n" +
                "        </td></tr>\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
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
                // A null form name is expected to fail with 'formName must NOT be null'.
                HttpTestUtil.validateFormParameterExistsAndIsNotHidden(response, null, "formParam");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "formName must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }

            try
            {
                // A null parameter name is expected to fail with 'paramName must NOT be null'.
                HttpTestUtil.validateFormParameterExistsAndIsNotHidden(response, "ThisIsMyForm", null);
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "paramName must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * Only formParamXXXX exists, so the not-hidden check fails. Its combined message says 'was
     * hidden' where the hidden check says 'was not hidden'.
     */
    public void testValidateFormParameterExistsAndIsNotHidden_ResponseAndFormNameAndParamName_ParamIsNotThere() throws Exception
    {
        File file = null;
        try
        {
            String HTML =
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                "    </form>\r\n" +
                "    <form name=\"ThisIsMyForm\">\r\n" +
                "      <input name=\"formParamXXXX\" value=\"570004\">\r\n" +
                "      <table id=\"stuff\">\r\n" +
                "        <tr><td>\r\n" +
                "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n" +
                "        </td></tr>\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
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
                HttpTestUtil.validateFormParameterExistsAndIsNotHidden(response, "ThisIsMyForm", "formParam");
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "Parameter either did not exist or was hidden -->formParam", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The only input is a hidden formParamXXXX. The check for a visible formParam fails with
     * 'Parameter either did not exist or was hidden -->formParam'.
     */
    public void testValidateFormParameterExistsAndIsNotHidden_ResponseAndFormNameAndParamName_ParamIsThereAndIsHidden() throws Exception
    {
        File file = null;
        try
        {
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
                "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n" +
                "        </td></tr>\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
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
                HttpTestUtil.validateFormParameterExistsAndIsNotHidden(response, "ThisIsMyForm", "formParam");
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "Parameter either did not exist or was hidden -->formParam", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * refresh receives the conversation and the current page. This page has the title test, no
     * '<%' and no system-error text, so none of the checks shown by the failing tests below fire,
     * and the call returns normally.
     */
    public void testRefresh_Success() throws Exception
    {
        File file = null;
        try
        {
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
                "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n" +
                "        </td></tr>\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
                "        </td></tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            HttpTestUtil.refresh(wc, response);
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * Both arguments are guarded: a null conversation fails with 'wc must NOT be null', then a
     * null response with 'response must NOT be null'.
     */
    public void testRefresh_ParameterIsNull() throws Exception
    {
        File file = null;
        try
        {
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
                "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n" +
                "        </td></tr>\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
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
                HttpTestUtil.refresh(null, response);
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "wc must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }

            try
            {
                HttpTestUtil.refresh(wc, null);
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The title 'Destiny Application' is treated as a page whose title was never set, so refresh
     * fails with a message quoting that default title.
     */
    public void testRefresh_DefaultPageTitle() throws Exception
    {
        File file = null;
        try
        {
            String HTML =
                "<html>\r\n" +
                "  <head><title>Destiny Application</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"common_servlet_ProductViewTypeForm\">\r\n" +
                "    </form>\r\n" +
                "    <form name=\"ThisIsMyForm\">\r\n" +
                "      <input type=\"hidden\" name=\"formParamXXXX\" value=\"570004\">\r\n" +
                "      <table id=\"stuff\">\r\n" +
                "        <tr><td>\r\n" +
                "          <input type=\"file\" name=\"fileToUpload\" size=\"30\" value=\"\">\r\n" +
                "        </td></tr>\r\n" +
                "        <tr><td>\r\n" +
                "          <a href=\"www.somewhere.com\" id=\"Now\">TEXTXXXX</a>\r\n" +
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
                HttpTestUtil.refresh(wc, response);
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "Page title was not set, it was set as the default page title of 'Destiny Application'", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * A JSP expression marker in the body must make refresh fail with "Should NOT have found '<%'
     * within the response".
     */
    public void testRefresh_ContainsUncompiledServletCode() throws Exception
    {
        File file = null;
        try
        {
            // The page is assembled line by line with CRLF endings so the marker line can be added
            // as its own table row.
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
            // This literal <%= fragment in the body is what trips the check after parsing.
            buffer.append("          <%= Oh - This is SOOOOO bad!!! %>").append(newline);
            buffer.append("        </td></tr>").append(newline);
            buffer.append("      </table>").append(newline);
            buffer.append("    </form>").append(newline);
            buffer.append("  </body>").append(newline);
            buffer.append("</html>");
            String HTML = buffer.toString();
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            try
            {
                HttpTestUtil.refresh(wc, response);
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "Should NOT have found '<%' within the response", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The two sentences in the last cell, beginning 'The system has encountered an error', are
     * what refresh reports as 'system errors within the response'.
     */
    public void testRefresh_ContainsSystemErrorMessage() throws Exception
    {
        File file = null;
        try
        {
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
            // Both sentences sit in one cell, split across two lines, matching the layout an error
            // page would produce.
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
            try
            {
                HttpTestUtil.refresh(wc, response);
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "Should NOT have found system errors within the response", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The image inside the GoofyLink anchor has alt and title ohboy, and
     * followLinkWithImageTextNoAssert is asked for ohboy. The page also contains the system-error
     * sentences that make refresh fail, yet no AssertionFailedError is expected from this call.
     */
    public void testFollowLinkWithImageTextNoAssert_Success() throws Exception
    {
        File file = null;
        try
        {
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

            // Only normal completion is checked; the page the link leads to is not inspected.
            HttpTestUtil.followLinkWithImageTextNoAssert(response, "ohboy");
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The NoAssert variant still guards its arguments: 'response must NOT be null', then
     * 'imageText must NOT be null'.
     */
    public void testFollowLinkWithImageTextNoAssert_ParameterIsNull() throws Exception
    {
        try
        {
            HttpTestUtil.followLinkWithImageTextNoAssert(null, "ohboy");
            fail("Should have caused an AssertionFailedError exception");
        }
        catch (AssertionFailedError ex)
        {
            assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }

        File file = null;
        try
        {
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
            try
            {
                HttpTestUtil.followLinkWithImageTextNoAssert(response, null);
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "imageText must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * No image carries the text notthere, and the NoAssert variant must still return normally
     * instead of failing.
     */
    public void testFollowLinkWithImageTextNoAssert_LinkIsNotThere() throws Exception
    {
        File file = null;
        try
        {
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
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    public void testFollowLinkWithImageText_ResponseAndImageText_ParameterIsNull() throws Exception
    {
        try
        {
            // The cast chooses the WebResponse overload. A TableCell overload with the same two
            // arguments also exists and would otherwise make a bare null ambiguous.
            HttpTestUtil.followLinkWithImageText((WebResponse) null, "ohboy");
            fail("Should have caused an AssertionFailedError exception");
        }
        catch (AssertionFailedError ex)
        {
            assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }

        File file = null;
        try
        {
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
            try
            {
                HttpTestUtil.followLinkWithImageText(response, null);
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "imageText must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The asserting variant fails when no link image matches, with the text 'could not find link
     * with image text: notthere'.
     */
    public void testFollowLinkWithImageText_ResponseAndImageText_LinkIsNotThere() throws Exception
    {
        File file = null;
        try
        {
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
            try
            {
                HttpTestUtil.followLinkWithImageText(response, "notthere");
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "could not find link with image text: notthere", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * followLinkWithIDNoAssert follows the anchor with id GoofyLink and must return normally.
     */
    public void testFollowLinkWithIDNoAssert_Success() throws Exception
    {
        File file = null;
        try
        {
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
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The id variant guards with 'response must NOT be null' and 'id must NOT be null'.
     */
    public void testFollowLinkWithIDNoAssert_ParameterIsNull() throws Exception
    {
        try
        {
            HttpTestUtil.followLinkWithIDNoAssert(null, "GoofyLink");
            fail("Should have caused an AssertionFailedError exception");
        }
        catch (AssertionFailedError ex)
        {
            assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }

        File file = null;
        try
        {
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
            try
            {
                HttpTestUtil.followLinkWithIDNoAssert(response, null);
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "id must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * No anchor has id idNotThere, and the NoAssert variant returns normally instead of failing.
     */
    public void testFollowLinkWithIDNoAssert_LinkIsNotThere() throws Exception
    {
        File file = null;
        try
        {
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

            HttpTestUtil.followLinkWithIDNoAssert(response, "idNotThere");
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The cast picks the WebResponse overload over the TableCell one. The same two guard messages
     * apply as in the NoAssert variant.
     */
    public void testFollowLinkWithID_ResponseAndId_ParameterIsNull() throws Exception
    {
        try
        {
            HttpTestUtil.followLinkWithID((WebResponse) null, "GoofyLink");
            fail("Should have caused an AssertionFailedError exception");
        }
        catch (AssertionFailedError ex)
        {
            assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }

        File file = null;
        try
        {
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
            try
            {
                HttpTestUtil.followLinkWithID(response, null);
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "id must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The asserting id variant fails when nothing matches, with 'could not find link with ID:
     * idNotThere'.
     */
    public void testFollowLinkWithID_ResponseAndId_LinkIsNotThere() throws Exception
    {
        File file = null;
        try
        {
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
            try
            {
                HttpTestUtil.followLinkWithID(response, "idNotThere");
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "could not find link with ID: idNotThere", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The boolean flag does not switch off the guards. With true and with false, a null response
     * and a null image text both fail with the usual messages.
     */
    public void testFollowLinkWithImageText_ResponseAndImageTextAndSkipAsserts_ParameterIsNull() throws Exception
    {
        try
        {
            HttpTestUtil.followLinkWithImageText((WebResponse) null, "ohboy", true);
            fail("Should have caused an AssertionFailedError exception");	
        }
        catch (AssertionFailedError ex)
        {
            assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }
        try
        {
            HttpTestUtil.followLinkWithImageText((WebResponse) null, "ohboy", false);
            fail("Should have caused an AssertionFailedError exception");	
        }
        catch (AssertionFailedError ex)
        {
            assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }

        File file = null;
        try
        {
            // Same page as the StringBuilder versions, written as one concatenated literal.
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
            try
            {
                HttpTestUtil.followLinkWithImageText(response, null, true);
                fail("Should have caused an AssertionFailedError exception");	
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "imageText must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
            try
            {
                HttpTestUtil.followLinkWithImageText(response, null, false);
                fail("Should have caused an AssertionFailedError exception");	
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "imageText must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * With the flag false and no matching image, the failure text equals the one from the
     * two-argument overload.
     */
    public void testFollowLinkWithImageText_ResponseAndImageTextAndSkipAsserts_LinkIsNotThere() throws Exception
    {
        File file = null;
        try
        {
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
            try
            {
                HttpTestUtil.followLinkWithImageText(response, "notthere", false);
                fail("Should have caused an AssertionFailedError exception");	
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "could not find link with image text: notthere", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The three-argument id variant checks its response and id arguments for null whatever the
     * flag's value.
     */
    public void testFollowLinkWithID_ResponseAndImageTextAndSkipAsserts_ParameterIsNull() throws Exception
    {
        try
        {
            HttpTestUtil.followLinkWithID((WebResponse) null, "GoofyLink", true);
            fail("Should have caused an AssertionFailedError exception");	
        }
        catch (AssertionFailedError ex)
        {
            assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }
        try
        {
            HttpTestUtil.followLinkWithID((WebResponse) null, "GoofyLink", false);
            fail("Should have caused an AssertionFailedError exception");	
        }
        catch (AssertionFailedError ex)
        {
            assertEquals("wrong message", "response must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }

        File file = null;
        try
        {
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
            try
            {
                HttpTestUtil.followLinkWithID(response, null, true);
                fail("Should have caused an AssertionFailedError exception");	
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "id must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
            try
            {
                HttpTestUtil.followLinkWithID(response, null, false);
                fail("Should have caused an AssertionFailedError exception");	
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "id must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * With the flag false and no matching id, the message is 'could not find link with ID:
     * notthere', the same as the two-argument form.
     */
    public void testFollowLinkWithID_ResponseAndImageTextAndSkipAsserts_LinkIsNotThere() throws Exception
    {
        File file = null;
        try
        {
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
            try
            {
                HttpTestUtil.followLinkWithID(response, "notthere", false);
                fail("Should have caused an AssertionFailedError exception");	
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "could not find link with ID: notthere", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * Cell-based variant: a null cell fails with 'cell must NOT be null'. Then the first cell,
     * which holds the GoofyLink image anchor, with null image text fails with 'imageText must NOT
     * be null'.
     */
    public void testFollowLinkWithImageText_CellAndImageText_ParameterIsNull() throws Exception
    {
        try
        {
            HttpTestUtil.followLinkWithImageText((TableCell) null, "ohboy");
            fail("Should have caused an AssertionFailedError exception");	
        }
        catch (AssertionFailedError ex)
        {
            assertEquals("wrong message", "cell must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }

        File file = null;
        try
        {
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
            // The table is fetched with HttpUnit's own getTableWithID, so this test does not
            // depend on HttpTestUtil.getTable.
            WebTable table = response.getTableWithID("stuff");
            // Cell (0, 0) is the first row's only cell, the one containing the ohboy image link.
            TableCell cell = table.getTableCell(0, 0);
            try
            {
                HttpTestUtil.followLinkWithImageText(cell, null);
                fail("Should have caused an AssertionFailedError exception");	
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "imageText must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The cell holds only the ohboy image link, so asking for notthere fails with the same text as
     * the response-based variant.
     */
    public void testFollowLinkWithImageText_CellAndImageText_LinkIsNotThere() throws Exception
    {
        File file = null;
        try
        {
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
            try
            {
                HttpTestUtil.followLinkWithImageText(cell, "notthere");
                fail("Should have caused an AssertionFailedError exception");	
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "could not find link with image text: notthere", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * Cell-based id lookup: a null cell fails with 'cell must NOT be null', and a null id with 'id
     * must NOT be null'.
     */
    public void testFollowLinkWithID_CellAndId_ParameterIsNull() throws Exception
    {
        try
        {
            HttpTestUtil.followLinkWithID((TableCell) null, "GoofyLink");
            fail("Should have caused an AssertionFailedError exception");	
        }
        catch (AssertionFailedError ex)
        {
            assertEquals("wrong message", "cell must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }

        File file = null;
        try
        {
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
            try
            {
                HttpTestUtil.followLinkWithID(cell, null);
                fail("Should have caused an AssertionFailedError exception");	
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "id must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * Inside cell (0, 0) the only anchor id is GoofyLink, so idNotThere fails with 'could not find
     * link with ID: idNotThere'.
     */
    public void testFollowLinkWithID_CellAndId_LinkIsNotThere() throws Exception
    {
        File file = null;
        try
        {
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
            try
            {
                HttpTestUtil.followLinkWithID(cell, "idNotThere");
                fail("Should have caused an AssertionFailedError exception");	
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "could not find link with ID: idNotThere", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * Prefix lookup inside a cell. A null cell fails with 'cell must NOT be null', and a null
     * prefix with 'idPrefix must NOT be null'. A prefix such as Goofy would match GoofyLink.
     */
    public void testFollowLinkWithIDStartingWith_CellAndId_ParameterIsNull() throws Exception
    {
        try
        {
            HttpTestUtil.followLinkWithIDStartingWith((TableCell) null, "Goofy");
            fail("Should have caused an AssertionFailedError exception");	
        }
        catch (AssertionFailedError ex)
        {
            assertEquals("wrong message", "cell must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
        }

        File file = null;
        try
        {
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
            try
            {
                HttpTestUtil.followLinkWithIDStartingWith(cell, null);
                fail("Should have caused an AssertionFailedError exception");	
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "idPrefix must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * No anchor id in the cell starts with idNotThere, so the failure says 'could not find link
     * with ID starting with: idNotThere'.
     */
    public void testFollowLinkWithIDStartingWith_CellAndId_LinkIsNotThere() throws Exception
    {
        File file = null;
        try
        {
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
            try
            {
                HttpTestUtil.followLinkWithIDStartingWith(cell, "idNotThere");
                fail("Should have caused an AssertionFailedError exception");	
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "could not find link with ID starting with: idNotThere", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * validateMultiLineStrings compares texts line by line with line endings ignored. Worked
     * cases: 'la\nla' equals 'la\r\nla', and also 'la\r\nla\n', so a trailing line break does not
     * matter. 'la\nla' differs from 'la\r\na', and 'la\r\nla' differs from 'la'. An empty string
     * differs from 'a', and two nulls are equal.
     */
    public void testValidateMultiLineStrings() throws Exception
    {
        assertTrue(!HttpTestUtil.validateMultiLineStrings("a",""));
        assertTrue(!HttpTestUtil.validateMultiLineStrings("","a"));
        assertTrue(!HttpTestUtil.validateMultiLineStrings("la\r\nla","la"));
        // The second lines differ, la against a, while the first lines match, so the comparison
        // covers every line, not just the first.
        assertTrue(!HttpTestUtil.validateMultiLineStrings("la\nla","la\r\na"));
        // Both null counts as equal, so callers need not guard null before comparing.
        assertTrue(  HttpTestUtil.validateMultiLineStrings(null,null));
        assertTrue(  HttpTestUtil.validateMultiLineStrings("",""));
        assertTrue(  HttpTestUtil.validateMultiLineStrings("a","a"));
        assertTrue(  HttpTestUtil.validateMultiLineStrings("la\nla","la\nla"));
        assertTrue(  HttpTestUtil.validateMultiLineStrings("la\nla","la\r\nla"));
        // The trailing newline on the right produces no extra line that would break equality with
        // 'la\nla'.
        assertTrue(  HttpTestUtil.validateMultiLineStrings("la\nla","la\r\nla\n"));
    }

    public void testHttpPost() throws Exception
    {
    }

    public void testHttpPostToFIA() throws Exception
    {
    }

    /**
     * Opens a connection with DbUtilCommon's local SQL Server settings and admin login constants,
     * so it needs that database to be reachable. Both the database name and the address read from
     * the connection must be non-null. closeNoThrow releases the connection in finally.
     */
    public void testGetDbInfoFromConnection() throws Exception
    {
        Connection conn = DbUtilCommon.getConnection(DbUtilCommon.MSSQL_LOCAL, DbUtilCommon.CIRCCATADMIN_LOGIN, DbUtilCommon.CIRCCATADMIN_PASSWORD);
        try
        {
            String dbName = HttpTestUtil.getDbNameFromConnection(conn);
            String dbAddress = HttpTestUtil.getDbAddressFromConnection(conn);

            assertNotNull("No db Name provided", dbName);
            assertNotNull("No db Address provided", dbAddress);
        }
        finally
        {
            DbUtilCommon.closeNoThrow(conn);
        }
    }

    /**
     * dropDownExists must be true for a select with options, an empty select, and one written in
     * uppercase SELECT/NAME. It must be false for a name that does not exist at all and for
     * noSelect, which is a form parameter but a hidden input, not a select.
     */
    public void testValidateDropDownExists() throws Exception
    {
        File file = null;
        try
        {
            final String HTML =
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"booyeah\">\r\n" +
                "      <table id=\"stuff\">\r\n" +
                "        <tr><td>\r\n" +
                "          <select name=\"withOptions\"><option value=\"A\">One</option><option value=\"B\">Two</option></select>\r\n" +
                "          <select name=\"withoutOptions\"></select>\r\n" +
                "          <SELECT NAME=\"UPPERCASE\"></select>\r\n" +
                "          <input type=\"hidden\" name=\"noSelect\" value=\"duh\"></select>\r\n" +
                "        </td></tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            // getForm with an explicit name picks booyeah directly; the page has no other form.
            WebForm form = HttpTestUtil.getForm(response, "booyeah");
            assertTrue("dropdown exists with options", HttpTestUtil.dropDownExists(form, "withOptions"));
            assertTrue("dropdown exists with options", HttpTestUtil.dropDownExists(form, "withoutOptions"));
            // The uppercase markup is still found by the name UPPERCASE, so tag case does not
            // matter but the name must match as written.
            assertTrue("dropdown exists with options", HttpTestUtil.dropDownExists(form, "UPPERCASE"));
            assertFalse("dropdown doesn't exist nor does a form parameter", HttpTestUtil.dropDownExists(form, "noParam"));
            // A hidden input named noSelect is present, and the result is still false, so a
            // matching parameter name alone is not enough.
            assertFalse("dropdown exists with options", HttpTestUtil.dropDownExists(form, "noSelect"));
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * Inputs and expected results alternate in DATA. Text between //RemoveBlockStart and a later
     * //RemoveBlockEnd is cut out, markers included. A start with no end, or an end that comes
     * before the start, is left unchanged. Worked: '012' + block + '345' + block + '678' becomes
     * 012345678, showing that every block is removed.
     */
    public void testRemoveMarkedBlock() throws Exception
    {
        //even indexes are original string, odd are expected result
        final String[] DATA = new String[]
        {
            "alkjajhakljfhaslkg",
            "alkjajhakljfhaslkg",
            "",
            "",
            "//RemoveBlockStartabc",
            "//RemoveBlockStartabc",
            "//RemoveBlockStartabc//RemoveBlockEnd",
            "",
            "//RemoveBlockEndabc//RemoveBlockStart",
            "//RemoveBlockEndabc//RemoveBlockStart",
            "012//RemoveBlockStartabc//RemoveBlockEnd345//RemoveBlockStartdef//RemoveBlockEnd678",
            "012345678"
        };
        // Steps by two so that DATA[i] is an input and DATA[i + 1] its expected output; i / 2
        // numbers the case in the failure text.
        for (int i = 0; i < DATA.length; i += 2)
        {
            assertEquals("index " + (i / 2), DATA[i + 1], HttpTestUtil.removeMarkedBlock(DATA[i]));
        }
    }

    /**
     * The page's only table has id WhatTheHeckNoMessageBox, so validateMessageBox fails with
     * 'Could not find table with ID: messageBox'. The table is located by that fixed id, whatever
     * its content.
     */
    public void testValidateMessageBoxWhenMessageBoxIsNotThere() throws Exception
    {
        File file = null;
        try
        {
            final String HTML =
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"booyeah\">\r\n" +
                "      <table id=\"WhatTheHeckNoMessageBox\" class=\"black\" align=\"center\" cellpadding=\"3\" cellspacing=\"1\" border=\"0\">\r\n" +
                "        <tr>\r\n" +
                "          <td>This is where the caution image would be</td>\r\n" +
                "          <td valign=\"baseline\" class=\"Error\">\r\n" +
                "            <center><b>Job submitted: blah blah blah blah</b></center>\r\n" +
                "          </td>\r\n" +
                "        </tr>\r\n" +
                "        <tr valign=\"top\" align=\"center\">\r\n" +
                "          <td class=\"ColRow\">\r\n" +
                "            You may continue yadda yadda\r\n" +
                "          </td>\r\n" +
                "        </tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            try
            {
                HttpTestUtil.validateMessageBox(response, "oh yeah - nothing there to get!");
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "Could not find table with ID: messageBox", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * A table with id messageBox exists, but row 0 has a single cell. The helper reaches for
     * column 1 of row 0, and the failure reports the missing column and the row's column count of
     * 1.
     */
    public void testValidateMessageBoxNonexistentColumn() throws Exception
    {
        File file = null;
        try
        {
            final String HTML =
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"booyeah\">\r\n" +
                "      <table id=\"messageBox\" class=\"black\" align=\"center\" cellpadding=\"3\" cellspacing=\"1\" border=\"0\">\r\n" +
                "        <tr>\r\n" +
                "          <td valign=\"baseline\" class=\"Error\">\r\n" +
                "            <center><b>Job submitted: blah blah blah blah</b></center>\r\n" +
                "          </td>\r\n" +
                "        </tr>\r\n" +
                "        <tr valign=\"top\" align=\"center\">\r\n" +
                "          <td class=\"ColRow\">\r\n" +
                "            You may continue yadda yadda\r\n" +
                "          </td>\r\n" +
                "        </tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            try
            {
                HttpTestUtil.validateMessageBox(response, "oh yeah - nothing there to get!");
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                // Worked: row 0 has one cell, so column index 1 is out of range, giving '# of row
                // columns=1'.
                assertEquals("wrong message", "Trying to access column 1 for table row 0 that doesn't exist, # of row columns=1", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The cell holds only text, so validateCellDoesNotContainNamedButton passes for myButton. The
     * null third argument is accepted here.
     */
    public void testValidateCellDoesNotContainNamedButton_ButtonNotThere() throws Exception
    {
        File file = null;
        try
        {
            final String HTML =
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"booyeah\">\r\n" +
                "      <table id=\"myTable\">\r\n" +
                "        <tr>\r\n" +
                "          <td>\r\n" +
                "            blah message\r\n" +
                "          </td>\r\n" +
                "        </tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            TableCell cell = HttpTestUtil.getTable(response, "myTable").getTableCell(0, 0);
            HttpTestUtil.validateCellDoesNotContainNamedButton(cell, "myButton", null);
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * An image input named myButton sits in the cell, so the negative check fails. The message
     * names the tag in uppercase, INPUT, and ends with a newline.
     */
    public void testValidateCellDoesNotContainNamedButton_ButtonThere() throws Exception
    {
        File file = null;
        try
        {
            final String HTML =
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"booyeah\">\r\n" +
                "      <table id=\"myTable\">\r\n" +
                "        <tr>\r\n" +
                "          <td>\r\n" +
                "            <input type=\"image\" name=\"myButton\" src=\"somepath\">\r\n" +
                "          </td>\r\n" +
                "        </tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            try
            {
                TableCell cell = HttpTestUtil.getTable(response, "myTable").getTableCell(0, 0);
                HttpTestUtil.validateCellDoesNotContainNamedButton(cell, "myButton", null);
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "HTML Control INPUT named 'myButton' was found in this table cell.\n", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The cell has no input, so validateCellContainsNamedButton fails with the 'was not found in
     * this table cell.' wording.
     */
    public void testValidateCellContainsNamedButton_ButtonNotThere() throws Exception
    {
        File file = null;
        try
        {
            final String HTML =
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"booyeah\">\r\n" +
                "      <table id=\"myTable\">\r\n" +
                "        <tr>\r\n" +
                "          <td>\r\n" +
                "            blah message\r\n" +
                "          </td>\r\n" +
                "        </tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            try
            {
                TableCell cell = HttpTestUtil.getTable(response, "myTable").getTableCell(0, 0);
                HttpTestUtil.validateCellContainsNamedButton(cell, "myButton", null);
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "HTML Control INPUT named 'myButton' was not found in this table cell.\n", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The image input named myButton is in the cell, so the positive button check returns
     * normally.
     */
    public void testValidateCellContainsNamedButton_ButtonThere() throws Exception
    {
        File file = null;
        try
        {
            final String HTML =
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"booyeah\">\r\n" +
                "      <table id=\"myTable\">\r\n" +
                "        <tr>\r\n" +
                "          <td>\r\n" +
                "            <input type=\"image\" name=\"myButton\" src=\"somepath\">\r\n" +
                "          </td>\r\n" +
                "        </tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            TableCell cell = HttpTestUtil.getTable(response, "myTable").getTableCell(0, 0);
            HttpTestUtil.validateCellContainsNamedButton(cell, "myButton", null);
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The five-argument input check takes the cell, the name and three further values, passed as
     * null here. With no input in the cell, the negative check passes.
     */
    public void testValidateCellDoesNotContainNamedInput_NamedInputNotThere() throws Exception
    {
        File file = null;
        try
        {
            final String HTML =
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"booyeah\">\r\n" +
                "      <table id=\"myTable\">\r\n" +
                "        <tr>\r\n" +
                "          <td>\r\n" +
                "            blah message\r\n" +
                "          </td>\r\n" +
                "        </tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            TableCell cell = HttpTestUtil.getTable(response, "myTable").getTableCell(0, 0);
            HttpTestUtil.validateCellDoesNotContainNamedInput(cell, "myButton", null, null, null);
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The image input named myButton is present, so the negative input check fails with the same
     * 'was found' message as the button check.
     */
    public void testValidateCellDoesNotContainNamedInput_NamedInputThere() throws Exception
    {
        File file = null;
        try
        {
            final String HTML =
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"booyeah\">\r\n" +
                "      <table id=\"myTable\">\r\n" +
                "        <tr>\r\n" +
                "          <td>\r\n" +
                "            <input type=\"image\" name=\"myButton\" src=\"somepath\">\r\n" +
                "          </td>\r\n" +
                "        </tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            try
            {
                TableCell cell = HttpTestUtil.getTable(response, "myTable").getTableCell(0, 0);
                HttpTestUtil.validateCellDoesNotContainNamedInput(cell, "myButton", null, null, null);
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "HTML Control INPUT named 'myButton' was found in this table cell.\n", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * No input in the cell: the positive input check fails with 'HTML Control INPUT named
     * 'myButton' was not found in this table cell.' plus a newline.
     */
    public void testValidateCellContainsNamedInput_NamedInputNotThere() throws Exception
    {
        File file = null;
        try
        {
            final String HTML =
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"booyeah\">\r\n" +
                "      <table id=\"myTable\">\r\n" +
                "        <tr>\r\n" +
                "          <td>\r\n" +
                "            blah message\r\n" +
                "          </td>\r\n" +
                "        </tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            try
            {
                TableCell cell = HttpTestUtil.getTable(response, "myTable").getTableCell(0, 0);
                HttpTestUtil.validateCellContainsNamedInput(cell, "myButton", null, null, null);
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "HTML Control INPUT named 'myButton' was not found in this table cell.\n", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The image input named myButton is present, so the positive input check returns normally.
     */
    public void testValidateCellContainsNamedInput_NamedInputThere() throws Exception
    {
        File file = null;
        try
        {
            final String HTML =
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"booyeah\">\r\n" +
                "      <table id=\"myTable\">\r\n" +
                "        <tr>\r\n" +
                "          <td>\r\n" +
                "            <input type=\"image\" name=\"myButton\" src=\"somepath\">\r\n" +
                "          </td>\r\n" +
                "        </tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            TableCell cell = HttpTestUtil.getTable(response, "myTable").getTableCell(0, 0);
            HttpTestUtil.validateCellContainsNamedInput(cell, "myButton", null, null, null);
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The generic control check takes the tag name as its second argument. It is given in
     * lowercase, input, and reported as INPUT, so the tag name is uppercased for the message.
     */
    public void testValidateCellContainsNamedControl_NamedControlNotThere() throws Exception
    {
        File file = null;
        try
        {
            final String HTML =
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"booyeah\">\r\n" +
                "      <table id=\"myTable\">\r\n" +
                "        <tr>\r\n" +
                "          <td>\r\n" +
                "            blah message\r\n" +
                "          </td>\r\n" +
                "        </tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            try
            {
                TableCell cell = HttpTestUtil.getTable(response, "myTable").getTableCell(0, 0);
                HttpTestUtil.validateCellContainsNamedControl(cell, "input", "myButton", null, null, null);
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                // The trimmed message is held in a local so it can be compared, and inspected, in
                // one place.
                String actualMsg = chopStartingCR(ex.getLocalizedMessage());
                assertEquals("wrong message", "HTML Control INPUT named 'myButton' was not found in this table cell.\n", actualMsg);
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The generic check finds the image input named myButton in the cell and returns normally.
     */
    public void testValidateCellContainsNamedControl_NamedControlThere() throws Exception
    {
        File file = null;
        try
        {
            final String HTML =
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"booyeah\">\r\n" +
                "      <table id=\"myTable\">\r\n" +
                "        <tr>\r\n" +
                "          <td>\r\n" +
                "            <input type=\"image\" name=\"myButton\" src=\"somepath\">\r\n" +
                "          </td>\r\n" +
                "        </tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            TableCell cell = HttpTestUtil.getTable(response, "myTable").getTableCell(0, 0);
            HttpTestUtil.validateCellContainsNamedControl(cell, "input", "myButton", null, null, null);
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * No input in the cell, so the generic negative control check passes.
     */
    public void testValidateCellDoesNotContainNamedControl_NamedControlNotThere() throws Exception
    {
        File file = null;
        try
        {
            final String HTML =
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"booyeah\">\r\n" +
                "      <table id=\"myTable\">\r\n" +
                "        <tr>\r\n" +
                "          <td>\r\n" +
                "            blah message\r\n" +
                "          </td>\r\n" +
                "        </tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            TableCell cell = HttpTestUtil.getTable(response, "myTable").getTableCell(0, 0);
            HttpTestUtil.validateCellDoesNotContainNamedControl(cell, "input", "myButton", null, null, null);
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * The generic negative check fails on the present image input, with the same 'was found' text
     * as the input-specific check.
     */
    public void testValidateCellDoesNotContainNamedControl_NamedControlThere() throws Exception
    {
        File file = null;
        try
        {
            final String HTML =
                "<html>\r\n" +
                "  <head><title>test</title></head>\r\n" +
                "  <body>\r\n" +
                "    <form name=\"booyeah\">\r\n" +
                "      <table id=\"myTable\">\r\n" +
                "        <tr>\r\n" +
                "          <td>\r\n" +
                "            <input type=\"image\" name=\"myButton\" src=\"somepath\">\r\n" +
                "          </td>\r\n" +
                "        </tr>\r\n" +
                "      </table>\r\n" +
                "    </form>\r\n" +
                "  </body>\r\n" +
                "</html>";

            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            try
            {
                TableCell cell = HttpTestUtil.getTable(response, "myTable").getTableCell(0, 0);
                HttpTestUtil.validateCellDoesNotContainNamedControl(cell, "input", "myButton", null, null, null);
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                String actualMsg = chopStartingCR(ex.getLocalizedMessage());
                assertEquals("wrong message", "HTML Control INPUT named 'myButton' was found in this table cell.\n", actualMsg);
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

    /**
     * Removes exactly one leading newline character, if present, and returns every other message
     * unchanged. Worked: '\nabc' becomes 'abc', while '\n\nabc' becomes '\nabc'. A null message
     * would throw NullPointerException, so callers pass non-null text.
     */
    private String chopStartingCR(String msg)
    {
        if (msg.startsWith("\n"))
        {
            msg = msg.substring(1);
        }
        return msg;
    }

    /**
     * Lets the class run on its own: DestinyConfigurator is configured first, then
     * DestinyTestRunner receives this class's fully qualified name as its only argument.
     */
    public static void main(String[] args)
    {
        DestinyConfigurator.configure();

        String[] testCaseName = {HttpTestUtilTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Builds the suite JUnit 3 runners look for. A freshly created TestSuite counts zero test
     * cases, so the condition holds and getSpecificTestMethods chooses the methods of this class.
     * The test_type system property is read into testType as part of the same condition.
     */
    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
        {
            newSuite = getSpecificTestMethods(HttpTestUtilTest.class);
        }
        return newSuite;
    }
}
