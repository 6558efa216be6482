/*
 * Maps booking state codes to localized labels; only the pending state has one, and any other
 * state returns null.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.MessageHelper;

public class LanvalixEBookBookingSpecs {
	
	public static final long STATE_PENDING = 0;
	
	private LanvalixEBookBookingSpecs() {
	}
	
	public static String getStatusDisplayable(long state) {
		String value = null;
		if (state == STATE_PENDING) {
			value = MessageHelper.formatMessage("LanvalixEBookBookingSpecs_Pending");
		}
		return value;
	}
 

}
