/*
 * Describes one entry by a numeric ktsId, a string flrId and three boolean flags, bound by JAXB
 * under the root element KtsIdVO.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="KtsIdVO")
public class KtsIdVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The two ids are boxed and start null so that either can be absent. The flags are primitives
	 * that read false unless set. The explicit initializers repeat the Java defaults, and a
	 * missing element on unmarshal leaves each value at its default.
	 */
	private Long ktsId = null;
	private String flrId = null;
	private boolean subscription = false;
	private boolean unlimited = false;
	private boolean available = false;

	@XmlElement(name="ktsId")
	public Long getKtsId()
	{
		return ktsId;
	}
	public void setKtsId(Long ktsId)
	{
		this.ktsId = ktsId;
	}

	@XmlElement(name="flrId")
	public String getFlrId()
	{
		return flrId;
	}
	public void setFlrId(String flrId)
	{
		this.flrId = flrId;
	}

	@XmlElement(name="subscription")
	public boolean isSubscription()
	{
		return subscription;
	}
	public void setSubscription(boolean subscription)
	{
		this.subscription = subscription;
	}

	@XmlElement(name="unlimited")
	public boolean isUnlimited()
	{
		return unlimited;
	}
	public void setUnlimited(boolean unlimited)
	{
		this.unlimited = unlimited;
	}

	@XmlElement(name="available")
	public boolean isAvailable()
	{
		return available;
	}
	public void setAvailable(boolean available)
	{
		this.available = available;
	}
}
