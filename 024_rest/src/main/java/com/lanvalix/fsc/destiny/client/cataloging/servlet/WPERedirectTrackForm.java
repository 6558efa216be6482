package com.lanvalix.fsc.destiny.client.cataloging.servlet;

import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;

/**
 * The way from a web site hit (WebPath Express) to the site.
 */
public class WPERedirectTrackForm
{
    /**
     * @param source where the hit was picked ("Mobile")
     * @return the address the hit leads to; a site named without a scheme is taken as http
     */
    public static String buildWPERedirectURL(SessionStoreProxy store, String url, String source) throws BaseException
    {
        if (StringHelper.isEmptyOrWhitespace(url)) {
            throw new BaseException("The web site has no address");
        }
        String u = url.trim();
        return u.matches("(?i)^[a-z][a-z0-9+.-]*:.*") ? u : "http://" + u;
    }
}
