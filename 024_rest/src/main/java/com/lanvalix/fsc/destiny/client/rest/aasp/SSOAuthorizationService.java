/*
 * Verifies a user for AASP. The encrypted PrincipalWithClaims is decrypted with the district
 * registration's signing secret, the access token is checked, getUserInfo rebuilds the principal's
 * status and claims, and the result is encrypted again with the same secret. getUserInfo reads
 * username, password, location id, requesting party and app id from the incoming claims, then
 * chooses one lookup: a vendor lookup for third-party requests, a discovery lookup when username,
 * password and site GUID are all present, or a local-identifier SSO lookup otherwise. A lookup
 * result with a non-empty user GUID marks the principal authenticated and adds the required
 * claims; no result, a missing app id or a caught BaseException marks it not authenticated. The
 * password claim is removed at the end of getUserInfo.
 */
package com.lanvalix.fsc.destiny.client.rest.aasp;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.crypto.EncryptionException;
import com.lanvalix.fsc.destiny.client.common.SSOServiceHelper;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.UniversalDiscoveryFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.UniversalDiscoveryFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryLocationResultVO;
import com.lanvalix.fsc.destiny.session.common.data.AaspClaimReturn;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperFacade;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperFacadeBean;
import com.lanvalix.fsc.destiny.session.common.ejb.LoginFacade;
import com.lanvalix.fsc.destiny.session.common.ejb.LoginFacadeBean;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.ThirdPartyVendorSpecs;
import com.lanvalix.fsc.destiny.util.UnauthorizedAccessException;
import com.lanvalix.fss.aasp.api.clientside.AaspAuthVerifyInterface;
import com.lanvalix.fss.aasp.api.data.AaspEncryptedPayload;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;
import com.lanvalix.fss.aasp.api.enums.RequestingParty;
import com.lanvalix.fss.sso.common.Claim;
import com.lanvalix.fss.sso.consumer.PrincipalWithClaims;
import com.lanvalix.fss.sso.enums.AuthenticationStatus;
import com.lanvalix.fss.sso.enums.ClaimType;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Path;

import org.apache.log4j.Logger;
import org.hibernate.util.StringHelper;

/**
 * This rest service is the backend for AASP authentication and authorization calls.
 */
@Path("/aasp/auth/verify/v1")
public class SSOAuthorizationService implements AaspAuthVerifyInterface
{

	// ----------------- cached instance data -----------------
	
	private final static Logger claimsLogger=Logger.getLogger("fss.claims");
	/**
	 * Used only for UnauthorizedAccessException in getUserInfo; all other logging goes to the
	 * "fss.claims" logger.
	 */
	private static final DestinyLogger destinyLogger = new DestinyLogger("SSOauthenticationService", SSOAuthorizationService.class);



	// ----------------- interface methods -----------------

    /**
     * Validates the provided updated PrincipalWithClaims object
     * after ensuring that the token is valid and decrypting the payload.
     * Passes validation off to internal method getUserInfo().
     *
     * @param token access token sent by AASP
     * @param encryptedPrincipalWithClaims encrypted PrincipalWithClaims object
     * @return encrypted PrincipalWithClaims object, or the original payload if it
     *         could not be decrypted or encrypted
     */
	public AaspEncryptedPayload serviceVerifyUser(String token, AaspEncryptedPayload encryptedPrincipalWithClaims)
	{
		claimsLogger.debug("serviceVerifyUser start");

		PrincipalWithClaims principalWithClaims = null;
		
		//if successfully decrypting update the principalwithclaims object, else return the original payload

		//get registration info
		DistrictContext districtContext = UserContext.getMyThreadUserContext().getDistrictContext();
		AaspHelperFacade aaspHelperFacade = EJBFactory.lookup(AaspHelperFacadeBean.class);
		// Looked up by the calling thread's district context name; its signing secret is the key
		// for both decrypting the request and encrypting the reply.
		RegistrationInfo registrationInfo = aaspHelperFacade.lookupRegistration( districtContext.getContextName() );	
		
		//registration signing secret is used in decryption
		try
		{
			// Decryption comes before the token check, so a payload that cannot be decrypted is
			// handed back unchanged without the token being looked at.
			principalWithClaims = (PrincipalWithClaims) encryptedPrincipalWithClaims.decrypt(PrincipalWithClaims.class, registrationInfo.getSigningSecret() );
		}
		catch (EncryptionException ee)
		{
			claimsLogger.error("Could not decrypt principalWithClaims, returning original encrypted payload", ee);
			return encryptedPrincipalWithClaims;		
		}
		
		//validate the supplied token to determine authorized callback from AASP... 
		if ( SSOServiceHelper.validateToken(SSOServiceHelper.APISender.AASP, token))
		{
			claimsLogger.debug("valid token");
			//get the user info and update the PWC with freshly acquired data
			principalWithClaims = getUserInfo(principalWithClaims);
		}
		else
		{
			//ensures something was set as status, and will be returned to the caller
			claimsLogger.error("Invalid accessToken: " + token);
			// An invalid token does not abort: the principal is re-encrypted with this status and
			// with its claims exactly as decrypted.
			principalWithClaims.setStatus(AuthenticationStatus.NOT_AUTHENTICATED_CREDENTIALS);
		}
		
		AaspEncryptedPayload encryptedResult;
		try
		{
			//encrypt the result (whether fully formed, or just error)
			encryptedResult = new AaspEncryptedPayload(principalWithClaims, registrationInfo.getSigningSecret());
		}
		catch (EncryptionException ee)
		{
			// As with a decryption failure, the caller receives exactly the payload it sent.
			claimsLogger.error("Could not encrypt payload, returning original encrypted payload", ee);
			return encryptedPrincipalWithClaims;
		}
		
		claimsLogger.debug("serviceVerifyUser end");
		return encryptedResult;
	}
	


    // ----------------- implementation methods -----------------

    /**
     * This method is used for single sign-on with staff or patrons
     * that have a username and password or a local identifier.
     * Vendor user authorization claims are also handled here per vendor needs.
     * <p>
     * Sets the authentication status and the resulting claims on the
     * PrincipalWithClaims; the password claim is always removed.
     *
     * @param pwc provided by AASP application to check user
     * @return PrincipalWithClaims object with updated status and claims
     */
    protected PrincipalWithClaims getUserInfo(PrincipalWithClaims pwc)
    {
    	String username = null;
    	String password = null;
    	String siteGuid = null;
    	boolean isThirdParty = false;
    	String vendorAppID = null;
    	AaspClaimReturn claimReturn = null;
    	
    	// With null or empty claims every extracted value stays null or false, so the flow ends in
    	// the SSO lookup with only the local identifier and a null site GUID.
    	List<Claim> claims = pwc.getClaims();
    	
            
    	if(null != claims && claims.size() > 0)
    	{
    		// Each match overwrites its variable, so when a claim type repeats, the last
    		// occurrence wins; for example, a later requesting-party claim can reset isThirdParty
    		// to false.
    		for(Claim claim : claims)
    		{
    			if(claimsLogger.isDebugEnabled())
    			{
    				// The password value is printed as "xxx", and the message is built only when
    				// debug logging is enabled.
    				claimsLogger.debug("SSOauthenticationService: claimType: " + claim.getType() + " value: " + (ClaimType.FSS_USERPSWD.getUri().equals(claim.getType()) ? "xxx" : claim.getValue()));
    			}
    			
    			if(ClaimType.FSS_USERNAME.getUri().equals(claim.getType()))
    			{
    				username = claim.getValue();
    			}
    			if(ClaimType.FSS_USERPSWD.getUri().equals(claim.getType()))
    			{
    				password = claim.getValue();
    			}
    			if(ClaimType.FSS_LOCATION_ID.getUri().equals(claim.getType()))
    			{
    				//set up the discovery contexts in this thread based on the locationID
    				UniversalDiscoveryFacade udFacade = EJBFactory.lookup(UniversalDiscoveryFacadeBean.class);
    				UniversalDiscoveryLocationResultVO udResultsVO = udFacade.setUpContextForLocationID(claim.getValue());
    				// If the location id resolves to no site GUID, the raw claim value is used as
    				// the site GUID, so a claim value that is already a GUID passes through
    				// unchanged.
    				if(udResultsVO.getSiteGUID() == null)
    				{
    					//no site GUID resolved, use the claim value itself
    					siteGuid = claim.getValue();
    				}
    				else
    				{
    					//otherwise, get it from the VO
    					siteGuid = udResultsVO.getSiteGUID();
    				}
    			}
    			if(ClaimType.FSS_REQUESTING_PARTY.getUri().equals(claim.getType()))
    			{
    				// Compared to the enum constant's name, "THIRDPARTY", case-sensitively; any
    				// other value means a first-party request.
    				isThirdParty = claim.getValue().equals(RequestingParty.THIRDPARTY.name());
    			}
    			if(ClaimType.FSS_APPID.getUri().equals(claim.getType()))
    			{
    				vendorAppID = claim.getValue();
    			}
    		}
    	}

    	// The local identifier and its claim name come from the principal itself rather than the
    	// claims list, and feed the vendor and SSO lookups.
    	String fieldName = pwc.getLocalIdentifierClaim();
    	String fieldValue = pwc.getLocalIdentifier();
        	
    	LoginFacade session = null;
    	
    	// A copy, so vendor and required claims are appended without changing the incoming list
    	// object; it replaces the principal's claims only on the path without an exception.
    	List<Claim> claimsReturn = new ArrayList<Claim>();
    	//make a copy of the claims set
    	if (claims != null)
    	{
    		claimsReturn.addAll(claims);
    	}
    	
    	
    	try 
    	{
    		
    		// Third-party requests never take the discovery path, even if username, password and
    		// site GUID are all supplied.
    		if(isThirdParty)
    		{
    			// populate vendor specific information
    			claimsLogger.debug("SSOauthenticationService: isthirdparty=true, vendorAppID=" + vendorAppID);
    			
    			// Without an app id claimReturn stays null, so the principal ends up
    			// NOT_AUTHENTICATED_CREDENTIALS below.
    			if(vendorAppID != null)
    			{
    				session = EJBFactory.lookup(LoginFacadeBean.class);
    					
    				claimsLogger.debug("SSOauthenticationService: begin findUserInfoForVendor. UserName:" + username + " password:xxx fieldName: " + fieldName + " localidentifier: " + fieldValue);
    				// If this throws UnauthorizedAccessException, control goes straight to the
    				// catch: no vendor claims are added and the principal's claims are not
    				// replaced.
    				claimReturn = session.findUserInfoForVendor(username, password, siteGuid, fieldName, fieldValue);
    				
    				claimsLogger.debug("SSOauthenticationService: done findUserInfoForVendor. UnauthorizedAccessException not thrown.");
    				
    				//resolve vendor type string to enum
    				ThirdPartyVendorSpecs.Vendor vendor = ThirdPartyVendorSpecs.Vendor.fromAppID(vendorAppID);

    				claimsLogger.debug("SSOauthenticationService: Third-party vendor type=" + vendor.name());
    				
    				AaspHelperFacade aaspFacade = EJBFactory.lookup(AaspHelperFacadeBean.class);
    				
    				//add vendor specific claims to the generic set
    				switch(vendor)
    				{	
    					// Overdrive and Mackin claims are scoped to the site only, with a null
    					// patron argument, while Baker & Taylor and Biblionasium also pass the
    					// patron id; other vendors add nothing.
    					case OVERDRIVE:
    						claimsLogger.debug("SSOauthenticationService: adding Overdrive specific claims.");
    						claimsReturn.addAll(aaspFacade.getVendorSpecificClaims(claimReturn.getSiteID_nonClaim(),ThirdPartyVendorSpecs.Vendor.OVERDRIVE, null));
    						break;
    					case MACKIN:
    						claimsLogger.debug("SSOauthenticationService: adding Mackin specific claims.");
    						claimsReturn.addAll(aaspFacade.getVendorSpecificClaims(claimReturn.getSiteID_nonClaim(),ThirdPartyVendorSpecs.Vendor.MACKIN, null));
    						break;
    					case BAKERANDTAYLOR:
    						claimsLogger.debug("SSOauthenticationService: adding Baker & Taylor specific claims.");
    						claimsReturn.addAll(aaspFacade.getVendorSpecificClaims(claimReturn.getSiteID_nonClaim(),ThirdPartyVendorSpecs.Vendor.BAKERANDTAYLOR, claimReturn.getPatronID_nonClaim()));
    						break;
    					case BIBLIONASIUM:
    						claimsLogger.debug("SSOauthenticationService: adding Biblionasium specific claims.");
    						claimsReturn.addAll(aaspFacade.getVendorSpecificClaims(claimReturn.getSiteID_nonClaim(),ThirdPartyVendorSpecs.Vendor.BIBLIONASIUM, claimReturn.getPatronID_nonClaim()));
    						break;
    					default:
    						break;
    				}
    			}
    			else
    			{
    				claimsLogger.error("SSOauthenticationService: FSS_APPID (vendorID) not supplied. Cannot authenticate.");   				
    			}
    		}
    		else
    		{
    			// All three values must be non-empty; for example, a username and password without
    			// any location-id claim leave siteGuid null and route the request to the SSO
    			// lookup.
    			if(!(StringHelper.isEmpty(username) || StringHelper.isEmpty(password) || StringHelper.isEmpty(siteGuid)))
    			{
    				//brytewave user action?
    				claimsLogger.debug("SSOauthenticationService: bryteWave or US (isthirdparty=false)");
    				UniversalDiscoveryFacade discoveryfacade = EJBFactory.lookup(UniversalDiscoveryFacadeBean.class);
    				claimReturn = discoveryfacade.findUserInfoForFSS(siteGuid, username, password);
    			}
    			else
    			{
    				//destiny provided user action?
    	        	session = EJBFactory.lookup(LoginFacadeBean.class);
    		        claimsLogger.debug("SSOauthenticationService: destinySSO (isthirdparty=false and not brytewave)");
    		        // The site GUID passed here may be null when no location-id claim was sent.
    		        claimReturn = session.findUserInfoForSSO(fieldName, fieldValue, siteGuid);
    			}
    		}
    		
    		// Authentication rests only on a non-empty user GUID in the result, whichever lookup
    		// produced it; vendor claims already added stay in the list either way.
    		if(claimReturn != null && !StringHelper.isEmpty(claimReturn.getUserGuid()))
    		{	
    			//add the required claims on the user
	            claimsReturn = AaspHelperFacadeBean.buildRequiredClaims(claimReturn, claimsReturn);
	            pwc.setStatus(AuthenticationStatus.AUTHENTICATED);
	            
	            claimsLogger.debug("user GUID = " + claimReturn.getUserGuid());
	        }
	        else
	        {
	        	//apparently not authenticated
	        	pwc.setStatus(AuthenticationStatus.NOT_AUTHENTICATED_CREDENTIALS);
	        }
	        
	        
	        //Persist any updates to claims
	        pwc.setClaims(claimsReturn);

    	}
        catch (UnauthorizedAccessException e)
        {
            destinyLogger.error(e.getMessage(), e);
            // On either caught exception setClaims is skipped, so the principal keeps its incoming
            // claims, apart from the password removed below.
            pwc.setStatus(AuthenticationStatus.NOT_AUTHENTICATED_CREDENTIALS);
        }
        catch (BaseException e) 
        {
            // treat any other exceptions as authentication failure
            claimsLogger.info("BaseException caught appID=" + vendorAppID, e);
            pwc.setStatus(AuthenticationStatus.NOT_AUTHENTICATED_CREDENTIALS);
        }

        //remove any passwords
        pwc.removeClaim(ClaimType.FSS_USERPSWD);
        // The same instance passed in is modified in place and returned.
        return pwc;
	}

}
