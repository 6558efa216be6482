/*
 * Serves the version-5 browse endpoint. browse_v5 checks the caller's token for the location, asks
 * the cataloging facade for browse data for that user and location, and raises any error the
 * facade reported. It then passes the facade's result to toBrowseResult. toBrowseResult copies the
 * cache version and unmodified flag. It then turns each facade row into a UDBrowseResultVO_v5 that
 * carries the row's alternate id and a classifier. The classifier is picked from the bib subtype,
 * the resold-shelf flag with its material type, and the bib type, checked in that order. The
 * conversion sits in its own package-visible method so a subclass can replace only that step.
 */
package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.destiny.session.cataloging.ejb.UniversalDiscoveryFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.UniversalDiscoveryFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryBrowseResults;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryBrowseVO;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.howk.provider.api.DigitalLinksVO_v5;
import com.lanvalix.fsc.howk.provider.api.ProviderInterface5;
import com.lanvalix.fsc.howk.provider.api.UDBrowseResultVO_v5;
import com.lanvalix.fsc.howk.provider.api.UDBrowseResult_v5;
import com.lanvalix.fsc.howk.provider.api.UDCommentVO_v5;
import com.lanvalix.fsc.howk.provider.api.UDDAPUserPermissionVO_v5;
import com.lanvalix.fsc.howk.provider.api.UDRatingVO_v5;
import com.lanvalix.fsc.howk.provider.api.UDSiteSettingsVO_v5;
import com.lanvalix.fsc.howk.provider.api.UDStatusVO_v5;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException;
import com.lanvalix.fsc.howk.provider.api.enums.BrowseClassifier;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

import org.jboss.resteasy.annotations.GZIP;

/**
 * Binds the inherited behavior and the v5 methods below under the /ud/v5 root; everything not
 * declared here comes from UniversalDiscoveryService4.
 */
@Path("/ud/v5")
@Provider
public class UniversalDiscoveryService5
    extends UniversalDiscoveryService4
    implements ProviderInterface5
    {

    /**
     * Accepts a gzip-capable JSON POST, with user and location taken from the path. cacheVersion
     * is a boxed Long, so when the query parameter is absent the facade receives null.
     */
    @Override
    @POST
    @Path("/browse/{userGuid}/{locationID}")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @GZIP
    public UDBrowseResult_v5 browse_v5(@PathParam ("userGuid") String userGuid,
            @PathParam ("locationID") String locationID,
            @QueryParam ("cacheVersion") Long browseCacheVersion,
            @QueryParam ("token") String token)
                    throws UniversalDiscoveryServiceException
        {
        // The token is checked against the location before any facade lookup or browse work is
        // done.
        validateToken(locationID, token);

        UDBrowseResult_v5 result = new UDBrowseResult_v5();

        // The facade is looked up through EJBFactory on every call rather than held in a field.
        UniversalDiscoveryFacade udFacade = (UniversalDiscoveryFacade)
                EJBFactory.lookup(UniversalDiscoveryFacadeBean.class);
        UniversalDiscoveryBrowseVO _browseVO = udFacade.doBrowse(locationID, userGuid, browseCacheVersion);

        // Error fields on the facade's result go to the inherited check before conversion, so
        // toBrowseResult is reached only after that check returns.
        throwUniversalDiscoveryExceptionIfNeeded(_browseVO.getErrorCode(), _browseVO.getErrorMessage());

        result = toBrowseResult(_browseVO);
        return result;
    }

    /**
     * Builds one output VO per facade row, in the row order of getUdBrowseResults. In this version
     * every row gets exactly one classifier, because each leaf of the branch tree adds a single
     * value.
     */
    UDBrowseResult_v5 toBrowseResult(UniversalDiscoveryBrowseVO inputVO)
        {
        UDBrowseResult_v5 result = new UDBrowseResult_v5();

        // Cache version and unmodified flag are copied as-is, so the client sees the same values
        // the facade produced.
        result.setCacheVersion( inputVO.getCacheVersion() );
        result.setUnModified( inputVO.isUnModified() );

        for (UniversalDiscoveryBrowseResults udBrowseResult : inputVO.getUdBrowseResults())
            {
            // Holds zero or one entry: the alternate id when it is non-null, otherwise an empty
            // list.
            List<String> localIDs = new ArrayList<String>();
            if (udBrowseResult.getAlternateId() != null)
                localIDs.add(udBrowseResult.getAlternateId());
            
            // Branch order decides ties. Subtype 157 wins before the resold flag is looked at, and
            // the resold checks run before any bib-type test. For example, a resold row with
            // subtype 157 still gets INTERACTIVE_EBOOK from the first test.
            List<BrowseClassifier> browseClassifiers = new ArrayList<BrowseClassifier>();
            // Interactive ebooks cannot be distinguished by bibType alone.
        	// An interactive ebook has a bib subtype of 157
            if (udBrowseResult.getBibSubType() == 157){
            	browseClassifiers.add(BrowseClassifier.INTERACTIVE_EBOOK);
            } 
            else{
            	// Resold rows map material type 0 to AUDIOBOOK and every other value, including 1,
            	// 2 and unlisted ones, to INTERACTIVE_EBOOK. For example, resold with material
            	// type 5 lands on the catch-all and yields INTERACTIVE_EBOOK.
            	if (udBrowseResult.isResoldShelfBib() && udBrowseResult.getResoldMaterialType()==1){
            		browseClassifiers.add(BrowseClassifier.INTERACTIVE_EBOOK);
            	} else {
            		if (udBrowseResult.isResoldShelfBib() && udBrowseResult.getResoldMaterialType()==0){
            			browseClassifiers.add(BrowseClassifier.AUDIOBOOK);
            		} else{
            			if (udBrowseResult.isResoldShelfBib() && udBrowseResult.getResoldMaterialType()==2){
            				browseClassifiers.add(BrowseClassifier.INTERACTIVE_EBOOK);
            			}
            			//Interactive is the catch all for non-typed re-sold bibs
            			else if (udBrowseResult.isResoldShelfBib()) {
            				browseClassifiers.add(BrowseClassifier.INTERACTIVE_EBOOK);
            			} else {
            				// Non-musical audio bibs with a "ktsid" alternate id are audiobooks
            				if (udBrowseResult.getBibType() == 16 && udBrowseResult.getAlternateId() != null && udBrowseResult.getAlternateId().contains("ktsid")) {
            					browseClassifiers.add(BrowseClassifier.AUDIOBOOK);
            				} else{
            					// Reached only for non-resold rows without subtype 157. The null
            					// check before contains keeps a missing alternate id from failing
            					// the bib type 16 test. Bib type 4 gives EBOOK; anything else,
            					// such as bib type 16 whose alternate id lacks that substring,
            					// gives UNKNOWN.
            					if (udBrowseResult.getBibType() == 4){
            						browseClassifiers.add(BrowseClassifier.EBOOK);
            					} else {
            						browseClassifiers.add(BrowseClassifier.UNKNOWN);            						
            					}            				
            				}
            			}
            		}
            	}
            }

            // The classifier list and id list built above are handed to the VO together with the
            // row's document id, app key and acquisition date.
            UDBrowseResultVO_v5 browseResultVO =
                new UDBrowseResultVO_v5(
                        udBrowseResult.getDocumentId(),
                        udBrowseResult.getAppPrimaryKey(),
                        localIDs, browseClassifiers,
                        udBrowseResult.getAcquisitionDate());

            // Rows are appended in iteration order, so output order matches the facade's row
            // order.
            result.addBrowseResult(browseResultVO);
            }
        return result;
    }

    public DigitalLinksVO_v5[] retrieveDigitalLinks_v5(
            String userGuid, String locationId)
        {
        return null;
        }

    public UDRatingVO_v5 lookupRating_v5(String accessToken,
            String userGuid, String locationId, String token) throws UniversalDiscoveryServiceException
        {
        return null;
        }

    public UDCommentVO_v5[] lookupComments_v5(
            String accessToken, String userGuid, String locationId, int limit, int offset, String token)
            throws UniversalDiscoveryServiceException
        {
        return null;
        }

    public UDStatusVO_v5 applyReview_v5(String accessToken,
        String userGuid,
        String locationId,
        Integer rating,
        String comments, String token) throws UniversalDiscoveryServiceException
        {
        return null;
        }

    public UDSiteSettingsVO_v5 getSiteSettings_v5(String timeZone,
            String defaultLanguage)
            throws UniversalDiscoveryServiceException
        {
        return null;
        }

    public UDDAPUserPermissionVO_v5 getPermissionsForUser_v5(
            String userGuid, String role, Integer dapSiteId, String token,
            String topLevel) throws UniversalDiscoveryServiceException
        {
        return null;
        }

    }
