/*
 * Records elapsed wall-clock time for four phases of a web-service call: the outer method
 * invocation, the remote HTTP exchange, cache queries and unmarshalling. It also writes optional
 * log entries to four named SLF4J loggers. Each starting* callback stamps a start time in a
 * per-phase field, and the matching finished* callback adds the difference to that phase's running
 * total, so one instance follows one call at a time. finishedMethodInvocation logs all four totals
 * together and then zeroes every timer, which makes one method invocation the span the totals
 * cover. The notify* callbacks only log and touch no timers.
 */
package com.lanvalix.fsc.destiny.bcconnector.impl;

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

public class DataConnectorInvocationTracker implements InvocationTrackerInterface
{
	/**
	 * Starting value of wantLogging for each new instance; enableLogging can change it afterwards.
	 */
	public static final boolean DEFAULT_WANT_LOGGING = true;

	/**
	 * Each phase logs under its own logger name, so each can be tuned separately; output needs
	 * both wantLogging and the logger's level to allow it.
	 */
	private static final Logger remoteLogger = LoggerFactory.getLogger("webservice.remote");
	private static final Logger methodLogger = LoggerFactory.getLogger("webservice.method");
	private static final Logger cacheLogger = LoggerFactory.getLogger("webservice.cache");
	private static final Logger marshallLogger = LoggerFactory.getLogger("webservice.marshall");

	/**
	 * Switch checked before every log statement; timing is recorded whether or not it is set.
	 */
	private boolean wantLogging;
	/**
	 * Each start field holds the currentTimeMillis of the latest starting call for its phase, and
	 * each total sums finished durations since the last reset. Only one start per phase is kept,
	 * so a second start before the matching finish replaces the first.
	 */
	private long methodStartTime;
	private long methodTotalTime;
	private long remoteStartTime;
	private long remoteTotalTime;
	private long cacheStartTime;
	private long cacheTotalTime;
	private long marshallStartTime;
	private long marshallTotalTime;

	public DataConnectorInvocationTracker()
	{
		resetTimers();
		wantLogging = DEFAULT_WANT_LOGGING;
	}

	public void enableLogging(boolean wantLogging)
	{
		this.wantLogging = wantLogging;
	}

	/**
	 * Zeroes the start and total fields of all four phases; called at construction and at the end
	 * of finishedMethodInvocation.
	 */
	private void resetTimers()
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

	/**
	 * Only debug level shows the start of a request; the returned tracking reference is always
	 * null, and the finished methods do not read it.
	 */
	public Object startingRemoteRequest(ClientRequest request)
	{
		if (wantLogging && remoteLogger.isDebugEnabled()) {
			StringBuilder builder = new StringBuilder();
			builder.append("\n  Request:  ").append(request.getHttpMethod()).append(" '").append(request.getRequestString()).append("'\n");
			remoteLogger.debug("Starting\n  " + builder.toString() + "\n");
		}
		remoteStartTime = System.currentTimeMillis();

		return null;
	}

	public void finishedRemoteRequest(Object trackingRef, ClientRequest request, ServerResponse response)
	{
		// Duration is measured from the latest startingRemoteRequest stamp, e.g. a start at 1000
		// and a finish at 1250 add 250 ms to remoteTotalTime. It is added before the logging
		// check, so totals are kept with logging off.
		long duration = System.currentTimeMillis() - remoteStartTime;
		remoteTotalTime += duration;
		if (wantLogging && remoteLogger.isInfoEnabled()) {
			StringBuilder builder = new StringBuilder();
			builder.append("Finished\n  Request:  ").append(request.getHttpMethod()).append(" '").append(request.getRequestString()).append("'\n");

			// At info level only the request line and the response summary are logged; debug adds
			// each component, and the helpers leave out null attributes and empty collections.
			if (remoteLogger.isDebugEnabled()) {
				// log request components
				logAttribute(builder, "    MediaType: ", request.getMediaType());
				logAttribute(builder, "    Encoding: ", request.getCharacterEncoding());
				logParams(builder, "    Form Params: ", request.getFormParams());
				logParams(builder, "    Headers: ", request.getHeaderParams());
				logCookies(builder, "    Cookies: ", request.getCookies());
				// The request's own media type and encoding are passed so logBody can choose
				// between text and hex output.
				logBody(builder, "    Body: ", request.getMediaType(), request.getCharacterEncoding(), request.getBody());
				builder.append("\n");
			}

			// A null response still yields the request part of the entry.
			if (response != null) {
				int status = response.getHttpCode();
				// The numeric code is followed by whatever Response.Status.fromStatusCode gives
				// for that code, then the media type and length.
				builder.append("  Response: ").append(status).append("  ").append(Response.Status.fromStatusCode(status)).append("  ");
				builder.append(response.getMediaType()).append("  ").append(response.getContentLength()).append(" bytes\n");

				if (remoteLogger.isDebugEnabled()) {
					// log response components
					logAttribute(builder, "    MediaType: ", response.getMediaType());
					logAttribute(builder, "    Encoding: ", response.getCharacterEncoding());
					logParams(builder, "    Headers: ", response.getHeaders());
					logCookies(builder, "    Cookies: ", response.getCookies());
					
					// append the duration
					builder.append("  Duration: ").append(duration).append("\n");

					builder.append("\n");
				}

			}

			remoteLogger.info(builder.toString());
		}

	}

	/**
	 * Stamps the start of the outer invocation. The method, instance and params are used only for
	 * the debug message, and null is returned as the tracking reference.
	 */
	public Object startingMethodInvocation(Method method, Object instance, Object... params)
	{
		if (wantLogging && methodLogger.isDebugEnabled()) {
			methodLogger.debug("Starting\n  " + method.toString() + "\n");
		}

		methodStartTime = System.currentTimeMillis();

		return null;
	}

	/**
	 * Adds this invocation's elapsed time to methodTotalTime, logs it with the other three totals
	 * and then clears every timer. The getters therefore read zero once this method has returned.
	 */
	public void finishedMethodInvocation(Object trackingRef, Method method, Object instance, Object... params)
	{
		// update total values
		methodTotalTime += (System.currentTimeMillis() - methodStartTime);

		// The remote, cache and marshalling totals sum every such phase since the last reset, so
		// they cover all requests made inside this invocation.
		if (wantLogging && methodLogger.isInfoEnabled()) {
			StringBuilder builder = new StringBuilder();
			builder.append("Finished\n  ").append(method.getDeclaringClass().getSimpleName()).append(".").append(method.getName()).append("\n  ");

			builder.append("Time(");
			builder.append("Total: ").append(methodTotalTime).append(" ");
			builder.append("Remote: ").append(remoteTotalTime).append(" ");
			builder.append("Cache: ").append(cacheTotalTime).append(" ");
			builder.append("Marshalling: ").append(marshallTotalTime).append(")\n");

			methodLogger.info(builder.toString());
		}

		// reset all timers after logging
		resetTimers();
	}

	/**
	 * Logs only the class of the configured remote; no timing is involved.
	 */
	public void notifyRemoteInterfaceConfigured(RemoteInterface remote)
	{
		if (wantLogging && remoteLogger.isDebugEnabled()) {
			remoteLogger.debug("Configure\n  class=" + remote.getClass().getName() + "\n");
		}
	}

	public void notifyCacheConfigured(Method method, CacheImpl cache)
	{
		if (wantLogging && cacheLogger.isDebugEnabled()) {
			StringBuilder builder = new StringBuilder();
			builder.append("Configure\n  ").append(cache.getCanonicalPath()).append("\n");
			builder.append("    method=").append(method).append("\n");
			// This is the class of the object returned by getInterface, not of the cache itself.
			builder.append("    class=").append(cache.getInterface().getClass()).append("\n");
			builder.append("    minSize=").append(cache.getMinSize()).append("\n");
			builder.append("    maxSize=").append(cache.getMaxSize()).append("\n");
			builder.append("    maxAgeMillis=").append(cache.getMaxAgeMillis()).append("\n");
			cacheLogger.debug(builder.toString());
		}
	}

	/**
	 * Lookups and stores are both timed; request and isStore play no part here.
	 */
	public Object startingCacheQuery(ClientRequest request, CacheImpl cache, String id, boolean isStore)
	{
		if (wantLogging && cacheLogger.isDebugEnabled()) {
			cacheLogger.debug("Starting\n  " + cache.getCanonicalPath() + "(" + id + ")\n");
		}
		cacheStartTime = System.currentTimeMillis();

		return null;
	}

	public void finishedCacheQuery(Object trackingRef, ClientRequest request, CacheImpl cache, String id, boolean isStore, boolean isHit)
	{
		// update values
		long duration = System.currentTimeMillis() - cacheStartTime;
		// Accumulates across all cache queries since the last reset, not just the latest one.
		cacheTotalTime += duration;

		if (wantLogging && cacheLogger.isDebugEnabled()) {
			String accessTypeStr;
			// isStore is checked first, so a store reports STORE whatever isHit says; otherwise
			// isHit chooses between HIT and MISS.
			if (isStore)
				accessTypeStr = "STORE";
			else if (isHit)
				accessTypeStr = "HIT";
			else
				accessTypeStr = "MISS";
			cacheLogger.debug("Finished\n  " + accessTypeStr + " " + cache.getCanonicalPath() + "(" + id + ")" + "\n  Duration: " + duration + "\n");
		}
	}

	/**
	 * Marshaller and unmarshaller setup share one message layout and logger, so only the printed
	 * class tells them apart.
	 */
	public void notifyMarshallerConfigured(String path, Method method, MarshallerInterface marshaller)
	{
		if (wantLogging && marshallLogger.isDebugEnabled()) {
			marshallLogger.debug("Configure\n  " + path + "\n    method=" + method + "\n    class=" + marshaller.getClass() + "\n");
		}
	}

	public void notifyUnmarshallerConfigured(String path, Method method, UnmarshallerInterface unmarshaller)
	{
		if (wantLogging && marshallLogger.isDebugEnabled()) {
			marshallLogger.debug("Configure\n  " + path + "\n    method=" + method + "\n    class=" + unmarshaller.getClass() + "\n");
		}
	}

	/**
	 * Only unmarshalling is timed here, and its time goes into marshallTotalTime, which the
	 * summary reports as Marshalling.
	 */
	public Object startingUnmarhsall(ClientRequest request, ServerResponse response)
	{
		if (wantLogging && marshallLogger.isDebugEnabled()) {
			marshallLogger.debug("Starting\n  Request: " + request.getRequestString() + "\n  ContentType: " + response.getMediaType()
					+ "\n  ContentLength: " + response.getContentLength() + "\n");
		}

		marshallStartTime = System.currentTimeMillis();

		return null;
	}

	public void finishedUnmarshall(Object trackingRef, ClientRequest request, ServerResponse response, Object objectReturned)
	{
		// update values
		long duration = System.currentTimeMillis() - marshallStartTime;
		marshallTotalTime += duration;

		if (wantLogging && marshallLogger.isDebugEnabled()) {
			marshallLogger.debug("Finished\n  Request: " + request.getRequestString() + "\n  ContentType: " + response.getMediaType()
					+ "\n  ContentLength: " + response.getContentLength() + "\n  Duration:  " + duration + "\n");
		}
	}

	/**
	 * Redirects are logged at info rather than debug and add nothing to any timer.
	 */
	public void notifyRedirect(ClientRequest request, ServerResponse response, String location)
	{
		if (wantLogging && remoteLogger.isInfoEnabled()) {
			remoteLogger.info("Redirect\n  From: '" + request.getRequestString() + "'\n  To:   '" + location + "'\n");
		}
	}

	/**
	 * Each getter returns a running total in milliseconds since the last reset.
	 */
	public long getTotalTime()
	{
		return methodTotalTime;
	}

	public long getCacheTime()
	{
		return cacheTotalTime;
	}

	public long getMarshallingTime()
	{
		return marshallTotalTime;
	}

	public long getRemoteTime()
	{
		return remoteTotalTime;
	}

	/**
	 * Skips null attributes, so absent request or response values add no line.
	 */
	private void logAttribute(StringBuilder builder, String header, Object attribute)
	{
		if (attribute != null) {
			builder.append(header).append(attribute.toString()).append("\n");
		}
	}

	/**
	 * Writes the header once, then one quoted key=value per line. Later lines start with an indent
	 * built by WebServiceUtils.createIndent from the header length. The value appended is the
	 * whole value list the map holds for that key.
	 */
	private void logParams(StringBuilder builder, String header, MultivaluedMap<String, String> params)
	{
		if (params != null && params.size() > 0) {
			String indentStr = WebServiceUtils.createIndent(header.length(), ' ');

			boolean first = true;
			Iterator<String> itr = params.keySet().iterator();
			builder.append(header);
			while (itr.hasNext()) {
				String key = itr.next();
				Object value = params.get(key);
				if (!first) {
					builder.append(indentStr);
				}
				builder.append("'").append(key).append("=").append(value).append("'\n");
				first = false;
			}
		}
	}

	/**
	 * Uses the same layout as logParams; each element is cast to the JAX-RS Cookie type, so a
	 * non-Cookie element throws ClassCastException.
	 */
	private void logCookies(StringBuilder builder, String header, Collection cookies)
	{
		if (cookies != null && cookies.size() > 0) {
			String indentStr = WebServiceUtils.createIndent(header.length(), ' ');

			boolean first = true;
			Iterator itr = cookies.iterator();
			builder.append(header);
			while (itr.hasNext()) {
				Cookie cookie = (Cookie) itr.next();
				if (!first) {
					builder.append(indentStr);
				}
				builder.append("'").append(cookie.toString()).append("'\n");
				first = false;
			}
		}
	}

	/**
	 * Null bodies add nothing. Otherwise the header is followed by the body as text or as hex,
	 * then a newline.
	 */
	private void logBody(StringBuilder builder, String header, MediaType mediaType, String encoding, byte[] body)
	{
		if (body != null) {
			builder.append(header);
			// A missing media type, or a main type other than "text" (case-insensitive), selects
			// hex. For example, text/xml takes the string branch and application/xml takes hex.
			if (mediaType == null || !"text".equalsIgnoreCase(mediaType.getType())) {
				// write out as hex bytes...NOT efficient
				builder.append("'");
				for (int i = 0; i < body.length; ++i) {
					// Masking with 0xff turns the signed byte into 0–255, and single-digit results
					// get a leading zero. For example, byte -1 gives "ff" and byte 10 gives "a",
					// padded to "0a".
					String str = Integer.toHexString(body[i] & 0xff);
					if (str.length() == 1)
						builder.append("0");
					builder.append(str);
				}
				builder.append("'");
			} else {
				// write out as string
				String str = null;
				// Text bodies with no encoding are decoded as UTF-8; an encoding name the JVM does
				// not know falls back to the platform default charset.
				if (encoding == null)
					encoding = "UTF-8";
				try {
					str = new String(body, encoding);
				} catch (UnsupportedEncodingException ex) {
					// use default encoding
					str = new String(body);
				}

				builder.append(str);
			}

			builder.append("\n");
		}
	}

}
