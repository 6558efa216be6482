package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * <p>ShipmentSpecs</p>
 * 
 * <p>Destiny constants for the shipment module.</p>
 */
public class ShipmentSpecs
{
	/**
	 * Maximum length of Tracking Number.	 
	 */
	public static final int SHIPMENT_MAX_TRACKING_NUMBER = 50;
	
	/**
	 * Maximum length of weight.	 
	 */
	public static final int SHIPMENT_MAX_WEIGHT = 50;
	
	/**
	 * Maximum length of repository shipment number.	 
	 */
	public static final int SHIPMENT_MAX_REPOSITORY_SHIPPING_NUMBER = 50;

}
