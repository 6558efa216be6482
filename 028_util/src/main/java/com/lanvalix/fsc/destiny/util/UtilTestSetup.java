package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.util.consortium.ejb.DistrictCreationFacade;
import com.lanvalix.fsc.destiny.util.consortium.ejb.DistrictCreationFacadeBean;
import com.lanvalix.fsc.destiny.util.filters.BarcodeFilterFactory;
import com.lanvalix.fsc.destiny.util.filters.TestBarcodeFilterFile;
import com.lanvalix.fsc.destiny.util.marc.AuthorityMarc;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Marc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.test.DestinyTestSetup;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.transaction.UserTransaction;

import junit.framework.Test;

/**
 * The set-up around the tests of the util layer and of the layers above it: it opens the test
 * connection to the district database before the tests and closes it after them, sets the system
 * properties that tests run with, and puts back every system property a test changed.
 */
public class UtilTestSetup extends DestinyTestSetup {
    /** The value of the system property "connection" that runs the tests on this machine's database. */
    public static final String DESTINY_LOCAL_MACHINE = "localhost";

    /** The opening and closing time of the days a test site is open. */
    public static final Timestamp DEFAULT_OPENING_TIME = Timestamp.valueOf("1970-01-01 08:00:00");
    public static final Timestamp DEFAULT_CLOSING_TIME = Timestamp.valueOf("1970-01-01 16:00:00");

    /** The session time-out of the roles that tests add (half an hour, as the district's default roles). */
    private static final long ROLE_SESSION_TIMEOUT_MILLIS = 30 * 60 * 1000L;

    /** The system properties that tests set, with the values they had before (null: not set). */
    private static final Map<String, String> originalSystemProperties = new HashMap<String, String>();

    /** Set while tests run that must not share the server with other test threads. */
    private static volatile boolean singleThreaded;

    protected Connection conn;

    public UtilTestSetup(Test test) {
        super(test);
    }

    protected void setUp() throws Exception {
        createConnection();
        setTestingFlags();
        if (isDestinyServerRunningConsortium()) {
            performConsortiumSetup();
        }
    }

    protected void tearDown() throws Exception {
        try {
            restoreTestingSystemProperties();
        }
        finally {
            singleThreaded = false;
            closeConnection();
        }
    }

    public void createConnection() throws SQLException {
        if (conn == null || conn.isClosed()) {
            conn = DbUtil.getCircCatAdminConnectionForTesting();
        }
    }

    protected void closeConnection() {
        DbUtilCommon.closeNoThrow(conn);
        conn = null;
    }

    public Connection getConnection() throws SQLException {
        createConnection();
        return conn;
    }

    public void allocateConnectionForTestWithTransaction() {
        try {
            createConnection();
        }
        catch (SQLException ex) {
            throw new IllegalStateException("Could not open the test connection", ex);
        }
    }

    public void closeConnectionForTestWithTransaction() {
        closeConnection();
    }

    public void executeUpdate(String sql) throws SQLException {
        executeSimpleSQL(getConnection(), sql);
    }

    /** @return the site that the tests add their data at */
    public static void executeSimpleSQL(Connection conn, String sql) throws SQLException {
        DbUtilCommon.executeUpdate(conn, sql);
    }

    /** Marks the tests of this set-up as ones that run alone. */
    public void setSingleThreadedMode() {
        singleThreaded = true;
    }

    public static boolean isTestSingleThreaded() {
        return singleThreaded;
    }

    public Long getSiteID() throws BaseException {
        Long siteID = ProductTestSetupInfo.getOrCreateProductInfo().getSiteID();
        if (siteID == null) {
            throw new BaseException("No test site has been added");
        }
        return siteID;
    }

    /** @return the test site, for the calls that take a site rather than its ID */
    public TestSite getSite() throws BaseException {
        return TestSite.toSite(getSiteID());
    }

    public static boolean isDestinyServerRunningConsortium() {
        return ContextManager.getContextManager().isInConsortiumMode();
    }

    /** Makes the consortium's own context the thread's context; in a district, its one context. */
    public static void useConsortium() {
        ContextManager manager = ContextManager.getContextManager();
        DistrictContext[] contexts = manager.getDistrictContextArray();
        for (int i = 0; i < contexts.length; i++) {
            if (contexts[i].isConsortiumContext()) {
                UserContext.setMyContextName(contexts[i].getContextName());
                return;
            }
        }
        UserContext.setMyContextName(manager.getDefaultDistrictContext().getContextName());
    }

    /** Makes the context of the consortium member with this database the thread's context. */
    public static void useConsortiumMember(String databaseName) throws BaseException {
        DistrictContext context = ContextManager.getContextManager().getDistrictContextFromDatabaseName(databaseName);
        if (context == null) {
            throw new BaseException("No consortium member has the database " + databaseName);
        }
        UserContext.setMyContextName(context.getContextName());
    }

    /** The set-up of a consortium: the same flags as a district's. */
    protected void performConsortiumSetup() throws Exception {
        setTestingFlags();
    }

    /** Sets the system properties that tests need on every run. */
    public void setTestingFlags() {
        setupSystemFlagsForTesting();
    }

    /** Lets HttpUnit read the session cookie: the server leaves the HttpOnly flag off. */
    public static void setupSystemFlagsForTesting() {
        setTestingSystemProperty("DISABLE_HTTP_ONLY_COOKIE", "true");
    }

    /**
     * Sets a system property until the tests end (a null value clears it).
     * @return the value it had before
     */
    public static String setTestingSystemProperty(String name, String value) {
        String previous = System.getProperty(name);
        synchronized (originalSystemProperties) {
            if (!originalSystemProperties.containsKey(name)) {
                originalSystemProperties.put(name, previous);
            }
        }
        DestinySystemProperties.setProperty(name, value);
        return previous;
    }

    public static String getTestingSystemProperty(String name) {
        return System.getProperty(name);
    }

    /** Puts back the value that the property had before the tests set it. */
    public static void removeTestingSystemProperty(String name) {
        synchronized (originalSystemProperties) {
            if (originalSystemProperties.containsKey(name)) {
                DestinySystemProperties.setProperty(name, originalSystemProperties.remove(name));
            }
        }
    }

    /** The system properties are the JVM's, which every district of a consortium shares. */
    public static String setTestingConsortiumGlobalProperty(String name, String value) {
        return setTestingSystemProperty(name, value);
    }

    public static void removeTestingConsortiumGlobalProperty(String name) {
        removeTestingSystemProperty(name);
    }

    private static void restoreTestingSystemProperties() {
        synchronized (originalSystemProperties) {
            for (Iterator<Map.Entry<String, String>> it = originalSystemProperties.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, String> entry = it.next();
                DestinySystemProperties.setProperty(entry.getKey(), entry.getValue());
                it.remove();
            }
        }
    }

    /** @return the district's SMTP port */
    public static int getSMTPPort(Connection conn) throws SQLException {
        return DbUtil.getQueryLong(conn, "SELECT SMTPPort FROM ConfigDistrict").intValue();
    }

    public static void setSMTPPort(Connection conn, int port) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement("UPDATE ConfigDistrict SET SMTPPort = ?");
        try {
            stmt.setInt(1, port);
            stmt.executeUpdate();
        }
        finally {
            DbUtilCommon.closeNoThrow(stmt);
        }
    }

    /** @return the customer number of the site */
    public String getSiteCustomerNumber(Long siteID) throws SQLException {
        return querySiteString("SELECT customerNumber FROM ConfigSite WHERE siteID = ?", siteID);
    }

    /** @return the site's name */
    public String getSiteName(Long siteID) throws SQLException {
        return querySiteString("SELECT siteName FROM ConfigSite WHERE siteID = ?", siteID);
    }

    /** @return the site's short name, the one that logins and REST calls name it by */
    public String getSiteShortName(Long siteID) throws SQLException {
        return querySiteString("SELECT siteShortName FROM ConfigSite WHERE siteID = ?", siteID);
    }

    public String getSiteShortName(ITestSite site) throws SQLException {
        return getSiteShortName(site.getSiteID());
    }

    /** @return the name of the district whose context the thread is in */
    public static String getDistrictName() throws SQLException {
        return querySiteString("SELECT districtName FROM ConfigDistrict", null);
    }

    /**
     * @return the first column of the first row of the query, in the database of the thread's
     *         context (the one the test may have switched to), given the site ID if it takes one
     */
    private static String querySiteString(String sql, Long siteID) throws SQLException {
        Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(sql);
            if (siteID != null) {
                stmt.setLong(1, siteID.longValue());
            }
            rs = stmt.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
        finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
    }

    /** @return whether the site allows WebPath Express searches */
    public boolean getAllowWebPathExpress(Connection conn, Long siteID) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement("SELECT allowWebpathExpressSearch FROM ConfigSite WHERE siteID = ?");
        ResultSet rs = null;
        try {
            stmt.setLong(1, siteID.longValue());
            rs = stmt.executeQuery();
            return rs.next() && rs.getBoolean(1);
        }
        finally {
            DbUtilCommon.closeNoThrow(rs, stmt, null);
        }
    }

    /** Lets the site allow WebPath Express searches or not, and drops the cached sites, so that the server reads it. */
    public void setAllowWebPathExpress(Connection conn, Long siteID, boolean allow) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement("UPDATE ConfigSite SET allowWebpathExpressSearch = ? WHERE siteID = ?");
        try {
            stmt.setBoolean(1, allow);
            stmt.setLong(2, siteID.longValue());
            stmt.executeUpdate();
        }
        finally {
            DbUtilCommon.closeNoThrow(stmt);
        }
        EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite");
    }

    /** Sets the site's customer number and drops the cached sites, so that the server reads it. */
    public void setSiteCustomerNumber(Long siteID, String customerNumber) throws SQLException {
        PreparedStatement stmt = getConnection().prepareStatement("UPDATE ConfigSite SET customerNumber = ? WHERE siteID = ?");
        try {
            stmt.setString(1, customerNumber);
            stmt.setLong(2, siteID.longValue());
            stmt.executeUpdate();
        }
        finally {
            DbUtilCommon.closeNoThrow(stmt);
        }
        EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite");
    }

    /** @return the string that follows it in the order a, b, ... z, aa, ab, ... (upper case likewise) */
    public static String incrementString(String text) {
        char[] chars = text.toCharArray();
        for (int i = chars.length - 1; i >= 0; i--) {
            if (chars[i] == 'z' || chars[i] == 'Z') {
                chars[i] = (char) (chars[i] - 25);
            }
            else {
                chars[i]++;
                return new String(chars);
            }
        }
        return (chars.length > 0 ? chars[0] : "a") + new String(chars);
    }

    /** @return the string that comes before it in the order that incrementString follows */
    public static String decrementString(String text) {
        char[] chars = text.toCharArray();
        for (int i = chars.length - 1; i >= 0; i--) {
            if (chars[i] == 'a' || chars[i] == 'A') {
                chars[i] = (char) (chars[i] + 25);
            }
            else {
                chars[i]--;
                return new String(chars);
            }
        }
        return chars.length > 1 ? new String(chars, 1, chars.length - 1) : new String(chars);
    }

    /**
     * Adds a site with its site administrator (login "admin" + the site's ID, password "password").
     *
     * @return the new site's ID
     */
    public Long addSite(String name, String shortName) throws Exception {
        TestSite site = new TestSite(name);
        site.setSiteShortName(shortName);
        site.add(null, getConnection());
        addSiteAdminAccount(site.getSiteID(), "admin" + site.getSiteID(), "password");
        return site.getSiteID();
    }

    /** Adds the site's administrator: a user with the login, and the patron of that user at the site. */
    public static void addSiteAdminAccount(Long siteID, String loginID, String password) throws SQLException {
        Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
        try {
            Long userID = DbUtil.getNextSEQ("sUserID");
            Long patronID = DbUtil.getNextSEQ("sPatronID");
            TestBibBase.update(conn, "INSERT INTO Users (UserID, LoginID, LoginIDUniqueKey, Password) VALUES (?, ?, ?, ?)",
                userID, loginID, loginID.toUpperCase(), password);
            TestBibBase.update(conn, "INSERT INTO Patron (PatronID, UserID, LastName, FirstName) VALUES (?, ?, ?, ?)",
                patronID, userID, "Administrator", "Site");
            TestBibBase.update(conn, "INSERT INTO SitePatron (SiteID, PatronID) VALUES (?, ?)", siteID, patronID);
        }
        finally {
            DbUtilCommon.closeNoThrow(conn);
        }
    }

    /** Begins a transaction of the server's transaction manager (bound as "UserTransaction"). */
    public static UserTransaction beginUserTransaction() throws Exception {
        UserTransaction tx = (UserTransaction) EJBHelper.getInitialContext().lookup("UserTransaction");
        tx.begin();
        return tx;
    }

    /** Commits the transaction that beginUserTransaction began (nothing for null). */
    public static void commitUserTransaction(UserTransaction tx) throws Exception {
        if (tx != null) {
            tx.commit();
        }
    }

    /** @return the site's administrator, whom addSiteAdminAccount added (login "admin" + the site's ID) */
    public static TestPatronUtil getSiteAdmin(Long siteID) throws SQLException {
        TestPatronUtil admin = new TestPatronUtil();
        admin.loginName = "admin" + siteID;
        admin.password = "password";
        admin.userID = findUserIDByLoginID(admin.loginName);
        if (admin.userID == null) {
            throw new BaseException("Site " + siteID + " has no administrator " + admin.loginName);
        }
        admin.ID = findPatronIDByUserID(admin.userID);
        return admin;
    }

    /** @return the administrator of the site that the tests add their data at */
    public TestPatronUtil getSiteAdmin() throws Exception {
        return getSiteAdmin(getSiteID());
    }

    /** @return the user ID of the site's administrator (login "admin" + the site's ID) */
    public static Long getSiteAdminUserID(Long siteID) throws Exception {
        return findUserIDByLoginID("admin" + siteID);
    }

    public static void setDistrictName(Connection conn, String districtName) {
        try {
            TestBibBase.update(conn, "UPDATE ConfigDistrict SET DistrictName = ?", districtName);
        }
        catch (SQLException ex) {
            throw new IllegalStateException("Could not set the district name " + districtName, ex);
        }
    }

    /**
     * Adds a role at the site (null: a district role) with the permissions.
     *
     * @param districtWarehouseRole whether the role is one of the district warehouse
     * @return the new role's ID
     */
    public Long addRole(Long siteID, String roleName, Collection<Permission> permissions, boolean districtWarehouseRole) throws SQLException {
        Long roleID = DbUtil.getNextSEQ("sRoleID");
        Connection conn = getConnection();
        TestBibBase.update(conn, "INSERT INTO Role (SiteID, RoleID, RoleName, SortableRoleName, SessionTimeoutMillis, DistrictWarehouseRole) VALUES (?, ?, ?, ?, ?, ?)",
            siteID, roleID, roleName, StringHelper.makeSortKey(roleName, 60), Long.valueOf(ROLE_SESSION_TIMEOUT_MILLIS), Boolean.valueOf(districtWarehouseRole));
        for (Permission permission : permissions) {
            addPermissionToRole(conn, roleID, permission);
        }
        return roleID;
    }

    public Long addRole(Long siteID, String roleName, Permission[] permissions, boolean districtWarehouseRole) throws SQLException {
        return addRole(siteID, roleName, Arrays.asList(permissions), districtWarehouseRole);
    }

    /** Adds the site's Guest role, with the permissions that a new Guest role gets. */
    public Long addGuestRoleForUtilTestOnly(Long siteID) throws SQLException {
        return addRole(siteID, GuestPermissions.GUEST_ROLE_NAME, Permission.getPermissionsByRole("Guest", false), false);
    }

    /** Removes the role with its permissions (nothing for null). */
    /** @return the test site standing for the stored site, in the current district context */
    /**
     * Writes the site's barcode filter file and loads it as the server does (which keeps the
     * original copy of a library filter).
     */
    public void addBarcodeFilterFile(TestBarcodeFilterFile file, Long siteID) throws Exception {
        file.write(new java.io.File(URLHelper.getBarcodeFilterFilePath(file.getType(), siteID)));
        BarcodeFilterFactory.clearCache();
        BarcodeFilterFactory.getBarcodeFilter(siteID, file.getType());
    }

    /** Deletes the site's barcode filter file of the type and its original copy. */
    public void removeBarcodeFilterFile(int type, Long siteID) {
        new java.io.File(URLHelper.getBarcodeFilterFilePath(type, siteID)).delete();
        new java.io.File(URLHelper.getOrginalBarcodeFilterFilePath(type, siteID)).delete();
        BarcodeFilterFactory.clearCache();
    }

    /** Removes the site's patrons (and their rows at the sites), all but its administrator's. */
    public void removeAllPatronsExceptSiteAdmin(Long siteID) throws Exception {
        Long adminPatronID = findPatronIDByUserID(getSiteAdminUserID(siteID));
        Connection conn = getConnection();
        PreparedStatement select = conn.prepareStatement("SELECT PatronID FROM SitePatron WHERE SiteID = ?");
        List<Long> patronIDs = new java.util.ArrayList<Long>();
        try {
            select.setLong(1, siteID.longValue());
            ResultSet rs = select.executeQuery();
            while (rs.next()) {
                patronIDs.add(Long.valueOf(rs.getLong(1)));
            }
            rs.close();
        }
        finally {
            DbUtilCommon.closeNoThrow(select);
        }
        for (Long patronID : patronIDs) {
            if (!patronID.equals(adminPatronID)) {
                DbUpgradeHelper.removePatron(conn, patronID);
            }
        }
    }

    public static TestSite getCurrentSite(Long siteID) {
        return TestSite.toSite(siteID);
    }

    /**
     * Creates a consortium member's database (DistrictCreationFacade) and adds its ConsortiumMember
     * row to the current (consortium) database.
     *
     * @param groupID the member's group, null for none
     * @return the new member's ID
     */
    public static Long createConsortiumMember(String databaseName, String contextName, boolean stateRepository,
                                              Long groupID, boolean memberDisabled) throws Exception {
        String tempFolder = new java.io.File(System.getProperty("java.io.tmpdir")).getCanonicalPath();
        ((DistrictCreationFacade) EJBFactory.lookup(DistrictCreationFacadeBean.class))
            .createDistrictDatabase_testOnly(databaseName, tempFolder, tempFolder, 1, DbUtilCommon.SQL_SA_PASSWORD);
        Long memberID = DbUtil.getNextSEQ("sConsortiumMemberID");
        Connection conn = new PooledConnection();
        PreparedStatement insert = null;
        try {
            insert = conn.prepareStatement("INSERT INTO ConsortiumMember (MemberID, GroupID, DatabaseName, ContextName,"
                                           + " MemberDisabled, StateRepository) VALUES (?, ?, ?, ?, ?, ?)");
            insert.setLong(1, memberID.longValue());
            insert.setObject(2, groupID);
            insert.setString(3, databaseName.toLowerCase());
            insert.setString(4, contextName.toLowerCase());
            insert.setBoolean(5, memberDisabled);
            insert.setBoolean(6, stateRepository);
            insert.executeUpdate();
        }
        finally {
            DbUtilCommon.closeNoThrow(insert);
            DbUtilCommon.closeNoThrow(conn);
        }
        return memberID;
    }

    /** Creates an enabled member, not the state repository and in no group, whose context is named as its database. */
    public static Long createConsortiumMember(String databaseName) throws Exception {
        return createConsortiumMember(databaseName, databaseName, false, null, false);
    }

    public static void removeConsortiumMember(String databaseName) throws Exception {
        Connection conn = new PooledConnection();
        try {
            removeConsortiumMember(conn, databaseName);
        }
        finally {
            DbUtilCommon.closeNoThrow(conn);
        }
    }

    /** Removes the member's ConsortiumMember row (through conn) and drops its database. */
    public static void removeConsortiumMember(Connection conn, String databaseName) throws Exception {
        PreparedStatement delete = conn.prepareStatement("DELETE FROM ConsortiumMember WHERE DatabaseName = ?");
        try {
            delete.setString(1, databaseName.toLowerCase());
            delete.executeUpdate();
        }
        finally {
            DbUtilCommon.closeNoThrow(delete);
        }
        ((DistrictCreationFacade) EJBFactory.lookup(DistrictCreationFacadeBean.class))
            .removeDistrictDatabase(DbUtilCommon.SQL_SA_PASSWORD, databaseName);
    }

    public void removeRole(Long roleID) throws SQLException {
        if (roleID != null) {
            TestBibBase.deleteWhereID(getConnection(), "DELETE FROM Permissions WHERE RoleID = ?", roleID);
            TestBibBase.deleteWhereID(getConnection(), "DELETE FROM Role WHERE RoleID = ?", roleID);
        }
    }

    public static boolean addPermissionToRole(Long roleID, Permission permission) throws SQLException {
        Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
        try {
            return addPermissionToRole(conn, roleID, permission);
        }
        finally {
            DbUtilCommon.closeNoThrow(conn);
        }
    }

    /** @return true when the role gets the permission, false when it had it */
    public static boolean addPermissionToRole(Connection conn, Long roleID, Permission permission) throws SQLException {
        if (hasPermission(conn, roleID, permission)) {
            return false;
        }
        TestBibBase.update(conn, "INSERT INTO Permissions (RoleID, Permission) VALUES (?, ?)", roleID, permission.getDescription());
        return true;
    }

    public static boolean removePermission(Long roleID, Permission permission) throws SQLException {
        Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
        try {
            return removePermission(conn, roleID, permission);
        }
        finally {
            DbUtilCommon.closeNoThrow(conn);
        }
    }

    /** @return true when the role loses the permission, false when it did not have it */
    public static boolean removePermission(Connection conn, Long roleID, Permission permission) throws SQLException {
        if (!hasPermission(conn, roleID, permission)) {
            return false;
        }
        TestBibBase.update(conn, "DELETE FROM Permissions WHERE RoleID = ? AND Permission = ?", roleID, permission.getDescription());
        return true;
    }

    private static boolean hasPermission(Connection conn, Long roleID, Permission permission) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement("SELECT 1 FROM Permissions WHERE RoleID = ? AND Permission = ?");
        ResultSet rs = null;
        try {
            stmt.setLong(1, roleID.longValue());
            stmt.setString(2, permission.getDescription());
            rs = stmt.executeQuery();
            return rs.next();
        }
        finally {
            DbUtilCommon.closeNoThrow(rs, stmt, null);
        }
    }

    /** Removes every title of the district, with its copies and site rows. */
    public void removeAllBibs() throws SQLException {
        for (String table : new String[] { "Copy", "SiteBib", "BibMaster" }) {
            executeSimpleSQL(getConnection(), "DELETE FROM " + table);
        }
    }

    /** Removes every return note of the district. */
    public void removeAllReturnNotes() throws SQLException {
        executeSimpleSQL(getConnection(), "DELETE FROM ReturnNote");
    }

    /** Removes every transfer note of the district. */
    public void removeAllTransferNotes() throws SQLException {
        executeSimpleSQL(getConnection(), "DELETE FROM TransferNote");
    }

    /** Removes every MARC template of the district. */
    public void removeAllMarcTemplates() throws SQLException {
        executeSimpleSQL(getConnection(), "DELETE FROM MarcTemplate");
    }

    /** Removes every audit record of the district. */
    public static void removeAllAuditRecords() throws SQLException {
        deleteAll("Audit");
    }

    /** Removes every audit record of the site. */
    public static void removeAllAuditRecords(Long siteID) throws SQLException {
        Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
        try {
            TestBibBase.deleteWhereID(conn, "DELETE FROM Audit WHERE SiteID = ?", siteID);
        }
        finally {
            DbUtilCommon.closeNoThrow(conn);
        }
    }

    public static void removeAllAuditRecords(Connection conn) throws SQLException {
        executeSimpleSQL(conn, "DELETE FROM Audit");
    }

    /** Removes every audit record and the archive rows that auditing keeps of patrons, users, copies, titles and types. */
    public static void removeAllAuditAndArchiveRecords() throws SQLException {
        deleteAll("Audit", "SitePatronArchive", "PatronArchive", "UserArchive", "CopyArchive", "BibMasterArchive",
                  "CircTypeArchive", "PatronTypeArchive");
    }

    public static void removeAllAuditAndAuditCopyRemovedRecords() throws SQLException {
        deleteAll("AuditCopyRemoved", "Audit");
    }

    private static void deleteAll(String... tables) throws SQLException {
        Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
        try {
            for (String table : tables) {
                executeSimpleSQL(conn, "DELETE FROM " + table);
            }
        }
        finally {
            DbUtilCommon.closeNoThrow(conn);
        }
    }

    /** @return the ID of the user with the login, or null */
    public static Long findUserIDByLoginID(String loginID) {
        return queryIDUnchecked("SELECT UserID FROM Users WHERE LoginID = ?", loginID);
    }

    /** @return the ID of the user's patron, or null */
    public static Long findPatronIDByUserID(Long userID) {
        return queryIDUnchecked("SELECT PatronID FROM Patron WHERE UserID = ?", userID);
    }

    private static Long queryIDUnchecked(String sql, Object value) {
        try {
            return queryID(sql, value);
        }
        catch (SQLException ex) {
            throw new IllegalStateException("Could not run " + sql + " for " + value, ex);
        }
    }

    /** Removes a site with its copies, titles' site rows, patrons' site rows and calendar, by SQL. */
    public static void removeSiteBackDoor(Long siteID) throws Exception {
        removeSiteBackDoor(siteID, false);
    }

    /** @param usePooledConnection true runs the deletes on a pooled connection (inside the server) */
    public static void removeSiteBackDoor(Long siteID, boolean usePooledConnection) throws Exception {
        if (siteID == null) {
            return;
        }
        Connection conn = usePooledConnection ? new PooledConnection() : DbUtil.getCircCatAdminConnectionForTesting();
        try {
            String[] tables = { "Copy", "SiteBib", "SitePatron", "Calendar", "ConfigSite" };
            for (String table : tables) {
                TestBibBase.update(conn, "DELETE FROM " + table + " WHERE SiteID = ?", siteID);
            }
        }
        finally {
            DbUtilCommon.closeNoThrow(conn);
        }
    }

    private static Long queryID(String sql, Object value) throws SQLException {
        Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(sql);
            stmt.setObject(1, value);
            rs = stmt.executeQuery();
            return rs.next() ? Long.valueOf(rs.getLong(1)) : null;
        }
        finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
    }

    /**
     * Builds a title's MARC record from rows of tag number, subfield code and data, e.g.
     * {"245", "a", "Title"}. A row with no tag number adds its subfield to the tag before it.
     *
     * @return the record, or null for no rows
     */
    public static BibMarc createMarc(String[][] rows) {
        return rows == null ? null : fill(new BibMarc(), Arrays.asList(rows));
    }

    /** A textbook record from rows as createMarc takes them. */
    public static TextbookMarc createTextbookMarc(String[][] rows) {
        return rows == null ? null : fill(new TextbookMarc(), Arrays.asList(rows));
    }

    /** An authority record from rows as createMarc takes them. */
    public static AuthorityMarc createAuthorityMarc(String[][] rows) {
        return rows == null ? null : createAuthorityMarc(Arrays.asList(rows));
    }

    public static AuthorityMarc createAuthorityMarc(List<String[]> rows) {
        return fill(new AuthorityMarc(), rows);
    }

    private static <M extends Marc> M fill(M marc, List<String[]> rows) {
        SubfieldTag tag = null;
        for (String[] row : rows) {
            if (row[0] != null) {
                tag = marc.createSubfieldTag(Integer.parseInt(row[0]), ' ', ' ');
                marc.addTag(tag);
            }
            for (int i = 1; i + 1 < row.length; i += 2) {
                tag.addSubfield(new Subfield(row[i].charAt(0), row[i + 1]));
            }
        }
        return marc;
    }
}
