/*
 * Carries an error code and message across a web service boundary in both directions. On the
 * server, toResponse turns any Throwable into an HTTP 500: this exception type goes through the
 * nested Mapper as a JSON Payload, and anything else becomes plain text. On the client,
 * Mapper.fromResponse rebuilds the exception from a response, reading the JSON Payload or taking
 * the raw body as the message. Payload and the error code enum form the wire format both sides
 * share.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fsc.ws.client.DeploymentMode;
import com.lanvalix.fsc.ws.client.ResponseMapper;
import com.lanvalix.fsc.ws.client.WebServiceUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UniversalDiscoveryServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(UniversalDiscoveryServiceException.class);

	private static Mapper mapper = new Mapper();

	private UniversalDiscoveryAPIErrorCode errorCode;

	/**
	 * The constructor never passes this to super, so it lives in its own field and getMessage is
	 * overridden to return it.
	 */
	private String message;

	/**
	 * Returns the project error code for the web service request.
	 *
	 * @return the project error code for the web service request
	 */
	public UniversalDiscoveryAPIErrorCode getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(UniversalDiscoveryAPIErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Returns the optional text message for the web service request.
	 *
	 * @return the optional text message for the web service request
	 */
	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public UniversalDiscoveryServiceException(UniversalDiscoveryAPIErrorCode errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}

	/**
	 * Creates a response object based on an exception.
	 * <p>
	 * Other exceptions produce a plain text server error with the chain of
	 * messages, plus the stack trace outside of production.
	 *
	 * @param ex
	 *          to be mapped to a response
	 * @param userLocale
	 *          of user
	 * @return a response
	 */
	public static Response toResponse(final Throwable ex, final Locale userLocale,
			final MultivaluedMap<String, String> httpHeaders) {
		Response response = null;
		// isAssignableFrom also matches subclasses, so they take the JSON path too; ex must not be
		// null, or getClass throws.
		if (UniversalDiscoveryServiceException.class.isAssignableFrom(ex.getClass())) {
			response = mapper.mapToResponse((UniversalDiscoveryServiceException) ex, userLocale, httpHeaders);
		} else {
			logger.error("Unexpected and unhandled error in webservice call", ex);
			Response.ResponseBuilder builder = Response.serverError();
			Throwable cause = ex;
			StringBuilder messageChain = new StringBuilder();
			// A do-while works because ex itself is non-null. A two-level chain gives
			// "outer\ninner\n", and a null message is appended as the text null.
			do {
				messageChain.append(cause.getMessage()).append("\n");
				cause = cause.getCause();
			} while (cause != null);
			// Outside production, the stack trace is printed into memory and sent after the
			// message chain; in production only the chain is sent.
			if (DeploymentMode.getDeploymentMode() != DeploymentMode.PRODUCTION) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PrintWriter writer = new PrintWriter(baos);
				ex.printStackTrace(writer);
				// PrintWriter buffers its output, so it must be flushed before the byte buffer is
				// read.
				writer.flush();
				try {
					builder.entity(messageChain.toString() + "\n" + baos.toString("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					logger.error("Unsupported encoding", ex);
				}
			} else
				builder.entity(messageChain.toString());
			builder.type(MediaType.TEXT_PLAIN);
			response = builder.build();
		}
		return response;
	}

	static public final class Mapper extends ResponseMapper<UniversalDiscoveryServiceException> {

		/**
		 * One Jackson ObjectMapper is reused for serializing and parsing Payload.
		 */
		private static final ObjectMapper mapper = new ObjectMapper();

		public Mapper() {
		}

		@Override
		public Response.ResponseBuilder toResponse(UniversalDiscoveryServiceException exception, Locale locale,
				MultivaluedMap<String, String> requestHeaders) {
			// The status is 500 for every error code; the code travels only in the body.
			Response.ResponseBuilder response = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
			UniversalDiscoveryAPIErrorCode errorCode = exception.getErrorCode();
			String message = exception.getMessage();
			Payload payload = new Payload(errorCode, message);
			// If serialization fails, the body falls back to the bare message as plain text, and
			// the error code is lost.
			try {
				response.type(MediaType.APPLICATION_JSON);
				response.entity(mapper.writeValueAsBytes(payload));
			} catch (Exception ex) {
				logger.error("Failed to serialize response to client", ex);
				response.type(MediaType.TEXT_PLAIN);
				response.entity(message);
			}
			return response;
		}

		@Override
		public UniversalDiscoveryServiceException fromResponse(final int status,
				final MultivaluedMap<String, String> responseHeaders, final InputStream body) {
			UniversalDiscoveryAPIErrorCode errorCode = null;
			String message = null;
			// Tries the header name as given, then upper-cased, in case the map is keyed
			// case-sensitively; a map holding only CONTENT-TYPE is found on the second try.
			String contentType = responseHeaders.getFirst(HttpHeaders.CONTENT_TYPE);
			if (contentType == null)
				contentType = responseHeaders.getFirst(HttpHeaders.CONTENT_TYPE.toUpperCase());
			MediaType mediaType = WebServiceUtils.getMediaType(contentType);
			try {
				// Only a value equal to application/json is parsed as a Payload. MediaType
				// equality also compares parameters, so a type still carrying a charset parameter
				// is read as text.
				if (mediaType != null && mediaType.equals(MediaType.APPLICATION_JSON_TYPE)) {
					Payload payload = mapper.readValue(body, Payload.class);
					errorCode = payload.getErrorCode();
					message = payload.getMessage();
				} else {
					// On this path the error code stays null and the decoded body text becomes the
					// message.
					message = new String(WebServiceUtils.readStream(null, body, -1), "UTF-8");
				}
			} catch (Exception ex) {
				logger.error("Failed to deserialize from response", ex);
			}
			return new UniversalDiscoveryServiceException(errorCode, message);
		}
	}

	/**
	 * The entity body serialized for JSON messages for this exception
	 */
	public final static class Payload {

		UniversalDiscoveryAPIErrorCode errorCode;
		private String message;

		public Payload() {
		}

		public Payload(UniversalDiscoveryAPIErrorCode errorCode, String message) {
			this.errorCode = errorCode;
			this.message = message;
		}

		public UniversalDiscoveryAPIErrorCode getErrorCode() {
			return errorCode;
		}

		public void setErrorCode(UniversalDiscoveryAPIErrorCode errorCode) {
			this.errorCode = errorCode;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

	}

	/**
	 * Enumeration of Universal Discovery API errors.
	 */
	public enum UniversalDiscoveryAPIErrorCode {

		/**
		 * Codes are not ordinal positions: Unknown is -1, so InvalidKTSID has ordinal 13 but code
		 * 12.
		 */
		Unknown(-1), NoError(0), InvalidParameter(1), InvalidLocation(2), InvalidUser(3), InvalidSearchTerm(4),
		SearchFailed(5), InvalidAASPToken(6), InvalidDocument(7), ErrorLoadingData(8), AddHoldFailure(9),
		RemoveHoldFailure(10), RenewFailed(11), InvalidKTSID(12);

		private final int errorCode;

		private UniversalDiscoveryAPIErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

		public int getErrorCode() {
			return errorCode;
		}

		/**
		 * Linear search by integer code that returns null, not Unknown, when nothing matches, for
		 * example valueOf(99). It overloads the built-in valueOf(String).
		 */
		public static UniversalDiscoveryAPIErrorCode valueOf(int value) {
			UniversalDiscoveryAPIErrorCode result = null;
			for (UniversalDiscoveryAPIErrorCode code : values()) {
				if (code.getErrorCode() == value) {
					result = code;
					break;
				}
			}
			return result;
		}
	}
}
