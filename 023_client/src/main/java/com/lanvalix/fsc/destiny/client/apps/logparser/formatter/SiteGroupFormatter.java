package com.lanvalix.fsc.destiny.client.apps.logparser.formatter;

import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;

/**
 * The log parser's report by site: for each site, the URLs asked for from it, how often, and their average answer
 * time. The flag is the log parser's search summary option; this report prints no search summary.
 */
public class SiteGroupFormatter extends GroupFormatter {

    public SiteGroupFormatter(int maxRows, boolean searchSummary) {
        super(maxRows);
    }

    Comparable groupOf(LogEntryObject entry) {
        return entry.getSiteID();
    }

    String heading(Comparable site) {
        return "SiteID: " + (site == null ? "No siteID" : site);
    }
}
