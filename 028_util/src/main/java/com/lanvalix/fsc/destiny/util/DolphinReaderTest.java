/*
 * Checks how DolphinReader turns a file into lines. Each test writes a temporary file through
 * FileHelper, opens a DolphinReader on it, and compares successive readLine results with the data
 * that was written, expecting null once input runs out. Reader and file are released in a finally
 * block, so a failed assertion still cleans up. The cases cover an empty file, plain lines, a
 * header that is skipped, a file too short for a header, escape characters being removed and blank
 * lines being skipped.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestSuite;

public class DolphinReaderTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public DolphinReaderTest(String name)
    {
        super(name);
    }

    public void testEmptyFile() throws Exception
    {
        // Declared before the try so the finally block can still reach whatever was created before
        // a failure.
        File fp = null;
        DolphinReader reader = null;
        try {
            // Created with no content, so the reader has nothing to return.
            fp = FileHelper.createTempFile("testEmptyFile", ".bin");
            reader = new DolphinReader(fp);
            assertNull("No lines in file -- should be null", reader.readLine());
        } finally {
            DestinyFileHelper.closeNoThrow(reader);
            FileHelper.deleteNoThrow(fp);
        }
    }

    public void testFileWithNoHeader() throws Exception
    {
        String[] data = new String[3];
        data[0] = "Pat is grumpy.";
        data[1] = "Probably because he lost the bet.";
        data[2] = "He was judged unfairly.  Stupid Lee.";
        File fp = null;
        DolphinReader reader = null;
        try {
            // Each array element is written as one line, which is why reading back should return
            // the elements in order.
            fp = FileHelper.createTempBarcodeFile(data);
            reader = new DolphinReader(fp);
            // Without a header the reader hands back every line unchanged, and in order.
            for (int i = 0; i < data.length; i++)
            {
                assertEquals("What went in didn't come out", data[i], reader.readLine());
            }
            assertNull("No more lines in file -- should be null", reader.readLine());
        } finally {
            DestinyFileHelper.closeNoThrow(reader);
            FileHelper.deleteNoThrow(fp);
        }
    }

    public void testDolphinizedHeader() throws Exception
    {
        String[] data = new String[4];
        data[0] = "Don't matter";
        data[1] = "Don't matter";
        // The third line is the header marker; the first readLine returns data[3], so the reader
        // drops the first three lines together.
        data[2] = "INVENTORY";
        data[3] = "Lee is evil.";
        File fp = null;
        DolphinReader reader = null;
        try {
            fp = FileHelper.createTempBarcodeFile(data);
            reader = new DolphinReader(fp);
            assertEquals("Valid Dolphin header should have been skipped for first readLine", data[3], reader.readLine());
        } finally {
            DestinyFileHelper.closeNoThrow(reader);
            FileHelper.deleteNoThrow(fp);
        }
    }

    /**
     * Two lines are fewer than a header needs; both must come back unchanged and without an
     * exception.
     */
    public void testNoHorribleDeathWithOnlyTwoLines() throws Exception
    {
        String[] data = new String[2];
        data[0] = "Don't matter";
        data[1] = "Don't matter";
        File fp = null;
        DolphinReader reader = null;
        try {
            fp = FileHelper.createTempBarcodeFile(data);
            reader = new DolphinReader(fp);
            for (int i = 0; i < data.length; i++)
            {
                assertEquals("What went in didn't come out", data[i], reader.readLine());
            }
            assertNull("No more lines in file -- should be null", reader.readLine());
        } finally {
            DestinyFileHelper.closeNoThrow(reader);
            FileHelper.deleteNoThrow(fp);
        }
    }
    
    public void testStripEscape() throws Exception {
	File fp = null;
	DolphinReader reader = null;
	try {
	    // The first line has escape characters between its words, and the second line consists of
	    // nothing but one escape character.
	    fp = FileHelper.createTempBarcodeFile(new String[] {
		"\u001bStupid\u001bLousy\u001bEscape\u001bSequences!", 
		"\u001b"
	    });
	    reader = new DolphinReader(fp);
	    assertEquals("Did not strip escape sequences", "StupidLousyEscapeSequences!", reader.readLine());
	    // Once its escape is stripped the second line is empty, and empty lines are skipped, so
	    // end of input follows at once.
	    assertNull("No more lines in file -- should be null", reader.readLine());
	} finally {
	    DestinyFileHelper.closeNoThrow(reader);
	    FileHelper.deleteNoThrow(fp);
	}
    }
    
    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // The suite is created empty, so countTestCases is 0 and this branch is always taken:
        // getSpecificTestMethods picks the tests.
        if (testType != null
            || newSuite == null || newSuite.countTestCases() < 1)
        {            
            newSuite = getSpecificTestMethods(DolphinReaderTest.class);
        }
        return newSuite;
    }

    public void testSkipEmptyLines() throws Exception
    {
        File fp = null;
        DolphinReader reader = null;
        try
        {
            // The blank entries at the start and between the data lines check that skipping works
            // at both places.
            String[] data = {"", "line 2", "", "line 4"};
            fp = FileHelper.createTempBarcodeFile(data);
            reader = new DolphinReader(fp);
            // The leading blank line is passed over, so the first call already returns the second
            // entry.
            assertEquals("unexpected data", "line 2", reader.readLine());
            assertEquals("unexpected data", "line 4", reader.readLine());
            assertNull("No more lines in file -- should be null", reader.readLine());
        } finally {
            DestinyFileHelper.closeNoThrow(reader);
            FileHelper.deleteNoThrow(fp);
        }
    }

    public static void main(String[] args)
    {
        String[] testCaseName = new String[1];
        testCaseName[0] = DolphinReaderTest.class.getName();
        // Runs this class through DestinyTestRunner, which is given its fully qualified name.
        DestinyTestRunner.main(testCaseName);

    }
}
