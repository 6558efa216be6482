/*
 * Serves version 11 of the discovery API under /ud/v11, building on the v10 service. Both
 * endpoints follow the same sequence: check the token for the location, look up the
 * UniversalDiscoveryFacade EJB, call it, run the error check on the returned code and message,
 * then turn the result into the response. One endpoint returns a third-party app launch URL as
 * plain text. The other searches by a list of ISBNs and copies each facade result field by field
 * into a v11 transfer object, then wraps them in a UDProviderResponse.
 */
package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.destiny.session.cataloging.ejb.UniversalDiscoveryFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.UniversalDiscoveryFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryIDListVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryISBNSearchResultVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryThirdPartyURLVO;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.howk.provider.api.ProviderInterface11;
import com.lanvalix.fsc.howk.provider.api.UDIdListVO;
import com.lanvalix.fsc.howk.provider.api.UDIsbnSearchResultVO_v11;
import com.lanvalix.fsc.howk.provider.api.UDProviderResponse;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.ext.Provider;

@Provider
@Path("/ud/v11")

public class UniversalDiscoveryService11 extends UniversalDiscoveryService10 implements ProviderInterface11 {
	
	/**
	 * The facade builds the URL from the location, user, app ID, destination URL and SSO token,
	 * and this method only checks and unwraps the result.
	 */
	@Override
	@GET
	@Path("/locations/{locationID}/users/{userGuid}/apps/{thirdPartyAppId}/launchurl")
	@Produces({"text/plain"})
	public String getThirdPartyLaunchUrl_v11(@PathParam(value="locationID") String locationID, 
			@PathParam(value="userGuid") String userGuid, 
			@PathParam(value="thirdPartyAppId") String thirdPartyAppId,
			@QueryParam(value="destinationURL") String destinationURL, 
			@QueryParam(value="ssoToken") String ssoToken,
			@QueryParam(value="token") String token) throws UniversalDiscoveryServiceException {

		
		validateToken(locationID, token);
		
		UniversalDiscoveryFacade ejb = EJBFactory.lookup(UniversalDiscoveryFacadeBean.class);
		UniversalDiscoveryThirdPartyURLVO vo = ejb.doGetThirdPartyURL(locationID, userGuid, thirdPartyAppId, destinationURL, ssoToken);
		
		throwUniversalDiscoveryExceptionIfNeeded(vo.getErrorCode(),vo.getErrorMessage());
		
		// The URL is returned as the text/plain body exactly as the facade produced it.
		return vo.getUrl();
	}

	/**
	 * The JSON body supplies the ISBNs through idList.getIdList(), and the facade searches them at
	 * locationID.
	 */
	@Override
	@POST
	@Path("/locations/{locationID}/users/{userScope}/isbns")
	@Produces({"application/json"})
	@Consumes({"application/json"})
	public UDProviderResponse<UDIsbnSearchResultVO_v11> searchByISBN_v11(UDIdListVO idList,
			@PathParam(value="locationID") String locationID, 
			@PathParam(value="userScope") String userScope,
			@QueryParam(value="token") String token) throws UniversalDiscoveryServiceException {
			// The token is checked before the EJB lookup and before the search runs.
			validateToken(locationID, token);
			
			
			// Do the real search here.
			UniversalDiscoveryFacade beini = EJBFactory.lookup(UniversalDiscoveryFacadeBean.class);
			UniversalDiscoveryIDListVO vo = beini.doSearchByISBN(idList.getIdList(), locationID);
			
			// If this helper throws, no UDProviderResponse is built and none of the results are
			// copied.
			throwUniversalDiscoveryExceptionIfNeeded(vo.getErrorCode(),vo.getErrorMessage());
			
			
			// The response starts empty and receives all converted results in a single addResults
			// call after the loop.
			UDProviderResponse<UDIsbnSearchResultVO_v11> resp = new UDProviderResponse<UDIsbnSearchResultVO_v11>();
			
			List<UDIsbnSearchResultVO_v11> realResults = new ArrayList<UDIsbnSearchResultVO_v11>();
			
			// Results are copied in the order the facade returns them. A field added to
			// UniversalDiscoveryISBNSearchResultVO is not sent until a matching setter call is
			// added here.
			for(UniversalDiscoveryISBNSearchResultVO res: vo.getResults())
			{
				
				UDIsbnSearchResultVO_v11 r2 = 	new UDIsbnSearchResultVO_v11();
				r2.setAppPrimaryKey(res.getAppPrimaryKey());
				r2.setCacheVersion(res.getCacheVersion());
				r2.setFlrId(res.getFlrId());
				r2.setHasAvailCopies(res.isHasAvailCopies());
				r2.setIsbn(res.getIsbn());
				r2.setKtsId(res.getKtsId());
				r2.setNotFoundAtProvider(res.isNotFoundAtProvider());
				r2.setUnmodified(res.isUnmodified());
				realResults.add(r2);
			}
			// An empty facade result list still reaches addResults, as an empty list.
			resp.addResults(realResults);
			
			return resp;

	}
}
