/*
 * Abstract value object for NoticeEmailAddress. Instances come from EJBHelper.getVO, either blank
 * or with all five fields set by the second getInstance. The entity is passed to initialize and
 * merge to move values between the two. The key is rebuilt from the VO's site ID, name and address
 * each time it is asked for.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class NoticeEmailAddressVO implements EntityVO,Serializable
{
    private static final long serialVersionUID = 1L;
    
    public static NoticeEmailAddressVO getInstance()
    {
    	return (NoticeEmailAddressVO)EJBHelper.getVO(NoticeEmailAddressVO.class);
    }
    
    /**
     * Sets each field through the abstract setters, so any rules the concrete class applies there
     * also hold here.
     */
    public static final NoticeEmailAddressVO getInstance(Long siteID, String name, String emailAddress, boolean forLibrary, boolean forTextbook)
    {
    	NoticeEmailAddressVO vo = (NoticeEmailAddressVO)EJBHelper.getVO(NoticeEmailAddressVO.class);
    	vo.setSiteID(siteID);
    	vo.setName(name);
    	vo.setEmailAddress(emailAddress);
    	vo.setForLibrary(forLibrary);
    	vo.setForTextbook(forTextbook);    	
    	return vo;
    }
    
    public abstract void updateDirtyFields(String[] fieldNames, boolean dirty);
    
    public Serializable getPK()
    {
    	return new NoticeEmailAddressPK(getSiteID(), getName(), getEmailAddress());
    }
    
    /**
     * Returns the same key as getPK, typed as NoticeEmailAddressPK so callers need no cast.
     */
    public NoticeEmailAddressPK getPrimaryKey()
    {
    	return new NoticeEmailAddressPK(getSiteID(), getName(), getEmailAddress());
    }

    public abstract void initialize(NoticeEmailAddress noticeEmailAddress);
    public abstract void merge(NoticeEmailAddress noticeEmailAddress);
    public abstract NoticeEmailAddressVO copyThisVO();

    public abstract Long getSiteID();
    public abstract void setSiteID(Long siteID);
    public abstract String getName();
    public abstract void setName(String name);
    public abstract String getEmailAddress();
    public abstract void setEmailAddress(String emailAddress);
    public abstract boolean isForLibrary();
    public abstract void setForLibrary(boolean forLibrary);
    public abstract boolean isForTextbook();
    public abstract void setForTextbook(boolean forTextbook);
}
