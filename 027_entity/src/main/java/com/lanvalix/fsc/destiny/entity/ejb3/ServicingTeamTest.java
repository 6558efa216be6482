/*
 * Checks the ServicingTeam finders (by name, by primary key and all) against teams stored through
 * a shared EntityTestSetup. suite() builds the test set, wraps it in an EntityTestSetup and keeps
 * it in the static field, so suite() has to run before any test method, because setUp reads siteID
 * from it. Each test calls trackAdds(), stores TestServicingTeam rows for that site, runs a finder
 * and compares servicing team IDs. It then calls removeAdds() in a finally block, so the stored
 * rows are removed even when an assertion fails.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestServicingTeam;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class ServicingTeamTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Stays null until suite() assigns it; setUp and every test method dereference it without a
     * check.
     */
    private static EntityTestSetup setup = null;

    private Long siteID;

    // ServicingTeamTest
    // ======================================================================
    public ServicingTeamTest (String name)
    {
        super(name);
    }

    @Override
    public void setUp()
            throws Exception
    {
        super.setUp();
        // Refreshed before each test; every setup.add in this class stores its team under this
        // site.
        siteID = setup.getSiteID();
    }

    @Override
    public void tearDown()
            throws Exception
    {
        super.tearDown();
    }

    public void testFindByNameWorksWhenSortKeyIsDifferentThanName()
        throws Exception
    {
        try {
            // Paired with removeAdds() in the finally block, so the adds made between the two
            // calls are the ones removed.
            setup.trackAdds();

            TestServicingTeam team = TestServicingTeam.getInstance();
            team.setName("ALKSJDHKAWUFHA/ALSKJOZ");
            setup.add(team, siteID);

            ServicingTeam bean = ServicingTeam.findByName(team.getName());
            // assertNotSame compares object references, so it passes whenever the name and the
            // sort key are distinct objects.
            assertNotSame("Sort Key not different.",
                          bean.getName(),
                          bean.getNameSortKey());
            // The found bean is matched to the stored team by servicing team ID, not by name.
            assertEquals(team.getServicingTeamID(), 
                         bean.getServicingTeamID());
        } finally {
            setup.removeAdds();
        }
    }

    public void testFindByNameWorksAbove50Chars()
        throws Exception
    {
        try {
            setup.trackAdds();

            TestServicingTeam team = TestServicingTeam.getInstance();
            // A 60-digit name is longer than the 50-character value searched for further down.
            String chars60 = RandomHelper.getDigits(60);
            team.setName(chars60);
            setup.add(team, siteID);

            ServicingTeam bean = ServicingTeam.findByName(chars60);
            assertEquals("Should be able to find by original long name",
                         team.getServicingTeamID(), 
                         bean.getServicingTeamID());

            // Searching with the name cut to 50 of its 60 characters is expected to return the
            // same team ID as the full name.
            bean = ServicingTeam.findByName(StringHelper.leftMost(chars60, 50));
            assertEquals("Should be able to find by truncated name", 
                         team.getServicingTeamID(), 
                         bean.getServicingTeamID());
        } finally {
            setup.removeAdds();
        }
    }

    public void testFindByName()
        throws Exception
    {
        try {
            setup.trackAdds();

            TestServicingTeam team1 = TestServicingTeam.getInstance();
            setup.add(team1, siteID);
            
            TestServicingTeam team2 = TestServicingTeam.getInstance();
            setup.add(team2, siteID);

            // Two teams are stored, so each lookup has to return the matching one rather than just
            // any team.
            ServicingTeam bean = ServicingTeam.findByName(team1.getName());
            assertEquals(team1.getServicingTeamID(), 
                         bean.getServicingTeamID());

            bean = ServicingTeam.findByName(team2.getName());
            assertEquals(team2.getServicingTeamID(), 
                         bean.getServicingTeamID());
        } finally {
            setup.removeAdds();
        }
    }

    public void testFindByPrimaryKey()
        throws Exception
    {
        try {
            setup.trackAdds();

            TestServicingTeam team1 = TestServicingTeam.getInstance();
            setup.add(team1, siteID);
            
            TestServicingTeam team2 = TestServicingTeam.getInstance();
            setup.add(team2, siteID);

            ServicingTeam bean = ServicingTeam.findByPrimaryKey(team1.getServicingTeamID());
            assertEquals(team1.getServicingTeamID(), 
                         bean.getServicingTeamID());

            bean = ServicingTeam.findByPrimaryKey(team2.getServicingTeamID());
            assertEquals(team2.getServicingTeamID(), 
                         bean.getServicingTeamID());
        } finally {
            setup.removeAdds();
        }
    }

    public void testFindAll()
        throws Exception
    {
        try {
            setup.trackAdds();

            TestServicingTeam team1 = TestServicingTeam.getInstance();
            setup.add(team1, siteID);
            
            TestServicingTeam team2 = TestServicingTeam.getInstance();
            setup.add(team2, siteID);

            Collection<ServicingTeam> teams = ServicingTeam.findAll();
            // Exactly two are expected, so this passes only when no servicing teams exist besides
            // the two added here.
            assertEquals("Should have found 2 ServicingTeams.", 2, teams.size());

            boolean foundTeam1 = false;
            boolean foundTeam2 = false;
            // Each returned team is compared against both stored IDs; together with the size check
            // above, both flags being true means the two results are the two added teams.
            for (ServicingTeam team : teams) {
                if (team1.getServicingTeamID().equals(team.getServicingTeamID())) {
                    foundTeam1 = true;
                }
                if (team2.getServicingTeamID().equals(team.getServicingTeamID())) {
                    foundTeam2 = true;
                }
            }

            assertTrue(foundTeam1);
            assertTrue(foundTeam2);
        } finally {
            setup.removeAdds();
        }
    }

    // main
    // ======================================================================
    public static void main (java.lang.String[] args)
        throws Exception
    {
        // Hands this class's name to DestinyTestRunner so the tests can run as a standalone
        // program.
        String testCaseName[] = { ServicingTeamTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    // suite
    // ======================================================================
    public static Test suite ()
    {
        // Always polls for specific unit test method calls -- see
        // getSpecificTestMethods() method in superclass for details
        String testType = System.getProperty("test_type");
        // A new TestSuite holds no tests, so countTestCases() is 0 and the condition below always
        // holds; the suite therefore always comes from getSpecificTestMethods, whether or not
        // test_type is set.
        TestSuite newSuite = new TestSuite();
        if (null != testType
            || null == newSuite
            || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(ServicingTeamTest.class);
        }
        // Storing the wrapper in the static field is what gives setUp and the test methods their
        // setup instance.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }

}
