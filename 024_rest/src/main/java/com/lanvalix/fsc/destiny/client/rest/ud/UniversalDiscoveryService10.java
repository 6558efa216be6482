/*
 * Serves version 10 of the discovery API, adding a lookup that maps app primary keys to document
 * IDs and title retrieval status. A request passes the token check, goes through a call to the
 * UniversalDiscoveryFacade EJB, then passes the error check on the facade's code and message.
 * After that the facade's per-key results are copied into v10 transfer objects. Facade status
 * values are translated one by one into UDTitleRetrievalStatus_v10, so the response carries only
 * API types and never the EJB data types.
 */
package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.destiny.session.cataloging.ejb.UniversalDiscoveryFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.UniversalDiscoveryFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryDocumentIdsAndTitleStatusVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryRetrieveDocumentIdsAndTitleStatusVO;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.howk.provider.api.ProviderInterface10;
import com.lanvalix.fsc.howk.provider.api.UDAppPrimaryKeyRequestVO_v3;
import com.lanvalix.fsc.howk.provider.api.UDCheckout_v10;
import com.lanvalix.fsc.howk.provider.api.UDDocumentIdsAndTitleStatusVO_v10;
import com.lanvalix.fsc.howk.provider.api.UDTitleRetrievalStatus_v10;
import com.lanvalix.fsc.howk.provider.api.UDTitleStatusVO_v10;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.ext.Provider;

import org.jboss.resteasy.annotations.GZIP;

/**
 * Served under /ud/v10. The helpers validateToken and throwUniversalDiscoveryExceptionIfNeeded are inherited
 * from UniversalDiscoveryService9.
 */
@Provider
@Path("/ud/v10")

public class UniversalDiscoveryService10 extends UniversalDiscoveryService9 implements ProviderInterface10 {

	/**
	 * Needs a JSON body whose document list is passed to the facade. A null
	 * udAppPrimaryKeyRequestVO fails with a NullPointerException when getDocumentList is called.
	 */
	@Override
	@POST
	@Path("/reference/docids/{locationID}/appprimarykeys/user/{userGuid}")
	@Produces({"application/json"})
	@Consumes({"application/json"})
	@GZIP
	public UDDocumentIdsAndTitleStatusVO_v10 retrieveDocumentIdsAndTitleStatus_v10(UDAppPrimaryKeyRequestVO_v3 udAppPrimaryKeyRequestVO,
			@PathParam(value="locationID") String locationID,
			@PathParam(value="userGuid") String userGuid,
			@QueryParam(value="token") String token) throws UniversalDiscoveryServiceException {
		
		
		// The token is checked first, so facade work happens only once this call has returned.
		validateToken(locationID, token);

		UniversalDiscoveryFacade ejb = EJBFactory.lookup(UniversalDiscoveryFacadeBean.class);
		// The facade result carries both an error code and message pair and a map of per-key
		// results.
		UniversalDiscoveryRetrieveDocumentIdsAndTitleStatusVO vo = ejb.doRetrieveDocumentIdsAndTitleStatus(udAppPrimaryKeyRequestVO.getDocumentList(), locationID, userGuid);
		
		// If this helper throws, the map below is never read and no response object is built.
		throwUniversalDiscoveryExceptionIfNeeded(vo.getErrorCode(),vo.getErrorMessage());
		
		
		// Keys are the app primary keys as returned by the facade, and each one maps to its
		// document ID and translated status.
		Map<String, UDTitleStatusVO_v10> originalMap = new HashMap<String, UDTitleStatusVO_v10>();
		for(String appPrimaryKey:vo.getDocAndStatusList().keySet())
		{
			UniversalDiscoveryDocumentIdsAndTitleStatusVO vo2 = vo.getDocAndStatusList().get(appPrimaryKey);
			
			UDTitleRetrievalStatus_v10 status_v10 = null;
			// Example: a facade status of HIDDEN_FROM_USER becomes
			// UDTitleRetrievalStatus_v10.HIDDEN_FROM_USER. A null facade status throws a
			// NullPointerException at this switch.
			switch(vo2.getStatus())
			{
			case SUCCESS:
				status_v10 = UDTitleRetrievalStatus_v10.SUCCESS;
				break;
			case HIDDEN_FROM_USER:
				status_v10 = UDTitleRetrievalStatus_v10.HIDDEN_FROM_USER;
				break;
			case TITLE_NOT_FOUND:
				status_v10 = UDTitleRetrievalStatus_v10.TITLE_NOT_FOUND;
				break;
			// Any other facade status leaves status_v10 null, and the entry is still added with
			// that null status.
			default:
				break;
			}
			originalMap.put(appPrimaryKey,new UDTitleStatusVO_v10(vo2.getDocumentID(),status_v10));	
		}
		
		return new UDDocumentIdsAndTitleStatusVO_v10(originalMap);
	}

	public UDCheckout_v10 getCheckoutsByUser_v10(@PathParam(value="customerNumber") String customerNumber,
			@PathParam(value="divisionId") Integer divisionId,
			@PathParam(value="userGuid") String userGuid,
			@QueryParam(value="sessionToken") String sessionToken,
			@QueryParam(value="accessToken") String accessToken) throws UniversalDiscoveryServiceException {
		return null;
	}

}
