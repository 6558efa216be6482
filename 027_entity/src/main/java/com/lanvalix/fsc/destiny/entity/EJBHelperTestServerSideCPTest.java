/*
 * Checks that the entity level-one cache keeps separate entries per consortium member and that an
 * eviction drops an entity only for its own member. The test gives two members a ConfigSite under
 * the same site ID, switching the current member through the shared EntityTestSetup. It deletes
 * member1's row with plain SQL, shows finds still succeed, evicts while member2 is current, and
 * expects only member1's lookup to fail.
 */
package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.ServerSideTest;

import javax.ejb.FinderException;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test class for "EJBHelper".  
 */
@ServerSideTest
public class EJBHelperTestServerSideCPTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	public static final String TEST_MODE = "CONSORTIUM";

	/**
	 * Assigned only by suite(); the test gets its connection and member switching from it, so it
	 * must run through suite() or main().
	 */
	private static EntityTestSetup setup = null;

	/**
	 * Constructor for EJBHelperTestServerSideCPTest.
	 * @param name
	 */
	public EJBHelperTestServerSideCPTest(String name)
	{
		super(name);
	}

	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception
	{
		super.tearDown();
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void testEvictFromLevelOneCacheHandlesContextSwitch() throws Exception
	{
		// Both members use this same key, so any mix-up between their cached entries would show as
		// a wrong site name.
		Long siteID = new Long(202);
		try
		{
			// Paired with removeAdds() in the finally block, which removes both test members even
			// when an assertion fails.
			setup.trackAdds();
			TestConsortiumMember member1 = TestConsortiumMember.getInstance();
            setup.add(member1);

            setup.useConsortiumMember(member1);
            
            ConfigSite cs1 = ConfigSite.create("site1", "site1", siteID);
            EJBHelper.forceWrite();

            TestConsortiumMember member2 = TestConsortiumMember.getInstance();
            setup.add(member2);

            setup.useConsortiumMember(member2);
            
            ConfigSite cs2 = ConfigSite.create("site2", "site2", siteID);
            EJBHelper.forceWrite();
            
            setup.useConsortiumMember(member1);
            
            cs1 = ConfigSite.findByPrimaryKey(siteID);
            
            try
            {
                cs1 = ConfigSite.findByPrimaryKey(siteID);
                assertEquals("wrong cs", "site1", cs1.getSiteName());
            }
            catch (FinderException ex)
            {
                fail("should have found site in level 1 on site1");
            }
            
            // Runs while member1 is current; the next find must still return site1, which the test
            // takes as the entity coming from the level-one cache rather than the table.
            DbUtil.executeUpdate(setup.getConnection(),
		          				    "DELETE FROM ConfigSite WHERE siteID = " + siteID);

            try
            {
                cs1 = ConfigSite.findByPrimaryKey(siteID);
                assertEquals("wrong cs", "site1", cs1.getSiteName());
            }
            catch (FinderException ex)
            {
                fail("should have found site in level 1 on site1");
            }

            setup.useConsortiumMember(member2);
            
            try
            {
                cs2 = ConfigSite.findByPrimaryKey(siteID);
                assertEquals("wrong cs", "site2", cs2.getSiteName());
            }
            catch (FinderException ex)
            {
                fail("should have found site in level 1 on site2");
            }

            // Called while member2 is current, yet the checks below expect member2's entry to stay
            // and member1's to go, so the eviction must follow cs1's own member.
            EJBHelper.evictFromLevelOneCache(cs1);

            try
            {
                cs2 = ConfigSite.findByPrimaryKey(siteID);
                assertEquals("wrong cs", "site2", cs2.getSiteName());
            }
            catch (FinderException ex)
            {
                fail("Should not have been evicted from level 1 at site2");
            }
           
            setup.useConsortiumMember(member1);

            try
            {
                // The row is gone and the cached copy evicted, so this find is expected to throw
                // FinderException; any returned entity fails the test.
                cs1 = ConfigSite.findByPrimaryKey(siteID);
                fail("Should have been evicted from level 1 at site1");
            }
            catch (FinderException ex)
            {
                // expected: the row was deleted and evicted from the cache
            }
         
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	

	/**
	 * Use this main in your IDE, ok?
	 * @param args
	 */
	public static void main(String[] args)
	{
		DestinyConfigurator.configure();
		String[] testCaseName = { (EJBHelperTestServerSideCPTest.class).getName()};
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		newSuite.addTest(new EJBHelperTestServerSideCPTest("testEvictFromLevelOneCacheHandlesContextSwitch"));
		// newSuite is never null and holds one test, so getSpecificTestMethods replaces it only
		// when test_type is set; otherwise just the named test runs.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
			newSuite = getSpecificTestMethods(EJBHelperTestServerSideCPTest.class);
		}
		setup = new EntityTestSetup(newSuite);

		return setup;
	}
	
}
