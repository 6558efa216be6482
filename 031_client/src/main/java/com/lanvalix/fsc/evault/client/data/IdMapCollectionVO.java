/*
 * Wraps a list of from/to id pairs as an idMaps root element with one idMap child per pair.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "idMaps")
public class IdMapCollectionVO implements Serializable
{
  private static final long serialVersionUID = 1L;
  
  private List<IdMapVO> idMaps = new ArrayList<>();
  
  /**
   * Keeps the caller's list itself, not a copy, so both sides see later changes; passing null
   * makes getIdMaps return null.
   */
  public IdMapCollectionVO(List<IdMapVO> idMaps)
  {
    this.idMaps = idMaps;
  }
  
  public IdMapCollectionVO()
  {
  }
  
  @XmlElement(name = "idMap")
  public List<IdMapVO> getIdMaps()
  {
    return idMaps;
  }

  public void setIdMaps(List<IdMapVO> idMaps)
  {
    this.idMaps = idMaps;
  }
  
}
