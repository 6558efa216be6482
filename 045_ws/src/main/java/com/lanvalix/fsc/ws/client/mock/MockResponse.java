package com.lanvalix.fsc.ws.client.mock;

import com.lanvalix.fsc.ws.client.impl.CompressionMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.NewCookie;

/**
 * Mock server response.
 */
public class MockResponse
{
   private int httpCode;
   private byte [] body;
   /**
    * Insertion-ordered. Re-adding a header replaces its value but keeps its position.
    */
   private Map<String,String> headers = new LinkedHashMap<String,String>();
   private List<NewCookie> cookies = new ArrayList<NewCookie>();
   /**
    * -1 means no read delay.
    */
   private long readDelay = -1;

   /**
    * ctor.
    */
   public MockResponse(int httpCode)
   {
      this(httpCode, (byte[])null);
   }

   /**
    * ctor.  Assume HTTP 200.
    */
   public MockResponse(byte [] body)
   {
      this(200, body);
   }

   /**
    * ctor.
    */
   public MockResponse(int httpCode, byte [] body)
   {
      this.httpCode = httpCode;
      this.body = body;
   }

   public void compress(CompressionMode mode)
      throws IOException
   {
      // Content-Length must be computed after the body is replaced, so it reflects the compressed
      // size.
      body = MockWebServer.compress(body, mode);
      addHeader("Content-Encoding", mode.toHeaderValue());
      addHeader("Content-Length", String.valueOf(body.length));
   }

   public void decompress()
      throws IOException
   {
      // Does nothing unless Content-Encoding names a known mode. The Content-Encoding header
      // itself is kept while the length is updated to the decompressed size.
      CompressionMode compressionMode = CompressionMode.fromHeaderValue(headers.get("Content-Encoding"));
      if(compressionMode != null)
      {
         body = MockWebServer.decompress(body, compressionMode);
         addHeader("Content-Length", String.valueOf(body.length));
      }
   }

   /**
    * @return the httpCode
    */
   public int getHttpCode()
   {
      return httpCode;
   }

   /**
    * @return the body
    */
   public byte[] getBody()
   {
      return body;
   }

   /**
    * @return the readDelay
    */
   public long getReadDelay()
   {
      return readDelay;
   }

   /**
    * @param readDelay the readDelay to set
    */
   public void setReadDelay(long readDelay)
   {
      this.readDelay = readDelay;
   }

   /**
    * @return the headers
    */
   public Map<String, String> getHeaders()
   {
      return headers;
   }

   /**
    * Add mock response header.
    */
   public void addHeader(String header, String value)
   {
      this.headers.put(header, value);
   }

   /**
    * @return list of cookies to send back.
    */
   public List<NewCookie> getCookies()
   {
      return cookies;
   }

   /**
    * Add cookie to send back.
    */
   public void addCookie(NewCookie cookie)
   {
      this.cookies.add(cookie);
   }

   /**
    * convenience method to delay reading of the response.  Sets read delay to specified
    * value.
    */
   public static MockResponse READ_DELAY(long delay)
   {
      // Carries only a read delay: HTTP code -1 and no body.
      MockResponse response = new MockResponse(-1);
      response.setReadDelay(delay);

      return response;

   }
}
