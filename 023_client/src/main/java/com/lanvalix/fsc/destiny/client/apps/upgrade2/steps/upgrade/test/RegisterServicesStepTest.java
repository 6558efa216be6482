package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.CommonUtilsTestSetup;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.RegisterServicesStep;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test the RegisterServicesStep
 *
 * @see    RegisterServicesStep
 */
public final class RegisterServicesStepTest extends TestCase
{    
    /** 
     * Test type of this class
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    /** 
     * Marks this class as runnable on its own
     */
    public static final boolean RUNS_STANDALONE = true;

    /**
     * Constructor passes test name to base TestCase
     *
     * @param name Test Name
     */
    public RegisterServicesStepTest(String name)
    {
        super( name );
    }
    
    /**
     * Verify fsc/bin/config.bat is run when service registration is forced to fail
     */
    public void testConfigGetsRun() throws Exception
    {
        RegisterServicesStep step = new RegisterServicesStep();

        // The millisecond suffix gives each run its own directory. The trailing slash makes the
        // name a directory path.
        String tempDirStr = FileHelper.getTmpDir() + "FSC-DestinyTestConfig" + System.currentTimeMillis() + "/";
        File tempDir = new File(tempDirStr);
        
        File jbossBinDir = new File( tempDir, "jboss/bin" );
        jbossBinDir.mkdirs();
        File fscBinDir = new File( tempDir, "fsc/bin" );
        fscBinDir.mkdirs();
        // The step is pointed at the temp tree, which has fsc/bin and jboss/bin laid out beneath
        // it.
        UpgradeInfo.setFscDestinyPath( tempDir.getAbsolutePath() );
        
        File wrapperConf = new File( jbossBinDir, "wrapper.conf" );
        // The batch file writes wrapper.conf through the relative path ..\..\jboss\bin, which
        // lands in jboss/bin only when run from fsc/bin. The file existing afterwards is the proof
        // that the script ran.
        File configBat = FileHelper.createTempBarcodeFile( "@echo off\r\n" +
                                                               "echo whatever > ..\\..\\jboss\\bin\\wrapper.conf" );
        // The renameTo result is not checked. If the move fails, the test fails later on the
        // wrapper.conf assertion.
        configBat.renameTo( new File( fscBinDir, "config.bat" ) );
        try
        {
            // Per the test's description, forcing registration to fail is what should make the
            // step run config.bat.
            UpgradeInfo.getUpgradeProperties().setProperty( "RegisterService.forcefail", "true" );
    
            assertFalse( "wrapper.conf should not exist", wrapperConf.exists() );
            step.run();
            assertTrue( "Config.bat did not run (wrapper.conf does not exist)", wrapperConf.exists() );
        }
        finally
        {
            // This deletes the whole temp tree, including the generated wrapper.conf, whether or
            // not the assertions passed.
            FileHelper.deleteDirectoryAndContents( tempDir );
        }
    }

    /**
     * Runs this test class from the command line
     */
    public static void main(String[] args)
    {
        DestinyConfigurator.configure();

        String[] testCaseName =
            {
                RegisterServicesStepTest.class.getName()
            };
        TestRunner.main( testCaseName );
    }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();

        // Use every test method of this class when a test type is given or no tests were listed
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = DestinyTestCase.getSpecificTestMethods(RegisterServicesStepTest.class);
        }

        return new CommonUtilsTestSetup(newSuite);
    }
}
