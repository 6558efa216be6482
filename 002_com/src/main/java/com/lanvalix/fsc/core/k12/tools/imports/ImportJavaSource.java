package com.lanvalix.fsc.core.k12.tools.imports;

import com.lanvalix.fsc.core.k12.tools.ToolJavaSource;
import com.zennevo.utils.KeyValuePair;
import com.zennevo.utils.X2BaseException;

import java.io.File;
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
        // No-op.
    }

    /**
     * Returns a <code>StringBuilder</code> object containing the text of the log of statistics.
     * The default implementation writes out basic statistics regarding the operation of the import.
     *
     * @return StringBuilder
     */
    protected StringBuilder getImportStatistics() {
        // Null; a subclass following the class doc's append pattern and calling
        // StringBuilder.append on this result gets the literal text "null".
        return null;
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
        // No-op.
    }

    /**
     * Update the insert count.
     */
    protected void incrementInsertCount() {
        // No-op.
    }

    /**
     * Update the insert count.
     *
     * @param amount int
     */
    protected void incrementInsertCount(int amount) {
        // No-op.
    }

    /**
     * Update the match count (high level).
     */
    protected void incrementMatchCount() {
        // No-op.
    }

    /**
     * Update the match count (high level).
     *
     * @param amount int
     */
    protected void incrementMatchCount(int amount) {
        // No-op.
    }

    /**
     * Update the skip count.
     */
    protected void incrementSkipCount() {
        // No-op.
    }

    /**
     * Update the skip count.
     *
     * @param amount int
     */
    protected void incrementSkipCount(int amount) {
        // No-op.
    }

    /**
     * Update the update count.
     */
    protected void incrementUpdateCount() {
        // No-op.
    }

    /**
     * Update the update count.
     *
     * @param amount int
     */
    protected void incrementUpdateCount(int amount) {
        // No-op.
    }

    /**
     * Add an invalid record message to the log.  Use this method to ensure
     * an error message is written out.
     *
     * @param lineNumber int
     * @param message String
     */
    protected void logInvalidRecord(int lineNumber, String message) {
        // No-op.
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
        // No-op.
    }

    /**
     * Get the count of records inserted.
     *
     * @return int
     */
    public int getInsertCount() {
        // Always 0; incrementInsertCount keeps nothing.
        return 0;
    }

    /**
     * Gets the match count.  If this is not overridden, the match count will always be zero.
     *
     * @return int
     */
    public int getMatchCount() {
        // Zero unless overridden, as documented.
        return 0;
    }

    /**
     * Gets the count of records skipped.  If this is not overridden, the counter is incremented
     * each time a record throws an exception.
     *
     * @return int
     */
    public int getSkipCount() {
        // Always 0 here; incrementSkipCount keeps nothing.
        return 0;
    }

    /**
     * Get the count of records updated.
     *
     * @return int
     */
    public int getUpdateCount() {
        // Always 0; incrementUpdateCount keeps nothing.
        return 0;
    }

    /**
     * Get a list of invalid records so they may be reported to the end user.
     *
     * @return List
     */
    public List<KeyValuePair<Integer, String>> getInvalidRecords() {
        // Null rather than an empty list, even after logInvalidRecord calls; check before
        // iterating.
        return null;
    }
}
