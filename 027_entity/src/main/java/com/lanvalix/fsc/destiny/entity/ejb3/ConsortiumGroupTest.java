/*
 * Tests for the ConsortiumGroup entity. Each test creates groups with the static
 * ConsortiumGroup.create, invalidates the entity cache so the finders re-read the groups, and
 * asserts on the values or the ordering returned. Whatever it created is removed in a finally
 * block. suite() wraps the chosen test methods in an EntityTestSetup held in a static field, and
 * main runs the class through DestinyTestRunner.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class ConsortiumGroupTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "CONSORTIUM";

    /**
     * Set only by suite(), so it stays null until the runner has asked for the suite.
     */
    private static EntityTestSetup setup = null;

    
    public ConsortiumGroupTest(String name)
    {
        super(name);
    }

    /* (non-Javadoc)
     * @see junit.framework.TestCase#setUp()
     */
    protected void setUp() throws Exception
    {
        super.setUp();
    }

    /* (non-Javadoc)
     * @see junit.framework.TestCase#tearDown()
     */
    protected void tearDown() throws Exception
    {
        super.tearDown();
    }

    public void testAddGroup() throws Exception
    {
        ConsortiumGroup bean = null;
        
        try
        {
            // Sort order 2 is asserted back as given. The sort key is expected to equal what
            // StringHelper.makeSortKey returns for the same name with 240.
            bean = ConsortiumGroup.create("myGroup", new Long(2));
            
            // Invalidating comes before the lookup so the bean is re-read rather than handed back
            // from the instance create returned, and the assertions see the stored values.
            EJBHelper.invalidateEntityCache("ConsortiumGroup");
            bean = ConsortiumGroup.findByPrimaryKey(bean.getGroupID());
            
            ConsortiumGroupVO cgv = bean.getConsortiumGroupVO();
            
            assertEquals("myGroup",                    cgv.getGroupName());
            assertEquals(new Long(2),                  cgv.getSortOrder());
            assertEquals(StringHelper.makeSortKey("myGroup", 240), cgv.getGroupNameSortKey());
        }
        finally
        {
            // Runs even when an assertion fails, so the created group is removed either way.
            EJBHelper.removeNoThrow(bean);
        }
    }
    
    public void testFinders() throws Exception
    {
        ConsortiumGroup bean1 = null;
        ConsortiumGroup bean2 = null;
        ConsortiumGroup bean3 = null;
        
        try
        {
            // Sort orders are 5, 5 and 1. bean3 has the lowest, and the two groups sharing 5 are
            // expected as grp1 then grp2, which gives bean3, bean1, bean2 below.
            bean1 = ConsortiumGroup.create("grp1", new Long(5));
            bean2 = ConsortiumGroup.create("grp2", new Long(5));
            bean3 = ConsortiumGroup.create("grp3", new Long(1));
            
            EJBHelper.invalidateEntityCache("ConsortiumGroup");
            
            // test findAll ordering
            Collection coll = ConsortiumGroup.findAll();
            // Only these three IDs are kept, in findAll's order, so groups already in the table
            // cannot shift the positions the iterator checks.
            List groupIDs = getLimitedGroupIDs(coll, Arrays.asList(new Long[] {bean3.getGroupID(), bean1.getGroupID(), bean2.getGroupID()}));
            
            Iterator itr = groupIDs.iterator();
            
            assertEquals("bean3: ", bean3.getGroupID(), itr.next());
            assertEquals("bean1: ", bean1.getGroupID(), itr.next());
            assertEquals("bean2: ", bean2.getGroupID(), itr.next());
            
            // test byGroupName
            ConsortiumGroup grp2 = ConsortiumGroup.findByGroupName("grp2");
            
            // findByGroupName yields a single bean, whose ID must match the one create gave grp2.
            assertEquals("grp2", bean2.getGroupID(), grp2.getGroupID());
        }
        finally
        {
            // Each created group gets its own removal call, so all three are attempted.
            EJBHelper.removeNoThrow(bean1);
            EJBHelper.removeNoThrow(bean2);
            EJBHelper.removeNoThrow(bean3);
        }
    }
    
    
    /**
     * Walks coll in its own order and keeps the group IDs found in limitTo. The result follows the
     * finder's ordering while ignoring other rows, and the order of limitTo has no effect.
     */
    private List getLimitedGroupIDs(Collection coll, List limitTo) throws Exception
    {
        List groupIDs = new ArrayList();
        Iterator<ConsortiumGroup> iter = coll.iterator();
        while (iter.hasNext())
        {
            ConsortiumGroup group = iter.next();
            if (limitTo.contains(group.getGroupID()))
                groupIDs.add(group.getGroupID());            
        }
        
        return groupIDs;
    }
    
    
    public static void main(String[] args)
    {
        // Configures logging before the class is run on its own through DestinyTestRunner.
        DestinyConfigurator.configure();
        DestinyConfigurator.showDebug();
        
        String[] testCaseName = {ConsortiumGroupTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {   
        // Read only to choose which branch builds the suite.
        String testType = System.getProperty("test_type");
        
        TestSuite newSuite = new TestSuite();
                
        // A new TestSuite holds no tests, so countTestCases() is 0 and this branch runs whether or
        // not test_type is set. getSpecificTestMethods then supplies the methods from this class.
        if ((null != testType) || 
            (null == newSuite) || 
            (newSuite.countTestCases() < 1))
        {
            // get the test cases from the current class
            newSuite = getSpecificTestMethods(ConsortiumGroupTest.class);
        }
        
        // The wrapper is kept in the static field and is what the runner receives.
        setup = new EntityTestSetup(newSuite);
        
        return setup;
    }
}
