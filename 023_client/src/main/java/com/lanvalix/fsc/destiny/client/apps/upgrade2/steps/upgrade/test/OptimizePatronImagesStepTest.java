/*
 * Checks that OptimizePatronImagesStep rewrites patron images in place, using a real test database
 * and temporary files. The test adds three sites, copies sample JPG, GIF, PNG and BMP images into
 * per-site patron folders under a root path set on UpgradeInfo, and runs the step. It then
 * compares each file's byte length with a fixed value. The static setup built in suite() supplies
 * the connection and the add-tracking, and the finally block removes both the file tree and the
 * tracked rows whether or not an assertion failed.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.OptimizePatronImagesStep;
import com.lanvalix.fsc.destiny.client.common.servlet.FileUploadFormTest;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.DestinyFileHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class OptimizePatronImagesStepTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final boolean RUNS_STANDALONE = true; 
    /**
     * Assigned only in suite(), so the tests depend on being run through that suite to get a
     * connection and row tracking.
     */
    public static BaseTestSetup setup = null;

    /**
     * Construct test object.
     * 
     * @param testName
     *            Name of test.
     */
    public OptimizePatronImagesStepTest(final String testName)
    {
        super(testName);
    }

    public void setUp() throws Exception
    {
        // UpgradeInfo holds static state, so it is cleared before each test to keep paths and
        // databases from an earlier test out of this one.
        UpgradeInfo.reset();
        //Make sure no "last-run" properties files exist from any other tests
        FileHelper.deleteNoThrow("recover.properties");
        
        super.setUp();
    }

    public void tearDown() throws Exception
    {
        super.tearDown();
    }

    public void testCompressImages() throws Exception
    {
        //need sites with differing ids
        TestSite ts  = new TestSite(true, false, false);
        // Each image goes to the folder of a different site: ts gets the JPG and GIF, ts2 the PNG
        // and ts3 the BMP.
        TestSite ts2 = new TestSite(true, false, false);
        TestSite ts3 = new TestSite(true, false, false);
        // get the test JPG image
        final String jpg = DestinyFileHelper.locateResource(FileUploadFormTest.class,
            "com/lanvalix/fsc/destiny/client/common/data/FileUploadFormTest-image.jpg");
        // get a test gif image
        final String gif = DestinyFileHelper.locateResource(FileUploadFormTest.class,
            "com/lanvalix/fsc/destiny/client/common/data/testimage.gif");
        // get a test png image
        final String png = DestinyFileHelper.locateResource(FileUploadFormTest.class,
            "com/lanvalix/fsc/destiny/client/common/data/testimage.png");
        // get a test bmp image
        final String bmp = DestinyFileHelper.locateResource(FileUploadFormTest.class,
            "com/lanvalix/fsc/destiny/client/common/data/fsclogo.bmp");
        // The samples are found as resources next to FileUploadFormTest, and an empty path means
        // one could not be extracted.
        assertTrue("Couldn't get the import file out of the JAR", !StringHelper
            .isEmpty(jpg));
        assertTrue("Couldn't get the import file out of the JAR", !StringHelper
                .isEmpty(gif));
        assertTrue("Couldn't get the import file out of the JAR", !StringHelper
                .isEmpty(png));
        assertTrue("Couldn't get the import file out of the JAR", !StringHelper
                .isEmpty(bmp));
        try
        {
            // Tracking has to begin before the sites are added so that removeAdds in the finally
            // block can undo them.
            setup.trackAdds();
            // The step reads this root, so every image path below must be built under it.
            UpgradeInfo.setFscDestinyPath("C:\\dandyTemp\\");
            Database db = new Database();
            db.setDbName(UserContext.getMyDbName());
            db.setConnection_TestingOnly(setup.getConnection());
            // In consortium mode the context name is set on the database, and the folder name also
            // gets the context as a suffix below.
            if (ContextManager.getContextManager().isInConsortiumMode())
            {
                db.setContextName( UserContext.getMyContextName() );
            }

            OptimizePatronImagesStep step = new OptimizePatronImagesStep(db);

            setup.add(ts);
            setup.add(ts2);
            setup.add(ts3);

            //place images in correct folder....based on the site id
            final File newFile = new File(jpg);
            newFile.deleteOnExit();            
            String districtResources = "districtResources";
            if ( ContextManager.getContextManager().isInConsortiumMode() )
            {
                districtResources = "districtResources." + UserContext.getMyContextName();
            }
            // Paths follow root\fsc\<districtResources>\images\patrons\<siteID>\<name>; for site
            // 12 outside consortium mode that is
            // C:\dandyTemp\fsc\districtResources\images\patrons\12\patron1.jpg.
            String testFileNameOnlyJPG = "C:\\dandyTemp\\fsc\\" + districtResources + "\\images\\patrons\\" + ts.getSiteID() + "\\patron1.jpg";
            FileHelper.copyFile(jpg, testFileNameOnlyJPG);
            String testFileNameOnlyGIF = "C:\\dandyTemp\\fsc\\" + districtResources + "\\images\\patrons\\" + ts.getSiteID() + "\\patron2.gif";
            FileHelper.copyFile(gif, testFileNameOnlyGIF);
            String testFileNameOnlyPNG = "C:\\dandyTemp\\fsc\\" + districtResources + "\\images\\patrons\\" + ts2.getSiteID() + "\\patron3.png";
            FileHelper.copyFile(png, testFileNameOnlyPNG);
            //png can't be converted to jpg
            String testFileNameOnlyPNGConvertedToJPG = "C:\\dandyTemp\\fsc\\" + districtResources + "\\images\\patrons\\" + ts2.getSiteID() + "\\patron3.jpg";
            String testFileNameOnlyBMP = "C:\\dandyTemp\\fsc\\" + districtResources + "\\images\\patrons\\" + ts3.getSiteID() + "\\patron4.bmp";
            FileHelper.copyFile(bmp, testFileNameOnlyBMP);

            // The step runs only after all four files are in place, so every site folder already
            // has its image.
            step.run();
            
            File file = new File(testFileNameOnlyJPG);
            // The expected sizes are exact byte counts after the step runs, so any change to the
            // sample images or to the step's output will change them.
            assertEquals(55762, file.length());
            file = new File(testFileNameOnlyGIF);
            assertEquals(32328, file.length());
            file = new File(testFileNameOnlyPNG);
            assertEquals(30787, file.length());
            file = new File(testFileNameOnlyBMP);
            assertEquals(18238, file.length());
            file = new File(testFileNameOnlyPNGConvertedToJPG);
            // The step must not leave a JPG copy beside the PNG.
            assertEquals("PNG shouldn't have become a JPG", false, file.exists());
        }
        finally
        {
            // Deletes the whole temporary root, including the copied images and the site folders.
            FileHelper.deleteDirectoryAndContents("C:\\dandyTemp");
            setup.removeAdds();
        }

        
    }

    
    /**
     * Sets up logging, then runs this class by name through DestinyTestRunner.
     */
    public static void main(String[] args)
    {
        DestinyConfigurator.configure();
        String[] testCaseName = { OptimizePatronImagesStepTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Without the test_type property, the suite holds only testCompressImages. With it, the suite
     * is replaced by what getSpecificTestMethods picks for this class, and the result is wrapped
     * in the shared BaseTestSetup.
     */
    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        newSuite.addTest(new OptimizePatronImagesStepTest("testCompressImages"));
        if (testType != null || newSuite == null
                || (newSuite.countTestCases() < 1))
        {
            newSuite = DestinyTestCase
                    .getSpecificTestMethods(OptimizePatronImagesStepTest.class);
        }
        setup = new BaseTestSetup(newSuite);

        return setup;
    }    
    
}
