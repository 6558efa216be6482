/*
 * Holds one hold record as a mutable bean bound to XML by JAXB through its getter and setter pairs
 * and stored by Java serialization. Type and status are kept as HoldType and HoldStatus values and
 * are reached only through accessors named destinyHoldType and destinyStatus, which are also their
 * JAXB property names. The bib title follows the same rule as in Fine: it is stored filtered
 * through FilterUtil and read back through a transient getter that applies the unfilter call.
 * toString(int) prints every field as an indented block.
 */
package com.lanvalix.fsc.destiny.bcconnector.data;

import com.lanvalix.fsc.destiny.bcconnector.enums.HoldStatus;
import com.lanvalix.fsc.destiny.bcconnector.enums.HoldType;
import com.lanvalix.fsc.destiny.bcconnector.impl.FilterUtil;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class Hold implements Serializable {
    static final long serialVersionUID = 1L;

    private String bibId;
    /**
     * Title as returned by FilterUtil's filter call, or exactly what setBibTitleOnlyFiltered was
     * given.
     */
    private String bibTitleFiltered;
    private String borrowerId;
    private Date expiryDate;
    private String holdId;
    /**
     * Reads as 0 until set, since int fields default to zero; nothing here checks its range.
     */
    private int holdPosition;
    private HoldType holdType;
    private String itemId;
    private String librarianNote;
    private String pickupSiteId;
    private Date pickupByDate;
    private Date placedDate;
    private HoldStatus status;

    public Hold() { /* intentionally blank */ }

    public String getBibId() {
        return bibId;
    }
    public void setBibId(String bibId) {
        this.bibId = bibId;
    }

    /**
     * JAXB skips this getter and its setBibTitleOnly pair, so XML carries bibTitleOnlyFiltered,
     * and unmarshalling stores it unchanged through the filtered setter.
     */
    @XmlTransient
    public String getBibTitleOnly() {
        return FilterUtil.unfilterInvalidCharsForXML(bibTitleFiltered);
    }

    public String getBibTitleOnlyFiltered() {
        return bibTitleFiltered;
    }

    public void setBibTitleOnly(String bibTitleOnly) {
        this.bibTitleFiltered = FilterUtil.filterInvalidCharsForXML(bibTitleOnly);
    }

    /**
     * Makes no FilterUtil call, so the caller must pass text that is already in filtered form.
     */
    public void setBibTitleOnlyFiltered(String bibTitleOnly) {
        this.bibTitleFiltered = bibTitleOnly;
    }

    public String getBorrowerId() {
        return borrowerId;
    }
    public void setBorrowerId(String borrowerId) {
        this.borrowerId = borrowerId;
    }
    public Date getExpiryDate() {
        return expiryDate;
    }
    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }
    public String getHoldId() {
        return holdId;
    }
    public void setHoldId(String holdId) {
        this.holdId = holdId;
    }
    public int getHoldPosition() {
        return holdPosition;
    }
    public void setHoldPosition(int holdPosition) {
        this.holdPosition = holdPosition;
    }
    /**
     * The accessor names differ from the field name, so JAXB exposes this value as destinyHoldType
     * rather than holdType. The status accessors below work the same way and give destinyStatus.
     */
    public HoldType getDestinyHoldType() {
        return holdType;
    }
    public void setDestinyHoldType(HoldType holdType) {
        this.holdType = holdType;
    }
    public String getItemId() {
        return itemId;
    }
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
    public String getLibrarianNote() {
        return librarianNote;
    }
    public void setLibrarianNote(String librarianNote) {
        this.librarianNote = librarianNote;
    }
    public String getPickupSiteId() {
        return pickupSiteId;
    }
    public void setPickupSiteId(String pickupSiteId) {
        this.pickupSiteId = pickupSiteId;
    }
    public Date getPickupByDate() {
        return pickupByDate;
    }
    public void setPickupByDate(Date pickupByDate) {
        this.pickupByDate = pickupByDate;
    }
    public Date getPlacedDate() {
        return placedDate;
    }
    public void setPlacedDate(Date placedDate) {
        this.placedDate = placedDate;
    }
    public HoldStatus getDestinyStatus() {
        return status;
    }
    public void setDestinyStatus(HoldStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return toString(0);
    }

    /**
     * Uses the same layout as Fine: indentColumns spaces before every line and two more before
     * each field line. Null fields print as null, and a negative count throws
     * NegativeArraySizeException from the StringBuilder constructor. The title line goes through
     * getBibTitleOnly, so it shows the unfilter call's result.
     */
    public String toString(int indentColumns) {
        StringBuilder indent = new StringBuilder(indentColumns);
        while (indent.length() < indentColumns) {
            indent.append(' ');
        }
        StringBuilder sb = new StringBuilder();
        sb.append(indent).append("Hold\n");
        sb.append(indent).append("  holdId............... " + holdId + "\n");
        sb.append(indent).append("  holdType............. " + holdType + "\n");
        sb.append(indent).append("  status............... " + status + "\n");
        sb.append(indent).append("  borrowerId........... " + borrowerId + "\n");
        sb.append(indent).append("  bibTitleOnly,........ " + getBibTitleOnly() + "\n");
        sb.append(indent).append("  bibId................ " + bibId + "\n");
        sb.append(indent).append("  itemId............... " + itemId + "\n");
        sb.append(indent).append("  pickupSiteId......... " + pickupSiteId + "\n");
        sb.append(indent).append("  holdPosition......... " + holdPosition + "\n");
        sb.append(indent).append("  expiryDate........... " + expiryDate + "\n");
        sb.append(indent).append("  pickupByDate......... " + pickupByDate + "\n");
        sb.append(indent).append("  placedDate........... " + placedDate + "\n");
        sb.append(indent).append("  librarianNote........ " + librarianNote + "\n");
        return sb.toString();
    }

}
