package com.lanvalix.fsc.ws.client;

import java.io.InputStream;
import java.util.Locale;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

/**
 * ResponseMapper
 * 
 * Maps objects to and from HTTP responses.
 *
 */
public abstract class ResponseMapper<T>
{
    /**
     * Set on every response built by mapToResponse to the runtime class name of the concrete
     * mapper.
     */
    public static final String   HEADER_CLASS_NAME       = "Class-Name";  

    /**
     * Maps a response from an endpoint to an object.
     * 
     * @param statusCode The HTTP status code returned from the endpoint
     * @param headers The HTTP headers returned from the endpoint
     * @param inputStream The stream for reading from the response body of the
     *                    endpoint.
     * 
     * @return
     *      The result of the mapping.
     */
    public T mapFromResponse(int statusCode, MultivaluedMap<String, String> headers, InputStream inputStream)
    {
        // Thin public entry point; subclasses supply the mapping in fromResponse.
        return fromResponse(statusCode, headers, inputStream);
    }
    
    protected abstract T fromResponse(int statusCode, MultivaluedMap<String, String> headers, InputStream inputStream);

    /**
     * Maps an object to a Response object to be used to send headers and a
     * response body back to an endpoint.  The class name of this mapper is
     * added as the Class-Name header.
     * 
     * @param obj
     *        The object to map.
     * @param selectedLocale
     *        The locale.
     * @param requestHeaders
     *        The request headers.
     *      
     * @return
     *      The Response for the result.
     */
    public Response mapToResponse(T obj, Locale selectedLocale, MultivaluedMap<String, String> requestHeaders)
    {
        Response.ResponseBuilder builder = toResponse(obj, selectedLocale, requestHeaders);

        // getClass() gives the concrete subclass, not ResponseMapper. ResponseBuilder.header adds
        // a value, so a Class-Name already set by toResponse is kept alongside this one.
        builder.header(HEADER_CLASS_NAME, this.getClass().getName());

        return builder.build();
    }

    /**
     * Must return a non-null builder, because mapToResponse calls it directly.
     */
    protected abstract Response.ResponseBuilder toResponse(T obj, Locale selectedLocale, MultivaluedMap<String, String> requestHeaders);
}
