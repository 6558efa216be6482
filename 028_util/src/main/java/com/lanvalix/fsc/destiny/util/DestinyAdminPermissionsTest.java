/*
 * Checks the fixed permission set of DestinyAdminPermissions, which is built without a connection
 * or role. With a store flagged as administrator on the asset, library and textbook sites, each
 * permission from Permission.getAllPermissions() must be granted unless disAllowedDistrict lists
 * it, and listed ones must be denied. The other tests cover a media-only store and show that
 * canDoAll fails once any requested permission is denied.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Arrays;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class DestinyAdminPermissionsTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Permissions the administrator must be refused. testCantDoThese requires every permission not
     * listed here to pass, so a new Permission constant that should be denied has to be added to
     * this list. testCantDoAllThese picks entry 3 by position, so reordering changes which
     * permission it checks.
     */
    private static Permission[] disAllowedDistrict = new Permission[]{
            Permission.CAT_SUBMIT_LIBRARY_REVIEW_COMMENTS,
            Permission.CAT_SUBMIT_LIBRARY_REVIEWS,
            Permission.CAT_ACCESS_BOOKLIST, 
            Permission.CAT_ACCESS_BOOKLIST_TEXTBOOK, 
            Permission.CAT_ACCESS_BOOKLIST_ASSET, 
            Permission.CAT_ACCESS_BOOKLIST_MEDIA, 
            Permission.CAT_ADD_TO_BIB_WISH_LIST, 
            Permission.CAT_VIEW_DELETE_BIB_WISH_LIST_ITEMS, 
            Permission.CIRC_PLACE_HOLD_FOR_SELF, 
            Permission.CIRC_PLACE_RESERVE_FOR_SELF, 
            Permission.CIRC_PLACE_HOLD_FOR_AVAILABLE_COPIES, 
            Permission.CIRC_RENEW_OWN_ITEMS, 
            Permission.CIRC_RENEW_OWN_TEXTBOOKS, 
            Permission.CAT_DEFAULT_QUEST_SEARCH, 
            Permission.CAT_GUEST_EXIT_QUEST, 
            Permission.CAT_BULK_ADD_TO_BOOKLIST, 
            Permission.CAT_BULK_ADD_TO_BOOKLIST_TEXTBOOK, 
            Permission.MANAGE_PATRONS_VIEW_OWN_STATUS, 
            Permission.DISTRICT_CREATE_DISTRICT_REPORTS,
            Permission.CAT_MANAGE_MERGE_TITLES,
            Permission.CAT_MANAGE_MERGE_TITLES_TEXTBOOK, 
            Permission.MANAGE_PATRONS_AED_OWN_CLASSES, 
            Permission.CIRC_SELF_CHECKOUT_LANVALIX_EBOOKS_ONLINE,
            Permission.CIRC_SELF_CHECKOUT_LANVALIX_EBOOKS_TEXTBOOK, 
            Permission.CIRC_PLACE_MEDIA_BOOKING_FOR_SELF, 
            Permission.CAT_BULK_ADD_TO_BOOKLIST_ASSET, 
            Permission.CAT_MANAGE_MERGE_ITEMS_FROM_DUPLICATED_ASSETS, 
            Permission.CAT_CREATE_MULTIPLE_MYLISTS, 
            Permission.CAT_SHARE_BOOKLIST_OWNERSHIP, 
            Permission.CAT_PUBLISH_MYLISTS, 
            Permission.CAT_VIEW_PUBLIC_LISTS, 
            Permission.CAT_PUBLISH_MYLISTS_DISTRICT, 
            Permission.CAT_VIEW_PUBLIC_LISTS_DISTRICT, 
            Permission.CAT_TRANSFER_PUBLIC_LISTS, 
            Permission.BACK_OFFICE_SAVE_AND_EMAIL_LIST,
            Permission.DISTRICT_VIEW_NEW_LEAF_COMMUNITY, 
            Permission.CAT_MANAGE_AUTHORITY, 
            Permission.CAT_IMPORT_AUTHORITY, 
            Permission.CAT_MANAGE_SUBJECTS, 
            Permission.CAT_EXPORT_ASSET_ITEMS, 
            Permission.CAT_EDIT_LIBRARY_REVIEW_COMMENTS,
            Permission.CAT_RECOMMEND_TITLES_TO_OTHER_USERS,
            Permission.CAT_RECOMMEND_TITLES_APPROVAL_NOT_REQUIRED,
            Permission.CAT_RECOMMEND_TITLES_APPROVE_EDIT_DELETE, 
            Permission.CAT_GLOBALLY_MERGE_TITLES,
            Permission.PAT_CREATE_OWN_LOGIN,
            Permission.CAT_WEB_PATH_EXPRESS_SUBMIT_SUGGESTION, 
            Permission.CAT_DEFAULT_QUEST_VISUAL_SEARCH,
            Permission.CAT_REVIEW_COMMENT_APPROVAL_NOT_REQUIRED,
            Permission.CAT_REVIEW_DIGITAL_CONTENT_UPLOAD_APPROVAL_NOT_REQUIRED,
            Permission.CAT_QUEST_USE_BOOK_CLUB, 
            Permission.CAT_QUEST_ADD_OFFSITE_FRIEND,
            Permission.BACK_OFFICE_DISTRICT_EBOOK_POLICY,
            Permission.CIRC_DELETE_HOLD_FOR_SELF,
            Permission.CIRC_HOLD_MULTIPLE_COPIES_FOR_SELF,
            Permission.CAT_RECOMMEND_ALLOW_COMMENT, 
            Permission.CAT_QUEST_ALLOW_COMMENTS_ON_SHELF_MOVES_AND_REVIEWS,
            Permission.DISTRICT_VIEW_PUSH_NOTICES_INFO,
            Permission.CAT_QUEST_COMMENTS_APPROVAL_NOT_REQUIRED, 
            Permission.CAT_GUEST_EXIT_UD,
            Permission.CAT_DEFAULT_UD_SEARCH,
            Permission.CIRC_RENEW_OWN_ASSETS
    };
    
    private PermissionStoreImpl store = null;
    

    /**
     * Before each test the store is reset to administrator with the asset, library and textbook
     * sites on. testMediaPermissions changes these flags, and the reset keeps its changes out of
     * the other tests.
     */
    protected void setUp() throws Exception {
        super.setUp();
        store = new PermissionStoreImpl();
        store.setDestinyAdmin(true);
        store.setAssetSite(true);
        store.setLibrarySite(true);
        store.setTextbookSite(true);
    }
    
    protected void tearDown() throws Exception {
        super.tearDown();
    }
    
    public DestinyAdminPermissionsTest(String name) {
        super(name);
    }
    
    /**
     * Walks every permission and checks each one on its own. A member of disAllowedDistrict must
     * fail canDoAll and any other permission must pass, so the list and the full permission set
     * have to agree entry for entry.
     */
    public void testCantDoThese() throws Exception{
        DestinyAdminPermissions districtAdmin = new DestinyAdminPermissions();

        Permission[] perms = disAllowedDistrict;
        for (Iterator iter = Permission.getAllPermissions().iterator(); iter.hasNext();) {
            Permission item = (Permission)iter.next();
            // contains compares with equals against the wrapped array, scanning it once for each
            // permission.
            if (Arrays.asList(perms).contains(item)) {
                assertTrue("Should NOT have permission for " + item, !districtAdmin.canDoAll(store, new Permission[]{item}));
            } else {
                assertTrue("Should have permission for " + item, districtAdmin.canDoAll(store, new Permission[]{item}));
            }
        }
    }
    
    /**
     * Should NOT have CIRC_PLACE_MEDIA_BOOKING_FOR_SELF
     * @throws Exception
     */
    public void testMediaPermissions() throws Exception{
        //setup a media warehouse
        store.setMediaSite(true);
        // Turning the other three sites off leaves a media-only store, so the results below depend
        // on the media flag alone.
        store.setTextbookSite(false);
        store.setLibrarySite(false);
        store.setAssetSite(false);
        
        // Media search passes, but booking media for self stays denied, which matches its entry in
        // disAllowedDistrict.
        DestinyAdminPermissions dap = new DestinyAdminPermissions();
        //should have CAT_MEDIA_SEARCH
        assertTrue(dap.canDoAll(store, new Permission[]{Permission.CAT_MEDIA_SEARCH}));
        //should NOT have CIRC_PLACE_MEDIA_BOOKING_FOR_SELF
        assertFalse(dap.canDoAll(store, new Permission[]{Permission.CIRC_PLACE_MEDIA_BOOKING_FOR_SELF}));
    }
    
    /**
     * Exercises the List overload of canDoAll as well as the array one. perms[3] is
     * CAT_ACCESS_BOOKLIST_TEXTBOOK, picked by its position in disAllowedDistrict.
     */
    public void testCantDoAllThese() throws Exception{
        DestinyAdminPermissions districtAdmin = new DestinyAdminPermissions();

        Permission[] perms = disAllowedDistrict;
        //should have BACK_OFFICE_GENERATE_REPORTS
        assertTrue("Should have this permission.", districtAdmin.canDoAll(store,  new Permission[]{Permission.BACK_OFFICE_GENERATE_REPORTS}));
        //should have BACK_OFFICE_SEARCH_PATRONS_ACROSS_DISTRICT
        assertTrue("Should have this permission.", districtAdmin.canDoAll(store,  new Permission[]{Permission.BACK_OFFICE_SEARCH_PATRONS_ACROSS_DISTRICT}));
        //should NOT have a disallowed permission
        assertTrue("Should NOT have this permission.", !districtAdmin.canDoAll(store,Arrays.asList(new Permission[]{perms[3]})));
        // Pairing the denied entry with the granted BACK_OFFICE_GENERATE_REPORTS still fails,
        // because canDoAll needs every listed permission to pass.
        assertTrue("Should NOT have this permission.", !districtAdmin.canDoAll(store,Arrays.asList(new Permission[]{perms[3], Permission.BACK_OFFICE_GENERATE_REPORTS})));
    }    
    
    public static void main(String[] args) {
        // Runs this class by name through DestinyTestRunner.
        String[] testCaseName = new String[] {DestinyAdminPermissionsTest.class.getName()};
        DestinyTestRunner.main(testCaseName); 
    }
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A new TestSuite holds no tests, so getSpecificTestMethods always builds the suite. It is
        // returned without a fixture wrapper, since no test here uses a connection.
        if (testType==null && newSuite!=null && newSuite.countTestCases()>0) {
            //the suite is used as built
        } else {
            newSuite = getSpecificTestMethods(DestinyAdminPermissionsTest.class);
        }
        return newSuite;
    }
}
