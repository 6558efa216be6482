/*
 * Serves version 5 catalog REST endpoints for a site's book lists and its shelf link, overriding
 * several inherited endpoints and the availability mapping. Each endpoint, in consortium mode,
 * swaps in the requested contextName and restores the saved name in finally. It then resolves the
 * site short name to a site ID, opens the session store for that HTTP session and site, looks up
 * facades through EJBFactory and copies facade rows into response objects. The list-detail
 * endpoints make a viewed list the sticky list when the logged-in user owns it, and getMyLists,
 * getPublicLists and getActiveMyList read that ID back. A BaseException becomes a
 * CogniteAPIException coded AuthenticationError for an UnauthorizedAccessException, else Unknown.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.rest.data.LanvalixShelfRedirectResponse;
import com.lanvalix.fsc.destiny.client.rest.data.ListDetail;
import com.lanvalix.fsc.destiny.client.rest.data.ListDetailOnlineResource;
import com.lanvalix.fsc.destiny.client.rest.data.ListRecord;
import com.lanvalix.fsc.destiny.client.rest.data.MyLists;
import com.lanvalix.fsc.destiny.client.rest.data.OnlineResourceRecord;
import com.lanvalix.fsc.destiny.client.rest.data.PublicLists;
import com.lanvalix.fsc.destiny.client.rest.data.TitleRecord;
import com.lanvalix.fsc.destiny.entity.ejb3.MyListVO;
import com.lanvalix.fsc.destiny.session.cataloging.data.KeywordSearchRecord;
import com.lanvalix.fsc.destiny.session.cataloging.data.MyListRowVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.BookListFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.BookListFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.BookListResult;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.LanvalixShelfFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.LanvalixShelfFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.OnlineResourcesListValue;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacWPECachedRecord;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacade;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacadeBean;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.UnauthorizedAccessException;

import java.util.Collection;
import java.util.List;

import javax.ejb.FinderException;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

import org.jboss.resteasy.annotations.GZIP;

@Path("/v5/catalog")
@Provider
public class CatalogViewService5 extends CatalogViewService4 {
  
	/**
	 * Overrides the inherited mapping. Worked cases: 3 stays 3 and -1 stays -1, while 0, 4 or 7
	 * reach the default branch and come back as 0, so 4 is dropped even though the codes on either
	 * side of it are kept.
	 */
	@Override
	public int normalizedAvailability(int givenAvailable)   {
	    // known availability codes pass through unchanged, anything else becomes 0
		int normalizedAvailable = 0;
		switch(givenAvailable) {
		    case -1:
            case 1:
            case 2:
            case 3:
            case 5:
		    	normalizedAvailable = givenAvailable;
		    	break;
		    default:
		    	normalizedAvailable = 0;
		}
	    return normalizedAvailable;
    }
  
 	/**
 	 * Returns an object whose url field holds the shelf path built by the shelf facade for this
 	 * session and site. Unlike the other endpoints here, it also catches a NumberFormatException
 	 * from any step in the try, logs it as invalid parameters and reports it with the Unknown
 	 * code. The context restore in finally runs after success and after either failure.
 	 */
 	@GZIP
    @GET @Path("/follettshelf/link")
    @Produces( { MediaType.TEXT_XML, MediaType.APPLICATION_JSON })
    public LanvalixShelfRedirectResponse getLanvalixShelfRedirectURL(@Context HttpServletRequest request, 
            @QueryParam("contextName") String contextName, 
            @QueryParam("site") String siteShortName) throws CogniteAPIException {
        LanvalixShelfRedirectResponse response = new LanvalixShelfRedirectResponse();
        String currentContext = null;
        try {
            ContextManager contextManager = ContextManager.getContextManager();
            // The context name is switched only in consortium mode; outside it currentContext
            // stays null, so the finally block leaves the context untouched.
            if (contextManager.isInConsortiumMode()) {
            	currentContext = UserContext.getMyContextName();
            	UserContext.setMyContextName(contextName);
            }
            
            ConfigDistrictFacade configDistrictFacade = (ConfigDistrictFacade) EJBFactory.lookup(ConfigDistrictFacadeBean.class);
            // The site ID resolved here keys the session store below and is passed to the shelf
            // facade, so both work on the same site.
            Long siteID = configDistrictFacade.getSiteIDforSiteShortName(siteShortName);
            SessionStoreProxy sessionStore = SessionStoreProxy.getSessionStore(request.getSession(), siteID);
            LanvalixShelfFacade followettShelfFacade = (LanvalixShelfFacade) EJBFactory.lookup(LanvalixShelfFacadeBean.class);
            // The shelf facade receives the same session store and site ID, and its result is
            // stored as it is as the response url.
            response.setUrl(followettShelfFacade.buildIntegratedGotoLanvalixShelfPath(sessionStore, siteID));
        } catch (BaseException e) {
            logger.error("Unable to build Lanvalix Shelf link URL", e);
            CogniteAPIException.CogniteAPIErrorCode c = CogniteAPIException.CogniteAPIErrorCode.Unknown;
            // The cast to Object lets the instanceof compile whatever the relation between the two
            // exception types. At run time only an UnauthorizedAccessException yields
            // AuthenticationError, and every catch below uses the same pattern.
            if ( (Object) e instanceof UnauthorizedAccessException ) {
                c = CogniteAPIException.CogniteAPIErrorCode.AuthenticationError;
            }
            throw new CogniteAPIException(c, e.getMessage());
        } catch (NumberFormatException e) {
            logger.error("Invalid parameters sent to build Lanvalix Shelf link URL", e);
            CogniteAPIException.CogniteAPIErrorCode c = CogniteAPIException.CogniteAPIErrorCode.Unknown;
            throw new CogniteAPIException(c, e.getMessage());
        } finally {
        	// Puts back the name saved before the swap; because of the null check this happens
        	// only when a non-null name was saved, which is never the case outside consortium
        	// mode.
        	if (currentContext != null) {
        		UserContext.setMyContextName(currentContext);
        	}
        }
        return response;       
    }
    
    /**
     * Returns the lists from the facade's getMyLists for this session, each as ID, name and public
     * flag, plus the session's sticky list ID as the active one. The facade arguments 1 and true
     * are fixed, the same as in getPublicLists.
     */
    @GZIP
    @GET @Path("/lists/personal")
    @Produces( { MediaType.TEXT_XML, MediaType.APPLICATION_JSON })
    public MyLists getMyLists(@Context HttpServletRequest request, 
            @QueryParam("contextName") String contextName, 
            @QueryParam("site") String siteShortName) throws CogniteAPIException {
        MyLists myLists = new MyLists();
        String currentContext = null;
        try {
            ContextManager contextManager = ContextManager.getContextManager();
            if (contextManager.isInConsortiumMode()) {
            	currentContext = UserContext.getMyContextName();
            	UserContext.setMyContextName(contextName);
            }
            
            ConfigDistrictFacade configDistrictFacade = (ConfigDistrictFacade) EJBFactory.lookup(ConfigDistrictFacadeBean.class);
            Long siteID = configDistrictFacade.getSiteIDforSiteShortName(siteShortName);
            SessionStoreProxy sessionStore = SessionStoreProxy.getSessionStore(request.getSession(), siteID);
            BookListFacade bookListFacade = (BookListFacade) EJBFactory.lookup(BookListFacadeBean.class);
            myLists.setActiveListID(sessionStore.getStickyListID());
            // The double cast through the raw Collection is unchecked: elements are cast to
            // MyListRowVO only as the loop reads them, so a row of another type throws
            // ClassCastException there, which the BaseException catch does not handle.
            Collection<MyListRowVO> rows = (Collection<MyListRowVO>) (Collection) bookListFacade.getMyLists(sessionStore, 1, true);
            for (MyListRowVO vo : rows) {
                ListRecord listRecord = new ListRecord();
                listRecord.setListID(vo.getListID());
                listRecord.setListName(vo.getName());
                // For personal lists the flag is simply the list's public setting, without the
                // owner checks that getPublicLists performs.
                listRecord.setPublicListIOwn(vo.isPublicList());
                myLists.addList(listRecord);
            } 
        } catch (BaseException e) {
            logger.error("Unable to grab lists", e);
            CogniteAPIException.CogniteAPIErrorCode c = CogniteAPIException.CogniteAPIErrorCode.Unknown;
            if ((Object) e instanceof UnauthorizedAccessException) {
                c = CogniteAPIException.CogniteAPIErrorCode.AuthenticationError;
            }
            throw new CogniteAPIException(c, e.getMessage());
        } finally {
        	if (currentContext != null) {
        		UserContext.setMyContextName(currentContext);
        	}
        }
        return myLists;
    }
    
    /**
     * Pages through one list's entries, choosing the facade call by collectionType, and wraps each
     * entry as a TitleRecord. Under JAX-RS a missing int query parameter arrives as 0, so an
     * absent collectionType goes to getTitles with type 0, and an absent pageSize asks for zero
     * entries.
     */
    @Override
    @GZIP
    @GET @Path("/lists/detail")
    @Produces( { MediaType.TEXT_XML, MediaType.APPLICATION_JSON })
    public ListDetail getListDetail(@Context HttpServletRequest request, 
            @QueryParam("contextName") String contextName, 
            @QueryParam("site") String siteShortName, 
            @QueryParam("listID") Long listID, 
            @QueryParam("collectionType") int collectionType,
            @QueryParam("pageNumber") int pageNumber, 
            @QueryParam("pageSize") int pageSize) throws CogniteAPIException {     
        ListDetail listDetail = new ListDetail();
        String currentContext = null;
        try {
            ContextManager contextManager = ContextManager.getContextManager();
            if (contextManager.isInConsortiumMode()) {
            	currentContext = UserContext.getMyContextName();
            	UserContext.setMyContextName(contextName);
            }
            
            ConfigDistrictFacade configDistrictFacade = (ConfigDistrictFacade) EJBFactory.lookup(ConfigDistrictFacadeBean.class);
            Long siteID = configDistrictFacade.getSiteIDforSiteShortName(siteShortName);
            SessionStoreProxy sessionStore = SessionStoreProxy.getSessionStore(request.getSession(), siteID);
            BookListFacade bookListFacade = (BookListFacade) EJBFactory.lookup(BookListFacadeBean.class);
            BookListResult bookListResult;
            // collection type 6 is digital resources, 3 is web sites
            if(collectionType == 6) {
                // Each facade call gets pageNumber * pageSize as its third argument: page 2 of
                // size 20 gives 40, and page 0 gives 0. The multiplication is done in int
                // arithmetic and wraps for very large inputs.
                bookListResult = bookListFacade.getDigitalResources(sessionStore, listID, pageNumber * pageSize, pageSize, 1, false, false);                
            } else if(collectionType == 3) {
                bookListResult = bookListFacade.getWebSites(sessionStore, listID, pageNumber * pageSize, pageSize, 1, false);                
            } else {
                bookListResult = bookListFacade.getTitles(sessionStore, listID, pageNumber * pageSize, pageSize, 1, false, collectionType, true);
            }            
            // Among the endpoints here, only this one copies the DcpiError flag into its response.
            listDetail.setDcpiError(bookListResult.isDcpiError());
            List<?> bookListValues = bookListResult.getResults();
            for (int i = 0; i<bookListValues.size(); i++) {
                Object object = bookListValues.get(i);
                KeywordSearchRecord bookListValue = null;
                TitleRecord titleRecord = null;
                // Both branches cast each element to KeywordSearchRecord, so every result,
                // including those from getWebSites, must be of that type or the loop throws
                // ClassCastException. Digital resources (type 6) get no details link and are
                // marked as not viewable in detail. Every other type, 3 included, gets a link
                // built from contextName, the session's site ID and the record itself.
                if(collectionType == 6) {
                    bookListValue = (KeywordSearchRecord) object;
                    titleRecord = new TitleRecord(bookListValue, sessionStore, this);
                    titleRecord.setDigitalRecord(true);
                    titleRecord.setCanViewTitleDetails(false);
                } else {
                    bookListValue = (KeywordSearchRecord) object;
                    titleRecord = new TitleRecord(bookListValue, sessionStore, this);
                    titleRecord.setTitleDetailsLink(getTitleDetailsLink(contextName, sessionStore.getSiteID(), titleRecord));
                    titleRecord.setDigitalRecord(false);
                    titleRecord.setCanViewTitleDetails(true);
                }
                listDetail.addTitleRecord(titleRecord);    
            }
            // The count comes from getTotalCount rather than from the records added above, so it
            // can differ from the number of records returned on a page.
            listDetail.setTitleCount( bookListResult.getTotalCount());
            // The list becomes the sticky list only for a logged-in user who owns it; the && keeps
            // doesUserOwnList from being called for anonymous sessions. The new sticky ID is set
            // in the session store, then saved through saveStickyUserPropertiesToDatabase, and
            // getMyLists, getPublicLists and getActiveMyList later report it as active.
            if (sessionStore.isUserLoggedIn() && bookListFacade.doesUserOwnList(listID, sessionStore.getLoggedInUserID())) {
                sessionStore.setStickyListID(listID);
                sessionStore.saveStickyUserPropertiesToDatabase();
            }
        } catch (BaseException e) {
            logger.error("Unable to grab lists", e);
            CogniteAPIException.CogniteAPIErrorCode c = CogniteAPIException.CogniteAPIErrorCode.Unknown;
            if ((Object) e instanceof UnauthorizedAccessException) {
                c = CogniteAPIException.CogniteAPIErrorCode.AuthenticationError;
            }
            throw new CogniteAPIException(c, e.getMessage());
        } finally {
        	if (currentContext != null) {
        		UserContext.setMyContextName(currentContext);
        	}
        }
        return listDetail;
    }
    
    /**
     * Pages through a list's online resources, fetched by the facade's getOnlineResources, and
     * turns each cached record into an OnlineResourceRecord with a redirect URL. The paging
     * product and the sticky-list update follow getListDetail.
     */
    @Override
    @GZIP
    @GET @Path("/lists/wpe/detail")
    @Produces( { MediaType.TEXT_XML, MediaType.APPLICATION_JSON })
    public ListDetailOnlineResource getListDetailWPE(@Context HttpServletRequest request, 
            @QueryParam("contextName") String contextName, 
            @QueryParam("site") String siteShortName, 
            @QueryParam("listID") Long listID, 
            @QueryParam("pageNumber") int pageNumber, 
            @QueryParam("pageSize") int pageSize) throws CogniteAPIException{
        ListDetailOnlineResource listDetail = new ListDetailOnlineResource();
        String currentContext = null;
        try {
            ContextManager contextManager = ContextManager.getContextManager();
            if (contextManager.isInConsortiumMode()) {
       		    currentContext = UserContext.getMyContextName();
                UserContext.setMyContextName(contextName);
            }
            
            ConfigDistrictFacade configDistrictFacade = (ConfigDistrictFacade) EJBFactory.lookup(ConfigDistrictFacadeBean.class);
            Long siteID = configDistrictFacade.getSiteIDforSiteShortName(siteShortName);
            SessionStoreProxy sessionStore = SessionStoreProxy.getSessionStore(request.getSession(), siteID);
            BookListFacade bookListFacade = (BookListFacade) EJBFactory.lookup(BookListFacadeBean.class);
            BookListResult bookListResult;
            
            // After the paging arguments the call passes the fixed values 1, false, true and 2,
            // which no query parameter changes.
            bookListResult = bookListFacade.getOnlineResources(sessionStore, listID, pageNumber * pageSize, pageSize, 1, false, true, 2);

            List<?> wpeCachedRecords = bookListResult.getResults();
            for (int i = 0; i<wpeCachedRecords.size(); i++) {
                // Every result is cast to VopacWPECachedRecord; an element of another type throws
                // ClassCastException inside the loop.
                VopacWPECachedRecord wpeCachedRecord = (VopacWPECachedRecord) wpeCachedRecords.get(i);
                // The constructor gets the record's element and two nulls; only the redirect URL
                // is filled in afterwards.
                OnlineResourceRecord webRecord = new OnlineResourceRecord(wpeCachedRecord.getElement(), null, null);
                // The redirect URL is computed after construction because
                // buildProperWPERedirectURL receives the record itself along with the session
                // store.
                webRecord.setRedirectUrl(buildProperWPERedirectURL(sessionStore, webRecord));            
                listDetail.addTitleRecord(webRecord);
            }
            
            listDetail.setTitleCount(bookListResult.getTotalCount());
            if (sessionStore.isUserLoggedIn() && bookListFacade.doesUserOwnList(listID, sessionStore.getLoggedInUserID())) {
                sessionStore.setStickyListID(listID);
                sessionStore.saveStickyUserPropertiesToDatabase();
            }
        } catch (BaseException e) {
            logger.error("Unable to grab lists", e);
            CogniteAPIException.CogniteAPIErrorCode c = CogniteAPIException.CogniteAPIErrorCode.Unknown;
            if ((Object) e instanceof UnauthorizedAccessException) {
                c = CogniteAPIException.CogniteAPIErrorCode.AuthenticationError;
            }
            throw new CogniteAPIException(c, e.getMessage());
        } finally {
        	if (currentContext != null) {
        		UserContext.setMyContextName(currentContext);
        	}
        }
        return listDetail;
    }
    
    /**
     * Pages through a list's OneSearch entries. getOneSearch takes only the session, the list ID,
     * the product pageNumber * pageSize and the page size, and each OnlineResourcesListValue
     * becomes an OnlineResourceRecord without the redirect URL that the WPE endpoint adds. The
     * total count and the sticky-list update work as in getListDetail.
     */
    @Override
    @GZIP
    @GET @Path("/lists/onesearch/detail")
    @Produces( { MediaType.TEXT_XML, MediaType.APPLICATION_JSON })
    public ListDetailOnlineResource getListDetailOneSearch(@Context HttpServletRequest request, 
            @QueryParam("contextName") String contextName, 
            @QueryParam("site") String siteShortName, 
            @QueryParam("listID") Long listID, 
            @QueryParam("pageNumber") int pageNumber, 
            @QueryParam("pageSize") int pageSize) throws CogniteAPIException{
        ListDetailOnlineResource listDetail = new ListDetailOnlineResource();
        String currentContext = null;
        try {
            ContextManager contextManager = ContextManager.getContextManager();
            if (contextManager.isInConsortiumMode()) {
        		currentContext = UserContext.getMyContextName();
        		UserContext.setMyContextName(contextName);
            }
            
            ConfigDistrictFacade configDistrictFacade = (ConfigDistrictFacade) EJBFactory.lookup(ConfigDistrictFacadeBean.class);
            Long siteID = configDistrictFacade.getSiteIDforSiteShortName(siteShortName);
            SessionStoreProxy sessionStore = SessionStoreProxy.getSessionStore(request.getSession(), siteID);
            BookListFacade bookListFacade = (BookListFacade) EJBFactory.lookup(BookListFacadeBean.class);
            BookListResult bookListResult;
            
            bookListResult = bookListFacade.getOneSearch(sessionStore, listID, pageNumber * pageSize, pageSize);
            
            List<?> onlineResourcesValues = bookListResult.getResults();
            for (int i = 0; i<onlineResourcesValues.size(); i++) {
                Object object = onlineResourcesValues.get(i);
                OnlineResourcesListValue onlineResource = (OnlineResourcesListValue) object;
                OnlineResourceRecord onlineRecord = new OnlineResourceRecord(onlineResource);
                listDetail.addTitleRecord(onlineRecord);      
            }
            
            listDetail.setTitleCount( bookListResult.getTotalCount() );
            if (sessionStore.isUserLoggedIn() && bookListFacade.doesUserOwnList(listID, sessionStore.getLoggedInUserID())) {
                sessionStore.setStickyListID(listID);
                sessionStore.saveStickyUserPropertiesToDatabase();
            }
        } catch (BaseException e) {
            logger.error("Unable to grab lists", e);
            CogniteAPIException.CogniteAPIErrorCode c = CogniteAPIException.CogniteAPIErrorCode.Unknown;
            if ((Object) e instanceof UnauthorizedAccessException) {
                c = CogniteAPIException.CogniteAPIErrorCode.AuthenticationError;
            }
            throw new CogniteAPIException(c, e.getMessage());
        } finally {
        	if (currentContext != null) {
        		UserContext.setMyContextName(currentContext);
        	}
        }
        return listDetail;
    }
    
    /**
     * Returns the public lists from getPublicMyListsIncludingMine with, for each list, whether the
     * current user counts as an owner, plus the sticky list ID as the active one.
     */
    @Override
    @GZIP
    @GET @Path("/lists/public")
    @Produces( { MediaType.TEXT_XML, MediaType.APPLICATION_JSON })
    public PublicLists getPublicLists(@Context HttpServletRequest request, 
            @QueryParam("contextName") String contextName, 
            @QueryParam("site") String siteShortName) throws CogniteAPIException {
        PublicLists publicLists = new PublicLists();
        String currentContext = null;
        try {
            ContextManager contextManager = ContextManager.getContextManager();
            if (contextManager.isInConsortiumMode()) {
            	currentContext = UserContext.getMyContextName();
            	UserContext.setMyContextName(contextName);
            }
            
            ConfigDistrictFacade configDistrictFacade = (ConfigDistrictFacade) EJBFactory.lookup(ConfigDistrictFacadeBean.class);
            Long siteID = configDistrictFacade.getSiteIDforSiteShortName(siteShortName);
            SessionStoreProxy sessionStore = SessionStoreProxy.getSessionStore(request.getSession(), siteID);
            BookListFacade bookListFacade = (BookListFacade) EJBFactory.lookup(BookListFacadeBean.class);
            // This is the same unchecked double cast as in getMyLists, so non-MyListRowVO rows
            // fail with ClassCastException in the loop.
            Collection<MyListRowVO> rows = (Collection<MyListRowVO>) (Collection) bookListFacade.getPublicMyListsIncludingMine(sessionStore, 1, true);
            for (MyListRowVO vo : rows) {
                ListRecord listRecord = new ListRecord();
                listRecord.setListID(vo.getListID());
                listRecord.setListName(vo.getName());
                
                // Ownership trace for a logged-in user 7: a list owned by 7 counts as owned with
                // no facade call, whether or not it has co-owners. A co-owned list whose owner is
                // 9 costs one doesUserOwnList call per such row. A list owned by 9 without
                // co-owners is not owned. Anonymous sessions never own any list.
                if (sessionStore.isUserLoggedIn()) {
                    if (vo.isHasCoOwners()) {
                        if (sessionStore.getLoggedInUserID().equals(vo.getOwnerUserID())) {
                            listRecord.setPublicListIOwn(true);
                        } else {
                            listRecord.setPublicListIOwn(bookListFacade.doesUserOwnList(vo.getListID(), sessionStore.getLoggedInUserID()));
                        }
                    } else {
                        listRecord.setPublicListIOwn(sessionStore.getLoggedInUserID().equals(vo.getOwnerUserID()));        
                    }
                } else {
                    listRecord.setPublicListIOwn(false);
                }
                publicLists.addList(listRecord);
            } 
            // Any BaseException raised inside the loop abandons the whole response, so no partial
            // set of lists is returned.
            publicLists.setActiveListID(sessionStore.getStickyListID());
        } catch (BaseException e) {
            logger.error("Unable to grab lists", e);
            CogniteAPIException.CogniteAPIErrorCode c = CogniteAPIException.CogniteAPIErrorCode.Unknown;
            if ((Object) e instanceof UnauthorizedAccessException) {
                c = CogniteAPIException.CogniteAPIErrorCode.AuthenticationError;
            }
            throw new CogniteAPIException(c, e.getMessage());
        } finally {
            if (currentContext != null) {
            	UserContext.setMyContextName(currentContext);
            }
        }
        return publicLists;
    }
    
    /**
     * Reports the session's sticky list as a ListRecord, looking it up by ID through the facade's
     * getList; as in getMyLists, the public flag comes straight from the stored list.
     */
    @GZIP
    @GET @Path("/lists/personal/active")
    @Produces( { MediaType.TEXT_XML, MediaType.APPLICATION_JSON })
    public ListRecord getActiveMyList(@Context HttpServletRequest request, 
            @QueryParam("contextName") String contextName, 
            @QueryParam("site") String siteShortName) throws CogniteAPIException {
        ListRecord myList = new ListRecord();
        String currentContext = null;
        try {
            ContextManager contextManager = ContextManager.getContextManager();
            if (contextManager.isInConsortiumMode()) {
                currentContext = UserContext.getMyContextName();
                UserContext.setMyContextName(contextName);
            }
            
            ConfigDistrictFacade configDistrictFacade = (ConfigDistrictFacade) EJBFactory.lookup(ConfigDistrictFacadeBean.class);
            Long siteID = configDistrictFacade.getSiteIDforSiteShortName(siteShortName);
            SessionStoreProxy sessionStore = SessionStoreProxy.getSessionStore(request.getSession(), siteID);
            Long stickyListID = sessionStore.getStickyListID();
            BookListFacade bookListFacade = (BookListFacade) EJBFactory.lookup(BookListFacadeBean.class);
            // The sticky ID read above is the only key used, so the result depends on what the
            // list-detail endpoints last stored.
            MyListVO mylist = bookListFacade.getList(stickyListID);
            myList.setListID(stickyListID);
            myList.setListName(mylist.getName());
            myList.setPublicListIOwn(mylist.isPublicList());
        } catch (FinderException e)  {
            logger.error("Unable to obtain active list", e);
            CogniteAPIException.CogniteAPIErrorCode c = CogniteAPIException.CogniteAPIErrorCode.NotFound;
            throw new CogniteAPIException(c, e.getMessage());
        } catch (BaseException e) {
            logger.error("Unable to obtain active list", e);
            CogniteAPIException.CogniteAPIErrorCode c = CogniteAPIException.CogniteAPIErrorCode.Unknown;
            if ((Object) e instanceof UnauthorizedAccessException) {
                c = CogniteAPIException.CogniteAPIErrorCode.AuthenticationError;
            }
            throw new CogniteAPIException(c, e.getMessage());
        } finally {
            if (currentContext != null) {
            	UserContext.setMyContextName(currentContext);
            }
        }
        return myList;
    }
}
