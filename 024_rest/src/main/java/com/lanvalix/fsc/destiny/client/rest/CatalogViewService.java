/*
 * Serves the /catalog REST endpoints as XML or JSON, and turns any exception they throw into an
 * HTTP response through toResponse. Most endpoints resolve the site short name to a site ID and
 * obtain a SessionStoreProxy for that site and the HTTP session. They then call EJB facades looked
 * up through EJBFactory and copy the facade results into the rest.data records. Around those calls
 * the requested context name is made current, and the previous context name or DistrictContext is
 * put back in a finally block. Search, paging, sorting and the limiter endpoints share the search
 * state cached in the session store, and validateLimiter rejects limiter calls while no such state
 * exists.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.MessageHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.StringStringLookup;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextNotFoundException;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.cataloging.servlet.DcpiRedirectForm;
import com.lanvalix.fsc.destiny.client.cataloging.servlet.WPERedirectTrackForm;
import com.lanvalix.fsc.destiny.client.common.TitlePeekManager;
import com.lanvalix.fsc.destiny.client.rest.CogniteAPIException.CogniteAPIErrorCode;
import com.lanvalix.fsc.destiny.client.rest.data.AdditionalInfoRecord;
import com.lanvalix.fsc.destiny.client.rest.data.AwardInfoRecord;
import com.lanvalix.fsc.destiny.client.rest.data.BooklistUpdateResults;
import com.lanvalix.fsc.destiny.client.rest.data.CatalogSearchLimiter;
import com.lanvalix.fsc.destiny.client.rest.data.CatalogSearchResults;
import com.lanvalix.fsc.destiny.client.rest.data.DCPIRedirectResponse;
import com.lanvalix.fsc.destiny.client.rest.data.HoldInfoRecord;
import com.lanvalix.fsc.destiny.client.rest.data.LimiterHistoryElement;
import com.lanvalix.fsc.destiny.client.rest.data.LimiterValue;
import com.lanvalix.fsc.destiny.client.rest.data.ListDetail;
import com.lanvalix.fsc.destiny.client.rest.data.ListDetailOnlineResource;
import com.lanvalix.fsc.destiny.client.rest.data.ListRecord;
import com.lanvalix.fsc.destiny.client.rest.data.NewArrivalsResults;
import com.lanvalix.fsc.destiny.client.rest.data.OnlineResourceRecord;
import com.lanvalix.fsc.destiny.client.rest.data.PublicLists;
import com.lanvalix.fsc.destiny.client.rest.data.QuizInfoRecord;
import com.lanvalix.fsc.destiny.client.rest.data.RenewResult;
import com.lanvalix.fsc.destiny.client.rest.data.ReviewInfoRecord;
import com.lanvalix.fsc.destiny.client.rest.data.SearchLimiter;
import com.lanvalix.fsc.destiny.client.rest.data.SearchOneSearchDatabaseElement;
import com.lanvalix.fsc.destiny.client.rest.data.SearchOneSearchResponse;
import com.lanvalix.fsc.destiny.client.rest.data.SearchSuggestion;
import com.lanvalix.fsc.destiny.client.rest.data.SearchSuggestions;
import com.lanvalix.fsc.destiny.client.rest.data.ShelfBrowseResults;
import com.lanvalix.fsc.destiny.client.rest.data.ShelfDetailResults;
import com.lanvalix.fsc.destiny.client.rest.data.ShelfUpdateResults;
import com.lanvalix.fsc.destiny.client.rest.data.SuggestedTitleRecord;
import com.lanvalix.fsc.destiny.client.rest.data.TitleDetailRecord;
import com.lanvalix.fsc.destiny.client.rest.data.TitleRecord;
import com.lanvalix.fsc.destiny.client.rest.data.TopTenResults;
import com.lanvalix.fsc.destiny.client.rest.data.WPESearchResults;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.ejb3.BibReviewVO;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteVO;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.session.backoffice.ejb.SearchStatisticsReportFacadeSpecs;
import com.lanvalix.fsc.destiny.session.cataloging.data.KeywordSearchRecord;
import com.lanvalix.fsc.destiny.session.cataloging.data.MarcKeywordList;
import com.lanvalix.fsc.destiny.session.cataloging.data.MyListRowVO;
import com.lanvalix.fsc.destiny.session.cataloging.data.OneSearchResultsDetailValue;
import com.lanvalix.fsc.destiny.session.cataloging.data.TitleDetailsVopacValue;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.BibReviewFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.BibReviewFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.BookListFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.BookListFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.BookListResult;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.CopyAED;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.CopyAEDBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.LanvalixShelfFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.LanvalixShelfFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.LanvalixShelfRedirectSpecs;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.KeywordSearchFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.KeywordSearchFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.OneSearchDetailFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.OneSearchDetailFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.QuestMyQuestFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.QuestMyQuestFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.TitleDetailFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.TitleDetailFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.VopacFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.VopacFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.WebPathSearchFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.WebPathSearchFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.OnlineResourcesListValue;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VisualShelfBrowseResult;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacBaseLibraryLimiter;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiter;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterAuthor;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterAward;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterFormat;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterGenre;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterHistoryElement;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterHistoryList;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterLanguage;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterMinutes;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterPages;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterRange;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterSeries;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterSet;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterSubject;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterSubjectValue;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterValue;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacSearchState;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacWPECachedRecord;
import com.lanvalix.fsc.destiny.session.circulation.data.CircConversationReturn;
import com.lanvalix.fsc.destiny.session.circulation.ejb.CircConversation;
import com.lanvalix.fsc.destiny.session.circulation.ejb.CircConversationBean;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.common.data.MyQuestListObject;
import com.lanvalix.fsc.destiny.session.common.data.MyQuestShelfRecord;
import com.lanvalix.fsc.destiny.session.common.ejb.LoginFacadeSpecs;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacade;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacadeBean;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacadeSpecs;
import com.lanvalix.fsc.destiny.util.BarcodeHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.QuizReadingLevel;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.UnauthorizedAccessException;
import com.lanvalix.fsc.destiny.util.dcpi.DcpiSpecs;
import com.lanvalix.fsc.destiny.util.lookup.LongStringLookup;
import com.lanvalix.fsc.destiny.util.onesearch.OneSearchDatabaseElement;
import com.lanvalix.fsc.destiny.util.onesearch.OneSearchSearchResultElement;
import com.lanvalix.fsc.destiny.util.webpathsearch.WebPathResult;
import com.lanvalix.fsc.destiny.util.webpathsearch.WebPathResultElement;
import com.lanvalix.fsc.destiny.util.webpathsearch.WebPathSearchParams;
import com.lanvalix.fsc.lucenehelper.BadKeywordSearchException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ejb.FinderException;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;
import javax.xml.bind.annotation.XmlElement;

import org.apache.struts.util.ResponseUtils;
import org.jboss.logging.Logger;
import org.jboss.resteasy.annotations.GZIP;
import org.jboss.resteasy.annotations.providers.jaxb.Wrapped;

/**
 * Access data in catalog view of cognite.
 */
@Path("/catalog")
@Provider
public class CatalogViewService implements ExceptionMapper<Throwable> {

	/**
	 * Limiter types available through the cognite API.
	 */
	public enum CogniteLimiter {
		/**
		 * Each constant carries the numeric VopacLimiter type that buildSearchLimiter,
		 * buildLimiter and toSearchResults switch on. applyLimiter looks a constant up by its
		 * upper-cased name, so renaming a constant changes the path value clients must send, and
		 * adding one needs a matching case in both switches.
		 */
		AUTHOR(7),
		SUBJECT(13),
		GENRE(16),
		SERIES(8),
		AWARD(10),
		LANGUAGE(9),
		FORMAT(6),
		EXTENTPAGES(17),
		EXTENTMINUTES(18),;

		/**
		 * Type code handed to VopacLimiter.getVopacLimiterDescription and compared against the
		 * numeric case labels elsewhere in this class.
		 */
		final int limiterType;

		private CogniteLimiter(int limiterType) {
			this.limiterType = limiterType;
		}

		/**
		 * @return limiter description
		 */
		public String getDescription() {
			// The description also serves as the key into the limiter set's object map, which is
			// how toSearchResults finds which of these limiters the cached search currently
			// offers.
			return VopacLimiter.getVopacLimiterDescription(getLimiterType());
		}

		/**
		 * @return limiter type.
		 */
		public int getLimiterType() {
			return limiterType;
		}
	}

	/**
	 * Shared by the endpoints to log a failure before it is rethrown as a CogniteAPIException.
	 */
	protected static Logger logger = Logger.getLogger(CatalogViewService.class);

	/**
	 * Injected by the JAX-RS runtime per request; toResponse hands it to
	 * FSCServiceHelper.getAcceptHeader when building an error body.
	 */
	@Context
	private HttpHeaders headers;

	/**
	 * Maximum number of title suggestions to return for a title detail.
	 */
	public static final int MAX_TITLE_SUGGESTIONS = 5;

	/**
	 * Digital resources search mode of including all digital resources in the
	 * search results.
	 */
	public static final String DIGITAL_RESOURCES_SEARCH_ALL = "ALL";

	/**
	 * Digital resources search mode of only searching local digital resources.
	 */
	public static final String DIGITAL_RESOURCES_SEARCH_LOCAL = "LOCAL";

	/**
	 * Digital resources search mode of only searching external digital
	 * resources.
	 */
	public static final String DIGITAL_RESOURCES_SEARCH_EXTERNAL = "EXTERNAL";

	public static final String ATTRIBUTE_SESSION_STORE = "CatalogViewService.SessionStore";
	public static final String ATTRIBUTE_ORIG_CONTEXT = "CatalogViewService.OrigContext";

	/**
	 * Normalizes an availability code: 1, 2 and 3 are kept, 5 becomes 1 and
	 * anything else becomes 0.
	 */
	public int normalizedAvailability(int availability) {
		int rv;

		// Availability 1, 2 and 3 pass through unchanged and 5 collapses to 1, while every other
		// value, for example 4, 0 or -1, falls to the default and yields 0.
		switch (availability) {
		case 1:
		case 2:
		case 3:
			rv = availability;
			break;
		case 5:
			rv = 1;
			break;
		default:
			rv = 0;
		}

		return rv;
	}

	/**
	 * Retrieve the top ten titles.
	 * 
	 * @param request
	 * @param contextName
	 * @param site
	 *            site short name
	 * @return
	 */
	@GZIP
	@GET
	@Path("/top10")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	public TopTenResults getTopTenData(@Context HttpServletRequest request,
			@QueryParam("contextName") String contextName,
			@QueryParam("site") String site) throws CogniteAPIException {
		// Created before the try so that a facade returning no records still produces an empty
		// result rather than null.
		TopTenResults results = new TopTenResults();
		// Stays null outside consortium mode, which tells the finally block that there is no
		// context name to put back.
		String originalContextName = null;
		try {
			// The thread's context name is replaced by the requested one only in consortium mode;
			// the previous name is kept first so finally can restore it even when a facade call
			// throws.
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				originalContextName = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}
			// Each request looks the facade up again through EJBFactory; the service keeps no
			// facade references in fields between calls.
			ConfigDistrictFacade siteSession = EJBFactory
					.lookup(ConfigDistrictFacadeBean.class);
			// Maps the site short name from the query to the site ID that scopes the session store
			// and the facade calls below.
			Long siteID = siteSession.getSiteIDforSiteShortName(site);
				// Binds a session store to this HTTP session and site; later calls read the
				// logged-in user, permissions and cached search state from it.
				SessionStoreProxy sessionStore = SessionStoreProxy
						.getSessionStore(request.getSession(), siteID);
				
				KeywordSearchFacade keywordFacade = EJBFactory
						.lookup(KeywordSearchFacadeBean.class);
				// Only the results list of the facade's answer is used; the boolean argument is
				// passed through unchanged.
				List<KeywordSearchRecord> list = keywordFacade.getTopTenTitlesList(sessionStore, true).getResults();
				
				for(KeywordSearchRecord titleRecord : list) {
					// Each keyword record becomes a TitleRecord, which also receives the session
					// store and this service instance.
					results.addTitleRecord(new TitleRecord(titleRecord, sessionStore, this));
				}
		} catch (ContextNotFoundException e) {
			throw new CogniteAPIException(
					CogniteAPIErrorCode.InvalidParameterValue, e.getMessage());
		} catch (RemoteException e) {
			throw new CogniteAPIException(
					CogniteAPIErrorCode.Unknown, e.getMessage());
		} catch (BaseException e) {
			logger.error("Unable to grab shelf", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException)
				code = CogniteAPIErrorCode.AuthenticationError;
			throw new CogniteAPIException(code, e.getMessage());
		} finally {
			if (originalContextName != null)
				UserContext.setMyContextName(originalContextName);
		}
		// Reached only when nothing was thrown; on any failure toResponse builds the reply
		// instead.
		return results;
	}
	
	@GZIP
	@GET
	@Path("/renew")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	public RenewResult renewCopy(@Context HttpServletRequest request,
			@QueryParam("contextName") String contextName,
			@QueryParam("site") String site, @QueryParam("copyID") Long copyID) throws CogniteAPIException {
		// Filled with the success flag plus either the formatted new due date or a localized
		// failure message, never both.
		RenewResult rv = new RenewResult();
		String originalContextName = null;
		try {
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				originalContextName = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}
			ConfigDistrictFacade siteSession = EJBFactory
					.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = siteSession.getSiteIDforSiteShortName(site);
				SessionStoreProxy sessionStore = SessionStoreProxy
						.getSessionStore(request.getSession(), siteID);
				
				CircConversation cc = EJBFactory
						.lookup(CircConversationBean.class);
				// The circulation conversation performs the renewal; the literal arguments are
				// passed through unchanged and only the returned conversation result is inspected.
				CircConversationReturn ccr = cc.renewCopy(sessionStore, copyID, 2, false, null, "");
				// A renewal that the conversation refuses does not throw; it comes back here with
				// success false and is explained in the message below.
				rv.setSuccess(ccr.isProcessCheckoutSuccess());
				// On success the new due date is formatted with the current context's locale
				// helper. On failure the message names the title, the truncated barcode and the
				// unchanged due date, and the title goes through the Struts ResponseUtils.filter
				// so markup characters in it are escaped.
				if (rv.isSuccess())
					rv.setNewDueDate(UserContext.getMyContextLocaleHelper().formatDate(ccr.getCopyInfoBean().getCopyDueDate()));
				else
					rv.setMessage(MessageHelper.formatMessage("resourceListRenewController_cannotRenewMessage", 
							new Object[] {
							ResponseUtils.filter(ccr.getCopyInfoBean().getCopyTitle()),
							BarcodeHelper.getTruncatedBarcode(ccr.getCopyInfoBean().getCopyBarcode()),
							UserContext.getMyContextLocaleHelper().formatDate(ccr.getCopyInfoBean().getCopyDueDate())
							}));
				
		} catch (ContextNotFoundException e) {
			throw new CogniteAPIException(
					CogniteAPIErrorCode.InvalidParameterValue, e.getMessage());
		} catch (BaseException e) {
			// Only exceptions reach this block; a refused renewal is reported through the result
			// object instead.
			logger.error("Unable to renew copy", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException)
				code = CogniteAPIErrorCode.AuthenticationError;
			throw new CogniteAPIException(code, e.getMessage());
		} finally {
			if (originalContextName != null)
				UserContext.setMyContextName(originalContextName);
		}
		return rv;
	}
	
	/**
	 * Retrieve new arrivals.
	 * 
	 * @param request
	 * @param contextName
	 * @param site
	 *            site short name
	 * @return
	 */
	@GZIP
	@GET
	@Path("/newarrivals")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	public NewArrivalsResults getNewArrivalsData(@Context HttpServletRequest request,
			@QueryParam("contextName") String contextName,
			@QueryParam("site") String site) throws CogniteAPIException {
		// Empty results produce an empty list in the response, as with the top-ten endpoint.
		NewArrivalsResults results = new NewArrivalsResults();
		String originalContextName = null;
		try {
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				originalContextName = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}
			ConfigDistrictFacade siteSession = EJBFactory
					.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = siteSession.getSiteIDforSiteShortName(site);
				SessionStoreProxy sessionStore = SessionStoreProxy
						.getSessionStore(request.getSession(), siteID);
				
				// New arrivals come from the VopacFacade rather than the keyword facade used by
				// getTopTenData, but the records are converted to TitleRecord in the same way.
				VopacFacade vopacFacade = EJBFactory
						.lookup(VopacFacadeBean.class);
				List<KeywordSearchRecord> list = vopacFacade.getNewArrivals(sessionStore).getResults();
				
				for(KeywordSearchRecord titleRecord : list) {
					results.addTitleRecord(new TitleRecord(titleRecord, sessionStore, this));
				}
		} catch (ContextNotFoundException e) {
			throw new CogniteAPIException(
					CogniteAPIErrorCode.InvalidParameterValue, e.getMessage());
		} catch (BaseException e) {
			logger.error("Unable to grab shelf", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException)
				code = CogniteAPIErrorCode.AuthenticationError;
			throw new CogniteAPIException(code, e.getMessage());
		} finally {
			if (originalContextName != null)
				UserContext.setMyContextName(originalContextName);
		}
		return results;
	}
	
	/**
	 * Retrieve detail for a specific shelf.
	 * 
	 * @param request
	 * @param contextName
	 * @param site
	 *            site short name
	 * @param shelfNumber
	 * @return
	 */
	@GZIP
	@GET
	@Path("/shelf/detail")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	public ShelfDetailResults getShelfListData(@Context HttpServletRequest request,
			@QueryParam("contextName") String contextName,
			@QueryParam("site") String site, @QueryParam("shelfNumber") int shelfNumber) throws CogniteAPIException {
		// The title count and records are filled from the shelf the facade returns.
		ShelfDetailResults results = new ShelfDetailResults();
		String originalContextName = null;
		try {
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				originalContextName = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}
			ConfigDistrictFacade siteSession = EJBFactory
					.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = siteSession.getSiteIDforSiteShortName(site);
				SessionStoreProxy sessionStore = SessionStoreProxy
						.getSessionStore(request.getSession(), siteID);
				
				QuestMyQuestFacade facade = EJBFactory
						.lookup(QuestMyQuestFacadeBean.class);
				// The shelf owner is the session's logged-in user rather than a request parameter;
				// shelfNumber picks which of that user's shelves is read.
				MyQuestListObject list = facade.getShelf(sessionStore, sessionStore.getLoggedInUserID(), shelfNumber);
				// The count comes from getTotalSize, set independently of the records gathered
				// below.
				results.setTitleCount(list.getTotalSize());
				// The shelf is a list of lists: each outer element is itself a List whose items
				// are MyQuestShelfRecord objects, and the nested loops flatten them into one
				// sequence of TitleRecords, keeping the original order.
				for(int i = 0; i < list.size(); ++i) {
					for(Object myQuestShelfRecordObject : (List) list.get(i)) {
						MyQuestShelfRecord myQuestShelfRecord = (MyQuestShelfRecord)myQuestShelfRecordObject;
						// Each shelf record wraps a record whose KeywordSearchRecord is what
						// TitleRecord is built from.
						TitleRecord titleRecord = new TitleRecord(myQuestShelfRecord.getRecord().getKeywordSearchRecord(), sessionStore, this);
						results.addTitleRecord(titleRecord);
					}
				}
		} catch (ContextNotFoundException e) {
			throw new CogniteAPIException(
					CogniteAPIErrorCode.InvalidParameterValue, e.getMessage());
		} catch (BaseException e) {
			logger.error("Unable to grab shelf", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException)
				code = CogniteAPIErrorCode.AuthenticationError;
			throw new CogniteAPIException(code, e.getMessage());
		} finally {
			if (originalContextName != null)
				UserContext.setMyContextName(originalContextName);
		}
		return results;
	}
	
	/**
	 * Add a resource to our sticky list.
	 * 
	 * @param request
	 * @param contextName
	 * @param site
	 *            site short name
	 * @param bibID
	 * @return sticky list name and added status
	 */
	@GZIP
	@GET
	@Path("/booklist/add")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	public BooklistUpdateResults addToBooklist(@Context HttpServletRequest request,
			@QueryParam("contextName") String contextName,
			@QueryParam("site") String site, @QueryParam("bibID") Long bibID) throws CogniteAPIException {
		BooklistUpdateResults results = new BooklistUpdateResults();
		// Defaults to false; only a positive add count below sets it to true.
		results.setSuccess(false);
		String originalContextName = null;
		try {
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				originalContextName = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}
			ConfigDistrictFacade siteSession = EJBFactory
					.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = siteSession.getSiteIDforSiteShortName(site);
				SessionStoreProxy sessionStore = SessionStoreProxy
						.getSessionStore(request.getSession(), siteID);
				
				BookListFacade booklistFacade = EJBFactory
						.lookup(BookListFacadeBean.class);
				int added = 0;
				// addTitles takes a list, so the single bibID is wrapped in a one-element list.
				List<Long> bibIDs = new ArrayList<Long>();
				bibIDs.add(bibID);
				// The facade returns how many titles it added; a count of 0 leads to a "Record not
				// found" error rather than a false result.
				added = booklistFacade.addTitles(sessionStore, bibIDs);
				if (added > 0) {
					results.setSuccess(true);
					// The list name is read afterwards through getStickyListName, which uses the
					// sticky list ID held by the session store.
					results.setListName(getStickyListName(sessionStore));
				} else
					throw new CogniteAPIException(CogniteAPIErrorCode.Unknown, "Record not found");
		} catch (ContextNotFoundException e) {
			throw new CogniteAPIException(
					CogniteAPIErrorCode.InvalidParameterValue, e.getMessage());
		} catch (BaseException e) {
			logger.error("Unable to grab shelf", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException)
				code = CogniteAPIErrorCode.AuthenticationError;
			throw new CogniteAPIException(code, e.getMessage());
		} finally {
			if (originalContextName != null)
				UserContext.setMyContextName(originalContextName);
		}
		return results;
	}

	/**
	 * Add a digital resource to our sticky list.
	 * 
	 * @param request
	 * @param contextName
	 * @param site
	 *            site short name
	 * @param dcpiRecordGUID
	 * @return sticky list name and added status
	 */
	@GZIP
	@GET
	@Path("/booklist/dcpi/add")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	public BooklistUpdateResults addToBooklistDCPI(@Context HttpServletRequest request,
			@QueryParam("contextName") String contextName,
			@QueryParam("site") String site, @QueryParam("dcpiRecordGUID") String dcpiRecordGUID) throws CogniteAPIException {
		// Same flow as addToBooklist, except that the record is identified by a digital resource
		// GUID string instead of a bib ID.
		BooklistUpdateResults results = new BooklistUpdateResults();
		results.setSuccess(false);
		String originalContextName = null;
		try {
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				originalContextName = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}
			ConfigDistrictFacade siteSession = EJBFactory
					.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = siteSession.getSiteIDforSiteShortName(site);
				SessionStoreProxy sessionStore = SessionStoreProxy
						.getSessionStore(request.getSession(), siteID);
				
				BookListFacade booklistFacade = EJBFactory
						.lookup(BookListFacadeBean.class);
				int added = 0;
				List<String> dcpiRecordGUIDs = new ArrayList<String>();
				dcpiRecordGUIDs.add(dcpiRecordGUID);
				// Only the GUID list is supplied, with the two other list arguments null; the
				// added count is read from getTitlesAdded on the returned result.
				added = booklistFacade.addDigitalResources(sessionStore, null, dcpiRecordGUIDs, null).getTitlesAdded();
				if (added > 0) {
					results.setSuccess(true);
					results.setListName(getStickyListName(sessionStore));
				} else
					throw new CogniteAPIException(CogniteAPIErrorCode.Unknown, "Record not found");
		} catch (ContextNotFoundException e) {
			throw new CogniteAPIException(
					CogniteAPIErrorCode.InvalidParameterValue, e.getMessage());
		} catch (BaseException e) {
			logger.error("Unable to grab shelf", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException)
				code = CogniteAPIErrorCode.AuthenticationError;
			throw new CogniteAPIException(code, e.getMessage());
		} finally {
			if (originalContextName != null)
				UserContext.setMyContextName(originalContextName);
		}
		return results;
	}

	
	/**
	 * Remove a resource from our sticky list.
	 * 
	 * @param request
	 * @param contextName
	 * @param site
	 *            site short name
	 * @param bibID
	 * @return removal status
	 */
	@GZIP
	@GET
	@Path("/booklist/remove")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	public BooklistUpdateResults removeFromBooklist(@Context HttpServletRequest request,
			@QueryParam("contextName") String contextName,
			@QueryParam("site") String site, @QueryParam("bibID") Long bibID) throws CogniteAPIException {
		BooklistUpdateResults results = new BooklistUpdateResults();
		// Starts false but is set to true as soon as the facade call returns, since removal
		// reports no count.
		results.setSuccess(false);
		String originalContextName = null;
		try {
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				originalContextName = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}
			ConfigDistrictFacade siteSession = EJBFactory
					.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = siteSession.getSiteIDforSiteShortName(site);
				SessionStoreProxy sessionStore = SessionStoreProxy
						.getSessionStore(request.getSession(), siteID);
				
				BookListFacade booklistFacade = EJBFactory
						.lookup(BookListFacadeBean.class);
				// Success here means only that removeTitle completed without throwing.
				booklistFacade.removeTitle(sessionStore, bibID);
				
				results.setSuccess(true);
				// The sticky list name is returned after a removal as well.
				results.setListName(getStickyListName(sessionStore));
		} catch (ContextNotFoundException e) {
			throw new CogniteAPIException(
					CogniteAPIErrorCode.InvalidParameterValue, e.getMessage());
		} catch (BaseException e) {
			logger.error("Unable to grab shelf", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException)
				code = CogniteAPIErrorCode.AuthenticationError;
			throw new CogniteAPIException(code, e.getMessage());
		} finally {
			if (originalContextName != null)
				UserContext.setMyContextName(originalContextName);
		}
		return results;
	}

	/**
	 * Remove a digital resource from our sticky list.
	 * 
	 * @param request
	 * @param contextName
	 * @param site
	 *            site short name
	 * @param dcpiRecordGUID
	 * @return removal status
	 */
	@GZIP
	@GET
	@Path("/booklist/dcpi/remove")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	public BooklistUpdateResults removeFromBooklistDCPI(@Context HttpServletRequest request,
			@QueryParam("contextName") String contextName,
			@QueryParam("site") String site, @QueryParam("dcpiRecordGUID") String dcpiRecordGUID) throws CogniteAPIException {
		BooklistUpdateResults results = new BooklistUpdateResults();
		results.setSuccess(false);
		String originalContextName = null;
		try {
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				originalContextName = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}
			ConfigDistrictFacade siteSession = EJBFactory
					.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = siteSession.getSiteIDforSiteShortName(site);
				SessionStoreProxy sessionStore = SessionStoreProxy
						.getSessionStore(request.getSession(), siteID);
				
				BookListFacade booklistFacade = EJBFactory
						.lookup(BookListFacadeBean.class);
				// Removal is by GUID; as with removeFromBooklist, success means only that the call
				// did not throw.
				booklistFacade.removeDigitalResourceFromList(sessionStore, dcpiRecordGUID);
				
				results.setSuccess(true);
				results.setListName(getStickyListName(sessionStore));
		} catch (ContextNotFoundException e) {
			throw new CogniteAPIException(
					CogniteAPIErrorCode.InvalidParameterValue, e.getMessage());
		} catch (BaseException e) {
			logger.error("Unable to grab shelf", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException)
				code = CogniteAPIErrorCode.AuthenticationError;
			throw new CogniteAPIException(code, e.getMessage());
		} finally {
			if (originalContextName != null)
				UserContext.setMyContextName(originalContextName);
		}
		return results;
	}
	
	/**
	 * Add a WebPath Express resource to our sticky list.
	 * 
	 * @param request
	 * @param contextName
	 * @param site
	 *            site short name
	 * @param id
	 *            online resource id within search
	 * @param searchID
	 *            online resource search id
	 * @return sticky list name and added status
	 */
	@GZIP
	@GET
	@Path("/booklist/wpe/add")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	public BooklistUpdateResults addToBooklistWPE(@Context HttpServletRequest request,
			@QueryParam("contextName") String contextName,
			@QueryParam("site") String site, @QueryParam("id") Long id,
			@QueryParam("searchID") Long searchID) throws CogniteAPIException {
		BooklistUpdateResults results = new BooklistUpdateResults();
		results.setSuccess(false);
		String originalContextName = null;
		try {
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				originalContextName = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}
			ConfigDistrictFacade siteSession = EJBFactory
					.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = siteSession.getSiteIDforSiteShortName(site);
				SessionStoreProxy sessionStore = SessionStoreProxy
						.getSessionStore(request.getSession(), siteID);
		
				// The WPE entry is located through the web path search facade from an earlier
				// search: searchID and id match the search ID and zero-based position that
				// searchWPE puts into each OnlineResourceRecord.
				WebPathSearchFacade webPathFacade = EJBFactory
						.lookup(WebPathSearchFacadeBean.class);
				int added = 0;
				
				// The third argument is a fixed value passed through unchanged; a count of 0
				// becomes a "Record not found" error below.
				added = webPathFacade.addToBookList(sessionStore, searchID, new Long(1), id);
				
				if (added > 0) {
					results.setSuccess(true);
					results.setListName(getStickyListName(sessionStore));
				} else
					throw new CogniteAPIException(CogniteAPIErrorCode.Unknown, "Record not found");
		} catch (ContextNotFoundException e) {
			throw new CogniteAPIException(
					CogniteAPIErrorCode.InvalidParameterValue, e.getMessage());
		} catch (BaseException e) {
			logger.error("Unable to grab shelf", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException)
				code = CogniteAPIErrorCode.AuthenticationError;
			throw new CogniteAPIException(code, e.getMessage());
		} finally {
			if (originalContextName != null)
				UserContext.setMyContextName(originalContextName);
		}
		return results;
	}

	/**
	 * Add a OneSearch resource to our sticky list.
	 * 
	 * @param request
	 * @param contextName
	 * @param site
	 *            site short name
	 * @param searchID
	 *            online resource search id
	 * @param showID
	 *            online resource show id within search
	 * @param itemID
	 * @return sticky list name and added status
	 */
	@GZIP
	@GET
	@Path("/booklist/onesearch/add")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	public BooklistUpdateResults addToBooklistOneSearch(@Context HttpServletRequest request,
			@QueryParam("contextName") String contextName,
			@QueryParam("site") String site, @QueryParam("searchID") Long searchID, @QueryParam("showID") Long showID,
			@QueryParam("itemID") Long itemID) throws CogniteAPIException {
		BooklistUpdateResults results = new BooklistUpdateResults();
		results.setSuccess(false);
		String originalContextName = null;
		try {
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				originalContextName = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}
			ConfigDistrictFacade siteSession = EJBFactory
					.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = siteSession.getSiteIDforSiteShortName(site);
				SessionStoreProxy sessionStore = SessionStoreProxy
						.getSessionStore(request.getSession(), siteID);
		
				OneSearchDetailFacade oneSearchFacade = EJBFactory
						.lookup(OneSearchDetailFacadeBean.class);
				int added = 0;
				
				// The item is identified by the search, show and item IDs of an earlier OneSearch
				// search.
				added = oneSearchFacade.addToBookList(sessionStore, searchID, showID, itemID);
				
				// Unlike the other add endpoints, a zero count does not throw: the response simply
				// keeps success false and carries no list name.
				if (added > 0) {
					results.setSuccess(true);
					results.setListName(getStickyListName(sessionStore));
				}
		} catch (ContextNotFoundException e) {
			throw new CogniteAPIException(
					CogniteAPIErrorCode.InvalidParameterValue, e.getMessage());
		} catch (BaseException e) {
			logger.error("Unable to add to booklist", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException)
				code = CogniteAPIErrorCode.AuthenticationError;
			throw new CogniteAPIException(code, e.getMessage());
		} finally {
			if (originalContextName != null)
				UserContext.setMyContextName(originalContextName);
		}
		return results;
	}
	
	/**
	 * Remove an OneSearch resource from our sticky list.
	 * 
	 * @param request
	 * @param contextName
	 * @param site
	 *            site short name
	 * @param title
	 * @param url
	 * @param id
	 *            list entry id; when given, title and url are not used
	 * @return sticky list name and removed status
	 */
	@GZIP
	@GET
	@Path("/booklist/onesearch/remove")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	public BooklistUpdateResults removeFromBooklistOneSearch(@Context HttpServletRequest request,
			@QueryParam("contextName") String contextName,
			@QueryParam("site") String site, @QueryParam("title") String title,
			@QueryParam("url") String url, 
			@QueryParam("id") Long id) throws CogniteAPIException {
		BooklistUpdateResults results = new BooklistUpdateResults();
		results.setSuccess(false);
		String originalContextName = null;
		try {
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				originalContextName = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}
			ConfigDistrictFacade siteSession = EJBFactory
					.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = siteSession.getSiteIDforSiteShortName(site);
				SessionStoreProxy sessionStore = SessionStoreProxy
						.getSessionStore(request.getSession(), siteID);
		
				BookListFacade booklistFacade = EJBFactory
						.lookup(BookListFacadeBean.class);
				
				// When an entry id is given it alone identifies the entry; otherwise the entry is
				// matched by title and URL under the constant 100, where removeFromBooklistWPE
				// passes 300 to the same overload.
				if (id != null)
					booklistFacade.removeOnlineResourceFromList(sessionStore, id);
				else
					booklistFacade.removeOnlineResourceFromList(sessionStore, 100, title, url);
				
				results.setSuccess(true);
				// As with the other removals, success is reported once the facade call returns.
				results.setListName(getStickyListName(sessionStore));
		} catch (ContextNotFoundException e) {
			throw new CogniteAPIException(
					CogniteAPIErrorCode.InvalidParameterValue, e.getMessage());
		} catch (BaseException e) {
			logger.error("Unable to add to booklist", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException)
				code = CogniteAPIErrorCode.AuthenticationError;
			throw new CogniteAPIException(code, e.getMessage());
		} finally {
			if (originalContextName != null)
				UserContext.setMyContextName(originalContextName);
		}
		return results;
	}
	
	/**
	 * Remove a WebPath Express resource from our sticky list.
	 * 
	 * @param request
	 * @param contextName
	 * @param site
	 *            site short name
	 * @param title
	 * @param url
	 * @return sticky list name and removed status
	 */
	@GZIP
	@GET
	@Path("/booklist/wpe/remove")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	public BooklistUpdateResults removeFromBooklistWPE(@Context HttpServletRequest request,
			@QueryParam("contextName") String contextName,
			@QueryParam("site") String site, @QueryParam("title") String title,
			@QueryParam("url") String url) throws CogniteAPIException {
		BooklistUpdateResults results = new BooklistUpdateResults();
		results.setSuccess(false);
		String originalContextName = null;
		try {
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				originalContextName = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}
			ConfigDistrictFacade siteSession = EJBFactory
					.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = siteSession.getSiteIDforSiteShortName(site);
				SessionStoreProxy sessionStore = SessionStoreProxy
						.getSessionStore(request.getSession(), siteID);
				
				BookListFacade booklistFacade = EJBFactory
						.lookup(BookListFacadeBean.class);
				// Removes by title and URL with the constant 300, through the same overload that
				// removeFromBooklistOneSearch calls with 100.
				booklistFacade.removeOnlineResourceFromList(sessionStore, 300, title, url);
				
				results.setSuccess(true);
				results.setListName(getStickyListName(sessionStore));
		} catch (ContextNotFoundException e) {
			throw new CogniteAPIException(
					CogniteAPIErrorCode.InvalidParameterValue, e.getMessage());
		} catch (BaseException e) {
			logger.error("Unable to grab shelf", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException)
				code = CogniteAPIErrorCode.AuthenticationError;
			throw new CogniteAPIException(code, e.getMessage());
		} finally {
			if (originalContextName != null)
				UserContext.setMyContextName(originalContextName);
		}
		return results;
	}
	
	/**
	 * Retrieve the name of the sticky list from the booklist.
	 * 
	 * @param sessionStore
	 * @return
	 */
	String getStickyListName(SessionStoreProxy sessionStore) throws CogniteAPIException {
		// Called after each successful booklist change to return the current sticky list's name; a
		// FinderException from the list lookup is reported as Unknown.
		try {
			BookListFacade booklistFacade = EJBFactory
					.lookup(BookListFacadeBean.class);
			// The sticky list ID comes from the session store, so the name belongs to whichever
			// list is sticky for this session at the time of the call.
			return booklistFacade.getList(sessionStore.getStickyListID()).getName();
		} catch (FinderException e) {
			logger.error("Unable to obtain list name", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			throw new CogniteAPIException(code, e.getMessage());
		} catch (BaseException e) {
			logger.error("Unable to obtain list name", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException)
				code = CogniteAPIErrorCode.AuthenticationError;
			throw new CogniteAPIException(code, e.getMessage());
		}
	}
	
	/**
	 * Add a resource to a specific patron's shelf.
	 * 
	 * @param request
	 * @param contextName
	 * @param site
	 *            site short name
	 * @param bibID
	 * @param shelfNumber
	 * @return status
	 */
	@GZIP
	@GET
	@Path("/shelf/add")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	public ShelfUpdateResults addToShelf(@Context HttpServletRequest request,
			@QueryParam("contextName") String contextName,
			@QueryParam("site") String site, @QueryParam("bibID") Long bibID, @QueryParam("shelfNumber") int shelfNumber) throws CogniteAPIException {
		ShelfUpdateResults results = new ShelfUpdateResults();
		// Set to true only after the facade call returns; any failure leaves through the catch
		// blocks instead.
		results.setSuccess(false);
		String originalContextName = null;
		try {
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				originalContextName = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}
			ConfigDistrictFacade siteSession = EJBFactory
					.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = siteSession.getSiteIDforSiteShortName(site);
				SessionStoreProxy sessionStore = SessionStoreProxy
						.getSessionStore(request.getSession(), siteID);
		
				QuestMyQuestFacade questMyQuest = EJBFactory
						.lookup(QuestMyQuestFacadeBean.class);
				
				// The shelf belongs to the session's logged-in user; shelfNumber picks which of
				// that user's shelves receives the title.
				questMyQuest.addToShelf(sessionStore, sessionStore.getLoggedInUserID(), bibID, shelfNumber);
				results.setSuccess(true);
		} catch (ContextNotFoundException e) {
			throw new CogniteAPIException(
					CogniteAPIErrorCode.InvalidParameterValue, e.getMessage());
		} catch (BaseException e) {
			logger.error("Unable to grab shelf", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException)
				code = CogniteAPIErrorCode.AuthenticationError;
			throw new CogniteAPIException(code, e.getMessage());
		} finally {
			if (originalContextName != null)
				UserContext.setMyContextName(originalContextName);
		}
		return results;
	}

	/**
	 * Remove a resource from a specific patron's shelf.
	 * 
	 * @param request
	 * @param contextName
	 * @param site
	 *            site short name
	 * @param bibID
	 * @return status
	 */
	@GZIP
	@GET
	@Path("/shelf/remove")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	public ShelfUpdateResults removeFromShelf(@Context HttpServletRequest request,
			@QueryParam("contextName") String contextName,
			@QueryParam("site") String site, @QueryParam("bibID") Long bibID) throws CogniteAPIException {
		ShelfUpdateResults results = new ShelfUpdateResults();
		results.setSuccess(false);
		String originalContextName = null;
		try {
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				originalContextName = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}
			ConfigDistrictFacade siteSession = EJBFactory
					.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = siteSession.getSiteIDforSiteShortName(site);
				SessionStoreProxy sessionStore = SessionStoreProxy
						.getSessionStore(request.getSession(), siteID);
		
				QuestMyQuestFacade questMyQuest = EJBFactory
						.lookup(QuestMyQuestFacadeBean.class);
				
				// No shelf number is sent for removal; the title is identified by user and bibID
				// alone.
				questMyQuest.removeFromShelf(sessionStore, sessionStore.getLoggedInUserID(), bibID);
				results.setSuccess(true);
		} catch (ContextNotFoundException e) {
			throw new CogniteAPIException(
					CogniteAPIErrorCode.InvalidParameterValue, e.getMessage());
		} catch (BaseException e) {
			logger.error("Unable to grab shelf", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException)
				code = CogniteAPIErrorCode.AuthenticationError;
			throw new CogniteAPIException(code, e.getMessage());
		} finally {
			if (originalContextName != null)
				UserContext.setMyContextName(originalContextName);
		}
		return results;
	}
	
	/**
	 * Perform a search for titles.
	 * 
	 * @param request
	 * @param searchString
	 * @param site
	 *            site short name
	 * @param pageNumber
	 *            default 0, base 0
	 * @param pageSize
	 *            default 10
	 * @param sortBy
	 *            default 5
	 * @param contextName
	 * @param readingProgramType
	 * @param readingLevelFrom
	 * @param readingLevelTo
	 * @param pointsFrom
	 * @param pointsTo
	 * @param client
	 *            optional client indication
	 * @param digitalResourceSearch
	 *            optional digital resources inclusion parameter: LOCAL,
	 *            EXTERNAL, ALL, or null to exclude digital resources.
	 * @param deweys
	 *            optional dewey limit
	 * @param localSiteOnly
	 *            optional local site only limit
	 */
	@GZIP
	@GET
	@Path("/titles")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	@Wrapped(element = "titles")
	public CatalogSearchResults search(@Context HttpServletRequest request,
			@QueryParam("searchString") String searchString,
			@QueryParam("site") String site,
			@QueryParam("pageNumber") Integer pageNumber,
			@QueryParam("pageSize") Integer pageSize,
			@QueryParam("sortBy") Integer sortBy,
			@QueryParam("contextName") String contextName,
			@QueryParam("readingProgramType") Integer readingProgramType,
			@QueryParam("readingLevelFrom") String readingLevelFrom,
			@QueryParam("readingLevelTo") String readingLevelTo,
			@QueryParam("pointsFrom") String pointsFrom,
			@QueryParam("pointsTo") String pointsTo,
			@QueryParam("client") String client,
			@QueryParam("clientVersion") String clientVersion,
			@QueryParam("digitalResourceSearch") String digitalResourceSearch,
			@QueryParam("deweys") String deweys,
			@QueryParam("newSearch") Boolean newSearch,
			@QueryParam("localSiteOnly") Boolean localSiteOnly) throws CogniteAPIException {
		// Switches context differently from the booklist endpoints: the name is set on the
		// thread's UserContext unconditionally, and the DistrictContext is saved so finally can
		// restore it.
		UserContext currentContext = UserContext.getMyThreadUserContext();
		DistrictContext myDistrictContext = currentContext.getDistrictContext();
		// client and clientVersion are stored as transient objects on the context for code running
		// during the search, and finally sets both back to null.
		currentContext.putTransientObject("client", client);
		currentContext.putTransientObject("clientVersion", clientVersion);
		// Stays null when none of the branches below applies.
		CatalogSearchResults results = null;
		try {
			currentContext.setContextName(contextName);
			ConfigDistrictFacade siteSession = EJBFactory
					.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = siteSession.getSiteIDforSiteShortName(site);
			SessionStoreProxy sessionStore = SessionStoreProxy.getSessionStore(request.getSession(), siteID);
			
			// A new keyword search runs when newSearch is missing or true, or whenever a digital
			// resource mode is given. Otherwise the cached search is paged when pageNumber is set,
			// or re-sorted when only sortBy is set; if newSearch is false and neither is set,
			// nothing runs and null is returned.
			if (newSearch == null || Boolean.TRUE.equals(newSearch) || digitalResourceSearch != null) 
				results = performKeywordSearch(sessionStore, searchString, pageNumber == null ? 0 : pageNumber, pageSize == null ? 10 : pageSize, 
						sortBy == null ? 5 : sortBy, readingProgramType, 
						readingLevelFrom, readingLevelTo, pointsFrom, pointsTo, digitalResourceSearch, deweys, contextName, localSiteOnly);
			else if (pageNumber != null)
				results = getPagedSearchResults(sessionStore, contextName, pageNumber);
			else if (sortBy != null)
				results = getSortedSearchResults(sessionStore, contextName, sortBy);
			
		} catch (com.lanvalix.fsc.common.consortium.ContextNotFoundException e) {
			throw new CogniteAPIException(
					CogniteAPIErrorCode.InvalidParameterValue, e.getMessage());
		} catch(BadKeywordSearchException e) {
			throw new CogniteAPIException(
					CogniteAPIErrorCode.InvalidParameterValue, e.getMessage());
		} catch (BaseException e) {
			logger.error("Unexpected error in get title detail", e);
			throw new CogniteAPIException(CogniteAPIErrorCode.Unknown, e.getMessage());
		} finally {
			// Clears the transient client values and restores the saved DistrictContext whether or
			// not the search succeeded.
			currentContext.putTransientObject("client", null);
			currentContext.putTransientObject("clientVersion", null);
			currentContext.setDistrictContext(myDistrictContext);
		}
		return results;
	}
	
	/**
	 * Perform a search for WebPath Express URLs.  
	 * 
	 * @param request
	 * @param contextName
	 * @param searchString
	 * @param site
	 *            site short name
	 * @param pageNumber
	 *            base 0
	 * @param pageSize
	 *            size of the page
	 */
	@GZIP
	@GET
	@Path("/search/wpe")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	@Wrapped(element = "titles")
	public WPESearchResults searchWPE(@Context HttpServletRequest request,
			@QueryParam("contextName") String contextName,
			@QueryParam("searchString") String searchString,
			@QueryParam("site") String site, @QueryParam("pageNumber") int pageNumber,
			@QueryParam("pageSize") int pageSize) throws CogniteAPIException {
		// The context name is switched on the thread's UserContext before any lookups are made.
		UserContext context = UserContext.getMyThreadUserContext();
		WPESearchResults results = new WPESearchResults();
		try {
			context.setContextName(contextName);
				ConfigDistrictFacade siteSession = EJBFactory
						.lookup(ConfigDistrictFacadeBean.class);
				Long siteID = siteSession.getSiteIDforSiteShortName(site);
				SessionStoreProxy sessionStore = SessionStoreProxy.getSessionStore(request.getSession(), siteID);
				// Wildcards are rejected before any search: a string containing * or ? fails with
				// InvalidParameterValue.
				if (StringHelper.containsSome(searchString, "*?")) {
					throw new CogniteAPIException(
							CogniteAPIErrorCode.InvalidParameterValue, "WebPath Express searching does not support wildcards (* or ?).");
				}
				
				WebPathSearchParams wpeParams = new WebPathSearchParams();
				// The site's customer number is sent with the search parameters.
				wpeParams.setCustomerNumber(sessionStore.getSiteCustomerNumber());
				// The first record is 1-based while pageNumber is 0-based: page 2 with size 10
				// gives 2 * 10 + 1 = 21.
				wpeParams.setFirstRecord((pageNumber * pageSize) + 1);
				wpeParams.setRecordCount(pageSize);
				wpeParams.setSearchString(searchString);
				
				WebPathSearchFacade session = EJBFactory.lookup(WebPathSearchFacadeBean.class);
				WebPathResult wpeResult = session.getSearchResultsList(sessionStore, wpeParams, 0, true);
				// The total hit count is reported separately from the records on this page.
				results.setTitleCount(wpeResult.getHitsTotal());
				// i numbers the records from 0 within this page; together with the search ID it
				// identifies a record for addToBooklistWPE.
				int i = 0;
				for(WebPathResultElement resource : wpeResult.getWebPathResultElements()) {
					OnlineResourceRecord record = new OnlineResourceRecord(resource, wpeResult.getSearchID(), Long.valueOf(i++));
					// Replaces the record's redirect URL with one built through
					// WPERedirectTrackForm.
					record.setRedirectUrl(buildProperWPERedirectURL(sessionStore, record));
					results.addWPERecord(record);
				}
		} catch (com.lanvalix.fsc.common.consortium.ContextNotFoundException e) {
			throw new CogniteAPIException(
					CogniteAPIErrorCode.InvalidParameterValue, e.getMessage());
		} catch (BaseException e) {
			logger.error("Unexpected error in get title detail", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException)
				code = CogniteAPIErrorCode.AuthenticationError;
			throw new CogniteAPIException(code, e.getMessage());
		} finally {
			context.putTransientObject("client", null);
			context.putTransientObject("clientVersion", null);
		}
		return results;
	}
	
	/**
	 * Retrieves the properly encoded redirect for a WPE link.
	 * @param sessionStore
	 * @param record
	 * @return
	 * @throws BaseException
	 */
	protected String buildProperWPERedirectURL(SessionStoreProxy sessionStore, OnlineResourceRecord record) throws BaseException {
		// Prefers the record's existing redirect URL and falls back to its plain URL when that is
		// null; the chosen URL is then passed to WPERedirectTrackForm with the label "Mobile".
		String url = record.getRedirectUrl();
		//fallback
		if (url == null)
			url = record.getUrl();
		
		return WPERedirectTrackForm.buildWPERedirectURL(sessionStore, url, "Mobile");
	}
	
	/**
	 * Performs an OneSearch search, or fetches the results of an earlier one
	 * when no search string is given.
	 * 
	 * @param request
	 * @param contextName
	 * @param site
	 *            site short name
	 * @param searchString
	 * @param searchID
	 *            id of an earlier search
	 */
	@GZIP
	@GET
	@Path("/search/onesearch")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	public SearchOneSearchResponse searchOneSearch(@Context HttpServletRequest request,
			@QueryParam("contextName") String contextName,
			@QueryParam("site") String site,
			@QueryParam("searchString") String searchString,
			@QueryParam("searchID") Long searchID) throws CogniteAPIException {
		UserContext context = UserContext.getMyThreadUserContext();
		// Returned with only a null searchID and no elements when there is nothing to fetch.
		SearchOneSearchResponse response = new SearchOneSearchResponse();
		try {
			context.setContextName(contextName);
				ConfigDistrictFacade siteSession = EJBFactory
						.lookup(ConfigDistrictFacadeBean.class);
				Long siteID = siteSession.getSiteIDforSiteShortName(site);
				SessionStoreProxy sessionStore = SessionStoreProxy.getSessionStore(request.getSession(), siteID);
				// OneSearch must be allowed for the site; otherwise the request fails with
				// AuthenticationError before any search is started.
				if (!ConfigDistrictFacadeSpecs.getInterface().isAllowOneSearch(sessionStore)) {
					throw new CogniteAPIException(
							CogniteAPIErrorCode.AuthenticationError, "OneSearch is not allowed.");
				}
				
				OneSearchDetailFacade session = EJBFactory.lookup(OneSearchDetailFacadeBean.class);
				
				// A non-empty search string starts a new search and replaces any searchID the
				// client sent; an empty one reuses the given searchID to read an earlier search.
				if(!StringHelper.isEmpty(searchString)) {
					List<String> checkedOneSearchDatabases = getCheckedOneSearchDatabases(sessionStore);
					
					// At least one database must be checked in the session's OneSearch selection,
					// else the request fails with NoDatabasesSelected.
					if(checkedOneSearchDatabases.size() <= 0)
						throw new CogniteAPIException(CogniteAPIErrorCode.NoDatabasesSelected,
								"No OneSearch databases selected.");
					
					// Only search1 and the selected databases are set on the query data.
					AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
					queryData.search1 = searchString;
					
					queryData.selectedOneSearchDatabases = checkedOneSearchDatabases;
					
					// The facade returns the ID of the new search, which is used below to fetch
					// its first results.
					searchID = session.startOneSearchSearch(sessionStore, queryData);
				}
				
				// Returning the searchID lets a later call with an empty searchString fetch
				// results of the same search again.
				response.setSearchID(searchID);
				
				// With neither a search string nor a searchID, the response carries only a null
				// searchID and no elements.
				if(searchID != null) {
					OneSearchResultsDetailValue detailValue = session.getOneSearchResults(sessionStore, searchID);
					response.setComplete(detailValue.isListComplete());
					// The results come back as an untyped list; each element is cast to
					// OneSearchSearchResultElement, so an element of another type fails with
					// ClassCastException and reaches toResponse as Unknown.
					for(Object resource : detailValue.getResults()) {
						OneSearchSearchResultElement oneSearchResult = (OneSearchSearchResultElement)resource;
						SearchOneSearchDatabaseElement element = new SearchOneSearchDatabaseElement(sessionStore, oneSearchResult);
						response.addElement(element);
					}
				}
				
		} catch (com.lanvalix.fsc.common.consortium.ContextNotFoundException e) {
			throw new CogniteAPIException(
					CogniteAPIErrorCode.InvalidParameterValue, e.getMessage());
		} catch (BaseException e) {
			logger.error("Unexpected error in get title detail", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException)
				code = CogniteAPIErrorCode.AuthenticationError;
			throw new CogniteAPIException(code, e.getMessage());
		} finally {
			context.putTransientObject("client", null);
			context.putTransientObject("clientVersion", null);
		}
		return response;
	}
	
	/**
	 * Retrieves a page of OneSearch search results.  
	 * 
	 * @param request
	 * @param contextName
	 * @param site
	 *            site short name
	 * @param searchID
	 * @param showID
	 * @param linkName
	 */
	@GZIP
	@GET
	@Path("/search/onesearch/page")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	public SearchOneSearchResponse searchOneSearchPage(@Context HttpServletRequest request,
			@QueryParam("contextName") String contextName,
			@QueryParam("site") String site,
			@QueryParam("searchID") Long searchID,
			@QueryParam("showID") Long showID,
			@QueryParam("linkName") String linkName
			) throws CogniteAPIException {
		UserContext context = UserContext.getMyThreadUserContext();
		SearchOneSearchResponse response = new SearchOneSearchResponse();
		try {
			context.setContextName(contextName);
				ConfigDistrictFacade siteSession = EJBFactory
						.lookup(ConfigDistrictFacadeBean.class);
				Long siteID = siteSession.getSiteIDforSiteShortName(site);
				SessionStoreProxy sessionStore = SessionStoreProxy.getSessionStore(request.getSession(), siteID);
				
				OneSearchDetailFacade session = EJBFactory.lookup(OneSearchDetailFacadeBean.class);
				
				// Follows the named link from the given search and show; when the facade returns a
				// Long it becomes the search ID to fetch, otherwise the original searchID is kept.
				Object linkResult = session.getOneSearchNextSearchID(sessionStore, searchID, showID, linkName);
				
				if(linkResult instanceof Long)
					searchID = (Long)linkResult;
				
				OneSearchResultsDetailValue detailValue = session.getOneSearchResults(sessionStore, searchID);
				
				// The response reports the possibly new searchID, so the client can continue from
				// it.
				response.setSearchID(searchID);
				response.setComplete(detailValue.isListComplete());
				for(Object resource : detailValue.getResults()) {
					OneSearchSearchResultElement oneSearchResult = (OneSearchSearchResultElement)resource;
					SearchOneSearchDatabaseElement element = new SearchOneSearchDatabaseElement(sessionStore, oneSearchResult);
					response.addElement(element);
				}
		} catch (com.lanvalix.fsc.common.consortium.ContextNotFoundException e) {
			throw new CogniteAPIException(
					CogniteAPIErrorCode.InvalidParameterValue, e.getMessage());
		} catch (BaseException e) {
			logger.error("Unexpected error in get title detail", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException)
				code = CogniteAPIErrorCode.AuthenticationError;
			throw new CogniteAPIException(code, e.getMessage());
		} finally {
			context.putTransientObject("client", null);
			context.putTransientObject("clientVersion", null);
		}
		return response;
	}

	/**
	 * Collects the values of the OneSearch databases marked checked for this session; a non-List
	 * facade result yields an empty list, which searchOneSearch turns into NoDatabasesSelected.
	 */
	private List<String> getCheckedOneSearchDatabases(SessionStoreProxy sessionStore) throws UnauthorizedAccessException, BaseException, RuntimeException {
		OneSearchDetailFacade session = EJBFactory.lookup(OneSearchDetailFacadeBean.class);
		
		Object result = session.getOneSearchSearchDatabases(sessionStore);
		
		List<String> values = new ArrayList<String>();
		
		if(result instanceof List) {
			for(OneSearchDatabaseElement database : (List<OneSearchDatabaseElement>)result)
				if(database.isChecked()) {
					values.add(database.getValue());
				}
		}
		
		return values;
	}
	
	/**
	 * Retrieve a list of limiter values.
	 * 
	 * @param request
	 * @param site
	 * @param contextName
	 * @param type
	 * 				refer to {@link VopacLimiter}
	 * 
	 */
	@GZIP
	@GET
	@Path("/limiter")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	@Wrapped(element = "limiterValues")
	public CatalogSearchLimiter getLimiter(@Context HttpServletRequest request,
			@QueryParam("site") String site,
			@QueryParam("contextName") String contextName,
			@QueryParam("type") int type)
			throws CogniteAPIException {
			// Follows the same context handling as search: the name is set on the thread context
			// and the saved DistrictContext is restored in finally.
			UserContext currentContext = UserContext.getMyThreadUserContext();
			DistrictContext myDistrictContext = currentContext
					.getDistrictContext();
			// Declared before the try so it stays in scope for the limiter calls below once the
			// session store has been obtained.
			SessionStoreProxy sessionStore = null;
			try {
				currentContext.setContextName(contextName);
				
				ConfigDistrictFacade siteSession = EJBFactory
						.lookup(ConfigDistrictFacadeBean.class);
				Long siteID = siteSession.getSiteIDforSiteShortName(site);
				sessionStore = SessionStoreProxy.getSessionStore(request.getSession(), siteID);
				
				// Fails with LimiterNotAvailable unless the cached search state offers this
				// limiter type; readiness is not checked here, unlike when a limiter is applied.
				validateLimiter(sessionStore, type, false);
				VopacFacade vopacFacade = EJBFactory.lookup(VopacFacadeBean.class);
				// The values for this type come from the facade, while buildSearchLimiter reads
				// the subject and genre headings from the cached search state.
				VopacLimiterSet vopacLimiters = vopacFacade.getVopacLimiterSet(
						sessionStore, type);
				
				// The cached state was confirmed present by validateLimiter, so its headings can
				// be read without a null check.
				return buildSearchLimiter(sessionStore.getCachedVopacSearchState(), vopacLimiters, type);
			} catch (BaseException e) {
				logger.error("Unexpected error in get limiter", e);
				throw new CogniteAPIException(CogniteAPIErrorCode.Unknown,
						e.getMessage());
			} finally {
				currentContext.setDistrictContext(myDistrictContext);
			}
	}

	/**
	 * Picks the range for the requested type from the limiter set and converts it with
	 * toLimiterValues. Subject and genre also take a heading from the cached state's
	 * subject_subtitle and genre_subtitle properties, and award and format from their own
	 * limiters. A type that is not one of the nine CogniteLimiter codes fails with
	 * InvalidParameterValue.
	 */
	private CatalogSearchLimiter buildSearchLimiter(
			VopacSearchState cachedVopacSearchState,
			VopacLimiterSet vopacLimiterSet, int type) throws CogniteAPIException {
		CatalogSearchLimiter limiter = new CatalogSearchLimiter();
		List<LimiterValue> limiterValues = null;
		switch (type) {
		case 7: // author
			limiterValues = toLimiterValues(vopacLimiterSet.getAuthor()
					.getAuthorRange());
			break;
		case 13: // subject
			limiterValues = toLimiterValues(vopacLimiterSet.getSubject()
					.getSubjectRange());
			// The property is cast to String; types without a heading case leave the heading
			// unset.
			limiter.setHeading((String) cachedVopacSearchState
					.getProperty("subject_subtitle"));
			break;
		case 16: // genre
			limiterValues = toLimiterValues(vopacLimiterSet.getGenre()
					.getSubjectRange());
			limiter.setHeading((String) cachedVopacSearchState
					.getProperty("genre_subtitle"));
			break;
		case 8: // series
			limiterValues = toLimiterValues(vopacLimiterSet.getSeries()
					.getSeriesRange());
			break;
		case 10: // award
			VopacLimiterAward vopacLimiterAward = vopacLimiterSet.getAward();
			limiterValues = toLimiterValues(vopacLimiterAward.getAwardsRange());
			limiter.setHeading(vopacLimiterAward.getHeading());
			break;
		case 6: // format
			VopacLimiterFormat vopacLimiterFormat = vopacLimiterSet.getFormat();
			limiterValues = toLimiterValues(vopacLimiterFormat.getFormatRange());
			limiter.setHeading(vopacLimiterFormat.getHeading());
			break;
		case 17: // extent in pages
			limiterValues = toLimiterValues(vopacLimiterSet.getPages()
					.getRange());
			break;
		case 18: // extent in minutes
			limiterValues = toLimiterValues(vopacLimiterSet.getMinutes()
					.getRange());
			break;
		case 9: // language
			limiterValues = toLimiterValues(vopacLimiterSet.getLanguage()
					.getLanguageRange());
			break;
		default:
			throw new CogniteAPIException(
					CogniteAPIErrorCode.InvalidParameterValue,
					"Unable to populate search limiter with type " + type);
		}
		// Reached only for the nine handled types, since the default case throws.
		limiter.setLimiterValues(limiterValues);
		return limiter;
	}

	/**
	 * Converts each value in the range to a LimiterValue of code, description and count, choosing
	 * by the runtime type of the wrapped value. For example a LongStringLookup with ID 42 and
	 * description "Poetry" gives code "42", and an Integer 300 gives "300" as both code and
	 * description. A value of any other type adds a null entry, so the output has exactly one
	 * element per input value.
	 */
	private <T extends Comparable> List<LimiterValue> toLimiterValues(
			VopacLimiterRange<T> range) {
		List<LimiterValue> limiterValues = new ArrayList<LimiterValue>();
		for (VopacLimiterValue value : range.getValues()) {
			LimiterValue limiterValue = null;
			if (value.getValue() instanceof StringStringLookup) {
				StringStringLookup sslook = (StringStringLookup) value
						.getValue();
				limiterValue = new LimiterValue(sslook.getStringCode(),
						sslook.getStringDesc(), value.getCount());
			} else if (value.getValue() instanceof LongStringLookup) {
				LongStringLookup lookup = (LongStringLookup) value.getValue();
				limiterValue = new LimiterValue(
						(lookup.getLongID() == null ? null : lookup.getLongID()
								.toString()), lookup.getStringDesc(),
						value.getCount());
			} else if (value.getValue() instanceof VopacLimiterSubjectValue) {
				VopacLimiterSubjectValue subjectValue = (VopacLimiterSubjectValue) value
						.getValue();
				// The heading ID becomes the code that buildLimiter later parses back with
				// Long.valueOf for subject and genre, so codes sent back by the client round-trip
				// through these two conversions.
				limiterValue = new LimiterValue(subjectValue
						.getVopacHeadingID().toString(),
						subjectValue.getSubjectDisplayable(), value.getCount());
			} else if (value.getValue() instanceof Integer) {
				Integer integerValue = (Integer) value.getValue();
				limiterValue = new LimiterValue(integerValue.toString(),
						integerValue.toString(), value.getCount());

			}
			limiterValues.add(limiterValue);
		}
		return limiterValues;
	}
	
	/**
	 * Throws LimiterNotAvailable when there is no cached search state, no limiter set, or no
	 * limiter of the given type. With checkInitialized it also throws LimiterNotReady when the
	 * limiter is not ready to display. The checks run in that order, so each later step sees
	 * non-null values.
	 */
	private void validateLimiter(SessionStoreProxy sessionStore, int type, boolean checkInitialized) throws CogniteAPIException {
		try {
			VopacSearchState cachedVopacSearchState = sessionStore.getCachedVopacSearchState();
			if(cachedVopacSearchState == null)
				throw new CogniteAPIException(
						CogniteAPIErrorCode.LimiterNotAvailable, "Limiter type "
								+ type + " is not available for the current search state");
			VopacLimiterSet vopacLimiters = cachedVopacSearchState.getVopacLimiters();
			if(vopacLimiters == null)
				throw new CogniteAPIException(
						CogniteAPIErrorCode.LimiterNotAvailable, "Limiter type "
								+ type + " is not available for the current search state");
			VopacLimiter vopacLimiter = vopacLimiters.getLimiter(type);
			if (vopacLimiter == null) {
				throw new CogniteAPIException(
						CogniteAPIErrorCode.LimiterNotAvailable, "Limiter type "
								+ type + " is not available for the current search state");
			}
			// The cast requires that every limiter checked for readiness is a
			// VopacBaseLibraryLimiter.
			if(checkInitialized && !((VopacBaseLibraryLimiter)vopacLimiter).isReadyToDisplay())
				throw new CogniteAPIException(
						CogniteAPIErrorCode.LimiterNotReady, "Limiter type "
								+ type + " is in an invalid state for this action");
		}catch (BaseException e) {
			throw new CogniteAPIException(
							CogniteAPIErrorCode.Unknown, "Unexpected error validating limiter of type " + type);
		}
	}
	
	/**
	 * Turns the client's key, or min and max for the extent limiters, into a VopacLimiter for
	 * narrowing. It first validates that the type is offered and ready, then looks up the display
	 * description for the key in the cached range; a key missing from the range gets an empty
	 * description rather than an error.
	 */
	private VopacLimiter buildLimiter(SessionStoreProxy sessionStore, CogniteLimiter type, String key, String min, String max) throws BaseException, CogniteAPIException {
		validateLimiter(sessionStore, type.getLimiterType(), true);
		// validateLimiter has already confirmed that the state and its limiter set are present, so
		// the cases below read them without null checks.
		VopacSearchState cachedVopacSearchState = sessionStore.getCachedVopacSearchState();
		VopacLimiter limiter = null;
		try {
		switch (type.getLimiterType()) {
		case 6: // format
			VopacLimiterFormat vopacLimiterFormat = cachedVopacSearchState.getVopacLimiters().getFormat();
			// The key is parsed as a Long for the description lookup before it is parsed as an
			// int, so a non-numeric key fails here with NumberFormatException.
			String description = lookupLongDescription(vopacLimiterFormat.getFormatRange(), Long.valueOf(key));
			int format = Integer.parseInt(key);
			// Format codes from 1 to 17 use the int constructor; any other number, such as 0 or
			// 25, uses the Long constructor.
			if(format > 0 && format <= 17) {
				limiter = new VopacLimiterFormat(format, description);
			} else
				limiter = new VopacLimiterFormat(Long.valueOf(format), description);
			break;
		case 7: // author
			VopacLimiterRange range = cachedVopacSearchState.getVopacLimiters().getAuthor().getAuthorRange();
			// Author, series and language keys are string codes, matched exactly against the codes
			// in the range's StringStringLookup entries.
			limiter = new VopacLimiterAuthor(new StringStringLookup(key, lookupStringDescription(range, key)));
			break;
		case 8: // series
			range = cachedVopacSearchState.getVopacLimiters().getSeries().getSeriesRange();
			limiter = new VopacLimiterSeries(new StringStringLookup(key, lookupStringDescription(range, key)));
			break;
		case 9: // language
			range = cachedVopacSearchState.getVopacLimiters().getLanguage().getLanguageRange();
			limiter = new VopacLimiterLanguage(new StringStringLookup(key, lookupStringDescription(range, key)));
			break;
		case 10: // award
			String heading = cachedVopacSearchState.getVopacLimiters().getAward().getHeading();
			range = cachedVopacSearchState.getVopacLimiters().getAward().getAwardsRange();
			// The award key is parsed as a Long twice, once for the lookup value and once for the
			// description search.
			limiter = new VopacLimiterAward(heading, 
					new LongStringLookup(Long.valueOf(key), lookupLongDescription(range, Long.valueOf(key))), 
					cachedVopacSearchState);
			break;
		case 13: // subject
			description = lookupLongDescription(cachedVopacSearchState.getVopacLimiters().getSubject().getSubjectRange(), Long.valueOf(key));
			limiter = new VopacLimiterSubject(Long.valueOf(key), description, 
					cachedVopacSearchState);
			break;
		case 16: // genre
			description = lookupLongDescription(cachedVopacSearchState.getVopacLimiters().getGenre().getSubjectRange(), Long.valueOf(key));
			limiter = new VopacLimiterGenre(Long.valueOf(key), description, 
					cachedVopacSearchState);
			break;
		case 17: // extent in pages
		case 18: // extent in minutes
			// Both bounds are required: a missing or non-numeric min or max makes Integer.valueOf
			// throw NumberFormatException, which is reported below as an invalid minimum or
			// maximum.
			Integer minI = Integer.valueOf(min);
			Integer maxI = Integer.valueOf(max);
			if (17 == type.getLimiterType()) {
				limiter = new VopacLimiterPages(minI, maxI);
			} else {
				limiter = new VopacLimiterMinutes(minI, maxI);
			}
			break;
		}
		} catch (NumberFormatException e) {
			if(type.getLimiterType() == CogniteLimiter.EXTENTMINUTES.getLimiterType() || type.getLimiterType() == CogniteLimiter.EXTENTPAGES.getLimiterType())
				throw new CogniteAPIException(CogniteAPIErrorCode.InvalidParameterValue, "Invalid value specified for minimum or maximum.");
			throw new CogniteAPIException(CogniteAPIErrorCode.InvalidParameterValue, "Invalid value specified for key.");
		}
		// Every CogniteLimiter constant has a case above, so a limiter has been built by the time
		// this line is reached.
		return limiter;
	}
	
	/**
	 * Linear search of the range for the entry whose code equals key, returning an empty string
	 * when none matches, including for a null key. Every value is cast to StringStringLookup.
	 */
	private String lookupStringDescription(VopacLimiterRange<StringStringLookup> vopacLimiterAuthorSeriesList, String key) {
		String description = "";
		for(VopacLimiterValue value : vopacLimiterAuthorSeriesList.getValues()) {
			StringStringLookup stringLookup = (StringStringLookup)value.getValue();
			if(stringLookup.getStringCode().equals(key)) {
				description = stringLookup.getStringDesc();
				break;
			}
		}
		
		return description;
	}
	
	/**
	 * Linear search by Long key over LongStringLookup IDs or subject heading IDs, returning the
	 * first match's description or an empty string. A value of any other type stops the search
	 * with IllegalArgumentException, even if a match would follow it.
	 */
	private <T extends Comparable> String lookupLongDescription(VopacLimiterRange<T> vopacLimiterAuthorSeriesList, Long key) {
		String description = "";
			for(VopacLimiterValue value : vopacLimiterAuthorSeriesList.getValues()) {
				if(value.getValue() instanceof LongStringLookup) {
					LongStringLookup stringLookup = (LongStringLookup)value.getValue();
					if(stringLookup.getLongID().equals(key)) {
						description = stringLookup.getStringDesc();
						break;
					}
				} else if (value.getValue() instanceof VopacLimiterSubjectValue) {
					VopacLimiterSubjectValue subjectValue = (VopacLimiterSubjectValue)value.getValue();
					if(subjectValue.getVopacHeadingID().equals(key)) {
						description = subjectValue.getSubjectDisplayable();
						break;
					}
				}
				else
					throw new IllegalArgumentException("Unexpected VopacLimiterValue type for Long key comparison: " 
							+ value.getValue().getClass().getName());
			}
		
		
		return description;
	}

	/**
	 * Apply a limiter value.
	 * 
	 * @param request
	 * @param type
	 *            limiter type
	 * @param site
	 *            site short name
	 * @param contextName
	 * @param key
	 *            id of the limiter
	 * @param min
	 *            minimum, if relevant
	 * @param max
	 *            maximum, if relevant
	 */
	@GET
	@Path("/limiter/{limiterType}")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	@Wrapped(element = "titles")
	public CatalogSearchResults applyLimiter(@Context HttpServletRequest request,
			@PathParam("limiterType") String type,
			@QueryParam("site") String site,
			@QueryParam("contextName") String contextName,
			@QueryParam("key") String key, @QueryParam("min") String min,
			@QueryParam("max") String max) throws CogniteAPIException {
		// Uses the thread-context switching pattern, restoring the saved DistrictContext in
		// finally.
		UserContext currentContext = UserContext.getMyThreadUserContext();
		DistrictContext myDistrictContext = currentContext.getDistrictContext();
		CatalogSearchResults results = null;
		try {
			currentContext.setContextName(contextName);
			ConfigDistrictFacade siteSession = EJBFactory
					.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = siteSession.getSiteIDforSiteShortName(site);
			SessionStoreProxy sessionStore = SessionStoreProxy
					.getSessionStore(request.getSession(), siteID);
			
			CogniteLimiter mode = null;
			try {
				// The path segment is matched to a constant name after upper-casing, so "author"
				// and "Author" both give AUTHOR; an unknown name becomes LimiterNotAvailable.
				mode = CogniteLimiter.valueOf(type.toUpperCase());
			} catch (IllegalArgumentException e) {
				throw new CogniteAPIException(
						CogniteAPIErrorCode.LimiterNotAvailable, "Limiter " +
								type + " is not a valid limiter for this API");
			}
			
			
			// Validation and key parsing happen in buildLimiter, before the narrowing call is
			// made.
			VopacLimiter limiter = buildLimiter(sessionStore, mode, key, min, max);
			
			VopacFacade vopacFacade = EJBFactory.lookup(VopacFacadeBean.class);
			// Narrows the session's cached search with the new limiter; toSearchResults then also
			// reports the limiters and history now held in the cached state.
			MarcKeywordList searchResults = vopacFacade.performCachedVopacSearchNarrowing(sessionStore, limiter);
			// The context name passed on is the thread's current one, read after it was set above.
			results = toSearchResults(searchResults, false, sessionStore, UserContext.getMyContextName());
		} catch (BaseException e) {
			logger.error("Unexpected error in apply author limiter", e);
			throw new CogniteAPIException(CogniteAPIErrorCode.Unknown, e.getMessage());
		} finally {
			currentContext.setDistrictContext(myDistrictContext);
		}
		return results;
	}

	/**
	 * Remove a limiter.
	 * 
	 * @param request
	 * @param site
	 * @param contextName
	 * @param index
	 * 				0 is the basic search, 1 is the first narrowing
	 */
	@GZIP
	@GET
	@Path("/limiter/remove")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	@Wrapped(element = "titles")
	public CatalogSearchResults removeLimiter(@Context HttpServletRequest request,
			@QueryParam("site") String site,
			@QueryParam("contextName") String contextName,
			@QueryParam("index") int index)
			throws CogniteAPIException {
		
		// Index 0 is the original search and cannot be removed; this check runs before any context
		// or session work.
		if(index == 0)
			throw new CogniteAPIException(
					CogniteAPIErrorCode.InvalidParameterValue, "Can not remove history at index 0");
		
		UserContext currentContext = UserContext.getMyThreadUserContext();
		DistrictContext myDistrictContext = currentContext
				.getDistrictContext();
		VopacSearchState cachedVopacSearchState = null;
		try {
			currentContext.setContextName(contextName);
			ConfigDistrictFacade siteSession = EJBFactory
					.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = siteSession.getSiteIDforSiteShortName(site);
			SessionStoreProxy sessionStore = SessionStoreProxy
					.getSessionStore(request.getSession(), siteID);
			
			// The cached state must exist here; its history size bounds the index check below.
			cachedVopacSearchState = sessionStore.getCachedVopacSearchState();
			
			// History element k (0-based) is shown to the client at index k + 1, because
			// toSearchResults puts the search term at index 0, so valid indexes run from 1 to the
			// history size and index - 1 goes to the facade. For example, with two narrowings,
			// index 2 removes the second one, at history position 1.
			if(index < 0 || index > cachedVopacSearchState.getHistory().getHistoryElements().size())
				throw new CogniteAPIException(
						CogniteAPIErrorCode.InvalidParameterValue, "Can not remove history at index " + index);
			
			VopacFacade vopacFacade = EJBFactory.lookup(VopacFacadeBean.class);
			MarcKeywordList searchResults = vopacFacade.performRemoveNarrowingElement(sessionStore, index - 1);
			// Here the context name passed on is the request parameter rather than the thread's
			// current name.
			return toSearchResults(searchResults, false, sessionStore, contextName);
		} catch (BaseException e) {
			logger.error("Unexpected error in remove limiter", e);
			throw new CogniteAPIException(CogniteAPIErrorCode.Unknown, e.getMessage());
		} finally {
			currentContext.setDistrictContext(myDistrictContext);
		}
	}
	
	/**
	 * Retrieve title detail for a bib ID.
	 * 
	 * @param request
	 * @param bibID
	 * @param site
	 *            site short name
	 * @param contextName
	 * @return
	 */
	@GZIP
	@GET
	@Path("/titledetail")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	@XmlElement(name = "titleDetail")
	public TitleDetailRecord getTitleDetail(@Context HttpServletRequest request,
			@QueryParam("bibID") Long bibID, @QueryParam("site") String site,
			@QueryParam("contextName") String contextName)
			throws CogniteAPIException {
		UserContext currentContext = UserContext.getMyThreadUserContext();
		DistrictContext myDistrictContext = currentContext
				.getDistrictContext();
		// Filled field by field below and returned only when every step succeeds.
		TitleDetailRecord title = new TitleDetailRecord();
		SessionStoreProxy sessionStore;
		try {
			currentContext.setContextName(contextName);
			ConfigDistrictFacade siteSession = EJBFactory
					.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = siteSession.getSiteIDforSiteShortName(site);
			sessionStore = SessionStoreProxy.getSessionStore(request
					.getSession(), siteID);
			VopacFacade vopacFacade = EJBFactory.lookup(VopacFacadeBean.class);
			// Every field of the response is copied from this one TitleDetailsVopacValue for the
			// bib.
			TitleDetailsVopacValue vopacTitleDetails = vopacFacade
					.getVopacTitleDetails(sessionStore, bibID);
			title.setTitle(vopacTitleDetails.getMainTitle());
			title.setTemporary(vopacTitleDetails.isTemporary());
			title.setShelfNumber(vopacTitleDetails.getShelfNumber());
			title.setCallNumber(vopacTitleDetails.getCallNumber());
			title.setResponsibility(vopacTitleDetails.getResponsibility());
			title.setSummaryList(vopacTitleDetails.getDisplayableSummaryList());
			// The availability is sent as the raw number in string form, without passing through
			// normalizedAvailability.
			title.setStatus(String.valueOf(vopacTitleDetails.getAvailability()));
			title.setAvailableLocal(vopacTitleDetails.getAvailableLocal());
			title.setTotalLocal(vopacTitleDetails.getTotalLocal());
			title.setAvailableOffsite(vopacTitleDetails.getAvailableOffsite());
			title.setTotalOffsite(vopacTitleDetails.getTotalOffsite());
			title.setLostLocal(vopacTitleDetails.getLostLocal());
			title.setAdditionalInfoRecord(new AdditionalInfoRecord(
					vopacTitleDetails.getAdditionalInfo()));
			title.setQuizInfoRecord(new QuizInfoRecord(vopacTitleDetails
					.getQuizInfo(), vopacTitleDetails.getAdditionalInfo()));
			title.setAwardInfoRecord(new AwardInfoRecord(vopacTitleDetails
					.getAwardInfo()));
			title.setReviewInfoRecord(new ReviewInfoRecord(vopacTitleDetails
					.getReviewInfo()));
			// Hold data is passed in as received; the can-place-hold flag is boxed and the
			// holdable copy count turned into a Long.
			title.setHoldInfoRecord(new HoldInfoRecord(vopacTitleDetails
					.getHoldID(), vopacTitleDetails.getHoldDatePlaced(),
					vopacTitleDetails.getHoldDateExpires(), vopacTitleDetails
							.getHoldDetail(), new Boolean(vopacTitleDetails
							.isCanPlaceHold()), Long
							.valueOf(vopacTitleDetails.getTotalHoldableCopies())));
			title.setInUsersBooklist(vopacTitleDetails.isInUsersBooklist());
			// The patron's own review, when present, marks the title as already reviewed and
			// supplies its approval flag; with no review, approval is false.
			title.getReviewInfoRecord().setAlreadyReviewedByUser(vopacTitleDetails.getReviewForPatron() != null);
			title.getReviewInfoRecord().setMyRatingApproved(vopacTitleDetails.getReviewForPatron() != null ? vopacTitleDetails.getReviewForPatron().isApproved() : false);

			// The default link targets the title detail page; for example context "north", site 12
			// and bib 345 give /common/titledetailinfo.jsp?context=north&site=12&bibID=345. The
			// shelf checks below can replace it.
			String titleDetailsLink = "/common/titledetailinfo.jsp?context=" + contextName
					+ "&site=" + sessionStore.getSiteID() + "&bibID=" + bibID;

			// A shelf bib with a shelf KTS ID is linked to the integrated shelf redirect, but only
			// when the site has a shelf ID configured.
			if (vopacTitleDetails.isShelfBib()
					&& vopacTitleDetails.getShelfKtsid() != null) {
				ConfigSiteVO v = siteSession.getSiteInfo(siteID);

				if (v.getLanvalixShelfID() != null) {
					titleDetailsLink = LanvalixShelfRedirectSpecs
							.getIntegratedLanvalixShelfRedirectURL_TitleDetails(
									vopacTitleDetails.getShelfKtsid(), String
											.valueOf(v.getSiteID()));
					// The context is added as both the context and contextName parameters; an
					// empty context name adds neither.
					if (!StringHelper.isEmpty(contextName)) {
						titleDetailsLink = URLHelper.addHREFParam(URLHelper
								.addHREFParam(titleDetailsLink, "context",
										contextName), "contextName", contextName);
					}
				}
			}

			// The resold check runs after the shelf check, so when both apply its link is the one
			// kept.
			if (vopacTitleDetails.isResoldShelfBib()
					&& vopacTitleDetails.getResoldShelfID() != null) {
				ConfigSiteVO v = siteSession.getSiteInfo(siteID);

				if (v.getLanvalixShelfID() != null) {
					titleDetailsLink = LanvalixShelfRedirectSpecs
							.getIntegratedResoldLanvalixShelfRedirectURL_TitleDetails(
									vopacTitleDetails.getResoldShelfID(), String
											.valueOf(v.getSiteID()));
					if (!StringHelper.isEmpty(contextName)) {
						titleDetailsLink = URLHelper.addHREFParam(URLHelper
								.addHREFParam(titleDetailsLink, "context",
										contextName), "contextName", contextName);
					}
				}
			}

			title.setTitleDetailsLink(titleDetailsLink);
			TitlePeekManager peek = TitlePeekManager.getTitlePeekManager();
			boolean imageSet = false;
			// When title peek is allowed, a library image file takes precedence over a peek image
			// built from the ISBN; imageSet records that first case.
			if (sessionStore.allowTitlePeek()) {
				if (!StringHelper.isEmptyOrWhitespace(vopacTitleDetails
						.getImageFilename())) {
					title
							.setContentImageLink(URLHelper
									.getLibraryPictureURL(vopacTitleDetails
											.getImageFilename()));
					imageSet = true;
				} else {
					title.setContentImageLink(peek
							.getPathToImage(
									sessionStore,
									vopacTitleDetails.getMultiTitlePeekISBN(),
									sessionStore.getSiteCustomerNumber(), 4, 4));
				}
			}

			// Without a library image, the default cover is used when no image link was set or the
			// peek ISBN is reported as one byte by isISBNOneByte.
			if (!imageSet
					&& (StringHelper.isEmpty(title.getContentImageLink()) || peek
							.isISBNOneByte(vopacTitleDetails
									.getMultiTitlePeekISBN())))
				title
						.setContentImageLink("/images/template/cognite_default_cover_large.png");

		} catch (BaseException e) {
			logger.error("Unexpected error in get title detail", e);
			throw new CogniteAPIException(CogniteAPIErrorCode.Unknown,
					e.getMessage());
		} finally {
			currentContext.setDistrictContext(myDistrictContext);
		}
		return title;
	}

	/**
	 * Retrieve title suggestions for a bib ID.
	 * 
	 * @param request
	 * @param bibID
	 * @param site
	 *            site short name
	 * @param contextName
	 * @return
	 */
	@GZIP
	@GET
	@Path("/suggestedtitles")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	@Wrapped(element = "suggestedTitles")
	public Collection<SuggestedTitleRecord> getSuggestedTitles(
			@Context HttpServletRequest request,
			@QueryParam("bibID") Long bibID, @QueryParam("site") String site,
			@QueryParam("contextName") String contextName)
			throws CogniteAPIException {
		List<SuggestedTitleRecord> titles = new ArrayList<SuggestedTitleRecord>();
		UserContext currentContext = UserContext.getMyThreadUserContext();
		DistrictContext myDistrictContext = currentContext
				.getDistrictContext();
		SessionStoreProxy sessionStore;
		try {
			currentContext.setContextName(contextName);

			ConfigDistrictFacade siteSession = EJBFactory
					.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = siteSession.getSiteIDforSiteShortName(site);
			sessionStore = SessionStoreProxy.getSessionStore(request
					.getSession(), siteID);

			TitleDetailFacade titleDetailFacade = EJBFactory
					.lookup(TitleDetailFacadeBean.class);
			// MAX_TITLE_SUGGESTIONS (5) is passed to the facade as the limit; each returned record
			// becomes a SuggestedTitleRecord in the order received.
			Collection<KeywordSearchRecord> suggestedTitles = titleDetailFacade
					.getSuggestedTitlesForQuest(sessionStore, bibID, MAX_TITLE_SUGGESTIONS);

			for (KeywordSearchRecord record : suggestedTitles) {
				titles.add(new SuggestedTitleRecord(record));
			}

		} catch (BaseException e) {
			logger.error("Unexpected error in get title detail", e);
			throw new CogniteAPIException(CogniteAPIErrorCode.Unknown,
					e.getMessage());
		} finally {
			currentContext.setDistrictContext(myDistrictContext);
		}
		return titles;
	}

	/**
	 * No-op endpoint that returns an empty string.
	 * 
	 * @return
	 */
	@GET
	@Path("/noop")
	public String noop() {
		return "";
	}
	
	/**
	 * Retrieve the titles shelved around a title or copy.
	 * 
	 * @param bibID
	 * @param copyID
	 *            optional; when missing, the best displayable call number of
	 *            the title is used
	 * @param site
	 *            site short name
	 * @param contextName
	 * @return
	 */
	@GZIP
	@GET
	@Path("/shelfbrowse")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	@Wrapped(element = "shelfbrowse")
	public ShelfBrowseResults getShelfBrowseList(@QueryParam("bibID") Long bibID, 
			@QueryParam("copyID") Long copyID, 
			@QueryParam("site") String site,
			@QueryParam("contextName") String contextName)
			throws CogniteAPIException {
		ShelfBrowseResults results = new ShelfBrowseResults();

		UserContext currentContext = UserContext.getMyThreadUserContext();
		DistrictContext myDistrictContext = currentContext
				.getDistrictContext();
		SessionStoreProxy sessionStore;
		
		try {
			currentContext.setContextName(contextName);

			ConfigDistrictFacade siteSession = EJBFactory
					.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = siteSession.getSiteIDforSiteShortName(site);
			// No HTTP request is injected here; the session store is obtained with a null session
			// and logged in as guest for the site, so the browse does not use the caller's login.
			sessionStore = SessionStoreProxy.getSessionStore(null, siteID);
			LoginFacadeSpecs.loginAsGuest(sessionStore, siteID);

			String callNumber = null;
			// A given copyID supplies the call number directly; otherwise the title's best
			// displayable call number is used, and its ID replaces the missing copyID for the
			// browse.
			if(copyID != null) {
				try {
					CopyAED c = EJBFactory.lookup(CopyAEDBean.class);
					callNumber = c.lookupCopyClientValue(sessionStore, copyID).getCallNumber();
				} catch(FinderException e) {
					// A copy that cannot be found becomes a BaseException, and so an Unknown error
					// naming the copy ID.
					throw new BaseException("Copy ID " + copyID + " not found", e);
				}
			} else {
				LongStringLookup lookup = ((TitleDetailFacade) EJBFactory
						.lookup(TitleDetailFacadeBean.class))
						.getBestDisplayableCallNumber(sessionStore, bibID);
				copyID = lookup.getLongID();
				callNumber = lookup.getStringDesc();
			}
			// A title with no call number cannot be browsed and fails with
			// InvalidTitleForShelfBrowse.
			if(callNumber == null)
				throw new CogniteAPIException(
						CogniteAPIErrorCode.InvalidTitleForShelfBrowse, "This title is unavailable for shelf browse");
			
			// The bib type is read from bibID even when copyID was given, so bibID is needed in
			// both cases.
			int bibType = ((TitleDetailFacade) EJBFactory
					.lookup(TitleDetailFacadeBean.class))
					.getTitleInformation(bibID).getBibType();
			
			VopacFacade vopacFacade = EJBFactory
					.lookup(VopacFacadeBean.class);
			
			VisualShelfBrowseResult vsbResult = vopacFacade
					.performVisualShelfBrowse(sessionStore, callNumber.trim(), copyID, bibType);
			
			results.setStartingPoint(vsbResult.getStartingPoint());
			
			for(Object record : vsbResult.getResults()) {
				// Every browsed title gets a detail link from getTitleDetailsLink and is marked
				// viewable.
				TitleRecord titleRecord = new TitleRecord((KeywordSearchRecord)record, sessionStore, this);
				titleRecord.setTitleDetailsLink(getTitleDetailsLink(contextName,
						sessionStore.getSiteID(), titleRecord));
				titleRecord.setCanViewTitleDetails(true);
				
				results.getTitles().add(titleRecord);
			}
		} catch (BaseException e) {
			logger.error("Unexpected error in get title detail", e);
			throw new CogniteAPIException(CogniteAPIErrorCode.Unknown,
					e.getMessage());
		} finally {
			currentContext.setDistrictContext(myDistrictContext);
		}

		return results;
	}

	
	/**
	 * Converts the 0-based page number to a record offset with a fixed page size of 10, so page 3
	 * starts at record 30, and pages the cached search.
	 */
	private CatalogSearchResults getPagedSearchResults(SessionStoreProxy sessionStore, String contextName, int pageNumber) throws BaseException {
		return toSearchResults(
				((VopacFacade) EJBFactory.lookup(VopacFacadeBean.class))
						.performCachedVopacSearchPaging(sessionStore, pageNumber * 10), false, sessionStore, contextName);
	}

	/**
	 * Re-sorts the cached search; sort type 15 runs descending and every other type ascending, the
	 * same rule performKeywordSearch applies.
	 */
	private CatalogSearchResults getSortedSearchResults(
			SessionStoreProxy sessionStore, String contextName, int sortBy) throws BaseException {
		VopacFacade vopacFacade = EJBFactory.lookup(VopacFacadeBean.class);
		boolean descending = false;
		if(sortBy == 15)
			descending = true;
		return toSearchResults(vopacFacade
				.performCachedVopacSearchSorting(
						sessionStore, sortBy, descending), false, sessionStore, contextName);
	}

	/**
	 * Builds a basic query from the request, picks the site scope and search type from the digital
	 * mode and deweys, and runs it through the keyword facade for digital modes or the VopacFacade
	 * otherwise. It then converts the page and writes search statistics.
	 */
	private CatalogSearchResults performKeywordSearch(
			SessionStoreProxy sessionStore, String searchString, int pageNumber,
			int pageSize, int sortTypeID, Integer readingProgramType, String readingLevelFrom, String readingLevelTo, 
			String pointsFrom, String pointsTo, String digitalResourceSearch, String deweys, String origContextName, Boolean localSiteOnly) throws BaseException,
			BadKeywordSearchException, CogniteAPIException {

		sessionStore.setVopacSearchType(1);
		try {
			AdvancedSearchQueryData searchQueryData = new AdvancedSearchQueryData();
			// The search text goes into the first query slot with type 0 and phrasing "all",
			// marked as a basic search.
			searchQueryData.search1 = searchString;
			searchQueryData.searchType1 = 0;
			searchQueryData.searchPhrasing1 = "all";
			searchQueryData.basicSearch = true;
			applyReadingProgramParams(searchQueryData, readingProgramType, readingLevelFrom, readingLevelTo, pointsFrom, pointsTo);
			searchQueryData.displayWebPathRecords = Boolean.FALSE;
			
			// The scope starts at the site's own library and widens to all libraries only with the
			// search-all-sites permission and when no dewey limit, no ALL digital mode and no
			// localSiteOnly are requested. For example a permitted user searching with deweys
			// "500,600" still searches only the local library.
			Long siteIDForLimiting = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
			if(sessionStore.canDo(Permission.CAT_SEARCH_ALL_SITES_WITH_QUEST) && StringHelper.isEmpty(deweys)
					&& !DIGITAL_RESOURCES_SEARCH_ALL.equalsIgnoreCase(digitalResourceSearch)
					&& !Boolean.TRUE.equals(localSiteOnly))
			siteIDForLimiting = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
			
			searchQueryData.siteTypeID = siteIDForLimiting;
			// siteID is the session's site even when the scope covers all libraries.
			searchQueryData.siteID = sessionStore.getSiteID();
			searchQueryData.limitToCollectionType = sessionStore.isMediaSite() ? 2 : 0;
			searchQueryData.catalogSearchServiceString = true;
			searchQueryData.clientType = AdvancedSearchQueryData.CLIENT_TYPE_COGNITE;
			
			boolean returningDigitalResults = false;
			// Without a digital mode, a dewey list sets searchType 0 with no collection limit;
			// otherwise type 2 is used. LOCAL, EXTERNAL and ALL map to types 4, 3 and 1, and only
			// EXTERNAL and ALL mark the results as digital. An unrecognized mode is logged and
			// given type 2, but since it is not null it still takes the digital path below.
			if (digitalResourceSearch == null) {
				if(!StringHelper.isEmpty(deweys)) {
					searchQueryData.searchType = 0;
					searchQueryData.limitToCollectionType = 0;
					// The dewey list is split on commas without trimming, so "500,600" becomes the
					// two values "500" and "600".
					searchQueryData.deweyNumberLimittingList = Arrays.asList(deweys.split(","));
				} else
					searchQueryData.setSearchType(2);
			} else if(DIGITAL_RESOURCES_SEARCH_LOCAL.equalsIgnoreCase(digitalResourceSearch)) {
				searchQueryData.setSearchType(4);
			} else if(DIGITAL_RESOURCES_SEARCH_EXTERNAL.equalsIgnoreCase(digitalResourceSearch)) {
				searchQueryData.setSearchType(3);
				returningDigitalResults = true;
			} else if(DIGITAL_RESOURCES_SEARCH_ALL.equalsIgnoreCase(digitalResourceSearch)) {
				searchQueryData.setSearchType(1);
				returningDigitalResults = true;
			} else {
				logger.error("Unrecognized digital resource option value: " + digitalResourceSearch + ". Default to exclude.");
				searchQueryData.setSearchType(2);
			}
			
			// Hidden copies are included only for sessions with the show-hidden-materials
			// permission.
			searchQueryData.canSeeHiddenCopies = sessionStore.canDo(Permission.CAT_SHOW_HIDDEN_MATERIALS);
			MarcKeywordList searchResults = null;
			KeywordSearchFacade session = (KeywordSearchFacade) EJBFactory.lookup(KeywordSearchFacadeBean.class);
			VopacFacade vopacFacade = EJBFactory.lookup(VopacFacadeBean.class);
			boolean descending = false;
			// Sort type 15 is the one sort run descending.
			if(sortTypeID == 15)
				descending = true;
			
			// Any non-null digital mode goes through the keyword facade after the sort type is
			// checked against the DCPI sort types. The session's cached search state is cleared
			// first, so the limiter endpoints have no state to work on after a digital search.
			if (digitalResourceSearch != null) {
				if (DcpiSpecs.SortType.valueOf((long) sortTypeID) == null)
					throw new CogniteAPIException(
							CogniteAPIErrorCode.InvalidParameterValue, "Sort type " + sortTypeID + " is not valid for digital resources search");
				sessionStore.setCachedVopacSearchState(null);
				// The record offset is pageNumber * pageSize; page 2 of size 10 starts at 20.
				searchResults = session.getKeywordList(sessionStore,
						searchQueryData, pageNumber * pageSize, pageSize, sortTypeID, descending, null);
			} else
				searchResults = vopacFacade.performVopacSearch(
						sessionStore, searchQueryData, pageNumber * pageSize,
						pageSize, sortTypeID, descending, false);
			
				// Statistics are written after the results are converted, so a failed conversion
				// records no statistics.
				CatalogSearchResults rv = toSearchResults(searchResults, returningDigitalResults, sessionStore, origContextName);
				// Digital search types are logged with 3 and all others with 0; the site, search
				// text, first search type, total count and limiters come from the query built
				// above.
				session.writeBasicSearchStatistics(sessionStore, AdvancedSearchQueryData.isDigitalResourceSearch(searchQueryData.getSearchType()) ? 
						3 : 
							0, 
							searchQueryData.siteID,
						searchString, searchQueryData.searchType1,
						new Long(searchResults.getTotalCount()), SearchStatisticsReportFacadeSpecs.buildSearchStatsLimiters(searchQueryData), null,
						2);
				
				return rv;
		} catch (RemoteException e) {
			throw new BaseException("Unable to connect with keyword search facade", e);
		}
	}
	
	/**
	 * Applies reading program limits only when a program type is given. Each bound, points
	 * included, is parsed on its own through QuizReadingLevel, and a bound that fails to parse is
	 * logged and left unset rather than failing the search.
	 */
	private void applyReadingProgramParams(AdvancedSearchQueryData keywordSearchQueryData, Integer readingProgramType, String readingLevelFrom, String readingLevelTo,
			String pointsFrom, String pointsTo) {
		if (readingProgramType != null) {
			keywordSearchQueryData.readingProgramSearchType = readingProgramType;
			if (readingLevelFrom != null) {
				try {
					keywordSearchQueryData.readingProgramLevelFrom = new QuizReadingLevel(readingLevelFrom).getAsLong();
				} catch (NumberFormatException e) {
					logger.error("Failed to parse reading level from " + readingLevelFrom, e);
				}
			}
			if (readingLevelTo != null) {
				try {
					keywordSearchQueryData.readingProgramLevelTo = new QuizReadingLevel(readingLevelTo).getAsLong();
				} catch (NumberFormatException e) {
					logger.error("Failed to parse reading level to " + readingLevelTo, e);
				}
			}
			if (pointsFrom != null) {
				try {
					keywordSearchQueryData.readingProgramPointValueFrom = new QuizReadingLevel(pointsFrom).getAsLong();
				} catch (NumberFormatException e) {
					logger.error("Failed to parse points from " + pointsFrom, e);
				}
			}
			if (pointsTo != null) {
				try {
					keywordSearchQueryData.readingProgramPointValueTo = new QuizReadingLevel(pointsTo).getAsLong();
				} catch (NumberFormatException e) {
					logger.error("Failed to parse points to " + pointsTo, e);
				}
			}
		}
	}

	/**
	 * Converts a page of keyword results into CatalogSearchResults, adding the limiters and
	 * limiter history from the session's cached search state when one exists.
	 */
	private CatalogSearchResults toSearchResults(MarcKeywordList searchResults, boolean digitalResults,
			SessionStoreProxy sessionStore, String currentContextName) throws BaseException {
		CatalogSearchResults rv = new CatalogSearchResults();
		if (searchResults.getResults() != null) {
			Iterator<KeywordSearchRecord> results = searchResults.getResults().iterator();
			// The shelf facade is looked up once per conversion, before the loop, whether or not
			// any record is a shelf bib.
			LanvalixShelfFacade shelfSession = EJBFactory.lookup(LanvalixShelfFacadeBean.class);
			while (results.hasNext()) {
				KeywordSearchRecord next = results.next();
				// Shelf bibs get their availability from the shelf facade and resold shelf bibs
				// are set to -1; other records keep the code they arrived with.
				if (next.isShelfBib()) {
					next.setElementaryAvailabilityCode(shelfSession.getAvailabilityInt(sessionStore, next));
				} else if (next.isResoldShelfBib()) {
					next.setElementaryAvailabilityCode(-1);
				}

				TitleRecord title = new TitleRecord(next, sessionStore, this);
				// Digital records get no detail link and are flagged as not viewable; all others
				// get a link from getTitleDetailsLink.
				if(!digitalResults)
					title.setTitleDetailsLink(getTitleDetailsLink(currentContextName,
						sessionStore.getSiteID(), title));
				title.setDigitalRecord(digitalResults);
				title.setCanViewTitleDetails(!digitalResults);
				rv.addTitleRecord(title);
			}
		}
		// The total count comes from the search and does not depend on how many records are on
		// this page.
		rv.setTitleCount(searchResults.getTotalCount());
		if(sessionStore.getCachedVopacSearchState() != null) {
			VopacLimiterSet vopacLimiters = sessionStore.getCachedVopacSearchState().getVopacLimiters();
			VopacLimiterHistoryList history = sessionStore.getCachedVopacSearchState().getHistory();
			if(vopacLimiters != null) {
				Map objectAsMap = vopacLimiters.getObjectAsMap();
				// Each CogniteLimiter whose description is a key in the limiter set's map is
				// reported, in enum order; limiters outside the enum are never reported.
				for (CogniteLimiter limiter : CogniteLimiter.values()) {
					VopacLimiter limt = ((VopacLimiter) objectAsMap.get(limiter.getDescription()));
					if(limt != null)
						rv.addLimiter(new SearchLimiter(limt.getType(), limiter.getDescription()));
				}
			}
			// History index 0 is the search term with type -1, and each narrowing follows at 1, 2
			// and so on; removeLimiter relies on these same indexes.
			int index = 0;
			rv.addLimiterHistory(new LimiterHistoryElement(index++, sessionStore.getCachedVopacSearchState().getSearchTerm(), -1));
			for(VopacLimiterHistoryElement element : history.getHistoryElements()) {
				rv.addLimiterHistory(new LimiterHistoryElement(index++, element.getDisplayText(), element.getLimiterType()));
			}
		}
		// The digital error flag is copied from the search result for every conversion, digital or
		// not.
		rv.setDcpiError(searchResults.isDcpiError());
		return rv;
	}

	/**
	 * Starts from the title detail page link and, for shelf ebooks with a KTS ID at sites that
	 * have a shelf ID, switches to an integrated shelf redirect.
	 */
	protected String getTitleDetailsLink(String contextName, Long siteID, TitleRecord titleRecord) throws BaseException {
		String titleDetailsLink = "/common/titledetailinfo.jsp?context=" + contextName
				+ "&site=" + siteID + "&bibID="
				+ titleRecord.getID();
		if (titleRecord.isLanvalixShelfEBook() && titleRecord.getKtsID() != null) {
			ConfigDistrictFacade district = EJBFactory
					.lookup(ConfigDistrictFacadeBean.class);
			ConfigSiteVO v = district.getSiteInfo(siteID);
			if (v.getLanvalixShelfID() != null) {
				// An ID starting with FOL goes to the resold redirect without that prefix, so
				// FOL123 becomes 123, and an ID that StringHelper.isNumber accepts goes to the
				// plain redirect as a Long. Any other ID keeps the detail page link but still gets
				// the context parameters below.
				if(StringHelper.startsWith(titleRecord.getKtsID(), "FOL"))
					titleDetailsLink = LanvalixShelfRedirectSpecs
							.getIntegratedResoldLanvalixShelfRedirectURL_TitleDetails(
									titleRecord.getKtsID().substring("FOL".length()), String
											.valueOf(v.getSiteID()));
				else if(StringHelper.isNumber(titleRecord.getKtsID()))
					titleDetailsLink = LanvalixShelfRedirectSpecs
						.getIntegratedLanvalixShelfRedirectURL_TitleDetails(
								new Long(titleRecord.getKtsID()), String
										.valueOf(v.getSiteID()));
				if (!StringHelper.isEmpty(contextName)) {
					titleDetailsLink = URLHelper.addHREFParam(URLHelper
							.addHREFParam(titleDetailsLink, "context",
									contextName), "contextName", contextName);
				}
			}
		}
		return titleDetailsLink;
	}

	/**
	 * DestinyAuthService.mapException gets the first chance at the exception; if it returns null,
	 * a CogniteAPIException thrown directly or found as the direct cause supplies its own
	 * response. Anything else is logged and reported as Unknown with a generic message, so its own
	 * message is not sent.
	 */
	@Override
	public Response toResponse(Throwable exception) {
		Response response = DestinyAuthService.mapException(exception);
		if (response == null) {
			CogniteAPIException cognite = null;
			if (exception instanceof CogniteAPIException) {
				cognite = (CogniteAPIException) exception;
			} else if (exception.getCause() != null && exception.getCause() instanceof CogniteAPIException) {
				cognite = (CogniteAPIException) exception.getCause();
			} else {
				logger.error("An unexpected error has occurred", exception);
				cognite = new CogniteAPIException(CogniteAPIErrorCode.Unknown, "Unknown Error");
			}
			// The response format follows the first Accept header value, or XML when none was sent.
			response = cognite.toResponse(logger, FSCServiceHelper.getAcceptHeader(headers));
		}
		return response;
	}

	/**
	 * Submit the logged in patron's review of a title and return the title
	 * detail.
	 * 
	 * @param request
	 * @param contextName
	 * @param site
	 *            site short name
	 * @param bibID
	 * @param rating
	 * @param comments
	 * @return
	 */
	@GZIP
	@GET
	@Path("/review")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	public TitleDetailRecord addReview(@Context HttpServletRequest request,
			@QueryParam("contextName") String contextName,
			@QueryParam("site") String site, @QueryParam("bibID") Long bibID, @QueryParam("rating") int rating,
			@QueryParam("comments") String comments) throws CogniteAPIException {
		// Uses the consortium-mode switching pattern, restoring the previous context name in
		// finally.
		String originalContextName = null;
		try {
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				originalContextName = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}
			ConfigDistrictFacade siteSession = EJBFactory
					.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = siteSession.getSiteIDforSiteShortName(site);
			SessionStoreProxy sessionStore = SessionStoreProxy.getSessionStore(request.getSession(), siteID);
			
			BibReviewFacade bibReviewFacade = EJBFactory.lookup(BibReviewFacadeBean.class);
			// A patron can review a bib once; an existing review by the logged-in patron fails
			// with ReviewAlreadySubmitted before anything is written.
			BibReviewVO reviewForPatron = bibReviewFacade.getPatronReviewedForBib(sessionStore.getLoggedInPatronID(), bibID);
			
			if (reviewForPatron != null) {
				throw new CogniteAPIException(CogniteAPIErrorCode.ReviewAlreadySubmitted,
						"Patron " + sessionStore.getLoggedInPatronID() + " has already reviewed " + bibID);
			}
			
			// The review takes site and patron from the session, the context name from the request
			// and the current timestamp; rating and comments are stored as sent, with no range
			// check here.
			BibReviewVO bibReviewVO = BibReviewVO.getInstance();
			bibReviewVO.setBibID(bibID);
			bibReviewVO.setSiteID(sessionStore.getSiteID());
			bibReviewVO.setPatronID(sessionStore.getLoggedInPatronID());
			bibReviewVO.setComments(comments);
			bibReviewVO.setContextName(contextName);
			bibReviewVO.setCreated(TimestampHelper.getNow());
			bibReviewVO.setRating(rating);
			
			bibReviewFacade.addReview(sessionStore, bibReviewVO);
			// Returns the refreshed title detail, so the response reflects the new review;
			// getTitleDetail sets its own context inside the switch made here.
			return getTitleDetail(request, bibID, site, contextName);
		} catch (BaseException e) {
			logger.error("Unable to post review", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException)
				code = CogniteAPIErrorCode.AuthenticationError;
			throw new CogniteAPIException(code, e.getMessage());
		} finally {
			if (originalContextName != null)
				UserContext.setMyContextName(originalContextName);
		}
	}

	/**
	 * Always fails, asking the client to update.
	 * 
	 * @param request
	 * @param contextName
	 * @param site
	 *            site short name
	 * @param bibID
	 * @return
	 */
	@GZIP
	@GET
	@Path("/hold")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	public TitleDetailRecord addHold(@Context HttpServletRequest request,
			@QueryParam("contextName") String contextName,
			@QueryParam("site") String site, @QueryParam("bibID") Long bibID) throws CogniteAPIException {
		throw new CogniteAPIException(
				CogniteAPIErrorCode.ClientUpdateRequired, 
				MessageHelper.formatMessage("MobileAPI_ThereIsANewerVersionOfYourApplicationPleaseUpdateYourApplicationInOrderToUseThisFeature"));
	}
	
	/**
	 * Always fails, asking the client to update.
	 * 
	 * @param request
	 * @param contextName
	 * @param site
	 *            site short name
	 * @param bibID
	 * @param holdID
	 * @return
	 */
	@GZIP
	@GET
	@Path("/hold/remove")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	public TitleDetailRecord removeHold(@Context HttpServletRequest request,
			@QueryParam("contextName") String contextName,
			@QueryParam("site") String site, 
			@QueryParam("bibID") Long bibID,
			@QueryParam("holdID") Long holdID) throws CogniteAPIException {
		throw new CogniteAPIException(
				CogniteAPIErrorCode.ClientUpdateRequired, 
				MessageHelper.formatMessage("MobileAPI_ThereIsANewerVersionOfYourApplicationPleaseUpdateYourApplicationInOrderToUseThisFeature"));
	}

	/**
	 * Retrieve public lists.
	 * 
	 * @param request
	 * @param contextName
	 * @param site
	 *            site short name
	 * @return
	 */
	@GZIP
	@GET
	@Path("/lists/public")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	public PublicLists getPublicLists(@Context HttpServletRequest request,
			@QueryParam("contextName") String contextName,
			@QueryParam("site") String site) throws CogniteAPIException {
		PublicLists publicLists = new PublicLists();
		String originalContextName = null;
		try {
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				originalContextName = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}
			ConfigDistrictFacade siteSession = EJBFactory
					.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = siteSession.getSiteIDforSiteShortName(site);
			SessionStoreProxy sessionStore = SessionStoreProxy.getSessionStore(request.getSession(), siteID);
			
			BookListFacade session = EJBFactory.lookup(BookListFacadeBean.class);
			
			// Only the list ID and name of each returned row are copied into the response.
			Collection<MyListRowVO> myListRowValues = session.getPublicMyListsIncludingMine(sessionStore, 1, true);
			for(MyListRowVO myListRow : myListRowValues) {
				ListRecord listRecord = new ListRecord();
				listRecord.setListID(myListRow.getListID());
				listRecord.setListName(myListRow.getName());
				publicLists.addList(listRecord);
			}
			
		} catch (BaseException e) {
			logger.error("Unable to grab lists", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException)
				code = CogniteAPIErrorCode.AuthenticationError;
			throw new CogniteAPIException(code, e.getMessage());
		} finally {
			if (originalContextName != null)
				UserContext.setMyContextName(originalContextName);
		}
		return publicLists;
	}
	
	/**
	 * Retrieve list detail.
	 * 
	 * @param request
	 * @param contextName
	 * @param site
	 *            site short name
	 * @param listID
	 * @param collectionType
	 * @param pageNumber
	 * @param pageSize
	 * @return
	 */
	@GZIP
	@GET
	@Path("/lists/detail")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	public ListDetail getListDetail(@Context HttpServletRequest request,
			@QueryParam("contextName") String contextName,
			@QueryParam("site") String site,
			@QueryParam("listID") Long listID,
			@QueryParam("collectionType") int collectionType,
			@QueryParam("pageNumber") int pageNumber,
			@QueryParam("pageSize") int pageSize) throws CogniteAPIException {
		// Holds the page of records plus the total count and digital error flag.
		ListDetail listDetail = new ListDetail();
		String originalContextName = null;
		try {
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				originalContextName = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}
			ConfigDistrictFacade siteSession = EJBFactory
					.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = siteSession.getSiteIDforSiteShortName(site);
			SessionStoreProxy sessionStore = SessionStoreProxy.getSessionStore(request.getSession(), siteID);
			
			BookListFacade session = EJBFactory.lookup(BookListFacadeBean.class);
			
			// The record offset is pageNumber * pageSize for all three fetches, so page 1 of size
			// 20 starts at 20; any collection type other than 6 or 3 is passed to getTitles as
			// given.
			BookListResult bookListResult = null;
			// 6: digital resources, 3: web sites
			if(collectionType == 6)
				bookListResult = session.getDigitalResources(sessionStore, listID, pageNumber * pageSize, pageSize, 1, false, false);
			else if(collectionType == 3)
				bookListResult = session.getWebSites(sessionStore, listID, pageNumber * pageSize, pageSize, 1, false);
			else
				bookListResult = session.getTitles(sessionStore, listID, pageNumber * pageSize, pageSize, 1, false, collectionType, true);
			
			// The digital error flag is copied before the records, so it is set even when the page
			// is empty.
			listDetail.setDcpiError(bookListResult.isDcpiError());
			
			// Each element is cast to KeywordSearchRecord, for web sites (3) as well as titles and
			// digital resources.
			List results = bookListResult.getResults();
			for(int i = 0; i < results.size(); ++i) {
				Object object = results.get(i);
				TitleRecord titleRecord = null;
				// Digital rows get no detail link and are not viewable; all other rows get a link
				// and are viewable, as in toSearchResults.
				if(collectionType == 6) {
					titleRecord = new TitleRecord((KeywordSearchRecord)object, sessionStore, this);
					titleRecord.setDigitalRecord(true);
					titleRecord.setCanViewTitleDetails(false);
				} else {
					titleRecord = new TitleRecord((KeywordSearchRecord)object, sessionStore, this);
					titleRecord.setTitleDetailsLink(getTitleDetailsLink(contextName,
							sessionStore.getSiteID(), titleRecord));
					titleRecord.setDigitalRecord(false);
					titleRecord.setCanViewTitleDetails(true);
				}
				listDetail.addTitleRecord(titleRecord);
			}
			// The total count covers the whole list, not just this page.
			listDetail.setTitleCount(bookListResult.getTotalCount());
			
		} catch (BaseException e) {
			logger.error("Unable to grab lists", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException)
				code = CogniteAPIErrorCode.AuthenticationError;
			throw new CogniteAPIException(code, e.getMessage());
		} finally {
			if (originalContextName != null)
				UserContext.setMyContextName(originalContextName);
		}
		return listDetail;
	}

	/**
	 * Retrieve list detail for WebPath Express.
	 * 
	 * @param request
	 * @param contextName
	 * @param site
	 *            site short name
	 * @param listID
	 * @param pageNumber
	 * @param pageSize
	 * @return
	 */
	@GZIP
	@GET
	@Path("/lists/wpe/detail")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	public ListDetailOnlineResource getListDetailWPE(@Context HttpServletRequest request,
			@QueryParam("contextName") String contextName,
			@QueryParam("site") String site,
			@QueryParam("listID") Long listID,
			@QueryParam("pageNumber") int pageNumber,
			@QueryParam("pageSize") int pageSize) throws CogniteAPIException {
		ListDetailOnlineResource listDetail = new ListDetailOnlineResource();
		String originalContextName = null;
		try {
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				originalContextName = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}
			ConfigDistrictFacade siteSession = EJBFactory
					.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = siteSession.getSiteIDforSiteShortName(site);
			SessionStoreProxy sessionStore = SessionStoreProxy.getSessionStore(request.getSession(), siteID);
			
			BookListFacade session = EJBFactory.lookup(BookListFacadeBean.class);
			
			// Rows come back as VopacWPECachedRecord; the flag and numeric arguments are passed
			// through unchanged.
			BookListResult bookListResult = session.getOnlineResources(sessionStore, listID, pageNumber * pageSize, pageSize, 1, false, true, 2);
			
			List results = bookListResult.getResults();
			for(int i = 0; i < results.size(); ++i) {
				VopacWPECachedRecord record = (VopacWPECachedRecord) results.get(i);
				// Each element becomes an OnlineResourceRecord with null search ID and position,
				// and its redirect is rebuilt as in searchWPE.
				OnlineResourceRecord title = new OnlineResourceRecord(record.getElement(), null, null);
				title.setRedirectUrl(buildProperWPERedirectURL(sessionStore, title));
				listDetail.addTitleRecord(title);
			}
			listDetail.setTitleCount(bookListResult.getTotalCount());
			
		} catch (BaseException e) {
			logger.error("Unable to grab lists", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException)
				code = CogniteAPIErrorCode.AuthenticationError;
			throw new CogniteAPIException(code, e.getMessage());
		} finally {
			if (originalContextName != null)
				UserContext.setMyContextName(originalContextName);
		}
		return listDetail;
	}

	/**
	 * Retrieve list detail for OneSearch.
	 * 
	 * @param request
	 * @param contextName
	 * @param site
	 *            site short name
	 * @param listID
	 * @param pageNumber
	 * @param pageSize
	 * @return
	 */
	@GZIP
	@GET
	@Path("/lists/onesearch/detail")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	public ListDetailOnlineResource getListDetailOneSearch(@Context HttpServletRequest request,
			@QueryParam("contextName") String contextName,
			@QueryParam("site") String site,
			@QueryParam("listID") Long listID,
			@QueryParam("pageNumber") int pageNumber,
			@QueryParam("pageSize") int pageSize) throws CogniteAPIException {
		ListDetailOnlineResource listDetail = new ListDetailOnlineResource();
		String originalContextName = null;
		try {
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				originalContextName = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}
			ConfigDistrictFacade siteSession = EJBFactory
					.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = siteSession.getSiteIDforSiteShortName(site);
			SessionStoreProxy sessionStore = SessionStoreProxy.getSessionStore(request.getSession(), siteID);
			
			BookListFacade session = EJBFactory.lookup(BookListFacadeBean.class);
			
			BookListResult bookListResult = session.getOneSearch(sessionStore, listID, pageNumber * pageSize, pageSize);
			
			List results = bookListResult.getResults();
			for(int i = 0; i < results.size(); ++i) {
				// Rows are OnlineResourcesListValue objects wrapped directly into
				// OnlineResourceRecord; unlike the WPE list, no redirect URL is rebuilt here.
				OnlineResourcesListValue record = (OnlineResourcesListValue) results.get(i);
				listDetail.addTitleRecord(new OnlineResourceRecord(record));
			}
			listDetail.setTitleCount(bookListResult.getTotalCount());
			
		} catch (BaseException e) {
			logger.error("Unable to grab lists", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException)
				code = CogniteAPIErrorCode.AuthenticationError;
			throw new CogniteAPIException(code, e.getMessage());
		} finally {
			if (originalContextName != null)
				UserContext.setMyContextName(originalContextName);
		}
		return listDetail;
	}

	/**
	 * Retrieve the url to redirect the user to a digital resource.
	 * @param request
	 * @param contextName
	 * @param site
	 * @param dcpiRecordGUID
	 * @param dcpiRecordOwningSiteID
	 * @param isLanvalixShelf
	 * @param fromMobileQuest
	 * @param flrReaderInstalled
	 * @return
	 * @throws CogniteAPIException
	 */
	@GZIP
	@GET
	@Path("/dcpi/redirect")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	public DCPIRedirectResponse getDCPIRedirectURL(@Context HttpServletRequest request,
			@QueryParam("contextName") String contextName,
			@QueryParam("site") String site,
			@QueryParam("dcpiRecordGUID") String dcpiRecordGUID,
			@QueryParam("dcpiRecordOwningSiteID") String dcpiRecordOwningSiteID,
			@QueryParam("isLanvalixShelf") Boolean isLanvalixShelf,
			@QueryParam("fromMobileQuest") Boolean fromMobileQuest,
			@QueryParam("flrReaderInstalled") Boolean flrReaderInstalled) throws CogniteAPIException {
		DCPIRedirectResponse drr = new DCPIRedirectResponse();
		String originalContextName = null;
		try {
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				originalContextName = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}
			ConfigDistrictFacade siteSession = EJBFactory
					.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = siteSession.getSiteIDforSiteShortName(site);
			SessionStoreProxy sessionStore = SessionStoreProxy.getSessionStore(request.getSession(), siteID);

			// A missing isLanvalixShelf flag counts as false, so String.valueOf below yields
			// "false" rather than "null"; fromMobileQuest and flrReaderInstalled are passed on as
			// received, possibly null.
			if (isLanvalixShelf == null)
				isLanvalixShelf = false;
			
			// Lanvalix Shelf resources and the "bogus" record id get no direct redirect; the client has to update
			if (Boolean.TRUE.equals(isLanvalixShelf) || "bogus".equalsIgnoreCase(dcpiRecordGUID))
				throw new CogniteAPIException(
						CogniteAPIErrorCode.ClientUpdateRequired, 
						MessageHelper.formatMessage("MobileAPI_ThereIsANewerVersionOfYourApplicationPleaseUpdateYourApplicationInOrderToUseThisFeature"));
			else
				drr.setUrl(DcpiRedirectForm.buildURL(sessionStore, null, dcpiRecordGUID, dcpiRecordOwningSiteID, String.valueOf(2), contextName, 
					String.valueOf(isLanvalixShelf), fromMobileQuest, flrReaderInstalled));
		} catch (BaseException e) {
			// Failures while building the URL are logged and mapped like the other endpoints, with
			// UnauthorizedAccessException becoming AuthenticationError.
			logger.error("Unable to build Lanvalix Shelf redirect URL", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException)
				code = CogniteAPIErrorCode.AuthenticationError;
			throw new CogniteAPIException(code, e.getMessage());
		} finally {
			if (originalContextName != null)
				UserContext.setMyContextName(originalContextName);
		}
		return drr;
	}

	/**
	 * Retrieve search suggestions.
	 * 
	 * @param request
	 * @param contextName
	 * @param site
	 *            site short name
	 * @param searchString
	 * @return
	 */
	@GZIP
	@GET
	@Path("/search/suggestions")
	@Produces( {MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	public SearchSuggestions getSuggestions(@Context HttpServletRequest request,
			@QueryParam("contextName") String contextName,
			@QueryParam("site") String site,
			@QueryParam("searchString") String searchString) throws CogniteAPIException {
		SearchSuggestions suggestions = new SearchSuggestions();
		String originalContextName = null;
		try {
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				originalContextName = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}
			ConfigDistrictFacade siteSession = EJBFactory
					.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = siteSession.getSiteIDforSiteShortName(site);
			SessionStoreProxy sessionStore = SessionStoreProxy.getSessionStore(request.getSession(), siteID);
			
			// When suggestions are disabled for the site an empty result is returned, and finally
			// still restores the context name.
			if (!sessionStore.isEnableSearchSuggestionsInQuest()) {
				return suggestions;
			}
			
			VopacFacade session = EJBFactory.lookup(VopacFacadeBean.class);
			
			// Each lookup carries the suggestion text as its description and its count in the long
			// ID, narrowed to int; for example ID 12 with description "dinosaurs" gives a count of
			// 12.
			for(LongStringLookup lookup: (List<LongStringLookup>) session.getAutoSuggestTerms(searchString, siteID, sessionStore.getSiteID())) {
				SearchSuggestion suggestion = new SearchSuggestion();
				suggestion.setCount(lookup.getLongID().intValue());
				suggestion.setSuggestion(lookup.getStringDesc());
				suggestions.getSuggestions().add(suggestion);	
			}
		} catch (BaseException e) {
			logger.error("Unable to grab lists", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException)
				code = CogniteAPIErrorCode.AuthenticationError;
			throw new CogniteAPIException(code, e.getMessage());
		} finally {
			if (originalContextName != null)
				UserContext.setMyContextName(originalContextName);
		}
		return suggestions;
	}
}
