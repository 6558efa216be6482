/*
 * Contract for a named, described bean tied to a collection that can clone itself.
 */
package com.lanvalix.fsc.Z3950.server.interfaces;

public interface Databean {
  public String getName();

  public String getDescription();

  public String getCollectionName();

  public void setCollectionName(String collectionName);

  public Databean cloneBean()
      ;
}
