/*
 * Exercises the Role entity against a live database through EJB helpers and direct SQL row counts:
 * creation and update, name truncation at 60 characters, cascade delete from a site, finders by
 * name and by site with their sort order, uniqueness across site, name and district-warehouse
 * scope, and the search option columns. Every test reads the shared static setup that suite()
 * builds around the suite, so suite() has to run before any test method. Rows a test adds are
 * deleted in its finally block or recorded between trackAdds() and removeAdds(), which returns the
 * shared database to its prior state. Results are checked through finders and also by counting
 * rows with SQL on setup's connection.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.ejb.AutoEntityTestHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSiteDistrictWarehouse;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.ServerSideTest;

import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import junit.framework.Test;
import junit.framework.TestSuite;

@ServerSideTest
public final class RoleTest extends DestinyTestCase
{

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Shared fixture assigned in suite() around the whole suite; tests take the site, the admin
     * and staff role IDs and the JDBC connection from it, so it is still null if a test runs
     * without going through suite().
     */
    private static EntityTestSetup setup = null;

    public RoleTest(String name)
    {
        super( name);
    }

    public void setUp() throws Exception
    {
        super.setUp();
    }

    public void tearDown() throws Exception
    {
        super.tearDown();
    }

    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void testCascadeDeleteFromConfigSite() throws Exception
    {
        // Declared outside the try so the finally block can remove whatever was created; either
        // may still be null if creation threw early.
        Long primaryKey = null;
        Long siteID = null;
        try
        {
            // A fresh site with random 10- and 5-character values gives the role a parent owned by
            // this test alone, so removing it cannot disturb the shared fixture site.
            ConfigSite cs = ConfigSite.create( RandomHelper.getChars( 10), RandomHelper.getChars( 5));
            siteID = cs.getSiteID();

            // Adds the role under the new site with every permission; the returned key drives both
            // the SQL count and the finder below.
            primaryKey = setup.addRole( siteID, RandomHelper.getChars( 5), Permission.getAllPermissions(), false);

            // Counting by key in SQL checks the table itself, independent of any entity state held
            // in memory.
            String sql = "SELECT COUNT(*) FROM Role WHERE RoleID = " + primaryKey;

            Role bean = (Role)EJBHelper.findByPK( Role.class, primaryKey);

            // Make sure there is a row in the table.
            bean.getRoleID();
            assertEquals( 1, DbUtilCommon.getQueryCount( setup.getConnection(), sql));

            // Delete one of the parents.
            ConfigSite.findByPrimaryKey( siteID).remove();

            // Make sure the row was cascaded properly.
            assertEquals( 0, (DbUtilCommon.getQueryCount( setup.getConnection(), sql)));

            // After the cascade the finder must throw FinderException; reaching fail means the
            // entity was still found, and the empty catch is the passing path.
            try
            {
                // Look for the row.
                bean = (Role)EJBHelper.findByPK( Role.class, primaryKey);
                fail( "Should not have found bean");
            }
            catch (FinderException ex)
            {
            }
        }
        finally
        {
            // Runs whether or not an assertion failed, removing the role and then the site by back
            // door, which covers runs that stop before the site removal above.
            setup.removeRole(primaryKey);
            EntityTestSetup.removeSiteBackDoor(siteID);
        }
    }

    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void testCreationAndUpdate() throws Exception
    {
        String name = RandomHelper.getChars( 5);
        String othername = RandomHelper.getChars( 5);

        Role role = null;
        try
        {
            // The third argument is the session timeout, 500 here, as the SQL below checks
            // sessionTimeoutMillis = 500; the instance returned by create replaces role so the
            // update and delete act on it.
            role = new Role( setup.getSiteID(), name, new Long(500), false, false, false);
            role = EJBHelper.create( role);
            // The N prefix marks the name as a Unicode string literal; exactly one row must match
            // the name, the fixture site and the timeout together.
            assertEquals( 1, DbUtilCommon.getQueryCount( setup.getConnection(),
                                                         "SELECT COUNT(*) FROM ROLE WHERE RoleName=N'" + name + "'" +
                                                         " AND siteID = " + setup.getSiteID() +
                                                         " AND sessionTimeoutMillis = " + 500));


            // Name and timeout both change before a single update, so the second count proves both
            // columns were written: othername with timeout 1000.
            role.setRoleName( othername);
            role.setSessionTimeoutMillis(new Long(1000));
            role = EJBHelper.update( role);

            assertEquals( 1, DbUtilCommon.getQueryCount( setup.getConnection(),
                                                         "SELECT COUNT(*) FROM ROLE WHERE RoleName=N'" + othername + "'" +
                                                         " and siteID = " + setup.getSiteID() +
                                                         " AND sessionTimeoutMillis = " + 1000));

        }
        finally
        {
            // Runs even when an assertion failed; role is still null here if create threw.
            EJBHelper.delete( role);
        }
    }

    public void testOverflow() throws Exception
    {
        // 59 random characters plus the "99" suffix make a 61-character name, one past the
        // 60-character length the assertions expect, so create must cut it to 60 for both the name
        // and its sortable form.
        final String NAME = RandomHelper.getChars( 59);

        Role role = new Role( setup.getSiteID(), NAME + "99", new Long(500), false, false, false);
        try
        {
            role = EJBHelper.create( role);
            assertEquals( "If you change the field length, change the truncation constant in the bean specs",
                          60, role.getRoleName().length());
            assertEquals( "If you change the field length, change the truncation constant in the bean specs",
                          60, role.getSortableRoleName().length());

            // Try to load it
            role = (Role)EJBHelper.findByPK( Role.class, role.getPK());
            // Reloading by primary key repeats the length checks on what was stored, so the
            // 60-character cut must reach the database, not just the bean returned by create.
            assertEquals( "If you change the field length, change the truncation constant in the bean specs",
                          60, role.getRoleName().length());
            assertEquals( "If you change the field length, change the truncation constant in the bean specs",
                          60, role.getSortableRoleName().length());

        }
        finally
        {
            EJBHelper.delete( role);
        }
    }

    public void testFindByPrimaryKey() throws Exception
    {
        // Relies on the fixture's admin and staff roles; the admin role must carry the exact name
        // "Administrator".
        Role role = (Role)EJBHelper.findByPK( Role.class, setup.getAdminRoleID());
        assertEquals( "Administrator", role.getRoleName());

        role = (Role)EJBHelper.findByPK( Role.class, setup.getStaffRoleID());
        assertEquals( setup.getStaffRoleID(), role.getRoleID());
    }

    public void testFindByRoleName() throws Exception
    {
        // Mixed-case "StAFF" must still resolve to the fixture's staff role, so the lookup by name
        // is expected to ignore case; false selects site scope rather than district-warehouse
        // scope.
        Role role = Role.findByRoleName( setup.getSiteID(), "StAFF", false);

        assertEquals( setup.getStaffRoleID(), role.getRoleID());

        role = Role.findByRoleName( setup.getSiteID(), "Administrator", false);
        assertEquals( setup.getAdminRoleID(), role.getRoleID());
    }

    public void testFindByRoleNameForDistrictWarehouse() throws Exception
    {
        Role role;
        try
        {
            // trackAdds starts recording what setup.add creates, so removeAdds in finally can drop
            // everything added after this point.
            setup.trackAdds();

            try
            {
                // no district warehouse exists yet, so there is no dw scope staff role
                role = Role.findByRoleName( null, "staff", true);
                fail("Shouldnt have found role");
            }
            catch (final FinderException ex)
            {
            }

            // Adding the district warehouse is what makes the lookup below succeed: with a null
            // site and the true flag, the same call that just threw FinderException now returns a
            // role.
            final TestSiteDistrictWarehouse districtWarehouse = TestSiteDistrictWarehouse.getInstance();
            setup.add( districtWarehouse);

            // find the dw scope staff role
            role = Role.findByRoleName( null, "staff", true);
            assertNotNull( role);

            // The warehouse role has no site and its stored name is "Staff", even though the
            // lookup used lowercase "staff".
            assertTrue( "Should be a district warehouse role.", role.isDistrictWarehouseRole());
            assertNull( role.getSiteID());
            assertEquals( "Should be staff", "Staff", role.getRoleName());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testTruncateAndFindByRoleName() throws Exception
    {
        // LONG_NAME is 70 characters in seven groups of ten; TRUNC_NAME is its first 60, the
        // length the role name is cut to on save.
        final String LONG_NAME="aaaaaaaaaabbbbbbbbbbccccccccccddddddddddeeeeeeeeeeffffffffffgggggggggg";
        final String TRUNC_NAME="aaaaaaaaaabbbbbbbbbbccccccccccddddddddddeeeeeeeeeeffffffffff";

        TestRole testRole = TestRole.getInstance();
        testRole.setRoleName(LONG_NAME);

        try
        {
           setup.trackAdds();
           setup.add(testRole);

           // Looking up with the full 70-character name must still find the stored 60-character
           // role, so the finder has to accept the long form; the second lookup uses the stored
           // form directly.
           Role role = Role.findByRoleName( setup.getSiteID(), LONG_NAME, false);

           assertEquals("Should be able to find role by long name", TRUNC_NAME, role.getRoleName());

           role = Role.findByRoleName( setup.getSiteID(), TRUNC_NAME, false);

           assertEquals("Should also find role by truncated name", TRUNC_NAME, role.getRoleName());
        }
        finally
        {
           setup.removeAdds();
        }
    }

    public void testFindBySiteID() throws Exception
    {
        TestRole role1 = TestRole.getInstance();
        TestRole role2 = TestRole.getInstance();
        try
        {
           setup.trackAdds();

           // Counted after trackAdds but before the two adds, so the finder must return exactly
           // this count plus 2.
           long origRoles = DbUtilCommon.getQueryCount(setup.getConnection(),
                                           "SELECT COUNT(*) FROM Role WHERE SiteID=" + setup.getSiteID());

           setup.add(role1);
           setup.add(role2);

           final Collection<Role> coll = Role.findBySiteID(setup.getSiteID(), false);

           assertEquals("Wrong collection size", origRoles + 2, coll.size());

           // query directly to get the count of rows in the db
           origRoles = DbUtilCommon.getQueryCount(setup.getConnection(),
                                           "SELECT COUNT(*) FROM Role WHERE SiteID is null");
           // Rows with a null site must already exist, otherwise the null-site finder check below
           // would compare zero with zero.
           assertTrue("Wrong collection size", origRoles > 0);


           // this should return the same as the above query count
           final Collection<Role> collNoSite = Role.findBySiteID(null, false);
           assertEquals("Wrong collection size", origRoles, collNoSite.size());

           // Only after a district warehouse is added does findBySiteID(null, true) return
           // warehouse-scope roles; exactly 3 are expected.
           final TestSiteDistrictWarehouse districtWarehouse = TestSiteDistrictWarehouse.getInstance();
           setup.add(districtWarehouse);

           // looking inside a dw
           final Collection<Role> collInDistwWarehouse = Role.findBySiteID(null, true);
           assertEquals("Wrong collection size", 3, collInDistwWarehouse.size());


        }
        finally
        {
           setup.removeAdds();
        }
    }

    public void testFindBySiteIDSortsByRoleName() throws Exception
    {
        TestRole role1 = TestRole.getInstance();
        role1.setRoleName("AAA");
        TestRole role2 = TestRole.getInstance();
        role2.setRoleName("ZZZZZZZZZ");
        TestRole role3 = TestRole.getInstance();
        role3.setRoleName("MMM");
        try
        {
            setup.trackAdds();

            long origRoles = DbUtilCommon.getQueryCount(setup.getConnection(),
                                     "SELECT COUNT(*) FROM Role WHERE SiteID=" + setup.getSiteID());

           setup.add(role1);
           setup.add(role2);
           // addNoSite puts MMM among the roles with a null site, so the site count stays at
           // origRoles + 2 and MMM shows up later in the null-site list between Library
           // Administrator and Patron.
           setup.addNoSite(role3);

           final Collection<Role> coll = Role.findBySiteID(setup.getSiteID(), false);
           assertEquals("Wrong collection size", origRoles + 2, coll.size());

           // The first element must be AAA and the loop walks to the last element, which must be
           // ZZZZZZZZZ, so ordering of the site list is checked only at its two ends.
           Iterator<Role> iter = coll.iterator();
           Role r = iter.next();
           assertEquals("Wrong sort order", "AAA", r.getRoleName());
           while (iter.hasNext())
           {
               r = iter.next();
           }

           assertEquals("Wrong sort order", "ZZZZZZZZZ", r.getRoleName());


           // query directly to get the count of rows in the db
           origRoles = DbUtilCommon.getQueryCount(setup.getConnection(),
                                           "SELECT COUNT(*) FROM Role WHERE SiteID is null");
           assertTrue("Wrong collection size", origRoles > 0);


           final Collection<Role> collNoSite = Role.findBySiteID(null, false);
           assertEquals("Wrong collection size", origRoles, collNoSite.size());

           iter = collNoSite.iterator();
           // The null-site list is checked name by name for its first nine entries in ascending
           // order, MMM included.
           assertEquals("Wrong sort order", "Administrator",  iter.next().getRoleName());
           assertEquals("Wrong sort order", "Guest",          iter.next().getRoleName());
           assertEquals("Wrong sort order", "Library Administrator", iter.next().getRoleName());
           assertEquals("Wrong sort order", "MMM",            iter.next().getRoleName());
           assertEquals("Wrong sort order", "Patron",         iter.next().getRoleName());
           assertEquals("Wrong sort order", "Resource Administrator", iter.next().getRoleName());
           assertEquals("Wrong sort order", "Staff",          iter.next().getRoleName());
           assertEquals("Wrong sort order", "Teacher",          iter.next().getRoleName());
           assertEquals("Wrong sort order", "Textbook Administrator",          iter.next().getRoleName());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void testCannotCreateDuplicateSiteIDNameDistrictWaresousRole() throws Exception
    {
        // role1 and role2 share name, null site and site scope, so the second create must fail;
        // role3 differs only in the warehouse flag and must be accepted, so the flag is part of
        // the uniqueness rule.
        Role role1 = new Role();
        role1.setRoleName("AAA");
        role1.setSortableRoleName("AAA");
        role1.setSiteID(null);
        role1.setDistrictWarehouseRole(false);

        Role role2 = new Role();
        role2.setRoleName("AAA");
        role2.setSortableRoleName("AAA");
        role2.setSiteID(null);
        role2.setDistrictWarehouseRole(false);

        /* same name and same site, but this role is district warehouse scope */
        Role role3 = new Role();
        role3.setRoleName("AAA");
        role3.setSortableRoleName("AAA");
        role3.setSiteID(null);
        role3.setDistrictWarehouseRole(true);


        try
        {
            setup.trackAdds();
            EJBHelper.create( role1);
            // Any exception counts as the duplicate being rejected; fail inside the try throws
            // AssertionFailedError, an Error rather than an Exception, so this catch does not
            // swallow it.
            try
            {
                 EJBHelper.create( role2);
                 fail("Cannot create duplicate siteID, Name, DistrictWarehouseRole");
            }
            catch (Exception ex)
            {
            }
            EJBHelper.create( role3);
        }
        finally
        {
            setup.removeAdds();
            // deleteNoThrow on all three, since any of them may never have been stored and one
            // failed delete must not skip the others.
            EJBHelper.deleteNoThrow( role1);
            EJBHelper.deleteNoThrow( role2);
            EJBHelper.deleteNoThrow( role3);
        }
    }

    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void testBasicSearchOptions() throws Exception{
    	Long siteID = setup.getSiteID();
    	Role role = null;

    	try {
    		role = new Role(siteID, "testRole", new Long(1000), false, false, false);
    		role = EJBHelper.create( role);
    		EJBHelper.forceWrite();

    		//allow Boolean tests
     		String[] allows = new String[] {"AllowKeywordSearch", "AllowTitleSearch", "AllowAuthorSearch", "AllowSubjectSearch",
         	    	                         "AllowSeriesSearch"};

    		for(int x=0; x<allows.length; x++){
    	        // Reloading by key before each field hands the helper the bean as currently
    	        // stored, after the previous field's checks have run.
    	        role = (Role) EJBHelper.findByPK( Role.class, role.getRoleID());

    	    	// Passes the connection, the bean, its key, true, the table "role", the key column
    	    	// "roleID", and the same field name for both of the last two arguments.
    	    	AutoEntityTestHelper.autoTestBooleanField( setup.getConnection(), role, role.getRoleID(), true, "role", "roleID", allows[x] , allows[x] );
    		}

    		//sort order tests
     		String[] sortOrder = new String[] {"KeywordSearchSortOrder", "TitleSearchSortOrder", "AuthorSearchSortOrder", "SubjectSearchSortOrder",
        	    	                         "SeriesSearchSortOrder"};

    		for(int x=0; x<sortOrder.length; x++){
    	        role = (Role) EJBHelper.findByPK( Role.class, role.getRoleID());

    	    	// Each sort-order field is tested with its own value x+1, so the five fields get 1
    	    	// through 5; the boolean argument is false here where the boolean loop passes
    	    	// true.
    	    	AutoEntityTestHelper.autoTestintField( setup.getConnection(), role, role.getRoleID(), new Integer(x+1), false, "role", "roleID", sortOrder[x] , sortOrder[x] );
    		}
    	}
    	finally {
            EJBHelper.deleteNoThrow( role);
    	}
    }

    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void testSearchTabSortOptions() throws Exception{
    	Long siteID = setup.getSiteID();
    	Role role = null;
    	Role roleMedia = null;

    	try {
    		role = new Role(siteID, "testRole", new Long(1000), false, false, false);
    		role = EJBHelper.create( role);

    		//sort order tests
     		String[] tabSortOrder = new String[] {"BasicSearchTabSortOrder", "PowerSearchTabSortOrder", "VisualSearchTabSortOrder", "CategoriesSearchTabSortOrder",
        	    	                         "NumberSearchTabSortOrder", "BarcodeSearchTabSortOrder", "BriefRecordsSearchTabSortOrder"};

    		for(int x=0; x<tabSortOrder.length; x++){
    	        role = (Role) EJBHelper.findByPK( Role.class, role.getRoleID());

    	    	// The seven tab fields are tested with values 1 to 7 in list order.
    	    	AutoEntityTestHelper.autoTestintField( setup.getConnection(), role, role.getRoleID(), new Integer(x+1), false, "role", "roleID", tabSortOrder[x] , tabSortOrder[x] );
    		}

    		// The second role is built with the fourth constructor argument true, and its list
    		// moves VisualSearchTabSortOrder to the end, so that field is tested with 7 instead of
    		// 3.
    		roleMedia = new Role(siteID, "testRoleMedia", new Long(1000), true, false, false);
    		roleMedia = EJBHelper.create( roleMedia);

    		tabSortOrder = new String[] {"BasicSearchTabSortOrder", "PowerSearchTabSortOrder", "CategoriesSearchTabSortOrder",
        	    	                         "NumberSearchTabSortOrder", "BarcodeSearchTabSortOrder", "BriefRecordsSearchTabSortOrder", "VisualSearchTabSortOrder"};

    		for(int x=0; x<tabSortOrder.length; x++){
    			roleMedia = (Role) EJBHelper.findByPK( Role.class, roleMedia.getRoleID());

    	    	AutoEntityTestHelper.autoTestintField( setup.getConnection(), roleMedia, roleMedia.getRoleID(), new Integer(x+1), false, "role", "roleID", tabSortOrder[x] , tabSortOrder[x] );
    		}
    	}
    	finally {
            // Both roles are deleted without throwing; roleMedia is still null if the first part
            // failed.
            EJBHelper.deleteNoThrow( role);
            EJBHelper.deleteNoThrow( roleMedia);
    	}
    }

    public void testCannotDeleteOrChangeAdminRoleName() throws Exception
    {
		// Check we can change any values if the wrapper role is not involved
    	assertTrue(RoleSpecs.canDeleteOrChangeRoleName("Resource Administrator", false, false, false) );
    	assertTrue(RoleSpecs.canDeleteOrChangeRoleName("Library Administrator", false, false, false) );
    	assertTrue(RoleSpecs.canDeleteOrChangeRoleName("Textbook Administrator", false, false, false) );

    	// Cannot change name of wrapper roles
    	assertFalse(RoleSpecs.canDeleteOrChangeRoleName("Resource Administrator", true, false, false) );
    	// Each flag guards one name: Resource Administrator the first, Library Administrator the
    	// second, Textbook Administrator the third; Staff with flags true, false, true still
    	// passes, so a flag only matters for its own name.
    	assertFalse(RoleSpecs.canDeleteOrChangeRoleName("Library Administrator", false, true, false) );
    	assertFalse(RoleSpecs.canDeleteOrChangeRoleName("Textbook Administrator", false, false, true) );

    	// Cannot delete wrapper roles
    	assertFalse(RoleSpecs.canDeleteOrChangeRoleName("Guest", true, true, true) );
    	// Administrator is refused with every flag false, and Guest is refused with all three
    	// flags set.
    	assertFalse(RoleSpecs.canDeleteOrChangeRoleName("Administrator", false, false, false) );

    	// Can change names of other roles
    	assertTrue(RoleSpecs.canDeleteOrChangeRoleName("Staff", true, false, true) );
    	assertTrue(RoleSpecs.canDeleteOrChangeRoleName("Patron", false, true, false) );
    	assertTrue(RoleSpecs.canDeleteOrChangeRoleName("im new", false, false, false) );
    }

    public static void main( String[] args)
        throws Exception
    {
        // Logging is configured before DestinyTestRunner runs this class by its name, so the tests
        // can be started directly from main.
        DestinyConfigurator.configure();
        final String[] testCaseName =
        {   RoleTest.class.getName()};
        DestinyTestRunner.main( testCaseName);
    }

    /**
     * Entry point for the unittesting framework.
     * 
     * @return a <code>Test</code> value
     */
    public static Test suite()
    {
        // get system property for test_type.
        final String testType = System.getProperty("test_type");


        // A fresh TestSuite holds no tests, so countTestCases() is 0 and getSpecificTestMethods
        // builds the suite from RoleTest's methods whatever test_type says.
        TestSuite newSuite = new TestSuite();
        if (testType != null || newSuite==null || newSuite.countTestCases()<1)
        {
            newSuite = getSpecificTestMethods( RoleTest.class);
        }

        // Wrapping the suite in EntityTestSetup and storing it in the static field is what gives
        // every test its fixture; the wrapper, not the bare suite, is returned to the framework.
        setup = new EntityTestSetup( newSuite);
        return setup;
    } // end of suite()

}
