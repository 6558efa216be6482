package com.lanvalix.fsc.core.k12.tools.imports;

import com.lanvalix.fsc.core.k12.tools.ToolJavaSource;
import com.zennevo.utils.KeyValuePair;
import com.zennevo.utils.X2BaseException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for tools that import data.
 * <p>
 * While implementations of this class are similar to ToolJavaSource implementations, the methods
 * that implementors create for custom implementations are slightly different. These methods have
 * been added to support logging of import information in the Tool Results. This can be helpful to
 * administrators who identify issues with the import - data from imports (such as the number of
 * items imported successfully, the number that failed to import, and the nature of the failures.
 * </p>
 * <p>
 * To create a custom import based on the ImportJavaSource, two basic methods are exposed to
 * override. 
 * </p>
 * 1. importData() should implement the logic required to access the data that needs to be imported.
 * getImportStatistics() is typically not overridden since there is already a mechanism for
 * accessing the default statistics. In some cases, the implementer may wish to append more details
 * to the log by overriding getImportStatistics, perform some custom processing, and the append the
 * default statistics to their custom statistics and return the entire log. This can be accomplished
 * by extending <code> getImportStatistics </code>, writing custom statistics with a method call
 * (StatusLog.append), and calling getImportStatistics and appending the result (which is still not
 * formatted for a viewable log.)
 * <p>
 * 2. importRecord() Once the data is accessed and available in memory, records should be processed
 * one at a time. To aid in tracking and logging processes further, a set of methods is provided to
 * allow tracking of the imported data and log import statistics.  These methods set count values,
 * so amounts can accessed at any time.
 * - logInvalidRecord(int lineNumber, String message) - logInvalidRecord(int lineNumber, String
 * message, Object value)
 * - incrementSkipCount (increments by one) / incrementSkipCount(int i)
 * - incrementUpdateCount / incrementUpdateCount(int i)
 * - incrementMatchCount / incrementMatchCount(int i)
 * - incrementInsertCount / incrementInsertCount(int i)
 *
 * </p>
 *
 *
 */
public abstract class ImportJavaSource extends ToolJavaSource {

    private int m_insertCount;
    private int m_matchCount;
    private int m_skipCount;
    private int m_updateCount;
    private final List<KeyValuePair<Integer, String>> m_invalidRecords = new ArrayList<KeyValuePair<Integer, String>>();

    /**
     * Performs the data import.
     *
     * @param dataFile The file or archive to import
     * @throws Exception exception
     */
    protected abstract void importData(File dataFile) throws Exception;

    /**
     * Runs the import. If <code>Abort()</code> has been flagged,
     * the <code>importData()</code> method will not be called.
     *
     * @throws Exception exception
     */
    @Override
    protected final void run() throws Exception {
        File dataFile = getInputFile();
        beforeImportData(dataFile);
        try {
            importData(dataFile);
        } finally {
            afterImportData(dataFile);
        }
        exportResults();
    }

    /**
     * Returns a <code>StringBuilder</code> object containing the text of the log of statistics.
     * The default implementation writes out basic statistics regarding the operation of the import.
     *
     * @return StringBuilder
     */
    protected StringBuilder getImportStatistics() {
        StringBuilder statistics = new StringBuilder();
        statistics.append("Records inserted: ").append(getInsertCount()).append('\n');
        statistics.append("Records updated: ").append(getUpdateCount()).append('\n');
        statistics.append("Records matched: ").append(getMatchCount()).append('\n');
        statistics.append("Records skipped: ").append(getSkipCount()).append('\n');
        for (KeyValuePair<Integer, String> invalidRecord : m_invalidRecords) {
            statistics.append("Line ").append(invalidRecord.getKey()).append(": ")
                    .append(invalidRecord.getValue()).append('\n');
        }
        return statistics;
    }

    /**
     * Prepares resources for processing after <code>importData()</code> has
     * been called. This method is always called even if the import was aborted
     * or an exception was thrown during the import.
     *
     * @param dataFile File
     */
    protected void afterImportData(File dataFile) {
        // No-op.
    }

    /**
     * Prepares resources for processing before <code>importData()</code> has
     * been called.
     *
     * @param dataFile File
     */
    protected void beforeImportData(File dataFile) {
        // No-op.
    }

    /**
     * Write out the results of the import.  Does nothing for interactive
     * and scheduled imports - the statistics are saved in the
     * user data container or print object.
     *
     * @throws X2BaseException exception
     */
    protected void exportResults() throws X2BaseException {
        try {
            getResultHandler().write(getImportStatistics().toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ioe) {
            throw new X2BaseException(ioe.getMessage());
        }
    }

    /**
     * Update the insert count.
     */
    protected void incrementInsertCount() {
        m_insertCount++;
    }

    /**
     * Update the insert count.
     *
     * @param amount int
     */
    protected void incrementInsertCount(int amount) {
        m_insertCount += amount;
    }

    /**
     * Update the match count (high level).
     */
    protected void incrementMatchCount() {
        m_matchCount++;
    }

    /**
     * Update the match count (high level).
     *
     * @param amount int
     */
    protected void incrementMatchCount(int amount) {
        m_matchCount += amount;
    }

    /**
     * Update the skip count.
     */
    protected void incrementSkipCount() {
        m_skipCount++;
    }

    /**
     * Update the skip count.
     *
     * @param amount int
     */
    protected void incrementSkipCount(int amount) {
        m_skipCount += amount;
    }

    /**
     * Update the update count.
     */
    protected void incrementUpdateCount() {
        m_updateCount++;
    }

    /**
     * Update the update count.
     *
     * @param amount int
     */
    protected void incrementUpdateCount(int amount) {
        m_updateCount += amount;
    }

    /**
     * Add an invalid record message to the log.  Use this method to ensure
     * an error message is written out.
     *
     * @param lineNumber int
     * @param message String
     */
    protected void logInvalidRecord(int lineNumber, String message) {
        m_invalidRecords.add(new KeyValuePair<Integer, String>(Integer.valueOf(lineNumber), message));
    }

    /**
     * Add an invalid record message to the log. Use this method to ensure
     * an error message is written out.
     *
     * @param lineNumber int
     * @param message String
     * @param object Object
     */
    protected void logInvalidRecord(int lineNumber, String message, Object object) {
        logInvalidRecord(lineNumber, message + (object == null ? "" : " " + object));
    }

    /**
     * Get the count of records inserted.
     *
     * @return int
     */
    public int getInsertCount() {
        return m_insertCount;
    }

    /**
     * Gets the match count.  If this is not overridden, the match count will always be zero.
     *
     * @return int
     */
    public int getMatchCount() {
        return m_matchCount;
    }

    /**
     * Gets the count of records skipped.  If this is not overridden, the counter is incremented
     * each time a record throws an exception.
     *
     * @return int
     */
    public int getSkipCount() {
        return m_skipCount;
    }

    /**
     * Get the count of records updated.
     *
     * @return int
     */
    public int getUpdateCount() {
        return m_updateCount;
    }

    /**
     * Get a list of invalid records so they may be reported to the end user.
     *
     * @return List
     */
    public List<KeyValuePair<Integer, String>> getInvalidRecords() {
        return m_invalidRecords;
    }
}
