package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The orders invoiced to a customer in a date range.
 */
@StripInvalidXml
@XmlRootElement(name = "InvoiceCollection")
public class InvoiceCollectionVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<OrderVO> invoices = new ArrayList<OrderVO>();

	@XmlElement(name = "invoice")
	public List<OrderVO> getInvoices()
	{
		return invoices;
	}

	public void setInvoices(List<OrderVO> invoices)
	{
		this.invoices = invoices;
	}
}
