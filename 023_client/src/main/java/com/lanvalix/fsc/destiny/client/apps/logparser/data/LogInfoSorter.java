package com.lanvalix.fsc.destiny.client.apps.logparser.data;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the URLs of a map of {@link UrlInfoObject}s by their count, highest first; equal counts by URL.
 */
public class LogInfoSorter implements Comparator {

    private final Map infos;

    public LogInfoSorter(Map infos) {
        this.infos = infos;
    }

    public int compare(Object key1, Object key2) {
        long count1 = ((UrlInfoObject) infos.get(key1)).getCount();
        long count2 = ((UrlInfoObject) infos.get(key2)).getCount();
        if (count1 != count2) {
            return count1 > count2 ? -1 : 1;
        }
        return ((Comparable) key1).compareTo(key2);
    }
}
