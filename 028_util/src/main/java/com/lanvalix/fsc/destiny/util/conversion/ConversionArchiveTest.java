/*
 * Exercises ConversionArchive by writing archive files into the system temp directory and
 * unpacking them into a sibling output folder. Well-formed archives come from
 * UtilTestSetup.createConversionArchive over packages built by ConversionTestArchiveEntry. The
 * malformed and zero-length cases instead write raw windows-1252 strings made of a marker, a
 * filename, a ten-digit length field, the data bytes and a trailing marker. All tests reuse the
 * same INPUT_FILE and OUTPUT_FOLDER paths, so each closes its archive and deletes what it created
 * in a finally block. main and suite let the class run alone or have its methods picked through
 * the test_type property.
 */
package com.lanvalix.fsc.destiny.util.conversion;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit tests on ConversionArchive
 */

public class ConversionArchiveTest extends DestinyTestCase
{
/** < Test type used when running all tests */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /** < components of name of temp file to use */
    private static final String TEMP_DIR = System.getProperty("java.io.tmpdir") + File.separatorChar;
    /**
     * Fixed paths shared by every test method; the cleanup in each finally block is what keeps one
     * test's leftover files from being read by the next.
     */
    private static final String INPUT_FILE = TEMP_DIR + "inputfile.ext";
    private static final String OUTPUT_FOLDER = TEMP_DIR + "outputfolder";

    public ConversionArchiveTest(String name)
    {
        super(name);
        assertNotNull(TEMP_DIR);
    }

    /**
     * create a archive
     * test that other classes can read/parse it
     */
    public void testParserBasic() throws Exception
    {
        // Mixed-case names let the equality checks below confirm that each filename comes back
        // with its case unchanged; each name is paired with the size at the same index.
        String[] FILENAMES = {"FILE.EXt", "FIlE2.EXT"};
        int[] FILE_SIZES  = {2000, 1000};

        //Generate a list of packages (file header & contents)
        ArrayList ps = new ArrayList();
        ConversionArchive archive = null;
        for(int index = 0; index < FILENAMES.length; index++)
        {
            // The list order is the order the entries are written, which the loop below relies on
            // when it compares each unpacked entry to FILENAMES by index.
            ps.add(ConversionTestArchiveEntry.createTestPackage(FILENAMES[index], FILE_SIZES[index]));
        }
        try
        {
            // create the archive file.
            UtilTestSetup.createConversionArchive(INPUT_FILE, ps);

            // parse the packages [test that we can parse the packages]
            archive = new ConversionArchive(INPUT_FILE, OUTPUT_FOLDER);
            // The assertions below expect unpack to return the entries in archive order and to
            // have written each entry's data to a file in OUTPUT_FOLDER.
            List entries = archive.unpack();


            // check that we parsed it correctly
            for(int index = 0; index < entries.size(); index++)
            {
                ConversionArchiveEntry archiveEntry = (ConversionArchiveEntry) entries.get(index);
                assertNotNull(archiveEntry);
                assertEquals(FILENAMES[index], archiveEntry.getFilename());
                // The expected path is the output folder, a separator and the name, e.g.
                // outputfolder/FILE.EXt under the temp directory.
                assertEquals(OUTPUT_FOLDER + File.separatorChar + FILENAMES[index], archiveEntry.getFilePath());

                File f = new File(archiveEntry.getFilePath());
                assertTrue(f.exists());
                // The extracted file's size on disk must equal the length recorded in the entry.
                assertEquals(archiveEntry.getLength().longValue(), f.length());
            }

        }
        finally
        {
            // cleanup
            FileHelper.deleteNoThrow(INPUT_FILE);
            // archive stays null if the constructor threw, so close is only attempted on an
            // archive that was opened.
            if(archive != null)
            {
                archive.close();
                archive = null;
            }

            // cleanup
            FileHelper.deleteDirectoryAndContents(OUTPUT_FOLDER, true);
        }
    }

    public void testBadStartGuid() throws Exception
    {
        File f = HttpTestUtil.createTestFile(INPUT_FILE);
        FileOutputStream fos;
        ConversionArchive archive = null;
        try
        {
            fos = new FileOutputStream(f);
            // The leading marker reads DRSTINY instead of the DESTINY used by the well-formed
            // strings, so unpack is expected to reject it with a BaseException; reaching fail
            // means it was accepted.
            fos.write("DRSTINY411FILENAME.EXT0000000002AADESTINY911".getBytes("windows-1252"));
            fos.close();

            try
            {
                // The constructor is inside the inner try too, so a BaseException from either
                // opening or unpacking satisfies the test.
                archive = new ConversionArchive(INPUT_FILE, OUTPUT_FOLDER);
                archive.unpack();
                fail("Should catch BaseException here");
            }
            catch(BaseException ex)
            {
                //expected - swallow
            }
        }
        finally
        {
            if(archive != null)
            {
                archive.close();
                archive = null;
            }
            FileHelper.deleteNoThrow(f);

            // cleanup
            FileHelper.deleteDirectoryAndContents(OUTPUT_FOLDER, true);
        }

    }

    public void testBadEndGuid() throws Exception
    {
        File f = HttpTestUtil.createTestFile(INPUT_FILE);
        FileOutputStream fos;
        ConversionArchive archive = null;
        try
        {
            fos = new FileOutputStream(f);
            // Same layout as a valid single entry but with the trailing marker changed to DESTINP,
            // checking that a bad end marker is also rejected.
            fos.write("DESTINY411FILENAME.EXT0000000002AADESTINP911".getBytes("windows-1252"));
            fos.close();

            try
            {
                archive = new ConversionArchive(INPUT_FILE, OUTPUT_FOLDER);
                archive.unpack();
                fail("Should catch BaseException here");
            }
            catch(BaseException ex)
            {
                //expected - swallow
            }
        }
        finally
        {
            if(archive != null)
            {
                archive.close();
                archive = null;
            }
            FileHelper.deleteNoThrow(f);

            // cleanup
            FileHelper.deleteDirectoryAndContents(OUTPUT_FOLDER, true);
        }
    }

    public void testLengthTooBig() throws Exception
    {
        File f = HttpTestUtil.createTestFile(INPUT_FILE);
        FileOutputStream fos;
        ConversionArchive archive = null;
        try
        {
            fos = new FileOutputStream(f);
            // The length field claims 9002 bytes, but only the two bytes AA follow before the end
            // marker, so the test expects unpack to throw rather than return an entry.
            fos.write("DESTINY411FILENAME.EXT0000009002AADESTINY911".getBytes("windows-1252"));
            fos.close();

            try
            {
                archive = new ConversionArchive(INPUT_FILE, OUTPUT_FOLDER);
                archive.unpack();
                fail("Should catch BaseException here");
            }
            catch(BaseException ex)
            {
                //expected - swallow
            }
        }
        finally
        {
            if(archive != null)
            {
                archive.close();
                archive = null;
            }
            FileHelper.deleteNoThrow(f);

            // cleanup
            FileHelper.deleteDirectoryAndContents(OUTPUT_FOLDER, true);
        }
    }

    public void testZeroLength() throws Exception
    {
        File f = HttpTestUtil.createTestFile(INPUT_FILE);
        FileOutputStream fos;
        ConversionArchive archive = null;
        ConversionArchiveEntry archiveEntry = null;

        try
        {
            fos = new FileOutputStream(f);
            // A length field of all zeros with no data bytes between it and the end marker.
            fos.write("DESTINY411FILENAME.EXT0000000000DESTINY911".getBytes("windows-1252"));
            fos.close();

            archive = new ConversionArchive(INPUT_FILE, OUTPUT_FOLDER);
            List entries = archive.unpack();
            archiveEntry = (ConversionArchiveEntry) entries.get(0);

            File archiveEntryFile = new File(archiveEntry.getFilePath());

            // For a zero-length entry, unpack still returns an entry with a path, but the test
            // expects no file to exist at that path.
            assertTrue(!archiveEntryFile.exists());
        }
        finally
        {
            if(archive != null)
            {
                archive.close();
                archive = null;
            }
            FileHelper.deleteNoThrow(f);

            // cleanup
            FileHelper.deleteDirectoryAndContents(OUTPUT_FOLDER, true);
        }
    }

    public void testZeroLengthPlusAnother() throws Exception
    {
        File f = HttpTestUtil.createTestFile(INPUT_FILE);
        FileOutputStream fos;
        ConversionArchive archive = null;
        ConversionArchiveEntry archiveEntry = null;
        File archiveEntryFile;
        try
        {
            fos = new FileOutputStream(f);
            // Two entries back to back: a zero-length one followed by one carrying the two bytes
            // AA, showing that an empty entry does not throw off the parsing of the next.
            fos.write("DESTINY411FILENAME.EXT0000000000DESTINY911DESTINY411FILENAME.EXX0000000002AADESTINY911".getBytes("windows-1252"));
            fos.close();

            archive = new ConversionArchive(INPUT_FILE, OUTPUT_FOLDER);
            List entries = archive.unpack();
            archiveEntry = (ConversionArchiveEntry) entries.get(0);

            archiveEntryFile = new File(archiveEntry.getFilePath());

            assertTrue(!archiveEntryFile.exists());

            archiveEntry = (ConversionArchiveEntry) entries.get(1);

            archiveEntryFile = new File(archiveEntry.getFilePath());
            
            assertTrue(archiveEntryFile.exists());
            // 2L matches the length field 0000000002 and the two data bytes AA of the second
            // entry.
            assertEquals(2L, archiveEntryFile.length());
        }
        finally
        {
            if(archive != null)
            {
                archive.close();
                archive = null;
            }
            FileHelper.deleteNoThrow(f);

            // cleanup
            FileHelper.deleteDirectoryAndContents(OUTPUT_FOLDER, true);
        }
    }
    
    public void testConversionArchiveEntryHeader_skipCurrentEntry() throws Exception
    {
        String[] FILENAMES = {"FILE.EXt", "FIlE2.EXT"};
        int[] FILE_SIZES  = {2000, 1000};

        //Generate a list of packages (file header & contents)
        ArrayList ps = new ArrayList();
        ConversionArchive archive = null;
        for(int index = 0; index < FILENAMES.length; index++)
        {
            ps.add(ConversionTestArchiveEntry.createTestPackage(FILENAMES[index], FILE_SIZES[index]));
        }
        try
        {
            // create the archive file.
            UtilTestSetup.createConversionArchive(INPUT_FILE, ps);

            // parse the packages [test that we can parse the packages]
            archive = new ConversionArchive(INPUT_FILE);
            // The single-argument constructor is given no output folder; this test only reads
            // headers from the archive's input stream and never unpacks, so only INPUT_FILE needs
            // cleanup.
            ConversionArchiveEntryHeader header = new ConversionArchiveEntryHeader(archive.getFileInputStream());
            assertEquals("FILE.EXt", header.getFilename());
            // skipCurrentEntry is expected to move past the first entry's data and read the next
            // header, so the same header object then reports the second filename.
            header.skipCurrentEntry(0L);
            assertEquals("FIlE2.EXT", header.getFilename());
        }
        finally
        {
            // cleanup
            FileHelper.deleteNoThrow(INPUT_FILE);
            if(archive != null)
            {
                archive.close();
                archive = null;
            }
        }
        
    }

    /**
     * only runs when running this from the command line
     *
     * @param argv - unused
     */
    public static void main(String[] argv)
    {

        DestinyConfigurator.configure();

        String[] testCaseName =
        {ConversionArchiveTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Get a list of test suites to run against this class
     *
     * @return list of tests to run
     */
    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // A freshly built TestSuite holds zero cases, so countTestCases is below 1 and the suite
        // always comes from getSpecificTestMethods, whether or not test_type is set.
        if((testType != null) || (newSuite == null)
                || (newSuite.countTestCases() < 1))
        {
            newSuite = getSpecificTestMethods(ConversionArchiveTest.class);
        }
        return newSuite;
    }
}
