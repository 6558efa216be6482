/*
 * Declares routes under /enlight/shelf to list the shelf, fetch one book's details or audio book,
 * save the last open page, search students by a q term and read the server time as plain text.
 * Book lookups take ktsId as a query String, while updateLastOpenPage takes it as a Long form
 * field.
 */
package com.lanvalix.fsc.dap.client.service.enlight;

import com.lanvalix.fsc.dap.client.data.minimized.BookCollectionVO;
import com.lanvalix.fsc.dap.client.data.minimized.BookVO;
import com.lanvalix.fsc.dap.client.security.RequiresGuest;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.annotations.GZIP;

@Path("/enlight/shelf")
public interface ShelfService
{
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	public BookCollectionVO findShelf();
	
	@GET
	@Path("/findBookDetails")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	public BookVO getBookDetails(@QueryParam("ktsId") String ktsId);	

	/**
	 * The Long and Integer fields bind to null when absent, and a non-numeric value fails
	 * conversion before the method runs.
	 */
	@POST
	@Path("/updateLastOpenPage") 
	public Response updateLastOpenPage(@FormParam("ktsId") Long ktsId, @FormParam("pageNumber") Integer pageNumber, @FormParam("startIndex") Integer startIndex);
	
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/findStudents")
	public Response findStudents(@QueryParam("q") String query);

	@GET
	@Path("/time")
	@Produces(MediaType.TEXT_PLAIN)
	@RequiresGuest
	public String getTime();
	
	@GET
	@Path("/getAudioBook")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP	
	BookVO getAudioBook(@QueryParam("ktsId") String ktsId);
}
