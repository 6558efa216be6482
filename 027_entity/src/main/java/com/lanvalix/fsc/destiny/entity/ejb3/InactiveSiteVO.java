/*
 * Declares an abstract serializable value object for an inactive site, carrying its site ID, site
 * type ID, name and sort key. Subclasses supply the storage and the conversion with an
 * InactiveSite entity.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class InactiveSiteVO implements EntityVO, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Only the signatures for building from and merging with an InactiveSite entity are fixed
     * here.
     */
    public abstract void initialize(InactiveSite entity);

    public abstract void merge(InactiveSite entity);

    public abstract Long getSiteID();

    public abstract void setSiteID(Long siteID);

    public abstract Long getSiteTypeID();

    public abstract void setSiteTypeID(Long siteTypeID);

    public abstract String getSiteName();

    public abstract void setSiteName(String siteName);

    public abstract String getSiteSortKey();

    public abstract void setSiteSortKey(String siteSortKey);
}
