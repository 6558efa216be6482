package com.lanvalix.fsc.core.k12.beans;

import java.io.Serializable;

/**
 * Keeps the beans of the host's deployments.
 */
public class BeanManager {

    /**
     * Identifies the persistence unit (deployment) that a bean belongs to.
     */
    public static class PersistenceKey implements Serializable {
    }
}
