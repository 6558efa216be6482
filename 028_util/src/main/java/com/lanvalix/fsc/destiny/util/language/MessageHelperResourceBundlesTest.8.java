package com.lanvalix.fsc.destiny.util.language;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.BasicConfigurator;

public class MessageHelperResourceBundlesTest
    extends DestinyTestCase {
    /**
     * Collects the names of .htm/.html files directly inside one directory. Subdirectories are not
     * entered, and only bare names are kept, not paths.
     */
    private class HelpFileNameFinder {

        private ArrayList<String> fileList = new ArrayList<String>();

        public final void traverse(final File f) {

            // listFiles returns null for a non-directory, so the check keeps the loop away from
            // null.
            if (f.isDirectory()) {

                File[] children = f.listFiles();

                for (File child : children) {

                    String normalizedFileName = child.getName().toLowerCase();

                    // The extension test is case-insensitive, but the name is stored with its
                    // original case so it can be joined back onto the path.
                    if (normalizedFileName.endsWith(".htm") || normalizedFileName.endsWith(".html")) {
                        fileList.add(child.getName());
                    }

                }

            }

        }

        public ArrayList<String> getFileList() {
            // Sorts in place and returns the live list, not a copy.
            Collections.sort(fileList);
            return fileList;
        }

    }

    /**
     * The path must end with a backslash, since file names and "en\\" / "ar\\" are appended
     * directly.
     */
    private void mergeHelpFiles(final String packageName, final String path, final File outputFile) throws Exception {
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

        enFileFinder.traverse(new File(path + "en\\"));

        enHelpFilePathList = enFileFinder.getFileList();

        arFileFinder = new HelpFileNameFinder();

        arFileFinder.traverse(new File(path + "ar\\"));

        arHelpFilePathList = arFileFinder.getFileList();

        FileHelper.writeLine("<h2>" + packageName + "</h2>\n", outputFile, "UTF-8",
                             true);

        boolean startedULTag = false;

        for (final String fileName : rootHelpFilePathList) {

            String extractedRootBody = extractedBodyTagFromHelpFile(path + fileName);

            if (extractedRootBody != null) { // we have a valid help file in root

                final String wrappedBody = wrapBodyTagForHelpFile(extractedRootBody, "en");

                // The en copy is always overwritten with the root body. The MERGED/ADDED label
                // only records whether an en file already existed.
                FileHelper.write(wrappedBody, path + "en\\" + fileName, "UTF-8",
                                 false);
                // The <ul> is opened only on the first successful file. An error line for an
                // earlier file is written before it.
                if (!startedULTag) {
                    startedULTag = true;
                    FileHelper.writeLine("<ul>\n", outputFile, "UTF-8", true);
                }
                if (enHelpFilePathList.contains(fileName)) {
                    FileHelper.writeLine("<li>" + fileName +
                                         " [MERGED into 'en']</li>\n",
                                         outputFile, "UTF-8", true);
                } else {
                    FileHelper.writeLine("<li>" + fileName +
                                         " [ADDED to 'en']</li>\n",
                                         outputFile, "UTF-8", true);
                }

            } else {
                FileHelper.writeLine("<li>" + fileName +
                                     " [ERROR; no &lt;body&gt; tag found in root]</li>\n",
                                     outputFile, "UTF-8", true);
            }

            // Existing ar files are left untouched; only missing ones are created from the root
            // body.
            if (arHelpFilePathList.contains(fileName)) {
                continue;
            }

            // The body is extracted again from the same root file for the ar copy.
            extractedRootBody = extractedBodyTagFromHelpFile(path + fileName);

            if (extractedRootBody != null) { // we have a valid help file in root

                final String wrappedBody = wrapBodyTagForHelpFile(extractedRootBody, "ar");

                FileHelper.write(wrappedBody, path + "ar\\" + fileName, "UTF-8",
                                 false);
                if (!startedULTag) {
                    startedULTag = true;
                    FileHelper.writeLine("<ul>\n", outputFile, "UTF-8", true);
                }
                FileHelper.writeLine("<li>" + fileName +
                                     " [ADDED to 'ar']</li>\n", outputFile,
                                     "UTF-8", true);

            } else {
                FileHelper.writeLine("<li>" + fileName +
                                     " [ERROR; no &lt;body&gt; tag found in root]</li>\n",
                                     outputFile, "UTF-8", true);
            }

        }

    }

    public void testMergeOldHelpFiles() throws Exception {
    }

    public void testGenerateI18NReports() throws Exception {
    }

    public void testAllEnImageFilesExistInAllLanguages() {
    }

    private List<File> getAllFilesRecursively(String folder) {

        List<File> result = new ArrayList<File>();

        File theFolder = new File(folder);

        if (theFolder != null) {

            File[] files = theFolder.listFiles();

            // Only regular files are returned, and directories named "CVS" are not descended into.
            if (files != null) { // null if the folder is not a readable directory

                List<File> filesDirs = Arrays.asList(files);

                for (File file : filesDirs) {

                    if (file.isDirectory()) {

                        if (!file.getName().equals("CVS")) {

                            result.addAll(getAllFilesRecursively(file.getAbsolutePath()));

                        }

                    } else {
                        result.add(file);
                    }

                }

            }

        }

        return result;

    }

    private void generate_property_files(final String propertiesFileName, final String targetLanguageIdentifier,
                                         final ArrayList<String> keyList) {

        final String outputDirPath =
            "C:\\I18N Reports\\\\" + targetLanguageIdentifier + "\\needsTranslation\\";

        try {

            new File(outputDirPath).mkdirs();

            File outputFile = new File(outputDirPath + "needsTranslation_" +
                                       propertiesFileName);

            // The first write replaces any existing file, and later writes append. Lines end with
            // CRLF in windows-1252. With an empty keyList only the directory is created.
            boolean theAppendFlag = false;

            for (String line : keyList) {
                FileHelper.write(line + "\r\n", outputFile, "windows-1252",
                                 theAppendFlag);
                theAppendFlag = true;
            }
        } catch (IOException ioex) {
            // The error is printed and swallowed, so callers cannot tell whether the file was
            // written.
            ioex.printStackTrace();
        }

    }

    public void testPrepareTranslatedPropertyFiles() throws Exception {
    }

    public void testMergeTranslationsIntoPropertyFiles() throws Exception {
    }

    public void testFindJSPFilesWithByteOrderMarks() throws IOException {


        final String baseWebRootpath = "G:\\projects\\new-destiny\\app\\src\\client\\WEBROOT";
        String dirPath;
        String[] directories =
        {"backoffice", "cataloging", "circulation", "common", "consortium", "dashboard",
         "district"

        };

        int filesInterrogated = 0;
        int filesWithBOM = 0;
        int filesWithDoubleBOM = 0;

        for (int i = 0; i < directories.length; i++) {
            dirPath = baseWebRootpath + "\\" + directories[i];
            File directoryToRead = new File(dirPath);

            if (directoryToRead.isDirectory()) {
                // Only the top level of each directory is scanned. contains(".jsp") also matches
                // names like ".jspf".
                File[] filesToRead = directoryToRead.listFiles();
                for (File fileToInterrogate : filesToRead) {
                    if (!fileToInterrogate.isDirectory() && fileToInterrogate.getName().contains(".jsp")) {
                        filesInterrogated++;
                        byte[] fileasarray = FileHelper.getContentsFromBinaryFile(fileToInterrogate);
                        // EF BB BF is the UTF-8 byte order mark.
                        byte[] byteOrderMarker = new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
//                                                                  -17      -69      -65

                        byte[] duplicateByteOrderMarker =
                            new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
//                                                                             -17      -69      -65      -17      -69      -65
                        if (fileasarray.length > 6) {
                            byte[] firstSixBytes =
                                new byte[] { fileasarray[0], fileasarray[1], fileasarray[2], fileasarray[3],
                                             fileasarray[4], fileasarray[5] };
                            // The double mark is tested first because a file starting with two
                            // marks would also match the single-mark test. Each file is counted in
                            // only one of the two totals.
                            if (Arrays.equals(duplicateByteOrderMarker, firstSixBytes)) {
                                System.out.println("Duplicate BOM!!! Remove BOMs immediately: " +
                                                   fileToInterrogate.getName());
                                filesWithDoubleBOM++;
                            } else {
                                byte[] firstThreeBytes = new byte[] { fileasarray[0], fileasarray[1], fileasarray[2] };
                                if (Arrays.equals(byteOrderMarker, firstThreeBytes)) {
                                    System.out.println("BOM should be removed: " + fileToInterrogate.getName());
                                    filesWithBOM++;
                                }
                            }
                        }

                    }
                }
            }

        }
        System.out.println("\r\n\r\nFiles interrogated: " + filesInterrogated);
        System.out.println("Files with BOM: " + filesWithBOM);
        System.out.println("Files with duplicate BOM: " + filesWithDoubleBOM);
    }

    public ArrayList<String> fileToList(final File file) throws IOException {
        // ISO-8859-1 is the encoding java.util.Properties uses when loading from a stream, so
        // escapes and bytes survive unchanged. A null result yields an empty list.
        final String[] fileLines = FileHelper.readAllLinesFromFile(file, "ISO_8859-1");
        final ArrayList<String> lineList = new ArrayList<String>();
        if (fileLines != null) {
            for (String line : fileLines) {
                lineList.add(line);
            }
        }
        return lineList;
    }

    public void listToFile(final ArrayList<String> list, final File file) throws Exception {
        // The first line overwrites the file and the rest append. An empty list leaves any
        // existing file untouched.
        boolean append = false;
        for (String line : list) {
            FileHelper.writeLine(line, file, "ISO_8859-1", append);
            append = true;
        }
    }

    /**
     * Inserts each src line before the first target line, past the leading comment header, that
     * sorts at or after it ignoring case. For example, src "b=2" into ["# hdr", "a=1", "c=3"]
     * lands at index 2, before "c=3". A line equal to an existing one is counted as skipped.
     */
    public ArrayList<String> mergeLines(final ArrayList<String> src, final ArrayList<String> targ) {
        ArrayList<String> newList = new ArrayList<String>(targ);
        int insertedLines = 0;
        int skippedLines = 0;
        for (Iterator<String> srcIter = src.iterator(); srcIter.hasNext(); ) {
            String srcLine = srcIter.next();
            // Reset for every src line. Leading "#" and blank lines are passed over until the
            // first real entry, and "#" lines after that take part in the comparison.
            boolean pastHeader = false;
            for (int i = 0; i < newList.size(); i++) {
                String targLine = newList.get(i);
                if (!targLine.startsWith("#") || pastHeader) {
                    if (!StringHelper.isEmptyOrWhitespace(targLine)) {
                        pastHeader = true;
                        // Replacing '#' and trimming lets a commented-out entry such as "#key=v"
                        // sort by its content "key=v".
                        if (srcLine.compareToIgnoreCase(targLine.replace('#', ' ').trim()) <= 0) {
                            if (!srcLine.equals(targLine)) {
                                newList.add(i, srcLine);
                                ++insertedLines;
                                break;
                            } else {
                                ++skippedLines;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Lines that found no position sort after every target line. The count is taken from the
        // end of src, so src is expected in ascending order for the appended lines to be the
        // unplaced ones.
        if (insertedLines + skippedLines < src.size()) {
            System.out.println("\n!!!!!!We missed something!!!!!\n");
            System.out.println("Lines not accounted for: " + (src.size() - insertedLines - skippedLines));
            int toInsertCount = src.size() - insertedLines - skippedLines;
            int startAtIndex = src.size() - toInsertCount;
            for (int counter = 0; counter < toInsertCount; counter++) {
                newList.add(src.get(startAtIndex + counter));
            }
        }
        return newList;
    }

    private void generateReport_InvalidCharactersInPropertiesFiles( final String targetLanguageIdentifier,
                                                                   final int[] legalCodePoints) throws Exception {

        Properties props;
        Set<Object> theKeySet;
        String theValue;
        Iterator iterator;
        String theKey;
        int codePoint;
        String theDirection;

        int length;
        int numberOfLegalCodePoints = legalCodePoints.length;

        ArrayList<String> invalidEntryList;
        ArrayList<String> invalidCodePoints = new ArrayList<String>();
        String invalidCodePoint;

        final String outputFilePath =
            "C:\\I18N Reports\\" + targetLanguageIdentifier + "\\i18n_invalid_characters.html";

        StringBuffer sb;

        boolean isValidCodePoint;

        final File outputFile = new File(outputFilePath);

        new File("C:\\I18N Reports\\" + targetLanguageIdentifier + "\\").mkdirs();

        // Written with append false, so each run replaces the previous report.
        FileHelper.writeLine("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">",
                             outputFile, "UTF-8", false);

        FileHelper.writeLine("<html>\n<head>", outputFile, "UTF-8", true);

        FileHelper.writeLine("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">",
                             outputFile, "UTF-8", true);

        FileHelper.writeLine("<title>I18N Invalid Characters</title></head><body bgcolor=\"DDDDDD\"><h2 id=\"top\" >I18N Invalid Characters Reported: " +
                             formatCurrentDate() + "</h2>", outputFile,
                             "UTF-8", true);

        // Arabic values are shown right-to-left in the report, and every other language
        // left-to-right.
        theDirection = targetLanguageIdentifier.equals("ar") ? "rtl" : "ltr";

        for (int p = 0; p < PROPERTIES_FILES.length; p++) {

            props = getPropertiesFromFile(PROPERTIES_FILES[p], targetLanguageIdentifier);

            theKeySet = props.keySet();

            invalidEntryList = new ArrayList<String>();

            for (iterator = theKeySet.iterator(); iterator.hasNext(); ) {

                theKey = (String) iterator.next();

                theValue = props.getProperty(theKey);

                length = theValue.length();

                for (int i = 0; i < length; i++) {

                    // i advances one char at a time. For a surrogate pair, the low surrogate at
                    // i+1 is also read as its own code point.
                    codePoint = theValue.codePointAt(i);

                    // If there is a codepoint higher than 127, then investigate further.
                    // 0-127 are the only legal code points that are ASCII
                    if (codePoint > 127) {

                        isValidCodePoint = false;

                        // Linear search over legalCodePoints for every non-ASCII char. The cost
                        // grows with value length times list size.
                        for (int j = 0; j < numberOfLegalCodePoints; j++) {

                            if (codePoint == legalCodePoints[j]) {
                                isValidCodePoint = true;
                                break;
                            }

                        }

                        if (!isValidCodePoint) {

                            // For example, 233 becomes "E9", is padded to "00E9", and is reported
                            // as "U+00E9". Values above FFFF keep all their digits.
                            invalidCodePoint = Integer.toHexString(codePoint).toUpperCase();

                            // pad the code point to be at least four characters
                            for ( ; invalidCodePoint.length() < 4; invalidCodePoint= "0" + invalidCodePoint ) {
                            }

                            invalidCodePoint = "U+" + invalidCodePoint;

                            // Code points are collected across all properties files. Keys are
                            // collected per file, each listed once.
                            if (!invalidCodePoints.contains(invalidCodePoint)) {
                                invalidCodePoints.add(invalidCodePoint);
                            }

                            if (!invalidEntryList.contains(theKey)) {
                                invalidEntryList.add(theKey);
                            }

                        }

                    }

                }

            }

            if (invalidEntryList.size() > 0) {

                FileHelper.writeLine("<h4>" + PROPERTIES_FILES[p] + "</h4><pre><ul>", outputFile, "UTF-8", true);

                sb = new StringBuffer();

                // Keys come from a Properties key set with no defined order. They are sorted so
                // the report is stable between runs.
                Collections.sort(invalidEntryList);

                for (String key : invalidEntryList) {

                    sb.append("<li>").append(key).append("<br/><span dir=\"").append(theDirection).append("\">");

                    sb.append(colorizedIllegalCodePointString(props.getProperty(key),
                        legalCodePoints)).append("</span>\n");
                }

                FileHelper.writeLine(sb.toString(), outputFile, "UTF-8", true);

                FileHelper.writeLine("</ul></pre>", outputFile, "UTF-8", true);

            }

        }

        if (invalidCodePoints.size() > 0) {

            FileHelper.writeLine("<h3>Invalid Code Points</h3><pre>", outputFile, "UTF-8", true);

            sb = new StringBuffer();

            // These are string sorts, so entries of different lengths order by character, not
            // numeric value.
            Collections.sort(invalidCodePoints);

            for (String invalidCodePointEntry : invalidCodePoints) {
                sb.append(invalidCodePointEntry).append("\n");
            }

            FileHelper.writeLine(sb.toString(), outputFile, "UTF-8", true);

            FileHelper.writeLine("</pre><h4>Number of illegal code points: " +
                                 formatCount(invalidCodePoints.size()) +
                                 "</h4>", outputFile, "UTF-8", true);
        } else {
            FileHelper.writeLine("</pre><h4>All .properties files contain valid characters.</h4>",
                                 outputFile, "UTF-8", true);
        }

        FileHelper.writeLine("</body></html>", outputFile, "UTF-8", true);

    }

    public void testGenerateReport_InvalidCharactersInPropertiesFiles() throws Exception {
    }

    public static void main(final String[] args) {
        // Sets up console log4j output before the runner starts.
        BasicConfigurator.configure();
        String[] testCaseName = { MessageHelperResourceBundlesTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A freshly built TestSuite holds zero tests, so this branch always runs. The suite always
        // comes from getSpecificTestMethods.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(MessageHelperResourceBundlesTest.class);
        }
        return newSuite;
    }
}
