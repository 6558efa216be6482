package com.lanvalix.fsc.ws.client;

import com.lanvalix.fsc.crypto.EncryptionUtil;
import com.lanvalix.fsc.crypto.FSCBase64;
import com.lanvalix.fsc.ws.client.impl.SortedParameter;
import com.lanvalix.fsc.ws.client.plugin.CipherKey;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MultivaluedMap;

/**
 * Provides utility methods for digitally signing messages.
 */
public class SecurityUtils
{
    /**
     * Sent as secure_version and included in the signed parameters.
     */
    public static final String VERSION                              = "1.0";

    /**
     * The Auth scheme that will be used in the header
     * Authorization header
     */
    public static final String AUTHORIZATION_SCHEME                 = "FSCWS";
    
    /**
     * The authorization header name
     */
    public static final String HEADER_AUTHORIZATION                 = "Authorization";

    /**
     * Realm header parameter
     */
    public static final String PARAM_REALM                          = "realm";

    /**
     * Timestamp header parameter
     */
    public static final String PARAM_TIMESTAMP                 = "secure_timestamp";

    /**
     * Nonce header paramter
     */
    public static final String PARAM_NONCE                     = "secure_nonce";

    /**
     * Version header parameter
     */
    public static final String PARAM_VERSION                   = "secure_version";

    /**
     * Signature Method parameter
     */
    public static final String PARAM_SIGNATURE_METHOD          = "secure_signature_method";

    /**
     * Signature parameter
     */
    public static final String PARAM_SIGNATURE                 = "secure_signature";
    
    /**
     * Identity Key parameter, used to identify this identity to server
     */
    public static final String PARAM_IDENTITY_KEY              = "secure_identity_key";

    /**
     * Package parameter, used to wrap encrypted parameters
     */
    public static final String PARAM_PACKAGE = "secure_package";

    /**
     * One shared SecureRandom serves all threads; SecureRandom is safe for concurrent use.
     */
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    /**
     * 36 characters. createNonce draws 10 of them, giving 36^10, about 3.66 x 10^15, possible
     * nonces.
     */
    public static final char[] NONCE_CHARS = new char[] {
        'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o',
        'p','q','r','s','t','u','v','w','x','y','z',
        '0','1','2','3','4','5','6','7','8','9'
    };
    
    /**
     * Generates a base signature which can be used to sign a request.
     * 
     * All parameters are sorted and URL encoded.  The sorted parameters are
     * then concatenated together in the following way:
     * <p>
     * base_signature = URI_PATH&param1=value1&param2=value2&...
     * 
     * @param request The request containing the information to use for creating
     *                the base signature.
     * @param secureParams Additional security parameters to include.
     * 
     * @return The base signature
     */
    public static String generateBaseSignature(ClientRequest request, Map<String,String> secureParams)
    {
        // request path elements are received by server decoded, therefore
        // they must be encoded back to their normalized form in order for the 
        // digital signatures to match
        final String requestPath = Normalizer.normalizeURLPathElement(request.getURIPath());
        
        // Query and form parameters go into the same sorted set, so a key present in both
        // contributes entries from each.
        return generateBaseSignature(requestPath, request.getQueryParams(), request.getFormParams(), secureParams);
    }
    
    /**
     * Generates a base signature using the supplied <code>HttpServletRequest
     * </code> instance.
     * 
     * @param request
     *            The request containing the information to use for creating the
     *            base signature.
     * @param secureParams
     *            Additional security parameters to include.
     * 
     * @return The base signature
     */
    public static String generateBaseSignature(HttpServletRequest request, Map<String,String> secureParams)
    {
        // getRequestURI excludes the query string, and getParameterMap merges query and form
        // parameters, matching the two groups the client side passes.
        final String requestPath = request.getRequestURI();
        final Map<String,String[]> params = request.getParameterMap();
        
        return generateBaseSignature(requestPath, params, secureParams);
    }
    
    /**
     * Only the path is lower-cased, so its letter case does not affect the signature. Parameter
     * names and values keep their case. Null groups are skipped.
     */
    public static String generateBaseSignature(String requestURI, Map<String,?>... params)
    {
        //This string builder will contain the base signature
        StringBuilder result = new StringBuilder();

        //Add the request path to the base signature
        WebServiceUtils.appendPathElement(result, requestURI.toLowerCase());

        //Let's use a set to establish a natural order among the sorted base parameters
        Set<SortedParameter> baseParams = new TreeSet<SortedParameter>();
        
        final int                   PARAM_GROUPS          = params.length;
        // The counter carries over from group to group, so every parameter gets a distinct,
        // increasing sequence number in insertion order.
        int                         natualCounter         = 0;
        for(int i = 0; i < PARAM_GROUPS; i++)
        {
            Map<String,?> entry = params[i];
            
            if(entry != null)
            {
                natualCounter = addToBaseSignature(baseParams, entry, natualCounter);
            }
        }

        //At this point all parameter groups have been added to the base signature
        appendSortedParamsToString(result, baseParams);

        return result.toString();
    }
    
    /**
     * secure_signature is always left out so that a signature is never part of what it signs.
     * Collections must hold Strings, and any other value is used through toString, so a null value
     * throws NullPointerException. Returns the next unused counter value.
     */
    public static int addToBaseSignature(Set<SortedParameter> baseSignature, Map<String,?> params, int naturalCounter)
    {
        Iterator<String> keyItr = params.keySet().iterator();
        
        while(keyItr.hasNext())
        {
            String key = keyItr.next();

            if(!PARAM_SIGNATURE.equals(key))
            {
                Object value = params.get(key);

                if(value instanceof Collection)
                {
                    Iterator<String> valueItr = ((Collection<String>)value).iterator();

                    while(valueItr.hasNext())
                    {
                        String valueStr = valueItr.next();

                        baseSignature.add(new SortedParameter(key, valueStr, naturalCounter++));
                    }
                }
                else if(value instanceof String[])
                {
                    String[] values = (String[])value;
                    for (String val : values)
                    {
                        baseSignature.add(new SortedParameter(key, val, naturalCounter++));
                    }
                }
                else
                {
                    baseSignature.add(new SortedParameter(key, value.toString(), naturalCounter++));
                }
            }
        }

        return naturalCounter;
    }

    
    /**
     * Encode the specified string according to URL encoding rules using
     * UTF-8.  A null input is encoded as an empty string.
     * 
     * @param input The string to encode
     * 
     * @return The encoded string
     * @throws WebServiceException thrown when UTF-8 encoding is
     *                             not supported on the JVM.
     */
    public static String encode(String input) throws WebServiceException
    {
        // A null input encodes as "", so a null value and an empty value produce the same
        // signature text.
        String result = "";
        
        try
        {
            if (input != null)
            {
                // Every Java platform must support UTF-8, so the catch below is not expected to
                // run.
                result = URLEncoder.encode(input, "UTF-8");
            }
            
            return result;
        }
        catch (UnsupportedEncodingException ex)
        {
            throw new WebServiceException(WebServiceException.Reason.UNSUPPORTED_ENCODING, "Failed to encode request for digital signing", ex);
        }
    }
    
    /**
     * URL encode the sorted parameters and append the encoded key 
     * value pairs to the given <code>result</code> string buffer.
     *
     * @param result The string buffer to which the sorted key-value pairs will
     *               be appended.
     *
     * @param baseParams The set of base parameters to encode, then
     *                  concatenate the key and value together as key=value
     */
    public static void appendSortedParamsToString(StringBuilder result, Set<SortedParameter> baseParams)
    {
        // Loop through all parameters and encode the name/value pair, then 
        // add that value onto the result
        Iterator<SortedParameter> pItr = baseParams.iterator();
        
        // URLEncoder turns spaces into '+' and escapes reserved characters. For example, name "a
        // b" with value "x&y" appends "&a+b=x%26y".
        while (pItr.hasNext())
        {
            SortedParameter pair = pItr.next();
            
            String encodedName  = encode(pair.getName());
            String encodedValue = encode(pair.getValue());
            
            // every pair is preceded by '&', including the first one
            result.append("&");
            
            // now append the encoded URL parameter key=value
            result.append(encodedName).append("=").append(encodedValue);
        }
    }
    
    public static long createTimestampUTCInSeconds()
    {
        // Epoch time does not depend on the default time zone. Integer division truncates, so 1999
        // ms becomes 1 second.
        return (new GregorianCalendar().getTimeInMillis() / 1000);
    }
    
    public static String createNonce()
    {
        StringBuilder nonce = new StringBuilder();
        
        // The fixed length of 10 sets the nonce space given under NONCE_CHARS.
        for (int i = 0; i < 10; i++)
        {
            int index = NONCE_RANDOM.nextInt(NONCE_CHARS.length);
            nonce.append(NONCE_CHARS[index]);
        }
        
        return nonce.toString();
    }
    
    /**
     * Create a URI which is digitally signed.
     * 
     * @param uri
     *            The URI to sign.
     * @param signer
     *            The cipher-key to perform the signing.
     * @param identityKey
     *            The name of the identity which is signing the request; it
     *            must be present as a parameter of the URI.
     * @param timestamp
     *            The timestamp when the request is made.
     * @param nonce
     *            A value which is unique among requests.
     * @param encryptParams
     *            Parameters names whose values should be removed from the
     *            plain-text portion of the URI and encrypted with the cipher
     *            key.  The encrypted data will then be added Base64 encoded
     *            to the URI in the "secure_package" parameter.
     * 
     * @return The signed URI.
     * 
     * @throws WebServiceException
     *             when the URI cannot be constructed and signed.
     */
    public static URI digitallySignURI(URI uri, CipherKey signer, String identityKey, long timestamp, String nonce, String... encryptParams) throws WebServiceException
    {
        //Parse the query parameters for signing purposes
        MultivaluedMap<String, String> params = new MultiValuedMapImpl<String, String>();
        WebServiceUtils.populateParamsMap(uri.getRawQuery(), params, "UTF-8");

        // Only the presence of identityKey as a parameter name is checked; its value in the URI is
        // not used. The name itself becomes the secure_identity_key value.
        if(!params.containsKey(identityKey))
        {
            throw new WebServiceException(WebServiceException.Reason.INVALID_ARGUMENT, "IdentityKey \"" + identityKey + "\" was not present in URI \"" + uri.toString() + "\"");
        }
        
        //Put a few things for tamper-alert and replay-alert
        params.putSingle(PARAM_SIGNATURE_METHOD, signer.getSignatureMethod());
        // putSingle replaces any same-named values already present in the URI's query.
        params.putSingle(PARAM_TIMESTAMP, String.valueOf(timestamp));
        params.putSingle(PARAM_NONCE, nonce);
        params.putSingle(PARAM_VERSION, VERSION);
        params.putSingle(PARAM_IDENTITY_KEY, identityKey);

        //Generate the base signature
        String baseSignature = SecurityUtils.generateBaseSignature(uri.getPath(), params);
        //Let's sign the base signature and add it to the parameters
        params.add(PARAM_SIGNATURE, signer.sign(baseSignature));

        // Encryption runs after signing, so the signature covers the plaintext values of the
        // encrypted parameters, while secure_package itself is unsigned. A verifier must restore
        // the decrypted parameters to recompute the signature.
        encryptParams(signer, params, encryptParams);
        
        //Build a new query string
        StringBuilder queryBuilder = new StringBuilder();
        // The order of the query follows the map's key iteration. The signature does not depend on
        // it because the base parameters are sorted.
        Iterator<String> itr = params.keySet().iterator();
        while(itr.hasNext())
        {
            String name = itr.next();
            List<String> values = params.get(name);

            Iterator<String> valuesItr = values.iterator();
            while(valuesItr.hasNext())
            {
                String value = valuesItr.next();

                if(queryBuilder.length() > 0)
                {
                    queryBuilder.append("&");
                }

                // Names and values are URL encoded, so reserved characters such as '&', '=' and
                // '+' reach the server as data.
                queryBuilder.append(encode(name)).append("=").append(encode(value));
            }
        }
        
        //This will be the digitally signed URI
        URI digitallySignedURI  = null;

        try
        {
            //Let's create the URI
            URI baseURI = new URI(uri.getScheme(),
                                         uri.getUserInfo(),
                                         uri.getHost(),
                                         uri.getPort(),
                                         uri.getPath(),
                                         null,
                                         null);
            String fragment = uri.getRawFragment();
            digitallySignedURI = new URI(baseURI.toString() + "?" + queryBuilder.toString()
                                         + (fragment != null ? "#" + fragment : ""));
        }
        catch(URISyntaxException ex)
        {
            throw new WebServiceException(WebServiceException.Reason.URL_SIGNATURE_INVALID, "Could not build signed URI from given URI: " + uri.toString(), ex);
        }

        //Return the signed URI
        return digitallySignedURI;
    }

    /**
     * Removes the named parameters, encrypts them using the given cipher key
     * and stores the Base64 encoded result in the "secure_package" parameter.
     *
     * @param signer
     *            The cipher key used to encrypt the parameters.
     * @param params
     *            The parameters.
     * @param encryptParams
     *            The names of the parameters to encrypt.
     */
    public static void encryptParams(CipherKey signer, MultivaluedMap<String, String> params, String... encryptParams) throws WebServiceException
    {
        try
        {
            // With no names given, the parameters are left unchanged and no package is added.
            if(encryptParams.length > 0)
            {
                StringBuilder encryptBuilder = new StringBuilder();
                
                for(String key : encryptParams)
                {
                    // Names that are not present are skipped. Each value is appended unencoded in
                    // the order the names are given, for example ssn=1 and dob=2 give
                    // "ssn=1&dob=2".
                    List<String> values = params.remove(key);
                    
                    if(values != null)
                    {
                        for (String value : values)
                        {
                            if(encryptBuilder.length() > 0)
                            {
                                encryptBuilder.append("&");
                            }
                            encryptBuilder.append(key).append("=").append(value);
                        }
                    }
                }
                
                // If none of the named parameters were present, no secure_package is added.
                if(encryptBuilder.length() > 0)
                {
                    byte[] byteData = (encryptBuilder.toString()).getBytes("UTF-8");
                    byte[] encrypted = signer.encrypt(byteData);
                    // putSingle overwrites any secure_package already in the parameters.
                    params.putSingle(PARAM_PACKAGE, FSCBase64.encode(encrypted));
                }
            }
        }
        catch (UnsupportedEncodingException ex)
        {
            throw new WebServiceException(WebServiceException.Reason.UNSUPPORTED_ENCODING, "Could not encrypt params", ex);
        }
    }

    /**
     * Generate a public-private RSA key pair.
     * 
     * @return The key pair.
     * 
     * @throws Exception
     *             when there are errors creating the key pair.
     */
    public static KeyPair generateRSAKey() throws Exception
    {
        return EncryptionUtil.generateRSAKeyPair();
    }
}
