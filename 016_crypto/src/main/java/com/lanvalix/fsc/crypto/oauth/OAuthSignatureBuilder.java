package com.lanvalix.fsc.crypto.oauth;

import com.lanvalix.fsc.crypto.EncryptionException;
import com.lanvalix.fsc.crypto.EncryptionUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class for assisting in generating the value to put into the OAuth signature key when signing a request. Note that
 * this class (or subclasses) should be instantiated and then destroyed per request, as OAuth parameters are frequently
 * dynamic and consumers of this class may wish to modify the parameters frequently as an encryption request is being
 * built up. Once the signature is calculated, the object can then be discarded.
 * <p>
 * The class currently only handles the default scenario where the following header information is available during
 * the 2 legged scheme:
 * <p>
 * <ul>
 * <li>oauth_nonce</li>
 * <li>oauth_timestamp</li>
 * <li>oauth_version</li>
 * <li>oauth_signature_method</li>
 * <li>oauth_consumer_key</li>
 * </ul>
 * <p>
 * In 2 legged scenarios, such as when we are typically doing server-to-server requests and the resource provider
 * doesn't make a distinction between users, the following may also be provided.
 * <ul>
 * <li>oauth_callback</li>
 * <li>oauth_version</li>
 * </ul>
 * <p>
 * If the signing request is to be sent as a POST from form variables, then it is assumed:
 * <p>
 * <ul>
 * <li>Form variables = request parameters</li>
 * </ul>
 * <p>
 * Likewise, if the signing request is to be sent as a Http GET, then the following are assumed to be valid:
 * <p>
 * <ul>
 * <li>Query String parameters</li>
 * </ul>
 * <p>
 * Parameters sent in the <i>Authorization</i> header are also included.
 */
public class OAuthSignatureBuilder {
    
    /**
     * Used to detect whether an authorization header present in request contains oauth parameters.
     */
    private static final Pattern IS_OAUTH_HEADER = Pattern.compile("\\s*?oauth.*", Pattern.CASE_INSENSITIVE
            | Pattern.DOTALL);

    /**
     * Parse out the OAuth parameters from the Authorization header.
     */
    private static final Pattern OAUTH_PARAMETER = Pattern.compile("(oauth_\\w+)=\"([^\\\"]+)\"");

    /**
     * Name of the parameter carrying the signature.
     */
    public static final String OAUTH_SIGNATURE_KEY = "oauth_signature";
    
    /** Algorithms that may be supported */
    public enum Algorithm {
        DEFAULT
    };

    /**
     * Return a builder constructed with the default algorithm.
     * @return Default builder
     */
    public static OAuthSignatureBuilder getDefault() {
        // A new instance per call, matching the per-request use described above.
        return new OAuthSignatureBuilder();
    }

    /**
     * Use the implementation corresponding to the requested algorithm.
     * Currently just always uses the default implementation.
     * @param algorithm Desired algorithm
     * @return Builder that implements the requested algorithm.
     */
    public static OAuthSignatureBuilder getInstance(Algorithm algorithm) {
        // The algorithm argument is not consulted; every caller gets the same implementation.
        return new OAuthSignatureBuilder();
    }

    /**
     * Builder must be constructed via using the getInstance factory method. This allows the creation
     * of subclasses not derived from the base class but whose ancestors have a corresponding method. 
     */
    protected OAuthSignatureBuilder() {
    }

    
    /**
     * Build the request signature value.
     * 
     * @param httpMethod
     *            HTTP GET or POST. Query parameter support for other methods may be added later.
     * @param uri
     *            The parameters to encrypt are passed in as query string values appended to this.
     * @param extraParameters
     *            Additional parameters to encrypt that were not part of the HTTP form parameters.
     *            e.g. the generated Nonce and Timestamp. The query parameters will be automatically
     *            collected and need not be passed in to this method.
     * @param secret
     *            Consumer and token secrets to sign with.
     * @return Signed Request
     * @throws EncryptionException
     *             Invalid signature method, encoding error, parameter not found, etc. Typically an
     *             indication of something bad.
     */
    public String build(String httpMethod, 
                        String uri,
                        List<ParameterVO> extraParameters, 
                        OAuthSecret secret) throws EncryptionException {
        
        // No Authorization header is read on this path.
        return build(httpMethod, uri, extraParameters, null, secret);
    }

    
    /**
     * Build the request signature value.
     * 
     * @param httpMethod
     *            HTTP GET or POST. Query parameter support for other methods may be added later.
     * @param uri
     *            The parameters to encrypt are passed in as query string values appended to this.
     * @param extraParameters
     *            Additional parameters to encrypt that were not part of the HTTP form parameters.
     *            e.g. the generated Nonce and Timestamp. The query parameters will be automatically
     *            collected and need not be passed in to this method.
     * @param authorizationHeader
     *            The value of the Authorization header, if it exists.           
     * @return Signed Request
     * @throws EncryptionException
     *             Invalid signature method, encoding error, parameter not found, etc. Typically an
     *             indication of something bad.
     */
    public String build(String httpMethod, 
            String uri,
            List<ParameterVO> extraParameters, 
            String authorizationHeader,
            OAuthSecret secret) throws EncryptionException {

        String message = buildSignatureBaseString(httpMethod, uri, extraParameters, authorizationHeader);

        // The HMAC key is the secret pair joined by normalizeSecret; secret must not be null.
        return EncryptionUtil.generateHMACSignature(message, secret.normalizeSecret(this), "HmacSHA1");
    }

    /**
     * Build the request signature value using RSA signing.
     * @param httpMethod
     * @param uri
     * @param extraParameters
     * @param privateKey
     * @return
     * @throws EncryptionException
     */
    public String build(String httpMethod, 
            String uri,
            List<ParameterVO> extraParameters, 
            PrivateKey privateKey) throws EncryptionException {
        return build(httpMethod, uri, extraParameters, null, privateKey);
    }

    /**
     * Build the request signature value.
     * 
     * @param httpMethod
     *            HTTP GET or POST. Query parameter support for other methods may be added later.
     * @param uri
     *            The parameters to encrypt are passed in as query string values appended to this.
     * @param extraParameters
     *            Additional parameters to encrypt that were not part of the HTTP form parameters.
     *            e.g. the generated Nonce and Timestamp. The query parameters will be automatically
     *            collected and need not be passed in to this method.
     * @param authorizationHeader
     *            The value of the Authorization header, if it exists.           
     * @return Signed Request
     * @throws EncryptionException
     *             Invalid signature method, encoding error, parameter not found, etc. Typically an
     *             indication of something bad.
     */
    public String build(String httpMethod, 
            String uri,
            List<ParameterVO> extraParameters, 
            String authorizationHeader,
            PrivateKey privateKey) throws EncryptionException {

        String message = buildSignatureBaseString(httpMethod, uri, extraParameters, authorizationHeader);

        return EncryptionUtil.generateRSASignature(message, privateKey);
    }
    
    /**
     * Combine parameters from the following sources:
     * <ol>
     * <li>Extra parameters (caller's responsibility to not create any that are not be used to build the base string.)</li>
     * <li>Authorization headers.</li>
     * <li>Query string parameters</li>
     * </ol>
     * @param u
     *            The request uri
     * @param params
     *            Values to include in the signature that were not part of the query string
     * @param authorizationHeaderValue
     *            The value of the Http header to parse.
     * @return Complete array of parameters.
     */
    List<ParameterVO> consolidateParameters(URI u, List<ParameterVO> params, String authorizationHeaderValue) throws EncryptionException {
        List<ParameterVO> result = new ArrayList<ParameterVO>();

        if (params!=null) {
            // Extra parameters are kept as given, duplicates included; only header and query pairs
            // are checked for duplicates.
            result.addAll(params);
        }
        
        // The header is read before the query, so a query pair equal to a header pair is skipped.
        // The header check runs against the growing list, so a pair repeated in the header counts
        // once.
        appendParametersFromAuthorizationHeader(authorizationHeaderValue, result);
        appendParametersFromQueryString(u, result);

        return result;
    }


    /**
     * Build the core signature string.
     * 
     * @param httpMethod
     *            HTTP GET or POST. Query parameter support for other methods may be added later.
     * @param uri
     *            The parameters to encrypt are passed in as query string values appended to this.
     * @param extraParameters
     *            Additional parameters to encrypt that were not part of the HTTP form parameters.
     *            e.g. the generated Nonce and Timestamp. The query parameters will be automatically
     *            collected and need not be passed in to this method.
     * @param authorizationHeaderValue
     *            The value of the Http header that might have parameters in it.
     * @return Message to sign
     * @throws EncryptionException
     */
    String buildSignatureBaseString(String httpMethod,
            String uri, 
            List<ParameterVO> extraParameters,
            String authorizationHeaderValue) throws EncryptionException {
        // The base string is METHOD&URI&PARAMS, each part percent-encoded.
        StringBuilder result = new StringBuilder(normalizeHttpMethod(httpMethod));
        URI u;
        try {
            u = new URI(uri);            
        } catch (URISyntaxException e) {
            // A malformed URI surfaces as EncryptionException rather than URISyntaxException.
            throw new EncryptionException(e);
        }
        result.append("&");
        result.append(normalizeURI(u));

        List<ParameterVO> allParameters = consolidateParameters(u, extraParameters, authorizationHeaderValue);
        // With no parameters at all, the base string ends after the URI, with no trailing '&'.
        if (!allParameters.isEmpty()) {
            // Build normalized parameter array, then encode the entire string
            result.append("&");
            // The joined string is encoded again as a whole. The pair a="b c" becomes "a=b%20c"
            // and then "a%3Db%2520c".
            result.append(percentEncode(buildParameterString(allParameters)));
        }
        return result.toString();
    }

    /**
     * Given a URI, append all query strings as parameters into an existing parameter array. Any
     * query strings already on the request uri are interpreted as being encrypted form parameters.
     * 
     * @param uri request uri
     * @param parameters Existing parameter array to append query keys/values to.
     */
    void appendParametersFromQueryString(URI uri, List<ParameterVO> parameters) {
        // The snapshot is taken before any query pair is added. A pair repeated within the query
        // string is therefore kept every time, while one already supplied by extras or the header
        // is skipped.
        List<ParameterVO> existingParameters = new ArrayList<ParameterVO>(parameters);

        // Take any query parameters on the request uri and add them on 
        String rawQuery = uri.getRawQuery();
        if (rawQuery != null) {
            // Must split parameters first and then key/value pairs as a key/value pair might
            // contain '&' in the value which logically can be percent encoded but not straight
            // literal.
            String[] pairs = rawQuery.split("&");
            for (String pair:pairs) {
                // A pair without '=' yields an empty value: "flag" becomes ("flag", "").
                String[] value = pair.split("=", 2);
				try {
					// URLDecoder also turns '+' into a space.
					String k = URLDecoder.decode(value[0], "UTF-8");
					String v = URLDecoder.decode(value.length > 1 ? value[1] : "", "UTF-8");
					
					// Add parameter to collection only if not already present using exact same 
					// key/value pair.
					ParameterVO param = new ParameterVO(k, v);
					if (!existingParameters.contains(param)) {
					    parameters.add(param);
					} 
				} catch (UnsupportedEncodingException e) {
				    // This should never happen
					throw new RuntimeException("UTF-8 encoding not supported?", e);
				}
            }
        }
    }

    /**
     * Given the value of the Http Authorization header, parse out any Section 5.2 values and add them into the
     * parameter array, if not already present.
     * @param authorizationHeaderValue Value of the Authorization header used to send the request.
     * @param parameters Parameter array to add parsed values into.
     * @throws EncryptionException Invalid signature method, encoding error, parameter not found, etc. Typically an indication of something bad.
     */
    void appendParametersFromAuthorizationHeader(String authorizationHeaderValue, List<ParameterVO> parameters)     
    throws EncryptionException {
        
        List<ParameterVO> headerFields = parseAuthorizationHeader(authorizationHeaderValue);
        for (ParameterVO vo:headerFields) {
            if (!parameters.contains(vo)) {
                parameters.add(vo);
            }
        }
    }
    
    /**
     * Uppercase and percent encode the HTTP method.
     * 
     * @param httpMethod
     *            HTTP method to normalize
     * @return Normalized HTTP method
     * @throws EncryptionException
     *             Invalid signature method, encoding error, parameter not found, etc. Typically an
     *             indication of something bad.
     */
    String normalizeHttpMethod(String httpMethod) throws EncryptionException {
        // "post" becomes "POST".
        return percentEncode(httpMethod.toUpperCase());
    }

    /**
     * Normalize the request URI for signing. The URL used in the Signature Base String must include
     * the scheme, authority, and path, and must exclude the query and fragment.
     * <p>
     * Redirect following is left to a higher level implementer; a request whose URL was changed by
     * a redirect will likely result in an invalid signature.
     * <p>   
     * Note that the port must be included unless it is the default port:
     * <p>
     * <ul>
     * <li>If the protocol scheme is http, and the port is not 80.</li>
     * <li>If the protocol scheme is https, and the port is not 443</li>
     * </ul>
     * <p>
     * Case sensitivity is preserved for the path.
     * @param uri
     * @return Relevant normalized URI
     * @throws EncryptionException 
     */
    String normalizeURI(URI uri) throws EncryptionException {
        StringBuilder result = new StringBuilder();
        // With no scheme, isHttp stays true, so port 80 is still dropped.
        boolean isHttp = true;
        boolean isHttps = false;
        
        // Scheme and host are made lower case
        String scheme = uri.getScheme();

        if (scheme != null) {
            scheme = scheme.toLowerCase();
            result.append(scheme);
            result.append("://");
            isHttp = scheme.equals("http");
            isHttps = scheme.equals("https");
        }

        String host = uri.getHost();
        if (host != null) {
            result.append(host.toLowerCase());
        }
        
        // Port must be included unless it is default port
        int port = uri.getPort();
        if (port != -1) {
            if (isHttp) {
                if (port != 80) {
                    result.append(":").append(port);
                }
            } else if (isHttps) {
                if (port != 443) {
                    result.append(":").append(port);
                }
            } else {
                // Other schemes keep any explicit port.
                result.append(":").append(port);
            }
        }
        
        // Path case sensitivity is preserved
        String path = uri.getPath();
        // URI.getPath returns the decoded path, so "%20" in the request comes back as a space and
        // is encoded once below. An empty path adds nothing, not "/".
        if (path != null) {
            result.append(path);
        }
        
        // Everything but the query parameters should be percent encoded
        return percentEncode(result.toString());
    }


    /**
     * Characters in java.net.URLEncoder work different from the RFC3986 reserved character spec,
     * which is what OAuth is based on. Thus we need to adjust these string.
     * 
     * @param value
     * @return
     */
    String fixUpCharactersNotSetByURLEncode(String value) {
        String result=value;

        // URLEncoder encodes '~' as %7E, a space as '+', and leaves '*' bare, where RFC 3986 wants
        // '~', %20 and %2A. A literal '+' was already encoded as %2B, so every '+' here is a
        // space. "a b*~" becomes "a+b*%7E" and then "a%20b%2A~".
        result = result.replaceAll("%7E", "~");
        result = result.replaceAll("\\+", "%20");
        result = result.replaceAll("\\*", "%2A");
        
        return result;
    }
    
    /**
     * Undo the fixup of the special "escaped" characters in java.net.URLEncoder to work per RFC3986
     * @param value
     * @return
     */
    String unFixUpCharactersNotSetByURLEncode(String value) {
        String result = value;
        result = result.replaceAll("~", "%7E");
        result = result.replaceAll("%20", "\\+");
        result = result.replaceAll("%2A", "\\*");
        return result;
    }

    /**
     * Encode the value according to RFC3986. Implementation of the required encoding framework
     * used by OAuth (Section 3.6).
     * 
     * @param value
     * @return
     */
    String percentEncode(String value) {
        String result;
        try {
            // The value must not be null. Parameter substitutes "" for a null value but not for a
            // null key.
            result = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 Not Supported", e);
        }
        result = fixUpCharactersNotSetByURLEncode(result);
        return result;
    }
    
    /**
     * Once a parameter has been encoded, it must be decoded, else attempting to 
     * encode it again will result in the wrong string due to substitution of '%'
     * with '%25'
     * @param value
     * @return
     */
    String percentDecode(String value) {
        String result = unFixUpCharactersNotSetByURLEncode(value);
        try {
            result = URLDecoder.decode(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 Not Supported", e);
        }
        return result;
    }

    /**
     * Return the character to place between parameters.
     * 
     * @return
     */
    String getParameterSeparator() {
        // Overridable separators; the base string rules expect '&' here and '=' below.
        return "&";
    }

    /**
     * Return the character to place between the parameter key and value.
     * @return
     */
    String getParameterKeyValueSeparator() {
        return "=";
    }
    
    /**
     * Internal: Join parameter list and values together. Each parameter key/value combination is
     * separated by the '&' character ,and the key are associated with values using the parameter
     * name=parameter value convention. This method is also responsible for encoding the parameter
     * keys and values.
     * 
     * @param parameters Collection of parameter keys and values to convert into a URL
     * @return All parameter keys and values converted into a URL
     * @throws EncryptionException 
     * @see {@link #percentEncode(String)}
     */
    String buildParameterString(List<ParameterVO> parameters) throws EncryptionException {
        String parameterSeparator = getParameterSeparator();
        
        // We don't introduce sort in encoding as we want to sort the encoded values (the parameters
        // as a whole are sorted by encoded key, but then followed by encoded value if keys are
        // equivalent)

        List<Parameter> list = new LinkedList<Parameter>();

        // Remove the signature parameter from the list of parameters to protect against possible
        // reuse of a signature list which includes it
        for (ParameterVO vo : parameters) {
            // oauth_signature is never signed. A list already holding it, such as one from
            // buildHTML or a received request, therefore gives the same base string.
            if (!OAUTH_SIGNATURE_KEY.equals(vo.getKey())) {
                list.add(new Parameter(this, vo));
            }
        }

        // Sort by encoded parameter value
        Collections.sort(list);

        // Append all parameters (separated by specified delimeter)
        StringBuilder result = new StringBuilder();
        // Pairs are joined in sorted order, with no separator before the first.
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                result.append(parameterSeparator);
            }
            result.append(list.get(i).toString());
        }

        return result.toString();
    }

    /**
     * Internal: Design of name/value pair.
     */
    public static class ParameterVO  {
        /**
         * equals and hashCode compare key and value, null-safe. The contains checks rely on this
         * to drop exact duplicate pairs.
         */
        final String key;
        final String value;

        public ParameterVO(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
        
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((key == null) ? 0 : key.hashCode());
            result = prime * result + ((value == null) ? 0 : value.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // A subclass instance never equals a plain ParameterVO.
            if (getClass() != obj.getClass())
                return false;
            ParameterVO other = (ParameterVO) obj;
            if (key == null) {
                if (other.key != null)
                    return false;
            } else if (!key.equals(other.key))
                return false;
            if (value == null) {
                if (other.value != null)
                    return false;
            } else if (!value.equals(other.value))
                return false;
            return true;
        }        
        
    }

    /**
     * Internal: Design container for parameter values. Uses much memory than alternate design
     * (comparable-compatible VO), but easier to reason about. The trade-off is deemed acceptable
     * for now.
     * 
     */
    static class Parameter implements Comparable<Parameter> {

        private final String encodedKey;
        private final String encodedValue;
        private final String parameterKeyValueSeparator;

        /**
         * Constructs and encodes the parameter.
         * 
         * @param builder Superclass to access string encoding utility interface.
         * @param vo Key and value
         * @throws EncryptionException
         */
        Parameter(OAuthSignatureBuilder builder, ParameterVO vo) throws EncryptionException {
            this(builder, vo.getKey(), vo.getValue());
        }
        
        /**
         * Constructs and encodes the parameter.
         * 
         * @param builder Superclass to access string encoding utility interface.
         * @param key
         * @param value
         * @throws EncryptionException 
         */
        Parameter(OAuthSignatureBuilder builder, String key, String value) throws EncryptionException {
            this.parameterKeyValueSeparator = builder.getParameterKeyValueSeparator();
            this.encodedKey = builder.percentEncode(key);
            // A null value encodes as empty, so ("k", null) and ("k", "") sign the same.
            this.encodedValue = builder.percentEncode(value != null ? value : "");
        }

        /**
         * Compare keys first, and then values.
         * 
         */
        public int compareTo(Parameter o) {
            // Compares the encoded strings, which are ASCII, so order is by character code. Under
            // key "a", values "10" and "2" sort as "10" then "2", and key "B" sorts before "a".
            int result = encodedKey.compareTo(o.encodedKey);
            if (result == 0) {
                result = encodedValue.compareTo(o.encodedValue);
            }
            return result;
        }

        /**
         * Return the encoded parameter as a url segment of the form parmeterKey=parameterValue.
         */
        public String toString() {
            return encodedKey + this.parameterKeyValueSeparator + encodedValue;
        }

        /**
         *
         * @return Encoded parameter
         */
        String getEncodedKey() {
            return encodedKey;
        }

        /**
         *
         * @return Encoded parameter value
         */
        String getEncodedValue() {
            return encodedValue;
        }
    }
    
    /**
     * Parse the value of the Http Authorization header into a parameter name-value array.
     * 
     * @param authorizationHeader
     *            Value of authorization to parse
     * @return Parsed parameter name-value array
     */
    public List<ParameterVO> parseAuthorizationHeader(String authorizationHeader){
        List<ParameterVO> result = new ArrayList<ParameterVO>();

        if (authorizationHeader!=null) {
            Matcher m = IS_OAUTH_HEADER.matcher(authorizationHeader);
            // The whole header must start, after optional whitespace, with "oauth" in any case;
            // otherwise no parameters are taken. DOTALL lets a header spanning lines match.
            if (m.matches()) {
                m = OAUTH_PARAMETER.matcher(authorizationHeader);
                while (m.find()) {
                    // Only oauth_-prefixed names with a non-empty double-quoted value are taken,
                    // so realm and empty values are skipped. Name and value are both
                    // percent-decoded.
                    result.add(new ParameterVO(percentDecode(m.group(1)), percentDecode(m.group(2))));
                }
            }
        }
        return result;
    }    
    
    /**
     * Transform the key/value map into a name/value array
     * @param map Map to process
     * @return Parameters
     */
    public static List<ParameterVO> mapToParameterList(Map<String, String[]> map) {
        return mapToParameterList(map, null);
    }
    
    /**
     * Transform the key/value map into a name/value array, using filter names if applicable.
     * @param map to process
     * @param filterParameterNames parameter names to use. use all of them if null
     * @return Parameters
     */
    public static List<ParameterVO> mapToParameterList(Map<String, String[]> map, String[]filterParameterNames) {
        List<ParameterVO> params = new ArrayList<ParameterVO>();
        
        List<String>filterList = null;
        if (filterParameterNames!=null) {
            filterList = Arrays.asList(filterParameterNames);
        }
        for (Map.Entry<String, String[]> e : map.entrySet()) {
            String key = e.getKey();
            for (String s : e.getValue()) {
                // The filter is checked by key, so a listed key keeps all its values; an empty
                // filter array yields no parameters.
                if (filterList==null || filterList.contains(key)) {
                    params.add(new ParameterVO(key, s));
                }
            }
        }
        return params;
    }
    
    /**
     * Sample invocation of the signer. 
     * @throws EncryptionException
     */
    private static final void usageExample() throws EncryptionException {
        OAuthSignatureBuilder builder = OAuthSignatureBuilder.getDefault();
        OAuthSecret secret = new OAuthSecret(RandomGenerator.generateSecret());
        String httpMethod = "POST";
        String uri="http://localhost/myWebApp/oauth?queryParam1=value1&queryParam2=value2";
     
        List<ParameterVO>parameters = new ArrayList<ParameterVO>();
        parameters.add(new ParameterVO("userName", "Dave"));
        parameters.add(new ParameterVO("role", "Student"));
        
        String signature = builder.build("POST", "http://localhost/myWebApp/oauth?queryParam1=value1&queryParam2=value2", parameters, secret);
        System.out.println(signature);
    }
    
    public static void main(String[] args) throws Exception {
        usageExample();
    }
}
