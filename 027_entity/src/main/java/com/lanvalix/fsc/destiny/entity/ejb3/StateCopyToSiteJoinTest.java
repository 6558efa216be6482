package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestStateCopyToSiteJoin;
import com.lanvalix.fsc.destiny.entity.data.TestStateParticipatingSite;
import com.lanvalix.fsc.destiny.entity.data.TestStateRepository;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Entity tests for StateCopyToSiteJoin: creating one with and without a lost date, and finding
 * joins by state site id.
 */
public class StateCopyToSiteJoinTest extends DestinyTestCase
{

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "CONSORTIUM";
	/**
	 * Assigned only in suite(), so the test methods expect to run inside the suite it returns; run
	 * on their own, setup is still null.
	 */
	private static EntityTestSetup setup = null;

	public StateCopyToSiteJoinTest(String name) 
		{ super(name); }

	@Override
	protected void setUp() throws Exception 
		{ super.setUp(); }

	@Override
	protected void tearDown() throws Exception 
		{ super.tearDown(); }

	public void testCreate() throws Exception
		{
		TestStateRepository repository = TestStateRepository.getInstance();
		
		TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
		TestTextbookBibAndCopy textCopy = new TestTextbookBibAndCopy();

		StateCopyToSiteJoin bean = null;
		StateCopyToSiteJoinVO value = null;

		try
			{
			value = StateCopyToSiteJoinVO.getInstance();

			// Track adds so they can be removed after the test completes
			setup.trackAdds();

			// Create test district
			setup.add(member);

			// The repository is added while the district is the current member, and everything
			// added after this runs with the repository as current member.
			TestConsortiumMember.useConsortiumMember(member);
			setup.add(repository);
			TestConsortiumMember.useConsortiumMember(repository);

			TestStateParticipatingSite pSite = TestStateParticipatingSite.getInstance(member.getConsortiumContextName(), member.getSiteID());
			setup.add(pSite);
			
			value.setStateSiteID(pSite.getStateSiteID());
			
			value.setStatus(100L);
			setup.add(textCopy);
			value.setStateCopyID(textCopy.getCopyID());
			bean = StateCopyToSiteJoin.create(value);
			assertEquals("StateCopyID", textCopy.getStateCopyID(), bean.getStateCopyID());
			assertEquals("ContextName", pSite.getStateSiteID(), bean.getStateSiteID());
			assertEquals("Status", 100L, bean.getStatus());
			// No lost date was set on the value, so none should be stored.
			assertNull("DateLost", bean.getDateLost());
			}
		finally
			{
			// Remove any data added for this test. Order is important, delete
			// the bean (if created) first before deleting bibs and school.
			EJBHelper.removeNoThrow(bean);

			setup.removeAdds();
			}
		}

	public void testCreateLost() throws Exception
		{
		TestStateRepository repository = TestStateRepository.getInstance();
		
		TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
		TestTextbookBibAndCopy textCopy = new TestTextbookBibAndCopy();

		StateCopyToSiteJoin bean = null;
		StateCopyToSiteJoinVO value = null;
		
		// Captured once so the value stored and the value asserted are the same instant.
		final Timestamp TODAY = TimestampHelper.getNow();
		
		try
			{
			value = StateCopyToSiteJoinVO.getInstance();

			// Track adds so they can be removed after the test completes
			setup.trackAdds();

			// Create test district
			setup.add(member);

			TestConsortiumMember.useConsortiumMember(member);
			setup.add(repository);
			TestConsortiumMember.useConsortiumMember(repository);

			TestStateParticipatingSite pSite = TestStateParticipatingSite.getInstance(member.getConsortiumContextName(), member.getSiteID());
			setup.add(pSite);
			
			value.setStateSiteID(pSite.getStateSiteID());
			
			value.setStatus(200L);
			value.setDateLost(TODAY);
			setup.add(textCopy);
			value.setStateCopyID(textCopy.getCopyID());
			bean = StateCopyToSiteJoin.create(value);
			
			assertEquals("StateCopyID", textCopy.getStateCopyID(), bean.getStateCopyID());
			assertEquals("ContextName", pSite.getStateSiteID(), bean.getStateSiteID());
			assertEquals("Status", 200L, bean.getStatus());
			
			assertNotNull("DateLost", bean.getDateLost());
			// Exact equality needs the timestamp to come back from create() unchanged.
			assertEquals("DateLost", TODAY, bean.getDateLost());
			}
		finally
			{
			// Remove any data added for this test. Order is important, delete
			// the bean (if created) first before deleting bibs and school.
			EJBHelper.removeNoThrow(bean);

			setup.removeAdds();
			}
		}
	
	public void testFindBySiteIDAndContextName() throws Exception
		{
		TestStateRepository repository = TestStateRepository.getInstance();
		
		TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
		TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

		// Three copies, used by index 0 to 2 below.
		TestTextbookBibAndCopies bibCopies = TestTextbookBibAndCopies.create(3);
		
		try
			{
			// Track the adds so they may be removed in the finally block
			setup.trackAdds();

			// Create the consortium members the sites are created for
			setup.add(member1);
			setup.add(member2);
			
			setup.add(repository);
			TestConsortiumMember.useConsortiumMember(repository);
			
			// Get rid of all existing sites to simplify the test
			DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM StateparticipatingSite");

			setup.add(bibCopies);

			// Two sites, one per district, so joins can be split between them.
			TestStateParticipatingSite pSite1 = TestStateParticipatingSite.getInstance(member1);
			setup.add(pSite1);
			TestStateParticipatingSite pSite2 = TestStateParticipatingSite.getInstance(member2);
			setup.add(pSite2);
			
			// Copies 0 and 2 go to pSite1 and copy 1 to pSite2, so pSite1 should have two joins.
			TestStateCopyToSiteJoin scj1 = TestStateCopyToSiteJoin.getInstance(bibCopies.copies[0], pSite1);
			TestStateCopyToSiteJoin scj2 = TestStateCopyToSiteJoin.getInstance(bibCopies.copies[1], pSite2);
			TestStateCopyToSiteJoin scj3 = TestStateCopyToSiteJoin.getInstance(bibCopies.copies[2], pSite1);
			
			setup.add(scj1);
			setup.add(scj2);
			setup.add(scj3);

			Collection c = StateCopyToSiteJoin.findByStateSiteID(pSite1.getStateSiteID());

			assertNotNull(c);
			assertEquals("size", 2, c.size());
			Iterator itr = c.iterator();
			// The checks below expect the joins back in creation order, scj1 before scj3.
			StateCopyToSiteJoin join = (StateCopyToSiteJoin) itr.next();
			assertEquals("copyID", scj1.getStateCopyID(), join.getStateCopyID());
			join = (StateCopyToSiteJoin) itr.next();
			assertEquals("copyID", scj3.getStateCopyID(), join.getStateCopyID());

			// After the delete only pSite1 and pSite2 exist, so pSite2's id plus one is expected
			// to match no site and give an empty collection.
			c = StateCopyToSiteJoin.findByStateSiteID(new Long(pSite2.getStateSiteID().longValue() + 1));
			assertNotNull(c);
			assertEquals("should not be found", 0, c.size());
			}
		finally
			{
			setup.removeAdds();
			}
		}
	
	public static void main(String[] args)
		{
		// Allow data left over by the tests to carry over
		System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
		DestinyConfigurator.configure();
		DestinyConfigurator.showDebug();
		String[] testCaseName = { StateCopyToSiteJoinTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
		}

	/***
     * Get a suite of all the tests
     * - either tests for a specific table/function name
     *
     * @return Test
     */
	public static Test suite()
		{
		// Any value of test_type makes the fixed list below give way to getSpecificTestMethods.
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// Add test methods in the order to be run
		newSuite.addTest(new StateCopyToSiteJoinTest("testCreate"));
		newSuite.addTest(new StateCopyToSiteJoinTest("testCreateLost"));
		
		newSuite.addTest(new StateCopyToSiteJoinTest("testFindBySiteIDAndContextName"));

		// Three tests were just added, so in practice only test_type decides whether the list is
		// replaced.
		if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)){
		// Run individual test methods on the domain object here!
		newSuite = getSpecificTestMethods(StateCopyToSiteJoinTest.class);
		} 
		// Wrap the suite in the entity test setup
		 setup = new EntityTestSetup(newSuite);
		
		return setup;
		}
	}
