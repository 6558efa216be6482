/*
 * Holds at most one SIP and one LDAP authentication block under an externalAuthentication root.
 * Both start null and are independent, so either, both or neither may be present.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "externalAuthentication")
public class ExternalAuthenticationVO extends BaseVO
{
	private static final long serialVersionUID = 1L;

	/**
	 * A null block is left out of the marshalled XML, so readers must test each getter for null
	 * before use.
	 */
	private SipAuthenticationVO sipAuthenticationVO = null;
	private LDAPAuthenticationVO ldapAuthenticationVO = null;

	@XmlElement(name = "sipAuthentication")
	public SipAuthenticationVO getSipAuthenticationVO()
	{
		return sipAuthenticationVO;
	}
	public void setSipAuthenticationVO(SipAuthenticationVO sipAuthenticationVO)
	{
		this.sipAuthenticationVO = sipAuthenticationVO;
	}

	@XmlElement(name = "ldapAuthentication")
	public LDAPAuthenticationVO getLdapAuthenticationVO()
	{
		return ldapAuthenticationVO;
	}
	public void setLdapAuthenticationVO(LDAPAuthenticationVO ldapAuthenticationVO)
	{
		this.ldapAuthenticationVO = ldapAuthenticationVO;
	}
}
