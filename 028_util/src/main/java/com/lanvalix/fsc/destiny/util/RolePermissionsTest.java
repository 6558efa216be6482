/*
 * Checks role-based permission answers against simulated site setups. Roles are either written to
 * the test database through the shared static setup and read back with RolePermissions, or built
 * in memory from Permission's per-role defaults with TestPermissions. In both cases a
 * PermissionStoreImpl holds the product flags (library, textbook, media, asset) and the logged-in
 * patron that canDoAll, canDoAny and Permissions.checker consult. The database-backed tests delete
 * their role in a finally block, and they need suite() to have run first, since it is the only
 * place that assigns the setup field. The per-product admin tests also compare each role's size
 * with counts taken from the Admin role.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class RolePermissionsTest extends DestinyTestCase {
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	@SuppressWarnings("unchecked")
	public void testRolePermissionsBasedOnProduct() throws Exception {
		// The raw List is what makes the adds below unchecked, which the annotation above
		// silences.
		List permissionsList = new ArrayList();
		// Declared outside the try so the finally block can reach it; it stays null if addRole
		// throws.
		Long roleID = null;

		// stick some permissions in the list...
		permissionsList.add(Permission.CIRC_CHECKOUT); // Library
		permissionsList.add(Permission.CAT_ADD_TEXTBOOK); // Textbook
		try {

			// add a role with that list.
			roleID = setup.addRole(setup.getSiteID(), "New Role", permissionsList, false);

			// This store holds only the flags the test sets, and the same instance is reused
			// across the three site cases below, with its flags changed each time.
			PermissionStoreImpl fakeStore = new PermissionStoreImpl();
			// Loads the stored role through the shared connection; the checks below expect its
			// answers to depend both on its grants and on the product flags of the store passed
			// in.
			RolePermissions role = new RolePermissions(setup.getConnection(), roleID);

			// if we're a library, but not a textbook site, CIRC_CHECKOUT should work
			fakeStore.setLibrarySite(true);
			fakeStore.setTextbookSite(false);

			// Library-only site: the checkout grant passes.
			assertTrue(role.canDoAll(fakeStore, new Permission[] { Permission.CIRC_CHECKOUT }));

            // The role object is rebuilt from the stored role before each change of site flags, so
            // each case starts from a freshly loaded object.
            role = new RolePermissions(setup.getConnection(), roleID);

			// if we're a textbook site but not a library, CAT_ADD_TEXTBOOK should work, but CIRC_CHECKOUT should not
			fakeStore.setLibrarySite(false);
			fakeStore.setTextbookSite(true);

			// Granted but still refused: with the library flag false the checkout grant must not
			// take effect, which shows grants are filtered by product and not just looked up.
			assertTrue(!role.canDoAll(fakeStore, new Permission[] { Permission.CIRC_CHECKOUT }));
			// The textbook grant passes on the same store that just refused checkout.
			assertTrue(role.canDoAll(fakeStore, new Permission[] { Permission.CAT_ADD_TEXTBOOK }));

            role = new RolePermissions(setup.getConnection(), roleID);

			// and when we're something for which both products are true, both permissions should work.
			fakeStore.setLibrarySite(true);
			fakeStore.setTextbookSite(true);

			// With both flags true neither grant is filtered out, so each passes on its own.
			assertTrue(role.canDoAll(fakeStore, new Permission[] { Permission.CIRC_CHECKOUT }));
			assertTrue(role.canDoAll(fakeStore, new Permission[] { Permission.CAT_ADD_TEXTBOOK }));

		}
		finally {
			// Runs whether or not an assertion failed, so the role created above does not linger
			// in the database for later tests.
			setup.removeRole(roleID);
		}
	}

	@SuppressWarnings("unchecked")
	public void testRolePermissions_canDo() throws Exception {
		List permissionsList = new ArrayList();
		Long roleID = null;

		// stick some permissions in the list...
		permissionsList.add(Permission.CAT_POWER_SEARCH);
		try {

			// add a role with that list.
			roleID = setup.addRole(setup.getSiteID(), "New Role", permissionsList, false);

			RolePermissions role = new RolePermissions(setup.getConnection(), roleID);
			PermissionStoreImpl fakeStore = new PermissionStoreImpl();

			// Both product flags are set, so no refusal below can come from product filtering;
			// each one must come from the role holding only the power-search grant.
			fakeStore.setLibrarySite(true);
			fakeStore.setTextbookSite(true);
			assertTrue(role.canDoAll(fakeStore, new Permission[] { Permission.CAT_POWER_SEARCH }));
			assertTrue(!role.canDoAll(fakeStore, new Permission[] { Permission.CAT_VISUAL_SEARCH }));
			assertTrue(!role.canDoAll(fakeStore, new Permission[] { Permission.CAT_CATEGORY_SEARCH }));
			assertTrue(!role.canDoAll(fakeStore, new Permission[] { Permission.CIRC_PLACE_HOLD_FOR_SELF }));
			assertTrue(!role.canDoAll(fakeStore, new Permission[] { Permission.CIRC_FINES_VIEW_LIBRARY }));
			// Back-office patron permissions are refused too, so the single catalog grant reaches
			// no other area.
			assertTrue(!role.canDoAll(fakeStore, new Permission[] { Permission.BACK_OFFICE_ADD_EDIT_PATRONS }));
			assertTrue(!role.canDoAll(fakeStore, new Permission[] { Permission.BACK_OFFICE_DELETE_PATRONS }));
            assertTrue(!role.canDoAll(fakeStore, new Permission[] { Permission.CIRC_RENEW_OWN_ITEMS }));
		}
		finally {
			setup.removeRole(roleID);
		}
	}

	@SuppressWarnings("unchecked")
    public void testRolePermissions_hasPermission() throws Exception {
		List permissionsList = new ArrayList();
		Long roleID = null;

		// stick some permissions in the list...
		permissionsList.add(Permission.CIRC_ACCESS_ASSET_CHECKOUT_HISTORY); // Asset
        permissionsList.add(Permission.CIRC_ACCESS_LIBRARY_CHECKOUT_HISTORY); // Library
		
        try {

			// add a role with that list.
			roleID = setup.addRole(setup.getSiteID(), "New Role", permissionsList, false);

			RolePermissions role = new RolePermissions(setup.getConnection(), roleID);
			PermissionStoreImpl fakeStore = new PermissionStoreImpl();

			fakeStore.setLibrarySite(true);
			fakeStore.setAssetSite(false);
			// hasPermission takes only a permission and no store, so it answers from the stored
			// grants: the asset one passes here although the asset flag above is false.
			assertTrue(role.hasPermission(Permission.CIRC_ACCESS_ASSET_CHECKOUT_HISTORY));
            assertTrue(role.hasPermission(Permission.CIRC_ACCESS_LIBRARY_CHECKOUT_HISTORY));
            // Sibling history permissions that were never granted must be reported absent.
            assertFalse(role.hasPermission(Permission.CIRC_ACCESS_TEXTBOOK_CHECKOUT_HISTORY));
            assertFalse(role.hasPermission(Permission.CIRC_ACCESS_MEDIA_CHECKOUT_HISTORY));			
		}
		finally {
			setup.removeRole(roleID);
		}
	}
	

	/**
	 * Given a RolePermissions object with a pre-built set of permission names, make sure the boolean flags will return
	 * the right values.
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public void testRolePermissions_canDoAny() throws Exception {
		List permissionsList = new ArrayList();
		PermissionStoreImpl fakeStore = new PermissionStoreImpl();
		Long roleID = null;

		// stick some permissions in the list...
		permissionsList.add(Permission.CAT_POWER_SEARCH);
		permissionsList.add(Permission.CAT_VISUAL_SEARCH);
		try {
			// add a role with that list.
			roleID = setup.addRole(setup.getSiteID(), "New Role", permissionsList, false);

			RolePermissions role = new RolePermissions(setup.getConnection(), roleID);
			fakeStore.setLibrarySite(true);
			fakeStore.setTextbookSite(true);

			// Both asked permissions are granted.
			assertTrue(role.canDoAny(fakeStore, new Permission[] { Permission.CAT_POWER_SEARCH,
					Permission.CAT_VISUAL_SEARCH }));
			// One granted entry is enough for canDoAny: category search is not granted, power
			// search is.
			assertTrue(role.canDoAny(fakeStore, new Permission[] { Permission.CAT_POWER_SEARCH,
					Permission.CAT_CATEGORY_SEARCH }));
			// Neither entry is granted, so the result is false.
			assertTrue(!role.canDoAny(fakeStore, new Permission[] { Permission.CAT_VIEW_MARC_FORMAT,
					Permission.CAT_CATEGORY_SEARCH }));
			// ALLOW_ALL is expected to pass even for a role holding only two search grants.
			assertTrue(role.canDoAny(fakeStore, Permission.ALLOW_ALL));
			// Exercises the Collection overload as well; being raw, its adds fall under the
			// unchecked annotation above.
			Collection checkThese = new ArrayList();
			// An empty collection is expected to give true, not false.
			assertTrue(role.canDoAny(fakeStore, checkThese));
			checkThese.add(Permission.CAT_BARCODE_SEARCH);
			checkThese.add(Permission.CAT_VIEW_MARC_FORMAT);
			// Barcode search and MARC view are both ungranted, so false.
			assertTrue(!role.canDoAny(fakeStore, checkThese));
			checkThese.add(Permission.CAT_POWER_SEARCH);
			// Adding one granted permission to the same collection flips the answer to true, even
			// at the end of the list.
			assertTrue(role.canDoAny(fakeStore, checkThese));
		}
		finally {
			setup.removeRole(roleID);
		}

	}

	@SuppressWarnings("unchecked")
	public void testRolePermissions_canDoAll() throws Exception {
		// This list is the set of permissions asked for, not the role's grants; the role is
		// created below with an empty list.
		List permissionsList = new ArrayList();
		Long roleID = null;

		// stick some permissions in the list...
		permissionsList.add(Permission.CAT_ACCESS_BOOKLIST);
		permissionsList.add(Permission.MANAGE_PATRONS_VIEW_OWN_STATUS);

		// add a role with that list.
		RolePermissions role = null;
		PermissionStoreImpl fakeStore = new PermissionStoreImpl();
		try {
			// Created with no grants; permissions are then added one at a time to walk through the
			// all-or-nothing rule.
			roleID = setup.addRole(setup.getSiteID(), "New Role", new ArrayList(), false);
			role = new RolePermissions(setup.getConnection(), roleID);

			fakeStore.setLibrarySite(true);
			fakeStore.setLibrarySite(true);
			// With zero of the two required permissions granted, canDoAll must fail.
			assertTrue("Should have failed witnout all permissions", !role.canDoAll(fakeStore, permissionsList));

			// Adds the first grant straight to the stored role; the object is rebuilt next so its
			// answer reflects the role as now stored.
			setup.addPermissionToRole(roleID, Permission.CAT_ACCESS_BOOKLIST);
			role = new RolePermissions(setup.getConnection(), roleID);
			// One of two is still not enough for canDoAll.
			assertTrue("Should have failed witnout all permissions", !role.canDoAll(fakeStore, permissionsList));

			setup.addPermissionToRole(roleID, Permission.MANAGE_PATRONS_VIEW_OWN_STATUS);
			role = new RolePermissions(setup.getConnection(), roleID);

			// Both asked permissions are now granted, so canDoAll passes.
			assertTrue("Has all permissions should have worked", role.canDoAll(fakeStore, permissionsList));
		}
		finally {
			setup.removeRole(roleID);
		}

	}

	/**
	 * Uses in-memory TestPermissions built from each role's default permission list, so no
	 * database role is created and nothing has to be removed afterwards.
	 */
	public void testMediaPermissions() throws Exception {
		PermissionStoreImpl fakeStore = new PermissionStoreImpl();
		
		// check media sites in district with patrons based at Library site
		fakeStore.setMediaSite(false);
		fakeStore.setLibrarySite(true);
		fakeStore.setTextbookSite(false);
		// Media sites exist in the district while this site is library-only and not itself a media
		// site.
		fakeStore.setMediaSitesPresent(true);
		
		// The five role objects are built once and reused while the store's flags change between
		// the three cases.
		TestPermissions rpAdmin = new TestPermissions(Permission.getPermissionsByRole("Admin", false), false);
		TestPermissions rpStaff = new TestPermissions(Permission.getPermissionsByRole("Staff", false), false);
		TestPermissions rpPatron = new TestPermissions(Permission.getPermissionsByRole("Patron", false), false);
		TestPermissions rpGuest = new TestPermissions(Permission.getPermissionsByRole("Guest", false), false);
        TestPermissions rpTeacher = new TestPermissions(Permission.getPermissionsByRole("Teacher", false), false);
		
		// media good for admin, staff and teachers only; patrons and guests locked out of media though logged in at library site
		assertTrue(rpAdmin.canDoAll(fakeStore, new Permission[]{Permission.CAT_MEDIA_SEARCH}));
		assertTrue(rpAdmin.canDoAll(fakeStore, new Permission[]{Permission.CIRC_PLACE_MEDIA_BOOKING_FOR_SELF}));
		
		assertTrue(rpStaff.canDoAll(fakeStore, new Permission[]{Permission.CAT_MEDIA_SEARCH}));
		assertTrue(rpStaff.canDoAll(fakeStore, new Permission[]{Permission.CIRC_PLACE_MEDIA_BOOKING_FOR_SELF}));
        
        assertTrue(rpTeacher.canDoAll(fakeStore, new Permission[]{Permission.CAT_MEDIA_SEARCH}));
        assertTrue(rpTeacher.canDoAll(fakeStore, new Permission[]{Permission.CIRC_PLACE_MEDIA_BOOKING_FOR_SELF}));
		
		assertFalse(rpPatron.canDoAll(fakeStore, new Permission[]{Permission.CAT_MEDIA_SEARCH}));
		assertFalse(rpPatron.canDoAll(fakeStore, new Permission[]{Permission.CIRC_PLACE_MEDIA_BOOKING_FOR_SELF}));
		
		assertFalse(rpGuest.canDoAll(fakeStore, new Permission[]{Permission.CAT_MEDIA_SEARCH}));
		assertFalse(rpGuest.canDoAll(fakeStore, new Permission[]{Permission.CIRC_PLACE_MEDIA_BOOKING_FOR_SELF}));
		
		
		// Check media sites in district with patrons based at Textbook site
		fakeStore.setLibrarySite(false);
		fakeStore.setTextbookSite(true);
		// The media-sites-present flag set earlier stays true; this adds the in-district flag on
		// top.
		fakeStore.setMediaSiteInDistrict(true);
				
		assertFalse(rpAdmin.canDoAll(fakeStore, new Permission[]{Permission.CAT_MEDIA_SEARCH}));
		assertFalse(rpAdmin.canDoAll(fakeStore, new Permission[]{Permission.CIRC_PLACE_MEDIA_BOOKING_FOR_SELF}));
		
		assertFalse(rpStaff.canDoAll(fakeStore, new Permission[]{Permission.CAT_MEDIA_SEARCH}));
		assertFalse(rpStaff.canDoAll(fakeStore, new Permission[]{Permission.CIRC_PLACE_MEDIA_BOOKING_FOR_SELF}));
        
        assertFalse(rpTeacher.canDoAll(fakeStore, new Permission[]{Permission.CAT_MEDIA_SEARCH}));
        assertFalse(rpTeacher.canDoAll(fakeStore, new Permission[]{Permission.CIRC_PLACE_MEDIA_BOOKING_FOR_SELF}));
		
		assertFalse(rpPatron.canDoAll(fakeStore, new Permission[]{Permission.CAT_MEDIA_SEARCH}));
		assertFalse(rpPatron.canDoAll(fakeStore, new Permission[]{Permission.CIRC_PLACE_MEDIA_BOOKING_FOR_SELF}));
		
		assertFalse(rpGuest.canDoAll(fakeStore, new Permission[]{Permission.CAT_MEDIA_SEARCH}));
		assertFalse(rpGuest.canDoAll(fakeStore, new Permission[]{Permission.CIRC_PLACE_MEDIA_BOOKING_FOR_SELF}));
		
		
		// Check media sites in district with patrons based at a site that is both Library and Textbook
		fakeStore.setLibrarySite(true);
		fakeStore.setTextbookSite(true);
		
		assertTrue(rpAdmin.canDoAll(fakeStore, new Permission[]{Permission.CAT_MEDIA_SEARCH}));
		assertTrue(rpAdmin.canDoAll(fakeStore, new Permission[]{Permission.CIRC_PLACE_MEDIA_BOOKING_FOR_SELF}));
		
		assertTrue(rpStaff.canDoAll(fakeStore, new Permission[]{Permission.CAT_MEDIA_SEARCH}));
		assertTrue(rpStaff.canDoAll(fakeStore, new Permission[]{Permission.CIRC_PLACE_MEDIA_BOOKING_FOR_SELF}));
        
        assertTrue(rpTeacher.canDoAll(fakeStore, new Permission[]{Permission.CAT_MEDIA_SEARCH}));
        assertTrue(rpTeacher.canDoAll(fakeStore, new Permission[]{Permission.CIRC_PLACE_MEDIA_BOOKING_FOR_SELF}));
		
		assertFalse(rpPatron.canDoAll(fakeStore, new Permission[]{Permission.CAT_MEDIA_SEARCH}));
		assertFalse(rpPatron.canDoAll(fakeStore, new Permission[]{Permission.CIRC_PLACE_MEDIA_BOOKING_FOR_SELF}));
		
		assertFalse(rpGuest.canDoAll(fakeStore, new Permission[]{Permission.CAT_MEDIA_SEARCH}));
		assertFalse(rpGuest.canDoAll(fakeStore, new Permission[]{Permission.CIRC_PLACE_MEDIA_BOOKING_FOR_SELF}));
		
	}
	
	/**
	 * Library-only site with no media sites in the district.
	 */
	public void testLibraryAdminPermissions() throws Exception {
		PermissionStoreImpl fakeStore = new PermissionStoreImpl();
		
		fakeStore.setMediaSite(false);
		fakeStore.setLibrarySite(true);
		fakeStore.setTextbookSite(false);
		fakeStore.setMediaSitesPresent(false);
		
		// Only the length of this array (27 entries) enters the size check below; the entries
		// record which library-enabled Admin permissions the library admin role lacks, and must be
		// kept in step with that role.
		Permission[] excluded = {
				Permission.BACK_OFFICE_EDIT_USER_ACCESS_LEVELS,
				Permission.BACK_OFFICE_AED_CUSTOM_TEXTBOOK_REPORTS,
				Permission.BACK_OFFICE_AED_CUSTOM_ASSET_REPORTS,
				Permission.BACK_OFFICE_UPDATE_SITE_INFORMATION,
				Permission.BACK_OFFICE_MERGE_DUPLICATE_PATRON_RECORDS,
				Permission.BACK_OFFICE_AED_CUSTOM_GENERAL_REPORTS,
				Permission.CIRC_PATRON_STATUS_VIEW_ASSET_ITEMS_OUT,
				Permission.CIRC_PATRON_STATUS_VIEW_TEXTBOOK_ITEMS_OUT,
				Permission.CIRC_CHECKOUT_BY_HOMEROOM,
				Permission.CAT_SUBMIT_LIBRARY_REVIEW_COMMENTS,
				Permission.CAT_EDIT_LIBRARY_REVIEW_COMMENTS,
				Permission.CAT_RECOMMEND_TITLES_TO_OTHER_USERS,
				Permission.CAT_RECOMMEND_TITLES_APPROVAL_NOT_REQUIRED,
				Permission.CAT_RECOMMEND_ALLOW_COMMENT,
				Permission.CAT_RECOMMEND_TITLES_APPROVE_EDIT_DELETE,
				Permission.CAT_SEARCH_ALL_SITES_WITH_QUEST,
				Permission.DISTRICT_VIEW_ACCESS_ONLINE_STORE,
				Permission.CAT_QUEST_VISUAL_SEARCH,
				Permission.CAT_QUEST_USE_BOOK_CLUB,
				Permission.CAT_QUEST_ALLOW_COMMENTS_ON_SHELF_MOVES_AND_REVIEWS,
				Permission.CAT_QUEST_ADD_OFFSITE_FRIEND,
				Permission.CAT_REVIEW_COMMENT_APPROVAL_NOT_REQUIRED,
				Permission.BACK_OFFICE_FINES_GLOBAL_DELETE,
				Permission.CAT_DIGITAL_RESOURCES_SETUP,
				Permission.CAT_TRANSFER_PUBLIC_LISTS,
				Permission.CAT_QUEST_COMMENTS_APPROVAL_NOT_REQUIRED,
				Permission.CAT_GUEST_EXIT_UD				
		};

		Permission[] perms = Permission.getPermissionsByRole("LibraryAdmin", false);
		TestPermissions rpLibraryAdmin = new TestPermissions(perms, false);

		// Catalog title permissions pass on a library-only site.
		assertTrue(rpLibraryAdmin.canDoAll(fakeStore, new Permission[]{Permission.CAT_ADD_TITLES}));
		assertTrue(rpLibraryAdmin.canDoAll(fakeStore, new Permission[]{Permission.CAT_DUPLICATE_TITLES}));
		
		// Asset and textbook search fail here, and PAT_CREATE_OWN_LOGIN is refused too.
		assertFalse(rpLibraryAdmin.canDoAll(fakeStore, new Permission[]{Permission.CAT_ASSET_SEARCH_ASSETS}));
		assertFalse(rpLibraryAdmin.canDoAll(fakeStore, new Permission[]{Permission.CAT_TEXTBOOK_SEARCH}));
		assertFalse(rpLibraryAdmin.canDoAll(fakeStore, new Permission[]{Permission.PAT_CREATE_OWN_LOGIN}));

		// The role must hold exactly the library-enabled Admin permissions minus the 27
		// exclusions; for example, if countPermissionsByType(0) returned 300, LibraryAdmin would
		// need exactly 273 permissions.
		assertEquals(countPermissionsByType(0) - excluded.length, perms.length);
	}

	public void testTextbookAdminPermissions() throws Exception {
		PermissionStoreImpl fakeStore = new PermissionStoreImpl();
		
		fakeStore.setMediaSite(false);
		fakeStore.setLibrarySite(false);
		fakeStore.setTextbookSite(true);
		fakeStore.setMediaSitesPresent(false);
		
		// 15 entries; as in the library test, only their count is used below.
		Permission[] excluded = {
				Permission.BACK_OFFICE_EDIT_USER_ACCESS_LEVELS,
				Permission.BACK_OFFICE_AED_CUSTOM_REPORTS,
				Permission.BACK_OFFICE_AED_CUSTOM_ASSET_REPORTS,
				Permission.BACK_OFFICE_UPDATE_SITE_INFORMATION,
				Permission.BACK_OFFICE_MERGE_DUPLICATE_PATRON_RECORDS,
				Permission.BACK_OFFICE_AED_CUSTOM_GENERAL_REPORTS,
				Permission.CIRC_PATRON_STATUS_VIEW_LIBRARY_ITEMS_OUT,
				Permission.CIRC_PATRON_STATUS_VIEW_ASSET_ITEMS_OUT,
				Permission.CIRC_PATRON_STATUS_VIEW_MEDIA_ITEMS_OUT,
				Permission.DISTRICT_VIEW_ACCESS_ONLINE_STORE,
				Permission.BACK_OFFICE_FINES_GLOBAL_DELETE,
				Permission.DASHBOARD_SHOW_ASSET,
				Permission.DASHBOARD_SHOW_LIBRARY,
				Permission.DISTRICT_VIEW_NEW_LEAF_COMMUNITY,
				Permission.CAT_TRANSFER_PUBLIC_LISTS				
		};

		Permission[] perms = Permission.getPermissionsByRole("TextbookAdmin", false);
		TestPermissions rpTextbookAdmin = new TestPermissions(perms, false);
		// The textbook grant passes on a textbook-only site.
		assertTrue(rpTextbookAdmin.canDoAll(fakeStore, new Permission[]{Permission.CAT_ADD_TEXTBOOK}));
		
		assertFalse(rpTextbookAdmin.canDoAll(fakeStore, new Permission[]{Permission.CAT_ASSET_SEARCH_ASSETS}));
		// Library title permissions must fail for the textbook admin on a textbook-only site.
		assertFalse(rpTextbookAdmin.canDoAll(fakeStore, new Permission[]{Permission.CAT_ADD_TITLES}));
		assertFalse(rpTextbookAdmin.canDoAll(fakeStore, new Permission[]{Permission.CAT_DUPLICATE_TITLES}));		
		assertFalse(rpTextbookAdmin.canDoAll(fakeStore, new Permission[]{Permission.PAT_CREATE_OWN_LOGIN}));

		// If countPermissionsByType(1) returned 200, TextbookAdmin would need exactly 185
		// permissions.
		assertEquals(countPermissionsByType(1) - excluded.length, perms.length);
	}
	
	public void testAssetAdminPermissions() throws Exception {
		PermissionStoreImpl fakeStore = new PermissionStoreImpl();
		
		fakeStore.setMediaSite(false);
		fakeStore.setLibrarySite(false);
		fakeStore.setTextbookSite(false);
		// Every other product flag is false, so only asset-enabled permissions can pass.
		fakeStore.setAssetSite(true);
		fakeStore.setMediaSitesPresent(false);
		
		// 15 entries; only their number feeds the size check.
		Permission[] excluded = {
				Permission.BACK_OFFICE_EDIT_USER_ACCESS_LEVELS,
				Permission.BACK_OFFICE_AED_CUSTOM_REPORTS,
				Permission.BACK_OFFICE_AED_CUSTOM_TEXTBOOK_REPORTS,
				Permission.BACK_OFFICE_UPDATE_SITE_INFORMATION,
				Permission.BACK_OFFICE_MERGE_DUPLICATE_PATRON_RECORDS,
				Permission.BACK_OFFICE_AED_CUSTOM_GENERAL_REPORTS,
				Permission.CIRC_PATRON_STATUS_VIEW_LIBRARY_ITEMS_OUT,
				Permission.CIRC_PATRON_STATUS_VIEW_TEXTBOOK_ITEMS_OUT,
				Permission.CIRC_PATRON_STATUS_VIEW_MEDIA_ITEMS_OUT,
				Permission.DISTRICT_VIEW_ACCESS_ONLINE_STORE,
				Permission.DASHBOARD_SHOW_TEXTBOOK,
				Permission.DASHBOARD_SHOW_LIBRARY,
				Permission.DISTRICT_VIEW_NEW_LEAF_COMMUNITY,
				Permission.CAT_TRANSFER_PUBLIC_LISTS,
				Permission.CAT_UD_SEARCH
		};

		Permission[] perms = Permission.getPermissionsByRole("AssetAdmin", false);
		TestPermissions rpAssetAdmin = new TestPermissions(perms, false);
		assertTrue(rpAssetAdmin.canDoAll(fakeStore, new Permission[]{Permission.CAT_ASSET_ADD_ASSET}));
		assertTrue(rpAssetAdmin.canDoAll(fakeStore, new Permission[]{Permission.CAT_APPROVE_ASSET_DISPOSAL}));
		
		// Title and textbook copy permissions fail on an asset-only site, as does
		// PAT_CREATE_OWN_LOGIN.
		assertFalse(rpAssetAdmin.canDoAll(fakeStore, new Permission[]{Permission.CAT_ADD_TITLES}));
		assertFalse(rpAssetAdmin.canDoAll(fakeStore, new Permission[]{Permission.CAT_DUPLICATE_TITLES}));
		assertFalse(rpAssetAdmin.canDoAll(fakeStore, new Permission[]{Permission.CAT_ADD_TEXTBOOK_COPIES}));
		assertFalse(rpAssetAdmin.canDoAll(fakeStore, new Permission[]{Permission.PAT_CREATE_OWN_LOGIN}));
		// Circulation notes and the asset documentation view, edit and delete permissions must all
		// pass on an asset-only site.
		assertTrue(rpAssetAdmin.canDoAll(fakeStore, new Permission[]{Permission.CIRC_AED_CIRC_NOTES}));
		assertTrue(rpAssetAdmin.canDoAll(fakeStore, new Permission[]{Permission.ASSET_DESCRIPTION_DOCUMENTATION_VIEW}));
		assertTrue(rpAssetAdmin.canDoAll(fakeStore, new Permission[]{Permission.ASSET_DESCRIPTION_DOCUMENTATION_ADD_EDIT}));
		assertTrue(rpAssetAdmin.canDoAll(fakeStore, new Permission[]{Permission.ASSET_DESCRIPTION_DOCUMENTATION_DELETE}));
		assertTrue(rpAssetAdmin.canDoAll(fakeStore, new Permission[]{Permission.ASSET_ITEM_DOCUMENTATION_VIEW}));
		assertTrue(rpAssetAdmin.canDoAll(fakeStore, new Permission[]{Permission.ASSET_ITEM_DOCUMENTATION_ADD_EDIT}));
		assertTrue(rpAssetAdmin.canDoAll(fakeStore, new Permission[]{Permission.ASSET_ITEM_DOCUMENTATION_DELETE}));

		// Asset is type code 4, not 3, following the mapping in countPermissionsByType.
		assertEquals(countPermissionsByType(4) - excluded.length, perms.length);
	}
	
	/**
	 * Tests that select product specific districts get the modified set of 
	 * Admin permissions.
	 */
	public void testProdSpecificAdminPermissions() throws Exception {
		// Wrapped as a List only so contains can be used on the role's default array.
		List perms = Arrays.asList(Permission.getPermissionsByRole("AssetAdmin", false));
		// Neither of these two permissions may appear in any of the three product admin roles.
		assertFalse(perms.contains(Permission.BACK_OFFICE_EDIT_USER_ACCESS_LEVELS));
        assertFalse(perms.contains(Permission.BACK_OFFICE_SEARCH_PATRONS_ACROSS_DISTRICT));

        perms = Arrays.asList(Permission.getPermissionsByRole("TextbookAdmin", false));
        assertFalse(perms.contains(Permission.BACK_OFFICE_EDIT_USER_ACCESS_LEVELS));
        assertFalse(perms.contains(Permission.BACK_OFFICE_SEARCH_PATRONS_ACROSS_DISTRICT));

        perms = Arrays.asList(Permission.getPermissionsByRole("LibraryAdmin", false));
        assertFalse(perms.contains(Permission.BACK_OFFICE_EDIT_USER_ACCESS_LEVELS));
        assertFalse(perms.contains(Permission.BACK_OFFICE_SEARCH_PATRONS_ACROSS_DISTRICT));	
	}

	// collection types: 0 library, 1 textbook, 2 media, 4 asset
	private long countPermissionsByType(int collectionType) {
		long result = 0;
		Permission.AllowedProductParameter checkParm = null;
		// Maps the numeric collection type onto the matching product parameter constant.
		switch (collectionType) {
		case 0: {
			checkParm = Permission.PRODUCT_LIBRARY;
			break;
		}

		case 1: {
			checkParm = Permission.PRODUCT_TEXTBOOK;
			break;
		}

		case 2: {
			checkParm = Permission.PRODUCT_MEDIA;
			break;
		}

		case 4: {
			checkParm = Permission.PRODUCT_ASSET;
			break;
		}

		default: {
			break;
		}
		}
		// The base set is always the full Admin role, whatever collection type is asked for.
		Permission[] perms = Permission.getPermissionsByRole("Admin", false);

		for (int i = 0; i < perms.length; i++) {
			Permission thisPermission = perms[i];
			// A permission may allow several products; it counts when any one of them equals
			// checkParm.
			Permission.AllowedProductParameter aParm[] = thisPermission.getAllowedProductParameters();
			for (int j = 0; j < aParm.length; j++) {
				if (checkParm.equals(aParm[j])) {
					result++;
					// Stops at the first match, so a permission adds at most one; for example,
					// allowed products [library, textbook] with checkParm set to library adds 1.
					break;
				}
			}
		}
		return result;
	}

    @SuppressWarnings("unchecked")
    public void testRolePermissions_canDoAny_patronEmpowered() throws Exception {
        List permissionsList = new ArrayList();
        PermissionStoreImpl fakeStore = new PermissionStoreImpl();
        Long roleID = null;

        // stick some permissions in the list...
        permissionsList.add(Permission.MANAGE_PATRONS_VIEW_OWN_STATUS);
        permissionsList.add(Permission.CIRC_RENEW_OWN_ITEMS);
        try {

            // add a role with that list.
            roleID = setup.addRole(setup.getSiteID(), "New Role", permissionsList, false);

            RolePermissions role = new RolePermissions(setup.getConnection(), roleID);
            // Patron 100 is logged in for the first round of each block below; the second round
            // clears it.
            fakeStore.setLoggedInPatronID(new Long(100));
            fakeStore.setLibrarySite(true);
            fakeStore.setTextbookSite(true);

            // An array holding only null is expected to pass.
            assertTrue(role.canDoAny(Permissions.checker(fakeStore, new Permission[] { null })));

            // Own-record rule as these cases expect it: with patron 100 logged in, target 100
            // passes, target 200 fails, and no target passes.
            assertTrue(role.canDoAny(
                    Permissions.checker(fakeStore, new Permission[] { Permission.MANAGE_PATRONS_VIEW_OWN_STATUS }).setPatronID(new Long(100))));
            assertFalse(role.canDoAny(
                     Permissions.checker(fakeStore, new Permission[] { Permission.MANAGE_PATRONS_VIEW_OWN_STATUS }).setPatronID(new Long(200))));
            assertTrue(role.canDoAny(
                     Permissions.checker(fakeStore, new Permission[] { Permission.MANAGE_PATRONS_VIEW_OWN_STATUS }).setPatronID(null)));
             // With no logged-in patron every target passes, 200 included.
             fakeStore.setLoggedInPatronID(null);
            assertTrue(role.canDoAny(
                     Permissions.checker(fakeStore, new Permission[] { Permission.MANAGE_PATRONS_VIEW_OWN_STATUS }).setPatronID(new Long(100))));
            assertTrue(role.canDoAny(
                     Permissions.checker(fakeStore, new Permission[] { Permission.MANAGE_PATRONS_VIEW_OWN_STATUS }).setPatronID(new Long(200))));
            assertTrue(role.canDoAny(
                     Permissions.checker(fakeStore, new Permission[] { Permission.MANAGE_PATRONS_VIEW_OWN_STATUS }).setPatronID(null)));
            
            // The renewal grant follows the same pattern as the status grant.
            fakeStore.setLoggedInPatronID(new Long(100));
            assertTrue(role.canDoAny(
                     Permissions.checker(fakeStore, new Permission[] { Permission.CIRC_RENEW_OWN_ITEMS }).setPatronID(new Long(100))));
            assertFalse(role.canDoAny(
                     Permissions.checker(fakeStore, new Permission[] { Permission.CIRC_RENEW_OWN_ITEMS }).setPatronID(new Long(200))));
            assertTrue(role.canDoAny(
                     Permissions.checker(fakeStore, new Permission[] { Permission.CIRC_RENEW_OWN_ITEMS }).setPatronID(null)));
             fakeStore.setLoggedInPatronID(null);
            assertTrue(role.canDoAny(
                     Permissions.checker(fakeStore, new Permission[] { Permission.CIRC_RENEW_OWN_ITEMS }).setPatronID(new Long(100))));
            assertTrue(role.canDoAny(
                     Permissions.checker(fakeStore, new Permission[] { Permission.CIRC_RENEW_OWN_ITEMS }).setPatronID(new Long(200))));
            assertTrue(role.canDoAny(
                     Permissions.checker(fakeStore, new Permission[] { Permission.CIRC_RENEW_OWN_ITEMS }).setPatronID(null)));
            
            fakeStore.setLoggedInPatronID(new Long(100));
            // CAT_ADD_COPIES is not granted, so canDoAny rests on the renewal grant alone and
            // keeps its patron rule: 100 true, 200 false, null true.
            assertTrue(role.canDoAny(
                     Permissions.checker(fakeStore, new Permission[] { Permission.CAT_ADD_COPIES, Permission.CIRC_RENEW_OWN_ITEMS }).setPatronID(new Long(100))));
            assertFalse(role.canDoAny(
                     Permissions.checker(fakeStore, new Permission[] { Permission.CAT_ADD_COPIES, Permission.CIRC_RENEW_OWN_ITEMS }).setPatronID(new Long(200))));
            assertTrue(role.canDoAny(
                     Permissions.checker(fakeStore, new Permission[] { Permission.CAT_ADD_COPIES, Permission.CIRC_RENEW_OWN_ITEMS }).setPatronID(null)));
             fakeStore.setLoggedInPatronID(null);
            assertTrue(role.canDoAny(
                     Permissions.checker(fakeStore, new Permission[] { Permission.CAT_ADD_COPIES, Permission.CIRC_RENEW_OWN_ITEMS }).setPatronID(new Long(100))));
            assertTrue(role.canDoAny(
                     Permissions.checker(fakeStore, new Permission[] { Permission.CAT_ADD_COPIES, Permission.CIRC_RENEW_OWN_ITEMS }).setPatronID(new Long(200))));
            assertTrue(role.canDoAny(
                     Permissions.checker(fakeStore, new Permission[] { Permission.CAT_ADD_COPIES, Permission.CIRC_RENEW_OWN_ITEMS }).setPatronID(null)));
            
            // With only the ungranted permission asked, no patron value makes it pass, logged in
            // or not.
            fakeStore.setLoggedInPatronID(new Long(100));
            assertFalse(role.canDoAny(
                     Permissions.checker(fakeStore, new Permission[] { Permission.CAT_ADD_COPIES }).setPatronID(new Long(100))));
            assertFalse(role.canDoAny(
                     Permissions.checker(fakeStore, new Permission[] { Permission.CAT_ADD_COPIES }).setPatronID(new Long(200))));
            assertFalse(role.canDoAny(
                     Permissions.checker(fakeStore, new Permission[] { Permission.CAT_ADD_COPIES }).setPatronID(null)));
        }
        
        finally {
            setup.removeRole(roleID);
        }
    }

    @SuppressWarnings("unchecked")
    public void testRolePermissions_canDoAll_patronEmpowered() throws Exception {
        List permissionsList = new ArrayList();
        PermissionStoreImpl fakeStore = new PermissionStoreImpl();
        Long roleID = null;

        // stick some permissions in the list...
        permissionsList.add(Permission.MANAGE_PATRONS_VIEW_OWN_STATUS);
        permissionsList.add(Permission.CIRC_RENEW_OWN_ITEMS);
        try {

            // add a role with that list.
            roleID = setup.addRole(setup.getSiteID(), "New Role", permissionsList, false);

            RolePermissions role = new RolePermissions(setup.getConnection(), roleID);
            fakeStore.setLoggedInPatronID(new Long(100));
            fakeStore.setLibrarySite(true);
            fakeStore.setTextbookSite(true);

            // An array holding only null is expected to pass for canDoAll too.
            assertTrue(role.canDoAll(Permissions.checker(fakeStore, new Permission[] { null })));

            assertTrue(role.canDoAll(
                    Permissions.checker(fakeStore, new Permission[] { Permission.MANAGE_PATRONS_VIEW_OWN_STATUS }).setPatronID(new Long(100))));
            assertFalse(role.canDoAll(
                     Permissions.checker(fakeStore, new Permission[] { Permission.MANAGE_PATRONS_VIEW_OWN_STATUS }).setPatronID(new Long(200))));
            assertTrue(role.canDoAll(
                     Permissions.checker(fakeStore, new Permission[] { Permission.MANAGE_PATRONS_VIEW_OWN_STATUS }).setPatronID(null)));
             fakeStore.setLoggedInPatronID(null);
            assertTrue(role.canDoAll(
                     Permissions.checker(fakeStore, new Permission[] { Permission.MANAGE_PATRONS_VIEW_OWN_STATUS }).setPatronID(new Long(100))));
            assertTrue(role.canDoAll(
                     Permissions.checker(fakeStore, new Permission[] { Permission.MANAGE_PATRONS_VIEW_OWN_STATUS }).setPatronID(new Long(200))));
            assertTrue(role.canDoAll(
                     Permissions.checker(fakeStore, new Permission[] { Permission.MANAGE_PATRONS_VIEW_OWN_STATUS }).setPatronID(null)));
            
            fakeStore.setLoggedInPatronID(new Long(100));
            // Both grants asked together share the patron rule, so target 200 with patron 100
            // logged in fails the whole call.
            assertTrue(role.canDoAll(
                     Permissions.checker(fakeStore, new Permission[] { Permission.MANAGE_PATRONS_VIEW_OWN_STATUS, Permission.CIRC_RENEW_OWN_ITEMS }).setPatronID(new Long(100))));
            assertFalse(role.canDoAll(
                     Permissions.checker(fakeStore, new Permission[] { Permission.MANAGE_PATRONS_VIEW_OWN_STATUS, Permission.CIRC_RENEW_OWN_ITEMS }).setPatronID(new Long(200))));
            assertTrue(role.canDoAll(
                     Permissions.checker(fakeStore, new Permission[] { Permission.MANAGE_PATRONS_VIEW_OWN_STATUS, Permission.CIRC_RENEW_OWN_ITEMS }).setPatronID(null)));
             fakeStore.setLoggedInPatronID(null);
            assertTrue(role.canDoAll(
                     Permissions.checker(fakeStore, new Permission[] { Permission.MANAGE_PATRONS_VIEW_OWN_STATUS, Permission.CIRC_RENEW_OWN_ITEMS }).setPatronID(new Long(100))));
            assertTrue(role.canDoAll(
                     Permissions.checker(fakeStore, new Permission[] { Permission.MANAGE_PATRONS_VIEW_OWN_STATUS, Permission.CIRC_RENEW_OWN_ITEMS }).setPatronID(new Long(200))));
            assertTrue(role.canDoAll(
                     Permissions.checker(fakeStore, new Permission[] { Permission.MANAGE_PATRONS_VIEW_OWN_STATUS, Permission.CIRC_RENEW_OWN_ITEMS }).setPatronID(null)));
            
            // The ungranted CAT_ADD_COPIES fails in every patron case, logged in or not.
            fakeStore.setLoggedInPatronID(new Long(100));
            assertFalse(role.canDoAll(
                     Permissions.checker(fakeStore, new Permission[] {  Permission.CAT_ADD_COPIES }).setPatronID(new Long(100))));
            assertFalse(role.canDoAll(
                     Permissions.checker(fakeStore, new Permission[] { Permission.CAT_ADD_COPIES }).setPatronID(new Long(200))));
            assertFalse(role.canDoAll(
                     Permissions.checker(fakeStore, new Permission[] { Permission.CAT_ADD_COPIES }).setPatronID(null)));
             fakeStore.setLoggedInPatronID(null);
            assertFalse(role.canDoAll(
                     Permissions.checker(fakeStore, new Permission[] { Permission.CAT_ADD_COPIES }).setPatronID(new Long(100))));
            assertFalse(role.canDoAll(
                     Permissions.checker(fakeStore, new Permission[] { Permission.CAT_ADD_COPIES }).setPatronID(new Long(200))));
            assertFalse(role.canDoAll(
                     Permissions.checker(fakeStore, new Permission[] { Permission.CAT_ADD_COPIES }).setPatronID(null)));
            
            // Pairing a granted permission with an ungranted one fails canDoAll in every patron
            // case, including those where the granted one alone passes.
            fakeStore.setLoggedInPatronID(new Long(100));
            assertFalse(role.canDoAll(
                                Permissions.checker(fakeStore, new Permission[] { Permission.MANAGE_PATRONS_VIEW_OWN_STATUS,
                                                Permission.CAT_ADD_COPIES }).setPatronID(new Long(100))));
            assertFalse(role.canDoAll(
                                Permissions.checker(fakeStore, new Permission[] { Permission.MANAGE_PATRONS_VIEW_OWN_STATUS,
                                                Permission.CAT_ADD_COPIES }).setPatronID(new Long(200))));
            assertFalse(role.canDoAll(
                                Permissions.checker(fakeStore, new Permission[] { Permission.MANAGE_PATRONS_VIEW_OWN_STATUS,
                                                Permission.CAT_ADD_COPIES }).setPatronID(null)));
            
             fakeStore.setLoggedInPatronID(null);
            assertFalse(role.canDoAll(
                                Permissions.checker(fakeStore, new Permission[] { Permission.MANAGE_PATRONS_VIEW_OWN_STATUS,
                                                Permission.CAT_ADD_COPIES }).setPatronID(new Long(100))));
            assertFalse(role.canDoAll(
                                Permissions.checker(fakeStore, new Permission[] { Permission.MANAGE_PATRONS_VIEW_OWN_STATUS,
                                                Permission.CAT_ADD_COPIES }).setPatronID(new Long(200))));
            assertFalse(role.canDoAll(
                                Permissions.checker(fakeStore, new Permission[] { Permission.MANAGE_PATRONS_VIEW_OWN_STATUS,
                                                Permission.CAT_ADD_COPIES }).setPatronID(null)));
        }
        
        finally {
            setup.removeRole(roleID);
        }
    }


	/**
	 * Runs this class's tests through the shared runner, passing the class name as its only
	 * argument.
	 */
	public static void main(String[] args) {
		String[] testCaseName = { RolePermissionsTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Assigned only in suite(); the database-backed tests call through it for the connection, site
	 * ID and role changes, so they need suite() to have run first.
	 */
	private static UtilTestSetup setup = null;

	public static Test suite() {
		// Read from the JVM system properties; null when the property is absent.
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// A freshly made TestSuite holds no tests, so the count check holds and the test methods
		// are gathered by getSpecificTestMethods.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			// this is a unit test... no suite will be found.
			// just get whatever has been written for the test.
			newSuite = getSpecificTestMethods(RolePermissionsTest.class);
		}

		// Wraps the suite in UtilTestSetup and keeps it in the static field, so the tests call the
		// same setup object that the runner is given.
		setup = new UtilTestSetup(newSuite);
		return setup;
	}

	/**
	 * The name is handed to the superclass, since JUnit 3 test cases take the method to run by
	 * name.
	 */
	public RolePermissionsTest(String name) {
		super(name);
	}
}
