/*
 * Serves REST endpoints for listing districts and sites, logging a user or guest into a site, and
 * reading the logged-in patron's details and checkout history; it also maps any exception thrown
 * by these endpoints to an HTTP response. Each endpoint looks up the facade beans it needs through
 * EJBFactory, calls them, and copies the results into result objects that are written as XML or
 * JSON. The district, site and login endpoints may switch the shared UserContext context name for
 * the duration of a call and restore the saved name in a finally block. The login endpoint stores
 * the session in the servlet session, and the myinfo and checkout-history endpoints then rely on
 * that session's logged-in patron.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextNotFoundException;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.rest.CogniteAPIException.CogniteAPIErrorCode;
import com.lanvalix.fsc.destiny.client.rest.data.CheckoutHistoryResults;
import com.lanvalix.fsc.destiny.client.rest.data.DistrictRecord;
import com.lanvalix.fsc.destiny.client.rest.data.DistrictResults;
import com.lanvalix.fsc.destiny.client.rest.data.LoginResults;
import com.lanvalix.fsc.destiny.client.rest.data.MyInfoResults;
import com.lanvalix.fsc.destiny.client.rest.data.PermissionsResult;
import com.lanvalix.fsc.destiny.client.rest.data.SiteRecord;
import com.lanvalix.fsc.destiny.client.rest.data.SiteResults;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteVO;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronVO;
import com.lanvalix.fsc.destiny.session.backoffice.data.PatronInfoValue;
import com.lanvalix.fsc.destiny.session.backoffice.ejb.PatronSitePatronFindFacade;
import com.lanvalix.fsc.destiny.session.backoffice.ejb.PatronSitePatronFindFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.BookListFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.BookListFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.LanvalixShelfFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.LanvalixShelfFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.LicenseCheckFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.LicenseCheckFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.MyListSummary;
import com.lanvalix.fsc.destiny.session.circulation.data.CheckoutHistoryReturn;
import com.lanvalix.fsc.destiny.session.circulation.ejb.AuditFacade;
import com.lanvalix.fsc.destiny.session.circulation.ejb.AuditFacadeBean;
import com.lanvalix.fsc.destiny.session.circulation.ejb.CircConversation;
import com.lanvalix.fsc.destiny.session.circulation.ejb.CircConversationBean;
import com.lanvalix.fsc.destiny.session.common.LoginFailureException;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.common.ejb.ConfigSiteFacade;
import com.lanvalix.fsc.destiny.session.common.ejb.ConfigSiteFacadeBean;
import com.lanvalix.fsc.destiny.session.common.ejb.LoginFacade;
import com.lanvalix.fsc.destiny.session.common.ejb.LoginFacadeBean;
import com.lanvalix.fsc.destiny.session.consortium.data.ConsortiumMemberClientValue;
import com.lanvalix.fsc.destiny.session.consortium.ejb.ConsortiumFacade;
import com.lanvalix.fsc.destiny.session.consortium.ejb.ConsortiumFacadeBean;
import com.lanvalix.fsc.destiny.session.district.data.DistrictTreeReturn;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacade;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacadeBean;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacadeSpecs;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.UnauthorizedAccessException;
import com.lanvalix.fsc.destiny.util.login.LoginReturn;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.jboss.logging.Logger;
import org.jboss.resteasy.annotations.GZIP;
import org.jboss.resteasy.annotations.providers.jaxb.Wrapped;
import org.jboss.resteasy.spi.LoggableFailure;

/**
 * REST resource for Districts. 
 */
@Path( "/district" )
@Provider
public class DistrictService implements ExceptionMapper<Throwable> {

	/**
	 * Request headers injected by the REST runtime; toResponse reads the Accept header from here
	 * to choose the error format, and tolerates this being null.
	 */
	@Context
	protected HttpHeaders headers;

	/**
	 * Shared logger for unexpected failures; expected outcomes such as bad credentials are
	 * returned without logging.
	 */
	protected static Logger logger = Logger.getLogger(DistrictService.class);

	
	/**
	 * Returns every consortium member as a district record in consortium mode, otherwise the
	 * single default district; each record carries only a context name and a display name.
	 */
	@GZIP
	@GET
 	@Path("/list")
	@Produces({"text/xml", "application/json"})
	@Wrapped(element="districts")
	public DistrictResults list( @Context HttpServletRequest req ) throws CogniteAPIException {

		// Remains null only if an exception escapes, in which case nothing is returned.
		DistrictResults districts = null;
		// Holds the caller's context name only when it had to be switched, so the finally block
		// restores it only in that case.
		String myContextName = null;

		try {
		
			// In consortium mode the member list is read while in a consortium context; a caller
			// outside one is moved to the default district context's name first.
			if ( ContextManager.getContextManager().isInConsortiumMode() ) {
				if ( !UserContext.isInConsortium() ) {
					myContextName = UserContext.getMyContextName();
					UserContext.setMyContextName( ContextManager.getContextManager().getDefaultDistrictContext().getContextName() );
				}
				
				ConsortiumFacade consortiumFacade = (ConsortiumFacade)EJBFactory.lookup( ConsortiumFacadeBean.class ); 
				List<ConsortiumMemberClientValue> members = consortiumFacade.getMemberList();
				
				// One record per member in the facade's order; an empty member list yields an
				// empty result rather than an error.
				districts = new DistrictResults();
				for (ConsortiumMemberClientValue member : members) {
					DistrictRecord dr = new DistrictRecord();
					dr.setContextName( member.getConsortiumContextName() );
					dr.setDistrictName( member.getName() );
					districts.addDistrictRecord( dr );
				}

			} else {
				// Outside consortium mode the result always holds exactly one record, built from
				// the default district context.
				DistrictContext districtContext = ContextManager.getContextManager().getDefaultDistrictContext();
				districts = new DistrictResults();
				DistrictRecord dr = new DistrictRecord();
				dr.setContextName( districtContext.getContextName() );
				dr.setDistrictName( districtContext.getDistrictName() );
				districts.addDistrictRecord(dr);
			}
			
		} catch ( ContextNotFoundException e ) {
			// A context that cannot be found is reported as an invalid parameter value instead of
			// an unknown error.
			throw new CogniteAPIException( CogniteAPIErrorCode.InvalidParameterValue, e.getMessage() ); 
		} catch ( BaseException e ) {
			logger.error( "Unexpected error in get district list", e );
			throw new CogniteAPIException( CogniteAPIErrorCode.Unknown, e.getMessage() );
		} finally {
			// Runs on success and on every exception, so the context name set at the start never
			// leaks past this call.
			if ( myContextName != null ) {
				UserContext.setMyContextName( myContextName );
			}
		}
		
		return districts;

	}

	/**
	 * Lists the sites of the district named by contextName, keeping only tree entries that carry a
	 * site ID and support library but not media.
	 */
	@GZIP
	@GET
	@Path("/site/list")
	@Produces({"text/xml", "application/json"})
	@Wrapped(element="sites")
	public SiteResults listSites( @Context HttpServletRequest req, @QueryParam("contextName") String contextName ) throws CogniteAPIException {

		SiteResults sites = null;
		String myContextName = null;

		try {
			
			// Unlike list, this always switches to the requested context name, even outside
			// consortium mode.
			myContextName = UserContext.getMyContextName();
			UserContext.setMyContextName( contextName );
			
			ConfigDistrictFacade districtFacade = (ConfigDistrictFacade)EJBFactory.lookup( ConfigDistrictFacadeBean.class ); 
			// The district tree mixes site entries with entries that have no site ID; the loop
			// below skips the latter.
			List<DistrictTreeReturn> districtTree = districtFacade.getDistrictTree( false, false );
			
			sites = new SiteResults();
			Iterator<DistrictTreeReturn> dtIter = districtTree.iterator();
			while ( dtIter.hasNext() ) {
				DistrictTreeReturn dtr = dtIter.next(); 
				if ( dtr.getSiteID() != null ) {
					// Example: a site supporting library and textbook but not media is kept, while
					// one supporting library and media is dropped; so every returned record has
					// library true and media false.
					if ( dtr.isSupportsLibrary() && !dtr.isSupportsMedia() ) { 
						SiteRecord siteRecord = new SiteRecord();
						siteRecord.setSiteID( dtr.getSiteID() );
						siteRecord.setSiteName( dtr.getSiteName() );
						siteRecord.setSiteShortName( dtr.getSiteShortName() );
						siteRecord.setMedia( dtr.isSupportsMedia() );
						siteRecord.setLibrary( dtr.isSupportsLibrary() );
						siteRecord.setTextbook( dtr.isSupportsTextbook() );
						siteRecord.setAsset( dtr.isSupportsAsset() );
						sites.addSiteRecord( siteRecord );
					}
				}
			}
			
		} catch ( BaseException e ) {
			logger.error( "Unable to retrieve site list", e );
			throw new CogniteAPIException( CogniteAPIErrorCode.Unknown, e.getMessage() );
		} finally {
			// The saved name is restored only when it was non-null.
			if ( myContextName != null ) {
				UserContext.setMyContextName( myContextName );
			}
		}
		
		return sites;

	}

	/**
	 * Logs a named user, or a guest when userName is absent, into the site given by its short
	 * name, then builds the permission flags and list counts the client needs for that session.
	 */
	@GZIP
	@GET
	@Path("/login")
	@Produces({"text/xml", "application/json"})
	public LoginResults login( @Context HttpServletRequest req, @QueryParam("contextName") String contextName, @QueryParam("site") String siteShortName, @QueryParam("userName") String username, @QueryParam("password") String password ) throws CogniteAPIException {
		
		LoginResults loginResults = null;		
		String myContextName = null;
		
		try {
			
			// Only in consortium mode is the context name switched to the requested one; otherwise
			// the server's own context is used.
			if ( ContextManager.getContextManager().isInConsortiumMode() ) {
				myContextName = UserContext.getMyContextName();
				UserContext.setMyContextName( contextName );
			}
			
			// When RESTful logins are disabled by system property, the method returns loginResults
			// while it is still null.
			if ( ! DestinySystemProperties.isDisableRESTfulLogins() ) {
			
				ConfigDistrictFacade districtFacade = (ConfigDistrictFacade)EJBFactory.lookup( ConfigDistrictFacadeBean.class );
				LoginFacade loginFacade = (LoginFacade)EJBFactory.lookup( LoginFacadeBean.class ); 
				
				Long siteID = districtFacade.getSiteIDforSiteShortName(siteShortName);
				// The session store is bound to the HTTP session and the resolved site, so later
				// myinfo and checkout-history calls with the same session and site find this
				// login.
				SessionStoreProxy sessionStore = SessionStoreProxy.getSessionStore( req.getSession(), siteID );
				
				// If the site requires SSL, a login over a plain connection is refused before any
				// credentials are checked.
				if ( sessionStore.isSSLEnabled() && !req.isSecure() ) {
					throw new CogniteAPIException( CogniteAPIErrorCode.SecurityError, "SSL Required" );				
				}
				
				// Stays an empty LoginReturn for guests, so its patron ID is not used on the guest
				// path below.
				LoginReturn lr = new LoginReturn();
	
				loginResults = new LoginResults();
				// A missing userName means guest login, which is marked successful without
				// checking any password.
				if ( username == null ) {
					// login as guest
					loginFacade.loginAsGuest( sessionStore, siteID );
					loginResults.setGuest(true);
					loginResults.setSuccess(true);
				}
				else {
					lr = loginFacade.loginUser( sessionStore, siteID, username, password, null, false, false, false, false);
					loginResults.setLockedOut( lr.isLockedOut() );
					// A correct password that has expired counts as a failure here, while the
					// expired flag is still reported so the client can react to it.
					loginResults.setSuccess( lr.isSuccess() && !lr.isPasswordExpired() );
					loginResults.setPasswordExpired( lr.isPasswordExpired() );
					loginResults.setPasswordNotSecure( lr.isPasswordNotSecure() );
				}
			
				// Session ID, timeout, permissions and list counts are filled in only on success;
				// a failed login returns just the lockout and password flags.
				if ( loginResults.isSuccess() ) {
					loginResults.setSessionID(req.getSession().getId());
					loginResults.setSessionTimeoutInMillis(sessionStore.getTimeout());
					
					PermissionsResult perm = new PermissionsResult();
					
					ConfigSiteVO configSite = null;

					ConfigSiteFacade configSiteFacadeBean = (ConfigSiteFacade)EJBFactory.lookup(ConfigSiteFacadeBean.class);
					configSite = configSiteFacadeBean.getConfigSiteInfo(sessionStore.getSiteID());
	
					// Top 10 needs both the system-wide hide flag to be off and the site setting
					// to be on; new arrivals below follow the same two-part rule.
					perm.setCanViewTop10( !DestinySystemProperties.getBooleanSystemProperty("HIDE_QUEST_TOP10", false) && configSite.isShowTopTen() );
					
					perm.setCanViewNewArrivals( !DestinySystemProperties.getBooleanSystemProperty("HIDE_QUEST_NEW_ARRIVALS", false) && configSite.isIncludeNewArrivalsInQuest() );
	
	
					// Server controlled permissions
					perm.setCanUseDestinyQuest(sessionStore.canDo(Permission.CAT_QUEST_SEARCH));
					perm.setCanSubmitLibraryReviews(sessionStore.canDo(Permission.CAT_SUBMIT_LIBRARY_REVIEWS));
					perm.setCanSubmitLibraryReviewComments(sessionStore.canDo(Permission.CAT_SUBMIT_LIBRARY_REVIEW_COMMENTS));
					perm.setCanSearchDigitalResources(sessionStore.canDo(Permission.CAT_DIGITAL_RESOURCES_SEARCH));
					
					// These two searches need the district to allow them and the session to hold
					// the matching permission.
					perm.setCanSearchWPE(ConfigDistrictFacadeSpecs.getInterface().isAllowWebPathExpressSearch(sessionStore) && sessionStore.canDo(Permission.CAT_WEB_PATH_EXPRESS_SEARCH));
					perm.setCanSearchOneSearch(ConfigDistrictFacadeSpecs.getInterface().isAllowOneSearch(sessionStore) && sessionStore.canDo(Permission.CAT_ONE_SEARCH));
					
					perm.setCanDoBasicSearch(sessionStore.canDo(Permission.CAT_BASIC_SEARCH));
					perm.setCanPlaceHold(sessionStore.canDo(Permission.CIRC_PLACE_HOLD_FOR_SELF));
					perm.setCanDeleteHold(sessionStore.canDo(Permission.CIRC_DELETE_HOLD_FOR_SELF));
					perm.setCanViewMyList(sessionStore.canDo(Permission.CAT_ACCESS_BOOKLIST));
					perm.setCanViewPublicLists(sessionStore.canDo(Permission.CAT_VIEW_PUBLIC_LISTS));
					perm.setCanUseBookclub( sessionStore.canDo(Permission.CAT_QUEST_USE_BOOK_CLUB));
					perm.setCanViewMyInfo(sessionStore.canDo(Permission.MANAGE_PATRONS_VIEW_OWN_STATUS));
					
					perm.setCanViewOffsiteInfo(sessionStore.canDo(Permission.CAT_SHOW_OFFSITE_AVAIL));
					perm.setCanViewCheckoutHistory(sessionStore.canDo(Permission.CIRC_ACCESS_LIBRARY_CHECKOUT_HISTORY));
					
					perm.setCanRenew(sessionStore.canDo(Permission.CIRC_RENEW_OWN_ITEMS));
					perm.setCanSeeSearchSuggestions(sessionStore.isEnableSearchSuggestionsInQuest());
					perm.setCanPostToSocialMediaSites(sessionStore.canDo(Permission.ABLE_TO_POST_TO_SOCIAL_MEDIA_SITES));
					
					// Circulation
					
					perm.setCanCheckoutAsset(sessionStore.canDo(Permission.CIRC_ASSET_CHECKOUT));
					perm.setCanCheckoutLibrary(sessionStore.canDo(Permission.CIRC_CHECKOUT));
					// Textbook checkout also requires the site to show textbook circulation to
					// patrons, unlike asset and library checkout.
					perm.setCanCheckoutTextbook(sessionStore.canDo(Permission.CIRC_CHECKOUT_TEXTBOOK) && configSite.isTextbookCircViewToPatron()); 
					
					perm.setCanCheckinAsset(sessionStore.canDo(Permission.CIRC_ASSET_CHECKIN));
					perm.setCanCheckinLibrary(sessionStore.canDo(Permission.CIRC_CHECKIN));
					perm.setCanCheckinTextbook(sessionStore.canDo(Permission.CIRC_CHECKIN_TEXTBOOK));
					
					perm.setCanViewCopyStatusAsset(sessionStore.canDo(Permission.CIRC_VIEW_ITEM_STATUS));
					perm.setCanViewCopyStatusLibrary(sessionStore.canDo(Permission.CIRC_VIEW_COPY_STATUS));
					perm.setCanViewCopyStatusTextbook(sessionStore.canDo(Permission.CIRC_VIEW_COPY_STATUS_TEXTBOOK));
					
					perm.setCanViewPatronStatus(sessionStore.canDo(Permission.CIRC_VIEW_PATRON_STATUS));
					perm.setCanViewItemsOutAsset(sessionStore.canDo(Permission.CIRC_PATRON_STATUS_VIEW_ASSET_ITEMS_OUT));
					perm.setCanViewItemsOutLibrary(sessionStore.canDo(Permission.CIRC_PATRON_STATUS_VIEW_LIBRARY_ITEMS_OUT));
					perm.setCanViewItemsOutTextbook(sessionStore.canDo(Permission.CIRC_PATRON_STATUS_VIEW_TEXTBOOK_ITEMS_OUT));

					perm.setCanOverrideBlocksAsset(sessionStore.canDo(Permission.CIRC_ASSET_OVERRIDE_BLOCKS));
					perm.setCanOverrideBlocksLibrary(sessionStore.canDo(Permission.CIRC_OVERRIDE_BLOCKS));
					perm.setCanOverrideBlocksTextbook(sessionStore.canDo(Permission.CIRC_OVERRIDE_BLOCKS_TEXTBOOK));
					
					perm.setCanPlaceHoldOnMultipleCopies(sessionStore.canDo(Permission.CIRC_HOLD_MULTIPLE_COPIES_FOR_SELF));
					perm.setCanPlaceHoldOnAvailableCopies(sessionStore.canDo(Permission.CIRC_PLACE_HOLD_FOR_AVAILABLE_COPIES));
					
					LanvalixShelfFacade followShelfFacade = (LanvalixShelfFacade)EJBFactory.lookup( LanvalixShelfFacadeBean.class);
					perm.setCanLinkToLanvalixShelf(followShelfFacade.isShowGoToLanvalixShelfButton(sessionStore));

					// The sticky list ID is the list whose item count is reported as listSize just
					// below.
					loginResults.setListID( sessionStore.getStickyListID() );
					
					loginResults.setPermissions(perm);

					BookListFacade bookListFacade = (BookListFacade)EJBFactory.lookup( BookListFacadeBean.class );						

					MyListSummary myListSummary = bookListFacade.getListSummary( loginResults.getListID() );
					// listSize is the sum of five item counts, e.g. 3 digital resources, 10
					// library items, 2 websites, 0 search items and 1 other item give 16.
					loginResults.setListSize( myListSummary.getDigitalResourcesCount() +
							myListSummary.getLibraryItemCount() +
							myListSummary.getWebsitesCount() +
							myListSummary.getOneSearchCount() + 
							myListSummary.getSafariItemCount());
										
					// Guests skip the per-user totals and names and always report a total size of
					// 0 and one list.
					if ( !loginResults.isGuest() ) {
						MyListSummary myListUserSummary = bookListFacade.getListSummaryByUserID( sessionStore.getLoggedInUserID() );
						loginResults.setMyListsTotalSize(myListUserSummary.getDigitalResourcesCount() +
								myListUserSummary.getLibraryItemCount() +
								myListUserSummary.getWebsitesCount() + 
								myListUserSummary.getOneSearchCount() +
								myListUserSummary.getSafariItemCount() );
						
						// A patron ID leads to the patron record for the full name; without one,
						// the session's display name property is used as the first name only.
						if(lr.getPatronID() != null) {
							PatronSitePatronFindFacade facade = (PatronSitePatronFindFacade)EJBFactory.lookup( PatronSitePatronFindFacadeBean.class );
							PatronVO patronVO = facade.findByPatronID(lr.getPatronID());
							loginResults.setFirstName(patronVO.getFirstName());
							loginResults.setLastName(patronVO.getLastName());
							loginResults.setMiddleName(patronVO.getMiddleName());
						}
						else{
							loginResults.setFirstName( (String) sessionStore.getProperty( "destiny.user.display.name" ) );
						}
						
						// The number of lists reported is never below one: an empty or null
						// collection from the facade still reports 1, e.g. size 0 gives 1 and size
						// 4 gives 4.
						Collection userLists = bookListFacade.getMyLists( sessionStore, 1, true );
						if ( userLists != null ) {
							int size = userLists.size();
							
							if ( size >= 1 ) {
								loginResults.setNumberOfMyLists( size );
							} else {
								// returned somehow without default, but still need to have a default list
								loginResults.setNumberOfMyLists( 1 );
							}
						} else {
							// this shouldn't happen, but just in case, need to default to at least 1 list
							loginResults.setNumberOfMyLists( 1 );
						}
					}
					else{
						loginResults.setMyListsTotalSize(0);
						loginResults.setNumberOfMyLists(1);
					}
				}
				
				// Runs after all other flags are set and can turn the search permission off again
				// when the site's library support is not current; it is never turned on here.
				if (loginResults != null && loginResults.getPermissions() != null && loginResults.getPermissions().isCanUseDestinyQuest()) {
					LicenseCheckFacade licenseCheckFacade = (LicenseCheckFacade)EJBFactory.lookup( LicenseCheckFacadeBean.class );
					boolean licenseOK = licenseCheckFacade.isLibrarySupportCurrent(sessionStore.getSiteCustomerNumber());
					loginResults.getPermissions().setCanUseDestinyQuest( licenseOK );
				}
			} else { // disabled Login
				return loginResults;
			}
		} catch ( LoginFailureException e ) {
			// A failed credential check is returned as a normal result with
			// invalidUsernameOrPassword set, not as an error response, and none of the other flags
			// are set.
			loginResults = new LoginResults();
			loginResults.setInvalidUsernameOrPassword(true);
			return loginResults;
		} catch ( BaseException e ) {
			logger.error("Unable to login", e);
			throw new CogniteAPIException( CogniteAPIErrorCode.Unknown, e.getMessage() );
		} catch ( FinderException e ) {
			logger.error("Unable to login", e);
			throw new CogniteAPIException( CogniteAPIErrorCode.Unknown, e.getMessage() );
		} finally {
			// Restores the saved context name only when consortium mode caused a switch.
			if ( myContextName != null ) {
				UserContext.setMyContextName( myContextName );
			}
		}
		
		return loginResults;
	}
	
	/**
	 * Returns the logged-in patron's information for the given site, with a renewable flag worked
	 * out for each checked-out library copy.
	 */
	@GZIP
	@GET
	@Path("/myinfo")
	@Produces({"text/xml", "application/json"})
	public MyInfoResults myinfo( @Context HttpServletRequest req, @QueryParam("contextName") String contextName, @QueryParam("site") String siteShortName ) throws CogniteAPIException {

		MyInfoResults myInfoResults = null;		

		try {

			ConfigDistrictFacade districtFacade = (ConfigDistrictFacade)EJBFactory.lookup( ConfigDistrictFacadeBean.class );
			
			Long siteID = districtFacade.getSiteIDforSiteShortName(siteShortName);
			// Reuses the session store created at login for this HTTP session and site; the patron
			// ID comes from that store, not from a request parameter.
			SessionStoreProxy sessionStore = SessionStoreProxy.getSessionStore( req.getSession(), siteID );
			
			
			PatronSitePatronFindFacade patronFacadeBean = (PatronSitePatronFindFacade)EJBFactory.lookup( PatronSitePatronFindFacadeBean.class );
			
			PatronInfoValue  piv = patronFacadeBean.getPatronInformation( sessionStore, sessionStore.getLoggedInPatronID(), null, true );

			// Set the renewability flag on the checked-out library copies
			CircConversation circConversationBean = (CircConversation)EJBFactory.lookup( CircConversationBean.class );
			// Must run before MyInfoResults is built so the copied checkout entries already carry
			// their renewable flags.
			circConversationBean.setCopyIsRenewableFlagOnCopyInfoBeans(sessionStore, piv.getLibraryCheckouts(), true, true);
			
			myInfoResults = new MyInfoResults(sessionStore, piv);
		
		} catch ( BaseException e ) {
			logger.error("Unable to find my info", e);
			
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			// An unauthorized-access failure, such as a session with no logged-in patron, maps to
			// an authentication error so the client can log in again; other base failures map to
			// Unknown.
			if ( (Object) e instanceof UnauthorizedAccessException ) {
				code = CogniteAPIErrorCode.AuthenticationError;
			}
			
			throw new CogniteAPIException( code, e.getMessage() );
		} catch ( EJB3FinderException e ) {
			logger.error("Unable to find my info", e);

			throw new CogniteAPIException( CogniteAPIErrorCode.Unknown, e.getMessage() );

		} catch ( FinderException e ) {
			logger.error("Unable to find my info", e);

			throw new CogniteAPIException( CogniteAPIErrorCode.Unknown, e.getMessage() );

		}
		
		return myInfoResults;
	}

	/**
	 * Returns one page of the logged-in patron's checkout history for the given collection type,
	 * using the session created at login.
	 */
	@GZIP
	@GET
	@Path("/myinfo/checkouthistory")
	@Produces({"text/xml", "application/json"})
	public CheckoutHistoryResults getCheckoutHistory( @Context HttpServletRequest req, @QueryParam("contextName") String contextName, 
													  @QueryParam("site") String siteShortName, @QueryParam("pageNumber") int pageNumber,
													  @QueryParam("pageSize") int pageSize, @QueryParam("collectionType") int collectionType ) throws CogniteAPIException {
		
		CheckoutHistoryReturn histories = null;		
		CheckoutHistoryResults chResults = null;

		try {

			ConfigDistrictFacade districtFacade = (ConfigDistrictFacade)EJBFactory.lookup( ConfigDistrictFacadeBean.class );

			Long siteID = districtFacade.getSiteIDforSiteShortName(siteShortName);
			SessionStoreProxy sessionStore = SessionStoreProxy.getSessionStore( req.getSession(), siteID );

			AuditFacade auditFacadeBean = (AuditFacade)EJBFactory.lookup(AuditFacadeBean.class);
			// The page number is zero-based and becomes a starting offset, e.g. page 2 with page
			// size 20 starts at entry 40 and asks for 20 entries.
			histories =  auditFacadeBean.buildCheckoutHistoryListForPatron(sessionStore, sessionStore.getLoggedInPatronID(), pageNumber * pageSize, pageSize, collectionType);
			chResults = new CheckoutHistoryResults(histories);
		} catch ( BaseException e ) {
			logger.error("Unable to find check out history", e);

			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			// As in myinfo, unauthorized access becomes an authentication error and any other base
			// failure becomes Unknown.
			if ( (Object) e instanceof UnauthorizedAccessException ) {
				code = CogniteAPIErrorCode.AuthenticationError;
			}

			throw new CogniteAPIException( code, e.getMessage() );
		} catch ( RemoteException e ) {
			logger.error("Unable to find check out history", e);

			throw new CogniteAPIException( CogniteAPIErrorCode.Unknown, e.getMessage() );
		} 

		return chResults;
	}
	
	/**
	 * Builds the HTTP response for any exception thrown by the endpoints; the shared auth-service
	 * mapping is tried first and only a null result falls through to the handling here.
	 */
	public Response toResponse( Throwable t ) {

		Response ret = null;
		
		ret = DestinyAuthService.mapException(t);	
		
		if( ret == null )
		{
			CogniteAPIException e = null;
	
			// An API exception is used as is, or when it is the direct cause of the thrown
			// exception; deeper nesting is not searched and falls to the unknown branch.
			if ( t instanceof CogniteAPIException ) {
				e = (CogniteAPIException)t;
			} else if ( t.getCause() != null && t.getCause() instanceof CogniteAPIException ) {
				e = (CogniteAPIException)t.getCause();		
			} else {
				// unknown error
				logger.error( "An unexpected error has occurred", t );
				// Any other exception is logged with its stack trace, and the client gets only a
				// generic unknown error with no internal detail.
				e = new CogniteAPIException( CogniteAPIErrorCode.Unknown, "Unknown Error" );
			}			
				
			String acceptHeader = null;
			// Only the first Accept value is used; if the headers are absent or reading them
			// fails, acceptHeader stays null when the response is built.
			if ( headers != null ) {
				try {
					List<String> acceptHeaders = headers.getRequestHeader("Accept");
					if ( acceptHeaders != null && acceptHeaders.size() > 0 ) {
						acceptHeader = acceptHeaders.get(0);
					}
				} catch (LoggableFailure e2) {}
			}
			
			// The API exception builds the response body itself, given the logger and the chosen
			// Accept value.
			ret = e.toResponse( logger, acceptHeader );
		}

		return ret;
	}


}
