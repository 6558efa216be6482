package com.lanvalix.fsc.destiny.client.apps.logparser.data;

/**
 * How often one URL was asked for in the server log, and the milliseconds its answers took in all.
 */
public class UrlInfoObject {

    private long count;

    private long totalMillis;

    public long getCount() {
        return count;
    }

    public void incrementCount() {
        count++;
    }

    public long getTotalMillis() {
        return totalMillis;
    }

    public void addToTotalMillis(long millis) {
        totalMillis += millis;
    }
}
