package com.lanvalix.fsc.destiny.client.rest.analytics;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextNotFoundException;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.client.rest.FSCServiceException;
import com.lanvalix.fsc.destiny.session.analytics.ssm.BuilderException;
import com.lanvalix.fsc.destiny.session.analytics.ssm.data.LogiMetadata;
import com.lanvalix.fsc.destiny.session.analytics.ssm.ejb.LogiMetadataSession;
import com.lanvalix.fsc.destiny.session.analytics.ssm.ejb.LogiMetadataSessionBean;
import com.lanvalix.fsc.destiny.util.EJBFactory;

import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.ext.Provider;

import org.apache.commons.collections.map.LRUMap;
import org.jboss.logging.Logger;
import org.jboss.resteasy.annotations.GZIP;

/**
 * A JAX-RS REST web service which retrieves data analytics metadata and caches the results.
 */
@Path("/analytics/ssm")
@Provider
public class MetadataService {

    private static final Logger logger = Logger.getLogger(MetadataService.class);

    /** respond to requests from this and local IP addresses only */
    public static final String LOCAL_IP = "127.0.0.1";
    public static final String LOCAL_IPV6 = "0:0:0:0:0:0:0:1";

    /** settable regex string, which should be of the form "a|b|c" */
    public static final String DA_ALLOWED_CLIENT_ADDR_REGEX_OVERRIDE = "DA_ALLOWED_CLIENT_ADDR_REGEX";
    /** settable long value - the duration of metaData caching, in milliseconds, defaulting to 60000ms (1 minute) */
    public static final String DA_CACHE_METADATA_DURATION_MILLIS_KEY = "DA_CACHE_METADATA_DURATION_MILLIS";
    public static final long DEFAULT_CACHE_DURATION_MILLIS = 60000;

    /**
     * Caching metadata produced by specific combinations of request parameters (contextName, siteID,
     * templateGroupID, showTextbooksTemplate), with a maximum of 100 entries.
     */
    private static final Map<String, CachedMetadata> cache = Collections.synchronizedMap(new LRUMap(100));

    
    /**
     * Retrieves data analytics metadata, with a limited cache having a settable TTL.
     * @param limitToSiteId (optional) when supplied, constrains the returned data to the given site
     * @param limitToAssetTemplateGroupId (optional) when supplied, limits the asset template metadata in the results
     *     to those having the given template group.
     * @param showTextbooksTemplate when non-zero, causes the asset template metadata
     *     to have an additional folder for those asset templates associated with textbooks.  
     * @return a LogiMetadata instance
     * @throws MetadataServiceException when the client address is not allowed, the context is missing or unknown,
     * or when the metadata cannot be retrieved successfully.
     */
    @GZIP
    @GET
    @Path("/metadata")
    @Produces({"text/xml", "application/json"})
    public LogiMetadata getMetadata(
            @Context HttpServletRequest request,
            @DefaultValue("") @QueryParam("contextName") String contextName,
            @DefaultValue("0") @QueryParam("limitToSiteID") String limitToSiteId,
            @DefaultValue("0") @QueryParam("limitToAssetTemplateGroupID") String limitToAssetTemplateGroupId,
            @DefaultValue("0") @QueryParam("showTextbooksTemplate") String showTextbooksTemplate)
            throws MetadataServiceException {

        // Values that are not numbers become null here, or 0 for the textbook flag, so a bad
        // parameter means "no limit" and is not rejected.
        Long siteId = StringHelper.isNumber(limitToSiteId) ? Long.valueOf(limitToSiteId) : null;
        Long assetTemplateGroupId = StringHelper.isNumber(limitToAssetTemplateGroupId)
                ? Long.valueOf(limitToAssetTemplateGroupId) : null;
        int showTextbooksAsAssetTemplateFolder = StringHelper.isNumber(showTextbooksTemplate)
                ? Integer.parseInt(showTextbooksTemplate) : 0;

        // The address check runs before any context change, so a refused caller never alters the
        // context name.
        if (!isClientOnLocalhost(request.getRemoteAddr())) {
            throw new MetadataServiceException(Response.Status.UNAUTHORIZED,
                    "Access is only allowed from localhost");
        }

        String oldContextName = null;
        LogiMetadata metadata = null;
        ContextManager contextManager = ContextManager.getContextManager();
        try {
            if (contextManager.isInConsortiumMode()) {
                if (StringHelper.isEmpty(contextName)) {
                    throw new MetadataServiceException(Response.Status.BAD_REQUEST,
                            "contextName query parameter is required");
                }
                // Saved so the finally block can put the caller's context name back once this
                // request is done.
                oldContextName = UserContext.getMyContextName();
                UserContext.setMyContextName(contextName); 
            } else {
                // Outside consortium mode any supplied contextName is ignored, and all requests
                // share one fixed cache-key prefix.
                contextName = "[[DEFAULT]]";
            }

            // 0 and an omitted parameter both mean "no limit". Both pass null to the builder and
            // share one cache entry.
            siteId = (Long.valueOf(0L).equals(siteId)) ? null : siteId;
            assetTemplateGroupId = (Long.valueOf(0L).equals(assetTemplateGroupId)) ? null : assetTemplateGroupId;

            // Example: context "east", site 12, no group, flag 1 gives "east-12-null-1". Flag
            // values 1 and 2 make separate entries, though both mean true.
            String cacheKey = contextName + "-" + siteId + "-" + assetTemplateGroupId +
                "-" + showTextbooksAsAssetTemplateFolder;

            // The LRU map holds at most 100 keys. An expired entry is replaced, not removed. Two
            // concurrent misses on one key may both build, and the last put wins.
            CachedMetadata cachedMetadata = cache.get(cacheKey);
            if ((cachedMetadata != null) && !cachedMetadata.isExpired()) {
                logger.debug("Retrieveing DA metadata for cacheKey " + cacheKey +  " from cache.");
                metadata = cachedMetadata.metadata;
            } else {
                metadata = ((LogiMetadataSession) EJBFactory.lookup(LogiMetadataSessionBean.class)).buildMetadata(
                        siteId, assetTemplateGroupId, (showTextbooksAsAssetTemplateFolder != 0));
                logger.debug("Collected and returned DA metadata for cacheKey " + cacheKey);
                // A null result is still stored, but it always counts as expired, so the next call
                // rebuilds it.
                cache.put(cacheKey, new CachedMetadata(metadata));        
            }   

        } catch (BuilderException e) {
            logger.error("Error building metadata", e);
            throw new MetadataServiceException(Response.Status.INTERNAL_SERVER_ERROR,
                    "Error building metadata", e);
        } catch (ContextNotFoundException e) {
            throw new MetadataServiceException(Response.Status.NOT_FOUND,
                    "Context " + contextName + " not found", e);
        } finally {
            // restore the old context
            if (oldContextName != null) {
                // Runs on every exit path, including the 404 and 500 exceptions above.
                UserContext.setMyContextName(oldContextName);
            }
        }

        return metadata;
    }

    /** 
     * Checks the given address against the optional regex string, or to "localhost" if no regex string
     * is found.
     *
     * @param remoteAddr the address to check.
     * @return true if the address is allowed to request DA data, else false.
     */
    boolean isClientOnLocalhost(String remoteAddr) {
        boolean allowed = false;
        // The property is read and compiled on every call, so changing it takes effect without a
        // restart. matches() requires the whole address to match, e.g.
        // "10\\.0\\..*|192\\.168\\.1\\.5".
        final String pattern = System.getProperty(DA_ALLOWED_CLIENT_ADDR_REGEX_OVERRIDE);
        if (pattern != null) {
            try {
                Pattern p = Pattern.compile(pattern);
                Matcher m = p.matcher(remoteAddr);
                allowed = m.matches();
            } catch (PatternSyntaxException pse) {
                // report it, but fall through to default output
                logger.error(
                        "Invalid regular expresion pattern \"" + DA_ALLOWED_CLIENT_ADDR_REGEX_OVERRIDE
                        + "=" + pattern + "\" - defaulting to localhost", pse);
            }
        }

        // Loopback stays allowed even when the regex is set but does not match, or is invalid.
        if (!allowed) {
            // default 
            allowed = LOCAL_IP.equals(remoteAddr) || LOCAL_IPV6.equals(remoteAddr);
        }
        return allowed;
    }

    @SuppressWarnings("serial")
    private static class MetadataServiceException extends FSCServiceException {
        private final Status status;

        public MetadataServiceException(Status status, String message, Throwable cause) {
            super(message, cause);
            this.status = status;
        }

        public MetadataServiceException(Status status, String message) {
            super(message);
            this.status = status;
        }

        @Override
        public Response toResponse(Logger logger, String errorTagName) {
            // Keeps the body built by the parent (it sets no headers) and replaces only the HTTP
            // status. Response.fromResponse is not used: the JAX-RS 2.0 API asks the response for
            // hasEntity(), which RESTEasy 2's responses lack.
            return Response.status(status).entity(super.toResponse(logger, errorTagName).getEntity()).build();
        }
    }

    private static class CachedMetadata {
        /**
         * Stamped when the entry is created, which happens after the build finishes.
         */
        private final long cachedAt = System.currentTimeMillis();
        private final LogiMetadata metadata;

        CachedMetadata(LogiMetadata metadata) {
            this.metadata = metadata;
        }

        boolean isExpired() {
            // The duration is re-read on each check, so a new value also applies to existing
            // entries. Example: cachedAt 1000 with the 60000 default expires once now exceeds
            // 61000.
            return (metadata == null) || (cachedAt + getDurationMillis() < System.currentTimeMillis());
        }

        long getDurationMillis() {
            return Long.getLong(DA_CACHE_METADATA_DURATION_MILLIS_KEY, DEFAULT_CACHE_DURATION_MILLIS).longValue();
        }
    }
}
