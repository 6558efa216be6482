package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The highlights of words on a page.
 */
@XmlRootElement(name = "highlights")
public class PageHighlightCollectionVO implements Serializable
{
  private static final long serialVersionUID = 1L;

  private List<PageHighlightVO> highlights = new ArrayList<PageHighlightVO>();

  @XmlElement(name = "highlight")
  public List<PageHighlightVO> getHighlights()
  {
    return highlights;
  }

  public void setHighlights(List<PageHighlightVO> highlights)
  {
    this.highlights = highlights;
  }
}
