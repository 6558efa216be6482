package com.lanvalix.fsc.destiny.session.cataloging.data;

import java.io.Serializable;

/**
 * One My List as a list of lists shows it.
 */
public class MyListRowVO implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Long listID;
    private String name;
    private Long ownerUserID;
    private boolean hasCoOwners;
    private boolean publicList;

    public Long getListID()
    {
        return listID;
    }

    public void setListID(Long listID)
    {
        this.listID = listID;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Long getOwnerUserID()
    {
        return ownerUserID;
    }

    public void setOwnerUserID(Long ownerUserID)
    {
        this.ownerUserID = ownerUserID;
    }

    public boolean isHasCoOwners()
    {
        return hasCoOwners;
    }

    public void setHasCoOwners(boolean hasCoOwners)
    {
        this.hasCoOwners = hasCoOwners;
    }

    public boolean isPublicList()
    {
        return publicList;
    }

    public void setPublicList(boolean publicList)
    {
        this.publicList = publicList;
    }
}
