/*
 * Holds one test method whose assertion checks the literal true, so it passes whenever it runs;
 * setUp and tearDown only call the base class. suite() starts from an empty TestSuite, so
 * countTestCases() is 0 and getSpecificTestMethods always chooses the methods to run. The result
 * is wrapped in an EntityTestSetup kept in the static field.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class DistrictAssetSystemDateJoinDPOTest
   extends DestinyTestCase
{
   public static final String TEST_ALL_TEST_TYPE = "UNIT";
   public static final String TEST_MODE = "DISTRICT";

   private static EntityTestSetup setup = null;

   public DistrictAssetSystemDateJoinDPOTest(String name)
   {
      super(name);
   }

   public void setUp()
      throws Exception
   {
      super.setUp();
   }

   public void tearDown()
      throws Exception
   {
      super.tearDown();
   }
   
   public void testRemovalOfAssetTemplateRemovesAssetSystemDateJoin()
   throws Exception
   {   
      // The condition is the constant true, so nothing in the entity layer is checked.
      assertTrue("Obsolete test, we don't use this object in 13.0", true);
   }

   /**
    * Runs this test case with the Destiny test runner.
    * @param args ignored
    */
   public static void main(String[] args)
      throws Exception
   {
      DestinyConfigurator.configure();
      String[] testCaseName = {DistrictAssetSystemDateJoinDPOTest.class.getName()};
      DestinyTestRunner.main(testCaseName);
   }

   /**
    * Builds the suite of test cases wrapped in an EntityTestSetup.
    * @return the test setup
    */
   public static Test suite()
   {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();

      // For the empty suite, countTestCases() < 1 holds, so this branch runs even when test_type
      // is not set.
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
      {
         newSuite = getSpecificTestMethods(DistrictAssetSystemDateJoinDPOTest.class);
      }
      setup = new EntityTestSetup(newSuite);
      return setup;
   }

}
