package com.lanvalix.fsc.jbosshelper.ejb3;

/**
 * Callers should compare the returned array with the one passed in by identity; the same instance
 * means no flag was overridden.
 */
public interface DirtyOverridable {
    /**
     * Force the dirty flag for the specified property independent of what
     * Hibernate had previously determined it to be.
     * 
     * Return the modified dirty flag value.
     */
    public Boolean checkForDirtyOverride(String propertyName);

    /**
     * This is specified to take the original dirtyFlagValues assumption and
     * modify a copy. If the modification did not happen, the original array is
     * returned. If the modification did happen a clone of the original array is
     * returned and the modified.
     */
    public int[] checkForDirtyOverride(String[] propertyNames, int[] dirtyFlagValues);
}
