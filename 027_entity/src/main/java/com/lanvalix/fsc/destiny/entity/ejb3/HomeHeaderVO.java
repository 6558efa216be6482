/*
 * Abstract serializable value object holding a header's ID, its site ID, a title and a body, all
 * as reference types that may be null. A concrete subclass comes from getInstance, while
 * initialize and merge each take a HomeHeader entity and may throw BaseException.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class HomeHeaderVO implements EntityVO, Serializable
{
    private static final long serialVersionUID = 1L;
    
    public abstract void initialize( HomeHeader em ) throws BaseException;
    public abstract void merge( HomeHeader em ) throws BaseException;

    /**
     * Returns the object EJBHelper.getVO yields for this class, cast to HomeHeaderVO.
     */
    public static HomeHeaderVO getInstance()
    {
        return (HomeHeaderVO)EJBHelper.getVO( HomeHeaderVO.class );
    }

    /*HeaderID*/
    public abstract Long getHeaderID();
    public abstract void setHeaderID( Long headerID);
    
    /* SiteID */
    public abstract Long getSiteID();
    public abstract void setSiteID( Long siteID );
    
    /* Title */
    public abstract String getTitle();
    public abstract void setTitle( String title );
    
    /* Body */
    public abstract String getBody();
    public abstract void setBody( String body );
}
