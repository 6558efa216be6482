/*
 * Declares the book-review web contract: reading a title's reviews, asking about review state for
 * a title or in general, and submitting a review. Every read is a non-cacheable JSON GET,
 * per-title queries sit under /book/{ktsID}, and no method takes a user identifier.
 */
package com.lanvalix.fsc.discovery.web.api;

import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.BibReviewPatronStatus;
import com.lanvalix.fsc.discovery.web.api.data.BookReview;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.cache.NoCache;

@ClientPath("reviews")
public interface ReviewInterface {

	static final String CONFIGURATION_SCOPE = "discovery.shelf";

	@GET
	@NoCache
	@Path("/book/{ktsID}")
	@Produces(MediaType.APPLICATION_JSON)
	BookReview[] reviewsWithComments(@PathParam("ktsID") Long ktsID);

	@GET
	@NoCache
	@Path("/book/{ktsID}/pending")
	@Produces(MediaType.APPLICATION_JSON)
	boolean currentUserPending(@PathParam("ktsID") Long ktsID);

	/**
	 * Unlike the per-book queries under /book/{ktsID}, canSubmit and needsApproval take no
	 * parameters at all.
	 */
	@GET
	@NoCache
	@Path("/canSubmit")
	@Produces(MediaType.APPLICATION_JSON)
	boolean currentUserCanSubmit();

	@GET
	@NoCache
	@Path("/needsApproval")
	@Produces(MediaType.APPLICATION_JSON)
	boolean currentUserNeedsApproval();

	@GET
	@NoCache
	@Path("/book/{ktsID}/status")
	@Produces(MediaType.APPLICATION_JSON)
	BibReviewPatronStatus patronStatus(@PathParam("ktsID") Long ktsID);

	@GET
	@NoCache
	@Path("/book/{ktsID}/approved")
	@Produces(MediaType.APPLICATION_JSON)
	boolean currentUserApproved(@PathParam("ktsID") Long ktsID);

	/**
	 * POST to the root path with the review as its JSON body; the signature takes no title ID, so
	 * any title reference has to travel inside the BookReview.
	 */
	@POST
	@Path("/")
	@Consumes(MediaType.APPLICATION_JSON)
	boolean submitReview(BookReview review);

}
