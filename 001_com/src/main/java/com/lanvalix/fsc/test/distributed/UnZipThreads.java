/*
 * Unpacks three archives in parallel and blocks until all are done or an hour passes: the Java and
 * JBoss archives go into their own subfolders of the target directory, and the third archive goes
 * into the directory itself. Each UnZipThread is put in a shared set at construction. doUnZiP
 * starts one thread per entry, then polls the set's size, because each worker removes itself when
 * it ends. Unzip errors are only logged, so doUnZiP returns normally either way.
 */
package com.lanvalix.fsc.test.distributed;

import com.lanvalix.fsc.jdc.JDCUtils;
import com.lanvalix.fsc.test.DestinyTestProperties;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class UnZipThreads {

    /** For logging purposes. */
    private static final Logger logger = Logger.getLogger(UnZipThreads.class);

    private Set<UnZipThread> unZipThreads = null;

    public UnZipThreads(String javaFileName, String jbossFileName, String fscFileName, String destinyDir) {
        // The set is synchronized because worker threads remove themselves while the polling loop
        // reads its size.
        unZipThreads = Collections.synchronizedSet(new HashSet<UnZipThread>());

        addUnZipThread(new UnZipThread(this, javaFileName, destinyDir + "/java/"));
        addUnZipThread(new UnZipThread(this, jbossFileName, destinyDir + "/jboss/"));
        addUnZipThread(new UnZipThread(this, fscFileName, destinyDir));
    }

    public void doUnZiP() {
        // Holding the set's lock while iterating makes an early-finishing worker wait in remove
        // until every thread has started, so the iterator never sees the set change.
        synchronized (unZipThreads) {
            for (Iterator<UnZipThread> unZipThreadsIterator = unZipThreads.iterator(); unZipThreadsIterator.hasNext();) {
                UnZipThread unZipThread = unZipThreadsIterator.next();
                Thread thread = new Thread(unZipThread, "UnZipThread" + unZipThread.getUnzipFileName());
                thread.start();
            }
        }

        // After this deadline the method returns even if workers are still running; they are not
        // interrupted.
        final long maxWait = System.currentTimeMillis() + 3600000L; //do not wait forever, one hour max.
        long logIntervalWait = System.currentTimeMillis() + 60000L; //wait a minute between logging messages
        // For example, with the default 1000 ms poll and unzips lasting 90 seconds, the loop runs
        // about 90 times and logs once, just after the first minute.
        while (getUnZipThreadsSize() > 0 && System.currentTimeMillis() < maxWait) {
            if (System.currentTimeMillis() > logIntervalWait) {
                logger.info("Waiting for " + getUnZipThreadsSize() + " unzip threads to finish.");
                logIntervalWait = System.currentTimeMillis() + 60000L;
            }
            // The delay property is read on every pass, so a changed value takes effect while
            // waiting.
            JDCUtils.sleep(DestinyTestProperties.getLongProperty("PROPERTY_POLL_UNZIP_THREADS_DELAY_MILLIS", 1000L));
        }

    }

    public void removeUnZipThread(UnZipThread unZipThread) {
        unZipThreads.remove(unZipThread);
    }

    public void addUnZipThread(UnZipThread unZipThread) {
        unZipThreads.add(unZipThread);
    }

    public int getUnZipThreadsSize() {
        return unZipThreads.size();
    }

    public class UnZipThread implements Runnable {

        private Thread thread = null;

        private UnZipThreads unZipThreads = null;

        private String unzipFileName;

        private String unzipToDir;

        public UnZipThread(UnZipThreads unZipThreads, String unzipFileName, String unzipToDir) {
            super();
            this.unZipThreads = unZipThreads;
            this.unzipFileName = unzipFileName;
            this.unzipToDir = unzipToDir;
        }

        @Override
        public void run() {
            this.thread = Thread.currentThread();
            logger.info("Starting to unzip '" + unzipFileName + "' to '" + unzipToDir + "'");

            File unzipToDirFile = new File(unzipToDir);
            unzipToDirFile.mkdirs();

            try {
                JDCUtils.unzipFile(new File(unzipFileName), unzipToDirFile);
            } catch (Exception ex) {
                logger.error("Failed to unzip '" + unzipFileName + "'", ex);
            } finally {
                // Removing in finally lets a failed unzip count as finished; otherwise doUnZiP
                // would wait out the full hour.
                unZipThreads.removeUnZipThread(this);
            }

            logger.info("Finished unzipping '" + unzipFileName + "'");
        }

        /**
         * Causes this thread to stop.
         */
        public void stop() {
            if (thread != null) {
                thread.interrupt();
            }
        }

        /**
         * @return the unzipFileName
         */
        public String getUnzipFileName() {
            return unzipFileName;
        }

    }

}
