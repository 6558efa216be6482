/*
 * Declares the JAX-RS contract for reading-path operations under /internalonly/readingpath, and
 * every method requires only guest access. Reads return reading-path objects as gzipped XML or
 * JSON. Writes send form or query parameters and return nothing. ReadingPathServiceInternalImpl
 * implements the interface by passing each call on to a ClientFactory client for its scope.
 */
package com.lanvalix.fsc.dap.client.service.internal.readingpath;

import com.lanvalix.fsc.dap.client.data.ReadingPathCollectionVO;
import com.lanvalix.fsc.dap.client.data.ReadingPathNameCollectionVO;
import com.lanvalix.fsc.dap.client.data.ReadingPathVO;
import com.lanvalix.fsc.dap.client.enums.ReadingPathBookStatus;
import com.lanvalix.fsc.dap.client.security.RequiresGuest;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;

@ClientPath("/internalonly/readingpath")
public interface ReadingPathServiceInternal 
{
	/**
	 * Posts to the base path itself. The wire names differ from the Java names: guid goes out as
	 * userGuid, readingPathID as id and typeID as type.
	 */
	@POST
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	@RequiresGuest
	ReadingPathVO saveReadingPath(@FormParam("customerNumber") String customerNumber, @FormParam("divisionID") Integer divisionID, @FormParam("id") Long readingPathID,
								  @FormParam("userGuid") String guid, @FormParam("description") String description, @FormParam("type") Integer typeID, @FormParam("minNumBooksToFinish") Integer minNumBooksToFinish);
	
	@GET
	@Path("/{readingPathID}")
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	@RequiresGuest
	ReadingPathVO getReadingPath(@PathParam("readingPathID") Long readingPathID,
								  @QueryParam("userGuid") String guid);
	
	/**
	 * Also a GET on the base path. isReportInput is a primitive, so the server falls back to false
	 * when the parameter is absent.
	 */
	@GET
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	@RequiresGuest
	ReadingPathCollectionVO getReadingPaths(@QueryParam("customerNumber") String customerNumber,
											@QueryParam("divisionID") Integer divisionID, @QueryParam("userGuid") String guid, @DefaultValue("false") @QueryParam("isReportInput") boolean isReportInput);
	
	@GET
	@Path("/readingpathnames")
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	@RequiresGuest
	ReadingPathNameCollectionVO getReadingPathNames(@QueryParam("customerNumber") String customerNumber,
													@QueryParam("divisionID") Integer divisionID, @QueryParam("userGuid") String guid);
	
	/**
	 * All the ids in the varargs array are bound to the one form name ktsIDs.
	 */
	@POST
	@Path("/books")
	@RequiresGuest
	void setReadingPathBooks(@FormParam("readingPathID") Long readingPathID, @FormParam("ktsIDs") Long... ktsIDs);
	
	/**
	 * Unlike setReadingPathStatus, the status here is the ReadingPathBookStatus enum, sent as a
	 * form field.
	 */
	@POST
	@Path("/status")
	@RequiresGuest
	void setReadingPathBookStatus(@FormParam("ktsID") Long ktsID, @FormParam("userGuid") String studentAccountID, @FormParam("status") ReadingPathBookStatus newStatus);
	
	/**
	 * Although this is a POST, every value travels as a query parameter, and the status is a plain
	 * String.
	 */
	@POST
	@Path("/update/status")
	@RequiresGuest
	void setReadingPathStatus(@QueryParam("readingPathID") Long readingPathID, @QueryParam("userGuid") String studentAccountID, @QueryParam("readingPathStatus") String readingPathStatus);
	
	/**
	 * Uses the same path template as getReadingPath, and only the HTTP method tells them apart.
	 */
	@DELETE
	@Path("/{readingPathID}")
	@RequiresGuest
	void deleteReadingPath(@PathParam("readingPathID") Long readingPathID);
	
	/**
	 * Only the user guid comes from the path, while customerNumber and divisionID are query
	 * parameters.
	 */
	@DELETE
	@Path("/user/{guid}")
	@RequiresGuest
	void removeUserFromReadingPaths(@QueryParam("customerNumber") String customerNumber,
			@QueryParam("divisionID") Integer divisionId, @PathParam("guid") String studentAccounID);
	
}
