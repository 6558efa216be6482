package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * Zone uses these limits when it stores descriptions and sort keys, and ZoneVO uses them when it
 * builds sort keys.
 */
public class ZoneSpecs {

         /**
	* Allowed entry length for ZoneDescription
	**/
	public static final int MAX_LENGTH_ZONE_DESCRIPTION = 50;
         /**
	* Allowed entry length for ZoneDescriptionSortable
	**/
	public static final int MAX_LENGTH_ZONE_DESCRIPTION_SORTABLE = 70;

}
