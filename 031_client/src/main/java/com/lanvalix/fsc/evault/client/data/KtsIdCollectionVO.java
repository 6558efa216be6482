/*
 * Same shape as the plain id collection but marshalled as a ktsIds root with ktsId children, so
 * XML for one type does not match the element names of the other.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ktsIds")
public class KtsIdCollectionVO implements Serializable
{
  private static final long serialVersionUID = 1L;
  
  private ArrayList<Long> ids = new ArrayList<>();
  
  public KtsIdCollectionVO()
  {
  }
  
  public KtsIdCollectionVO(Collection<Long> ids)
  {
    // Copies the given elements into this list; later changes to the argument are not reflected,
    // and a null argument makes addAll throw.
    this.ids.addAll(ids);
  }
  
  public void add(Long id)
  {
    ids.add(id);
  }
  
  @XmlElement(name = "ktsId")
  public List<Long> getIds()
  {
    return ids;
  }
}
