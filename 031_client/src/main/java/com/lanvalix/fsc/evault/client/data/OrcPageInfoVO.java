package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A page of an ORC book: its index and label.
 */
@XmlRootElement(name = "Page")
public class OrcPageInfoVO implements Serializable
{
  private static final long serialVersionUID = 1L;

  private Integer index;
  private String label;
  private Integer width;
  private Integer height;

  @XmlAttribute
  public Integer getIndex()
  {
    return index;
  }

  public void setIndex(Integer index)
  {
    this.index = index;
  }

  @XmlAttribute
  public String getLabel()
  {
    return label;
  }

  public void setLabel(String label)
  {
    this.label = label;
  }

  @XmlAttribute
  public Integer getWidth()
  {
    return width;
  }

  public void setWidth(Integer width)
  {
    this.width = width;
  }

  @XmlAttribute
  public Integer getHeight()
  {
    return height;
  }

  public void setHeight(Integer height)
  {
    this.height = height;
  }
}
