package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A book merged into another: its KTS id and the id of the book that survived.
 */
@XmlRootElement(name = "mergedLoserBook")
public class MergedLoserBookVO implements Serializable
{
  private static final long serialVersionUID = 1L;

  private Long ktsId;
  private Long survivorBookId;

  @XmlElement
  public Long getKtsId()
  {
    return ktsId;
  }

  public void setKtsId(Long ktsId)
  {
    this.ktsId = ktsId;
  }

  @XmlElement
  public Long getSurvivorBookId()
  {
    return survivorBookId;
  }

  public void setSurvivorBookId(Long survivorBookId)
  {
    this.survivorBookId = survivorBookId;
  }
}
