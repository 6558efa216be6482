package com.lanvalix.fsc.dap.client.service.fssadmin;

import com.lanvalix.fsc.dap.client.data.fssadmin.HideTitlesBookListVO;
import com.lanvalix.fsc.dap.client.data.fssadmin.UpdateTitlesBookListVO;
import com.lanvalix.fsc.dap.client.data.fssadmin.report.FormInfoVO;
import com.lanvalix.fsc.dap.client.security.RequiresPermissions;
import com.lanvalix.fsc.dap.client.security.SkipDeviceGuidCheck;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;

/**
 * Interface for hiding titles.
 */
@ClientPath("/fssadmin/hidetitles")
public interface HideTitlesService {

    /**
     * Gets the list of books filtered and sorted by the provided parameters.
     * @param interestLevel Filter for books with the given interest level(s).
     * @param materialType Filter for books with the given material(s) type.
     * @param isPushed Filter for books that are pushed or not pushed.
     * @param orderBy Property to order by.
     * @param page The page number to return.
     * @param pageSize The page size for filtered search results
     * @param searchLimiter How to apply the search terms. Valid values are:
     *        AnyKeywords, AllKeywords, ExactPhrase, StartsWith
     * @param searchTerms The text to search for within the book files. Search terms are separated
     *        by spaces. A limiter can be added to each search term. For example,
     *        "FCS:9781112362018". Here "FCS" is the limiter and "9781112362018" is the
     *        search term.
     * @return List of books.
     */
    @GET
    @Path("/")
    @Produces(MediaType.APPLICATION_JSON)
    @GZIP
    @RequiresPermissions("fssadmin:book:read")
    @SkipDeviceGuidCheck
    HideTitlesBookListVO getBookList(@QueryParam("interestLevel") String interestLevel,
                                     @QueryParam("materialType") String materialType,
                                     @QueryParam("isPushed") String isPushed,
                                     @QueryParam("order") String orderBy,
                                     @QueryParam("pageNum") Integer page,
                                     @QueryParam("pageSize") Integer pageSize,
                                     @QueryParam("searchLimiter") Integer searchLimiter,
                                     @QueryParam("searchTerms") String searchTerms);

    /**
     * Retrieves the filter options (interest levels and material types) that can
     * be used to limit the titles that show up.
     * @return Interest levels and material types that can be used for filtering titles.
     */
    @GET
    @Path("/filters")
    @Produces(MediaType.APPLICATION_JSON)
    @GZIP
    @RequiresPermissions("fssadmin:book:read")
    @SkipDeviceGuidCheck
    FormInfoVO getFilters();

    /**
     * Updates the given titles.
     * @param titles The list of titles to update.
     */
    @POST
    @Path("/")
    @Consumes(MediaType.APPLICATION_JSON)
    @GZIP
    @RequiresPermissions("fssadmin:book:update")
    @SkipDeviceGuidCheck
    void updateTitles(UpdateTitlesBookListVO titles);
}
