/*
 * Wraps an HttpClient RequestEntity and writes its body through gzip or deflate compression when a
 * mode is set. When the declared length is known and within the buffering limit, getContentLength
 * compresses the whole body once into a byte array so an exact length can be reported, and
 * writeRequest then replays those bytes. Otherwise getContentLength reports -1 and writeRequest
 * compresses straight into the output stream, so the buffered path is only used if
 * getContentLength is called before writeRequest. The static getInputStream does the reverse for
 * responses, wrapping a stream in a decompressor chosen from an encoding header.
 */
package com.lanvalix.fsc.ws.client.impl;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.WebServiceException;
import com.lanvalix.fsc.ws.client.WebServiceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.methods.RequestEntity;

/**
 * A wrapper around RequestEntity that optionally compresses the entity content
 */
public class CompressableRequestEntity implements RequestEntity {

    //-------------------------------
    // properties

    /**
     * The max size in bytes where we buffer the entire output stream into a byte[]
     * so we have a Content-Length header.  If the output stream is smaller, content will be buffered.
     * If it is larger, request will be chunked.
     */
    public static final String PROPERTY_MAX_SIZE_FOR_CONTENT_LENGTH_BUFFERING = "maxSizeForContentLengthBuffering";
    // content larger than this is chunked (2 MB)
    public static final int DEFAULT_MAX_SIZE_FOR_CONTENT_LENGTH_BUFFERING = 2048 * 1024;


    /**
     * The largest buffer used in the compression routines
     */
    public static final String PROPERTY_MAX_COMPRESSION_BUFFER_SIZE = "maxCompressionBufferSize";
    /**
     * 8192 bytes; also caps the buffer size derived from the content length.
     */
    public static final int DEFAULT_MAX_COMPRESSION_BUFFER_SIZE = 8 * 1024;

    /**
     * We compute the buffer size based on a heuristic. We take the unzipped size and multiply by this bias
     */
    public static final String PROPERTY_COMPRESSION_SIZE_BIAS = "compressionSizeBias";
    /**
     * A 1000-byte body gives a buffer of 1200 bytes before the cap is applied.
     */
    public static final float DEFAULT_COMPRESSION_SIZE_BIAS = 1.2f;

    //-------------------------------

    private RequestEntity requestEntity = null;
    private CompressionMode compressionMode = null;
    /**
     * A negative value means the length is unknown, and such bodies are never buffered.
     */
    private int contentLength = 0;
    private int maxSizeForContentLengthBuffering = DEFAULT_MAX_SIZE_FOR_CONTENT_LENGTH_BUFFERING;
    private int maxCompressionBufferSize = DEFAULT_MAX_COMPRESSION_BUFFER_SIZE;
    private float compressionSizeBias = DEFAULT_COMPRESSION_SIZE_BIAS;

    // when compressed, we put this here for later retrieval
    private byte[] compressed = null;


    public CompressableRequestEntity(
            ClientConfiguration config,
            RequestEntity requestEntity,
            CompressionMode compressionMode,
            int contentLength) {
        this.requestEntity = requestEntity;
        this.compressionMode = compressionMode;
        this.contentLength = contentLength;


        // Each limit is read from the configuration under "remote", with the constant passed as
        // the default.
        this.maxSizeForContentLengthBuffering = config.getProperty(
                DEFAULT_MAX_SIZE_FOR_CONTENT_LENGTH_BUFFERING,
                "remote",
                PROPERTY_MAX_SIZE_FOR_CONTENT_LENGTH_BUFFERING);

        this.maxCompressionBufferSize = config.getProperty(
                DEFAULT_MAX_COMPRESSION_BUFFER_SIZE,
                "remote",
                PROPERTY_MAX_COMPRESSION_BUFFER_SIZE);

        this.compressionSizeBias = config.getProperty(
                DEFAULT_COMPRESSION_SIZE_BIAS,
                "remote",
                PROPERTY_COMPRESSION_SIZE_BIAS);
    }

    /**
     * A null or IDENTITY mode writes the body unchanged; an IOException is rethrown as
     * UNSUPPORTED_ENCODING.
     */
    private void compress(OutputStream os, int bufferSize) {
        OutputStream cos = os;
        try {
            if (compressionMode != null) {
                if (compressionMode == CompressionMode.GZIP) {
                    cos = new GZIPOutputStream(os, bufferSize);

                } else if (compressionMode == CompressionMode.DEFLATE) {
                    cos = new DeflaterOutputStream(os, new Deflater(), bufferSize);
                }
            }

            requestEntity.writeRequest(cos);
        } catch (IOException ex) {
            throw new WebServiceException(
                    WebServiceException.Reason.UNSUPPORTED_ENCODING,
                    "Failed to compress content using Content-Encoding: " + compressionMode,
                    ex);
        } finally {
            // Closing finishes the compressed stream so the gzip or deflate trailer is written; it
            // also closes the stream passed in, including the one given to writeRequest.
            WebServiceUtils.closeNoThrow(cos);
        }
    }

    private void checkCompression() {
        // Runs at most once, since a filled buffer skips it; bodies above 2097152 bytes by default
        // stay unbuffered.
        if (compressed == null && contentLength >= 0 && contentLength <= maxSizeForContentLengthBuffering) {
            // For example 10000 bytes gives 12000, capped to 8192; a zero length gives 0, raised
            // to 1 so the buffer size is valid.
            int bufferSize = Math.max(1, Math.min(
                    (int) (contentLength * compressionSizeBias),
                    maxCompressionBufferSize));

            ByteArrayOutputStream bos = new ByteArrayOutputStream(bufferSize);
            compress(bos, bufferSize);
            this.compressed = bos.toByteArray();
        }
    }

    @Override
    public boolean isRepeatable() {
        return this.requestEntity.isRepeatable();
    }

    @Override
    public void writeRequest(OutputStream out) throws IOException {
        if (compressed == null) {
            // Taken when getContentLength was never called or the body was too large or of unknown
            // length.
            compress(out, maxCompressionBufferSize);
        } else {
            out.write(compressed);
        }
    }

    @Override
    public long getContentLength() {
        // -1 tells HttpClient the length is unknown, so it sends the request chunked.
        int actualContentLength = -1;
        checkCompression();
        if (compressed != null) {
            actualContentLength = compressed.length;
        }

        return actualContentLength;
    }

    @Override
    public String getContentType() {
        // Compression does not change the declared content type.
        return this.requestEntity.getContentType();
    }


    public static InputStream getInputStream(
            ClientConfiguration config,
            InputStream is,
            Header compressionHeader) throws IOException {

        // The decompressor buffer uses the same configured limit as compression.
        int compressionBufferSize = config.getProperty(
                DEFAULT_MAX_COMPRESSION_BUFFER_SIZE,
                "remote",
                PROPERTY_MAX_COMPRESSION_BUFFER_SIZE);

        // A null header, an identity value or an unrecognized value such as "gzip, deflate" leaves
        // the stream unchanged.
        if (compressionHeader != null) {
            CompressionMode compressionMode = CompressionMode.fromHeaderValue(compressionHeader.getValue());
            if (compressionMode != null) {
                if (compressionMode == CompressionMode.GZIP) {
                    is = new GZIPInputStream(is, compressionBufferSize);
                } else if (compressionMode == CompressionMode.DEFLATE) {
                    is = new InflaterInputStream(is, new Inflater(), compressionBufferSize);
                }
            }
        }
        return is;
    }
}
