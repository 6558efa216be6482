package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * Test for com.lanvalix.fsc.destiny.util.DestinyFileHelper
 *
 * @see DestinyFileHelper
 */

public class DestinyFileHelperTest extends DestinyTestCase
{
	/**
	 * This logger is passed to the folder create and delete helpers under test.
	 */
	static Logger logger = Logger.getLogger(DestinyFileHelperTest.class);

	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	public static final String MY_JAR_FILE = "util.jar";

	/**
	 * Creates a new instance of DestinyFileHelperTest.
	 *
	 * @param Name_ the name of the test case
	 */
	public DestinyFileHelperTest(String Name_)
	{
		super(Name_);
	}

	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception
	{
		super.tearDown();
	}	  
	
	/**
	 * tests call to copyDirectoryTree(String sourceDir, String targetDir, boolean zipFIles) when the source directory does not exist
	 * @throws Exception
	 */
	public void testCopyDirectoryTreeThatDoesNotExist() throws Exception
	{
		// The name contains spaces and is not expected to exist. copyDirectoryTree must report a
		// missing source as BaseException.
		final String FNAME = "kajsdhfljahsdlkjhkweufhkasd k ksjdh kfhasdfh k81723981723 qjsh kajshd kajshd kjah 2khj ";
		try
		{
			//source tree
			DestinyFileHelper.copyDirectoryTree(FNAME, FileHelper.getTmpDir() + "dan", false);			
			fail("Should've caught a BaseException");							
		}
		catch (BaseException ex)
		{
			//should hit this catch statement
		}
	}

	/**
	 * test call to copyDirectoryTree(String sourceDir, String targetDir, boolean zipFIles)
	 */
	public void testCopyDirectoryTree() throws Exception
	{
		// Random suffixes keep the source and destination trees of separate runs from colliding
		// with leftovers.
		final String SRC_TREE = FileHelper.getTmpDir() + "src" + RandomHelper.getPathnameChars(3);
		final String SUBDIR = "/brian";
		final String DEST_TREE = FileHelper.getTmpDir() + "dest" + RandomHelper.getPathnameChars(3);
		final String FILE_NAME = RandomHelper.getPathnameChars(8);

		try
		{
			//source tree
			File sourceTree = new File(SRC_TREE + SUBDIR);
			sourceTree.mkdirs();
			// createTempFile adds random characters to the prefix, so the expected path below is
			// built from file.getName() rather than FILE_NAME.
			File file = File.createTempFile(FILE_NAME, "", sourceTree);

			DestinyFileHelper.copyDirectoryTree(SRC_TREE, DEST_TREE, false);

			File destTree = new File(DEST_TREE);
			assertTrue(destTree.exists());

			// The copy must keep the /brian subdirectory under the destination root.
			File destFile = new File(DEST_TREE + SUBDIR + "/" + file.getName());
			assertTrue( destFile.exists());
		}
		finally
		{
			//clean up the directory and all of the files under it
			FileHelper.deleteDirectoryAndContents(SRC_TREE);
			FileHelper.deleteDirectoryAndContents(DEST_TREE);
		}
	}

	/**
	 * test call to createVisualSearchFiles
	 */
	public void testCreateVisualSearchFiles() throws Exception
	{
		// The actual checks run inside the facade bean. This test fails only if that remote call
		// throws.
		UtilTestFacade facade = (UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class);
		facade.remoteTestCreateVisualSearchFiles();
	}

	/**
	 * test call to deleteVisualSearchFiles
	 */
	public void testDeleteVisualSearchFiles() throws Exception
	{
		UtilTestFacade facade = (UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class);
		facade.remoteTestDeleteVisualSearchFiles();
	}

	/**
	 * test call to untarFile with no set filter
	 */
	public void testUntarFile() throws Exception
	{
		// The target is an absolute directory at the filesystem root, so the test needs write
		// access there. Both untar tests use this same directory and remove it afterwards.
		final String TEMP_DIRECTORY_NAME = "/testUntarFileDir";
		// The "/test" entry checks that the directory itself was created, not only the file inside
		// it.
		final String[] VALIDATE_FILES = {"/test", "/test/inner.txt", "/outer.txt", "/hello.txt"};

		// The class loader's location is where the jarred test.tar file is, so ask it where it is
		String inputFile = DestinyFileHelper.locateResource(this.getClass(),
				"com/lanvalix/fsc/destiny/util/data/test.tar");

		try
		{
			// A null filter extracts every entry in the archive.
			DestinyFileHelper.untarFile(inputFile, TEMP_DIRECTORY_NAME, null);

			for (int index = 0; index < VALIDATE_FILES.length; index++)
			{
				File assertFile = new File(TEMP_DIRECTORY_NAME + VALIDATE_FILES[index]);

				assertTrue(VALIDATE_FILES[index] + " not found.",
					assertFile.exists() == true);
			}

			// hello.txt is read as windows-1252, and only its first line is compared.
			BufferedReader r = FileHelper.getNewBufferedReader(TEMP_DIRECTORY_NAME +
					File.separatorChar + "hello.txt", "windows-1252");

			String text = r.readLine();
			assertEquals("This is a test message.", text);
		}
		finally
		{
			// Clean up the directory and all of the files under it
			FileHelper.deleteDirectoryAndContents(TEMP_DIRECTORY_NAME);
		}
	}

	/**
	 * test call to untarFile with a filter
	 */
	public void testUntarFileFilteredList() throws Exception
	{
		final String TEMP_DIRECTORY_NAME = "/testUntarFileDir";
		// Filter entries are relative to the archive with no leading slash. VALIDATE_FILES are
		// appended to the target directory and so start with one.
		final String[] GET_FILES = {"test/inner.txt", "hello.txt"};
		final String[] VALIDATE_FILES = {"/test/inner.txt", "/hello.txt"};
		final String[] INVALID_FILES = {"/outer.txt"};
		String inputFile = DestinyFileHelper.locateResource(this.getClass(),
				"com/lanvalix/fsc/destiny/util/data/test.tar");

		try
		{
			DestinyFileHelper.untarFile(inputFile, TEMP_DIRECTORY_NAME, GET_FILES);

			for (int index = 0; index < VALIDATE_FILES.length; index++)
			{
				File assertFile = new File(TEMP_DIRECTORY_NAME + VALIDATE_FILES[index]);

				assertTrue(VALIDATE_FILES[index] + " not found.",
					assertFile.exists() == true);
			}

			// outer.txt is not in the filter, so it must not be extracted.
			for (int index = 0; index < INVALID_FILES.length; index++)
			{
				File assertFile = new File(TEMP_DIRECTORY_NAME + INVALID_FILES[index]);

				assertTrue(INVALID_FILES[index] + " should not be found.",
					assertFile.exists() != true);
			}
		}
		finally
		{
			// Clean up the directory and all of the files under it
			FileHelper.deleteDirectoryAndContents(TEMP_DIRECTORY_NAME);
		}
	}

	/**
	 * test call to removeAllFilesStartingWith
	 */
	public void testRemoveAllFilesStartingWith() throws Exception
	{
		//a directory that doesn't exist
		DestinyFileHelper.removeAllFilesStartingWith("aseflkjhaslkjdf does not exist", " asdfasdf a");

		final String PATH = FileHelper.getTmpDir() + "testRemove" +
			RandomHelper.getPathnameChars(7);

		File dir = new File(PATH);
		FileOutputStream stream1 = null;
		FileOutputStream stream2 = null;

		try
		{
			dir.mkdirs(); //create the dir
			// Once PATH exists, a call naming another, missing directory must still not throw.
			DestinyFileHelper.removeAllFilesStartingWith("aseflkjhaslkjdf does not exist", " asdfasdf a");

			//we don't actually care what's written to these files.
			//it's just so that we have something to write to.
			stream1 = new FileOutputStream(PATH + "/abc.2");
			stream1.write(20);
			stream1.close();

			stream2 = new FileOutputStream(PATH + "/zzabc.2");
			stream2.write(20);
			stream2.close();

			File file1 = new File(PATH + "/abc.2");
			File file2 = new File(PATH + "/zzabc.2");

			//a prefix that matches nothing
			DestinyFileHelper.removeAllFilesStartingWith(PATH, "dd");
			// "dd" matches neither file, so both must remain.
			assertTrue(file1.exists());
			assertTrue(file2.exists());

			//test a letter
			DestinyFileHelper.removeAllFilesStartingWith(PATH, "a");
			// "a" matches abc.2 but not zzabc.2, so matching is on the start of the name, not on a
			// substring.
			assertTrue("file1 should be gone", !file1.exists());
			assertTrue(file2.exists());

			//test an empty string
			DestinyFileHelper.removeAllFilesStartingWith(PATH, "");
			// An empty prefix matches every file, so zzabc.2 must go too.
			assertTrue("file2 should be gone", !file2.exists());
		}
		finally
		{
			FileHelper.deleteNoThrow(PATH);
		}
	}

	/**
	 * Test getPropertiesFromFile in DestinyFileHelper
	 */
	public void testGetPropertiesFromFile() throws Exception
	{
		// deleteOnExit removes the file when the JVM exits, not when this test ends.
		File testPropsFile = File.createTempFile("proptest", ".properties");
		// The file uses LF line endings and windows-1252, with a trailing newline after p5.
		FileHelper.write("p1=v1\np2=v2\np3=v3\np4=v4\np5=v5\n", testPropsFile, "windows-1252",false);
		testPropsFile.deleteOnExit();
		Properties props = DestinyFileHelper.getPropertiesFromFile(testPropsFile);
		assertEquals("p1", "v1", props.getProperty("p1"));
		assertEquals("p2", "v2", props.getProperty("p2"));
		assertEquals("p3", "v3", props.getProperty("p3"));
		assertEquals("p4", "v4", props.getProperty("p4"));
		assertEquals("p5", "v5", props.getProperty("p5"));
	}

	/**
	 * test copyResource
	 */
	public void testCopyResource() throws Exception
	{
		//The source resource
		File file = File.createTempFile("testCopyResource", ".tmp");
		FileOutputStream fos = new FileOutputStream(file);

		try
		{
			//some data
			fos.write(new byte[] {97, 98} );
		}
		finally
		{
			// Closing the stream before the copy ensures both bytes are on disk.
			fos.close();
		}

		//Create the dest file
		File destinationFile = File.createTempFile("testDestinationFile", ".tmp");

		//make the copy
		DestinyFileHelper.copyResource(file.toURI().toURL(), destinationFile, true);

		//check the dest file
		destinationFile.exists();
		// destinationFile already existed, empty, before the copy, so the copy must write over it.
		// Exactly the two source bytes, 97 and 98, must come back.
		FileInputStream ios = new FileInputStream(destinationFile);
		byte b[] = new byte[2];

		assertEquals("The number of bytes we started with should be in the dest file", 2,
			ios.read(b));

		assertEquals("The bytes we started with should be in the dest file", 97, b[0]);
		assertEquals("The bytes we started with should be in the dest file", 98, b[1]);
	}
	

	/**
	 * Test deleteDistrictResourcesFolders in DestinyFileHelper
	 */
	public void testDeleteDistrictResourcesFolders() throws Exception
	{
		// The base folder has no random suffix and is shared by three tests, which rely on each
		// finally block deleting it.
		String baseFolder = FileHelper.getTmpDir() + "dbinitTest";
		//Create the folders to be deleted
		String[] dirsToDelete = { baseFolder+"/images/patrons/", 
								  baseFolder+"/images/logos/", 
								  baseFolder+"/import", 
							      baseFolder+"/export", 
							      baseFolder+"/output", 
		                          baseFolder+"/images/visualsearch/",
								  baseFolder+"/images/materialtype/",
								  baseFolder+"/indexes/patron",
								  baseFolder+"/indexes/marc"
							    };
		try
		{
			//Create the folders
		   	for (int i = 0; i < dirsToDelete.length; i++)
		   	{
		   		// Each path's parents do not exist yet, so createAndTestFolder must create the
		   		// whole chain.
		   		DestinyFileHelper.createAndTestFolder(logger, "test",dirsToDelete[i], "Dir " + dirsToDelete[i]);
		   	}
		   	
			DestinyFileHelper.deleteDistrictResourcesFolders(logger, "test",baseFolder);
			
			//Test to see if directories were deleted
			for (int i = 0; i < dirsToDelete.length; i++)
		   	{
		   		// All nine must be gone, including the indexes folders that
		   		// createDistrictResourcesFolders does not create.
		   		assertFalse("Directory should NOT exist! "+dirsToDelete[i], new File(dirsToDelete[i]).exists());
		   	}
		}
		finally
		{
			FileHelper.deleteDirectoryAndContents(baseFolder);
		}
	}

	
	/**
	 * Test deleteDigitalResourcesFolders in DestinyFileHelper
	 */
	public void testDeleteDigitalResourcesFolders() throws Exception
	{
		String baseFolder = FileHelper.getTmpDir() + "dbinitTest";
		
		try
		{
			//Create the folders to be deleted
		   	DestinyFileHelper.createAndTestFolder(logger, "test",baseFolder+"/digitalResources/", "Dir " + "/digitalResources/");
			DestinyFileHelper.deleteDigitalResourcesFolders(logger, "test",baseFolder);
			assertFalse("Directory should NOT exist! "+"/digitalResources/", new File(baseFolder+"/digitalResources/").exists());
		}
		finally
		{
			FileHelper.deleteDirectoryAndContents(baseFolder);
		}
	}
	
	
	
	
	/**
	 * Test getPropertiesFromFile in DestinyFileHelper, loading by file name,
	 * with files that use different line terminations.
	 */
	public void testLoadPropertiesWithProperEncodingVariousLineTermination() throws Exception
	{
		// Each variant has an empty line between prop3 and prop4 and no terminator after the last
		// entry. prop4 must still load in every case.
		final String[] PROP_LIST = { 
									"prop=123\nprop2=ABC\nprop3=DEF\n\nprop4=GHI", //LF
									"prop=123\rprop2=ABC\rprop3=DEF\r\rprop4=GHI", //CR
									"prop=123\r\nprop2=ABC\r\nprop3=DEF\r\n\r\nprop4=GHI" //CRLF
								   }; 
		for (int i = 0; i < PROP_LIST.length; i++)
		{
			File testPropsFile = File.createTempFile("proptest", ".properties");
			FileHelper.write(PROP_LIST[i], testPropsFile, "windows-1252",false);
			testPropsFile.deleteOnExit();
			
			// This uses the overload that takes a path string rather than a File.
			Properties props = DestinyFileHelper.getPropertiesFromFile(testPropsFile.getAbsolutePath());
			assertEquals("prop", "123", props.getProperty("prop"));
			assertEquals("prop2", "ABC", props.getProperty("prop2"));
			assertEquals("prop3", "DEF", props.getProperty("prop3"));
			assertEquals("prop4", "GHI", props.getProperty("prop4"));
		}
	}
	
	
	/**
	 * Test createDistrictResourcesFolders in DestinyFileHelper
	 */
	public void testCreateDistrictResourcesFolders() throws Exception
	{
		String baseFolder = FileHelper.getTmpDir() + "dbinitTest";
		//Create the expected folders that should be created
		String[] expectedDirs = { baseFolder+"/images/patrons/", 
								  baseFolder+"/images/logos/", 
								  baseFolder+"/import", 
								  baseFolder+"/export", 
								  baseFolder+"/output", 
								  baseFolder+"/images/materialtype/",
								  baseFolder+"/images/visualsearch/"
								}; 
		// The indexes folders must not be created by createDistrictResourcesFolders.
		String[] dirsThatShouldNotBeThere = { baseFolder+"/indexes/patron",
											  baseFolder+"/indexes/marc"};
		try
		{
			//call the create on create folders
			DestinyFileHelper.createDistrictResourcesFolders(logger, "test",baseFolder);

			for (int i=0; i < expectedDirs.length; i++)
			{
				assertTrue("Directory should exist! "+expectedDirs[i], new File(expectedDirs[i]).exists());
			}

			for (int i=0; i < dirsThatShouldNotBeThere.length; i++)
			{
				assertFalse("Directory should NOT exist! "+dirsThatShouldNotBeThere[i], new File(dirsThatShouldNotBeThere[i]).exists());
			}
		}
		finally
		{
			FileHelper.deleteDirectoryAndContents(baseFolder);
		}
	}
	

	/**
	 * Test getPropertiesFromFile in DestinyFileHelper when there are values with unicode escaped sequences
	 */
	public void testLoadPropertiesWithUnicodeEscapedSequences() throws Exception
	{
		final String PROP_DATA = "prop=\\u00fd\\u015f\nprop2=ABC\nprop3=DEF\n\nprop4=GHI";

		File testPropsFile = File.createTempFile("proptest", ".properties");
		FileHelper.write(PROP_DATA, testPropsFile, "windows-1252", false);
		testPropsFile.deleteOnExit();

		Properties props = DestinyFileHelper.getPropertiesFromFile(testPropsFile.getAbsolutePath());
		assertEquals("prop", "\u00fd\u015f", props.getProperty("prop"));
		assertEquals("prop2", "ABC", props.getProperty("prop2"));
		assertEquals("prop3", "DEF", props.getProperty("prop3"));
		assertEquals("prop4", "GHI", props.getProperty("prop4"));
	}
	
	/**
	 * Runs this particular test from command line
	 */
	public static void main(String[] args)
	{
		DestinyConfigurator.configure();
		String[] testCaseName = { DestinyFileHelperTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Builds the suite of test methods to run.
	 *
	 * @return the test suite
	 */
	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// newSuite is freshly built and empty, so this condition always holds and the suite always
		// comes from getSpecificTestMethods.
		if ((testType != null) ||
				(newSuite == null) || (newSuite.countTestCases() < 1))
		{
			newSuite = getSpecificTestMethods(DestinyFileHelperTest.class);
		}
		return newSuite;
	}
}
