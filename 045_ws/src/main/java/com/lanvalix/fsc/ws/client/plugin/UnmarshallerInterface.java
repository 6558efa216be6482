package com.lanvalix.fsc.ws.client.plugin;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.WebServiceException;

import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;

/**
 * This interface is implemented for those classes that provide support for reading in a
 * byte stream and translating it into a Java object.
 *
 * <p>Classes implementing this interface may be used when unmarshalling server response messages.
 */
public interface UnmarshallerInterface extends WebServiceComponent {

	/**
	 * Read the byte stream and try to determine the correct Java object from its content.
	 *
	 * <p>Each MediaType is tested against unmarshaller implementations via
	 * {@link #supportsMediaType(MediaType)}. For example, if the server
	 * were to return the media type {@code application/vnd.example+xml; charset=utf-8}
	 * for XML messages, it may be treated as an {@code application/xml}
	 * message.
	 *
	 * @param responseStream The stream of information contained in the server response
	 *        message body.
	 * @param length The length of the response message as conveyed by the response's
	 *        Content-Length header.
	 * @param mediaType The media type sent with the response.
	 * @param encoding The encoding of the server response.
	 * @return The Java object deserialized from the input stream.
	 */
	Object unmarshall(final InputStream responseStream, final long length, final MediaType mediaType, final String encoding) throws Throwable;

	/**
	 * retvalType is a java.lang.reflect.Type, so it can carry type arguments such as List<String>,
	 * which a Class cannot. rawType supplies the plain Class as well.
	 */
	void configureForUnmarshall(final ClientConfiguration clientConfiguration, final Type retvalType, final Class<?> rawType, final MediaType retvalMediaType) throws WebServiceException;

	/**
	 * Used to match a response's media type to an unmarshaller. As the unmarshall documentation
	 * describes, a vendor type ending in +xml may be accepted as XML.
	 */
	boolean supportsMediaType(final MediaType mediaType);

	/**
	 * Reports whether this unmarshaller can produce the given Java type. The annotations are
	 * passed so the answer can depend on them too.
	 */
	boolean supportsJavaType(final Class<?> javaType, final Annotation[] annotations);

}
