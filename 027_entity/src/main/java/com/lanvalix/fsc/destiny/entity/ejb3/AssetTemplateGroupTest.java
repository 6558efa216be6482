/*
 * Tests the AssetTemplateGroup entity against a live database: creating groups, its finders, and
 * the database rules on default groups per role, on unique role and name pairs, and on removing
 * groups along with their role. Nearly every test calls setup.trackAdds() first and
 * setup.removeAdds() in finally, so fixtures registered through setup.add are undone even when an
 * assertion fails. The one shared EntityTestSetup is built in suite() and wraps the whole suite,
 * so the tests need suite() to have run. Fixtures come from the TestRole and
 * TestAssetTemplateGroup helpers, and each test compares entity fields with fixture fields or
 * checks the message carried by the expected exception.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityDestinyTestCase;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateGroup;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ExceptionHelper;
import com.lanvalix.fsc.destiny.util.ejb.DbSequenceSpecs;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

@SuppressWarnings("unchecked")
public class AssetTemplateGroupTest extends EntityDestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Assigned only in suite(), so a test method run without going through suite() finds it null
     * and fails on its first setup call.
     */
    private static EntityTestSetup setup = null;


	public AssetTemplateGroupTest(String name) {
		super(name);
	}

	
	/**
	 * Creates two groups directly through AssetTemplateGroup.create instead of through fixtures.
	 * They are never passed to setup.add, so the finally block has to delete them by ID itself.
	 */
	public void testBasicCreates() throws Exception {
		AssetTemplateGroup group = null;
		AssetTemplateGroup group2 = null;
		try {
			// Must come before any setup.add so that removeAdds knows which rows to undo.
			setup.trackAdds();
		    final String GROUPNAME = "Testing 101";
		    final String GROUPNAME2 = "Testing 102";
		    
		    
			TestRole role = TestRole.getInstance();
		    setup.add(role);
		    
		    // The third argument is the default flag: true here, false for the second group.
		    group = AssetTemplateGroup.create(role.getRoleID(), GROUPNAME, true);
		    assertNotNull("No group returned", group);
		    assertEquals(role.getRoleID(), group.getRoleID());
		    assertEquals(GROUPNAME, group.getGroupName());
		    // The stored sort key must equal StringHelper.makeSortKey of the name with width 60;
		    // the test computes the expected value the same way.
		    assertEquals(StringHelper.makeSortKey(GROUPNAME, 60), group.getSortableGroupName());
		    assertTrue(group.isDefaultGroup());
	
		    // Counts rows with plain SQL, past the entity layer, to prove that exactly one row
		    // with the new ID was written.
		    assertEquals("Not really in database!!!", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM AssetTemplateGroup WHERE AssetTemplateGroupID = " + group.getAssetTemplateGroupID()));
		    

		    group2 = AssetTemplateGroup.create(role.getRoleID(), GROUPNAME2, false);
		    assertNotNull("No group returned", group2);
		    assertEquals(role.getRoleID(), group2.getRoleID());
		    assertEquals(GROUPNAME2, group2.getGroupName());
		    assertEquals(StringHelper.makeSortKey(GROUPNAME2, 60), group2.getSortableGroupName());
		    assertFalse(group2.isDefaultGroup());
	
		    assertEquals("Not really in database!!!", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM AssetTemplateGroup WHERE AssetTemplateGroupID = " + group2.getAssetTemplateGroupID()));
		    
		    
		    
		    
		} finally {
			// The null checks cover a failure before create returned, when there is no ID to
			// delete.
			setup.removeAdds();
			if (group != null) {
			    TestAssetTemplateGroup.removeAssetTemplateGroup(group.getAssetTemplateGroupID());
			}
			if (group2 != null) {
			    TestAssetTemplateGroup.removeAssetTemplateGroup(group2.getAssetTemplateGroupID());
			}
		}
	}
	

	
    /**
     * Adds two named groups for role and one for role2, so that the finder's role filter is
     * exercised.
     */
    public void testFindAllByRoleID()  throws Exception {
		try {
			setup.trackAdds();

			TestRole role = TestRole.getInstance();
		    setup.add(role);
		    
		    TestRole role2 = TestRole.getInstance();
		    setup.add(role2);
		    
		    TestAssetTemplateGroup group1 = TestAssetTemplateGroup.getInstance(role, "ABC", true);
		    setup.add(group1);
		    
		    TestAssetTemplateGroup group2 = TestAssetTemplateGroup.getInstance(role, "BCD", false);
		    setup.add(group2);
		    
		    TestAssetTemplateGroup group3 = TestAssetTemplateGroup.getInstance(role2, true);
		    setup.add(group3);
		    
		    Collection<AssetTemplateGroup> result = AssetTemplateGroup.findAllByRoleID(role.getRoleID());
		    // Only two groups are added for role, yet three are expected, so the count includes
		    // one more group row that the database holds for that role.
		    assertEquals("Should have 3 groups.", 3, result.size());
		    
		    
		    // The first two results are expected to be "ABC" then "BCD" in that order, so the test
		    // depends on the finder's ordering.
		    Iterator iter = result.iterator();
		    AssetTemplateGroup atg = (AssetTemplateGroup) iter.next();
		    assertEquals("AssetTemplateGroupID", group1.getAssetTemplateGroupID(), atg.getAssetTemplateGroupID());
		    assertEquals("RoleID", group1.getRoleID(), atg.getRoleID());
		    assertEquals("GroupName", group1.getGroupName(), atg.getGroupName());
		    assertEquals("SortableGroupName", group1.getSortableGroupName(), atg.getSortableGroupName());
		    assertEquals("DefaultGroup", group1.isDefaultGroup(), atg.isDefaultGroup());

		    atg = (AssetTemplateGroup) iter.next();
		    assertEquals("AssetTemplateGroupID", group2.getAssetTemplateGroupID(), atg.getAssetTemplateGroupID());
		    assertEquals("RoleID", group2.getRoleID(), atg.getRoleID());
		    assertEquals("GroupName", group2.getGroupName(), atg.getGroupName());
		    assertEquals("SortableGroupName", group2.getSortableGroupName(), atg.getSortableGroupName());
		    assertEquals("DefaultGroup", group2.isDefaultGroup(), atg.isDefaultGroup());

		    // Setting the name recomputes the sort key: "gxxy" gives "GXXY".
		    atg.setGroupName("gxxy");
		    assertEquals("wrong sort key", "GXXY", atg.getSortableGroupName());
		} finally {
			setup.removeAdds();
		}
    }

    
    /**
     * Here "BCD" is the default and "ABC" is not, yet "BCD" must come first, even though it sorts
     * after "ABC" by name; this shows that default groups are ordered ahead.
     */
    public void testFindAllByRoleIDOrderByDefaultGroup()  throws Exception {
		try {
		    setup.trackAdds();
		    

		    TestRole role = TestRole.getInstance();
		    setup.add(role);
		    
		    TestRole role2 = TestRole.getInstance();
		    setup.add(role2);
		    
		    TestAssetTemplateGroup group1 = TestAssetTemplateGroup.getInstance(role, "ABC", false);
		    setup.add(group1);
		    
		    TestAssetTemplateGroup group2 = TestAssetTemplateGroup.getInstance(role, "BCD", true);
		    setup.add(group2);
		    
		    TestAssetTemplateGroup group3 = TestAssetTemplateGroup.getInstance(role2, true);
		    setup.add(group3);
		    
		    Collection<AssetTemplateGroup> result = AssetTemplateGroup.findAllByRoleIDOrderByDefaultGroup(role.getRoleID());
		    assertEquals("Should have 3 groups.", 3, result.size());
		    
		    
		    Iterator iter = result.iterator();
		    AssetTemplateGroup atg = (AssetTemplateGroup) iter.next();
		    assertEquals("AssetTemplateGroupID", group2.getAssetTemplateGroupID(), atg.getAssetTemplateGroupID());
		    assertEquals("RoleID", group2.getRoleID(), atg.getRoleID());
		    assertEquals("GroupName", group2.getGroupName(), atg.getGroupName());
		    assertEquals("SortableGroupName", group2.getSortableGroupName(), atg.getSortableGroupName());
		    assertEquals("DefaultGroup", group2.isDefaultGroup(), atg.isDefaultGroup());

		} finally {
			setup.removeAdds();
		}
    }
    
    /**
     * The group under role2 is a second row that the lookup by ID must not return.
     */
    public void testFindByAssetTemplateGroupID() throws Exception {
    	
		try {
			setup.trackAdds();

			TestRole role = TestRole.getInstance();
		    setup.add(role);
		    
		    TestRole role2 = TestRole.getInstance();
		    setup.add(role2);
		    
		    TestAssetTemplateGroup group1 = TestAssetTemplateGroup.getInstance(role, "ABC", true);
		    setup.add(group1);
		    
		    TestAssetTemplateGroup group2 = TestAssetTemplateGroup.getInstance(role2, "BCD", true);
		    setup.add(group2);
		    
		    AssetTemplateGroup atg = AssetTemplateGroup.findByAssetTemplateGroupID(group1.getAssetTemplateGroupID());
            assertNotNull("Should have an assetTemplateGroup", atg);
		    
		    assertEquals("AssetTemplateGroupID", group1.getAssetTemplateGroupID(), atg.getAssetTemplateGroupID());
		    assertEquals("RoleID", group1.getRoleID(), atg.getRoleID());
		    assertEquals("GroupName", group1.getGroupName(), atg.getGroupName());
		    assertEquals("SortableGroupName", group1.getSortableGroupName(), atg.getSortableGroupName());
		    assertEquals("DefaultGroup", group1.isDefaultGroup(), atg.isDefaultGroup());
		} finally {
			setup.removeAdds();
		}
    	
    }
    
    /**
     * group1 is the only group created with the default flag, so it is the one the finder must
     * return.
     */
    public void testFindDefaultByRoleID() throws Exception {
		try {
			setup.trackAdds();

			TestRole role = TestRole.getInstance();
		    setup.add(role);
		    
		    TestAssetTemplateGroup group1 = TestAssetTemplateGroup.getInstance(role, "ABC", true);
		    setup.add(group1);
		    
		    TestAssetTemplateGroup group2 = TestAssetTemplateGroup.getInstance(role, "BCD", false);
		    setup.add(group2);
		    
		    AssetTemplateGroup atg = AssetTemplateGroup.findDefaultByRoleID(role.getRoleID());
            assertNotNull("Should have an assetTemplateGroup", atg);
		    
		    assertEquals("AssetTemplateGroupID", group1.getAssetTemplateGroupID(), atg.getAssetTemplateGroupID());
		    assertEquals("RoleID", group1.getRoleID(), atg.getRoleID());
		    assertEquals("GroupName", group1.getGroupName(), atg.getGroupName());
		    assertEquals("SortableGroupName", group1.getSortableGroupName(), atg.getSortableGroupName());
		    assertEquals("DefaultGroup", group1.isDefaultGroup(), atg.isDefaultGroup());

		} finally {
			setup.removeAdds();
		}
    }

    /**
     * Both groups share a role and differ only by name, so a match on role alone would not be
     * enough to pass.
     */
    public void testFindByRoleIDAndGroupName() throws Exception {
		try {
			setup.trackAdds();

			TestRole role = TestRole.getInstance();
		    setup.add(role);
		    
		    TestAssetTemplateGroup group1 = TestAssetTemplateGroup.getInstance(role, "ABC", true);
		    setup.add(group1);
		    
		    TestAssetTemplateGroup group2 = TestAssetTemplateGroup.getInstance(role, "BCD", false);
		    setup.add(group2);
		    
		    AssetTemplateGroup atg = AssetTemplateGroup.findByRoleIDAndGroupName(role.getRoleID(), group1.getGroupName());
            assertNotNull("Should have an assetTemplateGroup", atg);
		    
		    assertEquals("AssetTemplateGroupID", group1.getAssetTemplateGroupID(), atg.getAssetTemplateGroupID());
		    assertEquals("RoleID", group1.getRoleID(), atg.getRoleID());
		    assertEquals("GroupName", group1.getGroupName(), atg.getGroupName());
		    assertEquals("SortableGroupName", group1.getSortableGroupName(), atg.getSortableGroupName());
		    assertEquals("DefaultGroup", group1.isDefaultGroup(), atg.isDefaultGroup());
		} finally {
			setup.removeAdds();
		}
    }

    
    /**
     * Checks that one statement giving a role two default groups is rejected with the message
     * "RoleID contains more than one default group.", whether it comes as a two-row INSERT or as
     * an UPDATE.
     */
    public void testInsertUpdateTriggerAddingMoreThanOneDefaultGroupPerRole() throws Exception {
		try {
			setup.trackAdds();
			String sql = null;

			TestRole role2 = TestRole.getInstance();
		    setup.add(role2);
		    
		    try {
		    	// Takes an ID straight from the database sequence over the test connection; the
		    	// second row uses that ID plus one.
		    	Long assetTemplateGroupID = DbSequenceSpecs.getNextSeqWhenAppServerIsDown(setup.getConnection(), "sAssetTemplateGroupID", 100L, 1L);
		        sql = "INSERT INTO AssetTemplateGroup (AssetTemplateGroupID, RoleID, GroupName, SortableGroupName, DefaultGroup) VALUES (" + assetTemplateGroupID + ", " + role2.getRoleID() + ", 'blah', 'BLAH', 1), "
		        																									  + " (" + (assetTemplateGroupID.longValue() + 1) + ", " + role2.getRoleID() + ", 'blah2', 'BLAH2', 1) ";
		        DbUtil.executeUpdate(setup.getConnection(), sql);
		        // fail throws an AssertionFailedError, not a SQLException, so an insert that
		        // wrongly succeeds escapes the catch and fails the test.
		        fail("Should have thrown exception.");
		    } catch (SQLException ex) {
		    	assertTrue("Got " + ex.getMessage() + " for SQL : " + sql, ExceptionHelper.isExceptionOrCauseContainingMessage(ex, "RoleID contains more than one default group."));
		    }

		    
			TestRole role = TestRole.getInstance();
		    setup.add(role);
		    
		    TestAssetTemplateGroup group1 = TestAssetTemplateGroup.getInstance(role, "ABC", true);
		    setup.add(group1);
		    
		    TestAssetTemplateGroup group2 = TestAssetTemplateGroup.getInstance(role, "BCD", false);
		    setup.add(group2);
		    
		    try {
		        // Marks every group of the role as default in one statement, so at least group1
		        // and group2 would both be defaults.
		        sql = "UPDATE AssetTemplateGroup SET DefaultGroup = 1 WHERE RoleID = " + role.getRoleID();
		        DbUtil.executeUpdate(setup.getConnection(), sql);
		        fail("Should have thrown exception.");
		    } catch (SQLException ex) {
		    	assertTrue("Got " + ex.getMessage() + " for SQL : " + sql, ExceptionHelper.isExceptionOrCauseContainingMessage(ex, "RoleID contains more than one default group."));
		    }

		} finally {
			setup.removeAdds();
		}
    }

    /**
     * Checks the opposite rule: a role may not be left without a default group, whether by
     * inserting a non-default group or by clearing the flag on the only default.
     */
    public void testInsertUpdateTriggerAddingGroupsWithNoDefaults() throws Exception {
		try {
			setup.trackAdds();

			
			TestRole role = TestRole.getInstance();
		    setup.add(role);
		    // Deletes the role's existing groups so that the non-default group1 would be its only
		    // group.
		    DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM AssetTemplateGroup WHERE RoleID = " + role.getRoleID());
		    
		    TestAssetTemplateGroup group1 = TestAssetTemplateGroup.getInstance(role, "ABC", false);
		    
            try {
            	setup.add(group1);
            	fail("Should have thrown exception.");
            } catch (Exception ex) {
            	assertTrue(ExceptionHelper.isExceptionOrCauseContainingMessage(ex, "RoleID does not contain a default group."));
            }
		    
            // A default group for the same role is accepted where the non-default one was refused.
            group1 = TestAssetTemplateGroup.getInstance(role, "ABC", true);
            
		    setup.add(group1);
		    
		    try {
		    	// Clearing the flag on the role's only default group must be rejected when the
		    	// change is saved.
		    	group1.setDefaultGroup(false);
		        EJBHelper.update(group1);
		        fail("Should have thrown exception.");
		    } catch (Exception ex) {
		    	assertTrue(ExceptionHelper.isExceptionOrCauseContainingMessage(ex, "RoleID does not contain a default group."));
		    }

		} finally {
			setup.removeAdds();
		}
    }

    
    
    /**
     * Adding or updating a group as default takes the flag away from the role's earlier default:
     * after "ABC", "BCD" and "CDE" are each added as default, only "CDE" stays default, until
     * "ABC" is set back to default.
     */
    public void testInsertUpdateTriggerAddingMoreDefaultsSetsPreviousOnesToNonDefaults() throws Exception {
		try {
			setup.trackAdds();
			
			TestRole role = TestRole.getInstance();
		    setup.add(role);
		    
		    TestAssetTemplateGroup group1 = TestAssetTemplateGroup.getInstance(role, "ABC", true);
		    setup.add(group1);
		    // Reloads from the database so the check reads the stored flag, not the value the
		    // fixture was built with.
		    group1.reloadFromEntity();
		    assertTrue(group1.isDefaultGroup());
		    
		    TestAssetTemplateGroup group2 = TestAssetTemplateGroup.getInstance(role, "BCD", true);
		    setup.add(group2);
		    group1.reloadFromEntity();
		    assertFalse(group1.isDefaultGroup());
		    group2.reloadFromEntity();
		    assertTrue(group2.isDefaultGroup());
		    
		    TestAssetTemplateGroup group3 = TestAssetTemplateGroup.getInstance(role, "CDE", true);
		    setup.add(group3);
		    group1.reloadFromEntity();
		    assertFalse(group1.isDefaultGroup());
		    group2.reloadFromEntity();
		    assertFalse(group2.isDefaultGroup());
		    group3.reloadFromEntity();
		    assertTrue(group3.isDefaultGroup());
		    
		    
		    // Setting the flag on an older group through an update demotes the current default,
		    // "CDE", just as an insert does.
		    group1.setDefaultGroup(true);
		    EJBHelper.update(group1);
		    group1.reloadFromEntity();
		    assertTrue(group1.isDefaultGroup());
		    group2.reloadFromEntity();
		    assertFalse(group2.isDefaultGroup());
		    group3.reloadFromEntity();
		    assertFalse(group3.isDefaultGroup());

		} finally {
			setup.removeAdds();
		}
    }
    
    
    
    
    /**
     * Deleting the default group while a non-default group of the same role remains must be
     * refused.
     */
    public void testDeleteTriggerMultipleDefaultGroups() throws Exception {
		try {
			setup.trackAdds();

			TestRole role = TestRole.getInstance();
		    setup.add(role);
		    
		    TestAssetTemplateGroup group1 = TestAssetTemplateGroup.getInstance(role, "ABC", true);
		    setup.add(group1);
		    
		    TestAssetTemplateGroup group2 = TestAssetTemplateGroup.getInstance(role, "BCD", false);
		    setup.add(group2);
		    
		    try {
		    	EJBHelper.delete(group1);
		    	fail("Should have thrown an exception");
		    } catch (Exception ex) {
		        assertTrue(ExceptionHelper.isExceptionOrCauseContainingMessage(ex, "RoleID does not contain a default group."));
		    }
		   
		} finally {
			setup.removeAdds();
		}
    	
    }

    
    
    /**
     * Deleting every group of a role is allowed, provided the non-default group goes first.
     */
    public void testDeleteTriggerAllowDeleteAllGroupsForRole() throws Exception {
		try {
			setup.trackAdds();

			TestRole role = TestRole.getInstance();
		    setup.add(role);

		    //  in case any are hanging around
		    DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM AssetTemplateGroup WHERE RoleID = " + role.getRoleID());
		    
		    TestAssetTemplateGroup group1 = TestAssetTemplateGroup.getInstance(role, "ABC", true);
		    setup.add(group1);
		    
		    TestAssetTemplateGroup group2 = TestAssetTemplateGroup.getInstance(role, "BCD", false);
		    setup.add(group2);
		    
	    	// The order matters: removing group1 first would leave group2 as a non-default-only
	    	// group and be refused, as the previous test shows.
	    	EJBHelper.delete(group2);
	    	EJBHelper.delete(group1);
		} finally {
			setup.removeAdds();
		}
    	
    }

    
    
    
    
    /**
     * Removing the role must also remove its groups.
     */
    public void testGroupsGetDeletedWhenRoleIsDeleted() throws Exception {
		try {
			setup.trackAdds();

			TestRole role = TestRole.getInstance();
		    setup.add(role);
		    
		    TestAssetTemplateGroup group1 = TestAssetTemplateGroup.getInstance(role, "ABC", true);
		    setup.add(group1);
		    
		    TestAssetTemplateGroup group2 = TestAssetTemplateGroup.getInstance(role, "BCD", false);
		    setup.add(group2);

		    // Removes the role at once rather than waiting for removeAdds.
		    setup.remove(role);
		    
		    try {
		    	// FinderException on reload shows that the group row is gone.
		    	group1.reloadFromEntity();
		    	fail("Group should have been deleted with role");
		    } catch (FinderException ex) { /* ok */ }
		    
		    try {
		    	group2.reloadFromEntity();
		    	fail("Group should have been deleted with role");
		    } catch (FinderException ex) { /* ok */ }
		    
		    
		} finally {
			setup.removeAdds();
		}
    	
    }

    
    
    
    
    /**
     * The same group name is allowed under two different roles but not twice under one role.
     */
    public void testGroupNameAndRoleIDAreUnique() throws Exception {
		try {
			setup.trackAdds();

			TestRole role = TestRole.getInstance();
		    setup.add(role);
		    
		    TestRole role2 = TestRole.getInstance();
		    setup.add(role2);
		    
		    TestAssetTemplateGroup group1 = TestAssetTemplateGroup.getInstance(role, "ABC", true);
		    setup.add(group1);
		    
		    TestAssetTemplateGroup group2 = TestAssetTemplateGroup.getInstance(role2, "ABC", true);
		    setup.add(group2);
		    
		    TestAssetTemplateGroup group3 = TestAssetTemplateGroup.getInstance(role, "ABC", false);
		    
		    try {
		        // Any exception counts as a pass, so the test does not pin down which constraint
		        // refused the row.
		        setup.add(group3);
		        fail("Should not have added group3");
		    } catch (Exception ex) {
		    	// expected
		    }
		    
		} finally {
			setup.removeAdds();
		}
    	
    	
    	
    	
    }
    
    
    
    
    
	/**
	 * Main entry point for test suite.
	 * @param args Command line arguments.
	 */
	public static void main(String[] args) throws Exception {
		// Hands this class's name to DestinyTestRunner to run the suite from the command line.
		String[] testCaseName = { AssetTemplateGroupTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Get my suite of tests.
	 * @return Suite of tests.
	 */
	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// A new TestSuite counts zero cases, so this branch runs whatever test_type holds, and
		// getSpecificTestMethods chooses the tests.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
				newSuite = getSpecificTestMethods(AssetTemplateGroupTest.class);
		}

		// Wraps the suite in EntityTestSetup and keeps it in the static field, so the test methods
		// share this instance.
		setup = new EntityTestSetup(newSuite);
		return setup;
	}
}
