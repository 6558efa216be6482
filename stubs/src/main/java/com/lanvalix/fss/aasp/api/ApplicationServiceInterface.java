package com.lanvalix.fss.aasp.api;

/**
 * Stand-in for the AASP client library, which no registry serves: the AASP server's application service,
 * which launches a user into an application registered with AASP.
 */
public interface ApplicationServiceInterface {

    /**
     * @return the URL at which the application (by its app ID) takes in the user of the location, or null
     *         when it has none for them
     */
    String getThirdPartyLaunchUrl(String appId, String locationId, String userGuid, String destinationUrl, String ssoToken)
        throws ServiceException;
}
