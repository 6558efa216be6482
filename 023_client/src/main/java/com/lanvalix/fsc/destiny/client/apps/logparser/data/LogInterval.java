package com.lanvalix.fsc.destiny.client.apps.logparser.data;

/**
 * The requests of one span of time in the server log: how many, and their total, shortest and longest answer
 * times in milliseconds.
 */
public class LogInterval {

    private long totalRequests;

    private long totalResponseTime;

    private long minResponseTime;

    private long maxResponseTime;

    public void addRequest(long responseTime) {
        if (totalRequests == 0 || responseTime < minResponseTime) {
            minResponseTime = responseTime;
        }
        if (totalRequests == 0 || responseTime > maxResponseTime) {
            maxResponseTime = responseTime;
        }
        totalRequests++;
        totalResponseTime += responseTime;
    }

    public long getTotalRequests() {
        return totalRequests;
    }

    public long getTotalResponseTime() {
        return totalResponseTime;
    }

    public long getMinResponseTime() {
        return minResponseTime;
    }

    public long getMaxResponseTime() {
        return maxResponseTime;
    }

    public double getAvgResponseTime() {
        return totalRequests == 0 ? 0 : (double) totalResponseTime / totalRequests;
    }
}
