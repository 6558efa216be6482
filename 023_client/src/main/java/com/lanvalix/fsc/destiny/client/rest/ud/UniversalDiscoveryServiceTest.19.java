package com.lanvalix.fsc.destiny.client.rest.ud;

import static com.lanvalix.fsc.destiny.client.rest.ud.UniversalDiscoveryServiceTestHelper.doLaunchUDParams;
import static com.lanvalix.fsc.destiny.client.rest.ud.UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite;
import static com.lanvalix.fsc.destiny.client.rest.ud.UniversalDiscoveryServiceTestHelper.userGUIDForPatron;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestThirdPartyVendorAcknowledgement;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.Role;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestAaspClient;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.howk.provider.api.UDLaunchParams;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fss.aasp.api.data.SubscriptionStatusVO;
import com.lanvalix.fss.aasp.api.enums.InstanceType;

/**
 * Checks the access flags in UDLaunchParams against district OER settings, role permissions and
 * Biblionasium provisioning. Each test calls setup.trackAdds() before creating data and
 * setup.removeAdds() in a finally block, so cleanup runs even when an assertion throws.
 */
public class UniversalDiscoveryServiceTest extends BaseAnyDestinyTestCase {
   
   /**
    * Shared by every test method in this class. Each test relies on trackAdds and removeAdds to
    * scope its own data.
    */
   private static UniversalDiscoveryServiceTestSetup setup = null;

   public void testUDLaunchParams_CanAccessBiblionasiumSetProperly_GuestUser() throws Exception {
      try {
         setup.trackAdds();

         // site must enable the biblionasium
         TestSiteLibrary site = TestSiteLibrary.getInstance();
         setup.add(site);

         // Biblionasium also needs to be provisioned
         SubscriptionStatusVO ssvo = new SubscriptionStatusVO(); 
         ssvo.setSubStatus("0");
         ssvo.setSiteCustomerNumber(site.getCustomerNumber());
         ssvo.setSubName("Biblionasium");
         ssvo.setStatusMsg("All is well");

         // Provisioning, the site's use flag with a supervisor, and the vendor acknowledgement are
         // all set up below. The assertions need every one of them present so that the permission
         // decides the result.
         TestAaspClient tac = TestAaspClient.getInstance(InstanceType.PRODUCTION, true);
         tac.addBiblionasiumSubscription(site.getCustomerNumber(), ssvo);

         ConfigSite cs = ConfigSite.findByPrimaryKey(site.getSiteID());
         cs.setUseBiblionasium(true);
         cs.setBiblionasiumSupervisor(UniversalDiscoveryServiceTestSetup.getSiteAdmin(site.getSiteID()).getPatronID());
         // update returns the stored entity. It is reassigned so any later change goes through the
         // returned instance.
         cs = (ConfigSite) EJBHelper.update(cs);

         TestThirdPartyVendorAcknowledgement vendorAgreement = TestThirdPartyVendorAcknowledgement.getInstance("biblionasium", "CK", TimestampHelper.getNow());
         setup.add(vendorAgreement, site);
         setup.add(tac, site);

         Long librarySiteGuestRoleID = setup.getGuestRoleID(site);

         // The permission is removed first so the first launch is false whatever the guest role's
         // default. Every other Biblionasium precondition is already in place, so only this
         // permission changes between the two launches.
         setup.removePermission(librarySiteGuestRoleID, Permission.CAT_USE_BIBLIONASIUM);

         String LOCATION_ID = locationIDForCurrentDistrictContextAndSite(site);
         // Guests are identified by the literal "guest" rather than a patron GUID.
         UDLaunchParams udLaunchParams = doLaunchUDParams(LOCATION_ID, "guest", "VALID_TOKEN");
         
         assertFalse("can access biblionasium should be false", udLaunchParams.isCanAccessBiblionasium_v11());         

         setup.addPermissionToRole(librarySiteGuestRoleID, Permission.CAT_USE_BIBLIONASIUM);

         udLaunchParams = doLaunchUDParams(LOCATION_ID, "guest", "VALID_TOKEN");
         
         assertTrue("can access biblionasium should be true", udLaunchParams.isCanAccessBiblionasium_v11());         
         
      } 
      finally {
         setup.removeAdds();
      }
   }
   
   /**  
    * CanAccessOER Tests
    * The following tests need to be verified 
    *  
    * OER Enabled at district 
    *    Patron Teacher - can access OER within Epicenter (OER Content on), can access OER within Epicenter false (OER Content off)
    *    Patron Student - can acces OER within Epicenter (OER Content on), can access OER Within Epicenter is false (OER Content off)
    *  
    * OER Disabled at district
    *    Patron Teacher - can access OER within Epicenter will always be false.
    *    Patron Student - can access OER within Epicenter will always be false.
    *    
    * SCENARIO: Administrator turns off "Catalog - Can search OER at library" permissions
    */
   public void testUDLaunchParams_CanAccessOERSetProperly_OEREnabledAtDistrict()  throws Exception {
      try {
      setup.trackAdds();
      //OER Enabled at district 
      TestConfigDistrict tcd = TestConfigDistrict.getCurrentDistrict();
      setup.add(tcd); // oer is enabled by default.
      
      //Site SETUP
      TestSiteLibrary site = TestSiteLibrary.getInstance();
      setup.add(site);
      
      TestPatron patron = TestPatron.getInstance(true);
      setup.add(patron, site);
      
      TestPatron student = TestPatron.getInstance(false);
      setup.add(student, site);
      
      String LOCATION_ID = locationIDForCurrentDistrictContextAndSite(site);
      String TEACHER_USER_GUID = userGUIDForPatron(patron);
      String STUDENT_USER_GUID = userGUIDForPatron(student);
      
      UDLaunchParams udLaunchParams = UniversalDiscoveryServiceTestHelper.doLaunchUDParams(LOCATION_ID, TEACHER_USER_GUID, "VALID_TOKEN");
      
      assertTrue("can access oer should be true", udLaunchParams.isCanAccessOerContent_v11());

      udLaunchParams = doLaunchUDParams(LOCATION_ID, STUDENT_USER_GUID, "VALID_TOKEN");
      
      assertTrue("can access oer should be true", udLaunchParams.isCanAccessOerContent_v11()); 
      
      
      //remove OER permissions on both roles
      setup.removePermission(patron.getRoleID(), Permission.CAT_SEARCH_OER);
      // Both roles are cleared so that each user's false result comes from their own role.
      setup.removePermission(student.getRoleID(), Permission.CAT_SEARCH_OER);
      
      udLaunchParams = doLaunchUDParams(LOCATION_ID, TEACHER_USER_GUID, "VALID_TOKEN");
      
      assertFalse("can access oer should be false", udLaunchParams.isCanAccessOerContent_v11());
      
      udLaunchParams = doLaunchUDParams(LOCATION_ID, STUDENT_USER_GUID, "VALID_TOKEN");
      
      assertFalse("can access oer should be false", udLaunchParams.isCanAccessOerContent_v11());
      
      } finally {
         setup.removeAdds();
      }
      
   }
   public void testUDLaunchParams_CanAccessOERSetProperly_OERDisabledAtDistrict()  throws Exception {
      try {
      setup.trackAdds();
      //OER Disabled at district 
      TestConfigDistrict tcd = TestConfigDistrict.getCurrentDistrict();
      // OER is turned off before any launch here. Both users are then expected to be false without
      // any change to role permissions.
      tcd.setOerEnabled(false);
      setup.add(tcd); 
      
      //Site SETUP
      TestSiteLibrary site = TestSiteLibrary.getInstance();
      setup.add(site);
      
      TestPatron patron = TestPatron.getInstance(true);
      setup.add(patron, site);
      
      TestPatron student = TestPatron.getInstance(false);
      setup.add(student, site);
      
      String LOCATION_ID = locationIDForCurrentDistrictContextAndSite(site);
      String TEACHER_USER_GUID = userGUIDForPatron(patron);
      String STUDENT_USER_GUID = userGUIDForPatron(student);
      
      UDLaunchParams udLaunchParams = UniversalDiscoveryServiceTestHelper.doLaunchUDParams(LOCATION_ID, TEACHER_USER_GUID, "VALID_TOKEN");
      
      // With district OER off, both teacher and student must be false even though their roles
      // still hold CAT_SEARCH_OER.
      assertFalse("can access oer should be false", udLaunchParams.isCanAccessOerContent_v11());

      udLaunchParams = doLaunchUDParams(LOCATION_ID, STUDENT_USER_GUID, "VALID_TOKEN");
      
      assertFalse("can access oer should be false", udLaunchParams.isCanAccessOerContent_v11()); 
      
      } finally {
         setup.removeAdds();
      }
      
   }
   public void testUDLaunchParams_CanAccessOERSetProperly_OEREnabledAtDistrict_AdministratorTurnsOffPermissions()  throws Exception {
      try {
      setup.trackAdds();
      //OER Enabled at district 
      TestConfigDistrict tcd = TestConfigDistrict.getCurrentDistrict();
      setup.add(tcd);
      
      //Site SETUP
      TestSiteLibrary site = TestSiteLibrary.getInstance();
      setup.add(site);
      
      Role bigAdminRole = Role.findByRoleName(site.getSiteID(), "Administrator", false);
      
      TestPatron bigAdmin = TestPatron.getInstance(bigAdminRole.getRoleID());
      setup.add(bigAdmin, site);
      //turn off the big admin patron's permissions to search OER
      setup.removePermission(bigAdmin.getRoleID(), Permission.CAT_SEARCH_OER);
      
      
      TestPatron patron = TestPatron.getInstance(true);
      setup.add(patron, site);
      
      TestPatron student = TestPatron.getInstance(false);
      setup.add(student, site);
      
      String LOCATION_ID = locationIDForCurrentDistrictContextAndSite(site);
      String TEACHER_USER_GUID = userGUIDForPatron(patron);
      String STUDENT_USER_GUID = userGUIDForPatron(student);
      String BIG_ADMIN_USER_GUID = userGUIDForPatron(bigAdmin);
      
      // Only the Administrator role lost CAT_SEARCH_OER, yet the teacher and student are expected
      // to be false too. This test ties their OER access to that site role's permission, not just
      // their own.
      UDLaunchParams udLaunchParams = UniversalDiscoveryServiceTestHelper.doLaunchUDParams(LOCATION_ID, TEACHER_USER_GUID, "VALID_TOKEN");
      
      assertFalse("can access oer should be false", udLaunchParams.isCanAccessOerContent_v11());

      udLaunchParams = doLaunchUDParams(LOCATION_ID, STUDENT_USER_GUID, "VALID_TOKEN");
      
      assertFalse("can access oer should be false", udLaunchParams.isCanAccessOerContent_v11()); 
      
      udLaunchParams = doLaunchUDParams(LOCATION_ID, BIG_ADMIN_USER_GUID, "VALID_TOKEN");
      
      assertFalse("can access oer should be false", udLaunchParams.isCanAccessOerContent_v11());
      
      // Restoring the permission on the Administrator role alone must turn access back on for all
      // three users, with no change to the teacher or student roles.
      setup.addPermissionToRole(bigAdmin.getRoleID(), Permission.CAT_SEARCH_OER);
      
      udLaunchParams = doLaunchUDParams(LOCATION_ID, TEACHER_USER_GUID, "VALID_TOKEN");
      
      assertTrue("can access oer should be true", udLaunchParams.isCanAccessOerContent_v11());
      
      udLaunchParams = doLaunchUDParams(LOCATION_ID, STUDENT_USER_GUID, "VALID_TOKEN");
      
      assertTrue("can access oer should be true", udLaunchParams.isCanAccessOerContent_v11());
      
      udLaunchParams = doLaunchUDParams(LOCATION_ID, BIG_ADMIN_USER_GUID, "VALID_TOKEN");
      
      assertTrue("can access oer should be true", udLaunchParams.isCanAccessOerContent_v11());
      
      
      } finally {
         setup.removeAdds();
      }
      
   }
   public void testUDLaunchParams_CanAccessOERSetProperly_DistrictUser()  throws Exception {
      try {
      setup.trackAdds();
      //OER Enabled at district 
      TestConfigDistrict tcd = TestConfigDistrict.getCurrentDistrict();
      setup.add(tcd);
      
      //Site SETUP
      TestSiteLibrary site = TestSiteLibrary.getInstance();
      setup.add(site);
      
      TestDistrictUser tdu = TestDistrictUser.getInstance();
      tdu.setAllowSiteAccess(true);
      // The district user gets the admin role. Removing CAT_SEARCH_OER from that role below is the
      // only change between the two launches.
      tdu.setRoleID(setup.getAdminRoleID());
      setup.add(tdu);
      
      String LOCATION_ID = locationIDForCurrentDistrictContextAndSite(site);
      String USER_GUID = userGUIDForPatron(tdu);
      
      UDLaunchParams udLaunchParams = doLaunchUDParams(LOCATION_ID, USER_GUID, "VALID_TOKEN");
      
      assertTrue("can access oer should be true", udLaunchParams.isCanAccessOerContent_v11());
      
      
     //now turn oer off and test.
      setup.removePermission(tdu.getRoleID(), Permission.CAT_SEARCH_OER);
      
      
      udLaunchParams = doLaunchUDParams(LOCATION_ID, USER_GUID, "VALID_TOKEN");
      
      assertFalse("can access oer should be false", udLaunchParams.isCanAccessOerContent_v11());
      } finally {
         setup.removeAdds();
      }
      
   }
   public void testUDLaunchParams_CanAccessOERSetProperly_SiteAdmin() throws Exception {
      try {
         setup.trackAdds();

         TestSiteLibrary site = TestSiteLibrary.getInstance();
         setup.add(site);
         
         // The existing site administrator is used rather than a new patron, so it is not passed
         // to setup.add.
         TestPatron siteAdmin = UniversalDiscoveryServiceTestSetup.getSiteAdminTestPatron(site);

         String LOCATION_ID = locationIDForCurrentDistrictContextAndSite(site);
         String USER_GUID = userGUIDForPatron(siteAdmin);
         UDLaunchParams udLaunchParams = doLaunchUDParams(LOCATION_ID, USER_GUID, "VALID_TOKEN");
         
         assertTrue("can access oer should be true", udLaunchParams.isCanAccessOerContent_v11());
        
         
         //turn OER off on the site admin's role and test again, should be false.
         setup.removePermission(siteAdmin.getRoleID(), Permission.CAT_SEARCH_OER);
         
         udLaunchParams = doLaunchUDParams(LOCATION_ID, USER_GUID, "VALID_TOKEN");
         
         assertFalse("can access oer should be false", udLaunchParams.isCanAccessOerContent_v11());
      } 
      finally {
         setup.removeAdds();
      }
   }
   public void testUDLaunchParams_CanAccessOERSetProperly_Guest() throws Exception {
      try {
         setup.trackAdds();

         //OER Enabled at district 
         TestConfigDistrict tcd = TestConfigDistrict.getCurrentDistrict();
         setup.add(tcd); //oer enabled is default
         
         //site must enable search oer for guests/anon -- permission
         TestSiteLibrary site = TestSiteLibrary.getInstance();
         setup.add(site);

         //turn on search oer for guests
         Long librarySiteGuestRoleID = setup.getGuestRoleID(site);
         
         // The permission is added explicitly so the first assertion does not depend on the guest
         // role's default.
         setup.addPermissionToRole(librarySiteGuestRoleID, Permission.CAT_SEARCH_OER);
         
         String LOCATION_ID = locationIDForCurrentDistrictContextAndSite(site);
         UDLaunchParams udLaunchParams = doLaunchUDParams(LOCATION_ID, "guest", "VALID_TOKEN");
         
         assertTrue("can access oer should be true", udLaunchParams.isCanAccessOerContent_v11());
         
         // now let's turn it off
         setup.removePermission(librarySiteGuestRoleID, Permission.CAT_SEARCH_OER);
         
         udLaunchParams = doLaunchUDParams(LOCATION_ID, "guest", "VALID_TOKEN");
         
         assertFalse("can access oer should be false", udLaunchParams.isCanAccessOerContent_v11());
         
      } 
      finally {
         setup.removeAdds();
      }
   }
   public void testUDLaunchParams_CanAccessOERSetProperly_DestinyAdmin() throws Exception {
      try {
         setup.trackAdds();

         TestConfigDistrict tcd = TestConfigDistrict.getCurrentDistrict();
         setup.add(tcd); 
         
         TestSiteLibrary site = TestSiteLibrary.getInstance();
         setup.add(site);
         
         String LOCATION_ID = locationIDForCurrentDistrictContextAndSite(site);
         // "destinyadministrator" is passed as the user GUID. No role permission is touched in
         // this test, so only the district flag below changes the result.
         UDLaunchParams udLaunchParams = doLaunchUDParams(LOCATION_ID, "destinyadministrator", "VALID_TOKEN");
         
         assertTrue("can access oer should be true", udLaunchParams.isCanAccessOerContent_v11()); 
         
         // TURN OFF the district OER
         
         tcd.setOerEnabled(false);
         // tcd was already registered with setup.add, so this update is made directly on the
         // existing record.
         EJBHelper.update(tcd);
         
         udLaunchParams = doLaunchUDParams(LOCATION_ID, "destinyadministrator", "VALID_TOKEN");
         
         assertFalse("can access oer should be false", udLaunchParams.isCanAccessOerContent_v11());
         
      } 
      finally {
         setup.removeAdds();
      }
   }
   /**
    * Tests that canAccessBiblionasium is set for the destiny administrator when the site
    * uses a provisioned Biblionasium with a supervisor and a signed vendor agreement,
    * and that it is cleared once the site stops using Biblionasium.
    */
   public void testUDLaunchParams_CanAccessBiblionasiumSetProperly_DestinyAdmin() throws Exception {
      try {
         setup.trackAdds();

         // site must enable the biblionasium
         TestSiteLibrary site = TestSiteLibrary.getInstance();
         setup.add(site);

         // Biblionasium also needs to be provisioned
         SubscriptionStatusVO ssvo = new SubscriptionStatusVO(); 
         ssvo.setSubStatus("0");
         ssvo.setSiteCustomerNumber(site.getCustomerNumber());
         ssvo.setSubName("Biblionasium");
         ssvo.setStatusMsg("All is well");

         TestAaspClient tac = TestAaspClient.getInstance(InstanceType.PRODUCTION, true);
         tac.addBiblionasiumSubscription(site.getCustomerNumber(), ssvo);

         ConfigSite cs = ConfigSite.findByPrimaryKey(site.getSiteID());
         cs.setUseBiblionasium(true);
         cs.setBiblionasiumSupervisor(UniversalDiscoveryServiceTestSetup.getSiteAdmin(site.getSiteID()).getPatronID());
         // cs is reused below. Keeping the returned instance means the later
         // setUseBiblionasium(false) updates the stored row.
         cs = (ConfigSite) EJBHelper.update(cs);

         TestThirdPartyVendorAcknowledgement vendorAgreement = TestThirdPartyVendorAcknowledgement.getInstance("biblionasium", "CK", TimestampHelper.getNow());
         setup.add(vendorAgreement, site);
         setup.add(tac, site);

         String LOCATION_ID = locationIDForCurrentDistrictContextAndSite(site);
         UDLaunchParams udLaunchParams = doLaunchUDParams(LOCATION_ID, "destinyadministrator", "VALID_TOKEN");
         
         assertTrue("can access biblionasium should be true", udLaunchParams.isCanAccessBiblionasium_v11()); 
         
         // now lets turn off site subscription
         
         cs.setUseBiblionasium(false);
         EJBHelper.update(cs);
         
         udLaunchParams = doLaunchUDParams(LOCATION_ID, "destinyadministrator", "VALID_TOKEN");
         
         assertFalse("can access biblionasium should be false", udLaunchParams.isCanAccessBiblionasium_v11()); 
         
      } 
      finally {
         setup.removeAdds();
      }
   }
   /**
    * Checks that the latest versioned service implementation class exists.
    */
   public void testAllInterfacesImplemented() throws Exception {
      // The 11 matches the _v11 accessors asserted in the other tests. Class.forName throws
      // ClassNotFoundException when the class is absent, so that case fails here before
      // assertNotNull.
      String theLatestClassName = "com.lanvalix.fsc.destiny.client.rest.ud.UniversalDiscoveryService" + String.valueOf(11);
      Class theClass = Class.forName(theLatestClassName);
      assertNotNull("Latest class implementation (" + theLatestClassName + ")", theClass);
   }
   
   public static void main(String[] args) {
      // Set before the runner starts so the property is already present when the tests run.
      System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
      String[] testCaseName = {UniversalDiscoveryServiceTest.class.getName()};

      // Configured before DestinyTestRunner.main so logging is in place for the whole run.
      DestinyConfigurator.configure();
      DestinyTestRunner.main(testCaseName);
   }
}
