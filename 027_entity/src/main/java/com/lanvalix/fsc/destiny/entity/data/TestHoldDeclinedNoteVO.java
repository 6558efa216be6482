/*
 * Serializable value object for one declined note: the site, the note text (null for none), the
 * user and the time it was created. The first constructor takes the site ID and user ID from test
 * wrapper objects and passes them to the second, which stores each value through its setter.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.ITestUser;

import java.io.Serializable;
import java.sql.Timestamp;

public class TestHoldDeclinedNoteVO implements Serializable
{
  private Long siteID;
  private String declinedNote;
  private Long userID;
  private Timestamp created;
  
  public TestHoldDeclinedNoteVO(
    ITestSite site, 
    String declinedNote_nullForNone, 
    ITestUser user, 
    Timestamp created)
  {
    // site and user have their getters called here, so neither may be null. created is passed
    // through unchanged.
    this(site.getSiteID(), declinedNote_nullForNone, user.getUserID(), created);
  }

  public TestHoldDeclinedNoteVO(
    Long siteID, 
    String declinedNote_nullForNone, 
    Long userID, 
    Timestamp created)
  {
    setSiteID(siteID);
    setDeclinedNote(declinedNote_nullForNone);
    setUserID(userID);
    setCreated(created);
  }
  
  public Long getSiteID()
  {
    return siteID;
  }

  protected void setSiteID(Long siteID)
  {
    this.siteID = siteID;
  }

  public String getDeclinedNote()
  {
    return declinedNote;
  }

  protected void setDeclinedNote(String declinedNote)
  {
    this.declinedNote = declinedNote;
  }

  public Long getUserID()
  {
    return userID;
  }

  protected void setUserID(Long userID)
  {
    this.userID = userID;
  }

  public Timestamp getCreated()
  {
    return created;
  }

  protected void setCreated(Timestamp created)
  {
    this.created = created;
  }
  
}
