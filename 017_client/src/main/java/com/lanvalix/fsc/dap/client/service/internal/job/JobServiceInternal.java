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
import com.lanvalix.fsc.dap.client.security.RequiresGuest;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.annotations.GZIP;

@ClientPath("/internalonly/job")
public interface JobServiceInternal
{
	/**
	 * Post to this path to create Parent Reading Job.
	 */
	public final static String CREATE_PARENT_READING_REPORT_PATH = "/parentreadingreport";

	
	/**
	 * Post to this path to create Reading Progress Job.
	 */
	public final static String CREATE_READING_PROGRESS_REPORT_PATH = "/readingprogressreport";
	
	/**
	 * Post to this path to create Subscriber Sites Job.
	 */
	public final static String CREATE_SUBSCRIBER_SITES_REPORT_PATH = "/subscribersites";

	/**
	 * Post to this path to create Reading Path Progress Job.
	 */
	public final static String CREATE_READING_PATH_PROGRESS_REPORT_PATH = "/readingpathprogressreport";

	/**
	 * Post to this path to create Reading History Snapshot Job.
	 */
	public final static String CREATE_READING_HISTORY_SNAPSHOT_REPORT_PATH = "/readinghistorysnapshotreport";

	/**
	 * Post to this path to create Title List report Job.
	 */
	public final static String CREATE_TITLE_LIST_REPORT_PATH = "/titlelistreport";
    
	/**
	 * POST path for the eBook report job. Only createLimitedEBookJob uses it.
	 */
	public final static String CREATE_LIMITED_EBOOK_REPORT_PATH = "/ebookreport";

	/**
	 * Post to this path to create Patron Name List report Job.
	 */
	public final static String CREATE_PATRON_NAME_LIST_REPORT_PATH = "/patronnamelistreport";

	/**
	 * Post to this path to create Invoice report Job.
	 */
	public final static String CREATE_INVOICE_REPORT_PATH = "/invoicereport";

	/**
	 * Post to this path to create Current Checkouts report Job.
	 */
	public final static String CREATE_CURRENT_CHECKOUTS_REPORT_PATH = "/currentcheckouts";

	/**
	 * Post to this path to create eContent Usage report Job.
	 */
	public final static String CREATE_ECONTENT_USAGE_REPORT_PATH = "/econtentusage";

	/**
	 * Post to this path to create Econtent Usage Statistics report Job.
	 */
	public final static String CREATE_ECONTENT_USAGE_STATISTICS_REPORT_PATH = "/econtentusagestats";
	
	/**
	 * Post to this path to create Teacher Usage Statistics report Job.
	 */
	public final static String CREATE_TEACHER_USAGE_STATISTICS_REPORT_PATH = "/teacherusagestats";
	
	/**
	 * Post to this path to create Patron Batch Delete Job.
	 */
	public final static String CREATE_PATRON_BATCH_DELETE_PATH = "/patronbatchdelete";
	
	/**
	 * Get this path to get list of jobs for a site user.
	 */
	public final static String GET_JOBS_PATH = "/";

	/**
	 * Get this path to get a job for a specific job ID.
	 */
	public final static String GET_JOB_PATH = "/{jobId}";
	
	
	/**
	 * Post to this path to push an external job.
	 */
	public final static String PUSH_EXTERNAL_JOB = "/push";

	/**
	 * Post to this path to update the status of an an external job that was pushed earlier.
	 */
	public final static String PUSH_EXTERNAL_JOB_STATUS = "/push/status";
	
	
	/**
	 * Get this path to get the output file associated with a job ID (i.e. a report).
	 */
	public final static String GET_JOB_OUTPUT_PATH = "/{jobId}/output";
	
	
	@SuppressWarnings("javadoc")
	@POST
	@Path(CREATE_PARENT_READING_REPORT_PATH)
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	@RequiresGuest
	public JobVO createParentReadingJob(ParentReadingJobRequestVO jobRequest);
	
	
	/**
	 * Reading progress report job. It uses the same media types and annotations as the other
	 * create methods.
	 */
	@SuppressWarnings("javadoc")
	@POST
	@Path(CREATE_READING_PROGRESS_REPORT_PATH)
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	@RequiresGuest
	public JobVO createReadingProgressJob(ReadingProgressJobRequestVO jobRequest);
	
	/**
	 * The subscriber sites job takes a DistrictManagerSubscriberJobRequestVO. Its path,
	 * "/subscribersites", has no "report" suffix.
	 */
	@SuppressWarnings("javadoc")
	@POST
	@Path(CREATE_SUBSCRIBER_SITES_REPORT_PATH)
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	@RequiresGuest
	public JobVO createSubscriberSitesJob(DistrictManagerSubscriberJobRequestVO jobRequest);
	
	
	
	
	
	/**
	 * Get the users jobs.
	 * @param siteUserId ID of the site user to list for
	 * @param customerNumber optional customer number to filter on
	 * @param divisionID optional division ID to filter on
	 * @param pageNum optional page number to request.   If the total number of jobs exceeds the
	 * page size, then the pageNum value parameter selects which results page to return.
    * @param pageSize optional page size
	 * @param sort (as BO) optional sort expression to apply.
	 * @return the collection of jobs
	 */
	@SuppressWarnings("javadoc")
	@GET
	@Path(GET_JOBS_PATH)
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	@RequiresGuest
	public JobCollectionVO getJobs(@QueryParam("siteUserId") Long siteUserId,
			@QueryParam("customerNumber") String customerNumber,
			@QueryParam("divisionID") Integer divisionID,
			@QueryParam("pageNum") Integer pageNum,
			@QueryParam("pageSize") Integer pageSize,
			@QueryParam("sort") String sort);
	
	
	/**
	 * Get the job for a given job ID.
	 * @param jobId
	 * @return the job
	 */
	@SuppressWarnings("javadoc")
	@GET
	@Path(GET_JOB_PATH)
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	@RequiresGuest
	public JobVO getJob(@PathParam("jobId") Long jobId);
	
	
	/**
	 * Reading path progress report job.
	 */
	@SuppressWarnings("javadoc")
	@POST
	@Path(CREATE_READING_PATH_PROGRESS_REPORT_PATH)
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	@RequiresGuest
	public JobVO createReadingPathProgressJob(ReadingPathProgressJobRequestVO jobRequest);
	
	
	
	/**
	 * Patron batch delete job. Like the other create methods, it returns the JobVO for the
	 * submitted job.
	 */
	@SuppressWarnings("javadoc")
	@POST
	@Path(CREATE_PATRON_BATCH_DELETE_PATH)
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	@RequiresGuest
	public JobVO createPatronBatchDeleteJob(PatronBatchDeleteJobRequestVO jobRequest);
	

	/**
	 * Reading history snapshot report job.
	 */
	@SuppressWarnings("javadoc")
	@POST
	@Path(CREATE_READING_HISTORY_SNAPSHOT_REPORT_PATH)
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	@RequiresGuest
	public JobVO createReadingHistorySnapshotReportJob(ReadingHistorySnapshotJobRequestVO jobRequest);

	/**
	 * Title list report job.
	 */
	@SuppressWarnings("javadoc")
	@POST
	@Path(CREATE_TITLE_LIST_REPORT_PATH)
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	@RequiresGuest
	public JobVO createTitleListJob(TitleListJobRequestVO jobRequest);

	/**
	 * Patron name list report job, posted to CREATE_PATRON_NAME_LIST_REPORT_PATH.
	 */
	@SuppressWarnings("javadoc")
	@POST
	@Path(CREATE_PATRON_NAME_LIST_REPORT_PATH)
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	@RequiresGuest
	public JobVO createPatronNameJob(PatronNameListJobRequestVO jobRequest);

	/**
	 * Invoice report job.
	 */
	@SuppressWarnings("javadoc")
	@POST
	@Path(CREATE_INVOICE_REPORT_PATH)
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	@RequiresGuest
	public JobVO createInvoiceJob(InvoiceJobRequestVO jobRequest);

	/**
	 * Current checkouts report job. Its path has no "report" suffix.
	 */
	@SuppressWarnings("javadoc")
	@POST
	@Path(CREATE_CURRENT_CHECKOUTS_REPORT_PATH)
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	@RequiresGuest
	public JobVO createCurrentCheckoutsJob(CurrentCheckoutsJobRequestVO jobRequest);

	/**
	 * eContent usage report job. It is separate from the usage statistics job posted to
	 * "/econtentusagestats".
	 */
	@SuppressWarnings("javadoc")
	@POST
	@Path(CREATE_ECONTENT_USAGE_REPORT_PATH)
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	@RequiresGuest
	public JobVO createEContentUsageJob(EContentUsageJobRequestVO jobRquest);

	
	
	
	/**
	 * eBook report job. JobServiceInternalImpl returns null here and never calls the server.
	 */
	@SuppressWarnings("javadoc")
	@POST
	@Path(CREATE_LIMITED_EBOOK_REPORT_PATH)
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	@RequiresGuest
	public JobVO createLimitedEBookJob(EBookReportJobRequestVO jobRquest);

	
	/**
	 * eContent usage statistics report job.
	 */
	@SuppressWarnings("javadoc")
	@POST
	@Path(CREATE_ECONTENT_USAGE_STATISTICS_REPORT_PATH)
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	@RequiresGuest
	public JobVO createEContentUsageStatsJob(EContentUsageStatsJobRequestVO jobRequest);
	
	/**
	 * Teacher usage statistics job. The method name says "ContentUsage", but it posts to
	 * CREATE_TEACHER_USAGE_STATISTICS_REPORT_PATH.
	 */
	@SuppressWarnings("javadoc")
	@POST
	@Path(CREATE_TEACHER_USAGE_STATISTICS_REPORT_PATH)
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	@RequiresGuest
	public JobVO createTeacherContentUsageStatsJob(TeacherUsageStatsJobRequestVO jobRequest);


	
	/**
	 * Delete a job that is no longer wanted.
	 * @param jobId id of the job to delete.
	 * @param deletedBySiteUserID  site user that requested the deletion.
	 */
	@DELETE	
	@Path(GET_JOB_PATH)
	@RequiresGuest
	public void deleteJob(@PathParam("jobId") Long jobId,
			@QueryParam("deletedBySiteUserID") Long deletedBySiteUserID);
	
	
	
	
	/**
	 * Delete jobs that are no longer wanted.
	 * @param fromSubmitDateString  timestamp from which to delete jobs.
	 * @param displayName name of the (e.g. type of) jobs to delete
	 * @param deletedBySiteUserID site user that requested the deletion.
	 * @param ids list of ids of jobs to delete
	 */
	@DELETE	
	@Path(GET_JOBS_PATH)
	@RequiresGuest
	public void deleteJobs(@QueryParam("fromSubmitDate") String fromSubmitDateString,
			@QueryParam("displayName") String displayName, @QueryParam("deletedBySiteUserID") Long deletedBySiteUserID,
			@QueryParam("id") Long[] ids);
	
	
	/**
	 * Submit an external job that is completed in a different application.
	 * @param vo the external job data.
	 * @return the created job
	 */
	@SuppressWarnings("javadoc")
	@POST
	@Path(PUSH_EXTERNAL_JOB)
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	@RequiresGuest
	public JobVO createExternalJob(ExternalJobRequestVO vo);
	
	
	
	/**
	 * Submit an update for the status of an external job that had been submitted earlier.
	 * @param vo is the job data to push.
	 * @return the updated job
	 */
	@SuppressWarnings("javadoc")
	@POST
	@Path(PUSH_EXTERNAL_JOB_STATUS)
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	@RequiresGuest
	public JobVO updateExternalJob(ExternalJobRequestVO vo);


	
	/**
	 * Returns the output file associated with a job.
	 * @param jobId
	 * @param test
	 * @return the response carrying the output file
	 */
	@SuppressWarnings("javadoc")
	@GET
	@Path(GET_JOB_OUTPUT_PATH)
	@Produces({"application/pdf", "application/vnd.ms-excel", MediaType.TEXT_PLAIN, "text/csv"})
	@RequiresGuest
	public Response getOutputFile(@PathParam("jobId") Long jobId, @QueryParam("test") Boolean test);
}
