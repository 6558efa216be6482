/*
 * Exercises the finders of the ServicingTeamTemplateJoin entity, which links an asset template, a
 * site and a servicing team. Each test records its additions with setup.trackAdds(), builds two
 * sites, two teams at those sites, asset templates and several joins, then checks the finder
 * results by comparing join IDs, and calls setup.removeAdds() in a finally block. The joins are
 * chosen so that each finder must pick some rows and leave others out. suite() decides which test
 * methods run and assigns the static EntityTestSetup that all tests share.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplate;
import com.lanvalix.fsc.destiny.entity.data.TestServicingTeam;
import com.lanvalix.fsc.destiny.entity.data.TestServicingTeamTemplateJoin;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class ServicingTeamTemplateJoinTest  extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
	/**
	 * Assigned only in suite() and read by every test, so suite() must run before any test method.
	 */
	private static EntityTestSetup setup = null;

	public ServicingTeamTemplateJoinTest(String name)
	{
		super(name);
	}

	//~ Methods ........................................................................................................
	@Override
  public void setUp() throws Exception
	{
		super.setUp();
	}

	@Override
  public void tearDown() throws Exception
	{
		super.tearDown();
	}
	
	public void testFindAll() throws Exception
	{
		try
		{
			// The finally block below pairs removeAdds with this call, so it runs even when an
			// assertion fails.
			setup.trackAdds();

			TestSite[] sites = TestSite.createArray(2);
			setup.add(sites);
		
			TestServicingTeam[] teams = TestServicingTeam.createArray(2);
			setup.add(teams[0], sites[0]);
			setup.add(teams[1], sites[1]);
			
			TestAssetTemplate at1 = TestAssetTemplate.getInstance();
			setup.add(at1);
			TestAssetTemplate at2 = TestAssetTemplate.getInstance();
			setup.add(at2);
			
			// Layout used by the tests: join1 is (at1, sites[0], teams[0]), join2 is (at1,
			// sites[1], teams[1]) and join3 is (at2, sites[0], teams[1]).
			TestServicingTeamTemplateJoin join1 = TestServicingTeamTemplateJoin.getInstance(at1, sites[0], teams[0]);
			setup.add(join1);
			TestServicingTeamTemplateJoin join2 = TestServicingTeamTemplateJoin.getInstance(at1, sites[1], teams[1]);
			setup.add(join2);
			TestServicingTeamTemplateJoin join3 = TestServicingTeamTemplateJoin.getInstance(at2, sites[0], teams[1]);
			setup.add(join3);
		
			// The count of 3 assumes no template join rows exist apart from the three added above.
			Collection<ServicingTeamTemplateJoin> col = ServicingTeamTemplateJoin.findByAll();
			assertEquals("Wrong number of ServicingTeamTemplateJoin returned", 3, col.size());
			boolean found1 = false;
			boolean found2 = false;
			boolean found3 = false;
		    // Each flag is set when a returned ID matches one of the built joins; with the size of
		    // 3, all three flags true means the result is exactly those joins.
		    for (ServicingTeamTemplateJoin join : col)
		    {
		    	if (join1.getServicingTeamTemplateJoinID().equals(join.getServicingTeamTemplateJoinID())) found1 = true;
		    	if (join2.getServicingTeamTemplateJoinID().equals(join.getServicingTeamTemplateJoinID())) found2 = true;
		    	if (join3.getServicingTeamTemplateJoinID().equals(join.getServicingTeamTemplateJoinID())) found3 = true;
		    }
		    assertTrue(found1);
		    assertTrue(found2);
		    assertTrue(found3);
		}
		finally {
		    setup.removeAdds();
		}
	}

	public void testFindByPrimaryKey() throws Exception
	{
		try
		{
			setup.trackAdds();

			TestSite[] sites = TestSite.createArray(2);
			setup.add(sites);
		
			TestServicingTeam[] teams = TestServicingTeam.createArray(2);
			setup.add(teams[0], sites[0]);
			setup.add(teams[1], sites[1]);
			
			TestAssetTemplate at1 = TestAssetTemplate.getInstance();
			setup.add(at1);
			TestAssetTemplate at2 = TestAssetTemplate.getInstance();
			setup.add(at2);
			
			TestServicingTeamTemplateJoin join1 = TestServicingTeamTemplateJoin.getInstance(at1, sites[0], teams[0]);
			setup.add(join1);
			TestServicingTeamTemplateJoin join2 = TestServicingTeamTemplateJoin.getInstance(at1, sites[1], teams[1]);
			setup.add(join2);
			TestServicingTeamTemplateJoin join3 = TestServicingTeamTemplateJoin.getInstance(at2, sites[0], teams[1]);
			setup.add(join3);
			
			// Each lookup by a built join's ID must return a join carrying that same ID, checked
			// for all three joins.
			ServicingTeamTemplateJoin join = 
				ServicingTeamTemplateJoin.findByPrimaryKey(join1.getServicingTeamTemplateJoinID());
			assertEquals("Wrong join", join1.getServicingTeamTemplateJoinID(), join.getServicingTeamTemplateJoinID());

			join = ServicingTeamTemplateJoin.findByPrimaryKey(join2.getServicingTeamTemplateJoinID());
			assertEquals("Wrong join", join2.getServicingTeamTemplateJoinID(), join.getServicingTeamTemplateJoinID());

			join = ServicingTeamTemplateJoin.findByPrimaryKey(join3.getServicingTeamTemplateJoinID());
			assertEquals("Wrong join", join3.getServicingTeamTemplateJoinID(), join.getServicingTeamTemplateJoinID());
		}
		finally {
		    setup.removeAdds();
		}
	}

	public void testFindByAssetTemplateAndSite() throws Exception
	{
		try
		{
			setup.trackAdds();

			TestSite[] sites = TestSite.createArray(2);
			setup.add(sites);
		
			TestServicingTeam[] teams = TestServicingTeam.createArray(2);
			setup.add(teams[0], sites[0]);
			setup.add(teams[1], sites[1]);
			
			TestAssetTemplate at1 = TestAssetTemplate.getInstance();
			setup.add(at1);
			TestAssetTemplate at2 = TestAssetTemplate.getInstance();
			setup.add(at2);
			
			TestServicingTeamTemplateJoin join1 = TestServicingTeamTemplateJoin.getInstance(at1, sites[0], teams[0]);
			setup.add(join1);
			TestServicingTeamTemplateJoin join2 = TestServicingTeamTemplateJoin.getInstance(at1, sites[1], teams[1]);
			setup.add(join2);
			TestServicingTeamTemplateJoin join3 = TestServicingTeamTemplateJoin.getInstance(at2, sites[0], teams[1]);
			setup.add(join3);
			
			// Each (template, site) pair occurs in one join only: (at1, sites[0]) gives join1,
			// (at1, sites[1]) gives join2 and (at2, sites[0]) gives join3, so every call has a
			// single answer.
			ServicingTeamTemplateJoin join = 
				ServicingTeamTemplateJoin.findByAssetTemplateAndSite(at1.getAssetTemplateID(), sites[0].getSiteID());
			assertEquals("Wrong join", join1.getServicingTeamTemplateJoinID(), join.getServicingTeamTemplateJoinID());
			
			join = ServicingTeamTemplateJoin.findByAssetTemplateAndSite(at1.getAssetTemplateID(), sites[1].getSiteID());
			assertEquals("Wrong join", join2.getServicingTeamTemplateJoinID(), join.getServicingTeamTemplateJoinID());

			join = ServicingTeamTemplateJoin.findByAssetTemplateAndSite(at2.getAssetTemplateID(), sites[0].getSiteID());
			assertEquals("Wrong join", join3.getServicingTeamTemplateJoinID(), join.getServicingTeamTemplateJoinID());
		}
		finally {
		    setup.removeAdds();
		}
	}

	public void testFindByAssetTemplateID() throws Exception
	{
		try
		{
			setup.trackAdds();

			TestSite[] sites = TestSite.createArray(2);
			setup.add(sites);
		
			TestServicingTeam[] teams = TestServicingTeam.createArray(2);
			setup.add(teams[0], sites[0]);
			setup.add(teams[1], sites[1]);
			
			TestAssetTemplate at1 = TestAssetTemplate.getInstance();
			setup.add(at1);
			TestAssetTemplate at2 = TestAssetTemplate.getInstance();
			setup.add(at2);
			
			TestServicingTeamTemplateJoin join1 = TestServicingTeamTemplateJoin.getInstance(at1, sites[0], teams[0]);
			setup.add(join1);
			TestServicingTeamTemplateJoin join2 = TestServicingTeamTemplateJoin.getInstance(at1, sites[1], teams[1]);
			setup.add(join2);
			TestServicingTeamTemplateJoin join3 = TestServicingTeamTemplateJoin.getInstance(at2, sites[0], teams[1]);
			setup.add(join3);
		
			// at1 appears in join1 and join2, so 2 rows are expected, and join3, which uses at2,
			// must be absent.
			Collection<ServicingTeamTemplateJoin> col = 
				ServicingTeamTemplateJoin.findByAssetTemplateID(at1.getAssetTemplateID());
			assertEquals("Wrong number of ServicingTeamTemplateJoin returned", 2, col.size());
			boolean found1 = false;
			boolean found2 = false;
			boolean found3 = false;
		    for (ServicingTeamTemplateJoin join : col)
		    {
		    	if (join1.getServicingTeamTemplateJoinID().equals(join.getServicingTeamTemplateJoinID())) found1 = true;
		    	if (join2.getServicingTeamTemplateJoinID().equals(join.getServicingTeamTemplateJoinID())) found2 = true;
		    	if (join3.getServicingTeamTemplateJoinID().equals(join.getServicingTeamTemplateJoinID())) found3 = true;
		    }
		    assertTrue(found1);
		    assertTrue(found2);
		    // A false found3 shows the finder filters on the template and does not return every
		    // join at sites[0].
		    assertFalse(found3);
		}
		finally {
		    setup.removeAdds();
		}
	}

	public void testFindBySiteAndServicingTeam() throws Exception
	{
		try
		{
			setup.trackAdds();

			TestSite[] sites = TestSite.createArray(2);
			setup.add(sites);
		
			TestServicingTeam[] teams = TestServicingTeam.createArray(2);
			setup.add(teams[0], sites[0]);
			setup.add(teams[1], sites[1]);
			
			TestAssetTemplate at1 = TestAssetTemplate.getInstance();
			setup.add(at1);
			TestAssetTemplate at2 = TestAssetTemplate.getInstance();
			setup.add(at2);
			TestAssetTemplate at3 = TestAssetTemplate.getInstance();
			setup.add(at3);
			
			TestServicingTeamTemplateJoin join1 = TestServicingTeamTemplateJoin.getInstance(at1, sites[0], teams[0]);
			setup.add(join1);
			TestServicingTeamTemplateJoin join2 = TestServicingTeamTemplateJoin.getInstance(at1, sites[1], teams[1]);
			setup.add(join2);
			TestServicingTeamTemplateJoin join3 = TestServicingTeamTemplateJoin.getInstance(at2, sites[0], teams[1]);
			setup.add(join3);
			// join4 shares sites[0] and teams[0] with join1 but uses at3, so the site-and-team
			// query below must return more than one row.
			TestServicingTeamTemplateJoin join4 = TestServicingTeamTemplateJoin.getInstance(at3, sites[0], teams[0]);
			setup.add(join4);
			// join5 is built from raw IDs instead of objects and uses
			// ConfigSiteSpecs.SITE_ID_MY_DISTRICT in place of a test site, giving a join with the
			// same team and template as join1 but at district level.
			TestServicingTeamTemplateJoin join5 = TestServicingTeamTemplateJoin.getInstance(at1.getAssetTemplateID(), ConfigSiteSpecs.SITE_ID_MY_DISTRICT, teams[0].getServicingTeamID());
			setup.add(join5);
		
			// For (sites[0], teams[0]) the expected rows are join1 and join4; join2 and join3
			// belong to teams[1], and join5 is at the district, not at sites[0].
			Collection<ServicingTeamTemplateJoin> col = 
				ServicingTeamTemplateJoin.findBySiteAndServicingTeam(sites[0].getSiteID(), teams[0].getServicingTeamID());
			assertEquals("Wrong number of ServicingTeamTemplateJoin returned", 2, col.size());
			
			boolean found1 = false;
			boolean found2 = false;
			boolean found3 = false;
			boolean found4 = false;
			boolean found5 = false;
		    for (ServicingTeamTemplateJoin join : col)
		    {
		    	if (join1.getServicingTeamTemplateJoinID().equals(join.getServicingTeamTemplateJoinID())) found1 = true;
		    	if (join2.getServicingTeamTemplateJoinID().equals(join.getServicingTeamTemplateJoinID())) found2 = true;
		    	if (join3.getServicingTeamTemplateJoinID().equals(join.getServicingTeamTemplateJoinID())) found3 = true;
		    	if (join4.getServicingTeamTemplateJoinID().equals(join.getServicingTeamTemplateJoinID())) found4 = true;
		    	if (join5.getServicingTeamTemplateJoinID().equals(join.getServicingTeamTemplateJoinID())) found5 = true;
		    }
		    assertTrue(found1);
		    assertFalse(found2);
		    assertFalse(found3);
		    assertTrue(found4);
		    assertFalse(found5);
		    
		    // Querying with the district site ID and teams[0] must return join5 alone.
		    col = 
				ServicingTeamTemplateJoin.findBySiteAndServicingTeam(
						ConfigSiteSpecs.SITE_ID_MY_DISTRICT, teams[0].getServicingTeamID());
			assertEquals("Wrong number of ServicingTeamTemplateJoin returned", 1, col.size());
			
			boolean foundAnythingElse = false;
			// found5 is reset because the earlier loop already set it to false, and this loop must
			// prove join5 is present in the new result.
			found5 = false;
		    for (ServicingTeamTemplateJoin join : col)
		    {
		    	if (join5.getServicingTeamTemplateJoinID().equals(join.getServicingTeamTemplateJoinID())) found5 = true;
		    	// A returned join with a null ID is not counted; any other ID that differs from
		    	// join5's marks an extra row.
		    	if (join.getServicingTeamTemplateJoinID() != null &&
		    			!join.getServicingTeamTemplateJoinID().equals(join5.getServicingTeamTemplateJoinID())) foundAnythingElse = true;
		    }
		    assertTrue(found5);
		    assertFalse(foundAnythingElse);
		}
		finally {
		    setup.removeAdds();
		}
	}

	public static void main(String[] args) throws Exception
	{
	    // Configuration runs before the runner starts, so it is in place for every test in this
	    // class.
	    DestinyConfigurator.configure();
		
		String[] testCaseName = { ServicingTeamTemplateJoinTest.class.getName()
		};
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * The suite() method is called automatically by JUnit when the TestRunner loads this suite.
	 */
	public static Test suite()
	{
		// Read from the system property test_type; null when it is not set.
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		
		// only this method runs unless a test type is given
		newSuite.addTest(new ServicingTeamTemplateJoinTest("testFindBySiteAndServicingTeam"));
		
		// With one test already added, countTestCases() is 1, so this branch runs only when
		// test_type is set, and the suite is then replaced by the methods from
		// getSpecificTestMethods.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
		    // get all the test methods for this testCase class
			newSuite = getSpecificTestMethods(ServicingTeamTemplateJoinTest.class);
		}

		// Storing the wrapper in the static field is what lets each test method call
		// setup.trackAdds() and the other setup methods.
		setup = new EntityTestSetup(newSuite);
		return setup;
	}

}
