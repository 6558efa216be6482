/*
 * Exercises DeltaRows.performDelta against temporary input files. Each test makes several calls on
 * one instance, with the output at the input path plus ".new" and its saved table at ".new.delta".
 * The calls are ordered so each depends on the table the previous call saved. A first call with no
 * saved table writes every row, and repeating unchanged input writes none and leaves no output
 * file. Edits to the input decide which rows come back, and further tests cover missing input and
 * a forced leading header row.
 */
package com.lanvalix.fsc.destiny.csv.common;

import com.lanvalix.fsc.common.FileHelper;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/*************************************************************************************************
 * Test suite for the DeltaRows class.
 ************************************************************************************************/
public class DeltaRowsTest
   extends TestCase
{

   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   // -----------------------------------------------------------------------------------------------------------------

   public static final String TEST_MODE = "DISTRICT";

   // ------------------------------------------------------------------------------------------------------------------

   /*-----------------------------------------------------------------------------------------------------------------
    Sample property file with skip rules combined by "or".
    -----------------------------------------------------------------------------------------------------------------*/
    public static final String PROPERTY_FILE_SKIPPED =
      "#------------------------------------------------------------\r\n" +
      "# PatronImportConverter configuration file\r\n" +         
      "#------------------------------------------------------------\r\n" +
      "\r\n" +
      "#------------------------------------------------------------\r\n" +
      "# Default short site name\r\n" +
      "# Uncomment the next line and adjust the value if CSV file \r\n" + 
      "# does not contain site short name information. \r\n" +
      "#------------------------------------------------------------\r\n" + 
      "#SiteShortNameDefault=\r\n" +
      "#------------------------------------------------------------\r\n" +
      "# Matching mode\r\n" + 
      "# true=match by District ID \r\n" + 
      "# false=match by barcode/short site name\r\n" + 
      "#------------------------------------------------------------\r\n" + 
      "MatchUsingDistrictID=true\r\n" + 
      "\r\n" + 
      "#------------------------------------------------------------\r\n" +
      "# The number of CSV rows to skip before the data begins\r\n" +
      "#------------------------------------------------------------\r\n" + 
      "InputRowsToSkip=1\r\n" + 
      "\r\n" + 
      "#------------------------------------------------------------\r\n" +
      "# Define the rules for when a record should be skipped.\r\n" +
      "#------------------------------------------------------------\r\n" +
      "SkipMode=or\r\n" +
      "SkipWhen_1=field_districtID,\r\n" +
      "SkipWhen_2={0},Unassigned\r\n" +
      "SkipWhen_3={1},Inactive\r\n" +
      "\r\n" +
      "#------------------------------------------------------------\r\n" +
      "# Define the rules for when a record should be deleted.\r\n" +
      "#------------------------------------------------------------\r\n" +
      "DeleteMode=and\r\n" +
      "DeleteWhen_1=field_status,Inactive\r\n" +
      "\r\n" +
      "#------------------------------------------------------------\r\n" +
      "# CSV fields to Destiny field mapping -- Associates XML fields\r\n" +
      "# that Destiny uses with incoming CSV fields.  For special\r\n" +
      "# processing (concatenated and formatted fields), please\r\n" +
      "# refer to the configuration guide.\r\n" +
      "#------------------------------------------------------------\r\n" + 
      "field_siteShortName={1}\r\n" +
      "field_barcode={2}\r\n" +
      "field_districtID={3}\r\n" +
      "field_lastName={4}\r\n" +
      "field_firstName={5}\r\n" +
      "field_middleName={6}\r\n" +
      "field_nickname={7}\r\n" +
      "field_gender={8}\r\n" +
      "field_patronType={9}\r\n" +
      "field_accessLevel={10}\r\n" +
      "field_status={11}\r\n" +
      "field_homeroom={12}\r\n" +
      "field_gradeLevel={13}\r\n" +
      "field_cardExpires={14}\r\n" +
      "field_isAcceptableUsePolicyOnFile={15}\r\n" +
      "field_isTeacher={16}\r\n" +
      "field_userDefined1={17}\r\n" +
      "field_userDefined2={18}\r\n" +
      "field_userDefined3={19}\r\n" +
      "field_userDefined4={20}\r\n" +
      "field_userDefined5={21}\r\n" +
      "field_graduationYear={22}\r\n" +
      "field_birthdate={23}\r\n" +
      "field_username={24}\r\n" +
      "field_password={25}\r\n" +
      "field_emailPrimary={26}\r\n" +
      "field_emailSecondary={27}\r\n" +
      "field_addressPrimaryLine1={28}\r\n" +
      "field_addressPrimaryLine2={29}\r\n" +
      "field_addressPrimaryCity={30}\r\n" +
      "field_addressPrimaryState={31}\r\n" +
      "field_addressPrimaryZipCode={32}\r\n" +
      "field_addressSecondaryLine1={33}\r\n" +
      "field_addressSecondaryLine2={34}\r\n" +
      "field_addressSecondaryCity={35}\r\n" +
      "field_addressSecondaryState={36}\r\n" +
      "field_addressSecondaryZipCode={37}\r\n" +
      "field_addressPrimaryPhoneNumberPrimary={38}\r\n" +
      "field_addressPrimaryPhoneNumberSecondary={39}\r\n" +
      "field_addressSecondaryPhoneNumberPrimary={40}\r\n" +
      "field_addressSecondaryPhoneNumberSecondary={41}\r\n" +
      "\r\n" +
      "#------------------------------------------------------------\r\n" + 
      "# Define the specialized mapping values for the input data \r\n" +
      "# in the CSV file.\r\n" +
      "#------------------------------------------------------------\r\n" + 
      "map_siteShortName_RWI=Example Primary\r\n" +
      "map_siteShortName_2=Sample Academy\r\n" +
      "\r\n" +
      "map_patrontype_default=Student\r\n" +
      "map_patrontype_1=Student\r\n" +
      "map_patrontype_2=Teacher\r\n" +
      "\r\n" +
      "map_role_default=Patron\r\n" +
      "map_role_a=Admin\r\n" +
      "map_role_2=Teacher\r\n" +
      "\r\n" +
      "#------------------------------------------------------------\r\n" + 
      "# CSV input fields type mapping  -- Defines the type and\r\n" + 
      "# format of the incoming data in a given CSV field.  Please\r\n" + 
      "# refer to the configuration guide for valid values.\r\n" + 
      "#------------------------------------------------------------\r\n" + 
      "field_type_total=41\r\n"
      ;

   /**
    * JUnit 3 keeps this name and uses it to pick the test method this instance runs.
    */
   public DeltaRowsTest(String name)
   {
      super(name);
   }

   /*************************************************************************************************
    * Anything that needs to run before you run every single test case.
    * @throws Exception
    ************************************************************************************************/
   @Override
   public void setUp() throws Exception
   {
      super.setUp();
   }

   /*************************************************************************************************
    * Anything that needs to run after you run every single test case.
    * @throws Exception
    ************************************************************************************************/
   @Override
   public void tearDown() throws Exception
   {
      super.tearDown();
   }
   
  public void testFiltering()
    throws Exception
  {
    // Three distinct rows, so the first call writes all of them; the second row's leading status
    // field is edited later to produce a single changed row.
    String[] testData ={
        "\"A\",\"Sample School\",\"Testerly\",\"Pat\",\"20004000000784\",\"209908\",\"K\"",
        "\"I\",\"Sample School\",\"Sampleton\",\"Alex\",\"20004000000651\",\"214903\",\"K\"",
        "\"A\",\"Sample School\",\"Doe\",\"Chris\",\"20004000000230\",\"210965\",\"K\"",
    };
    File orgFile = null;
    File newFile = null;
    try
    {
      orgFile = FileHelper.createTempBarcodeFile(testData);
      // performDelta keeps its saved table beside this path with a .delta suffix, so every later
      // call in this test compares against what the call before it stored.
      newFile = new File(orgFile.getAbsolutePath() + ".new");
      
      DeltaRows drt = new DeltaRows();
      // No saved table exists for this output path yet, so hashValues is empty, every row counts
      // as new, and all three are written in input order.
      assertEquals(ErrorCodes.ERR_NONE, drt.performDelta(orgFile.getAbsolutePath(), newFile.getAbsolutePath()));

      // The output is read back with an explicit encoding and compared line by line against the
      // input rows, so order and content must both match.
      String[] lines = FileHelper.readAllLinesFromFile(newFile, "windows-1252");
      assertEquals(3, lines.length);
      for(int i = 0; i < lines.length; i++)
      {
        assertEquals("mismatch at offest " + i, testData[i], lines[i]);
      }

      // Same input again: every hash is in the table saved by the previous call, so added stays 0
      // and performDelta deletes the output file instead of leaving an empty one.
      assertEquals(ErrorCodes.ERR_NONE, drt.performDelta(orgFile.getAbsolutePath(), newFile.getAbsolutePath()));
      assertFalse("Output file should not exist", newFile.exists());

      testData[1] = "\"A\",\"Sample School\",\"Sampleton\",\"Alex\",\"20004000000651\",\"214903\",\"K\"";
      FileHelper.writeBarcodeFile(orgFile, testData);
      // The other two rows are unchanged and still in the saved table, so they are filtered out.
      assertEquals(ErrorCodes.ERR_NONE, drt.performDelta(orgFile.getAbsolutePath(), newFile.getAbsolutePath()));
      lines = FileHelper.readAllLinesFromFile(newFile, "windows-1252");
      assertEquals("wrong number of rows returned", 1, lines.length);
      assertEquals("wrong row returned", testData[1], lines[0]);
      
      // Rewrites the output file with all rows in reverse order; performDelta deletes the output
      // before writing and compares only against the .delta table, so this content has no effect
      // on the next result.
      boolean append = false;
      for (int i = testData.length-1; i >= 0; i--)
      {
        FileHelper.writeLine(testData[i], newFile, "windows-1252", append);
        append = true;
      }
      assertEquals(ErrorCodes.ERR_NONE, drt.performDelta(orgFile.getAbsolutePath(), newFile.getAbsolutePath()));
      // The input has not changed since the previous call saved its table, so nothing is written
      // and the output file is removed again.
      assertFalse("Output file should not exist", newFile.exists());
    }
    finally
    {
      if(orgFile != null) orgFile.delete();
      if(newFile!= null) newFile.delete();
    }
  }

  public void testRemovingAndAddingAddsRecordBack()
    throws Exception
  {
    // Two distinct rows, used to show that a row dropped from the input is forgotten by the saved
    // table and is reported again once it returns.
    String[] testData ={
        "\"A\",\"Sample School\",\"Testerly\",\"Pat\",\"20004000000784\",\"209908\",\"K\"",
        "\"I\",\"Sample School\",\"Sampleton\",\"Alex\",\"20004000000651\",\"214903\",\"K\"",
    };
    File orgFile = null;
    File newFile = null;
    try
    {
      orgFile = FileHelper.createTempBarcodeFile(testData);
      newFile = new File(orgFile.getAbsolutePath() + ".new");
      
      DeltaRows drt = new DeltaRows();
      // First call with no saved table writes both rows.
      assertEquals(ErrorCodes.ERR_NONE, drt.performDelta(orgFile.getAbsolutePath(), newFile.getAbsolutePath()));

      String[] lines = FileHelper.readAllLinesFromFile(newFile, "windows-1252");
      assertEquals(2, lines.length);
      for(int i = 0; i < lines.length; i++)
      {
        assertEquals("mismatch at offest " + i, testData[i], lines[i]);
      }
      // Remove one of the rows so the delta data will be updated.
      FileHelper.writeLine(testData[1], orgFile, "windows-1252", false);
      // The input now holds only the second row, which is already known, so no output is kept, and
      // the saved table shrinks to that one row's hash because the table is rebuilt from the
      // current input.
      assertEquals(ErrorCodes.ERR_NONE, drt.performDelta(orgFile.getAbsolutePath(), newFile.getAbsolutePath()));
      assertFalse("Output file should not exist", newFile.exists());

      // Add the first row back at the start of the file
      FileHelper.writeLine(testData[0], orgFile, "windows-1252", false);
      // The input again holds both rows in their first order, but only the second row's hash is in
      // the saved table.
      FileHelper.writeLine(testData[1], orgFile, "windows-1252", true);

      // The re-added first row should be reported as changed.
      assertEquals(ErrorCodes.ERR_NONE, drt.performDelta(orgFile.getAbsolutePath(), newFile.getAbsolutePath()));
      lines = FileHelper.readAllLinesFromFile(newFile, "windows-1252");
      assertNotNull("Should have created an output file to be read.", lines);
      // The first row's hash was dropped by the previous call, so it alone is written: exactly one
      // line, equal to testData[0].
      assertEquals("wrong number of rows returned", 1, lines.length);
      assertEquals("wrong row returned", testData[0], lines[0]);
    }
    finally
    {
      if(orgFile != null) orgFile.delete();
      if(newFile!= null) newFile.delete();
    }
  }

  /*************************************************************************************************
  * Do not update the contents of the .delta file in this case.
  * @throws Exception
  *************************************************************************************************/
  public void testDeltaNotClearedIfFileNotFound()
    throws Exception
  {
    // Two distinct rows used to build up a saved table before the two failing calls are checked.
    String[] testData ={
        "\"A\",\"Sample School\",\"Testerly\",\"Pat\",\"20004000000784\",\"209908\",\"K\"",
        "\"I\",\"Sample School\",\"Sampleton\",\"Alex\",\"20004000000651\",\"214903\",\"K\"",
    };
    File orgFile = null;
    File newFile = null;
    try
    {
      orgFile = FileHelper.createTempBarcodeFile(testData);
      newFile = new File(orgFile.getAbsolutePath() + ".new");
      
      DeltaRows drt = new DeltaRows();
      assertEquals(ErrorCodes.ERR_NONE, drt.performDelta(orgFile.getAbsolutePath(), newFile.getAbsolutePath()));

      String[] lines = FileHelper.readAllLinesFromFile(newFile, "windows-1252");
      assertEquals(2, lines.length);
      for(int i = 0; i < lines.length; i++)
      {
        assertEquals("mismatch at offest " + i, testData[i], lines[i]);
      }
      // Remove one of the rows so the delta data will be updated.
      FileHelper.writeLine(testData[1], orgFile, "windows-1252", false);
      // After this call the .delta file holds the table for the one-row input, giving a known
      // state to compare against.
      assertEquals(ErrorCodes.ERR_NONE, drt.performDelta(orgFile.getAbsolutePath(), newFile.getAbsolutePath()));
      assertFalse("Output file should not exist", newFile.exists());

      // The saved table lives at the output path plus .delta, the same name readDeltaData and
      // writeDeltaData build.
      File deltaFile = new File(newFile.getAbsolutePath() + ".delta");
      assertTrue(deltaFile.exists());
      // The file size is the measure used to check that the failing calls below leave the saved
      // table as it was.
      long deltaSize = deltaFile.length();
      // No input file given.
      assertEquals(ErrorCodes.ERR_NO_INPUT_FILE, drt.performDelta("", newFile.getAbsolutePath()));
      // And the .delta file should not have been updated.
      assertTrue(deltaFile.exists());
      // An empty input name returns ERR_NO_INPUT_FILE before the table is read, the output is
      // deleted or the table is written, so the size is unchanged.
      assertEquals(deltaSize, deltaFile.length());

      assertTrue(deltaFile.exists());
      // A relative name that is not found fails the existence check and returns
      // ERR_FILE_NOT_FOUND, again before any .delta or output file is touched.
      assertEquals(ErrorCodes.ERR_FILE_NOT_FOUND, drt.performDelta("ThisFileWillNotBeFound.csv", newFile.getAbsolutePath()));
      // And the .delta file should not have been updated.
      assertTrue(deltaFile.exists());
      assertEquals(deltaSize, deltaFile.length());
    }
    finally
    {
      if(orgFile != null) orgFile.delete();
      if(newFile!= null) newFile.delete();
    }
  }

  /*************************************************************************************************
   * Builds a test file with a header line. Run the delta with the header line skipped. Verify 
   * that all of the data movements are still detected for the real data rows.
   * @throws Exception
   *************************************************************************************************/
  public void testDeltaDoesNotProcessSkippedLine()
    throws Exception
  {
    // A header line followed by three data rows; passing 1 as the row count forces the first input
    // line into every output.
    String[] testData ={
        "Status, SiteShortName, LastName, FirstName, Barcode, HomeRoom, Grade", 
        "\"A\",\"Sample School\",\"Testerly\",\"Pat\",\"20004000000784\",\"209908\",\"K\"",
        "\"I\",\"Sample School\",\"Sampleton\",\"Alex\",\"20004000000651\",\"214903\",\"K\"",
        "\"A\",\"Sample School\",\"Doe\",\"Chris\",\"20004000000230\",\"210965\",\"K\"",
    }; 
    File orgFile = null;
    File newFile = null;
    try
    {
      orgFile = FileHelper.createTempBarcodeFile(testData);
      newFile = new File(orgFile.getAbsolutePath() + ".new");
      
      DeltaRows drt = new DeltaRows();
      // First call: the header is forced while no line has been written yet, and the three data
      // rows are new, so all four lines are written.
      assertEquals(ErrorCodes.ERR_NONE, drt.performDelta(orgFile.getAbsolutePath(), newFile.getAbsolutePath(), new Integer(1)));
      
      String[] lines = FileHelper.readAllLinesFromFile(newFile, "windows-1252");
      assertEquals(4, lines.length);
      for(int i = 0; i < lines.length; i++)
      {
        assertEquals("mismatch at offest " + i, testData[i], lines[i]);
      }
      
      assertEquals(ErrorCodes.ERR_NONE, drt.performDelta(orgFile.getAbsolutePath(), newFile.getAbsolutePath(), new Integer(1)));
      // Same input: every data row is in the saved table, but the header is still written because
      // the written-line count is 0 when it is read, so the output file survives.
      assertTrue("Output file should exist because header line will always be there.", newFile.exists());
      lines = FileHelper.readAllLinesFromFile(newFile, "windows-1252");
      // Exactly one line, and the loop checks it against testData[0], the header.
      assertEquals(1, lines.length);
      for(int i = 0; i < lines.length; i++)
      {
        assertEquals("mismatch at offest " + i, testData[i], lines[i]);
      }
      
      testData[2] = "\"A\",\"Sample School\",\"Sampleton\",\"Alex\",\"20004000000651\",\"214903\",\"K\"";
      FileHelper.writeBarcodeFile(orgFile, testData);
      assertEquals(ErrorCodes.ERR_NONE, drt.performDelta(orgFile.getAbsolutePath(), newFile.getAbsolutePath(), new Integer(1)));
      lines = FileHelper.readAllLinesFromFile(newFile, "windows-1252");
      // Expected output: the header, forced while the written-line count is 0, then the changed
      // row, written only because its hash is new since the count has already reached 1.
      assertEquals("wrong number of rows returned", 2, lines.length);
      assertEquals("wrong row returned", testData[0], lines[0]);
      assertEquals("wrong row returned", testData[2], lines[1]);
      
      // Reversed rewrite of the output file, as in testFiltering; performDelta deletes and
      // rebuilds the output, so this does not affect the next call.
      boolean append = false;
      for (int i = testData.length-1; i >= 0; i--)
      {
        FileHelper.writeLine(testData[i], newFile, "windows-1252", append);
        append = true;
      }
      assertEquals(ErrorCodes.ERR_NONE, drt.performDelta(orgFile.getAbsolutePath(), newFile.getAbsolutePath(), new Integer(1)));
      assertTrue("Output file should exist because header line will always be there.", newFile.exists());
      lines = FileHelper.readAllLinesFromFile(newFile, "windows-1252");
      // Input unchanged since the previous call, so only the forced header line remains in the
      // output.
      assertEquals(1, lines.length);
      for(int i = 0; i < lines.length; i++)
      {
        assertEquals("mismatch at offest " + i, testData[i], lines[i]);
      }
    }
    finally
    {
      if(orgFile != null) orgFile.delete();
      if(newFile!= null) newFile.delete();
    }
  }

   /**********************************************************************************************
    * Uses the JUnit text UI testing framework to run the tests.
    * @param args command line arguments
    *********************************************************************************************/
   public static void main(String[] args)
   {
      // Runs this class through the JUnit 3 text runner, passing the -noloading option ahead of
      // the class name.
      String[] s ={"-noloading", DeltaRowsTest.class.getName()};
      TestRunner.main(s);
   }
   
   public static Test suite()
   {
      String test_type = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      // A freshly built TestSuite holds no tests, so the second condition holds and the suite of
      // every test method in this class is returned whether or not the test_type system property
      // is set.
      if(test_type!= null ||newSuite.countTestCases() < 1)
      {
         newSuite = new TestSuite(DeltaRowsTest.class);
      }
      return newSuite;
   }

}
