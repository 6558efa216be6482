/*
 * Calls the site-list REST endpoint on the local server over HTTP for tests, then parses the body
 * into a DestinySiteInfoVO or throws with the status code and body.
 */
package com.lanvalix.fsc.destiny.client.rest.aasp;

import com.lanvalix.fsc.destiny.client.rest.BaseRestServiceTestHelper;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperSpecs;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fss.aasp.api.data.DestinySiteInfoVO;

import java.net.HttpURLConnection;
import java.net.URL;

public class AaspDestinyServiceTestHelper
{
    public static DestinySiteInfoVO doGetDestinySiteInfo(String token) throws Exception
    {
        String urlStr = HttpTestUtil.getLocalHost() + "/rest" + "/destiny/v1" + "/sites/list";
        urlStr = AaspHelperSpecs.injectContextNameIntoURL( urlStr );
        // The context name is injected before the token is appended as a query parameter.
        urlStr = URLHelper.addHREFParam( urlStr, "token", token );
        URL url = new URL( urlStr );
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        String resultStr = URLHelper.parseHttpURLConnectionBodyContents(connection);
        // The body is read before the status is checked so that a failure message can include it;
        // any code from 200 to 399 is parsed as a result.
        if (connection.getResponseCode() >= 200 && connection.getResponseCode() < 400)
        {
            return BaseRestServiceTestHelper.parseResult( resultStr, true, DestinySiteInfoVO.class);
        }
        else
        {
            throw new Exception("Rest failure, responseCode=" + connection.getResponseCode() + ", result=" + resultStr);
        }
    }

}
