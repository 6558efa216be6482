package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * Information holder class for an AssetTemplate.
 * 
 */
public class AssetTemplateInfoVO {

    /** Template ID */
    private Long templateID;

    /** Parent ID */
    private Long parentID;

    /** True if viewable, false if not */
    private boolean isViewable;

    /**
     * Constructor
     * 
     * @param parentID
     * @param isViewable
     */
    AssetTemplateInfoVO(final Long parentID, final boolean isViewable) {
        // Package-private, so only classes in this package can build one. templateID is not set
        // here and stays null until setTemplateID is called.
        super();
        this.parentID = parentID;
        this.isViewable = isViewable;
    }

    /**
     * @return Parent ID
     */
    public Long getParentID() {
        return parentID;
    }

    /**
     * @param parentID Parent ID
     */
    public void setParentID(Long parentID) {
        this.parentID = parentID;
    }

    /**
     * @return Viewable viewable
     */
    public boolean isViewable() {
        return isViewable;
    }

    /**
     * @param isViewable viewable
     */
    public void setViewable(boolean isViewable) {
        this.isViewable = isViewable;
    }

    /**
     * @return Template ID
     */
    public Long getTemplateID() {
        return templateID;
    }

    /**
     * @param templateID Template ID
     */
    public void setTemplateID(Long templateID) {
        this.templateID = templateID;
    }
}
