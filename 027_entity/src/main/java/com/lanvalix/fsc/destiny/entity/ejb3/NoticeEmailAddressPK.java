package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.jbosshelper.ejb3.EJB3CompositePK;

import java.io.Serializable;

/**
 * Primary key of NoticeEmailAddress: the site, the notice's name and the e-mail address.
 */
public class NoticeEmailAddressPK implements EJB3CompositePK, Serializable {

	private static final long serialVersionUID = 1L;

	private Long siteID;
	private String name;
	private String emailAddress;

	public NoticeEmailAddressPK() {}

	public NoticeEmailAddressPK( Long siteID, String name, String emailAddress ) {
		this.siteID = siteID;
		this.name = name;
		this.emailAddress = emailAddress;
	}

	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((siteID == null) ? 0 : siteID.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((emailAddress == null) ? 0 : emailAddress.hashCode());
		return result;
	}

	public boolean equals( Object obj ) {
		if ( this == obj )
			return true;
		if ( !(obj instanceof NoticeEmailAddressPK) )
			return false;
		NoticeEmailAddressPK other = (NoticeEmailAddressPK)obj;
		return same( siteID, other.siteID ) && same( name, other.name ) && same( emailAddress, other.emailAddress );
	}

	private static boolean same( Object a, Object b ) {
		return a == null ? b == null : a.equals( b );
	}

	public String toString() {
		return "NoticeEmailAddressPK = {siteID: " + siteID + ", name: " + name + ", emailAddress: " + emailAddress + "} ";
	}

	public Long getSiteID() {
		return siteID;
	}

	public void setSiteID( Long siteID ) {
		this.siteID = siteID;
	}

	public String getName() {
		return name;
	}

	public void setName( String name ) {
		this.name = name;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress( String emailAddress ) {
		this.emailAddress = emailAddress;
	}
}
