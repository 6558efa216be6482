/*
 * Decompresses gzip data from the input into the output. Closing the gzip stream also closes the
 * caller's input stream, but the output is left open.
 */
package com.lanvalix.fsc.dap.util.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;

public class UnzipStreamCopier implements StreamCopier {
    @Override
    public void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        // The constructor reads the gzip header, so non-gzip input fails here before any copying
        // starts.
        GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
        try {
            IOUtils.copy(gzipInputStream, outputStream);
        } finally {
            gzipInputStream.close();
        }
    }
}
