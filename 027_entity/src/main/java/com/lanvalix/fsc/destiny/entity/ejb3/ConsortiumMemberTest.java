/*
 * Tests for the ConsortiumMember entity and its finders. Each member is created against the ID of
 * a ConsortiumGroup made in the same test, so groups are created first and removed last in the
 * finally blocks. After creating data, the tests invalidate the ConsortiumMember cache and then
 * check stored values, the stateRepository flag update through EJBHelper.update, and the ordering
 * of two finders. suite() wraps the selected methods in an EntityTestSetup kept in a static field.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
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

public class ConsortiumMemberTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "CONSORTIUM";

    /**
     * Assigned only in suite(); null until then.
     */
    private static EntityTestSetup setup = null;

    
    public ConsortiumMemberTest(String name)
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

    public void testAddMember() throws Exception
    {
        ConsortiumGroup group = null;
        ConsortiumMember bean = null;
        
        try
        {
            // The group must exist before the member, since create takes group.getGroupID().
            group = ConsortiumGroup.create("group", new Long(1));
            bean  = ConsortiumMember.create("db", "ctx", group.getGroupID());
            
            // Clearing the member cache before findByPrimaryKey makes the following assertions
            // read the member again rather than the instance create returned.
            EJBHelper.invalidateEntityCache("ConsortiumMember");
            bean = ConsortiumMember.findByPrimaryKey(bean.getMemberID());
            
            ConsortiumMemberVO cmv = bean.getConsortiumMemberVO();
            
            assertEquals    ("db",  cmv.getDatabaseName());
            assertEquals    ("ctx", cmv.getConsortiumContextName());
            assertEquals    ("group", group.getGroupID(),   cmv.getGroupID());
            // A new member starts with stateRepository false; the flag is only changed by the
            // setter below.
            assertFalse     ("stateRepository", cmv.isStateRepository());
            
            // test setStateRepository
            bean.setStateRepository(true);
            // EJBHelper.update returns the bean that is used from here on, so the reassignment
            // matters: the following VO is read from the returned instance.
            bean = EJBHelper.update(bean);
            cmv = bean.getConsortiumMemberVO();
            
            assertTrue      ("stateRepository", cmv.isStateRepository());
            // Setting stateRepository leaves the disabled flag false.
            assertFalse     ("disabled member", cmv.isMemberDisabled());
        }
        finally
        {
            // The member is removed before its group, the reverse of creation order.
            EJBHelper.removeNoThrow(bean);
            EJBHelper.removeNoThrow(group);
        }
    }

    
    public void testFinders() throws Exception
    {
        ConsortiumGroup group1 = null;
        ConsortiumGroup group2 = null;
        
        ConsortiumMember bean1 = null;
        ConsortiumMember bean2 = null;
        ConsortiumMember bean3 = null;
        
        try
        {
            group1 = ConsortiumGroup.create("group1", new Long(1));
            // Group sort orders are 1 and 11. bean3 goes in group1, and bean1 and bean2 go in
            // group2.
            group2 = ConsortiumGroup.create("group2", new Long(11));
            
            // Database names are random 4-character ASCII strings, and findByDatabaseName later
            // looks one of them up. Context names ctx1 to ctx3 fix the expected order within a
            // group.
            bean1 = ConsortiumMember.create(RandomHelper.getASCII7String(4),  "ctx1",  group2.getGroupID());
            bean2 = ConsortiumMember.create(RandomHelper.getASCII7String(4),  "ctx2",  group2.getGroupID());
            bean3 = ConsortiumMember.create(RandomHelper.getASCII7String(4),  "ctx3",  group1.getGroupID());
            
            EJBHelper.invalidateEntityCache("ConsortiumMember");
            
            // test ordering by group ID, then context name
            Collection coll = ConsortiumMember.findAllOrderByGroupIDThenContextName();
            // The expected order is group1's member first (bean3), then group2's members by
            // context name: ctx1 (bean1) before ctx2 (bean2). Filtering to the three IDs keeps
            // other members in the table from shifting positions.
            List memberIDs = getLimitedMemberIDs(coll, Arrays.asList(new Long[] {bean3.getMemberID(), bean1.getMemberID(), bean2.getMemberID()}));
            
            Iterator itr = memberIDs.iterator();
            
            assertEquals("bean3: ", bean3.getMemberID(), itr.next());
            assertEquals("bean1: ", bean1.getMemberID(), itr.next());
            assertEquals("bean2: ", bean2.getMemberID(), itr.next());
            
            // Like the check above, findAll is limited to these three members. It orders by
            // context name, so they come in creation order: ctx1, ctx2, ctx3.
            Collection col2 = ConsortiumMember.findAll();
            List allIDs = getLimitedMemberIDs(col2, Arrays.asList(new Long[] {bean1.getMemberID(), bean2.getMemberID(), bean3.getMemberID()}));
            
            itr = allIDs.iterator();
            
            assertEquals("bean1: ", bean1.getMemberID(),   itr.next());
            assertEquals("bean2: ", bean2.getMemberID(),   itr.next());
            assertEquals("bean3: ", bean3.getMemberID(),   itr.next());
            
            // test byContextName
            ConsortiumMember ctx2 = ConsortiumMember.findByContextName(bean2.getConsortiumContextName());
            
            // The lookup uses bean2's stored context name, and only that name is compared, not the
            // member ID.
            assertEquals("ctx2", bean2.getConsortiumContextName(), ctx2.getConsortiumContextName());
            
            // test byDatabaseName
            ConsortiumMember db2 = ConsortiumMember.findByDatabaseName(bean2.getDatabaseName());
            
            // As above, only the database name of the returned member is compared.
            assertEquals("db2", bean2.getDatabaseName(), db2.getDatabaseName());
        }
        finally
        {
            // Members are removed before both groups, reversing the order of creation.
            EJBHelper.removeNoThrow(bean1);
            EJBHelper.removeNoThrow(bean2);
            EJBHelper.removeNoThrow(bean3);
            EJBHelper.removeNoThrow(group1);
            EJBHelper.removeNoThrow(group2);
        }
    }
    
    
    /**
     * Keeps the member IDs from coll that appear in limitTo, preserving the finder's order. The
     * local list holds member IDs despite its name, and an empty coll yields an empty list.
     */
    private List getLimitedMemberIDs(Collection coll, List limitTo) throws Exception
    {
        List groupIDs = new ArrayList();
        Iterator<ConsortiumMember> iter = coll.iterator();
        while (iter.hasNext())
        {
            ConsortiumMember member = iter.next();
            if (limitTo.contains(member.getMemberID()))
                groupIDs.add(member.getMemberID());            
        }
        
        return groupIDs;
    }
    
    
    public static void main(String[] args)
    {
        // Sets up logging before running this class alone through DestinyTestRunner.
        DestinyConfigurator.configure();
        DestinyConfigurator.showDebug();
        
        String[] testCaseName = {ConsortiumMemberTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {   
        String testType = System.getProperty("test_type");
        
        TestSuite newSuite = new TestSuite();
                
        // countTestCases() on the new, empty suite is 0, so getSpecificTestMethods always fills
        // it, whatever test_type holds.
        if ((null != testType) || 
            (null == newSuite) || 
            (newSuite.countTestCases() < 1))
        {
            // get the test cases from the current class
            newSuite = getSpecificTestMethods(ConsortiumMemberTest.class);
        }
        
        // Stored statically and returned, so the runner executes the tests inside the
        // EntityTestSetup wrapper.
        setup = new EntityTestSetup(newSuite);
        
        return setup;
    }
}
