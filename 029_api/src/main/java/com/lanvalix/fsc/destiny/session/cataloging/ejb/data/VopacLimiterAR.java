package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

/**
 * The Accelerated Reader points and reading levels of a search's titles.
 */
public class VopacLimiterAR extends VopacLimiterReadingProgram {
	private static final long serialVersionUID = 1L;
}
