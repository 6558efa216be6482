/*
 * Writes one entry through ConversionCreateArchiveEntry into a temp file, then reads it back with
 * ConversionArchive to check that writer and reader agree. The two sides share only the file on
 * disk, so the output stream must be closed before the archive is opened. The test expects the
 * unpacked job file to hold an XML declaration followed by exactly the text that was added.
 */
package com.lanvalix.fsc.destiny.util.conversion;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.data.JobFile;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class ConversionCreateArchiveEntryTest extends DestinyTestCase
{

    /**
     * Create a test case.
     *
     * @param name - name of the test
     */
    public ConversionCreateArchiveEntryTest(String name)
    {
        super(name);
    }

    public void testConversionCreateArchiveEntry() throws Exception
    {
        String text = RandomHelper.getChars(69);
        // Starts from an empty temp file, which the FileOutputStream below then overwrites.
        File tempFile = FileHelper.createTempFileFromString("", "windows-1252");
        BufferedOutputStream bos = null;
        try
        {
            bos = new BufferedOutputStream(new FileOutputStream(tempFile));
            ConversionCreateArchiveEntry entry = new ConversionCreateArchiveEntry("bubba.xml");
            entry.addData(text);
            entry.write(bos);
            // Closing flushes the BufferedOutputStream; without it the reader could find a
            // truncated or empty file.
            FileHelper.closeNoThrow(bos);

            // unpackAsJobFiles returns JobFile objects written under the JobFile base path in a
            // TestConversion folder, rather than the entry list that unpack returns.
            ConversionArchive cae = new ConversionArchive(tempFile.getCanonicalPath(), JobFile.getBasePath() + "/TestConversion");
            List<JobFile> jobFiles = cae.unpackAsJobFiles();
            assertEquals(1, jobFiles.size());
            JobFile file = jobFiles.get(0);

            // The expected content is the UTF-8 XML declaration prepended to the random text, so
            // the test requires the writer to add that declaration to what addData received.
            assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + text,
                FileHelper.getStringContentsFromFile(file, "UTF-8"));
        }
        finally
        {
            // This close covers an exception thrown before the close at 472; otherwise it runs on
            // a stream that is already closed.
            FileHelper.closeNoThrow(bos);
        }
    }

    /** < Test type used when running all tests */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * only runs when running this from the command line
     *
     * @param argv - unused
     */
    public static void main( String[] argv )
    {
        DestinyConfigurator.configure();

        String[] testCaseName = { ConversionCreateArchiveEntryTest.class.getName() };
        DestinyTestRunner.main( testCaseName );
    }

    /**
     * Get a list of test suites to run against this class
     *
     * @return list of tests to run
     */
    public static Test suite()
    {
        String testType = System.getProperty( "test_type" );
        TestSuite newSuite = new TestSuite();

        if( (testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1) )
        {
            newSuite = getSpecificTestMethods( ConversionCreateArchiveEntryTest.class );
        }
        return newSuite;
    }
}
