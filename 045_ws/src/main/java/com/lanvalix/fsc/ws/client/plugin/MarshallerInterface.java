package com.lanvalix.fsc.ws.client.plugin;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.MarshalledValue;
import com.lanvalix.fsc.ws.client.WebServiceException;

import java.lang.annotation.Annotation;

import javax.ws.rs.core.MediaType;

/**
 * The MarshallerInterface is a plugin that is for serialization of
 * method arguments into a byte stream.
 *
 * @see UnmarshallerInterface
 */
public interface MarshallerInterface extends WebServiceComponent {

	/**
	 * This is the method that has to marshall an array of objects into a byte stream.
	 *
	 * @param propertyName The name of the property being marshalled.
	 * @param args The values to marshall.
	 * @return The marshalled value.
	 */
	MarshalledValue marshall(final String propertyName, final Object... args) throws Throwable;

	/**
	 * Sets up this marshaller for the argument at position argIndex of the remote method, for the
	 * given Java type and media type.
	 */
	void configureForMarshall(final ClientConfiguration clientConfiguration, final Class<?> type, final int argIndex, final MediaType mediaType) throws WebServiceException;

	/**
	 * Reports whether this marshaller can produce the given media type.
	 */
	boolean supportsMediaType(final MediaType mediaType);

	/**
	 * Reports whether this marshaller accepts the given Java type. The annotations are passed so
	 * the answer can depend on them too.
	 */
	boolean supportsJavaType(final Class<?> javaType, final Annotation[] annotations);

}
