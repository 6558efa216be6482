package com.lanvalix.fsc.dap.client.data.internal.legacy;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A checkout asked for by the legacy e-book servlet.
 */
@StripInvalidXml
@XmlRootElement(name = "LegacyCircRequest")
public class LegacyCircRequestVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String customerNumber;
	private String userGuid;
	private Long ktsId;
	private String reservationId;

	@XmlElement(name = "customerNumber")
	public String getCustomerNumber()
	{
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber)
	{
		this.customerNumber = customerNumber;
	}

	@XmlElement(name = "userGuid")
	public String getUserGuid()
	{
		return userGuid;
	}

	public void setUserGuid(String userGuid)
	{
		this.userGuid = userGuid;
	}

	@XmlElement(name = "ktsId")
	public Long getKtsId()
	{
		return ktsId;
	}

	public void setKtsId(Long ktsId)
	{
		this.ktsId = ktsId;
	}

	@XmlElement(name = "reservationId")
	public String getReservationId()
	{
		return reservationId;
	}

	public void setReservationId(String reservationId)
	{
		this.reservationId = reservationId;
	}
}
