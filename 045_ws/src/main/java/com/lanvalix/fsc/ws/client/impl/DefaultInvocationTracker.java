/*
 * Times and logs each phase of a call on a remote interface: the whole method invocation, HTTP
 * requests, cache queries and response unmarshalling, each through its own logger category. Each
 * starting* call stamps the current time into a start field, and the matching finished* call adds
 * the elapsed milliseconds to that phase's running total. finishedMethodInvocation logs all the
 * totals and then clears every field through reset, so starts and finishes must come in pairs and
 * in order. Each start time is a single field, so overlapping calls of the same phase on one
 * instance overwrite each other's start. The configure and redirect notifications only log and do
 * no timing.
 */
package com.lanvalix.fsc.ws.client.impl;

import com.lanvalix.fsc.ws.client.CacheImpl;
import com.lanvalix.fsc.ws.client.ClientRequest;
import com.lanvalix.fsc.ws.client.ServerResponse;
import com.lanvalix.fsc.ws.client.WebServiceUtils;
import com.lanvalix.fsc.ws.client.plugin.InvocationTrackerInterface;
import com.lanvalix.fsc.ws.client.plugin.MarshallerInterface;
import com.lanvalix.fsc.ws.client.plugin.RemoteInterface;
import com.lanvalix.fsc.ws.client.plugin.UnmarshallerInterface;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The InvocationTracker for the standard JAX-RS client
 *
 */
public class DefaultInvocationTracker implements InvocationTrackerInterface
  {
  /**
   * There is one logger per tracked phase, so the output of each phase can be enabled or silenced
   * separately by logger name in the logging configuration.
   */
  private static final Logger remoteLogger = LoggerFactory.getLogger("webservice.remote");
  private static final Logger methodLogger = LoggerFactory.getLogger("webservice.method");
  private static final Logger cacheLogger = LoggerFactory.getLogger("webservice.cache");
  private static final Logger marshallLogger = LoggerFactory.getLogger("webservice.marshall");

  /**
   * Variables for keeping track of
   * timing for the step that is currently executing.
  */
  protected long methodStartTime = 0;
  /**
   * The start fields hold the last System.currentTimeMillis stamp for their phase. The total
   * fields add up across repeated phases within one method invocation, so two remote requests of
   * 120 ms and 80 ms leave remoteTotalTime at 200.
   */
  protected long methodTotalTime = 0;
  protected long remoteStartTime = 0;
  protected long remoteTotalTime = 0;
  protected long cacheStartTime = 0;
  protected long cacheTotalTime = 0;
  protected long marshallStartTime = 0;
  protected long marshallTotalTime = 0;
  

  public DefaultInvocationTracker()
    {
    reset();
    }
  
  /**
   * Resets timing so they will be preparred to track the time of the next process
   */
  public void reset()
    {
    methodStartTime = 0;
    methodTotalTime = 0;
    remoteStartTime = 0;
    remoteTotalTime = 0;
    cacheStartTime = 0;
    cacheTotalTime = 0;
    marshallStartTime = 0;
    marshallTotalTime = 0;
    }
  
  @Override
  public Object startingMethodInvocation(Method method, Object instance, Object... args)
    {
    if(methodLogger.isDebugEnabled())
      methodLogger.debug("Starting\n  " + method.toString() + "\n");

    // The tracking reference returned here is null. Timing depends only on this field, not on the
    // reference that is passed back later.
    methodStartTime = System.currentTimeMillis();
    return null;
    }

  /**
   * This gets called every time ANY method of a remote interface finishes
   * allowing you to track total processing time of the method
   */
  @Override
  public void finishedMethodInvocation(Object trackingRef, Method method, Object instance, Object... args)
    {
    // reset clears the total at the end of every invocation, so in practice this addition acts as
    // an assignment. A start at 1000 and a finish at 1450 gives 450. The phase totals in the
    // message are everything accumulated since the last reset.
    methodTotalTime += (System.currentTimeMillis() - methodStartTime);
    if(methodLogger.isInfoEnabled())
      {
      StringBuilder message = new StringBuilder("Finished\n  ")
              .append(method.getDeclaringClass().getSimpleName()).append(".")
              .append(method.getName()).append("\n  ");

      message.append("Time(Total: ").append(methodTotalTime).append(" Remote: ")
              .append(remoteTotalTime).append(" Cache: ").append(cacheTotalTime)
              .append(" Marshalling: ").append(marshallTotalTime).append(")\n");

      methodLogger.info(message.toString());
      }

    // After this runs, getTotalTime and the other getters return 0, so the caller must read them
    // before this point. If a nested method invocation finishes first, its reset also clears the
    // outer invocation's phase totals.
    reset();
    }
  
  /**
   * This method gets called after a remote interface has been configured.
   * If you want to customize the configuration object,
   * then this is the most convenient place to do so.
   */
  @Override
  public void notifyRemoteInterfaceConfigured(RemoteInterface remoteInterface)
    {
    if(remoteLogger.isDebugEnabled())
      remoteLogger.debug("Configure\n  class=" + remoteInterface.getClass().getName() + "\n");
    }
  
  /**
   * This gets called every time that a remote request is created
   */
  @Override
  public Object startingRemoteRequest(ClientRequest request)
    {
    if(remoteLogger.isDebugEnabled())
      {
      StringBuilder message = new StringBuilder("\n  ")
          .append("Request:  ").append(request.getHttpMethod()).append(" '")
          .append(request.getRequestString()).append("'\n");

      remoteLogger.debug("Starting\n  " + message.toString() + "\n");
      }

    // The start is stamped after the debug message is built, so log formatting is not counted in
    // the request duration.
    remoteStartTime = System.currentTimeMillis();
    return null;
    }
  
  /**
   * This gets called every time that a remote request is completed
   */
  @Override
  public void finishedRemoteRequest(Object reference, ClientRequest request, ServerResponse response)
    {
    //**********************************
    // singular duration
    //**********************************
    long duration = (System.currentTimeMillis() - remoteStartTime);

    //**********************************
    // total duration. Tracked to allow
    // comparison with totals for other
    // tracked items.
    //**********************************
    remoteTotalTime += duration;

    // The info level logs only the method and request string. The debug level adds media type,
    // encoding, form params, headers, cookies and the body.
    if(remoteLogger.isInfoEnabled())
      {
      StringBuilder message = new StringBuilder("Finished\n  ")
          .append("Request:  ").append(request.getHttpMethod()).append(" '")
          .append(request.getRequestString()).append("'\n");

      if(remoteLogger.isDebugEnabled())
        {
        logAttribute(message, "    MediaType: ", request.getMediaType());
        logAttribute(message, "    Encoding: ", request.getCharacterEncoding());
        logParams(message, "    Form Params: ", request.getFormParams());
        logParams(message, "    Headers: ", request.getHeaderParams());
        logCookies(message, "    Cookies: ", request.getCookies());
        logBody(message, "    Body: ", request.getMediaType(), request.getCharacterEncoding(), request.getBody());
        message.append("\n");
        }

      // With a null response, only the request part is written and the duration is not logged.
      if(response != null)
        {
        int status = response.getHttpCode();
        // Response.Status.fromStatusCode returns null for codes that have no constant in the enum,
        // so an unlisted status such as 299 shows as "null" next to the number.
        message.append("  Response: ").append(status).append("  ")
                .append(Response.Status.fromStatusCode(status)).append("  ")
                .append(response.getMediaType()).append("  ")
                .append(response.getContentLength()).append(" bytes\n");

        if(remoteLogger.isDebugEnabled())
          {
          logAttribute(message, "    MediaType: ", response.getMediaType());
          logAttribute(message, "    Encoding: ", response.getCharacterEncoding());
          logParams(message, "    Headers: ", response.getHeaders());
          // The raw Collection cast lets the response's cookie collection be passed to logCookies'
          // Collection<? extends Cookie> parameter whatever its declared type; the conversion is
          // unchecked.
          logCookies(message, "    Cookies: ", (Collection) response.getCookies());
          // The per-request duration is written only at debug level, although the total is updated
          // at every level.
          message.append("  Duration: " + duration + "\n");
          message.append("\n");
          }
        }

      remoteLogger.info(message.toString());
      }
    }
  
  
  @Override
  public void notifyCacheConfigured(Method method, CacheImpl cache)
    {
    if(cacheLogger.isDebugEnabled())
      {
      cacheLogger.debug(new StringBuilder("Configure\n")
          .append("  ").append(cache.getCanonicalPath()).append("\n")
          .append("    method=").append(method).append("\n")
          .append("    class=").append(cache.getInterface().getClass()).append("\n")
          .append("    minSize=").append(cache.getMinSize()).append("\n")
          .append("    maxSize=").append(cache.getMaxSize()).append("\n")
          .append("    maxAgeMillis=").append(cache.getMaxAgeMillis()).append("\n")
          .toString());
      }
    }

  @Override
  public Object startingCacheQuery(ClientRequest request, CacheImpl cache, String key, boolean store)
    {
    if(cacheLogger.isDebugEnabled())
      cacheLogger.debug("Starting\n  " + cache.getCanonicalPath() + "(" + key + ")\n");

    cacheStartTime = System.currentTimeMillis();
    return null;
    }
  
  @Override
  public void finishedCacheQuery(Object reference, ClientRequest request, CacheImpl cache, 
      String key, boolean store, boolean hit)
    {
    // This adds to cacheTotalTime even when debug logging is off, so the cache time reported at
    // method finish is always kept up to date.
    long duration = (System.currentTimeMillis() - cacheStartTime);
    cacheTotalTime += duration;

    if(cacheLogger.isDebugEnabled())
      {
      // A store takes precedence over hit: when store is true the label is STORE whatever hit
      // says. Otherwise it is HIT or MISS.
      cacheLogger.debug(new StringBuilder("Finished\n")
          .append("  ").append(store ? "STORE" : hit ? "HIT" : "MISS").append(" ")
          .append(cache.getCanonicalPath()).append("(").append(key).append(")").append("\n")
          .append("  Duration: ").append(duration).append("\n")
          .toString());
      }
    }

  /**
   * This gets called after a marshaller
   * implementation has been configured for a particular method.
   * If you want to customize the marshaller
   * then this is the most convenient place to do so.
   */
  @Override
  public void notifyMarshallerConfigured(String canonicalName, Method method, MarshallerInterface marshaller)
    {
    if(marshallLogger.isDebugEnabled())
      {
      marshallLogger.debug(new StringBuilder("Configure\n")
          .append("  ").append(canonicalName).append("\n")
          .append("    method=").append(method).append("\n")
          .append("    class=").append(marshaller.getClass()).append("\n")
          .toString());
      }
    }

  @Override
  public void notifyUnmarshallerConfigured(String canonicalName, Method method, UnmarshallerInterface marshaller)
    {
    if(marshallLogger.isDebugEnabled())
      {
      marshallLogger.debug(new StringBuilder("Configure\n")
          .append("  ").append(canonicalName).append("\n")
          .append("    method=").append(method).append("\n")
          .append("    class=").append(marshaller.getClass()).append("\n")
          .toString());
      }
    }
  
  @Override
  public Object startingUnmarhsall(ClientRequest request, ServerResponse response)
    {
    // The request and response are both used to build this message, so neither may be null while
    // marshall debug logging is enabled.
    if(marshallLogger.isDebugEnabled())
      marshallLogger.debug("Starting\n" +
              "  Request: " + request.getRequestString() + "\n" +
              "  ContentType: " + response.getMediaType() + "\n" +
              "  ContentLength: " + response.getContentLength() + "\n");
    
    // The stamp is shared with finishedUnmarshall. A second startingUnmarhsall before the finish
    // would restart the measurement.
    marshallStartTime = System.currentTimeMillis();
    return null;
    }

  @Override
  public void finishedUnmarshall(Object reference, ClientRequest request, ServerResponse response, Object result)
    {
    long duration = (System.currentTimeMillis() - marshallStartTime);
    marshallTotalTime += duration;

    if(marshallLogger.isDebugEnabled())
      {
      marshallLogger.debug("Finished\n" +
              "  Request: " + request.getRequestString() + "\n" +
              "  ContentType: " + response.getMediaType() + "\n" +
              "  ContentLength: " + response.getContentLength() + "\n" +
              "  Duration:  " + duration + "\n");
      }
    }

  @Override
  public void notifyRedirect(ClientRequest request, ServerResponse response, String location)  
    {
    // Redirects are only logged at info on the remote logger. They do not touch any timing fields.
    if(remoteLogger.isInfoEnabled())
      {
      remoteLogger.info("Redirect\n  From: '" + request.getRequestString() + "'\n  To:   '" + location + "'\n");
      }
    }
          

  @Override
  public long getTotalTime()
    {
    // These getters return the running totals, which read zero once finishedMethodInvocation has
    // called reset.
    return methodTotalTime;
    }

  @Override
  public long getCacheTime()
    {
    return cacheTotalTime;
    }

  @Override
  public long getMarshallingTime()
    {
    return marshallTotalTime;
    }

  @Override
  public long getRemoteTime()
    {
    return remoteTotalTime;
    }

  //***********************************
  // Following are simple utility
  // methods that only serve to make
  // the overall logging process a
  // little easier
  //***********************************

  private void logAttribute(StringBuilder message, String header, Object value)
    {
    // A null value writes nothing, so an absent attribute leaves no line in the message.
    if(value != null)
      message.append(header).append(value.toString()).append("\n");
    }
  
  private void logParams(StringBuilder message, String header, MultivaluedMap<String,String> params)
    {
    // A null or empty map writes nothing at all, not even the header.
    if(params != null && params.size() > 0)
      {
      // The indent is as wide as the header, so each later entry lines up under the first. The
      // 13-character header "    Headers: " gives 13 spaces.
      String indentStr = WebServiceUtils.createIndent(header.length(), ' ');
      Iterator<String> itr = params.keySet().iterator();
      String key;
      Object value;
      boolean first = true;
      message.append(header);
      while(itr.hasNext())
        {
        key = itr.next();
        // get returns the whole value list for the key, which is printed through its own toString,
        // for example 'Accept=[text/plain]'.
        value = params.get(key);

        if(!first)
          message.append(indentStr);

        message.append("'").append(key).append("=").append(value).append("'\n");

        first = false;
        }
      }
    }

  private void logCookies(StringBuilder message, String header, Collection<? extends Cookie> cookies)
    {
    // Like logParams, a null or empty cookie collection leaves no header. Each cookie after the
    // first is indented to line up under the first.
    if(cookies != null && cookies.size() > 0)
      {
      String indentStr = WebServiceUtils.createIndent(header.length(), ' ');
      Iterator<? extends Cookie> itr = cookies.iterator();
      Cookie cookie;
      boolean first = true;

      message.append(header);
      while(itr.hasNext())
        {
        cookie = itr.next();
        if(!first)
          message.append(indentStr);

        message.append("'").append(cookie.toString()).append("'\n");
        first = false;
        }
      }
    }

  private void logBody(StringBuilder message, String header, MediaType mediaType, String encoding, byte[] body)
    {
    if(body != null)
      {
      message.append(header);
      // Only bodies whose top-level type is "text" are decoded as characters. Anything else,
      // application/json included, is written as hex.
      if(mediaType != null && "text".equalsIgnoreCase(mediaType.getType()))
        {
        String str = null;
        // When the request gives no character encoding, UTF-8 is assumed.
        if(encoding == null)
          encoding = "UTF-8";

        try
          {
          str = new String(body, encoding);
          }
        catch (UnsupportedEncodingException ex)
          {
          // An unknown encoding name falls back to the platform default charset rather than
          // failing the log call.
          str = new String(body);
          }
        message.append(str);
        }
      else
        {
        message.append("'");
        for(int i=0; i<body.length; i++)
          {
          // Masking with 0xff turns the signed byte into 0 to 255, so -1 prints as "ff" instead of
          // "ffffffff".
          String str = Integer.toHexString(body[i] & 0xff);
          // Single-digit values are zero-padded, so 10 becomes "0a". Every byte then takes exactly
          // two characters, with no separators between them.
          if(str.length() == 1)
            message.append("0");

          message.append(str);
          }

        message.append("'");
        }
      message.append("\n");
      }
    }
  
 }
