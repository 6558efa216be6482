package com.lanvalix.fsc.dap.util.stream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.codehaus.jettison.mapped.MappedNamespaceConvention;
import org.jboss.resteasy.plugins.providers.jaxb.json.JettisonMappedUnmarshaller;

/**
 * An unmarshaller that unmarshals an inputstream or a string containing the representation of the
 * class specified in the constructor in JSON format.  The marshalled string or byte array may also
 * be compressed via gzip.
 * 
 */
public class JettisonJsonUnmarshaller implements Unmarshaller {
    private final JAXBContext jaxbContext;
    /**
     * Once set, it stays set and applies to every later unmarshal call on this instance.
     */
    private boolean withDecompression = false;

    /**
     * Fluent switch to gzip input; returns this for chaining.
     */
    public Unmarshaller withDecompression() {
        withDecompression = true;
        return this;
    }

    public JettisonJsonUnmarshaller(Class type) {
        // A single instance of JAXBContext is safe for multi-threaded use
        try {
            jaxbContext = JAXBContext.newInstance(type);
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The cast to T is unchecked, so a type mismatch surfaces as ClassCastException at the caller.
     * JAXB and IO errors become RuntimeException.
     */
    @Override
    public <T> T unmarshal(String content) {
        try {
            if (withDecompression) {
                // The gzip bytes are taken from the string one byte per char (ISO-8859-1).
                GZIPInputStream inputStream = new GZIPInputStream(new ByteArrayInputStream(content.getBytes("ISO-8859-1")));
                return (T) createMarshaller().unmarshal(inputStream);
            }
            return (T) createMarshaller().unmarshal(new ByteArrayInputStream(content.getBytes()));
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public <T> T unmarshal(InputStream inputStream) {
        try {
            if (withDecompression) {
                // The caller's stream is not closed here, with or without the gzip wrapper.
                GZIPInputStream compressedInputStream = new GZIPInputStream(inputStream);
                return (T) createMarshaller().unmarshal(compressedInputStream);
            }
            return (T) createMarshaller().unmarshal(inputStream);
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private JettisonMappedUnmarshaller createMarshaller() throws JAXBException {
        return new JettisonMappedUnmarshaller(jaxbContext, new MappedNamespaceConvention());
    }
}
