/*
 * A checked exception that carries an HTTP status and its own message, kept in fields rather than
 * passed to Throwable. The deprecated static toResponse turns any throwable into a JAX-RS
 * Response. This type goes through DAPDestinyServiceExceptionMapper; anything else becomes a
 * plain-text 500 built from the cause chain.
 */
package com.lanvalix.fsc.dap.client.service.destiny;

import com.lanvalix.fsc.ws.client.DeploymentMode;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

/**
 * Exception used in the ws layer, which can be translated to an http response.  
 * 
 */
public class DAPDestinyServiceException extends Exception 
{
    private static final long serialVersionUID = 1L;

    private Response.Status errorCode;
    private String message;
    
    public DAPDestinyServiceException(Response.Status errorCode, String message)
    {
        // No message or cause goes to Throwable, so getMessage is overridden to return the field
        // and getCause returns null.
        super();
        this.errorCode = errorCode;
        this.message = message;
    }
    
    public Response.Status getErrorCode()
    {
        return errorCode;
    }
    
    public void setErrorCode(Response.Status errorCode)
    {
        this.errorCode = errorCode;
    }
    
    @Override
    public String getMessage()
    {
        return this.message;
    }
    
    public void setMessage(String message)
    {
        this.message = message;
    }

    /**
     * @deprecated
     * @param ex
     * @param userLocale
     * @param httpHeaders
     * @return
     */
    @Deprecated
    public static Response toResponse(Throwable ex, Locale userLocale, MultivaluedMap<String,String> httpHeaders)
    {
        Response response = null;
        
        // isAssignableFrom also matches subclasses. ex must be non-null, since ex.getClass() would
        // throw.
        if(DAPDestinyServiceException.class.isAssignableFrom(ex.getClass()))
            response = new DAPDestinyServiceExceptionMapper().mapToResponse((DAPDestinyServiceException)ex, userLocale, httpHeaders); 
        else
        {
            Response.ResponseBuilder builder = Response.serverError();
            
            Throwable cause = ex;
            StringBuilder messageChain = new StringBuilder();
            // Walks from ex down through its causes, one line per level, and writes null where a
            // message is missing. For example, a wrapper with message a around a cause with
            // message b gives a, newline, b, newline.
            do
            {
                messageChain.append(cause.getMessage()).append("\n");
                cause = cause.getCause();
            }while(cause != null);
            
            if(DeploymentMode.getDeploymentMode() != DeploymentMode.PRODUCTION)
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                PrintWriter writer = new PrintWriter(baos);
                ex.printStackTrace(writer);
                // Flushes so the trace bytes are in baos before it is read.
                writer.flush();
                try
                {
                    builder.entity(messageChain.toString() + "\n" + baos.toString("UTF-8"));
                }
                catch(UnsupportedEncodingException e)
                {
                    //Should never happen
                }
            }
            else
                builder.entity(messageChain.toString());
            
            builder.type(MediaType.TEXT_PLAIN);
            
            response = builder.build();
        }
        
        return response;
    }
}
