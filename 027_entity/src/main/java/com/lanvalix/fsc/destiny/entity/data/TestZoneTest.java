/*
 * Checks how zones attach to library sites by creating them through the EntityTestSetup fixture
 * and then querying the zone and configsite tables directly. Each test calls trackAdds, adds sites
 * and a zone, and changes attachment with addSite, removeSiteFromZone or remove. The helpers then
 * verify the database, either by counting configsite rows for the zone or by joining zone and
 * configsite on the zone and site IDs. The static setup, built in suite(), supplies the connection
 * every helper queries. removeAdds in each finally block deletes what the test added.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.ZoneVO;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.commons.database.QueryBuilder;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.SQLException;
import java.util.List;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestSuite;

/*
Optional system property:
   test_type
*/
public final class TestZoneTest extends DestinyTestCase {

   public static final String TEST_ALL_TEST_TYPE = "UNIT";
   public static final String TEST_MODE = "DISTRICT";
   
   /**
    * Assigned only in suite(); every test and helper reads its connection.
    */
   private static EntityTestSetup setup = null;
           
   public TestZoneTest(String name) {
      super(name);
   }
   
   public void setUp() throws Exception {
      super.setUp();
   }
   
   public void tearDown() throws Exception {
      super.tearDown();
   }
   
   /**
    * A freshly added zone must exist in the zone table while no configsite row points at it.
    */
   public void testNewZoneIsUnattachedToSite() throws Exception {
      try {
         setup.trackAdds();
         TestZone zone = TestZone.getInstance("Howdy");
         setup.add(zone);

         assertZoneExists(zone);
         assertZoneAttachCount(zone, 0);
      } finally {
         setup.removeAdds();
      }
   }

   public void testSetupAdd_AttachedZoneIsAttachedToSite() throws Exception {
      try {
         setup.trackAdds();
         TestSiteLibrary librarySite = new TestSiteLibrary();
         setup.add(librarySite);
         TestZone zone = TestZone.getInstance("Howdy");
         setup.add(zone);
         assertZoneExists(zone);
         
         zone.addSite(librarySite);
         assertZoneAttachCount(zone, 1);
         assertZoneIsAttached(zone, librarySite);
         
         // Adding the same site a second time must still leave exactly one configsite row for the
         // zone, so addSite must not create a duplicate attachment.
         zone.addSite(librarySite);
         assertZoneAttachCount(zone, 1);
         assertZoneIsAttached(zone, librarySite);
         
      } finally {
         setup.removeAdds();
      }
   }

   public void testSetupAdd_ZoneCanBeAttachedToMultipleSites() throws Exception {
      try {
         setup.trackAdds();
         TestSiteLibrary librarySite = new TestSiteLibrary();
         setup.add(librarySite);

         TestSiteLibrary librarySite2 = new TestSiteLibrary();         
         setup.add(librarySite2);

         TestZone zone = TestZone.getInstance("Howdy");
         setup.add(zone);

         assertZoneExists(zone);
         
         zone.addSite(librarySite);
         assertZoneAttachCount(zone, 1);
         assertZoneIsAttached(zone, librarySite);
         
         // After the second site both attachments hold: the count is 2, and each join filtered by
         // site ID finds one row.
         zone.addSite(librarySite2);
         assertZoneAttachCount(zone, 2);
         assertZoneIsAttached(zone, librarySite);
         assertZoneIsAttached(zone, librarySite2);
         
      } finally {
         setup.removeAdds();
      }
   }

   public void testSingleAttachCanBeRemoved() throws Exception {
      try {
         setup.trackAdds();
         TestSiteLibrary librarySite = new TestSiteLibrary();
         setup.add(librarySite);

         TestZone zone = TestZone.getInstance("Howdy");
         setup.add(zone);

         assertZoneExists(zone);
         
         zone.addSite(librarySite);
         assertZoneAttachCount(zone, 1);
         assertZoneIsAttached(zone, librarySite);
         
         // Detaching the only site brings the count back to 0. The not-attached check first
         // asserts the zone row exists, so detaching must leave the zone itself in place.
         zone.removeSiteFromZone(librarySite);
         assertZoneAttachCount(zone, 0);
         assertZoneIsNotAttached(zone, librarySite);
                           
      } finally {
         setup.removeAdds();
      }
   }    
   
   public void testSingleAttachIsRemovedByZoneRemoveAdds() throws Exception {
      try {
         setup.trackAdds();
         TestSiteLibrary librarySite = new TestSiteLibrary();
         setup.add(librarySite);

         TestZone zone = TestZone.getInstance("Howdy");
         setup.add(zone);

         assertZoneExists(zone);
         
         zone.addSite(librarySite);
         assertZoneAttachCount(zone, 1);
         assertZoneIsAttached(zone, librarySite);
         
         // Removing the zone must clear both its configsite attachment (count 0) and its zone row.
         // removeAdds in the finally block still runs afterwards.
         zone.remove();
         assertZoneAttachCount(zone, 0);
         assertZoneNotExists(zone);
                           
      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Runs the built query through DbUtilCommon.getQueryCount and compares the result with
    * expected. An SQLException becomes an AssertionFailedError whose message is the SQL text, so a
    * bad query shows as a test failure rather than an error.
    */
   void assertQueryCount(String message, long expected, QueryBuilder query)
            throws Exception, AssertionFailedError {

      final String QUERY = query.asQuery();
      try {
         assertEquals(message + " sql=" + QUERY, expected, DbUtilCommon
                  .getQueryCount(setup.getConnection(), QUERY));
      } catch (SQLException ex) {
         throw new AssertionFailedError("SQL = " + QUERY);
      }
   }
   
   void assertZoneExists(ZoneVO zone) throws Exception {
      assertZone(zone, true);
   }

   void assertZoneNotExists(ZoneVO zone) throws Exception {
      assertZone(zone, false);
   }
   

   /**
    * Looks up the description by zone ID, concatenated into the SQL. When exists is true there
    * must be exactly one row with one column equal to the zone's description; otherwise there must
    * be no row at all.
    */
   void assertZone(ZoneVO zone, boolean exists) throws Exception {
      List<String[]> cols = DbUtil.getQueryRowsAsList(
               setup.getConnection(),
               "SELECT zonedescription FROM zone WHERE zoneID = " + zone.getZoneID());

      if (exists) {
         assertEquals("assertZone: cols size", 1, cols.size());
         final String[] arr = cols.get(0);
         assertEquals("assertZone: arr size", 1, arr.length);
         assertEquals("assertZone: description", zone.getZoneDescription(), arr[0]);
      } else {
         assertEquals("assertZoneNot: cols size", 0, cols.size());
      }
   }
   
   void assertZoneIsAttached(final ZoneVO zone, final ITestSite site) throws Exception {
      assertZoneIsAttached(zone, site, true);
   }

   void assertZoneIsNotAttached(final ZoneVO zone, final ITestSite site) throws Exception {
      assertZoneIsAttached(zone, site, false);
   }

  /**
   * Counts configsite rows whose zoneid matches, one row per attached site, so two attached sites
   * give 2. An SQLException is rethrown as a plain Exception with the SQL in the message and the
   * cause kept, which reports as a test error.
   */
  void assertZoneAttachCount(final ZoneVO zone, long expectedCount) throws Exception {

      final String SQL = new QueryBuilder()
                  .select("COUNT(*) FROM configsite")
                  .andWhere("zoneid", zone.getZoneID())
                  .asQuery();

      try {
         final long count = DbUtil.getQueryCount(setup.getConnection(), SQL);
         assertEquals("assertZoneAttachCount: bad zone attachment count for zone" +  zone.getZoneDescription(),
                        expectedCount, count);
      } catch (SQLException ex) {
         throw new Exception("SQL fail: " + SQL, ex);
      }
   }

   
   /**
    * Asserts the zone row exists first, so both the attached and not-attached forms fail once the
    * zone is gone. The join filters on both site ID and zone ID, so one attachment yields one row:
    * 1 is required when isAttached, 0 otherwise.
    */
   void assertZoneIsAttached(final ZoneVO zone, final ITestSite site, boolean isAttached) throws Exception {

      assertZoneExists(zone);
      
      final String SQL = new QueryBuilder()
                  .select("z.zoneid, cs.siteid FROM zone z")
                  .join("JOIN configsite cs ON cs.zoneid = z.zoneid")
                  .andWhere("cs.siteid", site.getSiteID())
                  .andWhere("z.zoneid", zone.getZoneID())
                  .asQuery();

      try {
         final List<String[]> rows = DbUtil.getQueryRowsAsList(setup.getConnection(), SQL);
         if (isAttached) {
            assertEquals("assertSitePatron: no zone found", 1, rows.size());
         } else {
            assertEquals("assertSitePatron: zone found", 0, rows.size());
         }

      } catch (SQLException ex) {
         throw new Exception("SQL fail: " + SQL, ex);
      }
   }
   
   
   /**
    * Calls DestinyConfigurator.configure() before running this class through DestinyTestRunner by
    * name.
    */
   public static void main(String[] args) throws Exception {
      DestinyConfigurator.configure();
      String[] testCaseName = {TestZoneTest.class.getName()};
      DestinyTestRunner.main(testCaseName);
   } 

   /**
    * The new suite is empty, so countTestCases() is 0 and the condition always holds. The suite
    * therefore always comes from getSpecificTestMethods, whether or not test_type is set. It is
    * wrapped in EntityTestSetup and stored in the static setup field.
    */
   public static Test suite() {
      final String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
  
      if ((testType != null)
         || (newSuite == null)
         || (newSuite.countTestCases() < 1)) { 

         newSuite = getSpecificTestMethods(TestZoneTest.class);
      }

      setup = new EntityTestSetup(newSuite);
      return setup;
   }
}
