package com.lanvalix.fsc.crypto.oauth;

import com.lanvalix.fsc.crypto.EncryptionException;
import com.lanvalix.fsc.crypto.oauth.OAuthSignatureBuilder.ParameterVO;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for assisting with the process of constructing OAuth launch forms.
 * <p>
 * Usage:
 * <p>
 * <ol>
 * <li>Create the builder, passing in the consumer key and either a secret or a private key.</li>
 * <li>Add any parameters you need passed to the resource provider.</li>
 * <li>Build the HTML that the user should receive.</li>
 * </ol>
 * 
 */
public class OAuthLaunchBuilder {

    /** POST or GET */
    public enum Method {
        GET, POST
    };

    // The URI we will redirect the user's browser to
    private String uri = null;

    // The HTTP method that will be used to forward the user's browser to the resource provider
    private Method method = Method.POST;

    /** Values for past parameters to pass to resource provider. */
    private final Map<String, String[]> userParams;

    /** OAuth protocol parameters */
    protected final OAuthParameters oauthParams;

    /**
     * The secret to sign the launch request with. Note we don't enforce that this is the same
     * consumer key / secret pair associated with the resource provider.
     */
    private final OAuthSecret secret;

    /**
     * Set only by the RSA constructor and null otherwise; buildHTML signs with RSA whenever secret
     * is null.
     */
    private final PrivateKey privateKey;

    private final OAuthSignatureBuilder builder;
    
    /**
     * This value is used twice: collectParameters signs it as custom_oauth_submit, and the script
     * in toHTML posts it. Both copies therefore carry the same text.
     */
    private String submitButtonValue = DEFAULT_SUBMIT_BUTTON_VALUE;

    /**
     * Generate builder that uses HMAC signing.
     * @param consumerKey The consumer key being used.
     * @param secret The combined consumer and token secrets.
     */
    public OAuthLaunchBuilder(String consumerKey, OAuthSecret secret) {
        // Set default OAuth parameters
        this.oauthParams = getDefaultParameters(consumerKey, "HMAC-SHA1");
        // Each key maps to its values in the order addParameter received them.
        this.userParams = new HashMap<String, String[]>();
        this.secret = secret;
        this.privateKey = null;
        this.builder = OAuthSignatureBuilder.getDefault();
    }
    
    /**
     * Generate builder that uses RSA signing.
     * @param consumerKey The consumer key being used
     * @param privateKey The private key to sign with.
     */
    public OAuthLaunchBuilder(String consumerKey, PrivateKey privateKey) {
        // Set default OAuth parameters
        this.oauthParams = getDefaultParameters(consumerKey, "RSA-SHA1");
        this.userParams = new HashMap<String, String[]>();
        this.secret = null;
        this.privateKey = privateKey;
        this.builder = OAuthSignatureBuilder.getDefault();        
    }
    
    /**
     * Default value for custom_oauth_submit parameter that would be posted.
     */
    public static final String DEFAULT_SUBMIT_BUTTON_VALUE = "Continue to Resource Provider";

    /**
     * Name of submit button.
     */
    public static final String SUBMIT_BUTTON_NAME = "custom_oauth_submit";

    /**
     * Set the URL that the user's browser should be posted (GET or POST) to.
     * @param uri
     * @return
     *    This object
     */
    public OAuthLaunchBuilder setURI(String uri) {
        // The URI may carry a query string. Its parameter names are listed in
        // custom_lanvalix_signed_parameters, and the signer folds its values into the base string.
        this.uri = uri;
        return this;
    }

    /**
     * Set the HTTP method we want to use to forward the user's browser, GET or POST (default).
     * @param method
     * @return
     *    This object
     */
    public OAuthLaunchBuilder setMethod(Method method) {
        // This also names the HTTP method in the signature base string. The browser must use the
        // same method for the signature to verify.
        this.method = method;
        return this;
    }
    
    /**
     * Set the value to be displayed on the submission button and posted with the submission.
     * @param value
     * @return
     */
    public OAuthLaunchBuilder setSubmitButtonValue(String value) {
        submitButtonValue = value;
        return this;
    }
    
    /**
     * Add a key/value pair as a signed parameter.
     * 
     * @param key Parameter name
     * @param appendValue Parameter value
     */
    public OAuthLaunchBuilder addParameter(String key, String appendValue) {
        // A repeated key keeps every value. Adding ("a","1") then ("a","2") stores {"1","2"}, and
        // both are signed and sent.
        String[] value = this.userParams.get(key);

        if (value == null) {
            value = new String[] { appendValue };
        } else {
            value = Arrays.copyOf(value, value.length + 1);
            value[value.length - 1] = appendValue;
        }
        this.userParams.put(key, value);

        return this;
    }

    /**
     * Build the HTML we want to send back to the user's to cause us to be forwarded to the Resource
     * Provider.
     * 
     * @return the generated HTML
     */
    public String buildHTML() throws EncryptionException {
        String signature;
        
        // Fill in dynamic protocol parameters
        oauthParams.setOauthNonce(RandomGenerator.generateURLSafeNonce());
        // Seconds since the epoch, so 1700000000123 ms becomes "1700000000".
        oauthParams.setOauthTimestamp(Long.toString(System.currentTimeMillis() / 1000L));

        List<ParameterVO> list = collectParameters();
        
        // Break the URI apart
        URI_PARTS parts = parseURIParts(uri);
        
        // Inject the following two implementation-dependent parameters into the collection to sign
        // so we can reproduce the generated HTML later for debugging.
        list.add(new ParameterVO("custom_lanvalix_signed_uri", parts.uri));

        // Stays empty unless a custom_lanvalix_background_color parameter exists. With several, the
        // last one in the list sets the body attribute.
        String background = "";
        // Lists every signed name after its own, comma separated. User keys a and b may give
        // "custom_lanvalix_signed_parameters,a,b,oauth_nonce,...". A key with two values appears
        // twice, and user key order follows HashMap iteration.
        StringBuilder signedParameters = new StringBuilder("custom_lanvalix_signed_parameters");
        try {
            for (ParameterVO vo : list) {
                signedParameters.append(",").append(URLEncoder.encode(vo.getKey(), "UTF-8"));
                if ((vo.getKey()).equals("custom_lanvalix_background_color")) {
                    background = " background='" + fixupReservedCharacters(vo.getValue()) + "'";
                }
            }
            
            // Add in the query parameters
            for (String qp : parts.queryParameters) {
                // Query names come from the URI, decoded by parseURIParts and re-encoded here.
                signedParameters.append(",").append(URLEncoder.encode(qp, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 Not Supported?", e);
        }
        // Added after the names are gathered, so its own name appears only once, at the front of
        // the value.
        list.add(new ParameterVO("custom_lanvalix_signed_parameters", signedParameters.toString()));
        
        String httpMethod = method.name();
        
        if (secret != null) {
            // The full uri is passed, so the signer adds the query-string values itself; the form
            // carries only the list.
            signature = builder.build(httpMethod, uri, list, secret);
        } else {
            signature = builder.build(httpMethod, uri, list, privateKey);
        }
        
        // If no exception seen above, add the calculated signature to the collection and return
        list.add(new ParameterVO(OAuthSignatureBuilder.OAUTH_SIGNATURE_KEY, signature));
        return toHTML(this.method, this.uri, list, background, this.submitButtonValue);
    }

    /**
     * Convert a parameter list and URL to HTML suitable for resource provider consumption.
     * @param uri
     * @param list
     * @return
     */
    public static String toHTML(String uri, List<ParameterVO> list) {
        // Always POST, with no body background and the default button text.
        return toHTML(Method.POST, uri, list, "", DEFAULT_SUBMIT_BUTTON_VALUE);
    }
    
    /**
     * Convert a parameter list and URL to HTML suitable for resource provider consumption.
     * @param method
     * @param uri
     * @param list
     * @param background
     * @param submitButtonValue
     * @return
     */
    public static String toHTML(Method method, String uri, List<ParameterVO> list, String background, String submitButtonValue) {
        final String NEWLINE = "\r\n";
        StringBuilder sb = new StringBuilder();

        String id = null;

        sb.append(
                "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">")
                .append(NEWLINE);
        sb.append("<html>").append(NEWLINE);
        sb.append("\t<head>").append(NEWLINE);
        sb.append("\t\t<title>Forward to resource provider</title>").append(NEWLINE);
        sb.append("\t</head>").append(NEWLINE);
        sb.append("\t<body").append(background).append(">").append(NEWLINE);
        sb.append("\t\t<div id='oauthLaunch'>").append(NEWLINE);
        
        // GET emits no form; the script below redirects with every parameter in the query string.
        if (method==Method.POST) {
            
            // Make sure we have a button
            boolean haveSubmit = false;
            // The script looks up id btn_submit, which only the custom_oauth_submit input
            // receives, so one must exist before the form is written.
            for (ParameterVO p : list) {
                if (SUBMIT_BUTTON_NAME.equals(p.getKey())) {
                    haveSubmit = true;
                    break;
                }
            }
            
            if (!haveSubmit) {
                // Inserts into the caller's list, so the list must be modifiable. buildHTML's list
                // already holds the button, so nothing is inserted there.
                list.add( 0, new ParameterVO(SUBMIT_BUTTON_NAME, DEFAULT_SUBMIT_BUTTON_VALUE));
            }
            
            // Values go into single-quoted attributes, hence the entity escaping of the URI and
            // each value; keys are written as given.
            sb.append("\t\t\t<form action='").append(fixupReservedCharacters(uri)).append("' name='oauthLaunchForm' id='oauthLaunchForm' method='post' encType='application/x-www-form-urlencoded'>")
                    .append(NEWLINE);
            for (ParameterVO p : list) {
    
                String type = null;
    
                if (SUBMIT_BUTTON_NAME.equals(p.getKey())) {
                    // Every input named custom_oauth_submit gets this id.
                    id = "' id='btn_submit";
                    type = "submit";
                } else {
                    id="";
                    type = "hidden";
                }
    
                sb.append("\t\t\t\t<input type='")
                        .append(type)
                        .append("' name='")
                        .append(p.getKey())
                        .append("' value='")
                        .append(fixupReservedCharacters(p.getValue()))
                        .append(id)
                        .append("'/>")
                        .append(NEWLINE);
            }
            sb.append("\t\t\t</form>").append(NEWLINE);
        }
        sb.append("\t\t</div>").append(NEWLINE);
        sb.append("\t\t<script language='javascript'>").append(NEWLINE);
        
        if (method == Method.POST) {
            // Calling form.submit() from script does not send the submit button's name and value.
            // The button is therefore hidden, and a hidden input carrying submitButtonValue is
            // added in its place.
            sb.append("\t\t\tdocument.getElementById('btn_submit').style.visibility='hidden';").append(NEWLINE);
            sb.append("\t\t\tnei = document.createElement('input');").append(NEWLINE);
            sb.append("\t\t\tnei.setAttribute('type', 'hidden');").append(NEWLINE);
            sb.append("\t\t\tnei.setAttribute('name', '" + SUBMIT_BUTTON_NAME  + "');").append(NEWLINE);
            sb.append("\t\t\tnei.setAttribute('value', '" + fixupJavaScriptCharacters(submitButtonValue) + "');").append(NEWLINE);
            sb.append("\t\t\tdocument.getElementById('oauthLaunchForm').appendChild(nei);").append(NEWLINE);
            // Submits on load; with scripting off, the visible button lets the user submit by
            // hand.
            sb.append("\t\t\tdocument.oauthLaunchForm.submit();").append(NEWLINE);
        } else {
            // The built URL is escaped for the single-quoted JavaScript string.
            sb.append("\t\t\twindow.location.href='").append(fixupJavaScriptCharacters(buildGetUri(uri, list))).append("';").append(NEWLINE);
        }
        
        sb.append("\t\t</script>").append(NEWLINE);
        sb.append("\t</body>").append(NEWLINE);
        sb.append("</html>").append(NEWLINE);
        
        return sb.toString();
    }

    /**
     * Build the URI for a GET operation from the source uri and the parameter list. Note that while
     * the OAuth protocol generally dictates that a POST be doing when supporting hidden form
     * fields, it is typically okay to do a GET if the parameter count is low.
     * 
     * @param uri
     *            Source uri
     * @param extraParams
     *            List of parameters to add onto the URI
     * @return URI with parameters
     */
    static String buildGetUri(String uri, List<ParameterVO> extraParams) {
        // Determine where the query string starts; the separator at that position must be '?'
        int paramIndex = uri.indexOf('?');
        // Without a '?', the index lands where the first appended '&' will start.
        if (paramIndex == -1) {
            // No existing parameters
            paramIndex = uri.length();
        }

        StringBuilder uriBuilder = new StringBuilder(uri);
        try {
            for (ParameterVO param : extraParams) {
                String paramName = URLEncoder.encode(param.getKey(), "UTF-8");
                // URLEncoder writes a space as '+'.
                String paramValue = URLEncoder.encode(param.getValue(), "UTF-8");

                // Every parameter starts with '&'; the separator is corrected afterwards.
                uriBuilder.append("&").append(paramName).append("=").append(paramValue);
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 Not Supported?", e);
        }

        // Fix up the separator as appropriate
        if (paramIndex < uriBuilder.length()) {
            uriBuilder.replace(paramIndex, paramIndex + 1, "?");
        }

        return uriBuilder.toString();
    }

    /**
     * Collect up the parameters to sign. Note that at this point we expect the OAuth parameters'
     * nonce and timestamp values to have been initialized.
     * 
     * @return Collection of parameters
     */
    protected List<ParameterVO> collectParameters() {
        List<ParameterVO> list = new ArrayList<ParameterVO>();
        // User parameters come first, then the fixed protocol ones. The signature sorts, so order
        // does not affect it, but it sets the form field order and the signed-names list.
        for (Map.Entry<String, String[]> e : userParams.entrySet()) {
            for (String s : e.getValue()) {
                list.add(new ParameterVO(e.getKey(), s));
            }
        }

        list.add(new ParameterVO("oauth_nonce", oauthParams.getOauthNonce()));
        list.add(new ParameterVO("oauth_timestamp", oauthParams.getOauthTimestamp()));
        list.add(new ParameterVO("oauth_version", oauthParams.getOauthVersion()));
        list.add(new ParameterVO("oauth_signature_method", oauthParams.getOauthSignatureMethod()));
        list.add(new ParameterVO("oauth_consumer_key", oauthParams.getOauthConsumerKey()));
        list.add(new ParameterVO("oauth_callback", oauthParams.getOauthCallback()));
        // Signed, so the custom_oauth_submit value the script posts must equal it.
        list.add(new ParameterVO(SUBMIT_BUTTON_NAME, submitButtonValue));
        return list;
    }

    /**
     * URI and list of query parameters.
     */
    static class URI_PARTS {
        /**
         * uri is the text before the first '?'. queryParameters holds decoded names only, in URI
         * order, duplicates kept.
         */
        String uri="";
        List<String>queryParameters = new ArrayList<String>();
    }
    
    /**
     * Pattern used to separate parameter name from parameter value
     */
    private static final Pattern PARAM_NAMES = Pattern.compile("&([^=]+)");
    
    /**
     * Parse a URI with query parameters into its component parts. 
     * @param uriString
     * @return
     */
    static URI_PARTS parseURIParts(String uriString) {
        URI_PARTS result = new URI_PARTS();
        if (uriString!=null && !uriString.isEmpty()) {
            String parts[] = uriString.split("\\?");
            result.uri = parts[0];
            if (parts.length>1) {
                // A leading '&' lets the first name match the same pattern as the rest. Each name
                // runs from an '&' to the next '=', so "a=1&b=2" gives [a, b].
                Matcher m = PARAM_NAMES.matcher("&" +parts[1]);
                while(m.find()) {
                    try {
                        result.queryParameters.add(URLDecoder.decode(m.group(1), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        throw new RuntimeException("UTF-8 Not Supported?", e);
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Internal utility. Build parameters instance with the consumer key and signature method loaded in
     * 
     * @param consumerKey
     * @param signatureMethod
     * @return Parameters instance
     */
    private static OAuthParameters getDefaultParameters(String consumerKey, String signatureMethod) {

        OAuthParameters result = new OAuthParameters();
        result.setOauthConsumerKey(consumerKey);
        result.setOauthSignatureMethod(signatureMethod);
        
        // OAuth callback is ignored by our launch code so can be anything
        result.setOauthCallback("about:blank");
        
        // OAuth version we currently support
        result.setOauthVersion("1.0");
        return result;
    }


    /**
     * Replace reserved HTML characters with their equivalent entities. Must be applied to values
     * before inserting into attribute value to enusure value is recoved correctly later by
     * document parser.
     * 
     * @param value
     * @return
     */
    private static String fixupReservedCharacters(String value) {
        if (value != null) {
            // '&' is replaced first so the '&' of entities added by later steps is not escaped
            // again. Null becomes "".
            value = value.replaceAll("&", "&amp;");
            value = value.replaceAll("\"", "&quot;");
            value = value.replaceAll("'", "&apos;");
            value = value.replaceAll("<", "&lt;");
            value = value.replaceAll(">", "&gt;");

        } else {
            value = "";
        }
        return value;
    }

    /**
     * Escape backslashes and single apostrophes or they get interpreted as the end of the
     * JavaScript string, and '<' so the value cannot close the script element.
     * @param value
     * @return
     */
    private static String fixupJavaScriptCharacters(String value) {
        // Backslashes are doubled first so the backslashes added for quotes are not doubled again.
        // For example, a'b becomes a\'b and < becomes \x3C. The value must not be null.
        return value.replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'").replaceAll("<", "\\\\x3C");
    }
    
    
    /**
     * Crude example of how to use the launcher.
     * @throws EncryptionException
     */
    private static final void usageExample() throws EncryptionException {
        // The secret is random, so the printed form only shows the layout and cannot be verified.
        OAuthSecret secret = new OAuthSecret(RandomGenerator.generateSecret()); 
        String consumerKey="myConsumerKey";
        OAuthLaunchBuilder builder = new OAuthLaunchBuilder(consumerKey, secret);
        builder.setURI("http://localhost/mywebapp/oauth");
        builder.addParameter("AnyParameter", "AnyValue");
        builder.addParameter("AnotherParameter", "AnotherValue");
        String HTML = builder.buildHTML();
        System.out.println(HTML);
    }
    
    public static void main(String[] args) throws Exception {
        usageExample();
    }
}
