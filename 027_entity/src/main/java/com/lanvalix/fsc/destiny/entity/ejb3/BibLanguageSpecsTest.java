package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This class tests BibLanguageSpecs
 */
public final class BibLanguageSpecsTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Determines the way the Suite is initialized, is it for district or EAR
     */
    public static final String TEST_MODE = "DISTRICT";

    /** set up the conjoinedTestSuite in this class' "suite()" method */
    private static EntityTestSetup setup = null;

    /**
     * Constructs a new test case with the specified name.
     * 
     * @param Name_ Name of this test case.
     */
    public BibLanguageSpecsTest(String Name_)
    {
        super(Name_);
    }

    private String unicodeEscapedString(String aString)
    {
        StringBuffer sb = new StringBuffer();
        int theLength = aString.length();
        for (int i = 0; i < theLength; i++)
        {
            int theCodePoint = aString.codePointAt(i);
            if (theCodePoint > 127)
            {
                String hexString = StringHelper.rightMost("00" + Integer.toHexString(theCodePoint), 4);
                sb.append("\\u").append(hexString);
            }
            else
            {
                sb.appendCodePoint(theCodePoint);
            }
        }
        return sb.toString();
    }

    /**
     * Prints one languageMap.put line for each line of the file. A line starting with "-" loses
     * its first two characters. The rest splits at the first space into code and name, so a line
     * without a space fails on words[1].
     */
    private void processLanguageCodesFromFile(File f) throws Exception
    {
        BufferedReader reader = null;
        // A null file skips reading and ends in the exception at the bottom.
        if (f != null)
        {
            try
            {
                reader = FileHelper.getNewBufferedReader(f, "UTF-8");

                String stuff = "";
                do
                {
                    stuff = reader.readLine();
                    if (stuff != null)
                    {
                        if (stuff.startsWith("-"))
                            stuff = stuff.substring(2, stuff.length());
                        String[] words = stuff.split(" ", 2);
                        // Drop trailing spaces.
                        words[1] = StringHelper.trimRight(words[1]);

                        // Print the variable to the screen for copy and paste.
                        System.out.println("languageMap.put(\"" + words[0] + "\", \"" + unicodeEscapedString(words[1])
                                + "\");");
                    }
                }
                while (stuff != null);
            }
            catch (IOException ex)
            {
                throw new Exception("Error reading the language codes\n", ex);
            }
            finally
            {
                // Closes the reader whether reading finished or failed.
                FileHelper.closeNoThrow(reader);
            }
            return;
        }

        throw new Exception("Unable to find the languageCodes.txt file");
    }

    public static final boolean GENERATE_BIB_LANGUAGE_SPECS_HASH_MAP = false;

    /**
     * Not a real test; generating the language code constants is disabled,
     * so this does nothing.
     * 
     * @throws Exception
     */
    public void testGenerateHashMapForBibLanguageSpecs() throws Exception
    {
    }

    /**
     * Driver for the test case
     * 
     * @param args_ command line arguments
     */
    public static void main(String args_[])
    {
        // Set the logging up
        DestinyConfigurator.configure();
        DestinyConfigurator.showDebug();

        String[] testCaseName =
        {
            BibLanguageSpecsTest.class.getName()
        };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        newSuite.addTest(new BibLanguageSpecsTest("testGenerateHashMapForBibLanguageSpecs"));

        // The suite already holds one test and is never null, so getSpecificTestMethods replaces
        // it only when the test_type property is set.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = getSpecificTestMethods(BibLanguageSpecsTest.class);
        }
        setup = new EntityTestSetup(newSuite);

        return setup;
    }

}
