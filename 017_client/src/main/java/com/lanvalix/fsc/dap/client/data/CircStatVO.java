/*
 * Records when a user last opened a title, as a user GUID, a title id and a date string, bound as
 * the CircStat XML element and collected by CircStatCollectionVO. equals and hashCode both cover
 * all three fields, so duplicate records collapse into one in a Set.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "CircStat")
public class CircStatVO implements Serializable {

   private static final long serialVersionUID = 1L;

   private String userGuid;
   /**
    * This is an Integer here, unlike the Long ktsId of CircRequestVO and CircResponseVO, so values
    * must fit in an int.
    */
   private Integer ktsId;
   /**
    * Kept as a string with no parsing, so equality compares the text: two spellings of the same
    * instant count as different records.
    */
   private String lastOpenedDate;

   /**
    * Constructor - do not use unless you want to make a nice empty object.
    */
   public CircStatVO() {
   }

   /**
    * Stores the three values as given. Nulls are allowed, and equals, hashCode and toString all
    * handle them.
    */
   public CircStatVO(final String userGuid, final Integer ktsId, final String dateString) {
      this.userGuid = userGuid;
      this.ktsId = ktsId;
      this.lastOpenedDate = dateString;
   }

   @XmlElement(name = "lastOpenedDate")
   public String getLastOpenedDate() {
      return lastOpenedDate;
   }

   public void setLastOpenedDate(String lastOpenedDate) {
      this.lastOpenedDate = lastOpenedDate;
   }

   @XmlElement(name = "userGuid")
   public String getUserGuid() {
      return userGuid;
   }

   public void setUserGuid(String userGuid) {
      this.userGuid = userGuid;
   }

   @XmlElement(name = "ktsId")
   public Integer getKtsId() {
      return ktsId;
   }

   public void setKtsId(Integer ktsId) {
      this.ktsId = ktsId;
   }

   @Override
   public int hashCode() {
      // Folds the fields in the order ktsId, lastOpenedDate, userGuid with the multiplier 31, and
      // a null field adds 0. With all three null the result is 31^3 = 29791.
      final int prime = 31;
      int result = 1;
      result = prime * result + ((ktsId == null) ? 0 : ktsId.hashCode());
      result = prime * result + ((lastOpenedDate == null) ? 0 : lastOpenedDate.hashCode());
      result = prime * result + ((userGuid == null) ? 0 : userGuid.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      // Because this uses instanceof, a subclass instance with equal fields compares equal.
      if (!(obj instanceof CircStatVO))
         return false;
      CircStatVO other = (CircStatVO) obj;
      if (ktsId == null) {
         if (other.ktsId != null)
            return false;
      } else if (!ktsId.equals(other.ktsId))
         return false;
      if (lastOpenedDate == null) {
         if (other.lastOpenedDate != null)
            return false;
      } else if (!lastOpenedDate.equals(other.lastOpenedDate))
         return false;
      if (userGuid == null) {
         if (other.userGuid != null)
            return false;
      } else if (!userGuid.equals(other.userGuid))
         return false;
      return true;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("CircStatVO [userGuid=");
      builder.append(userGuid);
      builder.append(", ktsId=");
      builder.append(ktsId);
      builder.append(", lastOpenedDate=");
      builder.append(lastOpenedDate);
      builder.append("]");
      return builder.toString();
   }

}
