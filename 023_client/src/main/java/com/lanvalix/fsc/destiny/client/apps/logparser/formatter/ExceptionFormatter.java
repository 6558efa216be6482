package com.lanvalix.fsc.destiny.client.apps.logparser.formatter;

import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;
import com.lanvalix.fsc.destiny.client.apps.logparser.LogParserUtil;
import com.lanvalix.fsc.destiny.client.apps.logparser.data.ExceptionInfoSorter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The log parser's report of the exceptions logged: how often each exception (its brief description) was logged,
 * most frequent first, optionally in one block per level, most severe first.
 */
public class ExceptionFormatter implements LogFormatter {

    private static final List<String> SEVERITY = Arrays.asList("FATAL", "ERROR", "WARN", "INFO", "DEBUG", "TRACE");

    private final boolean breakByLevel;

    private final Map<String, Map> levels = new TreeMap<String, Map>(new java.util.Comparator<String>() {
        public int compare(String level1, String level2) {
            int rank1 = SEVERITY.indexOf(level1);
            int rank2 = SEVERITY.indexOf(level2);
            return rank1 != rank2 ? (rank1 < 0 ? SEVERITY.size() : rank1) - (rank2 < 0 ? SEVERITY.size() : rank2)
                : level1.compareTo(level2);
        }
    });

    private long total;

    public ExceptionFormatter(boolean breakByLevel) {
        this.breakByLevel = breakByLevel;
    }

    public void readEntry(LogEntryObject entry) {
        String level = breakByLevel && entry.getLevel() != null ? entry.getLevel() : "";
        Map counts = levels.get(level);
        if (counts == null) {
            counts = new HashMap();
            levels.put(level, counts);
        }
        String exception = LogParserUtil.getBriefExceptionDescription(entry.getMessage());
        Long count = (Long) counts.get(exception);
        counts.put(exception, Long.valueOf(count == null ? 1 : count.longValue() + 1));
        total++;
    }

    public String getOutput() {
        StringBuilder out = new StringBuilder(DefaultFormatter.CRLF).append("Exceptions:").append(DefaultFormatter.CRLF)
            .append(DefaultFormatter.CRLF);
        for (Map.Entry<String, Map> level : levels.entrySet()) {
            if (breakByLevel) {
                out.append(level.getKey()).append(DefaultFormatter.CRLF);
            }
            Map counts = level.getValue();
            List messages = new ArrayList(counts.keySet());
            Collections.sort(messages, new ExceptionInfoSorter(counts));
            for (Object message : messages) {
                out.append(DefaultFormatter.countLine(String.valueOf(message), ((Long) counts.get(message)).longValue()));
            }
            out.append(DefaultFormatter.CRLF);
        }
        return out.append(DefaultFormatter.padLeft("Total Exceptions", DefaultFormatter.NAME_WIDTH))
            .append(DefaultFormatter.padLeft(String.valueOf(total), DefaultFormatter.COUNT_WIDTH))
            .append(DefaultFormatter.CRLF).append(DefaultFormatter.CRLF).toString();
    }
}
