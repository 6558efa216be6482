/*
 * Holds the page offsets of a legacy document, marshalled as a pageOffsets root with one
 * pageOffset child per entry, and compares instances by their list contents.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name= "pageOffsets")
public class LegacyPageOffsetCollectionVO implements Serializable
{
  private static final long serialVersionUID = 1L;
  
  private List<LegacyPageOffsetVO> offsets = new ArrayList<LegacyPageOffsetVO>();
  
  public LegacyPageOffsetCollectionVO()
  {
  }

  @XmlElement(name = "pageOffset")
  public List<LegacyPageOffsetVO> getOffsets()
  {
    return offsets;
  }

  public void setOffsets(List<LegacyPageOffsetVO> offsets)
  {
    this.offsets = offsets;
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // A null list adds 0 to the hash, matching equals, which treats two null lists as equal.
    result = prime * result + ((offsets == null) ? 0 : offsets.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Compares exact classes rather than using instanceof, so a subclass instance never equals a
    // plain instance even when the offsets match.
    if (getClass() != obj.getClass())
      return false;
    LegacyPageOffsetCollectionVO other = (LegacyPageOffsetCollectionVO) obj;
    // Delegates to List.equals, so equality needs the same elements in the same order, judged by
    // each LegacyPageOffsetVO's own equals.
    if (offsets == null)
    {
      if (other.offsets != null)
        return false;
    } else if (!offsets.equals(other.offsets))
      return false;
    return true;
  }
}
