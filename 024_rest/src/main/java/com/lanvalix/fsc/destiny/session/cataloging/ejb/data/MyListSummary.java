package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * How many entries of each kind a My List (or all of a user's lists) holds.
 */
public class MyListSummary implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int libraryItemCount;
    private int digitalResourcesCount;
    private int websitesCount;
    private int oneSearchCount;
    private int safariItemCount;

    public int getLibraryItemCount()
    {
        return libraryItemCount;
    }

    public void setLibraryItemCount(int libraryItemCount)
    {
        this.libraryItemCount = libraryItemCount;
    }

    public int getDigitalResourcesCount()
    {
        return digitalResourcesCount;
    }

    public void setDigitalResourcesCount(int digitalResourcesCount)
    {
        this.digitalResourcesCount = digitalResourcesCount;
    }

    public int getWebsitesCount()
    {
        return websitesCount;
    }

    public void setWebsitesCount(int websitesCount)
    {
        this.websitesCount = websitesCount;
    }

    public int getOneSearchCount()
    {
        return oneSearchCount;
    }

    public void setOneSearchCount(int oneSearchCount)
    {
        this.oneSearchCount = oneSearchCount;
    }

    public int getSafariItemCount()
    {
        return safariItemCount;
    }

    public void setSafariItemCount(int safariItemCount)
    {
        this.safariItemCount = safariItemCount;
    }
}
