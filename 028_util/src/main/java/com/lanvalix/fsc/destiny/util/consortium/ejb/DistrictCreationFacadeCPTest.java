/*
 * Checks that removing a consortium member through DistrictCreationFacade still drops the member
 * when a file in its district resources folder is held open. The single test creates a member
 * under a random name through the shared UtilTestSetup and keeps a writer open on a file inside
 * that folder. It then removes the member through the facade and asserts that the file survived
 * and the member is no longer listed. The static setup field is assigned only in suite(), so the
 * test must run through that suite.
 */
package com.lanvalix.fsc.destiny.util.consortium.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.UtilDestinyTestCase;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.util.Collection;

import junit.framework.Test;
import junit.framework.TestSuite;

public class DistrictCreationFacadeCPTest extends UtilDestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	public static final String TEST_MODE = "CONSORTIUM";

	private static UtilTestSetup setup = null;

	public DistrictCreationFacadeCPTest(String name)
	{
		super(name);
	}

	public void testRemoveConsortiumMemberFailure() throws Exception
	{
		String memberName = RandomHelper.getDatabaseName();

		FileWriter writer = null;
		File lockFile = null;
		String districtResourcesPath = null;
		File districtResourcesPathFile = null;

		DistrictCreationFacade facade = (DistrictCreationFacade) EJBFactory.lookup(DistrictCreationFacadeBean.class);
		// True only while the member exists and still needs removing: set after creation, cleared
		// once the facade has removed it, so finally neither removes it twice nor tries to remove
		// a member that was never created.
		boolean initalized = false;

		try
		{
			setup.createConsortiumMember(memberName);
			initalized = true;
			Connection saConn = DbUtil.getSaConnectionForTesting(false);
			// A newly created member is expected to use the SIMPLE recovery model.
			assertEquals("SIMPLE", DbUtil.getRecoveryMode(saConn, memberName));

			districtResourcesPath = URLHelper.getDistrictResourcesPath(memberName);
			districtResourcesPathFile = new File(districtResourcesPath);
			lockFile = new File(districtResourcesPath + "/" + "lock.lck");
			// The writer stays open until finally, so the file is held while the facade tries to
			// clean up the folder.
			writer = new FileWriter(lockFile);
			writer.write("file should be locked to prevent district resources cleanup");

			// Guards the premise: if the open file could be deleted, the rest of the test would
			// not exercise the held-file case.
			assertFalse("file should be locked to prevent delete", lockFile.delete());
			facade.removeConsortiumMember(DbUtilCommon.SQL_SA_PASSWORD, memberName);

			initalized = false;
			assertTrue("lock file should still exist", lockFile.exists());

			Collection consortiumDatabases = facade.listConsortiumDatabases();
			assertFalse("Member should be dropped from district context array", consortiumDatabases.contains(memberName));
		}
		finally
		{
			if (writer != null)
			{
				// Closed before the folder is deleted, so the file is released and the directory
				// cleanup below can remove it.
				writer.close();
			}

			if (initalized)
			{
				setup.removeConsortiumMember(memberName);
			}

			FileHelper.deleteDirectoryAndContentsNoThrow(districtResourcesPathFile);
		}
	}

	/**
	 * Sets up up to run from the command line as well as Ant and the ide
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception
	{
		DestinyConfigurator.configure();

		String[] testCaseName =
		{
			DistrictCreationFacadeCPTest.class.getName()
		};

		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
			newSuite = getSpecificTestMethods(DistrictCreationFacadeCPTest.class);
		}

		setup = new UtilTestSetup(newSuite);
		return setup;
	}
}
