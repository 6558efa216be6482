/*
 * Scans the acceptance test source tree for test methods whose names begin with the same
 * five-character number, and fails when any number appears more than once. The test method builds
 * a DuplicateATFinder, whose base-class constructor fixes the root folder from environment
 * variables. process() then walks that tree depth-first and passes every file whose name ends in
 * test.java, in any letter case, to processIndividualFile. The finder keeps a map from number to
 * first file name, plus a duplicate count, across all files, so one instance covers one full scan;
 * the details go to standard output and only the count is asserted.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.commons.io.file.FileHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AcceptanceTestVerificationTest extends DestinyTestCase {
    /**
     * The Constant TEST_ALL_TEST_TYPE.
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    
    /**
     * Instantiates a new acceptance test verification test.
     * 
     * @param Name_
     *            the name_
     */
    public AcceptanceTestVerificationTest(String Name_) {
        super(Name_);
    }

    /**
     * Sets the up.
     * 
     * @throws Exception
     *             the exception
     */
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * Tear down.
     * 
     * @throws Exception
     *             the exception
     */
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Template for walking the acceptance tree: subclasses supply only the per-file step, and the
     * walk itself is final.
     */
    private abstract class ATSuiteFinder {
        protected File baseATFolder;
        
        public ATSuiteFinder() {
            Map<String, String> env = System.getenv();
            // The root is PROJECTS_HOME, then DESTINY_DIR, then a fixed source path; a variable
            // that is not set is concatenated as the text "null", and such a folder is not a
            // directory whose name ends in test.java, so nothing is scanned and the count stays 0.
            setBaseATFolder(new File(env.get("PROJECTS_HOME") + "/" + env.get("DESTINY_DIR") + 
                    "/app/src/acceptance/src/com/lanvalix/fsc/destiny/acceptance/"));
        }
        
        public final void process() throws IOException {
            traverse(getBaseATFolder());
        }
        
        /**
         * Depth-first recursion in the order listFiles returns children; that order decides which
         * file is reported as the original for a repeated number.
         */
        private final void traverse(File f) throws IOException {
            if (f.isDirectory()) {
                File[] children = f.listFiles();
                for (File child : children) {
                    traverse(child);
                }
                return;
            } else {            
                // Lower-casing makes the suffix check case-insensitive, so FooTest.java and
                // FOOTEST.JAVA both match.
                String normalizedFileName = f.getName().toLowerCase();
                if (normalizedFileName.endsWith("test.java")) {
                    processIndividualFile(f);
                }
            }
        }

        protected abstract void processIndividualFile(File f) throws IOException;

        protected final File getBaseATFolder() {
            return baseATFolder;
        }

        private final void setBaseATFolder(File baseATFolder) {
            this.baseATFolder = baseATFolder;
        }
    }
    
    private final class DuplicateATFinder extends ATSuiteFinder {
        private int numberOfDuplicates = 0;
        private Map<Long, String> atMap = new HashMap<Long, String>();

        @Override
        protected void processIndividualFile(File f) throws IOException {
            String[] theLines = FileHelper.readAllLinesFromFile(f, "windows-1252");
            for (String theLine : theLines) {
                String theNormalizedLine = theLine.trim();
                // "public void test" is 16 characters, so a length of at least 21 guarantees the
                // five characters taken next exist; for "public void test12345Foo()" the substring
                // is "12345", the number 12345.
                if (theNormalizedLine.startsWith("public void test") && theNormalizedLine.length() >= 21) {
                    // test to parse the first 5 characters of the candidate
                    // string
                    String theATNumberString = theNormalizedLine.substring(16, 21);
                    try {
                        // A name such as testSomething yields "Somet", which fails to parse and is
                        // skipped by the catch below.
                        long theATNumber = Long.parseLong(theATNumberString);
                        Long theKey = new Long(theATNumber);
                        // The first file seen for a number keeps it; a later match, even in the
                        // same file, is printed against that file and counted. Only bare file
                        // names are stored, so same-named files in different folders print alike.
                        String theOriginalFileName = atMap.get(theKey);
                        if (theOriginalFileName != null) {
                            System.out.println("Duplicate AT found (" + theATNumber + "):\r\n");
                            System.out.println("    Original file: " + theOriginalFileName);
                            System.out.println("    Current file: " + f.getName() + "\r\n");
                            numberOfDuplicates++;
                        } else {
                            atMap.put(theKey, f.getName());
                        }
                    } catch (NumberFormatException ex) {
                        // guess it wasn't an AT number, move on
                    }
                }
            }
        }

        public int getNumberOfDuplicates() {
            return numberOfDuplicates;
        }
    }
    
    public void testSearchForDuplicateATs() throws Exception {
        DuplicateATFinder finder = new DuplicateATFinder();
        finder.process();
        // Any repeated number makes this fail with the count; which files clash is in standard
        // output.
        assertEquals("Number of duplication ATs (see System out for details)", 
                0, 
                finder.getNumberOfDuplicates());        
    }
    
    /**
     * The main method.
     * 
     * @param args
     *            the arguments
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String testCaseName[] = {AcceptanceTestVerificationTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }
    
    /**
     * Builds the test suite; the test methods are selected by
     * getSpecificTestMethods.
     * 
     * @return the suite
     */
    public static Test suite() {
        String testType = "";
        
        testType = java.lang.System.getProperty("test_type");
        
        TestSuite newSuite;
        newSuite = new TestSuite();
        
        // The freshly built suite is empty, so countTestCases() is below 1 and the suite always
        // comes from getSpecificTestMethods, whether or not test_type is set.
        if ((testType != null) || (newSuite == null) 
                || (newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(AcceptanceTestVerificationTest.class);
        }
        
        return newSuite;
    }
    
    
}
