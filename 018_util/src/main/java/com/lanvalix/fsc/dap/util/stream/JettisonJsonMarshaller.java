/*
 * Writes objects of one JAXB-bound type as JSON, using RESTEasy's Jettison mapped convention, to a
 * StringWriter or an OutputStream. The JAXBContext is built once per instance. Every marshal call
 * builds its own marshaller through createMarshaller, and checked failures are rethrown as
 * RuntimeException.
 */
package com.lanvalix.fsc.dap.util.stream;

import java.io.OutputStream;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.codehaus.jettison.mapped.MappedNamespaceConvention;
import org.jboss.resteasy.plugins.providers.jaxb.json.JettisonMappedMarshaller;

/**
 * A marshaller that marshals an object of the class specified in the constructor in JSON format
 * into a string or output stream.
 * 
 */
public class JettisonJsonMarshaller implements Marshaller {
    private final JAXBContext jaxbContext;

    /**
     * A type JAXB cannot bind fails here at construction rather than on the first marshal call.
     */
    public JettisonJsonMarshaller(Class type) {
        // A single instance of JAXBContext is safe for multi-threaded use
        try {
            jaxbContext = JAXBContext.newInstance(type);
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public StringWriter marshal(Object object) {
        try {
            StringWriter writer = new StringWriter();
            marshal(object, writer);
            return writer;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void marshal(Object object, StringWriter writer) {
        try {
            createMarshaller().marshal(object, writer);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void marshal(Object object, OutputStream outputStream) {
        try {
            createMarshaller().marshal(object, outputStream);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A new marshaller on each call means concurrent callers never share marshaller state, since
     * only the context is kept on the instance.
     */
    private JettisonMappedMarshaller createMarshaller() throws JAXBException {
        return new JettisonMappedMarshaller(jaxbContext, new MappedNamespaceConvention());
    }
}
