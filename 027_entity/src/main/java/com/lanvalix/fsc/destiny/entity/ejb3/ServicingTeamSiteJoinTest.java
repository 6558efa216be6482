/*
 * Exercises the finders of the ServicingTeamSiteJoin entity against database rows that each test
 * builds through the shared EntityTestSetup. Every test opens with setup.trackAdds(), adds sites
 * and servicing teams (the team-with-site adds give the joins that the finders must return), calls
 * a finder, and closes with setup.removeAdds() in a finally block. Expected join IDs come from SQL
 * run on setup.getConnection() rather than from the entity code under test. suite() builds the
 * test list and stores the wrapping EntityTestSetup in the static field that every test method
 * reads.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestServicingTeam;
import com.lanvalix.fsc.destiny.entity.data.TestServicingTeamSiteJoin;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class ServicingTeamSiteJoinTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
	/**
	 * Shared by every test method but assigned only in suite(), so the tests depend on suite()
	 * having run first; it is the EntityTestSetup that wraps the whole suite.
	 */
	private static EntityTestSetup setup = null;

	public ServicingTeamSiteJoinTest(String name)
	{
		super(name);
	}

	//~ Methods ........................................................................................................
	@Override
  public void setUp()
		throws Exception
	{
		super.setUp();
	}

	@Override
  public void tearDown()
		throws Exception
	{
		super.tearDown();
	}

	public void testFindByPrimaryKey()
		throws Exception
	{
		try {
			// trackAdds comes before any add, and the matching removeAdds sits in the finally
			// block, so it runs whether the assertions pass or throw.
			setup.trackAdds();
		
			TestSite[] sites = TestSite.createArray(2);
			TestServicingTeam[] teams = TestServicingTeam.createArray(2);
			setup.add(sites);
			setup.add(teams[0], sites[0]);
			setup.add(teams[1], sites[1]);

			// Index 0 is the join for sites[0] and teams[0], index 1 the join for sites[1] and
			// teams[1]; each is read by SQL filtering on both siteID and ServicingTeamID, not
			// through the finder being tested.
			Long[] servicingTeamSiteJoinIDs = { new Long(
					DbUtilCommon.getQueryCount(
					setup.getConnection(),
					"SELECT ServicingTeamSiteJoinID FROM ServicingTeamSiteJoin WHERE "
					+ "siteID = " + sites[0].getSiteID() + " AND ServicingTeamID = "
					+ teams[0].getServicingTeamID())),
					new Long(
					DbUtilCommon.getQueryCount(
					setup.getConnection(),
					"SELECT ServicingTeamSiteJoinID FROM ServicingTeamSiteJoin WHERE "
					+ "siteID = " + sites[1].getSiteID() + " AND ServicingTeamID = "
					+ teams[1].getServicingTeamID()))
			};
			
			ServicingTeamSiteJoin stsj = null;
			stsj =
				ServicingTeamSiteJoin.findByPrimaryKey(servicingTeamSiteJoinIDs[0]);

			// The finder's result must carry the same ID that was used to look it up.
			assertEquals("Invalid ServicingTeamSiteJoin", servicingTeamSiteJoinIDs[0], stsj.getServicingTeamSiteJoinID());

			stsj =
				ServicingTeamSiteJoin.findByPrimaryKey(servicingTeamSiteJoinIDs[1]);
			assertEquals("Invalid ServicingTeamSiteJoin", servicingTeamSiteJoinIDs[1], stsj.getServicingTeamSiteJoinID());
		} finally {
			setup.removeAdds();
		}
	}

	public void testFindByServicingTeamAndSite()
		throws Exception
	{
		try {
			setup.trackAdds();

			TestSite[] sites = TestSite.createArray(2);
			setup.add(sites);

			TestServicingTeam[] teams = TestServicingTeam.createArray(2);
			setup.add(teams[0], sites[0]);
			setup.add(teams[1], sites[1]);

			ServicingTeamSiteJoin join1 =
				ServicingTeamSiteJoin.findByServicingTeamAndSite(
					teams[0].getServicingTeamID(),
					sites[0].getSiteID());
			ServicingTeamSiteJoin join2 =
				ServicingTeamSiteJoin.findByServicingTeamAndSite(
					teams[1].getServicingTeamID(),
					sites[1].getSiteID());

			// The finder's answer is checked against a direct SQL read of the same site and team
			// pair.
			assertEquals("ServicingTeamSiteJoin not found.", join1.getServicingTeamSiteJoinID(),
					new Long(
					DbUtilCommon.getQueryCount(
					setup.getConnection(),
					"SELECT ServicingTeamSiteJoinID FROM ServicingTeamSiteJoin WHERE "
					+ "SiteID = " + sites[0].getSiteID() + " AND ServicingTeamID = "
					+ teams[0].getServicingTeamID())));
					
			assertEquals("ServicingTeamSiteJoin not found.", join2.getServicingTeamSiteJoinID(),
					new Long(
					DbUtilCommon.getQueryCount(
					setup.getConnection(),
					"SELECT ServicingTeamSiteJoinID FROM ServicingTeamSiteJoin WHERE "
					+ "SiteID = " + sites[1].getSiteID() + " AND ServicingTeamID = "
					+ teams[1].getServicingTeamID())));

			// test district level servicing team site joins
			// check that they can be found as well as site level
			TestServicingTeamSiteJoin districtJoin = TestServicingTeamSiteJoin
				.getInstance(teams[0].getServicingTeamID(), ConfigSiteSpecs.SITE_ID_MY_DISTRICT);
			setup.add(districtJoin);

			ServicingTeamSiteJoin join3 =
				ServicingTeamSiteJoin.findByServicingTeamAndSite(
					teams[0].getServicingTeamID(),
					ConfigSiteSpecs.SITE_ID_MY_DISTRICT);
			// The expected ID is read with SiteID IS NULL, so this test expects a join made for
			// ConfigSiteSpecs.SITE_ID_MY_DISTRICT to be stored without a site ID.
			assertEquals("ServicingTeamSiteJoin not found.", join3
				.getServicingTeamSiteJoinID(), new Long(DbUtilCommon.getQueryCount(setup
				.getConnection(), "SELECT ServicingTeamSiteJoinID FROM "
				+ "ServicingTeamSiteJoin WHERE SiteID IS NULL AND ServicingTeamID = "
				+ teams[0].getServicingTeamID())));

		} finally {
			setup.removeAdds();
		}
	}

	public void testFindAll()
		throws Exception
	{
		try {
			setup.trackAdds();

			TestSite[] sites = TestSite.createArray(2);
			setup.add(sites);

			TestServicingTeam[] teams = TestServicingTeam.createArray(2);
			setup.add(teams[0], sites[0]);
			setup.add(teams[1], sites[1]);

			ServicingTeamSiteJoin join1 =
				ServicingTeamSiteJoin.findByServicingTeamAndSite(
					teams[0].getServicingTeamID(),
					sites[0].getSiteID());
			ServicingTeamSiteJoin join2 =
				ServicingTeamSiteJoin.findByServicingTeamAndSite(
					teams[1].getServicingTeamID(),
					sites[1].getSiteID());
			
			// The count of 2 holds only if the two team-with-site adds above are the only join
			// rows in the table at this point.
			Collection<ServicingTeamSiteJoin> col = ServicingTeamSiteJoin.findAll();
			assertEquals("Invalid number of ServicingTeamSiteJoins returned", 2, col.size());
			
			boolean foundJoin1 = false;
			boolean foundJoin2 = false;
			// Together with the size check, both flags being set means the result holds exactly
			// join1 and join2.
			for (ServicingTeamSiteJoin join : col)
			{
			    if (join1.getServicingTeamSiteJoinID().equals(join.getServicingTeamSiteJoinID()))
			    	foundJoin1 = true;
			    if (join2.getServicingTeamSiteJoinID().equals(join.getServicingTeamSiteJoinID()))
			    	foundJoin2 = true;
			}
			
			assertTrue(foundJoin1);
			assertTrue(foundJoin2);
			
		} finally {
			setup.removeAdds();
		}
	}
	
    
	public void testFindByServicingTeamID()
		throws Exception
	{
		try {
		    setup.trackAdds();
		
			TestSite[] sites = TestSite.createArray(2);
			setup.add(sites);
			
			TestServicingTeam team1 = TestServicingTeam.getInstance();
			setup.add(team1);
			TestServicingTeam team2 = TestServicingTeam.getInstance();
			setup.add(team2);
			
			// Team1 gets three joins (sites[0], sites[1] and a null site), and team2 gets one at
			// sites[0], so the two finder calls below must keep the teams' rows apart.
			TestServicingTeamSiteJoin stsj1 = TestServicingTeamSiteJoin.getInstance(team1.getServicingTeamID(), sites[0].getSiteID());
			setup.add(stsj1);
			TestServicingTeamSiteJoin stsj2 = TestServicingTeamSiteJoin.getInstance(team1.getServicingTeamID(), sites[1].getSiteID());
			setup.add(stsj2);
			TestServicingTeamSiteJoin stsj3 = TestServicingTeamSiteJoin.getInstance(team1.getServicingTeamID(), null);
			setup.add(stsj3);
			TestServicingTeamSiteJoin stsj4 = TestServicingTeamSiteJoin.getInstance(team2.getServicingTeamID(), sites[0].getSiteID());
			setup.add(stsj4);

			Collection<ServicingTeamSiteJoin> joins= ServicingTeamSiteJoin.findByServicingTeamID(team1.getServicingTeamID());
			// The asserted 4 counts every join row that holds team1's ID, including any not built
			// in this method.
			assertEquals("Should have found 3 ServicingTeamSiteJoins for team 1.", 4, joins.size());
			Iterator iterator = joins.iterator();
			// Each returned join must carry team1's ID, so no row of team2 may appear.
			while (iterator.hasNext())
			{
			    ServicingTeamSiteJoin join = (ServicingTeamSiteJoin) iterator.next();
			    assertEquals("wrong teamID for join 1 " + join.getServicingTeamID(), team1.getServicingTeamID(), join.getServicingTeamID());
			}

			// Team2 has one join built here (stsj4), and the asserted total is 2.
			joins = ServicingTeamSiteJoin.findByServicingTeamID(team2.getServicingTeamID());
			assertEquals("Should have found 2 ServicingTeamSiteJoins for team 2.", 2, joins.size());
			Iterator iterator1 = joins.iterator();
			while (iterator1.hasNext())
			{
			    ServicingTeamSiteJoin join = (ServicingTeamSiteJoin) iterator1.next();
			    assertEquals("wrong teamID for join 2 " + join.getServicingTeamID(), team2.getServicingTeamID(), join.getServicingTeamID());
			}

		} finally {
		    setup.removeAdds();
		}
	}

	public static void main(String[] args) throws Exception
	{
	    // DestinyConfigurator.configure() runs before the runner, so its configuration is in place
	    // before any test executes.
	    DestinyConfigurator.configure();
		
		String[] testCaseName = { ServicingTeamSiteJoinTest.class.getName()
		};
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * The suite() method is called automatically by JUnit when the TestRunner loads this suite.
	 */
	public static Test suite()
	{
		// The system property test_type is read; null when it is not set.
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		
		// A fresh TestSuite has no tests, so countTestCases() is 0 here and this branch always
		// runs, filling the suite from getSpecificTestMethods.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
		    // get all the test methods for this testCase class
			newSuite = getSpecificTestMethods(ServicingTeamSiteJoinTest.class);
		}

		// Wrapping the suite in EntityTestSetup and storing it in the static field is what gives
		// the test methods their setup object.
		setup = new EntityTestSetup(newSuite);
		return setup;
	}
}
