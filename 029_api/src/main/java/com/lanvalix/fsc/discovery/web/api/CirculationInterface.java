/*
 * Declares the circulation endpoints under the "circulation" client path, which look up checkout
 * permission data as XML and record circulation statistics, all through GET query parameters.
 * DiscoveryAPIFactory.getCirculationInterface configures the remote host before returning the
 * WebServiceFactory instance.
 */
package com.lanvalix.fsc.discovery.web.api;

import com.lanvalix.fsc.discovery.web.api.data.CheckoutPermissionInfoVO;
import com.lanvalix.fsc.discovery.web.api.data.CheckoutTypes;
import com.lanvalix.fsc.discovery.web.api.data.TransactionTypes;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.cache.NoCache;

@ClientPath("circulation")
public interface CirculationInterface {
	
	public final static String CONFIGURATION_SCOPE = "discovery.shelf";
	
	/**
	 * The Java parameter bibID is sent as query key "ktsID". The method below takes a String
	 * lanvalixID in its place and otherwise sends the same keys.
	 */
	@GET
	@NoCache
	@Path("/dueDate")
	@Produces(value = {MediaType.APPLICATION_XML})
	CheckoutPermissionInfoVO getCheckoutPermissionInfoByKtsID(
			@QueryParam(value="userGuid") String userGUID, 
			@QueryParam(value="ktsID") Long bibID, 
			@QueryParam(value="flrCustomerNumber") String flrCustomerNumber, 
			@QueryParam(value="DivisionID") Long divisionID);

	@GET
	@NoCache
	@Path("/dueDate/lanvalixID")
	@Produces(value = {MediaType.APPLICATION_XML})
	CheckoutPermissionInfoVO getCheckoutPermissionInfoByLanvalixID(
			@QueryParam(value="userGuid") String userGUID, 
			@QueryParam(value="lanvalixID") String lanvalixID, 
			@QueryParam(value="flrCustomerNumber") String flrCustomerNumber, 
			@QueryParam(value="DivisionID") Long divisionID);

	/**
	 * Query keys are case-sensitive: this method sends "divisionID" while both lookups send
	 * "DivisionID". The checkoutDate argument goes out under the key "dueDate".
	 */
	@GET
	@NoCache
	@Path("/updateCircStats")
	@Produces(value={MediaType.TEXT_PLAIN})
	void updateCircStats(
			@QueryParam(value="flrCustomerNumber") String flrCustomerNumber, 
			@QueryParam(value="divisionID") Integer divisionID, 
			@QueryParam(value="ktsID") Long bibID, 
			@QueryParam(value="userGuid") String userGuid, 
			@QueryParam(value="transactionType") TransactionTypes transactionType, 
			@QueryParam(value="transModifierType") CheckoutTypes transModifierType, 
			@QueryParam(value="dueDate") String checkoutDate);
}
