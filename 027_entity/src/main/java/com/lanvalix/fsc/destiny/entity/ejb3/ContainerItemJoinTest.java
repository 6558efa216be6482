/*
 * Tests for ContainerItemJoin rows that link a parent container copy to a child copy. Each test
 * calls setup.trackAdds, builds assets and items through the static EntityTestSetup, and undoes
 * them with setup.removeAdds in a finally block. Joins are made either by ContainerItemJoin.create
 * or by passing TestContainerItemJoin helpers to setup.add. Results are checked through the
 * entity's accessors and finders and by counting ContainerItemJoin rows with SQL on setup's
 * connection. The tests cover creation, the finders, the deletion of joins when a parent or child
 * asset or copy is removed, and the rule that a child copy belongs to at most one container.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItems;
import com.lanvalix.fsc.destiny.entity.data.TestContainerItemJoin;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class ContainerItemJoinTest extends DestinyTestCase 
{

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Assigned only in suite(). Every test calls methods on it, so the tests need to run through
     * that suite or setup is null.
     */
    protected static EntityTestSetup setup = null;
    
    /**
     * The no-argument form names the test after the class itself.
     */
    public ContainerItemJoinTest() 
    {
        super(ContainerItemJoinTest.class.getName());
    }

    public ContainerItemJoinTest(String name) 
    {
        super(name);
    }



    public void testCreate() throws Exception
    {
        try
        {
            // Starts recording what setup.add receives, so removeAdds in the finally block can
            // take it away again.
            setup.trackAdds();
            
            TestAssetAndItem parent = TestAssetAndItem.getInstance();
            // Every test flags the parent's asset as a resource container before handing it to
            // setup.add; children are left unflagged.
            parent.asset.setResourceContainer(true);
            setup.add(parent);
            
            TestAssetAndItem child = TestAssetAndItem.getInstance();
            setup.add(child);
            
            // The join is created directly, not through setup.add.
            ContainerItemJoin  info = ContainerItemJoin.create(parent.getCopyID(), child.getCopyID());
            
            assertEquals("Wrong parent copyid",parent.getCopyID(),(info.getParentCopyID()));
            assertEquals("Wrong child copyid",child.getCopyID(),(info.getChildCopyID()));
            // The copy IDs are concatenated into the SQL, so the count of 1 confirms that exactly
            // this parent-child pair was written.
            assertEquals("Entity did not write record", (long)1,
                         DbUtil.getQueryCount
                         (setup.getConnection(),
                             "SELECT COUNT(*) FROM ContainerItemJoin " +
                             "WHERE parentCopyID = " + parent.getCopyID() +
                             " AND childCopyID = " + child.getCopyID()));
            
            // Removing the entity must delete the row. The count that follows covers the whole
            // table, so it reaches 0 only if no other ContainerItemJoin rows exist when the test
            // runs.
            info.remove();
            assertEquals("Entity did not remove record", (long) 0,
                         DbUtil.getQueryCount(setup.getConnection(),
                         "SELECT COUNT(*) FROM ContainerItemJoin"));
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    public void testCreateFromVO() throws Exception
    {
        try
        {
            setup.trackAdds();
            
            TestAssetAndItem parent = TestAssetAndItem.getInstance();
            parent.asset.setResourceContainer(true);
            setup.add(parent);
            
            TestAssetAndItem child = TestAssetAndItem.getInstance();
            setup.add(child);
            
            // This time the join is built by the test helper and written by setup.add, so the
            // count below checks the helper path rather than ContainerItemJoin.create.
            TestContainerItemJoin info = TestContainerItemJoin.getInstance(parent, child);
            setup.add(info);
            
            assertEquals("Entity did not write record", (long)1,
                         DbUtil.getQueryCount(setup.getConnection()
                         ,"SELECT COUNT(*) FROM ContainerItemJoin " +
                         "\r\nWHERE ParentCopyID = " + parent.getCopyID() +
                         " AND ChildCopyID = " + child.getCopyID()));
                         
            // The helper's remove must delete the row. As in testCreate, the unfiltered count
            // assumes the table holds nothing else.
            info.remove();
            assertEquals("Entity did not remove record", (long)0,
                         DbUtil.getQueryCount(setup.getConnection(),
                         "SELECT COUNT(*) FROM ContainerItemJoin"));
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testFindByPrimaryKey() throws Exception 
    {
        try
        {
            setup.trackAdds();
            
            TestAssetAndItem parent = TestAssetAndItem.getInstance();
            parent.asset.setResourceContainer(true);
            setup.add(parent);
            
            TestAssetAndItem child = TestAssetAndItem.getInstance();
            setup.add(child);
            
            TestContainerItemJoin info = TestContainerItemJoin.getInstance(parent, child);
            setup.add(info);
            
            // The lookup uses the key the helper reports for the stored join. The parent and child
            // copy IDs read back must match the pair it was built from.
            ContainerItemJoin cij = ContainerItemJoin.findByPrimaryKey(info.getContainerItemID());
            
            assertEquals("Wrong parentCopyID", parent.getCopyID(), cij.getParentCopyID());            
            assertEquals("Wrong childCopyID", child.getCopyID(), cij.getChildCopyID());
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    public void testFindByChildCopyID() throws Exception
    {
        try
        {
            setup.trackAdds();
            
            TestAssetAndItem parent = TestAssetAndItem.getInstance();
            parent.asset.setResourceContainer(true);
            setup.add(parent);
            
            
            TestAssetAndItem child = TestAssetAndItem.getInstance();
            setup.add(child);
            
            TestContainerItemJoin info      = TestContainerItemJoin.getInstance(parent, child);
            setup.add(info);
            
            // Confirms the helper itself reports both copy IDs before the finder is tested against
            // them.
            assertEquals("vo is not returning correct value", parent.getCopyID(), info.getParentCopyID());
            assertEquals("vo is not returning correct value", child.getCopyID(), info.getChildCopyID());
            
            // This finder returns a single entity, which matches the rule tested last in this
            // class that a child copy has only one container.
            ContainerItemJoin e = ContainerItemJoin.findByChildCopyID(child.getCopyID());
            assertEquals("Wrong parent copyID",  parent.getCopyID(), e.getParentCopyID());
            assertEquals("Wrong child copyID",  child.getCopyID(), e.getChildCopyID());
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    public void testFindAllByParentCopyID() throws Exception
    {
        try
        {
            setup.trackAdds();
            
            TestAssetAndItem parent = TestAssetAndItem.getInstance();
            parent.asset.setResourceContainer(true);
            setup.add(parent);
            
            // Two assets with three items each give six child copies. Fixed barcodes 0001 to 0006
            // follow each items array's index order.
            TestAssetAndItems children = TestAssetAndItems.createArray(3);
            children.asset.setTitle("B Title");
            children.items[0].setCopyBarcode("0001");
            children.items[1].setCopyBarcode("0002");
            children.items[2].setCopyBarcode("0003");
            setup.add(children);
            
            TestAssetAndItems children2 = TestAssetAndItems.createArray(3);
            children2.asset.setTitle("A Title");
            children2.items[0].setCopyBarcode("0004");
            children2.items[1].setCopyBarcode("0005");
            children2.items[2].setCopyBarcode("0006");
            setup.add(children2);
            
            // Each helper array links the same parent to one asset's three items, giving six joins
            // under one parent.
            TestContainerItemJoin[] info = TestContainerItemJoin.createArray(parent, children.items);
            setup.add(info);
            
            TestContainerItemJoin[] info2 = TestContainerItemJoin.createArray(parent, children2.items);
            setup.add(info2);
            
            Collection<ContainerItemJoin> e = ContainerItemJoin.findAllByParentCopyID(parent.getCopyID());
            
            // Checking the size first means the loop below cannot pass by seeing fewer joins than
            // expected.
            assertEquals("# of container joins", 6, e.size());
            
            // children2 ("A Title") are expected before children ("B Title")
            int i = 0;
            Iterator iterator = e.iterator();
            while (iterator.hasNext())
            {
                ContainerItemJoin cij = (ContainerItemJoin) iterator.next();
                assertEquals("Wrong parentCopyID",  parent.getCopyID(), cij.getParentCopyID());
                
                Long copyID;
                // Positions 0 to 2 map to children2.items[i] and positions 3 to 5 to
                // children.items[i-3]. For example, i = 4 expects children.items[1], the copy with
                // barcode 0002.
                if(i < 3)
                    copyID = children2.items[i].getCopyID();
                else
                    copyID = children.items[i-3].getCopyID();
                
                assertEquals("Wrong childCopyID",   copyID, cij.getChildCopyID());
                i++;
            }
            
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    public void testDeleteFromBibMaster_Parent() throws Exception
    {
        try
        {
            setup.trackAdds();
            
            TestAssetAndItem parent = TestAssetAndItem.getInstance();
            parent.asset.setResourceContainer(true);
            setup.add(parent);
            
            TestAssetAndItem child = TestAssetAndItem.getInstance();
            setup.add(child);
            
            // The join is not passed to setup.add, so its removal is left to the asset deletion
            // below, which is what this test checks.
            ContainerItemJoin.create(parent.getCopyID(), child.getCopyID());
            
            assertEquals("Entity did not write record", (long)1,
                    DbUtil.getQueryCount
                    (setup.getConnection(),
                            "SELECT COUNT(*) FROM ContainerItemJoin " +
                            "WHERE parentCopyID = " + parent.getCopyID() +
                            " AND childCopyID = " + child.getCopyID()));
            
            // Removes the parent's asset record, not just its copy. The count that follows must
            // drop to 0 for this pair.
            EntityTestSetup.remove(parent.asset);
            
            //trigger should have deleted containerItemJoin record.
            assertEquals("trigger did not remove record", (long) 0,
                         DbUtil.getQueryCount
                                (setup.getConnection(),
                                 "SELECT COUNT(*) FROM ContainerItemJoin " +
                                 "WHERE parentCopyID = " + parent.getCopyID() +
                                 " AND childCopyID = " + child.getCopyID()));
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    public void testDeleteFromBibMaster_Child() throws Exception
    {
        try
        {
            setup.trackAdds();
            
            TestAssetAndItem parent = TestAssetAndItem.getInstance();
            parent.asset.setResourceContainer(true);
            setup.add(parent);
            
            TestAssetAndItem child = TestAssetAndItem.getInstance();
            setup.add(child);
            
            // Same setup as the parent case; only the side whose asset is removed differs.
            ContainerItemJoin.create(parent.getCopyID(), child.getCopyID());
            
            assertEquals("Entity did not write record", (long)1,
                    DbUtil.getQueryCount
                    (setup.getConnection(),
                            "SELECT COUNT(*) FROM ContainerItemJoin " +
                            "WHERE parentCopyID = " + parent.getCopyID() +
                            " AND childCopyID = " + child.getCopyID()));
            
            // The child's asset is removed this time, and the join must go with it.
            EntityTestSetup.remove(child.asset);
            
            //trigger should have deleted containerItemJoin record.
            assertEquals("trigger did not remove record", (long) 0,
                         DbUtil.getQueryCount
                                (setup.getConnection(),
                                 "SELECT COUNT(*) FROM ContainerItemJoin " +
                                 "WHERE parentCopyID = " + parent.getCopyID() +
                                 " AND childCopyID = " + child.getCopyID()));
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    public void testDeleteFromCopy_Parent() throws Exception
    {
        try
        {
            setup.trackAdds();
            
            TestAssetAndItem parent = TestAssetAndItem.getInstance();
            parent.asset.setResourceContainer(true);
            setup.add(parent);
            
            TestAssetAndItem child = TestAssetAndItem.getInstance();
            setup.add(child);
            
            ContainerItemJoin.create(parent.getCopyID(), child.getCopyID());
            
            assertEquals("Entity did not write record", (long)1,
                    DbUtil.getQueryCount
                    (setup.getConnection(),
                            "SELECT COUNT(*) FROM ContainerItemJoin " +
                            "WHERE parentCopyID = " + parent.getCopyID() +
                            " AND childCopyID = " + child.getCopyID()));
            
            // Only the parent's copy is removed, through TestCopyHelper, leaving its asset in
            // place. The join for that copy must still disappear.
            TestCopyHelper.removeCopy(parent.getCopyID());
            
            //trigger should have deleted containerItemJoin record.
            assertEquals("trigger did not remove record", (long) 0,
                         DbUtil.getQueryCount
                                (setup.getConnection(),
                                 "SELECT COUNT(*) FROM ContainerItemJoin " +
                                 "WHERE parentCopyID = " + parent.getCopyID() +
                                 " AND childCopyID = " + child.getCopyID()));
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    public void testDeleteFromCopy_Child() throws Exception
    {
        try
        {
            setup.trackAdds();
            
            TestAssetAndItem parent = TestAssetAndItem.getInstance();
            parent.asset.setResourceContainer(true);
            setup.add(parent);
            
            TestAssetAndItem child = TestAssetAndItem.getInstance();
            setup.add(child);
            
            ContainerItemJoin.create(parent.getCopyID(), child.getCopyID());
            
            assertEquals("Entity did not write record", (long)1,
                    DbUtil.getQueryCount
                    (setup.getConnection(),
                            "SELECT COUNT(*) FROM ContainerItemJoin " +
                            "WHERE parentCopyID = " + parent.getCopyID() +
                            " AND childCopyID = " + child.getCopyID()));
            
            // Removes the child's copy alone; the join referencing it must disappear just as it
            // does when the parent's copy is removed.
            TestCopyHelper.removeCopy(child.getCopyID());
            
            //trigger should have deleted containerItemJoin record.
            assertEquals("trigger did not remove record", (long) 0,
                         DbUtil.getQueryCount
                                (setup.getConnection(),
                                 "SELECT COUNT(*) FROM ContainerItemJoin " +
                                 "WHERE parentCopyID = " + parent.getCopyID() +
                                 " AND childCopyID = " + child.getCopyID()));
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    public void testAddChildCopyToMultipleContainersThrowsException() throws Exception
    {
        try
        {
            setup.trackAdds();
            
            TestAssetAndItem parent = TestAssetAndItem.getInstance();
            parent.asset.setResourceContainer(true);
            setup.add(parent);
            
            // A second container, so the same child can be offered to two different parents.
            TestAssetAndItem parent2 = TestAssetAndItem.getInstance();
            parent2.asset.setResourceContainer(true);
            setup.add(parent2);
            
            TestAssetAndItem child = TestAssetAndItem.getInstance();
            setup.add(child);
            
            ContainerItemJoin.create(parent.getCopyID(), child.getCopyID());
            
            assertEquals("Entity did not write record", (long)1,
                    DbUtil.getQueryCount
                    (setup.getConnection(),
                            "SELECT COUNT(*) FROM ContainerItemJoin " +
                            "WHERE parentCopyID = " + parent.getCopyID() +
                            " AND childCopyID = " + child.getCopyID()));
            
            try
            {
                // Linking the already-joined child to parent2 must throw. Any Exception counts as
                // the expected outcome.
                ContainerItemJoin.create(parent2.getCopyID(), child.getCopyID());
                
                // fail throws JUnit's AssertionFailedError, an Error rather than an Exception, so
                // the catch below does not swallow it and the test still fails if create succeeds.
                fail("should not be able to add child copy to another parent");
            }
            catch(Exception expected)
            {
                // do nothing, this is expected
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    

    public static void main(String[] args) throws Exception
    {
        // Runs only this class through DestinyTestRunner, with no logging setup of its own.
        String[] testCaseName = {ContainerItemJoinTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }
    
    public static Test suite()
    {   
        String testType = System.getProperty("test_type");
        
        TestSuite newSuite = new TestSuite();
                
        // The new suite is empty, so countTestCases() is 0 and getSpecificTestMethods supplies
        // this class's tests, whether or not test_type is set.
        if ((null != testType) || 
            (null == newSuite) || 
            (newSuite.countTestCases() < 1))
        {
            // get the test cases from the current class
            newSuite = getSpecificTestMethods(ContainerItemJoinTest.class);
        }
        
        // Assigning the static field here is what gives the tests a non-null setup. The returned
        // wrapper is what the runner executes.
        setup = new EntityTestSetup(newSuite);
        
        return setup;
    }
}
