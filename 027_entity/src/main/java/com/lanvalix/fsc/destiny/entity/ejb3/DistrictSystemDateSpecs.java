package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;

import java.sql.Timestamp;

/**
 * Handy methods for ejb3 DistrictSystemDate class
 *
 */
public class DistrictSystemDateSpecs {
	   
	
	/**
	 * Maximum length of the description sort key
	 */
	public static final int MAX_DESC_SORT_KEY_LEN = 150;

	/**
	 * Maximum length of the description
	 */
	public static final int MAX_DESC_LEN = 50;
	
	
	private DistrictSystemDateSpecs() {}

	/**
	 * Status of the date relative to now.
	 * @param sdv the district system date
	 * @return "Future", "Current", "Past", or null if none applies
	 */
	public static String getStatusDescription(DistrictSystemDateVO sdv) {
		String result = null;
		Timestamp now = TimestampHelper.getNow();
		int collectionType = sdv.getCollectionType();
		Timestamp startDate = sdv.getStartDate();
		Timestamp endDate = sdv.getEndDate();
		Timestamp dueDate = sdv.getDueDate();
		if (startDate != null) {
			// For collection type 4 the checkout window opens at the start date itself. Otherwise
			// it opens checkoutStartDays earlier: a start on day 40 with 30 days opens on day 10.
			Timestamp checkoutStartsDate = collectionType == 4 ?
					startDate : TimestampHelper.addDays(startDate, -sdv.getCheckoutStartDays());
			if (now.before(checkoutStartsDate)) {
				result = "Future";
			} else if (now.after(checkoutStartsDate) && now.before(endDate)) {
				result = "Current";
			} else if (now.after(endDate)) {
				result = "Past";
			}
		} else {
			// Without a start date, only collection type 4 gets a status. Any other type returns
			// null.
			if (collectionType == 4) {
				if (startDate == null && endDate == null && dueDate == null) {
					result = "Current";
				} else if (startDate == null && endDate == null && dueDate != null) {
					if (now.before(dueDate)) {
						result = "Current";
					} else {
						result = "Past";
					}
				}
			}
		}
		return result;
	}
}
