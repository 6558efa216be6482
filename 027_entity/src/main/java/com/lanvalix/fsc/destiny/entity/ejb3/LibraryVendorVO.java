/*
 * Abstract value object for a library vendor, holding vendor and site IDs, a vendor name with its
 * sortable form, starting and ending barcodes with sortable forms, and a barcode count. Callers
 * obtain an instance through the static getInstance, since the class itself is abstract.
 * Subclasses fill or combine it with a LibraryVendor bean through initialize and merge, both of
 * which may throw BaseException. getPK from EntityVO is not defined here, so it falls to the
 * concrete subclass.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class LibraryVendorVO implements EntityVO, Serializable
	{
	private static final long serialVersionUID = 1L;

	public static LibraryVendorVO getInstance()
		{
		// Delegates to EJBHelper.getVO keyed by this class; the cast throws ClassCastException if
		// the returned object is not a LibraryVendorVO.
		return (LibraryVendorVO)EJBHelper.getVO(LibraryVendorVO.class);
		}

	public abstract void initialize( LibraryVendor bean )
	throws BaseException;

	public abstract void merge( LibraryVendor bean )
	throws BaseException;

	public abstract Long getVendorID();

	public abstract void setVendorID( Long vendorID );

	public abstract Long getSiteID();

	public abstract void setSiteID( Long siteID );

	public abstract String getSortableVendorName();

	public abstract void setSortableVendorName( String vendorName );

	public abstract String getSortableStartingBarcode();

	public abstract void setSortableStartingBarcode( String sortableStartingBarcode );
	
	public abstract String getSortableEndingBarcode();

	public abstract void setSortableEndingBarcode( String sortableEndingBarcode );
	
	/**
	 * Unlike the Long IDs, the count is a primitive long, so it has no null state.
	 */
	public abstract long getBarcodeCount();

	public abstract void setBarcodeCount( long bardcodeCount );
	
    /**
     * Returns the entity's vendor name.
     */
    public abstract String getVendorName();

    /**
     * Sets the entity's vendor name.
     *
     * @param value the new value for the bean
     */
    public abstract void setVendorName( String value );

    /**
     * The entity's starting barcode
     */
    public abstract String getStartingBarcode();

    /**
     * Sets the entity's starting barcode.
     */
    public abstract void setStartingBarcode( String value );

    /**
     * The entity's ending barcode
     */
    public abstract String getEndingBarcode();

    /**
     * Sets the entity's ending barcode.
     */
    public abstract void setEndingBarcode( String value );
	}
