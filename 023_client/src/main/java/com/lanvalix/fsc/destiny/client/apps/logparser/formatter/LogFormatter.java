package com.lanvalix.fsc.destiny.client.apps.logparser.formatter;

import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;

/**
 * A report of the log parser: it reads the log's entries one by one, then gives its text.
 */
public interface LogFormatter {

    void readEntry(LogEntryObject entry);

    String getOutput();
}
