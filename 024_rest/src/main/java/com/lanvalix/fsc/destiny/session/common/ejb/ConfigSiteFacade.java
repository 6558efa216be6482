package com.lanvalix.fsc.destiny.session.common.ejb;

import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteVO;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import javax.ejb.FinderException;
import javax.ejb.Remote;

/**
 * A site's configuration. See also {@link ConfigSiteFacadeLocal}.
 */
@Remote
public interface ConfigSiteFacade extends EJB3SessionInterface
{
    /**
     * @return the configuration of the site
     * @throws FinderException when there is no such site
     */
    public ConfigSiteVO getConfigSiteInfo(Long siteID) throws FinderException;
}
