/*
 * Carries a numbered error code for REST failures and turns itself into an HTTP 500 response whose
 * body holds the code and the message. The enum maps each code to the integer clients see and
 * supports the reverse lookup. toResponse builds an XML body and swaps in JSON only when the
 * requested media type is exactly application/json.
 */
package com.lanvalix.fsc.destiny.client.rest;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.jboss.logging.Logger;
import org.json.simple.JSONObject;

public class CogniteAPIException extends FSCServiceException {

	/**
	 * Valid Cognite APIs Errors
	 */
	public enum CogniteAPIErrorCode {
		/**
		 * These integers are what appears in the CODE element or the code field of the error body.
		 */
		Unknown(-1),
		MissingRequiredParameter(1),
		InvalidParameterValue(2),
		AuthenticationError(3),
		SecurityError(4),
		LimiterNotReady(5),
		LimiterNotAvailable(6),
		InvalidTitleForShelfBrowse(7),
		SessionTimeout(8),
		NotFound(9),
		ReviewAlreadySubmitted(100),
		NoDatabasesSelected(101),
		ClientUpdateRequired(102);
		
		private final int errorCode;

		CogniteAPIErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

		public int getErrorCode() {
			return this.errorCode;
		}

		/**
		 * Scans all constants linearly and returns null when none match. For example, valueOf(9)
		 * gives NotFound and valueOf(10) gives null. This overload sits beside the enum's own
		 * valueOf(String).
		 */
		public static CogniteAPIErrorCode valueOf(int errorCode) {
			CogniteAPIErrorCode error = null;
			for (CogniteAPIErrorCode value : CogniteAPIErrorCode.values()) {
				if (value.getErrorCode() == errorCode) {
					error = value;
					break;
				}
			}
			return error;
		}
	
	};

	private final CogniteAPIErrorCode error;
	
	public CogniteAPIException(CogniteAPIErrorCode error, String message) {
		super(message);
		this.error = error;
	}

	public CogniteAPIErrorCode getCogniteAPIError() {
		return this.error;
	}

	@Override
	public Response toResponse(Logger logger, String mediaType) {
		Response response = null;
		
		// Only Unknown is logged here, so errors mapped to a specific code are not logged by this
		// method.
		if (CogniteAPIErrorCode.Unknown.equals(getCogniteAPIError())) {
			// plug backstop exception
			logger.error("Error processing Cognite request", this);
		}	

		StringBuilder xml = null;
		try {		
			StringBuilder str = new StringBuilder();
			str.append("<ERROR>");
			// The XML is always built first, and the message goes into CDATA without escaping.
			str.append("   <CODE>").append(getCogniteAPIError().getErrorCode()).append("</CODE>");
			str.append("   <MESSAGE><![CDATA[").append(getMessage()).append("]]></MESSAGE>");
			str.append("</ERROR>");
			xml = str;
			
			String responseXML = xml.toString();
			if (MediaType.APPLICATION_JSON.equals(mediaType)) {
				JSONObject json = new JSONObject();
				// The code is written as a string, so NotFound appears as "9".
				json.put("code", String.valueOf(getCogniteAPIError().getErrorCode()));
				json.put("message", getMessage());
				responseXML = json.toJSONString();
			}
			
			// The status call overrides ok's 200, so every error code is returned with HTTP 500.
			response = Response.ok(responseXML).status(Status.INTERNAL_SERVER_ERROR).build();
		} catch (Exception e) {
			// plug backstop exception
	        logger.error("Cannot process response exception: " + this.toString(), e);
			// If the body cannot be built, an empty 500 response is returned instead.
			response = Response.status(Status.INTERNAL_SERVER_ERROR).build();
		}

		return response;
	}

}
