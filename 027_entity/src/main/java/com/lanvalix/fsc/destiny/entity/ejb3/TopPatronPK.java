/*
 * Search key for the top-patron lookup, carrying the site, look-back days, grade level, patron
 * type descriptions and three status flags as public mutable fields. equals compares every field
 * and treats the description lists as matching when they hold the same elements and have the same
 * size, so order does not matter. hashCode and toString combine only site, days, grade and
 * descriptions.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Dummy PK used for searching the cache.
 */
public class TopPatronPK implements Serializable
{

  private static final long serialVersionUID = 1L;

  public Long siteID = null;
  public Long pastNumberOfDays = null;
  public String gradeLevel = null;
  public List<String> patronTypeDescriptions = new ArrayList<String>();
  public boolean includeActive = true;
  public boolean includeInactive = true;
  public boolean includeRestricted = true;

  public TopPatronPK()
  {
  }

  public TopPatronPK(Long siteID, Long pastNumberOfDays, String gradeLevel,
      List<String> patronTypeID, boolean includeActive, boolean includeInactive,
      boolean includeRestricted)
  {
    this.siteID = siteID;
    this.pastNumberOfDays = pastNumberOfDays;
    this.gradeLevel = gradeLevel;
    // The list reference is stored as given, so later changes the caller makes to that list also
    // change this key.
    patronTypeDescriptions = patronTypeID;
    this.includeActive = includeActive;
    this.includeInactive = includeInactive;
    this.includeRestricted = includeRestricted;
  }

  public boolean equals(Object obj)
  {
    if ((obj == null) || !getClass().equals(obj.getClass())) return false;
    TopPatronPK compared = (TopPatronPK) obj;

    // The containsAll test plus the size check make ['A','B'] equal to ['B','A'].
    return pastNumberOfDays.equals(compared.pastNumberOfDays)
	&& gradeLevel.equals(compared.gradeLevel)
	&& (includeActive == compared.includeActive)
	&& (includeInactive == compared.includeInactive)
	&& (includeRestricted == compared.includeRestricted)
	&& patronTypeDescriptions
	    .containsAll(compared.patronTypeDescriptions)
	&& (patronTypeDescriptions.size() == compared.patronTypeDescriptions
	    .size()) && siteID.equals(compared.siteID);

  }

  public int hashCode()
  {
    // Concatenates the four values into one string and hashes it. The include flags are left out,
    // so keys that differ only in those flags share a hash, while equals still tells them apart.
    return (gradeLevel + siteID + pastNumberOfDays + patronTypeDescriptions)
	.hashCode();
  }

  public String toString()
  {
    return siteID + " " + pastNumberOfDays + " " + gradeLevel + " "
	+ patronTypeDescriptions;
  }

}
