/*
 * Carries one scheduler state string, read and written as the "state" element under the
 * "SchedulerStatus" root. The value is stored as given, so null stays null.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "SchedulerStatus")
public class SchedulerStatusVO implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String schedulerState;
	
	@XmlElement(name = "state")
	public String getSchedulerState() {
		return this.schedulerState;
	}
	public void setSchedulerState(String schedulerState) {
		this.schedulerState = schedulerState;
	}
	
	
}
