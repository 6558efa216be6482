/*
 * Checks a consortium member database against the consortium database and fails if their tables,
 * columns or indexes differ. setUp recreates a member database under a fixed name, and each test
 * builds one SQL Server catalog query across both databases. A test fails with the mismatch
 * messages that query returns, and tearDown drops the member again. The shared UtilTestSetup is
 * assigned only in suite(), so the tests must be run through that suite, because setUp, tearDown
 * and both tests call it directly. Both queries compare only the user tables that insertTableMatch
 * pairs up across the two databases.
 */
package com.lanvalix.fsc.destiny.util.consortium.database;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.util.UtilDestinyTestCase;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.consortium.ejb.DistrictCreationFacadeBean;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

public class DatabaseTest extends UtilDestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "CONSORTIUM";

	/**
	 * Set by suite() and used for member creation, removal and the query connection; it stays null
	 * until suite() has run.
	 */
	private static UtilTestSetup setup =  null;
	/**
	 * Filled in setUp from DbUtilCommon.getDbName(), so the query builders see it only after setUp
	 * has run.
	 */
	String CONSORTIUM_DATABASE_NAME = null;
	/**
	 * Built from the facade's database prefix plus a constant suffix, so every run reuses the same
	 * member name; that is why setUp removes any leftover copy before creating it.
	 */
	String MEMBER_DATABASE_NAME = DistrictCreationFacadeBean.getDatabasePrefixName() + "destintestCompareMember"; 

	public DatabaseTest(String name)
	{
		super(name);
	}

	public void setUp() throws Exception
	{
		super.setUp();
		DestinyTestRunner.setupSystemProperties();
		DestinyTestRunner.isServerRunningInConsortiumMode();
		CONSORTIUM_DATABASE_NAME = DbUtilCommon.getDbName();

		// Destroy the member if it already exists 
		try
		{
			// Any exception is swallowed, so a member that does not exist does not stop setUp,
			// while a leftover from an aborted run is cleared before the create below.
			setup.removeConsortiumMember(MEMBER_DATABASE_NAME);		
		} catch (Exception e){}
		
		setup.createConsortiumMember (MEMBER_DATABASE_NAME);

	}

	public void tearDown() throws Exception
	{
		// Drops the member created in setUp; unlike the removal in setUp, a failure here is not
		// swallowed.
		setup.removeConsortiumMember(MEMBER_DATABASE_NAME);

		super.tearDown();
	}

	/**
	 * Appends a derived table with one row per user table (xtype 'U') that has the same name in
	 * both databases and is owned by CircCatAdmin in each, giving the name and its object id on
	 * the consortium side (csoID) and the member side (msoID). A table present in only one
	 * database yields no row, so neither test reports it. Callers wrap the fragment in parentheses
	 * and alias it X.
	 */
	private void insertTableMatch(StringBuilder sql)
	{
		sql.append("         SELECT cso.Name, cso.id as csoID, mso.ID AS msoID\r\n");
		sql.append("         FROM [").append(CONSORTIUM_DATABASE_NAME).append("].dbo.sysobjects cso\r\n");
		sql.append("            JOIN [").append(CONSORTIUM_DATABASE_NAME).append("].dbo.sysusers csu ON cso.UID = csu.UID\r\n");
		sql.append("            JOIN [").append(MEMBER_DATABASE_NAME).append("].dbo.sysobjects mso ON cso.Name = mso.Name\r\n");
		sql.append("            JOIN [").append(MEMBER_DATABASE_NAME).append("].dbo.sysusers msu ON mso.UID = msu.UID\r\n");
		sql.append("         WHERE cso.xtype = 'U'\r\n");
		sql.append("            AND mso.xtype = 'U'\r\n");
		sql.append("            AND csu.name = N'CircCatAdmin'\r\n");
		sql.append("            AND msu.name = N'CircCatAdmin'\r\n");
	}

	/**
	 * Reports, in both directions, each column of a shared table that has no counterpart in the
	 * other database with the same name, xtype, xusertype, length, xprec, xscale and xoffset. The
	 * first half checks member columns against the consortium, the second checks consortium
	 * columns against the member, and UNION ALL keeps both, so one differing column can be
	 * reported once from each side.
	 */
	public void testCompareConsortiumAndMemberDatabaseTableAndColumnSchema() throws Exception
	{
		StringBuilder sql = new StringBuilder();

		sql.append("SELECT 'Destiny Member Database, Table:' + X.Name + ', Column:' + sm.name + ' does not match the consortium database' AS Error \r\n");
		sql.append("FROM [").append(MEMBER_DATABASE_NAME).append("].dbo.syscolumns sm \r\n");
		sql.append("   JOIN \r\n");
		sql.append("      (\r\n");

		insertTableMatch(sql);

		sql.append("      ) X ON sm.id = X.msoid\r\n");
		sql.append("WHERE NOT EXISTS \r\n");
		sql.append("   (\r\n");
		sql.append("      SELECT 1\r\n");
		sql.append("      FROM [").append(CONSORTIUM_DATABASE_NAME).append("].dbo.syscolumns\r\n");
		sql.append("      WHERE id = X.csoid and name = sm.NAME\r\n");
		sql.append("         AND xtype = sm.xtype\r\n");
		sql.append("         AND xusertype = sm.xusertype\r\n");
		sql.append("         AND length = sm.length\r\n");
		sql.append("         AND xprec = sm.xprec\r\n");
		sql.append("         AND xscale = sm.xscale\r\n");
		sql.append("         AND xoffset = sm.xoffset\r\n");
		sql.append("   ) \r\n");
		sql.append("\r\n");
		sql.append("UNION ALL\r\n");
		sql.append("\r\n");
		sql.append("SELECT 'Destiny Consortium Database, Table:' + X.Name + ', Column:' + sc.name + ' does not match the members database' AS Error \r\n");
		sql.append("FROM [").append(CONSORTIUM_DATABASE_NAME).append("].dbo.syscolumns sc\r\n");
		sql.append("   JOIN\r\n");
		sql.append("      (\r\n");

		insertTableMatch(sql);

		sql.append("      ) X ON sc.id = X.csoid\r\n");
		sql.append("WHERE NOT EXISTS\r\n");
		sql.append("   (\r\n");
		sql.append("      SELECT 1\r\n");
		sql.append("      FROM [").append(MEMBER_DATABASE_NAME).append("].dbo.syscolumns\r\n");
		sql.append("      WHERE id = X.msoid and name = sc.NAME\r\n");
		sql.append("         AND xtype = sc.xtype\r\n");
		sql.append("         AND xusertype = sc.xusertype\r\n");
		sql.append("         AND length = sc.length\r\n");
		sql.append("         AND xprec = sc.xprec\r\n");
		sql.append("         AND xscale = sc.xscale\r\n");
		sql.append("         AND xoffset = sc.xoffset\r\n");
		sql.append("   ) \r\n");

		// Each returned row is one error string: an empty result leaves errors empty and the
		// assertion passes, otherwise the newline-joined messages become the failure text.
		Iterator results = DbUtilCommon.getQueryRowsAsListOfStrings(setup.getConnection(), sql.toString()).iterator();
		StringBuilder errors = new StringBuilder();
		while (results.hasNext())
		{
			errors.append(results.next()).append('\n');
		}

		assertTrue(errors.toString(), errors.length() == 0);
	}

	/**
	 * Same two-way comparison as the column test, applied to the sysindexes rows of shared tables
	 * and matching on name, status, indid, minlen, keycnt, xmaxlen and keys.
	 */
	public void testCompareConsortiumAndMemberDatabaseIndexes()  throws Exception 
	{
		StringBuilder sql = new StringBuilder();

		sql.append("SELECT 'Destiny Member Database, Table:' + X.Name + ', Index:' + sm.name + ' does not match the consortium database' AS Error \r\n");
		sql.append("FROM [").append(MEMBER_DATABASE_NAME).append("].dbo.sysindexes sm \r\n");
		sql.append("   JOIN \r\n");
		sql.append("      (\r\n");

		insertTableMatch(sql);

		sql.append("      ) X ON sm.id = X.msoid\r\n");
		// indid < 2 keeps only each table's heap row (0) or clustered index row (1), so
		// nonclustered indexes are not compared.
		sql.append("WHERE sm.indid < 2 \r\n");
		sql.append("   AND NOT EXISTS \r\n");
		sql.append("   (\r\n");
		sql.append("      SELECT 1\r\n");
		sql.append("      FROM [").append(CONSORTIUM_DATABASE_NAME).append("].dbo.sysindexes\r\n");
		sql.append("      WHERE id = X.csoid \r\n");
		// name can be NULL, and NULL = NULL is not true in SQL, so rows where both names are NULL
		// are matched explicitly; without this, a heap row would never find its counterpart. The
		// same applies to keys below.
		sql.append("         AND ((name IS NULL AND sm.name IS NULL) OR (name = sm.name))\r\n");
		sql.append("         AND status = sm.status\r\n");
		sql.append("         AND indid = sm.indid\r\n");
		sql.append("         AND minlen = sm.minlen\r\n");
		sql.append("         AND keycnt = sm.keycnt\r\n");
		sql.append("         AND xmaxlen = sm.xmaxlen\r\n");
		sql.append("         AND ((keys IS NULL AND sm.keys IS NULL) OR (keys = sm.keys))\r\n");
		sql.append("   ) \r\n");
		sql.append("\r\n");		
		sql.append("UNION ALL\r\n");
		sql.append("\r\n");
		sql.append("SELECT 'Destiny Consortium Database, Table:' + X.Name + ', Index:' + sc.name + ' does not match the members database' AS Error \r\n");		
		sql.append("FROM [").append(CONSORTIUM_DATABASE_NAME).append("].dbo.sysindexes sc\r\n");
		sql.append("   JOIN\r\n");
		sql.append("      (\r\n");

		insertTableMatch(sql);

		sql.append("      ) X ON sc.id = X.csoid\r\n");
		sql.append("WHERE sc.indid < 2 \r\n");
		sql.append("   AND NOT EXISTS \r\n");
		sql.append("   (\r\n");
		sql.append("      SELECT 1\r\n");
		sql.append("      FROM [").append(MEMBER_DATABASE_NAME).append("].dbo.sysindexes\r\n");
		sql.append("      WHERE id = X.msoid\r\n");
		sql.append("         AND ((name IS NULL AND sc.name IS NULL) OR (name = sc.name))\r\n");
		sql.append("         AND status = sc.status\r\n");
		sql.append("         AND indid = sc.indid\r\n");
		sql.append("         AND minlen = sc.minlen\r\n");
		sql.append("         AND keycnt = sc.keycnt\r\n");
		sql.append("         AND xmaxlen = sc.xmaxlen\r\n");
		sql.append("         AND ((keys IS NULL AND sc.keys IS NULL) OR (keys = sc.keys))\r\n");
		sql.append("   ) \r\n");


		// Collected and asserted the same way as in the column test.
		Iterator results = DbUtilCommon.getQueryRowsAsListOfStrings(setup.getConnection(), sql.toString()).iterator();
		StringBuilder errors = new StringBuilder();
		while (results.hasNext())
		{
			errors.append(results.next()).append('\n');
		}

		assertTrue(errors.toString(), errors.length() == 0);
	}

	/**
	 * Sets up up to run from the command line as well as Ant and the ide
	 * @param args
	 * @throws Exception 
	 */
	public static void main(String[] args) throws Exception
	{
		DestinyConfigurator.configure();

		String[] testCaseName = {DatabaseTest.class.getName()};

		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * A new TestSuite holds no tests, so countTestCases() < 1 is true and the suite always comes
	 * from getSpecificTestMethods, whatever test_type holds. Wrapping it in UtilTestSetup and
	 * storing that in the static field is what gives setUp, tearDown and the tests their setup
	 * object.
	 */
	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
			newSuite = getSpecificTestMethods(DatabaseTest.class);
		}

		setup = new UtilTestSetup(newSuite);
		return setup;
	}
}
