/*
 * Holds a list of Long ids, marshalled as an ids root with one id element per entry; ids arrive
 * one at a time through add or in bulk from a collection.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ids")
public class IdCollectionVO implements Serializable
{
  private static final long serialVersionUID = 1L;
  
  private ArrayList<Long> ids = new ArrayList<>();
  
  public IdCollectionVO()
  {
  }
  
  /**
   * Copies the elements into this object's own list, so later changes to the argument are not seen
   * here; addAll throws on a null argument.
   */
  public IdCollectionVO(Collection<Long> ids)
  {
    this.ids.addAll(ids);
  }
  
  public void add(Long id)
  {
    ids.add(id);
  }
  
  @XmlElement(name = "id")
  public List<Long> getIds()
  {
    return ids;
  }
}
