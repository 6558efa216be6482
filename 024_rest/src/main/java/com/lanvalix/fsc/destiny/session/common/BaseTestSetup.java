package com.lanvalix.fsc.destiny.session.common;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.EncryptionHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.session.common.ejb.LoginFacade;
import com.lanvalix.fsc.destiny.session.common.ejb.LoginFacadeBean;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.PatronDataTestObject;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.ProductTestSetupInfo;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import junit.framework.Test;

/**
 * The set-up around the tests of the session layer and of the client layer above it (the REST
 * services): the entity layer's set-up, which adds the test site, users and data and removes what
 * the tests added, plus what those tests ask of the session layer.
 */
public class BaseTestSetup extends EntityTestSetup {

    public BaseTestSetup(Test test) {
        super(test);
    }

    public void setAllDaysOpen(ITestSite site) throws SQLException {
        setAllDaysOpen(site.getSiteID());
    }

    /**
     * Declared here because DestinyTestCase runs the set-up it created through
     * getDeclaredMethod("setUp") on the set-up's own class.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    /** Declared here for the same reason as setUp. */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * @return the Destiny Administrator's login (the user with ID 0), with a new password that it is
     *         given for the test
     */
    public static PatronDataTestObject getDestinyAdmin() throws Exception {
        String password = RandomHelper.getASCII7String(12);
        Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
        try {
            PreparedStatement update = conn.prepareStatement("UPDATE Users SET Password = ? WHERE UserID = 0");
            // passwords are stored as a hash of the uppercased text
            update.setString(1, EncryptionHelper.hashToString(password.toUpperCase()));
            update.executeUpdate();
            update.close();
            return new PatronDataTestObject(DbUtil.getQueryString(conn, "SELECT LoginID FROM Users WHERE UserID = 0"), password);
        } finally {
            DbUtilCommon.closeNoThrow(conn);
        }
    }

    /** Gives the role each of the permissions, as addPermissionToRole does for one. */
    public void addPermissionsToRole(Long roleID, Permission[] permissions) throws Exception {
        for (int i = 0; i < permissions.length; i++) {
            addPermissionToRole(roleID, permissions[i]);
        }
    }

    /** @return a session of the test site's administrator at the test site */
    public SessionStoreProxy getSiteAdminSessionStore() throws Exception {
        return getSessionStore(getSiteID(), TestPatron.getSiteAdmin(getSiteID()));
    }

    /** @return a session of the patron at the site, logged in as the server logs a user in */
    public static SessionStoreProxy getSessionStore(ITestSite site, TestPatron patron) throws Exception {
        return getSessionStore(site.getSiteID(), patron);
    }

    private static SessionStoreProxy getSessionStore(Long siteID, TestPatron patron) throws Exception {
        return login(siteID, patron.getLoginID(), patron.getPassword());
    }

    /** @return a session of the district user at the test site */
    public static SessionStoreProxy getDistrictUserSessionStore(TestDistrictUser user) throws Exception {
        return login(ProductTestSetupInfo.getOrCreateProductInfo().getSiteID(), user.getLoginID(), user.getPassword());
    }

    /** A session store of its own (no HTTP session) at the site, with the user logged in to it. */
    private static SessionStoreProxy login(Long siteID, String loginID, String password) throws Exception {
        SessionStoreProxy store = SessionStoreProxy.getSessionStore(null, siteID);
        LoginFacade loginFacade = (LoginFacade) EJBFactory.lookup(LoginFacadeBean.class);
        loginFacade.loginUser(store, siteID, loginID, password);
        return store;
    }

    /**
     * Deletes the title's archive row, which the audit writes when a title is removed and which
     * removeAdds does not know about.
     */
    public static void removeBibMasterArchive(Long bibID) throws SQLException {
        deleteByID("DELETE FROM BibMasterArchive WHERE BibID = ?", bibID);
    }

    /** Deletes the archive rows of the copy, as removeBibMasterArchive does for a title. */
    public static void removeCopyArchive(Long copyID) throws SQLException {
        deleteByID("DELETE FROM CopyArchive WHERE CopyID = ?", copyID);
    }

    private static void deleteByID(String sql, Long id) throws SQLException {
        Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement(sql);
            stmt.setLong(1, id.longValue());
            stmt.executeUpdate();
        }
        finally {
            DbUtilCommon.closeNoThrow(null, stmt, conn);
        }
    }
}
