package com.lanvalix.fsc.dap.client.data.internal.legacy;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A reservation id of the legacy e-book servlet.
 */
@StripInvalidXml
@XmlRootElement(name = "LegacyReservation")
public class LegacyReservationVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String reservationId;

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
