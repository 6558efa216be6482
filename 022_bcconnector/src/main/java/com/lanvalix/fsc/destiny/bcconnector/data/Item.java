/*
 * Holds one item record as a mutable bean that JAXB binds through its public getter and setter
 * pairs and that Java serialization stores field by field. Both the bib title and the bib author
 * are stored only in filtered form. Each plain setter passes its value through FilterUtil's filter
 * call, and each plain getter passes the stored value through the unfilter call. A second getter
 * and setter pair reads and writes the stored text directly. Because the plain getters are
 * transient, XML carries only the filtered pairs. toString(int) prints every field as an indented
 * block.
 */
package com.lanvalix.fsc.destiny.bcconnector.data;

import com.lanvalix.fsc.destiny.bcconnector.impl.FilterUtil;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class Item implements Serializable {
    private static final long serialVersionUID = 1L;

    private String barcode;
    private String bibId;
    /**
     * Title as returned by FilterUtil's filter call, or exactly what setBibTitleFiltered was
     * given.
     */
    private String bibTitleFiltered;
    /**
     * Author under the same rule: filtered through setBibAuthor, or taken as given through
     * setBibAuthorFiltered.
     */
    private String bibAuthorFiltered;
    private String siteId;
    private String callNumber;
    private Date checkedOutDate;
    private Date returnedDate;
    private String collectionId;
    private String collectionName;
    private String copy;
    private Date createdDate;
    /**
     * Flags default to false and holdsCount defaults to 0 when never set. A missing value
     * therefore reads the same as an explicit false or zero.
     */
    private boolean deleted;
    private Date dueDate;
    private String holdingId;
    private int holdsCount;
    private String itemId;
    private String note;
    private boolean staffOnly;
    private String statusCode;
    private String statusName;
    private Date statusUpdatedDate;
    private String typeCode;
    private String typeName;
    private Date updatedDate;
    private String volume;

    public Item() { /* intentionally blank */ }

    public String getBarcode() {
        return barcode;
    }
    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
    public String getBibId() {
        return bibId;
    }
    public void setBibId(String bibId) {
        this.bibId = bibId;
    }
    /**
     * JAXB skips this getter and its setBibTitle pair, so XML carries the bibTitleFiltered
     * property. Unmarshalling stores that text through setBibTitleFiltered without filtering it
     * again.
     */
    @XmlTransient
    public String getBibTitle() {
        return FilterUtil.unfilterInvalidCharsForXML(bibTitleFiltered);
    }
    public String getBibTitleFiltered() {
        return bibTitleFiltered;
    }
    public void setBibTitle(String bibTitle) {
        this.bibTitleFiltered = FilterUtil.filterInvalidCharsForXML(bibTitle);
    }
    /**
     * Makes no FilterUtil call, so callers must pass text that is already in filtered form, such
     * as a value from getBibTitleFiltered.
     */
    public void setBibTitleFiltered(String bibTitle) {
        this.bibTitleFiltered = bibTitle;
    }
    /**
     * Transient for the same reason as getBibTitle. XML carries bibAuthorFiltered, and this getter
     * returns the unfilter call's result for that stored text.
     */
    @XmlTransient
    public String getBibAuthor() {
        return FilterUtil.unfilterInvalidCharsForXML(bibAuthorFiltered);
    }
    public String getBibAuthorFiltered() {
        return bibAuthorFiltered;
    }
    public void setBibAuthor(String bibAuthor) {
        this.bibAuthorFiltered = FilterUtil.filterInvalidCharsForXML(bibAuthor);
    }
    /**
     * Stores the author exactly as given, with no FilterUtil call; the caller must supply already
     * filtered text.
     */
    public void setBibAuthorFiltered(String bibAuthor) {
        this.bibAuthorFiltered = bibAuthor;
    }
    public String getSiteId() {
        return siteId;
    }
    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }
    public String getCallNumber() {
        return callNumber;
    }
    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }
    public Date getCheckedOutDate() {
        return checkedOutDate;
    }
    public void setCheckedOutDate(Date checkedOutDate) {
        this.checkedOutDate = checkedOutDate;
    }
    public Date getReturnedDate() {
        return returnedDate;
    }
    public void setReturnedDate(Date returnedDate) {
        this.returnedDate = returnedDate;
    }
    public String getCollectionId() {
        return collectionId;
    }
    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }
    public String getCollectionName() {
        return collectionName;
    }
    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }
    public String getCopy() {
        return copy;
    }
    public void setCopy(String copy) {
        this.copy = copy;
    }
    public Date getCreatedDate() {
        return createdDate;
    }
    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }
    public boolean getDeleted() {
        return deleted;
    }
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
    public Date getDueDate() {
        return dueDate;
    }
    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }
    public String getHoldingId() {
        return holdingId;
    }
    public void setHoldingId(String holdingId) {
        this.holdingId = holdingId;
    }
    public int getHoldsCount() {
        return holdsCount;
    }
    public void setHoldsCount(int holdsCount) {
        this.holdsCount = holdsCount;
    }
    public String getItemId() {
        return itemId;
    }
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
    public String getNote() {
        return note;
    }
    public void setNote(String note) {
        this.note = note;
    }
    public boolean getStaffOnly() {
        return staffOnly;
    }
    public void setStaffOnly(boolean staffOnly) {
        this.staffOnly = staffOnly;
    }
    public String getStatusCode() {
        return statusCode;
    }
    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }
    public String getStatusName() {
        return statusName;
    }
    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }
    public Date getStatusUpdatedDate() {
        return statusUpdatedDate;
    }
    public void setStatusUpdatedDate(Date statusUpdatedDate) {
        this.statusUpdatedDate = statusUpdatedDate;
    }
    public String getTypeCode() {
        return typeCode;
    }
    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }
    public String getTypeName() {
        return typeName;
    }
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
    public Date getUpdatedDate() {
        return updatedDate;
    }
    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }
    public String getVolume() {
        return volume;
    }
    public void setVolume(String volume) {
        this.volume = volume;
    }


    @Override
    public String toString() {
        return toString(0);
    }

    /**
     * Pads with indentColumns spaces, so toString(2) puts two spaces before the header and four
     * before each field line. Zero leaves the indent empty, and a negative count throws
     * NegativeArraySizeException from the StringBuilder constructor. Null fields print as null,
     * and dates use Date.toString.
     */
    public String toString(int indentColumns) {
        StringBuilder indent = new StringBuilder(indentColumns);
        while (indent.length() < indentColumns) {
            indent.append(' ');
        }
        StringBuilder sb = new StringBuilder();
        sb.append(indent).append("Item\n");
        sb.append(indent).append("  itemId............... " + itemId + "\n");
        sb.append(indent).append("  holdingId............ " + holdingId + "\n");
        sb.append(indent).append("  bibId................ " + bibId + "\n");
        sb.append(indent).append("  siteId............... " + siteId + "\n");
        sb.append(indent).append("  barcode.............. " + barcode + "\n");
        // The title and author lines go through the unfiltering getters, so they show the unfilter
        // call's result rather than the stored filtered text.
        sb.append(indent).append("  bibTitle............. " + getBibTitle() + "\n");
        sb.append(indent).append("  bibAuthor............ " + getBibAuthor() + "\n");
        sb.append(indent).append("  callNumber........... " + callNumber + "\n");
        sb.append(indent).append("  statusCode........... " + statusCode + "\n");
        sb.append(indent).append("  statusName........... " + statusName + "\n");
        sb.append(indent).append("  typeCode............. " + typeCode + "\n");
        sb.append(indent).append("  typeName............. " + typeName + "\n");
        sb.append(indent).append("  collectionId......... " + collectionId + "\n");
        sb.append(indent).append("  collectionName....... " + collectionName + "\n");
        sb.append(indent).append("  volume............... " + volume + "\n");
        // The copy field prints under the label volumeCopy, so anyone reading the output for copy
        // must look for that label.
        sb.append(indent).append("  volumeCopy........... " + copy + "\n");
        sb.append(indent).append("  holdsCount........... " + holdsCount + "\n");
        sb.append(indent).append("  createdDate.......... " + createdDate + "\n");
        sb.append(indent).append("  updatedDate.......... " + updatedDate + "\n");
        sb.append(indent).append("  checkedOutDate....... " + checkedOutDate + "\n");
        sb.append(indent).append("  dueDate.............. " + dueDate + "\n");
        sb.append(indent).append("  returnedDate......... " + returnedDate + "\n");
        sb.append(indent).append("  statusUpdatedDate.... " + statusUpdatedDate + "\n");
        sb.append(indent).append("  deleted.............. " + deleted + "\n");
        sb.append(indent).append("  staffOnly............ " + staffOnly + "\n");
        sb.append(indent).append("  note................. " + note + "\n");
        return sb.toString();
    }
}
