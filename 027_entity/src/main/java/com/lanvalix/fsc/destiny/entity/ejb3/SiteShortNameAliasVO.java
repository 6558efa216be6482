/*
 * Abstract value object for SiteShortNameAlias. Concrete instances come from EJBHelper.getVO, and
 * initialize and merge copy state from and to the entity. Its key is the alias sort key, as it is
 * for the entity.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class SiteShortNameAliasVO implements EntityVO, Serializable
{
    private static final long serialVersionUID = 1L;

    public static SiteShortNameAliasVO getInstance()
    {
        return (SiteShortNameAliasVO)EJBHelper.getVO(SiteShortNameAliasVO.class);
    }

    /**
     * Fills the alias name, sort key and site ID exactly as given. Unlike the entity's
     * setAliasName, it neither truncates the name nor derives the key from it, so the caller must
     * pass a matching pair.
     */
    public static SiteShortNameAliasVO getInstance(String description, String descriptionSortKey, Long siteID)
    {
        SiteShortNameAliasVO vo = getInstance();
        
        vo.setAliasName(description);
        vo.setAliasNameSortKey(descriptionSortKey);
        vo.setSiteID(siteID);
        
        return vo;
    }

    public abstract void initialize(SiteShortNameAlias entity) throws BaseException;

    public abstract void merge(SiteShortNameAlias entity) throws BaseException;

    @Override
    public Serializable getPK()
    {
        return getAliasNameSortKey();
    }

    public abstract String getAliasName();

    public abstract void setAliasName(String val);

    public abstract String getAliasNameSortKey();

    public abstract void setAliasNameSortKey(String val);

    /**
     * A site ID.
     */
    public abstract Long getSiteID();

    public abstract void setSiteID(Long val);

    public abstract SiteShortNameAliasVO copyThisVO();
    
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(100);
        
        sb.append("SiteShortNameAliasVO = {");
        sb.append(" aliasNameSortKey: ").append(getAliasNameSortKey());
        sb.append(", aliasName: ").append(getAliasName());
        sb.append(", siteID: ").append(getSiteID());
        sb.append(" }");
        
        return sb.toString();
    }
}
