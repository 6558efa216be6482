package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * This class will contain 'getter' functions for various specs of the
 * District Forecast entities.  Use this to define any specs that need to be
 * used across various methods for this entity.
 */
public class DistrictForecastSpecs {

	/**
	 * Holds only constants and static helpers, so it is never instantiated.
	 */
	private DistrictForecastSpecs()
	{

	}
	
	// Max lengths for the strings for the District Forecast entity
	public static final int MAX_LENGTH_NAME = 30;
	public static final int MAX_LENGTH_NAME_SORT_KEY = 90;
	
	/**
	 * Values stored in DistrictForecast.forecastType. 0 also equals the int default of an unset
	 * field.
	 */
	public static final int FORECAST_TYPE_SITE_VALIDATED = 0;
	public static final int FORECAST_TYPE_NOT_VALIDATED = 1;
	public static final String FORECAST_TYPE_SITE_VALIDATED_DISPLAYABLE = "Send to sites for verification";
	public static final String FORECAST_TYPE_NOT_VALIDATED_DISPLAYABLE = "Use existing data";

	/**
	 * Get the displayable string equivalent for the given forecast type.
	 * 
	 * @param forecastType
	 * @return the displayable string, or null for an unknown type
	 */
	public static String getDisplayableForecastType(int forecastType) {
		// Unknown type codes return null, so callers must handle a missing display string.
		String result = null;

		if (forecastType == FORECAST_TYPE_SITE_VALIDATED) {
			result = FORECAST_TYPE_SITE_VALIDATED_DISPLAYABLE;
		}
		else if (forecastType == FORECAST_TYPE_NOT_VALIDATED) {
			result = FORECAST_TYPE_NOT_VALIDATED_DISPLAYABLE;
		}

		return result;
	}

}
