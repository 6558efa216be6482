/*
 * Runs JUnit tests for TitlePeekManager against a MockTitlepeekServer, covering how getPathToImage
 * turns a KeywordSearchRecord's ISBN list into queued fetch requests, cached .gif files and
 * passthrough URLs. Each test pauses or resumes the manager's queue processor to inspect the
 * queue, then uses static TitlePeekManager test helpers to wait for cache files and check their
 * size and expiration. setUp points two pass-through keys at fresh cache directories, and tearDown
 * stops the manager, deletes the known files and restores the previous keys. The static setup
 * field is assigned only in suite(), so tests must run through that suite.
 */
package com.lanvalix.fsc.destiny.client.common;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.commons.image.ImageUtils;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.destiny.entity.data.TestCachedImage;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.session.cataloging.data.KeywordSearchRecord;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.destiny.util.titlepeek.MockTitlepeekServer;
import com.lanvalix.fsc.destiny.util.titlepeek.MockTitlepeekServerTest;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * A class that performs unit tests for the cover image server cacher.
 */
public class TitlePeekManagerTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final boolean RUNS_STANDALONE = true;

    /**
     * Assigned in suite() and read by nearly every test for a session store or database
     * connection; it stays null if the class is run without suite().
     */
    public static BaseTestSetup setup = null;
    /**
     * Shared manager instance, fetched again in every setUp because tearDown stops the running
     * manager and getTitlePeekManager brings a running one back, as
     * testTitlepeekManager_gameOfLife shows.
     */
    private static TitlePeekManager tpm = null;

    /**
     * The mock server returns a real image for this ISBN with an 8-hour expiration, while the next
     * ISBN is registered as blank in setUp.
     */
    private static final ISBN VALID_ISBN = new ISBN("0590419528");
    private static final ISBN BLANKIMAGE_ISBN = new ISBN("188765612X");
    private static final String VALID_CUSTOMERNUMBER = "1206579";

    /**
     * Values of the two pass-through cache keys from before the test, saved in setUp and written
     * back in tearDown so the replacement keys do not leak into later tests.
     */
    private static String prevPassThroughKey = null;
    private static String prevPassthroughKeyBigD = null;
    /**
     * Cache directory derived from the "12345" key; the second path is derived from "56789" and
     * holds the files for cache indexes 1 and 2.
     */
    private static String cachePath = null;
    private static String cachePathBigD = null;
    /**
     * Started fresh in each setUp and stopped in tearDown.
     */
    private static MockTitlepeekServer server = null;

    /**
     * An instance field, so each test instance gets its own property wrapper; add() in setUp and
     * remove() in tearDown must stay paired.
     */
    TestSystemProperty cacheDisable = new TestSystemProperty("HTTP_HTTP_DISABLE_CACHING_AND_QUEUEING", "true");

    public TitlePeekManagerTest(String name)
    {
        super(name);
    }

    /**
     * Order matters: the mock server and its ISBN rules exist before the manager is obtained, and
     * the pass-through keys are replaced before the cache paths are computed and wiped, so every
     * test starts with empty cache directories.
     */
    public void setUp() throws Exception
    {
        super.setUp();
        // disable the URLHelper local cache and client request queuing
        cacheDisable.add();

        // Registers the two ISBNs by their sortable form, the same form getPathToImage uses for
        // file names.
        server = new MockTitlepeekServer();
        server.addBlankIsbn(BLANKIMAGE_ISBN.getSortable());
        // 8 * 60 * 60 = 28800 seconds, the 8 hours that
        // testGetPathToImage_honorsCacheControlHeader and testHelpers later expect as 480 minutes
        // and as a Cache-Control value.
        server.addExpirationIsbn(VALID_ISBN.getSortable(), 8 * 60 * 60);

        tpm = TitlePeekManager.getTitlePeekManager();

        // The key is set both through the test facade and in the local URLHelper file cache, so
        // both copies agree on "12345".
        prevPassThroughKey = ((UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class)).getFileCacheElement("VOPAC");
        ((UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class)).setFileCacheElement("VOPAC", "12345");
        URLHelper.getFileCache().put("VOPAC", "12345");
        // The cache directory is derived from the key, so the same "12345" later appears in
        // returned URLs such as "/passthrough?image=12345/<isbn>.gif".
        cachePath = URLHelper.getFSCPath() + "\\tmp\\cache\\" + PassThroughServlet.getServicePathFromKey("12345");

        prevPassthroughKeyBigD = ((UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class)).getFileCacheElement("titlepeek.fsc.lanvalix.com/tp/query");
        ((UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class)).setFileCacheElement("titlepeek.fsc.lanvalix.com/tp/query", "56789");
        URLHelper.getFileCache().put("titlepeek.fsc.lanvalix.com/tp/query", "56789");
        cachePathBigD =  URLHelper.getFSCPath() + "\\tmp\\cache\\" + PassThroughServlet.getServicePathFromKey("56789");

        // Deleting the whole directories removes files left by earlier runs; the NoThrow variants
        // let setUp continue if a directory is missing.
        FileHelper.deleteDirectoryAndContentsNoThrow(new File(cachePath));
        FileHelper.deleteDirectoryAndContentsNoThrow(new File(cachePathBigD));

        // Recreates the two cache directories just deleted, one for each boolean argument, before
        // any test writes into them.
        tpm.createCacheDirIfItDoesntExist(true);
        tpm.createCacheDirIfItDoesntExist(false);
    }

    /**
     * Stops the manager first and ignores any failure there, so file cleanup, key restoration and
     * server shutdown still run; only the six specific ISBN files are deleted, not the randomly
     * named ones.
     */
    public void tearDown() throws Exception
    {
    	try {
    		TitlePeekManager.stopTitlePeekManager();
    	} catch (Exception ex) {
    		//Ignore
    	}

        // File names follow the pattern <sortable ISBN>.gif, with "_thumbnail.gif" in the second
        // directory, matching the paths the tests assert on.
        FileHelper.deleteNoThrow(cachePath + "\\" + BLANKIMAGE_ISBN.getSortable() + ".gif");
        FileHelper.deleteNoThrow(cachePath + "\\" + VALID_ISBN.getSortable() + ".gif");
        FileHelper.deleteNoThrow(cachePathBigD + "\\" + BLANKIMAGE_ISBN.getSortable() + ".gif");
        FileHelper.deleteNoThrow(cachePathBigD + "\\" + VALID_ISBN.getSortable() + ".gif");
        FileHelper.deleteNoThrow(cachePathBigD + "\\" + BLANKIMAGE_ISBN.getSortable() + "_thumbnail.gif");
        FileHelper.deleteNoThrow(cachePathBigD + "\\" + VALID_ISBN.getSortable() + "_thumbnail.gif");

        ((UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class)).setFileCacheElement("VOPAC", prevPassThroughKey);
        ((UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class)).setFileCacheElement("titlepeek.fsc.lanvalix.com/tp/query", prevPassthroughKeyBigD);
        // Restores the local URLHelper copies to match the facade values written back just above.
        URLHelper.getFileCache().put("VOPAC", prevPassThroughKey);
        URLHelper.getFileCache().put("titlepeek.fsc.lanvalix.com/tp/query", prevPassthroughKeyBigD);

        // The mock server is stopped only after the manager, so no in-flight request is left
        // without a server.
        server.stopServer();
        
        cacheDisable.remove();
        super.tearDown();
    }

    /**
     * Only the multi-ISBN field is set because getPathToImage ignores the single title-peek ISBN
     * when the multi field is null, as testGetPathToImage_ignoresSingleTPISBNIfMultiNotSet shows.
     */
    public KeywordSearchRecord buildKSR(ISBN isbn)
    {
        KeywordSearchRecord ksr = new KeywordSearchRecord();
        ksr.setMultiTitlePeekISBN(isbn.getSortable());
        return ksr;
    }

    //limit the number of records in a single batch
    public void testTPQueueMaxSize() throws Exception
    {
        // Seven random ISBNs against a queue limit of 5, so the last two requests find the queue
        // full.
        ISBN[] isbn = new ISBN[7];
        File[] images = new File[isbn.length];
        for (int i = 0; i < images.length; i++) {
            isbn[i] = new ISBN(RandomHelper.getISBN());
            images[i] = new File(cachePath + "\\" + isbn[i].getSortable() + ".gif");
        }
        try {
            // The property is read only when reloadMaxSize is called, so it must be set before
            // that call and removed in the finally block.
            System.setProperty("TITLEPEEK_MANAGER_MAX_TPQUEUE_SIZE", "5");
            tpm.getTPQueue_TestingOnly().reloadMaxSize();
            // Pausing keeps the processor from draining the queue, so its contents can be counted
            // after all seven requests.
            tpm.setPauseQueueProcessor_testOnly(true);
            for (int i = 0; i < images.length; i++) {
                // Each request returns null because nothing is cached yet; only the first five are
                // accepted into the queue.
                String imagePath = tpm.getPathToImage(buildKSR(isbn[i]), VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());
                assertNull("image should not exist yet", imagePath);
            }
            TitlePeekManager.TPQueue queue = tpm.getTPQueue_TestingOnly();
            assertNotNull(queue);
            // The first five queued entries match images[0] through images[4] in request order, so
            // the queue keeps insertion order and drops the later requests instead of replacing
            // earlier ones.
            assertEquals("number of elements in queue", 5, queue.tpQueue.size());
            Iterator<TitlePeekManager.QueueValue> itr = queue.tpQueue.iterator();
            for (int i = 0; i < 5; i++) {
                TitlePeekManager.QueueValue val = itr.next();
                //The queued up element will have one image queued (url/filename pair)
                TitlePeekManager.FilenameAndURL fau = (TitlePeekManager.FilenameAndURL)val.getFilenameAndUrl().get(0);
                assertEquals("wrong isbn", images[i].getCanonicalPath(), new File(fau.getFilename()).getCanonicalPath());
            }
            // After unpausing, the wait targets isbn[4], the last accepted entry; once it is
            // cached the queue is expected to have drained to zero.
            tpm.setPauseQueueProcessor_testOnly(false);
            TitlePeekManager.testWaitForCachedISBNExistence(isbn[4].getRaw(), 0, true);
            //the queue should now be empty
            assertEquals("queue should be empty", 0, queue.tpQueue.size());
        } finally {
            System.getProperties().remove("TITLEPEEK_MANAGER_MAX_TPQUEUE_SIZE");
        }
    }

    /**
     * An unparseable ISBN such as "blah" yields null and no cache file.
     */
    public void testGetPathToImage_placeHolderIfNotRealISBN() throws Exception
    {
        assertFalse("cached file should not exist", new File(cachePath + "\\blah.gif").exists());

        String filePath = tpm.getPathToImage(buildKSR(new ISBN("blah")), VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());
        assertEquals("file path", null, filePath);
    }

    /**
     * A blank ISBN still gets a cache entry, written as a zero-length file, while the returned
     * path stays null.
     */
    public void testGetPathToImage_NullAndEmptyFileIfBlankImageISBN() throws Exception
    {
        File tpImage = new File(cachePath + "\\" + BLANKIMAGE_ISBN.getSortable() + ".gif");
        assertFalse("cached file should not exist", tpImage.exists());

        String filePath = tpm.getPathToImage(buildKSR(BLANKIMAGE_ISBN), VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());
        assertEquals("file path", null, filePath);

        // The processor is not paused here, so the request is processed directly and the wait then
        // finds the file.
        TitlePeekManager.testWaitForCachedISBNExistence(BLANKIMAGE_ISBN.getRaw(), 0, true);    

        assertEquals("Should be empty", 0, tpImage.length());
    }


    /**
     * Each 200 ms sleep gives the manager's thread time to change state before isRunning is
     * checked; a stopped manager stays stopped until getTitlePeekManager is called again.
     */
    public void testTitlepeekManager_gameOfLife() throws Exception
    {
    	//start it up
    	TitlePeekManager tpm = TitlePeekManager.getTitlePeekManager();
    	Thread.sleep(200);
    	assertTrue("should be running", tpm.isRunning());
    	
    	//do a stop/start cycle
        TitlePeekManager.stopTitlePeekManager();
        Thread.sleep(200);
        assertFalse("shouldn't be running", tpm.isRunning());
        tpm = TitlePeekManager.getTitlePeekManager();
        Thread.sleep(200);
        assertTrue("should be running", tpm.isRunning());

        //okay, it for real now 
        TitlePeekManager.stopTitlePeekManager();
        Thread.sleep(200);
        assertFalse("should not be running anymore", tpm.isRunning());
    }

    /**
     * With the processor paused, the request stays in the queue that containsISBNInQuestQueue
     * inspects.
     */
    public void testGetPathToImage_queuesImageIfValidISBN() throws Exception
    {
        assertFalse("cached file should not exist", new File(cachePath + "\\" + VALID_ISBN.getSortable() + ".gif").exists());

        tpm.setPauseQueueProcessor_testOnly(true);
        tpm.getPathToImage(buildKSR(VALID_ISBN), VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());        
        assertTrue("should be queued up", tpm.containsISBNInQuestQueue(VALID_ISBN.getSortable()));
    }

    /**
     * The three size argument pairs (5,5), (4,2) and (4,4) correspond to the three cache indexes
     * 0, 1 and 2 waited on below, and to the three files asserted absent above.
     */
    public void testGetPathToImage_queuesMultipleISBNImageTypes() throws Exception
    {
        assertFalse("cached file should not exist", new File(cachePath + "\\" + VALID_ISBN.getSortable() + ".gif").exists());
        assertFalse("cached file should not exist", new File(cachePathBigD + "\\" + VALID_ISBN.getSortable() + ".gif").exists());
        assertFalse("cached file should not exist", new File(cachePathBigD + "\\" + VALID_ISBN.getSortable() + "_thumbnail.gif").exists());

        tpm.setPauseQueueProcessor_testOnly(true);
        // Each call queues a separate entry for the same ISBN, giving the three entries counted
        // below.
        tpm.getPathToImage(buildKSR(VALID_ISBN), VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());
        tpm.getPathToImage(buildKSR(VALID_ISBN), VALID_CUSTOMERNUMBER, 4, 2, setup.getDestinyAdminSessionStore());        
        tpm.getPathToImage(buildKSR(VALID_ISBN), VALID_CUSTOMERNUMBER, 4, 4, setup.getDestinyAdminSessionStore());        

        assertTrue("should be queued up", tpm.containsISBNInQuestQueue(VALID_ISBN.getSortable()));
        // The index-1 and index-2 requests are checked through containsISBNInDestinyQueue, with
        // true and false selecting between them.
        assertTrue("should be queued up", tpm.containsISBNInDestinyQueue(VALID_ISBN.getSortable(), true));
        assertTrue("should be queued up", tpm.containsISBNInDestinyQueue(VALID_ISBN.getSortable(), false));

        //one queued entry per image type
        assertEquals("incorrect number of queued entries", 3, tpm.getTPQueue_TestingOnly().tpQueue.size());

        // Resuming the processor lets all three entries be fetched; each wait blocks until that
        // index's file exists.
        tpm.setPauseQueueProcessor_testOnly(false);

        TitlePeekManager.testWaitForCachedISBNExistence(VALID_ISBN.getRaw(), 0, true);
        TitlePeekManager.testWaitForCachedISBNExistence(VALID_ISBN.getRaw(), 1, true);
        TitlePeekManager.testWaitForCachedISBNExistence(VALID_ISBN.getRaw(), 2, true);

    }

    /**
     * A hyphenated ISBN must be stored under its sortable form, never under the raw hyphenated
     * text.
     */
    public void testGetPathToImage_normalizesISBNForTPImage() throws Exception
    {
        ISBN ABNORMALIZED_ISBN = new ISBN("1-887656-12-X");
        // The expected file name uses getSortable, while the wait helper below is passed getRaw.
        File tpImage = new File(cachePath + "\\" + ABNORMALIZED_ISBN.getSortable() + ".gif");
        assertFalse("cached file should not exist", tpImage.exists());
        assertFalse("non-normalized file should not exist", new File(cachePath + "\\" + ABNORMALIZED_ISBN.getRaw() + ".gif").exists());

        tpm.getPathToImage(buildKSR(ABNORMALIZED_ISBN), VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());        

        // This wait is a precondition for the assertion after it, which would pass trivially if
        // the file were checked before processing finished.
        TitlePeekManager.testWaitForCachedISBNExistence(ABNORMALIZED_ISBN.getRaw(), 0, true);
        assertFalse("non-normalized file should not exist", new File(cachePath + "\\" + ABNORMALIZED_ISBN.getRaw() + ".gif").exists());
    }

    /**
     * Follows one ISBN through the full cycle: null and queued while uncached, then a file on disk
     * with a database record, then a passthrough path to a loadable image.
     */
    public void testGetPathToImage_returnsTPImageAfterThreadReadsIt() throws Exception
    {
        File tpImage = new File(cachePath + "\\" + VALID_ISBN.getSortable() + ".gif");
        assertFalse("cached file should not exist", tpImage.exists());

        tpm.setPauseQueueProcessor_testOnly(true);
        String imagePath = tpm.getPathToImage(buildKSR(VALID_ISBN), VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());
        // The first call returns null even for a valid ISBN, since the image is fetched
        // asynchronously.
        assertEquals("file path", null, imagePath);
        assertTrue("should be queued up", tpm.containsISBNInQuestQueue(VALID_ISBN.getSortable()));

        tpm.setPauseQueueProcessor_testOnly(false);
        TitlePeekManager.testWaitForCachedISBNExistence(VALID_ISBN.getRaw(), 0, true);

        assertTrue("cached file should exist", tpImage.exists()); 

        // Caching writes a database record for the file as well as the file itself.
        TestCachedImage.assertFileInformationExistsInDatabase(setup.getConnection(), tpImage);

        // The second call finds the cached file and returns its passthrough path instead of null.
        imagePath = tpm.getPathToImage(buildKSR(VALID_ISBN), VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());
        assertTrue("imagePath should contain " + VALID_ISBN.getSortable() + " but was " + imagePath, StringHelper.contains(imagePath, VALID_ISBN.getSortable() + ".gif"));

        validatePassthroughImage(imagePath);
    }

    /**
     * The blank ISBN is cached as a zero-length file, and later calls keep returning null while
     * leaving the file and its database record in place.
     */
    public void testGetPathToImage_writesEmptyImageAndNullIfTPIsBlank() throws Exception
    {
        File tpImage = new File(cachePath + "\\" + BLANKIMAGE_ISBN.getSortable() + ".gif");
        assertFalse("cached file should not exist", tpImage.exists());

        tpm.setPauseQueueProcessor_testOnly(true);
        String imagePath = tpm.getPathToImage(buildKSR(BLANKIMAGE_ISBN), VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());
        assertTrue("should be queued up", tpm.containsISBNInQuestQueue(BLANKIMAGE_ISBN.getSortable()));
        assertEquals("file path", null, imagePath);

        tpm.setPauseQueueProcessor_testOnly(false);
        TitlePeekManager.testWaitForCachedISBNExistence(BLANKIMAGE_ISBN.getRaw(), 0, true);

        assertTrue("cached file should exist", tpImage.exists());
        TestCachedImage.assertFileInformationExistsInDatabase(setup.getConnection(), tpImage);
        assertEquals("Should be empty", 0, tpImage.length());

        //now it should be rendered and the image should be null
        imagePath = tpm.getPathToImage(buildKSR(BLANKIMAGE_ISBN), VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());
        // Getting the path again must not delete the empty file, otherwise the blank ISBN would be
        // fetched again.
        assertTrue("cached rendered file should still exist", tpImage.exists());
        TestCachedImage.assertFileInformationExistsInDatabase(setup.getConnection(), tpImage);
        assertEquals("file path", null, imagePath);
    }

    /**
     * A customer number the mock server rejects leads to a zero-length cached file, handled like
     * the blank-image case with a null path on each call.
     */
    public void testGetPathToImage_rendersImageIfTPRespondsWithError() throws Exception
    {
        File tpImage = new File(cachePath + "\\" + VALID_ISBN.getSortable() + ".gif");
        assertFalse("cached file should not exist", tpImage.exists());

        tpm.setPauseQueueProcessor_testOnly(true);
        String imagePath = tpm.getPathToImage(buildKSR(VALID_ISBN), "InvalidCustomerNumber", 5, 5, setup.getDestinyAdminSessionStore());
        assertTrue("should be queued up", tpm.containsISBNInQuestQueue(VALID_ISBN.getSortable()));
        assertEquals("file path", null, imagePath);

        tpm.setPauseQueueProcessor_testOnly(false);
        TitlePeekManager.testWaitForCachedISBNExistence(VALID_ISBN.getRaw(), 0, true);

        // The error response still produces a file, but an empty one.
        assertEquals("Should be empty", 0, tpImage.length());

        //now it should be rendered and the image will be null
        imagePath = tpm.getPathToImage(buildKSR(VALID_ISBN), "InvalidCustomerNumber", 5, 5, setup.getDestinyAdminSessionStore());
        assertEquals("file path", null, imagePath);
        assertTrue("cached rendered file should still exist", tpImage.exists());
        TestCachedImage.assertFileInformationExistsInDatabase(setup.getConnection(), tpImage);
        assertEquals("Should still be empty", 0, tpImage.length());
    }


    /**
     * Customer "0011111" is treated as expired, and no image file is written for it.
     */
    public void testGetPathToImage_rendersImageIfTPRespondsWithExpiredHeader() throws Exception
    {
        File tpImage = new File(cachePath + "\\" + VALID_ISBN.getSortable() + ".gif");
        assertFalse("cached file should not exist", tpImage.exists());

        tpm.setPauseQueueProcessor_testOnly(true);
        String imagePath = tpm.getPathToImage(buildKSR(VALID_ISBN), "0011111", 5, 5, setup.getDestinyAdminSessionStore());
        assertTrue("should be queued up", tpm.containsISBNInQuestQueue(VALID_ISBN.getSortable()));
        assertEquals("file path", null, imagePath);

        tpm.setPauseQueueProcessor_testOnly(false);
        // The wait is called with false, matching the assertion below that the file never appears.
        TitlePeekManager.testWaitForCachedISBNExistence(VALID_ISBN.getRaw(), 0, false);

        //image will not have been written for the expired customer
        assertFalse("cached rendered file should not exist", tpImage.exists());
    }

    /**
     * Adds a site library for the expired customer with title peek allowed, then checks that
     * processing its request switches the site's setting off in the database.
     */
    public void testTitlePeekTurnedOffForExpiredCustomer() throws Exception {
    	try {
			//setup for the test
	        setup.trackAdds();

	        //get the site library
	        TestSiteLibrary lib = new TestSiteLibrary();
	        // The same customer number is passed to getPathToImage below, linking the request to
	        // this site.
	        lib.setCustomerNumber("0011111");
	        lib.setAllowTitlePeek(true);
	        // trackAdds before this add and removeAdds in the finally block remove the test site
	        // whether or not an assertion fails.
	        setup.add(lib);
	        
	        //indicate that we want a bunch of titlepeek images, since this customer has expired, 
	        //it will disable all titlepeeks
	        tpm.setPauseQueueProcessor_testOnly(true);
	        String imagePath = tpm.getPathToImage(buildKSR(VALID_ISBN), "0011111", 5, 5, setup.getDestinyAdminSessionStore());
	        assertTrue("should be queued up", tpm.containsISBNInQuestQueue(VALID_ISBN.getSortable()));
	        tpm.setPauseQueueProcessor_testOnly(false);
	        TitlePeekManager.testWaitForCachedISBNExistence(VALID_ISBN.getRaw(), 0, false);

	        //image will not have been written for the expired customer
	        imagePath = tpm.getPathToImage(buildKSR(VALID_ISBN), "0011111", 5, 5, setup.getDestinyAdminSessionStore());
	        // After processing, the customer number is checked against the manager's expired list
	        // with this helper, and the second call returns null.
	        TitlePeekManager.testValidateCustomerNumberRemovedFromExpiredList(lib.getCustomerNumber());
	        assertNull(imagePath);
	        
	        //check they school to see if it is off now.
	        ConfigSite site = ConfigSite.findByPrimaryKey(lib.siteID);
	        // The site is reloaded by primary key, so this reads the stored value rather than the
	        // in-memory lib object.
	        assertFalse(site.isAllowTitlePeek());
    	} finally {
			//teardown for the test
			setup.removeAdds();
    	}
    } //end of testTitlePeekTurnedOffForExpiredCustomer      
    
    /**
     * Seeds the cache with a real GIF from the local server and backdates it by 2 hours; the stale
     * file is still served but is queued for refresh.
     */
    public void testGetPathToImage_after1Hour_returnsTPImageIfCachedAndRequeue() throws Exception
    {
        File cachedTPImage = new File(cachePath + "\\" + VALID_ISBN.getSortable() + ".gif");
        // Reads the GIF with 1 attempt and a 5000 ms timeout; any real image works since only its
        // presence and timestamp matter.
        byte[] gifdata = URLHelper.downloadFromURL(getLocalHost() + "/images/en/buttons/small/add.gif", 1, 5000);
        FileHelper.write(gifdata, cachedTPImage, false);

        //back 2 hours
        cachedTPImage.setLastModified(TimestampHelper.addHours(TimestampHelper.getNow(), -2).getTime());

        // Paused, so the refresh request stays visible in the queue.
        tpm.setPauseQueueProcessor_testOnly(true);
        String imagePath = tpm.getPathToImage(buildKSR(VALID_ISBN), VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());
        // The path uses the "12345" pass-through key from setUp and the sortable ISBN file name.
        assertEquals("/passthrough?image=12345/" + VALID_ISBN.getSortable() + ".gif", imagePath);
        assertTrue("should be queued up", tpm.containsISBNInQuestQueue(VALID_ISBN.getSortable()));

        tpm.setPauseQueueProcessor_testOnly(false);
        // Passes once the processor has rewritten the file and its last-modified time has changed
        // from the backdated value.
        TitlePeekManager.testWaitForCachedISBNExistenceAndTimestampChange(VALID_ISBN.getRaw(), 0);
    }

    /**
     * A cached file backdated by 30 minutes is also requeued, so the last-modified time, not a
     * fixed one-hour age, decides staleness.
     */
    public void testGetPathToImage_validateHeaderDrivenExpiration() throws Exception
    {
        //This will initialize the server
        tpm.getPathToImage(buildKSR(BLANKIMAGE_ISBN), VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());

        // Written after the blank-ISBN call above, which the original comment says initializes the
        // server.
        File cachedTPImage = new File(cachePath + "\\" + VALID_ISBN.getSortable() + ".gif");
        byte[] gifdata = URLHelper.downloadFromURL(getLocalHost() + "/images/en/buttons/small/add.gif", 1, 5000);
        FileHelper.write(gifdata, cachedTPImage, false);

        //cached 30 min ago
        cachedTPImage.setLastModified(TimestampHelper.addMinutes(TimestampHelper.getNow(), -30).getTime());

        // The processor is resumed at the end without waiting, so the refresh may still be running
        // when tearDown stops the manager.
        tpm.setPauseQueueProcessor_testOnly(true);
        tpm.getPathToImage(buildKSR(VALID_ISBN), VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());
        assertTrue("should be queued up", tpm.containsISBNInQuestQueue(VALID_ISBN.getSortable()));

        tpm.setPauseQueueProcessor_testOnly(false);
    }

    /**
     * A last-modified time 10 minutes in the future counts as not yet expired, so the cached path
     * is returned and nothing is queued; together with the -2 hour and -30 minute cases, past
     * times trigger a requeue.
     */
    public void testGetPathToImage_before1Hour_returnsTPImageIfCachedAndNORequeue() throws Exception
    {
        File cachedTPImage = new File(cachePath + "\\" + VALID_ISBN.getSortable() + ".gif");
        byte[] gifdata = URLHelper.downloadFromURL(getLocalHost() + "/images/en/buttons/small/add.gif", 1, 5000);
        FileHelper.write(gifdata, cachedTPImage, false);
        // The future timestamp acts as the file's expiration time.
        cachedTPImage.setLastModified(TimestampHelper.addMinutes(TimestampHelper.getNow(),+10).getTime());

        tpm.setPauseQueueProcessor_testOnly(true);

        String imagePath = tpm.getPathToImage(buildKSR(VALID_ISBN), VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());
        assertEquals("/passthrough?image=12345/" + VALID_ISBN.getSortable() + ".gif", imagePath);
        // Checked while still paused, so an entry could not have been queued and already consumed.
        assertFalse("should not be queued up", tpm.containsISBNInQuestQueue(VALID_ISBN.getSortable()));
        
        tpm.setPauseQueueProcessor_testOnly(false);
    }

    /**
     * The blank ISBN yields a zero-length cached file whose expiration is checked with the
     * arguments 60 and 5, and a second request still returns null.
     */
    public void testGetPathToImage_internallyGeneratedISBNImageHasLastModified30DaysFromNow() throws Exception
    {
        String path = tpm.getPathToImage(buildKSR(BLANKIMAGE_ISBN), VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());
        assertEquals("file path", null, path);        
        TitlePeekManager.testWaitForCachedISBNExistence(BLANKIMAGE_ISBN.getRaw(), 0, true);    
        // Zero length confirms the file was generated internally for a blank image rather than
        // downloaded.
        TitlePeekManager.testValidateCachedISBNFileIsZeroLength(BLANKIMAGE_ISBN.getRaw(), 0);
        TitlePeekManager.testValidateCachedISBNExpiration(BLANKIMAGE_ISBN.getRaw(), 0, 60L, 5L);

        path = tpm.getPathToImage(buildKSR(BLANKIMAGE_ISBN), VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());
        assertEquals("file path", null, path);        
    }

    /**
     * After the mock server sends its 8-hour max age, the cached file's expiration is checked as
     * 480 minutes and a repeat request is not queued.
     */
    public void testGetPathToImage_honorsCacheControlHeader() throws Exception
    {
        tpm.getPathToImage(buildKSR(VALID_ISBN), VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());
        TitlePeekManager.testWaitForCachedISBNExistence(VALID_ISBN.getRaw(), 0, true);
        //VALID_ISBN has this as its MAX_AGE as setup in the mockserver.
        TitlePeekManager.testValidateCachedISBNExpiration(VALID_ISBN.getRaw(), 0, 8L * 60L, 5L);

        //it shouldn't get queued up again this time
        tpm.setPauseQueueProcessor_testOnly(true);
        // This path comes from the cached file and is reused below to fetch the image through the
        // local server.
        String imagePath = tpm.getPathToImage(buildKSR(VALID_ISBN), VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());
        assertFalse("should not be queued up", tpm.containsISBNInQuestQueue(VALID_ISBN.getSortable()));

        tpm.setPauseQueueProcessor_testOnly(false);
        // Waits for a timestamp change after resuming the processor before the image is downloaded
        // again.
        TitlePeekManager.testWaitForCachedISBNExistenceAndTimestampChange(VALID_ISBN.getRaw(), 0);

        List headers = new ArrayList();
        // The true argument with the list collects the response headers that the next line checks.
        URLHelper.downloadFromURL(getLocalHost() + imagePath, 1, 5000, headers, true);

        // Expects max age 8 * 60 * 60 = 28800 seconds and 1 * 60 = 60 as the second value.
        MockTitlepeekServerTest.validateCacheControlHeader(headers, new Integer(8 * 60 * 60), new Integer(1 * 60));
    }

    /**
     * Two threads each request 200 random ISBNs through getPathToImage at the same time, then
     * every one of the 400 must end up cached at index 0.
     */
    public void testQueueConcurrency() throws Exception
    {
        final int MAX_ISBNS = 200;
        List<ISBN> isbns1 = new ArrayList<ISBN>();
        List<ISBN> isbns2 = new ArrayList<ISBN>();

        // The finally block deletes the cache directory again so random files from this test are
        // not left behind.
        try {
            // -- Remove the cache directory
            assertTrue("Failed to delete cache '" + cachePath + "'", FileHelper.deleteDirectoryAndContents(cachePath));
            // -- Create the ISBNs
            for(int i = 0; i < MAX_ISBNS; i++) {
                // Random ISBNs per run keep the two lists from hitting files left by other tests.
                isbns1.add(new ISBN(RandomHelper.getISBN()));
                isbns2.add(new ISBN(RandomHelper.getISBN()));
            }

            // -- Create client threads
            TPClient client1 = new TPClient();
            // Each client gets its own list, so the threads compete for the queue but not for the
            // same ISBNs.
            client1.setIsbns(isbns1);
            TPClient client2 = new TPClient();
            client2.setIsbns(isbns2);

            // -- Run the threads
            client1.start();
            client2.start();

            // -- Wait for the clients to return
            client1.join();
            client2.join();

            // -- Check for exceptions
            String exception = (client1.getException() == null ? null : client1.getException().toString());
            // Thread failures are caught inside run and checked here, since an exception thrown in
            // another thread would not fail the test.
            assertNull("Client1 should not have failed but got " + exception, exception);
            exception = (client2.getException() == null ? null : client2.getException().toString());
            assertNull("Client2 should not have failed but got " + exception, exception);

            // -- Verify the image cache
            validateIsbnsInCache(isbns1);
            // Waits for each ISBN in turn, so a missing file makes the wait helper fail for that
            // ISBN.
            validateIsbnsInCache(isbns2);

        } finally {
            FileHelper.deleteDirectoryAndContents(cachePath);
        }
    }

    /**
     * Calls queueTitlepeekRequest directly in a loop while the processor removes entries, and
     * passes if no call throws.
     */
    public void testQueueRemoveConcurrency() throws Exception
    {
        // Used as milliseconds: the outer loop runs until 20,000 ms after it starts.
        final int MAX_TICKS = 20000;
        final int MAX_ISBN = 200;
        List<ISBN> isbns = new ArrayList<ISBN>();
        for(int i = 0; i < MAX_ISBN; i++) {
            isbns.add(new ISBN(RandomHelper.getISBN()));
        }

        try {
            // -- Remove the cache directory
            assertTrue("Failed to delete cache '" + cachePath + "'", FileHelper.deleteDirectoryAndContents(cachePath));
            // The same 200 ISBNs are queued again on every pass, so entries are added while
            // earlier copies are being removed.
            for(long endtime = System.currentTimeMillis() + MAX_TICKS; System.currentTimeMillis() < endtime; ) {
                for(Iterator iterator = isbns.iterator(); iterator.hasNext();) {
                    ISBN isbn = (ISBN)iterator.next();
                    // The 1 ms sleep spaces out the calls so the processor thread runs between
                    // them.
                    tpm.queueTitlepeekRequest(isbn.getSortable(), VALID_CUSTOMERNUMBER);
                    Thread.sleep(1);
                }
            }
        } finally {
            FileHelper.deleteDirectoryAndContents(cachePath);
        }
    }

    /**
     * With a blank first ISBN and a valid second one, the valid image is returned and the blank's
     * zero-length file gets the server's shorter expiration.
     */
    public void testGetPathToImage_returnsSecondISBNHonorsBlankExpiration() throws Exception
    {
        // 7 minutes is sent to the server as 60 * 7 = 420 seconds and checked as 7 minutes with
        // the argument 2L.
        final int MINUTES_EXP_BLANK = 7;
        KeywordSearchRecord ksr = new KeywordSearchRecord();
        ksr.setRecID(new Long(100));
        ksr.setTitlePeekISBN(BLANKIMAGE_ISBN.getSortable());
        ksr.setMultiTitlePeekISBN(BLANKIMAGE_ISBN.getSortable() + "," + VALID_ISBN.getSortable());
        // Overrides the blank ISBN's expiration for this test only, since setUp builds a new
        // server each time.
        server.addExpirationIsbn(BLANKIMAGE_ISBN.getSortable(), 60 * MINUTES_EXP_BLANK);

        File tpImage = new File(cachePath + "\\" + VALID_ISBN.getSortable() + ".gif");
        assertFalse("cached file should not exist", tpImage.exists());

        File tpBlankImage = new File(cachePath + "\\" + BLANKIMAGE_ISBN.getSortable() + ".gif");
        assertFalse("cached file should not exist", tpBlankImage.exists());

        tpm.setPauseQueueProcessor_testOnly(true);
        String imagePath = tpm.getPathToImage(ksr, VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());
        assertEquals("file path", null, imagePath);
        // The queued key is the whole comma-joined ISBN list, not each ISBN separately.
        assertTrue("should be queued up", tpm.containsISBNInQuestQueue(BLANKIMAGE_ISBN.getSortable() + "," + VALID_ISBN.getSortable()));

        tpm.setPauseQueueProcessor_testOnly(false);
        TitlePeekManager.testWaitForCachedISBNExistence(VALID_ISBN.getRaw(), 0, true);
        TitlePeekManager.testWaitForCachedISBNExistence(BLANKIMAGE_ISBN.getRaw(), 0, true);

        // This is an ACCEPTABLE fail point
        // You may disable this if necessary, but please investigate why it is happening.
        TitlePeekManager.testValidateCachedISBNFileIsZeroLength(BLANKIMAGE_ISBN.getRaw(), 0);
        // The blank's expiration must come from its own 420-second header, not from the valid
        // ISBN's 8 hours.
        TitlePeekManager.testValidateCachedISBNExpiration(BLANKIMAGE_ISBN.getRaw(), 0, MINUTES_EXP_BLANK, 2L);

        //now it should be rendered
        imagePath = tpm.getPathToImage(ksr, VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());
        // The second call skips the empty blank file and returns the path of the second ISBN.
        assertTrue("imagePath should contain " + VALID_ISBN.getSortable() + " but was " + imagePath, StringHelper.contains(imagePath, VALID_ISBN.getSortable() + ".gif"));

        validatePassthroughImage(imagePath);
    }

    /**
     * Invalid and empty entries in the list ("blah" and the empty item between two commas) are
     * dropped before queueing.
     */
    public void testGetPathToImage_handlesInvalidISBNs() throws Exception
    {
        KeywordSearchRecord ksr = new KeywordSearchRecord();
        ksr.setRecID(new Long(100));
        ksr.setTitlePeekISBN(BLANKIMAGE_ISBN.getSortable());
        // The list holds four items: blank, "blah", empty and valid.
        ksr.setMultiTitlePeekISBN(BLANKIMAGE_ISBN.getSortable() + ",blah,," + VALID_ISBN.getSortable());

        File tpImage = new File(cachePath + "\\" + VALID_ISBN.getSortable() + ".gif");
        assertFalse("cached file should not exist", tpImage.exists());

        File tpBlankImage = new File(cachePath + "\\" + BLANKIMAGE_ISBN.getSortable() + ".gif");
        assertFalse("cached file should not exist", tpBlankImage.exists());

        tpm.setPauseQueueProcessor_testOnly(true);
        String imagePath = tpm.getPathToImage(ksr, VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());
        assertEquals("file path", null, imagePath);
        // Only the two valid ISBNs remain in the queued key.
        assertTrue("should be queued up", tpm.containsISBNInQuestQueue(BLANKIMAGE_ISBN.getSortable() + "," + VALID_ISBN.getSortable()));

        tpm.setPauseQueueProcessor_testOnly(false);
        TitlePeekManager.testWaitForCachedISBNExistence(VALID_ISBN.getRaw(), 0, true);

        assertTrue("cached file should exist", tpImage.exists()); 
        TestCachedImage.assertFileInformationExistsInDatabase(setup.getConnection(), tpImage);

        //now it should be rendered
        imagePath = tpm.getPathToImage(ksr, VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());
        assertTrue("imagePath should contain " + VALID_ISBN.getSortable() + " but was " + imagePath, StringHelper.contains(imagePath, VALID_ISBN.getSortable() + ".gif"));
        validatePassthroughImage(imagePath);

        // The blank ISBN is cached too, as an empty file with a database record.
        assertTrue("cached file should exist", tpBlankImage.exists()); 
        TestCachedImage.assertFileInformationExistsInDatabase(setup.getConnection(), tpBlankImage);
        assertEquals("blank should be empty", 0, tpBlankImage.length());
    }

    /**
     * With both ISBN fields null, nothing is queued and the path stays null whether the processor
     * is paused or not.
     */
    public void testGetPathToImage_handlesNullISBN() throws Exception
    {
        KeywordSearchRecord ksr = new KeywordSearchRecord();
        ksr.setRecID(new Long(100));
        ksr.setTitlePeekISBN(null);
        ksr.setMultiTitlePeekISBN(null);

        tpm.setPauseQueueProcessor_testOnly(true);
        String imagePath = tpm.getPathToImage(ksr, VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());
        assertEquals("file path", null, imagePath);
        // The message says queued, but the assertion requires an empty queue.
        assertTrue("should be queued up", tpm.getTPQueue_TestingOnly().isEmpty());

        tpm.setPauseQueueProcessor_testOnly(false);
        imagePath = tpm.getPathToImage(ksr, VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());
        assertEquals("imagePath", null, imagePath);
    }

    /**
     * Setting only the single title-peek ISBN is not enough: getPathToImage reads the multi-ISBN
     * field, so nothing is queued.
     */
    public void testGetPathToImage_ignoresSingleTPISBNIfMultiNotSet() throws Exception
    {
        KeywordSearchRecord ksr = new KeywordSearchRecord();
        ksr.setRecID(new Long(100));
        ksr.setTitlePeekISBN(VALID_ISBN.getSortable());
        ksr.setMultiTitlePeekISBN(null);

        tpm.setPauseQueueProcessor_testOnly(true);
        String imagePath = tpm.getPathToImage(ksr, VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());
        assertEquals("file path", null, imagePath);
        assertTrue("should not be queued up", tpm.getTPQueue_TestingOnly().isEmpty());

        tpm.setPauseQueueProcessor_testOnly(false);
        imagePath = tpm.getPathToImage(ksr, VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());
        assertEquals("imagePath", null, imagePath);
    }

    /**
     * getISBNList splits on commas and keeps at most MAX_TITLEPEEK_ISBNS entries from the front of
     * the list.
     */
    public void testGetISBNList_Ranges() throws Exception
    {
        // With no limit property set, all three entries come back in order.
        List<String> result = tpm.getISBNList("123,456,678");
        assertEquals("List size", 3, result.size());
        assertEquals("List entry 1", "123", result.get(0));
        assertEquals("List entry 2", "456", result.get(1));
        assertEquals("List entry 3", "678", result.get(2));

        // A limit of 1 keeps only "123"; each property is removed in finally so later cases start
        // without it.
        TestSystemProperty maxISBN = new TestSystemProperty("MAX_TITLEPEEK_ISBNS", "1");
        try {
            maxISBN.add();
            result = tpm.getISBNList("123,456");
            assertEquals("List size", 1, result.size());
            assertEquals("List entry 1", "123", result.get(0));
        }
        finally {
            maxISBN.remove();
        }

        // A limit larger than the list, such as 133, returns every entry.
        maxISBN = new TestSystemProperty("MAX_TITLEPEEK_ISBNS", "133");
        try {
            maxISBN.add();
            result = tpm.getISBNList("123,456");
            assertEquals("List size", 2, result.size());
            assertEquals("List entry 1", "123", result.get(0));
            assertEquals("List entry 2", "456", result.get(1));
        }
        finally {
            maxISBN.remove();
        }

        // A limit of 0 or -1 returns an empty list.
        maxISBN = new TestSystemProperty("MAX_TITLEPEEK_ISBNS", "0");
        try {
            maxISBN.add();
            result = tpm.getISBNList("123,456");
            assertEquals("List size", 0, result.size());
        }
        finally {
            maxISBN.remove();
        }

        maxISBN = new TestSystemProperty("MAX_TITLEPEEK_ISBNS", "-1");
        try {
            maxISBN.add();
            result = tpm.getISBNList("123,456");
            assertEquals("List size", 0, result.size());
        }
        finally {
            maxISBN.remove();
        }

        // A non-numeric limit such as "asdfa" returns both entries, the same result as when the
        // property is unset.
        maxISBN = new TestSystemProperty("MAX_TITLEPEEK_ISBNS", "asdfa");
        try {
            maxISBN.add();
            result = tpm.getISBNList("123,456");
            assertEquals("List size", 2, result.size());
            assertEquals("List entry 1", "123", result.get(0));
            assertEquals("List entry 2", "456", result.get(1));
        }
        finally {
            maxISBN.remove();
        }

    }

    /**
     * Each row pairs an input with the expected output of parseMultiISBNS: entries are trimmed,
     * invalid ones dropped, valid ones converted to sortable form and joined with commas, and null
     * is returned when nothing valid remains.
     */
    public void testParseMultiISBNS() throws Exception
    {
        ISBN ISBN2 = new ISBN(RandomHelper.getISBN());
        // A trailing comma and surrounding spaces are tolerated, as the last two rows show.
        String[][] TEST_DATA = {
            {null, null},
            {"", null},
            {"  ", null},
            {"blah", null},
            {"blah, " + VALID_ISBN.getSortable(), VALID_ISBN.getSortable()},
            {ISBN2.getDisplayable() + ",", ISBN2.getSortable()},
            {" " + ISBN2.getDisplayable() + " , " + VALID_ISBN.getDisplayable() + " ", ISBN2.getSortable() + "," + VALID_ISBN.getSortable()},
        };

        for (int i = 0; i < TEST_DATA.length; i++) {
            // The row index is prefixed on both sides so a failure names the row that broke.
            assertEquals(i + ") " + TEST_DATA[i][1], i + ") " + TitlePeekManager.parseMultiISBNS(TEST_DATA[i][0]));
        }
    }

    //pull the remote isbn from an image path
    public void testExtractISBNFromImagePath() throws Exception
    {
        // Random ISBN so extraction is not tied to the two fixed test values.
        ISBN ISBN2 = new ISBN(RandomHelper.getISBN());
        // Extraction handles file names ending ".gif", names ending "_thumbnail.gif", and query
        // strings with an isbn= parameter; null, blank, or a name that is not an ISBN gives null.
        String[][] TEST_DATA = {
            {null, null},
            {"", null},
            {"  ", null},
            {"passhthrough/garbage.gif", null},
            {"passhthrough/" + BLANKIMAGE_ISBN.getSortable() + ".gif", BLANKIMAGE_ISBN.getSortable()},
            {"passhthrough/" + ISBN2.getSortable() + ".gif", ISBN2.getSortable()},
            {"passhthrough/" + ISBN2.getSortable() + "_thumbnail.gif", ISBN2.getSortable()},
            {"action=2&subnumber=1206579&isbn=" + ISBN2.getSortable() + "&appid=4", ISBN2.getSortable()},
        };

        for (int i = 0; i < TEST_DATA.length; i++) {
            // The row index is prefixed on both sides so a failure names the row that broke.
            assertEquals(i + ") " + TEST_DATA[i][1], i + ") " + TitlePeekManager.extractISBNFromImagePath(TEST_DATA[i][0]));
        }
    }

    //test the helper methods for coverage
    public void testHelpers() throws Exception
    {
        // Runs each static test helper once, first on a file the processor really fetched for
        // VALID_ISBN at index 0.
        tpm.getPathToImage(buildKSR(VALID_ISBN), VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());
        TitlePeekManager.testWaitForCachedISBNExistence(VALID_ISBN.getRaw(), 0, true);

        // Expiration is expected near 480 minutes, the 8 hours set in setUp; the explicit range
        // below is 475 to 485 minutes.
        TitlePeekManager.testValidateCachedISBNExists(VALID_ISBN.getRaw(), 0);
        TitlePeekManager.testValidateCachedISBNExpiration(VALID_ISBN.getRaw(), 0, 8L * 60L, 5L);
        long expireMinutes = TitlePeekManager.testGetCachedISBNExpirationMinutes(VALID_ISBN.getRaw(), 0);
        assertTrue("expiration minutes (" + expireMinutes + ") not valid", expireMinutes >= 475 && expireMinutes < 485);
        TitlePeekManager.testValidateCachedISBNFileIsNotZeroLength(VALID_ISBN.getRaw(), 0);
        // After forcing expiry, the remaining minutes turn negative.
        TitlePeekManager.testMakeCachedISBNExpired(VALID_ISBN.getRaw(), 0);
        TitlePeekManager.testValidateCachedISBNIsExpired(VALID_ISBN.getRaw(), 0);
        expireMinutes = TitlePeekManager.testGetCachedISBNExpirationMinutes(VALID_ISBN.getRaw(), 0);
        assertTrue("expiration minutes (" + expireMinutes + ") not valid", expireMinutes < 0);

        // Removing one ISBN, then fetching it again and removing all, must each leave no file at
        // index 0.
        TitlePeekManager.testRemoveCachedISBN(VALID_ISBN.getRaw(), 0);
        TitlePeekManager.testValidateCachedISBNDoesNotxist(VALID_ISBN.getRaw(), 0);

        tpm.getPathToImage(buildKSR(VALID_ISBN), VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());
        TitlePeekManager.testWaitForCachedISBNExistence(VALID_ISBN.getRaw(), 0, true);
        TitlePeekManager.testRemoveAllCachedISBNs(true);
        TitlePeekManager.testValidateCachedISBNDoesNotxist(VALID_ISBN.getRaw(), 0);

        // Builds index-1 files directly: false produces a non-empty file and true an empty one.
        TitlePeekManager.testCreateCachedISBN(VALID_ISBN.getRaw(), 1, false, 1000, 80, 70);
        TitlePeekManager.testValidateCachedISBNFileIsNotZeroLength(VALID_ISBN.getRaw(), 1);
        TitlePeekManager.testCreateCachedISBN(VALID_ISBN.getRaw(), 1, true, 1000, 80, 70);
        TitlePeekManager.testValidateCachedISBNFileIsZeroLength(VALID_ISBN.getRaw(), 1);
    }

    /**
     * Blocks until every ISBN in the list is cached at index 0.
     */
    private void validateIsbnsInCache(List<ISBN> isbns) throws Exception {
        for(Iterator iterator = isbns.iterator(); iterator.hasNext(); ) {
            ISBN isbn = (ISBN)iterator.next();
            TitlePeekManager.testWaitForCachedISBNExistence(isbn.getRaw(), 0, true);
        }
    }


    // =====================================================
    // TPClient Thread
    // =====================================================
    class TPClient extends Thread
    {

        /**
         * Written by the worker thread and read by the test thread only after join(), which
         * guarantees the reads see the final values.
         */
        boolean complete = false;
        /**
         * Holds any Throwable from run so the test thread can report it after join().
         */
        Throwable exception = null;
        /**
         * Replaced by setIsbns before start(); the list is shared with the caller.
         */
        List<ISBN> isbns = new ArrayList<ISBN>();;

        public TPClient() {
        }

        public boolean isComplete() {
            return complete;
        }

        public Throwable getException() {
            return exception;
        }

        /**
         * Must be called before start(), since run iterates this list.
         */
        public void setIsbns(List isbns) {
            this.isbns = isbns;
        }

        /**
         * Requests each ISBN in order with the same customer and sizes as the single-threaded
         * tests; the first failure stops the loop.
         */
        public void run() {
            try{
                for(Iterator iterator = isbns.iterator(); iterator.hasNext(); ) {
                    ISBN isbn = (ISBN)iterator.next();
                    tpm.getPathToImage(buildKSR(isbn), VALID_CUSTOMERNUMBER, 5, 5, setup.getDestinyAdminSessionStore());
                }
            } catch (Throwable th) {
                // Catching Throwable keeps errors from ending silently in this thread.
                exception = th;
            }
            // Set whether the loop finished or failed.
            complete = true;
        } // -- run --
    } // -- TPClient --



	/**
	 * The path must contain "passthrough" and must load from the local server as an image wider
	 * and taller than 10 pixels, ruling out the empty and one-byte placeholder files.
	 */
	public static void validatePassthroughImage(String filePath) throws IOException {
		// it should come from a pass through servlet now because its stored
        assertTrue("Should be passthrough image", filePath.indexOf("passthrough") >= 0);
        String passthroughURL = getLocalHost() + filePath;
        // Builds the URL by joining the local host prefix with the relative path returned by
        // getPathToImage.
        BufferedImage image = ImageUtils.loadImageFromURL(passthroughURL, false);

        assertNotNull("should have found image", image);
        assertTrue("should be wider than 10 pixels", image.getWidth() > 10);
        assertTrue("should be taller than 10 pixels", image.getHeight() > 10);
	}

    public static String getLocalHost() {
        String result = "http://localhost";
        UtilTestFacade facade = (UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class);
        // Reads the property from the server side through the test facade.
        String port = facade.remoteGetRemoteProperty("TOMCAT_PORT");
        assertNotNull("Did not get a value for the Tomcat port", port);
        if (port == null) {
            port = "";
        } else {
            port = ":" + port;
        }
        result = result + port;
        return result;
    }

    /**
     * For the expired customer "0011111", ensureAllowTitlePeek switches the session store's
     * title-peek flag from true to false.
     */
    public void testEnsureAllowTitlePeek() throws Exception
    {
        tpm.setPauseQueueProcessor_testOnly(true);
        SessionStoreProxy store = setup.getDestinyAdminSessionStore();
        store.setAllowTitlePeek(Boolean.TRUE);
        // Pausing the processor first ensures the flag change comes from this call rather than
        // from queue processing.
        tpm.ensureAllowTitlePeek(store, "0011111", 5, 5);
        assertFalse("allowTitlePeek should be false", store.allowTitlePeek());
    }


    //verify that a blank details image is stored as a one byte placeholder
    public void testGetPathToImage_oneBytePlaceHolder() throws Exception
    {
        // The mock server reports title-peek info for the blank ISBN but a blank details image.
        server.addIsbnsWithTPInfo(BLANKIMAGE_ISBN.getSortable());
        server.addBlankDetailsIsbn(BLANKIMAGE_ISBN.getSortable());

        // Index 2, requested with sizes (4,4), is written to the second cache directory without a
        // suffix.
        File tpImage = new File(cachePathBigD + "\\" + BLANKIMAGE_ISBN.getSortable() + ".gif");
        assertFalse("cached file should not exist", tpImage.exists());

        // Customer number given as a literal here, equal to VALID_CUSTOMERNUMBER.
        String filePath = tpm.getPathToImage(buildKSR(BLANKIMAGE_ISBN), "1206579", 4, 4, setup.getDestinyAdminSessionStore());
        assertEquals("file path", null, filePath);

        // Waits on index 2, the details image.
        TitlePeekManager.testWaitForCachedISBNExistence(BLANKIMAGE_ISBN.getRaw(), 2, true);    

        //the size is one because 1 byte placeholder files are stored when 
        //there is an error retrieving information.  The backclient will
        //convert that to a valid null image
        assertEquals("Should be empty", 1, tpImage.length());
    }

    /**
     * With prefetching on, a thumbnail request (4,2) for index 1 also caches the index-2 image.
     */
    public void testPreFetchTitleDetailsImage() throws Exception
    {
        // Saves the previous property value so the finally block can restore or remove it.
        String restoreProperty = System.getProperty("PREFETCH_TITLE_DETAILS_IMAGE");
        try {
            System.setProperty("PREFETCH_TITLE_DETAILS_IMAGE", Boolean.TRUE.toString());
            tpm.getPathToImage(buildKSR(VALID_ISBN), VALID_CUSTOMERNUMBER, 4, 2, setup.getDestinyAdminSessionStore());
            TitlePeekManager.testWaitForCachedISBNExistence(VALID_ISBN.getRaw(), 1, true);
            // Checked right after the index-1 wait, so the index-2 file must exist by the time
            // index 1 is cached.
            TitlePeekManager.testValidateCachedISBNExists(VALID_ISBN.getRaw(), 2);
        }
        finally {
            // A null saved value means the property was unset, so it is removed instead of set.
            if (restoreProperty == null) {
                System.getProperties().remove("PREFETCH_TITLE_DETAILS_IMAGE");
            }
            else {
                System.setProperty("PREFETCH_TITLE_DETAILS_IMAGE", restoreProperty);
            }
        }
    }

    /**
     * With prefetching off, the same request caches index 1 only and leaves index 2 absent.
     */
    public void testDisablePreFetchTitleDetailsImage() throws Exception
    {
        String restoreProperty = System.getProperty("PREFETCH_TITLE_DETAILS_IMAGE");
        try {
            System.setProperty("PREFETCH_TITLE_DETAILS_IMAGE", Boolean.FALSE.toString());
            tpm.getPathToImage(buildKSR(VALID_ISBN), VALID_CUSTOMERNUMBER, 4, 2, setup.getDestinyAdminSessionStore());
            TitlePeekManager.testWaitForCachedISBNExistence(VALID_ISBN.getRaw(), 1, true);
            TitlePeekManager.testValidateCachedISBNDoesNotxist(VALID_ISBN.getRaw(), 2);
        }
        finally {
            if (restoreProperty == null) {
                System.getProperties().remove("PREFETCH_TITLE_DETAILS_IMAGE");
            }
            else {
                System.setProperty("PREFETCH_TITLE_DETAILS_IMAGE", restoreProperty);
            }
        }
    }

    /**
     * Runs the whole class through DestinyTestRunner, which goes through suite() so the static
     * setup is assigned.
     */
    public static void main(String[] args) throws Exception
    {
        String[] testCaseName = { TitlePeekManagerTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * A freshly built TestSuite holds no tests, so the condition holds and getSpecificTestMethods
     * builds the suite; the test_type property is read here as well.
     */
    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(TitlePeekManagerTest.class);
        }
        // The returned BaseTestSetup is also stored in the static field that every test uses for
        // its session store and connection.
        setup = new BaseTestSetup(newSuite);
        return (setup);
    }

}
