package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The result of a search in a book of the legacy application: the query and the document with the pages that hold it.
 */
@XmlRootElement(name = "searchResult")
public class LegacySearchResultVO implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String query;
  private LegacySearchPdfDocumentVO document;

  @XmlAttribute
  public String getQuery()
  {
    return query;
  }

  public void setQuery(String query)
  {
    this.query = query;
  }

  @XmlElement(name = "PDFDocument")
  public LegacySearchPdfDocumentVO getDocument()
  {
    return document;
  }

  public void setDocument(LegacySearchPdfDocumentVO document)
  {
    this.document = document;
  }
}
