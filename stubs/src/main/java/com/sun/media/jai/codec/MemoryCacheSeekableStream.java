/*
 * Stand-in for com.sun.media.jai.codec.MemoryCacheSeekableStream of Java Advanced Imaging (JAI), which no
 * registry serves. It only passes the wrapped stream on to the JAI stand-in's "stream" operation.
 */
package com.sun.media.jai.codec;

import java.io.FilterInputStream;
import java.io.InputStream;

public class MemoryCacheSeekableStream extends FilterInputStream {
    public MemoryCacheSeekableStream(InputStream src) {
        super(src);
    }
}
