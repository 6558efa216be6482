/*
 * Checks BackupDestinyDatabases against a live database in consortium mode. It covers listing
 * member databases, telling a consortium context from a member context, and writing one backup
 * file per database. Each test borrows its connection from the static setup that suite() builds,
 * so suite() has to run before any test method. Members are added between setup.trackAdds() and
 * setup.removeAdds(), and removeAdds sits in a finally block so it runs even when an assertion
 * fails.
 */
package com.lanvalix.fsc.destiny.client.district;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.sql.Connection;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class BackupDestinyDatabasesCPTest extends DestinyTestCase {
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "CONSORTIUM";

	/**
	 * Assigned only in suite(); a test instance created without going through suite() finds it
	 * null.
	 */
	private static BaseTestSetup setup;
	
	public BackupDestinyDatabasesCPTest(String Name_) {
		super(Name_);
	}

	protected void setUp() throws Exception {

		super.setUp();	
	}
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testGetConsortiumMemberDatabases() throws Exception {
		TestConsortiumMember member1 = TestConsortiumMember.getInstance();
		TestConsortiumMember member2 = TestConsortiumMember.getInstance();
		
		Connection conn = setup.getConnection();
		
		try {
			setup.trackAdds();

			// Zero members are expected at the start, so this fails if the database already holds
			// consortium members; the list should then grow 0, 1, 2 as each member is added.
			List<String> databases = BackupDestinyDatabases.getConsortiumMemberDatabases(conn);
			assertNotNull(databases);
			assertEquals("no databases", 0, databases.size());
			
			setup.add(member1);
			databases = BackupDestinyDatabases.getConsortiumMemberDatabases(conn);
			assertNotNull(databases);
			assertEquals("number of databases", 1, databases.size());
			assertTrue("should have member", databases.contains(member1.getDatabaseName()));

			setup.add(member2);
			databases = BackupDestinyDatabases.getConsortiumMemberDatabases(conn);
			assertNotNull(databases);
			assertEquals("number of databases", 2, databases.size());
			assertTrue("should have member", databases.contains(member1.getDatabaseName()));
			assertTrue("should have member", databases.contains(member2.getDatabaseName()));
		} finally {
			setup.removeAdds();
		}
	}
	
	public void testIsConsortiumMode() throws Exception {
		TestConsortiumMember member = TestConsortiumMember.getInstance();
		Connection conn = setup.getConnection();	
		
		try {
			setup.trackAdds();
			setup.add(member);
			// With a member present, the consortium context must report consortium mode; switching
			// to that member's context next must make it report false.
			setup.useConsortium();
			assertTrue(BackupDestinyDatabases.isConsortiumMode(conn));
				
			TestConsortiumMember.useConsortiumMember(member);
			assertFalse(BackupDestinyDatabases.isConsortiumMode(conn));
		} finally {
			setup.removeAdds();
		}
	}

	public void testBackupConsortiumDatabases() throws Exception {
		// The whole test is skipped, passing with no assertions, unless
		// DbUtil.isDatabaseServerRunningOnLocalHost() returns true.
		if (DbUtil.isDatabaseServerRunningOnLocalHost()) {
			TestConsortiumMember member = TestConsortiumMember.getInstance();
			TestConsortiumMember member1 = TestConsortiumMember.getInstance();
			Connection conn = setup.getConnection();

			String tempDir = FileHelper.getTmpDir() + "/testBackupDB";
			
			try {
				//set up temp directory
				new File(tempDir).mkdirs();
				//set up consortium
				setup.trackAdds();
				setup.add(member);
				setup.add(member1);
				// The backup folder is handed over through this system property, set before the
				// backup call.
				System.setProperty("DESTINY_BACKUP_FOLDER",tempDir);
				setup.useConsortium();
				
				BackupDestinyDatabases test = new BackupDestinyDatabases();
				test.backupDestinyDatabases(conn);
				// Three files are expected: one for each of the two added members plus one for the
				// consortium database itself, each named "<database>_backup.dat".
				assertEquals("number of files in the backup folder", 3, new File(tempDir).list().length);
				
				assertTrue("member 1 backup file should exist", new File(tempDir+"/"+member1.getDatabaseName()+"_backup.dat").exists());
				assertTrue("member 2 backup file should exist", new File(tempDir+"/"+member.getDatabaseName()+"_backup.dat").exists());
				assertTrue("consortium backup file should exist", new File(tempDir+"/"+UserContext.getMyDbName()+"_backup.dat").exists());
				
			} finally {
				setup.removeAdds();
				// The folder is deleted after removeAdds, so leftover files never carry into a
				// later run's file count.
				FileHelper.deleteDirectoryAndContents(tempDir);
			}
		}
	}
	
	public static void main(String args[]) {
		String[] testCaseName = { BackupDestinyDatabasesCPTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {

		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		// A new TestSuite counts 0 test cases, so this condition always holds and the tests always
		// come from getSpecificTestMethods.
		if(testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods( BackupDestinyDatabasesCPTest.class );
		}

		setup = new BaseTestSetup(newSuite);
		return setup;
	}
}
