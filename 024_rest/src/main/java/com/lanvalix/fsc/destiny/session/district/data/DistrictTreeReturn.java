package com.lanvalix.fsc.destiny.session.district.data;

import java.io.Serializable;

/**
 * One entry of the district's tree: the district itself (no site ID) or one of its sites, with
 * the products (library, textbook, asset, media) the site runs.
 */
public class DistrictTreeReturn implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long siteID;
    private final String siteName;
    private final String siteShortName;
    private final boolean supportsLibrary;
    private final boolean supportsTextbook;
    private final boolean supportsAsset;
    private final boolean supportsMedia;

    public DistrictTreeReturn(Long siteID, String siteName, String siteShortName, boolean supportsLibrary, boolean supportsTextbook,
        boolean supportsAsset, boolean supportsMedia) {
        this.siteID = siteID;
        this.siteName = siteName;
        this.siteShortName = siteShortName;
        this.supportsLibrary = supportsLibrary;
        this.supportsTextbook = supportsTextbook;
        this.supportsAsset = supportsAsset;
        this.supportsMedia = supportsMedia;
    }

    public Long getSiteID() {
        return siteID;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getSiteShortName() {
        return siteShortName;
    }

    public boolean isSupportsLibrary() {
        return supportsLibrary;
    }

    public boolean isSupportsTextbook() {
        return supportsTextbook;
    }

    public boolean isSupportsAsset() {
        return supportsAsset;
    }

    public boolean isSupportsMedia() {
        return supportsMedia;
    }
}
