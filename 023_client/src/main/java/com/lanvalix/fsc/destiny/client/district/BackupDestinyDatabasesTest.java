/*
 * Runs BackupDestinyDatabases outside consortium mode. It checks how an ant-style system property
 * is parsed, and that a backup of the single configured database lands in the backup folder. Tests
 * use the connection held by the static setup that suite() creates.
 */
package com.lanvalix.fsc.destiny.client.district;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.sql.Connection;

import junit.framework.Test;
import junit.framework.TestSuite;

public class BackupDestinyDatabasesTest extends DestinyTestCase {
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	private static BaseTestSetup setup = null;
	
	public BackupDestinyDatabasesTest(String Name_) {
		super(Name_);
	}

	protected void setUp() throws Exception {
		super.setUp();	
	}
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testGetAntSystemPropertyParameter() {
		// Cases traced below: unset gives null; any value shaped "${...}" gives null, whether or
		// not it names itself; "" stays ""; "ABC" stays "ABC". The properties set here stay set in
		// the JVM after the test.
		assertNull("property is not provided", BackupDestinyDatabases.getAntSystemPropertyParameter("NOT_DEFINED"));
		
		// ant leaves an unresolved property as its own ${...} reference
		final String NOT_DEFINED = "NOT_DEFINED";
		System.setProperty(NOT_DEFINED, "${" + NOT_DEFINED + "}");
		assertNull("property undefined as ant would make it", BackupDestinyDatabases.getAntSystemPropertyParameter(NOT_DEFINED));
		
		System.setProperty("DEFINED", "");
		assertEquals("blank property", "", BackupDestinyDatabases.getAntSystemPropertyParameter("DEFINED"));
		
		System.setProperty("DEFINED", "${IMeantToDoThat}");
		assertNull("demonstrating how we parse the property", BackupDestinyDatabases.getAntSystemPropertyParameter("DEFINED"));
		
		System.setProperty("DEFINED", "ABC");
		assertEquals("defined", "ABC", BackupDestinyDatabases.getAntSystemPropertyParameter("DEFINED"));
	}
	
	public void testBackupDatabase() throws Exception {
		// Skipped with no assertions unless the local-host database check returns true.
		if (DbUtil.isDatabaseServerRunningOnLocalHost()) {
			Connection conn = setup.getConnection();

			String tempDir = FileHelper.getTmpDir() + "testBackupDB";
			
			try {
				//set up temp directory
				new File(tempDir).mkdirs();
				System.setProperty("DESTINY_BACKUP_FOLDER",tempDir);
				
				BackupDestinyDatabases test = new BackupDestinyDatabases();
				test.backupDestinyDatabases(conn);
				// Outside consortium mode exactly one file is expected, named after
				// DbUtil.getDbName() plus "_backup.dat".
				assertEquals("number of files in the backup folder", 1, new File(tempDir).list().length);
				
				String fileName = tempDir+"/"+DbUtil.getDbName()+"_backup.dat";
				assertTrue("consortium backup file: " + fileName + " should exist", new File(fileName).exists());
				
			} finally {
				setup.removeAdds();
				FileHelper.deleteDirectoryAndContents(tempDir);
			}
		}
	}

	public static void main(String args[]) {
		String[] testCaseName = { BackupDestinyDatabasesTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {

		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		// An empty TestSuite counts 0, so getSpecificTestMethods always supplies the tests.
		if(testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods( BackupDestinyDatabasesTest.class );
		}

		setup = new BaseTestSetup(newSuite);
		return setup;
	}
}
