/*
 * Reports the outcome of an assignment request as an XML root element named AssignmentResponse: a
 * status code and message, the identifiers of the book, customer and division involved, the
 * assigned begin and end dates, and lists of earlier begin and end dates. Each getter carries the
 * element name used for its value. The two lists start empty, so a fresh response marshals with no
 * previous-date elements, and the boxed number fields stay null until set.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "AssignmentResponse")
public class AssignmentResponseVO implements Serializable
{

   private static final long serialVersionUID = 1L;

   /**
    * These three values, 0, 1 and 2, are offered for statusCode; nothing in the class checks that
    * a stored code is one of them.
    */
   public static int SUCCESS = 0;
   public static int WARNING = 1;
   public static int ERROR = 2;

   /**
    * A primitive int, so an unset response reports 0, which equals SUCCESS.
    */
   private int statusCode;
   private String statusMessage;
   /**
    * Boxed so that an absent ID is null rather than 0; JAXB leaves a null property out of the
    * output.
    */
   private Long ktsId;
   private String customerNumber;
   private Integer divisionId;
   private Date assignedBeginDate;
   private Date assignedEndDate;
   /**
    * Kept apart from previousEndDates; nothing in the class ties the two lists' lengths or order
    * together.
    */
   private List<Date> previousBeginDates = new ArrayList<Date>();
   private List<Date> previousEndDates = new ArrayList<Date>();

   @XmlElement(name = "StatusCode")
   public int getStatusCode()
   {
      return statusCode;
   }

   public void setStatusCode(int statusCode)
   {
      this.statusCode = statusCode;
   }

   @XmlElement(name = "StatusMessage")
   public String getStatusMessage()
   {
      return statusMessage;
   }

   public void setStatusMessage(String statusMessage)
   {
      this.statusMessage = statusMessage;
   }

   @XmlElement(name = "KtsId")
   public Long getKtsId()
   {
      return ktsId;
   }

   public void setKtsId(Long ktsId)
   {
      this.ktsId = ktsId;
   }

   @XmlElement(name = "CustomerNumber")
   public String getCustomerNumber()
   {
      return customerNumber;
   }

   public void setCustomerNumber(String customerNumber)
   {
      this.customerNumber = customerNumber;
   }

   @XmlElement(name = "DivisionId")
   public Integer getDivisionId()
   {
      return divisionId;
   }

   public void setDivisionId(Integer divisionId)
   {
      this.divisionId = divisionId;
   }

   @XmlElement(name = "AssignedBeginDate")
   public Date getAssignedBeginDate()
   {
      return assignedBeginDate;
   }

   public void setAssignedBeginDate(Date assignedBeginDate)
   {
      this.assignedBeginDate = assignedBeginDate;
   }

   @XmlElement(name = "AssignedEndDate")
   public Date getAssignedEndDate()
   {
      return assignedEndDate;
   }

   public void setAssignedEndDate(Date assignedEndDate)
   {
      this.assignedEndDate = assignedEndDate;
   }

   /**
    * On a list property JAXB writes one PreviousBeginDates element per date, with no wrapping
    * element around them.
    */
   @XmlElement(name = "PreviousBeginDates")
   public List<Date> getPreviousBeginDates()
   {
      return previousBeginDates;
   }

   /**
    * Replaces the list reference itself; passing null leaves the getter returning null instead of
    * an empty list.
    */
   public void setPreviousBeginDates(List<Date> previousBeginDates)
   {
      this.previousBeginDates = previousBeginDates;
   }

   @XmlElement(name = "PreviousEndDates")
   public List<Date> getPreviousEndDates()
   {
      return previousEndDates;
   }

   public void setPreviousEndDates(List<Date> previousEndDates)
   {
      this.previousEndDates = previousEndDates;
   }

}
