/*
 * Gives the copy count of one title as an XML root element named BookCount. The title is
 * identified either by a numeric ktsId or by a string flrId, and each identifying constructor sets
 * only one of the two, leaving the other null. Besides the count it carries flags for unlimited
 * copies, CAM title and district bib, and the date the title was added.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "BookCount")
public class BookCountVO implements Serializable
{
   private static final long serialVersionUID = 1L;
   private Long ktsId;

   private String flrId;
   /**
    * Boxed, so a count can be absent; when unlimitedCopies is true the class still stores whatever
    * count was given.
    */
   private Integer copies;
   private boolean unlimitedCopies;
   private boolean camTitle;
   private Date dateAdded;
   private boolean districtBib;

   public BookCountVO()
   {

   }

   /**
    * Leaves flrId null; calling either identifying constructor with a literal null as its first
    * argument, as in new BookCountVO(null, 3, false), does not compile because both overloads
    * match.
    */
   public BookCountVO(Long ktsId, Integer copies, boolean unlimitedCopies)
   {
      this.ktsId = ktsId;
      this.copies = copies;
      this.unlimitedCopies = unlimitedCopies;
   }

   public BookCountVO(String flrId, Integer copies, boolean unlimitedCopies)
   {
      this.flrId = flrId;
      this.copies = copies;
      this.unlimitedCopies = unlimitedCopies;
   }

   @XmlElement(name = "ktsId")
   public Long getKtsId()
   {
      return ktsId;
   }

   public void setKtsId(Long ktsId)
   {
      this.ktsId = ktsId;
   }

   @XmlElement(name = "copies")
   public Integer getCopies()
   {
      return copies;
   }

   public void setCopies(Integer copies)
   {
      this.copies = copies;
   }

   @XmlElement(name = "unlimitedCopies")
   public boolean isUnlimitedCopies()
   {
      return unlimitedCopies;
   }

   public void setUnlimitedCopies(boolean unlimitedCopies)
   {
      this.unlimitedCopies = unlimitedCopies;
   }

   @XmlElement(name = "flrId")
   public String getFlrId()
   {
      return flrId;
   }

   public void setFlrId(String flrId)
   {
      this.flrId = flrId;
   }

   @XmlElement(name = "dateAdded")
   public Date getDateAdded()
   {
      return dateAdded;
   }

   public void setDateAdded(Date dateAdded)
   {
      this.dateAdded = dateAdded;
   }

   /**
    * The accessors are named isCAMTitle and setCAMTitle while the element is named camTitle, so
    * the explicit name is what fixes the XML spelling.
    */
   @XmlElement(name = "camTitle")
   public boolean isCAMTitle()
   {
      return camTitle;
   }

   public void setCAMTitle(boolean isCAMTitle)
   {
      this.camTitle = isCAMTitle;
   }

   public boolean isDistrictBib()
   {
      return districtBib;
   }

   public void setDistrictBib(boolean districtBib)
   {
      this.districtBib = districtBib;
   }
}
