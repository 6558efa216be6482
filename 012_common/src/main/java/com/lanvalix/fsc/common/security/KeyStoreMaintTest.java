/*
 * Tests KeyStoreMaint by opening a shared keystore found at class-load time, or by creating
 * scratch keystores in the working directory, and then checking aliases, certificate lookup,
 * deletion, self-signed generation and the two info listings. The static block sets curDir once,
 * and every test-data path is curDir joined to a path relative to the source tree. Read-only tests
 * open the shared keystore directly. Tests that change a keystore work on a new file or a copy and
 * delete it in a finally block, so the shared keystore keeps its single 'junit' entry.
 */
package com.lanvalix.fsc.common.security;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;

import java.io.File;
import java.io.IOException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class KeyStoreMaintTest extends TestCase
{
   /**
    * - test type for all tests in the class
    */
   public static final String TEST_ALL_TEST_TYPE = "UNIT";
   /**
    * Both paths start with a slash because curDir comes from getCanonicalPath, which gives no
    * trailing separator.
    */
   final static String TEST_KEYSTORE   = "/src/com/lanvalix/fsc/common/testdata/TestKeystore.ks";
   final static String TEST_CERT       = "/src/com/lanvalix/fsc/common/testdata/cacert.pem";
   final static String TEST_KEYSTORE_PASSWORD = "password";
   /**
    * Holds the absolute base folder with forward slashes, or an empty string when it could not be
    * resolved; the static block below sets it.
    */
   static String curDir;
   
   static 
   {
      String tmpDir = null;
      try
      {
         // Resolves the 'new-destiny' folder from the working directory through FileHelper, then
         // the canonical tools/common-utils folder under it.
         File file = FileHelper.locateParentFolder(new File("."), "new-destiny");
         tmpDir = new File(file.getAbsolutePath() + 
             "/tools/common-utils/").getCanonicalPath();
         // Turns Windows separators into forward slashes so they match the slash-separated data
         // paths joined onto the base.
         tmpDir = tmpDir.replace('\\', '/');
      }
      catch (IOException ioe)
      {
         // With an empty base, a path such as curDir + TEST_KEYSTORE becomes absolute from the
         // filesystem root.
         tmpDir = "";
      }

      curDir = tmpDir;
   }

   public KeyStoreMaintTest(String name) 
   {
      super(name);
   }
   
   public static void main(String[] args) 
   {
      // Prints the JVM default encoding, then runs this class in the text runner; -noloading makes
      // the runner skip its reloading class loader.
      System.out.println(System.getProperty("file.encoding"));
      String[] runnerArgs = new String[2];
      runnerArgs[0] = "-noloading";
      runnerArgs[1] = KeyStoreMaintTest.class.getName();
      TestRunner.main(runnerArgs);
   }
   
   // Setup for the keystore maint tests
   public void setUp() throws Exception
   {
      super.setUp();
   }
   
   public static Test suite() 
   {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      // A new TestSuite counts zero cases, so this condition is true whether or not test_type is
      // set, and the returned suite always holds every test method of this class.
      if ( (testType != null) || (newSuite.countTestCases() < 1) )
      {
         newSuite = new TestSuite(KeyStoreMaintTest.class); 
      }

      return newSuite;
   }

   public void tearDown() throws Exception
   {
      super.tearDown();
   }
   
   public void testAddCertificate()
   {
      // This scratch name is relative to the working directory, and testGenerateCertificate uses
      // the same name, so both tests delete the file in finally.
      final String TEMP_FILE = "ksmTest.ks";
      final String TEMP_PW = "password";
      File ksFile = new File(TEMP_FILE);
      KeyStoreMaint ksm = null;
      
      try
      {
         // The test expects a keystore that holds only the two certificates it adds, so a file
         // already present under the scratch name ends it.
         if (ksFile.exists())
         {
            fail("Unable to run test because the test file " + ksFile.getAbsolutePath() + " already exists");
         }
         // create a keystore
         ksm = new KeyStoreMaint(TEMP_FILE, TEMP_PW);
         
         // add two certs using two different methods
         File certFile = new File(curDir + "/src/com/lanvalix/fsc/common/testdata/cacert.pem");
         // The same PEM file is added twice, once as a File and once read into a String, which
         // covers both addCertificate overloads.
         ksm.addCertificate("cert1", certFile, TEMP_PW);
         try
         {
            String strCert = new String(FileHelper.readAll(certFile));
            ksm.addCertificate("cert2", strCert, TEMP_PW);
         }
         catch (IOException ioe)
         {
            fail("Unable to add certificate to keystore: " + ioe);
         }
         
         // check that we have two certs
         String[] list = ksm.getAliases();
         // Aliases must come back in the order they were added: cert1 first, then cert2.
         assertEquals("Number of certificates added is incorrect", 2, list.length);
         assertEquals("cert1", list[0]);
         assertEquals("cert2", list[1]);
      }
      catch (KeyStoreMaintException ksme)
      {
         fail("Unable to initialize " + TEMP_FILE + " keystore: " + ksme);
         return;
      }
      finally
      {
         // This runs even after fail() throws, so the scratch keystore is removed on every path.
         FileHelper.deleteNoThrow(ksFile);
      }
   }

   public void testDeleteCertificate()
   {
      // Names the copy beside the original, for example TestKeystore.ks becomes TestKeystore1.ks.
      String tempName = StringHelper.replaceAll(TEST_KEYSTORE, ".ks", "1.ks");
      File ksFile = new File(curDir + tempName);
      // create a copy of the test keystore (because we delete a cert in this test)
      try
      {
         if (!FileHelper.copyFile(curDir + TEST_KEYSTORE, curDir + tempName))
         {
            // A false result from copyFile becomes an IOException, so a missing file and an I/O
            // error both report through the single catch below.
            throw(new IOException("File not found"));
         }
      }
      catch (IOException ioe)
      {
         fail("Unable to copy keystore file " + curDir + TEST_KEYSTORE + " for test: " + ioe);
      }
      
      KeyStoreMaint ksm = null;
      try
      {
         // The copy keeps the original's contents, so the shared keystore password opens it.
         ksm = new KeyStoreMaint(ksFile.getAbsolutePath(), TEST_KEYSTORE_PASSWORD);
      }
      catch (KeyStoreMaintException ksme)
      {
         fail("Unable to initialize " + ksFile.getAbsolutePath() + " keystore: " + ksme);
      }
      
      // make sure we have one alias named 'junit'
      byte[] cert = ksm.getCertificate("junit");
      if (cert == null)
      {
         fail("Alias 'junit' was not found in keystore");
      }
      
      try
      {
         ksm.deleteCertificate("junit");
         // After deletion, the same lookup must return null.
         cert = ksm.getCertificate("junit");
         if (cert != null)
         {
            fail("Alias 'junit' was found but should have been deleted");
         }
      }
      catch (KeyStoreMaintException ksme)
      {
         fail("Alias 'junit' could not be deleted from keystore");
      }
      finally
      {
         // Removes the copy so the deletion never reaches the shared keystore and later runs start
         // from the same data.
         FileHelper.deleteNoThrow(ksFile);
      }
   }
   
   public void testGenerateCertificate()
   {
      final String TEMP_FILE = "ksmTest.ks";
      final String TEMP_PW = "password";
      File ksFile = new File(TEMP_FILE);
      KeyStoreMaint ksm = null;
      try
      {
         if (ksFile.exists())
         {
            fail("Unable to run test because the test file " + ksFile.getAbsolutePath() + " already exists");
         }
         
         ksm = new KeyStoreMaint(ksFile.getAbsolutePath(), TEMP_PW);
      }
      catch (KeyStoreMaintException ksme)
      {
         fail("Unable to initialize " + ksFile.getAbsolutePath() + " keystore: " + ksme);
      }
      
      try
      {
         // generate a self-signed certificate
         ksm.generateCertificate(
             "serveraka", 
             "serverakaPW", 
             "server.example",
             "Example Software Company",
             "Example Corporation",
             "Exampleville",
             "ST",
             "US",
             365
         );
         
         // The self-signed entry must be the only one in the new keystore, stored under the
         // requested alias.
         CertificateInfo[] ci = ksm.getCertificateData();
         assertEquals("Keystore length is incorrect", 1, ci.length);
         assertEquals("Keystore alias is incorrect", "serveraka", ci[0].alias);
      }
      catch (KeyStoreMaintException ksme)
      {
         fail("Unable to create certificate: " + ksme);
      }
      finally
      {
         FileHelper.deleteNoThrow(ksFile);
      }
   }

   public void testGetAliases()
   {
      KeyStoreMaint ksm = null;
      try
      {
         // Opens the shared keystore in place because this test changes nothing.
         ksm = new KeyStoreMaint(curDir+TEST_KEYSTORE, TEST_KEYSTORE_PASSWORD);
      }
      catch (KeyStoreMaintException ksme)
      {
         fail("Unable to initialize " + TEST_KEYSTORE + " keystore: " + ksme);
      }
      
      String[] list = ksm.getAliases();
      if (list.length == 0)
      {
         fail("No aliases were found");
      }
      // Checks only the first alias, which must be 'junit' in the shared keystore.
      assertEquals("Alias not found", "junit", list[0]);
   }
   
   public void testGetCertificate()
   {
      KeyStoreMaint ksm = null;
      try
      {
         ksm = new KeyStoreMaint(curDir+TEST_KEYSTORE, TEST_KEYSTORE_PASSWORD);
      }
      catch (KeyStoreMaintException ksme)
      {
         fail("Unable to initialize " + TEST_KEYSTORE + " keystore: " + ksme);
      }
      
      // check for bogus alias, make sure there's one 'junit' alias
      byte[] cert = ksm.getCertificate("bogus");
      if (cert != null)
      {
         fail("Alias 'bogus' was retrieved but alias is not in keystore");
      }
      cert = ksm.getCertificate("junit");
      if (cert == null)
      {
         fail("Alias 'junit' was not found in keystore");
      }
   }
   
   public void testGetCertificateData()
   {
      KeyStoreMaint ksm = null;
      try
      {
         ksm = new KeyStoreMaint(curDir+TEST_KEYSTORE, TEST_KEYSTORE_PASSWORD);
      }
      catch (KeyStoreMaintException ksme)
      {
         fail("Unable to initialize " + TEST_KEYSTORE + " keystore: " + ksme);
      }

      try
      {
         CertificateInfo[] certs = ksm.getCertificateData();
         // The shared keystore holds exactly one entry.
         assertEquals("Number of certificates incorrect", 1, certs.length );
         assertEquals("Alias is incorrect", "junit", certs[0].alias);
      }
      catch (KeyStoreMaintException ksme)
      {
         fail("Unable to retrieve certificate data");
      }
   }
   
   public void testGetCertificateDataAsString()
   {
      KeyStoreMaint ksm = null;
      try
      {
         ksm = new KeyStoreMaint(curDir+TEST_KEYSTORE, TEST_KEYSTORE_PASSWORD);
      }
      catch (KeyStoreMaintException ksme)
      {
         fail("Unable to initialize " + TEST_KEYSTORE + " keystore: " + ksme);
      }

      try
      {
         String[] certs = ksm.getCertificateDataAsString();
         assertEquals("Number of certificates incorrect", 1, certs.length );
         // Each string entry begins with the alias and a semicolon, so the first six characters of
         // the only entry must be "junit;".
         assertEquals("Alias entry is incorrect", "junit;", certs[0].substring(0, 6));
      }
      catch (KeyStoreMaintException ksme)
      {
         fail("Unable to retrieve certificate data");
      }
   }
   
}
