package com.lanvalix.fsc.destiny.client.apps.logparser.data;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the keys of a map of counts (Long) by count, highest first; equal counts by key.
 */
public class CountSorter implements Comparator {

    private final Map counts;

    public CountSorter(Map counts) {
        this.counts = counts;
    }

    public int compare(Object key1, Object key2) {
        long count1 = ((Long) counts.get(key1)).longValue();
        long count2 = ((Long) counts.get(key2)).longValue();
        if (count1 != count2) {
            return count1 > count2 ? -1 : 1;
        }
        return ((Comparable) key1).compareTo(key2);
    }
}
