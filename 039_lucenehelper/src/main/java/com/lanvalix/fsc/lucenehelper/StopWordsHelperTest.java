/*
 * Exercises StopWordsHelper's file-backed stop word storage and its fallback to
 * LuceneWrapper.STOP_ARRAY. setUp creates a uniquely named temp folder, points the JBoss home
 * setting under it, installs a new context manager with two district contexts and makes the first
 * one current for this thread; tearDown reverses each step. The file tests use the _TESTING_ONLY
 * entry points on stopwords.txt in the working directory, and the marc tests call getStopWordsNow.
 */
package com.lanvalix.fsc.lucenehelper;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.URLHelperBase;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextManagerImpl;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.io.File;
import java.util.Arrays;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

// TODO - test setStopWordsNow for network.

/**
 * Unit tests for StopWordsHelper.
 */
public class StopWordsHelperTest extends TestCase
{
	public StopWordsHelperTest(String s) { super(s); }

	String tempFolder = null;
	DistrictContext contextA = null;
	DistrictContext contextB = null;
	ContextManagerImpl contextManager = null;

	@Override
	protected void setUp() throws Exception
	{
		// The millisecond suffix gives each test its own folder, so leftovers from an earlier run
		// are not reused.
		tempFolder = "./tmp" + System.currentTimeMillis();
		URLHelperBase.setJBossHomeDir_TEST_ONLY(tempFolder + "/jboss");
		File file = new File(tempFolder);
		file.mkdir();

		contextManager = new ContextManagerImpl(true);
		ContextManager.setContextManager_TEST_ONLY(contextManager);

		contextA = contextManager.getOrCreateDistrictContext("YRCFDSGR_A");
		contextB = contextManager.getOrCreateDistrictContext("YRCFDSGR_B");
		UserContext.getMyThreadUserContext().setDistrictContext(contextA);
		// The context named destiny is removed here and recreated first thing in tearDown, so the
		// two methods must stay paired.
		contextManager.removeDistrictContext("destiny");
	}

	@Override
	protected void tearDown() throws Exception
	{
		contextManager.getOrCreateDistrictContext("destiny");
		contextManager.removeDistrictContext(contextA.getDbName());
		contextManager.removeDistrictContext(contextB.getDbName());
		URLHelperBase.setJBossHomeDir_TEST_ONLY(null);
		File file = new File(tempFolder);
		FileHelper.deleteDirectoryAndContents(file);
	}

	public void testGetStopWordsFromMissingFile() throws Exception
	{
		String[] stopWords =
				StopWordsHelper.getStopWordsNowFromFile_TESTING_ONLY("mumbojumbo");
		// A folder that does not exist must yield null, not an empty array.
		assertNull(stopWords);
	}

	public void testGetStopWordsFromEmptyFile() throws Exception
	{
		FileHelper.write("",
				"stopwords.txt",
				"windows-1252",
				false);
		File file = new File("stopwords.txt");
		// file.getParent() is null for this bare name, so null is the folder argument the helper
		// receives; the file itself sits in the working directory.
		String[] stopWords =
				StopWordsHelper.getStopWordsNowFromFile_TESTING_ONLY(file.getParent());
		assertNotNull(stopWords);
		assertEquals(0, stopWords.length);
	}

	public void testGetStopWordsFromFile() throws Exception
	{
		FileHelper.write("",
				"stopwords.txt",
				"windows-1252",
				false);
		File file = new File("stopwords.txt");
		String[] values = { "a", "an", "the", "Jimmy" };
		// After an empty stopwords.txt is written, the four values go in through writeBarcodeFile;
		// the assertions require the helper to keep line order and case, so Jimmy stays
		// capitalised.
		FileHelper.writeBarcodeFile(file, values);
		String[] stopWords =
				StopWordsHelper.getStopWordsNowFromFile_TESTING_ONLY(file.getParent());
		assertNotNull(stopWords);
		assertEquals(4, stopWords.length);
		assertEquals("a", stopWords[0]);
		assertEquals("an", stopWords[1]);
		assertEquals("the", stopWords[2]);
		assertEquals("Jimmy", stopWords[3]);
	}

	public void testSetStopWordsToExistingFile() throws Exception
	{
		FileHelper.write("",
				"stopwords.txt",
				"windows-1252",
				false);
		File file = new File("stopwords.txt");
		String[] values = { "a", "an", "the", "Jimmy" };
		StopWordsHelper.setStopWordsNowToFile_TESTING_ONLY(file.getParent(),
				values);
		String[] results =
				FileHelper.readAllLinesFromFile(file,
						"windows-1252");
		assertNotNull(results);
		assertEquals(4, results.length);
		assertEquals("a", results[0]);
		assertEquals("an", results[1]);
		assertEquals("the", results[2]);
		assertEquals("Jimmy", results[3]);
	}

	public void testSetStopWordsToNonExistingFile() throws Exception
	{
		File file = new File("stopwords.txt");
		// Earlier tests leave stopwords.txt in the working directory, so it is deleted first to
		// force the helper to create the file.
		if (file.exists()) file.delete();
		String[] values = { "a", "an", "the", "Jimmy" };
		StopWordsHelper.setStopWordsNowToFile_TESTING_ONLY(file.getParent(),
				values);
		String[] results =
				FileHelper.readAllLinesFromFile(file,
						"windows-1252");
		assertNotNull(results);
		assertEquals(4, results.length);
		assertEquals("a", results[0]);
		assertEquals("an", results[1]);
		assertEquals("the", results[2]);
		assertEquals("Jimmy", results[3]);
	}

	// Need default values from LuceneWrapper.STOP_ARRAY
	// if database is missing a file containing stop words.
	public void testGetStopWordsForMarcReturnsEnglishStopWordsIfNoFile()
		throws Exception
	{
		String result[] = StopWordsHelper.getStopWordsNow("marc");
		assertNotNull(result);
		String[] stopWords = LuceneWrapper.STOP_ARRAY;
		// Arrays.deepEquals compares element by element, so the defaults must match in content and
		// order, not just length.
		assertTrue("Should have returned default catalog English stop words.",
				Arrays.deepEquals(stopWords, result));
	}

	// Test that verifies getStopWordsNow defaults properly.
	public void testGetStopWordsForMarcReturnsEnglishStopWordsIfFileIsEmpty()
		throws Exception
	{
		// Create empty file rather than default file.
		// Should result in default English stop words.
		String path = URLHelperBase.getDistrictResourcesPath();
		File file = new File(path, "marcstopwords.txt");
		// createNewFile makes a zero-length file, or leaves an existing one alone, so the helper
		// finds a file with no words.
		file.createNewFile();
		String result[] = StopWordsHelper.getStopWordsNow("marc");
		assertNotNull(result);
		String[] stopWords = LuceneWrapper.STOP_ARRAY;
		assertTrue("Should have returned default catalog English stop words.",
				Arrays.deepEquals(stopWords, result));
	}

	public static void main(String[] args)
	{
		// Turn on logging
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.INFO);
		// The -noloading flag makes the JUnit text runner load this class by name without its
		// reloading class loader.
		String args1[] = {"-noloading", StopWordsHelperTest.class.getName()};
		TestRunner.main(args1);
	}

	public static Test suite()
	{
		// The suite starts empty and nothing is added, so the fallback always builds it from every
		// test method in this class.
		TestSuite newSuite = null;
		// Start with an empty suite
		newSuite = new TestSuite();
		// if no tests were added, add all test cases.
		if ((newSuite == null) || (newSuite.countTestCases() == 0))
			newSuite = new TestSuite(StopWordsHelperTest.class);
		return newSuite;
	}
}
