package com.lanvalix.fsc.destiny.client.quest.controllers.data;

import java.io.Serializable;

/**
 * The limiters the search pages offer.
 */
public class QuestLimiters {

	/** One limiter in the search page's limiter menu. */
	public static class LimiterMenuItem implements Serializable {
		private static final long serialVersionUID = 1L;
	}
}
