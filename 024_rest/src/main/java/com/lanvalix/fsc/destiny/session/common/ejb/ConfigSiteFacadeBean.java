package com.lanvalix.fsc.destiny.session.common.ejb;

import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteVO;
import com.lanvalix.fsc.destiny.util.SessionBase;

import javax.ejb.FinderException;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class ConfigSiteFacadeBean extends SessionBase implements ConfigSiteFacade, ConfigSiteFacadeLocal
{
    @Override
    public ConfigSiteVO getConfigSiteInfo(Long siteID) throws FinderException
    {
        return ConfigSite.findByPrimaryKey(siteID).getConfigSiteValue();
    }
}
