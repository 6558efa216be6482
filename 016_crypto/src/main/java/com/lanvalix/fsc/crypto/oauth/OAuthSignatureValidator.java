package com.lanvalix.fsc.crypto.oauth;

import com.lanvalix.fsc.cache.api.Cache;
import com.lanvalix.fsc.cache.api.CacheKey;
import com.lanvalix.fsc.cache.api.CacheProvider;
import com.lanvalix.fsc.crypto.EncryptionException;
import com.lanvalix.fsc.crypto.EncryptionUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * This class validates OAuth requests.
 * 
 */
public class OAuthSignatureValidator {

  /**
   * When doing a loose nonce match we only allow a 5 seconds window for reusable nonce values to occur
   */
  private final int LOOSE_NONCE_VALIDATING_SECONDS = Integer.getInteger(OAuthSignatureValidator.class.getName() + ".LOOSE_NONCE_VALIDATING_SECONDS", 5);
  private final OAuthSecret secret;
  private final ValidationOptions validationOptions;
  private final OAuthSignatureBuilder signatureBuilder;
  private final PublicKey publicKey;
  
  /**
   * This is the name of the nonce cache created by the cache provider
   */
  public static final String CACHE_NAME = OAuthSignatureValidator.class.getSimpleName() + ".NONCE_CACHE";
  
  public static final String AUTHORIZATION_HEADER_NAME = "Authorization";
  /**
   * One provider is shared by every validator in the class loader, and registering again replaces
   * it for all of them.
   */
  private static CacheProvider cacheProvider = null;
  private static final Object NONCE_LOCK = new Object();
  private static final String EOL = System.getProperty("line.separator", "\r\n");

  /**
   * Call this method and pass in an implementation of the CacheProvider
   * @param provider
   */
  public static void registerCacheProvider(CacheProvider provider) {
    cacheProvider = provider;
  }
  
  private static final OAuthSignatureBuilder DEFAULT_SIGNATURE_BUILDER = OAuthSignatureBuilder.getDefault();

  /**
   * Creates a new instance of OAuthSignatureValidator for use with HMAC-SHA1 signatures. The SecretKey must be known in advance.
   * 
   * @param secret The SecretKey associated with the consumer key.
   */
  public OAuthSignatureValidator(OAuthSecret secret) {
    this(secret, new ValidationOptions(), DEFAULT_SIGNATURE_BUILDER);
  }

  /**
   * Creates a new instance of OAuthSignatureValidator for use with HMAC-SHA1 signatures. The SecretKey must be known in advance.
   * 
   * @param secret The SecretKey associated with the consumer key.
   */
  public OAuthSignatureValidator(OAuthSecret secret, ValidationOptions validationOptions) {
    this(secret, validationOptions, DEFAULT_SIGNATURE_BUILDER);
  }

  /**
   * Creates a new instance of OAuthSignatureValidator for use with HMAC-SHA1 signatures. The SecretKey must be known in advance.
   * 
   * @param secret The SecretKey associated with the consumer key.
   */
  public OAuthSignatureValidator(OAuthSecret secret, ValidationOptions validationOptions, OAuthSignatureBuilder signatureBuilder) {
    this.secret = secret;
    this.validationOptions = validationOptions;
    this.signatureBuilder = signatureBuilder;
    this.publicKey = null;
  }
  
  /**
   * Creates a new instance of OAuthSignatureValidator for use with RSA-SHA1 signatures. The public key must be known in advance.
   * 
   */
  public OAuthSignatureValidator(PublicKey publicKey) {
    this(publicKey, new ValidationOptions(), DEFAULT_SIGNATURE_BUILDER);
  }
  
  /**
   * Creates a new instance of OAuthSignatureValidator for use with RSA-SHA1 signatures. The public key must be known in advance.
   * 
   */
  public OAuthSignatureValidator(PublicKey publicKey, ValidationOptions validationOptions) {
    this(publicKey, validationOptions, DEFAULT_SIGNATURE_BUILDER);
  }
  
  /**
   * Creates a new instance of OAuthSignatureValidator for use with RSA-SHA1 signatures. The public key must be known in advance.
   * 
   */
  public OAuthSignatureValidator(PublicKey publicKey, ValidationOptions validationOptions, OAuthSignatureBuilder signatureBuilder) {
    this.secret = null;
    this.validationOptions = validationOptions;
    this.signatureBuilder = signatureBuilder;
    this.publicKey = publicKey;
  }  

  /**
   * Extracts the OAuth parameters from the request and returns them as OAuthParameters
   *
   * @param request
   * @return
   */
  public static OAuthParameters extractParameters(HttpServletRequest request) {
    return extractParameters(new RequestVO(request), DEFAULT_SIGNATURE_BUILDER);
  }
  
  /**
   * Extracts the OAuth parameters from the request and returns them as OAuthParameters
   * 
   * @param request
   * @return
   */
  public static OAuthParameters extractParameters(HttpServletRequest request, OAuthSignatureBuilder builder) {
    return extractParameters(new RequestVO(request), builder);
  }
  
  private static String[] parseCommaSeparatedList(String value) {
    String[] result = null;
    if (value != null) {
      // Each item is URL-decoded after the split, so an encoded comma stays inside one name:
      // "a,b%2Cc" gives ["a", "b,c"]. Null input gives null.
      result = value.split(",");
      for (int i=0; i<result.length; i++) {
        try {
          // try to interpret the value as per OAuth spec
          result[i] = URLDecoder.decode(result[i], "UTF-8");
        } catch (UnsupportedEncodingException e) {
          // UTF-8 is always available in Java, so this path is not expected to run.
          throw new RuntimeException("UTF-8 is not supported?", e);
        }        
      }
    }
    return result;
  }
  
  public static OAuthParameters extractParameters(RequestVO requestVO, OAuthSignatureBuilder builder) {
    OAuthParameters params = new OAuthParameters();
    params.setOauthConsumerKey(requestVO.getParameter("oauth_consumer_key"));
    params.setOauthNonce(requestVO.getParameter("oauth_nonce"));
    params.setOauthSignature(requestVO.getParameter("oauth_signature"));
    params.setOauthSignatureMethod(requestVO.getParameter("oauth_signature_method"));
    params.setOauthTimestamp(requestVO.getParameter("oauth_timestamp"));
    params.setOauthVersion(requestVO.getParameter("oauth_version"));
    params.setOauthCallback(requestVO.getParameter("oauth_callback"));
    params.setCustomLanvalixSignedURI(requestVO.getParameter("custom_lanvalix_signed_uri"));  
    String signedParameterList = requestVO.getParameter("custom_lanvalix_signed_parameters");
    String[] temp = parseCommaSeparatedList(signedParameterList);
    if (temp != null) {
      params.setCustomLanvalixSignedParameters(temp);
    }
    
    // Header values are applied after request parameters, so for these seven oauth fields the
    // header wins. The custom_lanvalix fields come only from request parameters.
    List<OAuthSignatureBuilder.ParameterVO> voList = builder.parseAuthorizationHeader(requestVO.getAuthorizationHeader());
    for (OAuthSignatureBuilder.ParameterVO vo : voList) {
      String key = vo.getKey();
      if (key.equals("oauth_consumer_key")) {
        params.setOauthConsumerKey(vo.getValue());
      } else if (key.equals("oauth_nonce")) {
        params.setOauthNonce(vo.getValue());
      } else if (key.equals("oauth_signature")) {
        params.setOauthSignature(vo.getValue());
      } else if (key.equals("oauth_signature_method")) {
        params.setOauthSignatureMethod(vo.getValue());
      } else if (key.equals("oauth_timestamp")) {
        params.setOauthTimestamp(vo.getValue());
      } else if (key.equals("oauth_version")) {
        params.setOauthVersion(vo.getValue());
      } else if (key.equals("oauth_callback")) {
        params.setOauthCallback(vo.getValue());
      }      
    }
    return params;
  }
  
  private ValidationResult validateParameters(OAuthParameters parameters, RequestVO vo) {
    boolean passed = true;
    
    // The expected method follows from the constructor: RSA-SHA1 with a public key, HMAC-SHA1 with
    // a secret. The comparison is case-sensitive.
    String expectedSignatureMethod = (publicKey != null) ? "RSA-SHA1" : "HMAC-SHA1";
    if (!expectedSignatureMethod.equals(parameters.getOauthSignatureMethod())) {
      passed = false;
    }
    // The version must be present and exactly "1.0".
    if (passed && !"1.0".equals(parameters.getOauthVersion())) {
      passed = false;
    }
    if (passed && parameters.getOauthSignature() == null) {
      passed = false;
    }
    if (passed && parameters.getOauthNonce() == null) {
      passed = false;
    }
    if (passed && parameters.getOauthConsumerKey() == null) {
      passed = false;
    }
    if (passed) {
      String timestamp = parameters.getOauthTimestamp();
      if (timestamp == null) {
        passed = false;
      } else {
        try {
          Long.parseLong(timestamp);
        } catch (NumberFormatException nfe){
          passed = false;
        }
      }
    }       
    // Every failure here reports MISSING_REQUIRED_PARAMS with status 400, including a wrong method
    // or version and a non-numeric timestamp.
    return passed ? new ValidationResult(this, ValidationResult.RESULT_CODE_SUCCESS, vo) : new ValidationResult(this, ValidationResult.RESULT_CODE_MISSING_REQUIRED_PARAMS, vo);
  }
  
  /**
   * Given a servlet request, this method will extract and validate the OAuth signature.
   * 
   * @param request
   * @return
   */
  public ValidationResult validateSignature(HttpServletRequest request) throws EncryptionException {
    return validateSignature(new RequestVO(request));
  }
    
  /**
   * Given the relevant parts of a request, this method will extract and validate the OAuth signature.
   * 
   * @param requestVO
   * @return
   */
  public ValidationResult validateSignature(RequestVO requestVO) throws EncryptionException {
    // step 1 - extract the OAuth parameters from the request
    OAuthParameters oauthParameters = extractParameters(requestVO, signatureBuilder);

    // step 1a - validate that the parameters are present, etc.
    ValidationResult parameterCheck = validateParameters(oauthParameters, requestVO);
    // Returning here keeps the parseLong and the cache key below from ever seeing a null or
    // non-numeric value.
    if (!parameterCheck.isSuccess()) {
      return parameterCheck;
    }
    
    String uri = requestVO.getUrl();
    String[] originalParameterNames = null;
    Cache<NonceCacheKey,Long> cache = null;
    NonceCacheKey key = null;

    // Minutes become seconds, so 5 gives 300. Zero or a negative value turns the timestamp check
    // off entirely.
    int timestampWindow = validationOptions.getTimestampWindowMinutes() * 60; // convert from minutes => seconds
    // The timestamp check runs before the nonce check, so a request outside the window is rejected
    // without touching the cache.
    if (timestampWindow > 0) {
      long nowInSeconds = System.currentTimeMillis() / 1000;
      long bottomLimit = nowInSeconds - timestampWindow;
      long topLimit = nowInSeconds + timestampWindow;
      // This cannot throw, because validateParameters already rejected a missing or non-numeric
      // timestamp.
      long requestTimestamp = Long.parseLong(oauthParameters.getOauthTimestamp());
      // Both limits are inclusive: with a 300 second window, a timestamp exactly 300 seconds
      // behind or ahead still passes.
      if ( (requestTimestamp < bottomLimit) || (requestTimestamp > topLimit)) {
        return new ValidationResult(this, ValidationResult.RESULT_CODE_OUTSIDE_OF_TIMESTAMP, requestVO);
      }
    }
        
    if (validationOptions.getNonceHandling() != ValidationOptions.NonceHandling.NONE) {
      // This throws EncryptionException when no CacheProvider was registered. The default options
      // use LOOSE, so validators built with default options need one.
      cache = getNonceCache();
      // The replay key joins consumer key, nonce and timestamp with no separator, e.g. "ck" + "n1"
      // + "12345" gives "ckn112345"; the same nonce under another timestamp or consumer is a
      // separate entry.
      key = new NonceCacheKey(oauthParameters.getOauthConsumerKey() + oauthParameters.getOauthNonce() + oauthParameters.getOauthTimestamp());
      synchronized (NONCE_LOCK) {
      Long timestamp = cache.get(key);
      if (timestamp != null) {
        boolean passedNonce = false;
        if (validationOptions.getNonceHandling() == ValidationOptions.NonceHandling.LOOSE) {
          // Under LOOSE a repeat passes only while the clock is before that stored expiry. The
          // expiry is never pushed forward, so the window counts from first use. STRICT, or a null
          // nonce handling, rejects every repeat.
          passedNonce = System.currentTimeMillis() < timestamp.longValue();
        }
        if (!passedNonce) {
          return new ValidationResult(this, ValidationResult.RESULT_CODE_REUSED_NONCE, requestVO);
        }
      } else {
        // The cached value is an expiry in milliseconds, not the request time: first use at
        // 1,000,000 ms with the 5 second default stores 1,005,000. The entry is written before the
        // signature is checked, so a request that later fails the signature still records its
        // nonce.
        cache.put(key, System.currentTimeMillis() + ( LOOSE_NONCE_VALIDATING_SECONDS * 1000 ), false);
      }   
      }
    }
    
    // step 2 - if the signature is a loose signature, extract the custom_lanvalix_signed_uri and the custom_lanvalix_signed_parameters 
    if (!validationOptions.isStrictSignatureMatching() && requestVO.isValidForLooseSignatureMatching()) {
      originalParameterNames = oauthParameters.getCustomLanvalixSignedParameters();
      String originalURI = oauthParameters.getCustomLanvalixSignedURI();
      if (originalURI != null) {
        // The signed URI's path replaces the request's path, and only the signed query parameters
        // of the request are kept.
        uri = fixUpURIForLooseMatch(uri, originalURI, originalParameterNames);
      }
    }
    
    // step 5 - build the signature on the server.
    boolean passed = false;
    // The constructor fixes which branch runs: a public key means RSA verification of the base
    // string, and otherwise the HMAC signature is rebuilt with the secret and compared.
    if (publicKey != null) {
      String baseString = signatureBuilder.buildSignatureBaseString(requestVO.getMethod(), uri, OAuthSignatureBuilder.mapToParameterList(requestVO.getParameterMap(), originalParameterNames), requestVO.getAuthorizationHeader());
      passed = EncryptionUtil.verifyRSASignature(oauthParameters.getOauthSignature(), baseString, publicKey);
    } else {
      String signature = signatureBuilder.build(requestVO.getMethod(), uri, OAuthSignatureBuilder.mapToParameterList(requestVO.getParameterMap(), originalParameterNames), requestVO.getAuthorizationHeader(), secret);
      // step 6 - compare the two strings - the one from the request and the one we just built
      passed = signaturesMatch(oauthParameters.getOauthSignature(), signature);
    }

    return new ValidationResult(this, passed ? ValidationResult.RESULT_CODE_SUCCESS : ValidationResult.RESULT_CODE_SIGNATURE_VALIDATION, requestVO);

  }
  
  // compares two signatures in time independent of where they first differ
  private static boolean signaturesMatch(String provided, String expected) {
    // A missing signature on either side never matches.
    if (provided == null || expected == null) {
      return false;
    }
    try {
      return MessageDigest.isEqual(provided.getBytes("UTF-8"), expected.getBytes("UTF-8"));
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException("UTF-8 is not supported?", e);
    }
  }
  
  // this method takes a URI and strips the path portion from the query portion, returning an array of two Strings
  // the path is at [0], and the query is at [1]
  private String[] splitURI(String URI) {
    String[] result = null;
    if (URI != null) {
      int offset;
      if ((offset = URI.indexOf("?")) > 0) {
        result = new String[] {URI.substring(0, offset), URI.substring(offset, URI.length())};
      } else if ((offset = URI.indexOf(";")) > 0) {
        result = new String[] {URI.substring(0, offset), URI.substring(offset, URI.length())};
      } else {
        result = new String[] {URI};  
      } 
    }
    return result;
  }
  
  // By this point we have validated that we have a valid list of parameters, so now we have to take the path of the originalURI and 
  // append only the signed parameters of the request url to make a new URI for validation
  private String fixUpURIForLooseMatch(String requestURI, String originalURI, String[] originalParameterNames) {
    // Called only after isValidForLooseSignatureMatching passed, so originalParameterNames is not
    // null here.
    String[] requestParts = splitURI(requestURI);
    String[] originalParts = splitURI(originalURI);
    String result = originalParts[0];
    if (requestParts.length > 1) { // the last part of requestURI should now contain just the parameter portion - if any
      List<String> signedParameters = Arrays.asList(originalParameterNames);
      StringBuilder queryString = new StringBuilder();
      // Delimiters are returned as tokens so each kept parameter can be written back with the
      // separator that preceded it.
      StringTokenizer tokenizer = new StringTokenizer(requestParts[1], "?&;", true);
      String lastDelimiter = "";
      while (tokenizer.hasMoreTokens()) {
        String p = tokenizer.nextToken();
        if (p.matches("[?&;]")) {
          lastDelimiter = p;
        } else {
          String key = getKey(p);
          // if we're not looking at an actual parameter pair, or if we are 
          // pulling this param into the final url because it was in the list
          // of signed parameters, add it to the current query string
          if (key == null || signedParameters.contains(key)) { 
            queryString.append(lastDelimiter).append(p);
          }
        }
      }
      result += queryString.toString();
    }
    return result;
  }

  private String getKey(String valueWithDelimiter) {
    String key = null;
    // Only text before the first '=' counts as a key, and only if something follows it. "a=b=c"
    // gives "a", while "a=" and "c" give null and are kept as non-pairs.
    String[] parts = valueWithDelimiter.split("=");
    if (parts.length > 1) {
      key = parts[0];
    }
    return key;
  }
  
  /**
   * Gets a reference to the cache configured for use with nonce handling. This method will throw
   * an EncryptionException if no CacheProvider has been registered.
   */
  @SuppressWarnings("unchecked")
  private Cache<NonceCacheKey, Long> getNonceCache() throws EncryptionException {
    if (cacheProvider != null) {
      return cacheProvider.getCache(CACHE_NAME);
    } else {
      throw new EncryptionException("Error - Strict or Loose Nonce handling requires a CacheProvider registered with class: " + getClass().getName()); 
    }
  } 

  /**
   * Wraps the result of a validation attempt. Also provides access to the cause of failure. <br/>
   * Here is a list of possible http status codes. These names associated with these codes may mean something different in the 
   * context of FS, or may be abbreviated: <br/>
   *<br/>
   *  200 OK The request has succeeded.<br/>
   *  201 Created The request has been fulfilled and resulted in a new resource being created. The newly created resource can be referenced by the URI(s) returned in the entity of the response.<br/>
   *  202 Accepted The request has been accepted for processing, but the processing has not been completed.<br/>
   *  204 No Content The server has fulfilled the request but does not need to return an entity-body.<br/>
   *  301 Moved Permanently The requested resource has been assigned a new permanent URI.<br/>
   *  302 Found The requested resource resides temporarily under a different URI.<br/>
   *  304 Not Modified If the client has performed a conditional GET request and access is allowed, but the document has not been modified.<br/>
   *  400 Bad Request The request could not be understood by the server.<br/>
   *  401 Unauthorized The request requires user authentication.<br/>
   *  403 Forbidden The server understood the request, but is refusing to fulfill it.<br/>
   *  404 Not Found The server has not found anything matching the URI.<br/>
   *  500 Internal Server Error The server encountered an unexpected condition which prevented it from fulfilling the request.<br/>
   *  503 Service Unavailable The server is currently unable to handle the request due to a temporary overloading or maintenance of the server.<br/>
   */
  public static class ValidationResult {
    
    /**
     * Object value representing a successful validation
     */
    public static final ResultCode RESULT_CODE_SUCCESS = new ResultCode(200, "OK", "Success");
    /**
     * Object value representing that the nonce has already been used
     */
    public static final ResultCode RESULT_CODE_REUSED_NONCE = new ResultCode(401, "OK", "Nonce has been reused -- potential replay attack");
    /**
     * Object value representing that the request is outside of an allowable range of time
     */
    public static final ResultCode RESULT_CODE_OUTSIDE_OF_TIMESTAMP = new ResultCode(401, "OK", "Timestamp of the request was outside of allowable range");
    /**
     * Object value representing a signature mismatch
     */
    public static final ResultCode RESULT_CODE_SIGNATURE_VALIDATION = new ResultCode(401, "OK", "Signature did not match");
    /**
     * Object value representing one or more missing params
     */
    public static final ResultCode RESULT_CODE_MISSING_REQUIRED_PARAMS = new ResultCode(400, "OK", "One or more required OAuth parameters were missing");
    
    private final ResultCode resultCode;
    private final RequestVO vo;
    private final Boolean strictSignatureMatching;
    private final ValidationOptions.NonceHandling nonceHandling;
    
    public static class ResultCode {
      
      private final String cause;
      private final int httpStatusCode;
      private final String httpMessage;
      
      public ResultCode(int httpStatusCode, String httpMessage, String cause) {
        this.httpStatusCode = httpStatusCode;
        this.httpMessage = httpMessage;
        this.cause = cause;
      }

      public int getHttpStatusCode() {
        return httpStatusCode;
      }

      public String getHttpMessage() {
        return httpMessage;
      }

      public String getCause() {
        return cause;
      }

    }
    
    public ValidationResult(OAuthSignatureValidator validator, ResultCode resultCode, RequestVO vo) {
      this.resultCode = resultCode;
      this.vo = vo;
      // A null validator leaves the strict and nonce fields null, and the debug string then prints
      // them as "null".
      if (validator != null) {
        this.strictSignatureMatching = new Boolean(validator.validationOptions.isStrictSignatureMatching());
        this.nonceHandling = validator.validationOptions.getNonceHandling();
      } else {
        this.strictSignatureMatching = null;
        this.nonceHandling = null;
      }
    }
    
    public final String buildDebugString() {
      StringBuilder result = new StringBuilder();
      result.append("*************************************************").append(EOL);
      result.append("STATUS CODE:     ").append(resultCode.getHttpStatusCode()).append(EOL);
      result.append("CAUSE:           ").append(resultCode.getCause()).append(EOL);
      result.append("STRICT SIG:      ").append(strictSignatureMatching).append(EOL);
      result.append("LOOSE SIG VALID: ").append(Boolean.toString(vo.isValidForLooseSignatureMatching())).append(EOL);
      result.append("NONCE POLICY:    ").append(nonceHandling).append(EOL);
      result.append("URL:             ").append(vo.getUrl()).append(EOL);
      result.append("METHOD:          ").append(vo.getMethod()).append(EOL);
      result.append("AUTH HEADER:     ").append(vo.getAuthorizationHeader()).append(EOL);
      result.append("PARAMETERS:      ").append(EOL);
      // This needs a non-null vo with a non-null parameter map, and it lists every value of every
      // parameter.
      for (Map.Entry<String, String[]> entry : vo.parameterMap.entrySet()) {
        for (String value : entry.getValue()) {
          result.append("    ").append(entry.getKey()).append(": ").append(value).append(EOL);
        } 
      }
      result.append("*************************************************").append(EOL);
      return result.toString();
    }

    /**
     * Success is decided by status code alone, and only RESULT_CODE_SUCCESS uses 200.
     */
    public boolean isSuccess() {
      return resultCode.getHttpStatusCode() == HttpURLConnection.HTTP_OK;
    }
    
    public String getCause() {
      return resultCode.getCause();
    }
    
    public int getHttpStatusCode() {
      return resultCode.getHttpStatusCode();
    }
    
    public String getHttpMessage() {
      return resultCode.getHttpMessage();
    }
    
  }
  
  /**
   * Decoupled representation of all the parts of the Request that we
   * need to validate the OAuth signature of a Request.
   * 
   *
   */
  public static class RequestVO {
    
    private final String method;
    private final String url;
    private final String authorizationHeader;
    private final Map<String, String[]> parameterMap;
    
    public RequestVO(HttpServletRequest request) {
      this.method = request.getMethod();
      StringBuffer rURL = request.getRequestURL();          
      // A null request URL stays null.
      this.url = rURL != null ? rURL.toString() : null;
      this.authorizationHeader = request.getHeader(AUTHORIZATION_HEADER_NAME);
      this.parameterMap = request.getParameterMap();
    }
    
    public RequestVO(String method, String url, String authorizationHeader, Map<String, String[]> parameterMap) {
      this.method = method;
      this.url = url;
      this.authorizationHeader = authorizationHeader;
      this.parameterMap = parameterMap;            
    }

    public String getMethod() {
      return method;
    }

    public String getUrl() {
      return url;
    }

    public String getAuthorizationHeader() {
      return authorizationHeader;
    }

    public Map<String, String[]> getParameterMap() {
      return parameterMap;
    }
    
    public String getParameter(String parameterName) {
      String result = null;
      String[] params = parameterMap.get(parameterName);
      // Only the first value of a repeated parameter is used. An absent or empty array gives null.
      if (params != null && params.length > 0) {
        result = params[0];
      }
      return result;
    }
    
    /**
     * A Consumer may optionally use a Loose OAuth signature, in which only the listed
     * query parameters are compared in the final signature. In order to support Loose OAuth,
     * several parameters must be present.
     * @return
     */
    public boolean isValidForLooseSignatureMatching() {
      boolean valid = true;

      String customSignedURI = getParameter("custom_lanvalix_signed_uri");
      String customSignedParameters =  getParameter("custom_lanvalix_signed_parameters");
      // Loose matching needs both custom parameters to be present.
      valid = (customSignedURI != null) && (customSignedParameters != null);

      if (valid) {
        try {
          URL url = new URL(customSignedURI);
          // The signed URI must parse as an absolute URL. A MalformedURLException only makes the
          // request ineligible for loose matching and is not rethrown.
          valid = url.getProtocol() != null && url.getHost() != null;
        } catch (MalformedURLException e) {
          valid = false;
        } 
      } 

      if (valid) {
        List<String> signedParameters = Arrays.asList(parseCommaSeparatedList(customSignedParameters));
        // The signed list must name all of these, so nonce, timestamp, consumer key, method,
        // version and both custom fields are always covered by a loose signature.
        valid = signedParameters.contains("oauth_nonce") 
              && signedParameters.contains("oauth_timestamp") 
              && signedParameters.contains("oauth_consumer_key")
              && signedParameters.contains("oauth_signature_method")
              && signedParameters.contains("oauth_version")
              && signedParameters.contains("custom_lanvalix_signed_uri")
              && signedParameters.contains("custom_lanvalix_signed_parameters");
      }
      return valid;
    }
    
  }
  
  /**
   * Cache key for a single nonce
   */
  private static final class NonceCacheKey extends CacheKey {
    
    private static final long serialVersionUID = 1L;

    protected NonceCacheKey(String nonce) {
      super(nonce);
    }
    
  }
  
  private static void usageExample(RequestVO request) throws EncryptionException {
    OAuthSecret secret = new OAuthSecret(RandomGenerator.generateSecret());
    // NONE nonce handling means no CacheProvider is needed. The second argument forces strict
    // signature matching, and 5 is the window in minutes.
    ValidationOptions options = new ValidationOptions(ValidationOptions.NonceHandling.NONE, true, 5);
    OAuthSignatureValidator validator = new OAuthSignatureValidator(secret, options);
    ValidationResult result = validator.validateSignature(request);
    if (result.isSuccess()) {
      // success
      System.out.println("Success");
    } else {
      // return an error to the client -- cause of failure is in result
      System.out.println("Must return error to caller: Error code=" + result.getHttpStatusCode());
    }
  }
  
  public static void main(String[] args) throws Exception {
    usageExample(new RequestVO("POST", "http://localhost", null, new HashMap<String, String[]>()));
  }

}
