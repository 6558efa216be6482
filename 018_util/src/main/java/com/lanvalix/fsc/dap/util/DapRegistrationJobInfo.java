/*
 * Collects the outcome of a registration job run: header details such as job name, sender,
 * recipients, start time, environment and a status string, plus two lists of per-site JobStatus
 * records. addSuccessFailure builds each record and sorts it into successes or failures purely by
 * whether a failure reason was supplied. Both lists start empty and the getters return them
 * directly, so callers can also append to them or replace them through the setters.
 */
package com.lanvalix.fsc.dap.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * Helper class that wraps the data obtained from the DAP registration job.
 * 
 */
public class DapRegistrationJobInfo 
{
	private String jobName;
	private String fromName;
	private String fromAddress;
	private String toAddresses;
	private Date startTime;
	private String environment;
	/**
	 * Initialised so addSuccessFailure can append without a null check; replacing either list with
	 * null through its setter would make the next add throw a NullPointerException.
	 */
	private List<JobStatus> failures = new ArrayList<JobStatus>();
	private List<JobStatus> successes = new ArrayList<JobStatus>();
	private String status;
	
	public enum Status 
	{ 
	    SUCCESS, 
	    FAILED, 
	    WARNING 
	}

	/**
	 * Non-static inner class, so each JobStatus keeps a reference to its enclosing instance and
	 * must be created through one, as addSuccessFailure does.
	 */
	public class JobStatus
	{		
		private Long id;
		private Long siteId;
		private Long folletShelfSiteId;
		private String flrCustomerNumber;
		private Integer flrDivisionId;
		private String siteName;
		private String regActionType;
		private String registrationStatus;
		/**
		 * Null on successful records; addSuccessFailure uses this field to pick the target list.
		 */
		private String failureReason;
		
		public JobStatus(Long id,
						 Long siteId,
						 Long folletShelfSiteId,
						 String flrCustomerNumber,
						 Integer flrDivisionId,
						 String siteName,
						 String regActionType,
						 String registrationStatus,
						 String failureReason )
		{
			this.id = id;
			this.siteId = siteId;
			this.folletShelfSiteId = folletShelfSiteId;
			this.flrCustomerNumber = flrCustomerNumber;
			this.flrDivisionId = flrDivisionId;
			this.siteName = siteName;
			this.regActionType = regActionType;
			this.registrationStatus = registrationStatus;
			this.failureReason = failureReason;			
		}

		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public Long getSiteId() {
			return siteId;
		}

		public void setSiteId(Long siteId) {
			this.siteId = siteId;
		}

		public Long getFolletShelfSiteId() {
			return folletShelfSiteId;
		}

		public void setFolletShelfSiteId(Long folletShelfSiteId) {
			this.folletShelfSiteId = folletShelfSiteId;
		}

		public String getFlrCustomerNumber() {
			return flrCustomerNumber;
		}

		public void setFlrCustomerNumber(String flrCustomerNumber) {
			this.flrCustomerNumber = flrCustomerNumber;
		}

		public Integer getFlrDivisionId() {
			return flrDivisionId;
		}

		public void setFlrDivisionId(Integer flrDivisionId) {
			this.flrDivisionId = flrDivisionId;
		}

		public String getSiteName() {
			return siteName;
		}

		public void setSiteName(String siteName) {
			this.siteName = siteName;
		}

		public String getRegActionType() {
			return regActionType;
		}

		public void setRegActionType(String regActionType) {
			this.regActionType = regActionType;
		}

		public String getRegistrationStatus() {
			return registrationStatus;
		}

		public void setRegistrationStatus(String registrationStatus) {
			this.registrationStatus = registrationStatus;
		}

		public String getFailureReason() {
			return failureReason;
		}

		public void setFailureReason(String failureReason) {
			this.failureReason = failureReason;
		}
				
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getToAddresses() {
		return toAddresses;
	}

	public void setToAddresses(String toAddresses) {
		this.toAddresses = toAddresses;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public List<JobStatus> getFailures() {
		return failures;
	}

	public void setFailures(List<JobStatus> failures) {
		this.failures = failures;
	}

	public List<JobStatus> getSuccesses() {
		return successes;
	}

	public void setSuccesses(List<JobStatus> successes) {
		this.successes = successes;
	}
	
	/**
	 * flrDivisionId is a primitive int here but an Integer in JobStatus, so it is autoboxed and
	 * can never be null when a record is added this way.
	 */
	public void addSuccessFailure(Long id,
								  Long siteId,
								  Long folletShelfSiteId,
								  String flrCustomerNumber,
								  int flrDivisionId,
								  String siteName,
								  String regActionType,
								  String registrationStatus,
								  String failureReason)
	{
		// Only null means success; any non-null reason, even a blank one, sends the record to
		// failures.
		if (null == failureReason) 
		{
			JobStatus success = new JobStatus(id, siteId, folletShelfSiteId, flrCustomerNumber, flrDivisionId, siteName,
					regActionType, registrationStatus, null);
			successes.add(success);
		}
		else 
		{
			JobStatus failure = new JobStatus(id, siteId, folletShelfSiteId, flrCustomerNumber, flrDivisionId, siteName,
					regActionType, registrationStatus, failureReason);
			// Records are appended in call order and duplicates are kept, since nothing checks
			// whether the same id was already added.
			failures.add(failure);
		}
	}
}
