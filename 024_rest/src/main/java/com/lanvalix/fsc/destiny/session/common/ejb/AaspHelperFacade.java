package com.lanvalix.fsc.destiny.session.common.ejb;

import com.lanvalix.fsc.destiny.session.common.data.AaspServerInfo;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;
import com.lanvalix.fsc.destiny.util.ThirdPartyVendorSpecs;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;
import com.lanvalix.fss.aasp.api.data.ServiceEndpointInfo;
import com.lanvalix.fss.sso.common.Claim;

import java.util.List;

import javax.ejb.Remote;

/**
 * The district's connection with the AASP identity service. See also {@link AaspHelperFacadeLocal}.
 */
@Remote
public interface AaspHelperFacade extends EJB3SessionInterface
{
    /**
     * @return the AASP registration of the district context, or null while it is not registered
     */
    public RegistrationInfo lookupRegistration(String contextName);

    /**
     * @return the host, port and protocol on which AASP reaches the district
     */
    public AaspServerInfo loadAaspServerInfo() throws BaseException;

    /**
     * @return the DAP service as registered with AASP, or null when it is not known
     */
    public ServiceEndpointInfo lookupDapServiceEndpoint();

    /**
     * @return the Universal Discovery service as registered with AASP, or null when it is not known
     */
    public ServiceEndpointInfo lookupUniversalDiscoveryEndpoint();

    /**
     * @return the claims that the vendor's app needs about the site (and the patron, if given)
     */
    public List<Claim> getVendorSpecificClaims(Long siteID, ThirdPartyVendorSpecs.Vendor vendor, Long patronID) throws BaseException;
}
