package com.lanvalix.fsc.dap.util.http;

import com.lanvalix.fsc.dap.util.BaseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Utility to simplify the execution of HttpRequests using {@link DefaultHttpClient} and
 * support other convenience methods for 'GET' and 'POST' requests.
 * 
 *
 */
public class HttpRequestHelper {
    
    /**
     * The pool, client and context are static, so every instance shares them.
     */
    private static PoolingClientConnectionManager connMan;
    private static HttpClient client;
    private static HttpContext httpContext;
    static {
        connMan = new PoolingClientConnectionManager();
        // The limit is 20 per route and 20 in total, so one host can hold the whole pool. Further
        // requests then wait for a connection to be released.
        connMan.setDefaultMaxPerRoute(20);
        connMan.setMaxTotal(20);
        client = new DefaultHttpClient(connMan);
        // UTF-8 is set as the client's default content charset.
        HttpProtocolParams.setContentCharset(client.getParams(), "UTF-8");
    }
    
    
    /**
     * Do a POST request with no request headers or post data.
     * 
     * @param url The URL they will POST to
     * @return The JSON response string
     */
    public String doPost(final String url) throws BaseException {
        // With null headers, form data and stream, the POST has no body and the response comes
        // back as a string.
        return doPost(url, null, null,null);
    }

    /**
     * Do a POST request with a map of form data name/value pairs which will be added as UTF-8 encoded data to the post
     * 
     * @param url The URL they will POST to
     * @param formData The map of name value pairs
     * @return The JSON response string
     * @throws BaseException
     */
    public String doPost(final String url, final Map<String, String> formData) throws BaseException {
        return doPost(url, null, formData,null);
    }

    /**
     * Do a POST request with headers and with a map of form data name/value pairs which will be added as UTF-8 encoded data to the post
     * 
     * @param url The URL they will POST to
     * @param requestHeaders The map of headers
     * @param formData The map of name value pairs
     * @return The JSON response string
     * @throws BaseException
     */
    public String doPost(final String url, final Map<String, String> requestHeaders, final Map<String, String> formData) throws BaseException {
        return doPost(url, requestHeaders, formData,null);
    }
    
    /**
     * Do a POST request with headers and with a map of form data name/value pairs which will be added as UTF-8 encoded data to the post
     * @param url The URL they will POST to
     * @param requestHeaders The map of headers
     * @param formData The map of name value pairs
     * @param outputStream - the output stream if the caller does not want the result returned as a string
     * @return The JSON response string
     * @throws BaseException
     */
    public String doPost(final String url, final Map<String, String> requestHeaders, final Map<String, String> formData, OutputStream outputStream) throws BaseException {
        final HttpPost post = new HttpPost(url);

        if(requestHeaders!=null){
            for(final String headerKey : requestHeaders.keySet()){
                post.addHeader(headerKey, requestHeaders.get(headerKey));
            }
        }
        try {
            if(formData!=null){
                final List<NameValuePair> formparams = new ArrayList<>();

                for(final String paramName : formData.keySet()){
                    // The iteration order of formData becomes the parameter order in the encoded
                    // body.
                    formparams.add(new BasicNameValuePair(paramName, formData.get(paramName)));
                }
                // Every JVM supports UTF-8, so the catch below is not reached in practice.
                final UrlEncodedFormEntity form = new UrlEncodedFormEntity(formparams, "UTF-8");
                post.setEntity(form);
            }
        } catch (final UnsupportedEncodingException ex) {
            throw new BaseException(ex);
        }
        return doHTTPMethod(url,post,outputStream);
    }

   
    /**
     * Do a GET on a URL, with no request headers
     * 
     * @param url The URL for GET.
     * @return The GET response string
     * @throws BaseException
     */
    public String doGet(final String url) throws BaseException {
        return doGet(url,null,(Map<String,String>)null);
    }
    
    /**
     * Do a GET on a URL, with request headers
     * 
     * @param url The URL for GET.
     * @param requestHeaders The map of headers to be added to request
     * @return The GET response string
     * @throws BaseException
     */
    public String doGet(final String url, final Map<String, String> requestHeaders) throws BaseException {
        return doGet(url,(OutputStream)null,requestHeaders);
    }
    
    /**
     * Do a GET on a URL, with no request headers. The response optionally be returned to a stream
     * 
     * @param url - The URL for GET.
     * @param outputStream - the output stream if the caller does not want the result returned as a string
     * @return The GET response string
     * @throws BaseException
     */
    public String doGet(final String url, final OutputStream outputStream) throws BaseException {
        return doGet(url,outputStream,(Map<String,String>)null);
    }
    
    /**
     * Do a GET on a URL, with request headers. The response optionally be returned to a stream
     * 
     * @param url - The URL for GET.
     * @param outputStream - the output stream if the caller does not want the result returned as a string
     * @return The GET response string
     * @throws BaseException
     */
    public String doGet(final String url, final OutputStream outputStream, final Map<String, String> requestHeaders) throws BaseException {
        final HttpGet get = new HttpGet(url);
        if(requestHeaders!=null) {
            for(final String headerKey : requestHeaders.keySet()) {
                get.addHeader(headerKey, requestHeaders.get(headerKey));
            }
        }
        return doHTTPMethod(url,get,outputStream);
    }
    
    /**
     * Perform any HTTP method
     * @param url The URL to call
     * @param method The HTTP Method
     * @return The JSON response string if return stream was null
     * @throws BaseException
     */
    public String doHTTPMethod(final String url, final HttpRequestBase method) throws BaseException  {
        return doHTTPMethod(url, method, null);
    }
    
    /**
     * Perform any HTTP method
     * @param url The URL to call
     * @param method The HTTP Method
     * @param outputStream - the output stream if the caller does not want the result returned as a string
     * @return The JSON response string if return stream was null
     * @throws BaseException
     */
    public String doHTTPMethod(final String url, final HttpRequestBase method, final OutputStream outputStream) throws BaseException {
        String responseString = null;
        try {
            HttpResponse methodResponse;
            try {
                // Every instance passes the one shared static context here.
                methodResponse = client.execute(method, httpContext);
                methodResponse.getAllHeaders();
            } catch (final ClientProtocolException e) {
                throw new BaseException("Error executing post for: " + url, e);
            } catch (final IOException e) {
                throw new BaseException("Error executing post for: " + url, e);
            }

            // Only status 200 counts as success. Any other code, including other 2xx codes, throws
            // before the body is read. The finally block still releases the connection.
            if (methodResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {//THE RESPONSE STATUS
                throw new BaseException("Error executing request for: " + url + " Status Code =" + methodResponse.getStatusLine().getStatusCode());
            }
            InputStream is = null;
            try {
                final HttpEntity entity = methodResponse.getEntity();
                if (entity != null) {
                    is = entity.getContent();
                }
                // With no entity or no content, the method returns null. In stream mode it always
                // returns null, because the bytes go to outputStream instead.
                if (is != null) {
                    try {
                        if (outputStream != null) {
                            // The bytes are copied unchanged. outputStream stays open for the
                            // caller.
                            IOUtils.copy(is, outputStream);
                        } else {
                            int c = 0;
                            final StringBuilder str = new StringBuilder(2048);
                            final InputStreamReader reader = new InputStreamReader(is, "UTF-8");
                            while ((c = reader.read()) != -1) {
                                str.append((char) c);
                            }
                            responseString = str.toString();
                        }
                    } finally {
                        if (entity != null) {
                            // Draining the rest of the entity lets the connection be reused by the
                            // pool. Errors while draining are ignored.
                            EntityUtils.consumeQuietly(entity);
                        }
                    }
                }
            } catch (final IOException e) {
                throw new BaseException("Error reading response body: " + url, e);
            }
            
        } finally {
            // This runs on every path, including status errors, so the pooled connection is
            // returned each time. Without it, the 20-connection pool would run dry.
            method.releaseConnection();
        }

        return responseString;
    }

    /**
     * Static: it returns the one client used by all instances.
     */
    public static HttpClient getClient() {
        return client;
    }


    /**
     * Replaces the client for every instance. The pool limits set above apply only to the default
     * client.
     */
    public static void setClient(final HttpClient client) {
        HttpRequestHelper.client = client;
    }


    /**
     * An instance method, but it reads the shared static context.
     */
    public HttpContext getHttpContext() {
        return httpContext;
    }


    /**
     * Setting the context through any instance changes it for all instances.
     */
    public void setHttpContext(final HttpContext context) {
        httpContext = context;
    }

}
