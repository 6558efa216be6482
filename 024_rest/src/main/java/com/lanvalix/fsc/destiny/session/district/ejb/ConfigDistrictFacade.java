package com.lanvalix.fsc.destiny.session.district.ejb;

import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import java.util.Collection;

import javax.ejb.Remote;

/**
 * District configuration: the sites of the district. See also {@link ConfigDistrictFacadeLocal}.
 */
@Remote
public interface ConfigDistrictFacade extends EJB3SessionInterface
{
    /**
     * @return the ID of the site with this short name
     * @throws BaseException when no site has it
     */
    public Long getSiteIDforSiteShortName(String siteShortName) throws BaseException;

    /**
     * @return the configuration of every site of the district
     */
    public Collection<ConfigSiteVO> getListOfSites() throws BaseException;
}
