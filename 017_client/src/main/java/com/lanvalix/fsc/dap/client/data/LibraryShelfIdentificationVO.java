/*
 * Identifies a library shelf by id, customer number and division id, bound as the root
 * LibraryShelfIdentification with the capitalised children LibraryShelfId, CustomerNumber and
 * DivisionId. All three fields are boxed types, so an absent element leaves null.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="LibraryShelfIdentification")
@StripInvalidXml
public class LibraryShelfIdentificationVO implements Serializable {
   private static final long serialVersionUID = 1L;

   /**
    * These element names differ in case from the camelCase ones in LibraryShelfVO, so the two XML
    * forms cannot be read in place of each other.
    */
   private Long libraryShelfId;
   private String customerNumber;
   private Integer divisionId;

   @XmlElement(name="LibraryShelfId")
   public Long getLibraryShelfId() {
      return libraryShelfId;
   }

   public void setLibraryShelfId(Long libraryShelfId) {
      this.libraryShelfId = libraryShelfId;
   }

   @XmlElement(name="CustomerNumber")
   public String getCustomerNumber() {
      return customerNumber;
   }

   public void setCustomerNumber(String customerNumber) {
      this.customerNumber = customerNumber;
   }

   @XmlElement(name="DivisionId")
   public Integer getDivisionId() {
      return divisionId;
   }

   public void setDivisionId(Integer divisionId) {
      this.divisionId = divisionId;
   }

}
