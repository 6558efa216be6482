package com.lanvalix.fsc.destiny.client.apps.logparser.formatter;

import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The log parser's report of how many entries each site made, most active first, per district context where the
 * log names contexts.
 */
public class SiteActivityFormatter implements LogFormatter {

    private static final String NO_CONTEXT = "";

    private final Map<String, Map<Long, Long>> contexts = new TreeMap<String, Map<Long, Long>>();

    public void readEntry(LogEntryObject entry) {
        String context = entry.getContextName() == null ? NO_CONTEXT : entry.getContextName();
        Map<Long, Long> sites = contexts.get(context);
        if (sites == null) {
            sites = new HashMap<Long, Long>();
            contexts.put(context, sites);
        }
        Long site = entry.getSiteID();
        Long count = sites.get(site);
        sites.put(site, count == null ? 1L : count + 1);
    }

    public String getOutput() {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, Map<Long, Long>> context : contexts.entrySet()) {
            out.append(DefaultFormatter.CRLF);
            if (context.getKey() != NO_CONTEXT) {
                out.append("Context:").append(context.getKey()).append(DefaultFormatter.CRLF);
            }
            out.append(DefaultFormatter.pad("SITE ID", DefaultFormatter.NAME_WIDTH, ' '))
                .append(DefaultFormatter.padLeft("COUNT", DefaultFormatter.COUNT_WIDTH)).append(DefaultFormatter.CRLF);
            final Map<Long, Long> sites = context.getValue();
            List<Long> ids = new ArrayList<Long>(sites.keySet());
            ids.remove(null);
            Collections.sort(ids, new Comparator<Long>() {
                public int compare(Long site1, Long site2) {
                    int byCount = sites.get(site2).compareTo(sites.get(site1));
                    return byCount != 0 ? byCount : site1.compareTo(site2);
                }
            });
            for (Long id : ids) {
                out.append(DefaultFormatter.countLine(String.valueOf(id), sites.get(id)));
            }
            if (sites.containsKey(null)) {
                out.append(DefaultFormatter.countLine("No siteID", sites.get(null)));
            }
        }
        return out.toString();
    }
}
