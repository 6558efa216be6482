/*
 * Checks that the cached award group lookup keeps a separate result for each consortium member.
 * The test creates three district members. It switches to each one with useMe() and adds one award
 * group named after that member. It then switches back to each member and asserts that
 * loadAwardsGroupAndNames returns exactly that member's single group. The last check is on member1
 * again, so a result loaded for another member must not come back. setUp clears the method cache
 * before each test, and the static setup built by suite() records every add so that the finally
 * block can remove them.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.AwardGroupVO;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestAwards;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class AwardsROCPTest extends DestinyTestCase
{
	public final static String TEST_ALL_TEST_TYPE = "UNIT";	
	public final static String TEST_MODE = "CONSORTIUM";

	/**
	 * Shared fixture created by suite(). It stays null until suite() has run, so the test methods
	 * depend on being run through that suite.
	 */
	private static EntityTestSetup setup = null;
	
	public AwardsROCPTest(String name) 
	{
		super(name);
	}
	
    public void setUp() throws Exception 
    {
        // The method cache is cleared after the base setup, so no result cached by an earlier test
        // is served here.
        super.setUp();
        
        // Invalidate the consortium cached elements
        EJBHelper.invalidateMethodCache("AwardsCacheFacadeBean.loadAwardsGroupAndNames");
    }

    public void tearDown() throws Exception 
    {
    	super.tearDown();
    }

    public void testConsortiumCaching() throws Exception {
        TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember member3 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        
        TestAwards awardsMember1 = new TestAwards();
        TestAwards awardsMember2 = new TestAwards();
        TestAwards awardsMember3 = new TestAwards();
        
        try {
            // Create 3 consortium members each with a different award group,
            // then test to ensure that each consortium member can see the
            // proper groups.
            
            setup.trackAdds();
            // trackAdds() has already been called, so these members and the awards added below are
            // recorded and later undone by removeAdds(), even if an assertion fails.
            setup.add(member1);
            setup.add(member2);
            setup.add(member3);
            
            // Add an awards group/name for a record in each of the districts.
            
            member1.useMe();
            // Each award is added while its member is the active one, so group "Member1" belongs
            // only to member1. Each call draws a fresh random ISBN for its record.
            awardsMember1.addAward("Member1", "Member1", new ISBN(RandomHelper.getISBN()));
            setup.add(awardsMember1);
            
            member2.useMe();
            awardsMember2.addAward("Member2", "Member2", new ISBN(RandomHelper.getISBN()));
            setup.add(awardsMember2);

            member3.useMe();
            awardsMember3.addAward("Member3", "Member3", new ISBN(RandomHelper.getISBN()));
            setup.add(awardsMember3);
            
            member1.useMe();
            // One facade instance serves all three members, so the test expects the groups
            // returned to follow the member made current by useMe(), not the facade object.
            AwardsCacheFacade facade = (AwardsCacheFacade)EJBFactory.lookup(AwardsCacheFacadeBean.class);
            List groups = facade.loadAwardsGroupAndNames().getAwardGroups(); // associated to member1
            assertNotNull(groups);
            // Exactly one group is expected. Seeing another member's group as well would raise the
            // count, and a result left from another member would fail the name check below.
            assertEquals("should have an award group", 1,groups.size());
            AwardGroupVO vo = (AwardGroupVO) groups.iterator().next();
            assertEquals("Member1",vo.getGroupName());

            member2.useMe();
            groups = facade.loadAwardsGroupAndNames().getAwardGroups(); // associated to member2
            assertNotNull(groups);
            assertEquals("should have an award group", 1,groups.size());
            vo = (AwardGroupVO) groups.iterator().next();
            assertEquals("Member2",vo.getGroupName());

            member3.useMe();
            groups = facade.loadAwardsGroupAndNames().getAwardGroups(); // associated to member3
            assertNotNull(groups);
            assertEquals("should have an award group", 1,groups.size());
            vo = (AwardGroupVO) groups.iterator().next();
            assertEquals("Member3",vo.getGroupName());

            // Returning to member1 after members 2 and 3 have loaded checks that their lookups did
            // not replace member1's result.
            member1.useMe();
            groups = facade.loadAwardsGroupAndNames().getAwardGroups(); // associated to member1
            assertNotNull(groups);
            assertEquals("should have an award group", 1,groups.size());
            vo = (AwardGroupVO) groups.iterator().next();
            assertEquals("Member1",vo.getGroupName());
        } finally {
            // Runs whether or not an assertion failed, and deletes the members and awards recorded
            // since trackAdds().
            setup.removeAdds();
        }
    }
    
	public static void main(String[] args) throws Exception 
	{
	    // Logging is configured before the runner is started with this class's name.
	    DestinyConfigurator.configure();
		String[] testCaseName = { AwardsROCPTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() 
	{
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		// Test out a single method
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) 
		{
			// newSuite was just created empty, so countTestCases() is 0 and this branch is taken
			// whatever test_type holds. The suite is then built by getSpecificTestMethods from
			// this class.
			newSuite = getSpecificTestMethods(AwardsROCPTest.class);
		}

		// Storing the wrapper in the static field is what gives the test methods a non-null setup.
		setup = new EntityTestSetup(newSuite);
		// Add additional code around this method to run before or after a test
		return setup;
	}
}
