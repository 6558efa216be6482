package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import javax.ejb.Remote;

/**
 * The product licences of the district's sites. See also {@link LicenseCheckFacadeLocal}.
 */
@Remote
public interface LicenseCheckFacade extends EJB3SessionInterface
{
    /**
     * @return whether the customer's library support subscription is current
     */
    public boolean isLibrarySupportCurrent(String customerNumber);
}
