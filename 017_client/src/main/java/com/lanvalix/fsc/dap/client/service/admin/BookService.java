/*
 * Declares the JAX-RS contract for the admin book endpoints under /admin/book, which mostly
 * exchange gzip-compressed XML value objects. A caller can list Kts ids changed since a date and
 * post that id collection back to /catalog for metadata. It can also resolve book sets and the
 * books inside them, upload MARC records as multipart forms and fetch one record per id. Each
 * method names the permission it needs through RequiresPermissions, and the type carries the
 * SkipDeviceGuidCheck marker.
 */
package com.lanvalix.fsc.dap.client.service.admin;

import com.lanvalix.fsc.dap.client.data.MarcUploadForm;
import com.lanvalix.fsc.dap.client.security.RequiresPermissions;
import com.lanvalix.fsc.dap.client.security.SkipDeviceGuidCheck;
import com.lanvalix.fsc.evault.client.data.BookMetaDataCollectionVO;
import com.lanvalix.fsc.evault.client.data.BookSetCollectionVO;
import com.lanvalix.fsc.evault.client.data.KtsIdCollectionVO;

import java.util.Date;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.annotations.GZIP;
import org.jboss.resteasy.annotations.providers.multipart.MultipartForm;

/**
 * This Interface represents the Services for processing an EBook
 * (title).
 *
 *
 */
@Path("/admin/book")
@SkipDeviceGuidCheck
public interface BookService
{
    /**
     * The returned KtsIdCollectionVO is the same type that getBookCatalog accepts, so the result
     * of this read can be posted back unchanged to build a catalog.
     */
    @GET
    @Path("/ids/find")
    @Produces(MediaType.TEXT_XML)
    @GZIP
    @RequiresPermissions("book:read")
    KtsIdCollectionVO findKtsIds(
        @QueryParam("minDateUpdated") Date minDateUpdated);

    /**
     * This is a POST because the id list travels as the XML body rather than in the URL, and it
     * needs book:createcatalog instead of book:read.
     */
    @POST
    @Path("/catalog")
    @Consumes(MediaType.TEXT_XML)
    @Produces(MediaType.TEXT_XML)
    @GZIP
    @RequiresPermissions("book:createcatalog")
    BookMetaDataCollectionVO getBookCatalog(KtsIdCollectionVO idsWrapper);

    @GET
    @Path("/bookset/forsale")
    @Produces(MediaType.TEXT_XML)
    @GZIP
    @RequiresPermissions("book:read")
    BookSetCollectionVO getAllSetIdsForSale();

    /**
     * Repeating the bookSetId query parameter fills the array, e.g. ?bookSetId=3&bookSetId=7 binds
     * {3, 7}.
     */
    @GET
    @Path("/bookset/findSetsById")
    @Produces(MediaType.TEXT_XML)
    @GZIP
    @RequiresPermissions("book:read")
    BookSetCollectionVO findSetsById(@QueryParam("bookSetId") Long[] bookSetIds);


    /**
     * The query parameter here is the plural bookSetIds, and this response is not marked GZIP,
     * unlike the neighbouring reads.
     */
    @GET
    @Path("/ebook/findBooksBySetIds")
    @Produces(MediaType.TEXT_XML)
    @RequiresPermissions("book:createcatalog")
    BookMetaDataCollectionVO findBooksBySetIds(
        @QueryParam("bookSetIds") Long[] bookSetIds);

    /**
     * Returns a raw Response, so status and body are left to the implementation; MarcUploadForm is
     * filled from the multipart parts by RESTEasy's MultipartForm binding.
     */
    @POST
    @Path("/uploadMarc")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @RequiresPermissions("marc:update")
    Response uploadMarc(
        @MultipartForm MarcUploadForm form);

    /**
     * The id is taken from a path ending in .001, e.g. /admin/book/42.001 binds ktsId 42; a
     * segment that does not convert to Long makes JAX-RS answer 404.
     */
    @GET
    @Path("/{ktsId}.001")
    @RequiresPermissions("marc:read")
    Response findMarc(
        @PathParam("ktsId") Long ktsId);
}
