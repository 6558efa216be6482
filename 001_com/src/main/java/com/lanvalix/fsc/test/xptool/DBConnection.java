/*
 * Records automated test results in a SQL Server database through one static JDBC connection that
 * is opened lazily and reopened when closed. A run begins with createTestRun or continueTestRun,
 * which yield the run id. Each finished test then goes through insertTestResult, which uses the
 * class name to send it to the acceptance tables (test_data, test_status, TestFailureException) or
 * the unit tables (test_data_unit, UnitTestFailureException), and then overwrites the run's
 * counts. completeRun closes the run. Label, package and machine ids are looked up and created on
 * first use, taking the next id as the largest stored id plus one. Writes are serialized on
 * xpConnLock, and setOptions should be called first so that its server and label overrides apply.
 */
package com.lanvalix.fsc.test.xptool;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.jdc.JDCUtils;
import com.lanvalix.fsc.jdc.Slave;
import com.lanvalix.fsc.test.DestinyTestProperties;
import com.lanvalix.fsc.test.DestinyTestProperties.TestConfiguration;
import com.lanvalix.fsc.test.TestAllOptions;
import com.lanvalix.fsc.test.TestTimings;
import com.lanvalix.fsc.test.distributed.RemoteTestInfo;
import com.lanvalix.fsc.test.distributed.SlaveMachineInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.log4j.Logger;

/**
 * Everything here is static and shares one connection, so the class is used without instances and
 * its state lasts for the whole JVM.
 */
public class DBConnection {
	//log4j
	private final static Logger logger = Logger.getLogger(DBConnection.class);

	/**
	 * The one cached connection that every database call in the class uses. getXPConnection
	 * replaces it when it is null or closed.
	 */
	private static Connection xpConn = null;
	/**
	 * Guards the multi-statement sequences, such as reading MAX(id)+1 and then inserting with it,
	 * so that two threads in this JVM cannot take the same id on the shared connection.
	 * getXPConnection locks the class monitor, so callers hold xpConnLock first and the class
	 * monitor second. Nested calls such as createTestRun calling getCVSTagID enter xpConnLock
	 * again, which works because Java monitors are reentrant.
	 */
	private static Object xpConnLock = new Object();
	//Since this class is all static data - We need to keep the last known values going to the DB
	private static TestAllOptions options = null;
	/**
	 * Computed once when the class loads, so every test_data, test_data_unit and test_status row
	 * written by this JVM carries the same date, even when a run passes midnight.
	 */
	private static String testDate = LocaleHelper.formatNormalizedDate(TimestampHelper.getNow());

	public static final int TEST_DATA_SQL_INFO_LENGTH = 50;					
	public static final int TEST_DATA_MACHINE_INFO_LENGTH = 200;
	/**
	 * Caps the connection attempts in getXPConnection. internalGetXPConnection compares against it
	 * only to decide whether to log the retry notice.
	 */
	public static final int GET_XP_CONNECTION_MAX_RETRYS = 3;
	
	/**
	 * Takes effect lazily: the server override is read only when a new connection is opened, while
	 * the label override is read again on every call that resolves a label.
	 */
	public static void setOptions(TestAllOptions newOptions) {
		options = newOptions;
	}

	/**
	 * Returns the same cached connection as internal callers get, under the same class monitor, so
	 * callers share it and must not close it.
	 */
	public static synchronized Connection getXPConnection_TEST_ONLY() throws SQLException {
		return getXPConnection();
	}
	
	/**
	 * Returns the cached connection, reconnecting when needed. If every attempt fails, the null
	 * result of internalGetXPConnection is returned as is.
	 */
	private static synchronized Connection getXPConnection() throws SQLException {
		//
		// Get the connection; if it is missing or closed try to get it a couple of times.
		//
		int trys=0;
		// The null check comes first so isClosed is never called on null. With trys++ the test
		// sees 0, 1 and 2, which allows at most three attempts, logged as try 1, 2 and 3. Once
		// trys reaches 3 the loop stops even if the connection is still missing.
		while ((xpConn == null || xpConn.isClosed()) && (trys++ < GET_XP_CONNECTION_MAX_RETRYS)) {
			xpConn = internalGetXPConnection(trys);
		}
		return xpConn;
	}
	/**
	 * 
	 * @param trys Just used for logging 
	 * @return the new connection, or null if it could not be opened
	 */
	protected static synchronized Connection internalGetXPConnection(final int trys) {
		Connection conn = null;
		String dbServer = System.getProperty("xp.db.dbServer", "xpdb.example");
		if (options != null) {
			//The command line option overrides the system property
			if (!StringHelper.isEmpty(options.xpDbIP)) {
				dbServer = options.xpDbIP;
			} 
		}
		// jTDS URL format for SQL Server, naming the xptool database with an empty instance name.
		String url = "jdbc:jtds:sqlserver://" + dbServer + "/xptool;instance=";		
		String user = System.getProperty("xp.db.user", "xpuser");
		String password = System.getProperty("xp.db.password", "password");
		try {
			// If this throws, conn stays null and the catch below logs the failure and waits
			// before the next attempt.
			conn = DbUtilCommon.getConnectionNoWrapper(null, url, user, password);
			// The value is in milliseconds, so a statement waiting on a lock fails after 30
			// seconds. If this setting fails, the warning is logged and the connection is still
			// returned.
			String lockSql = "SET LOCK_TIMEOUT 30000";
			try {
				DbUtilCommon.executeUpdate(conn,  lockSql);
			} catch (Exception ex) {
				logger.warn("Error on [" + lockSql + "]", ex);
			}
		} catch (Exception sex) {
			logger.warn("Failed to get sql connection (try="+trys+") to url: " + url,  sex);
			// trys is 1-based, so the retry notice is logged for tries 1 and 2 but not for the
			// third and last one.
			if (trys < GET_XP_CONNECTION_MAX_RETRYS) {
				logger.info("Retrying to get sql connection in 10 seconds.");
			}
			// Even on the last failure sleep for 10 seconds
			//   -- 3 try loop = 30 seconds if the XP tool is not running
			JDCUtils.sleep(10 * 1000);			
		}
		// null here means the attempt failed; getXPConnection counts it as missing and tries again
		// while attempts remain.
		return conn;
	}
	
	/**
	 * Allocates the run id as the largest TestRunID plus one, or 1 when the table is empty (ISNULL
	 * turns the NULL max into 1). For example, a stored maximum of 41 gives 42. The whole read and
	 * insert happens under xpConnLock so that threads in this JVM get different ids.
	 */
	public static long createTestRun(int numTestExp, String testRunType,  boolean isPartial, String runnersIP, String configuration) throws Exception {
		long runID = 0;
		
		synchronized (xpConnLock) {
		    
            String cvsTag = "TIPS";          
            // A missing or empty option, or one starting with "datetime" in any case, falls back
            // to the "TIPS" label. The same rule is repeated in every method that resolves a
            // label.
            if (options != null && !StringHelper.isEmpty(options.xpCvsTag) && !StringHelper.startsWithIgnoresCase(options.xpCvsTag, "datetime")) {
                cvsTag = options.xpCvsTag; // Table stores new labels as upper case
            }
            
			// This local shadows the static field and holds whatever getXPConnection returned,
			// possibly a new connection.
			Connection xpConn = getXPConnection();
			
			// Create a new test run in the database
			PreparedStatement runIDstmt = xpConn.prepareStatement("SELECT ISNULL(MAX([TestRunID])+1, 1) AS maxid FROM [xpuser].[test_runs]");
			ResultSet rs = runIDstmt.executeQuery();
			if (rs.next()) {
				runID = rs.getLong("maxid");
			} else {
				throw new Exception("Could not get a next runID from table 'xpuser.test_runs'");
			}
			
			// RunStart takes the database server's clock through GETDATE(), and CurrentRun and
			// Deleted start at 0. The other seven columns are filled from the placeholders.
			PreparedStatement addTestRunstmt = xpConn.prepareStatement("INSERT INTO [xpuser].[test_runs] \r\n"
					+ "   ([TestRunID], [NoTestsExp], [TestRunType], [RunStart], [CurrentRun], [Partial], [Who], [Configuration], [Deleted], [cvsTagID] )\r\n"
					+ "VALUES(?, ?, ?, GETDATE(), 0, ?, ?, ?, 0, ?)");
			// The pre-increment makes the bind indexes 1 through 7, in the order of the
			// placeholders in the VALUES list.
			int i=0;
			addTestRunstmt.setLong(++i, runID);					// TestRunID
			addTestRunstmt.setInt(++i, numTestExp);				// NoTestsExp
			addTestRunstmt.setString(++i, testRunType);			// TestRunType
			addTestRunstmt.setBoolean(++i, isPartial);			// Partial
			addTestRunstmt.setString(++i, runnersIP);		    // Who
			addTestRunstmt.setString(++i, configuration);		//Configuration
			// This may insert a new cvs_Labels row, and it yields 0 when both the lookup and the
			// insert fail.
			addTestRunstmt.setLong(++i, getCVSTagID(cvsTag));	//cvsTagID
			addTestRunstmt.execute();
		}
		return runID;
	}

	/**
	 * Used for continuing tests if they are interrupted 
	 */
	public static long continueTestRun(int numTestExp, String testRunType, 
										boolean isPartial, String runnersIP, 
										String configuration) throws Exception {
		long runID = 0;
		// Takes the run with the highest TestRunID as the run to continue. It reads the xpConn
		// field directly instead of calling getXPConnection, so an earlier call must already have
		// opened the connection.
		synchronized (xpConnLock) {
			PreparedStatement getLatestRun = xpConn.prepareStatement("SELECT TOP 1 * FROM [xpuser].[test_runs] ORDER BY [TestRunID] DESC");
			ResultSet rs = getLatestRun.executeQuery();
			if (rs.next()) {				
				// The expected test count, run type, partial flag and configuration must all equal
				// the stored values, or the method throws. The machine (Who) is not compared and
				// only causes the warning below.
				boolean currentTestMatchesExisting = true;
				if (numTestExp != rs.getInt("NoTestsExp")) {					currentTestMatchesExisting = false; } //NoTestsExp
				if (!testRunType.equals(rs.getString("TestRunType"))) {			currentTestMatchesExisting = false; } //TestRunType
				if (isPartial != rs.getBoolean("Partial")) {					currentTestMatchesExisting = false; } //Partial
				if (!configuration.equals(rs.getString("Configuration"))) {		currentTestMatchesExisting = false; } //Configuration
				
				if (currentTestMatchesExisting) {
					runID = rs.getInt("TestRunID");
					logger.info("Continuing existing test run: " + runID);
				} else {
					throw new Exception("Continuation test parameters do not match existing test parameters.");
				}
			}
		
			// Objects.equals accepts null on either side, so a run stored without a Who value only
			// logs the warning.
			if (!Objects.equals(runnersIP, rs.getString("Who"))) {
				logger.warn("Warning, previous test was started on machine: " + rs.getString("Who") + " Continuing from a different machine: " + runnersIP);
			}
		}

		logger.info("Continuing from previous test run " + runID);
		return runID;
	}
	
	/**
	 * Marks the run finished with the server's current time and the final counts. An unknown runID
	 * updates no rows and raises no error.
	 */
	public static void completeRun(long runID, long NoTestsRun, long NoTestsFailed) throws Exception {
		synchronized (xpConnLock) {
			PreparedStatement completeTestRunstmt = null;
			Connection xpConn = getXPConnection();
		
			// Mark the current run as completed
			completeTestRunstmt = xpConn.prepareStatement("UPDATE [xpuser].[test_runs] \r\n"
					+ "   SET [RunEnd]=GETDATE(), [NoTestsRun]=?, [NoTestsFailed]=?, [Completed]=1 \r\n"
					+ "WHERE [TestRunID]=?");
			// Bind order follows the SQL text: the two counts in the SET clause first, then the
			// TestRunID in the WHERE clause.
			int i=0;
			completeTestRunstmt.setLong(++i, NoTestsRun);		// [NoTestsRun]
			completeTestRunstmt.setLong(++i, NoTestsFailed);		//NoTestsFailed
			completeTestRunstmt.setLong(++i, runID);					// TestRunID
			completeTestRunstmt.execute();
		}
	}

	/**
	 * Unit tests and acceptance tests are stored in different tables; see {@link #isUnit(String)}
	 */
	public static void insertTestResult(																				//There are two updates chained into this method
			final Slave slave, final RemoteTestInfo testInfo, final TestConfiguration testConfiguration, final int testNum,
			final String testName, final String testClass, final boolean wasSuccessful, final String testExtraText,
			final String acceptanceLogMessages, final String serverLogException, final long NoTestsRun,
			final long NoTestsFailed, final String failingFormName, final TestTimings timings)
	{

		// The machine details are fetched before xpConnLock is taken, and only the fields read
		// later are used while it is held.
		SlaveMachineInfo slaveMachineInfo = SlaveMachineInfo.getSlaveMachineInfo(slave);
        
		// One lock covers all the writes for this result, so the results of two tests never
		// interleave on the shared connection.
		synchronized(xpConnLock) {
			try {
				Connection xpConn = getXPConnection();
								
				// Acceptance tests write the failure table first, then a test_data row, then
				// test_status. Unit tests write the unit failure table and then a test_data_unit
				// row. If the next data id cannot be read, the exception skips all later steps,
				// including the count update.
				if(!isUnit(testClass)) {
					updateTestFailureExceptionTable(new Long(testInfo.getRunID()), testConfiguration, testNum,acceptanceLogMessages,serverLogException,xpConn);
					addTestResultsToTestDataTable(testInfo, testConfiguration, testNum, testName, testClass, testExtraText,
							slaveMachineInfo, wasSuccessful, xpConn, failingFormName,timings);
					updateTestStatus(testConfiguration, testNum, wasSuccessful,xpConn, testInfo.getRunID(),testClass);
				} else {
					// Unit failures are keyed by the joined name, for example "com.a.unit.FooTest"
					// and "testBar" become "com.a.unit.FooTest.testBar".
					updateUnitTestFailureExceptionTable(new Long(testInfo.getRunID()),testConfiguration,testClass+"."+testName,acceptanceLogMessages,serverLogException,xpConn);
					addTestResultsToTestDataUnitTable(testInfo,testConfiguration, testName,testClass,testExtraText, wasSuccessful,xpConn,slaveMachineInfo,timings);
				}
				
				//2nd update to the XP tool
				updateCurrentTestRunCounts(testInfo, NoTestsRun, NoTestsFailed, xpConn);
			} catch (Exception ex) {
				// Failures are logged and swallowed, so the caller gets no sign that the result
				// was not stored.
				logger.error("Failed updating TestName: " + testName + " TestNumber: " + testNum + " TestConfiguration: " + testConfiguration.toString() + " in the XP tool.", ex);
			}							
		}
	}
	
	/**
	 * Returns false for any class name containing ".acceptance.", such as
	 * "com.a.acceptance.LoginTest", and true for all others, such as "com.a.unit.FooTest". A name
	 * like "acceptance.Foo" is a unit test because the dot before the segment is missing.
	 */
	public static boolean isUnit(String testClass) {
		boolean result = false;
		// Anything outside an ".acceptance." package counts as a unit test
		if (!testClass.contains(".acceptance.")) {										
				result = true;
		} 
		return result;
	}
	/**
	 * Updates the test_status row for the test; adds a new row if none was updated
	 */
	private static void updateTestStatus(final TestConfiguration testConfiguration,	final int testNum, final boolean wasSuccessful, final Connection xpConn, final long runID, final String testClass) {
		// Passed to addTestStatus as the table the new status row is copied from.
		final String tableName = "test_data";
		
		PreparedStatement updateTestStatus = null;
		try {
			 // Finds the status row by the TestNoteID of the test number in Test_Notes and by the
			 // configuration's toString text. It sets the result, clears TestLastChange and stamps
			 // testDate and the run id. When the subquery returns more than one TestNoteID, SQL
			 // Server raises an error and the catch below handles it.
			 updateTestStatus = xpConn.prepareStatement("UPDATE Test_Status SET \r\n"
					+ "   TestLastStatus = ?,\r\n"
					+ "   TestLastChange = null, \r\n"
					+ "   DateAdded =  ?, \r\n"
					+ "   RTestRunId =  ?, \r\n"
					+ "   TestJavaClass =  ? \r\n"
					+ "   FROM " + tableName + " td \r\n"
					+ "   WHERE RtestNoteID = (SELECT TestNoteID FROM Test_Notes tn WHERE tn.TestNumber  = ?) \r\n"
					+ "      AND Test_Status.TestConfiguration = ?");
			 // The post-increment binds indexes 1 through 6, matching the four SET placeholders
			 // followed by the two WHERE placeholders.
			 int idx = 1;
			 updateTestStatus.setString(idx++,  wasSuccessful ? "pass" : "fail");
			 updateTestStatus.setString(idx++,  testDate);
			 updateTestStatus.setLong(idx++, runID);
			 updateTestStatus.setString(idx++,  testClass);
			 updateTestStatus.setInt(idx++,  testNum);
			 updateTestStatus.setString(idx++,  testConfiguration.toString());			 
			 int updateCount = updateTestStatus.executeUpdate();
			 // Zero rows means no status row exists yet for this test and configuration, so one is
			 // created from the newest test data.
			 if (updateCount == 0) {
				 addTestStatus(testConfiguration,testNum,xpConn,tableName);
			 }
		} catch (SQLException sql) {
			logger.warn("Failed to locate/update testStatus add new row.  This should only be for newly created tests", sql);
			// A failed update also ends in an insert attempt, so a new status row is tried
			// whenever the update cannot run.
			addTestStatus(testConfiguration,testNum,xpConn,tableName);
		} finally {
			DbUtilCommon.closeNoThrow(updateTestStatus);
		}
	}

	/**
	 * Adds a test_status row built from the newest test data row of the test.
	 * The TOP 1 ..... ORDER BY DateAdded DESC guards against multiple Test_Notes rows per test number.
	 */
	private static void addTestStatus(final TestConfiguration testConfiguration, final int testNum,final Connection xpConn, final String tableName) {
		PreparedStatement addTestStatus = null;
		try {

			//Only take the newest row so that duplicate test_notes rows do not create duplicate test_status rows
			addTestStatus = xpConn.prepareStatement("insert into test_status (rtestnoteid,\r\n"
					+ "   rtestrunid,\r\n"
					+ "   testconfiguration,\r\n"
					+ "   testlaststatus,\r\n"
					+ "   testlastchange,\r\n"
					+ "   testjavaclass,\r\n"
					+ "   testjavaname,\r\n"
					+ "   testjavapackage,\r\n"
					+ "   dateadded\r\n"
					+ ")\r\n"
					+ "select top 1 tn.testnoteid as rtestnoteid,\r\n"
					+ "   td.rtestrunid as rtestrunid,\r\n"
					+ "   '" + testConfiguration.toString() + "' as testconfiguration,\r\n"
					+ "   td.teststs as testlaststatus,\r\n"
					+ "   null as testlastchange,\r\n"
					+ "   reverse(substring(reverse(testclass), 1, charindex('.', reverse(testclass)) -1)) as testjavaclass,\r\n"
					+ "   td.testname as testjavaname,\r\n"
					+ "   tp.toplevelpackage as testjavapackage,\r\n"
					+ "   td.dateadded as dateadded\r\n"
					+ "from " + tableName +  " td \r\n"
					+ "join test_notes tn on td.testnum = tn.testnumber\r\n"
					+ "join test_packages tp on tp.packageid = td.packageid\r\n"
					+ "where td.testnum = " + testNum + "\r\n"
					+ "ORDER BY dateadded DESC"
					);
			// The testjavaclass expression keeps the text after the last dot. For example,
			// "com.a.acceptance.LoginTest" reversed finds '.' at position 10, so the first 9
			// characters "tseTnigoL" reversed give "LoginTest".
			addTestStatus.execute();
		} catch (SQLException sex) {
			// Errors are logged only, so updateTestStatus finishes normally even when no status
			// row exists afterward.
			logger.error("Failed to addTestStatus for TestNumber: " + testNum + " in the XP tool table " + tableName, sex);
		} finally {
			DbUtilCommon.closeNoThrow(addTestStatus);
		}
	}
	
	/**
	 * Overwrites the run's NoTestsRun and NoTestsFailed with the values given. SQL errors are
	 * logged and not rethrown, so the result already stored stays in place.
	 */
	private static void updateCurrentTestRunCounts(final RemoteTestInfo testInfo, final long NoTestsRun, final long NoTestsFailed, final Connection xpConn) {
		PreparedStatement updateTestRun = null;
		try {
			//
			// Update the counts of the current test run
			// 
			updateTestRun = xpConn.prepareStatement("UPDATE [xpuser].[test_runs] \r\n"
					+ "   SET [NoTestsRun]=?, [NoTestsFailed]=? \r\n"
					+ "WHERE [TestRunID]=?");
			int i=0;
			updateTestRun.setLong(++i, NoTestsRun);		// [NoTestsRun]
			updateTestRun.setLong(++i, NoTestsFailed);	// NoTestsFailed
			updateTestRun.setLong(++i, testInfo.getRunID());			// TestRunID
			updateTestRun.execute();
		} catch (SQLException sex) {
			logger.error("Failed to updateTestRun in the XP tool NoTestsRun=" + NoTestsRun + ", NoTestsFailed=" + NoTestsFailed, sex);
		} finally {
			DbUtilCommon.closeNoThrow(updateTestRun);
		}
	}
	
	/**
	 * Removes old failure rows of the test and records the new failure, if any
	 */
	private static void updateTestFailureExceptionTable(final Long testRunID,
														final TestConfiguration testConfiguration, 
														final int testNum, 
														final String acceptanceLogMessages, 
														final String serverLogException, 
														final Connection xpConn) {
		PreparedStatement deleteTestFailureException = null;
		PreparedStatement addTestFailureException = null;
		// Old rows are deleted before the new one is inserted, so each test, configuration and
		// label keeps its failures from the last 15 days plus the current one.
		try {
			//1) Get the cvs tag from the options
			//2) Need to convert it to a number
			String cvsTag = "TIPS";
            if (options != null && !StringHelper.isEmpty(options.xpCvsTag) && !StringHelper.startsWithIgnoresCase(options.xpCvsTag, "datetime") ) {
                cvsTag = options.xpCvsTag; 
            }
			// The id goes into a string, for example label id 7 becomes "7", and it is bound with
			// setString in both the delete and the insert.
			String cvsTagID = String.valueOf(getCVSTagID(cvsTag));
			try {
				// Deletes rows older than 15 days, or with no date, for this test number,
				// configuration and label. For example, a row added 20 days ago is removed and one
				// added 3 days ago is kept.
				deleteTestFailureException = xpConn.prepareStatement("DELETE FROM TestFailureException "
						+ "WHERE TestNumber=? AND TestConfiguration=? AND cvsTagID=? AND (DateAdded < DATEADD(day, -15, GETDATE()) OR DateAdded IS NULL)");
				deleteTestFailureException.setInt(1, testNum);
				deleteTestFailureException.setString(2, testConfiguration.toString());
				deleteTestFailureException.setString(3, cvsTagID);
				// A failed delete is logged and processing continues, so the new failure can still
				// be recorded.
				deleteTestFailureException.execute();
			} catch (SQLException sex) {
				logger.error("Failed to deleteTestFailure for TestNumber: " + testNum + " TestConfiguration: " + testConfiguration.toString() + " in the XP tool.", sex);
			}	    	
			// Pass or fail is decided here by whether any acceptance log text came in, not by the
			// caller's wasSuccessful flag. Empty text means nothing is inserted.
			boolean wasSuccessful = StringHelper.isEmpty(acceptanceLogMessages);
	        if (!wasSuccessful) {
	        	try {
					addTestFailureException = xpConn.prepareStatement("INSERT INTO TestFailureException \r\n"
							+ "   (DateAdded, TestRunID, TestNumber, TestConfiguration, AcceptanceLogException, ServerLogException, cvsTagID) \r\n"
							+ "VALUES(GETDATE(),?,?,?,?,?,?)");
					int index = 1;
					addTestFailureException.setLong(index++, testRunID);						// TestRunID
					addTestFailureException.setInt(index++, testNum);							// TestNumber
					addTestFailureException.setString(index++, testConfiguration.toString());	// TestConfiguration
					addTestFailureException.setString(index++, acceptanceLogMessages);			// AcceptanceLogException
					addTestFailureException.setString(index++, serverLogException);				// ServerLogException
					// The label id is the seventh value, matching the cvsTagID column last in the
					// column list.
					addTestFailureException.setString(index++, cvsTagID);						// cvsTagID
					addTestFailureException.execute();
				} catch (SQLException sex) {
					logger.error("Failed to addTestFailureExcpetion for TestNumber: " + testNum + " TestConfiguration: " + testConfiguration.toString() + " in the XP tool.", sex);
					logger.error("   testRunID: " + testRunID);
					logger.error("   acceptanceLogMessages: " + acceptanceLogMessages);
					logger.error("   serverLogException: " + serverLogException);
					logger.error("*********************************************");
				}

			}
		} finally {
			DbUtilCommon.closeNoThrow(deleteTestFailureException);
			DbUtilCommon.closeNoThrow(addTestFailureException);
		}
	}

	/**
	 * Removes old unit test failure rows and records the new failure, if any
	 */
	private static void updateUnitTestFailureExceptionTable(final Long testRunID,
														final TestConfiguration testConfiguration, 
														final String testClassAndName, 
														final String acceptanceLogMessages, 
														final String serverLogException, 
														final Connection xpConn) {
		PreparedStatement deleteTestFailureException = null;
		PreparedStatement pstmt = null;
		try {
			// The label is resolved by the same rule as the acceptance path, but neither the unit
			// delete nor the unit insert has a label column.
			String cvsTag = "TIPS";
            if (options != null && !StringHelper.isEmpty(options.xpCvsTag) && !StringHelper.startsWithIgnoresCase(options.xpCvsTag, "datetime")) {
                cvsTag = options.xpCvsTag;
            }
			// Registers the cvs tag if it is new; the id itself is not stored for unit tests
			getCVSTagID(cvsTag);
			try {
				// Unit rows are keyed by configuration and the joined class and method name, and
				// kept for the same 15-day window as acceptance failures.
				deleteTestFailureException = xpConn.prepareStatement("DELETE FROM UnitTestFailureException "
						+ "WHERE TestConfiguration = ? AND TestClassAndName = ? AND (DateAdded < DATEADD(day, -15, GETDATE()) OR DateAdded IS NULL)");
				deleteTestFailureException.setString(1, testConfiguration.toString());
				deleteTestFailureException.setString(2, testClassAndName);
				deleteTestFailureException.execute();
			} catch (SQLException sex) {
				logger.error("Failed to deleteTestFailure for TestClassAndName: " + testClassAndName + " TestConfiguration: " + testConfiguration.toString() + " in the XP tool.", sex);
			}	    	
			// As in the acceptance path, an empty log text counts as a pass and skips the insert.
			boolean wasSuccessful = StringHelper.isEmpty(acceptanceLogMessages);
	        if (!wasSuccessful) {
	        	try {
					pstmt = xpConn.prepareStatement("INSERT INTO UnitTestFailureException \r\n"
							+ "   (DateAdded, TestRunID, TestClassAndName, TestConfiguration, UnitLogException) \r\n"
							+ "VALUES(GETDATE(), ?, ?,?,?)");
					int index = 1;
					pstmt.setLong(index++, testRunID);						
					pstmt.setString(index++, testClassAndName);			
					pstmt.setString(index++, testConfiguration.toString());	
					// The log text goes into UnitLogException. serverLogException is not stored
					// and appears only in the error log when the insert fails.
					pstmt.setString(index++, acceptanceLogMessages);			
					pstmt.execute();
				} catch (SQLException sex) {
					logger.error("Failed to updateUnitTestFailureExceptionTable for TestClassAndName: " + testClassAndName + " TestConfiguration: " + testConfiguration.toString() + " in the XP tool.", sex);
					logger.error("   testRunID: " + testRunID);
					logger.error("   unitLogMessages: " + acceptanceLogMessages);
					logger.error("   serverLogException: " + serverLogException);
					logger.error("*********************************************");
				}
			}
		} finally {
			DbUtilCommon.closeNoThrow(deleteTestFailureException);
			DbUtilCommon.closeNoThrow(pstmt);
		}
	}
	/**
	 * Returns afterTearDown minus beforeTest, for example 4500 minus 1000 gives 3500. It returns
	 * null when timings is null, when either time is zero, or when teardown comes before the
	 * start. The null is passed through setObject for the duration column.
	 */
	private static Integer getDurationFromTestTimings(TestTimings timings ) {
		Integer result = null;
		// Duration from before the test until after the teardown; null if the timings are unusable
		if (timings != null) {
			long beforeTest = timings.getBeforeTest();
			long afterTearDown = timings.getAfterTearDown();
			if (afterTearDown == 0) {
				logger.error("getDurationFromTestTimings - Teardown time is zero.  Before:" + beforeTest +" After:"+afterTearDown);
			} else if (beforeTest == 0) {
				logger.error("getDurationFromTestTimings - Before test time is zero.  Before:" + beforeTest +" After:"+afterTearDown);
			} else if (afterTearDown < beforeTest) {
				logger.error("getDurationFromTestTimings - Teardown time is BEFORE test-start.  Before:" + beforeTest +" After:"+afterTearDown);
			} else {
				result = ((int) (afterTearDown - beforeTest));
			}
		}
		return result;
	}
	
	/**
	 * Writes one acceptance result row. It throws only when the next TestDataID cannot be read,
	 * which stops insertTestResult before the status and count steps. A failed insert is logged
	 * together with a dump of every bound value.
	 */
	private static void addTestResultsToTestDataTable(final RemoteTestInfo testInfo, 
													final TestConfiguration testConfiguration, 
													final int testNum, 
													String testName, 
													String testClass, 
													final String testExtraText,
													final SlaveMachineInfo slaveMachineInfo,
													final boolean wasSuccessful,
													final Connection xpConn, String failingFormName,
													TestTimings timings) throws Exception {
		
		PreparedStatement getNextTestDataID = null;
		PreparedStatement addTestResults = null;
		ResultSet rs = null;
		// Null becomes an empty string. The name is limited to 150 characters using StringHelper's
		// ellipsis truncation, and the form name keeps only its rightmost 255 characters.
		testName = testName == null ? "" : StringHelper.truncateAddingEllipsesWithoutExceedingMaxChar(testName, 150) ;
		// A class name longer than 150 characters becomes "..." plus its last 147 characters, 150
		// in total. For example, a 200-character name loses its first 53 characters. Shorter names
		// pass through unchanged.
		testClass = testClass == null ? "" : testClass.length() > 150 ? "..." + StringHelper.rightMost(testClass, (147)) : StringHelper.rightMost(testClass, 150);
		failingFormName = failingFormName == null ? "" : StringHelper.rightMost(failingFormName, 255) ;

		// Get the next testDataID
		long testDataID;
		try {
			// The next id is the largest TestDataID plus one, or 1 for an empty table. The caller
			// holds xpConnLock, so threads in this JVM cannot take the same id.
			getNextTestDataID = xpConn.prepareStatement("SELECT ISNULL(MAX([TestDataID])+1, 1) AS maxid FROM [xpuser].[test_data]");
			rs = getNextTestDataID.executeQuery();
			if (rs.next()) {
				testDataID = rs.getLong("maxid");
			} else {				
				throw new Exception("Could not get a next runID from table 'xpuser.test_data'");
			}
		} catch (SQLException sex) {
			throw new Exception("Could not get a next runID from table 'xpuser.test_data'", sex);
		} finally {
			DbUtilCommon.closeNoThrow(getNextTestDataID);
			DbUtilCommon.closeNoThrow(rs);
		}

		try {
			addTestResults = xpConn.prepareStatement("INSERT INTO test_data \r\n"
					+ "   (TestDataID, RTestRunID, TestNum, TestName, TestClass, TestSts, TestDate, TestExtraText, DateAdded, Deleted, Retry, SQLinfo, MachineID, PackageID, TestConfiguration, duration, failingFormName)"
					+ "VALUES(?, ?, ?, ?, ?, ?, ?, ?, GETDATE(), 0, ?, ?, ?, ?, ?, ?, ?)");
			int i=0;
			addTestResults.setLong(++i, testDataID);				// TestDataID
			addTestResults.setLong(++i, testInfo.getRunID()); 				// RTestRunID
			addTestResults.setInt(++i, testNum);					// TestNum
			addTestResults.setString(++i, testName);	// TestName
			// Class.toString() gives "class " plus the class name, so that prefix is removed
			// before the name is stored.
			if (testClass.startsWith("class ")) {
				addTestResults.setString(++i, testClass.substring("class ".length())); // TestClass without the "class " prefix
			} else {
				addTestResults.setString(++i, testClass); // TestClass
			}
			addTestResults.setString(++i, wasSuccessful ? "pass" : "fail");	// TestSts
			addTestResults.setString(++i, testDate);				// TestDate
			addTestResults.setString(++i, testExtraText);			// TestExtraText
			addTestResults.setBoolean(++i, testInfo.isRetry());		// Retry
			// Only the first 10 characters of the SQL version are stored.
			addTestResults.setString(++i, StringHelper.truncate(slaveMachineInfo.getSqlVersion(), 10, false ));		// SQLinfo
			addTestResults.setLong(++i,  slaveMachineInfo.getMachineID());		// MachineID
			// The package lookup gets the class text with any "class " prefix still on it. This
			// does not matter there, because only the last three dot-separated segments are read.
			addTestResults.setLong(++i,  getPackageIDFromClassPath(testClass));	// PackageID
			// test_data stores the configuration as the integer from
			// getTestConfigurationForXPTool, while the status and failure tables store its
			// toString text.
			addTestResults.setInt(++i,  testConfiguration.getTestConfigurationForXPTool());			// TestConfiguration
			addTestResults.setObject(++i,  getDurationFromTestTimings(timings));			// Duration
			addTestResults.setString(++i,  failingFormName);			// failingFormName
			addTestResults.executeUpdate();			
		} catch (SQLException sex) {
			logger.error("Failed to add test results to 'test_data' for TestNumber: " + testNum + " TestConfiguration: " + testConfiguration.toString() + " in the XP tool.", sex);
            //Debug output writing the value at each index
            String data = "1 = "+testDataID+"\n";
            data += "2 = "+testInfo.getRunID()+"\n";
            data += "3 = "+testNum+"\n";
            data += "4 = "+testName+"\n";
            if (testClass.startsWith("class ")) {
                data += "5 = "+testClass.substring("class ".length())+"\n";
            } else {
                data += "5 = "+testClass+"\n";
            }
            data += "6 = "+(wasSuccessful ? "pass" : "fail")+"\n";
            data += "7 = "+testDate+"\n";
            data += "8 = "+testExtraText+"\n";
            data += "9 = "+testInfo.isRetry()+"\n";
            data += "10 = "+StringHelper.truncate(slaveMachineInfo.getSqlVersion(), 10, false)+"\n";
            data += "11 = "+slaveMachineInfo.getMachineID().longValue()+"\n";
            data += "12 = "+getPackageIDFromClassPath(testClass).longValue()+"\n";
            data += "13 = "+testConfiguration.getTestConfigurationForXPTool()+"\n";
            data += "14 = "+getDurationFromTestTimings(timings)+"\n";
            data += "15 = "+failingFormName+"\n";                
            logger.error("Data:"+data);
		} finally {
			DbUtilCommon.closeNoThrow(addTestResults);
		}
	}
	

	/**
	 * Writes one unit result row, with TestDataID numbered separately from test_data, TestNum
	 * fixed at 0 in the SQL, and neither the name nor the class truncated. Only a failure to read
	 * the next id is thrown. A failed insert is only logged.
	 */
	private static void addTestResultsToTestDataUnitTable(final RemoteTestInfo testInfo, 
													final TestConfiguration testConfiguration, 
													String testName, 
													String testClass, 
													final String testExtraText,
													final boolean wasSuccessful,
													final Connection xpConn,
													final SlaveMachineInfo slaveMachineInfo,
													TestTimings timings) throws Exception {
		PreparedStatement getNextTestDataID = null;
		PreparedStatement addTestResults = null;
		ResultSet rs = null;

		// Get the next testDataID
		long testDataID;
		try {
			// Same MAX+1 scheme as for test_data, but over test_data_unit, so the two tables can
			// hold the same id values.
			getNextTestDataID = xpConn.prepareStatement("SELECT ISNULL(MAX([TestDataID])+1, 1) AS maxid FROM [xpuser].[test_data_unit]");
			rs = getNextTestDataID.executeQuery();
			if (rs.next()) {
				testDataID = rs.getLong("maxid");
			} else {
				throw new Exception("Could not get a next runID from table 'xpuser.test_data_unit'");
			}
		} catch (SQLException sex) {
			throw new Exception("Could not get a next runID from table 'xpuser.test_data_unit'", sex);
		} finally {
			DbUtilCommon.closeNoThrow(getNextTestDataID);
			DbUtilCommon.closeNoThrow(rs);
		}

		try {
			// Add a test_data_unit row primary key=TestDataID
			addTestResults = xpConn.prepareStatement("INSERT INTO test_data_unit \r\n"
					+ "   (TestDataID, RTestRunID, TestNum, TestName, TestClass, TestSts, TestDate, TestExtraText, DateAdded, Deleted, PackageID, testConfiguration, machineID, duration)"
					+ "VALUES(?, ?, 0, ?, ?, ?, ?, ?, GETDATE(), 0, ?, ?, ?, ?)");
			int i=0;
			addTestResults.setLong(++i, testDataID);				// TestDataID PK
			addTestResults.setLong(++i, testInfo.getRunID()); 		// RTestRunID
			addTestResults.setString(++i, testName);				// TestName
			// Removes the "class " prefix that Class.toString() adds, as in the acceptance path.
			if (testClass.startsWith("class ")) {
				addTestResults.setString(++i, testClass.substring("class ".length())); // TestClass without the "class " prefix
			} else {
				addTestResults.setString(++i, testClass); // TestClass
			}
			addTestResults.setString(++i, wasSuccessful ? "pass" : "fail");	// TestSts
			addTestResults.setString(++i, testDate);				// TestDate
			addTestResults.setString(++i, testExtraText);			// TestExtraText
			addTestResults.setLong(++i, getPackageIDFromClassPath(testClass));	// PackageID
			addTestResults.setInt(++i,  testConfiguration.getTestConfigurationForXPTool());			// TestConfiguration
			addTestResults.setLong(++i,  slaveMachineInfo.getMachineID());		// MachineID
			addTestResults.setObject(++i,  getDurationFromTestTimings(timings));			// Duration
			addTestResults.executeUpdate();
		} catch (SQLException sex) {
			logger.error("Failed to add test results to 'test_data_unit' for TestName: " + testName + " in class: " + testClass + " TestConfiguration: " + testConfiguration.toString() + " in the XP tool.", sex);
		} finally {
			DbUtilCommon.closeNoThrow(addTestResults);
		}
	}
	
	/**
	 * Finds the slave machine's id by name, or creates a row for a new name, and always writes the
	 * result back into machineInfo. 0 means no id was found or created. A missing object or empty
	 * name skips the database and leaves the id at 0.
	 */
	public static void updateMachineInfo(final SlaveMachineInfo machineInfo) {
		Long machineID  = new Long(0);
		String machineName = "UNKNOWN";
		String machineOS   = "UNKNOWN";
		String browserInfo = "UNKNOWN";
		String machineSQL  = "UNKNOWN";
		if (machineInfo != null && !StringHelper.isEmpty(machineInfo.getMachineName())) {
			machineName = machineInfo.getMachineName();
			machineOS   = machineInfo.getMachineOS();
			browserInfo = machineInfo.getBrowserInfo();
			machineSQL  = machineInfo.getSqlVersion();
			synchronized (xpConnLock) {
				PreparedStatement getMachineID=null;
				PreparedStatement getNewMachineID=null;
				PreparedStatement addMachineInfo=null;
				ResultSet rs=null;
				try {
					Connection xpConn = getXPConnection();
					try {
						getMachineID = xpConn.prepareStatement("SELECT MachineID FROM Machine WHERE Name = ?");
						getMachineID.setString(1, machineName);
						rs = getMachineID.executeQuery();
						// If the lookup fails or finds no row, machineID stays 0, and 0 is the
						// signal below that a new row is needed.
						if (rs.next()) {
							machineID = new Long(rs.getLong("MachineID"));
						}
					} catch (Exception ex) {
						logger.warn("Failed to get machineID for '" + machineInfo.toString() + "'");
					}
	
					// A stored MachineID of 0 would also count as missing here and lead to a new
					// row.
					if (machineID.longValue() == 0) {
						try {
							// The new id is the largest MachineID plus one. For example, a table
							// whose maximum is 12 gives the new machine 13.
							getNewMachineID = xpConn.prepareStatement("SELECT ISNULL(MAX(MachineID)+1, 1) as MachineID FROM Machine");
							rs = getNewMachineID.executeQuery();
							if (rs.next()) {
								machineID = new Long(rs.getLong("MachineID"));
								try {
									// The insert stores name, OS and SQL version only. browserInfo
									// and lastSeenOn are first written on a later call, when the
									// name is found.
									addMachineInfo = xpConn.prepareStatement("INSERT INTO Machine \r\n"
											+ "   (MachineID, Name, OS, SQL) \r\n"
											+ "VALUES(?, ?, ?, ?)");
									addMachineInfo.setLong(1, machineID);
									addMachineInfo.setString(2, machineName);
									addMachineInfo.setString(3, machineOS);
									addMachineInfo.setString(4, machineSQL);
									addMachineInfo.executeUpdate();
								} catch (Exception ex) {
									// Even if the insert fails, machineID keeps the computed
									// value, and that value is written back into machineInfo at
									// the end.
									logger.warn("Failed to add machineInfo '" + machineInfo.toString() + "'", ex);
								}
							} else {
								logger.error("Unable to get next MachineID for slave:" + machineInfo.getMachineName());
							}
						} catch (Exception ex) {
							logger.error("Failed to update machine info for '" + machineInfo + "' in the XP tool.", ex);
						}
					} else {
						PreparedStatement updateMachineLastSeenOn = null;
						try {
							// For a known machine, only the last-seen time and the browser text
							// are refreshed. The OS and SQL version stored at creation are not
							// changed.
							updateMachineLastSeenOn = xpConn.prepareStatement("UPDATE " +
																			"Machine " +
																			"SET lastSeenOn = getDate(), browserInfo = ? \r\n" +
																			"WHERE MachineID = ? \r\n");
							updateMachineLastSeenOn.setString(1, browserInfo);
							updateMachineLastSeenOn.setLong(2, machineID);
							updateMachineLastSeenOn.executeUpdate();
						} catch (Exception ex) {
							logger.warn("Failed to update lastSeenOn date for machine '" + machineInfo.toString() + "'", ex);
						} finally {
							DbUtilCommon.closeNoThrow(updateMachineLastSeenOn);
						}
					}
				} catch (Exception ex) {
					logger.error("Failed to get connection to the XP tool.", ex);
				} finally {
					DbUtilCommon.closeNoThrow(rs);
	                DbUtilCommon.closeNoThrow(getMachineID);
					DbUtilCommon.closeNoThrow(getNewMachineID);
	                DbUtilCommon.closeNoThrow(addMachineInfo);
				}
			}
		} else {
			logger.error("Failed to load machine info from slave:" + (machineInfo == null ? null : machineInfo.getMachineName()));
		}
		if (machineInfo != null) {
			// Runs on every path with a non-null object, so machineInfo ends up holding the found
			// id, the new id, or 0.
			machineInfo.setMachineID(machineID);
		}
	}


	
	/**
	 * Returns the label's id, adding the label when the name is not found. The lookup uses the
	 * name as given, while the insert stores it in upper case, with the largest labelID plus one
	 * as the id (for example 8 when the maximum is 7). It returns 0 for an empty name or when the
	 * lookup and the insert both fail.
	 */
	public static long getCVSTagID(final String cvsTag) {
		long cvsTagID = 0;
		if (!StringHelper.isEmpty(cvsTag)) {
			synchronized(xpConnLock) {
				PreparedStatement getCVSTagID = null;
				PreparedStatement getNewCVSTagID = null;
				PreparedStatement addCVSTag = null;
				ResultSet rs = null;
				try {
					Connection xpConn = getXPConnection();
					try {
						getCVSTagID = xpConn.prepareStatement("SELECT labelID FROM cvs_Labels WHERE labelName = ?");
						getCVSTagID.setString(1, cvsTag);
						rs = getCVSTagID.executeQuery();
						if (rs.next()) {
							cvsTagID = rs.getLong("labelID");
						}
					} catch (Exception ex) {
						logger.warn("Failed to get cvsTagID for '" + cvsTag + "'");
					}
	
					// 0 is the signal for "not found", so a label stored with id 0 would be added
					// again.
					if (cvsTagID == 0) {
						try {
							getNewCVSTagID = xpConn.prepareStatement("SELECT ISNULL(MAX(labelID)+1, 1) as labelID FROM cvs_Labels");
							rs = getNewCVSTagID.executeQuery();
							if (rs.next()) {
								cvsTagID = rs.getLong("labelID");
								try {
									addCVSTag = xpConn.prepareStatement("INSERT INTO cvs_Labels \r\n"
											+ "   (labelID, labelName) \r\n"
											+ "VALUES(?, ?)");
									addCVSTag.setLong(1, cvsTagID);
									// The returned id is the one computed above even if this
									// insert fails, because that failure is only logged.
									addCVSTag.setString(2, cvsTag.toUpperCase());
									addCVSTag.executeUpdate();
								} catch (Exception ex) {
									logger.warn("Failed to add cvsTag '" + cvsTag + "'", ex);
								}
							} else {
								logger.error("Unable to get next labelID for cvs_Label:" + cvsTag);
							}
						} catch (Exception ex) {
							logger.error("Failed to add cvsTag for '" + cvsTag + "' in the XP tool table cvs_Labels.", ex);
						}
					}
				} catch (Exception ex) {
					logger.error("Failed to get connection to the XP tool.", ex);
				} finally {
					DbUtilCommon.closeNoThrow(rs);
	                DbUtilCommon.closeNoThrow(getCVSTagID);
					DbUtilCommon.closeNoThrow(getNewCVSTagID);
	                DbUtilCommon.closeNoThrow(addCVSTag);
				}
			}
		} else {
			logger.error("Failed to get cvsTagID for cvsTag::" + cvsTag);
		}
		return cvsTagID;
	}

	public static Long getPackageIDFromClassPath(String className) {
		Long packageID = null;
		synchronized(xpConnLock) {
			// String.split() takes a regex, so '.' has to be escaped
			String classPath[] = className.split("[.]");
			
			// Offsets from the end of the class path: class name, top level package, test run type
			final int classNameOffest = 1;	
			// Offsets counted back from the end of the array: 1 is the class, 2 the top-level
			// package, 3 the run type.
			final int topLevelPackageOffset = classNameOffest + 1;  
			final int testRunTypeOffset = topLevelPackageOffset + 1;
			
			PreparedStatement getPackageID = null;
			PreparedStatement addPackage = null;
			ResultSet rs = null;
			try {
				Connection xpConn = getXPConnection();
				getPackageID = xpConn.prepareStatement("SELECT PackageID \r\n"
						+ "FROM test_packages \r\n"
						+ "WHERE TopLevelPackage = ? \r\n"
						+ "   AND TestRunType = ? \r\n");
				// length - 2 is the second-to-last segment. For
				// "com.lanvalix.fsc.test.acceptance.login.LoginTest" (7 segments), index 5 "login"
				// is the TopLevelPackage and index 4 "acceptance" is the TestRunType. A name with
				// fewer than three segments throws an index error, which the catch below logs, and
				// null is returned.
				getPackageID.setString(1, classPath[classPath.length - (testRunTypeOffset - 1)]);
				getPackageID.setString(2, classPath[classPath.length - testRunTypeOffset]);
				rs = getPackageID.executeQuery();
				if (rs.next()) {
					packageID = new Long(rs.getLong("PackageID"));
				} else {
					// The insert gives no PackageID, and the same prepared query is run again
					// afterward to read the id the database assigned.
					addPackage = xpConn.prepareStatement("INSERT INTO test_packages \r\n"
							+ "   (TopLevelPackage, TestRunType) \r\n"
							+ "VALUES(?, ?)");
					addPackage.setString(1, classPath[classPath.length - (testRunTypeOffset - 1)]);
					addPackage.setString(2, classPath[classPath.length - testRunTypeOffset]);
					addPackage.executeUpdate();
					rs = getPackageID.executeQuery();
					if (rs.next()) {
						packageID = new Long(rs.getLong("PackageID"));
					}
				}
			} catch (Exception ex) {
				logger.error("Failed to update test results to XP tool.", ex);
			} finally {
				DbUtilCommon.closeNoThrow(rs);
	            DbUtilCommon.closeNoThrow(getPackageID);
	            DbUtilCommon.closeNoThrow(addPackage);
			}
		}
		// null means the lookup and the insert both failed, or the name was too short to split.
		return packageID;
	}
	
	public static List<FailingTestInfo> getNewlyFailingTests() {
		logger.info("Entering getNewlyFailingTests()");
		List<FailingTestInfo> result = new ArrayList<FailingTestInfo>();
		
		// The tag follows the same "TIPS" fallback and "datetime" rule that createTestRun uses
		// when it stores runs.
		String cvsTag = "TIPS";
		if (options != null && !StringHelper.isEmpty(options.xpCvsTag) && !StringHelper.startsWithIgnoresCase(options.xpCvsTag, "datetime")) {
			cvsTag = options.xpCvsTag;
		}
		// getCVSTagID adds the label if it is missing. A new label has no runs, so the query then
		// returns no rows.
		long cvsTagId = getCVSTagID(cvsTag);
	    
		// "fail" holds the failing test_data rows of the newest run for this label. "pass" holds
		// the passing rows of the newest run other than that one, which is the second-highest run
		// id. Joining them on configuration and test number lists tests that passed before and
		// fail now. For example, a test that passed in run 40 and failed in run 41 is listed, but
		// one that failed in both runs is not.
		String sql = new StringBuilder()
					  .append("select fail.testConfiguration, fail.TestClass, fail.TestName from (\r\n")		//nested select - find most recent test run
					  .append(" (SELECT tdFail.testClass, tdFail.testName, tdFail.TestConfiguration, tdFail.TestNum, trMax.testRunID from test_data tdFail \r\n")
					  .append(" JOIN (SELECT MAX(testRunID) AS testRunID FROM test_runs WHERE cvstagid=").append(cvsTagId).append(") trMax ON trMax.testRunID = tdFail.rTestRunID AND tdFail.testSts = 'fail') fail\r\n")
					  .append(" join ")
					  .append("(SELECT tdpass.teststs, tdPass.TestConfiguration, tdPass.TestNum, tr2.testRunID from test_data tdPass\r\n")
				      .append(" JOIN (SELECT MAX(testRunID) AS testRunID FROM test_runs WHERE cvstagid = ")
					  .append(cvsTagId)
					  .append(" AND testRunID <> (SELECT MAX(testRunID) AS testRunID FROM test_runs WHERE cvstagid=")
					  .append(cvsTagId)
					  .append(")) tr2 ON tr2.testRunID = tdPass.rTestRunID AND tdPass.testSts = 'pass') pass \r\n") //this subquery finds passing tests of the run before the newest one.
					  .append(" on pass.testConfiguration = fail.testConfiguration and pass.testNum = fail.testNum)\r\n")
					  .append(" ORDER BY TestClass, TestName")
					  .toString();
	    
		synchronized(xpConnLock) {
			Statement stmt = null;
			ResultSet rs = null;
			try {
				Connection xpConn = getXPConnection();
			    stmt = xpConn.createStatement();
			    logger.info("About to get Newly Failing Tests");
			    rs = stmt.executeQuery(sql);
			    while (rs.next()) {
			        int testConfiguration = rs.getInt("TestConfiguration");
			        FailingTestInfo info = new FailingTestInfo();
					// The stored integer is compared with the CONSORTIUM mode, and any other value
					// is reported as DISTRICT.
					if (DestinyTestProperties.TestConfiguration.CONSORTIUM.getMode() == testConfiguration) {
	      				info.setConfiguration(TestConfiguration.CONSORTIUM);
	      			} else {
	      				info.setConfiguration(TestConfiguration.DISTRICT);
	      			}
			        info.setTestClass(rs.getString("TestClass"));
			        info.setTestMethod(rs.getString("TestName"));
			        result.add(info);
			    }
			    logger.info("finshed getting Newly Failing Tests");
		    } catch (SQLException ex) {
			    // On a SQL error, the rows already added are still returned, so the list can be
			    // partial or empty.
			    logger.error("Error retreiving newly broken tests for today", ex);
		    } finally {
		    	logger.info("finalizing getNewlyFailingTests()");
		    	DbUtilCommon.closeNoThrow(rs, stmt, null);
		    }
		}
	    logger.info("exiting getNewlyFailingTests()");
		return result;
	}

	/**
	 * Counts test_status rows for the run, class and configuration name. Because the WHERE clause
	 * fixes a single run id, grouping gives at most one row, and no row leaves the count at 0.
	 * Like continueTestRun, it reads the xpConn field directly, so the connection must already
	 * have been opened by an earlier call.
	 */
	public static int getCountTestResults(long runID, String canonicalName, boolean consortium) {
		int resultCount = 0;
		synchronized(xpConnLock) {			
			try {
				PreparedStatement getTestCount = xpConn.prepareStatement(" SELECT TOP 1 count(*) as ResultCount FROM [xpuser].[test_status] \r\n"
						+ " WHERE [RTestRunID]=? AND [TestJavaClass]=? AND [TestConfiguration]=? \r\n"
						+ " GROUP BY [RTestRunID]\r\n"
						+ " ORDER BY [RTestRunID] DESC\r\n");
				getTestCount.setLong(1, runID);
				getTestCount.setString(2, canonicalName);
				// The flag is turned into the configuration name used in test_status, either
				// "CONSORTIUM" or "DISTRICT".
				getTestCount.setString(3, consortium ? "CONSORTIUM" : "DISTRICT");
				ResultSet rs = getTestCount.executeQuery();
				if (rs.next()) {
					 resultCount = rs.getInt("ResultCount");
				}
			} catch (SQLException ex) {
				// The exception goes to standard error rather than the logger, and the method
				// returns 0 as if nothing were found.
				ex.printStackTrace();
			}	
		}
		// Logged at warning level on every call, including when the count is 0 after an error.
		logger.warn("Test " + canonicalName + " has run " + resultCount + "times");
		return resultCount;
	}
}
