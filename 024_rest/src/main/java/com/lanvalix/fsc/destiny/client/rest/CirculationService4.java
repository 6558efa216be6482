/*
 * Serves the version-4 circulation REST endpoints that look up a patron by barcode at one site,
 * overriding scanPatron and patronStatus from CirculationService. Both methods follow the same
 * path. In consortium mode they switch the thread's user context to the requested contextName and
 * restore it in finally. They resolve the site short name to an ID, take the session store for the
 * caller's HTTP session and that site, clear its cached patron, and run searchPatron. An instant
 * hit, or exactly one candidate re-searched by its site barcode, gives full patron details,
 * several candidates give a hit list, and anything else gives an unsuccessful result. Backend
 * exceptions are rethrown as CogniteAPIException with a matching error code.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextNotFoundException;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.client.rest.CogniteAPIException.CogniteAPIErrorCode;
import com.lanvalix.fsc.destiny.client.rest.data.PatronHitListResult;
import com.lanvalix.fsc.destiny.client.rest.data.PatronInfoResult;
import com.lanvalix.fsc.destiny.client.rest.data.ScanPatronResult;
import com.lanvalix.fsc.destiny.session.backoffice.data.FindSitePatronValue;
import com.lanvalix.fsc.destiny.session.backoffice.data.PatronInfoValue;
import com.lanvalix.fsc.destiny.session.backoffice.data.SitePatronDisplayInfoVO;
import com.lanvalix.fsc.destiny.session.backoffice.ejb.PatronSitePatronFindFacade;
import com.lanvalix.fsc.destiny.session.backoffice.ejb.PatronSitePatronFindFacadeBean;
import com.lanvalix.fsc.destiny.session.circulation.data.CircConversationReturn;
import com.lanvalix.fsc.destiny.session.circulation.data.NoteRecord;
import com.lanvalix.fsc.destiny.session.circulation.data.PatronInfoBean;
import com.lanvalix.fsc.destiny.session.circulation.ejb.CircConversation;
import com.lanvalix.fsc.destiny.session.circulation.ejb.CircConversationBean;
import com.lanvalix.fsc.destiny.session.circulation.ejb.PatronNoteFacade;
import com.lanvalix.fsc.destiny.session.circulation.ejb.PatronNoteFacadeBean;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacade;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacadeBean;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.UnauthorizedAccessException;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.FinderException;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

import org.jboss.logging.Logger;
import org.jboss.resteasy.annotations.GZIP;

/**
 * Circulation REST service v4
 */
@Path("/v4/circulation")
@Provider
public class CirculationService4 extends CirculationService {

	/**
	 * Shared by all instances and used only to log failures just before they are rethrown as
	 * CogniteAPIException.
	 */
	private static Logger logger = Logger.getLogger(CirculationService4.class);

	/**
	 * Lookup patron based on provided barcode.
	 * 
	 * @param request
	 * @param contextName
	 * @param site
	 * @param barcode
	 * 
	 * @return patron information
	 */
	@Override
	@GZIP
	@GET
	@Path("/scanpatron")
	@Produces( { "text/xml", "application/json" })
	public ScanPatronResult scanPatron(@Context HttpServletRequest request, @QueryParam("contextName") String contextName, @QueryParam("site") String site,
			@QueryParam("barcode") String barcode) throws CogniteAPIException {

		// The multiple-match and no-match branches fill in this instance, while the single-patron
		// branches replace it with the object built by buildScanPatronResult.
		ScanPatronResult result = new ScanPatronResult();

		// This stays null outside consortium mode, so the finally block restores a context only
		// when one was actually replaced.
		String originalContextName = null;
		try {
			// The request's contextName becomes this thread's context only for the duration of the
			// call, so every lookup below runs against that context.
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				originalContextName = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}

			ConfigDistrictFacade configDistrict = (ConfigDistrictFacade) EJBFactory.lookup(ConfigDistrictFacadeBean.class);
			// The siteID keys the session store below and selects the patron's record at this site
			// when a single candidate is resolved.
			Long siteID = configDistrict.getSiteIDforSiteShortName(site);

			// The store is tied to the caller's HTTP session, so values set here outlive this
			// request, which is why any cached patron is cleared before searching.
			SessionStoreProxy proxy = SessionStoreProxy.getSessionStore(request.getSession(), siteID);

			// assume patrons table limiter has been satisfied already
			proxy.setPatronLookupValue(false, 15);
			// clear any previous patron session
			proxy.setCachedCircPatron(null);

			CircConversation circConversation = (CircConversation) EJBFactory.lookup(CircConversationBean.class);
			// The return is inspected for a PatronInfoBean, meaning an instant hit, and for a
			// candidate list; either may be absent.
			CircConversationReturn ccr = circConversation.searchPatron(proxy, barcode, null, false, false, null);
			PatronInfoBean pib = ccr.getPatronInfoBean();
			List patronList = ccr.getPatronList();
			// A lone candidate counts as a hit. For example, a barcode search with no bean and a
			// list of size 1 goes to the else branch, which resolves that one patron.
			if (pib != null || (patronList != null && patronList.size() == 1)) {
				if (pib != null) {
					result = buildScanPatronResult(proxy, pib);
					result.setSuccess(true);
				} else {
					// A null record means the candidate has no patron record at this site, and the
					// result is marked unsuccessful without throwing.
					SitePatronDisplayInfoVO sitePatronVO = ((FindSitePatronValue) patronList.get(0)).getSitePatronBySiteIDVO(siteID, false);
					if (sitePatronVO != null) {
						// The second search uses the site-specific barcode to obtain a full
						// PatronInfoBean, and only an instant hit is accepted. Because ccr is
						// reassigned, the messages copied below come from this second search.
						ccr = circConversation.searchPatron(proxy, sitePatronVO.getPatronBarcode(), null, false, false, null);
						if (ccr.isSearchWasInstantHit()) {
							result = buildScanPatronResult(proxy, ccr.getPatronInfoBean());
							result.setSuccess(true);
						} else {
							// invalid state
							result.setSuccess(false);
						}
					} else {
						// invalid state
						result.setSuccess(false);
					}
				}
			} else if (patronList != null && patronList.size() > 1) {
				// multiple
				List<PatronHitListResult> matchList = new ArrayList<PatronHitListResult>();
				// Each candidate is wrapped with siteID. Success is true even though no single
				// patron is chosen, leaving the choice to the caller.
				for (int x = 0; x < patronList.size(); x++) {
					matchList.add(new PatronHitListResult((FindSitePatronValue) patronList.get(x), siteID));
				}
				result.setPatronList(matchList);
				result.setSuccess(true);
			} else {
				// A missing bean together with a null or empty list is reported as success false,
				// not as an exception.
				result.setSuccess(false);
			}

			// getAllMessages serves only as an emptiness test, while the list from getMessages is
			// the part that is normalized and returned.
			if (!StringHelper.isEmpty(ccr.getAllMessages())) {
				result.setMessages(normalizeMessages(ccr.getMessages()));
			}

		} catch (ContextNotFoundException e) {
			// An unresolvable context is reported as InvalidParameterValue and is not logged.
			throw new CogniteAPIException(CogniteAPIErrorCode.InvalidParameterValue, e.getMessage());
		} catch (BaseException e) {
			logger.error("Unable to find patron", e);

			CogniteAPIErrorCode error = CogniteAPIErrorCode.Unknown;
			// UnauthorizedAccessException maps to AuthenticationError. Any other BaseException
			// maps to Unknown, which CogniteAPIException.toResponse logs a second time.
			if ((Object) e instanceof UnauthorizedAccessException) {
				error = CogniteAPIErrorCode.AuthenticationError;
			}
			throw new CogniteAPIException(error, e.getMessage());
		} finally {
			// Restoring in finally keeps the thread from carrying the request's context after a
			// return or an exception.
			if (originalContextName != null) {
				// restore original user context
				UserContext.setMyContextName(originalContextName);
			}
		}

		return result;
	}

	/**
	 * Copies identity, checkout counts, overdue counts and fine amounts from the bean into a fresh
	 * result and leaves the success flag for the caller to set. Notes cost an extra EJB lookup, so
	 * they are fetched only when the bean reports that notes exist, and each note's text is
	 * appended in the order getNotes returns it.
	 */
	private ScanPatronResult buildScanPatronResult(SessionStoreProxy proxy, PatronInfoBean pib) throws BaseException {
		ScanPatronResult result = new ScanPatronResult();

		result.setBarcode(pib.getPatronBarcode());
		result.setLastFirstMiddleName(pib.getPatron().getLastFirstMiddleName());
		result.setPatronID(pib.getPatronID());
		result.setPatronPictureFileName(pib.getPatronPicture());
		result.setPatronType(pib.getPatronTypeDescription());

		result.setLibraryCheckouts(pib.getPatronNumLibraryCheckouts());
		result.setTextbookCheckouts(pib.getPatronNumTextbookCheckouts());
		result.setAssetCheckouts(pib.getPatronNumAssetCheckouts());
		result.setLibraryOverdues(pib.getPatronNumLibraryOverdues());
		result.setTextbookOverdues(pib.getPatronNumTextbookOverdues());
		result.setAssetOverdues(pib.getPatronNumAssetOverdues());
		result.setLibraryFines(pib.getFineAmountLibrary());
		result.setTextbookFines(pib.getFineAmountTextbook());
		result.setAssetFines(pib.getFineAmountAsset());

		// include patron notes if the patron has any
		if (pib.isHasNotes()) {
			PatronNoteFacade patronNote = (PatronNoteFacade) EJBFactory.lookup(PatronNoteFacadeBean.class);
			List nrList = patronNote.getNotes(proxy, pib.getPatronID(), true);
			for (int x = 0; x < nrList.size(); x++) {
				NoteRecord nr = (NoteRecord) nrList.get(x);
				result.addPatronNote(nr.getText());
			}
		}

		return result;
	}

	/**
	 * Lookup patron status based on provided barcode.
	 * 
	 * @param request
	 * @param contextName
	 * @param site
	 * @param barcode
	 * 
	 * @return patron information
	 */
	@Override
	@GZIP
	@GET
	@Path("/patronstatus")
	@Produces( { "text/xml", "application/json" })
	public PatronInfoResult patronStatus(@Context HttpServletRequest request, @QueryParam("contextName") String contextName, @QueryParam("site") String site,
			@QueryParam("barcode") String barcode) throws CogniteAPIException {

		// Every branch of the if chain below assigns this, using either a full status, a hit list
		// or patronNotFound.
		PatronInfoResult result = null;
		PatronInfoValue patronInfoValue = null;

		String originalContextName = null;
		try {
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				originalContextName = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}

			ConfigDistrictFacade configDistrict = (ConfigDistrictFacade) EJBFactory.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = configDistrict.getSiteIDforSiteShortName(site);

			SessionStoreProxy proxy = SessionStoreProxy.getSessionStore(request.getSession(), siteID);

			// assume patrons table limiter has been satisfied already
			proxy.setPatronLookupValue(false, 15);

			// clear any previous patron session
			proxy.setCachedCircPatron(null);

			CircConversation circConversation = (CircConversation) EJBFactory.lookup(CircConversationBean.class);
			CircConversationReturn ccr = circConversation.searchPatron(proxy, barcode, null, false, false, null);
			PatronInfoBean pib = ccr.getPatronInfoBean();
			List patronList = ccr.getPatronList();
			if (pib != null || (patronList != null && patronList.size() == 1)) {
				// The find facade is looked up only once a single patron is known.
				PatronSitePatronFindFacade patronSitePatronFind = (PatronSitePatronFindFacade) EJBFactory.lookup(PatronSitePatronFindFacadeBean.class);
				if (pib != null) {
					// The full status is loaded by patron ID. The renewable flags are then set on
					// its library checkouts before PatronInfoResult is built, so the result sees
					// those flags.
					patronInfoValue = patronSitePatronFind.getPatronInformation(proxy, ccr.getPatronInfoBean().getPatronID(), null, true);
					circConversation.setCopyIsRenewableFlagOnCopyInfoBeans(proxy, patronInfoValue.getLibraryCheckouts(), true, true);
					result = new PatronInfoResult(proxy, patronInfoValue);
					result.setSuccess(true);
				} else {
					SitePatronDisplayInfoVO sitePatronVO = ((FindSitePatronValue) patronList.get(0)).getSitePatronBySiteIDVO(siteID, false);
					if (sitePatronVO != null) {
						ccr = circConversation.searchPatron(proxy, sitePatronVO.getPatronBarcode(), null, false, false, null);
						if (ccr.isSearchWasInstantHit()) {
							// This repeats the instant-hit path, using the patron ID from the
							// second, site-barcode search.
							patronInfoValue = patronSitePatronFind.getPatronInformation(proxy, ccr.getPatronInfoBean().getPatronID(), null, true);
							circConversation.setCopyIsRenewableFlagOnCopyInfoBeans(proxy, patronInfoValue.getLibraryCheckouts(), true, true);
							result = new PatronInfoResult(proxy, patronInfoValue);
							result.setSuccess(true);
						} else {
							// invalid state
							result = PatronInfoResult.patronNotFound();
						}
					} else {
						// invalid state
						result = PatronInfoResult.patronNotFound();
					}
				}
			} else if (patronList != null && patronList.size() > 1) {
				// multiple
				List<PatronHitListResult> matchList = new ArrayList<PatronHitListResult>();
				for (int x = 0; x < patronList.size(); x++) {
					matchList.add(new PatronHitListResult((FindSitePatronValue) patronList.get(x), siteID));
				}
				// A hit list is returned on an otherwise empty result marked successful.
				result = new PatronInfoResult();
				result.setPatronList(matchList);
				result.setSuccess(true);
			} else {
				result = PatronInfoResult.patronNotFound();
			}

		} catch (BaseException e) {
			// The barcode is included in the log so a failed lookup can be traced. BaseException
			// is mapped the same way as in scanPatron.
			logger.error("Unable to find patron status (patronBarcode: " + barcode + ")", e);

			CogniteAPIErrorCode error = CogniteAPIErrorCode.Unknown;
			if ((Object) e instanceof UnauthorizedAccessException) {
				error = CogniteAPIErrorCode.AuthenticationError;
			}
			throw new CogniteAPIException(error, e.getMessage());
		} catch (EJB3FinderException e) {
			logger.error("Unable to find patron status (patronBarcode: " + barcode + ")", e);
			throw new CogniteAPIException(CogniteAPIErrorCode.NotFound, e.getMessage());
		} catch (FinderException e) {
			logger.error("Unable to find patron status (patronBarcode: " + barcode + ")", e);
			throw new CogniteAPIException(CogniteAPIErrorCode.NotFound, e.getMessage());
		} finally {
			if (originalContextName != null) {
				// restore original user context
				UserContext.setMyContextName(originalContextName);
			}
		}

		return result;
	}

}
