/*
 * Tests that BibSubfieldTag856.createFromGUI fills subfields u, y and x of an 856 tag made through
 * BibMarc.createSubfieldTag. The link in u is built from the protocol, host and port arguments, a
 * fixed digitalresource path, the context name when the context manager reports consortium mode,
 * and the first argument. The second test shows the DIGITAL_RESOURCE_URL system property replacing
 * protocol, host and port. It changes that shared property and restores it in a finally block.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class BibSubfieldTag856Test extends DestinyTestCase
{
   /**
    * @param name test name
    */
   public BibSubfieldTag856Test(String name)
   {
      super(name);
   }

   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   public static final boolean RUNS_STANDALONE = true;

   @Override
   protected void setUp() throws Exception
   {
      super.setUp();
   }

   @Override
   protected void tearDown() throws Exception
   {
      super.tearDown();
   }

   public void testCreateFromGUI() throws Exception
   {
      BibMarc bm = new BibMarc(2);
      // Casting through Object lets the result be used as BibSubfieldTag856 whatever type
      // createSubfieldTag declares.
      BibSubfieldTag856 tag856 = (BibSubfieldTag856) (Object) bm.createSubfieldTag(
            856, ' ', ' ', 'a', "Data");

      tag856.createFromGUI("joe", new Long(100), 330, "http",
            "www.library.example", "Maxima", TimestampHelper.getNow(true));

      // The expected link gains the context name and a slash only in consortium mode.
      String link = "";
      if (ContextManager.getContextManager().isInConsortiumMode())
      {
         link += UserContext.getMyContextName() + "/";
      }

      assertEquals("http://www.library.example:330/digitalresource/" + link + "joe",
            tag856.getSubfieldData('u'));
      assertEquals("Maxima", tag856.getSubfieldData('y'));
      assertEquals(BibSubfieldTag856.format856ExpirationDate(
            TimestampHelper.getNow(true)), tag856.getSubfieldData('x'));
   }

   public void testCreateFromGUI_UsesSystemProperty() throws Exception
   {
      String originalProperty = DestinySystemProperties.getStringSystemProperty("DIGITAL_RESOURCE_URL");
      try
      {
         // With the property set, its value replaces http, the host and port 330, even though the
         // same arguments are still passed.
         DestinySystemProperties.setProperty("DIGITAL_RESOURCE_URL", "https://www.resources.example:332");

         BibMarc bm = new BibMarc(2);
         BibSubfieldTag856 tag856 = (BibSubfieldTag856) (Object) bm.createSubfieldTag(
               856, ' ', ' ', 'a', "Data");

         tag856.createFromGUI("joe", new Long(100), 330, "http",
               "www.library.example", "Maxima", TimestampHelper.getNow(true));

         String link = "";
         if (ContextManager.getContextManager().isInConsortiumMode())
         {
            link += UserContext.getMyContextName() + "/";
         }

         assertEquals("https://www.resources.example:332/digitalresource/" + link + "joe",
               tag856.getSubfieldData('u'));
         assertEquals("Maxima", tag856.getSubfieldData('y'));
         assertEquals(BibSubfieldTag856.format856ExpirationDate(
               TimestampHelper.getNow(true)), tag856.getSubfieldData('x'));
      }
      finally
      {
         // Restoring the earlier value even when an assertion fails keeps this property change
         // from reaching other tests.
         DestinySystemProperties.setProperty("DIGITAL_RESOURCE_URL", originalProperty);
      }
   }

   public static void main(String[] args) 
   {
      DestinyConfigurator.configure();
      String[] testCaseName = new String[] {
         BibSubfieldTag856Test.class.getName(), };
      DestinyTestRunner.main(testCaseName);
   }

   public static Test suite()
   {
      String testType = System.getProperty("test_type");

      TestSuite newSuite = new TestSuite();

      // use the specific test methods when a test type is set or the default suite is empty
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
      {
         newSuite = DestinyTestCase
               .getSpecificTestMethods(com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag856Test.class);
      }

      return newSuite;
   }
}
