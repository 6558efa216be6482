/*
 * Exercises DestinyLoadEJBBean's stock-data loaders against a database reached through the static
 * EntityTestSetup field. suite() creates that setup around the chosen tests, so it has to run
 * before any test method touches setup. setUp() gives each test a fresh bean, which is called
 * directly. Each test adds sites and roles through setup, runs the bean's role loader and then its
 * permission loader for one site ID, and checks the resulting rows with count queries on setup's
 * connection. The system-date test and the last permission test record their additions with
 * trackAdds() and undo them with removeAdds() in finally.
 */
package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.ejb3.Role;
import com.lanvalix.fsc.destiny.entity.ejb3.SystemDate;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class DestinyLoadEJBTest extends DestinyTestCase {
    
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Assigned only in suite() and shared by every test in the class; it stays null if the tests
     * are run without going through suite().
     */
    private static EntityTestSetup setup = null;
    
    /**
     * Replaced in setUp() before each test, so no bean state carries over from one test to the
     * next.
     */
    DestinyLoadEJBBean fakeBean = null;
    
    public DestinyLoadEJBTest(String s){ super(s);}
    
    public void setUp() throws Exception{
        super.setUp();
        this.fakeBean = new DestinyLoadEJBBean();
    }
    
    public void tearDown() throws Exception{
        super.tearDown();
    }
    
    /**
     * Checks the single textbook system date created for a new textbook site. Its description and
     * start must follow the statistical year that contains today, and its end and due dates must
     * share one computed value.
     */
    public void testDestinyLoadStockSystemDate_DatesAreOnStatisticalYearBoundaries() throws Exception {
        /*
         * Create the site that will get the textbook tab.
         */
        TestSiteTextbook site = new TestSiteTextbook();

        try {
            // Recording starts before the site is added, so removeAdds() in finally deletes the
            // site even when an assertion fails.
            setup.trackAdds();
            setup.add(site);

           /*
            * Check if the standard textbook system date were added to the specified site. 
            * There should be only one of them.
            */
            Collection<SystemDate> c = SystemDate.findBySiteID(site.getSiteID(), 1);
            // Exactly one row must come back; zero means the site got no textbook date, and two
            // means it got a duplicate.
            assertEquals("Number of textbook system dates", 1, c.size());
            
            Iterator<SystemDate> i = c.iterator();
            // No hasNext() check is needed, because the size assertion above has already failed
            // the test if the collection is empty.
            SystemDate sd = i.next();
            
            /*
             * Math out what we expect all of the system dates to look like. 
             */
            int statMonth = setup.getStatisticalMonth();
            // The expected values are derived from fresh readings of now, not from the stored row,
            // so the test checks the loader's arithmetic independently.
            int currentMonth = TimestampHelper.getMonth(TimestampHelper.getNow());
            int currentYear = TimestampHelper.getYear(TimestampHelper.getNow());
            
            
            
            // The statistical year begins in statMonth, so a month before statMonth belongs to the
            // year that started in the previous calendar year. For example, statMonth 7 with
            // current month 3 in year Y gives statYear Y-1 and "School Year (Y-1)-Y"; a current
            // month of 7 or later gives statYear Y.
            int statYear = ((currentMonth < statMonth) ? (currentYear - 1) : currentYear);
            String expectedDescription = "School Year " + statYear + "-" + (statYear + 1);
            
            // The expected start is midnight on day 1 of statMonth in statYear.
            Timestamp expectedStartDate = TimestampHelper.makeTimestamp(statYear, statMonth, 1, 0, 0, 0);
            // The nominal end is day 1 of the month two before statMonth in the following year.
            // For example, statMonth 7 and statYear Y build the timestamp from (Y+1, 5, 1).
            Timestamp tempDate = TimestampHelper.makeTimestamp(statYear + 1, statMonth - 2, 1, 0, 0, 0);
            // If that nominal end is already before now, the test expects an end 30 days from now
            // instead.
            if (tempDate.before(TimestampHelper.getNow()))
                tempDate = TimestampHelper.addDaysToNow(30);                
            // Whichever candidate was chosen is moved to the last second of its day, and that one
            // value is expected for both the end date and the due date below.
            Timestamp expectedEndDate = TimestampHelper.setToLastSecondOfDay(tempDate);
            
            
            assertEquals("Description", expectedDescription, sd.getDescription());
            assertEquals("Start Date", expectedStartDate, sd.getStartDate());
            assertEquals("End Date", expectedEndDate, sd.getEndDate());
            assertEquals("Due Date", expectedEndDate, sd.getDueDate());
        } finally {
            // Deletes everything recorded since trackAdds(), including the site, whether or not
            // the assertions passed.
            setup.removeAdds();
        }
    }
    
    // /CLOVER:OFF
    public void testAddProductSpecificRoleAndPermissionsExpectingUD2() throws Exception {
        // Seeds a library site with Resource Administrator plus UD-, UD1-, UD3- and
        // UDAAAA-prefixed copies. The loader is then expected to leave a UD2-Resource
        // Administrator, the lowest numbered prefix still free, because UD- and UD1- are taken and
        // UDAAAA- fills no numbered slot.
        TestSiteLibrary libSite = new TestSiteLibrary();
        
        TestRole roleFakeAssetAdmin = TestRole.getInstance("Resource Administrator");
        TestRole roleUDFakeAssetAdmin = TestRole.getInstance("UD-Resource Administrator");
        TestRole roleUD1FakeAssetAdmin = TestRole.getInstance("UD1-Resource Administrator");
        TestRole roleUD3FakeAssetAdmin = TestRole.getInstance("UD3-Resource Administrator");
        TestRole roleUDAAAAFakeAssetAdmin = TestRole.getInstance("UDAAAA-Resource Administrator");

        
        try {
            // The site is added first because every role below is attached to libSite.
            setup.add(libSite);
            setup.add(roleFakeAssetAdmin, libSite);
            setup.add(roleUDFakeAssetAdmin, libSite);
            setup.add(roleUD1FakeAssetAdmin, libSite);
            setup.add(roleUD3FakeAssetAdmin, libSite);
            setup.add(roleUDAAAAFakeAssetAdmin, libSite);
            
            Connection conn = setup.getConnection();
                
            // Precondition: exactly one Resource Administrator exists on the site before loading,
            // so the loader meets a name clash.
            assertEquals("Asset admin role should exists", 1, DbUtil.getQueryCount(conn,
                    "select count(*) from role where RoleName='Resource Administrator' and siteID = "
                    + libSite.getSiteID()));
            
            // The role loader runs before the permission loader, with the same site ID and flags;
            // every test in this class keeps that order.
            fakeBean.destinyLoadProductSpecificStockRoles(libSite.getSiteID(), false, false, true);
            fakeBean.destinyLoadProductSpecificStockPermissions(libSite.getSiteID(), false, false, true);

            
            assertEquals("Asset admin role should exists", 1, DbUtil.getQueryCount(conn, 
                    "select count(*) from role where RoleName='UD-Resource Administrator' and siteID = " 
                    + libSite.getSiteID()));
            assertEquals("Asset admin role should exists", 1, DbUtil.getQueryCount(conn, 
                    "select count(*) from role where RoleName='UD1-Resource Administrator' and siteID = "
                    + libSite.getSiteID()));
            // No UD2 role was seeded, so this row can only have been produced by the load.
            assertEquals("Asset admin role should exists", 1, DbUtil.getQueryCount(conn, 
                    "select count(*) from role where RoleName='UD2-Resource Administrator' and siteID = "
                    + libSite.getSiteID()));
            assertEquals("Asset admin role should exists", 1, DbUtil.getQueryCount(conn, 
                    "select count(*) from role where RoleName='UD3-Resource Administrator' and siteID = "
                    + libSite.getSiteID()));
            assertEquals("Asset admin role should exists", 1, DbUtil.getQueryCount(conn, 
                    "select count(*) from role where RoleName='UDAAAA-Resource Administrator' and siteID = "
                    + libSite.getSiteID()));
            
            // These are the permissions returned for "AssetAdmin". The loop requires each one to
            // appear exactly once on the site's Resource Administrator, matching the Permission
            // column against toString().
            Permission[] perms = Permission.getPermissionsByRole("AssetAdmin", false);
            for (int i = 0; i < perms.length; i++) {
                String sql = "SELECT COUNT(*) FROM Permissions p join Role r ON p.roleid = r.roleid WHERE  RoleName=" 
                    + "'Resource Administrator'" 
                    + " AND Permission='"+perms[i].toString()+"'"
                    + " AND siteID = " + libSite.getSiteID();
                assertEquals(1, DbUtilCommon.getQueryCount(conn, sql));
            }

            String sql = "select count(*) from permissions p join role r on p.roleid = r.roleid where " +
            		"RoleName='Resource Administrator' AND siteID = " + libSite.getSiteID();
            // Each expected permission was counted once above, so a total equal to perms.length
            // means the role holds nothing outside the list. For example, 12 expected and 13
            // stored fails here.
            long count = DbUtil.getQueryCount(conn, sql);
            assertEquals("This test assures if we add an access level and forget to test it we find out about it", perms.length, count);
            
        } finally {
        }
    }
    
    /**
     * Like the UD2 case, but every slot from UD- through UD3- is taken and a role named just UD is
     * present. The expected new name is therefore UD4-Resource Administrator.
     */
    public void testAddProductSpecificRoleAndPermissionsExpectingUD4() throws Exception {
        TestSiteLibrary libSite = new TestSiteLibrary();
        
        TestRole roleFakeAssetAdmin = TestRole.getInstance("Resource Administrator");
        TestRole roleUD = TestRole.getInstance("UD");    
        TestRole roleUDFakeAssetAdmin = TestRole.getInstance("UD-Resource Administrator");
        TestRole roleUD1FakeAssetAdmin = TestRole.getInstance("UD1-Resource Administrator");
        TestRole roleUD2FakeAssetAdmin = TestRole.getInstance("UD2-Resource Administrator");
        TestRole roleUD3FakeAssetAdmin = TestRole.getInstance("UD3-Resource Administrator");
        TestRole roleUDAAAAFakeAssetAdmin = TestRole.getInstance("UDAAAA-Resource Administrator");

        
        try {
            setup.add(libSite);
            setup.add(roleFakeAssetAdmin, libSite);
            setup.add(roleUD, libSite);
            setup.add(roleUDFakeAssetAdmin, libSite);
            setup.add(roleUD1FakeAssetAdmin, libSite);
            setup.add(roleUD2FakeAssetAdmin, libSite);
            setup.add(roleUD3FakeAssetAdmin, libSite);
            setup.add(roleUDAAAAFakeAssetAdmin, libSite);
            
            Connection conn = setup.getConnection();
                
            assertEquals("Asset admin role should exists", 1, DbUtil.getQueryCount(conn,
                    "select count(*) from role where RoleName='Resource Administrator' and siteID = "
                    + libSite.getSiteID()));
            
            fakeBean.destinyLoadProductSpecificStockRoles(libSite.getSiteID(), false, false, true);
            fakeBean.destinyLoadProductSpecificStockPermissions(libSite.getSiteID(), false, false, true);

            
            // The bare UD role must still exist exactly once after the load.
            assertEquals("Asset admin role should exists", 1, DbUtil.getQueryCount(conn, 
                    "select count(*) from role where RoleName='UD' and siteID = " + libSite.getSiteID()));
            assertEquals("Asset admin role should exists", 1, DbUtil.getQueryCount(conn, 
                    "select count(*) from role where RoleName='UD-Resource Administrator' and siteID = " 
                    + libSite.getSiteID()));
            assertEquals("Asset admin role should exists", 1, DbUtil.getQueryCount(conn, 
                    "select count(*) from role where RoleName='UD1-Resource Administrator' and siteID = "
                    + libSite.getSiteID()));
            assertEquals("Asset admin role should exists", 1, DbUtil.getQueryCount(conn, 
                    "select count(*) from role where RoleName='UD2-Resource Administrator' and siteID = "
                    + libSite.getSiteID()));
            assertEquals("Asset admin role should exists", 1, DbUtil.getQueryCount(conn, 
                    "select count(*) from role where RoleName='UD3-Resource Administrator' and siteID = "
                    + libSite.getSiteID()));
            assertEquals("Asset admin role should exists", 1, DbUtil.getQueryCount(conn, 
                    "select count(*) from role where RoleName='UD4-Resource Administrator' and siteID = "
                    + libSite.getSiteID()));
            assertEquals("Asset admin role should exists", 1, DbUtil.getQueryCount(conn, 
                    "select count(*) from role where RoleName='UDAAAA-Resource Administrator' and siteID = "
                    + libSite.getSiteID()));
            
            Permission[] perms = Permission.getPermissionsByRole("AssetAdmin", false);
            for (int i = 0; i < perms.length; i++) {
                String sql = "SELECT COUNT(*) FROM Permissions p join Role r ON p.roleid = r.roleid WHERE  RoleName=" 
                    + "'Resource Administrator'" 
                    + " AND Permission='"+perms[i].toString()+"'"
                    + " AND siteID = " + libSite.getSiteID();
                assertEquals(1, DbUtilCommon.getQueryCount(conn, sql));
            }

            String sql = "select count(*) from permissions p join role r on p.roleid = r.roleid where " +
                    "RoleName='Resource Administrator' AND siteiD = " + libSite.getSiteID();
            long count = DbUtil.getQueryCount(conn, sql);
            assertEquals("This test assures if we add an access level and forget to test it we find out about it", perms.length, count);
            
        } finally {
        }
    }
    
    /**
     * UD- is free while UD1-, UD3- and UDAAAA- are taken, so the name expected from the load is
     * the unnumbered UD-Resource Administrator.
     */
    public void testAddProductSpecificRoleAndPermissionsExpectingUD() throws Exception {
        TestSiteLibrary libSite = new TestSiteLibrary();
        
        TestRole roleFakeAssetAdmin = TestRole.getInstance("Resource Administrator");
        TestRole roleUD1FakeAssetAdmin = TestRole.getInstance("UD1-Resource Administrator");
        TestRole roleUD3FakeAssetAdmin = TestRole.getInstance("UD3-Resource Administrator");
        TestRole roleUDAAAAFakeAssetAdmin = TestRole.getInstance("UDAAAA-Resource Administrator");

        
        try {
            setup.add(libSite);
            setup.add(roleFakeAssetAdmin, libSite);
            setup.add(roleUD1FakeAssetAdmin, libSite);
            setup.add(roleUD3FakeAssetAdmin, libSite);
            setup.add(roleUDAAAAFakeAssetAdmin, libSite);
            
            Connection conn = setup.getConnection();
                
            assertEquals("Asset admin role should exists", 1, DbUtil.getQueryCount(conn,
                    "select count(*) from role where RoleName='Resource Administrator' and siteID = "
                    + libSite.getSiteID()));
            
            fakeBean.destinyLoadProductSpecificStockRoles(libSite.getSiteID(), false, false, true);
            fakeBean.destinyLoadProductSpecificStockPermissions(libSite.getSiteID(), false, false, true);

            
            // This UD- row was not seeded, so it has to come from the load.
            assertEquals("Asset admin role should exists", 1, DbUtil.getQueryCount(conn, 
                    "select count(*) from role where RoleName='UD-Resource Administrator' and siteID = " 
                    + libSite.getSiteID()));
            assertEquals("Asset admin role should exists", 1, DbUtil.getQueryCount(conn, 
                    "select count(*) from role where RoleName='UD1-Resource Administrator' and siteID = "
                    + libSite.getSiteID()));
            assertEquals("Asset admin role should exists", 1, DbUtil.getQueryCount(conn, 
                    "select count(*) from role where RoleName='UD3-Resource Administrator' and siteID = "
                    + libSite.getSiteID()));
            assertEquals("Asset admin role should exists", 1, DbUtil.getQueryCount(conn, 
                    "select count(*) from role where RoleName='UDAAAA-Resource Administrator' and siteID = "
                    + libSite.getSiteID()));
            
            Permission[] perms = Permission.getPermissionsByRole("AssetAdmin", false);
            for (int i = 0; i < perms.length; i++) {
                String sql = "SELECT COUNT(*) FROM Permissions p join Role r ON p.roleid = r.roleid WHERE  RoleName=" 
                    + "'Resource Administrator'" + " "
                    + " AND Permission='"+perms[i].toString()+"'"
                    + " AND siteID = " + libSite.getSiteID();
                assertEquals(1, DbUtilCommon.getQueryCount(conn, sql));
            }
            
            String sql = "select count(*) from permissions p join role r on p.roleid = r.roleid where " +
            		"RoleName='Resource Administrator' AND siteID = " + libSite.getSiteID();
            long count = DbUtil.getQueryCount(conn, sql);
            assertEquals("This test assures if we add an access level and forget to test it we find out about it", perms.length, count);
            
        } finally {
        }
    }

    /**
     * Seeds only UD- and UDAAAA-, leaving UD1 as the first free numbered slot. Unlike the other
     * role tests, this one also checks which row received the new name.
     */
    public void testAddProductSpecificRoleExpectingUD1() throws Exception {
        TestSiteLibrary libSite = new TestSiteLibrary();
        
        TestRole roleFakeAssetAdmin = TestRole.getInstance("Resource Administrator");
        TestRole roleUDFakeAssetAdmin = TestRole.getInstance("UD-Resource Administrator");
        TestRole roleUDAAAAFakeAssetAdmin = TestRole.getInstance("UDAAAA-Resource Administrator");

        
        try {
            setup.add(libSite);
            setup.add(roleFakeAssetAdmin, libSite);
            setup.add(roleUDFakeAssetAdmin, libSite);
            setup.add(roleUDAAAAFakeAssetAdmin, libSite);
            
            Connection conn = setup.getConnection();
                
            assertEquals("Asset admin role should exists", 1, DbUtil.getQueryCount(conn,
                    "select count(*) from role where RoleName='Resource Administrator' and siteID = "
                    + libSite.getSiteID()));
            
            // Only the role loader has run before the check below. Re-reading the role by the
            // primary key of the seeded Resource Administrator shows that this same row now
            // carries the UD1- name, so the clashing role is renamed in place rather than copied
            // under a new name.
            fakeBean.destinyLoadProductSpecificStockRoles(libSite.getSiteID(), false, false, true);
            //assure that the specific role [not permission] retrieved was only UD1 and not any of the other UD numbered roles and not UD
            assertEquals("UD1-Resource Administrator", ((Role)EJBHelper.findByPK(Role.class, roleFakeAssetAdmin.getPK())).getRoleName());
            
            // Permissions are loaded only after the rename check, and this test makes no
            // assertions about them.
            fakeBean.destinyLoadProductSpecificStockPermissions(libSite.getSiteID(), false, false, true);

            
            assertEquals("Asset admin role should exists", 1, DbUtil.getQueryCount(conn, 
                    "select count(*) from role where RoleName='UD-Resource Administrator' and siteID = " 
                    + libSite.getSiteID()));
            assertEquals("Asset admin role should exists", 1, DbUtil.getQueryCount(conn, 
                    "select count(*) from role where RoleName='UD1-Resource Administrator' and siteID = "
                    + libSite.getSiteID()));
            assertEquals("Asset admin role should exists", 1, DbUtil.getQueryCount(conn, 
                    "select count(*) from role where RoleName='UDAAAA-Resource Administrator' and siteID = "
                    + libSite.getSiteID()));
            
        } finally {
        }
    }
    
    

    
    /**
     * Checks that roles created by the product-specific load receive no permission the site's
     * admin role lacks, while keeping related permissions the admin still has. The check runs once
     * on a library site and once on a textbook site.
     */
    public void testAddProductSpecificStockPermissionDoesNotGiveMoreThanAdminHas() throws Exception {
        Connection conn = setup.getConnection();
        
        /*
         * Create a library site, with checkout textbook and asset checkout permissions removed from the admin role
         */
        TestSiteLibrary libSite = new TestSiteLibrary();
        
        
        /*
         * Create a textbook site, with just checkout permission removed from the admin role. 
         */
        TestSiteTextbook tbSite = new TestSiteTextbook();
        
        try {
            // Everything added from here on, both sites included, is removed in finally.
            setup.trackAdds();
            
            setup.add(libSite);
            // Each removal has to follow the add of its site, because the admin role ID is looked
            // up for the site just created.
            setup.removePermission(setup.getAdminRoleID(libSite.getSiteID()), Permission.CIRC_CHECKOUT_TEXTBOOK);
            setup.removePermission(setup.getAdminRoleID(libSite.getSiteID()), Permission.CIRC_ASSET_CHECKOUT);
        
            setup.add(tbSite);
            setup.removePermission(setup.getAdminRoleID(tbSite.getSiteID()), Permission.CIRC_CHECKOUT);
            
            // On the library site, with flags (false, true, true), the checks that follow read the
            // Textbook Administrator and Resource Administrator roles this load is expected to
            // create.
            fakeBean.destinyLoadProductSpecificStockRoles(libSite.getSiteID(), false, true, true);
            fakeBean.destinyLoadProductSpecificStockPermissions(libSite.getSiteID(), false, true, true);
            
            Role tbAdmin = Role.findByRoleName(libSite.getSiteID(), "Textbook Administrator", false);
            // The Permission column is matched against getDescription() here, whereas the role
            // tests above use toString().
            assertEquals("Should not have checkout textbook permission", 0, DbUtil.getQueryCount(conn, 
                    "SELECT COUNT(*) FROM Permissions WHERE RoleID=" + tbAdmin.getRoleID() 
                    + " AND Permission='" + Permission.CIRC_CHECKOUT_TEXTBOOK.getDescription() + "'"));
            // The checkin permission must still be present, which shows the load dropped only the
            // permission the admin lacks instead of skipping the whole role.
            assertEquals("Should still have checkin textbook permission", 1, DbUtil.getQueryCount(conn, 
                    "SELECT COUNT(*) FROM Permissions WHERE RoleID=" + tbAdmin.getRoleID() 
                    + " AND Permission='" + Permission.CIRC_CHECKIN_TEXTBOOK.getDescription() + "'"));
            Role assetAdmin = Role.findByRoleName(libSite.getSiteID(), "Resource Administrator", false);
            assertEquals("Should not have checkout asset permission", 0, DbUtil.getQueryCount(conn, 
                    "SELECT COUNT(*) FROM Permissions WHERE RoleID=" + assetAdmin.getRoleID() 
                    + " AND Permission='" + Permission.CIRC_ASSET_CHECKOUT.getDescription() + "'"));
            // The same pattern holds for the asset pair: checkout was removed from the admin role,
            // and checkin must remain.
            assertEquals("Should still have checkin asset permission", 1, DbUtil.getQueryCount(conn, 
                    "SELECT COUNT(*) FROM Permissions WHERE RoleID=" + assetAdmin.getRoleID() 
                    + " AND Permission='" + Permission.CIRC_ASSET_CHECKIN.getDescription() + "'"));

            
            // On the textbook site, whose admin lacks only CIRC_CHECKOUT, flags (true, false,
            // false) are expected to create a Library Administrator, which is checked the same
            // way.
            fakeBean.destinyLoadProductSpecificStockRoles(tbSite.getSiteID(), true, false, false);
            fakeBean.destinyLoadProductSpecificStockPermissions(tbSite.getSiteID(), true, false, false);
            
            Role libraryAdmin = Role.findByRoleName(tbSite.getSiteID(), "Library Administrator", false);
            assertEquals("Should not have checkout permission", 0, DbUtil.getQueryCount(conn, 
                    "SELECT COUNT(*) FROM Permissions WHERE RoleID=" + libraryAdmin.getRoleID() 
                    + " AND Permission='" + Permission.CIRC_CHECKOUT.getDescription() + "'"));
            assertEquals("Should still have checkin textbook permission", 1, DbUtil.getQueryCount(conn, 
                    "SELECT COUNT(*) FROM Permissions WHERE RoleID=" + libraryAdmin.getRoleID() 
                    + " AND Permission='" + Permission.CIRC_CHECKIN.getDescription() + "'"));
        } finally {
            // Deletes both sites and everything else recorded since trackAdds().
            setup.removeAdds();
        }
    }
    // /CLOVER:ON
    /**
     * Defer this method to the DestinyTestRunner.
     */
    public static void main(String[] args) throws Exception{
        String[] testCaseName = new String[]{DestinyLoadEJBTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }
    
    public static Test suite(){
        // Any non-null value of the test_type system property triggers the replacement below.
        String testType=System.getProperty("test_type");
        TestSuite newSuite=new TestSuite();
        
        // By default only the system-date test is included; the role and permission tests are not
        // added here.
        newSuite.addTest(new DestinyLoadEJBTest("testDestinyLoadStockSystemDate_DatesAreOnStatisticalYearBoundaries"));
        
        // Right after one test is added, newSuite is non-null and non-empty, so only a set
        // test_type property swaps in the suite from getSpecificTestMethods.
        if(testType!=null || newSuite == null || newSuite.countTestCases() < 1) {
            // /CLOVER:OFF
            newSuite = getSpecificTestMethods(DestinyLoadEJBTest.class);
            // /CLOVER:ON
        }
        // Storing the wrapper in the static field lets the test methods reach the same setup that
        // wraps them, and the wrapper, not the bare suite, is what the runner receives.
        setup=new EntityTestSetup(newSuite);
        return setup;
    }

}
