package com.lanvalix.fsc.destiny.util.ejb3;

import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;

/**
 * A value object that carries the fields of one entity (its backing bean). Abstract value
 * objects get their implementation from MagicVOBuilder, which writes these methods too.
 */
public interface EntityVO {

    /** Copy the fields of the entity into this value. */
    void initialize(Object entity);

    /** Copy the changed fields of this value into the entity. */
    void merge(Object entity);

    /** @return the entity class this value stands for. */
    Class<? extends ConsortiumEntity> getBackingBeanClass();

    /** @return the primary key of the entity this value stands for. */
    Serializable getPK();

    /**
     * Set the primary key, where the value declares a key of its own; a value whose key is its ID
     * fields keeps that key.
     */
    default void setPK(Serializable pk) {
    }

    /** Mark every field changed (true) or unchanged (false). */
    void resetDirtyFlags(boolean dirty);

    /** @return the district context the value was read in. */
    String getContextName();

    void setContextName(String contextName);
}
