package com.lanvalix.fsc.dap.util.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * This StreamCopier simply copies an inputStream to an outputStream.
 * 
 */
public class SimpleStreamCopier implements StreamCopier {

    @Override
    public void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Copies bytes unchanged. Neither stream is closed.
        IOUtils.copy(inputStream, outputStream);
    }
}
