package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
 * Value Object for Category
 * 
 * @see Category
 */
public abstract class CategoryVO implements EntityVO, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The concrete VO comes from EJBHelper.getVO, as in Category.getCategoryValue.
	 */
	static public CategoryVO getInstance()
	{
		return (CategoryVO)EJBHelper.getVO(CategoryVO.class);
	}

    /**
     * Category.getCategoryValue calls initialize to fill the VO, and Category.setCategoryValue
     * calls merge to apply it.
     */
    public abstract void initialize(Category c) throws BaseException;
    public abstract void merge(Category c) throws BaseException;
	
	public CategoryVO()
	{
	}
	
    //
    // Attribute's accessor methods
    //
	
    /* site */
    public abstract Long getSiteID();
	public abstract void setSiteID(Long siteID);
	
	/* unique identifier */
	public abstract Long getCategoryID();
	public abstract void setCategoryID(Long categoryID);
	    
    /* restricted */
    public abstract boolean isRestricted();
	public abstract void setRestricted(boolean restricted);
	
    /* collection Type */
    public abstract int getCollectionType();
	public abstract void setCollectionType(int collectionType);

	/* description  */
	public abstract String getDescription();
	public abstract void setDescription(String description);

	/* sort key */
    public abstract String getCategorySortKey();
	/**
	 * Category derives its sort key from the description. Here the key can be set on its own.
	 */
	public abstract void setCategorySortKey(String categorySortKey);

	/**
	 * Makes a copy of this CategoryVO
	 * 
	 * @return copy VO
	 */
	public abstract CategoryVO copyThisVO();

    /**
	 * Tells whether this CategoryVO has been changed.
	 * 
	 */
    public abstract boolean isDirty();

}
