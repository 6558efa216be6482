package com.lanvalix.fsc.destiny.client.apps.postinfo;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeProperties;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.io.FileInputStream;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Checks how PostAppInfo override values are chosen: the post app info properties file, built in
 * defaults, and UpgradeInfo's upgrade properties once PostAppInfo has been reset.
 */
public final class OverridePropertiesTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final boolean RUNS_STANDALONE = true;
	
	private static BaseTestSetup setup = null;
	
	public OverridePropertiesTest(String testName)
	{
		super(testName);
	}

	public void setUp() throws Exception
	{
		super.setUp();
	}

	public void tearDown() throws Exception
	{
		super.tearDown();
	}
	
	//Test to verify that properties are pulled properly
	public void testGetProperty() throws Exception{
		PostInitializer pi = new PostInitializer();
		File overrideProperties = null;
		File upgradeOverrideProperties = null;
		File temp = null;
		try
		{
			// The tests reuse this fixed file name under the temp dir, and the finally blocks
			// delete it so the next run does not read it.
			overrideProperties = new File(FileHelper.getTmpDir() + "\\overridepropertiestest.properties");
			
			//Set the override properties
			temp = FileHelper.createTempFileFromString("KEY=VALUEFORPOSTAPPINFO", "windows-1252");
			// The content is written to a temp file, then moved to the fixed path that
			// loadProperties reads.
			temp.renameTo(overrideProperties);
			//Load the post app info properties
			pi.loadProperties(overrideProperties);
			
			//Check to make sure that when the upgrade properties are null,
			//we still get the post app info properties
			assertEquals("Wrong value returned.  Should have used value from postappinfo properties", "VALUEFORPOSTAPPINFO", PostAppInfo.getOverrideProperties().getSharedProperty("KEY"));
			
			//Set the upgrade properties
			upgradeOverrideProperties = new File(FileHelper.getTmpDir() + "\\upgradeOverridepropertiesSharedPropsTest.properties");
			//Delete junk from the previous run.  Note: the delete should occur
			//eventually.  This is ok, b/c it just means we will use values from the
			//postappinfo properties file for this test run
			upgradeOverrideProperties.delete(); 
			
			//Create fake upgrade properties
			temp = FileHelper.createTempFileFromString("KEY=VALUEFORUPGRADE", "windows-1252");
			temp.renameTo(upgradeOverrideProperties);
			
			//Set upgrade properties. 
			UpgradeProperties props = new UpgradeProperties(); 
			props.load(new FileInputStream(upgradeOverrideProperties));
			UpgradeInfo.setUpgradeProperties(props); 

			//Verify that the upgrade properties were properly set
			assertEquals("Upgrade properties was not properly initialized", "VALUEFORUPGRADE", UpgradeInfo.getUpgradeProperties().get("KEY"));

			//Verify that the post app info properties are still what is returned
			assertEquals("Wrong value returned. Should have used value from postappinfo properties", "VALUEFORPOSTAPPINFO", PostAppInfo.getOverrideProperties().getSharedProperty("KEY"));
			
			//PostAppInfo should look at upgrade properties now, reset to simulate a
			//new application run
			PostAppInfo.reset();
			
			//Verify that the upgrade properties were returned (and for the correct value!)
			assertEquals("Wrong value returned.Should have used value from upgradeinfo properties", "VALUEFORUPGRADE", PostAppInfo.getOverrideProperties().getSharedProperty("KEY"));
		}
		finally
		{
			FileHelper.deleteNoThrow(overrideProperties);
			FileHelper.deleteNoThrow(upgradeOverrideProperties);
			FileHelper.deleteNoThrow(temp);
		}
	}
	
	//Test to verify that upload file size is pulled properly from properties. 
	public void testGetMaxSizeUpload() throws Exception{
		PostInitializer pi = new PostInitializer();
		File overrideProperties = null;
		File upgradeOverrideProperties = null;
		File temp = null;
		try
		{
			// Requires that PostAppInfo holds no max upload size override when this test starts;
			// setUp in this class does not call PostAppInfo.reset.
			assertEquals(2097152L, PostAppInfo.getOverrideProperties().getMaxFileSizeUpload()); 
			
			overrideProperties = new File(FileHelper.getTmpDir() + "\\overridepropertiestest.properties");
			
			//Check value when it has been set in the post app info properties
			temp = FileHelper.createTempFileFromString("override.max.file.upload.size=300", "windows-1252");
			temp.renameTo(overrideProperties);
			pi.loadProperties(overrideProperties);
			assertEquals(300L, PostAppInfo.getOverrideProperties().getMaxFileSizeUpload());
			// Dropping the loaded post app info values lets the next assertion see the default.
			PostAppInfo.reset();
			
			//Now that the property isn't set, should return default. 
			{
				assertEquals("No properties are set, should return default", 2097152L, PostAppInfo.getOverrideProperties().getMaxFileSizeUpload());
			}
			
			//Check override value when value has been set
			upgradeOverrideProperties = new File(FileHelper.getTmpDir() + "\\upgradeOverridepropertiestest.properties");
			FileHelper.deleteNoThrow(overrideProperties);
			temp = FileHelper.createTempFileFromString("override.max.file.upload.size=1200", "windows-1252");
			temp.renameTo(upgradeOverrideProperties);
			UpgradeProperties props = new UpgradeProperties(); 
			props.load(new FileInputStream(upgradeOverrideProperties));
			UpgradeInfo.setUpgradeProperties(props); 

			// Expects 1200 with no PostAppInfo.reset after setUpgradeProperties, whereas
			// testGetProperty resets before reading the upgrade value.
			assertEquals("Should have used the override from upgrade properties", 1200L, PostAppInfo.getOverrideProperties().getMaxFileSizeUpload());

		}
		finally
		{
			FileHelper.deleteNoThrow(overrideProperties);
			FileHelper.deleteNoThrow(upgradeOverrideProperties);
			FileHelper.deleteNoThrow(temp);
		}
	}
	
	//Test to verify that destiny host name is pulled properly from properties
	public void testUploadHost() throws Exception{
		PostInitializer pi = new PostInitializer();
		File overrideProperties = null;
		File upgradeOverrideProperties = null;
		File temp = null;
		try
		{
			overrideProperties = new File(FileHelper.getTmpDir() + "\\overridepropertiestest.properties");
			
			//Set the value in the post app info properties
			temp = FileHelper.createTempFileFromString("override.perf.data.upload.host=testhost", "windows-1252");
			temp.renameTo(overrideProperties);
			pi.loadProperties(overrideProperties);
			assertEquals("testhost", PostAppInfo.getOverrideProperties().getUploadHost());
			PostAppInfo.reset();
			
			// This expected default and the 80 and 900000 defaults in the next tests must match
			// what the getters return when no property is set.
			assertEquals("No properties are set, should return default", "perfdata.example", PostAppInfo.getOverrideProperties().getUploadHost());
			
			//Check override value when value has been set
			upgradeOverrideProperties = new File(FileHelper.getTmpDir() + "\\upgradeOverrideUploadHostTest.properties");
			// File.renameTo can fail when the target already exists, so a file left by an earlier
			// run is removed first.
			FileHelper.deleteNoThrow(upgradeOverrideProperties);
			temp = FileHelper.createTempFileFromString("override.perf.data.upload.host=overridehost", "windows-1252");
			temp.renameTo(upgradeOverrideProperties);
			UpgradeProperties props = new UpgradeProperties(); 
			props.load(new FileInputStream(upgradeOverrideProperties));
			UpgradeInfo.setUpgradeProperties(props); 

			assertEquals("Should have used the override from upgrade properties", "overridehost", PostAppInfo.getOverrideProperties().getUploadHost());
		}
		finally
		{
			FileHelper.deleteNoThrow(overrideProperties);
			FileHelper.deleteNoThrow(upgradeOverrideProperties);
			FileHelper.deleteNoThrow(temp);
		}
	}
	
	//Test to verify that upload port value is pulled properly from properties
	public void testUploadPort() throws Exception{
		PostInitializer pi = new PostInitializer();
		File overrideProperties = null;
		File upgradeOverrideProperties = null;
		File temp = null;
		try
		{
			overrideProperties = new File(FileHelper.getTmpDir() + "\\overridepropertiestest.properties");
			
			//Check value from the post app info properties
			temp = FileHelper.createTempFileFromString("override.perf.data.upload.port=100", "windows-1252");
			temp.renameTo(overrideProperties);
			pi.loadProperties(overrideProperties);
			assertEquals(100, PostAppInfo.getOverrideProperties().getUploadPort());
			PostAppInfo.reset();
			
			assertEquals("No properties are set, should return default", 80, PostAppInfo.getOverrideProperties().getUploadPort());
			
			//Now set the override property
			upgradeOverrideProperties = new File(FileHelper.getTmpDir() + "\\upgradeOverrideUploadPorttest.properties");
			FileHelper.deleteNoThrow(upgradeOverrideProperties);
			temp = FileHelper.createTempFileFromString("override.perf.data.upload.port=200", "windows-1252");
			temp.renameTo(upgradeOverrideProperties);
			UpgradeProperties props = new UpgradeProperties(); 
			props.load(new FileInputStream(upgradeOverrideProperties));
			UpgradeInfo.setUpgradeProperties(props); 

			assertEquals("Should have used the override from upgrade properties", 200, PostAppInfo.getOverrideProperties().getUploadPort());
		}
		finally
		{
			FileHelper.deleteNoThrow(overrideProperties);
			FileHelper.deleteNoThrow(upgradeOverrideProperties);
			FileHelper.deleteNoThrow(temp);
		}
	}
	
	//Test to verify that upload timeout value is pulled properly from properties
	public void testUploadTimeout() throws Exception{
		PostInitializer pi = new PostInitializer();
		File overrideProperties = null;
		File upgradeOverrideProperties = null;
		File temp = null;
		try
		{
			overrideProperties = new File(FileHelper.getTmpDir() + "\\overridepropertiestest.properties");
			
			//Check value from the post app info properties
			temp = FileHelper.createTempFileFromString("override.perf.data.upload.timeout=500", "windows-1252");
			temp.renameTo(overrideProperties);
			pi.loadProperties(overrideProperties);
			assertEquals(500, PostAppInfo.getOverrideProperties().getUploadTimeout());
			PostAppInfo.reset();
			
			assertEquals("No properties are set, should return default", 900000, PostAppInfo.getOverrideProperties().getUploadTimeout());
			
			//Now set the override property
			upgradeOverrideProperties = new File(FileHelper.getTmpDir() + "\\upgradeOverrideUploadTimeout.properties");
			FileHelper.deleteNoThrow(upgradeOverrideProperties);
			temp = FileHelper.createTempFileFromString("override.perf.data.upload.timeout=1000", "windows-1252");
			temp.renameTo(upgradeOverrideProperties);
			UpgradeProperties props = new UpgradeProperties(); 
			props.load(new FileInputStream(upgradeOverrideProperties));
			UpgradeInfo.setUpgradeProperties(props); 

			assertEquals("Should have used the override from upgrade properties", 1000, PostAppInfo.getOverrideProperties().getUploadTimeout());
		}
		finally
		{
			FileHelper.deleteNoThrow(overrideProperties);
			FileHelper.deleteNoThrow(upgradeOverrideProperties);
			FileHelper.deleteNoThrow(temp);
		}
	}
	
	public static void main(String[] args)
	{
		DestinyConfigurator.configure();
		String[] testCaseName = new String[]{OverridePropertiesTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}
	
	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		
		// A fresh TestSuite holds no tests, so this branch always runs regardless of test_type.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
			newSuite = DestinyTestCase.getSpecificTestMethods(OverridePropertiesTest.class);
		}
		
		// The static field keeps the wrapper that the test runner receives from this method.
		setup = new BaseTestSetup(newSuite);
		return setup;
	}
}
