/*
 * Stands in for the transport in tests. Each invoke records the request, then answers with one
 * fixed response, with a preset exception, or with a response found by key. That key is a
 * MockRequest rebuilt from the request's method, path, query string, body, headers and cookies.
 * Tests register answers through the setResponse overloads and read back what was sent through
 * getLastRequest, getRequest and getRequests. The fixed response takes priority over the
 * exception. A keyed lookup with no match returns null, and matching depends on how MockRequest
 * defines equality, because the keys sit in a HashMap.
 */
package com.lanvalix.fsc.ws.client.mock;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientRequest;
import com.lanvalix.fsc.ws.client.ServerResponse;
import com.lanvalix.fsc.ws.client.WebServiceException;
import com.lanvalix.fsc.ws.client.WebServiceUtils;
import com.lanvalix.fsc.ws.client.plugin.RemoteInterface;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.MultivaluedMap;

/**
 * Mock implementation of RemoteInterface.
 */
public class MockRemoteInterface implements RemoteInterface
{
   /**
    * Keyed by MockRequest, so a lookup succeeds only when a rebuilt request equals a registered
    * one.
    */
   private Map<MockRequest,ServerResponse> responses = new HashMap<MockRequest,ServerResponse>();
   /**
    * Every call to invoke appends here, including those that then throw or return the fixed
    * response.
    */
   private List<ClientRequest> requests = new ArrayList<ClientRequest>();
   private WebServiceException errorToThrow = null;
   private ServerResponse alwaysReturnResponse = null;

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.ws.client.plugin.RemoteInterface#configure(com.lanvalix.fsc.ws.client.ClientConfiguration)
    */
   @Override
   public void configure(ClientConfiguration config)
   {
      // ignore
   }

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.ws.client.plugin.RemoteInterface#destroy()
    */
   @Override
   public void destroy()
   {
      // ignore
   }

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.ws.client.plugin.RemoteInterface#invoke(com.lanvalix.fsc.ws.client.ClientRequest)
    */
   @Override
   public ServerResponse invoke(ClientRequest request) throws WebServiceException
   {
      ServerResponse response = null;
      // The request is recorded first, so tests can inspect it even when the preset exception is
      // thrown below.
      requests.add(request);
      if(alwaysReturnResponse != null)
      {
         response = alwaysReturnResponse;
      }
      else
      {
         // The same exception object is thrown on every call until it is cleared with
         // setErrorToThrow(null).
         if(errorToThrow != null)
         {
            throw errorToThrow;
         }

         MockRequest mockRequest = new MockRequest(request.getHttpMethod(), request.getURIPath());
         mockRequest.setQueryParams(request.getQueryString());

         try
         {
            String formString = request.getFormString();

            // A non-empty form string takes priority and is encoded with the request's character
            // encoding; only without one are the raw body and then the file body used.
            if((formString != null) && (formString.length() > 0) )
            {
               mockRequest.setBody(formString.getBytes(request.getCharacterEncoding()));
            }
            else
            {
               byte [] body = request.getBody();

               // The file is read only when no byte body is present, so a byte body takes priority
               // over a file.
               if(body == null)
               {
                  File file = request.getFileBody();

                  if(file != null)
                  {

                     try
                     {
                        body = WebServiceUtils.readFile(file);
                     }
                     catch(IOException e)
                     {
                        throw new WebServiceException(WebServiceException.Reason.INVALID_ARGUMENT, "Cannot read body from file: " + file.getAbsolutePath(), e);
                     }

                  }
               }

               // An empty or absent body leaves the key without a body.
               if((body != null) && (body.length > 0) )
               {
                  mockRequest.setBody(body);
               }
            }
         }
         catch(UnsupportedEncodingException ex)
         {
            throw new WebServiceException(WebServiceException.Reason.COMMUNICATION_FAILED, "Failed to encode request", ex);
         }

         MultivaluedMap<String, String> headerParams = request.getHeaderParams();

         // Multiple values for a header are joined with commas, so ["a", "b"] becomes "a,b", and a
         // null value list gives "".
         for(Iterator<String> itr = headerParams.keySet().iterator(); itr.hasNext();)
         {
            String key = itr.next();
            StringBuilder valueStr = new StringBuilder();
            List<String> values = headerParams.get(key);

            if(values != null)
            {
               for(Iterator<String> valuesItr = values.iterator(); valuesItr.hasNext();)
               {
                  String value = valuesItr.next();
                  if(valueStr.length() > 0)
                  {
                     valueStr.append(",");
                  }

                  valueStr.append(value);
               }
            }

            mockRequest.addHeader(key, valueStr.toString());
         }
         
         for (Cookie cookie : request.getCookies())
         {
            mockRequest.addCookie(cookie);
         }

         // This returns null when no registered MockRequest equals the one built here.
         response = this.responses.get(mockRequest);
      }

      return response;
   }

   /**
    * @return the last request received.
    */
   public ClientRequest getLastRequest()
   {
      // Returns null before the first invoke, where getRequest(0) would throw.
      return requests.size() > 0 ? requests.get(requests.size() - 1) : null;
   }

   /**
    * @return the specified request.
    */
   public ClientRequest getRequest(int index)
   {
      return requests.get(index);
   }

   /**
    * @return all the requests.
    */
   public List<ClientRequest> getRequests()
   {
      // This is the live list, so it keeps growing as invoke is called.
      return requests;
   }

   /**
    * Response will always be returned.
    */
   public void setResponse(ServerResponse response)
   {
      // Passing null turns the fixed response off, so lookups by request and the preset exception
      // apply again.
      this.alwaysReturnResponse = response;
   }

   /**
    * Return specified response for the matching path.
    */
   public void setResponse(String path, ServerResponse response)
   {
      setResponse(new MockRequest(path), response);
   }

   /**
    * Return specified response for the matching request.
    */
   public void setResponse(MockRequest request, ServerResponse response)
   {
      // Registering an equal request again replaces its response.
      this.responses.put(request, response);
   }

   /**
    * Make invoke throw specified exception.
    */
   public void setErrorToThrow(WebServiceException errorToThrow)
   {
      this.errorToThrow = errorToThrow;
   }
}
