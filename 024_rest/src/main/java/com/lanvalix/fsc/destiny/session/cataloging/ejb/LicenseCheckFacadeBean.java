package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.destiny.util.SessionBase;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.log4j.Logger;

/**
 * The maker's licence server, which answers whether a customer's subscription is current, is not
 * rebuilt, and this server has none to ask: no subscription is ever current here.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class LicenseCheckFacadeBean extends SessionBase implements LicenseCheckFacade, LicenseCheckFacadeLocal
{
    private static final Logger logger = Logger.getLogger(LicenseCheckFacadeBean.class);

    @Override
    public boolean isLibrarySupportCurrent(String customerNumber)
    {
        logger.info("No licence server to confirm the library support of customer " + customerNumber);
        return false;
    }
}
