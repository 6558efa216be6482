package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.math.BigDecimal;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A run of text of a text block, at its offsets.
 */
@XmlRootElement(name = "span")
public class OrcTextSpanVO implements Serializable
{
  private static final long serialVersionUID = 1L;

  private BigDecimal x;
  private BigDecimal y;
  private String font;
  private String text;

  @XmlAttribute
  public BigDecimal getX()
  {
    return x;
  }

  public void setX(BigDecimal x)
  {
    this.x = x;
  }

  @XmlAttribute
  public BigDecimal getY()
  {
    return y;
  }

  public void setY(BigDecimal y)
  {
    this.y = y;
  }

  @XmlAttribute
  public String getFont()
  {
    return font;
  }

  public void setFont(String font)
  {
    this.font = font;
  }

  @XmlElement
  public String getText()
  {
    return text;
  }

  public void setText(String text)
  {
    this.text = text;
  }
}
