package com.lanvalix.fsc.destiny.session.common.ejb;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;
import com.lanvalix.fss.aasp.api.data.ServiceEndpointInfo;

/**
 * Where the district's AASP registration is kept: its district context holds it under
 * {@link #REGISTRATION_KEY} once the registration joblet has loaded it.
 */
public class AaspHelperSpecs
{
    public static final String REGISTRATION_KEY = "aasp.registration";

    /** The default district context holds the services registered with AASP under these keys. */
    public static final String DAP_ENDPOINT_KEY = "aasp.endpoint.dap";
    public static final String UNIVERSAL_DISCOVERY_ENDPOINT_KEY = "aasp.endpoint.ud";

    private AaspHelperSpecs()
    {
    }

    /**
     * @return the URL with the current district's context name as its "contextName" parameter, which
     *         the REST interceptors read
     */
    public static String injectContextNameIntoURL(String url)
    {
        return URLHelper.addHREFParam(url, "contextName", UserContext.getMyContextName());
    }

    /**
     * Used by tests only: puts the registration (or none, for null) in the district context.
     *
     * @return the registration it held before
     */
    public static RegistrationInfo setRegistration_TestOnly(String contextName, RegistrationInfo registrationInfo)
    {
        DistrictContext districtContext = ContextManager.getContextManager().getDistrictContext(contextName);
        RegistrationInfo old = (RegistrationInfo) districtContext.getObject(REGISTRATION_KEY);
        if (registrationInfo == null)
        {
            districtContext.removeObject(REGISTRATION_KEY);
        }
        else
        {
            districtContext.putObject(REGISTRATION_KEY, registrationInfo);
        }
        return old;
    }

    /**
     * Used by tests only: makes the endpoint (or none, for null) the Universal Discovery service
     * registered with AASP.
     *
     * @return the endpoint it held before
     */
    public static ServiceEndpointInfo setUniversalDiscoveryEndpoint_TestOnly(ServiceEndpointInfo endpoint)
    {
        DistrictContext defaultContext = ContextManager.getContextManager().getDefaultDistrictContext();
        ServiceEndpointInfo old = (ServiceEndpointInfo) defaultContext.getObject(UNIVERSAL_DISCOVERY_ENDPOINT_KEY);
        if (endpoint == null)
        {
            defaultContext.removeObject(UNIVERSAL_DISCOVERY_ENDPOINT_KEY);
        }
        else
        {
            defaultContext.putObject(UNIVERSAL_DISCOVERY_ENDPOINT_KEY, endpoint);
        }
        return old;
    }
}
