package com.lanvalix.fsc.destiny.session.common.data;

import java.io.Serializable;

/**
 * A copy that a copy search found: the copy, its barcode and the site that holds it.
 */
public class CopyFindVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long copyID;
    private final String copyBarcode;
    private final Long siteID;

    public CopyFindVO(Long copyID, String copyBarcode, Long siteID) {
        this.copyID = copyID;
        this.copyBarcode = copyBarcode;
        this.siteID = siteID;
    }

    public Long getCopyID() {
        return copyID;
    }

    public String getCopyBarcode() {
        return copyBarcode;
    }

    public Long getSiteID() {
        return siteID;
    }
}
