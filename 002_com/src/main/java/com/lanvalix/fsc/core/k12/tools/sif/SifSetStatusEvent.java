package com.lanvalix.fsc.core.k12.tools.sif;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Class to handle a SIFSetStatus broadcast event
 */
public class SifSetStatusEvent implements Serializable {

    /**
     * Instantiates a new sif set status event.
     *
     * @param constructorString String
     */
    public SifSetStatusEvent(String constructorString) {
    }

    /**
     * Instantiates a new sif set status event.
     *
     * @param deployments Map<String,String>
     * @param topicsStatusMap Map<String, Map<String, List<String>>>
     * @param sifStatus boolean
     */
    public SifSetStatusEvent(Map<String, String> deployments, Map<String, Map<String, List<String>>> topicsStatusMap,
            boolean sifStatus) {
    }

    /**
     * Gets the sif status
     *
     * @return boolean
     */
    public boolean getSifStatus() {
        return false;
    }

    /**
     * Generate the formatted string to be used as a constructor string.
     *
     * @return String
     */
    public String generateConstructorString() {
        // The output here and the input of the constructor taking one String share a format, so
        // change the two together.
        return null;
    }

    /**
     * Gets the deployments.
     *
     * @return Map<String, String>
     */
    public Map<String, String> getDeploymentStatus() {
        return null;
    }

    /**
     * Gets the topics.
     *
     * @return Map<String, Map<String, List<String>>>
     */
    public Map<String, Map<String, List<String>>> getTopics() {
        // The structure is an outer key mapped to an inner map, whose keys map to lists. The class
        // is Serializable, so every map and list implementation stored here must be serializable
        // as well.
        return null;
    }
}
