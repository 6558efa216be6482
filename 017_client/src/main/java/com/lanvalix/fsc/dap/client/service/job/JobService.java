/*
 * Declares the REST contract for fetching a job's output file under /job, which JobServiceImpl
 * forwards through a ClientFactory proxy. The single GET returns a raw Response, so the caller
 * reads the PDF, Excel or text body and its status itself.
 */
package com.lanvalix.fsc.dap.client.service.job;

import com.lanvalix.fsc.dap.client.security.RequiresGuest;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@ClientPath("/job")
public interface JobService
{
    final String GET_JOBS_PATH = "/";
    final String GET_JOB_PATH = "/{jobId}";
    final String GET_JOB_OUTPUT_PATH = "/{jobId}/output";

    @GET
    @Path(GET_JOB_OUTPUT_PATH)
    @Produces({
            "application/pdf",
            "application/vnd.ms-excel",
            "text/plain"
    })
    @RequiresGuest
    Response getOutputFile(@PathParam("jobId") Long jobId, @QueryParam("test") Boolean test);
}
