package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * One step of the limiters a search was narrowed by.
 */
public class LimiterHistoryElement implements Serializable {
	private static final long serialVersionUID = 1L;
}
