package com.lanvalix.fsc.dap.client.data.internal.legacy;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The reservations whose state the legacy e-book servlet asks for.
 */
@StripInvalidXml
@XmlRootElement(name = "LegacyBatchStatusRequest")
public class LegacyBatchStatusRequestVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<String> reservationIds = new ArrayList<String>();

	@XmlElement(name = "reservationId")
	public List<String> getReservationIds()
	{
		return reservationIds;
	}

	public void setReservationIds(List<String> reservationIds)
	{
		this.reservationIds = reservationIds;
	}
}
