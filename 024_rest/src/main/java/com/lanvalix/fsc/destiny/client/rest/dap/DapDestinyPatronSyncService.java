/*
 * Serves two read-only JSON endpoints that let a caller synchronize the patrons of one site,
 * identified by its GUID: a roster holding each patron's GUID and checksum, and the full details
 * of a single patron. Both endpoints run the same steps in order: refuse when the
 * DISABLE_DAP_SYNC_SERVICE_API system property is true, check the access token with validateToken,
 * then call the DapApiFacade bean and copy its results into the client-side value objects.
 * validateToken either compares against a fixed token when a mock validator is installed, or asks
 * the OAuth2 service for the token's state and checks its consumer against the DAP endpoint's app
 * id.
 */
package com.lanvalix.fsc.destiny.client.rest.dap;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.dap.client.service.destiny.DAPDestinyPatronSyncService;
import com.lanvalix.fsc.dap.client.service.destiny.DAPDestinyServiceException;
import com.lanvalix.fsc.dap.client.service.destiny.data.DestinyPatronVO;
import com.lanvalix.fsc.dap.client.service.destiny.data.DestinyRosterEntryVO;
import com.lanvalix.fsc.dap.client.service.destiny.data.DestinyRosterVO;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.DapApiFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.DapApiFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.UniversalDiscoveryFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.UniversalDiscoveryFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.DapApiPatronVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.DapApiRosterEntryVO;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperFacade;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperFacadeBean;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.MockAASPTokenValidatorFactory;
import com.lanvalix.fss.aasp.api.Oauth2ServiceInterface;
import com.lanvalix.fss.aasp.api.ServiceException;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;
import com.lanvalix.fss.aasp.api.data.ServiceEndpointInfo;
import com.lanvalix.fss.aasp.api.data.TokenState;
import com.lanvalix.fss.aasp.api.impl.AaspClientFactory;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.FinderException;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.ext.Provider;

import org.jboss.logging.Logger;
import org.jboss.resteasy.spi.UnauthorizedException;

/**
 * The class path prefix joins each method path, giving for example
 * /dap/v1/sync/destiny/{guid}/patron for the roster.
 */
@Path("/dap/v1")
@Provider
public class DapDestinyPatronSyncService implements DAPDestinyPatronSyncService {

    protected static Logger logger = Logger.getLogger(DapDestinyPatronSyncService.class);

    /* (non-JavaDoc)
     * @see com.lanvalix.fsc.dap.client.service.destiny.DAPDestinyPatronSyncService
     */
    @Override
    @Path("/sync/destiny/{guid}/patron")
    @GET
    @Produces({ MediaType.APPLICATION_JSON })
    public DestinyRosterVO getRoster(@QueryParam("accessToken") String accessToken, @PathParam("guid")String siteGuid) throws DAPDestinyServiceException {
        logger.debug("getRoster: siteGuid=" + siteGuid);

        // Boolean.getBoolean is true only when the system property exists and equals "true",
        // ignoring case; if it is unset, the service stays enabled. This check comes before token
        // validation, so a disabled service makes no remote calls.
        if (Boolean.getBoolean("DISABLE_DAP_SYNC_SERVICE_API")) {
            throw new UnauthorizedException("Service is disabled");
        }

        //validate access token
        validateToken(siteGuid, accessToken);
        
        //validate site
        try {
            // The found entity is not used; the lookup only turns an unknown GUID into a
            // FinderException, and so a 404, before any roster data is fetched.
            ConfigSite.findByGUID(siteGuid);
        } catch (FinderException fe) {
            logger.error("Invalid site, siteGuid=" + siteGuid);
            throw new DAPDestinyServiceException(Status.NOT_FOUND, "Site not found");
        }
        //get roster of patrons
        DestinyRosterVO roster = new DestinyRosterVO();
        DapApiFacade facade = EJBFactory.lookup(DapApiFacadeBean.class);
        try {
            // Only the GUID and the checksum of each facade entry are copied into the response;
            // the entries' other fields are not sent.
            List<DapApiRosterEntryVO> patronList = facade.getPatronList(siteGuid);
            logger.error("Got list, size=" + patronList.size());
            List<DestinyRosterEntryVO> entries = new ArrayList<DestinyRosterEntryVO>();
            for (DapApiRosterEntryVO patronEntry : patronList) {
                DestinyRosterEntryVO rosterEntry = new DestinyRosterEntryVO();
                rosterEntry.setPatronGuid(patronEntry.getPatronGuid());
                rosterEntry.setChecksum(patronEntry.getChecksum());
                entries.add(rosterEntry);
            }
            roster.setEntries(entries);

        } catch (BaseException e) {
            // A BaseException from the facade becomes a 500 response that carries the exception's
            // message.
            logger.error("Error during getPatronList, siteGuid=" + siteGuid, e);
            throw new DAPDestinyServiceException(Status.INTERNAL_SERVER_ERROR, e.getMessage());
        }

        return roster;
    }

    /* (non-JavaDoc)
     * @see com.lanvalix.fsc.dap.client.service.destiny.DAPDestinyPatronSyncService
     */
    @Override
    @Path("/sync/destiny/{guid}/patron/{patronGuid}")
    @GET
    @Produces({ MediaType.APPLICATION_JSON })
    public DestinyPatronVO getPatron(@QueryParam("accessToken") String accessToken, @PathParam("guid")String siteGuid, @PathParam("patronGuid")String patronGuid, @QueryParam("teacher") Boolean teacher) throws DAPDestinyServiceException {
        logger.debug("getRoster: siteGuid=" + siteGuid + ", patronGuid=" + patronGuid + ", teacher=" + teacher);

        if (Boolean.getBoolean("DISABLE_DAP_SYNC_SERVICE_API")) {
            throw new UnauthorizedException("Service is disabled");
        }

        //validate access token
        validateToken(siteGuid, accessToken);        

        DestinyPatronVO patron = new DestinyPatronVO();
        DapApiFacade facade = EJBFactory.lookup(DapApiFacadeBean.class);
        try {
            // teacher is passed on as received, so it is null when the query parameter is missing.
            DapApiPatronVO patronDetails = facade.getPatronDetails(siteGuid, patronGuid, teacher);
            // The facade reports its outcome as an error code, not as an exception: 0 fills the
            // response, 1 means the site is unknown, 2 means the user is invalid and 3 means the
            // patron was not found. Each of codes 1 to 3 gives a 404 with its own message, and any
            // other code gives a 500.
            switch(patronDetails.getErrorCode()) {
            case 0:
                patron.setAccessLevel(patronDetails.getAccessLevel());
                patron.setChecksum(patronDetails.getChecksum());
                patron.setDateCreated(patronDetails.getDateCreated());
                patron.setFirstName(patronDetails.getFirstName());
                patron.setGuid(patronDetails.getGuid());
                patron.setInstructor(patronDetails.getInstructor());
                patron.setLastName(patronDetails.getLastName());
                patron.setPatronBarcode(patronDetails.getPatronBarcode());
                patron.setPatronType(patronDetails.getPatronType());
                patron.setUsername(patronDetails.getUsername());
                // Turns the facade's primitive flag into the Boolean object the response expects.
                patron.setShelfAdmin(patronDetails.isShelfAdmin() ? Boolean.TRUE : Boolean.FALSE);
                break;
            case 1:
                logger.error("Invalid site, siteGuid=" + siteGuid);
                throw new DAPDestinyServiceException(Status.NOT_FOUND, "Site not found");
            case 2:
                logger.error("Invalid user, siteGuid=" + siteGuid + ", userGuid=" + patronGuid);
                throw new DAPDestinyServiceException(Status.NOT_FOUND, "Invalid User");
            case 3:
                logger.debug("Patron not found, siteGuid=" + siteGuid + ", userGuid=" + patronGuid);
                throw new DAPDestinyServiceException(Status.NOT_FOUND, "User not found");
            default:
                logger.error("Invalid result from getPatronDetails, code=" + patronDetails.getErrorCode());
                throw new DAPDestinyServiceException(Status.INTERNAL_SERVER_ERROR, "Internal error");
            }

        } catch (BaseException e) {
            logger.error("Error during getPatronDetails, siteGuid=" + siteGuid + ", patronGuid=" + patronGuid, e);
            throw new DAPDestinyServiceException(Status.INTERNAL_SERVER_ERROR, e.getMessage());
        }

        return patron;
    }

    /**
     * Protected and not final, so a subclass can supply a different helper to validateToken.
     */
    protected AaspHelperFacade lookupAaspHelper() {
        return EJBFactory.lookup(AaspHelperFacadeBean.class);
    }

    /**
     * Prefers the district context that the discovery facade finds for the site GUID. When that
     * lookup returns null, it falls back to the district of the context currently set for this
     * thread's user.
     */
    protected DistrictContext lookupDistrictContext(String siteGuid) {
        UniversalDiscoveryFacade udFacade = EJBFactory.lookup(UniversalDiscoveryFacadeBean.class);
        DistrictContext districtContext = null;
        districtContext = udFacade.doRetrieveDistrictContext(siteGuid);
        if (districtContext == null) {
            districtContext = ContextManager.getContextManager().getDistrictContext(UserContext.getMyContextName());
        }
        return districtContext;
    }

    void validateToken(String siteGuid, String accessToken) throws DAPDestinyServiceException {
        //validate access token
        
        if (MockAASPTokenValidatorFactory.isMockTokenValidatorInstalled()) {
            // In mock mode, only the literal string VALID_TOKEN passes. Any other value, null
            // included, is rejected with 403.
            if (!"VALID_TOKEN".equals(accessToken)) {
                throw new DAPDestinyServiceException(Status.FORBIDDEN, "Forced token validation exception");
            }        
        } else {
            // tokenInvalid starts true and is cleared only on the single path where every check
            // succeeds. Every other branch only records failureReason, so the one check at the end
            // throws a 403 with whichever reason was set last.
            boolean tokenInvalid = true;
            String failureReason = null;
            Oauth2ServiceInterface oAuth2Service = AaspClientFactory.getOAuth2Service();
            AaspHelperFacade helper = lookupAaspHelper();
    
            if (oAuth2Service != null) {
                try {
                    //get district appId
                    DistrictContext districtContext = lookupDistrictContext(siteGuid);
                    RegistrationInfo regInfo;
                    // The district's AASP registration supplies the app id under which the token
                    // is checked. With no registration, the token cannot be validated.
                    regInfo = helper.lookupRegistration(districtContext.getContextName());
                    if (regInfo == null) {
                        failureReason = "Cannot validate token because district is not registered with AASP yet.  Context: " + districtContext.getContextName();
                    } else {
                        String appId = regInfo.getAppId();
                
                        //validate accessToken
                        TokenState dapTokenState = oAuth2Service.getAccessTokenState(appId, accessToken);
                        // Only the exact lowercase state "valid" is accepted; any other state is
                        // reported back in the failure reason.
                        if ("valid".equals(dapTokenState.getTokenState())) {
                                ServiceEndpointInfo info = helper.lookupDapServiceEndpoint();
                                if (info == null) {
                                    failureReason = "DAP endpoint could not be found.  Context: " + districtContext.getContextName();
                                } else {
                                    //check consumerId == serviceEndpointInfo.appId
                                    boolean equal = info.getAppId().equalsIgnoreCase(dapTokenState.getConsumerId());
                                    if (!equal) {
                                        // The token's consumer id must match the DAP endpoint's
                                        // app id, ignoring case. For example, ABC123 matches
                                        // abc123, but abc124 leads to a 403.
                                        failureReason = "Consumer Identifer " + dapTokenState.getConsumerId() + " does not match DAP appId " + info.getAppId() + ". Context: " + districtContext.getContextName();
                                    } else {
                                        tokenInvalid = false;
                                    }
                                }                    
                        } else {
                            failureReason = "Aasp token validation returned " + dapTokenState.getTokenState() + " TokenState";
                        }
                    }
                } catch (ServiceException se) {
                    logger.error("Caught ServiceException", se);
                    failureReason = "Caught ServiceException, ex:" + se.getMessage(); 
                } catch (Exception e) {
                    logger.error("Caught Exception", e);
                    failureReason = "Caught Exception, ex:" + e.getMessage(); 
                }
            } else {
                // Without an OAuth2 service client, no token can pass, so every request is refused
                // with 403.
                failureReason = "Cannot validate token because the AASP OAuth2 service is not available";
            }
            if (tokenInvalid) {
                logger.error(failureReason);
                throw new DAPDestinyServiceException(Status.FORBIDDEN, failureReason);
            }
        }
    }

}
