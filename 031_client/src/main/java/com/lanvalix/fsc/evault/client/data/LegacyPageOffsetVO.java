package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The offset between a page's label and its index in a legacy book.
 */
@XmlRootElement(name = "pageOffset")
public class LegacyPageOffsetVO implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String pageNumber;
  private Integer offset;

  @XmlAttribute
  public String getPageNumber()
  {
    return pageNumber;
  }

  public void setPageNumber(String pageNumber)
  {
    this.pageNumber = pageNumber;
  }

  @XmlAttribute
  public Integer getOffset()
  {
    return offset;
  }

  public void setOffset(Integer offset)
  {
    this.offset = offset;
  }
}
