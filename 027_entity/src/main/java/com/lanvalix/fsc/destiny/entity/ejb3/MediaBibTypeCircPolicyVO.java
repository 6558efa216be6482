/*
 * Abstract value object for a circulation policy linking a media circulation type to a bib type at
 * a site. Subclasses implement the accessors and the initialize and merge methods that take a
 * MediaBibTypeCircPolicy entity.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class MediaBibTypeCircPolicyVO implements EntityVO, Serializable
{
    public abstract void initialize(MediaBibTypeCircPolicy entity);
    public abstract void merge(MediaBibTypeCircPolicy entity);

    public Serializable getPK() {
        // Unlike single-ID value objects, the key here is a composite MediaBibTypeCircPolicyPK
        // object, which is returned as is.
        return getPrimaryKey();
    }

    public abstract MediaBibTypeCircPolicyPK getPrimaryKey();
    public abstract void setPrimaryKey(MediaBibTypeCircPolicyPK valIn);

    public abstract Long getSiteID();
    public abstract void setSiteID(Long valIn);

    /**
     * Bib type is a primitive int, so it cannot be null, while site and media type IDs can.
     */
    public abstract int getBibType();
    public abstract void setBibType(int valIn);

    public abstract Long getMediaCircTypeID();
    public abstract void setMediaCircTypeID(Long valIn);

}
