/*
 * An ArrayList of merged-book entries that is itself the mergedBooks root element.
 */
package com.lanvalix.fsc.evault.client.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "mergedBooks")
public class MergedBookCollectionVO extends ArrayList<MergedBookVO>
{
  /**
   * ArrayList already implements Serializable, so this id applies even though the class names no
   * interface.
   */
  private static final long serialVersionUID = 1L;
  
  public MergedBookCollectionVO()
  {
    super();
  }
  
  public MergedBookCollectionVO(int size)
  {
    super(size);
  }
  
  public MergedBookCollectionVO(List<MergedBookVO> mergedBooks)
  {
    super(mergedBooks);
  }
  
  /**
   * Returns this, so JAXB writes each list element as a mergedBook child.
   */
  @XmlElement(name = "mergedBook")
  public List<MergedBookVO> getMergedBooks()
  {
    return this;
  }
  
}
