/*
 * Converts method arguments into request bodies and response bodies back into Java values,
 * handling File, byte[], Serializable objects and InputStream. A caller first uses
 * configureForMarshall or configureForUnmarshall, which store the configuration, bound class and
 * media type in fields; marshall and unmarshall then choose a strategy from that bound class.
 * supportsMediaType and supportsJavaType let the caller decide beforehand whether this handler
 * applies. marshall reads the argument at the stored index, so it needs configureForMarshall to
 * have run first; configureForUnmarshall leaves that index untouched.
 */
package com.lanvalix.fsc.ws.client.impl;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.MarshalledValue;
import com.lanvalix.fsc.ws.client.WebServiceException;
import com.lanvalix.fsc.ws.client.WebServiceUtils;
import com.lanvalix.fsc.ws.client.plugin.MarshallerInterface;
import com.lanvalix.fsc.ws.client.plugin.UnmarshallerInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;

public class BinaryMarshaller implements
        MarshallerInterface,
        UnmarshallerInterface {

    private static MediaType wildcardType = MediaType.valueOf("*/*");
    private ClientConfiguration config = null;
    private MediaType mediaType = null;
    private Class<?> classToBind = null;
    /**
     * Stays -1 until configureForMarshall sets it, and marshall indexes the argument array with
     * it.
     */
    private int paramIndex = -1;
    private boolean destroyed = false;

    public BinaryMarshaller() {
    }

    @Override
    public void configureForMarshall(
            ClientConfiguration config,
            Class<?> classToBind,
            int paramIndex,
            MediaType mediaType) {

        this.config = config;
        this.classToBind = classToBind;
        this.paramIndex = paramIndex;
        this.mediaType = mediaType;
    }

    @Override
    public void configureForUnmarshall(
            ClientConfiguration config,
            Type declaredType,
            Class<?> classToBind,
            MediaType responseMediaType) throws WebServiceException {

        this.config = config;
        this.classToBind = classToBind;
        this.mediaType = responseMediaType;
    }

    @Override
    public boolean supportsMediaType(MediaType mediaType) {
        // Any media type except the exact wildcard is accepted, so whether this handler applies
        // rests on the Java type.
        return !wildcardType.equals(mediaType);
    }

    @Override
    public boolean supportsJavaType(Class<?> javaType, Annotation[] annotations) {
        // Arrays implement Serializable, so byte[] passes the first test; a parameter that
        // WebServiceUtils.isParamAnnotated reports as annotated is refused whatever its type.
        return (Serializable.class.isAssignableFrom(javaType) ||
                isFileType(javaType, annotations) ||
                InputStream.class.isAssignableFrom(javaType)) &&
                !WebServiceUtils.isParamAnnotated(annotations);
    }

    @Override
    public MarshalledValue marshall(
            String suggestedCharacterEncoding,
            Object... params) {

        MarshalledValue result = null;

        // For example, with paramIndex 1 and arguments (id, file) this picks the file.
        Object obj = params[paramIndex];
        try {
            // Order matters: File and byte[] are both Serializable, so they must be tested before
            // the Serializable branch, or a file or raw bytes would be sent as a Java
            // serialization stream.
            if (isFileType(classToBind, null)) {
                result = new MarshalledValue(
                        mediaType,
                        (File) obj,
                        null);

            } else if (byte[].class.isAssignableFrom(classToBind)) {
                result = new MarshalledValue(
                        mediaType,
                        (byte[]) obj,
                        null);

            } else if (Serializable.class.isAssignableFrom(classToBind)) {
                result = new MarshalledValue(
                        mediaType,
                        WebServiceUtils.serializeObject((Serializable) obj),
                        null);
            } else if (InputStream.class.isAssignableFrom(classToBind)) {
                // Streams are passed to WebServiceUtils.tempStreamToDisk with the configuration
                // rather than being read here.
                result = WebServiceUtils.tempStreamToDisk(
                        config,
                        (InputStream) obj,
                        mediaType,
                        null);

            } else {
                // Reached only when the bound class is none of File, byte[], Serializable or
                // InputStream.
                throw new WebServiceException(
                        WebServiceException.Reason.MARSHALLING_FAILED,
                        "Could not determine a marshalling strategy for class " + classToBind);
            }
        } catch (IOException ex) {
            // The argument may be null, in which case the message reports class null.
            Class<?> objClass = obj != null ? obj.getClass() : null;
            throw new WebServiceException(
                    WebServiceException.Reason.MARSHALLING_FAILED,
                    "Failed to marshall object of class " + objClass,
                    ex);
        }

        return result;
    }

    @Override
    public Object unmarshall(
            InputStream document,
            long documentLength,
            MediaType mediaType,
            String charSet) throws Throwable {

        Object result = null;
        // The response stream is handed back open, so the caller owns it and must close it; every
        // other branch closes it in the finally block.
        if (InputStream.class.isAssignableFrom(classToBind)) {
            // streaming
            result = document;
        } else {
            try {
                if (byte[].class.isAssignableFrom(classToBind)) {
                    result = unmarshallToByteArray(document, documentLength);

                } else if (File.class.isAssignableFrom(classToBind)) {
                    result = unmarshallToFile(document, documentLength);

                } else {
                    // Any bound class that is neither byte[] nor File is rebuilt by
                    // deserialization.
                    result = unmarshallToObject(document);
                }
            } finally {
                // Runs on success and failure alike, since the document has been fully consumed or
                // is no longer needed.
                WebServiceUtils.closeNoThrow(document);
            }
        }

        return result;
    }

    private byte[] unmarshallToByteArray(InputStream document, long documentLength) {
        byte[] result = null;
        try {
            // The document length goes to createByteArrayOutputStream as a size hint; pipeStreams
            // then copies using the configuration, and any failure becomes UNMARSHALLING_FAILED.
            ByteArrayOutputStream bos = WebServiceUtils.createByteArrayOutputStream(documentLength);
            WebServiceUtils.pipeStreams(config, document, bos);
            result = bos.toByteArray();
        } catch (Exception ex) {
            throw new WebServiceException(
                    WebServiceException.Reason.UNMARSHALLING_FAILED,
                    "Failed to unmarshall document into byte[]", ex);
        }

        return result;
    }

    private File unmarshallToFile(InputStream document, long documentLength) {
        File file = null;
        FileOutputStream fos = null;
        try {
            // The length is not used here; the temp file is left on disk for the caller, and the
            // error message shows null if creating it fails.
            file = WebServiceUtils.createTempFile();
            fos = new FileOutputStream(file);
            WebServiceUtils.pipeStreams(config, document, fos);

        } catch (IOException ex) {
            throw new WebServiceException(
                    WebServiceException.Reason.UNMARSHALLING_FAILED,
                    "Could not unmarshall document to File '" + file + "'",
                    ex);
        } finally {
            WebServiceUtils.closeNoThrow(fos);
        }

        return file;
    }

    private Object unmarshallToObject(InputStream document) {
        Object result = null;
        try {
            // Any exception from deserialization, such as an unknown class, is wrapped as
            // UNMARSHALLING_FAILED.
            result = WebServiceUtils.deserializeObject(document);

        } catch (Exception ex) {
            throw new WebServiceException(
                    WebServiceException.Reason.UNMARSHALLING_FAILED,
                    "Failed to unmarshall document to java object",
                    ex);
        }

        return result;
    }

    private static boolean isFileType(Class<?> parameterType, Annotation[] paramAnnotations) {
        // A File parameter counts only when its annotations do not mark it as a parameter.
        return File.class.isAssignableFrom(parameterType) && !WebServiceUtils.isParamAnnotated(paramAnnotations);
    }

    @Override
    public void destroy() {
        // Only sets the flag; stored fields stay as they are and marshall and unmarshall do not
        // check it.
        this.destroyed = true;
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }
}
