/*
 * Client-side record of one REST session: site ID, session ID, hash key and an optional API
 * version. A null version means unset. In that case getVersion reports 1 and getVersionPath gives
 * an empty prefix. After setVersion(5), getVersion returns 5 and getVersionPath returns "v5/".
 */
package com.lanvalix.fsc.destiny.client.rest;

public class RestSession
{
  String sessionID = null;
  Long siteID = null;
  /**
   * Stays null until setVersion is called, and the two version getters treat null differently.
   */
  Integer version; 
  
  String hashKey;
  
  public RestSession(Long siteID)
  {
    this.siteID = siteID;
  }  

  /**
   * @return The sessionID associated with this Session.
   */
  public String getSessionID()
  {
    return sessionID;
  }

  /**
   * Sets the sessionID attribute
   *  
   * @param sessionID
   *          RestSession Key
   */
  public void setSessionID(String sessionID)
  {
    this.sessionID = sessionID;
  }

  /**
   * @return The site ID associated with this Session.
   */
  public Long getSiteID()
  {
    return siteID;
  }

  /**
   * Sets the siteID attribute
   *  
   * @param siteID
   *          the site ID
   */  
  public void setSiteID(Long siteID)
  {
    this.siteID = siteID;
  }
  
  /**
   * @return the version, or 1 when none is set
   */
  public int getVersion()
  {
    return (version == null ? 1 : version);
     
  } // end of getVersion()
 
  public void setVersion(int version)
  {
    this.version = version;
    
  } // end of setVersion()
  
  /**
   * The prefix is built only from an explicitly set version, so the default of 1 reported by
   * getVersion never appears in a path.
   */
  public String getVersionPath()    
  {
    String path = "";
    if (version != null)
    {      
      path = "v" + version + "/";
    }
    return path;
  }

  /**
   * @return the hashKey
   */
  public String getHashKey()
  {
    return hashKey;
  }

  /**
   * @param hashKey the hashKey to set
   */
  public void setHashKey(String hashKey)
  {
    this.hashKey = hashKey;
  } 
  
  
}
