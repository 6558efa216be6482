package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.common.EncryptionHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.entity.helpers.UniversalDiscoverySpecs;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscovery856Record;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryAppPrimaryKeyRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryAppPrimaryKeyResponseVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryBaseVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryBookbagCheckoutRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryBookbagCheckoutsVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryBookbagHistoryRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryBookbagHistoryVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryBookbagHoldRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryBookbagHoldsVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryBrowseResults;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryBrowseVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryDocumentIDResponseVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryDocumentIDVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryDocumentIdsAndTitleStatusVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryDocumentReferenceRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryHoldVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryIDListVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryISBNSearchResultVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryLanvalixShelfURLVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryLaunchParamsVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryLocationResultVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryMarcDataVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryOpenURLVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryPermissionsVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryProviderLocalCopyRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryProviderOffsiteCopyRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryProviderPermissionsRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryProviderResultRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryProviderSiteDetailsRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryRenewalVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryRetrieveDocumentIdsAndTitleStatusVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoverySearchVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoverySiteMarcDataVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryThirdPartyURLVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryTitleDetailsVO;
import com.lanvalix.fsc.destiny.session.common.data.AaspClaimReturn;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fss.aasp.api.ApplicationServiceInterface;
import com.lanvalix.fss.aasp.api.ServiceException;
import com.lanvalix.fss.aasp.api.impl.AaspClientFactory;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.log4j.Logger;

/**
 * The Universal Discovery provider's work on the district's database: the site's titles (BibMaster,
 * BibLibrary, SiteBib), copies (Copy), the users (Patron, SitePatron, PatronType, Users,
 * DistrictUsers) and their holds (Hold).
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class UniversalDiscoveryFacadeBean extends SessionBase implements UniversalDiscoveryFacade, UniversalDiscoveryFacadeLocal
{
    private static final Logger logger = Logger.getLogger(UniversalDiscoveryFacadeBean.class);

    /** The domain under which each Lanvalix Shelf site has its host. */
    static final String LANVALIX_SHELF_DOMAIN = "lanvalixshelf.com";

    static final long COPY_AVAILABLE = 0;
    static final long COPY_CHECKED_OUT = 100;
    static final int BIB_TYPE_EBOOK = 4;
    static final long COPY_LOST = 200;
    // availability of a title at a site, as the provider API maps it
    static final int AVAILABILITY_ASK = 0;
    static final int AVAILABILITY_IN = 1;
    static final int AVAILABILITY_OUT = 2;
    static final int AVAILABILITY_LOST = 3;
    static final int AVAILABILITY_UNLIMITED = 5;
    static final int HOLD_PENDING = 2;
    static final int HOLD_READY = 3;

    private static final String BIB_COLUMNS = "bm.BibID, bm.Sha1, bm.Title, bm.TitleSortKey, bm.Author, bm.BibType, bl.BibSubTypeID";
    private static final String BIB_FROM = " FROM BibMaster bm LEFT JOIN BibLibrary bl ON bl.BibID = bm.BibID";
    /** a resold shelf title's material type, none (null) for any other title; its parameter is TRUE */
    private static final String RESOLD_MATERIAL_TYPE = "CASE WHEN bm.ResoldShelfBib = ? THEN bm.ResoldMaterialType END";

    /** The site (and district context) of a call. */
    static class Location
    {
        String contextName;
        Long siteID;
        String siteGUID;
        String siteName;
        String customerNumber;
        String shelfSiteID;
        boolean titlePeek;
        boolean webPath;
        boolean oneSearch;
        boolean awards;
        boolean biblionasium;
        boolean acceleratedReader;
        boolean readingCounts;
        boolean lexile;
        boolean fountas;
    }

    /**
     * The user of a call: a patron, a district user, the Destiny Administrator, or nobody (a guest,
     * with the site's Guest role).
     */
    static class User
    {
        String userGUID;
        Long userID;
        Long patronID;
        Long roleID;
        String firstName;
        String lastName;
        String username;
        String patronType;
        String barcode;
        boolean staff;
        boolean districtUser;
        boolean destinyAdministrator;

        boolean isGuest()
        {
            return userID == null && !destinyAdministrator;
        }
    }

    /** A title of BibMaster. */
    static class Bib
    {
        Long bibID;
        String documentID;
        String title;
        String sortableTitle;
        String author;
        int bibType;
        Long bibSubTypeID;
    }

    // ---------------------------------------------------------------- location and user

    @Override
    public DistrictContext doRetrieveDistrictContext(String locationID)
    {
        String contextName = contextNameOf(locationID);
        return contextName == null ? null : ContextManager.getContextManager().getDistrictContext(contextName);
    }

    @Override
    public UniversalDiscoveryLocationResultVO setUpContextForLocationID(String locationID)
    {
        UniversalDiscoveryLocationResultVO result = new UniversalDiscoveryLocationResultVO();
        Location location = resolveLocation(locationID, new UniversalDiscoverySearchVO());
        if (location != null) {
            result.setContextName(location.contextName);
            result.setSiteGUID(location.siteGUID);
            result.setSiteID(location.siteID);
        }
        return result;
    }

    /** @return the context name of "context:name|site:guid", or null when the ID has another form */
    static String contextNameOf(String locationID)
    {
        if (locationID == null || !locationID.startsWith(UniversalDiscoverySpecs.LOCATION_ID_PREFIX_CONTEXT_NAME)) {
            return null;
        }
        int end = locationID.indexOf(UniversalDiscoverySpecs.LOCATION_ID_PREFIX_SITE_GUID);
        return end < 0 ? null : locationID.substring(UniversalDiscoverySpecs.LOCATION_ID_PREFIX_CONTEXT_NAME.length(), end);
    }

    /**
     * Finds the site of the location ID ("context:name|site:guid", or "SITECUSTOMERNUMBER:n" in the
     * current context) and makes its district context the thread's.
     *
     * @return the site, or null with the error set on the result
     */
    Location resolveLocation(String locationID, UniversalDiscoveryBaseVO result)
    {
        String contextName = contextNameOf(locationID);
        String column = "GUID";
        String value;
        if (contextName != null) {
            value = locationID.substring(locationID.indexOf(UniversalDiscoverySpecs.LOCATION_ID_PREFIX_SITE_GUID)
                + UniversalDiscoverySpecs.LOCATION_ID_PREFIX_SITE_GUID.length());
            DistrictContext context = ContextManager.getContextManager().getDistrictContext(contextName);
            if (context == null) {
                result.setError(UniversalDiscoverySpecs.ERROR_CONTEXT_NOT_FOUND, "No district context " + contextName);
                return null;
            }
            UserContext.setMyContextName(context.getContextName());
        } else if (locationID != null && locationID.startsWith(UniversalDiscoverySpecs.LOCATION_ID_PREFIX_SITE_CUSTOMER_NUMBER)) {
            column = "CustomerNumber";
            value = locationID.substring(UniversalDiscoverySpecs.LOCATION_ID_PREFIX_SITE_CUSTOMER_NUMBER.length());
        } else {
            result.setError(UniversalDiscoverySpecs.ERROR_INVALID_PARAMETER, "Malformed location ID: " + locationID);
            return null;
        }
        List<Object[]> rows = query("SELECT SiteID, GUID, SiteName, CustomerNumber, AllowTitlePeek,"
            + " AllowWebpathExpressSearch, AllowOneSearch, LanvalixShelfID, DetailAwardsAlwaysShow, UseBiblionasium, UseAcceleratedReader,"
            + " UseReadingCounts, UseLexile, UseFountasAndPinnell FROM ConfigSite WHERE " + column + " = ?", result, value);
        if (rows == null) {
            return null;
        }
        if (rows.isEmpty()) {
            result.setError(UniversalDiscoverySpecs.ERROR_SITE_NOT_FOUND, "No site for location ID " + locationID);
            return null;
        }
        Object[] row = rows.get(0);
        Location location = new Location();
        location.contextName = UserContext.getMyContextName();
        location.siteID = toLong(row[0]);
        location.siteGUID = (String) row[1];
        location.siteName = (String) row[2];
        location.customerNumber = (String) row[3];
        location.titlePeek = toBoolean(row[4]);
        location.webPath = toBoolean(row[5]);
        location.oneSearch = toBoolean(row[6]);
        location.shelfSiteID = (String) row[7];
        location.awards = toBoolean(row[8]);
        location.biblionasium = toBoolean(row[9]);
        location.acceleratedReader = toBoolean(row[10]);
        location.readingCounts = toBoolean(row[11]);
        location.lexile = toBoolean(row[12]);
        location.fountas = toBoolean(row[13]);
        result.setValidLocation(true);
        return location;
    }

    /**
     * @return the user of the GUID at the site ("guest" is nobody), or null with the error set on
     *         the result
     */
    User resolveUser(Location location, String userGUID, UniversalDiscoveryBaseVO result)
    {
        User user = new User();
        user.userGUID = userGUID;
        if (UniversalDiscoverySpecs.USER_GUID_DESTINY_ADMINISTRATOR.equalsIgnoreCase(userGUID)) {
            user.destinyAdministrator = true;
            user.staff = true;
            result.setValidUser(true);
            return user;
        }
        if (StringHelper.isEmpty(userGUID) || UniversalDiscoverySpecs.USER_GUID_GUEST.equalsIgnoreCase(userGUID)) {
            user.userGUID = UniversalDiscoverySpecs.USER_GUID_GUEST;
            List<Object[]> guest = query("SELECT RoleID FROM Role WHERE SiteID = ? AND RoleName = ?", result, location.siteID, "Guest");
            user.roleID = guest == null || guest.isEmpty() ? null : toLong(guest.get(0)[0]);
            result.setValidUser(guest != null);
            return guest == null ? null : user;
        }
        List<Object[]> rows = query("SELECT p.PatronID, p.UserID, p.FirstName, p.LastName, u.LoginID, pt.PatronTypeDescription,"
            + " sp.PatronBarcode, sp.Teacher, sp.RoleID FROM Patron p JOIN SitePatron sp ON sp.PatronID = p.PatronID AND sp.SiteID = ?"
            + " LEFT JOIN PatronType pt ON pt.PatronTypeID = sp.PatronTypeID LEFT JOIN Users u ON u.UserID = p.UserID"
            + " WHERE p.UserGUID = ?", result, location.siteID, userGUID);
        if (rows == null) {
            return null;
        }
        if (!rows.isEmpty()) {
            Object[] row = rows.get(0);
            user.patronID = toLong(row[0]);
            user.userID = toLong(row[1]);
            user.firstName = (String) row[2];
            user.lastName = (String) row[3];
            user.username = (String) row[4];
            user.patronType = (String) row[5];
            user.barcode = (String) row[6];
            user.staff = toBoolean(row[7]);
            user.roleID = toLong(row[8]);
        } else {
            rows = query("SELECT du.UserID, u.LoginID, du.RoleID FROM DistrictUsers du LEFT JOIN Users u ON u.UserID = du.UserID"
                + " WHERE du.UserGUID = ?", result, userGUID);
            if (rows == null) {
                return null;
            }
            if (rows.isEmpty()) {
                result.setError(UniversalDiscoverySpecs.ERROR_USER_NOT_FOUND, "No user " + userGUID + " at site " + location.siteName);
                return null;
            }
            user.userID = toLong(rows.get(0)[0]);
            user.username = (String) rows.get(0)[1];
            user.roleID = toLong(rows.get(0)[2]);
            user.staff = true;
            user.districtUser = true;
        }
        result.setValidUser(true);
        return user;
    }

    // ---------------------------------------------------------------- launch and sign-in

    @Override
    public UniversalDiscoveryLaunchParamsVO doRetrieveLaunchParams(String locationID, String userGUID)
    {
        UniversalDiscoveryLaunchParamsVO result = new UniversalDiscoveryLaunchParamsVO();
        Location location = resolveLocation(locationID, result);
        User user = location == null ? null : resolveUser(location, userGUID, result);
        if (user != null) {
            fillLaunchParams(result, location, user, locationID);
        }
        return result;
    }

    @Override
    public UniversalDiscoveryLaunchParamsVO doValidateUser(String locationID, String username, String password)
    {
        UniversalDiscoveryLaunchParamsVO result = new UniversalDiscoveryLaunchParamsVO();
        Location location = resolveLocation(locationID, result);
        if (location == null) {
            return result;
        }
        String userGUID = validateLogin(location, username, password, result);
        if (userGUID != null) {
            User user = resolveUser(location, userGUID, result);
            if (user != null) {
                fillLaunchParams(result, location, user, locationID);
            }
        }
        return result;
    }

    /**
     * @return the user GUID of the login, if the password is right and the login not locked: the Destiny
     *         Administrator's (user 0), a patron's of the site, or a district user's; else null with the
     *         error set on the result
     */
    String validateLogin(Location location, String username, String password, UniversalDiscoveryBaseVO result)
    {
        List<Object[]> rows = query("SELECT u.UserID, u.Password, u.LoginLocked, p.UserGUID, du.UserGUID FROM Users u"
            + " LEFT JOIN Patron p ON p.UserID = u.UserID AND EXISTS (SELECT 1 FROM SitePatron sp WHERE sp.PatronID = p.PatronID AND sp.SiteID = ?)"
            + " LEFT JOIN DistrictUsers du ON du.UserID = u.UserID WHERE u.LoginID = ?", result, location.siteID, username);
        if (rows == null) {
            return null;
        }
        Object[] row = rows.isEmpty() ? null : rows.get(0);
        // passwords are stored as a hash of the uppercased text
        if (row == null || StringHelper.isEmpty(password) || row[2] != null
            || !EncryptionHelper.hashToString(password.toUpperCase()).equals(row[1])) {
            result.setError(UniversalDiscoverySpecs.ERROR_VALIDATE_USER_FAILED, "Invalid user id or password.");
            return null;
        }
        if (toLong(row[0]).longValue() == 0) {
            return UniversalDiscoverySpecs.USER_GUID_DESTINY_ADMINISTRATOR;
        }
        if (row[3] == null && row[4] == null) {
            result.setError(UniversalDiscoverySpecs.ERROR_VALIDATE_USER_FAILED, username + " is no user of site " + location.siteName);
        }
        return row[3] != null ? (String) row[3] : (String) row[4];
    }

    /**
     * The user's settings: what the site subscribes to, and what the user's role (a guest's: the site's
     * Guest role) allows in Universal Discovery. Staff and district users have the OneSearch staff role;
     * the scope key names what the user may see: the site's titles, or the district's with the hidden
     * copies of the own sites (a district user) or of all (the Destiny Administrator).
     */
    private void fillLaunchParams(UniversalDiscoveryLaunchParamsVO params, Location location, User user, String locationID)
    {
        boolean loggedIn = !user.isGuest();
        User guest = user.isGuest() ? user : resolveUser(location, UniversalDiscoverySpecs.USER_GUID_GUEST, params);
        Long guestRoleID = guest == null ? null : guest.roleID;
        java.util.Locale locale = java.util.Locale.getDefault();
        params.setSiteID(location.siteID.longValue());
        params.setContextName(location.contextName);
        params.setLocationID(locationID);
        params.setUserGUID(user.userGUID);
        params.setFirstName(user.firstName);
        params.setLastName(user.lastName);
        params.setUsername(user.username);
        params.setPatronType(user.patronType);
        params.setOneSearchRole(user.staff ? 1 : 0);
        params.setSiteCustomerNumber(location.customerNumber);
        List<Object[]> district = query("SELECT CustomerNumber FROM ConfigDistrict", params);
        params.setDistrictCustomerNumber(district == null || district.isEmpty() ? null : (String) district.get(0)[0]);
        params.setSiteName(location.siteName);
        params.setHasTitlepeek(location.titlePeek);
        params.setHasWPESubscription(location.webPath);
        params.setHasOneSearchSubscription(location.oneSearch);
        params.setHasAwards(location.awards);
        params.setLoggedInUser(loggedIn);
        params.setLanvalixShelfSiteID(location.shelfSiteID);
        params.setCanExitUniversalDiscovery(loggedIn || hasPermission(user, Permission.CAT_GUEST_EXIT_UD, params));
        params.setGuestCanSearch(hasPermission(guestRoleID, Permission.CAT_UD_SEARCH, params));
        params.setShowCurriculumTags(hasPermission(user, Permission.CAT_SEARCH_CURRICULUM_TAGS_UD, params));
        params.setLocaleIdentifier_v2(locale.getLanguage() + "," + locale.getCountry() + ", " + locale.getVariant());
        params.setScopeKey_v2(user.destinyAdministrator ? "District_LocalHiddensYES_OffsiteHiddensYES"
            : user.districtUser ? "District_LocalHiddensYES_OffsiteHiddensNO" : location.siteGUID + "_LocalHiddensNO");
        params.setCanAccessCheckoutHistory_v4(user.patronID != null);
        params.setCanUserSearch_v4(hasPermission(user, Permission.CAT_UD_SEARCH, params));
        params.setShelfAdmin_v6(hasPermission(user, Permission.BACK_OFFICE_ALLOW_LANVALIX_SHELF_ADMINISTRATION, params));
        params.setCanDisplayRLandIL_v8(location.acceleratedReader || location.readingCounts);
        params.setCanDisplayAR_v8(location.acceleratedReader);
        params.setCanDisplayRC_v8(location.readingCounts);
        params.setCanDisplayLexile_v8(location.lexile);
        params.setCanDisplayFountas_v8(location.fountas);
        params.setCanAccessOerContent_v11(hasPermission(user, Permission.CAT_SEARCH_OER, params));
        params.setCanAccessBiblionasium_v11(location.biblionasium && user.patronID != null
            && hasPermission(user, Permission.CAT_USE_BIBLIONASIUM, params));
    }

    /** @return whether the user's role allows it; the Destiny Administrator may do all */
    boolean hasPermission(User user, Permission permission, UniversalDiscoveryBaseVO result)
    {
        return user.destinyAdministrator || hasPermission(user.roleID, permission, result);
    }

    private static boolean hasPermission(Long roleID, Permission permission, UniversalDiscoveryBaseVO result)
    {
        List<Object[]> rows = roleID == null ? null
            : query("SELECT COUNT(*) FROM Permissions WHERE RoleID = ? AND Permission = ?", result, roleID, permission.getDescription());
        return rows != null && toLong(rows.get(0)[0]).longValue() > 0;
    }

    @Override
    public AaspClaimReturn findUserInfoForFSS(String siteGUID, String username, String password) throws BaseException
    {
        UniversalDiscoverySearchVO result = new UniversalDiscoverySearchVO();
        Location location = resolveLocation(UniversalDiscoverySpecs.buildLocationID(UserContext.getMyContextName(), siteGUID), result);
        if (location == null || validateLogin(location, username, password, result) == null) {
            if (result.getErrorCode() == UniversalDiscoverySpecs.ERROR_LOADING_DATA) {
                throw new BaseException(result.getErrorMessage());
            }
            return null;
        }
        return findPatronClaims(siteGUID, "u.LoginID = ?", username);
    }

    /**
     * @param condition an SQL condition on the patron (p) or their user (u) with one parameter
     * @return the claims of the site's patron that meets the condition, or null when none does
     */
    public static AaspClaimReturn findPatronClaims(String siteGUID, String condition, Object value) throws BaseException
    {
        UniversalDiscoverySearchVO result = new UniversalDiscoverySearchVO();
        List<Object[]> rows = query("SELECT p.UserGUID, p.FirstName, p.MiddleName, p.LastName, p.EmailAddress1, u.LoginID,"
            + " pt.PatronTypeDescription, sp.PatronBarcode, p.DistrictID, p.GradeLevel, cs.SiteName, cs.GUID, st.SiteTypeDescription,"
            + " (SELECT MAX(DistrictName) FROM ConfigDistrict), cs.SiteID, p.PatronID FROM Patron p JOIN SitePatron sp ON sp.PatronID = p.PatronID"
            + " JOIN ConfigSite cs ON cs.SiteID = sp.SiteID AND cs.GUID = ? LEFT JOIN SiteType st ON st.SiteTypeID = cs.SiteTypeID"
            + " LEFT JOIN PatronType pt ON pt.PatronTypeID = sp.PatronTypeID LEFT JOIN Users u ON u.UserID = p.UserID WHERE " + condition,
            result, siteGUID, value);
        if (rows == null) {
            throw new BaseException(result.getErrorMessage());
        }
        if (rows.isEmpty()) {
            return null;
        }
        Object[] row = rows.get(0);
        AaspClaimReturn claims = new AaspClaimReturn();
        claims.setUserGuid((String) row[0]);
        claims.setFirstName((String) row[1]);
        claims.setMiddleName((String) row[2]);
        claims.setLastName((String) row[3]);
        claims.setEmail((String) row[4]);
        claims.setUsername((String) row[5]);
        claims.setPatronType((String) row[6]);
        claims.setBarcode((String) row[7]);
        claims.setDistrictID((String) row[8]);
        claims.setGrade((String) row[9]);
        claims.setSiteName((String) row[10]);
        claims.setSiteGuid((String) row[11]);
        claims.setSiteType((String) row[12]);
        claims.setDistrictName((String) row[13]);
        claims.setSiteID_nonClaim(toLong(row[14]));
        claims.setPatronID_nonClaim(toLong(row[15]));
        return claims;
    }

    // ---------------------------------------------------------------- search

    @Override
    public UniversalDiscoverySearchVO doSearch(String locationID, String userGUID, UniversalDiscoverySpecs.SearchType searchType, String searchTerm)
    {
        UniversalDiscoverySearchVO result = new UniversalDiscoverySearchVO();
        Location location = resolveLocation(locationID, result);
        if (location == null || resolveUser(location, userGUID, result) == null) {
            return result;
        }
        String where;
        List<Object> params = new ArrayList<Object>();
        params.add(location.siteID);
        switch (searchType) {
            case EBOOKS_RIBBON_V2:
                where = "bm.BibType = ?";
                params.add(Integer.valueOf(BIB_TYPE_EBOOK));
                break;
            case ALL:
            case TITLE:
            case AUTHOR:
            case ISBN:
                if (StringHelper.isEmptyOrWhitespace(searchTerm)) {
                    result.setError(UniversalDiscoverySpecs.ERROR_INVALID_SEARCH_TERM, "Nothing to search for");
                    return result;
                }
                String like = "%" + searchTerm.trim().toUpperCase() + "%";
                if (searchType == UniversalDiscoverySpecs.SearchType.ISBN) {
                    where = "bm.MultiTitlePeekISBN LIKE ?";
                    params.add("%" + searchTerm.replaceAll("[^0-9Xx]", "").toUpperCase() + "%");
                } else if (searchType == UniversalDiscoverySpecs.SearchType.TITLE) {
                    where = "UPPER(bm.Title) LIKE ?";
                    params.add(like);
                } else if (searchType == UniversalDiscoverySpecs.SearchType.AUTHOR) {
                    where = "UPPER(bm.Author) LIKE ?";
                    params.add(like);
                } else {
                    where = "(UPPER(bm.Title) LIKE ? OR UPPER(bm.Author) LIKE ?)";
                    params.add(like);
                    params.add(like);
                }
                break;
            default:
                result.setError(UniversalDiscoverySpecs.ERROR_SEARCH_FAILED, "Search type " + searchType + " is not offered");
                return result;
        }
        List<Object[]> rows = query("SELECT " + BIB_COLUMNS + BIB_FROM + " JOIN SiteBib sb ON sb.BibID = bm.BibID AND sb.SiteID = ?"
            + " WHERE " + where + " ORDER BY bm.TitleSortKey", result, params.toArray());
        if (rows == null) {
            result.setError(UniversalDiscoverySpecs.ERROR_SEARCH_FAILED, result.getErrorMessage());
            return result;
        }
        List<UniversalDiscoveryDocumentReferenceRecord> records = new ArrayList<UniversalDiscoveryDocumentReferenceRecord>();
        for (Object[] row : rows) {
            Bib bib = toBib(row);
            records.add(new UniversalDiscoveryDocumentReferenceRecord(bib.documentID, 1.0f, availability(location, bib, result),
                String.valueOf(bib.bibID)));
        }
        result.setDocumentReferenceRecordList(records);
        return result;
    }

    @Override
    public UniversalDiscoveryIDListVO doSearchByISBN(List<String> isbnList, String locationID)
    {
        UniversalDiscoveryIDListVO result = new UniversalDiscoveryIDListVO();
        Location location = resolveLocation(locationID, result);
        if (location == null || isbnList == null) {
            return result;
        }
        for (String isbn : isbnList) {
            UniversalDiscoveryISBNSearchResultVO found = new UniversalDiscoveryISBNSearchResultVO();
            found.setIsbn(isbn);
            String digits = isbn == null ? "" : isbn.replaceAll("[^0-9Xx]", "").toUpperCase();
            List<Object[]> rows = digits.length() == 0 ? new ArrayList<Object[]>()
                : query("SELECT " + BIB_COLUMNS + ", bm.ShelfKtsid, bm.DateUpdated" + BIB_FROM
                    + " JOIN SiteBib sb ON sb.BibID = bm.BibID AND sb.SiteID = ? WHERE bm.MultiTitlePeekISBN LIKE ?", result,
                    location.siteID, "%" + digits + "%");
            if (rows == null) {
                return result;
            }
            if (rows.isEmpty()) {
                found.setNotFoundAtProvider(true);
            } else {
                Bib bib = toBib(rows.get(0));
                found.setAppPrimaryKey(String.valueOf(bib.bibID));
                found.setKtsId(rows.get(0)[7] == null ? null : String.valueOf(rows.get(0)[7]));
                found.setCacheVersion(cacheVersion(rows.get(0)[8]));
                found.setHasAvailCopies(availability(location, bib, result) == AVAILABILITY_IN);
            }
            result.getResults().add(found);
        }
        return result;
    }

    // ---------------------------------------------------------------- titles

    @Override
    public UniversalDiscoveryMarcDataVO doRetrieveMarcRecord(String locationID, List<String> documentIDList)
    {
        UniversalDiscoveryMarcDataVO result = new UniversalDiscoveryMarcDataVO();
        List<UniversalDiscoveryProviderResultRecord> records = new ArrayList<UniversalDiscoveryProviderResultRecord>();
        List<String> notFound = new ArrayList<String>();
        if (resolveLocation(locationID, result) != null && documentIDList != null) {
            for (String documentID : documentIDList) {
                BibMarc marc = findMarc(documentID, result);
                if (marc == null) {
                    notFound.add(documentID);
                } else {
                    records.add(new UniversalDiscoveryProviderResultRecord(documentID, marc.getUniversalDiscoveryMarcBytes()));
                }
            }
        }
        result.setProviderResultRecordList(records);
        result.setExceptionList(notFound);
        return result;
    }

    @Override
    public UniversalDiscoverySiteMarcDataVO doRetrieveMarcRecordSiteInfo(String locationID, String userGUID, List<String> documentIDList,
                                                                       List<Long> cacheVersionList)
    {
        UniversalDiscoverySiteMarcDataVO result = new UniversalDiscoverySiteMarcDataVO();
        List<UniversalDiscoveryProviderSiteDetailsRecord> records = new ArrayList<UniversalDiscoveryProviderSiteDetailsRecord>();
        List<String> notFound = new ArrayList<String>();
        result.setProviderSiteDetailsRecordList(records);
        result.setExceptionList(notFound);
        Location location = resolveLocation(locationID, result);
        if (location == null || resolveUser(location, userGUID, result) == null || documentIDList == null) {
            return result;
        }
        for (int i = 0; i < documentIDList.size(); i++) {
            String documentID = documentIDList.get(i);
            List<Object[]> rows = query("SELECT " + BIB_COLUMNS + ", bm.ShelfKtsid, bm.DateUpdated, " + RESOLD_MATERIAL_TYPE + ", sb.Created" + BIB_FROM
                + " JOIN SiteBib sb ON sb.BibID = bm.BibID AND sb.SiteID = ? WHERE bm.Sha1 = ?", result, Boolean.TRUE, location.siteID, documentID);
            if (rows == null) {
                return result;
            }
            if (rows.isEmpty()) {
                notFound.add(documentID);
                continue;
            }
            Object[] row = rows.get(0);
            Bib bib = toBib(row);
            UniversalDiscoveryProviderSiteDetailsRecord record = new UniversalDiscoveryProviderSiteDetailsRecord(locationID, documentID);
            record.setBibType(bib.bibType);
            record.setBibSubTypeID(bib.bibSubTypeID);
            record.setResoldMaterialType(row[9] == null ? -1 : ((Number) row[9]).intValue());
            record.setKtsId(row[7] == null ? null : String.valueOf(row[7]));
            Long version = cacheVersion(row[8]);
            record.setCacheVersion(version);
            Long known = cacheVersionList != null && i < cacheVersionList.size() ? cacheVersionList.get(i) : null;
            record.setUnModified(known != null && known.equals(version));
            if (!record.isUnmodified()) {
                record.setAcquisitionDate_v2(row[10] == null ? null : new SimpleDateFormat("yyyy-MM-dd").format((Timestamp) row[10]));
                List<Object[]> copies = query("SELECT c.CallNumber FROM Copy c WHERE c.BibID = ? AND c.SiteID = ? AND c.CallNumber IS NOT NULL"
                    + " ORDER BY c.CopyID", result, bib.bibID, location.siteID);
                record.setBestCallNumber(copies == null || copies.isEmpty() ? null : (String) copies.get(0)[0]);
                List<Object[]> sites = query("SELECT DISTINCT cs.SiteName FROM Copy c JOIN ConfigSite cs ON cs.SiteID = c.SiteID WHERE c.BibID = ?"
                    + " ORDER BY cs.SiteName", result, bib.bibID);
                for (Object[] site : sites == null ? new ArrayList<Object[]>() : sites) {
                    record.addSiteName((String) site[0]);
                }
                BibMarc marc = findMarc(documentID, result);
                if (marc != null) {
                    for (String subject : subfieldData(marc, 650, 'a')) {
                        record.addSubject(subject);
                    }
                }
            }
            records.add(record);
        }
        return result;
    }

    @Override
    public UniversalDiscoveryPermissionsVO doRetrievePermissions(String locationID, String userGUID, List<String> documentIDList)
    {
        UniversalDiscoveryPermissionsVO result = new UniversalDiscoveryPermissionsVO();
        List<UniversalDiscoveryProviderPermissionsRecord> records = new ArrayList<UniversalDiscoveryProviderPermissionsRecord>();
        List<String> notFound = new ArrayList<String>();
        result.setProviderPermissionsRecordList(records);
        result.setExceptionList(notFound);
        Location location = resolveLocation(locationID, result);
        User user = location == null ? null : resolveUser(location, userGUID, result);
        if (user == null || documentIDList == null) {
            return result;
        }
        for (String documentID : documentIDList) {
            Bib bib = findBib(documentID, result);
            if (bib == null) {
                notFound.add(documentID);
            } else {
                records.add(permissions(location, user, bib, result));
            }
        }
        return result;
    }

    @Override
    public UniversalDiscoveryTitleDetailsVO doRetrieveTitleDetails(String locationID, String userGUID, String documentID)
    {
        UniversalDiscoveryTitleDetailsVO result = new UniversalDiscoveryTitleDetailsVO();
        Location location = resolveLocation(locationID, result);
        User user = location == null ? null : resolveUser(location, userGUID, result);
        Bib bib = user == null ? null : findBib(documentID, result);
        if (bib == null) {
            if (user != null && result.getErrorCode() == UniversalDiscoverySpecs.ERROR_NONE) {
                result.setError(UniversalDiscoverySpecs.ERROR_DOCUMENT_NOT_FOUND, "No title " + documentID);
            }
            return result;
        }
        List<UniversalDiscoveryProviderLocalCopyRecord> local = new ArrayList<UniversalDiscoveryProviderLocalCopyRecord>();
        List<UniversalDiscoveryProviderOffsiteCopyRecord> offsite = new ArrayList<UniversalDiscoveryProviderOffsiteCopyRecord>();
        List<Object[]> copies = query("SELECT c.CopyBarcode, c.CallNumber, cs.SiteName, c.Status, c.SiteID FROM Copy c"
            + " JOIN ConfigSite cs ON cs.SiteID = c.SiteID WHERE c.BibID = ? AND c.HideFromPatron = ? ORDER BY cs.SiteName, c.CopyID",
            result, bib.bibID, Boolean.FALSE);
        if (copies == null) {
            return result;
        }
        for (Object[] copy : copies) {
            if (location.siteID.equals(toLong(copy[4]))) {
                local.add(new UniversalDiscoveryProviderLocalCopyRecord((String) copy[0], (String) copy[1], (String) copy[2], toLong(copy[3]), null,
                    new ArrayList<String>()));
            } else {
                offsite.add(new UniversalDiscoveryProviderOffsiteCopyRecord((String) copy[0], (String) copy[1], (String) copy[2], toLong(copy[3]),
                    new ArrayList<String>()));
            }
        }
        BibMarc marc = findMarc(documentID, result);
        List<UniversalDiscovery856Record> links = new ArrayList<UniversalDiscovery856Record>();
        if (marc != null) {
            for (SubfieldTag tag : marc.<SubfieldTag>getAllTags(856)) {
                if (tag.getSubfieldData('u') != null) {
                    String description = tag.getSubfieldData('z') != null ? tag.getSubfieldData('z') : tag.getSubfieldData('3');
                    links.add(new UniversalDiscovery856Record(tag.getSubfieldData('u'), description));
                }
            }
        }
        result.setAwardsList(marc == null ? new ArrayList<String>() : subfieldData(marc, 586, 'a'));
        result.setLocalCopyRecordList(local);
        result.setOffsiteCopyRecordList(offsite);
        result.setCurriculumTagList(new ArrayList<Integer>());
        result.setUrlList(links);
        result.setAvailabilityStatus(availability(location, bib, result));
        result.setPermissionsRecord(permissions(location, user, bib, result));
        return result;
    }

    @Override
    public UniversalDiscoveryOpenURLVO doGetOpenURL(String locationID, String userGUID, String documentID)
    {
        UniversalDiscoveryOpenURLVO result = new UniversalDiscoveryOpenURLVO();
        Location location = resolveLocation(locationID, result);
        BibMarc marc = location == null || resolveUser(location, userGUID, result) == null ? null : findMarc(documentID, result);
        if (marc == null) {
            if (result.getErrorCode() == UniversalDiscoverySpecs.ERROR_NONE) {
                result.setError(UniversalDiscoverySpecs.ERROR_DOCUMENT_NOT_FOUND, "No title " + documentID);
            }
            return result;
        }
        // an OpenURL 1.0 context object (KEV) describing the title
        String url = "?url_ver=Z39.88-2004&rft_val_fmt=info:ofi/fmt:kev:mtx:book";
        url = URLHelper.addHREFParam(url, "rft.btitle", marc.getTitle());
        url = URLHelper.addHREFParam(url, "rft.au", marc.getAuthor());
        for (String isbn : subfieldData(marc, 20, 'a')) {
            url = URLHelper.addHREFParam(url, "rft.isbn", isbn);
        }
        result.setUrl(url);
        return result;
    }

    @Override
    public UniversalDiscoveryDocumentIDVO doGetDocumentID(String locationID, String ktsID)
    {
        UniversalDiscoveryDocumentIDVO result = new UniversalDiscoveryDocumentIDVO();
        if (resolveLocation(locationID, result) == null) {
            return result;
        }
        Long kts;
        try {
            kts = Long.valueOf(ktsID);
        } catch (NumberFormatException ex) {
            result.setError(UniversalDiscoverySpecs.ERROR_INVALID_KTS_ID, "Invalid KTS ID " + ktsID);
            return result;
        }
        List<Object[]> rows = query("SELECT Sha1 FROM BibMaster WHERE ShelfKtsid = ?", result, kts);
        if (rows != null && rows.isEmpty()) {
            result.setError(UniversalDiscoverySpecs.ERROR_INVALID_KTS_ID, "No title with KTS ID " + ktsID);
        } else if (rows != null) {
            result.setDocumentID((String) rows.get(0)[0]);
        }
        return result;
    }

    @Override
    public UniversalDiscoveryAppPrimaryKeyResponseVO doConvertAppPrimaryKeysToDocumentIDs(String locationID, List<String> appPrimaryKeyList)
    {
        UniversalDiscoveryAppPrimaryKeyResponseVO result = new UniversalDiscoveryAppPrimaryKeyResponseVO();
        List<UniversalDiscoveryAppPrimaryKeyRecord> found = new ArrayList<UniversalDiscoveryAppPrimaryKeyRecord>();
        List<String> notFound = new ArrayList<String>();
        result.setAppPrimaryKeyRecordList(found);
        result.setExceptionList(notFound);
        if (resolveLocation(locationID, result) != null && appPrimaryKeyList != null) {
            for (String key : appPrimaryKeyList) {
                String documentID = documentIDForBibID(key, result);
                if (documentID == null) {
                    notFound.add(key);
                } else {
                    found.add(new UniversalDiscoveryAppPrimaryKeyRecord(key, documentID));
                }
            }
        }
        return result;
    }

    @Override
    public UniversalDiscoveryDocumentIDResponseVO doConvertDocumentIDsToAppPrimaryKeys(String locationID, List<String> documentIDList)
    {
        UniversalDiscoveryDocumentIDResponseVO result = new UniversalDiscoveryDocumentIDResponseVO();
        List<UniversalDiscoveryAppPrimaryKeyRecord> found = new ArrayList<UniversalDiscoveryAppPrimaryKeyRecord>();
        List<String> notFound = new ArrayList<String>();
        result.setDocumentIDRecordList(found);
        result.setExceptionList(notFound);
        if (resolveLocation(locationID, result) != null && documentIDList != null) {
            for (String documentID : documentIDList) {
                Bib bib = findBib(documentID, result);
                if (bib == null) {
                    notFound.add(documentID);
                } else {
                    found.add(new UniversalDiscoveryAppPrimaryKeyRecord(String.valueOf(bib.bibID), documentID));
                }
            }
        }
        return result;
    }

    @Override
    public UniversalDiscoveryRetrieveDocumentIdsAndTitleStatusVO doRetrieveDocumentIdsAndTitleStatus(List<String> appPrimaryKeyList, String locationID,
                                                                                                   String userGUID)
    {
        UniversalDiscoveryRetrieveDocumentIdsAndTitleStatusVO result = new UniversalDiscoveryRetrieveDocumentIdsAndTitleStatusVO();
        Map<String, UniversalDiscoveryDocumentIdsAndTitleStatusVO> statuses = new HashMap<String, UniversalDiscoveryDocumentIdsAndTitleStatusVO>();
        result.setDocAndStatusList(statuses);
        Location location = resolveLocation(locationID, result);
        User user = location == null ? null : resolveUser(location, userGUID, result);
        if (user == null || appPrimaryKeyList == null) {
            return result;
        }
        boolean seesHidden = hasPermission(user, Permission.CAT_SHOW_HIDDEN_MATERIALS, result);
        for (String key : appPrimaryKeyList) {
            String documentID = documentIDForBibID(key, result);
            UniversalDiscoveryDocumentIdsAndTitleStatusVO.TitleStatus status = UniversalDiscoveryDocumentIdsAndTitleStatusVO.TitleStatus.TITLE_NOT_FOUND;
            if (documentID != null) {
                // a title is hidden from a user who may not see hidden materials when all its copies at the site are hidden
                List<Object[]> copies = query("SELECT COUNT(*), SUM(CASE WHEN HideFromPatron = ? THEN 1 ELSE 0 END) FROM Copy WHERE BibID = ? AND SiteID = ?",
                    result, Boolean.TRUE, Long.valueOf(key), location.siteID);
                boolean hidden = copies != null && toLong(copies.get(0)[0]).longValue() > 0
                    && toLong(copies.get(0)[0]).equals(toLong(copies.get(0)[1]));
                status = hidden && !seesHidden ? UniversalDiscoveryDocumentIdsAndTitleStatusVO.TitleStatus.HIDDEN_FROM_USER
                    : UniversalDiscoveryDocumentIdsAndTitleStatusVO.TitleStatus.SUCCESS;
            }
            statuses.put(key, new UniversalDiscoveryDocumentIdsAndTitleStatusVO(documentID, status));
        }
        return result;
    }

    @Override
    public UniversalDiscoveryBrowseVO doBrowse(String locationID, String userGUID, Long cacheVersion)
    {
        UniversalDiscoveryBrowseVO result = new UniversalDiscoveryBrowseVO();
        Location location = resolveLocation(locationID, result);
        if (location == null || resolveUser(location, userGUID, result) == null) {
            return result;
        }
        // the digital titles of the site: e-books, and the shelf's titles
        List<Object[]> rows = query("SELECT " + BIB_COLUMNS + ", bm.ShelfKtsid, bm.DateUpdated, " + RESOLD_MATERIAL_TYPE + ", sb.Created" + BIB_FROM
            + " JOIN SiteBib sb ON sb.BibID = bm.BibID AND sb.SiteID = ? WHERE bm.BibType = ? OR bm.ShelfKtsid IS NOT NULL"
            + " OR bm.ResoldShelfBib = ? ORDER BY bm.BibID", result, Boolean.TRUE, location.siteID, Integer.valueOf(BIB_TYPE_EBOOK), Boolean.TRUE);
        if (rows == null) {
            return result;
        }
        long version = 0;
        for (Object[] row : rows) {
            Long rowVersion = cacheVersion(row[8]);
            version = Math.max(version, rowVersion == null ? 0 : rowVersion.longValue()) + 1;
        }
        result.setCacheVersion(Long.valueOf(version));
        if (cacheVersion != null && cacheVersion.longValue() == version) {
            result.setUnModified(true);
            return result;
        }
        for (Object[] row : rows) {
            Bib bib = toBib(row);
            result.getUdBrowseResults().add(new UniversalDiscoveryBrowseResults(bib.documentID, String.valueOf(bib.bibID),
                row[7] == null ? null : "ktsid:" + row[7], bib.bibType, bib.bibSubTypeID == null ? 0 : bib.bibSubTypeID.intValue(),
                row[9] != null, row[9] == null ? -1 : ((Number) row[9]).intValue(), (Timestamp) row[10]));
        }
        return result;
    }

    // ---------------------------------------------------------------- holds, checkouts

    @Override
    public UniversalDiscoveryHoldVO doAddHold(String locationID, String userGUID, String documentID)
    {
        UniversalDiscoveryHoldVO result = new UniversalDiscoveryHoldVO();
        Location location = resolveLocation(locationID, result);
        User user = location == null ? null : resolveUser(location, userGUID, result);
        Bib bib = user == null ? null : findBib(documentID, result);
        if (bib == null) {
            return holdError(result, UniversalDiscoverySpecs.ERROR_COULD_NOT_ADD_HOLD, documentID);
        }
        UniversalDiscoveryProviderPermissionsRecord permissions = permissions(location, user, bib, result);
        if (!permissions.isCanHold()) {
            result.setError(UniversalDiscoverySpecs.ERROR_COULD_NOT_ADD_HOLD, "Sorry, you can't place a hold on \"" + bib.title + "\".");
            return result;
        }
        List<Object[]> ids = query("SELECT MAX(HoldID) FROM Hold", result);
        Long holdID = ids == null ? null : Long.valueOf((ids.get(0)[0] == null ? 0 : toLong(ids.get(0)[0]).longValue()) + 1);
        if (holdID == null || update("INSERT INTO Hold (HoldID, SiteID, PatronID, BibID, IsReady, DatePlaced) VALUES (?, ?, ?, ?, 0, ?)", result,
            holdID, location.siteID, user.patronID, bib.bibID, new Timestamp(System.currentTimeMillis())) < 0) {
            return holdError(result, UniversalDiscoverySpecs.ERROR_COULD_NOT_ADD_HOLD, documentID);
        }
        result.setHoldID(holdID);
        result.setResultMessage("A hold was placed on \"" + bib.title + "\".");
        result.setPermissionsRecord(permissions(location, user, bib, result));
        return result;
    }

    @Override
    public UniversalDiscoveryHoldVO doRemoveHold(String locationID, String userGUID, String documentID)
    {
        UniversalDiscoveryHoldVO result = new UniversalDiscoveryHoldVO();
        Location location = resolveLocation(locationID, result);
        User user = location == null ? null : resolveUser(location, userGUID, result);
        Bib bib = user == null ? null : findBib(documentID, result);
        if (bib == null) {
            return holdError(result, UniversalDiscoverySpecs.ERROR_COULD_NOT_REMOVE_HOLD, documentID);
        }
        int removed = user.isGuest() ? 0
            : update("DELETE FROM Hold WHERE SiteID = ? AND PatronID = ? AND BibID = ?", result, location.siteID, user.patronID, bib.bibID);
        if (removed <= 0) {
            result.setError(UniversalDiscoverySpecs.ERROR_COULD_NOT_REMOVE_HOLD, "You have no hold on \"" + bib.title + "\".");
            return result;
        }
        result.setResultMessage("The hold on \"" + bib.title + "\" was removed.");
        result.setPermissionsRecord(permissions(location, user, bib, result));
        return result;
    }

    private static UniversalDiscoveryHoldVO holdError(UniversalDiscoveryHoldVO result, int errorCode, String documentID)
    {
        if (result.getErrorCode() == UniversalDiscoverySpecs.ERROR_NONE) {
            result.setError(errorCode, "No title " + documentID);
        }
        return result;
    }

    @Override
    public UniversalDiscoveryBookbagCheckoutsVO doGetCheckouts(String locationID, String userGUID)
    {
        UniversalDiscoveryBookbagCheckoutsVO result = new UniversalDiscoveryBookbagCheckoutsVO();
        List<UniversalDiscoveryBookbagCheckoutRecord> records = new ArrayList<UniversalDiscoveryBookbagCheckoutRecord>();
        result.setBookbagCheckoutRecordList(records);
        User user = patronOf(locationID, userGUID, result);
        List<Object[]> rows = user == null ? null : query("SELECT " + BIB_COLUMNS + ", c.CopyID, c.DateDue" + BIB_FROM
            + " JOIN Copy c ON c.BibID = bm.BibID WHERE c.PatronID = ? AND c.Status = ? ORDER BY c.DateDue", result, user.patronID,
            Long.valueOf(COPY_CHECKED_OUT));
        if (rows != null) {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            for (Object[] row : rows) {
                Bib bib = toBib(row);
                Timestamp due = (Timestamp) row[8];
                boolean overdue = due != null && due.before(now);
                records.add(new UniversalDiscoveryBookbagCheckoutRecord(bib.documentID, bib.title, bib.sortableTitle, bib.author,
                    normalizeDate(due, null), String.valueOf(row[7]), isbns(bib, result), overdue, !overdue, bib.bibType, bib.bibSubTypeID));
            }
        }
        return result;
    }

    @Override
    public UniversalDiscoveryRenewalVO doRenew(String locationID, String userGUID, String copyID)
    {
        UniversalDiscoveryRenewalVO result = new UniversalDiscoveryRenewalVO();
        User user = patronOf(locationID, userGUID, result);
        if (user == null) {
            return result;
        }
        List<Object[]> rows;
        try {
            rows = query("SELECT bm.Title, c.DateOut, c.DateDue FROM Copy c JOIN BibMaster bm ON bm.BibID = c.BibID"
                + " WHERE c.CopyID = ? AND c.PatronID = ? AND c.Status = ?", result, Long.valueOf(copyID), user.patronID, Long.valueOf(COPY_CHECKED_OUT));
        } catch (NumberFormatException ex) {
            rows = new ArrayList<Object[]>();
        }
        if (rows == null) {
            return result;
        }
        if (rows.isEmpty()) {
            result.setError(UniversalDiscoverySpecs.ERROR_COULD_NOT_RENEW, "You don't have copy " + copyID + " checked out.");
            return result;
        }
        String title = (String) rows.get(0)[0];
        Timestamp out = (Timestamp) rows.get(0)[1];
        Timestamp due = (Timestamp) rows.get(0)[2];
        long now = System.currentTimeMillis();
        if (out == null || due == null || due.getTime() < now) {
            result.setError(UniversalDiscoverySpecs.ERROR_COULD_NOT_RENEW, "Sorry, we are unable to renew \"" + title + "\".");
            return result;
        }
        // a renewal lends the copy for its loan period again, from today
        Timestamp newDue = new Timestamp(now + (due.getTime() - out.getTime()));
        if (update("UPDATE Copy SET DateDue = ?, RenewalCount = RenewalCount + 1 WHERE CopyID = ?", result, newDue, Long.valueOf(copyID)) > 0) {
            result.setDueDate(normalizeDate(newDue, null));
            result.setRenewalMessage("\"" + title + "\" was renewed.");
        }
        return result;
    }

    @Override
    public UniversalDiscoveryBookbagHoldsVO doGetHolds(String locationID, String userGUID)
    {
        UniversalDiscoveryBookbagHoldsVO result = new UniversalDiscoveryBookbagHoldsVO();
        List<UniversalDiscoveryBookbagHoldRecord> records = new ArrayList<UniversalDiscoveryBookbagHoldRecord>();
        result.setBookbagHoldRecordList(records);
        User user = patronOf(locationID, userGUID, result);
        List<Object[]> rows = user == null ? null : query("SELECT " + BIB_COLUMNS + ", h.IsReady, h.ExpireDate" + BIB_FROM
            + " JOIN Hold h ON h.BibID = bm.BibID WHERE h.PatronID = ? ORDER BY h.DatePlaced", result, user.patronID);
        if (rows != null) {
            for (Object[] row : rows) {
                Bib bib = toBib(row);
                boolean ready = row[7] != null && ((Number) row[7]).intValue() != 0;
                records.add(new UniversalDiscoveryBookbagHoldRecord(bib.documentID, bib.title, bib.sortableTitle, bib.author,
                    normalizeDate((Timestamp) row[8], null), ready ? HOLD_READY : HOLD_PENDING, isbns(bib, result), !ready, bib.bibType,
                    bib.bibSubTypeID));
            }
        }
        return result;
    }

    @Override
    public UniversalDiscoveryBookbagHistoryVO doGetCheckoutHistory(String locationID, String userGUID, int limit)
    {
        UniversalDiscoveryBookbagHistoryVO result = new UniversalDiscoveryBookbagHistoryVO();
        List<UniversalDiscoveryBookbagHistoryRecord> records = new ArrayList<UniversalDiscoveryBookbagHistoryRecord>();
        result.setBookbagHistoryRecordList(records);
        User user = patronOf(locationID, userGUID, result);
        List<Object[]> rows = user == null ? null : query("SELECT " + BIB_COLUMNS + ", c.DateOut" + BIB_FROM
            + " JOIN Copy c ON c.BibID = bm.BibID WHERE c.PatronID = ? AND c.DateOut IS NOT NULL ORDER BY c.DateOut DESC", result, user.patronID);
        if (rows != null) {
            for (int i = 0; i < rows.size() && i < limit; i++) {
                Bib bib = toBib(rows.get(i));
                records.add(new UniversalDiscoveryBookbagHistoryRecord(bib.documentID, bib.title, bib.sortableTitle, bib.author,
                    normalizeDate((Timestamp) rows.get(i)[7], null), isbns(bib, result), bib.bibType, bib.bibSubTypeID));
            }
        }
        return result;
    }

    /** @return the signed-in patron of the call, or null with the error set on the result */
    private User patronOf(String locationID, String userGUID, UniversalDiscoveryBaseVO result)
    {
        Location location = resolveLocation(locationID, result);
        User user = location == null ? null : resolveUser(location, userGUID, result);
        if (user != null && user.patronID == null) {
            result.setError(UniversalDiscoverySpecs.ERROR_UNSUPPORTED_USER, "User " + userGUID + " is no patron");
            return null;
        }
        return user;
    }

    // ---------------------------------------------------------------- links to other apps

    @Override
    public UniversalDiscoveryLanvalixShelfURLVO doGetLanvalixShelfURL(String locationID, String userGUID)
    {
        UniversalDiscoveryLanvalixShelfURLVO result = new UniversalDiscoveryLanvalixShelfURLVO();
        Location location = resolveLocation(locationID, result);
        User user = location == null ? null : resolveUser(location, userGUID, result);
        if (user == null) {
            return result;
        }
        if (StringHelper.isEmpty(location.shelfSiteID)) {
            result.setError(UniversalDiscoverySpecs.ERROR_UNSUPPORTED_PRODUCT_TYPE, "Site " + location.siteName + " has no Lanvalix Shelf");
            return result;
        }
        // the shelf's host is named by the last five digits of its site ID
        String padded = "00000" + location.shelfSiteID;
        String url = "https://wbb" + padded.substring(padded.length() - 5) + "." + LANVALIX_SHELF_DOMAIN + "/gotoshelf?site=" + location.shelfSiteID;
        // a guest or the Destiny Administrator is no user of the shelf
        result.setUrl(user.isGuest() || user.destinyAdministrator ? url : URLHelper.addHREFParam(url, "userguid", user.userGUID));
        return result;
    }

    @Override
    public UniversalDiscoveryThirdPartyURLVO doGetThirdPartyURL(String locationID, String userGUID, String thirdPartyAppID, String destinationURL,
                                                              String ssoToken)
    {
        UniversalDiscoveryThirdPartyURLVO result = new UniversalDiscoveryThirdPartyURLVO();
        Location location = resolveLocation(locationID, result);
        User user = location == null ? null : resolveUser(location, userGUID, result);
        if (user == null) {
            return result;
        }
        if (StringHelper.isEmpty(thirdPartyAppID)) {
            result.setError(UniversalDiscoverySpecs.ERROR_INVALID_PARAMETER, "No app to launch");
            return result;
        }
        // AASP launches the user into the app, which answers where it takes them in
        ApplicationServiceInterface applications = AaspClientFactory.getApplicationService();
        try {
            String url = applications == null ? null
                : applications.getThirdPartyLaunchUrl(thirdPartyAppID, location.siteGUID, user.userGUID, destinationURL, ssoToken);
            if (url == null) {
                result.setError(UniversalDiscoverySpecs.ERROR_INVALID_PARAMETER, "App " + thirdPartyAppID + " can't be launched at " + location.siteName);
            }
            result.setUrl(url);
        } catch (ServiceException ex) {
            result.setError(UniversalDiscoverySpecs.ERROR_LOADING_DATA, "AASP could not launch app " + thirdPartyAppID + ": " + ex.getMessage());
        }
        return result;
    }

    // ---------------------------------------------------------------- rules

    /**
     * @return how the site has the title: unlimited (an e-book), in (a copy is available), lost (every
     *         copy is), out, or ask (no copy that patrons see)
     */
    int availability(Location location, Bib bib, UniversalDiscoveryBaseVO result)
    {
        if (bib.bibType == BIB_TYPE_EBOOK) {
            return AVAILABILITY_UNLIMITED;
        }
        List<Object[]> rows = query("SELECT Status FROM Copy WHERE BibID = ? AND SiteID = ? AND HideFromPatron = ?", result, bib.bibID,
            location.siteID, Boolean.FALSE);
        if (rows == null || rows.isEmpty()) {
            return AVAILABILITY_ASK;
        }
        int lost = 0;
        for (Object[] row : rows) {
            long status = toLong(row[0]).longValue();
            if (status == COPY_AVAILABLE) {
                return AVAILABILITY_IN;
            }
            lost += status == COPY_LOST ? 1 : 0;
        }
        return lost == rows.size() ? AVAILABILITY_LOST : AVAILABILITY_OUT;
    }

    /**
     * A patron may hold a title the site has copies of, unless they hold it already or have a copy
     * of it; may remove their hold; anyone may open a title with a link (856 $u) or an e-book.
     */
    UniversalDiscoveryProviderPermissionsRecord permissions(Location location, User user, Bib bib, UniversalDiscoveryBaseVO result)
    {
        boolean hasHold = false;
        boolean canHold = false;
        if (user.patronID != null) {
            List<Object[]> holds = query("SELECT COUNT(*) FROM Hold WHERE SiteID = ? AND PatronID = ? AND BibID = ?", result, location.siteID,
                user.patronID, bib.bibID);
            List<Object[]> mine = query("SELECT COUNT(*) FROM Copy WHERE BibID = ? AND PatronID = ? AND Status = ?", result, bib.bibID,
                user.patronID, Long.valueOf(COPY_CHECKED_OUT));
            List<Object[]> copies = query("SELECT COUNT(*) FROM Copy WHERE BibID = ? AND SiteID = ? AND HideFromPatron = ?", result, bib.bibID,
                location.siteID, Boolean.FALSE);
            hasHold = holds != null && toLong(holds.get(0)[0]).longValue() > 0;
            canHold = !hasHold && bib.bibType != BIB_TYPE_EBOOK && mine != null && toLong(mine.get(0)[0]).longValue() == 0
                && copies != null && toLong(copies.get(0)[0]).longValue() > 0;
        }
        BibMarc marc = findMarc(bib.documentID, result);
        boolean canOpen = bib.bibType == BIB_TYPE_EBOOK || (marc != null && !subfieldData(marc, 856, 'u').isEmpty());
        return new UniversalDiscoveryProviderPermissionsRecord(canHold, hasHold, canOpen, bib.documentID);
    }

    /**
     * @return the date as the provider API sends dates (ISO 8601 with the offset, in the given zone
     *         or the server's), or null
     */
    public static String normalizeDate(Timestamp date, TimeZone zone)
    {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
        format.setTimeZone(zone == null ? TimeZone.getDefault() : zone);
        return format.format(date);
    }

    // ---------------------------------------------------------------- reading

    Bib findBib(String documentID, UniversalDiscoveryBaseVO result)
    {
        List<Object[]> rows = query("SELECT " + BIB_COLUMNS + BIB_FROM + " WHERE bm.Sha1 = ?", result, documentID);
        return rows == null || rows.isEmpty() ? null : toBib(rows.get(0));
    }

    private String documentIDForBibID(String appPrimaryKey, UniversalDiscoveryBaseVO result)
    {
        try {
            List<Object[]> rows = query("SELECT Sha1 FROM BibMaster WHERE BibID = ?", result, Long.valueOf(appPrimaryKey));
            return rows == null || rows.isEmpty() ? null : (String) rows.get(0)[0];
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /** @return the MARC record of the title, or null when there is none */
    BibMarc findMarc(String documentID, UniversalDiscoveryBaseVO result)
    {
        List<Object[]> rows = query("SELECT MarcData FROM BibMaster WHERE Sha1 = ?", result, documentID);
        return rows == null || rows.isEmpty() || StringHelper.isEmpty((String) rows.get(0)[0]) ? null : new BibMarc((String) rows.get(0)[0]);
    }

    private List<String> isbns(Bib bib, UniversalDiscoveryBaseVO result)
    {
        BibMarc marc = findMarc(bib.documentID, result);
        return marc == null ? new ArrayList<String>() : subfieldData(marc, 20, 'a');
    }

    /** @return the data of the subfield in each of the record's tags of the number, once each */
    static List<String> subfieldData(BibMarc marc, int tagNumber, char code)
    {
        LinkedHashSet<String> data = new LinkedHashSet<String>();
        for (SubfieldTag tag : marc.<SubfieldTag>getAllTags(tagNumber)) {
            for (Subfield subfield : tag.getSubfields()) {
                if (subfield.getCode() == code && !StringHelper.isEmptyOrWhitespace(subfield.getData())) {
                    data.add(subfield.getData().trim());
                }
            }
        }
        return new ArrayList<String>(data);
    }

    private static Bib toBib(Object[] row)
    {
        Bib bib = new Bib();
        bib.bibID = toLong(row[0]);
        bib.documentID = (String) row[1];
        bib.title = (String) row[2];
        bib.sortableTitle = (String) row[3];
        bib.author = (String) row[4];
        bib.bibType = row[5] == null ? 0 : ((Number) row[5]).intValue();
        bib.bibSubTypeID = toLong(row[6]);
        return bib;
    }

    private static Long cacheVersion(Object dateUpdated)
    {
        return dateUpdated == null ? null : Long.valueOf(((Timestamp) dateUpdated).getTime());
    }

    private static Long toLong(Object value)
    {
        return value == null ? null : Long.valueOf(((Number) value).longValue());
    }

    private static boolean toBoolean(Object value)
    {
        return value instanceof Boolean ? ((Boolean) value).booleanValue() : value instanceof Number && ((Number) value).intValue() != 0;
    }

    /**
     * @return the rows the query selects, or null with ERROR_LOADING_DATA set on the result when
     *         the database fails
     */
    static List<Object[]> query(String sql, UniversalDiscoveryBaseVO result, Object... params)
    {
        try {
            return CatalogSql.query(sql, UniversalDiscoveryFacadeBean::row, params);
        } catch (BaseException ex) {
            return failed(result, ex);
        }
    }

    /** @return the row's columns, a CLOB as its text */
    private static Object[] row(ResultSet rs) throws SQLException
    {
        Object[] row = new Object[rs.getMetaData().getColumnCount()];
        for (int i = 0; i < row.length; i++) {
            row[i] = rs.getObject(i + 1);
            if (row[i] instanceof Clob) {
                row[i] = rs.getString(i + 1);
            }
        }
        return row;
    }

    /** @return the number of rows changed, or -1 with ERROR_LOADING_DATA set on the result */
    static int update(String sql, UniversalDiscoveryBaseVO result, Object... params)
    {
        try {
            return CatalogSql.update(sql, params);
        } catch (BaseException ex) {
            failed(result, ex);
            return -1;
        }
    }

    private static List<Object[]> failed(UniversalDiscoveryBaseVO result, Exception ex)
    {
        logger.error("Universal Discovery could not read the catalog", ex);
        result.setError(UniversalDiscoverySpecs.ERROR_LOADING_DATA, ex.getMessage());
        return null;
    }
}
