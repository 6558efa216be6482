/*
 * Calls a test REST endpoint on the local Tomcat server with a series of type query values and
 * compares each raw response body with the expected text. A valid value yields "Good Result!".
 * Missing, empty, malformed or failing values must come back as an ERROR document, with the
 * InvalidParameterValue code for one case, no CODE for one case and the Unknown code for the rest.
 * suite() creates the static setup that the test brackets with trackAdds and removeAdds.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class ExceptionMapperTest
   extends DestinyTestCase
{
   //The default test type is unit tests
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   //The default test mode is district tests.
   public static final String TEST_MODE = "DISTRICT";

   /**
    * Assigned in suite(); testExceptionMappers calls it first, so it throws NullPointerException
    * if suite() has not run.
    */
   private static BaseTestSetup setup = null;

   public ExceptionMapperTest(
      String testName)
   {
      super(testName);
   }

   @Override
   public void setUp()
      throws Exception
   {
      super.setUp();
   }

   @Override
   public void tearDown()
      throws Exception
   {
      super.tearDown();
   }

   public void testExceptionMappers()
      throws Exception
   {
      try
      {
         setup.trackAdds();
         byte[] data = null;
         String result = null;
         // Each case reuses the same download arguments, and new String(data) decodes every body
         // with the platform default charset.
         String searchString = "/rest/test/test/?type=8";
         data = URLHelper.downloadFromURL(HttpTestUtil.getTomcatURI()+searchString,1,5000);
         result = new String(data);
         assertEquals("Good Result!",result);


         // Test for unhandled exception
         searchString = "/rest/test/test/?type=";
         data = URLHelper.downloadFromURL(HttpTestUtil.getTomcatURI()+searchString,1,5000);
         result = new String(data);
         // The expected body has no line breaks, only three-space indents between elements, so any
         // newline in the response fails the comparison.
         assertEquals("StringIndexOutOfBoundsException","<ERROR>"+
                      "   <CODE>"+CogniteAPIException.CogniteAPIErrorCode.Unknown.getErrorCode()+"</CODE>"+
                      "   <MESSAGE><![CDATA[Unknown Error]]></MESSAGE>"+
                      "</ERROR>",result);

         // With no type parameter at all the same Unknown body is expected.
         searchString = "/rest/test/test/";
         data = URLHelper.downloadFromURL(HttpTestUtil.getTomcatURI()+searchString,1,5000);
         result = new String(data);
         assertEquals("NPE","<ERROR>"+
                      "   <CODE>"+CogniteAPIException.CogniteAPIErrorCode.Unknown.getErrorCode()+"</CODE>"+
                      "   <MESSAGE><![CDATA[Unknown Error]]></MESSAGE>"+
                      "</ERROR>",result);


         // Test the standard exceptions
         searchString = "/rest/test/test/?type=1";
         data = URLHelper.downloadFromURL(HttpTestUtil.getTomcatURI()+searchString,1,5000);
         result = new String(data);
         assertEquals("CogniteAPIException","<ERROR>"+
                      "   <CODE>"+CogniteAPIException.CogniteAPIErrorCode.InvalidParameterValue.getErrorCode()+"</CODE>"+
                      "   <MESSAGE><![CDATA[test invalid param]]></MESSAGE>"+
                      "</ERROR>",result);


         searchString = "/rest/test/test/?type=2";
         data = URLHelper.downloadFromURL(HttpTestUtil.getTomcatURI()+searchString,1,5000);
         result = new String(data);
         assertEquals("BaseExceptoin","<ERROR>"+
                      "   <CODE>"+CogniteAPIException.CogniteAPIErrorCode.Unknown.getErrorCode()+"</CODE>"+
                      "   <MESSAGE><![CDATA[Unknown Error]]></MESSAGE>"+
                      "</ERROR>",result);


         searchString = "/rest/test/test/?type=3";
         data = URLHelper.downloadFromURL(HttpTestUtil.getTomcatURI()+searchString,1,5000);
         result = new String(data);
         // Unlike the other cases, this body has CRLF line endings, including a trailing one, and
         // no CODE element.
         assertEquals("FSCServiceException","<ERROR>\r\n"+
                      "   <MESSAGE><![CDATA[Testing FSCServiceException]]></MESSAGE>\r\n"+
                      "</ERROR>\r\n",result);

         searchString = "/rest/test/test/?type=4";
         data = URLHelper.downloadFromURL(HttpTestUtil.getTomcatURI()+searchString,1,5000);
         result = new String(data);
         assertEquals("IllegalArgumentException","<ERROR>"+
                      "   <CODE>"+CogniteAPIException.CogniteAPIErrorCode.Unknown.getErrorCode()+"</CODE>"+
                      "   <MESSAGE><![CDATA[Unknown Error]]></MESSAGE>"+
                      "</ERROR>",result);


         searchString = "/rest/test/test/?type=5";
         data = URLHelper.downloadFromURL(HttpTestUtil.getTomcatURI()+searchString,1,5000);
         result = new String(data);
         assertEquals("WebApplicationException","<ERROR>"+
                      "   <CODE>"+CogniteAPIException.CogniteAPIErrorCode.Unknown.getErrorCode()+"</CODE>"+
                      "   <MESSAGE><![CDATA[Unknown Error]]></MESSAGE>"+
                      "</ERROR>",result);

         // The malformed query "?typ", with neither "=" nor a value, also gets the Unknown body.
         searchString = "/rest/test/test/?typ";
         data = URLHelper.downloadFromURL(HttpTestUtil.getTomcatURI()+searchString,1,5000);
         result = new String(data);
         assertEquals("WebApplicationException","<ERROR>"+
                      "   <CODE>"+CogniteAPIException.CogniteAPIErrorCode.Unknown.getErrorCode()+"</CODE>"+
                      "   <MESSAGE><![CDATA[Unknown Error]]></MESSAGE>"+
                      "</ERROR>",result);
      }
      finally
      {
         setup.removeAdds();
      }
   }

   public static void main(
      String args[])
   {
      // Set before configuration and the run, so the property is already present when the tests
      // start.
      System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
      String[] testCaseName =
      {
         ExceptionMapperTest.class.getName()
      };
      DestinyConfigurator.configure();
      DestinyTestRunner.main(testCaseName);
   }

   public static Test suite()
   {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      // The freshly built suite has no tests, so this branch runs whatever test_type holds.
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
      {
         newSuite = getSpecificTestMethods(
                    ExceptionMapperTest.class);
      }
      setup = new BaseTestSetup(newSuite);
      return setup;
   }

}
