/*
 * Wraps a list of book-to-publisher mappings so JAXB can marshal it as one bookPublishers root
 * element with a bookPublisher child for each entry in the list.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Container for mapping Book Id to Publisher Id.
 */
@XmlRootElement(name = "bookPublishers")
public class BookPublisherMappingCollectionVO implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Starts as an empty list, so a newly constructed instance returns an empty list rather than
   * null; setMappings can still replace it with any list, including null.
   */
  private List<BookPublisherMappingVO> mappings = new ArrayList<BookPublisherMappingVO>();

  /**
   * Required by JAX-B
   */
  public BookPublisherMappingCollectionVO()
  {
  }

  /**
   * Returns the live list, not a copy, so entries a caller adds here are the ones marshalled.
   */
  @XmlElement(name = "bookPublisher")
  public List<BookPublisherMappingVO> getMappings()
  {
    return mappings;
  }

  public void setMappings(List<BookPublisherMappingVO> mappings)
  {
    this.mappings = mappings;
  }
}
