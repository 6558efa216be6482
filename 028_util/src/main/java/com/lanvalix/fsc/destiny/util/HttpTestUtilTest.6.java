package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebResponse;

import java.io.File;
import java.lang.reflect.Field;

import junit.framework.AssertionFailedError;
import junit.framework.ComparisonFailure;

public class HttpTestUtilTest extends DestinyTestCase
{
    /**
     * The form's only candidate input is named formParamXXXX and has no type attribute, so an
     * exact lookup for formParam finds nothing. The helper reports a missing parameter and a
     * visible one with the same message.
     */
    public void testValidateFormParameterExistsAndIsHidden_ResponseAndFormNameAndParamNameAndValue_ParamIsThereAndIsNotHidden() throws Exception
    {
        // Stays null if creating the temporary file throws, so the finally block can be reached
        // with a null file.
        File file = null;
        try
        {
            // Every test parses a local HTML page instead of a served one. An unrelated empty form
            // comes first, so the helper has to select the form by name rather than take the first
            // form on the page.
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
            // The page is written to a temporary file and opened through its file: URL, so
            // HttpUnit parses it without any server.
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");
            
            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            
            try
            {
                // Uses the overload that looks the form up by name in the response before checking
                // the parameter.
                HttpTestUtil.validateFormParameterExistsAndIsHidden(response, "ThisIsMyForm", "formParam", "570004");
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                // The message names the parameter after "-->", so the expected text must change if
                // the parameter name changes.
                assertEquals("wrong message", "Parameter either did not exist or was not hidden -->formParam", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            // Runs whether or not the assertions pass, so the temporary file is removed after each
            // test.
            FileHelper.deleteNoThrow(file);
        }
    }
    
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
            
            // Passes only when the input exists, is type="hidden" and its value equals the given
            // string. No exception is expected.
            HttpTestUtil.validateFormParameterExistsAndIsHidden(form, "formParam", "570004");
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }
    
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
                // The input is hidden and present, so the value comparison is the only check that
                // can fail here, and it fails as a ComparisonFailure.
                HttpTestUtil.validateFormParameterExistsAndIsHidden(form, "formParam", "foobar");
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                // The value passed to the helper ("foobar") is the expected side, and the value
                // found on the page ("570004") is the actual side. Swapping the last two arguments
                // would make this check fail.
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
     * Checks a JUnit ComparisonFailure field by field. Its getMessage() merges the detail text,
     * the expected value and the actual value into one formatted string, so each part is read back
     * on its own here.
     */
    private void validateComparisonFailure(AssertionFailedError ex, String detailMessage, String expected, String actual) throws NoSuchFieldException, IllegalAccessException
    {
        // Reflection is only valid once the exception is known to be a ComparisonFailure. Any
        // other AssertionFailedError means the helper failed for a different reason than a value
        // mismatch.
        assertTrue(ex instanceof ComparisonFailure);
        
        // But to validate the details of the exception, well we have to resort to tricks ...
        
        Field fActual = ComparisonFailure.class.getDeclaredField("fActual");
        // fActual and fExpected are private fields declared on ComparisonFailure, so they need
        // getDeclaredField on that exact class plus setAccessible before get() works.
        fActual.setAccessible(true);
        assertEquals("wrong actual value", actual, fActual.get(ex));
        Field fExpected = ComparisonFailure.class.getDeclaredField("fExpected");
        fExpected.setAccessible(true);
        assertEquals("Wrong expected value", expected, fExpected.get(ex));
        // detailMessage is declared on Throwable, not on the JUnit classes, so the lookup has to
        // name Throwable.class. Reading it directly gives the plain detail text without the
        // expected/actual formatting that getMessage() adds.
        Field fDetailMessage = Throwable.class.getDeclaredField("detailMessage");
        fDetailMessage.setAccessible(true);
        // Compared after chopStartingCR, like every message check in this class, so the expected
        // text is written without whatever that call removes from the front.
        assertEquals("Wrong details message", detailMessage, chopStartingCR((String)fDetailMessage.get(ex)));
    }
    
    /**
     * Null arguments are checked before any page is loaded, so the null-form case needs no HTML
     * file.
     */
    public void testValidateFormParameterExistsAndIsHidden_FormAndParamNameAndValue_ParameterIsNull() throws Exception
    {
        try
        {
            // The cast gives the null literal the WebForm type that the form-based overload takes.
            HttpTestUtil.validateFormParameterExistsAndIsHidden((WebForm)null, "formParam", "570004");
            fail("Should have caused an AssertionFailedError exception");
        }
        catch (AssertionFailedError ex)
        {
            // The helper checks for a null form before it looks at the parameter name or the
            // value.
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
            // A real form is loaded here so that paramName is the only null argument in the second
            // call.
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
    
    public void testValidateFormParameterExistsAndIsHidden_FormAndParamNameAndValue_ParamIsNotThere() throws Exception
    {
        File file = null;
        try
        {
            // The hidden input is named formParamXXXX, so the exact name formParam is absent even
            // though a hidden field exists.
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
                // A missing parameter produces the same message as a parameter that is present but
                // not hidden.
                assertEquals("wrong message", "Parameter either did not exist or was not hidden -->formParam", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }
    
    public void testValidateFormParameterExistsAndIsHidden_FormAndParamNameAndValue_ParamIsThereAndIsNotHidden() throws Exception
    {
        File file = null;
        try
        {
            // The only candidate input is named formParamXXXX and has no type, so the lookup for
            // formParam fails on the name before visibility matters.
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
     * The not-hidden variant passes when the input has no type attribute, so HttpUnit treats it as
     * a visible text field.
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
            
            // Succeeds silently when formParam exists in ThisIsMyForm and is not hidden.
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
            // The cast gives the null literal the WebResponse type of the response-based overload,
            // and the null check on the response runs before anything else.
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
            // A real response is needed so that the second and third calls each reach the check
            // for their own null argument.
            file = FileHelper.createTempFileFromString(HTML, "UTF-8");

            WebConversation wc = new WebConversation();
            WebResponse response = wc.getResponse(file.toURI().toURL().toString());
            
            try
            {
                // Only formName is null here. The response and the parameter name are valid, so
                // the message can only come from the formName check.
                HttpTestUtil.validateFormParameterExistsAndIsNotHidden(response, null, "formParam");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "formName must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
    
            try
            {
                // Only paramName is null here, with a valid response and form name.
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
    
    public void testValidateFormParameterExistsAndIsNotHidden_ResponseAndFormNameAndParamName_ParamIsNotThere() throws Exception
    {
        File file = null;
        try
        {
            // The input name differs from formParam, so the parameter counts as absent.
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
                // The not-hidden variant uses its own message ("was hidden" instead of "was not
                // hidden"), and the missing case shares it.
                assertEquals("wrong message", "Parameter either did not exist or was hidden -->formParam", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }
    
    public void testValidateFormParameterExistsAndIsNotHidden_ResponseAndFormNameAndParamName_ParamIsThereAndIsHidden() throws Exception
    {
        File file = null;
        try
        {
            // The only input is hidden and named formParamXXXX, so formParam is both absent by
            // name and not a visible field.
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
     * The page title is "test", not the default title, so refresh is expected to complete without
     * an assertion failure.
     */
    public void testRefresh_Success() throws Exception
    {
        File file = null;
        try
        {
            // The form content plays no part in refresh. Only the title element decides the
            // outcome in these tests.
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
     * Each null argument is tested with the other argument valid, so each message can only come
     * from its own check.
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
                // wc is checked first; the expected message names the wc argument.
                HttpTestUtil.refresh(null, response);
                fail("Should have caused an AssertionFailedError exception");
            }
            catch (AssertionFailedError ex)
            {
                assertEquals("wrong message", "wc must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
            }
            
            try
            {
                // The conversation is valid here, so only the response check can fail.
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
     * The title is set to exactly "Destiny Application", the value refresh treats as a page title
     * that was never set.
     */
    public void testRefresh_DefaultPageTitle() throws Exception
    {
        File file = null;
        try
        {
            // Only the title differs from the successful refresh test, so the failure can only
            // come from the title check.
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
                // The message quotes the default title, so it has to be kept in step with the
                // title string in the HTML above.
                assertEquals("wrong message", "Page title was not set, it was set as the default page title of 'Destiny Application'", chopStartingCR(ex.getLocalizedMessage()));
            }
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
        }
    }

}
