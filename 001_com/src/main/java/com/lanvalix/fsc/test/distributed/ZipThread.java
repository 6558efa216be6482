/*
 * Zips a directory on its own thread, leaving out the excluded entries, then removes itself from
 * the owning suite so the suite can track outstanding zip work. A zip failure is only logged, so
 * the thread still ends and reports as finished.
 */
package com.lanvalix.fsc.test.distributed;

import com.lanvalix.fsc.commons.io.file.ZipFileHelper;

import org.apache.log4j.Logger;

public class ZipThread implements Runnable {

    /** For logging purposes. */
    private static final Logger logger = Logger.getLogger(ZipThread.class);

    private Thread thread = null;

    private DistributedTestSuite testSuite = null;

    private String zipDir;

    private String zipFileName;

    private String[] excludeList;

    public ZipThread(DistributedTestSuite testSuite, String zipDir, String zipFileName, String[] excludeList) {
        super();
        this.testSuite = testSuite;
        this.zipDir = zipDir;
        this.zipFileName = zipFileName;
        this.excludeList = excludeList;
    }

    @Override
    public void run() {
        this.thread = Thread.currentThread();
        logger.info("Starting to zip '" + zipDir + "'");

        try {
            ZipFileHelper.zipDirectory(zipDir, zipFileName, excludeList, null);
        } catch (Exception ex) {
            logger.error("Failed to zip directoy." + zipDir, ex);
        } finally {
            // Runs after success or failure, so the suite's count of zip threads always drops.
            testSuite.removeZipThread(this);
        }

        logger.info("Finished zipping '" + zipDir + "'");
    }

    /**
     * Causes this thread to stop.
     */
    public void stop() {
        if (thread != null) {
            thread.interrupt();
        }
    }

}
