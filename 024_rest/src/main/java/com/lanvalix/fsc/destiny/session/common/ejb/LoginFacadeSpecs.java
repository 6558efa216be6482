package com.lanvalix.fsc.destiny.session.common.ejb;

import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBFactory;

/**
 * Shortcuts to the login facade.
 */
public class LoginFacadeSpecs
{
    private LoginFacadeSpecs()
    {
    }

    /** Makes the session a guest's at the site, through the login facade. */
    public static void loginAsGuest(SessionStoreProxy store, Long siteID) throws BaseException
    {
        ((LoginFacade) EJBFactory.lookup(LoginFacadeBean.class)).loginAsGuest(store, siteID);
    }
}
