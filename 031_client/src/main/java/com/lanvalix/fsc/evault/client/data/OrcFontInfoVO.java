package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A font an ORC book uses.
 */
@XmlRootElement(name = "Font")
public class OrcFontInfoVO implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String id;
  private String name;

  @XmlAttribute
  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  @XmlAttribute
  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }
}
