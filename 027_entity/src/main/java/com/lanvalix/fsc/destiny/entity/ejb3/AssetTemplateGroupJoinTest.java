/*
 * Tests the AssetTemplateGroupJoin entity, a row that links one asset template group to one asset
 * template and carries an allowView flag. Each test builds a role, a template, a group owned by
 * the role and then the join, registering each through the shared setup between trackAdds and a
 * removeAdds in finally. Results are checked two ways: through the entity's finders and by raw SQL
 * counts on setup's connection. suite() must run first, because it creates the EntityTestSetup
 * that every test reads from the static setup field.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplate;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateGroup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateGroupJoin;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class AssetTemplateGroupJoinTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Shared by every test method; stays null until suite() assigns it, so calling a test without
     * going through suite() fails on the first setup call.
     */
    protected static EntityTestSetup setup = null;

    /**
     * Uses the class name as the test name.
     */
    public AssetTemplateGroupJoinTest() {
        super(AssetTemplateGroupJoinTest.class.getName());
    }

    /**
     * The name picks the single test method to run, as suite() does with a method-name string.
     */
    public AssetTemplateGroupJoinTest(String name) {
        super(name);
    }

    /**
     * Walks one join through its whole lifecycle. It creates the join, reads it back by its two
     * ids, changes allowView to false and saves it, then removes it, checking the table row count
     * after each step.
     */
    public void testCreate() throws Exception {
        try {
            // Tracking starts before the first add so that removeAdds in finally can delete
            // everything added below, even when an assertion fails.
            setup.trackAdds();
            TestRole role = TestRole.getInstance();
            setup.add(role);

            TestAssetTemplate template = TestAssetTemplate.getInstance();
            setup.add(template);

            // The group is created from the role, so the role must be added before the group.
            TestAssetTemplateGroup group = TestAssetTemplateGroup.getInstance(role, true);
            setup.add(group);

            // The join is keyed by the ids of the group and template added above; building it
            // before they exist would leave it nothing to point at.
            TestAssetTemplateGroupJoin groupJoin = TestAssetTemplateGroupJoin.getInstance(group.getAssetTemplateGroupID(), template.getAssetTemplateID());
            setup.add(groupJoin);

            AssetTemplateGroupJoin info = AssetTemplateGroupJoin.findByAssetTemplateGroupIDAndTemplateID(group.getAssetTemplateGroupID(), template.getAssetTemplateID());

            assertEquals("Wrong assetTemplateGroupID", group.getAssetTemplateGroupID(), info.getAssetTemplateGroupID());
            assertEquals("Wrong assetTemplateID", template.getAssetTemplateID(), info.getAssetTemplateID());
            // A count of exactly 1 for the id pair shows that the add wrote one row for this pair
            // and no duplicate.
            assertEquals("Entity did not write record", 1, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM AssetTemplateGroupJoin WHERE assetTemplateGroupID = " + group.getAssetTemplateGroupID() + " AND assetTemplateID = " + template.getAssetTemplateID()));

            info.setAllowView(false);
            // The instance returned by update is the one used from here on, including for the
            // remove below.
            AssetTemplateGroupJoin info2 = EJBHelper.update(info);

            // The extra allowView = 0 filter shows that the false flag was stored as 0; if the
            // update did not reach the table, the count would be 0.
            assertEquals("Entity did not write record", 1, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM AssetTemplateGroupJoin " + "\r\n" +
                    "WHERE assetTemplateGroupID = " + group.getAssetTemplateGroupID() + " AND assetTemplateID = " + template.getAssetTemplateID() + "\r\n"
                            + "AND allowView = 0"));

            // The remove must delete the row, so a count of 0 for the same id pair is expected
            // right after it.
            info2.remove();
            assertEquals("Entity did not remove record", 0, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM AssetTemplateGroupJoin WHERE assetTemplateGroupID = " + info2.getAssetTemplateGroupID() + " AND assetTemplateID = " + info2.getAssetTemplateID()));

        } finally {
            // Runs whether the test passes or fails, so later tests start without these rows.
            setup.removeAdds();
        }
    }

    /**
     * Checks that a join built by the test helper, with no allowView change, is stored with
     * allowView = 1, and that removing it deletes the row.
     */
    public void testCreateFromVO() throws Exception {
        try {
            setup.trackAdds();
            TestRole role = TestRole.getInstance();
            setup.add(role);

            TestAssetTemplate template = TestAssetTemplate.getInstance();
            setup.add(template);

            TestAssetTemplateGroup group = TestAssetTemplateGroup.getInstance(role, true);
            setup.add(group);
            TestAssetTemplateGroupJoin info = TestAssetTemplateGroupJoin.getInstance(group.getAssetTemplateGroupID(), template.getAssetTemplateID());
            setup.add(info);

            assertEquals("Entity did not write record", 1, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM AssetTemplateGroupJoin " + "\r\n" +
                    "WHERE assetTemplateGroupID = " + group.getAssetTemplateGroupID() + " AND assetTemplateID = " + template.getAssetTemplateID() + "\r\n"
                            + "AND allowView = 1"));

            // The remove is called on the helper object itself, not on an entity found through a
            // finder.
            info.remove();
            assertEquals("Entity did not remove record", 0, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM AssetTemplateGroupJoin WHERE assetTemplateGroupID = " + info.getAssetTemplateGroupID() + " AND assetTemplateID = " + info.getAssetTemplateID()));

        } finally {
            setup.removeAdds();
        }
    }

    /**
     * allowView is set to false before the add, so the row is inserted with that value rather than
     * updated afterwards.
     */
    public void testFindByPrimaryKey() throws Exception {
        try {
            setup.trackAdds();
            TestRole role = TestRole.getInstance();
            setup.add(role);

            TestAssetTemplate template = TestAssetTemplate.getInstance();
            setup.add(template);

            TestAssetTemplateGroup group = TestAssetTemplateGroup.getInstance(role, true);
            setup.add(group);

            TestAssetTemplateGroupJoin info = TestAssetTemplateGroupJoin.getInstance(group.getAssetTemplateGroupID(), template.getAssetTemplateID());
            info.setAllowView(false);
            setup.add(info);

            // The primary key holds both ids, group id first and template id second, matching the
            // pair used to build the join.
            AssetTemplateGroupJoin atgj = AssetTemplateGroupJoin.findByPrimaryKey(new AssetTemplateGroupJoinPK(group.getAssetTemplateGroupID(), template.getAssetTemplateID()));
            // getPK is cast to the composite key class so that each id can be checked on its own.
            AssetTemplateGroupJoinPK pk = (AssetTemplateGroupJoinPK) atgj.getPK();
            assertEquals("Wrong assetTemplateGroupID", group.getAssetTemplateGroupID(), pk.getAssetTemplateGroupID());
            assertEquals("Wrong assetTemplateID", template.getAssetTemplateID(), pk.getAssetTemplateID());
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Here allowView is changed after the add and saved with update. The test checks the returned
     * object first and then a fresh finder read, so the false value must have reached the table
     * and not only the object in memory.
     */
    public void testFindByAssetTemplateGroupIDAndTemplateID() throws Exception {
        try {
            setup.trackAdds();
            TestRole role = TestRole.getInstance();
            setup.add(role);

            TestAssetTemplate template = TestAssetTemplate.getInstance();
            setup.add(template);

            TestAssetTemplateGroup group = TestAssetTemplateGroup.getInstance(role, true);
            setup.add(group);

            TestAssetTemplateGroupJoin info = TestAssetTemplateGroupJoin.getInstance(group.getAssetTemplateGroupID(), template.getAssetTemplateID());
            setup.add(info);

            info.setAllowView(false);
            TestAssetTemplateGroupJoin info2 = EJBHelper.update(info);

            assertEquals("vo is not returning correct value", group.getAssetTemplateGroupID(), info2.getAssetTemplateGroupID());
            assertEquals("vo is not returning correct value", template.getAssetTemplateID(), info2.getAssetTemplateID());
            assertFalse("vo is not returning correct value", info2.isAllowView());

            AssetTemplateGroupJoin e = AssetTemplateGroupJoin.findByAssetTemplateGroupIDAndTemplateID(group.getAssetTemplateGroupID(), template.getAssetTemplateID());
            assertEquals("finder is not returning correct value", group.getAssetTemplateGroupID(), e.getAssetTemplateGroupID());
            assertEquals("finder is not returning correct value", template.getAssetTemplateID(), e.getAssetTemplateID());
            // The finder result must show false as well, which shows the change was stored and not
            // only held by the returned object.
            assertFalse("finder is not returning correct value", e.isAllowView());
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Removing the role must also remove the join row. The role owns the group, and the join
     * refers to that group.
     */
    public void testCascadeDeleteFromRole() throws Exception {
        try {
            setup.trackAdds();
            TestRole role = TestRole.getInstance();
            setup.add(role);

            TestAssetTemplate template = TestAssetTemplate.getInstance();
            setup.add(template);

            TestAssetTemplateGroup group = TestAssetTemplateGroup.getInstance(role, true);
            setup.add(group);

            TestAssetTemplateGroupJoin info = TestAssetTemplateGroupJoin.getInstance(group.getAssetTemplateGroupID(), template.getAssetTemplateID());
            info.setAllowView(false);
            setup.add(info);

            assertEquals("Entity did not write record", 1, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM AssetTemplateGroupJoin WHERE assetTemplateGroupID = " + group.getAssetTemplateGroupID() + " AND assetTemplateID = " + template.getAssetTemplateID()));

            // Only the role is deleted here; the join is never removed directly.
            setup.removeRole(role.getRoleID());

            // This count filters only on the group id, so any join left for the group, whatever
            // its template, fails the check.
            assertEquals("Cascade did not remove record", 0, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM AssetTemplateGroupJoin WHERE assetTemplateGroupID = " + group.getAssetTemplateGroupID()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Same as the role case, but the delete starts from the template that the join refers to.
     */
    public void testCascadeDeleteFromTemplate() throws Exception {
        try {
            setup.trackAdds();
            TestRole role = TestRole.getInstance();
            setup.add(role);

            TestAssetTemplate template = TestAssetTemplate.getInstance();
            setup.add(template);

            TestAssetTemplateGroup group = TestAssetTemplateGroup.getInstance(role, true);
            setup.add(group);

            TestAssetTemplateGroupJoin info = TestAssetTemplateGroupJoin.getInstance(group.getAssetTemplateGroupID(), template.getAssetTemplateID());
            info.setAllowView(false);
            setup.add(info);

            assertEquals("Entity did not write record", 1, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM AssetTemplateGroupJoin WHERE assetTemplateGroupID = " + group.getAssetTemplateGroupID() + " AND assetTemplateID = " + template.getAssetTemplateID()));

            template.remove();

            // Filtering only on the template id checks that no join for the deleted template
            // remains in any group.
            assertEquals("Cascade did not remove record", 0, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM AssetTemplateGroupJoin WHERE assetTemplateID = " + template.getAssetTemplateID()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * @see tests for functionality
     * {@link #testFindByAssetTemplateGroupsWithAllowBeingFalse()}
     **/
    public void testFindByAssetTemplateGroupID() throws Exception {
        // Builds two groups, each joined to both templates, so four joins cover every group and
        // template pair. The finder for group1 must then return exactly the two group1 rows.
        try {
            setup.trackAdds();
            TestRole role1 = TestRole.getInstance();
            setup.add(role1);
            TestRole role2 = TestRole.getInstance();
            setup.add(role2);

            TestAssetTemplate template1 = TestAssetTemplate.getInstance();
            setup.add(template1);
            TestAssetTemplate template2 = TestAssetTemplate.getInstance();
            setup.add(template2);

            TestAssetTemplateGroup group1 = TestAssetTemplateGroup.getInstance(role1, true);
            setup.add(group1);
            TestAssetTemplateGroup group2 = TestAssetTemplateGroup.getInstance(role2, true);
            setup.add(group2);

            TestAssetTemplateGroupJoin join1 = TestAssetTemplateGroupJoin.getInstance(group1.getAssetTemplateGroupID(), template1.getAssetTemplateID());
            setup.add(join1);
            TestAssetTemplateGroupJoin join2 = TestAssetTemplateGroupJoin.getInstance(group1.getAssetTemplateGroupID(), template2.getAssetTemplateID());
            setup.add(join2);

            TestAssetTemplateGroupJoin join3 = TestAssetTemplateGroupJoin.getInstance(group2.getAssetTemplateGroupID(), template1.getAssetTemplateID());
            setup.add(join3);
            TestAssetTemplateGroupJoin join4 = TestAssetTemplateGroupJoin.getInstance(group2.getAssetTemplateGroupID(), template2.getAssetTemplateID());
            setup.add(join4);
            // group2's two joins share both templates with group1, so a finder that matched on
            // template id would return four rows instead of two.
            Collection<AssetTemplateGroupJoin> findByAssetTemplateGroupID = AssetTemplateGroupJoin.findByAssetTemplateGroupID(group1.getAssetTemplateGroupID());
            assertEquals(2, findByAssetTemplateGroupID.size());
            Iterator<AssetTemplateGroupJoin> iter = findByAssetTemplateGroupID.iterator();
            // The asserts expect template1's join first and template2's second, so they depend on
            // the order in which the finder returns rows.
            AssetTemplateGroupJoin actualGroupJoin = iter.next();
            assertEquals(template1.getAssetTemplateID(), actualGroupJoin.getAssetTemplateID());
            assertEquals(group1.getAssetTemplateGroupID(), actualGroupJoin.getAssetTemplateGroupID());
            actualGroupJoin = iter.next();
            assertEquals(template2.getAssetTemplateID(), actualGroupJoin.getAssetTemplateID());
            assertEquals(group1.getAssetTemplateGroupID(), actualGroupJoin.getAssetTemplateGroupID());
            // No allowView was set on join2, so it is expected to keep the true value stored by
            // default.
            assertTrue(actualGroupJoin.isAllowView());
        } finally {
            setup.removeAdds();
        }

    }

    /**
     * First, group1 has only joins with the default allowView, and the finder must return nothing
     * for it. Then group2 gets two joins with allowView set to false, and the finder must return
     * both.
     */
    public void testFindByAssetTemplateGroupsWithAllowBeingFalse() throws Exception {
        try {
            setup.trackAdds();
            TestRole role1 = TestRole.getInstance();
            setup.add(role1);
            TestRole role2 = TestRole.getInstance();
            setup.add(role2);

            TestAssetTemplate template1 = TestAssetTemplate.getInstance();
            setup.add(template1);
            TestAssetTemplate template2 = TestAssetTemplate.getInstance();
            setup.add(template2);

            TestAssetTemplateGroup group1 = TestAssetTemplateGroup.getInstance(role1, true);
            setup.add(group1);
            TestAssetTemplateGroup group2 = TestAssetTemplateGroup.getInstance(role2, true);
            setup.add(group2);

            TestAssetTemplateGroupJoin join1 = TestAssetTemplateGroupJoin.getInstance(group1.getAssetTemplateGroupID(), template1.getAssetTemplateID());
            setup.add(join1);
            TestAssetTemplateGroupJoin join2 = TestAssetTemplateGroupJoin.getInstance(group1.getAssetTemplateGroupID(), template2.getAssetTemplateID());
            setup.add(join2);

            // Return empty-handed if there isn't at least one false allowView for a particular group
            Collection<AssetTemplateGroupJoin> findByAssetTemplateGroupID = AssetTemplateGroupJoin.findByAssetTemplateGroupsWithAllowBeingFalse(group1.getAssetTemplateGroupID());
            assertEquals(0, findByAssetTemplateGroupID.size());

            // allowView is set to false before each add, so these rows are inserted as false.
            TestAssetTemplateGroupJoin join3 = TestAssetTemplateGroupJoin.getInstance(group2.getAssetTemplateGroupID(), template1.getAssetTemplateID());
            join3.setAllowView(false);
            setup.add(join3);
            TestAssetTemplateGroupJoin join4 = TestAssetTemplateGroupJoin.getInstance(group2.getAssetTemplateGroupID(), template2.getAssetTemplateID());
            join4.setAllowView(false);
            setup.add(join4);

            // The query is for group2, whose two joins were both stored with allowView false, so a
            // count of 2 is expected.
            findByAssetTemplateGroupID = AssetTemplateGroupJoin.findByAssetTemplateGroupsWithAllowBeingFalse(group2.getAssetTemplateGroupID());

            assertEquals(2, findByAssetTemplateGroupID.size());

        } finally {
            setup.removeAdds();
        }
    }

    // Main

    public static void main(String[] args) throws Exception {

        // Runs this class through the project's runner by its fully qualified name.
        String[] testCaseName = {
        		AssetTemplateGroupJoinTest.class.getName()
        };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Builds the suite that JUnit runs and wraps it in the entity setup, which also becomes the
     * static setup every test uses.
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");

        // A freshly built suite holding a single named test method.
        TestSuite newSuite = new TestSuite();
        // Use following line to run specific tests.  Just pass in method as String.
        newSuite.addTest(new AssetTemplateGroupJoinTest( // method name as String
                "testFindByAssetTemplateGroupsWithAllowBeingFalse"));

        // The suite always holds one test at this point, so in practice it is replaced only when
        // the test_type system property is set to any value. Without that property, only
        // testFindByAssetTemplateGroupsWithAllowBeingFalse runs. With it set,
        // getSpecificTestMethods decides which methods of this class run.
        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(AssetTemplateGroupJoinTest.class);
        }
        // Assigning the static field here is what gives every test method its connection and its
        // add and remove tracking. The wrapper, not the bare suite, is returned so that JUnit runs
        // the tests inside it.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}
