package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
 * Value object interface for the Homeroom Entity
 */
public interface HomeroomVO extends EntityVO, Serializable {
    // methods for EntityVO

    public void initialize( Homeroom em );
    /**
     * merge writes the VO values into the given entity, and initialize reads them from it. There
     * is no sort key setter, because the entity derives nameSortKey in its own setName.
     */
    public void merge( Homeroom em );
    /**
     * Declared again from EntityVO, so callers holding a HomeroomVO can get the key without a
     * cast.
     */
    public Serializable getPK();


    /**
     * Set the primary key for this homeroom
     *
     * @param value the new primary key
     */
    public void setHomeroomID( Long value );

    /**
     * Get the primary key for this homeroom
     *
     * @return the primary key for this homeroom
     */
    public Long getHomeroomID();

    /**
     * Get the name of this homeroom
     *
     * @return the homeroom's name
     */
    public String getName();

    /**
     * Set name of homeroom
     *
     * @param name The new name
     */
    public void setName( String name );

    /**
     * Get the sort key for this homeroom
     *
     * @return the homeroom's sort key
     */
    public String getNameSortKey();

    /**
     * Get the site for this homeroom
     *
     * @return the site this homeroom belongs to
     */
    public Long getSiteID();

    /**
     * Set the site of this homeroom
     *
     * @param siteID the site to set this homeroom to
     */
    public void setSiteID( Long siteID );

    /**
     * Get the primary key of the patron associated with
     * this homeroom
     *
     * @return the ID of the associated patron
     */
    public Long getPatronID();

    /**
     * Set the associated patron
     *
     * @param patronID the ID of the patron to which to associate 
     *                 this homeroom with
     */
    public void setPatronID( Long patronID );

}
