/*
 * Holds summary statistics for one sampler as a plain mutable bean. Every field starts at zero or
 * null, and each setter stores its argument as given, with no derivation, validation or
 * cross-checking between fields. Callers fill it through the setters and read it back through the
 * matching getters.
 */
package com.lanvalix.fsc.armstrong.client.interfaces;

import java.sql.Timestamp;

/**
 * VO to hold summary data about a sampler.
 * 
 */
public class SummaryDataVO {

    /**
     * The three counters are independent; nothing here keeps totalPassed plus totalFailed equal to
     * totalSamples, so whoever fills the object must keep them consistent.
     */
    private int totalSamples = 0;
    private int totalPassed = 0;
    private int totalFailed = 0;
    /**
     * Both timestamps stay null until set, so readers must check for null before working out a
     * span from them.
     */
    private Timestamp startTime = null;
    private Timestamp endTime = null;
    /**
     * These are ints starting at zero, so an unset fastest reads as 0, which cannot be told apart
     * from a measured zero.
     */
    private int slowest = 0;
    private int fastest = 0;
    private int average = 0;
    /**
     * Kept as a double so fractional rates survive; a rate of 2.5 is stored as 2.5 rather than
     * truncated to 2.
     */
    private double averageSamplesPerSecond = 0;
    /**
     * A long, unlike the int timing fields.
     */
    private long elapsedTimeMillis = 0;
    private String samplerName = null;

    /**
     * Sets total samples for this data set.
     * 
     * @param totalSample the total number of samples
     */
    public void setTotalSamples(int totalSample) {
        // Stores the count unchanged; negative values are not rejected.
        this.totalSamples = totalSample;
    }

    public int getTotalSamples() {
        return totalSamples;
    }

    public void setTotalPassed(int totalPassed) {
        this.totalPassed = totalPassed;
    }

    public int getTotalPassed() {
        return totalPassed;
    }

    public void setTotalFailed(int totalFailed) {
        this.totalFailed = totalFailed;
    }

    public int getTotalFailed() {
        return totalFailed;
    }

    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

    public Timestamp getEndTime() {
        return endTime;
    }

    public void setSlowest(int slowest) {
        this.slowest = slowest;
    }

    public int getSlowest() {
        return slowest;
    }

    public void setFastest(int fastest) {
        this.fastest = fastest;
    }

    public int getFastest() {
        return fastest;
    }

    public void setAverage(int average) {
        this.average = average;
    }

    public int getAverage() {
        return average;
    }

    /**
     * @param averageSamplesPerSecond the averageSamplesPerSecond to set
     */
    public void setAverageSamplesPerSecond(double averageSamplesPerSecond) {
        this.averageSamplesPerSecond = averageSamplesPerSecond;
    }

    /**
     * @return the averageSamplesPerSecond
     */
    public double getAverageSamplesPerSecond() {
        return averageSamplesPerSecond;
    }

    public long getElapsedTimeMillis() {
        return elapsedTimeMillis;
    }

    /**
     * @param elapsedTimeMillis the elapsedTimeMillis to set
     */
    public void setElapsedTimeMillis(long elapsedTimeMillis) {
        this.elapsedTimeMillis = elapsedTimeMillis;
    }

    /**
     * @return the samplerName
     */
    public String getSamplerName() {
        return samplerName;
    }

    /**
     * @param sampleName the samplerName to set
     */
    public void setSamplerName(String sampleName) {
        this.samplerName = sampleName;
    }

}
