/*
 * Holds the outcome of a job request for XML exchange: JAXB binds it as the root element
 * JobResponse with child elements jobId and responseText, and each stays null when its element is
 * absent.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="JobResponse")
public class JobResponseVO extends BaseVO {
   private static final long serialVersionUID = 1L;

   private Long jobId;
   private String responseText;

   @XmlElement(name="jobId")
   public Long getJobId() {
      return jobId;
   }

   public void setJobId(Long jobId) {
      this.jobId = jobId;
   }

   @XmlElement(name="responseText")
   public String getResponseText() {
      return responseText;
   }

   public void setResponseText(String responseText) {
      this.responseText = responseText;
   }

   /**
    * Static, so JAXB does not treat it as a property, and it returns the class constant rather
    * than any instance data.
    */
   public static long getSerialversionuid() {
      return serialVersionUID;
   }
}
