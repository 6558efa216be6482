package com.lanvalix.fsc.ws.client;

import com.lanvalix.fsc.crypto.FSCBase64;
import com.lanvalix.fsc.ws.client.WebServiceException.Reason;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyRep;
import java.security.PublicKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.ws.rs.CookieParam;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.MatrixParam;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.NewCookie;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Utility class for the web services library.
 */
public class WebServiceUtils {
	private static final Logger logger = LoggerFactory.getLogger(WebServiceUtils.class);

	private static final String ELEMENT_NAME_EXCEPTION = "exception";

	private static final byte[] EXCEPTION_PREFIX_BYTES = "<exception>".getBytes();

	public static final String CLIENT_AGENT_NAME = "FSC-Webservices-Client";

	public static final String COOKIE_ATTRIBUTE_EXPIRES = "EXPIRES";

	public static final String COOKIE_ATTRIBUTE_MAXAGE = "MAX-AGE";

	public static final String COOKIE_ATTRIBUTE_DOMAIN = "DOMAIN";

	public static final String COOKIE_ATTRIBUTE_PATH = "PATH";

	public static final String COOKIE_ATTRIBUTE_VERSION = "VERSION";

	public static final String COOKIE_ATTRIBUTE_COMMENT = "COMMENT";

	private static final String COOKIE_DATE_FORMAT = "EEE, dd MMM yyyy kk:mm:ss";

	private static SimpleDateFormat cookieDateFormat = new SimpleDateFormat(COOKIE_DATE_FORMAT);

	private static final String ALTERNATE_COOKIE_DATE_FORMAT = "E, dd-MMM-yyyy kk:mm:ss";

	@SuppressWarnings("deprecation")
	private static SimpleDateFormat alternateCookieDateFormat = new SimpleDateFormat(ALTERNATE_COOKIE_DATE_FORMAT);

	static String clientAgentString = null;

	public static final String TLS_PROTOCOL_PREFIX = "TLS";

	public static final Map<Class<?>, Class<?>> primitiveMap = new HashMap<>();

	static {
		primitiveMap.put(byte.class, Byte.class);
		primitiveMap.put(char.class, Character.class);
		primitiveMap.put(short.class, Short.class);
		primitiveMap.put(int.class, Integer.class);
		primitiveMap.put(long.class, Long.class);
		primitiveMap.put(float.class, Float.class);
		primitiveMap.put(double.class, Double.class);
		primitiveMap.put(boolean.class, Boolean.class);
	}

	/**
	 * Admits only the classes that a serialized exception or public key holds (throwables with their stack traces and
	 * suppressed lists, enums, boxed values, this project's classes, and the JDK's KeyRep form of a key); refuses others.
	 */
	private static final ObjectInputFilter SERIAL_FILTER = info -> {
		ObjectInputFilter.Status status = ObjectInputFilter.Status.UNDECIDED;
		Class<?> c = info.serialClass();
		if (c != null) {
			while (c.isArray()) {
				c = c.getComponentType();
			}
			boolean allowed = c.isPrimitive() || (c == Object.class) || (c == StackTraceElement.class) || (c == KeyRep.class)
					|| (c == ArrayList.class) || (c == Collections.emptyList().getClass()) || (c == Boolean.class) || (c == Character.class)
					|| Throwable.class.isAssignableFrom(c) || PublicKey.class.isAssignableFrom(c) || Enum.class.isAssignableFrom(c)
					|| (Number.class.isAssignableFrom(c) && "java.lang".equals(c.getPackageName())) || c.getName().startsWith("com.lanvalix.");
			status = allowed ? ObjectInputFilter.Status.ALLOWED : ObjectInputFilter.Status.REJECTED;
		}
		return status;
	};

	/**
	 * Serializes an exception to an XML document. The exception class must be serializable. This returns a string containing an XML document with the
	 * serialized exception.
	 *
	 * @param th                 The throwable
	 * @param embedReadableForm  Whether to include a readable copy of the exception, in addition to the serialized copy, as an XML comment.
	 * @return An XML document
	 */
	public static String serializeExceptionToXML(Throwable th, boolean embedReadableForm) {
		String result = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(th);
			byte[] serialized = bos.toByteArray();
			String encoded = FSCBase64.encode(serialized);
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.newDocument();
			Element root = doc.createElement(ELEMENT_NAME_EXCEPTION);
			root.setTextContent(encoded);
			doc.appendChild(root);
			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter sw = new StringWriter();
			StreamResult streamResult = new StreamResult(sw);
			DOMSource source = new DOMSource(doc);
			trans.transform(source, streamResult);
			if (embedReadableForm) {
				sw.append("\n\n<!--\n");
				th.printStackTrace(new PrintWriter(sw));
				sw.append("\n-->\n");
			}
			result = sw.toString();
		}
		catch (Exception ex) {
			throw new WebServiceException(Reason.MARSHALLING_FAILED, "Failed to convert exception to XML\n" + exceptionToString(th), ex);
		}
		return result;
	}

	/**
	 * Builds a set of media types based on an array of media types specified in a header annotation. Also optionally check for accepted media types.
	 *
	 * @param preferredMediaType If non-null, only this media type is accepted.
	 * @param mediaTypeStrings Media type strings, which may be null.
	 * @return Set of media types, never null.
	 */
	public static Set<MediaType> getMediaTypesFromAnnotationValue(MediaType preferredMediaType, String[] mediaTypeStrings) {
		Set<MediaType> mediaTypes = new LinkedHashSet<MediaType>();
		if (mediaTypeStrings != null) {
			for (int i = 0; i < mediaTypeStrings.length; i++) {
				MediaType mediaType = getMediaType(mediaTypeStrings[i]);
				if ((mediaType != null) && ((preferredMediaType == null) || preferredMediaType.equals(mediaType))) {
					mediaTypes.add(mediaType);
				}
			}
		}
		return mediaTypes;
	}

	/**
	 * Deserializes an exception from a string in the format of an XML document. Returns null if it could not be decoded.
	 *
	 * @param document The document from which to deserialize.
	 */
	public static Throwable deserializeExceptionFromXML(String document) throws UnsupportedEncodingException {
		Throwable result = null;
		if (document != null) {
			result = deserializeExceptionFromXML(document.getBytes());
		}
		return result;
	}

	/**
	 * Creates an exception from a response. If a response mapper class is named in the response headers, it is used. Otherwise, if the response contains
	 * a serialized exception, it is deserialized. If it does not, a WebServiceException is constructed from the response body.
	 *
	 * @param response The response
	 * @return Throwable
	 */
	@SuppressWarnings("unchecked")
	public static Throwable createExceptionForResponse(ClientConfiguration config, ServerResponse response, String refId) {
		Throwable th = null;
		String className = response.getHeader("Class-Name");
		try {
			if (className != null) {
				Class<?> clazz = Class.forName(className, false, Thread.currentThread().getContextClassLoader());
				ResponseMapper<?> mapper = clazz.asSubclass(ResponseMapper.class).newInstance();
				th = (Throwable) mapper.mapFromResponse(response.getHttpCode(), response.getHeaders(), response.getBodyAsStream());
			}

		}
		catch (Exception ex) {
			// Bad class name was passed, just ignore it and fall back to
			// XML-serialized exceptions
			logger.warn("Failed to deserialize exception from header class " + className, ex);
		}
		if (th == null) {
			byte[] responseBody = response.getBody();
			th = deserializeExceptionFromXML(responseBody);
			if (th == null) {
				String responseDocument = null;
				if (responseBody != null) {
					// Time to construct a generic WebServiceException. Pull the
					// message body.
					String responseEncoding = response.getCharacterEncoding();
					if (responseEncoding == null) {
						responseEncoding = config.getCharacterEncoding();
					}
					try {
						responseDocument = new String(responseBody, responseEncoding);
					}
					catch (UnsupportedEncodingException ex) {
						// Unlikely, and we fail "silently"
						responseDocument = new String(responseBody);
					}
				}
				th = new WebServiceException(Reason.UNEXPECTED_SERVER_RESPONSE, "Unexpected response from server", response.getHttpCode(), responseDocument, refId);
			}
		}
		return th;
	}

	/**
	 * Deserializes an exception from an xml document. If the document is not in the proper format, it returns null instead.
	 * 
	 * @param document The document
	 * @return Throwable or null
	 */
	public static Throwable deserializeExceptionFromXML(byte[] document) {
		Throwable result = null;
		try {
			// Shortcut the expensive and unnecessary document parsing if the
			// text does not start with the right thing
			if (startsWithBytes(document, EXCEPTION_PREFIX_BYTES)) {
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(document)));
				Element rootElement = doc.getDocumentElement();
				if (ELEMENT_NAME_EXCEPTION.equals(rootElement.getNodeName())) {
					String contents = rootElement.getTextContent();
					byte[] serialized = FSCBase64.decode(contents);
					ByteArrayInputStream bis = new ByteArrayInputStream(serialized);
					ObjectInputStream ois = new ObjectInputStream(bis);
					ois.setObjectInputFilter(SERIAL_FILTER);
					result = (Throwable) ois.readObject();
				}
			}
		}
		catch (Exception e) {
			// Ignore, just return null
		}
		return result;
	}

	/**
	 * Utility method to test whether a given document starts with a given sequence of bytes.
	 *
	 * @param document The document
	 * @param prefix   The prefix to test
	 * @return Whether or not the document starts with a given prefix.
	 */
	public static boolean startsWithBytes(byte[] document, byte[] prefix) {
		boolean matches = document.length >= prefix.length;
		for (int i = 0; i < prefix.length && matches; i++) {
			if (document[i] != prefix[i]) {
				matches = false;
			}
		}
		return matches;
	}

	/**
	 * Method to translate an exception into a string.
	 *
	 * @param th Exception to translate
	 * @return A string
	 */
	private static String exceptionToString(Throwable th) {
		StringWriter writer = new StringWriter();
		th.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * Function to pipe an input stream to an output stream. The output stream is closed afterwards; the input stream is not.
	 *
	 * @param is Input stream
	 * @param os Output stream
	 */
	public static void pipeStreams(ClientConfiguration config, InputStream is, OutputStream os) throws IOException {
		try {
			if (is != null) {
				byte[] buffer = WebServiceThreadLocal.get().getByteBuffer(config);
				if (buffer == null) {
					buffer = new byte[2048];
				}
				int chunk = is.read(buffer);
				while (chunk > 0) {
					os.write(buffer, 0, chunk);
					chunk = is.read(buffer);
				}
			}
		}
		finally {
			WebServiceUtils.closeNoThrow(os);
		}
	}

	/**
	 * Creates a media type from a given string.
	 * 
	 * @param contentTypeString
	 *            Context string, may be null.
	 * @return Media type object, or null.
	 */
	public static MediaType getMediaType(String contentTypeString) {
		MediaType result = null;
		try {
			if (contentTypeString != null && contentTypeString.length() > 0) {
				String[] parts = contentTypeString.split("\\;");
				result = MediaType.valueOf(parts[0].trim());
			}
		}
		catch (IllegalArgumentException ex) {
			result = null;
		}
		return result;
	}

	/**
	 * Looks up the configured media type to accept for a given path.
	 * 
	 * @param config
	 *            Client configuration
	 * @param canonicalPath
	 *            Path used to look up the path specific setting.
	 * @return Configured media type, or null if none is configured.
	 */
	public static MediaType getAcceptMediaType(ClientConfiguration config, String canonicalPath) {
		MediaType result = null;

		String scopeBasedAcceptContentType = config.getProperty(null, new String[] { "marshall", "selectedMediaType" });
		String configuredMediaType = config.getProperty(scopeBasedAcceptContentType, new String[] { "marshall", canonicalPath, "selectedMediaType" });
		if ((configuredMediaType != null) && (configuredMediaType.length() > 0)) {
			result = MediaType.valueOf(configuredMediaType);
		}
		return result;
	}

	/**
	 * Extracts a character encoding from a media type string.
	 * 
	 * @param contentTypeString
	 *            Content-Type header string, may be null.
	 * @return Character encoding, or null.
	 */
	public static String getCharacterEncoding(String contentTypeString) {
		String result = null;
		if (contentTypeString != null) {
			// Extract a character encoding (if specified)
			String[] parts = contentTypeString.split("\\;");
			if (parts.length > 1) {
				String[] charsetParts = parts[1].split("\\=");
				if (charsetParts[0].trim().equalsIgnoreCase("charset")) {
					if (charsetParts.length > 1) {
						result = charsetParts[1].trim();
					}
				}
			}
		}
		return result;
	}

	/**
	 * Utility function to close an object, ignoring any exceptions.
	 * 
	 * @param closeable
	 *            The object to close
	 */
	public static void closeNoThrow(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			}
			catch (IOException e) {
				// Ignore this
			}
		}
	}

	/**
	 * @param mediaType
	 *            MediaType instance
	 * @param charSet
	 *            The character set to use for encoding (may be null for any character set)
	 * @return Value to use for Content-Type header, with optional charset.
	 */
	public static String buildContentTypeHeader(MediaType mediaType, String charSet) {
		StringBuilder builder = new StringBuilder(mediaType.toString());
		if (charSet != null) {
			builder.append("; ").append("charset").append("=").append(charSet);
		}
		return builder.toString();
	}

	/**
	 * Utility method which looks for a keystore stored on the classpath.
	 * 
	 * @param classToLoadFrom
	 *            Class to load the resource from. (It uses getResource() instead of the classloader for this.)
	 * @param storeName
	 *            Name of the keystore to load.
	 * @return Full path of keystore
	 */
	public static String findKeyStoreFromClassPath(Class<?> classToLoadFrom, String storeName) throws Exception {
		String result = null;
		URL url = classToLoadFrom.getResource("/" + storeName);
		if (url != null) {
			result = new File(url.toURI()).getCanonicalPath();
		}
		if (result == null) {
			throw new RuntimeException("Failed to locate keystore " + storeName);
		}
		return result;
	}

	/**
	 * Utility method to create an indent string.
	 *
	 * @param count   The number of indents
	 * @param ch      The character to use for indent
	 * @return A String containing the indent
	 */
	public static String createIndent(int count, char ch) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < count; i++) {
			builder.append(ch);
		}
		return builder.toString();
	}

	public static boolean isEmptyOrNull(String value) {
		return (value == null) || value.isEmpty();
	}

	/**
	 * Utility method which adds the version number of the web services library to the client agent string.
	 * 
	 * @param config
	 *            Client configuration
	 * @return The client agent string (a valid HTTP header value string).
	 */
	public synchronized static String getClientAgentString(ClientConfiguration config) {
		if (clientAgentString == null) {
			StringBuilder result = new StringBuilder(CLIENT_AGENT_NAME);

			// Use the JAR's manifest information to add the version of the
			// web services library to the client agent string
			try {
				Enumeration<URL> en = WebServiceUtils.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
				while (en.hasMoreElements()) {
					URL url = en.nextElement();
					InputStream is = null;
					try {
						is = url.openStream();
						Manifest manifest = new Manifest(is);
						Attributes attributes = manifest.getMainAttributes();
						String title = attributes.getValue(Attributes.Name.IMPLEMENTATION_TITLE);
						if ("fsc-webservices-client".equals(title)) {
							result.append("/").append(attributes.getValue(Attributes.Name.IMPLEMENTATION_VERSION));
						}
					}
					finally {
						WebServiceUtils.closeNoThrow(is);
					}
				}
			}
			catch (IOException ex) {
				// Ignore, not a critical error
			}
			clientAgentString = result.toString();
		}
		return clientAgentString;
	}

	/**
	 * Utility method to create a temporary file using a UUID format.
	 *
	 * @return Temporary file
	 */
	public static File createTempFile() throws IOException {
		return File.createTempFile(UUID.randomUUID().toString(), ".tmp");
	}

	/**
	 * Utility method to append a path element to a path.
	 *
	 * @param path         Path string
	 * @param pathElement  Element to append
	 */
	public static void appendPathElement(StringBuilder path, String pathElement) {
		String normalizedElement = Normalizer.normalizeURLPathElement(pathElement);
		if (normalizedElement.length() > 0) {
			if ((path.length() > 0) && (path.lastIndexOf("/") != (path.length() - 1))) {
				path.append("/");
			}
			path.append(normalizedElement);
		}
	}

	/**
	 * Takes a query string and imports all parameters into a multi-valued map.
	 * 
	 * @param queryString
	 *            Query string, possibly null.
	 * @param params
	 *            The map into which to place the parameters.
	 * @param characterEncoding
	 *            The character encoding for URL
	 */
	public static void populateParamsMap(String queryString, MultivaluedMap<String, String> params, String characterEncoding) throws WebServiceException {
		if ((queryString != null) && (params != null)) {
			String[] paramParts = queryString.split("\\&");
			for (int i = 0; i < paramParts.length; i++) {
				String part = paramParts[i];
				String[] pieces = part.split("\\=");
				String paramName = pieces[0];
				if (characterEncoding != null) {
					paramName = decode(paramName, characterEncoding);
				}
				if (paramName.length() > 0) {
					String paramValue = "";
					if (pieces.length > 1) {
						paramValue = pieces[1];
						if (characterEncoding != null) {
							paramValue = decode(paramValue, characterEncoding);
						}
					}
					params.add(paramName, paramValue);
				}
			}
		}
	}

	/**
	 * Decodes the given string using the given character encoding.
	 * 
	 * @param data
	 *            Data to decode
	 * @param characterEncoding
	 *            Character encoding to use
	 * @return Decoded result
	 */
	public static String decode(String data, String characterEncoding) throws WebServiceException {
		String decoded = null;
		try {
			if (characterEncoding != null) {
				decoded = URLDecoder.decode(data, characterEncoding);
			}
			else {
				decoded = data;
			}
		}
		catch (UnsupportedEncodingException ex) {
			throw new WebServiceException(Reason.UNSUPPORTED_ENCODING, "Error decoding \"" + data + "\" using encoding \"" + characterEncoding + "\"", ex);
		}
		return decoded;
	}

	/**
	 * Utility method to read a file into an array of bytes to send to a webservice.
	 * 
	 * @param file
	 *            File to load and send
	 * @return array of bytes representing file
	 * @throws IOException
	 */
	public static byte[] readFile(File file) throws IOException {
		return readStream(null, new FileInputStream(file), (int) file.length());
	}

	/**
	 * Reads an input stream into a byte array. The input stream is closed afterwards, regardless of success or failure.
	 * 
	 * @param is
	 *            The input stream
	 * @param length
	 *            The length of the input stream, or -1 if the length is unknown.
	 */
	public static byte[] readStream(ClientConfiguration config, InputStream is, int length) throws IOException {
		ByteArrayOutputStream bos = createByteArrayOutputStream(length);
		try {
			pipeStreams(config, is, bos);
		}
		finally {
			closeNoThrow(is);
		}
		return bos.toByteArray();

	}

	/**
	 * Utility function which URL encodes a value, and adds it to a string builder as an append operation.
	 * 
	 * @param builder
	 *            Builder to which to add the parameter, if it is not null.
	 * @param name
	 *            Name of parameter to add
	 * @param value
	 *            Value to add
	 * @param characterEncoding
	 *            Character encoding to use for encoding, or null if no encoding should be done.
	 * @param formParameters
	 *            Whether to use form parameters (e.g. encode space as +), or not (e.g. encode space as %20).
	 */
	public static void appendParam(StringBuilder builder, String name, String value, String characterEncoding, boolean formParameters) throws WebServiceException {
		try {
			// Only add the parameter if the value is non-null.
			if (value != null) {
				if (builder.length() > 0) {
					builder.append("&");

				}
				if (characterEncoding != null) {
					name = encodeURL(name, characterEncoding, formParameters);
					value = encodeURL(value, characterEncoding, formParameters);
				}
				builder.append(name).append("=").append(value);
			}
		}
		catch (UnsupportedEncodingException ex) {
			throw new WebServiceException(Reason.UNSUPPORTED_ENCODING, "Failed to encode parameter pair Name: " + name + " Value: " + value, ex);
		}
	}

	/**
	 * Converts a string into an object of a given type, in a generic fashion.
	 * 
	 * @param type
	 *            Class associated with the object
	 * @param str
	 *            String to convert to object
	 * @return Object representing string
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static Object convertStringToObject(String str, Class type) throws Exception {
		Object value = null;

		// This constant allows a client side to override a default server
		// side enum, or setting a String to null
		if ("<null>".equalsIgnoreCase(str)) {
			str = null;
		}

		// Check for an enum
		if (type.isEnum()) {
			value = convertStringToEnum(str, type);
		}

		// Check for an array (primitive or otherwise)
		else if (type.isArray()) {
			value = convertStringToArray(str, type);
		}
		else {
			// Does type correspond to a primitive?
			if (type.isPrimitive()) {
				type = primitiveMap.get(type);
				// Set to zero or false as appropriate
				if ((str == null) || (str.length() == 0)) {
					if (Boolean.class.isAssignableFrom(type)) {
						str = "false";
					}
					else {
						str = "0";
					}
				}
			}
			if (String.class.isAssignableFrom(type)) {
				value = str;
			}

			// Public keys are passed as serialized objects
			else if (PublicKey.class.isAssignableFrom(type)) {
				byte[] decoded = FSCBase64.decode(str);
				ByteArrayInputStream bis = new ByteArrayInputStream(decoded);
				ObjectInputStream ois = new ObjectInputStream(bis);
				ois.setObjectInputFilter(SERIAL_FILTER);
				value = ois.readObject();
			}
			else if ((str != null) && (str.length() > 0)) {
				// Special case for character
				if (Character.class.isAssignableFrom(type)) {
					value = new Character(str.charAt(0));
				}
				else {
					@SuppressWarnings("rawtypes")
					Constructor c = type.getConstructor(String.class);
					value = c.newInstance(str);
				}
			}
		}
		return value;
	}

	/**
	 * Converts a string to an enum.
	 *
	 * @param str  String to convert
	 * @param type Type to convert it to
	 * @return Enum
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static Object convertStringToEnum(String str, Class type) {
		Object value = null;
		if (str != null) {
			value = Enum.valueOf(type, str);
		}
		return value;
	}

	/**
	 * Converts a comma-delimited string into an array. An empty string results in a zero-length array.
	 *
	 * @param str  String (as delimimted list, separator ",")
	 * @param type Type of array to construct
	 * @return Array of appropriate type
	 * @throws Exception Exceptions passed from invoked function (String, Enum)
	 */
	private static Object convertStringToArray(String str, Class<?> type) throws Exception {
		Object value = null;
		if (str != null) {
			Class<?> componentType = type.getComponentType();
			if (str.length() > 0) {
				String[] parts = str.split(",");
				value = Array.newInstance(componentType, parts.length);
				for (int i = 0; i < parts.length; i++) {
					String part = parts[i].trim();
					if (part.length() > 0) {
						Array.set(value, i, convertStringToObject(part, componentType));
					}
				}
			}
			else {
				value = Array.newInstance(componentType, 0);
			}
		}
		return value;
	}

	/**
	 * Serializes an object to an array of bytes.
	 * 
	 * @param obj
	 *            Object to serialize (must implement java.io.Serializable).
	 * @return Serialized object
	 */
	public static byte[] serializeObject(Serializable obj) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		return bos.toByteArray();
	}

	/**
	 * Reconstitutes an object from an array of bytes.
	 * 
	 * @param found
	 *            Serialized object.
	 * @return Object
	 */
	public static java.io.Serializable deserializeObject(byte[] found) throws IOException, ClassNotFoundException {
		return deserializeObject(new ByteArrayInputStream(found));
	}

	/**
	 * Reconstitutes an object from a stream.
	 * 
	 * @param is
	 *            Stream containing the serialized object.
	 * @return Object
	 */
	public static java.io.Serializable deserializeObject(InputStream is) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(is);
		return (Serializable) ois.readObject();
	}

	/**
	 * Compares two objects with nulls supported. This is equivalent to the standard overloaded comparator for the class, except that two null objects are considered equivalent, and a null object is
	 * considered always less than another object..
	 * 
	 * @param obj1
	 *            first object
	 * @param obj2
	 *            second object
	 * @return 0 if the objects are both null or equivalent, -1 if only obj1 is null, 1 if only obj2 is null, otherwise the result of obj1.compareTo(obj2).
	 */
	@SuppressWarnings("unchecked")
	public static int compare(Comparable obj1, Comparable obj2) {
		int index = 0;
		if (obj1 != null) {
			if (obj2 == null) {
				index = 1;
			}
			else {
				index = obj1.compareTo(obj2);
			}
		}
		else {
			index = (obj2 == null) ? 0 : -1;

		}
		return index;
	}

	/**
	 * Wrapper to encode a URL value in a fashion consistent with the webservices library.
	 * 
	 * @param value
	 *            Unencoded value
	 * @param encoding
	 *            Encoding to use
	 * @return Encoded value
	 * @param useFormEncoding
	 *            Whether to use form parameter encoding rules (space translated into +) URLEncoder does this by default. If set to false, the function replaces them all with %20 instead.
	 */
	@SuppressWarnings("deprecation")
	public static String encodeURL(String value, String encoding, boolean useFormEncoding) throws UnsupportedEncodingException {
		String result = URLEncoder.encode(value, encoding);
		if (!useFormEncoding) {
			result = result.replace("+", "%20");
		}
		return result;
	}

	/**
	 * Tests whether the media type is representative of an image.
	 * 
	 * @param mediaType
	 *            Media type to test
	 * @return Whether or not it corresponds to an image.
	 */
	public static boolean isImageMediaType(MediaType mediaType) {
		return "image".equalsIgnoreCase(mediaType.getType());
	}

	/**
	 * Parameter annotations to check for contained in an array passed from a method. This method is used both on the server side and the client side.
	 * 
	 * @param paramAnnotations
	 *            The parameter annotations, or null.
	 */
	public static boolean isParamAnnotated(Annotation[] paramAnnotations) {
		boolean found = false;
		if (paramAnnotations != null) {
			for (int i = 0; (i < paramAnnotations.length) && !found; i++) {
				Annotation annotation = paramAnnotations[i];
				found = QueryParam.class.isAssignableFrom(annotation.annotationType()) ||
						HeaderParam.class.isAssignableFrom(annotation.annotationType()) ||
						PathParam.class.isAssignableFrom(annotation.annotationType()) ||
						CookieParam.class.isAssignableFrom(annotation.annotationType()) ||
						MatrixParam.class.isAssignableFrom(annotation.annotationType());
			}
		}
		return found;
	}

	/**
	 * Looks for an annotation of a given annotation class on a given class, or any of its interfaces. 
	 *
	 * @param clazz      Class to check for the annotation.
	 * @param annotation Annotation class to look for.
	 * @return The annotation found, or null
	 */
	public static <T extends Annotation> T findAnnotation(Class<?> clazz, Class<T> annotation) {
		T foundAnnotation = clazz.getAnnotation(annotation);

		// If the annotation was not found, check for it in any and all interfaces on the class
		if (foundAnnotation == null) {
			Class<?>[] interfaces = clazz.getInterfaces();
			for (int i = 0; (i < interfaces.length) && (foundAnnotation == null); i++) {
				foundAnnotation = findAnnotation(interfaces[i], annotation);
			}
		}
		return foundAnnotation;
	}
	
	public static ByteArrayOutputStream createByteArrayOutputStream(long documentLength) {
		ByteArrayOutputStream bos = null;
		if (documentLength >= 0) {
			bos = new ByteArrayOutputStream((int) documentLength);
		}
		else {
			bos = new ByteArrayOutputStream();
		}
		return bos;
	}

	/**
	 * Converts a Date object to an RFC 1123 formated date.
	 *
	 * @param date Date object
	 * @return RFC 1123 date string
	 */
	public synchronized static String toCookieDate(Date date) {
		GregorianCalendar calLocal = new GregorianCalendar();
		calLocal.setTime(date);
		GregorianCalendar calUTC = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		calUTC.set(calLocal.get(Calendar.YEAR), calLocal.get(Calendar.MONTH), calLocal.get(Calendar.DAY_OF_MONTH), calLocal.get(Calendar.HOUR_OF_DAY), calLocal.get(Calendar.MINUTE),
				calLocal.get(Calendar.SECOND));
		return cookieDateFormat.format(calUTC.getTime()) + " GMT";
	}

	/**
	 * Function to parse an RFC formatted cookie date.
	 *
	 * @param str RFC formatted cookie date
	 * @return java.util.Date object, or null if it could not be parsed
	 */
	public synchronized static Date fromCookieDate(String str) {
		Date localDate = null;
		Date utcDate = null;
		try {
			utcDate = cookieDateFormat.parse(str);
		}
		catch (ParseException ex) {
			// Try alternate cookie date format
			try {
				utcDate = alternateCookieDateFormat.parse(str);
			}
			catch (ParseException e) {

			}
		}
		if (utcDate != null) {
			// Extract just the field values to create a local calendar value.
			GregorianCalendar calUTC = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			calUTC.setTime(utcDate);
			GregorianCalendar calLocal = new GregorianCalendar();
			calLocal.set(calUTC.get(Calendar.YEAR), calUTC.get(Calendar.MONTH), calUTC.get(Calendar.DAY_OF_MONTH), calUTC.get(Calendar.HOUR_OF_DAY), calUTC.get(Calendar.MINUTE),
					calUTC.get(Calendar.SECOND));
			calLocal.set(Calendar.MILLISECOND, 0);
			localDate = calLocal.getTime();
		}
		return localDate;
	}

	/**
	 * Constructs a comma separated value string from a list of string values.
	 * 
	 * @param values
	 *            Collection of string values.
	 * @return CSV values
	 */
	public static String buildCSVString(Collection<String> values) {
		StringBuilder builder = new StringBuilder();
		if (values != null) {
			for (String value : values) {
				if (builder.length() > 0) {
					builder.append(",");
				}
				builder.append(value);
			}
		}
		return builder.toString();
	}

	/**
	 * Takes a stream and writes it to disk as a temporary file, which is deleted when the returned stream is closed. A file input stream is used as is.
	 * 
	 * @param config
	 *            Client configuration
	 * @param is
	 *            Input stream
	 * @param mediaType
	 *            Media type to use for the marshalled value
	 * @param encoding
	 *            Character encoding, or null
	 * @return MarshalledValue representing stream as file
	 */
	public static MarshalledValue tempStreamToDisk(ClientConfiguration config, InputStream is, MediaType mediaType, String encoding) throws IOException {
		MarshalledValue value = null;
		if (FileInputStream.class.isAssignableFrom(is.getClass())) {
			// Just use the stream that we have as is.
			FileInputStream fis = (FileInputStream) is;
			value = new MarshalledValue(mediaType, is, fis.getChannel().size(), encoding);
		}
		else {
			File file = createTempFile();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				pipeStreams(config, is, fos);
				value = new MarshalledValue(mediaType, new DeleteOnCloseFileInputStream(file), file.length(), encoding);
			}
			finally {
				WebServiceUtils.closeNoThrow(fos);
			}
		}
		return value;
	}

	/**
	 * Parses a single cookie from a cookie string, without a default domain and path.
	 * 
	 * @param cookieStr
	 *            Cookie string
	 * @return NewCookie, or null if it could not be parsed, or none was specified.
	 */
	public static NewCookie parseCookie(String cookieStr) {
		return parseCookie(cookieStr, null, null);

	}

	/**
	 * Parses a single cookie from a cookie string, using a default domain and path.
	 * 
	 * @param cookieStr
	 *            Cookie string
	 * @param defaultDomain
	 *            The default domain to use, or null if there is no domain.
	 * @param defaultPath
	 *            The default path to use, or null if there is no path.
	 * @return NewCookie, or null if it could not be parsed, or none was specified.
	 */
	public static NewCookie parseCookie(String cookieStr, String defaultDomain, String defaultPath) {
		NewCookie result = null;
		if (cookieStr != null) {
			String name = null;
			String value = null;
			String domain = null;
			String path = null;
			int version = 1;
			String comment = null;
			int maxAge = -1;
			boolean secure = false;
			String[] parts = cookieStr.split(";");
			for (String part : parts) {
				int index = part.indexOf("=");
				if (index != -1) {
					String left = part.substring(0, index).trim();
					String right = part.substring(index + 1).trim();
					String key = left.toUpperCase();
					if (COOKIE_ATTRIBUTE_DOMAIN.equals(key)) {
						domain = right;
					}
					else if (COOKIE_ATTRIBUTE_PATH.equals(key)) {
						path = right;
					}
					else if (COOKIE_ATTRIBUTE_VERSION.equals(key)) {
						try {
							version = Integer.parseInt(right);
						}
						catch (NumberFormatException ex) {
							// Ignored.
						}
					}
					else if (COOKIE_ATTRIBUTE_COMMENT.equals(key)) {
						comment = right;

					}
					else if (COOKIE_ATTRIBUTE_MAXAGE.equals(key)) {
						try {
							maxAge = Integer.parseInt(right);
						}
						catch (NumberFormatException ex) {
							// Ignored
						}
					}
					else if (COOKIE_ATTRIBUTE_EXPIRES.equals(key)) {
						// Convert to Max-Age instead
						Date theDate = fromCookieDate(right);
						if (theDate != null) {
							maxAge = (int) ((theDate.getTime() / 1000L) - (System.currentTimeMillis() / 1000L));
						}
						try {
							maxAge = Integer.parseInt(right);
						}
						catch (NumberFormatException ex) {
							// Ignored
						}
					}
					else {
						// Any other pair is taken as the cookie's name and value
						name = left;
						value = right;
					}
				}
			}
			if (domain == null) {
				domain = defaultDomain;
			}
			if (path == null) {
				path = defaultPath;
			}
			if (name != null) {
				result = new NewCookie(name, value, path, domain, version, comment, maxAge, secure);
			}
		}
		return result;
	}

	/**
	 * Restricts the enabled protocols of a server socket to those starting with a given prefix.
	 *
	 * @param socket Server socket to configure
	 * @param prefix Protocol name prefix to keep
	 */
	public static void limitSSLProtocols(SSLServerSocket socket, String prefix) {
		List<String> allowedProtocols = new ArrayList<>();
		for (String protocol : socket.getEnabledProtocols()) {
			if (protocol.startsWith(prefix)) {
				allowedProtocols.add(protocol);
			}
		}
		socket.setEnabledProtocols(allowedProtocols.toArray(new String[0]));
	}

	public static void configureSSLProtocols(ClientConfiguration config, SSLSocket socket, String prefix) {
		List<String> allowedProtocols = new ArrayList<>();

		// Support for the Server Name Indication (SNI) TLS extension.
		if (config != null) {
			String sniHostName = config.getSniHostName();
			if (!isEmptyOrNull(sniHostName)) {
				SNIHostName serverName = new SNIHostName(sniHostName);
				List<SNIServerName> serverNames = new ArrayList<>(1);
				serverNames.add(serverName);
				SSLParameters params = socket.getSSLParameters();
				params.setServerNames(serverNames);
				socket.setSSLParameters(params);
			}
		}
		String configuredProtocols = (config != null) ? config.getProperty((String) null, new String[] { "remote", "allowedSSLProtocols" }) : null;

		if (configuredProtocols != null) {
			for (String protocol : configuredProtocols.split(",")) {
				allowedProtocols.add(protocol.trim());
			}
		} else {
			String[] protocols = socket.getEnabledProtocols();
			if (protocols != null) {
				for (String protocol : protocols) {
					if (protocol.startsWith(prefix)) {
						allowedProtocols.add(protocol);
					}
				}
			}
		}
		socket.setEnabledProtocols(allowedProtocols.toArray(new String[0]));
	}
}
