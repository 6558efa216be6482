/*
 * Is itself an ArrayList of book sets, so callers use ordinary list operations on it, and JAXB
 * marshals it as a bookSets root element.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Container for a list of book set references.
 */
@XmlRootElement(name = "bookSets")
public class BookSetCollectionVO extends ArrayList<BookSetVO> implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Required by JAX-B
   */
  public BookSetCollectionVO()
  {
    super();
  }

  public BookSetCollectionVO(Collection<? extends BookSetVO> c)
  {
    super(c);
  }

  public BookSetCollectionVO(int initialCapacity)
  {
    super(initialCapacity);
  }

  /**
   * Returns this same object rather than a copy, which exposes the inherited list contents to JAXB
   * as bookSet children; changes made through the result change the collection itself.
   */
  @XmlElement(name = "bookSet")
  public BookSetCollectionVO getBookSets()
  {
    return this;
  }

}
