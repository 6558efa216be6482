package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A set of books a publisher sells together.
 */
@XmlRootElement(name = "bookSet")
public class BookSetVO implements Serializable
{
  private static final long serialVersionUID = 1L;

  private Long id;
  private String name;
  private Long publisherId;
  private List<Long> bookIds = new ArrayList<Long>();

  @XmlElement
  public Long getId()
  {
    return id;
  }

  public void setId(Long id)
  {
    this.id = id;
  }

  @XmlElement
  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  @XmlElement
  public Long getPublisherId()
  {
    return publisherId;
  }

  public void setPublisherId(Long publisherId)
  {
    this.publisherId = publisherId;
  }

  @XmlElement(name = "bookId")
  public List<Long> getBookIds()
  {
    return bookIds;
  }

  public void setBookIds(List<Long> bookIds)
  {
    this.bookIds = bookIds;
  }
}
