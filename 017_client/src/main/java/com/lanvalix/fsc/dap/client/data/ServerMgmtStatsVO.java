/*
 * Holds four boxed Integer counters for server load, mapped to XML under the
 * "ServerManagementStats" root. The counters are busy HTTP, AJP and HTTPS threads, plus current
 * user sessions. Each getter carries its own element name, and each setter stores the value as
 * given. Unlike most classes here, it does not implement Serializable.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "ServerManagementStats")
public class ServerMgmtStatsVO {
	
	/**
	 * Each counter is an Integer rather than an int, so a counter that was never set is null and
	 * is left out of the XML instead of being written as zero.
	 */
	private Integer currentHTTPThreadsBusy;
	private Integer currentAJPThreadsBusy;
	private Integer currentHTTPSThreadsBusy;
	private Integer currentUserSessions;
	
	@XmlElement(name = "currentHTTPThreadsBusy")
	public Integer getCurrentHTTPThreadsBusy() {
		return currentHTTPThreadsBusy;
	}
	public void setCurrentHTTPThreadsBusy(Integer currentHTTPThreadsBusy) {
		this.currentHTTPThreadsBusy = currentHTTPThreadsBusy;
	}
	
	@XmlElement(name = "currentAJPThreadsBusy")
	public Integer getCurrentAJPThreadsBusy() {
		return currentAJPThreadsBusy;
	}
	public void setCurrentAJPThreadsBusy(Integer currentAJPThreadsBusy) {
		this.currentAJPThreadsBusy = currentAJPThreadsBusy;
	}
	
	@XmlElement(name = "currentHTTPSThreadsBusy")
	public Integer getCurrentHTTPSThreadsBusy() {
		return currentHTTPSThreadsBusy;
	}
	public void setCurrentHTTPSThreadsBusy(Integer currentHTTPSThreadsBusy) {
		this.currentHTTPSThreadsBusy = currentHTTPSThreadsBusy;
	}
	
	@XmlElement(name = "currentUserSessions")
	public Integer getCurrentUserSessions() {
		return currentUserSessions;
	}
	public void setCurrentUserSessions(Integer currentUserSessions) {
		this.currentUserSessions = currentUserSessions;
	}
	

}
