/*
 * Tests DbUpgradeHelper.mergeCatalogStopWords on three new consortium members. One has no
 * marcstopwords.txt, one has an empty file, and one has a file of three custom words copied into
 * its district resources. After each merge the file must hold the English default stop words, each
 * ending in "\r\n", with any custom words before them. Members come from the static UtilTestSetup
 * built in suite(), and the finally block removes all three and deletes the files the test wrote.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.util.consortium.ejb.DistrictCreationFacadeBean;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestSuite;

public class DbUpgradeHelperCPTest extends DestinyTestCase {
    public DbUpgradeHelperCPTest(String name) {
        super(name);
    }

    /**
     * JUnit standard method that gets called before each test case. Performs
     * all of the setup steps required for those test cases.
     *
     */
    protected void setUp() throws Exception {
        super.setUp();
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testMergeStopWords() throws Exception {
        // Names carry the database prefix from DistrictCreationFacadeBean so that they match how
        // members are named.
        final String NO_STOPWORDS = DistrictCreationFacadeBean.getDatabasePrefixName() + "noStopwords";
        final String EMPTY_STOPWORDS = DistrictCreationFacadeBean.getDatabasePrefixName() + "emptyStopwords";
        final String MERGABLE_STOPWORDS = DistrictCreationFacadeBean.getDatabasePrefixName() + "mergableStopwords";

        final String[] CUSTOM_TERMS = new String[] {"jeff" , "fred" , "orange"};

        File mergedFile = null;
        File emptyFile = null;
        try {
            setup.createConsortiumMember(NO_STOPWORDS);

            // No file is written for this member, so this is the path where the merge is expected
            // to create the file.
            String noStopwordsPath = URLHelper.getDistrictResourcesPath(NO_STOPWORDS) + "/marcstopwords.txt";

            setup.createConsortiumMember(EMPTY_STOPWORDS);
            String emptyPath = URLHelper.getDistrictResourcesPath(EMPTY_STOPWORDS) + "/marcstopwords.txt";
            emptyFile = new File(emptyPath);

            // Creates the file with empty content for the empty-file case.
            FileHelper.write("", emptyFile, "ISO_8859-1", true);

            setup.createConsortiumMember(MERGABLE_STOPWORDS);

            // The custom words are written to a temp file first and then copied into the member's
            // resources path.
            mergedFile = FileHelper.createTempFile("marcstopwords", ".txt");
            FileHelper.write(CUSTOM_TERMS[0] + "\r\n" + CUSTOM_TERMS[1] + "\r\n" + CUSTOM_TERMS[2] + "\r\n",
                    mergedFile, "ISO_8859-1", true);
            String mergedPath = URLHelper.getDistrictResourcesPath(MERGABLE_STOPWORDS) + "/marcstopwords.txt";
            FileHelper.copyFile(mergedFile, mergedPath);

            String englishTerms = "";

            // Builds the expected default content in array order, with "\r\n" after every word,
            // including the last.
            for (int j = 0; j < DbUpgradeHelper.ENGLISH_STOP_WORDS.length; ++j) {
                englishTerms += DbUpgradeHelper.ENGLISH_STOP_WORDS[j] + "\r\n";
            }

            DbUpgradeHelper.mergeCatalogStopWords(true, NO_STOPWORDS);

            assertEquals("should have found all the default stopwords", englishTerms, FileHelper.getStringContentsFromFile(noStopwordsPath, "ISO_8859-1"));

            DbUpgradeHelper.mergeCatalogStopWords(true, EMPTY_STOPWORDS);

            assertEquals("should have found all the default stopwords", englishTerms, FileHelper.getStringContentsFromFile(emptyPath, "ISO_8859-1"));

            DbUpgradeHelper.mergeCatalogStopWords(true, MERGABLE_STOPWORDS);

            String mergedTerms = "";
            for (int i = 0; i < CUSTOM_TERMS.length; ++i) {
                mergedTerms += CUSTOM_TERMS[i] + "\r\n";
            }
            // Custom words come first and the defaults follow. The comparison is exact string
            // equality, so both order and line endings matter.
            mergedTerms += englishTerms;

            assertEquals("should have found all the default stopwords", mergedTerms, FileHelper.getStringContentsFromFile(mergedPath, "ISO_8859-1"));
        } finally {
            // Runs even if member creation or an assertion failed part way.
            setup.removeConsortiumMember(NO_STOPWORDS);
            setup.removeConsortiumMember(EMPTY_STOPWORDS);
            setup.removeConsortiumMember(MERGABLE_STOPWORDS);

            FileHelper.deleteNoThrow(mergedFile);
            FileHelper.deleteNoThrow(emptyFile);
        }
    }

    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = { DbUpgradeHelperCPTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

         newSuite.addTest(new DbUpgradeHelperCPTest("testMergeStopWords"));

        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) newSuite = getSpecificTestMethods(DbUpgradeHelperCPTest.class);

        // Stored in the static field that testMergeStopWords uses to create and remove members,
        // and returned so the test runs inside it.
        setup = new UtilTestSetup(newSuite);

        return setup;
    }

    private static UtilTestSetup setup = null;

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "CONSORTIUM";
}
