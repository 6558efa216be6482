/*
 * Holds the state of one run of a job under the fixed name JOB_NAME: settable values such as
 * addresses, start time, environment, file names and order lines, plus a failure list that grows
 * through addFailure. The class stores these values and does not read or check them, and the
 * caller sets the finished flag.
 */
package com.lanvalix.fsc.dap.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderJobInfo {
	
	public static final String JOB_NAME = "DAP Order Load";
	
	/**
	 * Inner, non-static class, so each JobFailure is bound to an OrderJobInfo, and addFailure
	 * builds them here; ktsId and reason have no setters and keep their constructor values.
	 */
	public class JobFailure {
		private Long ktsId;
		private String reason;
		private String flrId;
		private String customerNumber;

		public String getCustomerNumber() {
			return customerNumber;
		}
		public void setCustomerNumber(String customerNumber) {
			this.customerNumber = customerNumber;
		}
		/**
		 * The parameter order is ktsId, flrId, reason, customerNumber, which differs from the
		 * field order; addFailure passes its arguments in this same order.
		 */
		public JobFailure(Long ktsId, String flrId, String reason, String customerNumber) {
			this.ktsId = ktsId;
			this.flrId = flrId;
			this.reason = reason;
			this.customerNumber = customerNumber;
		}
		public Long getKtsId() {
			return ktsId;
		}
		public String getReason() {
			return reason;
		}
		public String getFlrId() {
			return flrId;
		}
		public void setFlrId(String flrId) {
			this.flrId = flrId;
		}
		
	}

	private String fromName;
	private String fromAddress;
	private String toAddresses;
	private Date startTime;
	private String environment;
	private String orderFileName;
	private String resultFileName;
	/**
	 * Starts empty so addFailure works at once, whereas orderLines stays null until setOrderLines
	 * is called.
	 */
	private List<JobFailure> failures = new ArrayList<JobFailure>();
	private boolean finished;
	private List<String> orderLines;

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
	public String getOrderFileName() {
		return orderFileName;
	}
	public void setOrderFileName(String orderFileName) {
		this.orderFileName = orderFileName;
	}
	public String getResultFileName() {
		return resultFileName;
	}
	public void setResultFileName(String resultFileName) {
		this.resultFileName = resultFileName;
	}
	public String getJobName() {
		return JOB_NAME;
	}
	/**
	 * Returns the live list, so changes made through it show up in this object.
	 */
	public List<JobFailure> getFailures() {
		return failures;
	}
	public void setFailures(List<JobFailure> failures) {
		this.failures = failures;
	}
	public boolean isFinished() {
		return finished;
	}
	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	/**
	 * Appends to whichever list is held now; after setFailures(null) this throws
	 * NullPointerException.
	 */
	public void addFailure(Long ktsId, String flrId, String reason, String customerNumber) {
		JobFailure failure = new JobFailure(ktsId, flrId, reason, customerNumber);
		failures.add(failure);
	}
	public List<String> getOrderLines() {
		return orderLines;
	}
	public void setOrderLines(List<String> orderLines) {
		this.orderLines = orderLines;
	}
}
