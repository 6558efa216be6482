/*
 * Static HTTP GET client built on Commons HttpClient, with a single connection manager shared
 * across all calls and configured once from system properties. executeServerGet builds the URI,
 * adds optional credentials and a socket timeout, retries only on socket timeouts, rejects status
 * codes of 400 and up, reads the body as UTF-8 (gunzipping when the response says gzip) and
 * returns it with a cache lifetime read from Cache-Control. addHREFParam and encodeURL help
 * callers build the query string first.
 */
package com.lanvalix.fsc.statestds.clientjar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

/**
 * Static class that implements http client logic
 * 
 */
public class HTTPHelper
{
      /**
       * Names of system properties that can override the connection timeout and the connection
       * limits.
       */
      private final static String PROPERTY_SS_CONNECTION_TIMEOUT="SS_CONNECTION_TIMEOUT"; 
      private final static String PROPERTY_SS_MAX_TOTAL_CONNECTIONS="SS_MAX_TOTAL_CONNECTIONS";
   
      /**
       * One pooled, thread-safe manager shared by every HttpClient created in executeServerGet, so
       * connections are reused across calls and the limits apply to all of them together.
       */
      private static final MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
      static {
         // Configure the shared connection manager.
         HttpConnectionManagerParams params = new HttpConnectionManagerParams();
         // These values can be overridden via java properties
         params.setConnectionTimeout(Integer.valueOf(System.getProperty(PROPERTY_SS_CONNECTION_TIMEOUT, "5000"))); 
         // Defaults are a 5000 ms connect timeout and 10 connections in total; a non-numeric
         // property value makes Integer.valueOf throw while the class initializes.
         params.setMaxTotalConnections(Integer.valueOf(System.getProperty(PROPERTY_SS_MAX_TOTAL_CONNECTIONS, "10"))); 
         // The per-host limit reads the same property as the total, so with the default a single
         // host may use all 10 connections.
         params.setMaxConnectionsPerHost(HostConfiguration.ANY_HOST_CONFIGURATION, Integer.valueOf(System.getProperty(PROPERTY_SS_MAX_TOTAL_CONNECTIONS, "10"))); 
         connectionManager.setParams(params);
      }


      // if "set" then will NOT attempt to ungzip the http stream
      // (if the http headers say it is gzipped).
      public static String PROPERTY_DO_NOT_UNGZIP = "DO_NOT_UNGZIP";

      /**
       * Name of a system property; nothing in this class reads it.
       */
      public static String PROPERTY_DO_NOT_USE_GZIP = "DO_NOT_USE_GZIP";

      // default http cache length if the server does not supply one
      private static final long DEFAULT_CACHE_LIVE_TIME_MILLIES = 5L * 60L * 60L * 1000L;
   
      /**
       * Multiplies by 3, so 7 becomes 21; _dehashCustomerNumber divides by 3 to give back 7.
       */
      public static long _hashCustomerNumber(long customerNumber)
      {
            return customerNumber * 3L;
      }

      /**
       * Integer division by 3, which reverses _hashCustomerNumber for values it produced.
       */
      public static long _dehashCustomerNumber(long hashedNumber)
      {
            return hashedNumber / 3;
      }

      /**
       * Returns the response body, wrapped in a gzip stream if the response is gzip encoded.
       */
      private static InputStream getEncodedStreamIfNecessary(HttpMethodBase method) throws IOException
      {
            // Gunzips only when the Content-Encoding header is gzip (any case) and the
            // DO_NOT_UNGZIP property is unset; otherwise the raw body stream is returned, and it
            // may be null.
            InputStream is = method.getResponseBodyAsStream();
            Header encHeader = method.getResponseHeader("Content-Encoding");
            String encoding = (encHeader == null) ? null : encHeader.getValue();
            boolean gzipped = (System.getProperty(PROPERTY_DO_NOT_UNGZIP) == null) && "gzip".equalsIgnoreCase(encoding);
            return (gzipped) ? new GZIPInputStream(is) : is;
      }

      /**
       * Reads the max-age of the Cache-Control header, in milliseconds, or the default.
       */
      private static long setupCacheTimeLimit(HttpMethodBase method)
      {
            // Starts from 5 hours (5 x 60 x 60 x 1000 = 18,000,000 ms) and keeps that value unless
            // a max-age element is found.
            long cacheTimeLimitInMillies=DEFAULT_CACHE_LIVE_TIME_MILLIES;
            Header myHeader = method.getResponseHeader("Cache-Control");
            if (myHeader != null)
            {
                  HeaderElement[] helm = myHeader.getElements();
                  if (helm != null)
                  {
                        for (int x = 0; x < helm.length; x++)
                        {
                              // Stops at the first max-age element, whether it parses or not.
                              if(helm[x]!=null && "max-age".equals(helm[x].getName())) 
                              {
                                    try
                                    {
                                          // max-age is in seconds, so "max-age=300" gives 300 x
                                          // 1000 = 300,000 ms.
                                          cacheTimeLimitInMillies = (Long.valueOf(helm[x].getValue())) * 1000L;
                                          break;
                                    }
                                    catch (NumberFormatException nfex)
                                    {
                                          // can't parse header, keep the default
                                          break;
                                    }
                              }
                        }
                  }
            }
            return cacheTimeLimitInMillies;
      }


      static String addHREFParam(String url, String paramName, Object paramVal)
      {
            char ch = (url.contains("?")) ? '&' : '?';

            // A null value is sent as an empty parameter, as in "name=".
            String paramValue = (paramVal != null) ? paramVal.toString() : "";
            return url + ch + encodeURL(paramName) + "="
                        + encodeURL(paramValue);
      }

      static String encodeURL(String url)
      {
            String result = url;
            try
            {
                  // Form-encodes with UTF-8, so spaces become '+' and reserved characters become
                  // %XX escapes.
                  result = URLEncoder.encode(url, "UTF-8");
            }
            catch (UnsupportedEncodingException ex)
            {

            }
            return result;
      }


      /**
       * Charset used both for the request content and for decoding the response body.
       */
      public static final String ENCODE_DECODE_LEVEL_SUPPORTED_FOR_DESTINY = "UTF-8";

      /**
       * Sends one GET and returns the body with its cache lifetime. Only SocketTimeoutException is
       * retried, up to timesToTry attempts in total; any other failure, or a status of 400 or
       * above, is thrown to the caller. The connection goes back to the shared pool in every case.
       */
      public static HttpClientReturn executeServerGet(String query, Credentials creds, int timeoutInMillis, int timesToTry, IManagerLogger logger) throws Exception
      {
            String result = null;

            // The second 'true' param means the query is already escaped, so
            // encoded characters such as "%20" are kept as they are.
            URI uri = new URI(query, true);
            // A new client on each call keeps credentials and parameters local to this request
            // while sharing pooled connections.
            HttpClient client = new HttpClient(connectionManager);
            GetMethod method = null;
            try
            {
               method = new GetMethod();
   
               method.setURI(uri);
   
               if (creds != null)
               {
                  // The credentials apply to any host and realm, and preemptive mode sends them
                  // with the first request.
                  client.getState().setCredentials(AuthScope.ANY, creds);
                  method.setDoAuthentication(true);
                  client.getParams().setAuthenticationPreemptive(true);
               }
   
               // Zero or a negative value, as the short overloads pass with -1, leaves the socket
               // timeout at the connection manager's setting.
               if (timeoutInMillis > 0)
               {
                  method.getParams().setSoTimeout(timeoutInMillis);
               }

               
               // Need to set the encoding to what the server sends over.
               client.getParams().setContentCharset(ENCODE_DECODE_LEVEL_SUPPORTED_FOR_DESTINY);
     
               boolean done = false;
               int status = 0;
               do
               {
                  try
                  {

                     // done is set only after executeMethod returns, so a timeout loops back and
                     // sends the same request again.
                     status = client.executeMethod(method);
                     done = true;
                  }
                  catch (SocketTimeoutException stex)
                  {
                     // try again on timeout until the attempts are used up
                     timesToTry--;
                     LoggerHelper.writeToLog(logger, Constants.LOG_LEVEL_WARNING, "Timed out trying to hit URL-->" + query);
                     // With timesToTry 3 the loop makes at most three attempts and then throws;
                     // with 1 the first timeout throws.
                     if (timesToTry < 1)
                     {
                        throw new StandardsManagerException("Request timed out to " + query);
                     }
                  }
               } while (!done);
   
               // Client and server errors raise an exception, while 1xx to 3xx statuses fall
               // through and their body is read.
               if (status >= 400)
               {
                  throw new StandardsManagerException("Request to " + query + " returned status " + status);
               }
   
               // Read before the body so the cache lifetime comes from the same response.
               long cache = setupCacheTimeLimit(method);
               InputStream is = getEncodedStreamIfNecessary(method);
               BufferedReader in = null;
               if (is != null)
               {
                  try
                  {
                     // always have to match server's encoding of html page   
                     in = new BufferedReader(new InputStreamReader(is, ENCODE_DECODE_LEVEL_SUPPORTED_FOR_DESTINY));

                     StringBuilder sb = new StringBuilder();
                     String temp;
                     for ( ; ; )
                     {
                        // readLine drops line terminators, so the lines are joined with no
                        // separators in the returned text.
                        temp = in.readLine();
                        if (temp == null)
                        {
                           break;
                        }
                        sb.append(temp);
                     }
                     result = sb.toString();
                  }
                  finally
                  {
                     if (in != null)
                     {
                        in.close();
                     }
                     // Closed after the reader, which covers the case where the reader was never
                     // created.
                     is.close();
   
                  }
               }
               // result stays null when the response had no body stream.
               return new HttpClientReturn(cache, result);
            }
            finally
            {
               if (method != null)
               {
                  // Returns the connection to the shared manager; without it the pool of 10 would
                  // soon be used up.
                  method.releaseConnection();
               }
            }
      }   
      
      public static HttpClientReturn executeServerGet(String query) throws Exception
      {
              // No credentials, no socket timeout set and a single attempt.
              return executeServerGet(query, null, -1, 1, null);
      }    
      
      public static HttpClientReturn executeServerGet(String query, Credentials creds) throws Exception
      {
              // Same as above but sends the given credentials.
              return executeServerGet(query, creds, -1, 1, null);
      }
}
