/*
 * Checks how RolePermissions grants permissions for a role stored through the shared UtilTestSetup
 * fixture. Each test creates a role with a chosen permission list and builds a RolePermissions
 * from the fixture's connection and role ID. It then queries it with canDoAll, canDoAny or
 * hasPermission against a PermissionStoreImpl whose site flags are set per case, and removes the
 * role in a finally block. The fixture is static and is only assigned in suite(), so the tests
 * have to run through that suite rather than be instantiated on their own.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class DestinyAdminDistrictWarehousePermissionsTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Assigned in suite(), and null until then; it supplies the site ID, the database connection
     * and the role add, remove and grant helpers that every test calls.
     */
    private static UtilTestSetup setup = null;
    private PermissionStoreImpl store = null;

    
    /**
     * JUnit calls this before each test, so every test starts with a new store flagged as an
     * administrator with only the textbook site enabled.
     */
    protected void setUp() throws Exception {
        super.setUp();
        store = new PermissionStoreImpl();
        store.setDestinyAdmin(true);
        store.setAssetSite(false);
        store.setLibrarySite(false);
        store.setTextbookSite(true);
    }
    
    protected void tearDown() throws Exception {
        super.tearDown();
    }
    

    
    public DestinyAdminDistrictWarehousePermissionsTest(String name) {
        super(name);
    }
    
    
    /**
     * The role holds one circulation and one textbook permission. The three blocks show that
     * canDoAll also depends on the store's site flags, not only on the role's grants.
     */
    public void testRolePermissionsBasedOnProduct() throws Exception{
        List permissionsList = new ArrayList();
        Long roleID = null;
        permissionsList.add(Permission.CIRC_CHECKOUT);
        permissionsList.add(Permission.CAT_ADD_TEXTBOOK);
        
        try {
            roleID = setup.addRole(setup.getSiteID(), "New Role", permissionsList, false);
            PermissionStoreImpl fakeStore = new PermissionStoreImpl();
            RolePermissions role = new RolePermissions(setup.getConnection(), roleID);
            
            //Library site only
            fakeStore.setLibrarySite(true);
            // With library on and textbook off, CIRC_CHECKOUT passes but CAT_ADD_TEXTBOOK fails,
            // even though the role holds both.
            fakeStore.setTextbookSite(false);
            assertTrue(role.canDoAll(fakeStore, new Permission[]{Permission.CIRC_CHECKOUT}));
            assertTrue(!role.canDoAll(fakeStore, new Permission[]{Permission.CAT_ADD_TEXTBOOK}));
            
            //Textbook site only
            role = new RolePermissions(setup.getConnection(), roleID);
            fakeStore.setLibrarySite(false);
            // A new RolePermissions is built from the connection for each site combination.
            // Flipping the two flags reverses both results: the textbook permission now passes and
            // checkout fails.
            fakeStore.setTextbookSite(true);
            assertTrue(!role.canDoAll(fakeStore, new Permission[]{Permission.CIRC_CHECKOUT}));
            assertTrue(role.canDoAll(fakeStore, new Permission[]{Permission.CAT_ADD_TEXTBOOK}));
            
            //Library and textbook sites
            role = new RolePermissions(setup.getConnection(), roleID);
            fakeStore.setLibrarySite(true);
            // With both sites enabled, each permission the role was granted passes.
            fakeStore.setTextbookSite(true);
            assertTrue(role.canDoAll(fakeStore, new Permission[]{Permission.CIRC_CHECKOUT}));
            assertTrue(role.canDoAll(fakeStore, new Permission[]{Permission.CAT_ADD_TEXTBOOK}));
            
        } finally {
            // Runs even when an assertion fails, so the role created above is always handed back
            // to the fixture for removal.
            setup.removeRole(roleID);    
        }
    }
     
    /**
     * Only CAT_POWER_SEARCH is granted. With both sites on, each other search, circulation and
     * back-office permission, asked for one at a time, must be denied, so one grant does not carry
     * over to related permissions.
     */
    public void testRolePermissions_canDo() throws Exception{
        List permissionsList = new ArrayList();
        Long roleID = null;
        permissionsList.add(Permission.CAT_POWER_SEARCH);
        
        try {
            roleID = setup.addRole(setup.getSiteID(), "New Role", permissionsList, false);
            RolePermissions role = new RolePermissions(setup.getConnection(), roleID);
            PermissionStoreImpl fakeStore = new PermissionStoreImpl();
            fakeStore.setLibrarySite(true);
            fakeStore.setTextbookSite(true);
            
            //should say true
            assertTrue(role.canDoAll(fakeStore, new Permission[]{Permission.CAT_POWER_SEARCH}));
            
            //should say false
            assertTrue(!role.canDoAll(fakeStore, new Permission[]{Permission.CAT_VISUAL_SEARCH}));
            assertTrue(!role.canDoAll(fakeStore, new Permission[]{Permission.CAT_CATEGORY_SEARCH}));
            assertTrue(!role.canDoAll(fakeStore, new Permission[]{Permission.CIRC_PLACE_HOLD_FOR_SELF}));
            assertTrue(!role.canDoAll(fakeStore, new Permission[]{Permission.CIRC_FINES_VIEW_LIBRARY}));
            assertTrue(!role.canDoAll(fakeStore, new Permission[]{Permission.BACK_OFFICE_ADD_EDIT_PATRONS}));
            assertTrue(!role.canDoAll(fakeStore, new Permission[]{Permission.BACK_OFFICE_DELETE_PATRONS}));
            assertTrue(!role.canDoAll(fakeStore, new Permission[]{Permission.CIRC_RENEW_OWN_ITEMS}));
            
        } finally {
            setup.removeRole(roleID);    
        }
    }
    
    /**
     * hasPermission takes no store, so its answer comes from the role's stored grants alone. The
     * asset and library history permissions were added and pass, while the textbook and media
     * variants were never added and fail.
     */
    public void testRolePermissions_hasPermission() throws Exception{
        List permissionsList = new ArrayList();
        Long roleID = null;
        permissionsList.add(Permission.CIRC_ACCESS_ASSET_CHECKOUT_HISTORY);
        permissionsList.add(Permission.CIRC_ACCESS_LIBRARY_CHECKOUT_HISTORY);
        
        try {
            roleID = setup.addRole(setup.getSiteID(), "New Role", permissionsList, false);
            RolePermissions role = new RolePermissions(setup.getConnection(), roleID);
            PermissionStoreImpl fakeStore = new PermissionStoreImpl();
            fakeStore.setLibrarySite(true);
            fakeStore.setAssetSite(false);
            
            //should say true
            assertTrue(role.hasPermission(Permission.CIRC_ACCESS_ASSET_CHECKOUT_HISTORY));
            assertTrue(role.hasPermission(Permission.CIRC_ACCESS_LIBRARY_CHECKOUT_HISTORY));
            
            //should say false
            assertFalse(role.hasPermission(Permission.CIRC_ACCESS_TEXTBOOK_CHECKOUT_HISTORY));
            assertFalse(role.hasPermission(Permission.CIRC_ACCESS_MEDIA_CHECKOUT_HISTORY));
            
        } finally {
            setup.removeRole(roleID);    
        }

    }
    
    /**
     * canDoAny passes when at least one listed permission is granted. {POWER, CATEGORY} passes on
     * POWER alone, while {VIEW_MARC_FORMAT, CATEGORY} contains no granted entry and fails.
     */
    public void testRolePermissions_canDoAny() throws Exception{
        List permissionsList = new ArrayList();
        PermissionStoreImpl fakeStore = new PermissionStoreImpl();
        Long roleID = null;
        permissionsList.add(Permission.CAT_POWER_SEARCH);
        permissionsList.add(Permission.CAT_VISUAL_SEARCH);
        try {
            roleID = setup.addRole(setup.getSiteID(), "New Role", permissionsList, false);
            RolePermissions role = new RolePermissions(setup.getConnection(), roleID);
            
            fakeStore.setLibrarySite(true);
            fakeStore.setTextbookSite(true);

            //should say true
            assertTrue(role.canDoAny(fakeStore, new Permission[]{Permission.CAT_POWER_SEARCH, Permission.CAT_VISUAL_SEARCH}));
            assertTrue(role.canDoAny(fakeStore, new Permission[]{Permission.CAT_POWER_SEARCH, Permission.CAT_CATEGORY_SEARCH}));
            
            //should say false
            assertTrue(!role.canDoAny(fakeStore, new Permission[]{Permission.CAT_VIEW_MARC_FORMAT, Permission.CAT_CATEGORY_SEARCH} ));
            
            //should say true
            assertTrue(role.canDoAny(fakeStore, Permission.ALLOW_ALL));
            
            //should say true
            Collection checkThese = new java.util.ArrayList();
            // The at-least-one rule does not apply to an empty collection: it is expected to pass.
            assertTrue(role.canDoAny(fakeStore, checkThese));
            
            // The same collection is reused and grown. With BARCODE and MARC it fails, and after
            // CAT_POWER_SEARCH is appended below it passes, because one granted entry is enough.
            checkThese.add(Permission.CAT_BARCODE_SEARCH);
            checkThese.add(Permission.CAT_VIEW_MARC_FORMAT);
            
            //should say false
            assertTrue(!role.canDoAny(fakeStore, checkThese));
            
            checkThese.add(Permission.CAT_POWER_SEARCH);
            
            //should say true 
            assertTrue(role.canDoAny(fakeStore, checkThese));
            
        } finally {
            setup.removeRole(roleID);
        }
    }
   
    /**
     * The role starts with no permissions and gains the two listed ones one at a time. canDoAll
     * must fail until both are stored, so holding one of two is not enough.
     */
    public void testRolePermissions_canDoAll() throws Exception{
        List permissionsList = new ArrayList();
        Long roleID = null;
        permissionsList.add(Permission.CAT_ACCESS_BOOKLIST);
        permissionsList.add(Permission.MANAGE_PATRONS_VIEW_OWN_STATUS);
        RolePermissions role = null;
        PermissionStoreImpl fakeStore = new PermissionStoreImpl();
        
        try {
            //create the role with no permissions
            roleID = setup.addRole(setup.getSiteID(), "New Role", new ArrayList(),false);
            role = new RolePermissions(setup.getConnection(), roleID); 
            fakeStore.setLibrarySite(true);
            fakeStore.setLibrarySite(true);
            assertTrue("Should have failed witnout all permissions", ! role.canDoAll(fakeStore, permissionsList));
            //add one permission
            setup.addPermissionToRole(roleID, Permission.CAT_ACCESS_BOOKLIST);
            // Rebuilt after each addPermissionToRole so the check sees the permission just stored
            // for the role.
            role = new RolePermissions(setup.getConnection(), roleID); 
            assertTrue("Should have failed witnout all permissions", ! role.canDoAll(fakeStore, permissionsList));
            //add the final permission
            setup.addPermissionToRole(roleID, Permission.MANAGE_PATRONS_VIEW_OWN_STATUS);
            role = new RolePermissions(setup.getConnection(), roleID); 
            assertTrue("Has all permissions should have worked", role.canDoAll(fakeStore, permissionsList));
        } finally {
            setup.removeRole(roleID);
        }
    }
    
    //  #################
    //
    //  Static methods
    //
    //  #################
    
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A newly constructed TestSuite holds no tests, so this condition is false whatever
        // test_type is, and the suite always comes from getSpecificTestMethods.
        if (testType==null && newSuite!=null && newSuite.countTestCases()>0) {
            //the suite is used as built
        } else {
            newSuite = getSpecificTestMethods(DestinyAdminDistrictWarehousePermissionsTest.class);
        }
        // Wrapping the suite sets the static fixture that the test methods read. The wrapper, not
        // the bare suite, is what the runner receives.
        setup = new UtilTestSetup(newSuite);
        return setup;
    }
    
    public static void main(String[] args) {
        // Runs this class by name through DestinyTestRunner.
        String[] testCaseName = new String[] {DestinyAdminDistrictWarehousePermissionsTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

}
