/*
 * Tests the awards cache facade in district mode. It checks the order of award group names, the
 * order of award names inside a group, and that loadAwardsGroupAndNames keeps serving a cached
 * result until its method cache is invalidated. Each test adds its awards through the static
 * EntityTestSetup built by suite(), calls the facade, and removes what it added in a finally
 * block. setUp clears the method cache first, so no test sees groups cached by an earlier one.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.AwardGroupVO;
import com.lanvalix.fsc.destiny.entity.data.AwardNameVO;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestAwards;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class AwardsROTest extends DestinyTestCase
{
	public final static String TEST_ALL_TEST_TYPE = "UNIT";	
	public final static String TEST_MODE = "DISTRICT";

	/**
	 * Assigned only in suite(). Until then it is null, and every test method here dereferences it.
	 */
	private static EntityTestSetup setup = null;
	
	public AwardsROTest(String name) 
	{
		super(name);
	}
	
    public void setUp() throws Exception 
    {
        super.setUp();
        
        // Invalidate the district cached elements
        EJBHelper.invalidateMethodCache("AwardsCacheFacadeBean.loadAwardsGroupAndNames");
    }

    public void tearDown() throws Exception 
    {
    	super.tearDown();
    }

    public void testAwardGroups() throws Exception
    {
    	// Add items.
    	TestAwards awards = new TestAwards();
    	// All four awards share one ISBN, and their groups are added out of order, so the order
    	// checked below has to come from the facade rather than from insertion.
    	awards.addAward("Group3", "Award3", new ISBN("1556154844"));
    	awards.addAward("Group1", "Award1", new ISBN("1556154844"));
    	awards.addAward("Group2", "Award2", new ISBN("1556154844"));
    	awards.addAward("Literary Prizes", "Award2", new ISBN("1556154844"));
    	
    	try
    	{
    		setup.trackAdds();
        	setup.add(awards);
	    	
	    	// Group names should come back in specified order.
	    	String[] expected = { "Literary Prizes", "Group1", "Group2", "Group3" };
	    	
	    	AwardsCacheFacade facade = (AwardsCacheFacade)EJBFactory.lookup(AwardsCacheFacadeBean.class);
	    	
	    	// Retrieve the names and load in specified order.
	    	AwardsCacheVO cacheVo = facade.loadAwardsGroupAndNames();
	    	List awardGroups = cacheVo.getAwardGroups();
	    	int i = 0;
	    	// The loop walks only the groups returned. Fewer than four groups means fewer names
	    	// are checked, and a fifth group would index past the end of expected and throw.
	    	for(Iterator itr = awardGroups.iterator(); itr.hasNext();)
	    	{
	    		AwardGroupVO vo = (AwardGroupVO)itr.next();
	    		// The expected order puts "Literary Prizes" ahead of "Group1", so the check is not
	    		// a plain alphabetical sort of the group names.
	    		assertEquals(expected[i++], vo.getGroupName());
	    	}
    	}
    	finally
    	{
    		setup.removeAdds();
    	}
    }
    
    public void testAwardNames() throws Exception
    {
    	// Add items.
    	TestAwards awards = new TestAwards();
    	// The names go into one group in the order 3, 1, 2. A result of Award1, Award2, Award3
    	// therefore shows that the facade orders names rather than keeping insertion order.
    	awards.addAward("Group1", "Award3", new ISBN("1556154844"));
    	awards.addAward("Group1", "Award1", new ISBN("1556154844"));
    	awards.addAward("Group1", "Award2", new ISBN("1556154844"));
    	
    	try
    	{
    		setup.trackAdds();
        	setup.add(awards);

	    	AwardsCacheFacade facade = (AwardsCacheFacade)EJBFactory.lookup(AwardsCacheFacadeBean.class);
        	List awardGroups = facade.loadAwardsGroupAndNames().getAwardGroups();
        	
        	// Get the first group in the list.
        	AwardGroupVO lvo = (AwardGroupVO)awardGroups.get(0);
        	
        	// The first group's ID selects which names gimmeAwardNames returns. The test takes
        	// that first group to be Group1, which holds all three awards.
        	List awardNames = facade.loadAwardsGroupAndNames().gimmeAwardNames(lvo.getGroupID());

	    	// Award names should come back in specified order.
	    	String[] expected = { "Award1", "Award2", "Award3" };
	    	for(int i = 0; i < awardNames.size(); i++)
	    	{
	    		AwardNameVO vo = (AwardNameVO)awardNames.get(i);
	    		assertEquals(expected[i], vo.getAwardName());
	    	}
    	}
    	finally
    	{
    		setup.removeAdds();
    	}
    }
    
	public static void testCaching() throws Exception
	{
		// The raw connection is used for the direct insert and delete below, which do not go
		// through the entity setup.
		Connection conn = setup.getConnection();
		TestAwards awards1 = new TestAwards(); // removed in the finally block
		TestBib bib1 = new TestBib();
		
		// ID for a group inserted directly, deleted manually at the end
		Long awardGroupID = DbUtil.getNextSEQ("sAwardGroupID");
		
		// awardGroupID was drawn from the sequence before this try, so the finally block can
		// delete the hand-inserted row by that ID even if an assertion fails.
		try
		{
			awards1.addAward("Group1", "Award1", bib1);
			setup.add(awards1);
			
	    	AwardsCacheFacade facade = (AwardsCacheFacade)EJBFactory.lookup(AwardsCacheFacadeBean.class);
	    	List awardGroups = facade.loadAwardsGroupAndNames().getAwardGroups();

	    	assertNotNull(awardGroups);
	    	// One group is expected here, and this call also stores that result in the method
	    	// cache.
	    	assertEquals("number of groups", 1, awardGroups.size());
	    	
	    	// The row is written straight into the AwardGroup table, so the result cached by the
	    	// call above does not include it.
	    	DbUtil.executeUpdate(conn,	"INSERT INTO " +
									"AwardGroup"										+
									"(AwardGroupID, GroupName, GroupNameSortKey)"		+
									" VALUES "											+
									"(" + awardGroupID + ", 'ABC', 'ABC')");
	    	
	    	awardGroups = facade.loadAwardsGroupAndNames().getAwardGroups();
	    	
	    	assertNotNull(awardGroups);
	    	// The count is still 1 because this call is answered from the cache, not by reading
	    	// the table again.
	    	assertEquals("number of groups", 1, awardGroups.size());

	    	EJBHelper.invalidateMethodCache("AwardsCacheFacadeBean.loadAwardsGroupAndNames");
			
	    	awardGroups = facade.loadAwardsGroupAndNames().getAwardGroups();

	    	assertNotNull(awardGroups);
	    	// After invalidation the facade reads the table again and finds Group1 plus the
	    	// inserted 'ABC' row, giving 2.
	    	assertEquals("number of groups", 2, awardGroups.size());
		}
		finally
		{
			// trackAdds() was not called in this test, so the bib, the awards and the
			// hand-inserted row are each removed explicitly.
			EntityTestSetup.remove(bib1);
			EntityTestSetup.remove(awards1);
			DbUtil.executeUpdate(conn, "DELETE FROM AwardGroup WHERE AwardGroupID = " + awardGroupID);
		}
	}
	
	public static void main(String[] args) throws Exception 
	{
	    DestinyConfigurator.configure();
		String[] testCaseName = { AwardsROTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() 
	{
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		// Test out a single method
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) 
		{
			// The suite was just created empty, so this branch is always taken and the suite is
			// built by getSpecificTestMethods.
			newSuite = getSpecificTestMethods(AwardsROTest.class);
		}

		// This wrapper becomes the static setup that every test method uses.
		setup = new EntityTestSetup(newSuite);
		// Add additional code around this method to run before or after a test
		return setup;
	}
}
