package com.lanvalix.fsc.destiny.session.circulation.data;

import java.io.Serializable;

/**
 * One fine a patron owes, as the patron's status shows it: the fine, what it is for (the title and
 * the fine type), the amount still due in minor units of its currency unit, and the site that
 * charged it.
 */
public class FineInformationValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long fineID;
    private final String title;
    private final String fineTypeDescription;
    private final Long amountDue;
    private final Long currencyUnitID;
    private final String siteName;

    public FineInformationValue(Long fineID, String title, String fineTypeDescription, Long amountDue,
        Long currencyUnitID, String siteName) {
        this.fineID = fineID;
        this.title = title;
        this.fineTypeDescription = fineTypeDescription;
        this.amountDue = amountDue;
        this.currencyUnitID = currencyUnitID;
        this.siteName = siteName;
    }

    public Long getFineID() {
        return fineID;
    }

    public String getTitle() {
        return title;
    }

    public String getFineTypeDescription() {
        return fineTypeDescription;
    }

    public Long getAmountDue() {
        return amountDue;
    }

    public Long getCurrencyUnitID() {
        return currencyUnitID;
    }

    public String getSiteName() {
        return siteName;
    }
}
