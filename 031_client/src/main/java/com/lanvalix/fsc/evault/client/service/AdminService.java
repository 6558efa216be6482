package com.lanvalix.fsc.evault.client.service;

import com.lanvalix.fsc.evault.client.data.IdCollectionVO;
import com.lanvalix.fsc.evault.client.data.PublisherCollectionVO;
import com.lanvalix.fsc.evault.client.data.SaveResultVO;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * deleteOrc returns void, so JAX-RS answers a successful call with 204 No Content. Missing
 * startId, endId or orcId query parameters arrive as null because they are boxed Long.
 * backupIndexes reads a form field, so it needs an application/x-www-form-urlencoded body.
 */
@Path("/admin")
public interface AdminService {

  /**
   * Saves the fheg codes for multiple publishers.
   */
  @POST
  @Path("/publisher/fheg")
  @Consumes({MediaType.TEXT_XML})
  @Produces({MediaType.TEXT_XML})
  SaveResultVO savePublishersFheg(PublisherCollectionVO collection);

  /**
   * Returns a sequential list of ORC IDs between two given ORC IDs that should be deleted.
   * 
   * @param startId The first ID to consider
   * @param endId The last ID to consider
   */
  @GET
  @Path("/orcsToDelete")
  @Produces({MediaType.TEXT_XML})
  IdCollectionVO getOrcsToDelete(@QueryParam(value = "startId") Long startId, @QueryParam(value = "endId") Long endId);

  /**
   * Deletes an ORC.
   * 
   * @param orcId The id of the ORC to delete
   */
  @DELETE
  @Path("/orc")
  void deleteOrc(@QueryParam(value = "orcId") Long orcId);

  /**
   * Backs up the indexes of a repository.
   * 
   * @param repository the backup repository
   * @return the result as plain text
   */
  @POST
  @Path("/index-backup")
  @Produces({MediaType.TEXT_PLAIN})
  String backupIndexes(@FormParam(value = "repository") String repository);
}
