/*
 * Integration tests for database upgrade checks. They use the live connection in the shared
 * UtilTestSetup, which suite() creates and stores in the static setup field. Some tests change
 * ConfigDistrict or BibMaster rows and undo the change in a finally block. Others read the version
 * recorded in bundled create scripts through getVersionFromSQLScript, then compare it with another
 * script or with the newest upgrade task. Tests that depend on district data pass without doing
 * anything in consortium mode. The database tests need suite() to have built setup first.
 */
package com.lanvalix.fsc.destiny.util.database;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbBase;
import com.lanvalix.fsc.destiny.util.DbUpgradeBase;
import com.lanvalix.fsc.destiny.util.DbUpgradeHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.DestinyFileHelper;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public final class DbUpgradeTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Only suite() assigns this field, and every database test takes its connection from it, so
	 * those tests hit a null field if run without going through suite().
	 */
	private static UtilTestSetup setup;

	public DbUpgradeTest(String Name_)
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
	 * Creates a table whose primary key constraint has no name and checks that
	 * validation rejects it, so that an upgrade is prevented.
	 */
	public static void testValidateUnNamedConstraints() throws Exception 
	{
	   // The bracketed, schema-qualified name and ON [PRIMARY] are SQL Server syntax. The inline
	   // PRIMARY KEY has no CONSTRAINT clause, so the server generates the constraint name.
	   final String testTableWithUnnamedPK = "[CircCatAdmin].[FORDBTST]";
	   try
	   {
	      // Dropping first clears any table left by an earlier interrupted run, so the CREATE
	      // below starts from no table.
	      DbUpgradeHelper.executeSQLNoThrow(setup.getConnection(),"DROP TABLE " + testTableWithUnnamedPK);
	      DbUpgradeHelper.executeSQLNoThrow(setup.getConnection(),"CREATE TABLE " + testTableWithUnnamedPK + 
	            "( [TestCol] [int] PRIMARY KEY NOT NULL ) ON [PRIMARY]");
	      
	      try
	      {
	         // Validation must throw BaseException for the generated key name; if it returns
	         // normally, fail() ends the test.
	         DbUpgradeBase.validateUnNamedConstraints(setup.getConnection(), Logger.getLogger("testValidateUnNamedConstraints"));
	         fail("validation should fail");
	      } catch(BaseException e) 
	      {
	         final String msg = e.getMessage();
	         assertTrue("Exception message should include generated Primary Key, message=\"" + msg + "\"", 
	               msg.contains("PK__FORDBTST".toUpperCase() + "__"));
	         // Scans every entry of UnnamedPKExceptions; if any of them appears in the message, a
	         // name listed as an exception was reported and the assertion below fails.
	         boolean containsException = false;
	         for(String uex : DbUpgradeBase.UnnamedPKExceptions) 
	         {
	            if(msg.contains(uex)){
	               containsException = true;
	               break;
	            }
	         }
	         assertFalse("Exception message should NOT include magical, exceptional unnamed PKs, message=\"" + msg + "\"",
	               containsException);
	      }
	   } finally 
	   {
	      // Runs whether validation passed or failed, so the test table never outlives the test.
	      DbUpgradeHelper.executeSQLNoThrow(setup.getConnection(),"DROP TABLE " + testTableWithUnnamedPK);
	   }
	   
	}
	
	/**
	 * Test that the destinycreate script is in sync with the latest dbupgrade task
	 */
	public static void testDestinyCreateInSync() throws Exception 
	{
	   // This path is resolved against DbBase's location by getVersionFromSQLScript.
	   String destinyCreateScript = "com/lanvalix/fsc/destiny/util/database/data/destinycreate.sql";
	   double foundVersion = getVersionFromSQLScript(destinyCreateScript);
		
	   DbUpgradeTask[] tasks = DbUpgradeTasks.getDbUpgradeTasks();
	   // Compares against the version of the last task in the returned array; an empty array would
	   // throw ArrayIndexOutOfBoundsException here. The delta of 0 below demands exact equality.
	   double expectedVersion = tasks[tasks.length-1].getVersion();

	   assertEquals("destinycreate.sql version does not match dbupgrade.  You may want to do a generate_destiny_create",
	      expectedVersion, foundVersion, 0);
	}
	
	/**
	 * Checks that a district counts as shelf integrated only when both OnLanvalixShelf and IntegratedShelf are set.
	 * Skipped in consortium mode.
	 */
	public static void testDistrictCannotUpgradeBeyond10_5IfConfigDistrictNotOnShelf_v1083_5() throws Exception 
	{
		// In consortium mode this assertion passes trivially and no database state is read or
		// changed.
		if(DestinySystemProperties.isConsortiumMode()) 
		{
			assertTrue("We're in consortium mode, so skip this test", true);
		}
		else {
			// Both original flags are saved before any update so the finally block can put them
			// back. The UPDATEs below have no WHERE clause, so they change every row.
			long origOnLanvalixShelf = DbUtil.getQueryLong(setup.getConnection(), "SELECT OnLanvalixShelf FROM ConfigDistrict" );
			long origIntegratedShelf = DbUtil.getQueryLong(setup.getConnection(), "SELECT IntegratedShelf FROM ConfigDistrict" );
			
			try
			{
				DbUtil.executeUpdate(setup.getConnection(), "UPDATE ConfigDistrict SET OnLanvalixShelf = 0, IntegratedShelf = 0" );
				// Walks all four flag pairs. (0,0), (0,1) and (1,0) give a count of 0, and only
				// (1,1) gives 1. The == 1 check holds only when both flags are set and
				// ConfigDistrict has exactly one row.
				boolean districtIsAlreadyIntegrated = 1 == DbUpgradeHelper.getQueryCount(setup.getConnection(), "SELECT count(*) FROM ConfigDistrict WHERE OnLanvalixShelf = 1 AND IntegratedShelf = 1" );
				assertFalse("should be false", districtIsAlreadyIntegrated);
				DbUtil.executeUpdate(setup.getConnection(), "UPDATE ConfigDistrict SET OnLanvalixShelf = 0, IntegratedShelf = 1" );
				districtIsAlreadyIntegrated = 1 == DbUpgradeHelper.getQueryCount(setup.getConnection(), "SELECT count(*) FROM ConfigDistrict WHERE OnLanvalixShelf = 1 AND IntegratedShelf = 1" );
				assertFalse("should be false", districtIsAlreadyIntegrated);
				DbUtil.executeUpdate(setup.getConnection(), "UPDATE ConfigDistrict SET OnLanvalixShelf = 1, IntegratedShelf = 0" );
				districtIsAlreadyIntegrated = 1 == DbUpgradeHelper.getQueryCount(setup.getConnection(), "SELECT count(*) FROM ConfigDistrict WHERE OnLanvalixShelf = 1 AND IntegratedShelf = 1" );
				assertFalse("should be false", districtIsAlreadyIntegrated);
				DbUtil.executeUpdate(setup.getConnection(), "UPDATE ConfigDistrict SET OnLanvalixShelf = 1, IntegratedShelf = 1" );
				districtIsAlreadyIntegrated = 1 == DbUpgradeHelper.getQueryCount(setup.getConnection(), "SELECT count(*) FROM ConfigDistrict WHERE OnLanvalixShelf = 1 AND IntegratedShelf = 1" );
				assertTrue("should be true", districtIsAlreadyIntegrated);
			}
			finally 
			{
				// Restores both columns from the saved values even when an assertion above has
				// failed.
				DbUtil.executeUpdate(setup.getConnection(), "Update ConfigDistrict SET OnLanvalixShelf = " + origOnLanvalixShelf + ", IntegratedShelf = " + origIntegratedShelf);
			}
		}
	}

	/**
	 * Checks that a district counts as shelf integrated only when both OnLanvalixShelf and IntegratedShelf are set.
	 * Skipped in consortium mode.
	 */
	public static void testDistrictCannotUpgradeBeyond10_5IfConfigDistrictNotOnShelf_v1085_5() throws Exception 
	{
		// Same sequence as the v1083_5 test: save both flags, try all four combinations, and
		// restore in finally.
		if(DestinySystemProperties.isConsortiumMode()) {
			assertTrue("We're in consortium mode, so skip this test", true);
		}
		else {
			long origOnLanvalixShelf = DbUtil.getQueryLong(setup.getConnection(), "SELECT OnLanvalixShelf FROM ConfigDistrict" );
			long origIntegratedShelf = DbUtil.getQueryLong(setup.getConnection(), "SELECT IntegratedShelf FROM ConfigDistrict" );
			
			try
			{
				DbUtil.executeUpdate(setup.getConnection(), "UPDATE ConfigDistrict SET OnLanvalixShelf = 0, IntegratedShelf = 0" );
				boolean districtIsAlreadyIntegrated = 1 == DbUpgradeHelper.getQueryCount(setup.getConnection(), "SELECT count(*) FROM ConfigDistrict WHERE OnLanvalixShelf = 1 AND IntegratedShelf = 1" );
				assertFalse("should be false", districtIsAlreadyIntegrated);
				DbUtil.executeUpdate(setup.getConnection(), "UPDATE ConfigDistrict SET OnLanvalixShelf = 0, IntegratedShelf = 1" );
				districtIsAlreadyIntegrated = 1 == DbUpgradeHelper.getQueryCount(setup.getConnection(), "SELECT count(*) FROM ConfigDistrict WHERE OnLanvalixShelf = 1 AND IntegratedShelf = 1" );
				assertFalse("should be false", districtIsAlreadyIntegrated);
				DbUtil.executeUpdate(setup.getConnection(), "UPDATE ConfigDistrict SET OnLanvalixShelf = 1, IntegratedShelf = 0" );
				districtIsAlreadyIntegrated = 1 == DbUpgradeHelper.getQueryCount(setup.getConnection(), "SELECT count(*) FROM ConfigDistrict WHERE OnLanvalixShelf = 1 AND IntegratedShelf = 1" );
				assertFalse("should be false", districtIsAlreadyIntegrated);
				DbUtil.executeUpdate(setup.getConnection(), "UPDATE ConfigDistrict SET OnLanvalixShelf = 1, IntegratedShelf = 1" );
				districtIsAlreadyIntegrated = 1 == DbUpgradeHelper.getQueryCount(setup.getConnection(), "SELECT count(*) FROM ConfigDistrict WHERE OnLanvalixShelf = 1 AND IntegratedShelf = 1" );
				assertTrue("should be true", districtIsAlreadyIntegrated);
			}
			finally 
			{
				DbUtil.executeUpdate(setup.getConnection(), "Update ConfigDistrict SET OnLanvalixShelf = " + origOnLanvalixShelf + ", IntegratedShelf = " + origIntegratedShelf);
			}
		}
	}

	/**
	 * Checks that a bib only counts as a Lanvalix eBook once LanvalixEbook or ShelfBib is set on it.
	 * Skipped in consortium mode.
	 */
	public static void testDistrictCannotUpgradeBeyond10_5IfConfigDistrictNotOnShelfAndThereAreFollettEbooks_v1083_5() throws Exception 
	{
		// Starts at 0 so the finally block has a value to pass to removeBib even if getNextID is
		// never reached or throws.
		Long BibID1 = new Long(0);
		if(DestinySystemProperties.isConsortiumMode())
		{
			assertTrue("We're in consortium mode, so skip this test", true);
		}
		else 
		{
			try
			{
				// Precondition: the database must start with no collection-type 0 rows that have
				// either eBook flag set, or the later counts could not single out the inserted
				// bib.
				Integer lanvalixEbookCount = (Integer) DbUpgradeHelper.getValue(setup.getConnection(), "SELECT count(*) from BibMaster where CollectionType = 0 AND (LanvalixEBook = 1 OR ShelfBib = 1)" );
				boolean noEBooksToWorryAbout = Integer.valueOf(0).equals(lanvalixEbookCount);
				assertTrue("we should not have any lanvalix ebooks to worry about", noEBooksToWorryAbout);
				
				BibID1 = DbUpgradeHelper.getNextID(setup.getConnection(),"sBibID");
				BibMarc marc = new BibMarc(2);
				marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a',"Title")));
				
				List<Subfield> authorSubfields = new ArrayList<Subfield>(); 
				authorSubfields.add(new Subfield('a',"aCarroll, Lewis,"));
				authorSubfields.add(new Subfield('d', "1832-1898."));
				
				List<Subfield> titleSubfields = new ArrayList<Subfield>(); 
				titleSubfields.add(new Subfield('a', "Alice's adventures in Wonderland"));
				titleSubfields.add(new Subfield('h', "[electronic resource] /"));
				titleSubfields.add(new Subfield('c', "Lewis Carroll."));			
				
				SubfieldTag tag1 = marc.createSubfieldTag(100, '1', ' ', authorSubfields);
				marc.addTag(tag1, true); 

				tag1 = marc.createSubfieldTag(245, '1', '0', authorSubfields);
				marc.addTag(tag1, true);	
				
				// The INSERT supplies only BibID and MarcData, so the other columns take their
				// defaults. The next count must still be 0, so those defaults must leave both
				// flags unset. Later counts can reach 1 only if the default CollectionType is 0.
				DbUpgradeHelper.executeSQL(setup.getConnection(),"INSERT INTO BibMaster (BibID, MarcData)  VALUES (" + BibID1 + ", '" + marc.toString() + "')", "Failed to add BibMaster record with LanvalixEbook");
				lanvalixEbookCount = (Integer) DbUpgradeHelper.getValue(setup.getConnection(), "SELECT count(*) from BibMaster where CollectionType = 0 AND (LanvalixEBook = 1 OR ShelfBib = 1)" );
				noEBooksToWorryAbout = Integer.valueOf(0).equals(lanvalixEbookCount);
				assertTrue("we should not have any lanvalix ebboks to worry about", noEBooksToWorryAbout);
				// LanvalixEbook alone is enough to make the row count.
				DbUtil.executeUpdate(setup.getConnection(),"UPDATE BibMaster SET LanvalixEbook = 1, ShelfBib = 0 WHERE BibID = " + BibID1);
				lanvalixEbookCount = (Integer) DbUpgradeHelper.getValue(setup.getConnection(), "SELECT count(*) from BibMaster where CollectionType = 0 AND (LanvalixEBook = 1 OR ShelfBib = 1)" );
				noEBooksToWorryAbout = Integer.valueOf(0).equals(lanvalixEbookCount);
				assertFalse("we should lanvalix ebboks to worry about", noEBooksToWorryAbout);

				// With LanvalixEbook 0 and ShelfBib 1, the OR in the query still matches, so the
				// count is 1 and noEBooksToWorryAbout is false again.
				DbUtil.executeUpdate(setup.getConnection(),"UPDATE BibMaster SET LanvalixEbook = 0, ShelfBib = 1 WHERE BibID = " + BibID1);
				lanvalixEbookCount = (Integer) DbUpgradeHelper.getValue(setup.getConnection(), "SELECT count(*) from BibMaster where CollectionType = 0 AND (LanvalixEBook = 1 OR ShelfBib = 1)" );
				noEBooksToWorryAbout = Integer.valueOf(0).equals(lanvalixEbookCount);
				assertFalse("we should lanvalix ebboks to worry about", noEBooksToWorryAbout);
			}
			finally {
				// Deletes the inserted bib whatever the outcome, so later runs find the zero-eBook
				// precondition again.
				DbUpgradeHelper.removeBib(setup.getConnection(), BibID1); 
			}
		}
	}
	
	
	/**
	 * Checks that a bib only counts as a Lanvalix eBook once LanvalixEbook or ShelfBib is set on it.
	 * Skipped in consortium mode.
	 */
	public static void testDistrictCannotUpgradeBeyond10_5IfConfigDistrictNotOnShelfAndThereAreLanvalixEbooks_v1085_5() throws Exception 
	{
		// Starts at 0 so removeBib in finally always has an argument, even when the ID is never
		// fetched.
		Long BibID1 = new Long(0);
		if(DestinySystemProperties.isConsortiumMode())
		{
			assertTrue("We're in consortium mode, so skip this test", true);
		}
		else {
			try
			{
				// Same sequence as the v1083_5 eBook test. It checks the precondition and inserts
				// a bib with default flags. Then it sets each flag on its own and expects the
				// count to become nonzero.
				Integer lanvalixEbookCount = (Integer) DbUpgradeHelper.getValue(setup.getConnection(), "SELECT count(*) from BibMaster where CollectionType = 0 AND (LanvalixEBook = 1 OR ShelfBib = 1)" );
				boolean noEBooksToWorryAbout = Integer.valueOf(0).equals(lanvalixEbookCount);
				assertTrue("we should not have any lanvalix ebooks to worry about", noEBooksToWorryAbout);
				
				BibID1 = DbUpgradeHelper.getNextID(setup.getConnection(),"sBibID");
				BibMarc marc = new BibMarc(2);
				marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a',"Title")));
				
				List<Subfield> authorSubfields = new ArrayList<Subfield>(); 
				authorSubfields.add(new Subfield('a',"aCarroll, Lewis,"));
				authorSubfields.add(new Subfield('d', "1832-1898."));
				
				List<Subfield> titleSubfields = new ArrayList<Subfield>(); 
				titleSubfields.add(new Subfield('a', "Alice's adventures in Wonderland"));
				titleSubfields.add(new Subfield('h', "[electronic resource] /"));
				titleSubfields.add(new Subfield('c', "Lewis Carroll."));			
				
				SubfieldTag tag1 = marc.createSubfieldTag(100, '1', ' ', authorSubfields);
				marc.addTag(tag1, true); 

				tag1 = marc.createSubfieldTag(245, '1', '0', authorSubfields);
				marc.addTag(tag1, true);	
				
				DbUpgradeHelper.executeSQL(setup.getConnection(),"INSERT INTO BibMaster (BibID, MarcData)  VALUES (" + BibID1 + ", '" + marc.toString() + "')", "Failed to add BibMaster record with LanvalixEbook");
				lanvalixEbookCount = (Integer) DbUpgradeHelper.getValue(setup.getConnection(), "SELECT count(*) from BibMaster where CollectionType = 0 AND (LanvalixEBook = 1 OR ShelfBib = 1)" );
				noEBooksToWorryAbout = Integer.valueOf(0).equals(lanvalixEbookCount);
				assertTrue("we should not have any lanvalix ebboks to worry about", noEBooksToWorryAbout);
				// Setting LanvalixEbook alone makes the inserted row match, so the count moves
				// from 0 to 1.
				DbUtil.executeUpdate(setup.getConnection(),"UPDATE BibMaster SET LanvalixEbook = 1, ShelfBib = 0 WHERE BibID = " + BibID1);
				lanvalixEbookCount = (Integer) DbUpgradeHelper.getValue(setup.getConnection(), "SELECT count(*) from BibMaster where CollectionType = 0 AND (LanvalixEBook = 1 OR ShelfBib = 1)" );
				noEBooksToWorryAbout = Integer.valueOf(0).equals(lanvalixEbookCount);
				assertFalse("we should lanvalix ebboks to worry about", noEBooksToWorryAbout);

				DbUtil.executeUpdate(setup.getConnection(),"UPDATE BibMaster SET LanvalixEbook = 0, ShelfBib = 1 WHERE BibID = " + BibID1);
				lanvalixEbookCount = (Integer) DbUpgradeHelper.getValue(setup.getConnection(), "SELECT count(*) from BibMaster where CollectionType = 0 AND (LanvalixEBook = 1 OR ShelfBib = 1)" );
				noEBooksToWorryAbout = Integer.valueOf(0).equals(lanvalixEbookCount);
				assertFalse("we should lanvalix ebboks to worry about", noEBooksToWorryAbout);
			}
			finally {
				// Removal runs even after a failed assertion, which keeps the zero-eBook
				// precondition for later runs.
				DbUpgradeHelper.removeBib(setup.getConnection(), BibID1); 
			}
		}
	}
   
	/**
	 * Test that the consortium scripts are in sync with the one and only destinycreate.sql 
	 */
	public static void testConsortiumAndDestinyDatabasesInSync() throws Exception
	{
		// Both scripts are parsed the same way, and the delta of 0 requires the two versions to be
		// exactly equal as doubles.
		double destinyVersion = getVersionFromSQLScript("com/lanvalix/fsc/destiny/util/database/data/destinycreate.sql");
		double consortiumVersion = getVersionFromSQLScript("com/lanvalix/fsc/destiny/util/consortium/database/data/cpdestinycreate.sql");
		assertEquals("The consortium and destiny versions must always be the same",destinyVersion,consortiumVersion,0);
	}
	
	/**
	 * Same check as testConsortiumAndDestinyDatabasesInSync.
	 */
   public static void testForceLanvalixShelfIntegration_OnLanvalixShelf() throws Exception
   {
      double destinyVersion = getVersionFromSQLScript("com/lanvalix/fsc/destiny/util/database/data/destinycreate.sql");
      double consortiumVersion = getVersionFromSQLScript("com/lanvalix/fsc/destiny/util/consortium/database/data/cpdestinycreate.sql");
      assertEquals("The consortium and destiny versions must always be the same",destinyVersion,consortiumVersion,0);
   }

   /**
    * Private helper method to get the version out of the SQL script.
    * @param scriptName resource path of the script
    * @return version
    * @throws BaseException
    * @throws IOException
    */
   private static double getVersionFromSQLScript(String scriptName) throws BaseException, IOException
   {
      // The version comes from the first place in the script where this exact text appears,
      // opening quote included.
      final String INSERT_TOKEN = "INSERT INTO Version (Info) VALUES ('";
      
      String fileName = DestinyFileHelper.locateResource(DbBase.class, scriptName);
      String scriptContents = FileHelper.getStringContentsFromFile(fileName, "UTF-8");
      // Worked example: for VALUES ('12.5') the text after the token starts with 12.5'), the
      // closing quote and parenthesis are found at index 4, info is 12.5 and the method returns
      // 12.5.
      int index = scriptContents.indexOf(INSERT_TOKEN);
      // fail() throws, so the substring below is never reached with an index of -1.
      if(index == -1)
         fail("Could not find version info in destinycreate");
      String insertStmt = scriptContents.substring(index+INSERT_TOKEN.length());
      int lastIndex = insertStmt.indexOf("')");
      if(lastIndex == -1)
         fail("Could not find version info in destinycreate");
      String info = insertStmt.substring(0,lastIndex);
      // Text that is not a plain number, such as 12.5.1, makes parseDouble throw
      // NumberFormatException.
      return Double.parseDouble(info);
   }
	
	public static void main(String[] args)
	{
		// Configures logging before handing this class's name to DestinyTestRunner.
		DestinyConfigurator.configure();
		String[] testCaseName = { DbUpgradeTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

   public static Test suite()
	{
      final String testType = System.getProperty ("test_type");
      TestSuite newSuite = new TestSuite();

      // These two v1085_5 tests are the whole suite when no test_type system property is set. The
      // suite then holds 2 cases, so the fallback below runs only when test_type is set. In that
      // case getSpecificTestMethods replaces these two entirely.
      newSuite.addTest(new DbUpgradeTest("testDistrictCannotUpgradeBeyond10_5IfConfigDistrictNotOnShelf_v1085_5"));
      newSuite.addTest(new DbUpgradeTest("testDistrictCannotUpgradeBeyond10_5IfConfigDistrictNotOnShelfAndThereAreLanvalixEbooks_v1085_5"));

      // Runs all the test* tests
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
         newSuite = getSpecificTestMethods(DbUpgradeTest.class);
      }

      // Wraps the chosen suite and keeps the wrapper in the static field that every database test
      // reads its connection from.
      setup = new UtilTestSetup(newSuite);
      return setup;
	}
}
