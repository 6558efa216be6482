/*
 * Checks against the database that loading stock roles and permissions from the district into a
 * site copies nothing when the district is in district access level mode. suite() wraps the tests
 * in an EntityTestSetup held in a static field, and the test uses that shared instance to add a
 * consortium member and a site, query Role rows and undo its additions. Before calling the load
 * bean, the test points the site at district roles and clears the site's own roles, so both the
 * zero role count and the kept default role reflect the load alone.
 */
package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigDistrict;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatron;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class DestinyLoadEJBCPTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static final String TEST_MODE = "CONSORTIUM";

    private static EntityTestSetup setup = null;

    public DestinyLoadEJBCPTest(String name)
    {
        super(name);
    }

    public void setUp() throws Exception
    {
        super.setUp();
    }

    public void tearDown() throws Exception
    {
        super.tearDown();
    }

    public void testDestinyLoadStockRolesAndPermissionsFromDistrictDoesNotCopyWhenInDistrictAccessLevelMode() throws Exception
    {
        try
        {
            // Tracking must start before any add so that removeAdds in the finally block can undo
            // every record this test creates.
            setup.trackAdds();

            TestConsortiumMember member = TestConsortiumMember.getInstance();
            setup.add(member);
            EntityTestSetup.useConsortiumMember(member);

            // Put the district into district access level mode
            ConfigDistrict cd = ConfigDistrict.find();
            cd.setAccessLevelMode(1);
            cd = EJBHelper.update(cd);

            TestSite site = new TestSite();
            setup.add(site);

            Long districtAdminRoleID = setup.getAdminRoleID((Long) null);
            // The SITEADMIN patron of the new site is given the district admin role ID rather than
            // a role owned by the site.
            SitePatron.findByBarcode(site.getSiteID(), "SITEADMIN").setRoleID(districtAdminRoleID);

            // adjust the site so it doesn't use the admin role
            Long districtDefaultRoleID = setup.getDistrictDefaultRoleID();
            ConfigSite cs = ConfigSite.findByPrimaryKey(site.getSiteID());
            cs.setDefaultRoleID(districtDefaultRoleID);
            EJBHelper.update(cs);

            // Emptying the site's roles first means a zero count after the load shows that nothing
            // was copied, not that leftovers were missed.
            setup.removeAllRoles(site.getSiteID());

            assertEquals("There sould be no roles.",  0, DbUtil.getQueryCount
                (setup.getConnection(), "SELECT COUNT(*) FROM Role WHERE SiteID=" + site.getSiteID()));

            DestinyLoadEJB dle =
                (DestinyLoadEJB)EJBFactory.lookup(DestinyLoadEJBBean.class);
            dle.destinyLoadStockRolesAndPermissionsFromDistrict(site.getSiteID());

            assertEquals("There sould be no roles created on our site.",  0, DbUtil.getQueryCount
                                (setup.getConnection(), "SELECT COUNT(*) FROM Role WHERE SiteID=" + site.getSiteID()));

            // The load must not reset the default role that was set to the district default above.
            assertEquals("The default roleId should point to the district default roleID",
                districtDefaultRoleID, ConfigSite.findByPrimaryKey(site.getSiteID()).getDefaultRoleID());

        }
        finally
        {
            // Runs even when an assertion fails, so the rows added here do not leak into later
            // tests.
            setup.removeAdds();
        }
    }

    public static void main(String[] args) throws Exception
    {
        String[] testCaseName = { DestinyLoadEJBCPTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        final String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        if ((testType == null) && (newSuite != null) && (newSuite.countTestCases() >= 1))
        {
            // do nothing
        }
        else
        {
            // call local method to get list of tests
           newSuite = getSpecificTestMethods(DestinyLoadEJBCPTest.class);
        }
        // The test reads this static setup, so suite() has to build it before any test method
        // runs.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}
