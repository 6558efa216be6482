/*
 * Wraps a provider interface so that two bulk lookups, MARC records and MARC site info, can be
 * answered from a shared cache, while every other call goes to the delegate unchanged. The factory
 * supplies a ClientFactory proxy and the provider cache, and subclasses for later API versions
 * keep their own typed references to the same delegate. Both cached lookups hand
 * MongoDbHelper.performCachedFetch an anonymous FetchDelegate, which calls the delegate for the
 * IDs it is given and supplies an empty result object. Site info also uses an expiration horizon
 * read from a system property.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fss.mongo.client.MongoDbHelper;
import com.lanvalix.fss.mongo.client.cache.CacheInterface;
import com.lanvalix.fss.mongo.client.cache.FetchDelegate;

import java.util.Date;
import java.util.List;

/**
 * Client implementation of the Universal Discovery Provider WebServices Interface.
 * <p>
 * <b>What:</b>  Provides a wrapping for the Universal Provider WebServices interface that provides 
 * local caching of gloss data.
 * <p>
 * <b>Why:</b>	Provides web services clients for accessing the Remote Provider web services so
 * that universal discovery can access remote resources.  
 * <p>
 * <b>How:</b>	 Calls are passed to the {@code delegate}; MARC record and MARC record site
 * information retrievals are served from the {@code cache} where possible.
 */
public class ProviderClientImpl 
implements ProviderInterface 
{
	/**
	 * Name of the system property read by computeMarcRecordSiteExpiration; its integer value is a
	 * window in minutes.
	 */
	public static final String PROPERTY_MARC_RECORD_SITE_CACHE_EXPIRES_MINUTES = "marcRecordSiteCacheExpiresMinutes";

	/**
	 * Used when the property is missing or not an integer: 8 * 60 = 480 minutes, which is eight
	 * hours.
	 */
	private static final int DEFAULT_MARC_RECORD_SITE_CACHE_EXPIRES_MINUTES = 8 * 60;
	
	/**
	 * Receives every forwarded call. Subclasses keep narrower-typed references to this same
	 * object.
	 */
	protected final ProviderInterface delegate;
	/**
	 * Passed to performCachedFetch; it is the same cache that the factory gives every client it
	 * builds.
	 */
	protected final CacheInterface cache;
	
	
	//===================================  C O N S T R U C T O R  ==================================
	/**
	 * Default constructor for the Provider Client implementation without a delegate or cache.
	 */
	public ProviderClientImpl() {
		// Every forwarding method dereferences delegate, so an instance built this way only suits
		// uses in which no call is forwarded.
		this.delegate = null;
		this.cache    = null;
	}

	/**
	 * Constructs the Provider Client implementation.
	 * <p>
	 * <b>How:</b>  Delegates the actual functionality to a provided service that implements the 
	 * {@link ProviderInterface}.  This class delegates actual activities 
	 * to the {@code delegate} field after decorating it with logic and condition against the cache.
	 * The reason for doing this is to provide a composite chain of responsibility for retrieving
	 * gloss data.
	 * <p>
	 * @param delegate A instance of the {@link ProviderInterface} that is versioned to correspond to
	 * 		the remote product for which the client is being used.
	 * @param cache Mongo Db or other mechanism for caching the gloss data
	 */
	public ProviderClientImpl(ProviderInterface delegate, CacheInterface cache) {
		this.delegate = delegate;
		this.cache    = cache;
	}

	
	//====================================   M E T H O D S   ========================================
	
	/**
	 * Retrieves the parameters that are used to launch into the Universal Discovery interface.
	 *              
	 * @param 	userGuid The unique user id identifying the user requesting access.  
	 * @param 	locationID The unique location id used to identify the configuration for this 
	 * 				remote site.  
	 * @param 	token The SSO access token identifying the user requesting access.   
	 * 
	 * @throws 	UniversalDiscoveryServiceException on error.
	 * 
	 * @return The launch parameters.
	 */
	public UDLaunchParams launchUDparams(String userGuid, String locationID, String token)
	throws UniversalDiscoveryServiceException
	{
		return delegate.launchUDparams(userGuid, locationID, token);
	}
	
	/*- - - - - - - - - - - - - - - - - - - v 1.0   I N T E R F A C E   - - - - - - - - - - - - - - - -*/

	
	public UDSearchResult search(ProviderQueryVO queryVO, String userGuid, String locationID, String token) 
	throws UniversalDiscoveryServiceException
	{
		// Right now no caching is done on successfully executed searches.
		return delegate.search(queryVO,userGuid,locationID,token);
	}
	
	/**
	 * Retrieves the encoded MARC records corresponding to the provided Document ID list.
	 * <p>
	 * <b>How:</b> Records found in the cache are used; the remaining ones are fetched from the
	 * {@code delegate}.
	 * 
	 * @param documentIDs The list of document ids for which to get the MARC records.
	 * @param locationID The identifier of the location the call is made for. 
	 * @param token SSO token used to access the services.
	 * 
	 * @return The MARC records, or {@code null} if {@code documentIDs} is {@code null}.
	 * 
	 * @throws UniversalDiscoveryServiceException Thrown if the retrieval fails.
	 */
	public UDMarcData retrieveMarcRecord(UDDocumentListVO documentIDs, String locationID, String token)
	throws UniversalDiscoveryServiceException
	{
		UDMarcData results = null;
		
		// Read once, so the whole batch uses the same time truncated to the minute.
		Date now = MongoDbHelper.getTimeNow_DownToMinute(); 
		// A null document list skips both the cache and the remote call, and the method returns
		// null.
		if (documentIDs != null) {
			// Unlike the site-info lookup, this passes no location and no expiration horizon, only
			// the current minute, with ProviderResultVO as the class argument.
			results = MongoDbHelper.performCachedFetch(cache, documentIDs.getDocumentList(), null, ProviderResultVO.class,  null, now,
				new FetchDelegate<UDMarcData, UniversalDiscoveryServiceException>() {
					@Override
					public UDMarcData fetch(List<String> documentsToFetch)
					throws UniversalDiscoveryServiceException
					{
						// Called with the IDs the helper passes in. They are wrapped in a new
						// UDDocumentListVO because the delegate takes that list object rather than
						// a plain List.
						return delegate.retrieveMarcRecord(new UDDocumentListVO(documentsToFetch), locationID, token);
					}

					@Override
					public UDMarcData emptyResults() {
						// Supplies a non-null, empty UDMarcData whenever the helper asks for one.
						return new UDMarcData();
					}
					
				});
		}
		return results;
	}

	/**
	 * Retrieves site specific MARC record per-record information such as whether the title
	 * is checked out and in which libraries.
	 * <p>
	 * <b>How:</b> Entries found in the cache that are not older than the expiration horizon are
	 * used; the remaining ones are fetched from the {@code delegate}.
	 * <p>
	 * 
	 * @param documentIDs The list of document ids for which to get the site information.
	 * @param userGuid The unique id identifying the user associated with this request.
	 * @param locationID The identifier of the location the call is made for. 
	 * @param token SSO token used to access the services.
	 * 
	 * @return The site information, or {@code null} if {@code documentIDs} is {@code null}.
	 * 
	 * @throws UniversalDiscoveryServiceException Thrown if the retrieval fails.
	 */	
	public UDSiteMarcInfo retrieveMarcRecordSiteInfo(
		final UDDocumentListVO documentIDs, 
		final String userGuid, 
		final String locationID, 
		final String token)
	throws UniversalDiscoveryServiceException
	{
		UDSiteMarcInfo results = null;
		
		// Computed once per call, before the null check. A null horizon means no expiration.
		Date expires = computeMarcRecordSiteExpiration();
		
		if (documentIDs != null) {
			// Passes the location, the expiration horizon and ProviderSiteDetailsVO as the class
			// argument, where the MARC record lookup passes the current minute instead.
			results = MongoDbHelper.performCachedFetch(cache, documentIDs.getDocumentList(), locationID, ProviderSiteDetailsVO.class,  expires, null, 
					new FetchDelegate<UDSiteMarcInfo, UniversalDiscoveryServiceException>() {
		
						@Override
						public UDSiteMarcInfo fetch(List<String> documentsToFetch)
						throws UniversalDiscoveryServiceException
						{
							// The final parameters userGuid, locationID and token are captured by
							// the anonymous class and forwarded with each remote batch.
							return delegate.retrieveMarcRecordSiteInfo(new UDDocumentListVO(documentsToFetch), userGuid, locationID, token);
						}
		
						@Override
						public UDSiteMarcInfo emptyResults() {
							return new UDSiteMarcInfo();
						}
						
					});
		
		}

		return results;
	}
	
	
	/**
	 * Retrieves document level permissions for the Lanvalix Universal Discovery interface.
	 *                 
	 * @param documentIDs The list of document IDs for which permissions checking will
	 * 		be done.
	 * @param userGuid The unique ID associated with the user for which access permissions
	 * 		will be retrieved.
	 * @param locationID The identifier of the location the call is made for.
	 * @param token A secure token identifying the user's authority.
	 * 
	 * @return Permissions list object identifying which documents the user may access.
	 * @throws UniversalDiscoveryServiceException Thrown if an error occurs.
	 */
	public UDPermissions retrievePermissions(
		UDDocumentListVO documentIDs,
		String userGuid, 
		String locationID, 
		String token)
	throws UniversalDiscoveryServiceException 
	{
		return delegate.retrievePermissions(documentIDs, userGuid, locationID, token);
	}
	
	
	/**
	 * Retrieves title specific information (like ratings, reviews, etc.).
	 *      
	 * @param userGuid The user id for which the title details should be 
	 * 		retrieved.  
	 * @param locationID The identifier of the location the call is made for.
	 * @param documentID The document ID for the resource (or document) for 
	 * 		which the title details are requested.
	 * @param token The sso validation token security identifier.
	 *  
	 * @return The details about the requested title.
	 * @throws UniversalDiscoveryServiceException Thrown if an error occurs
	 * 		retrieving the title details
	 */
	public UDTitleDetails retrieveTitleDetails(String userGuid, String locationID, String documentID, String token)
	throws UniversalDiscoveryServiceException 
	{
		return delegate.retrieveTitleDetails(userGuid, locationID, documentID, token);
	}
	
	
	/**
	 * Validates the user's login credentials with the remote provider.
	 *                 
	 * @param loginParams The login credentials of the user.
	 * @param locationID The identifier of the location the call is made for.
	 * @param token A secure token identifying the user's authority.
	 * 
	 * @return The launch parameters for the validated user.
	 * @throws UniversalDiscoveryServiceException Thrown if an error occurs.
	 */
	public UDLaunchParams validateUser(
		LoginCredentialsVO loginParams,
		String locationID, 
		String token)
	throws UniversalDiscoveryServiceException 
	{
		return delegate.validateUser(loginParams, locationID, token);
	}
	
	/**
	 * Adds a hold to the remote provider system.
	 * 
	 * @param userGuid A identifier for the user on the corresponding system.
	 * @param locationID The location identifier uniquely identifying the 
	 * 		remote host for which the call is being made.
	 * @param documentID The provider specific document ID for the resource that is placed 
	 * 		on hold.
	 * @param token SSO token used to access the services.
	 *  
	 * @return The result of the hold request.
	 * 
	 * @throws UniversalDiscoveryServiceException Thrown if an error occurs.
	 */
	public  UDHoldResult addHold(String userGuid, String locationID, String documentID, String token)
	throws UniversalDiscoveryServiceException{
	
		return delegate.addHold(userGuid, locationID, documentID, token);
	}
	
	/**
	 * Removes a hold from the remote provider system.
	 * 
	 * @param userGuid A identifier for the user on the corresponding system.
	 * @param locationID The location identifier uniquely identifying the 
	 * 		remote host for which the call is being made.
	 * @param documentID The provider specific document ID for the resource whose hold 
	 * 		is removed.
	 * @param token SSO token used to access the services.
	 *  
	 * @return The result of the hold removal.
	 * 
	 * @throws UniversalDiscoveryServiceException Thrown if an error occurs.
	 */
	public  UDHoldResult removeHold(String userGuid, String locationID, String documentID, String token)
	throws UniversalDiscoveryServiceException{
	
		return delegate.removeHold(userGuid, locationID, documentID, token);
	}
	
	/**
	 * Retrieves OpenURL for document identified by documentID 
	 * 
	 * @param userGuid A identifier for the user on the corresponding system.
	 * @param locationID The location identifier uniquely identifying the 
	 * 		remote host for which the call is being made.
	 * @param documentID The provider specific document ID for the resource for which OpenURL is retrieved.
	 * @param token SSO token used to access the services.
	 *  
	 * @return  OpenURL as a String
	 * 
	 * @throws UniversalDiscoveryServiceException Thrown if an error occurs.
	 */
	public String getOpenURL(String userGuid, String locationID, String documentID, String token)
	throws UniversalDiscoveryServiceException {
		return delegate.getOpenURL(userGuid, locationID, documentID, token);
	}
	
	
	/**
	 * Computes the expiration horizon for the initial retrieval of site response details
	 * for marc records.  The window in minutes is read from the system property
	 * {@link #PROPERTY_MARC_RECORD_SITE_CACHE_EXPIRES_MINUTES}; a negative value disables
	 * expiration.
	 * 
	 * @return The expiration horizon, possibly {@code null} indicating that there is no expiration.
	 */
	Date computeMarcRecordSiteExpiration() {
		Date expires = null;
		// Integer.getInteger reads the system property and falls back to 480 when it is missing or
		// is not a valid integer.
		int window = Integer.getInteger(PROPERTY_MARC_RECORD_SITE_CACHE_EXPIRES_MINUTES, DEFAULT_MARC_RECORD_SITE_CACHE_EXPIRES_MINUTES); 
		// A window of zero gives the current minute as the horizon, and a negative window leaves
		// expires null, so nothing expires.
		if (window >= 0) {
			// The window is negated to point into the past, so a window of 480 gives the minute
			// 480 minutes before now.
			expires = MongoDbHelper.getTimeOffset_DownToMinute(-window);
		} 
		return expires;
	}
	
	
}
