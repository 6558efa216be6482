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

/**
 * Tests for HttpTestUtil. Most tests write a small HTML page to a temp file and load it through a
 * file URL with HttpUnit, so no server is needed. The temp file is deleted in a finally block.
 */
public class HttpTestUtilTest
    extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";


    public HttpTestUtilTest(String Name_)
    {
        super(Name_);
    }

    /**
     * JTidy is chosen as the HTML parser and scripting is enabled before any test loads a page.
     * tearDown turns scripting back off.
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
     * HttpUnitOptions is static, process-wide state. Scripting is switched back off here so it
     * does not carry over into other test classes that run in the same JVM.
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
        // file stays null if temp file creation throws, so the finally block may run before any
        // file exists.
        File file = null;

        try
        {
            // Two forms are on the page. The first, named common_servlet_ProductViewTypeForm, must
            // be skipped, so the expected main form is the second one, ThisIsMyForm.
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
            // The temp file is turned into a file URL so that WebConversation loads it like any
            // other page.
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());

            String formName = HttpTestUtil.getFormName(response);
            assertEquals("should have gotten the form name", "ThisIsMyForm", formName);
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }


    public void testGetFormName_ParameterIsNull() throws Exception
    {
        try
        {
            HttpTestUtil.getFormName(null);
            // If getFormName returns without failing, the AssertionFailedError thrown by fail() is
            // caught by the catch below. The test still fails, but on the "wrong message" check
            // rather than here.
            fail("Should have caused an AssertionFailedError exception");
        }
        catch (AssertionFailedError ex)
        {
            assertEquals("wrong message", "response must NOT be null",
                         chopStartingCR(ex.getLocalizedMessage()));
        }
    }


    public void testGetFormName_NoFormThere() throws Exception
    {
        File file = null;

        try
        {
            // The only form here is common_servlet_ProductViewTypeForm, which does not count as
            // the main form, so the lookup must fail.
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
                HttpTestUtil.getFormName(response);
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

            String formName = HttpTestUtil.getFormNameNoAssert(response);
            assertEquals("should have gotten the form name", "ThisIsMyForm", formName);
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }


    public void testGetFormNameNoAssert_ParameterIsNull() throws Exception
    {
        // The NoAssert variant returns null for a null response instead of failing the test.
        String formName = HttpTestUtil.getFormNameNoAssert(null);
        assertNull("returned form name should have been null", formName);
    }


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

            // When no main form exists, this variant returns null instead of failing with "Could
            // not find main form".
            String formName = HttpTestUtil.getFormNameNoAssert(response);
            assertNull("should not have found a form", formName);
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }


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

            WebForm form = HttpTestUtil.getForm(response);
            assertEquals("should have gotten the form", "ThisIsMyForm", form.getName());
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }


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
                // getForm fails with the same message as getFormName when only the skipped form is
                // present.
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
        // The current property value is saved first, so the finally block can put the JVM back the
        // way it was.
        String tomcatBaseURI = System.getProperty("tomcat.base.uri");

        try
        {
            // System property is defined
            String tcbURI = "http://where.am.i.going.huh";
            System.setProperty("tomcat.base.uri", tcbURI);

            String tomcatURI = HttpTestUtil.getTomcatURI();
            assertEquals("wrong TomcatURI", tcbURI, tomcatURI);
        }
        finally
        {
            // System.setProperty throws NullPointerException on a null value. If the property was
            // unset before the test, it has to be cleared instead of restored.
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


    public void testGetTomcatURI_ObjectInUserContextDefined() throws Exception
    {
        UserContext context = null;
        String tomcatBaseURI = null;

        try
        {
            context = UserContext.getMyThreadUserContext();
            // The earlier transient value is saved so it can be restored. Other tests on the same
            // thread would otherwise see the overriding URI.
            tomcatBaseURI = (String) UserContext.getMyTransientObject("tomcat.base.uri");

            // This property in the User Context should override the property in the System properties file
            String tcbURI = "http://i.dont.know.where.i.am.going.huh";
            // The transient object in the user context takes precedence over the "tomcat.base.uri"
            // system property.
            context.putMyTransientObject("tomcat.base.uri", tcbURI);

            String tomcatURI = HttpTestUtil.getTomcatURI();
            assertEquals("wrong TomcatURI", tcbURI, tomcatURI);
        }
        finally
        {
            // context stays null if getMyThreadUserContext throws, so there is nothing to restore.
            // Otherwise the earlier transient value is put back, even when it was null.
            if (context != null)
            {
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

            Boolean isSecure = HttpTestUtil.isTomcatURISecure();
            // Checked for null first, because unboxing a null Boolean in assertFalse would throw
            // NullPointerException instead of failing with a readable message.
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
        if (ContextManager.getContextManager().isInConsortiumMode())
        {
            expectedURI = URLHelper.addHREFParam(expectedURI, "context", UserContext.getMyContextName());
        }

        String tomcatURI = HttpTestUtil.getDistrictTomcatURI();
        // Only the prefix is compared, because the full value depends on the port and on
        // consortium mode.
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

            String expectedURI = tcbURI + "/";
            if (ContextManager.getContextManager().isInConsortiumMode())
            {
                expectedURI = URLHelper.addHREFParam(expectedURI, "context", UserContext.getMyContextName());
            }

            String tomcatURI = HttpTestUtil.getDistrictTomcatURI();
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


    public void testGetButton() throws Exception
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

            SubmitButton button = HttpTestUtil.getButton(form, "Update");
            assertNotNull("should have gotten the button", button);
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }


    public void testGetButton_ParameterIsNull() throws Exception
    {
        try
        {
            // The null form case comes first. The null button name case below needs a real form,
            // so that the second message is the one reported.
            HttpTestUtil.getButton(null, "Update");
            fail("Should have caused an AssertionFailedError exception");
        }
        catch (AssertionFailedError ex)
        {
            assertEquals("wrong message", "form must NOT be null",
                         chopStartingCR(ex.getLocalizedMessage()));
        }

        // As above, file stays null until the temp file exists, and it is deleted in the finally
        // block.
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
                // getButton rejects a null button name even when the form is valid.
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
                // The failure message contains both the requested button name and the name of the
                // form that was searched.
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

        // The "&context=" suffix is expected only when there is a thread user context, it has a
        // district context, and that district context has a member ID. For example, site 666 gives
        // "/common/welcome.jsp?site=666", or "/common/welcome.jsp?site=666&context=" followed by
        // the context name.
        if ( (UserContext.getMyThreadUserContext() != null) &&
             (UserContext.getMyThreadUserContext().getDistrictContext() != null) &&
             (UserContext.getMyThreadUserContext().getDistrictContext().getMemberID() != null) )
        {
            UserContext context = UserContext.getMyThreadUserContext();
            expectedHomePageURISuffix = expectedHomePageURISuffix + "&context=" + context.getContextName();
        }

        // The site ID must not be null. A null value fails with "siteID must NOT be null".
        String homePageURI = HttpTestUtil.getHomePageURI(new Long(666));

        assertTrue("home page URI", StringHelper.startsWith(homePageURI, "http://localhost"));
        assertTrue("home page URI", StringHelper.endsWith(homePageURI, expectedHomePageURISuffix));
    }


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


    public void testGetHomePageURI_WithSiteIDAndContextName() throws Exception
    {
        // An explicit context name is added after the site parameter:
        // "?site=666&context=myContext".
        String homePageURI = HttpTestUtil.getHomePageURI(new Long(666), "myContext");

        assertTrue("home page URI", StringHelper.startsWith(homePageURI, "http://localhost"));
        assertTrue("home page URI", StringHelper.endsWith(homePageURI, "/common/welcome.jsp?site=666&context=myContext"));
    }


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


    public void testGetHomePageURI_WithSiteIDAndEmptyContextName() throws Exception
    {
        // An empty context name adds no context parameter, so the URI ends in "?site=666".
        String homePageURI = HttpTestUtil.getHomePageURI(new Long(666), "");

        assertTrue("home page URI", StringHelper.startsWith(homePageURI, "http://localhost"));
        assertTrue("home page URI", StringHelper.endsWith(homePageURI, "/common/welcome.jsp?site=666"));

        // A null context name is treated like an empty one and gives "?site=777" with no context
        // parameter.
        homePageURI = HttpTestUtil.getHomePageURI(new Long(777), null);

        assertTrue("home page URI", StringHelper.startsWith(homePageURI, "http://localhost"));
        assertTrue("home page URI", StringHelper.endsWith(homePageURI, "/common/welcome.jsp?site=777"));
    }

}
