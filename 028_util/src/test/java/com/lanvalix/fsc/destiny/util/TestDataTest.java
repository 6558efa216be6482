package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextManagerImpl;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;

import java.sql.Connection;

import junit.framework.TestCase;

/**
 * The test-data classes on the district database (H2 in memory, set by the module's build): a site
 * with a title and its copy is added, read back and removed again; awards, role permissions, a column
 * update monitor and a taken port follow their rules.
 */
public class TestDataTest extends TestCase {
    private Connection conn;

    protected void setUp() throws Exception {
        // one district, whose database is the build's: no consortium to look for
        ContextManager.setContextManager_TEST_ONLY(ContextManagerImpl.createContextManager_TEST_ONLY(false));
        conn = DbUtil.getCircCatAdminConnectionForTesting();
        String[] ddl = {
            "CREATE TABLE IF NOT EXISTS SeqTable (seqName VARCHAR(40) PRIMARY KEY, currentValue BIGINT)",
            "CREATE TABLE IF NOT EXISTS ConfigSite (SiteID BIGINT PRIMARY KEY, SiteName VARCHAR(100), SiteShortName VARCHAR(40), SiteTypeID BIGINT, AllowDistrictCircs BOOLEAN)",
            "CREATE TABLE IF NOT EXISTS BibMaster (BibID BIGINT PRIMARY KEY, BibType INT, Title VARCHAR(300), Author VARCHAR(300), MarcData CLOB)",
            "CREATE TABLE IF NOT EXISTS SiteBib (SiteID BIGINT, BibID BIGINT)",
            "CREATE TABLE IF NOT EXISTS Copy (CopyID BIGINT PRIMARY KEY, SiteID BIGINT, BibID BIGINT, CopyBarcode VARCHAR(40), CallNumber VARCHAR(100), CircTypeID BIGINT, Status BIGINT, Price BIGINT)",
            "CREATE TABLE IF NOT EXISTS AwardGroup (AwardGroupID BIGINT PRIMARY KEY, GroupName VARCHAR(100), GroupNameSortKey VARCHAR(100))",
            "CREATE TABLE IF NOT EXISTS AwardName (AwardNameID BIGINT PRIMARY KEY, AwardGroupID BIGINT, AwardName VARCHAR(100), AwardNameSortKey VARCHAR(100))",
            "CREATE TABLE IF NOT EXISTS AwardStdNum (AwardNameID BIGINT, TagNumber INT, StdNumSearchKey VARCHAR(40))",
            "CREATE TABLE IF NOT EXISTS Role (SiteID BIGINT, RoleID BIGINT PRIMARY KEY, RoleName VARCHAR(100), SortableRoleName VARCHAR(100), SessionTimeoutMillis BIGINT, DistrictWarehouseRole BOOLEAN)",
            "CREATE TABLE IF NOT EXISTS Permissions (RoleID BIGINT, Permission VARCHAR(200))",
            "MERGE INTO SeqTable KEY (seqName) VALUES ('sSiteID', 100), ('sBibID', 1000), ('sCopyID', 5000), ('sRoleID', 10)",
        };
        for (String sql : ddl) {
            DbUtil.executeUpdate(conn, sql);
        }
    }

    protected void tearDown() throws Exception {
        DbUtil.closeNoThrow(conn);
    }

    public void testSiteWithBibAndCopyIsStoredReadBackAndRemoved() throws Exception {
        TestSiteLibrary site = TestSiteLibrary.getInstance();
        site.add(null, conn);
        TestBibAndCopy bibCopy = new TestBibAndCopy("The Snow Queen");
        bibCopy.setCallNumber("FIC AND");
        bibCopy.add(site.getSiteID(), conn);

        assertEquals("the copy belongs to the title", bibCopy.getBibID(),
            DbUtil.getQueryLong(conn, "SELECT BibID FROM Copy WHERE CopyID = " + bibCopy.getCopyID()));
        assertEquals("the title is at the site", 1L,
            DbUtil.getQueryLong(conn, "SELECT COUNT(*) FROM SiteBib WHERE SiteID = " + site.getSiteID()).longValue());

        String storedMarc = DbUtil.getQueryString(conn, "SELECT MarcData FROM BibMaster WHERE BibID = " + bibCopy.getBibID());
        assertEquals("stored MARC title", "The Snow Queen", new BibMarc(storedMarc).getSubfieldData(245, 'a'));

        String barcode = bibCopy.getBarcode();
        bibCopy.getTestCopy().setBarcode(null);
        bibCopy.getTestBib().setTitle(null);
        bibCopy.reloadFromEntity();
        assertEquals("barcode read back", barcode, bibCopy.getBarcode());
        assertEquals("title read back", "The Snow Queen", bibCopy.getTitle());
        assertEquals("site read back", site.getSiteID(), bibCopy.getSiteID());

        bibCopy.remove();
        site.remove();
        assertEquals("nothing left", 0L, DbUtil.getQueryLong(conn,
            "SELECT (SELECT COUNT(*) FROM Copy) + (SELECT COUNT(*) FROM SiteBib) + (SELECT COUNT(*) FROM BibMaster) + (SELECT COUNT(*) FROM ConfigSite)").longValue());
    }

    /** An award group that is stored already is used, and stays when the awards are removed. */
    public void testAwardsReuseStoredGroupAndRemoveOnlyWhatTheyAdded() throws Exception {
        DbUtil.executeUpdate(conn, "INSERT INTO AwardGroup VALUES (7, 'Literary Prizes', 'LITERARY PRIZES')");
        TestAwards awards = new TestAwards();
        awards.addAward("Literary Prizes", "Medal", new ISBN("1556154844"));
        awards.addAward("Literary Prizes", "Medal", new ISBN("0-306-40615-2"));
        awards.add(null, conn);
        try {
            assertEquals("stored group used", Long.valueOf(7), awards.getAwardGroupID("Literary Prizes"));
            assertEquals("one award", 1L, DbUtil.getQueryLong(conn, "SELECT COUNT(*) FROM AwardName").longValue());
            assertEquals("both titles, by their 13-digit search keys", 2L, DbUtil.getQueryLong(conn,
                "SELECT COUNT(*) FROM AwardStdNum WHERE StdNumSearchKey IN ('9781556154843', '9780306406157') AND AwardNameID = "
                + awards.getAwardNameID("Literary Prizes", "Medal")).longValue());
        }
        finally {
            awards.remove();
        }
        assertEquals("the stored group stays", 1L, DbUtil.getQueryLong(conn, "SELECT COUNT(*) FROM AwardGroup").longValue());
        assertEquals("the added award goes", 0L, DbUtil.getQueryLong(conn,
            "SELECT (SELECT COUNT(*) FROM AwardName) + (SELECT COUNT(*) FROM AwardStdNum)").longValue());
        DbUtil.executeUpdate(conn, "DELETE FROM AwardGroup");
    }

    /** A taken port is skipped for the next one of the range. */
    public void testSocketTakesTheNextFreePort() throws Exception {
        TestSocket first = new TestSocket(21000, 500);
        first.add(null, null);
        TestSocket second = new TestSocket(first.getPort(), 500);
        try {
            second.add(null, null);
            assertTrue("a port after " + first.getPort() + ": " + second.getPort(), second.getPort() > first.getPort());
        }
        finally {
            second.remove();
            first.remove();
        }
    }

    /** The monitor names the columns whose values changed since its snapshot, ignored ones aside. */
    public void testColumnUpdateMonitorNamesChangedColumns() throws Exception {
        TestBib bib = new TestBib("Before");
        bib.add(null, conn);
        TestColumnUpdateMonitor monitor = new TestColumnUpdateMonitor("BibMaster", new String[] {"author"});
        try {
            monitor.add(null, conn);
            DbUtil.executeUpdate(conn, "UPDATE BibMaster SET Title = 'After', Author = 'Someone' WHERE BibID = " + bib.getBibID());
            assertEquals("[TITLE]", monitor.getUpdatedColumns().toString());
            assertTrue(monitor.isColumnUpdated("title"));
            monitor.clearUpdatedColumns();
            assertEquals(0, monitor.getNumColumnsUpdated());
        }
        finally {
            bib.remove();
        }
    }

    /** A role gets a permission only when it lacks it, and loses it only when it has it. */
    public void testPermissionIsGrantedAndRevokedOnce() throws Exception {
        UtilTestSetup setup = new UtilTestSetup(this);
        Long roleID = setup.addRole(null, "Circulation", new Permission[] {Permission.CIRC_CHECKOUT}, false);
        try {
            assertFalse("the role has it", UtilTestSetup.addPermissionToRole(conn, roleID, Permission.CIRC_CHECKOUT));
            assertTrue(UtilTestSetup.addPermissionToRole(conn, roleID, Permission.CIRC_CHECKIN));
            assertTrue(UtilTestSetup.removePermission(conn, roleID, Permission.CIRC_CHECKOUT));
            assertFalse("taken already", UtilTestSetup.removePermission(conn, roleID, Permission.CIRC_CHECKOUT));
            assertEquals(Permission.CIRC_CHECKIN.getDescription(),
                DbUtil.getQueryString(conn, "SELECT Permission FROM Permissions WHERE RoleID = " + roleID));
        }
        finally {
            setup.removeRole(roleID);
            setup.closeConnectionForTestWithTransaction();
        }
        assertEquals("nothing left", 0L, DbUtil.getQueryLong(conn,
            "SELECT (SELECT COUNT(*) FROM Role) + (SELECT COUNT(*) FROM Permissions)").longValue());
    }

    public void testCopyWithoutTitleIsRefused() throws Exception {
        try {
            new TestCopy().add(null, conn);
            fail("a copy needs its title");
        }
        catch (BaseException expected) {
            assertEquals(0L, DbUtil.getQueryLong(conn, "SELECT COUNT(*) FROM Copy").longValue());
        }
    }
}
