/*
 * Extends a status item with fine details (type, id, creation date, description and amount), all
 * held as text and trimmed on read.
 */
package com.lanvalix.fsc.destiny.datatransfer.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Fine")
public class PatronStatus_Fine extends PatronStatus_Item {

    private String fineType;
    private String fineId;
    private String dateCreated;
    private String description;
    /**
     * Kept as text, so this class does no rounding or currency handling.
     */
    private String amount;

    @XmlElement(name = "FineType")
    public String getFineType() {
        return fineType == null ? null : fineType.trim();
    }

    public void setFineType(String type) {
        this.fineType = type;
    }

    /**
     * Maps a numeric fine code to a label. Code 2 depends on the amount: (2, 0) gives Lost and (2,
     * 150) gives Refund. Code 3 always gives Refund, and any code outside 0 to 4, such as 7, gives
     * Unknown. The amount is only compared with zero here and is not stored, so setAmount must be
     * called separately.
     */
    public void setFineTypeByCode(int fineType, int amount) {
        switch (fineType) {
        case 0:
            this.fineType = "Overdue";
            break;
        case 1:
            this.fineType = "Damaged";
            break;
        case 2:
            this.fineType = (amount == 0 ? "Lost" : "Refund");
            break;
        case 3:
            this.fineType = "Refund";
            break;
        case 4:
            this.fineType = "Other";
            break;
        default:
            this.fineType = "Unknown";
        }
    }

    @XmlElement(name = "FineId")
    public String getFineId() {
        return fineId == null ? null : fineId.trim();
    }

    public void setFineId(String fineId) {
        this.fineId = fineId;
    }

    @XmlElement(name = "DateCreated")
    public String getDateCreated() {
        return dateCreated == null ? null : dateCreated.trim();
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    @XmlElement(name = "Description")
    public String getDescription() {
        return description == null ? null : description.trim();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @XmlElement(name = "Amount")
    public String getAmount() {
        return amount == null ? null : amount.trim();
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
