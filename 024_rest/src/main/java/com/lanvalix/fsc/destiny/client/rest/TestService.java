/*
 * A GET endpoint raises a chosen exception according to the type query parameter, so the
 * error-to-response mapping can be exercised over REST. Null raises a NullPointerException, and
 * "1" to "5" raise a CogniteAPIException, BaseException, FSCServiceException subclass,
 * IllegalArgumentException or a 400 WebApplicationException. Any other value returns "Good
 * Result!".
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.destiny.client.rest.CogniteAPIException.CogniteAPIErrorCode;
import com.lanvalix.fsc.destiny.util.BaseException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.jboss.logging.Logger;

/**
 * For testing exceptions through REST.
 *
 */
@Path("/test")
@Provider
public class TestService 
{ 
  @SuppressWarnings("unused")
  private static final Logger logger = Logger.getLogger(TestService.class);
  @Context
  private HttpHeaders headers;
   
  @GET
  @Path("/test")
  @Produces({ MediaType.TEXT_XML , MediaType.APPLICATION_JSON })
  public String search(@Context HttpServletRequest request, @QueryParam("type") String testType) throws BaseException, TestFSCServiceException,
      CogniteAPIException
  {  
    if (testType == null)
    {
      throw new NullPointerException("testType cannot be null");
    }
    
    // A blank value throws through charAt(4) only when it is shorter than five characters: "" or "
    // " throw StringIndexOutOfBoundsException, while five spaces pass charAt and fall through to
    // the good result.
    if (testType.trim().isEmpty())
    {
      // throw out of bounds exception
      char c = testType.charAt(4);
    }
    
    if ("1".equals(testType))
    {
      throw new CogniteAPIException(CogniteAPIErrorCode.InvalidParameterValue, "test invalid param");
    }
    
    if ("2".equals(testType))
    {
      throw new BaseException("Testing BaseException");
    }
    
    if ("3".equals(testType))
    {
      throw new TestFSCServiceException("Testing FSCServiceException");
    }
    
    if ("4".equals(testType))
    {
      throw new IllegalArgumentException("Testing IllegalArgumentException");
    }
    
    if ("5".equals(testType))
    {      
      // This exception carries its own 400 response, unlike the other test cases.
      throw new WebApplicationException(Response.Status.BAD_REQUEST);
    }
    
    return "Good Result!";
  }
  
  /**
   * A non-static inner class, so each instance is tied to a TestService; search creates it through
   * its own implicit this.
   */
  public class TestFSCServiceException extends FSCServiceException
  {
    public TestFSCServiceException(String message)
    {
      super(message);
    }
  }
}
