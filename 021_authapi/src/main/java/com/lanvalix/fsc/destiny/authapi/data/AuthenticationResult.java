/*
 * JAXB-mapped, serializable result of one authentication call. It holds the user's identifier,
 * name and patron type, an admin flag, and an error message, filled through plain setters and read
 * back when the XML reply is mapped to this type.
 */
package com.lanvalix.fsc.destiny.authapi.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Maps the XML root element authresult onto this class.
 */
@XmlRootElement(name="authresult")
public class AuthenticationResult implements Serializable
{
  private static final long serialVersionUID = 1L;
  
  private String userGUID;
  private String patronFirstName;
  private String patronLastName;
  private String patronTypeDescription;
  private String error;
  /**
   * A boxed Boolean, so it stays null when a reply omits the flag. It is not forced to false.
   */
  private Boolean isAdmin;

  /**
   * The identifier and admin flag are XML attributes on the root element, while the name, type and
   * error fields are child elements.
   */
  @XmlAttribute(name="userGUID")
  public String getUserGUID()
  {
    return userGUID;
  }
  
  public void setUserGUID(String userGUID)
  {
    this.userGUID = userGUID;
  }
  
  @XmlElement(name="patronFirstName")
  public String getPatronFirstName()
  {
    return patronFirstName;
  }
  
  public void setPatronFirstName(String patronFirstName)
  {
    this.patronFirstName = patronFirstName;
  }

  @XmlElement(name="patronLastName")
  public String getPatronLastName()
  {
    return patronLastName;
  }
  
  public void setPatronLastName(String patronLastName)
  {
    this.patronLastName = patronLastName;
  }

  @XmlElement(name="patronTypeDescription")
  public String getPatronTypeDescription()
  {
    return patronTypeDescription;
  }
  
  public void setPatronTypeDescription(String patronTypeDescription)
  {
    this.patronTypeDescription = patronTypeDescription;
  }
  
  @XmlAttribute(name="isAdmin")
  public Boolean isAdmin()
  {
    return this.isAdmin;
  }
  
  public void setAdmin(Boolean isAdmin)
  {
    this.isAdmin = isAdmin;
  }
  
  /**
   * A reply can fill this field in place of the patron details. Callers should check it before
   * trusting the other fields.
   */
  @XmlElement(name="error")
  public String getError()
  {
    return this.error;
  }
  
  public void setError(String error)
  {
    this.error = error;
  }
}
