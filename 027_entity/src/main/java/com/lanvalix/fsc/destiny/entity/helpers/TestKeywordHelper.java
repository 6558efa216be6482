/*
 * Test controls for keyword indexing. They poll the MARC and patron keyword beans until no offline
 * jobs remain, recreate the on-disk MARC Lucene index as empty, and read or change the beans'
 * query-cache, context-caching and Boolean-clause limits. They also keep per-user flags in
 * UserContext that say whether MARC and patron records are indexed on create. Each bean getter or
 * setter looks up the bean through EJBFactory on every call. A flag that was never set reads as
 * false.
 */
package com.lanvalix.fsc.destiny.entity.helpers;

import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb.MarcKeyword;
import com.lanvalix.fsc.destiny.entity.ejb.MarcKeywordBean;
import com.lanvalix.fsc.destiny.entity.ejb.MarcKeywordSpecs;
import com.lanvalix.fsc.destiny.entity.ejb.PatronKeyword;
import com.lanvalix.fsc.destiny.entity.ejb.PatronKeywordBean;
import com.lanvalix.fsc.destiny.entity.ejb.PatronKeywordSpecs;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.lucenehelper.StandardMarcAnalyzer;

import java.io.File;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.RAMDirectory;

public class TestKeywordHelper {

    public static void waitForOfflinePatronKeywordProcess() throws Exception {
        // Uses the default limit of 15 minutes.
        waitForOfflinePatronKeywordProcess(MAX_NORMAL_WAIT_TIME_FOR_OFFLINE_INDEXING_MILLIS);
    }

    /**
     * Polls getOfflineJobCount every 250 ms and throws BaseException once the summed sleep time
     * exceeds maxWaitMillis. Only sleep time is counted, so real elapsed time can be longer.
     * Example: with 1000 the check passes at 1000, sleeps once more, and throws at 1250. The
     * message gives whole seconds, so 500 is shown as 0.
     */
    public static void waitForOfflinePatronKeywordProcess(long maxWaitMillis) throws Exception {
        PatronKeyword patronKeyword = null;
        long timePassed = 0;

        try {
            patronKeyword = PatronKeywordSpecs.createInstance();
            while (patronKeyword.getOfflineJobCount() > 0) {
                if (timePassed > maxWaitMillis) {
                    throw new BaseException("waiting for offline PATRON keyword process exceeded maximum wait seconds: " + (maxWaitMillis / 1000));
                } else {
                    Thread.currentThread().sleep(250);
                    timePassed += 250;
                }
            }
        } catch (Throwable t) {
            throw t;
        }
    }

    public TestKeywordHelper() {
    }

    /**
     * Opening an IndexWriter with create set to true replaces the index at the path with an empty
     * one, and close commits that empty index. The path is the district resources path plus
     * /indexes/marc.
     */
    public static void removeAllLuceneMarcIndexes() throws Exception {
        final Analyzer analyzer = StandardMarcAnalyzer.getInstance();
        IndexWriter ramWriter = null;
        IndexWriter fsWriter = null;

        final String indexPath = URLHelper.getDistrictResourcesPath() + "/" + "indexes" + "/" + "marc";
        try {
            // Delete the file index and save back to disk
            fsWriter = new IndexWriter(FSDirectory.open(new File(indexPath)), analyzer, true, IndexWriter.MaxFieldLength.LIMITED) ;
        } finally {
            if (fsWriter != null) {
                fsWriter.close();
                fsWriter = null;
            }
        }

        RAMDirectory[] ramDir = new RAMDirectory[1];
        ramDir[0] = new RAMDirectory();

        // Remove the ram directory content, which is considered temporary
        try {
            // Same create-and-close step, applied to the in-memory directory made just above.
            ramWriter = new IndexWriter(ramDir[0], analyzer, true, IndexWriter.MaxFieldLength.LIMITED) ;
        } finally {
            if (ramWriter != null) {
                ramWriter.close();
                ramWriter = null;
            }
        }
    }

    public static int getMaxLuceneCachedQueries() throws Exception {
        // MARC cache limits and the Boolean clause count are all read from and written to the
        // MarcKeyword bean.
        MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);
        return mk.getMaxLuceneCachedQueries();
    }

    public static void setMaxLuceneCachedQueries(int max) throws Exception {
        MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);
        mk.setMaxLuceneCachedQueries(max);
    }

    public static int getLuceneCachedElapsedMillis() throws Exception {
        MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);
        return mk.getLuceneCachedElapsedMillis();
    }

    public static void setLuceneCachedElapsedMillis(int max) throws Exception {
        MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);
        mk.setLuceneCachedElapsedMillis(max);
    }

    public static int getLuceneCachedBlockingWaitMillis() throws Exception {
        MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);
        return mk.getLuceneCachedBlockingWaitMillis();
    }

    public static void setLuceneCachedBlockingWaitMillis(int max) throws Exception {
        MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);
        mk.setLuceneCachedBlockingWaitMillis(max);
    }

    public static boolean isLuceneContextCachingForMarc() throws Exception {
        MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);
        return mk.isLuceneContextCaching();
    }

    public static void setLuceneContextCachingForMarc(boolean caching) throws Exception {
        MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);
        mk.setLuceneContextCaching(caching);
    }


    public static boolean isLuceneContextCachingForPatron() throws Exception {
        // Patron context caching is the only setting here that goes through the PatronKeyword
        // bean.
        PatronKeyword pk = (PatronKeyword)EJBFactory.lookup(PatronKeywordBean.class);
        return pk.isLuceneContextCaching();
    }

    public static void setLuceneContextCachingForPatron(boolean caching) throws Exception {
        PatronKeyword pk = (PatronKeyword)EJBFactory.lookup(PatronKeywordBean.class);
        pk.setLuceneContextCaching(caching);
    }


    public static int getLuceneMaxBooleanClauseCount() throws Exception {
        MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);
        return mk.getMaxBooleanClauseCount();
    }

    public static void setLuceneMaxBooleanClauseCount(int max) throws Exception {
        MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);
        mk.setMaxBooleanClauseCount(max);
    }



    /**
     * Both keys are built from EntityTestSetup's class name, not this class's, plus a suffix that
     * tells the two flags apart.
     */
    private static final String USERCONTEXT_PROPERTY_INDEX_PATRON_ON_CREATE
        = EntityTestSetup.class.getName() + ".indexPatronOnCreate";
    private static final String USERCONTEXT_PROPERTY_INDEX_MARC_ON_CREATE
        = EntityTestSetup.class.getName() + ".indexMarcOnCreate";
    public static final Logger logger = Logger.getLogger(TestKeywordHelper.class);
    /**
     * 15 * 60 * 1000 = 900000 ms, which is 15 minutes.
     */
    public static final long MAX_NORMAL_WAIT_TIME_FOR_OFFLINE_INDEXING_MILLIS = 15 * 60 * 1000;


    public static void setIndexMarcOnCreate(boolean indexMarcOnCreate) {
        // Stored as a transient object in the current UserContext, so the setting applies to that
        // user context only.
        UserContext.putMyTransientObject(USERCONTEXT_PROPERTY_INDEX_MARC_ON_CREATE, new Boolean(indexMarcOnCreate));
    }
    public static boolean isIndexMarcOnCreate() {
        Boolean indexOnCreate
            = (Boolean) UserContext.getMyTransientObject(USERCONTEXT_PROPERTY_INDEX_MARC_ON_CREATE);
        // A missing entry, meaning the flag was never set, is treated as false.
        return (indexOnCreate == null)? false : indexOnCreate.booleanValue();
    }

    public static void turnOnKeywordIndexingForTheseTests() {
        // Logs through EntityTestSetup's logger, while the turn-off method uses this class's
        // logger.
        EntityTestSetup.logger.debug("...turnOnKeywordIndexingForTheseTests");
        setIndexMarcOnCreate(true);
        setIndexPatronOnCreate(true);
    }


    /**
     * Same 250 ms polling and sleep-time limit as the patron version, run against the MARC keyword
     * bean.
     */
    public static void waitForOfflineMarcKeywordProcess(long maxWaitMillis) throws Exception {
        MarcKeyword marcKeyword = null;
        long timePassed = 0;

        try {
            marcKeyword = MarcKeywordSpecs.createInstance();
            while (marcKeyword.getOfflineJobCount() > 0) {
                if (timePassed > maxWaitMillis) {
                    throw new BaseException("waiting for offline MARC keyword process exceeded maximum wait seconds: " + (maxWaitMillis / 1000));
                } else {
                    Thread.currentThread().sleep(250);
                    timePassed += 250;
                }
            }
        } catch (Throwable t) {
            throw t;
        }
    }

    public static void waitForOfflineMarcKeywordProcess() throws Exception {
        waitForOfflineMarcKeywordProcess(MAX_NORMAL_WAIT_TIME_FOR_OFFLINE_INDEXING_MILLIS);
    }

    public static boolean isIndexPatronOnCreate() {
        Boolean indexOnCreate
            = (Boolean) UserContext.getMyTransientObject(USERCONTEXT_PROPERTY_INDEX_PATRON_ON_CREATE);
        return (indexOnCreate == null)? false : indexOnCreate.booleanValue();
    }
    public static void setIndexPatronOnCreate(boolean indexPatronOnCreate) {
        UserContext.putMyTransientObject(USERCONTEXT_PROPERTY_INDEX_PATRON_ON_CREATE, new Boolean(indexPatronOnCreate));
    }
    public static void turnOffKeywordIndexingForTheseTests() {
        // Clears both flags in the current user context, reversing
        // turnOnKeywordIndexingForTheseTests.
        logger.debug("...turnOffKeywordIndexingForTheseTests");
        setIndexMarcOnCreate(false);
        setIndexPatronOnCreate(false);
    }

}
