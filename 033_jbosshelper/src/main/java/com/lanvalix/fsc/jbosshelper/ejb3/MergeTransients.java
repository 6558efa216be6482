package com.lanvalix.fsc.jbosshelper.ejb3;

/**
 * Interface required from EJB that has transient properties that need to be
 * merged.
 * 
 */
public interface MergeTransients<T> {
  /**
   * Merge this object's transients from the specified bean.
   */
  public void mergeMyTransients(T from);
}
