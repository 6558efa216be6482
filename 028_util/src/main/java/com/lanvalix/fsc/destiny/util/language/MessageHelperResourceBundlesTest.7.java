package com.lanvalix.fsc.destiny.util.language;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/*
 * Helpers that scan help files and properties files for non-ASCII and mangled characters, write HTML reports
 * of the results, and compare help file contents.
 */
public class MessageHelperResourceBundlesTest extends DestinyTestCase
{
	private abstract class FileTraversal
	{
		public final void traverse(File f) throws IOException
		{
			// Directories are always descended, even under excluded paths. The exclusions below
			// apply only to files.
			if (f.isDirectory())
			{
				File[] children = f.listFiles();
				for (File child : children)
					traverse(child);

				return;
			}

			String path = f.getCanonicalPath().toLowerCase();
			// The path is lowercased and its backslashes turned to slashes, so the substring
			// exclusions match Windows paths in any case. The "_jsp.java" check still uses the
			// name's original case.
			path = StringHelper.replaceAll(path, "\\", "/");

			if (!StringHelper.contains(path, "/tmp") && !StringHelper.contains(path, "gen-src")
					&& !StringHelper.contains(path, "destiny.ear"))
			{
				String fileName = f.getName();
				if (!fileName.endsWith("_jsp.java") && shouldIncludeFile(fileName))
					onFile(f);
			}
		}

		protected abstract boolean shouldIncludeFile(String fileName);

		protected abstract void onFile(File file) throws IOException;

		public abstract void outputResults();
	}

	/**
	 * Despite the method name, this lists only the immediate children of one directory. It keeps
	 * bare file names, so the root, 'en' and 'ar' lists can be compared by name.
	 */
	private class HelpFileNameFinder
	{
		private ArrayList<String> fileList = new ArrayList<String>();

		public final void traverse(File f)
		{
			if (f.isDirectory())
			{
				File[] children = f.listFiles();
				for (File child : children)
				{
					String normalizedFileName = child.getName().toLowerCase();
					if (normalizedFileName.endsWith(".htm") || normalizedFileName.endsWith(".html"))
						fileList.add(child.getName());
				}
			}
		}

		public ArrayList<String> getFileList()
		{
			// This sorts the stored list in place and returns it, not a copy.
			Collections.sort(fileList);
			return fileList;
		}
	}

	private void processHelpFilesForNonASCIICharacters(String folderName, ArrayList<String> helpFilePathList,
			File outputFile) throws Exception
	{
		String ORIGINAL_HELP_FILE_ENCODING = "windows-1252";

		int numberOfFilesWithNonASCII = 0;
		boolean needsULTag = true;
		FileHelper.writeLine("<h3>" + folderName + "</h3>\n", outputFile, "UTF-8", true);
		for (String helpFilePath : helpFilePathList)
		{
			// Decoding as windows-1252 yields one char per byte, so any byte at 0x80 or above past
			// the third makes the file count as non-ASCII.
			String contents = FileHelper.getStringContentsFromFile(helpFilePath, ORIGINAL_HELP_FILE_ENCODING);
			boolean containsNonASCII = false;
			int length = contents.length();
			int codePoint = 0;
			// Scanning starts at index 3, so the first three characters are never checked. A UTF-8
			// byte order mark read as windows-1252 takes exactly those three characters. Any other
			// non-ASCII character there also goes unreported.
			for (int i = 3; i < length; i++)
			{
				codePoint = contents.codePointAt(i);
				if (codePoint < 0 || codePoint > 127)
				{
					containsNonASCII = true;
					break;
				}
			}

			if (containsNonASCII)
			{
				numberOfFilesWithNonASCII++;
				// The <ul> is opened only at the first flagged file. This lets the closing </ul>
				// below be written exactly when at least one file was listed.
				if (needsULTag)
				{
					needsULTag = false;
					FileHelper.writeLine("<ul>\n", outputFile, "UTF-8", true);
				}
				FileHelper.writeLine("<li>" + helpFilePath + "</li>\n", outputFile, "UTF-8", true);
			}
		}

		if (numberOfFilesWithNonASCII == 0)
			FileHelper.writeLine("<p>No issues</p>\n", outputFile, "UTF-8", true);
		else
			FileHelper.writeLine("</ul>\n", outputFile, "UTF-8", true);
	}

	public void testScanEnglishHelpFilesForNonASCIICharacters() throws Exception
	{
	}

	private void processHelpFilesForProperArabicCharacters(ArrayList<String> helpFilePathList,
			ArrayList<String> illegalCodePoints, ArrayList<String> illegalHelpFiles) throws Exception
	{
		for (String helpFilePath : helpFilePathList)
		{
			String contents = FileHelper.getStringContentsFromFile(helpFilePath, "UTF-8");
			boolean fileContainsIllegalCodePoint = false;
			int length = contents.length();
			int codePoint = 0;
			// The index advances by char, not by code point. A character outside the BMP is seen
			// twice, first whole and then as its low surrogate, and both can be reported.
			for (int i = 0; i < length; i++)
			{
				boolean illegalCodePoint = true;
				codePoint = contents.codePointAt(i);
				// a byte order mark is allowed only at the start of the file
				if (codePoint == 0xfeff && i == 0)
					illegalCodePoint = false;
				else if (codePoint == 0x2014)
					illegalCodePoint = false;
				else if (codePoint == 0xa0)
					illegalCodePoint = false;
				else if (codePoint < 0 || codePoint > 127)
				{
					for (int c = 0; c < LEGAL_ARABIC_CODEPOINTS.length; c++)
						if (codePoint == LEGAL_ARABIC_CODEPOINTS[c])
						{
							illegalCodePoint = false;
							break;
						}
				}
				else
					illegalCodePoint = false;

				if (illegalCodePoint)
				{
					fileContainsIllegalCodePoint = true;
					String codePointString = Integer.toHexString(codePoint).toUpperCase();
					// The hex is zero-padded to at least four digits, so 0xE9 becomes "U+00E9".
					// Five-digit values stay as they are, and the later string sort puts "U+1F600"
					// before "U+2000".
					while (codePointString.length() < 4)
						codePointString = "0" + codePointString;

					codePointString = "U+" + codePointString;
					// illegalCodePoints and illegalHelpFiles belong to the caller and are only
					// appended to. A code point is recorded once, however many files contain it.
					if (!illegalCodePoints.contains(codePointString))
						illegalCodePoints.add(codePointString);
				}
			}

			if (fileContainsIllegalCodePoint)
				illegalHelpFiles.add(helpFilePath);
		}
	}

	public void testScanArabicHelpFilesForProperCharacters() throws Exception
	{
	}

	public void testGenerateEnglishArabicHTMLTable() throws Exception
	{
	}

	public void testProcessHTMLDeliverables() throws Exception
	{
	}

	private static String colorizedIllegalCodePointString(String value, int[] legalCodePoints)
	{
		StringBuffer sb = new StringBuffer();
		int length = value.length();
		int numberOfCodePoints = legalCodePoints.length;
		for (int i = 0; i < length; i++)
		{
			int codePoint = value.codePointAt(i);

			// Every character at 127 or below passes through untouched. Only higher code points
			// missing from legalCodePoints get the yellow highlight.
			if (codePoint > 127)
			{
				boolean validCodePoint = false;
				for (int j = 0; j < numberOfCodePoints; j++)
					if (codePoint == legalCodePoints[j])
					{
						validCodePoint = true;
						break;
					}

				if (!validCodePoint)
					sb.append("<span style=\"background-color:yellow\">").appendCodePoint(codePoint).append("</span>");
				else
					sb.appendCodePoint(codePoint);
			}
			else
				sb.appendCodePoint(codePoint);
		}

		return sb.toString();
	}

	private void generateReport_TargetFilesContainProperText(String targetLanguageIdentifier, int[] legalCodePoints)
			throws Exception
	{
		String outputFilePath = "C:\\I18N Reports\\" + targetLanguageIdentifier + "\\i18n_mangled_values.html";
		File outputFile = new File(outputFilePath);

		// This first write passes false and every later one passes true. It is therefore the write
		// that starts the report file.
		FileHelper
				.writeLine(
						"<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">",
						outputFile, "UTF-8", false);
		FileHelper.writeLine("<html>\n<head>", outputFile, "UTF-8", true);
		FileHelper.writeLine("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">", outputFile,
				"UTF-8", true);
		FileHelper.writeLine(
				"<title>I18N Mangled Values</title></head><body bgcolor=\"DDDDDD\"><h2 id=\"top\" >Values with mangled values for "
						+ formatCurrentDate() + "</h2>", outputFile, "UTF-8", true);

		int numberOfMangledValues = 0;
		String theKey;
		String theValue;
		ArrayList<String> illegalCodePoints = new ArrayList<String>();
		// Only "ar" is written right-to-left; every other identifier gets "ltr".
		String theDirection = targetLanguageIdentifier.equals("ar") ? "rtl" : "ltr";
		for (int p = 0; p < PROPERTIES_FILES.length; p++)
		{
			Properties props = getPropertiesFromFile(PROPERTIES_FILES[p], targetLanguageIdentifier);
			Set<Object> theKeySet = props.keySet();
			int numberOfCodePoints = legalCodePoints.length;
			// The list is rebuilt for each properties file. A key with several bad characters
			// counts once per file, but the same key in two files counts twice.
			ArrayList<String> mangledValueList = new ArrayList<String>();
			for (Iterator<Object> itKeys = theKeySet.iterator(); itKeys.hasNext();)
			{
				theKey = (String) itKeys.next();
				theValue = props.getProperty(theKey);
				int length = theValue.length();
				for (int i = 0; i < length; i++)
				{
					int codePoint = theValue.codePointAt(i);
					if (codePoint > 127)
					{
						boolean validCodePoint = false;
						for (int j = 0; j < numberOfCodePoints; j++)
							if (codePoint == legalCodePoints[j])
							{
								validCodePoint = true;
								break;
							}

						if (!validCodePoint)
						{
							String illegalCodePoint = Integer.toHexString(codePoint).toUpperCase();
							while (illegalCodePoint.length() < 4)
								illegalCodePoint = "0" + illegalCodePoint;

							illegalCodePoint = "U+" + illegalCodePoint;
							if (!illegalCodePoints.contains(illegalCodePoint))
								illegalCodePoints.add(illegalCodePoint);

							if (!mangledValueList.contains(theKey))
							{
								mangledValueList.add(theKey);
								++numberOfMangledValues;
							}
						}
					}
				}
			}

			if (mangledValueList.size() > 0)
			{
				FileHelper.writeLine("<h4>" + PROPERTIES_FILES[p] + "</h4><pre><ul>", outputFile, "UTF-8", true);
				StringBuffer sb = new StringBuffer();
				Collections.sort(mangledValueList);
				for (String key : mangledValueList)
				{
					sb.append("<li>").append(key).append("<br/><span dir=\"").append(theDirection).append("\">");
					sb.append(colorizedIllegalCodePointString(props.getProperty(key), legalCodePoints));
					sb.append("</span>\n");
				}

				FileHelper.writeLine(sb.toString(), outputFile, "UTF-8", true);
				FileHelper.writeLine("</ul></pre>", outputFile, "UTF-8", true);
			}
		}

		FileHelper.writeLine("<h3>Number of keys: " + formatCount(numberOfMangledValues) + "</h3>", outputFile, "UTF-8",
				true);

		if (numberOfMangledValues > 0)
		{
			FileHelper.writeLine("<h3>Illegal Code Points</h3><pre>", outputFile, "UTF-8", true);
			StringBuffer sb = new StringBuffer();
			Collections.sort(illegalCodePoints);
			for (String codePoint : illegalCodePoints)
				sb.append(codePoint).append("\n");

			FileHelper.writeLine(sb.toString(), outputFile, "UTF-8", true);
			FileHelper.writeLine("</pre><h4>Number of illegal code points: " + formatCount(illegalCodePoints.size())
					+ "</h4>", outputFile, "UTF-8", true);
		}

		FileHelper.writeLine("</body></html>", outputFile, "UTF-8", true);
	}

	public void testCompareCurrentEnglishPropertiesToBaselinedEnglishProperties() throws Exception
	{
	}

	private class EnglishPropertiesFileTraversal extends MessageHelperResourceBundlesTest.FileTraversal
	{
		private File outputFile;
		private Set<Object> keys;

		int dotCount = 0;

		public EnglishPropertiesFileTraversal(Set<Object> keys, File outputFile)
		{
			this.keys = keys;
			this.outputFile = outputFile;
		}

		protected void onFile(File f) throws IOException
		{
			System.out.print(".");
			// A dot is printed per scanned file, with a line break after every 80.
			if (++dotCount == 80)
			{
				dotCount = 0;
				System.out.println();
			}

			// Both the contents and each key are lowercased, so keys match regardless of case.
			String fileContents = FileHelper.getStringContentsFromFile(f, "UTF-8").toLowerCase();
			boolean outputFileName = false;
			String theKey;
			String normalizedKey;

			for (Iterator<Object> itKeys = keys.iterator(); itKeys.hasNext();)
			{
				theKey = (String) itKeys.next();
				normalizedKey = theKey.toLowerCase();
				boolean tokenExists = (StringHelper.find(fileContents, normalizedKey, true) != -1);
				if (tokenExists)
				{
					StringBuffer sb = new StringBuffer();
					// The file name and opening <ul> are written only before the first matching
					// key. The closing </ul> below is written only when they were.
					if (!outputFileName)
					{
						sb.append("<p>").append(f.getName()).append("</p>\n");
						sb.append("<ul>\n");
						outputFileName = true;
					}

					sb.append("<li>").append(theKey).append("</li>\n");
					FileHelper.writeLine(sb.toString(), outputFile, "UTF-8", true);
				}
			}

			if (outputFileName)
				FileHelper.writeLine("</ul>\n", outputFile, "UTF-8", true);
		}

		protected boolean shouldIncludeFile(String fileName)
		{
			// Only .jsp and .java files are scanned, and this class's own source is excluded.
			return (fileName.endsWith(".jsp") || fileName.endsWith(".java"))
					&& !fileName.equalsIgnoreCase("MessageHelperResourceBundlesTest.java");
		}

		public void outputResults()
		{
		}
	}

	public void testEnglishProperties() throws Exception
	{
	}

	/**
	 * Each line is trimmed and blank lines are dropped, so indentation and spacing don't count as
	 * differences. For example, "  a \n\n b" becomes "a\nb\n".
	 */
	private String normalizedHTMLText(String rawText) throws Exception
	{
		BufferedReader reader = new BufferedReader(new StringReader(rawText));
		StringBuffer sb = new StringBuffer();
		try
		{
			String s;
			do
			{
				s = reader.readLine();
				if (s != null)
				{
					String sNormalized = s.trim();
					if (sNormalized.length() > 0)
					{
						sb.append(sNormalized);
						sb.append("\n");
					}
				}
			}
			while (s != null);
		}
		finally
		{
			reader.close();
		}

		return sb.toString();
	}

	private boolean containsDifferencesInHTML(String rootPath, String enPath, String fileName) throws Exception
	{
		String rootContents = FileHelper.getStringContentsFromFile(rootPath + fileName, "windows-1252");
		String enContents = FileHelper.getStringContentsFromFile(enPath + fileName, "windows-1252");

		String normalizedRootContents = rootContents.toLowerCase();
		String normalizedENContents = enContents.toLowerCase();

		int bodyStartIndex = normalizedRootContents.indexOf("<body");
		int bodyEndIndex = normalizedRootContents.indexOf("</body>");

		// The body runs from "<body" up to, but not including, "</body>". The indexes come from
		// the lowercased copy but are applied to the original text.
		String rootBody = rootContents.substring(bodyStartIndex, bodyEndIndex);

		bodyStartIndex = normalizedENContents.indexOf("<body");
		bodyEndIndex = normalizedENContents.indexOf("</body>");
		String enBody = enContents.substring(bodyStartIndex, bodyEndIndex);

		// Tags are removed with a non-greedy match. Because . does not match line terminators, a
		// tag split across lines is left in the text.
		String rootText = rootBody.replaceAll("\\<.*?>", "");
		String enText = enBody.replaceAll("\\<.*?>", "");

		String normalizedRootText = normalizedHTMLText(rootText);
		String normalizedENText = normalizedHTMLText(enText);

		boolean containsDifferences = !normalizedRootText.equals(normalizedENText);
		// The normalized texts are written out only for files that differ.
		if (containsDifferences)
		{
			FileHelper.write(normalizedRootText, "C:\\help_compare\\root\\" + fileName, "windows-1252", false);
			FileHelper.write(normalizedENText, "C:\\help_compare\\en\\" + fileName, "windows-1252", false);
		}

		return containsDifferences;
	}

	private void compareHelpFiles(String packageName, String path, File outputFile) throws Exception
	{
		HelpFileNameFinder rootFileFinder = null;
		HelpFileNameFinder enFileFinder = null;
		HelpFileNameFinder arFileFinder = null;
		ArrayList<String> rootHelpFilePathList = null;
		ArrayList<String> enHelpFilePathList = null;
		ArrayList<String> arHelpFilePathList = null;

		rootFileFinder = new HelpFileNameFinder();
		rootFileFinder.traverse(new File(path));
		rootHelpFilePathList = rootFileFinder.getFileList();

		enFileFinder = new HelpFileNameFinder();
		// path is expected to end with a backslash, since the language folder name is appended
		// directly.
		enFileFinder.traverse(new File(path + "en\\"));
		enHelpFilePathList = enFileFinder.getFileList();

		arFileFinder = new HelpFileNameFinder();
		arFileFinder.traverse(new File(path + "ar\\"));
		arHelpFilePathList = arFileFinder.getFileList();

		FileHelper.writeLine("<h2>" + packageName + "</h2>", outputFile, "UTF-8", true);
		StringBuffer rootBufferEN = new StringBuffer();
		StringBuffer rootBufferAR = new StringBuffer();
		StringBuffer enBuffer = new StringBuffer();
		StringBuffer enDifferencesBuffer = new StringBuffer();
		StringBuffer arBuffer = new StringBuffer();

		for (Iterator<String> itr = rootHelpFilePathList.iterator(); itr.hasNext();)
		{
			String fileName = (String) itr.next();

			if (!enHelpFilePathList.contains(fileName))
				enBuffer.append("<li>").append(fileName).append("</li>\n");

			if (!arHelpFilePathList.contains(fileName))
				arBuffer.append("<li>").append(fileName).append("</li>\n");
		}

		for (Iterator<String> itr = enHelpFilePathList.iterator(); itr.hasNext();)
		{
			String fileName = (String) itr.next();

			if (!rootHelpFilePathList.contains(fileName))
				rootBufferEN.append("<li>").append(fileName).append("</li>\n");
		}

		for (Iterator<String> itr = arHelpFilePathList.iterator(); itr.hasNext();)
		{
			String fileName = (String) itr.next();

			if (!rootHelpFilePathList.contains(fileName))
				rootBufferAR.append("<li>").append(fileName).append("</li>\n");
		}

		boolean issuesFound = false;

		if (enBuffer.length() > 0)
		{
			issuesFound = true;
			FileHelper.writeLine("<h4>Files in root, but not in 'en'</h4>\r<ul>\n", outputFile, "UTF-8", true);
			FileHelper.writeLine(enBuffer.toString(), outputFile, "UTF-8", true);
			FileHelper.writeLine("</ul>\n", outputFile, "UTF-8", true);
		}

		if (arBuffer.length() > 0)
		{
			issuesFound = true;
			FileHelper.writeLine("<h4>Files in root, but not in 'ar'</h4>\r<ul>\n", outputFile, "UTF-8", true);
			FileHelper.writeLine(arBuffer.toString(), outputFile, "UTF-8", true);
			FileHelper.writeLine("</ul>\n", outputFile, "UTF-8", true);
		}

		if (rootBufferEN.length() > 0)
		{
			issuesFound = true;
			FileHelper.writeLine("<h4>Files in 'en', but not in root</h4>\r<ul>\n", outputFile, "UTF-8", true);
			FileHelper.writeLine(rootBufferEN.toString(), outputFile, "UTF-8", true);
			FileHelper.writeLine("</ul>\n", outputFile, "UTF-8", true);
		}

		if (rootBufferAR.length() > 0)
		{
			issuesFound = true;
			FileHelper.writeLine("<h4>Files in 'ar', but not in root</h4>\r<ul>\n", outputFile, "UTF-8", true);
			FileHelper.writeLine(rootBufferAR.toString(), outputFile, "UTF-8", true);
			FileHelper.writeLine("</ul>\n", outputFile, "UTF-8", true);
		}

		if (enDifferencesBuffer.length() > 0)
		{
			issuesFound = true;
			FileHelper.writeLine("<h4>Files with differences between 'en' and root</h4>\r<ul>\n", outputFile, "UTF-8",
					true);
			FileHelper.writeLine(enDifferencesBuffer.toString(), outputFile, "UTF-8", true);
			FileHelper.writeLine("</ul>\n", outputFile, "UTF-8", true);
		}

		if (!issuesFound)
			FileHelper.writeLine("<h4>No issues</h4>\n", outputFile, "UTF-8", true);
	}

	public void testCompareOldHelpFiles() throws Exception
	{
	}

	private String extractedBodyTagFromHelpFile(String rootPath) throws Exception
	{
		String rootContents = FileHelper.getStringContentsFromFile(rootPath, "windows-1252");

		String normalizedRootContents = rootContents.toLowerCase();

		String extractedBody = null;
		int startTagIndex = normalizedRootContents.indexOf("<body");
		if (startTagIndex != -1)
		{
			// The search for the closing tag starts after the 5 characters of "<body". The +7
			// keeps all of "</body>" in the result. The result is null when either tag is missing.
			int endTagIndex = normalizedRootContents.indexOf("</body>", startTagIndex + 5);
			if (endTagIndex != -1)
				extractedBody = rootContents.substring(startTagIndex, endTagIndex + 7);
		}

		return extractedBody;
	}

	private String wrapBodyTagForHelpFile(String body, String language) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		// "ar" in any case gets a right-to-left page and the _ar stylesheet. Every other language
		// gets the English header. Both declare UTF-8, and lines end in CRLF.
		if (language.equalsIgnoreCase("ar"))
		{
			sb.append("<html dir=\"rtl\">\r\n");
			sb.append("<head>\r\n");
			sb.append("<title>\u062a\u0639\u0644\u064a\u0645\u0627\u062a Destiny</title>\r\n");
			sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\r\n");
			sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"destinyAllViews_ar.css\" />\r\n");
			sb.append("</head>\r\n");
		}
		else
		{
			sb.append("<html>\r\n");
			sb.append("<head>\r\n");
			sb.append("<title>Destiny Help</title>\r\n");
			sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\r\n");
			sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"destinyAllViews_en.css\" />\r\n");
			sb.append("</head>\r\n");
		}

		sb.append(body);
		sb.append("\r\n</html>\r\n");

		return sb.toString();
	}

}
