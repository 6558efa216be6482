/*
 * Unit tests that pin down how Permission.canDo decides against a PermissionStoreImpl fake store.
 * Each canDo test builds a fresh store, so no state is shared between tests. It creates a
 * permission with Permission.buildTestPermission, checks that canDo is false on the empty store,
 * then sets role, site-type or sites-in-district flags one at a time and asserts the result after
 * each change. Other tests cover the static helpers: the media-site requirement scan over
 * getAllPermissions, the two exclusion filters and the textbook-only filter. suite() picks the
 * test methods through DestinyTestCase.getSpecificTestMethods.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Arrays;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

public class PermissionTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public PermissionTest(String name)
    {
        super(name);
    }
    
	String productTypeBeforeTest = null;

	/**
	 * Only delegates to DestinyTestCase; each test builds its own store and permission, so no
	 * shared fixture is needed here.
	 */
	protected void setUp() throws Exception
	{
		super.setUp();
	}

	/**
	 * Only delegates to DestinyTestCase so its per-test cleanup still runs.
	 */
	protected void tearDown() throws Exception
	{
		super.tearDown();
	}
	
	/**
	 * Expects the Destiny admin parameter to need both the admin role flag and a library site flag
	 * before canDo passes, even with all products allowed.
	 */
	public void testPermissionsCanDoForDestinyAdmin() throws Exception
	{ 
	    PermissionStoreImpl fakeStore = new PermissionStoreImpl();
	    
	    // Arguments are the permission name, the district-user parameters it grants, null for the
	    // third slot, the allowed products and the default context; the same shape is used
	    // throughout.
	    Permission perm = Permission.buildTestPermission("fred", new Permission.DistrictUserParameter[] {Permission.ALLOW_DESTINY_ADMIN}, null, Permission.PRODUCT_ALL, Permission.DEFAULT_CONTEXT_DISTRICT_ONLY);
	    assertFalse(perm.canDo(fakeStore));   // should be there but not active
	    
	    fakeStore.setDestinyAdmin(true);
	    fakeStore.setLibrarySite(true);
	    assertTrue(perm.canDo(fakeStore));
	} 
	
	/**
	 * Library cataloger pattern: the cataloger role flag is paired with setLibrarySitesInDistrict,
	 * not with a site-type flag as for the admin.
	 */
	public void testPermissionsCanDoForDistrictCataloger() throws Exception
	{ 
	    PermissionStoreImpl fakeStore = new PermissionStoreImpl();
	    
	    Permission perm = Permission.buildTestPermission("fred", new Permission.DistrictUserParameter[] {Permission.ALLOW_DISTRICT_LIB_CAT}, null, Permission.PRODUCT_ALL, Permission.DEFAULT_CONTEXT_DISTRICT_ONLY);
	    assertFalse(perm.canDo(fakeStore));   // should be there but not active
	    
	    fakeStore.setDistrictCataloger(true);
	    fakeStore.setLibrarySitesInDistrict(true);
	    assertTrue(perm.canDo(fakeStore));
	} 

	/**
	 * Textbook cataloger needs both its role flag and textbook sites in the district.
	 */
	public void testPermissionsCanDoForTextbookCataloger() throws Exception
	{ 
	    PermissionStoreImpl fakeStore = new PermissionStoreImpl();
	    
	    Permission perm = Permission.buildTestPermission("fred", new Permission.DistrictUserParameter[] {Permission.ALLOW_DISTRICT_TEXT_CAT}, null, Permission.PRODUCT_ALL, Permission.DEFAULT_CONTEXT_DISTRICT_ONLY);
	    assertFalse(perm.canDo(fakeStore));   // should be there but not active
	    
	    fakeStore.setDistrictTextbookCataloger(true);
	    fakeStore.setTextbookSitesInDistrict(true);
	    assertTrue(perm.canDo(fakeStore));
	} 

	/**
	 * Asset cataloger needs both its role flag and asset sites in the district.
	 */
	public void testPermissionsCanDoForAssetCataloger() throws Exception
	{ 
	    PermissionStoreImpl fakeStore = new PermissionStoreImpl();
	    
	    Permission perm = Permission.buildTestPermission("fred", new Permission.DistrictUserParameter[] {Permission.ALLOW_DISTRICT_ASSET_CAT}, null, Permission.PRODUCT_ALL, Permission.DEFAULT_CONTEXT_DISTRICT_ONLY);
	    assertFalse(perm.canDo(fakeStore));   // should be there but not active
	    
	    fakeStore.setDistrictAssetCataloger(true);
	    fakeStore.setAssetSitesInDistrict(true);
	    assertTrue(perm.canDo(fakeStore));
	} 
	
	/**
	 * District patronizer is checked against library sites in the district, like the library
	 * cataloger.
	 */
	public void testPermissionsCanDoForDistrictPatronizer() throws Exception
	{ 
	    PermissionStoreImpl fakeStore = new PermissionStoreImpl();
	    
	    Permission perm = Permission.buildTestPermission("fred", new Permission.DistrictUserParameter[] {Permission.ALLOW_DISTRICT_PATRONIZER}, null, Permission.PRODUCT_ALL, Permission.DEFAULT_CONTEXT_DISTRICT_ONLY);
	    assertFalse(perm.canDo(fakeStore));   // should be there but not active
	    
	    fakeStore.setDistrictPatronizer(true);
	    fakeStore.setLibrarySitesInDistrict(true);
	    assertTrue(perm.canDo(fakeStore));
	} 
	
	/**
	 * District reporter is checked here with all products and library sites in the district; later
	 * tests repeat it with single products.
	 */
	public void testPermissionsCanDoForDistrictReporter() throws Exception
	{ 
	    PermissionStoreImpl fakeStore = new PermissionStoreImpl();
	    
	    Permission perm = Permission.buildTestPermission("fred", new Permission.DistrictUserParameter[] {Permission.ALLOW_DISTRICT_REPORTER}, null, Permission.PRODUCT_ALL, Permission.DEFAULT_CONTEXT_DISTRICT_ONLY);
	    assertFalse(perm.canDo(fakeStore));   // should be there but not active
	    
	    fakeStore.setDistrictReporter(true);
	    fakeStore.setLibrarySitesInDistrict(true);
	    assertTrue(perm.canDo(fakeStore));
	} 

	/**
	 * No district-user parameters are given (null), so only the site type decides. Textbook and
	 * asset flags stay set when the library flag is added, which shows extra site types do not
	 * block a match.
	 */
	public void testPermissionsCanDoForLibrarySiteType() throws Exception
	{ 
	    PermissionStoreImpl fakeStore = new PermissionStoreImpl();
	    
	    Permission perm = Permission.buildTestPermission("fred", null, null, new Permission.AllowedProductParameter[] {Permission.PRODUCT_LIBRARY}, Permission.DEFAULT_CONTEXT_DISTRICT_ONLY);
	    assertFalse(perm.canDo(fakeStore));   // should be there but not active
	    
	    fakeStore.setTextbookSite(true);
	    assertFalse(perm.canDo(fakeStore));
	    
	    fakeStore.setAssetSite(true);
	    assertFalse(perm.canDo(fakeStore));
	    
	    fakeStore.setLibrarySite(true);
	    assertTrue(perm.canDo(fakeStore));
	} 
	
	/**
	 * Mirror of the library case: library and asset flags alone fail, and only the textbook flag
	 * makes canDo pass.
	 */
	public void testPermissionsCanDoForTextbookSiteType() throws Exception
	{ 
	    PermissionStoreImpl fakeStore = new PermissionStoreImpl();
	    
	    Permission perm = Permission.buildTestPermission("fred", null, null, new Permission.AllowedProductParameter[] {Permission.PRODUCT_TEXTBOOK}, Permission.DEFAULT_CONTEXT_DISTRICT_ONLY);
	    assertFalse(perm.canDo(fakeStore));   // should be there but not active
	    
	    fakeStore.setLibrarySite(true);
	    assertFalse(perm.canDo(fakeStore));
	    
	    fakeStore.setAssetSite(true);
	    assertFalse(perm.canDo(fakeStore));
	    
	    fakeStore.setTextbookSite(true);
	    assertTrue(perm.canDo(fakeStore));
	} 
	
	/**
	 * The admin role alone is not enough when the permission is limited to library products: the
	 * store is a textbook site with site ID 1 and is refused, and it passes once the library site
	 * flag is also set.
	 */
	public void testDestinyAdminLimitesToSitesType() throws Exception
	{ 
	    PermissionStoreImpl fakeStore = new PermissionStoreImpl();
	    fakeStore.setDestinyAdmin(true);
	    fakeStore.setTextbookSite(true);   
	    
	    fakeStore.setSiteID(new Long(1));
	    Permission perm = Permission.buildTestPermission("fred", new Permission.DistrictUserParameter[] {Permission.ALLOW_DESTINY_ADMIN}, null, new Permission.AllowedProductParameter[] {Permission.PRODUCT_LIBRARY}, Permission.DEFAULT_CONTEXT_DISTRICT_ONLY);
	    assertFalse("Destiny admin is not on a library site so it can't do this.", perm.canDo(fakeStore));   
	    
	    fakeStore.setLibrarySite(true);
	    assertTrue("Now site is library type so it should work", perm.canDo(fakeStore));
	} 
	
	/**
	 * Asset-only permission: library and textbook flags fail, and the asset flag passes.
	 */
	public void testPermissionsCanDoForAssetSiteType() throws Exception
	{ 
	    PermissionStoreImpl fakeStore = new PermissionStoreImpl();
	    
	    Permission perm = Permission.buildTestPermission("fred", null, null, new Permission.AllowedProductParameter[] {Permission.PRODUCT_ASSET}, Permission.DEFAULT_CONTEXT_DISTRICT_ONLY);
	    assertFalse(perm.canDo(fakeStore));   // should be there but not active
	    
	    fakeStore.setLibrarySite(true);
	    assertFalse(perm.canDo(fakeStore));
	    
	    fakeStore.setTextbookSite(true);
	    assertFalse(perm.canDo(fakeStore));
	    
	    fakeStore.setAssetSite(true);
	    assertTrue(perm.canDo(fakeStore));
	} 
	
	/**
	 * Media-only permission stays false through library, textbook and asset flags, and passes only
	 * on setMediaSite.
	 */
	public void testPermissionsCanDoForMediaSiteType() throws Exception
	{ 
	    PermissionStoreImpl fakeStore = new PermissionStoreImpl();
	    
	    Permission perm = Permission.buildTestPermission("fred", null, null, new Permission.AllowedProductParameter[] {Permission.PRODUCT_MEDIA}, Permission.DEFAULT_CONTEXT_DISTRICT_ONLY);
	    assertFalse(perm.canDo(fakeStore));   // should be there but not active
	    
	    fakeStore.setLibrarySite(true);
	    assertFalse(perm.canDo(fakeStore));
	    
	    fakeStore.setTextbookSite(true);
	    assertFalse(perm.canDo(fakeStore));

	    fakeStore.setAssetSite(true);
	    assertFalse(perm.canDo(fakeStore));

	    fakeStore.setMediaSite(true);
	    assertTrue(perm.canDo(fakeStore));
	} 
	
	
	/**
	 * Two allowed products are checked so that matching either one is enough.
	 */
	public void testPermissionsCanDoForCombinedSiteType() throws Exception
	{ 
	    PermissionStoreImpl fakeStore = new PermissionStoreImpl();
	    
	    Permission perm = Permission.buildTestPermission("fred", null, null, new Permission.AllowedProductParameter[] {Permission.PRODUCT_ASSET, Permission.PRODUCT_TEXTBOOK}, Permission.DEFAULT_CONTEXT_DISTRICT_ONLY);
	    assertFalse(perm.canDo(fakeStore));   // should be there but not active
	    
	    fakeStore.setLibrarySite(true);
	    assertFalse(perm.canDo(fakeStore));
	    
	    // the permission allows asset OR textbook sites
	    fakeStore.setTextbookSite(true);
	    assertTrue(perm.canDo(fakeStore));
	    // Clearing the textbook flag drops back to false because the remaining library flag
	    // matches neither allowed product.
	    fakeStore.setTextbookSite(false);
	    assertFalse(perm.canDo(fakeStore));

	    fakeStore.setAssetSite(true);
	    assertTrue(perm.canDo(fakeStore));
	    // Same check for the asset side: removing the only matching flag makes canDo fail again.
	    fakeStore.setAssetSite(false);
	    assertFalse(perm.canDo(fakeStore));
	} 
	
	/**
	 * Library cataloger role with library sites in the district; both assertions call canDo with
	 * the same store and expect true.
	 */
	public void testDistrictDemigodsIgnoreInstallationType() throws Exception
	{ 
	    PermissionStoreImpl fakeStore = new PermissionStoreImpl();
	    
	    Permission perm = Permission.buildTestPermission("fred", new Permission.DistrictUserParameter[] {Permission.ALLOW_DISTRICT_LIB_CAT}, null, Permission.PRODUCT_ALL, Permission.DEFAULT_CONTEXT_DISTRICT_ONLY);
	    fakeStore.setDistrictCataloger(true);
	    fakeStore.setLibrarySitesInDistrict(true);
	    
	    assertTrue("Permission should pass", perm.canDo(fakeStore));
	    assertTrue("For demigod permission should pass even if installation type does not match", perm.canDo(fakeStore));
	}
	
	/**
	 * With products limited to asset, the reporter role alone is refused until asset sites exist
	 * in the district; the other tests down to the media one repeat this for library, textbook and
	 * media.
	 */
	public void testDistrictUserRespectsAssetSitesInDistrict() throws Exception
	{ 
	    PermissionStoreImpl fakeStore = new PermissionStoreImpl();
	    
	    Permission perm = Permission.buildTestPermission("fred", new Permission.DistrictUserParameter[] {Permission.ALLOW_DISTRICT_REPORTER}, null, new Permission.AllowedProductParameter[] {Permission.PRODUCT_ASSET}, Permission.DEFAULT_CONTEXT_DISTRICT_ONLY);
	    fakeStore.setDistrictReporter(true);
	    assertFalse("District reporter can not do since their are no applicable sites in the district", perm.canDo(fakeStore));   
	    
	    fakeStore.setAssetSitesInDistrict(true);
	    assertTrue("District reporter can not do since their are no applicable sites in the district", perm.canDo(fakeStore));
	} 
	
	public void testDistrictUserRespectsLibrarySitesInDistrict() throws Exception
	{ 
	    PermissionStoreImpl fakeStore = new PermissionStoreImpl();
	    
	    Permission perm = Permission.buildTestPermission("fred", new Permission.DistrictUserParameter[] {Permission.ALLOW_DISTRICT_REPORTER}, null, new Permission.AllowedProductParameter[] {Permission.PRODUCT_LIBRARY}, Permission.DEFAULT_CONTEXT_DISTRICT_ONLY);
	    fakeStore.setDistrictReporter(true);
	    assertFalse("District reporter can not do since their are no applicable sites in the district", perm.canDo(fakeStore));   
	    
	    fakeStore.setLibrarySitesInDistrict(true);
	    assertTrue("District reporter can not do since their are no applicable sites in the district", perm.canDo(fakeStore));
	} 
	
	
	public void testDistrictUserRespectsTextbookSitesInDistrict() throws Exception
	{ 
	    PermissionStoreImpl fakeStore = new PermissionStoreImpl();
	    
	    Permission perm = Permission.buildTestPermission("fred", new Permission.DistrictUserParameter[] {Permission.ALLOW_DISTRICT_REPORTER}, null, new Permission.AllowedProductParameter[] {Permission.PRODUCT_TEXTBOOK}, Permission.DEFAULT_CONTEXT_DISTRICT_ONLY);
	    fakeStore.setDistrictReporter(true);
	    assertFalse("District reporter can not do since their are no applicable sites in the district", perm.canDo(fakeStore));   
	    
	    fakeStore.setTextbookSitesInDistrict(true);
	    assertTrue("District reporter can not do since their are no applicable sites in the district", perm.canDo(fakeStore));
	} 

	   /**
	    * Media variant uses setMediaSiteInDistrict, whose singular name differs from the other
	    * sites-in-district setters.
	    */
	   public void testDistrictUserRespectsMediaSitesInDistrict() throws Exception
	    { 
	        PermissionStoreImpl fakeStore = new PermissionStoreImpl();
	        
	        Permission perm = Permission.buildTestPermission("fred", new Permission.DistrictUserParameter[] {Permission.ALLOW_DISTRICT_REPORTER}, null, new Permission.AllowedProductParameter[] {Permission.PRODUCT_MEDIA}, Permission.DEFAULT_CONTEXT_DISTRICT_ONLY);
	        fakeStore.setDistrictReporter(true);
	        assertFalse("District reporter can not do since their are no applicable sites in the district", perm.canDo(fakeStore));   
	        
	        fakeStore.setMediaSiteInDistrict(true);
	        assertTrue("District reporter can not do since their are no applicable sites in the district", perm.canDo(fakeStore));
	    } 

	/**
	 * Uses the canDo overload that also takes a collection type. The store holds both library and
	 * asset sites, so only that second argument changes the outcome: 0 passes and 4 fails for this
	 * library-only permission, as the assertion messages describe.
	 */
	public void testCanDoWithCollectionType() throws Exception
	{ 
	    PermissionStoreImpl fakeStore = new PermissionStoreImpl();
	    
	    Permission perm = Permission.buildTestPermission("CheckoutLibraryBook", new Permission.DistrictUserParameter[] {Permission.ALLOW_DESTINY_ADMIN}, null, new Permission.AllowedProductParameter[] {Permission.PRODUCT_LIBRARY}, Permission.DEFAULT_CONTEXT_DISTRICT_ONLY);
	    
	    // Assume that the patron has a library and asset site account
	    fakeStore.setLibrarySite(true);
	    fakeStore.setAssetSite(true);
	    assertTrue("Should pass for a library material", perm.canDo(fakeStore, 0));
	    assertFalse("Should NOT pass for asset material", perm.canDo(fakeStore, 4));
	} 
		    
	/**
	 * Scans every registered permission, so adding or removing a media-dependent permission
	 * changes the expected count of 4.
	 */
	public void testIsMediaSiteRequiredForPermission() throws Exception
	{ 
	    int count = 0;
	    StringBuilder buf = new StringBuilder();
	    for(Iterator iter = Permission.getAllPermissions().iterator(); iter.hasNext();)
	    {
	        Permission p = (Permission) iter.next();
	        if (Permission.isMediaSiteRequiredForPermission(p))
	        {
	            count++;
	            // Puts a comma only between names, giving a readable list in the failure message,
	            // e.g. "A, B, C".
	            if(buf.length() > 0)
	                buf.append(", ");
	            buf.append(p.getDescription());
	        }
	    }
	    
	    // The message lists the descriptions found, so a wrong count shows which permissions were
	    // matched.
	    assertEquals("Permissions requiring media site, found: [" + buf.toString() + "]", 4, count);
	    // Names the four permissions expected to make up that count.
	    assertEquals("Media site is required", true, Permission.isMediaSiteRequiredForPermission(Permission.CAT_MEDIA_SEARCH));
	    assertEquals("Media site is required", true, Permission.isMediaSiteRequiredForPermission(Permission.CIRC_PLACE_MEDIA_BOOKING_FOR_SELF));
	    assertEquals("Media site is required", true, Permission.isMediaSiteRequiredForPermission(Permission.CIRC_EDIT_EXTEND_BOOKINGS_FOR_SELF));
	    assertEquals("Media site is required", true, Permission.isMediaSiteRequiredForPermission(Permission.CAT_ACCESS_BOOKLIST_MEDIA));	
	}
	
	/**
	 * Excluding a permission that is not in the input must leave the others, and excluding one
	 * that is present must remove only it.
	 */
	public void testGetPermissionsExcludingThisPermission() throws Exception
	{
	    Permission[] perms = new Permission[]{Permission.BACK_OFFICE_ADD_EDIT_PATRONS, Permission.BACK_OFFICE_ADD_HISTORICAL_NOTES, Permission.BACK_OFFICE_AED_CUSTOM_REPORTS};
	    Permission[] p1 = Permission.getPermissionsExcludingThisPermission(perms, Permission.BACK_OFFICE_AED_CUSTOM_GENERAL_REPORTS);
	    // binarySearch needs a sorted array, and Arrays.sort on objects needs Permission to be
	    // Comparable, otherwise it throws ClassCastException.
	    Arrays.sort(p1);
	    assertTrue("Should have permission", Arrays.binarySearch(p1, Permission.BACK_OFFICE_ADD_EDIT_PATRONS) >= 0);
	    assertTrue("Should have permission", Arrays.binarySearch(p1, Permission.BACK_OFFICE_ADD_HISTORICAL_NOTES) >= 0);
	    p1 = Permission.getPermissionsExcludingThisPermission(perms, Permission.BACK_OFFICE_ADD_HISTORICAL_NOTES);
	    Arrays.sort(p1);
        assertTrue("Should have permission", Arrays.binarySearch(p1, Permission.BACK_OFFICE_ADD_EDIT_PATRONS) >= 0);
        assertFalse("Should not have permission", Arrays.binarySearch(p1, Permission.BACK_OFFICE_ADD_HISTORICAL_NOTES) >= 0);
	}
	
	/**
	 * Same rules for the multi-exclusion helper: an exclusion list with no matching entries keeps
	 * all three permissions.
	 */
	public void testGetPermissionsExcludingThesePermissions() throws Exception
	{
	    Permission[] perms = new Permission[]{Permission.BACK_OFFICE_ADD_EDIT_PATRONS, Permission.BACK_OFFICE_ADD_HISTORICAL_NOTES, Permission.BACK_OFFICE_AED_CUSTOM_REPORTS};
	    Permission[] p1 = Permission.getPermissionsExcludingThesePermissions(perms, new Permission[] {Permission.BACK_OFFICE_AED_CUSTOM_GENERAL_REPORTS});
	    Arrays.sort(p1);
	    assertTrue("Should have permission", Arrays.binarySearch(p1, Permission.BACK_OFFICE_ADD_EDIT_PATRONS) >= 0);
	    assertTrue("Should have permission", Arrays.binarySearch(p1, Permission.BACK_OFFICE_ADD_HISTORICAL_NOTES) >= 0);
	    assertTrue("Should have permission", Arrays.binarySearch(p1, Permission.BACK_OFFICE_AED_CUSTOM_REPORTS) >= 0);
	    // The exclusion list mixes one absent and one present permission; only the present one is
	    // removed.
	    p1 = Permission.getPermissionsExcludingThesePermissions(perms, new Permission[] {Permission.BACK_OFFICE_AED_CUSTOM_GENERAL_REPORTS, Permission.BACK_OFFICE_ADD_HISTORICAL_NOTES});
	    Arrays.sort(p1);
        assertTrue("Should have permission", Arrays.binarySearch(p1, Permission.BACK_OFFICE_ADD_EDIT_PATRONS) >= 0);
        assertFalse("Should not have permission", Arrays.binarySearch(p1, Permission.BACK_OFFICE_ADD_HISTORICAL_NOTES) >= 0);
        // Chains on the previous result: excluding the two that remain leaves none of the three
        // original permissions.
        p1 = Permission.getPermissionsExcludingThesePermissions(p1, new Permission[] {Permission.BACK_OFFICE_ADD_EDIT_PATRONS, Permission.BACK_OFFICE_AED_CUSTOM_REPORTS});
        Arrays.sort(p1);
        assertFalse("Should not have permission", Arrays.binarySearch(p1, Permission.BACK_OFFICE_ADD_EDIT_PATRONS) >= 0);
        assertFalse("Should not have permission", Arrays.binarySearch(p1, Permission.BACK_OFFICE_ADD_HISTORICAL_NOTES) >= 0);
        assertFalse("Should not have permission", Arrays.binarySearch(p1, Permission.BACK_OFFICE_AED_CUSTOM_REPORTS) >= 0);
	}
	
	/**
	 * The textbook-only filter keeps the textbook check-in permission and the custom reports
	 * permission but drops plain check-in.
	 */
	public void testGetTextbookOnlyPermissions() throws Exception
	{
	    Permission[] perms = new Permission[] {Permission.CIRC_CHECKIN_TEXTBOOK, Permission.CIRC_CHECKIN, Permission.BACK_OFFICE_AED_CUSTOM_REPORTS};
	    Permission[] p1 = Permission.getTextbookOnlyPermissions(perms);
	    Arrays.sort(p1);
	    assertTrue("Should have permission", Arrays.binarySearch(p1, Permission.CIRC_CHECKIN_TEXTBOOK) >= 0);
	    assertFalse("Should not have permission", Arrays.binarySearch(p1, Permission.CIRC_CHECKIN) >= 0);
	    assertTrue("Should have permission", Arrays.binarySearch(p1, Permission.BACK_OFFICE_AED_CUSTOM_REPORTS) >= 0);
	}

	
    /**
     * Run the test case using the text UI.
     */
    public static void main(String[] args)
    {
        // Passes the fully qualified class name as the only argument so DestinyTestRunner loads
        // this class.
        String[] testCaseName = {PermissionTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }
    
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A freshly built TestSuite holds zero tests and is never null, so this condition is
        // always true. The suite therefore always comes from getSpecificTestMethods, whether or
        // not the test_type property is set.
        if(testType != null ||  newSuite == null ||  newSuite.countTestCases() < 1) {
            newSuite = DestinyTestCase.getSpecificTestMethods(PermissionTest.class);
        }
       
        return newSuite;
    }
}
