/*
 * Holds the fields shared by job requests: the site user, customer number, division and the type
 * of output file wanted. It extends BaseVO and carries no XmlRootElement of its own.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.dap.client.enums.JobOutputFileType;

/**
 * Base class for VOs that are job requests, holding their common fields.
 */
@StripInvalidXml
public class BaseJobRequestVO extends BaseVO
{
   private static final long serialVersionUID = 1L;
   /**
    * Boxed like divisionID, so an unset user stays null rather than 0.
    */
   private Long siteUserID;
   private String customerNumber;
   private Integer divisionID;
   /**
    * Defaults to PDF, so a request that never sets an output type asks for a PDF.
    */
   private JobOutputFileType outputFileType = JobOutputFileType.PDF;

   public JobOutputFileType getOutputFileType()
   {
      return outputFileType;
   }

   public void setOutputFileType(JobOutputFileType outputFileType)
   {
      this.outputFileType = outputFileType;
   }

   public Long getSiteUserID()
   {
      return siteUserID;
   }

   public void setSiteUserID(Long siteUserID)
   {
      this.siteUserID = siteUserID;
   }

   public String getCustomerNumber()
   {
      return customerNumber;
   }

   public void setCustomerNumber(String customerNumber)
   {
      this.customerNumber = customerNumber;
   }

   public Integer getDivisionID()
   {
      return divisionID;
   }

   public void setDivisionID(Integer divisionID)
   {
      this.divisionID = divisionID;
   }

}
