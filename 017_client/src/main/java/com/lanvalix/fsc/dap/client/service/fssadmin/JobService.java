package com.lanvalix.fsc.dap.client.service.fssadmin;

import com.lanvalix.fsc.dap.client.data.JobCollectionVO;
import com.lanvalix.fsc.dap.client.data.JobVO;
import com.lanvalix.fsc.dap.client.security.SkipDeviceGuidCheck;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.annotations.GZIP;

@ClientPath("/fssadmin/job")
public interface JobService {

    /**
     * Gets the collection of jobs from JFSC and also of export files created for WPE
     * metadata/enrichment exports.
     * @param siteUserID ID of the SiteUser making the request
     * @param page The page number to return.
     * @param pageSize The page size for filtered search results
     * @param sort The column(s) and sort direction (ASC or DESC) to sort on.  Any number of columns
     *        can be specified.  They must be specified in order, and separated by commas,
     *        similar to a SQL ORDER BY clause.  Each column/direction pair must be separated
     *        by a colon.  For instance "title:desc,author_fullname:asc".
     * @return The collection of job VOs.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @GZIP
    @SkipDeviceGuidCheck
    JobCollectionVO getJobs(@QueryParam("siteUserId") Long siteUserID,
                            @QueryParam("pageNum") Integer page,
                            @QueryParam("pageSize") Integer pageSize,
                            @QueryParam("sort") String sort);

    /**
     * Gets a specific job by id.
     * @param jobResultId The id of the job to retrieve.
     * @return The job
     */
    @GET
    @Path("/{jobId}")
    @Produces(MediaType.APPLICATION_JSON)
    @GZIP
    @SkipDeviceGuidCheck
    JobVO getJob(@PathParam("jobId") Long jobResultId);

    /**
     * Deletes the job with the given id. If the job has an associated output file, it is deleted as well.
     * @param jobId The ID of the job to delete.
     * @param siteuserId ID of the SiteUser making the request
     */
    @DELETE
    @Path("/{jobId}")
    @SkipDeviceGuidCheck
    void deleteJob(@PathParam("jobId") Long jobId, @QueryParam("siteUserId") Long siteuserId);

    /**
     * Gets the output file of the job.
     * @param jobId The ID of the job to return the output file of.
     * @param isDecodedToHtml HTML-encode the string, if it is a text file.
     * @return The output file associated with the given job.
     */
    @GET
    @Path("/{jobId}/output")
    @Produces({"application/pdf", "application/vnd.ms-excel", MediaType.TEXT_PLAIN, "text/csv"})
    @SkipDeviceGuidCheck
    Response getOutputFile(@PathParam("jobId") Long jobId, @QueryParam("isDecodedToHtml") Boolean isDecodedToHtml);

}
