/*
 * Exercises the static helpers of DestinyServerImpl with JUnit 3: loadProps parsing text from a
 * Reader, replaceTokensPropertiesHelper expanding ${NAME} tokens, isEncryptedPropertyValue, and
 * loadSystemProperties reading a properties file. Each test builds its own Properties and inputs,
 * so the tests share no fixture. The one piece of shared state is the JVM system property set by
 * the system-property token test. File-based tests write a temp file in windows-1252 through
 * FileHelper, load it, assert on the resulting Properties and then delete the file. main runs the
 * whole suite through the JUnit text runner.
 */
package com.lanvalix.fsc.jbosshelper.boot;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.crypto.EncryptionUtil;
import com.lanvalix.fsc.crypto.FSCBase64;

import java.io.File;
import java.io.StringReader;
import java.security.Key;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Properties;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class DestinyServerImplTest extends TestCase {

    /**
     * TestRunner builds one instance per test method and passes the method name here, which
     * TestCase uses to pick the method to run.
     */
    public DestinyServerImplTest(String Name_) {
        super(Name_);
    }

    /**
     * Left empty because every test creates its own Properties and temp files, so there is nothing
     * to prepare or undo between cases.
     */
    @Override
    protected void setUp() {
        // nothing
    }

    @Override
    protected void tearDown() {
        // nothing 
    }
    
    public void testLoadProperties() throws Exception {
        // Non-ASCII characters; the test checks that they come back from loadProps unchanged, and
        // no charset is involved because a Reader supplies characters rather than bytes.
        String ARABIC_PASSWORD = "\u00d8\u00a7\u00d9\u201e\u00d8\u00b9\u00d8\u00b1\u00d8\u00a8\u00d9\u0160\u00d8\u00a9"; 
        String JDBC_URL = "jdbc:jtds:sqlserver://127.0.0.1/test_destiny;instance=destiny;appName=Destiny";
        // One line per parsing case: comment, blank line, empty value, plain value, spaces around
        // '=', non-ASCII value, a URL holding extra ':' and '=', a key with a leading space and an
        // empty value, and a line with no '=' at all.
        final String DATA = ""
                + "# Comment\n"
                + "\n"
                + "DB_PORT=\n"
                + "DB_IP=127.0.0.1\n"
                + "KEY = VALUE\n"
                + "DB_PASSWORD=" + ARABIC_PASSWORD + "\n"
                + "JDBC_URL=" + JDBC_URL + "\n"
                + " SPACE = \n"
                + " LINE WITHOUT AN EQUALS\n";
        Properties props = DestinyServerImpl.loadProps(new StringReader(DATA));
        // Six entries: DB_PORT, DB_IP, KEY, DB_PASSWORD, JDBC_URL and SPACE. The comment, the
        // blank line and the line without '=' add nothing, so loadProps drops such a line instead
        // of taking its first word as a key, as java.util.Properties.load would.
        assertEquals(6, props.size());
        assertEquals("", props.get("DB_PORT"));
        assertEquals("127.0.0.1", props.get("DB_IP"));
        // "KEY = VALUE" shows that spaces on both sides of '=' are trimmed from both the key and
        // the value.
        assertEquals("VALUE", props.get("KEY"));
        // The URL holds more '=' characters after the first, so only the first '=' on a line
        // splits key from value.
        assertEquals(JDBC_URL, props.get("JDBC_URL"));
        assertEquals(ARABIC_PASSWORD, props.get("DB_PASSWORD"));
        // " SPACE = " yields key "SPACE" with an empty value, so both the leading space and the
        // trailing space are trimmed.
        assertEquals("", props.get("SPACE"));
    }
    
     /**
     * Test whether property can handle escaped values like JDBC_URL
     * @throws Exception 
     */
    public void testLoadPropertiesEscapedJDBC_URL() throws Exception {
        // Each Java "\\" becomes one backslash in the data, so the file text reads like output of
        // Properties.store, for example "jdbc\:jtds".
        String JDBC_URL = "jdbc\\:jtds\\:sqlserver\\://127.0.0.1/test_destiny;instance\\=destiny;appName\\=Destiny";
        String EXPECTED_JDBC_URL = "jdbc:jtds:sqlserver://127.0.0.1/test_destiny;instance=destiny;appName=Destiny";
        final String DATA = ""
                + "JDBC_URL=" + JDBC_URL + "\n";
        Properties props = DestinyServerImpl.loadProps(new StringReader(DATA));
        // A single entry shows that the escaped '=' characters inside the value neither split it
        // nor start another key; loadProps drops the backslashes and keeps ':' and '='.
        assertEquals(1, props.size());
        assertEquals(EXPECTED_JDBC_URL, props.get("JDBC_URL"));
    }

    /**
     * Test whether password that is symbols like '}&^$}-{+)' is unmodified
     * @throws Exception 
     */
    public void testReplaceTokensPropertiesHelper_Symbols() throws Exception {
        // Set the password value to a bunch of symbols
        final String SYMBOLS = "!@#$%^&*()_-+=[] {}\\\\|?/.,><:;`~'\\\"";       
        Properties props = new Properties();    
        // The symbols are put in the middle, then at the start and then at the end of the value.
        // Each time the helper's result must equal its input. SYMBOLS holds '$' and braces but
        // never the pair "${", so no token can form.
        String password = "pass" + SYMBOLS + "word";
        props.put("DB_PASSWORD", password);
        String value = DestinyServerImpl.replaceTokensPropertiesHelper(password, props, true, new HashSet<String>());
        assertEquals("value", password, value);
        password = SYMBOLS + "password";
        props.put("DB_PASSWORD", password);
        value = DestinyServerImpl.replaceTokensPropertiesHelper(password, props, true, new HashSet<String>());
        assertEquals("value", password, value);
        password = "password" + SYMBOLS;
        props.put("DB_PASSWORD", password);
        value = DestinyServerImpl.replaceTokensPropertiesHelper(password, props, true, new HashSet<String>());
        assertEquals("value", password, value);
    }
    
    /**
     * Test whether property containing a $ is unmodified
     * @throws Exception 
     */
    public void testReplaceTokensPropertiesHelper_DollarSign() throws Exception {
        // Set the password value to a string that contains a $     
        Properties props = new Properties();    
        // A '$' not followed by '{' is literal text, so "DE$TINY" comes back as it went in.
        String password = "DE$TINY";
        props.put("DB_PASSWORD", password);
        String value = DestinyServerImpl.replaceTokensPropertiesHelper(password, props, true, new HashSet<String>());
        assertEquals("value", password, value);
    }
    
    /**
     * Test whether property starting or ending with a $ is unmodified
     * @throws Exception 
     */
    public void testReplaceTokensPropertiesHelper_DollarSignAtStart() throws Exception {
        // Set the password value to a string that contains a $     
        Properties props = new Properties();    
        // Same rule when '$' is the first character of the value.
        String password = "$TINY";
        props.put("DB_PASSWORD", password);
        String value = DestinyServerImpl.replaceTokensPropertiesHelper(password, props, true, new HashSet<String>());
        assertEquals("value", password, value);
    }
    
    /**
     * Test whether property starting or ending with a $ is unmodified
     * @throws Exception 
     */
    public void testReplaceTokensPropertiesHelper_DollarSignAtEnd() throws Exception {
        // Set the password value to a string that contains a $     
        Properties props = new Properties();    
        // Same rule when '$' is the last character, with nothing after it to start a token.
        String password = "TINY$";
        props.put("DB_PASSWORD", password);
        String value = DestinyServerImpl.replaceTokensPropertiesHelper(password, props, true, new HashSet<String>());
        assertEquals("value", password, value);
    }
    
    public void testReplaceTokensPropertiesHelper_Keystore() throws Exception {
        Properties props = new Properties();
        // SET TEST data
        props.put("KEYSTORE_PATH", "${FSC_DESTINY_HOME}/jboss/server/destiny/conf/destiny.keystore");
        props.put("FSC_DESTINY_HOME", "D:/deploy/FSC-Destiny");
        // Call and assert
        String value = DestinyServerImpl.replaceTokensPropertiesHelper("${FSC_DESTINY_HOME}/jboss/server/destiny/conf/destiny.keystore", props, true, new HashSet<String>());
        assertEquals("value", "D:/deploy/FSC-Destiny/jboss/server/destiny/conf/destiny.keystore", value);
    }
    
    public void testReplaceTokensPropertiesHelper_TokenReplace() throws Exception {
        // SET TEST data
        Properties props = new Properties();       
        props.put("OLD_IP", "${NEW_IP}");
        props.put("NEW_IP", "127.0.0.1");
        String value = DestinyServerImpl.replaceTokensPropertiesHelper("${NEW_IP}", props, true, new HashSet<String>());
        assertEquals("value", "127.0.0.1", value);
    }
    
    public void testReplaceTokensPropertiesHelper_TokenReplace_SystemProperty() throws Exception {
        // SET TEST data 
        Properties props = new Properties();       
        props.put("OLD_IP", "${NEW_IP}");
        // NEW_IP is set only as a JVM system property, so a name missing from props must fall back
        // to System properties. It stays set for the rest of the JVM run.
        System.setProperty("NEW_IP", "127.0.0.1");
        String value = DestinyServerImpl.replaceTokensPropertiesHelper("${NEW_IP}", props, true, new HashSet<String>());    
        assertEquals("value", "127.0.0.1", value);
    }
    
    public void testReplaceTokensPropertiesHelper_MultipleTokenReplace() throws Exception {
        // SET TEST data 
        Properties props = new Properties();       
        props.put("OLD_IP", "${NEW_IP}${NEW_PORT}$FART");
        props.put("NEW_IP", "127.0.0.1");
        props.put("NEW_PORT", ":1433");
        String value = DestinyServerImpl.replaceTokensPropertiesHelper("${NEW_IP}${NEW_PORT}$FART", props, true, new HashSet<String>());    
        assertEquals("value", "127.0.0.1:1433$FART", value);
    }
    
    public void testReplaceTokensPropertiesHelper_CircularReference() throws Exception {
        // SET TEST data 
        Properties props = new Properties();       
        props.put("OLD_IP", "${NEW_IP}");
        props.put("NEW_IP", "${OLD_IP}");
        try {
            // NEW_IP points to OLD_IP and back again. Even with null passed as the visited-name
            // set, the helper is expected to detect the loop and throw ParseException rather than
            // recurse without end.
            DestinyServerImpl.replaceTokensPropertiesHelper("${NEW_IP}", props, true, null);
            fail("Expected ParseException");
        } catch (ParseException ex) {
            // SUCCESS
        } 
    }
    
    public void testReplaceTokensPropertiesHelper_NoReplace() throws Exception {
        // SET TEST data 
        Properties props = new Properties();    
        String password = "PASSWORD"; 
        props.put("DB_PASSWORD", password);
        // A value with no '$' passes through unchanged.
        String value = DestinyServerImpl.replaceTokensPropertiesHelper(password, props, true, new HashSet<String>());
        assertEquals("value", password, value);
    }
    
    public void testLoadSystemProperties_CanDeleteAfterMethodCallFinishes() throws Exception {
        // The delete assert passes only when delete succeeds after loading. If
        // loadSystemProperties left its stream open, that could fail on platforms that lock open
        // files.
        File propsDotPropsFileHandle = FileHelper.createTempFile("props", ".props");
        Properties props = new Properties();
        FileHelper.write("key=value", propsDotPropsFileHandle, "windows-1252", false);       
        DestinyServerImpl.loadSystemProperties(propsDotPropsFileHandle.getAbsolutePath(), props, false);
        assertEquals(true, propsDotPropsFileHandle.delete());                  
    }    
    
     public void testLoadSystemProperties_IgnoresTrailingWhiteSpace() throws Exception {
        File propsFile = null;
        try {
            propsFile = FileHelper.createTempFile("props", ".props");
            Properties props = new Properties();
            // The first write passes false and the later ones pass true, so the three CRLF-ended
            // lines end up together in one file.
            FileHelper.write("propWithTrailingWhiteSpace=value \r\n", propsFile, "windows-1252", false);  
            FileHelper.write("propWithLeadingWhiteSpace= value\r\n", propsFile, "windows-1252", true);  
            FileHelper.write("propWithWhiteSpaceInTheMiddle=value value\r\n", propsFile, "windows-1252", true);  
            // Values lose leading and trailing spaces but keep inner ones: "value " and " value"
            // both load as "value", while "value value" is kept whole.
            DestinyServerImpl.loadSystemProperties(propsFile.getAbsolutePath(), props, false);
            assertEquals("value", props.get("propWithTrailingWhiteSpace"));  
            assertEquals("value", props.get("propWithLeadingWhiteSpace"));  
            assertEquals("value value", props.get("propWithWhiteSpaceInTheMiddle"));  
        } finally {
            FileHelper.deleteNoThrow(propsFile); 
        }
     }  
     
     /**
      * Besides the raw DB_PASSWORD, loading adds DB_PASSWORD_XML_SAFE, in which '&' becomes
      * "&amp;". The raw value keeps its '&'.
      */
     public void testLoadSystemProperties_createsXMLSafeDbPassword() throws Exception {
        File propsFile = null;
        try {
            propsFile = FileHelper.createTempFile("props", ".props");
            Properties props = new Properties();
            // The trailing space is trimmed before the XML-safe copy is made, so both assertions
            // below see the value without it.
            FileHelper.write("DB_PASSWORD=pass&word \r\n", propsFile, "windows-1252", false);  
            DestinyServerImpl.loadSystemProperties(propsFile.getAbsolutePath(), props, false);
            assertEquals("pass&word", props.get("DB_PASSWORD"));  
            assertEquals("pass&amp;word", props.get("DB_PASSWORD_XML_SAFE"));  
        } finally {
            FileHelper.deleteNoThrow(propsFile); 
        }
     } 
     
    public void testLoadSystemProperties_EncryptedDbPasswords() throws Exception {
        File propsFile = null;
        try {
            // init data
            String passKey = new String("<KEY_PREFIX>DB_PASSWORD<KEY_SUFFIX>");
            String passKeyRO = new String("<KEY_PREFIX>DB_RO_PASSWORD<KEY_SUFFIX>");
            String passKeySA = new String("<KEY_PREFIX>SA_PASSWORD<KEY_SUFFIX>");
            String passKey2 = new String("<KEY_PREFIX>db.password<KEY_SUFFIX>");
            String passKeyRO2 = new String("<KEY_PREFIX>db.readonly.password<KEY_SUFFIX>");
            String passKeySA2 = new String("<KEY_PREFIX>db.sa.password<KEY_SUFFIX>");
            String plain = "pass&word";
            String plainRO = "read&only&bobo";
            String plainSA = "sa&bobo";
            String plain2 = "pass&word2";
            String plainRO2 = "read&only&bobo2";
            String plainSA2 = "sa&bobo2";
            // create file
            propsFile = FileHelper.createTempFile("props", ".props");
            Properties props = new Properties();

            // generate keys and encrypted values
            Key key = EncryptionUtil.generateAESKey(passKey);
            // Encrypted form: the plain text is AES-encrypted with a key built from a string that
            // names the property, the result is Base64-encoded from its UTF-8 bytes and wrapped in
            // "$ENC{" and "}".
            String encryptedValue = "$ENC{" + FSCBase64.encode(EncryptionUtil.encryptDataWithAES(plain, key).getBytes("UTF-8")) + "}";
            Key keyRO = EncryptionUtil.generateAESKey(passKeyRO);
            String encryptedValueRO = "$ENC{" + FSCBase64.encode(EncryptionUtil.encryptDataWithAES(plainRO, keyRO).getBytes("UTF-8")) + "}";
            Key keySA = EncryptionUtil.generateAESKey(passKeySA);
            String encryptedValueSA = "$ENC{" + FSCBase64.encode(EncryptionUtil.encryptDataWithAES(plainSA, keySA).getBytes("UTF-8")) + "}";

            // A second group uses dotted property names, each with a key built from its own name
            // string, so the loader must decrypt both naming styles.
            Key key2 = EncryptionUtil.generateAESKey(passKey2);
            String encryptedValue2 = "$ENC{" + FSCBase64.encode(EncryptionUtil.encryptDataWithAES(plain2, key2).getBytes("UTF-8")) + "}";
            Key keyRO2 = EncryptionUtil.generateAESKey(passKeyRO2);
            String encryptedValueRO2 = "$ENC{" + FSCBase64.encode(EncryptionUtil.encryptDataWithAES(plainRO2, keyRO2).getBytes("UTF-8")) + "}";
            Key keySA2 = EncryptionUtil.generateAESKey(passKeySA2);
            String encryptedValueSA2 = "$ENC{" + FSCBase64.encode(EncryptionUtil.encryptDataWithAES(plainSA2, keySA2).getBytes("UTF-8")) + "}";

            // test initial assertions
            assertNotSame(plain, encryptedValue);
            // isEncryptedPropertyValue tells the wrapped values from the plain ones before
            // anything is written to the file.
            assertFalse(DestinyServerImpl.isEncryptedPropertyValue(plain));
            assertTrue(DestinyServerImpl.isEncryptedPropertyValue(encryptedValue));
            assertNotSame(plainRO, encryptedValueRO);
            assertFalse(DestinyServerImpl.isEncryptedPropertyValue(plainRO));
            assertTrue(DestinyServerImpl.isEncryptedPropertyValue(encryptedValueRO));
            assertNotSame(plainSA, encryptedValueSA);
            assertFalse(DestinyServerImpl.isEncryptedPropertyValue(plainSA));
            assertTrue(DestinyServerImpl.isEncryptedPropertyValue(encryptedValueSA));
            assertNotSame(plain2, encryptedValue2);
            assertFalse(DestinyServerImpl.isEncryptedPropertyValue(plain2));
            assertTrue(DestinyServerImpl.isEncryptedPropertyValue(encryptedValue2));
            assertNotSame(plainRO2, encryptedValueRO2);
            assertFalse(DestinyServerImpl.isEncryptedPropertyValue(plainRO2));
            assertTrue(DestinyServerImpl.isEncryptedPropertyValue(encryptedValueRO2));
            assertNotSame(plainSA2, encryptedValueSA2);
            assertFalse(DestinyServerImpl.isEncryptedPropertyValue(plainSA2));
            assertTrue(DestinyServerImpl.isEncryptedPropertyValue(encryptedValueSA2));

            // write encrypted values to properties file
            FileHelper.write("DB_PASSWORD=" + encryptedValue + " \r\n", propsFile, "windows-1252", false);
            FileHelper.write("DB_RO_PASSWORD=" + encryptedValueRO + " \r\n", propsFile, "windows-1252", true);
            FileHelper.write("SA_PASSWORD=" + encryptedValueSA + " \r\n", propsFile, "windows-1252", true);
            FileHelper.write("db.password=" + encryptedValue2 + " \r\n", propsFile, "windows-1252", true);
            FileHelper.write("db.readonly.password=" + encryptedValueRO2 + " \r\n", propsFile, "windows-1252", true);
            FileHelper.write("db.sa.password=" + encryptedValueSA2 + " \r\n", propsFile, "windows-1252", true);

            // load properties
            DestinyServerImpl.loadSystemProperties(propsFile.getAbsolutePath(), props, false);

            // assert plain text password values are correct
            assertEquals(plain, props.get("DB_PASSWORD"));
            // The XML-safe copy is built from the decrypted password, so it holds "pass&amp;word"
            // and not an escaped form of the ciphertext.
            assertEquals("pass&amp;word", props.get("DB_PASSWORD_XML_SAFE"));
            assertEquals(plainRO, props.get("DB_RO_PASSWORD"));
            assertEquals(plainSA, props.get("SA_PASSWORD"));
            assertEquals(plain2, props.get("db.password"));
            assertEquals(plainRO2, props.get("db.readonly.password"));
            assertEquals(plainSA2, props.get("db.sa.password"));
        } finally {
            FileHelper.deleteNoThrow(propsFile);
        }
     } 
      
     public void testLoadSystemProperties_InvalidEncryptedDbPassword() throws Exception {
        File propsFile = null;
        try {
            // init data
            String plain = "pass&word";
            // create file
            propsFile = FileHelper.createTempFile("props", ".props");
            Properties props = new Properties();

            // generate invalid encrypted value
            String encryptedValue = "$ENC{barfbarf&barfbarfbarfbarfbarf}";
            
            // assert initial setup
            assertNotSame(plain, encryptedValue);
            assertFalse(DestinyServerImpl.isEncryptedPropertyValue(plain));
            assertTrue(DestinyServerImpl.isEncryptedPropertyValue(encryptedValue));
            
            // write values to properties file
            FileHelper.write("DB_PASSWORD=" + encryptedValue + " \r\n", propsFile, "windows-1252", false);
         
            // load properties
            DestinyServerImpl.loadSystemProperties(propsFile.getAbsolutePath(), props, false);

            // assert password values are unchanged
            assertEquals(encryptedValue, props.get("DB_PASSWORD"));
            assertEquals("$ENC{barfbarf&amp;barfbarfbarfbarfbarf}", props.get("DB_PASSWORD_XML_SAFE"));
        } finally {
            FileHelper.deleteNoThrow(propsFile);
        }
     }

   /**
     * Stand alone test runner
     * 
     * @param args_ - ignored
     */
    public static void main(String[] args_) {
        // Runs every test method of this class by class name, outside any IDE or build tool.
        String[] testCaseName = { DestinyServerImplTest.class.getName() };
        TestRunner.main(testCaseName);
    }

}
