package com.lanvalix.fsc.destiny.client.apps.logparser.formatter;

import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The log parser's report of the servers that asked the update service for updates: per customer number, its
 * version, system and products, from the parameters of the request logged.
 */
public class AutoUpdateFormatter implements LogFormatter {

    private static final String HEADER = "CUSTOMER NUMBER\tDESTINY VERSION\tOS\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"
        + "LIBRARY\tTEXTBOOK\tASSET\tMEDIA";

    private final int maxRows;

    private final Map<String, Map<String, String>> customers = new TreeMap<String, Map<String, String>>();

    public AutoUpdateFormatter(int maxRows) {
        this.maxRows = maxRows;
    }

    public void readEntry(LogEntryObject entry) {
        if (entry.getUrlParams() == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        for (String param : entry.getUrlParams().split("&")) {
            int equals = param.indexOf('=');
            if (equals > 0) {
                params.put(param.substring(0, equals), decode(param.substring(equals + 1)));
            }
        }
        customers.put(String.valueOf(params.get("customerNumber")), params);
    }

    public String getOutput() {
        StringBuilder out = new StringBuilder(DefaultFormatter.CRLF).append("Displaying ")
            .append(Math.min(maxRows, customers.size())).append(" out of ").append(customers.size())
            .append(" entries.").append(DefaultFormatter.CRLF).append(HEADER).append(DefaultFormatter.CRLF);
        Iterator<Map.Entry<String, Map<String, String>>> rows = customers.entrySet().iterator();
        for (int row = 0; row < maxRows && rows.hasNext(); row++) {
            Map.Entry<String, Map<String, String>> customer = rows.next();
            Map<String, String> params = customer.getValue();
            out.append(tabbed(customer.getKey(), 24)).append(tabbed(params.get("destinyVersion"), 24))
                .append(DefaultFormatter.pad(String.valueOf(params.get("osDescription")), DefaultFormatter.NAME_WIDTH, '.'))
                .append('\t').append(tabbed(params.get("productTypeLibrary"), 8))
                .append(tabbed(params.get("productTypeTextbook"), 16)).append(tabbed(params.get("productTypeAsset"), 8))
                .append(params.get("productTypeMedia")).append(DefaultFormatter.CRLF);
        }
        return out.toString();
    }

    /** The value and the tabs that take it to the next column, the columns being the width apart. */
    private static String tabbed(String value, int width) {
        StringBuilder column = new StringBuilder(String.valueOf(value));
        int tabs = Math.max(1, (width - column.length() + 7) / 8);
        for (int tab = 0; tab < tabs; tab++) {
            column.append('\t');
        }
        return column.toString();
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
