/*
 * Extends a status item with hold details: the hold type plus the placed, reserve-start and
 * expiration dates, all stored as text and trimmed on read.
 */
package com.lanvalix.fsc.destiny.datatransfer.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Hold")
public class PatronStatus_Hold extends PatronStatus_Item {

    private String holdType;
    /**
     * Dates are plain strings, and no format is enforced here.
     */
    private String datePlaced;
    private String reserveStartDate;
    private String expirationDate;

    @XmlElement(name = "HoldType")
    public String getHoldType() {
        return holdType == null ? null : holdType.trim();
    }

    public void setHoldType(String type) {
        this.holdType = type;
    }

    /**
     * Codes 0 and 1 give Title and Copy. Every other value, including negatives, falls through to
     * Other, so the hold type is never null after this call.
     */
    public void setHoldTypeByCode(int holdType) {
        switch (holdType) {
        case 0:
            this.holdType = "Title";
            break;
        case 1:
            this.holdType = "Copy";
            break;
        default:
            this.holdType = "Other";
        }
    }

    @XmlElement(name = "DatePlaced")
    public String getDatePlaced() {
        return datePlaced == null ? null : datePlaced.trim();
    }

    public void setDatePlaced(String datePlaced) {
        this.datePlaced = datePlaced;
    }

    @XmlElement(name = "ReserveStartDate")
    public String getReserveStartDate() {
        return reserveStartDate == null ? null : reserveStartDate.trim();
    }

    public void setReserveStartDate(String reserveStartDate) {
        this.reserveStartDate = reserveStartDate;
    }

    @XmlElement(name = "ExpirationDate")
    public String getExpirationDate() {
        return expirationDate == null ? null : expirationDate.trim();
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }
}
