package com.lanvalix.fsc.dap.client.service.internal.reports;

import com.lanvalix.fsc.dap.client.data.InvoiceCollectionVO;
import com.lanvalix.fsc.dap.client.data.LibraryShelfCollectionVO;
import com.lanvalix.fsc.dap.client.data.ShelfTitleStatusCollectionVO;
import com.lanvalix.fsc.ws.client.ClientFactory;

import javax.xml.ws.WebServiceException;

public class ReportServiceInternalImpl implements ReportServiceInternal {
	
	/**
	 * Start of the scope that the factory's configure() writes the host, port and root path to;
	 * the factory adds host and port and hands that scope to the instance.
	 */
	public final static String SCOPE = "reportsInternal";

	private final String scope;

	public ReportServiceInternalImpl(String scope) {
		this.scope = scope;
	}
	
	/**
	 * A fresh lookup runs on each call, and no client is kept in this object.
	 */
	private ReportServiceInternal getInterface() throws WebServiceException {
        ReportServiceInternal result = null;
		
		result = ClientFactory.getInterface(scope, ReportServiceInternal.class ); 
			
		return result;
	}

	@Override
	public InvoiceCollectionVO invoices(String customerNumber, String fromDate,
			String toDate) {
		return getInterface().invoices(customerNumber,  fromDate,  toDate );
	}

	@Override
	public LibraryShelfCollectionVO subscribers(String customerNumber,
			Integer divisionId) {
		return getInterface().subscribers(customerNumber,  divisionId);
	}

	@Override
	public ShelfTitleStatusCollectionVO shelfRentals(String customerNumber, Integer divisionId, Long[] ktsIds) {
		return getInterface().shelfRentals(customerNumber,  divisionId, ktsIds );
	}
}
