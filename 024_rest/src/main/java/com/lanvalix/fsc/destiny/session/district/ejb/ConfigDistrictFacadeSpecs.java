package com.lanvalix.fsc.destiny.session.district.ejb;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBFactory;

/**
 * Where callers get the district configuration facade.
 */
public class ConfigDistrictFacadeSpecs
{
    private ConfigDistrictFacadeSpecs()
    {
    }

    /** @return the facade, looked up through EJBFactory */
    public static ConfigDistrictFacade getInterface() throws BaseException
    {
        return (ConfigDistrictFacade) EJBFactory.lookup(ConfigDistrictFacadeBean.class);
    }
}
