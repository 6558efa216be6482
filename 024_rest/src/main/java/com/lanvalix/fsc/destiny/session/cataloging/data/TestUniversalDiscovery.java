package com.lanvalix.fsc.destiny.session.cataloging.data;

import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fss.aasp.api.ApplicationServiceInterface;
import com.lanvalix.fss.aasp.api.ServiceException;
import com.lanvalix.fss.aasp.api.impl.AaspClientFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Test data: what third-party apps answer when Universal Discovery launches a user of a site into them.
 * Added at a site, it installs an AASP application service that answers the registered launch URLs for
 * that site (and hands any other launch on to the service installed before); removing it puts that
 * service back.
 */
public class TestUniversalDiscovery implements ITestWrapper
{
    private final Map<String, String> vendorResponses = new HashMap<String, String>();
    private ApplicationServiceInterface previous;
    private boolean installed;

    private TestUniversalDiscovery()
    {
    }

    public static TestUniversalDiscovery getInstance()
    {
        return new TestUniversalDiscovery();
    }

    /** The app (by its AASP app ID) takes users in at the URL. */
    public void addVendorResponse(String appId, String launchUrl)
    {
        vendorResponses.put(appId, launchUrl);
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception
    {
        PreparedStatement select = conn.prepareStatement("SELECT GUID FROM ConfigSite WHERE SiteID = ?");
        select.setLong(1, siteID);
        ResultSet rs = select.executeQuery();
        final String siteGuid = rs.next() ? rs.getString(1) : null;
        rs.close();
        select.close();
        final ApplicationServiceInterface before = AaspClientFactory.getApplicationService();
        previous = AaspClientFactory.setMockApplicationInterface(new ApplicationServiceInterface() {
            public String getThirdPartyLaunchUrl(String appId, String locationId, String userGuid, String destinationUrl, String ssoToken)
                throws ServiceException
            {
                if (siteGuid.equals(locationId) && vendorResponses.containsKey(appId)) {
                    return vendorResponses.get(appId);
                }
                return before == null ? null : before.getThirdPartyLaunchUrl(appId, locationId, userGuid, destinationUrl, ssoToken);
            }
        });
        installed = true;
    }

    @Override
    public void remove()
    {
        if (installed) {
            AaspClientFactory.setMockApplicationInterface(previous);
            installed = false;
        }
    }

    @Override
    public void reloadFromEntity()
    {
    }

    @Override
    public String getCleanupName()
    {
        return "TestUniversalDiscovery";
    }

    @Override
    public boolean isDistrictObject()
    {
        return false;
    }
}
