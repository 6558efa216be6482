/*
 * Unchecked exception for client failures, tagged with a Reason and optionally with the server's
 * status code, response body and a request reference ID. getMessage appends the reason and any
 * server details to the plain message, while getRawMessage returns the plain message alone.
 */
package com.lanvalix.fsc.ws.client;

public class WebServiceException extends RuntimeException {
	private static final long serialVersionUID = 1L; 
	private static final int RESPONSE_BODY_LIMIT = 4096;
	
	public static enum Reason {CONFIGURE_REMOTE_INTERFACE_FAILED,
							    CONFIGURE_UNMARSHALLER_FAILED,
							    CONFIGURE_MARSHALLER_FAILED,
							    CONFIGURE_CACHE_FAILED,
							    CONFIGURE_SECURITY_FAILED,
							    ENCRYPTION_FAILED, 
							    INVALID_ENCRYPTION_KEY,
							    UNSUPPORTED_ENCRYPTION_METHOD,
							    METHOD_SIGNATURE_INVALID,
							    URL_SIGNATURE_INVALID,
							    UNSUPPORTED_ENCODING,
							    UNMARSHALLING_FAILED,
							    MARSHALLING_FAILED,
							    COMMUNICATION_FAILED,
							    COMMUNICATION_FAILED_COOLDOWN,
							    UNEXPECTED_SERVER_RESPONSE,
							    UNKNOWN_VERSION,
							    SECURE_INTERFACE_REQUIRED,
							    SECURITY_VIOLATION,
							    UNSUPPORTED_SIGNATURE_METHOD,
							    INVALID_ARGUMENT,
							    APPLICATION_IDENTITY_REQUIRED, 
							    CONFIGURE_CLIENTINTERCEPTOR_FAILED};
	
	private Reason reason = null;
	
	private String responseBody = null;
	/**
	 * -1 means no server response code was supplied; getMessage leaves out the code line in that
	 * case.
	 */
	private int responseHttpCode = -1;
	
	private String clientRequestRefID;
	
	
	public WebServiceException(Reason reason, String message) {
		super(message);
		this.reason = reason;
	}
	
	
	public WebServiceException(Reason reason, String message, int responseCode, String responseBody, String clientRequestRefID) {
		super(message);
		this.reason = reason;
		this.responseHttpCode = responseCode;
		this.clientRequestRefID = clientRequestRefID;
		
		// Bodies are cut to RESPONSE_BODY_LIMIT characters, so a 5000-character body keeps only
		// its first 4096.
		if (responseBody != null && responseBody.length() > RESPONSE_BODY_LIMIT) {
			responseBody = responseBody.substring(0, RESPONSE_BODY_LIMIT);
		}
		
		this.responseBody = responseBody;
	}
	
	
	/**
	 * Keeps the root cause for getCause; the response code stays -1 and the body null, so
	 * getMessage shows only the message and the reason.
	 */
	public WebServiceException(Reason reason, String message, Throwable rootCause) {
		super(message, rootCause);
		this.reason = reason;
	}
	
	
	@Override
	public String getMessage() {
		// The result begins with a newline and puts each part on its own line; for example, reason
		// COMMUNICATION_FAILED with code 503 gives "\nmsg\nReason: COMMUNICATION_FAILED\nServer
		// Response Code: 503".
		StringBuilder builder = new StringBuilder("\n");
		builder.append(super.getMessage());
		builder.append("\nReason: ").append(reason);
		
		if (responseHttpCode != -1) {
			builder.append("\nServer Response Code: ").append(responseHttpCode);
		}
		
		if (responseBody != null) {
			builder.append("\nServer Response Body: ").append(responseBody);
		}
		return builder.toString();
	}
	
	
	/**
	 * Returns the message from the exception without any additional parameter information
	 * that may be appended to it.
	 * 
	 * @return
	 */
	public String getRawMessage() {
		return super.getMessage();
	}
	
	
	public Reason getReason() {
		return reason;
	}


	public String getResponseBody() {
		return responseBody;
	}


	public int getResponseHttpCode() {
		return responseHttpCode;
	}
	
	
	/**
	 *Returns the reference id that identifies the remote invocation.
	 * 
	 * @return
	 */
	public String getClientRequestRefID() {
		return clientRequestRefID;
	}
	
	
	/*
	 * Replaces the client reference id attached to this exception after it has been created.
	 */
	public void setClientRequestRefID(String refID) {
		// Overwrites any ID given to the five-argument constructor.
		this.clientRequestRefID = refID;
	}
}
