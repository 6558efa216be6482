package com.lanvalix.fsc.destiny.session.district.ejb;

import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteVO;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.district.data.DistrictTreeReturn;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import java.util.Collection;
import java.util.List;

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

    /** @return the site's configuration */
    public ConfigSiteVO getSiteInfo(Long siteID) throws BaseException;

    /**
     * @param withDistrict true puts the district itself (no site ID) first
     * @param withInactiveSites true adds the sites taken out of service, which run no product
     * @return the district's sites by name, with the products each runs
     */
    public List<DistrictTreeReturn> getDistrictTree(boolean withDistrict, boolean withInactiveSites) throws BaseException;

    /**
     * @return whether the store's site lets its users search the WebPath Express web sites
     */
    public boolean isAllowWebPathExpressSearch(SessionStoreProxy store) throws BaseException;

    /**
     * @return whether the store's site lets its users search its One Search databases
     */
    public boolean isAllowOneSearch(SessionStoreProxy store) throws BaseException;
}
