/*
 * Client for the remote circulation policy service: each method asks ClientFactory for the proxy
 * registered under this instance's scope and makes the same call on it. Patron types, circ types,
 * the policies that pair them, shelf defaults and policy pushes between sites all take that one
 * path. The class keeps no state beyond the scope string, and nothing here orders or links one
 * call to another.
 */
package com.lanvalix.fsc.dap.client.service.internal.follettshelf;

import com.lanvalix.fsc.dap.client.data.internal.CircPolicyCollectionVO;
import com.lanvalix.fsc.dap.client.data.internal.CircPolicyVO;
import com.lanvalix.fsc.dap.client.data.internal.CircTypeCollectionVO;
import com.lanvalix.fsc.dap.client.data.internal.CircTypeCreateResponseVO;
import com.lanvalix.fsc.dap.client.data.internal.CircTypeVO;
import com.lanvalix.fsc.dap.client.data.internal.CircTypesForFlrIdsRequestVO;
import com.lanvalix.fsc.dap.client.data.internal.CircTypesForKtsIdsRequestVO;
import com.lanvalix.fsc.dap.client.data.internal.DeleteCircTypeResponseVO;
import com.lanvalix.fsc.dap.client.data.internal.DeleteCircTypeVO;
import com.lanvalix.fsc.dap.client.data.internal.DeletePatronTypeResponseVO;
import com.lanvalix.fsc.dap.client.data.internal.DeletePatronTypeVO;
import com.lanvalix.fsc.dap.client.data.internal.GetCircTypeResponseVO;
import com.lanvalix.fsc.dap.client.data.internal.GetPatronTypeResponseVO;
import com.lanvalix.fsc.dap.client.data.internal.KtsIdsToIncludeRequestVO;
import com.lanvalix.fsc.dap.client.data.internal.KtsIdsToIncludeVO;
import com.lanvalix.fsc.dap.client.data.internal.PatronPushResponseCollectionVO;
import com.lanvalix.fsc.dap.client.data.internal.PatronTypeCollectionVO;
import com.lanvalix.fsc.dap.client.data.internal.PatronTypeCreateResponseVO;
import com.lanvalix.fsc.dap.client.data.internal.PatronTypeVO;
import com.lanvalix.fsc.dap.client.data.internal.UpdateResponseVO;
import com.lanvalix.fsc.ws.client.ClientFactory;

import javax.xml.ws.WebServiceException;

/**
 * Client-side implementation that forwards every call, with its arguments unchanged, to the remote
 * proxy for its scope. It adds no checks, so null or empty arguments reach the service as given.
 * Whatever the proxy returns, including null, is handed back as is.
 */
public class CircPolicyManagementServiceInternalImpl implements CircPolicyManagementServiceInternal {

	/**
	 * Start of the key under which ClientFactory holds this client's configuration; the factory
	 * adds host and port, sets up root path for these calls under that key, and hands the key to
	 * the instance, whose proxy lookup then sees that setup.
	 */
	public static final String SCOPE = "circPolicyManagementInternal";

	/**
	 * Key handed to ClientFactory on every call. It is fixed at construction, and the instance
	 * holds no proxy of its own, so what a call reaches depends on what ClientFactory holds for
	 * this key at that moment.
	 */
	private final String scope;

	/**
	 * Takes the scope without any check, so a wrong or unconfigured scope shows up only when a
	 * method first runs getInterface.
	 */
	public CircPolicyManagementServiceInternalImpl(String scope) {
		this.scope = scope;
	}

	/**
	 * Runs a fresh lookup for each remote call rather than caching the proxy. WebServiceException
	 * is unchecked, so the throws clause forces nothing on callers, and such a failure reaches
	 * them from whichever method they called.
	 */
	private CircPolicyManagementServiceInternal getInterface() throws WebServiceException {
		return (CircPolicyManagementServiceInternal) ClientFactory.getInterface(scope, CircPolicyManagementServiceInternal.class);
	}

	@Override
	public PatronTypeCreateResponseVO createOrUpdatePatronType(PatronTypeVO patronType) {
		return getInterface().createOrUpdatePatronType(patronType);
	}

	/**
	 * Fetches one patron type by its id, while getPatronTypes below returns the whole collection
	 * for a customer number and division pair.
	 */
	@Override
	public GetPatronTypeResponseVO getPatronType(Long patronTypeID) {
		return getInterface().getPatronType(patronTypeID);
	}

	@Override
	public PatronTypeCollectionVO getPatronTypes(String customerNumber, Integer divisionID) {
		return getInterface().getPatronTypes(customerNumber, divisionID);
	}

	@Override
	public PatronTypeVO getPatronTypeDefaults(String customerNumber, Integer divisionID) {
		return getInterface().getPatronTypeDefaults(customerNumber, divisionID);
	}

	/**
	 * Deletion takes a request object here, while confirmPatronTypeDelete takes only an id and
	 * returns the same response type. They are separate remote calls, and this class neither ties
	 * them together nor enforces an order between them.
	 */
	@Override
	public DeletePatronTypeResponseVO deletePatronType(DeletePatronTypeVO deletePatronTypeVO) {
		return getInterface().deletePatronType(deletePatronTypeVO);
	}

	@Override
	public CircTypeCreateResponseVO createOrUpdateCircType(CircTypeVO circType) {
		return getInterface().createOrUpdateCircType(circType);
	}

	@Override
	public GetCircTypeResponseVO getCircType(Long circTypeID) {
		return getInterface().getCircType(circTypeID);
	}

	@Override
	public CircTypeCollectionVO getCircTypes(String customerNumber, Integer divisionID) {
		return getInterface().getCircTypes(customerNumber, divisionID);
	}

	@Override
	public CircTypeVO getCircTypeDefaults(String customerNumber, Integer divisionID) {
		return getInterface().getCircTypeDefaults(customerNumber, divisionID);
	}

	@Override
	public CircTypeVO getCircTypeByKtsId(String customerNumber, Integer divisionID, Long ktsID) {
		return getInterface().getCircTypeByKtsId(customerNumber, divisionID, ktsID);
	}

	@Override
	public DeleteCircTypeResponseVO deleteCircType(DeleteCircTypeVO deleteCircTypeVO) {
		return getInterface().deleteCircType(deleteCircTypeVO);
	}

	/**
	 * Both arrays are handed to the proxy as given; this method does not check them for null or
	 * empty, nor check that the subscriber site ids differ from providerSiteID.
	 */
	@Override
	public PatronPushResponseCollectionVO pushPolicies(Long providerSiteID, Long[] subscriberSiteIDs,
			Long[] patronTypeIDsToPush) {
		return getInterface().pushPolicies(providerSiteID, subscriberSiteIDs, patronTypeIDsToPush);
	}

	@Override
	public PatronTypeVO getPatronTypeBySiteUser(String customerNumber, Integer divisionID, String userGUID) {
		return getInterface().getPatronTypeBySiteUser(customerNumber, divisionID, userGUID);
	}

	/**
	 * Overloaded with the String flrId version further down. Java picks the version by the static
	 * type of the third argument, so a bare null literal there matches both and fails to compile
	 * unless cast to Long or String.
	 */
	@Override
	public CircPolicyVO getCircPolicy(String customerNumber, Integer divisionId, Long ktsId, String userGuid) {
		return getInterface().getCircPolicy(customerNumber, divisionId, ktsId, userGuid);
	}

	/**
	 * Looks a policy up by its circ type and patron type ids rather than by customer, division,
	 * title and user.
	 */
	@Override
	public CircPolicyVO getCircPolicyByID(Long circTypeID, Long patronTypeID) {
		return getInterface().getCircPolicyByID(circTypeID, patronTypeID);
	}

	@Override
	public PatronTypeVO getPatronTypeByDescription(String customerNumber, Integer divisionId, String description) {
		return getInterface().getPatronTypeByDescription(customerNumber, divisionId, description);
	}

	@Override
	public DeletePatronTypeResponseVO confirmPatronTypeDelete(Long patronTypeId) {
		return getInterface().confirmPatronTypeDelete(patronTypeId);
	}

	/**
	 * Numeric ktsID version; the String flrId overload further down has the same null-literal
	 * ambiguity on its third argument.
	 */
	@Override
	public UpdateResponseVO updateShelfTitleCircType(String customerNumber, Integer divisionID, Long ktsID,
			Long circTypeID) {
		return getInterface().updateShelfTitleCircType(customerNumber, divisionID, ktsID, circTypeID);
	}

	@Override
	public CircTypeVO getCircTypeByDescription(String customerNumber, Integer divisionId, String description) {
		return getInterface().getCircTypeByDescription(customerNumber, divisionId, description);
	}

	/**
	 * Takes no title id, unlike updateShelfTitleCircType, so only the customer number, division
	 * and circ type id go to the service.
	 */
	@Override
	public UpdateResponseVO updateLibraryShelfCircType(String customerNumber, Integer divisionId, Long circTypeId) {
		return getInterface().updateLibraryShelfCircType(customerNumber, divisionId, circTypeId);
	}

	@Override
	public PatronTypeVO getPatronTypeShelfDefault(String customerNumber, Integer divisionId) {
		return getInterface().getPatronTypeShelfDefault(customerNumber, divisionId);
	}

	@Override
	public CircTypeVO getCircTypeShelfDefault(String customerNumber, Integer divisionId) {
		return getInterface().getCircTypeShelfDefault(customerNumber, divisionId);
	}

	@Override
	public UpdateResponseVO updateCircPolicy(CircPolicyVO circPolicyVO) {
		return getInterface().updateCircPolicy(circPolicyVO);
	}

	@Override
	public CircPolicyCollectionVO getCircPoliciesBySiteUserID(Long siteUserID) {
		return getInterface().getCircPoliciesBySiteUserID(siteUserID);
	}
	/**
	 * The fully qualified parameter type is the same CircTypesForKtsIdsRequestVO imported above;
	 * all ids travel inside the request object rather than as separate arguments.
	 */
	public CircTypeCollectionVO getCircTypesForKtsIDs(com.lanvalix.fsc.dap.client.data.internal.CircTypesForKtsIdsRequestVO circTypesForKtsIdsRequestVO) {
		return getInterface().getCircTypesForKtsIDs(circTypesForKtsIdsRequestVO);
	}

	@Override
	public CircPolicyVO getCircPolicy(String customerNumber, Integer divisionId, String flrId, String userGuid) {
		return getInterface().getCircPolicy(customerNumber, divisionId, flrId, userGuid);
	}

	/**
	 * The fully qualified return type is the same UpdateResponseVO imported above, so both
	 * updateShelfTitleCircType overloads return the same type.
	 */
	@Override
	public com.lanvalix.fsc.dap.client.data.internal.UpdateResponseVO updateShelfTitleCircType(String customerNumber,
			Integer divisionID, String flrId, Long circTypeID) {
		return getInterface().updateShelfTitleCircType(customerNumber, divisionID, flrId, circTypeID);
	}

	/**
	 * Request-object counterpart of getCircTypesForKtsIDs, keyed by flr ids instead of kts ids;
	 * both return a CircTypeCollectionVO.
	 */
	@Override
	public com.lanvalix.fsc.dap.client.data.internal.CircTypeCollectionVO getCircTypesForFlrIDs(
			com.lanvalix.fsc.dap.client.data.internal.CircTypesForFlrIdsRequestVO circTypesForFlrIdsRequestVO) {
		return getInterface().getCircTypesForFlrIDs(circTypesForFlrIdsRequestVO);
	}

	@Override
	public com.lanvalix.fsc.dap.client.data.internal.KtsIdsToIncludeVO getKtsIDsToInclude(
			com.lanvalix.fsc.dap.client.data.internal.KtsIdsToIncludeRequestVO ktsIdsToIncludeRequestVO) {
		return getInterface().getKtsIDsToInclude(ktsIdsToIncludeRequestVO);
	}

	/**
	 * Takes sharedLRCustNum and division as its pair where the other lookups take customerNumber
	 * and divisionID; both are passed on in that order.
	 */
	@Override
	public CircPolicyCollectionVO getCircPoliciesForSharedUser(String sharedLRCustNum, Integer division) {
		return getInterface().getCircPoliciesForSharedUser(sharedLRCustNum, division);
	}

	@Override
	public PatronTypeVO getSharedPatronTypeVO(String sharedLRCustNum, Integer division) {
		return getInterface().getSharedPatronTypeVO(sharedLRCustNum, division);
	}
}
