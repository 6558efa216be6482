/*
 * Declares the value-object form of a BibComponent: its own ID, the owning bib ID, a name with a
 * separate sort key, a quantity and a reference ID. It also declares initialize and merge to move
 * data to and from the entity, and getPK for its key.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
 * Entity Value Object Interface corresponding to the Hibernate-bean
 * BibComponent
 */
public interface BibComponentVO extends EntityVO, Serializable
{

  public abstract void initialize(BibComponent bibComponent);

  public abstract void merge(BibComponent bibComponent);

  public abstract Long getBibComponentID();

  public abstract void setBibComponentID(Long bibComponentID);

  public abstract Long getBibID();

  public abstract void setBibID(Long bibID);

  public abstract String getName();

  public abstract void setName(String name);

  public abstract String getNameSortKey();

  public abstract void setNameSortKey(String nameSortKey);

  /**
   * Quantity is a primitive long, so it has no null state.
   */
  public abstract long getQuantity();

  public abstract void setQuantity(long quantity);

  public abstract String getReferenceID();

  public abstract void setReferenceID(String referenceID);

  public abstract Serializable getPK();
}
