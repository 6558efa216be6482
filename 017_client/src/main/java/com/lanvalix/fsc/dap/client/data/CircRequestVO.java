/*
 * Carries a circulation request as a JAXB-bound XML element of six optional fields. It is built
 * either empty, for unmarshalling, or from a map of REST parameters. The map constructor copies
 * the four string fields directly and converts ktsId and divisionId leniently, so a bad number
 * leaves a null instead of failing. makeRestParameterString and toString render the same fields in
 * two formats. equals and hashCode both use all six fields, so two requests with equal values are
 * interchangeable in hash-based collections.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.text.SimpleDateFormat;

import javax.ws.rs.core.MultivaluedMap;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.math.NumberUtils;

@StripInvalidXml
@XmlRootElement(name = "CircRequest")
public class CircRequestVO implements Serializable {

   private static final long serialVersionUID = 1L;

   private String action;
   private Long ktsId;
   private String customerNumber;
   private Integer divisionId;
   private String userGuid;
   private String circType;

   /**
    * A null map leaves every field null. For each key, getFirst takes only the first value when
    * several are sent, and an absent key leaves its field null.
    */
   public CircRequestVO(MultivaluedMap<String, String> params) {
      if (params != null) {
         this.setAction(params.getFirst("action"));
         this.setCustomerNumber(params.getFirst("customerNumber"));
         this.setUserGuid(params.getFirst("userGuid"));
         this.setCircType(params.getFirst("circType"));

         // The numeric fields are set only when the parameter is present, NumberUtils accepts
         // it as a number and it parses as the field's type. Otherwise they stay null and no error
         // is raised.
         String ktsId = params.getFirst("ktsId");
         if (ktsId != null) {
            if (NumberUtils.isNumber(ktsId)) {
               try {
                  // Example: "12.5" passes isNumber but Long.valueOf throws, so ktsId stays null,
                  // while "42" becomes 42L.
                  this.setKtsId(Long.valueOf(ktsId));
               } catch (NumberFormatException e) {
                  // leave ktsId null
               }
            }
         }

         String divId = params.getFirst("divisionId");
         if (divId != null) {
            if (NumberUtils.isNumber(divId)) {
               try {
                  // Example: "3000000000" passes isNumber but is outside the int range, so
                  // Integer.valueOf throws and divisionId stays null.
                  this.setDivisionId(Integer.valueOf(divId));
               } catch (NumberFormatException e) {
                  // leave divisionId null
               }
            }
         }
      }
   }

   /**
    * JAXB needs this no-argument constructor to create the object before it fills the fields
    * through the setters.
    */
   public CircRequestVO() {
   }

   @XmlElement(name = "action")
   public String getAction() {
      return action;
   }

   public void setAction(String action) {
      this.action = action;
   }

   @XmlElement(name = "ktsId")
   public Long getKtsId() {
      return ktsId;
   }
   
   public void setKtsId(Long ktsId) {
      this.ktsId = ktsId;
   }

   @XmlElement(name = "customerNumber")
   public String getCustomerNumber() {
      return customerNumber;
   }
   
   public void setCustomerNumber(String customerNumber) {
      this.customerNumber = customerNumber;
   }

   @XmlElement(name = "divisionId")
   public Integer getDivisionId() {
      return divisionId;
   }
   
   public void setDivisionId(Integer divisionId) {
      this.divisionId = divisionId;
   }

   @XmlElement(name = "userGuid")
   public String getUserGuid() {
      return userGuid;
   }

   public void setUserGuid(String userGuid) {
      this.userGuid = userGuid;
   }

   @XmlElement(name = "circType")
   public String getCircType() {
      return circType;
   }
   
   public void setCircType(String circType) {
      this.circType = circType;
   }
   
   /**
    * Builds a string of key=value pairs, each ending in a semicolon, in a fixed order: action,
    * ktsId, customerNumber, divisionId, userGuid, circType. Null fields are skipped and values are
    * appended as they are. Example: action "checkout" and ktsId 5, with the rest null, give
    * "CircRequestVO;action=checkout;ktsId=5;".
    */
   public String makeRestParameterString(){
      StringBuilder sb = new StringBuilder();
      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

      sb.append("CircRequestVO;");
      if (action != null) {
         sb.append("action=").append(this.action).append(";");
      }
      if (ktsId != null) {
         sb.append("ktsId=").append(this.ktsId).append(";");
      }
      if (customerNumber != null) {
         sb.append("customerNumber=").append(this.customerNumber).append(";");
      }
      if (divisionId != null) {
         sb.append("divisionId=").append(this.divisionId).append(";");
      }
      if (userGuid != null) {
         sb.append("userGuid=").append(this.userGuid).append(";");
      }
      if (circType != null) {
         sb.append("circType=").append(this.circType).append(";");
      }
      
      return sb.toString();
   }

   @Override
   public int hashCode() {
      // Folds all six fields with the multiplier 31, and a null field adds 0. With every field
      // null the result is 31^6 = 887503681. This must stay in step with equals, so a field added
      // to one belongs in the other.
      final int prime = 31;
      int result = 1;
      result = prime * result + ((action == null) ? 0 : action.hashCode());
      result = prime * result + ((circType == null) ? 0 : circType.hashCode());
      result = prime * result + ((customerNumber == null) ? 0 : customerNumber.hashCode());
      result = prime * result + ((divisionId == null) ? 0 : divisionId.hashCode());
      result = prime * result + ((ktsId == null) ? 0 : ktsId.hashCode());
      result = prime * result + ((userGuid == null) ? 0 : userGuid.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      // Because this uses instanceof, a subclass instance compares equal to a CircRequestVO that
      // holds the same six values.
      if (!(obj instanceof CircRequestVO))
         return false;
      CircRequestVO other = (CircRequestVO) obj;
      if (action == null) {
         if (other.action != null)
            return false;
      } else if (!action.equals(other.action))
         return false;
      if (circType == null) {
         if (other.circType != null)
            return false;
      } else if (!circType.equals(other.circType))
         return false;
      if (customerNumber == null) {
         if (other.customerNumber != null)
            return false;
      } else if (!customerNumber.equals(other.customerNumber))
         return false;
      if (divisionId == null) {
         if (other.divisionId != null)
            return false;
      } else if (!divisionId.equals(other.divisionId))
         return false;
      if (ktsId == null) {
         if (other.ktsId != null)
            return false;
      } else if (!ktsId.equals(other.ktsId))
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
      // Unlike makeRestParameterString, this prints every field and shows null ones as "null".
      StringBuilder builder = new StringBuilder();
      builder.append("CircRequestVO [action=");
      builder.append(action);
      builder.append(", ktsId=");
      builder.append(ktsId);
      builder.append(", customerNumber=");
      builder.append(customerNumber);
      builder.append(", divisionId=");
      builder.append(divisionId);
      builder.append(", userGuid=");
      builder.append(userGuid);
      builder.append(", circType=");
      builder.append(circType);
      builder.append("]");
      return builder.toString();
   }

}
