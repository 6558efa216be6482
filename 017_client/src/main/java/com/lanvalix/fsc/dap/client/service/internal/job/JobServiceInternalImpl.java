/*
 * Carries out the internal job service for one host and port: each call asks ClientFactory for a
 * proxy by the stored scope and passes its arguments and result straight through.
 * JobServiceInternalFactory configures that scope with host, port, root path and app identity
 * before it builds an instance, so the configuration is in place before any method here runs. No
 * method catches exceptions, so whatever the proxy or the lookup throws reaches the caller
 * unchanged.
 */
package com.lanvalix.fsc.dap.client.service.internal.job;

import com.lanvalix.fsc.dap.client.data.CurrentCheckoutsJobRequestVO;
import com.lanvalix.fsc.dap.client.data.DistrictManagerSubscriberJobRequestVO;
import com.lanvalix.fsc.dap.client.data.EBookReportJobRequestVO;
import com.lanvalix.fsc.dap.client.data.EContentUsageJobRequestVO;
import com.lanvalix.fsc.dap.client.data.EContentUsageStatsJobRequestVO;
import com.lanvalix.fsc.dap.client.data.ExternalJobRequestVO;
import com.lanvalix.fsc.dap.client.data.InvoiceJobRequestVO;
import com.lanvalix.fsc.dap.client.data.JobCollectionVO;
import com.lanvalix.fsc.dap.client.data.JobVO;
import com.lanvalix.fsc.dap.client.data.ParentReadingJobRequestVO;
import com.lanvalix.fsc.dap.client.data.PatronBatchDeleteJobRequestVO;
import com.lanvalix.fsc.dap.client.data.PatronNameListJobRequestVO;
import com.lanvalix.fsc.dap.client.data.ReadingHistorySnapshotJobRequestVO;
import com.lanvalix.fsc.dap.client.data.ReadingPathProgressJobRequestVO;
import com.lanvalix.fsc.dap.client.data.ReadingProgressJobRequestVO;
import com.lanvalix.fsc.dap.client.data.TeacherUsageStatsJobRequestVO;
import com.lanvalix.fsc.dap.client.data.TitleListJobRequestVO;
import com.lanvalix.fsc.ws.client.ClientFactory;

import javax.ws.rs.core.Response;
import javax.xml.ws.WebServiceException;

/**
 * Every method forwards to the ClientFactory proxy for its scope, except createLimitedEBookJob. The
 * instance keeps no state but that scope.
 */
public class JobServiceInternalImpl implements JobServiceInternal
{
	/**
	 * JobServiceInternalFactory.getHostScope adds host and port to this to name the scope it
	 * configures and hands to the instance.
	 */
	public static final String SCOPE = "jobServiceInternal";

	/**
	 * Scope name built by the factory, for example "jobServiceInternal:reports:8080" for host
	 * reports and port 8080; it is final, so an instance always talks to the same host and port.
	 */
	private final String scope;

	/**
	 * The scope is stored as given; nothing checks here that it was configured first, which is why
	 * the factory runs configure before calling this.
	 */
	public JobServiceInternalImpl(String scope)
	{
		this.scope = scope;
	}

	/**
	 * The proxy is looked up on every call rather than kept in a field, so the instance holds only
	 * the scope string; a WebServiceException from the lookup propagates to the caller.
	 */
	private JobServiceInternal getInterface()
            throws WebServiceException
    {
		return (JobServiceInternal) ClientFactory.getInterface(scope, JobServiceInternal.class);
    }
	
	@Override
	public JobVO createReadingProgressJob(ReadingProgressJobRequestVO jobRequest)
	{
		return getInterface().createReadingProgressJob(jobRequest);
	}

	@Override
	public JobVO createSubscriberSitesJob(DistrictManagerSubscriberJobRequestVO jobRequest)
	{
		return getInterface().createSubscriberSitesJob(jobRequest);
	}
	
	@Override
	public JobCollectionVO getJobs(Long siteUserId, String customerNumber, Integer divisionID, Integer pageNum, Integer pageSize, String sort)
	{
    	// Null filters and paging values are forwarded as-is, so defaults for missing page number,
    	// page size or sort come from the server, not from this class.
    	return getInterface().getJobs(siteUserId, customerNumber, divisionID, pageNum, pageSize, sort);
	}

	@Override
	public JobVO getJob(Long jobId)
	{
	    return getInterface().getJob(jobId);
	}

	@Override
	public JobVO createReadingPathProgressJob(ReadingPathProgressJobRequestVO jobRequest)
	{
		return getInterface().createReadingPathProgressJob(jobRequest);
	}

	@Override
	public JobVO createReadingHistorySnapshotReportJob(ReadingHistorySnapshotJobRequestVO jobRequest)
	{
		return getInterface().createReadingHistorySnapshotReportJob(jobRequest);
	}


	@Override
	public JobVO createTitleListJob(TitleListJobRequestVO jobRequest)
	{
		return getInterface().createTitleListJob(jobRequest);
	}

	@Override
	public JobVO createPatronNameJob(PatronNameListJobRequestVO jobRequest)
	{
		return getInterface().createPatronNameJob(jobRequest);
	}

	@Override
	public JobVO createInvoiceJob(InvoiceJobRequestVO jobRequest)
	{
		return getInterface().createInvoiceJob(jobRequest);
	}

	@Override
	public JobVO createCurrentCheckoutsJob(CurrentCheckoutsJobRequestVO jobRequest)
	{
		return getInterface().createCurrentCheckoutsJob(jobRequest);
	}

	@Override
	public JobVO createEContentUsageJob(EContentUsageJobRequestVO jobRequest)
	{
		return getInterface().createEContentUsageJob(jobRequest);
	}

	@Override
	public JobVO createEContentUsageStatsJob(EContentUsageStatsJobRequestVO jobRequest)
	{
		return getInterface().createEContentUsageStatsJob(jobRequest);
	}
	
	
	@Override
	public JobVO createTeacherContentUsageStatsJob(TeacherUsageStatsJobRequestVO jobRequest)
	{
		return getInterface().createTeacherContentUsageStatsJob(jobRequest);
	}

	
	@Override
	public JobVO createParentReadingJob(ParentReadingJobRequestVO jobRequest) {

		return getInterface().createParentReadingJob(jobRequest);

	}

	@Override
	public void deleteJob(Long jobId, Long deletedBySiteUserID)
	{
		// Returns nothing, so a caller learns of a failed delete only through an exception from
		// the proxy.
		getInterface().deleteJob(jobId, deletedBySiteUserID);
	}

	@Override
	public void deleteJobs(String fromSubmitDateString, String displayName, Long deletedBySiteUserID, Long[] ids)
	{
		// The ids array and date string are forwarded without parsing or copying; the date
		// string's format is checked only on the far side.
		getInterface().deleteJobs(fromSubmitDateString, displayName, deletedBySiteUserID, ids);
	}


	@Override
	public JobVO createExternalJob(ExternalJobRequestVO vo)
	{
		return getInterface().createExternalJob(vo);
	}

	
	@Override
	public JobVO updateExternalJob(ExternalJobRequestVO vo)
	{
		return getInterface().updateExternalJob(vo);
	}

	
	@Override
	public JobVO createPatronBatchDeleteJob(PatronBatchDeleteJobRequestVO jobRequest)
	{
		return getInterface().createPatronBatchDeleteJob(jobRequest);
	}

	
	@Override
	public Response getOutputFile(Long jobId, Boolean test)
	{
		// The Response is returned unread, so the caller gets the output file from its entity; a
		// null test flag is forwarded as null.
		return getInterface().getOutputFile(jobId, test);
	}

	// eBook reports are not supported by this client; no job is created.
	@Override
	public JobVO createLimitedEBookJob(EBookReportJobRequestVO jobRequest)
	{
		// Callers get null instead of a JobVO, so any code calling this must check for null before
		// using the result.
		return null;
	}
}
