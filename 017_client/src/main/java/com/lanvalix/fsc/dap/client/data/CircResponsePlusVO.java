/*
 * Extends the base circulation response with copy counts and access flags for a title, bound as
 * the CircResponsePlus XML element. The base class lists it in @XmlSeeAlso, so a JAXB context
 * built for CircResponseVO can also read and write this subtype. It adds only getter and setter
 * pairs. toString comes from the base class and shows only the base fields.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "CircResponsePlus")
public class CircResponsePlusVO extends CircResponseVO {

   private static final long serialVersionUID = 1L;

   /**
    * Boxed Integer and Boolean types let an element that is missing from the XML stay null, which
    * is distinct from 0 or false.
    */
   private Integer availableCopies;
   private Boolean offlineAllowed;
   private Integer totalCopies;
   private Boolean unlimited;
   private Integer circCopies;
   /**
    * Read and written as the isDownloaded element through the getIsDownloaded and setIsDownloaded
    * pair.
    */
   private Boolean isDownloaded;
   private String legacyReaderURL;
   
   @XmlElement(name = "availableCopies")
   public Integer getAvailableCopies() {
      return availableCopies;
   }
   
   public void setAvailableCopies(Integer availableCopies) {
      this.availableCopies = availableCopies;
   }

   @XmlElement(name = "offlineAllowed")
   public Boolean getOfflineAllowed() {
      return offlineAllowed;
   }
   
   public void setOfflineAllowed(Boolean offlineAllowed) {
      this.offlineAllowed = offlineAllowed;
   }

   @XmlElement(name = "totalCopies")
   public Integer getTotalCopies() {
      return totalCopies;
   }
   
   public void setTotalCopies(Integer totalCopies) {
      this.totalCopies = totalCopies;
   }

   @XmlElement(name = "unlimited")
   public Boolean getUnlimited() {
      return unlimited;
   }
   
   public void setUnlimited(Boolean unlimited) {
      this.unlimited = unlimited;
   }

   @XmlElement(name = "circCopies")
   public Integer getCircCopies() {
      return circCopies;
   }
   
   public void setCircCopies(Integer circCopies) {
      this.circCopies = circCopies;
   }

   @XmlElement(name = "isDownloaded")
   public Boolean getIsDownloaded() {
      return isDownloaded;
   }
   
   public void setIsDownloaded(Boolean isDownloaded) {
      this.isDownloaded = isDownloaded;
   }

   @XmlElement(name = "legacyReaderURL")
   public String getLegacyReaderURL() {
      return legacyReaderURL;
   }
   
   public void setLegacyReaderURL(String legacyReaderURL) {
      this.legacyReaderURL = legacyReaderURL;
   }

}
