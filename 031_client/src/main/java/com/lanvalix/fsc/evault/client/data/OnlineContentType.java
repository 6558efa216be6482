package com.lanvalix.fsc.evault.client.data;

public enum OnlineContentType
{
  ORC ("ORC", 0),
  ONLINE_EPUB ("OEP", 1)
  ;

  private String displayName;
  private int id;

  /**
   * @param displayName how this content type is displayed
   * @param id numeric id used for lookup
   */
  OnlineContentType(String displayName, int id)
  {
    this.displayName = displayName;
    this.id = id;
  }

  public int getId()
  {
    return id;
  }

  public String getDisplayName()
  {
    return displayName;
  }

  /**
   * Scans values() in declaration order, so ids must stay unique or the first declared constant
   * wins. An unknown id, such as 2, throws IllegalArgumentException.
   */
  public static OnlineContentType byId(int searchId)
  {
    //cycle through until we find a match
    for(OnlineContentType contentType : values())
    {
      if(contentType.getId() == searchId)
      {
        return contentType;
      }
    }
    //we got here so throw an error!
    throw new IllegalArgumentException("Enum value " + searchId + " not found");
  }

}
