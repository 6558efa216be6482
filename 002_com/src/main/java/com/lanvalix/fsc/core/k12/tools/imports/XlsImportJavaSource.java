package com.lanvalix.fsc.core.k12.tools.imports;

import java.io.File;
import java.util.List;

/**
 * Base class for tools that import Microsoft Excel files.
 *
 *
 */
public abstract class XlsImportJavaSource extends ImportJavaSource {

    /**
     * Returns the number of fields in each record of the import file.
     *
     * @return int
     */
    protected abstract int getFieldCount();

    /**
     * Imports the specified record. The record is initially broken into strings for each field.
     *
     * @param record List
     * @param recordNumber int
     * @throws Exception exception
     */
    protected abstract void importRecord(List<String> record, int recordNumber) throws Exception;

    /**
     * Processes the data to be imported. The getFieldCount() method dictates exactly how many
     * fields are in each record. This is used in splitting each line (record) into its independent
     * fields.
     * <p>
     * Unless there is a very good reason for doing so, most implementations will simply override
     * the importRecord() method without overriding this method.
     *
     * @param dataFile File
     * @throws Exception exception
     */
    @Override
    protected void importData(File dataFile) throws Exception {

    }
}
