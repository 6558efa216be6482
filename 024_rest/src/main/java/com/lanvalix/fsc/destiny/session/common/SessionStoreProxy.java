package com.lanvalix.fsc.destiny.session.common;

import com.lanvalix.fsc.commons.security.EncryptionHelper;
import com.lanvalix.fsc.destiny.util.BaseException;

import java.io.Serializable;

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

    private final Long siteID;
    private final String sessionID;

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
            return store;
        }
    }

    public Long getSiteID() {
        return siteID;
    }

    /**
     * @return a hash of the HTTP session's ID, which a client may show or send back without
     *         giving the session ID away; null for a store without a session
     */
    public String getSessionIDHash() {
        return (sessionID == null) ? null : EncryptionHelper.hashToString(sessionID);
    }
}
