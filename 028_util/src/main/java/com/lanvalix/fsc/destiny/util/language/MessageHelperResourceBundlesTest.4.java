package com.lanvalix.fsc.destiny.util.language;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import junit.framework.Assert;

public class MessageHelperResourceBundlesTest extends DestinyTestCase
{
        
	//
	// private classes to hold information for localization actions on resource bundles
	
	private abstract class FileTraversal
	{
		public final void traverse(File f) throws IOException
		{
			// Paths are lowercased and backslashes turned into slashes so the folder exclusions
			// match on any platform. "/tmp" also excludes any path segment that merely starts with
			// "tmp".
			if (f.isDirectory())
			{
				File[] children = f.listFiles();
				for (File child : children)
				{
					traverse(child);
				}
			}
			else
			{
				// As long as this file is not within a tmp, gen-src, or destiny.ear folder
				{
					String path = f.getCanonicalPath().toLowerCase();
					path = StringHelper.replaceAll(path, "\\", "/");
					
					if(!StringHelper.contains(path, "/tmp") &&
					   !StringHelper.contains(path, "gen-src") &&
					   !StringHelper.contains(path, "destiny.ear"))
					{
						String fileName = f.getName();
						// JSP-generated sources are dropped before the subclass filter runs.
						if(!fileName.endsWith("_jsp.java") && shouldIncludeFile(fileName))
						{
							onFile(f);
						}
					}
				}
			}
		}

		protected abstract void onFile(File f) throws IOException;
		protected abstract boolean shouldIncludeFile(String fileName);
		
		public abstract void outputResults();
	}
	
	/**
	 * Failing tests are kept in row order, and repeated test numbers are kept.
	 */
	private class ATSuite implements Comparable
	{
		private String suiteName;
		private ArrayList<String> failingTests = new ArrayList<String>();
		
		protected ATSuite()
		{
		}
		
		public ATSuite(String suiteName)
		{
			this.suiteName = suiteName;		
		}

		public String getSuiteName()
		{
			return suiteName;
		}

		public void addFailingTest(String failingTest)
		{
			failingTests.add(failingTest);
		}
	
		public ArrayList<String> getFailingTests()
		{
			return failingTests;
		}

		public int getNumberOfFailures()
		{
			return failingTests.size();
		}
		
		/**
		 * Sorts by failure count, most first, and breaks ties by ascending suite name. Two suites
		 * with 3 and 7 failures sort as 7 then 3.
		 */
		public int compareTo(Object rhsObject)
		{
			ATSuite rhs = (ATSuite)rhsObject;
			int lhsCount = failingTests.size();
			int rhsCount = rhs.getFailingTests().size();
			if(lhsCount < rhsCount)
			{
				return 1;
			}
			else if(lhsCount > rhsCount)
			{
				return -1;
			}
			else
			{
				return suiteName.compareTo(rhs.getSuiteName());
			}
		}
	}
	
	private class ATFailureRowParser
	{
		private static final int ROW_TYPE_UNKNOWN = -1;
		private static final int ROW_TYPE_SUITE_NAME = 0;
		private static final int ROW_TYPE_TEST_FAILURE = 1;
		private static final int ROW_TYPE_SPACER = 2;
		
		private ArrayList<ATSuite> atSuites = new ArrayList<ATSuite>();
		private String currentSuiteName;
		private int contentIndex = 0;
		private String contents;
		private String [] personAssigments;
		
		protected ATFailureRowParser()
		{
		}
		
		public ATFailureRowParser(String contents, String [] personAssigments_nullForNone)
		{
			this.contents = contents;
			this.personAssigments = personAssigments_nullForNone;
		}
		
		/**
		 * Returns the text from "<tr>" up to but not including "</tr>", and moves contentIndex
		 * past the closing tag. It returns null once no "<tr>" is left. A nested row would end at
		 * the inner "</tr>".
		 */
		private String getNextRow()
		{
			String row = null;
			
			int trStartIndex = contents.indexOf("<tr>", contentIndex);
			if(trStartIndex != -1)
			{
				contentIndex = trStartIndex + "<tr>".length();
				
				int trEndIndex = contents.indexOf("</tr>", contentIndex);
				Assert.assertTrue("Could not find corresponding closing 'tr' contentIndex: " + contentIndex,
					trEndIndex != -1);
				
				contentIndex = trEndIndex + "</tr>".length();
					
				row = contents.substring(trStartIndex, trEndIndex);
			}
			
			return row;
		}
		
		/**
		 * The order of these checks matters. A row matching more than one marker takes the first
		 * type that matches.
		 */
		private int getRowType(String row)
		{
			int rowType = ROW_TYPE_UNKNOWN;
			
			if(row.contains("class=\"failingPackage\""))
			{
				rowType = ROW_TYPE_SUITE_NAME;
			}
			else if(row.contains("testNumber"))
			{
				rowType = ROW_TYPE_TEST_FAILURE;
			}
			else if(row.contains("style=\"height: 24px;\""))
			{
				rowType = ROW_TYPE_SPACER;
			}
			
			return rowType;
		}
		
		/**
		 * Assert.fail throws, so an index of -1 never reaches substring.
		 */
		private String suiteNameFromRow(String row) throws Exception
		{
			final String START_TOKEN = "<a name=\"";
			final String END_TOKEN = "\"";
			
			int startTokenIndex = row.indexOf(START_TOKEN, 0);
			if(startTokenIndex == -1)
			{
				Assert.fail("Could not find start token for suite name");
			}
			
			startTokenIndex += START_TOKEN.length();
			
			int endTokenIndex = row.indexOf(END_TOKEN, startTokenIndex);
			if(endTokenIndex == -1)
			{
				Assert.fail("Could not find end token for suite name");
			}
			
			return row.substring(startTokenIndex, endTokenIndex);
		}
		
		private String testNumberFromRow(String row)
		{
			final String START_TOKEN = "xp.lookuptest.do?testNumber=";
			final String END_TOKEN = "\"";
			
			int startTokenIndex = row.indexOf(START_TOKEN, 0);
			if(startTokenIndex == -1)
			{
				Assert.fail("Could not find start token for test number");
			}
			
			startTokenIndex += START_TOKEN.length();
			
			int endTokenIndex = row.indexOf(END_TOKEN, startTokenIndex);
			if(endTokenIndex == -1)
			{
				Assert.fail("Could not find end token for test number");
			}
			
			String testNumber = row.substring(startTokenIndex, endTokenIndex);
			
			// Test numbers are left-padded with zeros to at least five digits, so "42" becomes
			// "00042"; longer numbers are left as they are.
			while(testNumber.length() < 5)
			{
				testNumber = "0" + testNumber;
			}
				
			return testNumber;
		}
		
		private boolean isDO_NOT_FIX(String row)
		{
			return false;
		}
		
		private ATSuite atSuiteForSuiteName(String suiteName)
		{
			for(ATSuite atSuite : atSuites)
			{
				if(atSuite.getSuiteName().equals(suiteName))
				{
					return atSuite;
				}
			}
			return null;
		}
		
		/**
		 * A failure row is only valid after a suite-name row. Its failures go to the most recent
		 * suite. A suite name seen again reuses the existing ATSuite instead of adding a second
		 * one.
		 */
		public void parse() throws Exception
		{
			String row = null;
			
			do
			{
				row = getNextRow();
				if(row != null)
				{
					int rowType = getRowType(row);
					switch(rowType)
					{
						case ROW_TYPE_SUITE_NAME:
							{
								String suiteName = suiteNameFromRow(row);
								Assert.assertNotNull("suiteName", suiteName);
								
								ATSuite atSuite = atSuiteForSuiteName(suiteName);
								if(atSuite == null)
								{
									atSuite = new ATSuite(suiteName);
									atSuites.add(atSuite);
								}
								
								// record current suite name
								currentSuiteName = suiteName;
							}
							break;
							
						case ROW_TYPE_TEST_FAILURE:
							{
								Assert.assertNotNull("currentSuiteName", currentSuiteName);
								
								ATSuite atSuite = atSuiteForSuiteName(currentSuiteName);
								Assert.assertNotNull("atSuite", atSuite);
								// isDO_NOT_FIX always returns false, so every failure row is
								// recorded.
								if(! isDO_NOT_FIX(row))
                                {
    								String testNumber = testNumberFromRow(row);
    								Assert.assertNotNull("testNumber", testNumber);
    								atSuite.addFailingTest(testNumber);
                                }
							}
							break;
							
						case ROW_TYPE_SPACER:
							// do nothing
							break;
							
						// Any row that is not a suite, failure or spacer row stops the parse with
						// a failed assertion.
						default:
							Assert.fail("Unknown row type. HTML format has changed somehow.");
							break;
					}
				}
			} while(row != null);
		}
		
		public void generateOutput(String outputFileName)
		{
			// Suites with the most failures are listed first.
			Collections.sort(atSuites);
			
			File outputFile = new File(outputFileName);
			
			// This first write passes false, and every later write passes true. Keep this call
			// ahead of the others.
			FileHelper.writeLine("<html><head><title>I18N AT Failures</title></head><body bgcolor=\"DDDDDD\">" +
					"<h2>I18N AT failures for " + formatCurrentDate() + "</h2>", outputFile, "windows-1252", false);
			
			StringBuffer sb = new StringBuffer();
			
			for(ATSuite atSuite : atSuites)
			{
				int numberOfFailures = atSuite.getNumberOfFailures();
				
				if(numberOfFailures > 0)
				{
					String suiteName = atSuite.getSuiteName();
					String headingName = null;
					
					// if assignments were passed in, prefix the heading with a randomly chosen person
					if(personAssigments != null)
					{
						// A person is picked separately for each suite, so two runs can assign the
						// same suite differently.
						String theAssignedPerson = personAssigments[RandomHelper.getInteger(0, personAssigments.length-1)];
						headingName = "[" + theAssignedPerson + "] " + atSuite.getSuiteName();
					}
					else
					{
						headingName = atSuite.getSuiteName();
					}
					
					sb.setLength(0);
					sb.append("<h3>");
					sb.append(headingName);
					sb.append(" : ");
					sb.append(String.valueOf(numberOfFailures));
					sb.append("</h3>\r\n");
					sb.append("<pre><code>\r\n");
					
					ArrayList<String> failingTests = atSuite.getFailingTests();
					// Each failure is written as a line that constructs the suite with the padded
					// test number, in the order the rows appeared.
					for(int i = 0; i < numberOfFailures; i++)
					{
						sb.append("\t\tnewSuite.addTest(new ");
						sb.append(suiteName);
						sb.append("(\"");
						sb.append(failingTests.get(i));
						sb.append("\"));\r\n");
					}
					
					sb.append("</code></pre>\r\n");
					sb.append("<br/>\r\n");
					
					FileHelper.writeLine(sb.toString(), outputFile, "windows-1252", true);
				}
			}
			
			FileHelper.writeLine("</body></html>", outputFile, "windows-1252", true);
		}
	}

	/**
	 * With no arguments, the varargs array is empty rather than null. The null-for-none path is
	 * taken only when null is passed explicitly.
	 */
	protected void generateReport_FailingATs(String ... personAssignments_nullForNone)
	{
		String contents;
		
		try
		{
			// First read in the raw AT file for failed ATs
			contents = FileHelper.getStringContentsFromFile("C:\\raw_at_failures.html", "windows-1252");
			
			// Extract suite data
			final String START_TOKEN = "<table id=\"failingByPackageTable\">";
			final String END_TOKEN = "</table>";
			// Only the text between the failing-by-package table tag and the first "</table>"
			// after it is parsed.
			int startIndex = contents.indexOf(START_TOKEN, 0);
			if(startIndex == -1)
			{
				fail("Could not find starting token of: " + START_TOKEN);
			}
			
			startIndex += START_TOKEN.length();
			
			int endIndex = contents.indexOf(END_TOKEN, startIndex);
			if(endIndex == -1)
			{
				fail("Could not find ending token of: " + END_TOKEN);
			}
			
			contents = contents.substring(startIndex, endIndex);
			
			
			ATFailureRowParser parser = new ATFailureRowParser(contents, personAssignments_nullForNone);
			parser.parse();
			parser.generateOutput("C:\\I18N Reports\\i18n_at_failures.html");
		}
		catch(Exception ex)
		{
			// Exceptions are only printed. JUnit 3 assertion failures are Errors, so they are not
			// caught here.
			System.out.println(ex.getMessage());
		}
	}
	
	private class LocalizedEntryWithReferences implements Comparable
	{
		private String key;
		private ArrayList<String> references = new ArrayList<String>();
		
		public LocalizedEntryWithReferences(String key, String initialReference)
		{
			this.key = key;
			addReference(initialReference);
		}
		
		public void addReference(String reference)
		{
			references.add(reference);
		}

		public String getKey()
		{
			return key;
		}

		public ArrayList<String> getReferences()
		{
			return references;
		}

		/**
		 * Only references within the same group count. A key in buttons.properties and in
		 * a.properties is not a duplicate. A key in a.properties and in b.properties is, because
		 * both fall in the default group. A key with a single reference is never a duplicate.
		 */
		public boolean hasDuplicates()
		{
			int numberInDefaultGroup = 0;
			int numberInButtonsGroup = 0;
			int numberInUnitTestsGroup = 0;
			int numberInJasperGroup = 0;
			
			if(references.size() > 1)
			{
				for(String reference : references)
				{
					if("jasper_reports.properties".equalsIgnoreCase(reference))
					{
						numberInJasperGroup++;
					}
					else if("buttons.properties".equalsIgnoreCase(reference))
					{
						numberInButtonsGroup++;
					}
                    else if("unit_tests_only.properties".equalsIgnoreCase(reference))
                    {
                        numberInUnitTestsGroup++;
                    }
					else
					{
						numberInDefaultGroup++;
					}
				}
			}
			
			// If there are any potential duplicates return true
            return (numberInDefaultGroup > 1
                    || numberInButtonsGroup > 1
                    || numberInUnitTestsGroup > 1 
                    || numberInJasperGroup > 1);
		}

		public int compareTo(Object rhs)
		{
			LocalizedEntryWithReferences rhsEntry = 
				(LocalizedEntryWithReferences)rhs;
			
			return getKey().compareTo(rhsEntry.getKey());
		}
	}
	
    /**
     * Everything up to and including the first '=' is copied as is. If there is no '=', indexOf
     * gives -1 and highlighting starts at index 0. Each leading space gets its own span. Only
     * Unicode space characters are highlighted, so a tab is copied unmarked.
     */
    private static String colorizedLeadingSpacesString(String s)
    {
        StringBuffer sb = new StringBuffer();

        int i = s.indexOf('=') + 1; // Start after equal.
        int theLength = s.length();

        sb.append(s.substring(0, i));
        while (i < theLength)
        {
            if (Character.isSpaceChar(s.charAt(i)))
            {
                sb.append("<span style=\"background-color:yellow\">" + "&nbsp;" + "</span>");
                i++;
            }
            else
            {
                sb.append(s.substring(i, theLength));
                break;
            }
        }
        return sb.toString();
    }
	
    /**
     * Trailing spaces are collapsed into one span with one "&nbsp;" per space. A string made only
     * of spaces is replaced entirely.
     */
    private static String colorizedTrailingSpacesString(String s)
    {
        StringBuffer sb = new StringBuffer();

        int theLength = s.length();
        int i = theLength - 1; // Start at end.
        int numberOfSpaces = 0;

        while(i >= 0)
        {
            if (Character.isSpaceChar(s.charAt(i)))
            {
                i--;
                numberOfSpaces++;
            }
            else
            {
                break;
            }
        }

        if (numberOfSpaces == 0)
        {
            sb.append(s);
        }
        else
        {
            sb.append(s.substring(0, theLength - numberOfSpaces));
            sb.append("<span style=\"background-color:yellow\">");
            for (int j = 0; j < numberOfSpaces; j++)
            {
                sb.append("&nbsp;");
            }
            sb.append("</span>");
        }

        return sb.toString();
    }

    private static String colorizedLeadingAndTrailingSpacesString(String s)
    {
        // Leading spaces are handled first. If the value was all spaces, the result ends in
        // "</span>" and the trailing pass leaves it alone.
        return colorizedTrailingSpacesString(colorizedLeadingSpacesString(s));
    }

    private class LocalizedPropertiesFileTraversal extends FileTraversal
	{
		// found empty keys
		private ArrayList<String> emptyKeysList = new ArrayList<String>();
		
		// found concatenations that appear to involve leading whitespace
		private ArrayList<String> leadingWhiteSpaceConcatenationsList = new ArrayList<String>();
		
		// found concatenations that appear to involve trailing whitespace
		private ArrayList<String> trailingWhiteSpaceConcatenationsList = new ArrayList<String>();
        
        // found localized strings containing unknown placeholder type
        private ArrayList<String> unknownTypePlaceholdersList = new ArrayList<String>();

		// found entries that contain no actual text, only {0}
		private ArrayList<String> noTextList = new ArrayList<String>();
		
		// all localized entries found
		private ArrayList<LocalizedEntryWithReferences> entryList = new ArrayList<LocalizedEntryWithReferences>();
		
		/**
		 * The type is everything after the first comma inside the braces. "{0,date}" passes, while
		 * "{1,choice,x}" is flagged. "{0}" has no comma and is never flagged. A "{" with no
		 * closing "}" is skipped and the search goes on after it. Only the "double," prefix is
		 * matched case-sensitively.
		 */
		private boolean containsIllegalPlaceholder(String s)
        {
            int startIndex = 0;
            int placeholderStartIndex = 0;
            int placeholderEndIndex = 0;
            
            do
            {
                // Search for placeholder.
                placeholderStartIndex = s.indexOf('{', startIndex);
                if (placeholderStartIndex != -1)
                {
                    startIndex = placeholderStartIndex + 1;
                    placeholderEndIndex = s.indexOf('}', startIndex);
                    if (placeholderEndIndex != -1)
                    {
                        // Found start and end.
                        String placeholder = s.substring(placeholderStartIndex + 1, placeholderEndIndex);
                        
                        // Parse into parts.
                        int commaIndex = placeholder.indexOf(',');
                        if (commaIndex != -1)
                        {
                            String type = placeholder.substring(commaIndex + 1);
                            if (!type.equalsIgnoreCase("date") && !type.equalsIgnoreCase("number")
                             && !type.equalsIgnoreCase("currency") && !type.equalsIgnoreCase("percentage")
                             && !type.startsWith("double,") && !type.equalsIgnoreCase("time")
                             && !type.equalsIgnoreCase("datetime") && !type.equalsIgnoreCase("style")
                             && !type.equalsIgnoreCase("absolutecurrency")
                             && !type.equalsIgnoreCase("blankcurrency"))
                            {
                                return true;
                            }
                        }
                    }
                }
            } while(placeholderStartIndex != -1);

            return false;
        }
        
		/**
		 * Matches keys ignoring case, so "Save" and "save" share one entry.
		 */
		private LocalizedEntryWithReferences entryForKey(String key)
		{
	    	for(LocalizedEntryWithReferences entry : entryList)
	    	{
	    		if(entry.getKey().equalsIgnoreCase(key))
	    		{
	    			return entry;
	    		}
	    	}
	    	return null;
		}
		
		/**
		 * Files are read as UTF-8, and every non-comment line with '=' is checked against each
		 * report list.
		 */
		protected void onFile(File f) throws IOException
		{
			// If lines[i] starts with a #, skip
			// otherwise, compare and save contents as appropriate
			String[] lines = FileHelper.readAllLinesFromFile(f, "UTF-8");
	    	  
			String theKey = null;
			String theValue = null;
			LocalizedEntryWithReferences theEntry = null;
			
	    	for(int i = 0; i < lines.length; i++)
	    	{
	    		// Only lines whose first character is '#' are comments. An indented '#' line is
	    		// read as an entry if it contains '='.
	    		if(! lines[i].startsWith("#")) // found a valid entry
	    		{
	    			// Find equal sign; if none, skip the line
	    			int equalsIndex = lines[i].indexOf("=");
	    			if(equalsIndex != -1)
	    			{
	    				// Handle white spaces concatenations that begin with space after equal sign.
	    				if(equalsIndex + 1 < lines[i].length() && Character.isWhitespace(lines[i].charAt(equalsIndex + 1)))
                        {
	    					leadingWhiteSpaceConcatenationsList.add(f.getName() + ": " + colorizedLeadingSpacesString(lines[i]));
                        }
               
	    				// Handle white spaces concatenations that end with space.
	    				if(Character.isWhitespace(lines[i].charAt(lines[i].length() - 1)))
                        {
	    					trailingWhiteSpaceConcatenationsList.add(f.getName() + ": " + colorizedTrailingSpacesString(lines[i]));
                        }
                        
	    				// If the key ends with an underscore, list it as empty
	    				if(lines[i].charAt(equalsIndex - 1) == '_')
	    				{
	    					emptyKeysList.add(f.getName() + ": " + lines[i]);
	    				}
					
	    				// if contains placeholder, is it the correct form?
	    				if(containsIllegalPlaceholder(lines[i]))
	    				{
	    					unknownTypePlaceholdersList.add(f.getName() + ": " + lines[i]);
	    				}
					
	    				// The key and value are not trimmed. For "a = b", the key is "a " and the
	    				// value is " b".
	    				theKey = lines[i].substring(0, equalsIndex);
	    				theValue = lines[i].substring(equalsIndex + 1, lines[i].length());
	    				theEntry = entryForKey(theKey);
					
	    				// These match the two-character escape text, such as backslash followed by
	    				// n, as written in the file. They do not match real control characters.
	    				if(theValue.startsWith("\\n") || theValue.startsWith("\\r") || theValue.startsWith("\\t"))
	    				{
	    					leadingWhiteSpaceConcatenationsList.add(f.getName() + ": " + colorizedLeadingSpacesString(lines[i]));
	    				}
					
	    				if(theValue.endsWith("\\n") || theValue.endsWith("\\r") || theValue.endsWith("\\t"))
	    				{
	    					trailingWhiteSpaceConcatenationsList.add(f.getName() + ": " + colorizedTrailingSpacesString(lines[i]));
	    				}
					
	    				// Only a value that is exactly "{0}" is listed. "{0} " or "{1}" is not.
	    				if(theValue.equals("{0}"))
	    				{
	    					noTextList.add(f.getName() + ": " + lines[i]);
	    				}
					
	    				// If entry already found, add reference to entry; else add a new entry
	    				if(theEntry != null)
	    				{
	    					theEntry.addReference(f.getName());
	    				}
	    				else
	    				{
	    					entryList.add(new LocalizedEntryWithReferences(theKey, f.getName()));
	    				}
	    			}
	    		}
	    	}
		}
		
		protected boolean shouldIncludeFile(String fileName)
		{
			return(fileName.endsWith(".properties"));
		}
		
		public void outputResults()
		{
			// do nothing
			// see outputResultsToFile
		}
		
		/**
		 * Call this only after traverse has filled the lists. Every write appends, so the caller
		 * must already have started outputFile. The lists are sorted before output, except
		 * noTextList, which keeps traversal order. Entries are ordered by key.
		 */
		public void outputResultsToFile(File outputFile, String language)
		{
			Collections.sort(emptyKeysList);
			Collections.sort(leadingWhiteSpaceConcatenationsList);
			Collections.sort(trailingWhiteSpaceConcatenationsList);
			Collections.sort(unknownTypePlaceholdersList);
			Collections.sort(entryList);
			
			FileHelper.writeLine("<h2>" + language + "</h2>", outputFile, "windows-1252", true);
			
			FileHelper.writeLine("<h3>Keys in .properties files that do not have any text in their values:</h3><pre>",
			outputFile, "windows-1252", true);

			for(String emptyKey : emptyKeysList)
			{
				FileHelper.writeLine(emptyKey, outputFile, "windows-1252", true);
			}
			FileHelper.writeLine("</pre><h4>Total found: " + formatCount(emptyKeysList.size()) + "</h4>",
			outputFile, "windows-1252", true);
			
			FileHelper.writeLine("<h3>Values in .properties files that appear to be involved in concatenations:</h3><h4>Leading Whilespace</h4><pre>",
			outputFile, "windows-1252", true);
			
			for(String concatenation : leadingWhiteSpaceConcatenationsList)
			{
				FileHelper.writeLine(concatenation, outputFile, "windows-1252", true);
			}
			
			FileHelper.writeLine("</pre><h4>Total found: " + formatCount(leadingWhiteSpaceConcatenationsList.size()) + "</h4>" + 
					"<h4>Trailing Whitespace</h4><pre>", outputFile, "windows-1252", true);
			for(String concatenation : trailingWhiteSpaceConcatenationsList)
			{
				FileHelper.writeLine(concatenation, outputFile, "windows-1252", true);
			}

			FileHelper.writeLine("</pre><h4>Total found: " + formatCount(trailingWhiteSpaceConcatenationsList.size()) + "</h4>",
			outputFile, "windows-1252", true);

            FileHelper.writeLine("<h3>Values in .properties files containing unknown placeholders:</h3><pre>",
            outputFile, "windows-1252", true);
            
            for(String unknownPlaceholder : unknownTypePlaceholdersList)
            {
                FileHelper.writeLine(unknownPlaceholder, outputFile, "windows-1252", true);
            }
            
            FileHelper.writeLine("</pre><h4>Total found: " + formatCount(unknownTypePlaceholdersList.size()) + "</h4>",
            outputFile, "windows-1252", true);
            
			FileHelper.writeLine("<h3>Values in .properties files containing no text:</h3><pre>",
			outputFile, "windows-1252", true);
			
			for(String unknownPlaceholder : noTextList)
			{
				FileHelper.writeLine(unknownPlaceholder, outputFile, "windows-1252", true);
			}
			
			FileHelper.writeLine("</pre><h4>Total found: " + formatCount(noTextList.size()) + "</h4>",
			outputFile, "windows-1252", true);
	
			FileHelper.writeLine("<h3>Keys in .properties files that are duplicates:</h3><pre>",
			outputFile, "windows-1252", true);
			
			// This counts keys that have duplicates, not the extra references. A key found in
			// three default-group files adds one.
			int numberOfKeysWithDuplicates = 0;
			for(LocalizedEntryWithReferences entry : entryList)
			{
				// Only interested in keys that have duplicates
				if(entry.hasDuplicates())
				{
					numberOfKeysWithDuplicates++;
					FileHelper.writeLine(entry.getKey() + "   found in:", outputFile, "windows-1252", true);
					ArrayList<String> references = entry.getReferences();
					
					for(String reference : references)
					{
						FileHelper.writeLine("    - " + reference, outputFile, "windows-1252", true);
					}
				}
			}
			FileHelper.writeLine("</pre><h4>Total found: " + formatCount(numberOfKeysWithDuplicates) + "</h4>",
			outputFile, "windows-1252", true);
		}
	}
}
