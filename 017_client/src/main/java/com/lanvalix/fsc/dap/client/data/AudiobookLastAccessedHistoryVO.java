/*
 * Records where a listener last was in an audiobook, as an XML root element named
 * audiobookLastAccessedHistory holding the book ID, chapter, time and a date-viewed string. All
 * four values are boxed or strings, so any of them can be null and is then left out of the output.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "audiobookLastAccessedHistory")
public class AudiobookLastAccessedHistoryVO implements Serializable
{

   private static final long serialVersionUID = 1L;
   private Long bookID;
   private Integer lastAccessedChapter;
   private Long lastAccessedTime;
   private String dateViewed;

   /**
    * The Java property is bookID but its element is named ktsId, so XML readers and writers must
    * use ktsId for this value.
    */
   @XmlElement(name = "ktsId")
   public Long getBookID()
   {
      return bookID;
   }

   public void setBookID(Long bookID)
   {
      this.bookID = bookID;
   }

   @XmlElement(name = "lastAccessedChapter")
   public Integer getLastAccessedChapter()
   {
      return lastAccessedChapter;
   }

   public void setLastAccessedChapter(Integer lastAccessedChapter)
   {
      this.lastAccessedChapter = lastAccessedChapter;
   }

   /**
    * A Long with no unit stated here; the value is carried through unchanged.
    */
   @XmlElement(name = "lastAccessedTime")
   public Long getLastAccessedTime()
   {
      return lastAccessedTime;
   }

   public void setLastAccessedTime(Long lastAccessedTime)
   {
      this.lastAccessedTime = lastAccessedTime;
   }

   /**
    * Kept as a string, so its format is whatever the caller supplies.
    */
   @XmlElement(name = "dateViewed")
   public String getDateViewed()
   {
      return dateViewed;
   }

   public void setDateViewed(String dateViewed)
   {
      this.dateViewed = dateViewed;
   }
}
