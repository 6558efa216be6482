package com.lanvalix.fsc.core.k12.tools.sif;

import com.lanvalix.fsc.core.k12.beans.BeanManager;

import java.io.Serializable;
import java.util.Map;

import openadk.library.EventAction;

/**
 * POJO class for passing information needed to create a SIF event in the {@link SifAgentManager}.
 */
public class PublishEventInfo implements Serializable {
    /**
     * Constructor to be used only to create a test message to verify canPublish returns true for the
     * topic given a certain key. This test message will not be saved in the queue.
     *
     * @param topic
     * @param key
     */
    public PublishEventInfo(String topic, BeanManager.PersistenceKey key) {
    }

    /**
     * Constructor used in {@link SifAgentManager} to pass all the information needed for creating
     * the SIF event.
     *
     * @param topic
     * @param beanOid
     * @param districtIdOverride
     * @param valuePairs
     * @param timeStamp
     * @param persistenceKey
     * @param editType
     * @param publishParameter
     * @param sifParser
     */
    public PublishEventInfo(String topic,
                            String beanOid,
                            String districtIdOverride,
                            Map<String, String> valuePairs,
                            long timeStamp,
                            BeanManager.PersistenceKey persistenceKey,
                            EventAction editType,
                            String publishParameter,
                            String sifParser) {
    }

    /**
     * Generate the formatted string to be used as a constructor string to pass into the
     * deployment's agent.
     *
     * @return String
     */
    public String generateConstructorString() {
        // The format of this string must stay in step with whatever reads it as a constructor
        // string in the deployment's agent.
        return null;
    }

    public BeanManager.PersistenceKey getPersistenceKey() {
        return null;
    }

    public String getBeanOid() {
        return null;
    }

    public String getDistrictIdOverride() {
        return null;
    }

    public String getPublishParameter() {
        return null;
    }

    public String getSifProfile() {
        return null;
    }

    public String getTopic() {
        return null;
    }

    /**
     * The class is Serializable, so any Map implementation held here must also be serializable, or
     * writing an instance throws NotSerializableException.
     */
    public Map<String, String> getValuePairs() {
        return null;
    }

    /**
     * This is a primitive long, so a missing time stamp cannot be null and shows up as a plain
     * number.
     */
    public long getTimeStamp() {
        return 0L;
    }

    public EventAction getEditType() {
        return null;
    }
}
