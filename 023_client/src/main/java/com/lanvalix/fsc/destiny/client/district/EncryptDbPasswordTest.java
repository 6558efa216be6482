/*
 * Checks how EncryptDbPassword.encryptDbPassword rewrites a key=value properties file in place
 * when the file's path is the only element of its argument array. Most tests write a file, run the
 * tool, read the lines back as windows-1252 and assert what changed. The listed password
 * properties should become $ENC{...} around Base64 text that decrypts with an AES key built from
 * that property's name, and all other lines should stay the same. Other cases cover bad argument
 * counts, missing, empty or password-free files, values already wrapped or empty, and turning
 * encryption off through ENCRYPT_PASSWORDS as a system property or as a line in the file. suite()
 * builds the shared BaseTestSetup, and the tests that set system properties use it through
 * trackAdds, add and removeAdds.
 */
package com.lanvalix.fsc.destiny.client.district;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.crypto.EncryptionUtil;
import com.lanvalix.fsc.crypto.FSCBase64;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.EncryptionHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.security.Key;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public final class EncryptDbPasswordTest extends DestinyTestCase
{
        
    /** Logger for this class */
    static Logger logger = Logger.getLogger(EncryptDbPasswordTest.class);

    public final static String TEST_ALL_TEST_TYPE = "UNIT";
    
    /**
     * Shared by all tests and assigned only in suite(). The tests that call trackAdds, add or
     * removeAdds depend on suite() having run first, because otherwise this field is still null.
     */
    private static BaseTestSetup setup = null;
    
    // constructor
    public EncryptDbPasswordTest(String Name_)
    {
        super(Name_);
    }
    
    @Override
    protected void setUp() throws Exception
    {
        super.setUp();
    }
    
    @Override
    protected void tearDown() throws Exception
    {
        super.tearDown();
    }

    
    /**
     * Test invalid parameters to the test...
     * @throws Exception
     */
    public void testDbPassword_IncorrectParams() throws Exception
    {
        // should return without issue
        EncryptDbPassword.encryptDbPassword(new String[0]);
        
        // should return without issue
        EncryptDbPassword.encryptDbPassword(new String[] {"bobo1", "bobo2"});
    }
    
    /**
     * Test when the file doesn't exist...
     * @throws Exception
     */
    public void testDbPassword_FileDoesNotExist() throws Exception
    {
        // should return without any errors
        EncryptDbPassword.encryptDbPassword(new String[] {"bobo1"});
    }
    
    /**
     * Test when the file is empty...
     * @throws Exception
     */
    public void testDbPassword_EmptyFile() throws Exception
    {
        File f = null;
        
        try
        {
            // create an empty file
            f = new File("empty_test_file");
            // The name is relative to the working directory, and createNewFile does not truncate a
            // file that already exists. The delete in the finally block is what lets the next run
            // start from an empty file.
            f.createNewFile();
            
            // should return without any errors
            EncryptDbPassword.encryptDbPassword(new String[] {f.getAbsolutePath()});
            
            // verify empty..
            String[] lines = FileHelper.readAllLinesFromFile(f, "windows-1252");
            // Zero lines read back means the tool wrote nothing, not even a DB_PASSWORD line, into
            // a file that had none.
            assertEquals(0, lines.length);
            
        } finally
        {
            // This runs whether or not the assertions pass. f is still null only if the File
            // constructor itself failed.
            if (f != null) FileHelper.deleteNoThrow(f); 
        }
    }
    
    /**
     * Test when the file doesn't have DB_PASSWORD...
     * @throws Exception
     */
    public void testDbPassword_NoPassword() throws Exception
    {
        File f = null;
        
        try
        {
            // Neither key is DB_PASSWORD, so the expected result is both lines unchanged and in
            // the same order.
            String[] original = new String[] 
            {
                "NOT_PASSWORD=bobo",
                "BOBO=billy"
            };
            
            // create a file
            f = FileHelper.createTempBarcodeFile(original);
            
            // should return without any errors
            EncryptDbPassword.encryptDbPassword(new String[] {f.getAbsolutePath()});
            
            // verify no change..
            String[] lines = FileHelper.readAllLinesFromFile(f, "windows-1252");
            // A matching line count shows that nothing was added or removed; the two equality
            // checks then rule out any edits or reordering.
            assertEquals(original.length, lines.length);
            assertEquals(original[0], lines[0]);
            assertEquals(original[1], lines[1]);
            
        } finally
        {
            if (f != null) FileHelper.deleteNoThrow(f); 
        }
    }
    
    /**
     * Test when the file has a DB_PASSWORD that is not encrypted...
     * @throws Exception
     */
    public void testDbPassword_NotEncryptedPassword() throws Exception
    {
        File f = null;
        
        try
        {
            // Characters such as #, $, & and parentheses are mixed in so the round trip shows they
            // survive encryption and the rewrite of the line.
            String plaintext = "NotC1rcC@ta#$%^&*()";
            
            String[] original = new String[] 
            {
                "NOT_PASSWORD=bobo",
                "DB_PASSWORD=" + plaintext
            };
            
            // create a file
            f = FileHelper.createTempBarcodeFile(original);
            
            // should return without any errors
            EncryptDbPassword.encryptDbPassword(new String[] {f.getAbsolutePath()});
            
            // verify the other line is unchanged..
            String[] lines = FileHelper.readAllLinesFromFile(f, "windows-1252");
            assertEquals(original.length, lines.length);
            assertEquals(original[0], lines[0]);

            // verify encrypted..
            String encrypted = lines[1].substring(lines[1].indexOf('=') + 1);
            // The value is taken after the first '=', so any '=' inside the encoded text stays
            // part of the value. It must start with $ENC{ and end with }.
            assertTrue(encrypted.startsWith("$ENC{"));
            assertTrue(encrypted.endsWith("}"));
            
            // verify the encrypted...
            Key passKey = EncryptionUtil.generateAESKey("ri9&DB_PASSWORDes%^");
            // The key is rebuilt from the property name placed between a fixed prefix and suffix.
            // The loop tests below use the same recipe for every name in encryptingProperties.
            String decrypted = EncryptionUtil.decryptDataWithAES(FSCBase64.decodeToString(encrypted.replace("$ENC{", "").replace("}", "")), passKey);
            // Strip the wrapper, Base64-decode, then AES-decrypt. An exact match with the input
            // shows the stored value turns back into the original plaintext.
            assertEquals(plaintext, decrypted);
            
        } finally
        {
            if (f != null) FileHelper.deleteNoThrow(f); 
        }
    }   
    
    /**
     * Test when the file has an already encrypted password...
     * @throws Exception
     */
    public void testDbPassword_AlreadyEncryptedPassword() throws Exception
    {
        File f = null;
        
        try
        {
            // The value is already in $ENC{...} form, so the tool is expected to leave it alone
            // rather than wrap it a second time.
            String[] original = new String[] 
            {
                "NOT_PASSWORD=bobo",
                "DB_PASSWORD=$ENC{T05XQWtZZzRfX3QzZUMtS2NhLWgwX0l2ZER3QWdEQWM4akpacllTc1BIcw}"
            };
            
            // create a file
            f = FileHelper.createTempBarcodeFile(original);
            
            // should return without any errors
            EncryptDbPassword.encryptDbPassword(new String[] {f.getAbsolutePath()});
            
            // verify no change..
            String[] lines = FileHelper.readAllLinesFromFile(f, "windows-1252");
            // Comparing both lines exactly also catches a re-encryption, because that would change
            // the second line.
            assertEquals(original.length, lines.length);
            assertEquals(original[0], lines[0]);
            assertEquals(original[1], lines[1]);
            
        } finally
        {
            if (f != null) FileHelper.deleteNoThrow(f); 
        }
    }
    
    /**
     * Test when the file has an empty password...
     * @throws Exception
     */
    public void testDbPassword_EmptyPassword() throws Exception
    {
        File f = null;
        
        try
        {
            // An empty value after '=' is expected to stay empty rather than be encrypted.
            String[] original = new String[] 
            {
                "NOT_PASSWORD=bobo",
                "DB_PASSWORD="
            };
            
            // create a file
            f = FileHelper.createTempBarcodeFile(original);
            
            // should return without any errors
            EncryptDbPassword.encryptDbPassword(new String[] {f.getAbsolutePath()});
            
            // verify no change..
            String[] lines = FileHelper.readAllLinesFromFile(f, "windows-1252");
            // An exact match on the second line shows the empty value was not turned into an
            // encrypted form of an empty string.
            assertEquals(original.length, lines.length);
            assertEquals(original[0], lines[0]);
            assertEquals(original[1], lines[1]);
            
        } finally
        {
            if (f != null) FileHelper.deleteNoThrow(f); 
        }
    }
    
    /*
     * Test with all of the passwords to be encrypted...
     *    
     */
    public void testAllPasswords_Encrypting() throws Exception
    {
        File f = null;
        
        try
        {
            // One random password is made for each name in encryptingProperties and kept by index,
            // so plainText[i] pairs with line i of the file.
            String[] plainText = new String[EncryptDbPassword.encryptingProperties.length];
            
            String[] propStrings = new String[EncryptDbPassword.encryptingProperties.length];
            for (int i = 0; i < EncryptDbPassword.encryptingProperties.length; i++)
            {
                plainText[i] = RandomHelper.getPassword();
                propStrings[i] = EncryptDbPassword.encryptingProperties[i] + "=" + plainText[i];
            }
            
            // create the file
            f = FileHelper.createTempBarcodeFile(propStrings);
            
            // encrypt the properties
            EncryptDbPassword.encryptDbPassword(new String[] {f.getAbsolutePath()});
            
            // verify encrypted...
            String[] lines = FileHelper.readAllLinesFromFile(f, "windows-1252");
            // The count check protects the index-based pairing below: line i must still hold
            // property i.
            assertEquals(EncryptDbPassword.encryptingProperties.length, lines.length);
            
            for (int i = 0; i < EncryptDbPassword.encryptingProperties.length; i++)
            {
                // verify encrypted..
                String encrypted = lines[i].substring(lines[i].indexOf('=') + 1);
                // Each message names the property, so a failure shows which entry of
                // encryptingProperties was left unencrypted.
                assertTrue(EncryptDbPassword.encryptingProperties[i] + " should be encrypted, got " + encrypted, encrypted.startsWith("$ENC{"));
                assertTrue(EncryptDbPassword.encryptingProperties[i] + " should be encrypted", encrypted.endsWith("}"));
                
                // verify the encrypted...
                Key passKey = EncryptionUtil.generateAESKey("ri9&" + EncryptDbPassword.encryptingProperties[i] +"es%^");
                // Each property gets its own key built from its name. For i = 0, the key text is
                // the prefix, then encryptingProperties[0], then the suffix.
                String decrypted = EncryptionUtil.decryptDataWithAES(FSCBase64.decodeToString(encrypted.replace("$ENC{", "").replace("}", "")), passKey);
                assertEquals(EncryptDbPassword.encryptingProperties[i] + " should be encrypted properly", plainText[i], decrypted);
            }
            
        } finally
        {
            if (f != null) FileHelper.deleteNoThrow(f); 
        }
    }
    
    /*
     * Test with all of the passwords to be encrypted and
     * the ENCRYPT_PASSWORDS system property set to false...
     * @throws Exception
     */
    public void testAllPasswords_NotEncrypting() throws Exception
    {
        File f = null;
        
        try
        {
            // Recording starts before ENCRYPT_PASSWORDS is set, so the removeAdds call in finally
            // covers that property even when an assertion fails.
            setup.trackAdds();
            
            String[] plainText = new String[EncryptDbPassword.encryptingProperties.length];
            String[] propStrings = new String[EncryptDbPassword.encryptingProperties.length];
            for (int i = 0; i < EncryptDbPassword.encryptingProperties.length; i++)
            {
                plainText[i] = RandomHelper.getPassword();
                propStrings[i] = EncryptDbPassword.encryptingProperties[i] + "=" + plainText[i];
            }
            
            // create the file
            f = FileHelper.createTempBarcodeFile(propStrings);
            
            // set the property for not encrypting
            setup.add(new TestSystemProperty("ENCRYPT_PASSWORDS", "false"));
            
            // encrypt the properties
            EncryptDbPassword.encryptDbPassword(new String[] {f.getAbsolutePath()});
            
            // verify not encrypted...
            String[] lines = FileHelper.readAllLinesFromFile(f, "windows-1252");
            // With ENCRYPT_PASSWORDS=false set as a system property, the file is expected to come
            // back line for line as written.
            assertEquals(EncryptDbPassword.encryptingProperties.length, lines.length);
            
            for (int i = 0; i < EncryptDbPassword.encryptingProperties.length; i++)
            {
                // verify not encrypted..
                String value = lines[i].substring(lines[i].indexOf('=') + 1);
                // Both the prefix and the suffix are checked, so a value that was only partly
                // wrapped still fails.
                assertFalse(EncryptDbPassword.encryptingProperties[i] + " should not be encrypted, got " + value, value.startsWith("$ENC{"));
                assertFalse(EncryptDbPassword.encryptingProperties[i] + " should not be encrypted", value.endsWith("}"));
                
                // verify the same...
                assertEquals(EncryptDbPassword.encryptingProperties[i] + " should be original", plainText[i], value);
            }
            
        } finally
        {
            if (f != null) FileHelper.deleteNoThrow(f);
            // This runs after the file delete and also when assertions fail, so the false setting
            // is removed before later tests that expect encryption.
            setup.removeAdds();
        }
    }
    
    /*
     * Test with all of the passwords to be encrypted and
     * ENCRYPT_PASSWORDS = false set on the passed in file...
     * @throws Exception
     */
    public void testAllPasswords_NotEncrypting_FileParam() throws Exception
    {
        File f = null;
        
        try
        {
            setup.trackAdds();
            
            // One extra slot holds the ENCRYPT_PASSWORDS line at index 0, which moves every
            // password line to index i + 1 in the file.
            String[] plainText = new String[EncryptDbPassword.encryptingProperties.length + 1];
            String[] propStrings = new String[EncryptDbPassword.encryptingProperties.length + 1];
            
            // Here the switch comes from the file itself, not from a system property, so no
            // TestSystemProperty is added between trackAdds and removeAdds.
            propStrings[0] = "ENCRYPT_PASSWORDS=false";
            
            for (int i = 0; i < EncryptDbPassword.encryptingProperties.length; i++)
            {
                plainText[i] = RandomHelper.getPassword();
                propStrings[i + 1] = EncryptDbPassword.encryptingProperties[i] + "=" + plainText[i];
            }
            
            // create the file
            f = FileHelper.createTempBarcodeFile(propStrings);
            
            // encrypt the properties
            EncryptDbPassword.encryptDbPassword(new String[] {f.getAbsolutePath()});
            
            // verify not encrypted...
            String[] lines = FileHelper.readAllLinesFromFile(f, "windows-1252");
            // propStrings.length is the property count plus one. For example, the file should have
            // 4 lines when encryptingProperties has 3 names.
            assertEquals(propStrings.length, lines.length);
            
            for (int i = 0; i < EncryptDbPassword.encryptingProperties.length; i++)
            {
                // verify not encrypted..
                String value = lines[i+1].substring(lines[i+1].indexOf('=') + 1);
                assertFalse(EncryptDbPassword.encryptingProperties[i] + " should not be encrypted, got " + value, value.startsWith("$ENC{"));
                assertFalse(EncryptDbPassword.encryptingProperties[i] + " should not be encrypted", value.endsWith("}"));
                
                // verify the same...
                assertEquals(EncryptDbPassword.encryptingProperties[i] + " should be original", plainText[i], value);
            }
            
        } finally
        {
            if (f != null) FileHelper.deleteNoThrow(f);
            setup.removeAdds();
        }
    }
    
    /*
     * Test with all of the passwords to be encrypted and
     * ENCRYPT_PASSWORDS = true set on the passed in file...
     * @throws Exception
     */
    public void testAllPasswords_Encrypting_FileParam() throws Exception
    {
        File f = null;
        
        try
        {
            setup.trackAdds();
            
            String[] plainText = new String[EncryptDbPassword.encryptingProperties.length + 1];
            String[] propStrings = new String[EncryptDbPassword.encryptingProperties.length + 1];
            
            // A true value in the file must not block encryption, so this case expects the same
            // $ENC{...} results as a file with no switch at all.
            propStrings[0] = "ENCRYPT_PASSWORDS=true";
            
            for (int i = 0; i < EncryptDbPassword.encryptingProperties.length; i++)
            {
                plainText[i] = RandomHelper.getPassword();
                propStrings[i + 1] = EncryptDbPassword.encryptingProperties[i] + "=" + plainText[i];
            }
            
            // create the file
            f = FileHelper.createTempBarcodeFile(propStrings);
            
            // encrypt the properties
            EncryptDbPassword.encryptDbPassword(new String[] {f.getAbsolutePath()});
            
            // verify encrypted...
            String[] lines = FileHelper.readAllLinesFromFile(f, "windows-1252");
            // The ENCRYPT_PASSWORDS line is expected to stay, giving one more line than the number
            // of password properties.
            assertEquals(EncryptDbPassword.encryptingProperties.length + 1, lines.length);
            
            for (int i = 0; i < EncryptDbPassword.encryptingProperties.length; i++)
            {
                // verify encrypted..
                String encrypted = lines[i+1].substring(lines[i+1].indexOf('=') + 1);
                assertTrue(EncryptDbPassword.encryptingProperties[i] + " should be encrypted, got " + encrypted, encrypted.startsWith("$ENC{"));
                assertTrue(EncryptDbPassword.encryptingProperties[i] + " should be encrypted", encrypted.endsWith("}"));
                
                // verify the encrypted...
                Key passKey = EncryptionUtil.generateAESKey("ri9&" + EncryptDbPassword.encryptingProperties[i] +"es%^");
                // Decryption uses the same per-name key as the other tests. Index i of plainText
                // matches line i + 1 of the file.
                String decrypted = EncryptionUtil.decryptDataWithAES(FSCBase64.decodeToString(encrypted.replace("$ENC{", "").replace("}", "")), passKey);
                assertEquals(EncryptDbPassword.encryptingProperties[i] + " should be encrypted properly", plainText[i], decrypted);
            }
            
        } finally
        {
            if (f != null) FileHelper.deleteNoThrow(f);
            setup.removeAdds();
        }
    }
    
    public void testFindPassword() throws Exception
    {
        File f = null;
        
        try
        {
            // This test calls EncryptionHelper.encryptPassword directly for one property name and
            // plaintext, without any file.
            String propertyName = "DB_RO_PASSWORD";
            String plaintext = "R3adon$y";
            
            // encrypt the password...
            String encrypted = EncryptionHelper.encryptPassword(propertyName, plaintext);
           
            // verify encrypted..
            assertTrue(encrypted.startsWith("$ENC{"));
            // The helper's output is decoded with the same wrapper and key recipe as the file
            // tests, so both paths are checked against one decryption.
            assertTrue(encrypted.endsWith("}"));
            
            // verify the encrypted...
            Key passKey = EncryptionUtil.generateAESKey("ri9&" + propertyName +"es%^");
            String decrypted = EncryptionUtil.decryptDataWithAES(FSCBase64.decodeToString(encrypted.replace("$ENC{", "").replace("}", "")), passKey);
            assertEquals(plaintext, decrypted);

            // print
            System.out.println("Plain: " + propertyName + "=" + plaintext);
            // The two printed lines show the same property before and after encryption, in
            // key=value form.
            System.out.println("Crypt: " + propertyName + "=" + encrypted);
            
        } finally
        {
            if (f != null) FileHelper.deleteNoThrow(f); 
        }
    }
    
    public static void main(String[] args)
    {
        // Run as a program, this sets up logging through DestinyConfigurator and then hands only
        // this class's name to DestinyTestRunner.
        String testCaseName[] =
        { EncryptDbPasswordTest.class.getName() };
        DestinyConfigurator.configure();
        DestinyTestRunner.main(testCaseName);
    }
    
    public static Test suite()
    {
        // test_type is read only to decide whether the suite is built through
        // getSpecificTestMethods.
        String testType = System.getProperty("test_type");
        
        TestSuite newSuite = new TestSuite();
        // A new TestSuite holds no tests, so countTestCases() is 0 and this branch is taken
        // whatever test_type holds.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = getSpecificTestMethods(EncryptDbPasswordTest.class);
        }
            
        // The suite is wrapped in a BaseTestSetup and stored in the static field, which gives the
        // tests the object they call trackAdds, add and removeAdds on.
        setup = new BaseTestSetup(newSuite);
        
        return setup;
    }


}
