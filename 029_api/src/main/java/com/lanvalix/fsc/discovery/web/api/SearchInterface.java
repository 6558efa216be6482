/*
 * Declares the main discovery search contract. It covers paged, sorted and limiter-narrowed title
 * search, limiter and range-heading lookups, removal of search-history entries, title detail and
 * circulation-type updates, the wish list and book bag, local subjects and call numbers for a
 * title, digital links and the about box. Most reads are non-cacheable, gzip-capable JSON GETs.
 * Writes use POST, PUT and DELETE, and where a title is named in the URL the path segment bibID is
 * bound to a Java parameter called ktsID.
 */
package com.lanvalix.fsc.discovery.web.api;

import com.lanvalix.fsc.discovery.web.api.data.AboutBoxVO;
import com.lanvalix.fsc.discovery.web.api.data.BookBagVO;
import com.lanvalix.fsc.discovery.web.api.data.DigitalLinksVO;
import com.lanvalix.fsc.discovery.web.api.data.DualRangeHeadingResult;
import com.lanvalix.fsc.discovery.web.api.data.GenericBooleanWithMessageResult;
import com.lanvalix.fsc.discovery.web.api.data.LastBookReadInfo;
import com.lanvalix.fsc.discovery.web.api.data.LimiterLinkItemResult;
import com.lanvalix.fsc.discovery.web.api.data.LimiterReviewItemResult;
import com.lanvalix.fsc.discovery.web.api.data.LocalCallNumberVO;
import com.lanvalix.fsc.discovery.web.api.data.LocalSubjectVO;
import com.lanvalix.fsc.discovery.web.api.data.QuickPopOverInfo;
import com.lanvalix.fsc.discovery.web.api.data.RangeHeadingResult;
import com.lanvalix.fsc.discovery.web.api.data.SearchResult;
import com.lanvalix.fsc.discovery.web.api.data.TitleDetailInfo;
import com.lanvalix.fsc.discovery.web.api.data.WishListVO;
import com.lanvalix.fsc.discovery.web.api.data.WishingWellBookInfo;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.jboss.resteasy.annotations.GZIP;
import org.jboss.resteasy.annotations.cache.NoCache;

@ClientPath("search")
public interface SearchInterface {
	/**
	 * Holds the same "discovery.shelf" scope value as the other discovery web interfaces.
	 */
	static final String CONFIGURATION_SCOPE = "discovery.shelf";

	/**
	 * The wire names headingId and headingName bind to limiterId and limiterName. The primitive
	 * parameters clearLastSearch, pageZeroBased, resultsPerPage, sortBy, desc and limiterType fall
	 * back to 0 or false when omitted, so a bare request asks for page 0 with resultsPerPage 0.
	 */
	@GET
	@NoCache
	@Path("/search")
	@Produces("application/json")
	@GZIP
	SearchResult search(@QueryParam("searchTerm") String searchTerm,
						@QueryParam("clearLastSearch") boolean clearLastSearch, @QueryParam("viewMode") String viewMode,
						@QueryParam("pageZeroBased") int pageZeroBased, @QueryParam("resultsPerPage") int resultsPerPage,
						@QueryParam("sortBy") int sortBy, @QueryParam("desc") boolean desc,
						@QueryParam("limiterType") int limiterType, @QueryParam("headingId") String limiterId, @QueryParam(
								"headingName") String limiterName)
			throws DiscoveryAPIException;

	/**
	 * Both ints bind 0 when missing, with the same query names as
	 * OLSInterface.getLinkItemLimiters.
	 */
	@GET
	@NoCache
	@Path("/limiterLinkItems")
	@Produces("application/json")
	@GZIP
	LimiterLinkItemResult getLinkItemLimiters(
			@QueryParam("limiterType") int limiterType, @QueryParam("sortOption") int sortOption)
			throws DiscoveryAPIException;

	@GET
	@NoCache
	@Path("/limiterReviewItems")
	@Produces("application/json")
	@GZIP
	LimiterReviewItemResult getReviewItemLimiters(
			@QueryParam("limiterType") int limiterType)
			throws DiscoveryAPIException;

	@GET
	@NoCache
	@Path("/lastBookRead")
	@Produces("application/json")
	@GZIP
	LastBookReadInfo getLastBookRead();

	/**
	 * The Java parameter searchType binds from the lower-case wire name searchtype, and query
	 * names are case-sensitive, so a client that sends searchType gets 0; getDualRangeLimits binds
	 * it the same way.
	 */
	@GET
	@NoCache
	@Path("/rangeHeadings")
	@Produces("application/json")
	@GZIP
	RangeHeadingResult getRangeLimits(@QueryParam("limiterType") int limiterType,
									  @QueryParam("searchtype") int searchType) throws DiscoveryAPIException;

	@GET
	@NoCache
	@Path("/dualRangeHeadings")
	@Produces("application/json")
	@GZIP
	DualRangeHeadingResult getDualRangeLimits(@QueryParam("limiterType") int limiterType,
									  @QueryParam("searchtype") int searchType) throws DiscoveryAPIException;

	/**
	 * The Java name index differs from the wire name indexToRemove, and an omitted value binds 0
	 * because the parameter is a primitive int.
	 */
	@GET
	@NoCache
	@Path("/historyElementDeleter")
	@Produces("application/json")
	@GZIP
	GenericBooleanWithMessageResult historyElementDeleter(@QueryParam("indexToRemove") int index);
	
	/**
	 * The query parameter is named bibID although the Java parameter is ktsID, and a missing value
	 * binds null.
	 */
	@GET
	@NoCache
	@Path("/quickInfo")
	@Produces("application/json")
	@GZIP
	QuickPopOverInfo getQuickInfo(@QueryParam("bibID") Long ktsID);

	@GET
	@NoCache
	@Path("/checkouts")
	@Produces("application/json")
	@GZIP
	SearchResult getCheckouts();

	/**
	 * This GET and the PUT below share /titleDetail/{bibID} and are told apart by verb.
	 */
	@GET
	@NoCache
	@Path("/titleDetail/{bibID}")
	@Produces("application/json")
	@GZIP
	TitleDetailInfo getTitleDetail(@PathParam("bibID") Long ktsID) throws DiscoveryAPIException;

	@PUT
	@Path("/titleDetail/{bibID}")
	@Consumes("application/json")
	@Produces("application/json")
	TitleDetailInfo updateCircType(@PathParam("bibID") Long ktsID, TitleDetailInfo titleInfo);

	/**
	 * POST /wishlist adds from a JSON body, GET /wishlist reads the list, and DELETE
	 * /wishlist/{bibID} removes one title, so the three share a base path but differ in verb and
	 * in where the ID travels.
	 */
	@POST()
	@Consumes("application/json")
	@Produces("application/json")
	@Path("/wishlist")
	WishingWellBookInfo addToWishList(WishingWellBookInfo wishingWellBookInfo) throws
			DiscoveryAPIException;

	@DELETE
	@Path("/wishlist/{bibID}")
	void removeFromWishList(@PathParam("bibID") Long ktsID) throws DiscoveryAPIException;

	@GET
	@NoCache
	@Path("/wishlist")
	@Produces("application/json")
	@GZIP
	WishListVO getWishList() throws DiscoveryAPIException;

	/**
	 * Answers the wish list as a SearchResult rather than the WishListVO that getWishList returns.
	 */
	@GET
	@NoCache
	@Path("/bbwishlist")
	@Produces("application/json")
	@GZIP
	SearchResult getWishListForBookbag() throws DiscoveryAPIException;

	@GET
	@NoCache
	@Path("/bookbag")
	@Produces("application/json")
	@GZIP()
	BookBagVO getBookBag() throws DiscoveryAPIException;

	/**
	 * The missing leading slash makes no difference in JAX-RS, so this maps to /{bibID}/subjects;
	 * the JSON body becomes the LocalSubjectVO, and bibID binds to ktsID.
	 */
	@POST
	@Path("{bibID}/subjects")
	@Produces("application/json")
	@Consumes("application/json")
	LocalSubjectVO saveLocalSubject(LocalSubjectVO tag, @PathParam("bibID") Long ktsID)
			throws DiscoveryAPIException;

	/**
	 * Path parameters bind by name rather than position, so tagID and bibID map correctly even
	 * though tagID is declared first; deleteLocalCallNumber binds the same way.
	 */
	@DELETE
	@Path("{bibID}/subjects/{tagID}")
	@Produces("application/json")
	void deleteLocalSubject(@PathParam("tagID") Long tagID, @PathParam("bibID") Long ktsID);

	@POST
	@Path("{bibID}/callnumbers")
	@Produces("application/json")
	LocalCallNumberVO saveLocalCallNumber(LocalCallNumberVO tag, @PathParam("bibID") Long ktsID)
			throws DiscoveryAPIException;


	@DELETE
	@Path("{bibID}/callnumbers/{tagID}")
	@Produces("application/json")
	void deleteLocalCallNumber(@PathParam("tagID") Long tagID, @PathParam("bibID") Long ktsID);

	@GET
	@NoCache
	@Path("/digitalLinks")
	@Produces("application/json")
	@GZIP
	DigitalLinksVO getDigitalLinks() throws DiscoveryAPIException;

	@GET
	@NoCache
	@Path("/about")
	@Produces("application/json")
	@GZIP
	AboutBoxVO aboutLanvalixShelf();
}
