package com.lanvalix.fsc.destiny.util.statesync;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * Base of the parameters that travel with a state synchronization event. The queue stores them as
 * the XML of their bean properties (toString), and buildParamsFromXML reads them back.
 */
public class StateSyncParameters implements Serializable {

    private static final long serialVersionUID = 1L;

    /** @return the parameters stored as XML, read back into the given class */
    public static StateSyncParameters buildParamsFromXML(Class<? extends StateSyncParameters> paramsClass, String xml) {
        XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
                                            null, null, paramsClass.getClassLoader());
        try {
            return paramsClass.cast(decoder.readObject());
        } finally {
            decoder.close();
        }
    }

    /** @return the bean properties of these parameters as XML */
    @Override
    public String toString() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLEncoder encoder = new XMLEncoder(out, "UTF-8", true, 0);
        encoder.writeObject(this);
        encoder.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
