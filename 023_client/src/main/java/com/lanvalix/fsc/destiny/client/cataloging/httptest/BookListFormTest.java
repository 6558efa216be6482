package com.lanvalix.fsc.destiny.client.cataloging.httptest;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebLink;
import com.meterware.httpunit.WebResponse;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Checks that the admin role has the book list permission in the database and that a site admin
 * sees the Resource Lists link on the Catalog tab.
 */
public class BookListFormTest
extends DestinyTestCase
{
    /**
     * Entity Test setup for running Destiny tests.
     */
    private static EntityTestSetup setup;

    /**
     * Constructor.
     *
     * @param name
     *            - The name of this test case.
     */
    public BookListFormTest(String name)
    {
        super(name);
    }

    public void testBookListMenuShowing()
    throws Exception
    {
        WebConversation wc = new WebConversation();

        // Literal permission test.
        // Make sure administrators have the Book List permission.
        assertEquals("Cannot find BookList permission using literal",
                1L,
                DbUtilCommon.getQueryCount(setup.getConnection(),
                        "SELECT COUNT(*) FROM ROLE r, Permissions p WHERE r.SiteID = "
                        + setup.getSiteID() +
                        " AND r.RoleID = " + setup.getAdminRoleID() +
                        " AND p.Permission = 'AccessBookcart'" +
                        " AND r.RoleID = p.RoleID"));

        // Same count using the Permission constant instead of the literal. Each query must find
        // exactly one row for the admin role.
        assertEquals("Cannot find BookList permission using literal",
                1L,
                DbUtilCommon.getQueryCount(setup.getConnection(),
                        "SELECT COUNT(*) FROM ROLE r, Permissions p WHERE r.SiteID = "
                        + setup.getSiteID() +
                        " AND r.RoleID = " + setup.getAdminRoleID() +
                        " AND p.Permission = '" +
                        Permission.CAT_ACCESS_BOOKLIST + "'" +
                        " AND r.RoleID = p.RoleID"));


        // Logs in as the site admin, whose role was checked above.
        WebResponse response = HttpTestUtil.login(wc, setup.getSiteID(), setup.getSiteAdmin());

        // Go to the catalog tab and look for the Resource Lists link.
        response = HttpTestUtil.followLinkWithID(response, "TopLevelCatalog");
        WebLink link = response.getLinkWithID("Resource Lists");
        // Only the presence of the link is checked. It is not followed.
        assertNotNull("My List link missing", link);
    }

    /**
     * The method that is called when this test case is invoked from the command
     * line.
     *
     * @param args
     *            - Any Arguments from the command line.
     */
    public static void main(String[] args)
    {
        DestinyConfigurator.configure();

        String[] testCaseName =
        {
            BookListFormTest.class.getName()
        };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Constant test type definition. All tests in this test case will be
     * included in the UNIT test.
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * <code>TestSuite</code> that includes all the tests for this test case
     *
     * @return The <code>TestSuite</code>.
     */
    public static Test suite()
    {
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();

        // newSuite is never null and starts empty, so this branch always runs.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = (TestSuite) getSpecificTestMethods(BookListFormTest.class);
        }

        // The test reads the connection, site ID and admin role from this static field, so it only
        // works through suite().
        setup = new EntityTestSetup(newSuite);
        return (setup);
    }
}
