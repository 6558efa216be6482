/*
 * Pairs a book's KTS id with the id of the book that survives a merge. Both values are written as
 * child elements of mergedBook, unlike the attribute-based mapping types beside it.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Maps the KTS id of a merged book to the id of the surviving book.
 */
@XmlRootElement(name = "mergedBook")
public class MergedBookVO implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Boxed, so either id may stay null when built through the empty constructor.
   */
  protected Long ktsId;
  protected Long survivorBookId;

  public MergedBookVO()
  {}

  public MergedBookVO(Long ktsId, Long survivorBookId)
  {
    // Chains to the empty constructor, which does nothing, then sets both ids as given, including
    // nulls.
    this();
    this.ktsId = ktsId;
    this.survivorBookId = survivorBookId;
  }

  @XmlElement(name = "ktsId")
  public Long getKtsId()
  {
    return ktsId;
  }

  public void setKtsId(Long ktsId)
  {
    this.ktsId = ktsId;
  }

  @XmlElement(name = "survivorBookId")
  public Long getSurvivorBookId()
  {
    return survivorBookId;
  }

  public void setSurvivorBookId(Long survivorBookId)
  {
    this.survivorBookId = survivorBookId;
  }

}
