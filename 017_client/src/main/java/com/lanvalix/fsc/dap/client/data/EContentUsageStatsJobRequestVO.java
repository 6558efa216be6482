/*
 * Carries the id of the site to run as an eContent usage-stats job request, marshalled as
 * EContentUsageStatsJobRequest on top of the BaseJobRequestVO data; JAXB binds siteIdToRun through
 * the annotated getter and its setter.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JobRequestVO for gen eContent usage stats
 */
@StripInvalidXml
@XmlRootElement(name = "EContentUsageStatsJobRequest")
public class EContentUsageStatsJobRequestVO extends BaseJobRequestVO
{
   private static final long serialVersionUID = 1L;

   private Long siteIdToRun;

   public EContentUsageStatsJobRequestVO()
   {

   }
   @XmlElement(name = "siteIdToRun")  
   public Long getSiteIdToRun()
   {
   	return siteIdToRun;
   }

	/***
   * @param siteIdToRun the siteIdToRun to set
   */
   public void setSiteIdToRun(Long siteIdToRun)
   {
   	this.siteIdToRun = siteIdToRun;
   }
}
