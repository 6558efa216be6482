/*
 * Consortium-mode unit tests for BackupDb's database queries, using the SA password from a system
 * property. testIsConsortiumDatabase adds a test consortium member. It then expects the default
 * district context's database to count as a consortium database and the member's database not to.
 * testGetDatabaseInfo expects no DatabaseInfo for the member's database before the member is
 * added. After adding it, it checks the size, version, MDF size and drive space figures. Both
 * tests call trackAdds before adding and removeAdds in finally.
 */
package com.lanvalix.fsc.destiny.client.apps.backupdb;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

final public class BackupDbCPTest extends DestinyTestCase {

	/** The test type */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    /** Describes the mode in which this test can be run. */
    public static final String TEST_MODE = "CONSORTIUM";
    /**
     * Created by suite(); both tests use it to add the consortium member and remove it again.
     */
    public static BaseTestSetup setup = null;

    /** The password for the administrator MS-Sql account */
	private String SA_PASSWORD;

	/**
	 * @param name
	 */
	public BackupDbCPTest(String name) {
		super(name);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	public void setUp() throws Exception {
		super.setUp();

        SA_PASSWORD = System.getProperty("SA_PASSWORD");
        assertNotNull("No SA_PASSWORD system property defined.");
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	}

	public void testIsConsortiumDatabase() throws Exception {
        TestConsortiumMember member = TestConsortiumMember.getInstance();

        try {
            setup.trackAdds();
            // The second check below relies on the member's database being present after this add.
            setup.add(member);

			BackupDb bu = new BackupDb();
			bu.setPassword(SA_PASSWORD);
			String name =  ContextManager.getContextManager().getDefaultDistrictContext().getDbName();
			boolean result = bu.isConsortiumDatabase(name);
			assertTrue(bu.buildMsg("should be consortium database"), result);

			name = member.getDatabaseName();
			result = bu.isConsortiumDatabase(name);
			assertFalse(bu.buildMsg("should not be consortium database"), result);
        }
        finally {
            // Removes the member even when an assertion above fails, so later tests do not see it.
            setup.removeAdds();
        }
	}

	public void testGetDatabaseInfo() throws Exception {
		BackupDb bu = new BackupDb();
		bu.setPassword(SA_PASSWORD);

		try {
            setup.trackAdds();
	        TestConsortiumMember  member = TestConsortiumMember.getInstance();
			DatabaseInfo info = bu.getDatabaseInfo(member.getDatabaseName());
			// Checked before setup.add, when the member's database is expected not to exist, so
			// null is required.
			assertNull(bu.buildMsg("Should not have gotten a DatabaseInfo object"), info);

            setup.add(member);
			info = bu.getDatabaseInfo(member.getDatabaseName());
			assertNotNull(bu.buildMsg("Should have gotten a DatabaseInfo object"),  info);
			// The version string must parse as a number; for example "904" gives 904.0, which
			// passes the greater-than-805.0 check below.
			double dbVersion = Double.parseDouble(info.getDbVersion());
			assertTrue("dbinfo", info.getDbSize() > 0);
			assertNotNull("dbinfo", info.getDbVersion());
			assertTrue("bad dbversion (must be greater than 805): " + dbVersion, dbVersion > 805.0);

			assertTrue("bad MDF size", info.getMDFSize() > 0);
			assertTrue("No drive sizes reported", info.getAvailableSpaceMap().size() > 0);
		}
        finally {
			setup.removeAdds();
		}
	}

	/**
	 * Main entry point to the suite
	 *
	 * @param args -
	 *            command line arguments
	 */
	public static void main(String[] args)  {
		DestinyConfigurator.configure();
		String[] testCaseName = { BackupDbCPTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * @return - junit.framework.Test - the configured test suite
	 */
	public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if ((testType == null) && (newSuite != null)) {
            if (newSuite.countTestCases() >= 1)
                return setup = new BaseTestSetup(newSuite);
        }
		// The suite from getSpecificTestMethods is wrapped in BaseTestSetup and kept in setup,
		// which both tests use.
		newSuite = (TestSuite) DestinyTestCase.getSpecificTestMethods(BackupDbCPTest.class);
        return setup = new BaseTestSetup(newSuite);
	}
}
