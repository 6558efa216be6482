package com.lanvalix.fss.aasp.api;

import com.lanvalix.fss.aasp.api.data.ServiceEndpointInfo;

/**
 * Stand-in for the AASP client library, which no registry serves: the AASP server's registration service,
 * which tells an application what AASP holds of its registration, such as the services registered for it.
 */
public interface RegistrationServiceInterface {

    /**
     * @param appId the registered application (the district's registration)
     * @param service the service ("ud" Universal Discovery, "dap" DAP)
     * @return the service's endpoint registered with AASP for the application, named by the application that
     *         offers it; or null when it has none
     */
    ServiceEndpointInfo getServiceEndpoint(String appId, String service) throws ServiceException;
}
