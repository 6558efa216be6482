package com.lanvalix.fsc.destiny.session.backoffice.data;

import java.io.Serializable;

/**
 * What a patron search shows of a patron at one site: the patron's barcode and homeroom there,
 * and whether it is the patron's preferred site.
 */
public class SitePatronDisplayInfoVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long siteID;
    private final String patronBarcode;
    private final String homeroom;
    private final boolean preferredSite;

    public SitePatronDisplayInfoVO(Long siteID, String patronBarcode, String homeroom, boolean preferredSite) {
        this.siteID = siteID;
        this.patronBarcode = patronBarcode;
        this.homeroom = homeroom;
        this.preferredSite = preferredSite;
    }

    public Long getSiteID() {
        return siteID;
    }

    public String getPatronBarcode() {
        return patronBarcode;
    }

    public String getHomeroom() {
        return homeroom;
    }

    public boolean isPreferredSite() {
        return preferredSite;
    }
}
