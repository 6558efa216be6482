/*
 * Checks that listing districts over REST returns exactly the one district created for the test,
 * with its consortium context name and district name. The member is added through the static setup
 * that suite() creates, with tracking opened first and removeAdds in a finally block. The listing
 * runs twice, once with false and once with true as the helper's last argument, and both results
 * face the same checks.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.destiny.client.rest.data.DistrictRecord;
import com.lanvalix.fsc.destiny.client.rest.data.DistrictResults;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit test for DistrictService
 */
public class DistrictServiceCPTest extends DestinyTestCase
{
   //The default test type is unit tests
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   //The default test mode is consortium tests.
   public static final String TEST_MODE = "CONSORTIUM";
   /**
    * Set by suite(); testListDistricts dereferences it, so suite() must have run.
    */
   private static BaseTestSetup setup = null;

   public DistrictServiceCPTest(String testName)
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

   public void testListDistricts() throws Exception
   {
      TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();      
      try
      {
         setup.trackAdds();
         setup.add(member1);
         
         // The session uses site ID 0 rather than the member's site; the size check of 1 means no
         // other district may appear.
         DistrictResults districts = DistrictServiceTestHelper.doListDistricts(new RestSession(new Long(0)), false);
         assertNotNull(districts);
         assertEquals(1, districts.getDistrictList().size());
         // With one record the loop body runs once, checking both names of the created member.
         for ( DistrictRecord district: districts.getDistrictList() )
         {
            assertEquals("Context name", member1.getConsortiumContextName(),district.getContextName());
            assertEquals("District name", member1.getDistrictName(),district.getDistrictName());
         }
         
         // Same call with true as the last argument, and the same expectations.
         districts = DistrictServiceTestHelper.doListDistricts(new RestSession(new Long(0)), true);
         assertNotNull(districts);
         assertEquals(1, districts.getDistrictList().size());
         for ( DistrictRecord district: districts.getDistrictList() )
         {
            assertEquals("Context name", member1.getConsortiumContextName(),district.getContextName());
            assertEquals("District name", member1.getDistrictName(),district.getDistrictName());
         }
         
      }
      finally
      {
         setup.removeAdds();
      }
   }

   public static void main(String args[])
   {
      String[] testCaseName =
      {
         DistrictServiceCPTest.class.getName()
      };
      DestinyTestRunner.main(testCaseName);
   }

   public static Test suite()
      throws Exception
   {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      // An empty new TestSuite always passes this test, so getSpecificTestMethods decides which
      // tests run.
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
      {
         newSuite = getSpecificTestMethods(DistrictServiceCPTest.class);
      }
      setup = new BaseTestSetup(newSuite);
      return setup;
   }

}
