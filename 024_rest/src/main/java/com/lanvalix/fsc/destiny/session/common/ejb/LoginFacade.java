package com.lanvalix.fsc.destiny.session.common.ejb;

import com.lanvalix.fsc.destiny.authapi.data.AuthenticationResult;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import javax.ejb.FinderException;
import javax.ejb.Remote;

/**
 * Logging users in. See also {@link LoginFacadeLocal}.
 */
@Remote
public interface LoginFacade extends EJB3SessionInterface
{
    /**
     * Checks a user's login and password at a site of a district, for another product that signs
     * its users in with their accounts here.
     *
     * @return the user's GUID, names and patron type at the site, or only an error text when the
     *         login is refused
     */
    public AuthenticationResult authenticateUser(String contextName, String siteShortName, String loginID, String password);

    /**
     * @return the user ID of the account with this login ID
     */
    public Long findUserIDByLoginID(String loginID) throws FinderException;
}
