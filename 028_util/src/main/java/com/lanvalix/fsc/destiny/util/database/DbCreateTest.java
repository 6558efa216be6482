/*
 * Unit tests for DbCreate.decryptIfNeeded, run inside a UtilTestSetup wrapper that suite() builds.
 * Each test passes a value and two names, and checks two things. A value encrypted under either
 * name comes back as plain text. Unencrypted, malformed or wrongly keyed values come back
 * unchanged.
 */
package com.lanvalix.fsc.destiny.util.database;

import com.lanvalix.fsc.destiny.util.EncryptionHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class DbCreateTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	private static UtilTestSetup setup;

	/**
	 * These names are the keys for EncryptionHelper.encryptPassword, and each one is tried in both
	 * name positions of decryptIfNeeded.
	 */
	private static String[] passwordPropertyNames =
	{
		"SA_PASSWORD", "db.sa.password",
		"DB_PASSWORD", "db.password",
		"READONLY_PASSWORD", "db.readonly.password",
		"DB_RO_PASSWORD"
	};

	public DbCreateTest(String Name_)
	{
		super(Name_);
	}

	@Override
   public void setUp() throws Exception
	{
		super.setUp();
	}

	@Override
   public void tearDown() throws Exception
	{
		super.tearDown();
	}

	/**
	 * Encrypts a fresh random password under each name, then passes that name first and null
	 * second, so a match on the first name alone must be enough to decrypt.
	 */
	public void testDecryptIfNeeded_name1()
	{
		for (int i = 0; i < passwordPropertyNames.length; i++)
		{
			String plain = RandomHelper.getStrongPassword();
			String encrypted = EncryptionHelper.encryptPassword(passwordPropertyNames[i], plain);

			assertEquals("mismatch", plain, DbCreate.decryptIfNeeded(passwordPropertyNames[i], null, encrypted));
		}
	}

	/**
	 * Mirrors the test above with the name in the second argument and null in the first.
	 */
	public void testDecryptIfNeeded_name2()
	{
		for (int i = 0; i < passwordPropertyNames.length; i++)
		{
			String plain = RandomHelper.getStrongPassword();
			String encrypted = EncryptionHelper.encryptPassword(passwordPropertyNames[i], plain);

			assertEquals("mismatch", plain, DbCreate.decryptIfNeeded(null, passwordPropertyNames[i], encrypted));
		}
	}

	/**
	 * Values with no encryption marker must come back as given, even though both names are
	 * supplied.
	 */
	public void testDecryptIfNeeded_notEncrypted()
	{
		String notEncrypted1 = "notReallyEncrypted";
		String notEncrypted2 = "reallyNotEncrypted";

		assertEquals("mismatch1", notEncrypted1, DbCreate.decryptIfNeeded("A", "B", notEncrypted1));
		assertEquals("mismatch2", notEncrypted2, DbCreate.decryptIfNeeded("A", "B", notEncrypted2));
	}

	/**
	 * These values carry the $ENC{...} wrapper, but their contents do not decrypt, so the wrapped
	 * text must be returned as is and not raise an error.
	 */
	public void testDecryptIfNeeded_badEncryption()
	{
		String notEncrypted1 = "$ENC{notReallyEncrypted}";
		String notEncrypted2 = "$ENC{reallyNotEncrypted}";

		assertEquals("mismatch1", notEncrypted1, DbCreate.decryptIfNeeded("A", "B", notEncrypted1));
		assertEquals("mismatch2", notEncrypted2, DbCreate.decryptIfNeeded("A", "B", notEncrypted2));
	}

	/**
	 * The random 8-character suffix makes the three names differ only in their first letter, so
	 * neither the B nor the C name matches A and the ciphertext itself is expected back.
	 */
	public void testDecryptIfNeeded_noMatch()
	{
		String suffix = RandomHelper.getChars(8);
		String plain = RandomHelper.getStrongPassword();
		String encrypted = EncryptionHelper.encryptPassword("A" + suffix, plain);

		assertEquals("mismatch", encrypted, DbCreate.decryptIfNeeded("B" + suffix, "C" + suffix, encrypted));
	}

	public static void main(String[] args)
	{
		DestinyConfigurator.configure();
		String[] testCaseName = { DbCreateTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

   public static Test suite()
	{
      final String testType = System.getProperty ("test_type");
      // The new suite starts empty, so countTestCases() is 0 and the condition below always holds;
      // the suite that runs is the one getSpecificTestMethods returns.
      TestSuite newSuite = new TestSuite();

      // Runs all the test* tests
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
         newSuite = getSpecificTestMethods(DbCreateTest.class);
      }

      setup = new UtilTestSetup(newSuite);
      return setup;
	}

}
