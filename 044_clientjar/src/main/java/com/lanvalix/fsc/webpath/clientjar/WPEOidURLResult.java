/*
 * XML root element OID_URL that carries an object id and a redirect URL, written in that order.
 * Either value can be null.
 */
package com.lanvalix.fsc.webpath.clientjar;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name="OID_URL")
@XmlType(propOrder={"oid", "redirectUrl"})
public class WPEOidURLResult implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	// A Long rather than a long, so an unset id stays null instead of 0.
	private Long oid;
	private String redirectUrl;

	@XmlElement(name="oid")
	public Long getOid() {
		return oid;
	}
	public void setOid(Long oid) {
		this.oid = oid;
	}
	
	@XmlElement(name="redirectUrl")
	public String getRedirectUrl() {
		return redirectUrl;
	}
	public void setRedirectUrl(String url) {
		this.redirectUrl = url;
	}
}
