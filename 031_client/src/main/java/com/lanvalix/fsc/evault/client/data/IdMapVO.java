/*
 * One mapping from a source id to a target id, written as two attributes of an idMap element; JAXB
 * builds it through the empty constructor and setters.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "idMap")
public class IdMapVO implements Serializable
{
  private static final long serialVersionUID = 1L;
  
  private Long fromId;
  private Long toId;
  
  public IdMapVO()
  {
  }

  public IdMapVO(Long fromId, Long toId)
  {
    this.fromId = fromId;
    this.toId = toId;
  }

  /**
   * No name is given, so JAXB names the attribute after the property, fromId; toId below follows
   * the same rule.
   */
  @XmlAttribute
  public Long getFromId()
  {
    return fromId;
  }
  
  public void setFromId(Long fromId)
  {
    this.fromId = fromId;
  }
  
  @XmlAttribute
  public Long getToId()
  {
    return toId;
  }
  
  public void setToId(Long toId)
  {
    this.toId = toId;
  }
}
