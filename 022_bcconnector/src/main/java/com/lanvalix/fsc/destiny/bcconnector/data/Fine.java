/*
 * Holds one fine record as a mutable bean that JAXB binds to XML through its public getter and
 * setter pairs and that Java serialization stores field by field. Most accessors just read or
 * write one field, so unset object fields stay null and amount stays 0. The bib title is kept only
 * in filtered form: the plain setter passes it through FilterUtil's filter call, and the plain
 * getter passes the stored value through the unfilter call. toString(int) prints every field as an
 * indented block with dot leaders.
 */
package com.lanvalix.fsc.destiny.bcconnector.data;

import com.lanvalix.fsc.destiny.bcconnector.impl.FilterUtil;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class Fine implements Serializable {
    /**
     * Fixed stream version that serialization checks on read, so stored instances keep loading
     * while the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private int amount;
    private String bibId;
    /**
     * Holds the title as returned by FilterUtil's filter call, or whatever setBibTitleOnlyFiltered
     * was given; no field keeps the title as it was passed to setBibTitleOnly.
     */
    private String bibTitleFiltered;
    private String billId;
    private String borrowerId;
    private Date checkedOutDate;
    private String creditId;
    private Date dueDate;
    private String fineCd;
    private String fineDescription;
    private String message;
    private Date messageDate;
    private Date renewedDate;
    private Date returnedDate;
    private String siteId;

    private Date created;
    private String fineType;

    // Constructors
    public Fine() {

    }

    public int getAmount() {
        return amount;
    }
    public void setAmount(int amount) {
        this.amount = amount;
    }
    public String getBibId() {
        return bibId;
    }
    public void setBibId(String bibId) {
        this.bibId = bibId;
    }
    /**
     * Marking this getter transient makes JAXB drop the bibTitleOnly property with its setter, so
     * XML carries only bibTitleOnlyFiltered. Reading XML back stores that text through
     * setBibTitleOnlyFiltered, so it is not filtered a second time.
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
     * Stores the value as given, with no FilterUtil call, so callers must pass text already in
     * filtered form, such as a value taken from getBibTitleOnlyFiltered.
     */
    public void setBibTitleOnlyFiltered(String bibTitleOnly) {
        this.bibTitleFiltered = bibTitleOnly;
    }
    public String getBillId() {
        return billId;
    }
    public void setBillId(String billId) {
        this.billId = billId;
    }
    public String getBorrowerId() {
        return borrowerId;
    }
    public void setBorrowerId(String borrowerId) {
        this.borrowerId = borrowerId;
    }
    public Date getCheckedOutDate() {
        return checkedOutDate;
    }
    public void setCheckedOutDate(Date checkedOutDate) {
        this.checkedOutDate = checkedOutDate;
    }
    public String getCreditId() {
        return creditId;
    }
    public void setCreditId(String creditId) {
        this.creditId = creditId;
    }
    public Date getCreated() {
        return created;
    }
    public void setCreated(Date created) {
        this.created = created;
    }
    public Date getDueDate() {
        return dueDate;
    }
    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }
    public String getFineCd() {
        return fineCd;
    }
    public void setFineCd(String fineCd) {
        this.fineCd = fineCd;
    }
    public String getFineDescription() {
        return fineDescription;
    }
    public void setFineDescription(String fineDescription) {
        this.fineDescription = fineDescription;
    }
    public String getFineType() {
        return fineType;
    }
    public void setFineType(String fineType) {
        this.fineType = fineType;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public Date getMessageDate() {
        return messageDate;
    }
    public void setMessageDate(Date messageDate) {
        this.messageDate = messageDate;
    }
    public Date getRenewedDate() {
        return renewedDate;
    }
    public void setRenewedDate(Date renewedDate) {
        this.renewedDate = renewedDate;
    }
    public Date getReturnedDate() {
        return returnedDate;
    }
    public void setReturnedDate(Date returnedDate) {
        this.returnedDate = returnedDate;
    }
    public String getSiteId() {
        return siteId;
    }
    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

   @Override
    public String toString() {
       return toString(0);
    }

   /**
    * Pads the builder with spaces until it holds indentColumns of them. For 4, the header line
    * starts with four spaces and each field line with six. A count of zero leaves the indent
    * empty. A negative count makes the StringBuilder constructor throw NegativeArraySizeException
    * before the loop runs.
    */
   public String toString(int indentColumns) {
       StringBuilder indent = new StringBuilder(indentColumns);
       while (indent.length() < indentColumns) {
           indent.append(' ');
       }
       StringBuilder sb = new StringBuilder();
       // Null fields print as the word null through string concatenation and dates use
       // Date.toString. The title line calls getBibTitleOnly, so it shows the unfilter call's
       // result rather than the stored text.
       sb.append(indent).append("Fine\n");
       sb.append(indent).append("  borrowerId........... " + borrowerId + "\n");
       sb.append(indent).append("  siteId............... " + siteId + "\n");
       sb.append(indent).append("  billId............... " + billId + "\n");
       sb.append(indent).append("  creditId............. " + creditId + "\n");
       sb.append(indent).append("  amount............... " + amount + "\n");
       sb.append(indent).append("  fineDescription...... " + fineDescription + "\n");
       sb.append(indent).append("  fineType............. " + fineType + "\n");
       sb.append(indent).append("  fineCd............... " + fineCd + "\n");
       sb.append(indent).append("  bibId................ " + bibId + "\n");
       sb.append(indent).append("  bibTitleOnly......... " + getBibTitleOnly() + "\n");
       sb.append(indent).append("  created.............. " + created + "\n");
       sb.append(indent).append("  checkedOutDate....... " + checkedOutDate + "\n");
       sb.append(indent).append("  dueDate.............. " + dueDate + "\n");
       sb.append(indent).append("  renewedDate.......... " + renewedDate + "\n");
       sb.append(indent).append("  returnedDate......... " + returnedDate + "\n");
       sb.append(indent).append("  messageDate.......... " + messageDate + "\n");
       sb.append(indent).append("  message.............. " + message + "\n");
       return sb.toString();
    }
}
