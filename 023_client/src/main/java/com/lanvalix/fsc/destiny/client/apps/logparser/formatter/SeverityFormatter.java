package com.lanvalix.fsc.destiny.client.apps.logparser.formatter;

import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;
import com.lanvalix.fsc.destiny.client.apps.logparser.data.CountSorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The log parser's report of the messages logged at the levels asked for: for each level in the order given, how
 * often each message was logged, most frequent first.
 */
public class SeverityFormatter implements LogFormatter {

    private static final int COUNT_WIDTH = 10;

    private final Map<String, Map> levels = new LinkedHashMap<String, Map>();

    private long total;

    public SeverityFormatter(List severityLevels) {
        for (Object level : severityLevels) {
            levels.put(String.valueOf(level), new HashMap());
        }
    }

    public void readEntry(LogEntryObject entry) {
        Map counts = levels.get(entry.getLevel());
        if (counts == null) {
            return;
        }
        Long count = (Long) counts.get(entry.getMessage());
        counts.put(entry.getMessage(), Long.valueOf(count == null ? 1 : count.longValue() + 1));
        total++;
    }

    public String getOutput() {
        StringBuilder out = new StringBuilder(DefaultFormatter.CRLF).append("Severity Levels:").append(DefaultFormatter.CRLF)
            .append(DefaultFormatter.CRLF);
        for (Map.Entry<String, Map> level : levels.entrySet()) {
            out.append(level.getKey()).append(DefaultFormatter.CRLF).append(DefaultFormatter.CRLF);
            Map counts = level.getValue();
            List messages = new ArrayList(counts.keySet());
            Collections.sort(messages, new CountSorter(counts));
            for (Object message : messages) {
                out.append(DefaultFormatter.pad(String.valueOf(message), DefaultFormatter.NAME_WIDTH, '.'))
                    .append(DefaultFormatter.padLeft(String.valueOf(counts.get(message)), COUNT_WIDTH))
                    .append(DefaultFormatter.CRLF);
            }
            out.append(DefaultFormatter.CRLF);
        }
        return out.append(DefaultFormatter.padLeft("Total Entries", DefaultFormatter.NAME_WIDTH))
            .append(DefaultFormatter.padLeft(String.valueOf(total), COUNT_WIDTH)).append(DefaultFormatter.CRLF).toString();
    }
}
