/*
 * Checks the ServicingTeamMember finders against a small fixture that each test builds from
 * scratch. Each test creates two sites and two teams, joins team i to site i, and looks up the two
 * ServicingTeamSiteJoin rows to get their IDs. It then adds patrons and members under those joins,
 * each member carrying a boolean flag. The members passed true are the ones findByTeamLead is
 * expected to return. The shared static setup comes from suite(). Each test wraps its inserts in
 * trackAdds and removeAdds inside a finally block, so the fixture is removed even when an
 * assertion fails.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestServicingTeam;
import com.lanvalix.fsc.destiny.entity.data.TestServicingTeamMember;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests the finder methods of the ServicingTeamMember entity
 *
 * @see DestinyTestCase
 */
public final class ServicingTeamMemberTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    // Required methods for JUnit tests

    private static EntityTestSetup setup = null;

    /**
     * Instantiate a test to be run by the JUnit tools.
     */
    public ServicingTeamMemberTest(String name)
    {
        super(name);
    }

    // --- Optional overrides for JUnit tests ---
    /**
     * Set up for JUnit testing.
     */
    @Override
    public void setUp() throws Exception
    {
        // Let the super class do set up work.
        super.setUp();
    }

    /**
     * Tear down after JUnit testing.
     */
    @Override
    public void tearDown() throws Exception
    {
        super.tearDown();
    }

    /**
     * tests the findByServicingTeamSiteJoinID method for 2 site-join
     * relationships
     */
    public void testFindAllByServicingTeamSiteJoinID() throws Exception
    {
        // Paired with removeAdds in the finally block, so the sites, teams, patrons and members
        // added below are released even if an assertion fails.
        try {
            setup.trackAdds();

            // create sites and teams
            TestSite[] sites = TestSite.createArray(2);
            TestServicingTeam[] teams = TestServicingTeam.createArray(2);

            setup.add(sites);
            // Team 0 is joined to site 0 and team 1 to site 1. This gives two separate site joins,
            // whose IDs key the members below.
            setup.add(teams[0], sites[0]);
            setup.add(teams[1], sites[1]);

            // get the sitejoins so we can get their pks
            ServicingTeamSiteJoin join1 =
                    ServicingTeamSiteJoin.findByServicingTeamAndSite(
                    teams[0].getServicingTeamID(),
                    sites[0].getSiteID());
            // The join rows come from the finder because their IDs are assigned when the team is
            // added to the site. The members need those IDs.
            ServicingTeamSiteJoin join2 =
                    ServicingTeamSiteJoin.findByServicingTeamAndSite(
                    teams[1].getServicingTeamID(),
                    sites[1].getSiteID());


            // create patrons
            TestPatron pat1 = TestPatron.getInstance();
            setup.add(pat1);

            TestPatron pat2 = TestPatron.getInstance();
            setup.add(pat2);

            // create servicingteammembers
            TestServicingTeamMember member1 = TestServicingTeamMember.getInstance(
                    join1.getServicingTeamSiteJoinID(), pat1, true);
            // The member layout is a two-by-two grid: join1 has pat1 (true) and pat2 (false), and
            // join2 has pat1 (false) and pat2 (true). Each join therefore has exactly two members,
            // one per patron.
            setup.add(member1);

            TestServicingTeamMember member2 = TestServicingTeamMember.getInstance(
                    join2.getServicingTeamSiteJoinID(), pat1, false);
            setup.add(member2);

            TestServicingTeamMember member3 = TestServicingTeamMember.getInstance(
                    join1.getServicingTeamSiteJoinID(), pat2, false);
            setup.add(member3);

            TestServicingTeamMember member4 = TestServicingTeamMember.getInstance(
                    join2.getServicingTeamSiteJoinID(), pat2, true);
            setup.add(member4);

            // check to make sure that both members are found for a
            // findByServicingTeamSiteJoinID method call for 2 different
            // team-site relationships
            Collection<ServicingTeamMember> col =
                    ServicingTeamMember.findByServicingTeamSiteJoinID(join1.getServicingTeamSiteJoinID());
            // Expects exactly two members for join1, member1 and member3. It rules out the join2
            // members, which share the same patrons.
            assertEquals("Invalid number of ServicingTeamMembers returned",
                    2, col.size());
            // A size of 2 plus both IDs found means the collection holds exactly member1 and
            // member3, with no stray or duplicate entry.
            boolean found1 = false;
            boolean found3 = false;
            for (ServicingTeamMember member : col) {
                if (member1.getServicingTeamMemberID().equals(member.getServicingTeamMemberID())) {
                    found1 = true;
                }
                if (member3.getServicingTeamMemberID().equals(member.getServicingTeamMemberID())) {
                    found3 = true;
                }
            }
            assertTrue(found1);
            assertTrue(found3);

            // Repeats the check for join2, where the expected members are member2 and member4.
            col = ServicingTeamMember.findByServicingTeamSiteJoinID(join2.getServicingTeamSiteJoinID());
            assertEquals("Invalid number of ServicingTeamMembers returned",
                    2, col.size());
            boolean found2 = false;
            boolean found4 = false;
            for (ServicingTeamMember member : col) {
                if (member2.getServicingTeamMemberID().equals(member.getServicingTeamMemberID())) {
                    found2 = true;
                }
                if (member4.getServicingTeamMemberID().equals(member.getServicingTeamMemberID())) {
                    found4 = true;
                }
            }
            assertTrue(found2);
            assertTrue(found4);

        } finally {
            setup.removeAdds();
        }
    }

    /**
     * tests the findByPrimaryKey method for 2 team-site relationships
     */
    public void testFindByPrimaryKey() throws Exception
    {
        try {
            setup.trackAdds();

            TestSite[] sites = TestSite.createArray(2);
            TestServicingTeam[] teams = TestServicingTeam.createArray(2);

            setup.add(sites);
            setup.add(teams[0], sites[0]);
            setup.add(teams[1], sites[1]);

            // get the sitejoins so we can get their pks
            ServicingTeamSiteJoin join1 =
                    ServicingTeamSiteJoin.findByServicingTeamAndSite(
                    teams[0].getServicingTeamID(),
                    sites[0].getSiteID());
            ServicingTeamSiteJoin join2 =
                    ServicingTeamSiteJoin.findByServicingTeamAndSite(
                    teams[1].getServicingTeamID(),
                    sites[1].getSiteID());

            // create patron
            TestPatron pat = TestPatron.getInstance();
            setup.add(pat);

            // create servicingteammembers
            TestServicingTeamMember member1 = TestServicingTeamMember.getInstance(
                    join1.getServicingTeamSiteJoinID(), pat, false);
            // Both members belong to the same patron and differ only by join, so the queries below
            // must filter on both columns to pick out one row each.
            setup.add(member1);

            TestServicingTeamMember member2 = TestServicingTeamMember.getInstance(
                    join2.getServicingTeamSiteJoinID(), pat, true);
            setup.add(member2);

            // pk's of members
            Long[] servicingTeamMemberIDs = new Long[]
            {
                    new Long(DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT ServicingTeamMemberID FROM ServicingTeamMember WHERE ServicingTeamSiteJoinID = "
                    + join1.getServicingTeamSiteJoinID() + " AND PatronID = "
                    + pat.getPatronID())),
                    new Long(DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT ServicingTeamMemberID FROM ServicingTeamMember WHERE ServicingTeamSiteJoinID = "
                    + join2.getServicingTeamSiteJoinID() + " AND PatronID = "
                    + pat.getPatronID()))
            };

            // find the members by pk and ensure they are the correct members
            ServicingTeamMember member = null;
            // The IDs in servicingTeamMemberIDs above are the results of getQueryCount over a
            // SELECT of ServicingTeamMemberID for one join and patron pair. The finder and the
            // assert therefore both rely on that value being the member's key, read straight from
            // the table.
            member =
                    ServicingTeamMember.findByPrimaryKey(servicingTeamMemberIDs[0]);
            assertEquals("Invalid ServicingTeamMember", servicingTeamMemberIDs[0], member.getServicingTeamMemberID());


            member =
                    ServicingTeamMember.findByPrimaryKey(servicingTeamMemberIDs[1]);
            // The second lookup uses the join2 member's ID. It must return that member, not the
            // join1 member for the same patron.
            assertEquals("Invalid ServicingTeamMember", servicingTeamMemberIDs[1], member.getServicingTeamMemberID());


        } finally {
            setup.removeAdds();
        }
    }

    /**
     * tests looking up members by team-site join and patron for 2 team-site
     * relationships
     */
    public void testFindByServicingTeamSiteJoinAndPatron() throws Exception
    {
        try {
            setup.trackAdds();

            // Same two-site, two-team fixture as the other tests. The check here is made with SQL
            // rather than an entity finder.
            TestSite[] sites = TestSite.createArray(2);
            TestServicingTeam[] teams = TestServicingTeam.createArray(2);

            setup.add(sites);
            setup.add(teams[0], sites[0]);
            setup.add(teams[1], sites[1]);

            // get the sitejoins so we can get their pks
            ServicingTeamSiteJoin join1 =
                    ServicingTeamSiteJoin.findByServicingTeamAndSite(
                    teams[0].getServicingTeamID(),
                    sites[0].getSiteID());
            ServicingTeamSiteJoin join2 =
                    ServicingTeamSiteJoin.findByServicingTeamAndSite(
                    teams[1].getServicingTeamID(),
                    sites[1].getSiteID());

            // create patrons
            TestPatron pat1 = TestPatron.getInstance();
            setup.add(pat1);

            TestPatron pat2 = TestPatron.getInstance();
            setup.add(pat2);

            // create servicingteammembers
            TestServicingTeamMember member1 = TestServicingTeamMember.getInstance(
                    join1.getServicingTeamSiteJoinID(), pat1, true);
            // Three members cover three distinct join and patron pairs: join1 with pat1, join2
            // with pat2, and join2 with pat1. Each pair matches at most one row.
            setup.add(member1);

            TestServicingTeamMember member2 = TestServicingTeamMember.getInstance(
                    join2.getServicingTeamSiteJoinID(), pat2, true);
            setup.add(member2);

            TestServicingTeamMember member3 = TestServicingTeamMember.getInstance(
                    join2.getServicingTeamSiteJoinID(), pat1, false);
            setup.add(member3);

            // The member ID selected for join1 and pat1 must equal member1's ID.
            assertEquals("Did not find join.",
                    member1.getServicingTeamMemberID(), new Long(DbUtilCommon.getQueryCount(setup.getConnection(),
                    "SELECT ServicingTeamMemberID FROM ServicingTeamMember WHERE ServicingTeamSiteJoinID = "
                    + join1.getServicingTeamSiteJoinID() + " AND PatronID = "
                    + pat1.getPatronID())));

            assertEquals("Did not find join.",
                    member2.getServicingTeamMemberID(), new Long(DbUtilCommon.getQueryCount(setup.getConnection(),
                    "SELECT ServicingTeamMemberID FROM ServicingTeamMember WHERE ServicingTeamSiteJoinID = "
                    + join2.getServicingTeamSiteJoinID() + " AND PatronID = "
                    + pat2.getPatronID())));

            // pat1 also appears under join1, so this query tells member3 apart only by filtering
            // on join2's ID as well as the patron.
            assertEquals("Did not find join.",
                    member3.getServicingTeamMemberID(), new Long(DbUtilCommon.getQueryCount(setup.getConnection(),
                    "SELECT ServicingTeamMemberID FROM ServicingTeamMember WHERE ServicingTeamSiteJoinID = "
                    + join2.getServicingTeamSiteJoinID() + " AND PatronID = "
                    + pat1.getPatronID())));



        } finally {
            setup.removeAdds();
        }
    }

    /**
     * tests the findByTeamLead method for 2 team-site relationships
     */
    public void testFindByTeamLead() throws Exception
    {
        // The layout is built so the lead finder must choose by flag. join1 has only member1
        // (true), while join2 has member2 (true) and member3 (false).
        try {
            setup.trackAdds();

            // create sites and teams
            TestSite[] sites = TestSite.createArray(2);
            TestServicingTeam[] teams = TestServicingTeam.createArray(2);

            setup.add(sites);
            setup.add(teams[0], sites[0]);
            setup.add(teams[1], sites[1]);

            // get the sitejoins so we can get their pks
            ServicingTeamSiteJoin join1 =
                    ServicingTeamSiteJoin.findByServicingTeamAndSite(
                    teams[0].getServicingTeamID(),
                    sites[0].getSiteID());
            ServicingTeamSiteJoin join2 =
                    ServicingTeamSiteJoin.findByServicingTeamAndSite(
                    teams[1].getServicingTeamID(),
                    sites[1].getSiteID());
            // create patrons
            TestPatron pat1 = TestPatron.getInstance();
            setup.add(pat1);

            TestPatron pat2 = TestPatron.getInstance();
            setup.add(pat2);

            // create servicingteammembers
            TestServicingTeamMember member1 = TestServicingTeamMember.getInstance(
                    join1.getServicingTeamSiteJoinID(), pat1, true);
            setup.add(member1);

            TestServicingTeamMember member2 = TestServicingTeamMember.getInstance(
                    join2.getServicingTeamSiteJoinID(), pat2, true);
            setup.add(member2);

            TestServicingTeamMember member3 = TestServicingTeamMember.getInstance(
                    join2.getServicingTeamSiteJoinID(), pat1, false);
            setup.add(member3);


            // member1 is the only member of join1 and was added with true, so findByTeamLead for
            // join1 must return it.
            assertEquals("Did not find join.", member1.getServicingTeamMemberID(),
                    ServicingTeamMember.findByTeamLead(join1.getServicingTeamSiteJoinID()).getServicingTeamMemberID());

            // join2 has two members, so returning member2 rather than member3 shows the finder
            // picks the one added with true.
            assertEquals("Did not find join.", member2.getServicingTeamMemberID(),
                    ServicingTeamMember.findByTeamLead(join2.getServicingTeamSiteJoinID()).getServicingTeamMemberID());

        } finally {
            setup.removeAdds();
        }
    }

    // --- Main and suite for command line test ---
    /**
     * Command line test agent.
     */
    public static void main(String[] args) throws Exception
    {
        // Logging is configured before the runner starts, and the runner is given this class's
        // name.
        DestinyConfigurator.configure();
        String[] testCaseName = {ServicingTeamMemberTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // newSuite was just constructed, so it is never null and holds no tests. The condition is
        // always true, and the methods always come from getSpecificTestMethods.
        if (testType != null || newSuite == null
                || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(ServicingTeamMemberTest.class);
        }
        // Wrapping the suite in EntityTestSetup assigns the static setup field that every test
        // method uses for adds and for the connection.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}
