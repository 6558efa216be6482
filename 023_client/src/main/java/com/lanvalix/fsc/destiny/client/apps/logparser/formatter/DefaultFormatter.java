package com.lanvalix.fsc.destiny.client.apps.logparser.formatter;

import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;
import com.lanvalix.fsc.destiny.client.apps.logparser.data.LogInfoSorter;
import com.lanvalix.fsc.destiny.client.apps.logparser.data.UrlInfoObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The log parser's plain report: how often each URL was asked for and its average answer time, most asked first
 * (at most maxRows rows), and, where asked, how the basic searches were started.
 */
public class DefaultFormatter implements LogFormatter {

    static final String CRLF = "\r\n";

    static final int NAME_WIDTH = 80;

    static final int COUNT_WIDTH = 11;

    private static final String BASIC_SEARCH = "handlebasicsearchform.do";

    private static final String[][] SEARCH_BUTTONS = {
        {"keyword.x=", "KEYWORD"}, {"title.x=", "TITLE"}, {"subject.x=", "SUBJECT"}, {"series.x=", "SERIES"},
        {"author.x=", "AUTHOR"}};

    private static final String PRESSED_ENTER = "PRESSED ENTER";

    private final int maxRows;

    private final boolean searchSummary;

    private final Map urls = new HashMap();

    private long total;

    private final Map<String, Long> searches = new LinkedHashMap<String, Long>();

    public DefaultFormatter(int maxRows, boolean searchSummary) {
        this.maxRows = maxRows;
        this.searchSummary = searchSummary;
        for (String[] button : SEARCH_BUTTONS) {
            searches.put(button[1], 0L);
        }
        searches.put(PRESSED_ENTER, 0L);
    }

    public void readEntry(LogEntryObject entry) {
        UrlInfoObject info = (UrlInfoObject) urls.get(entry.getUrl());
        if (info == null) {
            info = new UrlInfoObject();
            urls.put(entry.getUrl(), info);
        }
        info.incrementCount();
        if (entry.getMillis() != null) {
            info.addToTotalMillis(entry.getMillis().longValue());
        }
        total++;
        if (searchSummary && entry.getUrl() != null && entry.getUrl().endsWith(BASIC_SEARCH)) {
            String search = PRESSED_ENTER;
            String params = entry.getUrlParams() == null ? "" : entry.getUrlParams();
            for (String[] button : SEARCH_BUTTONS) {
                if (params.startsWith(button[0]) || params.contains("&" + button[0])) {
                    search = button[1];
                }
            }
            searches.put(search, searches.get(search) + 1);
        }
    }

    public String getOutput() {
        StringBuilder out = new StringBuilder(CRLF);
        List keys = new ArrayList(urls.keySet());
        out.append("Displaying ").append(Math.min(maxRows, keys.size())).append(" out of ").append(keys.size())
            .append(" entries.").append(CRLF);
        appendUrlTable(out, "", urls, maxRows, total);
        if (searchSummary) {
            out.append(CRLF);
            for (Map.Entry<String, Long> search : searches.entrySet()) {
                out.append(pad(search.getKey(), 15, '.')).append(' ').append(search.getValue()).append(CRLF);
            }
        }
        return out.toString();
    }

    /** A table of URLs (keys) and their {@link UrlInfoObject}s, each line led by the indent, then their total. */
    static void appendUrlTable(StringBuilder out, String indent, Map urls, int maxRows, long total) {
        out.append(indent).append(pad("ACTION", NAME_WIDTH, ' ')).append(padLeft("COUNT", COUNT_WIDTH))
            .append("   AVERAGE SECONDS").append(CRLF);
        List keys = new ArrayList(urls.keySet());
        Collections.sort(keys, new LogInfoSorter(urls));
        DecimalFormat seconds = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.US));
        for (int row = 0; row < keys.size() && row < maxRows; row++) {
            UrlInfoObject info = (UrlInfoObject) urls.get(keys.get(row));
            out.append(indent).append(pad(String.valueOf(keys.get(row)), NAME_WIDTH, '.'))
                .append(padLeft(String.valueOf(info.getCount()), COUNT_WIDTH)).append("   ")
                .append(seconds.format(info.getTotalMillis() / 1000.0 / info.getCount())).append(CRLF);
        }
        out.append(CRLF).append(padLeft("Total URLs", NAME_WIDTH + indent.length()))
            .append(padLeft(String.valueOf(total), COUNT_WIDTH)).append(CRLF);
    }

    /** A report line: the name filled with dots to the name column, then the count at the right of its column. */
    static String countLine(String name, long count) {
        return pad(name, NAME_WIDTH, '.') + padLeft(String.valueOf(count), COUNT_WIDTH) + CRLF;
    }

    static String pad(String text, int width, char fill) {
        StringBuilder padded = new StringBuilder(text);
        while (padded.length() < width) {
            padded.append(fill);
        }
        return padded.toString();
    }

    static String padLeft(String text, int width) {
        StringBuilder padded = new StringBuilder();
        while (padded.length() + text.length() < width) {
            padded.append(' ');
        }
        return padded.append(text).toString();
    }
}
