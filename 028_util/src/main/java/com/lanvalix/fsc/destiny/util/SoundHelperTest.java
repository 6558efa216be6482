/*
 * Tests for SoundHelper's audio validation, format conversion and upload handling, run against
 * audio files bundled under UTIL_DATA and against temp files. The site-based tests create a site
 * through the shared setup, call normalizeForDestiny and sometimes saveUploadedSounds, check the
 * expected files in the site's sound folder, and then remove the site and delete the files in a
 * finally block. The static setup field is assigned only in suite(), so those tests need the class
 * to be run through suite(); otherwise setup is still null when addSite is called.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;

import javax.sound.sampled.AudioFileFormat.Type;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

import junit.framework.Test;
import junit.framework.TestSuite;

public class SoundHelperTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Resource folder prefix; each test joins it with one of the file names below and resolves the
	 * result relative to this class with DestinyFileHelper.locateResource.
	 */
	public static final String UTIL_DATA = "com/lanvalix/fsc/destiny/util/data/";
	public static final String VALID_AU_AUDIO = "validAudio.au";
	public static final String VALID_WAV_AUDIO = "validAudio.wav";
	public static final String UNSUPPORTED_AIFF_AUDIO = "unsupportedAudio.aiff";
	/**
	 * A valid .au clip longer than the 2 second limit, so it should fail only the duration check.
	 */
	public static final String TOO_LONG_AU_AUDIO = "audioTooLong.au";
      
   // u-law encoded sample
   public static final String ULAW_AUDIO = "ulaw.au";
   
   // a-law encoded sample
   public static final String ALAW_AUDIO = "alaw.au";

   
	/**
	 * Holds the UtilTestSetup wrapper built in suite(); the tests call addSite on it to create a
	 * site to work in.
	 */
	private static UtilTestSetup setup = null;

	/**
	 * Constructor
	 * 
	 */
	public SoundHelperTest(String name)
	{
		super(name);
	}

	/**
	 * Plain text written to a temp file should be rejected with the general conversion message,
	 * which names both accepted formats and the duration limit.
	 */
	public void testNonAudioFileDoesNotWork() throws Exception
	{
		// non audio file.
		File invalidFile = FileHelper.createTempFileFromString("I AM NOT AUDIO","windows-1252");
		String message = SoundHelper.validateAudioFile(invalidFile);
		assertNotNull(message);
		assertEquals("Unable to convert uploaded sound file. Sound file must be in .wav or .au format and cannot exceed 2 seconds in duration.",message);
	}

	/**
	 * A path that does not exist gets its own short message rather than the general conversion
	 * message checked above.
	 */
	public void testNonExistantFileDoesNotWork() throws Exception
	{
		// file that does not exist.
		File invalidFile = new File("i_am_not_a_file.au");
		String message = SoundHelper.validateAudioFile(invalidFile);
		assertNotNull(message);
		assertEquals("File does not exist",message);
	}
	
	/**
	 * A null result from validateAudioFile means the file passed; any string it returns is an
	 * error message.
	 */
	public void testValidAudioFile() throws Exception
	{
		String resourceFileName = DestinyFileHelper.locateResource(this.getClass(),UTIL_DATA + VALID_AU_AUDIO);
		File goodFile = new File(resourceFileName);
		String message = SoundHelper.validateAudioFile(goodFile);	
		assertNull("Got an unexpected error message: " + message,message);
	}

	public void testAudioFileIsLongerThanTwoSeconds() throws Exception
	{
		// .au file that is longer than 2 seconds.
		String resourceFileName = DestinyFileHelper.locateResource(this.getClass(),UTIL_DATA +  TOO_LONG_AU_AUDIO);
		File goodFile = new File(resourceFileName);
		String message = SoundHelper.validateAudioFile(goodFile);
		assertNotNull(message);
		assertEquals("Sound file cannot exceed 2 seconds in duration.",message);
	}

	/**
	 * Converts the valid .au clip into a temp .wav file.
	 */
	public void testConvertAUToWav() throws Exception
	{
		// auto convert valid .au file to .wav
		String resourceFileName = DestinyFileHelper.locateResource(this.getClass(),UTIL_DATA +  VALID_AU_AUDIO);
		File inFile = new File(resourceFileName);
		File outFile = FileHelper.createTempFile("testConvertAUToWav", ".wav");
		String error = SoundHelper.convertAudioFileFormat(inFile, outFile, Type.WAVE);
		assertNull("Got an unexpected error message: " + error, error);
		// AudioSystem reads the header of the written file, so this checks the real output format
		// and not just the ".wav" suffix.
		assertEquals(Type.WAVE,AudioSystem.getAudioFileFormat(outFile).getType());
	}

	/**
	 * Conversion to the same container type as the input is also expected to succeed and still
	 * write a readable AU file.
	 */
	public void testConvertAUToAU() throws Exception
	{
		// auto convert valid .au file to .au
		String resourceFileName = DestinyFileHelper.locateResource(this.getClass(),UTIL_DATA +  VALID_AU_AUDIO);
		File inFile = new File(resourceFileName);
		File outFile = FileHelper.createTempFile("testConvertAUToAU", ".au");
		String error = SoundHelper.convertAudioFileFormat(inFile, outFile, Type.AU);
		assertNull("Got an unexpected error message: " + error, error);
	    assertEquals(Type.AU,AudioSystem.getAudioFileFormat(outFile).getType());
	}

	public void testConvertWAVToAU() throws Exception
	{
		// auto convert valid .wav file to .au
		String resourceFileName = DestinyFileHelper.locateResource(this.getClass(),UTIL_DATA +  VALID_WAV_AUDIO);
		File inFile = new File(resourceFileName);
		File outFile = FileHelper.createTempFile("testConvertWAVToAU", ".au");
		String error = SoundHelper.convertAudioFileFormat(inFile, outFile, Type.AU);
		assertNull("Got an unexpected error message: " + error, error);
	    assertEquals(Type.AU,AudioSystem.getAudioFileFormat(outFile).getType());
	}

	/**
	 * The expected message is built from Type.AIFC's string form, so it follows whatever name that
	 * constant prints.
	 */
	public void testUnsupportedOutputTypeFileConversion() throws Exception
	{
		// try to auto convert the valid .wav file to .aifc - should fail because .aifc is not supported
		String resourceFileName = DestinyFileHelper.locateResource(this.getClass(),UTIL_DATA +  VALID_WAV_AUDIO);
		File inFile = new File(resourceFileName);
		File outFile = FileHelper.createTempFile("testUnsupportedOutputTypeFileConversion", ".aifc");
		String error = SoundHelper.convertAudioFileFormat(inFile, outFile, Type.AIFC);
		assertEquals("Conversion to " + Type.AIFC + " is not supported.",error);
	}

	/**
	 * The requested output is AU, yet the message names AIFF, the type of the input file, so the
	 * input format is what gets rejected here.
	 */
	public void testUnsupportedInputTypeFileConversion() throws Exception
	{
		// try to auto convert the valid .aiff file to .au - should fail because .aiff is not supported
		String resourceFileName = DestinyFileHelper.locateResource(this.getClass(),UTIL_DATA +  UNSUPPORTED_AIFF_AUDIO);
		File inFile = new File(resourceFileName);
		File outFile = FileHelper.createTempFile("testUnsupportedInputTypeFileConversion", ".au");
		String error = SoundHelper.convertAudioFileFormat(inFile, outFile, Type.AU);
		assertEquals("Conversion from " + Type.AIFF + " is not supported.",error);
	}

	public void testNormalizeAllIsWellAUForDestiny() throws Exception
	{
		// auto convert sound to upload to destiny.
		String resourceFileName = DestinyFileHelper.locateResource(this.getClass(),UTIL_DATA +  VALID_AU_AUDIO);
		File inFile = new File(resourceFileName);
		// These stay null if addSite throws, and the finally block still passes them on to the
		// cleanup calls.
		Long siteID = null;
		File expectedAU = null;
		File expectedWAV = null;
		try
		{
			siteID = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
			// The third argument is passed as 1 in every test here.
			String error = SoundHelper.normalizeForDestiny(inFile,siteID,new Long(1));
			assertNull("Got an unexpected error message: " + error, error);
			
			// normalizeForDestiny is expected to leave both an .au and a .wav copy named
			// "alliswellupload" in the site's sound folder. The path is joined with a backslash
			// separator.
			expectedAU = new File(URLHelper.getAbsoluteSoundPath(siteID) + "\\" + "alliswellupload.au"); 
			expectedWAV = new File(URLHelper.getAbsoluteSoundPath(siteID) + "\\" + "alliswellupload.wav");
			assertTrue("AU converted file @ [" + expectedAU.getAbsolutePath() + "] does not exist",expectedAU.exists());
			assertTrue("WAV converted file @ [" + expectedWAV.getAbsolutePath() + "] does not exist",expectedWAV.exists());
		}
		finally
		{
			// Removes the test site first, then deletes the generated files, even when an
			// assertion above failed.
			UtilTestSetup.removeSiteBackDoor(siteID);
			FileHelper.deleteNoThrow(expectedAU);
			FileHelper.deleteNoThrow(expectedWAV);
		}
	}
	
	/**
	 * After normalizing, saveUploadedSounds must return true and leave "alliswellcustom" .au and
	 * .wav files in the same sound folder.
	 */
	public void testSaveUploadedFiles() throws Exception
	{
		// auto convert sound to upload to destiny.
		String resourceFileName = DestinyFileHelper.locateResource(this.getClass(),UTIL_DATA +  VALID_AU_AUDIO);
		File inFile = new File(resourceFileName);
		Long siteID = null;
		File expectedAU = null;
		File expectedWAV = null;
		try
		{
			siteID = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
			String error = SoundHelper.normalizeForDestiny(inFile,siteID,new Long(1));
			assertNull("Got an unexpected error message: " + error, error);
			assertTrue(SoundHelper.saveUploadedSounds(siteID, new Long(1)));
			assertNull("Got an unexpected error message: " + error, error);

			// make sure all is well in destiny. 
			expectedAU = new File(URLHelper.getAbsoluteSoundPath(siteID) + "\\" + "alliswellcustom.au"); 
			expectedWAV = new File(URLHelper.getAbsoluteSoundPath(siteID) + "\\" + "alliswellcustom.wav");
			assertTrue("AU converted file @ [" + expectedAU.getAbsolutePath() + "] does not exist",expectedAU.exists());
			assertTrue("WAV converted file @ [" + expectedWAV.getAbsolutePath() + "] does not exist",expectedWAV.exists());
		}
		finally
		{
			UtilTestSetup.removeSiteBackDoor(siteID);
			FileHelper.deleteNoThrow(expectedAU);
			FileHelper.deleteNoThrow(expectedWAV);
		}
	}

	/**
	 * Checks that saving replaces files that are already in the folder instead of failing or
	 * keeping them.
	 */
	public void testSaveUploadedFilesOverwritesExistingFiles() throws Exception
	{
		// auto convert sound to upload to destiny.
		String resourceFileName = DestinyFileHelper.locateResource(this.getClass(),UTIL_DATA +  VALID_AU_AUDIO);
		File inFile = new File(resourceFileName);
		Long siteID = null;
		File expectedAU = null;
		File expectedWAV = null;
		try
		{
			siteID = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());

			// precreate the files to overwrite
			File outputDir = new File(URLHelper.getAbsoluteSoundPath(siteID));
			// The site's sound folder may not exist yet, and createNewFile needs the parent folder
			// to be there.
			outputDir.mkdirs();
			expectedAU = new File(outputDir, "alliswellcustom.au"); 
			expectedWAV = new File(outputDir, "alliswellcustom.wav");
			// These placeholders are empty files, so they would not pass the audio validation
			// below.
			expectedAU.createNewFile();
			expectedWAV.createNewFile();

			String error = SoundHelper.normalizeForDestiny(inFile,siteID,new Long(1));
			assertNull("Got an unexpected error message: " + error, error);
			assertTrue(SoundHelper.saveUploadedSounds(siteID, new Long(1)));

			// make sure all is well in destiny. 
			assertTrue("AU converted file @ [" + expectedAU.getAbsolutePath() + "] does not exist",expectedAU.exists());
			assertTrue("WAV converted file @ [" + expectedWAV.getAbsolutePath() + "] does not exist",expectedWAV.exists());

			// they should validate ok - make sure theyre overwritten
			error = SoundHelper.validateAudioFile(expectedAU);
			assertNull("Got an unexpected error message: " + error, error);
			error = SoundHelper.validateAudioFile(expectedWAV);
			assertNull("Got an unexpected error message: " + error, error);
		}
		finally
		{
			UtilTestSetup.removeSiteBackDoor(siteID);
			FileHelper.deleteNoThrow(expectedAU);
			FileHelper.deleteNoThrow(expectedWAV);
		}
	}
	
	public void testSaveUploadedFilesErrorsWhenFilesNotExist() throws Exception
	{
		// saving with an empty sound folder should fail.
		Long siteID = null;
		try
		{
			siteID = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
			File outputDir = new File(URLHelper.getAbsoluteSoundPath(siteID));
			// Deleting and then recreating the folder leaves it existing but empty, so there are
			// no uploaded files to save.
			FileHelper.deleteDirectoryAndContents(outputDir);
			outputDir.mkdirs();			
			// With nothing to save, saveUploadedSounds is expected to report failure by returning
			// false.
			assertFalse(SoundHelper.saveUploadedSounds(siteID, new Long(1)));
		}
		finally
		{
			UtilTestSetup.removeSiteBackDoor(siteID);
		}
	}
	
	/**
	 * A u-law encoded .au input converted to AU must come out as signed PCM, so the conversion
	 * changes the sample encoding and not only the container type.
	 */
	public void testConvertULAWtoPCMSigned() throws Exception
	{
	   String resourceFileName = DestinyFileHelper.locateResource(this.getClass(),UTIL_DATA +  ULAW_AUDIO);
      File inFile = new File(resourceFileName);
      File outFile = FileHelper.createTempFile("testConvertULAWtoPCMSigned", ".au");
      String error = SoundHelper.convertAudioFileFormat(inFile, outFile, Type.AU);
      assertNull("Unexpected error: " + error, error); 
      // Reads the encoding back from the written file's own header.
      AudioFormat fmt = AudioSystem.getAudioInputStream(outFile).getFormat();
      assertEquals("Should be PCM Signed encoding", AudioFormat.Encoding.PCM_SIGNED, fmt.getEncoding());
	}
	
	/**
	 * Same check as the u-law case, with an a-law encoded input.
	 */
	public void testConvertALAWtoPCMSigned() throws Exception
	{
       String resourceFileName = DestinyFileHelper.locateResource(this.getClass(),UTIL_DATA +  ALAW_AUDIO);
       File inFile = new File(resourceFileName);
       File outFile = FileHelper.createTempFile("testConvertALAWtoPCMSigned", ".au");
       String error = SoundHelper.convertAudioFileFormat(inFile, outFile, Type.AU);
       assertNull("Unexpected error: " + error, error); 
       AudioFormat fmt = AudioSystem.getAudioInputStream(outFile).getFormat();
       assertEquals("Should be PCM Signed encoding", AudioFormat.Encoding.PCM_SIGNED, fmt.getEncoding());
	}
	
	/**
	 * run me to test w/ the test runner
	 * 
	 * @param args
	 *            - not used
	 */
	public static void main(String args[])
	{
		String[] testCaseName =
			{ SoundHelperTest.class.getName() };
		// Runs only this class, by its fully qualified name, through the project's test runner.
		DestinyTestRunner.main(testCaseName);
		return;
	}

	/**
	 * Build up the suite of test methods, wrapped in the util test setup.
	 */
	public static Test suite()
	{
		// get the test type we're supposed to run.
		String testType = System.getProperty("test_type");

		// get the suite of tests
		TestSuite newSuite = new TestSuite();
		// build a class specific test suite
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
			// A new TestSuite holds no tests, so countTestCases() < 1 is true and this branch runs
			// every time, whatever the test_type property holds.
			newSuite = (TestSuite) getSpecificTestMethods(SoundHelperTest.class);
		}

		// add the setup/teardown methods
		setup = new UtilTestSetup(newSuite);
		return setup;
	}
}
