package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * What the catalog holds under one ISBN.
 */
public class UniversalDiscoveryISBNSearchResultVO implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String isbn;
    private String appPrimaryKey;
    private Long cacheVersion;
    private String flrId;
    private String ktsId;
    private boolean hasAvailCopies;
    private boolean notFoundAtProvider;
    private boolean unmodified;

    public UniversalDiscoveryISBNSearchResultVO()
    {
    }

    public String getIsbn()
    {
        return isbn;
    }

    public void setIsbn(String isbn)
    {
        this.isbn = isbn;
    }

    public String getAppPrimaryKey()
    {
        return appPrimaryKey;
    }

    public void setAppPrimaryKey(String appPrimaryKey)
    {
        this.appPrimaryKey = appPrimaryKey;
    }

    public Long getCacheVersion()
    {
        return cacheVersion;
    }

    public void setCacheVersion(Long cacheVersion)
    {
        this.cacheVersion = cacheVersion;
    }

    public String getFlrId()
    {
        return flrId;
    }

    public void setFlrId(String flrId)
    {
        this.flrId = flrId;
    }

    public String getKtsId()
    {
        return ktsId;
    }

    public void setKtsId(String ktsId)
    {
        this.ktsId = ktsId;
    }

    public boolean isHasAvailCopies()
    {
        return hasAvailCopies;
    }

    public void setHasAvailCopies(boolean hasAvailCopies)
    {
        this.hasAvailCopies = hasAvailCopies;
    }

    public boolean isNotFoundAtProvider()
    {
        return notFoundAtProvider;
    }

    public void setNotFoundAtProvider(boolean notFoundAtProvider)
    {
        this.notFoundAtProvider = notFoundAtProvider;
    }

    public boolean isUnmodified()
    {
        return unmodified;
    }

    public void setUnmodified(boolean unmodified)
    {
        this.unmodified = unmodified;
    }
}
