package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.RemoveException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests VisualSearch tree nodes. setUp builds a root with three children on the setup site before
 * each test. tearDown deletes every VisualSearchTree row of that site, which also clears nodes a
 * test creates and does not remove.
 */
public class VisualSearchTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Per-unit settings
     */
    private Long parentNodeID;
    /**
     * Value of the root as saved, compared with a fresh lookup in testFindByPrimaryKey.
     */
    private VisualSearchVO parentValue;

    private static EntityTestSetup setup = null;

    public VisualSearchTest(String name) {
        super(name);
        // JUnit 3 makes one instance per test method; setUp fills these before each test.
        parentNodeID = null;
        parentValue = null;
    }

    @Override
	protected void setUp() throws Exception {
        super.setUp();

        // create a visual search bean
        VisualSearch vs = VisualSearch.create(setup.getSiteID(), null);
        vs.setDescription("Root");
        vs.setImageName("RootImage.jpg");
        vs.setNodeType(0);
        // ID and value are read from the instance update returns, so they match the stored row.
        vs = EJBHelper.update(vs);
        parentNodeID = vs.getNodeID();
        parentValue = vs.getVisualSearchValue();

        // populate the tree
        vs.createChildNode("First Node", "Number1.jsp", 1, "SUBJECT: Bears");
        // Three direct children of the root. testFindByParentID expects exactly three, and they
        // give the root children for findByRootWithChildrenOrWithSearchText.
        vs.createChildNode("Second Node", "Number2.jsp", 2, "http://pc.gamespot.com");
        vs.createChildNode("Third Node", "Number3.jsp", 1, "SUBJECT: Birds");
    }

    @Override
	protected void tearDown() throws Exception {
        Statement stmt = null;
        try {
            stmt = setup.getConnection().createStatement();
            // One delete by SiteID removes every node of the site whatever its parent links,
            // including trees made circular by a test.
            stmt.executeUpdate("Delete From VisualSearchTree where SiteID = "
                    + setup.getSiteID());
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
        }
        super.tearDown();
    }

    /**
     * Unit test for:
     * <ul>
     * <li>cascade delete from ConfigSite</li>
     * </ul>
     */
    public void testCascadeDeleteFromConfigSite() throws Exception {
        Long[] primaryKeys = new Long[2];
        Long siteID = null;

        try {
            // create the site.
            ConfigSite cs = ConfigSite.create(RandomHelper.getChars(10), RandomHelper.getChars(5));
            // A separate site, so removing it leaves the shared setup site's nodes alone.
            siteID = cs.getSiteID();

            primaryKeys[0] = EntityTestSetup.addVisualSearch(siteID, null);
            // The second node is a child of the first.
            primaryKeys[1] = EntityTestSetup.addVisualSearch(siteID, primaryKeys[0]);

            String sql = "SELECT COUNT(*) FROM VisualSearchTree WHERE NodeID = "
                    + primaryKeys[0] + " OR NodeID = " + primaryKeys[1];
            VisualSearch parentBean = VisualSearch.findByPrimaryKey(primaryKeys[0]);
            parentBean.getNodeID();
            VisualSearch childBean = VisualSearch.findByPrimaryKey(primaryKeys[1]);
            childBean.getNodeID();

            assertEquals(2L, DbUtilCommon.getQueryCount(setup.getConnection(), sql));

            // Removing the site must cascade to its VisualSearchTree rows; the count drops from 2
            // to 0.
            ConfigSite.findByPrimaryKey(siteID).remove();

            assertEquals(0L, DbUtilCommon.getQueryCount(setup.getConnection(), sql));

            // obliterate the reference to these beans
            primaryKeys[0] = null;
            primaryKeys[1] = null;

            try {
                // Any exception other than EJB3FinderException fails the test; a missing row has
                // to surface as that exception.
                parentBean = VisualSearch.findByPrimaryKey(parentBean.getNodeID());
                fail("Should not have found bean");
            } catch (Exception fex) {
                if (!(fex instanceof EJB3FinderException)) {
                    fail("Row should not be found");
                }
            }

            try {
                childBean = VisualSearch.findByPrimaryKey(childBean.getNodeID());
                fail("Should not have found bean");
            } catch (Exception fex) {
                if (!(fex instanceof EJB3FinderException)) {
                    fail("Row should not be found");
                }
            }
        } finally {
            // remove all visual searches
            EntityTestSetup.removeVisualSearches(primaryKeys);

            // remove the site I created to test cascade site delete to remove visual search
            EntityTestSetup.removeSiteBackDoor(siteID);
        }
    }

    /**
     * Unit test for:
     * <ul>
     * <li>findByPrimaryKey</li>
     * </ul>
     *
     * Also checks the value object of the found node.
     */
    public void testFindByPrimaryKey() throws Exception {
        VisualSearch vs = VisualSearch.findByPrimaryKey(parentNodeID);
        assertNotNull("Couldn't find the parent node", vs);

        VisualSearchVO foundValue = vs.getVisualSearchValue();
        // The lookup must give a value equal to the one captured right after saving in setUp.
        assertEquals(foundValue, parentValue);
        // The root was saved with an image name, and the display-image flag is expected true for
        // it.
        assertTrue(vs.isDisplayImage());
    }

    /**
     * Unit test for:
     * <ul>
     * <li>findByParentID</li>
     * </ul>
     */
    public void testFindByParentID() throws Exception {
        Collection vsColl = VisualSearch.findByParentID(setup.getSiteID(), parentNodeID);
        // Only direct children of the root are counted: the three made in setUp.
        assertEquals("Number of visual search elements", 3, vsColl.size());
    }

    /**
     * Unit test for:
     * <ul>
     * <li>init methods not on interface, like, say init columns that are null in the database</li>
     * </ul>
     */
    public void testInitPublicFields() throws Exception {
        VisualSearch vs = null;
        VisualSearch vs2 = null;

        try {
            // The first node gets an image name and is removed. The second is never given one, so
            // a null image name shows that a new node does not inherit values from an earlier one.
            vs = VisualSearch.create(setup.getSiteID(), null);
            vs.setImageName("CRAPPER.JPG");
            vs = EJBHelper.update(vs);
            vs.remove();
            // Nulled so finally does not remove it again.
            vs = null;
            vs2 = VisualSearch.create(setup.getSiteID(), null);
            assertNull(vs2.getImageName());
        } finally {
            EJBHelper.removeNoThrow(vs);
            EJBHelper.removeNoThrow(vs2);
        }
    }

    /**
     * Unit test for:
     * <ul>
     * <li>findByRoot</li>
     * </ul>
     *
     * Tests the find method for Root Level parents.
     */
    public void testFindByRoot() throws Exception {
        Collection vsColl = VisualSearch.findByRoot(setup.getSiteID());
        // The only root on the site is the one from setUp.
        assertEquals("Number of visual search elements", 1, vsColl.size());
    }

    /**
     * Unit test for:
     * <ul>
     * <li>findByRoot</li>
     * </ul>
     *
     * This is a greedy test. It tests the find method for findByRoot where we don't want childless Search Text or
     * Visual Map nodes
     */
    public void testFindByRoot_ExcludeChildlessParents() throws Exception {
        // create a visual search bean
        VisualSearch vs = VisualSearch.create(setup.getSiteID(), null);
        vs.setDescription("Another Root");
        vs.setNodeType(0);
        // This root has no children and no search syntax, so it is left out; only the setUp root,
        // which has children, is returned.
        vs = EJBHelper.update(vs);

        // The call in question
        Collection<VisualSearch> vsColl = VisualSearch.findByRootWithChildrenOrWithSearchText(setup.getSiteID());
        assertEquals("Number of visual search elements", 1, vsColl.size());

        // Test the VO I got back.
        VisualSearch vsResult = vsColl.iterator().next();
        VisualSearchVO vsv = vsResult.getVisualSearchValue();
        assertEquals("Wrong description returned", "Root", vsv.getDescription());
        assertEquals("Wrong image name returned", "RootImage.jpg", vsv.getImageName());
    }

    /**
     * Unit test for:
     * <ul>
     * <li>findByRootWithChildrenOrWithSearchText</li>
     * </ul>
     *
     * This is a greedy test. It tests the find method for findByRoot where we want to include childless Search Text
     * and Visual Map nodes
     */
    public void testFindByRoot_WithChildrenOrWithSearchText() throws Exception {

    	// Add a Root with no search text or children (this one will not be included)
        VisualSearch vs = VisualSearch.create(setup.getSiteID(), null);
        vs.setDescription("Another Root");
        vs.setNodeType(0);
        vs = EJBHelper.update(vs);

    	// Add a Root with Search Text
    	// (this one will be included)
        VisualSearch vs2 = VisualSearch.create(setup.getSiteID(), null);
        vs2.setDescription("Search Text2");
        vs2.setNodeType(0);
        vs2.setSearchSyntax("Dr. Strange");
        vs2 = EJBHelper.update(vs2);

    	// Add another Root with Search Text
    	// (this one will be included too)
        VisualSearch searchText = VisualSearch.create(setup.getSiteID(), null);
        searchText.setDescription("Search Text1");
        searchText.setSearchSyntax("Dr. Strange");
        searchText.setNodeType(0);
        searchText = EJBHelper.update(searchText);

        // Three results: the setUp root (has children) and the two roots with search syntax; the
        // childless root without syntax is left out.
        Collection vsColl = VisualSearch.findByRootWithChildrenOrWithSearchText(setup.getSiteID());
        assertEquals("Number of visual search elements", 3, vsColl.size());

        // Test the VO I got back.
        Iterator<VisualSearch> iter = vsColl.iterator();
        // Expected order is Root, Search Text1, Search Text2. Search Text2 was created before
        // Search Text1, so the results follow description order, not creation order.
        VisualSearch vsResult = iter.next();
        VisualSearchVO vsv = vsResult.getVisualSearchValue();
        assertEquals("Wrong description returned", "Root", vsv.getDescription());

        // Test the VO I got back.
        vsResult = iter.next();
        vsv = vsResult.getVisualSearchValue();
        assertEquals("Wrong description returned", "Search Text1", vsv.getDescription());

        // Test the VO I got back.
        vsResult = iter.next();
        vsv = vsResult.getVisualSearchValue();
        assertEquals("Wrong description returned", "Search Text2", vsv.getDescription());
    }

    /**
     * Unit test for:
     * <ul>
     * <li>remove</li>
     * </ul>
     */
    public void testRemove() throws Exception {
        // Create a root with one child and two grandchildren
        VisualSearch vsRoot = VisualSearch.create(setup.getSiteID(), null);
        Long rootID = vsRoot.getNodeID();

        VisualSearch vsChild1Level1 = VisualSearch.create(setup.getSiteID(), rootID);
        Long vsChild1Level1ID = vsChild1Level1.getNodeID();

        VisualSearch vsChild1Level2 = VisualSearch.create(setup.getSiteID(), vsChild1Level1ID);
        Long vsChild1Level2ID = vsChild1Level2.getNodeID();

        VisualSearch vsChild2Level2 = VisualSearch.create(setup.getSiteID(), vsChild1Level1ID);
        Long vsChild2Level2ID = vsChild2Level2.getNodeID();

        // Get a connection
        Connection conn = setup.getConnection();

        // Ensure that they each have a record in the table
        assertEquals(1L, DbUtilCommon.getQueryCount(conn,
                "Select Count(*) FROM VisualSearchTree where NodeID = " + rootID));
        assertEquals(1L, DbUtilCommon.getQueryCount(conn,
                "Select Count(*) FROM VisualSearchTree where NodeID = " + vsChild1Level1ID));
        assertEquals(1L, DbUtilCommon.getQueryCount(conn,
                "Select Count(*) FROM VisualSearchTree where NodeID = " + vsChild1Level2ID));
        assertEquals(1L, DbUtilCommon.getQueryCount(conn,
                "Select Count(*) FROM VisualSearchTree where NodeID = " + vsChild2Level2ID));

        // Call the remove method
        vsRoot.remove();

        // Ensure that NodeIDs relationships were all removed
        assertEquals(0L, DbUtilCommon.getQueryCount(conn,
                "Select Count(*) FROM VisualSearchTree where NodeID = " + rootID));
        // Removing only the root must delete both its child and the two grandchildren below it.
        assertEquals(0L, DbUtilCommon.getQueryCount(conn,
                "Select Count(*) FROM VisualSearchTree where NodeID = " + vsChild1Level1ID));
        assertEquals(0L, DbUtilCommon.getQueryCount(conn,
                "Select Count(*) FROM VisualSearchTree where NodeID = " + vsChild1Level2ID));
        assertEquals(0L, DbUtilCommon.getQueryCount(conn,
                "Select Count(*) FROM VisualSearchTree where NodeID = " + vsChild2Level2ID));
    }

    /**
     * Unit test for:
     * <ul>
     * <li>remove</li>
     * </ul>
     */
    public void testRemoveCircular() throws Exception {
        // Create a root with one child and one grandchild
        VisualSearch vsRoot = VisualSearch.create(setup.getSiteID(), null);
        Long rootID = vsRoot.getNodeID();

        VisualSearch vsChild1Level1 = VisualSearch.create(setup.getSiteID(), rootID);
        Long vsChild1Level1ID = vsChild1Level1.getNodeID();

        VisualSearch vsChild1Level2 = VisualSearch.create(setup.getSiteID(), vsChild1Level1ID);
        Long vsChild1Level2ID = vsChild1Level2.getNodeID();

        // Get a connection
        Connection conn = setup.getConnection();

        // Create a circular reference
        Statement stmt = conn.createStatement();
        // Points the root at its own grandchild, making root → child → grandchild → root a loop.
        stmt.executeUpdate("Update VisualSearchTree Set ParentID = "
                + vsChild1Level2ID + " Where NodeID = " + rootID);
        // Ensure that they each have a record in the table
        assertEquals(1L, DbUtilCommon.getQueryCount(conn,
                "Select Count(*) FROM VisualSearchTree where NodeID = " + rootID));
        assertEquals(1L, DbUtilCommon.getQueryCount(conn,
                "Select Count(*) FROM VisualSearchTree where NodeID = " + vsChild1Level1ID));
        assertEquals(1L, DbUtilCommon.getQueryCount(conn,
                "Select Count(*) FROM VisualSearchTree where NodeID = " + vsChild1Level2ID));

        // Call the remove method
        try {
            // On a loop, remove must throw RemoveException. The counts below check that no row was
            // deleted before it failed.
            vsRoot.remove();
            fail("We should have gotten a RemoveExecption");
        } catch (RemoveException rex) {}

        // Ensure that NodeIDs relationships were not removed
        assertEquals(1L, DbUtilCommon.getQueryCount(conn,
                "Select Count(*) FROM VisualSearchTree where NodeID = " + rootID));
        assertEquals(1L, DbUtilCommon.getQueryCount(conn,
                "Select Count(*) FROM VisualSearchTree where NodeID = " + vsChild1Level1ID));
        assertEquals(1L, DbUtilCommon.getQueryCount(conn,
                "Select Count(*) FROM VisualSearchTree where NodeID = " + vsChild1Level2ID));

        // Fix the circular reference
        stmt.executeUpdate("Update VisualSearchTree Set ParentID = NULL Where NodeID = " + rootID);

        // Call the remove method again
        vsRoot.remove();

        // Ensure that NodeIDs relationships were all removed
        assertEquals(0L, DbUtilCommon.getQueryCount(conn,
                "Select Count(*) FROM VisualSearchTree where NodeID = " + rootID));
        // Once the root's parent is set back to NULL, the same remove deletes the whole chain.
        assertEquals(0L, DbUtilCommon.getQueryCount(conn,
                "Select Count(*) FROM VisualSearchTree where NodeID = " + vsChild1Level1ID));
        assertEquals(0L, DbUtilCommon.getQueryCount(conn,
                "Select Count(*) FROM VisualSearchTree where NodeID = " + vsChild1Level2ID));
    }

    /**
     * Runs the test case.
     */
    public static void main(String[] args) throws Exception {
        String[] testCaseName = { VisualSearchTest.class.getName() };

        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();

        // if test_type = null then test_type should be UNIT, and no tests are written yet
        // if test_type = null and instead of UNIT something else is used and there are
        // tests written then the wrong test will be set to be a part of the suite.
        if ((testType != null) || (newSuite.countTestCases() < 1)) {
            // A new TestSuite holds no test cases, so this branch always runs and the suite comes
            // from getSpecificTestMethods.
            newSuite = getSpecificTestMethods(VisualSearchTest.class);
        }

        // setup steps for all tests
        setup = new EntityTestSetup(newSuite);

        // The setup is kept in the static field that setUp, tearDown and every test read the site
        // and connection from.
        return setup;
    }
}
