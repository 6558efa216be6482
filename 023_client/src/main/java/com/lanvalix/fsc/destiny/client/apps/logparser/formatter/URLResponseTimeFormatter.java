package com.lanvalix.fsc.destiny.client.apps.logparser.formatter;

import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The log parser's report of each request to one URL (its query string aside): its parameters and answer time in
 * milliseconds, slowest first.
 */
public class URLResponseTimeFormatter implements LogFormatter {

    private static final int MILLIS_WIDTH = 10;

    private final String url;

    private final List<LogEntryObject> requests = new ArrayList<LogEntryObject>();

    public URLResponseTimeFormatter(String url) {
        this.url = url;
    }

    public void readEntry(LogEntryObject entry) {
        if (url.equals(entry.getUrl()) && entry.getMillis() != null) {
            requests.add(entry);
        }
    }

    public String getOutput() {
        Collections.sort(requests, new Comparator<LogEntryObject>() {
            public int compare(LogEntryObject request1, LogEntryObject request2) {
                return request2.getMillis().compareTo(request1.getMillis());
            }
        });
        StringBuilder out = new StringBuilder(DefaultFormatter.CRLF).append("Response times for '").append(url)
            .append("':").append(DefaultFormatter.CRLF).append(DefaultFormatter.CRLF);
        for (LogEntryObject request : requests) {
            String params = request.getUrlParams() == null ? "<no params>" : request.getUrlParams();
            out.append(DefaultFormatter.pad(params, DefaultFormatter.NAME_WIDTH, '.'))
                .append(DefaultFormatter.padLeft(String.valueOf(request.getMillis()), MILLIS_WIDTH))
                .append(DefaultFormatter.CRLF);
        }
        return out.append(DefaultFormatter.CRLF).toString();
    }
}
