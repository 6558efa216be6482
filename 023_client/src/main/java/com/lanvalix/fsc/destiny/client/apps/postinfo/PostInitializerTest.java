/*
 * Tests PostInitializer's loadProperties and parseArguments by checking what they leave in the
 * static PostAppInfo state. setUp and tearDown reset that state, and each argument case resets it
 * again, so every check starts from empty values. The property test uses a file named
 * override.properties in the working directory and deletes it afterwards.
 */
package com.lanvalix.fsc.destiny.client.apps.postinfo;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class PostInitializerTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final boolean RUNS_STANDALONE = true;
	
	private static BaseTestSetup setup = null;
	
	public PostInitializerTest(String testName)
	{
		super(testName);
	}

	public void setUp() throws Exception
	{
		PostAppInfo.reset();
		super.setUp();
	}

	public void tearDown() throws Exception
	{
		PostAppInfo.reset();
		super.tearDown();
	}

	public void testLoadProperties() throws Exception
	{
		PostInitializer pi = new PostInitializer();
		File overrideProperties = null;
		File temp = null;
		
		try
		{
			// Relative path, so the file lands in the current working directory; the delete below
			// makes sure the first load finds no file.
			overrideProperties = new File("override.properties");
			
			//Test to make sure nothing blows
			overrideProperties.delete();
			// With the file missing, loading must still leave a non-null, empty property set
			// rather than throwing.
			pi.loadProperties(overrideProperties);
			assertNotNull(PostAppInfo.getOverrideProperties());
			assertEquals(0, PostAppInfo.getOverrideProperties().size()); //No properties should be loaded
			
			temp = FileHelper.createTempFileFromString("KEY=VALUE", "windows-1252");
			// Renaming the temp file into place gives the same path one KEY entry, so the second
			// load is expected to report a size of one.
			temp.renameTo(overrideProperties);
			
			//Load a property to make sure wrapper works
			pi.loadProperties(overrideProperties);
			assertNotNull(PostAppInfo.getOverrideProperties());
			assertEquals(1, PostAppInfo.getOverrideProperties().size());
		}
		finally
		{
			FileHelper.deleteNoThrow(overrideProperties);
			// temp is also deleted in case the rename did not happen and the temp file is still on
			// disk.
			FileHelper.deleteNoThrow(temp);
		}
	}
	
	public void testParseArguments() throws Exception
	{
		// Blank, empty, unknown or malformed input must leave every value null and skipupload
		// false.
		String[] args = {""};
		validatePostAppInfoValues(args, null, null, null, false);
			
		args = new String[]{"-skipupload", "true"};
		validatePostAppInfoValues(args, null, null, null, true);
			
		args = new String[]{};
		validatePostAppInfoValues(args, null, null, null, false);
			
		args = new String[]{" "};
		validatePostAppInfoValues(args, null, null, null, false);
		
		args = new String[]{"-2"};
		validatePostAppInfoValues(args, null, null, null, false);
		
		// A value attached with = is not accepted; the reason comes from the separate token after
		// -reasonCode.
		args = new String[]{"-reasonCode="};
		validatePostAppInfoValues(args, null, null, null, false);
		
		args = new String[]{"-reasonCode ="};
		validatePostAppInfoValues(args, null, null, null, false);
		
		args = new String[]{"-reasonCode", "because"};
		validatePostAppInfoValues(args, null, null, "because", false);
		
		// An extra trailing token is ignored, and a value containing spaces is kept whole.
		args = new String[]{"-reasonCode", "because", "invalid"};
		validatePostAppInfoValues(args, null, null, "because", false);
		
		args = new String[]{"-reasonCode", "because i said so"};
		validatePostAppInfoValues(args, null, null, "because i said so", false);
		
		// Flag names match regardless of case, and the order of the flags does not change the
		// result.
		args = new String[]{"-SApaSSword", "stuffy2", "-reasonCode", "because i said so"};
		validatePostAppInfoValues(args, null, "stuffy2", "because i said so", false);
		
		args = new String[]{"-serverLogDATE", "3/20/2008", "-SApaSSword", "stuffy2", "-reasonCode", "because i said so"};
		validatePostAppInfoValues(args, "3/20/2008", "stuffy2", "because i said so", false);
		
		args = new String[]{"-serverLogDATE", "3-20-2008", "-SApaSSword", "stuffy2", "-reasonCode", "because i said so"};
		validatePostAppInfoValues(args, "3-20-2008", "stuffy2", "because i said so", false);

		args = new String[]{"-SApaSSword", "stuffy2", "-serverLogDATE", "3-20-2008", "-reasonCode", "because i said so"};
		validatePostAppInfoValues(args, "3-20-2008", "stuffy2", "because i said so", false);
		
		// Surrounding spaces on flags and values are trimmed, e.g. "3/20/2008 " is stored as
		// "3/20/2008".
		args = new String[]{" -serverLogDATE", "3/20/2008 ", " -SApaSSword", "stuffy2 ", "      -reasonCode", "because i said so           "};
		validatePostAppInfoValues(args, "3/20/2008", "stuffy2", "because i said so", false);
		
		// skipupload is true for "tRue" but stays false for "whatever", so only true in any case
		// enables it.
		args = new String[]{" -serverLogDATE", "3/20/2008 ", " -SApaSSword", "stuffy2 ", "      -reasonCode", "because i said so           ", "-skipupload", "tRue"};
		validatePostAppInfoValues(args, "3/20/2008", "stuffy2", "because i said so", true);
		
		args = new String[]{" -serverLogDATE", "3/20/2008 ", " -SApaSSword", "stuffy2 ", "      -reasonCode", "because i said so           ", "-skipupload", "whatever"};
		validatePostAppInfoValues(args, "3/20/2008", "stuffy2", "because i said so", false);
	}
	
	private void validatePostAppInfoValues(String[] args, String expServerLogDate, String expSaPassword, String expReason, boolean expSkipUpload) throws Exception
	{
		PostInitializer pi = new PostInitializer();
		// Each case uses a fresh PostInitializer and reads the results back through the static
		// PostAppInfo getters.
		pi.parseArguments(args);
		
		assertEquals("serverlog", expServerLogDate, PostAppInfo.getServerLogDateParam());
		assertEquals("password", expSaPassword, PostAppInfo.getSaPassword());
		assertEquals("reason", expReason, PostAppInfo.getReasonCodeParam());
		assertEquals("skipupload", expSkipUpload, PostAppInfo.isSkipUploadParam());
		
		// Resetting here gives the next case an empty state, so its expected nulls are not met by
		// values left from this case.
		PostAppInfo.reset();
	}
	
	public static void main(String[] args)
	{
		DestinyConfigurator.configure();
		String[] testCaseName = new String[]{PostInitializerTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}
	
	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		
		// With this one test added, the suite keeps only testParseArguments unless test_type is
		// set, in which case getSpecificTestMethods supplies the tests instead.
		newSuite.addTest(new PostInitializerTest("testParseArguments"));
		
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
			newSuite = DestinyTestCase.getSpecificTestMethods(PostInitializerTest.class);
		}
		
		setup = new BaseTestSetup(newSuite);
		return setup;
	}
}
