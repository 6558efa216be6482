package com.lanvalix.fsc.destiny.client.rest.exceptionmappers;

import com.lanvalix.fsc.destiny.client.rest.CogniteAPIException;
import com.lanvalix.fsc.destiny.client.rest.FSCServiceHelper;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.jboss.logging.Logger;

/**
 * Catch-all mapper. JAX-RS uses the mapper whose type is nearest the thrown exception, so
 * ApplicationException still goes to ApplicationExceptionMapper.
 */
@Provider
public class ThrowableExceptionMapper implements ExceptionMapper<Throwable> {

	private static final Logger logger = Logger.getLogger(ThrowableExceptionMapper.class);
	
	// @formatter:off
    @Context
    private HttpHeaders headers;
    // @formatter:on

	@Override
	public Response toResponse(Throwable exception) {
		//If JBoss is throwing a Throwable without an FSCServiceException as the cause, something unexpected has happened and
		//we need to format the error message with generic error code of "Unknown"	
		logger.error("An unexpected error has occurred", exception);
		// The client sees only the generic Unknown code; the details stay in the log entry above.
		return (new CogniteAPIException(CogniteAPIException.CogniteAPIErrorCode.Unknown,"Unknown Error")).toResponse(logger, FSCServiceHelper.getAcceptHeader(headers));
	}
}
