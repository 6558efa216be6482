/*
 * A circulation response that also carries book metadata (title, author, an ISBN list and a
 * material type) as BookMetadataIntf requires, bound as the CircResponseUniversalSearch XML
 * element. Objects come from three constructors: empty for JAXB, upgraded from a plain
 * CircResponseVO, or copied from another instance of this class.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "CircResponseUniversalSearch")
public class CircResponseUniversalSearchVO extends CircResponseVO implements BookMetadataIntf {

   private static final long serialVersionUID = 1L;

   private String title;
   private String author;
   /**
    * Starts as an empty list, so getIsbns returns a list rather than null unless setIsbns(null) is
    * called.
    */
   private List<String> isbns = new ArrayList<String>();
   private String materialType;

   /**
    * Copies only the listed base fields. lanvalixID, isLimitedUseTitlePreview and isCamTitle keep
    * their defaults, and the book metadata stays empty. A null argument throws
    * NullPointerException.
    */
   public CircResponseUniversalSearchVO(CircResponseVO crvo) {
      super();

      // The base fields are private to CircResponseVO, so they are copied one by one through its
      // setters.
      this.setStatusCode(crvo.getStatusCode());
      this.setStatusMessage(crvo.getStatusMessage());
      this.setKtsId(crvo.getKtsId());
      this.setCustomerNumber(crvo.getCustomerNumber());
      this.setDivisionId(crvo.getDivisionId());
      this.setUserGuid(crvo.getUserGuid());
      this.setLastFirstMiddleName(crvo.getLastFirstMiddleName());
      this.setCircType(crvo.getCircType());
      this.setCircStatus(crvo.getCircStatus());
      this.setDueDate(crvo.getDueDate());
      this.setCheckedOutDate(crvo.getCheckedOutDate());
      
   }
   
   public CircResponseUniversalSearchVO(CircResponseUniversalSearchVO crvo) {
      // super(crvo) copies every base field. The ISBNs go into this object's own list, so later
      // additions to either list do not show in the other. A null isbns list in crvo makes addAll
      // throw NullPointerException.
      super(crvo);
      this.title = crvo.title;
      this.author = crvo.author;
      this.isbns.addAll(crvo.isbns);
      this.materialType = crvo.materialType;
   }

   /**
    * Constructor - do not use unless you want to make a nice empty object.
    */
   public CircResponseUniversalSearchVO() {
      super();
   }

   
   @Override
   @XmlElement(name = "title")
   public String getTitle() {
      return title;
   }

   @Override
   public void setTitle(String title) {
      this.title = title;
   }

   @Override
   @XmlElement(name = "author")
   public String getAuthor() {
      return author;
   }

   @Override
   public void setAuthor(String author) {
      this.author = author;
   }

   @Override
   @XmlElement(name = "isbns")
   public List<String> getIsbns() {
      // Returns the live list, so a caller's changes alter this object.
      return isbns;
   }

   @Override
   public void setIsbns(List<String> isbns) {
      // Stores the given reference without copying it, so the caller and this object then share
      // one list.
      this.isbns = isbns;
   }

   @Override
   @XmlElement(name = "materialType")
   public String getMaterialType() {
      return this.materialType;
   }

   @Override
   public void setMaterialType(String materialType) {
      this.materialType = materialType;
   }

  
}
