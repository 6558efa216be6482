package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One name/value option of a content conversion.
 */
@XmlRootElement(name = "option")
public class PdfConversionOptionVO implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String name;
  private String value;

  @XmlAttribute
  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  @XmlAttribute
  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }
}
