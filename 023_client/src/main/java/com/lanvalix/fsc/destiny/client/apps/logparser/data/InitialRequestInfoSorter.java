package com.lanvalix.fsc.destiny.client.apps.logparser.data;

import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the keys of a map of initial requests ({@link LogEntryObject}s) by the time of their request, earliest
 * first; requests of the same second by key.
 */
public class InitialRequestInfoSorter implements Comparator {

    private final Map requests;

    public InitialRequestInfoSorter(Map requests) {
        this.requests = requests;
    }

    public int compare(Object key1, Object key2) {
        long time1 = ((LogEntryObject) requests.get(key1)).getDateTime().getTime();
        long time2 = ((LogEntryObject) requests.get(key2)).getDateTime().getTime();
        if (time1 != time2) {
            return time1 < time2 ? -1 : 1;
        }
        return ((Comparable) key1).compareTo(key2);
    }
}
