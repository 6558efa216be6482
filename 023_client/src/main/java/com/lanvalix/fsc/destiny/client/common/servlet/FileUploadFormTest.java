package com.lanvalix.fsc.destiny.client.common.servlet;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.DestinyFileHelper;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.struts.upload.FormFile;

/**
 * Test class for FileUploadForm.
 */
public final class FileUploadFormTest extends DestinyTestCase {
	
	/** Constant used to identify the TEST_ALL test */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
	/** static test setup and destroy routines */
	private static BaseTestSetup setup = null;
	
	/** constructor */
    public FileUploadFormTest (String testName) {
        super(testName);        
    }

	/** 
	 * sets up a self-consistent testing environment 
	 */
    public void setUp() throws Exception {
        super.setUp();
    }

	/** 
	 * tears down environment established for testing 
	 */
    public void tearDown() throws Exception {
        super.tearDown();
    }
    
	/**
	 * Tests that an uploaded file is written to disk under the form's base path.
	 * @throws Exception
	 */
	public void testWriteFile() throws Exception {
		// Uses the site from the shared setup, so no site fixture has to be added or removed.
		Long siteID = setup.getSiteID();	// no need to create test site
		FileUploadForm form = new FileUploadForm();
		SessionStoreProxy store = setup.getDestinyAdminSessionStore();
		File outputPath = new File(URLHelper.getAbsoluteReportOutputPath(siteID));
		
		form.setBasePath(outputPath.getAbsolutePath());
		// If the directory doesn't exist yet, make sure it is there
		outputPath.mkdirs();
		// The image is located as a resource, possibly inside a JAR; an empty name means it was
		// not found.
		String fileName = DestinyFileHelper.locateResource (FileUploadFormTest.class,"com/lanvalix/fsc/destiny/client/common/data/FileUploadFormTest-image.jpg" );
		assertTrue ("Couldn't get the import file out of the JAR", !StringHelper.isEmpty(fileName));
		// The resource is copied to a temp file because MockFormFile.destroy deletes its backing
		// file, and the copy is disposable.
		File testFile = File.createTempFile("testWriteFile", ".jpg");
		form.setBasePath(URLHelper.getAbsoluteReportOutputPath(siteID));
		testFile.deleteOnExit();
		FileHelper.copyFile (fileName, testFile.getAbsolutePath());
		assertTrue ("Test file should exists", testFile.exists());
	    
		FormFile formFile = new MockFormFile (testFile.getAbsolutePath());
		form.writeFileToDisk(store, formFile);
	    // Base path and saved file name are joined with no separator added here.
	    File outFile = new File (form.getBasePath() + form.gimmeSavedFilename());
	    outFile.deleteOnExit();
	    assertTrue ("New File does not exist", outFile.exists());
	}
	
	/**
	 * Basic mock FormFile implementation that uses the filesystem as it's backing. 
	 */
	private static final class MockFormFile implements FormFile {
		/**
		 * contentType and fileSize are stored, but getContentType always returns null and
		 * getFileSize reads the file's current length.
		 */
		private String fileName = null;
		private String contentType = null;
		private int fileSize = 0;
		
		public MockFormFile (String fileName)
		{
			setFileName(fileName);
		}
		
		public void destroy() {
			new File (fileName).delete();			
		}

		public String getContentType() {
			return null;
		}

		public byte[] getFileData() throws FileNotFoundException, IOException {
			return FileHelper.getContentsFromBinaryFile(new File (fileName));
		}

		public String getFileName() {
			return fileName;
		}

		public int getFileSize() {
			return (int) new File (fileName).length();
		}

		public InputStream getInputStream() throws FileNotFoundException,
				IOException {
			return new FileInputStream (new File (fileName));
		}

		public void setContentType(String contentType) {
			this.contentType = contentType;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
			// The cast to int truncates the length of files of 2 GB or more.
			fileSize = (int) new File (fileName).length();
		}

		public void setFileSize(int fileSize) {
			this.fileSize = fileSize;
		}		
	}
	
	/**
	 * Runs the tests of this class
	 */
	public static void main(String[] args) {
		DestinyConfigurator.configure ();
        String[] testCaseName = {FileUploadFormTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Builds up the test suite to run
	 * @return the test setup wrapping the suite
	 */
	public static Test suite () {
		final String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		newSuite.addTest(new FileUploadFormTest ("testWriteFile"));
		
		// The suite already holds testWriteFile, so getSpecificTestMethods replaces it only when
		// test_type is set.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods (FileUploadFormTest.class);
		}
		
		setup = new BaseTestSetup (newSuite);
		
		return setup;		
	}
}
