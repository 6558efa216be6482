package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Original content of a book (e.g. its PDF) waiting for a cover image.
 */
@XmlRootElement(name = "originalContent")
public class OriginalContentVO implements Serializable
{
  private static final long serialVersionUID = 1L;

  private Long id;
  private Long bookId;
  private String fileName;

  @XmlElement
  public Long getId()
  {
    return id;
  }

  public void setId(Long id)
  {
    this.id = id;
  }

  @XmlElement
  public Long getBookId()
  {
    return bookId;
  }

  public void setBookId(Long bookId)
  {
    this.bookId = bookId;
  }

  @XmlElement
  public String getFileName()
  {
    return fileName;
  }

  public void setFileName(String fileName)
  {
    this.fileName = fileName;
  }
}
