/*
 * Holds the connection and test settings for SIP authentication of one library shelf: host, port,
 * location code, terminal credentials, site id and authentication type, plus the test credentials,
 * when the test ran and whether it passed. It is a plain JAXB bean under a sipAuthentication root,
 * and every getter except getHostName carries an explicit element name.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="sipAuthentication")
public class SipAuthenticationVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	private String hostName;
	private Integer port;
	private String locationCode;
	private String terminalUsername;
	private String terminalPassword;
	private String siteID;
	/**
	 * Starts as an empty string rather than null, so a freshly built instance marshals an empty
	 * authenticationType element instead of omitting it.
	 */
	private String authenticationType = "";
	/**
	 * Kept as text; the class does no date parsing or format checking.
	 */
	private String dateTested;
	private Long libraryShelfID;
	private String testUsername;
	private String testPassword;
	/**
	 * Boxed, so it has three states: null until a test result is set, then true or false.
	 */
	private Boolean testPassed;

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	@XmlElement(name = "port")
	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	@XmlElement(name = "locationCode")
	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	@XmlElement(name = "terminalUsername")
	public String getTerminalUsername() {
		return terminalUsername;
	}

	public void setTerminalUsername(String terminalUsername) {
		this.terminalUsername = terminalUsername;
	}

	@XmlElement(name = "terminalPassword")
	public String getTerminalPassword() {
		return terminalPassword;
	}

	public void setTerminalPassword(String terminalPassword) {
		this.terminalPassword = terminalPassword;
	}

	@XmlElement(name = "siteID")
	public String getSiteID() {
		return siteID;
	}

	public void setSiteID(String siteID) {
		this.siteID = siteID;
	}

	@XmlElement(name = "authenticationType")
	public String getAuthenticationType() {
		return authenticationType;
	}

	public void setAuthenticationType(String authenticationType) {
		this.authenticationType = authenticationType;
	}

	@XmlElement(name = "dateTested")
	public String getDateTested() {
		return dateTested;
	}

	public void setDateTested(String dateTested) {
		this.dateTested = dateTested;
	}

	@XmlElement(name = "libraryShelfID")
	public Long getLibraryShelfID() {
		return libraryShelfID;
	}

	public void setLibraryShelfID(Long libraryShelfID) {
		this.libraryShelfID = libraryShelfID;
	}

	@XmlElement(name = "testUsername")
	public String getTestUsername() {
		return testUsername;
	}

	public void setTestUsername(String testUsername) {
		this.testUsername = testUsername;
	}

	@XmlElement(name = "testPassword")
	public String getTestPassword() {
		return testPassword;
	}

	public void setTestPassword(String testPassword) {
		this.testPassword = testPassword;
	}

	@XmlElement(name = "testPassed")
	public Boolean getTestPassed() {
		return testPassed;
	}

	public void setTestPassed(Boolean testPassed) {
		this.testPassed = testPassed;
	}
}
