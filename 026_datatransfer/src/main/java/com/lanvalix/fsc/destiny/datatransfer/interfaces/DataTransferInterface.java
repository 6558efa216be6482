/*
 * Declares the data-transfer REST contract with JAX-RS annotations, and DataTransferImpl
 * implements the same type. Each method maps to one HTTP verb and path under /datatransfer and
 * declares an XML response mapped onto a result type. getContexts takes only an admin token and
 * register takes a registration token, while every other call carries a context and a token. Reads
 * use GET with query or path parameters, and changes use POST with form or query parameters.
 */
package com.lanvalix.fsc.destiny.datatransfer.interfaces;

import com.lanvalix.fsc.destiny.datatransfer.data.DataObject;
import com.lanvalix.fsc.destiny.datatransfer.data.DataTransferResult;
import com.lanvalix.fsc.destiny.datatransfer.data.LinkRecord;
import com.lanvalix.fsc.destiny.datatransfer.data.LinkRecords;
import com.lanvalix.fsc.destiny.datatransfer.data.OrganizationRecord;
import com.lanvalix.fsc.destiny.datatransfer.data.OrganizationRecords;
import com.lanvalix.fsc.destiny.datatransfer.data.PatronStatus;
import com.lanvalix.fsc.destiny.datatransfer.enums.ObjectType;
import com.lanvalix.fsc.ws.client.ClientPath;
import com.lanvalix.fsc.ws.client.WebServiceException;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@ClientPath("/datatransfer")
public interface DataTransferInterface {
	/**
	 * Lists contexts; the admin token is sent in the query string under the name token.
	 */
	@GET
	@Path("/context")
	@Produces(MediaType.APPLICATION_XML)
	public OrganizationRecords getContexts(@QueryParam("token") String adminToken) throws WebServiceException;

	@GET
	@Path("/context/{context}")
	@Produces(MediaType.APPLICATION_XML)
	public OrganizationRecord getContext(@PathParam("context") String contextName, @QueryParam("token") String token) throws WebServiceException;

	/**
	 * Sends context, registration token, remote name and public key as form fields in the POST
	 * body.
	 */
	@POST
	@Path("/register")
	@Produces(MediaType.APPLICATION_XML)
	public DataTransferResult register(@FormParam("context") String context, @FormParam("registrationToken") String registrationToken, @FormParam("remoteName") String remoteName, @FormParam("remotePublicKey") String remotePublicKey) throws WebServiceException;

	@POST
	@Path("/unregister")
	@Produces(MediaType.APPLICATION_XML)
	public DataTransferResult unregister(@FormParam("context") String context, @FormParam("token") String token) throws WebServiceException;

	@POST
	@Path("/refid/clearAll")
	@Produces(MediaType.APPLICATION_XML)
	public DataTransferResult clearAllRefIdRows(@FormParam("context") String context, @FormParam("token") String token) throws WebServiceException;

	/**
	 * Mixes parameter sources: context and token go in the query string while objectType goes in
	 * the form body.
	 */
	@POST
	@Path("/refid/clear")
	@Produces(MediaType.APPLICATION_XML)
	public DataTransferResult clearRefIdRows(@QueryParam("context") String context, @QueryParam("token") String token, @FormParam("objectType") ObjectType objectType) throws WebServiceException;

	/**
	 * Overloaded with the next method: this form takes refId from the path /refid/{refId}, while
	 * the other matches by object type, keys and school on /refid.
	 */
	@GET
	@Path("/refid/{refId}")
	@Produces(MediaType.APPLICATION_XML)
	public LinkRecord findRefIdRow(@QueryParam("context") String context, @QueryParam("token") String token, @PathParam("refId") String refId) throws WebServiceException;

	@GET
	@Path("/refid")
	@Produces(MediaType.APPLICATION_XML)
	public LinkRecord findRefIdRow(@QueryParam("context") String context, @QueryParam("token") String token, @QueryParam("objectType") ObjectType objectType, @QueryParam("primaryKey") String primaryKey, @QueryParam("secondaryKey") String secondaryKey, @QueryParam("schoolId") String schoolId) throws WebServiceException;

	/**
	 * Takes object type and school id but no keys, and returns LinkRecords rather than a single
	 * LinkRecord.
	 */
	@GET
	@Path("/refids")
	@Produces(MediaType.APPLICATION_XML)
	public LinkRecords findRefIdRows(@QueryParam("context") String context, @QueryParam("token") String token, @QueryParam("objectType") ObjectType objectType, @QueryParam("schoolId") String schoolId) throws WebServiceException;

	/**
	 * Only objectType is a form field; refId, keys and school id travel in the query string
	 * alongside context and token.
	 */
	@POST
	@Path("/refid/link")
	@Produces(MediaType.APPLICATION_XML)
	public DataTransferResult linkRefIdRow(@QueryParam("context") String context, @QueryParam("token") String token, @FormParam("objectType") ObjectType objectType, @QueryParam("refId") String refId, @QueryParam("primaryKey") String primaryKey, @QueryParam("secondaryKey") String secondaryKey, @QueryParam("schoolId") String schoolId) throws WebServiceException;

	/**
	 * Unlike the key-based unlink below, context and token travel as form fields here, with refId
	 * taken from the path.
	 */
	@POST
	@Path("/refid/unlink/{refId}")
	@Produces(MediaType.APPLICATION_XML)
	public DataTransferResult unlinkRefIdRow(@FormParam("context") String context, @FormParam("token") String token, @PathParam("refId") String refId) throws WebServiceException;

	@POST
	@Path("/refid/unlink")
	@Produces(MediaType.APPLICATION_XML)
	public DataTransferResult unlinkRefIdRow(@QueryParam("context") String context, @QueryParam("token") String token, @FormParam("objectType") ObjectType objectType, @QueryParam("primaryKey") String primaryKey, @QueryParam("secondaryKey") String secondaryKey, @QueryParam("schoolId") String schoolId) throws WebServiceException;

	/**
	 * The path /patronStatus/{refId} carries the reference id, and wantDetail is a primitive
	 * boolean, so every caller must pass an explicit value.
	 */
	@GET
	@Path("/patronStatus/{refId}")
	@Produces(MediaType.APPLICATION_XML)
	public PatronStatus getPatronStatus(@QueryParam("context") String context, @QueryParam("token") String token, @PathParam("refId") String refId, @QueryParam("wantDetail") boolean wantDetail) throws WebServiceException;

	@POST
	@Path("/dataEvents/clear")
	@Produces(MediaType.APPLICATION_XML)
	public DataTransferResult clearAllDataEvents(@FormParam("context") String context, @FormParam("token") String token) throws WebServiceException;

	/**
	 * The only endpoint that consumes a request body: the unannotated DataObject parameter is the
	 * XML entity, while context and token stay in the query string.
	 */
	@POST
	@Path("/dataEvent")
	@Consumes(MediaType.APPLICATION_XML)
	@Produces(MediaType.APPLICATION_XML)
	public DataTransferResult sendData(@QueryParam("context") String context, @QueryParam("token") String token, DataObject data) throws WebServiceException;

}
