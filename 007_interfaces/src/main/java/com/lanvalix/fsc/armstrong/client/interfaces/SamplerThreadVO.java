package com.lanvalix.fsc.armstrong.client.interfaces;

import java.io.Serializable;
import java.util.Properties;

/**
 * Simple wrapper class to encapsulate data needed for the thread to run.
 */
public class SamplerThreadVO implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    public final static String CURRENT_USER = "currentUser";
    public final static String ENABLE_IMAGE_CACHE_TESTING = "enableImageCacheTesting";
    private Properties samplerProps = null;
    private int minDelayTimeMillis = 0;
    private int maxDelayTimeMillis = 0;
    /**
     * threadNumber and rampupMillis have no setters, so they stay fixed after construction.
     */
    private int threadNumber = 0;
    private int rampupMillis = 0;
    /**
     * Serializing this object also writes the Properties and SamplerConfig it holds, so a non-null
     * SamplerConfig that is not serializable makes serialization fail.
     */
    private SamplerConfig samplerConfig = null;

    /**
     * @param newThreadNumber      The current thread number.
     * @param newMinDelayTimeMillis  The minimum time to pause the thread between requests (in millis).
     * @param newMaxDelayTimeMillis  The maximum time to pause the thread between requests (in millis).
     * @param rampupMillis      The time to wait before starting this request
     * @param newSamplerProps       Properties to store request properties.
     * @param newSamplerConfig      The sampler configuration.
     */
    public SamplerThreadVO(int newThreadNumber, int newMinDelayTimeMillis, int newMaxDelayTimeMillis,
            int rampupMillis, Properties newSamplerProps, SamplerConfig newSamplerConfig) {
        // Values are stored as given, with no null or range checks. The Properties and
        // SamplerConfig are kept by reference, so later changes the caller makes to them show
        // through here.
        this.threadNumber = newThreadNumber;
        this.minDelayTimeMillis = newMinDelayTimeMillis;
        this.maxDelayTimeMillis = newMaxDelayTimeMillis;
        this.rampupMillis = rampupMillis;
        this.samplerProps = newSamplerProps;
        this.samplerConfig = newSamplerConfig;
    }

    public Properties getSamplerProps() {
        return samplerProps;
    }

    public void setSamplerProps(Properties samplerProps) {
        this.samplerProps = samplerProps;
    }

    /**
     * @return the minDelayTimeMillis
     */
    public int getMinDelayTimeMillis() {
        return minDelayTimeMillis;
    }

    /**
     * @param someTimingValue the minDelayTimeMillis to set
     */
    public void setMinDelayTimeMillis(int someTimingValue) {
        this.minDelayTimeMillis = someTimingValue;
    }

    public int getThreadNumber() {
        return threadNumber;
    }

    public int getMaxDelayTimeMillis() {
        return maxDelayTimeMillis;
    }

    public void setMaxDelayTimeMillis(int maxDelayTimeMillis) {
        this.maxDelayTimeMillis = maxDelayTimeMillis;
    }

    public SamplerConfig getSamplerConfig() {
        return samplerConfig;
    }

    public void setSamplerConfig(SamplerConfig newSamplerConfig) {
        samplerConfig = newSamplerConfig;
    }

    /**
     * @return the rampupMillis
     */
    public int getRampupMillis() {
        return rampupMillis;
    }

}
