package com.lanvalix.fsc.evault.client.service;

import com.lanvalix.fsc.evault.client.data.ActiveBookListVO;
import com.lanvalix.fsc.evault.client.data.BookIdCollectionVO;
import com.lanvalix.fsc.evault.client.data.BookMetaDataCollectionVO;
import com.lanvalix.fsc.evault.client.data.BookMetaDataVO;
import com.lanvalix.fsc.evault.client.data.BookPublisherMappingCollectionVO;
import com.lanvalix.fsc.evault.client.data.IdMapCollectionVO;
import com.lanvalix.fsc.evault.client.data.PublisherBookIdsCollectionVo;

import java.util.Date;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;

/**
 * Web Service interface for FHEG specific Ebook services.
 */
@Path("/ebook")
public interface BookServiceFheg {

   /**
    * Looks up a bunch of book IDs by a piece of text.
    * 
    * @param text the text to look up
    * @return the matching book IDs
    */
  @GET
  @Path("/ids/lookup")
  @Produces({MediaType.TEXT_XML})
  @GZIP
  BookIdCollectionVO lookupBookIds(
      @QueryParam(value = "text") String text);

  /**
   * Finds book IDs
   * 
   * @param minLastUpdateDate
   * @param publisherIds
   * @return the book IDs
   */
  @GET
  @Path("/ids/find")
  @Produces({MediaType.TEXT_XML})
  @GZIP
  BookIdCollectionVO findBookIds(
      @QueryParam(value = "minDateUpdated") Date minLastUpdateDate,
      @QueryParam(value = "publisherIds") String[] publisherIds);

  /**
   * Finds ids by only publisher id
   * 
   * @param publisherId
   * @return The list of book Ids
   */
  @GET
  @Path("/findByPublisher")
  @Produces({MediaType.TEXT_XML})
  @GZIP
  BookIdCollectionVO findByPublisherFheg(
      @QueryParam(value = "publisherId") String publisherId,
      @QueryParam(value = "includeInactive") Boolean includeInactive);

  /**
   * Look up books by multiple publishers
   * 
   * @param publisherIds
   * @param includeInactive
   * @return the book IDs in a collection of objects with publisher ID mapped to a collection of the corresponding ebentity IDs
   */
  @GET
  @Path("/findByPublishers")
  @Produces({MediaType.TEXT_XML})
  @GZIP
  PublisherBookIdsCollectionVo findByPublishersFheg(
      @QueryParam(value = "publisherIds") String[] publisherIds,
      @QueryParam(value = "includeInactive") Boolean includeInactive);

  /**
   * Gets all the publisher IDs for all the active books.
   * 
   * @return A mapping, for each book, of the book's ID and the publisher ID.  If a book has multiple publishers, it will appear more than once
   */
  @GET
  @Path("/findAllBookPublishers")
  @Produces({MediaType.TEXT_XML})
  @GZIP
  BookPublisherMappingCollectionVO findAllBookPublishers();
  
  /**
   * Gets the book info for a specific ISBN
   * @param isbn isbn of book requested
   * @return a book meta data value object
   */
  @GET
  @Path("/findByISBN")
  @Produces({MediaType.TEXT_XML})
  @GZIP
  BookMetaDataVO findByISBN(@QueryParam(value = "isbn") String isbn);
  
  /**
   * Gets one page of minimal book info for a comma separated list of KTS book IDs.
   * 
   * @param kts_comma_seperated_list
   * @param pageNumber
   * @param pageSize
   * @param filteredFhegCode
   * 
   * @return a collection of minimal book info
   */
  @Path("/pageFullOfBooks")
  @POST
  @Produces({MediaType.TEXT_XML})
  @GZIP
  BookMetaDataCollectionVO getPageFullOfBooks(@FormParam(value = "commaSeperatedBookIds") String kts_comma_seperated_list, 
                                          @QueryParam(value = "pageNumber") int pageNumber, 
                                          @QueryParam(value = "pageSize") int pageSize,
                                          @QueryParam(value = "filteredFhegCode") String filteredFhegCode);
  
  /**
   * Compares a series of book ids with the active books.
   *    
   * @param kts_comma_seperated_list A comma separated list of book ids (KTS ids)
   * @return the list of active books
   */
  @Path("/activeBookIds")
  @POST
  @Produces({MediaType.TEXT_XML})
  @GZIP
  ActiveBookListVO getActiveBookIds(@FormParam(value = "commaSeperatedBookIds") String kts_comma_seperated_list);
  
  /**
   * Get archived book ids replaced by input book ids
   * 
   * @param bookIds non-deleted books
   * @return map of book ids
   */
  @GET
  @Path("/replacedByBookIds")
  @Produces({MediaType.TEXT_XML})
  @GZIP
  IdMapCollectionVO getReplacedByBookIds(@QueryParam(value = "bookId") Long[] bookIds);
}
