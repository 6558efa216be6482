package com.lanvalix.fsc.destiny.session.common.ejb;

import com.lanvalix.fsc.destiny.session.common.data.AaspServerInfo;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;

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
}
