package com.lanvalix.fsc.destiny.util;

import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

/** The default permissions of new roles and where a held permission can be used. */
public class PermissionRulesTest extends TestCase {

    private static int countFor(Permission.AllowedProductParameter product) {
        int count = 0;
        for (Permission p : Permission.getPermissionsByRole("Admin", false)) {
            if (Arrays.asList(p.getAllowedProductParameters()).contains(product)) {
                count++;
            }
        }
        return count;
    }

    /** A product's administrator gets the Admin permissions of the product, less a fixed few. */
    public void testProductAdministratorsGetAdminsProductPermissions() {
        List<Permission> library = Arrays.asList(Permission.getPermissionsByRole("LibraryAdmin", false));
        assertEquals(countFor(Permission.PRODUCT_LIBRARY) - 27, library.size());
        assertTrue(library.contains(Permission.CAT_ADD_TITLES));
        assertFalse(library.contains(Permission.CAT_TEXTBOOK_SEARCH));
        assertFalse(library.contains(Permission.BACK_OFFICE_EDIT_USER_ACCESS_LEVELS));
        assertEquals(countFor(Permission.PRODUCT_TEXTBOOK) - 15, Permission.getPermissionsByRole("TextbookAdmin", false).length);
        assertEquals(countFor(Permission.PRODUCT_ASSET) - 15, Permission.getPermissionsByRole("AssetAdmin", false).length);
        assertEquals(0, Permission.getPermissionsByRole("Janitor", false).length);
    }

    /** Media bookings need a media site in the district and a library site; guests and patrons get none. */
    public void testMediaPermissionsNeedAMediaSiteAndStaff() {
        PermissionStoreImpl store = new PermissionStoreImpl();
        store.setLibrarySite(true);
        assertFalse(Permission.CAT_MEDIA_SEARCH.canDo(store));
        store.setMediaSitesPresent(true);
        assertTrue(Permission.CAT_MEDIA_SEARCH.canDo(store));
        store.setLibrarySite(false);
        store.setTextbookSite(true);
        assertFalse(Permission.CAT_MEDIA_SEARCH.canDo(store));

        assertTrue(Arrays.asList(Permission.getPermissionsByRole("Teacher", false)).contains(Permission.CAT_MEDIA_SEARCH));
        assertFalse(Arrays.asList(Permission.getPermissionsByRole("Patron", false)).contains(Permission.CAT_MEDIA_SEARCH));
        assertFalse(Arrays.asList(Permission.getPermissionsByRole("Guest", false)).contains(Permission.CIRC_RENEW_OWN_ITEMS));
    }

    /** A district reporter uses a report permission only where the district has sites of its product. */
    public void testDistrictUsersNeedSitesOfTheProductInTheDistrict() {
        PermissionStoreImpl store = new PermissionStoreImpl();
        store.setDistrictReporter(true);
        assertFalse(Permission.BACK_OFFICE_GENERATE_REPORTS_TEXTBOOK.canDo(store));
        store.setTextbookSitesInDistrict(true);
        assertTrue(Permission.BACK_OFFICE_GENERATE_REPORTS_TEXTBOOK.canDo(store));
        assertFalse("no district role allows it", Permission.CIRC_CHECKOUT.canDo(store));
        assertEquals(Permission.CIRC_CHECKOUT, Permission.getPermissionByDescription(Permission.CIRC_CHECKOUT.toString()));
    }

    /** What patrons do for themselves is usable for the logged-in patron only; district users use what their district roles allow. */
    public void testOwnPermissionsAndDistrictUsers() {
        PermissionStoreImpl store = new PermissionStoreImpl();
        store.setLibrarySite(true);
        store.setLoggedInPatronID(Long.valueOf(100));
        Permissions patron = new TestPermissions(Arrays.asList(Permission.CIRC_RENEW_OWN_ITEMS, Permission.CAT_ADD_COPIES), false);
        Permission[] renew = { Permission.CIRC_RENEW_OWN_ITEMS };
        assertTrue(patron.canDoAny(Permissions.checker(store, renew).setPatronID(Long.valueOf(100))));
        assertFalse(patron.canDoAny(Permissions.checker(store, renew).setPatronID(Long.valueOf(200))));
        assertTrue("not a patron's own", patron.canDoAll(Permissions.checker(store, new Permission[] { Permission.CAT_ADD_COPIES })
            .setPatronID(Long.valueOf(200))));
        store.setLoggedInPatronID(null);
        assertTrue(patron.canDoAll(Permissions.checker(store, renew).setPatronID(Long.valueOf(200))));

        PermissionStoreImpl district = new PermissionStoreImpl();
        district.setLibrarySite(true);
        district.setDistrictCataloger(true);
        DistrictUserPermissions districtUser = new DistrictUserPermissions();
        assertFalse("the site alone gives a district user nothing", districtUser.canDoAll(district, new Permission[] { Permission.CAT_ADD_TITLES }));
        district.setLibrarySitesInDistrict(true);
        assertTrue(districtUser.canDoAll(district, new Permission[] { Permission.CAT_ADD_TITLES }));

        PermissionStoreImpl admin = new PermissionStoreImpl();
        admin.setDestinyAdmin(true);
        admin.setLibrarySite(true);
        assertTrue(new DestinyAdminPermissions().canDoAll(admin, new Permission[] { Permission.CAT_ADD_TITLES }));
        assertFalse(new DestinyAdminPermissions().canDoAny(admin, renew));
        assertFalse(new DestinyAdminPermissions(new Permission[] { Permission.CIRC_CHECKOUT }).canDoAny(admin,
            new Permission[] { Permission.CAT_ADD_TITLES }));
    }
}
