package com.lanvalix.fsc.destiny.util.language;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.URLHelperBase;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * Builds HTML reports on localization from saved test output and language properties files.
 */
public class MessageHelperResourceBundlesTest extends DestinyTestCase
{
	/*
	 Collects the assertion failure messages found in the given file and the names
	 of the test suites mentioned in it.
	 */
	private void parseLocalizationErrors(File sourceFile, ArrayList<String> aErrorsList, ArrayList<String> aSuiteNamesList) throws Exception
	{
		String theContents = FileHelper.getStringContentsFromFile(sourceFile, "UTF-8");
		final String FAILURE_MARKER_START = "junit.framework.AssertionFailedError:";
		final String FAILURE_MARKER_END = "junit.framework.Assert.fail";
		int theStart = 0;
		String theError = null;
		
		do
		{
			theStart = theContents.indexOf(FAILURE_MARKER_START, theStart);
			
			if (theStart != -1)
			{
				int theErrorStart = theStart + FAILURE_MARKER_START.length();
				
				// A start marker with no later end marker leaves this at -1, which ends the scan;
				// failures after it in the file are not collected.
				theStart = theContents.indexOf(FAILURE_MARKER_END, theErrorStart);
				
				if (theStart != -1)
				{
					theError = theContents.substring(theErrorStart, theStart).trim();
					
					// Each distinct message is kept once, even when it appears in both input
					// files, since both calls share one error list.
					if (!aErrorsList.contains(theError))
					{
						aErrorsList.add(theError);
					}
					
					theStart += FAILURE_MARKER_END.length();
				}
			}
		}while(theStart != -1);
		
		final String TEST_MARKER = "Test.test";
		theStart = 0;
		String theSuiteName = null;
		
		do
		{
			theStart = theContents.indexOf(TEST_MARKER, theStart);
			
			if (theStart != -1)
			{
				// Four characters cover the "Test" of "Test.test", so the name ends at the class,
				// e.g. "com.x.FooTest.testBar" gives "FooTest".
				int theEnd = theStart + 4;
				
				int theCount = theStart;
				
				// Starts on the 'T' of the marker, so the walk never stops at once; with no
				// earlier period the index reaches -1 and the match is skipped.
				while((theCount >= 0) && (theContents.charAt(theCount) != '.'))
				{
					// Find the previous period separating 
					// package structure.
					theCount--;
				}
				
				if (theCount >= 0)
				{
					theSuiteName = theContents.substring(theCount + 1, theEnd);
					
					if (!aSuiteNamesList.contains(theSuiteName) )
					{
						aSuiteNamesList.add(theSuiteName);
					}
				}
				
				// Resuming just past "Test" means the same occurrence is never found twice, and
				// the loop still ends when indexOf returns -1.
				theStart = theEnd;
			}
		}while(theStart != -1);
	}
	
	protected void generateReport_LocalizationErrors() throws Exception
	{
		try
		{
			ArrayList<String> theErrorsList = new ArrayList<String>();
			
			ArrayList<String> theUnitSuiteNamesList = new ArrayList<String>();
			
			ArrayList<String> theAcceptanceSuiteNamesList = new ArrayList<String>();
			
			final String UNIT_TEST_CSV  = "C:\\i18n_unit_exceptions.csv";
			final String AT_TEST_CSV = "C:\\i18n_at_exceptions.csv";
			File theOutputFile = new File("C:\\I18N Reports\\i18n_errors.html");
			
			// Only this first write passes false for the last flag; every later write passes true,
			// so the header must stay first.
			FileHelper.writeLine
			(
				"<html><head><title>I18N Errors</title></head><body bgcolor=\"DDDDDD\"><h2>I18N Error report for " + formatCurrentDate() + 
				"</h2>", 
				theOutputFile,
				"windows-1252",
				false
			);
			
			// Both files feed one error list but separate suite lists, so each section names only
			// its own suites.
			parseLocalizationErrors(new File(UNIT_TEST_CSV), theErrorsList, theUnitSuiteNamesList);
			parseLocalizationErrors(new File(AT_TEST_CSV), theErrorsList, theAcceptanceSuiteNamesList);
			
			// Sorted so the report lists errors and suites alphabetically, whatever order the
			// files had.
			Collections.sort(theErrorsList);
			Collections.sort(theUnitSuiteNamesList);
			Collections.sort(theAcceptanceSuiteNamesList);
			
			FileHelper.writeLine
			(
				"<h3>Localization Errors in unit and acceptance tests:</h3>", 
				theOutputFile,
				"windows-1252",
				true
			);
					
			
			if (theErrorsList.size() > 0)
			{
				FileHelper.writeLine
				(
					"<pre>", 
					theOutputFile,
					"windows-1252",
					true
				);

				for (int i = 0; i < theErrorsList.size(); i++)
				{
					FileHelper.writeLine
					(
						theErrorsList.get(i), 
						theOutputFile,
						"windows-1252",
						true
					);
				}
				
				FileHelper.writeLine
				(
					"</pre><h3>Unit test suites revealing these errors:</h3>", 
					theOutputFile,
					"windows-1252",
					true
				);
				
				// Suite sections appear only when at least one error was found.
				if (theUnitSuiteNamesList.size() > 0)
				{
					FileHelper.writeLine
					(
						"<pre><ul>", 
						theOutputFile,
						"windows-1252",
						true
					);

					for (int i = 0; i < theUnitSuiteNamesList.size(); i++)
					{
						FileHelper.writeLine
						(
							"<li>" + theUnitSuiteNamesList.get(i) + "</li>", 
							theOutputFile,
							"windows-1252",
							true
						);
					}
					
					FileHelper.writeLine
					(
						"</ul></pre>", 
						theOutputFile,
						"windows-1252",
						true
					);
				}
				else
				{
					FileHelper.writeLine
					(
						"<p><emphasis>None</emphasis></p>", 
						theOutputFile,
						"windows-1252",
						true
					);
				}
				
				FileHelper.writeLine
				(
					"<h3>Acceptance test suites revealing these errors:</h3>", 
					theOutputFile,
					"windows-1252",
					true
				);

				if (theAcceptanceSuiteNamesList.size() > 0)
				{
					FileHelper.writeLine
					(
						"<pre>", 
						theOutputFile,
						"windows-1252",
						true
					);

					for (int i = 0; i < theAcceptanceSuiteNamesList.size(); i++)
					{
						FileHelper.writeLine
						(
							theAcceptanceSuiteNamesList.get(i), 
							theOutputFile,
							"windows-1252",
							true
						);
					}
					
					FileHelper.writeLine
					(
						"</pre>", 
						theOutputFile,
						"windows-1252",
						true
					);
				}
				else
				{
					FileHelper.writeLine
					(
						"<p><emphasis>None</emphasis></p>", 
						theOutputFile,
						"windows-1252",
						true
					);
				}
				
				
				FileHelper.writeLine
				(
					"</pre>", 
					theOutputFile,
					"windows-1252",
					true
				);
			}
			else
			{
				FileHelper.writeLine
				(
					"<p><emphasis>None</emphasis></p>", 
					theOutputFile,
					"windows-1252",
					true
				);
			}
			
			FileHelper.writeLine
			(
				"<hr/>", 
				theOutputFile,
				"windows-1252",
				true
			);
			
			final String BASE_PATH_ENGLISH = 
				"G:\\projects\\new-destiny\\app\\src\\client\\WEBROOT\\WEB-INF\\languages\\en\\";
			
			LocalizedPropertiesFileTraversal theVisitorEnglish = 
					new LocalizedPropertiesFileTraversal();
			
			// The English and Arabic results go to the same file, each after a rule.
			theVisitorEnglish.traverse(new File(BASE_PATH_ENGLISH));
			
			theVisitorEnglish.outputResultsToFile(theOutputFile, "English");
			
			
			FileHelper.writeLine
			(
				"<hr/>", 
				theOutputFile,
				"windows-1252",
				true
			);
			
			final String BASE_PATH_ARABIC = 
				"G:\\projects\\new-destiny\\app\\src\\client\\WEBROOT\\WEB-INF\\languages\\ar\\";
			
			LocalizedPropertiesFileTraversal theVisitorArabic = 
					new LocalizedPropertiesFileTraversal();
			
			theVisitorArabic.traverse(new File(BASE_PATH_ARABIC));
			
			theVisitorArabic.outputResultsToFile(theOutputFile, "Arabic");
			
			FileHelper.writeLine
			(
				"</body></html>", 
				theOutputFile,
				"windows-1252",
				true
			);
		}
		catch(Exception ex)
		{
			System.out.println(ex.getMessage());
		}
	}
	
	/**
	 * Turns a message value into the form its key is expected to take.
	 */
	private String valueInKeyForm(String aValue)
	{
		StringBuffer theBuffer = new StringBuffer();
		int theValueLength = aValue.length();
		char theChar = ' ';
		
		boolean theInPlaceholderFlag = false;
		boolean theInHTMLFlag = false;
		boolean theInEntityFlag = false;
		boolean theCapitalizeFlag = true; // The first character is capitalized.
		int thePlaceholderIndex = 0;
		
		for(int i = 0; i < theValueLength; i++)
		{
			theChar = aValue.charAt(i);
			
			// The number inside the braces is dropped and a running count is written instead, so
			// "{5} of {2}" becomes "0Of1".
			if (theChar == '{')
			{
				theInPlaceholderFlag = true;
				theBuffer.append(thePlaceholderIndex++);
			}
			else if (theChar == '}')
			{
				theInPlaceholderFlag = false;
			}
			else if (theChar == '<')
			{
				theInHTMLFlag = true;
			}
			else if (theChar == '>')
			{
				theInHTMLFlag = false;
			}
			else if (theChar == '&')
			{
				theInEntityFlag = true;
			}
			else if (theChar == ';')
			{
				theInEntityFlag = false;
			}
			else if (!theInPlaceholderFlag && !theInHTMLFlag && !theInEntityFlag)
			{
				if (theChar == ' ')
				{
					theCapitalizeFlag = true;
				}
				else if 
				(
					Character.isAlphabetic(theChar) || 
					Character.isDigit(theChar)
				)
				{
					if (theCapitalizeFlag)
					{
						theCapitalizeFlag = false;
						theBuffer.append(Character.toUpperCase(theChar));
					}
					else
					{
						theBuffer.append(theChar);
					}
				}
			}
		}
		
		return theBuffer.toString();
	}
	
	private void generateReport_LocalizationKeyWarnings() throws Exception
	{
		File theOutputFile = new File("C:\\I18N Reports\\l10n_key_warnings.html");
		
		// This report is written as UTF-8, while the error report uses windows-1252.
		FileHelper.writeLine
		(
			"<html><head><title>L10N Key Warnings</title></head><body bgcolor=\"DDDDDD\"><h2>Report for " + formatCurrentDate() + 
			"</h2>", 
			theOutputFile,
			"UTF-8",
			false
		);
		
		FileHelper.writeLine
		(
			"<p>Keys whose name doesn't match the content of its value.  While not mandatory, it's best to use the localization Eclipse plugin to generate an entry for a partciular sentence.  Doing so will ensure the key will be constructed to match its corresponding value.</p>", 
			theOutputFile,
			"UTF-8",
			true
		);
		
		FileHelper.writeLine
		(
			"<p>Example: For the sentence &quot;It's best to use the localization Eclipse plugin.&quot;, the key-value pair would be:</br><pre>someFile_ItsBestToUseTheLocalizationEclipsePlugin=It's best to the use the localization Eclipse plugin.</pre></p>", 
			theOutputFile,
			"UTF-8",
			true
		);
		
		StringBuffer theBuffer = new StringBuffer();
		String thePropertiesFileName = null;
		Properties theEnglishProps = null;
		ArrayList<String> theNonIdealEntries = null;
		
		for (int i = 0; i < PROPERTIES_FILES.length; i++)
		{
			thePropertiesFileName = PROPERTIES_FILES[i];
			
			FileHelper.writeLine
			(
				"<h3>" + thePropertiesFileName + "</h3>", 
				theOutputFile,
				"UTF-8",
				true
			);
			
			FileHelper.writeLine
			(
				"<pre>", 
				theOutputFile,
				"UTF-8",
				true
			);
		
			theEnglishProps = getPropertiesFromFile(thePropertiesFileName, "en");
			
			Set<Object> theEnglishKeys = theEnglishProps.keySet();
			String theEnglishValue = null;
			String theKey = null;
			
			theNonIdealEntries = new ArrayList<String>();
			
			for(Iterator iterator = theEnglishKeys.iterator(); iterator.hasNext();)
			{
				theKey = (String)iterator.next();
				
				theEnglishValue = theEnglishProps.getProperty(theKey);
				
				// Cleared per key because one buffer is reused across all keys and files.
				theBuffer.setLength(0);
				
				String theValueInKeyForm = valueInKeyForm(theEnglishValue);
				String theNormalizedKey = null;
				
				// Only the part after the last underscore is compared, lowercased, e.g.
				// "someFile_ItsBest" gives "itsbest", which matches a value starting "It's best".
				int theUnderscoreIndex = theKey.lastIndexOf('_');
				
				if (theUnderscoreIndex != -1)
				{
					theNormalizedKey = theKey.substring(theUnderscoreIndex + 1).toLowerCase();
				}
				else
				{
					theNormalizedKey = theKey.toLowerCase();
				}
				
				if (!theValueInKeyForm.toLowerCase().startsWith(theNormalizedKey))
				{
					// The report shows the value in key form, not the raw value, so the reader can
					// compare it with the key.
					theBuffer.append(theKey).append("=").append(theValueInKeyForm);
							
					theNonIdealEntries.add(theBuffer.toString());
				}
			}
		
			if (theNonIdealEntries.size() > 0)
			{
				for(String theEntry : theNonIdealEntries)
				{
					FileHelper.writeLine
					(
						theEntry, 
						theOutputFile,
						"UTF-8",
						true
					);
				}
			}
			
			FileHelper.writeLine
			(
				"</pre><h4>Total found: " + formatCount(theNonIdealEntries.size()) + "</h4>", 
				theOutputFile,
				"UTF-8",
				true
			);
		}
	}
	
	private static String getApplicationResources()
	{
		final String JBOSS_HOME = URLHelperBase.getJBossHome();
		// Drops the last path segment, e.g. "/opt/jboss/server" gives
		// "/opt/jboss/fsc/applicationResources". Only '/' is searched, so a path with just
		// backslashes is kept whole.
		int index = JBOSS_HOME.lastIndexOf('/');
		String theBasePath = null;
		
		if (index != -1)
		{
			theBasePath = JBOSS_HOME.substring(0, index);
		}
		else
		{
			theBasePath = JBOSS_HOME;
		}
	
		return theBasePath + "/fsc/applicationResources";
	}
	
	private static Properties getPropertiesFromFile
	(
		String aPropertiesFileName,
		String aLanguage
	) throws IOException
	{
		InputStream theStream = null;
		final Properties props = new Properties();

		final StringBuffer sb = new StringBuffer(getApplicationResources());
		
		sb.append("/languages/");
		sb.append(aLanguage);
		sb.append("/");
		sb.append(aPropertiesFileName);
		
		try
		{
			theStream = new FileInputStream(new File(sb.toString()));
			
			props.load(theStream);
		}
		finally
		{
			// Closing in finally releases the file when load throws. A missing file still throws
			// to the caller.
			FileHelper.closeNoThrow(theStream);
		}

		return(props);
	}
	
	/*
	 Reads the translated copy of a properties file for the given language as a list.
	 */
	private ArrayList<String> getListFromTanslationFile
	(
		String aPropertiesFileName,
		String aLanguage
	) throws IOException
	{
		final StringBuffer theBuffer = new StringBuffer("C:\\I18N Reports\\");
		
		theBuffer.append(aLanguage);
		theBuffer.append("\\translated\\");
		theBuffer.append(aPropertiesFileName);

		File theTransFile = new File(theBuffer.toString());
	
		ArrayList<String> theList = fileToList(theTransFile);
		
		return theList;
	}
	
	private static Properties getOldEnglishPropertiesFromFile() throws IOException
	{
		InputStream theStream = null;
		final Properties props = new Properties();

		final StringBuffer sb = new StringBuffer(getApplicationResources());
		
		// This single file sits directly under the languages folder, not in a per-language folder.
		sb.append("/languages/english.properties");
		
		try
		{
			theStream = new FileInputStream(new File(sb.toString()));
			
			props.load(theStream);
		}
		finally
		{
			FileHelper.closeNoThrow(theStream);
		}

		return(props);
	}
	
	private static Properties getBaselinedPropertiesFromFile(String aPropertiesFileName, String aLanguage) throws IOException
	{
		InputStream theStream = null;
		final Properties props = new Properties();

		final StringBuffer sb = new StringBuffer("C:\\properties_baseline\\");
		
		sb.append(aLanguage);
		sb.append("\\");
		sb.append(aPropertiesFileName);
		
		try
		{
			theStream = new FileInputStream(new File(sb.toString()));
			
			props.load(theStream);
		}
		finally
		{
			FileHelper.closeNoThrow(theStream);
		}

		return(props);
	}
	
	private static String[] getRawLinesFromPropertiesFile(String aPropertiesFileName, String aLanguage) throws IOException
	{
		final StringBuffer sb = new StringBuffer(getApplicationResources());
		
		sb.append("/languages/");
		sb.append(aLanguage);
		sb.append("/");
		sb.append(aPropertiesFileName);
		
		// These raw lines are read as windows-1252, unlike the ISO-8859-1 used by Properties.load.
		return FileHelper.readAllLinesFromFile(new File(sb.toString()), "windows-1252");
	}
	
	private static Properties getPropertiesFromFiles
	(
		String[] aPropertiesFileNames,
		String aLanguage
	) throws IOException
	{
		InputStream theStream = null;
		final Properties props = new Properties();

		for (int i = 0; i < aPropertiesFileNames.length; i++)
		{
			final StringBuffer sb = new StringBuffer(getApplicationResources());
		
			sb.append("/languages/");
			sb.append(aLanguage);
			sb.append("/");
			sb.append(aPropertiesFileNames[i]);
			
			try
			{
				theStream = new FileInputStream(new File(sb.toString()));
				
				Properties individualProps = new Properties();
				individualProps.load(theStream);
				
				// Later files override earlier ones on duplicate keys, so the order of the array
				// matters. One unreadable file aborts the whole merge.
				props.putAll(individualProps);
			}
			finally
			{
				FileHelper.closeNoThrow(theStream);
			}
		}
		
		return(props);
	}
	
	/**
	 * Returns each brace placeholder with its braces, e.g. "{0} of {1}" gives ["{0}", "{1}"].
	 */
	private ArrayList<String> placeholdersInValue(String aValue)
	{
		ArrayList<String> theList = new ArrayList<String>();
		int theLength = aValue.length();
		char theValue = ' ';
		boolean theInPlaceholderFlag = false;
		StringBuffer theBuffer = new StringBuffer();
		
		for(int i = 0; i < theLength; i++)
		{
			theValue = aValue.charAt(i);
			
			// A second '{' before a '}' restarts the buffer. A '{' never closed adds nothing.
			if (theValue == '{')
			{
				theBuffer.setLength(0);
				theBuffer.append(theValue);
				theInPlaceholderFlag = true;
			}
			else if (theValue == '}')
			{
				theBuffer.append(theValue);
				// Duplicates are kept in order of appearance, so "{0} and {0}" gives two entries.
				theList.add(theBuffer.toString());
				theInPlaceholderFlag = false;
			}
			else if (theInPlaceholderFlag)
			{
				theBuffer.append(theValue);
			}
		}
		
		return theList;
	}
	
	private boolean arePlaceholdersEqual
	(
		ArrayList<String> aSourcePlaceholders,
		ArrayList<String> aTargetPlaceholders
	)
	{
		boolean theIsEqualFlag = false;
		
		if (aSourcePlaceholders.size() == aTargetPlaceholders.size())
		{
			// Sorting changes the caller's lists in place. The check treats them as multisets:
			// ["{1}","{0}"] equals ["{0}","{1}"], but ["{0}","{0}"] does not equal ["{0}","{1}"].
			Collections.sort(aSourcePlaceholders);
			Collections.sort(aTargetPlaceholders);
			
			theIsEqualFlag = true;
			
			final int NUMBER_OF_PLACEHOLDERS = aSourcePlaceholders.size();
			
			for (int i = 0; i < NUMBER_OF_PLACEHOLDERS; i++)
			{
				if (!aSourcePlaceholders.get(i).equals(aTargetPlaceholders.get(i)))
				{
					theIsEqualFlag = false;
					
					break;
				}
			}
		}
		else
		{
			theIsEqualFlag = false;
		}
		
		return theIsEqualFlag;
	}
	
	private boolean hasWhitespaceDifferences
	(
		String aSourceValue,
		String aTargetValue
	)
	{
		int theSourceLeadingWhitespaceFlag = 0;
		int theSourceTrailingWhitespaceFlag = 0;
		int theTargetLeadingWhitespaceFlag = 0;
		int theTargetTrailingWhitespaceFlag = 0;
		
		// Only whether the first and last characters are whitespace counts, not how much: " a" and
		// "  a" do not differ, " a" and "a" do. An empty value counts as having none.
		if (aSourceValue.length() > 0)
		{
			theSourceLeadingWhitespaceFlag  = 
				(Character.isWhitespace(aSourceValue.charAt(0))) ? 1 : 0;
			
			theSourceTrailingWhitespaceFlag = 
				(Character.isWhitespace(aSourceValue.charAt(aSourceValue.length() - 1))) ? 1 : 0;
		}
		
		if (aTargetValue.length() > 0)
		{
			theTargetLeadingWhitespaceFlag = 
				(Character.isWhitespace(aTargetValue.charAt(0))) ? 1 : 0;
			
			
			theTargetTrailingWhitespaceFlag =
				(Character.isWhitespace(aTargetValue.charAt(aTargetValue.length() - 1))) ? 1: 0;
		}
		
		final boolean HAS_WHITE_SPACE_DIFFERENCE = (theSourceLeadingWhitespaceFlag != theTargetLeadingWhitespaceFlag) ||
				                                   (theSourceTrailingWhitespaceFlag != theTargetTrailingWhitespaceFlag);
		
		return HAS_WHITE_SPACE_DIFFERENCE;
	}
	
	private boolean bracketedByHTMLMarkup(String aValue)
	{
		final String theNormalizedValue = aValue.toLowerCase();
		
	
		// Lowercasing first lets "&LT;" and "%3C" match the lowercase markers.
		final boolean theBeginsWithMarkupFlag = theNormalizedValue.startsWith("<") || 
				theNormalizedValue.startsWith("&lt;") ||
				theNormalizedValue.startsWith("%3c") ||
				theNormalizedValue.startsWith("\\u003c");
		
		final boolean theEndsWithMarkupFlag =  theNormalizedValue.endsWith(">") ||
				theNormalizedValue.endsWith("&gt;") ||
				theNormalizedValue.startsWith("%3e") ||
				theNormalizedValue.startsWith("\\u003e");
			
		boolean theBracketedWithMarkupFlag = false;
		
		if (theBeginsWithMarkupFlag && 
		    theEndsWithMarkupFlag)
		{
			String theTrimmedValue = theNormalizedValue.substring(1, (theNormalizedValue.length() - 1));
			
			final boolean theContainsAnotherBeginMarkupFlag = theTrimmedValue.indexOf("<") != -1 ||
				theTrimmedValue.indexOf("&lt;") != -1 ||
				theTrimmedValue.indexOf("%3c") != -1 ||
				theTrimmedValue.indexOf("\\u003c") != -1;
			
			final boolean theContainsAnotherEndMarkupFlag = theTrimmedValue.indexOf(">") != -1 ||
				theTrimmedValue.indexOf("&gt;") != -1 ||
				theTrimmedValue.indexOf("%3e") != -1 ||
				theTrimmedValue.indexOf("\\u003e") != -1;
			
			// True only when another begin and another end marker sit inside, so "<b>bold</b>" is
			// true and "<br>" is false.
			theBracketedWithMarkupFlag = theContainsAnotherBeginMarkupFlag && theContainsAnotherEndMarkupFlag;
		}
		
		return theBracketedWithMarkupFlag;
	}
}
