/*
 * Tests CmdLineBase through its DbInit and DbUpgrade subclasses: SQL Server login checks,
 * application login checks, passive-failover detection and the server wait timeout. Most cases set
 * system properties and then build a fresh DbInit, so every property a case changes is set before
 * that constructor call. setUp strips six database and JBOSS_HOME properties and keeps their old
 * values. tearDown puts each one back or removes it, so tests start without them and leave them as
 * found. Properties wrapped in TestSystemProperty go through setup between trackAdds and
 * removeAdds instead.
 */
package com.lanvalix.fsc.destiny.client.district;

import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public class CmdLineBaseTest extends DestinyTestCase {
    /**
     * Passed to validateSQLServerInformation in the SQL login cases.
     */
    private static Logger logger = Logger.getLogger(CmdLineBaseTest.class);
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	private static BaseTestSetup setup = null;
	
	/**
	 * These hold the values returned by remove in setUp; null means the property was not set, and
	 * tearDown then removes it rather than setting it.
	 */
	private String oldURL = "";
	private String oldSAPassword = "";
	private String oldHost = "";
	private String oldDbInstance = "";
	private String oldDbName = "";
	private String oldjBossHome = "";
	
	/**
	 * Need to set it to something for tests, but not really used
	 */
	private static final String JBOSS_HOME_ANY_VALID_DIR_NOT_REALLY_USED = "c:";
	
	public CmdLineBaseTest(String Name_) {
		super(Name_);
	}

	protected void setUp() throws Exception {
		// Properties.remove returns the old value or null, so each line captures and clears a
		// property in one step.
		oldURL = (String) System.getProperties().remove("jdbc.url");
		oldSAPassword = (String) System.getProperties().remove("db.sa.password");
		oldHost = (String) System.getProperties().remove("db.host");
		oldDbInstance = (String) System.getProperties().remove("db.instance");
		oldDbName = (String) System.getProperties().remove("db.name");
		oldjBossHome = (String) System.getProperties().remove("JBOSS_HOME");
		
		super.setUp();	
	}
	
	/**
	 * Each property is restored separately; any value a test set is discarded when the saved value
	 * was null.
	 */
	protected void tearDown() throws Exception {
		if(oldURL != null){
			System.setProperty("jdbc.url",oldURL);
		}
		else {
			System.getProperties().remove("jdbc.url");
		}
		if(oldSAPassword != null){
			System.setProperty("db.sa.password",oldSAPassword);
		}
		else {
			System.getProperties().remove("db.sa.password");
		}
		if(oldHost != null){
			System.setProperty("db.host",oldHost);
		}
		else {
			System.getProperties().remove("db.host");
		}
		if(oldDbInstance != null){
			System.setProperty("db.instance",oldDbInstance);
		}
		else {
			System.getProperties().remove("db.instance");
		}
		if(oldDbName != null){
			System.setProperty("db.name",oldDbName);
		}
		else {
			System.getProperties().remove("db.name");
		}
		if(oldjBossHome != null){
			System.setProperty("JBOSS_HOME",oldjBossHome);
		}
		else {
			System.getProperties().remove("JBOSS_HOME");
		}
		super.tearDown();
	}
	
	/**
	 * unit test
	 */
	public void testValidateSQLPassword() throws Exception {
		CmdLineBase cmdLineBase = null;
		// Host, instance and name come from the live test connection, so in each failing case only
		// the one value that case overrides is wrong.
		String dbName = HttpTestUtil.getDbNameFromConnection(setup.getConnection());
		String dbAddress = HttpTestUtil.getDbAddressFromConnection(setup.getConnection());
		String dbInstance = HttpTestUtil.getInstanceConnection(setup.getConnection());
		// The password checked in the first and last two cases: the db.sa.password value found
		// before setUp, or "stuffy" when there was none.
		String saPassword = (oldSAPassword != null) ? oldSAPassword : "stuffy";
		
		// Each of the four cases clears jdbc.url, sets all five remaining properties again, then
		// builds a new DbInit. The value each case breaks is, in order: none, the password, the
		// host, the name.
		System.getProperties().remove("jdbc.url");
		System.setProperty("db.sa.password","stuffy");
		System.setProperty("db.host",dbAddress);
		System.setProperty("db.instance",dbInstance);
		System.setProperty("db.name",dbName);
		System.setProperty("JBOSS_HOME",JBOSS_HOME_ANY_VALID_DIR_NOT_REALLY_USED);
		
		cmdLineBase = new DbInit("test operation", new String[] {"test"});
		
		assertEquals("SQL login should succeed.  Check that the Password Policy Enforced checkbox is UNCHECKED on this box. Otherwise we likely locked this user out doing the test.\r\n" + 
					 "JDBC URL: " + cmdLineBase.jdbcURL + "\r\n" + 
					 "saPassword: " + saPassword
				     ,true,
				     cmdLineBase.validateSQLServerInformation(logger,"sa",saPassword));
		
		System.getProperties().remove("jdbc.url");
		System.setProperty("db.sa.password","badpassword");
		System.setProperty("db.host",dbAddress);
		System.setProperty("db.instance",dbInstance);
		System.setProperty("db.name",dbName);
		System.setProperty("JBOSS_HOME",JBOSS_HOME_ANY_VALID_DIR_NOT_REALLY_USED);
		
		cmdLineBase = new DbInit("test operation", new String[] {"test"});
		
		assertEquals("SQL login should not succeed - bad password\r\n" + 
					 "JDBC URL: " + cmdLineBase.jdbcURL
				     ,false,
				     cmdLineBase.validateSQLServerInformation(logger,"sa","badpassword"));

		System.getProperties().remove("jdbc.url");
		System.setProperty("db.sa.password","stuffy");
		System.setProperty("db.host","bad address");
		System.setProperty("db.instance",dbInstance);
		System.setProperty("db.name",dbName);
		System.setProperty("JBOSS_HOME",JBOSS_HOME_ANY_VALID_DIR_NOT_REALLY_USED);
		
		cmdLineBase = new DbInit("test operation", new String[] {"test"});
		
		assertEquals("SQL login should not succeed - bad address\r\n" + 
					 "JDBC URL: " + cmdLineBase.jdbcURL + "\r\n" + 
					 "saPassword: " + saPassword
				     ,false,
				     cmdLineBase.validateSQLServerInformation(logger,"sa",saPassword));
		
		System.getProperties().remove("jdbc.url");
		System.setProperty("db.sa.password","stuffy");
		System.setProperty("db.host",dbAddress);
		System.setProperty("db.instance",dbInstance);
		System.setProperty("db.name","bad name");
		System.setProperty("JBOSS_HOME",JBOSS_HOME_ANY_VALID_DIR_NOT_REALLY_USED);
		
		cmdLineBase = new DbInit("test operation", new String[] {"test"});
		
		assertEquals("SQL login should not succeed - bad name\r\n" + 
					 "JDBC URL: " + cmdLineBase.jdbcURL + "\r\n" +
					 "saPassword: " + saPassword
				     ,false,
				     cmdLineBase.validateSQLServerInformation(logger,"sa",saPassword));

	}
	
	/**
	 * unit test
	 */
	public void testValidateDistrictPassword() throws Exception {
		CmdLineBase cmdLineBase = null;
		
		// app.login and app.password are not among the properties setUp saves, so they stay set
		// after this test.
		String districtLogin = "destinyadmin";
		
		System.setProperty("app.login",districtLogin);
		System.setProperty("app.password","badpassword");
		System.setProperty("JBOSS_HOME",JBOSS_HOME_ANY_VALID_DIR_NOT_REALLY_USED);
		
		cmdLineBase = new DbInit("test operation", new String[] {"test"});
		// With "badpassword" the check must return false; the same login with "password" must
		// return true.
		assertEquals("district login should not succeed",false,cmdLineBase.validateDistrictPassword(false,null));

		String softwareDistributorLogin = "password";
				
		System.setProperty("app.password",softwareDistributorLogin);
		
		cmdLineBase = new DbInit("test operation", new String[] {"test"});
		assertEquals("district login should succeed",true,cmdLineBase.validateDistrictPassword(false,null));
	
	}
	
	public void testPassiveInstanceDoesNotRun() throws Exception {
		CmdLineBase clb = null;

		// Both the startup and the current failover mode are "passive", and DbInit and DbUpgrade
		// must each then report passive failover.
		TestSystemProperty startup = new TestSystemProperty("FAILOVER_MODE", "passive");
		TestSystemProperty current = new TestSystemProperty("FAILOVER_CURRENT_MODE", "passive");

		try {
			setup.trackAdds();
			setup.add(startup);
			setup.add(current);
			clb = new DbInit("test op",new String[] {"test"});
			assertEquals("DbInit should fail" ,true, clb.isPassiveFailover());
			clb = new DbUpgrade(new String[] {"test"});
			assertEquals("DbUpgrade should fail" ,true, clb.isPassiveFailover());
		} finally {
			setup.removeAdds();
		}
	}
	
	public void testActiveInstanceDoesRun() throws Exception {
		CmdLineBase clb = null;
		System.setProperty("JBOSS_HOME",JBOSS_HOME_ANY_VALID_DIR_NOT_REALLY_USED);
		
		// The same pair set to "active"; both classes must then report that they are not passive.
		TestSystemProperty startup = new TestSystemProperty("FAILOVER_MODE", "active");
		TestSystemProperty current = new TestSystemProperty("FAILOVER_CURRENT_MODE", "active");

		try {
			setup.trackAdds();
			setup.add(startup);
			setup.add(current);
			clb = new DbInit("test op",new String[] {"test"});
			assertEquals("DbInit should not fail" ,
						 false, 
						 clb.isPassiveFailover());
			clb = new DbUpgrade(new String[] {"test"});
			assertEquals("DbUpgrade should not fail" ,
						 false, 
						 clb.isPassiveFailover());
		} finally {
			setup.removeAdds();
		}
	}
	
	public void testGetServerWaitTimeout() throws Exception {
		try {
			System.setProperty("JBOSS_HOME",JBOSS_HOME_ANY_VALID_DIR_NOT_REALLY_USED);
			
			setup.trackAdds();
			// A DbInit is built before the static timeout is read; the expected default is 20
			// minutes, 20 × 60 × 1000 = 1,200,000 ms.
			new DbInit("test op",new String[] {"test"});
			assertEquals("incorrect Server Wait Timeout", 
						 java.util.concurrent.TimeUnit.MINUTES.toMillis(20), 
						 CmdLineBase.getServerWaitTimeout());

			// Adding SERVER_WAIT_TIMEOUT = 1000 must override the default, so the same static call
			// now returns 1000 ms.
			TestSystemProperty prop = new TestSystemProperty("SERVER_WAIT_TIMEOUT", 1000L);
			setup.add(prop);
			assertEquals("incorrect Server Wait Timeout Override", 
					     1000L, 
					     CmdLineBase.getServerWaitTimeout());
		} finally {
			setup.removeAdds();
		}
	}
	
	public static void main(String args[]) {
		String[] testCaseName = { CmdLineBaseTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {

		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();
		// With test_type unset, this suite holds only testValidateSQLPassword: it counts 1 case,
		// so it is not replaced. With test_type set, getSpecificTestMethods replaces it.
		newSuite.addTest(new CmdLineBaseTest("testValidateSQLPassword"));


		if(testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods( CmdLineBaseTest.class );
		}

		// The static setup wraps the suite and supplies every test's connection and tracked
		// additions.
		setup = new BaseTestSetup(newSuite);
		return setup;
	}
}
