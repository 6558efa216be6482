package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.destiny.entity.helpers.UniversalDiscoverySpecs;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryAppPrimaryKeyResponseVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryBookbagCheckoutsVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryBookbagHistoryVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryBookbagHoldsVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryBrowseVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryDocumentIDResponseVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryDocumentIDVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryHoldVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryIDListVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryLanvalixShelfURLVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryLaunchParamsVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryLocationResultVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryMarcDataVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryOpenURLVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryPermissionsVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryRenewalVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryRetrieveDocumentIdsAndTitleStatusVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoverySearchVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoverySiteMarcDataVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryThirdPartyURLVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryTitleDetailsVO;
import com.lanvalix.fsc.destiny.session.common.data.AaspClaimReturn;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import java.util.List;

import javax.ejb.Remote;

/**
 * The catalog of a site as the Universal Discovery provider API serves it. A location ID names a
 * district context and a site ("context:name|site:guid", see UniversalDiscoverySpecs); a user GUID a
 * patron or district user, or "guest". A document ID is a title's BibMaster.Sha1, an app primary key
 * its BibID. Each result carries an error code (UniversalDiscoverySpecs.ERROR_*) instead of throwing.
 * See also {@link UniversalDiscoveryFacadeLocal}.
 */
@Remote
public interface UniversalDiscoveryFacade extends EJB3SessionInterface
{
    /** @return the district context that the location ID names, or null when it names none */
    public DistrictContext doRetrieveDistrictContext(String locationID);

    /** Makes the district context of the location ID the current thread's. */
    public UniversalDiscoveryLocationResultVO setUpContextForLocationID(String locationID);

    public UniversalDiscoveryLaunchParamsVO doRetrieveLaunchParams(String locationID, String userGUID);

    public UniversalDiscoveryLaunchParamsVO doValidateUser(String locationID, String username, String password);

    public UniversalDiscoverySearchVO doSearch(String locationID, String userGUID, UniversalDiscoverySpecs.SearchType searchType, String searchTerm);

    public UniversalDiscoveryIDListVO doSearchByISBN(List<String> isbnList, String locationID);

    public UniversalDiscoveryMarcDataVO doRetrieveMarcRecord(String locationID, List<String> documentIDList);

    public UniversalDiscoverySiteMarcDataVO doRetrieveMarcRecordSiteInfo(String locationID, String userGUID, List<String> documentIDList, List<Long> cacheVersionList);

    public UniversalDiscoveryPermissionsVO doRetrievePermissions(String locationID, String userGUID, List<String> documentIDList);

    public UniversalDiscoveryTitleDetailsVO doRetrieveTitleDetails(String locationID, String userGUID, String documentID);

    public UniversalDiscoveryHoldVO doAddHold(String locationID, String userGUID, String documentID);

    public UniversalDiscoveryHoldVO doRemoveHold(String locationID, String userGUID, String documentID);

    public UniversalDiscoveryOpenURLVO doGetOpenURL(String locationID, String userGUID, String documentID);

    public UniversalDiscoveryBookbagCheckoutsVO doGetCheckouts(String locationID, String userGUID);

    public UniversalDiscoveryRenewalVO doRenew(String locationID, String userGUID, String copyID);

    public UniversalDiscoveryBookbagHoldsVO doGetHolds(String locationID, String userGUID);

    public UniversalDiscoveryBookbagHistoryVO doGetCheckoutHistory(String locationID, String userGUID, int limit);

    public UniversalDiscoveryDocumentIDVO doGetDocumentID(String locationID, String ktsID);

    public UniversalDiscoveryLanvalixShelfURLVO doGetLanvalixShelfURL(String locationID, String userGUID);

    public UniversalDiscoveryAppPrimaryKeyResponseVO doConvertAppPrimaryKeysToDocumentIDs(String locationID, List<String> appPrimaryKeyList);

    public UniversalDiscoveryDocumentIDResponseVO doConvertDocumentIDsToAppPrimaryKeys(String locationID, List<String> documentIDList);

    public UniversalDiscoveryBrowseVO doBrowse(String locationID, String userGUID, Long cacheVersion);

    public UniversalDiscoveryRetrieveDocumentIdsAndTitleStatusVO doRetrieveDocumentIdsAndTitleStatus(List<String> appPrimaryKeyList, String locationID, String userGUID);

    public UniversalDiscoveryThirdPartyURLVO doGetThirdPartyURL(String locationID, String userGUID, String thirdPartyAppID, String destinationURL, String ssoToken);

    /** @return the claims of the patron whose login and password these are at the site, or null when they are not */
    public AaspClaimReturn findUserInfoForFSS(String siteGUID, String username, String password) throws BaseException;
}
