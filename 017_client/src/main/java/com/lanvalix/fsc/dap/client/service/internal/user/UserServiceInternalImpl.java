/*
 * Implements UserServiceInternal on the client side by forwarding every method's arguments
 * unchanged to a proxy that ClientFactory returns for the scope given at construction, and
 * returning whatever that proxy returns. No method validates, converts or caches anything, so null
 * arguments, empty results and remote failures all pass straight through to the caller. The only
 * shared state is the scope string, which is fixed once set. Each call uses whatever configuration
 * ClientFactory holds for that scope at the moment of the call.
 */
package com.lanvalix.fsc.dap.client.service.internal.user;

import com.lanvalix.fsc.dap.client.data.FindSiteUsersRequestVO;
import com.lanvalix.fsc.dap.client.data.FindSiteUsersResponseVO;
import com.lanvalix.fsc.dap.client.data.InternalUserVO;
import com.lanvalix.fsc.dap.client.data.InternalUsersVO;
import com.lanvalix.fsc.dap.client.data.PatronValuesCollectionVO;
import com.lanvalix.fsc.dap.client.data.SaveInternalUserRequestVO;
import com.lanvalix.fsc.dap.client.data.UserCollectionVO;
import com.lanvalix.fsc.dap.client.data.UserGuidSearchRequestVO;
import com.lanvalix.fsc.dap.client.data.UserPreferencesRequestVO;
import com.lanvalix.fsc.dap.client.data.UserPreferencesResponseVO;
import com.lanvalix.fsc.dap.client.data.UserRequestVO;
import com.lanvalix.fsc.dap.client.data.UserSearchRequestVO;
import com.lanvalix.fsc.dap.client.data.UserVO;
import com.lanvalix.fsc.dap.client.data.internal.UserImportRecordsRequestVO;
import com.lanvalix.fsc.dap.client.data.internal.UserImportRecordsResponseVO;
import com.lanvalix.fsc.dap.client.data.internal.UserResponseVO;
import com.lanvalix.fsc.dap.client.data.internal.UserVerifyDeleteVO;
import com.lanvalix.fsc.ws.client.ClientFactory;

import javax.xml.ws.WebServiceException;

public class UserServiceInternalImpl implements UserServiceInternal {

	/**
	 * Start of the key the factory builds with host and port; every call passes that key to
	 * ClientFactory, so it names the configuration the proxy is built from.
	 */
	public static final String SCOPE = "userInternal";

	/**
	 * Assigned once in the constructor and never changed; it selects which ClientFactory
	 * configuration every forwarded call uses.
	 */
	private final String scope;

	/**
	 * The scope is stored as given with no check, so a wrong scope has no effect here and shows
	 * only when a method first calls getInterface.
	 */
	public UserServiceInternalImpl(String scope) {
		this.scope = scope;
	}

	/**
	 * The proxy is fetched again on every call instead of being kept in a field, so this object
	 * holds no state but its scope. WebServiceException is unchecked, so remote failures reach
	 * callers without being declared on the methods.
	 */
	private UserServiceInternal getInterface() throws WebServiceException {
		// The proxy type is the same interface this class implements, so each method below has an
		// identically named and typed counterpart to forward to.
		return ClientFactory.getInterface(scope, UserServiceInternal.class);
	}

	@Override
	public UserResponseVO createUser(UserRequestVO userRequestVO) {
		return getInterface().createUser(userRequestVO);
	}

	@Override
	public void deleteUser(String userGuid, String customerNumber, Integer divisionId) {
		// No result comes back, so success is signalled only by the call returning without an
		// exception.
		getInterface().deleteUser(userGuid, customerNumber, divisionId);
	}

	@Override
	public UserCollectionVO findUser(String searchString, String customerNumber, Integer divisionId) {
		// This and findUserByBarcode take the same three arguments and differ only in which remote
		// operation receives them.
		return getInterface().findUser(searchString, customerNumber, divisionId);
	}

	@Override
	public UserCollectionVO findUserByBarcode(String searchString, String customerNumber, Integer divisionId) {
		return getInterface().findUserByBarcode(searchString, customerNumber, divisionId);
	}

	@Override
	public UserResponseVO updateUser(UserRequestVO userRequestVO) {
		return getInterface().updateUser(userRequestVO);
	}

	@Override
	public UserResponseVO createOrUpdateUser(UserRequestVO userRequestVO) {
		// Delegates the choice between creating and updating to the remote side; nothing here
		// inspects the request to decide.
		return getInterface().createOrUpdateUser(userRequestVO);
	}

	@Override
	public UserPreferencesResponseVO updateUserPreferences(UserPreferencesRequestVO userPreferencesRequestVO) {
		return getInterface().updateUserPreferences(userPreferencesRequestVO);
	}

	@Override
	public UserImportRecordsResponseVO importUsers(UserImportRecordsRequestVO request) {
		// The whole batch request goes out in one remote call, and the per-record outcome is
		// whatever the response object carries.
		return getInterface().importUsers(request);
	}

	@Override
	public String getNextUserBarcode(String customerNumber, Integer divisionId) {
		return getInterface().getNextUserBarcode(customerNumber, divisionId);
	}

	@Override
	public InternalUserVO saveInternalUser(SaveInternalUserRequestVO request) {
		return getInterface().saveInternalUser(request);
	}

	@Override
	public InternalUsersVO getInternalUsers() {
		return getInterface().getInternalUsers();
	}

	@Override
	public InternalUserVO getInternalUser(Long id) {
		return getInterface().getInternalUser(id);
	}

	@Override
	public void deleteInternalUser(Long id) {
		// Removes by numeric id alone, unlike deleteUser above, which takes a guid plus customer
		// number and division.
		getInterface().deleteInternalUser(id);
	}

	@Override
	public UserVO findSiteUser(Long siteUserID) {
		// Looks up by numeric id; the overload further down looks up by user name within a
		// customer number and division.
		return getInterface().findSiteUser(siteUserID);
	}

	@Override
	public FindSiteUsersResponseVO findSiteUsers(FindSiteUsersRequestVO requestVO) {
		return getInterface().findSiteUsers(requestVO);
	}

	@Override
	public UserVO findSiteUser(String userName, String customerNumber, Integer divisionID) {
		return getInterface().findSiteUser(userName, customerNumber, divisionID);
	}

	@Override
	public UserVO findSiteUserByGuid(String guid, String customerNumber, Integer divisionID) {
		return getInterface().findSiteUserByGuid(guid, customerNumber, divisionID);
	}

	@Override
	public void updateUserPassword(Long siteUserID, String newPassword) {
		// The new password is sent as given; no hashing or checking happens on this side.
		getInterface().updateUserPassword(siteUserID, newPassword);
	}

	@Override
	public Boolean isPasswordValid(Long siteUserID, String password) {
		// Returns the proxy's boxed Boolean unchanged, and that type admits null, so a caller that
		// unboxes it must allow for that case.
		return getInterface().isPasswordValid(siteUserID, password);
	}

	@Override
	public UserVerifyDeleteVO verifySiteUserDelete(Long userId, String customerNumber, Integer divisionId) {
		return getInterface().verifySiteUserDelete(userId, customerNumber, divisionId);
	}

	@Override
	public UserVerifyDeleteVO verifySiteUserDelete(Long siteUserID) {
		// Single-id overload; the one above also passes customer number and division to the same
		// remote operation name.
		return getInterface().verifySiteUserDelete(siteUserID);
	}

	@Override
	public UserVO findSiteUserByUserId(Long userID, String customerNumber, Integer divisionId) {
		return getInterface().findSiteUserByUserId(userID, customerNumber, divisionId);
	}

	@Override
	public UserVO getDefaultUser(String customerNumber, Integer divisionId) {
		return getInterface().getDefaultUser(customerNumber, divisionId);
	}

	@Override
	public Integer deleteAllSiteUsersFromShelf(String customerNumber, Integer divisionId) {
		// Returns the proxy's Integer as is, with no interpretation on this side.
		return getInterface().deleteAllSiteUsersFromShelf(customerNumber, divisionId);
	}

	@Override
	public UserCollectionVO findUsers(UserSearchRequestVO request) {
		return getInterface().findUsers(request);
	}

	@Override
	public PatronValuesCollectionVO getHomeroomNames(String customerNumber, Integer divisionId) {
		return getInterface().getHomeroomNames(customerNumber, divisionId);
	}

	@Override
	public PatronValuesCollectionVO getUserDefinedValuesByLabel(String customerNumber, Integer divisionId, String udValueName) {
		return getInterface().getUserDefinedValuesByLabel(customerNumber, divisionId, udValueName);
	}

	@Override
	public PatronValuesCollectionVO getGradeLevelValues(String customerNumber, Integer divisionId) {
		return getInterface().getGradeLevelValues(customerNumber, divisionId);
	}

	@Override
	public UserCollectionVO findSiteUserByGuids(UserGuidSearchRequestVO request) {
		return getInterface().findSiteUserByGuids(request);
	}

}
