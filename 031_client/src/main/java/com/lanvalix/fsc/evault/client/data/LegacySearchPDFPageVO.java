package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A page of a legacy PDFDocument, with the number of search hits on it.
 */
@XmlRootElement(name = "PDFPage")
public class LegacySearchPDFPageVO implements Serializable
{
  private static final long serialVersionUID = 1L;

  private Integer number;
  private String label;
  private Integer hits;

  @XmlElement(name = "page-number")
  public Integer getNumber()
  {
    return number;
  }

  public void setNumber(Integer number)
  {
    this.number = number;
  }

  @XmlElement(name = "page-label")
  public String getLabel()
  {
    return label;
  }

  public void setLabel(String label)
  {
    this.label = label;
  }

  @XmlElement(name = "hit-count")
  public Integer getHits()
  {
    return hits;
  }

  public void setHits(Integer hits)
  {
    this.hits = hits;
  }
}
