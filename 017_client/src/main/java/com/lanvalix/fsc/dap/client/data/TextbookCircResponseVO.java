package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The answer to a checkout of a reserved textbook.
 */
@StripInvalidXml
@XmlRootElement(name = "TextbookCircResponse")
public class TextbookCircResponseVO extends CircResponseVO
{
	private String reservationGuid;

	@XmlElement(name = "reservationGuid")
	public String getReservationGuid()
	{
		return reservationGuid;
	}

	public void setReservationGuid(String reservationGuid)
	{
		this.reservationGuid = reservationGuid;
	}
}
