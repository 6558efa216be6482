/*
 * Inflates zlib-compressed bytes from the input by pumping them through an InflaterOutputStream
 * that writes the decompressed data to the output.
 */
package com.lanvalix.fsc.dap.util.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.InflaterOutputStream;

import org.apache.commons.io.IOUtils;

public class DecompressStreamCopier implements StreamCopier {

    @Override
    public void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        IOUtils.copy(inputStream, new InflaterOutputStream(outputStream));
    }
}
