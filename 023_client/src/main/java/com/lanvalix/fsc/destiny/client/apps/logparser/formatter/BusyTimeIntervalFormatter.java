package com.lanvalix.fsc.destiny.client.apps.logparser.formatter;

import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;
import com.lanvalix.fsc.destiny.client.apps.logparser.data.LogInterval;
import com.lanvalix.fsc.destiny.client.apps.logparser.data.TimestampInterval;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The log parser's report of the busiest spans of time: the requests are counted in spans of a number of minutes
 * that divides the hour, and the spans with the most requests and with the slowest answers are listed, the given
 * number of each.
 */
public class BusyTimeIntervalFormatter implements LogFormatter {

    private static final String DASHES =
        "--------------------------------------------------------------------------------";

    private final long intervalMinutes;

    private final long topCount;

    private final Map<TimestampInterval, LogInterval> intervals = new HashMap<TimestampInterval, LogInterval>();

    public BusyTimeIntervalFormatter(long intervalMinutes, long topCount) {
        if (intervalMinutes < 1 || intervalMinutes > 60 || 60 % intervalMinutes != 0) {
            throw new IllegalArgumentException("The interval must divide the hour: " + intervalMinutes);
        }
        this.intervalMinutes = intervalMinutes;
        this.topCount = topCount;
    }

    public void readEntry(LogEntryObject entry) {
        if (entry.getDateTime() == null || entry.getMillis() == null) {
            return;
        }
        Calendar start = Calendar.getInstance();
        start.setTime(entry.getDateTime());
        start.set(Calendar.MILLISECOND, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MINUTE, start.get(Calendar.MINUTE) - (int) (start.get(Calendar.MINUTE) % intervalMinutes));
        Timestamp from = new Timestamp(start.getTimeInMillis());
        start.add(Calendar.MINUTE, (int) intervalMinutes);
        TimestampInterval interval = new TimestampInterval(from, new Timestamp(start.getTimeInMillis()));
        LogInterval requests = intervals.get(interval);
        if (requests == null) {
            requests = new LogInterval();
            intervals.put(interval, requests);
        }
        requests.addRequest(entry.getMillis().longValue());
    }

    public Map<TimestampInterval, LogInterval> getIntervalMap() {
        return intervals;
    }

    /** The spans with the most requests, most first. */
    public Map<TimestampInterval, LogInterval> getTopRequestIntervals() {
        return top(new Comparator<LogInterval>() {
            public int compare(LogInterval interval1, LogInterval interval2) {
                return Long.compare(interval2.getTotalRequests(), interval1.getTotalRequests());
            }
        });
    }

    /** The spans with the slowest average answer, slowest first. */
    public Map<TimestampInterval, LogInterval> getTopAvgResponseTimeIntervals() {
        return top(new Comparator<LogInterval>() {
            public int compare(LogInterval interval1, LogInterval interval2) {
                return Double.compare(interval2.getAvgResponseTime(), interval1.getAvgResponseTime());
            }
        });
    }

    private Map<TimestampInterval, LogInterval> top(final Comparator<LogInterval> order) {
        List<TimestampInterval> spans = new ArrayList<TimestampInterval>(intervals.keySet());
        Collections.sort(spans, new Comparator<TimestampInterval>() {
            public int compare(TimestampInterval span1, TimestampInterval span2) {
                int byOrder = order.compare(intervals.get(span1), intervals.get(span2));
                return byOrder != 0 ? byOrder : span1.getStart().compareTo(span2.getStart());
            }
        });
        Map<TimestampInterval, LogInterval> top = new LinkedHashMap<TimestampInterval, LogInterval>();
        for (int i = 0; i < spans.size() && i < topCount; i++) {
            top.put(spans.get(i), intervals.get(spans.get(i)));
        }
        return top;
    }

    public String getOutput() {
        DecimalFormatSymbols us = DecimalFormatSymbols.getInstance(Locale.US);
        DecimalFormat average = new DecimalFormat("#,##0.00", us);
        DecimalFormat millis = new DecimalFormat("#,##0", us);
        StringBuilder out = new StringBuilder();
        out.append(DefaultFormatter.CRLF).append("BUSIEST ").append(topCount).append(" INTERVALS BY REQUEST COUNT")
            .append(DefaultFormatter.CRLF).append(columns("TIME", "REQUESTS", "AVG RESPONSE"));
        for (Map.Entry<TimestampInterval, LogInterval> span : getTopRequestIntervals().entrySet()) {
            LogInterval requests = span.getValue();
            out.append(row(span.getKey(), String.valueOf(requests.getTotalRequests()),
                average.format(requests.getAvgResponseTime()), millis, requests));
        }
        out.append(DefaultFormatter.CRLF);
        out.append(DefaultFormatter.CRLF).append("BUSIEST ").append(topCount).append(" INTERVALS BY AVERAGE RESPONSE")
            .append(DefaultFormatter.CRLF).append(columns("TIME", "AVG RESPONSE", "REQUESTS"));
        for (Map.Entry<TimestampInterval, LogInterval> span : getTopAvgResponseTimeIntervals().entrySet()) {
            LogInterval requests = span.getValue();
            out.append(row(span.getKey(), average.format(requests.getAvgResponseTime()),
                String.valueOf(requests.getTotalRequests()), millis, requests));
        }
        return out.append(DefaultFormatter.CRLF).toString();
    }

    private static String columns(String time, String second, String third) {
        return DefaultFormatter.pad(time, 20, ' ') + DefaultFormatter.pad(second, 15, ' ')
            + DefaultFormatter.pad(third, 15, ' ') + DefaultFormatter.pad("MIN RESPONSE", 15, ' ')
            + DefaultFormatter.pad("MAX RESPONSE", 15, ' ') + DefaultFormatter.CRLF + DASHES;
    }

    private static String row(TimestampInterval span, String second, String third, DecimalFormat millis,
        LogInterval requests) {
        return DefaultFormatter.CRLF + span + "   " + DefaultFormatter.pad(second, 15, ' ')
            + DefaultFormatter.pad(third, 15, ' ') + DefaultFormatter.pad(millis.format(requests.getMinResponseTime()), 15, ' ')
            + DefaultFormatter.pad(millis.format(requests.getMaxResponseTime()), 15, ' ');
    }
}
