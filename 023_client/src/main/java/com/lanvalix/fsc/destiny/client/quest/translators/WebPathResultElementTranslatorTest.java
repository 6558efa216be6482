package com.lanvalix.fsc.destiny.client.quest.translators;

import com.lanvalix.fsc.destiny.session.common.data.QuestJSONObject;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.webpathsearch.WebPathResultElement;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class WebPathResultElementTranslatorTest extends DestinyTestCase
{

   //The default test type is unit tests
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   //The default test mode is district tests.
   public static final String TEST_MODE = "DISTRICT";
      
   public WebPathResultElementTranslatorTest(String name)
   {
      super(name);
   } 
 
   public void testTranslateWebPathResultElementDescriptionIsNotEscaped() throws Exception
   {
      WebPathResultElementTranslator translator = new WebPathResultElementTranslator();
      WebPathResultElement element = new WebPathResultElement();
      // The input already holds HTML entities. The description must come back unchanged, so a
      // second escaping pass that turns & into &amp; would fail this test.
      String quotedInput = "&quot;test&quot;";
      element.setDescription( quotedInput);
      
      // The cast is needed because the test reads the result with get().
      QuestJSONObject json = (QuestJSONObject) translator.translate( element);
      assertEquals( "description", quotedInput, json.get("description"));
   }

   public static void main (String[] args)
      throws Exception
   {
      DestinyConfigurator.configure();
      String[] testCaseName = { WebPathResultElementTranslatorTest.class.getName() };
      DestinyTestRunner.main(testCaseName);
   }

   
   public static Test suite( ) 
   {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
          
      // A fresh TestSuite holds no tests, so this branch always runs. Unlike the sibling tests,
      // this suite is returned without a BaseTestSetup wrapper.
      if (testType   != null     || 
          newSuite   == null     ||
          newSuite.countTestCases() < 1)
           newSuite   = getSpecificTestMethods(WebPathResultElementTranslatorTest.class);
      
      return newSuite;
   }
   
}
