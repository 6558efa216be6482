/*
 * Exercises TitlePeekManager's DCPI image lookup and the passthrough servlet against a
 * MockTitlepeekServer that serves blank content, provider and icon images for one id and images
 * with an expiration of 28800 for another. Each setUp builds a fresh mock server, fixes the "DCPI"
 * passthrough key in both the facade's file cache element and URLHelper's in-memory file cache,
 * derives cachePath from that key and empties that directory; tearDown stops the manager and the
 * server and deletes the cached files. Tests either call getPathToDCPIImage directly or fetch
 * /passthrough from the local server. They then check the returned path, the cached file's
 * existence, length and timestamp, its database record, and whether a refresh was queued. Tests
 * that inspect the queue pause the queue processor around the call and resume it afterwards.
 */
package com.lanvalix.fsc.destiny.client.common;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.commons.image.ImageUtils;
import com.lanvalix.fsc.destiny.entity.data.TestCachedImage;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.destiny.util.titlepeek.MockTitlepeekServer;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Runs as a JUnit 3 test case; suite() wraps the chosen tests in a BaseTestSetup kept in the
 * static setup field, whose connection the tests use for database checks.
 */
public class TitlePeekDCPIManagerTest extends DestinyTestCase
{
    // This is a UNIT test
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    // used to determine if stand alone ant target should be configured
    public static final boolean RUNS_STANDALONE = true;

    /**
     * Assigned only in suite(); each setup.getConnection() call in the tests depends on the tests
     * having been built through suite().
     */
    public static BaseTestSetup setup = null;

    /**
     * Fetched again in every setUp, after the previous tearDown has called stopTitlePeekManager.
     */
    private static TitlePeekManager tpm = null;

    /**
     * Customer number for requests expected to succeed; the error-path tests pass
     * "InvalidCustomerNumber" or "0011111" instead.
     */
    private static final String VALID_CUSTOMERNUMBER = "1206579";

    /**
     * setUp registers this id with the mock server as blank for content, provider and icon, and
     * the tests expect a null path and a zero-length cached file for it.
     */
    private static final String BLANKIMAGE_DCPIID = "85647";

    /**
     * setUp registers this id with the mock server for content, provider and icon, each with an
     * expiration of 28800.
     */
    private static final String VALID_DCPIID = "11111";

    // Dimensions of the placeholder image returned for a blank content image
    private static final int DEFAULT_QUEST_DCPI_CONTENT_HEIGHT = 75;
    /**
     * Compared with the image loaded through passthrough with appID 5; with appID 4 the same blank
     * id yields a 1x1 spacer instead.
     */
    private static final int DEFAULT_QUEST_DCPI_CONTENT_WIDTH = 75;

    /**
     * Cached files in this directory are named as id plus _contentID, _providerID or _iconID plus
     * .jpg, for example 11111_providerID.jpg; tests and tearDown build names the same way.
     */
    public String cachePath = null;

    /**
     * Key stored as the "DCPI" file cache element; PassThroughServlet.getServicePathFromKey turns
     * it into the last part of cachePath.
     */
    private static String passthroughKey = null;

    /**
     * Created in every setUp and stopped in every tearDown, so no test sees another test's
     * registered ids.
     */
    private static MockTitlepeekServer server = null;

    // Disables HTTP caching and queueing during the tests
    TestSystemProperty cacheDisable = new TestSystemProperty(
            "HTTP_HTTP_DISABLE_CACHING_AND_QUEUEING", "true");

    /**
     * The name selects which test method runs, as suite() does when it adds
     * testPassthroughGivesBackDefaultQuestImage by name.
     */
    public TitlePeekDCPIManagerTest(String name)
    {
        super(name);
    }

    @Override
    public void setUp() throws Exception
    {
        super.setUp();

        // Set before the mock server and manager are created and removed in tearDown only after
        // both are stopped, so the property covers the whole test.
        cacheDisable.add();

        server = new MockTitlepeekServer();

        // Registering blank data for all three content types lets blank-handling tests use any of
        // them with the same id.
        server.addBlankDCPIContent(BLANKIMAGE_DCPIID);
        server.addBlankDCPIProvider(BLANKIMAGE_DCPIID);
        server.addBlankDCPIIcon(BLANKIMAGE_DCPIID);

        // expiring images for the valid id
        server
                .addExpirationContent(VALID_DCPIID,
                        28800);

        server
                .addExpirationProvider(VALID_DCPIID,
                        28800);
        server
                .addExpirationIcon(VALID_DCPIID,
                        28800);

        // Taken after the mock server is configured; createDCPICacheDirIfItDoesntExist is called
        // on it at the end of setUp.
        tpm = TitlePeekManager.getTitlePeekManager();
        
        // A key already stored for "DCPI" is reused; only when none is stored is the default
        // written back through the facade, so the stored element and the in-memory cache hold the
        // same key.
        passthroughKey = ((UtilTestFacade) EJBFactory
                .lookup(UtilTestFacadeBean.class)).getFileCacheElement("DCPI");

        if (passthroughKey == null)
        {
            passthroughKey = "45876";

            ((UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class))
                    .setFileCacheElement("DCPI", passthroughKey);

        }
        
        // URLHelper's in-memory file cache gets the same key, whether it came from the facade or
        // from the default.
        URLHelper.getFileCache().put("DCPI", passthroughKey);

        // Backslash separators are used here and in every file name built in tearDown and the
        // tests, so any change of separator must be made in all of them together.
        cachePath = URLHelper.getFSCPath() + "\\tmp\\cache\\"
                + PassThroughServlet.getServicePathFromKey(passthroughKey);

        // Wipes files left by earlier runs so every test starts from an empty cache; the manager
        // then recreates the directory it writes into.
        FileHelper.deleteDirectoryAndContentsNoThrow(new File(cachePath));

        tpm.createDCPICacheDirIfItDoesntExist();

    }

    @Override
    public void tearDown() throws Exception
    {
        // Any exception from stopping the manager is swallowed so the file cleanup, server
        // shutdown and property removal below still run.
        try
        {
            TitlePeekManager.stopTitlePeekManager();
        }
        catch (Exception e)
        {
        }

        // Covers all six files the two fixed ids can produce; files under other ids, such as
        // 12345, are cleared by the directory wipe in the next setUp.
        FileHelper.deleteNoThrow(cachePath + "\\" + BLANKIMAGE_DCPIID
                + "_contentID" + ".jpg");
        FileHelper.deleteNoThrow(cachePath + "\\" + BLANKIMAGE_DCPIID
                + "_providerID" + ".jpg");
        FileHelper.deleteNoThrow(cachePath + "\\" + BLANKIMAGE_DCPIID
                + "_iconID" + ".jpg");
        FileHelper.deleteNoThrow(cachePath + "\\" + VALID_DCPIID
                + "_contentID" + ".jpg");
        FileHelper.deleteNoThrow(cachePath + "\\" + VALID_DCPIID
                + "_providerID" + ".jpg");
        FileHelper.deleteNoThrow(cachePath + "\\" + VALID_DCPIID
                + "_iconID" + ".jpg");

        // Each setUp makes a new server, so it is stopped at the end of every test.
        server.stopServer();

        cacheDisable.remove();

        super.tearDown();

        return;
    }

    /**
     * Uses an id the mock server got no blank or expiry data for (12345); the call must still
     * produce a cached file with a database record and return that file's path.
     */
    public void testGetPathToDCPIImageNeverReturnsNull_IfImageFoundInTitlePeek()
            throws Exception
    {

        File imageFile = new File(cachePath + "\\" + 12345
                + "_contentID" + ".jpg");

        assertFalse("cached file should not exist", imageFile.exists());

        // do test by calling local server
        String filePath = tpm.getPathToDCPIImage("12345",
                DigitalContentType.DIGITAL_CONTENT_TYPE_CONTENT,
                VALID_CUSTOMERNUMBER, 5);

        // The check comes straight after the call with no wait, so the file must already be
        // written when getPathToDCPIImage returns for this id.
        assertTrue("cached file should exist", imageFile.exists());

        TestCachedImage.assertFileInformationExistsInDatabase(
                setup.getConnection(), imageFile);

        File resultFile = new File(filePath);

        assertEquals("path to image did not match", imageFile
                .getAbsolutePath(), resultFile.getAbsolutePath());
    }

    /**
     * A file already in the cache under the requested name is returned as the path and is still
     * present afterwards.
     */
    public void testGetPathToDCPIImageCached() throws Exception
    {

        File imageFile = new File(cachePath + "\\" + 12345
                + "_contentID" + ".jpg");

        try
        {
            // add.gif is served by the local server
            byte[] gifdata = URLHelper.downloadFromURL(getLocalHost()
                    + "/images/buttons/small/add.gif",
                    1, 5 * 1000);

            // Stores the GIF bytes under a .jpg name; the test checks only the returned path, not
            // the file's format.
            FileHelper.write(gifdata, imageFile, false);

            assertTrue("cached file should exist", imageFile.exists());

            // do test by calling local server
            String filePath = tpm.getPathToDCPIImage("12345",
                    DigitalContentType.DIGITAL_CONTENT_TYPE_CONTENT,
                    VALID_CUSTOMERNUMBER, 5);

            assertTrue("cached file should exist", imageFile.exists());

            File resultFile = new File(filePath);

            assertEquals("path to image did not match", imageFile
                    .getAbsolutePath(), resultFile.getAbsolutePath());

        }
        finally
        {
            // Deleted in finally because tearDown only deletes files for the two fixed ids.
            FileHelper.deleteNoThrow(imageFile);
        }
    }

    /**
     * A non-numeric id such as "blah" gives a null path; nothing about the cache is checked after
     * the call.
     */
    public void testGetPathToDCPIImage_placeHolderIfNotRealID() throws Exception
    {
        assertFalse("cached file should not exist", new File(cachePath + "\\"
                + "blah" + "_contentID" + ".jpg").exists());

        String filePath = tpm.getPathToDCPIImage("blah",
                DigitalContentType.DIGITAL_CONTENT_TYPE_CONTENT,
                VALID_CUSTOMERNUMBER, 5);

        assertEquals("file path", null, filePath);

    }

    /**
     * For the blank id the call returns null, and the zero-length cached file is checked only
     * after waiting for it to exist.
     */
    public void testGetPathToDCPIImage_NullAndEmptyFileIfBlankID()
            throws Exception
    {

        File tpImage = new File(cachePath + "\\" + BLANKIMAGE_DCPIID
                + "_contentID" + ".jpg");

        assertFalse("cached file should not exist", tpImage.exists());

        String filePath = tpm.getPathToDCPIImage(BLANKIMAGE_DCPIID,
                DigitalContentType.DIGITAL_CONTENT_TYPE_CONTENT,
                VALID_CUSTOMERNUMBER, 5);

        assertEquals("file path", null, filePath);

        // The wait comes before the length check, since the cached file may appear only after the
        // call has returned.
        TitlePeekManager.testWaitForCachedDCPIIDExistence(BLANKIMAGE_DCPIID,
                DigitalContentType.DIGITAL_CONTENT_TYPE_CONTENT, true);

        // File.length() would also be 0 for a missing file; the preceding wait is what establishes
        // that the file exists.
        assertEquals("Should be empty", 0L, tpImage.length());

    }

    /**
     * With the queue processor paused, a valid provider id is still fetched during the call: the
     * file exists on return, has a database record, and nothing is queued for it.
     */
    public void testGetPathToDCPIImage_getsImageNOWIfValidDCPIid()
            throws Exception
    {

        File image = new File(cachePath + "\\" + VALID_DCPIID
                + "_providerID" + ".jpg");

        assertFalse("cached file should not exist", image.exists());

        // While paused, any file found afterwards comes from the call itself and not from queue
        // processing.
        tpm.setPauseQueueProcessor_testOnly(true);

        String result = tpm
                .getPathToDCPIImage(VALID_DCPIID,
                        DigitalContentType.DIGITAL_CONTENT_TYPE_PROVIDER,
                        VALID_CUSTOMERNUMBER, 5);

        File resultFile = new File(result);

        assertEquals("file path did not match", resultFile.getAbsolutePath(),
                image.getAbsolutePath());

        assertTrue("Should have image", resultFile.exists());

        TestCachedImage.assertFileInformationExistsInDatabase(
                setup.getConnection(), resultFile);

        assertFalse("should not be queued up", tpm
                .containsDCPIIDInQueue(VALID_DCPIID,
                        DigitalContentType.DIGITAL_CONTENT_TYPE_PROVIDER,
                        VALID_CUSTOMERNUMBER, 5));

        // Every test that pauses the processor resumes it at its end.
        tpm.setPauseQueueProcessor_testOnly(false);

    }

    /**
     * Requests /passthrough on the local server with contentID, customerNumber and appID
     * parameters; for the valid id the servlet returns the mock's 100x100 image and leaves the
     * file cached with a database record.
     */
    public void testPassthroughGivesBackValidImage() throws Exception
    {
        File tpImage = new File(cachePath + "\\" + VALID_DCPIID
                + "_contentID" + ".jpg");

        assertFalse("cached file should not exist", tpImage.exists());

        // With the constants used here the query string is
        // contentID=11111&customerNumber=1206579&appID=5.
        String url = getLocalHost() + "/passthrough?contentID="
                + VALID_DCPIID + "&customerNumber="
                + VALID_CUSTOMERNUMBER + "&appID="
                + 5;

        BufferedImage image = ImageUtils.loadImageFromURL(url, false);

        assertNotNull("should have found image", image);

        // 100 px by 100 px provided by MockTitlepeekServer
        assertEquals("width did not match", 100, image.getWidth());
        assertEquals("height did not match", 100, image.getHeight());

        tpImage = new File(cachePath + "\\" + VALID_DCPIID
                + "_contentID" + ".jpg");

        // Checked without waiting, so the file must exist by the time the servlet's response has
        // been read.
        assertTrue("cached file should exist", tpImage.exists());

        TestCachedImage.assertFileInformationExistsInDatabase(
                setup.getConnection(), tpImage);

    }

    /**
     * For the blank id with appID 5, passthrough returns a 75x75 placeholder instead of the blank
     * image, both before and after the cached file exists.
     */
    public void testPassthroughGivesBackDefaultQuestImage() throws Exception
    {
        File tpImage = null;
        tpImage = new File(cachePath + "\\" + BLANKIMAGE_DCPIID
                + "_contentID" + ".jpg");

        assertFalse("cached file should not exist", tpImage.exists());

        String url = getLocalHost() + "/passthrough?contentID="
                + BLANKIMAGE_DCPIID + "&customerNumber="
                + VALID_CUSTOMERNUMBER + "&appID="
                + 5;

        BufferedImage image = ImageUtils.loadImageFromURL(url, false);
        
        // The first fetched image is discarded; only this second result is asserted.
        image = ImageUtils.loadImageFromURL(url, false);

        assertNotNull("should have found image", image);

        assertEquals("width did not match",
                DEFAULT_QUEST_DCPI_CONTENT_WIDTH, image.getWidth());
        assertEquals("height did not match",
                DEFAULT_QUEST_DCPI_CONTENT_HEIGHT, image.getHeight());

        tpImage = new File(cachePath + "\\" + BLANKIMAGE_DCPIID
                + "_contentID" + ".jpg");

        // Waits for the cached file before asserting it, since it may be written after the
        // response.
        TitlePeekManager.testWaitForCachedDCPIIDExistence(BLANKIMAGE_DCPIID,
                DigitalContentType.DIGITAL_CONTENT_TYPE_CONTENT, true);

        assertTrue("cached file should exist", tpImage.exists());

        TestCachedImage.assertFileInformationExistsInDatabase(
                setup.getConnection(), tpImage);
        
        // A third fetch, made with the cached file now present, must give the same 75x75
        // placeholder.
        image = ImageUtils.loadImageFromURL(url, false);
        
        assertNotNull("should have found image", image);
        
        assertEquals("width did not match",
                DEFAULT_QUEST_DCPI_CONTENT_WIDTH, image.getWidth());
        assertEquals("height did not match",
                DEFAULT_QUEST_DCPI_CONTENT_HEIGHT, image.getHeight());

    }

    /**
     * Same blank id as the previous test but appID 4; the servlet then returns a 1x1 spacer, and a
     * repeat fetch after caching gives the same size.
     */
    public void testPassthroughGivesBackDefaultSpacerImage() throws Exception
    {
        File tpImage = null;
        tpImage = new File(cachePath + "\\" + BLANKIMAGE_DCPIID
                + "_contentID" + ".jpg");

        assertFalse("cached file should not exist", tpImage.exists());

        // appID 4 here, compared with 5 in the other passthrough tests, is the only difference in
        // the request from the previous test.
        String url = getLocalHost() + "/passthrough?contentID="
                + BLANKIMAGE_DCPIID + "&customerNumber="
                + VALID_CUSTOMERNUMBER + "&appID="
                + 4;

        BufferedImage image = ImageUtils.loadImageFromURL(url, false);

        assertNotNull("should have found image", image);

        // one pixel spacer image
        assertEquals("width did not match", 1, image.getWidth());
        assertEquals("height did not match", 1, image.getHeight());

        // Waits before the existence check for the same reason as in the previous test.
        TitlePeekManager.testWaitForCachedDCPIIDExistence(BLANKIMAGE_DCPIID,
                DigitalContentType.DIGITAL_CONTENT_TYPE_CONTENT, true);

        tpImage = new File(cachePath + "\\" + BLANKIMAGE_DCPIID
                + "_contentID" + ".jpg");

        assertTrue("cached file should exist", tpImage.exists());

        TestCachedImage.assertFileInformationExistsInDatabase(
                setup.getConnection(), tpImage);

        // Try again and verify the same behavior
        image = ImageUtils.loadImageFromURL(url, false);

        assertNotNull("should have found image", image);

        // Validate how big the spacer gif is
        assertEquals("width did not match", 1, image.getWidth());
        assertEquals("height did not match", 1, image.getHeight());

    }

    /**
     * Blank icon with the queue paused: a null path, nothing queued, and a zero-length file with a
     * database record present right after resuming, without any wait; a second call still returns
     * null and leaves the file.
     */
    public void testGetPathToDCPIImage_writesEmptyImageAndNullIfTPIsBlank()
            throws Exception
    {

        File tpImage = new File(cachePath + "\\" + BLANKIMAGE_DCPIID
                + "_iconID" + ".jpg");

        assertFalse("cached file should not exist", tpImage.exists());

        tpm.setPauseQueueProcessor_testOnly(true);

        String imagePath = tpm.getPathToDCPIImage(BLANKIMAGE_DCPIID,
                DigitalContentType.DIGITAL_CONTENT_TYPE_PROVIDER_ICON,
                VALID_CUSTOMERNUMBER, 5);

        assertFalse("should NOT be queued up", tpm
                .containsDCPIIDInQueue(BLANKIMAGE_DCPIID,
                        DigitalContentType.DIGITAL_CONTENT_TYPE_PROVIDER_ICON,
                        VALID_CUSTOMERNUMBER, 5));

        assertNull("file path", imagePath);

        tpm.setPauseQueueProcessor_testOnly(false);

        // make sure the written file has a database record
        assertTrue("cached file should exist", tpImage.exists());

        TestCachedImage.assertFileInformationExistsInDatabase(
                setup.getConnection(), tpImage);

        assertEquals("Should be empty", 0L, tpImage.length());

        // The second call runs with the zero-length file already cached and must still give null
        // without removing it.
        imagePath = tpm.getPathToDCPIImage(BLANKIMAGE_DCPIID,
                DigitalContentType.DIGITAL_CONTENT_TYPE_PROVIDER_ICON,
                VALID_CUSTOMERNUMBER, 5);

        assertTrue("cached rendered file should still exist", tpImage.exists());

        assertNull("file path", imagePath);

    }

    /**
     * Valid id with an invalid customer number: the icon request returns null and is not queued, a
     * zero-length file is cached with a database record, and a repeat request also returns null
     * and leaves it empty.
     */
    public void testGetPathToDCPIImage_rendersImageIfTPRespondsWithError()
            throws Exception
    {

        File tpImage = new File(cachePath + "\\" + VALID_DCPIID
                + "_iconID" + ".jpg");

        assertFalse("cached file should not exist", tpImage.exists());

        tpm.setPauseQueueProcessor_testOnly(true);

        String imagePath = tpm.getPathToDCPIImage(VALID_DCPIID,
                DigitalContentType.DIGITAL_CONTENT_TYPE_PROVIDER_ICON,
                "InvalidCustomerNumber", 5);

        assertFalse("should be queued up", tpm.containsDCPIIDInQueue(
                VALID_DCPIID,
                DigitalContentType.DIGITAL_CONTENT_TYPE_PROVIDER_ICON,
                "InvalidCustomerNumber", 5));

        assertNull("file path", imagePath);

        tpm.setPauseQueueProcessor_testOnly(false);

        // File.length() returns 0 for a missing file as well; the file's existence is asserted
        // only after the second call below.
        assertEquals("Should be empty", 0L, tpImage.length());

        // The repeat call, made with the processor running, must still return null and keep the
        // file at zero length.
        imagePath = tpm.getPathToDCPIImage(VALID_DCPIID,
                DigitalContentType.DIGITAL_CONTENT_TYPE_PROVIDER_ICON,
                "InvalidCustomerNumber", 5);

        assertEquals("file path", null, imagePath);

        assertTrue("cached rendered file should still exist", tpImage.exists());

        TestCachedImage.assertFileInformationExistsInDatabase(
                setup.getConnection(), tpImage);

        assertEquals("Should still be empty", 0L, tpImage.length());

    }

    /**
     * With customer number "0011111" the provider request still returns the path of a file that
     * exists on return, has a database record, and is not queued.
     */
    public void testGetPathToDCPIImage_rendersImageIfTPRespondsWithExpiredHeader()
            throws Exception
    {

        File tpImage = new File(cachePath + "\\" + VALID_DCPIID
                + "_providerID" + ".jpg");

        assertFalse("cached file should not exist", tpImage.exists());

        tpm.setPauseQueueProcessor_testOnly(true);

        String imagePath = tpm
                .getPathToDCPIImage(VALID_DCPIID,
                        DigitalContentType.DIGITAL_CONTENT_TYPE_PROVIDER,
                        "0011111", 5);

        assertFalse("should not be queued up", tpm
                .containsDCPIIDInQueue(VALID_DCPIID,
                        DigitalContentType.DIGITAL_CONTENT_TYPE_PROVIDER,
                        "0011111", 5));

        // imagePath must be non-null here; a null result would throw from new File before any
        // assertion reports it.
        File resultImage = new File(imagePath);

        assertEquals("file path", resultImage.getAbsolutePath(), tpImage
                .getAbsolutePath());

        assertTrue("Should have image", resultImage.exists());

        TestCachedImage.assertFileInformationExistsInDatabase(
                setup.getConnection(), tpImage);

        tpm.setPauseQueueProcessor_testOnly(false);

    }

    /**
     * A cached content file backdated two hours is still returned as the path, but the call also
     * queues a refresh; after resuming, the test waits until the cached file exists.
     */
    public void testGetPathToDCPIImage_after1Hour_returnsTPImageIfCachedAndRequeue()
            throws Exception
    {

        File cachedTPImage = new File(cachePath + "\\" + VALID_DCPIID
                + "_contentID" + ".jpg");

        byte[] gifdata = URLHelper.downloadFromURL(getLocalHost()
                + "/images/buttons/small/add.gif",
                1, 5 * 1000);

        FileHelper.write(gifdata, cachedTPImage, false);

        // 1 hour = 60 minute
        // adding -120 minutes should make it too old
        cachedTPImage.setLastModified(TimestampHelper.addHours(
                TimestampHelper.getNow(), -2).getTime());

        tpm.setPauseQueueProcessor_testOnly(true);

        String imagePath = tpm.getPathToDCPIImage(VALID_DCPIID,
                DigitalContentType.DIGITAL_CONTENT_TYPE_CONTENT,
                VALID_CUSTOMERNUMBER, 5);

        File imageResult = new File(imagePath);

        // The stale file's own path is returned even though a refresh is queued, so callers get
        // the old copy until the queue replaces it.
        assertEquals(cachedTPImage.getAbsolutePath(), imageResult
                .getAbsolutePath());

        assertTrue("should be queued up", tpm.containsDCPIIDInQueue(
                VALID_DCPIID,
                DigitalContentType.DIGITAL_CONTENT_TYPE_CONTENT,
                VALID_CUSTOMERNUMBER, 5));

        tpm.setPauseQueueProcessor_testOnly(false);

        TitlePeekManager.testWaitForCachedDCPIIDExistence(VALID_DCPIID,
                DigitalContentType.DIGITAL_CONTENT_TYPE_CONTENT, true);

    }

    /**
     * First requests the content once from the mock server, then overwrites the cached file and
     * backdates it 30 minutes; the second call, made with the queue paused, must queue a refresh.
     */
    public void testGetPathToDCPIImage_validateHeaderDrivenExpiration()
            throws Exception
    {

        // before manipulation
        tpm.getPathToDCPIImage(VALID_DCPIID,
                DigitalContentType.DIGITAL_CONTENT_TYPE_CONTENT,
                VALID_CUSTOMERNUMBER, 5);

        File cachedTPImage = new File(cachePath + "\\" + VALID_DCPIID
                + "_contentID" + ".jpg");

        byte[] gifdata = URLHelper.downloadFromURL(getLocalHost()
                + "/images/buttons/small/add.gif",
                1, 5 * 1000);

        FileHelper.write(gifdata, cachedTPImage, false);

        // 1 hour = 60 minute
        // adding -30 minutes should make it too old
        cachedTPImage.setLastModified(TimestampHelper.addMinutes(
                TimestampHelper.getNow(), -30).getTime());

        tpm.setPauseQueueProcessor_testOnly(true);
        tpm.getPathToDCPIImage(VALID_DCPIID,
                DigitalContentType.DIGITAL_CONTENT_TYPE_CONTENT,
                VALID_CUSTOMERNUMBER, 5);

        assertTrue("should be queued up", tpm.containsDCPIIDInQueue(
                VALID_DCPIID,
                DigitalContentType.DIGITAL_CONTENT_TYPE_CONTENT,
                VALID_CUSTOMERNUMBER, 5));

        tpm.setPauseQueueProcessor_testOnly(false);

    }

    /**
     * An icon file whose modified time is 10 minutes in the future is returned directly and is not
     * queued for refresh.
     */
    public void testGetPathToDCPIImage_before1Hour_returnsTPImageIfCachedAndNORequeue()
            throws Exception
    {

        File cachedTPImage = new File(cachePath + "\\" + VALID_DCPIID
                + "_iconID" + ".jpg");

        byte[] gifdata = URLHelper.downloadFromURL(getLocalHost()
                + "/images/buttons/small/add.gif",
                1, 5 * 1000);

        FileHelper.write(gifdata, cachedTPImage, false);

        // a timestamp 10 minutes ahead keeps the cached copy fresh
        cachedTPImage.setLastModified(TimestampHelper.addMinutes(
                TimestampHelper.getNow(), 10).getTime());

        tpm.setPauseQueueProcessor_testOnly(true);

        String imagePath = tpm.getPathToDCPIImage(VALID_DCPIID,
                DigitalContentType.DIGITAL_CONTENT_TYPE_PROVIDER_ICON,
                VALID_CUSTOMERNUMBER, 5);

        File result = new File(imagePath);

        assertEquals(result.getAbsolutePath(), cachedTPImage.getAbsolutePath());

        assertFalse("should not be queued up", tpm.containsDCPIIDInQueue(VALID_DCPIID,
                DigitalContentType.DIGITAL_CONTENT_TYPE_PROVIDER_ICON,
                VALID_CUSTOMERNUMBER, 5));

        tpm.setPauseQueueProcessor_testOnly(false);

    }

    /**
     * Blank icon id: the call returns null, and once the file exists it must be zero length and
     * pass testValidateCachedDCPIExpiration with 60L and 5L; a repeat call still returns null.
     */
    public void testGetPathToDCPIImage_internallyGeneratedDCPIImageHasLastModified30DaysFromNow()
            throws Exception
    {

        File cachedTPImage = new File(cachePath + "\\" + BLANKIMAGE_DCPIID
                + "_iconID" + ".jpg");

        assertFalse("File should NOT exist.", cachedTPImage.exists());

        String path = tpm.getPathToDCPIImage(BLANKIMAGE_DCPIID,
                DigitalContentType.DIGITAL_CONTENT_TYPE_PROVIDER_ICON,
                VALID_CUSTOMERNUMBER, 5);

        assertNull("file path", path);

        TitlePeekManager.testWaitForCachedDCPIIDExistence(BLANKIMAGE_DCPIID,
                DigitalContentType.DIGITAL_CONTENT_TYPE_PROVIDER_ICON, true);

        TitlePeekManager.testValidateCachedDCPIFileIsZeroLength(
                BLANKIMAGE_DCPIID,
                DigitalContentType.DIGITAL_CONTENT_TYPE_PROVIDER_ICON);

        TitlePeekManager.testValidateCachedDCPIExpiration(BLANKIMAGE_DCPIID,
                DigitalContentType.DIGITAL_CONTENT_TYPE_PROVIDER_ICON,
                60L,
                5L);

        /*
         * At this point the entity should have a time stamp that is in the
         * future, and should not send the user to pull something that does not
         * exist
         */

        path = tpm.getPathToDCPIImage(BLANKIMAGE_DCPIID,
                DigitalContentType.DIGITAL_CONTENT_TYPE_PROVIDER_ICON,
                VALID_CUSTOMERNUMBER, 5);

        assertNull("file path", path);

    }

    /**
     * Fetches the valid icon once, waits for it, and checks its expiration with 480L, which equals
     * the mock's 28800 divided by 60; a second call with the queue paused must not queue, then the
     * test measures how far ahead the file's modified time lies.
     */
    public void testGetPathTDCPIImage_honorsCacheControlHeader()
            throws Exception
    {

        // setup
        tpm.getPathToDCPIImage(VALID_DCPIID,
                DigitalContentType.DIGITAL_CONTENT_TYPE_PROVIDER_ICON,
                VALID_CUSTOMERNUMBER, 5);

        TitlePeekManager.testWaitForCachedDCPIIDExistence(VALID_DCPIID,
                DigitalContentType.DIGITAL_CONTENT_TYPE_PROVIDER_ICON, true);

        TitlePeekManager.testValidateCachedDCPIExpiration(VALID_DCPIID,
                DigitalContentType.DIGITAL_CONTENT_TYPE_PROVIDER_ICON, 480L,
                5L);

        tpm.setPauseQueueProcessor_testOnly(true);

        String imagePath = tpm.getPathToDCPIImage(VALID_DCPIID,
                DigitalContentType.DIGITAL_CONTENT_TYPE_PROVIDER_ICON,
                VALID_CUSTOMERNUMBER, 5);

        /*
         * Ensure the cached copy is valid
         */
        assertFalse("should not be queued up", tpm.containsDCPIIDInQueue(VALID_DCPIID,
                DigitalContentType.DIGITAL_CONTENT_TYPE_PROVIDER_ICON,
                VALID_CUSTOMERNUMBER, 5));

        tpm.setPauseQueueProcessor_testOnly(false);

        // Waits via testWaitForCachedDCPIIDExistenceAndTimestampChange before reading
        // lastModified, so the measurement uses the timestamp the manager has set.
        TitlePeekManager.testWaitForCachedDCPIIDExistenceAndTimestampChange(
                VALID_DCPIID,
                DigitalContentType.DIGITAL_CONTENT_TYPE_PROVIDER_ICON);

        File resultFile = new File(imagePath);

        // The modified time lies ahead of now, so maxAge is the seconds remaining; for example a
        // timestamp 28,790,000 ms ahead gives 28790, which is within 60 of 28800 and passes.
        long maxAge = ((resultFile.lastModified() - TimestampHelper.getNow()
                .getTime()) / 1000); // convert ms to seconds

        // expiration given to the mock server in setUp
        assertTrue("Incorrect modified time",
                Math.abs(28800 - (new Long(maxAge)).intValue()) <= 60); // seconds

    }

    /* ********* utils ************* */
    public static void validatePassthroughImage(String filePath)
            throws IOException
    {

        // filePath must be a server-relative path containing "passthrough"; it is appended to the
        // local host and the loaded image must exceed 10 pixels in both width and height.
        assertTrue("Should be passthrough image",
                filePath.indexOf("passthrough") >= 0);

        String passthroughURL = TitlePeekDCPIManagerTest.getLocalHost()
                + filePath;

        BufferedImage image = ImageUtils.loadImageFromURL(passthroughURL,
                false);

        assertNotNull("should have found image", image);

        assertTrue("should be wider than 10 pixels", image.getWidth() > 10);

        assertTrue("should be taller than 10 pixels", image.getHeight() > 10);

        return;
    }

    /**
     * Builds the local server base from the port property read through UtilTestFacade; a port
     * value of 8080 appends ":8080" to the plain host.
     */
    private static String getLocalHost()
    {
        String result = "http://localhost";

        UtilTestFacade facade = ((UtilTestFacade) EJBFactory
                .lookup(UtilTestFacadeBean.class));

        String port = facade
                .remoteGetRemoteProperty("TOMCAT_PORT");

        assertNotNull("Did not get a value for the Tomcat port", port);

        if (port == null)
        {
            port = "";
        }
        else
        {
            port = ":" + port;
        }

        result += port;

        return result;
    }

    /**
     * Runs this class's tests through DestinyTestRunner when started directly from the command
     * line.
     */
    public static void main(String[] args) throws Exception
    {
        String testCaseName[] =
        { TitlePeekDCPIManagerTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Starts with only testPassthroughGivesBackDefaultQuestImage; when the test_type system
     * property is set, the suite is replaced by getSpecificTestMethods for this class. Either way
     * it is wrapped in a BaseTestSetup that is also stored in setup for the tests' database
     * checks.
     */
    public static Test suite()
    {
        final String testType = System.getProperty("test_type");
        TestSuite newSuite = null;
        newSuite = new TestSuite();

        newSuite.addTest(new TitlePeekDCPIManagerTest(
                "testPassthroughGivesBackDefaultQuestImage"));

        // The new suite already holds one test, so in practice only a set test_type causes the
        // replacement.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = DestinyTestCase.getSpecificTestMethods(TitlePeekDCPIManagerTest.class);
        }
        setup = new BaseTestSetup(newSuite);
        return setup;
    }

}
