package com.lanvalix.fsc.destiny.session.common.ejb;

import com.lanvalix.fsc.destiny.authapi.data.AuthenticationResult;
import com.lanvalix.fsc.destiny.session.common.LoginFailureException;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.common.data.AaspClaimReturn;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.login.LoginReturn;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import javax.ejb.FinderException;
import javax.ejb.Remote;
import javax.servlet.http.HttpServletRequest;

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
     * Logs the user in at the site through the session store.
     *
     * @return the login; not a success when the account is locked
     * @throws LoginFailureException for an unknown login ID, a wrong password, or a patron who
     *             doesn't belong to the site
     */
    public LoginReturn loginUser(SessionStoreProxy store, Long siteID, String loginID, String password) throws LoginFailureException;

    /**
     * Logs the user in as {@link #loginUser(SessionStoreProxy, Long, String, String)} does.
     *
     * @param ipAddress, ssoLogin, ltiLogin, mobileLogin where and how the user came in, for the log
     * @param oAuthLogin the user came with an OAuth client's token: the session then doesn't time out
     */
    public LoginReturn loginUser(SessionStoreProxy store, Long siteID, String loginID, String password, String ipAddress,
                                 boolean oAuthLogin, boolean ssoLogin, boolean ltiLogin, boolean mobileLogin) throws LoginFailureException;

    /**
     * Makes the store a guest's at the site: a user logged in through it is logged out.
     */
    public void loginAsGuest(SessionStoreProxy store, Long siteID);

    /**
     * @return the user ID of the account with this login ID
     */
    public Long findUserIDByLoginID(String loginID) throws FinderException;

    /**
     * Logs in, at the site of the request's session store, the user whom single sign-on
     * identified by the value of one of their fields.
     *
     * @param fieldName the field: {@code DistrictID} (the patron's) or {@code LoginID} (the user's)
     * @return whether such a user belongs to the site and is now logged in
     */
    public boolean loginUserForSSO(HttpServletRequest request, String fieldName, String identifier);

    /**
     * Logs in, as {@link #loginUserForSSO}, the user of an LTI launch.
     *
     * @param ltiUserID the launching system's ID of the user
     * @return the URL to go on to: the launch URL (the automatic one when given), or the return URL
     *         with an "lti_errormsg" parameter when no such user could be logged in
     */
    public String loginUserForLTI(HttpServletRequest request, String fieldName, String identifier, String ltiUserID,
                                  String returnToUrl, String launcherUrl, String autoLaunchUrl);

    /**
     * @return the site's patron that a vendor's sign-in names: by login and password if given, else by
     *         the local identifier (the patron's field fieldName has the value fieldValue)
     * @throws UnauthorizedAccessException when no patron of the site is found so
     */
    public AaspClaimReturn findUserInfoForVendor(String username, String password, String siteGuid, String fieldName, String fieldValue)
        throws BaseException;

    /**
     * @return the site's patron whose field (DistrictID, or the LoginID of their user) has the value,
     *         or null
     */
    public AaspClaimReturn findUserInfoForSSO(String fieldName, String fieldValue, String siteGuid) throws BaseException;
}
