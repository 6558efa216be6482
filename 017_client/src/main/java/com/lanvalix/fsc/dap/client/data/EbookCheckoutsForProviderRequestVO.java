/*
 * Request body that carries a customer number, a division id and six time boundaries as XML under
 * the root EbookCheckoutsForProviderRequestVO. Each getter names its XML element, so the element
 * names, not the Java field names, are the wire contract. Setters only store values and check
 * nothing.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "EbookCheckoutsForProviderRequestVO")
public class EbookCheckoutsForProviderRequestVO implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Customer number and division id are passed through as given. A null value leaves its element
	 * out of the marshalled XML.
	 */
	private String customerNumber;
	private Integer divisionId;
	/**
	 * The six boundaries are plain strings that are never parsed or compared here, so sender and
	 * receiver must agree on their format. Nothing checks that a start comes before the matching
	 * start of the next period.
	 */
	private String startOfToday;
	private String startOfTomorrow;
	private String startOfThisMonth;
	private String startOfNextMonth;
	private String startOfThisYear;
	private String startOfNextYear;
	
	@XmlElement(name = "CustomerNumber")
	public String getCustomerNumber()
	{
		return customerNumber;
	}
	public void setCustomerNumber(String customerNumber)
	{
		this.customerNumber = customerNumber;
	}

	@XmlElement(name = "DivisionId")
	public Integer getDivisionId()
	{
		return divisionId;
	}
	public void setDivisionId(Integer divisionId)
	{
		this.divisionId = divisionId;
	}

	@XmlElement(name = "StartOfToday")
	public String getStartOfToday()
	{
		return startOfToday;
	}
	public void setStartOfToday(String startOfToday)
	{
		this.startOfToday = startOfToday;
	}

	@XmlElement(name = "StartOfTomorrow")
	public String getStartOfTomorrow()
	{
		return startOfTomorrow;
	}
	public void setStartOfTomorrow(String startOfTomorrow)
	{
		this.startOfTomorrow = startOfTomorrow;
	}

	@XmlElement(name = "StartOfThisMonth")
	public String getStartOfThisMonth()
	{
		return startOfThisMonth;
	}
	public void setStartOfThisMonth(String startOfThisMonth)
	{
		this.startOfThisMonth = startOfThisMonth;
	}

	@XmlElement(name = "StartOfNextMonth")
	public String getStartOfNextMonth()
	{
		return startOfNextMonth;
	}
	public void setStartOfNextMonth(String startOfNextMonth)
	{
		this.startOfNextMonth = startOfNextMonth;
	}

	@XmlElement(name = "StartOfThisYear")
	public String getStartOfThisYear()
	{
		return startOfThisYear;
	}
	public void setStartOfThisYear(String startOfThisYear)
	{
		this.startOfThisYear = startOfThisYear;
	}

	@XmlElement(name = "StartOfNextYear")
	public String getStartOfNextYear()
	{
		return startOfNextYear;
	}
	public void setStartOfNextYear(String startOfNextYear)
	{
		this.startOfNextYear = startOfNextYear;
	}
}
