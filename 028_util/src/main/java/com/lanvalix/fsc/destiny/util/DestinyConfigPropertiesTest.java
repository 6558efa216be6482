package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test for com.lanvalix.fsc.destiny.util.DestinyConfigProperties
 */

public class DestinyConfigPropertiesTest extends DestinyTestCase
{

	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Creates a new instance of DestinyConfigPropertiesTest.
	 *
	 * @param name_ the name of the test case
	 */
	public DestinyConfigPropertiesTest(String name_)
	{
		super(name_);
	}


	/**
	*
	* test to see if there are some system properties
	*/
	public void testSingleProperty() throws Exception
	{
		// The assertion reads the JVM system properties, so this test passes only when the JVM was
		// started with DB_HOST set to a non-empty value.
		Properties configProps = new Properties();
		configProps = System.getProperties();

		assertTrue("bad DB_HOST single", !StringHelper.isEmpty(configProps.getProperty("DB_HOST")) );
	}

	/**
	 * Test getPropertiesFromFile in DestinyFileHelper
	 */
	public void testGetPropertiesFromFile() throws Exception
	{
		// We don't expect an exception in this test
		File propertiesFile = null;

		// Any exception, including an assertion failure, is rethrown unchanged by the catch below
		// and fails the test.
		try
		{
			String PROPERTY_FILE_NAME = "patronimport.properties.sample";
			// The sample file is read from the directory given by URLHelper.getFSCBinPath(). The
			// test needs it installed there with map_role_default=Patron and map_role_a=Admin.
			propertiesFile = new File(URLHelper.getFSCBinPath() + File.separator + PROPERTY_FILE_NAME);

			Properties myProperties = DestinyFileHelper.getPropertiesFromFile(propertiesFile);

			// Check some specific properties by key
			assertEquals("should have found map_role_default", "Patron", myProperties.getProperty("map_role_default"));
			assertEquals("should have found map_role_a", "Admin", myProperties.getProperty("map_role_a"));
			// A key that is absent from the file must come back as null, not as an empty string.
			assertNull("should not have found key_not_present", myProperties.getProperty("key_not_present"));
		}
		catch (Throwable e)
		{
			// Caught an exception -- just throw it since we shouldn't have gotten one
			throw e;
		}
	}

	/**
	 * Test getPropertiesFromFile in DestinyFileHelper
	 */
	public void testGetPropertiesFromFile_GetContent() throws Exception
	{
		// We don't expect an exception in this test
		File propertiesFile = null;

		// The expected text comes from these fixed pairs. The comparison below passes only when
		// the sample file holds exactly these four values and getContent renders each pair as
		// key=value plus CRLF, in this order.
		TestFileProperties testProperties =
			new TestFileProperties(new String[][] {
				{"CsvTextEncoding","windows-1252"},
				{"MatchUsingDistrictID","true"},
				{"InputRowsToSkip","0"},
				{"field_type_total","42"}
			});

		try
		{
			String PROPERTY_FILE_NAME = "patronimport.properties.sample";
			propertiesFile = new File(URLHelper.getFSCBinPath() + File.separator + PROPERTY_FILE_NAME);

			Properties myProperties = DestinyFileHelper.getPropertiesFromFile(propertiesFile);

			// Check some specific properties by key -- note that we aren't checking the content from the
			// file here, just that the map and its load method are working correctly
			assertEquals("should have found all the values",
				"CsvTextEncoding=" + myProperties.getProperty("CsvTextEncoding") + "\r\n" +
				"MatchUsingDistrictID=" + myProperties.getProperty("MatchUsingDistrictID") + "\r\n" +
				"InputRowsToSkip=" + myProperties.getProperty("InputRowsToSkip") + "\r\n" +
				"field_type_total=" + myProperties.getProperty("field_type_total") + "\r\n",
				testProperties.getContent());
		}
		catch (Throwable e)
		{
			// Caught an exception -- just throw it since we shouldn't have gotten one
			throw e;
		}
	}

	/**
	 * Test writeProperty in DestinyConfigProperties
	 */
	public void testSaveFromFile() throws Exception
	{
		// "#p5" starts out as a commented-out entry. The writes below are expected to leave the
		// line "#p5=whatever" in the file while p5 reads back as "whatever".
		TestFileProperties propertiesFile =
			new TestFileProperties(new String[][] {
				{"p1", "v1"},
				{"p2", "v2"},
				{"p3", "v3"},
				{"p4", "v4"},
				{"#p5", "v5"},
				{"rj", "here"}});

		// Add a blank line to the end of the file.
		// We want to add this spurious test data to make sure that we write the property
		// file's data out correctly
		propertiesFile.add(null, null);

		File theFile = propertiesFile.getFile();

		try
		{
			// Modify some properties to see whether we can modify them and then load them back in again with their
			// new values intact
			DestinyConfigProperties.writeProperty(theFile, "p1", "v69");
			// p45 is not in the file, so this write must add it and it must read back as v100.
			DestinyConfigProperties.writeProperty(theFile, "p45", "v100");

			// Capitalize a property key to make sure it's not case sensitive
			DestinyConfigProperties.writeProperty(theFile, "P2", "V8");

			DestinyConfigProperties.writeProperty(theFile, "p5", "whatever");

			// Write a null key and value
			DestinyConfigProperties.writeProperty(theFile, null, null);

			// Set a property to a special token value
			DestinyConfigProperties.writeProperty(theFile, "p4", "${SOME_TOKEN}");

			// Make sure that we can properly write out an empty string value.
			DestinyConfigProperties.writeProperty(theFile, "rj", "");

			// Now load the data back in as a handy way of verifying that went well.
			DestinyConfigProperties.loadProperties(theFile);

			// loadProperties(theFile) replaces the configuration that getProperty reads, so these
			// checks see the temp file until the finally block reloads the defaults.
			assertEquals("p1", "v69", DestinyConfigProperties.getProperty("p1"));
			assertEquals("p2", "V8", DestinyConfigProperties.getProperty("p2"));
			assertEquals("p3", "v3", DestinyConfigProperties.getProperty("p3"));
			assertEquals("p4", "v4", DestinyConfigProperties.getProperty("p4"));
			assertEquals("p5", "whatever", DestinyConfigProperties.getProperty("p5"));
			assertEquals("p45", "v100", DestinyConfigProperties.getProperty("p45"));
			// An empty value must survive the round trip as "" rather than null.
			assertEquals("rj", "", DestinyConfigProperties.getProperty("rj"));

			// Verify that we never write data to the target file without specifying the encoding that we
			// want to use.  The default Java behavior is to use the JVM's default OS-level encoding
			// based on what the user has installed but that's not the behavior we want for
			// Destiny's version of our property files.
			FileHelper.verifyFileContains(theFile.getAbsolutePath(), "#p5=whatever", "windows-1252");

			// The target is the temp directory plus nine random path characters, so it almost
			// surely does not exist. writeProperty must throw FileNotFoundException rather than
			// create it.
			try
			{
				//pass in a filename that doesnt exist
				DestinyConfigProperties.writeProperty(new File(FileHelper.getTmpDir() + RandomHelper.getPathnameChars(9)), null, null);
				fail("Should have thrown a file not found exception");
			}
			catch (FileNotFoundException fex)
			{
				// Method should have thrown this exception since we didn't pass in a real file.
			}
		}
		finally
		{
			// Reset the properties we updated so that they can be reloaded with their original values
			DestinyConfigProperties.loadProperties();
		}
	}

	/**
	 * Test overwriteProperties
	 */
	public void testOverwriteProperties() throws Exception
	{
		// Both start as null so the finally block deletes only the files that were actually
		// created before a failure.
		TestFileProperties originalFile = null;
		TestFileProperties otherFile = null;

		try
		{
			originalFile =
				new TestFileProperties(new String[][] {
					{"fruit", "orange"},
					{"dairy", "milk"},
					{"meat", "beef"}});

			// Add a blank line to the end of the file.
			originalFile.add(null, null);

			otherFile =
				new TestFileProperties(new String[][] {
					{"fruit", "apple"},
					{"dairy", "cheese"},
					{"boguskey", "bogusvalue"}});

			// Add a blank line to the end of the file.
			otherFile.add(null, null);

			// Verify that calling this method with a properties source parameter that doesn't exist fails
			try
			{
				// Neither path exists, and the call must throw. Any Exception type is accepted.
				DestinyConfigProperties.overwriteProperties(new File(FileHelper.getTmpDir() + "meetme"), new File(FileHelper.getTmpDir() + "meetyou"));

				fail("Should not work with files that don't exist");
			}
			catch (Exception ex)
			{
				// Expected since the files don't exist
			}

			// Overwrite the original properties file with the updated file
			DestinyConfigProperties.overwriteProperties(otherFile.getFile(), originalFile.getFile());

			// Now load the data back in as a handy way of verifying that went well.
			DestinyConfigProperties.loadProperties(originalFile.getFile());

			// After the overwrite, keys present in both files take the source values (fruit=apple,
			// dairy=cheese). A key only in the target keeps its value (meat=beef). A key only in
			// the source is not added (boguskey).
			assertEquals("fruit", "apple", DestinyConfigProperties.getProperty("fruit"));
			assertEquals("dairy", "cheese", DestinyConfigProperties.getProperty("dairy"));
			assertEquals("meat", "beef", DestinyConfigProperties.getProperty("meat"));
			assertNull("should not be there", DestinyConfigProperties.getProperty("boguskey"));
		}
		finally
		{
			// Destroy the files that we created
			if (originalFile != null)
			{
				FileHelper.deleteNoThrow(originalFile.getFile());
			}
			if (otherFile != null)
			{
				FileHelper.deleteNoThrow(otherFile.getFile());
			}
		}
	}

	/**
	 * Test removeProperty in DestinyConfigProperties
	 */
	public void testRemoveProperties() throws Exception
	{
		TestFileProperties propertiesFile = null;
		TestFileProperties propertiesFileSansFruit = null;
		TestFileProperties propertiesFileSansFruitAndMeat = null;

		try
		{
			propertiesFile =
				new TestFileProperties(new String[][] {
					{"fruit", "orange"},
					{"dairy", "milk"},
					{"#meat", "beef"}});

			// Add a blank line to the end of the file.
			// We want to add this spurious test data to make sure that we write the property
			// file's data out correctly when we remove values
			propertiesFile.add(null, null);

			propertiesFileSansFruit =
				new TestFileProperties(new String[][] {
					{"dairy", "milk"},
					{"#meat", "beef"}});

			// Add a blank line to the end of the file.
			// We want to add this spurious test data to make sure that we write the property
			// file's data out correctly when we remove values
			propertiesFileSansFruit.add(null, null);

			propertiesFileSansFruitAndMeat =
				new TestFileProperties(new String[][] {
					{"dairy", "milk"}});

			// Add a blank line to the end of the file.
			// We want to add this spurious test data to make sure that we write the property
			// file's data out correctly when we remove values
			propertiesFileSansFruitAndMeat.add(null, null);

			// The expected texts are the TestFileProperties renderings, so each comparison checks
			// the exact text removeProperty leaves, including the trailing blank line.
			final String ORIGINAL_CONTENT = propertiesFile.getContent();
			final String CONTENT_SANS_FRUIT = propertiesFileSansFruit.getContent();
			final String CONTENT_SANS_FRUIT_AND_MEAT = propertiesFileSansFruitAndMeat.getContent();

			// Spurious test case where we pass in a null value as the file parameter
			try
			{
				// Only IOException is caught, so a null file reported any other way, such as a
				// NullPointerException, fails the test.
				DestinyConfigProperties.removeProperty(null, "somevalue");
				fail("should've gotten an exception");
			}
			catch (IOException io)
			{
				// Expected this to throw an IOException since we passed in a bogus file as a parameter
			}

			File theFile = propertiesFile.getFile();

			// Removing keys that aren't in the file should leave it unchanged
			DestinyConfigProperties.removeProperty(theFile, "somevalue");

			// Removing an absent key, and removing the empty key below, must leave the file text
			// unchanged.
			assertEquals(ORIGINAL_CONTENT, new String(FileHelper.readAll(theFile)));

			DestinyConfigProperties.removeProperty(theFile, "");

			assertEquals(ORIGINAL_CONTENT, new String(FileHelper.readAll(theFile)));

			// Capitalize a key name to prove that we intentionally are not case-sensitive
			DestinyConfigProperties.removeProperty(theFile, "FrUiT");

			// "FrUiT" must remove only the "fruit=orange" line.
			assertEquals(CONTENT_SANS_FRUIT, new String(FileHelper.readAll(theFile)));

			// Removing a key for which the file contains it as a comment should cause the comment to be deleted as well
			DestinyConfigProperties.removeProperty(theFile, "#meat");

			// Removing "#meat" drops the commented "#meat=beef" line, leaving only dairy and the
			// blank line.
			assertEquals(CONTENT_SANS_FRUIT_AND_MEAT, new String(FileHelper.readAll(theFile)));
		}
		finally
		{
			if (propertiesFile != null)
			{
				FileHelper.deleteNoThrow(propertiesFile.getFile());
			}
		}
	}

	/**
	 * Runs this particular test from command line
	 */
	public static void main(String[] args)
	{
		String[] testCaseName = {DestinyConfigPropertiesTest.class.getName()};
		// The log4j setup is configured before the runner starts.
		DestinyConfigurator.configure();
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Builds the suite of test methods to run.
	 */
	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// newSuite is freshly built and empty, so this condition always holds and the suite always
		// comes from getSpecificTestMethods.
		if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
		{
			newSuite = getSpecificTestMethods(DestinyConfigPropertiesTest.class);
		}
		return newSuite;
	}
}
