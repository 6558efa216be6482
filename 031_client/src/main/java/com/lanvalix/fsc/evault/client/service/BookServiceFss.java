package com.lanvalix.fsc.evault.client.service;

import com.lanvalix.fsc.evault.client.data.BookIdCollectionVO;
import com.lanvalix.fsc.evault.client.data.BookMetaDataCollectionVO;
import com.lanvalix.fsc.evault.client.data.BookSetCollectionVO;
import com.lanvalix.fsc.evault.client.data.KtsIdCollectionVO;
import com.lanvalix.fsc.evault.client.data.LegacySearchResultVO;
import com.lanvalix.fsc.evault.client.data.MergedBookCollectionVO;
import com.lanvalix.fsc.evault.client.data.PublisherBookIdsCollectionVo;

import java.util.Date;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.annotations.GZIP;

/**
 * K-12 BOOK SERVICE
 */
@Path("/ebook")
public interface BookServiceFss
{

	/**
	 * Search for ISBNs
	 * @param partialTerm
	 * @return
	 */
	@GET
	@Path("/ktsids/lookup")
	@Produces(MediaType.TEXT_XML)
	@GZIP
	public KtsIdCollectionVO lookupKtsIds(@QueryParam("text")String partialTerm);

	/**
	 * Search for books based on publisher and date
	 * @param publisherIds
	 * @param booksCreatedSince
	 * @return
	 */
	@GET
	@Path("/findByPublishersK12")
	@Produces(MediaType.TEXT_XML)
	@GZIP
	public PublisherBookIdsCollectionVo findByPublishersK12(
			@QueryParam("publisherIds") Long [] publisherIds, @QueryParam("booksCreatedSince") Date booksCreatedSince);

	/**
	 * Search for all books based on distribution and creation date
	 * @param booksCreatedSince
	 * @param distribution
	 * @return
	 */
	@GET
	@Path("/findAllK12")
	@Produces(MediaType.TEXT_XML)
	@GZIP
	public BookIdCollectionVO findAllK12(@QueryParam("booksCreatedSince") Date booksCreatedSince, 
			@QueryParam("distribution") String [] distribution);

	/**
	 * Find books reinstated after a certain date
	 * @param reinstateDate
	 * @param distribution
	 * @return
	 */
	@GET
	@Path("/findReinstated")
	@Produces(MediaType.TEXT_XML)
	@GZIP
	public BookIdCollectionVO findReinstatedKtsIds(@QueryParam("reinstateDate") Date reinstateDate, 
			@QueryParam("distribution") String [] distribution);

	/**
	 * Search for only textbooks
	 * @return
	 */
	@GET
	@Path("/findTextbooks")
	@Produces(MediaType.TEXT_XML)
	@GZIP
	public BookIdCollectionVO findTextbooks();

	/**
	 * Search for text in an eBook
	 * @param orcId
	 * @param orcId2
	 * @param term
	 * @param isAnIsbn
	 * @return
	 */
	@GET
	@Path("/{id}/legacy/search")
	@Produces(MediaType.TEXT_XML)
	@GZIP
	public LegacySearchResultVO searchBookFromLegacyApp(@PathParam("id") Long orcId,
			@QueryParam("orcId") Long orcId2, @QueryParam("query") String term, @QueryParam("isKtsId") Boolean isAnIsbn);
	
	/**
	 * Get page external links
	 * @param bookId
	 * @param pageNoStr
	 * @param isAnIsbn
	 * @return the XML body with the page's links
	 */
	@GET
	@Path("/{id}/contentLinks")
	@Produces(MediaType.TEXT_XML)
	@GZIP
	public String getBookContentLinks(@PathParam("id") Long bookId, @QueryParam("pageNumber") String pageNoStr, @QueryParam("isKtsId") Boolean isAnIsbn); 

	/**
	 * Get details for books
	 * @param isbns
	 * @return
	 */
	@GET
	@Path("/catalog")
	@Produces(MediaType.TEXT_XML)
	@GZIP
	public BookMetaDataCollectionVO getBookCatalog(@QueryParam("ids") Long [] isbns);

	/**
	 * Get a list of all bookset by publisher
	 * @param publisherIds
	 * @param publicationDate
	 * @return
	 */
	@GET
	@Path("/findAvailableSetsByPublisher")
	@Produces(MediaType.TEXT_XML)
	public BookSetCollectionVO findAvailableSetsByPublisher(
			@QueryParam("publisherIds") Long publisherIds[],
			@QueryParam("setCreatedSince") Date publicationDate);
	
	/**
	 * Get all sets by set id
	 * @param bookSetId
	 * @return
	 */
	@GET
	@Path("/findAvailableSetsById")
	@Produces(MediaType.TEXT_XML)
	public BookSetCollectionVO findAvailableSetsById(
			@QueryParam("bookSetId") Long bookSetId[]);
	
	/**
	 * Get details for a set
	 * @param bookSetId
	 * @return
	 */
	@GET
	@Path("/findBooksBySetId")
	@Produces(MediaType.TEXT_XML)
	public BookMetaDataCollectionVO findBooksBySetId(
			@QueryParam("bookSetId") Long bookSetId);
	
	
	/**
	 * Find books by set ids
	 * @param bookSetIds
	 * @return
	 */
	@GET
	@Path("/findBooksBySetIds")
	@Produces(MediaType.TEXT_XML)
	public BookMetaDataCollectionVO findBooksBySetIds(@QueryParam("bookSetIds") Long [] bookSetIds);

	/**
	 * Get book ids by set ids
	 * @param bookSetIds
	 * @return
	 */
	@GET
	@Path("/findKtsIdsBySetIds")
	@Produces(MediaType.TEXT_XML)
	public BookIdCollectionVO findKtsIdsBySetIds(
			@QueryParam("bookSetIds") Long [] bookSetIds);
	
	/**
	 * Get all sets by set id
	 * @param bookSetId
	 * @return
	 */
	@GET
	@Path("/findSetsById")
	@Produces(MediaType.TEXT_XML)
	public BookSetCollectionVO findSetsById(
			@QueryParam("bookSetId") Long bookSetId[]);

	/**
	 * Find books by updated date
	 * @param minDateUpdated
	 * @return
	 */
	@GET
	@Path("/ids/findK12")
	@Produces(MediaType.TEXT_XML)
	@GZIP
	public BookIdCollectionVO findUpdatedKtsIds(@QueryParam("minDateUpdated") Date minDateUpdated);

	/**
	 * createdSince is sent as a raw String, not a Date, so its format is whatever the server
	 * parses. The value goes out unchanged as the createdSince query parameter.
	 */
	@GET
	@Path("/findMergedBooks")
	@Produces(MediaType.TEXT_XML)
	@GZIP
	MergedBookCollectionVO findMergedBooks(@QueryParam("createdSince") String createdSince);
	
	/**
	 * maxWidth and maxHeight are primitive ints, so they are always sent, with 0 if the caller
	 * passes 0. Unlike the Long and Boolean parameters elsewhere, they cannot be left out. The raw
	 * Response carries the JPEG bytes, and the caller must read and release it.
	 */
	@GET
    @Path("/images/coverImageByISBN.jpg")
	@Produces({"image/jpeg"})
	Response findBookCoverImageByISBN(
			@QueryParam("isbn") String isbn,
            @QueryParam("maxWidth") int maxWidth,
            @QueryParam("maxHeight") int maxHeight);

	/**
	 * Takes the same isbn, maxWidth and maxHeight query parameters as the small cover call; only
	 * the path differs.
	 */
	@GET
	@Path("/images/coverImageBigByISBN.jpg")
	@Produces({"image/jpeg"})
	Response findBookCoverImageBigByISBN(@QueryParam("isbn") String isbn, @QueryParam("maxWidth") int maxWidth,
            @QueryParam("maxHeight") int maxHeight);

}
