package com.lanvalix.fsc.destiny.session.circulation.data;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One hold of a patron, as the patron's status shows it: the title held, the copy set aside for
 * it (null while none is), when it was placed and expires, its status text and the site.
 */
public class HoldForPatronValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long holdID;
    private final Long bibID;
    private final Long copyID;
    private final String title;
    private final Timestamp datePlaced;
    private final Timestamp expireDate;
    private final String displayableStatus;
    private final Integer quantity;
    private final String siteShortName;
    private final String siteName;

    public HoldForPatronValue(Long holdID, Long bibID, Long copyID, String title, Timestamp datePlaced,
        Timestamp expireDate, String displayableStatus, Integer quantity, String siteShortName, String siteName) {
        this.holdID = holdID;
        this.bibID = bibID;
        this.copyID = copyID;
        this.title = title;
        this.datePlaced = datePlaced;
        this.expireDate = expireDate;
        this.displayableStatus = displayableStatus;
        this.quantity = quantity;
        this.siteShortName = siteShortName;
        this.siteName = siteName;
    }

    public Long getHoldID() {
        return holdID;
    }

    public Long getBibID() {
        return bibID;
    }

    public Long getCopyID() {
        return copyID;
    }

    public String getTitle() {
        return title;
    }

    public Timestamp getDatePlaced() {
        return datePlaced;
    }

    public Timestamp getExpireDate() {
        return expireDate;
    }

    public String getDisplayableStatus() {
        return displayableStatus;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public String getSiteShortName() {
        return siteShortName;
    }

    public String getSiteName() {
        return siteName;
    }
}
