/*
 * Decompresses gzip data by reading the input through a GZIPInputStream, whose constructor reads
 * the header, and copying the result to the output.
 */
package com.lanvalix.fsc.dap.util.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;

public class GZIPDecompressStreamCopier implements StreamCopier {

    @Override
    public void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        IOUtils.copy(new GZIPInputStream(inputStream), outputStream);
    }
}
