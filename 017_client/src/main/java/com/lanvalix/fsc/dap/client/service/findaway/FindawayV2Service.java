/*
 * Declares the /v2 HTTP endpoints in the same JAX-RS style. Each method binds one verb and path,
 * @PathParam and @QueryParam arguments fill the URL, and an unannotated String is sent as the JSON
 * body, with the raw response returned as String. Unlike the account-nested layout of the /v4
 * interface, purchases and checkouts here are top-level resources addressed only by their own id,
 * so no account or audiobook id appears in those paths.
 */
package com.lanvalix.fsc.dap.client.service.findaway;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.cache.NoCache;

/**
 * Every path below is prefixed with /v2, so /checkouts/{id} resolves to /v2/checkouts/{id}.
 */
@Path("/v2")
public interface FindawayV2Service {

	@POST
	@NoCache
	@Path("/sessions")
	@Consumes(MediaType.APPLICATION_JSON)
	public String authenticate(@HeaderParam("Api-Key") String assetId, String authenticate);

	@DELETE
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/sessions/{session_key}")
	public void closeSession(@HeaderParam("Api-Key") String apiKey, @PathParam("session_key") String sessionKey);
	
	/**
	 * As in /v4, the argument named page is sent as the sort query parameter.
	 */
	@GET
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/accounts")
	public String getAllAccounts(@HeaderParam("Api-Key") String apiKey, @QueryParam("sort") String page, @QueryParam("limit") String limit);

	@POST
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/accounts")
	public String createAccount(@HeaderParam("Api-Key") String apiKey, String account);

	@DELETE
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/accounts/{id}")
	public void deleteAccount(@HeaderParam("Api-Key") String apiKey, @PathParam("id") String accountID);

	@GET
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/accounts/{id}")
	public String getAccount(@HeaderParam("Api-Key") String apiKey, @PathParam("id") String accountID);

	@GET
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/audiobooks/{id}")
	public String getAudiobook(@HeaderParam("Session-Key") String sessionKey,@PathParam("id") String id, @QueryParam("fields") String fields);
	
	@GET
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/audiobooks/{id}")
	public String getAudiobookWithaPIKey(@HeaderParam("Api-Key") String ApiKey,@PathParam("id") String id, @QueryParam("fields") String fields);

	@GET
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/audiobooks")
	public String getAudiobooks(@HeaderParam("Session-Key") String sessionKey,@QueryParam("limit") Integer limit,@QueryParam("page") Integer page,@QueryParam("page_size") Integer pageSize,@QueryParam("fields") String fields,@QueryParam("match") String match,@QueryParam("sort") String sort);
	
	@GET
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/audiobooks")
	public String getAudiobooksWithAPIKey(@HeaderParam("Api-Key") String apiKey,@QueryParam("limit") Integer limit,@QueryParam("page") Integer page,@QueryParam("page_size") Integer pageSize,@QueryParam("fields") String fields,@QueryParam("match") String match,@QueryParam("sort") String sort);

	/**
	 * The purchase is posted to /v2/purchases with only the Api-Key header and the JSON body; the
	 * path carries no audiobook id.
	 */
	@POST
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/purchases")
	public String purchaseBook(@HeaderParam("Api-Key") String apiKey, String purchase);
	
	/**
	 * Here limit is a String, not an Integer, and it is sent as the limit query parameter
	 * alongside match.
	 */
	@GET
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/purchases")
	public String getPurchases(@HeaderParam("Api-Key") String apiKey , @QueryParam("match") String match,@QueryParam("limit") String Limit);

	@GET
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/purchases/{id}")
	public String getPurchaseByID(@HeaderParam("Api-Key") String apiKey, @PathParam("id") String id);

	/**
	 * The argument named account_id is sent as the match query parameter, so filtering by account
	 * goes through match rather than a path segment.
	 */
	@GET
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/checkouts")
	public String getCheckouts(@HeaderParam("Session-Key") String sessionKey , @QueryParam("match") String account_id);
	
	/**
	 * A lookup needs only the checkout id: "c9", for example, gives GET /v2/checkouts/c9, and the
	 * same lookup exists in both header forms.
	 */
	@GET
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/checkouts/{id}")
	public String getCheckout(@HeaderParam("Session-Key") String sessionKey, @PathParam("id") String checkoutId);
	
	@GET
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/checkouts/{id}")
	public String getCheckoutWithApiKey(@HeaderParam("Api-Key") String apiKey, @PathParam("id") String checkoutId);


	/**
	 * Creating a checkout posts to the collection path; the only inputs are the credential header
	 * and the JSON body.
	 */
	@POST
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/checkouts")
	public String checkout(@HeaderParam("Session-Key") String sessionKey, String checkout);
	
	@POST
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/checkouts")
	public String checkoutWithAPIKey(@HeaderParam("Api-Key") String apiKey, String  checkout);
	
	@PUT
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/checkouts/{id}")
	public String checkin(@HeaderParam("Session-Key") String sessionKey, @PathParam("id") String checkoutId);
	
	@PUT
	@NoCache
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/checkouts/{id}")
	public String checkinWithApiKey(@HeaderParam("Api-Key") String apiKey, @PathParam("id") String checkoutId);
	
	/**
	 * Same transfer call as in /v4, but under the /v2 prefix.
	 */
	@POST
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/transfers")
	public String transferLicense(@HeaderParam("Api-Key") String apiKey , String transfer);
}
