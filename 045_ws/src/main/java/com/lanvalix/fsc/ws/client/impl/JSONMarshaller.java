package com.lanvalix.fsc.ws.client.impl;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.MarshalledValue;
import com.lanvalix.fsc.ws.client.WebServiceException;
import com.lanvalix.fsc.ws.client.WebServiceUtils;
import com.lanvalix.fsc.ws.client.plugin.MarshallerInterface;
import com.lanvalix.fsc.ws.client.plugin.UnmarshallerInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;

/**
 * Support JSON marshalling and unmarshalling using Jackson.
 */
public class JSONMarshaller implements MarshallerInterface, UnmarshallerInterface {

    /**
     * Shared by all instances; an ObjectMapper is thread safe once configured.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    static {
        // fields the server adds later must not break older clients
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    private ClientConfiguration config = null;
    private MediaType mediaType = null;
    private Class<?> classToBind = null;
    private JavaType typeToBind = null;
    private int paramIndex = -1;
    private boolean destroyed = false;

    @Override
    public void configureForMarshall(ClientConfiguration configuration, Class<?> javaType, int paramIdx, MediaType marshallToMediaType) {
        this.config = configuration;
        this.classToBind = javaType;
        this.paramIndex = paramIdx;
        this.mediaType = marshallToMediaType;
    }

    @Override
    public void configureForUnmarshall(ClientConfiguration configuration, Type declaredType, Class<?> javaType, MediaType mediaType) throws WebServiceException {
        this.config = configuration;
        this.classToBind = javaType;
        this.mediaType = mediaType;
        // the declared type keeps type arguments such as List<BookVO>
        this.typeToBind = mapper.getTypeFactory().constructType(declaredType != null ? declaredType : javaType);
    }

    @Override
    public boolean supportsMediaType(MediaType mediaType) {
        return supports(mediaType);
    }

    /**
     * Return true if Plugin supports MediaType: application/json, with or without parameters, and
     * vendor types ending in "+json".
     * @param mediaType
     * @return true if Plugin supports MediaType
     */
    public static boolean supports(MediaType mediaType) {
        return mediaType != null
            && "application".equalsIgnoreCase(mediaType.getType())
            && ("json".equalsIgnoreCase(mediaType.getSubtype()) || mediaType.getSubtype().toLowerCase().endsWith("+json"));
    }

    /**
     * Accepts any bean, collection or value that is not bound to the URL or a header; streams and
     * files are left to the binary marshaller.
     */
    @Override
    public boolean supportsJavaType(Class<?> javaType, Annotation[] annotations) {
        return !InputStream.class.isAssignableFrom(javaType)
            && !File.class.isAssignableFrom(javaType)
            && !WebServiceUtils.isParamAnnotated(annotations);
    }

    @Override
    public MarshalledValue marshall(String suggestedCharacterEncoding, Object... params) {
        MarshalledValue value = null;
        Object obj = params[this.paramIndex];
        try {
            if (obj != null) {
                byte[] data = mapper.writeValueAsString(obj).getBytes(suggestedCharacterEncoding);
                value = new MarshalledValue(this.mediaType, data, suggestedCharacterEncoding);
            }
        } catch (Exception ex) {
            throw new WebServiceException(WebServiceException.Reason.MARSHALLING_FAILED, "Failed to marshall " + obj + " as JSON", ex);
        }
        return value;
    }

    @Override
    public Object unmarshall(InputStream document, long documentLength, MediaType mediaType, String charSet) throws Throwable {
        Object result = null;
        try {
            if (document != null) {
                ByteArrayOutputStream bos = WebServiceUtils.createByteArrayOutputStream(documentLength);
                WebServiceUtils.pipeStreams(this.config, document, bos);
                String data = new String(bos.toByteArray(), charSet != null ? charSet : "UTF-8");
                if (data.trim().length() > 0) {
                    result = mapper.readValue(data, typeToBind);
                }
            }
        } catch (Exception e) {
            throw new WebServiceException(WebServiceException.Reason.UNMARSHALLING_FAILED, "Cannot unmarshall to class '" + this.classToBind.getName() + "'", e);
        } finally {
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
