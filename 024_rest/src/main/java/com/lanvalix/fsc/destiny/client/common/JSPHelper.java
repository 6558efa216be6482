package com.lanvalix.fsc.destiny.client.common;

import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.util.URLHelper;

/**
 * Helpers for building the pages' HTML.
 */
public class JSPHelper
{
    /** System property that, set to "true", makes pages name outside images directly. */
    public static final String SKIP_PASSTHROUGH = "SKIP_PASSTHROUGH";

    private JSPHelper()
    {
    }

    /**
     * @param imageURL the whole URL of an outside image
     * @return its URL through {@link PassThroughServlet}; "" for no URL
     */
    public static String getPassthroughImageURL(String imageURL)
    {
        if (StringHelper.isEmptyOrWhitespace(imageURL))
        {
            return "";
        }
        if (Boolean.getBoolean(SKIP_PASSTHROUGH))
        {
            return imageURL;
        }
        String path = imageURL.replaceFirst("^[a-zA-Z]+://", "");
        String query = null;
        int queryStart = path.indexOf('?');
        if (queryStart >= 0)
        {
            query = path.substring(queryStart + 1);
            path = path.substring(0, queryStart);
        }
        int fileStart = path.lastIndexOf('/') + 1;
        String image = path.substring(fileStart);
        // with a query the service answers at the whole path; without, at its folder
        return getPassthroughImageURL(query == null ? path.substring(0, fileStart) : path, image, query);
    }

    /**
     * @param serviceURL the outside folder (with its closing "/"), or, with a query, the service
     *            that answers the query with the image
     * @param image the image's file name
     * @param query the query to send the service, or null
     * @return the image's URL through {@link PassThroughServlet}, or the outside URL itself when the
     *         system property {@link #SKIP_PASSTHROUGH} is "true"
     */
    public static String getPassthroughImageURL(String serviceURL, String image, String query)
    {
        if (Boolean.getBoolean(SKIP_PASSTHROUGH))
        {
            return StringHelper.isEmpty(query) ? serviceURL + image : serviceURL + "?" + query;
        }
        String url = "/passthrough?image=" + PassThroughServlet.getDirectoryKey(serviceURL) + "/" + image;
        if (!StringHelper.isEmpty(query))
        {
            url = URLHelper.addHREFParam(url, "imagequery", query);
        }
        return url;
    }
}
