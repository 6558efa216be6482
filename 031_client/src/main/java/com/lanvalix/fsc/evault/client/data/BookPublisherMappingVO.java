/*
 * Pairs a numeric book id with a string publisher id, both written as attributes of a
 * bookPublisher element. The no-argument constructor lets JAXB create an instance and then fill it
 * through the setters; code can use the two-argument constructor instead.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Container for mapping Book Id to Publisher Id.
 */
@XmlRootElement(name = "bookPublisher")
public class BookPublisherMappingVO implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Boxed Long rather than long, so an id that was never set stays null instead of silently
   * becoming 0.
   */
  private Long bookId;
  private String publisherId;
  
  /**
   * Required by JAX-B
   */
  public BookPublisherMappingVO()
  {
  }

  public BookPublisherMappingVO(Long bookId, String publisherId)
  {
    this.bookId = bookId;
    this.publisherId = publisherId;
  }

  @XmlAttribute(name = "bookId")
  public Long getBookId()
  {
    return bookId;
  }

  public void setBookId(Long bookId)
  {
    this.bookId = bookId;
  }

  @XmlAttribute(name = "publisherId")
  public String getPublisherId()
  {
    return publisherId;
  }

  public void setPublisherId(String publisherId)
  {
    this.publisherId = publisherId;
  }
}
