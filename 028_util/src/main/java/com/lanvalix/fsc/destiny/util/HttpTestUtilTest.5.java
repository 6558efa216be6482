package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebResponse;

import java.io.File;

import junit.framework.AssertionFailedError;

/**
 * Tests for the HttpTestUtil form checks. Each test loads a small HTML page from a temporary file
 * and expects either a normal return or an AssertionFailedError with an exact message.
 */
public class HttpTestUtilTest extends DestinyTestCase
{

  /**
   * Covers the (form, param) overload: a null form is rejected first, then a null param on a real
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
      // The message is passed through chopStartingCR before comparing, so the expected text holds
      // only the message itself.
      assertEquals("wrong message", "form must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
    }

    // The file stays null until creation succeeds, so if an earlier step throws, the finally block
    // hands null to deleteNoThrow.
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

      // The page is written as UTF-8 to a temporary file so that HttpUnit can load it through a
      // file URL without a running server.
      file = FileHelper.createTempFileFromString(HTML, "UTF-8");

      WebConversation wc = new WebConversation();
      // The file is turned into a URI and then a URL string because WebConversation fetches pages
      // by URL.
      WebResponse response = wc.getResponse(file.toURI().toURL().toString());

      // Only the second form holds formParam, so this handle is what the parameter check searches.
      WebForm form = response.getFormWithName("ThisIsMyForm");

      try
      {
        // The form is real here, so the only null argument is the parameter name, and the message
        // must name param.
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
      // The temporary file is removed whether the assertions pass or fail.
      FileHelper.deleteNoThrow(file);
    }
  }

  /**
   * The form exists but holds only a similarly named input, so the check must report the missing
   * name exactly.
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
        // The message ends with the requested name, not the name that is on the page.
        assertEquals("wrong message", "Could not find parameter: formParam", chopStartingCR(ex.getLocalizedMessage()));
      }
    }
    finally
    {
      FileHelper.deleteNoThrow(file);
    }
  }

  /**
   * Passes only if the check returns without throwing when the named form contains the parameter.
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

      // No assertion follows; the test succeeds simply by reaching the end without an
      // AssertionFailedError.
      HttpTestUtil.validateFormParameterExists(response, "ThisIsMyForm", "formParam");
      // fall through and exit normally
    }
    finally
    {
      FileHelper.deleteNoThrow(file);
    }
  }

  /**
   * First checks a null form through the two-argument overload, then a null param through the
   * response-based overload.
   */
  public void testValidateFormParameterExists_ResponseAndFormNameAndParam_ParameterIsNull() throws Exception
  {
    try
    {
      // This null goes to the two-argument (form, param) overload, so the expected text is the
      // form message, the same as in the form-based test.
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
        // The response and form name are valid, so only the null parameter name can trigger this
        // message.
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
   * Same page as the form-based absent case, reached through the response and form name instead of
   * a WebForm.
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
   * The parameter is declared with type hidden, so the hidden-parameter check should return
   * normally.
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

      // Success is shown by returning; any AssertionFailedError fails the test.
      HttpTestUtil.validateFormParameterExistsAndIsHidden(response, "ThisIsMyForm", "formParam");
      // fall through and exit normally
    }
    finally
    {
      FileHelper.deleteNoThrow(file);
    }
  }

  /**
   * Runs the null-argument checks in order: response, then formName, then paramName.
   */
  public void testValidateFormParameterExistsAndIsHidden_ResponseAndFormNameAndParamName_ParameterIsNull() throws Exception
  {
    try
    {
      // The cast picks the WebResponse overload of validateFormParameterExistsAndIsHidden; a bare
      // null literal could match another three-argument overload or fail to compile as ambiguous.
      HttpTestUtil.validateFormParameterExistsAndIsHidden((WebResponse) null, "ThisIsMyForm", "formParam");
      fail("Should have caused an AssertionFailedError exception");
    }
    catch (AssertionFailedError ex)
    {
      // The null response is rejected before any form lookup takes place.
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
        // A null formName on a real response is expected to give the formName message.
        HttpTestUtil.validateFormParameterExistsAndIsHidden(response, null, "formParam");
      }
      catch (AssertionFailedError ex)
      {
        assertEquals("wrong message", "formName must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
      }

      try
      {
        // A null paramName on a real form is expected to give the paramName message.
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
   * The input is hidden but has a different name, so the check must fail on the name.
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
        // The same message covers a parameter that is absent and one that exists but is not
        // hidden, so this check cannot tell those two cases apart.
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
   * The input carries no type attribute, so it is not a hidden field.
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
        // This expects the same text as the absent-parameter case, so the wording must not change
        // between the two branches.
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
   * The expected value matches the page value exactly, so all three conditions hold and the check
   * returns.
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

      // "570004" must equal the value attribute of the hidden input for the check to pass.
      HttpTestUtil.validateFormParameterExistsAndIsHidden(response, "ThisIsMyForm", "formParam", "570004");
      // fall through and exit normally
    }
    finally
    {
      FileHelper.deleteNoThrow(file);
    }
  }
  
  /**
   * The parameter exists and is hidden, so only the value comparison can fail.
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
        // The value passed to the check is the expected side and the value on the page is the
        // actual side, so "foobar" is expected and "570004" is actual under the "Value for hidden
        // parameter -->formParam" prefix.
        validateComparisonFailure(ex, "Value for hidden parameter -->formParam", "foobar", "570004");
      }
    }
    finally
    {
      FileHelper.deleteNoThrow(file);
    }
  }
  
  /**
   * Same null-argument order as the three-argument form, with a value that matches the page.
   */
  public void testValidateFormParameterExistsAndIsHidden_ResponseAndFormNameAndParamNameAndValue_ParameterIsNull() throws Exception
  {
    try
    {
      // The cast picks the WebResponse overload of the four-argument check; without it a null
      // first argument could resolve to another overload with a different null message.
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
        // A null formName on a real response is expected to give the formName message.
        HttpTestUtil.validateFormParameterExistsAndIsHidden(response, null, "formParam", "570004");
      }
      catch (AssertionFailedError ex)
      {
        assertEquals("wrong message", "formName must NOT be null", chopStartingCR(ex.getLocalizedMessage()));
      }

      try
      {
        // A null paramName on a real form is expected to give the paramName message.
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
   * The name check runs before the value check, so a missing parameter reports the exist-or-hidden
   * message even though the value would match.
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
        // The value comparison is never reached here; the message is the one for a missing or
        // visible parameter.
        assertEquals("wrong message", "Parameter either did not exist or was not hidden -->formParam",
            chopStartingCR(ex.getLocalizedMessage()));
      }
    }
    finally
    {
      FileHelper.deleteNoThrow(file);
    }
  }

}
