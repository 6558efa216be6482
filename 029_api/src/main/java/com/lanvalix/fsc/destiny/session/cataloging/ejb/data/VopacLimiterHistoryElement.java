package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * One limiter a search was narrowed by: the text shown for it and the limiter's type.
 */
public class VopacLimiterHistoryElement implements Serializable {
	private static final long serialVersionUID = 1L;

	private String displayText;
	private int limiterType;

	public VopacLimiterHistoryElement() {
	}

	public VopacLimiterHistoryElement(String displayText, int limiterType) {
		this.displayText = displayText;
		this.limiterType = limiterType;
	}

	public String getDisplayText() {
		return displayText;
	}

	public int getLimiterType() {
		return limiterType;
	}
}
