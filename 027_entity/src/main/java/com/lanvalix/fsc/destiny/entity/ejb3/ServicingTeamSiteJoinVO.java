package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
   Class: ServicingTeamSiteJoinVO - Value class for entity ServicingTeamSiteJoin.
 */
public abstract class ServicingTeamSiteJoinVO
    implements EntityVO, Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Init method for setting attributes in a VO.
     *
     * @param value the entity bean
     */
    public abstract void initialize(ServicingTeamSiteJoin value);

    /**
     * Init method for merging attributes in a VO with an entity bean.
     *
     * @param servicingTeamSiteJoin The entity bean to merge with
     */
    public abstract void merge(ServicingTeamSiteJoin servicingTeamSiteJoin);

    /**
     * Accessors are abstract, and a subclass supplies them. The IDs are boxed Long, so each can be
     * null when unset; initialize copies entity to VO and merge copies VO to entity.
     */
    public abstract Long getServicingTeamSiteJoinID();
    public abstract void setServicingTeamSiteJoinID(Long value);
    public abstract Long getServicingTeamID();
    public abstract void setServicingTeamID(Long value);
    public abstract Long getSiteID();
    public abstract void setSiteID(Long value);
}
