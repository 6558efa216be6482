package com.lanvalix.fsc.destiny.client.apps.logparser.formatter;

import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The log parser's report of the circulation desk: which share of the checkouts and checkins took less than the
 * time boundary (in seconds) and which took it or more. A log with textbook circulation gives the textbook rows
 * (checkouts to a patron, a teacher or a class, and checkins), else the library rows.
 */
public class CircDeskPerformanceFormatter implements LogFormatter {

    private static final String CHECKOUT = "handlecheckoutform.do";

    private static final String CHECKIN = "handlecheckinform.do";

    private static final String[] LABELS = {"Library Checkout", "Library Checkin", "Textbook Checkout to patron",
        "Textbook Checkout to teacher", "Textbook Checkout to class", "Textbook Checkin"};

    private static final int LIBRARY_CHECKOUT = 0;

    private static final int LIBRARY_CHECKIN = 1;

    private static final int TEXTBOOK_PATRON = 2;

    private static final int TEXTBOOK_TEACHER = 3;

    private static final int TEXTBOOK_CLASS = 4;

    private static final int TEXTBOOK_CHECKIN = 5;

    private final float boundarySeconds;

    private final long[] under = new long[LABELS.length];

    private final long[] over = new long[LABELS.length];

    private boolean textbook;

    public CircDeskPerformanceFormatter(float boundarySeconds) {
        this.boundarySeconds = boundarySeconds;
    }

    public void readEntry(LogEntryObject entry) {
        String url = entry.getUrl();
        if (url == null || entry.getMillis() == null) {
            return;
        }
        String params = entry.getUrlParams() == null ? "" : entry.getUrlParams();
        boolean textbookMode = params.contains("textbookMode=true");
        int row;
        if (url.endsWith(CHECKOUT)) {
            row = !textbookMode ? LIBRARY_CHECKOUT : params.contains("toTeacherMode=true") ? TEXTBOOK_TEACHER
                : params.contains("toClassMode=true") ? TEXTBOOK_CLASS : TEXTBOOK_PATRON;
        } else if (url.endsWith(CHECKIN)) {
            row = textbookMode ? TEXTBOOK_CHECKIN : LIBRARY_CHECKIN;
        } else {
            return;
        }
        textbook |= textbookMode;
        if (entry.getMillis().intValue() < Math.round(boundarySeconds * 1000)) {
            under[row]++;
        } else {
            over[row]++;
        }
    }

    public String getOutput() {
        DecimalFormat seconds = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
        String boundary = seconds.format(boundarySeconds) + " Sec";
        StringBuilder out = new StringBuilder(DefaultFormatter.CRLF).append(DefaultFormatter.pad("", 32, ' '))
            .append(DefaultFormatter.pad("UNDER " + boundary, 18, ' ')).append("OVER ").append(boundary)
            .append(DefaultFormatter.CRLF);
        int first = textbook ? TEXTBOOK_PATRON : LIBRARY_CHECKOUT;
        int last = textbook ? TEXTBOOK_CHECKIN : LIBRARY_CHECKIN;
        for (int row = first; row <= last; row++) {
            out.append(DefaultFormatter.pad(LABELS[row], 32, ' '))
                .append(DefaultFormatter.pad(share(under[row], over[row]), 18, ' '))
                .append(share(over[row], under[row])).append(DefaultFormatter.CRLF);
        }
        return out.toString();
    }

    private static String share(long count, long others) {
        DecimalFormat percent = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        double all = count + others;
        return percent.format(all == 0 ? 0 : count * 100 / all) + "% (" + count + ")";
    }
}
