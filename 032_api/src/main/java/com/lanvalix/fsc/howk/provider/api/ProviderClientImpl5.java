/*
 * Adds the version 5 operations (browse, digital links, ratings, comments, site settings, user
 * permissions and reviews) and forwards each to the ProviderInterface5 delegate. It also overrides
 * the MARC site-info lookup so that it no longer uses the cache. The base class answers
 * retrieveMarcRecordSiteInfo partly from the cache, but here every request goes to the remote
 * side, so this class and its subclasses 6, 7 and 8 always get fresh site info. retrieveMarcRecord
 * keeps the cached behaviour it inherits.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fss.mongo.client.cache.CacheInterface;

/**
 * Provides the wrapping for the Provider client v5 interface that
 * applies local caching of gloss data.
 * <p>
 * <b>What:</b>  Classic delegate pattern for wrapping the {@link ProviderInterface5}.
 * <p>
 * <b>Why:</b> Ensures that the new methods are properly delegated.
 * <p>
 * <b>How:</b> The new methods are passed to the private {@code delegate} field typed
 * as {@link ProviderInterface5}.
 * 
 */
public class ProviderClientImpl5 extends ProviderClientImpl4 implements ProviderInterface5 {
	
	/**
	 * Hides the inherited delegate fields while pointing to the same object, typed as
	 * ProviderInterface5.
	 */
	private ProviderInterface5 delegate;

	public ProviderClientImpl5() {
		super(null, null);
	}
	
	public ProviderClientImpl5(ProviderInterface5 delegate, CacheInterface cache) {
		super(delegate, cache);
		this.delegate = delegate;
	}
	
	@Override
	public UDBrowseResult_v5 browse_v5(String userGuid, String locationID, Long cacheVersion, String token) throws UniversalDiscoveryServiceException {
		// cacheVersion is passed on unchanged, and no local cache is consulted for browse.
		return delegate.browse_v5(userGuid, locationID, cacheVersion, token);
	}
	
	/**
	 * Retrieves site specific MARC record per-record information such as whether the title
	 * is checked out and in which libraries.
	 * <p>
	 * <b>How:</b> The call is passed directly to the {@code delegate} without using the cache.
	 * <p>
	 * 
	 * @param documentIDs The list of document ids for which to get the site information.
	 * @param userGuid The unique id identifying the user associated with this request.
	 * @param locationID The identifier of the location the call is made for. 
	 * @param token SSO token used to access the services.
	 * 
	 * @return The site information for the documents.
	 * 
	 * @throws UniversalDiscoveryServiceException Thrown if the retrieval fails.
	 */	
	@Override
	public UDSiteMarcInfo retrieveMarcRecordSiteInfo(
		UDDocumentListVO documentIDs, 
		String userGuid, 
		String locationID, 
		String token)
	throws UniversalDiscoveryServiceException
	{
		// A null documentIDs is forwarded as it is. The base class instead returns null without
		// calling out.
		return delegate.retrieveMarcRecordSiteInfo(documentIDs, userGuid, locationID, token);
	}
	
	@Override
	public DigitalLinksVO_v5[] retrieveDigitalLinks_v5(String locationId, String accessToken) throws UniversalDiscoveryServiceException {
		return delegate.retrieveDigitalLinks_v5(locationId, accessToken);
	}

	@Override
	public UDRatingVO_v5 lookupRating_v5(String locationId, String userGuid, String ktsId, String accessToken)
			throws UniversalDiscoveryServiceException {
		return delegate.lookupRating_v5(locationId, userGuid, ktsId, accessToken);
	}

	@Override
	public UDCommentVO_v5[] lookupComments_v5(String locationId, String ktsId, String userGuid, int offset, int numComments, String accessToken)
			throws UniversalDiscoveryServiceException {
		// offset and numComments reach the delegate without any checks.
		return delegate.lookupComments_v5(locationId, ktsId, userGuid, offset, numComments, accessToken);
	}

	@Override
	public UDSiteSettingsVO_v5 getSiteSettings_v5(String locationId, String accessToken) throws UniversalDiscoveryServiceException {
		return delegate.getSiteSettings_v5(locationId, accessToken);
	}

	@Override
	public UDDAPUserPermissionVO_v5 getPermissionsForUser_v5(String locationId, String customerNumber, Integer divisionId, String userGuid, String accessToken)
			throws UniversalDiscoveryServiceException {
		return delegate.getPermissionsForUser_v5(locationId, customerNumber, divisionId, userGuid, accessToken);
	}

	@Override
	public UDStatusVO_v5 applyReview_v5(String locationId, String ktsId, String userGuid, Integer rating, String comment, String accessToken)
			throws UniversalDiscoveryServiceException {
		// rating is an Integer and may be null; it is passed on unchanged.
		return delegate.applyReview_v5(locationId, ktsId, userGuid, rating, comment, accessToken);
	}	
	
}
