package com.lanvalix.fsc.destiny.session.common.ejb;

import com.lanvalix.fsc.common.EncryptionHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.authapi.data.AuthenticationResult;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronType;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatron;
import com.lanvalix.fsc.destiny.entity.ejb3.Users;
import com.lanvalix.fsc.destiny.session.common.LoginFailureException;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.UniversalDiscoveryFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.UniversalDiscoveryFacadeBean;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.common.data.AaspClaimReturn;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacade;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacadeBean;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.destiny.util.UnauthorizedAccessException;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.login.LoginReturn;
import com.lanvalix.fss.aasp.api.enums.ProductFieldMapping;

import javax.ejb.FinderException;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class LoginFacadeBean extends SessionBase implements LoginFacade, LoginFacadeLocal
{
    private static final Logger logger = Logger.getLogger(LoginFacadeBean.class);

    public static final String ERROR_INVALID_LOGIN = "Invalid user id or password.";
    public static final String ERROR_LOCKED = "This account is locked.";
    public static final String ERROR_NOT_AT_SITE = "Patron doesn't belong to the site.";

    @Override
    public AuthenticationResult authenticateUser(String contextName, String siteShortName, String loginID, String password)
    {
        AuthenticationResult result = new AuthenticationResult();
        String originalContextName = UserContext.getMyContextName();
        try {
            if (!StringHelper.isEmpty(contextName)) {
                UserContext.setMyContextName(contextName);
            }
            ConfigDistrictFacade configDistrict = (ConfigDistrictFacade) EJBFactory.lookup(ConfigDistrictFacadeBean.class);
            Long siteID = configDistrict.getSiteIDforSiteShortName(siteShortName);
            Users user = Users.findByLoginID(loginID);
            // passwords are stored as a hash of the uppercased text
            if (StringHelper.isEmpty(password) || user.getPassword() == null
                || !user.getPassword().equals(EncryptionHelper.hashToString(password.toUpperCase()))) {
                result.setError(ERROR_INVALID_LOGIN);
            } else if (user.getLoginLocked() != null) {
                result.setError(ERROR_LOCKED);
            } else {
                Patron patron = Patron.findByUserID(user.getUserID());
                SitePatron sitePatron = patron.getSitePatronBySiteID(siteID, false);
                if (sitePatron == null) {
                    result.setError(ERROR_NOT_AT_SITE);
                } else {
                    result.setUserGUID(patron.getUserGUID());
                    result.setPatronFirstName(patron.getFirstName());
                    result.setPatronLastName(patron.getLastName());
                    result.setPatronTypeDescription(PatronType.findByPrimaryKey(sitePatron.getPatronTypeID()).getPatronTypeDescription());
                }
            }
        } catch (FinderException ex) {
            result.setError(ERROR_INVALID_LOGIN);
        } catch (BaseException ex) {
            logger.info("Authentication refused for " + loginID + " at " + siteShortName, ex);
            result.setError(ex.getMessage());
        } finally {
            UserContext.setMyContextName(originalContextName);
        }
        return result;
    }

    @Override
    public LoginReturn loginUser(SessionStoreProxy store, Long siteID, String loginID, String password) throws LoginFailureException
    {
        Users user;
        try {
            user = Users.findByLoginID(loginID);
        } catch (FinderException ex) {
            throw new LoginFailureException(ERROR_INVALID_LOGIN);
        }
        // passwords are stored as a hash of the uppercased text
        if (StringHelper.isEmpty(password) || user.getPassword() == null
            || !user.getPassword().equals(EncryptionHelper.hashToString(password.toUpperCase()))) {
            throw new LoginFailureException(ERROR_INVALID_LOGIN);
        }
        LoginReturn result = new LoginReturn();
        if (user.getLoginLocked() != null) {
            result.setLockedOut(true);
            return result;
        }
        Long patronID = null;
        try {
            Patron patron = Patron.findByUserID(user.getUserID());
            if (patron.getSitePatronBySiteID(siteID, false) == null) {
                throw new LoginFailureException(ERROR_NOT_AT_SITE);
            }
            patronID = patron.getPatronID();
        } catch (FinderException ex) {
            // a district user, who is no patron
        }
        store.setLoggedInUser(user.getUserID(), patronID);
        result.setPatronID(patronID);
        result.setSuccess(true);
        return result;
    }

    @Override
    public LoginReturn loginUser(SessionStoreProxy store, Long siteID, String loginID, String password, String ipAddress,
                                 boolean oAuthLogin, boolean ssoLogin, boolean ltiLogin, boolean mobileLogin) throws LoginFailureException
    {
        LoginReturn result = loginUser(store, siteID, loginID, password);
        if (result.isSuccess()) {
            store.setOAuthLogin(oAuthLogin);
            logger.info("Login of " + loginID + " at site " + siteID + " from " + ipAddress + (ssoLogin ? " by single sign-on" : "")
                + (ltiLogin ? " by LTI launch" : "") + (mobileLogin ? " from the mobile app" : ""));
        }
        return result;
    }

    @Override
    public void loginAsGuest(SessionStoreProxy store, Long siteID)
    {
        store.setLoggedInUser(null, null);
        store.setOAuthLogin(false);
    }

    @Override
    public Long findUserIDByLoginID(String loginID) throws FinderException
    {
        return Users.findByLoginID(loginID).getUserID();
    }

    @Override
    public boolean loginUserForSSO(HttpServletRequest request, String fieldName, String identifier)
    {
        SessionStoreProxy store = SessionStoreProxy.getSessionStore(request);
        Patron patron = findPatronForSSO(fieldName, identifier);
        if (store == null || patron == null || patron.getSitePatronBySiteID(store.getSiteID(), false) == null) {
            return false;
        }
        store.setLoggedInUser(patron.getUserID(), patron.getPatronID());
        return true;
    }

    @Override
    public String loginUserForLTI(HttpServletRequest request, String fieldName, String identifier, String ltiUserID,
                                  String returnToUrl, String launcherUrl, String autoLaunchUrl)
    {
        if (!loginUserForSSO(request, fieldName, identifier)) {
            logger.info("LTI launch of " + ltiUserID + ": no user with " + fieldName + " " + identifier);
            return URLHelper.addHREFParam(returnToUrl, "lti_errormsg", "User not found");
        }
        return StringHelper.isEmpty(autoLaunchUrl) ? launcherUrl : autoLaunchUrl;
    }

    @Override
    public AaspClaimReturn findUserInfoForVendor(String username, String password, String siteGuid, String fieldName, String fieldValue)
        throws BaseException
    {
        AaspClaimReturn claims;
        if (!StringHelper.isEmpty(username) && !StringHelper.isEmpty(password)) {
            UniversalDiscoveryFacade facade = EJBFactory.lookup(UniversalDiscoveryFacadeBean.class);
            claims = facade.findUserInfoForFSS(siteGuid, username, password);
        } else {
            claims = findUserInfoForSSO(fieldName, fieldValue, siteGuid);
        }
        if (claims == null) {
            throw new UnauthorizedAccessException("No user of site " + siteGuid + " for the vendor's sign-in");
        }
        return claims;
    }

    @Override
    public AaspClaimReturn findUserInfoForSSO(String fieldName, String fieldValue, String siteGuid) throws BaseException
    {
        if (StringHelper.isEmpty(fieldValue)) {
            return null;
        }
        if (ProductFieldMapping.DistrictID.name().equals(fieldName)) {
            return UniversalDiscoveryFacadeBean.findPatronClaims(siteGuid, "p.DistrictID = ?", fieldValue);
        }
        if (ProductFieldMapping.LoginID.name().equals(fieldName)) {
            return UniversalDiscoveryFacadeBean.findPatronClaims(siteGuid, "u.LoginID = ?", fieldValue);
        }
        return null;
    }

    /**
     * @return the patron whose field (DistrictID, or the LoginID of their user) has the value, or null
     */
    private Patron findPatronForSSO(String fieldName, String identifier)
    {
        if (StringHelper.isEmpty(identifier)) {
            return null;
        }
        try {
            if (ProductFieldMapping.DistrictID.name().equals(fieldName)) {
                return Patron.findByDistrictID(identifier);
            }
            if (ProductFieldMapping.LoginID.name().equals(fieldName)) {
                return Patron.findByUserID(Users.findByLoginID(identifier).getUserID());
            }
        } catch (FinderException ex) {
            logger.info("No patron with " + fieldName + " " + identifier);
        }
        return null;
    }
}
