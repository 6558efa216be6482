package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextManagerImpl;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.sql.Connection;
import java.sql.SQLException;

import junit.framework.TestCase;

/**
 * The upgrade steps' rows (DbUpgradeHelper) on the district database (H2 in memory, set by the
 * module's build), and the permissions that the roles' rows give (RolePermissions, GuestPermissions).
 */
public class DbUpgradeHelperRulesTest extends TestCase {
    private Connection conn;

    protected void setUp() throws Exception {
        // one district, whose database is the build's; a context that an earlier test left on the thread goes
        ContextManager.setContextManager_TEST_ONLY(ContextManagerImpl.createContextManager_TEST_ONLY(false));
        UserContext.setMyThreadUserContext(UserContext.createUserContext());
        conn = DbUtil.getCircCatAdminConnectionForTesting();
        String[] ddl = {
            "CREATE TABLE IF NOT EXISTS SeqTable (seqName VARCHAR(40) PRIMARY KEY, currentValue BIGINT)",
            "CREATE TABLE IF NOT EXISTS ConfigSite (SiteID BIGINT PRIMARY KEY, SiteName VARCHAR(100), SiteShortName VARCHAR(40), SiteTypeID BIGINT, AllowDistrictCircs BOOLEAN)",
            "CREATE TABLE IF NOT EXISTS BibMaster (BibID BIGINT PRIMARY KEY, BibType INT, Title VARCHAR(300), Author VARCHAR(300), MarcData CLOB)",
            "CREATE TABLE IF NOT EXISTS SiteBib (SiteID BIGINT, BibID BIGINT)",
            "CREATE TABLE IF NOT EXISTS Copy (CopyID BIGINT PRIMARY KEY, SiteID BIGINT, BibID BIGINT, CopyBarcode VARCHAR(40), CallNumber VARCHAR(100), CircTypeID BIGINT, Status BIGINT, Price BIGINT)",
            "ALTER TABLE Copy ADD COLUMN IF NOT EXISTS DeweyNumber DECIMAL(20, 10)",
            "ALTER TABLE Copy ADD COLUMN IF NOT EXISTS SortableCopyBarcode VARCHAR(40)",
            "CREATE TABLE IF NOT EXISTS CircType (CircTypeID BIGINT PRIMARY KEY, SiteID BIGINT REFERENCES ConfigSite (SiteID), CircTypeDescription VARCHAR(100), CircTypeSortKey VARCHAR(100))",
            "CREATE TABLE IF NOT EXISTS Role (SiteID BIGINT, RoleID BIGINT PRIMARY KEY, RoleName VARCHAR(100), SortableRoleName VARCHAR(100), SessionTimeoutMillis BIGINT, DistrictWarehouseRole BOOLEAN)",
            "CREATE TABLE IF NOT EXISTS Permissions (RoleID BIGINT, Permission VARCHAR(200))",
            "MERGE INTO SeqTable KEY (seqName) VALUES ('sSiteID', 100), ('sBibID', 1000), ('sCopyID', 5000), ('sRoleID', 10), ('sCircTypeID', 1)",
        };
        for (String sql : ddl) {
            DbUtil.executeUpdate(conn, sql);
        }
    }

    protected void tearDown() throws Exception {
        DbUtil.closeNoThrow(conn);
    }

    /** A site, its circulation type, a title and its copy get the sequences' next numbers and go again. */
    public void testRowsOfTheUpgradeStepsTakeSequenceNumbersAndGo() throws Exception {
        Long siteID = DbUpgradeHelper.addSite(conn, "O'Malley School");
        assertEquals("O'Malley School", DbUtil.getQueryString(conn, "SELECT SiteName FROM ConfigSite WHERE SiteID = " + siteID));
        assertEquals(siteID.longValue() + 1, DbUpgradeHelper.getNextID(conn, "sSiteID").longValue());

        Long circTypeID = DbUpgradeHelper.addCircType_DEPRECATED_PRE_DBUPGRADE_1003(conn, siteID);
        Long bibID = DbUpgradeHelper.addBib(conn);
        Long copyID = DbUpgradeHelper.addCopy(conn, siteID, bibID, circTypeID, "FIC U", "23", "T 1234", null);
        assertEquals(bibID, DbUtil.getQueryLong(conn, "SELECT BibID FROM Copy WHERE CopyID = " + copyID));
        assertEquals(23L, DbUtil.getQueryLong(conn, "SELECT DeweyNumber FROM Copy WHERE CopyID = " + copyID).longValue());

        try {
            DbUpgradeHelper.removeSite(conn, siteID);
            fail("the site still has a circulation type");
        } catch (SQLException ex) {
            assertTrue(ExceptionHelper.isForignKeyException(new BaseException("wrapped", ex)));
            assertFalse(ExceptionHelper.isDuplicateException(ex));
        }
        DbUpgradeHelper.removeCopy(conn, copyID);
        DbUpgradeHelper.removeBib(conn, bibID);
        DbUpgradeHelper.removeCircType(conn, circTypeID);
        DbUpgradeHelper.removeSite(conn, siteID);
        DbUpgradeHelper.removeSite(conn, null);
        assertEquals(0L, DbUtil.getQueryLong(conn, "SELECT COUNT(*) FROM BibMaster WHERE BibID = " + bibID).longValue());
        assertEquals(0L, DbUtil.getQueryLong(conn, "SELECT COUNT(*) FROM ConfigSite WHERE SiteID = " + siteID).longValue());
    }

    /** A role's permissions are those of its rows, used where the site's products allow them; a guest's, unless the Z39.50 server authenticates. */
    public void testRolesGiveThePermissionsOfTheirRows() throws Exception {
        Long siteID = DbUpgradeHelper.addSite(conn, "Library");
        Long roleID = DbUpgradeHelper.addRole(conn, siteID, "Librarian");
        DbUpgradeHelper.addPermission(conn, roleID, Permission.CIRC_CHECKOUT.getDescription());
        DbUpgradeHelper.addPermission(conn, roleID, Permission.CAT_ADD_TEXTBOOK.getDescription());
        DbUpgradeHelper.addPermission(conn, roleID, "NO_SUCH_PERMISSION");
        PermissionStoreImpl store = new PermissionStoreImpl();
        store.setLibrarySite(true);

        RolePermissions role = new RolePermissions(conn, roleID);
        assertTrue(role.hasPermission(Permission.CAT_ADD_TEXTBOOK));
        assertTrue(role.canDoAll(store, new Permission[] { Permission.CIRC_CHECKOUT, null }));
        assertFalse("no textbook site", role.canDoAny(store, new Permission[] { Permission.CAT_ADD_TEXTBOOK, Permission.CIRC_CHECKIN }));

        Long guestRoleID = DbUpgradeHelper.addRole(conn, siteID, GuestPermissions.GUEST_ROLE_NAME);
        DbUpgradeHelper.addPermission(conn, guestRoleID, Permission.CAT_POWER_SEARCH.getDescription());
        assertEquals(guestRoleID, GuestPermissions.getGuestID(conn, siteID));
        assertTrue(new GuestPermissions(conn, guestRoleID).canDoAll(store, new Permission[] { Permission.CAT_POWER_SEARCH }));
        System.setProperty("AUTHENTICATE_ZSERVER_FOR_SAGEBRUSH", "TRUE");
        try {
            assertFalse(new GuestPermissions(conn, guestRoleID).canDoAny(store, new Permission[] { Permission.CAT_POWER_SEARCH }));
        } finally {
            System.clearProperty("AUTHENTICATE_ZSERVER_FOR_SAGEBRUSH");
        }

        DbUpgradeHelper.removeRole(conn, roleID);
        DbUpgradeHelper.removeRole(conn, guestRoleID);
        assertFalse(new RolePermissions(conn, roleID).hasPermission(Permission.CIRC_CHECKOUT));
        DbUpgradeHelper.removeSite(conn, siteID);
    }
}
