package com.lanvalix.fsc.armstrong.client.interfaces;

import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.commons.string.StringHelper;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Class <code>SamplerLoggerVO</code> is an object that contains all information needed for a sampler to track
 * performance information.
 */
public class SamplerLoggerVO implements Serializable {

	/** Serial identifier for Serializable object. */
	private static final long serialVersionUID = 1L;

	/**
	 * Values for logType. A new instance starts as ERROR until a factory or constructor sets
	 * another type.
	 */
	public static final String REC_TYPE_ERROR = "ERROR";
	public static final String REC_TYPE_SAMPLE = "SAMPLE";
	public static final String REC_TYPE_MARKER = "MARKER";
	public static final String REC_TYPE_MESSAGE = "MESSAGE";
	public static final String REC_TYPE_WARNING = "WARNING";

	public static final String MARKER_STARTING_RAMPUP = "Starting Ramp Up";
	public static final String MARKER_STARTING_SAMPLING = "Starting Sampling";
	public static final String MARKER_STOPPED_SAMPLING = "Stopped Sampling";

	/**
	 * Unlike the constants above, these run-mode names are not final.
	 */
	public static String RUN_MODE_RAMPUP = "RampUp";
	public static String RUN_MODE_SAMPLING = "Sampling";
	public static String RUN_MODE_TEARDOWN = "TearDown";
	public static String RUN_MODE_UNKNOWN = "Unknown";

	/**
	 * Builds a MESSAGE record with the text in sampleMsg1; no start time is set.
	 */
	public static SamplerLoggerVO logMessage(String message) {
		SamplerLoggerVO vo = new SamplerLoggerVO();
		vo.logType = REC_TYPE_MESSAGE;
		vo.sampleMsg1 = message;
		return vo;
	}

	/**
	 * Marker records keep the marker text, such as MARKER_STARTING_SAMPLING, in activity and stamp
	 * the current time as startTime.
	 */
	public SamplerLoggerVO(String markerMessage) {
		logType = REC_TYPE_MARKER;
		activity = markerMessage;
		startTime = TimestampHelper.getNow();
	}


	/** creates an instance */
	public SamplerLoggerVO() {
		super();
	}

	// Logging Fields
	public String logType = REC_TYPE_ERROR;

	public Timestamp startTime = null;

	public Timestamp endTime = null;

	public Long sampleTimeMillis = null;

	public String passFail;

	public Long threadNumber = null;

	public String samplerName = null;

	public String threadClassName = null;

	public String error = null;

	public String debugInfo = "";

	// Calculated fields all of which should be populated for a SAMPLE log type
	public String activity = "";

	/** Stores the Activity name, login name */
	public String sampleMsg1 = "";

	/** Stores the PowerShelf Activities */
	public String sampleMsg2 = "";

	/** Stores the Workstation Activities */
	public String sampleMsg3 = "";

	/** Not Used */
	public String sampleMsg4 = "";

	/** stores the Activity Num */
	public Integer sampleNum1 = null;

	/** stores the PowerShelf Num */
	public Integer sampleNum2 = null;

	/** stores the Workstation Num */
	public Integer sampleNum3 = null;

	/** stores the Pages Num */
	public Integer sampleNum4 = null;

	/** stores the number of images loaded */
	public Integer imageLoaded = null;

	/** stores the milliseconds of the average image  load time */
	public Long imageTimeMillis = null;

	/** stores the message that displays for image loading */
	public String imageMsg = null;

	/**
	 * Values for passFail.
	 */
	public final static String PASSFAIL_PASS = "Pass";
	public final static String PASSFAIL_FAIL = "Fail";


	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Only fields that are set are printed. logType, activity, threadNumber, samplerName,
		// threadClassName and debugInfo never appear.
		StringBuffer result = new StringBuffer(1024);
		if (startTime != null) {
			result.append("Start time: ").append(convertDateToString(startTime, "MM/dd/yyyy HH:mm:ss")).append("\n");
		}
		if (endTime != null) {
			result.append("End time: ").append(convertDateToString(endTime, "MM/dd/yyyy HH:mm:ss")).append("\n");
		}
		if (sampleTimeMillis != null) {
			result.append("Sample time: ").append(sampleTimeMillis.toString()).append("ms").append("\n");
		}
		if (passFail != null) {
			result.append("PassFail: ").append(passFail).append("\n");
		}
		if (StringHelper.isEmpty(error) == false) {
			result.append("Error: ").append(error).append("\n");
		}

		// The message fields default to the empty string, so they print only once given text.
		if (StringHelper.isEmpty(sampleMsg1) == false) {
			result.append("Sample Message 1: ").append(sampleMsg1).append("\n");
		}

		if (StringHelper.isEmpty(sampleMsg2) == false) {
			result.append("Sample Message 2: ").append(sampleMsg2).append("\n");
		}

		if (StringHelper.isEmpty(sampleMsg3) == false) {
			result.append("Sample Message 3: ").append(sampleMsg3).append("\n");
		}

		if (StringHelper.isEmpty(sampleMsg4) == false) {
			result.append("Sample Message 4: ").append(sampleMsg4).append("\n");
		}

		if (sampleNum1 != null) {
			result.append("Sample Num 1: ").append(sampleNum1).append("\n");
		}
		if (sampleNum2 != null) {
			result.append("Sample Num 2: ").append(sampleNum2).append("\n");
		}
		if (sampleNum3 != null) {
			result.append("Sample Num 3: ").append(sampleNum3).append("\n");
		}
		if (sampleNum4 != null) {
			result.append("Sample Num 4: ").append(sampleNum4).append("\n");
		}
		if (imageLoaded != null) {
			result.append("Number of images loaded: ").append(imageLoaded).append("\n");
		}
		if (imageTimeMillis != null) {
			result.append("Average image load time: ").append(imageTimeMillis.toString()).append("ms").append("\n");
		}

		if (imageMsg != null) {
			result.append("Image Message: ").append(imageMsg).append("\n");
		}


		return result.toString();
	}


	/**
	 * Converts the object into a String.
	 * <p>
	 * @param object
	 * @param pattern
	 * @return String
	 */
	public static String convertDateToString(Timestamp object, String pattern) {
		String result;
		// A new formatter per call keeps this static method free of shared SimpleDateFormat state,
		// which is not thread-safe.
		DateFormat dateFormat = new SimpleDateFormat(pattern);
		// A null timestamp yields an empty string rather than "null".
		if (object == null) {
			result = "";
		} else {
			result = dateFormat.format(object);
		}
		return result;
	}
}
