package com.lanvalix.fsc.dap.client.service.job;

import com.lanvalix.fsc.ws.client.ClientFactory;

import javax.ws.rs.core.Response;
import javax.xml.ws.WebServiceException;

public class JobServiceImpl implements JobService
{
    /**
     * JobServiceFactory configures this same scope, so both sides depend on this one value.
     */
    public static final String SCOPE = "jobService";

    /**
     * Fetched again on every call, so this object holds no state of its own.
     */
    private JobService getInterface() throws WebServiceException
    {
        return ClientFactory.getInterface(SCOPE, JobService.class);
    }

    @Override
    public Response getOutputFile(Long jobId, Boolean test)
    {
        return getInterface().getOutputFile(jobId, test);
    }
}
