package com.lanvalix.fsc.ws.client.mock;

import com.lanvalix.fsc.ws.client.impl.CompressionMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Cookie;

/**
 * A request received by the mock servers, or one a test maps a response to. Two requests match
 * (equals) when their paths are the same and their method, query and body are the same wherever
 * both sides have one, so a request mapped by path alone answers every method and query on that
 * path. Headers and cookies are carried but not compared.
 */
public class MockRequest
{
   private String httpMethod = null;
   private String path = null;
   private String queryParams = null;
   private byte [] body = null;
   /**
    * Insertion-ordered; names are looked up without regard to case.
    */
   private Map<String,String> headers = new LinkedHashMap<String,String>();
   private List<Cookie> cookies = new ArrayList<Cookie>();

   /**
    * ctor. Any method.
    */
   public MockRequest(String path)
   {
      this(null, path);
   }

   /**
    * ctor.
    */
   public MockRequest(String httpMethod, String path)
   {
      this.httpMethod = httpMethod;
      this.path = path;
   }

   /**
    * Undoes the Content-Encoding of the body, as MockResponse.decompress does for responses.
    */
   public void decompress()
      throws IOException
   {
      CompressionMode compressionMode = CompressionMode.fromHeaderValue(getHeader("Content-Encoding"));
      if(compressionMode != null)
      {
         body = MockWebServer.decompress(body, compressionMode);
         addHeader("Content-Length", String.valueOf(body == null ? 0 : body.length));
      }
   }

   public String getHttpMethod()
   {
      return httpMethod;
   }

   public String getPath()
   {
      return path;
   }

   public String getQueryParams()
   {
      return queryParams;
   }

   public void setQueryParams(String queryParams)
   {
      this.queryParams = queryParams;
   }

   public byte[] getBody()
   {
      return body;
   }

   public void setBody(byte[] body)
   {
      this.body = body;
   }

   public Map<String, String> getHeaders()
   {
      return headers;
   }

   /**
    * Re-adding a header (in any case) replaces its value.
    */
   public void addHeader(String header, String value)
   {
      String existing = findHeaderName(header);
      if(existing != null)
      {
         headers.remove(existing);
      }
      headers.put(header, value);
   }

   public String getHeader(String header)
   {
      String name = findHeaderName(header);
      return name == null ? null : headers.get(name);
   }

   private String findHeaderName(String header)
   {
      for(String name : headers.keySet())
      {
         if(name.equalsIgnoreCase(header))
         {
            return name;
         }
      }
      return null;
   }

   /**
    * @return the Content-Length header, or 0 when it is missing or not a number.
    */
   public int getContentLength()
   {
      int result = 0;
      String value = getHeader("Content-Length");
      if(value != null)
      {
         try
         {
            result = Integer.parseInt(value.trim());
         }
         catch(NumberFormatException ex)
         {
            result = 0;
         }
      }
      return result;
   }

   public List<Cookie> getCookies()
   {
      return cookies;
   }

   public void addCookie(Cookie cookie)
   {
      cookies.add(cookie);
   }

   @Override
   public int hashCode()
   {
      return (path == null) ? 0 : path.hashCode();
   }

   @Override
   public boolean equals(Object obj)
   {
      if(this == obj)
         return true;
      if(!(obj instanceof MockRequest))
         return false;
      MockRequest other = (MockRequest)obj;
      return same(path, other.path)
         && (httpMethod == null || other.httpMethod == null || httpMethod.equalsIgnoreCase(other.httpMethod))
         && (queryParams == null || other.queryParams == null || queryParams.equals(other.queryParams))
         && (body == null || other.body == null || Arrays.equals(body, other.body));
   }

   private static boolean same(String a, String b)
   {
      return (a == null) ? b == null : a.equals(b);
   }
}
