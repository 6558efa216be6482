package com.lanvalix.fsc.crypto.oauth;

import com.lanvalix.fsc.cache.impl.infinispan.InfinispanCacheProvider;
import com.lanvalix.fsc.crypto.EncryptionException;
import com.lanvalix.fsc.crypto.EncryptionUtil;
import com.lanvalix.fsc.crypto.oauth.OAuthSignatureValidator.RequestVO;
import com.lanvalix.fsc.crypto.oauth.OAuthSignatureValidator.ValidationResult;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.KeyPair;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;

/**
 * A launch form built by OAuthLaunchBuilder is posted, as a browser would post it, to
 * OAuthSignatureValidator.
 */
public class OAuthLaunchValidationTest extends TestCase {

    private static final String LAUNCH_URL = "http://127.0.0.1:8080/app/launch";
    private static final Pattern INPUT = Pattern.compile("<input type='[a-z]+' name='([^']*)' value='([^']*)'");

    /** The fields a browser posts from the launch page's form. */
    private static Map<String, String[]> postedFields(String html) {
        Map<String, String[]> result = new LinkedHashMap<String, String[]>();
        Matcher m = INPUT.matcher(html);
        while (m.find()) {
            String value = m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&apos;", "'").replace("&quot;", "\"").replace("&amp;", "&");
            String[] old = result.get(m.group(1));
            String[] values = old == null ? new String[1] : Arrays.copyOf(old, old.length + 1);
            values[values.length - 1] = value;
            result.put(m.group(1), values);
        }
        return result;
    }

    private static String runMain(Class<?> program) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            program.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        } finally {
            System.setOut(out);
        }
        return buffer.toString("UTF-8");
    }

    public void testMainsPrintTheirExamples() throws Exception {
        String launch = runMain(OAuthLaunchBuilder.class);
        assertTrue(launch, launch.contains("<form action='http://localhost/mywebapp/oauth'"));
        assertEquals("AnyValue", postedFields(launch).get("AnyParameter")[0]);
        assertNotNull(postedFields(launch).get("oauth_signature"));

        assertEquals("Must return error to caller: Error code=400", runMain(OAuthSignatureValidator.class).trim());
    }

    public void testHmacLaunchValidatesOnceUnderStrictNonces() throws Exception {
        OAuthSecret secret = new OAuthSecret(RandomGenerator.generateSecret());
        OAuthLaunchBuilder builder = new OAuthLaunchBuilder("consumer-1", secret);
        builder.setURI(LAUNCH_URL).addParameter("user", "ann & <bob>").addParameter("user", "o'neil");
        Map<String, String[]> fields = postedFields(builder.buildHTML());
        assertEquals(2, fields.get("user").length);

        OAuthSignatureValidator.registerCacheProvider(new InfinispanCacheProvider());
        OAuthSignatureValidator validator = new OAuthSignatureValidator(secret, new ValidationOptions(ValidationOptions.NonceHandling.STRICT, false, 5));
        ValidationResult result = validator.validateSignature(new RequestVO("POST", LAUNCH_URL, null, fields));
        assertTrue(result.buildDebugString(), result.isSuccess());

        // The nonce cache stores asynchronously, so a replay may pass only until the entry lands.
        ValidationResult replay = result;
        for (int i = 0; i < 50 && replay.isSuccess(); i++) {
            Thread.sleep(100);
            replay = validator.validateSignature(new RequestVO("POST", LAUNCH_URL, null, fields));
        }
        assertEquals(ValidationResult.RESULT_CODE_REUSED_NONCE.getCause(), replay.getCause());
        assertEquals(401, replay.getHttpStatusCode());
    }

    public void testRsaLaunchValidatesWithThePublicKey() throws Exception {
        KeyPair keys = EncryptionUtil.generateRSAKeyPair();
        OAuthLaunchBuilder builder = new OAuthLaunchBuilder("consumer-2", keys.getPrivate());
        builder.setURI(LAUNCH_URL).setMethod(OAuthLaunchBuilder.Method.POST).addParameter("course", "7");
        Map<String, String[]> fields = postedFields(builder.buildHTML());

        ValidationOptions options = new ValidationOptions(ValidationOptions.NonceHandling.NONE, true, 5);
        assertTrue(new OAuthSignatureValidator(keys.getPublic(), options).validateSignature(new RequestVO("POST", LAUNCH_URL, null, fields)).isSuccess());
        KeyPair other = EncryptionUtil.generateRSAKeyPair();
        assertFalse(new OAuthSignatureValidator(other.getPublic(), options).validateSignature(new RequestVO("POST", LAUNCH_URL, null, fields)).isSuccess());
    }

    public void testLaunchUrlWithAnEqualsSignInAQueryValueValidates() throws Exception {
        OAuthSecret secret = new OAuthSecret("s3cret");
        String url = LAUNCH_URL + "?ticket=YWI=";
        Map<String, String[]> fields = postedFields(new OAuthLaunchBuilder("consumer-5", secret).setURI(url).buildHTML());
        // the servlet's parameters hold the query's pairs too
        fields.put("ticket", new String[] { "YWI=" });
        OAuthSignatureValidator validator = new OAuthSignatureValidator(secret, new ValidationOptions(ValidationOptions.NonceHandling.NONE, false, 5));
        ValidationResult result = validator.validateSignature(new RequestVO("POST", url, null, fields));
        assertTrue(result.buildDebugString(), result.isSuccess());
    }

    public void testRejectedLaunches() throws Exception {
        OAuthSecret secret = new OAuthSecret("s3cret");
        OAuthSignatureValidator validator = new OAuthSignatureValidator(secret, new ValidationOptions(ValidationOptions.NonceHandling.NONE, false, 5));
        OAuthLaunchBuilder builder = new OAuthLaunchBuilder("consumer-3", secret).setURI(LAUNCH_URL).addParameter("grade", "5");

        Map<String, String[]> tampered = postedFields(builder.buildHTML());
        tampered.put("grade", new String[] { "6" });
        assertEquals(ValidationResult.RESULT_CODE_SIGNATURE_VALIDATION.getCause(), validator.validateSignature(new RequestVO("POST", LAUNCH_URL, null, tampered)).getCause());

        Map<String, String[]> stale = postedFields(builder.buildHTML());
        stale.put("oauth_timestamp", new String[] { Long.toString(System.currentTimeMillis() / 1000L - 3600) });
        assertEquals(ValidationResult.RESULT_CODE_OUTSIDE_OF_TIMESTAMP.getCause(), validator.validateSignature(new RequestVO("POST", LAUNCH_URL, null, stale)).getCause());

        Map<String, String[]> unsigned = postedFields(builder.buildHTML());
        unsigned.remove("oauth_signature");
        assertEquals(400, validator.validateSignature(new RequestVO("POST", LAUNCH_URL, null, unsigned)).getHttpStatusCode());

        Map<String, String[]> wrongSecret = postedFields(builder.buildHTML());
        assertFalse(new OAuthSignatureValidator(new OAuthSecret("other"), new ValidationOptions(ValidationOptions.NonceHandling.NONE, false, 5))
                .validateSignature(new RequestVO("POST", LAUNCH_URL, null, wrongSecret)).isSuccess());
    }

    public void testNonceHandlingNeedsACacheProvider() throws Exception {
        OAuthSecret secret = new OAuthSecret("s3cret");
        Map<String, String[]> fields = postedFields(new OAuthLaunchBuilder("consumer-4", secret).setURI(LAUNCH_URL).buildHTML());
        OAuthSignatureValidator.registerCacheProvider(null);
        try {
            new OAuthSignatureValidator(secret).validateSignature(new RequestVO("POST", LAUNCH_URL, null, fields));
            fail("LOOSE nonce handling without a CacheProvider must throw");
        } catch (EncryptionException expected) {
        }
    }
}
