package com.lanvalix.fsc.destiny.client.apps.logparser.formatter;

import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;
import com.lanvalix.fsc.destiny.client.apps.logparser.data.UrlInfoObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The log parser's report of the requests per client address: their count, average answer time in milliseconds
 * and its deviation from the average of all requests (below it in parentheses), slowest address first. The flag is
 * the log parser's report option; this report does not use it.
 */
public class IPActivityFormatter implements LogFormatter {

    private static final String DASHES =
        "--------------------------------------------------------------------------------";

    private final Map<String, UrlInfoObject> addresses = new HashMap<String, UrlInfoObject>();

    private final UrlInfoObject all = new UrlInfoObject();

    private final DecimalFormat number = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));

    public IPActivityFormatter(boolean consortium) {
    }

    public void readEntry(LogEntryObject entry) {
        UrlInfoObject info = addresses.get(entry.getIPAddress());
        if (info == null) {
            info = new UrlInfoObject();
            addresses.put(entry.getIPAddress(), info);
        }
        long millis = entry.getMillis() == null ? 0 : entry.getMillis().longValue();
        info.incrementCount();
        info.addToTotalMillis(millis);
        all.incrementCount();
        all.addToTotalMillis(millis);
    }

    public String getOutput() {
        StringBuilder out = new StringBuilder(DefaultFormatter.CRLF);
        out.append(row("IP ADDRESS", "REQUESTS", "AVG RESPONSE", "DEVIATION")).append(DASHES).append(DefaultFormatter.CRLF);
        final double average = average(all);
        out.append(row("Total", all, average));
        List<String> keys = new ArrayList<String>(addresses.keySet());
        Collections.sort(keys, new Comparator<String>() {
            public int compare(String address1, String address2) {
                return Double.compare(average(addresses.get(address2)), average(addresses.get(address1)));
            }
        });
        for (String address : keys) {
            out.append(row(String.valueOf(address), addresses.get(address), average));
        }
        return out.toString();
    }

    private String row(String name, UrlInfoObject info, double overall) {
        double deviation = average(info) - overall;
        String shown = number.format(Math.abs(deviation));
        return row(name, String.valueOf(info.getCount()), number.format(average(info)),
            deviation < -0.005 ? "(" + shown + ")" : shown);
    }

    private static String row(String name, String requests, String response, String deviation) {
        return DefaultFormatter.pad(name, 30, ' ') + DefaultFormatter.pad(requests, 15, ' ')
            + DefaultFormatter.pad(response, 15, ' ') + DefaultFormatter.pad(deviation, 20, ' ') + DefaultFormatter.CRLF;
    }

    private static double average(UrlInfoObject info) {
        return info.getCount() == 0 ? 0 : (double) info.getTotalMillis() / info.getCount();
    }
}
