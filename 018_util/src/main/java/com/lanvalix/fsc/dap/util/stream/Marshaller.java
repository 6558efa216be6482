package com.lanvalix.fsc.dap.util.stream;

import java.io.OutputStream;
import java.io.StringWriter;

/**
 * An interface for marshalling an object into String format.
 * 
 */
public interface Marshaller {
    /**
     * Each overload writes the object's text form. The implementation here produces JSON.
     */
    public StringWriter marshal(Object object);

    public void marshal(Object object, StringWriter writer);

    public void marshal(Object object, OutputStream outputStream);
}
