/*
 * Client contract under /coverImageGen: getNext asks for a batch of pending items, with
 * maxBatchSize as its limit, as XML, and updateStatus posts one item's id with a success flag.
 */
package com.lanvalix.fsc.evault.client.service;

import com.lanvalix.fsc.evault.client.data.OriginalContentCollectionVO;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("/coverImageGen")
public interface CoverImageGenerationService {

	@GET
	@Produces(MediaType.APPLICATION_XML) 
	public OriginalContentCollectionVO getNext(@QueryParam("maxBatchSize") Integer maxBatchSize);
	
	/**
	 * Sends id and success as form fields and returns nothing to the caller.
	 */
	@POST
	public void updateStatus(@FormParam("id") Long id, @FormParam("success") Boolean success);
}
