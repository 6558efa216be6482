package com.lanvalix.fsc.lucenehelper;

import com.lanvalix.fsc.common.DestinyJMXConnector;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.EJBHelperBase;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.URLHelperBase;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.management.ObjectName;

/**
 * Loads, caches, writes and deletes per index stop word files kept in the district resources path.
 */
public class StopWordsHelper {

    public static final String STOP_WORDS_FILE_NAME = "stopwords.txt";
    public static final String[] DEFAULT_CATALOG_ENGLISH_STOP_WORDS = {
        "a", "an", "the" };

    private StopWordsHelper() {

    }

    /**
     * cache holds the stop words read from the file; combinedCache holds what is returned when
     * defaults are included.
     */
    private static Map<String, StopWordsVO> cache = new HashMap<String, StopWordsVO>();
    private static Map<String, String[]> combinedCache = new HashMap<String, String[]>();
    private static DestinyLogger logger = new DestinyLogger("StopWordsLoader", StopWordsHelper.class);

    public static String[] getStopWordsNow(String indexName) {

        return getStopWordsNow(indexName, true);
    }

    /**
     * Loads stop words from file if defined.  For the marc index, returns the
     * default words when no stop words are defined.
     * @param includeDefaults this is needed because there are times when we want to display
     * the custom stop words and there are times when we only want to use them.
     */
    public static synchronized String[] getStopWordsNow(String indexName, boolean includeDefaults) {
        // A cached entry means combinedCache already holds the matching defaults result.
        StopWordsVO swVO = null;
        swVO = cache.get(indexName);
        String[] stopWords = combinedCache.get(indexName);

        String[] tempStopWords = (swVO != null ? swVO.stopWords : null);
        //we need this in the cache since custom words may be nothing.
        if (swVO == null) {
            stopWords = null;
            combinedCache.put(indexName, stopWords);
            // A missing or unreadable file leaves this placeholder cached, so the file is not
            // checked again until clearCache.
            swVO = new NullStopWordsVO();
            IndexFieldSplitter ifs = new IndexFieldSplitter(indexName);
            String path =
                URLHelperBase.getDistrictResourcesPath(ifs.getContext());
            // The file name is the index part prefixed to stopwords.txt, e.g. index "marc" reads
            // "marcstopwords.txt".
            File file = new File(path, ifs.getIndex() + STOP_WORDS_FILE_NAME);
            if (file.exists()) {
                try {
                    // The read encoding depends on the product locale and must agree with how
                    // setStopWordsNow wrote the file.
                    if (LocaleHelper.isInternationalProduct()) {
                        swVO = new StopWordsVO(FileHelper.readAllLinesFromFile(file, "UTF-8"));
                    } else {
                        swVO = new StopWordsVO(FileHelper.readAllLinesFromFile(file, "windows-1252"));
                    }
                } catch (IOException ex) {
                    // trace, don't throw
                    logger.error("Error reading " + STOP_WORDS_FILE_NAME + " in path: " + path, ex);
                }
            } else {
                logger.debug("No " + STOP_WORDS_FILE_NAME + " file found in path: " + path);
            }

            //never keep a null cached.
            cache.put(indexName, swVO);

            // tempStopWords keeps the file words alone for callers passing includeDefaults false.
            stopWords = swVO.stopWords;
            tempStopWords = stopWords;
            // if no existing words
            if ("marc".equals(ifs.getIndex())
                    && (stopWords == null || stopWords.length == 0)) {

                // Only the marc index falls back on STOP_ARRAY, for both a null and an empty file.
                stopWords = LuceneWrapper.STOP_ARRAY;
            }
            combinedCache.put(indexName, stopWords);

        }

        // With includeDefaults false, marc may return null or empty even though searches use
        // STOP_ARRAY.
        if (includeDefaults) {
            return stopWords;
        } else {
            return tempStopWords;
        }
    }

    /**
     * This doesn't use caching or the EJB layer directly but is for testing done at the local layer.
     * @see #getStopWordsNow(String)
     */
    public static String[] getStopWordsNowFromFile_TESTING_ONLY(String path) {
        // Reads stopwords.txt directly in path, without the index prefix, and caches nothing.
        StopWordsVO swVO = new NullStopWordsVO();
        File file = new File(path, STOP_WORDS_FILE_NAME);
        if (file.exists()) {
            try {
                if (LocaleHelper.isInternationalProduct()) {
                    swVO = new StopWordsVO(FileHelper.readAllLinesFromFile(file, "UTF-8"));
                } else {
                    swVO = new StopWordsVO(FileHelper.readAllLinesFromFile(file, "windows-1252"));
                }
            } catch (IOException ex) {
                // trace, don't throw
                logger.error("Error reading " + STOP_WORDS_FILE_NAME + " in path: " + path, ex);
            }
        } else {
            logger.debug("No " + STOP_WORDS_FILE_NAME + " file found in path: " + path);
        }
        return swVO.stopWords;
    }

    /**
     * Failures are only logged, so callers cannot tell whether the file was written or the service
     * cache cleared.
     */
    public static void setStopWordsNow(String indexName, String[] stopWords) {
        IndexFieldSplitter ifs = new IndexFieldSplitter(indexName);
        String path =
            URLHelperBase.getDistrictResourcesPath(ifs.getContext());
        File file = new File(path, ifs.getIndex() + STOP_WORDS_FILE_NAME);
        DestinyJMXConnector connector = null;
        try {
            if (LocaleHelper.isInternationalProduct()) {
                FileHelper.writeFile(file, stopWords, "UTF-8");
            } else {
                FileHelper.writeBarcodeFile(file, stopWords);
            }
            // The local cache is cleared only after the write succeeds, then the Lucene service
            // cache.
            clearCache(indexName);
            // Clears the static cache in the Lucene service
            connector = EJBHelperBase.getJMXConnection();
            ObjectName objectName = new ObjectName("Destiny:service=Lucene");
            connector.invoke(objectName, "clearCache", new Object[] {
                    indexName
                }, new String[] { String.class.getName() });

        } catch (Exception ex) {
            logger.error("Unable to write " + stopWords + " to file " + file.getName(), ex);
            //TODO throw result
        } finally {
            EJBHelperBase.closeNoThrow(connector);
        }
    }

    /**
     * Storing null has the same effect as removing the entry: the next lookup reloads and rewrites
     * combinedCache.
     */
    public static synchronized void clearCache(String indexName) {
        cache.put(indexName, null);
    }

    /**
     * Deletes the custom defined words and falls back to the default.
     */
    public static void deleteStopWordsNow(String indexName) {
        // The local cache is cleared even if the delete fails; afterwards marc falls back on
        // STOP_ARRAY.
        IndexFieldSplitter ifs = new IndexFieldSplitter(indexName);
        String path = URLHelperBase.getDistrictResourcesPath(ifs.getContext());
        File file = new File(path, ifs.getIndex() + STOP_WORDS_FILE_NAME);
        FileHelper.deleteNoThrow(file);
        // Clears the local stop words cache
        clearCache(indexName);
        // Clears the static cache in the Lucene service
        DestinyJMXConnector connector = null;
        try {
            connector = EJBHelperBase.getJMXConnection();
            ObjectName objectName = new ObjectName("Destiny:service=Lucene");
            connector.invoke(objectName, "clearCache", new Object[] {indexName},
                             new String[] {String.class.getName()});
        } catch (Exception ex) {
            logger.error("Unable to delete stop words for index: " + indexName, ex);
            // TODO throw result
        } finally {
            EJBHelperBase.closeNoThrow(connector);
        }
    }

    /**
     * This doesn't use caching or the EJB layer directly but is for testing done at the local 
     * layer.
     * @see #setStopWordsNow(String, String[])
     */
    public static void setStopWordsNowToFile_TESTING_ONLY(String path, String[] stopWords) {
        // Always writes with writeBarcodeFile, whatever the product locale.
        File file = new File(path, STOP_WORDS_FILE_NAME);
        try {
            FileHelper.writeBarcodeFile(file, stopWords);
        } catch (Exception ex) {
            logger.error("Unable to write " + stopWords + " to file " + file.getName(), ex);
            //TODO throw result
        }
    }
}
