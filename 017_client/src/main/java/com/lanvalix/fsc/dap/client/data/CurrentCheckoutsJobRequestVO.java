/*
 * Carries filter criteria for a current-checkouts job, on top of the fields inherited from
 * BaseJobRequestVO. The criteria are a checkout type, a patron type, date-out and date-due ranges,
 * a last-name range, and flags for e-books and audiobooks. JAXB marshals it as
 * CurrentCheckoutsJobRequest. Each range has separate from and to fields, and this class does not
 * check their order or whether they are present.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "CurrentCheckoutsJobRequest")
public class CurrentCheckoutsJobRequestVO extends BaseJobRequestVO {
   /**
    * Serialization compares this id when reading, and a mismatch makes deserialization fail.
    */
   private static final long serialVersionUID = 1L;

   /**
    * The Java property is checkOutType, but the XML element is checkoutType, with a lowercase o.
    * XML writers must use the element name.
    */
   private Integer checkOutType;
   /**
    * The property ends in ID, but the element is written patronTypeId.
    */
   private Long patronTypeID;
   /**
    * JAXB writes java.util.Date values as xsd:dateTime. These fields keep the caller's mutable
    * Date reference.
    */
   private Date dateOutFrom;
   private Date dateOutTo;
   private Date dateDueFrom;
   private Date dateDueTo;
   /**
    * Names are stored exactly as given, with no trimming or case change here.
    */
   private String lastNameFrom;
   private String lastNameTo;
   /**
    * Primitives, so both read false unless set, and both are always written to the XML.
    */
   private boolean includeEBooks;
   private boolean includeAudioBooks;

   @XmlElement(name = "includeEBooks")
   public boolean isIncludeEBooks() {
      return includeEBooks;
   }

   public void setIncludeEBooks(boolean includeEBooks) {
      this.includeEBooks = includeEBooks;
   }

   @XmlElement(name = "includeAudioBooks")
   public boolean isIncludeAudioBooks() {
      return includeAudioBooks;
   }

   public void setIncludeAudioBooks(boolean includeAudioBooks) {
      this.includeAudioBooks = includeAudioBooks;
   }

   @XmlElement(name = "checkoutType")
   public Integer getCheckOutType() {
      return checkOutType;
   }

   public void setCheckOutType(Integer checkOutType) {
      this.checkOutType = checkOutType;
   }

   @XmlElement(name = "patronTypeId")
   public Long getPatronTypeID() {
      return patronTypeID;
   }

   public void setPatronTypeID(Long patronTypeID) {
      this.patronTypeID = patronTypeID;
   }

   @XmlElement(name = "dateOutFrom")
   public Date getDateOutFrom() {
      return dateOutFrom;
   }

   public void setDateOutFrom(Date dateOutFrom) {
      this.dateOutFrom = dateOutFrom;
   }

   @XmlElement(name = "dateOutTo")
   public Date getDateOutTo() {
      return dateOutTo;
   }

   public void setDateOutTo(Date dateOutTo) {
      this.dateOutTo = dateOutTo;
   }

   @XmlElement(name = "dateDueFrom")
   public Date getDateDueFrom() {
      return dateDueFrom;
   }

   public void setDateDueFrom(Date dateDueFrom) {
      this.dateDueFrom = dateDueFrom;
   }

   @XmlElement(name = "dateDueTo")
   public Date getDateDueTo() {
      return dateDueTo;
   }

   public void setDateDueTo(Date dateDueTo) {
      this.dateDueTo = dateDueTo;
   }

   @XmlElement(name = "lastNameFrom")
   public String getLastNameFrom() {
      return lastNameFrom;
   }

   public void setLastNameFrom(String lastNameFrom) {
      this.lastNameFrom = lastNameFrom;
   }

   @XmlElement(name = "lastNameTo")
   public String getLastNameTo() {
      return lastNameTo;
   }

   public void setLastNameTo(String lastNameTo) {
      this.lastNameTo = lastNameTo;
   }

}
