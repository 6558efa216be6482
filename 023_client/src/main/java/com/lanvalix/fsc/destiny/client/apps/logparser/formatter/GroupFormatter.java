package com.lanvalix.fsc.destiny.client.apps.logparser.formatter;

import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;
import com.lanvalix.fsc.destiny.client.apps.logparser.data.UrlInfoObject;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The URL report of {@link DefaultFormatter} once per group of entries (a client address, a site), the groups in
 * their natural order and the entries without one last.
 */
abstract class GroupFormatter implements LogFormatter {

    private static final String INDENT = "    ";

    private final int maxRows;

    private final Map<Comparable, Map> groups = new TreeMap<Comparable, Map>(new Comparator<Comparable>() {
        public int compare(Comparable group1, Comparable group2) {
            if (group1 == null || group2 == null) {
                return group1 == group2 ? 0 : group1 == null ? 1 : -1;
            }
            return group1.compareTo(group2);
        }
    });

    private final Map<Comparable, Long> totals = new HashMap<Comparable, Long>();

    GroupFormatter(int maxRows) {
        this.maxRows = maxRows;
    }

    /** The group of the entry, or null. */
    abstract Comparable groupOf(LogEntryObject entry);

    /** The heading of a group's block. */
    abstract String heading(Comparable group);

    public void readEntry(LogEntryObject entry) {
        Comparable group = groupOf(entry);
        Map urls = groups.get(group);
        if (urls == null) {
            urls = new HashMap();
            groups.put(group, urls);
            totals.put(group, 0L);
        }
        UrlInfoObject info = (UrlInfoObject) urls.get(entry.getUrl());
        if (info == null) {
            info = new UrlInfoObject();
            urls.put(entry.getUrl(), info);
        }
        info.incrementCount();
        if (entry.getMillis() != null) {
            info.addToTotalMillis(entry.getMillis().longValue());
        }
        totals.put(group, totals.get(group) + 1);
    }

    public String getOutput() {
        StringBuilder out = new StringBuilder(DefaultFormatter.CRLF);
        for (Map.Entry<Comparable, Map> group : groups.entrySet()) {
            out.append(heading(group.getKey())).append(DefaultFormatter.CRLF);
            DefaultFormatter.appendUrlTable(out, INDENT, group.getValue(), maxRows, totals.get(group.getKey()));
        }
        return out.toString();
    }
}
