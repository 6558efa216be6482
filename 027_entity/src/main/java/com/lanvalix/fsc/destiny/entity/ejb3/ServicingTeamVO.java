package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
 * <p>ServicingTeamVO</p>
 */
public abstract class ServicingTeamVO
    implements EntityVO, Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * initialize this value object's properties from an
     * existing ServicingTeam.
     * <br />
     *
     * @param servicingTeam entity bean
     */
    public abstract void initialize(ServicingTeam servicingTeam);

    /**
     * merge values from this VO with an existing
     * ServicingTeam.
     *
     * @param servicingTeam The ServicingTeam
     * 		to merge values with
     */
    public abstract void merge(ServicingTeam servicingTeam);

    /**
     * ServicingTeamSpecs caps the name at 50 characters and the sort key at 255. Both are kept as
     * separate fields so the sort key can hold a form different from the displayed name.
     */
    public abstract Long getServicingTeamID();
    public abstract void setServicingTeamID(Long value);
    public abstract String getName();
    public abstract void setName(String value);
    public abstract String getNameSortKey();
    public abstract void setNameSortKey(String value);

}
