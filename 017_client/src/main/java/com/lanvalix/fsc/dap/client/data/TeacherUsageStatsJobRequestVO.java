/*
 * Job request under the root TeacherUsageStatsJobRequest that adds to BaseJobRequestVO a single
 * siteIdToRun value, bound as an element of that name.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="TeacherUsageStatsJobRequest")
public class TeacherUsageStatsJobRequestVO extends BaseJobRequestVO  {
	private static final long serialVersionUID = 1L;
  	
	public TeacherUsageStatsJobRequestVO() {
		super();
	}


	@XmlElement(name="siteIdToRun")
	public Long getSiteIdToRun() {
		return siteIdToRun;
	}
	public void setSiteIdToRun(Long siteIdToRun) {
		this.siteIdToRun = siteIdToRun;
	}


	/**
	 * Null until set; nothing here validates it.
	 */
	private Long siteIdToRun;
}
