/*
 * Declares an abstract serializable value-object contract tied to ExcludedDcpiCollection, with
 * initialize and merge methods that take that entity, and accessors for site ID, exclude ID, Dcpi
 * user type and collection GUID.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class ExcludedDcpiCollectionVO implements EntityVO, Serializable
{

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

    public abstract void initialize(ExcludedDcpiCollection eo);

    public abstract void merge(ExcludedDcpiCollection excludedDcpiCollection);

    public abstract Long getSiteID();

    public abstract void setSiteID(Long siteID);

    public abstract Long getExcludeID();

    public abstract void setExcludeID(Long excludeID);

    /**
     * A primitive int, so unlike the Long IDs it cannot hold null.
     */
    public abstract int getDcpiUserType();

    public abstract void setDcpiUserType(int dcpiUserType);

    public abstract String getCollectionGuid();

    public abstract void setCollectionGuid(String collectionGuid);
}
