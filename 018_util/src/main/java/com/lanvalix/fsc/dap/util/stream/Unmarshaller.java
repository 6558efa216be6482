package com.lanvalix.fsc.dap.util.stream;

import java.io.InputStream;

/**
 * An interface for unmarshalling a representation of a class specified in a constructor back into an
 * object of the appropriate class.
 * 
 */
public interface Unmarshaller {
    /**
     * T is inferred at the call site and not checked against the actual result.
     */
    public <T> T unmarshal(String content);

    public <T> T unmarshal(InputStream inputStream);
}
