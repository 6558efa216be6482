/*
 * Converts XML read from a stream into Jettison-mapped JSON. JAXB unmarshals the input into the
 * given class, process lets subclasses change it, and the two-argument copy writes it as JSON. The
 * last unmarshalled object is kept on the instance and is returned by getObject after copy, so
 * each call overwrites it.
 */
package com.lanvalix.fsc.dap.util.stream;

import com.lanvalix.fsc.dap.util.BaseException;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.codehaus.jettison.mapped.MappedNamespaceConvention;
import org.jboss.resteasy.plugins.providers.jaxb.json.JettisonMappedContext;
import org.jboss.resteasy.plugins.providers.jaxb.json.JettisonMappedMarshaller;

/**
 * StreamCopier that transforms xml to json. Subclasses may override process() to act on the
 * unmarshalled object before it is written.
 * 
 * @param <T> the JAXB-annotated type being converted
 */
public class XmlToJsonStreamCopierJettison<T> implements StreamCopier {
    private Class<T> clazz;
    private T object;

    public XmlToJsonStreamCopierJettison(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public void copy(InputStream inputStream, OutputStream outputStream) {
        try {
            JAXBContext xmlContext = JAXBContext.newInstance(clazz);
            javax.xml.bind.Unmarshaller unmarshaller = xmlContext.createUnmarshaller();
            this.object = (T) unmarshaller.unmarshal(inputStream);
            process(object);
            // Calls the public overload, which can also be used on its own to write an object as
            // JSON without parsing XML.
            copy(object, outputStream);
        } catch (JAXBException e) {
            throw new BaseException(e);
        }
    }

    protected void process(T object) {
    }

    public T getObject() {
        return object;
    }

    public void copy(Object object, OutputStream outputStream) {
        try {
            // The JSON context comes from JettisonMappedContext, unlike the plain JAXB context
            // used for reading. Both contexts are rebuilt on every call.
            JAXBContext jsonContext = JettisonMappedContext.newInstance(clazz);
            JettisonMappedMarshaller marshaller = new JettisonMappedMarshaller(jsonContext,
                    new MappedNamespaceConvention());
            marshaller.marshal(object, outputStream);
        } catch (JAXBException e) {
            throw new BaseException(e);
        }
    }
}
