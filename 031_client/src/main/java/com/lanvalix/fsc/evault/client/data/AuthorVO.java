package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An author of a book, as listed in the book meta data.
 */
@XmlRootElement(name = "author")
public class AuthorVO implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String firstName;
  private String lastName;

  @XmlElement
  public String getFirstName()
  {
    return firstName;
  }

  public void setFirstName(String firstName)
  {
    this.firstName = firstName;
  }

  @XmlElement
  public String getLastName()
  {
    return lastName;
  }

  public void setLastName(String lastName)
  {
    this.lastName = lastName;
  }
}
