package com.lanvalix.fsc.destiny.session.common;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.security.EncryptionHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.Role;
import com.lanvalix.fsc.destiny.entity.ejb3.RoleSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatron;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacSearchState;
import com.lanvalix.fsc.destiny.session.circulation.data.PatronInfoBean;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.PermissionStoreImpl;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.TimeoutException;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.FinderException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The server side state of one browser session at one site. It is kept in the HTTP session, one
 * store a site, so a session that works at two sites holds two stores. A store asked for without
 * an HTTP session (a login checked on behalf of an OAuth client) belongs to that request alone.
 */
public class SessionStoreProxy implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The HTTP session attribute of a site's store is this prefix followed by the site ID. */
    public static final String SESSION_ATTRIBUTE_PREFIX = SessionStoreProxy.class.getName() + ".site.";

    /** The HTTP session attribute of the store that the session used last. */
    public static final String CURRENT_STORE_ATTRIBUTE = "sessionStoreProxyKey";

    /** The district context object that requires logins over SSL. */
    public static final String SSL_ENABLED = "enabledSSL";

    private final Long siteID;
    private final String sessionID;
    /** read from the site's Guest role on the first check */
    private Long sessionTimeoutMillis;
    private long lastAccessMillis = System.currentTimeMillis();
    private final Map<String, Serializable> properties = new HashMap<String, Serializable>();
    private Long loggedInUserID;
    private boolean oAuthLogin;
    private Long loggedInPatronID;
    /** the My List that titles are added to, chosen by the user; null when none is */
    private Long stickyListID;
    /** the patron at the circulation desk of this session, null before a patron is scanned */
    private PatronInfoBean cachedCircPatron;
    private boolean patronLookupByBarcodeOnly;
    private int patronLookupMaxHits = 1;
    /** the circulation device (a mobile app is 999) that the session's transactions come from */
    private int miniDestinyDeviceID;
    /** whether the site shows title peek covers, read from the site on first use */
    private Boolean allowTitlePeek;
    private String siteCustomerNumber;
    /** the session's last catalog search, which paging, sorting and narrowing work on */
    private VopacSearchState cachedVopacSearchState;
    /** the kind of catalog search the session made last (1 a basic keyword search) */
    private int vopacSearchType;

    private SessionStoreProxy(String sessionID, Long siteID) {
        this.sessionID = sessionID;
        this.siteID = siteID;
    }

    /**
     * @param session the caller's HTTP session, or null for a store that lives only for this call
     * @return the session's store for the site, made on first use
     */
    public static SessionStoreProxy getSessionStore(HttpSession session, Long siteID) throws BaseException {
        if (siteID == null) {
            throw new BaseException("A session store needs a site");
        }
        if (session == null) {
            return new SessionStoreProxy(null, siteID);
        }
        String attribute = SESSION_ATTRIBUTE_PREFIX + siteID;
        synchronized (session) {
            SessionStoreProxy store = (SessionStoreProxy) session.getAttribute(attribute);
            if (store == null) {
                store = new SessionStoreProxy(session.getId(), siteID);
                session.setAttribute(attribute, store);
            }
            session.setAttribute(CURRENT_STORE_ATTRIBUTE, store);
            return store;
        }
    }

    /**
     * @return the store of the site that the request's HTTP session used last, or null when there
     *         is no session or it has used none
     */
    public static SessionStoreProxy getSessionStore(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        return (session == null) ? null : (SessionStoreProxy) session.getAttribute(CURRENT_STORE_ATTRIBUTE);
    }

    /**
     * A session starts as a guest's, so it times out after the site's Guest role's timeout (the
     * default timeout when the site has no such role).
     */
    private static long guestSessionTimeoutMillis(Long siteID) throws BaseException {
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("SELECT SessionTimeoutMillis FROM Role WHERE SiteID = ? AND RoleName = ?");
            stmt.setLong(1, siteID.longValue());
            stmt.setString(2, RoleSpecs.ROLE_GUEST);
            rs = stmt.executeQuery();
            return rs.next() ? rs.getLong(1) : RoleSpecs.DEFAULT_SESSION_TIMEOUT_IN_MILLIS;
        } catch (SQLException ex) {
            throw new BaseException("Failed to read the guest session timeout of site " + siteID, ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
    }

    /**
     * Counts this call as the session's latest activity.
     *
     * @throws TimeoutException when the session has been idle for longer than its timeout; the
     *             next call starts the idle time afresh
     */
    public synchronized void checkTimeout() throws TimeoutException {
        long timeout = getTimeout();
        long now = System.currentTimeMillis();
        long idle = now - lastAccessMillis;
        lastAccessMillis = now;
        if (idle > timeout) {
            throw new TimeoutException("The session timed out after " + idle + " ms without activity");
        }
    }

    /**
     * @return whether the user logged in through an OAuth client's token, whose session doesn't
     *         time out here
     */
    public synchronized boolean isOAuthLogin() {
        return oAuthLogin;
    }

    public synchronized void setOAuthLogin(boolean oAuthLogin) {
        this.oAuthLogin = oAuthLogin;
    }

    /**
     * @return whether the district requires logins to come over SSL (the district context's
     *         "enabledSSL")
     */
    public boolean isSSLEnabled() {
        return Boolean.TRUE.equals(ContextManager.getContextManager().getDistrictContext(UserContext.getMyContextName()).getObject(SSL_ENABLED));
    }

    public void setSSLEnabled(boolean enabled) {
        ContextManager.getContextManager().getDistrictContext(UserContext.getMyContextName()).putObject(SSL_ENABLED, Boolean.valueOf(enabled));
    }

    /** @return whether a district user (a user who is no patron) is logged in */
    public synchronized boolean isDistrictUser() {
        return loggedInUserID != null && loggedInPatronID == null;
    }

    /** The user (and the patron that is that user) has logged in through this store. */
    public synchronized void setLoggedInUser(Long userID, Long patronID) {
        this.loggedInUserID = userID;
        this.loggedInPatronID = patronID;
    }

    public synchronized boolean isUserLoggedIn() {
        return loggedInUserID != null;
    }

    public synchronized Long getLoggedInUserID() {
        return loggedInUserID;
    }

    public synchronized Long getLoggedInPatronID() {
        return loggedInPatronID;
    }

    public synchronized void setProperty(String name, Serializable value) {
        properties.put(name, value);
    }

    public synchronized Serializable getProperty(String name) {
        return properties.get(name);
    }

    /** @return how long the session may stay idle, in milliseconds (the site's Guest role's timeout) */
    public synchronized long getTimeout() throws BaseException {
        if (sessionTimeoutMillis == null) {
            sessionTimeoutMillis = Long.valueOf(guestSessionTimeoutMillis(siteID));
        }
        return sessionTimeoutMillis.longValue();
    }

    public synchronized PatronInfoBean getCachedCircPatron() {
        return cachedCircPatron;
    }

    public synchronized void setCachedCircPatron(PatronInfoBean cachedCircPatron) {
        this.cachedCircPatron = cachedCircPatron;
    }

    /**
     * How the circulation desk looks patrons up.
     *
     * @param byBarcodeOnly a text that is no patron's barcode at the site finds nobody (else it is
     *            also looked up as the start of a last name in the district)
     * @param maxHits the most patrons a name lookup lists
     */
    public synchronized void setPatronLookupValue(boolean byBarcodeOnly, int maxHits) {
        this.patronLookupByBarcodeOnly = byBarcodeOnly;
        this.patronLookupMaxHits = maxHits;
    }

    public synchronized boolean isPatronLookupByBarcodeOnly() {
        return patronLookupByBarcodeOnly;
    }

    public synchronized int getPatronLookupMaxHits() {
        return patronLookupMaxHits;
    }

    public synchronized int getMiniDestinyDeviceID() {
        return miniDestinyDeviceID;
    }

    public synchronized void setMiniDestinyDeviceID(int miniDestinyDeviceID) {
        this.miniDestinyDeviceID = miniDestinyDeviceID;
    }

    /**
     * @return whether the session may use the permission: the role of the patron logged in at the
     *         site (the site's Guest role before a login) holds it, and it applies to the site's
     *         products
     */
    public boolean canDo(Permission permission) throws BaseException {
        Long patronID = getLoggedInPatronID();
        ConfigSite site;
        Long roleID;
        try {
            site = ConfigSite.findByPrimaryKey(siteID);
            roleID = (patronID != null) ? SitePatron.findByPrimaryKey(siteID, patronID).getRoleID()
                : Role.findByRoleName(siteID, RoleSpecs.ROLE_GUEST, false).getRoleID();
        } catch (FinderException ex) {
            return false;
        }
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("SELECT COUNT(*) FROM Permissions WHERE RoleID = ? AND Permission = ?");
            stmt.setLong(1, roleID.longValue());
            stmt.setString(2, permission.toString());
            rs = stmt.executeQuery();
            if (!rs.next() || rs.getLong(1) == 0) {
                return false;
            }
        } catch (SQLException ex) {
            throw new BaseException("Failed to read the permissions of role " + roleID, ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
        PermissionStoreImpl store = new PermissionStoreImpl();
        store.setSiteID(siteID);
        store.setLoggedInPatronID(patronID);
        store.setDistrictUser(isDistrictUser());
        store.setLibrarySite(site.isLibrarySite());
        store.setTextbookSite(site.isTextbookSite());
        store.setAssetSite(site.isAssetSite());
        store.setMediaSite(site.isMediaSite());
        return permission.canDo(store);
    }

    /**
     * @return whether the site shows the title peek server's cover images (its AllowTitlePeek setting, unless the
     *         session has switched it off)
     */
    public synchronized boolean allowTitlePeek() throws BaseException {
        if (allowTitlePeek == null) {
            readTitlePeekSettings();
        }
        return allowTitlePeek.booleanValue();
    }

    public synchronized void setAllowTitlePeek(Boolean allowTitlePeek) {
        this.allowTitlePeek = allowTitlePeek;
    }

    /** @return the site's customer number, by which the title peek server knows its subscription */
    public synchronized String getSiteCustomerNumber() throws BaseException {
        if (allowTitlePeek == null) {
            readTitlePeekSettings();
        }
        return siteCustomerNumber;
    }

    private void readTitlePeekSettings() throws BaseException {
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("SELECT AllowTitlePeek, CustomerNumber FROM ConfigSite WHERE SiteID = ?");
            stmt.setLong(1, siteID.longValue());
            rs = stmt.executeQuery();
            boolean found = rs.next();
            siteCustomerNumber = found ? rs.getString(2) : null;
            allowTitlePeek = Boolean.valueOf(found && rs.getBoolean(1));
        } catch (SQLException ex) {
            throw new BaseException("Failed to read the title peek settings of site " + siteID, ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
    }

    public synchronized VopacSearchState getCachedVopacSearchState() {
        return cachedVopacSearchState;
    }

    public synchronized void setCachedVopacSearchState(VopacSearchState cachedVopacSearchState) {
        this.cachedVopacSearchState = cachedVopacSearchState;
    }

    public synchronized int getVopacSearchType() {
        return vopacSearchType;
    }

    public synchronized void setVopacSearchType(int vopacSearchType) {
        this.vopacSearchType = vopacSearchType;
    }

    /** @return whether the site is a media site (its catalog is the media collection) */
    public boolean isMediaSite() throws BaseException {
        return SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(readSiteColumn("SiteTypeID"));
    }

    private static final Pattern USER_PROPERTY = Pattern.compile("<property><name>(.*?)</name><value>(.*?)</value></property>");

    /**
     * Keeps the sticky My List as the logged-in user's property of the site (USER_PROPERTY_&lt;site&gt;_currentMyList), so
     * that the next session starts with it. Nothing is kept for a guest.
     */
    public void saveStickyUserPropertiesToDatabase() throws BaseException {
        Long userID = getLoggedInUserID();
        if (userID == null) {
            return;
        }
        String name = "USER_PROPERTY_" + siteID + "_currentMyList";
        Long listID = getStickyListID();
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("SELECT UserProperty FROM Users WHERE UserID = ?");
            stmt.setLong(1, userID.longValue());
            rs = stmt.executeQuery();
            String xml = rs.next() ? rs.getString(1) : null;
            StringBuilder sb = new StringBuilder("<properties>");
            Matcher m = USER_PROPERTY.matcher(xml == null ? "" : xml);
            while (m.find()) {
                if (!name.equals(m.group(1))) {
                    sb.append(m.group());
                }
            }
            if (listID != null) {
                sb.append("<property><name>").append(name).append("</name><value>").append(listID).append("</value></property>");
            }
            sb.append("</properties>");
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
            rs = null;
            stmt = conn.prepareStatement("UPDATE Users SET UserProperty = ? WHERE UserID = ?");
            stmt.setString(1, sb.toString());
            stmt.setLong(2, userID.longValue());
            stmt.executeUpdate();
        } catch (SQLException ex) {
            throw new BaseException("Failed to keep the sticky list of user " + userID, ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
    }

    public synchronized Long getStickyListID() {
        return stickyListID;
    }

    public synchronized void setStickyListID(Long stickyListID) {
        this.stickyListID = stickyListID;
    }

    public Long getSiteID() {
        return siteID;
    }

    /** @return whether the store's site suggests searches while its Quest users type */
    public boolean isEnableSearchSuggestionsInQuest() throws BaseException {
        return Boolean.TRUE.equals(readSiteColumn("EnableSearchSuggestionsInQuest"));
    }

    /** @param column a column of the site's ConfigSite row */
    private Object readSiteColumn(String column) throws BaseException {
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("SELECT " + column + " FROM ConfigSite WHERE SiteID = ?");
            stmt.setLong(1, siteID.longValue());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new BaseException("No site " + siteID);
            }
            return rs.getObject(1);
        } catch (SQLException ex) {
            throw new BaseException("Failed to read " + column + " of site " + siteID, ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
    }

    /**
     * @return a hash of the HTTP session's ID, which a client may show or send back without
     *         giving the session ID away; null for a store without a session
     */
    public String getSessionIDHash() {
        return (sessionID == null) ? null : EncryptionHelper.hashToString(sessionID);
    }
}
