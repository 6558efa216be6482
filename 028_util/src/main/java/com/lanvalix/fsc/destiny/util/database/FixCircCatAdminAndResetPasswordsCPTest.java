package com.lanvalix.fsc.destiny.util.database;

import com.lanvalix.fsc.commons.database.dbupgrade.DbBase;
import com.lanvalix.fsc.commons.io.file.FileHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.UtilDestinyTestCase;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit tests for the FixCircCatAdminAndResetPasswords.sql SQL script
 */
public class FixCircCatAdminAndResetPasswordsCPTest extends UtilDestinyTestCase {
		
	public final static String TEST_ALL_TEST_TYPE = "BYHAND";
	public final static String TEST_MODE = "CONSORTIUM";
	
	/**
	 * The script must set every ConfigDistrict admin password and every Users password to exactly
	 * this stored string. The checks below compare against it as text.
	 */
	private final static String PASSWORD_HASH = "004001007003001001005001001001002001001004004001";
	
	private static UtilTestSetup setup = null;
	
	/**
	 * @see junit.framework.TestCase#TestCase(String)
	 */
	public FixCircCatAdminAndResetPasswordsCPTest(String name) {
		super(name);
	}
	
	/**
	 * Tests whether the SQL script works
	 */
	public void testFixCircCatAdminAndResetPasswords() throws Exception {
	    // get random database name
		String memberName = RandomHelper.getDatabaseName();
		
		// The finally block removes the member database even if an insert, the script or an
		// assertion fails, so each run leaves no database behind.
		try {
			// create the member db
			setup.createConsortiumMember(memberName);
			setup.useConsortiumMember(memberName);
			
			// add a site
			Long siteId = setup.addSite("test", "test");
			
			// connect to member db
			Connection dbConnection = setup.getConnection();
			
			// add test user/patron records
			Statement stmt = dbConnection.createStatement();
			// Every password starts as plain 'test', which differs from PASSWORD_HASH, so any row
			// the script skips makes its count nonzero.
			stmt.executeUpdate("UPDATE CircCatAdmin.ConfigDistrict SET adminPassword = 'test'");
			
			Statement stmt2 = dbConnection.createStatement();
			stmt2.executeUpdate("INSERT INTO CircCatAdmin.Users (userid, loginid, loginiduniquekey, password) VALUES " +
					"(1, 'user1', 'user1', 'test')");
			stmt2.executeUpdate("INSERT INTO CircCatAdmin.Users (userid, loginid, loginiduniquekey, password) VALUES " +
					"(2, 'user2', 'user2', 'test')");
			
			Statement stmt3 = dbConnection.createStatement();
			stmt3.executeUpdate("INSERT INTO CircCatAdmin.Patron (PatronID, FirstName, LastName, MiddleName, UserID, EmailAddress1, EmailAddress2)" +
					"VALUES (1, 'test', 'test', 'test', 1, 'test@test.com', 'test2@test.com')");
			stmt3.executeUpdate("INSERT INTO CircCatAdmin.Patron (PatronID, FirstName, LastName, MiddleName, UserID, EmailAddress1, EmailAddress2)" +
					"VALUES (2, 'test', 'test', 'test', 2, 'test@test.com', 'test2@test.com')");
			
			Statement stmt4 = dbConnection.createStatement();
			stmt4.executeUpdate("INSERT INTO CircCatAdmin.Address(PatronID, AddressID, Line1, Line2, PrimaryPhone, OtherPhone) VALUES (1, 1, 'line 1', 'line 2', '111-111-1111', '222-222-2222')");
			stmt4.executeUpdate("INSERT INTO CircCatAdmin.Address(PatronID, AddressID, Line1, Line2, PrimaryPhone, OtherPhone) VALUES (2, 2, 'line 1', 'line 2', '111-111-1111', '222-222-2222')");
			
			Statement stmt5 = dbConnection.createStatement();
			// Only patron 1 gets a SITEADMIN SitePatron row. The last check expects its user to
			// become 'admin' plus the site id, e.g. site 7 gives loginid 'admin7' and key
			// 'ADMIN7'. Patron 2's login is never checked.
			stmt5.executeUpdate("INSERT INTO CircCatAdmin.SitePatron(SiteID, PatronID, PatronBarcode, PatronBarcodeSortable, PatronTypeID, RoleID)" +
					"VALUES (" + siteId.toString() + ", 1, 'test', 'SITEADMIN', 1, 1)");
			
			// read in the script and alter it to run on the newly created db
			Map<String, String> envMap = System.getenv();
			// If PROJECTS_HOME or DESTINY_DIR is unset, Map.get returns null and the path contains
			// "null", so reading the script fails.
			File file = new File(envMap.get("PROJECTS_HOME") + "/" + envMap.get("DESTINY_DIR") + "/bin/sql/FixCircCatAdminAndResetPasswords.sql");
			String contents = FileHelper.getStringContentsFromFile(file, "UTF-8");
			// The script targets the database named destiny. Only the first "USE destiny" is
			// redirected to the member, and replaceFirst reads its pattern as a regular
			// expression.
			contents = contents.replaceFirst("USE destiny", "USE " + memberName);
			
			// get a connection for running the script
			Connection saConnection = DbUtil.getSaConnectionForTesting(false);
			
			// run the script
			DbBase.processScriptFromReader(saConnection, new BufferedReader(new StringReader(contents)), null, false, true);
			
			// 
			// now check that every thing went decent
			//
			
			// check district config passwords
			String query = "SELECT COUNT(*) AS count FROM CircCatAdmin.ConfigDistrict WHERE adminPassword <> '" 
				+ PASSWORD_HASH + "'";
			// Each query counts rows that still break the rule, so a passing check is 0 rather
			// than the number of changed rows.
			assertEquals("Number of incorrect configDistrict admin passwords", 
					0L, DbUtil.getQueryCount(dbConnection, query));		
			
			// check staff account passwords
			query = "SELECT COUNT(*) AS count FROM CircCatAdmin.Users WHERE password <> '" 
				+ PASSWORD_HASH + "'";
			assertEquals("Number of incorrect User passwords", 
					0L, DbUtil.getQueryCount(dbConnection, query));		
			
			// check empty patron emails
			query = "SELECT COUNT(*) AS count FROM CircCatAdmin.Patron WHERE emailAddress1 <> '' OR emailAddress2 <> ''";
			// Fields must become empty strings. A NULL field compares as unknown under <>, so it
			// is not counted here.
			assertEquals("Number non empty Patron emails", 
					0L, DbUtil.getQueryCount(dbConnection, query));
			
			// check empty addresses
			query ="SELECT COUNT(*) AS count FROM CircCatAdmin.Address WHERE line1 <> '' OR line2 <> '' OR " +
			"PrimaryPhone <> '' OR OtherPhone <> ''";
			assertEquals("Number non empty Addresses", 
					0L, DbUtil.getQueryCount(dbConnection, query));
			
			// check the sitepatron logins
			query = "SELECT COUNT(*) AS count " +
					"FROM CircCatAdmin.users u " +
					"JOIN CircCatAdmin.patron p ON u.userID = p.userID " +
					"JOIN CircCatAdmin.SitePatron sp ON sp.PatronID = p.PatronID " +
					"WHERE sp.PatronBarcodeSortable = 'SITEADMIN' AND (u.loginid <> 'admin" + 
					siteId + "' OR u.LoginIDUniqueKey <> 'ADMIN" + siteId + "')";
			assertEquals("Number incorrect sitePatron logins", 
					0L, DbUtil.getQueryCount(dbConnection, query));
		} finally {
			setup.removeConsortiumMember(memberName);
		}
	}	

	public static void main(String[] args) throws Exception {		
		// configure Destiny's logger
		DestinyConfigurator.configure();

		// set the name of the test case to run 
		// (from command line or programatically)
		String[] nameOfTestCaseToRun = {FixCircCatAdminAndResetPasswordsCPTest.class.getName()};

		// call Destiny test runner, which will call the static
		// method "suite()" in this class.
		DestinyTestRunner.main(nameOfTestCaseToRun);
	}
	
	/**
	 * Setup the test suite
	 */
	public static Test suite() {		
		// check for test type passed from test script
		// this property will be decided from a build file
		String testType = System.getProperty("test_type");
				
		// run all tests if test type passed from build or there are no tests defined by default
		TestSuite suite = new TestSuite();				
		// A new TestSuite has no test cases, so countTestCases() < 1 holds and
		// getSpecificTestMethods always builds the suite.
		if(testType != null || suite == null || suite.countTestCases() < 1){
			suite = getSpecificTestMethods(FixCircCatAdminAndResetPasswordsCPTest.class);
		}
		
		// The static setup is only assigned here, so the test method needs suite() to run first.
		setup = new UtilTestSetup(suite);
		
		return setup;
	}
}
