/*
 * Holds one character taken from an SVG page file as a char element with six int attributes: an
 * index, an offset, two x values and two y values. Every field defaults to 0, and nothing relates
 * x1 to x2 or y1 to y2.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB holder object for individual page text character coordinates, within a SVG XML file saved from ORC
 * 
 */
@XmlRootElement(name = "char")
public class OrcCharacter implements Serializable
{
  private static final long serialVersionUID = 1L;
  
  /**
   * The class declares no constructor, so the implicit no-argument one is what creates instances.
   */
  private int index;
  
  private int offset;
  
  private int x1;
  
  private int x2;
  
  private int y1;
  
  private int y2;
  
  /**
   * No name is given, so each attribute takes its property name, such as index or x1.
   */
  @XmlAttribute
  public int getIndex()
  {
    return this.index;
  }

  
  public void setIndex(int index)
  {
    this.index = index;
  }

  @XmlAttribute
  public int getOffset()
  {
    return this.offset;
  }
  
  public void setOffset(int offset)
  {
    this.offset = offset;
  }
  
  @XmlAttribute
  public int getX1()
  {
    return this.x1;
  }
  
  public void setX1(int x1)
  {
    this.x1 = x1;
  }
  
  @XmlAttribute
  public int getX2()
  {
    return this.x2;
  }
  
  public void setX2(int x2)
  {
    this.x2 = x2;
  }
  
  @XmlAttribute
  public int getY1()
  {
    return this.y1;
  }
  
  public void setY1(int y1)
  {
    this.y1 = y1;
  }
  
  @XmlAttribute
  public int getY2()
  {
    return this.y2;
  }
  
  public void setY2(int y2)
  {
    this.y2 = y2;
  }
}
