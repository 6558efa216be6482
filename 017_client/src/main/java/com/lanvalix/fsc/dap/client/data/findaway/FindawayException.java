/*
 * Turns a failed REST call into a checked exception that carries the remote service's error
 * details. The Exception constructor reads the HTTP status and JSON error body from either a
 * RESTEasy ClientResponseFailure or a WebServiceException. It lets Jackson map that JSON onto a
 * fresh instance of this same class through the no-argument constructor and setters, then copies
 * the message, code, error number and sub-errors across. Callers then test hasError and read
 * sub-errors by index, below getNumErrors.
 */
package com.lanvalix.fsc.dap.client.data.findaway;

import com.lanvalix.fsc.ws.client.WebServiceException;

import org.codehaus.jackson.map.ObjectMapper;
import org.jboss.resteasy.client.ClientResponse;
import org.jboss.resteasy.client.ClientResponseFailure;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * POJO to represent an exception that occurred in the findaway api.
 */
public class FindawayException extends Exception {
	private static final Logger LOGGER = LoggerFactory.getLogger(FindawayException.class);

	private String message;
	private String code;
	private int error_number;
	private int responseStatus;
	private SubError[] errors;
	private int statusCode;

	public FindawayException() {
		super();
	}

	public FindawayException(String doNotDeleteThisConstructor) {
		super();

	}

	/**
	 * if this is a client response failure, parse out the json in the response entity.
	 * if it is a WebServiceException, parse out the json in the response body.
	 */
	public FindawayException(Exception ex) {
		// The wrapped exception's message is the fallback; a successful parse below overwrites it,
		// with null if the JSON has no message.
		super(ex);
		this.setMessage(ex.getMessage());
		if (ex instanceof ClientResponseFailure){
			ClientResponse<FindawayException> cr =  ((ClientResponseFailure)ex).getResponse();
			// The status is kept even when the body then fails to parse.
			statusCode = cr.getStatus();

			ObjectMapper mapper = new ObjectMapper();
			try{
				// The body is read as a String and parsed by Jackson; any failure goes to the
				// catch, which sets code to "json_error" so hasError returns true.
				FindawayException newException = mapper.readValue(cr.getEntity(String.class), FindawayException.class);
				if (newException!=null){
					message = newException.getMessage();
					code = newException.getCode();
					error_number = newException.getError_number();
					errors = newException.errors;
				}
			}catch(Exception jex){
				//the json string can't be parsed
				LOGGER.error("Error creating FindawayException", jex);
				this.setCode("json_error");
			}
		}else if (ex instanceof WebServiceException) {
			WebServiceException wex = (WebServiceException)ex;
			statusCode = wex.getResponseHttpCode();
			
			ObjectMapper mapper = new ObjectMapper();
			try{
				FindawayException newException = mapper.readValue(wex.getResponseBody() , FindawayException.class);
				if (newException!=null){
					message = newException.getMessage();
					code = newException.getCode();
					error_number = newException.getError_number();
					errors = newException.errors;
				}
			}catch(Exception jex){
				//the json string can't be parsed
				this.setMessage(ex.getMessage());
				// Replaces this exception's stack trace with the wrapped one's, so the trace
				// points at the original failure.
				this.setStackTrace(ex.getStackTrace());
				this.setCode("json_error");
			}
			
		}else{
			//some other type of exception
			this.setCode("exception");
		}
	}

	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public int getError_number() {
		return error_number;
	}
	public void setError_number(int error_number) {
		this.error_number = error_number;
	}

	/**
	 * The index must lie between 0 and getNumErrors() minus 1; with no sub-errors the array is
	 * null and any index throws.
	 */
	public String getSubErrorField(int index){
		return errors[index].field;
	}
	public String getSubErrorCode(int index){
		return errors[index].code;
	}

	public void setErrors(SubError[] errors) {
		this.errors = errors;
	}

	public int getNumErrors(){
		if (errors==null)
			return 0;
		return errors.length;
	}
	public int getResponseStatus() {
		return responseStatus;
	}
	public void setResponseStatus(int responseStatus) {
		this.responseStatus = responseStatus;
	}

	/**
	 * True on every path where parsing fails or is not attempted ("json_error" or "exception"),
	 * but after a successful parse it is false if the JSON carried no code.
	 */
	public boolean hasError(){
		return (code!=null);
	}


	public String toString(){
		return message;
	}
	

	/**
	 * Set only by the Exception constructor; responseStatus is a separate field that only its
	 * setter fills.
	 */
	public int getStatusCode() {
		return statusCode;
	}

}
