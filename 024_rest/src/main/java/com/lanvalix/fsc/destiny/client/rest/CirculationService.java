/*
 * Exposes circulation operations (patron status, copy status, check-in, patron scan and check-out)
 * as GET endpoints under /v3/circulation that return XML or JSON. Every endpoint follows the same
 * order. It switches the consortium context when consortium mode is on, turns the site short code
 * into a site ID, and gets the session store for the HTTP session and that site. It then calls the
 * circulation and cataloging facades, builds a result object, and restores the prior context in a
 * finally block. Checked failures are rethrown as CogniteAPIException, which this class also turns
 * into HTTP responses through its Throwable exception mapper. The check-in, scan and check-out
 * endpoints share normalizeMessages to reduce HTML circulation messages to plain text.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.MessageHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextNotFoundException;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.client.common.TitlePeekManager;
import com.lanvalix.fsc.destiny.client.rest.CogniteAPIException.CogniteAPIErrorCode;
import com.lanvalix.fsc.destiny.client.rest.data.CheckinResult;
import com.lanvalix.fsc.destiny.client.rest.data.CheckoutResult;
import com.lanvalix.fsc.destiny.client.rest.data.CopyInfoResult;
import com.lanvalix.fsc.destiny.client.rest.data.ItemInfo;
import com.lanvalix.fsc.destiny.client.rest.data.NoteResult;
import com.lanvalix.fsc.destiny.client.rest.data.PatronInfoResult;
import com.lanvalix.fsc.destiny.client.rest.data.ScanPatronResult;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyNoteVO;
import com.lanvalix.fsc.destiny.session.backoffice.data.FindSitePatronValue;
import com.lanvalix.fsc.destiny.session.backoffice.data.PatronInfoValue;
import com.lanvalix.fsc.destiny.session.backoffice.ejb.PatronSitePatronFindFacade;
import com.lanvalix.fsc.destiny.session.backoffice.ejb.PatronSitePatronFindFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.data.TitleDetailsVopacValue;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.CopyInfoFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.CopyInfoFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.VopacFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.VopacFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.CopyStatusValue;
import com.lanvalix.fsc.destiny.session.circulation.data.CircConversationReturn;
import com.lanvalix.fsc.destiny.session.circulation.data.CircMessage;
import com.lanvalix.fsc.destiny.session.circulation.data.CopyInfoBean;
import com.lanvalix.fsc.destiny.session.circulation.data.NoteRecord;
import com.lanvalix.fsc.destiny.session.circulation.data.PatronInfoBean;
import com.lanvalix.fsc.destiny.session.circulation.ejb.CircConversation;
import com.lanvalix.fsc.destiny.session.circulation.ejb.CircConversationBean;
import com.lanvalix.fsc.destiny.session.circulation.ejb.CopyNoteFacade;
import com.lanvalix.fsc.destiny.session.circulation.ejb.CopyNoteFacadeBean;
import com.lanvalix.fsc.destiny.session.circulation.ejb.PatronNoteFacade;
import com.lanvalix.fsc.destiny.session.circulation.ejb.PatronNoteFacadeBean;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.common.data.CopyFindVO;
import com.lanvalix.fsc.destiny.session.common.ejb.CopyFindFacade;
import com.lanvalix.fsc.destiny.session.common.ejb.CopyFindFacadeBean;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacade;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacadeBean;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.UnauthorizedAccessException;
import com.lanvalix.fsc.lucenehelper.BadKeywordSearchException;

import java.util.ArrayList;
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

import org.apache.commons.lang3.StringEscapeUtils;
import org.jboss.logging.Logger;
import org.jboss.resteasy.annotations.GZIP;

@Path("/v3/circulation")
@Provider
public class CirculationService implements ExceptionMapper<Throwable> {

	private static Logger logger = Logger.getLogger(CirculationService.class);

	/**
	 * Injected by JAX-RS; toResponse reads the Accept header from it so error bodies come back in
	 * the format the caller asked for.
	 */
	@Context
	private HttpHeaders requestHeaders;
	
	/**
	 * Builds the error response in two stages. DestinyAuthService gets the first chance, and a
	 * null result means it did not handle the exception. Otherwise a CogniteAPIException is taken
	 * from the exception itself or from its direct cause, and anything else becomes an Unknown
	 * error.
	 */
	public Response toResponse(final Throwable e) {
		
		
		Response response = DestinyAuthService.mapException(e);

		if (response == null) {
			CogniteAPIException apiException;
			if (e instanceof CogniteAPIException) {
				apiException = (CogniteAPIException) e;
			} else if (e.getCause() != null && e.getCause() instanceof CogniteAPIException) {
				apiException = (CogniteAPIException) e.getCause();
			} else {
				// Only exceptions that are not CogniteAPIExceptions are logged here, with their
				// stack trace, before being replaced by a generic Unknown error whose message
				// hides the original.
				logger.error("An unexpected error has occurred", e);
				apiException = new CogniteAPIException(CogniteAPIErrorCode.Unknown, "Unknown Error");
			}

			response = apiException.toResponse(logger, FSCServiceHelper.getAcceptHeader(requestHeaders));
		}

		return response;
	}
	
	public static final String ATTRIBUTE_SESSION_STORE = "CatalogViewService.SessionStore";

	public static final String ATTRIBUTE_ORIG_CONTEXT = "CatalogViewService.OrigContext";
	
	@GZIP
	@GET
	@Path("/patronstatus")
	@Produces({"text/xml", "application/json"})
	public PatronInfoResult patronStatus(
			@Context HttpServletRequest request, 
			@QueryParam("contextName") String contextName, 
			@QueryParam("site") String siteCode,
			@QueryParam("barcode") String patronBarcode) throws CogniteAPIException {
		
		PatronInfoResult pir = null;
		String origContext = null;
		
		try {
			// In consortium mode the thread's context name is replaced by the requested one so
			// that every later facade call runs against that member; the old name is kept for the
			// finally block.
			boolean isConsortium = ContextManager.getContextManager().isInConsortiumMode();
			
			if (isConsortium) {
				origContext = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}
			
			// Every later lookup is keyed by this numeric site ID, so an unknown site code affects
			// all following calls.
			Long siteID = ((ConfigDistrictFacade) EJBFactory.lookup(ConfigDistrictFacadeBean.class)).getSiteIDforSiteShortName(siteCode);
			
			// The session store ties the HTTP session to the site and is passed to every facade
			// call below.
			SessionStoreProxy s = SessionStoreProxy.getSessionStore(request.getSession(), siteID);
		
			PatronSitePatronFindFacade fosFacade = EJBFactory.lookup(PatronSitePatronFindFacadeBean.class);
			
			List<FindSitePatronValue> patrons = fosFacade.findPatronByBarcodeAndSite(s, siteID, patronBarcode);
			if (patrons != null && patrons.size() > 0) {
				// When several patrons share the barcode at the site, only the first one returned
				// is used.
				FindSitePatronValue fspv = patrons.get(0);
				
				PatronInfoValue piv = fosFacade.getPatronInformation(s, fspv.getPatronID(), null, true);
				
				CircConversation conv = EJBFactory.lookup(CircConversationBean.class);
				// The renewable flag is set on the library checkout beans before PatronInfoResult
				// is built, so the result reflects renewability.
				conv.setCopyIsRenewableFlagOnCopyInfoBeans(s, piv.getLibraryCheckouts(), true, true);
				pir = new PatronInfoResult(s, piv);
			
				pir.setSuccess(true);
			
			} else {
				pir = PatronInfoResult.patronNotFound();
			}
			
			
		
		} catch (BaseException e) {
			// BaseException is mapped to AuthenticationError only when it is an
			// UnauthorizedAccessException; every other BaseException becomes Unknown.
			logger.error("Unable to find patron status (patronBarcode: " + patronBarcode + ")", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException) {
				code = CogniteAPIErrorCode.AuthenticationError;
			}
			throw new CogniteAPIException(code, e.getMessage());
			
		} catch (EJB3FinderException e) {
			logger.error("Unable to find patron status (patronBarcode: " + patronBarcode + ")", e);
			// Finder failures, in both forms, are reported as NotFound rather than Unknown.
			throw new CogniteAPIException(CogniteAPIErrorCode.NotFound, e.getMessage());
		} catch (FinderException e) {
			logger.error("Unable to find patron status (patronBarcode: " + patronBarcode + ")", e);
			throw new CogniteAPIException(CogniteAPIErrorCode.NotFound, e.getMessage());
		} finally {
			// The context is restored only when a prior name was captured, which happens only in
			// consortium mode.
			if (origContext != null) {
				UserContext.setMyContextName(origContext);
			}
		}
		
		return pir;
	}
	
	@GZIP
	@GET
	@Path("/copystatus")
	@Produces({"text/xml", "application/json"})
	public CopyInfoResult copyStatus(
			@Context HttpServletRequest request, 
			@QueryParam("contextName") String contextName, 
			@QueryParam("site") String siteCode,
			@QueryParam("collectionType") int collectionType,
			@QueryParam("barcode") String copyBarcode) throws CogniteAPIException {
		
		CopyInfoResult cis = null;
		String priorContextName = null;
		
		try {
			boolean isConsortium = ContextManager.getContextManager().isInConsortiumMode();
			
			if (isConsortium) {
				priorContextName = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}
			
			Long siteID = ((ConfigDistrictFacade) EJBFactory.lookup(ConfigDistrictFacadeBean.class)).getSiteIDforSiteShortName(siteCode);
			SessionStoreProxy s = SessionStoreProxy.getSessionStore(request.getSession(), siteID);
					
			CopyFindFacade cff = EJBFactory.lookup(CopyFindFacadeBean.class);
		
			boolean forCirc = false;
			
			// The raw result list is cast element by element to CopyFindVO, and only the first
			// match is used.
			List results = cff.copyFindUsingEntity(s, copyBarcode, collectionType, 1, false, forCirc, false, 1, false).getResults();
		
			if (results.size() > 0) {
				CopyFindVO cfv = (CopyFindVO) results.get(0);
				
				CopyInfoFacade cifacade = EJBFactory.lookup(CopyInfoFacadeBean.class);
				CopyStatusValue csv = cifacade.getCopyStatusInformation(s, cfv.getCopyID());
				
				CopyNoteFacade copyNoteFacade = EJBFactory.lookup(CopyNoteFacadeBean.class);
				boolean forCheckin = false;
				// With forCheckin false, the notes fetched are those meant for a status view
				// rather than those shown at check-in.
				List<CopyNoteVO> notes = copyNoteFacade.getNotes(cfv.getCopyID(), forCheckin);
				
				
				cis = new CopyInfoResult(csv, notes, siteID);
				cis.setSuccess(true);
			} else {
				cis = CopyInfoResult.copyNotFound();
			}
	
		} catch (BadKeywordSearchException e) {
			// A bad keyword search is treated as not found and is neither logged nor rethrown; the
			// finally block still restores the context even though this returns from inside the
			// catch.
			return CopyInfoResult.copyNotFound();
		} catch (BaseException e) {
			
			logger.error("Unable to locate copy with barcode: (" + copyBarcode + ") at site: (" + siteCode + ")", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException) {
				code = CogniteAPIErrorCode.AuthenticationError;
			}
			throw new CogniteAPIException(code, e.getMessage());
			
		} finally {
			if (priorContextName != null) {
				UserContext.setMyContextName(priorContextName);
			}
		}
		
		return cis;
	}
	

	@GZIP
	@GET
	@Path("/checkin")
	@Produces({"text/xml", "application/json"})
	public CheckinResult checkin(
			@Context HttpServletRequest request, 
			@QueryParam("contextName") String contextName, 
			@QueryParam("site") String siteCode,
			@QueryParam("collectionType") int collectionType,
			@QueryParam("barcode") String copyBarcode, 
			@QueryParam("inLibraryUse") boolean inLibraryUse) throws CogniteAPIException {
		
		
		CheckinResult cr = new CheckinResult();
		String origDestinyContext = null;
		
		try {
			
			// switch destiny context if in consortium mode
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				origDestinyContext = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}
			
			Long siteID = ((ConfigDistrictFacade) EJBFactory.lookup(ConfigDistrictFacadeBean.class)).getSiteIDforSiteShortName(siteCode);
			
			SessionStoreProxy s = SessionStoreProxy.getSessionStore(request.getSession(), siteID);
			// The device ID is set on the session store before the check-in conversation uses it.
			s.setMiniDestinyDeviceID(999);
			
			CircConversation cc = EJBFactory.lookup(CircConversationBean.class);
			boolean isAutoTransaction = false;
			CircConversationReturn resp = cc.scanCopyForCheckIn_FromMobileAppAPI(s, copyBarcode, inLibraryUse, collectionType, null, isAutoTransaction, siteID);
			
			String messages = resp.getAllMessages();
			CopyInfoBean cib = resp.getCopyInfoBean();
			// Check-in counts as failed when the messages contain either localized "available"
			// text or no copy bean came back. For example, scanning a copy that is already on the
			// shelf gives that message, so success is false but the messages are still returned
			// below. The match relies on the same message resources producing identical text.
			if (StringHelper.contains(messages, MessageHelper.formatMessage("CircMainBean_ItemIsAvailable")) 
					|| StringHelper.contains(messages, MessageHelper.formatMessage("CircMainBean_CopyIsAvailable"))
					|| cib == null) {
				cr.setSuccess(false);
			} else {
				ItemInfo info = new ItemInfo();
				info.setBarcode(cib.getCopyBarcode());
				info.setBibID(cib.getBibID());
				
				// Collection type 4 skips the title lookup and always gets the default cover;
				// every other type resolves a cover from the title details.
				if (4 != collectionType) {
			
					VopacFacade vf = EJBFactory.lookup(VopacFacadeBean.class);
		        	TitleDetailsVopacValue tdv = vf.getVopacTitleDetails(s, info.getBibID());
		        	
		        	TitlePeekManager tpm = TitlePeekManager.getTitlePeekManager();
		        	boolean imageSet = false;
		        	// With title peek allowed, a library-supplied picture filename wins and marks
		        	// the image as set. Otherwise the title-peek path is built from the ISBN.
		        	// Without title peek the cover URL stays empty here.
		        	if (s.allowTitlePeek()) {
		        		if (!StringHelper.isEmptyOrWhitespace(tdv.getImageFilename())) {
		        			info.setCoverURL(URLHelper.getLibraryPictureURL(tdv.getImageFilename()));
		        			imageSet = true;
		        		} else {
		        			info.setCoverURL(tpm.getPathToImage(s, tdv.getMultiTitlePeekISBN(), s.getSiteCustomerNumber(), 4, 4));
		        		}
		        		
		        	}
		        
		        	
					// When no library picture was used, the default cover replaces an empty URL or
					// one whose ISBN isISBNOneByte flags.
					if (!imageSet) {
						if (StringHelper.isEmpty(info.getCoverURL())
								|| tpm.isISBNOneByte(tdv.getMultiTitlePeekISBN())) {
							info.setCoverURL("/images/template/cognite_default_cover_large.png");
						}
					}

				} else {
					info.setCoverURL("/images/template/cognite_default_cover_large.png");
				}				
	        	
	        	
	        	// The locale helper is read after the context switch, so dates are formatted for
	        	// the requested context.
	        	LocaleHelper lh = UserContext.getMyContextLocaleHelper();
	        	// The check-in response's due date is used here, unlike checkout, which reads the
	        	// due date from the copy bean.
	        	info.setDueDate(lh.formatDate(resp.getDateDue()));
	        	info.setMaterialType(cib.getMaterialType());
	        	info.setTitle(cib.getCopyTitle());
				
				cr.setInfo(info);
				cr.setSuccess(true);
			} 
			
			// Messages are normalized and attached whether or not the check-in succeeded.
			cr.setMessages(normalizeMessages(resp.getMessages()));
			
			// Notes are attached whenever a copy bean and copy ID exist, including on a failed
			// check-in, so the caller sees them in both cases.
			if (cib != null) {
				Long copyID = cib.getCopyID();
				
				if (copyID != null) {
					CopyNoteFacade copyNoteFacade = EJBFactory.lookup(CopyNoteFacadeBean.class);
					boolean forCheckin = true;
					List<CopyNoteVO> notes = copyNoteFacade.getNotes(copyID, forCheckin);
					if (notes != null && !notes.isEmpty()) {
						for (CopyNoteVO note: notes) {
							NoteResult nr = new NoteResult(note);
							cr.addNoteResult(nr);
						}
					}
				}
			}
			
			
		} catch (ContextNotFoundException e) {
			// A context that cannot be found is reported as an invalid parameter; this catch comes
			// before the BaseException handler so it takes precedence.
			throw new CogniteAPIException(CogniteAPIErrorCode.InvalidParameterValue, e.getMessage());
		} catch (BaseException e) {
			logger.error("Unable checkin copy", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException) {
				code = CogniteAPIErrorCode.AuthenticationError;
			}
			throw new CogniteAPIException(code, e.getMessage());
			
		} finally {
			if (origDestinyContext != null) {
				UserContext.setMyContextName(origDestinyContext);
			}
		}
		

		return cr;
	}
	
	/**
	 * Returns null for a null list. The CircMessage objects are changed in place and the returned
	 * list holds a subset of the same instances, so the input list also sees the rewritten text.
	 * Each message text must be non-null, since it seeds a StringBuilder.
	 */
	public static List<CircMessage> normalizeMessages(List<CircMessage> messages) {
		// Strip the NotesBox table and the anchor tag from each message;
		// only messages containing a list item are kept, reduced to its text
		List<CircMessage> mList = null;
		if (messages != null) {
			mList = new ArrayList<CircMessage>();
			for (int i = 0; i < messages.size(); i++) {
				CircMessage cm = messages.get(i);
				String msgText = cm.getMessage();
				
				String startNoteBoxTag = "<table id=\"NotesBox\"";
				String endNoteBoxTag = "</table>";
				
				StringBuilder builder = new StringBuilder(msgText);
				// Only the first NotesBox table is removed, from its opening tag through the first
				// closing table tag found in the text.
				int sIndex = builder.indexOf(startNoteBoxTag);
				if (sIndex >= 0) {
					int eIndex = builder.indexOf(endNoteBoxTag);
					if (eIndex >= 0) {
						builder.replace(sIndex, eIndex + endNoteBoxTag.length(), "");
						msgText = builder.toString().trim();
					}
				}
				
				String anchorTagStart = "<a href";
				String anchorTagEnd = "</a>";
				
				builder = new StringBuilder(msgText);
				// Likewise only the first anchor is removed, together with its link text. For
				// example, "Done.<a href='x'>Details</a><ul><li>Due &amp; fees</li></ul>" becomes
				// "Done.<ul><li>Due &amp; fees</li></ul>".
				sIndex = builder.indexOf(anchorTagStart);
				if (sIndex >= 0) {
					int eIndex = builder.indexOf(anchorTagEnd);
					if (eIndex >= 0) {
						builder.replace(sIndex, eIndex + anchorTagEnd.length(), "");
						msgText = builder.toString().trim();
					}
				}
				
				// Keep only the text of the list item, without HTML
				if (StringHelper.contains(msgText, "<li>")) {
					// Line breaks are converted before the list item is extracted, so breaks
					// inside the item survive as newlines.
					msgText = StringHelper.replaceAll(msgText, "<br>", "\n");
			
					// Adding 4 skips the "<li>" tag itself. Continuing the example gives "Due
					// &amp; fees", and unescaping then gives "Due & fees". A message without
					// "<li>" is dropped from the result entirely.
					msgText = msgText.substring(msgText.indexOf("<li>") + 4, msgText.indexOf("</li>"));
					// Removes the localized suggestion about search limiters from the item text.
					msgText = StringHelper.replaceAll(msgText, MessageHelper.formatMessage("CircConversationBean_YouMayNeedToModifyYourSearchLimiters"), "");
					msgText = StringEscapeUtils.unescapeHtml4(msgText);
					msgText = msgText.trim();
					cm.setMessage(msgText);
					mList.add(cm);
				}
				
			}
		}
		return mList;
	}
	
	@GZIP
	@GET
	@Path("/scanpatron")
	@Produces({"text/xml", "application/json"})
	public ScanPatronResult scanPatron(
			@Context HttpServletRequest request, 
			@QueryParam("contextName") String contextName, 
			@QueryParam("site") String siteCode,
			@QueryParam("barcode") String patronBarcode) throws CogniteAPIException {
	
		ScanPatronResult cpr = new ScanPatronResult();
		String origDestinyContext = null;
		
		try {
			
			// switch destiny context if in consortium mode
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				origDestinyContext = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}
			
			Long siteID = ((ConfigDistrictFacade) EJBFactory.lookup(ConfigDistrictFacadeBean.class)).getSiteIDforSiteShortName(siteCode);
			
			SessionStoreProxy s = SessionStoreProxy.getSessionStore(request.getSession(), siteID);
			
			CircConversation cc = EJBFactory.lookup(CircConversationBean.class);
			
			s.setPatronLookupValue(true, 1);
			// The cached circulation patron is cleared before the search, so a patron left over
			// from an earlier scan is not reused.
			s.setCachedCircPatron(null);
			CircConversationReturn ccr = cc.searchPatron(s, patronBarcode, null, false, false, null);
			
			PatronInfoBean pib = ccr.getPatronInfoBean();
			if (pib != null) {				
				cpr.setBarcode(pib.getPatronBarcode());
				cpr.setLastFirstMiddleName(pib.getPatron().getLastFirstMiddleName());
				cpr.setPatronID(pib.getPatronID());
				cpr.setPatronPictureFileName(pib.getPatronPicture());
				cpr.setPatronType(pib.getPatronTypeDescription());
				
				cpr.setLibraryCheckouts(pib.getPatronNumLibraryCheckouts());
				cpr.setTextbookCheckouts(pib.getPatronNumTextbookCheckouts());
				cpr.setAssetCheckouts(pib.getPatronNumAssetCheckouts());
				
				cpr.setLibraryOverdues(pib.getPatronNumLibraryOverdues());
				cpr.setTextbookOverdues(pib.getPatronNumTextbookOverdues());
				cpr.setAssetOverdues(pib.getPatronNumAssetOverdues());
				
				cpr.setLibraryFines(pib.getFineAmountLibrary());
				cpr.setTextbookFines(pib.getFineAmountTextbook());
				cpr.setAssetFines(pib.getFineAmountAsset());
				
				// Notes are fetched only when the patron bean says notes exist; with mostUrgent
				// true, only the most urgent ones are requested.
				if (pib.isHasNotes()) {
					PatronNoteFacade patronNoteFacade = EJBFactory.lookup(PatronNoteFacadeBean.class);
					boolean mostUrgent = true;
					List<NoteRecord> notes = patronNoteFacade.getNotes(s, pib.getPatronID(), mostUrgent);
					for (int i = 0; i < notes.size(); i++) {
						NoteRecord note = notes.get(i);
						cpr.addPatronNote(note.getText());
					}
				}
				
				cpr.setSuccess(true);
			} else {
				cpr.setSuccess(false);
			}
			
			// Messages are set only when there is some message text; otherwise the result keeps
			// its default messages.
			if (!StringHelper.isEmpty(ccr.getAllMessages())) {
				cpr.setMessages(normalizeMessages(ccr.getMessages()));
			}
			
			
		} catch (ContextNotFoundException e) {
			throw new CogniteAPIException(CogniteAPIErrorCode.InvalidParameterValue, e.getMessage());
		} catch (BaseException e) {
			logger.error("Unable to find patron", e);
			CogniteAPIErrorCode code = CogniteAPIErrorCode.Unknown;
			if (e instanceof UnauthorizedAccessException) {
				code = CogniteAPIErrorCode.AuthenticationError;
			}
			throw new CogniteAPIException(code, e.getMessage());
			
		} finally {
			if (origDestinyContext != null) {
				UserContext.setMyContextName(origDestinyContext);
			}
		}
		
		return cpr; 

	}
	
	@GZIP
	@GET
	@Path("/checkout")
	@Produces({"text/xml", "application/json"})
	public CheckoutResult checkout(
			@Context HttpServletRequest request, 
			@QueryParam("contextName") String contextName, 
			@QueryParam("site") String siteCode,
			@QueryParam("collectionType") int collectionType,
			@QueryParam("barcode") String copyBarcode, 
			@QueryParam("overrideBlocks") boolean overrideBlocks,
			@QueryParam("patronID") Long patronID) throws CogniteAPIException {
							
		CheckoutResult cr = new CheckoutResult();
		String origDestinyContext = null;
		
		try {
			
			// switch destiny context if in consortium mode
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				origDestinyContext = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}
						
			Long siteID = ((ConfigDistrictFacade) EJBFactory.lookup(ConfigDistrictFacadeBean.class)).getSiteIDforSiteShortName(siteCode);
			
			SessionStoreProxy s = SessionStoreProxy.getSessionStore(request.getSession(), siteID);
			
			// The cached patron is reused only when its ID equals the requested one. Otherwise it
			// is rebuilt for patronID, with the previous cached bean passed along, and stored back
			// for later scans in the same session.
			if (s.getCachedCircPatron() == null || !s.getCachedCircPatron().getPatronID().equals(patronID)) {
				s.setCachedCircPatron(PatronInfoBean.getPatronInfoBean(s, patronID, s.getCachedCircPatron(), false, null));
			} 
			
			String barcode2 = null;
			int copiesScanned = 0;
			String callNumber = null;
			boolean holdOverrideAllowed = false;
			boolean allowSubstituteOverride = false;
			boolean allowedToCirculateOverride = false;
			boolean allowHoldOverride = false;
			boolean isAutoTransaction = true;
			CircConversation cc = EJBFactory.lookup(CircConversationBean.class);
			// Unlike check-in, this runs as an auto transaction, and every override except
			// overrideBlocks is off.
			CircConversationReturn resp = cc.scanForCheckOut(s, copyBarcode, 3, overrideBlocks, collectionType, barcode2, 
					copiesScanned, callNumber, holdOverrideAllowed, allowSubstituteOverride, allowedToCirculateOverride, 
					allowHoldOverride, null, isAutoTransaction, false, null);
			
			cr.setMessages(normalizeMessages(resp.getMessages()));
			// Success comes straight from the conversation's checkout flag; item details, counts
			// and notes are filled in only when it is true.
			cr.setSuccess(resp.isProcessCheckoutSuccess());
			
			if (cr.isSuccess()) {
				ItemInfo info = new ItemInfo();
				info.setBarcode(resp.getCopyInfoBean().getCopyBarcode());
				info.setBibID(resp.getCopyInfoBean().getBibID());
				
				// Checkout counts are read from the patron bean in the conversation response
				// rather than from the session cache.
				cr.setAssetCheckouts(resp.getPatronInfoBean().getPatronNumAssetCheckouts());
				cr.setLibraryCheckouts(resp.getPatronInfoBean().getPatronNumLibraryCheckouts());
				cr.setTextbookCheckouts(resp.getPatronInfoBean().getPatronNumTextbookCheckouts());
		
				if (4 != collectionType) {
					VopacFacade vf = EJBFactory.lookup(VopacFacadeBean.class);
		        	TitleDetailsVopacValue tdv = vf.getVopacTitleDetails(s, info.getBibID());
		        	TitlePeekManager tpm = TitlePeekManager.getTitlePeekManager();
					boolean imageSet = false;
		        	if (s.allowTitlePeek()) {
		        		if (!StringHelper.isEmptyOrWhitespace(tdv.getImageFilename())) {
		        			info.setCoverURL(URLHelper.getLibraryPictureURL(tdv.getImageFilename()));
		        			imageSet = true;
		        		} else {
		        			info.setCoverURL(tpm.getPathToImage(s, tdv.getMultiTitlePeekISBN(), s.getSiteCustomerNumber(), 4, 4));
		        		}
		        		
		        	}	
		        	
		        	
					if (!imageSet) {
						if (StringHelper.isEmpty(info.getCoverURL())
								|| tpm.isISBNOneByte(tdv.getMultiTitlePeekISBN())) {
							info.setCoverURL("/images/template/cognite_default_cover_large.png");
						}
					}

				} else {
					info.setCoverURL("/images/template/cognite_default_cover_large.png");
				}
				
				
	        	
		        
	        	
	        	LocaleHelper lh = UserContext.getMyContextLocaleHelper();
	        	// A copy with no due date is reported with the UNLIMITED_DUE_DATE text instead of
	        	// a formatted date.
	        	if (resp.getCopyInfoBean().getCopyDueDate() != null) {
	        		info.setDueDate(lh.formatDate(resp.getCopyInfoBean().getCopyDueDate()));
	        	} else {
	        		// Unlimited loans support
	        		info.setDueDate(UNLIMITED_DUE_DATE);
	        	}
	        	
	        	info.setMaterialType(resp.getCopyInfoBean().getMaterialType());
	        	info.setTitle(resp.getCopyInfoBean().getCopyTitle());
				
				cr.setInfo(info);
				
				Long copyID = resp.getCopyInfoBean().getCopyID();
				CopyNoteFacade copyNoteFacade = EJBFactory.lookup(CopyNoteFacadeBean.class);
				boolean forCheckin = true;
				// Notes are fetched with forCheckin true, the same set that check-in returns.
				List<CopyNoteVO> notes = copyNoteFacade.getNotes(copyID, forCheckin);
				if (notes != null && !notes.isEmpty()) {
					for (CopyNoteVO note: notes) {
						NoteResult nr = new NoteResult(note);
						cr.addNoteResult(nr);
					}
				}

				
			} 
			
			
		} catch (ContextNotFoundException e) {
			throw new CogniteAPIException(CogniteAPIErrorCode.InvalidParameterValue, e.getMessage());
		} catch (BaseException e) {
			logger.error("Unable to find copy to checkout", e);
			// Unlike the other endpoints, failures here default to NotFound. The real cause is
			// also checked, so a wrapped UnauthorizedAccessException still becomes
			// AuthenticationError.
			CogniteAPIErrorCode code = CogniteAPIErrorCode.NotFound;
			if (e instanceof UnauthorizedAccessException || e.getRealCause() instanceof UnauthorizedAccessException) {
				code = CogniteAPIErrorCode.AuthenticationError;
			}
			throw new CogniteAPIException(code, e.getMessage());
			
		} finally {
			if (origDestinyContext != null) {
				UserContext.setMyContextName(origDestinyContext);
			}
		}
		
		return cr; 
	}
	
	/**
	 * Sent as the due date text for loans without a due date; it is not localized.
	 */
	public static final String UNLIMITED_DUE_DATE = "Unlimited";
}
