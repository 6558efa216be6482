/*
 * Common contract for copiers that read an input stream, optionally transform it, and write the
 * result.
 */
package com.lanvalix.fsc.dap.util.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamCopier {
    public void copy(InputStream inputStream, OutputStream outputStream) throws IOException;
}
