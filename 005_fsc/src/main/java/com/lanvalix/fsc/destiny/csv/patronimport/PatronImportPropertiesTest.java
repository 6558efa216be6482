/*
 * Exercises PatronImportProperties, which reads and writes the converter's key=value
 * configuration, through JUnit 3 tests. Most tests write a sample configuration to a temporary
 * file and inspect what the class reads from it or writes back. The round-trip tests load a file,
 * print it with toString, pass that text to writeProperties, and require the output to match the
 * input line by line. The accessor test checks every parsed setting, condition list, field option,
 * mapping group and field type against PROPERTY_FILE_1. The remaining tests check the values of an
 * object built without a file, and isValid before and after loading a good and a bad file.
 */
package com.lanvalix.fsc.destiny.csv.patronimport;

import com.lanvalix.fsc.common.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * JUnit 3 finds each public void method whose name starts with test and runs it on its own
 * instance, with setUp before it and tearDown after it, so no state carries from one test to the
 * next.
 */
public class PatronImportPropertiesTest extends TestCase
{
	// ************************************************************************
	// Constants
	// ************************************************************************
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";

	// ************************************************************************
	// Constants - Data files
	// ************************************************************************
	public static final String PROPERTY_FILE_1 = "" +
			"#------------------------------------------------------------\r\n" +
			"# PatronImportConverter configuration file (machine generated)\r\n" +
			"# Do not place comments anywhere else than between the comment\r\n" +
			"# block markers that follow.\r\n" +
			"#------------------------------------------------------------\r\n" +
			"\r\n" +
			"#COMMENTS_BEGIN\r\n" +
			"We don't have a lot of comments, but here are a few ideas.\r\n" +
			"Here is another comment.\r\n" +
			"Here is our third line of comments.\r\n" +
			"Here is our fourth line of comments.\r\n" +
			"#COMMENTS_END\r\n" +
			"\r\n" +
			"#------------------------------------------------------------\r\n" +
			"# Default short site name\r\n" +
			"# Uncomment the next line and adjust the value if CSV file\r\n" +
			"# does not contain site short name information.\r\n" +
			"#------------------------------------------------------------\r\n" +
			"SiteShortNameDefault=FSC\r\n" +
			"\r\n" +
			"#------------------------------------------------------------\r\n" +
			"# Default csv text encoding\r\n" +
			"#------------------------------------------------------------\r\n" +
			"CsvTextEncoding=windows-1252\r\n" +
			"\r\n" +
			"#------------------------------------------------------------\r\n" +
			"# Matching mode\r\n" +
			"# true=match by District ID\r\n" +
			"# false=match by barcode/short site name\r\n" +
			"#------------------------------------------------------------\r\n" +
			"MatchUsingDistrictID=true\r\n" +
			"\r\n" +
			"#------------------------------------------------------------\r\n" +
			"# The number of CSV rows to skip before the data begins\r\n" +
			"#------------------------------------------------------------\r\n" +
			"InputRowsToSkip=2\r\n" +
			"\r\n" +
			"#------------------------------------------------------------\r\n" +
			"# Define the rules for when a record should be skipped.\r\n" +
			"#------------------------------------------------------------\r\n" +
			"SkipMode=and\r\n" +
			"SkipWhen_1=field_districtID,\r\n" +
			"SkipWhen_2={3},Unassigned\r\n" +
			"SkipWhen_3={4},Inactive\r\n" +
			"SkipMax=100\r\n" +
			"\r\n" +
			"#------------------------------------------------------------\r\n" +
			"# Define the rules for when a record should be deleted.\r\n" +
			"#------------------------------------------------------------\r\n" +
			"UpdateBeforeDelete=true\r\n" +
			"DeleteMode=and\r\n" +
			"DeleteWhen_1=field_status,Inactive\r\n" +
			"DeleteMax=100\r\n" +
			"\r\n" +
			"#------------------------------------------------------------\r\n" +
			"# Define the rules for when a site association is added.\r\n" +
			"#------------------------------------------------------------\r\n" +
			"AssociationMode=or\r\n" +
			"AssociationWhen_1=field_patronType,Faculty\r\n" +
			"AssociationWhen_2={4},Banned\r\n" +
			"AssociationMax=100\r\n" +
			"\r\n" +
			"#------------------------------------------------------------\r\n" +
			"# CSV fields to Destiny field mapping -- Associates XML fields\r\n" +
			"# that Destiny uses with incoming CSV fields.  For special\r\n" +
			"# processing (concatenated and formatted fields), please\r\n" +
			"# refer to the configuration guide.\r\n" +
			"#------------------------------------------------------------\r\n" +
			"field_siteShortName={1,map_siteShortName}\r\n" +
			"field_barcode={2}\r\n" +
			"field_districtID={3}\r\n" +
			"field_lastName={4}\r\n" +
			"field_firstName={5}\r\n" +
			"field_middleName={6}\r\n" +
			"field_nickname={7}\r\n" +
			"field_patronType={8}\r\n" +
			"field_accessLevel={9,map_role}\r\n" +
			"field_status={10}\r\n" +
			"field_gender={11}\r\n" +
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
			"field_addressPrimaryPhoneNumberPrimary=({38,substring(1,3)}) {38,substring(4,3)}-{38,substring(7,4)}\r\n" +
			"field_addressPrimaryPhoneNumberSecondary={39}\r\n" +
			"field_addressSecondaryLine1={33}\r\n" +
			"field_addressSecondaryLine2={34}\r\n" +
			"field_addressSecondaryCity={35}\r\n" +
			"field_addressSecondaryState={36}\r\n" +
			"field_addressSecondaryZipCode={37}\r\n" +
			"field_addressSecondaryPhoneNumberPrimary={40}\r\n" +
			"field_addressSecondaryPhoneNumberSecondary={41}\r\n" +
			"field_assetGroup={42}\r\n" +
			"\r\n" +
			"#------------------------------------------------------------\r\n" +
			"# Define the specialized mapping values for the input data\r\n" +
			"# in the CSV file.\r\n" +
			"#------------------------------------------------------------\r\n" +
			"map_patrontype_default=Student\r\n" +
			"map_patrontype_1=Student\r\n" +
			"map_patrontype_2=Teacher\r\n" +
			"\r\n" +
			"map_role_default=Patron\r\n" +
			"map_role_a=Admin\r\n" +
			"map_role_F=Faculty\r\n" +
			"map_role_2=Volunteer\r\n" +
			"\r\n" +
			"map_siteShortName_RWI=Landmark Elementary\r\n" +
			"map_siteShortName_2=McHenry Middle School\r\n" +
			"\r\n" +
			"#------------------------------------------------------------\r\n" +
			"# CSV input fields types -- Defines the type and format of\r\n" +
			"# the incoming data in a given CSV field.  Please refer to\r\n" +
			"# the configuration guide for valid values.\r\n" +
			"#------------------------------------------------------------\r\n" +
			"field_type_total=1\r\n" +
			"field_type_1=date,yyyyMMdd\r\n";

	/**
	 * Config properties file like PROPERTY_FILE_1, but with MacRoman
	 * as CsvTextEncoding.
	 */
	public static final String PROPERTY_FILE_2 = "" +
		"#------------------------------------------------------------\r\n" +
		"# PatronImportConverter configuration file (machine generated)\r\n" +
		"# Do not place comments anywhere else than between the comment\r\n" +
		"# block markers that follow.\r\n" +
		"#------------------------------------------------------------\r\n" +
		"\r\n" +
		"#COMMENTS_BEGIN\r\n" +
		"We don't have a lot of comments, but here are a few ideas.\r\n" +
		"Here is another comment.\r\n" +
		"Here is our third line of comments.\r\n" +
		"Here is our fourth line of comments.\r\n" +
		"#COMMENTS_END\r\n" +
		"\r\n" +
		"#------------------------------------------------------------\r\n" +
		"# Default short site name\r\n" +
		"# Uncomment the next line and adjust the value if CSV file\r\n" +
		"# does not contain site short name information.\r\n" +
		"#------------------------------------------------------------\r\n" +
		"SiteShortNameDefault=FSC\r\n" +
		"\r\n" +
		"#------------------------------------------------------------\r\n" +
		"# Default csv text encoding\r\n" +
		"#------------------------------------------------------------\r\n" +
		"CsvTextEncoding=MacRoman\r\n" +
		"\r\n" +
		"#------------------------------------------------------------\r\n" +
		"# Matching mode\r\n" +
		"# true=match by District ID\r\n" +
		"# false=match by barcode/short site name\r\n" +
		"#------------------------------------------------------------\r\n" +
		"MatchUsingDistrictID=true\r\n" +
		"\r\n" +
		"#------------------------------------------------------------\r\n" +
		"# The number of CSV rows to skip before the data begins\r\n" +
		"#------------------------------------------------------------\r\n" +
		"InputRowsToSkip=2\r\n" +
		"\r\n" +
		"#------------------------------------------------------------\r\n" +
		"# Define the rules for when a record should be skipped.\r\n" +
		"#------------------------------------------------------------\r\n" +
		"SkipMode=and\r\n" +
		"SkipWhen_1=field_districtID,\r\n" +
		"SkipWhen_2={3},Unassigned\r\n" +
		"SkipWhen_3={4},Inactive\r\n" +
		"SkipMax=100\r\n" +
		"\r\n" +
		"#------------------------------------------------------------\r\n" +
		"# Define the rules for when a record should be deleted.\r\n" +
		"#------------------------------------------------------------\r\n" +
		"UpdateBeforeDelete=true\r\n" +
		"DeleteMode=and\r\n" +
		"DeleteWhen_1=field_status,Inactive\r\n" +
		"DeleteMax=100\r\n" +
		"\r\n" +
		"#------------------------------------------------------------\r\n" +
		"# Define the rules for when a site association is added.\r\n" +
		"#------------------------------------------------------------\r\n" +
		"AssociationMode=or\r\n" +
		"AssociationWhen_1=field_patronType,Faculty\r\n" +
		"AssociationWhen_2={4},Banned\r\n" +
		"AssociationMax=100\r\n" +
		"\r\n" +
		"#------------------------------------------------------------\r\n" +
		"# CSV fields to Destiny field mapping -- Associates XML fields\r\n" +
		"# that Destiny uses with incoming CSV fields.  For special\r\n" +
		"# processing (concatenated and formatted fields), please\r\n" +
		"# refer to the configuration guide.\r\n" +
		"#------------------------------------------------------------\r\n" +
		"field_siteShortName={1,map_siteShortName}\r\n" +
		"field_barcode={2}\r\n" +
		"field_districtID={3}\r\n" +
		"field_lastName={4}\r\n" +
		"field_firstName={5}\r\n" +
		"field_middleName={6}\r\n" +
		"field_nickname={7}\r\n" +
		"field_patronType={8}\r\n" +
		"field_accessLevel={9,map_role}\r\n" +
		"field_status={10}\r\n" +
		"field_gender={11}\r\n" +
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
		"field_addressPrimaryPhoneNumberPrimary=({38,substring(1,3)}) {38,substring(4,3)}-{38,substring(7,4)}\r\n" +
		"field_addressPrimaryPhoneNumberSecondary={39}\r\n" +
		"field_addressSecondaryLine1={33}\r\n" +
		"field_addressSecondaryLine2={34}\r\n" +
		"field_addressSecondaryCity={35}\r\n" +
		"field_addressSecondaryState={36}\r\n" +
		"field_addressSecondaryZipCode={37}\r\n" +
		"field_addressSecondaryPhoneNumberPrimary={40}\r\n" +
		"field_addressSecondaryPhoneNumberSecondary={41}\r\n" +
		"field_assetGroup={42}\r\n" +
		"\r\n" +
		"#------------------------------------------------------------\r\n" +
		"# Define the specialized mapping values for the input data\r\n" +
		"# in the CSV file.\r\n" +
		"#------------------------------------------------------------\r\n" +
		"map_patrontype_default=Student\r\n" +
		"map_patrontype_1=Student\r\n" +
		"map_patrontype_2=Teacher\r\n" +
		"\r\n" +
		"map_role_default=Patron\r\n" +
		"map_role_a=Admin\r\n" +
		"map_role_F=Faculty\r\n" +
		"map_role_2=Volunteer\r\n" +
		"\r\n" +
		"map_siteShortName_RWI=Landmark Elementary\r\n" +
		"map_siteShortName_2=McHenry Middle School\r\n" +
		"\r\n" +
		"#------------------------------------------------------------\r\n" +
		"# CSV input fields types -- Defines the type and format of\r\n" +
		"# the incoming data in a given CSV field.  Please refer to\r\n" +
		"# the configuration guide for valid values.\r\n" +
		"#------------------------------------------------------------\r\n" +
		"field_type_total=1\r\n" +
		"field_type_1=date,yyyyMMdd\r\n";

	/**
	 * Holds only comment lines and no keys at all; testInvalidProperties relies on loadProperties
	 * turning isValid to false for a file like this, while PROPERTY_FILE_1 keeps it true.
	 */
	public static final String PROPERTY_FILE_INVALID = "" +
			"#------------------------------------------------------------\r\n" +
			"# Not a valid PatronImportConverter configuration file\r\n" +
			"#------------------------------------------------------------\r\n";

	// ************************************************************************
	// Fields
	// ************************************************************************
	public String logFileName;

	// ************************************************************************
	// Constructors
	// ************************************************************************
	public PatronImportPropertiesTest(String name)
	{
		// JUnit 3 uses this name to pick which test method the instance runs, so the constructor
		// must pass it on unchanged.
		super(name);
	}

	// ************************************************************************
	// Standard methods and variables
	// ************************************************************************
	public void setUp() throws Exception
	{
		// configure log4j
		logFileName = PatronImportConverter.configureLog4j("PatronImportTest");
		// The log file name returned by configureLog4j is kept in a field because tearDown needs
		// it to remove the file after the test finishes.
		super.setUp();
	}

	/**
	 * Runs after every test, whether it passed or failed, so each test's log output is removed
	 * before the next one starts.
	 */
	public void tearDown() throws Exception
	{
		// The log file is deleted only after the parent tearDown has run, and the return value of
		// delete is ignored, so a file that cannot be removed does not fail the test.
		super.tearDown();
		// delete logging output file
		new File(logFileName).delete();
	}

	// ************************************************************************
	// PatronImportProperties tests
	// ************************************************************************

	/**
	 * Test the properties file print/load roundtrip.
	 */
	public void testRoundTripWindows() throws Exception
	{
		// Both temporary files are declared outside the try block so the finally block can reach
		// them even when a later step throws.
		File tempInp = null;
		File tempOut = null;
		try
		{
			// write properties file #1
			tempInp = File.createTempFile("temp", "properties");
			// The input is written in windows-1252, the same encoding that PROPERTY_FILE_1 names
			// in its CsvTextEncoding line, so the stored bytes agree with the encoding the file
			// declares.
			FileHelper.write(PROPERTY_FILE_1, tempInp, "windows-1252", false);

			// write and reload properties file #2
			tempOut = File.createTempFile("temp", "properties");
			// The path constructor only records which file to read; loadProperties on the next
			// line fills the object from it.
			PatronImportProperties pip = new PatronImportProperties(tempInp.getAbsolutePath());
			pip.loadProperties();
			// toString regenerates the whole configuration text, including the header comments,
			// the block between COMMENTS_BEGIN and COMMENTS_END, and the blank lines, so the
			// line-by-line comparison below only passes if all of that is reproduced in the
			// original order.
			PatronImportProperties.writeProperties(pip.toString(), tempOut);

			// compare properties files
			String[] str1 = FileHelper.readAllLinesFromFile(tempInp, "windows-1252");
			// The output is read back with the same encoding as the input, so the two files
			// compare equal only if both decode to the same lines in windows-1252.
			String[] str2 = FileHelper.readAllLinesFromFile(tempOut, "windows-1252");
			// The line counts must agree first, because the loop below indexes str2 with the
			// bounds of str1.
			assertEquals("file sizes are different", str1.length, str2.length);
			for (int i=0; i<str1.length; ++i)
			{
				// Only the output line is trimmed, so the generated file may add spaces around a
				// line but the text itself must match exactly; for example, a blank input line
				// matches an output line that holds only spaces.
				assertEquals("row " + (i+1) + " compare error", str1[i], str2[i].trim());
			}
		}
		finally
		{
			// Both deletes run in finally, so temporary files are removed even when an assertion
			// fails part way through.
			FileHelper.deleteNoThrow(tempInp);
			FileHelper.deleteNoThrow(tempOut);
		}
	}

	/**
	 * Test the properties file print/load roundtrip.
	 */
	public void testRoundTripMac() throws Exception
	{
		File tempInp = null;
		File tempOut = null;
		try
		{
			// write properties file #1
			tempInp = File.createTempFile("temp", "properties");
			// Same round trip as testRoundTripWindows, but the input is written and read in
			// MacRoman, matching the CsvTextEncoding=MacRoman line of PROPERTY_FILE_2.
			FileHelper.write(PROPERTY_FILE_2, tempInp, "MacRoman", false);

			// write and reload properties file #2
			tempOut = File.createTempFile("temp", "properties");
			// As in the Windows test, the object is loaded from the input file before toString
			// prints it.
			PatronImportProperties pip = new PatronImportProperties(tempInp.getAbsolutePath());
			pip.loadProperties();
			// The printed text must keep the MacRoman encoding setting it was loaded with,
			// otherwise the CsvTextEncoding line would differ from the input and the comparison
			// below would fail.
			PatronImportProperties.writeProperties(pip.toString(), tempOut);

			// compare properties files
			String[] str1 = FileHelper.readAllLinesFromFile(tempInp, "MacRoman");
			// Both files are decoded in MacRoman, so the comparison checks the written text under
			// the encoding the configuration itself declares.
			String[] str2 = FileHelper.readAllLinesFromFile(tempOut, "MacRoman");
			assertEquals("file sizes are different", str1.length, str2.length);
			for (int i=0; i<str1.length; ++i)
			{
				// As in the Windows test, only the output line is trimmed before comparison.
				assertEquals("row " + (i+1) + " compare error", str1[i], str2[i].trim());
			}
		}
		finally
		{
			FileHelper.deleteNoThrow(tempInp);
			FileHelper.deleteNoThrow(tempOut);
		}
	}

	/**
	 * Checks the values reported by an object built on a file that holds the printed form of a
	 * new, unconfigured PatronImportProperties.
	 */
	public void testDefaultProperties() throws Exception
	{
		File tempOut = null;
		try
		{
			// test default file
			PatronImportProperties props = new PatronImportProperties();
			// A PatronImportProperties built without a path is printed here, so the text written
			// below is whatever its built-in settings produce.
			String properties = props.toString();
			tempOut = File.createTempFile("temp", "properties");
			PatronImportProperties.writeProperties(properties, tempOut);
			// loadProperties is not called on this object, so every value asserted below comes
			// from what the path constructor sets by itself.
			PatronImportProperties pip = new PatronImportProperties(tempOut.getAbsolutePath());
			// The expected encoding is windows-1252, the same encoding PROPERTY_FILE_1 declares
			// and the Windows round-trip test uses.
			assertEquals("windows-1252", pip.getCsvTextEncoding());
			assertEquals("", pip.getSiteShortNameDefault());
			// The matching flag and updateBeforeDelete are read as fields rather than through
			// accessors, which works because this test sits in the same package as
			// PatronImportProperties.
			assertTrue(pip.matchUsingDistrictID);
			// Zero rows are skipped by default, whereas PROPERTY_FILE_1 sets InputRowsToSkip to 2.
			assertEquals(0, pip.getInputRowsToSkip());
			// The skip, delete and association modes all default to and; PROPERTY_FILE_1 overrides
			// only the association mode, setting it to or.
			assertEquals("and", pip.getSkipMode());
			assertFalse(pip.updateBeforeDelete);
			assertEquals("and", pip.getDeleteMode());
			assertEquals("and", pip.getAssociationMode());
			// With no field_type entries, the field type total is zero, so no CSV field types are
			// declared.
			assertEquals(0, pip.getCsv_field_type_total());
			// The three limits default to 100, the same value PROPERTY_FILE_1 sets explicitly for
			// SkipMax, DeleteMax and AssociationMax.
			assertEquals(100, pip.getAssociationMax());
			assertEquals(100, pip.getSkipMax());
			assertEquals(100, pip.getDeleteMax());
		}
		finally
		{
			FileHelper.deleteNoThrow(tempOut);
		}
	}

	/**
	 * Test basic accessor methods.
	 */
	public void testAccessors() throws Exception
	{
		// Loads PROPERTY_FILE_1 and checks every parsed group: simple settings, the three
		// condition lists, field options, map groups and field types.
		File tempInp = null;
		try
		{
			// write properties file
			tempInp = File.createTempFile("temp", "properties");
			FileHelper.write(PROPERTY_FILE_1, tempInp, "windows-1252", false);

			// open properties file for reading
			PatronImportProperties pip = new PatronImportProperties(tempInp.getAbsolutePath());
			// Every getter below reflects the file's contents only after this call.
			pip.loadProperties();

			// test expected values
			assertEquals("site short name default", "FSC", pip.getSiteShortNameDefault());
			assertEquals("CsvTextEncoding", "windows-1252", pip.getCsvTextEncoding());
			assertTrue("match by district ID", pip.isMatchUsingDistrictID());
			// InputRowsToSkip=2 in the file is parsed to the integer 2, not kept as text.
			assertEquals("input rows to skip", 2, pip.getInputRowsToSkip());

			assertEquals("skip mode", "and", pip.getSkipMode());
			// Conditions come back as a List of raw value strings in the order of their numeric
			// suffix: SkipWhen_1, SkipWhen_2 and SkipWhen_3 give entries 0, 1 and 2.
			List skipConditionsList = pip.getSkipConditions();
			assertNotNull("skip conditions", skipConditionsList);
			assertEquals("number of skip conditions", 3, skipConditionsList.size());
			// The trailing comma from SkipWhen_1=field_districtID, is kept, so conditions are
			// stored exactly as written and are not split at this stage.
			assertEquals("skip condition #1", "field_districtID,", skipConditionsList.get(0));
			assertEquals("skip condition #2", "{3},Unassigned", skipConditionsList.get(1));
			assertEquals("skip condition #3", "{4},Inactive", skipConditionsList.get(2));

			assertEquals("delete mode", "and", pip.getDeleteMode());
			List deleteConditionsList = pip.getDeleteConditions();
			assertNotNull("delete conditions", deleteConditionsList);
			assertEquals("number of delete conditions", 1, deleteConditionsList.size());
			// Only one DeleteWhen entry exists, so the list holds one element; UpdateBeforeDelete
			// and DeleteMax are not part of the list.
			assertEquals("delete condition #1", "field_status,Inactive", deleteConditionsList.get(0));

			assertEquals("association mode", "or", pip.getAssociationMode());
			List associationConditionsList = pip.getAssociationConditions();
			assertNotNull("association conditions", associationConditionsList);
			assertEquals("number of association conditions", 2, associationConditionsList.size());
			assertEquals("association condition #1", "field_patronType,Faculty", associationConditionsList.get(0));
			assertEquals("association condition #2", "{4},Banned", associationConditionsList.get(1));

			// Field options map each field name to its raw placeholder text, such as {9,map_role};
			// the test holds the map in a TreeMap, which allows a key to map to null.
			TreeMap fieldOptions = pip.getField_options();
			assertNotNull("field options", fieldOptions);
			Set fieldOptionKeys = fieldOptions.keySet();
			assertNotNull("field option keys", fieldOptionKeys);
			// The 48 keys are the 42 field_ entries set in PROPERTY_FILE_1, the five
			// field_variable keys the file never sets, and one further key with no value, as
			// listed in FIELD_OPTION_DATA.
			assertEquals("number of field option keys", 48, fieldOptionKeys.size());
			final String[][] FIELD_OPTION_DATA =
			{
				{ "field_siteShortName",                   "{1,map_siteShortName}" },
				{ "field_barcode",                         "{2}" },
				{ "field_districtID",                      "{3}" },
				{ "field_lastName",                        "{4}" },
				{ "field_firstName",                       "{5}" },
				{ "field_middleName",                      "{6}" },
				{ "field_nickname",                        "{7}" },
				{ "field_patronType",                      "{8}" },
				{ "field_accessLevel",                     "{9,map_role}" },
				{ "field_status",                          "{10}" },
				{ "field_gender",                          "{11}" },
				{ "field_homeroom",                        "{12}" },
				{ "field_gradeLevel",                      "{13}" },
				{ "field_cardExpires",                     "{14}" },
				{ "field_isAcceptableUsePolicyOnFile",     "{15}" },
				{ "field_isTeacher",                       "{16}" },
				{ "field_userDefined1",                    "{17}" },
				{ "field_userDefined2",                    "{18}" },
				{ "field_userDefined3",                    "{19}" },
				{ "field_userDefined4",                    "{20}" },
				{ "field_userDefined5",                    "{21}" },
				{ "field_graduationYear",                  "{22}" },
				{ "field_birthdate",                       "{23}" },
				{ "field_username",                        "{24}" },
				{ "field_password",                        "{25}" },
				{ "field_emailPrimary",                    "{26}" },
				{ "field_emailSecondary",                  "{27}" },
				{ "field_addressPrimaryLine1",             "{28}" },
				{ "field_addressPrimaryLine2",             "{29}" },
				{ "field_addressPrimaryCity",              "{30}" },
				{ "field_addressPrimaryState",             "{31}" },
				{ "field_addressPrimaryZipCode",           "{32}" },
				{ "field_addressPrimaryPhoneNumberPrimary", "({38,substring(1,3)}) {38,substring(4,3)}-{38,substring(7,4)}" },
				{ "field_addressPrimaryPhoneNumberSecondary", "{39}" },
				{ "field_addressSecondaryLine1",           "{33}" },
				{ "field_addressSecondaryLine2",           "{34}" },
				{ "field_addressSecondaryCity",            "{35}" },
				{ "field_addressSecondaryState",           "{36}" },
				{ "field_addressSecondaryZipCode",         "{37}" },
				{ "field_addressSecondaryPhoneNumberPrimary", "{40}" },
				{ "field_addressSecondaryPhoneNumberSecondary", "{41}" },
				{ "field_assetGroup",                      "{42}" },
				{ "field_variable1",                       null }, // not set
				{ "field_variable2",                       null }, // not set
				{ "field_variable3",                       null }, // not set
				{ "field_variable4",                       null }, // not set
				{ "field_variable5",                       null }, // not set
				{ "",                                      null }, // empty string constant
			};
			// The expected table must itself have 48 rows, so a row added or dropped here fails
			// before any lookup is made.
			assertEquals("size of field validation data", 48, FIELD_OPTION_DATA.length);
			// Ties the test table to the class's own list of field option names; adding or
			// removing a field option in PatronImportProperties breaks this assertion until the
			// table above gets the same change.
			assertEquals("size of field definitions",
					48, PatronImportProperties.PROPERTY_FIELD_OPTIONS.length);
			for (int i=0; i<FIELD_OPTION_DATA.length; ++i)
			{
				// test if key exists in TreeMap
				String key = FIELD_OPTION_DATA[i][0];
				// A null expected value marks a key that must be present in the map but hold no
				// value.
				String expectedValue = FIELD_OPTION_DATA[i][1];
				// Presence is checked before the value, because get alone returns null both for a
				// missing key and for a key stored with a null value.
				assertTrue("should contain field option key: "+key, fieldOptionKeys.contains(key));
				// test if expected value matches value in TreeMap
				if (expectedValue==null)
				{
					// not set
					assertNull("option value should be null", fieldOptions.get(key));
				}
				else
				{
					// set
					assertEquals("option value", expectedValue, fieldOptions.get(key));
				}
			}

			// Map lines are grouped by their prefix up to and including the trailing underscore;
			// for example, map_role_a=Admin is stored under map_role_ as the entry a=Admin.
			TreeMap fieldMappings = pip.getField_mappings();
			assertNotNull("field mappings", fieldMappings);
			Set fieldMappingKeys = fieldMappings.keySet();
			assertNotNull("field mapping keys", fieldMappingKeys);
			// Three prefixes appear in PROPERTY_FILE_1 (patrontype, role and siteShortName), so
			// there are exactly three groups.
			assertEquals("number of field mapping keys", 3, fieldMappingKeys.size());
			assertTrue("patrontype field mapping key", fieldMappingKeys.contains("map_patrontype_"));
			assertTrue("role field mapping key", fieldMappingKeys.contains("map_role_"));
			assertTrue("siteShortName field mapping key",
					fieldMappingKeys.contains("map_siteShortName_"));
			ArrayList mappingValues = null;
			// Each group is an ArrayList of suffix=value strings kept in file order, which is why
			// the default entry, written first in the file, is at index 0.
			mappingValues = (ArrayList) fieldMappings.get("map_patrontype_");
			assertNotNull("mappingValues", mappingValues);
			assertEquals("number of patrontype mappings", 3, mappingValues.size());
			assertEquals("patrontype mapping #1", "default=Student", mappingValues.get(0));
			assertEquals("patrontype mapping #2", "1=Student", mappingValues.get(1));
			assertEquals("patrontype mapping #3", "2=Teacher", mappingValues.get(2));
			mappingValues = (ArrayList) fieldMappings.get("map_role_");
			assertNotNull("mappingValues", mappingValues);
			// The role group keeps the suffixes a, F and 2 as written, so the mapping suffixes are
			// not case-folded or sorted.
			assertEquals("number of role mappings", 4, mappingValues.size());
			assertEquals("role mapping #1", "default=Patron", mappingValues.get(0));
			assertEquals("role mapping #2", "a=Admin", mappingValues.get(1));
			assertEquals("role mapping #3", "F=Faculty", mappingValues.get(2));
			assertEquals("role mapping #4", "2=Volunteer", mappingValues.get(3));
			mappingValues = (ArrayList) fieldMappings.get("map_siteShortName_");
			assertNotNull("mappingValues", mappingValues);
			// Values may contain spaces; RWI=Landmark Elementary is kept whole as one entry.
			assertEquals("number of siteShortName mappings", 2, mappingValues.size());
			assertEquals("siteShortName mapping #1", "RWI=Landmark Elementary", mappingValues.get(0));
			assertEquals("siteShortName mapping #2", "2=McHenry Middle School", mappingValues.get(1));

			// field_type_total=1 gives the count, and field_type_1 supplies the single entry in
			// the list below.
			assertEquals("number of field types", 1, pip.getCsv_field_type_total());
			List fieldTypeList = pip.getCsv_field_types();
			assertNotNull("field types", fieldTypeList);
			assertEquals("number of field types", 1, fieldTypeList.size());
			// The type entry keeps its raw form, the type name followed by a comma and its format
			// pattern.
			assertEquals("field type #1", "date,yyyyMMdd", fieldTypeList.get(0));
		}
		finally
		{
			FileHelper.deleteNoThrow(tempInp);
		}
	}

	/** Check that properties file validation works */
	public void testInvalidProperties() throws Exception
	{
		// Two files are used: one with no settings and one with the full PROPERTY_FILE_1, so
		// validity can be compared before and after each load.
		File tempInp1 = null;
		File tempInp2 = null;
		try
		{
			// write an invalid properties file #1
			tempInp1 = File.createTempFile("temp", "properties");
			FileHelper.write(PROPERTY_FILE_INVALID, tempInp1, "windows-1252", false);

			// write a valid properties file #2
			tempInp2 = File.createTempFile("temp", "properties");
			FileHelper.write(PROPERTY_FILE_1, tempInp2, "windows-1252", false);

			// check files - first check before property file has been loaded
			PatronImportProperties pip = new PatronImportProperties(tempInp1.getAbsolutePath());
			// Validity is checked before any file is read, so a new object counts as valid until
			// loadProperties finds a problem.
			assertTrue("A newly created properties file should be valid", pip.isValid());

			// now load properties file #1 that should NOT be valid
			pip.loadProperties();
			// Loading the file that holds no keys must turn the object invalid.
			assertFalse("Properties object should be invalid", pip.isValid());

			// load properties file #2 that should be valid
			pip = new PatronImportProperties(tempInp2.getAbsolutePath());
			assertTrue("A newly created properties file should be valid", pip.isValid());
			pip.loadProperties();
			// Loading the full configuration must keep the object valid.
			assertTrue("Properties object should be valid", pip.isValid());
		}
		finally
		{
			FileHelper.deleteNoThrow(tempInp1);
			FileHelper.deleteNoThrow(tempInp2);
		}
	}

	// ************************************************************************
	// Main test runner
	// ************************************************************************
	public static void main(String[] args)
	{
		// The class name is handed to the JUnit text runner, which runs this class's tests from
		// the command line.
		String[] s = { "-noloading", PatronImportPropertiesTest.class.getName() };
		TestRunner.main(s);
	}

	/**
	 * JUnit calls this to collect the tests to run when the class is given to a runner.
	 */
	public static Test suite()
	{
		// Run all tests when a test type is given or no tests were added
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// A freshly built TestSuite has no tests, so the second test is true and the suite is
		// always rebuilt from this class, whatever test_type holds.
		if ((testType != null) ||
				(newSuite.countTestCases() < 1))
		{
			// Building the suite from the class adds one test per public test method, each run on
			// its own instance through the name-taking constructor.
			newSuite = new TestSuite(PatronImportPropertiesTest.class);
		}
		return newSuite;
	}
}
