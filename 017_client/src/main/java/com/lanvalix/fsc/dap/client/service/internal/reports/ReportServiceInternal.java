/*
 * Declares the JAX-RS contract for internal report queries under /internalonly/reports. Each query
 * returns a gzipped TEXT_XML collection and requires only guest access.
 */
package com.lanvalix.fsc.dap.client.service.internal.reports;

import com.lanvalix.fsc.dap.client.data.InvoiceCollectionVO;
import com.lanvalix.fsc.dap.client.data.LibraryShelfCollectionVO;
import com.lanvalix.fsc.dap.client.data.ShelfTitleStatusCollectionVO;
import com.lanvalix.fsc.dap.client.security.RequiresGuest;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;

@ClientPath("/internalonly/reports")
public interface ReportServiceInternal {
	
	/**
	 * fromDate and toDate are plain strings, so no date format is checked on this side.
	 */
	@GET
	@Path("/invoices") 
	@Produces(MediaType.TEXT_XML)
	@GZIP
	@RequiresGuest
	public InvoiceCollectionVO invoices(@QueryParam("customerNumber") String customerNumber, @QueryParam("fromDate") String fromDate, @QueryParam("toDate") String toDate);
	
	@GET
	@Path("/subscribers") 
	@Produces(MediaType.TEXT_XML)
	@GZIP
	@RequiresGuest
	public LibraryShelfCollectionVO subscribers(@QueryParam("customerNumber") String customerNumber, @QueryParam("divisionId") Integer divisionId);
	
	/**
	 * Uses POST with form fields, and every id in ktsIds is sent under the one name ktsId.
	 */
	@POST
	@Path("/shelfRentals") 
	@Produces(MediaType.TEXT_XML)
	@GZIP
	@RequiresGuest
	public ShelfTitleStatusCollectionVO shelfRentals(@FormParam("customerNumber") String customerNumber, @FormParam("divisionId") Integer divisionId, @FormParam("ktsId")Long[] ktsIds);

}
