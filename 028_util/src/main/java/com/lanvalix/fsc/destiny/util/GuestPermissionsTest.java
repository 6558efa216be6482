/*
 * Checks, against a database fixture, which catalog and circulation permissions a guest role
 * grants, and that the guest lookup finds that role. suite() wraps the tests in a UtilTestSetup
 * and keeps it in a static field. The test methods take their connection and site ID from that
 * field, so they only run when started through suite(). setUp adds a fresh guest role before each
 * test and tearDown removes it, so every GuestPermissions is built from a role that exists only
 * for that test.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.Collection;

import junit.framework.Test;
import junit.framework.TestSuite;

public class GuestPermissionsTest extends DestinyTestCase
{
   public static final String TEST_ALL_TEST_TYPE="UNIT";

   /**
    * Assigned only in suite() and null until then; setUp reads it first, so tests run without
    * suite() fail there.
    */
   private static UtilTestSetup setup = null;
   private Long guestRoleID = null;
   /**
    * Shared by canDoAny and the system-property test; setUp marks it as a library site before each
    * test.
    */
   private PermissionStoreImpl store = new PermissionStoreImpl();

   public GuestPermissionsTest(String name)
   {
      super(name);
   }

   @Override
   protected void setUp() throws Exception
   {
      super.setUp();
      store.setLibrarySite(true);
      // The returned ID is what testGetGuestRoleID expects getGuestID to find, and what tearDown
      // removes.
      guestRoleID = setup.addGuestRoleForUtilTestOnly(setup.getSiteID());
   }

   @Override
   public void tearDown() throws Exception
   {
      // Removing the role after each test keeps guest roles from piling up on the site across
      // tests.
      setup.removeRole(guestRoleID);
      guestRoleID = null;
      super.tearDown();
   }

   public void testGetGuestRoleID() throws Exception
   {
      assertEquals(guestRoleID, GuestPermissions.getGuestID(setup.getConnection(), setup.getSiteID()));
   }

   public void testGuestPermissions() throws Exception
   {
      GuestPermissions guest = new GuestPermissions(setup.getConnection(), guestRoleID);
      // This local store hides the field but is set up the same way, as a library site.
      PermissionStoreImpl store = new PermissionStoreImpl();
      store.setLibrarySite(true);

      //Rights the guest has
      assertTrue(guest.canDoAll(store, new Permission[] { Permission.CAT_POWER_SEARCH }));
      assertTrue(guest.canDoAll(store, new Permission[] { Permission.CAT_VISUAL_SEARCH }));
      assertTrue(guest.canDoAll(store, new Permission[] { Permission.CAT_CATEGORY_SEARCH }));
      assertTrue(guest.canDoAll(store, new Permission[] { Permission.CAT_SEARCH_DISTRICT }));
      assertTrue(guest.canDoAll(store, new Permission[] { Permission.CAT_SHOW_OFFSITE_AVAIL }));

      //Rights the guest does not have
      assertEquals(false, guest.canDoAll(store, new Permission[] { Permission.CAT_BARCODE_SEARCH }));
      assertEquals(false, guest.canDoAll(store, new Permission[] { Permission.CAT_NUMBER_SEARCH }));

      assertEquals(false, guest.canDoAll(store, new Permission[] { Permission.CIRC_MARK_COPIES_LOST }));
      assertEquals(false, guest.canDoAll(store, new Permission[] { Permission.CIRC_RENEW_OWN_ITEMS }));

      // Viewing public lists is granted while publishing lists is not, so list rights are split
      // for the guest.
      assertEquals(true, guest.canDoAll(store, new Permission[] { Permission.CAT_VIEW_PUBLIC_LISTS }));
      assertEquals(false, guest.canDoAll(store, new Permission[] { Permission.CAT_PUBLISH_MYLISTS }));
   }

   public void testGuestPermissions_canDoAny() throws Exception
   {
      GuestPermissions guest = new GuestPermissions(setup.getConnection(), guestRoleID);

      assertTrue(guest.canDoAny(store, new Permission[]
      {
         Permission.CAT_POWER_SEARCH, Permission.CAT_VISUAL_SEARCH
      }));
      assertTrue(guest.canDoAny(store, new Permission[]
      {
         Permission.CAT_POWER_SEARCH, Permission.CAT_BARCODE_SEARCH
      }));
      assertTrue(!guest.canDoAny(store, new Permission[]
      {
         Permission.CAT_BARCODE_SEARCH, Permission.CIRC_PLACE_HOLD_FOR_SELF
      }));
      // ALLOW_ALL is expected to match for a guest that holds at least some rights.
      assertTrue(guest.canDoAny(store, Permission.ALLOW_ALL));

      Collection checkThese = new ArrayList();
      // An empty collection counts as a match: canDoAny is expected to return true when there is
      // nothing to check.
      assertTrue(guest.canDoAny(store, checkThese));
      checkThese.add(Permission.CAT_BARCODE_SEARCH);
      checkThese.add(Permission.CIRC_PLACE_HOLD_FOR_SELF);
      assertTrue(!guest.canDoAny(store, checkThese));

      // Neither of the two permissions already in the collection is held, so adding
      // CAT_POWER_SEARCH alone turns the result to true.
      checkThese.add(Permission.CAT_POWER_SEARCH);
      assertTrue(guest.canDoAny(store, checkThese));
   }

   public void testGuestPermissionsDisabledForDedicatedSagebrushZServer() throws Exception
   {
      try
      {
         GuestPermissions guest = new GuestPermissions(setup.getConnection(), guestRoleID);

         //Gut Check
         assertTrue("Gut Check -- try a permission we know the guest has", guest.canDoAll(store, new Permission[] { Permission.CAT_POWER_SEARCH }));

         // The property is set before a second GuestPermissions is built, so the denied checks run
         // on an instance created with the flag in place. The first instance only confirms the
         // baseline right.
         System.setProperty("AUTHENTICATE_ZSERVER_FOR_SAGEBRUSH", "TRUE");
         guest = new GuestPermissions(setup.getConnection(), guestRoleID);

         assertFalse("On SagebrushZServer guest should not have any rights", guest.canDoAll(store, new Permission[] { Permission.CAT_POWER_SEARCH }));
         assertFalse("On SagebrushZServer guest should not have any rights", guest.canDoAll(store, new Permission[] { Permission.CAT_POWER_SEARCH }));
         assertFalse("On SagebrushZServer guest should not have any rights", guest.canDoAny(store, new Permission[] { Permission.CAT_POWER_SEARCH }));
      }
      finally
      {
         // Removed in finally so later tests in the same JVM see the guest's normal rights, even
         // when an assertion above fails.
         System.getProperties().remove("AUTHENTICATE_ZSERVER_FOR_SAGEBRUSH");
      }
   }

   public static Test suite()
   {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();

      // newSuite was just created empty, so countTestCases() is 0 and this branch is always taken.
      // The suite always comes from getSpecificTestMethods.
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
      {
         newSuite = DestinyTestCase.getSpecificTestMethods(GuestPermissionsTest.class);
      }
      // The wrapped suite is both returned and stored, so the runner and the test methods share
      // one fixture.
      setup = new UtilTestSetup(newSuite);

      return setup;
   }

   public static void main (String[] args)
   {
      String testCaseName[] = {GuestPermissionsTest.class.getName()};
      DestinyTestRunner.main(testCaseName);
   }
}
