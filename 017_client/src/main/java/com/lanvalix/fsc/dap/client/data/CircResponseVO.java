/*
 * Holds the fields common to every circulation response: a status code and message, user and title
 * identifiers, dates kept as strings, and two title flags, all bound by JAXB through annotated
 * getters. @XmlSeeAlso registers three subclasses so that one JAXB context can handle any of them
 * under this type. isWarning and isError classify statusCode, and the copy constructor lets a
 * subclass start from an existing response. No equals or hashCode is defined here, so instances
 * compare by identity.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * Circ response base type - single VO for three different response types.
 */
@StripInvalidXml
@XmlRootElement(name = "CircResponse")
@XmlSeeAlso({ CircResponsePlusVO.class, AssignedbookCircResponseVO.class, CircResponseUniversalSearchVO.class })
public class CircResponseVO implements Serializable {

   private static final long serialVersionUID = 1L;

   // status_code is zero if everything is OK, positive if there is a warning,
   // and negative if there is an error
   private int statusCode;
   private String statusMessage;
   // ktsId is a Long here and in CircRequestVO, while CircStatVO keeps it as an Integer.
   private Long ktsId;
   private String lanvalixID;
   private String customerNumber;
   private Integer divisionId;
   private String userGuid;
   private String lastFirstMiddleName;
   // Dates are stored and exchanged as plain strings, and nothing in this class parses them or
   // checks their format.
   private String dueDate;
   private String circType;
   private String circStatus;
   private String checkedOutDate;
   // Primitive booleans default to false and cannot be null, so an empty object reports both flags
   // as false and JAXB always writes them.
   private boolean isLimitedUseTitlePreview;
   private boolean isCamTitle;

   // Shallow copy of every base field, including lanvalixID and both flags. Subclass fields are not
   // copied here. A null argument throws NullPointerException.
   public CircResponseVO(CircResponseVO crvo) {
      // Direct field access works here because crvo is of the same class. String, Long and Integer
      // values are immutable, so sharing their references leaves the two objects independent.
      this.statusCode = crvo.statusCode;
      this.statusMessage = crvo.statusMessage;
      this.ktsId = crvo.ktsId;
      this.lanvalixID = crvo.lanvalixID;
      this.customerNumber = crvo.customerNumber;
      this.divisionId = crvo.divisionId;
      this.userGuid = crvo.userGuid;
      this.lastFirstMiddleName = crvo.lastFirstMiddleName;
      this.dueDate = crvo.dueDate;
      this.circType = crvo.circType;
      this.circStatus = crvo.circStatus;
      this.checkedOutDate = crvo.checkedOutDate;
      this.isLimitedUseTitlePreview = crvo.isLimitedUseTitlePreview;
      this.isCamTitle = crvo.isCamTitle;
   }

   /**
    * Constructor - do not use unless you want to make a nice empty object.
    */
   public CircResponseVO() {
   }

   // getIsCamTitle and setIsCamTitle form one JAXB property named isCamTitle. Keep the two names
   // aligned when changing either of them.
   @XmlElement(name = "isCamTitle")
   public boolean getIsCamTitle() {
      return isCamTitle;
   }
   
   public void setIsCamTitle(boolean isCam) {
      this.isCamTitle = isCam;
   }
   
   @XmlElement(name = "statusMessage")
   public String getStatusMessage() {
      return statusMessage;
   }

   public void setStatusMessage(String status) {
      this.statusMessage = status;
   }

   // An unset statusCode is 0, so an empty response reads as OK under the rule on the field, and
   // isError returns false for it.
   @XmlElement(name = "statusCode")
   public int getStatusCode() {
      return statusCode;
   }

   // Any int is accepted. Its meaning comes only from its sign and from the WARNING threshold that
   // isWarning uses.
   public void setStatusCode(int statusCode) {
      this.statusCode = statusCode;
   }

   @XmlElement(name = "ktsId")
   public Long getKtsId() {
      return ktsId;
   }

   public void setKtsId(Long ktsId) {
      this.ktsId = ktsId;
   }

   @XmlElement(name = "lanvalixID")
   public String getLanvalixID() {
      return lanvalixID;
   }

   public void setLanvalixID(String lanvalixID) {
      this.lanvalixID = lanvalixID;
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

   /**
    * Last name, first name, middle name
    */
   @XmlElement(name = "lastFirstMiddleName")
   public String getLastFirstMiddleName() {
      return lastFirstMiddleName;
   }

   public void setLastFirstMiddleName(String lastFirstMiddleName) {
      this.lastFirstMiddleName = lastFirstMiddleName;
   }

   @XmlElement(name = "dueDate")
   public String getDueDate() {
      return dueDate;
   }

   public void setDueDate(String dueDate) {
      this.dueDate = dueDate;
   }

   @XmlElement(name = "circType")
   public String getCircType() {
      return circType;
   }

   public void setCircType(String circType) {
      this.circType = circType;
   }

   @XmlElement(name = "circStatus")
   public String getCircStatus() {
      return circStatus;
   }

   public void setCircStatus(String circStatus) {
      this.circStatus = circStatus;
   }

   @XmlElement(name = "checkedOutDate")
   public String getCheckedOutDate() {
      return checkedOutDate;
   }

   public void setCheckedOutDate(String checkedOutDate) {
      this.checkedOutDate = checkedOutDate;
   }

   @XmlElement(name = "isLimitedUseTitlePreview")
   public boolean getIsLimitedUseTitlePreview() {
      return isLimitedUseTitlePreview;
   }

   public void setIsLimitedUseTitlePreview(boolean isLimitedUseTitlePreview) {
      this.isLimitedUseTitlePreview = isLimitedUseTitlePreview;
   }
   
   /** 
    * Returns true if this is a warning status
    */
   public boolean isWarning(){
      // The threshold is whatever ResponseStatusCode.WARNING returns, and every code at or above
      // it counts, not only codes equal to it.
      if (this.getStatusCode() >= ResponseStatusCode.WARNING.getErrorCode()){
         return true;
      }
      return false;
   }
   
   /** 
    * Returns true if this is an error code, which is a negative status code.
    */
   public boolean isError(){
      // Only the sign matters: -1 and -500 both return true, while 0 and any positive code return
      // false.
      if (this.getStatusCode() < 0){
         return true;
      }
      return false;
   }

   @Override
   public String toString() {
      // Lists all fourteen base fields. CircResponsePlusVO and CircResponseUniversalSearchVO do
      // not override this, so their own fields never appear.
      StringBuilder builder = new StringBuilder();
      builder.append("CircResponseVO [statusCode=");
      builder.append(statusCode);
      builder.append(", statusMessage=");
      builder.append(statusMessage);
      builder.append(", ktsId=");
      builder.append(ktsId);
      builder.append(", lanvalixID=");
      builder.append(lanvalixID);
      builder.append(", customerNumber=");
      builder.append(customerNumber);
      builder.append(", divisionId=");
      builder.append(divisionId);
      builder.append(", userGuid=");
      builder.append(userGuid);
      builder.append(", lastFirstMiddleName=");
      builder.append(lastFirstMiddleName);
      builder.append(", dueDate=");
      builder.append(dueDate);
      builder.append(", circType=");
      builder.append(circType);
      builder.append(", circStatus=");
      builder.append(circStatus);
      builder.append(", checkedOutDate=");
      builder.append(checkedOutDate);
      builder.append(", isLimitedUseTitlePreview=");
      builder.append(isLimitedUseTitlePreview);
      builder.append(", isCamTitle=");
      builder.append(isCamTitle);
      builder.append("]");
      return builder.toString();
   }

}
