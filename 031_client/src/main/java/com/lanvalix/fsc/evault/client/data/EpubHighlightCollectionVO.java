package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The highlights of words in an EPUB book.
 */
@XmlRootElement(name = "highlights")
public class EpubHighlightCollectionVO implements Serializable
{
  private static final long serialVersionUID = 1L;

  private List<EpubHighlightVO> highlights = new ArrayList<EpubHighlightVO>();

  @XmlElement(name = "highlight")
  public List<EpubHighlightVO> getHighlights()
  {
    return highlights;
  }

  public void setHighlights(List<EpubHighlightVO> highlights)
  {
    this.highlights = highlights;
  }
}
