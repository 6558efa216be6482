package com.lanvalix.fsc.armstrong.client.interfaces;

import java.sql.Timestamp;
import java.util.List;

/**
 * Summary of one sampling run. It is passed into SamplerMaster.calculateSummaryInfo and returned
 * from it.
 */
public class SamplerSummaryInfoVO {


	/**
	 * Values for docType on the main summary and on each additional summary.
	 */
	public static final String DOC_TYPE_TEXT = "txt";
	public static final String DOC_TYPE_HTML = "html";
	public static final String DOC_TYPE_XML = "xml";
	public static final String DOC_TYPE_PDF = "pdf";

	private String docType = null;
	/**
	 * Summary bytes are held by reference; neither the getter nor the setter copies the array.
	 */
	private byte[] summary = null;

	private String samplerName;
	private String className;

	/** The runID that was automatically assigned by ArmstrongServer.*/
	private Long runID;

	/** When this sampling run actually started. */
	private Timestamp sampleStartTime;

	/** When this sampling run ended. */
	private Timestamp sampleEndTime;

	// Support more than one summaary.
	private List<AdditionalSummary> additionalSummaries = null;



	/**
	 * An extra summary document with its own type and name, kept alongside the main summary.
	 */
	public static class AdditionalSummary {
		private String docType;
		private String name;
		private byte[] summary;

		/**
		 * creates and instance
		 * @param docType
		 * @param name
		 * @param summary
		 */
		public AdditionalSummary(String docType, String name, byte[] summary) {
			this.docType = docType;
			this.name = name;
			this.summary = summary;
		}
		/**
		 * @return the docType
		 */
		public String getDocType() {
			return docType;
		}
		/**
		 * @param docType the docType to set
		 */
		public void setDocType(String docType) {
			this.docType = docType;
		}
		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}
		/**
		 * @param name the name to set
		 */
		public void setName(String name) {
			this.name = name;
		}
		/**
		 * @return the summary
		 */
		public byte[] getSummary() {
			return summary;
		}
		/**
		 * @param summary the summary to set
		 */
		public void setSummary(byte[] summary) {
			this.summary = summary;
		}
	}

	
	/**
	 * Creates an instance of the SamplerSummaryInfoVO class holding run information that ArmstrongServer needs.
	 */
	public SamplerSummaryInfoVO(Long runID, Timestamp sampleStartTime, Timestamp sampleEndTime) {
		// The start and end times are fixed here and have no setters. runID can still be changed
		// with setRunID.
		this.runID = runID;
		this.sampleStartTime = sampleStartTime;
		this.sampleEndTime = sampleEndTime;
	}


	/**
	 * @return the docType
	 */
	public String getDocType() {
		return docType;
	}


	/**
	 * @param docType the docType to set
	 */
	public void setDocType(String docType) {
		this.docType = docType;
	}


	/**
	 * @return the summary
	 */
	public byte[] getSummary() {
		return summary;
	}


	/**
	 * @param summary the summary to set
	 */
	public void setSummary(byte[] summary) {
		this.summary = summary;
	}


	/**
	 * @return the samplerName
	 */
	public String getSamplerName() {
		return samplerName;
	}


	/**
	 * @param samplerName the samplerName to set
	 */
	public void setSamplerName(String samplerName) {
		this.samplerName = samplerName;
	}


	/**
	 * @return the className
	 */
	public String getClassName() {
		return className;
	}


	/**
	 * @param className the className to set
	 */
	public void setClassName(String className) {
		this.className = className;
	}


	/**
	 * @return the runID
	 */
	public Long getRunID() {
		return runID;
	}


	/**
	 * @param newRunID the runID to set
	 */
	public void setRunID(Long newRunID) {
		this.runID = newRunID;
	}


	/**
	 * @return the sampleEndTime
	 */
	public Timestamp getSampleEndTime() {
		return sampleEndTime;
	}

	/**
	 * @return the sampleStartTime
	 */
	public Timestamp getSampleStartTime() {
		return sampleStartTime;
	}


	/**
	 * @return the additionalSummaries
	 */
	public List<AdditionalSummary> getAdditionalSummaries() {
		// Null until setAdditionalSummaries is called, so callers must check before iterating.
		return additionalSummaries;
	}


	/**
	 * @param additionalSummaries the additionalSummaries to set
	 */
	public void setAdditionalSummaries(List<AdditionalSummary> additionalSummaries) {
		this.additionalSummaries = additionalSummaries;
	}

}
