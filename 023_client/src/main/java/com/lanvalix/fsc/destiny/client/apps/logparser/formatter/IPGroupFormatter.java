package com.lanvalix.fsc.destiny.client.apps.logparser.formatter;

import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;

/**
 * The log parser's report by client address: for each address, the URLs it asked for, how often, and their
 * average answer time. The two flags are the log parser's report options; this report prints no search summary.
 */
public class IPGroupFormatter extends GroupFormatter {

    public IPGroupFormatter(int maxRows, boolean searchSummary, boolean consortium) {
        super(maxRows);
    }

    Comparable groupOf(LogEntryObject entry) {
        return entry.getIPAddress();
    }

    String heading(Comparable address) {
        return "IPAddress: " + (address == null ? "No IPAddress" : address);
    }
}
