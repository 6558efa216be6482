/*
 * Runs HTMLValidator.validateHTML on plain text, on null and on a malformed page fragment, and
 * checks both the number of messages and their exact text. Messages come back as a list in
 * document order. Each one is prefixed with the line and column where the problem is found. No
 * database fixture is needed, so suite() returns the plain suite.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class HTMLValidatorTest extends DestinyTestCase
{
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   public HTMLValidatorTest(String s)
   {
      super(s);
   }
   @Override
   protected void setUp() throws Exception
   {
      super.setUp();
   }

   public void testNoErrorsOnSimple() throws Exception
   {
      assertEquals(0, HTMLValidator.validateHTML("This is a test!").size());
      // Null is treated like empty input: the result is a list, not null, and it has no entries.
      assertEquals(0, HTMLValidator.validateHTML(null).size());
   }

   public void testOneError() throws Exception
   {
      // Lines are separated by \r\n. The fourth line ends with a <font tag that is not closed
      // before the next '<', which comes three line breaks later. That unclosed tag is the single
      // error expected.
      String data = "<p align=\"center\"><font color=\"purple\" size=\"6\" face=\"textile\"> " + "Welcome to Maple Hollow Elementary's Online Catalog\r\n\r\n" + "<p align=\"center\"><font color=\"blue\" size=\"4\" face=\"textile\"> Maria Thorne, Media Specialist\r\n" + "<p align=\"center\"><font color=\"blue\" size=\"4\" face=\"textile\">" + "Grace Palmer, Media Assistant<font color=\"red\" size =\"5\" \r\n\r\n\r\n"
            + "<face= \"Geneva\">\r\n" + "<marquee> \"Jan. 17th- First Accelerated Reader Party in the Media Center 11:00 a.m." + "-12:45 p.m.\" <marquee></font>\r\n";

      List list = HTMLValidator.validateHTML(data);

      assertEquals(1, list.size());
      assertEquals("line 4 column 92 - Error: <font> missing '>' for end of tag", list.get(0));
   }

   public void testTwoErrors() throws Exception
   {
      String data = "<p align=\"center\"><font color=\"purple\" size=\"6\" face=\"textile\"> " + "Welcome to Maple Hollow Elementary's Online Catalog\r\n\r\n" + "<p align=\"center\"><font color=\"blue\" size=\"4\" face=\"textile\"> Maria Thorne, Media Specialist\r\n" + "<p align=\"center\"><font color=\"blue\" size=\"4\" face=\"textile\">" + "Grace Palmer, Media Assistant<font color=\"red\" size =\"5\" \r\n\r\n\r\n"
            + "<face= \"Geneva\">\r\n" + "<marquee> \"Jan. 17th- First Accelerated Reader Party in the Media Center 11:00 a.m." + "-12:45 p.m.\" <marquee></font>\r\n" + "<hokeyJoeNoTag>";

      List list = HTMLValidator.validateHTML(data);

      assertEquals(2, list.size());
      assertEquals("line 4 column 92 - Error: <font> missing '>' for end of tag", list.get(0));
      // The unknown tag is reported with its name in lowercase and comes after the font error, in
      // order of appearance.
      assertEquals("line 9 column 2 - Error: <hokeyjoenotag> is not recognized!", list.get(1));
   }

   @Override
   protected void tearDown() throws Exception
   {
      super.tearDown();
   }

   public static void main(String[] args)
   {
      String testCaseName[] =
      {
         HTMLValidatorTest.class.getName()
      };
      DestinyTestRunner.main(testCaseName);
   }

   public static Test suite()
   {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();

      // As with the other suites, the new suite is empty, so this branch always runs.
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
      {
         newSuite = DestinyTestCase.getSpecificTestMethods(HTMLValidatorTest.class);
      }

      return newSuite;
   }
}
