package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The words of a page to be spoken, in reading order.
 */
@XmlRootElement(name = "words")
public class WordCollectionVO implements Serializable
{
  private static final long serialVersionUID = 1L;

  private List<OrcPageWordVO> words = new ArrayList<OrcPageWordVO>();

  @XmlElement(name = "word")
  public List<OrcPageWordVO> getWords()
  {
    return words;
  }

  public void setWords(List<OrcPageWordVO> words)
  {
    this.words = words;
  }
}
