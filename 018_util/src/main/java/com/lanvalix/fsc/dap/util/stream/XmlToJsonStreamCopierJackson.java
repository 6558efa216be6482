/*
 * Converts XML read from a stream into JSON on the output. JAXB unmarshals the input into an
 * instance of the given class, process lets subclasses change it, and Jackson writes it using JAXB
 * annotations for naming. The input can optionally be zlib-deflated. A new JAXBContext and
 * ObjectMapper are built on every copy.
 */
package com.lanvalix.fsc.dap.util.stream;

import com.lanvalix.fsc.dap.util.BaseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.InflaterInputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.codehaus.jackson.map.AnnotationIntrospector;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.xc.JaxbAnnotationIntrospector;

/**
 * StreamCopier that transforms xml to json. Subclasses may override process() to act on the
 * unmarshalled object before it is written.
 * 
 * @param <T> the JAXB-annotated type being converted
 */
public class XmlToJsonStreamCopierJackson<T> implements StreamCopier {
    private Class<T> clazz;
    private boolean decompressInput = false;

    public XmlToJsonStreamCopierJackson(Class<T> clazz) {
        this.clazz = clazz;
    }

    public XmlToJsonStreamCopierJackson(Class<T> clazz, boolean decompressInput) {
        this(clazz);
        this.decompressInput = decompressInput;
    }

    @Override
    public void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        try {
            // InflaterInputStream expects zlib (deflate) data, not gzip.
            if (decompressInput) {
                inputStream = new InflaterInputStream(inputStream);
            }
            JAXBContext xmlContext = JAXBContext.newInstance(clazz);
            javax.xml.bind.Unmarshaller unmarshaller = xmlContext.createUnmarshaller();
            T object = (T) unmarshaller.unmarshal(inputStream);
            process(object);
            ObjectMapper mapper = new ObjectMapper();
            AnnotationIntrospector introspector = new JaxbAnnotationIntrospector();
            // Both configs use the JAXB introspector, so property names and exclusions in the JSON
            // follow the class's JAXB annotations.
            mapper.getDeserializationConfig().setAnnotationIntrospector(introspector);
            mapper.getSerializationConfig().setAnnotationIntrospector(introspector);
            mapper.writeValue(outputStream, object);
        } catch (JAXBException e) {
            // JAXB failures become BaseException, while write errors from Jackson propagate as
            // IOException.
            throw new BaseException(e);
        }
    }

    /**
     * Hook called after unmarshalling and before writing; by default it does nothing.
     */
    protected void process(T object) {
    }
}
