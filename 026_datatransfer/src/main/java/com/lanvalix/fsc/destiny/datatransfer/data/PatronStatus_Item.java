/*
 * Describes one library item as text fields for XML output under an Item element, and serves as
 * the base for fine and hold entries, which add their own fields to these. Getters trim and pass
 * null through, while setters store values unchanged.
 */
package com.lanvalix.fsc.destiny.datatransfer.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Item")
public class PatronStatus_Item {
    private String itemType;
    private String title;
    private String author;
    private String copyBarcode;
    private String callNumber;
    /**
     * Price is carried as text, so its format is whatever the caller supplied.
     */
    private String price;

    /**
     * Due date as text; fine and hold entries inherit this same field.
     */
    private String dueDate;

    @XmlElement(name = "ItemType")
    public String getItemType() {
        return itemType == null ? null : itemType.trim();
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    /**
     * Maps numeric item codes to labels. There is no case for 3, so code 3, like 5 or -1, yields
     * Unknown; only 0, 1, 2 and 4 get named types.
     */
    public void setItemTypeByCode(int itemType) {
        switch (itemType) {
        case 0:
            this.itemType = "Library Material";
            break;
        case 1:
            this.itemType = "Textbook";
            break;
        case 2:
            this.itemType = "Media";
            break;
        case 4:
            this.itemType = "Asset";
            break;
        default:
            this.itemType = "Unknown";
            break;
        }
    }

    @XmlElement(name = "Title")
    public String getTitle() {
        return title == null ? null : title.trim();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @XmlElement(name = "Author")
    public String getAuthor() {
        return author == null ? null : author.trim();
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    @XmlElement(name = "CopyBarcode")
    public String getCopyBarcode() {
        return copyBarcode == null ? null : copyBarcode.trim();
    }

    public void setCopyBarcode(String copyBarcode) {
        this.copyBarcode = copyBarcode;
    }

    @XmlElement(name = "CallNumber")
    public String getCallNumber() {
        return callNumber == null ? null : callNumber.trim();
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    @XmlElement(name = "Price")
    public String getPrice() {
        return price == null ? null : price.trim();
    }

    public void setPrice(String price) {
        this.price = price;
    }

    @XmlElement(name = "DueDate")
    public String getDueDate() {
        return dueDate == null ? null : dueDate.trim();
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

}
