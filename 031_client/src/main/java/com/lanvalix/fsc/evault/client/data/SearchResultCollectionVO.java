package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The places in an EPUB book where a search query was found.
 */
@XmlRootElement(name = "searchResults")
public class SearchResultCollectionVO implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String query;
  private List<EpubHighlightVO> results = new ArrayList<EpubHighlightVO>();

  @XmlAttribute
  public String getQuery()
  {
    return query;
  }

  public void setQuery(String query)
  {
    this.query = query;
  }

  @XmlElement(name = "result")
  public List<EpubHighlightVO> getResults()
  {
    return results;
  }

  public void setResults(List<EpubHighlightVO> results)
  {
    this.results = results;
  }
}
