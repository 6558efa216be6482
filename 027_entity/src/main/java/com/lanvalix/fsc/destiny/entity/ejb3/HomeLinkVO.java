/*
 * Abstract serializable value object for a link: its own ID, the ID of its group, a URL and a
 * description, plus a sortable description that has no setter. getInstance supplies the concrete
 * subclass; initialize and merge each take a HomeLink entity and may throw BaseException.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class HomeLinkVO implements EntityVO, Serializable
{
    private static final long serialVersionUID = 1L;

    public abstract void initialize( HomeLink em ) throws BaseException;
    public abstract void merge( HomeLink em ) throws BaseException;

    /**
     * The cast fails with ClassCastException if EJBHelper.getVO returns another type.
     */
    public static HomeLinkVO getInstance()
    {
        return (HomeLinkVO)EJBHelper.getVO(HomeLinkVO.class);
    }

    /*LinkID*/
    public abstract Long getLinkID();
    public abstract void setLinkID( Long linkID );
    
    /*GroupID*/
    public abstract Long getGroupID();
    public abstract void setGroupID( Long groupID );
    
    /*URl*/
    public abstract String getUrl();
    public abstract void setUrl( String url );
    
    /*Description*/
    public abstract String getDescription();
    public abstract void setDescription( String description );
    
    /*DescriptionSortable*/
    public abstract String getDescriptionSortable();
}
