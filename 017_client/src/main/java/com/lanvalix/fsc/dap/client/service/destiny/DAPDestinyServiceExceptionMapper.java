/*
 * Converts DAPDestinyServiceException to and from an HTTP response for ResponseMapper. toResponse
 * sets the exception's status and, when the message is non-empty, a JSON body of the Payload shape
 * with one message property. fromResponse reads the status and body back into a new exception.
 * Both directions share the static ObjectMapper and the Payload class, so they agree on the wire
 * format.
 */
package com.lanvalix.fsc.dap.client.service.destiny;

import com.lanvalix.fsc.ws.client.ResponseMapper;
import com.lanvalix.fsc.ws.client.WebServiceUtils;

import java.io.InputStream;
import java.util.Locale;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Translates {@link DAPDestinyServiceException} to {@link Response.ResponseBuilder} and back.
 *
 */
public class DAPDestinyServiceExceptionMapper extends ResponseMapper<DAPDestinyServiceException>
{
    private static final Logger logger = LoggerFactory.getLogger(DAPDestinyServiceExceptionMapper.class);
    private static final ObjectMapper mapper = new ObjectMapper();
    
    @Override
    public Response.ResponseBuilder toResponse(DAPDestinyServiceException exception, Locale locale, MultivaluedMap<String,String> requestHeaders)
    {
        Response.ResponseBuilder response = Response.status(exception.getErrorCode());
        String message = exception.getMessage();
        Payload payload = null;
        // A null or empty message leaves payload null. The response then has the status and a JSON
        // content type but no body.
        if(exception.getMessage() != null && exception.getMessage().length() > 0)
        {
            payload = new Payload();
            payload.setMessage(message);
        }
        
        try
        {
            response.type(MediaType.APPLICATION_JSON);
            if(payload != null)
            {
                response.entity(mapper.writeValueAsBytes(payload));
            }
        }
        catch(Exception ex)
        {
            logger.error("Failed to serialize response to client", ex);
            response.type(MediaType.TEXT_PLAIN);
            response.entity(message);
        }
        return response;
    }

    @Override
    public DAPDestinyServiceException fromResponse(int status, MultivaluedMap<String, String> responseHeaders, InputStream body)
    {
        String contentType = responseHeaders.getFirst(HttpHeaders.CONTENT_TYPE);
        if(contentType == null)
        {
            //Fall back to the upper-cased header name
            contentType = responseHeaders.getFirst(HttpHeaders.CONTENT_TYPE.toUpperCase());
        }
        MediaType mediaType = WebServiceUtils.getMediaType(contentType);
        String message = null;
        try
        {
            // MediaType equality includes parameters. If getMediaType keeps them, a type such as
            // application/json;charset=UTF-8 would not match here, and its body would be read as
            // text.
            if(mediaType != null && mediaType.equals(MediaType.APPLICATION_JSON_TYPE))
            {
                Payload ex = mapper.readValue(body, Payload.class);
                message = ex.getMessage();
            }
            else
                message = new String(WebServiceUtils.readStream(null, body, -1), "UTF-8");
        }
        catch(Exception ex)
        {
            logger.error("Failed to deserialize from response", ex);
        }
        // fromStatusCode returns null for a code not in Response.Status, which leaves the
        // exception without an error code.
        return new DAPDestinyServiceException(Response.Status.fromStatusCode(status), message);
    }

    /**
     * Defines the JSON shape used both ways. It has a no-arg constructor and getter and setter so
     * Jackson can create and fill it.
     */
    public static class Payload 
    {
        private String message;

        public String getMessage()
        {
            return message;
        }

        public void setMessage(String message)
        {
            this.message = message;
        }
    }
}
