package com.lanvalix.fsc.evault.client.service;

import com.lanvalix.fsc.evault.client.data.BookIdCollectionVO;
import com.lanvalix.fsc.evault.client.data.PublisherBookIdsCollectionVo;

import java.util.Date;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;

/**
 * FVC BOOK SERVICE
 */
@Path("/ebook")
public interface BookServiceFvc {

    /**
     * This service returns a list of ISBNs belonging to the specified
     * publisher.
     *
     * @param publisherId
     * @return
     */
    @GET
    @Path("/search/fvc/publisher")
    @Produces(MediaType.TEXT_XML)
    @GZIP
    public BookIdCollectionVO findByPublisherFvc(@QueryParam("publisherId") String publisherId);

    /**
     * This service returns a list of ISBNs belonging to the specified list of
     * publisher ids.
     *
     * @param publisherIds
     * @return
     */
    @GET
    @Path("/search/fvc/publishers")
    @Produces(MediaType.TEXT_XML)
    @GZIP
    public PublisherBookIdsCollectionVo findByPublishersFvc(@QueryParam("publisherIds") String [] publisherIds);

    /**
     * This service returns a list of ISBN-10 values that begin with the
     * specified text fragment.
     *
     * @param partialTerm
     * @return
     */
    @GET
    @Path("/search/fvc/text")
    @Produces(MediaType.TEXT_XML)
    @GZIP
    public BookIdCollectionVO findByTextFvc(@QueryParam("text") String partialTerm);

    /**
     * This service finds updated / modified KtsIds from the specified minimum
     * date-time.
     *
     * @param minDateUpdated
     * @param publisherIds
     * @return
     */
    @GET
    @Path("/search/fvc/updated")
    @Produces(MediaType.TEXT_XML)
    @GZIP
    public BookIdCollectionVO findBookIdsFvc(@QueryParam("minDateUpdated") Date minDateUpdated,
            @QueryParam("publisherIds") String [] publisherIds);

}
