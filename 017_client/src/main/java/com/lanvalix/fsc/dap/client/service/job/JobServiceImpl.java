package com.lanvalix.fsc.dap.client.service.job;

import com.lanvalix.fsc.ws.client.ClientFactory;

import javax.ws.rs.core.Response;
import javax.xml.ws.WebServiceException;

public class JobServiceImpl implements JobService
{
    /**
     * JobServiceFactory configures this scope followed by host and port.
     */
    public static final String SCOPE = "jobService";

    private final String scope;

    public JobServiceImpl(String scope)
    {
        this.scope = scope;
    }

    /**
     * Fetched again on every call, so this object holds no state but its scope.
     */
    private JobService getInterface() throws WebServiceException
    {
        return ClientFactory.getInterface(scope, JobService.class);
    }

    @Override
    public Response getOutputFile(Long jobId, Boolean test)
    {
        return getInterface().getOutputFile(jobId, test);
    }
}
