/*
 * Adds a /sites endpoint to the district service under /v3/district and inherits the v2 myinfo
 * behaviour unchanged. The request switches the thread's UserContext to the given context name and
 * reads the district tree from the configuration facade. It keeps each entry that has a site ID
 * and supports at least one requested product type. The earlier context name is put back in a
 * finally block, so later work on the same thread sees its own context even when the lookup fails.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.client.rest.data.SiteRecord;
import com.lanvalix.fsc.destiny.client.rest.data.SiteResults;
import com.lanvalix.fsc.destiny.session.district.data.DistrictTreeReturn;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacade;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacadeBean;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

import org.jboss.resteasy.annotations.GZIP;
import org.jboss.resteasy.annotations.providers.jaxb.Wrapped;

@Path("/v3/district")
@Provider
public class DistrictService3 extends DistrictService2
{
    /**
     * These values are compared with trimmed tokens by exact, case-sensitive equality, so
     * "Library" matches nothing.
     */
    public static final String PRODUCT_TYPE_LIBRARY = "library";
    public static final String PRODUCT_TYPE_TEXTBOOK = "textbook";
    public static final String PRODUCT_TYPE_ASSET = "asset";
    public static final String PRODUCT_TYPE_MEDIA = "media";
    
    /**
     * Returns the sites of the district, filtered by the comma separated product types
     * (all sites when no product types are given).
     */
    @GZIP
    @GET
    @Path("/sites") 
    @Produces({"text/xml","application/json"})
    @Wrapped(element="sites")
    public SiteResults listAllSites(
            @Context HttpServletRequest request,
            @QueryParam("contextName") String contextName,
            @QueryParam("productTypes") String productTypes) 
                throws CogniteAPIException 
    {
        String originalContextName = null;
        try {
            originalContextName = UserContext.getMyContextName();
            UserContext.setMyContextName(contextName);
            // All four start true, so a missing, empty or whitespace-only productTypes returns
            // every site that has a site ID.
            boolean isMedia = true;
            boolean isLibrary = true;
            boolean isTextbook = true;
            boolean isAsset = true;
            if (!StringHelper.isEmptyOrWhitespace(productTypes)) {
                // Example: "library, media" yields the tokens "library" and "media" after
                // trimming, leaving only isLibrary and isMedia true; empty pieces between commas
                // are skipped by the tokenizer, and a string of unknown names leaves all four
                // false and returns no sites.
                StringTokenizer tokens = new StringTokenizer(productTypes, ",");
                List<String> typeList = new ArrayList<String>();
                while (tokens.hasMoreTokens()) {
                    typeList.add(tokens.nextToken().trim());
                }
                isMedia = typeList.contains(PRODUCT_TYPE_MEDIA);
                isLibrary = typeList.contains(PRODUCT_TYPE_LIBRARY);
                isTextbook = typeList.contains(PRODUCT_TYPE_TEXTBOOK);
                isAsset = typeList.contains(PRODUCT_TYPE_ASSET);
            }
            ConfigDistrictFacade configDistrict = (ConfigDistrictFacade) EJBFactory.lookup(ConfigDistrictFacadeBean.class);
            List<DistrictTreeReturn> sites = configDistrict.getDistrictTree(false, false);
            SiteResults results = new SiteResults();
            for (DistrictTreeReturn district : sites) {
                // Only entries with a site ID can become site records; the rest are skipped.
                if (district.getSiteID() != null) {
                    boolean media = district.isSupportsMedia();
                    // media sites are not reported as library sites
                    boolean library = district.isSupportsLibrary() && !district.isSupportsMedia();
                    boolean textbook = district.isSupportsTextbook();
                    boolean asset = district.isSupportsAsset();
                    // A site is added once if any requested type matches, e.g. a media-and-library
                    // site appears for productTypes=media but not for productTypes=library.
                    if ((isMedia && media)
                        || (isLibrary && library)
                        || (isTextbook && textbook)
                        || (isAsset && asset)) {
                        results.addSiteRecord(toSiteRecord(district));
                    }
                }
            }
            return results;
        } catch (BaseException ex) {
            logger.error("Unable to retrieve site list", ex);
            throw new CogniteAPIException(CogniteAPIException.CogniteAPIErrorCode.Unknown, ex.getMessage());
        } finally {
            // Puts back the context name read before the switch, when that value was not null.
            if (originalContextName != null) {
                UserContext.setMyContextName(originalContextName);
            }
        }
    }

    /**
     * Copies the site's raw support flags, so a media site still reports its library flag here
     * even though the filter above did not treat it as a library site.
     */
    private SiteRecord toSiteRecord(DistrictTreeReturn district) 
    {
        SiteRecord site = new SiteRecord();
        site.setSiteID(district.getSiteID());
        site.setSiteName(district.getSiteName());
        site.setSiteShortName(district.getSiteShortName());
        site.setMedia(district.isSupportsMedia());
        site.setLibrary(district.isSupportsLibrary());
        site.setTextbook(district.isSupportsTextbook());
        site.setAsset(district.isSupportsAsset());
        return site;
    }
}
