package com.lanvalix.fsc.destiny.client.cataloging.servlet;

import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The way into a digital resource (a DCPI record) at its provider. The provider index is an outside service, whose
 * launch page is the DCPI_URL setting.
 */
public class DcpiRedirectForm
{
    public static final String URL_PROPERTY = "DCPI_URL";

    /**
     * @return the provider's launch page of the record for the session: the record, the site that owns it, the client
     *         that asks, the district and whether it is a shelf title, read in the mobile app or an installed reader
     */
    public static String buildURL(SessionStoreProxy store, String returnURL, String dcpiRecordGUID, String owningSiteID, String clientType,
        String contextName, String lanvalixShelf, Boolean fromMobileQuest, Boolean flrReaderInstalled) throws BaseException
    {
        String base = System.getProperty(URL_PROPERTY);
        if (StringHelper.isEmptyOrWhitespace(base)) {
            throw new BaseException("The digital resources' launch page (" + URL_PROPERTY + ") is not set");
        }
        StringBuilder url = new StringBuilder(base).append(base.indexOf('?') >= 0 ? '&' : '?');
        url.append("guid=").append(encode(dcpiRecordGUID));
        url.append("&site=").append(encode(owningSiteID != null ? owningSiteID : String.valueOf(store.getSiteID())));
        url.append("&client=").append(encode(clientType));
        url.append("&context=").append(encode(contextName));
        url.append("&session=").append(encode(store.getSessionIDHash()));
        if (Boolean.parseBoolean(lanvalixShelf)) {
            url.append("&shelf=true");
        }
        if (Boolean.TRUE.equals(fromMobileQuest)) {
            url.append("&from=mobile");
        }
        if (Boolean.TRUE.equals(flrReaderInstalled)) {
            url.append("&reader=installed");
        }
        if (returnURL != null) {
            url.append("&return=").append(encode(returnURL));
        }
        return url.toString();
    }

    static String encode(String s)
    {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
