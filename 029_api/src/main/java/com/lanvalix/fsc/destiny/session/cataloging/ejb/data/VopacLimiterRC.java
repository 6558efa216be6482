package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

/**
 * The Reading Counts points and reading levels of a search's titles.
 */
public class VopacLimiterRC extends VopacLimiterReadingProgram {
	private static final long serialVersionUID = 1L;
}
