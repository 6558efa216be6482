package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.meterware.httpunit.TableCell;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebResponse;

import java.io.File;
import java.sql.Connection;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests HttpTestUtil helpers against small HTML pages written to temp files and loaded through a
 * file URL, so no web server is involved; only testGetDbInfoFromConnection needs an outside
 * resource.
 */
public class HttpTestUtilTest extends DestinyTestCase
{
   public void testHttpPost() throws Exception
   {
   }
   
   public void testHttpPostToFIA() throws Exception
   {
   }

   /**
    * Needs a reachable local MSSQL instance accepting the login held in the DbUtilCommon
    * constants; it checks only that both values are non-null, not what they contain.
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
         // Closing in finally keeps a failed assertion from leaking the connection.
         DbUtilCommon.closeNoThrow(conn);
      }
   }
   
   /**
    * Covers a select with options, an empty select, a select written in upper case, a name that is
    * absent, and a name that belongs to a non-select field.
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
         
         // The page is written to disk so WebConversation can fetch it by file URL instead of from
         // a server.
         file = FileHelper.createTempFileFromString(HTML, "UTF-8");
         
         WebConversation wc = new WebConversation();
         WebResponse response = wc.getResponse(file.toURI().toURL().toString());
         
         WebForm form = HttpTestUtil.getForm(response, "booyeah");
         assertTrue("dropdown exists with options", HttpTestUtil.dropDownExists(form, "withOptions"));
         // An empty select still counts as a dropdown.
         assertTrue("dropdown exists with options", HttpTestUtil.dropDownExists(form, "withoutOptions"));
         // Tag and attribute case do not matter; the name is looked up exactly as written in the
         // page.
         assertTrue("dropdown exists with options", HttpTestUtil.dropDownExists(form, "UPPERCASE"));
         assertFalse("dropdown doesn't exist nor does a form parameter", HttpTestUtil.dropDownExists(form, "noParam"));
         // The hidden input named noSelect is a form parameter but not a dropdown, so this must be
         // false just like the name that is absent.
         assertFalse("dropdown exists with options", HttpTestUtil.dropDownExists(form, "noSelect"));
      }
      finally
      {
         // Runs even when an assertion fails, so temp files are removed after every run.
         FileHelper.deleteNoThrow(file);
      }
   }
   
   /**
    * removeMarkedBlock cuts every //RemoveBlockStart ... //RemoveBlockEnd span, markers included.
    * A start with no following end, or an end before a start, leaves the text unchanged, and empty
    * input stays empty.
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
      // DATA must hold an even number of entries, or the last pair reads past the end. i / 2 names
      // the failing pair, e.g. i = 10 is pair 5, where the two-block input must become
      // "012345678".
      for (int i = 0; i < DATA.length; i += 2)
      {
         assertEquals("index " + (i / 2), DATA[i + 1], HttpTestUtil.removeMarkedBlock(DATA[i]));
      }
   }
   
   /**
    * The only table has the id WhatTheHeckNoMessageBox, so the lookup for id messageBox fails
    * before any cell is read.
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
         
         // fail() throws AssertionFailedError too, and the catch below would take it. Because
         // fail's text never matches the expected message, the exact-message check is what turns a
         // missing error into a test failure.
         try
         {
            HttpTestUtil.validateMessageBox(response, "oh yeah - nothing there to get!");
            fail("Should have caused an AssertionFailedError exception");
         }
         catch (AssertionFailedError ex)
         {
            // The message is compared after dropping one leading newline, and the rest must match
            // exactly.
            assertEquals("wrong message", "Could not find table with ID: messageBox", chopStartingCR(ex.getLocalizedMessage()));
         }
      }
      finally
      {
         FileHelper.deleteNoThrow(file);
      }
   }
   
   /**
    * Here the messageBox table exists, but every row has just one cell. Reading column 1 of row 0
    * therefore fails, and the message reports 1 as the row's column count.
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
            assertEquals("wrong message", "Trying to access column 1 for table row 0 that doesn't exist, # of row columns=1", chopStartingCR(ex.getLocalizedMessage()));
         }
      }
      finally
      {
         FileHelper.deleteNoThrow(file);
      }
   }
   
   /**
    * The cell holds only text, so success here means no exception at all.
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
         
         // Row 0, column 0 is the single td holding either the text or the image input.
         TableCell cell = HttpTestUtil.getTable(response, "myTable").getTableCell(0, 0);
         HttpTestUtil.validateCellDoesNotContainNamedButton(cell, "myButton", null);
      }
      finally
      {
         FileHelper.deleteNoThrow(file);
      }
   }

   /**
    * An input of type image stands in for the button these checks look for.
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
            // The expected text names the tag in upper case and ends with "\n". Both are part of
            // the exact match.
            assertEquals("wrong message", "HTML Control INPUT named 'myButton' was found in this table cell.\n", chopStartingCR(ex.getLocalizedMessage()));
         }
      }
      finally
      {
         FileHelper.deleteNoThrow(file);
      }
   }

   /**
    * The reverse of the check above: a missing control must raise the "was not found" message.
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
    * The named-input checks report in the same words as the button checks, so they share the same
    * expected messages.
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
            // The tag is passed as lowercase "input" yet the message shows INPUT, so the reported
            // tag name is upper-cased whatever case is passed.
            HttpTestUtil.validateCellContainsNamedControl(cell, "input", "myButton", null, null, null);
            fail("Should have caused an AssertionFailedError exception");
         }
         catch (AssertionFailedError ex)
         {
            String actualMsg = chopStartingCR(ex.getLocalizedMessage());
            assertEquals("wrong message", "HTML Control INPUT named 'myButton' was not found in this table cell.\n", actualMsg);
         }
      }
      finally
      {
         FileHelper.deleteNoThrow(file);
      }
   }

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
            // Same catch pattern as above: if no error is raised, fail's own error reaches the
            // catch and fails the message comparison.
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
    * Removes only a single leading "\n". A message starting with "\r\n" or with two newlines keeps
    * the remainder. msg must not be null, or startsWith throws NullPointerException.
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
    * Configures logging through DestinyConfigurator before running only this class under
    * DestinyTestRunner.
    */
   public static void main(String[] args)
   {
      DestinyConfigurator.configure();
      
      String[] testCaseName = {HttpTestUtilTest.class.getName()};
      DestinyTestRunner.main(testCaseName);
   }

   public static Test suite()
   {
      // test_type is read from a system property, so it is set with -D on the command line.
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      // A freshly built TestSuite is never null and counts zero cases, so this branch is always
      // taken whatever test_type holds. The returned suite always comes from
      // getSpecificTestMethods.
      if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
      {
         newSuite = getSpecificTestMethods(HttpTestUtilTest.class);
      }
      return newSuite;
   }
}
