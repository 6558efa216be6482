/*
 * Declares the /v4 HTTP endpoints as JAX-RS annotated interface methods, each bound to one verb
 * and path. Arguments marked @PathParam fill the URL template, @QueryParam arguments become query
 * parameters, and the one unannotated String, where present, is the request body. A credential
 * always goes in a header, Api-Key or Session-Key, and many operations are declared twice on the
 * same path, once for each header. Responses come back as raw String, so callers do their own
 * parsing.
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
 * Every method path below is resolved under this prefix, so /sessions becomes /v4/sessions;
 * changing it moves every endpoint at once.
 */
@Path("/v4")
public interface FindawayService {

	/**
	 * The key goes in the Api-Key header even though the parameter is named assetId; the second
	 * String has no annotation and is posted as the JSON body.
	 */
	@POST
	@NoCache
	@Path("/sessions")
	@Consumes(MediaType.APPLICATION_JSON)
	public String authenticate(@HeaderParam("Api-Key") String assetId, String authenticate);

	/**
	 * The session key is placed in the URL path, and the Api-Key header is sent with it; nothing
	 * is returned.
	 */
	@DELETE
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/sessions/{session_key}")
	public void closeSession(@HeaderParam("Api-Key") String apiKey, @PathParam("session_key") String sessionKey);
	
	/**
	 * The argument named page is bound to the sort query parameter, not to a page parameter, and
	 * limit is passed as text.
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

	/**
	 * The argument named page fills the {id} path segment, so it must carry the account id.
	 */
	@GET
	@NoCache
	@Path("/accounts/{id}")
	public String getAccount(@HeaderParam("Api-Key") String apiKey, @PathParam("id") String page);

	@PUT
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/accounts/{id}")
	public void modifyAccount(@HeaderParam("Api-Key") String apiKey, @PathParam("id") String accountId);

	@DELETE
	@NoCache
	@Path("/accounts/{id}")
	public void deleteAccount(@HeaderParam("Api-Key") String apiKey, @PathParam("id") String accountId);

	/**
	 * Session-Key form of the single-audiobook lookup; getAudiobookWithaPIKey below targets the
	 * same path with the Api-Key header instead.
	 */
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

	/**
	 * limit, page and page_size are boxed Integers rather than ints, so null can be passed for any
	 * of them.
	 */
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
	 * For example, accountId "a1" and audioBookId "b2" yield GET /v4/accounts/a1/audiobooks/b2,
	 * with match sent as a query parameter.
	 */
	@GET
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/accounts/{account_id}/audiobooks/{audiobook_id}")
	public String getAudiobookWithAPIKey(@HeaderParam("Api-Key") String apiKey, @PathParam("account_id") String accountId, @PathParam("audiobook_id") String audioBookId, @QueryParam("match") String match);

	@GET
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/accounts/{account_id}/audiobooks/{audiobook_id}")
	public String getAudiobook(@HeaderParam("Session-Key") String sessionKey, @PathParam("account_id") String accountId, @PathParam("audiobook_id") String audioBookId, @QueryParam("match") String match);
	
	/**
	 * Argument order does not follow URL order: the fourth argument fills {account_id}, so (key,
	 * 2, 50, "a1", m) requests /v4/accounts/a1/audiobooks with page 2 and page_size 50.
	 */
	@GET
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/accounts/{account_id}/audiobooks")
	public String getAudiobooksWithAPIKey(@HeaderParam("Api-Key") String apiKey,@QueryParam("page") Integer page,@QueryParam("page_size") Integer pageSize,@PathParam("account_id") String accountID,@QueryParam("match") String match);
	
	/**
	 * The audiobook id goes in the path, and the unannotated purchase String is posted as the JSON
	 * body.
	 */
	@POST
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/audiobooks/{audiobook_id}/purchase")
	public String purchaseBook(@HeaderParam("Api-Key") String apiKey, @PathParam("audiobook_id") String audiobook_id, String purchase);
	
	@GET
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/accounts/{account_id}/purchases")
	public String getPurchases(@HeaderParam("Api-Key") String apiKey ,@PathParam("account_id") String accountID,@QueryParam("limit") Integer limit,@QueryParam("page") Integer page,@QueryParam("page_size") Integer pageSize,@QueryParam("fields") String fields,@QueryParam("match") String match,@QueryParam("sort") String sort);

	@GET
	@NoCache
	@Path("/accounts/{account_id}/purchases/{purchase_id}")
	public String getPurchaseByID(@HeaderParam("Api-Key") String apiKey, @PathParam("account_id") String accountId, @PathParam("purchase_id") String purchaseId);

	/**
	 * The Session-Key and Api-Key variants of this listing share one path; choose the one that
	 * matches the credential the caller holds.
	 */
	@GET
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/accounts/{account_id}/checkouts")
	public String getCheckouts(@HeaderParam("Session-Key") String sessionKey ,@PathParam("account_id") String account_id,@QueryParam("match") String match);

	@GET
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/accounts/{account_id}/checkouts")
	public String getCheckoutsWithApiKey(@HeaderParam("Api-Key") String apiKey ,@PathParam("account_id") String accountID,@QueryParam("match") String match);

	@GET
	@NoCache
	@Path("/accounts/{account_id}/checkouts/{checkout_id}")
	public String getCheckout(@HeaderParam("Session-Key") String sessionKey, @PathParam("account_id") String accountId, @PathParam("checkout_id") String checkoutId);

	@GET
	@NoCache
	@Path("/accounts/{account_id}/checkouts/{checkout_id}")
	public String getCheckoutWithApiKey(@HeaderParam("Api-Key") String apiKey, @PathParam("account_id") String accountId, @PathParam("checkout_id") String checkoutId);
	
	/**
	 * Session-Key checkout of one audiobook, with the argument named purchase sent as the JSON
	 * body; checkoutWithAPIKey posts to the same path with an Api-Key header.
	 */
	@POST
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/audiobooks/{audiobook_id}/checkout")
	public String checkout(@HeaderParam("Session-Key") String sessionKey, @PathParam("audiobook_id") String audiobook_id, String purchase);
	
	@POST
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/audiobooks/{audiobook_id}/checkout")
	public String checkoutWithAPIKey(@HeaderParam("Api-Key") String apiKey, @PathParam("audiobook_id") String audiobook_id, String  account);
	
	@PUT
	@NoCache
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/accounts/{account_id}/checkouts/{checkout_id}")
	public String checkin(@HeaderParam("Session-Key") String sessionKey, @PathParam("account_id") String accountId, @PathParam("checkout_id") String checkoutId);
	
	@PUT
	@NoCache
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/accounts/{account_id}/checkouts/{checkout_id}")
	public String checkinWithApiKey(@HeaderParam("Api-Key") String apiKey, @PathParam("account_id") String accountId, @PathParam("checkout_id") String checkoutId);
	
	/**
	 * License requests follow the same shape as checkout: a POST on the audiobook's licenses path
	 * with the String body as JSON, in a Session-Key form and an Api-Key form.
	 */
	@POST
	@NoCache
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/audiobooks/{audiobook_id}/licenses")
	public String licenses(@HeaderParam("Session-Key") String sessionKey, @PathParam("audiobook_id") String audiobook_id, String purchase);
	
	@POST
	@NoCache
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/audiobooks/{audiobook_id}/licenses")
	public String licensesWithAPIKey(@HeaderParam("Api-Key") String apiKey, @PathParam("audiobook_id") String audiobook_id, String  account);
	
	/**
	 * Only the Api-Key header and the JSON body are sent; no account or audiobook id appears in
	 * the path.
	 */
	@POST
	@NoCache
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/transfers")
	public String transferLicense(@HeaderParam("Api-Key") String apiKey , String transfer);
}
