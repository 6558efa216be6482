package com.lanvalix.fsc.destiny.util;

import javax.annotation.Resource;
import javax.ejb.EJBContext;
import javax.ejb.SessionContext;

/**
 * Base of the session beans: the container hands each bean its SessionContext.
 */
public abstract class SessionBase {

    @Resource
    protected SessionContext sessionContext;

    protected SessionBase() {
    }

    /** @return the bean's context (DestinyEJBInterface). */
    public EJBContext getEJBContext() {
        return sessionContext;
    }

    public SessionContext getSessionContext() {
        return sessionContext;
    }

    public void setSessionContext(SessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }
}
