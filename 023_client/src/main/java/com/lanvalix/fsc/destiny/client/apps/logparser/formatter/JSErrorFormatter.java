package com.lanvalix.fsc.destiny.client.apps.logparser.formatter;

import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;
import com.lanvalix.fsc.destiny.client.apps.logparser.data.CountSorter;
import com.lanvalix.fsc.destiny.client.apps.logparser.data.JSLogEntryObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The log parser's report of the JavaScript errors and crashes that browsers reported: per browser, version and
 * system (in the order first seen), how often each error came.
 */
public class JSErrorFormatter implements LogFormatter {

    private final Map<String, Map> browsers = new LinkedHashMap<String, Map>();

    public void readEntry(LogEntryObject entry) {
        JSLogEntryObject error = new JSLogEntryObject(entry);
        String browser = error.getBrowserName() + " " + error.getBrowserVersion() + " (" + error.getOsName() + ")"
            + (error.isCrash() ? " - Browser Crash" : "");
        Map counts = browsers.get(browser);
        if (counts == null) {
            counts = new HashMap();
            browsers.put(browser, counts);
        }
        Long count = (Long) counts.get(error.getError());
        counts.put(error.getError(), Long.valueOf(count == null ? 1 : count.longValue() + 1));
    }

    public String getOutput() {
        StringBuilder out = new StringBuilder("JavaScript Errors").append(DefaultFormatter.CRLF);
        for (Map.Entry<String, Map> browser : browsers.entrySet()) {
            out.append(DefaultFormatter.CRLF).append(browser.getKey()).append(DefaultFormatter.CRLF)
                .append("    COUNT   ERROR").append(DefaultFormatter.CRLF);
            Map counts = browser.getValue();
            List errors = new ArrayList(counts.keySet());
            Collections.sort(errors, new CountSorter(counts));
            long total = 0;
            for (Object error : errors) {
                long count = ((Long) counts.get(error)).longValue();
                out.append(DefaultFormatter.padLeft(String.valueOf(count), 9)).append("   ").append(error)
                    .append(DefaultFormatter.CRLF);
                total += count;
            }
            out.append("    Total Errors: ").append(total).append(DefaultFormatter.CRLF);
        }
        return out.toString();
    }
}
