package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
 * <p>ServicingTeamTemplateJoinVO</p>
 */
public abstract class ServicingTeamTemplateJoinVO
    implements EntityVO, Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * initialize this value object's properties from an
     * existing ServicingTeamTemplateJoin.
     * <br />
     *
     * @param servicingTeamTemplateJoin entity bean
     */
    public abstract void initialize(
    	ServicingTeamTemplateJoin servicingTeamTemplateJoin);

    /**
     * merge values from this VO with an existing
     * ServicingTeamTemplateJoin.
     *
     * @param servicingTeamTemplateJoin The ServicingTeamTemplateJoin
     * 		to merge values with
     */
    public abstract void merge(
    	ServicingTeamTemplateJoin servicingTeamTemplateJoin);

	/**
	 * siteID is null for district-level rows, which the finders match with IS NULL. A site equal
	 * to ConfigSiteSpecs.SITE_ID_MY_DISTRICT is searched the same way.
	 */
	public abstract Long getServicingTeamTemplateJoinID();
	public abstract void setServicingTeamTemplateJoinID(Long value);
    public abstract Long getAssetTemplateID();
    public abstract void setAssetTemplateID(Long value);
    public abstract Long getSiteID();
    public abstract void setSiteID(Long value);
	public abstract Long getServicingTeamID();
	public abstract void setServicingTeamID(Long value);

}
