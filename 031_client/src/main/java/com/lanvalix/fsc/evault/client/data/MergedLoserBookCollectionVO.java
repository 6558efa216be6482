/*
 * An ArrayList of merged loser book entries that is itself the mergedLoserBooks root element.
 */
package com.lanvalix.fsc.evault.client.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "mergedLoserBooks")
public class MergedLoserBookCollectionVO extends ArrayList<MergedLoserBookVO>
{
  private static final long serialVersionUID = 1L;
  
  public MergedLoserBookCollectionVO()
  {
    super();
  }
  
  public MergedLoserBookCollectionVO(int size)
  {
    super(size);
  }
  
  /**
   * Copies the given list's elements into this list; a null argument throws.
   */
  public MergedLoserBookCollectionVO(List<MergedLoserBookVO> mergedLoserBooks)
  {
    super(mergedLoserBooks);
  }
  
  /**
   * Returns this object itself, so each entry is marshalled as a mergedLoserBook child.
   */
  @XmlElement(name = "mergedLoserBook")
  public List<MergedLoserBookVO> getMergedLoserBooks()
  {
    return this;
  }
  
}
