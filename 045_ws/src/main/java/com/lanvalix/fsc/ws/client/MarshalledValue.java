/*
 * Carries a request body produced by marshalling, together with its media type, character encoding
 * and length in bytes. Each constructor fills just one of the byte array, file or stream fields,
 * and the getters for the other two return null, so readers must check which form is present.
 */
package com.lanvalix.fsc.ws.client;

import java.io.File;
import java.io.InputStream;

import javax.ws.rs.core.MediaType;

public class MarshalledValue
{
    private MediaType     mediaType          = null;
    private InputStream   streamBody         = null;
    private byte[]        body               = null;
    private long          contentLength      = 0;
    private File          fileBody           = null;
    private String        characterEncoding  = null;

    public MarshalledValue(MediaType mediaType, byte[] body, String characterEncoding)
    {
        this.mediaType          = mediaType;
        this.body               = body;
        // The length is taken from the array, so a null body fails here with a
        // NullPointerException.
        this.contentLength      = body.length;
        this.characterEncoding  = characterEncoding;
    }

    public MarshalledValue(MediaType mediaType, File body, String characterEncoding)
    {
        this.mediaType          = mediaType;
        this.fileBody           = body;
        // File.length() reports 0 when the file does not exist, so a missing file yields a zero
        // length.
        this.contentLength      = body.length();
        this.characterEncoding  = characterEncoding;
    }

    public MarshalledValue(MediaType mediaType, InputStream body, long contentLength, String characterEncoding)
    {
        this.mediaType          = mediaType;
        this.streamBody         = body;
        // A stream has no known size, so the caller's length is stored as given.
        this.contentLength      = contentLength;
        this.characterEncoding  = characterEncoding;
    }

    public byte[] getBody()
    {
        return this.body;
    }

    public InputStream getStreamBody()
    {
        return this.streamBody;
    }

    public File getFileBody()
    {
        return this.fileBody;
    }

    public MediaType getMediaType()
    {
        return this.mediaType;
    }

    public String getCharacterEncoding()
    {
        return this.characterEncoding;
    }

    public long getContentLength()
    {
        return this.contentLength;
    }
}
