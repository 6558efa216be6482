package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * LibraryVendorSpecs to hold maximum lengths for the entity properties
 */
public class LibraryVendorSpecs
	{
	/**
	 * Stored vendor names are cut to this length by setVendorName.
	 */
	public final static int MAX_LENGTH_VENDOR_NAME = 30;
	public final static int MAX_LENGTH_SORTABLE_VENDOR_NAME = 255;
	public final static int MAX_LENGHT_BARCODE = 14;
	}
