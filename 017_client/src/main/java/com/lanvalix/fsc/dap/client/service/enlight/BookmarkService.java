/*
 * Declares the JAX-RS contract under /enlight/bookmark. save posts one bookmark as form fields and
 * gets it back as gzip-compressed JSON, delete removes a bookmark by id, and synch accepts a batch
 * of bookmark actions.
 */
package com.lanvalix.fsc.dap.client.service.enlight;

import com.lanvalix.fsc.dap.client.data.BookMarkActionCollectionVO;
import com.lanvalix.fsc.dap.client.data.BookMarkVO;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;

@Path("/enlight/bookmark")
public interface BookmarkService {
	
	/**
	 * The form field "id" binds to remoteId and the field "pageNumber" binds to the String
	 * parameter offset, so the Java names differ from the wire names.
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	BookMarkVO save(@FormParam("id") String remoteId, @FormParam("ktsId") String ktsId, @FormParam("pageNumber") String offset,
	                @FormParam("title") String title, @FormParam("startIndex") Integer startIndex, @FormParam("startOffset") Integer startOffset,
	                @FormParam("endIndex") Integer endIndex,@FormParam("endOffset") Integer endOffset, @FormParam("pageLabel") String pageLabel);
	
	/**
	 * A void JAX-RS method answers 204 No Content when it succeeds.
	 */
	@POST
	@Path("/{id}/delete")
	void delete(@PathParam("id") String remoteId);
	
	/**
	 * The batch body may be text/xml, application/xml or JSON; any other Content-Type gets 415.
	 */
	@POST
	@Path("/synch")
	@Consumes({MediaType.TEXT_XML, MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	void synch(BookMarkActionCollectionVO bookMarkActionCollection);
}
