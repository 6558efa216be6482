/*
 * Checks that UploadFileVO builds a JobFile from its stored paths and user file name through
 * getAsJobFile. The first test fills the VO from an existing JobFile's absolute and relative
 * paths. It expects the returned JobFile to carry the same paths, the user name and no action
 * errors. The second test sets only an absolute path to a freshly written temp file. It expects a
 * JobFile that exists on disk and carries the user name, then deletes both files.
 */
package com.lanvalix.fsc.destiny.client.common.data;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.util.data.JobFile;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;

/**
 * Test of the UploadFileVO.
 *
 */
public class UploadFileVOTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    private static final String USER_FILENAME = "myfilename.txt";
    
    /**
     * Constructor for UploadFileVOTest.
     * 
     * @param name
     */
    public UploadFileVOTest(final String name) {
        super(name);
    }
    
    /**
     * Make sure the GetAsJobFile works with a simple 2 param constructor
     * @throws Exception
     */
    public void testGetAsJobFile() throws Exception{
        // The JobFile's absolute and relative paths feed the VO's four-argument constructor below,
        // so the test can compare them with what getAsJobFile returns; the last constructor
        // argument is passed as null.
        JobFile tempFile = new JobFile("insideDistrictResources.txt", USER_FILENAME);
     
        UploadFileVO vo = new UploadFileVO(tempFile.getAbsolutePath(), tempFile.getRelativePathFromDistrictResources(), USER_FILENAME, null);
        
        JobFile fromVO = vo.getAsJobFile();
        // Canonical paths are compared, so two spellings of the same file location still count as
        // equal.
        assertEquals("Absolute Path should match", tempFile.getCanonicalPath(), fromVO.getCanonicalPath());
        assertEquals("Relative Path should match", tempFile.getRelativePathFromDistrictResources(), fromVO.getRelativePathFromDistrictResources());
        assertEquals("User file name should match", USER_FILENAME, fromVO.getUserDefinedName());
        // Both the error collection and hasActionErrors are checked, because a VO built this way
        // is expected to report no problems either way.
        assertTrue("Actionerrors should be empty", vo.getErrors().isEmpty());
        assertFalse("Actionerrors should be empty", vo.hasActionErrors());
        
    }
    
    /**
     * Make sure the GetAsJobFile works and will clone a file
     * @throws Exception
     */
    public void testGetAsJobFileWillCloneIfNeeded() throws Exception{
        File tempFile = null;
        JobFile fromVO = null;
        // The finally block deletes both files even when an assertion fails; fromVO is still null
        // if getAsJobFile throws, and it is passed to deleteNoThrow regardless.
        try {
            tempFile = FileHelper.createTempFileFromString("this is bogus", "windows-1252");

            // Only the absolute path and user file name are set here, with no relative path,
            // unlike the constructor call in the first test.
            UploadFileVO vo = new UploadFileVO();
            vo.setAbsoluteUploadFileName(tempFile.getAbsolutePath());
            vo.setFileName(USER_FILENAME);
            
            fromVO = vo.getAsJobFile();
            // assertNotSame compares the two String objects by reference, not by their text.
            assertNotSame("File should have been cloned", tempFile.getCanonicalPath(), fromVO.getCanonicalPath());
            assertEquals("User file name should match", USER_FILENAME, fromVO.getUserDefinedName());
            assertTrue("Cloned file should exist", fromVO.exists());
        } finally {
            FileHelper.deleteNoThrow(tempFile);
            FileHelper.deleteNoThrow(fromVO);
            
        }
    }
    
      
    /**
     * The main program for the UploadFileVOTest class.
     *
     * @param args The command line arguments
     */
    public static void main(final String[] args) {
        // Logging is set to WARN only when the class is started from the command line, before the
        // runner is invoked.
        DestinyConfigurator.configure(Level.WARN);
        final String[] testCaseName = {UploadFileVOTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Standard suite() method. 
     * 
     * @return Test or TestSuite
     */
    public static Test suite() {        
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        //Note:  use different tests based on the test type specified.
        if ((testType != null) ||
                (newSuite == null) ||
                (newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(UploadFileVOTest.class);
       }
       return newSuite;
    }
}
