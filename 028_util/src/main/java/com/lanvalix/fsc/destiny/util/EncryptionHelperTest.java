/*
 * Round-trip test for EncryptionHelper's field encryption. The values "login" and "password" are
 * each encrypted under a field name, checked to be non-null and different from the plain text,
 * then decrypted with the same field name and expected to match the original. suite() wraps the
 * tests in a UtilTestSetup, which it also keeps in a static field.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class EncryptionHelperTest extends DestinyTestCase
{
  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  /**
   * Assigned only by suite(), which returns it as the test to run.
   */
  private static UtilTestSetup setup = null;

  public EncryptionHelperTest(String name)
  {
    super(name);
  }

  public void testEncryptionDecryptionTitlewaveFields() throws Exception 
  {
    try
    {
      String decryptedLogin = null;
      String encryptedLogin = null;

      String decryptedPassword = null;
      String encryptedPassword = null;

      // The first argument names the field and the second is the value; decryption must use the
      // same field name.
      encryptedLogin = EncryptionHelper.encryptTitlewaveField("login", "login");
      encryptedPassword = EncryptionHelper.encryptTitlewaveField("password", "password");
      assertNotNull("encryptedLogin is null", encryptedLogin);
      assertNotNull("encryptedPassword is null", encryptedPassword);
      // A ciphertext equal to the input would mean nothing was encrypted.
      assertTrue("encryptedLogin and login should not be the same", !encryptedLogin.equals("login"));
      assertTrue("encryptedPassword and password should not be the same", !encryptedPassword.equals("password"));
      
      decryptedLogin = EncryptionHelper.decryptTitlewaveField("login", encryptedLogin);
      decryptedPassword = EncryptionHelper.decryptTitlewaveField("password", encryptedPassword);

      assertNotNull("decryptedLogin is null", decryptedLogin);
      assertNotNull("decryptedPassword is null", decryptedPassword);

      assertEquals("decryptedLogin and login should be the same", decryptedLogin, "login");
      assertEquals("decryptedPassword and login should be the same", decryptedPassword, "password");
    }
    catch (Throwable e)
    {
      throw e;
    }
  }
  
  public static void main(String[] args)
  {
    String[] testCaseName = new String[1];
    testCaseName[0] = EncryptionHelperTest.class.getName();
    // Logging is configured before the runner starts.
    DestinyConfigurator.configure();
    DestinyTestRunner.main(testCaseName);
  }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // With this one test added the count is 1, so the branch runs only when the test_type
        // system property is set; getSpecificTestMethods then replaces the suite.
        newSuite.addTest(new EncryptionHelperTest("testEncryptionDecryptionTitlewaveFields"));
        if (testType != null
            || newSuite.countTestCases() < 1)
        {            
            newSuite = getSpecificTestMethods(EncryptionHelperTest.class);
        }        
        // The suite runs inside UtilTestSetup rather than directly.
        setup = new UtilTestSetup(newSuite);
        return setup;
    }
}
