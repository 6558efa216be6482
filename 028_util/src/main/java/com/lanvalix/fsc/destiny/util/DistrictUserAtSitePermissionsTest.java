/*
 * Checks that DistrictUserAtSitePermissions denies exactly the permissions in
 * disAllowedDistrictUserAtSite and grants every other one. The role under test holds every known
 * permission, and the site is described by the flags set on a PermissionStoreImpl. The role is
 * created and removed through the UtilTestSetup that suite() wraps around the test suite and keeps
 * in a static field, so the test depends on being run through suite(). Each permission is checked
 * on its own with canDoAll.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests which permissions a district user is denied when working at a site.
 */
public final class DistrictUserAtSitePermissionsTest extends DestinyTestCase {
   
    public static final String TEST_ALL_TEST_TYPE = "UNIT"; 
       
   /**
    * Permissions that a district user at a site must not have.
    */
   private static Permission[] disAllowedDistrictUserAtSite = new Permission[] {
           Permission.CAT_SUBMIT_LIBRARY_REVIEW_COMMENTS,
           Permission.CAT_SUBMIT_LIBRARY_REVIEWS,
           Permission.CAT_ACCESS_BOOKLIST_MEDIA,
           Permission.CAT_ADD_TO_BIB_WISH_LIST,
           Permission.CAT_VIEW_DELETE_BIB_WISH_LIST_ITEMS,
           Permission.CIRC_PLACE_HOLD_FOR_SELF,
           Permission.CIRC_HOLD_MULTIPLE_COPIES_FOR_SELF,
           Permission.CIRC_DELETE_HOLD_FOR_SELF,
           Permission.CIRC_PLACE_RESERVE_FOR_SELF,
           Permission.CIRC_RENEW_OWN_ITEMS,
           Permission.CIRC_RENEW_OWN_TEXTBOOKS,
           Permission.MANAGE_PATRONS_VIEW_OWN_STATUS,
           Permission.MANAGE_PATRONS_AED_OWN_CLASSES,
           Permission.CIRC_SELF_CHECKOUT_LANVALIX_EBOOKS_ONLINE,
           Permission.CIRC_SELF_CHECKOUT_LANVALIX_EBOOKS_TEXTBOOK,
           Permission.CIRC_PLACE_MEDIA_BOOKING_FOR_SELF,
           Permission.CAT_PUBLISH_MYLISTS,
           Permission.CAT_VIEW_PUBLIC_LISTS,
           Permission.CAT_PUBLISH_MYLISTS_DISTRICT,
           Permission.CAT_VIEW_PUBLIC_LISTS_DISTRICT,
           Permission.CAT_TRANSFER_PUBLIC_LISTS,
           Permission.CAT_EDIT_LIBRARY_REVIEW_COMMENTS,
           Permission.CAT_RECOMMEND_TITLES_TO_OTHER_USERS,
           Permission.CAT_RECOMMEND_TITLES_APPROVAL_NOT_REQUIRED,
           Permission.CAT_RECOMMEND_TITLES_APPROVE_EDIT_DELETE,
           Permission.CIRC_OVERRIDE_MEDIA_POLICIES,
           Permission.BACK_OFFICE_AED_MEDIA_POLICIES,
           Permission.PAT_CREATE_OWN_LOGIN,
           Permission.CAT_DEFAULT_QUEST_VISUAL_SEARCH,
           Permission.CAT_REVIEW_COMMENT_APPROVAL_NOT_REQUIRED,
           Permission.CAT_QUEST_USE_BOOK_CLUB,
           Permission.CAT_QUEST_ALLOW_COMMENTS_ON_SHELF_MOVES_AND_REVIEWS,
           Permission.CAT_RECOMMEND_ALLOW_COMMENT,
           Permission.CAT_QUEST_ADD_OFFSITE_FRIEND,
           Permission.CAT_REVIEW_DIGITAL_CONTENT_UPLOAD_APPROVAL_NOT_REQUIRED,
           Permission.CIRC_PLACE_HOLD_FOR_AVAILABLE_COPIES,
           Permission.DISTRICT_VIEW_PUSH_NOTICES_INFO,
           Permission.CAT_QUEST_COMMENTS_APPROVAL_NOT_REQUIRED,
           Permission.CAT_SHARE_BOOKLIST_OWNERSHIP,
           Permission.CAT_GUEST_EXIT_UD,
           Permission.CAT_DEFAULT_UD_SEARCH,
           Permission.CIRC_RENEW_OWN_ASSETS,
   };

   /**
    * Assigned only in suite(). The test reads it to add and remove its role, so running the test
    * without suite() leaves it null.
    */
   private static UtilTestSetup setup = null;
   
   /**
    * Constructor for DistrictUserAtSitePermissionsTest.
    * @param name
    */
   public DistrictUserAtSitePermissionsTest(String name) {
       super(name);
   }
   
   /**
    * The role is given every permission from getAllPermissions, so the role itself grants each
    * permission the loop below checks.
    */
   public void testBasicRolePermissionsExcludesProperly() throws Exception {
        Long roleID = null;
        Collection permissionsList = Permission.getAllPermissions();
        // If addRole throws, roleID stays null, and the finally block still passes that null to
        // removeRole.
        try {
            // Add a test role
            // This role has all known permissions. 
            roleID = setup.addRole(null, "New Role", permissionsList, false);
    
            // Describes a site that is a library, textbook and asset site but not a media site, in
            // a district with sites of every kind. The expectations below assume these flags.
            PermissionStoreImpl fakeStore = new PermissionStoreImpl();
            fakeStore.setLibrarySite(true);
            fakeStore.setTextbookSite(true);
            fakeStore.setAssetSite(true);
            fakeStore.setMediaSite(false);
            fakeStore.setAssetSitesInDistrict(true);
            fakeStore.setMediaSitesPresent(true);
            fakeStore.setTextbookSitesInDistrict(true);
            fakeStore.setLibrarySitesInDistrict(true);

            // get role for permissions
            DistrictUserAtSitePermissions role = new DistrictUserAtSitePermissions(roleID);

            // Go through all permission checking to ensure the ones which
            // should be excluded are.
            Permission[] perms = disAllowedDistrictUserAtSite;
            // Each permission is passed to canDoAll alone, so one denied permission cannot hide
            // the result for another. Membership in the deny list decides whether canDoAll must
            // return false or true.
            Iterator iter = Permission.getAllPermissions().iterator();
            while(iter.hasNext()) {
                Permission item = (Permission)iter.next();
                // Arrays.asList provides a List view so contains can be used. The check relies on
                // Permission equality.
                if (Arrays.asList(perms).contains(item)) {
                    // Do not allow
                    assertTrue("Should NOT have permission for " + item, 
                        !role.canDoAll(fakeStore, new Permission[] {item}));
                    
                }
                else {
                    // Should be allowed
                    assertTrue("Should have permission for " + item, 
                        role.canDoAll(fakeStore, new Permission[] {item}));
                }
            }
            
        } 
        finally {
            // Clean up by removing the test role
            setup.removeRole(roleID);
        }
    }
    
    /**
     * The starting suite is empty, so the condition always holds and the suite always comes from
     * getSpecificTestMethods. It is then wrapped in a UtilTestSetup, which is stored in setup and
     * returned in place of the plain suite.
     */
    public static Test suite()
    {
        String testType = System.getProperty("test_type");
            TestSuite newSuite = new TestSuite();

            if ( (testType != null ) || (newSuite == null) || newSuite.countTestCases() < 1 ) {
                newSuite = DestinyTestCase.getSpecificTestMethods(DistrictUserAtSitePermissionsTest.class);
            }
            setup = new UtilTestSetup(newSuite);
            return setup;
    }
       
    /**
     * Runs the tests of this class.
     */
    public static void main(String[] args) {
        // Runs this class by name through DestinyTestRunner.
        String[] testCaseName = {DistrictUserAtSitePermissionsTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }
  
}
