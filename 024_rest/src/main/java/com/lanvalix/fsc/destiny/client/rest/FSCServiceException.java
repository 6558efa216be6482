package com.lanvalix.fsc.destiny.client.rest;

import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;
import org.json.simple.JSONObject;

/**
 * 
 * Base exception for the application.
 * 
 */

public abstract class FSCServiceException extends Exception
{

    /**
     * Default constructor.
     */
    public FSCServiceException()
    {
        super();
    }

    /**
     * Constructor that sets the messages to the parameter value.
     * 
     * @param message   message text of the exception.
     */
    public FSCServiceException(String message)
    {
        super(message);
    }

    /**
     * Constructor that sets the message to the parameter value and allows a detailed exception
     * to be passed along.
     * 
     * @param message   message for the exception
     * @param exception    detailed exception class.
     */
    public FSCServiceException(String message, Throwable exception)
    {
        super(message, exception);
    }

    /**
     * Builds an internal server error response carrying the message, as JSON when the media type
     * is application/json and as XML otherwise.
     * @param logger The logger.
     * @param mediaType the requested media type
     * @return   the error response
     */
    public Response toResponse(Logger logger, String mediaType)
    {
        Response response = null;
        try {
            // The message is wrapped in CDATA so that markup characters in it are not parsed as
            // XML.
            String cdata = "<ERROR>\r\n" + "   <MESSAGE>" + "<![CDATA[" + getMessage()
                + "]]>" + "</MESSAGE>\r\n" + "</ERROR>\r\n";
            // Only the exact string "application/json" gives JSON. A null media type, or one with
            // parameters such as a charset, gives XML.
            if ("application/json".equals(mediaType)) {
                JSONObject json = new JSONObject();
                json.put("message", getMessage());
                cdata = json.toJSONString();
            }
            // The status is always 500, even though the body carries the message.
            response = Response.ok(cdata).status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
        catch (Exception ex) {
            // If building the body fails, an empty 500 response is returned instead.
            logger.error("Cannot process response exception: " + this.toString(), ex);
            response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }

        return response;
    }

}
