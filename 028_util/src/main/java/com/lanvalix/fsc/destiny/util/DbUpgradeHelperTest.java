/*
 * JUnit tests for the database and file helpers in DbUpgradeHelper, run against a live SQL Server
 * database reached through one shared UtilTestSetup. Each test calls a helper, checks the result
 * with SELECT COUNT(*) queries or by reading file contents, and undoes its changes in a finally
 * block so later tests start from the same data. The static setup field is assigned only inside
 * suite(), so the tests need to run through that suite; run any other way, setup is still null
 * when a test reads its connection. Several counts cover a whole table, so those tests expect it
 * to start empty of matching rows.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibType;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public class DbUpgradeHelperTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Shared fixture for every test: it supplies the connection, the default site ID, the district
     * name and the cleanup helpers. suite() assigns it and wraps the test suite in it, so it is
     * set before any test method runs.
     */
    private static UtilTestSetup setup = null;
    /**
     * Test permission built from a name that contains an apostrophe. testAddPermissionTick passes
     * its toString() to addPermission and then looks for the stored text with the quote doubled in
     * the SQL literal, which checks that the helper escapes quotes.
     */
    private static Permission OMALLEY_PERM = Permission.buildTestPermission("O'Malley", null, null, null,
                                                                            Permission.DEFAULT_CONTEXT_DISTRICT_ONLY);

    public DbUpgradeHelperTest(String name)
    {
        super(name);
    }

    /**
     * Both setUp and tearDown only delegate; per-test data comes from the shared setup field, and
     * each test removes its own rows.
     */
    protected void setUp() throws Exception
    {
        super.setUp();
    }

    protected void tearDown() throws Exception
    {
        super.tearDown();
    }

    /**
     * Creates numberOfSites sites with random names and gives each site every role in roles, with
     * an empty permission array. It returns the new site IDs so the caller can remove the sites
     * afterwards. For example, three roles and five sites give five sites and fifteen roles; zero
     * sites gives an empty array and no inserts.
     */
    private Long[] addSitesAndRoles(String[] roles,
                                    int numberOfSites) throws Exception
    {
        Long[] result = new Long[numberOfSites];
        for (int i = 0; i < numberOfSites; i++)
        {
            result[i] = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
            for (int x = 0; x < roles.length; x++)
            {
                setup.addRole(result[i], roles[x], new Permission[0], true);
            }
        }

        return result;
    }

    /**
     * Checks that addSite stores a name containing an apostrophe unchanged and builds a sort key
     * from it. The test expects that sort key to be upper case with the apostrophe removed. The
     * doubled quote in each query is SQL escaping for one apostrophe, and the N prefix marks a
     * Unicode literal.
     */
    public void testAddSiteTick() throws Exception
    {
        Long siteID = null;
        Connection conn = setup.getConnection();
        try
        {
            siteID = DbUpgradeHelper.addSite(conn, "O'Malley");
            long count = 0L;

            count =
                    DbUtilCommon.getQueryCount(conn,
                                               "SELECT count(*) FROM ConfigSite WHERE SiteName = N'O''Malley'");
            assertEquals("Site Name", 1L, count);

            count =
                    DbUtilCommon.getQueryCount(conn,
                                               "SELECT count(*) FROM ConfigSite WHERE SiteSortKey = N'OMALLEY'");
            assertEquals("Site Sort Key", 1L, count);

        }
        finally
        {
            // Runs even when an assertion fails, so the site does not remain for later tests.
            setup.removeSiteBackDoor(siteID);
        }
    }

    /**
     * Like the site test, but for roles. The test expects SortableRoleName to be upper case with
     * the apostrophe kept ('O''MALLEY'), whereas the site sort key drops it.
     */
    public void testAddRoleTick() throws Exception
    {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        Long roleID = null;
        try
        {
            roleID = DbUpgradeHelper.addRole(conn, siteID, "O'Malley");
            long count = 0L;

            count =
                    DbUtilCommon.getQueryCount(conn,
                                               "SELECT count(*) FROM Role WHERE RoleName = 'O''Malley'");
            assertEquals("RoleName", 1L, count);

            count =
                    DbUtilCommon.getQueryCount(conn,
                                               "SELECT count(*) FROM Role WHERE SortableRoleName = 'O''MALLEY'");
            assertEquals("SortableRoleName", 1L, count);

        }
        finally
        {
            setup.removeRole(roleID);
        }
    }

    /**
     * Checks the two-permission rule. The first call finds the role holding both named
     * permissions, so the new permission is added and one row exists. The second call names a
     * permission the role does not hold ("Intercept Video"), so nothing is added and the count
     * stays 0. Both counts cover every role, so no other role may already hold these permission
     * names.
     */
    public void testAddPermissionToRoleNameIfTheyHaveTwo() throws Exception
    {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        Long roleID = null;
        try
        {
            roleID = DbUpgradeHelper.addRole(conn, siteID, "RaspberryPi");
            DbUpgradeHelper.addPermission(conn, roleID, "Intercept Keyboard");
            DbUpgradeHelper.addPermission(conn, roleID, "Emulate Keyboard");

            DbUpgradeHelper.addPermissionsToRoleNameIfTheyHaveTwo(conn,
                                                                  new String[] {
                                                                      "Inject Keystrokes"
                                                                  },
                                                                  "RaspberryPi",
                                                                  "Intercept Keyboard",
                                                                  "Emulate Keyboard");

            long count = 0L;
            count =
                    DbUtilCommon.getQueryCount(conn,
                                               "SELECT count(*) FROM Permissions WHERE Permission = 'Inject Keystrokes'");

            assertEquals("Permission", 1L, count);


            DbUpgradeHelper.addPermissionsToRoleNameIfTheyHaveTwo(conn, new String[]
            {
                "Inject Video"
            }, "RaspberryPi", "Intercept Video", "Emulate Keyboard");

            count = 0L;
            count =
                    DbUtilCommon.getQueryCount(conn,
                                               "SELECT count(*) FROM Permissions WHERE Permission = 'Inject Video'");
            assertEquals("Permission", 0L, count);

        }
        finally
        {
            // Removes all three permission rows this test gave the role, so that removeRole only
            // has the role row left to delete.
            DbUtilCommon.executeUpdateNoThrow(conn,
                                              "DELETE Permissions WHERE RoleID = " +
                                                      roleID);
            setup.removeRole(roleID);
        }
    }

    public void testAddPermissionTick() throws Exception
    {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        Long roleID = null;
        try
        {
            roleID = DbUpgradeHelper.addRole(conn, siteID, "Hobbit");

            DbUpgradeHelper.addPermission(conn, roleID, OMALLEY_PERM.toString());

            long count = 0L;
            count =
                    DbUtilCommon.getQueryCount(conn,
                                               "SELECT count(*) FROM Permissions WHERE Permission = 'O''Malley'");
            assertEquals("Permission", 1L, count);

        }
        finally
        {
            setup.removePermission(roleID, OMALLEY_PERM);
            setup.removeRole(roleID);
        }
    }

    /**
     * Counts the permission across all roles before adding it, because other roles may already
     * hold it. The first call must raise the count by exactly one, and the second call on the same
     * role must leave it unchanged: the helper does not insert a duplicate and does not throw.
     */
    public void testAddPermissionShouldntBlowUpPermAlreadyThere() throws Exception
    {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        Long roleID = null;
        final Permission perm = Permission.BACK_OFFICE_AED_CLASSES;
        try
        {
            long origCount = 0L;
            origCount =
                    DbUtilCommon.getQueryCount(conn,
                                  "SELECT count(*) FROM Permissions WHERE Permission = '" +
                                          perm.getDescription() + "'");

            roleID = DbUpgradeHelper.addRole(conn, siteID, "Scooby");
            DbUpgradeHelper.addPermission_DEPRECATED_PRE_9_8(conn, roleID, perm);

            long count = 0L;
            count =
                    DbUtilCommon.getQueryCount(conn,
                                  "SELECT count(*) FROM Permissions WHERE Permission = '" +
                                          perm.getDescription() + "'");
            assertEquals("Permission", origCount + 1, count);

            DbUpgradeHelper.addPermission_DEPRECATED_PRE_9_8(conn, roleID, perm);

            count =
                    DbUtilCommon.getQueryCount(conn,
                                  "SELECT count(*) FROM Permissions WHERE Permission = '" +
                                          perm.getDescription() + "'");
            assertEquals("Permission", origCount + 1, count);

        }
        finally
        {
            setup.removeRole(roleID);
        }
    }

    /**
     * Builds five sites, each with the three roles, and then asks the helper to give the
     * permission to every role with those names. The assertion compares the number of roles with
     * these names against the number of matching permission rows. Every such role must therefore
     * end up with the permission, including any that existed before the test, not just the fifteen
     * created here.
     */
    public void testInsertNewPermissionForRoles() throws Exception
    {
        final Permission BOGUS_PERMISSION = Permission.BACK_OFFICE_AED_LOAN_POLICIES;
        Long[] siteIDs = null;

        Connection conn = setup.getConnection();

        try
        {
            final String[] ROLES =
                    new String[] { "ADMINISTRATOR", "STAFF", "GUEST" };
            siteIDs = addSitesAndRoles(ROLES, 5);

            // Raw ArrayList of role names, the collection type the deprecated helper takes.
            ArrayList list = new ArrayList();
            list.add(ROLES[0]);
            list.add(ROLES[1]);
            list.add(ROLES[2]);

            DbUpgradeHelper.insertNewPermissionForRoles_DEPRECATED_PRE_9_8(conn,
                                                                           BOGUS_PERMISSION,
                                                                           list);

            // Filters on RoleName, while the permission count below filters on sortablerolename.
            // For these all-upper-case names the two hold the same text, so the filters match the
            // same roles.
            long numberOfRoles =
                    DbUtilCommon.getQueryCount(conn,
                                               "SELECT COUNT(*) FROM Role WHERE RoleName in ('ADMINISTRATOR', 'STAFF', 'GUEST')");

            long numberOfPermissions =
                    DbUtilCommon.getQueryCount(conn,
                                               "SELECT COUNT(*) FROM Permissions p join role r on r.roleid = p.roleid " +
                                                       " WHERE sortablerolename   in ('ADMINISTRATOR', 'STAFF', 'GUEST')" +
                                                       " AND Permission = '" +
                                                       BOGUS_PERMISSION.getDescription() +
                                                       "'");

            assertEquals("Did not add the expected number of permissions",
                         numberOfRoles,
                         numberOfPermissions);

        }
        finally
        {
            // Deletes the permission from every role that has it, not only the new ones, and then
            // removes each created site. siteIDs is null if addSitesAndRoles threw before
            // returning.
            setup.executeUpdate("DELETE FROM Permissions WHERE Permission = '" +
                                        BOGUS_PERMISSION.getDescription() + "'");

            if (siteIDs != null)
                for (int i = 0; i < siteIDs.length; i++)
                    setup.removeSiteBackDoor(siteIDs[i]);
        }
    }

    /**
     * Builds a four-column table with an index on (id, name, flagColumn). validateIndexColumns
     * must accept exactly that list and throw on a different order, a missing column or an extra
     * column.
     */
    public void testValidateIndexColumns() throws Exception
    {
        String sql =
                "CREATE TABLE testTable (id int, name NVARCHAR(30), otherid int, flagColumn bit)";
        Connection conn = setup.getConnection();
        try
        {
            DbUtil.executeUpdate(conn, sql);
            // Square brackets are SQL Server identifier quoting.
            sql = "CREATE INDEX [testTable_sweet_index_idx] ON [testTable] (id, name, flagColumn)";

            DbUtil.executeUpdate(conn, sql);

            //First try it should work
            DbUpgradeHelper.validateIndexColumns(conn,
                                                 "testTable",
                                                 "testTable_sweet_index_idx",
                                                 new String[] {
                                                     "id", "name", "flagColumn"
                                                 });

            //Now some things that will throw fail
            //Column order matters
            try
            {
                // fail() throws an Error, which catch (Exception) does not catch. So if
                // validateIndexColumns returns normally here, the test still fails, and only an
                // exception from the helper counts as success.
                DbUpgradeHelper.validateIndexColumns(conn,
                                                     "testTable",
                                                     "testTable_sweet_index_idx",
                                                     new String[] {
                                                         "name", "flagColumn", "id"
                                                     });
                fail("columns out of order");
            }
            catch (Exception ex)
            { }

            //Not enough columns
            try
            {
                DbUpgradeHelper.validateIndexColumns(conn,
                                                     "testTable",
                                                     "testTable_sweet_index_idx",
                                                     new String[] {
                                                         "id", "name"
                                                     });
                fail("not enough columns");
            }
            catch (Exception ex)
            { }

            //Too many columns
            try
            {
                DbUpgradeHelper.validateIndexColumns(conn,
                                                     "testTable",
                                                     "testTable_sweet_index_idx",
                                                     new String[] {
                                                         "id",
                                                         "name",
                                                         "flagColumn",
                                                         "otherid"
                                                     });
                fail("too many columns");
            }
            catch (Exception ex)
            {
                //expected
            }

        }
        finally
        {
            // The drop runs in finally, and the NoThrow variant keeps a failed drop from replacing
            // the test's own failure.
            DbUtil.executeUpdateNoThrow(conn, "DROP TABLE testTable");
        }
    }

    /**
     * Schedules an auto-update job for site 0 that runs five days from now, confirms that exactly
     * one such job exists, then expects deleteAutoUpdateScheduledJobs to remove it. The count
     * filters on class name and site 0, so a job of this kind already present would break the
     * first assertion.
     */
    public void testDeleteAutoUpdateScheduledJobs() throws Exception
    {
        Long scheduledJobID = null;
        Connection conn = setup.getConnection();

        try
        {
            Timestamp nextRunTime = TimestampHelper.addDaysToNow(5);
            scheduledJobID =
                    DbUpgradeHelper.addScheduledJob(conn,
                                                    new Long(0),
                                                    "com.lanvalix.fsc.destiny.session.common.remote.AutoUpdateJob",
                                                    nextRunTime, 1, 1, 0);

            String sql =
                    "SELECT COUNT(*) FROM ScheduledJob WHERE JobClassName= '" +
                            "com.lanvalix.fsc.destiny.session.common.remote.AutoUpdateJob" + "' AND SiteID=0";

            long count = DbUtil.getQueryCount(conn, sql);
            assertEquals("should have one autoupdate jobs scheduled", 1, count);

            DbUpgradeHelper.deleteAutoUpdateScheduledJobs(conn,
                                                          Logger.getLogger("testDeleteAutoUpdateScheduledJobs"));

            count = DbUtil.getQueryCount(conn, sql);
            assertEquals("should not have any autoupdate jobs scheduled",
                         0,
                         count);
        }
        finally
        {
            // Removes the job by ID in case the delete helper failed. After a successful run the
            // row is already gone.
            DbUpgradeHelper.removeScheduledJob(conn, scheduledJobID);
        }
    }

    /**
     * Creates a site and a homeroom on it, then checks the row by ID together with its exact name
     * and sort key.
     */
    public void testAddHomeroom() throws Exception
    {
        Long siteID = null;
        Long homeroomID = null;
        Connection conn = setup.getConnection();
        final String HOMEROOM_NAME = "pickled homeroom";
        final String HOMEROOM_SORT =
                StringHelper.makeSortKey(HOMEROOM_NAME, 270);

        try
        {
            siteID = DbUpgradeHelper.addSite(conn, "pickles");

            homeroomID =
                    DbUpgradeHelper.addHomeroom(conn,
                                                siteID,
                                                HOMEROOM_NAME,
                                                HOMEROOM_SORT);
            long count = 0L;

            // makeSafeSQLString escapes the values for use inside the quoted N'' literals, so the
            // query stays valid even if the homeroom name contains a quote.
            String sql =
                    "SELECT count(*) FROM Homeroom WHERE homeroomID = " +
                            homeroomID + " AND name = N'" +
                            QueryBuffer.makeSafeSQLString(HOMEROOM_NAME) +
                            "'" + " AND namesortkey = N'" +
                            QueryBuffer.makeSafeSQLString(HOMEROOM_SORT) +
                            "'";

            count = DbUtilCommon.getQueryCount(conn, sql);
            assertEquals("Homeroom insert did not work", 1L, count);
        }
        finally
        {
            setup.removeSiteBackDoor(siteID);
        }
    }

    /**
     * The count covers the whole MarcTemplate table, so the table must be empty at the start;
     * finally empties it again.
     */
    public void testAddMarcTemplate() throws Exception
    {
        Connection conn = setup.getConnection();

        try
        {
            DbUpgradeHelper.addMarcTemplate(conn, BibType.Type.ARCHIVE.intValue());

            String sql = "SELECT COUNT(*) FROM MarcTemplate";
            assertEquals("should have exactly one marc template",
                         1,
                         DbUtilCommon.getQueryCount(conn, sql));
        }
        finally
        {
            setup.removeAllMarcTemplates();
        }
    }

    /**
     * Calls the helper once for each of four material types, using each of the four combinations
     * of the two boolean flags. Each count is filtered by material type, so each call must add
     * exactly one template for its own type.
     */
    public void testAddMarcTemplateWith440Tag() throws Exception
    {
        Connection conn = setup.getConnection();

        try
        {
            DbUpgradeHelper.addMarcTemplateWith440Tag(conn,
                                                      BibType.Type.ARCHIVE.intValue(),
                                                      false,
                                                      false);

            String sql =
                    "SELECT COUNT(*) FROM MarcTemplate WHERE materialType = " +
                            BibType.Type.ARCHIVE.intValue();
            assertEquals("should have exactly one marc template",
                         1,
                         DbUtilCommon.getQueryCount(conn, sql));

            DbUpgradeHelper.addMarcTemplateWith440Tag(conn,
                                                      BibType.Type.BOOK.intValue(),
                                                      true,
                                                      false);

            sql =
                    "SELECT COUNT(*) FROM MarcTemplate WHERE materialType = " +
                            BibType.Type.BOOK.intValue();
            assertEquals("should have exactly one marc template",
                         1,
                         DbUtilCommon.getQueryCount(conn, sql));

            DbUpgradeHelper.addMarcTemplateWith440Tag(conn,
                                                      BibType.Type.COMPUTER.intValue(),
                                                      false,
                                                      true);

            sql =
                    "SELECT COUNT(*) FROM MarcTemplate WHERE materialType = " +
                            BibType.Type.COMPUTER.intValue();
            assertEquals("should have exactly one marc template",
                         1,
                         DbUtilCommon.getQueryCount(conn, sql));

            DbUpgradeHelper.addMarcTemplateWith440Tag(conn,
                                                      BibType.Type.MIXED.intValue(),
                                                      true,
                                                      true);

            sql =
                    "SELECT COUNT(*) FROM MarcTemplate WHERE materialType = " +
                            BibType.Type.MIXED.intValue();
            assertEquals("should have exactly one marc template",
                         1,
                         DbUtilCommon.getQueryCount(conn, sql));

        }
        finally
        {
            setup.removeAllMarcTemplates();
        }
    }

    /**
     * Same pattern as the 440-tag test, with one boolean flag and two material types.
     */
    public void testAddMarcTemplateWith551Tag() throws Exception
    {
        Connection conn = setup.getConnection();

        try
        {
            DbUpgradeHelper.addMarcTemplateWith551Tag(conn,
                                                      BibType.Type.ARCHIVE.intValue(),
                                                      false);

            String sql =
                    "SELECT COUNT(*) FROM MarcTemplate WHERE materialType = " +
                            BibType.Type.ARCHIVE.intValue();
            assertEquals("should have exactly one marc template",
                         1,
                         DbUtilCommon.getQueryCount(conn, sql));

            DbUpgradeHelper.addMarcTemplateWith551Tag(conn,
                                                      BibType.Type.BOOK.intValue(),
                                                      true);

            sql =
                    "SELECT COUNT(*) FROM MarcTemplate WHERE materialType = " +
                            BibType.Type.BOOK.intValue();
            assertEquals("should have exactly one marc template",
                         1,
                         DbUtilCommon.getQueryCount(conn, sql));

        }
        finally
        {
            setup.removeAllMarcTemplates();
        }
    }

    /**
     * Adds templates of two kinds and material types, then checks that
     * DbUpgradeHelper.removeAllMarcTemplates, not the setup helper, empties the table.
     */
    public void testRemoveAllMarcTemplates() throws Exception
    {
        Connection conn = setup.getConnection();

        try
        {
            DbUpgradeHelper.addMarcTemplateWith440Tag(conn,
                                                      BibType.Type.ARCHIVE.intValue(),
                                                      true,
                                                      false);

            DbUpgradeHelper.addMarcTemplateWith551Tag(conn,
                                                      BibType.Type.EBOOK.intValue(),
                                                      true);

            DbUpgradeHelper.removeAllMarcTemplates(conn);

            String sql = "SELECT COUNT(*) FROM MarcTemplate";
            assertEquals("should have no marc templates",
                         0,
                         DbUtilCommon.getQueryCount(conn, sql));
        }
        finally
        {
            setup.removeAllMarcTemplates();
        }
    }

    /**
     * Inserts one DigitalResource row for a new bib with tag 6. removeDigitalResource must leave
     * that row when the bib ID is null or the tag is 0, and delete it only when both bib ID and
     * tag match. The counts cover the whole table, so it must start empty.
     */
    public void testRemoveDigitalResource() throws Exception
    {
        Connection conn = setup.getConnection();

        try
        {
            Long bibID = DbUpgradeHelper.addBib(conn);

            String sql =
                    "INSERT INTO DigitalResource (BibID, TagID, FileName, Description, CreatedDate) " +
                            "VALUES (" +
                            bibID +
                            ", 6, 'http://localhost/digitalresource/destinytestconsortium/1334332583502_dog_poop.jpg', 'dogpoop', '2012-01-01 00:00:00.000')";

            // executeSQL takes the failure message as its third argument.
            DbUpgradeHelper.executeSQL(conn,
                                       sql,
                                       "Failed to add DigitalResource record");

            // try removing one that isn't there
            DbUpgradeHelper.removeDigitalResource(conn, null, 6);

            sql = "SELECT COUNT(*) FROM DigitalResource";
            assertEquals("Should still have the DigitalResource row",
                         1,
                         DbUtilCommon.getQueryCount(conn, sql));

            // try another one not there
            DbUpgradeHelper.removeDigitalResource(conn, bibID, 0);

            sql = "SELECT COUNT(*) FROM DigitalResource";
            assertEquals("Should still have the DigitalResource row",
                         1,
                         DbUtilCommon.getQueryCount(conn, sql));

            // try and get it to work
            DbUpgradeHelper.removeDigitalResource(conn, bibID, 6);

            sql = "SELECT COUNT(*) FROM DigitalResource";
            assertEquals("Should have no DigitalResource rows",
                         0,
                         DbUtilCommon.getQueryCount(conn, sql));



        }
        finally
        {
            // Clears the whole table, because the test assumes no other DigitalResource rows
            // exist.
            DbUpgradeHelper.executeSQLNoThrow(conn, "DELETE FROM DigitalResource");
        }
    }

    /**
     * PRE_SQL creates TableA with rows '1' and '2'. The resource script must report exactly one
     * affected row and leave only the row with B='2'; the three assertions check the update count,
     * the remaining row count and which row remains.
     */
    public void testExecuteUpdateFromResource() throws Exception
    {
        Connection conn = setup.getConnection();
        final String PRE_SQL = "\nCREATE TABLE TableA (B NVARCHAR(5))\n" +
                               "INSERT INTO TableA (B) VALUES('1')\n" +
                               "INSERT INTO TableA (B) VALUES('2')\n";

        try
        {
            // The newline-separated statements go to the server as one batch.
            DbUpgradeHelper.executeUpdate(conn, PRE_SQL, null);
            int result =
                    DbUpgradeHelper.executeUpdateFromResource(conn,
                                                              "com/lanvalix/fsc/destiny/util/database/data/testDbUpgradeHelper.sql",
                                                              "failed executeUpdateFromFile test");
            assertEquals("Should have updated row", 1, result);
            assertEquals("expected rows",
                         1,
                         DbUpgradeHelper.getQueryCount(conn,
                                                       "SELECT COUNT(*) FROM TableA"));
            assertEquals("wrong row",
                         1,
                         DbUpgradeHelper.getQueryCount(conn,
                                                       "SELECT COUNT(*) FROM TableA WHERE B='2'"));

        }
        finally
        {
            DbUpgradeHelper.executeUpdate(conn, "DROP TABLE TableA", null);
        }
    }

    /**
     * truncateTableIfEmpty must leave a table with a row untouched (count stays 1), and must
     * truncate it once it is empty. A plain DELETE can leave data pages allocated, so sp_spaceused
     * reporting "0 KB" in its data column shows that the truncate actually ran.
     */
    public void testTruncateTableIfEmpty() throws Exception
    {
        Connection conn = setup.getConnection();
        final String PRE_SQL = "\nCREATE TABLE TableA (B NVARCHAR(5))\n" +
                               "INSERT INTO TableA (B) VALUES('1')\n";

        try
        {
            DbUpgradeHelper.executeUpdate(conn, PRE_SQL, null);

            DbUpgradeHelper.truncateTableIfEmpty(conn, "TableA");

            assertEquals("expected rows",
                         1,
                         DbUpgradeHelper.getQueryCount(conn,
                                                       "SELECT COUNT(*) FROM TableA"));

            DbUpgradeHelper.executeUpdate(conn, "DELETE FROM TableA", null);

            assertEquals("expected rows",
                         0,
                         DbUpgradeHelper.getQueryCount(conn,
                                                       "SELECT COUNT(*) FROM TableA"));

            DbUpgradeHelper.truncateTableIfEmpty(conn, "TableA");

            // now make sure it uses no space on disk
            Statement stmt = null;
            ResultSet rs = null;
            try
            {
                stmt = conn.createStatement();
                // sp_spaceused returns one result row whose data column holds the table's data
                // size as text, such as "0 KB".
                rs = stmt.executeQuery("EXEC sp_spaceused N'TableA'");
                assertTrue("sp_spaceused failed", rs.next());
                assertEquals("TableA should now use 0KB on disk",
                             "0 KB",
                             rs.getString("data"));
            }
            finally
            {
                // Passes null for the connection so only the result set and statement are closed,
                // and the shared connection stays open for the rest of the test.
                DbUtil.closeNoThrow(rs, stmt, null);
            }
        }
        finally
        {
            DbUpgradeHelper.executeSQLNoThrow(conn, "DROP TABLE TableA");
        }
    }

    /**
     * Writes three custom terms, each ending in CRLF, in ISO-8859-1, and copies that file to
     * marcstopwords.txt in the district resources folder. The merge must keep those lines first
     * and then append every entry of ENGLISH_STOP_WORDS, each followed by CRLF. The expected
     * string is built the same way, so any difference in order, separator or encoding fails the
     * assertEquals.
     */
    public void testMergeStopWords_mergesExistingFile() throws Exception
    {
        String districtName = setup.getDistrictName();
        final String[] CUSTOM_TERMS =
                {
                    "jeff", "fred", "orange"
                };

        File mergedFile = null;
        File emptyFile = null;
        try
        {

            // copy a custom stopwords file to the district resources folder
            mergedFile =
                    FileHelper.createTempFile("marcstopwords", ".txt");
            FileHelper.write(CUSTOM_TERMS[0] + "\r\n" + CUSTOM_TERMS[1] +
                                     "\r\n" + CUSTOM_TERMS[2] + "\r\n",
                             mergedFile,
                             "ISO_8859-1",
                             true);

            String mergedPath =
                    DbUpgradeHelper.getDistrictResourcesPath(false,
                                                             districtName) +
                            "/marcstopwords.txt";
            FileHelper.copyFile(mergedFile, mergedPath);

            // Points at the copied file, not the temp file, so finally deletes both copies.
            emptyFile = new File(mergedPath);

            String englishTerms = "";
            for (int j = 0; j < DbUpgradeHelper.ENGLISH_STOP_WORDS.length; j++)
            {
                englishTerms +=
                        DbUpgradeHelper.ENGLISH_STOP_WORDS[j] + "\r\n";
            }

            // merge the default stopwords
            DbUpgradeHelper.mergeCatalogStopWords(false, districtName);

            String mergedTerms = "";
            for (int i = 0; i < CUSTOM_TERMS.length; i++)
            {
                mergedTerms += CUSTOM_TERMS[i] + "\r\n";
            }
            mergedTerms += englishTerms;
            assertEquals("should have found all the default stopwords",
                         mergedTerms,
                         FileHelper.getStringContentsFromFile(mergedPath,
                                                              "ISO_8859-1"));
        }
        finally
        {
            FileHelper.deleteNoThrow(mergedFile);
            FileHelper.deleteNoThrow(emptyFile);
        }
    }

    /**
     * With no marcstopwords.txt in the folder, the merge must create one holding only the default
     * English words in array order, each followed by CRLF. The test depends on the earlier tests
     * deleting their copy in finally. mergedFile is never assigned here.
     */
    public void testMergeStopWords_mergesNoStopwordsFile() throws Exception
    {
        String districtName = setup.getDistrictName();

        File mergedFile = null;
        File emptyFile = null;
        try
        {
            String noStopwordsPath =
                    DbUpgradeHelper.getDistrictResourcesPath(false,
                                                             districtName) +
                            "/marcstopwords.txt";
            emptyFile = new File(noStopwordsPath);

            String englishTerms = "";
            for (int j = 0; j < DbUpgradeHelper.ENGLISH_STOP_WORDS.length; j++)
            {
                englishTerms +=
                        DbUpgradeHelper.ENGLISH_STOP_WORDS[j] + "\r\n";
            }

            // merge the default stopwords
            DbUpgradeHelper.mergeCatalogStopWords(false, districtName);

            assertEquals("should have found all the default stopwords",
                         englishTerms,
                         FileHelper.getStringContentsFromFile(noStopwordsPath,
                                                              "ISO_8859-1"));
        }
        finally
        {
            FileHelper.deleteNoThrow(mergedFile);
            FileHelper.deleteNoThrow(emptyFile);
        }
    }

    /**
     * Runs only when the server is not running in consortium mode; otherwise the method returns
     * without checking anything. It writes an empty marcstopwords.txt and expects the merge to add
     * only the default words, with no leading blank line from the empty file.
     */
    public void testMergeStopWords_mergesEmptyFile() throws Exception
    {
        if (!setup.isDestinyServerRunningConsortium())
        {
            String districtName = setup.getDistrictName();

            File mergedFile = null;
            File emptyFile = null;
            try
            {

                // write an empty stopwords file to the district resources folder
                String emptyPath =
                        DbUpgradeHelper.getDistrictResourcesPath(false,
                                                                 districtName) +
                                "/marcstopwords.txt";
                emptyFile = new File(emptyPath);
                FileHelper.write("",
                                 emptyFile,
                                 "ISO_8859-1",
                                 true);

                String englishTerms = "";
                for (int j = 0; j < DbUpgradeHelper.ENGLISH_STOP_WORDS.length; j++)
                {
                    englishTerms +=
                            DbUpgradeHelper.ENGLISH_STOP_WORDS[j] + "\r\n";
                }

                // merge the default stopwords
                DbUpgradeHelper.mergeCatalogStopWords(false, districtName);

                assertEquals("should have found all the default stopwords",
                             englishTerms,
                             FileHelper.getStringContentsFromFile(emptyPath,
                                                                  "ISO_8859-1"));
            }
            finally
            {
                FileHelper.deleteNoThrow(mergedFile);
                FileHelper.deleteNoThrow(emptyFile);
            }
        }
    }

    /**
     * Writes one upgrade audit record and expects exactly one Audit row with these TransType and
     * TransModifier values, so no such row may exist beforehand.
     */
    public static void testCreateDbUpgradeAudit() throws Exception
    {
        DbUpgradeHelper.createDbUpgradeAudit(setup.getConnection(), 300.00);
        assertEquals("Should of inserted an audit record.",
                     1,
                     DbUtil.getQueryCount(setup.getConnection(),
                                          "SELECT COUNT(*) FROM Audit WHERE TransType = 30 AND TransModifier = 30000"));
    }

    /**
     * Reads the raw Info text from the Version table and parses it as a double. With a delta of 0
     * the value from getDatabaseVersion must match exactly. Info must hold numeric text, or
     * Double.valueOf throws NumberFormatException.
     */
    public static void testGetDatabaseVersion() throws Exception
    {
        String expectedVersion =
                (String)DbUpgradeHelper.getValue(setup.getConnection(),
                                                 "SELECT Info FROM Version");

        double currentVersion =
                DbUpgradeHelper.getDatabaseVersion(setup.getConnection());

        assertEquals("Should be the same version.",
                     Double.valueOf(expectedVersion).doubleValue(),
                     currentVersion,
                     0);
    }

    /**
     * Sets the leftover-data detection property and configures logging before handing this class
     * name to DestinyTestRunner.
     */
    public static void main(String[] args)
    {
        System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
        DestinyConfigurator.configure();
        String[] testCaseName = new String[] { DbUpgradeHelperTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * A new TestSuite holds no tests, so countTestCases() returns 0, the first branch is skipped
     * and getSpecificTestMethods fills the suite whatever test_type is. The suite is then wrapped
     * in UtilTestSetup, and the static setup field is assigned before the wrapper is returned, so
     * the test methods can use it when they run.
     */
    public static Test suite()
    {
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();

        if (testType == null && newSuite != null &&
                newSuite.countTestCases() >= 1)
        {
        }
        else
        {
            newSuite =
                    getSpecificTestMethods(DbUpgradeHelperTest.class);
        }

        setup = new UtilTestSetup(newSuite);

        return setup;
    }


}
