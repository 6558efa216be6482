package com.lanvalix.fsc.destiny.client.rest.exceptionmappers;

import com.lanvalix.fsc.dap.client.service.destiny.DAPDestinyServiceException;
import com.lanvalix.fsc.destiny.authapi.data.AuthAPIException;
import com.lanvalix.fsc.destiny.client.rest.CogniteAPIException;
import com.lanvalix.fsc.destiny.client.rest.FSCServiceException;
import com.lanvalix.fsc.destiny.client.rest.FSCServiceHelper;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException;
import com.lanvalix.fsc.ws.client.WebServiceException;
import com.lanvalix.fsc.ws.client.WebServiceUtils;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.jboss.logging.Logger;
import org.jboss.resteasy.spi.ApplicationException;

/**
 * Unwraps the cause of a RESTEasy ApplicationException and picks the response format by the
 * cause's type. The checks run in order, so the first matching type wins.
 */
@Provider
public class ApplicationExceptionMapper implements ExceptionMapper<ApplicationException> {

	private static final Logger logger = Logger.getLogger(ApplicationExceptionMapper.class);
	
	// @formatter:off
    @Context
    private HttpHeaders headers;
    // @formatter:on

	@Override
	public Response toResponse(ApplicationException exception) {		
		// If JBoss is throwing an ApplicationException with an FSCServiceException as a cause, use it accordingly
		// (to format the error message for the client properly)
		Throwable cause = exception.getCause();
		Response response = null;
		// An FSCServiceException formats itself according to the request's Accept header.
		if (cause instanceof FSCServiceException) {
			response = ((FSCServiceException)cause).toResponse(logger,FSCServiceHelper.getAcceptHeader(headers));
		}
		else if (cause instanceof WebServiceException || cause instanceof AuthAPIException) {
			
			// These two cause types always become a 500 with the exception serialized to XML,
			// whatever the Accept header asks for.
			Response.ResponseBuilder response2 = Response.serverError();
			response2.entity(WebServiceUtils.serializeExceptionToXML(cause,true));
			response2.status(500);
			response = response2.build();
		}
		
		else  if (cause instanceof UniversalDiscoveryServiceException) {
			UniversalDiscoveryServiceException udse = (UniversalDiscoveryServiceException)cause;
			// UniversalDiscoveryServiceException and DAPDestinyServiceException build their own
			// responses from the request language and raw request headers.
			response = UniversalDiscoveryServiceException.toResponse(udse,headers.getLanguage(),headers.getRequestHeaders());
		}
		else  if (cause instanceof DAPDestinyServiceException) {
			DAPDestinyServiceException destinyServiceException = (DAPDestinyServiceException)cause;
			response = DAPDestinyServiceException.toResponse(destinyServiceException,headers.getLanguage(),headers.getRequestHeaders());
		}

			
		//If JBoss is throwing an ApplicationException without an FSCServiceException as the cause, something unexpected has happened and
		//we need to format the error message with generic error code of "Unknown"
		else {
			// Any other cause is logged here and the client gets only the generic Unknown code. A
			// null cause fails every instanceof check above, so it also lands here.
			logger.error("An unexpected error has occurred", cause);
			response = (new CogniteAPIException(CogniteAPIException.CogniteAPIErrorCode.Unknown,"Unknown Error")).toResponse(logger, FSCServiceHelper.getAcceptHeader(headers));
		}
		
		return response;
	}
}
