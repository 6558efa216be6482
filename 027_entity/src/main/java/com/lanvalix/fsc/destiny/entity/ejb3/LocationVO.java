/*
 * Abstract view of a location: subclasses supply the ID, site ID, name, sort key and barcode
 * accessors, and fill them from a Location entity through initialize or merge, while getPK exposes
 * the location ID as the primary key.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
 * This represents a business object View of the contents dealing with a
 * Location.
 */
public abstract class LocationVO implements EntityVO, Serializable {

	public abstract Long getLocationID();
	public abstract void setLocationID(Long locationID);

	public abstract Long getSiteID();
	public abstract void setSiteID( Long siteID );
	
	public abstract String getName();
	public abstract void setName( String name );

	public abstract String getNameSortKey();
	
	public abstract String getBarcode(); 
	/**
	 * Declared to throw BaseException, so callers that set a barcode must handle a failure.
	 */
	public abstract void setBarcode( String barcode ) throws BaseException; 
	public abstract String getSortableBarcode(); 

	public abstract void initialize( Location location );
	public abstract void merge( Location location );

    /* (non-Javadoc)
     * @see com.lanvalix.fsc.destiny.util.ejb3.EntityVO#getPK()
     */
    public Serializable getPK()
    {
        // The key can be null, as for the dropdown default built in LocationSpecs.
        return getLocationID();
    }

}
