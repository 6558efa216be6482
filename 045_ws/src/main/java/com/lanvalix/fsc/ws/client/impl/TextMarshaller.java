/*
 * Converts one call parameter to text bytes for a request body, and converts a text response body
 * back into a String or another simple type. A configure method must run first. Marshalling uses
 * the parameter index stored by configureForMarshall. Unmarshalling uses the target class stored
 * by either configure method. The destroyed flag is only recorded and reported; nothing in this
 * class checks it.
 */
package com.lanvalix.fsc.ws.client.impl;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.MarshalledValue;
import com.lanvalix.fsc.ws.client.WebServiceException;
import com.lanvalix.fsc.ws.client.WebServiceUtils;
import com.lanvalix.fsc.ws.client.plugin.MarshallerInterface;
import com.lanvalix.fsc.ws.client.plugin.UnmarshallerInterface;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;

public class TextMarshaller implements MarshallerInterface,
    UnmarshallerInterface {

    private static MediaType wildcardType = MediaType.valueOf("*/*");

    private ClientConfiguration config = null;
    private MediaType mediaType = null;
    private Class<?> classToBind = null;
    /**
     * Index into the params array passed to marshall. Only configureForMarshall sets it, so
     * marshall needs that call first.
     */
    private int paramIndex = -1;
    private boolean destroyed = false;

    @Override
    public void configureForMarshall(ClientConfiguration configuration,
        Class<?> javaType, int paramIdx, MediaType marshallToMediaType) {

        this.config = configuration;
        this.classToBind = javaType;
        this.paramIndex = paramIdx;
        this.mediaType = marshallToMediaType;
    }

    @Override
    public void configureForUnmarshall(ClientConfiguration configuration,
        Type declaredType, Class<?> javaType, MediaType mediaType)
        throws WebServiceException {

            this.config = configuration;
            this.classToBind = javaType;
            this.mediaType = mediaType;
    }

    @Override
    public boolean supportsMediaType(MediaType mediaType) {
        return supports(mediaType);
    }

    /**
     * Return true if Plugin supports MediaType
     * @param mediaType
     * @return true if Plugin supports MediaType
     */
    public static boolean supports(MediaType mediaType) {
        return mediaType!=null
            && ("text".equalsIgnoreCase(mediaType.getType())
                || (MediaType.APPLICATION_XML_TYPE.equals(mediaType))
                || wildcardType.equals(mediaType));
    }

    @Override
    public boolean supportsJavaType(Class<?> javaType, Annotation[] annotations) {

        //do not marshall primitives that should be URL/header bound
        return ((CharSequence.class.isAssignableFrom(javaType))
            || javaType.isPrimitive()
            || Number.class.isAssignableFrom(javaType)
            || Boolean.class.isAssignableFrom(javaType)
            || Character.class.isAssignableFrom(javaType))
            && !WebServiceUtils.isParamAnnotated(annotations);
    }

    @Override
    public MarshalledValue marshall(String suggestedCharacterEncoding,
        Object... params) {

        MarshalledValue value = null;
        // A null parameter produces a null MarshalledValue. Otherwise toString() is encoded, so
        // Integer 42 with "UTF-8" becomes the two bytes of "42".
        Object obj = params[this.paramIndex];
        try {
            if (obj != null) {
                byte[] data = obj.toString().getBytes(suggestedCharacterEncoding);
                value = new MarshalledValue(this.mediaType, data, suggestedCharacterEncoding);
            }
        } catch (UnsupportedEncodingException ex) {
            throw new WebServiceException(
                    WebServiceException.Reason.UNSUPPORTED_ENCODING,
                    "Failed to marshall " + obj + " as plain text", ex);
        }

        return value;
    }

    @Override
    public Object unmarshall(InputStream document, long documentLength,
            MediaType mediaType, String charSet) throws Throwable {

        Object result = null;
        try {
            if (document != null) {
                // The whole body is buffered in memory, with documentLength used to size the
                // buffer, before decoding it with charSet.
                ByteArrayOutputStream bos = WebServiceUtils.createByteArrayOutputStream(documentLength);
                WebServiceUtils.pipeStreams(this.config, document, bos);
                String data = new String(bos.toByteArray(), charSet);
                // String-like targets get the decoded text as is. Other targets, such as Integer,
                // are parsed from it by WebServiceUtils.convertStringToObject.
                if (!CharSequence.class.isAssignableFrom(this.classToBind)) {
                    result = WebServiceUtils.convertStringToObject(data, classToBind);
                } else {
                    result = data;
                }
            }
        } catch (Exception e) {
            throw new WebServiceException(
                WebServiceException.Reason.UNMARSHALLING_FAILED,
                "Cannot unmarshall to class '"
                    + this.classToBind.getName()
                    + "'", e);
        } finally {
            // The input stream is closed on success and on failure. A null document returns null.
            WebServiceUtils.closeNoThrow(document);
        }

        return result;
    }

    @Override
    public void destroy() {
        this.destroyed = true;
    }

    @Override
    public boolean isDestroyed() {
        return this.destroyed;
    }

}
